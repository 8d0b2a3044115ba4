/*
 * Builds one HTTP request from settings held on the instance, sends it through HttpURLConnection
 * and returns the response body as text. execute() drives the sequence: prepareRequestData turns
 * params into a query string added to spec for GET or into the body otherwise, createUrlConnection
 * opens the connection with timeouts, headers, cookies and Basic auth are applied, and
 * executeConnection writes the body and reads the reply. The params, headers and cookies maps are
 * emptied as they are used, so they must be filled again before each call. data, method and
 * resHeaders stay on the instance between calls. Nothing is synchronized, so calls from several
 * threads on one instance would share all these fields.
 */
package com.lanratra.mink.commons.httpclient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple Http client
 *
 */
public class SimpleHttpClient
{
    /**
     * Shared by all instances; apart from the error in execute, each log call is guarded by a
     * level check so message arguments are not built when that level is off.
     */
    private static Logger log = LoggerFactory.getLogger(SimpleHttpClient.class);

    public static final String DEFAULT_CHARSET = "UTF-8";
    public static final String METHOD_POST = "POST";
    public static final String METHOD_GET = "GET";

    /**
     * Target URL; for GET, execute adds the encoded params to it for one call only.
     */
    private String spec = null;
    /**
     * Milliseconds, as URLConnection takes them; a negative value such as the default -1 keeps the
     * connection's own default, while 0 is passed through and means no timeout.
     */
    private int connTimeout = -1;
    private int readTimeout = -1;
    private String username = null;
    private String password = null;

    /**
     * Request body text, sent only when not blank; for methods other than GET and POST it is
     * rebuilt from params on every execute.
     */
    private String data = null;
    private boolean useCaches = true;
    /**
     * Compared case-insensitively with POST and GET in prepareRequestData, but passed to
     * setRequestMethod exactly as given, which accepts only the upper-case standard names.
     */
    private String method = METHOD_POST;
    private String charSet = DEFAULT_CHARSET;

    /**
     * Values may be null, a String, a String[] for a repeated name, or any object sent through
     * toString(); insertion order is kept in the encoded output.
     */
    private Map<String,Object> params = new LinkedHashMap<String, Object>();
    private Map<String,String> headers = new LinkedHashMap<String, String>();
    private Map<String,String> cookies = new LinkedHashMap<String, String>();

    /**
     * Filled by putAll after each successful execute and never cleared, so a later response
     * replaces same-named entries and leaves the others from earlier responses.
     */
    private Map<String,List<String>> resHeaders = new LinkedHashMap<String,List<String>>();

    /**
     * Default constructor
     */
    public SimpleHttpClient()
    {
        // Nothing to do
    }

    /**
     * Constructor with url spec
     * @param spec URL specification of the http protocol
     */
    public SimpleHttpClient(String spec)
    {
        this.spec = spec;
    }

    /**
     * Constructor with spec, connection timeout and read timeout
     * @param spec
     * @param connTimeout
     * @param readTimeout
     */
    public SimpleHttpClient(String spec, int connTimeout, int readTimeout)
    {
        this.spec = spec;
        this.connTimeout = connTimeout;
        this.readTimeout = readTimeout;
    }

    /**
     * Returns url spec
     * @return
     */
    public String getSpec()
    {
        return spec;
    }

    /**
     * Sets url spec
     * @param spec
     */
    public void setSpec(String spec)
    {
        this.spec = spec;
    }

    /**
     * Returns connection timeout
     * @return
     */
    public int getConnTimeout()
    {
        return connTimeout;
    }

    /**
     * Sets connection timeout
     * @param connTimeout
     */
    public void setConnTimeout(int connTimeout)
    {
        this.connTimeout = connTimeout;
    }

    /**
     * Returns read timeout
     * @return
     */
    public int getReadTimeout()
    {
        return readTimeout;
    }

    /**
     * Sets read timeout
     * @param readTimeout
     */
    public void setReadTimeout(int readTimeout)
    {
        this.readTimeout = readTimeout;
    }

