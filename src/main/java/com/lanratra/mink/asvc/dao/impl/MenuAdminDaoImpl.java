/*
 * Data access for the admin center's menu tree. It covers menus for the logged-in user, editing
 * menu rows, walking parents, children and siblings, reordering and re-parenting, and per-menu
 * function entries and role history. Each method forwards its argument to the SQL map statement of
 * the same id through the inherited eGovFrame helpers and casts the result. Some writes return
 * affected-row counts, while the void methods drop them. The class holds no fields, so calls share
 * no state.
 */
package com.lanratra.mink.asvc.dao.impl;

import com.lanratra.mink.asvc.dao.MenuAdminDao;
import com.lanratra.mink.asvc.dto.Menu;
import com.lanratra.mink.asvc.dto.MenuUrl;

import egovframework.rte.psl.dataaccess.EgovAbstractDAO;

import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Repository;

@Repository("admincenter.menuAdminDao")
public class MenuAdminDaoImpl extends EgovAbstractDAO implements MenuAdminDao {
    /*
     * 메뉴관리 (로그인사용자 권한별 메뉴)
     */
    @Override
    public List<Menu> selectListAdmincenterMenuAdminLoginUserMenu(Map<String, Object> paramMap) throws DataAccessException {
        // The cast is unchecked; elements are Menu only as far as the statement's mapping makes
        // them so.
        return (List<Menu>) list("selectListAdmincenterMenuAdminLoginUserMenu", paramMap);
    }

    @Override
    public List<Menu> selectListAdmincenterMenuAdminLoginUserMenu2(Map<String, Object> paramMap) throws DataAccessException {
        // A separate statement run on the same kind of map; which rows it returns is set by that
        // statement.
        return (List<Menu>) list("selectListAdmincenterMenuAdminLoginUserMenu2", paramMap);
    }

    @Override
    public List<Menu> selectListAdmincenterMenuAdminFunctionCheck(Map<String, Object> paramMap) throws DataAccessException {
        // Returns Menu rows for the given map, through its own statement id.
        return (List<Menu>) list("selectListAdmincenterMenuAdminFunctionCheck", paramMap);
    }

    @Override
    public List<Menu> selectListAdmincenterMenuAdminByLevel(String menuId) throws DataAccessException {
        // A bare menu id string is the statement's sole parameter.
        return (List<Menu>) list("selectListAdmincenterMenuAdminByLevel", menuId);
    }

    /*
     * 메뉴관리
     */
    @Override
    public List<Menu> searchSelectListAdmincenterMenuAdminAll(Menu paramMenu ) throws DataAccessException {
        // Takes a Menu whose properties feed the statement.
        return (List<Menu>) list("searchSelectListAdmincenterMenuAdminAll", paramMenu);
    }

    @Override
    public Menu getSelectAdmincenterMenuAdmin(Menu param) throws DataAccessException {
        // Returns null when no row matches.
        return (Menu) select("getSelectAdmincenterMenuAdmin", param);
    }

    @Override
    public Object insertAdmincenterMenuAdmin(Menu param) throws DataAccessException {
        // The result is whatever the insert statement yields, or null if it declares no key.
        return insert("insertAdmincenterMenuAdmin", param);
    }

    @Override
    public int updateAdmincenterMenuAdmin(Menu param) throws DataAccessException {
        return update("updateAdmincenterMenuAdmin", param);
    }

    @Override
    public int deleteAdmincenterMenuAdminContainAllChild(Menu param) throws DataAccessException {
        // Affected-row count from a single delete statement.
        return delete("deleteAdmincenterMenuAdminContainAllChild", param);
    }
    
    @Override
    public Menu getSelectAdmincenterMenuAdminByMenuRrl(Menu param) throws DataAccessException {
        // Returns null when no row matches.
        return (Menu) select("getSelectAdmincenterMenuAdminByMenuRrl", param);
    }
    
    @Override
    public String getSelectAdmincenterMenuAdminId() throws DataAccessException {
        // No parameter; the String is null if the statement yields no row.
        return (String) select("getSelectAdmincenterMenuAdminId");
    }

    @Override
    public List<Menu> searchSelectListAdmincenterMenuAdminTop() throws DataAccessException {
        // Takes no parameter, so the statement runs unfiltered by caller input.
        return (List<Menu>) list("searchSelectListAdmincenterMenuAdminTop");
    }

    @Override
    public List<Menu> searchSelectListAdmincenterMenuAdminChild(String upMenuId) throws DataAccessException {
        // The parent menu id string is the sole parameter.
        return (List<Menu>) list("searchSelectListAdmincenterMenuAdminChild", upMenuId);
    }

    @Override
    public List<Menu> searchSelectListAdmincenterMenuAdminName(Menu paramMenu) throws DataAccessException {
        return (List<Menu>) list("searchSelectListAdmincenterMenuAdminName", paramMenu);
    }

    @Override
    public int updateAdmincenterMenuAdminOrderSeq(Menu paramMenu) throws DataAccessException {
        // Affected-row count; 0 means no row matched.
        return update("updateAdmincenterMenuAdminOrderSeq", paramMenu);
    }

