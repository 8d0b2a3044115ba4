/*
 * Admin-center service for devices, device logs, access statistics, push settings and target URLs;
 * every method delegates to DeviceDao and either stamps the current time on the object before a
 * write or reformats time and count fields on the rows returned by a read. Read methods change the
 * DAO's rows in place and return that same list. The recent-contact statistics method fills the
 * caller's params map with five one-day time windows, then pads missing days with zero rows. The
 * monthly login method also adds millisecond range bounds to params before querying.
 */
package com.lanratra.mink.asvc.service.impl;

import com.lanratra.mink.asvc.dao.CommonDao;
import com.lanratra.mink.asvc.dao.DeviceDao;
import com.lanratra.mink.asvc.dto.Device;
import com.lanratra.mink.asvc.dto.DeviceLog;
import com.lanratra.mink.asvc.dto.PushSetting;
import com.lanratra.mink.asvc.service.DeviceService;
import com.lanratra.mink.asvc.util.DateUtil;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.commons.util.MinkUtil;

import egovframework.rte.fdl.cmmn.EgovAbstractServiceImpl;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.RecoverableDataAccessException;
import org.springframework.stereotype.Service;

@Service("admincenter.deviceService")
public class DeviceServiceImpl extends EgovAbstractServiceImpl implements DeviceService{

	@Resource(name="admincenter.deviceDao")
	private DeviceDao deviceDao;

	@Resource(name="admincenter.commonDao")
	private CommonDao commonDao;

	public DeviceDao getDeviceDao() {
		return deviceDao;
	}

	/**
	 * Replaces the injected DAO; every later call on this instance goes to the new one.
	 */
	public void setDeviceDao(DeviceDao deviceDao) {
		this.deviceDao = deviceDao;
	}

	public CommonDao getCommonDao() {
		return commonDao;
	}

	public void setCommonDao(CommonDao commonDao) {
		this.commonDao = commonDao;
	}

	@Override
	public List<Device> searchSelectListAdmincenterDevice(Map<String, Object> params)
			throws DataAccessException {

		List<Device> deviceList = deviceDao.searchSelectListAdmincenterDevice(params);

		// Both timestamps are rewritten in place with MinkUtil.getListToDateTimeString, so the
		// caller receives the DAO's own Device objects in display form.
		for (Device device : deviceList) {
			device.setRegDt(MinkUtil.getListToDateTimeString(device.getRegDt()));
			device.setUpdDt(MinkUtil.getListToDateTimeString(device.getUpdDt()));
		}

		return deviceList;
	}

	@Override
	public int getSelectAdmincenterDeviceCount(Map<String, Object> params)
			throws DataAccessException {

		return deviceDao.getSelectAdmincenterDeviceCount(params);
	}

	@Override
	public Device getSelectAdmincenterDevice(Device device)
			throws DataAccessException {

		Device resultDevice = deviceDao.getSelectAdmincenterDevice(device);
		// A missing device comes back as null from the DAO and is passed through unformatted.
		if (resultDevice != null) {
			resultDevice.setRegDt(MinkUtil.getListToDateTimeString(resultDevice.getRegDt()));
			resultDevice.setUpdDt(MinkUtil.getListToDateTimeString(resultDevice.getUpdDt()));
		}
		return resultDevice;
	}

	@Override
	public Object insertAdmincenterDevice(Device device)
			throws DataAccessException {

		// Any regDt supplied by the caller is overwritten with the current time before the insert,
		// and the DAO's insert result is returned as is.
		device.setRegDt(DateUtil.toDateString(new Date()));
		return deviceDao.insertAdmincenterDevice(device);
	}

	@Override
	public int updateAdmincenterDevice(Device device)
			throws DataAccessException {

		device.setUpdDt(DateUtil.toDateString(new Date()));
		int res = deviceDao.updateAdmincenterDevice(device);
		// Push settings are switched off only when the update changed at least one row and the new
		// active state is "N" or "D"; the count from that second call is not added to res.
		if(res > 0) {
			if ("N".equals(device.getActiveSt()) || "D".equals(device.getActiveSt())) {
				deviceDao.updateDoNotUsePushSetting(device);
			}
		}
		return res;
	}

