/*
 * Stores device registration data and per-task push notification settings, and serves push task
 * lists, push receipts and file downloads. There are two kinds of entry point. Handlers taking a
 * MinkRunnable and a Param list append a result with appendRParam, and a matching *Converter
 * method turns that result into RParam columns and rows. Handlers taking a Map instead return a
 * string: empty on success, "[Error] -217 " plus the exception message on failure, or a table
 * encoded with '\b' between columns and '\f' after each row. Each handler looks up the
 * DeviceInfoMgr bean "server.deviceInfoMgr" inside its try block, so a lookup failure is reported
 * like any storage failure. The main write path runs from saveDeviceInfo or savePushInfo into
 * savePushSettingByPackageName, which brings a device's stored settings for a package in line with
 * that package's task list.
 */
package com.lanratra.mink.connector.login;

import com.lanratra.mink.commons.MinkTotalConstants;
import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.commons.httpclient.MinkHttpClient;
import com.lanratra.mink.commons.util.ApplicationContextUtil;
import com.lanratra.mink.commons.util.DateUtil;
import com.lanratra.mink.commons.util.FileDownloadUtil;
import com.lanratra.mink.commons.util.IOTools;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.commons.util.MinkUtil;
import com.lanratra.mink.connector.MinkRunnable;
import com.lanratra.mink.connector.appversion.AppVerChk;
import com.lanratra.mink.core.protocol.Mink;
import com.lanratra.mink.core.protocol.Param;
import com.lanratra.mink.core.protocol.ParamMode;
import com.lanratra.mink.core.protocol.ParamType;
import com.lanratra.mink.core.protocol.RParam;
import com.lanratra.mink.dao.DeviceInfoMgr;
import com.lanratra.mink.dao.dto.DeviceInfo;
import com.lanratra.mink.asvc.dto.PushSetting;
import com.lanratra.mink.asvc.dto.PushTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Device information with push notification setting information.
 */
public class Device implements MinkTotalConstants {

	/**
	 * Per-instance SLF4J logger; every trace and debug call is guarded by its level check, so the
	 * strings are built only when that level is on.
	 */
	private Logger log = LoggerFactory.getLogger(Device.class);
	
	/* =======================================================
	 * Save device info
	 * ======================================================= */
	private int saveDeviceInfo(MinkRunnable runnable, List<Param> params, Connection connection, boolean finish) throws MinkException {
		if(log.isTraceEnabled()) { log.trace("Device.saveDeviceInfo is called."); }
		// 파라미터 처리
		Mink mink = params.get(0).getParent().getParant().getParent();
		// The user number and device id come from the Mink object reached through the first
		// Param's parents, so params must not be empty; get(0) on an empty list throws before the
		// try block and is not wrapped as -217.
		Long userNo = mink.getUserno();
		String deviceId = mink.getDeviceid();
		// Both DTOs get the same device id, which later keys the device row and the lookup of
		// existing push settings.
		DeviceInfo paramDeviceInfo = new DeviceInfo();
		PushSetting paramPushSetting = new PushSetting();
		paramDeviceInfo.setDeviceId(deviceId);
		paramPushSetting.setDeviceId(deviceId);
		
		// Several names write the same field (model/modelNo, type/osTp, appName/packageNm,
		// pushType/serviceTp, pushKey/pushToken), and the later Param in list order wins; e.g.
		// model=A then modelNo=B leaves modelNo B. Unknown names are ignored.
		int paramSize = params.size();
		Param param = null;
		for(int i=0; i<paramSize; i++) {
			param = params.get(i);
			String nm = param.getName();
			String v = param.getValue();
			if("model".equals(nm)) { // 모델명
				paramDeviceInfo.setModelNo(v);
			}
			else if("phone".equals(nm)) { // 전화번호
				paramDeviceInfo.setPhoneNo(v);
			}
			else if("type".equals(nm)) { // OS 타입
				paramDeviceInfo.setOsTp(v);
			}
			else if("appName".equals(nm)) { // 어플리케이션 Id
				paramPushSetting.setPackageNm(v);
			}			
			else if("pushType".equals(nm)) { // 푸시 타입
				paramPushSetting.setServiceTp(v);
			}
			else if("pushKey".equals(nm)) { // 푸시 키 값
				paramPushSetting.setPushToken(v);
			}
			else if("modelNo".equals(nm)) { // 모델 번호
				paramDeviceInfo.setModelNo(v);
			}
			else if("osTp".equals(nm)) { // OS 타입
				paramDeviceInfo.setOsTp(v);
			}
			else if("osNm".equals(nm)) { // OS 이름
				paramDeviceInfo.setOsNm(v);
			}
			else if("osVersion".equals(nm)) { // OS 버전
				paramDeviceInfo.setOsVersion(v);
			}
			else if("phoneNo".equals(nm)) { // 전화번호
				paramDeviceInfo.setPhoneNo(v);
			}
			else if("wifiMacAddr".equals(nm)) { // WiFi MAC 어드레스
				paramDeviceInfo.setWifiMacAddr(v);
			}
			else if("packageNm".equals(nm)) { // 패키지 이름
				paramPushSetting.setPackageNm(v);
			}
			else if("serviceTp".equals(nm)) { // 푸시 서비스 명
				paramPushSetting.setServiceTp(v);
			}
			else if("pushToken".equals(nm)) { // 푸시 토큰
				paramPushSetting.setPushToken(v);
			}
			else if("bundleId".equals(nm)) { // 번들 ID
				paramPushSetting.setAppBundleId(v);
			}
			else if("phoneNumber".equals(nm)) { // 전화번호
				paramPushSetting.setPhoneNumber(v);
			}
		}
		
		// pushsetting에 전화번호 누락 시 디바이스 정보에서 전화번호 복사
		if(StringUtils.isNotBlank(paramDeviceInfo.getPhoneNo()) 
				&& StringUtils.isBlank(paramPushSetting.getPhoneNumber())) {
			// The copy happens before storage, so the push setting keeps the real number even when
			// saveDeviceInfo(DeviceInfoMgr, ...) later masks the device row's phone as "-".
			paramPushSetting.setPhoneNumber(paramDeviceInfo.getPhoneNo());
		}
		
		try {
			DeviceInfoMgr deviceInfoMgr = ApplicationContextUtil.getBean("server.deviceInfoMgr", DeviceInfoMgr.class);
			// Whether a device row already exists for this id decides between insert and update
			// below.
			DeviceInfo dbDeviceInfo = deviceInfoMgr.selectDeviceInfo(paramDeviceInfo.getDeviceId());
			// Both registering and updating user are set to the caller's number, because the same
			// DTO serves either path.
			paramDeviceInfo.setRegNo(userNo);
			paramDeviceInfo.setUpdNo(userNo);
			
			// 디바이스 정보
			if(dbDeviceInfo == null) { // 신규
				saveDeviceInfo(deviceInfoMgr, paramDeviceInfo, true);
			}
			else {	// 수정
				saveDeviceInfo(deviceInfoMgr, paramDeviceInfo, false);
			}
			// Push settings are synced on both the new and the existing device path; the call does
			// nothing when no package name arrived (appName or packageNm).
			savePushSettingByPackageName(deviceInfoMgr, paramPushSetting, userNo);
			// initDevice passes false here so that no "true" result row is added to its response;
			// the public overload passes true.
			if (finish) {
				runnable.appendRParam(ParamMode.RESULT, ParamType.TABLE, "true");
			}
			
			return 0;
		}
		catch(Exception e) {
			String msg = "Can't save the device info.";
			log.error(msg, e);
			// Any failure, including the bean lookup, is logged and rethrown as MinkException code
			// -217 with the original cause.
			throw new MinkException(-217, msg, e);
		}
	}
	
