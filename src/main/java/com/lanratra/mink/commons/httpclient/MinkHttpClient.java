/*
 * Wraps the Apache HttpClient DefaultHttpClient API for one GET or POST exchange. The constructor
 * builds the request: GET parameters go into the query string, and POST parameters go into a
 * URL-encoded form body. execute() sends the request and stores the response and its entity, and
 * the getters then read body, charset, headers, filename and cookies from that stored response.
 * The expected order is construct, optionally set headers, execute, read, then release(), which
 * consumes the entity and shuts down the client's connection manager. Most getters cache their
 * first non-null result in a field, and one static keep-alive strategy built from configuration is
 * shared by all instances.
 */
package com.lanratra.mink.commons.httpclient;

import com.lanratra.mink.commons.util.MinkConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Http Client implementation for mink.<br>
 */
public class MinkHttpClient {
    private static Logger log = LoggerFactory.getLogger(MinkHttpClient.class);

    /** HTTP GET method */
    public static final String GET = "GET";
    /** HTTP POST method */
    public static final String POST = "POST";

    /**
     * Used when no charset is given; it applies both to URL-encoding GET parameters and to
     * encoding the POST form body.
     */
    private static final String defaultCharset = "ISO-8859-1";
    
    private HttpClient httpClient = null;

    private HttpRequestBase request = null;

    private HttpResponse response = null;

    private HttpEntity responseEntity = null;
    
    /**
     * Assigned in the full constructor before getQueryString or setPostEntity run, because both
     * read it.
     */
    private String requestCharset = defaultCharset;

    public MinkHttpClient(String spec) throws Exception {
        this(spec, GET);
    }

    public MinkHttpClient(String spec, String method) throws Exception {
        this(spec, method, null);
    }

    public MinkHttpClient(String spec, String method, Map<String, String> params)
            throws Exception {
        this(spec, method, params, defaultCharset);
    }

    public MinkHttpClient(String spec, String method, Map<String, String> params, String charSet)
            throws Exception {
        if (log.isTraceEnabled()) {
            log.trace("MinkHttpClient.construct is called.");
        }
        
        if (log.isDebugEnabled()) {
            log.debug("spec=" + spec + ", method=" + method + ", charset="+charSet);
        }
        
        // Must be set before getQueryString below, which encodes parameter values with it.
        requestCharset = charSet;
        // Only GET folds parameters into the URL; for POST the spec is left as given and the
        // parameters become the body.
        if (GET.equalsIgnoreCase(method)) {
            spec = getQueryString(spec, params);
        }
        
        // URIBuilder parses the spec, so a malformed URL fails here with a URISyntaxException that
        // the constructor rethrows.
        URIBuilder ub = new URIBuilder(spec);
        this.httpClient = new DefaultHttpClient();
        // The strategy is null when the configured timeout is not positive, and the client then
        // keeps its own keep-alive behaviour.
        if (keepAliveStrategy != null ){
            ((DefaultHttpClient)httpClient).setKeepAliveStrategy(keepAliveStrategy);
        }

        URI uri = ub.build();

        if (GET.equalsIgnoreCase(method)) {
            HttpGet httpGet = new HttpGet(uri);
            this.request = httpGet;
        } else if (POST.equalsIgnoreCase(method)) {
            HttpPost httpPost = new HttpPost(uri);
            setPostEntity(httpPost, params);
            this.request = httpPost;
        } else {
            // Any other method, for example PUT, is rejected with a plain Exception.
            throw new Exception("Unsupported http method.");
        }
        
        // Sets the legacy HttpClient 4 parameter that selects the "compatibility" cookie policy
        // for this request.
        this.request.getParams().setParameter("http.protocol.cookie-policy",
                                            "compatibility");
    }

	private String getQueryString(String spec, Map<String, String> params){
		if(params == null){
			return spec;
		}

        int idxQ = spec.indexOf("?");
        String firstMark = "?";
        if (idxQ >= 0) {
            firstMark = "&";
        }

        StringBuilder sb = new StringBuilder();
        Iterator<String> iter = params.keySet().iterator();
        String name = null, value = null;
        while (iter.hasNext()) {
            name = iter.next();
            value = params.get(name);
            try {
                value = URLEncoder.encode(value, requestCharset);
            } catch (Exception e) {
                if (log.isWarnEnabled()) {
                    log.warn("Can't URLEncoder.encode() for parameter value. - "
                                    + value, e);
                }
            }
            // The first pair gets "?", or "&" when the spec already has a query; every later pair
            // gets "&".
            sb.append(sb.length() > 0 ? "&" : firstMark).append(name).append("=").append(value);
        }

		return spec + sb.toString();
	}
    
	/**
	 * With null params no entity is set, so the POST goes out without a body; an unknown charset
	 * name surfaces as UnsupportedEncodingException.
	 */
	private void setPostEntity(HttpPost post, Map<String, String> params) throws UnsupportedEncodingException{
		List<NameValuePair> httpParams = null;
		if(params != null){
	        httpParams = new ArrayList<>();
	        Iterator<String> iter = params.keySet().iterator();
	        String name = null, value = null;
	        while (iter.hasNext()) {
	            name = iter.next();
	            value = params.get(name);
	            httpParams.add(new BasicNameValuePair(name, value));
	        }
		}

        if(httpParams != null){
            post.setEntity(new UrlEncodedFormEntity(httpParams, requestCharset));
        }
	}
    
