/*
 * Servlet filter that adds security response headers and checks that a request's Referer points at
 * this server or at a configured host. init reads the flags, builds one Content-Security-Policy
 * string and loads the allowed-host list; doFilter only reads that shared state afterwards. With
 * the policy enabled, every response gets the CSP value under three header names plus nosniff, XSS
 * and frame headers. A request that has a Referer passes only if the referer's host[:port] is in
 * the allowed list or equals this server's host[:port]. Any other such request is forwarded to a
 * not-allowed view or answered with status 405.
 */
package com.lanratra.mink.commons.login;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;


public class CSRFFilter implements Filter{
	private Logger log = LoggerFactory.getLogger(CSRFFilter.class);
	/**
	 * Servlet containers match header names without regard to case, so this lowercase name also
	 * finds a "Referer" header.
	 */
	private static String CSRF_CHK_HEADER_REFERER = "referer";
	
	/**
	 * useSecurityPolicy and INCLUDE_MOZILLA_CSP_DIRECTIVES keep their true default when the init
	 * parameter is absent, while the two APP_ flags become false because
	 * Boolean.parseBoolean(null) is false.
	 */
	private boolean useSecurityPolicy = true;
	private boolean APP_USE_WEBFONTS = false;
	private boolean APP_USE_AUDIOS_OR_VIDEOS = false;	
	private boolean INCLUDE_MOZILLA_CSP_DIRECTIVES = true;

	/**
	 * Header names that all receive the same cspPolicies value; init fills the list and doFilter
	 * reads it.
	 */
	private final List<String> cspHeaders = new ArrayList<String>();
	private String cspPolicies = null;
	
	/**
	 * Entries are host or host:port strings and are compared with the authority part of the
	 * Referer.
	 */
	private List<String> allowedReferers = new ArrayList<String>();

	/**
	 * The match is exact and ignores case; with an empty list nothing is allowed here, so only the
	 * same-host check in doFilter can still pass the request.
	 */
	private boolean isAllowed(String referer){
		if( allowedReferers == null || allowedReferers.size() <= 0){
			return false;
		}
		
		for(String allowed: allowedReferers){
			if( referer.equalsIgnoreCase(allowed) ){
				return true;
			}
		}
		
		return false;
	}
	
	private void loadAllowedReferers( String strAllowed ){
		if( StringUtils.isBlank(strAllowed) ) return;

		// Example: " a.com , b.com:8080" gives [a.com, b.com:8080]; an empty piece, as between
		// ",,", is kept as an empty string.
		String[] allowedTemp = strAllowed.split(",");
		if( allowedTemp != null && allowedTemp.length > 0 ){
			for(String entry: allowedTemp){
				allowedReferers.add( entry.trim() );
			}
		}
		else{
			return;
		}

		if( log.isInfoEnabled() ){
			log.info("CSRFFilter: Allowed Referers = {}", allowedReferers);
		}
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		String strUseSecurityPolicy = filterConfig.getInitParameter("Use-Security-Policy");
		
		String strAppUseWebfonts = filterConfig.getInitParameter("APP_USE_WEBFONTS");
		String strAppUseAudiosOrVideos = filterConfig.getInitParameter("APP_USE_AUDIOS_OR_VIDEOS");
		String strIncludeMozillaCspDirectives = filterConfig.getInitParameter("INCLUDE_MOZILLA_CSP_DIRECTIVES");
		
		if (strUseSecurityPolicy != null)
			useSecurityPolicy = Boolean.parseBoolean(strUseSecurityPolicy);
		
		APP_USE_WEBFONTS = Boolean.parseBoolean(strAppUseWebfonts);
		APP_USE_AUDIOS_OR_VIDEOS = Boolean.parseBoolean(strAppUseAudiosOrVideos);		
		if (strIncludeMozillaCspDirectives != null)
			INCLUDE_MOZILLA_CSP_DIRECTIVES = Boolean.parseBoolean(strIncludeMozillaCspDirectives);
		
		cspHeaders.add("Content-Security-Policy");
		cspHeaders.add("X-Content-Security-Policy");
		cspHeaders.add("X-WebKit-CSP");

		// Directives are joined by ';'. With both APP_ flags false and the Mozilla flag true, the
		// policy ends "...form-action 'self' data: ;connect-src 'self' data: ;plugin-types
		// ...;frame-src 'self';frame-ancestors 'self'".
		cspPolicies = "default-src 'none';" +
					"script-src 'self' data: 'unsafe-inline' 'unsafe-eval';" +
					"object-src 'self' data:;" +
					"style-src 'self' data: 'unsafe-inline' 'unsafe-eval';" +
					"img-src 'self' data: ;" +
					"form-action 'self' data: ";

		if (APP_USE_AUDIOS_OR_VIDEOS)
			cspPolicies += ";media-src 'self' data: ";

		if (APP_USE_WEBFONTS)
			cspPolicies += ";font-src 'self' data: ";
		
		cspPolicies += ";connect-src 'self' data: " 
				+ ";plugin-types application/pdf application/x-shockwave-flash"
				+ ";frame-src 'self'";
			
		if (INCLUDE_MOZILLA_CSP_DIRECTIVES)
		{
			cspPolicies += ";frame-ancestors 'self'";
		}		
		
		// A missing or blank "allowed" parameter leaves the list empty.
		loadAllowedReferers( filterConfig.getInitParameter("allowed") );
	}

	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		HttpServletResponse response = (HttpServletResponse) servletResponse;
		
