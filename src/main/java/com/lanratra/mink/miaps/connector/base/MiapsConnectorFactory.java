/*
 * Turns a connector's stored environment, looked up by item id or item number, into something
 * MiapsConnectorExecutor.execute can run. If the configured class extends MiapsConnectorExecutor,
 * it returns a new instance with the environment attached. Otherwise it returns a two-element
 * class name and method name array for reflective invocation. It returns null when either name is
 * blank.
 */
package com.lanratra.mink.miaps.connector.base;

import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.commons.util.ApplicationContextUtil;
import com.lanratra.mink.miaps.connector.vo.MiapsConnectorEnv;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MiapsConnectorFactory {
	private static Logger log = LoggerFactory.getLogger(MiapsConnectorFactory.class);
	
	/**
	 * Instance type connector 호출
	 * @param connectorId connector Item Id
	 * @return
	 * @throws MinkException
	 */
	public static Object getConnector(String connectorId) throws MinkException {
		if (log.isInfoEnabled()) {
			log.info(new StringBuilder("Find MiAPS Connector setting by connectorId(itemId) - ").append(connectorId).toString());
		}		
		MiapsConnectorService service = getService();
		// Both public lookups resolve the environment through the service bean and share the same
		// construction logic below.
		MiapsConnectorEnv environment = service.getConnectorEnvironment(connectorId);
		return getConnector(environment);
	}

	/**
	 * Instance type connector 호출
	 * @param connectorNo connector item no
	 * @return
	 * @throws MinkException
	 */
	public static Object getConnector(Long connectorNo) throws MinkException {
		if (log.isInfoEnabled()) {
			log.info(new StringBuilder("Find MiAPS Connector setting by connectorNo(itemNo) - ").append(connectorNo).toString());
		}
		MiapsConnectorService service = getService();
		MiapsConnectorEnv environment = service.getConnectorEnvironment(connectorNo);
		return getConnector(environment);
	}

	/**
	 * MiAPS Connector 객체를 생성한다.
	 * @param env
	 * @return
	 * @throws MinkException
	 */
	private static Object getConnector(MiapsConnectorEnv env) throws MinkException {
		if (log.isDebugEnabled())
			log.debug("Connector configuration is {}", env);
		String classname = env.getConnectorClassNameWithPath();
		String methodname = env.getConnectorMethodName();
		if (log.isInfoEnabled())
			log.info("Connector's classname={}, methodname={}", classname, methodname);

		if (StringUtils.isBlank(classname) || StringUtils.isBlank(methodname)) {
			log.error("Connector's class name or method name is not valid.");
			// The null return is treated by execute's extension loop as an invalid configuration
			// and only logged as a warning.
			return null;
		}

		Object connector = null;
		try {			
			// The class is instantiated even on the class and method path, only to test its type;
			// that instance is discarded, and loadClass later creates another one.
			Object clazz = Class.forName(classname).newInstance();
			if (clazz instanceof MiapsConnectorExecutor) {
				if (log.isInfoEnabled())
					log.info("MiapsConnectorExecutor is configured...");
				MiapsConnectorExecutor executor = (MiapsConnectorExecutor)clazz;
				// A fresh executor is built on every lookup, so each gets its own environment
				// rather than sharing one.
				executor.setConnectorEnv(env);
				connector = executor;
			} else {
				if (log.isInfoEnabled())
					log.info("Classical connector is configured...");
				String[] connectorInfoPair = {classname, methodname};
				connector = connectorInfoPair;
			}
		} catch (Exception e) {
			String msg = new StringBuilder("Can not verify Connector Class Info. classname=").append(classname)
					.append(", methodname=").append(methodname).toString();
			log.error(msg, e);
			// Class loading and construction failures are reported as -602 with the class and
			// method names.
			throw new MinkException(-602, msg, e);
		}

		return connector;
	}

	public static MiapsConnectorService getService() {
		// The service is looked up by bean name on every call rather than being cached.
		return ApplicationContextUtil.getBean("server.miapsConnectorService", MiapsConnectorService.class);
	}

}
