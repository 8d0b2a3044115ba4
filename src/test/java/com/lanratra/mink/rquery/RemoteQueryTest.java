/*
 * Sends two remoteQuery units to the DataSource named dataSource. The execute unit is answered
 * with its update count, 2 for two inserted rows. The fetch unit is answered as a header row and
 * data rows, in which user 822's NULL name comes out as an empty field.
 */
package com.lanratra.mink.rquery;

import static org.junit.Assert.assertEquals;

import com.lanratra.mink.miaps.MiapsServiceTest;

import org.junit.Test;

/** Job: remote query (the remoteQuery module) on the DataSource named by the cmd's target. */
public class RemoteQueryTest {

	@Test
	public void executeAnswersTheCountAndFetchTheRows() throws Exception {
		String insert = "<unit mode=\"execute\" refid=\"u1\"><param mode=\"in\" type=\"string\">"
				+ "INSERT INTO miaps_user (user_no, user_id, user_nm) VALUES (821, 'rq1', 'Kim'), (822, 'rq2', NULL)</param></unit>";
		assertEquals("2", MiapsServiceTest.send("remoteQuery", "dataSource", insert, null));
		String fetch = "<unit mode=\"fetch\" refid=\"u1\"><param mode=\"in\" type=\"table\">"
				+ "SELECT user_no, user_nm FROM miaps_user WHERE user_no IN (821, 822) ORDER BY user_no</param></unit>";
		assertEquals("user_no\buser_nm\f821\bKim\f822\b", MiapsServiceTest.send("remoteQuery", "dataSource", fetch, null));
	}
}
