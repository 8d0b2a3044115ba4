/*
 * Records one app download as a mutable object. Its getters and setters move values in and out
 * unchanged, and toString renders the fields for logs.
 */
package com.lanratra.mink.asvc.dto;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 앱 다운로드 이력 Entity.
 */
public class Download implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long downId;
	private Long appId;
	/**
	 * versionNo is an Integer and stays null until set, so check it before unboxing.
	 */
	private Integer versionNo;
	private Long downUserNo;
	private String userId;
	private String deviceId;
	/**
	 * downDt is a plain string whose format is set by whoever fills it. It is not parsed or
	 * checked here.
	 */
	private String downDt;

	public Long getDownId() {
		return downId;
	}

	public void setDownId(Long downId) {
		this.downId = downId;
	}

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

	public Long getDownUserNo() {
		return downUserNo;
	}

	public void setDownUserNo(Long downUserNo) {
		this.downUserNo = downUserNo;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDownDt() {
		return downDt;
	}

	public void setDownDt(String downDt) {
		this.downDt = downDt;
	}

	/**
	 * This class extends nothing, so reflection reports only the seven instance fields declared
	 * above, with nulls printed as <null>.
	 */
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}
}
