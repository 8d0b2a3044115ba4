package com.lanratra.mink.asvc.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Holds one license row's single-value fields beside three list fields (licenseIdList, userNoList,
 * deviceIdList). The two kinds are set separately, and nothing in this class keeps them consistent
 * with each other.
 */
public class UserLicense extends DefaultEntity implements Serializable {
	
	private static final long serialVersionUID = 648955580697095644L;
	private String licenseId;
	private String createDt;
	private Long createUserNo;
	private Long userNo;
	private String deviceId;
	private String assignDt;
	private Long assignUserNo;
	private String cancelDt;
	private Long cancelUserNo;
	private List<String> licenseIdList;
	private List<Long> userNoList;
	private List<String> deviceIdList;
	
	@Override
	public String toString() {
		// Reflection prints every field, including each element of the three lists, so the output
		// grows with list size.
		return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
	}
	
	/**
	 * @return licenseId
	 */
	public String getLicenseId() {
		return licenseId;
	}
	
	/**
	 * @param licenseId
	 * 설정할 licenseId
	 */
	public void setLicenseId(String licenseId) {
		this.licenseId = licenseId;
	}
	
	/**
	 * @return createDt
	 */
	public String getCreateDt() {
		return createDt;
	}
	
	/**
	 * @param createDt
	 * 설정할 createDt
	 */
	public void setCreateDt(String createDt) {
		this.createDt = createDt;
	}
	
	/**
	 * @return createUserNo
	 */
	public Long getCreateUserNo() {
		return createUserNo;
	}
	
	/**
	 * @param createUserNo
	 * 설정할 createUserNo
	 */
	public void setCreateUserNo(Long createUserNo) {
		this.createUserNo = createUserNo;
	}
	
	/**
	 * @return userNo
	 */
	public Long getUserNo() {
		return userNo;
	}
	
	/**
	 * @param userNo
	 * 설정할 userNo
	 */
	public void setUserNo(Long userNo) {
		this.userNo = userNo;
	}
	
	/**
	 * @return deviceId
	 */
	public String getDeviceId() {
		return deviceId;
	}
	
	/**
	 * @param deviceId
	 * 설정할 deviceId
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	/**
	 * @return assignDt
	 */
	public String getAssignDt() {
		return assignDt;
	}
	
	/**
	 * @param assignDt
	 * 설정할 assignDt
	 */
	public void setAssignDt(String assignDt) {
		this.assignDt = assignDt;
	}
	
	/**
	 * @return assignUserNo
	 */
	public Long getAssignUserNo() {
		return assignUserNo;
	}
	
	/**
	 * @param assignUserNo
	 * 설정할 assignUserNo
	 */
	public void setAssignUserNo(Long assignUserNo) {
		this.assignUserNo = assignUserNo;
	}
	
	/**
	 * @return cancelDt
	 */
	public String getCancelDt() {
		return cancelDt;
	}
	
	/**
	 * @param cancelDt
	 * 설정할 cancelDt
	 */
	public void setCancelDt(String cancelDt) {
		this.cancelDt = cancelDt;
	}
	
	/**
	 * @return cancelUserNo
	 */
	public Long getCancelUserNo() {
		return cancelUserNo;
	}
	
	/**
	 * @param cancelUserNo
	 * 설정할 cancelUserNo
	 */
	public void setCancelUserNo(Long cancelUserNo) {
		this.cancelUserNo = cancelUserNo;
	}
	
	/**
	 * @return licenseIdList
	 */
	public List<String> getLicenseIdList() {
		return licenseIdList;
	}
	
	/**
	 * @param licenseIdList
	 * 설정할 licenseIdList
	 */
	public void setLicenseIdList(List<String> licenseIdList) {
		// Stores the caller's list itself, not a copy, so later changes the caller makes to that
		// list show through this object.
		this.licenseIdList = licenseIdList;
	}
	
	/**
	 * @return userNoList
	 */
	public List<Long> getUserNoList() {
		return userNoList;
	}

	/**
	 * @return userNoListString
	 */
	public List<String> getUserNoListString() {
		// Returns null rather than an empty list when userNoList was never set, so callers can
		// tell "unset" apart from "empty". An empty userNoList yields a new empty list.
		if(userNoList == null)
			return null;
		
		// A new list is built on every call, so changes to the result never reach userNoList.
		List<String> tmpList = new ArrayList<>();
		
		for(Long value : userNoList) {
			// A null element becomes the text "null" instead of throwing. For example, [7, null]
			// gives ["7", "null"].
			tmpList.add(String.valueOf(value));
		}
		
		return tmpList;
	}
	
	/**
	 * @param userNoList
	 * 설정할 userNoList
	 */
	public void setUserNoList(List<Long> userNoList) {
		this.userNoList = userNoList;
	}
	
	/**
	 * @return deviceIdList
	 */
	public List<String> getDeviceIdList() {
		return deviceIdList;
	}
	
	/**
	 * @param deviceIdList
	 * 설정할 deviceIdList
	 */
	public void setDeviceIdList(List<String> deviceIdList) {
		this.deviceIdList = deviceIdList;
	}
}
