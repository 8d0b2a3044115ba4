/*
 * Sets up, once per JVM, a GreenMail IMAP and SMTP server on loopback and the database rows that
 * point the mail module at it. start() starts MinkTestServer first, then GreenMail with three mail
 * users, then inserts a 'greenmail' mail-server row and a mobile user with a default mail account
 * for each mail user. unit, mink and call build the request XML in layers and post it as the miaps
 * client, so answers come back as text.
 */
package com.lanratra.mink.email;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.lanratra.mink.MinkTestServer;
import com.lanratra.mink.commons.encryption.Sha256;
import com.lanratra.mink.commons.util.MinkConfig;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.springframework.mock.web.MockHttpServletRequest;

/**
 * A GreenMail IMAP/SMTP server on loopback ports and two mobile users whose default mail accounts
 * point at it, as the admin console would store them (passwords encrypted).
 */
final class MailTestSupport {

	/**
	 * Each address is also the GreenMail user's address and the ms_address of the matching
	 * account.
	 */
	static final String KIM = "kim@mink.test";
	static final String LEE = "lee@mink.test";
	static final String PARK = "park@mink.test";
	static GreenMail greenMail;

	private MailTestSupport() {
	}

	static synchronized GreenMail start() throws Exception {
		// A second call returns the running server, so the rows are inserted only once per JVM.
		if (greenMail != null) return greenMail;
		MinkTestServer.start();
		// Port 0 with dynamicPort lets the ports be picked at start. They are read back at 535 for
		// the mail-server row.
		greenMail = new GreenMail(new ServerSetup[] { new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP).dynamicPort(),
				new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort() });
		greenMail.start();
		greenMail.setUser(KIM, "kim", "kimpw");
		greenMail.setUser(LEE, "lee", "leepw");
		greenMail.setUser(PARK, "park", "parkpw");
		try (Connection conn = MinkTestServer.connect()) {
			PreparedStatement st = conn.prepareStatement("INSERT INTO miaps_mailserver (mailserver_id, protocol, in_server, in_port, sslin,"
					+ " out_server, out_port, out_auth, sslout, inbox_name, inbox_active, sent_name, sent_active, trash_name, trash_active)"
					+ " VALUES ('greenmail', 'imap', '127.0.0.1', ?, 'N', '127.0.0.1', ?, 'Y', 'N', 'INBOX', 'Y', 'Sent', 'Y', 'Trash', 'Y')");
			st.setInt(1, greenMail.getImap().getPort());
			st.setInt(2, greenMail.getSmtp().getPort());
			st.executeUpdate();
			addUser(conn, 1501, "mailkim", "kim", "kimpw", KIM);
			addUser(conn, 1502, "maillee", "lee", "leepw", LEE);
			// The park account gets an empty mail password, which 551 stores as "" instead of
			// encrypting it.
			addUser(conn, 1503, "mailpark", "park", "", PARK);
		}
		return greenMail;
	}

	private static void addUser(Connection conn, long userNo, String userId, String login, String mailPw, String address) throws Exception {
		PreparedStatement user = conn.prepareStatement("INSERT INTO miaps_user (user_no, user_id, user_pw, delete_yn) VALUES (?, ?, ?, 'N')");
		user.setLong(1, userNo);
		user.setString(2, userId);
		// Every mobile user's login password is the SHA-256 hex of "secret", the password that
		// mink() sends.
		user.setString(3, Sha256.encryptHex("secret"));
		user.executeUpdate();
		// The mail password is encrypted with the config's password encryptor, so the module has
		// to decrypt it to log in.
		String encrypted = mailPw.isEmpty() ? "" : MinkConfig.getConfig().getPasswordEncryptorObject().encrypt(mailPw);
		PreparedStatement account = conn.prepareStatement("INSERT INTO miaps_email_account (account_id, user_no, default_mail, ms_login,"
				+ " ms_password, ms_address, mailserver_id, out_login, out_password) VALUES (?, ?, 'Y', ?, ?, ?, 'greenmail', ?, ?)");
		// account_id equals user_no, and the same login and encrypted password serve both incoming
		// and outgoing mail.
		account.setLong(1, userNo);
		account.setLong(2, userNo);
		account.setString(3, login);
		account.setString(4, encrypted);
		account.setString(5, address);
		account.setString(6, login);
		account.setString(7, encrypted);
		account.executeUpdate();
	}

	/** One unit of the emailService module; params are name, value pairs. */
	static String unit(String mode, String... params) {
		StringBuilder sb = new StringBuilder("<unit mode=\"").append(mode).append("\" refid=\"u1\">");
		// Params come in name, value pairs, so an odd count throws ArrayIndexOutOfBoundsException.
		// Values sit in CDATA so that characters such as '<' pass through as they are.
		for (int i = 0; i < params.length; i += 2) {
			sb.append("<param name=\"").append(params[i]).append("\" mode=\"in\" type=\"string\"><![CDATA[").append(params[i + 1]).append("]]></param>");
		}
		return sb.append("</unit>").toString();
	}

	static String mink(String userId, String unit) {
		// deviceid is "dev-" plus the user id, and every request goes to the emailService class.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><mink version=\"1.1\" deviceid=\"dev-" + userId + "\" userid=\"" + userId
				+ "\" password=\"secret\"><cmd classid=\"emailService\" refid=\"c1\">" + unit + "</cmd></mink>";
	}

	/** Sends the unit as the mobile mail client does (text answers) and returns the answer. */
	static String call(String userId, String unit) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/minkSvc");
		request.setContent(mink(userId, unit).getBytes(StandardCharsets.UTF_8));
		request.setContentType("text/xml");
		// The miaps client type makes the answer text instead of XML.
		request.addHeader("Mink-Client-Type", "miaps");
		return new String(MinkTestServer.minkService(request).getContentAsByteArray(), StandardCharsets.UTF_8);
	}
}
