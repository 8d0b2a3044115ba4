package com.lanratra.mink.asvc.dao.impl;

import com.lanratra.mink.asvc.dao.PushDao;
import com.lanratra.mink.asvc.dto.PushData;
import com.lanratra.mink.asvc.dto.PushLog;
import com.lanratra.mink.asvc.dto.PushSetting;
import com.lanratra.mink.asvc.dto.PushTarget;
import com.lanratra.mink.asvc.dto.PushTask;

import egovframework.rte.psl.dataaccess.EgovAbstractDAO;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Repository;

/**
 * @Class Name : PushDaoImpl.java
 * @Description : Push Dao 구현체
 */

@Repository("admincenter.pushDao")
public class PushDaoImpl extends EgovAbstractDAO implements PushDao {

	/**
	 * Push Data 조회
	 * 
	 * @param req - 검색 조건
	 * @return Push Data 리스트
	 * @exception DataAccessException
	 */
	@Override
	public List<PushData> searchSelectListAdmincenterPushData(
			Map<String, Object> req) throws DataAccessException {
		// Criteria are read from the map by key, so key names must match the statement's
		// parameters. An absent key is read as null.
		return list("searchSelectListAdmincenterPushData", req);
	}

	/**
	 * Push Data 갯수 조회
	 * 
	 * @param req - 검색 조건
	 * @return Push Data 갯수
	 * @throws DataAccessException
	 */
	@Override
	public int getSelectAdmincenterPushDataCount(Map<String, Object> req)
			throws DataAccessException {
		// The count statement must always return a row, or the unboxing to int throws
		// NullPointerException.
		return (Integer) select("getSelectAdmincenterPushDataCount", req);
	}

	/**
	 * Push Data 한건 데이터 조회
	 * 
	 * @param pushData - 검색하고자 하는 Push Data
	 * @return Push Data
	 * @exception DataAccessException
	 */
	@Override
	public PushData getSelectAdmincenterPushData(PushData pushData) throws DataAccessException {
		// Expects at most one row and returns null when no push data matches.
		return (PushData) select("getSelectAdmincenterPushData", pushData);
	}

	/**
	 * Push Data 등록
	 * 
	 * @param pushData - 등록하고자 하는 Push Data
	 * @return Pushed Data ID
	 * @exception DataAccessException
	 */
	@Override
	public Object insertAdmincenterPushData(PushData pushData)
			throws DataAccessException {
		// Returns the key set by the statement's selectKey, or null when it defines none.
		return insert("insertAdmincenterPushData", pushData);
	}

	/**
	 * Push Data 변경
	 * 
	 * @param pushData - 변경하고자 하는 Push Data
	 * @return 변경 건수
	 * @exception DataAccessException
	 */
	@Override
	public int updateAdmincenterPushData(PushData pushData)
			throws DataAccessException {
		return update("updateAdmincenterPushData", pushData);
	}

	/**
	 * Push Data 삭제
	 * 
	 * @param pushData - 삭제하고자 하는 Push Data
	 * @return 삭제 건수
	 * @exception DataAccessException
	 */
	@Override
	public int deleteAdmincenterPushData(PushData pushData)
			throws DataAccessException {
		return delete("deleteAdmincenterPushData", pushData);
	}

	/**
	 * Push Data 페이지 조회시 연결된 Task 조회
	 * 
	 * @param pushTask - 조회하고자 하는 Push Task
	 * @return Push Task 리스트
	 * @exception DataAccessException
	 */
	@Override
	public List<PushTask> searchSelectListAdmincenterPushDataTask(
			PushTask pushTask) throws DataAccessException {
		return list("searchSelectListAdmincenterPushDataTask", pushTask);
	}

	/**
	 * 등록된 Push Data 재발송용 상태 변경
	 * 
	 * @param pushData 상태변경하고자 하는 PushData
	 * @return 업데이트 결과
	 * @exception DataAccessException
	 */
	@Override
	public int updateAdmincenterPushDataSt(PushData pushData)
			throws DataAccessException {
		// Returns the affected row count. Zero means no push data matched and its state is
		// unchanged.
		return update("updateAdmincenterPushDataSt", pushData);
	}

