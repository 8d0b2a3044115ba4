/*
 * Checks that the mail-server watchdog reports a server that does not answer and one that refuses
 * connections, and that its status page can pause and resume checks. Two mail servers and their
 * accounts are inserted: 'stopped' sits on a listening socket that never answers, and 'down' on a
 * closed port. MinkConfig then maps watchdog servers 1 and 2 to those accounts through their user
 * numbers, and names Recorder as the executor. init starts the watchdog, whose reports pile up in
 * REPORTS in the order they arrive. The finally block destroys the servlet and puts back the IMAP
 * timeout.
 */
package com.lanratra.mink.email.watchdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanratra.mink.MinkTestServer;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.email.util.MailConfig;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

/** Job: the mail-server watchdog that web.xml starts. */
public class MailServerWatchdogServletTest {

	/**
	 * The watchdog is given only Recorder's class name, so what it reports reaches the test
	 * through this static queue.
	 */
	static final BlockingQueue<Map<String, Object>> REPORTS = new LinkedBlockingQueue<>();

	/** The watchdog's executor in this test: it keeps what the watchdog reports. */
	public static class Recorder {
		/**
		 * Each report map carries at least serverNumber, address and elapsed.
		 */
		public void execute(Map<String, Object> params) {
			REPORTS.add(params);
		}
	}

	private static String status(MailServerWatchdogServlet servlet, String cmd) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/mailServerWatchdog");
		// With no cmd the servlet only shows its status.
		if (cmd != null) request.addParameter("cmd", cmd);
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response.getContentAsString();
	}

	@Test
	public void stoppedMailServerIsReportedAndChecksPauseOnRequest() throws Exception {
		MinkTestServer.start();
		Properties mail = MailConfig.getConfig().getMailProperties();
		// Saved so the shared mail properties can be put back in finally.
		String imapTimeout = mail.getProperty("mail.imap.timeout");
		MailServerWatchdogServlet servlet = new MailServerWatchdogServlet();
		// a stopped server: the port still takes connections, but nothing answers
		try (ServerSocket stopped = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
				Connection conn = MinkTestServer.connect()) {
			// a server that is down: its port refuses at once
			ServerSocket down = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
			// Closing the socket leaves a port that refuses connections at once.
			down.close();
			conn.createStatement().executeUpdate("INSERT INTO miaps_mailserver (mailserver_id, protocol, in_server, in_port, sslin, out_server, out_port)"
					+ " VALUES ('down', 'imap', 'mail.example', " + down.getLocalPort() + ", 'N', 'mail.example', 25)");
			conn.createStatement().executeUpdate("INSERT INTO miaps_email_account (account_id, user_no, default_mail, ms_login, mailserver_id)"
					+ " VALUES (1602, 1602, 'Y', 'watch', 'down')");
			conn.createStatement().executeUpdate("INSERT INTO miaps_mailserver (mailserver_id, protocol, in_server, in_port, sslin, out_server, out_port)"
					+ " VALUES ('stopped', 'imap', 'mail.example', " + stopped.getLocalPort() + ", 'N', 'mail.example', 25)");
			conn.createStatement().executeUpdate("INSERT INTO miaps_email_account (account_id, user_no, default_mail, ms_login, mailserver_id)"
					+ " VALUES (1601, 1601, 'Y', 'watch', 'stopped')");
			MinkConfig config = MinkConfig.getConfig();
			// startAfter 0 starts checks at once. The timeout of 500 is the limit the elapsed
			// asserts compare against.
			config.put("mailserver.watchdog.startAfter", "0");
			config.put("mailserver.watchdog.interval", "300");
			config.put("mailserver.watchdog.timeout", "500");
			config.put("mailserver.watchdog.executor", Recorder.class.getName());
			config.put("mailserver.watchdog.server1.address", "127.0.0.1");
			// Server 1 maps to user 1601, whose default account uses 'stopped'. Server 2 maps to
			// user 1602, on 'down'.
			config.put("mailserver.watchdog.server1.userNo", "1601");
			config.put("mailserver.watchdog.server1.emailPw", "watchpw");
			config.put("mailserver.watchdog.serverCount", "2");
			config.put("mailserver.watchdog.server2.address", "127.0.0.1");
			config.put("mailserver.watchdog.server2.userNo", "1602");
			config.put("mailserver.watchdog.server2.emailPw", "watchpw");
			// A 1500 IMAP timeout ends the wait on the silent socket, so its check fails with an
			// elapsed time above 500.
			mail.setProperty("mail.imap.timeout", "1500");

			servlet.init(new MockServletConfig(MinkTestServer.start(), "MailServerWatchdogServlet"));
			// Waits up to 15 seconds for each report. Server 1 is expected to be reported first.
			Map<String, Object> report = REPORTS.poll(15, TimeUnit.SECONDS);
			assertNotNull("the watchdog reports the server that does not answer", report);
			assertEquals(1, report.get("serverNumber"));
			assertEquals("127.0.0.1", report.get("address"));
			assertTrue(report.toString(), (Long) report.get("elapsed") > 500);
			report = REPORTS.poll(15, TimeUnit.SECONDS);
			assertEquals("the server that is down is reported at once", 2, report.get("serverNumber"));
			// The refused port fails fast, so its elapsed time stays under the 500 limit.
			assertTrue(report.toString(), (Long) report.get("elapsed") < 500);

			// pause shows "Paused at: ", the plain status lists the watchdog settings one per
			// line, and start clears the pause.
			assertTrue(status(servlet, "pause").contains("Paused at: "));
			assertTrue(status(servlet, null).contains("mailserver.watchdog.server1.address=127.0.0.1\n"));
			assertTrue(!status(servlet, "start").contains("Paused at: "));
		} finally {
			// destroy stops the watchdog even when an assert fails, so it cannot keep checking
			// after the test.
			servlet.destroy();
			mail.setProperty("mail.imap.timeout", imapTimeout);
		}
	}
}
