/*
 * Servlet filter that lets a request through if its path matches a white-list pattern, if the
 * session holds a non-empty loginUser, or if a user can be found from cookies. Otherwise it writes
 * a small HTML page whose script shows an alert and sends the browser to a logout URL. init parses
 * the comma-separated whiteList parameter once. containsWhiteList matches paths against those
 * entries, where * acts as a wildcard.
 */
package com.lanratra.mink.commons.login;

import com.lanratra.mink.asvc.controller.CommonController;
import com.lanratra.mink.asvc.dto.User;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionFilter implements Filter {

	private ArrayList<String> whiteList;

	private Logger log = LoggerFactory.getLogger(SessionFilter.class);
	
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		// The whiteList parameter is expected to be present; each entry is trimmed and any tab
		// characters inside it are removed.
		String urls = filterConfig.getInitParameter("whiteList");
		StringTokenizer token = new StringTokenizer(urls, ",");

		this.whiteList = new ArrayList<String>();
		while (token.hasMoreTokens()) {
			whiteList.add(token.nextToken().trim().replaceAll("\\t", ""));
		}
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse res = (HttpServletResponse) response;
		
		// getServletPath excludes the context path, so white-list entries are written relative to
		// it.
		String url = req.getServletPath();
		
		if( containsWhiteList(url) ){
			chain.doFilter(req, res);
			return;
		}

		HttpSession session = req.getSession(false);
		if( session != null && session.getAttribute("loginUser") != null 
				&& !"".equals(session.getAttribute("loginUser")) ) {
			chain.doFilter(req, res);
		} else {
			String contextPath = req.getContextPath(); 
			
			String tmpUrl = contextPath;
			
			// This lookup is the fallback when the session has no user; a non-null result lets the
			// request proceed.
			User user = CommonController.findUserFromCookie(req, res);
			
			if( user != null ){
				chain.doFilter(req, res);
			} else {
				
				if( log.isInfoEnabled() ){
					log.info("======================================================================================================");
					log.info("==> NO User Info");
					log.info("======================================================================================================");
				}

				// /app/ paths go to the app logout page and all other paths go to the admin logout
				// page, both under the context path.
				String fullUrl = url.startsWith("/app/") 
						? tmpUrl + "/app/common/commonAppLogout.miaps?"
						: tmpUrl + "/asvc/common/commonLogout.miaps?";
				
				response.setContentType("text/html; charset=UTF-8");
				PrintWriter out = response.getWriter();

				// JAVA script...
				out.println("<script>alert('보안을 위하여 다시 로그인해 주시기 바랍니다.'); location.href='" + fullUrl + "';</script>");
				// The chain is not continued, so the requested resource never runs for this
				// request.
				out.flush();
			}
		}
	}

	@Override
	public void destroy() {

	}

	private boolean containsWhiteList( String url ){
		boolean contains = false;
		
		int pos = -1;
		int fromIndex = 0;
		
		String[] wlArr = null;
		
		for(String w:whiteList){
			contains = false;
			pos = -1;
			fromIndex = 0;
			
			wlArr = w.split("\\*");
			
			for(String wl: wlArr){
				pos = url.indexOf(wl, fromIndex);
				if( pos < 0 ) { 
					contains = false;
					break;
				} else {
					contains = true;
					fromIndex = pos + wl.length();
				}
			} //EndFor - toke by (*)
			
			if( contains ) break;
		} //EndFor - white list
		
		return contains;
	}
}
