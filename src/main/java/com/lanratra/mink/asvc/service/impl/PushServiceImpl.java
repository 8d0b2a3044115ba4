/*
 * Runs the admin-center push workflow over PushDao: push data records, the task links of each
 * push, its targets, delivery logs and device settings. New push and task ids come from
 * commonDao.getPrimaryKey, and date fields read back from the DAO are reformatted for display with
 * MinkUtil before they are returned. pushDataInsertInf and insertPushDataByMap create data, task
 * links and targets in one call. insertAdmincenterPushData creates data and task links in state N,
 * or copies a resend in state T. updateAdmincenterPushTarget replaces the targets of an existing
 * push and then sets its state to T.
 */
package com.lanratra.mink.asvc.service.impl;

import com.lanratra.mink.asvc.dao.CommonDao;
import com.lanratra.mink.asvc.dao.PushDao;
import com.lanratra.mink.asvc.dto.PushData;
import com.lanratra.mink.asvc.dto.PushLog;
import com.lanratra.mink.asvc.dto.PushSetting;
import com.lanratra.mink.asvc.dto.PushTarget;
import com.lanratra.mink.asvc.dto.PushTask;
import com.lanratra.mink.asvc.service.PushService;
import com.lanratra.mink.asvc.util.DateUtil;
import com.lanratra.mink.commons.MinkTotalConstants;
import com.lanratra.mink.commons.util.MinkUtil;
import com.lanratra.mink.commons.web.RequestWrapper;

import egovframework.rte.fdl.cmmn.EgovAbstractServiceImpl;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 푸쉬 통합관리를 위한 Service 구현체
 */
@Service("admincenter.pushService")
public class PushServiceImpl extends EgovAbstractServiceImpl implements PushService {

	/**
	 * Used for the debug and warn messages in the methods that write targets.
	 */
	private Logger logger = LoggerFactory.getLogger(getClass());

	@Resource(name = "admincenter.pushDao")
	private PushDao pushDao;

	/**
	 * Supplies new primary keys by table name; used here for push data ids and push task ids.
	 */
	@Resource(name = "admincenter.commonDao")
	private CommonDao commonDao;


	public PushDao getPushDao() {
		return pushDao;
	}

	public void setPushDao(PushDao pushDao) {
		this.pushDao = pushDao;
	}
	
	public CommonDao getCommonDao() {
		return commonDao;
	}

	public void setCommonDao(CommonDao commonDao) {
		this.commonDao = commonDao;
	}
	
	@Override
	public List<PushData> searchSelectListAdmincenterPushData(Map<String,Object> params) throws DataAccessException {
		// Each returned push triggers one extra task query built from its pushId alone, so a page
		// of n pushes costs n+1 queries.
		List<PushData> pushDataList = pushDao.searchSelectListAdmincenterPushData(params);
		for(PushData pushData : pushDataList) {
			PushTask pushTask = new PushTask();
			pushTask.setPushId(pushData.getPushId());
			pushData.setPushTaskList(pushDao.searchSelectListAdmincenterPushDataTask(pushTask));
			
			pushData.setReservedDt(MinkUtil.getListToDateTimeString2(pushData.getReservedDt()));				// 예약일자
		}
		return pushDataList;
	}

	@Override
	public int getSelectAdmincenterPushDataCount(Map<String,Object> params) throws DataAccessException {
		return pushDao.getSelectAdmincenterPushDataCount(params);
	}

