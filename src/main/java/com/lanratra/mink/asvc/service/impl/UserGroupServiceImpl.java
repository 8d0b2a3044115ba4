/*
 * Spring service for a tree of user groups: it reads and changes groups through the group DAO,
 * removes member rows through the member DAO, and takes new group keys from the common DAO. Every
 * read that returns groups passes them through setGrpNavigation, which builds a "root > A > B"
 * path from each group's ancestor list, at one extra query per group. Inserting and re-parenting
 * ask the DAO for the next order number under the parent before writing, and a move swaps order
 * numbers with one neighbouring group. The static helpers use a copy of the group DAO that is only
 * set when Spring wires a bean of this class.
 */
package com.lanratra.mink.asvc.service.impl;

import com.lanratra.mink.asvc.dao.CommonDao;
import com.lanratra.mink.asvc.dao.UserGroupDao;
import com.lanratra.mink.asvc.dao.UserGroupMemberDao;
import com.lanratra.mink.asvc.dto.User;
import com.lanratra.mink.asvc.dto.UserGroup;
import com.lanratra.mink.asvc.service.UserGroupService;
import com.lanratra.mink.commons.MinkTotalConstantsProperties;
import com.lanratra.mink.commons.util.DateUtil;
import com.lanratra.mink.commons.util.MinkUtil;

import egovframework.rte.fdl.cmmn.EgovAbstractServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;

@Service("admincenter.userGroupService")
public class UserGroupServiceImpl extends EgovAbstractServiceImpl implements UserGroupService {

    @Resource(name = "admincenter.userGroupDao")
    private UserGroupDao userGroupDao;
    
    @Resource(name = "admincenter.userGroupMemberDao")
    private UserGroupMemberDao userGroupMemberDao;
    
    @Resource(name = "admincenter.commonDao")
    private CommonDao commonDao;
    
    /**
     * Static copy of the group DAO so the static helpers below can run queries without an
     * instance. It stays null until Spring calls the setter; getUserGroupNavigation swallows the
     * resulting exception and setParamsSearchUserGroupInfo passes it on.
     */
    private static UserGroupDao userGroupDaoStatic;
    
    /**
     * Instance setter that writes a static field, so each bean of this class that Spring wires
     * overwrites the one shared DAO used by getUserGroupNavigation and
     * setParamsSearchUserGroupInfo.
     */
    @Autowired
    public void setUserGroupDaoStatic(UserGroupDao userGroupDaoStatic) {
        UserGroupServiceImpl.userGroupDaoStatic = userGroupDaoStatic;
    }
    
    public UserGroupDao getUserGroupDao() {
        return userGroupDao;
    }
    
    public void setUserGroupDao(UserGroupDao userGroupDao) {
        this.userGroupDao = userGroupDao;
    }
    
    public UserGroupMemberDao getUserGroupMemberDao() {
        return userGroupMemberDao;
    }
    
    public void setUserGroupMemberDao(UserGroupMemberDao userGroupMemberDao) {
        this.userGroupMemberDao = userGroupMemberDao;
    }
    
    public CommonDao getCommonDao() {
        return commonDao;
    }
    
    public void setCommonDao(CommonDao commonDao) {
        this.commonDao = commonDao;
    }
    
    @Override
    public List<UserGroup> searchSelectListAdmincenterUserGroupTop()  throws DataAccessException {

        return userGroupDao.searchSelectListAdmincenterUserGroupTop();
    }
    
    @Override
    public List<UserGroup> searchSelectListAdmincenterUserGroupAll(User loginUser)  throws DataAccessException {

        return userGroupDao.searchSelectListAdmincenterUserGroupAll(loginUser);
    }
    
    /**
     * 마인즈 어드민사용자그룹 조회대상1 : 선택한 그룹의 하위 그룹 리스트들만 리턴
     */
    @Override
    public List<UserGroup> searchSelectListAdmincenterUserGroupChild(String grpId)  throws DataAccessException {

        List<UserGroup> userGroupList = userGroupDao.searchSelectListAdmincenterUserGroupChild(grpId);
        // Each returned group gets its navigation string, which costs one ancestor query per group
        // in the list.
        setGrpNavigation(userGroupList);
        
        return userGroupList;
    }
    
