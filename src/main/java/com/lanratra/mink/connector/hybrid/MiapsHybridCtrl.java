package com.lanratra.mink.connector.hybrid;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lanratra.mink.commons.encryption.AESCipher;
import com.lanratra.mink.commons.util.MiapsResultConverter;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.commons.util.MinkContextParam;
import com.lanratra.mink.core.emul.ClientEmulator;
import com.lanratra.mink.core.emul.Launcher;
import com.lanratra.mink.core.protocol.Mink;
import com.lanratra.mink.core.protocol.Param;
import com.lanratra.mink.core.protocol.ProtocolEncryptorHelper;
import com.lanratra.mink.core.protocol.ProtocolHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.InflaterInputStream;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.DatatypeConverter;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;
import net.sf.json.util.JSONUtils;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.tools.ant.DirectoryScanner;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * Spring controller that inherits from Launcher; each request handler writes its JSON or text
 * answer directly to the servlet response instead of returning a view.
 */
@Controller
public class MiapsHybridCtrl extends Launcher {

	private Logger log = LoggerFactory.getLogger(getClass());
    /**
     * Name of the cookie that holds the encrypted test-user record. setCookieSaveDeviceInfo writes
     * it and findTestUserFromCookie reads it.
     */
    private final String T_COOKIE_NM = "__hbu__";
    /**
     * Sentinel that findTestUserFromCookie returns when there is no usable cookie. When
     * makeMiapsProtocol gets it, it emits empty user attributes.
     */
    private final String NODATA="NODATA";
    /**
     * Value written into the deviceid attribute of every generated mink header.
     */
    private final String DEV_WEBAPP_DEVICE_ID = "MiAPS-WebAppEmulator";
    /**
     * File name looked up under MINK_HOME/conf by getSaveDeviceInfoPropereis.
     */
    private final String SAVE_DEVICE_INFO_PROP = "miaps.savedeviceinfo.properties";
    private final String enctype = "defdes";
    /**
     * Lower-cased host OS name, read once at class load. The fileupload branch of mobile uses it
     * to pick the line-splitting pattern for the upload response.
     */
    private static String OS = System.getProperty("os.name").toLowerCase();
    /**
     * Path placeholders that getRealPath swaps for a servlet real path. A dstpath containing
     * RES_ROOT also switches downloads to the configured temp download directory.
     */
    private static final String RES_ROOT = "${ResourceRoot}";
    private static final String EXT_ROOT = "${ExternalRoot}";

    /**
     * run MiAPS-Client emulator
     * @param minkClientType
     * @param xmlReq
     * @param request
     * @param pathName
     * @return
     */
    private String runEmulator(String minkClientType, String xmlReq, HttpServletRequest request, String pathName) {
    	// Convenience overload with no user-defined header.
    	return runEmulator(minkClientType, xmlReq, request, pathName, null);
    }

    /**
     * run MiAPS-Client emulator
     * @param minkClientType
     * @param xmlReq
     * @param request
     * @param pathName
     * @param String header
     * @return
     */
    private String runEmulator(String minkClientType, String xmlReq, HttpServletRequest request, String pathName, String header) {
    	// Result text handed back to the handler. On any exception it is replaced by a code-400
    	// JSON string.
    	String resStr = "";

    	try {
    		// The emulator targets this same web application: the host and port come from
    		// configuration and default to the current request's server name and port.
    		String contextPath = request.getSession().getServletContext().getContextPath();
        	String domain = MinkConfig.getConfig().get("miaps.hybrid.emul.server.name",request.getServerName());
        	String port = MinkConfig.getConfig().get("miaps.hybrid.emul.server.port",String.valueOf(request.getServerPort()));

        	// The configuration can hold an explicitly empty value, which the defaults above do
        	// not catch, so blank values fall back to the request again.
        	if(StringUtils.isBlank(domain)) {
        		domain = request.getServerName();
        	}

        	if(StringUtils.isBlank(port)) {
        		port = String.valueOf(request.getServerPort());
        	}

        	ClientEmulator emul = null;
        	// A null pathName means the default "/minkSvc" endpoint. Otherwise the given path is
        	// appended to the context path, for example "/app" + "/customSvc".
        	if(pathName == null) {
        		emul = new ClientEmulator(domain, port, contextPath + "/minkSvc");
        	} else {
        		emul = new ClientEmulator(domain, port, contextPath + pathName);
        	}

        	emul.setMinkClientType(minkClientType);

        	if(StringUtils.isNotBlank(header)) {
        		emul.setUdfHeader(header);
        	}

       		// Forwards the browser's cookies so the internal request carries the same session. The
       		// result has the form "JSESSIONID=abc; __hbu__=xyz; ".
       		StringBuffer sbCookies = new StringBuffer();
    		Cookie [] cookies = request.getCookies();
    		if(cookies != null) {
    			for(Cookie c : cookies) {
    				sbCookies.append(c.getName()).append("=").append(c.getValue()).append("; ");
    			}
    		}

    		// The buffer is never null, so this only skips the call when the browser sent no
    		// cookies.
    		if(sbCookies!=null && sbCookies.length()>0){
    			emul.setCookies(sbCookies.toString());
    		}

    		// The key is suffixed with the run mode. A value of "false" sends the payload
    		// unencrypted. Any other value, including the default "true", encrypts it with the
    		// configured protocol encryption, or "defaes128" when none is set.
    		String nonEncryptedDataAllow =  MinkConfig.getConfig().get("nonencrypted.clientdata.allowed."+MinkContextParam.MINK_RUNMODE, "true");

    		boolean bEncrypt = true;
    		if ("false".equalsIgnoreCase(nonEncryptedDataAllow)) {
    			bEncrypt = false;
    		} else {
    			String encType = MinkConfig.getConfig().get("hybrid_web_access_protocol_encryption");
    			if (encType==null || "".equals(encType)) {
    				encType = "defaes128";
    			}

    			emul.setEnctype(encType);
    		}

    		// The XML is sent as UTF-8 bytes. The raw response bytes are either decoded as text
    		// or, for file downloads, written to disk below.
    		byte[] result = emul.execute(xmlReq.getBytes("UTF-8"), bEncrypt);

    		// Only hybrid calls can carry a file download. The request XML is parsed again, and
    		// only the params of the first unit of the first cmd are inspected.
    		if(minkClientType.equals("hybrid")) {

    			Mink mink = ProtocolHandler.unmarshal(xmlReq.getBytes("UTF-8"));
        		List<Param> paramList = mink.getCmds().get(0).getUnits().get(0).getParams();

        		String classNm = "";
        		String methodNm = "";
        		String command = "";

        		String url = "";
        		String downFilePath = "";
        		String viewMode = "";
        		String _f = "";
        		String _e = "";

        		String dstPath = "";

        		// Copies known parameter names into locals. If a name repeats, the last occurrence
        		// wins, and unknown names are ignored.
        		for(Param p : paramList) {

        			if("classname".equals(p.getName())) {
        				classNm =  p.getValue();
        			} else if("methodname".equals(p.getName())) {
        				methodNm =  p.getValue();
        			} else if("command".equals(p.getName())) {
        				command = p.getValue();
        			} else if("url".equals(p.getName())) {
        				url =  p.getValue();
        			} else if("DOWN_FILE_PATH".equals(p.getName())) {
        				downFilePath =  p.getValue();
        			} else if("VIEW_MODE".equals(p.getName())) {
        				viewMode = p.getValue();
        			} else if("f".equals(p.getName())) {
        				_f = p.getValue();
        			} else if("e".equals(p.getName())) {
        				_e = p.getValue();
        			} else if("dstpath".equals(p.getName())) {
        				dstPath = p.getValue();
        			}
        		}

        		// A download request aimed at FileUtil.download returns the file's bytes as the
        		// response body. They are saved locally and a JSON pointer to the saved file is
        		// returned instead of the bytes.
        		if 
        		(
        			("download".equalsIgnoreCase(command) || "filedownload".equalsIgnoreCase(command))
        			&& 
        			"com.lanratra.mink.connector.util.FileUtil".equals(classNm)
        			&&
        			"download".equals(methodNm)
        		) {
        			String fileDir = "";
            		String resRoot = RES_ROOT;

        			// Example: dstPath "${ResourceRoot}/img" with no configured path, or with
        			// "[default]", becomes MINK_HOME/DownloadTempFiles/img. The substring skips
        			// the placeholder plus one separator character. When a path is configured, the
        			// rest of dstPath is ignored.
        			if(dstPath.contains(resRoot)) {//in use the resource root setting
        				fileDir = MinkConfig.getConfig().get("miaps.temp.download.file.path");
        				if(fileDir == null || "[default]".equals(fileDir)) {
        					fileDir = MinkContextParam.MINK_HOME + File.separator + "DownloadTempFiles" + File.separator 
        							+ dstPath.substring(dstPath.indexOf(resRoot)+resRoot.length()+1);
            			}
        			} else {//not use the resource root setting
        				fileDir = dstPath;
        			}

        			// Missing directories are created. The result of mkdirs is not checked, so a
        			// failure only shows up when writeFile tries to open the file.
        			File tmpDir = new File(fileDir);
            		if(!tmpDir.exists()) {
            			tmpDir.mkdirs();
            		}

            		// A url parameter takes precedence over DOWN_FILE_PATH when picking the name
            		// source.
            		String tmpPath = "";
            		if(StringUtils.isNotBlank(url)) { //url
            			tmpPath = url;
            		} else if(StringUtils.isNotBlank(downFilePath)) { //Depot
            			tmpPath = downFilePath;
            		}

            		if("filedownload".equalsIgnoreCase(command) && StringUtils.isNotBlank(_f) && StringUtils.isNotBlank(_e)) {
            			fileDir = fileDir +File.separator+_f+"."+_e;
            		} else {
	            		int lastIdx = tmpPath.lastIndexOf("\\");
	            		if(lastIdx == -1) {
	            			lastIdx = tmpPath.lastIndexOf("/");
	            		}
	            		String fileNm = tmpPath.substring(lastIdx + 1);
	            		fileDir = fileDir + File.separator + fileNm;
            		}

            		// writeFile overwrites any existing file of that name.
            		writeFile(fileDir, result);

            		// Success reply {"code":200,"res":"<saved path>"}, serialized by Gson without
            		// HTML escaping.
            		Map<String, Object> errMap = new HashMap<String, Object>();

            		errMap.put("code", 200);
            		errMap.put("res", fileDir);

            		resStr = convertJson(errMap,null);

        		} else {
        			resStr = new String(result,"UTF-8");
        		}
    		} else {
    			resStr = new String(result,"UTF-8");
    		}

    		// Converts server error text into JSON. For "[Error] 500:Not found", index 7 is the
    		// space after "]", so code is " 500", msg is "Not found", and the output is {"code":
    		// 500,"msg":"Not found"}. The text must contain a colon, or substring fails and the
    		// catch below applies.
    		if(resStr.startsWith("[Error] ")) {
    			StringBuffer sb = new StringBuffer();
    			String code = resStr.substring(7, resStr.indexOf(":"));
    			String msg = resStr.substring(resStr.indexOf(":")+1);

    			sb.append("{\n\"code\":").append(code).append(",\"msg\":").append(JSONUtils.quote(msg)).append("\n}");
    			resStr = sb.toString();
    		}
    	} catch (Exception e) {
    		// The exception message is inserted without JSON escaping.
    		log.error("Can't marshal Mink object-MiapsHybirdCtrl",e);
    		resStr = "{\"code\": 400, \"res\":\"" + e.getLocalizedMessage() + "\"}";
    	}
    	return resStr;
    }

