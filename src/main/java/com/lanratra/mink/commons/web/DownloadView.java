/*
 * Sets octet-stream as the content type when built. On rendering it takes the File stored under
 * downloadFile, sets the response type, length and attachment header, then copies the file's bytes
 * to the response output stream and flushes it.
 */
package com.lanratra.mink.commons.web;

import java.io.File;
import java.net.URLEncoder;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.springframework.web.servlet.view.AbstractView;

/** The "download" view: streams the model's downloadFile as an attachment. */
public class DownloadView extends AbstractView {

	public DownloadView() {
		setContentType("application/octet-stream");
	}

	@Override
	protected void renderMergedOutputModel(Map<String, Object> model, HttpServletRequest request, HttpServletResponse response) throws Exception {
		File file = (File) model.get("downloadFile");
		response.setContentType(getContentType());
		response.setContentLength((int) file.length());
		// URLEncoder turns spaces into +, so each + is replaced with %20; for example "my
		// file.txt" becomes my%20file.txt.
		response.setHeader("Content-Disposition", "attachment; filename=\"" + URLEncoder.encode(file.getName(), "UTF-8").replace("+", "%20") + "\";");
		FileUtils.copyFile(file, response.getOutputStream());
		response.getOutputStream().flush();
	}
}
