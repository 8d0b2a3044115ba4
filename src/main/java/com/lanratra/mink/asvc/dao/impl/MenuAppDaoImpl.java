/*
 * Data access for the app menu tree, following the admin menu DAO but with its own statement ids.
 * It covers reading and editing menu rows, walking parents, children and siblings, and changing
 * order and parent. Each method forwards to the SQL map statement of the same id through inherited
 * eGovFrame helpers and casts the result. Updates and deletes return affected-row counts, and the
 * insert returns whatever its statement yields. No state is held.
 */
package com.lanratra.mink.asvc.dao.impl;

import com.lanratra.mink.asvc.dao.MenuAppDao;
import com.lanratra.mink.asvc.dto.Menu;

import egovframework.rte.psl.dataaccess.EgovAbstractDAO;

import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Repository;

@Repository("admincenter.menuAppDao")
public class MenuAppDaoImpl extends EgovAbstractDAO implements MenuAppDao {  
    
    // 메뉴관리 (APP)
    @Override
    public List<Menu> searchSelectListAdmincenterMenuAppAll(Menu paramMenu ) throws DataAccessException {
        // The cast is unchecked; elements are Menu only as far as the statement maps them.
        return (List<Menu>) list("searchSelectListAdmincenterMenuAppAll", paramMenu);
    }

    @Override
    public Menu getSelectAdmincenterMenuApp(Menu param) throws DataAccessException {
        // Returns null when no row matches.
        return (Menu) select("getSelectAdmincenterMenuApp", param);
    }

    @Override
    public Object insertAdmincenterMenuApp(Menu param) throws DataAccessException {
        // The result is whatever the insert statement yields, or null if it declares no key.
        return insert("insertAdmincenterMenuApp", param);
    }

    @Override
    public int updateAdmincenterMenuApp(Menu param) throws DataAccessException {
        return update("updateAdmincenterMenuApp", param);
    }

    @Override
    public int deleteAdmincenterMenuAppContainAllChild(Menu param) throws DataAccessException {
        // Affected-row count from a single delete statement.
        return delete("deleteAdmincenterMenuAppContainAllChild", param);
    }

    @Override
    public String getSelectAdmincenterMenuAppId() throws DataAccessException {
        // No parameter; the String is null if the statement yields no row.
        return (String) select("getSelectAdmincenterMenuAppId");
    }

    @Override
    public List<Menu> searchSelectListAdmincenterMenuAppTop(Menu param) throws DataAccessException {
        // Unlike the admin version, this top-level query takes a Menu, so its properties can shape
        // the result.
        return (List<Menu>) list("searchSelectListAdmincenterMenuAppTop", param);
    }

    @Override
    public List<Menu> searchSelectListAdmincenterMenuAppChild(String upMenuId) throws DataAccessException {
        // The parent menu id string is the sole parameter.
        return (List<Menu>) list("searchSelectListAdmincenterMenuAppChild", upMenuId);
    }

    @Override
    public List<Menu> searchSelectListAdmincenterMenuAppName(Menu paramMenu) throws DataAccessException {
        return (List<Menu>) list("searchSelectListAdmincenterMenuAppName", paramMenu);
    }

    @Override
    public int updateAdmincenterMenuAppOrderSeq(Menu paramMenu) throws DataAccessException {
        // Affected-row count; 0 means no row matched.
        return update("updateAdmincenterMenuAppOrderSeq", paramMenu);
    }

    @Override
    public int updateAdmincenterMenuAppUpGrpId(Menu paramMenu) throws DataAccessException {
        return update("updateAdmincenterMenuAppUpGrpId", paramMenu);
    }

    @Override
    public List<String> searchSelectListAdmincenterMenuAppDirectParentSibling(Map<String, Object> paramMap) throws DataAccessException {
        // Each row is read as a String.
        return (List<String>) list("searchSelectListAdmincenterMenuAppDirectParentSibling", paramMap);
    }

    @Override
    public List<Menu> searchSelectListAdmincenterMenuAppAllBySelected(Map<String, Object> paramMap) throws DataAccessException {
        return (List<Menu>) list("searchSelectListAdmincenterMenuAppAllBySelected", paramMap);
    }

    @Override
    public List<Menu> searchSelectListAdmincenterMenuAppFindDirectParents(Menu paramMenu) throws DataAccessException {
        return (List<Menu>) list("searchSelectListAdmincenterMenuAppFindDirectParents", paramMenu);
    }

    @Override
    public List<Menu> searchSelectListAdmincenterMenuAppContainParentFindChildren(Menu paramMenu) throws DataAccessException {
        return (List<Menu>) list("searchSelectListAdmincenterMenuAppContainParentFindChildren", paramMenu);
    }

    @Override
    public List<Menu> searchSelectListAdmincenterMenuAppUpDownOrder(Menu paramMenu) throws DataAccessException {
        return (List<Menu>) list("searchSelectListAdmincenterMenuAppUpDownOrder", paramMenu);
    }

    @Override
    public String getSelectAdmincenterMenuAppChildMaxOrderPlus1(Menu param) throws DataAccessException {
        // Takes a whole Menu where the admin counterpart takes a String, so the statement reads
        // its input from the Menu's properties. A null result passes through as null.
        return (String) select("getSelectAdmincenterMenuAppChildMaxOrderPlus1", param);
    }
}