    @Override
    public int updateAdmincenterMenuAdminUpGrpId(Menu paramMenu) throws DataAccessException {
        // Affected-row count; 0 means no row matched.
        return update("updateAdmincenterMenuAdminUpGrpId", paramMenu);
    }

    @Override
    public List<String> searchSelectListAdmincenterMenuAdminDirectParentSibling(Map<String, Object> paramMap) throws DataAccessException {
        // Each row is read as a String, so the statement's result is a single value per row.
        return (List<String>) list("searchSelectListAdmincenterMenuAdminDirectParentSibling", paramMap);
    }

    @Override
    public List<Menu> searchSelectListAdmincenterMenuAdminAllBySelected(Map<String, Object> paramMap) throws DataAccessException {
        return (List<Menu>) list("searchSelectListAdmincenterMenuAdminAllBySelected", paramMap);
    }

    @Override
    public List<Menu> searchSelectListAdmincenterMenuAdminFindDirectParents(Menu paramMenu) throws DataAccessException {
        // Takes a Menu, whose properties select the starting point.
        return (List<Menu>) list("searchSelectListAdmincenterMenuAdminFindDirectParents", paramMenu);
    }

    @Override
    public List<Menu> searchSelectListAdmincenterMenuAdminContainParentFindChildren(Menu paramMenu) throws DataAccessException {
        return (List<Menu>) list("searchSelectListAdmincenterMenuAdminContainParentFindChildren", paramMenu);
    }

    @Override
    public List<Menu> searchSelectListAdmincenterMenuAdminUpDownOrder(Menu paramMenu) throws DataAccessException {
        // Returns Menu rows for the given Menu's properties.
        return (List<Menu>) list("searchSelectListAdmincenterMenuAdminUpDownOrder", paramMenu);
    }

    @Override
    public String getSelectAdmincenterMenuAdminChildMaxOrderPlus1(String param) throws DataAccessException {
        // The value comes back as a String, not a number, so callers that convert it must handle
        // null when the statement yields no row.
        return (String) select("getSelectAdmincenterMenuAdminChildMaxOrderPlus1", param);
    }

    @Override
    public List<Map<String, Object>> searchSelectListAdmincenterMenuAdminFunction(String menuId) throws DataAccessException {
        // Rows are plain maps, so key lookups use the exact case the driver reports, unlike the
        // case-insensitive rows in the deploy and device DAOs.
        return (List<Map<String, Object>>) list("searchSelectListAdmincenterMenuAdminFunction",menuId);
    }

    @Override
    public List<Map<String, Object>> searchSelectListAdmincenterMenuAdminRoleHistory(Map<String, Object> paramMap) throws DataAccessException {
        return (List<Map<String, Object>>) list("searchSelectListAdmincenterMenuAdminRoleHistory", paramMap);
    }

    @Override
    public void updateAdmincenterMenuAdminFunction(Map<String, Object> param) throws DataAccessException {
        // The update row count is discarded, so a caller cannot tell whether any row changed.
        update("updateAdmincenterMenuAdminFunction",param);
    }

    @Override
    public void updateAdmincenterMenuAdminRoleHistory(Map<String, Object> param) throws DataAccessException {
        // The row count is discarded here as well.
        update("updateAdmincenterMenuAdminRoleHistory",param);
    }

    @Override
    public void deleteAdmincenterMenuAdminFunction(Map<String, Object> param) throws DataAccessException {
        // The delete count is discarded; a missing row raises no error here.
        delete("deleteAdmincenterMenuAdminFunction",param);
    }

    @Override
    public Long getSelectAdmincenterMenuAdminFunctionSeq(Map<String, Object> param) throws DataAccessException {
        // Casting to Long requires the statement's result to be a Long; another numeric type would
        // throw ClassCastException here.
        return (Long) select("getSelectAdmincenterMenuAdminFunctionSeq",param);
    }
    
    @Override
    public void insertAdmincenterMenuAdminRoleHistory(Map<String, Object> param) throws DataAccessException {
        // The insert result is discarded, so any generated key is not returned to the caller.
        insert("insertAdmincenterMenuAdminRoleHistory",param);
    }

    @Override
    public List<Map<String, Object>> searchSelectListAdmincenterMenuAdminFuntion() throws DataAccessException {
        // Takes no parameter and is a distinct statement id from the menu-id function list above.
        return (List<Map<String, Object>>) list("searchSelectListAdmincenterMenuAdminFuntion");
    }

    @Override
    public List<MenuUrl> selectMenuUrlList() throws DataAccessException {
        // No parameter; rows are cast to MenuUrl without a runtime element check.
        return (List<MenuUrl>) list("selectMenuUrlList");
    }

    @Override
    public int deleteAdmincenterMenuAdminRoleHistory(Map<String, Object> paramMap) throws DataAccessException {
        // Unlike the other role-history writes, this one returns its affected-row count.
        return delete("deleteAdmincenterMenuAdminRoleHistory", paramMap);
    }

    @Override
    public List<String> selectListAdmincenterAdminMenuId() throws DataAccessException {
        // Rows are read as plain Strings.
        return (List<String>) list("selectListAdmincenterAdminMenuId");
    }
}
