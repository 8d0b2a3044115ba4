/*
 * Holds one category record: its id, name, description and delete flag, plus the fields of one app
 * it relates to (id, name, package, platform, public flag), a sort order, an app count and icons
 * as raw bytes. It inherits the audit, act, paging and sort fields from DefaultEntity. Three
 * arrays, categIds, appIds and orderSeqs, let one instance carry several values at once. Each
 * accessor reads or writes its field directly with no checks, and toString prints every field by
 * reflection.
 */
package com.lanratra.mink.asvc.dto;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * <pre>
 * 카테고리를 담는 Entity 클래스
 * </pre>
 *
*/
public class Category extends DefaultEntity {

	/**
	 * Fixed serial version; changing it makes Category instances serialized earlier fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -2706407905223262530L;

	/** 카테고리 ID */
	private Long categId;
	
	/** 카테고리 이름 */
	private String categNm;
	
	/** 카테고리 설명 */
	private String categDesc;
	
	/** 삭제 여부 */
	private String deleteYn;
	
	/** APP ID */
	private Long appId;
	
	/** APP 이름 */
	private String appNm;
	
	/** 패키지 명 */
	private String packageNm;
	
	/** 플랫폼 코드 */
	private String platformCd;
	
	/** 공개 여부 */
	private String publicYn;
	
	/** 정렬 순서 */
	private Integer orderSeq;
	
	/** APP 개수 */
	private Integer memberCnt;
	
	/** 등록자 이름 */
	private String regNm;
	
	/** 수정자 이름 */
	private String updNm;
	
	/** 카테고리 ID 목록 */
	private Long[] categIds;
	
	/** APP ID 목록 */
	private Long[] appIds;
	
	/** 정렬 순서 목록 */
	private Integer[] orderSeqs;
	
	/** 작은 화면 아이콘 */
	private byte[] smallIcon;
	
	/** 작은 화면 아이콘 이름 */
	private String smallIconNm;
	
	/** 큰 화면 아이콘 */
	private byte[] bigIcon;
	
	/** 큰 화면 아이콘 이름 */
	private String bigIconNm;
	
	/**
	 * Leaves every field null, including the arrays, while the inherited act starts as "NEW".
	 */
	public Category() {
		super();
	}
	
	
	public Long getCategId() {
		return categId;
	}

	
	public void setCategId(Long categId) {
		this.categId = categId;
	}

	
	public String getCategNm() {
		return categNm;
	}

	
	public void setCategNm(String categNm) {
		this.categNm = categNm;
	}

	
	public String getCategDesc() {
		return categDesc;
	}

	
	public void setCategDesc(String categDesc) {
		this.categDesc = categDesc;
	}

	
	public String getDeleteYn() {
		return deleteYn;
	}

	
	public void setDeleteYn(String deleteYn) {
		this.deleteYn = deleteYn;
	}

	
	public Long getAppId() {
		return appId;
	}

	
	public void setAppId(Long appId) {
		this.appId = appId;
	}

	
	public String getAppNm() {
		return appNm;
	}

	
	public void setAppNm(String appNm) {
		this.appNm = appNm;
	}

	
	public String getPackageNm() {
		return packageNm;
	}

	
	public void setPackageNm(String packageNm) {
		this.packageNm = packageNm;
	}

	
	public String getPlatformCd() {
		return platformCd;
	}

	
	public void setPlatformCd(String platformCd) {
		this.platformCd = platformCd;
	}

	
	public String getPublicYn() {
		return publicYn;
	}

	
	public void setPublicYn(String publicYn) {
		this.publicYn = publicYn;
	}

	
	/**
	 * A single order value, separate from the orderSeqs array; setting one does not change the
	 * other.
	 */
	public Integer getOrderSeq() {
		return orderSeq;
	}

	
	public void setOrderSeq(Integer orderSeq) {
		this.orderSeq = orderSeq;
	}

	
	/**
	 * memberCnt is a stored Integer, not counted from appIds, so it can differ from that array's
	 * length or be null.
	 */
	public Integer getMemberCnt() {
		return memberCnt;
	}

	
	public void setMemberCnt(Integer memberCnt) {
		this.memberCnt = memberCnt;
	}

	
	/**
	 * Returns the array as stored, shared with whoever set it; it is independent of categId.
	 */
	public Long[] getCategIds() {
		return categIds;
	}

	
	public void setCategIds(Long[] categIds) {
		this.categIds = categIds;
	}

	
	public String getRegNm() {
		return regNm;
	}

	
	public void setRegNm(String regNm) {
		this.regNm = regNm;
	}

	
	/**
	 * updNm is kept next to the inherited updNo; nothing here keeps the name and the number in
	 * agreement.
	 */
	public String getUpdNm() {
		return updNm;
	}

	
	public void setUpdNm(String updNm) {
		this.updNm = updNm;
	}

	
	public Long[] getAppIds() {
		return appIds;
	}

	
	public void setAppIds(Long[] appIds) {
		this.appIds = appIds;
	}

	
	/**
	 * Nothing here ties orderSeqs to appIds: their lengths and element order are not checked
	 * against each other.
	 */
	public Integer[] getOrderSeqs() {
		return orderSeqs;
	}

	
	public void setOrderSeqs(Integer[] orderSeqs) {
		this.orderSeqs = orderSeqs;
	}
	
	/**
	 * Prints this class's fields and DefaultEntity's by reflection, including the arrays and icon
	 * bytes; static fields are skipped.
	 */
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
	}


	
	/**
	 * Returns the stored bytes themselves, not a copy; null until setSmallIcon is called.
	 */
	public byte[] getSmallIcon() {
		return smallIcon;
	}


	
	/**
	 * Keeps the caller's array by reference; smallIconNm is stored separately and is not derived
	 * from these bytes.
	 */
	public void setSmallIcon(byte[] smallIcon) {
		this.smallIcon = smallIcon;
	}


	
	public String getSmallIconNm() {
		return smallIconNm;
	}


	
	public void setSmallIconNm(String smallIconNm) {
		this.smallIconNm = smallIconNm;
	}


	
	public byte[] getBigIcon() {
		return bigIcon;
	}


	
	/**
	 * Stores the caller's array by reference, so later changes the caller makes to it show through
	 * getBigIcon.
	 */
	public void setBigIcon(byte[] bigIcon) {
		this.bigIcon = bigIcon;
	}


	
	public String getBigIconNm() {
		return bigIconNm;
	}


	
	public void setBigIconNm(String bigIconNm) {
		this.bigIconNm = bigIconNm;
	}
}
