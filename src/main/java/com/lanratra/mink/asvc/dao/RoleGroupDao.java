package com.lanratra.mink.asvc.dao;

import com.lanratra.mink.asvc.dto.RoleGroup;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.springframework.dao.DataAccessException;

/**
 * Role groups form a parent/child tree with a sort order for each parent. The next child order
 * comes back as a String, not a number, so it must be parsed before any arithmetic; with children
 * ordered 1, 2 and 5 the expected value is "6", not the first gap. getRoleGrpIdList returns
 * case-insensitive maps, so column keys can be read in any letter case. Parameters passed as maps
 * are untyped, so key names must match the queries exactly.
 */
public interface RoleGroupDao {
	/**************************************************
	 * 27. 역할그룹 관련
	 **************************************************/

	// 역할그룹 다음아이디 조회
	public String getSelectAdmincenterRoleGroupId() throws DataAccessException;

	// 역할그룹 전체 리스트 조회
	public List<RoleGroup> searchSelectListAdmincenterRoleGroupAll() throws DataAccessException;

	// 역할그룹 최상위 리스트 조회
	public List<RoleGroup> searchSelectListAdmincenterRoleGroupTop() throws DataAccessException;

	// 역할그룹 자식 리스트 조회
	public List<RoleGroup> searchSelectListAdmincenterRoleGroupChild(String xgrpId) throws DataAccessException;

	// 역할그룹 직계부모형제 리스트 조회
	public List<String> searchSelectListAdmincenterRoleGroupDirectParentSibling(Map<String, Object> map) throws DataAccessException;

	// 역할그룹 전체 리스트 조회(Slected)
	public List<RoleGroup> searchSelectListAdmincenterRoleGroupAllBySelected(Map<String, Object> map)
			throws DataAccessException;

	// 역할그룹_직계부모 리스트 조회
	public List<RoleGroup> searchSelectListAdmincenterRoleGroupFindDirectParents(RoleGroup xroleGroup)
			throws DataAccessException;

	// 역할그룹 트리구조 조회
	public List<RoleGroup> searchSelectListAdmincenterRoleGroupContainParentFindChildren(RoleGroup xroleGroup)
			throws DataAccessException;

	// 역할그룹 전체 리스트 조회
	public List<RoleGroup> searchSelectListAdmincenterRoleGroupName(RoleGroup xroleGroup) throws DataAccessException;

	// 역할그룹 정보 조회
	public RoleGroup getSelectAdmincenterRoleGroup(RoleGroup xroleGroup) throws DataAccessException;

	// 역할그룹 자식 최대정렬번호+1 조회
	public String getSelectAdmincenterRoleGroupChildMaxOrderPlus1(String xparentId) throws DataAccessException;

	// 역할그룹 상하위 역할그룹ID 및 정렬순번 조회
	public List<RoleGroup> searchSelectListAdmincenterRoleGroupUpDownOrder(RoleGroup xroleGroup)
			throws DataAccessException;

	// 역할그룹 생성
	public Object insertAdmincenterRoleGroup(RoleGroup xroleGreoup) throws DataAccessException;

	// 역할그룹 수정
	public int updateAdmincenterRoleGroup(RoleGroup xroleGreoup) throws DataAccessException;

	// 역할그룹 모든자식 삭제
	public int deleteAdmincenterRoleGroupContainAllChild(RoleGroup xroleGroup) throws DataAccessException;

	// 역할그룹 정렬번호 수정
	public int updateAdmincenterRoleGroupOrderSeq(RoleGroup xroleGroup) throws DataAccessException;

	// 역할그룹 하위 모든 역할그룹아이디 상위역할그룹아이디 날리기(상위역할그룹 삭제 후 유지를 위해)
	public int updateAdmincenterRoleGroupUpGrpId(RoleGroup xroleGroup) throws DataAccessException;

	//특정 관리자와 관련된 역할그룹 뽑기
	public List<CaseInsensitiveMap<String,Object>> getRoleGrpIdList(Map<String,Object> map) throws DataAccessException;

}
