package com.lanratra.mink.miaps.connector.db;

import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.commons.util.ConnectionUtil;
import com.lanratra.mink.core.protocol.Attachment;
import com.lanratra.mink.miaps.connector.vo.MiapsConnectorParam;
import com.lanratra.mink.miaps.connector.vo.MiapsConnectorResult;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>설  명 : JDBC 로 DB에 연결하여 쿼리를 실행하는 MIAPS Connector Executor 클래스
 * <pre>
 *  설정된 JDBC 드라이버 클래스를 로딩하고 JDBC URL, 사용자 ID, 패스워드로 DB에 연결한다.
 *  사용자 ID가 설정되지 않은 경우 URL만으로 연결한다.
 *
 *  ◈ 쿼리 실행 결과의 형태
 *  쿼리 실행 결과가 여러 건일 경우 각 결과를 별도로 저장하며
 *  두 번째 결과부터는 connectorId-1, connectorId-2 ... 이름으로 저장된다.
 * </pre>
 *
 */
public class MiapsDbJdbcExecutor extends MiapsDbExecutor {

	private Logger log = LoggerFactory.getLogger(MiapsDbJdbcExecutor.class);
	
	/**
	 * Connector 환경설정(MiapsConnectorConf)에서 JDBC드라이버 클래스 이름을 설정하는 KEY 이름
	 * dbconnector.jdbc.driverClassName
	 *  
	 */
	protected static final String KEY_DRIVER_CLASS_NAME = "dbconnector.jdbc.driverClassName";
	
	/**
	 * Connector 환경설정(MiapsConnectorConf)에서 JDBC URL을 설정하는 KEY 이름
	 * dbconnector.jdbc.url
	 *  
	 */
	protected static final String KEY_URL = "dbconnector.jdbc.url";
	
	/**
	 * Connector 환경설정(MiapsConnectorConf)에서 DB 접속 사용자명을 설정하는 KEY 이름
	 * dbconnector.jdbc.username
	 * 
	 */
	protected static final String KEY_USERNAME = "dbconnector.jdbc.username";
	
	/**
	 * Connector 환경설정(MiapsConnectorConf)에서 DB 접속 사용자의 비밀번호를 설정하는 KEY 이름
	 * dbconnector.jdbc.password
	 * 
	 */
	protected static final String KEY_PASSWORD = "dbconnector.jdbc.password";
	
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
			String driverClassName = getConnectorConfigure(KEY_DRIVER_CLASS_NAME, params);
			String url = getConnectorConfigure(KEY_URL, params);
			String username = getConnectorConfigure(KEY_USERNAME, params);
			String password = getConnectorConfigure(KEY_PASSWORD, params);
			
			// Loading the driver class lets it register with DriverManager before the connection
			// request.
			Class.forName(driverClassName).newInstance();
			
			// With a blank username the password is ignored, and the URL alone must carry any
			// credentials.
			if (StringUtils.isNotBlank(username)) {
				conn = DriverManager.getConnection(url, username, password);
			} else {
				conn = DriverManager.getConnection(url);
			}
			
			String[] result = executeSql(conn, null, params);
			
			for (int i=0; i<result.length; i++) {
				// Example: two results for connector q are stored as q and q-1.
				results.addResult(connectorId + (i == 0 ? "" : "-" + i), result[i]);
			}
			
		} catch (Exception e) {
			String msg = new StringBuilder("Can not execute database query. connectorId=")
					.append(connectorId).toString();
			log.error(msg, e);
			// Errors are recorded in results rather than thrown to the caller.
			processException(results, e);
		} finally {
			// A new connection is opened on every request and always closed here, even after a
			// failure.
			ConnectionUtil.close(conn, null, null);
		}
	}
}
