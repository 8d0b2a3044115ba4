package com.lanratra.mink.asvc.dao;

import com.lanratra.mink.asvc.dto.PushData;
import com.lanratra.mink.asvc.dto.PushLog;
import com.lanratra.mink.asvc.dto.PushSetting;
import com.lanratra.mink.asvc.dto.PushTarget;
import com.lanratra.mink.asvc.dto.PushTask;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.springframework.dao.DataAccessException;

/**************************************************
 * 30. PUSH전송관리/15. PUSH전송
 **************************************************/
public interface PushDao {
	// Push전송 정보 리스트 조회
	public List<PushData> searchSelectListAdmincenterPushData(Map<String, Object> map) throws DataAccessException;

	// Push전송 정보 개수 조회
	public int getSelectAdmincenterPushDataCount(Map<String, Object> map) throws DataAccessException;

	// Push전송 정보 조회
	public PushData getSelectAdmincenterPushData(PushData xpushData) throws DataAccessException;

	// Push전송 정보 생성
	public Object insertAdmincenterPushData(PushData xpushData) throws DataAccessException;

	// Push전송 정보 수정
	public int updateAdmincenterPushData(PushData xpushData) throws DataAccessException;

	// Push전송 정보 삭제
	public int deleteAdmincenterPushData(PushData xpushData) throws DataAccessException;

	// PUSH전송작업 리스트 조회
	public List<PushTask> searchSelectListAdmincenterPushDataTask(PushTask xpushTask) throws DataAccessException;

	// Push전송 상태 수정
	public int updateAdmincenterPushDataSt(PushData xpushData) throws DataAccessException;

	/**************************************************
	 * 32. PUSH 작업관리
	 **************************************************/
	// PUSH전송작업 리스트 조회
	public List<PushTask> searchSelectListAdmincenterPushTask(Map<String, Object> map) throws DataAccessException;

	// PUSH전송작업 개수 조회
	public int getSelectAdmincenterPushTaskCount(Map<String, Object> map) throws DataAccessException;

	// PUSH전송작업 조회
	public PushTask getSelectAdmincenterPushTask(PushTask xpushTask) throws DataAccessException;

	// PUSH전송작업 생성
	public Object insertAdmincenterPushTask(PushTask xpushTask) throws DataAccessException;

	// Push전송작업 수정
	public int updateAdmincenterPushTask(PushTask xpushTask) throws DataAccessException;

	// PUSH전송작업 삭제
	public int deleteAdmincenterPushTask(PushTask xpushTask) throws DataAccessException;



	/**************************************************
	 * 33. PUSH 로그
	 **************************************************/
	// PUSH log 리스트 조회
	public List<PushLog> searchSelectListAdmincenterPushLog(Map<String, Object> map) throws DataAccessException;

	// PUSH log 개수 조회
	public int getSelectAdmincenterPushLogCount(Map<String, Object> map) throws DataAccessException;

	// PUSH log 조회
	public PushLog getSelectAdmincenterPushLog(PushLog xpushLog) throws DataAccessException;

	/**************************************************
	 * 40. PUSH전송대상
	 **************************************************/
	// PUSH전송대상 리스트 조회
	public List<PushTarget> searchSelectListAdmincenterPushTarget(PushTarget xpushTarget) throws DataAccessException;

	// Push전송대상 리스트 조회 UG
	public List<PushTarget> searchSelectListAdmincenterPushTargetUG(PushTarget xpushTarget) throws DataAccessException;

	// Push전송대상 리스트 조회 UN
	public List<PushTarget> searchSelectListAdmincenterPushTargetUN(PushTarget xpushTarget) throws DataAccessException;

	// Push전송대상 리스트 조회 DD
	public List<PushTarget> searchSelectListAdmincenterPushTargetDD(PushTarget xpushTarget) throws DataAccessException;

	// PUSH전송대상 생성
	public Object insertAdmincenterPushTarget(PushTarget xpushTarget) throws DataAccessException;

	// PUSH전송대상 생성(재전송)
	public Object insertAdmincenterPushTargetResend(PushData xpushData) throws DataAccessException;

	// PUSH전송대상 삭제
	public int deleteAdmincenterPushTarget(PushTarget xpushTarget) throws DataAccessException;

	// PUSH전송 전송작업 일괄생성
	public Object insertAdmincenterPushDataTask(PushData xpushData) throws DataAccessException;

	// PUSH전송 전송작업 일괄생성(재전송)
	public Object insertAdmincenterPushDataTaskResend(PushData xpushData) throws DataAccessException;

	// PUSH전송 전송작업 일괄생성 삭제
	public Object deleteAdmincenterPushDataTask(PushData xpushData) throws DataAccessException;

	// PUSH작업 패키지명 리스트 조회
	public List<String> getSelectAdmincenterPushTaskPackageNms() throws DataAccessException;


	//PushDataMap 추가
	public void insertPushDataMap(Map<String, Object> map) throws DataAccessException;

	//PushTaskMap 추가
	public void insertPushTaskMap(Map<String, Object> map) throws DataAccessException;

	//PushTargetMap 추가
	public void insertPushTargetMap(Map<String, Object> map) throws DataAccessException;

	//PushDataMap 상태 업데이트
	public void updatePushDataStMap(Map<String, Object> map) throws DataAccessException;

	//유저ID에 해당하는 DEVICE를 가지고 있는 DEVICE카운트
	public Integer getUserDeviceCountByUserId(String userId) throws DataAccessException;

	//유저NO에 해당하는 DEVICE를 가지고 있는 DEVICE카운트
	public Integer getUserDeviceCountByUserNo(Long userNo) throws DataAccessException;

	//해당 PUSH_ID가 가지고 있는 자료 ID
	public Long getResourceIdByPushId(Long pushId) throws DataAccessException;

	// 설정정보 변경
	public Integer insertAdmincenterPushSetting(Map<String, Object> map) throws DataAccessException;

	// PUSH 키값 조회
	public List<Map<String, Object>> getSelectAdmincenterPushTokenList() throws DataAccessException;

	// 푸시 작업 대상 조회
	public List<CaseInsensitiveMap<String,String>> getSelectAdmincenterPushTaskList(Map<String, Object> map) throws DataAccessException;

	// 푸시 작업 시 해당 작업의 대상조회 (삭제 및 로그생성을 위해)
	public List<PushSetting> insertDeviceInPushTask(Map<String, Object> map) throws DataAccessException;

	// 푸시 발송 후 업데이트
	public int updateDeviceInPushTask(Map<String, Object> map) throws DataAccessException;
	
	/**************************************************
	 * 42. PUSH통계
	 **************************************************/
	public List<CaseInsensitiveMap<String, Object>> searchSelectListAdmincenterPushLogStats(Map<String, Object> map) throws DataAccessException;

}
