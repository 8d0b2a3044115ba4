/*
 * Tests drive the admin app-center dispatcher with Spring mock requests, and one test drives a
 * HtmlUnit browser against the running test server. Results are checked as JSON bodies, forwarded
 * JSP views, downloaded bytes and rows counted over plain JDBC. Every request passes through send,
 * which attaches the session and the name and value pairs; view and json add the view or status
 * assertion on top. insertApp and insertVersion post multipart forms as the admin and return the
 * generated ids that later calls and SQL counts key on. The class setup must run first: it starts
 * the server, empties and reroutes the download root, and logs in the shared admin session. All
 * tests share one database and one config map, so they use distinct package names and ids, and the
 * file-table setting and the role switch are undone in finally blocks.
 */
package com.lanratra.mink.asvc.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlAnchor;
import com.gargoylesoftware.htmlunit.html.HtmlButton;
import com.gargoylesoftware.htmlunit.html.HtmlForm;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.lanratra.mink.MinkTestServer;
import com.lanratra.mink.asvc.dto.App;
import com.lanratra.mink.asvc.dto.Category;
import com.lanratra.mink.commons.util.MessageUtil;
import com.lanratra.mink.commons.util.MinkConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockMultipartHttpServletRequest;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Jobs: apps, versions and their files, public install and download, store pages, categories,
 * app roles and download statistics (AppController), and the old app center.
 */
public class AppControllerTest {

	/**
	 * Parses every response body in json; one instance serves the whole class.
	 */
	private static final ObjectMapper JSON = new ObjectMapper();
	/**
	 * Logged in once in start and reused for console calls; tests that pass null instead call as
	 * an anonymous device.
	 */
	private static MockHttpSession admin;

	@BeforeClass
	public static void start() throws Exception {
		// The server comes up first because the admin login at the end of this method runs against
		// it.
		MinkTestServer.start();
		File repository = new File("target/test-apprepository");
		// Deleting and recreating the directory gives each run an empty repository, so files left
		// by an earlier run cannot satisfy a download assertion.
		FileUtils.deleteDirectory(repository);
		repository.mkdirs();
		// The download root setting now names the fresh directory by its absolute path, which does
		// not depend on the server's working directory.
		MinkConfig.getConfig().put("miaps.app.download.root", repository.getAbsolutePath());
		admin = MinkTestServer.loginAsAdmin();
	}

	/**
	 * Only builds the bare request for the method and URL; send attaches the session and
	 * parameters and dispatches it.
	 */
	private static MockHttpServletResponse call(String method, String url, MockHttpSession session, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(method, url);
		return send(request, session, params);
	}

	private static MockHttpServletResponse send(MockHttpServletRequest request, MockHttpSession session, String... params) throws Exception {
		// With a null session the request carries none, which is how the download and install
		// calls act as a device outside the console.
		if (session != null) request.setSession(session);
		// params are read as name and value pairs, so an odd count throws
		// ArrayIndexOutOfBoundsException on the last name; a repeated name adds a second value,
		// which the appIds lists rely on.
		for (int i = 0; i < params.length; i += 2) request.addParameter(params[i], params[i + 1]);
		// Store pages, console endpoints and the old app center all go through this same
		// dispatcher.
		return MinkTestServer.adminAppCenter(request);
	}

	/** Sends a GET for a JSP view, checks the view and returns the request, which holds the model. */
	private static MockHttpServletRequest view(String url, String jsp, MockHttpSession session, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", url);
		// A redirect or a JSON reply leaves the forwarded URL null, so the assertion fails unless
		// the handler forwarded to exactly this JSP.
		assertEquals("/WEB-INF/jsp/" + jsp + ".jsp", send(request, session, params).getForwardedUrl());
		// The view is forwarded, not rendered, so the model attributes stay readable on the
		// request.
		return request;
	}

