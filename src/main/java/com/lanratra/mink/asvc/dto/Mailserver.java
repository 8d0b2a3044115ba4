/*
 * Holds the settings of one mail server entry: its id, default mail text, type and description,
 * protocol, outgoing and incoming hosts with ports, SSL and auth values, the names and active
 * values of five standard folders, audit stamps and preMailserverId. Most of these fields share
 * names and types with the server part of EmailAccount, but Mailserver has no login or password
 * fields. Accessors store and return values unchanged, and toString prints all of them by
 * reflection.
 */
package com.lanratra.mink.asvc.dto;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class Mailserver implements Serializable {

	private static final long serialVersionUID = -6696726500142170073L;
	
	private String mailserverId;
	private String defaultMail;	
	private String serverType; 	
	private String description; 	
	
	private String protocol; 	

	private String outServer; 	
	/**
	 * Ports are boxed Integer, so an unset port is null rather than 0, and unboxing it into an int
	 * throws NullPointerException.
	 */
	private Integer outPort;
	private String outAuth;
	
	private String sslout;
	
	private String inServer; 	
	private Integer inPort;
	
	private String sslin;
	
	/**
	 * Each folder pairs a name with an active value; both are plain Strings that this class
	 * neither checks nor defaults.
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
	
	/**
	 * Each audit pair is a Long user number and a String date, and because the date is kept as
	 * text this class enforces no format.
	 */
	private Long regNo;
	private String regDt;
	private Long updNo;
	private String updDt;

	/**
	 * A second id held apart from mailserverId. Neither setter touches the other field, so one
	 * object can carry both values at once.
	 */
	private String preMailserverId;
		
	
	
	/**
	 * Uses reflection, so every non-static field, including any added later, appears in the text;
	 * unlike EmailAccount, nothing is excluded.
	 */
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
	}
	
	public String getMailserverId() {
		return mailserverId;
	}

	public void setMailserverId(String mailserverId) {
		this.mailserverId = mailserverId;
	}
	
	public String getDefaultMail() {
		return defaultMail;
	}

	public void setDefaultMail(String defaultMail) {
		this.defaultMail = defaultMail;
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

	public String getPreMailserverId() {
		return preMailserverId;
	}

	public void setPreMailserverId(String preMailserverId) {
		this.preMailserverId = preMailserverId;
	}
	

}
