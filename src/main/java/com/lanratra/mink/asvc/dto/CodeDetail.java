/*
 * Holds one detail entry of a code group as a mutable object whose getters and setters store and
 * return values unchanged, with no validation.
 */
package com.lanratra.mink.asvc.dto;

import java.io.Serializable;

/**
 * 공통코드 상세 Entity.
 */
public class CodeDetail extends DefaultEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cdGrpId;
	private String cdGrpNm;
	private String cdDtlId;
	/**
	 * The array is stored and returned as the same reference, not copied. It has no link to
	 * cdDtlId, so filling one leaves the other unchanged.
	 */
	private String[] cdDtlIds;
	private String cdDtlNm;
	private String cdDtlDesc;
	/**
	 * This is an Integer, so it stays null until set. Unboxing it for sorting or arithmetic throws
	 * NullPointerException while it is null.
	 */
	private Integer orderSeq;
	private String deleteYn;
	private String regNm;

	public String getCdGrpId() {
		return cdGrpId;
	}

	public void setCdGrpId(String cdGrpId) {
		this.cdGrpId = cdGrpId;
	}

	public String getCdGrpNm() {
		return cdGrpNm;
	}

	public void setCdGrpNm(String cdGrpNm) {
		this.cdGrpNm = cdGrpNm;
	}

	public String getCdDtlId() {
		return cdDtlId;
	}

	public void setCdDtlId(String cdDtlId) {
		this.cdDtlId = cdDtlId;
	}

	public String[] getCdDtlIds() {
		return cdDtlIds;
	}

	public void setCdDtlIds(String[] cdDtlIds) {
		this.cdDtlIds = cdDtlIds;
	}

	public String getCdDtlNm() {
		return cdDtlNm;
	}

	public void setCdDtlNm(String cdDtlNm) {
		this.cdDtlNm = cdDtlNm;
	}

	public String getCdDtlDesc() {
		return cdDtlDesc;
	}

	public void setCdDtlDesc(String cdDtlDesc) {
		this.cdDtlDesc = cdDtlDesc;
	}

	public Integer getOrderSeq() {
		return orderSeq;
	}

	public void setOrderSeq(Integer orderSeq) {
		this.orderSeq = orderSeq;
	}

	public String getDeleteYn() {
		return deleteYn;
	}

	public void setDeleteYn(String deleteYn) {
		this.deleteYn = deleteYn;
	}

	public String getRegNm() {
		return regNm;
	}

	public void setRegNm(String regNm) {
		this.regNm = regNm;
	}
}
