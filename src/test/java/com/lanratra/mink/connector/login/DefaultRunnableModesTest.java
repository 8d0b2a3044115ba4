/*
 * Drives the server's minkService protocol modes from end to end. A class-level setup starts the
 * shared test server and seeds users, a license, an app with two versions, two push tasks and a
 * push log row. Each test then posts a protocol XML document through call and compares the reply
 * text or reads back the rows it wrote. Tabular replies are rows split by form feed and columns
 * split by backspace, and the first row holds the column names. All tests share the seeded rows,
 * and the tests that write device or push rows for the seeded device only check values they set
 * themselves.
 */
package com.lanratra.mink.connector.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanratra.mink.MinkTestServer;
import com.lanratra.mink.commons.clientkey.KeyManager;
import com.lanratra.mink.commons.encryption.Sha256;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;

import org.apache.commons.codec.binary.Base64;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 2: the minkService modes that DefaultRunnable maps to License, Device, User and AppVerChk. */
public class DefaultRunnableModesTest {

	/**
	 * Runs once for the class. User 801 gets the SHA-256 hex of "pw", the same password call
	 * sends, plus a license row holding a freshly generated client key. App 8101 gets version 1
	 * and version 2, and only version 2 forces an update. Tasks 81 and 82 share the app's package,
	 * and push 9001 belongs to the seeded device.
	 */
	@BeforeClass
	public static void data() throws Exception {
		// The server and its database must be up before sql can insert the seed rows.
		MinkTestServer.start();
		MinkTestServer.sql(
				"INSERT INTO miaps_user (user_no, user_id, user_nm, user_pw, delete_yn) VALUES (801, 'han', 'Han', '" + Sha256.encryptHex("pw") + "', 'N')",
				"INSERT INTO miaps_user (user_no, user_id, user_nm, delete_yn) VALUES (802, 'nokey', 'No Key', 'N')",
				"INSERT INTO miaps_user_group_member (grp_id, user_no) VALUES ('G1', 801)",
				"INSERT INTO miaps_license (license_id, user_no) VALUES ('" + new KeyManager(0).generateKeys()[0] + "', 801)",
				"INSERT INTO miaps_app (app_id, app_nm, package_nm, platform_cd, delete_yn) VALUES (8101, 'Ex', 'com.ex.app', '2000012', 'N')",
				"INSERT INTO miaps_app_version (app_id, version_no, version_nm, app_file_nm, force_update_yn, delete_yn) VALUES (8101, 1, '1.0', 'ex1.apk', 'N', 'N')",
				"INSERT INTO miaps_app_version (app_id, version_no, version_nm, app_file_nm, force_update_yn, delete_yn) VALUES (8101, 2, '1.1', 'ex2.apk', 'Y', 'N')",
				"INSERT INTO miaps_push_task (task_id, task_nm, package_nm, task_url) VALUES (81, 'News', 'com.ex.app', 'ex://news')",
				"INSERT INTO miaps_push_task (task_id, task_nm, package_nm, task_url) VALUES (82, 'Mail', 'com.ex.app', 'ex://mail')",
				"INSERT INTO miaps_push_log (push_id, device_id) VALUES (9001, 'dev-han')");
	}

	/**
	 * Builds one request: a mink root with deviceid, plus userid and password only when user is
	 * not null, wrapping a single minkService cmd with one unit of the given mode. The request is
	 * posted with Mink-Client-Type miaps, and the whole reply body comes back as a string.
	 */
	static String call(String device, String user, String mode, String... params) throws Exception {
		StringBuilder xml = new StringBuilder("<mink version=\"1.1\" deviceid=\"" + device + "\"" + (user == null ? "" : " userid=\"" + user + "\" password=\"pw\"")
				+ "><cmd classid=\"minkService\" refid=\"c1\"><unit mode=\"" + mode + "\" refid=\"u1\">");
		// params are read as name/value pairs, so ("modelNo", "P9") becomes one param and an odd
		// trailing name is dropped. Values go into CDATA, so the JSON given for pushSetting needs
		// no escaping.
		for (int i = 0; i + 1 < params.length; i += 2) {
			xml.append("<param name=\"").append(params[i]).append("\" mode=\"in\" type=\"string\"><![CDATA[").append(params[i + 1]).append("]]></param>");
		}
		xml.append("</unit></cmd></mink>");
		return MinkTestServer.post(xml.toString().getBytes(StandardCharsets.UTF_8), "Mink-Client-Type", "miaps").getContentAsString();
	}

	@Test
	public void licenseNeedsAClientKeyStoredForTheUserOrDevice() throws Exception {
		// The seeded device passes because user 801 owns a license row. A device with no user and
		// no stored key is refused with -306.
		assertEquals("RETURN\fOK", call("dev-han", "han", "checkLicense"));
		assertEquals("[-306] Invalid client key for license.", call("dev-nokey", null, "checkLicense"));
		String key = new KeyManager(0).generateKeys()[0];
		// The forged value differs from a generated key only in its first character: a key
		// starting with '0' gets '1', and any other gets '0'. The device therefore has a license
		// row, but its value is not the generated key, and the answer is still -306.
		String forged = (key.charAt(0) == '0' ? "1" : "0") + key.substring(1);
		MinkTestServer.sql("INSERT INTO miaps_license (license_id, device_id) VALUES ('" + forged + "', 'dev-badkey')");
		assertEquals("[-306] Invalid client key for license.", call("dev-badkey", null, "checkLicense"));
	}