	@Override
	public PushData getSelectAdmincenterPushData(PushData pushData) {
		// When no push is found, nothing is enriched and null is returned as it is.
		PushData resultPushData = pushDao.getSelectAdmincenterPushData(pushData);
		
		if (resultPushData != null) {
			PushTask pushTask = new PushTask();
			// The task and target lookups take pushId and _his from the request object, not from
			// the loaded row, so the caller's _his value decides which rows are read.
			pushTask.setPushId(pushData.getPushId());
			pushTask.set_his(pushData.get_his());
			resultPushData.setPushTaskList(pushDao.searchSelectListAdmincenterPushDataTask(pushTask));
			
			resultPushData.setRegDt(MinkUtil.getListToDateTimeString2(resultPushData.getRegDt()));				// 등록일자
			resultPushData.setUpdDt(MinkUtil.getListToDateTimeString2(resultPushData.getUpdDt()));				// 최종수정일자
			resultPushData.setReservedDt(MinkUtil.getListToDateTimeString2(resultPushData.getReservedDt()));		// 예약일자
			resultPushData.setSendStartDt(MinkUtil.getListToDateTimeString2(resultPushData.getSendStartDt()));	// 발송시작일자
			resultPushData.setSendEndDt(MinkUtil.getListToDateTimeString2(resultPushData.getSendEndDt()));		// 발송완료일자
			
			Map<String, Object> map = new HashMap<String, Object>();
			PushTarget pushTarget = new PushTarget();
			pushTarget.setPushId(resultPushData.getPushId());
			pushTarget.set_his(pushData.get_his());
			// Targets are fetched once per type in MinkTotalConstants.TARGET_TP_LIST, reusing one
			// PushTarget with targetTp overwritten, and each list is stored under its type string.
			for (String targetTp : MinkTotalConstants.TARGET_TP_LIST) {
				pushTarget.setTargetTp(targetTp);
				List<PushTarget> pushTargetList = pushDao.searchSelectListAdmincenterPushTarget(pushTarget);
				for(PushTarget result : pushTargetList) {
					result.setRegDt(MinkUtil.getListToDateTimeString2(result.getRegDt()));
				}
				map.put(targetTp, pushTargetList);
			}
			
			resultPushData.setPushTargetList(map);
			
			// The message is passed through RequestWrapper.stripXSS before it is returned for
			// display.
			resultPushData.setPushMsg(RequestWrapper.stripXSS(resultPushData.getPushMsg()));
		}
		return resultPushData;
	}

	/**
	 * Runs in one transaction, so an exception from any task insert rolls back the data row
	 * inserted before it.
	 */
	@Transactional
	@Override
	public Object insertAdmincenterPushData(PushData pushData) throws DataAccessException {
		
		boolean isResend = false;
		String dataSt = "N";
		// Only the exact string Y marks a resend; null or any other value creates a new push in
		// state N.
		if ("Y".equals(pushData.getResendYn())) {
			isResend = true;
			dataSt = "T"; //재발송일 경우 상태를 T로
		}
		pushData.setPushMsg(pushData.getPushMsg());
		// The id is drawn before the insert and written onto this PushData, which the task inserts
		// below then read.
		pushData.setPushId(commonDao.getPrimaryKey("miaps_push_data"));
		pushData.setRegDt(DateUtil.toDateString(new Date()));
		pushData.setLastUpdated(System.currentTimeMillis());
		pushData.setDataSt(dataSt);
		
		pushDao.insertAdmincenterPushData(pushData);
		
		// A new push gets one task row per entry of taskIds, reusing pushData with taskId
		// overwritten each time; a null taskIds array throws NullPointerException and the
		// transaction rolls back. A resend instead calls the two resend inserts, whose SQL decides
		// which tasks and targets are copied.
		if (! isResend) {
			Long[] taskIds = pushData.getTaskIds();
			for (Long taskId : taskIds) {
				pushData.setTaskId(taskId);
				pushDao.insertAdmincenterPushDataTask(pushData);
			}
		} else {
			pushDao.insertAdmincenterPushDataTaskResend(pushData);
			pushDao.insertAdmincenterPushTargetResend(pushData);
		}
		
		return pushData;
	}
	
