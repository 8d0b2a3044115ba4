/*
 * Exercises the console's device handlers as the super admin: rows go straight into the device,
 * push and device-log tables through the sql helper, then the list, detail, update, delete,
 * push-setting, statistics and target-URL handlers are called. send returns the request so a view
 * handler's model attributes can be read back, while json returns the parsed body. The admin
 * session is made once per class and shared by all tests.
 */
package com.lanratra.mink.asvc.controller;

import static com.lanratra.mink.asvc.controller.UserControllerTest.json;
import static com.lanratra.mink.asvc.controller.UserControllerTest.send;
import static com.lanratra.mink.asvc.controller.UserControllerTest.success;
import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.lanratra.mink.MinkTestServer;
import com.lanratra.mink.asvc.dto.Device;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.sql.Statement;
import java.util.List;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/** Jobs: devices (list, update, delete, push settings) and their statistics from the device log, as the super admin. */
public class DeviceControllerTest {

	private static MockHttpSession admin;

	@BeforeClass
	public static void login() throws Exception {
		admin = MinkTestServer.loginAsAdmin();
	}

	/**
	 * Runs the statements in order on one connection; a failing statement throws and the rest are
	 * skipped.
	 */
	static void sql(String... statements) throws Exception {
		try (Connection conn = MinkTestServer.connect(); Statement st = conn.createStatement()) {
			for (String s : statements) st.execute(s);
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aDeviceIsListedUpdatedAndDeleted() throws Exception {
		// The device is active with one push setting switched on for task 9401; task 9402 has no
		// setting yet, for the join step below.
		sql("INSERT INTO miaps_device (device_id, model_no, os_tp, active_st, delete_yn, reg_dt) VALUES ('dev-console', 'SM-1', 'Android', 'Y', 'N', '20260101000000')",
			"INSERT INTO miaps_push_task (task_id, task_nm, package_nm) VALUES (9401, 'notices', 'com.example.console'), (9402, 'news', 'com.example.console')",
			"INSERT INTO miaps_push_setting (device_id, task_id, package_nm, push_yn) VALUES ('dev-console', 9401, 'com.example.console', 'Y')");
		// Searching by device id narrows the list to this one device.
		MockHttpServletRequest list = send(admin, "/asvc/device/deviceListView.miaps", "searchKey", "deviceId", "searchValue", "dev-console", "pageNum", "1");
		assertEquals("/WEB-INF/jsp/asvc/device/deviceListView.jsp", ((MockHttpServletResponse) list.getAttribute("response")).getForwardedUrl());
		List<Device> devices = (List<Device>) list.getAttribute("deviceList");
		assertEquals(1, devices.size());
		assertEquals("SM-1", devices.get(0).getModelNo());

		// switching the device off also switches its push settings off
		assertEquals(success("save"), json(admin, "/asvc/device/deviceUpdate.miaps", "deviceId", "dev-console", "modelNo", "SM-2", "activeSt", "N").get("msg").asText());
		// The detail read-back shows the model number sent in the update.
		assertEquals("SM-2", json(admin, "/asvc/device/deviceDetail.miaps", "deviceId", "dev-console").get("device").get("modelNo").asText());
		JsonNode settings = json(admin, "/asvc/device/devicePushSettingListView.miaps", "deviceId", "dev-console", "pageNum", "1").get("pushSettingList");
		assertEquals("notices", settings.get(0).get("taskNm").asText());
		assertEquals("N", settings.get(0).get("pushYn").asText());

		// a device joins a further push task and gets its settings back
		JsonNode joined = json(admin, "/asvc/device/devicePushTaskInsert.miaps", "deviceId", "dev-console", "taskId", "9402", "pushYn", "Y",
				"pushToken", "tok-1", "serviceType", "FCM", "userNo", "0").get("resultPushTask");
		// The join returns two entries, and the second carries the service type passed as
		// serviceType.
		assertEquals(2, joined.size());
		assertEquals("FCM", joined.get(1).get("serviceTp").asText());

		// deviceIds names the device to delete; the same search afterwards finds nothing.
		assertEquals(success("delete"), json(admin, "/asvc/device/deviceDelete.miaps", "deviceIds", "dev-console").get("msg").asText());
		list = send(admin, "/asvc/device/deviceListView.miaps", "searchKey", "deviceId", "searchValue", "dev-console", "pageNum", "1");
		assertEquals(0, ((List<Device>) list.getAttribute("deviceList")).size());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void theStatisticsCountTheDeviceLogRows() throws Exception {
		long now = System.currentTimeMillis();
		// Year, month and day are split from the current time, so the rows land in today's
		// log_year, log_month and log_date; %s below is filled with each row's target URL.
		String[] day = new SimpleDateFormat("yyyy MM dd").format(new Date(now)).split(" ");
		String row = "INSERT INTO miaps_device_log (log_tm, log_tp, device_id, user_no, target_url, result_cd, log_year, log_month, log_date, package_nm, platform_cd) VALUES ("
				+ now + ", 'B', 'dev-stats', 0, '%s', '200', '" + day[0] + "', '" + day[1] + "', '" + day[2] + "', 'com.example.stats', '2000012')";
		// Two login rows and one orderList row, three in all; only orderList is given a name in
		// miaps_target_url.
		sql(String.format(row, "login"), String.format(row, "login"), String.format(row, "orderList"),
			"INSERT INTO miaps_target_url (target_url, url_nm) VALUES ('orderList', 'Orders')");

		// Rows come as CaseInsensitiveMap, so column keys match whatever case the database
		// returns.
		List<CaseInsensitiveMap<String, Object>> users = (List<CaseInsensitiveMap<String, Object>>) send(admin, "/asvc/device/deviceUserAccessList.miaps",
				"pageNum", "1", "searchApp", "com.example.stats").getAttribute("deviceUserAccessList");
		assertEquals(1, users.size());
		assertEquals("admin", users.get(0).get("USER_ID"));
		// All three rows belong to user 0, reported once as admin with ACCESS_CNT 3.
		assertEquals(3L, ((Number) users.get(0).get("ACCESS_CNT")).longValue());

		List<CaseInsensitiveMap<String, Object>> tasks = (List<CaseInsensitiveMap<String, Object>>) send(admin, "/asvc/device/deviceBizAccessList.miaps",
				"pageNum", "1", "searchApp", "com.example.stats").getAttribute("deviceBizAccessList");
		assertEquals(2, tasks.size());
		// login has no named entry yet its URL_NM is "login", so an unnamed URL is shown as
		// itself; the two rows come in this order.
		assertEquals("login", tasks.get(0).get("URL_NM"));
		assertEquals("Orders", tasks.get(1).get("URL_NM"));

		// OS access honours its app filter; February's page offers 28 days
		List<CaseInsensitiveMap<String, Object>> os = (List<CaseInsensitiveMap<String, Object>>) send(admin, "/asvc/device/deviceAccessView.miaps",
				"searchApp", "com.example.stats").getAttribute("osAccessData");
		assertEquals(3L, ((Number) os.get(0).get("ACCESS_CNT")).longValue());
		// Year and month are given explicitly, so maxEndDate 28 comes from that month and not from
		// today.
		assertEquals(28, send(admin, "/asvc/device/deviceLogLoginStatsView.miaps", "logYear", "2026", "logMonth", "02").getAttribute("maxEndDate"));

		MockHttpServletResponse xlsx = (MockHttpServletResponse) send(admin, "/asvc/device/deviceLogLoginStatsViewDownload.miaps",
				"searchApp", "com.example.stats").getAttribute("response");
		try (Workbook book = new XSSFWorkbook(new ByteArrayInputStream(xlsx.getContentAsByteArray()))) {
			// The download is a three-sheet xlsx: the first sheet's second row holds the total 3
			// as text, the second starts with today as yyyy-MM-dd, the third shows the device id
			// in its fourth column.
			assertEquals(3, book.getNumberOfSheets());
			assertEquals("3", book.getSheetAt(0).getRow(1).getCell(1).getStringCellValue());
			assertEquals(day[0] + "-" + day[1] + "-" + day[2], book.getSheetAt(1).getRow(1).getCell(0).getStringCellValue());
			assertEquals("dev-stats", book.getSheetAt(2).getRow(1).getCell(3).getStringCellValue());
		}
	}

	@Test
	public void targetUrlsAreNamedRenamedAndDeleted() throws Exception {
		// The insert's result is not checked; the update and detail that follow show the row
		// exists.
		json(admin, "/asvc/device/deviceTargetUrlInsert.miaps", "targetUrl", "stock", "urlNm", "Stock");
		assertEquals(success("save"), json(admin, "/asvc/device/deviceTargetUrlUpdate.miaps", "targetUrl", "stock", "urlNm", "Inventory").get("msg").asText());
		assertEquals("Inventory", json(admin, "/asvc/device/deviceTargetUrlDetail.miaps", "targetUrl", "stock").get("targetUrl").get("urlNm").asText());
		assertEquals(success("delete"), json(admin, "/asvc/device/deviceTargetUrlDelete.miaps", "targetUrls", "stock").get("msg").asText());
	}
}
