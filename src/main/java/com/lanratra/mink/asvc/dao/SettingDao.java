package com.lanratra.mink.asvc.dao;

import com.lanratra.mink.asvc.dto.CodeDetail;
import com.lanratra.mink.asvc.dto.CodeGroup;

import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;

/**
 * Code groups and their code details. Each list query takes a filter map and has its own count
 * query, and both should get the same map so that totals match the page shown. Lookups by group id
 * take a bare String, while updates and deletes take the whole DTO. The code group count method
 * sits above the section header but belongs to the same listing.
 */
public interface SettingDao {
	// 코드그룹 List 개수
	public int selectCodeGroupListCount(Map<String, Object> map) throws DataAccessException;

	/**************************************************
	 * 53. 코드그룹/코드상세
	 **************************************************/

	// 코드그룹 상세 정보 list 조회
	public List<CodeGroup> selectCodeGroupList(Map<String, Object> map) throws DataAccessException;

	// 코드그룹 상세 정보 조회
	public CodeGroup selectCodeGroup(String codeGrpId) throws DataAccessException;

	// 코드그룹 상세 정보 추가
	public Object insertCodeGroup(CodeGroup xsettingCodeGroup) throws DataAccessException;

	// 코드그룹 상세 정보 수정
	public int updateCodeGroup(CodeGroup xsettingCodeGroup) throws DataAccessException;

	// 코드그룹 상세 정보 삭제
	public int deleteCodeGroup(CodeGroup xsettingCodeGroup) throws DataAccessException;

	// 코드그룹명 List 개수
	public int selectCodeDetailListCount(Map<String, Object> map) throws DataAccessException;

	// 코드 상세 list 조회
	public List<CodeDetail> selectCodeDetailList(Map<String, Object> map) throws DataAccessException;

	// 코드 상세정보 추가
	public Object insertCodeDetail(CodeDetail xsettingCodeDetail) throws DataAccessException;

	// 코드 기존설정값 조회
	public CodeDetail selectCodeDetailContents(CodeDetail xsettingCodeDetail) throws DataAccessException;

	// 코드 상세정보 수정
	public int updateCodeDetail(CodeDetail xsettingCodeDetail) throws DataAccessException;

	// 코드 상세정보 삭제
	public int deleteCodeDetail(CodeDetail xsettingCodeDetail) throws DataAccessException;

	// 코드그룹 중 SelectBox 사용이 Select 인 코드그룹List 취득
	public List<CodeGroup> selectCodeGroupListUseSelectBox() throws DataAccessException;

	// 포함된 코드상세 정보 조회
	public List<CodeDetail> selectCodeDetailListIncludedInCodeGroup(String codeGrpId) throws DataAccessException;

}
