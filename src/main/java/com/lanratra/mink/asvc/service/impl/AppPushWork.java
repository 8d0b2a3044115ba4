/*
 * Builds and stores an app-update push notification for each device returned for a version's app.
 * It reserves a new push id, reuses the app's existing update push task or creates one from
 * configuration, then assembles push data, one device target per device row, and a state record,
 * all keyed by the same push id and timestamp, and hands them to PushService in one call. The
 * String result is an error message when the task package name is not configured, otherwise
 * SUCCESS.
 */
package com.lanratra.mink.asvc.service.impl;

import com.lanratra.mink.asvc.dao.AppDao;
import com.lanratra.mink.asvc.dto.App;
import com.lanratra.mink.asvc.dto.PushTask;
import com.lanratra.mink.asvc.dto.User;
import com.lanratra.mink.asvc.dto.Version;
import com.lanratra.mink.asvc.service.PushService;
import com.lanratra.mink.asvc.util.DateUtil;
import com.lanratra.mink.commons.util.MessageUtil;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.commons.util.MinkContextParam;

import egovframework.rte.fdl.cmmn.EgovAbstractServiceImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service("admincenter.appPushWorkService")
public class AppPushWork extends EgovAbstractServiceImpl {
	
	/**
	 * Both collaborators are injected by bean name; the setters allow replacing them directly.
	 */
	@Resource(name="admincenter.appDao")
	private AppDao appDao;
	
	@Resource(name="admincenter.pushService")
	private PushService pushService;
	
	public AppDao getAppDao() {
		return appDao;
	}
	public void setAppDao(AppDao appDao) {
		this.appDao = appDao;
	}
	public PushService getPushService() {
		return pushService;
	}
	public void setPushService(PushService pushService) {
		this.pushService = pushService;
	}
	
