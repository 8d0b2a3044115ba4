/*
 * Carries one push task as a mutable bean: its packageNm, taskDesc, taskNm, taskUrl, deleteYn and
 * regNm, a pushId, and a taskIds array for operations over several tasks. Accessors pass values
 * through unchanged, and toString lists the non-static fields by reflection.
 */
package com.lanratra.mink.asvc.dto;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class PushTask extends DefaultEntity {

	private static final long serialVersionUID = -4823148130391910491L;
	
	private String deleteYn;
	private String packageNm;
	private String taskDesc;
	private Long taskId;
	private String taskNm;
	private String taskUrl;
	private String regNm;
	/**
	 * Starts null. getTaskIds returns this same array, so edits made through it reach this object.
	 */
	private Long[] taskIds;
     private Long pushId;
	
	/**
	 * Defaults to an empty string instead of null until set_his changes it.
	 */
	private String _his = "";

	public String getDeleteYn() {
		return deleteYn;
	}

	public void setDeleteYn(String deleteYn) {
		this.deleteYn = deleteYn;
	}

	public String getPackageNm() {
		return packageNm;
	}

	public void setPackageNm(String packageNm) {
		this.packageNm = packageNm;
	}

	public String getTaskDesc() {
		return taskDesc;
	}

	public void setTaskDesc(String taskDesc) {
		this.taskDesc = taskDesc;
	}

	public Long getTaskId() {
		return taskId;
	}

	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}

	public String getTaskNm() {
		return taskNm;
	}

	public void setTaskNm(String taskNm) {
		this.taskNm = taskNm;
	}

	public String getTaskUrl() {
		return taskUrl;
	}

	public void setTaskUrl(String taskUrl) {
		this.taskUrl = taskUrl;
	}

	public String getRegNm() {
		return regNm;
	}

	public void setRegNm(String regNm) {
		this.regNm = regNm;
	}

	public Long[] getTaskIds() {
		return taskIds;
	}

	public void setTaskIds(Long[] taskIds) {
		this.taskIds = taskIds;
	}
	
	public Long getPushId() {
		return pushId;
	}

	public void setPushId(Long pushId) {
		this.pushId = pushId;
	}

	public String get_his() {
		return _his;
	}

	public void set_his(String _his) {
		this._his = _his;
	}

	@Override
	public String toString() {
		// Because this uses reflection, a field added later appears in the output without changing
		// this method, and inherited fields are printed as well.
		return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
	}

}
