/*
 * Manages role assignments on admin-center menus and keeps a per-user access history alongside
 * them. Assignments have four role types, RG, UG, UN and UD, and only UG (user groups) and UN
 * (users) are turned into history rows; RG and UD add no users. Inserting writes each role ID
 * through MenuRoleAdminDao and, if no insert was flagged, opens a history row per distinct user
 * with the menu's details and a start date, while deleting closes those rows with an end date
 * before the assignments are removed. Changing the include-sub flag of a user-group assignment
 * opens or closes history for the members of that group's subgroups.
 */
package com.lanratra.mink.asvc.service.impl;

import com.lanratra.mink.asvc.dao.MenuRoleAdminDao;
import com.lanratra.mink.asvc.dto.Menu;
import com.lanratra.mink.asvc.dto.MenuRole;
import com.lanratra.mink.asvc.dto.UserGroup;
import com.lanratra.mink.asvc.dto.UserGroupMember;
import com.lanratra.mink.asvc.service.MenuAdminService;
import com.lanratra.mink.asvc.service.MenuRoleAdminService;
import com.lanratra.mink.asvc.service.UserGroupMemberService;
import com.lanratra.mink.asvc.service.UserGroupService;
import com.lanratra.mink.commons.util.DateUtil;

import egovframework.rte.fdl.cmmn.EgovAbstractServiceImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;

@Service("admincenter.menuRoleAdminService")
public class MenuRoleAdminServiceImpl extends EgovAbstractServiceImpl implements MenuRoleAdminService {

    /**
     * The DAO and three collaborating services are injected by bean name; only the DAO has
     * accessors.
     */
    @Resource(name = "admincenter.menuRoleAdminDao")
    private MenuRoleAdminDao menuRoleAdminDao;

    @Resource(name = "admincenter.userGroupMemberService")
    private UserGroupMemberService userGroupMemberService;
    @Resource(name = "admincenter.menuAdminService")
    private MenuAdminService menuAdminService;
    @Resource(name = "admincenter.userGroupService")
    private UserGroupService userGroupService;

    public MenuRoleAdminDao getMenuRoleAdminDao() {
        return menuRoleAdminDao;
    }

    public void setMenuRoleAdminDao(MenuRoleAdminDao menuRoleAdminDao) {
        this.menuRoleAdminDao = menuRoleAdminDao;
    }

    /**
     * Runs the four per-type queries in order and returns their lists in a HashMap under the keys
     * menuRoleListRG, menuRoleListUG, menuRoleListUN and menuRoleListUD.
     */
    @Override
    public Map<String, List<MenuRole>> getMapListAdmincenterMenuRoleAdmin(Menu menu) throws DataAccessException {

        List<MenuRole> menuRoleListRG = this.searchSelectListAdmincenterMenuRoleAdminRG(menu);
        List<MenuRole> menuRoleListUG = this.searchSelectListAdmincenterMenuRoleAdminUG(menu);
        List<MenuRole> menuRoleListUN = this.searchSelectListAdmincenterMenuRoleAdminUN(menu);
        List<MenuRole> menuRoleListUD = this.searchSelectListAdmincenterMenuRoleAdminUD(menu);

        Map<String, List<MenuRole>> result = new HashMap<String, List<MenuRole>>();
        result.put("menuRoleListRG", menuRoleListRG);
        result.put("menuRoleListUG", menuRoleListUG);
        result.put("menuRoleListUN", menuRoleListUN);
        result.put("menuRoleListUD", menuRoleListUD);

        return result;
    }

    @Override
    public MenuRole getSelectAdmincenterMenuRoleAdmin(MenuRole menuRole) throws DataAccessException {
        return menuRoleAdminDao.getSelectAdmincenterMenuRoleAdmin(menuRole);
    }

    @Override
    public List<MenuRole> searchSelectListAdmincenterMenuRoleAdminRG(Menu menu) throws DataAccessException {
        return menuRoleAdminDao.searchSelectListAdmincenterMenuRoleAdminRG(menu);
    }

    @Override
    public List<MenuRole> searchSelectListAdmincenterMenuRoleAdminUG(Menu menu) throws DataAccessException {
        return menuRoleAdminDao.searchSelectListAdmincenterMenuRoleAdminUG(menu);
    }

