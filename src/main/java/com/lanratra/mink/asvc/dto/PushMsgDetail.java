package com.lanratra.mink.asvc.dto;

import java.io.Serializable;

/**
 * 푸시 메시지 부가 데이터: one key, description and value sent with the message.
 */
public class PushMsgDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;
	private String desc;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