	/**
	 * Entry point for the device-save request; it appends a "true" RESULT param that
	 * saveDeviceInfoConverter turns into a one-cell table.
	 */
	public int saveDeviceInfo(MinkRunnable runnable, List<Param> params, Connection connection) throws MinkException {
		return saveDeviceInfo(runnable, params, connection, true);
	}	
	
	/**
	 * Produces one column "RETURN" and one row holding result cast to String, e.g. "true" from the
	 * save handler; a non-String result would throw ClassCastException.
	 */
	public void saveDeviceInfoConverter(Object result, RParam rparam) throws MinkException {
		if(log.isTraceEnabled()) { log.trace("Device.saveDeviceInfoConverter is called."); }
		
		// Column 정보 추가
		List<String> colnames = new ArrayList<String>(); // 컬럼 명
		colnames.add("RETURN");
		rparam.setColnames(colnames);		

		// Row 정보 추가
		List<String> row = new ArrayList<String>(); // 컬럼의 값
		row.add((String)result);
		List<List<String>> rows = new ArrayList<List<String>>(); // 로설트 값들
		rows.add(row);

		// 값 설정
		rparam.setRows(rows);		
	}

	/**
	 * Shared insert/update step; the insert flag comes from whether selectDeviceInfo found a row
	 * for the device id.
	 */
	private void saveDeviceInfo(DeviceInfoMgr deviceInfoMgr, DeviceInfo deviceInfo, boolean insert) throws Exception {
		
		// The config key defaults to "true" when absent; only the value "false" (any case)
		// replaces the phone number with "-" before it is written.
		if("false".equalsIgnoreCase(MinkConfig.getConfig().get("allow.device.personal.data.saved", "true"))) {
			deviceInfo.setPhoneNo("-");
		}
		
		if(insert) { // 신규
			// Only new rows get active "Y", not-deleted "N" and a registration timestamp; updates
			// set just the update timestamp.
			deviceInfo.setActiveSt("Y");
			deviceInfo.setDeleteYn("N");
			deviceInfo.setRegDt(DateUtil.format());
			deviceInfoMgr.insertDeviceInfo(deviceInfo);
		}
		else { // 수정
			deviceInfo.setUpdDt(DateUtil.format());
			deviceInfoMgr.updateDeviceInfo(deviceInfo);
		}
	}
	
