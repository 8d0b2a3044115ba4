/*
 * Declares the operations for linking admin menus to roles: reading MenuRole entries for a Menu as
 * one String-keyed map or as four separate lists, counting and inserting entries, updating a flag,
 * and deleting entries. Every method declares Spring's unchecked DataAccessException.
 */
package com.lanratra.mink.asvc.service;

import com.lanratra.mink.asvc.dto.Menu;
import com.lanratra.mink.asvc.dto.MenuRole;

import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;

public interface MenuRoleAdminService {
	

	/**
	 * 사용자 관리 메뉴 : MenuRole detail
	 */
	public MenuRole getSelectAdmincenterMenuRoleAdmin(MenuRole menuRole) throws DataAccessException ;
	
	/**
	 * The map's String keys are not fixed by the type; the RG, UG, UN and UD lists below take the
	 * same Menu and return the same element type.
	 */
	public Map<String, List<MenuRole>> getMapListAdmincenterMenuRoleAdmin(Menu menuUrlAdmin) throws DataAccessException ;
	
	public List<MenuRole> searchSelectListAdmincenterMenuRoleAdminRG(Menu menuUrlAdmin) throws DataAccessException ; 
	public List<MenuRole> searchSelectListAdmincenterMenuRoleAdminUG(Menu menuUrlAdmin) throws DataAccessException ;
	public List<MenuRole> searchSelectListAdmincenterMenuRoleAdminUN(Menu menuUrlAdmin) throws DataAccessException ;
	public List<MenuRole> searchSelectListAdmincenterMenuRoleAdminUD(Menu menuUrlAdmin) throws DataAccessException ;
	
	
	public int getSelectAdmincenterMenuRoleAdminCount(MenuRole menuRole) throws DataAccessException ;
	
	
	public Object insertAdmincenterMenuRoleAdmin(MenuRole menuRole) throws DataAccessException ;
	
	/**
	 * 사용자에게 선택한 자식메뉴의 부모메뉴를 모두 insert
	 */
	public Object insertAdmincenterMenuRoleAdminToParentMemberFromChildMember(MenuRole menuRole) throws DataAccessException ;
	
	/**
	 * 그룹 메뉴에 대한 하위 메뉴 적용 여부
	 */
	public int updateAdmincenterMenuRoleAdminIncludeSubYn(MenuRole menuRole) throws DataAccessException ;
	
	/**
	 * Takes a MenuRole, while the menu-deletion cleanup below takes a Menu.
	 */
	public int deleteAdmincenterMenuRoleAdminAll(MenuRole menuRole) throws DataAccessException ;
	
	/**
	 * 메뉴 삭제에 따른 userAdmin 테이블 삭제
	 */
	public int deleteAdmincenterMenuRoleAdminDeleteMenuAll(Menu menuUrlAdmin) throws DataAccessException ;
	
}
