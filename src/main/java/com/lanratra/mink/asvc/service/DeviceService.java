package com.lanratra.mink.asvc.service;

import com.lanratra.mink.asvc.dto.Device;
import com.lanratra.mink.asvc.dto.DeviceLog;
import com.lanratra.mink.asvc.dto.PushSetting;

import java.text.ParseException;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.springframework.dao.DataAccessException;

/**
 * Every method declares DataAccessException. selectRecentContactStatistics also declares
 * java.text.ParseException, so malformed text reaching its parsing comes back as a checked error
 * the caller must handle. Search and count methods take a Map<String, Object> whose keys are set
 * by the implementation. Several methods return CaseInsensitiveMap rows, so a column can be read
 * under any letter case. For example, get("DEVICE_ID") and get("device_id") return the same value.
 */
public interface DeviceService {
	
	/**
	 * admincenterDevice > 장치 검색 조회
	 * @param paramMap
	 * @return List<Device>
	 * @throws DataAccessException
	 */
    public List<Device> searchSelectListAdmincenterDevice(Map<String, Object> paramMap) throws DataAccessException;
    
    /**
     * admincenterDevice > 장치 총계 조회
     * @param paramMap
     * @return int
     * @throws DataAccessException
     */
    public int getSelectAdmincenterDeviceCount(Map<String, Object> paramMap) throws DataAccessException;

    /**
     * admincenterDevice > 장치 정보 조회
     * @param device
     * @return Device
     * @throws DataAccessException
     */
    public Device getSelectAdmincenterDevice(Device device) throws DataAccessException;
    
    /**
     * admincenterDevice > 장치 등록
     * @param device
     * @return Object
     * @throws DataAccessException
     */
    public Object insertAdmincenterDevice(Device device) throws DataAccessException;
	
    /**
     * admincenterDevice > 장치 수정
     * @param device
     * @return int
     * @throws DataAccessException
     */
    public int updateAdmincenterDevice(Device device) throws DataAccessException;
	
    /**
     * admincenterDevice > 장치 삭제
     * @param device
     * @return int
     * @throws DataAccessException
     */
    public int deleteAdmincenterDevice(Device device) throws DataAccessException;

    /**
	 * admincenterDevice > 장치 로그 검색 조회
	 * @param paramMap
	 * @return List<DeviceLog>
	 * @throws DataAccessException
	 */
    public List<DeviceLog> searchSelectListAdmincenterDeviceLog(Map<String, Object> paramMap) throws DataAccessException;
    
    /**
     * admincenterDevice > 장치 로그 총계 조회
     * @param paramMap
     * @return int
     * @throws DataAccessException
     */
    public int getSelectAdmincenterDeviceLogCount(Map<String, Object> paramMap) throws DataAccessException;

    /**
     * admincenterDevice > 앱 별 사용자 접속 현황 검색 조회
     * @param paramMap
     * @return List<CaseInsensitiveMap<String, Object>>
     * @throws DataAccessException
     */
    public List<CaseInsensitiveMap<String, Object>> searchSelectListAdmincenterDeviceUserAccess(Map<String, Object> paramMap) throws DataAccessException;
    
    /**
     * admincenterDevice > 앱 별 사용자 접속 현황 총계 조회
     * @param paramMap
     * @return int
     * @throws DataAccessException
     */
    public int getSelectAdmincenterDeviceUserAccessCount(Map<String, Object> paramMap) throws DataAccessException;

    /**
     * admincenterDevice > 연락처동기화 계산 통계 조회
     * @param paramMap
     * @return List<CaseInsensitiveMap<String, Object>>
     * @throws DataAccessException
     * @throws ParseException 
     */
    public List<CaseInsensitiveMap<String, Object>> selectRecentContactStatistics(Map<String, Object> paramMap) throws DataAccessException, ParseException;

    /**
     * admincenterDevice > 과제 별 사용자 접속 현황 검색 조회
     * @param paramMap
     * @return List<CaseInsensitiveMap<String, Object>>
     * @throws DataAccessException
     */
    public List<CaseInsensitiveMap<String, Object>> searchSelectListAdmincenterDeviceBizAccess(Map<String, Object> paramMap) throws DataAccessException;
    
    /**
     * admincenterDevice > 과제 별 사용자 접속 현황 총계 조회
     * @param paramMap
     * @return int
     * @throws DataAccessException
     */
    public int getSelectAdmincenterDeviceBizAccessCount(Map<String, Object> paramMap) throws DataAccessException;
    
    /**
     * admincenterDevice > 접속 이력 상세 대화기록 검색 조회
     * @param paramMap
     * @return List<DeviceLog>
     * @throws DataAccessException
     */
    public List<DeviceLog> searchSelectListAdmincenterDeviceAccessDetail(Map<String, Object> paramMap) throws DataAccessException;
    
    /**
     * admincenterDevice > 접속 이력 상세 대화기록 총계 조회
     * @param paramMap
     * @return int
     * @throws DataAccessException
     */
    public int getSelectAdmincenterDeviceAccessDetailCount(Map<String, Object> paramMap) throws DataAccessException;
    
