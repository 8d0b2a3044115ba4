/*
 * Tests the protocol gateway behind MinkService. Each test posts a saveDeviceInfo or runclass
 * request and checks the reply text, the JSON, or the database rows it wrote. Content-Encoding
 * chooses the compression and encryption, and the reply must come back in the same encoding. The
 * tests also cover the xecure session parameters, attachments separated by
 * Mink-Attachment-Boundary, the hybrid JSON reply, and device rules driven by MinkConfig. Config
 * is shared by all tests, so every test that changes a value resets it in a finally block.
 */
package com.lanratra.mink.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lanratra.mink.MinkTestServer;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.core.protocol.AESProtocolEncryptor;
import com.lanratra.mink.core.protocol.Attachment;
import com.lanratra.mink.core.protocol.ProtocolEncryptorHelper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterOutputStream;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** Job 1: the protocol call through MinkService, with its Content-Encodings, client types and attachments. */
public class GatewayProtocolTest {

	/**
	 * A minimal request that the server answers with "RETURN\ftrue".
	 */
	private static final String SAVE_DEVICE = "<mink version=\"1.1\" deviceid=\"dev-enc\"><cmd classid=\"minkService\" refid=\"c1\">"
			+ "<unit mode=\"saveDeviceInfo\" refid=\"u1\"><param name=\"modelNo\" mode=\"in\" type=\"string\">M1</param></unit></cmd></mink>";

