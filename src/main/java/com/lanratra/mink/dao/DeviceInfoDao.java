/*
 * Data-access contract for devices, their links to users, and push notification settings and their
 * time entries. It also covers per-app and per-device push-receive updates, user-number lookups,
 * app version and id lookups, app-download recording and APK certificate info. Device records are
 * keyed by a String device id and users by a Long user number. Writes come as inserts returning
 * nothing, and as updates and deletes returning an int.
 */
package com.lanratra.mink.dao;

import com.lanratra.mink.dao.dto.AppVersion;
import com.lanratra.mink.dao.dto.DeviceInfo;
import com.lanratra.mink.asvc.dto.PushSetting;
import com.lanratra.mink.asvc.dto.PushTask;

import java.util.List;
import java.util.Map;

public interface DeviceInfoDao {
	DeviceInfo selectDeviceInfo(String deviceId) throws Exception;

	void insertDeviceInfo(DeviceInfo deviceInfo) throws Exception;

	int updateDeviceInfo(DeviceInfo deviceInfo) throws Exception;

	List<DeviceInfo> selectUserDeviceByUserNo(Long userNo) throws Exception;

	/**
	 * Removes device links selected by a parameter map rather than by a bare user number, unlike
	 * the lookup just above.
	 */
	int deleteUserDeviceByUserNo(Map<String, Object> params) throws Exception;

	DeviceInfo selectDeviceUser(Map<String, Object> params) throws Exception;
	/**
	 * Selects device-user links by last access date, alongside the separate suspension update
	 * below.
	 */
	List<DeviceInfo> selectDeviceUserByLastAccessDt(Map<String, Object> params) throws Exception;
	int updateDeviceSuspended(Map<String, Object> params) throws Exception;

	/**
	 * Counts in both directions: users sharing one device, and devices linked to one user.
	 */
	int selectUserCountByDevice(String deviceId) throws Exception;

	int selectDeviceCountByUserNo(Long userNo) throws Exception;

	void insertDeviceUser(Map<String, Object> params) throws Exception;

	int updateLastAccess(Map<String, Object> params) throws Exception;

	List<PushSetting> listPushSetting(Map<String, Object> params) throws Exception;
	List<PushSetting> listPushSettingTime(Map<String, Object> params) throws Exception;

	List<PushTask> listPushTaskByPackageName(String packageName) throws Exception;

	void insertPushSetting(PushSetting pushSetting) throws Exception;
	/**
	 * Push settings and their time entries have parallel insert, update and delete methods, each
	 * taking a PushSetting.
	 */
	void insertPushSettingTime(PushSetting pushSettingTime) throws Exception;

	int updatePushSetting(PushSetting pushSetting) throws Exception;
	PushSetting selectPushSetting(Map<String, Object> params) throws Exception;
	/**
	 * A second update path for push settings, matched by token rather than by the fields used in
	 * updatePushSetting.
	 */
	int updatePushSettingByToken(PushSetting pushSetting) throws Exception;
	int updatePushSettingTime(PushSetting pushSettingTime) throws Exception;
	int deletePushSetting(PushSetting pushSetting) throws Exception;
	int deletePushSettingTime(PushSetting pushSetting) throws Exception;

	AppVersion selectAppVersion(Map<String, Object> params) throws Exception;

	int updatePushReceiveByApp(Map<String, Object> params) throws Exception;
	int updatePushReceiveByDevice(Map<String, Object> params) throws Exception;

	/**
	 * Three ways to resolve a user number: by a parameter map, by logId, or by logIdDeviceId.
	 */
	Long selectUserNo(Map<String, Object> params) throws Exception;
	Long selectUserNoByUser(String logId) throws Exception;
	Long selectUserNoByDevice(String logIdDeviceId) throws Exception;

	/**
	 * App version lookup by file number, alongside the map-based selectAppVersion.
	 */
	AppVersion selectAppVersionByFile(Long fileNo) throws Exception;

	String selectAppId(String packageName) throws Exception;
	String getOracleDownId() throws Exception;

	void insertAppDownload(Map<String, Object> params) throws Exception;

	/**
	 * Certificate rows come back as plain maps rather than a DTO.
	 */
	List<Map<String, Object>> selectApkCertInfo(Map<String, Object> params) throws Exception;
}
