/*
 * Drives the admin console's login, logout, password recovery, menu check, file download and
 * dashboard handlers, then asserts on request attributes, session contents and the response the
 * handler wrote. The request helpers used here return the request itself, and the mock response is
 * read back from the request attribute "response", which the response helper unwraps. Several
 * tests first call UserControllerTest.login and insert users or groups, so they depend on the
 * shared test server and its database. One test changes a global MinkConfig entry and resets it to
 * empty in a finally block.
 */
package com.lanratra.mink.asvc.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.lanratra.mink.MinkTestServer;
import com.lanratra.mink.asvc.dto.User;

import com.lanratra.mink.commons.login.MenuAuthInterceptor;
import com.lanratra.mink.commons.util.MessageUtil;
import com.lanratra.mink.commons.util.MinkConfig;

import com.lanratra.mink.asvc.dto.App;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/** Jobs: admin login, session and logout; the menu check on every console request. */
public class CommonControllerTest {

	/** Posts the login form; the response is the request's attribute "response". */
	static MockHttpServletRequest login(String userId, String userPw) throws Exception {
		// The null session makes each call a fresh, unauthenticated login attempt; form fields go
		// in as alternating name/value strings.
		return UserControllerTest.send(null, "/asvc/common/commonLoginUserWelcome.miaps", "userId", userId, "userPw", userPw);
	}

	/**
	 * The cast is unchecked, so this only works on requests made by the UserControllerTest send
	 * helpers, which put the response in that attribute.
	 */
	private static MockHttpServletResponse response(MockHttpServletRequest request) {
		return (MockHttpServletResponse) request.getAttribute("response");
	}

	@Test
	public void wrongPasswordsAreCountedAndTheFifthLocksTheAccount() throws Exception {
		UserControllerTest.login();
		// The correct password for each inserted user is its id followed by "-pw", as the
		// successful logins of group.admin and store.user below show.
		UserControllerTest.insertUser("locked.user", "adminYn", "Y");
		// First wrong attempt: the error code is set, the request is forwarded back to the login
		// view and no loginUser is stored.
		MockHttpServletRequest wrong = login("locked.user", "nope");
		assertEquals("ERR_INVALID_PW", wrong.getAttribute("errCode"));
		assertEquals("commonLoginView.miaps?", response(wrong).getForwardedUrl());
		assertNull(wrong.getSession().getAttribute("loginUser"));
		// Four more wrong attempts make five in all; after them even the correct password is
		// rejected with ERR_PASSCNT_OVER instead of logging in.
		for (int i = 0; i < 4; i++) login("locked.user", "nope");
		assertEquals("ERR_PASSCNT_OVER", login("locked.user", "locked.user-pw").getAttribute("errCode"));
		// An unknown id is reported with its own code, distinct from a wrong password.
		assertEquals("ERR_USER_NOT_EXIST", login("no.such.user", "x").getAttribute("errCode"));
	}

	@Test
	public void aRequestWithoutSessionIsSentToTheLoginPageUnlessTheLoginCookieIsThere() throws Exception {
		MockHttpServletRequest bare = UserControllerTest.send(null, "/asvc/user/userLicenseCount.miaps");
		// Without a session the console does not redirect; it answers with a script that sends the
		// browser to the logout URL.
		assertTrue(response(bare).getContentAsString().contains("location.href='/asvc/common/commonLogout.miaps?'"));
		// Logout, also sent without a session, redirects to the login view.
		assertEquals("commonLoginView.miaps?", response(UserControllerTest.send(null, "/asvc/common/commonLogout.miaps")).getRedirectedUrl());

		MockHttpServletRequest login = login(MinkTestServer.ADMIN_ID, MinkTestServer.ADMIN_PASSWORD);
		MockHttpServletRequest withCookie = new MockHttpServletRequest("GET", "/asvc/user/userLicenseCount.miaps");
		// Only the _lu_ cookie from the login response is carried over, and the new request has no
		// session, so the login has to be rebuilt from the cookie.
		withCookie.setCookies(response(login).getCookie("_lu_"));
		String json = MinkTestServer.adminAppCenter(withCookie).getContentAsString();
		assertTrue(json, json.contains("licenseMaxLimit"));
		// The admin User now sits in the request's new session, which shows the cookie restored
		// the login.
		assertEquals("admin", ((User) withCookie.getSession().getAttribute("loginUser")).getUserId());
	}