	@Override
	public int updateAdmincenterPushData(PushData pushData) throws DataAccessException {
		pushData.setPushMsg(pushData.getPushMsg());
		pushData.setUpdDt(DateUtil.toDateString(new 	Date()));
		pushData.setLastUpdated(System.currentTimeMillis());

		int result = pushDao.updateAdmincenterPushData(pushData);

		// Task links are replaced, not merged: all existing rows for the push are deleted and one
		// row is inserted per taskId. The returned count comes from the data update only, not from
		// the task rows.
		pushDao.deleteAdmincenterPushDataTask(pushData);
		
		Long[] taskIds = pushData.getTaskIds();
		for (Long taskId : taskIds) {
			pushData.setTaskId(taskId);
			pushDao.insertAdmincenterPushDataTask(pushData);
		}
		
		return result;
	}

	/**
	 * Behaves like deleteAdmincenterPushData: it stamps updDt and calls the same DAO delete.
	 */
	public int deleteAdmincenterPushDataAll(PushData pushData) throws DataAccessException {
		pushData.setUpdDt(DateUtil.toDateString(new 	Date()));
		
		return pushDao.deleteAdmincenterPushData(pushData);
	}

	@Override
	public int deleteAdmincenterPushData(PushData pushData) throws DataAccessException {
		pushData.setUpdDt(DateUtil.toDateString(new 	Date()));
		
		return pushDao.deleteAdmincenterPushData(pushData);
	}


	@Override
	public List<PushTask> searchSelectListAdmincenterPushTask(Map<String,Object> params) throws DataAccessException {
		// Task dates use getListToDateTimeString, a different formatter from the
		// getListToDateTimeString2 used for push data and logs.
		List<PushTask> pushTaskList = pushDao.searchSelectListAdmincenterPushTask(params);
		for(PushTask pushTask : pushTaskList) {
			pushTask.setRegDt(MinkUtil.getListToDateTimeString(pushTask.getRegDt()));		// 등록일자
			pushTask.setUpdDt(MinkUtil.getListToDateTimeString(pushTask.getUpdDt()));		// 최종수정일자
		}

		return pushTaskList;
	}
	
	@Override
	public int getSelectAdmincenterPushTaskCount(Map<String,Object> params) throws DataAccessException {
		return pushDao.getSelectAdmincenterPushTaskCount(params);
	}
	
	@Override
	public PushTask getSelectAdmincenterPushTask(PushTask pushTask) throws DataAccessException {
		PushTask resultPushTask = pushDao.getSelectAdmincenterPushTask(pushTask);

		resultPushTask.setRegDt(MinkUtil.getListToDateTimeString(resultPushTask.getRegDt()));		// 등록일자
		resultPushTask.setUpdDt(MinkUtil.getListToDateTimeString(resultPushTask.getUpdDt()));		// 최종수정일자

		return resultPushTask;
	}
	
	@Override
	public Object insertAdmincenterPushTask(PushTask pushTask) throws DataAccessException {
		// The new task id is set on the passed object, which is returned so the caller can read
		// the id.
		pushTask.setTaskId(commonDao.getPrimaryKey("miaps_push_task"));
		pushTask.setRegDt(DateUtil.toDateString(new 	Date()));

		pushDao.insertAdmincenterPushTask(pushTask);

		return pushTask;
	}

	@Override
	public int updateAdmincenterPushTask(PushTask pushTask) throws DataAccessException {
		pushTask.setUpdDt(DateUtil.toDateString(new Date()));

		return pushDao.updateAdmincenterPushTask(pushTask);
	}

	@Override
	public int deleteAdmincenterPushTask(PushTask pushTask) throws DataAccessException {
		pushTask.setUpdDt(DateUtil.toDateString(new Date()));

		return pushDao.deleteAdmincenterPushTask(pushTask);
	}

	
	@Override
	public List<PushLog> searchSelectListAdmincenterPushLog(Map<String,Object> params) throws DataAccessException {
		List<PushLog> pushLogList = pushDao.searchSelectListAdmincenterPushLog(params);
		for(PushLog pushLog : pushLogList) {
			pushLog.setLastSendDt(MinkUtil.getListToDateTimeString2(pushLog.getLastSendDt()));
			pushLog.setRegDt(MinkUtil.getListToDateTimeString2(pushLog.getRegDt()));
			pushLog.setUpdDt(MinkUtil.getListToDateTimeString2(pushLog.getUpdDt()));
		}
		return pushLogList;
	}
	