    /**
     * Sets Basic Auth
     * @param username
     * @param password
     */
    public void setBasicAuth(String username, String password)
    {
        this.username = username;
        this.password = password;
    }

    /**
     * Returns String data
     * @return
     */
    public String getData()
    {
        return data;
    }

    /**
     * Sets data
     * @param data
     */
    public void setData(String data)
    {
        this.data = data;
    }

    /**
     * Sets use caches flag
     * @param useCaches true or false
     */
    public void setUseCaches(boolean useCaches)
    {
        this.useCaches = useCaches;
    }

    /**
     * Return method
     * @return Return HTTP method name
     */
    public String getMethod()
    {
        return method;
    }

    /**
     * Sets method
     * @param method HTTP method name
     */
    public void setMethod(String method)
    {
        this.method = method;
    }

    /**
     * Returns character set name
     * @return Return character set name
     */
    public String getCharSet()
    {
        return charSet;
    }

    /**
     * Sets character set name
     * @param charSet charcater set name
     */
    public void setCharSet(String charSet)
    {
        this.charSet = charSet;
    }

    /**
     * Returns parameters
     * @return
     */
    public Map<String, Object> getParams()
    {
        // Returns the live map, not a copy, so changes made through it affect the next execute.
        return params;
    }

    /**
     * Sets http parameters
     * @param params
     */
    public void setParams(Map<String, Object> params)
    {
        // Merges into the existing map instead of replacing it; keys already present stay unless
        // the argument overwrites them.
        this.params.putAll(params);
    }

    /**
     * Puts key to parameter map
     * @param key Key name
     * @param value Value object
     */
    public void putParam(String key, Object value)
    {
        params.put(key, value);
    }

    /**
     * Returns headers map
     * @return Return the map object containing http request headers
     */
    public Map<String, String> getHeaders()
    {
        return headers;
    }

    /**
     * Set http request headers
     * @param headers
     */
    public void setHeaders(Map<String, String> headers)
    {
        this.headers.putAll(headers);
    }

    /**
     * Put key with http header map
     * @param key header name
     * @param value header value
     */
    public void putHeader(String key, String value)
    {
        headers.put(key, value);
    }

    /**
     * Returns cookie map
     * @return Return the map containing http cookies
     */
    public Map<String, String> getCookies()
    {
        return cookies;
    }

    /**
     * Sets cookies
     * @param cookies Map containing cookies
     */
    public void setCookies(Map<String, String> cookies)
    {
        this.cookies.putAll(cookies);
    }

    /**
     * Put cookie key value pair
     * @param key Cookie's name
     * @param value Cookie's value
     */
    public void putCookie(String key, String value)
    {
        cookies.put(key, value);
    }



    /**
     * Returns response headers
     * @return Response headers map
     */
    public Map<String,List<String>> getResHeaders()
    {
        return resHeaders;
    }

    /**
     * Prepare request data
     */
    protected void prepareRequestData()
    {
        // A POST whose data is already set sends that data and leaves params in the map; this
        // includes data built from params by an earlier POST on this instance, so later params are
        // not sent unless data is cleared first.
        if ( method.equalsIgnoreCase(METHOD_POST) && StringUtils.isNotBlank(data) )
        {
            // If the data is set directly, nothing to do...
            return ;
        }

        StringBuilder sb = new StringBuilder();
        // Keys are copied to an array because entries are removed inside the loop, which would
        // break iteration over the live key set.
        String[] keys = params.keySet().toArray(new String[0]);
        for ( String name : keys )
        {
            if ( sb.length() > 0 )
                sb.append("&");
            String text = null;
            // Removing drains params, so each parameter is sent once and must be put again for a
            // later execute.
            Object value = params.remove(name);
            if ( value == null )
            {
                text = "";
            }
            else if ( value instanceof String )
            {
                text = (String)value;
            }
            else if ( value instanceof String[] )
            {
                String[] values = (String[])value;
                // Each array element becomes its own pair. Example with UTF-8: {a:"x y",
                // b:{"1","2"}, c:null} yields "a=x+y&b=1&b=2&c="; names are appended as given and
                // only values are encoded.
                for ( int j = 0; j < values.length; j++ )
                {
                    if ( j > 0 )
                        sb.append("&");
                    sb.append(name).append("=").append(encodeUrl(values[j]));
                }
                // Skips the single-pair append below, since the pairs are already written.
                continue;
            }
            else
            {
                text = value.toString();
            }
            sb.append(name).append("=").append(encodeUrl(text));
        }

        if ( method.equalsIgnoreCase(METHOD_GET) )
        {
            spec += ( spec.lastIndexOf('?') >= 0 ? "&" : "?" )+ sb.toString();
        }
        else
        {
            // Every method other than GET lands here, so for PUT or DELETE any data given through
            // setData is replaced by the encoded params, even by an empty string when params is
            // empty.
            data = sb.toString();
        }
    }

