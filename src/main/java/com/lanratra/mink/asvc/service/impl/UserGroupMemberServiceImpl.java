package com.lanratra.mink.asvc.service.impl;

import com.lanratra.mink.asvc.dao.UserGroupMemberDao;
import com.lanratra.mink.asvc.dto.UserGroupMember;
import com.lanratra.mink.asvc.service.UserGroupMemberService;
import com.lanratra.mink.commons.util.DateUtil;
import com.lanratra.mink.commons.util.MinkUtil;

import egovframework.rte.fdl.cmmn.EgovAbstractServiceImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;

@Service("admincenter.userGroupMemberService")
public class UserGroupMemberServiceImpl extends EgovAbstractServiceImpl  implements UserGroupMemberService{
	
	/** 그룹 멤버 Setting DAO */
	@Resource(name="admincenter.userGroupMemberDao")
	private UserGroupMemberDao userGroupMemberDao;


	
	public UserGroupMemberDao getUserGroupMemberDao() {
		return userGroupMemberDao;
	}



	public void setUserGroupMemberDao(UserGroupMemberDao userGroupMemberDao) {
		this.userGroupMemberDao = userGroupMemberDao;
	}



	@Override
	public List<UserGroupMember> selectAdmincenterUserGroupMemberByGrpId(
			UserGroupMember userGroupMember) throws DataAccessException {
		
		return userGroupMemberDao.selectAdmincenterUserGroupMemberByGrpId(userGroupMember);
	}



	/**
	 * 
	 * 사용자그룹에 속한 사용자 멤버를 일괄적으로 저장, 수정, 삭제를 요청하는 메서드
	 * 
	 * 
	 * 1. preGrpId -> 사용NULL, 사용X     :       insert, 기존 grpId를 중복제거하여 insert, 사용자 정보를 알수 있게한다.
	 * 2. preGrpId -> 사용, 사용           :       update,   기존 grpId를 새로운 grpId로 update
	 * 3. preGrpId -> 사용, 사용NULL, 사용X  :      delete, 기존 grpId를 delete 한다.
	 * 
	 * preGrpId : 변경 전  하나의 그룹 Id
	 * grpId    : 새롭게 변경된 하나의 그룹 id
	 * 만약 그룹권한 설정시 여러개가 넘어온다고 해도 하나의 그룹에 속한 사용자 멤버들이 넘어온다. 
	 * 
	 * 
	 * 결과는  -1 또는 처리된 건수를 리턴하도록 한다.
	 * 
	 * @param userGroupMember
	 * @return Map<String, Object> resultMap
	 * 			key -> result :   -1 또는 처리된 건 수  
     *             work :  C, U, D (Create, Update, Delete)
	 * @throws DataAccessException
	 */
	@Override
	public Map<String, Object> insertOrUpdateOrDeleteAdmincenterUserGroupMemberAll(
			UserGroupMember userGroupMember) throws DataAccessException {
		
		Map<String,Object> resultMap = new HashMap<String, Object>();
		
		Integer result = -1;
		String  work = "";
		
		// preGrpId 가 NULL, "", 미분류인 경우 일괄 insert 
		if(StringUtils.isBlank(userGroupMember.getPreGrpId()) || MinkUtil.isUnclassifiedGroup(userGroupMember.getPreGrpId())) {
			result = (Integer)insertAdmincenterUserGroupMemberAll(userGroupMember);
			// A null return is treated as success. The count reported is then the size of
			// userNoList, not a figure from the database.
			if(result == null){
				// 성공 : 입력된 건 개수 지정
				result = userGroupMember.getUserNoList().size();
			}else{
				// 기본 실패 값 -1로 지정
				result = -1;
			}
			work = "C";
		}else{
		// 여기서 부터는 preGrpId 에 값이 지정된게 올라왔다.
		
			if(StringUtils.isNotBlank(userGroupMember.getGrpId()) && !MinkUtil.isUnclassifiedGroup(userGroupMember.getGrpId())){
				// 여기서 부터는 grpId 에 값이 지정된게 올라왔다. -> preGrpId 에서 grpId 로 setting 할때 사용할 것
				result = updateAdmincenterUserGroupMemberAll(userGroupMember);
				work = "U";
			}else{
				result = deleteAdmincenterUserGroupMemberAll(userGroupMember);
				work = "D";
			}
		} 
		
		resultMap.put("result", result);
		resultMap.put("work", work);
		
		return resultMap;
		
	}
	