	@Override
	public int getSelectAdmincenterPushLogCount(Map<String,Object> params) throws DataAccessException {
		return pushDao.getSelectAdmincenterPushLogCount(params);
	}

	@Override
	public PushLog getSelectAdmincenterPushLog(PushLog pushLog) throws DataAccessException {
		// Only the device-receive, last-send and app-receive dates are reformatted here; the list
		// query above reformats a different set of dates.
		PushLog resultPushLog = pushDao.getSelectAdmincenterPushLog(pushLog);
		resultPushLog.setDeviceRcvDt(MinkUtil.getListToDateTimeString2(resultPushLog.getDeviceRcvDt()));
		resultPushLog.setLastSendDt(MinkUtil.getListToDateTimeString2(resultPushLog.getLastSendDt()));
		resultPushLog.setAppRcvDt(MinkUtil.getListToDateTimeString2(resultPushLog.getAppRcvDt()));
		
		return resultPushLog;
	}


   	@Override
    public Object insertAdmincenterPushTarget(PushTarget pushTarget) throws DataAccessException {
		// Each insert restamps regDt with the current time; updateAdmincenterPushTarget later
		// copies this value into the push data's updDt.
		pushTarget.setRegDt(DateUtil.toDateString(new 	Date()));

		pushDao.insertAdmincenterPushTarget(pushTarget);

		return pushTarget;
	}

   	@Override
    public int deleteAdmincenterPushTarget(PushTarget pushTarget) throws DataAccessException {
		
		return pushDao.deleteAdmincenterPushTarget(pushTarget);
	}

   	
   	/**
   	 * Replaces the whole target set of a push and then marks its data row T, all in one
   	 * transaction. targetIds and targetTps are parallel arrays read by index, and includeSubYns
   	 * lists the target ids whose row gets includeSubYn Y.
   	 */
   	@Override
   	@Transactional
    public int updateAdmincenterPushTarget(PushTarget pushTarget) throws DataAccessException {
   		
   		// All existing targets are deleted first, so the insert loop always starts from an empty
   		// set.
   		int result = deleteAdmincenterPushTarget(pushTarget);
   		logger.debug("\tdelete count : {}", result);
   		
		// When targetIds is null, no target rows are written at all, and the debug text records
		// this as all devices targeted.
		if (pushTarget.getTargetIds() != null) { // Targeted devices
	   		String[] targetIds = pushTarget.getTargetIds();
	   		String[] targetTps = pushTarget.getTargetTps();
			for (int i = 0; i < pushTarget.getTargetIds().length; i++) {
		   		pushTarget.setTargetId(targetIds[i]);
		   		pushTarget.setTargetTp(targetTps[i]);
		   		pushTarget.setIncludeSubYn("N");
		   		
		   		// Example: targetIds {u1, g2}, targetTps {UD, UG} and includeSubYns {g2} insert u1
		   		// with N and g2 with Y. A null includeSubYns throws NullPointerException whenever
		   		// targetIds is set.
		   		for (String includeSubYn : pushTarget.getIncludeSubYns()) {
		   			if (includeSubYn.equals(targetIds[i])) {
		   				pushTarget.setIncludeSubYn("Y");
		   				logger.debug("\tincludeSubYn: {}", includeSubYn);
		   				break;
		   			}
		   		}
				// The same pushTarget object is inserted on each pass with its id, type and flag
				// overwritten; result keeps only the last index and is replaced further down.
				insertAdmincenterPushTarget(pushTarget);
				logger.debug("\t[{}] targetTp: {}, targetId: {}", (i+1), targetTps[i], targetIds[i]);
				result = i;
			}
			logger.debug("\tTargetIds length : {}", pushTarget.getTargetIds().length);
		} else { // All devices targeted
			result = 1;
			logger.debug("\tTargetIds length : {}", 0);
			logger.debug("\tAll Targeted: select DEVICE_ID from MIAPS_PUSH_SETTING where PUSH_YN = 'Y' ");
		}

   		// update data status to 'T'
   		PushData pushData = new PushData();
   		pushData.setPushId(pushTarget.getPushId());
   		pushData.setDataSt("T");
   		// updDt and updNo come from the target's regDt and regNo. If targets were inserted, regDt
   		// holds the time stamped by the last insert; otherwise it holds whatever the caller set.
   		pushData.setUpdDt(pushTarget.getRegDt());
   		pushData.setUpdNo(pushTarget.getRegNo());
   		pushData.setLastUpdated(System.currentTimeMillis());
   		
   		// The returned value is the row count of this state update, not the number of targets
   		// written.
   		result = pushDao.updateAdmincenterPushDataSt(pushData);
   		
   		return result;
	}
	
