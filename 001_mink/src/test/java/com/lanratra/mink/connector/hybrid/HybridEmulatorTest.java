package com.lanratra.mink.connector.hybrid;

import static org.junit.Assert.assertEquals;

import com.lanratra.mink.MinkTestServer;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/** Job: the hybrid web emulator (/hybrid/*.miaps) sends the protocol to this server's /minkSvc and answers JSON. */
public class HybridEmulatorTest {

	@Test
	public void miapsSvcRunsAGatewayServiceThroughMinkSvc() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/hybrid/miapsSvc.miaps");
		request.setServerName("127.0.0.1");
		request.setServerPort(MinkTestServer.httpPort());
		request.addParameter("classname", "com.lanratra.mink.connector.login.Ping");
		request.addParameter("methodname", "ping");
		request.addParameter("params", "{}");
		assertEquals("errCode\berrMsg\fS\bOK", MinkTestServer.adminAppCenter(request).getContentAsString().trim());
	}
}
