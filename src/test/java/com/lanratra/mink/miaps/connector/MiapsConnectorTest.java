/*
 * Writes connector definitions straight into the connector tables and runs them through
 * miapsService runclass with a connectorid param instead of a classname. template records an
 * executor class by package, simple name and method; item binds a connector id to a template and
 * an optional parent item; insert fills the other tables row by row. The db test chains a SQL
 * item, a JDBC item extended from it and an echo class item, and also sends a date param. The rest
 * test points a REST executor at a local HttpServer and checks URL filling, headers, body and JSON
 * parsing. The rows are not removed afterwards.
 */
package com.lanratra.mink.miaps.connector;

import static org.junit.Assert.assertEquals;

import com.lanratra.mink.MinkTestServer;
import com.lanratra.mink.miaps.EchoConnector;
import com.lanratra.mink.miaps.MiapsServiceTest;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

/** Jobs: database-configured connectors, run by a miapsService runclass unit with a connectorid. */
public class MiapsConnectorTest {

	/**
	 * There is no column list, so the values must follow the table's column order. One ? is
	 * emitted per value, and each value is bound by position through setObject.
	 */
	private static void insert(Connection conn, String table, Object... values) throws Exception {
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(table).append(" VALUES (");
		for (int i = 0; i < values.length; i++) sql.append(i == 0 ? "?" : ", ?");
		try (PreparedStatement ps = conn.prepareStatement(sql.append(")").toString())) {
			for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
			ps.executeUpdate();
		}
	}

	/**
	 * Stores the executor's package and simple name apart, with the method name, under template
	 * number no and the name "t" + no.
	 */
	private static void template(Connection conn, long no, Class<?> executor, String method) throws Exception {
		insert(conn, "miaps_connector_template", no, null, "t" + no, null, executor.getPackage().getName(), executor.getSimpleName(), method);
	}

	/**
	 * upItemNo and tmplNo may be null. The JDBC item below uses upItemNo 10 to take its SQL from
	 * item 10.
	 */
	private static void item(Connection conn, long no, String id, Long upItemNo, Long tmplNo) throws Exception {
		insert(conn, "miaps_connector_item", no, id, null, upItemNo, tmplNo, null);
	}

	@Test
	public void dbConnectorRunsItsSqlThenTheExtendedJdbcAndClassConnectors() throws Exception {
		MinkTestServer.start();
		try (Connection conn = MinkTestServer.connect()) {
			conn.createStatement().executeUpdate("INSERT INTO miaps_user (user_no, user_id, user_nm) VALUES (811, 'conn1', 'Kim')");
			template(conn, 1, com.lanratra.mink.miaps.connector.db.MiapsDbBasicExecutor.class, "execute");
			// Template 1, the basic db executor, reads its database from the
			// dbconnector.basic.dbid key, here dataSource.
			insert(conn, "miaps_connector_tmpl_conf", 1, "dbconnector.basic.dbid", "dataSource", "N");
			template(conn, 2, com.lanratra.mink.miaps.connector.db.MiapsDbJdbcExecutor.class, "execute");
			template(conn, 3, EchoConnector.class, "echo");
			item(conn, 10, "userConn", null, 1L);
			// #userNo# is filled from item param userNo. That param maps the request param no as
			// TYPE_LONG, so no=811 selects Kim.
			insert(conn, "miaps_connector_item_conf", 10, "dbconnector.sql", "SELECT user_nm FROM miaps_user WHERE user_no = #userNo#", "N");
			insert(conn, "miaps_connector_item_param", 10, "userNo", "no", null, "N", "TYPE_LONG");
			// the JDBC item sits under the first one and takes its SQL from it
			item(conn, 11, "userJdbc", 10L, 2L);
			insert(conn, "miaps_connector_item_conf", 11, "dbconnector.jdbc.driverClassName", "org.mariadb.jdbc.Driver", "N");
			insert(conn, "miaps_connector_item_conf", 11, "dbconnector.jdbc.url", MinkTestServer.DB_SERVER + MinkTestServer.DB_NAME, "N");
			insert(conn, "miaps_connector_item_conf", 11, "dbconnector.jdbc.username", MinkTestServer.DB_USER, "N");
			insert(conn, "miaps_connector_item_conf", 11, "dbconnector.jdbc.password", MinkTestServer.DB_PASSWORD, "Y");
			insert(conn, "miaps_connector_item_conf", 11, "dbconnector.sql", null, "Y");
			insert(conn, "miaps_connector_item_param", 11, "userNo", "no", null, "N", "TYPE_LONG");
			item(conn, 12, "echo", null, 3L);
			// Items 11 and 12 extend item 10 in the order 1, 2, and the answer lists their tables
			// in that order.
			insert(conn, "miaps_connector_item_ext", 10, 11, 1);
			insert(conn, "miaps_connector_item_ext", 10, 12, 2);
			item(conn, 13, "dateConn", null, 1L);
			insert(conn, "miaps_connector_item_conf", 13, "dbconnector.sql", "SELECT #d# AS D", "N");
			insert(conn, "miaps_connector_item_param", 13, "d", "d", null, "N", "TYPE_DATE");
		}
		String result = MiapsServiceTest.send("miapsService", "dataSource",
				MiapsServiceTest.unit("runclass", "connectorid", "userConn", "no", "811", "name", "lee"), null);
		// Column names come back in upper case. The echo item is labelled userConn-12, and
		// EchoConnector answers with the header deviceid, the request param name and true for the
		// Connection it received.
		assertEquals("errCode\berrMsg\fS\bOK\f{{{+userConn+}}}\fUSER_NM\fKim\f{{{+userJdbc+}}}\fUSER_NM\fKim\f"
				+ "{{{+userConn-12+}}}\fdev-miaps,lee,true", result);
		// a date sent with its pattern after the splitter
		assertEquals("errCode\berrMsg\fS\bOK\f{{{+dateConn+}}}\fD\f2026-01-05\f", MiapsServiceTest.send("miapsService", "dataSource",
				MiapsServiceTest.unit("runclass", "connectorid", "dateConn", "d", "2026-01-05^yyyy-MM-dd"), null));
	}