	@Override
	public Object insertAdmincenterPushDataTask(PushData pushData) throws DataAccessException {
		return pushDao.insertAdmincenterPushDataTask(pushData);
	}

	@Override
	public Long pushDataInsertInf(PushData pushData, PushTarget pushTarget) throws DataAccessException {
		int deviceCnt = 0;
		String targetTp = pushTarget.getTargetTp();
		String targetId = pushTarget.getTargetId();
		
		//***** user가 등록한 device가 없다면 return
		if ("UD".equalsIgnoreCase(targetTp)) {
			// UD targets are counted by user id, and UN targets by user number after targetId goes
			// through nullToLong. Every other type is assumed to have one device.
			deviceCnt = this.getUserDeviceCountByUserId(targetId);
		} else if ("UN".equalsIgnoreCase(targetTp)) {
			deviceCnt = this.getUserDeviceCountByUserNo(MinkUtil.nullToLong(targetId));
		} else {
			deviceCnt = 1;
		}
		// With no device, nothing is written and -1 is returned, so callers must check for a
		// negative id before using the result.
		if (deviceCnt <= 0) {
			if (logger.isWarnEnabled()) {
				logger.warn("No Device(User) to insert push data : {}={}", "UD".equalsIgnoreCase(targetTp) ? "userId" : "userNo", targetId);
			}
			return -1L;
		}
		
		pushData.setPushId(commonDao.getPrimaryKey("miaps_push_data"));
		pushData.setRegDt(DateUtil.toDateString(new Date()));
		pushData.setLastUpdated(System.currentTimeMillis());
		// State starts at T because the target row is written in this same call.
		pushData.setDataSt("T");
		pushDao.insertAdmincenterPushData(pushData);
		
		// The task link uses whatever taskId the caller has already set on pushData.
		pushDao.insertAdmincenterPushDataTask(pushData);
		
		pushTarget.setPushId(pushData.getPushId());
		pushTarget.setRegDt(DateUtil.toDateString(new Date()));
		pushDao.insertAdmincenterPushTarget(pushTarget);
		
		return pushData.getPushId();
	}
	
	@Override
	public List<String> getSelectAdmincenterPushTaskPackageNms() throws DataAccessException {
		return pushDao.getSelectAdmincenterPushTaskPackageNms();
	}
	

	@Override
	public long newPushId() throws DataAccessException {
		// Uses the same key name as the push data inserts in this class.
		return commonDao.getPrimaryKey("miaps_push_data");
	}
	
