/*
 * The first test runs a loopback HTTP server that stands in as a SOAP endpoint. It pulls userID
 * and userPW from the request body with regexes, records and accepts passwords of 8 or more
 * characters, and answers a SetADPasswordResponse of SUCCESS or FAIL. The config key
 * daesang.soap.address.dev points at it so that SampleSoapMan's call reaches it. The second test
 * drives MinkConfigTag on a mock page context and reads what the tag wrote to the response.
 */
package com.lanratra.mink.commons.websvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanratra.mink.MinkTestServer;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.commons.util.MinkConfigTag;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.springframework.mock.web.MockPageContext;

/** Library pieces: SampleSoapMan through the CommonWs SOAP client, and the mink:config JSP tag. */
public class SoapAndTagTest {

	@Test
	public void setAdPasswordCallsTheSoapEndpointAndChecksItsResult() throws Exception {
		// The handler thread fills this map only on success, so the test can see what the endpoint
		// accepted.
		Map<String, String> passwords = new HashMap<String, String>();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/ws", exchange -> {
			String request = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
			// Allows an optional namespace prefix and any attributes, and captures the text up to
			// the next '<'.
			Matcher user = Pattern.compile("<(?:\\w+:)?userID[^>]*>([^<]*)<").matcher(request);
			Matcher pw = Pattern.compile("<(?:\\w+:)?userPW[^>]*>([^<]*)<").matcher(request);
			String result = "FAIL";
			// "long-secret" has 11 characters and is accepted, while "short" has 5 and gets FAIL.
			if (user.find() && pw.find() && pw.group(1).length() >= 8) {
				passwords.put(user.group(1), pw.group(1));
				result = "SUCCESS";
			}
			byte[] reply = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
					+ "<SetADPasswordResponse xmlns=\"http://soap.example/\"><SetADPasswordResult>" + result
					+ "</SetADPasswordResult></SetADPasswordResponse></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		try {
			MinkTestServer.start();
			MinkConfig.getConfig().put("daesang.soap.address.dev", "http://127.0.0.1:" + server.getAddress().getPort() + "/ws");
			SampleSoapMan soap = new SampleSoapMan();
			Map<String, String> param = new HashMap<String, String>();
			param.put("I_USER", "park");
			param.put("N_PASSWORD", "long-secret");
			soap.callWsSetADPassword(param);
			assertEquals("long-secret", passwords.get("park"));

			param.put("N_PASSWORD", "short");
			try {
				soap.callWsSetADPassword(param);
				fail("the endpoint refused the password");
			} catch (Exception e) {
				// A FAIL result reaches the caller as an exception whose message carries the
				// result text.
				assertTrue(e.getMessage(), e.getMessage().contains("FAIL"));
			}
		} finally {
			// Stopped in finally so the port is freed even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void configTagWritesTheSettingOrItsDefault() throws Exception {
		MinkTestServer.start();
		MockPageContext page = new MockPageContext();
		MinkConfigTag tag = new MinkConfigTag();
		tag.setPageContext(page);
		tag.setCode("default.encoding");
		// The first tag writes the value of default.encoding. The second key is absent, so the tag
		// writes its text "none". Both writes go to the same response body, hence "UTF-8none".
		tag.doStartTag();
		tag.setCode("no.such.key");
		tag.setText("none");
		tag.doStartTag();
		// getResponse is typed as ServletResponse, so the cast is needed to read the written text.
		assertEquals("UTF-8none", ((org.springframework.mock.web.MockHttpServletResponse) page.getResponse()).getContentAsString());
	}
}
