/*
 * Declares three delegation operations: fetching the UserRoleDelegate for a given User, inserting
 * one with an Object result the caller must cast, and updating one with an int result.
 */
package com.lanratra.mink.asvc.service;

import com.lanratra.mink.asvc.dto.User;
import com.lanratra.mink.asvc.dto.UserRoleDelegate;

import org.springframework.dao.DataAccessException;

/**
 * UserRoleDelegateService class (권한위임) 서비스 컨트롤 클래스
 *
 */
public interface UserRoleDelegateService {

	public UserRoleDelegate getSelectAdmincenterUserRoleDelegateDelegUserInProgress(User user) throws DataAccessException;
	public Object insertAdmincenterUserRoleDelegate(UserRoleDelegate userRoleDelegate) throws DataAccessException;
	public int updateAdmincenterUserRoleDelegate(UserRoleDelegate userRoleDelegate) throws DataAccessException;
}
