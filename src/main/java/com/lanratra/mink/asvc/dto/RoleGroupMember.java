/*
 * Represents one member entry of a role group as a mutable object. Its accessors copy nothing and
 * check nothing, and toString prints each non-static field for logs. Which of the descriptive name
 * fields get filled is left to the code that fills them.
 */
package com.lanratra.mink.asvc.dto;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 권한그룹 멤버 Entity: a group (UG), user (UN) or department (UD) in a role group.
 */
public class RoleGroupMember extends DefaultEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String roleGrpId;
	private String memTp;
	private String memId;
	/**
	 * memIdList is independent of memId and starts as null. The setter keeps the caller's list
	 * reference, so later edits to that list show through this object.
	 */
	private List<String> memIdList;
	private String includeSubYn;
	private String grpNm;
	private String grpNavigation;
	private String userId;
	private String userNm;

	public String getRoleGrpId() {
		return roleGrpId;
	}

	public void setRoleGrpId(String roleGrpId) {
		this.roleGrpId = roleGrpId;
	}

	public String getMemTp() {
		return memTp;
	}

	public void setMemTp(String memTp) {
		this.memTp = memTp;
	}

	public String getMemId() {
		return memId;
	}

	public void setMemId(String memId) {
		this.memId = memId;
	}

	public List<String> getMemIdList() {
		return memIdList;
	}

	public void setMemIdList(List<String> memIdList) {
		this.memIdList = memIdList;
	}

	public String getIncludeSubYn() {
		return includeSubYn;
	}

	public void setIncludeSubYn(String includeSubYn) {
		this.includeSubYn = includeSubYn;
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

	/**
	 * Reflection includes fields inherited from DefaultEntity, printed in the form
	 * RoleGroupMember[field=value,...] with nulls as <null>.
	 */
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}
}
