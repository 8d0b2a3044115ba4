/*
 * Carries one mail account's server and folder settings as plain properties. Each of the five
 * folders is a pair of fields, a name and an active value, both Strings, and nothing here links a
 * pair or checks its values. Unlike the other DTOs beside it, this class overrides no toString, so
 * printing it shows only the class name and hash code that Object.toString gives.
 */
package com.lanratra.mink.dao.dto;

import java.io.Serializable;

/**
 * A mail account with its server's folder settings, as listed to the client.
 */
public class EmailServerInfo implements Serializable {

	/**
	 * Kept at 1L; changing it makes instances serialized under the old value unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The only non-String field: a Long that is null until set, so it must be checked before
	 * unboxing.
	 */
	private Long accountId;
	/**
	 * Kept as a String; the setter accepts any value, including null.
	 */
	private String defaultMail;
	private String msAddress;
	private String push;
	private String serverType;
	private String description;
	/**
	 * Stored exactly as given, with no change of case, so comparisons against it must allow for
	 * mixed case.
	 */
	private String protocol;
	/**
	 * Each name field is stored as given; nothing checks that it names an existing folder.
	 */
	private String inboxName;
	/**
	 * Each active field is a free String; nothing here limits it to fixed values or ties it to its
	 * name field.
	 */
	private String inboxActive;
	private String outboxName;
	private String outboxActive;
	private String sentName;
	private String sentActive;
	private String draftsName;
	private String draftsActive;
	private String trashName;
	private String trashActive;

	public Long getAccountId() {
		return accountId;
	}

	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}

	public String getDefaultMail() {
		return defaultMail;
	}

	public void setDefaultMail(String defaultMail) {
		this.defaultMail = defaultMail;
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
}
