/*
 * Holds one device record together with its owner's identity, user group, license fields and
 * last-access data, as a bean extending DefaultEntity. Every field is a String or a String array
 * that its accessors pass through unchanged, so no value is parsed or checked here. Only toString
 * does any work, printing the object by reflection.
 */
package com.lanratra.mink.asvc.dto;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class Device extends DefaultEntity{
	private static final long serialVersionUID = 7626236810558395640L;

	private String deviceId;
	private String deviceTp;
	private String modelNo;
	private String osTp;
	private String osNm;
	private String osVersion;
	private String phoneNo;
	private String wifiMacAddr;
	private String btMacAddr;
	private String activeSt;
	private String deleteYn;
	
	private String userNo;
	private String userId;
	private String userNm;
	private String regNm;
	
	private String deviceLicenseId; // 단말상태
	private String userLicenseId;   // 사용자 라이선스 상태
	
	/**
	 * The getter and setter hand over the same array reference, so a caller that changes an
	 * element after setDeviceIds changes this object's list as well.
	 */
	private String[] deviceIds;
	private String userGrpNm;
	
    private String lastAccessDt;  //접속 마지막 날
    
    /**
     * This is kept as a String like the date field above it, so any caller that counts with it or
     * compares it must parse it first.
     */
    private String lastAccessDtCnt; //마지막 접속일시 카운트
	
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getDeviceTp() {
		return deviceTp;
	}
	public void setDeviceTp(String deviceTp) {
		this.deviceTp = deviceTp;
	}
	public String getModelNo() {
		return modelNo;
	}
	public void setModelNo(String modelNo) {
		this.modelNo = modelNo;
	}
	public String getOsTp() {
		return osTp;
	}
	public void setOsTp(String osTp) {
		this.osTp = osTp;
	}
	public String getOsNm() {
		return osNm;
	}
	public void setOsNm(String osNm) {
		this.osNm = osNm;
	}
	public String getOsVersion() {
		return osVersion;
	}
	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}
	public String getPhoneNo() {
		return phoneNo;
	}
	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}
	public String getWifiMacAddr() {
		return wifiMacAddr;
	}
	public void setWifiMacAddr(String wifiMacAddr) {
		this.wifiMacAddr = wifiMacAddr;
	}
	public String getBtMacAddr() {
		return btMacAddr;
	}
	public void setBtMacAddr(String btMacAddr) {
		this.btMacAddr = btMacAddr;
	}
	public String getActiveSt() {
		return activeSt;
	}
	public void setActiveSt(String activeSt) {
		this.activeSt = activeSt;
	}
	public String getDeleteYn() {
		return deleteYn;
	}
	public void setDeleteYn(String deleteYn) {
		this.deleteYn = deleteYn;
	}
	public String getUserNo() {
		return userNo;
	}
	public void setUserNo(String userNo) {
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
	public String getRegNm() {
		return regNm;
	}
	public void setRegNm(String regNm) {
		this.regNm = regNm;
	}
	public String getDeviceLicenseId() {
		return deviceLicenseId;
	}
	public void setDeviceLicenseId(String deviceLicenseId) {
		this.deviceLicenseId = deviceLicenseId;
	}
	public String getUserLicenseId() {
		return userLicenseId;
	}
	public void setUserLicenseId(String userLicenseId) {
		this.userLicenseId = userLicenseId;
	}
	public String[] getDeviceIds() {
		return deviceIds;
	}
	public void setDeviceIds(String[] deviceIds) {
		this.deviceIds = deviceIds;
	}
	
	public String getUserGrpNm() {
		return userGrpNm;
	}
	public void setUserGrpNm(String userGrpNm) {
		this.userGrpNm = userGrpNm;
	}
	public String getLastAccessDt() {
		return lastAccessDt;
	}
	public void setLastAccessDt(String lastAccessDt) {
		this.lastAccessDt = lastAccessDt;
	}
	public String getLastAccessDtCnt() {
		return lastAccessDtCnt;
	}
	public void setLastAccessDtCnt(String lastAccessDtCnt) {
		this.lastAccessDtCnt = lastAccessDtCnt;
	}
	
	/**
	 * Lists every non-static field by reflection, including those inherited from DefaultEntity and
	 * any field added later, and shows deviceIds element by element. The phone number and both MAC
	 * address fields are printed too, so any text built from toString carries them.
	 */
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
	}
}
