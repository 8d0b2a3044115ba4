/*
 * Declares the operations for linking app menus to roles, shaped like MenuRoleAdminService except
 * that it has no single MenuRole detail lookup. Every method declares Spring's unchecked
 * DataAccessException, and the Menu-keyed reads return either a String-keyed map of MenuRole lists
 * or one of four lists.
 */
package com.lanratra.mink.asvc.service;

import com.lanratra.mink.asvc.dto.Menu;
import com.lanratra.mink.asvc.dto.MenuRole;

import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;

public interface MenuRoleAppService {
	
	/**
	 * 사용자 관리 메뉴(사용자 그룹) 메뉴
	 */
	public Map<String, List<MenuRole>> getMapListAdmincenterMenuRoleApp(Menu menu) throws DataAccessException ;
	
	/**
	 * The RG, UG, UN and UD variants share one signature, so the compiler cannot flag a call to
	 * the wrong one.
	 */
	public List<MenuRole> searchSelectListAdmincenterMenuRoleAppRG(Menu menu) throws DataAccessException ; 
	public List<MenuRole> searchSelectListAdmincenterMenuRoleAppUG(Menu menu) throws DataAccessException ;
	public List<MenuRole> searchSelectListAdmincenterMenuRoleAppUN(Menu menu) throws DataAccessException ;
	public List<MenuRole> searchSelectListAdmincenterMenuRoleAppUD(Menu menu) throws DataAccessException ;
	
	
	public int getSelectAdmincenterMenuRoleAppCount(MenuRole menuRole) throws DataAccessException ;
	
	
	public Object insertAdmincenterMenuRoleApp(MenuRole menuRole) throws DataAccessException ;
	
	/**
	 * 사용자에게 선택한 자식메뉴의 부모메뉴를 모두 insert
	 */
	public Object insertAdmincenterMenuRoleAppToParentMemberFromChildMember(MenuRole menuRole) throws DataAccessException ;
	
	/**
	 * 그룹 메뉴에 대한 하위 메뉴 적용 여부
	 */
	public int updateAdmincenterMenuRoleAppIncludeSubYn(MenuRole menuRole) throws DataAccessException ;
	
	public int deleteAdmincenterMenuRoleAppAll(MenuRole menuRole) throws DataAccessException ;
	
	/**
	 * 메뉴 삭제에 따른 appMember 테이블 삭제
	 */
	public int deleteAdmincenterMenuRoleAppDeleteMenuAll(Menu menu) throws DataAccessException ;
	
}
