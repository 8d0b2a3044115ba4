/*
 * Drives MiapsServiceBean end to end, the way a site's own servlet would use it. The XML request
 * is encrypted with the bean's encryptResponseData and read back through getContents and parseXml
 * into a flat parameter map. That map feeds saveDeviceLog, which writes a row to miaps_device_log.
 * The answer then goes out through writeResponseContents. The request's Content-Encoding header
 * chooses the cipher for both reading and answering, so the same key has to be passed at every
 * step.
 */
package com.lanratra.mink.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanratra.mink.MinkTestServer;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** Library piece: MiapsServiceBean, as a site's own servlet uses it: decode, parse, log, answer encoded. */
public class MiapsServiceBeanTest {

	@Test
	public void anEncryptedRequestIsReadLoggedAndAnsweredEncrypted() throws Exception {
		MinkTestServer.start();
		String key = "0123456789abcdef";
		MiapsServiceBean bean = new MiapsServiceBean();
		String xml = "<mink version=\"1.1\" deviceid=\"dev-bean\" userno=\"7\" packagenm=\"com.example.app\">"
				+ "<cmd classid=\"orders\" target=\"ORD\" refid=\"c1\"><unit mode=\"list\" refid=\"u1\">"
				+ "<param name=\"month\" mode=\"in\" type=\"string\">12</param></unit></cmd></mink>";

		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/orders");
		request.addHeader("Content-Encoding", "defaria128");
		request.setContent(bean.encryptResponseData(xml, "defaria128", key));
		// parseXml flattens the mink attributes, the unit mode and each param into one map, so
		// deviceid, mode and month end up side by side as keys.
		Map<String, Object> params = bean.parseXml(bean.getContents(request, key));
		assertEquals("dev-bean", params.get("deviceid"));
		assertEquals("list", params.get("mode"));
		assertEquals("12", params.get("month"));

		try (Connection conn = MinkTestServer.connect()) {
			// target_url comes from the cmd target and user_no from the userno attribute. As the
			// responses assertion shows, the form feed in the answer text is stored as a newline.
			bean.saveDeviceLog(params, "ok\frow", "0", null, conn);
			ResultSet rs = conn.createStatement().executeQuery("SELECT target_url, user_no, package_nm, responses FROM miaps_device_log WHERE device_id = 'dev-bean'");
			assertTrue(rs.next());
			assertEquals("ORD", rs.getString(1));
			assertEquals(7, rs.getLong(2));
			assertEquals("com.example.app", rs.getString(3));
			assertEquals("ok\nrow", rs.getString(4));
		}

		MockHttpServletResponse response = new MockHttpServletResponse();
		// The answer is encoded with the request's Content-Encoding, which is why it is decoded
		// below with the same encoding name and key.
		bean.writeResponseContents(request, response, "RETURN\ftrue", key);
		assertEquals("defaria128", response.getHeader("Content-Encoding"));
		byte[] body = response.getContentAsByteArray();
		assertEquals("RETURN\ftrue", new String(bean.getContents(body, body.length, "defaria128", key, false), StandardCharsets.UTF_8));
	}
}
