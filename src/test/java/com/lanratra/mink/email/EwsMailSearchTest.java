/*
 * Makes EWS the search back end of the mail module and checks read and move on the mails it
 * returns. Once per class the EwsEmailMan bean's endpoint is set to the URL from EwsTestSupport,
 * and EwsService sends two mails to LEE. Before each test the search bean is switched to
 * ewsEmailMan, and after each test it is reset to null so other tests search over IMAP. Rows come
 * back as \f/\b text like the IMAP lists, with an [ews-id] value where the IMAP rows have their
 * uid.
 */
package com.lanratra.mink.email;

import static com.lanratra.mink.email.MailTestSupport.LEE;
import static com.lanratra.mink.email.MailTestSupport.call;
import static com.lanratra.mink.email.MailTestSupport.unit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanratra.mink.commons.util.ApplicationContextUtil;
import com.lanratra.mink.email.search.ews.EwsEmailMan;
import com.lanratra.mink.email.util.MailConfig;
import com.lanratra.mink.miaps.ews.EwsService;

import ews.standin.EwsStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job: Exchange (EwsEmailMan) as the mail module's search back end, and its [ews-id] mails in read and move. */
public class EwsMailSearchTest {

	/**
	 * Column indexes in a search row: 2 holds the id used as uids, 10 the subject, 11 the seen
	 * flag.
	 */
	private static final int MESSAGE_ID = 2, SUBJECT = 10, SEEN = 11;

	@BeforeClass
	public static void servers() throws Exception {
		MailTestSupport.start();
		EwsStandIn standIn = EwsTestSupport.standIn();
		// Sets the endpoint directly on the bean's properties. EwsTestSupport also sets
		// miaps.ews.endpoint for EwsService.
		ApplicationContextUtil.<EwsEmailMan>getBean("ewsEmailMan", EwsEmailMan.class).getEwsProperties().setProperty("ews.endPoint", standIn.getUrl());
		// Sends as kim so that both subjects, which both contain "Exchange", are in lee's Inbox
		// before any test runs.
		EwsService kim = new EwsService("kim", "kimpw", null, "Exchange2010_SP2", MailTestSupport.KIM, standIn.getUrl()).open();
		kim.sendNewEmail("Exchange budget", "numbers", null, new String[] { LEE }, new String[0], new String[0], null, new String[0]);
		kim.sendNewEmail("Exchange lunch", "noon", null, new String[] { LEE }, new String[0], new String[0], null, new String[0]);
		kim.close();
	}

	@Before
	public void searchOnExchange() {
		MailConfig.getConfig().setMailSearchBean("ewsEmailMan");
	}

	@After
	public void searchOnImap() {
		MailConfig.getConfig().setMailSearchBean(null);
	}

	private static String[] found(String folder, String subject) throws Exception {
		// Always searches for "Exchange", which matches both mails, and then picks the row by
		// exact subject. Folder names are the EWS ones, such as "Inbox" and "Junk E-mail".
		for (String row : call("maillee", unit("searchEmailInFolder", "folder", folder, "subject", "Exchange")).split("\f")) {
			String[] cols = row.split("\b", -1);
			if (cols.length > SUBJECT && subject.equals(cols[SUBJECT])) return cols;
		}
		return null;
	}

	@Test
	public void searchReturnsTheExchangeMessage() throws Exception {
		// "budget" in lower case still finds "Exchange budget" and leaves out the lunch mail.
		String answer = call("maillee", unit("searchEmailInFolder", "folder", "Inbox", "subject", "budget"));
		assertTrue(answer, answer.contains("\bExchange budget\b"));
		assertTrue(answer, !answer.contains("Exchange lunch"));
		assertTrue(answer, answer.contains("\b[ews-id]"));
	}

	@Test
	public void ewsIdMailsAreReadAndMovedOnExchange() throws Exception {
		String[] lunch = found("Inbox", "Exchange lunch");
		String uid = lunch[MESSAGE_ID];
		assertEquals("false", lunch[SEEN]);
		// EWS ids need no uidvalidity, unlike the IMAP calls.
		assertEquals("uid\f" + uid + "\f", call("maillee", unit("readEmailInFolder", "folder", "Inbox", "uids", uid, "tagvalue", "true")));
		assertEquals("true", found("Inbox", "Exchange lunch")[SEEN]);

		// The move answer echoes an [ews-id] value, and the mail then shows up only under "Junk
		// E-mail".
		String moved = call("maillee", unit("moveEmailToFolder", "folder", "Inbox", "uids", uid, "tofolder", "Junk E-mail"));
		assertTrue(moved, moved.startsWith("uid\f[ews-id]"));
		assertNull(found("Inbox", "Exchange lunch"));
		assertNotNull(found("Junk E-mail", "Exchange lunch"));
	}
}
