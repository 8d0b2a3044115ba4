/*
 * Servlet that streams an app file from the appdown/appFile directory under MINK_HOME and then
 * records the download. The Filename parameter names the file, and LoginId and device_id identify
 * who downloaded it. History is written only after the response has been sent and closed, and only
 * when a login id is given. Failures while saving it are logged as warnings and never reach the
 * client.
 */
package com.lanratra.mink.connector.appversion;

import com.lanratra.mink.commons.util.ApplicationContextUtil;
import com.lanratra.mink.commons.util.MinkContextParam;
import com.lanratra.mink.dao.DeviceInfoMgr;
import com.lanratra.mink.dao.dto.AppVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 앱 다운로드 처리
 */
public class FileDirectDownload extends HttpServlet {
	private static final long serialVersionUID = 7815068721168765708L;
	
	private static Logger log = LoggerFactory.getLogger(FileDirectDownload.class);

	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String userId    = request.getParameter("LoginId");
		String deviceId  = request.getParameter("device_id");
		String filename  = request.getParameter("Filename");
		
		if (log.isDebugEnabled()) log.debug("userId=" + userId + ", deviceId=" + deviceId + ", filename=" + filename);
		
		String path = MinkContextParam.MINK_HOME + "/appdown/appFile/" + filename;
		
		File file = new File(path);

		// 앱 파일 디렉토리 밖의 파일은 내려주지 않는다
		String baseDir = new File(MinkContextParam.MINK_HOME + "/appdown/appFile").getCanonicalPath();
		if (!file.getCanonicalPath().startsWith(baseDir + File.separator)) {
			String msg = "Invalid file name : " + filename;
			log.error(msg);
			throw new IOException(msg);
		}

		if (file.exists() == false) {
			String msg = "FileNotFound : " + path;
			log.error(msg);
			throw new IOException(msg);
		}
		
		// Only .apk names get the no-cache headers and the Android package content type; other
		// files get no content type here.
		boolean isAndroid = filename.toLowerCase().endsWith(".apk");
		if(isAndroid) {
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Cache-Control", "no-cache");
			response.setDateHeader("Expires", 0);
			response.setContentType("application/vnd.android.package-archive"); // only Android
		}
		
		response.setContentLength((int) file.length());
		response.setHeader("Content-Disposition", "attachment;filename=\"" + filename + "\"");

		OutputStream out = response.getOutputStream();

		FileInputStream fis = null;
		// The whole file is loaded into one byte array of its length and written in a single call.
		byte[] buffer = new byte[(int) file.length()];
		try {
			fis = new FileInputStream(file);
			fis.read(buffer);
			out.write(buffer);
			out.flush();
		} 
		catch (Exception e) {
			log.error("Can't download app file to player. - " + path, e);
		} 
		finally {
			// Both streams are closed even when the copy fails. A copy error is logged, not
			// rethrown, so the history step still runs.
			if(fis != null) fis.close();
			if(out != null) out.close();
		}
		
		/*
		 * App 다운로드 이력 저장
		 */
		if (StringUtils.isNotBlank(userId)) {
			try {
				DeviceInfoMgr deviceInfoMgr = ApplicationContextUtil.getBean("server.deviceInfoMgr", DeviceInfoMgr.class);
				
				// APPID 
				String appId = deviceInfoMgr.selectAppId(filename);
				if (log.isDebugEnabled()) log.debug("appId: " + appId);
				
				// USERNO
				Long downUserNo = deviceInfoMgr.getUserNo(null, userId, deviceId);
				if (log.isDebugEnabled()) log.debug("userNo: " + downUserNo);
				
				// DOWNID
				String downId = deviceInfoMgr.getOracleDownId();
				if (log.isDebugEnabled()) log.debug("oracleDownId: " + downId);
				
				// The version row is found through the app id looked up for the file name, and its
				// app id and version number go into the history row.
				AppVersion appVersion = deviceInfoMgr.selectAppVersion(appId);
				if (log.isDebugEnabled()) log.debug(appVersion.toString());
				
				// DATE FORMAT
				final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				String downDt = sdf.format(new Date());
				
				deviceInfoMgr.insertAppDownload(downId, appVersion.getAppId(), appVersion.getVersionNo(), deviceId, downDt, downUserNo);
			}
			catch(Exception e) {
				if (log.isWarnEnabled()) log.warn("Can't save download history.", e);
			}
		}
	}
}
