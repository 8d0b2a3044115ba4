/*
 * Stand-in for the eGovFramework 3 runtime class of the same name, which no public registry serves.
 * The DAO base the project's DAOs extend: it takes the SqlMapClient bean "sqlMapClient" and runs
 * each statement id through mybatis-2-spring's SqlMapClientTemplate.
 */
package egovframework.rte.psl.dataaccess;

import java.util.List;

import javax.annotation.Resource;

import com.ibatis.sqlmap.client.SqlMapClient;

import egovframework.rte.psl.orm.ibatis.support.SqlMapClientDaoSupport;

public abstract class EgovAbstractDAO extends SqlMapClientDaoSupport {

	@Resource(name = "sqlMapClient")
	public void setSuperSqlMapClient(SqlMapClient sqlMapClient) {
		super.setSqlMapClient(sqlMapClient);
	}

	public Object insert(String queryId) {
		return getSqlMapClientTemplate().insert(queryId);
	}

	public Object insert(String queryId, Object parameterObject) {
		return getSqlMapClientTemplate().insert(queryId, parameterObject);
	}

	public int update(String queryId) {
		return getSqlMapClientTemplate().update(queryId);
	}

	public int update(String queryId, Object parameterObject) {
		return getSqlMapClientTemplate().update(queryId, parameterObject);
	}

	public int delete(String queryId) {
		return getSqlMapClientTemplate().delete(queryId);
	}

	public int delete(String queryId, Object parameterObject) {
		return getSqlMapClientTemplate().delete(queryId, parameterObject);
	}

	public Object select(String queryId) {
		return getSqlMapClientTemplate().queryForObject(queryId);
	}

	public Object select(String queryId, Object parameterObject) {
		return getSqlMapClientTemplate().queryForObject(queryId, parameterObject);
	}

	@SuppressWarnings("rawtypes")
	public List list(String queryId) {
		return getSqlMapClientTemplate().queryForList(queryId);
	}

	@SuppressWarnings("rawtypes")
	public List list(String queryId, Object parameterObject) {
		return getSqlMapClientTemplate().queryForList(queryId, parameterObject);
	}
}
