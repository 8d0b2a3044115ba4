package com.lanratra.mink.miaps.connector.db;

import com.lanratra.mink.commons.util.MiapsResultConverter;
import com.lanratra.mink.miaps.connector.base.MiapsConnectorExecutor;
import com.lanratra.mink.miaps.connector.vo.MiapsConnectorParam;
import com.lanratra.mink.miaps.connector.vo.MiapsConnectorResult;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>설  명 : DB Connector의 공통 부모 클래스
 * <pre>
 *  Connector 환경설정(dbconnector.sql)의 쿼리를 실행한다.
 *  #name# 은 바인딩 변수(?)로, $name$ 은 값 그대로 치환된다.
 *  조회 결과(ResultSet)마다 하나의 MSV 결과 문자열을 만들고,
 *  조회 결과가 없는 쿼리는 처리 건수(COUNT#)를 결과로 한다.
 * </pre>
 */
public abstract class MiapsDbExecutor extends MiapsConnectorExecutor {

	/**
	 * Connector 환경설정(MiapsConnectorConf)에서 실행할 쿼리를 설정하는 KEY 이름
	 * dbconnector.sql
	 */
	protected static final String KEY_SQL = "dbconnector.sql";

	@Override
	protected void initialize() {
	}

	/**
	 * 설정된 쿼리의 #name#, $name$ 을 Parameter 정의로 구성한다.
	 */
	protected List<MiapsConnectorParam> getJdbcAnonymousParameters(Map<?, ?> params) {
		String sql = getConnectorConfigure(KEY_SQL, params);
		if (StringUtils.isBlank(sql)) {
			return null;
		}
		List<MiapsConnectorParam> anonymParams = new ArrayList<MiapsConnectorParam>();
		getDefaultAnonymousParameters(sql, BINDING_TOKEN, BINDING_TOKEN, new ArrayList<String>(), anonymParams);
		getDefaultAnonymousParameters(sql, REPLACE_TOKEN, REPLACE_TOKEN, new ArrayList<String>(), anonymParams);
		return anonymParams;
	}

	/**
	 * 쿼리를 실행하고 결과마다 MSV 문자열을 반환한다.
	 * @param conn DB Connection
	 * @param sql 실행할 쿼리 (null 이면 dbconnector.sql)
	 * @param params Connector Parameter
	 */
	protected String[] executeSql(Connection conn, String sql, Map<String, Object> params) throws Exception {
		if (sql == null) {
			sql = getConnectorConfigure(KEY_SQL, params);
		}
		if (StringUtils.isBlank(sql)) {
			throw new IllegalArgumentException(KEY_SQL + " is not configured.");
		}
		List<String> bindingParams = new ArrayList<String>();
		List<String> replaceParams = new ArrayList<String>();
		getDefaultAnonymousParameters(sql, BINDING_TOKEN, BINDING_TOKEN, bindingParams, null);
		getDefaultAnonymousParameters(sql, REPLACE_TOKEN, REPLACE_TOKEN, replaceParams, null);

		stripParams(params);
		sql = replaceDollarParams(sql, REPLACE_TOKEN, REPLACE_TOKEN, params, replaceParams, null);
		sql = replaceHashParams(sql, BINDING_TOKEN, BINDING_TOKEN, bindingParams, "?");

		List<String> results = new ArrayList<String>();
		PreparedStatement pstmt = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < bindingParams.size(); i++) {
				pstmt.setObject(i + 1, params.get(bindingParams.get(i)));
			}
			boolean isResultSet = pstmt.execute();
			while (true) {
				if (isResultSet) {
					ResultSet rs = pstmt.getResultSet();
					try {
						results.add(MiapsResultConverter.toMiapsResult(rs));
					} finally {
						rs.close();
					}
				} else {
					int count = pstmt.getUpdateCount();
					if (count < 0) break;
					results.add(new StringBuilder("COUNT#").append(RS).append(count).append(RS).toString());
				}
				isResultSet = pstmt.getMoreResults();
			}
		} finally {
			pstmt.close();
		}
		return results.toArray(new String[results.size()]);
	}

	/**
	 * 오류를 결과에 기록한다 (첫 오류의 메시지만 남긴다).
	 */
	protected void processException(MiapsConnectorResult results, Exception e) {
		if (!ERR_STAT.equals(results.getStatus())) {
			results.setStatus(ERR_STAT);
			results.setMessage(e.getMessage());
		}
	}
}
