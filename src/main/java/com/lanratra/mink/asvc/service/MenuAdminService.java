/*
 * Declares the operations on the admin menu tree: reading menus as lists or as single Menu values,
 * building a navigation string, creating, updating, deleting and reordering menus, and reading and
 * writing per-menu function and role-history records as untyped maps. Every method declares
 * Spring's unchecked DataAccessException, so callers compile without catching it and a database
 * failure reaches them unless handled. Many methods take a Map<String, Object>, whose type fixes
 * neither the keys read nor their value types, so callers and implementers must agree on them
 * outside the compiler.
 */
package com.lanratra.mink.asvc.service;

import com.lanratra.mink.asvc.dto.Menu;
import com.lanratra.mink.asvc.dto.MenuUrl;

import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;

public interface MenuAdminService {
	
	/**
	 * Its twin below has an identical signature, so the compiler cannot flag a call to the wrong
	 * one.
	 */
	public List<Menu> selectListAdmincenterMenuAdminLoginUserMenu( Map<String, Object> map ) throws DataAccessException ;
	public List<Menu> selectListAdmincenterMenuAdminLoginUserMenu2( Map<String, Object> map ) throws DataAccessException ;
	

	public List<Menu> selectListAdmincenterMenuAdminFunctionCheck( Map<String, Object> map ) throws DataAccessException ;
	
	/**
	 * 메뉴 검색
	 * 
	 * @return List
	 * @exception DataAccessException
	 */
	public List<Menu> searchSelectListAdmincenterMenuAdminAll(Menu menuUrlAdmin) throws DataAccessException ;
	
	/**
	 * 메뉴 네비게이션
	 * 
	 * @return String
	 * @exception DataAccessException
	 */
	public String getAdmincenterMenuAdminNavigation(Menu menuUrlAdmin) throws DataAccessException ;
	
	/**
	 * 메뉴 detail
	 * 
	 * @return Menu
	 * @exception DataAccessException
	 */
	public Menu getSelectAdmincenterMenuAdmin(Menu menuUrlAdmin) throws DataAccessException ;
	
	/**
	 * 메뉴 insert
	 * 
	 * @return Object
	 * @exception DataAccessException
	 */
	public Object insertAdmincenterMenuAdmin( Menu menuUrlAdmin ) throws DataAccessException ;
	
	/**
	 * 메뉴 update
	 * 
	 * @return int
	 * @exception DataAccessException
	 */
	public int updateAdmincenterMenuAdmin( Menu menuUrlAdmin ) throws DataAccessException ;
	
	/**
	 * 메뉴 delete
	 * 
	 * @return int
	 * @exception DataAccessException
	 */
	public int deleteAdmincenterMenuAdmin( Menu menuUrlAdmin ) throws DataAccessException ;
	
	/**
	 * Takes the same Menu and returns the same int as deleteAdmincenterMenuAdmin, so the signature
	 * alone does not show which rows each removes.
	 */
	public int deleteAdmincenterMenuAdminContainAllChild( Menu menuUrlAdmin ) throws DataAccessException ;
	
	
	public Menu getSelectAdmincenterMenuAdminByMenuRrl(Menu menuUrlAdmin) throws DataAccessException ;
	/**
	 * Takes no input, so its result depends on no caller value, and the id comes back as a String
	 * rather than a number.
	 */
	public String getSelectAdmincenterMenuAdminId() throws DataAccessException;
	
	
	public List<Menu> searchSelectListAdmincenterMenuAdminTop() throws DataAccessException ;
	
	public List<Menu> searchSelectListAdmincenterMenuAdminChild( String parentNo ) throws DataAccessException ;
	
	public List<Menu> searchSelectListAdmincenterMenuAdminName( Menu menuUrlAdmin ) throws DataAccessException ;
	
	
	/**
	 * A move is split across this update, the OrderSeq update and the UpGrpId update below, each a
	 * separate call returning its own int, so keeping them together as one unit rests on the
	 * caller or a surrounding transaction.
	 */
	public int updateAdmincenterMenuAdminMove( Menu menuUrlAdmin ) throws DataAccessException ;
	
	public int updateAdmincenterMenuAdminOrderSeq( Menu menuUrlAdmin ) throws DataAccessException ;
	
	public int updateAdmincenterMenuAdminUpGrpId( Menu menuUrlAdmin ) throws DataAccessException ;
	
	/**
	 * 메뉴목록 : 사용자에 게 선택된 메뉴 및 상위, 하위 메뉴
	 */
	public List<Menu> searchSelectListAdmincenterMenuAdminSelected( String selectedMenuNo ) throws DataAccessException ;
	
	public List<String> searchSelectListAdmincenterMenuAdminDirectParentSibling( Map<String, Object> map ) throws DataAccessException ;
	
	public List<Menu> searchSelectListAdmincenterMenuAdminAllBySelected( Map<String, Object> map ) throws DataAccessException ;
	
	public List<Menu> searchSelectListAdmincenterMenuAdminFindDirectParents( Menu menuUrlAdmin ) throws DataAccessException ;
	
	public List<Menu> searchSelectListAdmincenterMenuAdminContainParentFindChildren( Menu menuUrlAdmin ) throws DataAccessException ;
	
	public List<Menu> searchSelectListAdmincenterMenuAdminUpDownOrder( Menu menuUrlAdmin ) throws DataAccessException ;
	
	/**
	 * The value comes back as a String, so a caller needing a number must parse it, and a null or
	 * non-numeric result would fail that parse.
	 */
	public String getSelectAdmincenterMenuAdminChildMaxOrderPlus1(String parentNo) throws DataAccessException;
	
	
	
	
	
	/**
	 * 사용자 권한 관리 메뉴(사용자 그룹) 메뉴
	 */
	public List<Map<String, Object>> searchSelectListAdmincenterMenuAdminFunction( String menuId ) throws DataAccessException ;
	/**
	 * This and the delete below return void, so the caller gets no row count and learns of a
	 * failure only through a thrown DataAccessException.
	 */
	public void updateAdmincenterMenuAdminFunction(Map<String, Object> map) throws DataAccessException ;
	public void deleteAdmincenterMenuAdminFunction(Map<String, Object> map) throws DataAccessException ;
	
	/**
	 * Returns a boxed Long; assigning it to a primitive long throws NullPointerException if it is
	 * null.
	 */
	public Long getSelectAdmincenterMenuAdminFunctionSeq(Map<String, Object> map) throws DataAccessException ;
	
	public void insertAdmincenterMenuAdminRoleHistory(Map<String, Object> map) throws DataAccessException ;
	
	public void updateAdmincenterMenuAdminRoleHistory(Map<String, Object> map) throws DataAccessException ;
	
	/**
	 * Unlike searchSelectListAdmincenterMenuAdminFunction, this takes no menuId argument.
	 */
	public List<Map<String, Object>> searchSelectListAdmincenterMenuAdminFuntion() throws DataAccessException ;
	
	/**
	 * Rows come back as Map<String, Object>, so column names and value types are unchecked by the
	 * compiler.
	 */
	public List<Map<String, Object>> searchSelectListAdmincenterMenuAdminRoleHistory( Map<String, Object> map ) throws DataAccessException ;
	
	public List<MenuUrl> selectMenuUrlList() throws DataAccessException ;
	
	
	
	
}
