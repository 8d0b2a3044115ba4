/*
 * Spring service for the admin center's menu tree. Most methods pass straight through to
 * MenuAdminDao. Some add logic of their own: building "root > ..." navigation strings from a
 * menu's parent chain, padding new menu ids and giving them the next order slot under their
 * parent, swapping order with a neighbouring menu, and deleting a subtree together with its role
 * entries. The login and function-check menu lists are merged by searchMenuInfo, which queries
 * each distinct source menu's rows once and keeps only the first copy of each menu id.
 */
package com.lanratra.mink.asvc.service.impl;

import com.lanratra.mink.asvc.dao.CommonDao;
import com.lanratra.mink.asvc.dao.MenuAdminDao;
import com.lanratra.mink.asvc.dao.MenuRoleAdminDao;
import com.lanratra.mink.asvc.dto.Menu;
import com.lanratra.mink.asvc.dto.MenuUrl;
import com.lanratra.mink.asvc.service.MenuAdminService;
import com.lanratra.mink.commons.util.DateUtil;
import com.lanratra.mink.commons.util.MinkUtil;

import egovframework.rte.fdl.cmmn.EgovAbstractServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;

 @Service("admincenter.menuAdminService")
public class MenuAdminServiceImpl extends EgovAbstractServiceImpl implements MenuAdminService {
	@Resource(name = "admincenter.menuAdminDao")
	private MenuAdminDao menuAdminDao;

	@Resource(name = "admincenter.menuRoleAdminDao")
	private MenuRoleAdminDao menuRoleAdminDao;

	@Resource(name = "admincenter.commonDao")
	private CommonDao commonDao;



	public MenuAdminDao getMenuAdminDao() {
		return menuAdminDao;
	}



	public void setMenuAdminDao(MenuAdminDao menuAdminDao) {
		this.menuAdminDao = menuAdminDao;
	}



	public MenuRoleAdminDao getMenuRoleAdminDao() {
		return menuRoleAdminDao;
	}



	public void setMenuRoleAdminDao(MenuRoleAdminDao menuRoleAdminDao) {
		this.menuRoleAdminDao = menuRoleAdminDao;
	}



	public CommonDao getCommonDao() {
		return commonDao;
	}



	public void setCommonDao(CommonDao commonDao) {
		this.commonDao = commonDao;
	}



	/**
	 * 현재 ADMIN 의 접근 가능 메뉴 리스트를 얻어온다.
	 */
	@Override
	public List<Menu> selectListAdmincenterMenuAdminLoginUserMenu(Map<String, Object> params) throws DataAccessException {
		// All three login and function-check lists run the DAO result through searchMenuInfo, so
		// duplicate menus from overlapping trees appear only once.
		return searchMenuInfo( menuAdminDao.selectListAdmincenterMenuAdminLoginUserMenu(params) );
	}



	@Override
	public List<Menu> selectListAdmincenterMenuAdminLoginUserMenu2(Map<String, Object> params) throws DataAccessException {
		return searchMenuInfo( menuAdminDao.selectListAdmincenterMenuAdminLoginUserMenu2(params) );
	}



	@Override
	public List<Menu> selectListAdmincenterMenuAdminFunctionCheck(Map<String, Object> params) throws DataAccessException {
		return searchMenuInfo( menuAdminDao.selectListAdmincenterMenuAdminFunctionCheck(params) );
	}


	@Override
	public List<Menu> searchSelectListAdmincenterMenuAdminAll(Menu menu) throws DataAccessException {
		return menuAdminDao.searchSelectListAdmincenterMenuAdminAll(menu);
	}

