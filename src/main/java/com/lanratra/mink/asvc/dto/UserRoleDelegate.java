package com.lanratra.mink.asvc.dto;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * All date fields are plain Strings, and no format is checked here. todayDt is only what a caller
 * sets; it is never read from the clock in this class.
 */
public class UserRoleDelegate extends DefaultEntity implements Serializable {

	private static final long serialVersionUID = -3736466281367860286L;
	private Long delegId;
	private Long userNo;
	private Long delegUserNo;
	private String startDt;
	private String endDt;
	private String delegDt;
	private String cancelDt;
	/**
	 * delegYn is a free String; this class does not restrict it to particular values.
	 */
	private String delegYn;
	private String todayDt;

	@Override
	public String toString() {
		// Reflection prints every field, so the output includes all user numbers and dates held.
		return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
	}

	/**
	 * @return delegId
	 */
	public Long getDelegId() {
		return delegId;
	}
	
	/**
	 * @param delegId
	 * 설정할 delegId
	 */
	public void setDelegId(Long delegId) {
		this.delegId = delegId;
	}
	
	/**
	 * @return userNo
	 */
	public Long getUserNo() {
		return userNo;
	}
	
	/**
	 * @param userNo
	 * 설정할 userNo
	 */
	public void setUserNo(Long userNo) {
		this.userNo = userNo;
	}
	
	/**
	 * @return delegUserNo
	 */
	public Long getDelegUserNo() {
		return delegUserNo;
	}
	
	/**
	 * @param delegUserNo
	 * 설정할 delegUserNo
	 */
	public void setDelegUserNo(Long delegUserNo) {
		this.delegUserNo = delegUserNo;
	}
	
	/**
	 * @return startDt
	 */
	public String getStartDt() {
		return startDt;
	}
	
	/**
	 * @param startDt
	 * 설정할 startDt
	 */
	public void setStartDt(String startDt) {
		this.startDt = startDt;
	}
	
	/**
	 * @return endDt
	 */
	public String getEndDt() {
		return endDt;
	}
	
	/**
	 * @param endDt
	 * 설정할 endDt
	 */
	public void setEndDt(String endDt) {
		this.endDt = endDt;
	}
	
	/**
	 * @return delegDt
	 */
	public String getDelegDt() {
		return delegDt;
	}
	
	/**
	 * @param delegDt
	 * 설정할 delegDt
	 */
	public void setDelegDt(String delegDt) {
		this.delegDt = delegDt;
	}
	
	/**
	 * @return cancelDt
	 */
	public String getCancelDt() {
		return cancelDt;
	}
	
	/**
	 * @param cancelDt
	 * 설정할 cancelDt
	 */
	public void setCancelDt(String cancelDt) {
		this.cancelDt = cancelDt;
	}
	
	/**
	 * @return todayDt
	 */
	public String getTodayDt() {
		return todayDt;
	}
	
	/**
	 * @param todayDt
	 * 설정할 todayDt
	 */
	public void setTodayDt(String todayDt) {
		this.todayDt = todayDt;
	}

	/**
	 * @return delegYn
	 */
	public String getDelegYn() {
		return delegYn;
	}

	/**
	 * @param delegYn
	 * 설정할 delegYn
	 */
	public void setDelegYn(String delegYn) {
		this.delegYn = delegYn;
	}
}
