package com.lanratra.mink.miaps.ews;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanratra.mink.MinkTestServer;
import com.lanratra.mink.email.EwsTestSupport;
import com.lanratra.mink.miaps.MiapsServiceTest;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** Job: the Exchange mailbox and calendar connector (runclass MiapsEwsConnector) and its attachment download. */
public class MiapsEwsConnectorTest {

	/**
	 * The status table with code S and an empty message. Every successful answer starts with it.
	 */
	private static final String OK = "errCode\berrMsg\fS\b\f";

	@BeforeClass
	public static void standIn() throws Exception {
		EwsTestSupport.standIn();
	}

	/** Calls a connector method as the mobile user mailkim, whose default mail account is kim's mailbox. */
	static String ews(String method, String... params) throws Exception {
		String[] all = new String[params.length + 4];
		all[0] = "classname";
		all[1] = MiapsEwsConnector.class.getName();
		all[2] = "methodname";
		all[3] = method;
		System.arraycopy(params, 0, all, 4, params.length);
		// Sends the user mailkim with password secret and the dataSource target. Unlike
		// MiapsServiceTest.send, it sets no content type or path info.
		String xml = "<mink version=\"1.1\" deviceid=\"dev-mailkim\" userid=\"mailkim\" password=\"secret\"><cmd classid=\"miapsService\" refid=\"c1\" target=\"dataSource\">"
				+ MiapsServiceTest.unit("runclass", all) + "</cmd></mink>";
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/minkSvc");
		request.setContent(xml.getBytes(StandardCharsets.UTF_8));
		request.addHeader("Mink-Client-Type", "miaps");
		return new String(MinkTestServer.minkService(request).getContentAsByteArray(), StandardCharsets.UTF_8);
	}

	static String inboxId() throws Exception {
		// Column 1 holds the folder name and column 0 its id. A missing Inbox fails the test
		// through an AssertionError.
		for (String[] row : EwsTestSupport.table(ews("listUserFolder"), "results")) {
			if ("Inbox".equals(row[1])) return row[0];
		}
		throw new AssertionError("no Inbox");
	}

	/** The inbox row (email_id ... subject, seen ...) of the newest message with the subject. */
	static String[] inboxRow(String subject) throws Exception {
		// paged by pos/partial, the list is the bare table (no status table)
		for (String[] row : EwsTestSupport.table(ews("listEmail", "folderid", inboxId()), "")) {
			// Returns the first row whose column 7 matches the subject. The tests read column 8 as
			// the seen flag and column 9 as the attachment flag.
			if (subject.equals(row[7])) return row;
		}
		throw new AssertionError("no message " + subject);
	}

	@Test
	public void sendThenListThenReadAMessage() throws Exception {
		// The display name contains a comma inside quotes, and the whole string must still be
		// taken as a single recipient.
		assertEquals(OK, ews("sendEmail", "subject", "Quarterly report", "body", "numbers inside", "to", "\"Kim, J\" <kim@mink.test>"));
		String[] row = inboxRow("Quarterly report");
		assertEquals("N", row[8]);
		// readEmail answers only the id it marked. detailEmail then shows Y in column 9 where the
		// listing had N.
		assertEquals(OK + "{{{+results+}}}\femail_id\f" + row[0] + "\f", ews("readEmail", "emailid", row[0]));
		List<String[]> detail = EwsTestSupport.table(ews("detailEmail", "emailid", row[0]), "results");
		assertEquals("Y", detail.get(1)[9]);
		assertEquals("numbers inside", detail.get(1)[12]);
		// The regex strips everything outside the angle brackets, leaving the bare address.
		assertEquals("kim@mink.test", detail.get(1)[3].replaceAll(".*<|>.*", ""));
	}