	@Override
	public String getAdmincenterMenuAdminNavigation(Menu menu) throws DataAccessException {
		// Builds the trail from the DAO's parent list in the order it returns them; parents A then
		// B give "root > A > B".
		StringBuffer grpNavigation = new StringBuffer();
		grpNavigation.append("root");

		if (StringUtils.isNotBlank(menu.getMenuId())) {

			List<Menu> directParents = searchSelectListAdmincenterMenuAdminFindDirectParents(menu);
			for(Menu dto : directParents) {
				grpNavigation.append(" > ");
				grpNavigation.append(dto.getMenuNm());
			}
		} else {
			// A menu with no id yields an empty string, not "root".
			grpNavigation = new StringBuffer();
		}

		return grpNavigation.toString();
	}

	@Override
	public Menu getSelectAdmincenterMenuAdmin(Menu menu) throws DataAccessException {
		Menu result = menuAdminDao.getSelectAdmincenterMenuAdmin(menu);

		// Navigation is only built when a row was found, so a missing menu returns null without
		// further queries.
		if (result != null) {
			// 선택된 항목에 대한 네비게이션 문자열 처리
			result.setGrpNavigation(getAdmincenterMenuAdminNavigation(result));
		}

		return result;
	}

	@Override
	public Object insertAdmincenterMenuAdmin(Menu menu) throws DataAccessException {

		// The DAO id is left-padded with zeros to six characters: "42" becomes "000042". A blank
		// value starts at "000001", and ids of six or more characters are kept as is.
		String menuId = getSelectAdmincenterMenuAdminId();
		if (StringUtils.isBlank(menuId)) menuId = "000001";
		else if (menuId.length() < 6)
		{
			if (menuId.length() == 1)  menuId = "00000" + menuId;
			else if (menuId.length() == 2)  menuId = "0000" + menuId;
			else if (menuId.length() == 3)  menuId = "000" + menuId;
			else if (menuId.length() == 4)  menuId = "00" + menuId;
			else if (menuId.length() == 5)  menuId = "0" + menuId;
		}

		String upMenuId = menu.getUpMenuId();
		// A blank parent is stored as "0", and the same value is used for the order lookup below.
		if (StringUtils.isBlank(upMenuId)) { upMenuId = "0"; }

		// The new menu goes after its siblings at the DAO's max-plus-one position. A blank value,
		// such as a parent with no children yet, falls back to 1.
		String orderSeq = getSelectAdmincenterMenuAdminChildMaxOrderPlus1(upMenuId);
		if (StringUtils.isBlank(orderSeq)) { orderSeq = "1"; }

        menu.setMenuId(menuId);
        menu.setUpMenuId(upMenuId);
        menu.setOrderSeq(MinkUtil.nullToInt(orderSeq));
        menu.setDeleteYn("N");
        // The registration time is a 14-digit yyyyMMddHHmmss string.
        menu.setRegDt(DateUtil.format("yyyyMMddHHmmss"));


        // The DAO result is cast to Integer. A null return is reported as 1 and any non-null
        // return as -1.
        Integer result = (Integer) menuAdminDao.insertAdmincenterMenuAdmin(menu);
        if (result == null) result = 1;
        else result = -1;

        // Callers read the "dto" key, which holds the same Menu object now carrying the generated
        // id, order and dates, and the "result" key.
        Map<String, Object> resultMap = new HashMap<String, Object>();

        resultMap.put("dto", menu);
        resultMap.put("result", result);

		return resultMap;
	}

	@Override
	public int updateAdmincenterMenuAdmin(Menu menu) throws DataAccessException {

		// The update time is stamped on the DTO before it is written.
		menu.setUpdDt(DateUtil.format("yyyyMMddHHmmss"));
		return menuAdminDao.updateAdmincenterMenuAdmin(menu);

	}

	@Override
	public int deleteAdmincenterMenuAdmin(Menu menu) throws DataAccessException {
		// Both -1 starting values are always overwritten. The returned count is the subtree rows
		// deleted plus the role rows deleted for this menu.
		int result = -1;
		int result2 = -1;


		//  [ 삭제 대상 자식 존재 시 처리 ] ======================================
		//  1. 메뉴 삭제 시 하부 항목 모두 삭제
		result = deleteAdmincenterMenuAdminContainAllChild(menu);

		//  2. 현재 메뉴를 접근 권한 항목으로 갖고 있는 모든 SUBADMIN 권한 삭제
		result2 = menuRoleAdminDao.deleteAdmincenterMenuRoleAdminDeleteMenuAll(menu);

		result += result2;

		return result;
	}

