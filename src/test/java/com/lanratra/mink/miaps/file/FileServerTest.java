/*
 * Runs the file server job through MiapsServiceTest.runclass inside a fresh nanoTime-named folder
 * under miaps.fileserver.root, which each test deletes in finally. One test lists, copies, deletes
 * and then tries to climb above the root; the other downloads over HTTP the link that a listing
 * hands out. Answer rows are split by form feed and fields by backspace.
 */
package com.lanratra.mink.miaps.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanratra.mink.MinkTestServer;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.miaps.MiapsServiceTest;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;

/** Job: the file server (runclass FileServer) on a local root. */
public class FileServerTest {

	private static String call(String method, String... params) throws Exception {
		return MiapsServiceTest.runclass(FileServer.class.getName(), method, params);
	}

	@Test
	public void listCopyAndDeleteUnderTheRoot() throws Exception {
		MinkTestServer.start();
		File dir = new File(MinkConfig.getConfig().get("miaps.fileserver.root"), "ft-" + System.nanoTime());
		try {
			FileUtils.writeStringToFile(new File(dir, "a.txt"), "hello", StandardCharsets.UTF_8);
			new File(dir, "sub").mkdirs();
			String d = "/" + dir.getName();

			String list = call("list", "dir", d);
			String[] rows = list.split("\f");
			// Row 1 is the status row under the header row: code 200, the message, one folder, one
			// file, none failed, then the listed path with a trailing slash.
			assertEquals("200\b디렉터리 목록을 얻었습니다.\b1\b1\b0\b" + d + "/", rows[1]);
			assertEquals("{{{+file_list+}}}", rows[2]);
			// The folder row comes before the file row, although a.txt sorts first and was written
			// first.
			assertTrue(rows[4], rows[4].startsWith("sub\b"));
			assertTrue(rows[5], rows[5].startsWith("a.txt\b5\b") && rows[5].contains("\btrue\bfalse\b") && rows[5].contains("?command=download&url=file%3A%2F%2F"));

			String copy = call("copy", "dir", d, "name", "a.txt", "destDir", d + "/sub");
			assertTrue(copy, copy.startsWith("res_cd\bres_msg\bdir_cnt\bfile_cnt\bfailed_cnt\bcurr_dir\f200\b파일을 복사하였습니다.\b0\b1\b0\b"));
			assertEquals("hello", FileUtils.readFileToString(new File(dir, "sub/a.txt"), StandardCharsets.UTF_8));
			new File(dir, "other").mkdirs();
			// A trailing slash names a folder, which is copied whole, so its file lands at
			// other/sub/a.txt.
			call("copy", "dir", d, "name", "sub/", "destDir", d + "/other");
			assertTrue("a folder is copied into the target folder", new File(dir, "other/sub/a.txt").isFile());

			String delete = call("delete", "dir", d, "name", "a.txt,sub/");
			assertTrue("one folder and one file", delete.contains("\f200\b파일을 삭제하였습니다.\b1\b1\b0\b"));
			assertFalse(new File(dir, "a.txt").exists());
			assertFalse(new File(dir, "sub").exists());

			// Two .. steps from a folder one level below the root climb above it, and the answer
			// starts with [-507] instead of a listing.
			assertTrue(call("list", "dir", d + "/../..").startsWith("[-507]"));
		} finally {
			FileUtils.deleteDirectory(dir);
		}
	}

	@Test
	public void theListedDownloadUrlGivesTheFileOverHttp() throws Exception {
		MinkConfig.getConfig().put("content.provider.server.default", "http://127.0.0.1:" + MinkTestServer.httpPort());
		File dir = new File(MinkConfig.getConfig().get("miaps.fileserver.root"), "fu-" + System.nanoTime());
		try {
			FileUtils.writeStringToFile(new File(dir, "b.txt"), "안녕 bytes", StandardCharsets.UTF_8);
			String row = call("list", "dir", "/" + dir.getName()).split("\f")[4];
			String url = row.substring(row.indexOf("http://")).split("\b")[0];
			assertTrue(url, url.contains("//minkSvc?command=download"));
			assertEquals("안녕 bytes", IOUtils.toString(new URL(url), StandardCharsets.UTF_8));
		} finally {
			FileUtils.deleteDirectory(dir);
		}
	}
}
