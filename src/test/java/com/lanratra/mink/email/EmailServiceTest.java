/*
 * Drives the emailService module through MinkTestServer.minkService, as the mobile users mailkim
 * and maillee, against the GreenMail server that MailTestSupport starts once. Answers are text
 * tables: rows are split by \f and fields by \b. row() picks a list row by its subject column, and
 * inboxRow also asserts that the row is there. Detail and flag calls need the uid and uid validity
 * read from such a row. The tests share one mailbox and never clean up, so each test uses subjects
 * no other test uses, and the first row with a matching subject is the right one.
 */
package com.lanratra.mink.email;

import static com.lanratra.mink.email.MailTestSupport.KIM;
import static com.lanratra.mink.email.MailTestSupport.LEE;
import static com.lanratra.mink.email.MailTestSupport.call;
import static com.lanratra.mink.email.MailTestSupport.mink;
import static com.lanratra.mink.email.MailTestSupport.unit;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanratra.mink.MinkTestServer;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/** Jobs: the emailService module of the mobile mail client and ?command=email, against GreenMail. */
public class EmailServiceTest {

	/**
	 * Column indexes in a list row: 10 is the subject and 16 the uid validity. The tests also read
	 * 0 as the uid, 4 as the sender, 11 as the seen flag and 14 as the has-attachment flag.
	 */
	private static final int SUBJECT = 10, UID_VALIDITY = 16;

	@BeforeClass
	public static void startMailServer() throws Exception {
		// start() returns the running server if there is one, so test classes in the same JVM
		// share one server and one set of users.
		MailTestSupport.start();
	}

	/** The row of the list result whose subject is given, or null. */
	private static String[] row(String msv, String subject) {
		// The -1 limit keeps trailing empty fields, so column positions hold. Rows with 10 or
		// fewer fields, such as a one-field header, are skipped.
		for (String row : msv.split("\f")) {
			String[] cols = row.split("\b", -1);
			if (cols.length > SUBJECT && subject.equals(cols[SUBJECT])) return cols;
		}
		return null;
	}

	private static String[] inboxRow(String userId, String subject) throws Exception {
		String[] row = row(call(userId, unit("listEmailInFolder", "folder", "INBOX")), subject);
		assertNotNull(subject, row);
		return row;
	}