	/**
	 * Brings stored push settings for one device and package in line with the package's task list:
	 * tasks with no setting get one inserted, matched settings are updated, and settings whose
	 * task is no longer listed are deleted.
	 */
	private void savePushSettingByPackageName(DeviceInfoMgr deviceInfoMgr, PushSetting paramPushSetting, 
			Long userNo) throws Exception {
		// The incoming pushYn is read once up front because the insert branch overwrites
		// paramPushSetting's pushYn with "Y"; later tasks and the final "N" check still see the
		// caller's original value.
		String paramPushYn = paramPushSetting.getPushYn();
		String paramDeviceId = paramPushSetting.getDeviceId();
		String packageNm = paramPushSetting.getPackageNm();
		// Without a package name no task list can be found, so nothing is stored or deleted.
		if(StringUtils.isBlank(packageNm)) return;
		
		// 해당 package에 속한 task 정보 읽어옴
		List<PushTask> pushTasks = deviceInfoMgr.listPushTaskByPackageName(packageNm);
		
		// push setting 정보를 가져오고, task와 매칭되지 않고 남은 정보는 이후에 삭제
		List<PushSetting> pushSettings = deviceInfoMgr.listPushSetting(paramDeviceId, paramPushSetting.getPackageNm());
		
		// 현재 시간 작성
		String dt = DateUtil.format();

		// task 정보가 있을 경우에만 처리
		if(pushTasks != null && pushTasks.size() > 0) {
			// A day flag that arrived as blank becomes "N", while null is kept; a non-null sunYn
			// is what later turns on the time-table writes. For example sunYn="" becomes "N" and
			// time rows are written, while sunYn=null (as from saveDeviceInfo) skips them.
			if(paramPushSetting.getSunYn() != null && StringUtils.isBlank(paramPushSetting.getSunYn())) {paramPushSetting.setSunYn("N");}
			if(paramPushSetting.getMonYn() != null && StringUtils.isBlank(paramPushSetting.getMonYn())) {paramPushSetting.setMonYn("N");}
			if(paramPushSetting.getTueYn() != null && StringUtils.isBlank(paramPushSetting.getTueYn())) {paramPushSetting.setTueYn("N");}
			if(paramPushSetting.getWedYn() != null && StringUtils.isBlank(paramPushSetting.getWedYn())) {paramPushSetting.setWedYn("N");}
			if(paramPushSetting.getThuYn() != null && StringUtils.isBlank(paramPushSetting.getThuYn())) {paramPushSetting.setThuYn("N");}
			if(paramPushSetting.getFriYn() != null && StringUtils.isBlank(paramPushSetting.getFriYn())) {paramPushSetting.setFriYn("N");}
			if(paramPushSetting.getSatYn() != null && StringUtils.isBlank(paramPushSetting.getSatYn())) {paramPushSetting.setSatYn("N");}
			// The same paramPushSetting object is reused for each unmatched task, with only
			// taskId, pushYn and registration fields overwritten before each insert.
			for(PushTask pt:pushTasks) {
				Long taskId = pt.getTaskId();
				// extractPushSetting removes the match from pushSettings, so once the loop ends
				// that list holds only settings with no current task.
				PushSetting ps = extractPushSetting(pushSettings, taskId);
				if(ps == null) { // 신규 등록이 필요한 경우
					paramPushSetting.setTaskId(taskId);
					// A first-time setting defaults to push enabled when the caller sent no
					// pushYn.
					if(StringUtils.isBlank(paramPushYn)) {paramPushSetting.setPushYn("Y");}
					paramPushSetting.setRegNo(userNo);
					paramPushSetting.setRegDt(dt);
					deviceInfoMgr.insertPushSetting(paramPushSetting);
					//If Time Set Send Do
					if (paramPushSetting.getSunYn() != null) {
						deviceInfoMgr.insertPushSettingTime(paramPushSetting);
					}
				}
				else { // 업데이트가 필요한 경우
					// An update overwrites only the fields that arrived non-blank; blank input
					// keeps the stored token, service type, pushYn, bundle id and phone.
					if(StringUtils.isNotBlank(paramPushSetting.getPushToken())) {ps.setPushToken(paramPushSetting.getPushToken());}
					if(StringUtils.isNotBlank(paramPushSetting.getServiceTp())) {ps.setServiceTp(paramPushSetting.getServiceTp());}
					if(StringUtils.isNotBlank(paramPushYn)) {ps.setPushYn(paramPushYn);}
					if(StringUtils.isNotBlank(paramPushSetting.getAppBundleId())) {ps.setAppBundleId(paramPushSetting.getAppBundleId());}
					if(StringUtils.isNotBlank(paramPushSetting.getPhoneNumber())) {ps.setPhoneNumber(paramPushSetting.getPhoneNumber());}
					ps.setUpdNo(userNo);
					ps.setUpdDt(dt);
					deviceInfoMgr.updatePushSetting(ps);
					//If Time Set Send Do
					if (paramPushSetting.getSunYn() != null) {
						//기존 TIME 정보에 수정정보 덮어 쓰기.
						ps.setSunYn(paramPushSetting.getSunYn());
						ps.setMonYn(paramPushSetting.getMonYn());
						ps.setTueYn(paramPushSetting.getTueYn());
						ps.setWedYn(paramPushSetting.getWedYn());
						ps.setThuYn(paramPushSetting.getThuYn());
						ps.setFriYn(paramPushSetting.getFriYn());
						ps.setSatYn(paramPushSetting.getSatYn());
						ps.setTimeFrom(paramPushSetting.getTimeFrom());
						ps.setTimeTo(paramPushSetting.getTimeTo());
						// Upsert of the time row: if the update changes zero rows, no time row
						// exists yet for this setting, so one is inserted.
						int updated = 0;
						updated = deviceInfoMgr.updatePushSettingTime(ps);
						if (updated <= 0) {
							//만약 업데이트된게 없다면 쿼리 실행 할 데이타가 없다는 의미-->그럼 인서트 해야지
							deviceInfoMgr.insertPushSettingTime(ps);
						}
					}
				}
				//If pushyn=="N" 
				if("N".equalsIgnoreCase(paramPushYn)) {
					// 저장된 push setting의 pushYn만 N으로 갱신
					PushSetting ups = deviceInfoMgr.selectPushSetting(paramDeviceId,taskId);
					// When the caller turned push off, the stored row for this device and task is
					// re-read and its pushYn set to "N" through the token-based update as well,
					// whether it was just inserted or updated.
					if(ups != null) {
						ups.setPushYn("N");
						deviceInfoMgr.updatePushSettingByToken(ups);
					}
				}
			}
		}
		
		// 남아 있는 pushsetting 정보 삭제 처리
		for(PushSetting ps:pushSettings) {
			// Deletes settings left unmatched, for example a task removed from the package; if the
			// package has no tasks at all, every stored setting for the device and package is
			// deleted. Time rows are deleted only when day flags were supplied.
			deviceInfoMgr.deletePushSetting(ps);
			//If Time Set Send Do
			if (paramPushSetting.getSunYn() != null) {
				deviceInfoMgr.deletePushSettingTime(ps);
			}
		}
	}
	
