/*
 * Bundles what a connector runs with: one item, its configuration entries, parameter definitions,
 * extended connectors and a template. Two derived getters read the item and template to pick the
 * class and method to run, with the item's method name taking priority over the template's. The
 * lists are stored and returned by reference, without copying.
 */
package com.lanratra.mink.miaps.connector.vo;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Everything a connector runs with: the item, its configuration, parameters, extended connectors and template.
 */
public class MiapsConnectorEnv implements Serializable {

	private static final long serialVersionUID = 1L;

	private MiapsConnectorItem item;
	private List<MiapsConnectorConf> itemConf;
	private List<MiapsConnectorParam> itemParam;
	private List<MiapsConnectorItemExt> itemExt;
	private MiapsConnectorTemplate tmpl;

	public MiapsConnectorItem getItem() {
		return item;
	}

	public void setItem(MiapsConnectorItem item) {
		this.item = item;
	}

	public List<MiapsConnectorConf> getItemConf() {
		return itemConf;
	}

	public void setItemConf(List<MiapsConnectorConf> itemConf) {
		this.itemConf = itemConf;
	}

	public List<MiapsConnectorParam> getItemParam() {
		return itemParam;
	}

	public void setItemParam(List<MiapsConnectorParam> itemParam) {
		this.itemParam = itemParam;
	}

	public List<MiapsConnectorItemExt> getItemExt() {
		return itemExt;
	}

	public void setItemExt(List<MiapsConnectorItemExt> itemExt) {
		this.itemExt = itemExt;
	}

	public MiapsConnectorTemplate getTmpl() {
		return tmpl;
	}

	public void setTmpl(MiapsConnectorTemplate tmpl) {
		this.tmpl = tmpl;
	}

	/** The template's class name, after its package path when one is set. */
	public String getConnectorClassNameWithPath() {
		// A null template or a blank class name yields null, so callers must check the result
		// before loading a class.
		if (tmpl == null || StringUtils.isBlank(tmpl.getClassName())) return null;
		// Example: classPath "a.b" and className "C" give "a.b.C"; a blank classPath gives "C"
		// alone.
		return StringUtils.isBlank(tmpl.getClassPath()) ? tmpl.getClassName() : tmpl.getClassPath() + "." + tmpl.getClassName();
	}

	/** The item's method name, or else the template's. */
	public String getConnectorMethodName() {
		// A blank item method name falls through to the template; with no template, or a template
		// without a method name, the result is null.
		if (item != null && StringUtils.isNotBlank(item.getMethodName())) return item.getMethodName();
		return tmpl == null ? null : tmpl.getMethodName();
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}
}
