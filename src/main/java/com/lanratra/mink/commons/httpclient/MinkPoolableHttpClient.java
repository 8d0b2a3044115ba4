/*
 * Wraps one HTTP request and its response around a pooled Apache HttpClient whose pool size,
 * keep-alive, redirect strategy and timeouts come from MinkConfig. The constructor builds a fresh
 * client, turns the parameter map into a query string (GET) or a form body (POST, PUT), and gives
 * the request its own cookie store and execution context. Callers may then add credentials,
 * headers, cookies or a raw body, call execute(), read the status, body, headers and cookies, and
 * finally call release(). The response getters cache their first result in fields, so they need
 * execute() to have run first.
 */
package com.lanratra.mink.commons.httpclient;

import com.lanratra.mink.commons.util.MinkConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.CookieStore;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.RedirectStrategy;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance owns its own client, request, context and response, so one instance serves exactly
 * one request.
 */
public class MinkPoolableHttpClient {
	private static Logger log = LoggerFactory.getLogger(MinkPoolableHttpClient.class);

	/**
	 * Used as the default for encoding request parameters and bodies.
	 */
	private static final String defaultCharset = "ISO-8859-1";

	public final static String GET = "GET";
	public final static String POST = "POST";
	public final static String PUT = "PUT";
	public final static String DELETE = "DELETE";

	/**
	 * Called once per constructor call, so every instance gets its own connection pool; the
	 * defaults are 100 connections in total and 20 per route.
	 */
	private static CloseableHttpClient initClient() {
		if(log.isTraceEnabled()) log.trace("MinkPoolableHttpClient is initialized.");

		int maxPoolSize = MinkConfig.getConfig().getInt("httpclient.maxPoolSize", 100);
		int poolsPerRoute = MinkConfig.getConfig().getInt("httpclient.poolsPerRoute", 20);
		PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager();
		cm.setMaxTotal(maxPoolSize);
		cm.setDefaultMaxPerRoute(poolsPerRoute);

		int defaultKeepAliveTimeout = MinkConfig.getConfig().getInt("httpclient.keepAliveTimeout", -1);

		// A keep-alive strategy is installed only when the configured timeout is positive;
		// otherwise the builder keeps its own default handling.
		final ConnectionKeepAliveStrategy keepAliveStrategy = (defaultKeepAliveTimeout <= 0 ? null : new ConnectionKeepAliveStrategy() {
			public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
				// Honor 'keep-alive' header
				BasicHeaderElementIterator it = new BasicHeaderElementIterator(response.headerIterator("Keep-Alive"));
				while (it.hasNext()) {
					HeaderElement he = it.nextElement();
					String param = he.getName();
					String value = he.getValue();
					// For a response header "Keep-Alive: timeout=5, max=100" the timeout element
					// gives 5, returned as 5000 ms; the max element is skipped by the name check.
					if (value != null && param.equalsIgnoreCase("timeout")) {
						try {
							// A timeout value that is not a number is ignored, and the loop moves
							// on to the next element or falls back to the configured default.
							return Long.parseLong(value) * 1000;
						} catch(NumberFormatException ignore) {
						}
					}
				}

				// otherwise use the configured default
				return defaultKeepAliveTimeout;
			}
		});

		// The named class must have a public no-argument constructor and implement
		// RedirectStrategy.
		String configRedirectStrategy = MinkConfig.getConfig().get("httpclient.redirectStrategy.classname");
		RedirectStrategy redirectStrategy = null;
		if(StringUtils.isNotBlank(configRedirectStrategy)) {
			try {
				// Any failure to load or cast the class is logged, leaving the builder's
				// default redirect handling.
				redirectStrategy = (RedirectStrategy)Class.forName(configRedirectStrategy).newInstance();
			} catch (Exception ex1) {
				log.warn("Can't load redirect strategy - " + configRedirectStrategy + ", default redirect handling is used.", ex1);
			}
		}

		String connectionTimeout = MinkConfig.getConfig().get("httpclient.connectionTimeout");
		String socketTimeout = MinkConfig.getConfig().get("httpclient.socketTimeout");

		RequestConfig requestConfig = null;
		// Both values are in milliseconds. If either one fails to parse, the exception is
		// logged and neither timeout is applied.
		if(StringUtils.isNotBlank(connectionTimeout) || StringUtils.isNotBlank(socketTimeout)) {
			try {
				RequestConfig.Builder config = RequestConfig.custom();
				if(StringUtils.isNotBlank(connectionTimeout)) {
					config = config.setConnectTimeout(Integer.parseInt(connectionTimeout));
				}

				if(StringUtils.isNotBlank(socketTimeout)) {
					config = config.setSocketTimeout(Integer.parseInt(socketTimeout));
				}

				requestConfig = config.build();
			} catch (Exception ex) {
				log.warn("Invalid timeout configuration. connectionTimeout=" + connectionTimeout + ", socketTimeout=" + socketTimeout + ", no timeouts are applied.", ex);
			}
		}

