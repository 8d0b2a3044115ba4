package com.lanratra.mink.asvc.dao;

import com.lanratra.mink.asvc.dto.Device;
import com.lanratra.mink.asvc.dto.DeviceLog;
import com.lanratra.mink.asvc.dto.PushSetting;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.springframework.dao.DataAccessException;

/**
 * <pre>
 * com.lanratra.mink.asvc.dao
 *    |_ DeviceDao.java 
 * 
 * 사용자 : 디바이스 Dao interface
 * </pre>
 *
 */
public interface DeviceDao
{
    
    /**
     * 기업관리자 > 디바이스 관리 > 전체 단말 > 해당 사용자에 속한 사용자 목록 가져오기
     * @param searchMap
     * @return
     */
    public List<Device> searchSelectListAdmincenterDevice(Map<String, Object> searchMap) throws DataAccessException;

    /**
     * 기업관리자 > 디바이스 관리 > 전체 단말 > 해당단말에 속한 모든 사용자 목록 count select
     * @param searchMap
     * @return
     */
    public int getSelectAdmincenterDeviceCount(Map<String, Object> searchMap) throws DataAccessException;

    /**
     * 기업관리자 > 디바이스 관리 > 전체 단말 > 단말변경 팝업창 데이타 가져오기
     * @param device
     * @return
     */
    public Device getSelectAdmincenterDevice(Device device) throws DataAccessException;

    /**
     * 기업관리자 > 디바이스 관리 > 전체 단말 > 디바이스 추가하기
     * @param device
     * @return
     */
    public Object insertAdmincenterDevice(Device device) throws DataAccessException;

    /**
     * 기업관리자 > 디바이스 관리 > 전체 단말 > 디바이스 수정하기
     * @param device
     * @return
     */
    public int updateAdmincenterDevice(Device device) throws DataAccessException;

    /**
     * 기업관리자 > 디바이스 관리 > 전체 단말 > 디바이스 삭제하기
     * @param device
     * @return
     */
    public int deleteAdmincenterDevice(Device device) throws DataAccessException;

    /**
     * 기업관리자 > 디바이스 관리 > 디바이스 이력관리 > 디바이스로그 가져오기
     * @param searchMap
     * @return
     */
    public List<DeviceLog> searchSelectListAdmincenterDeviceLog(Map<String, Object> searchMap) throws DataAccessException;

    /**
     * 기업관리자 > 디바이스 관리 > 디바이스 이력관리 > 디바이스로그 count 가져오기
     * @param searchMap
     * @return
     */
    public int getSelectAdmincenterDeviceLogCount(Map<String, Object> searchMap) throws DataAccessException;

    /**
     * 기업관리자 > 디바이스 관리 > 사용자 접속 원장 > 사용자 접속
     * @param searchMap
     * @return
     * @throws DataAccessException
     */
    public List<CaseInsensitiveMap<String, Object>> searchSelectListAdmincenterDeviceUserAccess(Map<String, Object> searchMap) throws DataAccessException;

    /**
     * 기업관리자 > 디바이스 관리 > 사용자 접속 원장 > 사용자 접속 count
     * @param searchMap
     * @return
     * @throws DataAccessException
     */
    public int getSelectAdmincenterDeviceUserAccessCount( Map<String, Object> searchMap) throws DataAccessException;
    
    /**
	 * 기업관리자 - 디바이스 관리 - 최근 접속 현황 - 그래프 조회
	 * @param searchMap
	 * @return
	 * @throws DataAccessException
	 */
    public List<CaseInsensitiveMap<String, Object>> selectRecentContactStatistics(Map<String, Object> searchMap) throws DataAccessException;
    
    /**
     * 기업관리자 > 디바이스 관리 > 업무이력 > 업무이력
     * @param searchMap
     * @return
     * @throws DataAccessException
     */
    public List<CaseInsensitiveMap<String, Object>> searchSelectListAdmincenterDeviceBizAccess(Map<String, Object> searchMap) throws DataAccessException;

    /**
     * 기업관리자 > 디바이스 관리 > 업무이력 > 업무이력 count
     * @param searchMap
     * @return
     * @throws DataAccessException
     */
    public int getSelectAdmincenterDeviceBizAccessCount( Map<String, Object> searchMap) throws DataAccessException;
    
    /**
     * 기업관리자 > 디바이스 관리 > 접속원장 상세내역 > 접속원장 상세내역
     * @param searchMap
     * @return
     * @throws DataAccessException
     */
    public List<DeviceLog> searchSelectListAdmincenterDeviceAccessDetail(Map<String, Object> searchMap) throws DataAccessException;

    /**
     * 기업관리자 > 디바이스 관리 > 접속원장 상세내역 > 접속원장 상세내역 count
     * @param searchMap
     * @return
     * @throws DataAccessException
     */
    public int getSelectAdmincenterDeviceAccessDetailCount( Map<String, Object> searchMap) throws DataAccessException;
    