	@Override
	public void insertPushDataByMap(Map<String, Object> pushDataMap, List<Map<String, Object>> pushTaskList, List<Map<String, Object>> pushTargetList, Map<String, Object> pushDataStMap) throws DataAccessException {
		int deviceCnt = 0;
		String targetTp = null;
		String targetId = null;
		// miaps_push_data 등록
		pushDao.insertPushDataMap(pushDataMap);
		
		// miaps_push_task에 PUSH_data task 등록
		for (Map<String, Object> pushTaskMap : pushTaskList) {
			pushDao.insertPushTaskMap(pushTaskMap);
		}

		// miaps_push_target에 Target 등록
		int insertedPushTargetCount = 0;
		for (Map<String, Object> pushTargetMap : pushTargetList) {
			
			//***** user가 등록한 device가 없다면 target 등록하지 않음
			targetTp = (String) pushTargetMap.get("targetTp");
			targetId = (String) pushTargetMap.get("targetId");
			
			if ("UD".equalsIgnoreCase(targetTp)) {
				deviceCnt = this.getUserDeviceCountByUserId(targetId);
			} else if ("UN".equalsIgnoreCase(targetTp)) {
				deviceCnt = this.getUserDeviceCountByUserNo(MinkUtil.nullToLong(targetId));
			} else {
				deviceCnt = 1;
			}
			if (deviceCnt <= 0) {
				if (logger.isWarnEnabled()) {
					logger.warn("No Device(User) to insert push data : {}={}", "UD".equalsIgnoreCase(targetTp) ? "userId" : "userNo", targetId);
				}
				continue;
			}
			insertedPushTargetCount++;
			pushDao.insertPushTargetMap(pushTargetMap);
		}
		
		// data 상태값 업데이트
		if (insertedPushTargetCount > 0 || pushTargetList.size() <= 0) {
			// The state update runs when at least one target was inserted, or when the target list
			// was empty. Example: three targets that all have zero devices leave the data and task
			// rows in place but skip the update, while an empty list still runs it.
			pushDao.updatePushDataStMap(pushDataStMap);
		}
	}
	

	@Override
	public Integer getUserDeviceCountByUserId(String userId) throws DataAccessException {
		return pushDao.getUserDeviceCountByUserId(userId);
	}
    
	@Override
	public Integer getUserDeviceCountByUserNo(Long userNo) throws DataAccessException {
		return pushDao.getUserDeviceCountByUserNo(userNo);
	}
	
	@Override
	public Long getResourceIdByPushId(Long pushId) throws DataAccessException {
		return pushDao.getResourceIdByPushId(pushId);
	}
	
	@Override
	public Integer insertAdmincenterPushSetting(Map<String, Object> paramMap) throws DataAccessException {
		return pushDao.insertAdmincenterPushSetting(paramMap);
	}
	
	@Override
	public List<Map<String, Object>> getSelectAdmincenterPushTokenList() throws DataAccessException {
		return pushDao.getSelectAdmincenterPushTokenList();
	}
	
	
	@Override
	public List<CaseInsensitiveMap<String, String>> getSelectAdmincenterPushTaskList(Map<String, Object> params) throws DataAccessException {
		// Rows come back as case-insensitive maps, so column keys can be read in any letter case.
		return pushDao.getSelectAdmincenterPushTaskList(params);
	}	
	
	@Override
	public List<PushSetting> insertDeviceInPushTask(Map<String, Object> params) throws DataAccessException {
		return pushDao.insertDeviceInPushTask(params);
	}

	@Override
	public int updateDeviceInPushTask(Map<String, Object> params) throws DataAccessException {
		return pushDao.updateDeviceInPushTask(params);
	}
	
	@Override
	public List<CaseInsensitiveMap<String, Object>> searchSelectListAdmincenterPushLogStats(Map<String,Object> params) throws DataAccessException {
		// Statistics rows come straight from the DAO as case-insensitive maps, with no date
		// reformatting.
		return pushDao.searchSelectListAdmincenterPushLogStats(params);
	}
	
}
