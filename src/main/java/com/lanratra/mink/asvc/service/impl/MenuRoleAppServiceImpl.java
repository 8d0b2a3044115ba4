/*
 * Serves admin-center reads and changes to menu-role assignments by handing each call to the
 * injected menuRoleAppDao, which holds all query logic. getMapListAdmincenterMenuRoleApp runs four
 * list queries for one menu and bundles the results under fixed keys. insertAdmincenterMenuRoleApp
 * expands one MenuRole that carries a list of role ids into one insert per id. The only state is
 * the DAO reference, which Spring injects by name or a caller sets through the setter.
 */
package com.lanratra.mink.asvc.service.impl;

import com.lanratra.mink.asvc.dao.MenuRoleAppDao;
import com.lanratra.mink.asvc.dto.Menu;
import com.lanratra.mink.asvc.dto.MenuRole;
import com.lanratra.mink.asvc.service.MenuRoleAppService;
import com.lanratra.mink.commons.util.DateUtil;

import egovframework.rte.fdl.cmmn.EgovAbstractServiceImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;

/**
 * 권한별 메뉴 관리를 위한  Service 구현체
 */
@Service("admincenter.menuRoleAppService")
public class MenuRoleAppServiceImpl extends EgovAbstractServiceImpl implements MenuRoleAppService {
	
	
	/**
	 * Resolved by the bean name given here; every method below goes through this DAO.
	 */
	@Resource(name="admincenter.menuRoleAppDao")
	private MenuRoleAppDao menuRoleAppDao;
	
	
	public MenuRoleAppDao getMenuRoleAppDao() {
		return menuRoleAppDao;
	}
	public void setMenuRoleAppDao(MenuRoleAppDao menuRoleAppDao) {
		this.menuRoleAppDao = menuRoleAppDao;
	}
	
	
	
	
	@Override
	public Map<String, List<MenuRole>> getMapListAdmincenterMenuRoleApp(Menu menu) throws DataAccessException {
		// The four queries run one after another with the same Menu and do not depend on each
		// other. Each list is stored under a key built from its method suffix (RG, UG, UN, UD), so
		// callers must read the map with exactly these key strings.
		List<MenuRole> menuRoleListRG = searchSelectListAdmincenterMenuRoleAppRG(menu);
		List<MenuRole> menuRoleListUG = searchSelectListAdmincenterMenuRoleAppUG(menu);
		List<MenuRole> menuRoleListUN = searchSelectListAdmincenterMenuRoleAppUN(menu);
		List<MenuRole> menuRoleListUD = searchSelectListAdmincenterMenuRoleAppUD(menu);
		Map<String, List<MenuRole>>  result = new HashMap<String, List<MenuRole>>();
		result.put("menuRoleListRG", menuRoleListRG);
		result.put("menuRoleListUG", menuRoleListUG);
		result.put("menuRoleListUN", menuRoleListUN);
		result.put("menuRoleListUD", menuRoleListUD);
		return result;
	}
	
	
	@Override
	public List<MenuRole> searchSelectListAdmincenterMenuRoleAppRG(Menu menu) throws DataAccessException {
		return menuRoleAppDao.searchSelectListAdmincenterMenuRoleAppRG(menu);
	}
	
	
	@Override
	public List<MenuRole> searchSelectListAdmincenterMenuRoleAppUG(Menu menu) throws DataAccessException {
		return menuRoleAppDao.searchSelectListAdmincenterMenuRoleAppUG(menu);
	}
	
	

	@Override
	public List<MenuRole> searchSelectListAdmincenterMenuRoleAppUN(Menu menu) throws DataAccessException {
		return menuRoleAppDao.searchSelectListAdmincenterMenuRoleAppUN(menu);
	}
	
	@Override
	public List<MenuRole> searchSelectListAdmincenterMenuRoleAppUD(Menu menu) throws DataAccessException {
		return menuRoleAppDao.searchSelectListAdmincenterMenuRoleAppUD(menu);
	}
	
	
	
	@Override
	public int getSelectAdmincenterMenuRoleAppCount(MenuRole menuRole) throws DataAccessException {
		return menuRoleAppDao.getSelectAdmincenterMenuRoleAppCount(menuRole);
	}
	

	@Override
	public Object insertAdmincenterMenuRoleApp(MenuRole menuRole) throws DataAccessException {
		// One yyyyMMddHHmmss timestamp is stamped before the loop, so every row inserted in this
		// call shares the same registration time.
		menuRole.setRegDt(DateUtil.format("yyyyMMddHHmmss"));
		Integer result = -1;
		boolean isError = false;
		List<String> roleIdList = menuRole.getRoleIdList();
		// The same MenuRole object is reused, with its roleId overwritten before each insert, so
		// after the loop it holds the last id. An empty list inserts nothing and gives a result of
		// 0; a null list throws NullPointerException.
		for (String roleId : roleIdList) {
			menuRole.setRoleId(roleId);
			result = (Integer) menuRoleAppDao.insertAdmincenterMenuRoleApp(menuRole);
			if (result != null) {
				isError = true;
			}
		}
		// The reported result is -1 if any insert returned a non-null value, and otherwise the
		// number of role ids. For example, three ids whose inserts all return null give 3.
		if (isError) {
			result = -1;
		} else {
			result = roleIdList.size();
		}
		// Callers get a map rather than a number: key dto holds the mutated MenuRole and key
		// result holds the Integer computed above.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("dto", menuRole);
		resultMap.put("result", result);
		return resultMap;
	}
	
	
	@Override
	public Object insertAdmincenterMenuRoleAppToParentMemberFromChildMember(MenuRole menuRole) throws DataAccessException {
		return menuRoleAppDao.insertAdmincenterMenuRoleAppToParentMemberFromChildMember(menuRole);
	}
	
	
	@Override
	public int updateAdmincenterMenuRoleAppIncludeSubYn(MenuRole menuRole) throws DataAccessException {
		return menuRoleAppDao.updateAdmincenterMenuRoleAppIncludeSubYn(menuRole);
	}
	
	
	@Override
	public int deleteAdmincenterMenuRoleAppAll(MenuRole menuRole) throws DataAccessException {
		return menuRoleAppDao.deleteAdmincenterMenuRoleAppAll(menuRole);
	}
	
	
	@Override
	public int deleteAdmincenterMenuRoleAppDeleteMenuAll(Menu menu) throws DataAccessException {
		return menuRoleAppDao.deleteAdmincenterMenuRoleAppDeleteMenuAll(menu);
	}
	


}
