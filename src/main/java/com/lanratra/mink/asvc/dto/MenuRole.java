/*
 * Holds one menu-permission row as a mutable object whose accessors store and return values
 * unchanged. Besides the single roleTp and roleId pair, it carries three separate id lists. Those
 * lists are not derived from each other or from roleId, and toString prints every non-static
 * field.
 */
package com.lanratra.mink.asvc.dto;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 메뉴 권한 Entity: who may use a menu (role type RG/UG/UN/UD and role id).
 */
public class MenuRole extends DefaultEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String menuId;
	private String roleTp;
	private String roleId;
	private String includeSubYn;
	/**
	 * All three lists start as null. The setters keep the caller's list reference, so a later
	 * change to a list shows through this object.
	 */
	private List<String> roleIdList;
	private List<String> grpIdList;
	/**
	 * Here userNoListString is a plain stored field. In User, getUserNoListString instead builds a
	 * new list from the Long userNoList on every call. Moving data between the two therefore needs
	 * that Long-to-String conversion.
	 */
	private List<String> userNoListString;
	private String roleGrpNm;
	private String grpNm;
	private String grpNavigation;
	private String userId;
	private String userNm;

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getRoleTp() {
		return roleTp;
	}

	public void setRoleTp(String roleTp) {
		this.roleTp = roleTp;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getIncludeSubYn() {
		return includeSubYn;
	}

	public void setIncludeSubYn(String includeSubYn) {
		this.includeSubYn = includeSubYn;
	}

	public List<String> getRoleIdList() {
		return roleIdList;
	}

	public void setRoleIdList(List<String> roleIdList) {
		this.roleIdList = roleIdList;
	}

	public List<String> getGrpIdList() {
		return grpIdList;
	}

	public void setGrpIdList(List<String> grpIdList) {
		this.grpIdList = grpIdList;
	}

	public List<String> getUserNoListString() {
		return userNoListString;
	}

	public void setUserNoListString(List<String> userNoListString) {
		this.userNoListString = userNoListString;
	}

	public String getRoleGrpNm() {
		return roleGrpNm;
	}

	public void setRoleGrpNm(String roleGrpNm) {
		this.roleGrpNm = roleGrpNm;
	}

	public String getGrpNm() {
		return grpNm;
	}

	public void setGrpNm(String grpNm) {
		this.grpNm = grpNm;
	}

	public String getGrpNavigation() {
		return grpNavigation;
	}

	public void setGrpNavigation(String grpNavigation) {
		this.grpNavigation = grpNavigation;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserNm() {
		return userNm;
	}

	public void setUserNm(String userNm) {
		this.userNm = userNm;
	}

	/**
	 * Reflection also includes fields inherited from DefaultEntity, printed in the form
	 * MenuRole[field=value,...].
	 */
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}
}
