/*
 * Plain result holder for one cmd: retcode defaults to 0 and runits stays null until setRunits is
 * called.
 */
package com.lanratra.mink.core.protocol;

import java.util.List;

/** The result of one cmd. */
public class RCmd {

	private String refid;
	private int retcode;
	private List<RUnit> runits;

	public String getRefid() { return refid; }
	public void setRefid(String refid) { this.refid = refid; }
	public int getRetcode() { return retcode; }
	public void setRetcode(int retcode) { this.retcode = retcode; }
	public List<RUnit> getRunits() { return runits; }
	public void setRunits(List<RUnit> runits) { this.runits = runits; }
}