    private String encodeUrl(String text)
    {
        try
        {
            // Form encoding turns spaces into '+' and other reserved characters into %XX of their
            // bytes in charSet.
            text = URLEncoder.encode(text, charSet);
        }
        catch ( Exception e )
        {
            // When charSet names no known encoding, the value is logged and returned unencoded, so
            // it goes out raw.
            if ( log.isWarnEnabled() )
                log.warn("Can not encode param. str={}", text, e);
        }
        return text;
    }

    /**
     * Creates url connection
     * @return Return the HttpURLConnection object
     * @throws IOException
     */
    protected HttpURLConnection createUrlConnection()
            throws IOException
    {
        if ( log.isInfoEnabled() )
            log.info("HTTP URL to create: {}, connTimeout={}, readTimeout={}, useCaches={}",
                     spec, connTimeout, readTimeout, useCaches);

        // Opening does not connect yet; all settings here and in execute must be applied before
        // the request is sent.
        final URL url = new URL(spec);
        URLConnection con = url.openConnection();
        con.setUseCaches(useCaches);
        con.setDoInput(true);
        // Output is always enabled so writeRequestData can open the output stream whenever data is
        // present.
        con.setDoOutput(true);

        if ( connTimeout >= 0 )
            con.setConnectTimeout(connTimeout);

        if ( readTimeout >= 0 )
            con.setReadTimeout(readTimeout);

        // The cast throws ClassCastException for a spec whose scheme does not give an
        // HttpURLConnection, such as file:.
        return (HttpURLConnection)con;
    }

    /**
     * Sets up http headers
     * @param con
     */
    protected void setHttpHeaders(HttpURLConnection con)
    {
        if ( headers == null || headers.isEmpty() )
            return ;

        // Same copy-then-remove pattern as params: headers are drained as they are applied, and
        // entries with null values are dropped.
        String[] keys = headers.keySet().toArray(new String[0]);
        for ( String name : keys )
        {
            String value = headers.remove(name);
            if ( value != null )
                con.setRequestProperty(name, value);
        }
    }

    protected void setHttpCookies(HttpURLConnection con)
    {
        if ( cookies == null || cookies.isEmpty() )
            return;

        // This local list shadows the field, which is reached through this.cookies below.
        List<HttpCookie> cookies = new ArrayList<HttpCookie>();
        String[] keys = this.cookies.keySet().toArray(new String[0]);
        for ( String name : keys )
        {
            String value = this.cookies.remove(name);
            if ( value != null )
            {
                // HttpCookie's constructor throws for a name that is not a valid cookie token,
                // which ends execute with that exception.
                cookies.add ( new HttpCookie(name, value) );
            }
        }

        if ( cookies.size() > 0 )
        {
            StringBuilder sb = new StringBuilder();
            for ( HttpCookie cookie : cookies )
            {
                if ( sb.length() > 0 )
                    sb.append("; ");
                // All cookies share one Cookie header separated by "; "; because headers are
                // applied first, this replaces any Cookie header given through putHeader.
                sb.append(cookie.toString());
            }

            if ( sb.length() > 0)
                con.setRequestProperty("Cookie", sb.toString());
        }
    }

