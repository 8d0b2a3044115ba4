/*
 * Holds one app-permission row as a mutable object. Each field is read and written only through
 * its getter and setter, which store and return the value unchanged, with no checks, defaults or
 * derived values. All fields start as null, and nothing here ties roleTp to which of the name
 * fields get filled.
 */
package com.lanratra.mink.asvc.dto;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 앱 권한 Entity: who may see an app (role type RG/UG/UN/UD and role id).
 */
public class AppRole extends DefaultEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long appId;
	private String packageNm;
	private String roleTp;
	private String roleId;
	/**
	 * Kept apart from roleId, so setting one never changes the other. The setter stores the
	 * caller's list itself, so any later change the caller makes to that list shows through this
	 * object.
	 */
	private List<String> roleIdList;
	private String includeSubYn;
	private String roleGrpNm;
	private String grpNm;
	private String grpNavigation;
	private String userId;
	private String userNm;
	private String deviceId;

	public Long getAppId() {
		return appId;
	}

	public void setAppId(Long appId) {
		this.appId = appId;
	}

	public String getPackageNm() {
		return packageNm;
	}

	public void setPackageNm(String packageNm) {
		this.packageNm = packageNm;
	}

	public String getRoleTp() {
		return roleTp;
	}

	public void setRoleTp(String roleTp) {
		this.roleTp = roleTp;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public List<String> getRoleIdList() {
		return roleIdList;
	}

	public void setRoleIdList(List<String> roleIdList) {
		this.roleIdList = roleIdList;
	}

	public String getIncludeSubYn() {
		return includeSubYn;
	}

	public void setIncludeSubYn(String includeSubYn) {
		this.includeSubYn = includeSubYn;
	}

	public String getRoleGrpNm() {
		return roleGrpNm;
	}

	public void setRoleGrpNm(String roleGrpNm) {
		this.roleGrpNm = roleGrpNm;
	}

	public String getGrpNm() {
		return grpNm;
	}

	public void setGrpNm(String grpNm) {
		this.grpNm = grpNm;
	}

	public String getGrpNavigation() {
		return grpNavigation;
	}

	public void setGrpNavigation(String grpNavigation) {
		this.grpNavigation = grpNavigation;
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

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * Reflection lists each non-static field, including those inherited from DefaultEntity, in the
	 * form AppRole[field=value,...]. A null field prints as <null>.
	 */
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}
}
