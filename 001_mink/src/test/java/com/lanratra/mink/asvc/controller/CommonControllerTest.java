package com.lanratra.mink.asvc.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanratra.mink.MinkTestServer;
import com.lanratra.mink.asvc.dto.User;

import com.lanratra.mink.commons.login.MenuAuthInterceptor;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/** Jobs: admin login, session and logout; the menu check on every console request. */
public class CommonControllerTest {

	@Test
	public void adminLoginPutsTheUserAndItsMenusInTheSession() throws Exception {
		MockHttpSession session = MinkTestServer.loginAsAdmin();
		User user = (User) session.getAttribute("loginUser");
		assertEquals("admin", user.getUserId());
		assertEquals(29, user.getMenuList().size());
		assertTrue(user.getMenuListString(), user.getMenuListString().startsWith("user:1^role:2"));
	}

	@Test
	public void theSeededMenusLetTheSuperAdminReachEveryConsoleHandler() throws Exception {
		MockHttpSession session = MinkTestServer.loginAsAdmin();
		WebApplicationContext context = MinkTestServer.getAdminAppCenter().getWebApplicationContext();
		MenuAuthInterceptor interceptor = context.getAutowireCapableBeanFactory().createBean(MenuAuthInterceptor.class);
		int checked = 0;
		for (RequestMappingInfo info : context.getBean(RequestMappingHandlerMapping.class).getHandlerMethods().keySet()) {
			for (String url : info.getPatternsCondition().getPatterns()) {
				if (!url.startsWith("/asvc/") || url.startsWith("/asvc/common/")) continue;
				MockHttpServletRequest request = new MockHttpServletRequest("GET", url);
				request.setServletPath(url);
				request.setSession(session);
				MockHttpServletResponse response = new MockHttpServletResponse();
				assertTrue(url, interceptor.preHandle(request, response, null));
				checked++;
			}
		}
		assertTrue(checked > 200);
	}

	@Test
	public void dashboardAndSessionMenuDataAnswerAfterLogin() throws Exception {
		MockHttpSession session = MinkTestServer.loginAsAdmin();
		MockHttpServletRequest main = new MockHttpServletRequest("GET", "/asvc/common/commonMainView.miaps");
		main.setSession(session);
		MockHttpServletResponse response = MinkTestServer.adminAppCenter(main);
		assertEquals("/WEB-INF/jsp/asvc/common/commonMainView.jsp", response.getForwardedUrl());
		MockHttpServletRequest menus = new MockHttpServletRequest("GET", "/asvc/common/commonBoardMenuList.miaps");
		menus.setSession(session);
		menus.setParameter("userNo", "0");
		menus.setParameter("roleGrpId", "00000001");
		String json = MinkTestServer.adminAppCenter(menus).getContentAsString();
		assertTrue(json, json.contains("\"menuUrl\":\"/asvc/user/userListView.miaps\""));
	}

	@Test
	public void aConsoleRequestGoesThroughTheMenuCheck() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/asvc/user/userLicenseCount.miaps");
		request.setSession(MinkTestServer.loginAsAdmin());
		MockHttpServletResponse response = MinkTestServer.adminAppCenter(request);
		assertEquals(200, response.getStatus());
		assertTrue(response.getContentAsString(), response.getContentAsString().contains("licenseMaxLimit"));
	}
}