    /**
     * Sets up Basic Auth header
     * @param con
     */
    protected void setBasicAuth(HttpURLConnection con)
    {
        // Both name and password must be non-blank, otherwise no Authorization header is added.
        if ( StringUtils.isNotBlank(username) && StringUtils.isNotBlank(password) )
        {
            // getBytes() without a charset uses the platform default. Example: "user" and "pass"
            // give "user:pass", sent as "Basic dXNlcjpwYXNz".
            String encoded = Base64.encodeBase64String ( (username+":"+password).getBytes() );
            con.setRequestProperty("Authorization", "Basic "+encoded);
        }
    }

    /**
     * Executing http connection
     * @param con
     * @return Return the HTTP response data
     * @throws Exception
     */
    protected String executeConnection(HttpURLConnection con)
            throws Exception
    {
        if ( log.isDebugEnabled() )
            log.debug("HTTP URL to execute: {}, connTimeout={}, readTimeout={}, useCaches={}, method={}, charSet={}, data={}",
                      spec, connTimeout, readTimeout, useCaches, method, charSet, data);

        // Must come before writeRequestData, since the method cannot change once the output stream
        // is open; setRequestMethod throws ProtocolException for names it does not know.
        con.setRequestMethod(method);
        // Runs before writing because request properties can no longer be read once the connection
        // is connected.
        printRequestHeaders(con);

        writeRequestData(con);

        // Sends the request if it has not gone yet and blocks until the status line arrives; a
        // timeout or connection failure throws here.
        final int responseCode = con.getResponseCode();

        if ( log.isInfoEnabled() )
            printResponseHeaders(con);

        String responseMsg = con.getResponseMessage();
        String contentType = con.getContentType();
        String contentCharset = getContentCharset(contentType);

        // Only 200 returns the body; any other code, other 2xx codes included, returns text such
        // as "HTTP Response 404 Not Found" without reading the body or throwing, and a null
        // message leaves "HTTP Response 404 ".
        if ( HttpURLConnection.HTTP_OK == responseCode )
            return readResponseContent(con, contentCharset);
        else
            return new StringBuilder("HTTP Response ")
                    .append(responseCode).append(" ")
                    .append( StringUtils.defaultString(responseMsg) ).toString();
    }

    private String getContentCharset(String contentType)
    {
        int idx = contentType == null ? -1 : contentType.toLowerCase().indexOf("charset=");
        if ( idx < 0 )
            return DEFAULT_CHARSET;
        // 8 is the length of "charset=". Example: "text/html; Charset=\"ISO-8859-1\"; x=y" gives
        // "\"ISO-8859-1\"; x=y", cut at ';' and stripped of spaces, tabs and quotes to
        // "ISO-8859-1"; a null type or one without charset yields UTF-8.
        String cs = contentType.substring ( idx + 8 );
        int end = cs.indexOf(';');
        if ( end >= 0 )
            cs = cs.substring(0, end);
        return StringUtils.strip(cs, " \t\"");
    }

    /**
     * Writes request data
     * @param con HttpURLConnection
     * @throws IOException
     */
    protected void writeRequestData(HttpURLConnection con)
            throws IOException
    {
        // Blank data means no output stream is opened and no body is sent.
        if ( StringUtils.isBlank(data) )
            return ;

        BufferedOutputStream out = null;

        try
        {
            out = new BufferedOutputStream ( con.getOutputStream() );
            // Falls back to UTF-8 when charSet is blank; an unknown name throws
            // UnsupportedEncodingException before anything is written.
            out.write( data.getBytes( StringUtils.isBlank(charSet) ? DEFAULT_CHARSET : charSet ) );
            out.flush();
        }
        finally
        {
            // Errors from close are swallowed, while errors from write and flush still propagate.
            if ( out != null )
                try { out.close(); } catch (Exception ignored) {}
        }
    }

    private void printRequestHeaders(HttpURLConnection con)
    {
        if ( log.isInfoEnabled() == false  )
            return ;

        StringBuilder sb = new StringBuilder("HTTP request headers:\n");
        sb.append("\tConnectionTimeout=").append( con.getConnectTimeout() ).append("\n");
        sb.append("\tReadTimeout=").append( con.getReadTimeout() ).append("\n");
        sb.append("\tRequestMethod=").append( con.getRequestMethod() ).append("\n");
        sb.append("\tURL=").append( con.getURL() ).append("\n");
        sb.append("\tRequestProperties=").append( con.getRequestProperties() ).append("\n");
        log.info(sb.toString());
    }

