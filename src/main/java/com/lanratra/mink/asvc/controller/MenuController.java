/*
 * Handles the admin center's menu management requests for two parallel menu trees, an "admin" tree
 * and an "app" tree. Each tree has its own menu service and menu-role service. Spring binds a
 * Menu, MenuRole or User from the request parameters, and each handler passes it to the matching
 * service and puts the result into a ModelAndView. That view is either a JSP page, a tree-node
 * view or the shared "jsonReport" view. Several handlers pick the tree from the mode property, and
 * tree handlers treat a root parameter of "source" as the first request. The only state is the
 * injected services and the session's "loginUser", which some handlers read for the user number.
 */
package com.lanratra.mink.asvc.controller;

import com.lanratra.mink.asvc.dto.Board;
import com.lanratra.mink.asvc.dto.Menu;
import com.lanratra.mink.asvc.dto.MenuRole;
import com.lanratra.mink.asvc.dto.User;
import com.lanratra.mink.asvc.dto.UserGroup;
import com.lanratra.mink.asvc.service.AppService;
import com.lanratra.mink.asvc.service.BoardService;
import com.lanratra.mink.asvc.service.MenuAdminService;
import com.lanratra.mink.asvc.service.MenuAppService;
import com.lanratra.mink.asvc.service.MenuRoleAdminService;
import com.lanratra.mink.asvc.service.MenuRoleAppService;
import com.lanratra.mink.asvc.service.UserGroupService;
import com.lanratra.mink.asvc.service.UserService;
import com.lanratra.mink.asvc.service.impl.AppServiceImpl;
import com.lanratra.mink.asvc.util.DateUtil;
import com.lanratra.mink.commons.util.MessageUtil;
import com.lanratra.mink.commons.util.MinkUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

@Controller
public class MenuController extends MultiActionController {
	private Logger logger = LoggerFactory.getLogger(getClass());
	
	@Resource(name="admincenter.menuAdminService")
	private MenuAdminService menuAdminService;
	@Resource(name="admincenter.menuAppService")
	private MenuAppService menuAppService;
	@Resource(name="admincenter.menuRoleAdminService")
	private MenuRoleAdminService menuRoleAdminService;
	@Resource(name="admincenter.menuRoleAppService")
	private MenuRoleAppService menuRoleAppService;
	@Resource(name="admincenter.userGroupService")
	private UserGroupService userGroupService;
	
	@Resource(name="admincenter.userService")
	private UserService userService;

	@Resource(name="admincenter.appService")
	private AppService appService;

	@Resource(name="admincenter.objectMapper")
	private ObjectMapper objectMapper;
	
	@Resource(name="admincenter.boardService")
	private BoardService boardService;
	
	/**
	 * These accessors expose the injected collaborators for setter wiring. The handlers read the
	 * fields directly, not through the getters.
	 */
	public MenuAdminService getMenuAdminService() {
		return menuAdminService;
	}

	public void setMenuAdminService(MenuAdminService menuAdminService) {
		this.menuAdminService = menuAdminService;
	}

	public MenuAppService getMenuAppService() {
		return menuAppService;
	}

	public void setMenuAppService(MenuAppService menuAppService) {
		this.menuAppService = menuAppService;
	}

	public MenuRoleAdminService getMenuRoleAdminService() {
		return menuRoleAdminService;
	}

	public void setMenuRoleAdminService(MenuRoleAdminService menuRoleAdminService) {
		this.menuRoleAdminService = menuRoleAdminService;
	}

	public MenuRoleAppService getMenuRoleAppService() {
		return menuRoleAppService;
	}

	public void setMenuRoleAppService(MenuRoleAppService menuRoleAppService) {
		this.menuRoleAppService = menuRoleAppService;
	}

	public UserGroupService getUserGroupService() {
		return userGroupService;
	}

	public void setUserGroupService(UserGroupService userGroupService) {
		this.userGroupService = userGroupService;
	}

	public AppService getAppService() {
		return appService;
	}

	public void setAppService(AppService appService) {
		this.appService = appService;
	}

	public ObjectMapper getObjectMapper() {
		return objectMapper;
	}

	public void setObjectMapper(ObjectMapper objectMapper) {
		this.objectMapper = objectMapper;
	}
	
	public BoardService getBoardService() {
		return boardService;
	}

	public void setBoardService(BoardService boardService) {
		this.boardService = boardService;
	}
	

