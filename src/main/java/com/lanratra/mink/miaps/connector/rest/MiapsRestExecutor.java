/*
 * Runs one configured HTTP call for a connector and stores the response text as its result.
 * getAnonymousParameters must run first: it reads the configured URL, hands it and the two
 * placeholder lists to the base class, and keeps the URL in executeUrl. handleRequest then fills
 * the URL placeholders from the call parameters and opens the connection. It adds headers, cookies
 * and Basic auth, then builds and sends the body. It accepts only status 200, reads the reply, and
 * can pass it through a pluggable result parser. Parameters used for the URL, headers and cookies
 * are removed from the map so they are not also sent as body fields.
 */
package com.lanratra.mink.miaps.connector.rest;

import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.core.protocol.Attachment;
import com.lanratra.mink.miaps.connector.base.MiapsConnectorExecutor;
import com.lanratra.mink.miaps.connector.util.MiapsConnectorValueEncoder;
import com.lanratra.mink.miaps.connector.vo.MiapsConnectorConf;
import com.lanratra.mink.miaps.connector.vo.MiapsConnectorParam;
import com.lanratra.mink.miaps.connector.vo.MiapsConnectorResult;
import com.lanratra.mink.miaps.connector.vo.MiapsConnectorType;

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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName MiapsRestExecutor
 * @Description REST 규격 연동을 위한 Executor 클래스
 *
 *
 **/
public class MiapsRestExecutor extends MiapsConnectorExecutor{
    protected Logger log = LoggerFactory.getLogger(MiapsRestExecutor.class);

    /**
     * Configuration keys read through getConnectorConfigure together with the call parameters;
     * handleRequest passes the same keys to normalizeParams before building the body.
     */
    protected static final String KEY_HTTP_URL = "restconnector.url";
    protected static final String KEY_HTTP_METHOD = "restconnector.method";
    protected static final String KEY_HTTP_CHARSET = "restconnector.charset";
    protected static final String KEY_HTTP_BODYTYPE = "restconnector.bodytype";
    protected static final String KEY_HTTP_CONN_TIMEOUT = "restconnector.connection.timeout";
    protected static final String KEY_HTTP_READ_TIMEOUT = "restconnector.read.timeout";
    protected static final String KEY_HTTP_AUTH_USER = "restconnector.auth.username";
    protected static final String KEY_HTTP_AUTH_PASS = "restconnector.auth.password";
    protected static final String KEY_RESULT_PARSER = "restconnector.resultparser";
    protected static final String KEY_REQUEST_BUILDER = "restconnector.requestbuilder";

    /**
     * A configuration or parameter whose name starts with one of these prefixes becomes a request
     * header or cookie named by the rest of the key, e.g. restconnector.header.Accept sets the
     * Accept header.
     */
    protected static final String KEY_HEADER_PREFIX = "restconnector.header.";
    protected static final String KEY_COOKIE_PREFIX = "restconnector.cookie.";

    /**
     * Same text that MiapsRestJsonBuilder checks as a literal to mark a parameter holding a Base64
     * table.
     */
    protected static final String MULTI_DATA_PARAM_PREFIX = "multi_";

    /**
     * Used, in milliseconds, for both connect and read timeouts when the setting is blank or not
     * an integer.
     */
    protected static final int DEFAULT_TIMEOUT = 10000;

    /**
     * Set by getAnonymousParameters and read by handleRequest, so an instance carries one URL
     * template between those two calls.
     */
    protected String executeUrl = null;
    /**
     * Placeholder names found in the URL; createHttpParams removes them from the body parameters
     * because their values were already put into the URL.
     */
    protected List<String> bindingParams = new ArrayList<String>();
    protected List<String> replaceParams = new ArrayList<String>();

    @Override
    protected void initialize(){
    }

    @Override
    protected List<MiapsConnectorParam> getAnonymousParameters(Map<?, ?> params) {
        if (log.isTraceEnabled()) {
            log.trace("MiapsRestExecutor.getAnonymousParameters() is called...");
        }

        // A blank URL ends parsing with a null result and leaves executeUrl as it was.
        String url = getConnectorConfigure(KEY_HTTP_URL, params);
        if (StringUtils.isBlank(url)) {
            log.error("No {} is configured for connector {}.", KEY_HTTP_URL, getConnectorEnv().getItem().getItemId());
            return null;
        }
        if (log.isDebugEnabled()) {
            log.debug("HTTP URL to parse: {}", url);
        }
        List<MiapsConnectorParam> anonymParams = new ArrayList<MiapsConnectorParam>();

        // Binding tokens are collected before replace tokens, but handleRequest substitutes
        // replace tokens first.
        getDefaultAnonymousParameters(url, BINDING_TOKEN, BINDING_TOKEN,
        		bindingParams, anonymParams);
        getDefaultAnonymousParameters(url, REPLACE_TOKEN, REPLACE_TOKEN,
        		replaceParams, anonymParams);

        executeUrl = url;

        return (anonymParams);
    }

