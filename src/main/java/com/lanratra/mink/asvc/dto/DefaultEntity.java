package com.lanratra.mink.asvc.dto;

import java.io.Serializable;

/**
 * <pre>
 * Entity클래스의 기본적인 필드들을 담고 있음
 * </pre>
 *
*/
public class DefaultEntity implements Serializable {
	
	/**
	 * Each serializable class in the hierarchy is checked on read. Changing this id therefore
	 * breaks deserialization of every subclass's stored instances.
	 */
	private static final long serialVersionUID = 471579408945200912L;
	
	// 날짜정보를 보여주기위한 필드 시작
	/** 등록 일시 */
	private String regDt;
	
	/** 등록자 번호 */
	private Long regNo;
	
	/** 수정 일시 */
	private String updDt;
	
	/** 수정자 번호 */
	private Long updNo;
	
	/** 파일 수정 일시 */
	private String fileUpdDt;
	// 날짜정보를 보여주기위한 필드 끝
	
	/** 비밀번호 변경 여부 */
	private String passwordIsChange;
	
	/** 동작 정보(NEW : 신규등록, UPD : 수정, DEL : 삭제) */
	private String act = "NEW";

	// Paging
	/** MYSQL PAGING */
	private int mysqlFirstRow = 0;
	
	/** ORACLE PAGING */
	private int oracleFirstRow = 0;
	
	/** MSSQL PAGING*/
	private int mssqlDeleteRow = 0;
	
	/** LAST Row */
	private int lastRow = 0;
	
	/** PAGE AREA SIZE */
	private int pageSize;
	
	/** Row Num */
	private int rnum;

	/** TotalSize */
	private int totalSize;
	// Paging
	
	/** 목록 정렬 필드명 */
	public static final String ORD_COLUMN_NM = "ordColumnNm";
	
	/** 목록 정렬 방법(ASC, DESC) */
	public static final String ORD_ASC_DESC = "ordAscDesc";

	/** 목록 정렬 필드명 */
	private String ordColumnNm;
	
	/** 목록 정렬 방법(ASC, DESC) */
	private String ordAscDesc;
	
	/** 로그인 유저 번호 */
	private long loginUserNo;
	
	/** LEVEL */
	private String lvl;
	
	public String getRegDt() {
		return regDt;
	}

	
	public void setRegDt(String regDt) {
		this.regDt = regDt;
	}

	
	public Long getRegNo() {
		return regNo;
	}

	
	public void setRegNo(Long regNo) {
		this.regNo = regNo;
	}

	
	public String getUpdDt() {
		return updDt;
	}

	
	public void setUpdDt(String updDt) {
		this.updDt = updDt;
	}

	
	public Long getUpdNo() {
		return updNo;
	}

	
	public void setUpdNo(Long updNo) {
		this.updNo = updNo;
	}

	
	public String getFileUpdDt() {
		return fileUpdDt;
	}

	
	public void setFileUpdDt(String fileUpdDt) {
		this.fileUpdDt = fileUpdDt;
	}

	
	public String getPasswordIsChange() {
		return passwordIsChange;
	}

	
	public void setPasswordIsChange(String passwordIsChange) {
		this.passwordIsChange = passwordIsChange;
	}

	
	/**
	 * Returns "NEW" when setAct was never called, so a fresh entity always reads as a new
	 * registration.
	 */
	public String getAct() {
		return act;
	}

	
	/**
	 * Any string, null included, is stored. No check limits it to NEW, UPD or DEL.
	 */
	public void setAct(String act) {
		this.act = act;
	}

	
	/**
	 * The paging fields are plain ints that start at 0, so an unset value reads as 0 and never as
	 * null.
	 */
	public int getMysqlFirstRow() {
		return mysqlFirstRow;
	}

	
	public void setMysqlFirstRow(int mysqlFirstRow) {
		this.mysqlFirstRow = mysqlFirstRow;
	}

	
	public int getOracleFirstRow() {
		return oracleFirstRow;
	}

	
	public void setOracleFirstRow(int oracleFirstRow) {
		this.oracleFirstRow = oracleFirstRow;
	}

	
	public int getMssqlDeleteRow() {
		return mssqlDeleteRow;
	}

	
	public void setMssqlDeleteRow(int mssqlDeleteRow) {
		this.mssqlDeleteRow = mssqlDeleteRow;
	}

	
	public int getLastRow() {
		return lastRow;
	}

	
	public void setLastRow(int lastRow) {
		this.lastRow = lastRow;
	}

	
	public int getPageSize() {
		return pageSize;
	}

	
	/**
	 * pageSize has no initialiser, but as an int it still defaults to 0. Nothing here rejects zero
	 * or negative sizes.
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	
	public int getRnum() {
		return rnum;
	}

	
	public void setRnum(int rnum) {
		this.rnum = rnum;
	}

	
	public int getTotalSize() {
		return totalSize;
	}

	
	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	
	/**
	 * This is a primitive long, so an unset value reads as 0. By contrast, regNo and updNo are
	 * Long and read as null when unset.
	 */
	public long getLoginUserNo() {
		return loginUserNo;
	}

	
	public void setLoginUserNo(long loginUserNo) {
		this.loginUserNo = loginUserNo;
	}

	
	/**
	 * Static accessor that always returns DefaultEntity's own id, never a subclass's.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}


	
	public String getLvl() {
		return lvl;
	}


	
	public void setLvl(String lvl) {
		this.lvl = lvl;
	}


	
	/**
	 * The constants ORD_COLUMN_NM and ORD_ASC_DESC hold these two field names as strings. Renaming
	 * either field makes it stop matching its constant.
	 */
	public String getOrdColumnNm() {
		return ordColumnNm;
	}


	
	public void setOrdColumnNm(String ordColumnNm) {
		this.ordColumnNm = ordColumnNm;
	}


	
	public String getOrdAscDesc() {
		return ordAscDesc;
	}


	
	/**
	 * Any string is stored. No check limits it to ASC or DESC.
	 */
	public void setOrdAscDesc(String ordAscDesc) {
		this.ordAscDesc = ordAscDesc;
	}
	
}
