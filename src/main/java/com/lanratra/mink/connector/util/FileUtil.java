/*
 * Serves a file download chosen by the "command" entry of a parameter map, writing through the
 * servlet request and response that must first be set with the two setters. "download" hands a URL
 * to FileDownloadUtil.executeFileDownload, while "filedownload" checks a file path, asks
 * FileDownloadUtil whether it may be served, copies optional c, f and e values onto the request,
 * then calls downloadDirect. Every return yields null, and any exception sets status 500 and is
 * rethrown wrapped.
 */
package com.lanratra.mink.connector.util;

import com.lanratra.mink.commons.util.FileDownloadUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtil {

	private Logger log =  LoggerFactory.getLogger(FileUtil.class);


	/**
	 * Held between calls; download passes both to FileDownloadUtil and its catch block writes the
	 * status onto response.
	 */
	private HttpServletRequest request = null;
	private HttpServletResponse response = null;

	public void setHttpServletRequest(HttpServletRequest request) {
		this.request = request;
	}

	public void setHttpServletResponse(HttpServletResponse response) {
		this.response = response;
	}

	/**
	 * 파일 다운로드를 수행한다.
	 * 
	 * command is a required parameter. Others are optional.
	 * 
	 * @param params
	 * @param connection
	 * @return
	 * @throws Exception
	 */
	public String download(Map<String, String> params, Object connection) throws Exception {
		try {
			String command = params.get("command");
			// "download" matches in any case, "filedownload" only exactly; other commands fall
			// through and return null with nothing written.
			if (command.equalsIgnoreCase("download")) {//우선 기본적으로 다운로드 할수 있도록
				// 파라미터 처리
				String url = params.get("url");
				if (log.isDebugEnabled()) {
					log.debug("donwFileUrl=" + url);
				}
				
				if (StringUtils.isNotBlank(url)) {
					FileDownloadUtil.executeFileDownload(request, response, url);
				} else {
					FileDownloadUtil.systemError(response, "url is not set when execute command('download')" , null);
				}
			} else if (command.equals("filedownload")) {
				// 파라미터 처리
				String downFilePath = params.get("DOWN_FILE_PATH");
				if (log.isDebugEnabled()) {
					log.debug("DOWN_FILE_PATH=" + downFilePath);
				}
				// A null path or one with a parent-directory segment in either separator style,
				// such as "a/../b", returns null without writing an error.
				if(downFilePath == null || downFilePath.contains("/../") || downFilePath.contains("../") || downFilePath.contains("\\..\\") || downFilePath.contains("..\\")){
					return null;
				}
				
				//특정디렉토리만 사용할 수 있도록
				boolean isAllowed = FileDownloadUtil.isDownloadAllowed(downFilePath);
				if (!isAllowed) {
					FileDownloadUtil.systemError(response, "Download is not allowed for file - " + downFilePath , null);
					return null;
				}
				
				// VIEW_MODE comes from the servlet request itself, not from the params map.
				String viewMode = request.getParameter("VIEW_MODE");
	
				if (StringUtils.isNotBlank(downFilePath)) {
					// Each of c, f and e becomes a request attribute only when non-blank.
					if(StringUtils.isNotBlank(params.get("c")))	request.setAttribute("_c_", params.get("c"));
					if(StringUtils.isNotBlank(params.get("f")))	request.setAttribute("_f_", params.get("f"));
					if(StringUtils.isNotBlank(params.get("e")))	request.setAttribute("_e_", params.get("e"));
					

					FileDownloadUtil.downloadDirect(request, response, downFilePath, viewMode);
				}
			}
		} catch (Exception e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			throw new Exception(e);
		}
		return null;
	}
}
