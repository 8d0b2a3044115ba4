package com.lanratra.mink.dao.ibatis;

import com.lanratra.mink.dao.DeviceInfoDao;
import com.lanratra.mink.dao.dto.AppVersion;
import com.lanratra.mink.dao.dto.DeviceInfo;
import com.lanratra.mink.asvc.dto.PushSetting;
import com.lanratra.mink.asvc.dto.PushTask;

import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Repository;

/**
 * @Class Name : DeviceInfoDaoImpl.java
 * @Description : 기기 정보 조회를 위한 DAO Class.
 */
@Repository("server.deviceInfoDao")
public class DeviceInfoDaoImpl extends MiapsServerAbstractDAO implements DeviceInfoDao {
	/**
	 * 기기 정보를 조회한다.
	 * 
	 * @param deviceId 기기 ID
	 * @return DeviceInfo
	 * @exception DataAccessException
	 */
	@Override
	public DeviceInfo selectDeviceInfo(String deviceId) throws DataAccessException {
		// Returns null when the device is not registered.
		return (DeviceInfo) select("selectDeviceInfo", deviceId);
	}

	/**
	 * 기기 정보를 추가한다.
	 * 
	 * @param deviceInfo 기기 정보
	 * @exception DataAccessException
	 */
	@Override
	public void insertDeviceInfo(DeviceInfo deviceInfo) throws DataAccessException {
		insert("insertDeviceInfo", deviceInfo);
	}

	/**
	 * 기기 정보를 갱신한다.
	 * 
	 * @param deviceInfo 기기 정보
	 * @exception DataAccessException
	 */
	@Override
	public int updateDeviceInfo(DeviceInfo deviceInfo) throws DataAccessException {
		// Returns the number of rows changed. 0 means no device matched, so the caller can fall
		// back to insertDeviceInfo.
		return update("updateDeviceInfo", deviceInfo);
	}

	/**
	 * 사용자 기기 정보를 조회한다.
	 * 
	 * @param userNo 사용자 번호
	 * @return List<DeviceInfo>
	 * @exception DataAccessException
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<DeviceInfo> selectUserDeviceByUserNo(Long userNo) throws DataAccessException {
		return (List<DeviceInfo>) list("selectUserDeviceByUserNo", userNo);
	}

	/**
	 * 사용자 기기를 삭제한다.
	 * 
	 * @param map 기기 ID, 사용자 번호
	 * @return Integer
	 * @exception DataAccessException
	 */
	@Override
	public int deleteUserDeviceByUserNo(Map<String, Object> map) throws DataAccessException {
		// Returns the number of removed links. 0 means the device and user pair did not exist.
		return delete("deleteUserDeviceByUserNo", map);
	}

	/**
	 * 기기 사용자를 조회한다.
	 * 
	 * @param map 조회 조건
	 * @return DeviceInfo
	 * @exception DataAccessException
	 */
	@Override
	public DeviceInfo selectDeviceUser(Map<String, Object> map) throws DataAccessException {
		return (DeviceInfo) select("selectDeviceUser", map);
	}

	/**
	 * 마지막 접속일로 디바이스 사용자를 조회한다.
	 * 
	 * @param map 조회 조건
	 * @return List<DeviceInfo>
	 * @exception DataAccessException
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<DeviceInfo> selectDeviceUserByLastAccessDt(Map<String, Object> map) throws DataAccessException {
		return (List<DeviceInfo>) list("selectDeviceUserByLastAccessDt", map);
	}

	/**
	 * 디바이스의 사용 상태를 변경한다.
	 * 
	 * @param map 기기 ID, 사용 상태
	 * @return Integer
	 * @exception DataAccessException
	 */
	@Override
	public int updateDeviceSuspended(Map<String, Object> map) throws DataAccessException {
		// Returns the number of rows changed. 0 means no device matched the given ID.
		return update("updateDeviceSuspended", map);
	}

	/**
	 * 디바이스의 사용 사용자 수를 조회한다.
	 * 
	 * @param deviceId 기기 ID
	 * @return Integer
	 * @exception DataAccessException
	 */
	@Override
	public int selectUserCountByDevice(String deviceId) throws DataAccessException {
		// The count statement must return a row, or unboxing to int throws NullPointerException.
		return (Integer) select("selectUserCountByDevice", deviceId);
	}

	/**
	 * 사용자의 사용 기기 수를 조회한다.
	 * 
	 * @param userNo 사용자 번호
	 * @return Integer
	 * @exception DataAccessException
	 */
	@Override
	public int selectDeviceCountByUserNo(Long userNo) throws DataAccessException {
		// Same unboxing rule: a missing count row fails instead of reading as 0.
		return (Integer) select("selectDeviceCountByUserNo", userNo);
	}

