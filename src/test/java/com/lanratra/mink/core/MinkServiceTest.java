/*
 * Checks the server start and the gateway servlet MinkService. The start is expected to halt at
 * the license check, yet the settings and Spring beans are already loaded by then, which is why
 * the other tests can still call MinkTestServer.minkService. Requests are built by post, which
 * sends the XML as text/xml plus an optional Mink-Client-Type header. With "miaps" the answer is
 * plain text such as RETURN\ftrue, and without the header it is an XML rcmd document. saveDevice
 * and saveDeviceAs build saveDeviceInfo requests, and the device and user rows they produce are
 * read back over a direct connection.
 */
package com.lanratra.mink.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanratra.mink.MinkTestServer;
import com.lanratra.mink.commons.util.ApplicationContextUtil;
import com.lanratra.mink.commons.util.MinkContextParam;
import com.lanratra.mink.commons.util.MinkServletContextListener;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** Jobs: the server start (up to the license check) and the gateway servlet MinkService. */
public class MinkServiceTest {

	private static MockHttpServletRequest post(String xml, String clientType) {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/minkSvc");
		request.setContent(xml.getBytes(StandardCharsets.UTF_8));
		request.setContentType("text/xml");
		// A null client type sends no header at all, and that is the case that gets the XML
		// answer.
		if (clientType != null) request.addHeader("Mink-Client-Type", clientType);
		return request;
	}

