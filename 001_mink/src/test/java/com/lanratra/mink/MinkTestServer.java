package com.lanratra.mink;

import com.lanratra.mink.commons.util.MinkServletContextListener;
import com.lanratra.mink.core.DistributionService;
import com.lanratra.mink.core.MinkService;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.ServletContextEvent;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.servlet.DispatcherServlet;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Starts the server as the container would, once per test JVM: a fresh test database with the
 * shipped schema, then the real MinkServletContextListener on a mock servlet context whose
 * mink.home is the shipped home. The start stops at the license check (no license ships); the
 * tests then use the Spring context it had loaded, MinkService and the AdminAppCenter
 * DispatcherServlet initialised from the shipped WEB-INF XML.
 */
public final class MinkTestServer {

	/** The MariaDB server and the test database; -Dmink.test.db.server and -Dmink.test.db.name override them. */
	public static final String DB_SERVER = System.getProperty("mink.test.db.server", "jdbc:mariadb://127.0.0.1:3306/");
	public static final String DB_NAME = System.getProperty("mink.test.db.name", "mink_test");
	public static final String DB_USER = System.getProperty("mink.db.username", "root");
	public static final String DB_PASSWORD = System.getProperty("mink.db.password", "");

	/** The super administrator that the schema seeds, and its initial password (README). */
	public static final String ADMIN_ID = "admin";
	public static final String ADMIN_PASSWORD = "admin1234";

	private static MockServletContext servletContext;
	private static RuntimeException startFailure;
	private static MinkService minkService;
	private static DispatcherServlet adminAppCenter;
	private static Filter[] adminFilters;

	private MinkTestServer() {
	}

	public static synchronized MockServletContext start() throws Exception {
		if (servletContext != null) return servletContext;
		createDatabase();
		System.setProperty("mink.db.url", DB_SERVER + DB_NAME + "?useUnicode=true&characterEncoding=utf8");
		servletContext = new MockServletContext("file:" + new File("001_mink/src/main/webapp").getAbsolutePath());
		servletContext.addInitParameter("mink.home", new File("001_mink/mink-home").getAbsolutePath());
		try {
			new MinkServletContextListener().contextInitialized(new ServletContextEvent(servletContext));
		} catch (RuntimeException e) {
			startFailure = e;
		}
		minkService = new MinkService();
		minkService.init(new MockServletConfig(servletContext, "MinkService"));
		adminAppCenter = new DispatcherServlet();
		adminAppCenter.init(new MockServletConfig(servletContext, "AdminAppCenter"));
		adminFilters = new Filter[] { webXmlFilter("csrfFilter"), webXmlFilter("sessionFilter") };
		return servletContext;
	}

	/** What the listener threw; null if the start passed the license check. */
	public static RuntimeException getStartFailure() throws Exception {
		start();
		return startFailure;
	}

	public static Connection connect() throws Exception {
		return DriverManager.getConnection(DB_SERVER + DB_NAME, DB_USER, DB_PASSWORD);
	}

	/** Sends the request through MinkService (mapped at /minkSvc) and returns the response. */
	public static MockHttpServletResponse minkService(MockHttpServletRequest request) throws Exception {
		start();
		request.setServletPath("/minkSvc");
		MockHttpServletResponse response = new MockHttpServletResponse();
		minkService.service(request, response);
		return response;
	}

	public static DispatcherServlet getAdminAppCenter() throws Exception {
		start();
		return adminAppCenter;
	}

	/**
	 * Sends a request for the URL in its requestURI through CSRFFilter and SessionFilter, set up as web.xml
	 * sets them up, and the AdminAppCenter DispatcherServlet (mapped at *.miaps).
	 */
	public static MockHttpServletResponse adminAppCenter(MockHttpServletRequest request) throws Exception {
		start();
		request.setServletPath(request.getRequestURI());
		MockHttpServletResponse response = new MockHttpServletResponse();
		new MockFilterChain(adminAppCenter, adminFilters).doFilter(request, response);
		return response;
	}

	/** Logs in as the seeded super administrator through commonLoginUserWelcome and returns the session. */
	public static MockHttpSession loginAsAdmin() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(start(), "POST", "/asvc/common/commonLoginUserWelcome.miaps");
		request.setParameter("userId", ADMIN_ID);
		request.setParameter("userPw", ADMIN_PASSWORD);
		MockHttpServletResponse response = adminAppCenter(request);
		if (!"commonMainView.miaps?".equals(response.getRedirectedUrl()))
			throw new IllegalStateException("admin login failed: " + response.getForwardedUrl());
		return (MockHttpSession) request.getSession();
	}

	private static Filter webXmlFilter(String name) throws Exception {
		NodeList filters = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("001_mink/src/main/webapp/WEB-INF/web.xml")).getElementsByTagName("filter");
		for (int i = 0; i < filters.getLength(); i++) {
			Element filter = (Element) filters.item(i);
			if (!name.equals(filter.getElementsByTagName("filter-name").item(0).getTextContent().trim())) continue;
			MockFilterConfig config = new MockFilterConfig(servletContext, name);
			NodeList params = filter.getElementsByTagName("init-param");
			for (int j = 0; j < params.getLength(); j++) {
				Element param = (Element) params.item(j);
				config.addInitParameter(param.getElementsByTagName("param-name").item(0).getTextContent().trim(),
						param.getElementsByTagName("param-value").item(0).getTextContent().trim());
			}
			Filter f = (Filter) Class.forName(filter.getElementsByTagName("filter-class").item(0).getTextContent().trim()).newInstance();
			f.init(config);
			return f;
		}
		throw new IllegalArgumentException("no filter " + name + " in web.xml");
	}

	/** A new DistributionService initialised with web.xml's init-params, the given ones added or overriding. */
	public static DistributionService distributionService(Map<String, String> initParams) throws Exception {
		start();
		MockServletConfig config = new MockServletConfig(servletContext, "DistributionService");
		NodeList servlets = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("001_mink/src/main/webapp/WEB-INF/web.xml")).getElementsByTagName("servlet");
		for (int i = 0; i < servlets.getLength(); i++) {
			Element servlet = (Element) servlets.item(i);
			if (!"DistributionService".equals(servlet.getElementsByTagName("servlet-name").item(0).getTextContent())) continue;
			NodeList params = servlet.getElementsByTagName("init-param");
			for (int j = 0; j < params.getLength(); j++) {
				Element param = (Element) params.item(j);
				config.addInitParameter(param.getElementsByTagName("param-name").item(0).getTextContent(),
						param.getElementsByTagName("param-value").item(0).getTextContent());
			}
		}
		initParams.forEach(config::addInitParameter);
		DistributionService servlet = new DistributionService();
		servlet.init(config);
		return servlet;
	}

	private static void createDatabase() throws Exception {
		try (Connection conn = DriverManager.getConnection(DB_SERVER, DB_USER, DB_PASSWORD); Statement st = conn.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS " + DB_NAME);
			st.execute("CREATE DATABASE " + DB_NAME + " DEFAULT CHARACTER SET utf8mb4");
			st.execute("USE " + DB_NAME);
			String schema;
			try (InputStream in = MinkTestServer.class.getResourceAsStream("/db/mink-schema.sql")) {
				schema = IOUtils.toString(in, StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
			}
			for (String sql : schema.split(";")) {
				if (!sql.trim().isEmpty()) st.execute(sql);
			}
		}
	}
}
