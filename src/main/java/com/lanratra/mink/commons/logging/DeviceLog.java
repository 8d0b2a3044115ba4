/*
 * Records one device operation's type, timing, result code, request and response text, plus
 * optional extra fields, and emits them as a log event. logging() copies these values into
 * LogContext (Log4j's per-thread map) so that appenders can read them. It then sends the error
 * detail to the database route for matching target URLs and to the deviceLog logger, and finally
 * removes the keys it added. logExpandRule hands the same request to an optional logExpandRule
 * bean for additional logging.
 */
package com.lanratra.mink.commons.logging;

import com.lanratra.mink.commons.util.ApplicationContextUtil;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.core.protocol.Mink;
import com.lanratra.mink.core.protocol.RCmd;
import com.lanratra.mink.dao.DeviceLogMgr;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Device Log Management Class
 */
public class DeviceLog {

	/** Application Service */
	public static final String LOG_TP_SERVICE		= "Service";
	
	/** Module */
	public static final String LOG_TP_MODULE		= "Module";
	
	/** Download */
	public static final String LOG_TP_DOWNLOAD		= "Download";
	
	/** Upload */
	public static final String LOG_TP_UPLOAD		= "Upload";

	/** Document View */
	public static final String LOG_TP_DOCVIEW		= "DocView";
	
	/**
	 * Written for every operation, whatever the target URL.
	 */
	private Logger deviceLog	= LoggerFactory.getLogger("deviceLog");
	
	/**
	 * Used only when the target URL matches and the configured DB method is neither None nor
	 * iBatis.
	 */
	private Logger deviceLogDb	= LoggerFactory.getLogger("deviceLogDb");
	
	// Log유형(Service, Module, Download, Upload, DocView, ...)
	private String logTp;
	
	// 결과코드
	private String resultCd;
	
	// Error Detail : Error Stack Value
	private String errorDtl;
	
	// 시작시간 
	private long startTm;
	
	// 종료시간 
	private long endTm;
	
	// Client Request
	private String requests;
	
	// Server Response Value
	private String responses;
	
	/**
	 * Extra entries are set into LogContext (as strings) after the built-in keys, copied into the
	 * database row, and removed afterwards. Putting the same key twice keeps only the last value.
	 */
	private Map<String, Object> additionalLogContext = new HashMap<String, Object>();
	
	/**
	 * Constructor
	 * 
	 * @param logTp
	 */
	public DeviceLog(String logTp) {
		this.logTp = logTp;
	}
	
	/**
	 * @return the logTp
	 */
	public String getLogTp() {
		return logTp;
	}

	/**
	 * @param logTp the logTp to set
	 */
	public void setLogTp(String logTp) {
		this.logTp = logTp;
	}

	/**
	 * @return the resultCd
	 */
	public String getResultCd() {
		return resultCd;
	}

	/**
	 * @param resultCd the resultCd to set
	 */
	public void setResultCd(String resultCd) {
		this.resultCd = resultCd;
	}

	/**
	 * @return the errorDtl
	 */
	public String getErrorDtl() {
		// Truncation counts bytes in the platform charset, not characters. A 300-byte ASCII detail
		// exceeds 255, so it becomes its first 250 bytes plus "...", 253 characters in all. A null
		// detail becomes "".
		if(errorDtl == null) return "";
		
		byte[] details = errorDtl.getBytes();
		
		int len = details.length;
		
		if ( len <= 255 ) return errorDtl;
		
		return new String(details, 0, 250) + "...";
	}

	/**
	 * @param errorDtl the errorDtl to set
	 */
	public void setErrorDtl(String errorDtl) {
		this.errorDtl = errorDtl;
	}

	/**
	 * @return the startTm
	 */
	public long getStartTm() {
		return startTm;
	}

	/**
	 * @param startTm the startTm to set
	 */
	public void setStartTm(long startTm) {
		this.startTm = startTm;
	}

	/**
	 * @return the endTm
	 */
	public long getEndTm() {
		return endTm;
	}

	/**
	 * @param endTm the endTm to set
	 */
	public void setEndTm(long endTm) {
		this.endTm = endTm;
	}

	/**
	 * Both times are epoch milliseconds (formatDate wraps them in Date). For example, start 1000
	 * and end 1450 give 450. An unset field counts as 0.
	 */
	public long getIntervals() {
		return endTm - startTm;
	}

