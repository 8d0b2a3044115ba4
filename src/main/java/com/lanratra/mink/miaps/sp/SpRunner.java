/*
 * Runs a stored-procedure call string from the params map on a caller-supplied JDBC connection and
 * flattens the result sets it yields into one delimited string. The sptype value picks the path. A
 * blank value defaults to queryOracle, which registers each '?' as a cursor OUT parameter and
 * reads them in order. query walks the statement's chain of result sets and update counts, and any
 * other value only executes. Failures are returned as text starting with "[Error] " rather than
 * thrown.
 */
package com.lanratra.mink.miaps.sp;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * StoredProcedure Runner.
 */
public class SpRunner {
	private static final Logger log = LoggerFactory.getLogger(SpRunner.class);
	
	/**
	 * FS separates column values within a record, and RS ends every record, including the header
	 * and marker lines.
	 */
	private static final char FS = (char)8;
	private static final char RS = (char)12;
	
	/**
	 * The result is empty when nothing is read, as for any sptype other than queryOracle or query.
	 * The connection is cast but left open, so the caller keeps ownership of it.
	 */
	public String run(Map<String, String> params, Object connection) {
		String spname = params.get("spname");
		String type = params.get("sptype");

		if (StringUtils.isBlank(type)) {
			type = "queryOracle";
		}
		
		Connection conn = null;
		CallableStatement cstmt = null;
		ResultSet rs = null;
		
		StringBuilder result = new StringBuilder();
		try {
			conn = (Connection)connection;
			cstmt = conn.prepareCall(spname);
			
			if ("queryOracle".equalsIgnoreCase(type)) {
				// Every '?' counts as one OUT parameter, so "{call p(?, ?)}" registers parameters
				// 1 and 2 and reads two cursors.
				int outCnt = StringUtils.countMatches(spname, "?");
				if (log.isDebugEnabled()) {
					log.debug(new StringBuilder("queryOracle outCnt=").append(outCnt).toString());
				}
				for (int i=1; i<=outCnt; i++) {
					// -10: Oracle cursor type
					cstmt.registerOutParameter(i, -10);
				}
				
				cstmt.execute();
				for (int i=1; i<=outCnt; i++) {
					rs = (ResultSet)cstmt.getObject(i);
					// Passing i-1 gives the first cursor index 0, so it gets no marker line, while
					// the second gets "{{{+result1+}}}".
					readResultSet(rs, result, i-1);
				}
			} else if ("query".equalsIgnoreCase(type)) {
				cstmt.execute();

				// Only result sets advance this index, not update counts, so the marker numbers
				// stay contiguous.
				int resultIdx = 0;
				boolean moreResult = true;
				while(moreResult) {
					if (log.isDebugEnabled()) {
						log.debug(new StringBuilder("query moreResult=").append(moreResult).append(", resultIdx=").append(resultIdx).toString());
					}
					rs = cstmt.getResultSet();
					if (rs == null) {
						// A null result set with an update count other than -1 means the current
						// result is an update count, which is skipped. Null together with -1 means
						// there are no more results.
						if (cstmt.getUpdateCount() != -1) {
							moreResult = cstmt.getMoreResults() || cstmt.getUpdateCount() != -1;
							continue;
						}
						if (log.isInfoEnabled()) {
							log.info("query rs is null (no more results)");
						}
						break;
					}
					readResultSet(rs, result, resultIdx++);
					moreResult = cstmt.getMoreResults() || cstmt.getUpdateCount() != -1;
				}
			} else {
				cstmt.execute();
			}
			return result.toString();
		} catch (Exception e) {
			log.error(new StringBuilder("Can't run stored procedure - ").append(spname).toString(), e);
			// Callers tell failure apart from data only by this prefix. A null message yields
			// "[Error] null".
			return new StringBuilder("[Error] ").append(e.getMessage()).toString();
		} finally {
			if (rs != null) try{rs.close();}catch (Exception e){}
			if (cstmt != null) try{cstmt.close();}catch (Exception e){}
		}
	}
	
	/**
	 * Writes one header record of column labels, then one record per row. For example, columns ID
	 * (INTEGER) and NAME with the single row (7, NULL) give "ID#" FS "NAME" RS "7" FS RS.
	 */
	private void readResultSet(ResultSet rs, StringBuilder result, int resultIdx) throws SQLException {
		if (rs == null) {
			return;
		}
		if (resultIdx > 0) {
			result.append("{{{+result").append(resultIdx).append("+}}}").append(RS);
		}
		ResultSetMetaData rsmd = rs.getMetaData();
		final int columnCount = rsmd.getColumnCount();
    	
		for(int i=0; i<columnCount; i++) {
			if (i > 0) {
				result.append(FS);
			}
			result.append(rsmd.getColumnLabel(i+1));
    		
			int type = rsmd.getColumnType(i+1);
			if (type == java.sql.Types.BIGINT
    			|| type == java.sql.Types.DOUBLE
    			|| type == java.sql.Types.INTEGER
    			|| type == java.sql.Types.FLOAT
    			|| type == java.sql.Types.REAL
    			|| type == java.sql.Types.SMALLINT
    			|| type == java.sql.Types.NUMERIC
    			|| type == java.sql.Types.DECIMAL
    			|| type == java.sql.Types.TINYINT) {
				// The "#" suffix on the label marks numeric SQL types, so a reader can tell
				// numbers from text.
				result.append("#");
    		}
		}

		result.append(RS);
		
		while(rs.next()) {
			for(int i=0; i<columnCount; i++) {
				if (i > 0) {
					result.append(FS);
				}
				String str = rs.getString(i+1);
				// SQL NULL is written as an empty field, the same as an empty string.
				if (str != null) {
					result.append(str);
				}
			}
			result.append(RS);
		}
    }
}
