/*
 * Carries deployment details as a bean built on DefaultEntity. Every accessor passes its field
 * through unchanged except getProjectPath. That getter derives its result from the stored path and
 * a directory-separation flag read from MinkConfig when the object is created. The getter rewrites
 * the path while the setter stores raw input, so reading a path and writing it back changes what
 * is stored.
 */
package com.lanratra.mink.asvc.dto;

import com.lanratra.mink.commons.util.MinkConfig;

public class Deploy extends DefaultEntity {
	private static final long serialVersionUID = 3973548153256160066L;

	/**
	 * The field initializer evaluates this once per instance, passing "N" as the second argument,
	 * and there is no setter, so a configuration change reaches only objects created afterwards.
	 */
	private String dirSeparationMode = MinkConfig.getConfig().get("webapp.distributor.dir.separation.mode.yn", "N");

	private String deployId;
	private String deployNm;
	private String accessId;
	private String accessPw;
	private String url;
	private String url2;
	private String projectPath;
	private String localPath;
	private String [] chkFiles;
	private String fileNm;
	private String dirNm;
	private String downloadPath;
	private String json;
	private String uploadUser;
	private String serverCnt;
	private String servletName;
	
	public String getDeployId() {
		return deployId;
	}
	public void setDeployId(String deployId) {
		this.deployId = deployId;
	}
	public String getDeployNm() {
		return deployNm;
	}
	public void setDeployNm(String deployNm) {
		this.deployNm = deployNm;
	}
	public String getAccessId() {
		return accessId;
	}
	public void setAccessId(String accessId) {
		this.accessId = accessId;
	}
	public String getAccessPw() {
		return accessPw;
	}
	public void setAccessPw(String accessPw) {
		this.accessPw = accessPw;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUrl2() {
		return url2;
	}
	public void setUrl2(String url2) {
		this.url2 = url2;
	}
	/**
	 * Returns the stored path unchanged unless the flag equals "Y", ignoring case. In that mode
	 * "app" becomes "app_dist", "app/web" becomes "app_dist/web" and null stays null. The result
	 * is worked out on every call and never written back, so setProjectPath(getProjectPath())
	 * would turn "app" into "app_dist_dist".
	 */
	public String getProjectPath() {

		String _projectPath = projectPath;

		if ("Y".equalsIgnoreCase(this.dirSeparationMode) == true) {
			if (_projectPath != null  && _projectPath.contains("/") == true) {
				// The -1 limit keeps trailing empty pieces, so "app/" splits into "app" and "" and
				// yields "app_dist/" rather than leaving no second element to read.
				String tmpPathArray[] = _projectPath.split("/", -1);
				tmpPathArray[0] = tmpPathArray[0] + "_dist/";

				_projectPath = tmpPathArray[0] + tmpPathArray[1];
			} else if (_projectPath != null) {
				_projectPath = _projectPath + "_dist";
			}
		}

		return _projectPath;
	}
	public void setProjectPath(String projectPath) {
		this.projectPath = projectPath;
	}
	public String getLocalPath() {
		return localPath;
	}
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
	public String[] getChkFiles() {
		return chkFiles;
	}
	public void setChkFiles(String[] chkFiles) {
		this.chkFiles = chkFiles;
	}
	public String getFileNm() {
		return fileNm;
	}
	public void setFileNm(String fileNm) {
		this.fileNm = fileNm;
	}
	public String getDirNm() {
		return dirNm;
	}
	public void setDirNm(String dirNm) {
		this.dirNm = dirNm;
	}
	public String getDownloadPath() {
		return downloadPath;
	}
	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}
	public String getJson() {
		return json;
	}
	public void setJson(String json) {
		this.json = json;
	}
	public String getUploadUser() {
		return uploadUser;
	}
	public void setUploadUser(String uploadUser) {
		this.uploadUser = uploadUser;
	}
	public String getServerCnt() {
		return serverCnt;
	}
	public void setServerCnt(String serverCnt) {
		this.serverCnt = serverCnt;
	}
	public String getServletName() {
		return servletName;
	}
	public void setServletName(String servletName) {
		this.servletName = servletName;
	}
}