	/**
	 * Builds the admin menu detail page: it loads the selected menu, its role lists and its
	 * function rows, then refreshes the login user's board and menu lists in the session user
	 * object.
	 */
	@RequestMapping("/asvc/menu/menuAdminListView.miaps")
	public ModelAndView menuAdminListView(
			HttpServletRequest request,
			HttpServletResponse response,
			Menu menu) throws Exception {
		logger.debug("\n### {}.menuAdminListView() Start ###", getClass().getName());
		
		// result and menuFn stay null when the menu lookup finds nothing. The four role lists
		// start empty, so in that case the page gets empty lists rather than null.
		Map<String, List<MenuRole>> result = null;
		List<Map<String, Object>> menuFn = null;
		List<MenuRole> menuRoleListRG = new ArrayList<MenuRole>();
		List<MenuRole> menuRoleListUG = new ArrayList<MenuRole>();
		List<MenuRole> menuRoleListUN = new ArrayList<MenuRole>();
		List<MenuRole> menuRoleListUD = new ArrayList<MenuRole>();
		
		// The deleteYn flag is set to "Y" on the bound criteria before the lookup.
		// menuAdminListTreeviewAllNode sets the same flag before its query.
		menu.setDeleteYn("Y");
		// The bound Menu is replaced by the service result. A null result skips the role and
		// function lookups and puts a null menu in the model.
		menu = menuAdminService.getSelectAdmincenterMenuAdmin(menu);
		if (menu != null) {
			result = menuRoleAdminService.getMapListAdmincenterMenuRoleAdmin(menu);
			// Map.get returns null for an absent key and replaces the empty list, which is why the
			// size logging below checks each list for null.
			menuRoleListRG = result.get("menuRoleListRG");
			menuRoleListUG = result.get("menuRoleListUG");
			menuRoleListUN = result.get("menuRoleListUN");
			menuRoleListUD = result.get("menuRoleListUD");
			// Function rows are fetched by the menu id of the loaded menu, not the bound one, so
			// they match what the page shows.
			menuFn = menuAdminService.searchSelectListAdmincenterMenuAdminFunction(menu.getMenuId());
		}
		
		// Board List 조회
				User loginUser = (User) request.getSession().getAttribute("loginUser");
				// With no "loginUser" in the session the refresh is skipped, and only the menu
				// detail is returned.
				if (loginUser != null) {

					// One parameter map serves both the board query and the user-menu query. It
					// always holds userId and userNo, while grpId and upGrpId are added only when
					// the user has a group and the value is not blank. For example, a user with
					// group "G1" and a blank up-group sends userId, userNo and grpId only.
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("userId", loginUser.getUserId());
					params.put("userNo", loginUser.getUserNo());
					if (loginUser.getUserGroup()!=null && StringUtils.isNotBlank(loginUser.getUserGroup().getGrpId())){
						params.put("grpId", loginUser.getUserGroup().getGrpId());	
					}
					
					if (loginUser.getUserGroup()!=null && StringUtils.isNotBlank(loginUser.getUserGroup().getUpGrpId())){
						params.put("upGrpId", loginUser.getUserGroup().getUpGrpId());	
					}
					
					List<Board> boardMenuLIst = boardService.searchSelectListAdmincenterBoardMenu(params);
					// The board list is stored on the User object taken from the session, so that
					// object is changed in place; there is no setAttribute call.
					loginUser.setBoardMenuList(boardMenuLIst);					
					logger.debug("   boardMenuLIst size : {} ",boardMenuLIst.size());		

					// User의 Menu List 조회
					List<Menu> menuList = menuAdminService.selectListAdmincenterMenuAdminLoginUserMenu(params);
					// The per-user menu list comes from the same params map as the board query, so
					// it reflects the same group filters.
					loginUser.setMenuList(menuList);
					logger.debug("   menuList size : {} ",menuList.size());		

					// 전체 Menu List 조회
					List<Menu> menuAllList = menuAdminService.searchSelectListAdmincenterMenuAdminAll(new Menu());
					// The full menu list is queried with an empty Menu, so no criteria are set.
					// This differs from menuAdminListTreeviewAllNode, which sets deleteYn first.
					loginUser.setMenuAllList(menuAllList);

					logger.debug("   menuAllList size : {} ",menuAllList.size());
					
					// Runs after the board, user menu and full menu lists are set on loginUser, so
					// it receives the user with the refreshed lists. Its string result is stored
					// back on the same user.
					loginUser.setMenuListString(CommonController.setUserMenuNumber(loginUser));
				  
				}
		
		
		ModelAndView mv = new ModelAndView("asvc/menu/menuAdminListView");
		mv.addObject("menu", menu);
		mv.addObject("menuFn", menuFn);
		mv.addObject("menuRoleListRG", menuRoleListRG);
		mv.addObject("menuRoleListUG", menuRoleListUG);
		mv.addObject("menuRoleListUN", menuRoleListUN);
		mv.addObject("menuRoleListUD", menuRoleListUD);
		
		logger.debug("   Menu : {}", menu);
		logger.debug("   MenuFn : {}", menuFn);
		if (menuRoleListRG != null) {
			logger.debug("   menuRoleListRG size : {} ", menuRoleListRG.size());
		}
		if (menuRoleListUG != null) {
			logger.debug("   menuRoleListUG size : {} ", menuRoleListUG.size());
		}
		if (menuRoleListUN != null) {
			logger.debug("   menuRoleListUN size : {} ", menuRoleListUN.size());
		}
		if (menuRoleListUD != null) {
			logger.debug("   menuRoleListUD size : {} ", menuRoleListUD.size());
		}
		logger.debug("### {}.menuAdminListView() End ###", getClass().getName());
		return mv;
	}
	/**
	 * App counterpart of menuAdminListView. It loads the app menu and its role lists but fetches
	 * no function rows and does not refresh the login user.
	 */
	@RequestMapping("/asvc/menu/menuAppListView.miaps")
	public ModelAndView menuAppListView(
			HttpServletRequest request,
			HttpServletResponse response,
			Menu menu) throws Exception {
		logger.debug("\n### {}.menuAppListView() Start ###", getClass().getName());

		ModelAndView mv = new ModelAndView("asvc/menu/menuAppListView");
		Map<String, List<MenuRole>> result = null;
		List<MenuRole> menuRoleListRG = new ArrayList<MenuRole>();
		List<MenuRole> menuRoleListUG = new ArrayList<MenuRole>();
		List<MenuRole> menuRoleListUN = new ArrayList<MenuRole>();
		List<MenuRole> menuRoleListUD = new ArrayList<MenuRole>();
		
		// Unlike the admin page, no deleteYn flag is set before the app menu lookup.
		menu = menuAppService.getSelectAdmincenterMenuApp(menu);
		if (menu != null) {
			result = menuRoleAppService.getMapListAdmincenterMenuRoleApp(menu);
			menuRoleListRG = result.get("menuRoleListRG");
			menuRoleListUG = result.get("menuRoleListUG");
			menuRoleListUN = result.get("menuRoleListUN");
			menuRoleListUD = result.get("menuRoleListUD");
		}
		mv.addObject("menu", menu);
		mv.addObject("menuRoleListRG", menuRoleListRG);
		mv.addObject("menuRoleListUG", menuRoleListUG);
		mv.addObject("menuRoleListUN", menuRoleListUN);
		mv.addObject("menuRoleListUD", menuRoleListUD);
		
		
		//packageNm List 조회
		mv.addObject("searchPackageNm",request.getParameter("searchPackageNm"));
		// searchPackageNm is echoed from the request unchanged and is null when absent. The
		// package name list comes from a static method of AppServiceImpl, not from the injected
		// appService.
		mv.addObject("packageNmList", AppServiceImpl.getPackageNameAppNmList());

			
		logger.debug("   Menu : {}", menu);
		if (menuRoleListRG != null) {
			logger.debug("   menuRoleListRG size : {} ", menuRoleListRG.size());
		}
		if (menuRoleListUG != null) {
			logger.debug("   menuRoleListUG size : {} ", menuRoleListUG.size());
		}
		if (menuRoleListUN != null) {
			logger.debug("   menuRoleListUN size : {} ", menuRoleListUN.size());
		}
		if (menuRoleListUD != null) {
			logger.debug("   menuRoleListUD size : {} ", menuRoleListUD.size());
		}

		logger.debug("### {}.menuListView() End ###", getClass().getName());
		return mv;
	}

