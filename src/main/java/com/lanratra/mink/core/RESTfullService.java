/*
 * Servlet that sends each HTTP request to a class and method named in the "mink.restfull.service"
 * configuration, and writes that method's String result as the response. service() first gathers
 * the method, path info, content type, charset, attributes, headers, cookies and parameters, plus
 * the raw body for POST and PUT. From these it builds one protocol text, which writeResponse logs
 * to "protocolLog" together with the response. The path is looked up in a static table parsed from
 * the configuration, matching exact keys first and then trailing-star prefixes. Every failure is
 * answered with a small JSON error body instead of an exception.
 */
package com.lanratra.mink.core;

import com.lanratra.mink.commons.util.MinkConfig;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RESTfullService extends HttpServlet
{
	private static final long serialVersionUID = 1010614468974207184L;
	
	private Logger log = LoggerFactory.getLogger(RESTfullService.class);
	/**
	 * Receives one combined start time, end time, request and response record per request, written
	 * only by writeResponse.
	 */
	private Logger protocolLog = LoggerFactory.getLogger("protocolLog");
	
	public RESTfullService()
	{
		// nothing
	}
	
	/**
	 * First block of the protocol text; a null argument appears as "null" because StringBuilder
	 * appends it that way.
	 */
	private String getServiceRequestLog(String method, String pathInfo, String contentType, String charset)
	{
		StringBuilder sb = new StringBuilder("Service request info...\n");
		sb.append("\t\t").append("method: ").append(method).append("\n");
		sb.append("\t\t").append("pathInfo: ").append(pathInfo).append("\n");
		sb.append("\t\t").append("contentType: ").append(contentType).append("\n");
		sb.append("\t\t").append("charset: ").append(charset).append("\n");
		return sb.toString();
	}
	
	/**
	 * Writes the title line, then one tab-indented key=value line per entry. An array value
	 * expands to one line per element, so a header "Accept" with two values gives two "Accept="
	 * lines. A null map gives only the title line; the request getters return null instead of an
	 * empty map.
	 */
	private String getMapLog(String title, Map<String, ?> map)
	{
		StringBuilder sb = new StringBuilder("\t").append(title).append("\n");
		if (map == null) { return sb.toString(); }
		
		Iterator<String> iter = map.keySet().iterator();
		String k = null;
		Object value = null;
		while(iter.hasNext())
		{
			k = iter.next();
			value = map.get(k);
			// Catches the String[] values of headers and parameters.
			if (value instanceof Object[])
			{
				Object[] values = (Object[])value;
				for (Object v : values)
				{
					sb.append("\t\t").append(k).append("=").append(v).append("\n");
				}
			}
			else
			{
				sb.append("\t\t").append(k).append("=").append(value).append("\n");
			}
		}
		return sb.toString();
	}
	
	private String getAttributesLog(Map<String, Object> attrs)
	{
		return getMapLog("Attributes...", attrs);
	}
	
	private String getHeadersLog(Map<String, String[]> headers)
	{
		return getMapLog("Headers...", headers);
	}
	
	private String getCookiesLog(Map<String, String> cookies)
	{
		return getMapLog("Cookies...", cookies);
	}
	
	private String getParametersLog(Map<String, String[]> params)
	{
		return getMapLog("Parameters...", params);
	}
	
	private String getRequestBodyLog(String pathInfo, byte[] body, String charset)
	{
		String strBody = null;
		try
		{
			// An unknown charset name throws here; its message then stands in for the body, so
			// logging never stops the request.
			strBody = (body == null ? "[NULL]" : new String(body, (charset == null ? MinkConfig.getConfig().getDefaultEncoding() : charset)));
		}
		catch (Exception e)
		{
			strBody = e.getMessage();
			log.error("Can't parse body bytes to string.", e);
		}
		return new StringBuilder("\tRequest body: ").append(strBody).toString();
	}
	
	/**
	 * Logs the record at info level, then sends the response. The content type and charset are set
	 * before getWriter(), because the servlet API ignores a charset set after the writer has been
	 * obtained.
	 */
	private void writeResponse(HttpServletResponse resp, String contentType, String charset, long startTm, String request, String response) throws IOException
	{
		if (response == null) { response = "NULL"; }
		
		if (protocolLog.isInfoEnabled())
		{
			// A new formatter per call, because SimpleDateFormat is not thread-safe and one
			// servlet instance serves requests concurrently.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			StringBuilder sb = new StringBuilder();
			// A non-positive start time prints as "N/A".
			sb.append("[SDT] ").append((startTm > 0 ? sdf.format(new Date(startTm)) : "N/A")).append("\r\n");
			sb.append("[EDT] ").append(sdf.format(new Date())).append("\r\n");
			sb.append("[REQ] ").append(request).append("\r\n");
			sb.append("[RES] ").append(response).append("\r\n");
			protocolLog.info(sb.toString());
		}
		
		resp.setContentType(contentType);
		resp.setCharacterEncoding(charset);
		resp.getWriter().write(response);
	}
	
	/**
	 * For example, ("InvalidConfiguration", msg) gives { "errCode":"InvalidConfiguration",
	 * "errMsg":"<msg>" }.
	 */
	private String getErrorResponse(String errCode, String errMsg)
	{
		return new StringBuilder("{ \"errCode\":\"").append(errCode).append("\", \"errMsg\":\"").append(errMsg).append("\" }").toString();
	}
	
	/**
	 * Overriding service routes every HTTP method through one path instead of doGet/doPost. Each
	 * failing step writes its JSON error and returns, so each request gets exactly one
	 * writeResponse call.
	 */
	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		if (log.isTraceEnabled()) { log.trace("RESTfullService.service is called..."); }
		
		StringBuilder requestProtocol = new StringBuilder();
		// Taken before any work, so the [SDT] time covers the whole handling of the request.
		long startTm = System.currentTimeMillis();
		
		String method = req.getMethod();
		String pathInfo = req.getPathInfo();
		String contentType = req.getContentType();
		String charset = req.getCharacterEncoding();
		
		Map<String, Object> attrs = getAttributes(req);
		Map<String, String[]> headers = getHeaders(req);
		Map<String, String> cookies = getCookies(req);
		Map<String, String[]> params = getParameters(req);
		byte[] body = null;
		
		String serviceRequestLog = null;
		String attributesLog = null;
		String headersLog = null;
		String cookiesLog = null;
		String parametersLog = null;
		
		if (log.isInfoEnabled())
		{
			serviceRequestLog = getServiceRequestLog(method, pathInfo, contentType, charset);
			log.info(serviceRequestLog);
		}
		if (log.isDebugEnabled())
		{
			attributesLog = getAttributesLog(attrs);
			log.debug(attributesLog);
			
			headersLog = getHeadersLog(headers);
			log.debug(headersLog);
			
			cookiesLog = getCookiesLog(cookies);
			log.debug(cookiesLog);
			
			parametersLog = getParametersLog(params);
			log.debug(parametersLog);
		}
		// The protocol always holds all five blocks whatever the log level. Text already built for
		// logging is reused; otherwise it is built here.
		requestProtocol.append(serviceRequestLog == null ? getServiceRequestLog(method, pathInfo, contentType, charset) : serviceRequestLog);
		requestProtocol.append(attributesLog == null ? getAttributesLog(attrs) : attributesLog);
		requestProtocol.append(headersLog == null ? getHeadersLog(headers) : headersLog);
		requestProtocol.append(cookiesLog == null ? getCookiesLog(cookies) : cookiesLog);
		requestProtocol.append(parametersLog == null ? getParametersLog(params) : parametersLog);
		
		try
		{
			body = getRequestBody(req, method);
		}
		catch (Exception e)
		{
			String msg = "Can not read request body. Check requested data from client";
			log.error(new StringBuilder(msg).append(", pathInfo=").append(pathInfo).toString(), e);
			
			// Error responses always use "text/json" and the configured default encoding, not the
			// request's content type and charset.
			writeResponse(resp, "text/json", MinkConfig.getConfig().getDefaultEncoding(), startTm, requestProtocol.toString(), getErrorResponse("NoReadRequestBody", msg));
			return;
		}
		
		String requestBodyLog = null;
		if (log.isDebugEnabled())
		{
			requestBodyLog = getRequestBodyLog(pathInfo, body, charset);
			log.debug(requestBodyLog);
		}
		requestProtocol.append(requestBodyLog == null ? getRequestBodyLog(pathInfo, body, charset) : requestBodyLog);
		
		String classNm = null;
		String methodNm = null;
		String methodInfo = getMethodInfoFromConfig(pathInfo);
		if (log.isInfoEnabled())
		{
			log.info(new StringBuilder("RESTfull service for ").append(pathInfo).append(" = ").append(methodInfo).toString());
		}
		if (StringUtils.isBlank(methodInfo))
		{
			String msg = "Invalid configuration. Check configuration for mink.restfull.service";
			log.error(new StringBuilder(msg).append(", pathInfo=").append(pathInfo).toString());
			
			writeResponse(resp, "text/json", MinkConfig.getConfig().getDefaultEncoding(), startTm, requestProtocol.toString(), getErrorResponse("InvalidConfiguration", msg));
			return;
		}
		
		// The value is split at the last dot: "com.a.UserSvc.find" gives class "com.a.UserSvc" and
		// method "find". With no dot, or only a leading one (pos <= 0), classNm stays null and is
		// rejected below. With a trailing dot, "com.a.UserSvc.", the method name is empty and
		// falls back to "run".
		int pos = methodInfo.lastIndexOf(".");
		if (pos > 0)
		{
			classNm = methodInfo.substring(0, pos);
			methodNm = methodInfo.substring(pos+1);
		}
		
		if (StringUtils.isBlank(classNm))
		{
			String msg = "Invalid class info. Check configuration for mink.restfull.service";
			log.error(new StringBuilder(msg).append(", pathInfo=").append(pathInfo).toString());
			
			writeResponse(resp, "text/json", MinkConfig.getConfig().getDefaultEncoding(), startTm, requestProtocol.toString(), getErrorResponse("InvalidClassInfo", msg));
			return;
		}
		if ( StringUtils.isBlank(methodNm) )
		{
			methodNm = "run";
		}
		
		try
		{
			Class<?> claz = Class.forName(classNm);
			// The class needs an accessible no-argument constructor, and a fresh instance is
			// created for each request.
			Object obj = claz.newInstance();
			Method reqmthd = null;
			Method resmthd = null;
			try
			{
				// Both setter hooks are optional. An exception thrown inside a setter is logged,
				// but the service method is still called.
				reqmthd = claz.getMethod("setHttpServletRequest", new Class[] {HttpServletRequest.class});
				if (reqmthd != null) { reqmthd.invoke(obj, new Object[] {req}); }
			}
			catch (NoSuchMethodException e1) { /* 없는 경우 일수도 있으므로 무시한다. */ }
			catch (Exception e) { log.error("Can not execute setHttpServletRequest method.", e); }
			try
			{
				resmthd = claz.getMethod("setHttpServletResponse", new Class[] {HttpServletResponse.class});
				if (resmthd != null) { resmthd.invoke(obj, new Object[] {resp}); }
			}
			catch (NoSuchMethodException e2) { /* 없는 경우 일수도 있으므로 무시한다. */ }
			catch (Exception e) { log.error("Can not execute setHttpServletResponse method.", e); }
			
			// The target must be public with exactly these nine parameters in this order. It gets
			// null attributes, headers or cookies when the request has none, and a null body for
			// methods other than POST and PUT.
			Method mthd = claz.getMethod(methodNm, new Class[] {String.class, String.class, String.class, String.class, Map.class, byte[].class, Map.class, Map.class, Map.class});
			Object str = mthd.invoke(obj, new Object[] {method, pathInfo, contentType, charset, params, body, attrs, headers, cookies});
			if (log.isDebugEnabled())
			{
				log.debug(new StringBuilder("Class execution result for ").append(pathInfo).append(" \n").append(str).toString());
			}
			
			// A successful response reuses the request's content type and charset. A non-String
			// result fails the cast, and the catch below turns that into a NoServiceExecute error.
			writeResponse(resp, contentType, charset, startTm, requestProtocol.toString(), (String)str);
		}
		catch (Exception e)
		{
			// Catches every failure from loading, instantiating, method lookup and invocation,
			// including exceptions thrown by the target, which arrive wrapped in
			// InvocationTargetException.
			String msg = "Can not execute service class. Check configuration for mink.restfull.service and log files";
			log.error(msg, e);
			
			writeResponse(resp, "text/json", MinkConfig.getConfig().getDefaultEncoding(), startTm, requestProtocol.toString(), getErrorResponse("NoServiceExecute", msg));
		}
		
	}
	
	private Map<String, Object> getAttributes(HttpServletRequest req)
	{
		Map<String, Object> attr = new HashMap<String, Object>();
		Enumeration<String> enumer = req.getAttributeNames();
		String k = null;
		while(enumer.hasMoreElements())
		{
			k = enumer.nextElement();
			attr.put(k, req.getAttribute(k));
		}
		// Null rather than an empty map when the request has no attributes.
		return (attr.size() > 0 ? attr : null);
	}
	
	/**
	 * Maps each cookie name to a Set-Cookie style string; cookie "sid" with value "abc" and path
	 * "/" gives "sid=abc; Path=/". Domain and Path appear only when non-blank, and Max-Age only
	 * when positive, so the default -1 is left out. When two cookies share a name, the later one
	 * overwrites the earlier.
	 */
	private Map<String, String> getCookies(HttpServletRequest req)
	{
		Map<String, String> result = new HashMap<String, String>();
		Cookie[] cookies = req.getCookies();
		if (cookies != null && cookies.length > 0)
		{
			String name = null;
			String value = null;
			String domain = null;
			String path = null;
			int maxAge = -1;
			boolean secure = false;
			for (Cookie c : cookies)
			{
				name = c.getName();
				value = c.getValue();
				domain = c.getDomain();
				path = c.getPath();
				maxAge = c.getMaxAge();
				secure = c.getSecure();
				
				StringBuilder sb = new StringBuilder();
				sb.append(name).append("=").append(value);
				if (StringUtils.isNotBlank(domain))
				{
					sb.append("; Domain=").append(domain);
				}
				if (StringUtils.isNotBlank(path))
				{
					sb.append("; Path=").append(path);
				}
				if (maxAge > 0)
				{
					sb.append("; Max-Age=").append(maxAge);
				}
				if (secure)
				{
					sb.append("; Secure");
				}
				
				result.put(name, sb.toString());
			}
			
			return (result.size() > 0 ? result : null);
		}
		
		return null;
	}
	
	/**
	 * Keeps every value of a repeated header under its name, in the order the container returns
	 * them.
	 */
	private Map<String, String[]> getHeaders(HttpServletRequest req)
	{
		Map<String, String[]> headers = new HashMap<String, String[]>();
		Enumeration<String> enumer = req.getHeaderNames();
		String k = null;
		while(enumer.hasMoreElements())
		{
			k = enumer.nextElement();
			Enumeration<String> values = req.getHeaders(k);
			ArrayList<String> arrValue = new ArrayList<String>();
			while(values.hasMoreElements()) { arrValue.add(values.nextElement()); }
			headers.put(k, arrValue.toArray(new String[0]));
		}
		return (headers.size() > 0 ? headers : null);
	}
	
	private Map<String, String[]> getParameters(HttpServletRequest req)
	{
		return req.getParameterMap();
	}
	
	/**
	 * Only POST and PUT, in any letter case, read a body; other methods get null. An empty POST
	 * gives a zero-length array, not null.
	 */
	private byte[] getRequestBody(HttpServletRequest req, String method) throws IOException
	{
		if ("post".equalsIgnoreCase(method) || "put".equalsIgnoreCase(method))
		{
			BufferedInputStream in = null;
			ByteArrayOutputStream out = null;
			
			int cnt = 0;
			byte[] b = new byte[1024*4];
			
			try
			{
				in = new BufferedInputStream(req.getInputStream());
				out = new ByteArrayOutputStream();
				// Reads in 4 KB chunks until read() returns -1 at end of stream.
				while((cnt=in.read(b))>0)
				{
					out.write(b, 0, cnt);
				}
				return out.toByteArray();
			}
			finally
			{
				// Errors while closing are swallowed so they cannot replace the returned body or
				// an exception from the read.
				if (out != null) { try{out.close();}catch(Exception e){} }
				if (in != null) { try{in.close();}catch(Exception e){} }
			}
		}
		return null; // 'post', 'put' 이외의 메소드일 경우
	}
	
	/**
	 * Route table shared by all instances. Once it holds at least one entry it is reused; while it
	 * is null or empty, the configuration is read again on every request.
	 */
	private static Map<String, String> restfull = null;
	private String getMethodInfoFromConfig(String pathInfo)
	{
		if (restfull != null && restfull.size() > 0)
		{
			return findMethodInfo(pathInfo);
		}
		else
		{
			String conf = MinkConfig.getConfig().get("mink.restfull.service");
			if (StringUtils.isBlank(conf))
			{
				return null;
			}
			else
			{
				String[] confs = conf.split(",");
				if (confs != null && confs.length > 0)
				{
					// Sorted keys fix the order of the wildcard scan, and the first matching
					// prefix wins. With "/a*" and "/a/b*", the path "/a/b/c" resolves to "/a*",
					// because '*' sorts before '/'.
					TreeMap<String, String> m = new TreeMap<String, String>();
					String k = null;
					String v = null;
					for (String c : confs)
					{
						c = c.trim();
						String[] line = c.split("=");
						k = null;
						v = null;
						if (line.length > 0) { k = line[0]; }
						if (line.length > 1) { v = line[1]; }
						if (StringUtils.isNotBlank(k))
						{
							m.put(k, v);
						}
					}
					
					if (m.size() > 0) { restfull = m; } 
					if (restfull != null && restfull.size() > 0)
					{
						return findMethodInfo(pathInfo);
					}
					else
					{
						return null;
					}
				}
				else
				{
					return null;
				}
			}
		}
	}
	private String findMethodInfo(String pathInfo)
	{
		String k = null;
		String v = null;
		if (pathInfo != null && restfull.containsKey(pathInfo)) { return restfull.get(pathInfo); }
		Iterator<String> iter = restfull.keySet().iterator();
		int star = -1;
		while(iter.hasNext())
		{
			k = iter.next();
			v = restfull.get(k);
			if (k.equals(pathInfo))
			{
				return v;
			}
			else
			{
				star = k.lastIndexOf("*");
				if (star > 0)
				{
					k = k.substring(0, star);
					if (pathInfo != null && pathInfo.startsWith(k))
					{
						return v;
					}
				}
			}
		}
		return null;
	}
}
