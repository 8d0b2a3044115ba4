/*
 * Tests the board console and the store's board page. Posts are written through the JSON
 * endpoints, an editor image upload is saved as a file under the web root, and a post with a push
 * queues it for the app's role targets. Two tests drive pages in a HtmlUnit browser. Requests go
 * through the json, send and success helpers of UserControllerTest, and rows are seeded and read
 * through the SQL helpers of DeviceControllerTest and PushControllerTest, all against one test
 * server with an admin session logged in before any test runs.
 */
package com.lanratra.mink.asvc.controller;

import static com.lanratra.mink.asvc.controller.UserControllerTest.json;
import static com.lanratra.mink.asvc.controller.UserControllerTest.success;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlButton;
import com.gargoylesoftware.htmlunit.html.HtmlForm;
import com.gargoylesoftware.htmlunit.html.HtmlImage;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.lanratra.mink.MinkTestServer;
import com.lanratra.mink.commons.util.MinkConfig;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockMultipartHttpServletRequest;

/** Jobs: boards and their posts, and the editor's image upload (miaps.res.save.type=file), as the super admin. */
public class BoardControllerTest {

	/**
	 * Logged in once before the tests and shared by every JSON and upload call.
	 */
	private static MockHttpSession admin;

	@BeforeClass
	public static void login() throws Exception {
		admin = MinkTestServer.loginAsAdmin();
	}

	@Test
	public void aPostCarriesAnUploadedImage() throws Exception {
		long boardId = json(admin, "/asvc/board/boardInsert.miaps", "boardNm", "Notices", "boardDesc", "news", "orderSeq", "1").get("board").get("boardId").asLong();
		assertEquals("Notices", json(admin, "/asvc/board/boardDetail.miaps", "boardId", "" + boardId).get("board").get("boardNm").asText());
		// Two apps share one package on different platforms, so the lookup below returns both
		// names joined by a comma and a space.
		DeviceControllerTest.sql("INSERT INTO miaps_app (app_id, app_nm, package_nm, platform_cd, delete_yn) VALUES (9201, 'Notice app', 'com.example.notice', '2000012', 'N'),"
				+ " (9202, 'Notice app (iOS)', 'com.example.notice', '2000013', 'N')");
		assertEquals("Notice app, Notice app (iOS)", json(admin, "/asvc/board/boardGetPackageNames.miaps", "packageNm", "com.example.notice").get("appNms").asText());

		// Starts with the PNG signature byte 0x89 and the letters PNG, then filler; the test needs
		// only a byte-exact round trip.
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
		MockMultipartHttpServletRequest upload = new MockMultipartHttpServletRequest();
		upload.setRequestURI("/asvc/board/boardImageInsert.miaps");
		upload.setSession(admin);
		upload.addFile(new MockMultipartFile("Filedata", "photo.png", "image/png", png));
		// callback and callback_func come back in the redirect to the editor's callback page.
		upload.addParameter("callback", "/se2/callback.html");
		upload.addParameter("callback_func", "done");
		String redirect = MinkTestServer.adminAppCenter(upload).getRedirectedUrl();
		assertTrue(redirect, redirect.startsWith("/se2/callback.html?callback_func=done&bNewLine=true&sFileName=photo.png&sFileURL=http://localhost:8080/se2/upload_images/"));
		// Skips the 10 characters of &sFileURL= and keeps the image URL.
		String imageUrl = redirect.substring(redirect.indexOf("&sFileURL=") + 10);
		// where the handler put it: the web root's real path + se2/upload_images/<name>
		File image = new File(admin.getServletContext().getRealPath("/") + imageUrl.substring("http://localhost:8080/".length()));
		try {
			assertArrayEquals(png, Files.readAllBytes(image.toPath()));

			// The start date, hour and minute fields are joined into one yyyyMMddHHmmss value,
			// which the read below checks.
			JsonNode post = json(admin, "/asvc/board/boardDataInsert.miaps", "boardId", "" + boardId, "subject", "Opening",
					"contents", "<p><img src=\"" + imageUrl + "\"></p>", "startDt", "2026-01-01", "startHh", "09", "startMm", "00").get("boardData");
			JsonNode read = json(admin, "/asvc/board/boardDataDetail.miaps", "contentNo", post.get("contentNo").asText()).get("boardData");
			assertEquals("Opening", read.get("subject").asText());
			assertTrue(read.get("contents").asText(), read.get("contents").asText().contains(imageUrl));
			assertEquals("20260101090000", read.get("startDt").asText());
			// The list view is a JSP, so its model is read from the request that send returns.
			java.util.List<?> listed = (java.util.List<?>) UserControllerTest.send(admin, "/asvc/board/boardDataListView.miaps", "boardId", "" + boardId).getAttribute("boardDataList");
			assertEquals("Opening", ((com.lanratra.mink.asvc.dto.BoardData) listed.get(0)).getSubject());

			assertEquals(success("delete"), json(admin, "/asvc/board/boardDataDelete.miaps", "contentNos", post.get("contentNo").asText()).get("msg").asText());
		} finally {
			// The file sits under the web root, not a test directory, so it is removed whatever
			// the outcome.
			Files.deleteIfExists(image.toPath());
		}
	}

