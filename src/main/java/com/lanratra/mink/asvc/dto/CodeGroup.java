package com.lanratra.mink.asvc.dto;

import java.io.Serializable;

/**
 * <pre>
 * 공통코드그룹 Entity 클래스
 * </pre>
 *
*/
public class CodeGroup extends DefaultEntity implements Serializable {

	/**
	 * Serializable is already inherited from DefaultEntity. This id is the class's own fixed
	 * stream version, and changing it breaks reading back earlier instances.
	 */
	private static final long serialVersionUID = 4309396604862505392L;
	
	/** 공통 코드 그룹 ID */
	private String cdGrpId;
	
    /** 공통 코드 그룹 ID 목록 */
	private String[] cdGrpIds;
	
    /** 공통 코드 그룹 이름 */
	private String cdGrpNm;
	
    /** 공통 코드 그룹 설명 */
	private String cdGrpDesc;
	
    /** 시스템 여부 */
	private String systemYn;
	
    /** 정렬 순서 */
	private Integer orderSeq;
	
    /** 삭제 여부 */
	private String deleteYn;
	
    /** 등록자 이름 */
	private String regNm;
	
	/**
	 * <pre>
	 * 기본 Constructor
	 * </pre>
	 */
	public CodeGroup() {
		// Runs DefaultEntity's initialisers, so act starts as "NEW".
		super();
	}

	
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

	
	public String getCdGrpDesc() {
		return cdGrpDesc;
	}

	
	public void setCdGrpDesc(String cdGrpDesc) {
		this.cdGrpDesc = cdGrpDesc;
	}

	
	public String getSystemYn() {
		return systemYn;
	}

	
	public void setSystemYn(String systemYn) {
		this.systemYn = systemYn;
	}

	
	public Integer getOrderSeq() {
		return orderSeq;
	}

	
	/**
	 * orderSeq may be null, since nothing here gives it a default.
	 */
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

	
	public String[] getCdGrpIds() {
		return cdGrpIds;
	}

	
	/**
	 * The array is kept by reference, not copied.
	 */
	public void setCdGrpIds(String[] cdGrpIds) {
		this.cdGrpIds = cdGrpIds;
	}
	
}
