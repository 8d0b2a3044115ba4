package com.lanratra.mink.asvc.controller;

import com.lanratra.mink.asvc.dto.RoleGroup;
import com.lanratra.mink.asvc.dto.RoleGroupMember;
import com.lanratra.mink.asvc.service.RoleGroupMemberService;
import com.lanratra.mink.asvc.service.RoleGroupService;
import com.lanratra.mink.asvc.service.UserGroupService;
import com.lanratra.mink.commons.util.MinkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

/**
 * Request handlers for role groups and their members. List and tree handlers forward to JSP views,
 * and change handlers answer through jsonReport with a result message.
 */
@Controller
public class RoleController extends MultiActionController {

	/**
	 * getClass() makes a subclass log under its own name.
	 */
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
	/**
	 * Injection looks the bean up by this exact name, so a renamed bean breaks startup, not just
	 * this controller.
	 */
	@Resource(name="admincenter.roleGroupService")
	private RoleGroupService roleGroupService;
	
	@Resource(name="admincenter.roleGroupMemberService")
	private RoleGroupMemberService roleGroupMemberService;
	
	@Resource(name="admincenter.userGroupService")
	private UserGroupService userGroupService;
	
	@Resource(name="admincenter.objectMapper")
	private ObjectMapper objectMapper;
	

	
	/**
	 * These accessors also allow the services to be set by setter, for example in tests, alongside
	 * the name-based injection.
	 */
	public RoleGroupService getRoleGroupService() {
		return roleGroupService;
	}
	public void setRoleGroupService(RoleGroupService roleGroupService) {
		this.roleGroupService = roleGroupService;
	}
	public RoleGroupMemberService getRoleGroupMemberService() {
		return roleGroupMemberService;
	}
	public void setRoleGroupMemberService(
			RoleGroupMemberService roleGroupMemberService) {
		this.roleGroupMemberService = roleGroupMemberService;
	}
	public UserGroupService getUserGroupService() {
		return userGroupService;
	}
	public void setUserGroupService(UserGroupService userGroupService) {
		this.userGroupService = userGroupService;
	}
	public ObjectMapper getObjectMapper() {
		return objectMapper;
	}
	public void setObjectMapper(ObjectMapper objectMapper) {
		this.objectMapper = objectMapper;
	}
	
	
	