	private static JsonNode json(MockHttpServletResponse response) throws Exception {
		// The body serves as the assertion message, so a failing status shows what the server sent
		// back.
		assertEquals(response.getContentAsString(), 200, response.getStatus());
		return JSON.readTree(response.getContentAsByteArray());
	}

	private static MockMultipartHttpServletRequest multipart(String url, MockMultipartFile... files) {
		// The mock multipart request defaults to POST; send adds the session and form fields
		// later.
		MockMultipartHttpServletRequest request = new MockMultipartHttpServletRequest();
		request.setRequestURI(url);
		// Each file is added under its part name, such as smallIconFile or appFileAttach, which is
		// the name the handler looks up.
		for (MockMultipartFile file : files) request.addFile(file);
		return request;
	}

	/** Registers an app through appInsert and returns its id. */
	private static long insertApp(String packageNm, String platformCd, String publicYn, MockMultipartFile... icons) throws Exception {
		// With no icons the form carries only the text fields; the icon parts are passed through
		// unchanged.
		JsonNode result = json(send(multipart("/asvc/app/appInsert.miaps", icons), admin,
				"appNm", "App " + packageNm, "packageNm", packageNm, "platformCd", platformCd, "publicYn", publicYn,
				"androidPackage", packageNm, "regNo", "0"));
		// The new id is read from the app object of the JSON reply.
		return result.get("app").get("appId").asLong();
	}

	/** Adds a version with its files through appVersionInsert and returns its number. */
	private static int insertVersion(long appId, MockMultipartFile... files) throws Exception {
		// The version name embeds the app id, so app 42 gets 1.0.42; the statistics CSV check
		// rebuilds that name the same way.
		JsonNode result = json(send(multipart("/asvc/app/appVersionInsert.miaps", files), admin,
				"appId", String.valueOf(appId), "versionNm", "1.0." + appId, "regNo", "0"));
		return result.get("version").get("versionNo").asInt();
	}

