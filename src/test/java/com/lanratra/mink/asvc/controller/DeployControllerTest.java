/*
 * Starts a Jetty server on a free loopback port running DistributionService in file mode, then
 * drives the console's deploy handlers against it with the super-admin session. The class setup
 * writes the distributor credentials into global MinkConfig before the server starts, and the
 * servlet's roots point into a temp directory that the class teardown deletes. All tests share
 * that directory and the one server, whose real port url() reads back after start.
 */
package com.lanratra.mink.asvc.controller;

import static com.lanratra.mink.asvc.controller.UserControllerTest.json;
import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.lanratra.mink.MinkTestServer;
import com.lanratra.mink.commons.util.MessageUtil;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.core.DistributionService;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * Jobs: deploying a web app's files to a distributor (this program's DistributionService, served on a loopback
 * port by the test) and the local-caller check, as the super admin.
 */
public class DeployControllerTest {

	private static MockHttpSession admin;
	private static Server distributor;
	private static File home;

	@BeforeClass
	public static void start() throws Exception {
		// The super-admin session is made once and shared by every test.
		admin = MinkTestServer.loginAsAdmin();
		home = Files.createTempDirectory("deploy").toFile();
		MinkConfig.getConfig().put("miaps.distributor.user", "deployer");
		MinkConfig.getConfig().put("miaps.distributor.password", "deploy-pw");
		// Port 0 lets the system pick a free port; binding to loopback keeps the distributor off
		// other interfaces.
		distributor = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		ServletContextHandler context = new ServletContextHandler();
		ServletHolder servlet = new ServletHolder(DistributionService.class);
		servlet.setInitParameter("miaps.distributor.root", new File(home, "apps").getPath());
		// Uploaded web-app files land under remote, as the upload test reads
		// remote/demo/index.html.
		servlet.setInitParameter("webapp.distributor.root", new File(home, "remote").getPath());
		servlet.setInitParameter("miaps.distributor.mode", "file");
		context.addServlet(servlet, "/webdistributor");
		context.addServlet(servlet, "/webapp/*");
		distributor.setHandler(context);
		distributor.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		// The server is stopped before the temp directory is deleted, so no request is still
		// writing into it.
		distributor.stop();
		FileUtils.deleteDirectory(home);
	}

	private static String url() {
		return "http://127.0.0.1:" + ((ServerConnector) distributor.getConnectors()[0]).getLocalPort() + "/webdistributor";
	}

	@Test
	public void aFileIsUploadedToTheDistributor() throws Exception {
		File local = new File(home, "local");
		FileUtils.writeStringToFile(new File(local, "index.html"), "<h1>demo</h1>", StandardCharsets.UTF_8);
		// accessId and accessPw match the credentials put in MinkConfig at setup, so the access
		// check succeeds.
		String[] target = { "url", url(), "projectPath", "demo", "localPath", local.getPath(), "accessId", "deployer", "accessPw", "deploy-pw" };
		assertEquals(MessageUtil.getMessage("mink.alert.succeeded"), json(admin, "/asvc/deploy/accessConfirmView.miaps", target).get("msg").asText());

		// The upload repeats every target field and adds six more values in the free slots: the
		// checked files, naming index.html, a server count of 1 and the uploading user.
		String[] upload = Arrays.copyOf(target, target.length + 6);
		System.arraycopy(new String[] { "chkFiles", "^index.html^20260101000000", "serverCnt", "1", "uploadUser", "admin" }, 0, upload, target.length, 6);
		assertEquals(MessageUtil.getMessage("mink.alert.complete"), json(admin, "/asvc/deploy/fileUploadView.miaps", upload).get("msg").asText());
		// The file written locally appears under remote/projectPath on the distributor.
		assertEquals("<h1>demo</h1>", FileUtils.readFileToString(new File(home, "remote/demo/index.html"), StandardCharsets.UTF_8));
	}

	@Test
	public void aDeployRequestFromAnotherMachineIsRefused() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/asvc/deploy/fileDiffView.miaps");
		request.setSession(admin);
		// A non-local remote address makes the handler forward to the deploy error view with the
		// no-local-server message.
		request.setRemoteAddr("192.0.2.7");
		request.setParameter("url", url());
		MockHttpServletResponse response = MinkTestServer.adminAppCenter(request);
		assertEquals("/WEB-INF/jsp/asvc/deploy/deployErrorView.jsp", response.getForwardedUrl());
		assertEquals(MessageUtil.getMessage("mink.alert.denied.nolocalserver"), request.getAttribute("msg"));
	}

	@Test
	public void deployTargetsAreSavedChangedAndDeleted() throws Exception {
		// Index 1 holds the name value, which the update below overwrites.
		String[] target = { "setting-name", "stage", "setting-accessid", "deployer", "setting-accesspw", "deploy-pw", "setting-server-cnt", "1",
				"setting-address", url(), "setting-projectpath", "demo", "setting-localpath", home.getPath(), "setting-username", "admin" };
		assertEquals(1, json(admin, "/asvc/deploy/insDeployConfig.miaps", target).get("result").asInt());
		// get(0) relies on this being the only saved target; no other test in this class adds one.
		JsonNode saved = json(admin, "/asvc/deploy/deployList.miaps").get("deployList").get(0);
		assertEquals("stage", saved.get("deploy_nm").asText());
		// Copying with two spare slots keeps all fields, renames the target by overwriting index
		// 1, and appends setting-deployid with the saved id so the update hits that row.
		String[] changed = Arrays.copyOf(target, target.length + 2);
		changed[1] = "production";
		changed[target.length] = "setting-deployid";
		changed[target.length + 1] = saved.get("deploy_id").asText();
		assertEquals(1, json(admin, "/asvc/deploy/updDeployConfig.miaps", changed).get("result").asInt());
		assertEquals("production", json(admin, "/asvc/deploy/deployList.miaps").get("deployList").get(0).get("deploy_nm").asText());
		assertEquals(1, json(admin, "/asvc/deploy/delDeployConfig.miaps", "config-info-deployid", saved.get("deploy_id").asText()).get("result").asInt());
		// After the delete the list is empty again.
		assertEquals(0, json(admin, "/asvc/deploy/deployList.miaps").get("deployList").size());
	}
}
