package com.lanratra.mink.asvc.dao;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.springframework.dao.DataAccessException;

/**
 * <pre>
 * com.lanratra.mink.asvc.dao
 *    |_DeployDao.java 
 * 
 * 기업관리자 : 앱배포  Dao interface
 * </pre>
 *
 */
public interface DeployDao
{
    /**
     * 앱배포 리스트 조회
     * @param searchMap
     * @return
     * @throws DataAccessException
     */
    List<CaseInsensitiveMap<String, Object>> getDeployList(Map<String, Object> searchMap) throws DataAccessException;

	/**
	 * 앱 배포 > 신규 앱배포 등록 
	 * @param parameters
	 * @return
	 * @throws DataAccessException
	 */
	int insDeployConfig(Map<String, Object> parameters) throws DataAccessException;

	/**
	 * 앱 배포 > 앱배포 수정 
	 * @param parameters
	 * @return
	 * @throws DataAccessException
	 */
	int updDeployConfig(Map<String, Object> parameters) throws DataAccessException;

	/**
	 * 앱 배포 > 앱배포 삭제 
	 * @param parameters
	 * @return
	 * @throws DataAccessException
	 */
	int delDeployConfig(Map<String, Object> parameters) throws DataAccessException;
    
	/**
	 * 배포 관련 번들아이디 전체 조회
	 * @return
	 * @throws DataAccessException 
	 */
	List<CaseInsensitiveMap<String, Object>> getBundleIdAllList() throws DataAccessException;
}//end of interface