	/**
     * Set HTTP Header for request.
     * If the header is already set, it will be replaced with specified header value.
     * @param key
     * @param value 
     */
	public void setHeader(String key, String value){
		// Acts on the request built by the constructor, so it only affects the exchange if it is
		// called before execute().
		request.setHeader(key, value);
	}
	
	/**
	 * Add HTTP Header for request.
	 * The value does not replace any existing header. 
	 * Because of this, same headers will added twice or more.
	 * @param key
	 * @param value
	 */
	public void addHeader(String key, String value){
		request.addHeader(key, value);
	}
	
    /**
     * Execute http request.
     * @return HttpResponse.getStatusLine().getStatusCode()
     * @throws IOException
     */
    public int execute()
      throws IOException {
        if (log.isTraceEnabled()) {
            log.trace("MinkHttpClient.execute is called.");
        }
        
      // Stores both the response and its entity in fields; every getter below depends on this call
      // having happened first.
      response = httpClient.execute(request);
      responseEntity = response.getEntity();
      
      // Any status, including 4xx and 5xx, is returned as a number rather than thrown.
      return response.getStatusLine().getStatusCode();
    }
    
    /**
     * Release Http connection.
     * MUST be called when InputStream from this component is closed.
     * @throws IOException
     */
    public void release() throws IOException{
        // If execute() never ran, the early return still passes through finally, so the connection
        // is released and the manager shut down anyway.
        try{
            if(response == null){
                return;
            }
            // Reads whatever body is left so that the connection can be released cleanly.
            EntityUtils.consume(responseEntity);
        }catch(IOException e){
            throw e;
        }finally{
            request.releaseConnection();
            // After shutdown this instance cannot execute again; a new MinkHttpClient is needed
            // for another request.
            httpClient.getConnectionManager().shutdown();
        }
    }
	
	private String attachmentFilename = null;
    /**
     * Only the first Content-Disposition header is read, and a missing filename is not cached, so
     * later calls rescan the header. Example: attachment; filename="a b.txt"; size=3 is cut after
     * "filename=" to "\"a b.txt\"; size=3", then at ";", and is then trimmed and unquoted to a
     * b.txt.
     */
    public String getAttachmentFilename() {
    	if(attachmentFilename != null){
    		return attachmentFilename;
    	}
    	
    	Header[] header = response.getHeaders("Content-Disposition");
        if(header==null || header.length <= 0){
            return null;
        }
        
        String headerValue = header[0].getValue();
        // The search ignores case, but the substring is taken from the original value, so the
        // filename keeps its case.
        int fileNameIndex = headerValue.toLowerCase().indexOf("filename=");
    	if(fileNameIndex >= 0){
    		attachmentFilename = headerValue.substring(fileNameIndex + "filename=".length());
        	int sepIndex = attachmentFilename.indexOf(";");
            if(sepIndex > 0){
                attachmentFilename = attachmentFilename.substring(0, sepIndex);
            }
            attachmentFilename = attachmentFilename.trim();
            if(attachmentFilename.length() >= 2 && attachmentFilename.startsWith("\"") && attachmentFilename.endsWith("\"")){
                attachmentFilename = attachmentFilename.substring(1, attachmentFilename.length() - 1);
            }
    	}
        
        return attachmentFilename;
    }
    
    /**
     * Get HttpResponse.getEntity().getContent(); 
     * @return InputStream for response body.
     * @throws IOException
     */
    public InputStream getInputStream() throws IOException{
        // Hands back the entity's stream directly; reading it here consumes body bytes that
        // getResponseBody would otherwise buffer.
        return responseEntity.getContent();
    }
    
    private String charset = null;
    /**
     * Parses the charset parameter from the first Content-Type header; for example "text/html;
     * charset=utf-8; x=y" yields "UTF-8". It returns null when there is no charset, and that null
     * is not cached.
     */
    public String getResponseCharSet(){
    	if(this.charset != null){
    		return this.charset;
    	}
        Header[] header = response.getHeaders("Content-Type");
        if ( header==null || header.length == 0 )
          return null;
        
        String charset = null;
        String contentType = header[0].getValue();
        if (contentType.toLowerCase().indexOf("charset=") > -1) {
            // The offset 8 is the length of "charset=", so the substring starts at the charset
            // name itself.
            charset = contentType.substring(contentType.toLowerCase().indexOf(
                    "charset=") + 8);
            int semicolonPos = charset.indexOf(";");
            if (semicolonPos > 0) {
                charset = charset.substring(0, semicolonPos);
            }
            this.charset = charset.toUpperCase();
        }

        return this.charset;
    }
    
