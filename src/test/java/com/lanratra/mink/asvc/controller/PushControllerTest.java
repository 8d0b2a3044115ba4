/*
 * Exercises the push handlers through MinkTestServer with one admin session shared by every
 * request. Requests are built with post, form and multipart and read with json, or checked
 * straight in the database with rows and sql. setUp seeds two users, a device tied to the first
 * and a push task that most tests queue messages on. Tests then check queued messages with their
 * targets and image, tasks, the push log views and CSV export, CSV and XML bulk intake, the
 * app-update push, a failed registration and the browser forms. Seeded rows stay across tests, so
 * the tests rely on fixed ids and distinct message texts to stay apart.
 */
package com.lanratra.mink.asvc.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlButton;
import com.gargoylesoftware.htmlunit.html.HtmlForm;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlSelect;
import com.lanratra.mink.MinkTestServer;
import com.lanratra.mink.asvc.dto.PushLog;
import com.lanratra.mink.commons.util.MinkConfig;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockMultipartHttpServletRequest;

/** Jobs: push messages, push tasks, the push log, bulk intake and the app-update push, through the console. */
public class PushControllerTest {

	/**
	 * Created on first use by session() and reused by every request helper here and by classes
	 * that import those helpers.
	 */
	private static MockHttpSession session;

	/** User 9101 has device pdev-1, user 9102 has none; task 9101 is a push channel. */
	@BeforeClass
	public static void setUp() throws Exception {
		session();
		// User 9102 deliberately gets no miaps_user_device row; the CSV and XML tests expect
		// messages aimed at that user to be skipped or left unqueued.
		sql("INSERT INTO miaps_user (user_no, user_id, user_nm, admin_yn, delete_yn) VALUES (9101, 'pushu1', 'Push One', 'N', 'N'),"
				+ " (9102, 'pushu2', 'Push Two', 'N', 'N')",
			"INSERT INTO miaps_device (device_id, phone_no) VALUES ('pdev-1', '010-1')",
			"INSERT INTO miaps_user_device (user_no, device_id) VALUES (9101, 'pdev-1')",
			"INSERT INTO miaps_push_task (task_id, task_nm, task_url, package_nm, delete_yn) VALUES (9101, 'News', 'news://', 'com.news', 'N')");
	}

