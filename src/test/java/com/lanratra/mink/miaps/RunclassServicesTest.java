/*
 * Runs the connector classes under com.lanratra.mink.connector through miapsService runclass and
 * checks their answers as text. data() starts the test server once and seeds users, groups, menus,
 * apps, versions, downloads, roles, categories, board posts and push rows, and the tests depend on
 * their ids. runAs posts a header that carries user yoon's device, user number, group, package and
 * platform with a chosen client type. run is the miaps shortcut. Answers are mostly tables with
 * fields split by \b and rows by \f, with more tables after {{{+Name+}}} markers, while the hybrid
 * client type gets JSON. Several tests write to the shared database, and the rows they change
 * remain for the rest of the class.
 */
package com.lanratra.mink.miaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlImage;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.lanratra.mink.MinkTestServer;
import com.lanratra.mink.commons.util.MinkConfig;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 3: the services a client runs through miapsService runclass (app center, board, user, device, ping, app version, file). */
public class RunclassServicesTest {

	/**
	 * Prefix of every connector class name the tests call.
	 */
	private static final String PKG = "com.lanratra.mink.connector.";

	/**
	 * Runs once for the class. Download 8212 of app 8201 version 2 is seeded with no user so that
	 * appCenterAnswersTheLatestVersionAndRecordsTheDownloadUser can fill it in. Board post 8282
	 * gets the current time as reg_dt so that it counts as new.
	 */
	@BeforeClass
	public static void data() throws Exception {
		MinkTestServer.start();
		MinkTestServer.sql(
				"INSERT INTO miaps_user (user_no, user_id, user_nm, delete_yn) VALUES (803, 'yoon', 'Yoon', 'N')",
				"INSERT INTO miaps_user_group (grp_id, grp_cd, grp_nm, up_grp_id, order_seq, grp_level) VALUES ('G2', 'HQ', 'Head', '0', 1, 1), ('G2A', 'DEV', 'Dev', 'G2', 1, 2), ('G3', 'X', 'Other', '0', 2, 1)",
				"INSERT INTO miaps_user_group_member (grp_id, user_no) VALUES ('G2A', 803)",
				"INSERT INTO miaps_menu_app (menu_id, menu_nm, up_menu_id, order_seq, grp_level, menu_url, package_nm) VALUES "
						+ "('180001', 'Home', '0', 1, 1, '/home', 'com.sv.app'), ('180002', 'Mail', '180001', 1, 2, '/mail', 'com.sv.app'), ('180003', 'Admin', '180001', 2, 2, '/adm', 'com.sv.app')",
				"INSERT INTO miaps_menu_role_app (menu_id, role_tp, role_id, include_sub_yn) VALUES ('180002', 'UG', 'G2', 'Y'), ('180003', 'UD', 'someone', 'N')",
				"INSERT INTO miaps_app (app_id, app_nm, package_nm, platform_cd, mainapp_yn, app_scheme, small_icon, small_icon_nm, reg_dt, delete_yn) VALUES "
						+ "(8201, 'Sales', 'com.sv.app', '2000022', 'Y', 'sv', X'89504E47', 's.png', '20260101000000', 'N'), "
						+ "(8203, 'Hidden', 'com.sv.hidden', '2000022', 'N', 'hd', NULL, NULL, '20260101000000', 'N')",
				"INSERT INTO miaps_app (app_id, app_nm, package_nm, platform_cd, mainapp_id, android_package, app_scheme, delete_yn) VALUES (8202, 'Sub', 'com.sv.sub', '2000022', 8201, 'com.sv.sub', 'sub', 'N')",
				"INSERT INTO miaps_app_version (app_id, version_no, version_nm, app_file_nm, apk_cert_info, delete_yn) VALUES "
						+ "(8201, 1, '1.0', 'sv1.apk', 'CERT-A', 'N'), (8201, 2, '2.0', 'sv2.apk', 'CERT-A', 'N'), (8202, 1, '0.1', 'sub.apk', NULL, 'N'), (8203, 1, '1.0', 'hd.apk', NULL, 'N')",
				"INSERT INTO miaps_app_download (down_id, app_id, version_no, down_user_no, device_id, down_dt) VALUES (8211, 8201, 1, 803, 'dev-yoon', '20260102000000'), (8212, 8201, 2, NULL, 'dev-yoon', '20260103000000')",
				"INSERT INTO miaps_app_role (package_nm, role_tp, role_id, include_sub_yn) VALUES ('com.sv.app', 'UG', 'G2', 'Y'), ('com.sv.hidden', 'UG', 'G3', 'N')",
				"INSERT INTO miaps_app_category (categ_id, categ_nm, delete_yn) VALUES (8291, 'Work', 'N')",
				"INSERT INTO miaps_app_category_member (categ_id, app_id, order_seq) VALUES (8291, 8201, 1), (8291, 8203, 2)",
				"INSERT INTO miaps_board_data (content_no, board_id, subject, contents, start_dt, end_dt, delete_yn, reg_dt) VALUES "
						+ "(8281, 8280, 'First', 'Hello', '20200101000000', '29991231235959', 'N', '20200101000000'), "
						+ "(8282, 8280, 'Second', 'World', '20200101000000', '29991231235959', 'N', DATE_FORMAT(NOW(), '%Y%m%d%H%i%s'))",
				"INSERT INTO miaps_push_task (task_id, task_nm, package_nm, task_url) VALUES (91, 'Alerts', 'com.sv.app', 'sv://alerts')",
				"INSERT INTO miaps_push_log (push_id, device_id) VALUES (9101, 'dev-yoon')",
				// an app whose second version the user has not downloaded yet, alone in its category
				"INSERT INTO miaps_app (app_id, app_nm, package_nm, platform_cd, app_scheme, delete_yn) VALUES (8204, 'Upd', 'com.sv.upd', '2000022', 'up', 'N')",
				"INSERT INTO miaps_app_version (app_id, version_no, version_nm, app_file_nm, delete_yn, reg_dt) VALUES (8204, 1, '1.0', 'up1.apk', 'N', '20260101000000'), (8204, 2, '2.0', 'up2.apk', 'N', '20260201000000')",
				"INSERT INTO miaps_app_download (down_id, app_id, version_no, down_user_no, device_id, down_dt) VALUES (8214, 8204, 1, 803, 'dev-yoon', '20260102000000')",
				"INSERT INTO miaps_app_category (categ_id, categ_nm, delete_yn) VALUES (8290, 'Updates', 'N')",
				"INSERT INTO miaps_app_category_member (categ_id, app_id, order_seq) VALUES (8290, 8204, 1)");
	}

