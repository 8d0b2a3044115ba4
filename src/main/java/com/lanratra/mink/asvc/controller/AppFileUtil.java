package com.lanratra.mink.asvc.controller;

import com.lanratra.mink.asvc.dto.Version;
import com.lanratra.mink.asvc.service.AppService;
import com.lanratra.mink.commons.MinkTotalConstants;
import com.lanratra.mink.commons.util.MinkConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  앱 파일을 디스크에 보관하고, 없으면 DB에서 읽어 디스크에 저장하는 클래스
 */
public class AppFileUtil {

	private static Logger log = LoggerFactory.getLogger(AppFileUtil.class);

	/**
	 * Each value is a HashMap with "filePath" (String) and "lastModified" (Long); Hashtable
	 * synchronizes single get and put calls.
	 */
	private static Map<String, Map<String, Object>> appFileInfo = new Hashtable<String, Map<String, Object>>();
	private static File appRoot = null;
	
	static {
		String fileRoot = MinkConfig.getConfig().get("miaps.app.download.root");
		if (StringUtils.isBlank(fileRoot)) {
			fileRoot = MinkTotalConstants.MINK_HOME + "/apprepository/";
		}

		appRoot = new File(fileRoot);
		if (!appRoot.exists()) {
			appRoot.mkdirs();
		}
		// The index is filled once at class load; later saves update it through saveFile.
		reloadFileInfo();
	}
	
	/**
	 * Clears the index and rebuilds it by walking appRoot's two directory levels, skipping entries
	 * that are not directories.
	 */
	public static void reloadFileInfo() {
		if (log.isTraceEnabled()) {
			log.trace("[AppFileUtil] AppFileUtil.reloadFileInfo() is called...");
		}

		if (!appFileInfo.isEmpty()) {
			appFileInfo.clear();
		}
		
		File[] appIds = appRoot.listFiles();
		for (File appIdDir : appIds) {
			File[] versionNos = appIdDir.listFiles();
			if (versionNos == null) {
				continue;
			}
			for (File version : versionNos) {
				 File[] versionFiles = version.listFiles();
				 if (versionFiles == null) {
					 continue;
				 }
				 for (File file : versionFiles) {
					 // A name ending in ".plist" counts as the manifest and anything else as the
					 // app file; for example, 12/3/a.plist gives "KEY_12-3-manifestFile".
					 String key = "KEY_" + appIdDir.getName() + "-" + version.getName() + "-"
					 			+ (file.getName().endsWith(".plist") ? "manifestFile" : "appFile");
					 
					 Map<String, Object> fileInfo = appFileInfo.get(key);
					 if (fileInfo == null) {
						 fileInfo = new HashMap<String, Object>();
						 fileInfo.put("filePath", file.getAbsolutePath());
						 fileInfo.put("lastModified", Long.valueOf(file.lastModified()));
					 } else {
						 // 하나 이상의 파일이 있다면 가장 최근에 수정된 파일을 남겨둔다.
						 long lastModified = ((Long) fileInfo.get("lastModified")).longValue();
						 // With several files of one type, the newest wins; on equal times the
						 // later-listed file replaces the earlier one.
						 if (lastModified <= file.lastModified()) {
							 fileInfo.put("filePath", file.getAbsolutePath());
							 fileInfo.put("lastModified", Long.valueOf(file.lastModified()));
						 }
					 }
					 appFileInfo.put(key, fileInfo);
				 }
			}
		}

		if (log.isInfoEnabled()) {
			log.info("[AppFileUtil] App file is loaded: appRoot={}\nappFileInfo={}", appRoot, appFileInfo);
		}
	}
	
	/**
	 * 앱 파일 정보를 가져온다.
	 * @param versionDtl
	 * @param type
	 * @return
	 */
	private static Map<String, Object> getFileInfo(Version versionDtl, String type) {
		
		Long appId = versionDtl.getAppId();
		Integer versionNo = versionDtl.getVersionNo();
		// Same key format as reloadFileInfo and saveFile; appId and versionNo must be non-null or
		// toString throws NullPointerException.
		String key = "KEY_" + appId.toString() + "-" + versionNo.toString() + "-" + type;
		Map<String, Object> fileInfo = appFileInfo.get(key);		
		
		if (log.isDebugEnabled()) {
			log.debug("[AppFileUtil] appFileInfo for appId={}, versionNo={}, type={} is\nfileInfo={}", 
					new Object[] { appId, versionNo, type, fileInfo });
		}
		return fileInfo;
	}