	/**
	 * "List<PushSetting>"에서 taskId가 일치하는 PushSetting 객체를 찾아서 돌려 준다. Task Id가 일치하지 않는다면 null를 돌려 준다.
	 * <p>
	 * 일치하는 객체를 찾았다면 "List<PushSetting>"에서 해당 객체를 삭제하면서 돌려 준다. 
	 * 
	 * @param pushSettings List of PushSetting
	 */
	private PushSetting extractPushSetting(List<PushSetting> pushSettings, Long taskId) {
		// A null or empty list, or a null task id, yields null, which the caller treats as "insert
		// a new setting".
		if(pushSettings == null || pushSettings.size() <= 0) return null;
		if(taskId == null) return null;
		for(PushSetting ps:pushSettings) {
			// Long.equals compares by value, so boxed ids such as 1000L match even when they are
			// distinct objects, where == could fail.
			if(taskId.equals(ps.getTaskId())) {
				// Removing during the for-each is harmless here because the method returns at
				// once, before the iterator advances.
				pushSettings.remove(ps);
				return ps;
			}
		}
		
		return null;
	}	

	
	/* =======================================================
	 * Save push info.
	 * ======================================================= */
	public String savePushSetting(Map<String, String> params, Object connection) {
		if(log.isTraceEnabled()) { log.trace("Device.savePushSetting is called."); }
		// userno arrives as a string and is turned into a Long by MinkUtil.nullToLong; all other
		// values pass through as received, null when absent.
		Long userNo = MinkUtil.nullToLong(params.get("userno"));
		String deviceId = params.get("deviceid");
		String serviceTp = params.get("serviceTp"); // 푸시 서비스 명
		String pushToken = params.get("pushToken"); // 푸시 토큰
		String packageNm = params.get("packageNm"); // 패키지 이름
		String pushYn = params.get("pushYn");
		String jsonStr = params.get("pushSetting"); // Task별 푸시여부 설정(JSON 형태)
		String sunYn = params.get("sunYn"); // 요일별, 시간대 설정
		String monYn = params.get("monYn");
		String tueYn = params.get("tueYn");
		String wedYn = params.get("wedYn");
		String thuYn = params.get("thuYn");
		String friYn = params.get("friYn");
		String satYn = params.get("satYn");
		String timeFrom = params.get("timeFrom");
		String timeTo = params.get("timeTo");
		
		try {
			savePushInfo(userNo, deviceId, serviceTp, pushToken, packageNm, pushYn, jsonStr, 
					sunYn, monYn,  tueYn, wedYn, thuYn,  friYn, satYn, timeFrom, timeTo);
			// An empty string means success to the caller; failures return "[Error] -217 "
			// followed by the exception message instead of throwing.
			return "";
		}
		catch(Exception e) {
			log.error("Can't save the push info.", e);
			return new StringBuilder("[Error] -217 ").append(e.getMessage()).toString();
		}
	}
	
	/**
	 * Chooses between two storage modes by package name: with a package, settings are synced per
	 * task of that package, including day and time fields; without one, a JSON list of
	 * taskId/pushYn pairs is parsed and saved in bulk, and the day and time fields are not used.
	 */
	private void savePushInfo(Long userNo, String deviceId, String serviceTp, String pushToken, String packageNm,
			String pushYn, String jsonStr, String sunYn, String monYn, String tueYn, 
			String wedYn, String thuYn, String friYn, String satYn, String timeFrom, String timeTo) throws Exception {

		DeviceInfoMgr deviceInfoMgr = ApplicationContextUtil.getBean("server.deviceInfoMgr", DeviceInfoMgr.class);
		if(StringUtils.isNotBlank(packageNm)) {
			PushSetting ps = new PushSetting();
			ps.setDeviceId(deviceId);
			ps.setPackageNm(packageNm);
			ps.setPushYn(pushYn);
			ps.setPushToken(pushToken);
			ps.setServiceTp(serviceTp);
			ps.setSunYn(sunYn);
			ps.setMonYn(monYn);
			ps.setTueYn(tueYn);
			ps.setWedYn(wedYn);
			ps.setThuYn(thuYn);
			ps.setFriYn(friYn);
			ps.setSatYn(satYn);
			ps.setTimeFrom(timeFrom);
			ps.setTimeTo(timeTo);
			savePushSettingByPackageName(deviceInfoMgr, ps, userNo);
		}
		else {
			// A blank jsonStr gives an empty list, which is still passed to
			// deviceInfoMgr.savePushSetting.
			List<PushSetting> pss = parsePushSetting(jsonStr, userNo, deviceId, pushToken, serviceTp);
			deviceInfoMgr.savePushSetting(pss);
		}
	}
	
	
	/**
	 * Param-list twin of savePushSetting; it reads the same names, but the user number and device
	 * id come from the Mink object rather than from params.
	 */
	public int savePushInfo(MinkRunnable runnable, List<Param> params, Connection connection) throws MinkException {
		if(log.isTraceEnabled()) { log.trace("Device.savePushInfo is called."); }
		Mink mink = params.get(0).getParent().getParant().getParent();
		Long userNo = mink.getUserno();
		String deviceId = mink.getDeviceid();
		
		String serviceTp = null; // 푸시 서비스 명
		String pushToken = null; // 푸시 토큰
		String packageNm = null; // 패키지 이름
		String pushYn = null;
		String jsonStr = null; // Task별 푸시여부 설정(JSON 형태)
		String sunYn = null; // 요일별, 시간대 설정
		String monYn = null;
		String tueYn = null;
		String wedYn = null;
		String thuYn = null;
		String friYn = null;
		String satYn = null;
		String timeFrom = null;
		String timeTo = null;
		
		int paramSize = params.size();
		Param param = null;
		// As in saveDeviceInfo, a repeated name keeps the last value and unknown names are
		// ignored.
		for(int i=0; i<paramSize; i++) {
			param = params.get(i);
			String nm = param.getName();
			String v = param.getValue();
			if("serviceTp".equals(nm)) { // 푸시 서비스 명
				serviceTp = v;
			}
			else if("pushToken".equals(nm)) { // 푸시 토큰
				pushToken = v;
			}
			else if("packageNm".equals(nm)) { // 패키지 이름
				packageNm = v;
			}
			else if("pushYn".equals(nm)) {
				pushYn = v;
			}			
			else if("pushSetting".equals(nm)) { // Task별 푸시여부 설정(JSON 형태)
				jsonStr = v;
			}
			else if("sunYn".equals(nm)) {
				sunYn = v;
			}
			else if("monYn".equals(nm)) {
				monYn = v;
			}			
			else if("tueYn".equals(nm)) {
				tueYn = v;
			}			
			else if("wedYn".equals(nm)) {
				wedYn = v;
			}
			else if("thuYn".equals(nm)) {
				thuYn = v;
			}			
			else if("friYn".equals(nm)) {
				friYn = v;
			}
			else if("satYn".equals(nm)) {
				satYn = v;
			}
			else if("timeFrom".equals(nm)) {
				timeFrom = v;
			}
			else if("timeTo".equals(nm)) {
				timeTo = v;
			}
		}
		
		try {
			savePushInfo(userNo, deviceId, serviceTp, pushToken, packageNm, pushYn, jsonStr,
					sunYn, monYn,  tueYn, wedYn, thuYn,  friYn, satYn, timeFrom, timeTo);
			// The result is the string "true"; savePushInfoConverter adds no columns or rows for
			// it.
			runnable.appendRParam(ParamMode.RESULT, ParamType.STRING, "true");
			
			return 0;
		}
		catch(Exception e) {
			String msg = "Can't save the push info.";
			log.error(msg, e);
			throw new MinkException(-217, msg, e);
		}
	}
	