	/**
	 * The header carries an empty password, user number 803 and group G2A. The loop runs only
	 * while i + 1 < length, so a trailing name without a value is dropped instead of throwing.
	 * classname and methodname are inserted without CDATA.
	 */
	static String runAs(String clientType, String className, String method, String... params) throws Exception {
		StringBuilder xml = new StringBuilder("<mink version=\"1.1\" deviceid=\"dev-yoon\" userid=\"yoon\" password=\"\" userno=\"803\" groupid=\"G2A\" packagenm=\"com.sv.app\" platformcd=\"2000022\">"
				+ "<cmd classid=\"miapsService\" refid=\"c1\"><unit mode=\"runclass\" refid=\"u1\">"
				+ "<param name=\"classname\" mode=\"in\" type=\"string\">" + className + "</param>"
				+ "<param name=\"methodname\" mode=\"in\" type=\"string\">" + method + "</param>");
		for (int i = 0; i + 1 < params.length; i += 2) {
			xml.append("<param name=\"").append(params[i]).append("\" mode=\"in\" type=\"string\"><![CDATA[").append(params[i + 1]).append("]]></param>");
		}
		xml.append("</unit></cmd></mink>");
		// The header name and value are passed to MinkTestServer.post as a pair.
		return new String(MinkTestServer.post(xml.toString().getBytes(StandardCharsets.UTF_8), "Mink-Client-Type", clientType).getContentAsByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * Uses the miaps client type, which gets the \b and \f tables. runAs with "hybrid" gets JSON
	 * instead, as the version tests show.
	 */
	static String run(String className, String method, String... params) throws Exception {
		return runAs("miaps", className, method, params);
	}

	private static final String APPCENTER = PKG + "appcenter.Appcenter";

	@Test
	public void appCenterListsAppsDetailsIconsCommentsAndCategories() throws Exception {
		String all = run(APPCENTER, "listApp", "platformCd", "2000022");
		// Without usrId and grpId the list includes 8203 Hidden, although no role grants it to
		// yoon's group.
		assertTrue(all, all.startsWith("errorMsg\bcount\btotalCnt\f\b") && all.contains("{{{+AppList+}}}\fappId\bappNm\b") && all.contains("\f8203\bHidden\b"));
		// the user's newer version is flagged, with the sub app's package and scheme
		assertTrue(all, all.contains("\f8201\bSales\b\bcom.sv.app\b2000022\b") && all.contains("\b2\b2.0\b\bsv\bY\bhttp://localhost:8080/app/appFileDown.miaps?filegubun=appFile&userNo=803&appId=8201&versionNo=2&"));
		assertTrue(all, all.contains("\bN\bcom.sv.sub\bsub\f"));
		// only the apps granted to the user's group (G2 with its sub groups) through mShop.LoginService
		String granted = run(APPCENTER, "listApp", "platformCd", "2000022", "usrId", "yoon", "grpId", "G2A");
		// The com.sv.hidden role grants only G3, without sub groups, so 8203 drops out and count
		// and totalCnt are both 1.
		assertTrue(granted, granted.startsWith("errorMsg\bcount\btotalCnt\f\b1\b1\f") && granted.contains("\f8201\bSales\b"));

		// addComment answers -1 in count and totalCnt. The stored comment then shows up in
		// detailApp with point 4, text good and version 2.0.
		assertTrue(run(APPCENTER, "addComment", "appId", "8201", "versionNo", "2", "evalPoint", "4", "evalDesc", "good").startsWith("errorMsg\bcount\btotalCnt\f\b-1\b-1"));
		String detail = run(APPCENTER, "detailApp", "appId", "8201");
		// 4.0 is the average of the single comment. The SubApp table lists 8202 because its
		// mainapp_id is 8201. The version list gives version 2 before version 1.
		assertTrue(detail, detail.contains("\b2\b2.0\bsv\b4.0\bY\b") && detail.contains("{{{+SubApp+}}}") && detail.contains("\f8202\bSub\b1\b0.1\b")
				&& detail.contains("{{{+AppVersionList+}}}\fappId\bversionNo\bversionNm\bversionDesc\bregDt\bupdDt\f8201\b2\b2.0\b\b\b\f8201\b1\b1.0\b")
				&& detail.contains("\b803\bYoon\b") && detail.contains("\b4\bgood\bN\b2.0\f"));
		// the same app asked for by its scheme brings its comments too
		String byScheme = run(APPCENTER, "detailApp", "appScheme", "sv", "platformCd", "2000022");
		assertTrue(byScheme, byScheme.contains("\b4\bgood\bN\b2.0\f"));
		// The stored small_icon bytes come back as text in smallIcon, and the NULL big icon comes
		// back as an empty field.
		assertEquals("errorMsg\bcount\btotalCnt\f\b1\b1\f{{{+AppIcon+}}}\fappId\bsmallIcon\bbigIcon\f8201\biVBORw==\b\f", run(APPCENTER, "getAppIcon", "appId", "8201"));
		String categories = run(APPCENTER, "listCategory");
		// memberCnt is 2 for Work because both 8201 and 8203 are its members. Its NULL columns
		// come back as empty fields.
		assertTrue(categories, categories.contains("{{{+CategoryList+}}}\fcategId\bcategNm\bcategDesc\bregNo\bregDt\bupdNo\bupdDt\bdeleteYn\bmemberCnt\f") && categories.endsWith("\f8291\bWork\b\b\b\b\b\bN\b2\f"));
		String members = run(APPCENTER, "listCategoryMember", "categId", "8291", "usrId", "yoon", "grpId", "G2A");
		// Filtered by yoon and G2A, only 8201 of the two members is granted, so count is 1.
		assertTrue(members, members.startsWith("errorMsg\bcount\btotalCnt\f\b1\b1\f{{{+CategoryListMember+}}}") && members.contains("\f8201\bSales\b"));
	}

	@Test
	public void categoryMembersFlagTheUsersNewerVersionAsTheAppListDoes() throws Exception {
		// App 8204 has versions 1 and 2, and yoon has downloaded only version 1. Both listApp and
		// listCategoryMember must show the version 2 fields after this prefix.
		String updateFlag = "\f8204\bUpd\b\bcom.sv.upd\b2000022\b";
		String all = run(APPCENTER, "listApp", "platformCd", "2000022");
		String members = run(APPCENTER, "listCategoryMember", "categId", "8290");
		assertTrue(all, all.contains(updateFlag) && all.contains("\b2\b2.0\b\bup\bY\b"));
		assertTrue(members, members.contains(updateFlag) && members.contains("\b2\b2.0\b\bup\bY\b"));
	}

	@Test
	public void appDetailPrintsTheLookedUpVersion() throws Exception {
		String detail = run(APPCENTER, "detailApp", "appId", "8204");
		// The substring starts at the AppVersion marker, so the check covers only that table. It
		// expects version 2 with up2.apk and its reg_dt, not the version yoon downloaded.
		String version = detail.substring(detail.indexOf("{{{+AppVersion+}}}"));
		assertTrue(version, version.contains("\bupdDt\f8204\b2\b2.0\b\bup2.apk\b\bN\b\b\b20260201000000\b"));
	}

	@Test
	public void appCenterAnswersTheLatestVersionAndRecordsTheDownloadUser() throws Exception {
		// The answer is version 2, the highest version_no of the package. Only the beginning of
		// the q param of installUrlEx is checked, not its value.
		assertTrue(run(APPCENTER, "getLatestVersionInfo", "packageNm", "com.sv.app", "platformCd", "2000022")
				.startsWith("appId\bversionNo\bversionNm\bappFileNm\bmanifestFileNm\bforceUpdateYn\binstallUrlEx\f8201\b2\b2.0\bsv2.apk\b\bN\bhttp://localhost:8080/app/appInstall.miaps?q="));
		// The hybrid client gets the same record as a JSON object whose values are strings.
		assertTrue(runAs("hybrid", APPCENTER, "getLatestVersionInfo", "packageNm", "com.sv.app", "platformCd", "2000022")
				.startsWith("{\"appId\":\"8201\",\"versionNo\":\"2\",\"versionNm\":\"2.0\",\"appFileNm\":\"sv2.apk\""));

		// The download row of version 2 is 8212, which was seeded without a user. It receives
		// down_user_no 803 and user_id yoon from the header, as the query below checks.
		assertTrue(run(APPCENTER, "updateAppDownloadForDownUserNo", "appId", "8201", "versionNo", "2").startsWith("errCode\berrMsg\fS\b"));
		try (Connection conn = MinkTestServer.connect();
				ResultSet rs = conn.createStatement().executeQuery("SELECT down_user_no, user_id FROM miaps_app_download WHERE down_id = 8212")) {
			assertTrue(rs.next());
			assertEquals(803, rs.getLong(1));
			assertEquals("yoon", rs.getString(2));
		}
		// A package with no app answers code W instead of S.
		assertTrue(run(APPCENTER, "updateAppDownloadForDownUserNo", "packageNm", "com.none", "platformCd", "2000022").startsWith("errCode\berrMsg\fW\b"));
	}

	@Test
	public void boardListsPostsOfTodayAndCountsNewOnes() throws Exception {
		String board = PKG + "board.Board";
		// (?s) lets .* run across \f, and the braces of the marker are escaped because they are
		// regex metacharacters. The regex asserts a total of 2 and post 8282 listed before 8281.
		assertTrue(run(board, "listBoard", "boardId", "8280", "startRow", "1", "endRow", "10", "todayYn", "Y")
				.matches("(?s)errorMsg\bcount\btotalCnt\f\b2\b2\f\\{\\{\\{\\+BoardList\\+\\}\\}\\}\f.*\f8282\b8280\bSecond\b.*\f8281\b8280\bFirst\b.*"));
		// pos 1 with partial 5 returns a list that ends with post 8281 and its blank columns.
		assertTrue(run(board, "listBoardMore", "boardId", "8280", "pos", "1", "partial", "5").endsWith("\f8281\b8280\bFirst\b20200101000000\b29991231235959\b0\bN\b\b\b\b\b20200101000000\b\b\f"));
		// The contents field holds a link to the appBoardDetail page for the post. The link is
		// built from mink.server.url, as the next test shows by changing that key.
		assertTrue(run(board, "detailBoard", "contentNo", "8281").contains("\f8281\b8280\bFirst\bHello\bhttp://localhost:8080/app/appBoardDetail.miaps?contentNo=8281&isFixedScale=true\b"));
		// Only 8282, stamped at seeding time, falls inside the last 3 days. 8281 is older, so the
		// count is 1.
		assertTrue(run(board, "newBoardCount", "boardId", "8280", "dayCnt", "3").endsWith("{{{+newBoardCnt+}}}\fnewBoardCnt\f1\f"));
	}

	@Test
	public void theBoardPostLinkOpensThePostAndATappedImageInTheStore() throws Exception {
		// The contents are stored HTML-escaped, and the page is expected to render them as markup
		// with a real img element.
		MinkTestServer.sql("INSERT INTO miaps_board_data (content_no, board_id, subject, contents, start_dt, end_dt, delete_yn, reg_dt) VALUES"
				+ " (8283, 8289, 'Outing', '&lt;p&gt;Meet here &lt;img src=\"/se2/upload_images/gate.png\" alt=\"gate\"&gt;&lt;/p&gt;', '20200101000000', '29991231235959', 'N', '20200101000000')");
		// Points mink.server.url at the running test server so that the link from detailBoard
		// reaches it. The previous value is put back in finally because MinkConfig is shared.
		String serverUrl = MinkConfig.getConfig().get("mink.server.url");
		MinkConfig.getConfig().put("mink.server.url", MinkTestServer.url(""));
		try (WebClient browser = MinkTestServer.browser("/app/common/commonAppLoginView.miaps", MinkTestServer.ADMIN_ID, MinkTestServer.ADMIN_PASSWORD)) {
			String detail = run(PKG + "board.Board", "detailBoard", "contentNo", "8283");
			// Cuts the link from its first "http" up to the next \b field separator.
			String contentsUrl = detail.substring(detail.indexOf("http"), detail.indexOf('\b', detail.indexOf("http")));
			HtmlPage post = browser.getPage(contentsUrl);
			assertEquals("Outing", post.getTitleText());
			assertEquals("Meet here", post.getElementById("contents").asNormalizedText().trim());
			// The click loads the image page into the current window. The URL is compared without
			// its query string, and the title comes from the alt text.
			post.<HtmlImage>getFirstByXPath("//img").click();
			HtmlPage image = (HtmlPage) browser.getCurrentWindow().getEnclosedPage();
			assertEquals(MinkTestServer.url("/app/appBoardDetailImg.miaps"), image.getUrl().toString().replaceAll("\\?.*", ""));
			assertEquals("gate", image.getTitleText());
		} finally {
			MinkConfig.getConfig().put("mink.server.url", serverUrl);
		}
	}

	@Test
	public void userLogsInListsGroupsAndMenusAndChangesThePassword() throws Exception {
		String user = PKG + "login.User";
		// Logging in with an empty password works for the seeded user, and the answer row carries
		// the group G2A from the membership table.
		assertEquals("user_no\buser_id\buser_nm\bgrp_id\f803\byoon\bYoon\bG2A\f", run(user, "login", "userId", "yoon", "passWd", ""));
		// Asking for G2 returns G2 and its child G2A, but not the other top group G3.
		assertEquals("grp_id\bgrp_cd\bgrp_nm\bup_grp_id\border_seq\fG2\bHQ\bHead\b0\b1\fG2A\bDEV\bDev\bG2\b1\f", run(user, "listGroup", "grpId", "G2"));
		// menu 180002 is granted to G2 with its sub groups; its upper menu comes along, 180003 is someone else's
		assertEquals("menu_id\bup_menu_id\bmenu_nm\bmenu_url\border_seq\f180001\b0\bHome\b/home\b1\f180002\b180001\bMail\b/mail\b1\f",
				run(user, "listAppMenu", "packageNm", "com.sv.app"));
		// A successful password change answers an empty string. After it, the old password fails
		// with -301 and the new one logs in.
		assertEquals("", run(user, "changePassword", "newPassword", "n3w"));
		assertTrue(run(user, "login", "userId", "yoon", "passWd", "old").startsWith("[Error] -301 "));
		assertTrue(run(user, "login", "userId", "yoon", "passWd", "n3w").startsWith("user_no"));
	}

	@Test
	public void deviceSavesAndListsPushSettingsAndMarksReceipts() throws Exception {
		String device = PKG + "login.Device";
		// Only sunYn is sent, so the other day flags are listed as null. push_yn N is stored
		// against task 91, the task of com.sv.app.
		assertEquals("", run(device, "savePushSetting", "packageNm", "com.sv.app", "serviceTp", "FCM", "pushToken", "t9", "pushYn", "N", "sunYn", "Y", "timeFrom", "0800", "timeTo", "2000"));
		assertEquals("device_id\btask_id\btask_nm\bpush_yn\fdev-yoon\b91\bAlerts\bN\f{{{+pushTimeSetting+}}}\fdevice_id\btask_id\bsun_yn\bmon_yn\btue_yn\bwed_yn\bthu_yn\bfri_yn\bsat_yn\btime_from\btime_to\f"
				+ "dev-yoon\b91\bY\bnull\bnull\bnull\bnull\bnull\bnull\b0800\b2000\f", run(device, "listPushSetting", "packageNm", "com.sv.app"));
		assertEquals("task_id\btask_nm\btask_desc\bpackage_nm\btask_url\f91\bAlerts\bnull\bcom.sv.app\bsv://alerts\f", run(device, "listPushTask", "packageNm", "com.sv.app"));
		// The device receipt sets device_rcv_yn to Y and leaves app_rcv_yn at N.
		assertEquals("", run(device, "receivePush", "type", "device", "pushId", "9101"));
		try (Connection conn = MinkTestServer.connect();
				ResultSet rs = conn.createStatement().executeQuery("SELECT device_rcv_yn, app_rcv_yn FROM miaps_push_log WHERE push_id = 9101")) {
			assertTrue(rs.next());
			assertEquals("Y", rs.getString(1));
			assertEquals("N", rs.getString(2));
		}
	}

	@Test
	public void pingAndAppVersionChecksCompareTheApkCertificate() throws Exception {
		String ping = PKG + "login.Ping";
		// A ping with no apkcertinfo passes, a ping with CERT-A (the cert of 8201's versions)
		// passes, and any other value answers -306.
		assertEquals("errCode\berrMsg\fS\bOK\f", run(ping, "ping"));
		assertEquals("errCode\berrMsg\fS\bOK\f", run(ping, "ping", "apkcertinfo", "CERT-A"));
		assertEquals("[-306] Different apk_cert_info value.", run(ping, "ping", "apkcertinfo", "CERT-B"));
		// the blanked header and separators of the first commit stay as they are
		assertEquals("820122.0CERT-A\f820111.0CERT-A\f", run(PKG + "appversion.AppVerChk", "selectApkCertInfo"));
		// Unlike getLatestVersionInfo, this JSON gives appId and versionNo as numbers and ends
		// with code 200.
		String json = runAs("hybrid", PKG + "hybrid.AppVerChkHybrid", "appVerChk", "packageNm", "com.sv.app", "platformCd", "2000022");
		assertTrue(json, json.startsWith("{\"res\":{\"appId\":8201,\"versionNo\":2,\"versionNm\":\"2.0\",\"appFileNm\":\"sv2.apk\"") && json.endsWith("\"code\":\"200\"}"));
	}

	@Test
	public void fileUtilStreamsTheFileOfTheUrl() throws Exception {
		java.io.File file = java.io.File.createTempFile("mink-fu", ".txt");
		java.nio.file.Files.write(file.toPath(), "file util".getBytes(StandardCharsets.UTF_8));
		assertEquals("file util", run(PKG + "util.FileUtil", "download", "command", "download", "url", "file://" + file.getAbsolutePath()));
		file.delete();
	}
}