	/**
	 * @param requests the requests to set
	 */
	public void setRequests(String requests) {
		this.requests = requests;
	}

	/**
	 * @return the requests
	 */
	public String getRequests() {
		return requests;
	}

	/**
	 * @param responses the responses to set
	 */
	public void setResponses(String responses) {
		this.responses = responses;
	}

	/**
	 * @return the responses
	 */
	public String getResponses() {
		return responses;
	}

	/**
	 * A new formatter is built on each call because SimpleDateFormat is not thread-safe. The
	 * output uses the default time zone, with milliseconds after the dot.
	 */
	private String formatDate(long t) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss.SSS");
		return sdf.format(new Date(t));
	}
	
	public void addAdditionalLogContext(String key, Object value) {
		this.additionalLogContext.put(key, value);
	}
	/**
	 * Zero-pads the given number to two digits.
	 */
	private String digit(int i) {
		return (i<10? "0": "") + i;
		
	}
	public void logging() {
		
		// A missing setting falls back to "Log4J". "None" disables the database route, "iBatis"
		// inserts through DeviceLogMgr, and any other value goes to the deviceLogDb logger.
		String dblogMethod = MinkConfig.getConfig().get("deviceLogDb.enablecWith", "Log4J");
		
		Calendar c = Calendar.getInstance();
		
		// The keys must be present in the thread context before the logger calls below, because
		// appenders read them at the moment of logging. logTm is stored as raw milliseconds in
		// string form.
		LogContext.set("logTm", c.getTimeInMillis());
		LogContext.set("logTp", this.getLogTp());
		LogContext.set("startTm", this.formatDate(this.getStartTm()));
		LogContext.set("endTm", this.formatDate(this.getEndTm()));
		LogContext.set("intervals", this.getIntervals());
		LogContext.set("resultCd", this.getResultCd());
		LogContext.set("requests", this.getRequests());
		LogContext.set("responses", this.getResponses());
		LogContext.set("logYear", c.get(Calendar.YEAR));
		// Calendar months are zero-based, so January is stored as "01".
		LogContext.set("logMonth", digit(c.get(Calendar.MONTH)+1));
		LogContext.set("logDate", digit(c.get(Calendar.DATE)));
		// These entries are set after the built-in keys, so an extra entry with a built-in name
		// replaces that value.
		if (additionalLogContext != null && !additionalLogContext.isEmpty()) {
			Iterator<String> iter = additionalLogContext.keySet().iterator();
			
			while(iter.hasNext()) {
				String name = iter.next();
				LogContext.set(name, additionalLogContext.get(name));
			}
		}
		String errDtl = this.getErrorDtl();
		
		// targetUrl is put into LogContext by other code, not by this object. If it is absent,
		// only the deviceLog logger receives the event.
		String targetUrl = LogContext.get("targetUrl");
		
		if(isLoggingTarget(targetUrl) && !"None".equalsIgnoreCase(dblogMethod)){
			
			if("iBatis".equalsIgnoreCase(dblogMethod))
				saveDeviceLogDbWithIBatis(errDtl);
			else if(deviceLogDb.isInfoEnabled())
				deviceLogDb.info(errDtl);
		}
		
		if(deviceLog.isInfoEnabled()) {
			deviceLog.info(errDtl);
		}
		
		// Clears the thread context after the event has been emitted. An extra key that shares a
		// name with an entry set earlier, for example by the filter, is removed from the context
		// as well.
		LogContext.remove("logTm");
		LogContext.remove("logTp");
		LogContext.remove("startTm");
		LogContext.remove("endTm");
		LogContext.remove("intervals");
		LogContext.remove("resultCd");
		LogContext.remove("requests");
		LogContext.remove("responses");
		LogContext.remove("logYear");
		LogContext.remove("logMonth");
		LogContext.remove("logDate");
		if (additionalLogContext != null && !additionalLogContext.isEmpty()) {
			Iterator<String> iter = additionalLogContext.keySet().iterator();
			while(iter.hasNext()) {
				LogContext.remove(iter.next());
			}
			
		}
	}
	
	/**
	 * A blank URL is never logged to the DB. A blank configured list matches every URL. Otherwise
	 * the list is split on commas, each target is trimmed, and the match ignores case, so config
	 * "/a, /B" matches targetUrl "/b".
	 */
	private boolean isLoggingTarget(String targetUrl){
		if(StringUtils.isBlank(targetUrl))
			return false;
		
		String configuredTarget = MinkConfig.getConfig().get("log4j.devicelog.db.target");
		if(StringUtils.isBlank(configuredTarget))
			return true;
		
		String[] targets = configuredTarget.split(",");
		
		for(String t: targets){
			if(targetUrl.equalsIgnoreCase(t.trim()))
				return true;
		}
		return false;
		
	}
	
	/**
	 * LogContext holds only strings, so numeric columns are parsed back here. "450" becomes 450,
	 * while null or non-numeric text becomes 0.
	 */
	private long getLong(String s){
		try{
			return Long.parseLong(s);
		}catch(Exception e){
			//ignore
			return 0;
		}
	}
	/**
     * To insert device log to database via iBatis.
     * 
     * @param errDtl	DeviceLog of the given error detail
     */
	protected void saveDeviceLogDbWithIBatis(String errDtl){
		try{
			// userNo comes out as -1 when LogContext.setUserNo got null, and as 0 when the key is
			// absent.
			Map<String, Object> deviceLog = new HashMap<String, Object>();
			
			deviceLog.put("logTm", this.getLong(LogContext.get("logTm")));
			deviceLog.put("logTp", LogContext.get("logTp"));
			deviceLog.put("deviceId", LogContext.get("deviceId"));
			deviceLog.put("targetUrl", LogContext.get("targetUrl"));
			deviceLog.put("startTm", LogContext.get("startTm"));
			deviceLog.put("endTm", LogContext.get("endTm"));
			
			deviceLog.put("intervals", this.getLong(LogContext.get("intervals")));
			
			deviceLog.put("resultCd", LogContext.get("resultCd"));
			deviceLog.put("userNo", this.getLong(LogContext.get("userNo")));
			deviceLog.put("errorDtl", errDtl);
			deviceLog.put("requests", LogContext.get("requests"));
			deviceLog.put("responses", LogContext.get("responses"));
			deviceLog.put("logYear", LogContext.get("logYear"));
			deviceLog.put("logMonth", LogContext.get("logMonth"));
			deviceLog.put("logDate", LogContext.get("logDate"));
			deviceLog.put("packageNm", LogContext.get("packageNm"));
			deviceLog.put("platformCd", LogContext.get("platformCd"));
			deviceLog.put("versionNm", LogContext.get("versionNm"));
			
			// Extra fields are read back from LogContext as strings, not as the original objects
			// in the map.
			if (additionalLogContext != null && !additionalLogContext.isEmpty()) {
				Iterator<String> iter = additionalLogContext.keySet().iterator();
				
				while(iter.hasNext()) {
					String name = iter.next();
					deviceLog.put(name, LogContext.get(name));
				}
			}
			
			// The bean is looked up on every call. Any failure, including a missing bean or an
			// insert error, is logged and swallowed so the caller's file logging still happens.
			DeviceLogMgr deviceLogMgr = ApplicationContextUtil.getBean("server.deviceLogMgr", DeviceLogMgr.class);
			deviceLogMgr.insertDeviceLog(deviceLog);
			
		}catch(Exception e){
            LoggerFactory.getLogger(DeviceLog.class).error("Can not save deviceLog to db...", e);			
		}
	}
	
	private static final String LOG_EXPAND_KEY  = "logExpandRule";

	
	public void logExpandRule(HttpServletRequest request, HttpServletResponse response, Mink mink, RCmd rcmd) {
	    
	    if (deviceLog.isTraceEnabled()) deviceLog.trace("DeviceLog.logExpandRule is called.");
	    
    	LogExpandRule logExpandRule = null;
    	try {
    		// A failed lookup is treated as "no rule configured": the method warns and returns
    		// without further logging.
    		logExpandRule = ApplicationContextUtil.getBean(LOG_EXPAND_KEY, LogExpandRule.class);
    	} catch (Exception e) {
    	    if (deviceLog.isWarnEnabled()) deviceLog.warn("No logExpandRule is configured.");
    	}

    	if (deviceLog.isDebugEnabled()) deviceLog.debug("logExpandRule = " + logExpandRule);

    	// Additional Service Check
    	if(logExpandRule == null) return;
    	
    	// Passes this instance, so the rule can read its fields or call its public setters and
    	// addAdditionalLogContext.
    	logExpandRule.logging(request, response, this, mink, rcmd);
    	
	}
}
