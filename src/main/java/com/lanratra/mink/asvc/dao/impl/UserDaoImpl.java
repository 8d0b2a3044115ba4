/*
 * Serves admin-center user records through named SQL map statements, with each method handing its
 * User or params map to one statement via the EgovAbstractDAO helpers. Reads cover a count and a
 * list over one params map, single-user lookups by different keys, and group user numbers returned
 * as maps. Writes cover insert, field updates, password changes, the failed-login counter, device
 * activation state, and both update-based and delete-based removals. Nothing is kept between
 * calls, so combining several calls in one unit of work is left to the caller.
 */
package com.lanratra.mink.asvc.dao.impl;

import com.lanratra.mink.asvc.dao.UserDao;
import com.lanratra.mink.asvc.dto.User;

import egovframework.rte.psl.dataaccess.EgovAbstractDAO;

import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Repository;

/**
 * 사용자 정보에 대한 DAO
 */
@Repository("admincenter.userDao")
public class UserDaoImpl extends EgovAbstractDAO implements UserDao {

	/** 사용자 목록 총 건수 조회 */
	@Override
	public int  getSelectAdmincenterUserCount(Map<String, Object> params) throws DataAccessException {
		// Unboxes the Object result, so the statement must return an Integer. A null result throws
		// NullPointerException.
		return (int) select("getSelectAdmincenterUserCount", params);
	}
	/** 사용자 목록 검색 */
	@SuppressWarnings("unchecked")
	@Override
	public List<User> searchSelectListAdmincenterUser(Map<String, Object> params) throws DataAccessException {
		return (List<User>) list("searchSelectListAdmincenterUser", params);
	}
	/** 사용자 정보 검색 */
	@Override
	public List<User> searchSelectListAdmincenterUserSearch(Map<String, Object> params) throws DataAccessException {
		// Unlike the neighbouring list calls, this relies on unchecked conversion of the raw List
		// rather than a cast. Element types are whatever the mapping's result class produces, and
		// a mismatch surfaces only when the elements are read.
		return list("searchSelectListAdmincenterUserSearch", params);
	}	
	/** 사용자 정보 */
	@SuppressWarnings("unchecked")
	@Override
	public List<User> selectAdmincenterUserInfo(User user) throws DataAccessException {
		return (List<User>) list("selectAdmincenterUserInfo", user);
	}	
	/** 사용자 1건 조회 */
	@Override
	public User getSelectAdmincenterUser(User user) throws DataAccessException {
		// Returns null when no row matches. More than one match makes the single-row query fail,
		// so the User must carry keys that identify a single user.
		return (User) select("getSelectAdmincenterUser", user);
	}	
	/** 사용자 1건 조회 */
	@Override
	public User getSelectAdmincenterUserByUserNo(User user) throws DataAccessException {
		return (User) select("getSelectAdmincenterUserByUserNo", user);
	}	
	/** 사용자 입력 */
	@Override
	public Object insertAdmincenterUser(User user) throws DataAccessException {
		// The returned Object is the statement's selectKey value, or null when it has none.
		return insert("insertAdmincenterUser", user);
	}
	/** 사용자 수정 */
	@Override
	public int updateAdmincenterUser(User user) throws DataAccessException {
		return update("updateAdmincenterUser", user);
	}
	/** 사용자 개별 삭제 */
	@Override
	public int updateAdmincenterUserDeleteYn(User user) throws DataAccessException {
		// Runs as an update and returns the affected-row count, whereas deleteAdmincenterUser goes
		// through delete().
		return update("updateAdmincenterUserDeleteYn", user);
	}
	/** 사용자 일괄 삭제(회원 탈퇴) */
	@Override
	public int updateAdmincenterUserDeleteYnAll(User user) throws DataAccessException {
		return update("updateAdmincenterUserDeleteYnAll", user);
	}
	
	/** 사용자 정보 패스워드 변경 */
	@Override
	public int updateAdmincenterUserPw(User user) throws DataAccessException {
		return update("updateAdmincenterUserPw", user);
	}
	
	/** 사용자 패스워드 실패횟수 증가 1증가 */
	@Override
	public int updateAdmincenterUserPwCntPlus1(User user) throws DataAccessException {
		// Returns the number of rows changed; zero means no row matched the keys in the User.
		return update("updateAdmincenterUserPwCntPlus1", user);
	}
	
	/** 사용자 패스워드 변경 및 횟수 1증가 */
	@Override
	public int updateAdmincenterUserPassAndCntPlus1(User user) throws DataAccessException {
		return update("updateAdmincenterUserPassAndCntPlus1", user);
	}

	/** 사용자 삭제 */
	@Override
	public int deleteAdmincenterUser(User user) throws DataAccessException {
		return delete("deleteAdmincenterUser", user);
	}
	
	/**
	 * Each row comes back as a Map keyed by the statement's result columns, since no DTO type is
	 * declared for it.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Map<String, Object>> selectGroupUserNo(User user) throws DataAccessException{
		return (List<Map<String, Object>>) list("selectGroupUserNo", user);
	}
	
	/** 사용자 단말 활성화 상태 수정 */
	@Override
	public int updateUserDeviceActiveSt(Map<String, Object> params) throws DataAccessException {
		return update("updateUserDeviceActiveSt", params);
	}
	
	/** 사용자 단말 일괄 삭제 */
	@Override
	public int deleteAdmincenterUserDeviceAll(Map<String, Object> params) throws DataAccessException {
		// Removes the device rows chosen by the params map and returns the deleted-row count.
		return delete("deleteAdmincenterUserDeviceAll", params);
	}
	
	/** 사용자 일괄 삭제 */
	@Override
	public int deleteAdmincenterUserAll(Map<String, Object> params) throws DataAccessException {
		return delete("deleteAdmincenterUserAll", params);
	}
	/** 로그인 오류 횟수 초기화*/
	@Override
	public int updateAdmincenterUserPwCntInit(User user) throws DataAccessException {
		// Counterpart of updateAdmincenterUserPwCntPlus1; returns the number of rows changed.
		return update("updateAdmincenterUserPwCntInit", user);
	}
}
