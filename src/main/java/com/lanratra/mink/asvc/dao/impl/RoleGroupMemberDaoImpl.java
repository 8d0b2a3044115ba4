/*
 * Spring repository bean "admincenter.roleGroupMemberDao" that maps each role-group-member
 * operation to the iBATIS statement of the same name through EgovAbstractDAO, with no fields of
 * its own. The three member-list reads take a RoleGroup as search criteria and return
 * RoleGroupMember rows. Count, insert, update and per-member delete take a RoleGroupMember, while
 * the group-wide delete takes a RoleGroup. Errors propagate as DataAccessException.
 */
package com.lanratra.mink.asvc.dao.impl;

import com.lanratra.mink.asvc.dao.RoleGroupMemberDao;
import com.lanratra.mink.asvc.dto.RoleGroup;
import com.lanratra.mink.asvc.dto.RoleGroupMember;

import egovframework.rte.psl.dataaccess.EgovAbstractDAO;

import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Repository;

/**
 * @Class Name : RoleGroupMemberDaoImpl.java
 * @Description : 조직조직원 DaoImpl
 */

@Repository("admincenter.roleGroupMemberDao")
public class RoleGroupMemberDaoImpl extends EgovAbstractDAO implements RoleGroupMemberDao {

    /* (non-Javadoc)
     * @see com.lanratra.mink.asvc.dao.RoleGroupMemberDao#searchSelectListAdmincenterRoleGroupMemberUG(com.lanratra.mink.asvc.dto.RoleGroup)
     */
	@Override
	public List<RoleGroupMember> searchSelectListAdmincenterRoleGroupMemberUG(RoleGroup roleGroup)
			throws DataAccessException {
		// The raw List is assigned unchecked. A query with no rows yields an empty list rather
		// than null.
		return list("searchSelectListAdmincenterRoleGroupMemberUG", roleGroup);
	}

	/* (non-Javadoc)
	 * @see com.lanratra.mink.asvc.dao.RoleGroupMemberDao#searchSelectListAdmincenterRoleGroupMemberUN(com.lanratra.mink.asvc.dto.RoleGroup)
	 */
	@Override
	public List<RoleGroupMember> searchSelectListAdmincenterRoleGroupMemberUN(RoleGroup roleGroup)
			throws DataAccessException {
		return list("searchSelectListAdmincenterRoleGroupMemberUN", roleGroup);
	}

	/* (non-Javadoc)
	 * @see com.lanratra.mink.asvc.dao.RoleGroupMemberDao#searchSelectListAdmincenterRoleGroupMemberUD(com.lanratra.mink.asvc.dto.RoleGroup)
	 */
	@Override
	public List<RoleGroupMember> searchSelectListAdmincenterRoleGroupMemberUD(RoleGroup roleGroup)
			throws DataAccessException {
		return list("searchSelectListAdmincenterRoleGroupMemberUD", roleGroup);
	}

	/* (non-Javadoc)
	 * @see com.lanratra.mink.asvc.dao.RoleGroupMemberDao#getSelectAdmincenterRoleGroupMemberCount(com.lanratra.mink.asvc.dto.RoleGroupMember)
	 */
	@Override
	public int getSelectAdmincenterRoleGroupMemberCount(RoleGroupMember roleGroupMember) throws DataAccessException {
		// The Integer result is unboxed to int. A null result from the query therefore throws
		// NullPointerException here rather than returning zero.
		return (Integer)select("getSelectAdmincenterRoleGroupMemberCount", roleGroupMember);
	}

	/* (non-Javadoc)
	 * @see com.lanratra.mink.asvc.dao.RoleGroupMemberDao#insertAdmincenterRoleGroupMember(com.lanratra.mink.asvc.dto.RoleGroupMember)
	 */
	@Override
	public Object insertAdmincenterRoleGroupMember(RoleGroupMember roleGroupMember) throws DataAccessException {
		// iBATIS returns the selectKey value of the insert, or null if the statement defines none.
		return insert("insertAdmincenterRoleGroupMember", roleGroupMember);
	}

	/* (non-Javadoc)
	 * @see com.lanratra.mink.asvc.dao.RoleGroupMemberDao#updateAdmincenterRoleGroupMemberUGIncludeSubYn(com.lanratra.mink.asvc.dto.RoleGroupMember)
	 */
	@Override
	public int updateAdmincenterRoleGroupMemberUGIncludeSubYn(RoleGroupMember roleGroupMember) throws DataAccessException {
		// Returns the number of rows updated; zero means nothing matched the member given.
		return update("updateAdmincenterRoleGroupMemberUGIncludeSubYn", roleGroupMember);
	}

	 /* (non-Javadoc)
	 * @see com.lanratra.mink.asvc.dao.RoleGroupMemberDao#deleteAdmincenterRoleGroupMemberAll(com.lanratra.mink.asvc.dto.RoleGroupMember)
	 */
	@Override
	public int deleteAdmincenterRoleGroupMemberAll(RoleGroupMember roleGroupMember) throws DataAccessException {
		// Returns how many rows were removed, possibly zero.
		return delete("deleteAdmincenterRoleGroupMemberAll", roleGroupMember);
	}
	

	/* (non-Javadoc)
	 * @see com.lanratra.mink.asvc.dao.RoleGroupMemberDao#deleteAdmincenterRoleGroupMemberDeleteRoleGroupAll(com.lanratra.mink.asvc.dto.RoleGroup)
	 */
	@Override
	public int deleteAdmincenterRoleGroupMemberDeleteRoleGroupAll(RoleGroup roleGroup) throws DataAccessException {
		// The RoleGroup argument is the criterion, so a single call removes every member row the
		// statement matches for that group.
		return delete("deleteAdmincenterRoleGroupMemberDeleteRoleGroupAll", roleGroup);
	}

}
