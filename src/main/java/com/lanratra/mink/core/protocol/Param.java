/*
 * Holds one param of a Unit as four plain strings; nothing parses or checks mode or type.
 */
package com.lanratra.mink.core.protocol;

import org.apache.commons.lang3.builder.ToStringBuilder;

/** A param element: name, mode, type and the element's body as value. */
public class Param {

	private String name;
	private String mode;
	private String type;
	private String value;
	/**
	 * Set by Unit.addParam or Mink.setParentToChildren. Keeping it out of toString stops
	 * Unit.toString, which prints its params, from recursing back through here.
	 */
	private Unit parent;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getMode() { return mode; }
	public void setMode(String mode) { this.mode = mode; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
	public Unit getParent() { return parent; }
	public void setParent(Unit parent) { this.parent = parent; }

	@Override
	public String toString() {
		return new ToStringBuilder(this).append("name", name).append("mode", mode).append("type", type)
				.append("value", value).toString();
	}
}
