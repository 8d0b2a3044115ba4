/*
 * Declares the operations an implementation must supply over UserGroup records: list queries keyed
 * by a group id string, a User, a UserGroup example or a loose Map, single-record getters, and
 * writes that report an int or an Object. Every method declares Spring's DataAccessException,
 * which is unchecked, so database failures reach callers without forced handling.
 */
package com.lanratra.mink.asvc.service;

import com.lanratra.mink.asvc.dto.User;
import com.lanratra.mink.asvc.dto.UserGroup;

import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;

/**
 * UserGroupService class (사용자그룹) 서비스 컨트롤 클래스
 *
 */
public interface UserGroupService {
	
	/**
	 * Takes no argument, so the result is not filtered by any caller-supplied value.
	 */
	public List<UserGroup> searchSelectListAdmincenterUserGroupTop() throws DataAccessException;
	public List<UserGroup> searchSelectListAdmincenterUserGroupAll(User user) throws DataAccessException;
	
	public List<UserGroup> searchSelectListAdmincenterUserGroupChild(String grpId) throws DataAccessException;
	public List<UserGroup> searchSelectListAdmincenterUserGroupName(UserGroup userGroup) throws DataAccessException;
	public UserGroup getSelectAdmincenterUserGroup(String grpId)  throws DataAccessException;
	
	public int updateAdmincenterUserGroup(UserGroup userGroup) throws DataAccessException;
	public int updateAdmincenterUserGroupDeleteYnContainAllChild(UserGroup userGroup) throws DataAccessException;
	/**
	 * Both insert variants return a bare Object, so callers must know and cast the concrete type
	 * the implementation returns.
	 */
	public Object insertAdmincenterUserGroup(UserGroup userGroup) throws DataAccessException;
	public Object insertAdmincenterUserGroupUpdateOrderSeq(UserGroup userGroup) throws DataAccessException;
	
	public int updateAdmincenterUserGroupDeleteYnDeleteUserGroupMember(UserGroup userGroup) throws DataAccessException;
	public int updateAdmincenterUserGroupUpGrpId(UserGroup userGroup) throws DataAccessException;
	public int updateAdmincenterUserGroupMove(UserGroup userGroup) throws DataAccessException;
	
	public UserGroup getAdmincenterUserGroupFindRootParent(UserGroup userGroup) throws DataAccessException;
	/**
	 * adminYn is passed as a String ("Y"), not a boolean.
	 */
	public List<UserGroup> searchSelectListAdmincenterUserGroupSelected(String loginUserGrpId, String grpId, String adminYn) throws DataAccessException;
	
	/**
	 * Parameters arrive in an untyped Map, so key names and value types are a contract with the
	 * implementation; this one returns plain strings rather than UserGroup records.
	 */
	public List<String> searchSelectListAdmincenterUserGroupDirectParentSibling(Map<String, Object> map) throws DataAccessException;
	public List<UserGroup> searchSelectListAdmincenterUserGroupAllBySelected(Map<String, Object> map) throws DataAccessException;	
	public List<UserGroup> searchSelectListAdmincenterUserGroupFindDirectParents(UserGroup userGroup) throws DataAccessException;
	public String getAdmincenterUserGroupNavigation(String grpId) throws DataAccessException;
	public List<UserGroup> getAdmincenterUserGroupNavigationForSeletor(List<User> targetUserList) throws DataAccessException;
	public List<UserGroup> searchSelectListAdmincenterUserGroupContainParentFindChildren(UserGroup userGroup) throws DataAccessException;
	public List<UserGroup> searchSelectListAdmincenterUserGroupUpDownOrder(UserGroup userGroup) throws DataAccessException;
	/**
	 * The computed value is returned as a String, not a number.
	 */
	public String getSelectAdmincenterUserGroupChildMaxOrderPlus1(String parentGrpId) throws DataAccessException;
	

}
