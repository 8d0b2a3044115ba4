package com.lanratra.mink.email.contents;

import java.io.Serializable;
import java.util.Date;

import javax.activation.DataHandler;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Serializable holder for one MIME part, either a body or an attachment, plus the original headers
 * for a forwarded or flattened part.
 */
public class MailPart implements Serializable {

	private static final long serialVersionUID = -3868528388290646629L;
	/** 실제 내용(본문 또는 첨부파일내용) - 문자열 */
	private Object partValue = "";
	/** 컨텐트 타입 */
	private String contentType = "text/plain; charset=UTF-8";
	/** 전송 인코딩 */
	private String transfertEnc = "8bit";
	/** Disposition, attachment 또는 inline */
	private String disposition = null;
	/** 첨부파일인 경우 파일명 */
	private String fileName = null;
	/**
	 * Transient, so the handler is dropped on serialization and reads back as null after
	 * deserialization, while partValue and the other fields survive.
	 */
	private transient DataHandler dataHandler = null;
	private boolean textBody = false;
	private boolean htmlBody = false;
	private boolean calendarBody = false;
	/**
	 * Default 0 means no size recorded.
	 */
	private int size = 0;
	/**
	 * -1 means the part has not been given a position.
	 */
	private int index = -1;
	
	/** RFC822 형식의 메일에 추가된 contentId, Attachment의 id */
	private String contentId = null;
	/** RFC822 형식의 메일에 추가된 contentLocation, Attachment의 URL */
	private String contentLocation = null;
	
	/** forward 또는 flatten된 내역의 경우 해당 내역의 forward 레벨이 발생 (주로 flatten이나 단일 MIME에서 사용) */
	private int forwardLevel = 0;
	/** forwardLevel이 0이 아닌 경우, 원래 본문 MIME Part가 가지고 있었던 From 메일주소 */
	private String from = null;
	/** forwardLevel이 0이 아닌 경우, 원래 본문 MIME Part가 가지고 있었던 To 메일주소 */
	private String to = null;
	/** forwardLevel이 0이 아닌 경우, 원래 본문 MIME Part가 가지고 있었던 Cc 메일주소 */
	private String cc = null;
	/** forwardLevel이 0이 아닌 경우, 원래 본문 MIME Part가 가지고 있었던 날짜 */
	private Date date = null;
	/** forwardLevel이 0이 아닌 경우, 원래 본문 MIME Part가 가지고 있었던 제목 */
	private String subject = null;
	
	public MailPart() {
	}

	/**
	 * Leaves calendarBody, index, contentId, contentLocation and the forward fields at their
	 * defaults. Set those separately if needed.
	 */
	public MailPart(Object partValue, String contentType,
			String transfertEnc, String disposition, String fileName,
			DataHandler dataHandler, boolean textBody, boolean htmlBody, int size) {
		super();
		this.partValue = partValue;
		this.contentType = contentType;
		this.transfertEnc = transfertEnc;
		this.disposition = disposition;
		this.fileName = fileName;
		this.dataHandler = dataHandler;
		this.textBody = textBody;
		this.htmlBody = htmlBody;
		this.size = size;
	}

	public Object getPartValue() {
		return partValue;
	}

	public String getContentType() {
		return contentType;
	}

	public String getTransfertEnc() {
		return transfertEnc;
	}

	public String getDisposition() {
		return disposition;
	}

	public String getFileName() {
		return fileName;
	}

	public DataHandler getDataHandler() {
		return dataHandler;
	}

	public boolean isTextBody() {
		return textBody;
	}

	public boolean isHtmlBody() {
		return htmlBody;
	}

	public boolean isCalendarBody() {
		return calendarBody;
	}

	public int getSize() {
		return size;
	}

	public int getIndex() {
		return index;
	}
	
	public void setPartValue(Object partValue) {
		this.partValue = partValue;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setTransfertEnc(String transfertEnc) {
		this.transfertEnc = transfertEnc;
	}

	public void setDisposition(String disposition) {
		this.disposition = disposition;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setDataHandler(DataHandler dataHandler) {
		this.dataHandler = dataHandler;
	}

	public void setTextBody(boolean textBody) {
		this.textBody = textBody;
	}

	public void setHtmlBody(boolean htmlBody) {
		this.htmlBody = htmlBody;
	}	

	public void setCalendarBody(boolean calendarBody) {
		this.calendarBody = calendarBody;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setIndex(int index) {
		this.index = index;
	}	
	
	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentLocation(String contentLocation) {
		this.contentLocation = contentLocation;
	}

	public String getContentLocation() {
		return contentLocation;
	}
	
	public int getForwardLevel() {
		return forwardLevel;
	}

	public void setForwardLevel(int forwardLevel) {
		this.forwardLevel = forwardLevel;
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

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * Copies every field except transfertEnc, which keeps this object's own value. Fields are
	 * assigned by reference, so partValue, dataHandler and the mutable Date end up shared with the
	 * source.
	 */
	public void clone(MailPart mailPart) {
		this.partValue = mailPart.getPartValue();
		this.contentType = mailPart.getContentType();
		this.disposition = mailPart.getDisposition();
		this.fileName = mailPart.getFileName();
		this.dataHandler = mailPart.getDataHandler();
		this.textBody = mailPart.isTextBody();
		this.htmlBody = mailPart.isHtmlBody();
		this.calendarBody = mailPart.isCalendarBody();
		this.size = mailPart.getSize();
		this.index = mailPart.getIndex();
		this.contentId = mailPart.getContentId();
		this.contentLocation = mailPart.getContentLocation();
		this.forwardLevel = mailPart.getForwardLevel();
		this.from =  mailPart.getFrom();
		this.to = mailPart.getTo();
		this.cc = mailPart.getCc();
		this.date = mailPart.getDate();
		this.subject = mailPart.getSubject();
	}
	
	/**
	 * Reflection prints every non-transient field, partValue included, so output can be as large
	 * as the part content.
	 */
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
	}

}