	/**
	 * Expects a JSON array of objects, e.g. [{"taskId":3,"pushYn":"Y"}], which gives one
	 * PushSetting with task 3, push on, and the shared device id, token, service type, user and
	 * timestamp.
	 */
	private List<PushSetting> parsePushSetting(String jsonStr, Long userNo, String deviceId, String pushToken, String serviceTp) throws Exception {
		if(log.isTraceEnabled()) { log.trace("Device.parsePushSetting is called."); }
		ArrayList<PushSetting> arrPushSetting = new ArrayList<PushSetting>();

		if(StringUtils.isBlank(jsonStr)) return arrPushSetting;
		
		JSONArray jarr = JSONArray.fromObject(jsonStr);
		if(log.isDebugEnabled()) { log.debug(new StringBuilder("JSONArray = ").append(jarr).toString()); }
		int jrSize = jarr.size();
		String dt = DateUtil.format();

		for(int i=0;i<jrSize;i++) { 
			JSONObject jtemp = jarr.getJSONObject(i); // taskId, pushYn

			PushSetting pushSetting = new PushSetting();
			pushSetting.setDeviceId(deviceId);
			pushSetting.setPushToken(pushToken);
			pushSetting.setServiceTp(serviceTp);
			pushSetting.setRegNo(userNo);
			pushSetting.setRegDt(dt);
			pushSetting.setUpdNo(userNo);
			pushSetting.setUpdDt(dt);
			// Going through nullToString before nullToLong accepts taskId as either a JSON number
			// or a JSON string.
			pushSetting.setTaskId(MinkUtil.nullToLong(MinkUtil.nullToString(jtemp.get("taskId"))));
			pushSetting.setPushYn((String)jtemp.get("pushYn"));
			
			arrPushSetting.add(pushSetting);
		}

		return arrPushSetting;
	}

	/**
	 * Intentionally empty: savePushInfo's "true" result adds no columns or rows to rparam.
	 */
	public void savePushInfoConverter(Object result, RParam rparam) throws MinkException {
		
	}
	
	
	/* =======================================================
	 * List push info.
	 * ======================================================= */
	public String listPushSetting(Map<String, String> params, Object connection) {
		// The device id key is lowercase "deviceid" here, matching savePushSetting and
		// receivePush.
		String deviceId = params.get("deviceid");
		String packageNm = params.get("packageNm");
		
		try {
			DeviceInfoMgr deviceInfoMgr = ApplicationContextUtil.getBean("server.deviceInfoMgr", DeviceInfoMgr.class);
			List<PushSetting> pushInfo = deviceInfoMgr.listPushSetting(deviceId, packageNm);
			List<PushSetting> pushInfoTime = deviceInfoMgr.listPushSettingTime(deviceId, packageNm);
			
			// 메시지를 만든다.
			// Header
			StringBuilder sb = new StringBuilder();
			// First table: a header row, then one row per setting, with '\b' between columns and
			// '\f' ending each row; null fields are written as the text "null" by StringBuilder.
			sb.append("device_id").append('\b').append("task_id").append('\b').append("task_nm").append('\b').append("push_yn").append('\f');
			// Row
			for(PushSetting p:pushInfo) {
				sb.append(p.getDeviceId()).append('\b');
				sb.append(p.getTaskId()).append('\b');
				sb.append(p.getTaskNm()).append('\b');
				sb.append(p.getPushYn()).append('\f');
			}
			//Table End
			sb.append("{{{+pushTimeSetting+}}}").append('\f');
			
			//Column Row Declare
			sb.append("device_id").append('\b');
			sb.append("task_id").append('\b');
			sb.append("sun_yn").append('\b');
			sb.append("mon_yn").append('\b');
			sb.append("tue_yn").append('\b');
			sb.append("wed_yn").append('\b');
			sb.append("thu_yn").append('\b');
			sb.append("fri_yn").append('\b');
			sb.append("sat_yn").append('\b');
			sb.append("time_from").append('\b');
			sb.append("time_to").append('\f');
			for(PushSetting p:pushInfoTime) {
				sb.append(p.getDeviceId()).append('\b');
				sb.append(p.getTaskId()).append('\b');
				sb.append(p.getSunYn()).append('\b');
				sb.append(p.getMonYn()).append('\b');
				sb.append(p.getTueYn()).append('\b');
				sb.append(p.getWedYn()).append('\b');
				sb.append(p.getThuYn()).append('\b');
				sb.append(p.getFriYn()).append('\b');
				sb.append(p.getSatYn()).append('\b');
				sb.append(p.getTimeFrom()).append('\b');
				sb.append(p.getTimeTo()).append('\f');
			}

			return sb.toString();
		}
		catch(Exception e) {
			log.error("Can't read the push info.", e);
			return new StringBuilder("[Error] -217 ").append(e.getMessage()).toString();
		}
	}
	