	private static int count(String sql) throws Exception {
		// Callers here always pass a COUNT(*) query, so exactly one row exists and its first
		// column is the count.
		try (Connection connection = MinkTestServer.connect(); ResultSet rs = connection.createStatement().executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	private static void execute(String sql) throws Exception {
		try (Connection connection = MinkTestServer.connect()) {
			// Runs on a fresh connection that is closed at once; any result or update count is
			// ignored.
			connection.createStatement().execute(sql);
		}
	}

	/** A self-signed certificate (DER, base64), as an APK's v1 signature block carries its signer's. */
	private static final String CERT = "MIIBQzCB66ADAgECAgg7YJy3HiAjIjAKBggqhkjOPQQDAjAWMRQwEgYDVQQDEwtFeGFtcGxlIEFwcDAgFw0yNjEyMTcwNDU0NTdaGA8yMTI2"
			+ "MTEyMzA0NTQ1N1owFjEUMBIGA1UEAxMLRXhhbXBsZSBBcHAwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAARrKGd0qKPC36MqPjSKRkU8CrlrI0BusZ5yDz7l9Acq"
			+ "0+38Tf+El1uEJSWlZ8XocK0lsu60kmJZ+v2inVhqt6OsoyEwHzAdBgNVHQ4EFgQUaoNA4mlZ6LrxcfdluwnZ7ksWpx0wCgYIKoZIzj0EAwIDRwAwRAIgTQfRtWFn"
			+ "E4a23Nhr3drHq1M7fVP49gXwrMKNZGZz7dcCIFXai0f4mjwE6VbiiVNPp2kMrNK6w2mrSw/rYN2nxauQ";

	/**
	 * Wraps the given bytes as classes.dex next to META-INF/CERT.EC holding the decoded
	 * certificate, which is enough for the upload to record a signer fingerprint, as the first
	 * test checks.
	 */
	private static byte[] signedApk(byte[] dex) throws Exception {
		ByteArrayOutputStream apk = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(apk)) {
			zip.putNextEntry(new ZipEntry("classes.dex"));
			zip.write(dex);
			zip.putNextEntry(new ZipEntry("META-INF/CERT.EC"));
			// The second putNextEntry closes the dex entry, and closing the zip writes its central
			// directory, so the bytes are only taken after the try block.
			zip.write(Base64.getDecoder().decode(CERT));
		}
		return apk.toByteArray();
	}

	private static byte[] bytes(int size) {
		byte[] bytes = new byte[size];
		// Seeding with the size makes the content repeatable: bytes(300) yields the same array in
		// every run.
		new Random(size).nextBytes(bytes);
		return bytes;
	}

	// jobs 1-3: an app with icons, a version with its file; the file downloads byte for byte, and the download is logged
	@Test
	public void appWithIconsAndVersionFileDownloadsByteForByteAndIsLogged() throws Exception {
		byte[] icon = bytes(300);
		long appId = insertApp("com.example.mail", "2000012", "Y",
				new MockMultipartFile("smallIconFile", "small.png", "image/png", icon),
				new MockMultipartFile("bigIconFile", "big.png", "image/png", bytes(900)));
		// The icon is fetched by the name smallIcon; both its bytes and its content type must
		// match the upload.
		MockHttpServletResponse image = call("GET", "/app/appImage.miaps", admin, "appId", "" + appId, "filenm", "smallIcon");
		assertArrayEquals(icon, image.getContentAsByteArray());
		assertEquals("image/png", image.getContentType());

		byte[] apk = signedApk(bytes(70000));
		// The part has no content type, so the Android package type asserted on download is not an
		// echo of the upload.
		int versionNo = insertVersion(appId, new MockMultipartFile("appFileAttach", "mail.apk", null, apk));
		// the signer's certificate fingerprint is kept for the gateway's check of the installed app
		String fingerprint = String.format("%064X", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(Base64.getDecoder().decode(CERT))));
		assertEquals(1, count("SELECT COUNT(*) FROM miaps_app_version WHERE apk_cert_info = '" + fingerprint + "' AND app_id = " + appId));
		// No session, as a device would call; userId and deviceId feed the download log counted
		// two lines below.
		MockHttpServletResponse download = call("GET", "/app/appFileDown.miaps", null, "appId", "" + appId,
				"versionNo", "" + versionNo, "platformCd", "2000012", "filegubun", "appFile", "userId", "park", "deviceId", "dev-13");
		assertArrayEquals(apk, download.getContentAsByteArray());
		assertEquals("application/vnd.android.package-archive", download.getContentType());
		assertEquals(1, count("SELECT COUNT(*) FROM miaps_app_download WHERE app_id = " + appId + " AND device_id = 'dev-13'"));

		// the install link of the app's detail carries the app id encrypted; it serves the latest version
		String installUrl = json(call("GET", "/asvc/app/appDetail.miaps", admin, "appId", "" + appId)).get("app").get("installUrlEx").asText();
		// The regex keeps only the value of q, so ...?a=1&q=abc%2B&b=2 yields abc%2B.
		String q = installUrl.replaceAll(".*[?&]q=([^&]*).*", "$1");
		// Decoded first because mock parameters reach the handler as given, without URL decoding;
		// no version number is sent.
		MockHttpServletResponse install = call("GET", "/app/appInstall.miaps", null, "q", java.net.URLDecoder.decode(q, "UTF-8"), "filegubun", "appFile");
		assertArrayEquals(apk, install.getContentAsByteArray());
		// An install with no device id is logged under a fixed device id, so this count is kept
		// apart from the dev-13 download.
		assertEquals(1, count("SELECT COUNT(*) FROM miaps_app_download WHERE app_id = " + appId + " AND device_id = 'Unknown_from_out-of-system'"));
	}

