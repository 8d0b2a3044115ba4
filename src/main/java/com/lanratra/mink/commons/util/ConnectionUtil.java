package com.lanratra.mink.commons.util;

import com.lanratra.mink.commons.MinkTotalConstants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** JDBC connections from the DataSource beans, named by db id. */
public class ConnectionUtil {

	private static Logger log = LoggerFactory.getLogger(ConnectionUtil.class);

	/** A connection of the default database (mink.db.id). */
	public static Connection getConnection() throws SQLException {
		return getConnection(MinkConfig.getConfig().get(MinkTotalConstants.DEFAULT_DB_ID));
	}

	/** A connection from the DataSource bean named dbId. */
	public static Connection getConnection(String dbId) throws SQLException {
		return ApplicationContextUtil.getBean(dbId, DataSource.class).getConnection();
	}

	/** Closes whichever of the three is not null; a failure is only logged. */
	public static void close(Connection conn, PreparedStatement pstmt, ResultSet rs) {
		try {
			if (rs != null) rs.close();
		} catch (SQLException e) {
			log.warn("Can't close the result set.", e);
		}
		try {
			if (pstmt != null) pstmt.close();
		} catch (SQLException e) {
			log.warn("Can't close the statement.", e);
		}
		try {
			if (conn != null) conn.close();
		} catch (SQLException e) {
			log.warn("Can't close the connection.", e);
		}
	}
}
