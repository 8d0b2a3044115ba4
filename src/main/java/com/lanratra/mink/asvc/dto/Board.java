/*
 * Holds one board record: id, name, description, sort order, public and delete flags,
 * default-board marker, registration rights and the code group it uses. It inherits the audit,
 * act, paging and sort fields from DefaultEntity. Each accessor reads or writes one field directly
 * with no checks, and boardIds lets a single instance carry several board ids. toString prints
 * every field by reflection.
 */
package com.lanratra.mink.asvc.dto;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * <pre>
 * 게시판을 담는 Entity 클래스
 * </pre>
 *
*/
public class Board extends DefaultEntity {
	
	/**
	 * Fixed serial version; changing it makes Board instances serialized earlier fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 3498335337828464447L;

	/** 게시판 ID */
	private Long boardId;
	
	/** 게시판 이름 */
	private String boardNm;
	
	/** 게시판 설명 */
	private String boardDesc;
	
	/** 정렬 순서 */
	private Integer orderSeq;
	
	/** 공개 여부 */
	private String publicYn;
	
	/** 삭제 여부 */
	private String deleteYn;
	
	/** 등록자 이름 */
	private String regNm;
	
	/** 게시판 ID 목록 */
	private Long[] boardIds;
	
	/** 기본 게시판 여부 */
	private String defaultBoard;
	
	/** 기본 등록 권한 */
	private String regGrpId;
	
	/** 기본 등록 수정 삭제 권한 여부 */
	private String regAdminYn;
	
	/** 코드그룹 ID */
	private String cdGrpId;
	
	/** 코드그룹 이름 */
	private String cdGrpNm;
	
	/**
	 * Leaves every field null, while DefaultEntity sets act to "NEW" and the row counters to zero.
	 */
	public Board() {
		super();
	}
	
	
	public Long getBoardId() {
		return boardId;
	}

	
	public void setBoardId(Long boardId) {
		this.boardId = boardId;
	}

	
	public String getBoardNm() {
		return boardNm;
	}

	
	public void setBoardNm(String boardNm) {
		this.boardNm = boardNm;
	}

	
	public String getBoardDesc() {
		return boardDesc;
	}

	
	public void setBoardDesc(String boardDesc) {
		this.boardDesc = boardDesc;
	}

	
	/**
	 * orderSeq is an Integer, so it can be null; callers that sort by it must handle a board with
	 * no order.
	 */
	public Integer getOrderSeq() {
		return orderSeq;
	}

	
	public void setOrderSeq(Integer orderSeq) {
		this.orderSeq = orderSeq;
	}

	
	public String getPublicYn() {
		return publicYn;
	}

	
	public void setPublicYn(String publicYn) {
		this.publicYn = publicYn;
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
	 * Returns the caller's array as stored, not a copy; it is independent of boardId.
	 */
	public Long[] getBoardIds() {
		return boardIds;
	}

	
	public void setBoardIds(Long[] boardIds) {
		this.boardIds = boardIds;
	}

	
	public String getDefaultBoard() {
		return defaultBoard;
	}

	
	public void setDefaultBoard(String defaultBoard) {
		this.defaultBoard = defaultBoard;
	}

	
	public String getRegGrpId() {
		return regGrpId;
	}

	
	public void setRegGrpId(String regGrpId) {
		this.regGrpId = regGrpId;
	}

	
	public String getRegAdminYn() {
		return regAdminYn;
	}

	
	public void setRegAdminYn(String regAdminYn) {
		this.regAdminYn = regAdminYn;
	}

	/**
	 * Prints the fields of this class and of DefaultEntity by reflection, including the boardIds
	 * elements, and skips static fields.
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

	
	/**
	 * cdGrpNm is stored next to cdGrpId; nothing here derives one from the other.
	 */
	public String getCdGrpNm() {
		return cdGrpNm;
	}

	
	public void setCdGrpNm(String cdGrpNm) {
		this.cdGrpNm = cdGrpNm;
	}

}
