package com.lanratra.mink.dao.ibatis;

import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Repository;

/**
 * @Class Name : DeviceLogDaoImpl.java
 * @Description : 단말 로그 이력 등록을 위한 DAO Class.
 */
@Repository("server.deviceLogDao")
public class DeviceLogDaoImpl extends MiapsServerAbstractDAO {

	/**
	 * 단말 로그 이력 등록.
	 * 
	 * @param deviceLog
	 * @throws DataAccessException
	 */
	public void insertDeviceLog(Map<String, Object> deviceLog) throws DataAccessException {
		// Writes one log row. The map keys must match the parameter names used by insertDeviceLog.
		insert("insertDeviceLog", deviceLog);
	}

}
