/*
 * Serves application and web-resource files over HTTP and maintains the index files that describe
 * them. service() routes by servlet path. The distributor paths take a cmd parameter (auth,
 * getfile, getfileenc, putfile, delfile, delete, makeinfo). The player path downloads files or
 * rebuilds Files.inf. The webapp path downloads single files, streams batches of files as binary
 * frames (oneSvc), or regenerates resource.inf, workgroup .inf files and zip archives. Settings
 * read once in init() choose local-file or database storage, which extensions are compressed or
 * encrypted, and whether a separate "_dist" source directory is used. The auth command returns an
 * encrypted key that later getfile, putfile and delete calls must send back in a header.
 */
package com.lanratra.mink.core;

import com.lanratra.mink.commons.encryption.RC4Encryptor;
import com.lanratra.mink.commons.logging.LogContext;
import com.lanratra.mink.commons.util.ApplicationContextUtil;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.core.protocol.ProtocolEncryptorHelper;
import com.lanratra.mink.dao.DistributionMgr;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.sql.Blob;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One servlet instance handles every request, so the fields below are read by concurrent requests;
 * they are only assigned in init(). The index-building methods further down are synchronized on
 * this instance.
 */
@SuppressWarnings("deprecation")
public class DistributionService extends HttpServlet {

	private static final long serialVersionUID = -5995741534591811373L;
	
	/**
	 * All logging goes to the single named logger "distributorLog", including the nested
	 * FileUploader's messages.
	 */
	private static Logger log = LoggerFactory.getLogger("distributorLog");
	
	/**
	 * Status codes passed to DistributionException; writeError and the catch blocks copy them onto
	 * the response.
	 */
	private static final int BAD_REQUEST = 400;
	private static final int UNAUTHORIZED = 401;
	private static final int NOT_FOUND = 404;
	private static final int INTERNAL_SERVER_ERROR = 500;
	
	/**
	 * Largest number of bytes stored in one database part row (0xFFFF = 65535); saveDatabaseFile
	 * counts parts with it and insertDistributionFilePart reads in chunks of this size.
	 */
	private static final int DATA_LIMIT = 0xFFFF;
	
	/**
	 * Storage modes compared by getFileMode callers; any mode other than "database" is handled as
	 * local files.
	 */
	private static final String MODE_FILE = "file";
	private static final String MODE_DATABASE = "database";
	/**
	 * Suffix of the source directory in directory-separation mode: for app "demo" the originals
	 * live in webappRoot/demo_dist and the prepared copies are written to webappRoot/demo.
	 */
	private static final String DIR_SP_MODE_CHKNM	= "_dist";
	/**
	 * A ".tmz" file is a one-entry deflated zip of a single file and a ".tmez" file is that zip
	 * encrypted with encChecker in front; names containing either suffix are skipped when index
	 * files are built.
	 */
	private static final String ZIP_EXT_NM = ".tmz";
	private static final String ZIP_ENC_EXT_NM = ".tmez";
	
	/**
	 * RootPath or resources of MiAPS Applications
	 */
	private String appRoot = null;
	/**
	 * RootPath or resources of Hybrid Web Applications
	 */
	private String webappRoot = null;
	
	/**
	 * "file" or "database"; a per-folder setting read in getFileMode overrides it.
	 */
	private String defaultMode = null;
	
	/**
	 * Fallback user for processAuth and checkAuthKey when the folder has no user of its own; may
	 * be null.
	 */
	private String defaultUser = null;
	
	private String defaultPassword = null;
	
	/**
	 * "Y" turns on directory-separation mode; init defaults it to "N", so it is non-null after
	 * init and equalsIgnoreCase can be called on it directly.
	 */
	private String dirSeparationMode = null;
	
	/**
	 * Version text written, right-aligned to 10 characters, after the header date of generated
	 * .inf files; null means no version field and no size column in writeResInfoFile.
	 */
	private String resinfVersion = null;
	
	/**
	 * resinfVersion with its dots removed and parsed: "1.1" gives 11 and "1.0" gives 10;
	 * writeResInfoFile writes the size column only when this is at least 10.
	 */
	private int resinfVersionNum = 0;
	
	/**
	 * "default" builds only resource.inf; "workgroup" also builds one .inf per workgroup from the
	 * properties file read by getUpdateResourceProperties.
	 */
	private String updateResourceMode = null;
	
	/**
	 * "N" makes service() refuse any webapp request whose path contains UpdateResource.jsp.
	 */
	private String updateResourceUseYN = null;
	
	/**
	 * Used both as the response buffer size and as the read buffer size in the oneSvc batch
	 * download.
	 */
	private int oneSvcBufferSize = 0;
	
	/**
	 * "true" (any case) turns on encryption of the extensions listed in dnExts, both for direct
	 * webapp downloads and for .tmez generation.
	 */
	private String dnEncrypt = null;
	/**
	 * Comma-separated extension list matched exactly by isDnExt, for example
	 * "html,htm,js,css,txt".
	 */
	private String dnExts = null;
	/**
	 * Encryption type passed to ProtocolEncryptorHelper.encrypt; init also uses it to choose the
	 * encChecker marker.
	 */
	private String dnEncType = null;
	
	/**
	 * Marker values; init picks one from dnEncType and the separation mode and stores it in
	 * encChecker.
	 */
	private final static char MIAPS_ENCRYPT_SEPARATOR_AES128 = 2;
	private final static char MIAPS_ENCRYPT_SEPARATOR_AES256 = 3;
	private final static char MIAPS_ENCRYPT_SEPARATOR_TMEZ128 = 5;
	private final static char MIAPS_ENCRYPT_SEPARATOR_TMEZ256 = 6;
	/**
	 * Two-byte marker prepended to every encrypted payload, high byte first. It is static, so
	 * every instance shares it and the last init to run decides its value.
	 */
	private static byte[] encChecker = null;
	/**
	 * Copy buffer size, 4096 bytes, for zip creation and encryption in the resource-building code.
	 */
	private static int BUF_SIZE = 4 * 1024;
	
	/**
	 * Lower-cased OS name; containing "win" selects File.setExecutable instead of POSIX
	 * permissions after files are written.
	 */
	private static String OS = (System.getProperty("os.name")).toLowerCase();
	
	/**
	 * Each setting is resolved in the order servlet init parameter, then MinkConfig, then a
	 * built-in default, and the locals are copied to the fields only after all are resolved.
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		// Runs the base init first so the servlet keeps its config before anything below can fail.
		super.init(config);
		
		// application root
		String appRoot = config.getInitParameter("miaps.distributor.root");
		// Root lookup: init parameter, then config, then the real path of /player inside the web
		// application; getRealPath returns null when the container cannot map the path, which
		// leaves appRoot null.
		if (StringUtils.isBlank(appRoot)) {
			appRoot = MinkConfig.getConfig().get("miaps.distributor.root");
		}
		if (StringUtils.isBlank(appRoot)) {
			appRoot = config.getServletContext().getRealPath("/player");
		}
		if (StringUtils.isNotBlank(appRoot)) {
			// Backslashes become '/', so later concatenation with "/" produces consistent paths on
			// Windows roots too.
			appRoot = appRoot.replaceAll("\\\\", "/");
		}
		
		// web application root
		String webappRoot = config.getInitParameter("webapp.distributor.root");
		if (StringUtils.isBlank(webappRoot)) {
			webappRoot = MinkConfig.getConfig().get("webapp.distributor.root");
		}
		if (StringUtils.isBlank(webappRoot)) {
			webappRoot = config.getServletContext().getRealPath("/webapp");
		}
		if (StringUtils.isNotBlank(webappRoot)) {
			webappRoot = webappRoot.replaceAll("\\\\", "/");
		}
		
		// The mode falls back to "file" when neither the init parameter nor config sets it.
		String defaultMode = config.getInitParameter("miaps.distributor.mode");
		if (StringUtils.isBlank(defaultMode)) {
			defaultMode = MinkConfig.getConfig().get("miaps.distributor.mode");
		}
		if (StringUtils.isBlank(defaultMode)) {
			defaultMode = MODE_FILE;
		}
		
		// User and password are read only from MinkConfig, with no servlet init parameter; either
		// may stay null.
		String defaultUser = MinkConfig.getConfig().get("miaps.distributor.user");
		
		String defaultPassword = MinkConfig.getConfig().get("miaps.distributor.password");
		
		// web app download encrypt
		String dnEncrypt = config.getInitParameter("webapp.download.encrypt");
		// Defaults apply only when both sources are blank: encryption off, extensions
		// "html,htm,js,css,txt", type "defaes128".
		if (StringUtils.isBlank(dnEncrypt)) {
			dnEncrypt = MinkConfig.getConfig().get("webapp.download.encrypt", "false");
		}
		
		String dnExts = config.getInitParameter("webapp.download.encrypt.ext");
		if (StringUtils.isBlank(dnExts)) {
			dnExts = MinkConfig.getConfig().get("webapp.download.encrypt.ext", "html,htm,js,css,txt");
		}
		
		String dnEncType = config.getInitParameter("webapp.download.encrypt.type");
		if (StringUtils.isBlank(dnEncType)) {
			dnEncType = MinkConfig.getConfig().get("webapp.download.encrypt.type", "defaes128");
		}
		
		// Directory-separation mode defaults to "N"; later code compares it with
		// equalsIgnoreCase("Y") or ("N").
		String dirSeparationMode = config.getInitParameter("webapp.distributor.dir.separation.mode.yn");
		if(StringUtils.isBlank(dirSeparationMode)){
			dirSeparationMode = MinkConfig.getConfig().get("webapp.distributor.dir.separation.mode.yn", "N");
		}
		
		String resinfVersion = config.getInitParameter("webapp.resource.info.file.version");
		if(StringUtils.isBlank(resinfVersion)){
			resinfVersion = MinkConfig.getConfig().get("webapp.resource.info.file.version", null);
		}
		
		// "1.1" becomes "11", so resinfVersionNum is 11; text that is not all digits after
		// removing dots makes parseInt throw and init fails.
		if(StringUtils.isNotBlank(resinfVersion)){
			resinfVersionNum = Integer.parseInt(resinfVersion.replace(".", ""));
		}
		
		String updateResourceMode = config.getInitParameter("webapp.update.resource.mode");
		if(StringUtils.isBlank(updateResourceMode)){
			updateResourceMode = MinkConfig.getConfig().get("webapp.update.resource.mode", "default");
		}
		
		String updateResourceUseYN = config.getInitParameter("webapp.update.resource.use.yn");
		if(StringUtils.isBlank(updateResourceUseYN)){
			updateResourceUseYN = MinkConfig.getConfig().get("webapp.update.resource.use.yn", "Y");
		}
		
		String oneSvcBufferSize = config.getInitParameter("webapp.onesvc.buffer.size");
		if(StringUtils.isBlank(oneSvcBufferSize)){
			oneSvcBufferSize = MinkConfig.getConfig().get("webapp.onesvc.buffer.size", "8192");
		}
		// A non-numeric buffer size also makes parseInt throw and stops init; the default is 8192.
		this.oneSvcBufferSize = Integer.parseInt(oneSvcBufferSize);
		
		this.appRoot = appRoot;
		this.webappRoot = webappRoot;
		this.defaultMode = defaultMode;
		this.defaultUser = defaultUser;
		this.defaultPassword = defaultPassword;
		this.dnEncrypt = dnEncrypt;
		this.dnExts = dnExts;
		this.dnEncType = dnEncType;
		this.dirSeparationMode = dirSeparationMode;
		this.resinfVersion = resinfVersion;
		this.updateResourceMode = updateResourceMode;
		this.updateResourceUseYN = updateResourceUseYN;
		
		// Worked cases: separation "Y" with "defaes256" gives TMEZ256 (6); separation "N" with
		// "defaes128" gives AES128 (2); any other type keeps AES128.
		char ch = MIAPS_ENCRYPT_SEPARATOR_AES128;
		if("Y".equalsIgnoreCase(dirSeparationMode)){
			if("defaes128".equals(dnEncType)){
				ch = MIAPS_ENCRYPT_SEPARATOR_TMEZ128;
			}else if("defaes256".equals(dnEncType)){
				ch = MIAPS_ENCRYPT_SEPARATOR_TMEZ256;
			}
		}else{
			if("defaes128".equals(dnEncType)){
				ch = MIAPS_ENCRYPT_SEPARATOR_AES128;
			}else if("defaes256".equals(dnEncType)){
				ch = MIAPS_ENCRYPT_SEPARATOR_AES256;
			}
		}
		// Every separator is below 256, so ch >> 8 is 0: for ch = 2 the array is {0, 2}.
		encChecker = new byte[2];
		encChecker[1] = (byte) ch;
		encChecker[0] = (byte) (ch >> 8);
		
		// Logs the resolved settings, printing "****" instead of the password.
		if (log.isInfoEnabled()) {
			log.info(new StringBuilder("DistributionService is initialized.")
				.append("\nmiaps.distributor.root=").append(appRoot)
				.append("\nwebapp.distributor.root=").append(webappRoot)
				.append("\nmiaps.distributor.mode=").append(defaultMode)
				.append("\nmiaps.distributor.user=").append(defaultUser)
				.append("\nmiaps.distributor.password=").append(defaultPassword == null ? null : "****")
				.append("\nwebapp.download.encrypt=").append(dnEncrypt)
				.append("\nwebapp.download.encrypt.ext=").append(dnExts)
				.append("\nwebapp.download.encrypt.type=").append(dnEncType)
				.append("\nwebapp.distributor.dir.separation.mode.yn=").append(dirSeparationMode)
				.append("\nwebapp.resource.info.file.version=").append(resinfVersion)
				.append("\nwebapp.update.resource.mode=").append(updateResourceMode)
				.append("\nwebapp.update.resource.use.yn=").append(updateResourceUseYN)
				.append("\nwebapp.onesvc.buffer.size=").append(oneSvcBufferSize).toString());
				
		}
	}
	
	/**
	 * Only sets the status code; no body is written. A DistributionException supplies its own
	 * status and is not logged here, while any other throwable (or null) is logged and answered
	 * with 400.
	 */
	private void writeError(HttpServletResponse response, Throwable t) throws ServletException {
		try {
			int code = BAD_REQUEST;
			String msg = null;
			if (t == null) {
				msg = "UnknownError";
				log.error(msg);
			} else {
				msg = t.getMessage();
				if (t instanceof DistributionException) {
					code = ((DistributionException) t).getStatus();
				} else {
					log.error(msg, t);
				}
			}
			response.setStatus(code);
		} catch (Throwable e) {
			// If even setting the status fails, the error is rethrown as ServletException for the
			// container to handle.
			log.error("Can not execute response.sendError.", e);
			throw new ServletException(e);
		}
	}
	
	@SuppressWarnings("rawtypes")
	private void showHeaders(HttpServletRequest request) {
		if (log.isTraceEnabled()) {
			log.trace("DistributionService.showHeaders is called.");
		}
		Enumeration enumHeaders = request.getHeaderNames();
		StringBuilder sb = new StringBuilder("Http header: [\n");
		String headerName = null;
		String headerValue = null;
		while (enumHeaders.hasMoreElements()) {
			headerName = (String) enumHeaders.nextElement();
			headerValue = request.getHeader(headerName);
			sb.append("\t> ").append(headerName);
			sb.append(": ").append(headerValue).append("\n");
		}
		sb.append("]");
		log.debug(sb.toString());
	}

	/**
	 * Dispatches by servlet path and then clears the user id that processAuth or checkAuthKey may
	 * have stored in LogContext; a servlet path not named below gets no handler and an empty
	 * response.
	 */
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		if (log.isTraceEnabled()) {
			log.trace("DistributionService.service is called...");
		}
		if (log.isDebugEnabled()) {
			showHeaders(request);
		}
		
		// These request parts are logged at debug level; only servletPath and pathInfo steer the
		// dispatch.
		String contextPath = request.getContextPath();
		String pathInfo = request.getPathInfo();
		String pathTranslated = request.getPathTranslated();
		String servletPath = request.getServletPath();
		if (log.isDebugEnabled()) {
			StringBuilder sb = new StringBuilder("Request info: [\n");
			sb.append("\t> contextPath: ").append(contextPath).append("\n");
			sb.append("\t> pathInfo: ").append(pathInfo).append("\n");
			sb.append("\t> pathTranslated: ").append(pathTranslated).append("\n");
			sb.append("\t> servletPath: ").append(servletPath).append("\n");
			sb.append("]");
			log.debug(sb.toString());
		}
		
