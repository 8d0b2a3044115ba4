/*
 * Drives the hybrid emulator endpoints through MinkTestServer.adminAppCenter with mock requests,
 * and in one test over real HTTP to the DWR path. miapsSvc, updateApp and setDeviceInfo forward to
 * /minkSvc at the server named in the incoming request, so toThisServer sets that name and port to
 * the loopback test server. querySvc works on an SQLite file in the working directory, mobile
 * lists files and encrypts, and httpSvc sends outbound HTTP, checked here against a throwaway echo
 * server. Answers are checked mostly by substring.
 */
package com.lanratra.mink.connector.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanratra.mink.MinkTestServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** Job: the hybrid web emulator (/hybrid/*.miaps) sends the protocol to this server's /minkSvc and answers JSON. */
public class HybridEmulatorTest {

	/** A request whose server is the loopback HTTP server that serves /minkSvc, so that the emulator reaches it. */
	private static MockHttpServletRequest toThisServer(String url) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", url);
		request.setServerName("127.0.0.1");
		request.setServerPort(MinkTestServer.httpPort());
		return request;
	}

	@Test
	public void miapsSvcRunsAGatewayServiceThroughMinkSvc() throws Exception {
		MockHttpServletRequest request = toThisServer("/hybrid/miapsSvc.miaps");
		request.addParameter("classname", "com.lanratra.mink.connector.login.Ping");
		request.addParameter("methodname", "ping");
		request.addParameter("params", "{}");
		// Ping's answer is delimited text: the header errCode and errMsg, then S and OK, with
		// fields split by \b and rows by \f. trim drops surrounding whitespace.
		assertEquals("errCode\berrMsg\fS\bOK", MinkTestServer.adminAppCenter(request).getContentAsString().trim());
	}

	@Test
	public void updateAppAnswersTheLatestVersionThroughMinkSvc() throws Exception {
		MinkTestServer.sql("INSERT INTO miaps_app (app_id, app_nm, package_nm, platform_cd, delete_yn) VALUES (8601, 'Hy', 'com.hy.app', '2000012', 'N')",
				"INSERT INTO miaps_app_version (app_id, version_no, version_nm, app_file_nm, force_update_yn, delete_yn) VALUES (8601, 3, '3.0', 'hy3.apk', 'N', 'N')");
		MockHttpServletRequest request = toThisServer("/hybrid/updateApp.miaps");
		// values is one query-string-like parameter whose platform code and package name select
		// the seeded app.
		request.addParameter("values", "platform_cd=2000012&sw_name=com.hy.app");
		String answer = MinkTestServer.adminAppCenter(request).getContentAsString();
		// The answer must carry app id 8601 and version name 3.0.
		assertTrue(answer, answer.contains("8601") && answer.contains("3.0"));
	}

	@Test
	public void setDeviceInfoRegistersTheEmulatorsDeviceForTheUser() throws Exception {
		MockHttpServletRequest request = toThisServer("/hybrid/setDeviceInfo.miaps");
		request.addParameter("userid", "hybrid-user");
		request.addParameter("minkNewUserName", "Hybrid User");
		MockHttpServletResponse response = MinkTestServer.adminAppCenter(request);
		assertTrue(response.getContentAsString(), response.getContentAsString().contains("true"));
		// The cookie __hbu__ must be set on the response.
		assertNotNull("the emulator's user is kept in a cookie", response.getCookie("__hbu__"));
		try (Connection conn = MinkTestServer.connect(); ResultSet rs = conn.createStatement().executeQuery(
				"SELECT d.model_no FROM miaps_device d JOIN miaps_user_device ud ON ud.device_id = d.device_id"
				+ " JOIN miaps_user u ON u.user_no = ud.user_no WHERE u.user_id = 'hybrid-user'")) {
			assertTrue(rs.next());
			// The device is registered with model WebEmulator and linked to the user through
			// miaps_user_device.
			assertEquals("WebEmulator", rs.getString(1));
		}
	}

	@Test
	public void querySvcRunsSqlOnALocalSqliteFile() throws Exception {
		// query() names this file as its target, relative to the working directory. It is deleted
		// in finally so the next run's CREATE TABLE does not meet an existing memo table.
		File db = new File("sqlite.hybrid-test.db");
		try {
			// In execute mode the query is a JSON array of statements run in order.
			assertTrue(query("execute", "[\"CREATE TABLE memo (id INTEGER, txt TEXT)\", \"INSERT INTO memo VALUES (1, 'first')\"]").contains("SUCCESS"));
			String rows = query("select", "SELECT id, txt FROM memo");
			assertTrue(rows, rows.contains("\"first\""));
			// A query on a missing table reports -1 in the answer rather than throwing.
			assertTrue(query("select", "SELECT * FROM missing").contains("-1"));
		} finally {
			db.delete();
		}
	}

	@Test
	public void dwrMiapsHybridRunsAGatewayServiceThroughMinkSvc() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + MinkTestServer.httpPort()
				+ "/dwr/call/plaincall/MiapsHybrid.miapsSvc.dwr").openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "text/plain");
		// A DWR plain-call body with one line per key: one call to MiapsHybrid.miapsSvc whose
		// parameters are the class name, the method name, two empty strings and the callback name
		// cb, each marked with the string: type prefix.
		String body = "callCount=1\nnextReverseAjaxIndex=0\ninstanceId=0\npage=/hybrid.html\nhttpSessionId=\nscriptSessionId=\nc0-scriptName=MiapsHybrid\nc0-methodName=miapsSvc\nc0-id=0\n"
				+ "c0-param0=string:com.lanratra.mink.connector.login.Ping\nc0-param1=string:ping\nc0-param2=string:\nc0-param3=string:\nc0-param4=string:cb\nbatchId=0\n";
		conn.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		String reply = IOUtils.toString(conn.getInputStream(), StandardCharsets.UTF_8);
		// In the DWR script reply the \b separator appears as the two characters backslash and b,
		// so the test looks for them literally.
		assertTrue(reply, reply.contains("S\\bOK"));
	}

	@Test
	public void mobileListsFilesAndEncryptsLikeTheDevice() throws Exception {
		File dir = java.nio.file.Files.createTempDirectory("hybrid").toFile();
		java.nio.file.Files.write(new File(dir, "note.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
		// size 5 is the byte count of "hello", given as a string.
		String list = mobile("{\"type\":\"filelist\", \"param\":{\"path\":\"" + dir.getPath() + "\"}, \"pathconfig\":{}}");
		assertTrue(list, list.contains("\"filename\":\"note.txt\"") && list.contains("\"size\":\"5\""));

		String encrypted = mobile("{\"type\":\"encrypt\", \"param\":{\"type\":\"AES128\", \"data\":\"secret text\"}}");
		// 7 is the length of "res":", so the cipher text runs from just after it to the last quote
		// of the answer.
		String cipher = encrypted.substring(encrypted.lastIndexOf("\"res\":\"") + 7, encrypted.lastIndexOf('"'));
		String decrypted = mobile("{\"type\":\"decrypt\", \"param\":{\"type\":\"AES128\", \"data\":\"" + cipher + "\"}}");
		assertTrue(decrypted, decrypted.contains("\"res\":\"secret text\""));
	}

	@Test
	public void httpSvcSendsAUrlWithAQueryAsGetAndOneWithoutAsPostWithTheParam() throws Exception {
		HttpServer echo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		echo.createContext("/echo", exchange -> {
			// The reply is the method, a space and the request body, so a GET with no body echoes
			// "GET ".
			byte[] body = (exchange.getRequestMethod() + " " + IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		echo.start();
		try {
			String url = "http://127.0.0.1:" + echo.getAddress().getPort() + "/echo";
			// Each pair is the URL sent and the expected echo. With a query the URL goes out as
			// GET with no body. Without one it goes as POST with the param "hello" as its body.
			for (String[] sent : new String[][] { { url + "?q=1", "GET " }, { url, "POST hello" } }) {
				MockHttpServletRequest request = new MockHttpServletRequest("POST", "/hybrid/httpSvc.miaps");
				request.addParameter("url", sent[0]);
				request.addParameter("param", "hello");
				String reply = MinkTestServer.adminAppCenter(request).getContentAsString();
				assertTrue(reply, reply.contains("\"res\":\"" + sent[1] + "\""));
			}
		} finally {
			echo.stop(0);
		}
	}

	private static String mobile(String values) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/hybrid/mobile.miaps");
		request.addParameter("values", values);
		return MinkTestServer.adminAppCenter(request).getContentAsString();
	}

	private static String query(String mode, String sql) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/hybrid/querySvc.miaps");
		request.addParameter("mode", mode);
		request.addParameter("target", "sqlite.hybrid-test.db");
		request.addParameter("query", sql);
		return MinkTestServer.adminAppCenter(request).getContentAsString();
	}
}