	/**
	 * Searches menus by name. A mode exactly equal to "admin" (case-sensitive) searches the admin
	 * tree, and any other value, including null, searches the app tree.
	 */
	@RequestMapping("/asvc/menu/menuNameSearch.miaps")
	public ModelAndView menuNameSearch(
			HttpServletRequest request,
			HttpServletResponse response,
			Menu menu) throws Exception {
		logger.debug("\n### {}.menuNameSearch() Start ###", getClass().getName());
		
		List<Menu> menuList = null;
		if ("admin".equals(menu.getMode())) {
			menuList = menuAdminService.searchSelectListAdmincenterMenuAdminName(menu);
		} else {
			menuList = menuAppService.searchSelectListAdmincenterMenuAppName(menu);
		}
		
		// "jsonReport" is the view name this controller uses wherever it answers with data or a
		// message instead of a page.
		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("menuList", menuList);

		logger.debug("   Menu : {}", menu);
		if (menuList != null) {
			logger.debug("   menuList size : {} ", menuList.size());
		}
		
		logger.debug("### {}.menuNameSearch() End ###", getClass().getName());
		return mv;
	}

	/**
	 * Serves one level of the admin tree. A root of "source" returns the top-level menus, and any
	 * other root is passed as the parent id for its children. A missing root is null, so it goes
	 * to the child query with null.
	 */
	@RequestMapping("/asvc/menu/menuAdminListTreeview.miaps")
	public ModelAndView menuAdminListTreeview(
			HttpServletRequest request,
			HttpServletResponse response,
			Menu menu) throws Exception {
		logger.debug("\n### {}.menuAdminListTreeview() Start ###", getClass().getName());
		
		String root = request.getParameter("root");
		List<Menu> menuList = null;
		if ("source".equals(root)) {
			menuList = menuAdminService.searchSelectListAdmincenterMenuAdminTop();
		} else {
			menuList = menuAdminService.searchSelectListAdmincenterMenuAdminChild(root);
		}

		// The mode is set after the query, so it only labels the model for the shared child-node
		// view and never affects the admin lookup.
		menu.setMode("admin");
		ModelAndView mv = new ModelAndView("asvc/menu/menuTreeviewAjaxJsonChildNode");
		mv.addObject("root", root);
		mv.addObject("menu", menu);
		mv.addObject("menuList", menuList);

		logger.debug("   root : {}", root);
		if (menuList != null) {
			logger.debug("   menuList size : {} ", menuList.size());
		}
		logger.debug("### {}.menuAdminListTreeview() End ###", getClass().getName());
		return mv;
	}
	/**
	 * App version of the lazy tree. The top-level query receives the bound Menu, so any
	 * request-bound fields reach it.
	 */
	@RequestMapping("/asvc/menu/menuAppListTreeview.miaps")
	public ModelAndView menuAppListTreeview(
			HttpServletRequest request,
			HttpServletResponse response,
			Menu menu) throws Exception {
		logger.debug("\n### {}.menuAppListTreeview() Start ###", getClass().getName());
		
		String root = request.getParameter("root");
		List<Menu> menuList = null;
		if ("source".equals(root)) {
			menuList = menuAppService.searchSelectListAdmincenterMenuAppTop(menu);
		} else {
			menuList = menuAppService.searchSelectListAdmincenterMenuAppChild(root);
		}

		// Because the top-level query has already run, it saw the request-bound mode rather than
		// "app".
		menu.setMode("app");
		ModelAndView mv = new ModelAndView("asvc/menu/menuTreeviewAjaxJsonChildNode");
		mv.addObject("root", root);
		mv.addObject("menu", menu);
		mv.addObject("menuList", menuList);

		logger.debug("   root : {}", root);
		if (menuList != null) {
			logger.debug("   menuList size : {} ", menuList.size());
		}
		logger.debug("### {}.menuAppListTreeview() End ###", getClass().getName());
		return mv;
	}
	/**
	 * Returns the whole admin tree in one response. root is only echoed into the model and plays
	 * no part in the query.
	 */
	@RequestMapping("/asvc/menu/menuAdminListTreeviewAllNode.miaps")
	public ModelAndView menuAdminListTreeviewAllNode(
			HttpServletRequest request,
			HttpServletResponse response,
			Menu menu) throws Exception {
		logger.debug("\n### {}.menuAdminListTreeviewAllNode() Start ###", getClass().getName());
		
		String root = request.getParameter("root");
		menu.setDeleteYn("Y");
		List<Menu> menuList = menuAdminService.searchSelectListAdmincenterMenuAdminAll(menu);

		ModelAndView mv = new ModelAndView("asvc/menu/menuTreeviewAjaxJsonAllNode");
		mv.addObject("root", root);
		mv.addObject("menuList", menuList);

		logger.debug("   root : {}", root);
		if (menuList != null) {
			logger.debug("   menuList size : {} ", menuList.size());
		}
		logger.debug("### {}.menuAdminListTreeviewAllNode() End ###", getClass().getName());
		return mv;
	}
	/**
	 * Returns the whole app tree, narrowed by the packageNm request parameter, which is copied
	 * explicitly onto the criteria.
	 */
	@RequestMapping("/asvc/menu/menuAppListTreeviewAllNode.miaps")
	public ModelAndView menuAppListTreeviewAllNode(
			HttpServletRequest request,
			HttpServletResponse response,
			Menu menu) throws Exception {
		logger.debug("\n### {}.menuAppListTreeviewAllNode() Start ###", getClass().getName());
		
		String root = request.getParameter("root");
		String packageNm = request.getParameter("packageNm");		
		menu.setPackageNm(packageNm);
		List<Menu> menuList = menuAppService.searchSelectListAdmincenterMenuAppAll(menu);

		ModelAndView mv = new ModelAndView("asvc/menu/menuTreeviewAjaxJsonAllNode");
		mv.addObject("root", root);
		mv.addObject("menuList", menuList);

		logger.debug("   root : {}", root);
		logger.debug("   packageNm : {}", packageNm);
		
		if (menuList != null) {
			logger.debug("   menuList size : {} ", menuList.size());
		}
		logger.debug("### {}.menuAppListTreeviewAllNode() End ###", getClass().getName());
		return mv;
	}
	/**
	 * Opens the admin tree on one menu, then serves later expansions. For example,
	 * root=source&menuId=M10 sets root to "M10", runs the selected-path query and renders the
	 * selected-node view, while a later root=M10 runs the child query and renders the child-node
	 * view.
	 */
	@RequestMapping("/asvc/menu/menuAdminListTreeviewSelectedNode.miaps")
	public ModelAndView menuAdminListTreeviewSelectedNode(
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		logger.debug("\n### {}.menuAdminListTreeviewSelectedNode() Start ###", getClass().getName());
		
		boolean isFirst = false;
		String root = request.getParameter("root");
		if ("source".equals(root)) {
			root = request.getParameter("menuId");
			isFirst = true;
		}
		// After the swap, root and menuId hold the same value. On the first call the model's root
		// is therefore the requested menu id, not "source".
		String menuId = root;
		
		List<Menu> menuList = null;
		if (isFirst) {
			menuList = menuAdminService.searchSelectListAdmincenterMenuAdminSelected(menuId);
		} else {
			menuList = menuAdminService.searchSelectListAdmincenterMenuAdminChild(root);
		}
		
		ModelAndView mv = null;
		if (isFirst) {
			mv = new ModelAndView("asvc/menu/menuTreeviewAjaxJsonSelectedNode");
		} else {
			mv = new ModelAndView("asvc/menu/menuTreeviewAjaxJsonChildNode");
		}
		mv.addObject("root", root);
		mv.addObject("menuList", menuList);

		logger.debug("   root : {}", root);
		if (menuList != null) {
			logger.debug("   menuList size : {} ", menuList.size());
		}
		logger.debug("### {}.menuAdminListTreeviewSelectedNode() End ###", getClass().getName());
		return mv;
	}
	/**
	 * App version of the selected-node tree. packageNm is passed only to the first selected-path
	 * query, and child expansions are looked up by parent id alone.
	 */
	@RequestMapping("/asvc/menu/menuAppListTreeviewSelectedNode.miaps")
	public ModelAndView menuAppListTreeviewSelectedNode(
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		logger.debug("\n### {}.menuAppListTreeviewSelectedNode() Start ###", getClass().getName());
		
		boolean isFirst = false;
		String root = request.getParameter("root");
		String packageNm = request.getParameter("packageNm");
		if ("source".equals(root)) {
			root = request.getParameter("menuId");
			isFirst = true;
		}
		String menuId = root;
		
		List<Menu> menuList = null;
		if (isFirst) {
			menuList = menuAppService.searchSelectListAdmincenterMenuAppSelected(menuId, packageNm);
		} else {
			menuList = menuAppService.searchSelectListAdmincenterMenuAppChild(root);
		}
		
		ModelAndView mv = null;
		if (isFirst) {
			mv = new ModelAndView("asvc/menu/menuTreeviewAjaxJsonSelectedNode");
		} else {
			mv = new ModelAndView("asvc/menu/menuTreeviewAjaxJsonChildNode");
		}
		mv.addObject("root", root);
		mv.addObject("menuList", menuList);

		logger.debug("   root : {}", root);
		logger.debug("   packageNm : {}", packageNm);
		if (menuList != null) {
			logger.debug("   menuList size : {} ", menuList.size());
		}
		logger.debug("### {}.menuAppListTreeviewSelectedNode() End ###", getClass().getName());
		return mv;
	}