	@Test
	public void aPostWithAPushQueuesItForTheAppsRoleTargets() throws Exception {
		long boardId = json(admin, "/asvc/board/boardInsert.miaps", "boardNm", "Alerts", "orderSeq", "2").get("board").get("boardId").asLong();
		// The app's only role is a group role with sub-groups included, and the push task 9281
		// belongs to the same package.
		DeviceControllerTest.sql("INSERT INTO miaps_app_role (package_nm, role_tp, role_id, include_sub_yn) VALUES ('com.example.alerts', 'UG', 'G-ALERTS', 'Y')",
				"INSERT INTO miaps_push_task (task_id, task_nm, package_nm, delete_yn) VALUES (9281, 'alerts', 'com.example.alerts', 'N')");
		JsonNode post = json(admin, "/asvc/board/boardDataInsert.miaps", "boardId", "" + boardId, "subject", "Storm", "contents", "Stay in",
				"packageNm", "com.example.alerts", "taskIds", "9281", "pushMsg", "Storm warning").get("boardData");
		// The reply carries the id of the queued push, which keys the query below.
		long pushId = post.get("pushId").asLong();
		try (java.sql.Connection conn = MinkTestServer.connect(); java.sql.ResultSet rs = conn.createStatement().executeQuery(
				"SELECT d.data_st, d.push_msg, t.target_tp, t.target_id, t.include_sub_yn FROM miaps_push_data d JOIN miaps_push_target t ON t.push_id = d.push_id"
				+ " WHERE d.push_id = " + pushId)) {
			assertTrue(rs.next());
			// One joined row: the push state T, the message, and a target copied from the app's
			// role as type, id and include-sub flag.
			assertEquals("T Storm warning UG G-ALERTS Y", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4) + " " + rs.getString(5));
		}
	}

	@Test
	public void theStoresBoardPageShowsThePostAndATappedImageAlone() throws Exception {
		// The contents are stored HTML-escaped, so the page must unescape them to render the image
		// as an element.
		DeviceControllerTest.sql("INSERT INTO miaps_board_data (content_no, board_id, subject, contents, start_dt, end_dt, delete_yn, reg_dt) VALUES"
				+ " (9291, 9290, 'Picnic', '&lt;p&gt;Bring food &lt;img src=\"/se2/upload_images/park.png\" alt=\"park\"&gt;&lt;/p&gt;', '20260101000000', '29991231235959', 'N', '20260101000000')");
		String serverUrl = MinkConfig.getConfig().get("mink.server.url");
		// Pointed at the test server so image links resolve there; the old value is put back in
		// finally.
		MinkConfig.getConfig().put("mink.server.url", MinkTestServer.url(""));
		try (WebClient browser = MinkTestServer.browser("/asvc/common/commonLoginView.miaps", MinkTestServer.ADMIN_ID, MinkTestServer.ADMIN_PASSWORD)) {
			HtmlPage post = browser.getPage(MinkTestServer.url("/asvc/app/appBoardDetail.miaps?contentNo=9291"));
			assertEquals("Picnic", post.getTitleText());
			// Only the text remains, which shows that the img tag was rendered as an element and
			// not shown as escaped text.
			assertEquals("Bring food", post.getElementById("contents").asNormalizedText().trim());
			// Clicking the image opens a page that shows it alone.
			post.<HtmlImage>getFirstByXPath("//img").click();
			HtmlPage image = (HtmlPage) browser.getCurrentWindow().getEnclosedPage();
			// The image source is made absolute with the server URL set above.
			assertEquals(MinkTestServer.url("/se2/upload_images/park.png"), image.<HtmlImage>getFirstByXPath("//img").getSrcAttribute());
			// The page title comes from the image's alt text.
			assertEquals("park", image.getTitleText());
		} finally {
			MinkConfig.getConfig().put("mink.server.url", serverUrl);
		}
	}

	@Test
	public void aPostFromTheBoardFormIsRegisteredByTheSessionUser() throws Exception {
		long boardId = json(admin, "/asvc/board/boardInsert.miaps", "boardNm", "Staff", "orderSeq", "3").get("board").get("boardId").asLong();
		try (WebClient browser = MinkTestServer.browser("/asvc/common/commonLoginView.miaps", MinkTestServer.ADMIN_ID, MinkTestServer.ADMIN_PASSWORD)) {
			// The second form on the list page is the one that adds a post.
			HtmlForm form = browser.<HtmlPage>getPage(MinkTestServer.url("/asvc/board/boardDataListView.miaps?boardId=" + boardId)).getForms().get(1);
			form.getInputByName("subject").setValueAttribute("Lunch menu");
			form.<HtmlButton>getFirstByXPath(".//button").click();
		}
		// The form carries no registrant field, so 0 can only come from the admin session user.
		assertEquals("[0]", PushControllerTest.rows("SELECT reg_no FROM miaps_board_data WHERE board_id = " + boardId));
	}
}
