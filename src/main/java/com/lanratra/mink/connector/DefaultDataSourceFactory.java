/*
 * ConnectionFactory backed by named javax.sql.DataSource beans, which treats each connection
 * object as a java.sql.Connection. Every transaction and status method accepts null and then does
 * nothing, and the two queries answer false for null.
 */
package com.lanratra.mink.connector;

import com.lanratra.mink.commons.util.ApplicationContextUtil;
import com.lanratra.mink.commons.util.MinkConfig;

import java.sql.Connection;

import javax.sql.DataSource;

public class DefaultDataSourceFactory implements ConnectionFactory {

    @Override
    public Object getConnection(Module module) throws Exception {
        // The module is ignored; every module gets the configured default database id.
        String dbId = MinkConfig.getConfig().getDefaultDbId();
        return this.getConnection(dbId);
    }

    @Override
    public Object getConnection(String dbId) throws Exception {
        // A lookup that yields null gives a null connection rather than an exception.
        DataSource ds = ApplicationContextUtil.getBean(dbId, DataSource.class);
        return ds == null ? null : ds.getConnection();
    }

    @Override
    public boolean getAutoCommit(Object con) throws Exception {
        if (con == null) return false;
        // A non-null object that is not a java.sql.Connection fails here with ClassCastException,
        // and the same holds for the methods below.
        return ((Connection)con).getAutoCommit();
    }

    @Override
    public void setAutoCommit(Object con, boolean autoCommit) throws Exception {
        if (con == null) return;
        ((Connection)con).setAutoCommit(autoCommit);
    }

    @Override
    public void commit(Object con) throws Exception {
        if (con == null) return;
        ((Connection)con).commit();
    }

    @Override
    public void rollback(Object con) throws Exception {
        if (con == null) return;
        ((Connection)con).rollback();
    }

    @Override
    public void close(Object con) throws Exception {
        if (con == null) return;
        ((Connection)con).close();
    }

    @Override
    public boolean isClosed(Object con) throws Exception {
        if (con == null) return false;
        return ((Connection)con).isClosed();
    }
}
