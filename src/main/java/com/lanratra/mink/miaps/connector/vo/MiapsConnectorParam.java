package com.lanratra.mink.miaps.connector.vo;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * A parameter definition of a connector: its name, the caller's alternative name, a default value and its type (a MiapsConnectorType name).
 */
public class MiapsConnectorParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String paramName;
	private String altParamName;
	private String paramValue;
	private String paramNuallable;
	private String valueType;

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public String getAltParamName() {
		return altParamName;
	}

	public void setAltParamName(String altParamName) {
		this.altParamName = altParamName;
	}

	public String getParamValue() {
		return paramValue;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}

	public String getParamNuallable() {
		return paramNuallable;
	}

	public void setParamNuallable(String paramNuallable) {
		this.paramNuallable = paramNuallable;
	}

	public String getValueType() {
		return valueType;
	}

	public void setValueType(String valueType) {
		this.valueType = valueType;
	}

	/** A copy, so a caller's value never changes the definition the environment holds. */
	public MiapsConnectorParam duplicate() {
		MiapsConnectorParam p = new MiapsConnectorParam();
		p.setParamName(paramName);
		p.setAltParamName(altParamName);
		p.setParamValue(paramValue);
		p.setParamNuallable(paramNuallable);
		p.setValueType(valueType);
		return p;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}
}
