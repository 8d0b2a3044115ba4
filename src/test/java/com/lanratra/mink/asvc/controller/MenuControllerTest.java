/*
 * Drives the menu handlers of the console through MinkTestServer, using the post helper from
 * RoleControllerTest, and checks JSON bodies, session attributes, forwards and the grant history.
 * One test adds a child menu and an app menu. Another seeds a user, a user group and a membership
 * straight into the database. It then grants a menu to the group, logs the user in, and checks
 * access and the history before and after the grant is removed. The last checks the UTF-8 answer
 * of the menu function save.
 */
package com.lanratra.mink.asvc.controller;

import static com.lanratra.mink.asvc.controller.RoleControllerTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanratra.mink.MinkTestServer;
import com.lanratra.mink.asvc.dto.User;
import com.lanratra.mink.commons.util.MinkConfig;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/** Jobs: menu trees of the console and of apps; menu grants, their effect on the menu check, and their history. */
public class MenuControllerTest {

	/**
	 * The expected JSON fragment fixes the field order and expects orderSeq 3 for the new child of
	 * 000027, so it depends on what the test database already holds under that parent.
	 */
	@Test
	public void aMenuCreatedUnderAnotherShowsInItsTree() throws Exception {
		MockHttpSession admin = MinkTestServer.loginAsAdmin();
		post(admin, "/asvc/menu/menuAdminInsert.miaps", "mode", "admin", "upMenuId", "000027", "menuNm", "Backups", "menuUrl", "/asvc/setting/settingView.miaps?tab=backup");
		String tree = post(admin, "/asvc/menu/menuContainParentFindChildren.miaps", "mode", "admin", "menuId", "000027").getContentAsString();
		assertTrue(tree, tree.contains("\"menuNm\":\"Backups\",\"upMenuId\":\"000027\",\"orderSeq\":3"));

		// App menus carry a package name instead of a parent menu, and the name search returns the
		// menu with that packageNm.
		post(admin, "/asvc/menu/menuAppInsert.miaps", "packageNm", "com.example.sales", "menuNm", "Orders");
		String appTree = post(admin, "/asvc/menu/menuNameSearch.miaps", "menuNm", "Orders").getContentAsString();
		assertTrue(appTree, appTree.contains("\"packageNm\":\"com.example.sales\""));
	}

	@Test
	public void aGrantToAUserGroupOpensTheMenuToItsMembersUntilItIsRemoved() throws Exception {
		MockHttpSession admin = MinkTestServer.loginAsAdmin();
		try (Connection conn = MinkTestServer.connect(); Statement st = conn.createStatement()) {
			// The password is stored through the configured login password encryptor, so the later
			// login with the plain text passes the password check.
			st.execute("INSERT INTO miaps_user (user_no, user_id, user_pw, user_nm, admin_yn, delete_yn, pass_cnt) VALUES (9001, 'kim', '"
					+ MinkConfig.getConfig().getLoginPasswordEncryptorObject().encrypt("kim-pw") + "', 'Kim', 'N', 'N', 0)");
			// Group G-SALES is a top group (up_grp_id '0') and user 9001 its member, so a grant of
			// type UG reaches this user.
			st.execute("INSERT INTO miaps_user_group (grp_id, grp_nm, up_grp_id, order_seq, delete_yn) VALUES ('G-SALES', 'Sales', '0', 9, 'N')");
			st.execute("INSERT INTO miaps_user_group_member (grp_id, user_no, admin_yn) VALUES ('G-SALES', 9001, 'Y')");
		}
		// The user logs in only after the grant, and again after its removal, because the check
		// reads the menu list from the session's loginUser.
		post(admin, "/asvc/menu/menuRoleAdminInsert.miaps", "menuId", "000002", "roleTp", "UG", "roleIdList", "G-SALES");
		MockHttpSession kim = login("kim", "kim-pw");
		assertEquals("000002", ((User) kim.getAttribute("loginUser")).getMenuList().get(0).getMenuId());
		// A 200 from a role handler shows the granted menu lets the user through the menu check;
		// after removal the same request is forwarded to commonMethodNotAllowed.
		assertEquals(200, post(kim, "/asvc/role/roleGroupNameSearch.miaps", "roleGrpNm", "x").getStatus());

		String history = post(admin, "/asvc/menu/menuRoleAdminRoleHistoryList.miaps", "searchUserNo", "9001").getContentAsString();
		// An open grant shows in ROLE_HISTORY as ' | 1. <start timestamp> ~ ' with nothing after
		// the tilde.
		assertTrue(history, history.matches(".*\"MENU_ID\":\"000002\".*\"ROLE_HISTORY\":\" \\| 1\\. \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d ~ \".*"));

		post(admin, "/asvc/menu/menuRoleAdminDeleteAll.miaps", "menuId", "000002", "roleTp", "UG", "grpIdList", "G-SALES");
		MockHttpServletResponse refused = post(login("kim", "kim-pw"), "/asvc/role/roleGroupNameSearch.miaps", "roleGrpNm", "x");
		assertEquals("/asvc/common/commonMethodNotAllowed.miaps?", refused.getForwardedUrl());
		history = post(admin, "/asvc/menu/menuRoleAdminRoleHistoryList.miaps", "searchUserNo", "9001").getContentAsString();
		// After removal the same entry carries both a start and an end timestamp, each 19
		// characters of digits, dashes, spaces and colons.
		assertTrue(history, history.matches(".*\"ROLE_HISTORY\":\" \\| 1\\. [-0-9 :]{19} ~ [-0-9 :]{19}\".*"));
	}

	@Test
	public void savingMenuFunctionsAnswersTheSavedMessage() throws Exception {
		MockHttpServletResponse saved = post(MinkTestServer.loginAsAdmin(), "/asvc/menu/menuAdminUpdateMenuFn.miaps", "menuId", "999999", "menuFunctionNm[]", "/asvc/none/none.miaps");
		// The body is decoded as UTF-8 explicitly because the expected message is non-ASCII,
		// rather than relying on the response's declared encoding.
		String answer = new String(saved.getContentAsByteArray(), StandardCharsets.UTF_8);
		assertTrue(answer, answer.contains("\"code\":\"OK\"") && answer.contains("\"msg\":\"저장되었습니다.\""));
	}

	/**
	 * Logs in through the real login handler rather than loginAsAdmin, and returns the session the
	 * request created so later calls act as that user.
	 */
	private static MockHttpSession login(String userId, String password) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/asvc/common/commonLoginUserWelcome.miaps");
		request.addParameter("userId", userId);
		request.addParameter("userPw", password);
		// Only a successful login redirects to commonMainView.miaps, so a refused login fails here
		// instead of in a later assertion.
		assertEquals("commonMainView.miaps?", MinkTestServer.adminAppCenter(request).getRedirectedUrl());
		return (MockHttpSession) request.getSession();
	}
}