	/**
	 * 1. 메소드명 : roleGroupListView()
	 * 2. 업무  명 : roleGroup정보 , roleGroup멤버 리스트를 조회하여 넘기는 메소드
	 * 3. 파라미터 : HttpServletRequest request, HttpServletResponse response
	 *            roleGroup
	 * 4. 설   명 : 선택된 roleGroup에 대한 roleGroup정보 , roleGroup멤버 리스트를 조회하여
	 *            roleGroupListView 화면으로 forward한다.
	 *            roleGroup멤버는 유형별로 네 개의 리스트로 나뉘어 넘긴다.
	 * 5. param  설명 :
	 *   roleGroupMember 관련 리스트 
	 *   roleGroupMemberListRG ( 롤그룹 유형 멤버 리스트 )
	 *   roleGroupMemberListUG ( 유저그룹 유형 멤버 리스트 )
	 *   roleGroupMemberListUN ( 사용자명 유형 멤버 리스트 )
	 *   roleGroupMemberListUD ( 조직정보 유형 멤버 리스트 )
	 * 6  설   계 : ajax param : roleGroup 컬럼
	 *            리턴 param : roleGroup, roleGroupMemberListRG, roleGroupMemberListUG,
	 *            roleGroupMemberListUN, roleGroupMemberListUD
	 */
	@RequestMapping("/asvc/role/roleGroupListView.miaps")
	public ModelAndView roleGroupListView ( 
			HttpServletRequest request, HttpServletResponse response,
			RoleGroup roleGroup ) throws Exception {
		logger.debug("\n### {}.roleGroupListView() Start ###"	, this.getClass().getName());
		
		// The lists start empty, not null. When the group is not found, the view still gets four
		// usable empty lists.
		List<RoleGroupMember> roleGroupMemberListRG = new ArrayList<RoleGroupMember>();
		List<RoleGroupMember> roleGroupMemberListUG = new ArrayList<RoleGroupMember>();
		List<RoleGroupMember> roleGroupMemberListUN = new ArrayList<RoleGroupMember>();
		List<RoleGroupMember> roleGroupMemberListUD = new ArrayList<RoleGroupMember>();
		
		// The bound request object is replaced by the row the service returns. When no row
		// matches, roleGroup becomes null and the view receives a null roleGroup with the four
		// empty lists.
		roleGroup = roleGroupService.getSelectAdmincenterRoleGroup(roleGroup);
		if ( roleGroup != null ) {
			
			// The four keys read below must match the keys the service puts in this map exactly. A
			// renamed key reaches the view as null, not as an empty list.
			Map<String, List<RoleGroupMember>> result = 
					roleGroupMemberService.getMapListAdmincenterRoleGroupMember(roleGroup);
			
			// Map.get returns null for a key the service did not fill, and that null replaces the
			// empty default list. The view can then receive a null list, which is why each size is
			// logged only after a null check.
			roleGroupMemberListRG = result.get("roleGroupMemberListRG");
			roleGroupMemberListUG = result.get("roleGroupMemberListUG");
			roleGroupMemberListUN = result.get("roleGroupMemberListUN");
			roleGroupMemberListUD = result.get("roleGroupMemberListUD");
			
		}
		ModelAndView mv = new ModelAndView("asvc/role/roleGroupListView");
		mv.addObject("roleGroup"				, roleGroup);
		mv.addObject("roleGroupMemberListRG"	, roleGroupMemberListRG);
		mv.addObject("roleGroupMemberListUG"	, roleGroupMemberListUG);
		mv.addObject("roleGroupMemberListUN"	, roleGroupMemberListUN);
		mv.addObject("roleGroupMemberListUD"	, roleGroupMemberListUD);
		
		logger.debug("   RoleGroup : {}",roleGroup);
		// Guards against the null lists the service map can yield.
		if ( roleGroupMemberListRG != null ) {
			logger.debug("   roleGroupMemberListRG size : {} " , roleGroupMemberListRG.size() );
		}
		if ( roleGroupMemberListUG != null ) {
			logger.debug("   roleGroupMemberListUG size : {} " , roleGroupMemberListUG.size() );
		}
		if ( roleGroupMemberListUN != null ) {
			logger.debug("   roleGroupMemberListUN size : {} " , roleGroupMemberListUN.size() );
		}
		if ( roleGroupMemberListUD != null ) {
			logger.debug("   roleGroupMemberListUD size : {} " , roleGroupMemberListUD.size() );
		}
		logger.debug("### {}.roleGroupListView() End ###"	, this.getClass().getName());
		
		return mv;
	}
	/**
	 * 1. 메소드명 : roleGroupNameSearch()
	 * 2. 업무  명 : name으로 roleGroup 리스트 조회 메소드
	 * 3. 파라미터 : HttpServletRequest request, HttpServletResponse response
	 *            roleGroup
	 * 4. 설   명 : name으로 roleGroup 리스트 조회
	 * 5. param  설명 : 
	 *   롤그룹( 검색조건에 맞는 조회된  롤 그룹 리스트 )
	 * 6  설   계 : ajax param : name 컬럼
	 *            리턴 param :  roleGroupList
	 */
	@RequestMapping("/asvc/role/roleGroupNameSearch.miaps")
	public ModelAndView roleGroupNameSearch ( 
			HttpServletRequest request, HttpServletResponse response,
			RoleGroup roleGroup ) throws Exception {
		logger.debug("\n### {}.roleGroupNameSearch() Start ###"	, this.getClass().getName());
		
		List<RoleGroup> roleGroupList = roleGroupService.searchSelectListAdmincenterRoleGroupName(roleGroup);
		
		// The jsonReport view serialises the model, so "roleGroupList" is the key the client
		// reads.
		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("roleGroupList" , roleGroupList);
		
		logger.debug("   RoleGroup : {}",roleGroup);
		if ( roleGroupList != null ) {
			logger.debug("   roleGroupList size : {} " , roleGroupList.size() );
		}
		logger.debug("### {}.roleGroupNameSearch() End ###"	, this.getClass().getName());
		
		return mv;
	}
	/**
	 * 1. 메소드명 : roleGroupListTreeview()
	 * 2. 업무  명 : roleGroup 리스트 조회 메소드
	 * 3. 파라미터 : HttpServletRequest request, HttpServletResponse response
	 * 4. 설   명 : roleGroup 트리뷰 리스트 조회
	 * 5. param  설명 : 
	 *   roleGroupList( 최상위 또는 하위 롤 그룹 리스트 )
	 *   root ( "source"이면 최상위 조회 아니면 하위 조회 )
	 * 6  설   계 : ajax param : root
	 *            리턴 param : root,roleGroupList
	 */
	@RequestMapping("/asvc/role/roleGroupListTreeview.miaps")
	public ModelAndView roleGroupListTreeview ( 
			HttpServletRequest request, HttpServletResponse response ) throws Exception {
		logger.debug("\n### {}.roleGroupListTreeview() Start ###"	, this.getClass().getName());
		
		String root = request.getParameter("root");
		
		List<RoleGroup> roleGroupList = null;
		// Calling equals on the literal keeps a missing root parameter from throwing; null simply
		// falls to the child branch.
		if ( "source".equals(root)) {
			roleGroupList = roleGroupService.searchSelectListAdmincenterRoleGroupTop(); 
		} else {
			// Any root other than "source", including null, is passed on as the parent id whose
			// direct children are listed.
			roleGroupList = roleGroupService.searchSelectListAdmincenterRoleGroupChild(root); 
		}
		
		
		// Both lines of this handler render the ChildNode view. The top level and a subtree are
		// drawn alike.
		ModelAndView mv = new ModelAndView("asvc/role/roleGroupTreeviewAjaxJsonChildNode");
		mv.addObject("root" , root );
		mv.addObject("roleGroupList" , roleGroupList);
		
		logger.debug("   root : {}",root);
		if ( roleGroupList != null ) {
			logger.debug("   roleGroupList size : {} " , roleGroupList.size() );
		}
		logger.debug("### {}.roleGroupListTreeview() End ###"	, this.getClass().getName());
		
		return mv;
	}
	/**
	 * 1. 메소드명 : roleGroupListTreeviewAllNode()
	 * 2. 업무  명 : 전체 roleGroup 리스트 조회 메소드
	 * 3. 파라미터 : HttpServletRequest request, HttpServletResponse response
	 * 4. 설   명 : 전체 roleGroup 트리뷰 리스트 조회
	 * 5. param  설명 : 
	 *   roleGroupList( 전체 롤 그룹 리스트 )
	 *   root ( 요청값을 그대로 넘김 )
	 * 6  설   계 : ajax param : root
	 *            리턴 param : root,roleGroupList
	 */
	@RequestMapping("/asvc/role/roleGroupListTreeviewAllNode.miaps")
	public ModelAndView roleGroupListTreeviewAllNode ( 
			HttpServletRequest request, HttpServletResponse response ) throws Exception {
		logger.debug("\n### {}.roleGroupListTreeviewAllNode() Start ###"	, this.getClass().getName());
		
		String root = request.getParameter("root");
		
		// The whole list is loaded whatever root says. Root is only echoed back to the view.
		List<RoleGroup> roleGroupList = roleGroupService.searchSelectListAdmincenterRoleGroupAll();
		
		ModelAndView mv = new ModelAndView("asvc/role/roleGroupTreeviewAjaxJsonAllNode");
		mv.addObject("root" , root );
		mv.addObject("roleGroupList" , roleGroupList);
		
		logger.debug("   root : {}",root);
		if ( roleGroupList != null ) {
			logger.debug("   roleGroupList size : {} " , roleGroupList.size() );
		}
		logger.debug("### {}.roleGroupListTreeviewAllNode() End ###"	, this.getClass().getName());
		
		return mv;
	}
	