	/**
	 * Returns only the task-level settings as a table; unlike listPushSetting, day and time data
	 * are not included.
	 */
	public int listPushInfo(MinkRunnable runnable, List<Param> params, Connection connection) throws MinkException {
		if(log.isTraceEnabled()) { log.trace("Device.listPushInfo is called."); }
		String deviceId = params.get(0).getParent().getParant().getParent().getDeviceid();
		String packageNm = null; // 패키지 이름
		
		int paramSize = params.size();
		Param param = null;
		for(int i=0; i<paramSize; i++) {
			param = params.get(i);
			String nm = param.getName();
			String v = param.getValue();
			if("packageNm".equals(nm)) { // 패키지 이름
				packageNm = v;
			}
		}

		try {
			DeviceInfoMgr deviceInfoMgr = ApplicationContextUtil.getBean("server.deviceInfoMgr", DeviceInfoMgr.class);
			List<PushSetting> pushInfo = deviceInfoMgr.listPushSetting(deviceId, packageNm);
			runnable.appendRParam(ParamMode.RESULT, ParamType.TABLE, pushInfo);
			return 0;
		}
		catch(Exception e) {
			String msg = "Can't read the push info.";
			log.error(msg, e);
			throw new MinkException(-217, msg, e);
		}
	}
	
	public void listPushInfoConverter(Object result, RParam rparam) throws MinkException {
		if(log.isTraceEnabled()) { log.trace("Device.listPushInfoConverter is called."); }
		try {
			// The cast is unchecked; a result of another type fails in the loop and is rethrown as
			// -219.
			List<PushSetting> pushInfo = (List<PushSetting>)result;
			
			// Column 정보 추가
			List<String> colnames = new ArrayList<String>(); // 컬럼 명
			Collections.addAll(colnames, "device_id", "task_id", "push_yn");
			rparam.setColnames(colnames);

			// Row 정보 추가
			List<List<String>> rows = new ArrayList<List<String>>(); // 로설트 값들
			List<String> row = new ArrayList<String>(); // 컬럼의 값
			for(PushSetting p:pushInfo) {
				row = new ArrayList<String>();
				row.add(p.getDeviceId());
				// Task ids are Long values, so they go through nullToString to fit the all-String
				// row.
				row.add(MinkUtil.nullToString(p.getTaskId()));
				row.add(p.getPushYn());
				rows.add(row);
			}

			// 값 설정
			rparam.setRows(rows);
		}
		catch(Exception e) {
			String msg = "Can't convert push time table.";
			log.error(msg, e);
			throw new MinkException(-219, msg, e);
		}
	}
	
	/* =======================================================
	 * List push task.
	 * ======================================================= */	
	public String listPushTask(Map<String, String> params, Object connection) {
		String packageNm = params.get("packageNm");
		
		try {
			DeviceInfoMgr deviceInfoMgr = ApplicationContextUtil.getBean("server.deviceInfoMgr", DeviceInfoMgr.class);
			List<PushTask> pushTask = deviceInfoMgr.listPushTaskByPackageName(packageNm);
			
			// 메시지를 만든다.
			// Header
			StringBuilder sb = new StringBuilder();
			sb.append("task_id").append('\b')
				.append("task_nm").append('\b')
				.append("task_desc").append('\b')
				.append("package_nm").append('\b')
				.append("task_url").append('\f');
			// Row
			for(PushTask p:pushTask) {
				sb.append(p.getTaskId()).append('\b');
				sb.append(p.getTaskNm()).append('\b');
				sb.append(p.getTaskDesc()).append('\b');
				sb.append(p.getPackageNm()).append('\b');
				sb.append(p.getTaskUrl()).append('\f');
			}

			return sb.toString();
		}
		catch(Exception e) {
			log.error("Can't read the push task.", e);
			return new StringBuilder("[Error] -217 ").append(e.getMessage()).toString();
		}
	}
	
	/**
	 * Unlike the other handlers it does not use params.get(0), so an empty param list just gives a
	 * null package name to the lookup.
	 */
	public int listTaskInfo(MinkRunnable runnable, List<Param> params, Connection connection) throws MinkException {
		if(log.isTraceEnabled()) { log.trace("Device.listTaskInfo is called."); }
		
		String packageNm = null; // 패키지 이름
		
		int paramSize = params.size();
		Param param = null;
		for(int i=0; i<paramSize; i++) {
			param = params.get(i);
			String nm = param.getName();
			String v = param.getValue();
			if("packageNm".equals(nm)) { // 패키지 이름
				packageNm = v;
			}
		}

		try {
			DeviceInfoMgr deviceInfoMgr = ApplicationContextUtil.getBean("server.deviceInfoMgr", DeviceInfoMgr.class);
			List<PushTask> pushTask = deviceInfoMgr.listPushTaskByPackageName(packageNm);
			runnable.appendRParam(ParamMode.RESULT, ParamType.TABLE, pushTask);
			return 0;
		}
		catch(Exception e) {
			String msg = "Can't read the push task.";
			log.error(msg, e);
			throw new MinkException(-217, msg, e);
		}
	}
	
