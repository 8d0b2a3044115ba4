/*
 * Declares the operations for role group membership: reading the members of a RoleGroup as a
 * String-keyed map or as three separate lists, counting, inserting, updating a flag on members,
 * and deleting them. Every method declares Spring's unchecked DataAccessException.
 */
package com.lanratra.mink.asvc.service;

import com.lanratra.mink.asvc.dto.RoleGroup;
import com.lanratra.mink.asvc.dto.RoleGroupMember;

import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;

public interface RoleGroupMemberService {
	

	/**
	 * 사용자 그룹 - 멤버관리
	 */
	public Map<String, List<RoleGroupMember>> getMapListAdmincenterRoleGroupMember(RoleGroup roleGroup) throws DataAccessException ;
	/**
	 * UG, UN and UD share one signature; unlike the menu-role services there is no RG variant
	 * here.
	 */
	public List<RoleGroupMember> searchSelectListAdmincenterRoleGroupMemberUG(RoleGroup roleGroup) throws DataAccessException ;
	public List<RoleGroupMember> searchSelectListAdmincenterRoleGroupMemberUN(RoleGroup roleGroup) throws DataAccessException ;
	public List<RoleGroupMember> searchSelectListAdmincenterRoleGroupMemberUD(RoleGroup roleGroup) throws DataAccessException ;
	
	
	public int getSelectAdmincenterRoleGroupMemberCount(RoleGroupMember roleGroupMember) throws DataAccessException ;
	
	
	public Object insertAdmincenterRoleGroupMember(RoleGroupMember roleGroupMember) throws DataAccessException ;
	
	/**
	 * UG구분하는 ID에 subYn값을 update
	 */
	public int updateAdmincenterRoleGroupMemberUGIncludeSubYn(RoleGroupMember roleGroupMember) throws DataAccessException ;
	
	/**
	 * Takes a RoleGroupMember, while the cleanup method below takes a whole RoleGroup.
	 */
	public int deleteAdmincenterRoleGroupMemberAll(RoleGroupMember roleGroupMember) throws DataAccessException ;
	
	/**
	 * 그룹 트리 삭제시 함께 RoleGroupMember 테이블도 삭제
	 */
	public int deleteAdmincenterRoleGroupMemberDeleteRoleGroupAll(RoleGroup roleGroup) throws DataAccessException ;
	
}
