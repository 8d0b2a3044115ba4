/*
 * Holds the fields of one app record: its name, description, package, icons as raw bytes, review,
 * public, launcher and delete flags, version details, evaluation list and contact data. It
 * inherits from DefaultEntity the registration and update audit fields, an act value that starts
 * as "NEW", and the paging and sort fields. Every accessor reads or writes its field directly,
 * with no validation and no default, so any field left unset stays null. The appIds array lets one
 * instance carry several app ids next to the single appId, and toString prints every field by
 * reflection.
 */
package com.lanratra.mink.asvc.dto;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * <pre>
 * APP정보를 담는 Entity 클래스
 * </pre>
 *
*/
public class App extends DefaultEntity {

	/**
	 * Fixed serial version for the Serializable contract inherited from DefaultEntity; changing it
	 * makes App instances serialized earlier fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 5654904140597262631L;

	/** APP ID */
	private Long appId;
	
	/** APP 이름 */
	private String appNm;
	
	/** APP 설명 */
	private String appDesc;
	
	/** 패키지명 */
	private String packageNm;
	
	/** 플랫폼 코드*/
	private String platformCd;
	
	/** 공개 여부 */
	private String publicYn;
	
	/** 작은 화면 아이콘 */
	private byte[] smallIcon;
	
	/** 큰 화면 아이콘 */
	private byte[] bigIcon;
	
	/** Android - 패키지명 */
	private String androidPackage;
	
	/** Android - Activity */
	private String androidActivity;
	
	/** 심사 상태 */
	private String regSt;
	
	/** 이메일 주소 */
	private String emailAddr;
	
	/** 전화 번호 */
	private String phoneNo;
	
	/** 런처 여부 */
	private String launcherYn;
	
	/** 삭제 여부 */
	private String deleteYn;
	
	/** 등록자 이름 */
	private String regNm;
	
	/** APP ID 목록 */
	private Long[] appIds;
	
	/** 버전 번호 */
	private Integer versionNo;
	
	/** 버전 */
	private Version version;
	
	/** 평가 */
	private List<Evaluation> evalList;
	
	/** 기존 패키지명 */
	private String prePackageNm;
	
	/** Version Down Count */
	private String downloadCnt;
	
	/** APP 버전 이름 */
	private String versionNm;
	
	/** 메인앱 여부 */
	private String mainappYn;
	
	/** 연관앱 갯수 */
	private String dependencAppCnt;
	
	/** 메인앱 ID */
	private Long mainappId;
	
	/** 공급자 이름 */
	private String supplierNm;
	
	/** 작은 화면 아이콘 이름 */
	private String smallIconNm;
	
	/** 큰 화면 아이콘 이름 */
	private String bigIconNm;
	
	/** 평가 평균 */
	private String evalAvg;
	
	/** 앱스키마 */
	private String appScheme;
	
	/** 업데이트 사용여부 */
	private String updateYn;
	
	/** 사용자 번호 */
	private Long userNo;
	
	/** 단말번호 */
	private String deviceId;
	
	/** 외부 앱 ID */
	private String extAppId;
	
	/** 설치 URL */
	private String appUrl;
	
	/** 설치 URL (구글스토어, 스토어매니저) */
	private String installUrlEx;

	/**
	 * versionNm is kept apart from versionNo and the nested Version object; setting one never
	 * updates the others, so callers keep them consistent themselves.
	 */
	public String getVersionNm() {
		return versionNm;
	}