	@Test
	public void initDeviceChecksTheLicenseSavesTheDeviceAndAnswersTheLatestVersion() throws Exception {
		// The expected answer is the header row followed by version 2 ("1.1"), not version 1. Its
		// download URL carries user 801, app 8101, version 2 and the device id, with file ex2.apk
		// and force flag Y.
		String answer = call("dev-han", "han", "initDevice", "modelNo", "P9", "platformCd", "2000012", "packageNm", "com.ex.app");
		assertTrue(answer, answer.startsWith("app_id\bversion_no\bversion_nm\burl\bapp_version\bmanifest\bfile_path\bforce_update_yn\bversion_desc\bstore_version_nm\f8101\b2\b1.1\b"
				+ "http://localhost:8080/app/appFileDown.miaps?filegubun=appFile&userNo=801&appId=8101&versionNo=2&downUserNo=801&deviceId=dev-han\b1.1\b\bex2.apk\bY\b"));
		// initDevice must also have stored the model number on the device row.
		try (Connection conn = MinkTestServer.connect();
				ResultSet rs = conn.createStatement().executeQuery("SELECT model_no FROM miaps_device WHERE device_id = 'dev-han'")) {
			assertTrue(rs.next());
			assertEquals("P9", rs.getString(1));
		}
		// Without a license the call is refused with the same -306 message.
		assertEquals("[-306] Invalid client key for license.", call("dev-nokey", null, "initDevice", "modelNo", "P9"));
	}

	@Test
	public void appVersionCheckAnswersTheLatestVersionOfThePackage() throws Exception {
		// This mode reads platform_cd and sw_name, and the answer holds app 8101 version 2.
		String answer = call("dev-han", "han", "AppVerChk", "platform_cd", "2000012", "sw_name", "com.ex.app");
		assertTrue(answer, answer.contains("\f8101\b2\b1.1\b"));
		// When nothing matches, the answer is the header row alone, with no trailing form feed.
		assertEquals("app_id\bversion_no\bversion_nm\burl\bapp_version\bmanifest\bfile_path\bforce_update_yn\bversion_desc\bstore_version_nm",
				call("dev-han", "han", "AppVerChk", "platformCd", "2000012", "packageNm", "com.unknown"));
	}

	@Test
	public void pushSettingsAreSavedAndListedPerTask() throws Exception {
		// With a package given, pushYn is applied to every task of that package, so both 81 and 82
		// are then listed as Y.
		assertEquals("true", call("dev-han", "han", "savePushInfo", "serviceTp", "FCM", "pushToken", "tok-1", "packageNm", "com.ex.app", "pushYn", "Y",
				"monYn", "Y", "timeFrom", "0900", "timeTo", "1800"));
		assertEquals("device_id\btask_id\bpush_yn\fdev-han\b81\bY\fdev-han\b82\bY", call("dev-han", "han", "listPushInfo", "packageNm", "com.ex.app"));
		// without a package, the JSON list replaces the device's settings task by task
		call("dev-han", "han", "savePushInfo", "serviceTp", "FCM", "pushToken", "tok-1", "pushSetting", "[{\"taskId\":81,\"pushYn\":\"Y\"},{\"taskId\":82,\"pushYn\":\"N\"}]");
		// Only task 82 changed, because the JSON list set it to N and kept 81 at Y.
		assertEquals("device_id\btask_id\bpush_yn\fdev-han\b81\bY\fdev-han\b82\bN", call("dev-han", "han", "listPushInfo", "packageNm", "com.ex.app"));
		// listTaskInfo rows start with the task id followed by the task name.
		String tasks = call("dev-han", "han", "listTaskInfo", "packageNm", "com.ex.app");
		assertTrue(tasks, tasks.contains("81\bNews") && tasks.contains("82\bMail"));
	}

	@Test
	public void receivedPushIsMarkedForTheDeviceOrTheApp() throws Exception {
		// The two types set two separate flags on the same push log row.
		call("dev-han", "han", "receivePush", "type", "device", "pushId", "9001");
		call("dev-han", "han", "receivePush", "type", "app", "pushId", "9001");
		try (Connection conn = MinkTestServer.connect();
				ResultSet rs = conn.createStatement().executeQuery("SELECT device_rcv_yn, app_rcv_yn, app_rcv_dt FROM miaps_push_log WHERE push_id = 9001")) {
			assertTrue(rs.next());
			assertEquals("Y", rs.getString(1));
			assertEquals("Y", rs.getString(2));
			// The app receive time is stored as a 14-character string.
			assertEquals(14, rs.getString(3).length());
		}
	}

	@Test
	public void fileDownloadAnswersNameSizeAndBase64Contents() throws Exception {
		File file = File.createTempFile("mink-dl", ".txt");
		Files.write(file.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
		assertEquals("name\bsize\bcontents\f" + file.getName() + "\b5\b" + Base64.encodeBase64String("hello".getBytes(StandardCharsets.UTF_8)),
				call("dev-han", "han", "fileDownload", "url", "file://" + file.getAbsolutePath()));
		file.delete();
	}

	@Test
	public void loginAnswersTheUserOrRefusesAWrongPassword() throws Exception {
		// The right password returns user 801's row, and a wrong one gives -301.
		assertEquals("user_no\buser_id\buser_nm\f801\bhan\bHan", call("dev-han", "han", "login", "userId", "han", "passWd", "pw"));
		assertEquals("[-301] Login Fail", call("dev-han", "han", "login", "userId", "han", "passWd", "bad"));
	}
}
