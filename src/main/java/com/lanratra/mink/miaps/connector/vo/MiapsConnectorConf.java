/*
 * Holds one configuration entry as a name, a value and a confNuallable flag, all plain strings;
 * setters assign without checks, and toString prints every field by reflection in short-prefix
 * style.
 */
package com.lanratra.mink.miaps.connector.vo;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * A configuration entry of a connector item or template.
 */
public class MiapsConnectorConf implements Serializable {

	private static final long serialVersionUID = 1L;

	private String confName;
	/**
	 * Stored exactly as set: nothing here rejects null or blank, so readers must handle both.
	 */
	private String confValue;
	private String confNuallable;

	public String getConfName() {
		return confName;
	}

	public void setConfName(String confName) {
		this.confName = confName;
	}

	public String getConfValue() {
		return confValue;
	}

	public void setConfValue(String confValue) {
		this.confValue = confValue;
	}

	public String getConfNuallable() {
		return confNuallable;
	}

	public void setConfNuallable(String confNuallable) {
		this.confNuallable = confNuallable;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}
}
