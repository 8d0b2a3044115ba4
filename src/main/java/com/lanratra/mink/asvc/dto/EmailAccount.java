/*
 * Holds one mail account's settings: two sets of login credentials, incoming and outgoing hosts
 * with ports and SSL values, name and active pairs for five standard folders, audit stamps and a
 * list of user numbers. Accessors pass fields through unchanged. The only derived values come from
 * toString, which leaves out both password fields, and getUserNoListString, which turns the stored
 * user numbers into strings on each call. Most server and folder fields have the same names and
 * types as those in Mailserver.
 */
package com.lanratra.mink.asvc.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class EmailAccount implements Serializable {

	private static final long serialVersionUID = 6092100483328208671L;
	
	/**
	 * Ids, user numbers and audit numbers are boxed Long, so each can be null, and unboxing a
	 * missing one into a long throws NullPointerException.
	 */
	private Long accountId;                                                               
	private Long userNo;
    
	private String defaultMail;	
	private String msLogin;
	private String msPassword;	
	private String msAddress;
	private String push;
	
	private String mailserverId;	
	private String serverType; 	
	private String description; 	
	
	private String protocol; 	

	private String outServer; 	
	/**
	 * Ports are boxed Integer, so an unset port stays null rather than 0, and code that unboxes it
	 * into an int throws NullPointerException.
	 */
	private Integer outPort;
	private String outAuth;
	
	private String sslout;
	
	private String inServer; 	
	private Integer inPort;
	
	private String sslin;
	
	/**
	 * Each of the five folders has a name field and a matching active field; both are plain
	 * Strings and nothing here checks their values.
	 */
	private String inboxName; 		
	private String inboxActive; 			
	private String outboxName; 	
	private String outboxActive; 			
	private String sentName; 			
	private String sentActive; 			
	private String draftsName; 			
	private String draftsActive; 			
	private String trashName; 			
	private String trashActive;
	
	private String outLogin;
	private String outPassword;
	
	/**
	 * Kept as a String, so this class enforces no time format.
	 */
	private String lastWatchTime;
	
	private Long regNo;
	/**
	 * Registration and update stamps each pair a Long user number with a String date, and the date
	 * is left unparsed here.
	 */
	private String regDt;
	private Long updNo;
	private String updDt;
	
	private List<Long> userNoList;
		
	/**
	 * Built by reflection, so every field except the passwords, including ones added later,
	 * appears in the output.
	 */
	@Override
	public String toString() {
		// The exclusion matches these literal field names, so renaming either password field
		// without changing these strings would put its value back into the output.
		return new ReflectionToStringBuilder(this, ToStringStyle.DEFAULT_STYLE)
				.setExcludeFieldNames("msPassword", "outPassword").toString();
	}

	public Long getAccountId() {
		return accountId;
	}

	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}

	public Long getUserNo() {
		return userNo;
	}

	public void setUserNo(Long userNo) {
		this.userNo = userNo;
	}


	public String getDefaultMail() {
		return defaultMail;
	}

	public void setDefaultMail(String defaultMail) {
		this.defaultMail = defaultMail;
	}

	public String getMsLogin() {
		return msLogin;
	}

	public void setMsLogin(String msLogin) {
		this.msLogin = msLogin;
	}

	public String getMsPassword() {
		return msPassword;
	}

	public void setMsPassword(String msPassword) {
		this.msPassword = msPassword;
	}

	public String getMsAddress() {
		return msAddress;
	}

	public void setMsAddress(String msAddress) {
		this.msAddress = msAddress;
	}

	public String getPush() {
		return push;
	}

	public void setPush(String push) {
		this.push = push;
	}

	public String getMailserverId() {
		return mailserverId;
	}

	public void setMailserverId(String mailserverId) {
		this.mailserverId = mailserverId;
	}

	public String getServerType() {
		return serverType;
	}

	public void setServerType(String serverType) {
		this.serverType = serverType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getOutServer() {
		return outServer;
	}

	public void setOutServer(String outServer) {
		this.outServer = outServer;
	}

	public Integer getOutPort() {
		return outPort;
	}

	public void setOutPort(Integer outPort) {
		this.outPort = outPort;
	}

	public String getOutAuth() {
		return outAuth;
	}

	public void setOutAuth(String outAuth) {
		this.outAuth = outAuth;
	}

	public String getSslout() {
		return sslout;
	}

	public void setSslout(String sslout) {
		this.sslout = sslout;
	}

	public String getInServer() {
		return inServer;
	}

	public void setInServer(String inServer) {
		this.inServer = inServer;
	}

	public Integer getInPort() {
		return inPort;
	}

	public void setInPort(Integer inPort) {
		this.inPort = inPort;
	}

	public String getSslin() {
		return sslin;
	}

	public void setSslin(String sslin) {
		this.sslin = sslin;
	}

	public String getInboxName() {
		return inboxName;
	}

	public void setInboxName(String inboxName) {
		this.inboxName = inboxName;
	}

	public String getInboxActive() {
		return inboxActive;
	}

	public void setInboxActive(String inboxActive) {
		this.inboxActive = inboxActive;
	}

	public String getOutboxName() {
		return outboxName;
	}

	public void setOutboxName(String outboxName) {
		this.outboxName = outboxName;
	}

	public String getOutboxActive() {
		return outboxActive;
	}

	public void setOutboxActive(String outboxActive) {
		this.outboxActive = outboxActive;
	}

	public String getSentName() {
		return sentName;
	}

	public void setSentName(String sentName) {
		this.sentName = sentName;
	}

	public String getSentActive() {
		return sentActive;
	}

	public void setSentActive(String sentActive) {
		this.sentActive = sentActive;
	}

	public String getDraftsName() {
		return draftsName;
	}

	public void setDraftsName(String draftsName) {
		this.draftsName = draftsName;
	}

	public String getDraftsActive() {
		return draftsActive;
	}

	public void setDraftsActive(String draftsActive) {
		this.draftsActive = draftsActive;
	}

	public String getTrashName() {
		return trashName;
	}

	public void setTrashName(String trashName) {
		this.trashName = trashName;
	}

	public String getTrashActive() {
		return trashActive;
	}

	public void setTrashActive(String trashActive) {
		this.trashActive = trashActive;
	}

	public String getOutLogin() {
		return outLogin;
	}

	public void setOutLogin(String outLogin) {
		this.outLogin = outLogin;
	}

	public String getOutPassword() {
		return outPassword;
	}

	public void setOutPassword(String outPassword) {
		this.outPassword = outPassword;
	}

	public Long getRegNo() {
		return regNo;
	}

	public void setRegNo(Long regNo) {
		this.regNo = regNo;
	}

	public String getRegDt() {
		return regDt;
	}

	public void setRegDt(String regDt) {
		this.regDt = regDt;
	}

	public Long getUpdNo() {
		return updNo;
	}

	public void setUpdNo(Long updNo) {
		this.updNo = updNo;
	}

	public String getUpdDt() {
		return updDt;
	}

	public void setUpdDt(String updDt) {
		this.updDt = updDt;
	}

	/**
	 * Returns the stored list itself, not a copy, so any change a caller makes to it shows up in
	 * this object.
	 */
	public List<Long> getUserNoList() {
		return userNoList;
	}
	
	/**
	 * Builds a new list on every call, so edits to the result never reach userNoList. Null stays
	 * null and an empty list gives an empty list. Each element goes through String.valueOf, so [3,
	 * 12] becomes ["3", "12"] and a null element becomes the text "null".
	 */
	public List<String> getUserNoListString() {
		
		if (userNoList == null) {
			return null;
		}
		
		List<String> tmpList = new ArrayList<String>();
		
		for (Long value : userNoList) {
			tmpList.add(String.valueOf(value));
		}
		
		return tmpList;
	}

	public void setUserNoList(List<Long> userNoList) {
		this.userNoList = userNoList;
	}
	
	public String getLastWatchTime() {
		return lastWatchTime;
	}
	
	public void setLastWatchTime(String lastWatchTime) {
		this.lastWatchTime = lastWatchTime;
	}

}