	/**
	 * Inserts an admin menu. The service returns an untyped object that is cast to a map holding
	 * an Integer under "result" and the saved Menu under "dto". A missing "result" entry throws a
	 * NullPointerException when it is unboxed.
	 */
	@RequestMapping("/asvc/menu/menuAdminInsert.miaps")
	public ModelAndView menuAdminInsert(
			HttpServletRequest request,
			HttpServletResponse response,
			Menu menu) throws Exception {
		logger.debug("\n### {}.menuAdminInsert() Start ###", getClass().getName());

		@SuppressWarnings("unchecked")
		Map<String, Object> resultMap = (Map<String,Object>)menuAdminService.insertAdmincenterMenuAdmin(menu);
		int result = (Integer)resultMap.get("result");
		// The returned dto replaces the bound menu only for the debug log. The response carries
		// just the message.
		menu = (Menu)resultMap.get("dto");
		
		ModelAndView mv = new ModelAndView("jsonReport");
		// The second argument is "C" for inserts, "U" for updates and moves, and "D" for deletes
		// throughout this controller.
		mv.addObject("msg", MinkUtil.getResultMsg(result, "C"));

		logger.debug("   result : {}", result);
		logger.debug("   Menu : {}", menu);
		logger.debug("### {}.menuAdminInsert() End ###", getClass().getName());

		return mv;
	}
	
