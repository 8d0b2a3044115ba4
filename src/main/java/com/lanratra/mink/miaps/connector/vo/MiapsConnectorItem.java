/*
 * Holds a connector item's numeric key, string id and name, the numbers of its parent item and its
 * template, and an optional method name; setters assign without checks, and toString prints every
 * field by reflection.
 */
package com.lanratra.mink.miaps.connector.vo;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * A connector item: its id, its parent item and its template.
 */
public class MiapsConnectorItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long itemNo;
	private String itemId;
	private String itemNm;
	/**
	 * A boxed Long, so it may be null; nothing here checks that it names an existing item.
	 */
	private Long upItemNo;
	private Long tmplNo;
	/**
	 * MiapsConnectorEnv.getConnectorMethodName returns this when it is not blank, ahead of the
	 * template's method name.
	 */
	private String methodName;

	public Long getItemNo() {
		return itemNo;
	}

	public void setItemNo(Long itemNo) {
		this.itemNo = itemNo;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getItemNm() {
		return itemNm;
	}

	public void setItemNm(String itemNm) {
		this.itemNm = itemNm;
	}

	public Long getUpItemNo() {
		return upItemNo;
	}

	public void setUpItemNo(Long upItemNo) {
		this.upItemNo = upItemNo;
	}

	public Long getTmplNo() {
		return tmplNo;
	}

	public void setTmplNo(Long tmplNo) {
		this.tmplNo = tmplNo;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}
}
