/*
 * Lists, copies, deletes, moves, renames and creates directories under a configured root (a local
 * path or an smb: share), and moves uploaded files into a chosen directory. Each public operation
 * reads a parameter map, normalizes the client directory with checkDir, builds MinkFile objects
 * under getRoot(), and returns text where '\b' separates fields and '\f' ends a record: a header
 * record, a value record, then optional sections introduced by {{{+...+}}} markers. A static block
 * runs once at class load; when the root starts with smb: it pushes jcifs settings into system
 * properties.
 */
package com.lanratra.mink.miaps.file;

import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.commons.web.MultipartFormData;
import com.lanratra.mink.commons.web.UploadedFileSaveRule;

import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileServer implements UploadedFileSaveRule {

	private static final Logger log = LoggerFactory.getLogger(FileServer.class);

	/**
	 * Root of every path built here; getRoot turns a null value into "" and the smb: prefix
	 * decides whether jcifs setup runs.
	 */
	private static final String fileserverRoot
			= MinkConfig.getConfig().get("miaps.fileserver.root");
	/**
	 * A value starting with "classpath" names a resource (the text after the first ':'); any other
	 * non-blank value is passed unchanged as the jcifs.properties system property.
	 */
	private static final String fileserverSettings
			= MinkConfig.getConfig().get("jcifs.properties");

	static {
		if(fileserverRoot != null && fileserverRoot.startsWith("smb:")
				&& StringUtils.isNotBlank(fileserverSettings)) {
			if(fileserverSettings.startsWith("classpath")) {
				// For "classpath:conf/jcifs.properties", pos is 9 and the resource loaded is
				// "conf/jcifs.properties".
				int pos = fileserverSettings.indexOf(":");
				InputStream in = null;

				try {
					in = FileServer.class.getClassLoader().getResourceAsStream(fileserverSettings.substring(pos+1));
					Properties props = new Properties();

					props.load(in);

					Enumeration<Object> en = props.keys();

					while(en.hasMoreElements()) {
						String k = (String)en.nextElement();
						String v = props.getProperty(k);

						// Copies every entry into the system properties, overwriting existing ones
						// with the same key.
						System.setProperty(k, v);
					}
					// In this branch jcifs.properties ends up empty; only the else branch gives it
					// the configured value.
					System.setProperty("jcifs.properties", "");

				} catch (Throwable t) {
					log.error("Can not load miaps.fileserver.settings - " + fileserverSettings, t);
				} finally {
					if(in != null) {
						try {
							in.close();
						} catch (Exception e){}
					}
				}
			} else {
				System.setProperty("jcifs.properties", fileserverSettings);
			}
		}
	}

	/**
	 * Values written into the res_cd field of the response.
	 */
	private static final String CD_OK = "200"; // 성공
	private static final String CD_NOFILE = "400";// 해당디렉토리(파일)없음
	private static final String CD_INERROR = "500";// 서버내부 에러

	/**
	 * Six field names, '\b'-separated and '\f'-terminated; printResponse appends the matching
	 * values in the same order.
	 */
	private static final String respHeader = new StringBuilder()
							.append("res_cd")
							.append('\b')
							.append("res_msg")
							.append('\b')
							.append("dir_cnt")
							.append('\b') // dirCount
							.append("file_cnt")
							.append('\b') // fileCount
							.append("failed_cnt")
							.append('\b') // failedCount
							.append("curr_dir")
							.append('\f') // curr dir
							.toString();

	/**
	 * Twelve column names; each row that list builds appends its values in exactly this order, so
	 * both must change together.
	 */
	private static final String listHeader = new StringBuilder()
							.append("name")
							.append('\b')
							.append("size")
							.append('\b') // capacity
							.append("last_modified")
							.append('\b') // date
							.append("last_modified_local")
							.append('\b') // date
							.append("is_file")
							.append('\b') // file
							.append("is_directory")
							.append('\b') // folder
							.append("is_hidden")
							.append('\b') // hidden
							.append("can_read")
							.append('\b') // readable
							.append("can_write")
							.append('\b') // writable
							.append("path")
							.append('\b') // name
							.append("full_path")
							.append('\b')
							.append("down_url")
							.append('\f')
							.toString();

	/*
	 * 경로 조정
	 */
	private String checkDir(String dir) {
		// A blank directory means the root.
		if(StringUtils.isBlank(dir)) {
			dir = "/";
		}

		// Backslashes become slashes before the '..' check, then a leading and trailing '/' are
		// added: "a\b" becomes "/a/b/".
		dir = dir.replaceAll("\\\\", "/");
		checkPath(dir);
		if(!dir.startsWith("/")) {
			dir = new StringBuilder("/").append(dir).toString();
		}
		if(!dir.endsWith("/")) {
			dir = new StringBuilder(dir).append("/").toString();
		}
		return dir;
	}

	/*
	 * 상위 디렉터리 참조('..') 금지
	 */
	private String checkPath(String path) {
		// Null passes through unchecked.
		if(path == null) {
			return path;
		}
		// Splits on either slash; a segment that trims to ".." (e.g. "a/ .. /b") throws
		// IllegalArgumentException, which the public methods do not catch.
		for(String segment : path.split("[/\\\\]")) {
			if("..".equals(segment.trim())) {
				throw new IllegalArgumentException("Invalid path: " + path);
			}
		}
		return path;
	}

	 /*
	  * 루트명 조정
	  */
	private String getRoot() {
		String root = fileserverRoot;
		if(root == null) {
			root = "";
		}
		root = root.replaceAll("\\\\", "/");
		// A lone "/" is kept; otherwise one trailing slash is dropped, so "C:\data\" becomes
		// "C:/data".
		if(root.length() > 1 && root.endsWith("/")) {
			root = root.substring(0, root.length()-1);
		}
		return root;
	}

	private MinkFile getFile(String dir, String name) {
		// A trailing '/' in the name marks a directory.
		return getFile(dir, name, name.endsWith("/"));
	}

	private MinkFile getFile(String dir, String name, boolean isDirectory) {
		checkPath(dir);
		checkPath(name);
		// dir from checkDir already ends in '/', so a leading slash is dropped: dir "/a/", name
		// "/b" gives "/a/b", or "/a/b/" as a directory.
		if(name.startsWith("/")) {
			name = name.substring(1);
		}
		if(isDirectory && !name.endsWith("/")) {
			name = new StringBuilder(name).append("/").toString();
		}

		return new MinkFile(getRoot(), new StringBuilder(String.valueOf(dir)).append(name).toString());
	}

	private MinkFile[] getFiles(String dir, String name) {
		// Names are comma-separated and trimmed; "x.txt, y/" yields a file and a directory in the
		// same dir.
		String[] names = name.split(",");
		MinkFile[] files = new MinkFile[names.length];

		dir = checkDir(dir);

		for(int i=0; i<names.length; i++) {
			files[i] = getFile(dir, names[i].trim());
		}

		return files;
	}

	private String getDateTime(long t) {
		// A new formatter per call, so no SimpleDateFormat instance is shared between threads; it
		// uses the default time zone.
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date d = new Date(t);

		return f.format(d);
	}

	/*
	 * 파일 다운로드 URL 생성
	 */
	private String getDownloadUrl(MinkFile f) {
		// Non-files get an empty value so the down_url column is still present.
		if(!f.isFile()) {
			return "";
		}
		try {
			String fileurl = f.getPath();

			if(!fileurl.startsWith("smb:")) {
				fileurl = new StringBuilder("file://")
								.append(fileurl).toString();
			}

			MinkConfig config = MinkConfig.getConfig();

			// The link points at this server's servlet with command=download and the full file URL
			// encoded in the default encoding; any failure is logged and yields "".
			String url = new StringBuilder(String.valueOf(config.getContentProviderServer()))
					.append(config.getServletContextPath())
					.append(config.getServletPath())
					.append("?command=download")
					.append("&url=").append(URLEncoder.encode(fileurl, config.getDefaultEncoding()))
					.toString();
			return url;
		} catch(Exception e) {
			log.error("Can not make download url.", e);
			return "";
		}
	}

	/**
	 * The result is two records, the header names and then these values, so the client can pair
	 * them by position.
	 */
	private String printResponse(String cd, String msg, int dirCount, int fileCount, int failedCount, String dir) {
		return new StringBuilder(respHeader)
							.append(cd)
							.append('\b') // resultCode
							.append(msg)
							.append('\b') // message
							.append(dirCount)
							.append('\b') // directoryCount
							.append(fileCount)
							.append('\b') // fileCount
							.append(failedCount)
							.append('\b') // failedCount
							.append(dir)
							.append('\f') // currentDir
							.toString();
	}

	public String list(Map<String, String> params, Object connection) {
		if(log.isTraceEnabled()) log.trace("FileServer.list is called.");

		String orderBy = params.get("orderBy");

		String dir = params.get("dir");

		dir = checkDir(dir);

		MinkFile parent = new MinkFile(getRoot(), dir);
		if(log.isInfoEnabled()) log.info((new StringBuilder("List files from: ")).append(parent.getPath()).toString());

		// A missing or non-directory target returns code 400 with zero counts.
		if(parent == null || !parent.exists() || !parent.isDirectory()) {
			return printResponse(CD_NOFILE, "파일이 없거나 디렉터리가 아닙니다.", 0, 0, 0, dir);
		}
		int fileCount = 0;
		int dirCount = 0;

		StringBuilder sbFile = new StringBuilder();
		StringBuilder sbDir = new StringBuilder();
		StringBuilder sb = null;

		List<MinkFile> files = null;

		try {
			// A listing failure returns code 500 with no rows.
			files = parent.listFiles();

			if(files != null && files.size() > 0) {
				sortList(files, orderBy);
			}
		} catch (FileServerException e) {
			return printResponse(CD_INERROR, "파일 목록을 얻을 수 없습니다.", 0, 0, 0, dir);
		}

		// Entries that are neither a file nor a directory are skipped and not counted.
		for (MinkFile f : files) {
			boolean isFile = f.isFile();
			boolean isDirectory = f.isDirectory();

			if(isFile) {
				fileCount++;
				sb = sbFile;
			} else if(isDirectory) {
				dirCount++;
				sb = sbDir;
			} else {
				continue;
			}
			String name = f.getName();

			// A trailing '/' on a directory name is removed before it is written into the name and
			// path columns.
			if(name != null && name.endsWith("/")) {
				name = name.substring(0, name.length()-1);
			}

			sb.append(name).append('\b'); // 명칭
			sb.append(f.length()).append('\b'); // 용량

			sb.append(f.lastModified()).append('\b'); // 날짜
			sb.append(getDateTime(f.lastModified())).append('\b'); // 날짜
			sb.append(isFile).append('\b'); // 파일
			sb.append(isDirectory).append('\b'); // 폴더
			sb.append(f.isHidden()).append('\b'); // 히든
			sb.append(f.canRead()).append('\b'); // 읽기
			sb.append(f.canWrite()).append('\b'); // 쓰기

			// path is the client-relative location (dir + name); full_path is the root-inclusive
			// path.
			sb.append(new StringBuilder(dir).append(name).toString()).append('\b'); // 이름

			sb.append(f.getPath()).append('\b'); // 풀이름
			sb.append(getDownloadUrl(f)).append('\f');
		}
		// Directories are written before files because sbDir is appended first; each group keeps
		// the sorted order.
		sb = new StringBuilder();
		sb.append(printResponse(CD_OK, "디렉터리 목록을 얻었습니다.", dirCount, fileCount, 0, dir));
		sb.append("{{{+file_list+}}}").append('\f');
		sb.append(listHeader);
		sb.append(sbDir).append(sbFile);

		return sb.toString();
	}

	private void sortList(List<MinkFile> files, String orderBy) {
		// Sorts by name with String.compareTo, which is case-sensitive: "B" sorts before "a".
		Collections.sort(files, new Comparator<MinkFile>() {
			@Override
			public int compare(MinkFile o1, MinkFile o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});
	}

	public String copy(Map<String, String> params, Object connection) {
		if(log.isTraceEnabled()) log.trace("FileServer.copy is called.");

		String dir = params.get("dir");
		String name = params.get("name");
		String destDir = params.get("destDir");
		String destPath = params.get("destPath");

		dir = checkDir(dir);

		// The destination is destDir if given, else destPath, else the root "/"; destDir gains a
		// trailing slash, destPath only a leading one.
		if(StringUtils.isNotBlank(destDir)) {
			destDir = checkDir(destDir);
		} else if(StringUtils.isBlank(destPath)) {
			destDir = "/";
		}

		if(StringUtils.isNotBlank(destPath)) {
			// With destDir blank, destPath "x\y.txt" becomes "/x/y.txt".
			destPath = destPath.replaceAll("\\\\", "/");
			if(!destPath.startsWith("/")) {
				destPath = new StringBuilder("/").append(destPath).toString();
			}
		}

		MinkFile[] files = getFiles(dir, name);
		// The chosen destination is checked for '..' segments before it is combined with the root.
		MinkFile dest = new MinkFile(getRoot(), checkPath(StringUtils.isNotBlank(destDir) ? destDir : destPath));
		if(log.isInfoEnabled()) {
			log.info((new StringBuilder("Copy files from: ")).append(files).toString());
			log.info((new StringBuilder("Copy files to: ")).append(dest).toString());
		}

		int dirCount = 0;
		int fileCount = 0;
		int failedCount = 0;
		// Each list is a one-column table with a "name" header, one name per '\f'-terminated
		// record.
		StringBuilder succeded = new StringBuilder("name").append('\f');
		StringBuilder failed = new StringBuilder("name").append('\f');

		// Each item is copied independently; a failure is recorded and the loop goes on, and the
		// response code stays 200, so clients must read failed_cnt.
		for(MinkFile f : files) {
			try {
				f.copyTo(dest);
				if(f.isDirectory()) {
					dirCount++;
				} else {
					fileCount++;
				}
				succeded.append(f.getName()).append('\f');
			} catch (FileServerException e) {
				failedCount++;
				failed.append(f.getName()).append('\f');
			}
		}
		StringBuilder sb = new StringBuilder();

		sb.append(printResponse(CD_OK, "파일을 복사하였습니다.", dirCount, fileCount, failedCount, dir));
		sb.append("{{{+succeeded+}}}").append('\f');
		sb.append(succeded.toString());
		sb.append("{{{+failed+}}}").append('\f');
		sb.append(failed.toString());

		return sb.toString();
	}

	public String delete(Map<String, String> params, Object connection) {
		if(log.isTraceEnabled()) log.trace("FileServer.delete is called.");

		String dir = params.get("dir");
		String name = params.get("name");

		dir = checkDir(dir);

		MinkFile[] files = getFiles(dir, name);
		if(log.isInfoEnabled()) log.info(new StringBuilder("Delete files from: ").append(files).toString());

		int dirCount = 0;
		int fileCount = 0;
		int failedCount = 0;
		StringBuilder succeded = new StringBuilder("name").append('\f');
		StringBuilder failed = new StringBuilder("name").append('\f');

		for(MinkFile f : files) {
			try {
				// Read before deleting, because a deleted entry no longer reports itself as a
				// directory.
				boolean isDirectory = f.isDirectory();
				f.delete();
				if(isDirectory) {
					dirCount++;
				} else {
					fileCount++;
				}
				succeded.append(f.getName()).append('\f');
			} catch (FileServerException e) {
				failedCount++;
				failed.append(f.getName()).append('\f');
			}
		}
		StringBuilder sb = new StringBuilder();

		sb.append(printResponse(CD_OK, "파일을 삭제하였습니다.", dirCount, fileCount, failedCount, dir));
		sb.append("{{{+succeeded+}}}").append('\f');
		sb.append(succeded.toString());
		sb.append("{{{+failed+}}}").append('\f');
		sb.append(failed.toString());

		return sb.toString();
	}

	public String move(Map<String, String> params, Object connection) {
		if(log.isTraceEnabled()) log.trace("FileServer.move is called.");

		String dir = params.get("dir");
		String name = params.get("name");
		String destDir = params.get("destDir");
		String destPath = params.get("destPath");

		dir = checkDir(dir);

		if(StringUtils.isNotBlank(destDir)) {
			destDir = checkDir(destDir);
		} else if(StringUtils.isBlank(destPath)) {
			destDir = "/";
		}

		if(StringUtils.isNotBlank(destPath)) {
			destPath = destPath.replaceAll("\\\\", "/");
			if(!destPath.startsWith("/")) {
				destPath = new StringBuilder("/").append(destPath).toString();
			}
		}

		MinkFile[] files = getFiles(dir, name);
		MinkFile dest = new MinkFile(getRoot(), checkPath(StringUtils.isNotBlank(destDir) ? destDir : destPath));
		if(log.isInfoEnabled()) {
			log.info((new StringBuilder("Move files from: ")).append(files).toString());
			log.info((new StringBuilder("Move files to: ")).append(dest).toString());
		}

		int dirCount = 0;
		int fileCount = 0;
		int failedCount = 0;
		StringBuilder succeded = new StringBuilder("name").append('\f');
		StringBuilder failed = new StringBuilder("name").append('\f');

		for(MinkFile f : files) {
			try {
				// Read before moving, because the source location no longer exists afterwards.
				boolean isDirectory = f.isDirectory();
				f.moveTo(dest);
				if(isDirectory) {
					dirCount++;
				} else {
					fileCount++;
				}
				succeded.append(f.getName()).append('\f');
			} catch (FileServerException e) {
				failedCount++;
				failed.append(f.getName()).append('\f');
			}
		}
		StringBuilder sb = new StringBuilder();

		sb.append(printResponse(CD_OK, "파일을 이동하였습니다.", dirCount, fileCount, failedCount, dir));
		sb.append("{{{+succeeded+}}}").append('\f');
		sb.append(succeded.toString());
		sb.append("{{{+failed+}}}").append('\f');
		sb.append(failed.toString());

		return sb.toString();
	}

	public String rename(Map<String, String> params, Object connection) {
		if(log.isTraceEnabled()) log.trace("FileServer.rename is called.");

		String dir = params.get("dir");
		String name = params.get("name");
		String newName = params.get("newName");

		dir = checkDir(dir);
		// Whether the count goes to directories or files depends on a trailing '/' in newName.
		boolean isDirectory = newName.endsWith("/");

		// Source and target are both resolved inside the same dir.
		MinkFile src = getFile(dir, name);
		MinkFile dest = getFile(dir, newName);

		if(log.isInfoEnabled()) {
			log.info(new StringBuilder("Rename files from: ").append(src).toString());
			log.info(new StringBuilder("Rename files to: ").append(dest).toString());
		}

		int fileCount;
		int dirCount;

		try {
			src.rename(dest);
			fileCount = (isDirectory ? 0: 1);
			dirCount = (isDirectory ? 1: 0);
		} catch (FileServerException e) {
			// A failure reports code 500 with failed_cnt 1.
			return printResponse(CD_INERROR, "파일의 이름을 변경할 수 없습니다.", 0, 0, 1, dir);
		}

		return printResponse(CD_OK, "파일의 이름을 변경하였습니다.", dirCount, fileCount, 0, dir);
	}

	public String mkdir(Map<String, String> params, Object connection) {
		if(log.isTraceEnabled()) log.trace("FileServer.mkdir is called.");

		String dir = params.get("dir");
		String name = params.get("name");

		dir = checkDir(dir);

		// true forces a trailing '/' so the name is treated as a directory.
		MinkFile newFolder = getFile(dir, name, true);

		if(log.isInfoEnabled()) log.info(new StringBuilder("Mkdir to: ").append(newFolder).toString());

		try {
			newFolder.mkdir();
		} catch (FileServerException e) {
			return printResponse(CD_INERROR, "디렉터리를 만들 수 없습니다.", 0, 0, 1, dir);
		}

		return printResponse(CD_OK, "디렉터리를 만들었습니다.", 1, 0, 0, dir);
	}

	public String mkdirs(Map<String, String> params, Object connection) {
		if(log.isTraceEnabled()) log.trace("FileServer.mkdir is called.");

		String dir = params.get("dir");
		String path = params.get("path");

		dir = checkDir(dir);

		// path may span several levels, e.g. "a/b/c", and mkdirs creates the missing intermediate
		// directories.
		MinkFile newFolder = getFile(dir, path, true);

		if(log.isInfoEnabled()) log.info(new StringBuilder("Mkdirs to: ").append(newFolder).toString());

		try {
			newFolder.mkdirs();
		} catch (FileServerException e) {
			return printResponse(CD_INERROR, "디렉터리를 만들 수 없습니다.", 0, 0, 1, dir);
		}

		return printResponse(CD_OK, "디렉터리를 만들었습니다.", 1, 0, 0, dir);
	}

	@Override
	public boolean saveFileByRule(MultipartFormData multipartFormData) throws Exception {
		if(log.isTraceEnabled()) log.trace("FileServer.saveFileByRule is called.");

		// A null or blank configured name falls back to the "dir" form field.
		String targetDirParamName = StringUtils.isNotBlank(this.targetDirParamName) ? this.targetDirParamName : "dir";

		String dir = multipartFormData.getParameter(targetDirParamName);

		// Without a target directory nothing is moved and false is returned.
		if(StringUtils.isBlank(dir)) {
			log.warn("No target dir exists.");
			return false;
		}
		String targetRoot = getRoot();

		dir = checkDir(dir);

		HashMap<String,Object> uploaded = multipartFormData.getFileParameters();
		Iterator<String> iter = uploaded.keySet().iterator();

		while(iter.hasNext()) {
			String k = iter.next();
			// Each file parameter value is the path of an already saved upload.
			String v = (String)uploaded.get(k);

			MinkFile f = new MinkFile(v);
			// The target is root + normalized dir + the upload's file name.
			MinkFile dest = new MinkFile(targetRoot, new StringBuilder(dir).append(f.getName()).toString());

			try {
				// Copy first, delete the source only after the copy succeeds, then point the
				// parameter at the new path; if the copy fails, the temporary file and its
				// parameter are left as they were and true is still returned.
				f.copyTo(dest);
				f.delete();
				multipartFormData.setFileParam(k, dest.getPath());
			} catch (FileServerException e) {
				log.error("Can not copy uploaded file.", e);
			}
		}
		return true;
	}

	/**
	 * Set through the setter below; when it stays null saveFileByRule reads "dir".
	 */
	private String targetDirParamName = null;

	public void setTargetDirParamName(String targetDirParamName) {
		this.targetDirParamName = targetDirParamName;
	}

}
