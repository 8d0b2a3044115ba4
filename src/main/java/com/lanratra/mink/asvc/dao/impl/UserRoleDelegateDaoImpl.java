/*
 * Persists role-delegation records through named SQL map statements on EgovAbstractDAO. It
 * provides a lookup for an in-progress delegation, an insert, an update, and a bulk delete driven
 * by a parameter map. Each method runs one statement and keeps no state.
 */
package com.lanratra.mink.asvc.dao.impl;

import com.lanratra.mink.asvc.dao.UserRoleDelegateDao;
import com.lanratra.mink.asvc.dto.UserRoleDelegate;

import egovframework.rte.psl.dataaccess.EgovAbstractDAO;

import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Repository;

/**
 * 권한 이관에 대한 DAO
 */
@Repository("admincenter.userRoleDelegateDao")
public class UserRoleDelegateDaoImpl extends EgovAbstractDAO implements UserRoleDelegateDao {
	/** 권한을 이양하려고 하는 사용자가 이미 권한을 이양 받아 진행중인지 검색 */
	@Override
	public UserRoleDelegate getSelectAdmincenterUserRoleDelegateDelegUserInProgress(UserRoleDelegate userRoleDelegate) throws DataAccessException {
		// Returns null when no matching delegation is in progress. More than one match makes the
		// single-row query fail.
		return (UserRoleDelegate) select("getSelectAdmincenterUserRoleDelegateDelegUserInProgress", userRoleDelegate);
	}
	/** 권한 이양 입력 */
	@Override
	public Object insertAdmincenterUserRoleDelegate(UserRoleDelegate userRoleDelegate) throws DataAccessException {
		return insert("insertAdmincenterUserRoleDelegate", userRoleDelegate);
	}
	/** 권한 이양 수정 */
	@Override
	public int updateAdmincenterUserRoleDelegate(UserRoleDelegate userRoleDelegate) throws DataAccessException {
		return update("updateAdmincenterUserRoleDelegate", userRoleDelegate);
	}
	/** 권한 이양 일괄삭제  */
	@Override
	public int deleteAdmincenterUserRoleDelegateAll(Map<String, Object> params) throws DataAccessException {
		// The rows to remove are chosen by the params map, and the deleted-row count is returned.
		return delete("deleteAdmincenterUserRoleDelegateAll", params);
	}
}