    @Override
    public List<MenuRole> searchSelectListAdmincenterMenuRoleAdminUN(Menu menu) throws DataAccessException {
        return menuRoleAdminDao.searchSelectListAdmincenterMenuRoleAdminUN(menu);
    }

    @Override
    public List<MenuRole> searchSelectListAdmincenterMenuRoleAdminUD(Menu menu) throws DataAccessException {
        return menuRoleAdminDao.searchSelectListAdmincenterMenuRoleAdminUD(menu);
    }

    @Override
    public int getSelectAdmincenterMenuRoleAdminCount(MenuRole menuRole) throws DataAccessException {
        return menuRoleAdminDao.getSelectAdmincenterMenuRoleAdminCount(menuRole);
    }

    @Override
    public Object insertAdmincenterMenuRoleAdmin(MenuRole menuRole) throws DataAccessException {
        // One registration timestamp is shared by every row inserted in the loop below.
        menuRole.setRegDt(DateUtil.format("yyyyMMddHHmmss"));

        Integer result = -1;
        boolean isError = false;

        // Each role ID is inserted through the same MenuRole with its roleId overwritten per pass;
        // a null list throws NullPointerException and an empty one yields result 0.
        List<String> roleIdList = menuRole.getRoleIdList();

        for (String roleId : roleIdList) {
            menuRole.setRoleId(roleId);
            result = (Integer) menuRoleAdminDao.insertAdmincenterMenuRoleAdmin(menuRole);
            // Any non-null DAO return sets the flag, but the loop still attempts the remaining
            // IDs; one flagged insert makes the whole result -1 and skips the history step.
            if (result != null) {
                isError = true;
            }
        }

        if (isError) {
            result = -1;
        } else {
            // The result is the number of IDs attempted, e.g. 3 for three groups, and only in this
            // branch are history rows written.
            result = roleIdList.size();
            insertAdminMenuFunction(menuRole);
        }

        Map<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("dto", menuRole);
        resultMap.put("result", result);
        return resultMap;
    }

    @Override
    public Object insertAdmincenterMenuRoleAdminToParentMemberFromChildMember(MenuRole menuRole) throws DataAccessException {
        return menuRoleAdminDao.insertAdmincenterMenuRoleAdminToParentMemberFromChildMember(menuRole);
    }

    @Override
    public int updateAdmincenterMenuRoleAdminIncludeSubYn(MenuRole menuRole) throws DataAccessException {
        // History is adjusted first, and for user-group assignments updateAdminMenuFunction
        // replaces roleIdList and grpIdList on this MenuRole, so the DAO update below receives the
        // modified object.
        updateAdminMenuFunction(menuRole);
        return menuRoleAdminDao.updateAdmincenterMenuRoleAdminIncludeSubYn(menuRole);
    }

    @Override
    public int deleteAdmincenterMenuRoleAdminAll(MenuRole menuRole) throws DataAccessException {
        // History is closed before the delete because deleteAdminMenuFunction reads each group's
        // stored include-sub flag through getSelectAdmincenterMenuRoleAdmin; after the delete that
        // lookup would find nothing and fall back to N.
        deleteAdminMenuFunction(menuRole);
        return menuRoleAdminDao.deleteAdmincenterMenuRoleAdminAll(menuRole);
    }

    @Override
    public int deleteAdmincenterMenuRoleAdminDeleteMenuAll(Menu menu) throws DataAccessException {
        return menuRoleAdminDao.deleteAdmincenterMenuRoleAdminDeleteMenuAll(menu);
    }

