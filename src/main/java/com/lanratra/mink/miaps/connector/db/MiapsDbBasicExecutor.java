/*
 * Runs a connector's SQL on a database chosen by the DB ID read from the connector configuration.
 * The ID is resolved first, then a connection is obtained from ConnectionUtil. The inherited
 * executeSql runs with the request parameters, and each returned string is added to the results.
 * Any exception is logged and passed to processException, and the connection is closed in the
 * finally block whether or not the work succeeded.
 */
package com.lanratra.mink.miaps.connector.db;

import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.commons.util.ConnectionUtil;
import com.lanratra.mink.core.protocol.Attachment;
import com.lanratra.mink.miaps.connector.vo.MiapsConnectorParam;
import com.lanratra.mink.miaps.connector.vo.MiapsConnectorResult;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>설  명 : 설정된 DB ID로 Connection을 구하여 쿼리를 실행하는 DB 기본 처리 클래스
 *
 */
public class MiapsDbBasicExecutor extends MiapsDbExecutor {

	private Logger log = LoggerFactory.getLogger(MiapsDbBasicExecutor.class);
	
	/**
	 * Connector 환경설정(MiapsConnectorConf)에서 DB ID를 설정하는 KEY 이름
	 * dbconnector.basic.dbid
	 * <p>ConnectionUtil에서 Connection을 구할 때 사용하는 DB ID
	 */
	protected static final String KEY_DB_ID = "dbconnector.basic.dbid";
	
	
	@Override
	protected void initialize() {
		super.initialize();
	}

	@Override
	protected List<MiapsConnectorParam> getAnonymousParameters(Map<?, ?> params) {
		return super.getJdbcAnonymousParameters(params);
	}

	@Override
	protected void handleRequest(MiapsConnectorResult results, String connectorId, Map<String, Object> params,
			Attachment[] attachs, Object connection) throws MinkException {
		
		Connection conn = null;
		
		try {
			String dbId = getConnectorConfigure(KEY_DB_ID, params);
			conn = ConnectionUtil.getConnection(dbId);
			
			// Each array element becomes one named result. For example, three strings under
			// connectorId "q" are stored as q, q-1 and q-2.
			String[] result = executeSql(conn, null, params);
			
			// 두 번째 결과부터는 connectorId-1, connectorId-2 ... 이름으로 저장한다.
			for (int i=0; i<result.length; i++) {
				results.addResult(connectorId + (i == 0 ? "" : "-" + i), result[i]);
			}
			
		} catch (Exception e) {
			String msg = new StringBuilder("Can not execute database query. connectorId=")
					.append(connectorId).toString();
			log.error(msg, e);
			processException(results, e);
		} finally {
			// conn is still null here if the lookup or getConnection failed.
			ConnectionUtil.close(conn, null, null);
		}
	}
}