	@Test
	public void calendarListShowsAnAppointment() throws Exception {
		// The start is one hour ahead and the end 1800000 ms later, which gives the 30 minute
		// duration checked below. The search window runs from the day before to the day after in
		// yyyyMMdd form.
		Date start = new Date(System.currentTimeMillis() + 3600000L);
		// Books the appointment directly in kim's mailbox through EwsService and closes it before
		// the connector reads the calendar.
		EwsService service = new EwsService("kim", "kimpw", null, "Exchange2010_SP2", "kim@mink.test", EwsTestSupport.standIn().getUrl()).open();
		service.createAppointment("Design review", start, new Date(start.getTime() + 1800000L), "agenda", "Room 3", "Lee<lee@mink.test>", "Park<park@mink.test>", false, false);
		service.close();
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
		String result = ews("loadCalnendars", "fromdate", day.format(new Date(start.getTime() - 86400000L)), "todate", day.format(new Date(start.getTime() + 86400000L)));
		List<String[]> rows = EwsTestSupport.table(result, "results");
		// Two rows mean the header plus this appointment. The attendees come back with their names
		// in quotes.
		assertEquals(result, 2, rows.size());
		assertEquals("Design review", rows.get(1)[1]);
		assertEquals("Room 3", rows.get(1)[7]);
		assertEquals("0d 0h:30m:0s", rows.get(1)[9]);
		assertEquals("\"Lee\" <lee@mink.test>", rows.get(1)[11]);
		assertEquals("\"Park\" <park@mink.test>", rows.get(1)[12]);
	}

	@Test
	public void attachmentDownloadsByteForByteThroughMinkServiceAndTheContentServlet() throws Exception {
		byte[] data = new byte[3000];
		// The fixed seed gives the same 3000 bytes on every run, so a mismatch points at the
		// download path and not at the data.
		new Random(7).nextBytes(data);
		File file = File.createTempFile("ews", ".bin");
		Files.write(file.toPath(), data);
		assertEquals(OK, ews("sendEmail", "subject", "With file", "body", "see file", "to", "kim@mink.test", "attachs", file.getAbsolutePath()));
		String[] row = inboxRow("With file");
		assertEquals("Y", row[9]);
		List<String[]> attachs = EwsTestSupport.table(ews("detailEmail", "emailid", row[0]), "attachs");
		assertEquals(file.getName(), attachs.get(1)[3]);
		// Takes the c param out of the attachment link in column 5 and URL-decodes it, because
		// addParameter expects the plain value.
		String c = URLDecoder.decode(attachs.get(1)[5].replaceAll(".*[?&]c=([^&]*).*", "$1"), "UTF-8");

		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/minkSvc");
		request.addParameter("command", "ews");
		request.addParameter("c", c);
		// Sends the same request to minkService with command ews and then to EwsContentServlet,
		// and both must return the original bytes exactly.
		assertArrayEquals(data, MinkTestServer.minkService(request).getContentAsByteArray());

		MockHttpServletResponse response = new MockHttpServletResponse();
		new EwsContentServlet().service(request, response);
		assertArrayEquals(data, response.getContentAsByteArray());
	}

	@Test
	public void aForwardLeavesOutTheAttachmentsNotToForward() throws Exception {
		File keep = File.createTempFile("keep", ".txt"), drop = File.createTempFile("drop", ".txt");
		Files.write(keep.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
		Files.write(drop.toPath(), "dropped".getBytes(StandardCharsets.UTF_8));
		assertEquals(OK, ews("sendEmail", "subject", "Two files", "body", "both", "to", "kim@mink.test", "attachs", keep.getAbsolutePath() + "," + drop.getAbsolutePath()));
		String[] row = inboxRow("Two files");
		String dropId = null;
		for (String[] attach : EwsTestSupport.table(ews("detailEmail", "emailid", row[0]), "attachs")) {
			// Column 2 holds the attachment id and column 3 its file name.
			if (drop.getName().equals(attach[3])) dropId = attach[2];
		}
		// Forwards the message with the id of the dropped file in unforwardattachs. The forward
		// arrives with the subject prefixed by FW:.
		assertEquals(OK, ews("sendEmail", "sendtype", "forward", "emailid", row[0], "to", "kim@mink.test", "body", "fyi", "unforwardattachs", dropId));
		List<String[]> forwarded = EwsTestSupport.table(ews("detailEmail", "emailid", inboxRow("FW: Two files")[0]), "attachs");
		// Two rows mean the header plus the kept file only.
		assertEquals(2, forwarded.size());
		assertEquals(keep.getName(), forwarded.get(1)[3]);
	}

	@Test
	public void aWrongPasswordGivesTheErrorRow() throws Exception {
		// The emailpw param replaces the account password for this call. A wrong one gives an
		// error row with code E that mentions 401.
		String result = ews("listUserFolder", "emailpw", "wrong");
		assertTrue(result, result.startsWith("errCode\berrMsg\fE\b") && result.contains("401"));
	}
}