	@Override
	public int deleteAdmincenterMenuAdminContainAllChild(Menu menu) throws DataAccessException {
		return  menuAdminDao.deleteAdmincenterMenuAdminContainAllChild(menu);
	}

	@Override
	public Menu getSelectAdmincenterMenuAdminByMenuRrl(Menu menu) throws DataAccessException {
		return menuAdminDao.getSelectAdmincenterMenuAdminByMenuRrl(menu);
	}

	@Override
	public String getSelectAdmincenterMenuAdminId() throws DataAccessException {
		return menuAdminDao.getSelectAdmincenterMenuAdminId();
	}

	@Override
	public List<Menu> searchSelectListAdmincenterMenuAdminTop() throws DataAccessException {
		return menuAdminDao.searchSelectListAdmincenterMenuAdminTop();
	}


	@Override
	public List<Menu> searchSelectListAdmincenterMenuAdminChild(String menuId) throws DataAccessException {
		// Each child gets its navigation string, which runs one parent-chain query per child. A
		// null or empty list is returned unchanged.
		List<Menu> result = menuAdminDao.searchSelectListAdmincenterMenuAdminChild(menuId);

		if (result != null && result.size() > 0) {
			for(Menu dto : result) {
				String grpNavigation = getAdmincenterMenuAdminNavigation(dto);
				dto.setGrpNavigation(grpNavigation);
			}

			return result;
		}

		return result;
	}


	@Override
	public List<Menu> searchSelectListAdmincenterMenuAdminName(Menu menu) throws DataAccessException {
		return menuAdminDao.searchSelectListAdmincenterMenuAdminName(menu);
	}


	@Override
	public int updateAdmincenterMenuAdminMove(Menu menu) throws DataAccessException {
		// Returns -1 when no neighbour is found; otherwise it returns the sum of the two order
		// updates.
		int result = -1;
		List<Menu> menus = null;
		Menu changeMenu = null;
		Integer orderSeq = null;


		// 현재 dto와 바로 위 또는 아래 항목과 swap
		menus = searchSelectListAdmincenterMenuAdminUpDownOrder(menu);

		if (menus != null && menus.size() > 0) {

			// Only the first neighbour the DAO returns is swapped. For example, a menu at order 3
			// with a neighbour at 2 ends at 2, and the neighbour ends at 3.
			changeMenu = menus.get(0);

			orderSeq = changeMenu.getOrderSeq();
			changeMenu.setOrderSeq(menu.getOrderSeq());
			menu.setOrderSeq(orderSeq);

			menu.setUpdDt(DateUtil.format("yyyyMMddHHmmss"));
			changeMenu.setUpdDt(DateUtil.format("yyyyMMddHHmmss"));
			// The neighbour is recorded as updated by the same user as the moved menu.
			changeMenu.setUpdNo(menu.getUpdNo());

			// Both rows are written with their swapped values. Stopping after the first update
			// would leave two menus with the same order.
			result = updateAdmincenterMenuAdminOrderSeq(menu);
			result += updateAdmincenterMenuAdminOrderSeq(changeMenu);

		}

		return result;
	}


	@Override
	public int updateAdmincenterMenuAdminOrderSeq(Menu menu) throws DataAccessException {
		return menuAdminDao.updateAdmincenterMenuAdminOrderSeq(menu);
	}