	private static File getFile(String type, Version versionDtl) throws Exception {

		Map<String, Object> fileInfo = getFileInfo(versionDtl, type);
		if (fileInfo == null) {
			return null;
		}

		String filePath = (String) fileInfo.get("filePath");
		Long lastModified = (Long) fileInfo.get("lastModified");

		if (StringUtils.isBlank(filePath)) {
			if (log.isInfoEnabled()) {
				log.info("[AppFileUtil] fileInfo object is found but filePath is blank...");
			}
			return null;
		}

		File file = new File(filePath);
		long versionUpdDt = getVersionUpdDt(versionDtl);

		// An index entry without a positive time falls back to the file's current modification
		// time.
		if (lastModified == null || lastModified.longValue() <= 0) {
			lastModified = Long.valueOf(file.lastModified());
		}
		
		// A cached file older than the version's update time is rejected so the caller reloads
		// from DB. For example, a file written at 10:00 against updDt 10:05 returns null. A
		// version time of 0 or -1 (no date or unparsable) accepts any file.
		if (    file.exists() &&  file.isFile() && file.canRead()
				&& (lastModified.longValue() >= versionUpdDt)) {
			if (log.isInfoEnabled()) {
				log.info("[AppFileUtil] File is found: lastModified={}, versionUpdDt={}, filePath={}",
						new Object[] { getDateString(lastModified.longValue()), getDateString(versionUpdDt), filePath });
			}
			return file;
		} else {
			if (log.isInfoEnabled()) {
				log.info("[AppFileUtil] File is to be reloaded: filePath={}, isExists={}, isFile={}, canRead={}, lastModified={}, versionUpdDt={}",
						new Object[] { filePath, file.exists(), file.isFile(), file.canRead(), lastModified, versionUpdDt });
			}
			return null;
		}
	}
	