	/**
	 * 1. 메소드명 : roleGroupListTreeviewSelectedNode()
	 * 2. 업무  명 : 선택된 roleGroup node의  상위 리스트 조회 메소드
	 * 3. 파라미터 : HttpServletRequest request, HttpServletResponse response
	 * 4. 설   명 : roleGroup 트리뷰 리스트 조회
	 * 5. param  설명 : 
	 *   roleGrpId(선택된 노드, root가 "source"일 때 사용)
	 *   root ( "source"이면 선택된 노드 기준 조회 아니면 하위 조회 )
	 * 6  설   계 : ajax param : root, roleGrpId
	 *            리턴 param : root,roleGroupList
	 */
	@RequestMapping("/asvc/role/roleGroupListTreeviewSelectedNode.miaps")
	public ModelAndView roleGroupListTreeviewSelectedNode ( 
			HttpServletRequest request, HttpServletResponse response ) throws Exception {
		logger.debug("\n### {}.roleGroupListTreeviewSelectedNode() Start ###"	, this.getClass().getName());
		boolean isFirst = false;
		String root = request.getParameter("root");
		if ( "source".equals( root)  ) {
			// On a first call "source" is only a marker. The real node id comes from roleGrpId and
			// overwrites root, so the root echoed to the view is the selected id, not "source".
			root = request.getParameter("roleGrpId");
			isFirst = true;
		}
		// roleGrpId and root hold the same value here in both branches. The two names only mark
		// which query each value feeds.
		String roleGrpId = root;
		List<RoleGroup> roleGroupList = null;
		if ( isFirst  ) {
			roleGroupList = roleGroupService.searchSelectListAdmincenterRoleGroupSelected(roleGrpId); 
		} else {
			roleGroupList = roleGroupService.searchSelectListAdmincenterRoleGroupChild(root); 
		}
		
		
		ModelAndView mv;
		
		// isFirst chooses both the query and the view. The SelectedNode view is paired with
		// searchSelectListAdmincenterRoleGroupSelected, and the ChildNode view with the child
		// query, so change both together.
		if (isFirst) {
			mv = new ModelAndView("asvc/role/roleGroupTreeviewAjaxJsonSelectedNode");
		} else {
			mv = new ModelAndView("asvc/role/roleGroupTreeviewAjaxJsonChildNode");
		}
		mv.addObject("root" , root );
		mv.addObject("roleGroupList" , roleGroupList);
		
		logger.debug("   root : {}",root);
		if ( roleGroupList != null ) {
			logger.debug("   roleGroupList size : {} " , roleGroupList.size() );
		}
		logger.debug("### {}.roleGroupListTreeviewSelectedNode() End ###"	, this.getClass().getName());
		
		return mv;
	}
	/**
	 * 1. 메소드명 : roleGroupInsert()
	 * 2. 업무  명 : roleGroup 삽입 메소드
	 * 3. 파라미터 : HttpServletRequest request, HttpServletResponse response
	 *            roleGroup
	 * 4. 설   명 : roleGroup 을 삽입하기위한 메소드 , 
	 *            성공여부 메세지를 담아 jsonReport 뷰로 리턴한다.
	 * 5. param  설명 : 
	 *   result( 성공여부 )
	 *   roleGroup( 삽입된 값 )
	 * 6  설   계 : ajax param : 모든 컬럼
	 *            리턴 param : msg
	 */
	@RequestMapping("/asvc/role/roleGroupInsert.miaps")
	public ModelAndView roleGroupInsert ( 
			HttpServletRequest request, HttpServletResponse response,
			RoleGroup roleGroup ) throws Exception {
		logger.debug("\n### {}.roleGroupInsert() Start ###"	, this.getClass().getName());
		
		// The service returns a map carrying "result", the outcome code, and "dto", the stored
		// group. The unchecked cast relies on that shape.
		@SuppressWarnings("unchecked")
		Map<String,Object> resultMap = (Map<String,Object>)roleGroupService.insertAdmincenterRoleGroup(roleGroup);
		// Unboxing needs "result" to be present and an Integer. A missing entry throws
		// NullPointerException, and another type throws ClassCastException before any response is
		// built.
		int result = (Integer) resultMap.get("result");
		// The returned dto replaces the bound roleGroup only for the log line below. The response
		// carries just the message.
		roleGroup = (RoleGroup) resultMap.get("dto");
		
		ModelAndView mv = new ModelAndView("jsonReport");
		// The operation letter selects the message. Across this controller, inserts pass "C",
		// updates and moves pass "U", and deletes pass "D".
		mv.addObject("msg" , MinkUtil.getResultMsg(result, "C") );
		
		logger.debug("   result : {}" , result );
		logger.debug("   RoleGroup : {}" , roleGroup );
		logger.debug("### {}.roleGroupInsert() End ###"	, this.getClass().getName());
		
		return mv;
	}
	
