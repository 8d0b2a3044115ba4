/*
 * Exercises the super admin's user handlers: users, the user-group tree, group membership,
 * password reset by a group admin, role delegation and client-key licences. send builds a POST on
 * the started server's context with the class's admin session or another one. It stores the
 * response on the request as attribute 'response' and returns the request, so callers reach both
 * model attributes and the body; json reads that body as JSON. insertUser and insertGroup create
 * fixtures through the handlers and return the generated keys, each user's password being its id
 * plus '-pw'. Logins of other users go through CommonControllerTest.login.
 */
package com.lanratra.mink.asvc.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanratra.mink.MinkTestServer;
import com.lanratra.mink.asvc.dto.User;
import com.lanratra.mink.asvc.dto.UserGroup;
import com.lanratra.mink.commons.util.MessageUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/** Jobs: users, the user-group tree, group membership, role delegation and client-key licences, as the super admin. */
public class UserControllerTest {

	/** The result message of a handler ("regist", "save" or "delete"), in the server's locale. */
	static String success(String work) {
		return MessageUtil.getMessage("mink.web.alert.success." + work);
	}

	/**
	 * Logged in once before the tests and shared by all of them and by insertUser and insertGroup.
	 */
	private static MockHttpSession admin;

	@BeforeClass
	public static void login() throws Exception {
		admin = MinkTestServer.loginAsAdmin();
	}

	/** Sends name/value pairs (a name may repeat) with the session through the console; returns the request. */
	static MockHttpServletRequest send(MockHttpSession session, String url, String... params) throws Exception {
		// Built on the started server's servlet context, so the request carries that context into
		// the handlers.
		MockHttpServletRequest request = new MockHttpServletRequest(MinkTestServer.start(), "POST", url);
		request.setSession(session);
		for (int i = 0; i < params.length; i += 2) request.addParameter(params[i], params[i + 1]);
		// Keeping the response as a request attribute lets one returned object expose both the
		// model and the body.
		request.setAttribute("response", MinkTestServer.adminAppCenter(request));
		return request;
	}

	static JsonNode json(MockHttpSession session, String url, String... params) throws Exception {
		MockHttpServletResponse response = (MockHttpServletResponse) send(session, url, params).getAttribute("response");
		return new ObjectMapper().readTree(response.getContentAsString());
	}

	/**
	 * more adds name/value pairs after userId, userPw and userNm, which are the id, the id plus
	 * '-pw' and the id; the first six slots hold those defaults.
	 */
	static long insertUser(String userId, String... more) throws Exception {
		String[] params = new String[6 + more.length];
		System.arraycopy(new String[] { "userId", userId, "userPw", userId + "-pw", "userNm", userId }, 0, params, 0, 6);
		System.arraycopy(more, 0, params, 6, more.length);
		JsonNode inserted = json(admin, "/asvc/user/userInsert.miaps", params);
		assertEquals(success("regist"), inserted.get("msg").asText());
		// The generated user number is read from the user object in the answer.
		return inserted.get("user").get("userNo").asLong();
	}

	static String insertGroup(String name, String upGrpId) throws Exception {
		// upGrpId '0' makes a top group; the generated group id is returned.
		return json(admin, "/asvc/user/userGroupInsert.miaps", "grpNm", name, "upGrpId", upGrpId).get("userGroup").get("grpId").asText();
	}

