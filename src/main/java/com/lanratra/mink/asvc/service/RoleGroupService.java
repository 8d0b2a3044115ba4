package com.lanratra.mink.asvc.service;

import com.lanratra.mink.asvc.dto.RoleGroup;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.springframework.dao.DataAccessException;

/**
 * The new group id and the next order value come back as Strings; parse them before arithmetic.
 * The three drag-and-drop updates share the RoleGroup argument and int result, so only the method
 * name separates them. getRoleGrpIdList returns CaseInsensitiveMap rows, where key lookup ignores
 * case.
 */
public interface RoleGroupService {

	
	/**
	 * insert 할때 필요한 사용자그룹 ID 생성
	 */
	public String getSelectAdmincenterRoleGroupId() throws DataAccessException;
	
	
	/**
	 * 사용자 그룹 전체 TREE 조회
	 */
	public List<RoleGroup> searchSelectListAdmincenterRoleGroupAll() throws DataAccessException ;
	

	/**
	 * 사용자 TREE조회(최상위)
	 */
	public List<RoleGroup> searchSelectListAdmincenterRoleGroupTop() throws DataAccessException ;
	
	
	/**
	 * 사용자 TREE 조회(하위)
	 */
	public List<RoleGroup> searchSelectListAdmincenterRoleGroupChild( String parentNo ) throws DataAccessException ;
	
	
	/**
	 * 검색된  사용자 그룹 정보와 부모, 자식 메뉴 조회
	 */
	public List<RoleGroup> searchSelectListAdmincenterRoleGroupSelected( String selectedRoleGroupId ) throws DataAccessException ;
	
	/**
	 * 사용자에게 선택된 메뉴들의 직접부모의 형제들 존재 여부
	 */
	public List<String> searchSelectListAdmincenterRoleGroupDirectParentSibling( Map<String, Object> map ) throws DataAccessException ;
	
	/**
	 * 검색된 사용자 그룹 data
	 */
	public List<RoleGroup> searchSelectListAdmincenterRoleGroupAllBySelected( Map<String, Object> map ) throws DataAccessException ;
	
	
	/**
	 * 선택된 사용자그룹의 직계 부모 사용자그룹 찾기
	 */
	public List<RoleGroup> searchSelectListAdmincenterRoleGroupFindDirectParents( RoleGroup roleGroup ) throws DataAccessException ;
	
	
	/**
	 * 부모가 있는 선택된 사용자그룹의 자식 사용자그룹과 자신 찾기
	 */
	public List<RoleGroup> searchSelectListAdmincenterRoleGroupContainParentFindChildren( RoleGroup roleGroup ) throws DataAccessException ;
	
	
	/**
	 * 검색어로 사용자 그룹이름 검색
	 */
	public List<RoleGroup> searchSelectListAdmincenterRoleGroupName( RoleGroup roleGroup ) throws DataAccessException ;
	
	
	/**
	 * 사용자 그룹 네비게이션
	 */
	public String getAdmincenterRoleGroupNavigation( RoleGroup roleGroup ) throws DataAccessException ;
	
	/**
	 * Detail
	 */
	public RoleGroup getSelectAdmincenterRoleGroup(RoleGroup roleGroup) throws DataAccessException ;
	
	
	/**
	 * 선택된 사용자 그룹의 자식 메뉴 OrderSeq 최대값+1 조회
	 */
	public String getSelectAdmincenterRoleGroupChildMaxOrderPlus1(String parentNo) throws DataAccessException ;
	
	
	/**
	 * 선택된 사용자 그룹의 위/아래 메뉴 찾기
	 */
	public List<RoleGroup> searchSelectListAdmincenterRoleGroupUpDownOrder(RoleGroup roleGroup) throws DataAccessException ;
	
	
	/**
	 * insert
	 */
	public Object insertAdmincenterRoleGroup(RoleGroup roleGroup) throws DataAccessException ;
	
	/**
	 * update
	 */
	public int updateAdmincenterRoleGroup(RoleGroup roleGroup) throws DataAccessException ;
	
	/**
	 * delete
	 */
	public int deleteAdmincenterRoleGroup(RoleGroup roleGroup) throws DataAccessException ;
	
	/**
	 * delete(selected & allChild)
	 */
	public int deleteAdmincenterRoleGroupContainAllChild(RoleGroup roleGroup) throws DataAccessException ;
	
	/**
	 * drag&drop move
	 */
	public int updateAdmincenterRoleGroupOrderSeq(RoleGroup roleGroup) throws DataAccessException ;
	
	
	/**
	 * drag&drop move
	 */
	public int updateAdmincenterRoleGroupUpGrpId(RoleGroup roleGroup) throws DataAccessException ;
	
	
	/**
	 * drag&drop move
	 */
	public int updateAdmincenterRoleGroupMove(RoleGroup roleGroup) throws DataAccessException ;
	
	
	
	
	
	/**
	 * ロール管理ロールグループリスト
	 */
	public List<CaseInsensitiveMap<String, Object>> getRoleGrpIdList(Map<String, Object> params) throws DataAccessException ;
	
	
	
	
	
	
	
}