	/**
	 * Same flow as menuAdminInsert against the app menu service, with the same map contract for
	 * "result" and "dto".
	 */
	@RequestMapping("/asvc/menu/menuAppInsert.miaps")
	public ModelAndView menuAppInsert(
			HttpServletRequest request,
			HttpServletResponse response,
			Menu menu) throws Exception {
		logger.debug("\n### {}.menuAppInsert() Start ###", getClass().getName());
		
		@SuppressWarnings("unchecked")
		Map<String, Object> resultMap = (Map<String,Object>)menuAppService.insertAdmincenterMenuApp(menu);
		int result = (Integer)resultMap.get("result");
		menu = (Menu)resultMap.get("dto");
		
		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("msg", MinkUtil.getResultMsg(result, "C"));
		
		logger.debug("   result : {}", result);
		logger.debug("   Menu : {}", menu);
		logger.debug("### {}.menuAppInsert() End ###", getClass().getName());
		
		return mv;
	}

	/**
	 * Updates an admin menu from the bound fields. The service's int result is turned into the
	 * update message.
	 */
	@RequestMapping("/asvc/menu/menuAdminUpdate.miaps")
	public ModelAndView menuAdminUpdate(
			HttpServletRequest request,
			HttpServletResponse response,
			Menu menu) throws Exception {
		logger.debug("\n### {}.menuAdminUpdate() Start ###", getClass().getName());

		int result = menuAdminService.updateAdmincenterMenuAdmin(menu);
		
		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("msg", MinkUtil.getResultMsg(result, "U"));

		logger.debug("   result : {}", result);
		logger.debug("   Menu : {}", menu);
		logger.debug("### {}.menuAdminUpdate() End ###", getClass().getName());

		return mv;
	}
	/**
	 * Same as menuAdminUpdate, but against the app menu service.
	 */
	@RequestMapping("/asvc/menu/menuAppUpdate.miaps")
	public ModelAndView menuAppUpdate(
			HttpServletRequest request,
			HttpServletResponse response,
			Menu menu) throws Exception {
		logger.debug("\n### {}.menuAppUpdate() Start ###", getClass().getName());
		
		int result = menuAppService.updateAdmincenterMenuApp(menu);
		
		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("msg", MinkUtil.getResultMsg(result, "U"));
		
		logger.debug("   result : {}", result);
		logger.debug("   Menu : {}", menu);
		logger.debug("### {}.menuAppUpdate() End ###", getClass().getName());
		
		return mv;
	}

	/**
	 * Admin deletion goes through deleteAdmincenterMenuAdminContainAllChild, while the app handler
	 * below calls deleteAdmincenterMenuApp.
	 */
	@RequestMapping("/asvc/menu/menuAdminDelete.miaps")
	public ModelAndView menuAdminDelete(
			HttpServletRequest request,
			HttpServletResponse response,
			Menu menu) throws Exception {
		logger.debug("\n### {}.menuAdminDelete() Start ###", getClass().getName());
		logger.debug("   Menu : {}", menu);

		int result = menuAdminService.deleteAdmincenterMenuAdminContainAllChild(menu);
		
		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("msg", MinkUtil.getResultMsg(result, "D"));

		logger.debug("   result : {}", result);
		logger.debug("### {}.menuAdminDelete() End ###", getClass().getName());

		return mv;
	}
	@RequestMapping("/asvc/menu/menuAppDelete.miaps")
	public ModelAndView menuAppDelete(
			HttpServletRequest request,
			HttpServletResponse response,
			Menu menu) throws Exception {
		logger.debug("\n### {}.menuAppDelete() Start ###", getClass().getName());
		
		int result = menuAppService.deleteAdmincenterMenuApp(menu);
		
		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("msg", MinkUtil.getResultMsg(result, "D"));
		
		logger.debug("   result : {}", result);
		logger.debug("   Menu : {}", menu);
		logger.debug("### {}.menuAppDelete() End ###", getClass().getName());
		
		return mv;
	}

	/**
	 * Lists a menu together with its children from the tree chosen by mode. Only the exact value
	 * "admin" selects the admin service.
	 */
	@RequestMapping("/asvc/menu/menuContainParentFindChildren.miaps")
	public ModelAndView menuContainParentFindChildren(
			HttpServletRequest request,
			HttpServletResponse response,
			Menu menu) throws Exception {
		logger.debug("\n### {}.menuContainParentFindChildren() Start ###", getClass().getName());
		
		List<Menu> menuList = null;
		if ("admin".equals(menu.getMode())) {
			menuList = menuAdminService.searchSelectListAdmincenterMenuAdminContainParentFindChildren(menu);
		} else {
			menuList = menuAppService.searchSelectListAdmincenterMenuAppContainParentFindChildren(menu);
		}
		
		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("menuList", menuList);

		logger.debug("   Menu : {}", menu);
		if (menuList != null) {
			logger.debug("   menuList : {}", menuList.size());
		}
		
		logger.debug("### {}.menuContainParentFindChildren() End ###", getClass().getName());
		
		return mv;
	}

