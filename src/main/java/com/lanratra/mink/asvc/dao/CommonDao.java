package com.lanratra.mink.asvc.dao;

import com.lanratra.mink.asvc.dto.GroupID;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.commons.util.MinkUtil;

import org.springframework.dao.DataAccessException;

/**
 * <pre>
 * com.lanratra.mink.asvc.dao
 *    |_CommonDao.java
 * 
 * 공통 Dao interface
 * </pre>
 *
 */
public interface CommonDao
{
    /**
     * Fields in an interface are implicitly public static final. This one is not a compile-time
     * constant, so it is read from MinkConfig once, when CommonDao is first initialized, and keeps
     * that value for the life of its class loader; a later configuration change is not seen.
     * Implementing CommonDao does not trigger the read on its own, but the first access to the
     * field does. If getConfig() throws at that moment, the first access fails with
     * ExceptionInInitializerError and every later access fails with NoClassDefFoundError.
     */
    public static final String DB_TYPE = MinkConfig.getConfig().getDbType();
    /**
     * Read once together with DB_TYPE, in textual order, so a failure in either constant leaves
     * the whole interface unusable for the rest of the run. Unlike DB_TYPE, this value passes
     * through MinkUtil.nullToString before it is stored, so do not assume both constants come back
     * in the same form when comparing them.
     */
    public static final String DB_VERSION = MinkUtil.nullToString(MinkConfig.getConfig().getDbVersion());
    /**
     * getPrimaryKeyStr 해당 테이블의 Primary Key를 return 한다 getPrimaryKeyStr( strTableName, strCondition )
     * getPrimaryKeyStr( strTableName )과 같다. strCondition "where ISO_AREA_CD = 'ENG' AND
     * RCMDD_STYLE_NO = '0018890'"
     * 
     * @param strTableName
     * @return pk
     **/
    public String getPrimaryKeyStr(String strTableName) throws DataAccessException;

    /**
     * getPrimaryKeyStr 해당 테이블의 Primary Key를 return 한다 getPrimaryKeyStr( strTableName, strCondition )
     * getPrimaryKeyStr( strTableName )과 같다. strCondition "where ISO_AREA_CD = 'ENG' AND
     * RCMDD_STYLE_NO = '0018890'"
     * 
     * @param strTableName
     * @param strCondition
     * @return pk
     **/
    public String getPrimaryKeyStr(String strTableName, String strCondition) throws DataAccessException;

    /**
     * getPrimaryKeyStr 해당 테이블의 Primary Key를 return 한다 getPrimaryKeyStr( strTableName, strCondition )
     * getPrimaryKeyStr( strTableName )과 같다. strCondition "where ISO_AREA_CD = 'ENG' AND
     * RCMDD_STYLE_NO = '0018890'"
     * 
     * @param strTableName
     * @param strColumnName
     * @param strCondition
     * @return
     * @throws DataAccessException
     */
    public String getPrimaryKeyStr(String strTableName, String strColumnName, String strCondition) throws DataAccessException;

    /**
     * getPrimaryKey 해당 테이블의 Primary Key를 return 한다 getPrimaryKey( strTableName, strCondition )
     * getPrimaryKey( strTableName )과 같다. strCondition "where ISO_AREA_CD = 'ENG' AND
     * RCMDD_STYLE_NO = '0018890'"
     * 
     * @param strTableName
     * @return pk
     **/
    public long getPrimaryKey(String strTableName) throws DataAccessException;

    /**
     * getPrimaryKey 해당 테이블의 Primary Key를 return 한다 getPrimaryKey( strTableName, strCondition )
     * getPrimaryKey( strTableName )과 같다. strCondition "where ISO_AREA_CD = 'ENG' AND
     * RCMDD_STYLE_NO = '0018890'"
     * 
     * @param strTableName
     * @param strColumnName
     * @return pk
     **/
    public long getPrimaryKey(String strTableName, String strColumnName) throws DataAccessException;

    /**
     * getPrimaryKey 해당 테이블의 Primary Key를 return 한다 getPrimaryKey( strTableName, strCondition )
     * getPrimaryKey( strTableName )과 같다. strCondition "where ISO_AREA_CD = 'ENG' AND
     * RCMDD_STYLE_NO = '0018890'"
     * 
     * @param strTableName
     * @param strColumnName
     * @param strCondition
     * @return pk
     **/
    public long getPrimaryKey(String strTableName, String strColumnName, String strCondition) throws DataAccessException;

    /**
     * insert_mysql_id 테이블 seqno정보와 id정보를 데이타베이스에 저장한다
     * @param strTableName
     * @return Object
     * @throws DataAccessException 
     **/
    public Object insertMysqlId(String strTableName) throws DataAccessException;

    
    /**
     * select_mysql_id 테이블 seqno정보와 id정보를 데이타베이스에 Id를 추출한다
     * @param strTableName
     * @return int
     * @throws DataAccessException
     **/
    public int updateMysqlId(String strTableName) throws DataAccessException;

    /**
     * select_mysql_id 테이블 seqno정보와 id정보를 데이타베이스에 Id를 추출한다
     * 
     * @param strTableName
     * @return Tx_id
     **/
    public Long selectMysqlId(String strTableName) throws DataAccessException;

    /**
     * insert_mssql_id 테이블 seqno정보를 데이타베이스에 저장한다
     * @param strTableName
     * @return Object
     * @throws DataAccessException
     **/
    public Object insertMssqlId(String strTableName) throws DataAccessException;

    /**
     * selectMssqlId 테이블 FKMIDNO정보 을 데이타베이스에 Id를 추출한다
     * @param strTableName
     * @return Long
     * @throws DataAccessException
     **/
    public Long selectMssqlId(String strTableName) throws DataAccessException;

    /**
     * mssqlDel 테이블 FKMIDNO정보 을 데이타베이스에 Id를 삭제한다
     * @param strTableName
     * @return int
     * @throws DataAccessException
     **/
    public int deleteMssqlId(String strTableName, long lngFkmidno) throws DataAccessException;

    /**
     * mssqlSeq 데이타베이스 sequence 값을 설정한다
     *  
     * @param strSequenceName 시퀀스 명
     * @return Long int
     * @throws DataAccessException 
     **/
    public Long selectMssqlSequence(String strSequenceName) throws DataAccessException;

    /**
     * 데이타베이스 sequence 값을 설정한다
     *  
     * @param strSequenceName 시퀀스 명
     * @return Long int
     * @throws DataAccessException 
     **/
    public Long selectOracleSequence(String strSequenceName) throws DataAccessException;

    /**
     * Tibero 데이타베이스 sequence 값을 설정한다
     * @param strSequenceName 시퀀스 명
     * @return Long int
     * @throws DataAccessException
     **/
    public Long selectTiberoSequence(String strSequenceName) throws DataAccessException;
    
    
    /**
     * orderseq를 얻기 위해서 현재 오더seq list로부터 최대값을 가져오기
     * @param groupId
     * @return pk
     **/
    public GroupID getSelectAdmincenterGroupIDGrpIdMax( GroupID groupId) throws DataAccessException;
    
    
    /**
     * 테이블 orderseq를 update
     * @param groupId
     * @return pk
     */
    public int updateAdmincenterGroupIDOrderSeq(GroupID groupId) throws DataAccessException;
    
}//end of interface
