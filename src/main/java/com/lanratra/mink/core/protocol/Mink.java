/*
 * Holds one request tree and its outcome side by side: each Cmd holds Units, each Unit holds
 * Params, and every child keeps a back reference to its holder. The back references are set either
 * one at a time through addCmd and Unit.addParam, or all at once by setParentToChildren. The bulk
 * pass is needed when lists were filled through setters or getters instead. The result side
 * (rcmds, resultCode and errorMsg) is separate from the request side, so setCmdNull can release
 * the cmds while the results remain.
 */
package com.lanratra.mink.core.protocol;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * The root of a protocol request: the mink element's attributes, its cmds, and the results
 * (rcmds) that go back to the client.
 */
public class Mink {

	private String version;
	private String time;
	private String deviceid;
	private String userid;
	private String password;
	private Long userno;
	private String groupid;
	private String lan;
	private String packagenm;
	private String platformcd;
	private String versionnm;
	private String comp;
	private String session;

	/**
	 * Starts as an empty list, so addCmd works on a new object. After setCmdNull it is null:
	 * getCmds then returns null and addCmd throws NullPointerException.
	 */
	private List<Cmd> cmds = new ArrayList<Cmd>();
	/**
	 * Stays null until setRcmds is called, because nothing in this class creates the list.
	 */
	private List<RCmd> rcmds = null;
	/**
	 * Zero until setResultCode or setError changes it.
	 */
	private int resultCode = 0;
	/**
	 * Only setError writes this field, always together with resultCode. setResultCode leaves it as
	 * it was.
	 */
	private String errorMsg;
	/**
	 * The setter keeps the caller's array itself, so later changes to that array show through
	 * here.
	 */
	private Attachment[] attachments;

	public String getVersion() { return version; }
	public void setVersion(String version) { this.version = version; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	public String getDeviceid() { return deviceid; }
	public void setDeviceid(String deviceid) { this.deviceid = deviceid; }
	public String getUserid() { return userid; }
	public void setUserid(String userid) { this.userid = userid; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public Long getUserno() { return userno; }
	public void setUserno(Long userno) { this.userno = userno; }
	public String getGroupid() { return groupid; }
	public void setGroupid(String groupid) { this.groupid = groupid; }
	public String getLan() { return lan; }
	public void setLan(String lan) { this.lan = lan; }
	public String getPackagenm() { return packagenm; }
	public void setPackagenm(String packagenm) { this.packagenm = packagenm; }
	public String getPlatformcd() { return platformcd; }
	public void setPlatformcd(String platformcd) { this.platformcd = platformcd; }
	public String getVersionnm() { return versionnm; }
	public void setVersionnm(String versionnm) { this.versionnm = versionnm; }
	public String getComp() { return comp; }
	public void setComp(String comp) { this.comp = comp; }
	public String getSession() { return session; }
	public void setSession(String session) { this.session = session; }

	public List<Cmd> getCmds() { return cmds; }

	public void addCmd(Cmd cmd) {
		// The back reference is set first, so the cmd already points at this object when it enters
		// the list.
		cmd.setParent(this);
		cmds.add(cmd);
	}

	/** Drops the request's cmds, e.g. once they have been run. */
	public void setCmdNull() {
		// Code that reads getCmds afterwards must allow for null. setParentToChildren already
		// returns early in that case.
		this.cmds = null;
	}

	public List<RCmd> getRcmds() { return rcmds; }
	public void setRcmds(List<RCmd> rcmds) { this.rcmds = rcmds; }
	public int getResultCode() { return resultCode; }
	public void setResultCode(int resultCode) { this.resultCode = resultCode; }
	public String getErrorMsg() { return errorMsg; }

	/** Records a system error: the code and its message. */
	public void setError(int resultCode, String errorMsg) {
		this.resultCode = resultCode;
		this.errorMsg = errorMsg;
	}

	public Attachment[] getAttachments() { return attachments; }
	public void setAttachments(Attachment[] attachments) { this.attachments = attachments; }

	/** Links every cmd, unit and param to the element that holds it. */
	public void setParentToChildren() {
		if (cmds == null) return;
		for (Cmd cmd : cmds) {
			// Links are set again even where addCmd already set them, so running this pass twice
			// does no harm.
			cmd.setParent(this);
			for (Unit unit : cmd.getUnits()) {
				unit.setParant(cmd);
				// A unit whose params list was set to null is skipped, but its own link to the cmd
				// has already been made.
				if (unit.getParams() == null) continue;
				for (Param param : unit.getParams()) {
					param.setParent(unit);
				}
			}
		}
	}

	@Override
	public String toString() {
		// password, session, rcmds and attachments are left out. cmds is printed through each
		// element's own toString.
		return new ToStringBuilder(this).append("version", version).append("time", time).append("deviceid", deviceid)
				.append("userid", userid).append("userno", userno).append("groupid", groupid).append("lan", lan)
				.append("packagenm", packagenm).append("platformcd", platformcd).append("versionnm", versionnm)
				.append("comp", comp).append("cmds", cmds).append("resultCode", resultCode).append("errorMsg", errorMsg)
				.toString();
	}
}
