package com.lanratra.mink.asvc.dao.impl;

import com.lanratra.mink.asvc.dao.MenuRoleAppDao;
import com.lanratra.mink.asvc.dto.Menu;
import com.lanratra.mink.asvc.dto.MenuRole;

import egovframework.rte.psl.dataaccess.EgovAbstractDAO;

import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Repository;

/**
 * @Class Name : MenuRoleAppDaoImpl.java
 * @Description : APP 메뉴 권한 관리
 */

@Repository("admincenter.menuRoleAppDao")
public class MenuRoleAppDaoImpl extends EgovAbstractDAO implements MenuRoleAppDao {

	/**
	 * MENU_ID로 DIRECTION이 D이면서 APP와 4대그룹 매핑
	 * @param menu 메뉴 Object
	 * @return APP 메뉴 권한 Object
	 * @exception DataAccessException
	 */
	@Override
	public List<MenuRole> searchSelectListAdmincenterMenuRoleAppRG(Menu menu)
			throws DataAccessException {
		// Returns an empty list, not null, when no APP mapping matches the menu.
		return list("searchSelectListAdmincenterMenuRoleAppRG", menu);
	}
	
	/**
	 * MENU_ID로 DIRECTION이 D 또는 U이면서 UG_DIRECT_YN이 N인 그룹
	 * @param menu 메뉴 Object
	 * @return 메뉴 권한 Object
	 * @exception DataAccessException
	 */	
	@Override
	public List<MenuRole> searchSelectListAdmincenterMenuRoleAppUG(Menu menu)
			throws DataAccessException {
		return list("searchSelectListAdmincenterMenuRoleAppUG", menu);
	}

	/**
	 * MENU_ID로 DIRECTION이 D 또는 U 이면서 UG_DIRECT_YN이 N인 그룹 및 모든 노드
	 * @param menu 메뉴 Object
	 * @return 메뉴 권한 Object
	 * @exception DataAccessException
	 */	
	@Override
	public List<MenuRole> searchSelectListAdmincenterMenuRoleAppUN(Menu menu)
			throws DataAccessException {
		return list("searchSelectListAdmincenterMenuRoleAppUN", menu);
	}
	
	/**
	 * MENU_ID로 DIRECTION이 D 또는 U이면서 UG_DIRECT_YN이 Y인 그룹 및 모든 노드
	 * @param menu 메뉴 Object
	 * @return 메뉴 권한 Object
	 * @exception DataAccessException
	 */	
	@Override
	public List<MenuRole> searchSelectListAdmincenterMenuRoleAppUD(Menu menu)
			throws DataAccessException {
		return list("searchSelectListAdmincenterMenuRoleAppUD", menu);
	}
	
	/**
	 * APP 메뉴 권한 데이터 중복 유무 조회
	 * @param menuRole APP 메뉴 권한 Object
	 * @return 중복 데이터 갯수
	 * @exception DataAccessException
	 */	
	@Override
	public int getSelectAdmincenterMenuRoleAppCount(MenuRole menuRole)
			throws DataAccessException {
		// The statement must return a row, or the unboxing to int throws NullPointerException. A
		// value above zero means the APP role already exists.
		return (Integer) select("getSelectAdmincenterMenuRoleAppCount", menuRole);
	}
	
	/**
	 * APP 메뉴 권한 설정 시, 상위 그룹 직접 설정해 상속 되는 권한 정보 등록
	 * @param menuRole APP 메뉴 권한 Object
	 * @return 성공 여부
	 * @exception DataAccessException
	 */	
	@Override
	public Object insertAdmincenterMenuRoleApp(MenuRole menuRole)
			throws DataAccessException {
		// Returns the selectKey value, or null when the statement has none. Failures surface as
		// DataAccessException, not as null.
		return insert("insertAdmincenterMenuRoleApp", menuRole);
	}

	/**
	 * APP 메뉴 권한 설정 시, 최하위 그룹 부터 설정해 상속 되는 권한 정보 등록
	 * @param menuRole APP 메뉴 권한 Object
	 * @return 성공 여부
	 * @exception DataAccessException
	 */	
	@Override
	public Object insertAdmincenterMenuRoleAppToParentMemberFromChildMember(MenuRole menuRole)
			throws DataAccessException {
		// Same return rule as the direct insert: the selectKey value, or null.
		return insert("insertAdmincenterMenuRoleAppToParentMemberFromChildMember", menuRole);
	}
	
	/**
	 * APP 메뉴 권한 데이터 수정 시, 직접 등록된 메뉴권한 수정
	 * @param menuRole APP 메뉴 권한 Object
	 * @return 성공 여부
	 * @exception DataAccessException
	 */	
	@Override
	public int updateAdmincenterMenuRoleAppIncludeSubYn(MenuRole menuRole)
			throws DataAccessException {
		// Returns the affected row count. Zero means no directly registered APP role matched.
		return update("updateAdmincenterMenuRoleAppIncludeSubYn", menuRole);
	}
	
	/**
	 * UG_DIRECT_YN이 N, UN_DIRECT_YN는 Y로 메뉴 전체 권한 회수
	 * @param menuRole APP 메뉴 권한 Object
	 * @return 성공 여부
	 * @exception DataAccessException
	 */	
	@Override
	public int deleteAdmincenterMenuRoleAppAll(MenuRole menuRole)
			throws DataAccessException {
		return delete("deleteAdmincenterMenuRoleAppAll", menuRole);
	}
	
	/**
	 * UG_DIRECT_YN이 N, UN_DIRECT_YN는 Y로 제거한 메뉴에 대한 권한 회수
	 * @param menu 메뉴 Object
	 * @return 성공 여부
	 * @exception DataAccessException
	 */	
	@Override
	public int deleteAdmincenterMenuRoleAppDeleteMenuAll(Menu menu)
			throws DataAccessException {
		// Returns the deleted row count, which is zero when the removed menu held no APP roles.
		return delete("deleteAdmincenterMenuRoleAppDeleteMenuAll", menu);
	}

}