	/**
	 * Push Task 조회
	 * 
	 * @param req - 검색 조건
	 * @return Push Tasks
	 * @throws DataAccessException
	 */
	@Override
	public List<PushTask> searchSelectListAdmincenterPushTask(
			Map<String, Object> req) throws DataAccessException {
		return list("searchSelectListAdmincenterPushTask", req);
	}

	/**
	 * Push Task 갯수 조회
	 * 
	 * @param req - 검색 조건
	 * @return Push Task 갯수
	 * @throws DataAccessException
	 */
	@Override
	public int getSelectAdmincenterPushTaskCount(Map<String, Object> req)
			throws DataAccessException {
		// The count statement must return a row, or the unboxing to int throws
		// NullPointerException.
		return (Integer) select("getSelectAdmincenterPushTaskCount", req);
	}

	/**
	 * Push Task 한건 데이터 조회
	 * 
	 * @param pushTask - 검색하려는 Push Task
	 * @return Push Task
	 * @throws DataAccessException
	 */
	@Override
	public PushTask getSelectAdmincenterPushTask(PushTask pushTask) throws DataAccessException {
		return (PushTask) select("getSelectAdmincenterPushTask", pushTask);
	}

	/**
	 * Push Task 등록
	 * 
	 * @param pushTask - 등록할 Push Task
	 * @return Pushed Task ID
	 * @exception DataAccessException
	 */
	@Override
	public Object insertAdmincenterPushTask(PushTask pushTask)
			throws DataAccessException {
		return insert("insertAdmincenterPushTask", pushTask);
	}

	/**
	 * Push Task 변경
	 * 
	 * @param pushTask - 변경하려는 Push Task
	 * @return 변경 건수
	 * @exception DataAccessException
	 */
	@Override
	public int updateAdmincenterPushTask(PushTask pushTask)
			throws DataAccessException {
		return update("updateAdmincenterPushTask", pushTask);
	}

	/**
	 * Push Task 삭제
	 * 
	 * @param pushTask - 삭제하려는 Push Task
	 * @return 삭제 건수
	 * @exception DataAccessException
	 */
	@Override
	public int deleteAdmincenterPushTask(PushTask pushTask)
			throws DataAccessException {
		return delete("deleteAdmincenterPushTask", pushTask);
	}

	/**
	 * Push Log 조회
	 * 
	 * @param req - 검색 조건
	 * @return Push Logs
	 * @throws DataAccessException
	 */
	@Override
	public List<PushLog> searchSelectListAdmincenterPushLog(
			Map<String, Object> req) throws DataAccessException {
		return list("searchSelectListAdmincenterPushLog", req);
	}
	
	/**
	 * Push Log 갯수 조회
	 * 
	 * @param req - 검색 조건
	 * @return Push Logs 갯수
	 * @throws DataAccessException
	 */
	@Override
	public int getSelectAdmincenterPushLogCount(Map<String, Object> req)
			throws DataAccessException {
		// The count statement must return a row, or the unboxing to int throws
		// NullPointerException.
		return (Integer) select("getSelectAdmincenterPushLogCount", req);
	}

	/**
	 * Push Log 한건 데이터 조회
	 * 
	 * @param pushLog - 검색하려는 Push Log
	 * @return Push Log
	 * @throws DataAccessException
	 */
	@Override
	public PushLog getSelectAdmincenterPushLog(PushLog pushLog) throws DataAccessException {
		return (PushLog) select("getSelectAdmincenterPushLog", pushLog);
	}
	
    /**
     * Push Target 조회
     *
     * @param req - 검색 조건
     * @return Push Target 리스트
     * @exception DataAccessException
     */
	@Override
    public List<PushTarget> searchSelectListAdmincenterPushTarget(PushTarget req) throws DataAccessException {
        return list("searchSelectListAdmincenterPushTarget", req);
    }
	
    /**
     * UG, UN and DD each run their own statement with the same PushTarget parameter, so they are
     * not interchangeable. Each returns an empty list when nothing matches.
     */
    @Override
    public List<PushTarget> searchSelectListAdmincenterPushTargetUG(PushTarget req) throws DataAccessException {
        return list("searchSelectListAdmincenterPushTargetUG", req);
    }
    
