/*
 * Serves EWS content over HTTP: whatever the request's method, its headers are logged at info
 * level with credential headers masked, and then the request is dispatched on its command
 * parameter. Only the command ews, in any letter case, reaches a content download handed to a
 * fresh MiapsEwsConnector. Any other command, or a blank c parameter, ends in a 400 response
 * carrying the error text.
 */
package com.lanratra.mink.miaps.ews;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EwsContentServlet extends HttpServlet {
	private static final long serialVersionUID = 3534548576212969878L;

	private Logger log = LoggerFactory.getLogger(EwsContentServlet.class);

	@Override
	protected void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		if (log.isTraceEnabled())
			log.trace("EwsContentServlet.service is called.");

		if (log.isInfoEnabled()) {
			Enumeration<?> enumHeaders = request.getHeaderNames();
			StringBuffer	sb = new StringBuffer("EwsContentServlet Http header: [\n");
			String headerName = null, headerValue = null;
			while (enumHeaders.hasMoreElements()) {
				headerName = (String)enumHeaders.nextElement();
				headerValue = request.getHeader(headerName);
				// keep credentials out of the log
				if ("Authorization".equalsIgnoreCase(headerName) || "Cookie".equalsIgnoreCase(headerName))
					headerValue = "****";
				sb.append("\t> ").append(headerName);
				sb.append(": ").append(headerValue).append("\n");
			}
			sb.append("]");
			log.info(sb.toString());
		}

		// A missing command gives null, which fails the case-insensitive match and produces the
		// message "Unsupported command: null".
		String command = request.getParameter("command");
		if ("ews".equalsIgnoreCase(command))
			executeEwsContents(request, response);
		else
			systemError(response, "EWS Content Servlet - Unsupported command: " + command, null);
	}

	private void executeEwsContents(HttpServletRequest request,
			HttpServletResponse response) {
		if (log.isTraceEnabled())
			log.trace("Extract EWS content.");

		// Only the presence of i matters: i= with no value still turns inline on, while leaving it
		// out turns it off.
		String inline = request.getParameter("i");
		String content = request.getParameter("c");

		// Blank covers null, empty and whitespace-only values, so such a c is rejected here before
		// any connector is built.
		if (StringUtils.isBlank(content)) {
			systemError(response, "EWS Empty content(c) parameter...", null);
			return;
		}

		MiapsEwsConnector	connector = new MiapsEwsConnector();
		connector.downloadEwsContents(request, response, content, inline != null);
	}

	/**
	 * Logs the message, with a stack trace only when a throwable is given, then reports it to the
	 * client as status 400; if sending fails with an IOException, that failure is only logged.
	 */
	private void systemError(HttpServletResponse response,
			String msg, Throwable t) {
		if (log.isTraceEnabled())
			log.trace("EwsContentServlet.systemError is called.");
		if (msg == null)
			msg = "Unknown error.";
		if (t == null)
			log.error(msg);
		else
			log.error(msg, t);

		try {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, msg);
		} catch (IOException e) {
			log.error("Error sending a BAD REQUEST code to the client.", e);
		}
	}
}