    /**
	 * admincenterPushSetting > 푸시 설정 검색 조회
	 * @param paramMap
	 * @return List<PushSetting>
	 * @throws DataAccessException
	 */
    public List<PushSetting> searchSelectListAdmincenterPushSetting(Map<String, Object> paramMap) throws DataAccessException;
    
    /**
     * admincenterPushSetting > 푸시 설정 총계 조회
     * @param paramMap
     * @return int
     * @throws DataAccessException
     */
    public int getSelectAdmincenterPushSettingCount(Map<String, Object> paramMap) throws DataAccessException;

    /**
     * admincenterPushSetting > 푸시 설정 수정
     * @param pushSetting
     * @return int
     * @throws DataAccessException
     */
    public int updateAdmincenterPushSetting(PushSetting pushSetting) throws DataAccessException;

    /**
     * admincenterTargetUrl > 로그분석 페이지 설정 검색 조회
     * @param paramMap
     * @return List<DeviceLog>
     * @throws DataAccessException
     */
	public List<DeviceLog> searchSelectListAdmincenterTargetUrl(Map<String, Object> paramMap) throws DataAccessException;
	
    /**
     * minkAdmin > 로그분석 페이지 설정 총계 조회
     * @param paramMap
     * @return int
     * @throws DataAccessException
     */
	public int getSelectAdmincenterTargetUrlCount(Map<String, Object> paramMap) throws DataAccessException;
	
    /**
     * minkAdmin > 로그분석 페이지 설정 값 조회
     * @param deviceLog
     * @return DeviceLog
     * @throws DataAccessException
     */
	public DeviceLog getSelectAdmincenterTargetUrl(DeviceLog deviceLog) throws DataAccessException;
	
    /**
     * minkAdmin > 로그분석 페이지 설정 등록
     * @param deviceLog
     * @return Object
     * @throws DataAccessException
     */
	public Object insertAdmincenterTargetUrl(DeviceLog deviceLog) throws DataAccessException;
	
    /**
     * minkAdmin > 로그분석 페이지 설정 수정
     * @param deviceLog
     * @return int
     * @throws DataAccessException
     */
	public int updateAdmincenterTargetUrl(DeviceLog deviceLog) throws DataAccessException;
	
    /**
     * minkAdmin > 로그분석 페이지 설정 삭제
     * @param deviceLog
     * @return int
     * @throws DataAccessException
     */
	public int deleteAdmincenterTargetUrl(DeviceLog deviceLog) throws DataAccessException;

    /**
     * admincenterDeviceLog > 로그인 월별 현황 조회 MAXCENTER, APPCENTER 구분
     * @param paramMap - strMaxcenterAppId or strAppcenterAppId
     * @return List<DeviceLog>
     * @throws DataAccessException
     */
	public List<DeviceLog> searchSelectListAdmincenterDeviceLogLoginMonthList(Map<String, Object> paramMap) throws DataAccessException;

    /**
     * admincenterDeviceLog > 로그인 일자별 현황 조회 MAXCENTER, APPCENTER 구분
     * @param paramMap - strMaxcenterAppId or strAppcenterAppId
     * @return List<DeviceLog>
     * @throws DataAccessException
     */
	public List<DeviceLog> searchSelectListAdmincenterDeviceLogLoginDateList(Map<String, Object> paramMap) throws DataAccessException;

    /**
     * admincenterDeviceLog > 로그인 사용자 목록
     * @param paramMap - strMaxcenterAppId or strAppcenterAppId
     * @return List<DeviceLog>
     * @throws DataAccessException
     */
	public List<DeviceLog> searchSelectListAdmincenterDeviceLogLoginUserList(Map<String, Object> paramMap) throws DataAccessException;

    /**
     * admincenterDeviceLog > 로그인 사용자 총 수 조회
     * @param paramMap - strMaxcenterAppId or strAppcenterAppId
     * @return int
     * @throws DataAccessException
     */
	public int getSelectAdmincenterDeviceLogLoginUserCount(Map<String, Object> paramMap) throws DataAccessException;

	/**
	 * Takes the same Map type as selectAdmincenterUserDevice below. No Javadoc fixes which keys
	 * either method reads.
	 */
	public int getSelectAdmincenterUserDeviceCount(Map<String, Object> paramMap) throws DataAccessException;

	/**
	 * Returns typed Device objects, whereas the access queries in this interface return
	 * CaseInsensitiveMap rows.
	 */
	public List<Device> selectAdmincenterUserDevice(Map<String, Object> paramMap) throws DataAccessException;
	
	/**
	 * Returns CaseInsensitiveMap rows, so callers may look up a column under any letter case.
	 */
	public List<CaseInsensitiveMap<String, Object>> searchSelectListAdmincenterDeviceAccess(
			Map<String, Object> paramMap) throws DataAccessException;
	
}