	@Test
	public void restConnectorFillsItsUrlAndSendsHeadersAndBodyThenParsesTheJsonAnswer() throws Exception {
		// The handler echoes method, path, raw query, the X-Test header and the body so that one
		// JSON field shows everything the executor sent.
		HttpServer rest = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		rest.createContext("/rest", exchange -> {
			String echo = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + exchange.getRequestURI().getRawQuery()
					+ " " + exchange.getRequestHeaders().getFirst("X-Test") + " " + IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
			// an answer for "blank" starts with an empty field
			byte[] body = ("[{" + (echo.contains("/blank") ? "\"a\":\"\"," : "") + "\"echo\":\"" + echo + "\"}]").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		rest.start();
		try {
			MinkTestServer.start();
			try (Connection conn = MinkTestServer.connect()) {
				template(conn, 20, com.lanratra.mink.miaps.connector.rest.MiapsRestExecutor.class, "execute");
				// The template's restconnector.resultparser key names the class that turns the
				// JSON answer into rows.
				insert(conn, "miaps_connector_tmpl_conf", 20, "restconnector.resultparser", com.lanratra.mink.miaps.connector.rest.MiapsRestJsonParser.class.getName(), "N");
				item(conn, 21, "restConn", null, 20L);
				// $kind$ takes the kind param as it is, and #q# takes q encoded, so "a b" arrives
				// as a+b. The header conf key adds X-Test: on.
				insert(conn, "miaps_connector_item_conf", 21, "restconnector.url", "http://127.0.0.1:" + rest.getAddress().getPort() + "/rest/$kind$?q=#q#", "N");
				insert(conn, "miaps_connector_item_conf", 21, "restconnector.method", "HTTP_POST", "N");
				insert(conn, "miaps_connector_item_conf", 21, "restconnector.header.X-Test", "on", "N");
				// Param name has the default nobody, but a name sent in the request (lee) wins,
				// and it goes into the POST body.
				insert(conn, "miaps_connector_item_param", 21, "name", null, "nobody", "N", null);
			}
			String result = MiapsServiceTest.send("miapsService", "dataSource",
					MiapsServiceTest.unit("runclass", "connectorid", "restConn", "kind", "users", "q", "a b", "name", "lee"), null);
			// A JSON array of objects becomes a table whose header holds the keys and whose rows
			// hold the values.
			assertEquals("errCode\berrMsg\fS\bOK\f{{{+restConn+}}}\fecho\fPOST /rest/users q=a+b on name=lee\f", result);
			String blankFirst = MiapsServiceTest.send("miapsService", "dataSource",
					MiapsServiceTest.unit("runclass", "connectorid", "restConn", "kind", "blank", "q", "a", "name", "lee"), null);
			// The empty field a is kept as the first column, and its empty value comes out as an
			// empty field before \b.
			assertEquals("errCode\berrMsg\fS\bOK\f{{{+restConn+}}}\fa\becho\f\bPOST /rest/blank q=a on name=lee\f", blankFirst);
		} finally {
			rest.stop(0);
		}
	}
}