	public void listTaskInfoConverter(Object result, RParam rparam) throws MinkException {
		if(log.isTraceEnabled()) { log.trace("Device.listTaskInfoConverter is called."); }
		try {
			// Same layout as listPushTask's string table: five columns per PushTask, in the same
			// order.
			List<PushTask> pushTask = (List<PushTask>)result;
			
			// Column 정보 추가
			List<String> colnames = new ArrayList<String>(); // 컬럼 명
			Collections.addAll(colnames, "task_id", "task_nm", "task_desc", "package_nm", "task_url");
			rparam.setColnames(colnames);

			// Row 정보 추가
			List<List<String>> rows = new ArrayList<List<String>>(); // 로설트 값들
			List<String> row = new ArrayList<String>(); // 컬럼의 값
			for(PushTask p:pushTask) {
				row = new ArrayList<String>();
				row.add(MinkUtil.nullToString(p.getTaskId()));
				row.add(p.getTaskNm());
				row.add(p.getTaskDesc());
				row.add(p.getPackageNm());
				row.add(p.getTaskUrl());
				rows.add(row);
			}

			// 값 설정
			rparam.setRows(rows);
		}
		catch(Exception e) {
			String msg = "Can't convert push task.";
			log.error(msg, e);
			throw new MinkException(-219, msg, e);
		}
	}
	
	
	/* =======================================================
	 * Save push received result
	 * ======================================================= */
	public int receivePush(MinkRunnable runnable, List<Param> params, Connection connection) throws MinkException {
		// Records that a push message reached the device or was acted on; type and pushId are
		// passed through as received, and either may be null when absent.
		if(log.isTraceEnabled()) { log.trace("Device.receivePush is called."); }
		String type = null;
		String pushId = null;
		String deviceId = params.get(0).getParent().getParant().getParent().getDeviceid();
		
		int paramSize = params.size();
		Param param = null;
		for(int i=0; i<paramSize; i++) {
			param = params.get(i);
			String nm = param.getName();
			String v = param.getValue();
			if("type".equals(nm)) {
				type = v;
			}
			else if("pushId".equals(nm)) { 
				pushId = v;
			}
		}

		try {
			DeviceInfoMgr deviceInfoMgr = ApplicationContextUtil.getBean("server.deviceInfoMgr", DeviceInfoMgr.class);
			deviceInfoMgr.savePushReceiveResult(pushId, deviceId, type);
			// An empty string is returned as the result; receivePushConverter adds nothing for it.
			runnable.appendRParam(ParamMode.RESULT, ParamType.STRING, "");
			return 0;
		}
		catch(Exception e) {
			String msg = "Can't save push received result.";
			log.error(msg, e);
			throw new MinkException(-217, msg, e);
		}
	}
	
	public void receivePushConverter(Object result, RParam rparam) throws MinkException {
	}
	
	/**
	 * Map twin of receivePush; returns "" on success or "[Error] -217 ..." on failure.
	 */
	public String receivePush(Map<String, String> params, Object connection) {
		String deviceId = params.get("deviceid");
		String type = params.get("type");
		String pushId = params.get("pushId");
		
		try {
			DeviceInfoMgr deviceInfoMgr = ApplicationContextUtil.getBean("server.deviceInfoMgr", DeviceInfoMgr.class);
			deviceInfoMgr.savePushReceiveResult(pushId, deviceId, type);
			return "";
		}
		catch(Exception e) {
			String msg = "Can't save push received result.";
			log.error(msg, e);
			return new StringBuilder("[Error] -217 ").append(e.getMessage()).toString();
		}
	}
	
	
	/* =======================================================
	 * File Download
	 * ======================================================= */
	public int fileDownload(MinkRunnable runnable, List<Param> params, Connection connection) throws MinkException {
		if(log.isTraceEnabled()) { log.trace("Device.fileDownload is called."); }
		String url = null; // 다운로드할 파일의 URL
		
		try {
			// Only the first Param is checked, and its name must be "url"; any other first param
			// fails with -217.
			Param param = params.get(0);
			if("url".equals(param.getName())) {
				url = param.getValue();
			}
			else {
				throw new Exception("No download url is in parameter.");
			}		
			
			File file = null;
			if(StringUtils.isBlank(url)) {
				throw new Exception("Download url is not set properly.");
			}
			else {
				
				int pos = -1;
				boolean isFile = false;
				if((pos = url.toLowerCase().indexOf("file://")) >= 0) {
					isFile = true;
				}

				String fileName = null;
				if(isFile) { // LOCAL
					file = new File(url.substring(pos+7).trim());
					// The check gets the canonical path, so segments such as ".." and symbolic
					// links are resolved before FileDownloadUtil decides.
					if(!FileDownloadUtil.isDownloadAllowed(file.getCanonicalPath())) {
						throw new Exception("Download is not allowed for file - " + url);
					}
					fileName = file.getName();
				}
				else { // REMOTE
					StringBuffer fileNameBuffer = new StringBuffer();
					// Remote URLs are downloaded to a temp file; the name to report comes back
					// through fileNameBuffer.
					file = getFileFromUrl(url.trim(), fileNameBuffer);
					fileName = fileNameBuffer.toString();
				}
				
				// FileInfo reads and encodes the whole file in its constructor, so the temp copy
				// of a remote download can be deleted right after the result is appended; local
				// files are left in place.
				FileInfo fileInfo = new FileInfo(fileName, file);
				runnable.appendRParam(ParamMode.RESULT, ParamType.TABLE, fileInfo);
				
				// Delete used file.
				if(!isFile) file.delete(); // LOCAL 파일은 지우면 안됨.
			}
			
			return 0;
		}
		catch(Exception e) {
			// The URL is included in the log and exception message, which may be null when the
			// first param was not "url".
			String msg = new StringBuilder("Can't download file from url=").append(url).toString();
			log.error(msg, e);
			throw new MinkException(-217, msg, e);
		}
	}
	
