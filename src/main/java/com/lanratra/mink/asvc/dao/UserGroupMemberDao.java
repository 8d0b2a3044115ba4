package com.lanratra.mink.asvc.dao;

import com.lanratra.mink.asvc.dto.UserGroupMember;

import java.util.List;

import org.springframework.dao.DataAccessException;

/**
 * Membership links between users and user groups, each carrying an admin flag.
 * updateAdmincenterUserGroupMemberAdminYnN takes only a user number, so it clears the flag in
 * every group that user belongs to. The subtree delete takes a bare group id and also reaches
 * every group below it.
 */
public interface UserGroupMemberDao {
    // 사용자그룹 멤버 조회
    public List<UserGroupMember> selectAdmincenterUserGroupMemberByGrpId(UserGroupMember xuserGroupMember)
            throws DataAccessException;

    // 사용자그룹 멤버 정보 생성
    public Object insertAdmincenterUserGroupMember(UserGroupMember xuserGroupMember) throws DataAccessException;

    // 사용자그룹 멤버 정보 전체 생성
    public Object insertAdmincenterUserGroupMemberAll(UserGroupMember xuserGroupMember) throws DataAccessException;

    // 사용자그룹 멤버정보 수정(선택된 그룹아래 멤버수정)
    public int updateAdmincenterUserGroupMember(UserGroupMember xuserGroupMember) throws DataAccessException;

    // 사용자그룹 멤버정보 소속그룹전체 수정
    public int updateAdmincenterUserGroupMemberAll(UserGroupMember xuserGroupMember) throws DataAccessException;

    // 사용자그룹 멤버정보 소속그룹전체 AdminYn 수정
    public int updateAdmincenterUserGroupMemberAllAdminYn(UserGroupMember xuserGroupMember) throws DataAccessException;

    // 사용자그룹 멤버정보 소속그룹전체 AdminYn = N으로 Update
    public int updateAdmincenterUserGroupMemberAdminYnN(Long userNo) throws DataAccessException;

    // 사용자그룹 멤버정보 해당 멤버 권한삭제
    public int deleteAdmincenterUserGroupMember(UserGroupMember xuserGroupMember) throws DataAccessException;

    // 사용자그룹 멤버정보 해당 그룹아이디 전체삭제
    public int deleteAdmincenterUserGroupMemberAll(UserGroupMember xuserGroupMember) throws DataAccessException;

    // 사용자 그룹 하위 멤버권한 전체삭제
    public int deleteAdmincenterUserGroupMemberGrpIdContainAllChild(String xgrpId) throws DataAccessException;
}