    /**
     * miaps app update
     * @param request
     * @param response
     */
    @RequestMapping(value = "/hybrid/updateApp.miaps")
    public void updateApp(HttpServletRequest request, HttpServletResponse response) throws Exception {

    	// Checks the app version: the raw "values" parameter becomes the body of an AppVerChk
    	// request, sent with the "mink" client type to "/minkSvc".
    	String resStr = "";

    	try {
    		// Use emulator
    		String params = request.getParameter("values");

    		// When params starts with "{", makeMiapsProtocol converts it as JSON; otherwise it
    		// treats it as key=value pairs.
    		String xmlReq = makeMiapsProtocol("minkService", "AppVerChk", "AppVerChk", params, request);

			resStr = runEmulator("mink",xmlReq,request,null);

    		//result
    		writeResult(response,resStr);
    	} catch (Exception e) {
    		// Errors are only logged, so the client gets an empty response body.
    		log.error("Can't marshal Mink object-MiapsHybirdCtrl",e);
		}
    }

    /**
     * Set the deviceInfo
     * @param request
     * @param response
     */
    @RequestMapping(value = "/hybrid/setDeviceInfo.miaps")
    public void setDeviceInfo(HttpServletRequest request, HttpServletResponse response) throws Exception {

    	// Registers the emulated device. It stores the user in a cookie and sends the device
    	// properties to the server under the saveDeviceInfo mode.
    	String resStr = "";

    	try {
    		// Context path used as the cookie path so the cookie comes back on later calls to this
    		// application.
    		String contextPath = request.getSession().getServletContext().getContextPath();

    		String userid = request.getParameter("userid");
			String userpw = request.getParameter("userpw");
			String userno = request.getParameter("userno");
			String groupid = request.getParameter("groupid");
			String minkNewUserName = request.getParameter("minkNewUserName");

			// An optional "pathname" overrides the default "/minkSvc" target of the emulator.
			String pathname = null;
			if(request.getParameter("pathname")!=null) {
				pathname = request.getParameter("pathname");
			}

			//save cookie
			setCookieSaveDeviceInfo(userid,userpw,userno,groupid,contextPath,response);

			// The new cookie only reaches the browser with this response. This request's own
			// emulator call still forwards the old cookies, which is why makeMiapsProtocol reads
			// the user from request parameters in saveDeviceInfo mode.
			Map<String, String> sidMap = getSaveDeviceInfoPropereis();
			JSONObject jsonObj = new JSONObject();

			if (StringUtils.isNotBlank(minkNewUserName)) {
				sidMap.put("minkNewUserName", minkNewUserName);
			}

			// Sent as {"sidMap":{...device properties...}}. minkNewUserName is added only when the
			// parameter is non-blank.
			jsonObj.put("sidMap", sidMap);

			//make params
    		String jsonParam = jsonObj.toString();

    		//use emulator
    		String xmlReq = makeMiapsProtocol("minkService", "saveDeviceInfo", "device", jsonParam, request);

			resStr = runEmulator("mink",xmlReq,request,pathname);

			//result
    		writeResult(response,resStr);
    	} catch (Exception e) {
    		log.error("Can't marshal Mink object-MiapsHybirdCtrl",e);
    	}
    }

    /**
     * Miaps Hybrid Class CALL
     * @param request
     * @param response
     * @throws Exception
     */
    @RequestMapping(value = "/hybrid/miapsSvc.miaps")
    public void miapsSvc(HttpServletRequest request, HttpServletResponse response) throws Exception {

    	// Runs a named server-side class and method through the miapsService runclass command,
    	// using the hybrid client type. That way downloads through FileUtil are saved locally by
    	// runEmulator.
    	String resStr = "";

    	try {
    		String classname = request.getParameter("classname");
			String methodname = request.getParameter("methodname");
			String target = request.getParameter("target");
			String params = request.getParameter("params");
			String pathname = request.getParameter("pathname");
			String header = request.getParameter("header");

			// Logs every parameter, params included, at debug level.
			log.debug("[miapsSvc] classname:" + classname +", methodname:" + methodname + ", target:" + target
					+ ", params:" + params + ", header: " + header);

			// Merges classname and methodname into params. For JSON, the last character (assumed
			// to be "}") is cut: "{}" gives {"classname":"C", "methodname":"M"}, and {"a":1} gives
			// {"a":1, "classname":"C", "methodname":"M"}. Serialized "a=1" becomes
			// "a=1&classname=C&methodname=M". The values are appended unescaped. The result is
			// sent with target and header as the mink request.
			StringBuffer newParams = new StringBuffer();

			if(params != null && !"".equals(params)) {
				if(params.startsWith("{")) { //type json
					String paramContents = params.substring(0, params.length()-1);
					if("{".equals(paramContents)) {
						newParams.append("{\"classname\":\"").append(classname).append("\", \"methodname\":\"")
						.append(methodname).append("\"}");
					} else {
						newParams.append(params.substring(0, params.length()-1)).append(", \"classname\":\"").append(classname)
						.append("\", \"methodname\":\"")
						.append(methodname)
						.append("\"}");
					}
				} else { //type serialize
					newParams.append(params).append("&classname=").append(classname).append("&methodname=").append(methodname);
				}
			} else {
				// With no params, only the two names are sent, in serialized form.
				newParams.append("classname=").append(classname).append("&methodname=").append(methodname);
			}

			//make mink XML
			String xmlReq = makeMiapsProtocol("miapsService", "runclass", target, newParams.toString(), request);

			//use emulator
			resStr = runEmulator("hybrid",xmlReq,request,pathname,header);

			// result
    		writeResult(response,resStr);
    	} catch (Exception e) {
    		// Failures are only logged, so the browser receives an empty body.
    		log.error("Can't marshal Mink object-MiapsHybirdCtrl.",e);
        }
    }

