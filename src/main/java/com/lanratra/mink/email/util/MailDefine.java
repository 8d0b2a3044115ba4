/*
 * Shared constant values for mail handling: protocol names that select the server type, MIME type
 * patterns, transfer-encoding header names and values, UTF-8 content types for composed bodies,
 * and compose mode names. Fields in an interface are implicitly public static final, so classes
 * that implement it can use them without qualification.
 */
package com.lanratra.mink.email.util;

public interface MailDefine {

	//Server Type
	public static final String PROTOCOL_IMAP = "imap";
	/**
	 * MailServerFactory compares an account's protocol against this value and PROTOCOL_IMAP,
	 * ignoring case, and accepts only these two.
	 */
	public static final String PROTOCOL_POP3 = "pop3";

	public static final long UID_VALIDITY_DEFAULT = -1;

	//Media Type
	public static final String TYPE_MULTIPART = "multipart/*";
	public static final String TYPE_ALTERNATIVE = "multipart/alternative";
	public static final String TYPE_TEXT = "text/*";
	public static final String TYPE_TEXT_PLAIN = "text/plain";
	public static final String TYPE_TEXT_HTML = "text/html";
	public static final String TYPE_TEXT_CALENDAR = "text/calendar";
	public static final String TYPE_RFC822 = "message/rfc822";
	public static final String TYPE_IMAGE = "image/*";

	//Chartset
	public static final String CHARSET_DEFAULT = "iso-8859-1";


	public static final String CONTENT_TRANSFERTENC_HEADER = "Content-Transfer-Encoding";
	public static final String CONTENT_TRANSFERTENC_8BIT = "8bit";
	public static final String CONTENT_TRANSFERTENC_BASE64 = "base64";

	public static final String CONTENT_BODY_ALERT = "Unsupported encoding for message body." + "The system can not download the content of this email.";
	//Mail Body Charset
	public static final String CONTENT_TYPE_PLAIN = "text/plain; charset=UTF-8";
	public static final String CONTENT_TYPE_HTML = "text/html; charset=UTF-8";

	//메일 작성 구분
	public static final String EMAIL_TYPE_NEW = "new";
	public static final String EMAIL_TYPE_FORWARD = "forward";
	public static final String EMAIL_TYPE_REPLY = "reply";
	public static final String EMAIL_TYPE_REPLY_ALL = "replyall";
}
