/*
 * Sets up IPAccessControllFilter through a mock filter config with a deny default, an allow list
 * and a deny prefix, then passes requests through it one by one. A request that got through shows
 * as the chain's recorded request, and a refused one leaves that null and sets status 401 on the
 * response.
 */
package com.lanratra.mink.commons.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** Job: the admin console's IP guard lets listed clients through and turns the others away. */
public class IPAccessControllFilterTest {

	/**
	 * Returns the chain because chain.getRequest() is non-null only when the filter called
	 * doFilter on it. Without forwardedFor the filter sees the mock's remote address, 127.0.0.1.
	 */
	private MockFilterChain call(IPAccessControllFilter filter, String forwardedFor, MockHttpServletResponse response) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/asvc/main.miaps");
		if (forwardedFor != null) request.addHeader("X-Forwarded-For", forwardedFor);
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(request, response, chain);
		return chain;
	}

	@Test
	public void deniedPrefixWinsOverAllowedAndDefaultDecidesTheRest() throws Exception {
		MockFilterConfig config = new MockFilterConfig("ipFilter");
		config.addInitParameter("default", "deny");
		// A trailing * marks a prefix, and entries are separated by a comma and a space.
		config.addInitParameter("allow", "10.1.*, 127.0.0.1");
		config.addInitParameter("deny", "10.1.2*");
		IPAccessControllFilter filter = new IPAccessControllFilter();
		filter.init(config);

		MockHttpServletResponse response = new MockHttpServletResponse();
		assertNotNull("exact allowed address passes", call(filter, null, response).getRequest());
		assertNotNull("allowed prefix passes", call(filter, "10.1.7.1", new MockHttpServletResponse()).getRequest());
		assertNotNull("the client, first in a proxy chain, decides", call(filter, "127.0.0.1, 192.0.2.9", new MockHttpServletResponse()).getRequest());

		response = new MockHttpServletResponse();
		assertNull("denied prefix is refused", call(filter, "10.1.23.4", response).getRequest());
		assertEquals(401, response.getStatus());

		response = new MockHttpServletResponse();
		assertNull("unlisted address falls to the default", call(filter, "192.0.2.9", response).getRequest());
		assertEquals(401, response.getStatus());
	}
}
