/*
 * Streams a file to a servlet response from a local path, an SMB share or an HTTP URL, after
 * checking local and share paths against lists of allowed and denied directories and extensions.
 * init fills four static arrays from MinkConfig or servlet init parameters, and isDownloadAllowed
 * reads them through isConfiguredPath and isConfiguredExt. executeFileDownload picks a source by
 * the scheme found in the URL. downloadDirect serves a local path, with charset re-decoding and an
 * inline image mode. Rejections go through systemError as HTTP 400, and Content-Disposition names
 * are URL-encoded and then adjusted by replaceEncoding.
 */
package com.lanratra.mink.commons.util;

import com.lanratra.mink.commons.httpclient.MinkHttpClient;
import com.lanratra.mink.core.MinkService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileDownloadUtil {
	private static Logger log = LoggerFactory.getLogger(FileDownloadUtil.class);
	
	/**
	 * Static lists shared by all requests, where null means the list is not configured. Until init
	 * runs all four are null, so isDownloadAllowed accepts any non-blank path.
	 */
	private static String[] downloadAllowedPath = null;
	private static String[] downloadAllowedExt = null;
	private static String[] downloadDisallowedPath = null;
	private static String[] downloadDisallowedExt = null;
	
	public static void init(ServletConfig config){
		MinkConfig minkConfig = MinkConfig.getConfig();
		
		// 1. MinkConfig 에서 검색
		String allowedPath = minkConfig.get("miaps.download.allowed.path");
		String allowedExt = minkConfig.get("miaps.download.allowed.ext");
		String disallowedPath = minkConfig.get("miaps.download.disallowed.path");
		String disallowedExt = minkConfig.get("miaps.download.disallowed.ext");
		
		// 2. 없으면 servlet init parameter 에서 검색
		if(allowedPath == null) allowedPath = config.getInitParameter("download_allowed_path");
		// A key that MinkConfig returns, even as an empty string, wins; servlet init parameters
		// are read only when the MinkConfig value is null.
		if(allowedExt == null) allowedExt = config.getInitParameter("download_allowed_ext");
		if(disallowedPath == null) disallowedPath = config.getInitParameter("download_disallowed_path");
		if(disallowedExt == null) disallowedExt = config.getInitParameter("download_disallowed_ext");
		
		// Blank values become null rather than an empty array. Entries are split on commas but not
		// trimmed here, so " /data/b" keeps its space until the check methods trim it.
		downloadAllowedPath = StringUtils.isBlank(allowedPath) ? null : allowedPath.split(",");
		downloadAllowedExt = StringUtils.isBlank(allowedExt) ? null : allowedExt.split(",");
		downloadDisallowedPath = StringUtils.isBlank(disallowedPath) ? null : disallowedPath.split(",");
		downloadDisallowedExt = StringUtils.isBlank(disallowedExt) ? null : disallowedExt.split(",");
		
		if(log.isInfoEnabled()){
			log.info("File Download configurations\n\tdownload.allowed.path={}\n\tdownload.allowed.exe={}\n\tdownload.disallowed.path={}\n\tdownload.disallowed.ext={}"
					, new Object[]{StringUtils.join(downloadAllowedPath, ","),StringUtils.join(downloadAllowedExt, ","),StringUtils.join(downloadDisallowedPath, ","),StringUtils.join(downloadDisallowedExt, ",")});
		}
	}
	
	
	/**
	 * Logs the message, with the throwable when one is given, and answers with status 400 carrying
	 * that message. A failure to send is only logged, and callers return right after calling this.
	 */
	public static void systemError(HttpServletResponse response, String msg, Throwable t){
		if(msg==null) msg = "Unknown error.";
		if(t==null){
			log.error(msg);
		}else{
			log.error(msg, t);
		}
		
		try {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, msg);
		} catch (IOException e) {
			log.error("Error sending a BAD REQUEST code to the client.", e);
		}
	}
	
	
	/**
	 * Download가 허용된 경로와 확장자인지 체크한다.
	 * @param downFilePath
	 * @return
	 */
	public static boolean isDownloadAllowed(String downFilePath){
		if(StringUtils.isBlank(downFilePath)) return false;
		
		File downFile = new File(downFilePath);
		String canonicalDownFilePath = null;
		
		try {
		    // Canonicalization resolves "." and ".." segments and links, so the prefix test
		    // compares the real location; if it fails, the absolute path is used unchanged.
		    canonicalDownFilePath = downFile.getCanonicalPath();
		} catch (Exception e) {
		    canonicalDownFilePath = downFile.getAbsolutePath();
		}

		String downFileExt = FilenameUtils.getExtension(downFile.getName());
		
		// The path passes only if it is inside an allowed directory (or none are listed), has an
		// allowed extension (or none are listed), and matches no denied directory or extension.
		// Example: with allowed path "/data" and denied ext "exe", "/data/x.pdf" passes, while
		// "/data/x.exe" and "/tmp/x.pdf" fail.
		boolean existAllowedPath = isConfiguredPath(downloadAllowedPath, canonicalDownFilePath, true); /* default true */
		boolean existAllowedExt = isConfiguredExt(downloadAllowedExt, downFileExt, true); 			/* default true */
		boolean existDisallowedPath = isConfiguredPath(downloadDisallowedPath, canonicalDownFilePath, false);	/* default false */
		boolean existDisallowedExt = isConfiguredExt(downloadDisallowedExt, downFileExt, false);		/* default false */
		
		return (existAllowedPath && existAllowedExt && !existDisallowedPath && !existDisallowedExt);
	}
	
	
	/**
	 * download 경로 설정에 따른 다운로드 허용 경로인지 체크한다.
	 * @param configPaths
	 * @param canonicalDownFilePath
	 * @param defaultValue
	 * @return
	 */
	private static boolean isConfiguredPath(String[] configPaths, String canonicalDownFilePath, boolean defaultValue){
		// defaultValue is returned only when no list is configured; once a list exists, the result
		// is false unless some prefix matches.
		boolean configured = defaultValue;
		
		if(configPaths!=null && configPaths.length>0){
			configured = false;
			
			// Backslashes become forward slashes on both sides, so Windows paths compare against
			// "/"-terminated prefixes.
			canonicalDownFilePath = canonicalDownFilePath.replaceAll("\\\\", "/");
			for (String configPath : configPaths) {
				File configFile = new File(configPath.trim());
				
				try {
					configPath = configFile.getCanonicalPath();
				} catch (IOException e) {
					configPath = configFile.getAbsolutePath();
				}
				
				configPath = configPath.replaceAll("\\\\", "/");
				// The trailing slash makes the match work by directory. Config "/data/files"
				// becomes "/data/files/", which matches "/data/files/a.pdf" but not
				// "/data/filesX/a.pdf" and not the directory path itself.
				if(!configPath.endsWith("/")){
					configPath += "/";
				}
				
				if(canonicalDownFilePath.startsWith(configPath)){
					configured = true;
					break;
				}
			}
		}
		
		return configured;
	}
	
	
	/**
	 * 다운로드 파일 ext 설정에 다른 다운로드 허용 확장자 인지 체크한다.
	 * @param configExts
	 * @param downFileExt
	 * @param defaultValue
	 * @return
	 */
	private static boolean isConfiguredExt(String[] configExts, String downFileExt, boolean defaultValue){
		// Entries are compared case-insensitively against FilenameUtils.getExtension, which
		// returns the extension without its dot, so entries must be written like "pdf"; that entry
		// matches "report.PDF".
		boolean configured = defaultValue;
		
		if(configExts!=null && configExts.length>0){
			configured = false;
			for(String configExt : configExts){
				configExt = configExt.trim();
				if(downFileExt.equalsIgnoreCase(configExt)){
					configured = true;
					break;
				}
			}
		}
		
		return configured;
	}
	
	
	/**
	 * URLEncoder produces form encoding. This turns "+" into "%20" and restores ! ' ( ) ~, so "a
	 * b(1).txt", which encodes to "a+b%281%29.txt", becomes "a%20b(1).txt". Blank input is
	 * returned unchanged.
	 */
	private static String replaceEncoding(String s){
		if(StringUtils.isNotBlank(s)){
			s = s.replaceAll("\\+", "%20")
					.replaceAll("\\%21", "!")
					.replaceAll("\\%27", "'")
					.replaceAll("\\%28", "(")
					.replaceAll("\\%29", ")")
					.replaceAll("\\%7E", "~");
		}
		return s;
	}
	
	
	
	/*
	 * file://, smb:// 또는 http URL 로부터 파일을 읽어 response 로 전송한다.
	 */
	public static void executeFileDownload(HttpServletRequest request, HttpServletResponse response, String url) throws IOException, Exception{
		if(log.isTraceEnabled()){
			log.trace("FileDownloadUtil.executeFileDownload() is called.");
		}
		
	    // A null URL, or one holding a parent-directory segment with either slash style, is
	    // refused with 400 before any source is chosen.
	    if(url==null || url.contains("/../") || url.contains("../") || url.contains("\\..\\")|| url.contains("..\\")) {
			//download url에 상위 경로가 들어가있는 경우
			String message = "Download URL must not contain ../";
			systemError(response, message, null);
			return;
	    }
		
		MinkHttpClient http = null;
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		
		String fileName = null;
		
		//download file size
		long fileContentLength = -1;
		
		try {
			/** local file download */
			int pos = -1;
			
			if((pos=url.toLowerCase().indexOf("file://")) >= 0){
				File f = new File(url.substring(pos + "file://".length()).trim());
				fileName = f.getName();
				
				//download file length
				fileContentLength = f.length();
				
				if(log.isInfoEnabled()){
					log.info("Download from file " + f.getAbsolutePath());	
				}
				
				//check download file url.
				boolean isAllowed = isDownloadAllowed(f.getCanonicalPath());
				
				//download url이 허용되지 않는 경우
				if(isAllowed == false) {
					//status code 400 error
					String message = "Download is not allowed for file - " + url;
					systemError(response, message, null);
					return;
				}
				
				in = new BufferedInputStream(new FileInputStream(f));
			}else if((pos=url.toLowerCase().indexOf("smb://")) >= 0){
				/** SMB 가상 드라이브 지원 */
				String dest = MinkConfig.getConfig().get("jcifs.network.drive.server.path");
				if(StringUtils.isNotBlank(dest)){
					dest += url.substring(pos + "smb://".length()).trim();
				}else{
					dest = url.trim();
				}
				
				// Once the system property "jcifs.properties" has been set, whether to a path or
				// to an empty string, later calls skip this block. A load failure leaves it unset,
				// so the next call tries again.
				String prop = System.getProperty("jcifs.properties");
				if(prop == null){
					prop = MinkConfig.getConfig().get("jcifs.properties");
					if(StringUtils.isBlank(prop)){
						String msg = "No jcifs.properties file.";
						log.error(msg);
						System.setProperty("jcifs.properties", "");
					}else{
						if(prop.startsWith("classpath")){
							// The resource name is the text after the first colon, so
							// "classpath:conf/jcifs.properties" loads "conf/jcifs.properties", and
							// each of its entries is copied into system properties.
							int propPos = prop.indexOf(":");
							InputStream propIn = null;
							try{
								propIn = MinkService.class.getClassLoader().getResourceAsStream(prop.substring(propPos + 1));
								Properties props = new Properties();
								props.load(propIn);
								
								Enumeration<Object> keys =props.keys();
								while(keys.hasMoreElements()){
									String k = (String)keys.nextElement();
									String v = props.getProperty(k);
									System.setProperty(k, v);
								}
								System.setProperty("jcifs.properties", "");
							}catch (Throwable t) {
								log.error("Can not load jcifs.properties - " + prop, t);
							}finally{
								if(propIn!=null){try{propIn.close();}catch (Exception e) {}}
							}
						}else{
							System.setProperty("jcifs.properties", prop);
						}
					}
				}
				
				if(log.isInfoEnabled()){
					log.info("Download from file " + dest);
				}
				
				//the share file takes the same path and extension check as a local one
				if(!isDownloadAllowed(dest)) {
					systemError(response, "Download is not allowed for file - " + url, null);
					return;
				}
				
				// The download name is the last path segment once backslashes are normalized.
				String f = dest.replaceAll("\\\\", "/");
				int p = f.lastIndexOf("/");
				fileName = p >= 0 ? f.substring(p + 1) : f;
				
				try{
					// If the size lookup fails, the length stays at -1, so no Content-Length
					// header is sent.
					fileContentLength = new SmbFile(dest).length();
				}catch (Exception e) {
					fileContentLength = -1;
				}
				
				in = new BufferedInputStream(new SmbFileInputStream(dest));
			}else{
				/** 외부 URL file download */
				url = url.trim();
				
				// Server-relative paths are made absolute with the configured server URL, adding
				// the context path when it is missing. With context "/mink", "/files/a.pdf"
				// becomes server URL + "/mink/files/a.pdf", while "/mink/files/a.pdf" keeps its
				// path.
				if(url.startsWith("/")){
					String contextPath = request.getContextPath();
					if(url.startsWith(contextPath)){
						url = MinkConfig.getConfig().get("mink.server.url") + url;
					}else{
						url = MinkConfig.getConfig().get("mink.server.url") + contextPath + url;
					}
				}
				
				// When urlCharset is present, the URL's bytes in that charset are re-read as UTF-8
				// (an empty value means ISO-8859-1). Then only the last segment is
				// percent-encoded, so the path slashes survive. An unknown charset leaves the URL
				// unchanged.
				String charset = request.getParameter("urlCharset");
				if(charset != null){
					if("".equals(charset)) charset = "8859_1";
					try {
						url = new String(url.getBytes(charset), "UTF-8");
						int p = url.lastIndexOf("/");
						if(p>0){
							String uPath = url.substring(0, p+1);
							String uFilename = url.substring(p+1);
							uFilename = URLEncoder.encode(uFilename, "UTF-8");
							uFilename = replaceEncoding(uFilename);
							url = uPath + uFilename; 
						}
						
					} catch (UnsupportedEncodingException e) {
						// do nothing
					}
					
					if(log.isInfoEnabled()){
						log.info("URL-Decode charset ==> "+charset);
					}
				}
	
				if(log.isInfoEnabled()){
					log.info("Download from url "+url);		
				}
				
				http = new MinkHttpClient(url);
				
				if(log.isDebugEnabled()){
					log.debug("Connect to the url via HttpClient object.");
				}
				
				// The response code is only logged; the body is streamed whatever the status.
				int responseCode = http.execute();
	
				if(log.isDebugEnabled()){
					log.debug("HttpComm.responseCode="+responseCode);
				}
				
				// A name from the response's attachment header is URL-decoded with the default
				// encoding; without one, the request parameter "filename" is used.
				fileName = http.getAttachmentFilename();
				if(StringUtils.isBlank(fileName)){
					fileName = request.getParameter("filename");
				}else{
					fileName = URLDecoder.decode(fileName, MinkConfig.getConfig().getDefaultEncoding());
				}
				
				//download file length
				try {
					// The first header named content-length, in any letter case, sets the size. A
					// missing header keeps -1, and a non-numeric value or a failed header lookup
					// resets it to -1.
					Map<String, String> headers = http.getHeaders();
					Iterator<String> iter = headers.keySet().iterator();
					while(iter.hasNext()){
						String header = iter.next();
						String value = headers.get(header);
						
						if(header.equalsIgnoreCase("content-length")){
							fileContentLength = Long.parseLong(value);
							break;
						}
					}
				} catch (Exception e) {
					fileContentLength = -1;
				}
				in = new BufferedInputStream(http.getInputStream());
			}
			
			if(fileName==null || fileName.trim().length()<=0){
				fileName = "MinkDownload.out";
			}
			
			if(log.isInfoEnabled()){
				log.info("Downloaded file name: " + fileName);
			}
			
			// The output stream is taken before the headers are set. Once it is non-null, the
			// error path no longer writes a text message, because the servlet API does not allow
			// getWriter after getOutputStream.
			out = new BufferedOutputStream(response.getOutputStream());
			
			response.setContentType("application/octet-stream");
			response.setHeader("Content-Disposition", "attachment; filename="
									+replaceEncoding(URLEncoder.encode(fileName, MinkConfig.getConfig().getDefaultEncoding())));

			try {
				// Only a positive size is sent. A zero, such as File.length returns for a missing
				// file, or a -1 leaves the header out.
				if(fileContentLength > 0){
					response.setHeader("Content-Length", String.valueOf(fileContentLength));	
				}
			} catch (Exception e) {
				if(log.isInfoEnabled()){
					log.info("Can not set Content-Length to downloaded file header...", e);		
				}
			}
			
			byte[] buff = new byte[2048];
			int bytesRead;
	
			if(log.isDebugEnabled()){
				log.debug("Read from the url and write to response.");
			}
			
			// Copies in 2 KB chunks until the source reports end of stream.
			while(in!=null && -1 != (bytesRead = in.read(buff))){
				out.write(buff, 0, bytesRead);
			}
			
			out.flush();
			
			if(log.isDebugEnabled()){
				log.debug("Done with writing to response.");
			}
		} catch (Exception e) {
			log.error("Can't execute download. url="+url, e);
			// The error text goes to the client only while the response stream is still unopened;
			// the exception is rethrown in either case.
			if(out==null){
				response.setContentType("text/html; charset="+MinkConfig.getConfig().getDefaultEncoding());
				response.getWriter().println(String.valueOf(e.getMessage()));
			}
			throw e;
		}finally{
			// Closing the input and releasing the HTTP client run on every path, including the
			// early returns after a 400, when both are still null.
			if(in!=null){
				try{in.close();}catch (IOException e) {
					if(log.isWarnEnabled()){
						log.warn("Can't close input stream. url="+url, e);
					}
				}
			}
			if(http!=null){http.release();}
		}
	}
	
	
	
	/**
	 * Serves a local path. The charset comes from parameter "c", then attribute "_c_", then config
	 * "miaps.download.file.charset", then the default encoding, and the converted path is checked
	 * with isDownloadAllowed like the file branch of executeFileDownload.
	 */
	public static void downloadDirect(HttpServletRequest request, HttpServletResponse response, String downFilePath, String viewMode) throws IOException, Exception{
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		
		try {
			String charset = request.getParameter("c");
			if(StringUtils.isBlank(charset)){charset = (String)request.getAttribute("_c_");}
			
			if(StringUtils.isBlank(charset)){
				charset = MinkConfig.getConfig().get("miaps.download.file.charset");
				if(StringUtils.isBlank(charset)){
					charset = MinkConfig.getConfig().getDefaultEncoding();
				}
			}
			
			// The path's bytes in the chosen charset are re-read in the default encoding; when
			// both name the same charset, the path comes back unchanged.
			String tmpDownFilePath = new String(downFilePath.getBytes(charset), MinkConfig.getConfig().getDefaultEncoding());
			File f = new File(tmpDownFilePath);
			String fileName = f.getName();
			
			//download url이 허용되지 않는 경우
			if(!isDownloadAllowed(f.getCanonicalPath())) {
				//status code 400 error
				String message = "Download is not allowed for file - " + tmpDownFilePath;
				systemError(response, message, null);
				return;
			}
			
			in = new BufferedInputStream(new FileInputStream(f));
			
			out = new BufferedOutputStream(response.getOutputStream());
			
			if(log.isTraceEnabled()){
				log.trace("FileDownloadUtil.downloadDirect is called. downFilePath="+tmpDownFilePath);
			}
			
			// "webView" sends the file as an image with no Content-Disposition. The type comes
			// from the "fileName" parameter or the file's own name: jpg or jpeg gives image/jpeg,
			// png gives image/png, and anything else image/jpeg. A name without a dot is taken
			// whole as the extension, so it also gets image/jpeg.
			if("webView".equalsIgnoreCase(viewMode)){
				String fileNameTemp = request.getParameter("fileName");
				if(StringUtils.isNotBlank(fileNameTemp)){
					fileName = fileNameTemp;
				}
				
				if(fileName!=null){
					String extension = fileName.substring(fileName.lastIndexOf(".")+1);
					if("jpg".equalsIgnoreCase(extension) || "jpeg".equalsIgnoreCase(extension)){
						response.setContentType("image/jpeg");
					}else if("png".equalsIgnoreCase(extension)){
						response.setContentType("image/png");
					}else{
						response.setContentType("image/jpeg");
					}
				}else{
					response.setContentType("image/jpeg");
				}
			}else{
				response.setContentType("application/octet-stream");
				// The attachment name is built from "f" and "e", or from attributes "_f_" and
				// "_e_", only when both are present, so f="report" and e="pdf" give "report.pdf".
				// Only the name part is re-read through the charset; otherwise the file's own name
				// is used.
				String fileNm = request.getParameter("f");
				String extNm = request.getParameter("e");
				if(StringUtils.isBlank(fileNm)){fileNm = (String)request.getAttribute("_f_");}
				if(StringUtils.isBlank(extNm)){extNm = (String)request.getAttribute("_e_");}
				
				if(StringUtils.isNotBlank(fileNm)&&StringUtils.isNotBlank(extNm)){
					fileNm = new String(fileNm.getBytes(charset), MinkConfig.getConfig().getDefaultEncoding());
					String fullName = fileNm+"."+extNm;
					
					response.setHeader("Content-Disposition", "attachment; filename="
							+replaceEncoding(URLEncoder.encode(fullName, MinkConfig.getConfig().getDefaultEncoding())));
				}else{
					response.setHeader("Content-Disposition", "attachment; filename="
							+replaceEncoding(URLEncoder.encode(fileName, MinkConfig.getConfig().getDefaultEncoding())));	
				}
			}
			
			try {
				// Unlike executeFileDownload, Content-Length is always sent here, and a failure to
				// set it aborts the download.
				response.setHeader("Content-Length", String.valueOf(f.length()));	
			} catch (Exception e) {
				if(log.isInfoEnabled()){
					log.info("Can not set Content-Length to downloaded file header...", e);		
				}
				throw new Exception(e);
			}
			
			byte[] buff = new byte[8192];
			int bytesRead;
	
			if(log.isDebugEnabled()){
				log.debug("Read from the downFilePath and write to response.");
			}
			
			while(-1 != (bytesRead = in.read(buff))){
				out.write(buff, 0, bytesRead);
			}
			
			out.flush();
		} catch (Exception e) {
			log.error("Can not execute file download. file="+downFilePath, e);
			// Every failure is rethrown wrapped in a new Exception, so callers find the original
			// one level down as the cause.
			throw new Exception(e);
		}finally{
			// The nested finally closes the input even when closing the output throws. A close
			// failure is rethrown wrapped and, like any exception thrown from a finally block,
			// takes the place of one already propagating.
			try {
				try {
					if(out!=null) out.close();
				} finally {
					if(in!=null) in.close();
				}
			} catch (Exception e) {
				if(log.isWarnEnabled()){
					log.warn("Can't close input/output stream for file download.", e);	
				}
				throw new Exception(e);
			}
		}
		
		// Reached only after a completed copy, since both the 400 return and the exceptions leave
		// earlier.
		if(log.isDebugEnabled()){
			log.debug("Done with writing to response.");
		}
	}
	
	
}