	/**
	 * 
	 * 사용자그룹에 속한 사용자 멤버를 일괄적으로 저장, 수정, 삭제를 요청하는 메서드
	 * 
	 * 
	 * 1. preGrpId -> NULL, "", 사용X     :       insert, 기존 grpId를 중복제거하여 insert, 사용자 정보를 알수 있게한다.   -> userNo 에 대해서만 insert 한다.
	 * 2. preGrpId -> 사용, grpId :    update,   기존 grpId를 새로운 grpId로 update
	 * 3. preGrpId -> 사용, grpId -> NULL, "", 사용X :   delete, 기존 grpId를 delete 한다.
	 * 
	 * preGrpId : 변경 전  하나의 그룹 Id
	 * grpId    : 새롭게 변경된 하나의 그룹 id
	 * 만약 그룹권한 설정시 여러개가 넘어온다고 해도 하나의 그룹에 속한 사용자 멤버들이 넘어온다. -> 한개의 그룹에 여러명의 사용자가 연계되어 온다.
	 * 
	 * 
	 * 결과는  -1 또는 처리된 건수를 리턴하도록 한다.
	 * 
	 * @param userGroupMember
	 * @return Map<String, Object> resultMap
	 * 			key -> result : -1 : fail 성공시 : 성공 건수, work:  C, U, D (Create, Update, Delete)
	 * @throws DataAccessException
	 */
	@Override
	public Map<String, Object> insertOrUpdateOrDeleteAdmincenterUserGroupMember(
			UserGroupMember userGroupMember) throws DataAccessException {
		
		Map<String,Object> resultMap = new HashMap<String, Object>();
		
		Integer result = -1;
		String  work = "";
		
		List<String> preGrpIdList = userGroupMember.getPreGrpIdList();
		List<Long>  userNoList = userGroupMember.getUserNoList();
		
		if(preGrpIdList != null && preGrpIdList.size() > 0) {
			
			String preGrpId = "";
			Long userNo= null;
			
			// Both lists are read by the same index i, so userNoList must hold at least as many
			// entries as preGrpIdList. One object is reused for every pair, and the same grpId
			// applies to each of them. After the loop the object still carries the last preGrpId
			// and userNo.
			for(int i=0; i < preGrpIdList.size(); i++) {
				preGrpId = preGrpIdList.get(i);
				userNo = userNoList.get(i);
				userGroupMember.setPreGrpId(preGrpId);
				userGroupMember.setUserNo(userNo);
				// Set before the branch, so every insert made from this loop stores adminYn as N.
				userGroupMember.setAdminYn("N");
			
				//preGrpId 가 NULL, "", 미분류인 경우 1개 insert 
				if(StringUtils.isBlank(preGrpId) || MinkUtil.isUnclassifiedGroup(preGrpId)) {
					result = (Integer)insertAdmincenterUserGroupMember(userGroupMember);			
					
					if(result == null){
						// 성공 : 입력된 건 개수 지정
						result = 1;
					}else{
						// 기본 실패 값 -1로 지정
						result = -1;
					}
					work = "C";
				}else{
				// 여기서 부터는 preGrpId 에 값이 지정된게 올라왔다.
				
					if(StringUtils.isBlank(userGroupMember.getGrpId()) || MinkUtil.isUnclassifiedGroup(userGroupMember.getGrpId())){
						result = deleteAdmincenterUserGroupMember(userGroupMember);
						work = "D";
					}else{
						// 여기서 부터는 grpId 에 값이 지정된게 올라왔다. -> preGrpId 에서 grpId 로 setting 할때 사용할 것
						result = updateAdmincenterUserGroupMember(userGroupMember);
						work = "U";
					}
				}  
				
			}

		}
		
		// result and work describe only the last pair processed. With a null or empty preGrpIdList
		// they stay -1 and an empty string.
		resultMap.put("result", result);
		resultMap.put("work", work);
		
		return resultMap;
		
	}
	
	
	
	@Override
	public Object insertAdmincenterUserGroupMember(
			UserGroupMember userGroupMember) throws DataAccessException {

		// 관리자여부가 Y 가 아니면 N 으로 지정한다. 
		if(!"Y".equals(userGroupMember.getAdminYn())) {
			userGroupMember.setAdminYn("N");
		}
		
		userGroupMember.setRegDt(DateUtil.format("yyyyMMddHHmmss"));
		
		return userGroupMemberDao.insertAdmincenterUserGroupMember(userGroupMember);
	}

	
	/**
	 * 
	 * grp_id 와 user_no 에 해당되는 데이터를 한번에 insert 한다.
	 * 
	 */
	@Override
	public Object insertAdmincenterUserGroupMemberAll(
			UserGroupMember userGroupMember)  throws DataAccessException {
		
		// The batch insert forces adminYn to N for every member, even when Y was sent, unlike the
		// single insert.
		userGroupMember.setAdminYn("N");
		userGroupMember.setRegDt(DateUtil.format("yyyyMMddHHmmss"));
		return userGroupMemberDao.insertAdmincenterUserGroupMemberAll(userGroupMember);
	}
	
	public int updateAdmincenterUserGroupMember(
			UserGroupMember userGroupMember) throws DataAccessException {
		return userGroupMemberDao.updateAdmincenterUserGroupMember(userGroupMember);
	}

	
	@Override
	public int updateAdmincenterUserGroupMemberAll(UserGroupMember userGroupMember)
			throws DataAccessException {
		
		return userGroupMemberDao.updateAdmincenterUserGroupMemberAll(userGroupMember);
		
	}
	@Override
	public int deleteAdmincenterUserGroupMember(
			UserGroupMember userGroupMember) throws DataAccessException {
		return userGroupMemberDao.deleteAdmincenterUserGroupMember(userGroupMember);
	}
	
	@Override
	public int deleteAdmincenterUserGroupMemberAll(UserGroupMember userGroupMember)
			throws DataAccessException {
		
		return userGroupMemberDao.deleteAdmincenterUserGroupMemberAll(userGroupMember);
	}
	
	
	
	
	
	@Override
	public int updateAdmincenterUserGroupMemberAllAdminYn(UserGroupMember userGroupMember)
			throws DataAccessException {
		return userGroupMemberDao.updateAdmincenterUserGroupMemberAllAdminYn(userGroupMember);
	}




	@Override
	public int deleteAdmincenterUserGroupMemberGrpIdContainAllChild(
			String grpId) throws DataAccessException {
		return userGroupMemberDao.deleteAdmincenterUserGroupMemberGrpIdContainAllChild(grpId);
	}


}
