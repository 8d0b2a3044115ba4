/*
 * Holds one device's push setting for a task as a mutable object. Every accessor stores or returns
 * its field unchanged, and toString reflects over the non-static fields for logging. The weekday
 * flags and the time window are independent strings. Any rule that combines them, such as whether
 * a message may be sent at a given moment, is applied outside this class.
 */
package com.lanratra.mink.asvc.dto;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 푸시 설정 Entity: a device's push token and receiving times for one push task.
 */
public class PushSetting extends DefaultEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String deviceId;
	/**
	 * taskId is a Long and stays null until set, so check it before unboxing.
	 */
	private Long taskId;
	private String taskNm;
	private String packageNm;
	private String serviceTp;
	private String pushToken;
	private String pushYn;
	private String appBundleId;
	private String phoneNumber;
	/**
	 * There are seven flags in Sunday-to-Saturday order, one per weekday. Each is a nullable
	 * string, and none of them is checked here.
	 */
	private String sunYn;
	private String monYn;
	private String tueYn;
	private String wedYn;
	private String thuYn;
	private String friYn;
	private String satYn;
	/**
	 * timeFrom and timeTo are unparsed strings, and nothing checks that timeFrom comes before
	 * timeTo. Compared as text they only order correctly in the same zero-padded form: "09:00"
	 * sorts before "18:00", but "9:00" sorts after it.
	 */
	private String timeFrom;
	private String timeTo;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public Long getTaskId() {
		return taskId;
	}

	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}

	public String getTaskNm() {
		return taskNm;
	}

	public void setTaskNm(String taskNm) {
		this.taskNm = taskNm;
	}

	public String getPackageNm() {
		return packageNm;
	}

	public void setPackageNm(String packageNm) {
		this.packageNm = packageNm;
	}

	public String getServiceTp() {
		return serviceTp;
	}

	public void setServiceTp(String serviceTp) {
		this.serviceTp = serviceTp;
	}

	public String getPushToken() {
		return pushToken;
	}

	public void setPushToken(String pushToken) {
		this.pushToken = pushToken;
	}

	public String getPushYn() {
		return pushYn;
	}

	public void setPushYn(String pushYn) {
		this.pushYn = pushYn;
	}

	public String getAppBundleId() {
		return appBundleId;
	}

	public void setAppBundleId(String appBundleId) {
		this.appBundleId = appBundleId;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getSunYn() {
		return sunYn;
	}

	public void setSunYn(String sunYn) {
		this.sunYn = sunYn;
	}

	public String getMonYn() {
		return monYn;
	}

	public void setMonYn(String monYn) {
		this.monYn = monYn;
	}

	public String getTueYn() {
		return tueYn;
	}

	public void setTueYn(String tueYn) {
		this.tueYn = tueYn;
	}

	public String getWedYn() {
		return wedYn;
	}

	public void setWedYn(String wedYn) {
		this.wedYn = wedYn;
	}

	public String getThuYn() {
		return thuYn;
	}

	public void setThuYn(String thuYn) {
		this.thuYn = thuYn;
	}

	public String getFriYn() {
		return friYn;
	}

	public void setFriYn(String friYn) {
		this.friYn = friYn;
	}

	public String getSatYn() {
		return satYn;
	}

	public void setSatYn(String satYn) {
		this.satYn = satYn;
	}

	public String getTimeFrom() {
		return timeFrom;
	}

	public void setTimeFrom(String timeFrom) {
		this.timeFrom = timeFrom;
	}

	public String getTimeTo() {
		return timeTo;
	}

	public void setTimeTo(String timeTo) {
		this.timeTo = timeTo;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}
}
