/*
 * Hands out numeric primary keys for named tables, choosing a method by database type.
 * getPrimaryKey tests dbType with MinkUtil in order, MySQL, SQL Server, Oracle, DB2, PostgreSQL,
 * Tibero, and calls the matching private helper; the one- and two-argument forms fill in DB_TYPE
 * and DB_VERSION, and the getPrimaryKeyStr forms turn the result into text. The helpers use named
 * SQL map statements: sequence selects for most types, a counter-row update-or-insert-then-select
 * for MySQL, and for SQL Server 2008 an insert that returns the id followed by deleting that row
 * again. The class also carries two group-ID statements.
 */
package com.lanratra.mink.asvc.dao.impl;

import com.lanratra.mink.asvc.dao.CommonDao;
import com.lanratra.mink.asvc.dto.GroupID;
import com.lanratra.mink.commons.util.MinkUtil;

import egovframework.rte.psl.dataaccess.EgovAbstractDAO;

import java.util.HashMap;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Repository;

@Repository("admincenter.commonDao")
public class CommonDaoImpl extends EgovAbstractDAO implements CommonDao {

    /**
     * String concatenation turns the long into its decimal text, for example 42 becomes 42 and the
     * fallback 0 becomes 0.
     */
    @Override
    public String getPrimaryKeyStr(String tableNm) throws DataAccessException {
        return "" + getPrimaryKey(tableNm);
    }

    @Override
    public String getPrimaryKeyStr(String tableNm, String dbType) throws DataAccessException {
        return "" + getPrimaryKey(tableNm, dbType);
    }

    @Override
    public String getPrimaryKeyStr(String tableNm, String dbType, String dbVersion) throws DataAccessException {
        return "" + getPrimaryKey(tableNm, dbType, dbVersion);
    }

    /**
     * Delegates to the three-argument form with DB_TYPE and DB_VERSION, so the single-argument
     * call always uses the defaults and never reads a per-call type.
     */
    @Override
    public long getPrimaryKey(String tableNm) throws DataAccessException {
        return getPrimaryKey(tableNm, DB_TYPE, DB_VERSION);
    }

    @Override
    public long getPrimaryKey(String tableNm, String dbType) throws DataAccessException {
        return getPrimaryKey(tableNm, dbType, DB_VERSION);
    }

    @Override
    public long getPrimaryKey(String tableNm, String dbType, String dbVersion) throws DataAccessException {
        // Starts at 0 and keeps that value when dbType matches none of the checks, so an unknown
        // database type yields key 0 rather than an error.
        long primaryKey = 0;
        
        if (MinkUtil.isMySQL(dbType)) {
            primaryKey = getMysqlPrimaryKey(tableNm);
        } 
        else if (MinkUtil.isMsSQL(dbType)) {
            primaryKey = getMssqlPrimaryKey(tableNm, dbVersion);
        } 
        else if (MinkUtil.isOracle(dbType)) {
            primaryKey = getOraclePrimaryKey(tableNm);
        }
        else if (MinkUtil.isDb2(dbType)) {
            primaryKey = getDb2PrimaryKey(tableNm);
        }
        else if (MinkUtil.isPostgresql(dbType)) {
            primaryKey = getPostgresqlPrimaryKey(tableNm);
        }
        else if (MinkUtil.isTibero(dbType)) {
            primaryKey = getTiberoPrimaryKey(tableNm);
        }
        
        return primaryKey;
    }

    @Override
    public Object insertMysqlId(String tableNm) throws DataAccessException {
        return insert("insertMysqlId", tableNm);
    }

    @Override
    public int updateMysqlId(String tableNm) throws DataAccessException {
        return update("updateMysqlId", tableNm);
    }

    @Override
    public Long selectMysqlId(String tableNm) throws DataAccessException {
        return (Long) select("selectMysqlId", tableNm);
    }

    /**
     * Maps the table name to its own insert statement; only miaps_push_data and miaps_user reach
     * this from getMysqlPrimaryKey, while miaps_push_target is reached only by a direct call to
     * this public method.
     */
    public Long getMysqlAutoIncrement(String tableNm) throws DataAccessException {
        String sqlMapper = null;
        if("miaps_push_data".equals(tableNm)) {
            sqlMapper = "insertMysqlMiapsPushDataPK";
        } else if("miaps_push_target".equals(tableNm)) {
            sqlMapper = "insertMysqlMiapsPushTargetPK";
        } else if("miaps_user".equals(tableNm)) {
            sqlMapper = "insertMysqlMiapsUserPK";
        }
        // The current time in milliseconds is the statement parameter, and the Long returned is
        // whatever the insert statement yields, cast without conversion.
        return (Long) insert(sqlMapper, System.currentTimeMillis());
    }