	/** sendEmail with a file uploaded after the request (Mink-Attachment-Boundary), as the client sends it. */
	private static String sendWithFile(String subject, byte[] data) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The body is the request XML followed directly by one file part: a boundary line, a line
		// with the content type value, a line with the disposition value, a blank line, the raw
		// bytes, and the closing boundary.
		body.write(mink("mailkim", unit("sendEmail", "to", LEE, "subject", subject, "body", "See the file", "type", "new")).getBytes(StandardCharsets.UTF_8));
		body.write("\r\n--B0undary\r\napplication/octet-stream; name=\"data.bin\"\r\nattachment; filename=\"data.bin\"\r\n\r\n".getBytes(StandardCharsets.UTF_8));
		body.write(data);
		body.write("\r\n--B0undary--\r\n".getBytes(StandardCharsets.UTF_8));
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/minkSvc");
		request.setContent(body.toByteArray());
		// No content type is set here. The boundary header tells the server where the file part
		// starts, and the miaps client type asks for a text answer.
		request.addHeader("Mink-Client-Type", "miaps");
		request.addHeader("Mink-Attachment-Boundary", "B0undary");
		return new String(MinkTestServer.minkService(request).getContentAsByteArray(), StandardCharsets.UTF_8);
	}

	@Test
	public void sentMailWithAttachmentIsInTheRecipientsInboxAndTheSendersSent() throws Exception {
		String answer = sendWithFile("Report", new byte[] { 1, 2, 3 });
		// A send answers with a "uid" header row and one value wrapped in angle brackets.
		assertTrue(answer, answer.startsWith("uid\f<") && answer.endsWith(">\f"));

		String[] received = inboxRow("maillee", "Report");
		assertEquals(KIM, received[4]);
		// The has-attachment column is "true" for the mail that carries the file.
		assertEquals("true", received[14]);
		assertNotNull(row(call("maillee", unit("listAttachedEmailInFolder", "folder", "INBOX")), "Report"));
		String detail = call("maillee", unit("detailEmailInFolder", "folder", "INBOX", "emailuid", received[0], "uidvalidity", received[UID_VALIDITY]));
		// The detail shows the body as an HTML paragraph, followed by an attachs table with the
		// columns filename, size, url and idx.
		assertTrue(detail, detail.contains("<P>See the file</P>") && detail.contains("{{{+attachs+}}}\ffilename\bsize\burl\bidx\fdata.bin\b"));
		// Sent did not exist: saving the copy creates it (GreenMail's separator is '.')
		assertNotNull(row(call("mailkim", unit("listEmailInFolder", "folder", "Sent")), "Report"));
	}

	@Test
	public void fileUploadedBeforehandIsAttachedByItsPath() throws Exception {
		MockHttpServletRequest upload = new MockHttpServletRequest("POST", "/minkSvc");
		upload.setContentType("multipart/form-data; boundary=AaB");
		upload.setContent(("--AaB\r\nContent-Disposition: form-data; name=\"file1\"; filename=\"memo.txt\"\r\nContent-Type: text/plain\r\n\r\n"
				+ "memo text\r\n--AaB--\r\n").getBytes(StandardCharsets.UTF_8));
		// The upload answer is trimmed and split at its first '='; the part after it is the file
		// path.
		String path = MinkTestServer.minkService(upload).getContentAsString().trim().split("=", 2)[1];

		// The attachments param takes the path that the upload returned.
		call("mailkim", unit("sendEmail", "to", LEE, "subject", "Memo", "body", "x", "type", "new", "attachments", path));
		String[] mail = inboxRow("maillee", "Memo");
		String detail = call("maillee", unit("detailEmailInFolder", "folder", "INBOX", "emailuid", mail[0], "uidvalidity", mail[UID_VALIDITY]));
		assertTrue(detail, detail.contains("\fmemo.txt\b"));
	}

	@Test
	public void fileStoredInTheDatabaseIsAttachedByItsResId() throws Exception {
		com.lanratra.mink.commons.util.MinkConfig config = com.lanratra.mink.commons.util.MinkConfig.getConfig();
		String path;
		try {
			// With "[db]" the upload is kept in the database, and its path starts with res_id:
			// instead of a file path. The finally block puts "[default]" back so that later
			// uploads in the JVM use the temp directory again.
			config.put("file.upload.temp.dir", "[db]");
			MockHttpServletRequest upload = new MockHttpServletRequest("POST", "/minkSvc");
			upload.setContentType("multipart/form-data; boundary=AaB");
			upload.setContent(("--AaB\r\nContent-Disposition: form-data; name=\"file1\"; filename=\"stored.txt\"\r\nContent-Type: text/plain\r\n\r\n"
					+ "stored text\r\n--AaB--\r\n").getBytes(StandardCharsets.UTF_8));
			path = MinkTestServer.minkService(upload).getContentAsString().trim().split("=", 2)[1];
		} finally {
			config.put("file.upload.temp.dir", "[default]");
		}
		assertTrue(path, path.startsWith("res_id:"));
		call("mailkim", unit("sendEmail", "to", LEE, "subject", "Stored", "body", "x", "type", "new", "attachments", path));
		String[] mail = inboxRow("maillee", "Stored");
		String detail = call("maillee", unit("detailEmailInFolder", "folder", "INBOX", "emailuid", mail[0], "uidvalidity", mail[UID_VALIDITY]));
		assertTrue(detail, detail.contains("\fstored.txt\b"));
	}

	private static MimeMessage received(String subject) throws Exception {
		// Scans every message GreenMail received for all users and returns the first one with the
		// subject, or fails the test.
		for (MimeMessage m : MailTestSupport.greenMail.getReceivedMessages()) {
			if (subject.equals(m.getSubject())) return m;
		}
		throw new AssertionError("not received: " + subject);
	}

	@Test
	public void forwardEmbedsTheOriginalWithTheChosenFileAndReplyGoesToTheSender() throws Exception {
		sendWithFile("Contract", new byte[] { 9, 8, 7 });
		String[] mail = inboxRow("maillee", "Contract");
		// Forward: the original is named by folder, uid and uid validity, and forwardattachs picks
		// its files by idx. Reply: no "to" is given.
		call("maillee", unit("sendEmail", "to", KIM, "subject", "FW: Contract", "body", "fyi", "type", "forward",
				"folder", "INBOX", "emailuid", mail[0], "uidvalidity", mail[UID_VALIDITY], "forwardattachs", "1"));
		call("maillee", unit("sendEmail", "subject", "RE: Contract", "body", "ok", "type", "reply",
				"folder", "INBOX", "emailuid", mail[0], "uidvalidity", mail[UID_VALIDITY]));

		// The forward is multipart, and part 1 is the original message embedded whole, still
		// holding data.bin as its own part 1.
		Multipart forward = (Multipart) received("FW: Contract").getContent();
		MimeMessage original = (MimeMessage) forward.getBodyPart(1).getContent();
		assertEquals("Contract", original.getSubject());
		assertEquals("data.bin", ((Multipart) original.getContent()).getBodyPart(1).getFileName());
		// The reply reaches the original sender even though the request named no recipient.
		assertEquals(KIM, received("RE: Contract").getRecipients(Message.RecipientType.TO)[0].toString());

		// a mail with a text and an HTML alternative and two files: only the second file is forwarded
		MimeBodyPart text = new MimeBodyPart(), html = new MimeBodyPart(), body = new MimeBodyPart(), a = new MimeBodyPart(), b = new MimeBodyPart();
		text.setText("hi");
		html.setContent("<p>hi</p>", "text/html");
		// The message has three parts: the alternative body, a.txt and b.txt.
		body.setContent(new MimeMultipart("alternative", text, html));
		a.setText("A");
		a.setFileName("a.txt");
		b.setText("B");
		b.setFileName("b.txt");
		MimeMessage twoFiles = new MimeMessage((Session) null);
		twoFiles.setFrom(KIM);
		twoFiles.setRecipients(Message.RecipientType.TO, LEE);
		twoFiles.setSubject("Two files");
		twoFiles.setContent(new MimeMultipart(body, a, b));
		twoFiles.saveChanges();
		// Delivered straight into the mailbox, without going through SMTP.
		MailTestSupport.greenMail.getUserManager().getUserByEmail(LEE).deliver(twoFiles);
		mail = inboxRow("maillee", "Two files");
		String idx = null;
		// The idx of b.txt is read from field 3 of its attachs row, so the test does not depend on
		// how the server numbers files.
		for (String row : call("maillee", unit("detailEmailInFolder", "folder", "INBOX", "emailuid", mail[0], "uidvalidity", mail[UID_VALIDITY])).split("\f")) {
			if (row.startsWith("b.txt\b")) idx = row.split("\b")[3];
		}
		call("maillee", unit("sendEmail", "to", KIM, "subject", "FW: Two files", "body", "fyi", "type", "forward",
				"folder", "INBOX", "emailuid", mail[0], "uidvalidity", mail[UID_VALIDITY], "forwardattachs", idx));
		// The embedded original is rebuilt with two parts, its body and b.txt, so a.txt is left
		// out.
		Multipart kept = (Multipart) ((MimeMessage) ((Multipart) received("FW: Two files").getContent()).getBodyPart(1).getContent()).getContent();
		assertEquals(2, kept.getCount());
		assertEquals("b.txt", kept.getBodyPart(1).getFileName());
	}

	@Test
	public void anAllDayInvitationShowsItsEventInTheDetail() throws Exception {
		MimeBodyPart text = new MimeBodyPart(), calendar = new MimeBodyPart();
		text.setText("Invitation");
		// An all-day event: DTSTART and DTEND carry VALUE=DATE instead of a date-time.
		calendar.setContent("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//test//EN\r\nMETHOD:REQUEST\r\nBEGIN:VEVENT\r\nUID:holiday-1\r\n"
				+ "DTSTAMP:20270101T000000Z\r\nDTSTART;VALUE=DATE:20270105\r\nDTEND;VALUE=DATE:20270106\r\nSUMMARY:Holiday\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n",
				"text/calendar; method=REQUEST; charset=UTF-8");
		MimeMessage invitation = new MimeMessage((Session) null);
		invitation.setFrom(KIM);
		invitation.setRecipients(Message.RecipientType.TO, LEE);
		invitation.setSubject("Holiday");
		invitation.setContent(new MimeMultipart(text, calendar));
		invitation.saveChanges();
		MailTestSupport.greenMail.getUserManager().getUserByEmail(LEE).deliver(invitation);
		String[] mail = inboxRow("maillee", "Holiday");
		String detail = call("maillee", unit("detailEmailInFolder", "folder", "INBOX", "emailuid", mail[0], "uidvalidity", mail[UID_VALIDITY]));
		// The detail carries a table whose marker begins with {{{+calendar and contains the event
		// summary.
		assertTrue(detail, detail.contains("{{{+calendar") && detail.contains("Holiday"));
	}

	@Test
	public void mailIsListedReadFlaggedMovedAndDeleted() throws Exception {
		call("mailkim", unit("sendEmail", "to", LEE, "subject", "Move me", "body", "x", "type", "new"));
		String[] mail = inboxRow("maillee", "Move me");
		String uid = mail[0], v = mail[UID_VALIDITY];
		// The seen column is "false" until readEmailInFolder sets it.
		assertEquals("false", mail[11]);

		// Read and star each echo the uids they changed.
		assertEquals("uid\f" + uid + "\f", call("maillee", unit("readEmailInFolder", "folder", "INBOX", "uids", uid, "uidvalidity", v, "tagvalue", "true")));
		assertEquals("uid\f" + uid + "\f", call("maillee", unit("starEmailInFolder", "folder", "INBOX", "uids", uid, "uidvalidity", v)));
		// Status is the uid followed by three Y/N flags, here after the read and the star.
		assertEquals("uid\f" + uid + ",N,Y,Y\f", call("maillee", unit("checkEmailStatusInFolder", "folder", "INBOX", "uids", uid, "uidvalidity", v)));

		assertEquals("uid\f" + uid + "\f", call("maillee", unit("moveEmailToFolder", "folder", "INBOX", "uids", uid, "uidvalidity", v, "tofolder", "Archive")));
		assertNull(row(call("maillee", unit("listEmailInFolder", "folder", "INBOX")), "Move me"));
		// The moved mail is read back from Archive, because its uid and uid validity there are
		// what the next calls need. Its seen flag is still "true".
		String[] moved = row(call("maillee", unit("listEmailInFolder", "folder", "Archive")), "Move me");
		assertEquals("true", moved[11]);

		// removing moves the mail to the account's trash folder; emptyTrash expunges it
		call("maillee", unit("removeEmailFromFolder", "folder", "Archive", "uids", moved[0], "uidvalidity", moved[UID_VALIDITY]));
		String[] trashed = row(call("maillee", unit("listEmailInFolder", "folder", "Trash")), "Move me");
		assertNotNull(trashed);
		// emptyTrash needs the uid validity of Trash, taken from the trashed row.
		call("maillee", unit("emptyTrash", "folder", "Trash", "uidvalidity", trashed[UID_VALIDITY]));
		assertNull(row(call("maillee", unit("listEmailInFolder", "folder", "Trash")), "Move me"));
	}

	@Test
	public void searchFindsMailBySubjectByHeaderAndAsImportant() throws Exception {
		call("mailkim", unit("sendEmail", "to", LEE, "subject", "Budget 2027", "body", "numbers", "type", "new"));
		call("mailkim", unit("sendEmail", "to", LEE, "subject", "Lunch", "body", "noon", "type", "new"));

		// A subject search matches on part of the subject: "Budget" finds "Budget 2027" but not
		// "Lunch".
		String found = call("maillee", unit("searchEmailInFolder", "folder", "INBOX", "subject", "Budget"));
		assertNotNull(row(found, "Budget 2027"));
		assertNull(row(found, "Lunch"));
		// searchHeaderInfo takes a "Header=value" pair.
		assertNotNull(row(call("maillee", unit("searchEmailByHeader", "folder", "INBOX", "searchHeaderInfo", "Subject=Lunch")), "Lunch"));

		String[] lunch = inboxRow("maillee", "Lunch");
		call("maillee", unit("starEmailInFolder", "folder", "INBOX", "uids", lunch[0], "uidvalidity", lunch[UID_VALIDITY]));
		// without pos/partial or mpage the list starts at the first page
		String important = call("maillee", unit("listImportantEmailInFolder", "folder", "INBOX"));
		assertNotNull(important, row(important, "Lunch"));
		assertNull(row(important, "Budget 2027"));
	}

	@Test
	public void attachmentDownloadsByTheDetailUrlByteForByte() throws Exception {
		byte[] data = new byte[5000];
		// The int product is cut to a byte. Because 31 is odd, the values cycle through all 256
		// byte values (i = 9 gives 279, stored as 23).
		for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 31);
		sendWithFile("Binary", data);
		String[] mail = inboxRow("maillee", "Binary");
		String detail = call("maillee", unit("detailEmailInFolder", "folder", "INBOX", "emailuid", mail[0], "uidvalidity", mail[UID_VALIDITY]));
		// The URL is field 2 of the data.bin row, after the filename and the size.
		String url = detail.substring(detail.indexOf("\fdata.bin\b")).split("\b")[2];
		assertTrue(url, url.contains("?command=email&AUTH="));

		MockHttpServletRequest get = new MockHttpServletRequest("GET", "/minkSvc");
		// Each query pair becomes a request parameter with its value URL-decoded, so the GET
		// carries the same values the detail put into the URL.
		for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
			String[] kv = pair.split("=", 2);
			get.addParameter(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
		}
		// The download must match the sent bytes exactly.
		assertArrayEquals(data, MinkTestServer.minkService(get).getContentAsByteArray());
	}

	@Test
	public void wrongMailPasswordGivesTheConnectErrorCode() throws Exception {
		// the stored password is blank, so the client's emailpw is used
		String answer = call("mailpark", unit("listUserFolder", "emailpw", "guess"));
		// A wrong password gives the text answer with error code -405 in brackets.
		assertTrue(answer, answer.startsWith("[-405] Can't connect to mail server."));
		// The right emailpw connects, and the folder list starts with its folder_name header.
		assertTrue(call("mailpark", unit("listUserFolder", "emailpw", "parkpw")).startsWith("folder_name\b"));
	}
}
