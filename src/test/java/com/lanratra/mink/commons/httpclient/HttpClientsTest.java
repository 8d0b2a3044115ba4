/*
 * Starts one JDK HttpServer on a loopback port for the whole class, with an /echo handler that
 * answers with the request method, raw query and body joined by single spaces, so each test checks
 * what a client put on the wire by comparing one string. The server is built in startServer and
 * stopped in stopServer, and url is set only after the server starts, so every test relies on
 * JUnit running the @BeforeClass method first.
 */
package com.lanratra.mink.commons.httpclient;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Library pieces: the three HTTP clients, as a caller uses them, against an HTTP server on loopback. */
public class HttpClientsTest {

	private static HttpServer server;
	private static String url;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/echo", exchange -> {
			String body = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
			// getRawQuery gives null when the URI has no query, which is why the POST expectations
			// read "POST null ...".
			byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + body).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
			// The length is the byte count of the UTF-8 reply and must be sent before the body is
			// written.
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	private static Map<String, String> params() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("name", "kim lee");
		return params;
	}

	@Test
	public void minkHttpClientSendsGetQueryAndPostForm() throws Exception {
		MinkHttpClient get = new MinkHttpClient(url, MinkHttpClient.GET, params());
		assertEquals(200, get.execute());
		// The space in the value is form-encoded as '+', and the trailing space is the empty body
		// of the GET.
		assertEquals("GET name=kim+lee ", get.getResponseBodyAsString());
		get.release();

		MinkHttpClient post = new MinkHttpClient(url, MinkHttpClient.POST, params());
		assertEquals(200, post.execute());
		// For POST the parameters travel as a form body, so the query part is null.
		assertEquals("POST null name=kim+lee", post.getResponseBodyAsString());
		post.release();
	}

	@Test
	public void poolableClientSendsARestBody() throws Exception {
		MinkPoolableHttpClient client = new MinkPoolableHttpClient(url, MinkPoolableHttpClient.PUT, Collections.<String, String>emptyMap());
		client.setRESTfull("{\"a\":1}", "application/json");
		assertEquals(200, client.execute());
		assertEquals("PUT null {\"a\":1}", client.getResponseBodyAsString());
		client.release();
	}

	@Test
	public void simpleHttpClientPostsItsParams() throws Exception {
		SimpleHttpClient client = new SimpleHttpClient(url);
		client.setMethod(SimpleHttpClient.METHOD_POST);
		// An array value is sent as one repeated key per element, which gives "tags=a&tags=b".
		client.putParam("tags", new String[] {"a", "b"});
		assertEquals("POST null tags=a&tags=b", client.execute());
	}
}
