/*
 * Declares the operations for code groups and their code details: a count and a page of results
 * for each list, single lookups, and insert, update and delete for each kind. Every method
 * declares Spring's unchecked DataAccessException.
 */
package com.lanratra.mink.asvc.service;

import com.lanratra.mink.asvc.dto.CodeDetail;
import com.lanratra.mink.asvc.dto.CodeGroup;

import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;

public interface SettingService {
	
	/**
	 * 코드그룹
	 */
	public int selectCodeGroupListCount(Map<String, Object> paginationMap) throws DataAccessException ;
	/**
	 * Its map is named pageMap while the count above takes paginationMap; both are Map<String,
	 * Object>, so nothing in the types keeps their keys in step.
	 */
	public List<CodeGroup> selectCodeGroupList(Map<String, Object> pageMap) throws DataAccessException ;
	/**
	 * A code group is looked up by its String codeGrpId, whereas the code detail lookup below
	 * takes a whole CodeDetail.
	 */
	public CodeGroup selectCodeGroup(String codeGrpId) throws DataAccessException ;
	public Object insertCodeGroup(CodeGroup codeGroup) throws DataAccessException ;
	public int updateCodeGroup(CodeGroup codeGroup) throws DataAccessException ;
	public int deleteCodeGroup(CodeGroup codeGroup) throws DataAccessException ;
	
	
	/**
	 * 코드그룹 PopUp
	 */
	public int selectCodeDetailListCount(Map<String, Object> paginationMap) throws DataAccessException ;
	public List<CodeDetail> selectCodeDetailList(Map<String, Object> pageMap) throws DataAccessException ;
	public CodeDetail selectCodeDetailContents(CodeDetail codeDetail) throws DataAccessException ;
	public List<CodeGroup> selectCodeGroupListUseSelectBox() throws DataAccessException ;
	public Object insertCodeDetail(CodeDetail codeDetail) throws DataAccessException ;
	public int updateCodeDetail(CodeDetail codeDetail) throws DataAccessException ;
	public int deleteCodeDetail(CodeDetail codeDetail) throws DataAccessException ;
	
	
	/**
	 * TerminalCodeDetail
	 */
	public List<CodeDetail> selectCodeDetailListIncludedInCodeGroup(String codeGrpId) throws DataAccessException ;
	
	
}
