/*
 * Registers mail servers and mail accounts through the console's mail handlers as the super admin
 * and checks what is stored. server() builds the insert parameters for a server id; both servers
 * are inserted as default, and the later one leaves the earlier one non-default. Accounts are read
 * back over JDBC to see the default flag move and the password stored encrypted, yet decryptable
 * by MinkConfig's password encryptor.
 */
package com.lanratra.mink.asvc.controller;

import static com.lanratra.mink.asvc.controller.UserControllerTest.json;
import static com.lanratra.mink.asvc.controller.UserControllerTest.success;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.lanratra.mink.MinkTestServer;
import com.lanratra.mink.commons.util.MinkConfig;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/** Jobs: mail servers (one default) and users' mail accounts (encrypted passwords, one default per user), as the super admin. */
public class MailControllerTest {

	private static MockHttpSession admin;

	@BeforeClass
	public static void login() throws Exception {
		admin = MinkTestServer.loginAsAdmin();
	}

	private static String[] server(String id) {
		// Alternating name/value pairs; host names come from the id, so "second.example" gives
		// imap.second.example and smtp.second.example.
		return new String[] { "mailserverId", id, "defaultMail", "Y", "serverType", "IMAP", "protocol", "imap", "inServer", "imap." + id,
				"inPort", "993", "sslin", "Y", "outServer", "smtp." + id, "outPort", "465", "outAuth", "Y", "sslout", "Y", "inboxName", "INBOX" };
	}

	@Test
	public void aMailServerAndAnAccountWithAnEncryptedPassword() throws Exception {
		assertEquals(success("regist"), json(admin, "/asvc/mail/mailserverInsert.miaps", server("first.example")).get("msg").asText());
		assertEquals(success("regist"), json(admin, "/asvc/mail/mailserverInsert.miaps", server("second.example")).get("msg").asText());
		// The id check counts matching servers; 1 means second.example was stored.
		assertEquals(1, json(admin, "/asvc/mail/mailserverIdValidate.miaps", "mailserverId", "second.example").get("cnt").asInt());
		// the newer default server is the only default
		assertEquals("N", json(admin, "/asvc/mail/mailserverDetail.miaps", "mailserverId", "first.example").get("mailserver").get("defaultMail").asText());
		assertEquals("imap.second.example", json(admin, "/asvc/mail/mailserverDetail.miaps", "mailserverId", "second.example").get("mailserver").get("inServer").asText());

		String[] account = { "userNo", "0", "defaultMail", "Y", "msLogin", "admin", "msPassword", "secret-1", "msAddress", "admin@second.example",
				"push", "N", "mailserverId", "second.example" };
		// The same default account is inserted twice for user 0, and each insert returns a new
		// accountId.
		long first = json(admin, "/asvc/mail/mailAccountInsert.miaps", account).get("emailAccount").get("accountId").asLong();
		long second = json(admin, "/asvc/mail/mailAccountInsert.miaps", account).get("emailAccount").get("accountId").asLong();
		try (Connection conn = MinkTestServer.connect(); Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("SELECT account_id, default_mail, ms_password FROM miaps_email_account WHERE account_id IN (" + first + ", " + second + ") ORDER BY account_id")) {
			rs.next();
			assertEquals("N", rs.getString(2));
			rs.next();
			assertEquals("Y", rs.getString(2));
			// The stored password differs from the plain text but decrypts back to it.
			assertNotEquals("secret-1", rs.getString(3));
			assertEquals("secret-1", MinkConfig.getConfig().getPasswordEncryptorObject().decrypt(rs.getString(3)));
		}
		// Deletes the earlier account and the first server again.
		assertEquals(success("delete"), json(admin, "/asvc/mail/mailAccountDelete.miaps", "accountId", "" + first).get("msg").asText());
		assertEquals(success("delete"), json(admin, "/asvc/mail/mailserverDelete.miaps", "mailserverIds", "first.example").get("msg").asText());
	}
}