    @Override
    public List<PushTarget> searchSelectListAdmincenterPushTargetUN(PushTarget req) throws DataAccessException {
        return list("searchSelectListAdmincenterPushTargetUN", req);
    }

    @Override
    public List<PushTarget> searchSelectListAdmincenterPushTargetDD(PushTarget req) throws DataAccessException {
        return list("searchSelectListAdmincenterPushTargetDD", req);
    }

    /**
     * Push Data Target 등록
     *
     * @param pushTarget - 등록하고자 하는 Push Target
     * @return Pushed Target ID
     * @exception DataAccessException
     */
    @Override
    public Object insertAdmincenterPushTarget(PushTarget pushTarget) throws DataAccessException {
        return insert("insertAdmincenterPushTarget", pushTarget);
    }
    
    /**
     * Push Data Target 등록 재전송
     *
     * @param pushData - 재전송 하고자 하는 Push Data
     * @return Pushed Target ID
     * @exception DataAccessException
     */
    @Override
    public Object insertAdmincenterPushTargetResend(PushData pushData) throws DataAccessException {
        // Takes the PushData being resent, not a PushTarget. The returned key is null when the
        // statement has no selectKey.
        return insert("insertAdmincenterPushTargetResend", pushData);
    }


    /**
     * Push Target 삭제
     * 
     * @param pushTarget - 삭제하고자 하는 Push Target
     * @return 삭제 건수
     * @exception DataAccessException
     */
	@Override
    public int deleteAdmincenterPushTarget(PushTarget pushTarget) throws DataAccessException {
        return delete("deleteAdmincenterPushTarget", pushTarget);
    }

    /**
     * Push Data Task 등록
     * 
     * @param pushData - 등록하고자 하는 Push Data Task
     * @return Pushed Data Task ID
     * @exception DataAccessException
     */
	@Override
	public Object insertAdmincenterPushDataTask(PushData pushData)
			throws DataAccessException {
		return insert("insertAdmincenterPushDataTask", pushData);
	}

	 /**
     * Push Data Task 등록 재전송
     *
     * @param pushData - 재전송 하고자 하는 Push Data
     * @return Pushed Target ID
     * @exception DataAccessException
     */
    @Override
    public Object insertAdmincenterPushDataTaskResend(PushData pushData) throws DataAccessException {
        return insert("insertAdmincenterPushDataTaskResend", pushData);
    }

	/**
     * Push Data Task 삭제
     * 
     * @param pushData - 삭제하고자 하는 Push Data Task
     * @return 삭제 건수
     * @exception DataAccessException
     */
	@Override
	public Object deleteAdmincenterPushDataTask(PushData pushData)
			throws DataAccessException {
		// Returns the deleted row count boxed as Object, unlike the other delete methods here,
		// which return int.
		return delete("deleteAdmincenterPushDataTask", pushData);
	}

	/**
	 * Task에 설정되어있는 패키지명을 조회
	 * 
	 * @return Task 패키지명 리스트
	 * @exception DataAccessException
	 */
	@Override
	public List<String> getSelectAdmincenterPushTaskPackageNms() throws DataAccessException {
		// Takes no parameter and returns an empty list when the statement finds no rows.
		return list("getSelectAdmincenterPushTaskPackageNms");
	}

	/**
	 * Push Data 등록
	 * 
	 * @param pushDataMap - 등록하고자 하는 Push Data Map
	 * @exception DataAccessException
	 */
	@Override
	public void insertPushDataMap(Map<String, Object> pushDataMap) throws DataAccessException {
		// Any generated key is discarded. The map must hold every key the statement reads, and a
		// missing key is read as null.
		insert("insertPushDataMap", pushDataMap);
	}

	/**
	 * Push Task 등록
	 * 
	 * @param pushTaskMap - 등록하고자 하는 Push Task Map
	 * @exception DataAccessException
	 */
	@Override
	public void insertPushTaskMap(Map<String, Object> pushTaskMap) throws DataAccessException {
		insert("insertPushTaskMap", pushTaskMap);
	}

