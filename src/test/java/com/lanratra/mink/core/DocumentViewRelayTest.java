/*
 * Checks that command=documentview relays a request to the document viewer server and passes its
 * reply back. A viewer over a temporary folder holding a 20000-byte random document runs on its
 * own thread, and its port is put in document.server.port before the request goes through the mink
 * service. The reply is read as packets: a type byte, a ten-character length, then the payload.
 * 'D' packets carry data and a 'C' packet closes the document; its payload is also appended. A
 * missing file answers with an 'E' packet.
 */
package com.lanratra.mink.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lanratra.mink.MinkTestServer;
import com.lanratra.mink.commons.util.MinkConfig;

import docviewer.DocumentViewerServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/** Job: command=documentview relays the request to the document viewer server and its packets back. */
public class DocumentViewRelayTest {

	@Test
	public void theViewersDocumentComesBackInItsPackets() throws Exception {
		File folder = Files.createTempDirectory("docs").toFile();
		byte[] doc = new byte[20000];
		// The fixed seed gives the same bytes on every run.
		new Random(7).nextBytes(doc);
		Files.write(new File(folder, "report.pdf").toPath(), doc);
		// Port 0 lets the viewer pick a free port, which getPort then reports. The finally block
		// closes the viewer even if an assertion fails.
		DocumentViewerServer viewer = new DocumentViewerServer(0, folder);
		new Thread(viewer).start();
		try {
			MinkTestServer.start();
			MinkConfig.getConfig().put("document.server.port", String.valueOf(viewer.getPort()));

			byte[] reply = documentView("report.pdf");
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			int pos = 0;
			char type;
			do {
				type = (char) reply[pos];
				// The length field is ASCII padded to ten characters and trimmed before parsing,
				// so the payload starts 11 bytes after the type.
				int len = Integer.parseInt(new String(reply, pos + 1, 10, StandardCharsets.US_ASCII).trim());
				data.write(reply, pos + 11, len);
				pos += 11 + len;
			} while (type == 'D');
			assertEquals('C', type);
			assertArrayEquals(doc, data.toByteArray());

			assertEquals('E', (char) documentView("missing.pdf")[0]);
		} finally {
			viewer.close();
		}
	}

	private static byte[] documentView(String what) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/minkSvc");
		request.addParameter("command", "documentview");
		request.addParameter("what", what);
		return MinkTestServer.minkService(request).getContentAsByteArray();
	}
}
