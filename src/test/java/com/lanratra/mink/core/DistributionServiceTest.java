/*
 * Exercises the DistributionService servlet on its several servlet paths. /distributor and
 * /webdistributor take the development tools' auth, putfile, getfile, delete, delfile and makeinfo
 * commands. /player serves app files and builds their info lists, and /webapp serves web-app
 * files, resource lists and framed bulk downloads. A class-wide temporary folder holds both the
 * player and webapp roots, and servlet builds instances from init params. One shared instance is
 * made after the test server starts and the distributor credentials and modes are put in
 * MinkConfig. Auth answers with a MiAPS-Auth-Key header, which later commands must send back.
 * Tests use distinct app names, so files left by one test do not disturb another.
 */
package com.lanratra.mink.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanratra.mink.MinkTestServer;
import com.lanratra.mink.commons.encryption.RC4Encryptor;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.core.protocol.ProtocolEncryptorHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** Jobs: app and web-app distribution through the DistributionService servlet, on files in a temporary root. */
public class DistributionServiceTest {

	/**
	 * As a class rule the folder is created before the BeforeClass method and removed after the
	 * last test. Files therefore persist across the tests of this class.
	 */
	@ClassRule
	public static TemporaryFolder root = new TemporaryFolder();

	/**
	 * Built once with default params. Tests that need other init params build their own instance
	 * on the same roots.
	 */
	private static DistributionService servlet;

	@BeforeClass
	public static void startServlet() throws Exception {
		MinkTestServer.start();
		// auth compares against the user and password set here. The dbapp mode key puts only that
		// app in database mode, and the first test checks this by the absence of a file on disk.
		MinkConfig.getConfig().put("miaps.distributor.user", "studio");
		MinkConfig.getConfig().put("miaps.distributor.password", "s3cret");
		MinkConfig.getConfig().put("miaps.distributor.dbapp.mode", "database");
		servlet = servlet(new HashMap<String, String>());
	}

	/**
	 * Adds both roots to the caller's map, which is modified in place, so every instance serves
	 * the same folders under the temporary root.
	 */
	private static DistributionService servlet(Map<String, String> initParams) throws Exception {
		initParams.put("miaps.distributor.root", new File(root.getRoot(), "player").getPath());
		initParams.put("webapp.distributor.root", new File(root.getRoot(), "webapp").getPath());
		return MinkTestServer.distributionService(initParams);
	}

