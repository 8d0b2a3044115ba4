/*
 * Holds one cmd's classid, refid, target and autocommit flag, the ordered units under it, and a
 * link back to the enclosing Mink. Units should be added through addUnit, which points each unit
 * back at this Cmd; adding straight to the live list from getUnits skips that.
 */
package com.lanratra.mink.core.protocol;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

/** A cmd element: the module (classid) to run, and its units. */
public class Cmd {

	private String classid;
	private String refid;
	private String target;
	private boolean autocommit;
	private List<Unit> units = new ArrayList<Unit>();
	private Mink parent;

	public String getClassid() { return classid; }
	public void setClassid(String classid) { this.classid = classid; }
	public String getRefid() { return refid; }
	public void setRefid(String refid) { this.refid = refid; }
	public String getTarget() { return target; }
	public void setTarget(String target) { this.target = target; }
	public boolean isAutocommit() { return autocommit; }
	public void setAutocommit(boolean autocommit) { this.autocommit = autocommit; }
	public List<Unit> getUnits() { return units; }

	/**
	 * Units keep insertion order, and duplicates are not checked.
	 */
	public void addUnit(Unit unit) {
		unit.setParant(this);
		units.add(unit);
	}

	public Mink getParent() { return parent; }
	public void setParent(Mink parent) { this.parent = parent; }

	@Override
	public String toString() {
		// parent is left out, so the text covers only this cmd and its units.
		return new ToStringBuilder(this).append("classid", classid).append("refid", refid).append("target", target)
				.append("autocommit", autocommit).append("units", units).toString();
	}
}