	@Override
	public int deleteAdmincenterDevice(Device device)
			throws DataAccessException {

		// The delete also stamps updDt, so the DAO receives a modification time along with the
		// key.
		device.setUpdDt(DateUtil.toDateString(new Date()));
		return deviceDao.deleteAdmincenterDevice(device);
	}

	@Override
	public List<DeviceLog> searchSelectListAdmincenterDeviceLog(
			Map<String, Object> params) throws DataAccessException {

		List<DeviceLog> deviceLogList = deviceDao.searchSelectListAdmincenterDeviceLog(params);

		for (DeviceLog deviceLog : deviceLogList) {
			// Log times use the third MinkUtil formatter, not the one used for regDt and updDt.
			deviceLog.setLogTm(MinkUtil.getListToDateTimeString3(deviceLog.getLogTm()));
		}

		return deviceLogList;
	}

	@Override
	public int getSelectAdmincenterDeviceLogCount(Map<String, Object> params)
			throws DataAccessException {

		return deviceDao.getSelectAdmincenterDeviceLogCount(params);
	}

	@Override
	public List<CaseInsensitiveMap<String,Object>> searchSelectListAdmincenterDeviceUserAccess(Map<String, Object> params)
			throws DataAccessException {

		List<CaseInsensitiveMap<String,Object>> userAccessList = deviceDao.searchSelectListAdmincenterDeviceUserAccess(params);

		for (CaseInsensitiveMap<String,Object> userAccess : userAccessList) {
			// Every row must carry a non-null LOG_TM, because toString() is called on it; the
			// case-insensitive map lets the DAO return the column in any letter case.
			userAccess.put("LOG_TM", MinkUtil.getListToDateTimeString3(userAccess.get("LOG_TM").toString()));
		}

		return userAccessList;
	}

	@Override
	public int getSelectAdmincenterDeviceUserAccessCount(Map<String, Object> params)
			throws DataAccessException {

		return deviceDao.getSelectAdmincenterDeviceUserAccessCount(params);
	}

	@Override
	public List<CaseInsensitiveMap<String,Object>> selectRecentContactStatistics(Map<String, Object> params)
			throws DataAccessException, ParseException {
		// Row i holds the date string for today minus i days in [i][0] and a "Y"/"N" flag in
		// [i][1] telling whether the query returned a row for that day.
		String[][] dayArray = new String[5][2];

		// The zeros are literal text in this pattern, so parsing a day string plus " 00:00:00"
		// yields local midnight of that day; a day string in another form throws ParseException to
		// the caller.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
		Calendar cal = Calendar.getInstance();
		Date date = cal.getTime();

		// ##################  0
		String recentDt0 = DateUtil.toDateStringDefaultType2(date);

		dayArray[0][0] = recentDt0;
		dayArray[0][1] = "N";

		cal = Calendar.getInstance();
		// Tomorrow's date is used only as the end of today's window, so day 0 covers today's
		// midnight up to, but not including, tomorrow's midnight.
		cal.add(Calendar.DATE, +1);

		date = cal.getTime();

		params.put("recentDt0", recentDt0);
		params.put("startDt0", format.parse(recentDt0 + " 00:00:00").getTime());
		params.put("endDt0", format.parse(DateUtil.toDateStringDefaultType2(date) + " 00:00:00").getTime());

		// ################## -1
		cal = Calendar.getInstance();
		// Each day starts from a fresh Calendar at the current time, so the offset is always
		// counted from now, not from the previous day.
		cal.add(Calendar.DATE, -1);

		date = cal.getTime();

		String recentDt1 = DateUtil.toDateStringDefaultType2(date);

		dayArray[1][0] = recentDt1;
		dayArray[1][1] = "N";


		params.put("recentDt1", recentDt1);
		params.put("startDt1", format.parse(recentDt1 + " 00:00:00").getTime());
		// Each earlier day's end bound reuses the next later day's start string; for example day 2
		// runs from midnight two days ago to midnight yesterday, so the five windows touch without
		// gaps.
		params.put("endDt1", format.parse(recentDt0 + " 00:00:00").getTime());



		// ################## -2
		cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -2);