	@Test
	public void createReadUpdateAndDeleteAUser() throws Exception {
		long userNo = insertUser("crud.user", "adminYn", "N", "emailAddr", "crud@example.org");
		JsonNode list = json(admin, "/asvc/user/userListFrame.miaps", "searchKey", "userId", "searchValue", "crud.user", "pageNum", "1");
		assertEquals(1, list.get("userList").size());
		// The list blanks the password field.
		assertEquals("", list.get("userList").get(0).get("userPw").asText());

		assertEquals(success("save"), json(admin, "/asvc/user/userUpdate.miaps", "userNo", "" + userNo, "userNm", "Renamed", "adminYn", "N", "emailAddr", "crud@example.org").get("msg").asText());
		JsonNode detail = json(admin, "/asvc/user/userDetail.miaps", "userNo", "" + userNo).get("user");
		assertEquals("Renamed", detail.get("userNm").asText());
		assertEquals("crud@example.org", detail.get("emailAddr").asText());

		assertEquals(success("delete"), json(admin, "/asvc/user/userDelete.miaps", "userNoList", "" + userNo).get("msg").asText());
		list = json(admin, "/asvc/user/userListFrame.miaps", "searchKey", "userId", "searchValue", "crud.user", "pageNum", "1");
		assertEquals(0, list.get("userList").size());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void buildAGroupTreeMoveAGroupAndReorderTopGroups() throws Exception {
		String sales = insertGroup("Sales", "0");
		String east = insertGroup("East", sales);
		String support = insertGroup("Support", "0");

		// With root set to a group id the tree view lists that group's children, here East.
		MockHttpServletRequest children = send(admin, "/asvc/user/userGroupListTreeview.miaps", "root", sales);
		List<UserGroup> nodes = (List<UserGroup>) children.getAttribute("userGroupList");
		assertEquals(east, nodes.get(0).getGrpId());

		assertEquals(success("save"), json(admin, "/asvc/user/userGroupUpdateUpGrpId.miaps", "grpId", east, "upGrpId", support).get("msg").asText());
		assertEquals("root > Support > East", json(admin, "/asvc/user/userGroupDetail.miaps", "grpId", east).get("userGroup").get("grpNavigation").asText());

		JsonNode supportNode = json(admin, "/asvc/user/userGroupDetail.miaps", "grpId", support).get("userGroup");
		// direction 'pre' with Support's own orderSeq moves it before a neighbour among the top
		// groups; only its place before Sales is checked.
		assertEquals(success("save"), json(admin, "/asvc/user/userGroupMoveUpdate.miaps", "grpId", support, "upGrpId", "0",
				"orderSeq", supportNode.get("orderSeq").asText(), "direction", "pre").get("msg").asText());
		List<UserGroup> top = (List<UserGroup>) send(admin, "/asvc/user/userGroupListTreeview.miaps", "root", "source").getAttribute("userGroupList");
		assertTrue(indexOf(top, support) < indexOf(top, sales));

		assertEquals(success("delete"), json(admin, "/asvc/user/userGroupDelete.miaps", "grpId", support).get("msg").asText());
		// Deleting Support marks East, now its child, as deleted, and the detail still answers for
		// it.
		assertEquals("Y", json(admin, "/asvc/user/userGroupDetail.miaps", "grpId", east).get("userGroup").get("deleteYn").asText());
	}

	/**
	 * Returns the position of the group with that id, or -1 when it is absent.
	 */
	private static int indexOf(List<UserGroup> groups, String grpId) {
		for (int i = 0; i < groups.size(); i++) if (grpId.equals(groups.get(i).getGrpId())) return i;
		return -1;
	}

	@Test
	public void addAndRemoveAGroupMember() throws Exception {
		String group = insertGroup("Members", "0");
		long userNo = insertUser("member.user");
		assertEquals(success("regist"), json(admin, "/asvc/user/userGroupMemberInsert.miaps", "grpId", group, "userNoList", "" + userNo).get("msg").asText());
		JsonNode members = json(admin, "/asvc/user/userGroupMemberByGrpId.miaps", "grpId", group).get("userGroupMemberList");
		assertEquals(1, members.size());
		assertEquals(userNo, members.get(0).get("userNo").asLong());
		JsonNode list = json(admin, "/asvc/user/userListFrame.miaps", "searchUserGroupId", group, "pageNum", "1");
		assertEquals("member.user", list.get("userList").get(0).get("userId").asText());
		// The common lookup takes the group id as the nested parameter userGroup.grpId.
		JsonNode userNos = json(admin, "/asvc/common/commonSelectGroupUserNoList.miaps", "userGroup.grpId", group).get("userNoList");
		assertEquals(userNo, userNos.get(0).get("userNo").asLong());

		assertEquals(success("delete"), json(admin, "/asvc/user/userGroupMemberDelete.miaps", "grpId", group, "userNo", "" + userNo).get("msg").asText());
		assertEquals(0, json(admin, "/asvc/user/userGroupMemberByGrpId.miaps", "grpId", group).get("userGroupMemberList").size());

		// an unclassified user moved into the group
		long unclassified = insertUser("unclassified.user");
		// preGrpIdList 'unclassified' names where the moved user comes from.
		json(admin, "/asvc/user/userGroupMemberRootInsert.miaps", "grpId", group, "preGrpIdList", "unclassified", "userNoList", "" + unclassified);
		members = json(admin, "/asvc/user/userGroupMemberByGrpId.miaps", "grpId", group).get("userGroupMemberList");
		assertEquals(1, members.size());
		assertEquals(unclassified, members.get(0).get("userNo").asLong());
	}

	@Test
	public void aPasswordIsResetToTheStoredUserIdAndAGroupAdminResetsOnlyHisMembers() throws Exception {
		String group = insertGroup("Resets", "0");
		// userGroupMember.grpId places the new user in the group as it is inserted.
		long member = insertUser("reset.member", "adminYn", "N", "userGroupMember.grpId", group);
		long outsider = insertUser("reset.outsider", "adminYn", "N");
		long groupAdmin = insertUser("reset.admin", "adminYn", "N", "userGroupMember.grpId", group);
		// adminYn Y on the membership makes reset.admin an admin of this group.
		json(admin, "/asvc/user/userGroupMemberAdminYnUpdate.miaps", "grpId", group, "userNoList", "" + groupAdmin, "adminYn", "Y");
		// A UN grant on menu 000001 to the group admin's user number lets that user reach the
		// console handlers.
		MinkTestServer.sql("INSERT INTO miaps_menu_role_admin (menu_id, role_tp, role_id) VALUES ('000001', 'UN', '" + groupAdmin + "')");

		// The reset sets the password to the stored user id, not the 'chosen' parameter, so
		// logging in with 'reset.outsider' passes the password check and fails only on access
		// rights.
		assertEquals(success("save"), json(admin, "/asvc/user/userUpdateUserPwInit.miaps", "userNo", "" + outsider, "userId", "chosen").get("msg").asText());
		assertEquals("ERR_NO_ACCESS_AUTHORITY", CommonControllerTest.login("reset.outsider", "reset.outsider").getAttribute("errCode"));

		MockHttpSession groupAdminSession = (MockHttpSession) CommonControllerTest.login("reset.admin", "reset.admin-pw").getSession();
		// A group admin resetting a user outside his groups gets the noreset message; the same
		// request for a member succeeds.
		assertEquals(MessageUtil.getMessage("mink.alert.noreset.password"),
				json(groupAdminSession, "/asvc/user/userUpdateUserPwInit.miaps", "userNo", "" + outsider, "userId", "reset.outsider").get("msg").asText());
		assertEquals(success("save"), json(groupAdminSession, "/asvc/user/userUpdateUserPwInit.miaps", "userNo", "" + member, "userId", "reset.member").get("msg").asText());
	}

	@Test
	public void aDelegationInProgressLetsARegularUserIntoTheConsole() throws Exception {
		String group = insertGroup("Delegates", "0");
		// An empty adminYn makes a regular user, refused at console login.
		long userNo = insertUser("deleg.user", "adminYn", "", "userGroupMember.grpId", group);
		assertEquals("ERR_NO_ACCESS_AUTHORITY", CommonControllerTest.login("deleg.user", "deleg.user-pw").getAttribute("errCode"));

		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// Delegates user 0's role to the new user for today only; delegYn N while the delegation
		// runs.
		JsonNode delegate = json(admin, "/asvc/user/userRoleDelegateInsert.miaps", "userNo", "0", "delegUserNo", "" + userNo,
				"startDt", today, "endDt", today, "delegYn", "N");
		assertEquals(success("regist"), delegate.get("msg").asText());
		// During the delegation the login marks the user admin Y and keeps the original flag N in
		// preAdminYn.
		User user = (User) CommonControllerTest.login("deleg.user", "deleg.user-pw").getSession().getAttribute("loginUser");
		assertEquals("Y", user.getAdminYn());
		assertEquals("N", user.getPreAdminYn());

		// delegYn Y ends the delegation, after which the login is refused again.
		assertEquals(success("save"), json(admin, "/asvc/user/userRoleDelegateUpdate.miaps", "delegId", delegate.get("userRoleDelegate").get("delegId").asText(),
				"delegYn", "Y").get("msg").asText());
		assertEquals("ERR_NO_ACCESS_AUTHORITY", CommonControllerTest.login("deleg.user", "deleg.user-pw").getAttribute("errCode"));
	}

	@Test
	public void generateLicencesUpToTheLimitAndAssignOne() throws Exception {
		long userNo = insertUser("licence.user");
		// One insert generates licences up to the limit, so the total then equals licenseMaxLimit
		// and a second insert answers with the limit in parentheses.
		JsonNode generated = json(admin, "/asvc/user/userLicenseInsert.miaps");
		assertEquals(success("regist"), generated.get("msg").asText());
		JsonNode count = json(admin, "/asvc/user/userLicenseCount.miaps");
		int limit = count.get("licenseMaxLimit").asInt();
		assertEquals(limit, count.get("licenseTotalCount").asInt());
		assertTrue(json(admin, "/asvc/user/userLicenseInsert.miaps").get("msg").asText().contains("(" + limit + ")"));

		// The assigned count is taken before assigning so it can be compared after the assignment
		// and after the release.
		int assigned = count.get("licenseAssignedCount").asInt();
		assertEquals(success("save"), json(admin, "/asvc/user/userLicenseUpdate.miaps", "userNoList", "" + userNo, "assignUserNo", "0").get("msg").asText());
		count = json(admin, "/asvc/user/userLicenseCount.miaps");
		assertEquals(assigned + 1, count.get("licenseAssignedCount").asInt());
		String licenseId = json(admin, "/asvc/user/userNoDetail.miaps", "userNo", "" + userNo).get("user").get("licenseId").asText();
		// An assigned licence id is 50 characters long.
		assertEquals(50, licenseId.length());

		assertEquals(success("save"), json(admin, "/asvc/user/userLicenseDelete.miaps", "userNoList", "" + userNo).get("msg").asText());
		assertEquals(assigned, json(admin, "/asvc/user/userLicenseCount.miaps").get("licenseAssignedCount").asInt());
		// After release the licence id is JSON null, so textValue returns null.
		assertNull(json(admin, "/asvc/user/userNoDetail.miaps", "userNo", "" + userNo).get("user").get("licenseId").textValue());
	}
}
