/*
 * Exercises the commands that MinkService answers itself, outside the XML gateway: IDE SQL and
 * service calls, multipart upload to a folder or to the database, file and URL downloads under a
 * path and extension rule, app icons, stored resource files and the crypto helpers. Most tests go
 * through the get helper, which turns name/value pairs into GET parameters and hands the mock
 * request to MinkTestServer.minkService. Tests that change shared settings (MinkConfig's upload
 * folder, FileDownloadUtil's allowed path) put the defaults back in finally blocks, because those
 * settings outlive the test.
 */
package com.lanratra.mink.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanratra.mink.MinkTestServer;
import com.lanratra.mink.commons.encryption.AESCipher;
import com.lanratra.mink.commons.encryption.PasswordEncryptor;
import com.lanratra.mink.commons.encryption.Sha256;
import com.lanratra.mink.commons.util.FileDownloadUtil;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.core.protocol.ProtocolEncryptorHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

/** Job 4: MinkService's own commands (IDE call, upload, downloads, app icon, resource file, crypto helpers). */
public class MinkServiceCommandsTest {

	/**
	 * Takes alternating names and values. A trailing name with no value is dropped, because the
	 * loop needs both i and i + 1 in range, so get("a", "1", "b") adds only a=1.
	 */
	private static MockHttpServletResponse get(String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/minkSvc");
		for (int i = 0; i + 1 < params.length; i += 2) request.addParameter(params[i], params[i + 1]);
		return MinkTestServer.minkService(request);
	}