	/**
	 * Reads the whole file into memory; on any read error it logs and returns null instead of
	 * throwing.
	 */
	private static byte[] getFileContents(String type, File file, Version versionDtl) throws Exception {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			return IOUtils.toByteArray(in);
		} catch (Exception e) {
			log.error("Can not read app file. appId={}, versionNo={}, type={}",
					new Object[] { versionDtl.getAppId(), versionDtl.getVersionNo(), type, e });
			return null;
		} finally {
			if (in != null) {
				try { in.close();
				} catch (Exception ignore){}
			}
		}
	}

	/**
	 *  파일 단위로 처리한다.
	 */
	public static Object getAppFile(Version versionDtl, AppService appService) throws Exception {
		
		if (log.isTraceEnabled()) {
			log.trace("[AppFileUtil] AppFileUtil.getAppFile() is called...\nversionDtl={}", versionDtl);
		}
		
		String type = "appFile";
		File file = getFile(type, versionDtl);
		
		if (    file != null
				&& file.exists() && file.isFile() && file.canRead()) {
			return file;
		}
		
		return readDbToSaveFile(type, versionDtl, appService);
	}

	public static Object getManifestFile(Version versionDtl, AppService appService) throws Exception {
		
		if (log.isTraceEnabled()) {
			log.trace("[AppFileUtil] AppFileUtil.getManifestFile() is called...\nversionDtl={}", versionDtl);
		}
		
		String type = "manifestFile";		
		File file = getFile(type, versionDtl);
		
		if (    file != null
				&& file.exists() && file.isFile() && file.canRead()) {
			return file;
		}
		
		// If the app file is cached but the manifest is not, the version is taken to have no
		// manifest, and the DB is not read.
		File appFile = getFile("appFile", versionDtl);
		if (appFile != null) { // appFile이 있는데, manifestFile이 없다면,
			return null; // null을 리턴하여서 manifestFile이 없다고 판단한다.
		}
		
		return readDbToSaveFile(type, versionDtl, appService);
	}

	/**
	 * Prefers updDt and falls back to regDt. Returns 0 when both are empty and -1 when the chosen
	 * text fails to parse.
	 */
	private static long getVersionUpdDt(Version versionDtl) {
		try {
			String updDt = versionDtl.getUpdDt();
			if (updDt != null && updDt.length() > 0) {
				
				return getDateLong(updDt);
			} else {
				updDt = versionDtl.getRegDt();
				if (updDt != null && updDt.length() > 0) {
					return getDateLong(updDt);
				}
			}
		} catch (Exception e) {
			if (log.isWarnEnabled()) {
				log.warn("Can not get VersionUpdDt.", e);
			}
		}
		return 0;
	}
	
	private static long getDateLong(String dateText) {
		try {
			// SimpleDateFormat is not thread-safe, so each call builds its own instance.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = sdf.parse(dateText);
			return date.getTime();
		} catch (Exception e) {
			return -1;
		}
	}
	
	/**
	 * Used only to format times in log messages; returns "" on failure.
	 */
	private static String getDateString(long time) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date = new Date(time);
			return sdf.format(date);
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * Synchronized on the class, so only one DB load runs at a time. The cache checks below let a
	 * caller that waited for the lock use a file another caller just saved.
	 */
	public static synchronized Object readDbToSaveFile(String type, Version versionDtl, AppService appService) throws Exception {
		
		if (log.isInfoEnabled()) {
			log.info("[AppFileUtil] Prepare to save DB file: type={}, \nversionDtl={}", type, versionDtl);
		}
		
		File file = getFile(type, versionDtl);
		if (file != null) {
			if (log.isInfoEnabled()) {
				log.info("[AppFileUtil] File is created when waiting to read db: type={}, \nversionDtl={}", type, versionDtl);
			}
			return file;
		}
		
		// This repeats the manifest rule from getManifestFile for callers that waited on the lock.
		if ("manifestFile".equalsIgnoreCase(type)) {
			file = getFile("appFile", versionDtl);
			if (file != null) {
				if (log.isInfoEnabled()) {
					log.info("[AppFileUtil] AppFile is created when waiting to read db: type={}, \nversionDtl={}", type, versionDtl);
				}
				return null; // manifest file 요청했는데, 이미 app file이 있다면, manifest file이 없다고 판단하여 null을 리턴한다.
			}
		}
		
		// DB에서 읽어 디스크에 저장한다.
		
		if (log.isInfoEnabled()) {
			log.info("[AppFileUtil] Now read and save file from db: type={}, \nversionDtl={}", type, versionDtl);
		}
		
		// The lookup object carries only appId and versionNo.
		Version version = new Version();
		version.setAppId(versionDtl.getAppId());
		version.setVersionNo(versionDtl.getVersionNo());
		Version versionDtlDb = appService.getSelectAdmincenterVersionFile(version);		
		
		// Directories are named from the ids the DB returned; appRoot itself is created in the
		// static block.
		Long appId = versionDtlDb.getAppId();
		File appDir = new File(appRoot, appId.toString());
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		
		Integer versionNo = versionDtlDb.getVersionNo();
		File versionDir = new File(appDir, versionNo.toString());
		if (!versionDir.exists()) {
			versionDir.mkdir();
		}
		
		String appFileName = versionDtlDb.getAppFileNm();
		byte[] appFileContents = versionDtlDb.getAppFile();
		// Null or empty content is not written, so no index entry is made and a later request
		// reads the DB again.
		if (appFileContents != null && appFileContents.length > 0) {
			File appFile = new File(versionDir, appFileName);
			saveFile(appFile, appFileContents, appId, versionNo, "appFile");
		}
		
		String manifestFileName = versionDtlDb.getManifestFileNm();
		byte[] manifestFileContents = versionDtlDb.getManifestFile();
		if (manifestFileContents != null && manifestFileContents.length > 0) {
			File manifestFile = new File(versionDir, manifestFileName);
			saveFile(manifestFile, manifestFileContents, appId, versionNo, "manifestFile");
		}

		if (log.isInfoEnabled()) {
			log.info("[ApppFileUtil] DB file is saved to dir={}", versionDir.getAbsoluteFile());
		}

		// Returns the bytes of the requested type, which are null when the DB holds none; the
		// other type is saved as a side effect.
		return "manifestFile".equalsIgnoreCase(type) ? manifestFileContents : appFileContents;
	}

    /**
     * Writes the bytes, then indexes the file with the time of this write, so getFile compares the
     * version time against the save time.
     */
    private static void saveFile(File file, byte[] fileContents, Long appId, Integer versionNo, String type) throws Exception {
    	FileUtils.writeByteArrayToFile(file, fileContents);
    	
    	Map<String, Object> fileInfo = new HashMap<String, Object>();
    	fileInfo.put("filePath", file.getAbsolutePath());
    	fileInfo.put("lastModified", Long.valueOf(file.lastModified()));
    	
    	appFileInfo.put("KEY_" + appId.toString() + "-" + versionNo.toString() + "-" + type, fileInfo);
		if (log.isInfoEnabled()) {
			log.info("[AppFileUtil] File is saved to {}, appId={}, versionNo={}, type={}",
					new Object[] { file.getAbsoluteFile(), appId, versionNo, type });
		}
	}

}