	public void setVersionNm(String versionNm) {
		this.versionNm = versionNm;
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

	
	public String getAppDesc() {
		return appDesc;
	}

	
	public void setAppDesc(String appDesc) {
		this.appDesc = appDesc;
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
	 * Returns the stored array itself, not a copy, so changing its bytes changes this App's icon;
	 * null until setSmallIcon is called.
	 */
	public byte[] getSmallIcon() {
		return smallIcon;
	}

	
	/**
	 * Stores the caller's array by reference, so later edits the caller makes to it show through
	 * getSmallIcon.
	 */
	public void setSmallIcon(byte[] smallIcon) {
		this.smallIcon = smallIcon;
	}

	
	/**
	 * Same sharing as the small icon: the returned array is this App's own bytes.
	 */
	public byte[] getBigIcon() {
		return bigIcon;
	}

	
	public void setBigIcon(byte[] bigIcon) {
		this.bigIcon = bigIcon;
	}

	
	public String getAndroidPackage() {
		return androidPackage;
	}

	
	public void setAndroidPackage(String androidPackage) {
		this.androidPackage = androidPackage;
	}

	
	public String getAndroidActivity() {
		return androidActivity;
	}

	
	public void setAndroidActivity(String androidActivity) {
		this.androidActivity = androidActivity;
	}

	
	public String getRegSt() {
		return regSt;
	}

	
	public void setRegSt(String regSt) {
		this.regSt = regSt;
	}

	
	public String getEmailAddr() {
		return emailAddr;
	}

	
	public void setEmailAddr(String emailAddr) {
		this.emailAddr = emailAddr;
	}

	
	public String getPhoneNo() {
		return phoneNo;
	}

	
	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	
	public String getLauncherYn() {
		return launcherYn;
	}

	
	public void setLauncherYn(String launcherYn) {
		this.launcherYn = launcherYn;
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

	
	/**
	 * Returns the array exactly as set, so every holder of it sees the same elements; it is
	 * unrelated to appId, and setting one leaves the other unchanged.
	 */
	public Long[] getAppIds() {
		return appIds;
	}

	
	public void setAppIds(Long[] appIds) {
		this.appIds = appIds;
	}

	
	public Integer getVersionNo() {
		return versionNo;
	}

	
	public void setVersionNo(Integer versionNo) {
		this.versionNo = versionNo;
	}

	
	/**
	 * The nested Version is held by reference, and changes made through it are visible from every
	 * App that shares it.
	 */
	public Version getVersion() {
		return version;
	}

	
	public void setVersion(Version version) {
		this.version = version;
	}

	
	/**
	 * Returns the stored list itself; it stays null unless setEvalList was called, so callers
	 * check before iterating.
	 */
	public List<Evaluation> getEvalList() {
		return evalList;
	}

	
	public void setEvalList(List<Evaluation> evalList) {
		this.evalList = evalList;
	}

	
	public String getPrePackageNm() {
		return prePackageNm;
	}

	
	public void setPrePackageNm(String prePackageNm) {
		this.prePackageNm = prePackageNm;
	}

	
	/**
	 * The download count is a String, not a number, so callers parse it before any arithmetic and
	 * handle null or non-numeric text.
	 */
	public String getDownloadCnt() {
		return downloadCnt;
	}

	
	public void setDownloadCnt(String downloadCnt) {
		this.downloadCnt = downloadCnt;
	}

	
	public String getMainappYn() {
		return mainappYn;
	}

	
	public void setMainappYn(String mainappYn) {
		this.mainappYn = mainappYn;
	}

	
	/**
	 * Like downloadCnt, this count is held as a String and is never parsed or checked here.
	 */
	public String getDependencAppCnt() {
		return dependencAppCnt;
	}

	
	public void setDependencAppCnt(String dependencAppCnt) {
		this.dependencAppCnt = dependencAppCnt;
	}

	
	/**
	 * mainappId is separate from mainappYn; nothing here keeps the id and the flag in agreement.
	 */
	public Long getMainappId() {
		return mainappId;
	}

	
	public void setMainappId(Long mainappId) {
		this.mainappId = mainappId;
	}

	
	public String getSupplierNm() {
		return supplierNm;
	}

	
	public void setSupplierNm(String supplierNm) {
		this.supplierNm = supplierNm;
	}

	
	public String getSmallIconNm() {
		return smallIconNm;
	}

	
	public void setSmallIconNm(String smallIconNm) {
		this.smallIconNm = smallIconNm;
	}

	
	public String getBigIconNm() {
		return bigIconNm;
	}

	
	public void setBigIconNm(String bigIconNm) {
		this.bigIconNm = bigIconNm;
	}

	/**
	 * Builds the text by reflection, so it includes the fields inherited from DefaultEntity and
	 * the array and list fields, but skips static fields such as serialVersionUID.
	 */
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this,
				ToStringStyle.DEFAULT_STYLE);
	}

	
	/**
	 * The evaluation average is kept as a String, not computed from evalList.
	 */
	public String getEvalAvg() {
		return evalAvg;
	}

	
	public void setEvalAvg(String evalAvg) {
		this.evalAvg = evalAvg;
	}

	
	public String getAppScheme() {
		return appScheme;
	}

	
	public void setAppScheme(String appScheme) {
		this.appScheme = appScheme;
	}

	
	/**
	 * userNo is distinct from the inherited regNo, updNo and loginUserNo, and each is set on its
	 * own.
	 */
	public Long getUserNo() {
		return userNo;
	}

	
	public void setUserNo(Long userNo) {
		this.userNo = userNo;
	}

	
	public String getDeviceId() {
		return deviceId;
	}

	
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	
	public String getUpdateYn() {
		return updateYn;
	}

	
	public void setUpdateYn(String updateYn) {
		this.updateYn = updateYn;
	}

	
	public String getExtAppId() {
		return extAppId;
	}

	
	public void setExtAppId(String extAppId) {
		this.extAppId = extAppId;
	}

	
	public String getAppUrl() {
		return appUrl;
	}

	
	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	
	public String getInstallUrlEx() {
		return installUrlEx;
	}

	
	public void setInstallUrlEx(String installUrlEx) {
		this.installUrlEx = installUrlEx;
	}
}