    /**
     * Http call
     * @param request
     * @param response
     * @throws Exception
     */
    @RequestMapping(value = "/hybrid/httpSvc.miaps")
    public void httpSvc(HttpServletRequest request, HttpServletResponse response) throws Exception {

    	// Proxies an HTTP call to any given URL and returns the body wrapped as
    	// {"code":200,"res":"..."}. A URL containing "?" is fetched with GET; any other URL gets
    	// POST with the "param" text as its body.
    	String urlStr = request.getParameter("url");
    	String method = "";
		String charset = "";
		String contentType = "";
		// A missing param becomes "", so the byte-length calculation below never sees null.
		String param = StringUtils.defaultString(request.getParameter("param"));

		String defaultMethod = "POST";
		String defaultCharset = "UTF-8";
		String defaultContentType = "application/x-www-form-urlencoded";
		int connectionTimeOut = 30000;
		int requestTimeOut = 300000;

		BufferedOutputStream outStream = null;
		BufferedInputStream inStream = null;
		int responseCode = -1;

		if(urlStr.contains("?")) {
			method = "GET";
		} else {
			method = "POST";
		}

		// charset and contentType start empty, so these checks always apply UTF-8 and form
		// encoding.
		if(StringUtils.isBlank(charset)) {
			charset = "UTF-8";
		}

		if(StringUtils.isBlank(contentType)) {
			contentType = "application/x-www-form-urlencoded";
		}

		//Current Cookie
		StringBuffer sbCookies = new StringBuffer();
		Cookie [] cookies = request.getCookies();
		if(cookies != null) {
			for(Cookie c : cookies) {
				sbCookies.append(c.getName()).append("=").append(c.getValue()).append("; ");
			}
		}

		URL url = new URL(urlStr);
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();

		conn.setRequestMethod(method);
		// Only POST opens the output stream. GET still sends a Content-Length header computed from
		// param.
		conn.setDoOutput("POST".equals(method));
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setDefaultUseCaches(false);

		if(sbCookies!=null && sbCookies.length()>0){
			conn.setRequestProperty("Cookie", sbCookies.toString());
		}

		// Post Parameter
		conn.setRequestProperty("Content-Type", contentType+"; charset=UTF-8");
		// Content-Length is the UTF-8 byte count, not the character count. "가" counts as 3.
		conn.setRequestProperty("Content-Length", Integer.toString(param.getBytes("UTF-8").length));

		// Post timeout
		conn.setConnectTimeout(connectionTimeOut);
		// 30-second connect timeout and 5-minute read timeout.
		conn.setReadTimeout(requestTimeOut);

		// The stream is closed right after writing, which completes the request body before
		// getResponseCode reads the reply.
		if (conn.getDoOutput()) {
			outStream = new BufferedOutputStream(conn.getOutputStream());
			outStream.write(param.getBytes("UTF-8"));
			outStream.flush();
			outStream.close();
		}

		// Any status other than 200 is thrown out of the handler uncaught, so the servlet
		// container produces the error response.
		responseCode = conn.getResponseCode();

		if (responseCode == HttpURLConnection.HTTP_OK) {
			// Print headers.
			Map<String, List<String>> headers = conn.getHeaderFields();
			// Response headers, content length and encoding are printed to standard output, not to
			// the logger.
			Iterator<String> it = headers.keySet().iterator();
			String headerKey = null;
			List<String> headerData = null;
			while (it.hasNext()) {
				headerKey = it.next();
				headerData = headers.get(headerKey);
				for (String s : headerData) {
					System.out.println(headerKey + " = " + s);
				}
			}

			// Print contentLength
			int responseContentLength = conn.getContentLength();
			System.out.println("Response content length = " + Integer.toString(responseContentLength));

			String enctype = conn.getHeaderField("Content-Encoding");
			System.out.println("Response Content-Encoding = " + enctype);

			// Receive result.
			inStream = new BufferedInputStream(conn.getInputStream());

			// The whole body is read into memory in 4096-byte chunks and decoded as UTF-8,
			// whatever the server declares.
			byte[] result = readContent(inStream, 4096);
			inStream.close();

			// Gson escapes the body text into the "res" string.
			int resCode = conn.getResponseCode();

			com.google.gson.Gson gson = new com.google.gson.Gson();

			JsonObject jobj = new JsonObject();
			jobj.addProperty("code",resCode);
			jobj.addProperty("res", new String(result, "UTF-8"));

			//result
    		writeResult(response,gson.toJson(jobj));
		} else {
			throw new Exception("Invalid response code: " + responseCode);
		}
    }

    /**
     * Splits "key=value&key=value" into an insertion-ordered map.
     */
    private Map<String, String> serializeToMap(String serializeParams) throws Exception {
		// Parameter format: key=value&key=value
		serializeParams = serializeParams.replaceAll("=&", "= &");

		// The replacement above turns "a=&b=2" into "a= &b=2", so "a" gets " " and the split for
		// an empty value still yields two elements. A value that itself contains "=" keeps only
		// the text before its second "=".
		String[] paramsArr = serializeParams.split("&");
		Map<String, String> resMap = new LinkedHashMap<String, String>();

		for(int idx=0; idx < paramsArr.length; idx++) {
			String[] pArr = paramsArr[idx].split("=");
			resMap.put(pArr[0], pArr[1]);

		}

		return resMap;
    }

    @RequestMapping(value = "/hybrid/querySvc.miaps")
    public void querySvc(HttpServletRequest request, HttpServletResponse response) throws Exception {

    	String resStr = "";

    	try {
	    	// mode selects select, fetch or execute; target names the data source; query is the
	    	// SQL text.
	    	String mode = request.getParameter("mode");
			String target = request.getParameter("target");
			String query = request.getParameter("query");

			log.debug("[querySvc] mode:" + mode +", target:" + target + ", query:" + query);

			// A target starting with "sqlite." is passed whole as the SQLite database path, prefix
			// included. For example, "sqlite.db" opens the file "sqlite.db" relative to the
			// working directory.
			if(target.startsWith("sqlite.")) {
				resStr = runSqlite(mode, target, query);
			} else {
				//make mink XML
				String xmlReq = makeMiapsProtocol("remoteQuery", mode, target, query, request);
				// Other targets go through remoteQuery; makeMiapsProtocol wraps the query in a
				// CDATA param for select, fetch and execute.
				resStr = runEmulator("hybrid",xmlReq,request,null);
			}

			//result
    		writeResult(response,resStr);
		} catch (Exception e) {
			// Errors are only logged, and the browser gets no body.
			log.error("Can't marshal Mink object-MiapsHybirdCtrl",e);
		}
    }

