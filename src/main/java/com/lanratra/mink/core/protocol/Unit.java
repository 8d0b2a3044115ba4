/*
 * Holds one unit of a cmd, with its params and a back reference to the Cmd, which
 * Mink.setParentToChildren also fills in.
 */
package com.lanratra.mink.core.protocol;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

/** A unit element: the mode to run, and its params. The parent accessor is spelled getParant. */
public class Unit {

	private String mode;
	private String refid;
	/**
	 * Starts empty, so addParam works on a new unit. setParams can replace it with null, and
	 * Mink.setParentToChildren then skips this unit's params.
	 */
	private List<Param> params = new ArrayList<Param>();
	private Cmd parant;

	public String getMode() { return mode; }
	public void setMode(String mode) { this.mode = mode; }
	public String getRefid() { return refid; }
	public void setRefid(String refid) { this.refid = refid; }
	public List<Param> getParams() { return params; }
	/**
	 * Takes the list as given and does not set each param's parent. Mink.setParentToChildren does
	 * that afterwards.
	 */
	public void setParams(List<Param> params) { this.params = params; }

	public void addParam(Param param) {
		param.setParent(this);
		params.add(param);
	}

	public Cmd getParant() { return parant; }
	public void setParant(Cmd parant) { this.parant = parant; }

	@Override
	public String toString() {
		return new ToStringBuilder(this).append("mode", mode).append("refid", refid).append("params", params).toString();
	}
}