	/**
	 * 1. 메소드명 : roleGroupUpdate()
	 * 2. 업무  명 : roleGroup 변경 메소드
	 * 3. 파라미터 : HttpServletRequest request, HttpServletResponse response
	 *            roleGroup
	 * 4. 설   명 : roleGroup 을 변경하기위한 메소드 , 
	 *            성공여부 메세지를 jsonReport 뷰로 리턴한다.
	 * 5. param  설명 : 
	 *   result( 성공여부 )
	 *   roleGroup(변경할 값)
	 * 6  설   계 : ajax param : 수정할 모든 컬럼
	 *            리턴 param : msg
	 */
	@RequestMapping("/asvc/role/roleGroupUpdate.miaps")
	public ModelAndView roleGroupUpdate ( 
			HttpServletRequest request, HttpServletResponse response,
			RoleGroup roleGroup ) throws Exception {
		logger.debug("\n### {}.roleGroupUpdate() Start ###"	, this.getClass().getName());
		
		int result = roleGroupService.updateAdmincenterRoleGroup(roleGroup);
		
		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("msg" , MinkUtil.getResultMsg(result, "U") );
		
		logger.debug("   result : {}" , result );
		logger.debug("   RoleGroup : {}" , roleGroup );
		logger.debug("### {}.roleGroupUpdate() End ###"	, this.getClass().getName());
		
		return mv;
	}