	// job 1: a second app with the same platform and package is refused, on insert and on update
	@Test
	public void duplicatePlatformAndPackageIsRefused() throws Exception {
		long appId = insertApp("com.example.dup", "2000013", "Y");
		long otherId = insertApp("com.example.dup2", "2000013", "Y");
		String refused = MessageUtil.getMessage("mink.message.is.exist.platform.package");
		// The refusal comes back as msg in a 200 reply rather than as an HTTP error, since json
		// asserts status 200.
		JsonNode again = json(send(multipart("/asvc/app/appInsert.miaps"), admin,
				"appNm", "Again", "packageNm", "com.example.dup", "platformCd", "2000013"));
		assertEquals(refused, again.get("msg").asText());
		// The update tries to move the second app onto the taken package; prePackageNm carries its
		// current one.
		JsonNode update = json(send(multipart("/asvc/app/appUpdate.miaps"), admin, "appId", "" + otherId,
				"appNm", "Other", "packageNm", "com.example.dup", "prePackageNm", "com.example.dup2", "platformCd", "2000013"));
		assertEquals(refused, update.get("msg").asText());
		assertEquals(1, count("SELECT COUNT(*) FROM miaps_app WHERE package_nm = 'com.example.dup' AND app_id = " + appId));
		// Together with the previous count this proves that neither refused call wrote a row for
		// the package.
		assertEquals(1, count("SELECT COUNT(*) FROM miaps_app WHERE package_nm = 'com.example.dup'"));
		// the same package on another platform is a separate app
		insertApp("com.example.dup", "2000012", "Y");
	}

	// job 1: an update replaces only the icon sent, and the app menus follow a package rename
	@Test
	public void appUpdateReplacesTheIconSentAndRenamesThePackageOfTheAppMenus() throws Exception {
		byte[] small = bytes(200);
		long appId = insertApp("com.example.old.name", "2000012", "Y", new MockMultipartFile("smallIconFile", "s.png", null, small));
		// A menu row under the old package name, to see that it follows the rename.
		execute("INSERT INTO miaps_menu_app (menu_id, menu_nm, package_nm) VALUES ('913001', 'Inbox', 'com.example.old.name')");
		byte[] big = bytes(400);
		// a browser sends the file input left empty as an empty part
		JsonNode update = json(send(multipart("/asvc/app/appUpdate.miaps", new MockMultipartFile("smallIconFile", "", null, new byte[0]),
				new MockMultipartFile("bigIconFile", "b.gif", null, big)), admin,
				"appId", "" + appId, "appNm", "Renamed", "packageNm", "com.example.new.name", "prePackageNm", "com.example.old.name",
				"platformCd", "2000012", "publicYn", "Y", "updNo", "0"));
		// The small icon keeps its original bytes because its empty part carried no file.
		assertEquals(MessageUtil.getMessage("mink.web.alert.success.save"), update.get("msg").asText());
		assertArrayEquals(small, call("GET", "/app/appImage.miaps", admin, "appId", "" + appId, "filenm", "smallIcon").getContentAsByteArray());
		MockHttpServletResponse image = call("GET", "/app/appImage.miaps", admin, "appId", "" + appId, "filenm", "bigIcon");
		assertArrayEquals(big, image.getContentAsByteArray());
		// The part carried no content type, yet the served type is image/gif, matching the b.gif
		// name.
		assertEquals("image/gif", image.getContentType());
		// The menu row now carries the new package name.
		assertEquals(1, count("SELECT COUNT(*) FROM miaps_menu_app WHERE menu_id = '913001' AND package_nm = 'com.example.new.name'"));
	}

