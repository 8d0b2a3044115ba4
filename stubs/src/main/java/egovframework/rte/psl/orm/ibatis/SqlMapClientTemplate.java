/*
 * Stand-in for the eGovFramework 3 runtime class of the same name, which no public registry serves.
 * It is mybatis-2-spring's SqlMapClientTemplate over the real iBatis SqlMapClient.
 */
package egovframework.rte.psl.orm.ibatis;

import com.ibatis.sqlmap.client.SqlMapClient;

public class SqlMapClientTemplate extends org.springframework.orm.ibatis.SqlMapClientTemplate {

	public SqlMapClientTemplate(SqlMapClient sqlMapClient) {
		super(sqlMapClient);
	}
}