	/**
	 * 1. 메소드명 : roleGroupDelete()
	 * 2. 업무  명 : roleGroup 삭제 메소드
	 * 3. 파라미터 : HttpServletRequest request, HttpServletResponse response
	 *            roleGroup
	 * 4. 설   명 : roleGroup 을 삭제하기위한 메소드 , 
	 *            성공 삭제여부 메세지를 jsonReport 뷰로 리턴한다.
	 * 5. param  설명 : 
	 *   result( 성공여부 )
	 *   roleGroup(삭제할 값)
	 * 6  설   계 : ajax param : roleGrpId 컬럼
	 *            리턴 param : msg
	 */
	@RequestMapping("/asvc/role/roleGroupDelete.miaps")
	public ModelAndView roleGroupDelete ( 
			HttpServletRequest request, HttpServletResponse response,
			RoleGroup roleGroup ) throws Exception {
		logger.debug("\n### {}.roleGroupDelete() Start ###"	, this.getClass().getName());
		
		int result = roleGroupService.deleteAdmincenterRoleGroup(roleGroup);
		
		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("msg" , MinkUtil.getResultMsg(result, "D") );
		
		logger.debug("   result : {}" , result );
		logger.debug("   RoleGroup : {}" , roleGroup );
		logger.debug("### {}.roleGroupDelete() End ###"	, this.getClass().getName());
		
		return mv;
	}
	
