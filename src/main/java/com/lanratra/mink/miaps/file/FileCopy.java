/*
 * Copies uploaded temporary files into a destination folder named in the request parameters. copy
 * splits the file parameter into paths, checks that each is an existing regular file, and hands it
 * to copyFile, which picks a local, UNC or SMB route by the destination prefix. Each copier
 * returns null on success or an error text, and copy turns the first error into an "[Error] "
 * result and stops. Only when every file is copied are the temporary uploads removed and an empty
 * string returned.
 */
package com.lanratra.mink.miaps.file;

import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.commons.web.MultipartFormData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import jcifs.smb.SmbFileOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileCopy {
	private static final Logger	log = LoggerFactory.getLogger(FileCopy.class);

	public String copy(Map<String,String> params, Object connection) {
		if (log.isTraceEnabled())
			log.trace("File.copy is called.");

		String filePath = params.get("file");
		String dest = params.get("dest");
		if (log.isDebugEnabled())
			log.debug("copy file: " + filePath + ", dest:" + dest);
		// Each line of the file parameter names one upload; a blank parameter gives null and the
		// "No file is uploaded" error.
		String[] strFiles = StringUtils.isBlank(filePath)? null:filePath.split("\n");
		if (strFiles == null || strFiles.length <= 0) {
			log.error("No file to copy");
			return "[Error] No file is uploaded.";
		} else {
			if (StringUtils.isBlank(dest)) {
				log.error("No destination folder to copy files");
				return "[Error] No destination.";
			}

			File[] files = makeFileObject(strFiles);
			for (File file: files) {
				// Null slots come from blank lines that makeFileObject dropped.
				if (file != null) {
					if (!file.exists() || !file.isFile()) {
						log.error("No file is uploaded - " + filePath);
						return "[Error] No file is uploaded.";
					}

					// 목적지에, 하나씩 복사한다.
					String result = copyFile(file, dest);
					if (result != null)
						return "[Error] " + result;
				}
			}
			// 성공하면 여기로. 그리고 업로드 된 파일을 지운다.
			MultipartFormData.removeTempFiles(files);
		}
		return "";
	}

	/**
	 * Keeps the text after the first "=" unless "=" is the first character, and skips blank
	 * entries, so the slots at the end stay null. Example: the lines f1=/tmp/a, an empty line and
	 * /tmp/b give [/tmp/a, /tmp/b, null], while =x stays the path =x.
	 */
	private File[] makeFileObject(String[] sFiles) {
		File[]	files = new File[sFiles.length];
		int p;
		String s;
		int fileIndex = 0;
		for (String sFile: sFiles) {
			s = sFile;
			p = s.indexOf("=");
			if (p > 0)
				s = s.substring(p + 1);
			if (StringUtils.isNotBlank(s))
				files[fileIndex++] = new File(s);
		}
		return files;
	}

	private String copyFile(File file, String dest) {
		// 먼저, 목적지가 UNC인지, Windows Shared Folder인지, SMB인지 확인한다.
		if (dest.startsWith("\\\\"))
			return copyNet(file, dest);
		else if (dest.startsWith("smb://")) {
			// SMB 라면, jcifs properties 파일이 설정되었는지 부터 확인해야 함.
			String prop = System.getProperty("jcifs.properties");
			// The system property wins. The config value is used only when the system property is
			// blank, and it is then copied into the system property so that later calls find it
			// there.
			if (StringUtils.isBlank(prop)) {
				prop = MinkConfig.getConfig().get("jcifs.properties");
				if (StringUtils.isBlank(prop)) {
					String msg = "No jcifs.properties file.";
					log.error(msg);
					return msg;
				} else
					System.setProperty("jcifs.properties", prop);
			}
			return copySmb(file, dest);
		} else
			return copySimple(file, dest);
	}

	/**
	 * Creates the destination folder when it is missing and writes a file of the same name inside
	 * it, replacing any existing one; returns null on success or the exception message on failure.
	 */
	private String copySimple(File file, String dest) {
		String fileName = file.getName();
		File dir = new File(dest);
		if (!dir.exists())
			dir.mkdirs();
		File fileDest = new File(dir, fileName);
		InputStream in = null;
		OutputStream out = null;

		byte[]	buffer = new byte[4096];
		int read = 0;
		try {
			in = new BufferedInputStream(new FileInputStream(file));
			out = new BufferedOutputStream(new FileOutputStream(fileDest));
			while ((read = in.read(buffer)) >= 0)
				out.write(buffer, 0, read);
			out.flush();
			return null;
		} catch (Exception e) {
			log.error("Can't copy file to " + dest, e);
			return e.getMessage();
		} finally {
			// Close errors are ignored so they cannot replace the result already returned.
			if (out != null)
				try {
					out.close();
				} catch (Exception e) {
				}
			if (in != null)
				try {
					in.close();
				} catch (Exception e) {
				}
		}
	}

	/**
	 * UNC paths go through the same java.io copy as local paths.
	 */
	private String copyNet(File file, String dest) {
		return copySimple(file, dest);
	}

	private String copySmb(File file, String dest) {
		InputStream in = null;
		BufferedOutputStream out = null;

		byte[]	buffer = new byte[4096];
		int read = 0;
		try {
			in = new BufferedInputStream(new FileInputStream(file));
			// Adds a trailing slash when it is missing, so the file name is joined as a child of
			// the destination rather than glued onto its last segment.
			String dir = dest.endsWith("/") ? dest : dest + "/";
			out = new BufferedOutputStream(new SmbFileOutputStream(dir + file.getName()));
			while ((read = in.read(buffer)) >= 0)
				out.write(buffer, 0, read);
			out.flush();
			return null;
		} catch (Exception e) {
			log.error("Can't copy file to " + dest, e);
			return e.getMessage();
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (Exception e) {
				}
			if (in != null)
				try {
					in.close();
				} catch (Exception e) {
				}
		}
	}
}