	static MockHttpServletResponse send(DistributionService servlet, MockHttpServletRequest request) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The casts pick the service overload that takes the generic servlet types, instead of a
		// more specific one.
		servlet.service((ServletRequest) request, (ServletResponse) response);
		return response;
	}

	/**
	 * The file parameter is added only when given, since auth, putfile and makeinfo send none.
	 */
	private static MockHttpServletRequest distributor(String method, String app, String cmd, String file) {
		MockHttpServletRequest request = new MockHttpServletRequest(method, "/distributor");
		request.setServletPath("/distributor");
		request.addParameter("app", app);
		request.addParameter("cmd", cmd);
		if (file != null) request.addParameter("file", file);
		return request;
	}

	/** cmd=auth as the development tools send it: RC4 of "id\bpassword" in MiAPS-Client-Key. */
	private static MockHttpServletResponse auth(String app, String user, String password) throws Exception {
		// A matching user and password answer 200 with "[OK]" and a MiAPS-Auth-Key header. A
		// mismatch answers 401 with no key header.
		MockHttpServletRequest request = distributor("GET", app, "auth", null);
		request.addHeader("MiAPS-Client-Key", RC4Encryptor.encrypt(user + "\b" + password));
		request.addHeader("MiAPS-Encoding-Type", "rc4");
		return send(servlet, request);
	}

	/**
	 * Builds a multipart body by hand with one part named hybridFile. The file bytes sit raw
	 * between the part header and the closing delimiter, and the CRLF before "--b0undary--"
	 * belongs to the delimiter, so the stored file equals contents exactly.
	 */
	private static MockHttpServletResponse putfile(String app, String authKey, String fileName, byte[] contents) throws Exception {
		MockHttpServletRequest request = distributor("POST", app, "putfile", null);
		request.addHeader("MiAPS-Auth-Key", authKey);
		request.setContentType("multipart/form-data; boundary=b0undary");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--b0undary\r\nContent-Disposition: form-data; name=\"hybridFile\"; filename=\"" + fileName + "\"\r\n\r\n")
				.getBytes(StandardCharsets.UTF_8));
		body.write(contents);
		body.write("\r\n--b0undary--\r\n".getBytes(StandardCharsets.UTF_8));
		request.setContent(body.toByteArray());
		return send(servlet, request);
	}

	private static byte[] contents(int size) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; sb.length() < size; i++) sb.append("line ").append(i).append(" 배포\n");
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	@Test
	public void authenticatedStudioUploadsAndDownloadsFilesInFileAndDatabaseMode() throws Exception {
		// 0xFFFF is 65535 bytes, and this data is between one and two such parts long, so database
		// mode must store exactly two parts.
		byte[] data = contents(70000); // more than one 0xFFFF-byte part in database mode
		// Both apps run the same auth, putfile and getfile sequence. Only where the bytes end up
		// differs.
		for (String app : new String[] { "fileapp", "dbapp" }) {
			MockHttpServletResponse auth = auth(app, "studio", "s3cret");
			assertEquals(200, auth.getStatus());
			assertEquals("[OK]", auth.getContentAsString());
			String authKey = auth.getHeader("MiAPS-Auth-Key");

			MockHttpServletResponse put = putfile(app, authKey, "Form1.xml", data);
			assertEquals(app, "[OK]", put.getContentAsString());

			MockHttpServletRequest get = distributor("GET", app, "getfile", "Form1.xml");
			get.addHeader("MiAPS-Auth-Key", authKey);
			MockHttpServletResponse down = send(servlet, get);
			assertEquals(app, 200, down.getStatus());
			assertArrayEquals(app, data, down.getContentAsByteArray());
		}
		// File mode leaves the upload under the player root, while database mode leaves nothing on
		// disk.
		assertTrue(new File(root.getRoot(), "player/fileapp/Form1.xml").isFile());
		assertTrue(!new File(root.getRoot(), "player/dbapp/Form1.xml").exists());
		// Joins the part rows to the file row. The stored size must equal the upload, part_cnt and
		// the actual number of parts must both be 2, and user_nm must be the authenticated user.
		try (Connection conn = MinkTestServer.connect();
				ResultSet rs = conn.createStatement().executeQuery("SELECT f.file_size, f.part_cnt, f.user_nm, COUNT(p.file_seq)"
						+ " FROM miaps_distribution_file f JOIN miaps_distribution_file_part p ON p.file_path = f.file_path"
						+ " WHERE f.file_path = 'dbapp/Form1.xml' GROUP BY f.file_size, f.part_cnt, f.user_nm")) {
			assertTrue(rs.next());
			assertEquals(data.length, rs.getLong(1));
			assertEquals(2, rs.getInt(2));
			assertEquals("studio", rs.getString(3));
			assertEquals(2, rs.getInt(4));
		}
	}

	@Test
	public void wrongClientKeyOrMissingAuthKeyIsRefused() throws Exception {
		// A wrong password and an unknown user are both refused. Reading without any key, or
		// writing with a key auth never issued, is also refused.
		assertEquals(401, auth("fileapp", "studio", "wrong").getStatus());
		MockHttpServletResponse refused = auth("fileapp", "intruder", "s3cret");
		assertEquals(401, refused.getStatus());
		assertEquals(null, refused.getHeader("MiAPS-Auth-Key"));
		assertEquals(401, send(servlet, distributor("GET", "fileapp", "getfile", "Form1.xml")).getStatus());
		assertEquals(401, putfile("fileapp", "not-a-key", "x.txt", contents(10)).getStatus());
	}

	private static String read(String path) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(new File(root.getRoot(), path).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void deleteRemovesTheFileAndItsLinesFromUploadAndFilesInfWhileDelfileKeepsThem() throws Exception {
		// The app parameter may carry a subfolder: files go to delapp/www, while both inf files go
		// to the app's root. Each inf line is name=size;timestamp under a [www] section.
		String authKey = auth("delapp", "studio", "s3cret").getHeader("MiAPS-Auth-Key");
		String inf = "[www]\r\nmain.js=5;20260101:000000\r\nother.js=1;20260101:000000\r\n";
		putfile("delapp/www", authKey, "main.js", contents(5));
		putfile("delapp/www", authKey, "other.js", contents(1));
		putfile("delapp", authKey, "Upload.inf", inf.getBytes(StandardCharsets.UTF_8));
		putfile("delapp", authKey, "Files.inf", inf.getBytes(StandardCharsets.UTF_8));

		// Without an auth key the delete is refused before anything is removed.
		assertEquals(401, send(servlet, distributor("GET", "delapp", "delete", "www/main.js")).getStatus());
		// delete removes the file, drops its line from both Upload.inf and Files.inf, and rewrites
		// Filev.inf with a [Files.inf] Update entry.
		MockHttpServletRequest delete = distributor("GET", "delapp", "delete", "www/main.js");
		delete.addHeader("MiAPS-Auth-Key", authKey);
		assertEquals("[OK]", send(servlet, delete).getContentAsString());
		assertTrue(!new File(root.getRoot(), "player/delapp/www/main.js").exists());
		assertEquals("[www]\r\nother.js=1;20260101:000000\r\n", read("player/delapp/Upload.inf"));
		assertEquals("[www]\r\nother.js=1;20260101:000000\r\n", read("player/delapp/Files.inf"));
		assertTrue(read("player/delapp/Filev.inf").startsWith("[Files.inf]\r\nUpdate="));

		// delfile also needs the key, but it removes only the file, so Files.inf still lists
		// other.js.
		assertEquals(401, send(servlet, distributor("GET", "delapp", "delfile", "www/other.js")).getStatus());
		MockHttpServletRequest delfile = distributor("GET", "delapp", "delfile", "www/other.js");
		delfile.addHeader("MiAPS-Auth-Key", authKey);
		assertEquals("[OK]", send(servlet, delfile).getContentAsString());
		assertTrue(!new File(root.getRoot(), "player/delapp/www/other.js").exists());
		assertEquals("[www]\r\nother.js=1;20260101:000000\r\n", read("player/delapp/Files.inf"));
	}

	/**
	 * Sets the servlet path and path info separately, as a container would split the URL.
	 */
	static MockHttpServletRequest get(String servletPath, String pathInfo) {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", servletPath + pathInfo);
		request.setServletPath(servletPath);
		request.setPathInfo(pathInfo);
		return request;
	}

	/**
	 * Writes straight under the temporary root, bypassing the servlet, and creates parent folders
	 * as needed.
	 */
	private static File write(String path, byte[] contents) throws Exception {
		File file = new File(root.getRoot(), path);
		file.getParentFile().mkdirs();
		java.nio.file.Files.write(file.toPath(), contents);
		return file;
	}

	@Test
	public void playerMakeInfoListsTheAppFilesAndPlayerDownloadsThem() throws Exception {
		// Only www/main.js is expected in Files.inf, so Client.ini inside www, files under Bin and
		// files at the app root are all left out.
		File main = write("player/playapp/www/main.js", contents(300));
		write("player/playapp/www/Client.ini", contents(3));
		write("player/playapp/Bin/tool.bin", contents(3));
		write("player/playapp/readme.txt", contents(3));

		assertEquals("OK", send(servlet, get("/player", "/playapp/MakeInfo.jsp")).getContentAsString().trim());
		// Each line is name=length;yyyyMMdd:HHmmss of the file's last-modified time, ended by "\n"
		// rather than the CRLF of the uploaded inf files.
		String date = new java.text.SimpleDateFormat("yyyyMMdd':'HHmmss").format(new java.util.Date(main.lastModified()));
		assertEquals("[www]\nmain.js=" + main.length() + ";" + date + "\n", read("player/playapp/Files.inf"));
		assertTrue(read("player/playapp/Filev.inf").startsWith("[Files.inf]\r\nUpdate="));
		// the development tools ask for the same through the distributor
		new File(root.getRoot(), "player/playapp/Files.inf").delete();
		MockHttpServletRequest makeinfo = new MockHttpServletRequest("GET", "/distributor");
		makeinfo.setServletPath("/distributor");
		makeinfo.addParameter("app", "playapp");
		makeinfo.addParameter("cmd", "makeinfo");
		send(servlet, makeinfo);
		assertEquals("[www]\nmain.js=" + main.length() + ";" + date + "\n", read("player/playapp/Files.inf"));

		// Player downloads are served as attachments named after the file, and a missing file
		// answers 500.
		MockHttpServletResponse down = send(servlet, get("/player", "/playapp/www/main.js"));
		assertArrayEquals(contents(300), down.getContentAsByteArray());
		assertEquals("attachment; filename=\"main.js\"", down.getHeader("Content-Disposition"));
		assertEquals(500, send(servlet, get("/player", "/playapp/www/none.js")).getStatus());
	}

	@Test
	public void webAppFileUploadedThroughTheWebDistributorComesBackEncryptedAndDecryptsToTheOriginal() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("webapp.download.encrypt", "true");
		DistributionService encrypting = servlet(params);
		MockHttpServletRequest auth = distributor("GET", "encapp", "auth", null);
		auth.setServletPath("/webdistributor");
		auth.addHeader("MiAPS-Client-Key", RC4Encryptor.encrypt("studio\bs3cret"));
		String authKey = send(encrypting, auth).getHeader("MiAPS-Auth-Key");
		MockHttpServletRequest put = distributor("POST", "encapp", "putfile", null);
		put.setServletPath("/webdistributor");
		put.addHeader("MiAPS-Auth-Key", authKey);
		put.setContentType("multipart/form-data; boundary=b0undary");
		put.setContent(("--b0undary\r\nContent-Disposition: form-data; name=\"hybridFile\"; filename=\"index.html\"\r\n\r\n"
				+ "<html>배포</html>\r\n--b0undary--\r\n").getBytes(StandardCharsets.UTF_8));
		assertEquals("[OK]", send(encrypting, put).getContentAsString());
		write("webapp/encapp/logo.png", contents(20));

		// The encrypted reply begins with the two bytes 0 and 2, and the rest decrypts with
		// defaes128 and no session. NUL characters are stripped from the decrypted text before
		// comparing.
		byte[] body = send(encrypting, get("/webapp", "/encapp/index.html")).getContentAsByteArray();
		assertArrayEquals(new byte[] { 0, 2 }, Arrays.copyOf(body, 2));
		byte[] plain = ProtocolEncryptorHelper.decrypt(Arrays.copyOfRange(body, 2, body.length), null, null, "defaes128");
		assertEquals("<html>배포</html>", new String(plain, StandardCharsets.UTF_8).replace("\0", ""));
		// logo.png, written straight to disk, comes back exactly as written even from the
		// encrypting instance.
		assertArrayEquals(contents(20), send(encrypting, get("/webapp", "/encapp/logo.png")).getContentAsByteArray());
		// The default instance takes the file path from the request body when no path info is set.
		MockHttpServletRequest posted = new MockHttpServletRequest("POST", "/webapp");
		posted.setServletPath("/webapp");
		posted.setContent("/encapp/logo.png".getBytes(StandardCharsets.UTF_8)); // the path may come as the body
		assertArrayEquals(contents(20), send(servlet, posted).getContentAsByteArray());
		// The same index.html from the non-encrypting instance comes back as plain text.
		assertEquals("<html>배포</html>", new String(send(servlet, get("/webapp", "/encapp/index.html")).getContentAsByteArray(), StandardCharsets.UTF_8));
	}

	private static String resDate(File file) {
		// Timestamp format used in resource list lines, with dot-separated fields.
		return new java.text.SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(new java.util.Date(file.lastModified()));
	}

	@Test
	public void updateResourceWritesResourceInfListingTheWebAppFiles() throws Exception {
		// upload.inf is placed in the folder but is not expected in the listing.
		File index = write("webapp/resapp/index.html", contents(40));
		File js = write("webapp/resapp/js/app.js", contents(50));
		write("webapp/resapp/upload.inf", contents(5));

		// resource.inf's first line is its own last-modified time. Each following line is
		// name|folder|time, with an empty folder for files at the app root. A set comparison
		// leaves the line order unchecked.
		String body = send(servlet, get("/webapp", "/resapp/UpdateResource.jsp")).getContentAsString();
		assertEquals("Directory Separation Mode: N\nResource update SUCCESS.", body.trim());
		File inf = new File(root.getRoot(), "webapp/resapp/resource.inf");
		java.util.List<String> lines = java.nio.file.Files.readAllLines(inf.toPath());
		assertEquals(resDate(inf), lines.get(0));
		assertEquals(new java.util.HashSet<String>(Arrays.asList("index.html||" + resDate(index), "app.js|js|" + resDate(js))),
				new java.util.HashSet<String>(lines.subList(1, lines.size())));
	}

	@Test
	public void separatedUpdateResourceListsTheUnencryptedZipsWithTheirSizeAndServesThem() throws Exception {
		// With separation mode Y the app's files live in "<app>_dist". Version 1.0 lines end with
		// the size of the file's .tmz copy, which the update creates beside it.
		Map<String, String> params = new HashMap<String, String>();
		params.put("webapp.resource.info.file.version", "1.0");
		params.put("webapp.distributor.dir.separation.mode.yn", "Y");
		DistributionService separating = servlet(params);
		write("webapp/spapp_dist/index.html", contents(40));

		String body = send(separating, get("/webapp", "/spapp/UpdateResource.jsp")).getContentAsString();
		assertTrue(body, body.contains("Resource update SUCCESS."));
		String inf = read("webapp/spapp_dist/resource.inf");
		assertTrue(inf, inf.contains("\nindex.html||") && inf.contains("|" + new File(root.getRoot(), "webapp/spapp_dist/index.html.tmz").length() + "\n"));
		// A request for /spapp is answered from the separated folder.
		MockHttpServletResponse index = send(separating, get("/webapp", "/spapp/index.html"));
		assertEquals(200, index.getStatus());
	}

	@Test
	public void workgroupUpdateResourceWithAVersionedInfListsEachGroupsFiles() throws Exception {
		// The properties give the head wg_, the bodies a and b, and a size of 4. A file named
		// wg_a_logo.png is therefore listed in wg_a.inf, with its own length appended after the
		// time.
		File wgProperties = write("webapp/wg.properties", "wg_head=wg_\nwg_body=a,b\nwg_size=4\n".getBytes(StandardCharsets.UTF_8));
		MinkConfig.getConfig().put("webapp.workgroup.properties", wgProperties.getPath());
		Map<String, String> params = new HashMap<String, String>();
		params.put("webapp.resource.info.file.version", "1.0");
		params.put("webapp.update.resource.mode", "workgroup");
		DistributionService workgroups = servlet(params);
		File logo = write("webapp/wgapp/wg_a_logo.png", contents(20));
		logo.setExecutable(true); // as the distributor saves uploads

		String body = send(workgroups, get("/webapp", "/wgapp/UpdateResource.jsp")).getContentAsString();
		assertTrue(body, body.contains("Resource update SUCCESS."));
		assertTrue(read("webapp/wgapp/wg_a.inf").endsWith("\nwg_a_logo.png||" + resDate(logo) + "|" + logo.length() + "\n"));
	}

	@Test
	public void databaseModeStoresTheUrlEncodedFileNamesOfTheDeployClientDecoded() throws Exception {
		// The mode key is built from the app value including its subfolder, so "dbmenu/www" is in
		// database mode while "dbmenu" is not.
		MinkConfig.getConfig().put("miaps.distributor.dbmenu/www.mode", "database"); // the deploy client names the folder in app
		String authKey = auth("dbmenu", "studio", "s3cret").getHeader("MiAPS-Auth-Key");
		// The uploaded filename is URL-encoded, yet getfile finds the file by its decoded name.
		assertEquals("[OK]", putfile("dbmenu/www", authKey, java.net.URLEncoder.encode("메뉴.js", "UTF-8"), contents(10)).getContentAsString());
		MockHttpServletRequest get = distributor("GET", "dbmenu/www", "getfile", "메뉴.js");
		get.addHeader("MiAPS-Auth-Key", authKey);
		MockHttpServletResponse down = send(servlet, get);
		assertEquals(200, down.getStatus());
		assertArrayEquals(contents(10), down.getContentAsByteArray());
	}

	@Test
	public void oneSvcReturnsTheFramedFilesAskedFor() throws Exception {
		write("webapp/oneapp/index.html", contents(30));
		write("webapp/oneapp/js/배포.js", contents(70));
		MockHttpServletRequest request = get("/webapp", "/oneapp/oneSvc");
		request.setMethod("POST");
		request.setContent("index.html||x\r\n배포.js|js|x\r\nnone.js||x".getBytes(StandardCharsets.UTF_8));
		java.nio.ByteBuffer frames = java.nio.ByteBuffer.wrap(send(servlet, request).getContentAsByteArray());
		for (String path : new String[] { "index.html", "js/배포.js" }) {
			byte[] name = path.getBytes(StandardCharsets.UTF_8);
			byte[] data = contents(path.endsWith(".html") ? 30 : 70);
			assertEquals(path, 16 + name.length, frames.getLong());
			assertEquals(data.length + 4, frames.getLong());
			byte[] got = new byte[name.length];
			frames.get(got);
			assertEquals(path, new String(got, StandardCharsets.UTF_8));
			got = new byte[data.length];
			frames.get(got);
			assertArrayEquals(data, got);
			assertEquals(5651, frames.getInt());
		}
		assertEquals("the missing file is skipped", 0, frames.remaining());
	}
}