	static byte[] deflate(byte[] data) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The stream is closed by try-with-resources before the bytes are read, which finishes the
		// zlib stream. inflate reverses it the same way.
		try (DeflaterOutputStream out = new DeflaterOutputStream(bos)) {
			out.write(data);
		}
		return bos.toByteArray();
	}

	static byte[] inflate(byte[] data) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (InflaterOutputStream out = new InflaterOutputStream(bos)) {
			out.write(data);
		}
		return bos.toByteArray();
	}

	/**
	 * Every body except deflate is deflated and then encrypted. defdes uses the overload without
	 * an encoding name, and the others pass their encoding. The reply is decrypted with the
	 * session id "sid" sent in Encoding-Session-Id, then inflated.
	 */
	private static String call(String encoding) throws Exception {
		byte[] xml = SAVE_DEVICE.getBytes(StandardCharsets.UTF_8);
		byte[] body;
		if ("deflate".equals(encoding)) body = deflate(xml);
		else if ("defdes".equals(encoding)) body = ProtocolEncryptorHelper.encrypt(deflate(xml));
		else body = ProtocolEncryptorHelper.encrypt(deflate(xml), null, encoding);
		MockHttpServletResponse response = MinkTestServer.post(body, "Mink-Client-Type", "miaps", "Content-Encoding", encoding,
				"Encoding-Session-Id", "sid");
		byte[] res = response.getContentAsByteArray();
		assertEquals(encoding, encoding, response.getHeader("Content-Encoding"));
		if ("defdes".equals(encoding)) res = ProtocolEncryptorHelper.decrypt(res, "sid", null);
		else if (!"deflate".equals(encoding)) res = ProtocolEncryptorHelper.decrypt(res, "sid", null, encoding);
		return new String(inflate(res), StandardCharsets.UTF_8);
	}

	@Test
	public void compressedAndEncryptedRequestsAreAnsweredInTheSameEncoding() throws Exception {
		for (String encoding : new String[] { "deflate", "defaes128", "defaes256", "defdes", "defseed" }) {
			assertEquals(encoding, "RETURN\ftrue", call(encoding));
		}
	}

	@Test
	public void xecureRequestIsReadFromParameterPAndAnsweredForTheSessionOfQ() throws Exception {
		// The q parameter carries the session. The helper request exists only to hand q to
		// encrypt.
		String session = "S123456789012345678901234567890123456789012345";
		MockHttpServletRequest helper = new MockHttpServletRequest();
		helper.addParameter("q", session);
		byte[] p = ProtocolEncryptorHelper.encrypt(SAVE_DEVICE.getBytes(StandardCharsets.UTF_8), helper, "defxecure");

		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/minkSvc");
		request.addHeader("Content-Encoding", "defxecure");
		request.addHeader("Mink-Client-Type", "miaps");
		request.addParameter("q", session);
		request.addParameter("p", new String(p, StandardCharsets.UTF_8));
		byte[] res = MinkTestServer.minkService(request).getContentAsByteArray();

		// The reply's bytes are decrypted by putting them in p of a new request with the same q.
		MockHttpServletRequest reply = new MockHttpServletRequest();
		reply.addParameter("q", session);
		reply.addParameter("p", new String(res, StandardCharsets.UTF_8));
		assertEquals("RETURN\ftrue", new String(ProtocolEncryptorHelper.decrypt(null, null, reply, "defxecure"), StandardCharsets.UTF_8));
	}

	@Test
	public void requestEncryptedWithAnotherKeyFailsWithoutRunningTheCommand() throws Exception {
		// Encrypting with another AES key must fail the call, and the absence of a dev-wrong-key
		// device row shows the command never ran.
		byte[] body = new AESProtocolEncryptor("fedcba9876543210").encrypt(deflate(SAVE_DEVICE.replace("dev-enc", "dev-wrong-key").getBytes(StandardCharsets.UTF_8)));
		MockHttpServletResponse response = MinkTestServer.post(body, "Mink-Client-Type", "miaps", "Content-Encoding", "defaes128");
		assertNotEquals(200, response.getStatus());
		try (java.sql.Connection conn = MinkTestServer.connect();
				java.sql.ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM miaps_device WHERE device_id = 'dev-wrong-key'")) {
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
	}

	/** A runclass service that takes the request's attachments. */
	public static class Echo {
		/**
		 * runclass calls this with the request params, a connection and the attachments. It
		 * answers greeting:filename=contents of the first attachment.
		 */
		public String echo(Map<String, String> params, Object connection, Attachment[] attachs) throws Exception {
			return params.get("greeting") + ":" + attachs[0].getFileName() + "=" + new String(Files.readAllBytes(attachs[0].getFile().toPath()), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void hybridClientGetsJsonAndRunclassServicesGetTheAttachments() throws Exception {
		// Whitespace is removed so the JSON compares independently of formatting. A boundary with
		// no part after it gives the same answer.
		String json = MinkTestServer.post(SAVE_DEVICE.getBytes(StandardCharsets.UTF_8), "Mink-Client-Type", "hybrid").getContentAsString().replaceAll("\\s", "");
		assertEquals("{\"code\":200,\"res\":[{\"RETURN\":\"true\"}]}", json);
		// an attachment boundary with no attachment after the request
		json = MinkTestServer.post((SAVE_DEVICE + "\r\n--BND--\r\n").getBytes(StandardCharsets.UTF_8), "Mink-Client-Type", "hybrid", "Mink-Attachment-Boundary", "BND")
				.getContentAsString().replaceAll("\\s", "");
		assertEquals("{\"code\":200,\"res\":[{\"RETURN\":\"true\"}]}", json);

		String xml = "<mink version=\"1.1\" deviceid=\"dev-enc\"><cmd classid=\"miapsService\" refid=\"c1\"><unit mode=\"runclass\" refid=\"u1\">"
				+ "<param name=\"classname\" mode=\"in\" type=\"string\">" + Echo.class.getName() + "</param>"
				+ "<param name=\"methodname\" mode=\"in\" type=\"string\">echo</param>"
				+ "<param name=\"greeting\" mode=\"in\" type=\"string\">hi</param></unit></cmd></mink>\r\n";
		// The XML request comes first, and the attachment part follows the boundary.
		String body = xml + "--BND\r\nContent-Type: text/plain; name=\"a.txt\"\r\nContent-Disposition: attachment; filename=\"a.txt\"\r\n\r\n"
				+ "file body\r\n--BND--\r\n";
		MinkConfig config = MinkConfig.getConfig();
		String allowed = config.get("miaps.connector.allowed.package");
		try {
			// Echo's package must be in the allowed list for runclass to load it, and uploads need
			// a temp folder. Both values are restored in the finally block.
			config.put("miaps.connector.allowed.package", allowed + "," + Echo.class.getPackage().getName());
			config.put("file.upload.temp.dir", Files.createTempDirectory("mink-att").toString());
			String text = MinkTestServer.post(body.getBytes(StandardCharsets.UTF_8), "Mink-Client-Type", "miaps", "Mink-Attachment-Boundary", "BND")
					.getContentAsString();
			assertTrue(text, text.startsWith("hi:a.txt=file body"));
		} finally {
			config.put("file.upload.temp.dir", "[default]");
			config.put("miaps.connector.allowed.package", allowed);
		}
	}

	/**
	 * Every request uses the same device id with a different user and an empty password.
	 */
	private static String asUser(String user) {
		return "<mink version=\"1.1\" deviceid=\"dev-shared\" userid=\"" + user + "\" password=\"\"><cmd classid=\"minkService\" refid=\"c1\">"
				+ "<unit mode=\"saveDeviceInfo\" refid=\"u1\"><param name=\"minkNewUserName\" mode=\"in\" type=\"string\">" + user + "</param></unit></cmd></mink>";
	}

	@Test
	public void secondUserOnADeviceIsRefusedUnlessTheDeviceMayHaveManyUsers() throws Exception {
		MinkConfig config = MinkConfig.getConfig();
		try {
			// With multi-user off, the first user is accepted and a second one on the same device
			// gets -305. With it back on, the second one is accepted.
			config.put("allow.device.to.multi.user", "false");
			assertEquals("RETURN\ftrue", MinkTestServer.post(asUser("first").getBytes(StandardCharsets.UTF_8), "Mink-Client-Type", "miaps").getContentAsString());
			String second = MinkTestServer.post(asUser("second").getBytes(StandardCharsets.UTF_8), "Mink-Client-Type", "miaps").getContentAsString();
			assertTrue(second, second.startsWith("[Error] -305:"));
			config.put("allow.device.to.multi.user", "true");
			assertEquals("RETURN\ftrue", MinkTestServer.post(asUser("second").getBytes(StandardCharsets.UTF_8), "Mink-Client-Type", "miaps").getContentAsString());
		} finally {
			config.put("allow.device.to.multi.user", "true");
		}
	}

	@Test
	public void deviceUnusedLongerThanTheAccessTermIsSuspended() throws Exception {
		MinkConfig config = MinkConfig.getConfig();
		// The last access value lies long before now, so a one-month term is exceeded. The answer
		// is -303, and the device row's active_st becomes N.
		MinkTestServer.sql("INSERT INTO miaps_user (user_no, user_id, delete_yn) VALUES (806, 'old', 'N')",
				"INSERT INTO miaps_device (device_id, active_st, delete_yn) VALUES ('dev-old', 'Y', 'N')",
				"INSERT INTO miaps_user_device (user_no, device_id, last_access_dt) VALUES (806, 'dev-old', '20000101000000')");
		String xml = "<mink version=\"1.1\" deviceid=\"dev-old\" userid=\"old\" password=\"\"><cmd classid=\"minkService\" refid=\"c1\">"
				+ "<unit mode=\"saveDeviceInfo\" refid=\"u1\"/></cmd></mink>";
		try {
			config.put("disallowed.access.term.by.device", "1");
			String answer = MinkTestServer.post(xml.getBytes(StandardCharsets.UTF_8), "Mink-Client-Type", "miaps").getContentAsString();
			assertEquals("[Error] -303:[-303] Too old to access with device in period 1 months.", answer);
			try (java.sql.Connection conn = MinkTestServer.connect();
					java.sql.ResultSet rs = conn.createStatement().executeQuery("SELECT active_st FROM miaps_device WHERE device_id = 'dev-old'")) {
				rs.next();
				assertEquals("N", rs.getString(1));
			}
		} finally {
			config.put("disallowed.access.term.by.device", "0");
		}
	}

	@Test
	public void plainBodyIsRefusedUnlessNonEncryptedDataIsAllowed() throws Exception {
		MinkConfig config = MinkConfig.getConfig();
		try {
			// With plain data disallowed, an unencoded body is refused.
			config.put("nonencrypted.clientdata.allowed", "false");
			assertNotEquals(200, MinkTestServer.post(SAVE_DEVICE.getBytes(StandardCharsets.UTF_8), "Mink-Client-Type", "miaps").getStatus());
		} finally {
			config.put("nonencrypted.clientdata.allowed", "true");
		}
	}
}
