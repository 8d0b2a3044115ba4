/*
 * Holds one mail message as plain data: its headers, recipients, read flags and body, plus a list
 * of attachments and optional meeting details kept in nested holders.
 */
package com.lanratra.mink.miaps.ews;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EwsMessage {
	protected static class Attachment {
		String	id = null;
		String	name = null;
		String	fileName = null;
		String	contentId = null;
		String	contentLocation = null;
		String	contentType = null;
		boolean isInline = false;
		int		size = 0;
		int		seq = -1;
		byte[]	content = null;
	}

	protected static class Meeting {
		String	timeZone = null;
		Date	start = null, end = null;
		String	location = null;
		String	organizer = null;
		String[]	requiredAttendees = null;
		String	when = null;
	}

	// CONTENTS
	String	id = null;
	String	subject = null;
	String	body = null;
	String	displayTo = null;
	String	displayCc = null;
	Date	receivedAt = null;
	Date	sentAt = null;
	boolean	hasAttachments = false;
	String	importance = null;
	int		size = 0;
	/**
	 * Collection fields start as empty lists, so items can be appended without a null check, while
	 * meeting stays null until assigned.
	 */
	List<Attachment> attachments = new ArrayList<Attachment>();

	String	from = null;
	List<String> toRecipients = new ArrayList<String>();
	List<String> ccRecipients = new ArrayList<String>();
	List<String> bccRecipients = new ArrayList<String>();
	List<String> replyTo = new ArrayList<String>();
	String	sender = null;

	String	messageId = null;
	boolean isRead = false;
	boolean isReadReceiptRequested = false;

	Meeting	meeting = null;
}
