package com.lanratra.mink.connector;

/**
 * Connections are passed as Object, so each implementation casts them to its own type. Only give
 * these methods objects this factory returned. DefaultModule.execute calls them in this order:
 * getAutoCommit, setAutoCommit(false), commit or rollback, restore autocommit, then close.
 */
public interface ConnectionFactory {
    /**
     * getConnection is called for {@link Module} if a DB transaction is needed.
     * 
     * @param module
     * @return a generic database connection object
     * @throws Exception
     */
    public Object getConnection(Module module) throws Exception;
    
    /**
     * @param dbId
     * @see #getConnection(Module)
     */
    public Object getConnection(String dbId) throws Exception;
    
    /**
     * Returns the autocommit mode of a database connection object, 
     * which is previously created by ConnectionFactory, 
     * if it supports the autocommit/commit/rollback transaction mode.
     * @param con
     * @return
     * @throws Exception
     */
    public boolean getAutoCommit(Object con) throws Exception;
    
    /**
     * change the autocommit mode of a database connection object, 
     * which is previously created by ConnectionFactory, 
     * if it supports the autocommit/commit/rollback transaction mode.
     * @param con
     * @param autocommit
     * @throws Exception
     */
    public void setAutoCommit(Object con, boolean autocommit) throws Exception;
    
    /**
     * Make a commit if the generic connection object supports the commit API.
     * @param con
     */
    public void commit(Object con) throws Exception;
    
    /**
     * Make a rollback if the generic connection object supports the rollback API.
     * @param con
     */
    public void rollback(Object con) throws Exception;
    
    /**
     * Make a close API for the generic connection object.
     * @param con
     * @throws Exception
     */
    public void close(Object con) throws Exception;
    
    /**
     * Check if the generic connection is closed or not.
     * @param con
     * @return
     * @throws Exception
     */
    public boolean isClosed(Object con) throws Exception;

}