	/**
	 * 1. 메소드명 : roleGroupContainParentFindChildren()
	 * 2. 업무  명 : roleGroupId가 부모인 자신을 포함한 모든 자식 리스트 조회 메소드
	 * 3. 파라미터 : HttpServletRequest request, HttpServletResponse response
	 *            roleGroup
	 * 4. 설   명 : roleGroupId가 부모인 자신을 포함한 모든 자식 리스트 조회
	 * 5. param  설명 : 
	 *   roleGroupList(roleGroup리스트)
	 * 6  설   계 : ajax param : roleGroup 컬럼
	 *            리턴 param : roleGroupList
	 */
	@RequestMapping("/asvc/role/roleGroupContainParentFindChildren.miaps")
	public ModelAndView roleGroupContainParentFindChildren ( 
			HttpServletRequest request, HttpServletResponse response,
			RoleGroup roleGroup ) throws Exception {
		logger.debug("\n### {}.roleGroupContainParentFindChildren() Start ###"	, this.getClass().getName());
		
		List<RoleGroup> roleGroupList = roleGroupService.searchSelectListAdmincenterRoleGroupContainParentFindChildren(roleGroup);
		
		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("roleGroupList" , roleGroupList );
		
		logger.debug("   RoleGroup : {}" , roleGroup );
		if ( roleGroupList != null ) {
			logger.debug("   roleGroupList : {}" , roleGroupList.size() );
		}
		logger.debug("### {}.roleGroupContainParentFindChildren() End ###"	, this.getClass().getName());
		
		return mv;
	}
	
	/**
	 * 1. 메소드명 : roleGroupUpdateUpGrpId()
	 * 2. 업무  명 : roleGroupId의 upGrpId를 변경한다.
	 * 3. 파라미터 : HttpServletRequest request, HttpServletResponse response
	 *            roleGroup
	 * 4. 설   명 : roleGroupId의 upGrpId를 변경하기위한 메소드 , 성공여부 메세지를 
	 *            jsonReport 뷰로 리턴한다.
	 * 5. param  설명 : 
	 *   result( 성공여부 )
	 * 6  설   계 : ajax param : roleGroupId, upGrpId  컬럼
	 *            리턴 param : msg
	 */
	@RequestMapping("/asvc/role/roleGroupUpdateUpGrpId.miaps")
	public ModelAndView roleGroupUpdateUpGrpId ( 
			HttpServletRequest request, HttpServletResponse response,
			RoleGroup roleGroup ) throws Exception {
		logger.debug("\n### {}.roleGroupUpdateUpGrpId() Start ###"	, this.getClass().getName());
		
		// This changes only the group's upGrpId, moving it under another parent. The success
		// message uses the update letter "U".
		int result = roleGroupService.updateAdmincenterRoleGroupUpGrpId(roleGroup);
		
		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("msg" , MinkUtil.getResultMsg(result, "U") );
		
		logger.debug("   result : {}" , result );
		logger.debug("### {}.roleGroupUpdateUpGrpId() End ###"	, this.getClass().getName());
		
		return mv;
	}
	