		// Set default security headers
		if (useSecurityPolicy){
			
			for (String header : cspHeaders) {
				response.setHeader(header, cspPolicies);
			}

			response.setHeader("X-Content-Type-Options", "nosniff");

			// X-XSS-Protection
			response.setHeader("X-XSS-Protection", "1;mode=block");

			// X-Frame-Options       : DENY | SAMEORIGIN | ALLOW-FROM uri 
			// X-Content-Type-Options: nosniff | 
			// X-XSS-Protection      : 1 [; mode=block]
			// Set the X-FRAME-OPTIONS to prevent Clickjacking
			response.setHeader("X-Frame-Options", "DENY");			
		}
							
		// A request with no Referer skips the check and goes straight down the chain.
		if( request.getHeader(CSRF_CHK_HEADER_REFERER) == null ) {
			chain.doFilter(request, response);			
		}
		else {
			
			if( log.isDebugEnabled() ){
				Enumeration<?> enumHeaders = request.getHeaderNames();
				
				StringBuffer sb = new StringBuffer("CSRFFilter Http header: [\n");
				String headerName = null;
				String headerValue = null;
				
				while(enumHeaders.hasMoreElements()){
					headerName  = (String)enumHeaders.nextElement();
					headerValue = request.getHeader(headerName);
	
					sb.append("\t> ").append(headerName);
					sb.append(": ").append(headerValue).append("\n");
				}
				
				sb.append("\t>]");
				sb.append("\nRequestURL: ").append(request.getRequestURL());
				
				log.debug(sb.toString());
				
			} //EndIf - Log.debugEnabled
			
			// CSRF Check
			String referer = request.getHeader(CSRF_CHK_HEADER_REFERER);

			String _compReferer = referer.split("/")[2];

			// Check Allows
			if( isAllowed(_compReferer) ){
				chain.doFilter(request, response);
				return; // 아래 부분 패스하여 리턴.
			}

			int port = request.getServerPort();
			String host = request.getServerName();

			String tmpUrl = "";
			
			// Ports 80 and 443 are left out of the expected value, so on port 8080 tmpUrl is
			// "host:8080" and on port 443 it is just "host".
			if( port == 80 || port == 443 ){
				tmpUrl = host;
			}else{
				tmpUrl = host + ":" + port;						
			}
			
			//***** CHECK *****
			if( _compReferer.equalsIgnoreCase(tmpUrl) == false ){				
				if( log.isWarnEnabled() ){
					log.warn("referer error: \"{}\" is not allowed for {}. Http code '{}' is returned...", _compReferer, tmpUrl, HttpServletResponse.SC_METHOD_NOT_ALLOWED);
				}
				
				HttpServletRequest  req = request;
				HttpServletResponse res = response;

				String url = req.getServletPath();
				
				// A rejected request is answered by path prefix: /app/ and /asvc/ paths are
				// forwarded to their own not-allowed views, while other paths only get status 405
				// with no body written here. The chain is not continued in any of these cases.
				if( url.startsWith("/app/") ){
					req.getRequestDispatcher("/app/common/commonAppMethodNotAllowed.miaps?").forward(req, res);
				}else if( url.startsWith("/asvc/") ){	
					req.getRequestDispatcher("/asvc/common/commonMethodNotAllowed.miaps?").forward(req, res);					
				}else{
					response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
				}
				return;
			}
			
			chain.doFilter(request, response);			
		} //EndIf
		
	} //End doFilter()

	@Override
	public void destroy() {
		
	}

}