    /**
     * 기업관리자 > 디바이스 관리 > 푸시설정 > 푸시설정
     * @param searchMap
     * @return
     * @throws DataAccessException
     */
    public List<PushSetting> searchSelectListAdmincenterPushSetting(Map<String, Object> searchMap) throws DataAccessException;

    /**
     * 기업관리자 > 디바이스 관리 > 푸시설정 > 푸시설정_count 구하기
     * @param searchMap
     * @return
     * @throws DataAccessException
     */
    public int getSelectAdmincenterPushSettingCount( Map<String, Object> searchMap) throws DataAccessException;
    
    /**
     * 푸시대상 수정
     * @param pushSetting
     * @return
     * @throws DataAccessException
     */
    public int updateAdmincenterPushSetting(PushSetting pushSetting) throws DataAccessException;
    
    /**
     * 기업관리자 > 디바이스 관리 > 대상 URL 설정 > 대상 URL 설정
     * @param searchMap
     * @return
     * @throws DataAccessException
     */
    public List<DeviceLog> searchSelectListAdmincenterTargetUrl(Map<String, Object> searchMap) throws DataAccessException;

    /**
     * 기업관리자 > 디바이스 관리 > 대상 URL 설정 > 대상 URL count
     * @param searchMap
     * @return
     */
    public int getSelectAdmincenterTargetUrlCount(Map<String, Object> searchMap) throws DataAccessException;
    
    /**
     * 기업관리자 > 디바이스 관리 > 대상 URL 설정 > 대상 URL 조회
     * @param deviceLog
     * @return
     * @throws DataAccessException
     */
    public DeviceLog getSelectAdmincenterTargetUrl(DeviceLog deviceLog) throws DataAccessException;
    
    /**
     * 기업관리자 > 디바이스 관리 > 대상 URL 설정 > 대상 URL 추가
     * @param deviceLog
     * @return
     * @throws DataAccessException
     */
    public Object insertAdmincenterTargetUrl(DeviceLog deviceLog) throws DataAccessException;
    
    /**
     * 기업관리자 > 디바이스 관리 > 대상 URL 설정 > 대상 URL 변경
     * @param deviceLog
     * @return
     * @throws DataAccessException
     */
    public int updateAdmincenterTargetUrl(DeviceLog deviceLog) throws DataAccessException;
    
    /**
     * 기업관리자 > 디바이스 관리 > 대상 URL 설정 > 대상 URL 삭제
     * @param deviceLog
     * @return
     * @throws DataAccessException
     */
    public int deleteAdmincenterTargetUrl(DeviceLog deviceLog) throws DataAccessException;

    /**
     * 기업관리자 > 디바이스 관리 > 업무통계 > 로그인 달별 업무리스트
     * @param searchMap
     * @return
     * @throws DataAccessException
     */
    public List<DeviceLog> searchSelectListAdmincenterDeviceLogLoginMonthList(Map<String, Object> searchMap) throws DataAccessException;
    
    /**
     * 기업관리자 > 디바이스 관리 > 업무통계 > 달별 업무리스트 상세보기
     * @param searchMap
     * @return
     * @throws DataAccessException
     */
    public List<DeviceLog> searchSelectListAdmincenterDeviceLogLoginDateList(Map<String, Object> searchMap) throws DataAccessException;
    
    /**
     * 기업관리자 > 디바이스 관리 > 업무통계 > 날별 업무리스트 상세보기
     * @param searchMap
     * @return
     * @throws DataAccessException
     */
    public List<DeviceLog> searchSelectListAdmincenterDeviceLogLoginUserList(Map<String, Object> searchMap) throws DataAccessException;

    /**
     * 기업관리자 > 디바이스 관리 > 업무통계 > 날별 업무리스트 상세보기 count
     * @param searchMap
     * @return
     * @throws DataAccessException
     */
    public int getSelectAdmincenterDeviceLogLoginUserCount( Map<String, Object> searchMap) throws DataAccessException;
    
    /**
     * Takes a Device, not the PushSetting that updateAdmincenterPushSetting uses, so the values it
     * writes come from the device object.
     */
    public int updateDoNotUsePushSetting(Device device) throws DataAccessException;

    /**
     * Count half of a count/list pair with selectAdmincenterUserDevice below. Pass the same search
     * map to both calls. A filter present in one call and missing in the other makes the total
     * disagree with the rows shown, and the page count comes out wrong.
     */
    public int getSelectAdmincenterUserDeviceCount(Map<String, Object> searchMap) throws DataAccessException;
    /**
     * List half of the pair above. It returns typed Device objects, while the access-ledger lists
     * in this interface return CaseInsensitiveMap rows, so its fields are read through getters
     * rather than by column key.
     */
    public List<Device> selectAdmincenterUserDevice(Map<String, Object> searchMap) throws DataAccessException;
    
    /**
     * 기업관리자 > 디바이스 관리 > 접속원장 상세내역 > 접속원장 상세내역
     * @param searchMap
     * @return
     * @throws DataAccessException
     */
    public List<CaseInsensitiveMap<String, Object>> searchSelectListAdmincenterDeviceAccess(Map<String, Object> searchMap) throws DataAccessException;
    
}//end of interface
