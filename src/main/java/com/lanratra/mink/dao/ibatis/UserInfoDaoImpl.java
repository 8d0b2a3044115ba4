package com.lanratra.mink.dao.ibatis;

import com.lanratra.mink.dao.UserInfoDao;
import com.lanratra.mink.dao.dto.AppMenuInfo;
import com.lanratra.mink.asvc.dto.EmailAccount;
import com.lanratra.mink.asvc.dto.UserGroup;
import com.lanratra.mink.dao.dto.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Repository;

/**
 * @Class Name : UserInfoDaoImpl.java
 * @Description : 사용자 정보 조회를 위한 DAO Class.
 */
@Repository("server.userInfoDao")
public class UserInfoDaoImpl extends MiapsServerAbstractDAO implements UserInfoDao {

	/**
	 * 사용자 정보를 조회한다.
	 * 
	 * @param groupId 그룹ID
	 * @param userId 사용자ID
	 * @return UserInfo
	 * @exception DataAccessException
	 */
	@Override
	public UserInfo selectUserInfo(String groupId, String userId) throws DataAccessException {
		// The keys grpId and userId must match the parameter names in the selectUserInfo
		// statement. Renaming either one breaks the lookup.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("grpId", groupId);
		map.put("userId", userId);
		return (UserInfo) select("selectUserInfo", map);
	}

	/**
	 * 사용자 정보를 조회한다.
	 * 
	 * @param userNo 사용자 번호
	 * @return UserInfo
	 * @exception DataAccessException
	 */
	@Override
	public UserInfo selectUserInfoByUserNo(Long userNo) throws DataAccessException {
		// Returns null when no user has this number.
		return (UserInfo) select("selectUserInfoByUserNo", userNo);
	}

	/**
	 * 사용자 정보를 조회한다.
	 * 
	 * @param userId 사용자 ID
	 * @return UserInfo
	 * @exception DataAccessException
	 */
	@Override
	public UserInfo selectUserInfoByUserId(String userId) throws DataAccessException {
		// Returns null when userId is unknown.
		return (UserInfo) select("selectUserInfoByUserId", userId);
	}

	/**
	 * 사용자의 라이센스 정보를 조회한다.
	 * 
	 * @param userNo 사용자 번호
	 * @return String
	 * @exception DataAccessException
	 */
	@Override
	public String selectLicenseByUser(Long userNo) throws DataAccessException {
		// Returns null when the user has no license row. The statement must yield at most one row.
		return (String) select("selectLicenseByUser", userNo);
	}

	/**
	 * 기기의 라이센스 정보를 조회한다.
	 * 
	 * @param deviceId 기기 ID
	 * @return String
	 * @exception DataAccessException
	 */
	@Override
	public String selectLicenseByDevice(String deviceId) throws DataAccessException {
		// Returns null when the device has no license row.
		return (String) select("selectLicenseByDevice", deviceId);
	}

	/**
	 * 사용자 그룹 ID 목록을 조회한다.
	 * 
	 * @param userNo 사용자 번호
	 * @return List<String>
	 * @exception DataAccessException
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<String> listUserGroupId(Long userNo) throws DataAccessException {
		// Returns an empty list, not null, when the user belongs to no group.
		return (List<String>) list("listUserGroupId", userNo);
	}

	/**
	 * 사용자 App의 메뉴 정보를 조회한다.
	 * 
	 * @param map 조회 조건
	 * @return List<String>
	 * @exception DataAccessException
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<String> listAppMenuByRole(Map<String, Object> map) throws DataAccessException {
		return (List<String>) list("listAppMenuByRole", map);
	}

	/**
	 * 사용자 App의 메뉴 정보를 조회한다.
	 * 
	 * @param menuId 메뉴 ID
	 * @return List<AppMenuInfo>
	 * @exception DataAccessException
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<AppMenuInfo> listAppMenuByLevel(String menuId) throws DataAccessException {
		// Returns the menu entries under menuId. The list is empty when none exist.
		return (List<AppMenuInfo>) list("listAppMenuByLevel", menuId);
	}

	/**
	 * 사용자 그룹 목록을 조회한다.
	 * 
	 * @param map 조회 조건
	 * @return List<UserGroup>
	 * @exception DataAccessException
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<UserGroup> listUserGroup(Map<String, Object> map) throws DataAccessException {
		return (List<UserGroup>) list("listUserGroup", map);
	}

	/**
	 * 이메일 서버 목록을 조회한다.
	 * 
	 * @param userNo 사용자 번호
	 * @return List<EmailAccount>
	 * @exception DataAccessException
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<EmailAccount> listEmailServer(Long userNo) throws DataAccessException {
		// Returns an empty list when no mail server is configured for the user.
		return (List<EmailAccount>) list("listEmailServer", userNo);
	}

	/**
	 * 이메일 계정 목록을 조회한다.
	 * 
	 * @param map 조회 조건
	 * @return List<EmailAccount>
	 * @exception DataAccessException
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<EmailAccount> listEmailAccount(Map<String, Object> map) throws DataAccessException {
		return (List<EmailAccount>) list("listEmailAccount", map);
	}

	/**
	 * 사용자 비밀번호를 변경한다.
	 * 
	 * @param map 변경 정보
	 * @exception DataAccessException
	 */
	@Override
	public void updatePassword(Map<String, Object> map) throws DataAccessException {
		insert("updatePassword", map);
	}

	@Override
	public void insertUser(Map<String, Object> model) throws Exception {
		// The map keys must match the parameter names of the insertUser statement.
		insert("insertUser", model);

	}

	@Override
	public void insertUserGroupMember(Map<String, Object> model) throws Exception {
		// The map keys must match the parameter names of the insertUserGroupMember statement.
		insert("insertUserGroupMember", model);

	}
}
