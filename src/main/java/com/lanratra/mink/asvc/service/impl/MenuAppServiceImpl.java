/*
 * Manages the admin-center menu tree: most methods pass a Menu or a parameter map straight to
 * MenuAppDao, while a few add logic of their own. Inserting fills in a new ID, a default parent
 * "0", the next order number, a not-deleted flag and a timestamp before the DAO call. Moving a
 * menu up or down swaps order numbers with the neighbour the DAO returns and updates both rows.
 * Breadcrumb strings are built from the ancestor list and attached to single menus and to child
 * lists. Deleting removes the menu subtree first and then its role assignments through
 * MenuRoleAppDao, and the selected-tree view chains three queries that share one parameter map.
 */
package com.lanratra.mink.asvc.service.impl;

import com.lanratra.mink.asvc.dao.CommonDao;
import com.lanratra.mink.asvc.dao.MenuAppDao;
import com.lanratra.mink.asvc.dao.MenuRoleAppDao;
import com.lanratra.mink.asvc.dto.Menu;
import com.lanratra.mink.asvc.service.MenuAppService;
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

@Service("admincenter.menuAppService")
public class MenuAppServiceImpl extends EgovAbstractServiceImpl implements MenuAppService{

	/**
	 * The DAO fields are injected by bean name; the getters and setters below let them be replaced
	 * outside the container.
	 */
	@Resource(name="admincenter.menuAppDao")
	private MenuAppDao menuAppDao;
	@Resource(name="admincenter.menuRoleAppDao")
	private MenuRoleAppDao menuRoleAppDao;
    
    @Resource(name="admincenter.commonDao")
    private CommonDao commonDao;

	public MenuAppDao getMenuAppDao() {
		return menuAppDao;
	}

	public void setMenuAppDao(MenuAppDao menuAppDao) {
		this.menuAppDao = menuAppDao;
	}

	public MenuRoleAppDao getMenuRoleAppDao() {
		return menuRoleAppDao;
	}

	public void setMenuRoleAppDao(MenuRoleAppDao menuRoleAppDao) {
		this.menuRoleAppDao = menuRoleAppDao;
	}

	public CommonDao getCommonDao() {
		return commonDao;
	}

	public void setCommonDao(CommonDao commonDao) {
		this.commonDao = commonDao;
	}
	
	/**
	 * 전체 메뉴 목록을 조회한다.
	 */
	@Override
	public List<Menu> searchSelectListAdmincenterMenuAppAll(Menu menu) throws DataAccessException{
		return menuAppDao.searchSelectListAdmincenterMenuAppAll(menu);
	}
	
    /**
     * Builds a breadcrumb from the ancestor list returned by
     * searchSelectListAdmincenterMenuAppFindDirectParents, in the order the DAO returns it: with
     * ancestors named A and B the result is "root > A > B". A blank menuId skips the query and
     * yields an empty string rather than "root".
     */
    @Override
    public String getAdmincenterMenuAppNavigation(Menu menu) throws DataAccessException{
        StringBuffer grpNavigation = new StringBuffer();
        grpNavigation.append("root");

        if(StringUtils.isNotBlank(menu.getMenuId())){
            List<Menu> directParents = searchSelectListAdmincenterMenuAppFindDirectParents(menu);
            for (Menu dto : directParents) {
                grpNavigation.append(" > ").append(dto.getMenuNm());
            }
        } else {
            grpNavigation = new StringBuffer();
        }
        return grpNavigation.toString();
    }
	
	/**
	 * 메뉴 정보를 가져온다.
	 */
	@Override
	public Menu getSelectAdmincenterMenuApp(Menu menu) throws DataAccessException{
		Menu result = menuAppDao.getSelectAdmincenterMenuApp(menu);
		// The breadcrumb is computed from the loaded row, so a missing menu returns null without
		// running the ancestor query.
		if(result != null){
		    result.setGrpNavigation(getAdmincenterMenuAppNavigation(result));
		}
		return result;
	}
	