		// Both distributor paths use the cmd-parameter protocol; getFolderFile later reads the
		// servlet path again and resolves /webdistributor against webappRoot and /distributor
		// against appRoot.
		if("/distributor".equals(servletPath) || "/webdistributor".equals(servletPath)){
			doDistributorService(request, response);
		}else if("/player".equals(servletPath)){
			// Player requests download a file or rebuild Files.inf, without any auth key check.
			doFormDownloadService(request, response);
		}else if("/webapp".equals(servletPath)){
			// UpdateResource.jsp is not run when webapp.update.resource.use.yn is "N"
			if("N".equalsIgnoreCase(updateResourceUseYN) && pathInfo!=null && pathInfo.lastIndexOf("/UpdateResource.jsp")>-1){
				try {
					String msg = "Can not run 'UpdateResource.jsp' Servlet on this server.";
					responseErrorSelector(request, response, msg);
					log.error(msg+" pathInfo="+pathInfo);
				} catch (DistributionException de) {
					// With the deploy-service header, responseErrorSelector throws and the status
					// becomes 500; without it, the message is written as the body with the default
					// status.
					response.setStatus(de.getStatus());
				} catch (Throwable e) {
					writeError(response, e);
				}
				return;
			}else{
				// Any pathInfo containing "oneSvc" goes to the framed batch download; every other
				// webapp path goes to the single-file and index handler.
				if(pathInfo!=null && pathInfo.lastIndexOf("oneSvc")>-1 ){
					if(log.isDebugEnabled()) {
						log.debug("Distributor-oneSvc is called. pathInfo={}", pathInfo);
					}
					doWebAppFLDownloadService(request, response);
				}else{
					doWebAppDownloadService(request, response);
				}
			}
		}
		//초기화		
		LogContext.removeUserId();
	}
	
	private void doFormDownloadService(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		if (log.isTraceEnabled()) {
			log.trace("DistributionService.doFormDownloadService() is called...");
		}
		try {
			String pathInfo = request.getPathInfo();
			if (StringUtils.isBlank(pathInfo)) {
				String msg = "Invalid reqeust. request.getPathInfo() is null.";
				log.error(msg);
				throw new DistributionException(INTERNAL_SERVER_ERROR, msg);
			}
			
			String app = null;
			String file = null;
			int from = 0;
			int to = 0;
			// Worked split: "/demo/css/a.css" gives from = 1 and to = 9, so app = "demo/css" and
			// file = "a.css"; everything before the last slash counts as the folder.
			if (pathInfo.startsWith("/")) {
				from = 1;
			}
			to = pathInfo.lastIndexOf('/');
			// "/a.css" gives to = 0, which is not above from = 1, so a request without a folder is
			// rejected with 500.
			if (to <= from) {
				String msg = "Invalid reqeust. app folder is not exists.";
				log.error(msg + " pathInfo="+pathInfo);
				throw new DistributionException(INTERNAL_SERVER_ERROR, msg);
			}
			app = pathInfo.substring(from, to);
			from = to + 1;
			file = pathInfo.substring(from);
			if (pathInfo.endsWith("MakeInfo.jsp")) {
				pathInfo = getPathInfo(app, "makeinfo", file);
				doMakeInfo(request, response, app, file, pathInfo);
			} else {
				pathInfo = getPathInfo(app, "getfile", file);
				executeDownload(request, response, app, file, pathInfo, true, null);
			}
		} catch (DistributionException de) {
			writeError(response, de);
		} catch (Throwable e) {
			writeError(response, e);
		}
	}

	/**
	 * Rebuilds Files.inf for one folder under appRoot by a breadth-first walk, then writes
	 * Filev.inf with Files.inf's modification time and answers "OK"; the file and pathInfo
	 * arguments are not used.
	 */
	private void doMakeInfo(HttpServletRequest request, HttpServletResponse response,
			String folder, String file, String pathInfo) throws DistributionException, IOException {
		// Rejects folder values whose canonical path leaves appRoot, such as "../other", with 400
		// before anything is written.
		String rootPath = appRoot + "/" + folder;
		if (!isInsideRoot(appRoot, rootPath)) {
			throw new DistributionException(BAD_REQUEST, "Invalid app folder - " + folder);
		}
		// Files information, exclude all client information
		File filesInf = new File(rootPath + "/" + "Files.inf");
		
		// Only presence matters: any value, even an empty one, keeps the top-level Work directory
		// in the listing.
		String includeWork = request.getParameter("include_work");
		
		// arr is a FIFO queue of directory paths relative to rootPath, seeded with "" for the
		// root, so directories are visited breadth first.
		ArrayList<String> arr = new ArrayList<String>();
		arr.add("");
		PrintWriter filesWriter = null;
		try {
			filesWriter = new PrintWriter(new FileOutputStream(filesInf), true);
			while (arr.size() > 0) {
				String sDir = arr.get(0) + "";
				arr.remove(0);
				String sCurrPath = rootPath;
				if (!sDir.equals("")) {
					sCurrPath += "/" + sDir;
				}
				File curDir = new File(sCurrPath);
				if (!curDir.isDirectory()) {
					continue;
				}
	
				File[] list = curDir.listFiles();
				// flag makes the "[dir]" section header print once per directory, just before its
				// first listed file, so a directory without listed files gets no section.
				int flag = 0;
				for (int i = 0; list != null && i < list.length; i++) {
					String sName = list[i].getName();
					if (list[i].isDirectory()) {
						// check directories
						if (sName.equalsIgnoreCase("Backup")) {
							continue;
						}
						// At the top level only, Bin, Cache, Log and (unless include_work is
						// present) Work are not descended into; Backup is skipped at every depth.
						if (sDir.equals("")
								&& (sName.equalsIgnoreCase("Bin")
										|| sName.equalsIgnoreCase("Cache")
										|| sName.equalsIgnoreCase("Log") 
										|| (sName.equalsIgnoreCase("Work") && includeWork == null))) {
							continue;
						}
						// Builds the child's relative path, e.g. sDir "css" and child "img" give
						// "css/img", and queues it.
						sName = sDir;
						if (!sName.equals("")) {
							sName += "/";
						}
						sName += list[i].getName();
						arr.add(sName);
					} else {
						// check files
						if (!list[i].isFile()) {
							continue;
						}
						// Files directly in the root are never listed, which also keeps Files.inf
						// and Filev.inf out of their own listing.
						if (sDir.equals("")) {
							continue;
						}
						if (sName.equalsIgnoreCase("Client.ini")
								|| sName.equalsIgnoreCase("Design.ini")) {
							continue;
						}
						String sText = "";
						if (flag < 1) {
							// Section names use backslashes: "css/img" becomes "[css\img]", the
							// same form getInfFolderFile builds when a file is later deleted.
							sText = "[" + sDir.replace('/', '\\') + "]";
							filesWriter.println(sText);
						}
						flag = 1;
						String sDate = getFileDt(list[i]);
						long size = list[i].length();
						// Entry format is name=size;date with the date as yyyyMMdd:HHmmss from the
						// file's last-modified time, e.g. "a.css=120;<date>".
						sText = sName + "=" + size + ";" + sDate;
						filesWriter.println(sText);
					}
				}
			}
		} catch (Exception e) {
			log.error("Can not execute MakeInfo.jsp (Files.inf)", e);
			throw new DistributionException(INTERNAL_SERVER_ERROR, "File Writing Error : " + rootPath + "/Files.inf", e);
		} finally {
			if (filesWriter != null) {
				filesWriter.close();
			}
		}
		// Files time information
		PrintWriter filevInf = null;
		try {
			// Filev.inf records the modification time of the finished Files.inf, so it must be
			// written after the writer above has been closed.
			String sDate = getFileDt(filesInf);
			String sText = "[Files.inf]\r\nUpdate=" + sDate;
			File file_v = new File(rootPath + "/" + "Filev.inf");
			filevInf = new PrintWriter(new FileOutputStream(file_v), true);
			filevInf.println(sText);
		} catch(Exception e) {
			log.error("Can not execute MakeInfo.jsp (Filev.inf)", e);
			throw new DistributionException(INTERNAL_SERVER_ERROR, "File Writing Error : " + rootPath + "/Filev.inf", e);
		} finally {
			if (filevInf != null) {
				filevInf.close();
			}
		}
		// Answers a plain "OK", unlike the "[OK]" written by the distributor commands.
		response.getWriter().println("OK");
		if (log.isInfoEnabled()) {
			log.info(folder + "/MakeInfo.jsp is executed.");
		}
	}
	
	/**
	 * Formats the last-modified time as yyyyMMdd:HHmmss, the date form used in Files.inf and in
	 * the file date stored by saveDatabaseFile.
	 */
	private String getFileDt(File f) {
		long l = f.lastModified();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd':'HHmmss");
		return formatter.format(new java.util.Date(l));
	}
	
	/**
	 * Current time as yyyyMMddHHmmss, stored as the update time of database file records.
	 */
	private String getCurrDt() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		return formatter.format(new java.util.Date());
	}
	
	/**
	 * Handles the cmd protocol: app, cmd and file come from request parameters, each command runs
	 * its own auth check (except auth itself), and any error becomes a status through writeError.
	 */
	private void doDistributorService(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		if (log.isTraceEnabled()) {
			log.trace("DistributionService.doDistributorService() is called...");
		}
		try {
			String app = request.getParameter("app");
			String cmd = request.getParameter("cmd");
			String file = request.getParameter("file");
			// Trims one leading and one trailing slash, so "/demo/" becomes "demo".
			if (StringUtils.isNotBlank(app) && app.charAt(0) == '/') {
				app = app.substring(1);
			}
			if (StringUtils.isNotBlank(app)) {
				int lIndex = app.length() - 1;
				if (app.charAt(lIndex) == '/') {
					app = app.substring(0, lIndex);
				}
			}
			
			// "/app/cmd/file" is built only for logs and error text, e.g. "/demo/getfile/a.txt";
			// with no file it ends at the cmd.
			String pathInfo = getPathInfo(app, cmd, file);
			if (log.isInfoEnabled()) {
				log.info(pathInfo + " requested.");
			}
			if ("auth".equals(cmd)) {
				processAuth(request, response, app, pathInfo);
			} else if ("getfile".equals(cmd)) {
				processFileDown(request, response, app, file, pathInfo);
			} else if ("getfileenc".equals(cmd)) {
				processFileDownEnc(request, response, app, file, pathInfo);
			} else if ("putfile".equals(cmd)) {
				processFileUpload(request, response, app, pathInfo);
			} else if ("delfile".equals(cmd)) {
				processFileDelete(request, response, app, file, pathInfo, true);
			} else if ("delete".equals(cmd)) {
				processFileDelete(request, response, app, file, pathInfo, false);
			} else if ("makeinfo".equals(cmd)) {
				processMakeInfo(request, response, app, file, pathInfo);
			} else {
				// multipart upload request carries app and cmd in its body
				if (FileUploader.isMultipartFormData(request)) {
					processFileUpload(request, response, null, null);
				} else {
					String msg = "Invalid cmd requested.";
					log.error(msg + " - " + cmd);
					throw new DistributionException(BAD_REQUEST, msg);
				}
			}
		} catch (DistributionException de) {
			writeError(response, de);
		} catch (Throwable e) {
			writeError(response, e);
		}
	}
	
	/**
	 * Checks the client-key header against the folder's configured user and password and, on
	 * success, returns an encrypted auth key header plus "[OK]"; every failure is 401.
	 */
	protected void processAuth(HttpServletRequest request, HttpServletResponse response,
			String folder, String pathInfo) throws Exception {
		String confUserId = MinkConfig.getConfig().get("miaps.distributor." + folder + ".user");
		String confPassword = MinkConfig.getConfig().get("miaps.distributor." + folder + ".password");
		
		if (log.isDebugEnabled()) {
			log.debug(pathInfo + " (config user): id=" + confUserId + ", pwd=" + (confPassword == null ? null : "****"));
		}
		
		// Per-folder credentials win; blank ones fall back to defaultUser and defaultPassword, and
		// no user at all is a 401.
		if (StringUtils.isBlank(confUserId)) {
			confUserId = this.defaultUser;
		}
		if (StringUtils.isBlank(confPassword)) {
			confPassword = this.defaultPassword;
		}
		if (StringUtils.isBlank(confUserId)) {
			log.error("Configuration error: " + folder);
			throw new DistributionException(UNAUTHORIZED, "No auth user is configured.");
		}
		
		String clientKey = request.getHeader("MiAPS-Client-Key");
		String encType = request.getHeader("MiAPS-Encoding-Type");
		if (log.isDebugEnabled()) {
			log.debug(pathInfo + " : clientKey=" + clientKey + ", encType=" + encType);
		}
		if (StringUtils.isNotBlank(clientKey)) {
			// The header value is RC4-decrypted into fields separated by the backspace character:
			// user id first, password second.
			clientKey = RC4Encryptor.decrypt(clientKey);
			if (log.isDebugEnabled()) {
				log.debug(pathInfo + " (decrypted): clientKey=****");
			}
			// A decrypted key without a separator yields a one-element array, so userInfo[0]
			// always exists; the password check below looks at the length.
			String[] userInfo = clientKey.split("\b");
			
			// The user id is stored in LogContext before validation, so failure logs carry it;
			// service() removes it after the request.
			LogContext.setUserId(userInfo[0]);
			
			if (log.isDebugEnabled()) {
				log.debug(pathInfo + " (requested user): id=" + userInfo[0]
						+ ", pwd=" + (userInfo.length > 1 ? "****" : "<null>"));
			}
			if (!confUserId.equals(userInfo[0])) {
				String msg = "User-ID is not valid.";
				log.error(msg + " - " + userInfo[0]);
				throw new DistributionException(UNAUTHORIZED, msg);
			}
			// The password is required only when one is configured; then a missing second field or
			// a mismatch gives 401.
			if (StringUtils.isNotBlank(confPassword)) {
				if (userInfo.length < 2 || !confPassword.equals(userInfo[1])) {
					String msg = "Password is not valid.";
					log.error(msg + " - " + (userInfo.length < 2 ? "<NULL>" : "****"));
					throw new DistributionException(UNAUTHORIZED, msg);
				}
			}
			
			// The auth key is the decrypted client key re-encrypted with the configured password
			// encryptor; checkAuthKey decrypts it and splits it the same way.
			String authKey = MinkConfig.getConfig().getPasswordEncryptorObject().encrypt(clientKey);
			if (log.isDebugEnabled()) {
				log.debug(pathInfo + " : MiAPS-Auth-Key=" + authKey);
			}
			response.setHeader("MiAPS-Auth-Key", authKey);
			response.getWriter().write("[OK]");
			if (log.isInfoEnabled()) {
				log.info(userInfo[0] + " is authorized to " + folder);
			}
		} else {
			// A blank client-key header is refused with 401.
			String msg = "MiAPS-Client-Key is invalid.";
			log.error(msg + " - " + clientKey);
			throw new DistributionException(UNAUTHORIZED, msg);
		}
	}
	
	/**
	 * Checks the auth key, then downloads with forPlayer false, so the attachment name keeps its
	 * directory part and no webapp encryption applies.
	 */
	protected void processFileDown(HttpServletRequest request, HttpServletResponse response,
			String folder, String file, String pathInfo) throws DistributionException {
		if (log.isTraceEnabled()) {
			log.trace("DistributionService.processFileDown() is called...");
		}
		String userId = checkAuthKey(request, folder, pathInfo);
		executeDownload(request, response, folder, file, pathInfo, false, userId);
	}
	
	/**
	 * Download file with the player file name handling
	 */
	protected void processFileDownEnc(HttpServletRequest request, HttpServletResponse response,
			String folder, String file, String pathInfo) throws DistributionException {
		if (log.isTraceEnabled()) {
			log.trace("DistributionService.processFileDownEnc() is called...");
		}
		// Same as processFileDown but with forPlayer true, so only the last path segment names the
		// attachment.
		String userId = checkAuthKey(request, folder, pathInfo);
		executeDownload(request, response, folder, file, pathInfo, true, userId);
	}
	
	/**
	 * The per-folder mode setting wins over defaultMode; callers treat any value other than
	 * "database" as local files.
	 */
	private String getFileMode(String folder) {
		String mode = MinkConfig.getConfig().get("miaps.distributor." + folder + ".mode");
		if (StringUtils.isBlank(mode)) {
			mode = this.defaultMode;
		}
		return mode;
	}
	
	/**
	 * Picks database or local storage by folder mode; every failure, including a
	 * DistributionException from below, is rewrapped as 500 with the cause's message.
	 */
	private void executeDownload(HttpServletRequest request, HttpServletResponse response,
			String folder, String file, String pathInfo, boolean forPlayer, String userId) throws DistributionException {
		String mode = getFileMode(folder);
		try {
			if (MODE_DATABASE.equals(mode)) {
				downloadDatabaseFile(request, response, folder, file, pathInfo, forPlayer, userId);
			} else {
				downloadLocalFile(request, response, folder, file, pathInfo, forPlayer, userId);
			}
		} catch (Throwable e) {
			log.error("Can not download file - " + folder + "/" + file, e);
			throw new DistributionException(INTERNAL_SERVER_ERROR, e.getMessage(), e);
		}
	}
	
	/**
	 * Streams one local file to the response, encrypting it first only under the webapp conditions
	 * tested below; callers have already passed the auth check where one applies.
	 */
	private void downloadLocalFile(HttpServletRequest request, HttpServletResponse response,
			String folder, String file, String pathInfo, boolean forPlayer, String userId) throws Exception {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		FileInputStream fis = null;
		
		try {
			// getFolderFile URL-decodes the name and throws IllegalArgumentException when the
			// result leaves the root, which executeDownload turns into 500.
			String downFile = getFolderFile(request, folder, file);
			if (log.isDebugEnabled()) {
				log.debug("Download(File) start - " + downFile);
			}
			File f = new File(downFile);
			// Existence is checked before any header is set, so a missing file does not leave
			// attachment headers on the error response.
			if (!f.isFile() || !f.exists()) {
				log.error(folder + "/" + file + " is not exists in file list.");
				// check file exists before response header setting
				throw new DistributionException(INTERNAL_SERVER_ERROR,
						"No file exists - " + folder + "/" + file);
			}
			setResponseHeader(response, file, forPlayer);
			
			/** file이 암호화가 필요한지 확인하기 위해서 현재 servletPath를 받아온다. */
			String servletPath = request.getServletPath();
			
			// Encryption applies only when the servlet path is /webapp, forPlayer is true,
			// encryption is "true" and separation mode is "N"; in separation mode the files served
			// were already produced from .tmez sources by copyAppResFiles.
			if("/webapp".equals(servletPath)) {
				// /webapp 요청이면서 encrypt 설정이 true인 경우만 특정 파일을 암호화한다.
				if(forPlayer && "true".equalsIgnoreCase(dnEncrypt) && dirSeparationMode.equalsIgnoreCase("N")){
					String fNm = f.getName();
					// The extension is the text after the last dot; a name without a dot yields
					// the whole name, which then must match a list item exactly.
					String extNm = fNm.substring(fNm.lastIndexOf(".") + 1);
					if(isDnExt(extNm)) {
						if(log.isDebugEnabled()) {
							log.debug("++ encrypt setting true, run encrypt, extNm: " + extNm + ", servletPath: " + servletPath);
						}
						//설정된 ext에 일치하는 파일이 있다면 암호화한다.
						fis = new FileInputStream(f);
						// The whole file is read into memory because the encryptor works on a
						// complete byte array.
						byte[] byteFile = IOUtils.toByteArray(fis);
						byte[] encByteFile = ProtocolEncryptorHelper.encrypt(byteFile, null, this.dnEncType);
						// 암호화한 할시 암호화 체커용 바이트 배열을 byteFile 앞 쪽에 붙여줘야 한다.
						byte[] sendData = ArrayUtils.addAll(encChecker, encByteFile);
						// Content length counts the two encChecker bytes plus the ciphertext, not
						// the original file size.
						response.setContentLength(sendData.length);	//length 설정
						in = new BufferedInputStream(new ByteArrayInputStream(sendData));
					}else {
						if(log.isDebugEnabled()) {
							log.debug("++ encrypt setting" + dnEncrypt + ", do not encrypt, extNm: " + extNm + ", servletPath: " + servletPath);
						}
						response.setContentLength((int) f.length());
						fis = new FileInputStream(f);
						in = new BufferedInputStream(fis);
					}
				}else {
					if(log.isDebugEnabled()) {
						log.debug("++ encrypt setting false, do not encrypt, servletPath: " + servletPath);
					}
					response.setContentLength((int) f.length());
					fis = new FileInputStream(f);
					in = new BufferedInputStream(fis);
				}					
			}else {
				if(log.isDebugEnabled()) {
					log.debug("++ encrypt setting false, do not encrypt, servletPath: " + servletPath);
				}
				response.setContentLength((int) f.length());
				fis = new FileInputStream(f);
				in = new BufferedInputStream(fis);
			}
			
			out = new BufferedOutputStream(response.getOutputStream());
			IOUtils.copy(in, out);
			out.flush();
			if (log.isDebugEnabled()) {
				log.debug("Download(File) end - " + downFile);
			}
			if (log.isInfoEnabled()) {
				log.info(folder + "/" + file + " is downloaded from file.");
			}
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					if (log.isWarnEnabled()) {
						log.warn("Can not close input stream for " + pathInfo, e);
					}
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					if (log.isWarnEnabled()) {
						log.warn("Can not close fileinputstream for " + pathInfo, e);
					}
				}
			}
		}
	}
	
	/**
	 * Sends a database-stored file by concatenating its part rows; when no rows exist for the path
	 * it falls back to the local file.
	 */
	private void downloadDatabaseFile(HttpServletRequest request, HttpServletResponse response,
			String folder, String file, String pathInfo, boolean forPlayer, String userId) throws Exception {
		BufferedOutputStream out = null;
		
		// The database key is folder plus the decoded name, e.g. "demo" and "css%2Fa.css" give
		// "demo/css/a.css".
		String filePath = folder + "/" + URLDecoder.decode(file, "UTF-8");
		DistributionMgr mgr = ApplicationContextUtil.getBean("server.distributionMgr", DistributionMgr.class);

		// Parts are written in the order the manager returns them; rows whose content is null are
		// skipped with a warning.
		List<Map<String, Object>> distFiles = mgr.selectDistributionFilePart(filePath);
		if (distFiles != null && distFiles.size() > 0) {
			if (log.isDebugEnabled()) {
				log.debug("Download(DB) start - " + filePath);
			}
			int writeLenth = 0;
			setResponseHeader(response, file, forPlayer);
			out = new BufferedOutputStream(response.getOutputStream());
			for (Map<String, Object> m : distFiles) {
				byte[] conts = getBytesFileContents(m);
				if (conts == null) {
					if (log.isWarnEnabled()) {
						log.warn(filePath + " is <NULL> in DB.");
					}
					continue;
				}
				if (file.endsWith("Upload.inf") && log.isDebugEnabled()) {
					log.debug("Upload.inf =[" + new String(conts) + "]");
				}
				out.write(conts);
				writeLenth += conts.length;
			}
			out.flush();
			// writeLenth counts bytes actually written; zero after all rows means every row was
			// null, which is reported as 404.
			if (writeLenth <= 0) {
				String msg = "No download contents are saved in database.";
				log.error(filePath + "- " + msg);
				throw new DistributionException(NOT_FOUND, msg);
			}
			if (log.isDebugEnabled()) {
				log.debug("Download(DB) end - " + filePath);
			}
			if (log.isInfoEnabled()) {
				log.info(folder + "/" + file + " is downloaded from database.");
			}
		} else {
			if (log.isWarnEnabled()) {
				log.warn(filePath + " is not exists in database. Use local file.");
			}
			downloadLocalFile(request, response, folder, file, pathInfo, forPlayer, userId);	// Use local file
		}
	}
	
	/**
	 * The content column is looked up in lower case, then upper case, to accept either spelling. A
	 * byte[] is returned as is and a Blob is copied into memory; null returns null and any other
	 * type fails the cast with ClassCastException.
	 */
	private byte[] getBytesFileContents(Map<String, Object> m) throws SQLException, IOException {
		Object objConts = m.get("file_contents");
		if (objConts == null) {
			objConts = m.get("FILE_CONTENTS");
		}
		byte[] conts = null;
		if (objConts instanceof byte[]) {
			conts = (byte[]) objConts;
		} else if (objConts instanceof Blob) {
			ByteArrayOutputStream out = null;
			InputStream in = null;
			try {
				out = new ByteArrayOutputStream();
				in = ((Blob) objConts).getBinaryStream();
				IOUtils.copy(in, out);
				conts = out.toByteArray();
			} finally {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			}
		} else {
			// should not enter here
			conts = (byte[]) objConts;
		}
		return conts;
	}
	
	/**
	 * With forPlayer, only the text after the last '/' is kept when that slash is past index 0, so
	 * "css/a.css" becomes "a.css"; the name is URL-encoded with the configured default encoding.
	 */
	private void setResponseHeader(HttpServletResponse response, String fileName, boolean forPlayer) throws Exception {
		if (forPlayer) {
			int idx = fileName.lastIndexOf('/');
			if (idx > 0) {
				fileName = fileName.substring(idx + 1);
			}
		}
		response.setContentType("application/octet-stream");
		response.setHeader("Content-Disposition", "attachment; filename=\""
				+ URLEncoder.encode(fileName, MinkConfig.getConfig().getDefaultEncoding()) + "\"");
	}
	
	/**
	 * e.g. ("demo", "getfile", "a.txt") gives "/demo/getfile/a.txt" and a null file gives
	 * "/demo/getfile".
	 */
	private String getPathInfo(String app, String cmd, String file) {
		return new StringBuilder("/").append(app).append("/")
				.append(cmd).append((file == null ? "" : ("/" + file)))
				.toString();
	}
	
	/**
	 * Get folder file
	 * 
	 * @param request
	 * @param folder
	 * @param file
	 * @return
	 */
	private String getFolderFile(HttpServletRequest request, String folder, String file) {
		String resPath = "";
		
		/** roots path 변환 문제로 /webapp을 요청한 servletPath를 추가적으로 받아온다 */
		String servletPath = request.getServletPath();
		
		String fileName = "";
		try {
			// Names arrive URL-encoded; if decoding is refused the raw text is used unchanged.
			fileName = URLDecoder.decode(file, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			fileName = file;
		}
		
		String root = null;
		// /webapp and /webdistributor resolve against webappRoot, everything else against appRoot;
		// a blank file yields the folder path itself, which the index-update code relies on.
		if("/webapp".equals(servletPath) || "/webdistributor".equals(servletPath)) {
			root = webappRoot;
			resPath = webappRoot + "/" + folder + (StringUtils.isBlank(file) ? "" : "/"+fileName);
		}else {
			root = appRoot;
			resPath = appRoot + "/" + folder + (StringUtils.isBlank(file) ? "" : "/"+fileName);
		}
		
		// Example: folder "demo" and file "..%2F..%2Fx" decode to "../../x", whose canonical path
		// is outside root, so this throws IllegalArgumentException.
		if (!isInsideRoot(root, resPath)) {
			throw new IllegalArgumentException("Invalid file path - " + folder + "/" + fileName);
		}
		
		return resPath;
	}
	
	/**
	 * Compares canonical paths, which resolve ".." and symbolic links, and gives the base a
	 * trailing separator so "/data/web2/x" is not inside "/data/web". I/O errors count as outside,
	 * and the root itself is outside too, because "/data/web" does not start with "/data/web/".
	 */
	private boolean isInsideRoot(String root, String path) {
		try {
			String base = new File(root + "/").getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return target.startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Exact, case-sensitive match after trimming each list item: "js" matches " js" in the list,
	 * while "JS" does not.
	 */
	private boolean isDnExt(String extNm) {
		for (String ext : this.dnExts.split(",")) {
			if (ext.trim().equals(extNm)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Validates the auth key header issued by processAuth against the folder's configured user and
	 * password, stores the user id in LogContext, and returns it; every failure is 401.
	 */
	private String checkAuthKey(HttpServletRequest request, String folder, String pathInfo) throws DistributionException {
		String confUserId = MinkConfig.getConfig().get("miaps.distributor." + folder + ".user");
		String confPassword = MinkConfig.getConfig().get("miaps.distributor." + folder + ".password");
		
		if (log.isDebugEnabled()) {
			log.debug(pathInfo + " (config user): id=" + confUserId + ", pwd=" + (confPassword == null ? null : "****"));
		}
		
		if (StringUtils.isBlank(confUserId)) {
			confUserId = this.defaultUser;
		}
		if (StringUtils.isBlank(confPassword)) {
			confPassword = this.defaultPassword;
		}
		
		String authKey = request.getHeader("MiAPS-Auth-Key");
		if (StringUtils.isBlank(authKey)) {
			String msg = "MiAPS-Auth-Key header is not valid.";
			log.error(msg + " - " + authKey);
			throw new DistributionException(UNAUTHORIZED, "MiAPS-Auth-Key header is not valid.");
		}
		
		String[] userInfo = null;
		try {
			// Decrypts with the same password encryptor processAuth used and splits on the
			// backspace character; any decryption failure becomes 401.
			String decryptedUserInfo = MinkConfig.getConfig().getPasswordEncryptorObject().decrypt(authKey);
			userInfo = decryptedUserInfo.split("\b");
		} catch (Exception e) {
			log.error("MiAPS-Auth-Key can not be decrypted. - " + authKey, e);
			throw new DistributionException(UNAUTHORIZED, e.getMessage(), e);
		}
		
		LogContext.setUserId(userInfo[0]);
		
		// The key's user id must equal the configured (or default) user exactly.
		if (!userInfo[0].equals(confUserId)) {
			String msg = "MiAPS-Auth-Key.userId is not valid.";
			log.error(msg + " - " + userInfo[0]);
			throw new DistributionException(UNAUTHORIZED, msg);
		}
		// Only a non-blank second field is compared with the configured password; a mismatch there
		// is 401.
		if (userInfo.length > 1 && StringUtils.isNotBlank(userInfo[1])
				&& !userInfo[1].equals(confPassword)) {
			String msg = "MiAPS-Auth-Key.password is not valid.";
			log.error(msg + " - " + (userInfo.length > 1 ? "****" : "<NULL>"));
			throw new DistributionException(UNAUTHORIZED, msg);
		}
		if (log.isInfoEnabled()) {
			log.info(pathInfo + " is authorized to " + userInfo[0]);
		}
		return userInfo[0];
	}
	
	/**
	 * Saves every uploaded file part to local storage or the database, then answers "[OK]"; temp
	 * files are removed in every outcome.
	 */
	protected void processFileUpload(HttpServletRequest request, HttpServletResponse response,
			String folder, String pathInfo) throws DistributionException {
		HashMap<String, Object> params = null;
		FileUploader uploader = new FileUploader();
		try {
			// A null folder means the multipart body carries app and cmd, so the body is parsed
			// before the auth check; otherwise auth is checked first and the body is parsed
			// afterwards.
			if (folder == null) {
				params = uploader.parseMultipartFormData(request);
				String app = (String) params.get("app");
				String cmd = (String) params.get("cmd");
				pathInfo = getPathInfo(app, cmd, null);
				folder = app;
				if (!"putfile".equals(cmd)) {
					String msg = "Invalid cmd(needed 'putfile').";
					log.error(msg + " - " + cmd);
					throw new DistributionException(BAD_REQUEST, msg);
				}
			}
			
			String userId = checkAuthKey(request, folder, pathInfo);
			
			if (params == null) {
				params = uploader.parseMultipartFormData(request);
			}
			if (params.size() <= 0) {
				String msg = "No file to upload.";
				log.error(msg);
				throw new DistributionException(BAD_REQUEST, msg);
			}
			
			// dt 파라미터 값으로 업로드 파일의 수정일을 지정한다.
			String dt = request.getParameter("dt");
			// dt (yyyyMMddHHmmss) sets the modification time of the temp file for the part named
			// "hybridFile"; saveLocalFile keeps it through copyFile's date preservation and
			// saveDatabaseFile stores it through getFileDt.
			if(dt!=null) {
				//파라미터 dt 가 있으면
				//multi part 요청을 분석하여 http 입력 파라메터를 받아온다.
				FileInfo tmpFileInfo = (FileInfo)params.get("hybridFile");						
				//분석된 http 파라메터에 의해 업로드된 임시파일이 생성된다. 
				File tmpFile = new File(tmpFileInfo.uploadedTempFile);
				if (log.isDebugEnabled()) {
					log.debug("+-- tmpFile created time:"+tmpFile.lastModified());
				}
				
				//파라메터 dt 로 받은 값을 날짜로 변환하여, 임시 업로드 파일의 수정일을 맞추어 준다.
				long localFileTime = dateToMill(dt);
				// dateToMill returns 0 when dt cannot be parsed, which leaves the temp file's time
				// unchanged.
				if (localFileTime > 0) {
					tmpFile.setLastModified(localFileTime);
				}
				if (log.isDebugEnabled()) {
					log.debug("+-- tmpFile modified time:"+tmpFile.lastModified());
				}
			}

			Iterator<String> iter = params.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				Object value = params.get(key);
				
				// Plain text fields (String or String[]) are skipped; only FileInfo values are
				// saved.
				if (!(value instanceof FileInfo)) {
					if (log.isDebugEnabled()) {
						log.debug("Not a file. Skip - " + value);
					}
					continue;
				}
				
				FileInfo fileInfo = (FileInfo) value;
				if (log.isDebugEnabled()) {
					log.debug("Save uploaded file - " + fileInfo.uploadedTempFile);
				}
				if (StringUtils.isBlank(fileInfo.uploadedTempFile)) {
					if (log.isDebugEnabled()) {
						log.debug("No uploadedTempFile exists. Skip - " + value);
					}
					continue;
				}
				
				String mode = getFileMode(folder);
				if (MODE_DATABASE.equals(mode)) {
					saveDatabaseFile(request, folder, fileInfo, userId);
				} else {
					saveLocalFile(request, folder, fileInfo, userId);
				}
			}
			response.getWriter().write("[OK]");
		} catch (DistributionException de) {
			// Rethrown unchanged so its status survives; other throwables become 500.
			throw de;
		} catch (Throwable e) {
			log.error("Can not save uploaded file.", e);
			throw new DistributionException(INTERNAL_SERVER_ERROR, e.getMessage(), e);
		} finally {
			// When no file part was saved, tempDir is still null, and removeTempFiles logs the
			// failure instead of throwing.
			try {
				uploader.removeTempFiles();
				if (log.isInfoEnabled()) {
					log.info("Temp files are removed.");
				}
			} catch (Exception ignore) { }
		}
	}

	/**
	 * Copies one uploaded temp file to its place under the folder, keeping the sent relative path,
	 * then makes it executable.
	 */
	private void saveLocalFile(HttpServletRequest request, String folder, FileInfo fileInfo, String userId)
			throws IOException {
		String target = getFolderFile(request, folder, fileInfo.filePath);
		File tempFile = new File(fileInfo.uploadedTempFile);
		File targetFile = new File(target);
		if (log.isDebugEnabled()) {
			log.debug("Copy uploaded file to - " + targetFile.getAbsolutePath());
		}
		// copyFile with true keeps the temp file's modification time (possibly set from dt) and
		// creates missing parent directories.
		FileUtils.copyFile(tempFile, targetFile, true);
		if (log.isInfoEnabled()) {
			log.info(folder + "/" + fileInfo.filePath + " is saved to file list.");
		}
		try {
			// Uploaded files are made executable: writeResInfoFile lists files that have no
			// .tmz/.tmez companion only when canExecute is true.
			if(OS.indexOf("win") >= 0){
				targetFile.setExecutable(true);
			}else{
				Files.setPosixFilePermissions(targetFile.toPath(), PosixFilePermissions.fromString("rwxr-xr--"));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores an uploaded file as part rows plus one metadata row keyed by folder/decoded path,
	 * replacing the parts of an existing entry.
	 */
	private void saveDatabaseFile(HttpServletRequest request, String folder, FileInfo fileInfo, String userId)
			throws Exception {
		File tempFile = new File(fileInfo.uploadedTempFile);
		long fileSize = tempFile.length();
		// Worked count: 70000 bytes gives 70000 / 65535 = 1, plus 1 for the 4465-byte remainder,
		// so partCnt = 2, matching the rows insertDistributionFilePart writes.
		int partCnt = (int) fileSize / DATA_LIMIT + (fileSize % DATA_LIMIT > 0 ? 1 : 0);
		// names arrive URL-encoded, as the file mode's getFolderFile decodes them
		String decodedPath = URLDecoder.decode(fileInfo.filePath, "UTF-8");
		String filePath = folder + "/" + decodedPath;
		String appNm = folder;
		// For "css/sub/a.css" folderNm is "css/sub" and upFolderNm is "css"; a file at the top
		// gives "" for both.
		String folderNm = getParent(decodedPath);
		String upFolderNm = getParent(folderNm);
		String fileNm = URLDecoder.decode(fileInfo.fileName, "UTF-8");
		String fileDt = getFileDt(tempFile);
		
		InputStream in = null;
		try {
			boolean deleteFirst = false;
			DistributionMgr mgr = ApplicationContextUtil.getBean("server.distributionMgr", DistributionMgr.class);
			// An existing metadata row decides both that old parts are deleted first and that the
			// row is updated rather than inserted.
			List<Map<String, Object>> distFiles = mgr.selectDistributionFiles(filePath);
			
			if (distFiles != null && distFiles.size() > 0) {
				deleteFirst = true;
			}
			in = new FileInputStream(tempFile);
			// Parts are written before the metadata row, so an exception during the parts leaves
			// the metadata untouched.
			insertDistributionFilePart(mgr, in, filePath, deleteFirst);
			if (distFiles != null && distFiles.size() > 0) {
				mgr.updateDistributionFiles(filePath, appNm, folderNm, upFolderNm, fileNm, fileDt, fileSize, partCnt, getCurrDt(), userId);
				deleteFirst = true;
			} else {
				mgr.insertDistributionFiles(filePath, appNm, folderNm, upFolderNm, fileNm, fileDt, fileSize, partCnt, getCurrDt(), userId);
			}
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignore) { }
			}
		}
	}
	
	/**
	 * Splits the stream into numbered rows of at most DATA_LIMIT bytes, optionally deleting the
	 * path's old rows first; also used to rewrite index files kept in the database.
	 */
	private void insertDistributionFilePart(DistributionMgr mgr, InputStream in,
			String filePath, boolean deleteFirst) throws Exception {
		if (deleteFirst) {
			int deleted = mgr.deleteDistributionFilePart(filePath);
			if (log.isDebugEnabled()) {
				log.debug(filePath + ": file parts deleted=" + deleted);
			}
		}
		int fileSeq = 0;
		byte[] fileContents = new byte[DATA_LIMIT];
		int readed = 0;
		BufferedInputStream bin = new BufferedInputStream(in);
		// IOUtils.read keeps reading until the buffer holds DATA_LIMIT bytes or the stream ends,
		// so every part but the last is exactly 65535 bytes; sequence numbers start at 1.
		while ((readed = IOUtils.read(bin, fileContents, 0, DATA_LIMIT)) > 0) {
			++fileSeq;
			if (filePath.endsWith("Upload.inf") && log.isDebugEnabled()) {
				log.debug("Upload.inf =[" + new String(fileContents, 0, readed) + "].length=" + readed);
			}
			// fileContents is reused for every row; readed tells the manager how many of its bytes
			// are valid.
			mgr.insertDistributionFilePart(filePath, fileSeq, fileContents, readed);
		}
		// Empty input is an error, raised after any old parts have already been deleted.
		if (fileSeq == 0) {
			String msg = filePath + " can not save to database. Contents <NULL>";
			log.error(msg);
			throw new DistributionException(INTERNAL_SERVER_ERROR, msg);
		}
		if (log.isDebugEnabled()) {
			log.debug(filePath + " is saved to database. rows=" + fileSeq);
		}
	}
	
	/**
	 * Returns the text before the last slash after turning backslashes into slashes; no slash, or
	 * a slash only at index 0, gives "".
	 */
	private String getParent(String path) {
		path = path.replaceAll("\\\\", "/");
		int idx = path.lastIndexOf('/');
		if (idx > 0) {
			String parent = path.substring(0, idx);
			return parent;
		}
		return "";
	}

	/**
	 * Deletes one file after the auth check; fromStudio is true for cmd "delfile" and false for
	 * "delete", which also updates the index files.
	 */
	protected void processFileDelete(HttpServletRequest request, HttpServletResponse response,
			String folder, String file, String pathInfo, boolean fromStudio) throws DistributionException {
		if (log.isTraceEnabled()) {
			log.trace("DistributionService.processFileDelete() is called...");
		}
		// The returned user id is not used here; the call matters for its 401 failures and for
		// LogContext.
		checkAuthKey(request, folder, pathInfo);
		
		String mode = getFileMode(folder);
		
		try {
			// Database mode deletes the part rows and then the metadata row; local mode deletes
			// the file only when it exists and is a regular file.
			if (MODE_DATABASE.equals(mode)) {
				DistributionMgr mgr = ApplicationContextUtil.getBean("server.distributionMgr", DistributionMgr.class);
				String filePath = folder + "/" + URLDecoder.decode(file, "UTF-8");
				// delete rows
				mgr.deleteDistributionFilePart(filePath);
				mgr.deleteDistributionFiles(filePath);
			} else {
				String strFile = getFolderFile(request, folder, file);
				File f = new File(strFile);
				if (f.exists() && f.isFile()) {
					f.delete();
					if (log.isInfoEnabled()) {
						log.info(strFile + " is deleted.");
					}
				} else {
					if (log.isInfoEnabled()) {
						log.info(strFile + " is not a file or not exists.");
					}
				}
			}
			// Index updates run only for "delete" and never when the deleted file is Filev.inf,
			// Files.inf or Upload.inf itself (exact name, ignoring case).
			if (!fromStudio
					&& !"Filev.inf".equalsIgnoreCase(file)
					&& !"Files.inf".equalsIgnoreCase(file)
					&& !"Upload.inf".equalsIgnoreCase(file)) {
				updateFileInfoByDelete(request, response, folder, file, pathInfo, mode);
			}
			if (log.isInfoEnabled()) {
				log.info(folder + "/" + file + " is deleted successfully.");
			}
			response.getWriter().write("[OK]");
		} catch (DistributionException e) {
			throw e;
		} catch (Throwable t) {
			String msg = "Can not delete file - " + pathInfo;
			log.error(msg, t);
			throw new DistributionException(INTERNAL_SERVER_ERROR, msg, t);
		}
	}

	/**
	 * Removes the deleted file's line from Upload.inf and Files.inf and rewrites Filev.inf, in
	 * that order, in the folder's storage mode.
	 */
	private void updateFileInfoByDelete(HttpServletRequest request,
			HttpServletResponse response, String folder, String file,
			String pathInfo, String mode) throws DistributionException {
		// Any failure is ignored so the delete still answers "[OK]"; the first failing step stops
		// the remaining ones.
		try {
			if (MODE_DATABASE.equals(mode)) {
				// Update database
				deleteFileFromDatabaseInf(folder, file, folder + "/" + "Upload.inf");
				deleteFileFromDatabaseInf(folder, file, folder + "/" + "Files.inf");
			} else {
				String folderPath = getFolderFile(request, folder, "");
				// Update Upload.inf
				deleteFileFromLocalInf(folder, file, folderPath + "/" + "Upload.inf");
				// Update Files.inf
				deleteFileFromLocalInf(folder, file, folderPath + "/" + "Files.inf");
			}
			// update Filev.inf
			updateFilevInf(request, response, folder, file, pathInfo, mode);
		} catch (Exception ignore) { }
	}
	
	/**
	 * Reads the whole index file, cuts the file's line with findRemoveFileFromInf, and rewrites
	 * the file.
	 */
	private void deleteFileFromLocalInf(String folder, String file, String inf)
			throws Exception {
		String strFilesInf = readFile(inf);
		strFilesInf = findRemoveFileFromInf(strFilesInf, folder, file);
		writeFile(inf, strFilesInf);
	}

	/**
	 * Joins the index file's part rows, decodes them as UTF-8, cuts the file's line, and writes
	 * the result back as fresh part rows; a missing index is a 500.
	 */
	private void deleteFileFromDatabaseInf(String folder, String file, String inf) throws Exception {
		DistributionMgr mgr = ApplicationContextUtil.getBean("server.distributionMgr", DistributionMgr.class);
		List<Map<String, Object>> distFiles = mgr.selectDistributionFilePart(inf);
		if (distFiles != null && distFiles.size() > 0) {
			byte[] byteFile = new byte[0];
			for (Map<String, Object> m : distFiles) {
				byte[] conts = getBytesFileContents(m);
				byteFile = ArrayUtils.addAll(byteFile, conts);
			}
			String strFilesInf = new String(byteFile, "UTF-8");
			strFilesInf = findRemoveFileFromInf(strFilesInf, folder, file);
			// write to DB
			ByteArrayInputStream in = new ByteArrayInputStream(strFilesInf.getBytes("UTF-8"));
			insertDistributionFilePart(mgr, in, inf, true);
		} else {
			throw new DistributionException(INTERNAL_SERVER_ERROR, inf + " is not exists in database.");
		}
	}
	
	/**
	 * Removes one "name=" line from its "[dir]" section; a missing section or line is a 500.
	 * Worked example: "[css]\r\na.css=1;d\r\nb.css=2;d\r\n" with file "css/a.css" returns
	 * "[css]\r\nb.css=2;d\r\n".
	 */
	private String findRemoveFileFromInf(String strFilesInf, String folder, String file)
			throws DistributionException {
		String[] fInfo = getInfFolderFile(file);
		
		int idx = strFilesInf.indexOf(fInfo[0]);
		if (idx < 0) {
			throw new DistributionException(INTERNAL_SERVER_ERROR, fInfo[0] + " section is not exists.");
		}
		idx += fInfo[0].length();
		// The next "[" marks the end of the section; without one, length + 1 lets a match anywhere
		// after the header count.
		int nextBracket = strFilesInf.indexOf('[', idx);
		if (nextBracket < 0) {
			nextBracket = strFilesInf.length() + 1;
		}
		// Searching for "\n" + "name=" anchors the match at a line start, so "a.css=" does not
		// match "xa.css="; the increment moves past that newline.
		int idxFileStart = strFilesInf.indexOf("\n" + fInfo[1], idx);
		if (idxFileStart >= 0) {
			idxFileStart++;
		}
		if (idxFileStart < 0 || idxFileStart > nextBracket) {
			throw new DistributionException(INTERNAL_SERVER_ERROR, fInfo[1] + " file is not exists in section " + fInfo[0]);
		}
		int idxFileEnd = 0;
		int idxFileEndN = strFilesInf.indexOf((char) 0x0A, idxFileStart);
		int idxFileEndRN = strFilesInf.indexOf("\r\n", idxFileStart);
		// Both branches select the LF position: in "...\r\n" the CR is at idxFileEndRN and the LF
		// directly after it, so the cut always includes the line terminator.
		if (idxFileEndRN + 1 == idxFileEndN) {
			idxFileEnd = idxFileEndRN + 1;
		} else {
			idxFileEnd = idxFileEndN;
		}
		// In the worked example idxFileStart is 7 and idxFileEnd is 17, so the text from 7 to 17
		// inclusive is dropped.
		String result = strFilesInf.substring(0, idxFileStart)
				+ strFilesInf.substring(idxFileEnd + 1);
		return result;
	}
	
	/**
	 * Get folder and file name as Files.inf
	 * @param file "test/test.txt"
	 * @return {"[test]", "test.txt="}
	 */
	private String[] getInfFolderFile(String file) {
		// "a/b/c.txt" gives "[a\b]" and "c.txt=", matching the section form doMakeInfo writes; a
		// name with no '/', or only a leading one, leaves both entries null.
		String[] fileInfo = new String[2];
		int idx = file.lastIndexOf('/');
		if (idx > 0) {
			fileInfo[0] = "[" + file.substring(0, idx) + "]";
			fileInfo[0] = fileInfo[0].replaceAll("/", "\\\\");
			fileInfo[1] = file.substring(idx + 1) + "=";
		}
		return fileInfo;
	}
	
	/**
	 * Read file
	 * @param filename
	 * @return contents of file
	 * @throws DistributionException
	 * @throws IOException
	 */
	private String readFile(String filename)
			throws DistributionException, IOException {
		// Reads the whole file with the platform default charset; any failure is logged and
		// becomes a 500.
		BufferedInputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(filename));
			String str = IOUtils.toString(in);
			return str;
		} catch (Exception e) {
			String msg = "Can not read " + filename;
			log.error(msg, e);
			throw new DistributionException(INTERNAL_SERVER_ERROR, msg, e);
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}
	
	/**
	 * Write to file
	 * @param filename
	 * @param data
	 * @throws DistributionException
	 * @throws IOException
	 */
	private void writeFile(String filename, String data)
			throws DistributionException, IOException {
		// Truncates and rewrites the file with the platform default charset; any failure is logged
		// and becomes a 500.
		BufferedOutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(filename));
			IOUtils.write(data, out);
		} catch (Exception e) {
			String msg = "Can not write " + filename;
			log.error(msg, e);
			throw new DistributionException(INTERNAL_SERVER_ERROR, msg, e);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}
	
	/**
	 * Sets Filev.inf's Update entry to the current time (not Files.inf's modification time, as
	 * doMakeInfo uses), as part rows or as a local file.
	 */
	private void updateFilevInf(HttpServletRequest request,
			HttpServletResponse response, String folder, String file,
			String pathInfo, String mode) throws Exception {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd':'HHmmss");
		String data = "[Files.inf]\r\nUpdate=" + formatter.format(new java.util.Date());
		
		if (MODE_DATABASE.equals(mode)) {
			InputStream in = null;
			try {
				DistributionMgr mgr = ApplicationContextUtil.getBean("server.distributionMgr", DistributionMgr.class);
				in = new ByteArrayInputStream(data.getBytes());
				// The previous Filev.inf rows are deleted before the new single row is stored.
				insertDistributionFilePart(mgr, in, folder + "/" + "Filev.inf", true);
			} finally {
				if (in != null) {
					in.close();
				}
			}
		} else {
			String inf = getFolderFile(request, folder, "") + "/" + "Filev.inf";
			writeFile(inf, data);
		}
	}

	/**
	 * Runs the same Files.inf and Filev.inf rebuild as a MakeInfo.jsp request on the player path.
	 */
	protected void processMakeInfo(HttpServletRequest request, HttpServletResponse response,
			String folder, String file, String pathInfo) throws DistributionException, IOException {
		doMakeInfo(request, response, folder, file, pathInfo);
	}
	
	/**
	 * Checked exception carrying the HTTP status that writeError or a caller's catch block sets on
	 * the response.
	 */
	protected static class DistributionException extends Exception {
		private static final long serialVersionUID = -8094605063196890831L;
		private int status;
		public int getStatus() {
			return status;
		}
		public DistributionException(int status) {
			super();
			this.status = status;
		}
		public DistributionException(int status, String message, Throwable cause) {
			super(message, cause);
			this.status = status;
		}
		public DistributionException(int status, String message) {
			super(message);
			this.status = status;
		}
		public DistributionException(int status, Throwable cause) {
			super(cause);
			this.status = status;
		}
		
	}

	/**
	 * One multipart part as described by its Content-Disposition header; saveFile fills
	 * uploadedTempFile with the canonical path of the temp copy.
	 */
	protected static class FileInfo {
		String contentDisposition = null;

		String paramName = null;
		/**
		 * fileName is the last path segment of the sent name, while filePath keeps the whole sent
		 * name and decides the target location on save.
		 */
		String fileName = null;
		String filePath = null;
		String uploadedTempFile = null;
	}
	
	/**
	 * Parses a single multipart request: params collects values by field name (String, String[]
	 * for repeats, FileInfo for files). buffer is shared, so checkEndOfFile reads exactly what the
	 * last readLine in saveFile left there.
	 */
	@SuppressWarnings("unchecked")
	protected static class FileUploader {
		
		private static final String ENC_TYPE = "multipart/form-data";
		private static final String CONTENT_DISPOSITION = "Content-Disposition";
		private static final String CONTENT_TYPE = "Content-Type";
		/**
		 * Read once when the class is initialised, and used to decode header and field lines.
		 */
		private static final String DEFAULT_ENCODING = MinkConfig.getConfig().getDefaultEncoding();
		private static final int BUFFER_SIZE = 4 * 1024;
		
		private HashMap<String, Object> params = new HashMap<String, Object>();
		private byte[] buffer = new byte[BUFFER_SIZE];
		private String tempDir = null;
		
		/**
		 * Checks both getContentType() and the raw header for a case-insensitive
		 * "multipart/form-data" prefix.
		 */
		public static boolean isMultipartFormData(HttpServletRequest request) {
			String contentType = request.getContentType();
			String headerType = request.getHeader("Content-Type");
			
			if ( (contentType != null && contentType.toLowerCase().startsWith(ENC_TYPE))
					|| (headerType != null && headerType.toLowerCase().startsWith(ENC_TYPE)) ) {
				return true;
			}
			return false;
		}
		
		/**
		 * Parse parameters from multipart/form-data request
		 * 
		 * @param request
		 * @return params
		 * @throws Exception
		 */
		public HashMap<String, Object> parseMultipartFormData(HttpServletRequest request) throws Exception {
			// get boundary text
			String boundary = getBoundary(request);
			// Without a boundary the body cannot be split, so parsing stops with an IOException.
			if (boundary == null) {
				throw new IOException("Can't get boundary.");
			}
			
			String line = null;
			ServletInputStream in = request.getInputStream();
			try {
				// skip ahead to the file, if necessary
				while ((line = readLine(in)) != null) {
					if (line.startsWith(boundary)) {
						if (log.isDebugEnabled()) {
							log.debug("Boundary is started.");
						}
						while (readContents(in, boundary)) {};
						break;
					}
				}
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
						if (log.isWarnEnabled()) {
							log.warn("Can't close input stream.", e);
						}
					}
				}
			}
			return params;
		}

		/**
		 * Return boundary of multipart data
		 * 
		 * @param request
		 * @return
		 */
		private String getBoundary(HttpServletRequest request) {
			// Example: 'multipart/form-data; boundary="xy"' gives "--xy", and "boundary=xy;
			// charset=..." also gives "--xy"; the "--" prefix matches how boundary lines appear in
			// the body.
			String b = "boundary=";
			String boundary = null;
			
			boundary = findLastString(request.getContentType(), b);
			
			if (boundary == null || boundary.trim().length() <= 0) {
				boundary = findLastString(request.getHeader("Content-Type"), b);
			}
			if (boundary != null) {
				// A quoted value keeps what lies between the first and last quote; an empty quoted
				// value ("") is left as it is.
				if (boundary.charAt(0) == '"') {
					int idx = boundary.lastIndexOf('"');
					if (idx > 1) {
						boundary = boundary.substring(1, idx);
					}
				} else if (boundary.indexOf(';') >= 0) {
					// An unquoted boundary ends where the next parameter begins.
					boundary = boundary.substring(0, boundary.indexOf(';')).trim();
				}
				boundary = "--" + boundary;
			}
			
			if (log.isDebugEnabled()) {
				log.debug("boundary=" + boundary);
			}
			return boundary;
		}
		
		/**
		 * Returns the text after the last occurrence of finder, or null when either argument is
		 * null or finder is absent.
		 */
		private String findLastString(String src, String finder) {
			if (src == null || finder == null) {
				return null;
			}
			int idx = src.lastIndexOf(finder);
			if (idx < 0) {
				return null;
			}
			return src.substring(idx + finder.length());
		}
		
		/**
		 * Read one line of text and return it as a String
		 * 
		 * @param in
		 * @return
		 * @throws IOException
		 */
		private String readLine(ServletInputStream in) throws IOException {
			// Reads one line as text with its CR LF or LF removed; returns null only when nothing
			// at all was read (end of stream), so a blank line returns "", which readContents
			// takes as the end of a header block.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int readCount = 0;
			
			do {
				// readLine stops after a newline or a full buffer, so a chunk of exactly 4096
				// bytes means the line may continue and another chunk is read.
				readCount = in.readLine(buffer, 0, BUFFER_SIZE);
				if (readCount >= 0) {
					bytes.write(buffer, 0, readCount);
				}
			} while (readCount == BUFFER_SIZE);
			StringBuilder sb = new StringBuilder(bytes.toString(DEFAULT_ENCODING));
			
			int l = sb.length();
			if (l <= 0) {
				return null;
			}
			log.isDebugEnabled();
			
			// Removes the last two characters when the second-to-last is CR, otherwise a final LF
			// alone.
			if (l > 1 && sb.charAt(l - 2) == '\r') {
				sb.setLength(l - 2);
			} else {
				if (l > 0 && sb.charAt(l - 1) == '\n') {
					sb.setLength(l - 1);
				}
			}
			return sb.toString();
		}
		
		/**
		 * Reads one part's headers and body; returns true when another part follows, false at the
		 * closing boundary or end of stream.
		 */
		private boolean readContents(ServletInputStream in, String boundary) throws IOException {
			String line = readLine(in);
			if (line == null || line.length() <= 0) {
				return false;
			}
			String paramName = null;
			FileInfo fileInfo = null;
			String contentType = null;
			String nextLine = null;
			
			while (line != null && line.length() > 0) {
				// Header lines starting with a space or tab continue the previous header and are
				// appended to it before it is parsed.
				while (true) {
					nextLine = readLine(in);
					if (nextLine != null) {
						if (nextLine.startsWith(" ") || nextLine.startsWith("\t")) {
							line += nextLine;
						} else {
							break;
						}
					} else {
						break;
					}
				}
				// Header names match case-insensitively; headers other than Content-Disposition
				// and Content-Type are ignored.
				if (line.regionMatches(true, 0, CONTENT_DISPOSITION, 0, CONTENT_DISPOSITION.length())) {
					fileInfo = parseContentDisposition(line);
					paramName = fileInfo.paramName;
				} else if (line.regionMatches(true, 0, CONTENT_TYPE, 0, CONTENT_TYPE.length())) {
					contentType = parseContentType(line);
				}
				line = nextLine;
			}
			// A part without a filename, or with a blank one, is a text field: its lines up to the
			// next boundary are joined with "\n" and stored under its name.
			if (fileInfo == null || StringUtils.isBlank(fileInfo.fileName)) {
				StringBuilder paramValue = new StringBuilder();
				boolean firstLine = true;
				
				while ((line = readLine(in)) != null) {
					if (line.startsWith(boundary)) {
						break;
					}
					if (!firstLine) {
						paramValue.append("\n");
					}
					firstLine = false;
					paramValue.append(line);
				}
				addParam(paramName, paramValue.toString());
			} else {
				line = saveFile(in, boundary, fileInfo, contentType);
				if (log.isTraceEnabled()) {
					log.trace("End of saveFile - " + line);
				}
			}
			
			// The boundary line that ended the part decides: "--xy--" or end of stream stops the
			// loop, any other boundary continues it.
			if (line == null || line.endsWith("--")) {
				if (log.isTraceEnabled()) {
					log.trace("End of readContents()");
				}
				return false;
			}
			if (log.isTraceEnabled()) {
				log.trace("Continue to readContents()");
			}
			return true;
		}
		
		/**
		 * Parse Content-Disposition header
		 * 
		 * @param line
		 * @return name, fileName
		 * @throws IOException
		 */
		private FileInfo parseContentDisposition(String line) throws IOException {
			// Splits a Content-Disposition header into its disposition, field name and, for file
			// parts, the file name and sent path.
			FileInfo values = new FileInfo();
			int start = 0;
			int end = 0;
			
			// Content-Disposition
			end = line.indexOf(";");
			// 21 skips "Content-Disposition: " (19-character name, colon, one space), so the
			// header needs that spacing and a ';' after the value; only form-data is accepted.
			String contentDisposition = line.substring(start + 21, end).trim();
			if (!"form-data".equalsIgnoreCase(contentDisposition)) {
				throw new IOException("Invalid content disposition - " + contentDisposition);
			}
			values.contentDisposition = contentDisposition;
			
			// name
			start = line.indexOf("name=", end);
			end = line.indexOf(";", start + 5);
			if (end < 0) {
				end = line.length();
			}
			String paramName = line.substring(start + 5, end);
			// the paramName might be enclosed in (") and have a trailing CRLF
			if (paramName.startsWith("\"") && paramName.endsWith("\"")) {
				paramName = paramName.substring(1, paramName.length() - 1);
			}
			values.paramName = paramName;
			
			// fileName
			start = line.indexOf("filename=\"", end);
			// "filename=\"" is 10 characters long; start > end means it follows the name
			// parameter, and end becomes the position of the closing quote.
			if (start > end) {
				// parameter fileName=""
				end = line.indexOf("\"", start + 10);
			}
			if (start >= 0 && end >= 0) {
				// file name is not ""
				String fileName = line.substring(start + 10, end);
				String filePath = fileName;
				// strip directory part from the file name
				end = Math.max(fileName.lastIndexOf(47), fileName.lastIndexOf(92));
				if (end >= 0) {
					fileName = fileName.substring(end + 1);
				}
				values.fileName = fileName;
				values.filePath = filePath;
			}
			
			if (log.isDebugEnabled()) {
				StringBuilder sb = new StringBuilder();
				sb.append("Content-Disposition: " + values.contentDisposition);
				sb.append(", parameter name: " + values.paramName);
				sb.append(", file name: " + values.fileName);
				sb.append(", file path: " + values.filePath);
				log.debug(sb.toString());
			}
			return values;
		}
		
		private String parseContentType(String line) {
			int idx = line.indexOf(";");
			if (idx < 0) {
				idx = line.length();
			}
			// CONTENT_TYPE.length() + 1 = 13 skips "Content-Type:"; parameters after a ';' are
			// dropped.
			String contentType = line.substring(CONTENT_TYPE.length() + 1, idx);
			if (contentType != null) {
				contentType = contentType.trim();
			}
			if (log.isDebugEnabled()) {
				log.debug("content-type: " + contentType);
			}
			return contentType;
		}
		
		/**
		 * A repeated text field turns its value into a String[] that grows by one per repeat; a
		 * repeat of any other value type replaces it.
		 */
		private void addParam(String key, Object value) {
			if (log.isDebugEnabled()) {
				log.debug("parameter name=" + key + ", value=" + value);
			}
			if (params.containsKey(key)) {
				// There are multiple parameter values with the same name
				Object oldValue = params.get(key);
				if (oldValue instanceof String) {
					String[] newValue = new String[2];
					newValue[0] = (String) oldValue;
					newValue[1] = (String) value;
					params.put(key, newValue);
				} else if (oldValue instanceof String[]) {
					String[] aOldValue = (String[]) oldValue;
					String[] newValue = new String[aOldValue.length + 1];
					System.arraycopy(aOldValue, 0, newValue, 0, aOldValue.length);
					newValue[aOldValue.length] = (String) value;
					params.put(key, newValue);
				} else {
					// should not be here
					params.put(key, value);
				}
			} else {
				params.put(key, value);
			}
		}
		
		/**
		 * Save file
		 *  1. Save into temporary directory
		 *  2. Add parameter
		 * 
		 * @param in
		 * @param boundary
		 * @param fileInfo
		 * @param contentType
		 * @return
		 * @throws IOException
		 */
		private String saveFile(ServletInputStream in, String boundary, FileInfo fileInfo, String contentType) throws IOException {
			// Copies one file part into a temp file and returns the boundary line that ended it,
			// without its newline.
			if (log.isTraceEnabled()) {
				log.trace("saveFile() is called.");
			}
			BufferedOutputStream out = null;
			String line = null;
			try {
				File f = getTempFile(fileInfo);
				if (f == null) {
					throw new IOException("Can't create temp file - " + fileInfo.fileName);
				}
				out = new BufferedOutputStream(new FileOutputStream(f));
				int remove = -1;
				int readCount = 0;
				int lineReadCount = 0;
				byte[] lineBuffer = new byte[buffer.length];
				
				// The first body line is held in lineBuffer; each later line is checked against
				// the boundary before the held line is written, so when the loop stops the held
				// line is the one just before the boundary.
				lineReadCount = in.readLine(lineBuffer, 0, BUFFER_SIZE);
				if (log.isDebugEnabled()) {
					log.debug("1st line read count: " + lineReadCount);
				}
				
				byte[] bBoundary = boundary.getBytes();
				while (true) {
					readCount = in.readLine(buffer, 0, BUFFER_SIZE);
					// Running out of input before a boundary line is an error, leaving a partial
					// temp file behind.
					if (readCount < 0) {
						throw new IOException("Unexpected end of stream before boundary.");
					}
					remove = checkEndOfFile(bBoundary, readCount);
					if (remove >= 0) {
						// end of file here
						break;
					}
					out.write(lineBuffer, 0, lineReadCount);
					System.arraycopy(buffer, 0, lineBuffer, 0, readCount);
					lineReadCount = readCount;
				}
				
				if (log.isDebugEnabled()) {
					log.debug("write file(eof); length=" + lineReadCount);
				}
				// Exclude the content line's own end of line
				int lineRemove = 0;
				// The CR LF before a boundary belongs to the delimiter, not to the file, so it is
				// cut from the last content line: "abc\r\n" is saved as "abc".
				if (lineReadCount >= 1 && lineBuffer[lineReadCount - 1] == '\n') {
					lineRemove = (lineReadCount >= 2 && lineBuffer[lineReadCount - 2] == '\r') ? 2 : 1;
				}
				out.write(lineBuffer, 0, lineReadCount - lineRemove);
				// For the last part this yields "--xy--", which tells readContents that no parts
				// follow.
				line = new String(buffer, 0, readCount - remove);
				if (log.isDebugEnabled()) {
					log.debug("line(eof): " + line);
				}
				
				// The canonical path is what processFileUpload later copies from; the part is
				// registered under its field name.
				fileInfo.uploadedTempFile = f.getCanonicalPath();
				addParam(fileInfo.paramName, fileInfo);
				return line;
			} finally {
				if(out != null) {
					try {
						out.close();
					} catch (Exception e) {
						if (log.isWarnEnabled()) {
							log.warn("Can't close out file - " + fileInfo.fileName, e);
						}
					}
				}
			}
		}
		
		/**
		 * Resolves the temp directory once per uploader and names the file by its stripped
		 * fileName; any failure returns null, which saveFile reports as an IOException.
		 */
		private File getTempFile(FileInfo fileInfo) {
			try {
				if (tempDir == null) {
					tempDir = getTempDir();
					if (log.isDebugEnabled()) {
						log.debug("Temp dir for uploaded file = " + tempDir);
					}
				}
				String folder = tempDir;
				File f = getFileWithCreateFolder(folder, fileInfo.fileName);
				if (log.isDebugEnabled()) {
					log.debug("Uploaded file path: " + f.getAbsolutePath());
				}
				return f;
			} catch (Exception e) {
				if (log.isWarnEnabled()) {
					log.warn("Can't create temp file for uploaded file.", e);
				}
			}
			return null;
		}
		
		/**
		 * Tests whether buffer, the last line read, is a boundary line: after dropping CR LF or
		 * LF, its length must be the boundary length or that plus 2 (the closing "--"), and it
		 * must start with the boundary bytes. Returns the number of newline bytes to drop, or -1.
		 */
		private int checkEndOfFile(byte[] b, int readCount) {
			int remove = 0;
			if (readCount >= 2 && buffer[readCount-2] == '\r') {
				remove = 2;
			} else if (readCount >= 1 && buffer[readCount-1] == '\n') {
				remove = 1;
			}
			// Example: boundary "--xy" (4 bytes) and line "--xy--\r\n" give readCount 8 and remove
			// 2, and 8 - 2 - 2 = 4 matches.
			if (b.length != readCount - remove && b.length != readCount - remove - 2) {
				return -1;
			}
			for (int i = 0; i < b.length; i++) {
				if (b[i] != buffer[i]) {
					return -1;
				}
			}
			return remove;
		}
		
		private String getTempDir() {
			return com.lanratra.mink.commons.util.FileUtils.getTempDir();
		}
		
		/**
		 * Creates the directory when missing, then returns the file path inside it without
		 * creating the file.
		 */
		private File getFileWithCreateFolder(String dir, String fileName) {
			if (StringUtils.isBlank(dir)) {
				dir = getTempDir();
			}
			File d = new File(dir);
			if (!d.exists() || !d.isDirectory()) {
				d.mkdirs();
			}
			return new File(dir, fileName);
		}
		
		/**
		 * Deletes the whole temp directory quietly; failures, including a null tempDir, are only
		 * logged.
		 */
		public void removeTempFiles() throws Exception {
			try {
				File dir = new File(tempDir);
				FileUtils.deleteQuietly(dir);
			} catch (Exception ignore) {
				if (log.isWarnEnabled()) {
					log.warn("Can not delete temp dir: " + tempDir, ignore);
				}
			}
		}
	}
	
	/**
	 * Hybrid web download service
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	private void doWebAppDownloadService(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		if (log.isTraceEnabled()) {
			log.trace("DistributionService.doWebAppDownloadService() is called...");
		}
		try {
			String pathInfo = null;
			
			String method = request.getMethod();
			// For POST, the whole body (Scanner with the \A delimiter reads to end of input as one
			// token) is appended to pathInfo: "/demo" with body "/css/a.css" gives
			// "/demo/css/a.css". A GET needs a non-blank pathInfo.
			if("POST".equalsIgnoreCase(method)) {
				Scanner s = new Scanner(request.getInputStream(),"UTF-8").useDelimiter("\\A");
				String addPath = s.hasNext() ? s.next() : "";
						
				String tmpPathInfo = request.getPathInfo();
				if (StringUtils.isBlank(tmpPathInfo)) {
					pathInfo = addPath;
				}else {
					pathInfo = new StringBuilder(tmpPathInfo).append(addPath).toString();
				}
				
			}else {
				pathInfo = request.getPathInfo();
				if (StringUtils.isBlank(pathInfo)) {
					String msg = "Invalid reqeust. request.getPathInfo() is null.";
					log.error(msg);
					responseErrorSelector(request, response, msg);
					return;
				}
			}
			
			String app = null;
			String file = null;
			int from = 0;
			int to = 0;
			// Split as in doFormDownloadService: everything before the last slash is the app
			// folder, the rest the file.
			if (pathInfo.startsWith("/")) {
				from = 1;
			}
			to = pathInfo.lastIndexOf('/');
			if (to <= from) {
				String msg = "Invalid reqeust. webapp folder is not exists.";
				log.error(msg + " pathInfo="+pathInfo);
				responseErrorSelector(request, response, msg);
				return;
			}
			app = pathInfo.substring(from, to);
			from = to + 1;
			file = pathInfo.substring(from);
			// The app folder must resolve inside webappRoot before any index or download step
			// runs.
			if (!isInsideRoot(webappRoot, webappRoot + "/" + app)) {
				String msg = "Invalid reqeust. webapp folder is not valid.";
				log.error(msg + " pathInfo="+pathInfo);
				responseErrorSelector(request, response, msg);
				return;
			}
			// Dispatch is by the ending of pathInfo; the generator branches write their progress
			// and errors as plain text in the body.
			if (pathInfo.endsWith("UpdateResource.jsp")) {
				if ("default".equalsIgnoreCase(updateResourceMode)) {
					if ("Y".equalsIgnoreCase(dirSeparationMode)) {
						if(doUpdateResourceDirSpMode(request, response, app, file, null) < 0) {
							responseErrorSelector(request, response, "ERROR");
						}
					}else {
						doUpdateResource(request, response, app, file);
					}
				} else if ("workgroup".equalsIgnoreCase(updateResourceMode)) {
					Map<String, String> wgMap = getUpdateResourceProperties();
					if (wgMap == null) {
						String msg = "miaps.hybrid.res.workgroup.properties is not exists.";
						log.error(msg + " pathInfo="+pathInfo);
						responseErrorSelector(request, response, msg);
						return;
					}else {
						if ("Y".equalsIgnoreCase(dirSeparationMode)) {
							if(doUpdateResourceDirSpMode(request, response, app, file, wgMap) < 0) {
								responseErrorSelector(request, response, "ERROR");
							}
						}else {
							// Without separation mode, each workgroup's .inf is written into the
							// app directory first, then the "resource" pass, which excludes the
							// files claimed by workgroups.
							String wgHead = wgMap.get("wg_head");
							String[] wgBody = wgMap.get("wg_body").split(",");
							String wgName = "";
							int wgLength = wgBody.length;
							response.getWriter().println("Directory Separation Mode: N");
							for (int i = 0; i < wgLength; i++) {
								wgName = new StringBuilder(wgHead).append(wgBody[i]).toString();
								doUpdateWorkgroup(request, response, app, file, wgName, null);
							}
							doUpdateWorkgroup(request, response, app, file, "resource", wgMap);
							response.getWriter().println("\nResource update SUCCESS.");
						}
					}
				}
			} else if (pathInfo.endsWith("UpdateResourceZip.jsp")) {
				// In separation mode the full zip is built only when the prepare step returned a
				// non-negative code.
				if("Y".equalsIgnoreCase(dirSeparationMode)) {
					if(doUpdateResourceDirSpMode(request, response, app, file, null) >= 0) {
						createZipFileAll(new StringBuilder(webappRoot).append("/").append(app).toString(), "miapsresource.zip");
					}else {
						responseErrorSelector(request, response, "ERROR");
					}
				}else {
					doUpdateResourceAndZip(request, response, app, file);
				}
			} else if (pathInfo.endsWith("MakeZip.jsp")) {
				// In separation mode MakeZip.jsp only zips the prepared app directory; otherwise
				// resource.inf is rebuilt before zipping.
				if(dirSeparationMode.equalsIgnoreCase("Y")) {
					createZipFileAll(webappRoot + "/" + app, "miapsresource.zip");
				}else {
					doUpdateResourceAndZip(request, response, app, file);
				}
			} else if (pathInfo.endsWith("MakeFileDiffView.jsp")) {
				makeFileDiffViewInf(app);
			} else {
				// Any other name is a plain download with forPlayer true and no auth key check.
				pathInfo = getPathInfo(app, "getfile", file);
				executeDownload(request, response, app, file, pathInfo, true, null);
			}
		} catch (DistributionException de) {
			// A DistributionException here only sets its status, without logging through
			// writeError.
			response.setStatus(de.getStatus());
		} catch (Throwable e) {
			writeError(response, e);
		}
	}
	
	//Modity File Date
	private String getResFileDt(File f) {
		// "yyyy.MM.dd.HH.mm.ss" is 19 characters, the same length as the placeholder
		// "1900.01.01.00.00.01" that updateResInfoDateTime overwrites in place.
		long l = f.lastModified();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
		return formatter.format(new java.util.Date(l));
	}
	
	private void doUpdateResource(HttpServletRequest request, HttpServletResponse response,
			String folder, String file) throws DistributionException, IOException {
		
		// Writes resource.inf in the app directory itself; the caller has already checked that the
		// folder lies inside webappRoot.
		String rootPath = webappRoot + "/" + folder;

		File resourceInf = new File(rootPath + "/" + "resource.inf");
		
		// Breadth-first queue of relative directory paths, seeded with "" for the root, as in
		// doMakeInfo.
		ArrayList<String> arr = new ArrayList<String>();
		arr.add("");
		PrintWriter filesWriter = null;
		try {
			filesWriter = new PrintWriter(new FileOutputStream(resourceInf), true);
			// A fixed placeholder date that updateResInfoDateTime later replaces with
			// resource.inf's own modification time.
			filesWriter.println("1900.01.01.00.00.01");
			while (arr.size() > 0) {
				String sDir = arr.get(0) + "";
				arr.remove(0);
				String sCurrPath = rootPath;
				if (!sDir.equals("")) {
					sCurrPath += "/" + sDir;
				}
				File curDir = new File(sCurrPath);
				if (!curDir.isDirectory()) {
					continue;
				}
	
				File[] list = curDir.listFiles();
				for (int i = 0; list != null && i < list.length; i++) {
					String sName = list[i].getName();
					if (list[i].isDirectory()) {
						// check directories
						if (sName.equalsIgnoreCase("Backup")) {
							continue;
						}
						sName = sDir;
						if (!sName.equals("")) {
							sName += "/";
						}
						sName += list[i].getName();
						arr.add(sName);
					} else {
						// check files
						if (!list[i].isFile()) {
							continue;
						}
						// At the root only: resource.inf, upload.inf, <folder>_All.zip and
						// miapsresource.zip are not listed; Backup directories are skipped at
						// every depth.
						if (sDir.equals("") && "resource.inf".equalsIgnoreCase(sName)) {
							continue;
						}
						// upload.inf 제외
						if (sDir.equals("") && "upload.inf".equalsIgnoreCase(sName)) {
							continue;
						}
						if (sDir.equals("") && (folder + "_All.zip").equalsIgnoreCase(sName)) {
							continue;
						}
						if (sDir.equals("") && "miapsresource.zip".equalsIgnoreCase(sName)) {
							continue;
						}
						
						String sDate = getResFileDt(list[i]);
						StringBuffer sText = new StringBuffer();
						// Line format name|dir|date, e.g. "a.css|css|<date>"; root files have an
						// empty dir field.
						sText.append(sName).append("|").append(sDir.replace('\\', '/')).append("|").append(sDate);
						filesWriter.println(sText.toString());
					}
				}
			}
			// Runs while the writer is still open; autoflush has already written every println, so
			// the header overwrite sees the complete file.
			updateResInfoDateTime(resourceInf);
		} catch(Exception e) {
			String msg = "Can not execute UpdateResource.jsp (resource.inf)";
			log.error(msg, e);
			// Failures are reported as text in the body, not as a status code.
			response.getWriter().println(msg);
			return;
		} finally {
			if (filesWriter != null) {
				filesWriter.close();
			}
		}
		response.getWriter().println("Directory Separation Mode: N\nResource update SUCCESS.");
		if (log.isInfoEnabled()) {
			log.info(folder + "/UpdateResource.jsp is executed.");
		}
	}
	
	/**
	 * Separation-mode build: packs the _dist sources into .tmz/.tmez, writes the index files in
	 * _dist, and copies listed files with the indexes into the app directory. Returns 0, or the
	 * negative code of createZipEachFileAndEncrypt.
	 */
	private synchronized int doUpdateResourceDirSpMode(HttpServletRequest request, HttpServletResponse response,
			String folder, String file, Map<String, String> wgMap) throws DistributionException, IOException {
		
		// originalPath is the _dist source directory; rootPath is the app directory that receives
		// the copies.
		String originalPath = new StringBuilder(webappRoot).append("/").append(folder).append(DIR_SP_MODE_CHKNM).toString();
		String rootPath = new StringBuilder(webappRoot).append("/").append(folder).toString();
		String msg = new StringBuilder("Directory Separation Mode: ").append(dirSeparationMode).toString();
		
		// -3 means the _dist directory is missing, -2 that it is not readable and writable, -1 an
		// I/O error while packing.
		int code = createZipEachFileAndEncrypt(originalPath);
		
		if(code == -3) {
			msg = new StringBuilder(msg).append("\n").append(folder).append(DIR_SP_MODE_CHKNM).append(" directory is not exist.").toString();
			response.getWriter().println(msg);
			log.error(msg);
			return code;
		} else if(code == -2) {
			msg = new StringBuilder(msg).append("\n").append("Failed to create zip file. Do not have File Read or Write Permission.").toString();
			response.getWriter().println(msg);
			log.error(msg);
			return code;
		} else if(code == -1) {
			msg = new StringBuilder(msg).append("\n").append("Unknown error has occurred. Please confirm log file.").toString();
			response.getWriter().println(msg);
			log.error(msg);
			return code;
		} 
		
		msg = new StringBuilder(msg).append("\n").append("Create zip file SUCCESS.").toString();
		
		// Workgroup .inf files are written before resource.inf, because the "resource" pass reads
		// their first lines for its group block.
		if(wgMap != null) {
			String wgHead = wgMap.get("wg_head");
			String[] wgBodys = wgMap.get("wg_body").split(",");
			String wgName = "";
			int wgLength = wgBodys.length;
			for (int i = 0; i < wgLength; i++) {
				wgName = new StringBuilder(wgHead).append(wgBodys[i]).toString();
				makeWorkgroupInf(originalPath, rootPath, folder, wgName, null);
				response.getWriter().println(new StringBuilder(wgName).append(".inf created.").toString());
			}
			makeWorkgroupInf(originalPath, rootPath, folder, "resource", wgMap);
			response.getWriter().println("resource.inf created.");
			
			for (int i = 0; i < wgLength; i++) {
				wgName = new StringBuilder(wgHead).append(wgBodys[i]).toString();
				copyAppResFiles(originalPath, rootPath, wgName);
			}
		}else {
			makeResourceInf(originalPath, rootPath, folder);
		}
		
		// Copies the files listed in resource.inf, and resource.inf itself, into the app
		// directory.
		copyAppResFiles(originalPath, rootPath, "resource");
		
		if(StringUtils.isNotBlank(resinfVersion)) {
			msg = new StringBuilder(msg).append("\n").append("Resource.inf version: ").append(resinfVersion).toString();
		}
		
		response.getWriter().println(new StringBuilder(msg).append("\n").append("Resource update SUCCESS.").toString());
		if (log.isInfoEnabled()) {
			log.info(folder + "/UpdateResource.jsp (doUpdateResourceDirSpMode) is executed.");
		}
		return code;
	}
	
	/**
	 * Writes resource.inf in the _dist source directory, skipping packed .tmz/.tmez files, then
	 * rewrites its header date.
	 */
	private synchronized void makeResourceInf(String originalPath, String rootPAth, String folder) {
		File resourceInf = new File(originalPath + "/" + "resource.inf");
		ArrayList<String> arr = new ArrayList<String>();
		arr.add("");
		PrintWriter filesWriter = null;
		
		try {
			filesWriter = new PrintWriter(new FileOutputStream(resourceInf), true);
			// Without a version the header is just the placeholder date; with one, "|" and the
			// version follow it.
			if(resinfVersion == null) {
				filesWriter.println("1900.01.01.00.00.01");
			}else {
				// String.format("%10s") pads on the left to 10 characters: "1.1" becomes seven
				// spaces then "1.1"; updateResInfoDateTime rewrites only the 19 date characters,
				// so "|" and the version remain.
				filesWriter.println(new StringBuilder("1900.01.01.00.00.01|").append(String.format("%10s",resinfVersion)).toString());
			}
			
			while (arr.size() > 0) {
				String sDir = arr.get(0) + "";
				arr.remove(0);
				String sCurrPath = originalPath;
				if (!sDir.equals("")) {
					sCurrPath += "/" + sDir;
				}
				File curDir = new File(sCurrPath);
				if (!curDir.isDirectory()) {
					continue;
				}
	
				File[] list = curDir.listFiles();
				
				String sName = "";
				String extNm = "";
				
				for (int i = 0; list != null && i < list.length; i++) {
					sName = list[i].getName();
					extNm = sName.substring(sName.lastIndexOf(".") + 1);
					if (list[i].isDirectory()) {
						// check directories
						if (sName.equalsIgnoreCase("Backup")) {
							continue;
						}
						sName = sDir;
						if (!sName.equals("")) {
							sName += "/";
						}
						sName += list[i].getName();
						arr.add(sName);
					} else {
						// check files
						if (!list[i].isFile()) {
							continue;
						}
						if (sDir.equals("") && "resource.inf".equalsIgnoreCase(sName)) {
							continue;
						}
						// upload.inf 제외
						if (sDir.equals("") && "upload.inf".equalsIgnoreCase(sName)) {
							continue;
						}
						if (sDir.equals("") && (folder + "_All.zip").equalsIgnoreCase(sName)) {
							continue;
						}
						if (sDir.equals("") && "miapsresource.zip".equalsIgnoreCase(sName)) {
							continue;
						}
						// Any name containing ".tmz" or ".tmez" is left out; writeResInfoFile
						// looks up those companions itself for size.
						if (sName.lastIndexOf(ZIP_EXT_NM) > -1 || sName.lastIndexOf(ZIP_ENC_EXT_NM) > -1) {
							continue;
						}
						writeResInfoFile(filesWriter, list[i], sDir, sName, extNm);
					}
				}
			}
		} catch (Exception e) {
			log.error("Can not execute UpdateResource.jsp (resource.inf)", e);
			e.printStackTrace();
		} finally {
			if (filesWriter != null) {
				filesWriter.close();
			}
		}
		// Runs after the writer is closed in finally, so the header date reflects the finished
		// file.
		updateResInfoDateTime(resourceInf);
	}
	
	/**
	 * Rebuilds resource.inf in the app directory, then zips the whole directory into
	 * miapsresource.zip and reports the zip result as text.
	 */
	private void doUpdateResourceAndZip(HttpServletRequest request, HttpServletResponse response,
			String folder, String file) throws DistributionException, IOException {
		doUpdateResource(request, response, folder, file);
		String rootPath = webappRoot + "/" + folder;
		// The return codes are explained in createZipFileAll's own doc comment above it.
		int code = createZipFileAll(rootPath, "miapsresource.zip");
		
		if(code == -3) {
			response.getWriter().println("Failed to create zip file. File Not Found.<br>Please look at the error log.");
		} else if(code == -2) {
			response.getWriter().println("Failed to create zip file. Do not have File Read or Write Permission.");
		} else if(code == -1) {
			response.getWriter().println("Unknown error has occurred.");
		} else {
			response.getWriter().println("Create zip file SUCCESS.");
		}
		
		if (log.isInfoEnabled()) {
			log.info(folder + "/UpdateResourceZip.jsp is executed.");
		}
	}
	
	/**
	 * Parses yyyyMMddHHmmss in the server's default time zone; a parse failure returns 0, which
	 * callers treat as "leave unchanged".
	 */
	private long dateToMill(String datetime) {
		 
		// datetime format "YYYYMMDDHHMMSS" 이어야 함
	    long lTime = 0;

	    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
	    try {
	        Date date = formatter.parse(datetime);
	        lTime = date.getTime();
	        if (log.isDebugEnabled()) {
				log.debug("input: " + datetime + ", output: " + lTime);
			}
	    }catch(ParseException e) {
	        e.printStackTrace();
	    }
	    return lTime;
	}
	
	/**
	 * Packs each file with a listed extension in path (recursively) into name.tmz, and with
	 * encryption on turns it into name.tmez and deletes the .tmz. Returns -3 if the directory is
	 * missing, -2 if it is not readable and writable, -1 on an I/O error escaping the loop, else
	 * 0.
	 */
	private synchronized int createZipEachFileAndEncrypt(String path){
		File fromDir = new File(path);
		if(!fromDir.exists()) { 
			return -3;
		}
		if(!fromDir.canRead() || !fromDir.canWrite()){
			return -2;
		}
		
		String[] list = fromDir.list();
		int resCode = 0;
		int read = -1;
		int len = list.length;
		byte[] data = new byte[BUF_SIZE];
		
		String fNm = "";
		String zfNm = "";
		String tmpFnm = "";
		String extNm = ""; //extension name
		
		try {
			for (int i = 0; i < len; i++) {
				// Index files and already-packed files are never packed again, so rerunning
				// replaces the .tmz/.tmez outputs instead of nesting them.
				if ("upload.inf".equalsIgnoreCase(list[i]) || "resource.inf".equalsIgnoreCase(list[i])) { 
					continue;
				}
				if(list[i].lastIndexOf(ZIP_EXT_NM) > -1 || list[i].lastIndexOf(ZIP_ENC_EXT_NM) > -1) {
					continue;
				}
				
				read = -1;
				fNm = "";
				zfNm = "";
				tmpFnm = "";
				extNm = "";
				
				File srcFile = new File(path + "/" + list[i]);
				fNm = srcFile.getName();
				extNm = fNm.substring(fNm.lastIndexOf(".") + 1);
				
				// name.tmz is written beside its source and holds one deflated entry named after
				// the source file.
				if(srcFile.isFile() && isDnExt(extNm)) {
					File zipFile = new File(path + "/" + srcFile.getName() + ZIP_EXT_NM);
					FileOutputStream fos = new FileOutputStream(zipFile);
					BufferedOutputStream bos = new BufferedOutputStream(fos, BUF_SIZE);
					ZipOutputStream zout = new ZipOutputStream(bos);
					ZipEntry entry = new ZipEntry(srcFile.getName());
					zout.putNextEntry(entry);
					zout.setLevel(Deflater.DEFAULT_COMPRESSION);
					
					FileInputStream fis = null;
					BufferedInputStream bis = null;
					try {
						fis = new FileInputStream(srcFile);
						bis = new BufferedInputStream(fis);
						while ((read = bis.read(data, 0, BUF_SIZE)) != -1) {
							zout.write(data, 0, read);
						}
						zout.flush();
						zout.closeEntry();
					
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} finally { 
						if (zout != null)
							try {
								zout.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						if (bos != null)
							try {
								bos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						if (fos != null)
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						if (bis != null)
							try {
								bis.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						if (fis != null)
							try {
								fis.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
					}
				} else if(srcFile.isDirectory()) {
					// Subdirectories are handled recursively; their return code is not checked.
					createZipEachFileAndEncrypt(srcFile.getPath());
				}
				 
				// The encryption step re-reads the .tmz just written; for unlisted extensions no
				// .tmz exists and the isDnExt check below skips them.
				if(srcFile.isFile() && "true".equalsIgnoreCase(this.dnEncrypt)) {
					FileOutputStream zefos = null;
					BufferedOutputStream zebos = null;
					FileInputStream zfis = null;
					BufferedInputStream zbis = null;
					ByteArrayInputStream zbais = null;
					File zSrcFile = null;
					
					try {
						zSrcFile = new File(path + "/" + srcFile.getName() + ZIP_EXT_NM);
						zfNm = zSrcFile.getName();
						// Strips ".tmz" to recover the source name, e.g. "a.js.tmz" gives "a.js"
						// and extension "js".
						tmpFnm = zfNm.substring(0, zfNm.lastIndexOf(ZIP_EXT_NM));
						extNm = tmpFnm.substring(tmpFnm.lastIndexOf(".") + 1);
						
						if(isDnExt(extNm)) {
							File zOutFile = new File(path + "/" + srcFile.getName() + ZIP_ENC_EXT_NM);
							zefos = new FileOutputStream(zOutFile);
							zebos = new BufferedOutputStream(zefos, BUF_SIZE);
							zfis = new FileInputStream(zSrcFile);
							byte[] byteFile = IOUtils.toByteArray(zfis);
							byte[] encByteFile = ProtocolEncryptorHelper.encrypt(byteFile, null, this.dnEncType);
							// 암호화한 할시 암호화 체커용 바이트 배열을 byteFile 앞 쪽에 붙여줘야 한다.
							byte[] sendData = ArrayUtils.addAll(encChecker, encByteFile);
							zbais = new ByteArrayInputStream(sendData); 
							zbis = new BufferedInputStream(zbais);
							
							while ((read = zbis.read(data, 0, BUF_SIZE)) != -1) {
								zebos.write(data, 0, read);
							}
							zebos.flush();
							zebos.close();
							
							try {
								// The .tmez is made executable (or rwxr-xr--), matching what
								// saveLocalFile does for uploads.
								if(OS.indexOf("win") >= 0){
									zOutFile.setExecutable(true);
								}else{
									Files.setPosixFilePermissions(zOutFile.toPath(), PosixFilePermissions.fromString("rwxr-xr--"));
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (zebos != null) {
							try {
								zebos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (zefos != null) {
							try {
								zefos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (zbais != null) {
							try {
								zbais.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (zbis != null) {
							try {
								zbis.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (zfis != null) {
							try {
								zfis.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if(isDnExt(extNm)) {
							deleteFile(zSrcFile);
						}
					} 
				}
			}
		} catch (IOException e) {
			// Errors inside the per-file try blocks are only printed; only an IOException reaching
			// this catch yields -1.
			log.error("IOException",e.getMessage());
			resCode = -1;
		}  
		return resCode;
	}
	
	/**
	 * Returns false for null, a missing file, or a delete that fails or throws; true only when the
	 * file was removed.
	 */
	private synchronized boolean deleteFile(File file) {
		if(file == null)
			return false;
		
		try {
			if (!file.exists()) {
				log.warn(file.getAbsolutePath() + " does not exist.");
				return false;
			}
			if (!file.delete()) {
				log.warn("File " + file.getName() + " is not deleted.");
				return false;
			} else {
				if (log.isDebugEnabled()) {
					log.debug("File " + file.getName() + " is deleted.");
				}
			}
		} catch(Exception e) {
			log.warn("Can't delete file - " + file.getAbsolutePath());
			return false;
		}
		return true;
	}
	
	/**
	 * Reads <resFileNm>.inf from fromPath and copies every listed file to the same relative place
	 * under toPath, using the packed companion for listed extensions; finally copies the .inf
	 * itself.
	 */
	private synchronized void copyAppResFiles(String fromPath, String toPath, String resFileNm) {
		FileReader resinfFr = null;
		BufferedReader resinfBr = null;
		try {
			File resinf = new File(new StringBuilder(fromPath).append("/").append(resFileNm).append(".inf").toString());
			resinfFr = new FileReader(resinf);
			resinfBr = new BufferedReader(resinfFr);
			String line = "";
			String extNm = "";
			String srcPath = "";
			String destPath = "";
			
			boolean bFirstLine = false;
			boolean bGroupInfo = false;
			
			while ((line = resinfBr.readLine()) != null) {
				// The first line is the header date and version, not a file entry.
				if(!bFirstLine) {
					bFirstLine = true;
					continue;
				}
				// Lines from "_groupstart_" through "_groupend_", both markers included, list
				// workgroup .inf dates, not files, and are skipped.
				if(line.startsWith("_groupstart_")) {
					bGroupInfo = true;
				}else if(line.startsWith("_groupend_")) {
					bGroupInfo = false;
					continue;
				}
				if(bGroupInfo) {
					continue;
				}
				
				// Example: "a.js|js|<date>" gives source fromPath/js/a.js plus ".tmez" (encryption
				// on) or ".tmz" (off), and destination toPath/js/a.js, so the destination keeps
				// the plain name but holds the packed bytes.
				String[] resobj = line.split("\\|");
				extNm = "";
				srcPath = new StringBuilder(fromPath).append("/").toString();
				
				if(resobj[1].isEmpty()) {
					srcPath = new StringBuilder(srcPath).append(resobj[0]).toString();
				}else {
					srcPath = new StringBuilder(srcPath).append(resobj[1]).append("/").append(resobj[0]).toString();
				}
				
				// The extension is taken from the listed name, which never carries the .tmz/.tmez
				// suffix, since makeResourceInf skips those files.
				extNm = resobj[0].substring(resobj[0].lastIndexOf(".") + 1);
				if ("true".equalsIgnoreCase(this.dnEncrypt)) {
					if (isDnExt(extNm)) {
						srcPath = new StringBuilder(srcPath).append(ZIP_ENC_EXT_NM).toString();
					}
				} else {
					if (isDnExt(extNm)) {
						srcPath = new StringBuilder(srcPath).append(ZIP_EXT_NM).toString();
					}
				}
				File srcFile = new File(srcPath);
				destPath = new StringBuilder(toPath).append("/").toString();
				
				if(resobj[1].isEmpty()) {
					destPath = new StringBuilder(destPath).append(resobj[0]).toString();
				}else {
					destPath = new StringBuilder(destPath).append(resobj[1]).append("/").append(resobj[0]).toString();
				}
				
				File destFile = new File(destPath);
				
				if (!resobj[1].isEmpty()) {
					File destDir = new File(new StringBuilder(toPath).append("/").append(resobj[1]).toString());
					if (!destDir.exists()) {
						destDir.mkdirs();
					}
				}else {
					File destDir = new File(toPath);
					if (!destDir.exists()) {
						destDir.mkdirs();
					}
				}
				
				// A failed copy is logged and the loop goes on with the next line.
				try {
					FileUtils.copyFile(srcFile, destFile);
				} catch (IOException e) {
					log.error("Can not copy resource file - " + srcPath, e);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(resinfBr != null) {
				try {
					resinfBr.close();
				}catch(IOException e) {
					e.printStackTrace();
				}
			}
			if(resinfFr != null) {
				try {
					resinfFr.close();
				}catch(IOException e) {
					e.printStackTrace();
				}
			}
			
			// The .inf is copied in finally, so it reaches toPath even when reading the list
			// failed midway.
			try {
				File fResInfFrom = new File(new StringBuilder(fromPath).append("/").append(resFileNm).append(".inf").toString());
				File fResInfTo = new File(new StringBuilder(toPath).append("/").append(resFileNm).append(".inf").toString());
				FileUtils.copyFile(fResInfFrom, fResInfTo);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
     * 압축파일 생성 : 폴더에 삽입된 모든 파일 하나로 압축
     * @param path
     * @param allFileName
     * 
     * return value 
     * 	0     = 정상 수행 됨.
     * 	-1   = 알 수 없는 오류 발생.
     *  -2   = 읽기/쓰기 권한이 없음.
     *  -3   = file or directory NOT FOUND 
     */
	public int createZipFileAll(String path, String allFileName) {
		// Zips every entry of path, except the exclusions below, into <path>/<allFileName>,
		// storing entries without compression.
		File dir = new File(path);
		String[] list = dir.list();
		int resCode = 0;
		// Permission failure returns -2 before any output file is created.
		if (!dir.canRead() || !dir.canWrite()) {
			return -2;
		}
		int len = list.length;
		ZipOutputStream zip_out = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		
		try {
			File zipFile = new File(new StringBuilder(path).append("/").append(allFileName).toString());
			fos = new FileOutputStream(zipFile);
			bos = new BufferedOutputStream(fos, BUF_SIZE);
 
			zip_out = new ZipOutputStream(bos);
			//	previous Zip File Ignoring
			String priviousZipNm = new StringBuilder(path.substring(path.lastIndexOf("/") + 1)).append("_All.zip").toString();
			for (int i = 0; i < len; i++) {
				if (allFileName.equalsIgnoreCase(list[i]) || priviousZipNm.equalsIgnoreCase(list[i])) {
					continue;
				}
				// excluded entries
				if ("miapsresource.mip".equalsIgnoreCase(list[i])) {
					continue;
				}
				if ("urseq".equalsIgnoreCase(list[i])) {
					continue;
				}
				if ("Backup".equals(list[i])) {
					continue;
				}
				if ("upload.inf".equalsIgnoreCase(list[i])) {
					continue;
				}
				if (list[i].endsWith(".comp")) {
					continue;
				}
				if ((list[i].startsWith("ur")) && (list[i].endsWith(".zip"))) {
					continue;
				}
				if ((list[i].startsWith("ur")) && (list[i].endsWith(".mip"))) {
					continue;
				}
				// Each remaining entry is added by zip_store, which recurses into directories.
				zip_store("", new File(new StringBuilder(path).append("/").append(list[i]).toString()), zip_out,path);
			}
		} catch (FileNotFoundException e) {
			log.error("File not found",e.getMessage());
			resCode = -3;
		} catch (IOException e) {
			log.error("IOException", e.getMessage());
			resCode = -1;
		} finally {
			if (zip_out != null) {
				try{
					zip_out.flush();
					zip_out.close();
				}catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return resCode;
	}
	 
	/**
	 * Adds one file or a whole directory tree to the archive as STORED entries; parent is the name
	 * prefix for files and rootPath is stripped from directory paths.
	 */
	private void zip_store(String parent, File file, ZipOutputStream zout, String rootPath) throws IOException {
		byte[] data = new byte[BUF_SIZE];
		int read = 0;
 
		// STORED entries must state size and CRC-32 before their data, so the file is read twice:
		// once for the checksum, once to copy it.
		if (file.isFile()) {
			ZipEntry entry = new ZipEntry(new StringBuilder(parent).append(file.getName()).toString());
			entry.setTime(file.lastModified());
			FileInputStream fis = null;
			BufferedInputStream bis = null;
			try {
				fis = new FileInputStream(file);
				bis = new BufferedInputStream(fis);
				CRC32 crc = new CRC32();
				crc.reset();
				while ((read = bis.read(data, 0, BUF_SIZE)) != -1) {
					crc.update(data, 0, read);
				}
				bis.close();
				fis.close();
				entry.setMethod(ZipEntry.STORED);
				entry.setCompressedSize(file.length());
				entry.setSize(file.length());
				entry.setCrc(crc.getValue());
 
				zout.putNextEntry(entry);
				// Method and level are set on the stream as well, since ZipOutputStream applies
				// its own defaults to entries.
				zout.setMethod(ZipEntry.STORED);
				zout.setLevel(ZipOutputStream.STORED);
				fis = new FileInputStream(file);
				bis = new BufferedInputStream(fis);
				while ((read = bis.read(data, 0, BUF_SIZE)) != -1) {
					zout.write(data, 0, read);
				}
				zout.flush();
				zout.closeEntry();
			} catch (IOException e) {
				// Errors for one file are logged and the archive continues with the next entry.
				log.error(e.getMessage());
			} catch (Exception e) {
				log.error(e.getMessage());
			} finally {
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e) {
						log.error(e.getMessage());
					}
				}
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						log.error(e.getMessage());
					}
				}
			}
		} else if (file.isDirectory()) {
			String tmpPath = file.getPath();
			if (tmpPath.contains("\\")) {
				tmpPath = tmpPath.replace("\\", "/");
			}
			 
			// The directory's path with rootPath removed and its own name cut off becomes the
			// prefix; the entry name ends with "/" and children are named under entry.getName().
			String parentString = tmpPath.replace(rootPath, "");
			parentString = parentString.substring(0,parentString.length() - file.getName().length());
			ZipEntry entry = new ZipEntry(new StringBuilder(parentString).append(file.getName()).append("/").toString());
			entry.setTime(file.lastModified());
			entry.setMethod(ZipEntry.STORED);
			entry.setCompressedSize(0);
			entry.setSize(0);
			entry.setCrc(0L);
			zout.setMethod(ZipEntry.STORED);
			zout.setLevel(ZipOutputStream.STORED);
			zout.putNextEntry(entry);
			String[] list = file.list();
			if (list != null) {
				int len = list.length;
				for (int i = 0; i < len; i++) {
					zip_store(entry.getName(),new File(new StringBuilder(file.getPath()).append("/").append(list[i]).toString()), zout, rootPath);
				}
			}
		}
	}
	
	/**
	 * Returns the buffer's backing array rather than a copy, so the next call on the same buffer
	 * overwrites it; the batch download keeps separate buffers so header and size can be held at
	 * once.
	 */
	private byte[] longToBytes (ByteBuffer tmpByteBuf, ByteOrder order, long n) {
		tmpByteBuf.clear();
		tmpByteBuf.order(order);
		tmpByteBuf.putLong(n);
		return tmpByteBuf.array();
	}
	
	/**
	 * Same contract as longToBytes, for a 4-byte int.
	 */
	private byte[] intToByte (ByteBuffer tmpByteBuf, ByteOrder order, int n) {
		tmpByteBuf.clear();
		tmpByteBuf.order(order);
		tmpByteBuf.putInt(n);
		return tmpByteBuf.array();
	}
	
	/**
	 * Hybrid oneSvc download service
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	private void doWebAppFLDownloadService(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		if (log.isTraceEnabled()) {
			log.trace("DistributionService.doWebAppFLDownloadService() is called...");
		}
		// Streams several webapp files in one response. Each frame is an 8-byte header value, an
		// 8-byte size, the path bytes, the file bytes and a 4-byte trailer, all numbers
		// big-endian; missing or out-of-root files are skipped.
		FileInputStream fis = null;
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		ByteBuffer theaderBuf = ByteBuffer.allocate(8);
		ByteBuffer fsizeBuf = ByteBuffer.allocate(8);
		ByteBuffer fileCheckerBuf = ByteBuffer.allocate(4);
		
		// setBufferSize must be called before any output is written, so it comes first.
		response.setBufferSize(oneSvcBufferSize);
		try {
			String pathInfo = request.getPathInfo();
			String method = request.getMethod();
			String[] fileList = null;
			
			if("POST".equalsIgnoreCase(method)) {
				Scanner s = new Scanner(request.getInputStream(),"UTF-8").useDelimiter("\\A");
				String addPath = s.hasNext() ? s.next() : "";
				if (StringUtils.isBlank(addPath)) {
					String msg = "Invalid reqeust. POST data is null.";
					log.error(msg);
					throw new DistributionException(INTERNAL_SERVER_ERROR, msg);
				}
				
				// The POST body lists one "name|dir" entry per line, with LF or CR LF line ends.
				fileList = addPath.split("\\r?\\n");
			}else {
				if (StringUtils.isBlank(pathInfo)) {
					String msg = "Invalid request. request.getPathInfo() is null";
					log.error(msg);
					throw new DistributionException(INTERNAL_SERVER_ERROR, msg);
				}
			}
			
			String pfolder = null;
			int from = 0;
			int to = 0;
			
			// The folder is everything between the leading slash and the last slash:
			// "/demo/oneSvc" gives "demo".
			if (pathInfo.startsWith("/")) {
				from = 1;
			}
			to = pathInfo.lastIndexOf("/");
			
			if (to <= from) {
				String msg = "Invalid reqeust. webapp folder is not exists.";
				log.error(msg + " pathInfo="+pathInfo);
				throw new DistributionException(INTERNAL_SERVER_ERROR, msg);
			}
			
			pfolder = pathInfo.substring(from, to);
			response.setContentType("application/octet-stream");
			response.setHeader("Content-Disposition", "attachment; filename=\"oneSvcFileBlock\"");
			out=new BufferedOutputStream(response.getOutputStream());
			
			byte[] stBuffer = new byte[oneSvcBufferSize];
			// The trailer is the 4-byte big-endian form of 5651, written after each file's data.
			byte[] fileChecker = intToByte(fileCheckerBuf, ByteOrder.BIG_ENDIAN, 5651);
			
			// Once a file has sent more than 1 MB (1048576 bytes), the output is flushed after
			// each further read.
			int compSize = 1024 * 1024; //1MB flush 기준
			
			String commPath = new StringBuilder(webappRoot).append("/").append(pfolder).append("/").toString();
			
			for(String resInfo : fileList) {
				String[] resFile = resInfo.split("\\|");
				StringBuffer resPath = new StringBuffer();
				String fileName = "";
				try {
					// The name is decoded only for locating the file on disk; the frame's path
					// field keeps the text as sent.
					fileName = URLDecoder.decode(resFile[0],"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					fileName = resFile[0];
				}
				resPath.append(commPath);
				if(resFile[1].isEmpty()) {
					resPath.append(fileName);
				}else {
					resPath.append(resFile[1]).append("/").append(fileName);
				}
				if(log.isDebugEnabled()) {
					log.debug("Download(File) start - " + resPath.toString());
				}
				String downFile = resPath.toString();
				// Entries outside webappRoot or not regular files are logged and skipped, so the
				// response holds frames only for files found.
				if (!isInsideRoot(webappRoot, downFile)) {
					log.error(downFile + " is not a valid file path.");
					continue;
				}
				File f = new File(downFile);
				if (!f.isFile() || !f.exists()) {
					log.error(downFile + " is not exists in file list.");
					continue;
				}else {
					byte[] theader = null;
					byte[] fsize = null;
					byte[] fpath = null;
					int fpathLength = 0;
					
					// The size field counts the file plus the 4 trailer bytes.
					fsize = longToBytes(fsizeBuf, ByteOrder.BIG_ENDIAN, f.length() + fileChecker.length);
					
					// The path field uses the raw, still URL-encoded name in the platform default
					// charset, joined to its dir with "/".
					if(StringUtils.isBlank(resFile[1])) {
						fpath = resFile[0].getBytes();
					}else {
						fpath = new StringBuilder(resFile[1]).append("/").append(resFile[0]).toString().getBytes();
					}
					fpathLength = fpath.length;
					
					// Header value = 8 + 8 + path bytes: path "css/a.css" (9 bytes) gives 25, and
					// a 100-byte file gives a size field of 104.
					long tmpSize = (long)(8 + fsize.length) + fpathLength;					
					theader = longToBytes(theaderBuf, ByteOrder.BIG_ENDIAN, tmpSize);
					
					try {
						fis = new FileInputStream(f);
						in = new BufferedInputStream(fis);
						
						int byteBuffered = 0;
						int length = 0;
						
						out.write(theader);
						out.write(fsize);
						out.write(fpath);
						
						while ((length = in.read(stBuffer)) > 0) {
							out.write(stBuffer, 0, length);
							
							byteBuffered += length;
							
							// byteBuffered is counted per file and never reset within it, so after
							// the first 1 MB every read of that file flushes.
							if(byteBuffered > compSize){
								out.flush();
							}
						}
						out.write(fileChecker);
						out.flush();
					} finally {
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (fis != null) {
							try {
								fis.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					if (log.isDebugEnabled()) {
						log.debug("Download(File) end - " + downFile);
					}
				}
			}
		} catch (DistributionException de) {
			// Once frames have been sent the response may be committed, in which case writeError's
			// status change has no visible effect.
			writeError(response, de);
		} catch (Throwable e) {
			writeError(response, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try{
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Loads the workgroup properties file named in config and returns wg_head, wg_body and wg_size
	 * (each null when absent); returns null when the setting is blank or loading fails.
	 */
	private Map<String, String> getUpdateResourceProperties() {
		Map<String, String> wgMap = null; //workgroup Map
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		try {
			String propFile = MinkConfig.getConfig().get("webapp.workgroup.properties", null);
			if (StringUtils.isBlank(propFile)) {
				String msg = "No webapp.workgroup.properties file.";
				log.error(msg);
				return null;
			}
			wgMap = new HashMap<String, String>();
			Properties props = new Properties();
			fis = new FileInputStream(propFile);
			bis = new BufferedInputStream(fis);
			props.load(bis);
			String _wgHead = props.getProperty("wg_head");
			String _wgBody = props.getProperty("wg_body");
			String _wgSize = props.getProperty("wg_size");
			wgMap.put("wg_head", _wgHead);
			wgMap.put("wg_body", _wgBody);
			wgMap.put("wg_size", _wgSize);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return wgMap;
	}
	
	/**
	 * Writes <wgName>.inf in the app directory: a workgroup pass lists files whose names start
	 * with wgName, and the "resource" pass (wgMap given) lists the files no workgroup claims.
	 */
	private synchronized void doUpdateWorkgroup(HttpServletRequest request, HttpServletResponse response,
			String folder, String file, String wgName, Map<String, String> wgMap) throws DistributionException, IOException {
		String rootPath = webappRoot + "/" + folder;
		
		File wgInf = new File(rootPath + "/" + wgName + ".inf");
		
		ArrayList<String> arr = new ArrayList<String>();
		arr.add("");
		PrintWriter filesWriter = null;
		
		String wgHead = null;
		String[] wgBodys = null;
		ArrayList<String> wgList = null;
		int wgSize = 0;
		
		// Workgroup names are head plus each body item: head "wg", body "A,B" and size 3 give
		// "wgA" and "wgB".
		if (wgMap != null) {
			wgHead = wgMap.get("wg_head");
			wgSize = Integer.parseInt(wgMap.get("wg_size"));
			wgBodys = wgMap.get("wg_body").split(",");
			for (int i = 0; i < wgBodys.length; i++) {
				wgBodys[i] = new StringBuilder(wgHead).append(wgBodys[i]).toString();
			}
			wgList = new ArrayList<String>(Arrays.asList(wgBodys));
		}
		
		try {
			filesWriter = new PrintWriter(new FileOutputStream(wgInf), true);
			filesWriter.println("1900.01.01.00.00.01");
			while (arr.size() > 0) {
				String sDir = arr.get(0) + "";
				arr.remove(0);
				String sCurrPath = rootPath;
				if (!sDir.equals("")) {
					sCurrPath += "/" + sDir;
				}
				File curDir = new File(sCurrPath);
				if (!curDir.isDirectory()) {
					continue;
				}
	
				File[] list = curDir.listFiles();
				for (int i = 0; list != null && i < list.length; i++) {
					String sName = list[i].getName();
					if (list[i].isDirectory()) {
						// check directories
						if (sName.equalsIgnoreCase("Backup")) {
							continue;
						}
						sName = sDir;
						if (!sName.equals("")) {
							sName += "/";
						}
						sName += list[i].getName();
						arr.add(sName);
					} else {
						// check files
						if (!list[i].isFile()) {
							continue;
						}
						if (sDir.equals("") && "resource.inf".equalsIgnoreCase(sName)) {
							continue;
						}
						// The .inf being written is left out of its own listing.
						if (sDir.equals("") && (wgName + ".inf").equalsIgnoreCase(sName)) {
							continue;
						}
						// upload.inf 제외
						if (sDir.equals("") && "upload.inf".equalsIgnoreCase(sName)) {
							continue;
						}
						if (sDir.equals("") && (folder + "_All.zip").equalsIgnoreCase(sName)) {
							continue;
						}
						if (sDir.equals("") && "miapsresource.zip".equalsIgnoreCase(sName)) {
							continue;
						}
						String extNm = sName.substring(sName.lastIndexOf(".") + 1);
						if ("resource".equals(wgName)) {
							// The resource pass drops files whose first wgSize characters name a
							// workgroup: for "wgA_logo.png" the prefix "wgA" matches, so it
							// appears only in wgA.inf.
							if (sName.length() >= wgSize && wgList.contains(sName.substring(0, wgSize))) {
								continue;
							}
							writeResInfoFile(filesWriter, list[i], sDir, sName, extNm);
						} else {
							// A workgroup pass keeps only file names starting with the workgroup
							// name; the directory name plays no part.
							if ( !sName.startsWith(wgName) ) {
								continue;
							}
							writeResInfoFile(filesWriter, list[i], sDir, sName, extNm);
						}
					}
				}
			}
		} catch(Exception e) {
			log.error("Can not execute UpdateResource.jsp (" + wgName + ".inf)", e);
			responseErrorSelector(request, response, "Resource File Writing Error : " + rootPath + "/" + wgName + ".inf");
		} finally {
			if (filesWriter != null) {
				filesWriter.close();
			}
		}
		
		// The header date is rewritten even after a failure, and the response still reports the
		// .inf as created.
		updateResInfoDateTime(wgInf);
		response.getWriter().println(new StringBuilder(wgName).append(".inf created.").toString());
		if (log.isInfoEnabled()) {
			log.info(folder + "/UpdateResource.jsp is executed.");
		}
	}
	
	/**
	 * Separation-mode counterpart of doUpdateWorkgroup, writing in the _dist directory, skipping
	 * .tmz/.tmez files, and adding a workgroup group block to resource.inf for version "1.1".
	 */
	private synchronized void makeWorkgroupInf(String originalPath, String rootPath, 
			String folder, String wgName, Map<String, String> wgMap) {
		File wgInf = new File(originalPath + "/" + wgName + ".inf");
		
		ArrayList<String> arr = new ArrayList<String>();
		arr.add("");
		PrintWriter filesWriter = null;
		String wgHead = null;
		String[] wgBodys = null;
		ArrayList<String> wgList = null;
		int wgSize = 0;
		
		if (wgMap != null) {
			wgHead = wgMap.get("wg_head");
			wgSize = Integer.parseInt(wgMap.get("wg_size"));
			wgBodys = wgMap.get("wg_body").split(",");
			for (int i = 0; i < wgBodys.length; i++) {
				wgBodys[i] = new StringBuilder(wgHead).append(wgBodys[i]).toString();
			}
			wgList = new ArrayList<String>(Arrays.asList(wgBodys));
		}
		
		try {
			filesWriter = new PrintWriter(new FileOutputStream(wgInf), true);
			
			if(resinfVersion == null) {
				filesWriter.println("1900.01.01.00.00.01");
			}else {
				filesWriter.println(new StringBuilder("1900.01.01.00.00.01|").append(String.format("%10s",resinfVersion)).toString());
				//Array line start (version 1.1 only)
				if("1.1".equals(resinfVersion) && "workgroup".equalsIgnoreCase(updateResourceMode) && "resource".equalsIgnoreCase(wgName) && wgMap != null) {
					File wiFile = null;
					FileReader wiFr = null;
					BufferedReader wiBr = null;
					String[] flArray = null;
					String wiFirstLine = null;
					
					try {
						filesWriter.println("_groupstart_");
						
						for(int i = 0; i < wgList.size(); i++) {
							String workNm = wgList.get(i);
							wiFile = new File(new StringBuilder(originalPath).append("/").append(workNm).append(".inf").toString());
							wiFr = new FileReader(wiFile);
							wiBr = new BufferedReader(wiFr);
							wiFirstLine = wiBr.readLine();
							flArray = wiFirstLine.split("\\|");
							// Each block line is "<workgroup>|<first field of that .inf's first
							// line>", its header date, so the workgroup files must already exist.
							filesWriter.println(new StringBuilder(workNm).append("|").append(flArray[0]).toString());
							wiBr.close();
							wiFr.close();
						}
						
						filesWriter.println("_groupend_");
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if(wiBr != null) {
							wiBr.close();
						}
						if(wiFr != null) {
							wiFr.close();
						}
					}
				}
				//Array line end
			}
			
			while (arr.size() > 0) {
				String sDir = arr.get(0) + "";
				arr.remove(0);
				String sCurrPath = originalPath;
				if (!sDir.equals("")) {
					sCurrPath += "/" + sDir;
				}
				File curDir = new File(sCurrPath);
				if (!curDir.isDirectory()) {
					continue;
				}
	
				File[] list = curDir.listFiles();
				
				String sName = "";
				String extNm = "";
				
				for (int i = 0; list != null && i < list.length; i++) {
					sName = list[i].getName();
					extNm = sName.substring(sName.lastIndexOf(".") + 1);
					if (list[i].isDirectory()) {
						// check directories
						if (sName.equalsIgnoreCase("Backup")) {
							continue;
						}
						sName = sDir;
						if (!sName.equals("")) {
							sName += "/";
						}
						sName += list[i].getName();
						arr.add(sName);
					} else {
						// check files
						if (!list[i].isFile()) {
							continue;
						}
						if (sDir.equals("") && "resource.inf".equalsIgnoreCase(sName)) {
							continue;
						}
						if (sDir.equals("") && (wgName + ".inf").equalsIgnoreCase(sName)) {
							continue;
						}
						// upload.inf 제외
						if (sDir.equals("") && "upload.inf".equalsIgnoreCase(sName)) {
							continue;
						}
						if (sDir.equals("") && (folder + "_All.zip").equalsIgnoreCase(sName)) {
							continue;
						}
						if (sDir.equals("") && "miapsresource.zip".equalsIgnoreCase(sName)) {
							continue;
						}
						if (sName.lastIndexOf(ZIP_EXT_NM) > -1 || sName.lastIndexOf(ZIP_ENC_EXT_NM) > -1) {
							continue;
						}
						// Same workgroup filtering rules as doUpdateWorkgroup.
						if ("resource".equals(wgName)) {
							if (sName.length() >= wgSize && wgList.contains(sName.substring(0, wgSize))) {
								continue;
							}
							writeResInfoFile(filesWriter, list[i], sDir, sName, extNm);
						} else {
							if ( !sName.startsWith(wgName) ) {
								continue;
							}
							writeResInfoFile(filesWriter, list[i], sDir, sName, extNm);
						}
					}
				}
			}
		} catch(Exception e) {
			log.error("Can not execute UpdateResource.jsp (" + wgName + ".inf)", e);
			e.printStackTrace();
		} finally {
			if (filesWriter != null) {
				filesWriter.close();
			}
		}
		updateResInfoDateTime(wgInf);
	}
	
	/**
	 * Writes one index line for a file: name|dir|date, plus a size column for versions numbered 10
	 * or more; with a version numbered below 10 no line is written.
	 */
	private synchronized void writeResInfoFile(PrintWriter filesWriter, File file, String sDir, String sName, String extNm) {
		String sDate = getResFileDt(file);
		StringBuffer sText = new StringBuffer();
		File _tmpFile = null;
		if (resinfVersion != null) { // versioned resource.inf also carries the file size
			// Extensions in dnExts report the size of the .tmez (encryption on) or .tmz companion,
			// and only when that companion exists.
			if (this.resinfVersionNum >= 10) {
				if (isDnExt(extNm)) {
					_tmpFile = new File(file.getPath() + ("true".equalsIgnoreCase(this.dnEncrypt) ? ZIP_ENC_EXT_NM : ZIP_EXT_NM));
					if(_tmpFile.exists()) {
						sText.append(sName)
					 	 	 .append("|")
					 	 	 .append(sDir.replace('\\', '/'))
					 	 	 .append("|")
					 	 	 .append(sDate)
					 	 	 .append("|")
					 	 	 .append(_tmpFile.length());
					}
				} else {
					// Other files are listed only when readable and executable, which
					// saveLocalFile and createZipEachFileAndEncrypt set.
					if(file.canRead() && file.canExecute()) {
						sText.append(sName)
							 .append("|")
							 .append(sDir.replace('\\', '/'))
							 .append("|")
							 .append(sDate)
							 .append("|")
							 .append(file.length());

					}
				}
			}
		} else {
			sText.append(sName)
				 .append("|")
				 .append(sDir.replace('\\', '/'))
				 .append("|")
				 .append(sDate);
		}
		// An empty line is never written, so skipped files leave no trace in the index.
		if(sText.length() > 0) {
			filesWriter.println(sText.toString());
		}
	}
	
	/**
	 * Opens the file in "rws" mode and overwrites its first bytes with its own modification time
	 * in getResFileDt form; the 19 characters replace the placeholder exactly and the rest is
	 * untouched.
	 */
	private synchronized void updateResInfoDateTime(File infFile) {
		RandomAccessFile raf = null;
		long fpos = 0;
		try {
			String sDate = getResFileDt(infFile);
			raf = new RandomAccessFile(infFile, "rws");
			raf.seek(fpos);
			byte[] byteDate = sDate.getBytes();
			raf.write(byteDate);
		} catch(Exception e) {
			log.error("Can not execute UpdateResource.jsp (resource.inf)", e);
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Without the deploy-service header the message goes to the body with the default status; with
	 * it, a 500 DistributionException is thrown for the caller to turn into a status.
	 */
	private void responseErrorSelector(HttpServletRequest request, HttpServletResponse response, String msg)
			throws IOException, DistributionException {
		String ds = request.getHeader("deploy-service");
		if (ds == null) {
			response.getWriter().println(msg);
		} else {
			throw new DistributionException(INTERNAL_SERVER_ERROR, msg);
		}
	}
	
	/**
	 * Writes filediffview.tmez listing every file with name|dir|date|size in the app directory, or
	 * in its _dist source in separation mode.
	 */
	private synchronized void makeFileDiffViewInf(String folder) {
		String originalPath = new StringBuilder(webappRoot).append("/").append(folder).toString();
		if(this.dirSeparationMode.equalsIgnoreCase("Y")) {
			originalPath = new StringBuilder(originalPath).append(DIR_SP_MODE_CHKNM).toString();
		}
		File resourceInf = new File(originalPath + "/" + "filediffview.tmez");
		ArrayList<String> arr = new ArrayList<String>();
		arr.add("");
		PrintWriter filesWriter = null;
		
		try {
			filesWriter = new PrintWriter(new FileOutputStream(resourceInf), true);
			
			// String.format("%10s", 1.0) gives seven spaces then "1.0"; unlike the other index
			// files, the placeholder date is never rewritten here.
			filesWriter.println(new StringBuilder("1900.01.01.00.00.01|").append(String.format("%10s",1.0)).toString());
			
			while (arr.size() > 0) {
				String sDir = arr.get(0) + "";
				arr.remove(0);
				String sCurrPath = originalPath;
				if (!sDir.equals("")) {
					sCurrPath += "/" + sDir;
				}
				File curDir = new File(sCurrPath);
				if (!curDir.isDirectory()) {
					continue;
				}
	
				File[] list = curDir.listFiles();
				
				String sName = "";
				
				for (int i = 0; list != null && i < list.length; i++) {
					sName = list[i].getName();
					if (list[i].isDirectory()) {
						// check directories
						if (sName.equalsIgnoreCase("Backup")) {
							continue;
						}
						sName = sDir;
						if (!sName.equals("")) {
							sName += "/";
						}
						sName += list[i].getName();
						arr.add(sName);
					} else {
						// check files
						if (!list[i].isFile()) {
							continue;
						}
						if (sDir.equals("") && "resource.inf".equalsIgnoreCase(sName)) {
							continue;
						}
						// upload.inf 제외
						if (sDir.equals("") && "upload.inf".equalsIgnoreCase(sName)) {
							continue;
						}
						if (sDir.equals("") && (folder + "_All.zip").equalsIgnoreCase(sName)) {
							continue;
						}
						if (sDir.equals("") && "miapsresource.zip".equalsIgnoreCase(sName)) {
							continue;
						}
						if (sName.lastIndexOf(ZIP_EXT_NM) > -1 || sName.lastIndexOf(ZIP_ENC_EXT_NM) > -1) {
							continue;
						}
						String sDate = getResFileDt(list[i]);
						StringBuffer sText = new StringBuffer();
						// The size column is always written here, taken from the file itself
						// rather than from a packed companion.
						sText.append(sName)
						 	 .append("|")
						 	 .append(sDir.replace('\\', '/'))
						 	 .append("|")
						 	 .append(sDate)
						 	 .append("|")
						 	 .append(list[i].length());
						filesWriter.println(sText.toString());
					}
				}
			}
		} catch(Exception e) {
			log.error("Can not execute MakeFileDiffView.jsp (filediffview.tmez)", e);
			e.printStackTrace();
		} finally {
			if (filesWriter != null) {
				filesWriter.close();
			}
		}
	}
}
