/*
 * Copies every filter init parameter into an ordered name-to-value map once at startup, then sets
 * each pair as a response header on every request before passing it down the chain. Because the
 * headers are set before the chain runs, later filters or handlers can still read or overwrite
 * them.
 */
package com.lanratra.mink.commons.web;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BasicSecurityHeaderFilter implements Filter {

	private Logger log = LoggerFactory.getLogger(this.getClass());
	/**
	 * Filled only by init and read by doFilter; insertion order makes the headers go out in the
	 * order the container enumerated the parameters.
	 */
	private Map<String, String> headers = new LinkedHashMap<String, String>();

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		Enumeration<String> enumer = filterConfig.getInitParameterNames();
		while(enumer.hasMoreElements()) {
			String name = enumer.nextElement();
			String value = filterConfig.getInitParameter(name);
			headers.put(name, value);
		}

		if(log.isInfoEnabled()) log.info("BasicSecurityHeaderFilter settings are: {}", headers);
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

		if(headers.size() <= 0) {
			chain.doFilter(request, response);
			return;
		}

		// setHeader replaces any existing value of the same name instead of adding a second one;
		// the cast assumes an HTTP response.
		Iterator<String> iter = headers.keySet().iterator();
		while(iter.hasNext()) {
			String name  = iter.next();
			String value = headers.get(name);
			((HttpServletResponse) response).setHeader(name, value);
		}

		chain.doFilter(request, response);
	}

	@Override
	public void destroy() {
		headers.clear();
		// After destroy the map is null, so doFilter must not run again on this instance.
		headers = null;
	}

}
