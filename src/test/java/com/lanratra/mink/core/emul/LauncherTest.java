/*
 * Runs Launcher against the running test server. A request file is written to a temp folder, the
 * target host and port are given as system properties, and the answer must land in exactly one new
 * file named after the request with a -result- suffix.
 */
package com.lanratra.mink.core.emul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanratra.mink.MinkTestServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** Library piece: Launcher sends a request file through ClientEmulator to a running /minkSvc and saves the answer beside it. */
public class LauncherTest {

	@Test
	public void theRequestFilesAnswerIsSavedBesideIt() throws Exception {
		File dir = Files.createTempDirectory("emul").toFile();
		Files.write(new File(dir, "req.xml").toPath(), ("<mink version=\"1.1\" deviceid=\"dev-launcher\"><cmd classid=\"minkService\" refid=\"c1\">"
				+ "<unit mode=\"saveDeviceInfo\" refid=\"u1\"><param name=\"osTp\" mode=\"in\" type=\"string\">ios</param></unit></cmd></mink>")
				.getBytes(StandardCharsets.UTF_8));
		System.setProperty("mink.server.domain", "127.0.0.1");
		System.setProperty("mink.server.port", String.valueOf(MinkTestServer.httpPort()));

		Launcher launcher = new Launcher();
		launcher.setUrlPath("/minkSvc");
		launcher.setClientType("miaps");
		// With encryption off and client type miaps the saved answer is plain text, so
		// RETURN\ftrue can be searched for directly.
		launcher.setEncrypt(false);
		launcher.run(dir.getPath(), "req.xml");

		File[] results = dir.listFiles((d, name) -> name.startsWith("req.xml-result-"));
		assertEquals(1, results.length);
		String answer = new String(Files.readAllBytes(results[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(answer, answer.contains("RETURN\ftrue"));
	}
}