	/**
	 * Each call makes a fresh temp directory, so files with the same name don't clash and each
	 * file has its own parent folder, which the download test uses as the allowed path.
	 */
	private static File tempFile(String name, String text) throws Exception {
		File dir = Files.createTempDirectory("mink-cmd").toFile();
		File file = new File(dir, name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	public void ideCallRunsSqlOrAServiceWithoutEncryption() throws Exception {
		MinkTestServer.start();
		MinkTestServer.sql("INSERT INTO miaps_user (user_no, user_id, user_nm, delete_yn) VALUES (804, 'ide', 'Ide User', 'N')");
		// The select command answers rows as text: the header row comes first, fields are split by
		// backspace and each row ends with a form feed.
		assertEquals("user_id\buser_nm\fide\bIde User\f", get("cmd", "select", "sql", "SELECT user_id, user_nm FROM miaps_user WHERE user_no = 804",
				"deviceid", "dev-ide", "uid", "ide").getContentAsString());
		// With unitmode runclass the named class and method run directly, and the Ping answer
		// comes back in the same backspace/form-feed layout with errCode S.
		assertEquals("errCode\berrMsg\fS\bOK\f", get("cmd", "x", "deviceid", "dev-ide", "uid", "ide", "classid", "miapsService", "unitmode", "runclass",
				"classname", "com.lanratra.mink.connector.login.Ping", "methodname", "ping").getContentAsString());
	}

	@Test
	public void ideCallWithoutDeviceIdRunsAsTheConfiguredTestDevice() throws Exception {
		// Without a deviceid the call runs as ide-test-device. The query below also checks that no
		// device row named 'null' was made instead.
		assertEquals("one#\f1\f", get("cmd", "select", "sql", "SELECT 1 AS one").getContentAsString());
		try (Connection conn = MinkTestServer.connect();
				ResultSet rs = conn.createStatement().executeQuery("SELECT device_id FROM miaps_device WHERE device_id IN ('ide-test-device', 'null')")) {
			assertTrue(rs.next());
			assertEquals("ide-test-device", rs.getString(1));
			assertFalse(rs.next());
		}
	}

	/**
	 * Builds a two-part body with boundary XYZ: a plain title field and a file field named doc.
	 * The answer line for the file begins with doc= and its saved path.
	 */
	private static MockHttpServletRequest multipart(String fileName, String text) {
		String body = "--XYZ\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nhello\r\n"
				+ "--XYZ\r\nContent-Disposition: form-data; name=\"doc\"; filename=\"" + fileName + "\"\r\nContent-Type: text/plain\r\n\r\n" + text + "\r\n--XYZ--\r\n";
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/minkSvc");
		request.setContentType("multipart/form-data; boundary=XYZ");
		request.setContent(body.getBytes(StandardCharsets.UTF_8));
		return request;
	}

	@Test
	public void uploadSavesTheFilesInTheTempFolderOrTheDatabase() throws Exception {
		MinkTestServer.start();
		MinkConfig config = MinkConfig.getConfig();
		String dir = Files.createTempDirectory("mink-up").toFile().getAbsolutePath();
		try {
			config.put("file.upload.temp.dir", dir);
			String lines = MinkTestServer.minkService(multipart("a.txt", "upload me")).getContentAsString();
			// Backslashes are turned into slashes so the check also holds for Windows temp paths.
			assertTrue(lines, lines.startsWith("doc=" + dir.replace('\\', '/') + "/"));
			File saved = new File(lines.substring("doc=".length()).trim());
			assertEquals("upload me", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
			// a boundary followed by another parameter, and a closing delimiter with no line break
			MockHttpServletRequest open = new MockHttpServletRequest("POST", "/minkSvc");
			open.setContentType("multipart/form-data; boundary=XYZ; charset=UTF-8");
			// The body ends right after the closing --XYZ-- with no CRLF, and the saved file must
			// still hold only the text before that boundary.
			open.setContent(("--XYZ\r\nContent-Disposition: form-data; name=\"doc\"; filename=\"c.txt\"\r\n\r\nno line end\r\n--XYZ--").getBytes(StandardCharsets.UTF_8));
			String openLines = MinkTestServer.minkService(open).getContentAsString();
			assertTrue(openLines, openLines.startsWith("doc="));
			assertEquals("no line end", new String(Files.readAllBytes(new File(openLines.substring("doc=".length()).trim()).toPath()), StandardCharsets.UTF_8));

			// The [db] prefix sends the upload to the miaps_res_files tables, and the answer
			// becomes doc=res_id:<number> instead of a path.
			config.put("file.upload.temp.dir", "[db]" + dir);
			String db = MinkTestServer.minkService(multipart("b.txt", "into the db")).getContentAsString();
			assertTrue(db, db.matches("doc=res_id:\\d+\\s*"));
			String resId = db.trim().substring("doc=res_id:".length());
			try (Connection conn = MinkTestServer.connect();
					ResultSet rs = conn.createStatement().executeQuery("SELECT f.file_nm, d.res_file FROM miaps_res_files f JOIN miaps_res_files_data d ON d.res_id = f.res_id WHERE f.res_id = " + resId)) {
				assertTrue(rs.next());
				// Only the end of the stored name is checked, so whatever comes before b.txt is
				// not tested.
				assertTrue(rs.getString(1).endsWith("b.txt"));
				assertEquals("into the db", new String(rs.getBytes(2), StandardCharsets.UTF_8));
			}
			// command=resfile answers the stored file
			MockHttpServletResponse res = get("command", "resfile", "i", resId, "d", "Y");
			assertEquals("application/octet-stream", res.getContentType());
			assertEquals("into the db", res.getContentAsString());
		} finally {
			// Restores the shared setting even when an assertion fails, so later tests upload to
			// the default folder again.
			config.put("file.upload.temp.dir", "[default]");
		}
	}

	@Test
	public void downloadsStreamFilesAndUrlsButRefuseFilesOutsideTheAllowedPath() throws Exception {
		MinkTestServer.start();
		File allowed = tempFile("ok.txt", "allowed file");
		File outside = tempFile("no.txt", "secret");
		// Port 0 lets the OS pick a free port, which is read back through
		// http.getAddress().getPort() when the URL is built.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/f.txt", exchange -> {
			byte[] bytes = "from http".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"f.txt\"");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		http.start();
		MockServletConfig servletConfig = MinkTestServer.webXmlServletConfig("MinkService");
		// Only files under the first temp file's directory may be downloaded. The second file
		// lives in a different temp directory, so it falls outside.
		servletConfig.addInitParameter("download_allowed_path", allowed.getParent());
		try {
			// init is static and its setting outlives this test, hence the re-init from the plain
			// web.xml config in finally.
			FileDownloadUtil.init(servletConfig);
			assertEquals("allowed file", get("command", "download", "url", "file://" + allowed.getAbsolutePath()).getContentAsString());
			assertEquals("allowed file", get("command", "filedownload", "DOWN_FILE_PATH", allowed.getAbsolutePath()).getContentAsString());
			MockHttpServletResponse fromHttp = get("command", "download", "url", "http://127.0.0.1:" + http.getAddress().getPort() + "/f.txt");
			assertEquals("from http", fromHttp.getContentAsString());
			// The quotes around the file name in the upstream header are not kept in the header
			// passed on.
			assertEquals("attachment; filename=f.txt", fromHttp.getHeader("Content-Disposition"));

			MockHttpServletResponse refused = get("command", "download", "url", "file://" + outside.getAbsolutePath());
			// A refused download answers status 400 with an empty body rather than the file.
			assertEquals(400, refused.getStatus());
			assertEquals("", refused.getContentAsString());
			assertEquals(400, get("command", "filedownload", "DOWN_FILE_PATH", outside.getAbsolutePath()).getStatus());
		} finally {
			http.stop(0);
			FileDownloadUtil.init(MinkTestServer.webXmlServletConfig("MinkService"));
		}
	}

	@Test
	public void downloadRefusesTheExtensionsThatWebXmlDisallows() throws Exception {
		File properties = tempFile("a.properties", "key=value");
		// A .properties file is refused by its extension alone, while the same content saved as
		// .txt is served.
		assertEquals(400, get("command", "download", "url", "file://" + properties.getAbsolutePath()).getStatus());
		assertEquals("key=value", get("command", "download", "url", "file://" + tempFile("a.txt", "key=value").getAbsolutePath()).getContentAsString());
		// a file on a share takes the same check
		assertEquals("Download is not allowed for file - smb://127.0.0.1/share/a.properties",
				get("command", "download", "url", "smb://127.0.0.1/share/a.properties").getErrorMessage());
	}

	@Test
	public void appIconIsFoundByTheEncryptedAppId() throws Exception {
		MinkTestServer.start();
		// small_icon holds the four bytes 01 02 03 04 and small_icon_nm ends in .jpg, which the
		// assertions tie to the image/jpeg content type.
		MinkTestServer.sql("INSERT INTO miaps_app (app_id, app_nm, package_nm, platform_cd, small_icon, small_icon_nm, delete_yn) VALUES (8401, 'Icon', 'com.icon', '2000012', X'01020304', 'i.jpg', 'N')");
		PasswordEncryptor pe = MinkConfig.getConfig().getPasswordEncryptorObject();
		// Both the app id and the icon type are passed encrypted with the configured
		// PasswordEncryptor. Here t is s, and the answer is the small_icon column filled in above.
		MockHttpServletResponse icon = get("command", "appicon", "i", pe.encrypt("8401"), "t", pe.encrypt("s"));
		assertEquals("image/jpeg", icon.getContentType());
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, icon.getContentAsByteArray());
	}

	@Test
	public void cryptoHelpersEncryptDecryptAndHash() throws Exception {
		String encrypted = AESCipher.encrypt("plain", "0123456789abcdef");
		// encrypt and dddecrypt both answer "Result: <value>", then a newline and carriage return,
		// then "with Key: <key>".
		assertEquals("Result: " + encrypted + "\n\rwith Key: 0123456789abcdef\n", get("command", "encrypt", "k", "0123456789abcdef", "v", "plain").getContentAsString());
		assertEquals("Result: plain\n\rwith Key: 0123456789abcdef\n", get("command", "dddecrypt", "k", "0123456789abcdef", "v", encrypted).getContentAsString());
		assertEquals("Result: " + Sha256.encryptBase64("pw") + "\n", get("command", "encryptpw", "v", "pw").getContentAsString());
		// encpwd answers 401 to a request without a session, while the admin session below lets it
		// through.
		assertEquals(401, get("command", "encpwd", "t", "secret").getStatus());
		MockHttpServletRequest asAdmin = new MockHttpServletRequest("GET", "/minkSvc");
		asAdmin.setSession(MinkTestServer.loginAsAdmin());
		asAdmin.addParameter("command", "encpwd");
		asAdmin.addParameter("t", "secret");
		String encpwd = MinkTestServer.minkService(asAdmin).getContentAsString();
		// The encrypted value follows the label "Encrypted: " in the answer, and 11 is that
		// label's length. Decrypting the value with the configured encryptor must give back the
		// input.
		assertEquals("secret", MinkConfig.getConfig().getPasswordEncryptorObject().decrypt(encpwd.substring(encpwd.indexOf("Encrypted: ") + 11).trim()));

		// The data is deflated before encryption, as a client would send it. invalidEncryptedData
		// reverses both steps and prints the XML with a trailing newline.
		byte[] data = ProtocolEncryptorHelper.encrypt(GatewayProtocolTest.deflate("<mink/>".getBytes(StandardCharsets.UTF_8)), null, "defaes128");
		assertEquals("<mink/>\n", get("command", "invalidEncryptedData", "data", Base64.encodeBase64String(data), "type", "defaes128").getContentAsString());
	}

	@Test
	public void decryptAnswersKoreanTextIntactOverHttp() throws Exception {
		String encrypted = AESCipher.encrypt("사과 한 개", "0123456789abcdef");
		// Goes over real HTTP rather than a mock, so the servlet's own response character encoding
		// is used. The encrypted value is URL-encoded so that reserved characters in it reach the
		// servlet unchanged.
		URL url = new URL("http://127.0.0.1:" + MinkTestServer.httpPort() + "/minkSvc?command=dddecrypt&k=0123456789abcdef&v="
				+ URLEncoder.encode(encrypted, "UTF-8"));
		assertEquals("Result: 사과 한 개\n\rwith Key: 0123456789abcdef\n", IOUtils.toString(url, StandardCharsets.UTF_8));
	}
}