	@Test
	public void aRequestReferredByAnotherSiteIsRefused() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(MinkTestServer.start(), "GET", "/asvc/user/userLicenseCount.miaps");
		request.setSession(MinkTestServer.loginAsAdmin());
		// A valid admin session is not enough: a Referer from another host forwards the request to
		// the method-not-allowed page instead of the handler.
		request.addHeader("Referer", "http://elsewhere.example/page");
		assertEquals("/asvc/common/commonMethodNotAllowed.miaps?", MinkTestServer.adminAppCenter(request).getForwardedUrl());
	}

	@Test
	public void aGroupAdminWithoutMenusIsRefused() throws Exception {
		UserControllerTest.login();
		String group = UserControllerTest.insertGroup("Admins", "0");
		// adminYn is N, and the user only belongs to the new group; the login still succeeds and
		// redirects to the main view.
		UserControllerTest.insertUser("group.admin", "adminYn", "N", "userGroupMember.grpId", group);
		MockHttpServletRequest login = login("group.admin", "group.admin-pw");
		assertEquals("commonMainView.miaps?", response(login).getRedirectedUrl());
		MockHttpSession session = (MockHttpSession) login.getSession();
		// The menu check then refuses this user: the JSON handler is forwarded to
		// method-not-allowed, the list view is redirected to the login view, and the refusal page
		// itself renders the 405 JSP.
		assertEquals("/asvc/common/commonMethodNotAllowed.miaps?",
				response(UserControllerTest.send(session, "/asvc/user/userLicenseCount.miaps")).getForwardedUrl());
		assertEquals("/asvc/common/commonLoginView.miaps?",
				response(UserControllerTest.send(session, "/asvc/user/userListView.miaps")).getRedirectedUrl());
		assertEquals("/WEB-INF/jsp/error/405.jsp",
				response(UserControllerTest.send(session, "/asvc/common/commonMethodNotAllowed.miaps")).getForwardedUrl());
	}

	@Test
	public void aConfiguredLegacyLoginRunsFirst() throws Exception {
		// MinkConfig is global state seen by every test, which is why the finally block resets the
		// processor to empty; while "legacyLogin" is set, even the correct admin password is
		// forwarded back to the login view with the login-fail message.
		MinkConfig.getConfig().put("interface.login.processor", "legacyLogin");
		try {
			MockHttpServletRequest login = login(MinkTestServer.ADMIN_ID, MinkTestServer.ADMIN_PASSWORD);
			assertEquals("commonLoginView.miaps?", response(login).getForwardedUrl());
			assertEquals(MessageUtil.getMessage("mink.message.login.fail"), login.getAttribute("msg"));
		} finally {
			MinkConfig.getConfig().put("interface.login.processor", "");
		}
	}

	@Test
	public void filesOfTheWebAppDownloadButNothingOutsideIt() throws Exception {
		MockHttpSession session = MinkTestServer.loginAsAdmin();
		// The reference bytes come from the source tree by a relative path, so the test must run
		// with the project root as working directory.
		byte[] sample = Files.readAllBytes(Paths.get("src/main/webapp/asvc/PushSample.csv"));
		assertArrayEquals(sample, response(UserControllerTest.send(session, "/asvc/common/commonDownloadFile.miaps", "path", "/asvc/PushSample.csv"))
				.getContentAsByteArray());
		// The push sample download returns the same bytes as the common download for this path
		// inside the web app.
		assertArrayEquals(sample, response(UserControllerTest.send(session, "/asvc/push/pushSampleDownloadFile.miaps", "path", "/asvc/PushSample.csv"))
				.getContentAsByteArray());
		// A path that climbs out with ../ is forwarded to the common error view with an exception
		// message starting "Invalid download path".
		MockHttpServletRequest outside = UserControllerTest.send(session, "/asvc/common/commonDownloadFile.miaps", "path", "/../../pom.xml");
		assertEquals("/WEB-INF/jsp/asvc/common/commonErrorView.jsp", response(outside).getForwardedUrl());
		assertTrue(String.valueOf(outside.getAttribute("exceptionMessage")).startsWith("Invalid download path"));
		// nor the web app's own settings and classes
		MockHttpServletRequest settings = UserControllerTest.send(session, "/asvc/common/commonDownloadFile.miaps", "path", "/WEB-INF/web.xml");
		assertTrue(String.valueOf(settings.getAttribute("exceptionMessage")).startsWith("Invalid download path"));
	}

	@Test
	public void appCenterLoginNeedsNoAdminRights() throws Exception {
		UserControllerTest.login();
		// adminYn is empty, yet the app-center login succeeds, redirects to the client list and
		// stores the User in the session.
		UserControllerTest.insertUser("store.user", "adminYn", "");
		MockHttpServletRequest login = UserControllerTest.send(null, "/app/common/commonAppLoginUserWelcome.miaps", "userId", "store.user", "userPw", "store.user-pw");
		assertTrue(response(login).getRedirectedUrl().startsWith("../appClientListView.miaps?"));
		assertEquals("store.user", ((User) login.getSession().getAttribute("loginUser")).getUserId());
		// A wrong password on this path yields the same ERR_INVALID_PW code as the console login.
		assertEquals("ERR_INVALID_PW", UserControllerTest.send(null, "/app/common/commonAppLoginUserWelcome.miaps", "userId", "store.user",
				"userPw", "x").getAttribute("errCode"));
		// The app-center logout redirects to its own login view, relative to the /app/common path.
		assertEquals("./commonAppLoginView.miaps", response(UserControllerTest.send((MockHttpSession) login.getSession(),
				"/app/common/commonAppLogout.miaps")).getRedirectedUrl());
	}

	@Test
	public void aForgottenPasswordIsResetToTheUserIdByTheRightAnswer() throws Exception {
		UserControllerTest.login();
		// insertUser returns the new user number, which the question lookup must report back.
		long userNo = UserControllerTest.insertUser("forgetful", "adminYn", "Y", "passQuest", "First pet?", "passAnsw", "Rex");
		// The question lookup needs no session; it takes only the user id and answers with JSON.
		JsonNode question = UserControllerTest.json(null, "/asvc/common/commonLoginUserSearchUserPw.miaps", "userId", "forgetful");
		assertEquals("First pet?", question.get("loginUser").get("passQuest").asText());
		assertEquals(userNo, question.get("loginUser").get("userNo").asLong());
		// A wrong answer yields result -1 and the right one 1; after the right answer the password
		// equals the user id, so login("forgetful", "forgetful") reaches the main view.
		assertEquals(-1, UserControllerTest.json(null, "/asvc/common/commonLoginUserSearchUserPwUpdate.miaps", "userNo", "" + userNo,
				"passAnsw", "Tom").get("result").asInt());
		assertEquals(1, UserControllerTest.json(null, "/asvc/common/commonLoginUserSearchUserPwUpdate.miaps", "userNo", "" + userNo,
				"passAnsw", "Rex").get("result").asInt());
		assertEquals("commonMainView.miaps?", response(login("forgetful", "forgetful")).getRedirectedUrl());
		// The reset leaves the question in place.
		question = UserControllerTest.json(null, "/asvc/common/commonLoginUserSearchUserPw.miaps", "userId", "forgetful");
		assertEquals("First pet?", question.get("loginUser").get("passQuest").asText());
	}

	@Test
	public void adminLoginPutsTheUserAndItsMenusInTheSession() throws Exception {
		MockHttpSession session = MinkTestServer.loginAsAdmin();
		User user = (User) session.getAttribute("loginUser");
		assertEquals("admin", user.getUserId());
		// The seeded admin has 29 menus and the joined menu string has a fixed start, so changing
		// the seed menus or their order breaks these asserts.
		assertEquals(29, user.getMenuList().size());
		assertTrue(user.getMenuListString(), user.getMenuListString().startsWith("user:1^role:2"));
	}

	@Test
	public void theSeededMenusLetTheSuperAdminReachEveryConsoleHandler() throws Exception {
		MockHttpSession session = MinkTestServer.loginAsAdmin();
		WebApplicationContext context = MinkTestServer.getAdminAppCenter().getWebApplicationContext();
		// createBean builds and autowires a new interceptor from the admin app-center context,
		// separate from any instance registered there.
		MenuAuthInterceptor interceptor = context.getAutowireCapableBeanFactory().createBean(MenuAuthInterceptor.class);
		int checked = 0;
		for (RequestMappingInfo info : context.getBean(RequestMappingHandlerMapping.class).getHandlerMethods().keySet()) {
			for (String url : info.getPatternsCondition().getPatterns()) {
				// Every URL pattern of every mapped handler is tried, skipping those outside
				// /asvc/ and those under /asvc/common/.
				if (!url.startsWith("/asvc/") || url.startsWith("/asvc/common/")) continue;
				MockHttpServletRequest request = new MockHttpServletRequest("GET", url);
				// The mock request does not derive the servlet path from the URI, so it is set
				// explicitly to the URL.
				request.setServletPath(url);
				request.setSession(session);
				MockHttpServletResponse response = new MockHttpServletResponse();
				// The URL is the failure message, naming the first handler the admin's menus do
				// not reach.
				assertTrue(url, interceptor.preHandle(request, response, null));
				checked++;
			}
		}
		// The lower bound stops the loop from passing while checking nothing, for instance if the
		// mapping bean or the prefix changed.
		assertTrue(checked > 200);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void dashboardAndSessionMenuDataAnswerAfterLogin() throws Exception {
		try (Connection conn = MinkTestServer.connect(); Statement st = conn.createStatement()) {
			st.execute("INSERT INTO miaps_app (app_id, app_nm, package_nm, delete_yn, reg_dt) VALUES (99901, 'Dash app', 'com.example.dash', 'N', '29990101000000')");
			// log_tm is the current time, so the single log row for the new package is recent.
			st.execute("INSERT INTO miaps_device_log (log_tm, device_id, package_nm) VALUES (" + System.currentTimeMillis() + ", 'dash-dev', 'com.example.dash')");
		}
		MockHttpSession session = MinkTestServer.loginAsAdmin();
		MockHttpServletRequest main = UserControllerTest.send(session, "/asvc/common/commonMainView.miaps");
		assertEquals("/WEB-INF/jsp/asvc/common/commonMainView.jsp", response(main).getForwardedUrl());
		boolean listed = false;
		// |= keeps listed true once any app name matches.
		for (App app : (List<App>) main.getAttribute("appList")) listed |= "Dash app".equals(app.getAppNm());
		assertTrue("the dashboard lists the new app", listed);
		List<Map<String, Object>> recent = (List<Map<String, Object>>) main.getAttribute("userDeviceRecentList");
		Map<String, Object> today = null;
		for (Map<String, Object> row : recent) {
			// Recent rows label the package as name[xN] (package); the row for the new app is
			// picked out, and its ACCENT_CNT must be 1, the one log row inserted.
			if ("Dash app[x1] (com.example.dash)".equals(row.get("PACKAGE_NM"))) today = row;
		}
		assertEquals(1L, ((Number) today.get("ACCENT_CNT")).longValue());
		MockHttpServletRequest menus = new MockHttpServletRequest("GET", "/asvc/common/commonBoardMenuList.miaps");
		menus.setSession(session);
		menus.setParameter("userNo", "0");
		// The board menu list is asked for user 0 and a role group id; its JSON must hold the user
		// list view's URL.
		menus.setParameter("roleGrpId", "00000001");
		String json = MinkTestServer.adminAppCenter(menus).getContentAsString();
		assertTrue(json, json.contains("\"menuUrl\":\"/asvc/user/userListView.miaps\""));
	}

	@Test
	public void aConsoleRequestGoesThroughTheMenuCheck() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/asvc/user/userLicenseCount.miaps");
		request.setSession(MinkTestServer.loginAsAdmin());
		MockHttpServletResponse response = MinkTestServer.adminAppCenter(request);
		// A plain admin session passes the menu check, and the handler answers 200 with the
		// license JSON.
		assertEquals(200, response.getStatus());
		assertTrue(response.getContentAsString(), response.getContentAsString().contains("licenseMaxLimit"));
	}
}
