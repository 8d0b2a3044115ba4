/*
 * Allows or rejects each request by client IP. init reads deny and allow lists, separated by
 * commas, newlines or tabs, plus a default policy. doFilter derives the client IP from a series of
 * proxy headers, then applies the deny list first, the allow list second and the default last.
 * Unidentifiable or rejected clients get HTTP 401 with the reason as the message, and the chain is
 * not called.
 */
package com.lanratra.mink.commons.web;

import java.io.IOException;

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

public class IPAccessControllFilter implements Filter {

	private Logger log = LoggerFactory.getLogger(this.getClass());

	private String[] allowed = null;
	private String[] denied  = null;
	private String   filterName = null;
	/**
	 * init overwrites this with the default parameter. Only "allow" (case ignored) admits unlisted
	 * IPs, so a missing parameter, which gives null, denies them.
	 */
	private String   defaults = "deny";

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {

		filterName = filterConfig.getFilterName();

		defaults = filterConfig.getInitParameter("default");

		String allowed = filterConfig.getInitParameter("allow");
		this.allowed = split(allowed);

		String denied = filterConfig.getInitParameter("deny");
		this.denied  = split(denied);

		if(log.isInfoEnabled()) log.info("Access controll filter for {}\n\tDenied: {}\n\tAllowed: {}\n", new Object[]{filterName, this.denied, this.allowed});
	}


	/**
	 * @param str
	 * @return
	 */
	private String[] split(String str) {

		String[] values = null;

		if(StringUtils.isNotBlank(str)) {
			values = StringUtils.split(str, ",\n\t");
			if(values != null && values.length > 0) {
				for(int i=0;i<values.length;i++) {
					values[i] = values[i].trim();
				}
				return values;
			}
		}

		// Blank input gives null, which isIn treats as an empty list.
		return values;
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

		HttpServletRequest  httprequest  = (HttpServletRequest)request;
		HttpServletResponse httpresponse = (HttpServletResponse)response;

		String requestURI = httprequest.getRequestURI();
		String contextPath = httprequest.getContextPath();
		String ip = httprequest.getHeader("X-Forwarded-For");


		// Each header is tried in turn until one gives a non-blank value other than unknown, with
		// the socket address as the last resort.
		if(StringUtils.isBlank(ip) || "unknown".equalsIgnoreCase(ip)) ip = httprequest.getHeader("Proxy-Client-IP");            
		if(StringUtils.isBlank(ip) || "unknown".equalsIgnoreCase(ip)) ip = httprequest.getHeader("WL-Proxy-Client-IP");     
		if(StringUtils.isBlank(ip) || "unknown".equalsIgnoreCase(ip)) ip = httprequest.getHeader("HTTP_CLIENT_IP");           
		if(StringUtils.isBlank(ip) || "unknown".equalsIgnoreCase(ip)) ip = httprequest.getHeader("HTTP_X_FORWARDED_FOR"); 
		if(StringUtils.isBlank(ip) || "unknown".equalsIgnoreCase(ip)) ip = httprequest.getRemoteAddr();               
		// a forwarding header lists the client first, then each proxy
		ip = StringUtils.trim(StringUtils.substringBefore(ip, ","));

		if(log.isTraceEnabled()) log.trace("Client ip: {}", ip);

		// A header of just "," is non-blank and so gets chosen, but it leaves an empty string
		// after the cut and ends here.
		if(StringUtils.isBlank(ip)) {
			sendError("Client IP can not be recognized for context " + contextPath, httpresponse);
			return;
		}

		if(allowed(ip)) {
			chain.doFilter(request, response);			
		} else {
			sendError("Client IP(" + ip + ") is not allowed to\n\tContextPath: " + contextPath + "\n\tRequestURI: " + requestURI + "\n\tFilterName: " + filterName + "\n", httpresponse);
		}
	}


	/**
	 * @param ip
	 * @return
	 */
	private boolean allowed(String ip) {
		if(isIn(denied, ip))  return false;
		if(isIn(allowed, ip)) return true;
		return "allow".equalsIgnoreCase(defaults);
	}


	/**
	 * '*' 앞부분으로 접두사 비교한다.
	 * a.b.c.d.e.f*     is allowed
	 * a.b.c.d.e.f*.*.* is allowed
	 * @param ips
	 * @param ip
	 * @return
	 */
	private boolean isIn(String[] ips, String ip) {
		if(ips == null || ips.length <= 0 || StringUtils.isBlank(ip)) return false;
		for(String item: ips) {
			if(ip.equals(item)) return true;
			int p = item.indexOf("*");
			// Only text before the first '*' is compared, e.g. 10.1.* keeps 10.1. and matches
			// 10.1.2.3. A pattern starting with '*' (p is 0) matches only the literal client value
			// '*'.
			if(p > 0) {
				item = item.substring(0, p);
				if(ip.startsWith(item)) return true;
			}
		}

		return false;
	}


	/**
	 * 페쇄 메시지를 출력한다.
	 * @param httpresponse
	 * @throws IOException 
	 */
	private void sendError(String msg, HttpServletResponse httpresponse) throws IOException {
		log.error(msg);
		// sendError commits the response with status 401, so nothing more may be written to it
		// afterwards.
		httpresponse.sendError(HttpServletResponse.SC_UNAUTHORIZED, msg);
	}


	@Override
	public void destroy() {
	}
}
