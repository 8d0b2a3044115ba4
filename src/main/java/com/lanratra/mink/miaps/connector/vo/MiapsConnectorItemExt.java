/*
 * Links an item number to an extending item number with an order sequence; each value is boxed, so
 * each may be null, and nothing here checks them.
 */
package com.lanratra.mink.miaps.connector.vo;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * An extended connector run after an item: the item it extends and the extending item.
 */
public class MiapsConnectorItemExt implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long itemNo;
	private Long extItemNo;
	/**
	 * Boxed, so it may be null; it is stored without any range check.
	 */
	private Integer orderSeq;

	public Long getItemNo() {
		return itemNo;
	}

	public void setItemNo(Long itemNo) {
		this.itemNo = itemNo;
	}

	public Long getExtItemNo() {
		return extItemNo;
	}

	public void setExtItemNo(Long extItemNo) {
		this.extItemNo = extItemNo;
	}

	public Integer getOrderSeq() {
		return orderSeq;
	}

	public void setOrderSeq(Integer orderSeq) {
		this.orderSeq = orderSeq;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}
}