    private byte[] responseBody = null;
    /**
     * Returns the content of response.
     * Be sure to call release().
     * @return
     * @throws IOException
     */
    public byte[] getResponseBody() throws IOException{ 

        // Cached because the stream can only be read once; repeated calls return the same array.
        if(responseBody != null){
            return responseBody;
        }
        
        long contentLength = responseEntity.getContentLength();
        // A byte array is indexed by int, so bodies over Integer.MAX_VALUE bytes cannot be
        // buffered.
        if (contentLength > Integer.MAX_VALUE) {
            throw new IOException("Content too large to be buffered: " + contentLength + " bytes.");
        }
        // A length of -1 means the length is unknown, for example with a chunked response, so the
        // buffer starts at 4 KB and grows; otherwise it is presized to the declared length.
        int initialSize = ((contentLength == -1) ? 1024 * 4 : (int) contentLength); // 4kbytes
        ByteArrayOutputStream outStream = new ByteArrayOutputStream(initialSize);
        
        byte[] buffer = new byte[4096];
        InputStream is = getInputStream();
        int len;
        while ((len = is.read(buffer)) > 0) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();

        responseBody = outStream.toByteArray();
        return responseBody; 
    }
    
    /**
     * Returns the content of response as string.
     * @return
     * @throws IOException
     */
    public String getResponseBodyAsString() throws IOException{
        byte[] responseBody = getResponseBody();
        if(responseBody == null){
            return null;
        }
        // Without a charset in Content-Type, the bytes are decoded with the platform default
        // charset; an unknown charset name throws UnsupportedEncodingException.
        String charset = getResponseCharSet();
        if( charset != null ){
            return new String(responseBody, charset);
        }else{
            return new String(responseBody);
        }
    }
    
    private Map<String, String> headers = null;
    /**
     * Returns Http-Headers of response.
     * Key is the name of Http-Header, and Value is the value of Http-Header.
     * @return
     */
    public Map<String, String> getHeaders(){
    	// Built once from the response. Header names are used as case-sensitive keys, and when a
    	// name repeats, the last value overwrites earlier ones.
    	if(headers == null){
    		headers = new HashMap<String, String>();
    		// This local array shadows the field, which is why the loop writes through
    		// this.headers.
    		Header[] headers = response.getAllHeaders();
    		for(int i = 0; i < headers.length; i++){
    			this.headers.put(headers[i].getName(), headers[i].getValue());
    		}
    	}
    	return headers;
    }
    
    private List<Cookie> cookies = null;
	/**
	 * Static and set only in the static block below, so every instance shares the same strategy.
	 */
	private static ConnectionKeepAliveStrategy keepAliveStrategy = null;
	
	static {
        // The timeout is in milliseconds, with -1 passed as the fallback; any value of 0 or less
        // disables the custom strategy.
        int defaultKeepAliveTimeout = MinkConfig.getConfig().getInt(
            "httpclient.keepAliveTimeout", -1);
        
        if ( defaultKeepAliveTimeout <= 0 ) {
	        keepAliveStrategy = null;
	        
        } else {
        	
	        keepAliveStrategy = new ConnectionKeepAliveStrategy() {
	            public long getKeepAliveDuration(HttpResponse response,
	                                             HttpContext context) {
	                // Honor 'keep-alive' header
	                HeaderElementIterator it = new BasicHeaderElementIterator(response
                        .headerIterator("Keep-Alive"));
	                while (it.hasNext()) {
	                    HeaderElement he = it.nextElement();
	                    String param = he.getName();
	                    String value = he.getValue();
	                    // A header such as "Keep-Alive: timeout=5" yields 5000 ms; a value that
	                    // does not parse is skipped, and the scan continues.
	                    if (value != null && param.equalsIgnoreCase("timeout")) {
	                    	if ( log.isDebugEnabled() )
	                    		log.debug("keep alive timeout: " + value + " seconds.");
	                        try {
	                            return Long.parseLong(value) * 1000;
	                        } catch (NumberFormatException ignore) {
	                        }
	                    }
	                }
	                
                	if ( log.isDebugEnabled() )
                		log.debug("Use default keep alive timeout: " + defaultKeepAliveTimeout + " milli-seconds");
                    
	                // Used when the response has no usable timeout element; for example, a
	                // configured 30000 keeps idle connections for 30 seconds.
	                return defaultKeepAliveTimeout;
	            }
	
	        };
        }
	}
    
    /**
     * Return list of Cookie instances.
     * @return
     */
    public List<Cookie> getCookies(){
    	// Reads the client's cookie store, which execute() fills; the list from the first call is
    	// kept, so call this after execute().
    	if(cookies == null){
    		CookieStore cookieStore = ((DefaultHttpClient)httpClient).getCookieStore();
    		this.cookies = cookieStore.getCookies();
    	}
    	return cookies;
    }
    
    /**
     * Get value of Cookie 
     * @param key the name of Cookie.
     * @return
     */
    public String getCookie(String key){
    	// Returns the value of the first cookie whose name equals the key exactly, case included,
    	// or null when none matches.
    	List<Cookie> cookies = getCookies();
    	String cookieName = null;
        String cookieValue = null;
        for(Cookie cookie : cookies){
        	cookieName = cookie.getName();
        	cookieValue = cookie.getValue();
        	
        	if(key.equals(cookieName)){
        		return cookieValue;
        	}
        }
        
        return null;
    }
}