	@Override
	public int updateAdmincenterMenuAdminUpGrpId(Menu menu) throws DataAccessException {

		menu.setUpdDt(DateUtil.format("yyyyMMddHHmmss"));

		// A menu moved under a new parent is placed last among that parent's children. Unlike
		// insert, a blank upMenuId is passed as is and is not defaulted to "0".
		String orderSeq = getSelectAdmincenterMenuAdminChildMaxOrderPlus1(menu.getUpMenuId());

		if (StringUtils.isBlank(orderSeq)) { orderSeq = "1";}

		menu.setOrderSeq(MinkUtil.nullToInt(orderSeq));

		return menuAdminDao.updateAdmincenterMenuAdminUpGrpId(menu);
	}



	@Override
	public List<Menu> searchSelectListAdmincenterMenuAdminSelected(String menuId) throws DataAccessException {

		// A Menu holding only the id is enough for the parent-chain query.
		Menu menu = new Menu();
		menu.setMenuId(menuId);
		//1. 대상항목의 모든 상위 항목을 리스트에 추가
		List<Menu> directParentList = searchSelectListAdmincenterMenuAdminFindDirectParents(menu);
		List<String> directParentIdList = new ArrayList<String>();
		List<String> directParentUpIdList = new ArrayList<String>();


		// The two lists run in parallel: index i holds a parent's id and that parent's own parent
		// id.
		for(Menu dto : directParentList) {
			directParentIdList.add(dto.getMenuId());
			directParentUpIdList.add(dto.getUpMenuId());
		}
		//2. 대상항목의 모든 형제 항목을 리스트에 추가
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("menuId", menuId);
		params.put("directParentIdList", directParentIdList);
		params.put("directParentUpIdList", directParentUpIdList);

		List<String> siblingIdList = searchSelectListAdmincenterMenuAdminDirectParentSibling(params);

		// The same params map goes to the final query, so it sees menuId, both parent lists and
		// the sibling ids.
		params.put("siblingIdList", siblingIdList);

		List<Menu> menuList = searchSelectListAdmincenterMenuAdminAllBySelected(params);

		return menuList;
	}

	@Override
	public List<String> searchSelectListAdmincenterMenuAdminDirectParentSibling(Map<String, Object> params) throws DataAccessException {
		return menuAdminDao.searchSelectListAdmincenterMenuAdminDirectParentSibling(params);
	}


	@Override
	public List<Menu> searchSelectListAdmincenterMenuAdminAllBySelected(Map<String, Object> params) throws DataAccessException {
		return menuAdminDao.searchSelectListAdmincenterMenuAdminAllBySelected(params);
	}

	@Override
	public List<Menu> searchSelectListAdmincenterMenuAdminFindDirectParents(Menu menu) throws DataAccessException {
		return menuAdminDao.searchSelectListAdmincenterMenuAdminFindDirectParents(menu);
	}


	@Override
	public List<Menu> searchSelectListAdmincenterMenuAdminContainParentFindChildren(Menu menu) throws DataAccessException {
		return menuAdminDao.searchSelectListAdmincenterMenuAdminContainParentFindChildren(menu);
	}

	@Override
	public List<Menu> searchSelectListAdmincenterMenuAdminUpDownOrder(Menu menu) throws DataAccessException {
		return menuAdminDao.searchSelectListAdmincenterMenuAdminUpDownOrder(menu);
	}

	@Override
	public String getSelectAdmincenterMenuAdminChildMaxOrderPlus1(String upMenuId) throws DataAccessException {
		return menuAdminDao.getSelectAdmincenterMenuAdminChildMaxOrderPlus1(upMenuId);
	}