	// jobs 2-3: an iOS manifest is served with its ${URLLink} rewritten to the app file's download URL
	@Test
	public void iosManifestIsRewrittenWithTheDownloadUrl() throws Exception {
		long appId = insertApp("com.example.ios", "2000013", "Y");
		// The plist carries the ${URLLink} token that the manifest download replaces.
		String plist = "<plist><dict><key>url</key><string>${URLLink}</string></dict></plist>";
		int versionNo = insertVersion(appId, new MockMultipartFile("appFileAttach", "ios.ipa", null, bytes(500)),
				new MockMultipartFile("manifestFileAttach", "ios.plist", null, plist.getBytes(StandardCharsets.UTF_8)));
		String manifest = call("GET", "/app/appFileDown.miaps", null, "appId", "" + appId, "versionNo", "" + versionNo,
				"filegubun", "manifestFile", "userId", "kim", "deviceId", "ios-1").getContentAsString();
		// The expected link joins the iOS server URL setting with the request's own fields.
		// Ampersands are XML-escaped because the link sits inside a plist string, and downUserNo
		// is empty because the request sent none.
		assertTrue(manifest, manifest.contains("<string>" + MinkConfig.getConfig().get("mink.server.url.ios") + "appFileDown.miaps?appId=" + appId
				+ "&amp;versionNo=" + versionNo + "&amp;userId=kim&amp;downUserNo=&amp;deviceId=ios-1&amp;filegubun=appFile</string>"));
		// only the app file counts as a download
		assertEquals(0, count("SELECT COUNT(*) FROM miaps_app_download WHERE app_id = " + appId));
	}

	// job 2: with miaps.app.file.table=version_file the app file is stored in records of split.size MB and joined again
	@Test
	public void versionFileStoredInPartsIsJoinedForTheDownload() throws Exception {
		long appId = insertApp("com.example.split", "2000012", "Y");
		// 1 MiB plus 5000 bytes with a split size of 1 gives two part records, one full and one
		// 5000-byte tail.
		byte[] apk = bytes(1024 * 1024 + 5000);
		MinkConfig.getConfig().put("miaps.app.file.table", "version_file");
		MinkConfig.getConfig().put("miaps.app.file.split.size", "1");
		int versionNo;
		try {
			versionNo = insertVersion(appId, new MockMultipartFile("appFileAttach", "split.apk", null, apk));
		} finally {
			// Removed even if the insert fails, so later tests store files the default way again.
			MinkConfig.getConfig().getConfigProperties().remove("miaps.app.file.table");
		}
		assertEquals(2, count("SELECT COUNT(*) FROM miaps_app_version_file WHERE app_id = " + appId));
		// When parts are used, the version row's own file column stays null.
		assertEquals(1, count("SELECT COUNT(*) FROM miaps_app_version WHERE app_file IS NULL AND app_id = " + appId));
		// Set again because the download reads the same setting to know that it must join the
		// parts.
		MinkConfig.getConfig().put("miaps.app.file.table", "version_file");
		try {
			assertArrayEquals(apk, call("GET", "/app/appFileDown.miaps", null, "appId", "" + appId, "versionNo", "" + versionNo,
					"filegubun", "appFile").getContentAsByteArray());
		} finally {
			MinkConfig.getConfig().getConfigProperties().remove("miaps.app.file.table");
		}
	}

	// job 5: a category with members, in the console and on the store page
	@Test
	public void categoryWithMembers() throws Exception {
		long first = insertApp("com.example.cat1", "2000012", "Y");
		long second = insertApp("com.example.cat2", "2000012", "Y");
		// The new category id comes from the categ object of the reply.
		long categId = json(call("POST", "/asvc/app/appCategoryInsert.miaps", admin, "categNm", "Office", "regNo", "0"))
				.get("categ").get("categId").asLong();
		// appIds is sent second then first, and the member list below starts with the second app,
		// matching the order sent.
		call("POST", "/asvc/app/appCategoryMemberInsert.miaps", admin, "categId", "" + categId, "appIds", "" + second, "appIds", "" + first);
		JsonNode members = json(call("GET", "/asvc/app/appCategoryMngMemberListView.miaps", admin, "categId", "" + categId));
		assertEquals(2, members.get("search").get("count").asInt());
		assertEquals(second, members.get("categMemberList").get(0).get("appId").asLong());

		// Giving the first app order 0 moves it to the front of the store page list checked below.
		JsonNode update = json(call("POST", "/asvc/app/appCategoryMemberUpdate.miaps", admin, "categId", "" + categId,
				"appIds", "" + first, "orderSeqs", "0"));
		assertEquals(MessageUtil.getMessage("mink.web.alert.success.save"), update.get("msg").asText());
		MockHttpServletRequest store = view("/app/appCategoryMemberListView.miaps", "asvc/app/appClientCategoryMemberListView", admin,
				"categId", "" + categId);
		@SuppressWarnings("unchecked")
		List<Category> list = (List<Category>) store.getAttribute("categMemberList");
		assertEquals(Long.valueOf(first), list.get(0).getAppId());

		call("POST", "/asvc/app/appCategoryMemberDelete.miaps", admin, "categId", "" + categId, "appIds", "" + first);
		// After deleting the first app, one member remains.
		assertEquals(1, json(call("GET", "/asvc/app/appCategoryMngMemberListView.miaps", admin, "categId", "" + categId)).get("search").get("count").asInt());
	}