	/**
	 * 1. 메소드명 : roleGroupMoveUpdate()
	 * 2. 업무  명 : roleGroup 위치 변경 메소드
	 * 3. 파라미터 : HttpServletRequest request, HttpServletResponse response
	 *            roleGroup
	 * 4. 설   명 : direction이 "pre"이면 위로, 아니면 아래로 roleGroup 순서를 변경하고
	 *            성공여부 메세지를 jsonReport 뷰로 리턴한다.
	 * 5. param  설명 : 
	 *   result( 성공여부 )
	 * 6  설   계 : ajax param : roleGrpId 컬럼, direction
	 *            리턴 param : msg
	 */
	@RequestMapping("/asvc/role/roleGroupMoveUpdate.miaps")
	public ModelAndView roleGroupMoveUpdate ( 
			HttpServletRequest request, HttpServletResponse response,
			RoleGroup roleGroup ) throws Exception {
		logger.debug("\n### {}.roleGroupMoveUpdate() Start ###"	, this.getClass().getName());
		String direction = request.getParameter("direction");

		int result = -1;
		
		
		// Only the exact value "pre" moves the group up. Any other direction, including an absent
		// parameter, moves it down.
		if ( "pre".equals(direction)  ) {
			roleGroup.setUpDownOrder("up");
		} else {
			roleGroup.setUpDownOrder("down");
		}
		
		// The service reads the direction from upDownOrder, so it has to be set before this call.
		result = roleGroupService.updateAdmincenterRoleGroupMove(roleGroup);
		
		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("msg" , MinkUtil.getResultMsg(result, "U") );
		
		logger.debug("   RoleGroup : {}" , roleGroup );
		logger.debug("   result : {}" , result );
		logger.debug("### {}.roleGroupMoveUpdate() End ###"	, this.getClass().getName());
		
		return mv;
	}


	/**
	 * 1. 메소드명 : roleGroupMemberInsert()
	 * 2. 업무  명 : roleGroupMember 삽입 메소드
	 * 3. 파라미터 : HttpServletRequest request, HttpServletResponse response
	 *            roleGroupMember
	 * 4. 설   명 : roleGroupMember 을 삽입하기위한 메소드 , 
	 *            성공여부 메세지를 담아 jsonReport 뷰로 리턴한다.
	 * 5. param  설명 : 
	 *   result( 성공여부 )
	 *   roleGroupMember( 삽입된 값 )
	 * 6  설   계 : ajax param : 모든 컬럼
	 *            리턴 param : msg
	 */
	@RequestMapping("/asvc/role/roleGroupMemberInsert.miaps")
	public ModelAndView roleGroupMemberInsert ( 
			HttpServletRequest request, HttpServletResponse response,
			RoleGroupMember roleGroupMember ) throws Exception {
		logger.debug("\n### {}.roleGroupMemberInsert() Start ###"	, this.getClass().getName());
		
		@SuppressWarnings("unchecked")
		Map<String,Object> resultMap = (Map<String,Object>)roleGroupMemberService.insertAdmincenterRoleGroupMember(roleGroupMember);
		// Same contract as in roleGroupInsert: "result" must be a non-null Integer, or unboxing
		// throws before the response is built.
		int result = (Integer) resultMap.get("result");
		// The returned dto replaces the bound member only for the log line below.
		roleGroupMember = (RoleGroupMember) resultMap.get("dto");
		
		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("msg" , MinkUtil.getResultMsg(result, "C") );
		
		logger.debug("   result : {}" , result );
		logger.debug("   RoleGroupMember : {}" , roleGroupMember );
		logger.debug("### {}.roleGroupMemberInsert() End ###"	, this.getClass().getName());
		
		return mv;
	}
	
	
	