		HttpClientBuilder builder = HttpClients.custom().setConnectionManager(cm);
		if(keepAliveStrategy != null) {
			builder = builder.setKeepAliveStrategy(keepAliveStrategy);
		}

		if(redirectStrategy != null) {
			builder = builder.setRedirectStrategy(redirectStrategy);
		}

		if(requestConfig != null) {
			builder = builder.setDefaultRequestConfig(requestConfig);
		}

		if(log.isInfoEnabled()) {
			log.info(
					"HttpClientBuilder.build() with maxPoolSize={}, poolsPerRoute={}, defaultKeepAliveTimeout={}, configRedirectStrategy={}, connectionTimeout={}, socketTimeout={}", 
					maxPoolSize, poolsPerRoute, defaultKeepAliveTimeout, 
					configRedirectStrategy, connectionTimeout, socketTimeout);
		}
		
		return builder.build();
	}

	private CloseableHttpClient httpClient = null;
	private HttpRequestBase request = null;
	private CloseableHttpResponse response = null;
	private HttpEntity responseEntiry = null;

	private String requestCharset = defaultCharset;

	private HttpClientContext context = null;

	/**
	 * Convenience chain: a missing method means GET, missing params means none, and the charset
	 * defaults to ISO-8859-1.
	 */
	public MinkPoolableHttpClient(String spec) throws Exception {
		this(spec, GET);
	}

	public MinkPoolableHttpClient(String spec, String method) throws Exception {
		this(spec, method, null);
	}

	public MinkPoolableHttpClient(String spec, String method, Map<String, String> params) throws Exception {
		this(spec, method, params, defaultCharset);
	}

	public MinkPoolableHttpClient(String spec, String method, Map<String, String> params, String charSet) throws Exception {
		this(spec, method, params, charSet, false);
	}

	/**
	 * A single charset is used for both query-string encoding and body encoding. The params go
	 * into the URL for GET, into a form body for POST and PUT, and are dropped for DELETE. Any
	 * other method throws after the client has been built.
	 */
	public MinkPoolableHttpClient(String spec, String method, Map<String, String> params, String charSet, boolean newInstance) throws Exception {
		if(log.isTraceEnabled()) log.trace("MinkPoolableHttpClient.construct is called.");
		if(log.isDebugEnabled()) log.debug("spec=" + spec + ", method=" + method + ", charset=" + charSet);

		// This must be set before getQueryString and the entity setters run, because both read
		// requestCharset.
		requestCharset = charSet;

		if(GET.equalsIgnoreCase(method)) {
			spec = getQueryString(spec, params); // get 요청일 경우 spec에 QueryString이 추가됨. 
		}

		httpClient = initClient();

		// URIBuilder parses the complete string, query included, and throws URISyntaxException if
		// the string is malformed.
		URIBuilder ub = new URIBuilder(spec);
		URI uri = ub.build();	

		if(GET.equalsIgnoreCase(method)) {
			HttpGet httpGet = new HttpGet(uri);
			request = httpGet;
		} else if(POST.equalsIgnoreCase(method)) {
			HttpPost httpPost = new HttpPost(uri);
			setPostEntity(httpPost, params);
			request = httpPost;
		} else if(PUT.equalsIgnoreCase(method)){
			HttpPut httpPut = new HttpPut(uri);
			setPutEntity(httpPut, params);
			request = httpPut;
		} else if(DELETE.equalsIgnoreCase(method)) {
			HttpDelete httpDelete = new HttpDelete(uri);
			request = httpDelete;
		} else {
			throw new Exception("Unsupported http method.");	
		}

		// The cookie store lives in the per-instance context, so cookies set before execute() are
		// sent and cookies received can be read through getCookies() afterwards.
		CookieStore cookieStore = new BasicCookieStore();

		context = HttpClientContext.create();
		context.setCookieStore(cookieStore);

		RequestConfig config = RequestConfig.custom()
				.setCookieSpec("default")
				.build();
		// This per-request config sets only the cookie spec.
		request.setConfig(config);
	}

	public void setBasicCredential(String username, String password) {
		setBasicCredential(username, password, false);
	}

	/**
	 * The credentials are scoped to the request URI's host and port; the port is -1 when the URI
	 * has no explicit port. With cache set to true, the Basic scheme is placed in the auth cache
	 * ahead of time, so the first request already carries the Authorization header instead of
	 * waiting for a 401 challenge.
	 */
	public void setBasicCredential(String username, String password, boolean cache) {
		if(log.isTraceEnabled()) log.trace("MinkPoolableHttpClient.setNTLMCredential(...) is called.");

		URI uri = request.getURI();
		String host = uri.getHost();
		int port = uri.getPort();

		CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
		credentialsProvider.setCredentials(new AuthScope(host, port), new UsernamePasswordCredentials(username, password));

		context.setCredentialsProvider(credentialsProvider);

		if(cache) {
			String scheme = uri.getScheme();

			// Create AuthCache instance
			HttpHost targetHost = new HttpHost(host, port, scheme);
			AuthCache authCache = new BasicAuthCache();
			// Generate BASIC scheme object and add it to the local auth cache
			BasicScheme basicAuth = new BasicScheme();
			authCache.put(targetHost, basicAuth);

			// Add AuthCache to the execution context
			context.setAuthCache(authCache);
		}
	}

	/**
	 * The credentials apply to any host and port through AuthScope.ANY, and they replace any
	 * credentials provider set earlier on the context.
	 */
	public void setNTLMCredential(String username, String password, String workstation, String domain) {
		if(log.isTraceEnabled()) log.trace("MinkPoolableHttpClient.setNTLMCredential(...) is called.");

		// When no workstation is given, the local host name is used. If the lookup fails, the
		// blank value is kept as it is.
		if(StringUtils.isBlank(workstation)) {
			try {
				InetAddress localHost = InetAddress.getLocalHost();
				workstation = localHost.getHostName();
			} catch (Exception ex) { }
		}

		CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
		credentialsProvider.setCredentials(
				AuthScope.ANY, 
				new NTCredentials(username, password, workstation, domain));
		context.setCredentialsProvider(credentialsProvider);
	}

	/**
	 * Takes effect only for POST and PUT requests, where it replaces any form entity the
	 * constructor created; for GET and DELETE the call does nothing. The text is encoded with
	 * requestCharset, and the content type is set only when one is given.
	 */
	public void setRESTfull(String entity, String contentType) {
		if (request instanceof HttpEntityEnclosingRequestBase) {
			StringEntity input = new StringEntity(entity, requestCharset); // XXX charset에 따라 결과가 달라짐.
			if(StringUtils.isNotBlank(contentType)) {
				input.setContentType(contentType);	
			}

			((HttpEntityEnclosingRequestBase)request).setEntity(input);
		}			
	}

	private String getQueryString(String spec, Map<String, String> params) {
		if(params == null) {
			return spec;
		}

		int idxQ = spec.indexOf("?");
		String firstMark = "?";
		if(idxQ >= 0) {
			firstMark = "&"; // 이미 ?가 있을 경우 url에 ?가 이미 있을 경우
		}

		StringBuilder sb = new StringBuilder();			
		Iterator<String> iter = params.keySet().iterator();
		String name = null;
		String value = null;
		while(iter.hasNext() == true) {
			name = iter.next();
			value = params.get(name);

			try {
				// If encoding throws, for example on a null value or an unknown charset, the
				// warning is logged and the raw value is appended.
				value = URLEncoder.encode(value, requestCharset); 
			} catch (Exception ex) {
				if(log.isWarnEnabled()) {
					log.warn("Can't URLEncoder.encode() for parameter value - " + value, ex);
				}
			}

			sb.append(sb.length()>0?"&":firstMark)
			.append(name)
			.append("=")
			.append(value);
		}		

		return spec + sb.toString();		
	}

	/**
	 * A null params map leaves the POST without a body.
	 */
	private void setPostEntity(HttpPost post, Map<String, String> params) throws UnsupportedEncodingException {
		List<NameValuePair> httpParams = getHttpParams(params);
		if(httpParams != null) {
			post.setEntity(new UrlEncodedFormEntity(httpParams, requestCharset));
		}
	}

	private void setPutEntity(HttpPut put, Map<String, String> params) throws UnsupportedEncodingException {
		List<NameValuePair> httpParams = getHttpParams(params);
		if(httpParams != null) {
			put.setEntity(new UrlEncodedFormEntity(httpParams, requestCharset));
		}
	}

	/**
	 * Returns null for a null map and an empty list for an empty map, so callers can tell "no
	 * params" apart from "zero params".
	 */
	private List<NameValuePair> getHttpParams(Map<String, String> params) {
		List<NameValuePair> httpParams = null;
		if(params != null) {
			httpParams = new ArrayList <NameValuePair>();
			Iterator<String> iter = params.keySet().iterator();
			String name = null;
			String value = null;
			while(iter.hasNext() == true) {
				name = iter.next();
				value = params.get(name);

				httpParams.add(new BasicNameValuePair(name, value));
			}

			return httpParams;	
		}

		return httpParams;
	}

	/**
	 * setHeader replaces headers with the same name, while addHeader appends another one. Both
	 * must be called before execute() to take effect.
	 */
	public void setHeader(String key, String value) {
		this.request.setHeader(key, value);
	}

	public void addHeader(String key, String value) {
		this.request.addHeader(key, value);
	}

	/**
	 * Sends the request with this instance's context, so cookies, credentials and the auth cache
	 * all apply. The response and its entity are kept for the getters, and the status code is
	 * returned as is; non-2xx codes do not throw.
	 */
	public int execute() throws IOException {
		if(log.isTraceEnabled()) log.trace("MinkPoolableHttpClient.execute is called.");
		if(log.isInfoEnabled()) log.info("MinkPoolableHttpClient will be executed.request={}, context={}", request, context);

		this.response = httpClient.execute(request, context);
		if(log.isDebugEnabled()) log.debug("MinkPoolableHttpClient.response.getEntity() will be executed.");
		this.responseEntiry = response.getEntity();
		if(log.isDebugEnabled()) log.debug("MinkPoolableHttpClient.response.getStatusLine().getStatusCode() will be executed.");
		int code = this.response.getStatusLine().getStatusCode(); 
		if(log.isDebugEnabled()) log.debug("MinkPoolableHttpClient is executed. response code=" + code);

		return code;
	}

	/**
	 * The client is closed in finally, so the pool is shut down even when closing the response
	 * throws.
	 */
	public void release() throws IOException {
		try {
			if(this.response != null) {
				this.response.close();
			}
		} finally {
			this.httpClient.close();
		}
	}

	// 다운로드받은 파일명을 알아내는 메소드
	private String attachmentFilename = null;
	/**
	 * For "attachment; filename=report.pdf; size=10" the result is "report.pdf". With no following
	 * ';' the rest of the header is returned untrimmed, and any quotes are kept. The value is
	 * cached only once found, and the method needs execute() to have run first.
	 */
	public String getAttachmentFilename() {
		if(this.attachmentFilename != null) {
			return this.attachmentFilename;
		}

		Header[] header = this.response.getHeaders("Content-Disposition");
		if(header != null && header.length > 0) {
			String headerValue = header[0].getValue();

			// The search ignores case, but the substring offsets come from the original header
			// value. This works because the lowercased string keeps the same length.
			int fileNameIndex = headerValue.toLowerCase().indexOf("filename=");
			if(fileNameIndex >= 0) {
				this.attachmentFilename = headerValue.substring(fileNameIndex + "filename=".length());

				int sepIndex = this.attachmentFilename.indexOf(";");
				if(sepIndex > 0) {
					this.attachmentFilename = this.attachmentFilename.substring(0, sepIndex);
					this.attachmentFilename = this.attachmentFilename.trim();
				}
			}

			return this.attachmentFilename;
		}

		return null;		
	}

	private String charset = null;
	/**
	 * For "text/html; charset=utf-8" the result is "UTF-8". Returns null when there is no
	 * Content-Type header or no charset in it, and in that case nothing is cached, so the headers
	 * are read again on the next call.
	 */
	public String getResponseCharSet() {
		if(this.charset != null) return this.charset;

		Header[] header = this.response.getHeaders("Content-Type");
		if(header == null) return null;
		if(header.length < 1) return null;

		String charset = null;

		String contentType = header[0].getValue();
		if(contentType.toLowerCase().indexOf("charset=") > -1) {
			charset = contentType.substring(contentType.toLowerCase().indexOf("charset=") + "charset=".length()); 

			int semicolonPos = charset.indexOf(";");
			if(semicolonPos > 0) {
				charset = charset.substring(0, semicolonPos);
			}

			this.charset = charset.toUpperCase(); 
		}

		return this.charset;
	}

	private byte[] responseBody = null;
	/**
	 * Reads the whole entity into memory once and caches it, because the entity stream can be
	 * consumed only once. A repeat call returns the same array. The method returns null when the
	 * response had no entity.
	 */
	public byte[] getResponseBody() throws IOException {
		if(this.responseBody != null) return this.responseBody;

		if(this.responseEntiry == null) {
			return null;
		}

		long contentLength = this.responseEntiry.getContentLength();
		if (contentLength > Integer.MAX_VALUE) {
			throw new IOException("Content too large to be buffered: " + contentLength + " bytes.");
		}

		// read response body
		int initialSize = contentLength == -1 ? 4096 : (int) contentLength;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream(initialSize);
		byte[] buffer = new byte[4096];
		InputStream is = this.responseEntiry.getContent();
		int len;
		// Reading stops at end of stream (-1).
		while ((len = is.read(buffer)) > 0) {
			outStream.write(buffer, 0, len);
		}

		outStream.close();

		responseBody = outStream.toByteArray();
		return this.responseBody;
	}

	/**
	 * Relies on getResponseCharSet(); an unsupported charset name there makes new String throw
	 * UnsupportedEncodingException.
	 */
	public String getResponseBodyAsString() throws IOException {
		byte[] responseBody = this.getResponseBody();
		if(responseBody == null) {
			return null;
		}

		String charset = this.getResponseCharSet();
		// When there is no charset, the bytes are decoded with the platform default charset.
		if(charset != null) {

			return new String(responseBody, charset);
		}

		return new String(responseBody);
	}

	private Map<String, String> headers = null;
	/**
	 * Built once from the response headers. When a header name repeats, such as several Set-Cookie
	 * lines, only the last value is kept.
	 */
	public Map<String, String> getHeaders(){
		if(this.headers == null) {
			this.headers = new HashMap<String, String>();

			Header[] headers = response.getAllHeaders(); 
			for(int i = 0; i < headers.length; i++) {
				this.headers.put(headers[i].getName(), headers[i].getValue());
			}
		}

		return this.headers;
	}

	private List<Cookie> cookies = null;
	/**
	 * Reads the context's cookie store on first use and returns that same list on later calls.
	 */
	public List<Cookie> getCookies() {
		if(cookies == null) {
			CookieStore cookieStore = this.context.getCookieStore();
			this.cookies = cookieStore.getCookies();
		}

		return cookies;
	}

	/**
	 * Name matching is case-sensitive and returns the first cookie that matches; a null key throws
	 * NullPointerException as soon as there is at least one cookie.
	 */
	public String getCookie(String key) {
		List<Cookie> cookies = this.getCookies();

		String cookieName = null;
		String cookieValue = null;

		for(Cookie cookie : cookies) {
			cookieName = cookie.getName();
			cookieValue = cookie.getValue();

			if(key.equals(cookieName)) {
				return cookieValue;
			}
		}

		return null;
	}

	public Cookie getCookieObj(String key) {
		List<Cookie> cookies = this.getCookies();

		String cookieName = null;
		for(Cookie cookie : cookies) {
			cookieName = cookie.getName();

			if(key.equals(cookieName)) {
				return cookie;
			}
		}

		return null;	
	}

	// CookieStore.addCookie(...) 메소드를 호출하는 것임.
	private void addCookie(Cookie cookie) {
		CookieStore cookieStore = this.context.getCookieStore();
		cookieStore.addCookie(cookie);
	}

	/**
	 * A negative version leaves the cookie's default version. A null domain or path leaves that
	 * attribute unset, and the cookie must be added before execute() to be sent.
	 */
	public void setCookie(String name, String value, int version, String domain, String path) {
		BasicClientCookie cookie = new BasicClientCookie(name, value); // 쿠키 클래스		
		if(version >= 0) {
			cookie.setVersion(version);
		}

		if(domain != null) {
			cookie.setDomain(domain);
		}

		if(path != null) {
			cookie.setPath(path);
		}

		// 쿠키를 스토어에 추가 
		this.addCookie(cookie);
	}

	/**
	 * Unlike the overload above, the version and domain are also recorded as cookie attributes,
	 * and the secure flag is always set.
	 */
	public void setCookie(String name, String value, int version, String domain, String path, boolean secure) {
		BasicClientCookie cookie = new BasicClientCookie(name, value); // 쿠키 클래스
		if(version >= 0) {
			cookie.setVersion(version);
			cookie.setAttribute(BasicClientCookie.VERSION_ATTR, version+"");
		}

		if(domain != null) {
			cookie.setDomain(domain);
			cookie.setAttribute(BasicClientCookie.DOMAIN_ATTR, domain);
		}

		if(path != null) {
			cookie.setPath(path);
		}

		cookie.setSecure(secure);

		this.addCookie(cookie);
	}
	
	/**
	 * Returns the final request URI, which includes the query string built for GET.
	 */
	public URI getUri() {
		return this.request.getURI();
	}
}
