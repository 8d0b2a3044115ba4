/*
 * Declares user operations backed by data access: lookups by User example or loose Map, count and
 * list queries, inserts and updates, password-counter changes, and two registration calls that
 * take raw strings and return a result Map. insertAdmincenterUser and updateAdmincenterUserPw also
 * declare EncryptionException, and the two registration calls declare plain Exception, so their
 * callers must catch broadly.
 */
package com.lanratra.mink.asvc.service;

import com.lanratra.mink.asvc.dto.User;
import com.lanratra.mink.asvc.dto.UserGroup;
import com.lanratra.mink.commons.encryption.EncryptionException;

import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;

/**
 * UserService class (사용자) 서비스 컨트롤 클래스
 *
 */
public interface UserService {

	/**
	 * Receives the group list from the caller along with the User.
	 */
	public List<User> selectAdmincenterUserInfo(User user, List<UserGroup> userGroupList) throws DataAccessException;
	public List<UserGroup> selectAdmincenterUserGroupMulti(User user) throws DataAccessException;
	
	public int getSelectAdmincenterUserCount(Map<String, Object> map) throws DataAccessException;
	public List<User> searchSelectListAdmincenterUser(Map<String, Object> map) throws DataAccessException;
	public List<User> searchSelectListAdmincenterUserSearch(Map<String, Object> map) throws DataAccessException;
	public User getSelectAdmincenterUser(User user) throws DataAccessException;
	public User getSelectAdmincenterUserByUserNo(User user) throws DataAccessException;
	public User getSelectAdmincenterUserByUserNos(User user) throws DataAccessException;
	
	public Object insertAdmincenterUser(User user) throws DataAccessException, EncryptionException;
	public int updateAdmincenterUser(User user) throws DataAccessException;
	public int updateAdmincenterUserDeleteYn(User user) throws DataAccessException;
	public int updateAdmincenterUserPw(User user)  throws DataAccessException, EncryptionException;
	public int updateAdmincenterUserPwCntPlus1(User user)  throws DataAccessException;
	public int updateAdmincenterUserPassAndCntPlus1(User user) throws DataAccessException;
	public int deleteAdmincenterUser(User user) throws DataAccessException;
	public int updateAdmincenterUserDeleteYnAll(User user) throws DataAccessException;
	/**
	 * Rows come back as untyped maps, so column keys are fixed by the implementation's query, not
	 * by a DTO.
	 */
	public List<Map<String, Object>>selectGroupUserNo(User user) throws DataAccessException;
	/**
	 * Alone among these methods it declares no exception, so any failure can only surface as an
	 * unchecked exception.
	 */
	public List<UserGroup> getUserGroupNaviList(String userId);
	
	public int updateUserDeviceActiveSt(Map<String, Object> map) throws DataAccessException;
	/*
	 * 사용자와 라이선스를 연결하여 등록하는 함수
	 */
	public Map<String, Object> insertMiapsUserInfo(String userId, String userPass, String userNm, String linkValue) throws Exception;

	/**
	 * The boolean increase is passed straight to the implementation; client name, IP and MAC
	 * arrive as plain strings with no format enforced by this signature.
	 */
	public Map<String, Object> insertMiapsUserInfoWithLicense(String clientName, String clientIp, String clientMac, String linkValue, boolean increase) throws Exception;

	public int updateAdmincenterUserPwCntInit(User user) throws DataAccessException;
}
