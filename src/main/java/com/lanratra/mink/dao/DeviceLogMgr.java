/*
 * Writes one device log record: insertDeviceLog passes the caller's map, unchanged and unchecked,
 * to the injected DAO, so the caller decides every key and value.
 */
package com.lanratra.mink.dao;

import com.lanratra.mink.dao.ibatis.DeviceLogDaoImpl;

import egovframework.rte.fdl.cmmn.EgovAbstractServiceImpl;

import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("server.deviceLogMgr")
public class DeviceLogMgr extends EgovAbstractServiceImpl {

	@Resource(name="server.deviceLogDao")
	private DeviceLogDaoImpl deviceLogDao;

	public void insertDeviceLog(Map<String,Object> log) throws Exception {

		deviceLogDao.insertDeviceLog(log);
	}

}
