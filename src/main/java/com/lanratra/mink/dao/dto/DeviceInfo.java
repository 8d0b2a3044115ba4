/*
 * Carries one device record as plain properties, with every date held as a String and the two
 * numeric fields as Long. No setter validates or converts its input.
 */
package com.lanratra.mink.dao.dto;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * A registered device (table device).
 */
public class DeviceInfo implements Serializable {

	/**
	 * Kept at 1L; changing it makes instances serialized under the old value unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String deviceId;
	private String modelNo;
	private String phoneNo;
	private String osTp;
	private String osNm;
	private String osVersion;
	private String wifiMacAddr;
	/**
	 * Both this and deleteYn are free Strings; nothing here limits them to fixed values.
	 */
	private String activeSt;
	private String deleteYn;
	/**
	 * Stored as a String, not a Date, so its format is whatever the source supplies. Nothing here
	 * parses or checks it, and the same holds for regDt and updDt.
	 */
	private String lastAccessDt;
	/**
	 * Long rather than long, so regNo and updNo are null until set, and unboxing them while null
	 * throws NullPointerException.
	 */
	private Long regNo;
	private String regDt;
	private Long updNo;
	private String updDt;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getModelNo() {
		return modelNo;
	}

	public void setModelNo(String modelNo) {
		this.modelNo = modelNo;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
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

	public String getWifiMacAddr() {
		return wifiMacAddr;
	}

	public void setWifiMacAddr(String wifiMacAddr) {
		this.wifiMacAddr = wifiMacAddr;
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

	public String getLastAccessDt() {
		return lastAccessDt;
	}

	public void setLastAccessDt(String lastAccessDt) {
		this.lastAccessDt = lastAccessDt;
	}

	public Long getRegNo() {
		return regNo;
	}

	public void setRegNo(Long regNo) {
		this.regNo = regNo;
	}

	public String getRegDt() {
		return regDt;
	}

	public void setRegDt(String regDt) {
		this.regDt = regDt;
	}

	public Long getUpdNo() {
		return updNo;
	}

	public void setUpdNo(Long updNo) {
		this.updNo = updNo;
	}

	public String getUpdDt() {
		return updDt;
	}

	public void setUpdDt(String updDt) {
		this.updDt = updDt;
	}

	@Override
	public String toString() {
		// reflectionToString reads every non-static field, so the output follows the field list
		// without edits here. SHORT_PREFIX_STYLE prefixes the short class name, as in
		// DeviceInfo[deviceId=...].
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}
}