    /**
     * 마인즈 어드민사용자그룹 조회대상2 : 그룹명으로 조회하고 각 그룹의 Navigation 을 채워서 리턴
     */
    @Override
    public List<UserGroup> searchSelectListAdmincenterUserGroupName(UserGroup userGroup)  throws DataAccessException {

        List<UserGroup> userGroupList = userGroupDao.searchSelectListAdmincenterUserGroupName(userGroup);
        setGrpNavigation(userGroupList);
        
        return userGroupList;
    }
    
    @Override
    public UserGroup getSelectAdmincenterUserGroup(String grpId)  throws DataAccessException {
        
        UserGroup result = userGroupDao.getSelectAdmincenterUserGroup(grpId);
        // setGrpNavigation ignores a null group, so an unknown id comes back as null without an
        // extra query.
        setGrpNavigation(result);
        
        return result;
    }
    
    @Override
    public Object insertAdmincenterUserGroup(UserGroup userGroup)  throws DataAccessException {
        
        return userGroupDao.insertAdmincenterUserGroup(userGroup);
    }
    
    @Override
    public Object insertAdmincenterUserGroupUpdateOrderSeq(UserGroup userGroup)  throws DataAccessException {
        
        // The DAO supplies the next order number under the new group's parent; a blank value falls
        // back to "1", so the group is placed first.
        String orderSeq = getSelectAdmincenterUserGroupChildMaxOrderPlus1(userGroup.getUpGrpId());
        if (StringUtils.isBlank(orderSeq)) {
            orderSeq = "1";
        }
        
        // The key is generated before the insert so the returned "dto" already carries the new
        // grpId for the caller.
        userGroup.setGrpId(commonDao.getPrimaryKeyStr("miaps_user_group"));
        userGroup.setOrderSeq(MinkUtil.nullToInt(orderSeq));
        userGroup.setDeleteYn("N");
        userGroup.setRegDt(DateUtil.format("yyyyMMddHHmmss"));
        Integer result = (Integer)insertAdmincenterUserGroup(userGroup);
        // insert returns null on success
        if (result == null) result = 1;
        else result = -1;
        
        // The caller gets both the filled-in group and the 1 / -1 status under the keys "dto" and
        // "result".
        Map<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("dto", userGroup);
        resultMap.put("result", result);
        
        return resultMap;
    }
    
    @Override
    public int updateAdmincenterUserGroup(UserGroup userGroup)  throws DataAccessException {
        
        userGroup.setUpdDt(DateUtil.format("yyyyMMddHHmmss"));
        return userGroupDao.updateAdmincenterUserGroup(userGroup);
    }
    
    @Override
    public int updateAdmincenterUserGroupDeleteYnDeleteUserGroupMember(UserGroup userGroup)  throws DataAccessException {
        
        // Member rows are removed before the group rows are flagged; the member delete count is
        // dropped, so the return value counts only the group rows marked deleted.
        userGroupMemberDao.deleteAdmincenterUserGroupMemberGrpIdContainAllChild(userGroup.getGrpId());
        userGroup.setDeleteYn("Y");
        userGroup.setUpdDt(DateUtil.format("yyyyMMddHHmmss"));
        
        return updateAdmincenterUserGroupDeleteYnContainAllChild(userGroup);
    }
    
    @Override
    public int updateAdmincenterUserGroupDeleteYnContainAllChild(UserGroup userGroup)  throws DataAccessException {
        
        return userGroupDao.updateAdmincenterUserGroupDeleteYnContainAllChild(userGroup);
    }
    
    @Override
    public int updateAdmincenterUserGroupUpGrpId(UserGroup userGroup)  throws DataAccessException {
        
        userGroup.setUpdDt(DateUtil.format("yyyyMMddHHmmss"));
        // upGrpId already names the new parent, so the group goes after that parent's existing
        // children; for example, with children ordered 1 to 3 the DAO would give "4".
        String orderSeq = getSelectAdmincenterUserGroupChildMaxOrderPlus1(userGroup.getUpGrpId());
        if (StringUtils.isBlank(orderSeq)) {
            orderSeq = "1";
        }
        
        userGroup.setOrderSeq(MinkUtil.nullToInt(orderSeq));
        return userGroupDao.updateAdmincenterUserGroupUpGrpId(userGroup);
    }
    