    /**
     * mobile Device request
     * @param request
     * @param response
     * @throws Exception
     */
    @RequestMapping(value = "/hybrid/mobile.miaps")
    public void mobile(HttpServletRequest request, HttpServletResponse response) throws Exception {

    	// Shared reply template that leaves "res" open. Each branch appends a value plus "}". For
    	// example, the format with 200, "filelist" and {"path":"x"} followed by "[]}" gives
    	// {"code":200, "type":"filelist", "param":{"path":"x"}, "res":[]}.
    	String resFormat = "{\"code\":%d, \"type\":\"%s\", \"param\":%s, \"res\":";
    	String config = request.getParameter("values");

    	// "values" must be a JSON object with a "type". Most branches also read "param", and
    	// path-using ones read "pathconfig".
    	JSONObject jObj = (JSONObject)JSONSerializer.toJSON(config);


    	String type = jObj.getString("type").toLowerCase();

    	String resValue = "";
    	if("filelist".equals(type)) {

    		JSONObject jObjParam = jObj.getJSONObject("param");

    		String baseDir = jObjParam.getString("path");
    		// getRealPath returns "ERROR" only when the request is null. It needs pathconfig only
    		// when the path starts with a placeholder.
    		baseDir = getRealPath(baseDir, jObj.getJSONObject("pathconfig"), request);

    		if("ERROR".equals(baseDir)) {
    			writeResult(response, String.format(resFormat, -1,type,jObjParam.toString()) + "\"WebContext is null.\"}");
    			return;
    		}

    		if(log.isDebugEnabled()) {
    			log.debug("-- baseDir: " + baseDir);
    		}

    		// With no include patterns set, the scanner walks baseDir recursively. It returns file
    		// paths relative to baseDir.
    		DirectoryScanner ds = new DirectoryScanner();
    		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

    		ds.setBasedir(baseDir);
    		ds.scan();

    		log.debug("FILES:");
    		String[] files = ds.getIncludedFiles();

    		List<Map<String,String>> fileList = new ArrayList<Map<String,String>>();

    		for(int i=0; i < files.length; i++){
    			File tmpFile = new File(baseDir +File.separator +files[i]);

    			long fileSize = tmpFile.length();

    			log.debug(files[i] + ": " + fileSize + " bytes, -" + tmpFile.lastModified() + ", " + sdf.format(tmpFile.lastModified()));

    			String tmpFileNm = "";
    			String tmpDirNm = "";

    			// Splits a relative result into name and folder. "sub/a.txt" gives filename
    			// "a.txt" and fullpath baseDir/sub; "a.txt" gives fullpath baseDir.
    			if(files[i].lastIndexOf(File.separator)<0) {
    				tmpFileNm = files[i];
    				tmpDirNm = baseDir;
    			} else {
    				tmpFileNm = files[i].substring(files[i].lastIndexOf(File.separator)+1);
        			tmpDirNm = files[i].substring(0, files[i].lastIndexOf(File.separator));
        			tmpDirNm = baseDir + File.separator + tmpDirNm;
    			}

    			Map<String,String> map = new HashMap<String,String>();
    			map.put("filename", tmpFileNm);
    			map.put("fullpath", tmpDirNm);
    			map.put("size", String.valueOf(fileSize));
    			// Dates use the 14-digit yyyyMMddHHmmss form in the server's time zone.
    			map.put("date", sdf.format(tmpFile.lastModified()));

    			if(tmpFile.isDirectory()) {
    				map.put("isdir", "Y");
    			} else {
    				map.put("isdir", "N");
    			}

    			fileList.add(map);
    		}

    		Type baseType = new TypeToken<List<Map<String,String>>>(){}.getType();

    		resValue = String.format(resFormat, 200,type,jObjParam.toString()) + new Gson().toJson(fileList, baseType) + "}";

    	} else if("filecontents".equals(type)) {

    		JSONObject jObjParam = jObj.getJSONObject("param");

    		String filePath = jObjParam.getString("path");
    		filePath = getRealPath(filePath, jObj.getJSONObject("pathconfig"), request);

    		if("ERROR".equals(filePath)) {
    			writeResult(response, String.format(resFormat, -1,type,jObjParam.toString()) + "\"WebContext is null.\"}");
    			return;
    		}

    		if(log.isDebugEnabled()) {
    			log.debug("-- filePath: " + filePath);
    		}

    		// Takes the text after the last dot, lower-cased: "Photo.JPG" gives "jpg". A path with
    		// no dot is taken whole and falls to the unsupported-extension branch.
    		String ext = filePath.substring(filePath.lastIndexOf(".") + 1).toLowerCase();

    		if("txt".equals(ext)) {

    			InputStream in = null;
        		BufferedReader br = null;
        		StringBuilder results = new StringBuilder();

        		try {

        			in = new FileInputStream(filePath);
        			// Reads with the configured default encoding and joins lines with "\n". Line
        			// endings become "\n", and a final newline is dropped.
        			br = new BufferedReader(new InputStreamReader(in, MinkConfig.getConfig().get("default.encoding")));

        			String line = null;
        			int lineCnt = 0;
        			while((line = br.readLine()) != null) {
        				if(lineCnt++ > 0) results.append("\n");
        				results.append(line);
        			}

        		} catch(Exception e) {
        			e.printStackTrace();
        			// Read failures answer with code -1 and the quoted exception message.
        			writeResult(response, String.format(resFormat, -1,type,jObjParam.toString()) + JSONUtils.quote(e.getLocalizedMessage()) + "}");
        			return;
        		} finally {
        			if(br != null) try { br.close(); } catch(Exception e) {}
        			if(in != null) try { in.close(); } catch(Exception e) {}
        		}

        		resValue = String.format(resFormat, 200,type,jObjParam.toString()) + JSONUtils.quote(results.toString()) +"}";

    		} else if ("jpg".equals(ext) || "jpeg".equals(ext) || "png".equals(ext) || "gif".equals(ext)) {

    			File tmpFile = new File(filePath);

    			String contentType=null;
    			String base64str=null;

    			try {
					// Image bytes are returned inline as a data URI, "data:<type>;base64,<data>".
					// This holds the whole file in memory twice.
					contentType = Files.probeContentType(tmpFile.toPath());

					byte[] data = Files.readAllBytes(tmpFile.toPath());
					base64str = DatatypeConverter.printBase64Binary(data);
				} catch (IOException e) {
					e.printStackTrace();
					writeResult(response, String.format(resFormat, -1,type,jObjParam.toString()) + "\"" + e.getLocalizedMessage() + "\"}");
					return;
				}

    			StringBuffer dataUri = new StringBuffer();
    			dataUri.append("data:");
    			dataUri.append(contentType);
    			dataUri.append(";base64,");
    			dataUri.append(base64str);

    			Map<String,Object> map = new HashMap<String,Object>();
    			map.put("src", dataUri.toString());
    			map.put("name", tmpFile.getName());
    			map.put("size", String.valueOf(tmpFile.length()));
    			map.put("type", contentType);

    			// Every metadata key starts as an empty string, so each key is present in the
    			// reply even when the image has no EXIF or GPS data.
    			Map<String,String> metaMap = new HashMap<String,String>();
    			metaMap.put("Latitude", "");
    			metaMap.put("LatitudeRef", "");
    			metaMap.put("Longitude", "");
    			metaMap.put("LongitudeRef", "");
    			metaMap.put("DateTime", "");

    			// The file is opened again for the metadata reader and closed even if reading
    			// throws. A metadata error escapes this handler uncaught.
    			FileInputStream fis = new FileInputStream(tmpFile);
    			Metadata metadata;
    			try {
    				metadata = ImageMetadataReader.readMetadata(fis);
    			} finally {
    				fis.close();
    			}

    			// Only the EXIF original date and the four GPS latitude/longitude tags are kept.
    			// Coordinates become decimal degrees through dmsToDegree, and the N/S or E/W
    			// reference is kept separately.
    			for (Directory directory : metadata.getDirectories()) {
    		        for (Tag tag : directory.getTags()) {

    		            if (log.isDebugEnabled()) {
    		            	log.debug(tag.toString());
    		            }

    		            if("Exif SubIFD".contentEquals(tag.getDirectoryName())) {
    		            	if("Date/Time Original".equalsIgnoreCase(tag.getTagName())) {
    		            		metaMap.put("DateTime", tag.getDescription());
    		            	}
    		            } else if ("GPS".contentEquals(tag.getDirectoryName())) {
    		            	if("GPS Latitude".equalsIgnoreCase(tag.getTagName())) {
    		            		metaMap.put("Latitude", dmsToDegree(tag.getDescription()));
    		            	} else if ("GPS Latitude Ref".equalsIgnoreCase(tag.getTagName())) {
    		            		metaMap.put("LatitudeRef", tag.getDescription());
    		            	} else if ("GPS Longitude".equalsIgnoreCase(tag.getTagName())) {
    		            		metaMap.put("Longitude", dmsToDegree(tag.getDescription()));
    		            	} else if ("GPS Longitude Ref".equalsIgnoreCase(tag.getTagName())) {
    		            		metaMap.put("LongitudeRef", tag.getDescription());
    		            	}
    		            }
    		        }
    		    }

    			map.put("meta", metaMap);

    			Type baseType = new TypeToken<Map<String,String>>(){}.getType();

    			resValue = String.format(resFormat, 200,type,jObjParam.toString()) + new Gson().toJson(map, baseType) + "}";
    		} else {
    			writeResult(response, String.format(resFormat, -1,type,jObjParam.toString()) + "\"file extension only supports 'txt, jpg, jpeg, png, gif'.\"}");
    			return;
    		}
    	} else if("fileupload".equals(type)) {


    		// param is either {"params":{...form fields...},"files":[{"path":...}]} or a bare
    		// array of {"path":...}. Only the object form sends extra form fields.
    		JSONObject jSendParam = null;
    		JSONObject jObjParam = null;
    		JSONArray jObjArray = null;

    		List<String> fileList = new ArrayList<String>();
    		Object obj = jObj.get("param");
    		String returnParam = "";

    		if (obj instanceof JSONObject) {
    			jObjParam = jObj.getJSONObject("param");
    			jSendParam = jObjParam.getJSONObject("params");
    			jObjArray = jObjParam.getJSONArray("files");

    			for(int i=0; i <jObjArray.size(); i++) {
    				jObjParam = jObjArray.getJSONObject(i);
        			String filePath = jObjParam.getString("path");
        			filePath = getRealPath(filePath, jObj.getJSONObject("pathconfig"), request);

        			if("ERROR".equals(filePath)) {
        				writeResult(response, String.format(resFormat, -1,type,jObjParam.toString()) + "\"WebContext is null.\"}");
            			return;
        			}
        			fileList.add(filePath);
    			}
    			returnParam = jObjArray.toString();
    		} else if (obj instanceof JSONArray) {
    			jObjArray = jObj.getJSONArray("param");
    			for(int i=0; i <jObjArray.size(); i++) {
    				jObjParam = jObjArray.getJSONObject(i);
        			String filePath = jObjParam.getString("path");
        			filePath = getRealPath(filePath, jObj.getJSONObject("pathconfig"), request);
        			if("ERROR".equals(filePath)) {
        				writeResult(response, String.format(resFormat, -1,type,jObjParam.toString()) + "\"WebContext is null.\"}");
            			return;
        			}
        			fileList.add(filePath);
    			}
    			returnParam = jObjArray.toString();
    		}

    		String serverName = request.getServerName();
    		if(!"localhost".equals(serverName) && !"127.0.0.1".equals(serverName)) {
    			writeResult(response, String.format(resFormat, -1,type,returnParam) + "\"Allow only localhost and 127.0.0.1\"}");
    			return;
    		}

    		String contextPath = request.getContextPath();
    		int port = request.getServerPort();

    		StringBuffer urlStr = new StringBuffer();

    		urlStr.append("http://").append(serverName).append(":").append(port).append(contextPath).append("/minkSvc");

    		// upload never throws for network errors. It reports failures as code -1, or the HTTP
    		// status, with empty data.
    		Map<String,String> resMap = upload(urlStr.toString(),fileList,jSendParam);

    		if("".equals(resMap.get("data"))) {
    			writeResult(response, String.format(resFormat, Integer.parseInt(resMap.get("code")),type,returnParam) 
    						+ "\"" + resMap.get("msg") +"\"}");
    			return;
    		}
    		
    		// On Windows both "\r\n" and "\n" split lines; elsewhere only "\n" does.
    		String _end = "\\r?\\n"; //windows server
    		
    		if(OS.indexOf("win") < 0) { //not windows
    			_end = "\\n";
    		}

    		String[] resList = resMap.get("data").split(_end);

    		List<Map<String,String>> resFileList = new ArrayList<Map<String,String>>();

    		// Each line has the form "file0=stored.png" and becomes
    		// {"name":"file0","filename":"stored.png"}. A line without "=" makes tmpList[1] throw.
    		for(String tmpResData : resList) {
    			String[] tmpList = tmpResData.split("=");
    			Map<String,String> map = new HashMap<String,String>();
    			map.put("name", tmpList[0]);
    			map.put("filename", tmpList[1]);

    			resFileList.add(map);
    		}

    		Type baseType = new TypeToken<List<Map<String,String>>>(){}.getType();

    		resValue = String.format(resFormat, Integer.parseInt(resMap.get("code")),type,returnParam) + new Gson().toJson(resFileList, baseType) + "}";

    	} else if("filedelete".equals(type)) {

    		// A string param is deleted recursively through deleteFileFn. Array entries are
    		// deleted one by one with File.delete, which does not remove a non-empty directory.
    		Object obj = jObj.get("param");
    		JSONArray jObjArray = null;
    		String tmpFilePath = "";
    		String returnParam = "";

    		if (obj instanceof java.lang.String) {

    			deleteFileFn(obj.toString());
    			returnParam = "\"" + obj.toString() + "\"";
    		} else if (obj instanceof JSONArray) {

    			jObjArray = jObj.getJSONArray("param");
    			for(int i=0; i <jObjArray.size(); i++) {
    				tmpFilePath = jObjArray.getString(i);
    				if(StringUtils.isNotBlank(tmpFilePath)) {
    					File tmpFile = new File(tmpFilePath);
            			tmpFile.delete();
    				}
    			}
    			returnParam = jObjArray.toString();
    		}

    		// Deletion results are not checked, so the reply is always code 200 with an empty res.
    		resValue = String.format(resFormat, 200,type,returnParam) + "\"\"}";
    	} else if("filedownload".equals(type)) {
    		// Downloads to a local folder. If miaps is blank or "false", the URL is fetched
    		// directly over HTTP. If miaps is "true", the request goes through the server's
    		// FileUtil.download. Any other miaps value leaves resValue empty.
    		Object obj = jObj.get("param");
    		JSONObject jSendParam = null;
    		String returnParam = "";
    		if (obj instanceof JSONObject) {

    			jSendParam = jObj.getJSONObject("param");

    			String orgUrl = (String)jSendParam.get("orgurl");
    			String dstPath = (String)jSendParam.get("dstpath");
    			String isProgress = (String)jSendParam.get("isprogress");
    			String miaps = (String)jSendParam.get("miaps");

    			if (StringUtils.isBlank(miaps) || "false".equalsIgnoreCase(miaps)) {

    				// Direct mode accepts only http and https URLs; other schemes are meant for
    				// the miaps route.
    				if (!orgUrl.startsWith("http://") && !orgUrl.startsWith("https://")) {
    					writeResult(response, String.format(resFormat, 400,type,jSendParam.toString()) 
    							+ "\"If 'miaps' value is false, you must start with 'http://' or 'https://'.\"}");
    	    			return;
    	    		}

    				BufferedInputStream inStream = null;
    	    		int responseCode = -1;

    	    		//Current Cookie
    				StringBuffer sbCookies = new StringBuffer();
    				Cookie [] cookies = request.getCookies();
    				if(cookies != null) {
    					for(Cookie c : cookies) {
    						sbCookies.append(c.getName()).append("=").append(c.getValue()).append("; ");
    					}
    				}

    	    		try {
    	    			URL url = new URL(orgUrl);

    	    			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
    	    			conn.setRequestMethod("GET");
    	    			conn.setDoOutput(true);
    	    			conn.setDoInput(true);
    	    			conn.setUseCaches(false);
    	    			conn.setDefaultUseCaches(false);
    	    			conn.setConnectTimeout(30000);
    	    			conn.setReadTimeout(300000);

    	    			// The browser's cookies are forwarded to the remote host as well.
    	    			if(sbCookies!=null && sbCookies.length()>0){
    	    				conn.setRequestProperty("Cookie", sbCookies.toString());
    	    			}

    	    			conn.connect();

    	    			responseCode = conn.getResponseCode();

    		    		if (responseCode == HttpURLConnection.HTTP_OK) {

    		    			String fileDir = "";
    		                String resRoot = RES_ROOT;

    		                // The target folder is resolved the same way as in runEmulator:
    		                // RES_ROOT maps to the configured or default DownloadTempFiles folder.
    		                if(dstPath.contains(resRoot)) {//in use the resource root setting
    		    				fileDir = MinkConfig.getConfig().get("miaps.temp.download.file.path");
    		    				if(fileDir == null || "[default]".equals(fileDir)) {
    		    					fileDir = MinkContextParam.MINK_HOME + File.separator + "DownloadTempFiles" + File.separator
    		    							+ dstPath.substring(dstPath.indexOf(resRoot)+resRoot.length()+1);
    		    				}
    		    			} else {//not use the resource root setting
    		    				fileDir = dstPath;
    		    			}

    		    			File tmpDir = new File(fileDir);
    		        		if(!tmpDir.exists()){
    		        			tmpDir.mkdirs();
    		        		}

    		        		String fileNm = orgUrl.substring(orgUrl.lastIndexOf("/")+1);
    		        		fileDir = fileDir +File.separator+fileNm;

    		        		inStream = new BufferedInputStream(conn.getInputStream());

    		    			byte[] result = readContent(inStream, 4096);

    		    			writeFile(fileDir,result);

    		    			// On success, res holds the saved local path.
    		    			resValue = String.format(resFormat, 200,type,jSendParam.toString()) + "\"" + fileDir + "\"}";

    		    		} else {
    		    			throw new Exception("Invalid response code: " + responseCode);
    		    		}
    	    		} catch (Exception e) {
    	    			// Connection, status and write errors all answer 400 with the exception
    	    			// message.
    	    			writeResult(response, String.format(resFormat, 400,type,jSendParam.toString()) 
    							+ "\"" + e.getMessage() +".\"}");

    	                return;
    	    		} finally {
    		    		if (inStream != null) inStream.close();
    		    	}
    			} else if("true".equalsIgnoreCase(miaps)) {
    				if (orgUrl.startsWith("http://") || orgUrl.startsWith("https://")) {
    					writeResult(response, String.format(resFormat, 400,type,jSendParam.toString()) 
    							+ "\"If 'miaps' value is true, you must start with 'file://' or 'smb://' or general path.\"}");
    	    			return;
    	    		}

    				// Builds a serialized param string with FileUtil.download and the download
    				// command. The values are not URL-encoded, so an "&" in dstpath or the URL
    				// would split a field.
    				StringBuffer newParams = new StringBuffer();
					newParams.append("classname=com.lanratra.mink.connector.util.FileUtil&methodname=download");
					newParams.append("&command=download&miaps=").append(miaps)
											  .append("&dstpath=").append(dstPath)
											  .append("&url=").append(orgUrl);

					String xmlReq = makeMiapsProtocol("miapsService", "runclass", "target-download-url", newParams.toString(), request);

					// Here runEmulator saves the file itself and returns
					// {"code":200,"res":"<path>"} or an error object. That is written as-is, not
					// wrapped in resFormat.
					resValue = runEmulator("hybrid",xmlReq,request,null);
    			}
    		} else {
    			// A non-object param is reported with code 200 and an explanatory message.
    			resValue = String.format(resFormat, 200,type,obj.toString()) + "\"Invalid parameter format. Please Use Json Object.\"}";
    		}

    	} else if ("encrypt".equals(type) || "decrypt".equals(type)) {

    		// param.type picks AES128 or AES256 and the fixed key string used for that variant.
    		// param.data is encrypted or decrypted with AESCipher, and the result is placed
    		// unescaped in res.
    		JSONObject jObjParam = jObj.getJSONObject("param");
    		String prType = jObjParam.getString("type");

    		String tmpk = "";

    		if ("AES128".equalsIgnoreCase(prType)) {
    			tmpk = "YOUR_16BYTE_KEY_";
    		} else if ("AES256".equalsIgnoreCase(prType)) {
    			tmpk = "YOUR_32BYTE_KEY_PLACEHOLDER_____";
    		} else {
    			writeResult(response, String.format(resFormat, 400,type,jObjParam.toString()) + "\"not supported type.\"}");
    			return;
    		}

    		String data = jObjParam.getString("data");

    		String resData = "";

    		try {
    			if ("encrypt".equals(type)) {
	    			resData = AESCipher.encrypt(data,tmpk);
	    		} else if ("decrypt".equals(type)) {
	    			resData = AESCipher.decrypt(data,tmpk);
	    		}
			} catch (Exception e) {
				// Cipher errors, such as wrongly padded ciphertext, answer 400 with the message.
				writeResult(response, String.format(resFormat, 400,type,jObjParam.toString()) 
						+ "\"" + e.getMessage() +".\"}");
				return;
			}

    		resValue = String.format(resFormat, 200,type,jObjParam.toString()) + "\"" + resData +"\"}";

    	} else if ("deviceip".equals(type)) {

            // Takes the first proxy header that is present, non-empty and not "unknown", and falls
            // back to the socket's remote address. X-Forwarded-For may hold a comma-separated
            // chain, which is returned unchanged.
            String ip = request.getHeader("X-Forwarded-For");
            if(ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
              ip = request.getHeader("Proxy-Client-IP");
              log.debug("Header(Proxy-Client-IP) : " + ip); 
            } 

            if(ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
                ip = request.getHeader("WL-Proxy-Client-IP");
                log.debug("Header(WL-Proxy-Client-IP) : " + ip); 
            } 

            if(ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
                ip = request.getHeader("HTTP_CLIENT_IP");
                log.debug("Header(HTTP_CLIENT_IP) : " + ip); 
            } 

            if(ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) { 
                ip = request.getHeader("HTTP_X_FORWARDED_FOR");
                log.debug("Header(HTTP_X_FORWARDED_FOR) : " + ip); 
            } 

            if(ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) { 
                ip = request.getRemoteAddr();
                log.debug("getRemoteAddr() : "+ip); 
            } 

            // This branch reports an empty string as param instead of echoing the input.
            String resFormatNoParam = "{\"code\":%d, \"type\":\"%s\", \"param\":\"\", \"res\":";

            resValue = String.format(resFormatNoParam, 200, type) + "\"" + ip +"\"}";
    	}

    	// Branches that did not return early write here. An unrecognized type writes an empty
    	// resValue, so the client gets a blank line.
    	writeResult(response, resValue);
    }

