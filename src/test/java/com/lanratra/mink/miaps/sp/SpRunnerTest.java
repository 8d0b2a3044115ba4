/*
 * Inserts user 831 and creates a procedure with two SELECTs, then runs it through SpRunner.run
 * with sptype query. The answer holds the first result set as header and data rows, then a
 * {{{+result1+}}} row that opens the second set, whose count column header reads cnt#.
 */
package com.lanratra.mink.miaps.sp;

import static org.junit.Assert.assertEquals;

import com.lanratra.mink.MinkTestServer;
import com.lanratra.mink.miaps.MiapsServiceTest;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.Test;

/** Job: stored procedures (runclass SpRunner.run, type query) on the target DataSource. */
public class SpRunnerTest {

	@Test
	public void queryProcedureAnswersEachResultSetAsATable() throws Exception {
		MinkTestServer.start();
		try (Connection conn = MinkTestServer.connect(); Statement st = conn.createStatement()) {
			st.executeUpdate("INSERT INTO miaps_user (user_no, user_id, user_nm) VALUES (831, 'sp1', 'Kim')");
			st.execute("CREATE PROCEDURE sp_user(IN no BIGINT) BEGIN SELECT user_id, user_nm FROM miaps_user WHERE user_no = no; "
					+ "SELECT COUNT(*) AS cnt FROM miaps_user WHERE user_no = no; END");
		}
		String result = MiapsServiceTest.runclass(SpRunner.class.getName(), "run", "spname", "{call sp_user(831)}", "sptype", "query");
		assertEquals("user_id\buser_nm\fsp1\bKim\f{{{+result1+}}}\fcnt#\f1\f", result);
	}
}
