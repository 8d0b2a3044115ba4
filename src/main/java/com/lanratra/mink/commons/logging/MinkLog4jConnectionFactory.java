/*
 * Supplies a JDBC connection for device logging. It looks up the DataSource bean whose id is the
 * configured device-log DB id, falls back to the default DB id when that is null, and opens a new
 * connection on every call.
 */
package com.lanratra.mink.commons.logging;

import com.lanratra.mink.commons.util.ApplicationContextUtil;
import com.lanratra.mink.commons.util.MinkConfig;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinkLog4jConnectionFactory {

    private static Logger log = LoggerFactory.getLogger(MinkLog4jConnectionFactory.class);
    
    public static Connection getConnection() throws SQLException {
        if (log.isTraceEnabled()) log.trace("MinkLog4jConnectionFactory.getConnection() is called.");
        
        String dbId = MinkConfig.getConfig().getDevicelogDbId();
        
        if (dbId == null) dbId = MinkConfig.getConfig().getDefaultDbId();
        
        if (log.isDebugEnabled()) log.debug("DbId for device log - " + dbId);
        DataSource ds = ApplicationContextUtil.getBean(dbId, DataSource.class);

        // Each call opens a new connection, which the caller must close.
        return ds.getConnection();
    }
}
