package com.lanratra.mink.asvc.controller;

import static com.lanratra.mink.asvc.controller.UserControllerTest.json;
import static com.lanratra.mink.asvc.controller.UserControllerTest.send;
import static com.lanratra.mink.asvc.controller.UserControllerTest.success;
import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.lanratra.mink.MinkTestServer;
import com.lanratra.mink.asvc.dto.Device;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

/** Jobs: devices (list, update, delete, push settings) and their statistics from the device log, as the super admin. */
public class DeviceControllerTest {

	private static MockHttpSession admin;

	@BeforeClass
	public static void login() throws Exception {
		admin = MinkTestServer.loginAsAdmin();
	}

	static void sql(String... statements) throws Exception {
		try (Connection conn = MinkTestServer.connect(); Statement st = conn.createStatement()) {
			for (String s : statements) st.execute(s);
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aDeviceIsListedUpdatedAndDeleted() throws Exception {
		sql("INSERT INTO miaps_device (device_id, model_no, os_tp, active_st, delete_yn, reg_dt) VALUES ('dev-console', 'SM-1', 'Android', 'Y', 'N', '20260101000000')",
			"INSERT INTO miaps_push_task (task_id, task_nm, package_nm) VALUES (9101, 'notices', 'com.example.console'), (9102, 'news', 'com.example.console')",
			"INSERT INTO miaps_push_setting (device_id, task_id, package_nm, push_yn) VALUES ('dev-console', 9101, 'com.example.console', 'Y')");
		MockHttpServletRequest list = send(admin, "/asvc/device/deviceListView.miaps", "searchKey", "deviceId", "searchValue", "dev-console", "pageNum", "1");
		assertEquals("/WEB-INF/jsp/asvc/device/deviceListView.jsp", ((org.springframework.mock.web.MockHttpServletResponse) list.getAttribute("response")).getForwardedUrl());
		List<Device> devices = (List<Device>) list.getAttribute("deviceList");
		assertEquals(1, devices.size());
		assertEquals("SM-1", devices.get(0).getModelNo());

		// switching the device off also switches its push settings off
		assertEquals(success("save"), json(admin, "/asvc/device/deviceUpdate.miaps", "deviceId", "dev-console", "modelNo", "SM-2", "activeSt", "N").get("msg").asText());
		assertEquals("SM-2", json(admin, "/asvc/device/deviceDetail.miaps", "deviceId", "dev-console").get("device").get("modelNo").asText());
		JsonNode settings = json(admin, "/asvc/device/devicePushSettingListView.miaps", "deviceId", "dev-console", "pageNum", "1").get("pushSettingList");
		assertEquals("notices", settings.get(0).get("taskNm").asText());
		assertEquals("N", settings.get(0).get("pushYn").asText());

		// a device joins a further push task and gets its settings back
		JsonNode joined = json(admin, "/asvc/device/devicePushTaskInsert.miaps", "deviceId", "dev-console", "taskId", "9102", "pushYn", "Y",
				"pushToken", "tok-1", "serviceType", "FCM", "userNo", "0").get("resultPushTask");
		assertEquals(2, joined.size());
		assertEquals("FCM", joined.get(1).get("serviceTp").asText());

		assertEquals(success("delete"), json(admin, "/asvc/device/deviceDelete.miaps", "deviceIds", "dev-console").get("msg").asText());
		list = send(admin, "/asvc/device/deviceListView.miaps", "searchKey", "deviceId", "searchValue", "dev-console", "pageNum", "1");
		assertEquals(0, ((List<Device>) list.getAttribute("deviceList")).size());
	}
}