    private void printResponseHeaders(HttpURLConnection con)
    {
        if ( log.isInfoEnabled() == false  )
            return ;

        StringBuilder sb = new StringBuilder("HTTP response headers:\n");
        final Map<String, List<String>> headers = con.getHeaderFields();
        final Iterator<String> iter = headers.keySet().iterator();
        while ( iter.hasNext() )
        {
            final String name = iter.next();
            final List<String> values = headers.get(name);
            sb.append("\t")
                    .append(name).append("=");
            int idx = 0;
            for ( String v : values )
            {
                if ( idx > 0 )
                    sb.append(", ");
                sb.append(v);
                ++idx;
            }
            sb.append("\n");
        }

        log.info(sb.toString());
    }

    protected String readResponseContent(HttpURLConnection con, String charSet)
            throws IOException
    {
        BufferedInputStream in = null;
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        final int bufSize = 4096;
        int readCount = 0;
        byte[] buffer = new byte[bufSize];
        String results = null;

        try
        {
            in = new BufferedInputStream ( con.getInputStream() );
            // Reads until end of stream; the whole body is held in memory.
            while ( ( readCount = in.read(buffer) ) > -1 )
            {
                bytesOut.write(buffer, 0, readCount);
            }

            // Decoding once after all bytes are in keeps a multi-byte character split across two
            // reads intact; an unknown charset name throws here.
            results = bytesOut.toString(charSet);
        }
        finally
        {
            if ( in != null )
                try { in.close(); } catch (Exception ignored) {}
        }

        return results;
    }

    public String execute()
            throws Exception
    {
        if ( log.isTraceEnabled() )
            log.trace("SimpleHttpClient.executrUrl() is called...");

        HttpURLConnection con = null;
        // Redirects are followed per connection, leaving the JVM-wide default untouched. spec is
        // saved here and restored in the finally block, whether the call returns or throws.
        String baseSpec = spec;

        try
        {
            // Must run before createUrlConnection because for GET it changes spec, from which the
            // connection is built.
            prepareRequestData();

            con = createUrlConnection();
            con.setInstanceFollowRedirects(true);
            // Headers, cookies and auth must be set before executeConnection, since request
            // properties cannot change after connecting; this order lets the Cookie and
            // Authorization values replace same-named entries from headers.
            setHttpHeaders(con);
            setHttpCookies(con);
            setBasicAuth(con);

            // A non-200 status arrives as a message string rather than an exception, so callers
            // must check the text.
            String result = executeConnection(con);
            if ( log.isDebugEnabled() )
                log.debug("HTTP result: {}", result);

            Map<String,List<String>> headers = con.getHeaderFields();
            // Merged into resHeaders, not replaced, so headers from earlier calls remain.
            resHeaders.putAll(headers);

            if ( log.isInfoEnabled() )
            {
                StringBuilder loglines = new StringBuilder("Response headers:\n");
                Iterator<String> iter = headers.keySet().iterator();
                while ( iter.hasNext() )
                {
                    String n = iter.next();
                    StringBuilder sb = new StringBuilder();
                    sb.append("\t").append(n).append("=");
                    List<String> values = headers.get(n);
                    int i = 0;
                    for ( String v : values )
                    {
                        if ( i > 0 )
                            sb.append(",");
                        sb.append(v);
                        ++i;
                    }
                    sb.append("\n");
                    loglines.append(sb);
                }
                log.info(loglines.toString());
            }

            return result;
        }
        catch ( Exception e )
        {
            // The logged spec still includes any GET query; the exception is rethrown unchanged.
            log.error("Can not execute url - {}", spec, e);
            throw e;
        }
        finally
        {
            if ( con != null )
                con.disconnect();

            // Restored even when the request failed, so a GET query string is used by this
            // request only.
            spec = baseSpec;
        }
    }

}