	@Test
	public void aMessageWithTargetsIsQueuedWithItsImageFieldsAndTargets() throws Exception {
		// Sent as multipart so the image file travels with the message; insUserData_ parameters
		// are appended to the stored text as name=value, as the later 'Sale today|color=red'
		// shows.
		MockMultipartHttpServletRequest insert = multipart("/asvc/push/pushDataInsert.miaps");
		insert.addParameter("pushMsg", "Sale today");
		insert.addParameter("taskIds", "9101");
		insert.addParameter("insUserData_color", "red");
		insert.addFile(new MockMultipartFile("imgFile", "sale.png", "image/png", new byte[] { 7, 8, 9 }));
		JsonNode pushData = json(insert).get("pushData");
		long pushId = pushData.get("pushId").asLong();
		// A freshly inserted message has status N; after its targets are saved it reads T.
		assertEquals("N", pushData.get("dataSt").asText());

		MockHttpServletRequest targets = form("/asvc/push/pushTargetUpdate.miaps", "pushId", String.valueOf(pushId));
		// targetTps and targetIds are parallel lists: UN takes a user number, UD a user id and DD
		// a device id, and each row gets include_sub_yn N.
		targets.addParameter("targetTps", "UN", "UD", "DD");
		targets.addParameter("targetIds", "9101", "pushu1", "pdev-1");
		json(targets);

		assertEquals("[T Sale today|color=red]", rows("SELECT data_st, push_msg FROM miaps_push_data WHERE push_id = " + pushId));
		assertEquals("[DD pdev-1 N, UD pushu1 N, UN 9101 N]",
			rows("SELECT target_tp, target_id, include_sub_yn FROM miaps_push_target WHERE push_id = " + pushId + " ORDER BY target_tp"));
		// The image bytes land in miaps_res_files_data, linked from the message through
		// img_res_id.
		try (Connection c = MinkTestServer.connect(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT d.res_file FROM miaps_push_data p JOIN miaps_res_files_data d ON d.res_id = p.img_res_id WHERE p.push_id = " + pushId)) {
			assertTrue(rs.next());
			assertArrayEquals(new byte[] { 7, 8, 9 }, rs.getBytes(1));
		}

		// The detail view splits the stored text back into pushMsg and addedDetailData, reports
		// imgUrlYn Y for the linked image, and groups targets by type with the UD entry resolved
		// to the user's name.
		JsonNode shown = json(form("/asvc/push/pushDataDetail.miaps", "pushId", String.valueOf(pushId))).get("pushData");
		assertEquals("Sale today", shown.get("pushMsg").asText());
		assertEquals("red", shown.get("addedDetailData").get(0).get("value").asText());
		assertEquals("Y", shown.get("imgUrlYn").asText());
		assertEquals("Push One", shown.get("pushTargetList").get("UD").get(0).get("userNm").asText());
		assertEquals("News", shown.get("pushTaskList").get(0).get("taskNm").asText());
	}

	@Test
	public void aTaskIsInsertedShownUpdatedAndDeleted() throws Exception {
		String taskId = json(form("/asvc/push/pushTaskInsert.miaps", "taskNm", "Mail", "taskUrl", "mail://", "packageNm", "com.mail"))
			.get("pushTask").get("taskId").asText();
		json(form("/asvc/push/pushTaskUpdate.miaps", "taskId", taskId, "taskNm", "Mail alerts", "taskUrl", "mail://", "packageNm", "com.mail"));
		assertEquals("Mail alerts", json(form("/asvc/push/pushTaskDetail.miaps", "taskId", taskId)).get("pushTask").get("taskNm").asText());
		// taskList searches by name through the list handler, so one match shows the update took
		// and zero after deletion shows the task no longer lists.
		assertEquals(1, taskList("Mail alerts").size());

		json(form("/asvc/push/pushTaskDelete.miaps", "taskIds", taskId));
		assertEquals(0, taskList("Mail alerts").size());
	}

	@Test
	public void theLogListStatsAndCsvShowTheRowsThePushServerWrote() throws Exception {
		String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		// Rows are written straight into the history and log tables, timestamps in yyyyMMddHHmmss;
		// pdev-x has no user, which the list shows as a null userId and the CSV as Guest.
		sql("INSERT INTO miaps_push_data_his (push_id, push_msg, msg_tp, data_st) VALUES (9201, 'Logged', 'Text', 'S')",
			"INSERT INTO miaps_push_data_task_his (push_id, task_id) VALUES (9201, 9101)",
			"INSERT INTO miaps_push_log (push_id, device_id, user_no, last_send_dt, last_result) VALUES"
				+ " (9201, 'pdev-1', 9101, '" + now + "', '200'), (9201, 'pdev-x', NULL, '" + now + "', '500')");
		MockHttpServletRequest list = form("/asvc/push/pushLogListView.miaps", "pageNum", "1", "searchKey", "pushId", "searchValue", "9201");
		// The list handler puts PushLog objects on the request instead of answering JSON, so the
		// results are read from the request attribute.
		MinkTestServer.adminAppCenter(list);
		List<String> shown = new ArrayList<String>();
		for (PushLog log : (List<PushLog>) list.getAttribute("pushLogList"))
			shown.add(log.getDeviceId() + " " + log.getLastResult() + " " + log.getUserId() + " " + log.getPushMsg() + " " + log.getTaskNm());
		assertEquals("[pdev-1 200 pushu1 Logged News, pdev-x 500 null Logged News]", shown.toString());

		// Stats and CSV reuse the list's search parameters so they cover the same two rows: 1
		// message, 2 devices, 1 result 200 and 1 other result.
		MockHttpServletRequest stats = post("/asvc/push/pushLogStats.miaps");
		stats.setParameters(list.getParameterMap());
		JsonNode counts = json(stats);
		assertEquals("1 2 1 1", counts.get("pushIdCnt").asText() + " " + counts.get("deviceIdCnt").asText() + " "
			+ counts.get("lastResult200Cnt").asText() + " " + counts.get("lastResultNot200Cnt").asText());

		// The CSV is written through the temporary download folder, here pointed at a fresh
		// directory.
		MinkConfig.getConfig().put("miaps.temp.download.file.path", Files.createTempDirectory("pushlog").toString());
		MockHttpServletRequest csv = post("/asvc/push/pushLogListDownload.miaps");
		csv.setParameters(list.getParameterMap());
		// Decoded as MS949 to match the download's encoding; each row ends with the result code in
		// parentheses and a newline.
		String file = new String(MinkTestServer.adminAppCenter(csv).getContentAsByteArray(), "MS949");
		assertTrue(file, file.contains("9201,") && file.contains(",Push One,pushu1,pdev-1,") && file.contains(",Guest,,pdev-x,"));
		assertTrue(file, file.contains("(200)\n") && file.contains("(500)\n"));
	}

	@Test
	public void aCsvUploadQueuesItsRowsAndSkipsAUserWithoutDevicesAndARowWithoutTask() throws Exception {
		MockMultipartHttpServletRequest upload = multipart("/asvc/push/pushDataInsertFileInf.miaps");
		// The first row is valid, the second targets user 9102 who has no device, and the third
		// has no task id.
		upload.addFile(new MockMultipartFile("apiFile", "push.csv", "text/csv", ("msg,reservedDt,taskId,targetTp,targetId,includeSubYn\n"
			+ "CSV to one,,9101,UD,pushu1,N\nCSV to two,,9101,UN,9102,N\nCSV without task,,,UD,pushu1,N\n").getBytes(StandardCharsets.UTF_8)));
		MockHttpServletResponse response = MinkTestServer.adminAppCenter(upload);
		// The handler answers with the result sheet page, not JSON.
		assertEquals("/WEB-INF/jsp/asvc/push/pushFileInfResultExcel.jsp", response.getForwardedUrl());
		assertEquals("[T 9101 UD pushu1]", rows("SELECT p.data_st, dt.task_id, t.target_tp, t.target_id FROM miaps_push_data p"
			+ " JOIN miaps_push_data_task dt ON dt.push_id = p.push_id JOIN miaps_push_target t ON t.push_id = p.push_id WHERE p.push_msg = 'CSV to one'"));
		// Neither rejected row leaves a message row behind.
		assertEquals("[]", rows("SELECT push_id FROM miaps_push_data WHERE push_msg IN ('CSV to two', 'CSV without task')"));
	}

	@Test
	public void anXmlBulkUploadKeepsItsBadgeAndLeavesAMessageWithoutDeviceTargetsUnqueued() throws Exception {
		MockHttpServletRequest upload = post("/asvc/push/pushBulkupload.miaps");
		// Two push-item elements: the first targets user 9102, who has no device, the second user
		// pushu1 with badge-cnt 3.
		upload.setContent(("<miaps-push><push-item><push-data><push-msg>XML to two</push-msg><msg-tp>Text</msg-tp></push-data>"
			+ "<push-task><task-id>9101</task-id></push-task><push-target><target-tp>UN</target-tp><target-id>9102</target-id></push-target>"
			+ "</push-item><push-item><push-data><push-msg>XML to one</push-msg><msg-tp>Text</msg-tp><badge-cnt>3</badge-cnt></push-data>"
			+ "<push-task><task-id>9101</task-id></push-task><push-target><target-tp>UD</target-tp><target-id>pushu1</target-id></push-target>"
			+ "</push-item></miaps-push>").getBytes(StandardCharsets.UTF_8));
		MinkTestServer.adminAppCenter(upload);
		// Ordered by message descending, 'XML to two' comes first, stored as N with no targets;
		// 'XML to one' is queued as T with one target and badge 3.
		assertEquals("[N 0 0, T 1 3]", rows("SELECT p.data_st, (SELECT COUNT(*) FROM miaps_push_target t WHERE t.push_id = p.push_id), p.badge_cnt"
			+ " FROM miaps_push_data p WHERE p.push_msg LIKE 'XML to %' ORDER BY p.push_msg DESC"));
	}

	@Test
	public void aVersionSavedWithTheUpdatePushQueuesAPushToTheDevicesWithTheApp() throws Exception {
		sql("INSERT INTO miaps_app (app_id, app_nm, package_nm, app_scheme) VALUES (9101, 'Notes', 'com.notes', 'notes9101://')",
			"INSERT INTO miaps_app_version (app_id, version_no, version_nm) VALUES (9101, 1, '1.0')",
			// the second is the placeholder AppController logs for an install without a device id
			"INSERT INTO miaps_app_download (down_id, app_id, version_no, device_id) VALUES (9101, 9101, 1, 'pdev-1'), (9102, 9101, 1, 'Unknown_from_out-of-system')");
		// Saving the version with pushYn Y queues a push whose text starts with the app name; the
		// only target expected is DD pdev-1, not the placeholder download, and the task URL is the
		// app's scheme.
		MockMultipartHttpServletRequest save = multipart("/asvc/app/appVersionUpdate.miaps");
		save.addParameter("appId", "9101");
		save.addParameter("versionNo", "1");
		save.addParameter("versionNm", "1.1");
		save.addParameter("pushYn", "Y");
		json(save);
		assertEquals("[T DD pdev-1 notes9101://]", rows("SELECT p.data_st, t.target_tp, t.target_id, k.task_url FROM miaps_push_data p"
			+ " JOIN miaps_push_target t ON t.push_id = p.push_id JOIN miaps_push_data_task dt ON dt.push_id = p.push_id"
			+ " JOIN miaps_push_task k ON k.task_id = dt.task_id WHERE p.push_msg LIKE 'Notes%'"));
	}

	@Test
	public void aRegistrationWhoseTaskInsertFailsLeavesNoMessage() throws Exception {
		MockMultipartHttpServletRequest insert = multipart("/asvc/push/pushInsertAtOnce.miaps");
		insert.addParameter("pushMsg", "Half written");
		// The second, empty task id makes the task insert fail; the empty result shows the message
		// row written before it does not remain either.
		insert.addParameter("taskIds", "9101", "");
		MinkTestServer.adminAppCenter(insert);
		assertEquals("[]", rows("SELECT data_st FROM miaps_push_data WHERE push_msg = 'Half written'"));
	}

	@Test
	public void theRegistrationFormSendsOnlyTheTaskAndTargetRowsFilledIn() throws Exception {
		// HtmlUnit logs in through the login page, loads the registration form and fills only the
		// first row of the task and target inputs, leaving the other rows blank.
		try (WebClient browser = MinkTestServer.browser("/asvc/common/commonLoginView.miaps", MinkTestServer.ADMIN_ID, MinkTestServer.ADMIN_PASSWORD)) {
			HtmlForm form = browser.<HtmlPage>getPage(MinkTestServer.url("/asvc/push/pushRegView.miaps")).getForms().get(0);
			form.getTextAreaByName("pushMsg").setText("From the form");
			form.getInputsByName("taskIds").get(0).setValueAttribute("9101");
			form.getSelectsByName("targetTps").get(0).setSelectedAttribute("UN", true);
			form.getInputsByName("targetIds").get(0).setValueAttribute("9101");
			form.<HtmlButton>getFirstByXPath(".//button").click();
		}
		// Exactly one task link and one target row are stored, so the blank rows add nothing.
		assertEquals("[T 1 UN 9101 N]", rows("SELECT p.data_st, (SELECT COUNT(*) FROM miaps_push_data_task k WHERE k.push_id = p.push_id),"
			+ " t.target_tp, t.target_id, t.include_sub_yn FROM miaps_push_data p JOIN miaps_push_target t ON t.push_id = p.push_id WHERE p.push_msg = 'From the form'"));
	}

	@Test
	public void theTaskFormsOfferTheAppsPackages() throws Exception {
		sql("INSERT INTO miaps_app (app_id, app_nm, package_nm, delete_yn) VALUES (9103, 'Weather', 'com.weather', 'N')");
		try (WebClient browser = MinkTestServer.browser("/asvc/common/commonLoginView.miaps", MinkTestServer.ADMIN_ID, MinkTestServer.ADMIN_PASSWORD)) {
			// Both the page and its popup variant are checked.
			for (String popup : new String[] { "N", "Y" }) {
				HtmlPage page = browser.getPage(MinkTestServer.url("/asvc/push/pushTaskListView.miaps?isPopup=" + popup));
				// The second form on the page holds the task editor; the option label combines the
				// app name and its package.
				HtmlSelect packages = page.getForms().get(1).getSelectByName("packageNm");
				assertEquals("com.weather", packages.getOptionByText("Weather[x1] (com.weather)").getValueAttribute());
			}
		}
	}

	private static List<JsonNode> taskList(String name) throws Exception {
		List<JsonNode> tasks = new ArrayList<JsonNode>();
		// The JSON array is copied into a list so callers can count the matches.
		json(form("/asvc/push/pushTaskListView2.miaps", "searchKey", "taskNm", "searchValue", name)).get("pushTaskList").forEach(tasks::add);
		return tasks;
	}

	/** A console request of the administrator, logged in once. */
	static MockHttpServletRequest post(String url) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", url);
		// Every request shares the one admin session.
		request.setSession(session());
		return request;
	}