	/**
	 * 메뉴를 등록한다.
	 */
	@Override
	public Object insertAdmincenterMenuApp(Menu menu) throws DataAccessException{
		// 신규 메뉴ID를 가져온다.
		String menuId = getSelectAdmincenterMenuAppId();

        // When the ID lookup yields nothing, the menu gets the fixed ID "100001".
        if(StringUtils.isBlank(menuId)){
            menuId = "100001";
        }

		menu.setMenuId(menuId);
		
		// A blank parent means a top-level menu, stored as "0", the value the top-menu query
		// selects on. It is normalized before the order lookup below, which is given the same Menu
		// object.
		String upMenuId = menu.getUpMenuId();
		if(StringUtils.isBlank(upMenuId)) {
			upMenuId = "0";
		}
		menu.setUpMenuId(upMenuId);
		
		// 순서를 지정한다.
		String orderSeq = getSelectAdmincenterMenuAppChildMaxOrderPlus1(menu);
		
		// A blank order lookup makes the menu the first child, with order 1.
		if(StringUtils.isBlank(orderSeq)) {
			orderSeq = "1";
		}
		
		menu.setOrderSeq(MinkUtil.nullToInt(orderSeq));
		
		// 삭제 여부
		menu.setDeleteYn("N");
		
		// 등록일자
		menu.setRegDt(DateUtil.format("yyyyMMddHHmmss"));
		
		// 신규 메뉴 등록 실행
		Integer result = (Integer) menuAppDao.insertAdmincenterMenuApp(menu);
		
		// The DAO return is mapped to a status code: a null return becomes 1 and any non-null
		// return becomes -1.
		if(result == null) {
			result = 1;
		} else {
			result = -1;
		}
		
		// A map is returned so callers also receive the Menu with its generated ID, parent, order
		// and registration date filled in.
		Map<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("dto", menu);
        resultMap.put("result", result);
        
		return resultMap;
	}
	
	/**
	 * 메뉴 정보를 수정한다.
	 */
	@Override
	public int updateAdmincenterMenuApp(Menu menu) throws DataAccessException{
		
		// Only the update timestamp is set here, in yyyyMMddHHmmss form; the other values come
		// from the caller's Menu.
		menu.setUpdDt(DateUtil.format("yyyyMMddHHmmss"));
		
		return menuAppDao.updateAdmincenterMenuApp(menu);
	}
	
	/**
	 * 선택한 메뉴를 삭제하고 하위 메뉴를 모두 삭제한다.
	 * @param menu
	 * @throws DataAccessException
	 */
	@Override
	public int deleteAdmincenterMenuApp(Menu menu) throws DataAccessException {
		int result = -1;
		int result2 = -1;
		
		// 선택한 메뉴와 하위 메뉴를 모두 삭제한다.
		result = deleteAdmincenterMenuAppContainAllChild(menu);
		
		// 선택한 메뉴와 하위 메뉴에 부여한 권한을 모두 삭제한다.
		result2 = menuRoleAppDao.deleteAdmincenterMenuRoleAppDeleteMenuAll(menu);
		
		// Menus are removed before their role assignments, and the result is the sum of both DAO
		// counts, so 3 menus and 5 role rows give 8.
		result += result2;
		return result;
	}
	
	/**
	 * 선택한 메뉴를 삭제하고 하위 메뉴를 모두 삭제한다.
	 */
	@Override
	public int deleteAdmincenterMenuAppContainAllChild(Menu menu) throws DataAccessException{
		return menuAppDao.deleteAdmincenterMenuAppContainAllChild(menu);
	}
	
	/**
	 * 서비스 메뉴 내에서 신규 메뉴ID를 Return한다.
	 */
	@Override
	public String getSelectAdmincenterMenuAppId() throws DataAccessException{
		return menuAppDao.getSelectAdmincenterMenuAppId();
	}
	
