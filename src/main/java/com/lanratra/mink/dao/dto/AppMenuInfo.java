/*
 * Carries one menu entry as plain fields with getters and setters and no logic of its own.
 */
package com.lanratra.mink.dao.dto;

import java.io.Serializable;

/**
 * A menu of the mobile app.
 */
public class AppMenuInfo implements Serializable {

	/**
	 * Kept at 1L; changing it makes instances serialized under the old value unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String menuId;
	private String upMenuId;
	private String menuNm;
	private String menuUrl;
	/**
	 * An Integer rather than an int, so it is null until set. Unboxing it while null throws
	 * NullPointerException.
	 */
	private Integer orderSeq;

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getUpMenuId() {
		return upMenuId;
	}

	public void setUpMenuId(String upMenuId) {
		this.upMenuId = upMenuId;
	}

	public String getMenuNm() {
		return menuNm;
	}

	public void setMenuNm(String menuNm) {
		this.menuNm = menuNm;
	}

	public String getMenuUrl() {
		return menuUrl;
	}

	public void setMenuUrl(String menuUrl) {
		this.menuUrl = menuUrl;
	}

	public Integer getOrderSeq() {
		return orderSeq;
	}

	public void setOrderSeq(Integer orderSeq) {
		this.orderSeq = orderSeq;
	}
}
