/*
 * Reads and writes device records, device access logs, push settings and access URL entries for
 * the admin center. Each method forwards its argument to the SQL map statement of the same id
 * through the inherited eGovFrame helpers. Most list methods have a count companion that takes the
 * same kind of parameter map, so one map can drive both the rows and their total. Updates and
 * deletes return affected-row counts; inserts return whatever the insert statement yields. The
 * class holds no fields, so calls share no state and need no order.
 */
package com.lanratra.mink.asvc.dao.impl;

import com.lanratra.mink.asvc.dao.DeviceDao;
import com.lanratra.mink.asvc.dto.Device;
import com.lanratra.mink.asvc.dto.DeviceLog;
import com.lanratra.mink.asvc.dto.PushSetting;

import egovframework.rte.psl.dataaccess.EgovAbstractDAO;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Repository;

/**
 * The bean id lets the service layer inject this DAO by name.
 */
@Repository("admincenter.deviceDao")
public class DeviceDaoImpl extends EgovAbstractDAO implements DeviceDao {

   /*
    * 기기관리(admincenter/device)
    */
    @Override
    public List<Device> searchSelectListAdmincenterDevice(Map<String, Object> paramMap) throws DataAccessException {
        // The cast is unchecked; elements are Device only as far as the statement's result mapping
        // makes them so.
        return (List<Device>) list("searchSelectListAdmincenterDevice", paramMap);
    }

    @Override
    public int getSelectAdmincenterDeviceCount(Map<String, Object> paramMap) throws DataAccessException {
        // Unboxing the Integer means a null result would throw NullPointerException, so the count
        // statement must always yield a number, such as 0 when nothing matches.
        return (Integer) select("getSelectAdmincenterDeviceCount", paramMap);
    }

    @Override
    public Device getSelectAdmincenterDevice(Device param) throws DataAccessException {
        // Returns null when no row matches the given Device.
        return (Device) select("getSelectAdmincenterDevice", param);
    }

    @Override
    public Object insertAdmincenterDevice(Device param) throws DataAccessException {
        // The result is whatever the insert statement yields, such as a generated key, or null
        // when the statement declares none.
        return insert("insertAdmincenterDevice", param);
    }

    @Override
    public int updateAdmincenterDevice(Device param) throws DataAccessException {
        // Affected-row count; 0 means no row matched.
        return update("updateAdmincenterDevice", param);
    }

    @Override
    public int deleteAdmincenterDevice(Device param) throws DataAccessException {
        // Affected-row count; 0 means nothing was deleted.
        return delete("deleteAdmincenterDevice", param);
    }

   /*
    * 기기이력 > 모바일 로그 목록
    */
    @Override
    public List<DeviceLog> searchSelectListAdmincenterDeviceLog(Map<String, Object> paramMap) throws DataAccessException {
        // Rows come back as DeviceLog objects, but the parameter is a loose map, so the keys a
        // caller puts in must match the statement's parameter names.
        return (List<DeviceLog>) list("searchSelectListAdmincenterDeviceLog", paramMap);
    }

    @Override
    public int getSelectAdmincenterDeviceLogCount(Map<String, Object> paramMap) throws DataAccessException {
        // Same unboxing rule as the device count: a null result would throw.
        return (Integer) select("getSelectAdmincenterDeviceLogCount", paramMap);
    }

   /*
    * 기기이력 > 모바일 접속 사용자 목록
    */
    @Override
    public List<CaseInsensitiveMap<String, Object>> searchSelectListAdmincenterDeviceUserAccess(Map<String, Object> paramMap) throws DataAccessException {
        // Rows are case-insensitive maps, so column names read the same whatever case the database
        // reports them in.
        return (List<CaseInsensitiveMap<String, Object>>) list("searchSelectListAdmincenterDeviceUserAccess", paramMap);
    }

    @Override
    public int getSelectAdmincenterDeviceUserAccessCount(Map<String, Object> paramMap) throws DataAccessException {
        return (Integer) select("getSelectAdmincenterDeviceUserAccessCount", paramMap);
    }

   /*
    * 기기이력 > 최근접속 사용자 구성(금일/1주/1개월/누적)
    */
    @Override
    public List<CaseInsensitiveMap<String, Object>> selectRecentContactStatistics(Map<String, Object> paramMap) throws DataAccessException {
        // Returns every row the statement produces for the map; this list has no count companion.
        return (List<CaseInsensitiveMap<String, Object>>) list("selectRecentContactStatistics", paramMap);
    }
   /*
    * 기기이력 > 업무별 모바일 접속 사용자 목록
    */
    @Override
    public List<CaseInsensitiveMap<String, Object>> searchSelectListAdmincenterDeviceBizAccess(Map<String, Object> paramMap) throws DataAccessException {
        // Pairs with the count below; both take the same map.
        return (List<CaseInsensitiveMap<String, Object>>) list("searchSelectListAdmincenterDeviceBizAccess", paramMap);
    }

    @Override
    public int getSelectAdmincenterDeviceBizAccessCount(Map<String, Object> paramMap) throws DataAccessException {
        // A null count result would throw on unboxing.
        return (Integer) select("getSelectAdmincenterDeviceBizAccessCount", paramMap);
    }

   /*
    * 기기이력 > 업무별 모바일  접속사용 상세
    */
    @Override
    public List<DeviceLog> searchSelectListAdmincenterDeviceAccessDetail(Map<String, Object> paramMap) throws DataAccessException {
        // Detail rows reuse DeviceLog as their type.
        return (List<DeviceLog>) list("searchSelectListAdmincenterDeviceAccessDetail", paramMap);
    }

    @Override
    public int getSelectAdmincenterDeviceAccessDetailCount(Map<String, Object> paramMap) throws DataAccessException {
        return (Integer) select("getSelectAdmincenterDeviceAccessDetailCount", paramMap);
    }

