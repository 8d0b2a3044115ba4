/*
 * Makes two separate checks. writeTiff gathers the JPEGs of a folder into one multi-page TIFF,
 * which ImageIO reads back to count its pages. MinkObjectCache, taken as a singleton, turns a path
 * inside a cached nested map into delimited text, hands each item out once, and drops entries
 * whose timeout has passed.
 */
package com.lanratra.mink.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanratra.mink.commons.cache.MinkObjectCache;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.Test;

/** Library pieces: JaiTiffUtil (multi-page TIFF from a folder of JPEGs) and MinkObjectCache (MIAPS text of cached data). */
public class ImageAndCacheTest {

	@Test
	public void jpegsOfAFolderBecomeTheTiffsPages() throws Exception {
		File dir = Files.createTempDirectory("scan").toFile();
		for (int i = 1; i <= 3; i++) {
			// The widths differ (40, 80, 120), so each page is a distinct image.
			ImageIO.write(new BufferedImage(40 * i, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, "page" + i + ".jpg"));
		}
		File tiff = new File(dir, "all.tif");
		// The TIFF is written into the same folder it reads the JPEGs from.
		JaiTiffUtil.writeTiff(tiff.getPath(), dir.getPath());

		try (ImageInputStream in = ImageIO.createImageInputStream(tiff)) {
			ImageReader reader = ImageIO.getImageReaders(in).next();
			reader.setInput(in);
			// getNumImages(true) scans the whole stream to count the pages.
			assertEquals(3, reader.getNumImages(true));
		}
	}

	@Test
	public void cachedRowsComeOutOnceAsMiapsTextAndExpire() throws Exception {
		Map<String, Object> row1 = new LinkedHashMap<String, Object>();
		row1.put("id", "u1");
		row1.put("nm", "Kim");
		Map<String, Object> row2 = new LinkedHashMap<String, Object>();
		row2.put("id", "u2");
		row2.put("nm", "Lee");
		Map<String, Object> users = new HashMap<String, Object>();
		users.put("list", Arrays.asList(row1, row2));
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("users", users);

		MinkObjectCache cache = MinkObjectCache.getInstance();
		cache.cache("req-1", result);
		// The path users/list leads from the result to the users map to its list. The text holds
		// the column names first, in LinkedHashMap order (id, nm), then one line per row, with
		// fields split by \b and rows by \f.
		assertEquals("id\bnm\fu1\bKim\fu2\bLee", cache.getMiapsString("req-1", "users/list"));
		assertNull("an item is handed out once", cache.getMiapsString("req-1", "users/list"));

		// With a timeout of -1 the checkTimeout call that follows drops the entry, as the null
		// from get shows.
		cache.cache("req-2", result, -1);
		cache.checkTimeout();
		assertNull(cache.get("req-2"));
	}
}
