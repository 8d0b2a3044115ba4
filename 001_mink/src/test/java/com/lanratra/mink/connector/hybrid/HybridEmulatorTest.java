package com.lanratra.mink.connector.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanratra.mink.MinkTestServer;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** Job: the hybrid web emulator (/hybrid/*.miaps) sends the protocol to this server's /minkSvc and answers JSON. */
public class HybridEmulatorTest {

	@Test
	public void miapsSvcRunsAGatewayServiceThroughMinkSvc() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/hybrid/miapsSvc.miaps");
		request.setServerName("127.0.0.1");
		request.setServerPort(MinkTestServer.httpPort());
		request.addParameter("classname", "com.lanratra.mink.connector.login.Ping");
		request.addParameter("methodname", "ping");
		request.addParameter("params", "{}");
		assertEquals("errCode\berrMsg\fS\bOK", MinkTestServer.adminAppCenter(request).getContentAsString().trim());
	}

	@Test
	public void setDeviceInfoRegistersTheEmulatorsDeviceForTheUser() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/hybrid/setDeviceInfo.miaps");
		request.setServerName("127.0.0.1");
		request.setServerPort(MinkTestServer.httpPort());
		request.addParameter("userid", "hybrid-user");
		request.addParameter("minkNewUserName", "Hybrid User");
		MockHttpServletResponse response = MinkTestServer.adminAppCenter(request);
		assertTrue(response.getContentAsString(), response.getContentAsString().contains("true"));
		assertNotNull("the emulator's user is kept in a cookie", response.getCookie("__hbu__"));
		try (Connection conn = MinkTestServer.connect(); ResultSet rs = conn.createStatement().executeQuery(
				"SELECT d.model_no FROM miaps_device d JOIN miaps_user_device ud ON ud.device_id = d.device_id"
				+ " JOIN miaps_user u ON u.user_no = ud.user_no WHERE u.user_id = 'hybrid-user'")) {
			assertTrue(rs.next());
			assertEquals("WebEmulator", rs.getString(1));
		}
	}

	@Test
	public void querySvcRunsSqlOnALocalSqliteFile() throws Exception {
		File db = new File("sqlite.hybrid-test.db");
		try {
			assertTrue(query("execute", "[\"CREATE TABLE memo (id INTEGER, txt TEXT)\", \"INSERT INTO memo VALUES (1, 'first')\"]").contains("SUCCESS"));
			String rows = query("select", "SELECT id, txt FROM memo");
			assertTrue(rows, rows.contains("\"first\""));
			assertTrue(query("select", "SELECT * FROM missing").contains("-1"));
		} finally {
			db.delete();
		}
	}

	private static String query(String mode, String sql) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/hybrid/querySvc.miaps");
		request.addParameter("mode", mode);
		request.addParameter("target", "sqlite.hybrid-test.db");
		request.addParameter("query", sql);
		return MinkTestServer.adminAppCenter(request).getContentAsString();
	}
}