    /**
     * delete file func
     * @param path
     */
    private void deleteFileFn(String path) {
    	// Recursively deletes a directory depth-first and then the path itself. For a regular file
    	// or a missing path, listFiles returns null and only the final delete runs. Delete results
    	// are ignored.
    	File file = new File(path);
    	File[] files = file.listFiles();

    	if (files != null && files.length > 0) {

    		for (int i = 0; i < files.length; i++) {
                if(files[i].isFile()) {
                  files[i].delete();
                } else {
                  deleteFileFn(files[i].getPath());
                }
    		}
    	}
    	file.delete();
    }


    /**
     * upload file
     * @param urlStr
     * @param fileList
     * @param jSendParam
     * @return
     */
    private Map<String,String> upload(String urlStr ,List<String> fileList, JSONObject jSendParam) {

		// Posts a multipart/form-data request built by hand and collects code, msg and data for
		// the fileupload branch of mobile.
		Map<String, String> res = new HashMap<String, String>();

		String CRLF = "\r\n";

    	URL url = null;
		DataOutputStream dos = null;
		BufferedInputStream bis = null;
		FileInputStream fis = null;

		String defEnc = MinkConfig.getConfig().get("default.encoding");
		// The boundary is the current time in hex, e.g. 1700000000000 gives "18bcfe56800".
		String boundary = Long.toHexString(System.currentTimeMillis());

		try {
			url = new URL(urlStr);

			HttpURLConnection connection = (HttpURLConnection) url.openConnection();

			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");

			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			dos = new DataOutputStream(connection.getOutputStream());
			// Each extra form field becomes its own part, with the value written as UTF-8 bytes.
			if(jSendParam!=null && jSendParam.size()>0) {
				Iterator<String> itr = jSendParam.keys();
				while(itr.hasNext()) {
					String key = itr.next();
					String val = jSendParam.getString(key);

					dos.writeBytes("--" + boundary + CRLF);
					dos.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + CRLF);
					dos.writeBytes(CRLF);
					dos.write(val.getBytes("UTF-8"));
					dos.writeBytes(CRLF);
				}
			}

			// Files are sent as parts named file0, file1, and so on, in list order. The filename
			// is URL-encoded with the configured default encoding, so "a b.png" becomes "a+b.png".
			for(int i=0; i < fileList.size(); i++) {
				File fileObj = new File(fileList.get(i));

				dos.writeBytes("--" + boundary + CRLF);
				dos.writeBytes("Content-Disposition: form-data; name=\"file" + i + "\"" + "; filename=\"" + URLEncoder.encode(fileObj.getName(),defEnc) + "\"" + CRLF);
				dos.writeBytes(CRLF);

				fis = new FileInputStream(fileObj);

				// The chunk size is min(available bytes, 4096), so the loop stops once read
				// returns 0 or -1.
				int bytesAvailable = fis.available();
				int maxBufferSize = 4096;
				int bufferSize = Math.min(bytesAvailable, maxBufferSize);

				byte[] buffer = new byte[bufferSize];

				int bytesRead = fis.read(buffer, 0, bufferSize);

				while (bytesRead > 0) {
					dos.write(buffer, 0, bufferSize);
					bytesAvailable = fis.available();
					bufferSize = Math.min(bytesAvailable, maxBufferSize);
					bytesRead = fis.read(buffer, 0, bufferSize);
				}

				dos.writeBytes(CRLF);
				fis.close();
			}
			// The closing delimiter "--boundary--" ends the multipart body and must follow the
			// last part.
			dos.writeBytes("--" + boundary + "--" + CRLF);
			dos.flush();

			int responseCode = connection.getResponseCode();
			log.info("-- resCode:" + responseCode);

			if (responseCode == HttpURLConnection.HTTP_OK) {

				int responseContentLength = connection.getContentLength();

				log.debug("Response content length = " + Integer.toString(responseContentLength));

				String enctype = connection.getHeaderField("Content-Encoding");

				// A response whose Content-Encoding names one of the protocol encryptions is
				// decrypted and inflated through decode. Any other response is read as is.
				if("defdes".equals(enctype) || "defaes".equals(enctype) || "defaes128".equals(enctype) || "defaes256".equals(enctype)) {
					try {
						bis = decode(connection.getInputStream(),responseContentLength,enctype);
					} catch(Exception e) {
						e.printStackTrace();
						res.put("code", "-1");
						res.put("msg", e.getLocalizedMessage());
						res.put("data", "");
						return res;
					}
				} else {
					bis = new BufferedInputStream(connection.getInputStream());
				}

				byte[] result = readContent(bis, 4096);

				res.put("code", String.valueOf(responseCode));
				res.put("msg", "success");
				// The body is decoded with the configured default encoding.
				res.put("data", new String(result, defEnc));

			} else {
				res.put("code", String.valueOf(responseCode));
				res.put("msg", connection.getResponseMessage());
				res.put("data", "");
			}
		} catch (MalformedURLException e) {
			log.error("the url address is incorrect :" + e.getMessage());
			res.put("code", "-1");
			res.put("msg", "the url address is incorrect:" + e.getMessage());
			res.put("data", "");
		} catch (IOException e) {
			log.error("It can't connect to the web page :" + e.getMessage());
			res.put("code", "-1");
			res.put("msg", "It can't connect to the web page:" + e.getMessage());
			res.put("data", "");
		} catch (ArrayIndexOutOfBoundsException e) {
			log.error(e.getMessage());
			res.put("code", "-1");
			res.put("msg", e.getMessage());
			res.put("data", "");
		} finally {
			if (fis != null) try { fis.close(); } catch (IOException ioe) {}
			if (dos != null) try { dos.close(); } catch (IOException ioe) {}
			if (bis != null) try { bis.close(); } catch (IOException ioe) {}
		}

