package com.lanratra.mink.asvc.dao.impl;

import com.lanratra.mink.asvc.dao.UserGroupDao;
import com.lanratra.mink.asvc.dto.User;
import com.lanratra.mink.asvc.dto.UserGroup;

import egovframework.rte.psl.dataaccess.EgovAbstractDAO;

import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Repository;

/**
 * 사용자그룹 정보에 대한 DAO
 */
@Repository("admincenter.userGroupDao")
public class UserGroupDaoImpl extends EgovAbstractDAO implements UserGroupDao {

	/** 사용자그룹 최상위 그룹 전체 목록 조회 */
	@SuppressWarnings("unchecked")
	@Override
	public List<UserGroup> searchSelectListAdmincenterUserGroupTop() throws DataAccessException {
		// No parameter is passed, so the statement alone decides which groups count as top level.
		return (List<UserGroup>) list("searchSelectListAdmincenterUserGroupTop");
	}
	/** 사용자그룹 전체 목록 조회 */
	@SuppressWarnings("unchecked")
	@Override
	public List<UserGroup> searchSelectListAdmincenterUserGroupAll(User user) throws DataAccessException {
		return (List<UserGroup>) list("searchSelectListAdmincenterUserGroupAll", user);
	}
	/** 사용자그룹 상위 목록 검색 */
	@Override
	public List<UserGroup> searchSelectListAdmincenterUserGroupParent(UserGroup userGroup) throws DataAccessException {
		// This list is returned without a cast, and elements are not checked as UserGroup until
		// they are read.
		return list("searchSelectListAdmincenterUserGroupParent", userGroup);
	}
	/** 사용자그룹 하위 목록 검색 */
	@Override
	public List<UserGroup> searchSelectListAdmincenterUserGroupChild(String grpId) throws DataAccessException {
		return list("searchSelectListAdmincenterUserGroupChild", grpId);
	}
	/** 사용자그룹 명으로 목록 검색*/
	@Override
	public List<UserGroup> searchSelectListAdmincenterUserGroupName(UserGroup userGroup) throws DataAccessException {
		return list("searchSelectListAdmincenterUserGroupName", userGroup);
	}
	/** 사용자그룹 1건조회 */
	@Override
	public UserGroup getSelectAdmincenterUserGroup(String grpId) throws DataAccessException {
		// The result is null when grpId matches no group. Several matching rows raise an
		// exception.
		return (UserGroup) select("getSelectAdmincenterUserGroup", grpId);
	}
	/** 사용자그룹 입력 */
	@Override
	public Object insertAdmincenterUserGroup(UserGroup userGroup) throws DataAccessException {
		return insert("insertAdmincenterUserGroup", userGroup);
	}
	/** 사용자그룹 수정 */
	@Override
	public int updateAdmincenterUserGroup(UserGroup userGroup) throws DataAccessException {
		return update("updateAdmincenterUserGroup", userGroup);
	}
	/** 사용자그룹 하위 포함 삭제 */
	@Override
	public int updateAdmincenterUserGroupDeleteYnContainAllChild(UserGroup userGroup) throws DataAccessException {
		// One call changes the group and its children together. The returned count covers every
		// row changed, not just the named group.
		return update("updateAdmincenterUserGroupDeleteYnContainAllChild", userGroup);
	}
	/** 사용자그룹 상위그룹 ID 수정 */
	@Override
	public int updateAdmincenterUserGroupUpGrpId(UserGroup userGroup) throws DataAccessException {
		return update("updateAdmincenterUserGroupUpGrpId", userGroup);
	}
	/** 사용자그룹 정렬 순서 수정 */
	@Override
	public int updateAdmincenterUserGroupOrderSeq(UserGroup userGroup) throws DataAccessException {
		return update("updateAdmincenterUserGroupOrderSeq", userGroup);
	}
	/** 입력/수정하고자 하는 그룹의 최상위(ROOT) 그룹 찾기 */
	@Override
	public UserGroup getAdmincenterUserGroupFindRootParent(UserGroup userGroup) throws DataAccessException {
		// This must resolve to a single row. A statement yielding more than one root raises an
		// exception instead of choosing one.
		return (UserGroup) select("getAdmincenterUserGroupFindRootParent", userGroup);
	}
	/**
	 * 사용자그룹을 선택한 경우, 최상위 부모의 직속 자식 그룹 ID 조회
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<String> searchSelectListAdmincenterUserGroupDirectParentSibling(Map<String, Object> params) throws DataAccessException {
		// The elements are group ids as String, not UserGroup, so the statement must return a
		// single column.
		return (List<String>) list("searchSelectListAdmincenterUserGroupDirectParentSibling", params);
	}
	/**
	 * 최상위 부모의 직속 및 전 자식그룹을 포함하여 선택 기준 전체 그룹 조회
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<UserGroup> searchSelectListAdmincenterUserGroupAllBySelected(Map<String, Object> params) throws DataAccessException {
		// The map keys must match the statement's placeholder names. A misspelled key compiles and
		// only shows at runtime.
		return (List<UserGroup>) list("searchSelectListAdmincenterUserGroupAllBySelected", params);
	}
	
	/**
	 * 선택한 그룹의 직속 부모그룹들 조회
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<UserGroup> searchSelectListAdmincenterUserGroupFindDirectParents(UserGroup userGroup) throws DataAccessException {
		return (List<UserGroup>) list("searchSelectListAdmincenterUserGroupFindDirectParents", userGroup);
	}
	/**
	 *  부모 그룹을 포함하여 해당 그룹의 자식들까지 조회
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<UserGroup> searchSelectListAdmincenterUserGroupContainParentFindChildren(UserGroup userGroup) throws DataAccessException {
		return (List<UserGroup>) list("searchSelectListAdmincenterUserGroupContainParentFindChildren", userGroup);
	}
	/**
	 * 직속 부모&자식 및 직속부모 기준 상/하위 그룹 정렬
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<UserGroup> searchSelectListAdmincenterUserGroupUpDownOrder(UserGroup userGroup) throws DataAccessException {
		return (List<UserGroup>) list("searchSelectListAdmincenterUserGroupUpDownOrder", userGroup);
	}
	
	/**
	 * 하위 그룹의 최대 순서값 + 1 을 가져온다.
	 * 
	 * @param upGrpId
	 * @return
	 * @throws DataAccessException
	 */
	@Override
	public String getSelectAdmincenterUserGroupChildMaxOrderPlus1(String upGrpId) throws DataAccessException {
		
		// The value is cast to String, so the statement's result type must be String. A numeric
		// result class would throw ClassCastException, and callers convert the text themselves.
		return (String) select("getSelectAdmincenterUserGroupChildMaxOrderPlus1", upGrpId);
	}
}
