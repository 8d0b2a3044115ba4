package com.lanratra.mink.commons.db;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;

/**
 * 이 객체는 10g나.GlassFish 같은 WAS기반 dataSource를 사용할 수 있도록 정의된 객체이다.<br>
 * 서비스 시작시 데이터소스를 생성하지 않고 실제 DB를 사용하기 전에 JNDI 서버에 조회한다.
 *
 * 설정 샘플 :
 * <br>
 * <bean id="txManager" class="org.springframework.jdbc.datasource.DataSourceTransactionManager">
 * <br>
 * .<property name="dataSource" ref="dataSource" />
 * <br>
 * . </bean> <br>
 * .<bean id="dataSource" class="com.lanratra.mink.commons.db.JndiDataSource">
 * <br>
 * <property name="jndiName" value="java:/jdbc/ExampleDS"/>
 * <br>
 * <property name="initialContextFactory" value="com.evermind.server.rmi.RMIInitialContextFactory" /> (Oc4j 서버용 JNDI Factory)
 * <br>
 * <property name="providerUrl" value="ormi://localhost:23791/default" /> (OC4J 서버용 컨텍스트 프로바이더)
 * <br>
 * <property name="securityPrincipal" value="ormi://localhost:23791/default" /> (JNDI 서버가 access/auth가 필요한경우)
 * <br>
 * <property name="securityCredentials" value="mink" /> ( " )
 * <br>
 * . </bean>
 *
 */
public class JndiDataSource implements DataSource {

	/**
	 * 해당 변수는 기본 데이터소스를 참조하기 위한 용도이다. 으과적인 사용을 위해서 데이터소스를 미리 캐시처리하는 것이 좋다.
	 */
	protected DataSource dataSource = null;

	/**
	 * 해당 변수는 네이밍 처리를 위한 컨텍스트 객체이다. 컨텍스트의 경우 굳이 생성마다 하는것은 성능 저하 이슈가 되므로<br>
	 * 미리 객체에 캐시처리하고 있는것이 좋다.
	 */
	private InitialContext ctx = null;

	/**
	 * Context Factory 설정
	 */
	private String initialContextFactory = null;

	/**
	 * JNDI 컨텍스트 프로바이더 설정
	 */
	private String providerUrl = null;

	/**
	 * JNDI 서비스가 사용자 인증을 필요로 하는 경우 설정
	 */
	private String securityPrincipal = null;

	/**
	 * JNDI 서비스가 사용자 Credential 을 필요로하는경우 설정
	 */
	private String securityCredentials = null;

	/**
	 * JNDI 이름 ( java:/jdbc/ExampleDS )
	 */
	private String jndiName = null;


	/**
	 * Context settings only take effect before the first lookup, because the InitialContext is
	 * built once and cached.
	 */
	public void setInitialContextFactory(String initialContextFactory) {
		this.initialContextFactory = initialContextFactory;
	}

	public void setProviderUrl(String providerUrl) {
		this.providerUrl = providerUrl;
	}

	public void setSecurityPrincipal(String securityPrincipal) {
		this.securityPrincipal = securityPrincipal;
	}

	public void setSecurityCredentials(String securityCredentials) {
		this.securityCredentials = securityCredentials;
	}

	/**
	 * Read at the first lookup only. Once dataSource is cached, a new name has no effect.
	 */
	public void setJndiName(String jndiName) {
		this.jndiName = jndiName;
	}