    /**
     * Turns newly assigned role IDs into user numbers and opens one history row per user. For UG
     * each ID is a group whose members are loaded, for UN each ID is already a user number, and RG
     * or UD contribute nobody, leaving the history loop empty.
     */
    private void insertAdminMenuFunction(MenuRole menuRole) {
        List<String> roleIdList = menuRole.getRoleIdList();
        String menuId = menuRole.getMenuId();
        String roleTp = menuRole.getRoleTp();
        UserGroupMember userGroupMember = null;
        List<UserGroupMember> ugm = null;
        List<String> userNoList = new ArrayList<String>();

        if ("RG".equals(roleTp)) {
            // ROLE 그룹
        } else if ("UG".equals(roleTp)) {
            // 사용자 그룹
            userGroupMember = new UserGroupMember();
            for (String roleId : roleIdList) {
                userGroupMember.setGrpId(roleId);
                ugm = userGroupMemberService.selectAdmincenterUserGroupMemberByGrpId(userGroupMember);
                for (UserGroupMember m : ugm) {
                    userNoList.add(String.valueOf(m.getUserNo()));
                }
            }
        } else if ("UN".equals(roleTp)) {
            // 사용자
            for (String roleId : roleIdList) {
                userNoList.add(roleId);
            }
        } else if ("UD".equals(roleTp)) {
            // 부서
        }

        // Duplicates are dropped through a HashSet and user order is not kept: groups holding {u1,
        // u2} and {u2} give one row each for u1 and u2.
        List<String> userNos = new ArrayList<String>(new HashSet<String>(userNoList));

        Menu m = new Menu();
        m.setMenuId(menuId);
        // The menu details are loaded once, even when there are no users, and copied into every
        // history row, including its navigation string.
        Menu menuDtl = menuAdminService.getSelectAdmincenterMenuAdmin(m);

        for (String USER_NO : userNos) {
            Map<String, Object> params = new LinkedHashMap<String, Object>();
            params.put("USER_NO", USER_NO);
            params.put("MENU_ID", menuId);
            params.put("MENU_NM", menuDtl.getMenuNm());
            params.put("UP_MENU_ID", menuDtl.getUpMenuId());
            params.put("MENU_URL", menuDtl.getMenuUrl());
            params.put("MENU_DESC", menuDtl.getMenuDesc());
            params.put("MENU_NAVI", menuDtl.getGrpNavigation());
            params.put("ROLE_START_DT", com.lanratra.mink.asvc.util.DateUtil.toDateString(new Date()));
            params.put("REG_NO", menuRole.getRegNo());
            params.put("REG_DT", com.lanratra.mink.asvc.util.DateUtil.toDateString(new Date()));
            // The next history sequence comes from menuAdminService for this parameter set; a null
            // answer starts the sequence at 1.
            Long HISTORY_SEQ = menuAdminService.getSelectAdmincenterMenuAdminFunctionSeq(params);
            if (HISTORY_SEQ == null)
                HISTORY_SEQ = 1L;
            params.put("HISTORY_SEQ", HISTORY_SEQ);
            menuAdminService.insertAdmincenterMenuAdminRoleHistory(params);
        }
    }

