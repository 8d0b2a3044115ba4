/*
 * Holds one board post: the post number, the board it belongs to, subject, body, display period,
 * read count and delete flag, along with push data such as task, push id, message and push-type
 * code and name. It inherits the audit, act, paging and sort fields from DefaultEntity. Each
 * accessor reads or writes its field directly with no validation. contentNos carries several post
 * numbers in one instance, and toString prints every field by reflection.
 */
package com.lanratra.mink.asvc.dto;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * <pre>
 * 게시물을 담는 Entity 클래스
 * </pre>
 *
*/
public class BoardData extends DefaultEntity {
	
	/**
	 * Fixed serial version; changing it makes BoardData instances serialized earlier fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -4065819189996682056L;

	/** 컨텐츠 번호 */
	private Long contentNo;
	
	/** 게시판 ID */
	private Long boardId;
	
	/** 제목 */
	private String subject;
	
	/** 내용 */
	private String contents;
	
	/** 시작 일시 */
	private String startDt;
	
	/** 만료 일시 */
	private String endDt;
	
	/** 조회 횟수 */
	private Integer readCnt;
	
	/** 삭제 여부 */
	private String deleteYn;
	
	/** 등록자 이름 */
	private String regNm;
	
	/** 컨텐츠 번호 목록 */
	private Long[] contentNos;

	/** 코드그룹 ID */
	private String cdGrpId;
	
	/** 앱패키지 명 */
	private String packageNm;

	/**
	 * task ID
	 */
	private Long taskIds;

	/**
	 * 푸시구분 (H:긴급 M:일반 L:개인)
	 */
	private String separationCd;

	/**
	 * task 이름
	 */
	private String taskNm;
	
	/**
	 * 푸시단말. PUSH_ID
	 */
	private Long pushId;
	
	/**
	 * 푸시단말. PUSH_MSG
	 */
	private String pushMsg;
	
	/** 푸시구분 이름 */
	private String separationNm;
	
	/**
	 * Starts with every field null; the inherited act begins as "NEW".
	 */
	public BoardData() {
		super();
	}
	
	
	public Long getContentNo() {
		return contentNo;
	}

	
	public void setContentNo(Long contentNo) {
		this.contentNo = contentNo;
	}

	
	public Long getBoardId() {
		return boardId;
	}

	
	public void setBoardId(Long boardId) {
		this.boardId = boardId;
	}

	
	public String getSubject() {
		return subject;
	}

	
	public void setSubject(String subject) {
		this.subject = subject;
	}

	
	public String getContents() {
		return contents;
	}

	
	public void setContents(String contents) {
		this.contents = contents;
	}

	
	/**
	 * Start and end times are plain Strings; nothing here parses them or checks that startDt comes
	 * before endDt.
	 */
	public String getStartDt() {
		return startDt;
	}

	
	public void setStartDt(String startDt) {
		this.startDt = startDt;
	}

	
	public String getEndDt() {
		return endDt;
	}

	
	public void setEndDt(String endDt) {
		this.endDt = endDt;
	}

	
	/**
	 * readCnt is an Integer and stays null until set, so callers that increment it must handle
	 * null first.
	 */
	public Integer getReadCnt() {
		return readCnt;
	}

	
	public void setReadCnt(Integer readCnt) {
		this.readCnt = readCnt;
	}

	
	public String getDeleteYn() {
		return deleteYn;
	}

	
	public void setDeleteYn(String deleteYn) {
		this.deleteYn = deleteYn;
	}

	
	public String getRegNm() {
		return regNm;
	}

	
	public void setRegNm(String regNm) {
		this.regNm = regNm;
	}

	
	/**
	 * Returns the stored array itself, shared with whoever set it; it is independent of contentNo.
	 */
	public Long[] getContentNos() {
		return contentNos;
	}

	
	public void setContentNos(Long[] contentNos) {
		this.contentNos = contentNos;
	}

	/**
	 * Prints this class's fields and DefaultEntity's by reflection, including the contentNos
	 * elements; static fields are skipped.
	 */
	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
	}

	
	public String getCdGrpId() {
		return cdGrpId;
	}

	
	public void setCdGrpId(String cdGrpId) {
		this.cdGrpId = cdGrpId;
	}

	
	public String getPackageNm() {
		return packageNm;
	}

	
	public void setPackageNm(String packageNm) {
		this.packageNm = packageNm;
	}

	/**
	 * separationCd and separationNm are separate fields; setting the code does not fill in the
	 * name.
	 */
	public String getSeparationCd() {
		return separationCd;
	}

	public void setSeparationCd(String separationCd) {
		this.separationCd = separationCd;
	}

	/**
	 * Holds a single Long, not an array, unlike contentNos.
	 */
	public Long getTaskIds() {
		return taskIds;
	}

	public void setTaskIds(Long taskIds) {
		this.taskIds = taskIds;
	}

	public String getTaskNm() {
		return taskNm;
	}


	public void setTaskNm(String taskNm) {
		this.taskNm = taskNm;
	}

	
	public Long getPushId() {
		return pushId;
	}

	
	public void setPushId(Long pushId) {
		this.pushId = pushId;
	}

	
	/**
	 * pushMsg is stored apart from subject and contents, with no copying between them.
	 */
	public String getPushMsg() {
		return pushMsg;
	}


	
	public void setPushMsg(String pushMsg) {
		this.pushMsg = pushMsg;
	}

	
	public String getSeparationNm() {
		return separationNm;
	}

	
	public void setSeparationNm(String separationNm) {
		this.separationNm = separationNm;
	}

}
