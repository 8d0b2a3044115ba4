package com.lanratra.mink;

import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlButton;
import com.gargoylesoftware.htmlunit.html.HtmlForm;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.lanratra.mink.commons.util.MinkServletContextListener;
import com.lanratra.mink.core.DistributionService;
import com.lanratra.mink.core.MinkService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.directwebremoting.servlet.DwrServlet;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.jsp.JettyJspServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.servlet.listener.ContainerInitializer;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Starts the server as the container would, once per test JVM: a fresh test database with the
 * shipped schema, then the real MinkServletContextListener on a mock servlet context whose
 * mink.home is the shipped home. The start stops at the license check (no license ships); the
 * tests then use the Spring context it had loaded, MinkService (with web.xml's init-params) and the
 * AdminAppCenter DispatcherServlet initialised from the shipped WEB-INF XML.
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
	private static Server http;
	private static Filter[] adminFilters;

	private MinkTestServer() {
	}

	public static synchronized MockServletContext start() throws Exception {
		if (servletContext != null) return servletContext;
		createDatabase();
		System.setProperty("mink.db.url", DB_SERVER + DB_NAME + "?useUnicode=true&characterEncoding=utf8");
		servletContext = new MockServletContext("file:" + new File("src/main/webapp").getAbsolutePath());
		servletContext.addInitParameter("mink.home", new File("mink-home").getAbsolutePath());
		try {
			new MinkServletContextListener().contextInitialized(new ServletContextEvent(servletContext));
		} catch (RuntimeException e) {
			startFailure = e;
		}
		minkService = new MinkService();
		minkService.init(webXmlServletConfig("MinkService"));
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

	/**
	 * Serves MinkService (/minkSvc, web.xml's init-params), DWR (/dwr/*) and the AdminAppCenter DispatcherServlet
	 * (*.miaps, behind web.xml's CSRF and session filters, its views rendered by Jasper) behind web.xml's encoding
	 * filter at http://127.0.0.1:PORT, with the compact path of the README start, for callers that reach them over
	 * HTTP; returns PORT.
	 */
	public static synchronized int httpPort() throws Exception {
		start();
		if (http == null) {
			http = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
			ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
			context.setResourceBase("src/main/webapp");
			context.setCompactPath(true);
			context.addFilter(webXmlFilterHolder("encodingFilter"), "/*", EnumSet.of(DispatcherType.REQUEST));
			ServletHolder gateway = new ServletHolder(new MinkService());
			gateway.setInitParameters(webXmlServletParams("MinkService"));
			context.addServlet(gateway, "/minkSvc");
			context.addServlet(new ServletHolder(new DwrServlet()), "/dwr/*");
			context.addFilter(webXmlFilterHolder("csrfFilter"), "*.miaps", EnumSet.of(DispatcherType.REQUEST));
			context.addFilter(webXmlFilterHolder("sessionFilter"), "*.miaps", EnumSet.of(DispatcherType.REQUEST));
			context.addServlet(new ServletHolder(new HttpServlet() {
				@Override
				protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
					adminAppCenter.service(request, response);
				}
			}), "*.miaps");
			context.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE,
					servletContext.getAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE));
			context.setClassLoader(new URLClassLoader(new URL[0], MinkTestServer.class.getClassLoader()));
			context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
			context.addEventListener(ContainerInitializer.asContextListener(new JettyJasperInitializer()));
			ServletHolder jsp = context.addServlet(JettyJspServlet.class, "*.jsp");
			jsp.setInitParameter("scratchdir", Files.createTempDirectory("mink-jsp").toString());
			http.setHandler(context);
			http.start();
		}
		return ((ServerConnector) http.getConnectors()[0]).getLocalPort();
	}

	/** The URL of that path on the HTTP port. */
	public static String url(String path) throws Exception {
		return "http://127.0.0.1:" + httpPort() + path;
	}

	/** A browser on the HTTP port, logged in through the login form of that page (the console's or the app store's). */
	public static WebClient browser(String loginPage, String userId, String password) throws Exception {
		WebClient browser = new WebClient();
		HtmlForm login = browser.<HtmlPage>getPage(url(loginPage)).getForms().get(0);
		login.getInputByName("userId").setValueAttribute(userId);
		login.getInputByName("userPw").setValueAttribute(password);
		login.<HtmlButton>getFirstByXPath(".//button").click();
		return browser;
	}

	private static FilterHolder webXmlFilterHolder(String name) throws Exception {
		Map<String, String> initParams = webXmlInitParams("filter", name);
		FilterHolder filter = new FilterHolder(Class.forName(initParams.remove("filter-class")).asSubclass(Filter.class));
		filter.setInitParameters(initParams);
		return filter;
	}

	/** POSTs a protocol body to MinkService with the given headers (name, value, name, value...). */
	public static MockHttpServletResponse post(byte[] body, String... headers) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/minkSvc");
		request.setContent(body);
		request.setContentType("text/xml");
		for (int i = 0; i + 1 < headers.length; i += 2) {
			if (headers[i + 1] != null) request.addHeader(headers[i], headers[i + 1]);
		}
		return minkService(request);
	}

	/** Runs update statements on the test database. */
	public static void sql(String... statements) throws Exception {
		start();
		try (Connection conn = connect(); Statement st = conn.createStatement()) {
			for (String s : statements) st.executeUpdate(s);
		}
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

	/** The init-params web.xml gives the filter or servlet (kind "filter" or "servlet") of that name. */
	private static Map<String, String> webXmlInitParams(String kind, String name) throws Exception {
		NodeList elements = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/webapp/WEB-INF/web.xml")).getElementsByTagName(kind);
		for (int i = 0; i < elements.getLength(); i++) {
			Element element = (Element) elements.item(i);
			if (!name.equals(element.getElementsByTagName(kind + "-name").item(0).getTextContent().trim())) continue;
			Map<String, String> initParams = new LinkedHashMap<String, String>();
			NodeList params = element.getElementsByTagName("init-param");
			for (int j = 0; j < params.getLength(); j++) {
				Element param = (Element) params.item(j);
				initParams.put(param.getElementsByTagName("param-name").item(0).getTextContent().trim(),
						param.getElementsByTagName("param-value").item(0).getTextContent().trim());
			}
			initParams.put(kind + "-class", element.getElementsByTagName(kind + "-class").item(0).getTextContent().trim());
			return initParams;
		}
		throw new IllegalArgumentException("no " + kind + " " + name + " in web.xml");
	}

	private static Filter webXmlFilter(String name) throws Exception {
		Map<String, String> initParams = webXmlInitParams("filter", name);
		MockFilterConfig config = new MockFilterConfig(servletContext, name);
		Filter f = (Filter) Class.forName(initParams.remove("filter-class")).newInstance();
		initParams.forEach(config::addInitParameter);
		f.init(config);
		return f;
	}

	/** The config of the servlet of that name, with web.xml's init-params. */
	public static MockServletConfig webXmlServletConfig(String name) throws Exception {
		MockServletConfig config = new MockServletConfig(servletContext, name);
		webXmlServletParams(name).forEach(config::addInitParameter);
		return config;
	}

	private static Map<String, String> webXmlServletParams(String name) throws Exception {
		Map<String, String> webXml = webXmlInitParams("servlet", name);
		webXml.remove("servlet-class");
		return webXml;
	}

	/** A new DistributionService initialised with web.xml's init-params, the given ones added or overriding. */
	public static DistributionService distributionService(Map<String, String> initParams) throws Exception {
		start();
		MockServletConfig config = webXmlServletConfig("DistributionService");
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