	/**
	 * Moves a menu under a new parent in the tree chosen by mode. The initial -1 is always
	 * overwritten, because one of the two branches always runs.
	 */
	@RequestMapping("/asvc/menu/menuUpdateUpMenuId.miaps")
	public ModelAndView menuUpdateUpMenuId(
			HttpServletRequest request,
			HttpServletResponse response,
			Menu menu) throws Exception {
		logger.debug("\n### {}.menuUpdateUpMenuId() Start ###", getClass().getName());
		int result = -1;
		
		if ("admin".equals(menu.getMode())) {
			result = menuAdminService.updateAdmincenterMenuAdminUpGrpId(menu);
		} else {
			result = menuAppService.updateAdmincenterMenuAppUpGrpId(menu);
		}
		
		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("msg", MinkUtil.getResultMsg(result, "U"));
		
		logger.debug("   result : {}", result);
		logger.debug("### {}.menuUpdateUpMenuId() End ###", getClass().getName());
		
		return mv;
	}
	
	@RequestMapping("/asvc/menu/menuMoveUpdate.miaps")
	public ModelAndView menuMoveUpdate(
			HttpServletRequest request,
			HttpServletResponse response,
			Menu menu)throws Exception {
		logger.debug("\n### {}.menuMoveUpdate() Start ###", getClass().getName());

		// Only "pre" maps to "up". Any other direction, including a missing one, becomes "down".
		String direction = request.getParameter("direction");
		
		int result = -1;
		if ("pre".equals(direction)) {
			menu.setUpDownOrder("up");
		} else {
			menu.setUpDownOrder("down");
		}
		
		if ("admin".equals(menu.getMode())) {
			result = menuAdminService.updateAdmincenterMenuAdminMove(menu);
		} else {
			result = menuAppService.updateAdmincenterMenuAppMove(menu);
		}
		
		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("msg", MinkUtil.getResultMsg(result, "U"));

		logger.debug("   Menu : {}", menu);
		logger.debug("   result : {}", result);
		logger.debug("### {}.menuMoveUpdate() End ###", getClass().getName());

		return mv;
	}
	
	/**
	 * Adds an admin menu role stamped with the login user's number. regNo is null when no user is
	 * in the session or getUserNo throws, because the empty catch leaves userNo unset. The service
	 * result uses the same "result"/"dto" map contract as the menu inserts.
	 */
	@RequestMapping("/asvc/menu/menuRoleAdminInsert.miaps")
	public ModelAndView menuRoleAdminInsert(
			HttpServletRequest request,
			HttpServletResponse response,
			MenuRole menuRole)throws Exception {
		logger.debug("\n### {}.menuRoleAdminInsert() Start ###", getClass().getName());
		
		Long userNo = null;
		User loginUser = (User)request.getSession().getAttribute("loginUser");
		if (loginUser != null) {
			try {
				userNo = loginUser.getUserNo();
			} catch (Exception ex) {
			}
		}
		menuRole.setRegNo(userNo);
		
		@SuppressWarnings("unchecked")
		Map<String,Object> resultMap = (Map<String,Object>)menuRoleAdminService.insertAdmincenterMenuRoleAdmin(menuRole);
		int result = (Integer)resultMap.get("result");
		menuRole = (MenuRole)resultMap.get("dto");
		
		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("msg", MinkUtil.getResultMsg(result, "C"));
		
		logger.debug("   result : {}", result);
		logger.debug("   MenuRole : {}", menuRole);
		logger.debug("### {}.menuRoleAdminInsert() End ###", getClass().getName());
		
		return mv;
	}
	/**
	 * Unlike the admin version, no regNo is set here, so the MenuRole goes to the service exactly
	 * as bound from the request.
	 */
	@RequestMapping("/asvc/menu/menuRoleAppInsert.miaps")
	public ModelAndView menuRoleAppInsert(
			HttpServletRequest request,
			HttpServletResponse response,
			MenuRole menuRole)throws Exception {
		logger.debug("\n### {}.menuRoleAppInsert() Start ###", getClass().getName());
		
		@SuppressWarnings("unchecked")
		Map<String,Object> resultMap = (Map<String,Object>)menuRoleAppService.insertAdmincenterMenuRoleApp(menuRole);
		int result = (Integer)resultMap.get("result");
		menuRole = (MenuRole)resultMap.get("dto");
		
		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("msg", MinkUtil.getResultMsg(result, "C"));
		
		logger.debug("   result : {}", result);
		logger.debug("   MenuRole : {}", menuRole);
		logger.debug("### {}.menuRoleAppInsert() End ###", getClass().getName());
		
		return mv;
	}

	/**
	 * Changes the include-sub flag on an admin menu role. regNo is taken from the session user in
	 * the same way as the role insert, before the service call.
	 */
	@RequestMapping("/asvc/menu/menuRoleAdminUpdateIncludeSubYn.miaps")
	public ModelAndView menuRoleAdminUpdateIncludeSubYn(
			HttpServletRequest request,
			HttpServletResponse response,
			MenuRole menuRole)throws Exception {
		logger.debug("\n### {}.menuRoleAdminUpdateIncludeSubYn() Start ###", getClass().getName());
		
		Long userNo = null;
		User loginUser = (User)request.getSession().getAttribute("loginUser");
		if (loginUser != null) {
			try {
				userNo = loginUser.getUserNo();
			} catch (Exception ex) {
			}
		}
		menuRole.setRegNo(userNo);
		

		int result = menuRoleAdminService.updateAdmincenterMenuRoleAdminIncludeSubYn(menuRole);

		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("msg", MinkUtil.getResultMsg(result, "U"));
		
		logger.debug("   result : {}", result);
		logger.debug("   MenuRole : {}", menuRole);
		logger.debug("### {}.menuRoleAdminUpdateIncludeSubYn() End ###", getClass().getName());
		
		return mv;
	}
	/**
	 * App counterpart of menuRoleAdminUpdateIncludeSubYn. It sets no regNo.
	 */
	@RequestMapping("/asvc/menu/menuRoleAppUpdateIncludeSubYn.miaps")
	public ModelAndView menuRoleAppUpdateIncludeSubYn(
			HttpServletRequest request,
			HttpServletResponse response,
			MenuRole menuRole)throws Exception {
		logger.debug("\n### {}.menuRoleAppUpdateIncludeSubYn() Start ###", getClass().getName());
		
		int result = menuRoleAppService.updateAdmincenterMenuRoleAppIncludeSubYn(menuRole);
		
		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("msg", MinkUtil.getResultMsg(result, "U"));
		
		logger.debug("   result : {}", result);
		logger.debug("   MenuRole : {}", menuRole);
		logger.debug("### {}.menuRoleAppUpdateIncludeSubYn() End ###", getClass().getName());
		
		return mv;
	}

