/*
 * Carries one user's data as plain properties, with a reflection-based toString.
 */
package com.lanratra.mink.dao.dto;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * A user as the gateway sees it (table users).
 */
public class UserInfo implements Serializable {

	/**
	 * Kept at 1L; changing it makes instances serialized under the old value unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Long rather than long, so it is null until set, and unboxing it then throws
	 * NullPointerException.
	 */
	private Long userNo;
	private String userId;
	private String userNm;
	private String grpId;
	private String userPw;
	/**
	 * A free String; no setter limits its values.
	 */
	private String deleteYn;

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

	public String getGrpId() {
		return grpId;
	}

	public void setGrpId(String grpId) {
		this.grpId = grpId;
	}

	public String getUserPw() {
		return userPw;
	}

	public void setUserPw(String userPw) {
		this.userPw = userPw;
	}

	public String getDeleteYn() {
		return deleteYn;
	}

	public void setDeleteYn(String deleteYn) {
		this.deleteYn = deleteYn;
	}

	@Override
	public String toString() {
		// reflectionToString picks up every non-static field, so the output changes whenever the
		// field list does.
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}
}
