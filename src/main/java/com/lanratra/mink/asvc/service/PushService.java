/*
 * Declares the operations for push notifications, grouped into push data, push tasks, push logs
 * and push targets, plus helpers for package names, new push ids, device counts, push settings and
 * statistics. Data, task and log each pair a list search with a count taking the same Map<String,
 * Object> type, and data and task also have single lookups, inserts, updates and deletes keyed by
 * their own type. Some methods return CaseInsensitiveMap from Apache Commons Collections, so
 * callers can read keys without matching their letter case. Every method declares Spring's
 * unchecked DataAccessException.
 */
package com.lanratra.mink.asvc.service;

import com.lanratra.mink.asvc.dto.PushData;
import com.lanratra.mink.asvc.dto.PushLog;
import com.lanratra.mink.asvc.dto.PushSetting;
import com.lanratra.mink.asvc.dto.PushTarget;
import com.lanratra.mink.asvc.dto.PushTask;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.springframework.dao.DataAccessException;

public interface PushService {
	// DATA
	public List<PushData> searchSelectListAdmincenterPushData(Map<String, Object> map) throws DataAccessException ;
	public int getSelectAdmincenterPushDataCount(Map<String, Object> map) throws DataAccessException ;
	public PushData getSelectAdmincenterPushData(PushData pushData) throws DataAccessException ;
	public Object insertAdmincenterPushData(PushData pushData) throws DataAccessException ;
	public int updateAdmincenterPushData(PushData pushData) throws DataAccessException ;
	public int deleteAdmincenterPushData(PushData pushData) throws DataAccessException ;

	// TASK
	public List<PushTask> searchSelectListAdmincenterPushTask(Map<String, Object> map) throws DataAccessException ;
	public int getSelectAdmincenterPushTaskCount(Map<String, Object> map) throws DataAccessException ;
	public PushTask getSelectAdmincenterPushTask(PushTask pushTask) throws DataAccessException ;
	public Object insertAdmincenterPushTask(PushTask pushTask) throws DataAccessException ;
	public int updateAdmincenterPushTask(PushTask pushTask) throws DataAccessException ;
	public int deleteAdmincenterPushTask(PushTask pushTask) throws DataAccessException ;

	// LOG
	public List<PushLog> searchSelectListAdmincenterPushLog(Map<String, Object> map) throws DataAccessException ;
	public int getSelectAdmincenterPushLogCount(Map<String, Object> map) throws DataAccessException ;
	/**
	 * Logs can only be read: no insert, update or delete for PushLog is declared.
	 */
	public PushLog getSelectAdmincenterPushLog(PushLog pushLog) throws DataAccessException ;

	// TARGET
	public Object insertAdmincenterPushTarget(PushTarget pushTarget) throws DataAccessException ;
	public int deleteAdmincenterPushTarget(PushTarget pushTarget) throws DataAccessException ;
	public int updateAdmincenterPushTarget(PushTarget pushTarget) throws DataAccessException ;

	/**
	 * Takes only a PushData, while pushDataInsertInf below takes a PushData and a PushTarget
	 * together and returns a boxed Long.
	 */
	public Object insertAdmincenterPushDataTask(PushData pushData) throws DataAccessException ;
	public Long pushDataInsertInf(PushData pushData, PushTarget pushTarget) throws DataAccessException ;

	// PACKAGENAME 一覧を取得
	public List<String> getSelectAdmincenterPushTaskPackageNms() throws DataAccessException ;

	// PUSH_ID
	public long newPushId() throws DataAccessException;

	/**
	 * Takes the data, its task rows, its target rows and one more map as loosely typed maps and
	 * lists and returns nothing, so none of their keys are checked and no generated id comes back.
	 */
	public void insertPushDataByMap(Map<String, Object> pushDataMap, List<Map<String, Object>> pushTaskList, List<Map<String, Object>> pushTargetList, Map<String, Object> pushDataStMap) throws DataAccessException ;
	/**
	 * The same kind of count is reachable by a String userId or a Long userNo; both return a boxed
	 * Integer, so unboxing a null result throws NullPointerException.
	 */
	public Integer getUserDeviceCountByUserId(String userId) throws DataAccessException;
	public Integer getUserDeviceCountByUserNo(Long userNo) throws DataAccessException;
	public Long getResourceIdByPushId(Long pushId) throws DataAccessException;
	
	// PUSH AGREE
	public Integer insertAdmincenterPushSetting(Map<String, Object> param) throws DataAccessException ;
	public List<Map<String, Object>> getSelectAdmincenterPushTokenList() throws DataAccessException ;
	public List<CaseInsensitiveMap<String, String>> getSelectAdmincenterPushTaskList(Map<String, Object> pushTaskParam) throws DataAccessException ;
	/**
	 * Returns a List<PushSetting> rather than a count, unlike the update below, which returns an
	 * int.
	 */
	public List<PushSetting> insertDeviceInPushTask(Map<String, Object> settingMap) throws DataAccessException ;
	public int updateDeviceInPushTask(Map<String, Object> settingMap) throws DataAccessException ;

	//Push Stats
	public List<CaseInsensitiveMap<String, Object>> searchSelectListAdmincenterPushLogStats(Map<String, Object> map) throws DataAccessException;

}