	/**
	 * Deletes the admin menu roles matched by the bound MenuRole. regNo is stamped from the
	 * session user before the call.
	 */
	@RequestMapping("/asvc/menu/menuRoleAdminDeleteAll.miaps")
	public ModelAndView menuRoleAdminDeleteAll(
			HttpServletRequest request,
			HttpServletResponse response,
			MenuRole menuRole)throws Exception {
		logger.debug("\n### {}.menuRoleAdminDeleteAll() Start ###", getClass().getName());
		

		Long userNo = null;
		User loginUser = (User)request.getSession().getAttribute("loginUser");
		if (loginUser != null) {
			try {
				userNo = loginUser.getUserNo();
			} catch (Exception ex) {
			}
		}
		menuRole.setRegNo(userNo);
		
		int result = menuRoleAdminService.deleteAdmincenterMenuRoleAdminAll(menuRole);

		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("msg", MinkUtil.getResultMsg(result, "D"));
		
		logger.debug("   result : {}", result);
		logger.debug("   MenuRole : {}", menuRole);
		logger.debug("### {}.menuRoleAdminDeleteAll() End ###", getClass().getName());
		
		return mv;
	}
	/**
	 * App counterpart of menuRoleAdminDeleteAll. It sets no regNo.
	 */
	@RequestMapping("/asvc/menu/menuRoleAppDeleteAll.miaps")
	public ModelAndView menuRoleAppDeleteAll(
			HttpServletRequest request,
			HttpServletResponse response,
			MenuRole menuRole)throws Exception {
		logger.debug("\n### {}.menuRoleAppDeleteAll() Start ###", getClass().getName());
		
		int result = menuRoleAppService.deleteAdmincenterMenuRoleAppAll(menuRole);
		
		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("msg", MinkUtil.getResultMsg(result, "D"));
		
		logger.debug("   result : {}", result);
		logger.debug("   MenuRole : {}", menuRole);
		logger.debug("### {}.menuRoleAppDeleteAll() End ###", getClass().getName());
		
		return mv;
	}

	/**
	 * Returns the raw role count under "count" rather than a result message.
	 */
	@RequestMapping("/asvc/menu/menuRoleAdminCount.miaps")
	public ModelAndView menuRoleAdminCount(
			HttpServletRequest request,
			HttpServletResponse response,
			MenuRole menuRole)throws Exception {
		logger.debug("\n### {}.menuRoleAdminCount() Start ###", getClass().getName());
		
		int count = menuRoleAdminService.getSelectAdmincenterMenuRoleAdminCount(menuRole);
		
		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("count", count);
		
		logger.debug("   count : {}", count);
		logger.debug("   MenuRole : {}", menuRole);
		logger.debug("### {}.menuRoleCount() End ###", getClass().getName());
		
		return mv;
	}
	/**
	 * App counterpart of menuRoleAdminCount.
	 */
	@RequestMapping("/asvc/menu/menuRoleAppCount.miaps")
	public ModelAndView menuRoleAppCount(
			HttpServletRequest request,
			HttpServletResponse response,
			MenuRole menuRole)throws Exception {
		logger.debug("\n### {}.menuRoleAppCount() Start ###", getClass().getName());
		
		int count = menuRoleAppService.getSelectAdmincenterMenuRoleAppCount(menuRole);
		
		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("count", count);
		
		logger.debug("   count : {}", count);
		logger.debug("   MenuRole : {}", menuRole);
		logger.debug("### {}.menuRoleAppCount() End ###", getClass().getName());
		
		return mv;
	}