	public String setAppUpdatePush(HttpServletRequest request, Version version) throws Exception {
		String errMsg = "";
		
		// Push 생성 후 버전 업데이트 메시지 발송 
		Map<String, Object> pushDataMap = new HashMap<String, Object>();
		List<Map<String, Object>> pushTaskList = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> pushTargetList = new ArrayList<Map<String, Object>>();
		Map<String, Object> pushDataStMap = new HashMap<String, Object>();		
		
		// Get PushID
		long pushId = pushService.newPushId();
		
		// Get App Info (include app scheme)
		App app = new App();
		// The App is loaded by the version's appId; its scheme, id and name feed the task lookup,
		// the new task's name and URL, and the message text.
		app.setAppId(version.getAppId());
		app = appDao.getSelectAdmincenterApp(app);
				
		// Task Info
		Map<String, Object> tmpMap = new HashMap<String, Object>();
		tmpMap.put("appScheme", app.getAppScheme());	// 앱 스키마
		tmpMap.put("appId", app.getAppId());			// 앱 ID
		HashMap<String, Object> pushTaskMap = appDao.getPushTaskOfAppUpdatePush(tmpMap);
		
		// A null or empty lookup result both mean no update task exists yet, so one is created;
		// otherwise the found task map is reused as is.
		if (pushTaskMap == null || pushTaskMap.size()==0) {
			// new Task

			// 작업 패키지명은 실행모드가 있으면 "<프로퍼티명>.<실행모드>" 프로퍼티에서 읽고, 없으면 오류 메시지를 반환한다
			///////////////////////////////////////////////////////////////////////////////////////////
			String cfgTaskPkgNm = "";
			String cfgId = "miaps.app.update.task.package.nm";

			// With a run mode set, the key gets it as a suffix: run mode dev reads
			// miaps.app.update.task.package.nm.dev, with no fallback to the plain key.
			if (StringUtils.isBlank(MinkContextParam.MINK_RUNMODE)) {
				cfgTaskPkgNm = MinkConfig.getConfig().get(cfgId);
			} else {
				cfgTaskPkgNm = MinkConfig.getConfig().get(cfgId + "." + MinkContextParam.MINK_RUNMODE);
			}
			// Without a package name no task can be created, so the method returns the message
			// before anything is inserted.
			if (cfgTaskPkgNm == null || "".equals(cfgTaskPkgNm)) {
				errMsg = "app update's package name property not found.";
				return errMsg;
			}
			
			// 앱 업데이트 작업명
			String taskNm = MinkConfig.getConfig().get("miaps.app.update.task.nm");
			if (taskNm == null || "".equals(taskNm)) {
				taskNm = MessageUtil.getMessage("mink.text.alarm.updateapp");
			}
			///////////////////////////////////////////////////////////////////////////////////////////
			
			PushTask pt = new PushTask();
			pt.setTaskNm(app.getAppNm() + " " + taskNm);
			pt.setTaskDesc("");
			pt.setPackageNm(cfgTaskPkgNm);
			pt.setTaskUrl(app.getAppScheme());
			pt.setDeleteYn("N");
			pt.setRegNo(version.getRegNo());
			
			// Task생성
			PushTask ptResult = (PushTask) pushService.insertAdmincenterPushTask(pt);
			
			// set taskInfo
			if (pushTaskMap == null) {
				pushTaskMap = new HashMap<String, Object>();
			}
			// The new task's fields are copied into the map so the task list entry carries the
			// inserted task's id, name, description, package name and URL.
			pushTaskMap.put("taskId", ptResult.getTaskId());
			pushTaskMap.put("taskNm", ptResult.getTaskNm());
			pushTaskMap.put("taskDesc", ptResult.getTaskDesc());
			pushTaskMap.put("packageNm", ptResult.getPackageNm());
			pushTaskMap.put("taskUrl", ptResult.getTaskUrl());
			
		}
		// The push id is added to reused and new task maps alike.
		pushTaskMap.put("pushId", pushId);							// set pushId
		pushTaskList.add(pushTaskMap);
					
		// session information
		Long userNo = null;
		User loginUser = (User) request.getSession().getAttribute("loginUser");
		// Without a login user in the session, userNo stays null and the userNo key is left out of
		// the data and target maps.
		if (loginUser != null) {
			try {
				userNo = loginUser.getUserNo();
			} catch (Exception e) {
				userNo = null;
			}
		}
		
		// One clock reading feeds both currTime and currentDt for data, targets and state, so all
		// rows share a timestamp.
		long currTime = System.currentTimeMillis();
		String currentDt = DateUtil.toDateString(new Date(currTime));	// 현재 시간 
		
		// set pushMsg Map
		// => 앱 업데이트 아이템 메시지
		String updateMsg = MinkConfig.getConfig().get("miaps.app.update.msg");
		if (updateMsg == null || "".equals(updateMsg)) {
			updateMsg = MessageUtil.getMessage("mink.text.regapp.newversion");
		}
		
		// pushData
		pushDataMap.put("pushId", pushId);
		// The app name and message are joined with no separator added.
		pushDataMap.put("pushMsg", app.getAppNm() + updateMsg);
		
		// set pushData Reservation 예약시간
		// => 앱 업데이트 아이템 푸시 전송옵션, direct:즉시발송, 정수: 예약발송(현재시간 기준 N분 후 발송)
		String sendOpt = MinkConfig.getConfig().get("miaps.app.update.push.send.value");
		if (sendOpt == null || "".equals(sendOpt)) {
			sendOpt = "direct";
		}
		// Any other value is read as minutes from now: 30 at 14:05:00 gives a reservedDt ending in
		// 143500; a non-integer value makes Integer.parseInt throw NumberFormatException.
		if ("direct".equals(sendOpt)) {
			pushDataMap.put("reservedDt", "");
		} else {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.MINUTE, Integer.parseInt(sendOpt));
			Date d = cal.getTime();
			
			SimpleDateFormat datefmt = new SimpleDateFormat("yyyyMMddHHmmss");
			pushDataMap.put("reservedDt", datefmt.format(d));
		}
		// The data row is stored in state N while the separate state map passed alongside it
		// carries T.
		pushDataMap.put("dataSt", "N");	// Normal state
		pushDataMap.put("currTime", currTime);
		if (userNo != null) {
			pushDataMap.put("userNo", userNo);
		}
		pushDataMap.put("currentDt", currentDt);	
				
		// set pushTarget
		List<HashMap<String, String> > targetList = appDao.getDeviceOfAppUpdatePush(version.getAppId());
		// Each device row yields one target of type DD with no sub-target inclusion; an empty
		// device list produces an empty target list that is still passed on.
		for (HashMap<String, String> tgMap: targetList) {
			Map<String, Object> pushTargetMap = new HashMap<String, Object>();
			pushTargetMap.put("pushId", pushId);
			pushTargetMap.put("targetTp", "DD");				// device, DD (디바이스 : DEVICE)
			pushTargetMap.put("targetId", tgMap.get("deviceId"));
			pushTargetMap.put("includeSubYn", "N");
			pushTargetMap.put("targetParam", "");
			if (userNo != null) {
				pushTargetMap.put("userNo", userNo);
			}
			pushTargetMap.put("currentDt", currentDt);	
			pushTargetList.add(pushTargetMap);
		}
		
		// set pushData state
		pushDataStMap.put("pushId", pushId);
		pushDataStMap.put("currTime", currTime);
		pushDataStMap.put("dataSt", "T");	// Task state

		
		// push db insert & exec 
		pushService.insertPushDataByMap(pushDataMap, pushTaskList, pushTargetList, pushDataStMap);
		
		return "SUCCESS";
	}
}