	// jobs 4-5: with miaps.app.role.yn on, the store lists a non-public app only to the users its roles name
	@Test
	public void appRoleLimitsTheStoreListWhenTheRoleSettingIsOn() throws Exception {
		// The app is not public, so only the roles added below can open it to users once the
		// switch is on.
		long appId = insertApp("com.example.secret", "2000022", "N");
		insertVersion(appId, new MockMultipartFile("appFileAttach", "secret.apk", null, bytes(100)));
		// A role of type UN with id 77; appRoleCount then finds exactly that one role.
		call("POST", "/asvc/app/appRoleInsert.miaps", admin, "packageNm", "com.example.secret", "roleTp", "UN", "roleIdList", "77", "regNo", "0");
		assertEquals(1, json(call("POST", "/asvc/app/appRoleCount.miaps", admin, "packageNm", "com.example.secret", "roleTp", "UN", "roleIdList", "77"))
				.get("count").asInt());

		// a group role with include_sub_yn also names the groups below it
		execute("INSERT INTO miaps_user_group (grp_id, grp_nm, up_grp_id) VALUES ('g13p', 'Sales', '0'), ('g13c', 'Sales east', 'g13p')");
		// With includeSubYn N, the role names g13p alone at first.
		call("POST", "/asvc/app/appRoleInsert.miaps", admin, "packageNm", "com.example.secret", "roleTp", "UG", "roleIdList", "g13p",
				"includeSubYn", "N", "regNo", "0");

		// The role switch is a field on the controller bean, so it is flipped on the bean itself
		// rather than through the config map.
		Object controller = MinkTestServer.getAdminAppCenter().getWebApplicationContext().getBean(AppController.class);
		// With the switch off, user 78, who has no role, still sees the app.
		assertEquals(1, storeList(78, "").size());
		ReflectionTestUtils.setField(controller, "appRoleYn", "Y");
		try {
			assertEquals(1, storeList(77, "").size());
			assertEquals(0, storeList(78, "").size());
			assertEquals(1, storeList(78, "g13p").size());
			// The child group is refused while the role excludes groups below g13p, and is let in
			// once includeSubYn turns Y.
			assertEquals(0, storeList(78, "g13c").size());
			call("POST", "/asvc/app/appRoleUpdateIncludeSubYn.miaps", admin, "packageNm", "com.example.secret", "roleTp", "UG",
					"roleIdList", "g13p", "includeSubYn", "Y");
			assertEquals(1, storeList(78, "g13c").size());
		} finally {
			// Restored even on failure, so the other store tests run with the switch off.
			ReflectionTestUtils.setField(controller, "appRoleYn", "N");
		}
	}

