/*
 * Holds one rating entry for an app version: who rated it, when, the score, its text and a delete
 * flag, plus a version name. Accessors store and return values unchanged, and only toString does
 * any work.
 */
package com.lanratra.mink.asvc.dto;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class Evaluation extends DefaultEntity {
	private static final long serialVersionUID = 8729487943442770827L;

	private Long evalId;
	private Long appId;
	/**
	 * versionNo is a boxed Integer while appId is a Long, so callers must use those types when
	 * matching the pair, and either one can be null.
	 */
	private Integer versionNo;
	private Long userNo;
	private String userNm;
	private String evalDt;
	private Integer evalPoint;
	private String evalDesc;
	private String deleteYn;

	/* 상세 참고용 */
	private String versionNm;

	public Long getEvalId() {
	   return evalId;
	}

	public void setEvalId(Long evalId) {
	   this.evalId = evalId;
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

	public Long getUserNo() {
	   return userNo;
	}

	public void setUserNo(Long userNo) {
	   this.userNo = userNo;
	}

	public String getUserNm() {
	   return userNm;
	}

	public void setUserNm(String userNm) {
	   this.userNm = userNm;
	}

	public String getEvalDt() {
	   return evalDt;
	}

	public void setEvalDt(String evalDt) {
	   this.evalDt = evalDt;
	}

	public Integer getEvalPoint() {
	   return evalPoint;
	}

	public void setEvalPoint(Integer evalPoint) {
	   this.evalPoint = evalPoint;
	}

	public String getEvalDesc() {
	   return evalDesc;
	}

	public void setEvalDesc(String evalDesc) {
	   this.evalDesc = evalDesc;
	}

	public String getDeleteYn() {
	   return deleteYn;
	}

	public void setDeleteYn(String deleteYn) {
	   this.deleteYn = deleteYn;
	}

	public String getVersionNm() {
	   return versionNm;
	}

	public void setVersionNm(String versionNm) {
	   this.versionNm = versionNm;
	}

	/**
	 * Prints every non-static field by reflection, inherited DefaultEntity fields included, so
	 * fields added later appear here without any change to this method.
	 */
	@Override
	public String toString() {
	   return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
	}

}