    @Override
    public int updateAdmincenterUserGroupMove(UserGroup userGroup)  throws DataAccessException {
        
        int result = -1;
        List<UserGroup> userGroups = null;
        UserGroup changeGroup = null;
        Integer orderSeq = null;
        
        // swap order with the neighbouring group
        userGroups = searchSelectListAdmincenterUserGroupUpDownOrder(userGroup);
        if (userGroups != null && userGroups.size() > 0) {
            // Only the first neighbour returned is used; for example, a group at order 2 and a
            // neighbour at order 3 end up with 3 and 2 after the swap.
            changeGroup = userGroups.get(0);
            orderSeq = changeGroup.getOrderSeq();
            changeGroup.setOrderSeq(userGroup.getOrderSeq());
            userGroup.setOrderSeq(orderSeq);
            userGroup.setUpdDt(DateUtil.format("yyyyMMddHHmmss"));
            changeGroup.setUpdDt(DateUtil.format("yyyyMMddHHmmss"));
            // The neighbour is stamped with the same updater as the group that was moved, because
            // both rows change in one action.
            changeGroup.setUpdNo(userGroup.getUpdNo());
            // The result is the sum of both update counts, normally 2; it stays -1 when the DAO
            // finds no neighbour and nothing is written.
            result = userGroupDao.updateAdmincenterUserGroupOrderSeq(userGroup);
            result += userGroupDao.updateAdmincenterUserGroupOrderSeq(changeGroup);
        }
        
        return result;
    }
    
    @Override
    public UserGroup getAdmincenterUserGroupFindRootParent(UserGroup userGroup)  throws DataAccessException {
        
        return userGroupDao.getAdmincenterUserGroupFindRootParent(userGroup);
    }
    
    @Override
    public List<UserGroup> searchSelectListAdmincenterUserGroupSelected(String loginUserGrpId, String grpId, String adminYn)  throws DataAccessException {
        
        UserGroup userGroup = new UserGroup();
        userGroup.setGrpId(grpId);
        // The ancestor list is taken in DAO order, which the navigation code treats as top-down
        // from the root.
        List<UserGroup> directParentList = searchSelectListAdmincenterUserGroupFindDirectParents(userGroup);
        
        // non-admin users only see ancestors from their own group downwards
        if (!"Y".equalsIgnoreCase(adminYn) && StringUtils.isNotBlank(loginUserGrpId)) {
            // Entries before the login user's group are dropped; for example, ancestors [A, B, C]
            // with login group B keep [B, C], and a login group not in the list leaves the list
            // empty.
            boolean isPassed = false;
            List<UserGroup> passedList = new ArrayList<UserGroup>();
            
            for (UserGroup ug : directParentList) {
                if (loginUserGrpId.equals(ug.getGrpId())) isPassed = true;
                if (isPassed) passedList.add(ug);
            }
            
            directParentList = passedList;
        }
        
        // The two lists are index-aligned: position i holds an ancestor's id and its parent id.
        List<String> directParentIdList = new ArrayList<String>();
        List<String> directParentUpIdList = new ArrayList<String>();
        for (UserGroup dto : directParentList) {
            directParentIdList.add(dto.getGrpId());
            directParentUpIdList.add(dto.getUpGrpId());
        }
        
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("loginUserGrpId", loginUserGrpId);
        params.put("grpId", grpId);
        params.put("adminYn", adminYn);
        params.put("directParentIdList", directParentIdList);
        params.put("directParentUpIdList", directParentUpIdList);
        
        // The sibling query runs first because its result is added to the same params map that the
        // final tree query reads.
        List<String> siblingIdList = searchSelectListAdmincenterUserGroupDirectParentSibling(params);
        params.put("siblingIdList", siblingIdList);
        List<UserGroup> userGroupList = searchSelectListAdmincenterUserGroupAllBySelected(params);
        
        return userGroupList;
    }
    
    @Override
    public List<String> searchSelectListAdmincenterUserGroupDirectParentSibling(Map<String, Object> params)  throws DataAccessException {
        
        return userGroupDao.searchSelectListAdmincenterUserGroupDirectParentSibling(params);
    }
    
    @Override
    public List<UserGroup> searchSelectListAdmincenterUserGroupAllBySelected(Map<String, Object> params)  throws DataAccessException {
        
        return userGroupDao.searchSelectListAdmincenterUserGroupAllBySelected(params);
    }
    