	/**
	 * The deviceid goes into the attribute as given, so an empty string yields deviceid="", which
	 * the last test uses to get the -109 refusal.
	 */
	private static String saveDevice(String deviceId) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><mink version=\"1.1\" deviceid=\"" + deviceId + "\">"
				+ "<cmd classid=\"minkService\" refid=\"c1\"><unit mode=\"saveDeviceInfo\" refid=\"u1\">"
				+ "<param name=\"modelNo\" mode=\"in\" type=\"string\">SM-T1</param>"
				+ "<param name=\"osTp\" mode=\"in\" type=\"string\">android</param></unit></cmd></mink>";
	}

	@Test
	public void startLoadsTheSettingsAndSpringThenStopsAtTheLicenseCheck() throws Exception {
		RuntimeException failure = MinkTestServer.getStartFailure();
		assertNotNull("no license ships, so the start must stop", failure);
		// The failure's first stack frame must be inside MinkServletContextListener, showing that
		// the listener itself threw at the license step.
		assertEquals(MinkServletContextListener.class.getName(), failure.getStackTrace()[0].getClassName());
		// No license was loaded, yet the minkService bean exists, so Spring was up before the
		// stop.
		assertNull(MinkContextParam.MIAPS_LICENSE);
		assertNotNull(ApplicationContextUtil.getBean("minkService"));
		assertEquals("UTF-8", com.lanratra.mink.commons.util.MinkConfig.getConfig().getDefaultEncoding());
	}

	@Test
	public void versionRequestAnswersTheServerVersion() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/minkSvc");
		// The parameter is given with an empty value, and that is enough to get the version
		// answer.
		request.addParameter("version", "");
		String body = MinkTestServer.minkService(request).getContentAsString();
		assertTrue(body, body.contains("version: 5.0.0"));
	}

	@Test
	public void plainRequestRegistersTheDeviceAndAnswersAsXmlOrText() throws Exception {
		MockHttpServletResponse xml = MinkTestServer.minkService(post(saveDevice("dev-xml-1"), null));
		String body = new String(xml.getContentAsByteArray(), StandardCharsets.UTF_8);
		assertTrue(body, body.contains("<rcmd retcode=\"0\" refid=\"c1\"><runit refid=\"u1\" mode=\"saveDeviceInfo\">"));
		assertTrue(body, body.contains("<rcolh name=\"RETURN\" type=\"\" /></rcolhs><rcolbs count=\"1\"><rcolb><f><![CDATA[true]]></f>"));

		// The same device is saved a second time, with the miaps client type, and this second save
		// is what fills the upd_dt column checked below.
		MockHttpServletResponse text = MinkTestServer.minkService(post(saveDevice("dev-xml-1"), "miaps"));
		assertEquals("RETURN\ftrue", new String(text.getContentAsByteArray(), StandardCharsets.UTF_8));

		try (Connection conn = MinkTestServer.connect();
				ResultSet rs = conn.createStatement().executeQuery(
						"SELECT model_no, os_tp, active_st, upd_dt FROM miaps_device WHERE device_id = 'dev-xml-1'")) {
			assertTrue(rs.next());
			assertEquals("SM-T1", rs.getString(1));
			assertEquals("android", rs.getString(2));
			assertEquals("Y", rs.getString(3));
			assertNotNull("the second request updates the device", rs.getString(4));
		}
	}

	@Test
	public void aLaterSaveWithOnlyThePushFieldsKeepsTheDeviceFields() throws Exception {
		MinkTestServer.minkService(post(saveDevice("dev-kim-1"), "miaps"));
		String push = "<mink version=\"1.1\" deviceid=\"dev-kim-1\"><cmd classid=\"minkService\" refid=\"c1\"><unit mode=\"saveDeviceInfo\" refid=\"u1\">"
				+ "<param name=\"appName\" mode=\"in\" type=\"string\">com.kim</param><param name=\"pushType\" mode=\"in\" type=\"string\">fcm</param>"
				+ "<param name=\"pushKey\" mode=\"in\" type=\"string\">tok-1</param></unit></cmd></mink>";
		assertEquals("RETURN\ftrue", new String(MinkTestServer.minkService(post(push, "miaps")).getContentAsByteArray(), StandardCharsets.UTF_8));
		try (Connection conn = MinkTestServer.connect();
				ResultSet rs = conn.createStatement().executeQuery("SELECT model_no, os_tp FROM miaps_device WHERE device_id = 'dev-kim-1'")) {
			assertTrue(rs.next());
			assertEquals("SM-T1", rs.getString(1));
			assertEquals("android", rs.getString(2));
		}
	}

	private static String saveDeviceAs(String user, String password, String newUserName) {
		return "<mink version=\"1.1\" deviceid=\"dev-auth\" userid=\"" + user + "\" password=\"" + password + "\">"
				+ "<cmd classid=\"minkService\" refid=\"c1\"><unit mode=\"saveDeviceInfo\" refid=\"u1\">"
				+ (newUserName == null ? "" : "<param name=\"minkNewUserName\" mode=\"in\" type=\"string\">" + newUserName + "</param>")
				+ "</unit></cmd></mink>";
	}

	@Test
	public void userIsCheckedByPasswordAndMappedToTheDevice() throws Exception {
		try (Connection conn = MinkTestServer.connect()) {
			// user_pw holds the hex SHA-256 of the password, against which the clear password in
			// the request is checked.
			conn.createStatement().executeUpdate("INSERT INTO miaps_user (user_no, user_id, user_pw, delete_yn) VALUES (700, 'kim', '"
					+ com.lanratra.mink.commons.encryption.Sha256.encryptHex("secret") + "', 'N')");
			String wrong = new String(MinkTestServer.minkService(post(saveDeviceAs("kim", "guess", null), "miaps")).getContentAsByteArray(), StandardCharsets.UTF_8);
			// A wrong password and an unknown user id both answer code -302 and are told apart
			// only by the message text.
			assertEquals("[Error] -302:[-302] Invalid password", wrong);
			String unknown = new String(MinkTestServer.minkService(post(saveDeviceAs("lee", "x", null), "miaps")).getContentAsByteArray(), StandardCharsets.UTF_8);
			assertEquals("[Error] -302:[-302] Invalid userid", unknown);

			assertEquals("RETURN\ftrue", new String(MinkTestServer.minkService(post(saveDeviceAs("kim", "secret", null), "miaps")).getContentAsByteArray(), StandardCharsets.UTF_8));
			// An unknown user sent with an empty password and a minkNewUserName is accepted,
			// created under that name, and mapped to the device like kim.
			assertEquals("RETURN\ftrue", new String(MinkTestServer.minkService(post(saveDeviceAs("park", "", "Park"), "miaps")).getContentAsByteArray(), StandardCharsets.UTF_8));
			try (ResultSet rs = conn.createStatement().executeQuery(
					"SELECT u.user_id, u.user_nm FROM miaps_user_device d JOIN miaps_user u ON u.user_no = d.user_no WHERE d.device_id = 'dev-auth' ORDER BY u.user_id")) {
				assertTrue(rs.next());
				assertEquals("kim", rs.getString(1));
				assertTrue(rs.next());
				assertEquals("Park", rs.getString(2));
			}
		}
	}

	@Test
	public void requestWithoutDeviceIdIsRefusedWithTheEngineCode() throws Exception {
		// saveDevice("") sends an empty deviceid, and the XML answer carries retcode -109 with a
		// systemerror element.
		String body = new String(MinkTestServer.minkService(post(saveDevice(""), null)).getContentAsByteArray(), StandardCharsets.UTF_8);
		assertTrue(body, body.contains("retcode=\"-109\"><systemerror>[-109] No deviceid is specified.</systemerror>"));
	}
}
