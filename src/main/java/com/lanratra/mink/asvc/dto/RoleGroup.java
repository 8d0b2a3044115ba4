/*
 * Holds one role group record: roleGrpId, its name and description, an upRoleGrpId, orderSeq and
 * grpLevel integers, and the string fields upDownOrder, subRoleGrpId, hasChildren, grpNavigation
 * and directParentYn. The class only stores values. It does not check that upRoleGrpId matches
 * another record or that orderSeq and grpLevel agree with it. toString lists fields through
 * reflection.
 */
package com.lanratra.mink.asvc.dto;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class RoleGroup extends DefaultEntity implements Serializable {

	private static final long serialVersionUID = -9081887070959938818L;

	private String roleGrpId;
	private String roleGrpNm;
	private String roleGrpDesc;
	private String upRoleGrpId;
	/**
	 * These are Integer wrappers rather than int, so an unset order or level stays null, and
	 * unboxing one into an int would throw NullPointerException.
	 */
	private Integer orderSeq;
	private Integer grpLevel;
	private String upDownOrder;
	private String subRoleGrpId;
	/**
	 * This is a String, not a boolean, so it holds whatever text the caller sets and may also be
	 * null.
	 */
	private String hasChildren;
	private String grpNavigation;
	private String directParentYn;

	
	@Override
	public String toString() {
		// The reflective output includes the fields inherited from DefaultEntity and prints unset
		// fields with the style's null marker.
		return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
	}

	
	public String getRoleGrpId() {
		return roleGrpId;
	}
	public void setRoleGrpId(String roleGrpId) {
		this.roleGrpId = roleGrpId;
	}
	public String getRoleGrpNm() {
		return roleGrpNm;
	}
	public void setRoleGrpNm(String roleGrpNm) {
		this.roleGrpNm = roleGrpNm;
	}
	public String getRoleGrpDesc() {
		return roleGrpDesc;
	}
	public void setRoleGrpDesc(String roleGrpDesc) {
		this.roleGrpDesc = roleGrpDesc;
	}
	public String getUpRoleGrpId() {
		return upRoleGrpId;
	}
	public void setUpRoleGrpId(String upRoleGrpId) {
		this.upRoleGrpId = upRoleGrpId;
	}
	public Integer getOrderSeq() {
		return orderSeq;
	}
	public void setOrderSeq(Integer orderSeq) {
		this.orderSeq = orderSeq;
	}
	public Integer getGrpLevel() {
		return grpLevel;
	}
	public void setGrpLevel(Integer grpLevel) {
		this.grpLevel = grpLevel;
	}
	public String getSubRoleGrpId() {
		return subRoleGrpId;
	}
	public void setSubRoleGrpId(String subRoleGrpId) {
		this.subRoleGrpId = subRoleGrpId;
	}
	public String getHasChildren() {
		return hasChildren;
	}
	public void setHasChildren(String hasChildren) {
		this.hasChildren = hasChildren;
	}
	public String getGrpNavigation() {
		return grpNavigation;
	}
	public void setGrpNavigation(String grpNavigation) {
		this.grpNavigation = grpNavigation;
	}

	public String getUpDownOrder() {
		return upDownOrder;
	}


	public void setUpDownOrder(String upDownOrder) {
		this.upDownOrder = upDownOrder;
	}


	public String getDirectParentYn() {
		return directParentYn;
	}


	public void setDirectParentYn(String directParentYn) {
		this.directParentYn = directParentYn;
	}
	
	
}
