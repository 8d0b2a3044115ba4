/*
 * Carries one app version's data as plain properties; no setter checks or converts its input. It
 * is Serializable, and toString prints every field through reflection.
 */
package com.lanratra.mink.dao.dto;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * A version of an app, as the update check and the download see it.
 */
public class AppVersion implements Serializable {

	/**
	 * Kept at 1L; changing it makes instances serialized under the old value unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Long and Integer fields here are null until set, and unboxing a null one throws
	 * NullPointerException.
	 */
	private Long appId;
	/**
	 * Held apart from versionNm, which is a String. Nothing in this class keeps the two in step.
	 */
	private Integer versionNo;
	private String versionNm;
	private String appFileNm;
	private String manifestFileNm;
	/**
	 * Kept as a String; the setter accepts any value, including null.
	 */
	private String forceUpdateYn;
	private String versionDesc;
	private String storeVersionNm;
	private String platformCd;
	private String packageNm;
	private Long userNo;
	private String deviceId;

	public Long getAppId() {
		return appId;
	}

	public void setAppId(Long appId) {
		this.appId = appId;
	}

	public Integer getVersionNo() {
		return versionNo;
	}

	public void setVersionNo(Integer versionNo) {
		this.versionNo = versionNo;
	}

	public String getVersionNm() {
		return versionNm;
	}

	public void setVersionNm(String versionNm) {
		this.versionNm = versionNm;
	}

	public String getAppFileNm() {
		return appFileNm;
	}

	public void setAppFileNm(String appFileNm) {
		this.appFileNm = appFileNm;
	}

	public String getManifestFileNm() {
		return manifestFileNm;
	}

	public void setManifestFileNm(String manifestFileNm) {
		this.manifestFileNm = manifestFileNm;
	}

	public String getForceUpdateYn() {
		return forceUpdateYn;
	}

	public void setForceUpdateYn(String forceUpdateYn) {
		this.forceUpdateYn = forceUpdateYn;
	}

	public String getVersionDesc() {
		return versionDesc;
	}

	public void setVersionDesc(String versionDesc) {
		this.versionDesc = versionDesc;
	}

	public String getStoreVersionNm() {
		return storeVersionNm;
	}

	public void setStoreVersionNm(String storeVersionNm) {
		this.storeVersionNm = storeVersionNm;
	}

	public String getPlatformCd() {
		return platformCd;
	}

	public void setPlatformCd(String platformCd) {
		this.platformCd = platformCd;
	}

	public String getPackageNm() {
		return packageNm;
	}

	public void setPackageNm(String packageNm) {
		this.packageNm = packageNm;
	}

	public Long getUserNo() {
		return userNo;
	}

	public void setUserNo(Long userNo) {
		this.userNo = userNo;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	@Override
	public String toString() {
		// reflectionToString reads every non-static field, so a new field shows up in the output
		// without editing this method. SHORT_PREFIX_STYLE starts the text with the short class
		// name, as in AppVersion[appId=...,versionNo=...].
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}
}