	/**
	 * 서비스 메뉴 내에서 최상위 메뉴ID 목록을 Return한다.
	 * (UP_MENU_ID='0' 인 메뉴ID 리스트를 추출한다.)
	 */
	@Override
	public List<Menu> searchSelectListAdmincenterMenuAppTop(Menu menu) throws DataAccessException{
		return menuAppDao.searchSelectListAdmincenterMenuAppTop(menu);
	}	
	
	/**
	 * 선택한 서비스 메뉴ID의 자식 메뉴정보를 Return 한다.
	 */
	@Override
	public List<Menu> searchSelectListAdmincenterMenuAppChild(String menuId) throws DataAccessException{
		List<Menu> result = menuAppDao.searchSelectListAdmincenterMenuAppChild(menuId);
		
		// Each child gets its own breadcrumb, which costs one ancestor query per child; a null or
		// empty list is returned unchanged.
		if(result != null && result.size() > 0) {
			String grpNavigation = null;
			for(Menu dto : result) {
			    grpNavigation = getAdmincenterMenuAppNavigation(dto);
                dto.setGrpNavigation(grpNavigation);
			}
			return result;
		} else {
			return result;
		}
	}
	
	/**
	 * 메뉴명을 검색한다.
	 */
	@Override
	public List<Menu> searchSelectListAdmincenterMenuAppName(Menu menu) throws DataAccessException{
		return menuAppDao.searchSelectListAdmincenterMenuAppName(menu);
	}
	
	/**
	 * 선택한 메뉴의 위/아래로 이동을 처리한다.
	 */
	@Override
	public int updateAdmincenterMenuAppMove(Menu menu) throws DataAccessException{
        // Stays -1 when the neighbour query returns nothing, in which case no update runs.
        int result = -1;
        List<Menu> menus = null;
        Menu changeMenu = null; // 위 또는 아래 메뉴
        Integer orderSeq = null;
        
        // 선택한 메뉴를 이동할 방향의 메뉴정보를 조회해 온다 menus.get(0)
        menus = searchSelectListAdmincenterMenuAppUpDownOrder(menu);
        
        // 데이터 처리
        if(menus !=null && menus.size() > 0){
            // Swaps order numbers with the first row of the neighbour query: selected at 3 and
            // neighbour at 2 become 2 and 3. The neighbour also takes the selected menu's updater
            // number and a fresh timestamp, and the result is the sum of both updates, e.g. 2.
            changeMenu = menus.get(0);
            orderSeq = changeMenu.getOrderSeq();
            
            changeMenu.setOrderSeq(menu.getOrderSeq());
            menu.setOrderSeq(orderSeq);
            
            menu.setUpdDt(DateUtil.format("yyyyMMddHHmmss"));
            changeMenu.setUpdDt(DateUtil.format("yyyyMMddHHmmss"));
            
            changeMenu.setUpdNo(menu.getUpdNo());
            
            result = updateAdmincenterMenuAppOrderSeq(menu);
            result += updateAdmincenterMenuAppOrderSeq(changeMenu);
        }
        return result;
	}
	
	/**
	 * 메뉴의 '순서'를 업데이트 한다.
	 */
	@Override
	public int updateAdmincenterMenuAppOrderSeq(Menu menu) throws DataAccessException{
		return menuAppDao.updateAdmincenterMenuAppOrderSeq(menu);
	}
	
	/**
	 * 메뉴의 '상위메뉴'를 변경한다.
	 */
	@Override
	public int updateAdmincenterMenuAppUpGrpId(Menu menu) throws DataAccessException {
		
		// 수정 일자
		menu.setUpdDt(DateUtil.format("yyyyMMddHHmmss"));
		
		// 맨 마지막으로 라인을 조정한다.
		String orderSeq = getSelectAdmincenterMenuAppChildMaxOrderPlus1(menu);
		
		// A blank order lookup falls back to 1, as in the insert path; the timestamp and order are
		// both set on the caller's Menu before the DAO call.
		if(StringUtils.isBlank(orderSeq)) {
			orderSeq = "1";
		}
		
		menu.setOrderSeq(MinkUtil.nullToInt(orderSeq));
		
		return menuAppDao.updateAdmincenterMenuAppUpGrpId(menu);
	}
	