	/**
	 * 기기 사용자를 추가한다.
	 * 
	 * @param map 기기 ID, 사용자 번호
	 * @exception DataAccessException
	 */
	@Override
	public void insertDeviceUser(Map<String, Object> map) throws DataAccessException {
		// A duplicate key means the link already exists, so repeating the registration has no
		// effect. Every other DataAccessException still propagates.
		try {
			insert("insertDeviceUser", map);
		} catch (DuplicateKeyException ignore) {
			// 이미 등록된 기기 사용자는 무시한다
		}
	}

	/**
	 * 마지막 접속일을 갱신한다.
	 * 
	 * @param map 기기 ID, 사용자 번호
	 * @return int
	 * @exception DataAccessException
	 */
	@Override
	public int updateLastAccess(Map<String, Object> map) throws DataAccessException {
		// Returns the number of rows touched. 0 means no matching device and user pair.
		return update("updateLastAccess", map);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<PushSetting> listPushSetting(Map<String, Object> param) throws Exception {
		return (List<PushSetting>) list("listPushSetting", param);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<PushSetting> listPushSettingTime(Map<String, Object> param) throws Exception {
		return (List<PushSetting>) list("listPushSettingTime", param);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<PushTask> listPushTaskByPackageName(String packageName) throws Exception {
		return (List<PushTask>) list("listPushTaskByPackageName", packageName);
	}

	@Override
	public void insertPushSetting(PushSetting pushSetting) throws Exception {
		insert("insertPushSetting", pushSetting);
	}

	@Override
	public void insertPushSettingTime(PushSetting pushSetting) throws Exception {
		insert("insertPushSettingTime", pushSetting);
	}

	@Override
	public int updatePushSetting(PushSetting pushSetting) throws Exception {
		return update("updatePushSetting", pushSetting);
	}

	@Override
	public PushSetting selectPushSetting(Map<String, Object> param) throws Exception {
		return (PushSetting) select("selectPushSetting", param);
	}

	@Override
	public int updatePushSettingByToken(PushSetting pushSetting) throws Exception {
		return update("updatePushSettingByToken", pushSetting);
	}

	@Override
	public int updatePushSettingTime(PushSetting pushSetting) throws Exception {
		return update("updatePushSettingTime", pushSetting);
	}

	@Override
	public int deletePushSetting(PushSetting pushSetting) throws Exception {
		// Returns the number of deleted settings. 0 means nothing matched pushSetting.
		return delete("deletePushSetting", pushSetting);
	}

	@Override
	public int deletePushSettingTime(PushSetting pushSetting) throws Exception {
		// Returns the number of deleted time settings. 0 means nothing matched.
		return delete("deletePushSettingTime", pushSetting);
	}

	@Override
	public AppVersion selectAppVersion(Map<String, Object> param) throws DataAccessException {
		return (AppVersion) select("selectAppVersion", param);
	}

	@Override
	public int updatePushReceiveByApp(Map<String, Object> param) throws Exception {
		return update("updatePushReceiveByApp", param);
	}

	@Override
	public int updatePushReceiveByDevice(Map<String, Object> param) throws Exception {
		return update("updatePushReceiveByDevice", param);
	}

	@Override
	public Long selectUserNo(Map<String, Object> param) throws Exception {
		// The boxed Long keeps null when no user matches. Callers must check before unboxing.
		return (Long) select("selectUserNo", param);
	}

	@Override
	public Long selectUserNoByUser(String userId) throws Exception {
		// Null when userId is unknown.
		return (Long) select("selectUserNoByUser", userId);
	}

	@Override
	public Long selectUserNoByDevice(String deviceId) throws Exception {
		// Null when no user is linked to the device.
		return (Long) select("selectUserNoByDevice", deviceId);
	}

	@Override
	public AppVersion selectAppVersionByFile(Long appVersionId) throws DataAccessException {
		return (AppVersion) select("selectAppVersionByFile", appVersionId);
	}

	@Override
	public String selectAppId(String appKey) throws DataAccessException {
		return (String) select("selectAppId", appKey);
	}

	@Override
	public String getOracleDownId() throws DataAccessException {
		// The statement takes no parameter, and its result is read as a String.
		return (String) select("getOracleDownId");
	}

	@Override
	public void insertAppDownload(Map<String, Object> param) throws DataAccessException {
		insert("insertAppDownload", param);
	}

	@Override
	public List<Map<String, Object>> selectApkCertInfo(Map<String, Object> param) throws Exception {
		// Each row comes back as a raw column-name-to-value map.
		return (List<Map<String, Object>>) list("selectApkCertInfo", param);
	}
}