    @Override
    protected void handleRequest(MiapsConnectorResult results, String connectorId,
            Map<String, Object> params, Attachment[] attachs, Object connection) throws MinkException {

        HttpURLConnection con = null;
        // The follow-redirects flag is static and shared by every HttpURLConnection in the JVM, so
        // its current value is saved here and restored in finally whether or not the call
        // succeeds.
        boolean followRedirects = HttpURLConnection.getFollowRedirects();
        try {
            String spec = executeUrl;
            String method = getConnectorConfigure(KEY_HTTP_METHOD, params);
            String charSet = getConnectorConfigure(KEY_HTTP_CHARSET, params);
            String bodyType = getConnectorConfigure(KEY_HTTP_BODYTYPE, params);
            int connTimeout = parseInt(getConnectorConfigure(KEY_HTTP_CONN_TIMEOUT, params), DEFAULT_TIMEOUT);
            int readTimeout = parseInt(getConnectorConfigure(KEY_HTTP_READ_TIMEOUT, params), DEFAULT_TIMEOUT);
            String username = getConnectorConfigure(KEY_HTTP_AUTH_USER, params);
            String password = getConnectorConfigure(KEY_HTTP_AUTH_PASS, params);
            String resultParser = getConnectorConfigure(KEY_RESULT_PARSER, params);
            String requestBuilder = getConnectorConfigure(KEY_REQUEST_BUILDER, params);

            // A non-blank method setting has its first five characters dropped and the rest used
            // as the HTTP method, so it must carry a five-character prefix; blank means GET.
            method = StringUtils.isBlank(method) ? "GET" : method.substring(5);
            charSet = StringUtils.isBlank(charSet) ? "UTF-8" : charSet;
            // The value must be a MiapsConnectorType constant name because it goes through valueOf
            // below; blank means form data.
            bodyType = StringUtils.isBlank(bodyType) ? MiapsConnectorType.HTTP_BODY_FORMDATA.toString() : bodyType;

            MiapsConnectorValueEncoder encoder = new MiapsRestValueEncoder(charSet);
            // Replace placeholders are filled before binding placeholders, both URL-encoded in
            // charSet through MiapsRestValueEncoder.
            spec = replaceDollarParams(spec, REPLACE_TOKEN, REPLACE_TOKEN, params, replaceParams, encoder);
            spec = replaceDollarParams(spec, BINDING_TOKEN, BINDING_TOKEN, params, bindingParams, encoder);

            params = normalizeParams(params, KEY_HTTP_METHOD, KEY_HTTP_CHARSET, KEY_HTTP_BODYTYPE,
                KEY_HTTP_CONN_TIMEOUT, KEY_HTTP_READ_TIMEOUT, KEY_HTTP_AUTH_USER, KEY_HTTP_AUTH_PASS, KEY_RESULT_PARSER,
                KEY_REQUEST_BUILDER);

            if (!followRedirects) {
                HttpURLConnection.setFollowRedirects(true);
            }

            con = createUrlConnection(spec, connTimeout, readTimeout);

            // Headers and cookies are applied before createHttpParams so that the prefixed entries
            // they remove from params do not also end up as body fields.
            setHttpHeaders(con,  params);
            setHttpCookies(con,  params);
            setBasicAuth(con, username, password);

            Map<String, String> httpParams = createHttpParams(params);
            String result = executeUrl(con, method, charSet, MiapsConnectorType.valueOf(bodyType), httpParams, requestBuilder);
            if (log.isDebugEnabled()) {
                log.debug("HTTP result: {}", result);
            }

            // With a parser class configured, the raw body is replaced by the parser's output
            // before it is stored.
            if (StringUtils.isNotBlank(resultParser)) {
                result = parseResult(result, resultParser);
            }

            results.addResult(connectorId, result);
        } catch (Exception e) {
            String msg = new StringBuilder().append("Can not execute Rest config. connectorId=").append(connectorId).toString();
            log.error(msg, e);

            // Only the first failure sets status and message; if the status is already ERR_STAT,
            // the earlier message is kept. No result is added for a failed call.
            if (!ERR_STAT.equals(results.getStatus())) {
                results.setStatus(ERR_STAT);
                results.setMessage(e.getMessage());
            }
        } finally {
            if (con != null) {
                con.disconnect();
            }
            HttpURLConnection.setFollowRedirects(followRedirects);
        }
    }

