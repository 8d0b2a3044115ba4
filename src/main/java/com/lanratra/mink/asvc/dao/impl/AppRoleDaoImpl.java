/*
 * Reads and writes app role rows through named SQL map statements by way of the inherited
 * EgovAbstractDAO calls. Four list queries take an App and differ only in the statement id they
 * run; counts, inserts, the include-sub flag update and deletes take an AppRole, while
 * deleteAdmincenterAppRoleAll takes an App and selectAdmincenterAppRoleListByPackageNm a bare
 * package name.
 */
package com.lanratra.mink.asvc.dao.impl;

import com.lanratra.mink.asvc.dao.AppRoleDao;
import com.lanratra.mink.asvc.dto.App;
import com.lanratra.mink.asvc.dto.AppRole;

import egovframework.rte.psl.dataaccess.EgovAbstractDAO;

import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Repository;

@Repository("admincenter.appRoleDao")
public class AppRoleDaoImpl extends EgovAbstractDAO implements AppRoleDao {

    /**
     * RG, UG, UN and UD each select role rows for the same App through their own statement, so one
     * App can be passed to all four to gather every role kind.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<AppRole> searchSelectListAdmincenterAppRoleRG(App app) throws DataAccessException {
        return (List<AppRole>) list("searchSelectListAdmincenterAppRoleRG", app);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<AppRole> searchSelectListAdmincenterAppRoleUG(App app) throws DataAccessException {
        return (List<AppRole>) list("searchSelectListAdmincenterAppRoleUG", app);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<AppRole> searchSelectListAdmincenterAppRoleUN(App app) throws DataAccessException {
        return (List<AppRole>) list("searchSelectListAdmincenterAppRoleUN", app);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<AppRole> searchSelectListAdmincenterAppRoleUD(App app) throws DataAccessException {
        return (List<AppRole>) list("searchSelectListAdmincenterAppRoleUD", app);
    }

    /**
     * The Integer result is auto-unboxed to int, so a statement yielding no value throws
     * NullPointerException.
     */
    @Override
    public int getSelectAdmincenterAppRoleCount(AppRole appRole) throws DataAccessException {
        return (Integer) select("getSelectAdmincenterAppRoleCount", appRole);
    }

    @Override
    public Object insertAdmincenterAppRole(AppRole appRole) throws DataAccessException {
        return insert("insertAdmincenterAppRole", appRole);
    }

    /**
     * Runs a separate insert statement that copies role rows from a child member to its parent
     * member using the fields set on appRole.
     */
    @Override
    public Object insertAdmincenterAppRoleToParentMemberFromChildMember(AppRole appRole) throws DataAccessException {
        return insert("insertAdmincenterAppRoleToParentMemberFromChildMember", appRole);
    }

    @Override
    public int updateAdmincenterAppRoleIncludeSubYn(AppRole appRole) throws DataAccessException {
        return update("updateAdmincenterAppRoleIncludeSubYn", appRole);
    }

    @Override
    public int deleteAdmincenterAppRole(AppRole appRole) throws DataAccessException {
        return delete("deleteAdmincenterAppRole", appRole);
    }

    /**
     * Removes role rows by the App key rather than a single AppRole, so it can clear all roles of
     * one app in one call.
     */
    @Override
    public int deleteAdmincenterAppRoleAll(App app) throws DataAccessException {
        return delete("deleteAdmincenterAppRoleAll", app);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<AppRole> selectAdmincenterAppRoleListByPackageNm(String packageNm) throws DataAccessException {
        return (List<AppRole>) list("selectAdmincenterAppRoleListByPackageNm", packageNm);
    }
}
