/*
 * Seeds a user, an app and its version 3, writes a small file under MINK_HOME/appdown/appFile, and
 * drives FileDirectDownload through service() with a mock request and response. It checks the .apk
 * content type, the Content-Disposition header and the body, then a miaps_app_download row linking
 * app, version, user number, user id and a 14-digit time. A Filename that climbs out of appFile
 * must end in an IOException. The appdown folder is removed in finally.
 */
package com.lanratra.mink.connector.appversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanratra.mink.MinkTestServer;
import com.lanratra.mink.commons.util.MinkContextParam;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

/** Job 5: FileDirectDownload serves an app binary from $MINK_HOME/appdown/appFile and records the download. */
public class FileDirectDownloadTest {

	/**
	 * LoginId and device_id tell who downloaded, and the later SELECT finds the row by this
	 * device_id. Filename is looked up under appFile.
	 */
	private static MockHttpServletResponse download(FileDirectDownload servlet, String fileName) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/appdown");
		request.addParameter("LoginId", "dl-user");
		request.addParameter("device_id", "dev-dl");
		request.addParameter("Filename", fileName);
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response;
	}

	@Test
	public void appFileIsStreamedAndItsDownloadRecorded() throws Exception {
		MinkTestServer.start();
		// User 805, app 8501 and version 3 are the values expected in the download row, and
		// app_file_nm matches the file written below.
		MinkTestServer.sql("INSERT INTO miaps_user (user_no, user_id, delete_yn) VALUES (805, 'dl-user', 'N')",
				"INSERT INTO miaps_app (app_id, app_nm, package_nm, platform_cd, delete_yn) VALUES (8501, 'Dl', 'com.dl', '2000012', 'N')",
				"INSERT INTO miaps_app_version (app_id, version_no, version_nm, app_file_nm, delete_yn) VALUES (8501, 3, '3.0', 'dl3.apk', 'N')");
		File appdown = new File(MinkContextParam.MINK_HOME, "appdown");
		File apk = new File(appdown, "appFile/dl3.apk");
		apk.getParentFile().mkdirs();
		Files.write(apk.toPath(), "APK BYTES".getBytes(StandardCharsets.UTF_8));
		try {
			FileDirectDownload servlet = new FileDirectDownload();
			// start is called again here for its return value, the servlet context passed to init.
			servlet.init(new MockServletConfig(MinkTestServer.start(), "FileDirectDownload"));
			MockHttpServletResponse response = download(servlet, "dl3.apk");
			assertEquals("application/vnd.android.package-archive", response.getContentType());
			assertEquals("attachment;filename=\"dl3.apk\"", response.getHeader("Content-Disposition"));
			assertEquals("APK BYTES", response.getContentAsString());
			try (Connection conn = MinkTestServer.connect();
					ResultSet rs = conn.createStatement().executeQuery("SELECT app_id, version_no, down_user_no, user_id, down_dt FROM miaps_app_download WHERE device_id = 'dev-dl'")) {
				assertTrue(rs.next());
				assertEquals(8501, rs.getLong(1));
				assertEquals(3, rs.getInt(2));
				assertEquals(805, rs.getLong(3));
				assertEquals("dl-user", rs.getString(4));
				assertTrue(rs.getString(5), rs.getString(5).matches("\\d{14}"));
			}
			try {
				// The .. segment leaves appFile, so the servlet must throw IOException instead of
				// streaming the file.
				download(servlet, "../conf/mink-config.properties");
				fail("a file outside appdown/appFile must not be served");
			} catch (IOException expected) {
			}
		} finally {
			FileUtils.deleteDirectory(appdown);
		}
	}
}
