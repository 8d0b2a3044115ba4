/*
 * Carries a group id, an upper group id, order and level values and a maximum level, all as
 * Strings, together with table and column names and a CommonDao reference. Accessors pass values
 * through unchanged, and nothing is computed here.
 */
package com.lanratra.mink.asvc.dto;

import com.lanratra.mink.asvc.dao.CommonDao;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class GroupID implements Serializable {
	private static final long serialVersionUID = -4275290168073108837L;
	
	/**
	 * A public constant for other code to use; nothing in this class reads it.
	 */
	public static final String MAX_GRP_ID = "0000000000";
	
	// table name
	private String tableNm;
	// column name
	private String idNm;
	private String grpId;
	private String upGrpId;
	private String orderSeq;
	private String grpLevel;	
	
	private String maxLevel;
	
	/**
	 * A data-access object held inside a Serializable bean. It is handed in and out by reference,
	 * and toString reflects over it along with the other fields.
	 */
	private CommonDao commonDao;

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
	}
	public String getTableNm() {
		return tableNm;
	}
	public void setTableNm(String tableNm) {
		this.tableNm = tableNm;
	}
	public String getIdNm() {
		return idNm;
	}
	public void setIdNm(String idNm) {
		this.idNm = idNm;
	}
	public String getGrpId() {
		return grpId;
	}
	public void setGrpId(String grpId) {
		this.grpId = grpId;
	}
	public String getOrderSeq() {
		return orderSeq;
	}
	public void setOrderSeq(String orderSeq) {
		this.orderSeq = orderSeq;
	}
	public String getGrpLevel() {
		return grpLevel;
	}
	public void setGrpLevel(String grpLevel) {
		this.grpLevel = grpLevel;
	}
	public String getUpGrpId() {
		return upGrpId;
	}
	public void setUpGrpId(String upGrpId) {
		this.upGrpId = upGrpId;
	}
	public CommonDao getCommonDao() {
		return commonDao;
	}
	public void setCommonDao(CommonDao commonDao) {
		this.commonDao = commonDao;
	}
	public String getMaxLevel() {
		return maxLevel;
	}
	public void setMaxLevel(String maxLevel) {
		this.maxLevel = maxLevel;
	}
}