	/**
	 * 선택한 메뉴를 기준으로 트리를 select하다.
	 */
	@Override
	public List<Menu> searchSelectListAdmincenterMenuAppSelected(String menuId, String packageNm) throws DataAccessException{
		// The tree is built in steps: the ancestor chain of menuId is loaded, its IDs and parent
		// IDs go into one parameter map with packageNm and menuId, the sibling IDs found with that
		// map are added to it, and the final query reads the whole map.
		Menu menu = new Menu();
		menu.setMenuId(menuId);
		
		List<Menu> directParentList = searchSelectListAdmincenterMenuAppFindDirectParents(menu);
		
		List<String> directParentIdList = new ArrayList<String>();
		List<String> directParentUpIdList = new ArrayList<String>();
		
		for (Menu dto : directParentList) {
		    directParentIdList.add(dto.getMenuId());
		    directParentUpIdList.add(dto.getUpMenuId());
		}
		
		List<String> siblingIdList = null;
		List<Menu> menuList = null;
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("packageNm", packageNm);
		params.put("menuId", menuId);
		params.put("directParentIdList", directParentIdList);
		params.put("directParentUpIdList", directParentUpIdList);
		
		// 선택한 메뉴의 상위 정보의 형재 메뉴의 목록을 가져온다.
		siblingIdList = searchSelectListAdmincenterMenuAppDirectParentSibling(params);
		
		// siblingIdList is added only after the sibling query, so that query runs without it while
		// the final query sees all five entries.
		params.put("siblingIdList", siblingIdList);
		
		menuList = searchSelectListAdmincenterMenuAppAllBySelected(params);
		
		return menuList;
	}
	
	/**
	 * 선택한 메뉴의 모든 상위 정보의 형재 메뉴의 목록을 가져온다.
	 */
	@Override
	public List<String> searchSelectListAdmincenterMenuAppDirectParentSibling(Map<String, Object> params) throws DataAccessException{
		return menuAppDao.searchSelectListAdmincenterMenuAppDirectParentSibling(params);
	}
	
	/**
	 * 선택한 메뉴를 기준으로 메뉴 목록을 조회한다.
	 */
	@Override
	public List<Menu> searchSelectListAdmincenterMenuAppAllBySelected(Map<String, Object> params) throws DataAccessException{
		return menuAppDao.searchSelectListAdmincenterMenuAppAllBySelected(params);
	}
	
	/**
	 * 선택한 메뉴의 모든 상위 정보를 가져온다.
	 */
	@Override
	public List<Menu> searchSelectListAdmincenterMenuAppFindDirectParents(Menu menu) throws DataAccessException{
		return menuAppDao.searchSelectListAdmincenterMenuAppFindDirectParents(menu);
	}
	
	/**
	 * 선택한 메뉴아래 모든 하위 메뉴 정보를 가져온다.
	 */
	@Override
	public List<Menu> searchSelectListAdmincenterMenuAppContainParentFindChildren(Menu menu) throws DataAccessException{
		return menuAppDao.searchSelectListAdmincenterMenuAppContainParentFindChildren(menu);
	}
	
	/**
	 * 선택한 메뉴의 위/아래 메뉴 정보를 가져온다.
	 * 첫번째 ROW가 이동하고자 하는 메뉴의 정보이다.
	 */
	@Override
	public List<Menu> searchSelectListAdmincenterMenuAppUpDownOrder(Menu menu) throws DataAccessException{
		return menuAppDao.searchSelectListAdmincenterMenuAppUpDownOrder(menu);
	}
	
	/**
	 * 선택한 메뉴아래 하위 메뉴로 저장될 순서를 생성한다.
	 */
	@Override
	public String getSelectAdmincenterMenuAppChildMaxOrderPlus1(Menu menu) throws DataAccessException{
		return menuAppDao.getSelectAdmincenterMenuAppChildMaxOrderPlus1(menu);
	}
}