		return res;
	}

    /**
     * Replace the resource/external root prefix with the real path of the web root
     * @param filePath
     * @param jObjPathConfig
     * @param request
     * @return
     */
    private String getRealPath(String filePath,JSONObject jObjPathConfig,HttpServletRequest request) {

    	// Returns "ERROR" only when the request is null.
    	if(request == null) {
    		return "ERROR";
    	}

    	// Example: "${ResourceRoot}/a.txt" with myFileRoot "/res/" strips the slashes to "res".
    	// The servlet real path of "res", say "/srv/app/res", then replaces every placeholder
    	// occurrence, giving "/srv/app/res/a.txt". Paths without a placeholder come back
    	// unchanged.
    	if(filePath.startsWith(RES_ROOT) || filePath.startsWith(EXT_ROOT)) {

    		String changeStr = "";
        	if(filePath.startsWith(RES_ROOT)) {
        		changeStr = RES_ROOT;
        	} else if (filePath.startsWith(EXT_ROOT)) {
        		changeStr = EXT_ROOT;
        	}

        	String webRoot = jObjPathConfig.getString("myFileRoot").replaceAll("/", "");

            ServletContext servletContext = request.getSession().getServletContext();
            String realPath = servletContext.getRealPath(webRoot);

            filePath = filePath.replace(changeStr, realPath);
    	}

    	return filePath;
    }

    /**
     * decode
     * @param inStream
     * @param length
     * @param encType
     * @return
     * @throws Exception
     */
    private BufferedInputStream decode(InputStream inStream, int length, String encType) throws Exception {

		// Reads the whole body using the Content-Length as the chunk size, or 1024 when it is -1
		// or 0. It then decrypts with the named type and wraps the plaintext in a zlib inflater,
		// so the server must have compressed before encrypting.
		byte[] btDes3 = readContent(inStream, length);

		byte[] btNomal = ProtocolEncryptorHelper.decrypt(btDes3, null, null, encType);

		ByteArrayInputStream btDes3Obj = new ByteArrayInputStream(btNomal);
		InputStream inputResult = new InflaterInputStream(btDes3Obj);

		return new BufferedInputStream(inputResult);
	}

    /**
     * Read the byte to get the inputstream value.
     * @param in
     * @param bufferSize
     * @return
     * @throws IOException
     */
    private byte[] readContent(InputStream in, int bufferSize) throws IOException {

    	// Fills a fixed-size buffer and appends it each time it is full, then appends any
    	// remainder. With 4096 and a 10000-byte stream, that is two full chunks plus 1808 bytes.
    	ByteArrayOutputStream bout = null;
		byte[] resByte = null;

    	try {
    		bout = new ByteArrayOutputStream();

			if(bufferSize <= 0) {
				bufferSize = 1024;
			}

			byte buf[] = new byte[bufferSize];
			int c = 0, b = 0;

			// read may return fewer bytes than asked, so c tracks the fill level until the buffer
			// is full or the stream ends with -1.
			while (c < buf.length && (b = in.read(buf, c, buf.length - c)) >= 0) {
				c += b;
				if(c == bufferSize) {
					bout.write(buf);
					buf = new byte[bufferSize];
					c = 0;
				}
			}

			if(c != 0) {
				bout.write(buf, 0, c);
			}

			resByte = bout.toByteArray();
    	} catch(Exception e) {
    		// A read error is printed and null is returned, not thrown. Callers that then use the
    		// array fail with a NullPointerException.
    		e.printStackTrace();
    	} finally {
    		if (bout != null) bout.close();
    	}

    	return resByte;
    }

    /**
     * make minkXml
     * @param classid
     * @param mode
     * @param target
     * @param params
     * @param request
     * @return
     */
    private String makeMiapsProtocol(String classid, String mode, String target, String params, HttpServletRequest request) {

        // Builds the mink XML envelope: a header with time, device and user attributes, one cmd
        // with the given classid and target, and one unit whose mode wraps the converted params.
        StringBuffer xml = new StringBuffer();

        try {

            xml.append("<?xml version='1.0' encoding='UTF-8'?>\n");
            xml.append("<mink version='1.1' time='").append(getCurrentTime14())
                    .append("' deviceid='").append(DEV_WEBAPP_DEVICE_ID);

            // In saveDeviceInfo mode, the user comes from the current request parameters because
            // the cookie is only now being set. Missing values become empty attributes.
            if("saveDeviceInfo".equals(mode)) {

            	String userid = request.getParameter("userid");
    			String userpw = request.getParameter("userpw");
    			String userno = request.getParameter("userno");
    			String groupid = request.getParameter("groupid");

            	if(StringUtils.isNotBlank(userno)) {
            		xml.append("' userno='").append(userno);
            	} else {
            		xml.append("' userno='");
            	}

            	if(StringUtils.isNotBlank(groupid)) {
            		xml.append("' groupid='").append(groupid);
            	} else {
            		xml.append("' groupid='");
            	}

            	if(StringUtils.isNotBlank(userid)) {
            		xml.append("' userid='").append(userid);
            	} else {
            		xml.append("' userid='");
            	}

            	if(StringUtils.isNotBlank(userpw)) {
            		xml.append("' password='").append(userpw);
            	} else {
            		xml.append("' password='");
            	}

            	// Package name is empty and language is fixed to "ko" in this mode.
            	xml.append("' packagenm='' lan='ko'>\n");
            } else {
            	//find Cookie
            	String cData = findTestUserFromCookie(request);

            	// Without a cookie, all user attributes are empty. Otherwise the decrypted record
            	// is split on form feeds in the order userid, password, userno, groupid, package
            	// name, locale, matching setCookieSaveDeviceInfo.
            	if(NODATA.equals(cData)) { //No Cookies
            		xml.append("' userno='' groupid='' userid='' password='' packagenm='' lan='ko'>\n");
            	} else {
            		String [] uInfo = cData.split("\f");
            		xml.append("' userno='").append(uInfo[2]).append("' groupid='").append(uInfo[3])
                    .append("' userid='").append(uInfo[0]).append("' password='").append(uInfo[1]);

            		xml.append("' packagenm='").append(uInfo[4]).append("' lan='").append(uInfo[5]).append("'>\n");
            	}
            }

            // Attribute values are appended without XML escaping, so a quote in target or a user
            // field would break the XML.
            xml.append("<cmd classid='").append(classid).append("' autocommit='false' target='").append(target).append("' refid='1'>\n");
            xml.append("<unit mode='").append(mode).append("' refid='1'>\n");

            if (params != null && !"".equals(params)) {

            	String xmlParams = null;
            	// Query modes put the raw SQL in a CDATA param. Other modes convert JSON (text
            	// starting with "{") or key=value pairs through MiapsResultConverter.
            	if ("select".equalsIgnoreCase(mode) || "fetch".equalsIgnoreCase(mode) || "execute".equalsIgnoreCase(mode)) {
            		xmlParams = remodeQueryToMiapsReq(mode,params);
            	} else if (params.startsWith("{")) {
        			xmlParams = MiapsResultConverter.jsonToMiapsReq(params); // json case
            	} else {
            		xmlParams = MiapsResultConverter.serializeToMiapsReq(params); // servialize case
            	}
            	
            	xml.append(xmlParams);
            }

            xml.append("</unit>").append("</cmd>").append("</mink>\n");
        } catch (Exception e) {
            // A conversion error is only printed, and the XML built so far is returned without its
            // closing tags.
            e.printStackTrace();
        }

        return xml.toString();
    }

    /**
     * Get CurrentTime
     * @return
     */
    private String getCurrentTime14() {
    	// Local time as 14 digits, e.g. 20240131235959.
    	Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

        return sdf.format(c.getTime());
    }

    /**
     * Null chk
     * @param String s
     * @return
     */
    private String nullToSpace(String s) {
    	// Blank fields become a single space rather than empty. String.split drops trailing empty
    	// strings, so an empty locale would leave only five fields and findTestUserFromCookie
    	// would reject the cookie.
    	if(s == null) {
    		return " ";
    	} else {
    		return s;
    	}
    }

    /**
     * Set Cookie
     * @param userid
     * @param userpw
     * @param response
     */
    private void setCookieSaveDeviceInfo(String userid,String userpw,String userno,String groupid,String contextPath,HttpServletResponse response) {
        // Set cookie
        int sessionTimeout = MinkConfig.getConfig().getInt("admin.login.session.timeout", 3600);
        // The cookie lifetime is admin.login.session.timeout in seconds, default 3600. Package
        // name and locale come from the device properties file.
        try {

        	//load miaps.savedeviceinfo.properties
            Map<String, String> sidMap = getSaveDeviceInfoPropereis();

        	// Set the cookie.
        	String userInfo = nullToSpace(userid) + "\f" + nullToSpace(userpw) + "\f" + nullToSpace(userno) + "\f"
        	+ nullToSpace(groupid) + "\f" + nullToSpace(sidMap.get("packageNm")) + "\f"
        	+ nullToSpace(sidMap.get("clientLocale"));
            // The form-feed-joined record is encrypted with the configured password encryptor
            // before it is stored, so the browser never sees the plain fields.
            String encodedUserInfo = MinkConfig.getConfig().getPasswordEncryptorObject().encrypt(userInfo);
            Cookie cookie = new Cookie(T_COOKIE_NM, encodedUserInfo);
            cookie.setMaxAge(sessionTimeout);
            // Scoped to the context path so the cookie is sent only to this application.
            cookie.setPath(contextPath);
            response.addCookie(cookie);
            if(log.isDebugEnabled()) {
                log.debug("Set hybrid test user cookie: userid={}, timeout={}",
                        new Object[]{userid, sessionTimeout});
            }
        } catch(Exception e) {
            // A failure is only logged, so later calls fall back to an empty user.
            log.error("Can not create hybrid test user cookie info.", e);
        }
    }
    
    /**
     * Get user info from cookies
     * @param request
     */
    private String findTestUserFromCookie(HttpServletRequest request) {
        // Uses the first "__hbu__" cookie, decrypts it, and returns the raw form-feed-joined
        // record.
        String v = null;
        Cookie[] cookies = request.getCookies();
        if(cookies != null) {
            for(Cookie c : cookies) {
                String n = c.getName();
                if(T_COOKIE_NM.equals(n)) {
                    v = c.getValue();
                    break;
                }
            }
        }
        String strUser = null;
        if(StringUtils.isNotBlank(v)) {
            try {
                strUser = MinkConfig.getConfig().getPasswordEncryptorObject().decrypt(v);
                        
                if(log.isDebugEnabled()) {
                    log.debug("Get hybrid test user cookie: src={}", v);
                }
                String[] userInfo = strUser.split("\f");
                // Fewer than six fields means the record cannot fill every header attribute, so it
                // is treated as absent.
                if(userInfo.length<6) {
                	strUser = NODATA;
                	if(log.isDebugEnabled()) {
                        log.debug("hybrid test user cookie is not found. user={}.", strUser);
                    }
                }
            } catch(Exception e) {
            	// A decryption failure also degrades to NODATA instead of failing the request.
            	strUser = NODATA;
                log.error("Can not load cookie user info. cookie=" + v, e);
            }
        } else {
        	strUser = NODATA;
            if(log.isDebugEnabled()) {
                log.debug("hybrid test user cookie is not found.");
            }
        }

        return strUser;
    }

    /**
     * get SaveDeviceInfo Propereis
     * @return
     */
    private Map<String,String> getSaveDeviceInfoPropereis() {
        // Loads device settings from MINK_HOME/conf. If the file is missing or unreadable, the
        // error is printed and an empty map is returned.
        Map<String, String> sdiMap = new HashMap<String, String>();
        try {

            String minkHome = MinkContextParam.MINK_HOME;
            String propFile = minkHome+"/conf/" + SAVE_DEVICE_INFO_PROP;

            Properties props = new Properties();
            FileInputStream fis = null;
            fis = new FileInputStream(propFile);
            try {
                props.load(new BufferedInputStream(fis));
            } finally {
                fis.close();
            }

            String useProtocol = null; // 1.0
            String clientLocale = null;

            String modelNo = null;
            String phoneNo = null;
            String osTp = null;
            String packageNm = null; // throughout.
            String serviceTp = null;
            String pushToken = null;

            String osNm = null; // 2.0
            String osVersion = null;
            String wifiMacAddr = null;
            String bundleId = null;

            clientLocale = props.getProperty("clientLocale");
            useProtocol = props.getProperty("useProtocol");

            // A useProtocol value that is present and not "0" selects the newer key names and adds
            // osNm, osVersion, wifiMacAddr and bundleId. Otherwise the older names (model, phone,
            // type, appName, pushType, pushKey) fill the same map keys.
            if(useProtocol!=null && !"0".equals(useProtocol)) {
	            modelNo = props.getProperty("modelNo");
	            phoneNo = props.getProperty("phoneNo");
	            osTp = props.getProperty("osTp");

	            osNm = props.getProperty("osNm");
	            osVersion = props.getProperty("osVersion");

	            packageNm = props.getProperty("packageNm"); // throughout.

	            wifiMacAddr = props.getProperty("wifiMacAddr");

	            serviceTp = props.getProperty("serviceTp");
	            pushToken = props.getProperty("pushToken");
	            bundleId = props.getProperty("bundleId");

	            sdiMap.put("osNm", osNm);
	            sdiMap.put("osVersion", osVersion);
	            sdiMap.put("wifiMacAddr", wifiMacAddr);
	            sdiMap.put("bundleId", bundleId);

            } else {
            	// 1.0
            	modelNo = props.getProperty("model");
	            phoneNo = props.getProperty("phone");
	            osTp = props.getProperty("type");

	            packageNm = props.getProperty("appName"); // throughout.

	            serviceTp = props.getProperty("pushType");
	            pushToken = props.getProperty("pushKey");
            }

            // Absent properties are stored as null values, which setCookieSaveDeviceInfo turns
            // into a space.
            sdiMap.put("modelNo", modelNo);
            sdiMap.put("phoneNo", phoneNo);
            sdiMap.put("osTp", osTp);
            sdiMap.put("packageNm", packageNm);
            sdiMap.put("serviceTp", serviceTp);
            sdiMap.put("pushToken", pushToken);
			sdiMap.put("clientLocale", clientLocale);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return sdiMap;
    }

    /**
     * remodeQueryToMiapsReq
     * @param mode
     * @param query
     * @return
     */
    private String remodeQueryToMiapsReq(String mode, String query) throws Exception {

    	// select and fetch send the query as a table-type param; execute sends it as a string-type
    	// param. No other mode reaches this method from makeMiapsProtocol.
    	StringBuffer result = new StringBuffer();

    	if ("select".equalsIgnoreCase(mode) || "fetch".equalsIgnoreCase(mode)) {
    		result.append("<param mode='in' type='table'><![CDATA[");
    	} else if ("execute".equalsIgnoreCase(mode)) {
    		result.append("<param mode='in' type='string'><![CDATA[");
    	}

    	// The query goes inside CDATA, so quotes and "<" need no escaping.
    	result.append(query).append("]]>").append("</param>");

    	return result.toString();
    }

    /**
     * write result value
     * @param response
     * @param resValue
     */
    private void writeResult(HttpServletResponse response,String resValue) {
    	// println adds a line separator, and closing the writer commits the response. That is why
    	// each handler writes only once and returns right after an early error.
    	try {
    		response.setCharacterEncoding("UTF-8");
    		PrintWriter out = response.getWriter();
            out.println(resValue);
            out.close();
    	} catch(IOException e) {
    		e.printStackTrace();

    	}
    }

    /**
     * Run SQLITE
     * @param mode
     * @param query
     * @return
     */
    private String runSqlite(String mode, String sqldb, String query) throws Exception {

    	// Opens the SQLite file named by sqldb with autocommit off. select returns rows as JSON;
    	// execute runs one statement or a JSON array of statements and commits once.
    	Connection conn = null;
    	String resultStr = null;
    	Statement stat = null;
    	ResultSet rs = null;

    	try {
    		Class.forName("org.sqlite.JDBC");

        	conn = DriverManager.getConnection("jdbc:sqlite:"+sqldb);

        	// Autocommit false
            conn.setAutoCommit(false);

            stat = conn.createStatement();

            // Only select queries are URL-decoded, so "SELECT%20*%20FROM%20t" becomes "SELECT *
            // FROM t". Execute text is used as received.
            if ("select".equalsIgnoreCase(mode)) {
            	//url decoding
            	query = URLDecoder.decode(query,"UTF-8");

            	rs = stat.executeQuery(query);

            	JSONObject resObj = new JSONObject();

            	resObj.put("code", 200);
            	resObj.put("target", "sqlite");
            	resObj.put("type", mode);
            	resObj.put("msg", "SUCCESS");


            	// The reply has the form
            	// {"code":200,"target":"sqlite","type":"select","msg":"SUCCESS","res":[{...}]},
            	// with column labels lower-cased.
            	resultStr = convertJson(rs, resObj);

            } else if("execute".equalsIgnoreCase(mode)) {
            	//check to transactions
            	if(query.startsWith("[") && query.endsWith("]")) {
            		// Text wrapped in "[...]" is parsed as a JSON array of SQL strings. These run
            		// in order and are committed together, so a failure rolls back all of them.
            		JsonParser jsonParser = new JsonParser();
            		JsonArray querys = (JsonArray)jsonParser.parse(query);
            		String q = "";

            		int qLength = querys.size();

            		for(int idx = 0; idx<qLength; idx++) {
            			q = querys.get(idx).getAsString();
                    	stat.executeUpdate(q);
            		}
            	} else {
            		stat.executeUpdate(query);
            	}

            	// Nothing is written to the database until this commit, because autocommit is off.
            	conn.commit();

            	Map<String,Object> errMap = new HashMap<String,Object>();

        		errMap.put("code", 200);
        		errMap.put("target", "sqlite");
        		errMap.put("type", mode);
            	errMap.put("msg", "SUCCESS");

            	resultStr = convertJson(errMap,null);
            }
    	} catch (SQLException se) {
    		// On an SQL error, uncommitted work is rolled back and a code -1 JSON with the driver
    		// message is returned instead of throwing.
    		if(conn != null) conn.rollback();

    		se.printStackTrace();

    		Map<String,Object> errMap = new HashMap<String,Object>();

    		errMap.put("code", -1);
    		errMap.put("target", "sqlite");
    		errMap.put("type", mode);
        	errMap.put("msg", se.getMessage());

        	resultStr = convertJson(errMap,null);
    	} catch (Exception e) {
    		e.printStackTrace();

    		Map<String,Object> errMap = new HashMap<String,Object>();

    		errMap.put("code", -1);
    		errMap.put("target", "sqlite");
    		errMap.put("type", mode);
        	errMap.put("msg", e.getMessage());

        	resultStr = convertJson(errMap,null);
    	} finally {
    		// Resources are closed in reverse order of opening. A mode other than select or
    		// execute returns null.
    		if(rs != null) rs.close();
    		if(stat != null) stat.close();
    		if(conn != null) conn.close();
    	}

    	return resultStr;
    }

    /**
     * json Array set
     * @param convertObj
     * @param resObj
     * @return
     * @throws Exception
     */
    public String convertJson(Object convertObj, JSONObject resObj) throws Exception {

    	// Serializes a List or Map with Gson (nulls kept, HTML not escaped), or a ResultSet as an
    	// array of row objects. Any other type yields "".
    	GsonBuilder gb = new GsonBuilder();
    	gb.serializeNulls();

    	Gson gson = gb.disableHtmlEscaping().create();

    	String jsonResult = "";

    	if(convertObj instanceof java.util.List) {
    			Type baseType = new TypeToken<List<Map<String, Object>>>(){}.getType();
    			jsonResult = gson.toJson(convertObj, baseType);
    	} else if(convertObj instanceof java.util.Map) {

    		Type baseType = new TypeToken<Map<String, Object>>(){}.getType();
			jsonResult = gson.toJson(convertObj, baseType);
    	} else if (convertObj instanceof java.sql.ResultSet) {
    		net.sf.json.JSONArray jsonArray = new net.sf.json.JSONArray();
    		java.sql.ResultSet resultSet = (java.sql.ResultSet)convertObj;

    		while(resultSet.next()) {

    			int total_columns = resultSet.getMetaData().getColumnCount();

    			JSONObject obj = new JSONObject();

    			for(int i =0; i< total_columns; i++) {

    				// Column numbers in JDBC start at 1, hence i + 1. Labels are lower-cased, so
    				// "USER_ID" becomes "user_id".
    				obj.put(resultSet.getMetaData().getColumnLabel(i + 1).toLowerCase(),
    						resultSet.getObject(i + 1));
    			}

    			jsonArray.add(obj);
    		}
    		// When resObj is given, the rows go under its "res" key and the whole object is
    		// returned.
    		if (resObj!=null) {
    			resObj.put("res", jsonArray);

    			jsonResult = resObj.toString();
    		} else {
    			jsonResult = jsonArray.toString();
    		}
    	}

    	// Pretty-printing parses the JSON again, so it only runs when debug logging is on.
    	if(log.isDebugEnabled()) {
        	log.debug("\n"+beautify(jsonResult));
        }

    	return jsonResult;
    }

    /**
     * Pretty-print a JSON string
     * @param json
     * @return
     */
    public  String beautify(String json) {
    	// Pretty-prints JSON with Jackson. Unparseable input prints the error and returns null.
    	String res  = null;
    	try {
	    	ObjectMapper mapper = new ObjectMapper();
	        Object obj = mapper.readValue(json, Object.class);
	        res = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(obj);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

    	return res;
    }

    /**
     * Write file
     * @param filename
     * @param data
     * @throws IOException
     */
    private void writeFile(String filename, byte[] data) throws IOException {

		// Creates or overwrites the file. Any write error is logged and rethrown as an IOException
		// naming the file, and the streams are closed either way.
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;

		try {
			fos = new FileOutputStream(filename);
			bos = new BufferedOutputStream(fos);

			IOUtils.write(data, bos);
		} catch(Exception e) {
			String msg = "Can not write " + filename;
			log.error(msg, e);
			throw new IOException(msg, e);
		} finally {
			if (bos != null) bos.close();
			if (fos != null) fos.close();
		}
	}

    /**
     * degree To DMS
     * @param degree
     * @return
     */
    private String degreeToDMS(double degree) {
        // Example: 37.5 gives 37, then 0.5 × 60 = 30 minutes, 0 seconds and 0 ms, so the result is
        // 37°30'0.0". The millisecond part is not zero-padded.
        int hour = (int) degree;
        degree = degree - hour;

        int minute = (int) (degree * 60.0);
        degree = degree * 60.0 - minute;

        int second = (int) (degree * 60.0);
        degree = degree * 60.0 - second;

        int msecond = (int) (degree * 1000.0);

        return hour + "°" + minute + "'" + second + "." + msecond + "\"";
    }

    /**
     * DMS To degree
     * @param dms
     * @return
     */
    private String dmsToDegree(String dms) {
        // Expects three space-separated parts like 37° 30' 15.5". That gives 37 + 30/60 +
        // 15.5/3600 = 37.504305... The result is unsigned; the hemisphere is kept in the separate
        // Ref tag.
        String[] arrDms = dms.split(" ");

        double d = Double.valueOf(arrDms[0].replace("°", "").trim());
        double m = Double.valueOf(arrDms[1].replace("'", "").trim()) / 60.0;
        double s = Double.valueOf(arrDms[2].replace("\"", "").trim()) / 3600.0;

        return String.valueOf(d + m + s);
    }

}
