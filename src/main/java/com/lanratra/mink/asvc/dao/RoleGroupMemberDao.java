package com.lanratra.mink.asvc.dao;

import com.lanratra.mink.asvc.dto.RoleGroup;
import com.lanratra.mink.asvc.dto.RoleGroupMember;

import java.util.List;

import org.springframework.dao.DataAccessException;

/**
 * Role group members are listed by target kind in three separate queries (UG, UN, UD); there is no
 * RG list here. deleteAdmincenterRoleGroupMemberDeleteRoleGroupAll takes the group itself rather
 * than a member, so one call clears the members of that whole group.
 */
public interface RoleGroupMemberDao {
    // 역할그룹 멤버 리스트 조회
    public List<RoleGroupMember> searchSelectListAdmincenterRoleGroupMemberUG(RoleGroup xroleGroup)
            throws DataAccessException;

    // 역할그룹 멤버 리스트 조회
    public List<RoleGroupMember> searchSelectListAdmincenterRoleGroupMemberUN(RoleGroup xroleGroup)
            throws DataAccessException;

    // 역할그룹 멤버 리스트 조회
    public List<RoleGroupMember> searchSelectListAdmincenterRoleGroupMemberUD(RoleGroup xroleGroup)
            throws DataAccessException;

    // 개수 조회
    public int getSelectAdmincenterRoleGroupMemberCount(RoleGroupMember xroleGroupMember) throws DataAccessException;

    // 역할그룹 멤버 정보 생성
    public Object insertAdmincenterRoleGroupMember(RoleGroupMember xroleGroupMember) throws DataAccessException;

    // 역할그룹 멤버정보 하위포함여부 수정
    public int updateAdmincenterRoleGroupMemberUGIncludeSubYn(RoleGroupMember xroleGroupMember)
            throws DataAccessException;

    // 역할그룹 멤버정보 해당 멤버권한 전체삭제
    public int deleteAdmincenterRoleGroupMemberAll(RoleGroupMember xroleGroupMember) throws DataAccessException;

    // 역할그룹 멤버정보 해당 역할그룹 전체삭제
    public int deleteAdmincenterRoleGroupMemberDeleteRoleGroupAll(RoleGroup xroleGroup) throws DataAccessException;
}