	/**
	 * 1. 메소드명 : roleGroupMemberUGUpdateIncludeSubYn()
	 * 2. 업무  명 : roleGroupMember UG 변경 메소드
	 * 3. 파라미터 : HttpServletRequest request, HttpServletResponse response
	 *            roleGroupMember
	 * 4. 설   명 : roleGroupMember 의 includeSubYn 을 변경하기위한 메소드 , 
	 *            성공여부 메세지를 jsonReport 뷰로 리턴한다.
	 * 5. param  설명 : 
	 *   result( 성공여부 )
	 * 6  설   계 : ajax param : UG includeSubYn 컬럼
	 *            리턴 param : msg
	 */
	@RequestMapping("/asvc/role/roleGroupMemberUGUpdateIncludeSubYn.miaps")
	public ModelAndView roleGroupMemberUGUpdateIncludeSubYn  ( 
			HttpServletRequest request, HttpServletResponse response,
			RoleGroupMember roleGroupMember ) throws Exception {
		logger.debug("\n### {}.roleGroupMemberUGUpdateIncludeSubYn() Start ###"	, this.getClass().getName());
		
		// Only includeSubYn is changed here, on a member of the UG kind.
		int result = roleGroupMemberService.updateAdmincenterRoleGroupMemberUGIncludeSubYn(roleGroupMember);
		
		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("msg" , MinkUtil.getResultMsg(result, "U") );
		
		logger.debug("   result : {}" , result );
		logger.debug("   RoleGroupMember : {}" , roleGroupMember );
		logger.debug("### {}.roleGroupMemberUGUpdateIncludeSubYn() End ###"	, this.getClass().getName());
		
		return mv;
	}

	/**
	 * 1. 메소드명 : roleGroupMemberDeleteAll()
	 * 2. 업무  명 : roleGroupMember 모두 삭제 메소드
	 * 3. 파라미터 : HttpServletRequest request, HttpServletResponse response
	 *            roleGroupMember
	 * 4. 설   명 : roleGroupMember 을 삭제하기위한 메소드 , 
	 *            성공 삭제여부 메세지를 jsonReport 뷰로 리턴한다.
	 * 5. param  설명 : 
	 *   result( 성공여부 )
	 * 6  설   계 : ajax param : 모든 컬럼
	 *            리턴 param : msg
	 */
	@RequestMapping("/asvc/role/roleGroupMemberDeleteAll.miaps")
	public ModelAndView roleGroupMemberDeleteAll ( 
			HttpServletRequest request, HttpServletResponse response,
			RoleGroupMember roleGroupMember ) throws Exception {
		logger.debug("\n### {}.roleGroupMemberDeleteAll() Start ###"	, this.getClass().getName());
		
		// Removal is driven by whichever member fields the request bound; the count of removed
		// rows decides the message.
		int result = roleGroupMemberService.deleteAdmincenterRoleGroupMemberAll(roleGroupMember);
		
		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("msg" , MinkUtil.getResultMsg(result, "D") );
		
		logger.debug("   result : {}" , result );
		logger.debug("   RoleGroupMember : {}" , roleGroupMember );
		logger.debug("### {}.roleGroupMemberDeleteAll() End ###"	, this.getClass().getName());
		
		return mv;
	}
	
	/**
	 * 1. 메소드명 : roleGroupMemberCount()
	 * 2. 업무  명 : 조건에 맞는  roleGroupMember 카운트 메소드
	 * 3. 파라미터 : HttpServletRequest request, HttpServletResponse response
	 *            roleGroupMember
	 * 4. 설   명 : roleGroupMember 카운트 조회
	 * 5. param  설명 : 
	 *   count( 조건에 맞는 roleGroupMember 카운트 )
	 * 6  설   계 : ajax param : roleGroupMember 컬럼
	 *            리턴 param : count
	 */
	@RequestMapping("/asvc/role/roleGroupMemberCount.miaps")
	public ModelAndView roleGroupMemberCount ( 
			HttpServletRequest request, HttpServletResponse response,
			RoleGroupMember roleGroupMember ) throws Exception {
		logger.debug("\n### {}.roleGroupMemberCount() Start ###"	, this.getClass().getName());
		
		// The count goes back under the key "count", and the client reads that key.
		int count = roleGroupMemberService.getSelectAdmincenterRoleGroupMemberCount(roleGroupMember);
		
		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("count" , count );
		
		logger.debug("   count : {}" , count );
		logger.debug("   RoleGroupMember : {}" , roleGroupMember );
		logger.debug("### {}.roleGroupMemberCount() End ###"	, this.getClass().getName());
		
		return mv;
	}
}
