/*
 * Walks one role group pair through its life in the console. Two groups are created, one is moved
 * among the top groups and then put under the other, and the admin is added to it as a member.
 * Deleting the parent then removes the child. post is the shared helper that sends parameter pairs
 * with a session and returns the response; MenuControllerTest imports it. Group ids are looked up
 * by name in miaps_role_group because the insert handler's answer is not read.
 */
package com.lanratra.mink.asvc.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanratra.mink.MinkTestServer;
import com.lanratra.mink.asvc.dto.RoleGroup;
import com.lanratra.mink.asvc.dto.RoleGroupMember;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/** Job: role groups in the console: create, order, reparent, members, delete. */
public class RoleControllerTest {

	/**
	 * params alternates names and values; a name may repeat since addParameter appends, and the
	 * response is returned so callers can read the body, status or forward.
	 */
	static MockHttpServletResponse post(MockHttpSession session, String url, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", url);
		request.setSession(session);
		for (int i = 0; i < params.length; i += 2) request.addParameter(params[i], params[i + 1]);
		return MinkTestServer.adminAppCenter(request);
	}

	/**
	 * Returns the id of a group with that name, or null when none exists, which is how deletion is
	 * checked.
	 */
	private static String idOf(String name) throws Exception {
		try (Connection conn = MinkTestServer.connect();
				ResultSet rs = conn.createStatement().executeQuery("SELECT role_grp_id FROM miaps_role_group WHERE role_grp_nm = '" + name + "'")) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aRoleGroupIsCreatedMovedGivenMembersAndDeleted() throws Exception {
		MockHttpSession admin = MinkTestServer.loginAsAdmin();
		post(admin, "/asvc/role/roleGroupInsert.miaps", "roleGrpNm", "Sales");
		post(admin, "/asvc/role/roleGroupInsert.miaps", "roleGrpNm", "Support");
		String sales = idOf("Sales"), support = idOf("Support");
		// Generated role group ids are eight characters long.
		assertEquals(8, sales.length());

		// Support moves above Sales, then under it
		post(admin, "/asvc/role/roleGroupMoveUpdate.miaps", "roleGrpId", support, "upRoleGrpId", "0", "orderSeq", "2", "direction", "pre");
		// With root 'source' the tree view lists the top groups and renders through a JSP, so the
		// list is read from the request attribute; Support is expected second to last.
		MockHttpServletRequest tree = new MockHttpServletRequest("GET", "/asvc/role/roleGroupListTreeview.miaps");
		tree.setSession(admin);
		tree.addParameter("root", "source");
		MockHttpServletResponse top = MinkTestServer.adminAppCenter(tree);
		List<RoleGroup> groups = (List<RoleGroup>) tree.getAttribute("roleGroupList");
		assertEquals("/WEB-INF/jsp/asvc/role/roleGroupTreeviewAjaxJsonChildNode.jsp", top.getForwardedUrl());
		assertEquals(support, groups.get(groups.size() - 2).getRoleGrpId());
		// Setting upRoleGrpId to Sales makes Support its child, which the children lookup then
		// returns.
		post(admin, "/asvc/role/roleGroupUpdateUpGrpId.miaps", "roleGrpId", support, "upRoleGrpId", sales);
		String children = post(admin, "/asvc/role/roleGroupContainParentFindChildren.miaps", "roleGrpId", sales).getContentAsString();
		assertTrue(children, children.contains("\"roleGrpId\":\"" + support + "\""));

		// memTp UN with member id 0 adds user number 0, which the group view lists as user
		// 'admin'.
		post(admin, "/asvc/role/roleGroupMemberInsert.miaps", "roleGrpId", support, "memTp", "UN", "memIdList", "0");
		MockHttpServletRequest view = new MockHttpServletRequest("GET", "/asvc/role/roleGroupListView.miaps");
		view.setSession(admin);
		view.addParameter("roleGrpId", support);
		MinkTestServer.adminAppCenter(view);
		List<RoleGroupMember> users = (List<RoleGroupMember>) view.getAttribute("roleGroupMemberListUN");
		assertEquals("admin", users.get(0).getUserId());
		// The navigation path names each ancestor from root down to the group.
		assertEquals("root > Sales > Support", ((RoleGroup) view.getAttribute("roleGroup")).getGrpNavigation());

		// Deleting Sales also removes Support, so its name no longer finds an id and its member
		// count reads 0.
		post(admin, "/asvc/role/roleGroupDelete.miaps", "roleGrpId", sales);
		assertEquals(null, idOf("Support"));
		String count = post(admin, "/asvc/role/roleGroupMemberCount.miaps", "roleGrpId", support).getContentAsString();
		assertTrue(count, count.contains("\"count\":0"));
	}
}