	/**
	 * Push Target 등록
	 * 
	 * @param pushTargetMap - 등록하고자 하는 Push Target Map
	 * @exception DataAccessException
	 */
	@Override
	public void insertPushTargetMap(Map<String, Object> pushTargetMap) throws DataAccessException {
		insert("insertPushTargetMap", pushTargetMap);		
	}

	/**
	 * Push Data 상태 변경
	 * 
	 * @param pushDataStMap - 상태 변경하고자 하는 Push Data Map
	 * @exception DataAccessException
	 */
	@Override
	public void updatePushDataStMap(Map<String, Object> pushDataStMap) throws DataAccessException {
		// The affected row count is discarded, so callers cannot tell whether any row changed.
		update("updatePushDataStMap", pushDataStMap);		
	}

	/**
	 * User ID 비교 유저 카운트
	 * 
	 * @param userId
	 * @exception DataAccessException
	 */
	@Override
	public Integer getUserDeviceCountByUserId(String userId) throws DataAccessException {
		// The result stays boxed, so a null result reaches the caller instead of throwing here.
		return (Integer) select("getUserDeviceCountByUserId", userId);
	}

	/**
	 * User No 비교 유저 카운트
	 * 
	 * @param userNo
	 * @exception DataAccessException
	 */
	@Override
	public Integer getUserDeviceCountByUserNo(Long userNo) throws DataAccessException {
		// The result stays boxed, so a null result from the statement is passed on unchanged.
		return (Integer) select("getUserDeviceCountByUserNo", userNo);
	}

	/**
	 * 푸시 ID로 자원 ID 조회
	 * 
	 * @param pushId
	 * @exception DataAccessException
	 */
	@Override
	public Long getResourceIdByPushId(Long pushId) throws DataAccessException {
		// Returns null when no row matches the push id. The statement's result must be a Long, or
		// the cast throws ClassCastException.
		return (Long) select("getResourceIdByPushId", pushId);
	}

	/* (non-Javadoc)
	 * @see com.lanratra.mink.asvc.dao.PushDao#insertAdmincenterPushSetting(java.util.Map)
	 */
	@Override
	public Integer insertAdmincenterPushSetting(Map<String, Object> paramMap) throws DataAccessException {
		// Runs the statement with the suffix 2, not one named after the method. Its key must be an
		// Integer or the cast throws ClassCastException, and the result is null when there is no
		// selectKey.
		return (Integer) insert("insertAdmincenterPushSetting2", paramMap);
	}

	/* (non-Javadoc)
	 * @see com.lanratra.mink.asvc.dao.PushDao#getSelectAdmincenterPushTokenList()
	 */
	@Override
	public List<Map<String, Object>> getSelectAdmincenterPushTokenList() throws DataAccessException {
		return list("getSelectAdmincenterPushTokenList");
	}

	/* (non-Javadoc)
	 * @see com.lanratra.mink.asvc.dao.PushDao#getSelectAdmincenterPushTaskList(java.util.Map)
	 */
	@Override
	public List<CaseInsensitiveMap<String, String>> getSelectAdmincenterPushTaskList(Map<String, Object> paramMap)
			throws DataAccessException {
		// The element type is only declared here. The list is unchecked, so a statement whose
		// result class differs fails only when an element is read. The map lets callers look up
		// columns regardless of case.
		return list("getSelectAdmincenterPushTaskList", paramMap);
	}

	@Override
	public List<PushSetting> insertDeviceInPushTask(Map<String, Object> paramMap) throws DataAccessException {
		insert("insertDeviceInPushTask", paramMap);
		return (List<PushSetting>) list("searchSelectListAdmincenterPushSetting", paramMap);
	}

	@Override
	public int updateDeviceInPushTask(Map<String, Object> paramMap) throws DataAccessException {
		// Returns the affected row count, which is zero when no device row matched.
		return update("updateDeviceInPushTask", paramMap);
	}

	@Override
	public List<CaseInsensitiveMap<String, Object>> searchSelectListAdmincenterPushLogStats(Map<String, Object> req)
			throws DataAccessException {
		// Elements are case-insensitive maps, so column keys can be read in any case. The cast is
		// unchecked, as above.
		return list("searchSelectListAdmincenterPushLogStats", req);
	}
}