	/**
	 * Drives the store in a real browser session: it searches, opens the app's detail and follows
	 * its install link. The test then checks that the manifest link still carries the user, user
	 * number and device from the first store URL.
	 */
	@Test
	public void theStoresIosInstallLinkCarriesTheUserAndDeviceTheStoreWasOpenedWith() throws Exception {
		// Rows written straight to the tables with the fixed id 9181 that the final link check
		// expects.
		DeviceControllerTest.sql("INSERT INTO miaps_app (app_id, app_nm, package_nm, platform_cd, public_yn, delete_yn, reg_dt) VALUES (9181, 'Ledger iOS', 'com.ledger', '2000013', 'Y', 'N', '20260101000000')",
				"INSERT INTO miaps_app_version (app_id, version_no, version_nm, delete_yn) VALUES (9181, 1, '1.0', 'N')");
		try (WebClient browser = MinkTestServer.browser("/app/common/commonAppLoginView.miaps", MinkTestServer.ADMIN_ID, MinkTestServer.ADMIN_PASSWORD)) {
			// The store is opened with the user, user number and device in its query string; these
			// are the values the final assertion looks for.
			HtmlForm search = browser.<HtmlPage>getPage(MinkTestServer.url("/app/appClientListView.miaps?platformCd=2000013&downUserNo=0&userId=admin&deviceId=dev-ledger")).getForms().get(0);
			search.getInputByName("searchValue").setValueAttribute("Ledger");
			HtmlPage found = search.<HtmlButton>getFirstByXPath(".//button").click();
			assertTrue(found.getElementById("apps").asNormalizedText().contains("Ledger iOS 1.0 ·"));
			HtmlPage detail = found.getAnchorByText("Ledger iOS").click();
			HtmlPage install = ((HtmlAnchor) detail.getElementById("install")).click();
			// Decoded so that the parameter string can be matched as plain text.
			String manifest = java.net.URLDecoder.decode(((HtmlAnchor) install.getElementById("install")).getHrefAttribute(), "UTF-8");
			assertTrue(manifest, manifest.contains("appId=9181&versionNo=1&userId=admin&downUserNo=0&deviceId=dev-ledger&filegubun=manifestFile"));
		}
	}

	/**
	 * Asks the store list for JSON with addList Y, for the platform of the role test, as the given
	 * user number and group; an empty grpId sends no group.
	 */
	private static JsonNode storeList(long userNo, String grpId) throws Exception {
		return json(call("GET", "/app/appClientListView.miaps", admin, "addList", "Y", "platformCd", "2000022", "downUserNo", "" + userNo,
				"grpId", grpId)).get("appList");
	}