    /**
     * A single insert statement both creates the id row and returns its value, which
     * getMssqlPrimaryKey then deletes.
     */
    public Long insertAndSelectMssqlId(String tableNm) throws DataAccessException {
        return (Long) insert("insertAndSelectMssqlId", tableNm);
    }

    @Override
    public Object insertMssqlId(String tableNm) throws DataAccessException {
        return insert("insertMssqlId", tableNm);
    }

    @Override
    public Long selectMssqlId(String tableNm) throws DataAccessException {
        return (Long) select("selectMssqlId", tableNm);
    }

    /**
     * The map keys tableNm and currval are the names the deleteMssqlId statement reads, so they
     * must stay in step with the mapping.
     */
    @Override
    public int deleteMssqlId(String tableNm, long currval) throws DataAccessException {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("tableNm", tableNm);
        param.put("currval", currval);
        
        return delete("deleteMssqlId", param);
    }

    @Override
    public Long selectMssqlSequence(String tableNm) throws DataAccessException {
        return (Long) select("selectMssqlSequence", tableNm);
    }

    @Override
    public Long selectOracleSequence(String tableNm) throws DataAccessException {
        return (Long) select("selectOracleSequence", tableNm);
    }

    public Long selectDb2Sequence(String tableNm) throws DataAccessException {
        return (Long) select("selectDb2Sequence", tableNm);
    }
    
    public Long selectPostgresqlSequence(String tableNm) throws DataAccessException {
        return (Long) select("selectPostgresqlSequence", tableNm);
    }
    
    @Override
    public Long selectTiberoSequence(String tableNm) throws DataAccessException {
        return (Long) select("selectTiberoSequence", tableNm);
    }

    @Override
    public GroupID getSelectAdmincenterGroupIDGrpIdMax(GroupID groupID) throws DataAccessException {
        return (GroupID) select("getSelectAdmincenterGroupIDGrpIdMax", groupID);
    }

    @Override
    public int updateAdmincenterGroupIDOrderSeq(GroupID groupID) throws DataAccessException {
        return update("updateAdmincenterGroupIDOrderSeq", groupID);
    }

    private long getOraclePrimaryKey(String tableNm) throws DataAccessException {
        return selectOracleSequence(tableNm);
    }

    /**
     * The id starts at -1 so that, if the insert throws before assigning it, the finally block
     * sees a non-positive id and skips the delete.
     */
    private long getMssqlPrimaryKey(String tableNm, String dbVersion) throws DataAccessException {
        long id = -1;
        if ("2008".equalsIgnoreCase(dbVersion)) {
            // the temporary id row is removed again once its value has been read
            try {
                // The return value is fixed here, but the finally block still runs before the
                // method returns, so the id row is deleted first and then id is returned.
                id = insertAndSelectMssqlId(tableNm);
                return id;
            } finally {
                if(id > 0L) {
                    deleteMssqlId(tableNm, id);
                }
            }
        }
        // Any version other than 2008, including null, takes the sequence select instead of the
        // insert-and-delete path.
        return selectMssqlSequence(tableNm);
    }

    /**
     * Tables miaps_push_data and miaps_user take their key from an auto-increment insert instead
     * of the shared counter row.
     */
    private long getMysqlPrimaryKey(String tableNm) throws DataAccessException {
        if("miaps_push_data".equals(tableNm) || "miaps_user".equals(tableNm)) {
            return getMysqlAutoIncrement(tableNm);
        }

        // Incrementing first and inserting only when no row was updated creates the counter row on
        // the first call for a table: for example a new table gets 0 updated rows, then one
        // insert, then the select reads the new value; later calls just update and select.
        Integer updatedCount = updateMysqlId(tableNm);
        if (updatedCount <= 0) {
            insertMysqlId(tableNm);
        }
        // The key is read back by a separate select after the update or insert, so the value
        // returned is whatever the counter row holds at that moment.
        return selectMysqlId(tableNm);
    }

    private long getDb2PrimaryKey(String tableNm) throws DataAccessException {
        return selectDb2Sequence(tableNm);
    }

    private long getPostgresqlPrimaryKey(String tableNm) throws DataAccessException {
        return selectPostgresqlSequence(tableNm);
    }
    
    private long getTiberoPrimaryKey(String tableNm) throws DataAccessException {
        return selectTiberoSequence(tableNm);
    }
}
