/*
 * Stand-in for the eGovFramework 3 runtime class of the same name, which no public registry serves.
 * A DAO base that holds an SqlMapClient and hands its statements to the template above.
 */
package egovframework.rte.psl.orm.ibatis.support;

import com.ibatis.sqlmap.client.SqlMapClient;

import egovframework.rte.psl.orm.ibatis.SqlMapClientTemplate;

public abstract class SqlMapClientDaoSupport {

	private SqlMapClientTemplate sqlMapClientTemplate;

	public void setSqlMapClient(SqlMapClient sqlMapClient) {
		this.sqlMapClientTemplate = new SqlMapClientTemplate(sqlMapClient);
	}

	public SqlMapClient getSqlMapClient() {
		return sqlMapClientTemplate == null ? null : sqlMapClientTemplate.getSqlMapClient();
	}

	public SqlMapClientTemplate getSqlMapClientTemplate() {
		return sqlMapClientTemplate;
	}
}