	/** A console request with these parameter names and values. */
	static MockHttpServletRequest form(String url, String... nameValues) throws Exception {
		MockHttpServletRequest request = post(url);
		// nameValues alternates names and values; an odd count throws
		// ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < nameValues.length; i += 2) request.addParameter(nameValues[i], nameValues[i + 1]);
		return request;
	}

	/**
	 * MockMultipartHttpServletRequest is POST by default, so only the URI and session are set.
	 */
	static MockMultipartHttpServletRequest multipart(String url) throws Exception {
		MockMultipartHttpServletRequest request = new MockMultipartHttpServletRequest();
		request.setRequestURI(url);
		request.setSession(session());
		return request;
	}

	/**
	 * Synchronized and lazy: the first caller logs in as admin, and every later call, from any
	 * test or any class importing these helpers, reuses that session.
	 */
	private static synchronized MockHttpSession session() throws Exception {
		if (session == null) session = MinkTestServer.loginAsAdmin();
		return session;
	}

	static JsonNode json(MockHttpServletRequest request) throws Exception {
		MockHttpServletResponse response = MinkTestServer.adminAppCenter(request);
		// A non-200 status fails with the forward URL as message, naming the page the handler went
		// to instead.
		assertEquals(response.getForwardedUrl(), 200, response.getStatus());
		// Parsing the raw bytes lets Jackson detect the encoding itself.
		return new ObjectMapper().readTree(response.getContentAsByteArray());
	}

	static void sql(String... statements) throws Exception {
		try (Connection c = MinkTestServer.connect(); Statement st = c.createStatement()) {
			// Statements run in order on one connection; a failing one throws and the rest do not
			// run.
			for (String s : statements) st.execute(s);
		}
	}

	/** The rows of a query, each row's columns joined by a space. */
	static String rows(String query) throws Exception {
		List<String> rows = new ArrayList<String>();
		try (Connection c = MinkTestServer.connect(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(query)) {
			while (rs.next()) {
				StringBuilder row = new StringBuilder();
				// getString prints a NULL column as 'null'; the joined rows come back as
				// List.toString, for example '[DD pdev-1 N, UD pushu1 N, UN 9101 N]', or '[]' when
				// nothing matches.
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) row.append(i > 1 ? " " : "").append(rs.getString(i));
				rows.add(row.toString());
			}
		}
		return rows.toString();
	}
}
