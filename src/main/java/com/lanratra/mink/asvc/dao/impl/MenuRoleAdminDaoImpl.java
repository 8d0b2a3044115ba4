package com.lanratra.mink.asvc.dao.impl;

import com.lanratra.mink.asvc.dao.MenuRoleAdminDao;
import com.lanratra.mink.asvc.dto.Menu;
import com.lanratra.mink.asvc.dto.MenuRole;

import egovframework.rte.psl.dataaccess.EgovAbstractDAO;

import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Repository;

/**
 * @Class Name : MenuRoleAdminDaoImpl.java
 * @Description : 관리자 메뉴 권한 관리
 */

@Repository("admincenter.menuRoleAdminDao")
public class MenuRoleAdminDaoImpl extends EgovAbstractDAO implements MenuRoleAdminDao {

	/**
	 * MENU_ID로 DIRECTION이 D이면서 4대그룹 매핑
	 * @param menuRole 메뉴 권한 Object
	 * @return 메뉴 권한 Object
	 * @exception DataAccessException
	 */
	@Override
	public MenuRole getSelectAdmincenterMenuRoleAdmin(MenuRole menuRole)
			throws DataAccessException {
		// Expects at most one matching row and returns null when none matches. The statement id
		// must match the SQL map entry exactly, because a renamed id fails only at run time.
		return (MenuRole) select("getSelectAdmincenterMenuRoleAdmin",menuRole);
	}

	/**
	 * MENU_ID로 관리자 관리 그룹 리스트
	 * @param menu 메뉴 Object
	 * @return 메뉴 권한 Object
	 * @exception DataAccessException
	 */	
	@Override
	public List<MenuRole> searchSelectListAdmincenterMenuRoleAdminRG(Menu menu)
			throws DataAccessException {
		// Returns an empty list, not null, when no group matches the menu.
		return list("searchSelectListAdmincenterMenuRoleAdminRG", menu);
	}
	
	/**
	 * MENU_ID로 DIRECTION이 D이면서 UG_DIRECT_YN이 N인 그룹
	 * @param menu 메뉴 Object
	 * @return 메뉴 권한 Object
	 * @exception DataAccessException
	 */	
	@Override
	public List<MenuRole> searchSelectListAdmincenterMenuRoleAdminUG(Menu menu)
			throws DataAccessException {
		return list("searchSelectListAdmincenterMenuRoleAdminUG", menu);
	}

	/**
	 * MENU_ID로 DIRECTION이 D이면서 UG_DIRECT_YN이 N인 그룹 및 모든 노드
	 * @param menu 메뉴 Object
	 * @return 메뉴 권한 Object
	 * @exception DataAccessException
	 */	
	@Override
	public List<MenuRole> searchSelectListAdmincenterMenuRoleAdminUN(Menu menu)
			throws DataAccessException {
		return list("searchSelectListAdmincenterMenuRoleAdminUN", menu);
	}
	
	/**
	 * MENU_ID로 DIRECTION이 D이면서 UG_DIRECT_YN이 Y인 그룹 및 모든 노드
	 * @param menu 메뉴 Object
	 * @return 메뉴 권한 Object
	 * @exception DataAccessException
	 */	
	@Override
	public List<MenuRole> searchSelectListAdmincenterMenuRoleAdminUD(Menu menu)
			throws DataAccessException {
		return list("searchSelectListAdmincenterMenuRoleAdminUD", menu);
	}
	
	/**
	 * 메뉴 권한 데이터 중복 유무 조회
	 * @param menuRole 메뉴 권한 Object
	 * @return 중복 데이터 갯수
	 * @exception DataAccessException
	 */	
	@Override
	public int getSelectAdmincenterMenuRoleAdminCount(MenuRole menuRole)
			throws DataAccessException {
		// The count statement must always return a row, because a null result makes the unboxing
		// to int throw NullPointerException. A value above zero means matching role data already
		// exists.
		return (Integer) select("getSelectAdmincenterMenuRoleAdminCount", menuRole);
	}
	
	/**
	 * 해당 권한 관리 포함 하위 권한 관리 삭제
	 * @param menuRole 메뉴 권한 Object
	 * @return 성공 여부
	 * @exception DataAccessException
	 */	
	@Override
	public int deleteAdmincenterMenuRoleAdmin(Map<String,Object> menuRole) throws DataAccessException{
		// Returns the number of deleted rows, not a success flag. Zero means nothing matched and
		// is not an error. The map keys must match the names the statement reads.
		return delete("deleteAdmincenterMenuRoleAdmin", menuRole);
	}
	
	/**
	 * 관리자 메뉴 권한 설정 시, 상위 그룹 직접 설정해 상속 되는 권한 정보 등록
	 * @param menuRole 메뉴 권한 Object
	 * @return 성공 여부
	 * @exception DataAccessException
	 */	
	@Override
	public Object insertAdmincenterMenuRoleAdmin(MenuRole menuRole)
			throws DataAccessException {
		// Returns the value produced by the statement's selectKey, or null when it defines none.
		// Null therefore does not mean failure, since database errors arrive as
		// DataAccessException.
		return insert("insertAdmincenterMenuRoleAdmin", menuRole);
	}

	/**
	 * 관리자 메뉴 권한 설정 시, 최하위 그룹 부터 설정해 상속 되는 권한 정보 등록
	 * @param menuRole 메뉴 권한 Object
	 * @return 성공 여부
	 * @exception DataAccessException
	 */	
	@Override
	public Object insertAdmincenterMenuRoleAdminToParentMemberFromChildMember(MenuRole menuRole)
			throws DataAccessException {
		return insert("insertAdmincenterMenuRoleAdminToParentMemberFromChildMember", menuRole);
	}
	
	/**
	 * 메뉴 권한 데이터 수정 시, 직접 등록된 메뉴권한 수정
	 * @param menuRole 메뉴 권한 Object
	 * @return 성공 여부
	 * @exception DataAccessException
	 */	
	@Override
	public int updateAdmincenterMenuRoleAdminIncludeSubYn(MenuRole menuRole)
			throws DataAccessException {
		// Returns the affected row count. Zero means no directly registered role matched and
		// nothing changed.
		return update("updateAdmincenterMenuRoleAdminIncludeSubYn", menuRole);
	}
	
	/**
	 * UG_DIRECT_YN이 N, UN_DIRECT_YN는 Y로 메뉴 전체 권한 회수
	 * @param menuRole 메뉴 권한 Object
	 * @return 성공 여부
	 * @exception DataAccessException
	 */	
	@Override
	public int deleteAdmincenterMenuRoleAdminAll(MenuRole menuRole)
			throws DataAccessException {
		// Returns the deleted row count, which is zero when the menu had no roles to revoke.
		return delete("deleteAdmincenterMenuRoleAdminAll", menuRole);
	}
	
	/**
	 * UG_DIRECT_YN이 N, UN_DIRECT_YN는 Y로 제거한 메뉴에 대한 권한 회수
	 * @param menu 메뉴 Object
	 * @return 성공 여부
	 * @exception DataAccessException
	 */	
	@Override
	public int deleteAdmincenterMenuRoleAdminDeleteMenuAll(Menu menu)
			throws DataAccessException {
		return delete("deleteAdmincenterMenuRoleAdminDeleteMenuAll", menu);
	}

}
