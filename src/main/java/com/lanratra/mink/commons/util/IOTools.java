package com.lanratra.mink.commons.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/** Reads streams and files whole. */
public class IOTools {

	/** Reads the stream to its end, bufferSize bytes at a time (1024 when not positive). */
	public static byte[] readContent(InputStream in, int bufferSize) throws IOException {
		byte[] buf = new byte[bufferSize <= 0 ? 1024 : bufferSize];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	public static byte[] readFileBytes(File file) throws IOException {
		return FileUtils.readFileToByteArray(file);
	}

	public static byte[] readFileBytes(String path) throws IOException {
		return readFileBytes(new File(path));
	}

	/** Reads the stream to its end as text in the configured default encoding. */
	public static String readFileString(InputStream in) throws IOException {
		String encoding = MinkConfig.getConfig().getDefaultEncoding();
		return IOUtils.toString(in, encoding == null ? "UTF-8" : encoding);
	}
}
