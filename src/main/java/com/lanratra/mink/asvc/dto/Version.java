package com.lanratra.mink.asvc.dto;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * @packageName		: com.lanratra.mink.asvc.dto
 * @FileName		: Version.java
 * @프로그램 설명		: 어플리케이션의 버전을 정의 하는 정보
 * @ 예) 버전명, 설명 , 등….
 */


public class Version extends DefaultEntity {
	private static final long serialVersionUID = 5129981364201532914L;
	private Long fileSeq;						// 파일 순번
	
	private Long appId;
	private Integer versionNo;					
	private String versionNm;					
	private String versionDesc;					
	private String appFileNm;					
	/**
	 * getAppFile and setAppFile hand out and keep the same array without copying. A change made
	 * through either side alters this object's file bytes.
	 */
	private byte[] appFile;
	private String manifestFileNm;
	/**
	 * Shares its array with callers in the same way as appFile.
	 */
	private byte[] manifestFile;
	private String deleteYn;
	private String regNm;
	/**
	 * versionNos is held apart from versionNo, and setting one never changes the other.
	 */
	private Integer[] versionNos;
	private Evaluation evaluation;
	private String pushYn;						// 푸쉬 여부
	private String forceUpdateYn;				// 강제 업데이트 여부
	private String appfileDownloadUrl;
	private String manifestDownloadUrl;
	private String apkCertInfo;
	private String storeVersionNm;				// 스토어에 등록된 버전 정보
	
	/**
	 * @return appId
	 */
	public Long getAppId() {
		return appId;
	}
	/**
	 * @param appId
	 * 설정할 appId
	 */
	public void setAppId(Long appId) {
		this.appId = appId;
	}
	/**
	 * @return versionNo
	 */
	public Integer getVersionNo() {
		return versionNo;
	}
	/**
	 * @param versionNo
	 * 설정할 versionNo
	 */
	public void setVersionNo(Integer versionNo) {
		this.versionNo = versionNo;
	}
	/**
	 * @return versionNm
	 */
	public String getVersionNm() {
		return versionNm;
	}
	/**
	 * @param versionNm
	 * 설정할 versionNm
	 */
	public void setVersionNm(String versionNm) {
		this.versionNm = versionNm;
	}
	/**
	 * @return versionDesc
	 */
	public String getVersionDesc() {
		return versionDesc;
	}
	/**
	 * @param versionDesc
	 * 설정할 versionDesc
	 */
	public void setVersionDesc(String versionDesc) {
		this.versionDesc = versionDesc;
	}
	/**
	 * @return appFileNm
	 */
	public String getAppFileNm() {
		return appFileNm;
	}
	/**
	 * @param appFileNm
	 * 설정할 appFileNm
	 */
	public void setAppFileNm(String appFileNm) {
		this.appFileNm = appFileNm;
	}
	/**
	 * @return appFile
	 */
	public byte[] getAppFile() {
		// Returns the internal array itself. Writing into it changes the stored file.
		return appFile;
	}
	/**
	 * @param appFile
	 * 설정할 appFile
	 */
	public void setAppFile(byte[] appFile) {
		this.appFile = appFile;
	}
	/**
	 * @return manifestFileNm
	 */
	public String getManifestFileNm() {
		return manifestFileNm;
	}
	/**
	 * @param manifestFileNm
	 * 설정할 manifestFileNm
	 */
	public void setManifestFileNm(String manifestFileNm) {
		this.manifestFileNm = manifestFileNm;
	}
	/**
	 * @return manifestFile
	 */
	public byte[] getManifestFile() {
		return manifestFile;
	}
	/**
	 * @param manifestFile
	 * 설정할 manifestFile
	 */
	public void setManifestFile(byte[] manifestFile) {
		this.manifestFile = manifestFile;
	}
	/**
	 * @return deleteYn
	 */
	public String getDeleteYn() {
		return deleteYn;
	}
	/**
	 * @param deleteYn
	 * 설정할 deleteYn
	 */
	public void setDeleteYn(String deleteYn) {
		this.deleteYn = deleteYn;
	}
	/**
	 * @return regNm
	 */
	public String getRegNm() {
		return regNm;
	}
	/**
	 * @param regNm
	 * 설정할 regNm
	 */
	public void setRegNm(String regNm) {
		this.regNm = regNm;
	}
	/**
	 * @return versionNos
	 */
	public Integer[] getVersionNos() {
		return versionNos;
	}
	/**
	 * @param versionNos
	 * 설정할 versionNos
	 */
	public void setVersionNos(Integer[] versionNos) {
		this.versionNos = versionNos;
	}
	/**
	 * @return evaluation
	 */
	public Evaluation getEvaluation() {
		return evaluation;
	}
	/**
	 * @param evaluation
	 * 설정할 evaluation
	 */
	public void setEvaluation(Evaluation evaluation) {
		this.evaluation = evaluation;
	}
	
	@Override
	public String toString() {
		// The default style prints array contents element by element. With appFile or manifestFile
		// set, the string therefore holds every byte of those files.
		return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
	}
	/**
	 * @return fileSeq
	 */
	public Long getFileSeq() {
		return fileSeq;
	}
	/**
	 * @param fileSeq
	 * 설정할 fileSeq
	 */
	public void setFileSeq(Long fileSeq) {
		this.fileSeq = fileSeq;
	}
	/**
	 * pushYn, forceUpdateYn and deleteYn are plain Strings. Nothing in this class limits them to
	 * particular values or defaults them when null.
	 */
	public String getPushYn() {
		return pushYn;
	}
	public void setPushYn(String pushYn) {
		this.pushYn = pushYn;
	}
	public String getForceUpdateYn() {
		return forceUpdateYn;
	}
	public void setForceUpdateYn(String forceUpdateYn) {
		this.forceUpdateYn = forceUpdateYn;
	}
	public String getAppfileDownloadUrl() {
		return appfileDownloadUrl;
	}
	public void setAppfileDownloadUrl(String appfileDownloadUrl) {
		this.appfileDownloadUrl = appfileDownloadUrl;
	}
	public String getManifestDownloadUrl() {
		return manifestDownloadUrl;
	}
	/**
	 * Download URLs are stored exactly as given, without being checked or built here.
	 */
	public void setManifestDownloadUrl(String manifestDownloadUrl) {
		this.manifestDownloadUrl = manifestDownloadUrl;
	}
	public String getApkCertInfo() {
		return apkCertInfo;
	}
	public void setApkCertInfo(String apkCertInfo) {
		this.apkCertInfo = apkCertInfo;
	}
	public String getStoreVersionNm() {
		return storeVersionNm;
	}
	public void setStoreVersionNm(String storeVersionNm) {
		this.storeVersionNm = storeVersionNm;
	}
}
