/*
 * Declares the operations for user group membership: lookup by group, single and bulk insert,
 * update and delete, and combined insert-or-update-or-delete calls, each keyed by a
 * UserGroupMember except a group-wide delete that takes a String grpId. Every method declares
 * Spring's unchecked DataAccessException.
 */
package com.lanratra.mink.asvc.service;

import com.lanratra.mink.asvc.dto.UserGroupMember;

import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;

public interface UserGroupMemberService {
	
	/**
	 * 관리자 그룹 멤버 조회 : 그룹정보 Left Join해서 사용하는 SQL 메서드
	 */
	public List<UserGroupMember> selectAdmincenterUserGroupMemberByGrpId( UserGroupMember userGroupMember ) throws DataAccessException ;
	
	public Object insertAdmincenterUserGroupMember( UserGroupMember userGroupMember ) throws DataAccessException ;
	
	public Object insertAdmincenterUserGroupMemberAll( UserGroupMember userGroupMember ) throws DataAccessException ;
	
	public int updateAdmincenterUserGroupMemberAll( UserGroupMember userGroupMember ) throws DataAccessException ;
	
	public int updateAdmincenterUserGroupMemberAllAdminYn( UserGroupMember userGroupMember ) throws DataAccessException ;
	
	public int deleteAdmincenterUserGroupMember( UserGroupMember userGroupMember ) throws DataAccessException ;
	
	public int deleteAdmincenterUserGroupMemberAll( UserGroupMember userGroupMember ) throws DataAccessException ;
	
	/**
	 * The combined calls return Map<String, Object> instead of a count, and the signature does not
	 * fix that map's keys.
	 */
	public Map<String, Object> insertOrUpdateOrDeleteAdmincenterUserGroupMemberAll( UserGroupMember userGroupMember ) throws DataAccessException;
	
	public Map<String, Object> insertOrUpdateOrDeleteAdmincenterUserGroupMember( UserGroupMember userGroupMember ) throws DataAccessException ;

	public int deleteAdmincenterUserGroupMemberGrpIdContainAllChild(String grpId) throws DataAccessException ;
	
}
