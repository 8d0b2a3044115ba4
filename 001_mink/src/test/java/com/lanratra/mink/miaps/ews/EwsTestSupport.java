package com.lanratra.mink.miaps.ews;

import com.lanratra.mink.MinkTestServer;
import com.lanratra.mink.commons.util.MinkConfig;

import com.lanratra.mink.commons.encryption.Sha256;

import ews.standin.EwsStandIn;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * One Exchange stand-in per test JVM with the users ekim and elee, the mail accounts of the
 * mobile users ewskim and ewslee; miaps.ews.endpoint points at it
 * (EwsService reads that setting once, so every test shares this one endpoint).
 */
public final class EwsTestSupport {

	private static EwsStandIn standIn;

	private EwsTestSupport() {
	}

	public static synchronized EwsStandIn standIn() throws Exception {
		if (standIn == null) {
			MinkTestServer.start();
			standIn = EwsStandIn.start();
			standIn.addUser("ekim", "kim-pw", "kim@ews.test");
			standIn.addUser("elee", "lee-pw", "lee@ews.test");
			MinkConfig.getConfig().put("miaps.ews.endpoint", standIn.getUrl());
			try (Connection conn = MinkTestServer.connect()) {
				addAccount(conn, 1701, "ewskim", "ekim", "kim-pw", "kim@ews.test");
				addAccount(conn, 1702, "ewslee", "elee", "lee-pw", "lee@ews.test");
			}
		}
		return standIn;
	}

	/** A mobile user (password "secret") whose default mail account is the Exchange mailbox. */
	private static void addAccount(Connection conn, long userNo, String userId, String login, String mailPw, String address) throws Exception {
		PreparedStatement user = conn.prepareStatement("INSERT INTO miaps_user (user_no, user_id, user_pw, delete_yn) VALUES (?, ?, ?, 'N')");
		user.setLong(1, userNo);
		user.setString(2, userId);
		user.setString(3, Sha256.encryptHex("secret"));
		user.executeUpdate();
		PreparedStatement account = conn.prepareStatement("INSERT INTO miaps_email_account (account_id, user_no, default_mail, ms_login,"
				+ " ms_password, ms_address) VALUES (?, ?, 'Y', ?, ?, ?)");
		account.setLong(1, userNo);
		account.setLong(2, userNo);
		account.setString(3, login);
		account.setString(4, MinkConfig.getConfig().getPasswordEncryptorObject().encrypt(mailPw));
		account.setString(5, address);
		account.executeUpdate();
	}

	/** The rows of the MSV table named name ("" for the first table), each split into its fields. */
	public static java.util.List<String[]> table(String msv, String name) {
		java.util.List<String[]> rows = new java.util.ArrayList<String[]>();
		boolean in = name.isEmpty();
		for (String row : msv.split("\f")) {
			if (row.startsWith("{{{+")) {
				in = row.equals("{{{+" + name + "+}}}");
			} else if (in) {
				rows.add(row.split("\b", -1));
			}
		}
		return rows;
	}
}
