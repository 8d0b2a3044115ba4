/*
 * Runs one SQL statement from a Unit on a JDBC connection and chooses the path by the unit's mode:
 * execute runs an update, while fetch or select runs a query. Each path takes the value of the
 * first "in" parameter of the matching type (string for execute, table for fetch) as SQL text and
 * ignores later ones. The result goes to the inherited appendRParam, and the returned int is the
 * affected or fetched row count. Failures become MinkException, with MINK_E_DBRUN_SQLEXECUTE for
 * SQLException and MINK_E_DBRUN_EXECUTE otherwise.
 */
package com.lanratra.mink.rquery;

import com.lanratra.mink.commons.MinkTotalConstants;
import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.connector.DataConvertor;
import com.lanratra.mink.connector.MinkRunnable;
import com.lanratra.mink.core.protocol.Param;
import com.lanratra.mink.core.protocol.ParamMode;
import com.lanratra.mink.core.protocol.ParamType;
import com.lanratra.mink.core.protocol.Unit;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RemoteQueryRunnable works in executing a SQL command to remote(server) database.
 */
public class RemoteQueryRunnable extends MinkRunnable implements MinkTotalConstants {
	
	private Logger log = LoggerFactory.getLogger(RemoteQueryRunnable.class);

	public RemoteQueryRunnable(DataConvertor convertor) {
		super(convertor);
	}

	@Override
	public int run(Unit unit, Object connection) throws MinkException {
		if(log.isTraceEnabled()) log.trace("RemoteQueryRunnable.run is called.");
		int result = 0;
		Connection con = (Connection)connection;

		String mode = unit.getMode();
		List<Param> params = unit.getParams();
		if("execute".equalsIgnoreCase(mode)) {
			result = execute(params, con);
		} else if("fetch".equalsIgnoreCase(mode) || "select".equalsIgnoreCase(mode)) {
			result = fetch(params, con);
		} else {
			String msg = new StringBuilder("Invalid mode in remote query. - ")
					.append(mode).toString();
			log.error(msg);
			throw new MinkException(-215, msg);
		}
		
		return result;
	}
	
	protected int fetch(List<Param> params, Connection con) throws MinkException {
		if(log.isTraceEnabled()) log.trace("RemoteQueryRunnable.fetch is called.");
		String lastSql = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			int result = 0;
			// A scrollable type is needed so that rs.last() can jump to the final row to count the
			// rows.
			stmt = con.createStatement(
					java.sql.ResultSet.TYPE_SCROLL_SENSITIVE, java.sql.ResultSet.CONCUR_READ_ONLY);
			for(Param param : params) {
				String mode = param.getMode();
				String type = param.getType();
				if("in".equalsIgnoreCase(mode) && "table".equalsIgnoreCase(type)) {
					lastSql = param.getValue();
					if(rs != null) {
						rs.close();
						rs = null;
					}
					rs = stmt.executeQuery(lastSql);
					// The result set is handed over open and positioned before its first row. It
					// is then moved by rs.last() and closed in finally, so its rows must be read
					// during this call.
					appendRParam(ParamMode.RESULT, ParamType.TABLE, rs);
					// On the last row getRow() equals the row count, so three rows give 3. An
					// empty result makes last() return false and leaves 0.
					if(rs.last()) result += rs.getRow();
					break;
				}
			}
			
			return result;
		} catch (MinkException me) {
			throw me;
		} catch (Exception e) {
			int errCd = (e instanceof SQLException) ? MINK_E_DBRUN_SQLEXECUTE : MINK_E_DBRUN_EXECUTE;
			String msg = new StringBuilder("Can't execute sql. - ")
					.append(lastSql).toString();
			log.error(msg, e);
			throw new MinkException(errCd, msg, e);
		} finally {
			if(rs != null) try {rs.close();}catch(Exception e){}
			if(stmt != null) try {stmt.close();}catch(Exception e){}
		}
	}
	
	protected int execute(List<Param> params, Connection con) throws MinkException {
		if(log.isTraceEnabled()) log.trace("RemoteQueryRunnable.execute is called.");
		String lastSql = null;
		Statement stmt = null;
		try {
			int result = 0;
			stmt = con.createStatement();
			for(Param param : params) {
				String mode = param.getMode();
				String type = param.getType();
				if("in".equalsIgnoreCase(mode) && "string".equalsIgnoreCase(type)) {
					lastSql = param.getValue();
					// executeUpdate returns the affected row count, which is 0 for statements such
					// as DDL.
					result += stmt.executeUpdate(lastSql);
					break;
				}
			}
			
			// If no parameter matches, no SQL runs and 0 is still appended and returned.
			appendRParam(ParamMode.RESULT, ParamType.INT, result);
			return result;
		} catch (MinkException me) {
			throw me;
		} catch (Exception e) {
			int errCd = (e instanceof SQLException) ? MINK_E_DBRUN_SQLEXECUTE : MINK_E_DBRUN_EXECUTE;
			String msg = new StringBuilder("Can't execute sql. - ")
					.append(lastSql).toString();
			log.error(msg, e);
			throw new MinkException(errCd, msg, e);
		} finally {
			if(stmt != null) try {stmt.close();}catch(Exception e){}
		}
	}

}
