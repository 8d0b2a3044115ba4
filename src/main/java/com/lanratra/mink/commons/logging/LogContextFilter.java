/*
 * Servlet filter that scopes LogContext to one request while carrying it across a session. Before
 * the chain runs, it clears the thread's context, then either restores the map saved under
 * mink.log-context in the session or, if none is saved, seeds the session id; it then sets the
 * thread id. Afterwards, if a session still exists, it saves the current context back into the
 * session and clears the thread.
 */
package com.lanratra.mink.commons.logging;

import java.io.IOException;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * LogContext Filter.
 * 
 *
 */
public class LogContextFilter implements Filter {
	private static final String SESSION_ATTRIBUTE_LOG_CONTEXT = "mink.log-context";

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		// Request threads are reused, so entries from a previous request on this thread must be
		// dropped first.
		LogContext.clear();
		
		HttpServletRequest httprequest = (HttpServletRequest)request;
		// getSession() creates a session when none exists, so a context is kept even for first
		// requests.
		HttpSession session = httprequest.getSession();
		String sessionId 	= session.getId();
		
		@SuppressWarnings("unchecked")
		Map<String,String> previousContext = (Map<String, String>) session.getAttribute(SESSION_ATTRIBUTE_LOG_CONTEXT);
		if(previousContext != null)
			LogContext.setValues(previousContext);
		else
			LogContext.setSessionId(sessionId);
		
		// Set after the restore, so it overwrites the thread id saved from an earlier request.
		LogContext.setThreadId(String.valueOf( Thread.currentThread().getId() ));
		try {
			chain.doFilter(request, response);
		} finally {
			// getSession(false) returns null when no session exists at this point; then nothing is
			// saved.
			HttpSession currentSession = ((HttpServletRequest)request).getSession(false);
			if(currentSession != null) {
			    // save to session incase of session is not invalidate.
			    try {
			        session.setAttribute(SESSION_ATTRIBUTE_LOG_CONTEXT, LogContext.getValues());
			    } catch(Exception e) {
			        session.getServletContext().log("Can't set LogContext to session.", e);
			    }
			    LogContext.clear();
			}
		}
	}

	@Override
	public void destroy() {
	}
}
