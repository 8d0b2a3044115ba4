package com.lanratra.mink.asvc.dao;

import com.lanratra.mink.asvc.dto.User;
import com.lanratra.mink.asvc.dto.UserGroup;

import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;

/**
 * User groups form a parent/child tree ordered by a sort number for each parent, like role groups.
 * The max-order-plus-1 query returns a String, so it must be parsed before arithmetic; with
 * children ordered 1, 2 and 5 it gives "6", not the first gap. This interface has no physical
 * delete, only a flag update over a group and its children. Member rows are removed through
 * UserGroupMemberDao instead. The full list takes a User, so its result depends on that user.
 */
public interface UserGroupDao {
    /// 사용자 그룹 정보 조회

    // 사용자 그룹 리스트 조회 / 최상위
    public List<UserGroup> searchSelectListAdmincenterUserGroupTop() throws DataAccessException;

    // 사용자 그룹 리스트 조회 / 전체
    public List<UserGroup> searchSelectListAdmincenterUserGroupAll(User xuser) throws DataAccessException;

    // 사용자 그룹 리스트 조회 / 직계부모
    public List<UserGroup> searchSelectListAdmincenterUserGroupParent(UserGroup xuserGroup) throws DataAccessException;

    // 사용자 그룹 리스트 조회 / 자식
    public List<UserGroup> searchSelectListAdmincenterUserGroupChild(String xgrpId) throws DataAccessException;

    // 사용자 그룹 리스트 조회 / 본인 포함 모든 자식 및 부모
    public List<UserGroup> searchSelectListAdmincenterUserGroupName(UserGroup xuserGroup) throws DataAccessException;

    // 사용자 그룹 정보 조회 / 사용자 History 생성용
    public UserGroup getSelectAdmincenterUserGroup(String xgrpId) throws DataAccessException;

    /// 사용자 그룹 관리
    // 사용자 그룹 수정
    public int updateAdmincenterUserGroup(UserGroup xuserGroup) throws DataAccessException;

    // 사용자 그룹 삭제(DelYn = Y / 본인 포함 모든 자식 삭제)
    public int updateAdmincenterUserGroupDeleteYnContainAllChild(UserGroup xuserGroup) throws DataAccessException;

    // 사용자 그룹 생성
    public Object insertAdmincenterUserGroup(UserGroup xuserGroup) throws DataAccessException;

    // 사용자 그룹 정렬순번 수정
    public int updateAdmincenterUserGroupOrderSeq(UserGroup xuserGroup) throws DataAccessException;

    // 사용자 그룹 하위 모든 사용자그룹아이디 상위사용자그룹아이디 날리기(상위사용자그룹 삭제 후 유지를 위해)
    public int updateAdmincenterUserGroupUpGrpId(UserGroup xuserGroup) throws DataAccessException;

    // 사용자 그룹 최상위 아이디 조회
    public UserGroup getAdmincenterUserGroupFindRootParent(UserGroup xuserGroup) throws DataAccessException;

    // 사용자 그룹 직계부모형제 리스트 조회
    public List<String> searchSelectListAdmincenterUserGroupDirectParentSibling(Map<String, Object> map) throws DataAccessException;

    // 사용자 그룹 전체 리스트 조회(Slected)
    public List<UserGroup> searchSelectListAdmincenterUserGroupAllBySelected(Map<String, Object> map) throws DataAccessException;

    // 사용자 그룹_직계부모 리스트 조회
    public List<UserGroup> searchSelectListAdmincenterUserGroupFindDirectParents(UserGroup xuserGroup) throws DataAccessException;

    // 사용자 그룹 트리구조 조회
    public List<UserGroup> searchSelectListAdmincenterUserGroupContainParentFindChildren(UserGroup xuserGroup) throws DataAccessException;

    // 사용자 그룹 상하위 사용자그룹ID 및 정렬순번 조회
    public List<UserGroup> searchSelectListAdmincenterUserGroupUpDownOrder(UserGroup xuserGroup) throws DataAccessException;

    // 사용자 그룹 자식 최대정렬번호+1 조회
    public String getSelectAdmincenterUserGroupChildMaxOrderPlus1(String xparentId) throws DataAccessException;

}
