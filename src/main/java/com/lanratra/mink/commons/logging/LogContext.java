/*
 * Wraps Log4j's ThreadContext, a per-thread map of strings, with named accessors for the
 * request-scoped keys that log layouts and DeviceLog read. Every setter delegates to set, which
 * stores value.toString() or removes the key on null, so the getters return only strings or null.
 * getValues and setValues snapshot and restore the whole map; LogContextFilter uses them to carry
 * the context from one request to the next within a session.
 */
package com.lanratra.mink.commons.logging;

import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.ThreadContext;

/**
 * Log4j ThreadContext name space manager
 * 
 * Usage example :
 * LogContext.setXXX("value")
 * LOG.info("abcdef");
 * LogContext.removeXXX();
 * 
 * Or using LogContextFilter to manage automatically
 *
 *
 */
public class LogContext {

    /* TRANSLATE VARIABLE START */
	
    private static final String PARAMETER_USER_NO       = "userNo";

	/**
	 * DeviceLog reads several of these keys by their literal names (deviceId, targetUrl, userNo,
	 * packageNm, platformCd, versionNm), so renaming a value here means changing it there too.
	 */
	private static final String PARAMETER_GROUP_ID      = "grpId";

	private static final String PARAMETER_USER_ID       = "userId";
	
	private static final String PARAMETER_SESSION_ID	= "sessionId";

	private static final String PARAMETER_DEVICE_ID		= "deviceId";

	private static final String PARAMETER_TARGET_URL	= "targetUrl";
	
	private static final String PARAMETER_THREAD_ID		= "threadId";
	
	private static final String PARAMETER_PACKAGE_NM    = "packageNm";
	
	private static final String PARAMETER_PLATFORM_CD   = "platformCd";
	
	private static final String PARAMETER_VERSION_NM    = "versionNm";

	/* TRANSLATE VARIABLE END */

	public static String getUserNo() {
		return get(PARAMETER_USER_NO);
	}

	/**
	 * Unlike the other setters, a null user number does not remove the key; it is stored as "-1".
	 */
	public static void setUserNo(Long userNo) {
		set(PARAMETER_USER_NO, (userNo == null?-1:userNo));
	}

	public static void removeUserNo() {
		remove(PARAMETER_USER_NO);
	}

	public static String getGrpId() {
		return get(PARAMETER_GROUP_ID);
	}

	public static void setGrpId(String grpId) {
		set(PARAMETER_GROUP_ID, grpId);
	}

	public static void removeGrpId() {
		remove(PARAMETER_GROUP_ID);
	}

	public static String getUserId() {
		return get(PARAMETER_USER_ID);
	}

	public static void setUserId(String userId) {
		set(PARAMETER_USER_ID, userId);
	}

	public static void removeUserId() {
		remove(PARAMETER_USER_ID);
	}
	
	public static String getThreadId() {
		return get(PARAMETER_THREAD_ID);
	}
	
	/**
	 * LogContextFilter fills this with the numeric thread id as a string on every request.
	 */
	public static void setThreadId(String threadId) {
		set(PARAMETER_THREAD_ID, threadId);
	}
	public static void removeThreadId() {
		remove(PARAMETER_THREAD_ID);
	}

	public static String getDeviceId() {
		return get(PARAMETER_DEVICE_ID);
	}
	
	public static void setDeviceId(String deviceId) {
		set(PARAMETER_DEVICE_ID, deviceId);
	}
	
	public static void removeDeviceId() {
		remove(PARAMETER_DEVICE_ID);
	}
	
	public static String getSessionId() {
		return get(PARAMETER_SESSION_ID);
	}
	
	public static void setSessionId(String sessionId) {
		set(PARAMETER_SESSION_ID, sessionId);
	}
	
	public static void removeSessionId() {
		remove(PARAMETER_SESSION_ID);
	}

	public static String getTargetUrl() {
		return get(PARAMETER_TARGET_URL);
	}
	
	public static void setTargetUrl(String targetUrl) {
		set(PARAMETER_TARGET_URL, targetUrl);
	}
	
	public static void removeTargetUrl() {
		remove(PARAMETER_TARGET_URL);
	}
	
	public static String getPackageNm() {
		return get(PARAMETER_PACKAGE_NM);
	}
	
	public static void setPackageNm(String packageNm) {
		set(PARAMETER_PACKAGE_NM, packageNm);
	}
	
	public static void removePackageNm() {
		remove(PARAMETER_PACKAGE_NM);
	}

	public static String getPlatformCd() {
		return get(PARAMETER_PLATFORM_CD);
	}
	
	public static void setPlatformCd(String platformCd) {
		set(PARAMETER_PLATFORM_CD, platformCd);
	}
	
	public static void removePlatformCd() {
		remove(PARAMETER_PLATFORM_CD);
	}
	
	public static String getVersionNm() {
		return get(PARAMETER_VERSION_NM);
	}
	
	public static void setVersionNm(String versionNm) {
		set(PARAMETER_VERSION_NM, versionNm);
	}
	
	public static void removeVersionNm() {
		remove(PARAMETER_VERSION_NM);
	}
	
	
	/* COMMON FUNCTION */

	/**
	 * Puts the string form of the value under the given key.
	 * A null value removes the key.
	 * 
	 * @param key
	 * @param value
	 */
	public static void set(String key, Object value) {
		if (value == null) ThreadContext.remove(key);
		else ThreadContext.put(key, value.toString());
	}

	/**
	 * Returns null when the key is absent on the current thread.
	 */
	public static String get(String key) {
		return ThreadContext.get(key);
	}
	
	public static void remove(String key) {
		ThreadContext.remove(key);
	}

	public static void clear() {
	    // getContext() returns a copy, so the map itself has to be cleared
	    ThreadContext.clearMap();
	}

	/**
	 * Returns the same string as get, only typed as Object.
	 */
	public static Object getValue(String key) {
		return ThreadContext.get(key);
	}
	
	/**
	 * The result is a copy, so LogContextFilter can keep it in the session and it does not change
	 * when this thread's map is later cleared or reused.
	 */
	public static Map<String, String> getValues() {
		return ThreadContext.getContext();
	}
	
	/**
	 * Replaces the whole map rather than merging into it, so keys left from earlier work on a
	 * pooled thread do not survive. A null map leaves the context empty.
	 */
	public static void setValues(Map<String,String> values) {
		clear();
	
		if(values == null) return;
		Set keys = values.keySet();
		for(Object key: keys) {
			ThreadContext.put((String)key, values.get(key));
		}
	}
}
