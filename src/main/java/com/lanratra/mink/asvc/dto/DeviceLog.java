/*
 * Holds a device log record, and the same class also carries grouped rows for statistics. Every
 * value is stored and returned exactly as given, with no parsing or validation. Times, intervals
 * and counts are all kept as strings, so their format is decided by whoever fills them. Any
 * numeric or date work on them needs a conversion first.
 */
package com.lanratra.mink.asvc.dto;

import java.io.Serializable;

/**
 * 단말 로그 Entity: one gateway call of a device, and the counts of the statistics pages.
 */
public class DeviceLog extends DefaultEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long logId;
	private String logTp;
	private String deviceId;
	private Long userNo;
	private String userId;
	private String userNm;
	private String packageNm;
	private String platformCd;
	private String versionNm;
	private String resultCd;
	/**
	 * startTm, endTm and intervals are independent strings. Nothing here computes intervals from
	 * the two times or checks that the three agree.
	 */
	private String startTm;
	private String endTm;
	private String intervals;
	private String errorDtl;
	/**
	 * requests and responses are stored as given, with no length limit or trimming.
	 */
	private String requests;
	private String responses;
	private String urlNm;
	private String targetUrl;
	/**
	 * The array keeps the caller's reference and has no link to targetUrl. Filling one leaves the
	 * other as it was.
	 */
	private String[] targetUrls;
	private String logTm;
	/**
	 * logCount is a String, so sorting or summing needs a parse first. Compared as text, "10"
	 * sorts before "9" because '1' is less than '9'.
	 */
	private String logCount;
	/**
	 * Year, month and date are three separate strings. Nothing combines them or checks that they
	 * form a real date, so "2" and "02" are both stored as a month without complaint.
	 */
	private String logYear;
	private String logMonth;
	private String logDate;

	public Long getLogId() {
		return logId;
	}

	public void setLogId(Long logId) {
		this.logId = logId;
	}

	public String getLogTp() {
		return logTp;
	}

	public void setLogTp(String logTp) {
		this.logTp = logTp;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public Long getUserNo() {
		return userNo;
	}

	public void setUserNo(Long userNo) {
		this.userNo = userNo;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserNm() {
		return userNm;
	}

	public void setUserNm(String userNm) {
		this.userNm = userNm;
	}

	public String getPackageNm() {
		return packageNm;
	}

	public void setPackageNm(String packageNm) {
		this.packageNm = packageNm;
	}

	public String getPlatformCd() {
		return platformCd;
	}

	public void setPlatformCd(String platformCd) {
		this.platformCd = platformCd;
	}

	public String getVersionNm() {
		return versionNm;
	}

	public void setVersionNm(String versionNm) {
		this.versionNm = versionNm;
	}

	public String getResultCd() {
		return resultCd;
	}

	public void setResultCd(String resultCd) {
		this.resultCd = resultCd;
	}

	public String getStartTm() {
		return startTm;
	}

	public void setStartTm(String startTm) {
		this.startTm = startTm;
	}

	public String getEndTm() {
		return endTm;
	}

	public void setEndTm(String endTm) {
		this.endTm = endTm;
	}

	public String getIntervals() {
		return intervals;
	}

	public void setIntervals(String intervals) {
		this.intervals = intervals;
	}

	public String getErrorDtl() {
		return errorDtl;
	}

	public void setErrorDtl(String errorDtl) {
		this.errorDtl = errorDtl;
	}

	public String getRequests() {
		return requests;
	}

	public void setRequests(String requests) {
		this.requests = requests;
	}

	public String getResponses() {
		return responses;
	}

	public void setResponses(String responses) {
		this.responses = responses;
	}

	public String getUrlNm() {
		return urlNm;
	}

	public void setUrlNm(String urlNm) {
		this.urlNm = urlNm;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String[] getTargetUrls() {
		return targetUrls;
	}

	public void setTargetUrls(String[] targetUrls) {
		this.targetUrls = targetUrls;
	}

	public String getLogTm() {
		return logTm;
	}

	public void setLogTm(String logTm) {
		this.logTm = logTm;
	}

	public String getLogCount() {
		return logCount;
	}

	public void setLogCount(String logCount) {
		this.logCount = logCount;
	}

	public String getLogYear() {
		return logYear;
	}

	public void setLogYear(String logYear) {
		this.logYear = logYear;
	}

	public String getLogMonth() {
		return logMonth;
	}

	public void setLogMonth(String logMonth) {
		this.logMonth = logMonth;
	}

	public String getLogDate() {
		return logDate;
	}

	public void setLogDate(String logDate) {
		this.logDate = logDate;
	}
}
