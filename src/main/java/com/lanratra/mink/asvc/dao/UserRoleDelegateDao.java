package com.lanratra.mink.asvc.dao;

import com.lanratra.mink.asvc.dto.UserRoleDelegate;

import java.util.Map;

import org.springframework.dao.DataAccessException;

/**
 * The lookup returns only delegations whose From/Thru dates are in progress, so a finished or
 * future delegation yields nothing. Deletion takes an untyped map.
 */
public interface UserRoleDelegateDao {
    // 사용자_역할_위임 대상 사용자 정보 조회 - 진행중인(From, Thru 날자 중)데이터
    public UserRoleDelegate getSelectAdmincenterUserRoleDelegateDelegUserInProgress(UserRoleDelegate xuserRoleDelegate) throws DataAccessException;
    // 사용자_역할_위임 대상사용자 생성
    public Object insertAdmincenterUserRoleDelegate(UserRoleDelegate xuserRoleDelegate) throws DataAccessException;
    // 사용자_역할_위임 대상사용자 수정
    public int updateAdmincenterUserRoleDelegate(UserRoleDelegate xuserRoleDelegate) throws DataAccessException;
    // 사용자_역할_위임 대상사용자 삭제
    public int deleteAdmincenterUserRoleDelegateAll(Map<String, Object> map) throws DataAccessException;
}