    /**
     * Returns the default for blank or non-integer text, e.g. "abc" or "" gives 10000, while
     * "3000" gives 3000.
     */
    private int parseInt(String str, int defaultInt) {
        if (StringUtils.isBlank(str)) {
            return defaultInt;
        }
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
        }
        return defaultInt;
    }

    /**
     * Removes the placeholder names from params in place, then copies the rest into a new HashMap
     * and unwraps MiapsConnectorParam values. Any other value is cast to String, so a non-String
     * value throws and fails the request through the catch in handleRequest.
     */
    private Map<String, String> createHttpParams(Map<String, Object> params) {
        for (String p : replaceParams) {
            params.remove(p);
        }
        for (String p : bindingParams) {
            params.remove(p);
        }

        Map<String, String>  httpParams = new HashMap<String, String>();
        Iterator<String> iter = params.keySet().iterator();
        while(iter.hasNext()) {
            String name = iter.next();
            Object value = params.get(name);
            if (value instanceof MiapsConnectorParam) {
                value = ((MiapsConnectorParam)value).getParamValue();
            }
            httpParams.put(name, (String)value);
        }
        return httpParams;
    }

    /**
     * The URL must use a scheme whose connection is an HttpURLConnection, such as http or https,
     * or the final cast throws ClassCastException. Output is enabled up front because a body may
     * be written later.
     */
    private HttpURLConnection createUrlConnection(String spec, int connTimeout, int readTimeout) throws IOException {
        if (log.isInfoEnabled()) {
            log.info("HTTP URL to exec: {}", spec);
        }
        URL url = new URL(spec);
        URLConnection con = url.openConnection();
        con.setUseCaches(true);
        con.setDoInput(true);
        con.setDoOutput(true);
        con.setConnectTimeout(connTimeout);
        con.setReadTimeout(readTimeout);

        return (HttpURLConnection)con;
    }

    /**
     * Configured headers are set first and parameter headers after, so a parameter with the same
     * header name overrides the configured value. Matching parameters are removed from params;
     * blank configured values are skipped, and null parameter values are removed without setting
     * anything.
     */
    private void setHttpHeaders(HttpURLConnection con, Map<String, Object> params) {
        int stripLength = KEY_HEADER_PREFIX.length();

        List<MiapsConnectorConf> confs = getEnvConfigurations();
        if (confs != null) {
            for (MiapsConnectorConf conf : confs) {
                String name = conf.getConfName();
                if (name.startsWith(KEY_HEADER_PREFIX)) {
                    String value = conf.getConfValue();
                    if (StringUtils.isNotBlank(value)) {
                        con.setRequestProperty(name.substring(stripLength), value);
                    }
                }
            }
        }

        if (params == null || params.isEmpty())
            return;

        // Iterates over a copy of the keys because entries are removed inside the loop, which
        // could otherwise break iteration of the live key set.
        for (String name : params.keySet().toArray(new String[0])) {
            if (name.startsWith(KEY_HEADER_PREFIX)) {
                Object value = params.remove(name);
                if (value != null) {
                    if (value instanceof MiapsConnectorParam) {
                        con.setRequestProperty(name.substring(stripLength),
                                ((MiapsConnectorParam)value).getParamValue());
                        continue;
                    }
                    con.setRequestProperty(name.substring(stripLength), value.toString());
                }
            }
        }
    }

    /**
     * Collects cookies from configuration, then from parameters, and sends them all in one Cookie
     * header. Each cookie is rendered by HttpCookie.toString, and entries are joined with "; ".
     * Unlike headers, a name present in both sources is sent twice.
     */
    private void setHttpCookies(HttpURLConnection con, Map<String, Object> params) {
        int stripLength = KEY_COOKIE_PREFIX.length();
        List<HttpCookie> cookies = new ArrayList<HttpCookie>();

        List<MiapsConnectorConf> confs = getEnvConfigurations();
        if (confs != null) {
            for (MiapsConnectorConf conf : confs) {
                String name = conf.getConfName();
                if (name.startsWith(KEY_COOKIE_PREFIX)) {
                    String value = conf.getConfValue();
                    if (StringUtils.isNotBlank(value)) {
                        cookies.add(new HttpCookie(name.substring(stripLength), value));
                    }
                }
            }
        }

        if (params != null && !params.isEmpty()) {
             for (String name : params.keySet().toArray(new String[0])) {
                if (name.startsWith(KEY_COOKIE_PREFIX)) {
                    Object value = params.remove(name);
                    if (value != null) {
                        if (value instanceof MiapsConnectorParam)
                            cookies.add(new HttpCookie(name.substring(stripLength), ((MiapsConnectorParam)value).getParamValue()));
                        else {
                            cookies.add(new HttpCookie(name.substring(stripLength), value.toString()));
                        }
                    }
                }
            }
        }

        if (cookies.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (HttpCookie cookie : cookies) {
                if (sb.length() > 0) {
                    sb.append("; ");
                }
                sb.append(cookie.toString());
            }
            if (sb.length() > 0)
                con.setRequestProperty("Cookie", sb.toString());
        }
    }

    /**
     * Adds a header only when both values are non-blank. "user:password" is Base64-encoded from
     * the platform default charset, e.g. user a and password b give "Basic YTpi".
     */
    private void setBasicAuth(HttpURLConnection con, String username, String password) {
        if ((StringUtils.isNotBlank(username)) && (StringUtils.isNotBlank(password))) {
            String encoded = Base64.encodeBase64String(new StringBuilder(String.valueOf(username)).append(":").append(password)
                    .toString().getBytes());
            con.setRequestProperty("Authorization", new StringBuilder().append("Basic ").append(encoded).toString());
        }
    }

    /**
     * Order matters: the method, Content-Type and Content-Length must be set before the body write
     * or getResponseCode, because the connection rejects request settings once it is connected.
     * getResponseCode sends the request if needed and waits for the reply.
     */
    private String executeUrl(HttpURLConnection con, String method, String charSet, MiapsConnectorType bodyType,
                              Map<String, String> params, String requestBuilder) throws Exception {
        con.setRequestMethod(method);

        String data = createRequestData(con, bodyType, charSet, params, requestBuilder);

        if (log.isInfoEnabled()) {
            log.info("HTTP request params: {}", params);
            log.info("HTTP request data: {}", data);
        }

        // Content-Length is set and the body written only when data is non-empty; an empty body
        // sends neither.
        int dataLength = data.length();
        if (dataLength > 0) {
            con.setRequestProperty("Content-Length", Integer.toString(dataLength));
            // Request headers are logged before writing because request properties can no longer
            // be read once the connection is open.
            printRequestHeaders(con);

            writeData(con, data, charSet);
        } else {
            printRequestHeaders(con);
        }

        int responseCode = con.getResponseCode();
        if (log.isInfoEnabled()) {
            printResponseHeaders(con);
        }

        String responseMsg = con.getResponseMessage();
        String contentType = con.getContentType();
        String contentCharset = getContentCharset(contentType);
        // Any status other than exactly 200, including other 2xx codes, throws, e.g. "HTTP
        // Response 404 Not Found". The charset is taken from Content-Type before this check.
        if (200 != responseCode) {
            throw new IOException(new StringBuilder().append("HTTP Response ").append(responseCode).append(" ").append(StringUtils.defaultString(responseMsg)).toString());
        }

        return readResponseContent(con, contentCharset);
    }

    /**
     * Takes everything after "charset=", matched case-insensitively, e.g. "text/plain;
     * Charset=ISO-8859-1" gives "ISO-8859-1". With no Content-Type or no charset, the result is
     * UTF-8.
     */
    private String getContentCharset(String contentType) {
        if (contentType == null) {
            return "UTF-8";
        }
        int idx = contentType.toLowerCase().indexOf("charset=");
        if (idx >= 0) {
            return contentType.substring(idx + 8);
        }
        return "UTF-8";
    }

    /**
     * A configured builder class is loaded by name and instantiated on every call, so it needs a
     * public no-argument constructor. It alone decides the body, and its non-blank content type
     * overrides any Content-Type header. Without a builder, non-raw types become name=value pairs
     * joined by & in map iteration order, e.g. q="a b" gives q=a+b.
     */
    private String createRequestData(HttpURLConnection con, MiapsConnectorType bodyType,
                                     String charSet, Map<String, String> params, String requestBuilder) throws Exception {

        if (StringUtils.isNotBlank(requestBuilder)) {
            MiapsRestRequestBuilder builder = (MiapsRestRequestBuilder)Class.forName(requestBuilder).newInstance();
            String contentType = builder.getContentType();
            if (StringUtils.isNotBlank(contentType)) {
                con.setRequestProperty("Content-Type", contentType);
            }
            return builder.build(bodyType, charSet, params);
        }

        String data = null;
        if (!MiapsConnectorType.HTTP_BODY_RAW.equals(bodyType)) {
            StringBuilder sb = new StringBuilder();
            Iterator<String> iter = params.keySet().iterator();
            while (iter.hasNext()) {
                String name = iter.next();
                String value = params.get(name);
                if (sb.length() > 0) {
                    sb.append("&");
                }
                String encoded = null;
                try {
                    encoded = URLEncoder.encode(value, charSet);
                } catch (Exception e) {
                    encoded = value;
                }
                sb.append(name).append("=").append(encoded);
            }
            data = sb.toString();
        } else {
            // Raw bodies send only the "data" parameter as is, or an empty body when it is absent.
            con.setRequestProperty("Content-Type", "text/*");
            data = StringUtils.defaultString(params.get("data"));
        }

        return data;
    }

    /**
     * Encodes in charSet, or UTF-8 when it is blank. Close errors are ignored so a completed write
     * is not turned into a failure.
     */
    private void writeData(HttpURLConnection con, String data, String charSet) throws IOException {
        BufferedOutputStream out = null;
        try {
            out = new BufferedOutputStream(con.getOutputStream());
            out.write(data.getBytes(StringUtils.isBlank(charSet) ? "UTF-8" : charSet));
            out.flush();
        } finally {
            if (out != null)
                try {
                    out.close();
                } catch (Exception e) {
                }
        }
    }

    private void printRequestHeaders(HttpURLConnection con) {
        if (log.isInfoEnabled()) {
            StringBuilder sb = new StringBuilder("HTTP request headers:\n");
            sb.append("\tConnectionTimeout=").append(con.getConnectTimeout()).append("\n");
            sb.append("\tReadTimeout=").append(con.getReadTimeout()).append("\n");
            sb.append("\tRequestMethod=").append(con.getRequestMethod()).append("\n");
            sb.append("\tURL=").append(con.getURL()).append("\n");
            sb.append("\tRequestProperties=").append(con.getRequestProperties()).append("\n");
            log.info(sb.toString());
        }
    }

    /**
     * Called only when info logging is on; HttpURLConnection lists the status line under a null
     * name, which prints as "null=".
     */
    private void printResponseHeaders(HttpURLConnection con) {
        StringBuilder sb = new StringBuilder("HTTP response headers:\n");
        Map<String, List<String>> headers = con.getHeaderFields();
        Iterator<String> iter = headers.keySet().iterator();
        while (iter.hasNext()) {
            String name = iter.next();
            List<String> values = headers.get(name);
            sb.append("\t").append(name).append("=");
            int idx = 0;
            for (String v : values) {
                if (idx > 0) {
                    sb.append(", ");
                }
                sb.append(v);
                idx++;
            }
            sb.append("\n");
        }
        log.info(sb.toString());
    }

    /**
     * Reads in 4 KB chunks until end of stream and decodes all bytes once at the end, so a
     * multi-byte character split across two chunks still decodes correctly.
     */
    private String readResponseContent(HttpURLConnection con, String charSet) throws IOException {
        BufferedInputStream in = null;
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        int bufSize = 4096;
        int readCount = 0;
        byte[] buffer = new byte[bufSize];
        String results = null;
        try {
            in = new BufferedInputStream(con.getInputStream());
            while ((readCount = in.read(buffer)) > -1) {
                bytesOut.write(buffer, 0, readCount);
            }

            results = bytesOut.toString(charSet);
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (Exception e) {
                }
        }
        return results;
    }

    /**
     * The parser class is loaded by name and a new instance made per call, so it needs a public
     * no-argument constructor; MiapsRestJsonParser meets this.
     */
    private String parseResult(String result, String resultParser) throws Exception {
        MiapsRestResultParser parser = (MiapsRestResultParser)Class.forName(resultParser).newInstance();
        return parser.parse(result);
    }
}
