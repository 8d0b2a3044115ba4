/*
 * Seeds two users, only one of whom has a device, then queues one push through insertMiapsPushData
 * on a MinkTestServer connection. The targets are a user number, a user id and a group. Read back
 * on the same connection, the data row keeps the message and msg-tp, two task rows are written,
 * and the target table keeps the group and the user with a device but not the user without one.
 */
package com.lanratra.mink.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanratra.mink.MinkTestServer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Library piece: PushDataDbRegister queues a push in the push tables on the caller's connection, leaving out users without devices. */
public class PushDataDbRegisterTest {

	private static Map<String, String> target(String tp, String id) {
		Map<String, String> t = new HashMap<String, String>();
		t.put("target-tp", tp);
		t.put("target-id", id);
		return t;
	}

	@Test
	public void aPushIsQueuedForTheTargetsThatCanReceiveIt() throws Exception {
		MinkTestServer.start();
		// User 7301 gets device reg-dev, and user 7302 gets none.
		MinkTestServer.sql("INSERT INTO miaps_user (user_no, user_id, user_nm) VALUES (7301, 'reg.with', 'With'), (7302, 'reg.without', 'Without')",
				"INSERT INTO miaps_user_device (user_no, device_id) VALUES (7301, 'reg-dev')");
		Map<String, String> data = new HashMap<String, String>();
		data.put("push-msg", "Meeting at 3");
		data.put("msg-tp", "T");
		List<Map<String, String>> targets = new ArrayList<Map<String, String>>();
		// UN is given a user number and UD a user id, matching the columns seeded above.
		targets.add(target("UN", "7301"));
		targets.add(target("UD", "reg.without"));
		targets.add(target("UG", "G-ALL"));
		try (Connection conn = MinkTestServer.connect()) {
			long pushId = new PushDataDbRegister(conn, "mysql", "", true).insertMiapsPushData(data, new int[] {91, 92}, targets, "20261217090000");
			assertTrue(pushId > 0);
			ResultSet rs = conn.createStatement().executeQuery("SELECT push_msg, data_st FROM miaps_push_data WHERE push_id = " + pushId);
			assertTrue(rs.next());
			assertEquals("Meeting at 3", rs.getString(1));
			assertEquals("T", rs.getString(2));
			rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM miaps_push_data_task WHERE push_id = " + pushId);
			rs.next();
			assertEquals(2, rs.getInt(1));
			// Ordering by target_tp puts UG before UN, so the group row comes first, 7301 second,
			// and a third row would be the user who has no device.
			rs = conn.createStatement().executeQuery("SELECT target_tp, target_id FROM miaps_push_target WHERE push_id = " + pushId + " ORDER BY target_tp");
			assertTrue(rs.next());
			assertEquals("UG", rs.getString(1));
			assertTrue(rs.next());
			assertEquals("7301", rs.getString(2));
			assertEquals("the user without devices is left out", false, rs.next());
		}
	}
}
