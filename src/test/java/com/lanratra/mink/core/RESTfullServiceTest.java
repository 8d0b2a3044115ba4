/*
 * Checks that RESTfullService routes a path under /rest to a class method named in the
 * mink.restfull.service setting, which is a comma-separated list of pattern=class.method pairs.
 * Orders plays the site's service class. Each of its methods receives the HTTP method, path info,
 * content type, charset, parameters, body, attributes, headers and cookies, and the string it
 * returns becomes the response body.
 */
package com.lanratra.mink.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanratra.mink.MinkTestServer;
import com.lanratra.mink.commons.util.MinkConfig;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

/** Job: RESTfullService (/rest/*) hands a path mapped by mink.restfull.service to a class method. */
public class RESTfullServiceTest {

	/** A service class as a site writes one: the method named in mink.restfull.service. */
	public static class Orders {
		/**
		 * Echoes the method, the path, the body and parameter q into JSON so the test can see that
		 * each argument arrived. The body is decoded with the charset passed in.
		 */
		public String find(String method, String pathInfo, String contentType, String charset, Map<String, String[]> params,
				byte[] body, Map<String, Object> attrs, Map<String, String[]> headers, Map<String, String> cookies) throws Exception {
			return "{\"method\":\"" + method + "\",\"path\":\"" + pathInfo + "\",\"body\":\"" + new String(body, charset)
					+ "\",\"q\":\"" + params.get("q")[0] + "\"}";
		}

		public String add(String method, String pathInfo, String contentType, String charset, Map<String, String[]> params,
				byte[] body, Map<String, Object> attrs, Map<String, String[]> headers, Map<String, String> cookies) {
			return "{\"added\":\"" + pathInfo + "\"}";
		}
	}

	@Test
	public void aMappedPathRunsItsMethodAndAnUnmappedOneIsAnError() throws Exception {
		MinkTestServer.start();
		MinkConfig.getConfig().put("mink.restfull.service", "/orders/*=" + Orders.class.getName() + ".find,/orders/new=" + Orders.class.getName() + ".add");
		RESTfullService servlet = new RESTfullService();
		servlet.init(new MockServletConfig(MinkTestServer.start(), "RESTfullService"));

		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/rest/orders/17");
		request.setPathInfo("/orders/17");
		request.setContentType("application/json");
		request.setCharacterEncoding("UTF-8");
		request.addParameter("q", "open");
		// Double quotes are swapped for single ones so the echoed body doesn't break the
		// hand-built JSON in find.
		request.setContent("{\"n\":1}".replace("\"", "'").getBytes(StandardCharsets.UTF_8));
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		assertEquals("{\"method\":\"POST\",\"path\":\"/orders/17\",\"body\":\"{'n':1}\",\"q\":\"open\"}", response.getContentAsString());

		// an exact mapping wins over the wildcard beside it
		MockHttpServletRequest exact = new MockHttpServletRequest("POST", "/rest/orders/new");
		exact.setPathInfo("/orders/new");
		response = new MockHttpServletResponse();
		servlet.service(exact, response);
		assertEquals("{\"added\":\"/orders/new\"}", response.getContentAsString());

		MockHttpServletRequest other = new MockHttpServletRequest("GET", "/rest/stock");
		other.setPathInfo("/stock");
		response = new MockHttpServletResponse();
		servlet.service(other, response);
		// A path that matches no pattern is answered with a JSON error carrying errCode
		// InvalidConfiguration.
		assertTrue(response.getContentAsString(), response.getContentAsString().contains("\"errCode\":\"InvalidConfiguration\""));
	}
}