    /**
     * Closes history rows by setting an end date for the affected users of one menu. Unlike the
     * insert path it reads group IDs from grpIdList and user numbers from userNoListString rather
     * than from roleIdList.
     */
    private void deleteAdminMenuFunction(MenuRole menuRole) {
        List<String> grpIdList = menuRole.getGrpIdList();
        List<String> userNoListString = menuRole.getUserNoListString();
        String menuId = menuRole.getMenuId();
        String roleTp = menuRole.getRoleTp();
        List<String> userNoList = new ArrayList<String>();

        if ("RG".equals(roleTp)) {
            // ROLE 그룹
        } else if ("UG".equals(roleTp)) {
            // 사용자 그룹
            UserGroup userGroup = new UserGroup();
            UserGroupMember userGroupMember = new UserGroupMember();
            MenuRole mr = new MenuRole();
            MenuRole mr2 = null;
            List<UserGroup> userGroupList = null;
            List<UserGroupMember> userGroupMemberList = null;
            String includeSubYn = null;

            String roleId = null;

            // For each group the stored assignment decides the scope: include-sub Y collects
            // members of every group returned by
            // searchSelectListAdmincenterUserGroupContainParentFindChildren, while N or a missing
            // assignment collects only the group's own members. The mr and userGroupMember objects
            // are reused across passes with their IDs reset.
            for (String grpId : grpIdList) {
                roleId = grpId;
                mr.setMenuId(menuId);
                mr.setRoleTp(roleTp);
                mr.setRoleId(roleId);
                mr2 = this.getSelectAdmincenterMenuRoleAdmin(mr);
                if (mr2 != null) {
                    includeSubYn = mr2.getIncludeSubYn();
                } else {
                    includeSubYn = "N";
                }

                if ("Y".equals(includeSubYn)) {
                    userGroup.setGrpId(roleId);

                    userGroupList = userGroupService.searchSelectListAdmincenterUserGroupContainParentFindChildren(userGroup);

                    for (UserGroup ug : userGroupList) {
                        userGroupMember.setGrpId(ug.getGrpId());
                        userGroupMemberList = userGroupMemberService.selectAdmincenterUserGroupMemberByGrpId(userGroupMember);
                        for (UserGroupMember mb : userGroupMemberList) {
                            userNoList.add(String.valueOf(mb.getUserNo()));
                        }
                    }
                } else {
                    userGroupMember.setGrpId(roleId);
                    userGroupMemberList = userGroupMemberService.selectAdmincenterUserGroupMemberByGrpId(userGroupMember);
                    for (UserGroupMember mb : userGroupMemberList) {
                        userNoList.add(String.valueOf(mb.getUserNo()));
                    }
                }
            }
        } else if ("UN".equals(roleTp)) {
            // 사용자
            for (String roleId : userNoListString) {
                userNoList.add(roleId);
            }
        } else if ("UD".equals(roleTp)) {
            // 부서
        }

        List<String> userNos = new ArrayList<String>(new HashSet<String>(userNoList));

        for (String USER_NO : userNos) {
            Map<String, Object> params = new LinkedHashMap<String, Object>();
            params.put("ROLE_END_DT", com.lanratra.mink.asvc.util.DateUtil.toDateString(new Date()));
            // The caller's regNo is recorded as the updater, and the same date string fills both
            // ROLE_END_DT and UPD_DT.
            params.put("UPD_NO", menuRole.getRegNo());
            params.put("UPD_DT", com.lanratra.mink.asvc.util.DateUtil.toDateString(new Date()));
            params.put("USER_NO", USER_NO);
            params.put("MENU_ID", menuId);
            menuAdminService.updateAdmincenterMenuAdminRoleHistory(params);
        }
    }

    private void updateAdminMenuFunction(MenuRole menuRole) {
        String roleTp = menuRole.getRoleTp();
        String roleId = menuRole.getRoleId();
        String includeSubYn = menuRole.getIncludeSubYn();

        // Only UG assignments are handled; the other role types leave history untouched.
        if ("RG".equals(roleTp)) {
            // ROLE 그룹
        } else if ("UG".equals(roleTp)) {
            // 사용자 그룹
            List<String> roleIdList = new ArrayList<String>();

            UserGroup userGroup = new UserGroup();
            userGroup.setGrpId(roleId);
            List<UserGroup> userGroupList = userGroupService.searchSelectListAdmincenterUserGroupContainParentFindChildren(userGroup);
            String rId = null;

            // The group itself is skipped so only the other groups in the returned tree are
            // affected: for G1 with a tree of G1, G2 and G3 the list becomes G2 and G3, in HashSet
            // order. A null roleId throws NullPointerException on the equals call once the list
            // has an entry.
            for (UserGroup ug : userGroupList) {
                rId = ug.getGrpId();
                if (roleId.equals(rId)) {
                    continue;
                } else {
                    roleIdList.add(rId);
                }
            }
            roleIdList = new ArrayList<String>(new HashSet<String>(roleIdList));
            menuRole.setRoleIdList(roleIdList);
            // Both lists are set because the insert helper reads roleIdList and the delete helper
            // reads grpIdList.
            menuRole.setGrpIdList(roleIdList);

            // Turning include-sub on opens history for the subgroups' members; any other value,
            // including null, closes it.
            if ("Y".equals(includeSubYn)) {
                insertAdminMenuFunction(menuRole);
            } else {
                deleteAdminMenuFunction(menuRole);
            }
        } else if ("UN".equals(roleTp)) {
            // 사용자
        } else if ("UD".equals(roleTp)) {
            // 부서
        }

    }
}
