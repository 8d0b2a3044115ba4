package com.lanratra.mink.dao.ibatis;

import com.ibatis.sqlmap.client.SqlMapClient;

import egovframework.rte.psl.dataaccess.EgovAbstractDAO;

import javax.annotation.Resource;

/**
 * @Class Name : MiapsServerAbstractDAO.java
 * @Description : 데이터작업 DAO 공통 부모 클래스.
 * 부모 클래스(EgovAbstractDAO)가 iBatis framework를 이용하는 방식이고, 다른 방식으로 필요시 DAO를 구현하여야 한다.
 * 프로젝트에 사용될 dao 객체들을 상속(extends) 받는 공통의 객체이다. "server.sqlMapClient" 빈으로 정의된 SqlMapClient를
 * 주입받아 사용한다. <br>
 */
public class MiapsServerAbstractDAO extends EgovAbstractDAO {

	/**
	 * Injects the bean named server.sqlMapClient by name. Every subclass DAO then runs its
	 * statements through that one client.
	 */
	@Resource(name = "server.sqlMapClient")
	public void setSuperSqlMapClient(SqlMapClient sqlMapClient) {
		super.setSqlMapClient(sqlMapClient);
	}
}