    /**
     * 선택 그룹의 전반적인 조상 그룹 리스트
     */
    @Override
    public List<UserGroup> searchSelectListAdmincenterUserGroupFindDirectParents(UserGroup userGroup)  throws DataAccessException {
        
        return userGroupDao.searchSelectListAdmincenterUserGroupFindDirectParents(userGroup);
    }
    
    @Override
    public String getAdmincenterUserGroupNavigation(String grpId)  throws DataAccessException {
        
        return getUserGroupNavigation(grpId);
    }
    
    /**
     * 선택 그룹의 전반적인 조상 그룹 리스트를 Navigation 형 String 로 
     */
    public static String getUserGroupNavigation(String grpId)  throws DataAccessException {

        // Builds "root" plus " > name" for each ancestor; for example, ancestors X then Y give
        // "root > X > Y", while an empty or null list gives "".
        StringBuffer grpNavigation = new StringBuffer();
        
        try {
            grpNavigation.append("root");
            UserGroup userGroup = new UserGroup();
            userGroup.setGrpId(grpId);
            List<UserGroup> directParents = userGroupDaoStatic.searchSelectListAdmincenterUserGroupFindDirectParents(userGroup);
            if (directParents != null && directParents.size() > 0) {
                for(UserGroup dto : directParents) {
                    grpNavigation.append(" > ");
                    grpNavigation.append(dto.getGrpNm());
                }
            } else {
                grpNavigation = new StringBuffer();
            }
        } catch (Throwable t) {}
        
        return grpNavigation.toString();
    }
    
    @Override
    public List<UserGroup> searchSelectListAdmincenterUserGroupContainParentFindChildren(UserGroup userGroup)  throws DataAccessException {
        
        return userGroupDao.searchSelectListAdmincenterUserGroupContainParentFindChildren(userGroup);
    }
    
    @Override
    public List<UserGroup> searchSelectListAdmincenterUserGroupUpDownOrder(UserGroup userGroup)  throws DataAccessException {
                
        return userGroupDao.searchSelectListAdmincenterUserGroupUpDownOrder(userGroup);
    }
    
    @Override
    public String getSelectAdmincenterUserGroupChildMaxOrderPlus1(String upGrpId)  throws DataAccessException {
                
        return userGroupDao.getSelectAdmincenterUserGroupChildMaxOrderPlus1(upGrpId);
    }
    

    public void setGrpNavigation(List<UserGroup> userGroups) {

        // A null or empty list is left as is.
        if (userGroups == null || userGroups.size() < 1) return;
        for(UserGroup userGroup : userGroups){
            setGrpNavigation(userGroup);
        }
    }
    
    public void setGrpNavigation(UserGroup userGroup) {
        
        // Groups without an id get no navigation and no query.
        if (userGroup == null || StringUtils.isBlank(userGroup.getGrpId())) return;
        String grpNavigation = getAdmincenterUserGroupNavigation(userGroup.getGrpId());
        userGroup.setGrpNavigation(grpNavigation);
    }
    
    
    /**
     * 사용자별 그룹 Navigation 리스트 - 그룹이 없는 사용자는 미지정 그룹으로 표시
     */
    @Override
    public List<UserGroup> getAdmincenterUserGroupNavigationForSeletor(List<User> users)  throws DataAccessException {
        
        // Empty input gives null rather than an empty list; otherwise there is exactly one entry
        // per user, in input order.
        if (users == null || users.size() < 1) {
            return null;
        }
        List<UserGroup> resList = new ArrayList<UserGroup>();
        
        for(User user : users){
            // A user with no group, or a blank group id, is shown as the unclassified group with
            // an empty id.
            if ( user.getUserGroup() == null || StringUtils.isBlank(user.getUserGroup().getGrpId()) ) {
                UserGroup userGroup = new UserGroup();
                userGroup.setGrpId("");
                userGroup.setGrpNavigation(MinkTotalConstantsProperties.UNCLASSIFIED_GROUP_NAME);
                resList.add(userGroup);
                continue;
            }
            
            String grpId = "";
        	StringBuffer grpNavigation = new StringBuffer(); 
            grpNavigation.append("root");
            UserGroup userGroup = new UserGroup();
            userGroup.setGrpId(user.getUserGroup().getGrpId());
            List<UserGroup> directParents = searchSelectListAdmincenterUserGroupFindDirectParents(userGroup);
            if (directParents != null && directParents.size() > 0) {
                // The id of the last ancestor in the list is kept as the entry's grpId, next to a
                // path built in the same format as getUserGroupNavigation.
                for(int i = 0; i < directParents.size(); i++) {
                	grpNavigation.append(" > ");
                	grpNavigation.append(directParents.get(i).getGrpNm());
                	if(i == (directParents.size()-1)) {
                		grpId = directParents.get(i).getGrpId();
                	}
                }
            } else {
            	grpNavigation = new StringBuffer();
            }
                    
            // The lookup object is reused for the result; when the ancestor list is empty both its
            // id and its navigation end up "".
            userGroup.setGrpId(grpId);
            userGroup.setGrpNavigation(grpNavigation.toString());
            resList.add(userGroup);
        } //end for
        
        return resList;
    }
    