	/**
	 * One row with the file name, the raw byte count and the Base64 contents.
	 */
	public void fileDownloadConverter(Object result, RParam rparam) throws MinkException {
		if(log.isTraceEnabled()) { log.trace("Device.fileDownloadConverter is called."); }
		try {
			FileInfo fileInfo = (FileInfo)result;
			
			// Column 정보 추가
			List<String> colnames = new ArrayList<String>(); // 컬럼 명
			Collections.addAll(colnames, "name", "size", "contents");
			rparam.setColnames(colnames);

			// Row 정보 추가
			List<List<String>> rows = new ArrayList<List<String>>(); // 로설트 값들
			List<String> row = new ArrayList<String>(); // 컬럼의 값
			row = new ArrayList<String>();
			row.add(fileInfo.getName());
			row.add(Integer.toString(fileInfo.getSize()));
			row.add(fileInfo.getContents());
			rows.add(row);
			
			// 값 설정
			rparam.setRows(rows);
		}
		catch(Exception e) {
			String msg = "Can't convert file download info.";
			log.error(msg, e);
			throw new MinkException(-219, msg, e);
		}
	}
	
	/** 파일 이름, 파일 크기와 Base64로 인코딩한 파일의 내용을 담는다. */
	private class FileInfo {
		private String name = null;
		private String contents = null;
		private int size = 0;
		
		protected FileInfo(String fileName, File file) throws Exception {
			name = fileName;
			byte[] fileBytes = IOTools.readFileBytes(file);
			byte[] fileBase64 = Base64.encodeBase64(fileBytes);
			// size counts the raw bytes, not the Base64 length; e.g. a 3-byte file gives size 3
			// and a 4-character contents string.
			size = fileBytes.length;
			// Base64 output is plain ASCII characters, decoded here with the configured default
			// encoding.
			contents = new String(fileBase64, MinkConfig.getConfig().getDefaultEncoding());
		}
		
		protected String getName() {
			return name;
		}
		
		protected int getSize() {
			return size;
		}
		
		protected String getContents() {
			return contents;
		}
	}	
	
	
	/** "url"에서 파일을 다운로드 받는다. 
	 * <p>임시 파일에 다운로드 받는다. "File.createTempFile"를 사용. 
	 * <p>File 객체를 돌려주고, 파일의 이름은 fileNameBuffer에 담는다.
	 */
	private File getFileFromUrl(String url, StringBuffer fileNameBuffer) throws Exception {
		// A status of 400 or above fails before any temp file exists; other codes, including
		// redirects, go on to read the body.
		if(log.isTraceEnabled()) { log.trace("Device.getFileFromUrl() is called."); }
		MinkHttpClient http = null;
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		File tempFile = null;
		boolean completed = false;
		try {
			http = new MinkHttpClient(url);
			if(log.isDebugEnabled()){ log.debug("Connect to the url via HttpClient object."); }
			int responseCode = http.execute();
			if(log.isDebugEnabled()) { log.debug(new StringBuilder("MinkHttpClient.responseCode=").append(responseCode).toString()); }
			if(responseCode >= 400) {
				throw new Exception(new StringBuilder("Download failed. responseCode=").append(responseCode).toString());
			}
			
			// The temp file is created only after a good status, with a generated name starting
			// "Mink-" and ending ".out".
			tempFile = File.createTempFile("Mink-", ".out");

			String fileName = http.getAttachmentFilename();
			// Without an attachment file name from the response, the temp file's own name is
			// reported.
			if(StringUtils.isBlank(fileName)) {
				fileName = tempFile.getName();
			}
			fileNameBuffer.append(fileName);
			
			in = new BufferedInputStream(http.getInputStream());
			out = new BufferedOutputStream(new FileOutputStream(tempFile));
			// The body is copied in 2048-byte chunks until read returns -1, then flushed before
			// the file is handed back.
			byte[] buff = new byte[2048];
			int bytesRead = 0;
			if(log.isDebugEnabled()){ log.debug(new StringBuilder("Read from the url and write to file. ").append(tempFile.getAbsolutePath()).toString()); }
			while((bytesRead = in.read(buff)) != -1) {
				out.write(buff, 0, bytesRead);
			}
			out.flush();
			if(log.isDebugEnabled()){ log.debug("Done with writing to temp file."); }
			
			// Set just before returning, so the finally block deletes the temp file only when an
			// exception left the download incomplete.
			completed = true;
			return tempFile;
		}
		finally {
			// Each close or release is wrapped on its own, so a failure in one is only logged and
			// does not stop the others or hide the original exception.
			if(in != null) {
				try {
					in.close();
				} catch (IOException e) {
					if(log.isWarnEnabled()){ log.warn(new StringBuilder("Can't close input stream. url=").append(url).toString(), e); }
				}
			}
			if(out != null) {
				try {
					out.close();
				} catch (IOException e) {
					if(log.isWarnEnabled()){ log.warn(new StringBuilder("Can't close output stream. url=").append(url).toString(), e); }
				}
			}
			if(http != null) {
				try {
					http.release();
				} catch (IOException e) {
					if(log.isWarnEnabled()){ log.warn(new StringBuilder("Can't release http connection. url=").append(url).toString(), e); }
				}
			}
			if(!completed && tempFile != null) {
				tempFile.delete();
			}
		}
	}
	
	
	
	/* =======================================================
	 * Device Info Init
	 * ======================================================= */
	public int initDevice(MinkRunnable runnable, List<Param> params, Connection connection) throws MinkException {
		// Set License
		new License().checkLicense(runnable, params, connection, false);
		// Device
		saveDeviceInfo(runnable, params, connection, false);
		// App Version
		new AppVerChk().appverchk(runnable, params, connection);
		// The license check, device save (with finish false, so no "true" row is added) and app
		// version check run in that order with the same params; an exception from any of them
		// stops the rest.
		return 0;
	}	
	
	/**
	 * The response is converted by AppVerChk's converter alone, since the device save step added
	 * no result row of its own.
	 */
	public void initDeviceConverter(Object result, RParam rparam) throws MinkException {
		new AppVerChk().appverchkConverter(result, rparam);
	}	

}
