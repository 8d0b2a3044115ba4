/*
 * Reads and writes group membership rows for the admin center. Each UserGroupMember, user number
 * or group ID is forwarded to one named SQL map statement through the EgovAbstractDAO helpers.
 * Besides single-member insert, update and delete, it offers bulk variants: inserting many users
 * at once, clearing a group's members, bulk admin-flag updates, and removing members across a
 * group and its sub-groups. No state is kept, so each call stands alone, and a transaction
 * spanning several calls must come from the caller.
 */
package com.lanratra.mink.asvc.dao.impl;

import com.lanratra.mink.asvc.dao.UserGroupMemberDao;
import com.lanratra.mink.asvc.dto.UserGroupMember;

import egovframework.rte.psl.dataaccess.EgovAbstractDAO;

import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Repository;

/**
 * 사용자그룹멤버 정보에 대한 DAO
 */
@Repository("admincenter.userGroupMemberDao")
public class UserGroupMemberDaoImpl extends EgovAbstractDAO implements UserGroupMemberDao {
	
	/** 관리자 유무와 관계없이 그룹의 전체 멤버 조회 */
	@SuppressWarnings("unchecked")
	@Override
	public List<UserGroupMember> selectAdmincenterUserGroupMemberByGrpId(UserGroupMember userGroupMember) throws DataAccessException {
		// Returns every member row for the group regardless of the admin flag. The result is an
		// empty list, not null, when nothing matches.
		return (List<UserGroupMember>) list("selectAdmincenterUserGroupMemberByGrpId", userGroupMember);
	}
	/** 사용자그룹멤버 1사용자 입력 */
	@Override
	public Object insertAdmincenterUserGroupMember(UserGroupMember userGroupMember) throws DataAccessException {
		return insert("insertAdmincenterUserGroupMember", userGroupMember);
	}
	/** 사용자그룹멤버 N사용자 일괄 입력 */
	@Override
	public Object insertAdmincenterUserGroupMemberAll(UserGroupMember userGroupMember) throws DataAccessException {
		// One call inserts several members, so the UserGroupMember must carry whatever the
		// statement iterates over. The result is the selectKey value, or null.
		return insert("insertAdmincenterUserGroupMemberAll", userGroupMember);
	}
	/** 사용자그룹멤버 일괄 삭제(초기화) */
	@Override
	public int deleteAdmincenterUserGroupMemberAll(UserGroupMember userGroupMember) throws DataAccessException {
		// Returns the number of rows removed, which is zero for a group with no members.
		return delete("deleteAdmincenterUserGroupMemberAll", userGroupMember);
	}
	/**멤버 1사용자 수정*/
	@Override
	public int updateAdmincenterUserGroupMember(UserGroupMember userGroupMember) throws DataAccessException {
		return update("updateAdmincenterUserGroupMember", userGroupMember);
	}
	/** 선택한 하위그룹 수정 전체 */
	@Override
	public int updateAdmincenterUserGroupMemberAll(UserGroupMember userGroupMember) throws DataAccessException {
		return update("updateAdmincenterUserGroupMemberAll", userGroupMember);
	}
	/** 선택한 하위그룹 수정 관리자 Y */
	@Override
	public int updateAdmincenterUserGroupMemberAllAdminYn(UserGroupMember userGroupMember) throws DataAccessException {
		return update("updateAdmincenterUserGroupMemberAllAdminYn", userGroupMember);
	}
	/** 선택한 하위그룹에서 관리자 N */
	@Override
	public int updateAdmincenterUserGroupMemberAdminYnN(Long userNo) throws DataAccessException {
		// A bare Long is passed, so the statement refers to it as its single parameter value.
		return update("updateAdmincenterUserGroupMemberAdminYnN", userNo);
	}
	/** 멤버 1건 삭제 */
	@Override
	public int deleteAdmincenterUserGroupMember(UserGroupMember userGroupMember) throws DataAccessException {
		return delete("deleteAdmincenterUserGroupMember", userGroupMember);
	}
	/** 그룹 및 하위 그룹 전체 멤버 삭제 */
	@Override
	public int deleteAdmincenterUserGroupMemberGrpIdContainAllChild(String grpId) throws DataAccessException {
		// grpId is a bare String; the mapped statement decides how far down the group tree the
		// deletion reaches.
		return delete("deleteAdmincenterUserGroupMemberGrpIdContainAllChild", grpId);
	}
}
