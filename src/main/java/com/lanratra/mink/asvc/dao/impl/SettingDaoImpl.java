/*
 * Maps admin-center code groups and their codes onto named SQL map statements. Each method
 * forwards its argument to exactly one statement through the iBATIS-backed select, list, insert
 * and update helpers inherited from EgovAbstractDAO. Groups and codes each get a count query and a
 * list query over the same params map, a single-row lookup, and insert, update and delete calls.
 * Two more queries feed select boxes. The class keeps no state, so the mapped SQL alone decides
 * filtering and ordering.
 */
package com.lanratra.mink.asvc.dao.impl;

import com.lanratra.mink.asvc.dao.SettingDao;
import com.lanratra.mink.asvc.dto.CodeDetail;
import com.lanratra.mink.asvc.dto.CodeGroup;

import egovframework.rte.psl.dataaccess.EgovAbstractDAO;

import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Repository;

/**
 * 설정기능에 대한 DAO
 */
@Repository("admincenter.settingDao")
public class SettingDaoImpl extends EgovAbstractDAO implements SettingDao {

	// -------- [CodeGroup] 코드그룹 --------
	/** 코드그룹 목록 조회 카운트 */
	@Override
	public int selectCodeGroupListCount(Map<String, Object> params) throws DataAccessException {
		// The Object result is cast and unboxed, so the statement must yield an Integer. A null
		// result throws NullPointerException here.
		return (int) select("selectAdmincenterCodeGroupCount", params);
	}
	/** 코드그룹 목록 조회 */
	@SuppressWarnings("unchecked")
	@Override
	public List<CodeGroup> selectCodeGroupList(Map<String, Object> params) throws DataAccessException {
		return (List<CodeGroup>) list("selectAdmincenterCodeGroupList", params);
	}
	/** 코드그룹 1건 조회 */
	@Override
	public CodeGroup selectCodeGroup(String cdGrpId) throws DataAccessException {
		// Returns null when no group matches cdGrpId. If the statement matches more than one row,
		// the single-row query fails.
		return (CodeGroup) select("selectAdmincenterCodeGroup", cdGrpId);
	}
	/** 코드그룹 입력 */
	@Override
	public Object insertCodeGroup(CodeGroup codeGroup) throws DataAccessException {
		// The returned Object is the value produced by the statement's selectKey, or null if it
		// declares none.
		return insert("insertAdmincenterCodeGroup", codeGroup);
	}
	/** 코드그룹 수정 */
	@Override
	public int updateCodeGroup(CodeGroup codeGroup) throws DataAccessException {
		return update("updateAdmincenterCodeGroup", codeGroup);
	}
	/** 코드그룹 삭제 */
	@Override
	public int deleteCodeGroup(CodeGroup codeGroup) throws DataAccessException {
		// Runs through update(), so the result is the affected-row count of whatever SQL the named
		// statement holds.
		return update("deleteAdmincenterCodeGroup", codeGroup);
	}

	// -------- [CodeDetail] 코드 --------
	/** 코드 목록 조회 카운트 */
	@Override
	public int selectCodeDetailListCount(Map<String, Object> params) throws DataAccessException {
		return (int) select("selectAdmincenterCodeDetailCount", params);
	}
	/** 코드 목록 조회 */
	@SuppressWarnings("unchecked")
	@Override
	public List<CodeDetail> selectCodeDetailList(Map<String, Object> params) throws DataAccessException {
		// The list and count use separate mappings, so a filter added to one must be added to the
		// other, or the totals and the rows disagree.
		return (List<CodeDetail>) list("selectAdmincenterCodeDetailListIncludedGroupCode", params);
	}
	/** 코드 1건 조회 */
	@Override
	public CodeDetail selectCodeDetailContents(CodeDetail codeDetail) throws DataAccessException {
		return (CodeDetail) select("selectAdmincenterCodeDetail", codeDetail);
	}
	/** 코드 추가 */
	@Override
	public Object insertCodeDetail(CodeDetail codeDetail) throws DataAccessException {
		return insert("insertAdmincenterCodeDetail", codeDetail);
	}
	/** 코드 수정 */
	@Override
	public int updateCodeDetail(CodeDetail codeDetail) throws DataAccessException {
		return update("updateAdmincenterCodeDetail", codeDetail);
	}
	/** 코드 삭제 */
	@Override
	public int deleteCodeDetail(CodeDetail codeDetail) throws DataAccessException {
		return update("deleteAdmincenterCodeDetail", codeDetail);
	}
	
	/** 셀렉트 박스용 코드그룹 목록 조회 */
	@SuppressWarnings("unchecked")
	@Override
	public List<CodeGroup> selectCodeGroupListUseSelectBox() throws DataAccessException {
		// No parameter is passed, so the statement can't reference any input.
		return (List<CodeGroup>) list("selectCodeGroupListUseSelectBox");
	}
	/** 셀렉트 박스용 코드그룹 내 코드 목록 조회 */
	@SuppressWarnings("unchecked")
	@Override
	public List<CodeDetail> selectCodeDetailListIncludedInCodeGroup(String cdGrpId) throws DataAccessException {
		// cdGrpId is passed as a bare String, so the statement refers to it as its single
		// parameter value.
		return (List<CodeDetail>) list("selectCodeDetailListIncludedInCodeGroup", cdGrpId);
	}

	
	
}