		date = cal.getTime();

		String recentDt2 = DateUtil.toDateStringDefaultType2(date);

		dayArray[2][0] = recentDt2;
		dayArray[2][1] = "N";

		params.put("recentDt2", recentDt2);
		params.put("startDt2", format.parse(recentDt2 + " 00:00:00").getTime());
		params.put("endDt2", format.parse(recentDt1 + " 00:00:00").getTime());

		// ################## -3
		cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -3);

		date = cal.getTime();

		String recentDt3 = DateUtil.toDateStringDefaultType2(date);

		dayArray[3][0] = recentDt3;
		dayArray[3][1] = "N";

		params.put("recentDt3", recentDt3);
		params.put("startDt3", format.parse(recentDt3 + " 00:00:00").getTime());
		params.put("endDt3", format.parse(recentDt2 + " 00:00:00").getTime());

		// ################## -4
		cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -4);

		date = cal.getTime();

		String recentDt4 = DateUtil.toDateStringDefaultType2(date);

		dayArray[4][0] = recentDt4;
		dayArray[4][1] = "N";

		params.put("recentDt4", recentDt4);
		params.put("startDt4", format.parse(recentDt4 + " 00:00:00").getTime());
		params.put("endDt4", format.parse(recentDt3 + " 00:00:00").getTime());

		List<CaseInsensitiveMap<String,Object>> resultList = deviceDao.selectRecentContactStatistics(params);

		// Padding happens only when the query returned rows; an empty result is returned empty,
		// without placeholder days.
		if(null != resultList && resultList.size() > 0) {

			for(int idx = 0; idx < dayArray.length; idx++) {
				for (CaseInsensitiveMap<String,Object> tmpMap : resultList) {
					// Matching is exact string equality, so RECENT_DT must come back in the same
					// form as the day strings; a day that never matches gets a placeholder even if
					// the DAO had data for it.
					if(dayArray[idx][0].equals(tmpMap.get("RECENT_DT"))) {
						dayArray[idx][1] = "Y";
					}
				}
			}


			for(int idx = 0; idx < dayArray.length; idx++) {
				if(dayArray[idx][1].equals("N")) {

					// Placeholder rows use an empty package name and the count as the string "0",
					// so the caller sees all five days when any data exists.
					CaseInsensitiveMap<String,Object> insertMap = new CaseInsensitiveMap<String,Object>();

					insertMap.put("PACKAGE_NM", "");
					insertMap.put("ACCENT_CNT", "0");
					insertMap.put("RECENT_DT", dayArray[idx][0]);

					resultList.add(insertMap);
				}
			}

		}

		// The list, including placeholders, is sorted in place with DayAscCompare before it is
		// returned.
		Collections.sort(resultList, new DayAscCompare());

		return resultList;
	}


	@Override
	public List<CaseInsensitiveMap<String,Object>> searchSelectListAdmincenterDeviceBizAccess(Map<String, Object> params)
			throws DataAccessException {

		List<CaseInsensitiveMap<String,Object>> bizAccessList = deviceDao.searchSelectListAdmincenterDeviceBizAccess(params);

		for (CaseInsensitiveMap<String,Object> bizAccess : bizAccessList) {
			// Same rule as the user-access list: LOG_TM must be present and non-null in every row.
			bizAccess.put("LOG_TM", MinkUtil.getListToDateTimeString3(bizAccess.get("LOG_TM").toString()));
		}

		return bizAccessList;
	}

	@Override
	public int getSelectAdmincenterDeviceBizAccessCount(Map<String, Object> params)
			throws DataAccessException {

		return deviceDao.getSelectAdmincenterDeviceBizAccessCount(params);
	}

	@Override
	public List<DeviceLog> searchSelectListAdmincenterDeviceAccessDetail(Map<String, Object> params)
			throws DataAccessException {

		List<DeviceLog> accessDetailList = deviceDao.searchSelectListAdmincenterDeviceAccessDetail(params);

		for (DeviceLog accessDetail : accessDetailList) {
			accessDetail.setLogTm(MinkUtil.getListToDateTimeString3(accessDetail.getLogTm()));
		}

		return accessDetailList;
	}

	@Override
	public int getSelectAdmincenterDeviceAccessDetailCount(Map<String, Object> params)
			throws DataAccessException {

		return deviceDao.getSelectAdmincenterDeviceAccessDetailCount(params);
	}

	@Override
	public List<PushSetting> searchSelectListAdmincenterPushSetting(Map<String, Object> params)
			throws DataAccessException {

		List<PushSetting> pushSettingList = deviceDao.searchSelectListAdmincenterPushSetting(params);

		for (PushSetting pushSetting : pushSettingList) {
			// Push setting timestamps use the same formatter as the device list.
			pushSetting.setRegDt(MinkUtil.getListToDateTimeString(pushSetting.getRegDt()));
			pushSetting.setUpdDt(MinkUtil.getListToDateTimeString(pushSetting.getUpdDt()));
		}

		return pushSettingList;
	}

	@Override
	public int getSelectAdmincenterPushSettingCount(Map<String, Object> params)
			throws DataAccessException {

		return deviceDao.getSelectAdmincenterPushSettingCount(params);
	}

	@Override
	public int updateAdmincenterPushSetting(PushSetting pushSetting)
			throws DataAccessException {

		// Only updDt is stamped here; regDt on the object is passed to the DAO unchanged.
		pushSetting.setUpdDt(DateUtil.toDateString(new Date()));
		return deviceDao.updateAdmincenterPushSetting(pushSetting);
	}

	@Override
	public List<DeviceLog> searchSelectListAdmincenterTargetUrl(Map<String, Object> params)
			throws DataAccessException {

		// Target URL rows are returned without any time reformatting.
		return deviceDao.searchSelectListAdmincenterTargetUrl(params);
	}

	@Override
	public int getSelectAdmincenterTargetUrlCount(Map<String, Object> params)
			throws DataAccessException {

		return deviceDao.getSelectAdmincenterTargetUrlCount(params);
	}

	@Override
	public DeviceLog getSelectAdmincenterTargetUrl(DeviceLog deviceLog)
			throws DataAccessException {

		return deviceDao.getSelectAdmincenterTargetUrl(deviceLog);
	}

	@Override
	public Object insertAdmincenterTargetUrl(DeviceLog deviceLog)
			throws DataAccessException {

		// The DAO's return value is dropped and the caller gets its own argument back; unlike
		// device inserts, no regDt is stamped.
		deviceDao.insertAdmincenterTargetUrl(deviceLog);
		return deviceLog;
	}

	@Override
	public int updateAdmincenterTargetUrl(DeviceLog deviceLog)
			throws DataAccessException {

		// Updates stamp updDt, while the delete below passes the object through untouched.
		deviceLog.setUpdDt(DateUtil.toDateString(new Date()));
		return deviceDao.updateAdmincenterTargetUrl(deviceLog);
	}

	@Override
	public int deleteAdmincenterTargetUrl(DeviceLog deviceLog)
			throws DataAccessException {

		return deviceDao.deleteAdmincenterTargetUrl(deviceLog);
	}

	@Override
	public List<DeviceLog> searchSelectListAdmincenterDeviceLogLoginMonthList(Map<String, Object> params)
			throws DataAccessException {
		// 시간범위 계산
		try{
			// Both values must be Strings in yyyy-MM form; a missing value, wrong type or bad
			// format is caught below and rethrown as a RecoverableDataAccessException.
			String startDate = (String)params.get("startDate");
			String endDate = (String)params.get("endDate");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
			Date sdt = sdf.parse(startDate);
			Calendar csdt = Calendar.getInstance();
			csdt.setTime(sdt);
			// Parsing a year-month gives midnight on the first day of that month in local time, so
			// startDateTm is the first millisecond of the start month.
			params.put("startDateTm",csdt.getTimeInMillis());

			Date edt = sdf.parse(endDate);
			Calendar cedt = Calendar.getInstance();
			cedt.setTime(edt);
			// Moving one month forward makes endDateTm the first millisecond after the end month;
			// a December end rolls into January of the next year.
			cedt.add(Calendar.MONTH,1);
			params.put("endDateTm",cedt.getTimeInMillis());
		}catch(Exception e){
			throw new RecoverableDataAccessException("Can not prepare parameter for startDateTm and endDateTm. Check startDate and endDate.", e);
		}

		List<DeviceLog> deviceLogList = deviceDao.searchSelectListAdmincenterDeviceLogLoginMonthList(params);

		// Db2 일때만 처리.
		if("db2".equalsIgnoreCase(MinkConfig.getConfig().getDbType())){
			DecimalFormat df = new DecimalFormat("#,##0");
			String logCntStr = "";

			for (DeviceLog deviceLog : deviceLogList) {
				logCntStr = deviceLog.getLogCount();
				if(null != logCntStr && !logCntStr.contains(",")){
					deviceLog.setLogCount(df.format(Double.parseDouble(logCntStr)));
				}
			}

			return deviceLogList;
		}else{
			return deviceLogList;
		}
	}

	@Override
	public List<DeviceLog> searchSelectListAdmincenterDeviceLogLoginDateList(Map<String, Object> params)
			throws DataAccessException {

		// Unlike the monthly list, no range bounds are added here; params go to the DAO as given.
		List<DeviceLog> deviceLogList = deviceDao.searchSelectListAdmincenterDeviceLogLoginDateList(params);

		// Db2 일때만 처리.
		if("db2".equalsIgnoreCase(MinkConfig.getConfig().getDbType())){
			DecimalFormat df = new DecimalFormat("#,##0");
			String logCntStr = "";

			for (DeviceLog deviceLog : deviceLogList) {
				logCntStr = deviceLog.getLogCount();
				if(null != logCntStr && !logCntStr.contains(",")){
					deviceLog.setLogCount(df.format(Double.parseDouble(logCntStr)));
				}
			}

			return deviceLogList;
		}else{
			return deviceLogList;
		}
	}

	@Override
	public List<DeviceLog> searchSelectListAdmincenterDeviceLogLoginUserList(Map<String, Object> params)
			throws DataAccessException {

		List<DeviceLog> deviceLogList = deviceDao.searchSelectListAdmincenterDeviceLogLoginUserList(params);

		for (DeviceLog deviceLog : deviceLogList) {
			deviceLog.setLogTm(MinkUtil.getListToDateTimeString3(deviceLog.getLogTm()));
		}

		return deviceLogList;
	}

	@Override
	public int getSelectAdmincenterDeviceLogLoginUserCount(Map<String, Object> params)
			throws DataAccessException {

		return deviceDao.getSelectAdmincenterDeviceLogLoginUserCount(params);
	}

	@Override
	public int getSelectAdmincenterUserDeviceCount(Map<String, Object> params)
			throws DataAccessException {
		return deviceDao.getSelectAdmincenterUserDeviceCount(params);
	}

	@Override
	public List<Device> selectAdmincenterUserDevice(Map<String, Object> params)
			throws DataAccessException {

		List<Device> userDeviceList = deviceDao.selectAdmincenterUserDevice(params);

		for (Device ud : userDeviceList) {
			// Last access times use the second MinkUtil formatter, which differs from the ones
			// used for regDt and logTm.
			ud.setLastAccessDt(MinkUtil.getListToDateTimeString2(ud.getLastAccessDt()));
		}

		return userDeviceList;
	}

	@Override
	public List<CaseInsensitiveMap<String, Object>> searchSelectListAdmincenterDeviceAccess(
			Map<String, Object> params) throws DataAccessException {
		// These rows are returned raw, with no LOG_TM reformatting, unlike the user and biz access
		// lists.
		return deviceDao.searchSelectListAdmincenterDeviceAccess(params);
	}


}