	/**
	 * JNDI 네이밍 컨텍스트를 생성한다.
	 *
	 * @return
	 * @throws NamingException
	 */
	private InitialContext getInitialContext() throws NamingException {
		// Environment entries are added only for non-blank settings. With none set, the no-arg
		// InitialContext is used, which reads system properties and jndi.properties.
		if (ctx == null) {
			Hashtable<String, String> env = null;
			// context factory 설정
			if (StringUtils.isNotBlank(initialContextFactory)) {
				env = new Hashtable<String, String>();
				env.put(Context.INITIAL_CONTEXT_FACTORY, initialContextFactory);
			}
			// 컨텍스트 프로파이더 설정
			if (StringUtils.isNotBlank(providerUrl)) {
				if (env == null) {
					env = new Hashtable<String, String>();
				}
				env.put(Context.PROVIDER_URL, providerUrl);
			}
			// JNDI 보안 정책 (사용자명)
			if (StringUtils.isNotBlank(securityPrincipal)) {
				if (env == null) {
					env = new Hashtable<String, String>();
				}
				env.put(Context.SECURITY_PRINCIPAL, securityPrincipal);
			}
			// JNDI 보안 정책 (비밀번호)
			if (StringUtils.isNotBlank(securityCredentials)) {
				if (env == null) {
					env = new Hashtable<String, String>();
				}
				env.put(Context.SECURITY_CREDENTIALS, securityCredentials);
			}
			ctx = (env == null ? new InitialContext() : new InitialContext(env));
		}
		return ctx;
	}

	/**
	 * 실제 JNDI 서버에 데이터소스를 조회한다.
	 *
	 * @return
	 * @throws SQLException
	 */
	protected DataSource createDataSource() throws SQLException {
		// The lookup is deferred to first use and then cached. A failed lookup leaves dataSource
		// null, so the next call tries again.
		if (dataSource == null) {
			try {
				// The bound object must be a DataSource. Anything else throws ClassCastException,
				// which is not turned into an SQLException.
				dataSource = (DataSource) getInitialContext().lookup(jndiName);
			} catch (NamingException e) {
				// The NamingException is replaced by an SQLException with only its message, so
				// DataSource callers see a single exception type.
				throw new SQLException(new StringBuilder("Can't lookup jndi name. ").append(jndiName)
						.append(" cause: ").append(e.getMessage()).toString());
			}
		}
		return dataSource;
	}

	/**
	 * 컨텍스트를 close한다.
	 *
	 * @throws NamingException
	 */
	public void close() throws NamingException {
		// ctx and the cached dataSource are not cleared after closing.
		if (ctx != null) {
			ctx.close();
		}
	}

	// ======================================================
	// 실질적인 연결은 DataSource로 연결한다.
	// ======================================================

	/**
	 * @see javax.sql.DataSource#getLogWriter()
	 */
	public PrintWriter getLogWriter() throws SQLException {
	    // Every delegating method triggers the lookup, so even log settings need the JNDI server
	    // to be reachable.
	    return createDataSource().getLogWriter();
	}

	/**
	 * @see javax.sql.DataSource#getLoginTimeout()
	 */
	public int getLoginTimeout() throws SQLException {
	    return createDataSource().getLoginTimeout();
	}

	/**
	 * @see javax.sql.DataSource#setLogWriter(java.io.PrintWriter)
	 */
	public void setLogWriter(PrintWriter out) throws SQLException {
	    createDataSource().setLogWriter(out);
	}

	/**
	 * @see javax.sql.DataSource#setLoginTimeout(int)
	 */
	public void setLoginTimeout(int seconds) throws SQLException {
		createDataSource().setLoginTimeout(seconds);
	}

	/**
	 * @see javax.sql.DataSource#getConnection()
	 */
	public Connection getConnection() throws SQLException {
		return createDataSource().getConnection();
	}

	/**
	 * @see javax.sql.DataSource#getConnection(java.lang.String, java.lang.String)
	 */
	public Connection getConnection(String username, String password) throws SQLException {
		return createDataSource().getConnection(username, password);
	}


	/**
	 * @see javax.sql.DataSource#isWrapperFor(java.lang.Class)
	 */
	public boolean isWrapperFor(Class<?> arg0) throws SQLException {
		// Always reports no wrapped interface, and unwrap returns null; neither delegates to the
		// looked-up DataSource.
		return false;
	}

	/**
	 * @see javax.sql.DataSource#unwrap(java.lang.Class)
	 */
	public <T> T unwrap(Class<T> arg0) throws SQLException {
		return null;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		// Returns null rather than throwing SQLFeatureNotSupportedException.
		return null;
	}
}
