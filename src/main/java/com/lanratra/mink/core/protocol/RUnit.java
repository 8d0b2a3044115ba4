/*
 * Result holder for one unit: refid and mode as given, and rparams, which stays null until set,
 * with the setter keeping the caller's list.
 */
package com.lanratra.mink.core.protocol;

import java.util.List;

/** The result of one unit. */
public class RUnit {

	private String refid;
	private String mode;
	private List<RParam> rparams;

	public String getRefid() { return refid; }
	public void setRefid(String refid) { this.refid = refid; }
	public String getMode() { return mode; }
	public void setMode(String mode) { this.mode = mode; }
	public List<RParam> getRparams() { return rparams; }
	public void setRparams(List<RParam> rparams) { this.rparams = rparams; }
}