	/**
	 * Saves the function names of one admin menu from the "menuFunctionNm[]" values. Each name's
	 * function id is its 1-based position: ["View","Edit"] gives ids 1 and 2. The response reports
	 * "OK" or "ERROR" with a message taken from MessageUtil.
	 */
	@RequestMapping("/asvc/menu/menuAdminUpdateMenuFn.miaps")
	public ModelAndView menuAdminUpdateMenuFn(
			HttpServletRequest request,
			HttpServletResponse response)throws Exception {
		logger.debug("\n### {}.menuAdminUpdateMenuFn() Start ###", getClass().getName());
		
		String menuId = request.getParameter("menuId");
		String[] arr = request.getParameterValues("menuFunctionNm[]");

		// userNo is null without a login user or when getUserNo throws, and it is then sent as
		// null in every params map.
		Long userNo = null;
		User loginUser = (User)request.getSession().getAttribute("loginUser");
		if (loginUser != null) {
			try {
				userNo = loginUser.getUserNo();
			} catch (Exception ex) {
			}
		}
		
		String code = "OK";
		String msg = MessageUtil.getMessage("mink.alert.saved");
		try {
			// If menuFunctionNm[] is absent, arr is null and arr.length throws. The catch below
			// turns that into the ERROR response.
			for (int i = 0; i < arr.length; i++) {
				// A new LinkedHashMap is built for each name, so ids never leak between
				// iterations. The insertion order only shapes the debug log, and dt is the current
				// date formatted anew each time.
				Map<String, Object> params = new LinkedHashMap<String, Object>();
				params.put("menuId", menuId);
				params.put("userNo", userNo);
				params.put("dt", DateUtil.toDateString(new Date()));
				params.put("menuFunctionId",(i+1));
				params.put("menuFunctionNm", arr[i]);
				logger.debug("params: {}", params);
				// For every name, the update call runs before the delete call with the same
				// params. Any exception stops the loop at that name.
				menuAdminService.updateAdmincenterMenuAdminFunction(params);
				menuAdminService.deleteAdmincenterMenuAdminFunction(params);
			}
		} catch (Exception ex) {
			logger.error("Can't update menuFn.", ex);
			code = "ERROR";
			msg = MessageUtil.getMessage("mink.alert.failed.save");
		}

		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("code", code);
		mv.addObject("msg", msg);

		logger.debug("### {}.menuAdminUpdateMenuFn() End ###", getClass().getName());
		
		return mv;
	}	
		
		
	/**
	 * Looks up user info for the role screen. The searchUserId parameter overwrites the bound
	 * userId before the lookup.
	 */
	@RequestMapping("/asvc/menu/menuRoleAdminUserInfo.miaps")
	public ModelAndView menuRoleAdminUserInfo(
			HttpServletRequest request,
			HttpServletResponse response,
			User user)throws Exception {
		logger.debug("\n### {}.menuRoleAdminUserInfo() Start ###", getClass().getName());
		
		String userId = request.getParameter("searchUserId");		
		user.setUserId(userId);

		// grpNaviList is a new empty list handed to the service. It is not added to the model.
		List<UserGroup> grpNaviList = new ArrayList<UserGroup>();
		List<User> userInfoList = userService.selectAdmincenterUserInfo(user,grpNaviList);
		

		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("userInfoList", userInfoList);
		
		logger.debug("   searchUserId : {}", userId);
		logger.debug("   userInfoList : {}", userInfoList);
		logger.debug("### {}.menuRoleAdminUserInfo() End ###", getClass().getName());
		
		return mv;
	}

	/**
	 * Builds, for each menu function row, a text of the given user's role history. The user number
	 * is passed to the history query as the raw parameter string.
	 */
	@RequestMapping("/asvc/menu/menuRoleAdminRoleHistoryList.miaps")
	public ModelAndView menuRoleAdminRoleHistoryList(
			HttpServletRequest request,
			HttpServletResponse response)throws Exception {
		logger.debug("\n### {}.menuRoleAdminUserInfo() Start ###", getClass().getName());
		
		
		String USER_NO = request.getParameter("searchUserNo");		
				
		Map<String, Object> params = new LinkedHashMap<String, Object>();		
		params.put("USER_NO",USER_NO);
		
		List<Map<String, Object>> menuList = menuAdminService.searchSelectListAdmincenterMenuAdminFuntion();
		List<Map<String, Object>> historyList = menuAdminService.searchSelectListAdmincenterMenuAdminRoleHistory(params);
			
		
		// menuHistoryList receives the same map objects as menuList, in the same order, each with
		// a ROLE_HISTORY entry added.
		List<Map<String, Object>> menuHistoryList = new ArrayList<Map<String, Object>>();
		
		String MENU_ID        = null;
		String MENU_FUNCTION_ID = null;
		String MENU_ID2        = null;
		String MENU_FUNCTION_ID2 = null;
		String HISTORY_SEQ = null;		
		String ROLE_START_DT = null;
		String ROLE_END_DT = null;
		// Each function row is checked against every history row, so the work grows as functions
		// times history rows.
		for(Map<String, Object> m : menuList){
			MENU_ID = (String)m.get("MENU_ID");
			// Function ids are compared as text via String.valueOf, so numeric types match by
			// their printed form, and a null id becomes the string "null".
			MENU_FUNCTION_ID = String.valueOf(m.get("MENU_FUNCTION_ID"));
			
			String ROLE_HISTORY = "";	
			for(Map<String, Object> h : historyList){
				MENU_ID2 = (String)h.get("MENU_ID");
				MENU_FUNCTION_ID2 = String.valueOf(h.get("MENU_FUNCTION_ID"));
				
				// MENU_ID from menuList is the receiver of equals, so a row with a null MENU_ID
				// throws here. A null MENU_ID in a history row simply fails to match.
				if(MENU_ID.equals(MENU_ID2) && MENU_FUNCTION_ID.equals(MENU_FUNCTION_ID2) ){
					HISTORY_SEQ = String.valueOf(h.get("HISTORY_SEQ"));
					ROLE_START_DT = (String)h.get("ROLE_START_DT");
					ROLE_END_DT = (String)h.get("ROLE_END_DT");
					
					String sDt = DateUtil.toDateTimeLong_String2(ROLE_START_DT);
					String eDt = DateUtil.toDateTimeLong_String2(ROLE_END_DT);
					
					// Each matching row is appended with a leading " | ". Two matches with
					// sequences 1 and 2 give " | 1. s1 ~ e1 | 2. s2 ~ e2", where s and e are the
					// DateUtil-formatted start and end.
					ROLE_HISTORY = ROLE_HISTORY + " | "+HISTORY_SEQ+". " + sDt+ " ~ "  + eDt ;
				    
				}
				
			}
			// The map from menuList is changed in place, and rows with no matching history get an
			// empty ROLE_HISTORY.
			m.put("ROLE_HISTORY", ROLE_HISTORY);
			menuHistoryList.add(m);
		}

		
		
		
		ModelAndView mv = new ModelAndView("jsonReport");
		mv.addObject("menuHistoryList", menuHistoryList);
		
		logger.debug("   searchUserNo : {}", USER_NO);
		logger.debug("   menuHistoryList : {}", menuHistoryList);
		logger.debug("### {}.menuRoleAdminUserInfo() End ###", getClass().getName());
		
		return mv;
	}
	
	
		
}