	// job 5: the download statistics count the download, in the list, its detail and the two CSV files
	@Test
	public void statisticsCountTheDownload() throws Exception {
		long appId = insertApp("com.example.stats", "2000012", "Y");
		int versionNo = insertVersion(appId, new MockMultipartFile("appFileAttach", "stats.apk", null, bytes(10)));
		execute("INSERT INTO miaps_user_group (grp_id, grp_nm, up_grp_id) VALUES ('s13p', 'Stores', '0'), ('s13c', 'Stores west', 's13p')");
		// User 913 is a member of the child group only.
		execute("INSERT INTO miaps_user_group_member (grp_id, user_no) VALUES ('s13c', 913)");
		// Two downloads of the same version, st-1 by user number 0 and st-2 by user 913.
		for (String device : new String[] { "st-1", "st-2" }) {
			call("GET", "/app/appFileDown.miaps", null, "appId", "" + appId, "versionNo", "" + versionNo, "filegubun", "appFile",
					"deviceId", device, "downUserNo", "st-2".equals(device) ? "913" : "0");
		}
		MockHttpServletRequest list = view("/asvc/app/appDownloadListView.miaps", "asvc/app/appDownloadListView", admin,
				"type", "GET", "searchPfKey", "allPlatform", "searchAppValue", "com.example.stats");
		@SuppressWarnings("unchecked")
		List<App> rows = (List<App>) list.getAttribute("appDownList");
		assertEquals(1, rows.size());
		// The count comes back as the text "2", not a number.
		assertEquals("2", rows.get(0).getDownloadCnt());
		String csv = new String(call("GET", "/asvc/app/appDownloadListViewDownload.miaps", admin,
				"type", "GET", "searchPfKey", "allPlatform", "searchAppValue", "com.example.stats").getContentAsByteArray(), "MS949");
		// Quoted fields: the app name followed by its package in parentheses, the platform label
		// and the count.
		assertTrue(csv, csv.contains("\"App com.example.stats (com.example.stats)\",\"Android Phone\",\"2\""));

		JsonNode detail = json(call("GET", "/asvc/app/appDownloadDetailListView.miaps", admin,
				"type", "GET", "packageNm", "com.example.stats", "platformCd", "2000012"));
		assertEquals(2, detail.get("search").get("count").asInt());
		// The detail lists st-2, the later of the two downloads, first.
		assertEquals("st-2", detail.get("appDownDetailList").get(0).get("device_id").asText());
		String detailCsv = new String(call("GET", "/asvc/app/appDownloadDetailListViewDownload.miaps", admin,
				"type", "GET", "packageNm", "com.example.stats", "platformCd", "2000012").getContentAsByteArray(), "MS949");
		// Only st-2's row carries a group name, since user 913 is in s13c; the version column
		// joins the version name with its number in parentheses.
		assertTrue(detailCsv, detailCsv.contains("\"Stores west\",\"1.0." + appId + " (" + versionNo + ")\",\"Android Phone\",\"st-2\""));
		assertTrue(detailCsv, detailCsv.contains(MessageUtil.getMessage("mink.text.classification.platform") + " : Android Phone\n"));
		// the downloads of a group, with or without the groups below it (without type=GET, those of users in no group)
		for (String subAll : new String[] { "Y", "N" }) {
			// With sub-groups, s13p reaches st-2 through s13c and counts 1; without them s13p has
			// no direct members and counts 0.
			assertEquals("Y".equals(subAll) ? 1 : 0, json(call("GET", "/asvc/app/appDownloadDetailListView.miaps", admin, "packageNm", "com.example.stats",
					"platformCd", "2000012", "searchUserGroupId", "s13p", "searchUserGroupSubAllYn", subAll)).get("search").get("count").asInt());
		}
	}

	// job 6: the old app center logs in and lists the apps of the platform
	@Test
	public void oldAppCenterListsTheAppsAfterLogin() throws Exception {
		long appId = insertApp("com.example.old", "2000023", "Y");
		MockHttpSession session = new MockHttpSession();
		// The login page is opened first in a new session, which the login posts below reuse.
		view("/appcenter/old/oldMinkLoginM.miaps", "appcenter/old/wsMLogin", session);
		// the password is compared in its own letter case
		assertEquals("/WEB-INF/jsp/appcenter/old/wsMLogin.jsp", call("POST", "/appcenter/old/oldMinkLogin_checkM.miaps", session,
				"userid", "admin", "userpassword", "SA", "platformName", "2000023").getForwardedUrl());
		// The lower-case password logs in, and the reply redirects to the user search page.
		MockHttpServletResponse login = call("POST", "/appcenter/old/oldMinkLogin_checkM.miaps", session,
				"userid", "admin", "userpassword", "sa", "platformName", "2000023");
		assertEquals("oldSearchUsers.miaps", login.getRedirectedUrl());
		@SuppressWarnings("unchecked")
		List<App> apps = (List<App>) view("/appcenter/old/oldSearchUsers.miaps", "appcenter/old/wsMMain", session).getAttribute("appInfoList");
		assertTrue(apps.stream().anyMatch(a -> a.getAppId() == appId));
		// Every listed app belongs to the platform chosen at login.
		assertTrue(apps.stream().allMatch(a -> "2000023".equals(a.getPlatformCd())));
		// without the login the page sends the user back to it
		view("/appcenter/old/oldSearchUsers.miaps", "appcenter/old/wsMLogin", new MockHttpSession());
	}
}
