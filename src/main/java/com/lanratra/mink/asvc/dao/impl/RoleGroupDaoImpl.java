/*
 * Spring repository bean "admincenter.roleGroupDao" that hands every role-group read and write to
 * the iBATIS statement of the same name through EgovAbstractDAO, and keeps no state of its own.
 * Reads go through list or single-object select and are cast to the interface's return types.
 * Update and delete return affected row counts, and insert returns whatever the insert statement
 * yields. Parameters come in three shapes (a bare group id string, a RoleGroup object or a Map of
 * named values), and the bound statement decides which values it reads. Failures reach callers as
 * Spring's DataAccessException.
 */
package com.lanratra.mink.asvc.dao.impl;

import com.lanratra.mink.asvc.dao.RoleGroupDao;
import com.lanratra.mink.asvc.dto.RoleGroup;

import egovframework.rte.psl.dataaccess.EgovAbstractDAO;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Repository;

/**
 * @Class Name : RoleGroupDaoImpl.java
 * @Description : 조직조직 DaoImpl
 */

@Repository("admincenter.roleGroupDao")
public class RoleGroupDaoImpl extends EgovAbstractDAO implements RoleGroupDao {

	@Override
	public String getSelectAdmincenterRoleGroupId() throws DataAccessException {
		// No parameter object is bound. The cast means a result of another type throws
		// ClassCastException, and a query with no row returns null.
		return (String)select("getSelectAdmincenterRoleGroupId");
	}

	@Override
	public List<RoleGroup> searchSelectListAdmincenterRoleGroupAll() throws DataAccessException {
		// The raw List is assigned without checking its elements, so a result type other than
		// RoleGroup only fails when a caller reads an element. No matching rows give an empty
		// list, not null.
		return list("searchSelectListAdmincenterRoleGroupAll");
	}
	
    @Override
    public List<RoleGroup> searchSelectListAdmincenterRoleGroupTop() throws DataAccessException {
        return list("searchSelectListAdmincenterRoleGroupTop");
    }
    
	@Override
	public List<RoleGroup> searchSelectListAdmincenterRoleGroupChild(String roleGrpId) throws DataAccessException {
		// roleGrpId is bound as the statement's single parameter value, so the statement sees one
		// scalar rather than named properties.
		return list("searchSelectListAdmincenterRoleGroupChild", roleGrpId);
	}

	@Override
	public List<String> searchSelectListAdmincenterRoleGroupDirectParentSibling(Map<String, Object> params) throws DataAccessException {
		// Each row must map to one String value, because the declared element type is String.
		return list("searchSelectListAdmincenterRoleGroupDirectParentSibling", params);
	}
	
	@Override
	public List<RoleGroup> searchSelectListAdmincenterRoleGroupAllBySelected(Map<String, Object> params) throws DataAccessException {
		// The Map's keys are the named parameters the statement reads. A key the statement expects
		// but the map lacks binds as null.
		return list("searchSelectListAdmincenterRoleGroupAllBySelected", params);
	}
	
	/* (non-Javadoc)
	 * @see com.lanratra.mink.asvc.dao.RoleGroupDao#searchSelectListAdmincenterRoleGroupFindDirectParents(com.lanratra.mink.asvc.dto.RoleGroup)
	 */
    @Override
    public List<RoleGroup> searchSelectListAdmincenterRoleGroupFindDirectParents(RoleGroup roleGroup) throws DataAccessException {
        return list("searchSelectListAdmincenterRoleGroupFindDirectParents", roleGroup);
    }


    /* (non-Javadoc)
     * @see com.lanratra.mink.asvc.dao.RoleGroupDao#searchSelectListAdmincenterRoleGroupContainParentFindChildren(com.lanratra.mink.asvc.dto.RoleGroup)
     */
    @Override
    public List<RoleGroup> searchSelectListAdmincenterRoleGroupContainParentFindChildren(RoleGroup roleGroup) throws DataAccessException {
        return list("searchSelectListAdmincenterRoleGroupContainParentFindChildren", roleGroup);
    }
	
	
    /* (non-Javadoc)
     * @see com.lanratra.mink.asvc.dao.RoleGroupDao#searchSelectListAdmincenterRoleGroupName(com.lanratra.mink.asvc.dto.RoleGroup)
     */
	@Override
	public List<RoleGroup> searchSelectListAdmincenterRoleGroupName(RoleGroup roleGroup)  throws DataAccessException {
		return list("searchSelectListAdmincenterRoleGroupName", roleGroup);
	}
	
	@Override
	public RoleGroup getSelectAdmincenterRoleGroup(RoleGroup roleGroup)  throws DataAccessException{
		// Returns null when no row matches, so callers must check before use.
		return (RoleGroup)select("getSelectAdmincenterRoleGroup", roleGroup);
	}
	
	@Override
	public String getSelectAdmincenterRoleGroupChildMaxOrderPlus1(String upRoleGrpId) throws DataAccessException{
		// Takes the parent group id and casts the single result to String.
		return (String)select("getSelectAdmincenterRoleGroupChildMaxOrderPlus1", upRoleGrpId);
	}
	
	@Override
	public List<RoleGroup> searchSelectListAdmincenterRoleGroupUpDownOrder(RoleGroup roleGroup) throws DataAccessException {
		return list("searchSelectListAdmincenterRoleGroupUpDownOrder", roleGroup);
	}
	
	@Override
	public Object insertAdmincenterRoleGroup(RoleGroup roleGroup) throws DataAccessException {
		// iBATIS returns the selectKey value of the insert, or null when the statement generates
		// none.
		return insert("insertAdmincenterRoleGroup", roleGroup);
	}

	@Override
	public int updateAdmincenterRoleGroup(RoleGroup roleGroup) throws DataAccessException {
		return update("updateAdmincenterRoleGroup", roleGroup);
	}
	
	@Override
	public int deleteAdmincenterRoleGroupContainAllChild(RoleGroup roleGroup) throws DataAccessException {
		// One statement call; the returned count covers every row it removed.
		return delete("deleteAdmincenterRoleGroupContainAllChild", roleGroup);
	}
	
	@Override
	public int updateAdmincenterRoleGroupOrderSeq(RoleGroup roleGroup) throws DataAccessException {
		return update("updateAdmincenterRoleGroupOrderSeq", roleGroup);
	}

	@Override
	public int updateAdmincenterRoleGroupUpGrpId(RoleGroup roleGroup) throws DataAccessException {
		// Zero means no row matched the values in roleGroup; the call does not throw for that
		// case.
		return update("updateAdmincenterRoleGroupUpGrpId", roleGroup);
	}
	
	@Override
	public List<CaseInsensitiveMap<String, Object>> getRoleGrpIdList(Map<String, Object> params) throws DataAccessException {
		// Rows are declared as case-insensitive maps, so a caller can read a column key in any
		// letter case.
		return list("getRoleGrpIdList", params);
	}
	
}