	/**
	 * 각 메뉴가 속해 있는 트리의 메뉴 정보를 중복 없이 가져오는 로직
	 */
	private List<Menu> searchMenuInfo( List<Menu> menus ) throws DataAccessException {

		// The first map skips repeated source ids, so each source's rows are fetched once. The
		// second keeps the first copy of each result id. Sources A, A, B, where A yields [R, A]
		// and B yields [R, B], give [R, A, B] from two DAO calls.
		HashMap<String,String> srcMenuIdChecker = new HashMap<String, String>();
		HashMap<String,String> resultMenuIdChecker = new HashMap<String, String>();

		List<Menu> results = new ArrayList<Menu>();

		// The input list must not be null, since it is iterated directly.
		for ( Menu menu : menus )	{

			if ( srcMenuIdChecker.containsKey( menu.getMenuId() ) )	{
				continue;
			}
			srcMenuIdChecker.put( menu.getMenuId(), menu.getMenuId() );

			List<Menu> menuList = menuAdminDao.selectListAdmincenterMenuAdminByLevel( menu.getMenuId() );
			for ( Menu levelMenu : menuList ) {

				String levelMenuId = levelMenu.getMenuId();
				if ( resultMenuIdChecker.containsKey( levelMenuId ) )	{
					continue;
				}
				resultMenuIdChecker.put( levelMenuId, levelMenuId );

				// Results keep the order of source menus and, within each, the DAO's row order.
				results.add( levelMenu );

			}

		}

		return results;
	}



	/**
	 * 해당 메뉴의 기능 리스트 추출
	 */
	@Override
	public List<Map<String, Object>> searchSelectListAdmincenterMenuAdminFunction(String menuId) throws DataAccessException {
		// The function rows for one menu come back as raw column maps from the DAO.
		return menuAdminDao.searchSelectListAdmincenterMenuAdminFunction(menuId);

	}


	/**
	 * 해당 메뉴/기능 수정
	 */
	@Override
	public void updateAdmincenterMenuAdminFunction(Map<String, Object> params) throws DataAccessException {
		 // The params map is passed to the DAO unchanged; no timestamps are added here, unlike the
		 // menu updates.
		 menuAdminDao.updateAdmincenterMenuAdminFunction(params);
	}

	/**
	 * 해당 메뉴/기능 삭제
	 */
	@Override
	public void deleteAdmincenterMenuAdminFunction(Map<String, Object> params) throws DataAccessException {
		 menuAdminDao.deleteAdmincenterMenuAdminFunction(params);
	}

	/**
	 * 기능코드 하나 추출
	 */
	@Override
	public Long getSelectAdmincenterMenuAdminFunctionSeq(Map<String, Object> params) throws DataAccessException {
		// Returns the DAO's value as given, with no default applied.
		return menuAdminDao.getSelectAdmincenterMenuAdminFunctionSeq(params);
	}

	/**
	 * 메뉴 관리자 권한 히스토리 insert
	 */
	@Override
	public void insertAdmincenterMenuAdminRoleHistory(Map<String, Object> params) throws DataAccessException {
		// The history insert and update both pass the caller's map straight through.
		menuAdminDao.insertAdmincenterMenuAdminRoleHistory(params);
	}



	/**
	 * 메뉴 관리자 권한 히스토리 update
	 */
	@Override
	public void updateAdmincenterMenuAdminRoleHistory(Map<String, Object> params) throws DataAccessException {
		menuAdminDao.updateAdmincenterMenuAdminRoleHistory(params);
	}


	/**
	 * 메뉴별, SUBADMIN 별 기능 관리자 권한 리스트
	 */
	@Override
	public List<Map<String, Object>> searchSelectListAdmincenterMenuAdminFuntion() throws DataAccessException {
		// The function permission list takes no filter parameters.
		return menuAdminDao.searchSelectListAdmincenterMenuAdminFuntion();
	}


	/**
	 * 권한 히스토리 리스트
	 */
	@Override
	public List<Map<String, Object>> searchSelectListAdmincenterMenuAdminRoleHistory(Map<String, Object> params) throws DataAccessException {
		return menuAdminDao.searchSelectListAdmincenterMenuAdminRoleHistory(params);
	}


	@Override
	public List<MenuUrl> selectMenuUrlList() throws DataAccessException {
		// Plain pass-through of the menu URL list.
		return menuAdminDao.selectMenuUrlList();
	}

}
