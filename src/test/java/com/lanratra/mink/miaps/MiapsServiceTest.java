/*
 * Exercises the miapsService gateway by building mink XML requests and running them through
 * MinkTestServer.minkService as a miaps client. unit turns name/value pairs into a unit element,
 * send wraps that unit in a cmd with an optional target and optional path info, and runclass puts
 * the classname and methodname params in front of the caller's pairs. These helpers are public
 * static, and the connector and EWS test classes reuse them. The agent test writes miaps.agent.hr
 * into the shared MinkConfig, and that key stays set after the test.
 */
package com.lanratra.mink.miaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanratra.mink.MinkTestServer;

import com.lanratra.mink.commons.util.MinkConfig;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/** Jobs: the miapsService gateway module (runclass, agent URLs, select and execute). */
public class MiapsServiceTest {

	/**
	 * Reads params as name, value pairs, so an odd count makes params[i + 1] throw. Values go
	 * inside CDATA and need no escaping; names go in raw. For example, unit("select", "name",
	 * "lee") gives one param named name holding lee inside a select unit with refid u1.
	 */
	public static String unit(String mode, String... params) {
		StringBuilder sb = new StringBuilder("<unit mode=\"").append(mode).append("\" refid=\"u1\">");
		for (int i = 0; i < params.length; i += 2) {
			sb.append("<param name=\"").append(params[i]).append("\" mode=\"in\" type=\"string\"><![CDATA[").append(params[i + 1]).append("]]></param>");
		}
		return sb.append("</unit>").toString();
	}

	/** Sends one cmd of the classid to the gateway as a miaps client and returns the answer text. */
	public static String send(String classid, String target, String unit, String pathInfo) throws Exception {
		// EchoConnector reads the dev-miaps deviceid of this header back as its deviceid param. A
		// null target leaves the target attribute out of the cmd.
		String xml = "<mink version=\"1.1\" deviceid=\"dev-miaps\"><cmd classid=\"" + classid + "\" refid=\"c1\""
				+ (target == null ? "" : " target=\"" + target + "\"") + ">" + unit + "</cmd></mink>";
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/minkSvc");
		request.setContent(xml.getBytes(StandardCharsets.UTF_8));
		request.setContentType("text/xml");
		request.addHeader("Mink-Client-Type", "miaps");
		// Most calls pass null here. The agent test passes "/hr", and the gateway then uses the
		// miaps.agent.hr entry.
		request.setPathInfo(pathInfo);
		return new String(MinkTestServer.minkService(request).getContentAsByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * The new array is four slots longer so that classname and methodname come first, and the
	 * caller's pairs are copied in from index 4.
	 */
	public static String runclass(String className, String methodName, String... params) throws Exception {
		String[] all = new String[params.length + 4];
		all[0] = "classname";
		all[1] = className;
		all[2] = "methodname";
		all[3] = methodName;
		System.arraycopy(params, 0, all, 4, params.length);
		return send("miapsService", "dataSource", unit("runclass", all), null);
	}

	@Test
	public void runclassCallsTheMethodWithTheHeaderAndUnitParamsAndTheTargetConnection() throws Exception {
		// EchoConnector builds the expected text from three sources: dev-miaps comes from the
		// header, kim comes from the unit param, and true shows that the dataSource target handed
		// it a java.sql.Connection.
		assertEquals("dev-miaps,kim,true", runclass(EchoConnector.class.getName(), "echo", "name", "kim"));
	}

	@Test
	public void runclassRefusesAClassOutsideTheAllowedPackages() throws Exception {
		// The class is refused before any method runs, and the gateway answers the -503 text.
		assertEquals("[-503] this classname is not Allowed.", runclass("java.lang.Runtime", "exec"));
	}

	@Test
	public void agentUrlsAreCalledWithTheParamsAndAnswerTheBody() throws Exception {
		// Port 0 lets the system pick a free port, which is read back on the next lines. The
		// handler echoes the method and the query so the assertions can see what the gateway sent.
		HttpServer agent = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		agent.createContext("/agent", exchange -> {
			byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		agent.start();
		try {
			String url = "http://127.0.0.1:" + agent.getAddress().getPort() + "/agent";
			// With no target, the agenturl param makes the gateway call that URL with GET. It adds
			// the unit params and the header deviceid to the query and answers with the body.
			String byParam = send("miapsService", null, unit("runclass", "agenturl", url, "name", "kim"), null);
			assertTrue(byParam, byParam.startsWith("GET ") && byParam.contains("name=kim") && byParam.contains("deviceid=dev-miaps"));

			// miaps.agent.<pathInfo> sends any unit of /minkSvc/<pathInfo> to its URL
			MinkConfig.getConfig().put("miaps.agent.hr", url);
			String byPath = send("miapsService", null, unit("select", "name", "lee"), "/hr");
			assertTrue(byPath, byPath.startsWith("GET ") && byPath.contains("name=lee"));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			agent.stop(0);
		}
	}

	@Test
	public void executeAnswersItsCountAndSelectTheRowsAsMsv() throws Exception {
		String insert = "<unit mode=\"execute\" refid=\"u1\"><param mode=\"in\" type=\"string\">"
				+ "INSERT INTO miaps_user (user_no, user_id, user_nm) VALUES (1801, 'msv1', 'Kim'), (1802, 'msv2', NULL)</param></unit>";
		// Two rows are inserted, so execute answers their count, 2.
		assertEquals("2", send("miapsService", "dataSource", insert, null));
		String select = "<unit mode=\"select\" refid=\"u1\"><param mode=\"in\" type=\"table\">"
				+ "SELECT user_no, user_nm FROM miaps_user WHERE user_no IN (1801, 1802) ORDER BY user_no</param></unit>";
		// Fields are split by \b and rows by \f, and the header row comes first. The NULL name of
		// user 1802 comes back as an empty field.
		assertEquals("user_no#\buser_nm\f1801\bKim\f1802\b\f", send("miapsService", "dataSource", select, null));
	}
}
