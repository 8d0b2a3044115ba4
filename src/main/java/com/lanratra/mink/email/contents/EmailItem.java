/*
 * Carries one mail message's data for a list or a read as plain properties. Dates are kept as
 * java.util.Date references, the uid as a String beside a long uidValidity, and the attachments as
 * one String with no parsing here. Every setter stores its argument unchanged, and no field is
 * derived from another.
 */
package com.lanratra.mink.email.contents;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * One mail message as it is listed or read: headers, flags, body and the attachments as JSON text.
 */
public class EmailItem implements Serializable {

	/**
	 * Kept at 1L; changing it makes instances serialized under the old value unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * A String, so it can be null, for example when a list built this item without a uid.
	 */
	private String uid;
	/**
	 * A primitive long that defaults to 0 when unset; unlike uid it can never be null.
	 */
	private long uidValidity;
	/**
	 * Defaults to 0 when unset.
	 */
	private int messageNumber;
	private String messageId;
	private String replyTo;
	private String from;
	private String to;
	private String cc;
	private String bcc;
	/**
	 * The setter stores the caller's Date object, so a later change to that Date changes this item
	 * too; the same applies to sentDate.
	 */
	private Date receivedDate;
	private Date sentDate;
	private String subject;
	/**
	 * Primitive booleans default to false, so an item that was never given flags reads as unseen
	 * and unflagged.
	 */
	private boolean seen;
	private boolean flagged;
	private String folderPath;
	/**
	 * Defaults to false; nothing here derives it from attachs.
	 */
	private boolean containAttach;
	private int size;
	/**
	 * moreMessages and total default to false and 0 when not set.
	 */
	private boolean moreMessages;
	private int total;
	/**
	 * Stored as given; no setter here encodes or checks it.
	 */
	private String body;
	/**
	 * One String holding all attachments; it is stored as given and never built or checked in this
	 * class.
	 */
	private String attachs;
	/**
	 * Null until setCalendars is called. The list is stored as given, so changes the caller makes
	 * to it show through here.
	 */
	private List<String> calendars;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public long getUidValidity() {
		return uidValidity;
	}

	public void setUidValidity(long uidValidity) {
		this.uidValidity = uidValidity;
	}

	public int getMessageNumber() {
		return messageNumber;
	}

	public void setMessageNumber(int messageNumber) {
		this.messageNumber = messageNumber;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getReplyTo() {
		return replyTo;
	}

	public void setReplyTo(String replyTo) {
		this.replyTo = replyTo;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getCc() {
		return cc;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public String getBcc() {
		return bcc;
	}

	public void setBcc(String bcc) {
		this.bcc = bcc;
	}

	public Date getReceivedDate() {
		return receivedDate;
	}

	public void setReceivedDate(Date receivedDate) {
		this.receivedDate = receivedDate;
	}

	public Date getSentDate() {
		return sentDate;
	}

	public void setSentDate(Date sentDate) {
		this.sentDate = sentDate;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public boolean isSeen() {
		return seen;
	}

	public void setSeen(boolean seen) {
		this.seen = seen;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public String getFolderPath() {
		return folderPath;
	}

	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}

	public boolean isContainAttach() {
		return containAttach;
	}

	public void setContainAttach(boolean containAttach) {
		this.containAttach = containAttach;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public boolean isMoreMessages() {
		return moreMessages;
	}

	public void setMoreMessages(boolean moreMessages) {
		this.moreMessages = moreMessages;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getAttachs() {
		return attachs;
	}

	public void setAttachs(String attachs) {
		this.attachs = attachs;
	}

	public List<String> getCalendars() {
		return calendars;
	}

	public void setCalendars(List<String> calendars) {
		this.calendars = calendars;
	}

	@Override
	public String toString() {
		// reflectionToString prints every non-static field, body and attachs included, so a large
		// body makes the text long. SHORT_PREFIX_STYLE starts it with EmailItem[.
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}
}