    /**
    * 푸시설정 조회
    */
    @Override
    public List<PushSetting> searchSelectListAdmincenterPushSetting(Map<String, Object> paramMap) throws DataAccessException {
        // The list cast is unchecked, like the other list methods.
        return (List<PushSetting>) list("searchSelectListAdmincenterPushSetting", paramMap);
    }
    
    /**
    * 푸시설정 카운트 조회
    */
    @Override
    public int getSelectAdmincenterPushSettingCount(Map<String, Object> paramMap) throws DataAccessException {
        // A null result would throw on unboxing.
        return (Integer) select("getSelectAdmincenterPushSettingCount", paramMap);
    }

    /**
    * 푸시 설정 업데이트
    */
    @Override
    public int updateAdmincenterPushSetting(PushSetting item) throws DataAccessException {
        // Takes a single PushSetting, so several settings need one call each.
        return update("updateAdmincenterPushSetting", item);
    }

     /**
    * 접속 URL 목록 조회
    */
    @Override
    public List<DeviceLog> searchSelectListAdmincenterTargetUrl(Map<String, Object> paramMap) throws DataAccessException {
        // Access URL entries are carried in DeviceLog objects, the same type the log queries
        // return.
        return (List<DeviceLog>) list("searchSelectListAdmincenterTargetUrl", paramMap);
    }
    
    /**
    * 접속 URL 카운트 조회
    */
    @Override
    public int getSelectAdmincenterTargetUrlCount(Map<String, Object> paramMap) throws DataAccessException {
        // A null result would throw on unboxing.
        return (Integer) select("getSelectAdmincenterTargetUrlCount", paramMap);
    }

    /**
    * 접속 URL 한건 조회
    */
    @Override
    public DeviceLog getSelectAdmincenterTargetUrl(DeviceLog item) throws DataAccessException {
        // Returns null when no row matches.
        return (DeviceLog) select("getSelectAdmincenterTargetUrl", item);
    }

    /**
    * 접속 URL 등록
    */
    @Override
    public Object insertAdmincenterTargetUrl(DeviceLog item) throws DataAccessException {
        // The result is whatever the insert statement yields, or null if it declares no key.
        return insert("insertAdmincenterTargetUrl", item);
    }

    /**
    * 접속 URL 업데이트
    */
    @Override
    public int updateAdmincenterTargetUrl(DeviceLog item) throws DataAccessException {
        // Affected-row count; 0 means no row matched.
        return update("updateAdmincenterTargetUrl", item);
    }

    /**
    * 접속 URL 삭제
    */
    @Override
    public int deleteAdmincenterTargetUrl(DeviceLog item) throws DataAccessException {
        // Affected-row count; 0 means no row matched.
        return delete("deleteAdmincenterTargetUrl", item);
    }

    /**
    * 기기접속로그-접속월 리스트 조회
    */
    @Override
    public List<DeviceLog> searchSelectListAdmincenterDeviceLogLoginMonthList(Map<String, Object> paramMap) throws DataAccessException {
        // This statement and the next two take the same kind of map and each return DeviceLog
        // rows.
        return (List<DeviceLog>) list("searchSelectListAdmincenterDeviceLogLoginMonthList", paramMap);
    }
  
    /**
    * 기기접속로그-접속일 리스트 조회
    */
    @Override
    public List<DeviceLog> searchSelectListAdmincenterDeviceLogLoginDateList(Map<String, Object> paramMap) throws DataAccessException {
        // Returns a separate list; it does not reuse the month list's result.
        return (List<DeviceLog>) list("searchSelectListAdmincenterDeviceLogLoginDateList", paramMap);
    }

    /**
    * 기기접속로그-접속자 리스트 조회
    */
    @Override
    public List<DeviceLog> searchSelectListAdmincenterDeviceLogLoginUserList(Map<String, Object> paramMap) throws DataAccessException {
        // Pairs with the count below, which takes the same map.
        return (List<DeviceLog>) list("searchSelectListAdmincenterDeviceLogLoginUserList", paramMap);
    }

    /**
    * 기기접속로그-접속자 카운트 조회
    */
    @Override
    public int getSelectAdmincenterDeviceLogLoginUserCount(Map<String, Object> paramMap) throws DataAccessException {
        // A null result would throw on unboxing.
        return (Integer) select("getSelectAdmincenterDeviceLogLoginUserCount", paramMap);
    }

    @Override
    public int updateDoNotUsePushSetting(Device devParam) throws DataAccessException {
        // Takes a Device rather than a PushSetting, so the statement reads its input from device
        // properties.
        return update("updateDoNotUsePushSetting", devParam);
    }

    /**
    * 접속자 등록 여부 확인
    */
    @Override
    public int getSelectAdmincenterUserDeviceCount(Map<String, Object> paramMap) throws DataAccessException {
        // A caller can test this count against zero; a null result would throw on unboxing.
        return (Integer) select("getSelectAdmincenterUserDeviceCount", paramMap);
    }

    /**
    * 접속자 단말기 기존 등록 정보 조회
    */
    @Override
    public List<Device> selectAdmincenterUserDevice(Map<String, Object> paramMap) throws DataAccessException {
        // Returns a list, so more than one Device can come back for one parameter map.
        return (List<Device>) list("selectAdmincenterUserDevice", paramMap);
    }

    @Override
    public List<CaseInsensitiveMap<String, Object>> searchSelectListAdmincenterDeviceAccess(Map<String, Object> paramMap) throws DataAccessException {
        // Returns case-insensitive rows with no count companion.
        return (List<CaseInsensitiveMap<String, Object>>) list("searchSelectListAdmincenterDeviceAccess", paramMap);
    }
}