    /**
     * Decides which group a search is scoped to and writes five entries into params: type,
     * loginUser, searchUserGroup, searchUserGroupId and searchUserGroupSubAllYn. With a blank id
     * the default is "unclassified"; for type "GET" it is the login user's group instead, and "0"
     * (root) for an admin. For example, a GET by an admin with no id gives id "0" and a group
     * named "root".
     */
    public static void setParamsSearchUserGroupInfo(String type, User loginUser, Map<String, Object> params, String searchUserGroupId, String searchUserGroupSubAllYn) {
        
        UserGroup searchUserGroup = new UserGroup();
        // With no login user, or no group on it, searchUserGroup stays an empty UserGroup and the
        // given id is passed through unchanged.
        if (loginUser != null && loginUser.getUserGroup() != null) {
        	/*
             * 사용자그룹 미지정(Unclassified)
        	 * loginUser.getUserGroup().getGrpId() 가 StringUtils.isBlank() 라면, 사용자그룹 미지정 그룹에 속한 사용자로 판별함   
        	 */
            if (StringUtils.isBlank(searchUserGroupId)) {
                searchUserGroupId = "unclassified";
                if ("GET".equalsIgnoreCase(type)) {
                	if (StringUtils.isNotBlank( loginUser.getUserGroup().getGrpId() ) ) {
                		searchUserGroupId = loginUser.getUserGroup().getGrpId();
                	}
                    //관리자는 root(0) 부터
                    if ("Y".equals(loginUser.getAdminYn())) {
                        searchUserGroupId = "0";
                    }
                }
            }
            searchUserGroup.setGrpId(searchUserGroupId);
            
            // "unclassified" and "0" are pseudo-ids with no database row, so their name and
            // navigation are filled in here instead.
            if ("unclassified".equals(searchUserGroupId)) {
                searchUserGroup.setGrpNm(MinkTotalConstantsProperties.UNCLASSIFIED_GROUP_NAME);
                searchUserGroup.setGrpNavigation(MinkTotalConstantsProperties.UNCLASSIFIED_GROUP_NAME);
            } else if ("0".equals(searchUserGroupId)) {
                searchUserGroup.setGrpNm("root");
                searchUserGroup.setGrpNavigation("root");
            } else {
                // When the search targets the login user's own group, that group object is reused
                // as is instead of being looked up again.
                if (searchUserGroupId.equals(loginUser.getUserGroup().getGrpId())) {
                    searchUserGroup = loginUser.getUserGroup();
                } else {
                    // A null lookup result leaves searchUserGroup null; an exception is
                    // passed on to the caller.
                    UserGroup userGroup = userGroupDaoStatic.getSelectAdmincenterUserGroup(searchUserGroupId);
                    if (userGroup != null && StringUtils.isNotBlank(userGroup.getGrpId())) {
                        String grpNavigation = getUserGroupNavigation(userGroup.getGrpId());
                        userGroup.setGrpNavigation(grpNavigation);
                    }
                    searchUserGroup = userGroup;
                }
            }
        }

        params.put("type", type);
        params.put("loginUser", loginUser);
        params.put("searchUserGroup", searchUserGroup);
        params.put("searchUserGroupId", searchUserGroupId);
        params.put("searchUserGroupSubAllYn", searchUserGroupSubAllYn);
    }

}
