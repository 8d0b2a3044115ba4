/*
 * Serves browser calls from a hybrid web app, arriving through DWR. Most calls are turned into the
 * MiAPS XML protocol and replayed by a ClientEmulator against this same server's /minkSvc
 * endpoint. updateApp, setDeviceInfo, miapsSvc and querySvc each build an envelope with
 * makeMiapsProtocol and hand it to runEmulator. The envelope's user attributes come from an
 * encrypted test-user cookie that setDeviceInfo writes, so that call must come first for requests
 * to carry a user. httpSvc relays a request through a pooled HTTP client, and mobile handles file
 * listing, reading and upload, AES text conversion and client IP lookup. Per-call data comes only
 * from the current DWR request, the Mink configuration and a device-info properties file.
 */
package com.lanratra.mink.connector.hybrid;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanratra.mink.commons.encryption.AESCipher;
import com.lanratra.mink.commons.httpclient.MinkPoolableHttpClient;
import com.lanratra.mink.commons.util.MiapsResultConverter;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.commons.util.MinkContextParam;
import com.lanratra.mink.core.emul.ClientEmulator;
import com.lanratra.mink.core.emul.Launcher;
import com.lanratra.mink.core.protocol.ProtocolEncryptorHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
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

import org.apache.commons.lang3.StringUtils;
import org.apache.tools.ant.DirectoryScanner;
import org.directwebremoting.WebContext;
import org.directwebremoting.WebContextFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MiapsHybrid extends Launcher {

	/**
	 * Logger is keyed to the runtime class, so subclasses log under their own name.
	 */
	private Logger log = LoggerFactory.getLogger(this.getClass());
	
	/**
	 * Name of the cookie holding the encrypted, form-feed-separated test user record;
	 * setCookieSaveDeviceInfo writes it and findTestUserFromCookie reads it back.
	 */
	private final String T_COOKIE_NM = "__hbu__";	//test user cookie name
	/**
	 * Sentinel returned by findTestUserFromCookie when no usable cookie exists; makeMiapsProtocol
	 * compares against it to emit empty user attributes.
	 */
	private final String NODATA = "NODATA";
	/**
	 * Fixed value sent as the deviceid attribute of every generated mink envelope.
	 */
	private final String DEV_WEBAPP_DEVICE_ID = "MiAPS-WebAppEmulator";
	/**
	 * File name under MINK_HOME/conf from which getSaveDeviceInfoPropereis loads the emulated
	 * device's properties.
	 */
	private final String SAVE_DEVICE_INFO_PROP = "miaps.savedeviceinfo.properties";
	private final String enctype = "defdes";
	/**
	 * Lowercased OS name, read once per class load; mobile's fileupload branch uses it to pick the
	 * line separator for splitting the upload response.
	 */
	private static String OS = System.getProperty("os.name").toLowerCase();
	
	/**
	 * Path prefixes that getRealPath accepts and replaces with the real path of the configured
	 * file root; paths starting with neither are rejected.
	 */
	private static final String RES_ROOT = "${ResourceRoot}";
	private static final String EXT_ROOT = "${ExternalRoot}";
	
	/**
	 * Both accessors read the request and response of the DWR call currently being served, so they
	 * only work on a thread handling a DWR request.
	 */
	protected HttpServletRequest getHttpServletRequest() {
		WebContext ctx = WebContextFactory.get();
		return ctx.getHttpServletRequest();
	}

	protected HttpServletResponse getHttpServletResponse() {
		WebContext ctx = WebContextFactory.get();
		return ctx.getHttpServletResponse();
	}
	
	/**
	 * Sends a built XML request through a ClientEmulator pointed at this server's own host, port
	 * and context path plus /minkSvc, and returns the UTF-8 response text. minkClientType is
	 * "mink" for device and app-version calls and "hybrid" for runclass and query calls. Any
	 * exception is logged and yields an empty string, so callers cannot tell failure from an empty
	 * reply.
	 */
	private String runEmulator(String minkClientType, String xmlReq) {
		String resStr = "";
		try {
			
			HttpServletRequest request = getHttpServletRequest();
			String contextPath = request.getSession().getServletContext().getContextPath();
			
			//에뮬레이터 호출
			String domain = request.getServerName();
			int port = request.getServerPort();
			ClientEmulator emul = new ClientEmulator(domain, String.valueOf(port),contextPath + "/minkSvc");
			emul.setMinkClientType(minkClientType); // mink 인지 hybrid 인지 구분
			
			//설정에 따라 프로토콜 암호화 여부 결정
			String nonEncryptedDataAllow = MinkConfig.getConfig().get("nonencrypted.clientdata.allowed." + MinkContextParam.MINK_RUNMODE, "true");
			boolean bEncrypt = true;
			if("false".equalsIgnoreCase(nonEncryptedDataAllow)){
				bEncrypt = false;
			}else{
				//암호화 방식 설정 (기본값 defaes128)
				String encType = MinkConfig.getConfig().get("hybrid_web_access_protocol_encryption");
				// An unset or empty hybrid_web_access_protocol_encryption falls back to defaes128.
				if(encType == null || "".equals(encType)) encType = "defaes128";
				emul.setEnctype(encType);
			}
			byte[] result = emul.execute(xmlReq.getBytes("UTF-8"), bEncrypt);
			
			resStr = new String(result, "UTF-8");
			// Error replies are rewritten as a small JSON object. For "[Error] 500:fail", the code
			// is the text from index 7 up to the first colon (" 500") and the message is
			// everything after that colon, giving {"code": 500,"msg":"fail"}; JSONUtils.quote
			// escapes the message.
			if(resStr.startsWith("[Error] ")) {
				StringBuffer sb =new StringBuffer();
				String code = resStr.substring(7, resStr.indexOf(":"));
				String msg = resStr.substring(resStr.indexOf(":") + 1);
				sb.append("{\n\"code\":").append(code).append(",\"msg\":").append(JSONUtils.quote(msg)).append("\n}");
				resStr = sb.toString();
			}
			
		} catch (Exception e) {
			log.error("Can't marshal Mink object.", e);
		}
		
		return resStr;
	}
	
	/**
	 * appUpdate
	 * @param params ex)"{'appid':'com.lanratra.hybridapp'}" or form.serialize() 형태의 문자열
	 * @param cbFunction JavaScript callback function
	 */
	public String updateApp(String params, String cbFunction) {
		// cbFunction is only logged here and in the other DWR entry points; the result goes back
		// as the return value.
		log.debug(new StringBuilder("[appVerChk] params:").append(params).append(", cbFunction:").append(cbFunction).toString());
		String resStr = "";
		try {
			// params are converted by makeMiapsProtocol, which treats text starting with "{" as
			// JSON and anything else as form-serialized pairs.
			String xmlReq = makeMiapsProtocol("minkService", "AppVerChk", "AppVerChk-AppVerChk", params);
			resStr = runEmulator("mink", xmlReq);
		} catch (Exception e) {
			log.error("Can't marshal Mink object.", e);
		}
		
		return resStr;
	}
	
	/**
	 * setDeviceInfo
	 * @param userno User No
	 * @param cbFunction JavaScript callback function
	 */
	public String setDeviceInfo(String userid, String userpw, String userno, String groupid, String cbFunction) {
		// The password is masked in the log while the other identifiers are written as given.
		log.debug(new StringBuilder("[setDeviceInfo] userid:").append(userid).append(", userpw:").append("****")
				.append(", userno:").append(userno).append(", groupid:").append(groupid).append(", cbFunction:").append(cbFunction).toString());
		String resStr = "";
		try {
			
			HttpServletRequest request = getHttpServletRequest();
			String contextPath = request.getSession().getServletContext().getContextPath();
			
			// 현재 디바이스 정보를 얻어와 쿠키에 저장
			setCookieSaveDeviceInfo(userid, userpw, userno, groupid, contextPath);
			// The properties file is read a second time here, after setCookieSaveDeviceInfo
			// already read it; an unreadable file yields an empty map, sent as an empty sidMap.
			Map<String, String> sidMap = getSaveDeviceInfoPropereis();
			
			//mink에 디바이스정보 저장을 위해 전송
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("sidMap", sidMap);
			String jsonParam = jsonObj.toString();
			String xmlReq = makeMiapsProtocol("minkService", "saveDeviceInfo", "device-saveDeviceInfo", jsonParam);
			resStr = runEmulator("mink", xmlReq);
		} catch (Exception e) {
			log.error("Can't marshal Mink object.", e);
		}
		
		return resStr;
	}
	
	/* 
	 * Miaps 프로시저를 호출한다.
	 * classname : 호출하고 싶은 미APS 컴포넌트이름 
	 * methodname : 호출하고 싶은 미APS 메소드이름 
	 * target : 호출하는 대상의 이름(간단한 문자열)
	 * params : form.serialize() 의 결과값 또는 json 문자열
	 * cbFunction : 호출한 자바스크립트에 알려주기 위한 값. 현재 이 객체는 DWR 방식으로 동작되기 때문에 콜백함수를 따로 인자로 받지 않는다.
	 * 반환값 : MI-APS Server를 통해 들어온 결과값
	 */
	public String miapsSvc(String classname, String methodname, String target, String params, String cbFunction) {
		log.debug(new StringBuilder("[miapsSvc] classname:").append(classname).append(", methodname:").append(methodname)
				.append(", target:").append(target).append(", params:").append(params).append(", cbFunction:").append(cbFunction).toString());
		String resStr = "";
		try {
			StringBuffer newParams = new StringBuffer();
			// classname and methodname are merged into params in whichever format params already
			// uses, so the converter in makeMiapsProtocol sees one consistent format.
			if(params!=null && !"".equals(params)) {
				//json인 경우 마지막 '}' 앞에 classname, methodname을 추가
				if(params.startsWith("{")) {
					// paramContents is params without its last character, which is assumed to be
					// the closing brace. For {"a":1} with classname X and methodname Y, the result
					// is {"a":1, "classname":"X", "methodname":"Y"}. For "{}", paramContents is
					// just "{", so a fresh object holding only the two names is built instead of
					// leaving a leading comma.
					String paramContents = params.substring(0, params.length() - 1);
					if("{".equals(paramContents)) {
						newParams.append("{\"classname\":\"").append(classname).append("\", \"methodname\":\"").append(methodname).append("\"}");
					} else {
						newParams.append(params.substring(0, params.length() - 1)).append(", \"classname\":\"").append(classname)
							.append("\", \"methodname\":\"").append(methodname).append("\"}");
					}
				} else {
					// Form input such as a=1 becomes a=1&classname=X&methodname=Y; null or empty
					// params produce only the two pairs.
					newParams.append(params).append("&classname=").append(classname).append("&methodname=").append(methodname);
				}
			} else {
				newParams.append("classname=").append(classname).append("&methodname=").append(methodname);
			}
			String xmlReq = makeMiapsProtocol("miapsService", "runclass", target, newParams.toString());
			resStr = runEmulator("hybrid", xmlReq);
			
		} catch (Exception e) {
			log.error("Can't marshal Mink object.", e);
		}
		
		return resStr;
	}
	
	/* 
	 *  HttpClientCall
	 * 
	 * url : HttpClient Pool 로 호출할 주소 
	 * method : GET, POST, PUT  (default GET)
	 * charset : 요청, 응답 캐릭터셋 인코딩 (default ISO-8859-1)
	 * content_type : 요청본문 컨텐츠 타입과 Accept을 설정 (default text/plain). (application/json, application/xml, application/xml+xhtml)
	 * param : 요청 값   
	 * cbFunction : 호출한 자바스크립트에 알려주기 위한 값. 현재 이 객체는 DWR 방식으로 동작되기 때문에 콜백함수를 따로 인자로 받지 않는다.
	 */
	public String httpSvc(String config, String cbFunction) {

		// config is a JSON object. url is required: it is read outside the try block, so an absent
		// url ends the call with an exception instead of a status string. The other keys are
		// optional and fall back to the defaults below.
		JSONObject jsonObj = JSONObject.fromObject(config);
		String url = jsonObj.get("url").toString();
		String method = jsonObj.optString("method");
		String charset = jsonObj.optString("charset");
		String contentType = jsonObj.optString("content_type");
		String param = jsonObj.optString("param");
		
		final String defaultMethod = "GET";
        final String defaultCharset = "ISO-8859-1";
        final String defaultContentType = "text/plain";
		final String ctJson = "application/json";
		final String ctXml = "application/xml";
		final String ctXmlXhtml = "application/xml+xhtml";
		if(StringUtils.isBlank(method)) {
			method = defaultMethod;
		} else {
			method = method.toUpperCase();
		}
		if(StringUtils.isBlank(charset)) {
			charset = defaultCharset;
		}
		if(StringUtils.isBlank(contentType)) {
			contentType = defaultContentType;
		}

		int responseCode = -1;
		MinkPoolableHttpClient hc = null;
		String responseString = null;
		try {
			// Only POST or PUT with one of the three JSON/XML content types and a non-blank param
			// sends param as a raw body, with a matching Accept header. Every other combination
			// treats param as form-serialized pairs or sends no parameters.
			if(("POST".equals(method) || "PUT".equals(method)) && (ctJson.equals(contentType) || ctXml.equals(contentType) || ctXmlXhtml.equals(contentType)) && StringUtils.isNotBlank(param)) {
				hc = new MinkPoolableHttpClient(url, method, null, charset, true);
				if(ctJson.equals(contentType)) {
					hc.setHeader("Accept", "application/json");
					hc.setRESTfull(param, ctJson);
				} else if (ctXml.equals(contentType)) {
					hc.setHeader("Accept", "application/xml");
					hc.setRESTfull(param, ctXml);
				} else if (ctXmlXhtml.equals(contentType)) {
					hc.setHeader("Accept", "application/xml+xhtml");
					hc.setRESTfull(param, ctXmlXhtml);
				}
			} else {
				Map<String,String> paramMap = null;
				if(StringUtils.isNotBlank(param)) {
					paramMap = serializeToMap(param);
				}
				hc = new MinkPoolableHttpClient(url, method, paramMap, charset, true);
			}
			// The result is the body on HTTP 200, otherwise the status code as text. If an
			// exception occurs before execute returns, the result is "-1".
			responseCode = hc.execute();
			if(responseCode == 200) {
				responseString = hc.getResponseBodyAsString();
			} else {
				responseString = String.valueOf(responseCode);
			}

		} catch (Exception e) {
			log.error("httpSvc call failed.", e);
			responseString = String.valueOf(responseCode);
		} finally {
			try {
				// The pooled client is released in every outcome, including failures after
				// construction.
				if(hc != null) hc.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		return responseString;
	}
	
	
	/**
	 * Splits form-serialized text into an insertion-ordered map. "=&" is first rewritten to "= &",
	 * so "a=&b=2" becomes pairs a->" " and b->"2". A trailing "a=" with nothing after it still
	 * yields a->"" through the length check. Later duplicate keys overwrite earlier ones, and a
	 * value containing "=" keeps only its first segment.
	 */
	private Map<String,String> serializeToMap(String serializeParams) throws Exception{

		serializeParams = serializeParams.replaceAll("=&", "= &");
		String[] paramsArr = serializeParams.split("&");
		Map<String,String> resMap = new LinkedHashMap<String, String>();
		
		for (int idx = 0 ; idx < paramsArr.length; idx++) {
			String[] pArr = paramsArr[idx].split("=");
			resMap.put(pArr[0], pArr.length > 1 ? pArr[1] : "");
		}
		
		return resMap;
	}
	
	
	/*
	 * 쿼리를 호출하기 위한 메소드임. 
	 * mode : 수행하고 싶은 액션임 (select, fetch, execute 등)
	 * target : 타겟값
	 * query : 쿼리값
	 * cbFunction : 호출한 자바스크립트에 알려주기 위한 값
	 */
	public String querySvc(String mode, String target, String query, String cbFunction) {
		log.debug(new StringBuilder("[querySvc] mode:").append(mode).append(", target:").append(target)
				.append(", query:").append(query).append(", cbFunction:").append(cbFunction).toString());
		String resStr = "";
		try {
			// The classid is remoteQuery with mode as the unit mode. For select, fetch or execute,
			// makeMiapsProtocol wraps the query text in CDATA rather than converting it.
			String xmlReq = makeMiapsProtocol("remoteQuery", mode, target, query);
			resStr = runEmulator("hybrid", xmlReq);
		} catch (Exception e) {
			log.error("Can't marshal Mink object.", e);
		}
		
		return resStr;
	}
	
	
	/**
	 * 모바일 기능. 파일 목록, 파일 내용 보기, 파일 업로드, 암복호화, 디바이스 IP 등의 기능을 제공
	 * config : json 형태의 요청 (type, param, pathconfig)
	 */
	public String mobile(String config, String cbFunction) {
		
		// Shared response prefix filled with code, type and the echoed param JSON. Each branch
		// appends its own res value and the closing brace. Code 200 means success, -1 a path, I/O
		// or extension failure, and 400 an unsupported cipher type or cipher failure.
		String resFormat = "{\"code\":%d, \"type\":\"%s\", \"param\":%s, \"res\":";
		JSONObject jObj = (JSONObject)JSONSerializer.toJSON(config);
		// type is lowercased, so "FileList" and "filelist" select the same branch. A type matching
		// no branch returns the empty string.
		String type = jObj.getString("type").toLowerCase();
		
		String resValue = "";
		if("filelist".equals(type)) {
			
			// 파일 리스트 정보 얻기
			JSONObject jObjParam = jObj.getJSONObject("param");
			String baseDir = jObjParam.getString("path");
			// getRealPath returns the literal "ERROR" for any rejected or unresolvable path, so
			// that sentinel is checked before touching the file system. The message reported is
			// always the WebContext one, whatever the actual cause.
			baseDir = getRealPath(baseDir, jObj.getJSONObject("pathconfig"));
			if("ERROR".equals(baseDir)) {
				return new StringBuilder(String.format(resFormat, -1, type, jObjParam.toString())).append("\"WebContext is null.\"}").toString();
			}
			if(log.isDebugEnabled()) log.debug("-- baseDir: " + baseDir);
			
			DirectoryScanner ds = new DirectoryScanner();
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	        ds.setBasedir(baseDir);
	        
	        // base directory 하위 검색
	        ds.scan();
	        
	        // 포함 파일 리스트 출력
	        log.debug("FILES:");
	        // DirectoryScanner returns paths relative to baseDir, so each is joined back onto
	        // baseDir before its size and timestamp are read.
	        String files[] = ds.getIncludedFiles();
	        List<Map<String,String>> fileList = new ArrayList<Map<String,String>>();
	        for (int i = 0; i < files.length; i++) {
	        	File tmpFile = new File(baseDir + File.separator + files[i]);
	        	long fileSize = tmpFile.length();
	            log.debug(files[i]+ ": " + fileSize + " bytes, -" + tmpFile.lastModified() + ", " + sdf.format(tmpFile.lastModified()));
	            
	            String tmpFileNm = "";
	            String tmpDirNm = "";
	            // Splits the relative path at the last platform separator. With baseDir /data,
	            // "sub/a.txt" on a Unix-like system gives filename a.txt and fullpath /data/sub,
	            // while "a.txt" gives fullpath /data.
	            if(files[i].lastIndexOf(File.separator) < 0) {
	            	tmpFileNm = files[i];
	            	tmpDirNm = baseDir;
	            } else {
	            	tmpFileNm = files[i].substring(files[i].lastIndexOf(File.separator) + 1);
	            	tmpDirNm = files[i].substring(0, files[i].lastIndexOf(File.separator));
	            	tmpDirNm = baseDir + File.separator + tmpDirNm;
	            }
	            
	            Map<String, String> map = new HashMap<String, String>();
	        	map.put("filename", tmpFileNm);
	        	map.put("fullpath", tmpDirNm);
	        	map.put("size", String.valueOf(fileSize));
	        	map.put("date", sdf.format(tmpFile.lastModified()));
	        	if(tmpFile.isDirectory()) map.put("isdir", "Y");
	        	else map.put("isdir", "N");
	        	fileList.add(map);
	        }
			
			Type baseType = new TypeToken<List<Map<String, String>>>(){}.getType();
			resValue = new StringBuilder(String.format(resFormat, 200, type, jObjParam.toString()))
				.append(new Gson().toJson(fileList, baseType)).append("}").toString();
			return resValue;
		} else if("filecontents".equals(type)) {
			
			// file 컨텐츠 내용만 얻기
			JSONObject jObjParam = jObj.getJSONObject("param");
			String filePath = jObjParam.getString("path");
			filePath = getRealPath(filePath, jObj.getJSONObject("pathconfig"));
			if("ERROR".equals(filePath)) {
				return new StringBuilder(String.format(resFormat, -1, type, jObjParam.toString())).append("\"WebContext is null.\"}").toString();
			}
			if(log.isDebugEnabled()) log.debug("-- filePath: " + filePath);
			
			// 파일 확장자별 데이터 포멧 처리
			String ext = filePath.substring(filePath.lastIndexOf(".")+1).toLowerCase();
			if("txt".equals(ext)) {
				InputStream in = null;
				BufferedReader br = null;
				StringBuilder results = new StringBuilder();
				
				try {
					in = new FileInputStream(filePath);
					// The file is decoded with the configured default.encoding, and lines are
					// rejoined with "\n", so CRLF endings and a final newline are not preserved.
					br = new BufferedReader(new InputStreamReader(in, MinkConfig.getConfig().get("default.encoding")));
					String line = null;
					int lineCnt = 0;
					while((line = br.readLine()) != null) {
						if(lineCnt++ > 0) results.append("\n");
						results.append(line);
					}
				} catch (Exception e) {
				    e.printStackTrace();
				    return new StringBuilder(String.format(resFormat, -1, type, jObjParam.toString())).append(JSONUtils.quote(e.getLocalizedMessage())).append("}").toString();
				} finally {
				    try {if (br != null) br.close();} catch (Exception e) {}
				    try {if (in != null) in.close();} catch (Exception e) {}
				}
				String resFileString = results.toString();
				
				resValue = new StringBuilder(String.format(resFormat, 200, type, jObjParam.toString()))
						.append(JSONUtils.quote(resFileString)).append("}").toString();
				
			} else if("jpg".equals(ext) || "jpeg".equals(ext) || "png".equals(ext) || "gif".equals(ext)) {
				File tmpFile = new File(filePath);
				String contentType = null;
				String base64str = null;
				try {
					// The MIME type comes from Files.probeContentType and can be null, in which
					// case the data URI reads "data:null;base64,...". The whole file is read into
					// memory before Base64 encoding.
					contentType = Files.probeContentType(tmpFile.toPath());
					byte[] data = Files.readAllBytes(tmpFile.toPath());
					base64str = DatatypeConverter.printBase64Binary(data);
				} catch (IOException e) {
					e.printStackTrace();
					return new StringBuilder(String.format(resFormat, -1, type, jObjParam.toString())).append("\"").append(e.getLocalizedMessage()).append("\"}").toString();
				}
				StringBuffer dataUri = new StringBuffer();
				dataUri.append("data:");
				dataUri.append(contentType);
				dataUri.append(";base64,");
				dataUri.append(base64str);
				
				Map<String, String> map = new HashMap<String, String>();
				map.put("src", dataUri.toString());
				map.put("name", tmpFile.getName());
				map.put("size", String.valueOf(tmpFile.length()));
				map.put("type", contentType);
				
				Type baseType = new TypeToken<Map<String, String>>(){}.getType();
				resValue = new StringBuilder(String.format(resFormat, 200, type, jObjParam.toString()))
						.append(new Gson().toJson(map, baseType)).append("}").toString();
			} else {
				return new StringBuilder(String.format(resFormat, -1, type, jObjParam.toString()))
						.append("\"file extension only supports 'txt, jpg, jpeg, png, gif'.\"}").toString();
			}

		} else if("fileupload".equals(type)) {
			
			JSONObject jSendParam = null; 
			JSONObject jObjParam = null;
			JSONArray jObjArray = null;
			List<String> fileList = new ArrayList<String>();
			
			// param may be an object holding "params" (extra form fields) and "files", or just an
			// array of file entries. In the array form jSendParam stays null, so only files are
			// posted. A param of any other shape leaves fileList empty and returnParam blank.
			Object obj = jObj.get("param");
			String returnParam="";
			if(obj instanceof JSONObject) {
				jObjParam = jObj.getJSONObject("param");
				jSendParam = jObjParam.getJSONObject("params");
				jObjArray = jObjParam.getJSONArray("files");
				for(int i = 0; i < jObjArray.size(); i++) {
					jObjParam = jObjArray.getJSONObject(i);
					String filePath = jObjParam.getString("path");
					
					filePath = getRealPath(filePath, jObj.getJSONObject("pathconfig"));
					if("ERROR".equals(filePath)) {
						return new StringBuilder(String.format(resFormat, -1, type, jObjParam.toString())).append("\"WebContext is null.\"}").toString();
					}
					fileList.add(filePath);
				}
				returnParam=jObjArray.toString();
			} else if(obj instanceof JSONArray ) {
				jObjArray = jObj.getJSONArray("param");
				for(int i = 0; i < jObjArray.size(); i++) {
					jObjParam = jObjArray.getJSONObject(i);
					String filePath = jObjParam.getString("path");
					
					filePath = getRealPath(filePath, jObj.getJSONObject("pathconfig"));
					if("ERROR".equals(filePath)) {
						return new StringBuilder(String.format(resFormat, -1, type, jObjParam.toString())).append("\"WebContext is null.\"}").toString();
					}
					fileList.add(filePath);
				}
				
				returnParam=jObjArray.toString();
			}

			HttpServletRequest req = getHttpServletRequest();
			String serverName = req.getServerName();

			// 파일 업로드 시 자기 자신만 명시적으로 체크
			if("localhost".equals(serverName) || "127.0.0.1".equals(serverName)) {
				String contextPath = req.getContextPath();
				int port = req.getServerPort();
				
				StringBuffer urlStr = new StringBuffer();
				urlStr.append("http://")
					.append(serverName)
					.append(":")
					.append(port)
					.append(contextPath)
					.append("/minkSvc");
				
				Map<String, String> resMap = upload(urlStr.toString(), fileList, jSendParam);

				// upload signals failure with an empty data value, so that case returns its code
				// and message instead of parsing results.
				if("".equals(resMap.get("data"))) {
					return new StringBuilder(String.format(resFormat, Integer.parseInt(resMap.get("code")), "fileupload", returnParam))
						.append("\"").append(resMap.get("msg")).append("\"}").toString();
				}
				
				// Windows accepts an optional carriage return before each newline; other systems
				// split on bare "\n".
				String _end="\\r?\\n";
				if(OS.indexOf("win") < 0){
					_end="\\n";
				}
				
				String[] resList = resMap.get("data").split(_end);
				List<Map<String,String>> resFileList = new ArrayList<Map<String,String>>();
				for(String tmpResData : resList) {
					// Each response line is expected as name=filename. A line without "=" has no
					// second element, so the format must hold for every line.
					String tmpList[] = tmpResData.split("=");
					Map<String,String> map = new HashMap<String,String>();
					map.put("name", tmpList[0]);
					map.put("filename", tmpList[1]);
					resFileList.add(map);
				}
				Type baseType = new TypeToken<List<Map<String, String>>>(){}.getType();
				resValue = new StringBuilder(String.format(resFormat, Integer.parseInt(resMap.get("code")), "fileupload", returnParam))
					.append(new Gson().toJson(resFileList, baseType)).append("}").toString();
			} else {
				return new StringBuilder(String.format(resFormat, -1, type, returnParam))
					.append("\"Allow only localhost and 127.0.0.1\"}").toString();
			}
		} else if("encrypt".equals(type) || "decrypt".equals(type)) {
			
			JSONObject jObjParam = jObj.getJSONObject("param");
			String prType = jObjParam.getString("type");
			String tmpk = "";
			// The cipher key is chosen by the nested param.type, AES128 or AES256, compared
			// case-insensitively. Any other type returns code 400 before data is read.
			if("AES128".equalsIgnoreCase(prType)) {
				tmpk = "<AES128-KEY-16B>";
			} else if("AES256".equalsIgnoreCase(prType)) {
				tmpk = "<AES256-KEY-PLACEHOLDER-32BYTES>";
			} else {
				return new StringBuilder(String.format(resFormat, 400, type, jObjParam.toString()))
					.append("\"not supported type.\"}").toString();
			}
			String data = jObjParam.getString("data");
			
			String resData = "";
			try {
				if("encrypt".equals(type)) {
					resData = AESCipher.encrypt(data, tmpk); 
				} else if("decrypt".equals(type)) {
					resData = AESCipher.decrypt(data, tmpk);
				}
			} catch (Exception e) {
				return new StringBuilder(String.format(resFormat, 400, type, jObjParam.toString()))
					.append("\"").append(e.getMessage()).append(".\"}").toString();
			}
			
			resValue = new StringBuilder(String.format(resFormat, 200, type, jObjParam.toString()))
				.append(JSONUtils.quote(resData)).append("}").toString();
			
		} else if("deviceip".equals(type)) {
			
			HttpServletRequest request = getHttpServletRequest();
			String ip = request.getHeader("X-Forwarded-For");

			// The client IP is taken from the first of these proxy headers that is non-empty and
			// not "unknown", and otherwise from the socket's remote address. Whatever a header
			// holds is returned unchanged, including comma-separated lists.
			if(ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
				  ip = request.getHeader("Proxy-Client-IP");
				  log.debug("Header(Proxy-Client-IP) : "+ip);
			}

			if(ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
				  ip = request.getHeader("WL-Proxy-Client-IP");
				  log.debug("Header(WL-Proxy-Client-IP) : "+ip);
			}

			if(ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
				  ip = request.getHeader("HTTP_CLIENT_IP");
				  log.debug("Header(HTTP_CLIENT_IP) : "+ip);
			}

			if(ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
				  ip = request.getHeader("HTTP_X_FORWARDED_FOR");
				  log.debug("Header(HTTP_X_FORWARDED_FOR) : "+ip);
			}

			if(ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
				  ip = request.getRemoteAddr();
				  log.debug("getRemoteAddr() : "+ip);
			}
			
			// This response uses an empty string for param instead of echoing the request.
			final String resFormatNoParam = "{\"code\":%d, \"type\":\"%s\", \"param\":\"\", \"res\":";
			resValue = new StringBuilder(String.format(resFormatNoParam, 200, type))
					.append("\"").append(ip).append("\"}").toString();
		}
		return resValue;
	}
	
	
	//파일을 서버에 업로드 하기위한 메소드
	private Map<String, String> upload(String urlStr, List<String> fileList, JSONObject jSendParam) {
		Map<String, String> res = new HashMap<String, String>();
		String CRLF = "\r\n";
		HttpURLConnection connection = null;
	    DataOutputStream dos = null;
	    BufferedInputStream bis = null;
	    FileInputStream fis = null;
	    URL url = null;
	    String defEnc = MinkConfig.getConfig().get("default.encoding");
	    
	    // The boundary is the current time in hex, such as 18c3f5a2b10 for 1700000000000 ms.
	    String boundary = Long.toHexString(System.currentTimeMillis());
	    try {
	    	url = new URL(urlStr);
	    	connection = (HttpURLConnection)url.openConnection();
	    	
	    	//Setup connection.
	    	connection.setDoOutput(true);
	    	connection.setUseCaches(false);
	    	connection.setRequestMethod("POST");
	    	connection.setRequestProperty("Content-Type", new StringBuilder("multipart/form-data; boundary=").append(boundary).toString());
	    	
	    	//Send request
	    	dos = new DataOutputStream(connection.getOutputStream());

	    	//prepare multipart body.
	    	//Get parameter list for upload.
	    	if (jSendParam != null && jSendParam.size() > 0) {
		    	// Each field is written as a boundary line, a Content-Disposition header, a blank
		    	// line, then the value encoded in default.encoding.
		    	Iterator<String> itr = jSendParam.keys();
		    	while(itr.hasNext()) {
		    		String key = itr.next();
		    		String val = jSendParam.getString(key);
		    		dos.writeBytes(new StringBuilder("--").append(boundary).append(CRLF).toString());
		    		dos.writeBytes(new StringBuilder("Content-Disposition: form-data; name=\"").append(key).append("\"").append(CRLF).toString());
		    		dos.writeBytes(CRLF);
		    		dos.write(val.getBytes(defEnc));
		    		dos.writeBytes(CRLF);
		    	}
	    	}
	    	
	    	//Get file list for upload.
	       	for (int i = 0, size = fileList.size(); i < size; i++) {
		        File fileObj = new File(fileList.get(i));
		        dos.writeBytes(new StringBuilder("--").append(boundary).append(CRLF).toString());
		        // The part name is the raw file name, and the filename attribute is its
		        // URL-encoded form in default.encoding.
		        dos.writeBytes(new StringBuilder("Content-Disposition: form-data; name=\"").append(fileObj.getName()).append("\"; filename=\"").append(URLEncoder.encode(fileObj.getName(), defEnc)).append("\"").append(CRLF).toString());
		        dos.writeBytes(CRLF);

		        fis = new FileInputStream(fileObj);

		        // Chunk size is the smaller of available() and 4096 bytes, refreshed after every
		        // read; the loop stops when a read returns zero or less.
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

	        //Writes end of body.
	       	dos.writeBytes(new StringBuilder("--").append(boundary).append("--").append(CRLF).toString());

	       	dos.flush();

	        //Response from the server.
	       	int responseCode = connection.getResponseCode();
	       	log.info(new StringBuilder("-- resCode:").append(responseCode).toString());

	       	if(responseCode != 200) {
	       		res.put("code", String.valueOf(responseCode));
	       		res.put("msg", connection.getResponseMessage());
	       		res.put("data", "");
	       		return res;
	       	}
	       	
	       	int responseContentLength = connection.getContentLength();
	       	log.debug(new StringBuilder("Response content length = ").append(Integer.toString(responseContentLength)).toString());
	       	
	       	String enctype = connection.getHeaderField("Content-Encoding");
	       	// These four Content-Encoding values mean the reply is encrypted and compressed, so it
	       	// goes through decode. Any other value is read as plain bytes.
	       	if("defdes".equals(enctype) || "defaes".equals(enctype) || "defaes128".equals(enctype) || "defaes256".equals(enctype)) {
				try {bis = decode(connection.getInputStream(), responseContentLength, enctype);}
				catch(Exception e) {
					e.printStackTrace();
					res.put("code", "-1");
		       		res.put("msg", e.getLocalizedMessage());
		       		res.put("data", "");
					return res;
				}
			} else {
				bis = new BufferedInputStream(connection.getInputStream());
			}
	       	
	       	// The whole reply is buffered and decoded with default.encoding into the data entry.
	       	byte[] result = readContent(bis, 4096);
	       	res.put("code", String.valueOf(responseCode));
	       	res.put("msg", "success");
	       	res.put("data", new String(result, defEnc));
	       	
	    } catch(MalformedURLException e) {
	    	log.error(new StringBuilder("the url address is incorrect :").append(e.getMessage()).toString());
	    	res.put("code", "-1");
       		res.put("msg", new StringBuilder("the url address is incorrect:").append(e.getMessage()).toString());
       		res.put("data", "");
	    } catch(IOException e) {
	    	log.error(new StringBuilder("It can't connect to the web page :").append(e.getMessage()).toString());
	    	res.put("code", "-1");
       		res.put("msg", new StringBuilder("It can't connect to the web page:").append(e.getMessage()).toString());
       		res.put("data", "");
	    } catch(ArrayIndexOutOfBoundsException e) {
	    	log.error(e.getMessage());
	    	res.put("code", "-1");
       		res.put("msg", e.getMessage());
       		res.put("data", "");
	    } finally {
	    	if(fis != null) try { fis.close(); } catch(IOException e) {}
	    	if(dos != null) try { dos.close(); } catch(IOException e) {}
	    	if(bis != null) try { bis.close(); } catch(IOException e) {}
	    }
		return res;
	}
	

	// 실제 파일 경로 얻어오기
	private String getRealPath(String filePath, JSONObject jObjPathConfig) {
		WebContext webContext = WebContextFactory.get();
		
		if(webContext == null) 
			return "ERROR";

		// ResourceRoot, ExternalRoot 설정에 따른 경로값 변경
		String changeStr = "";
		if(filePath.startsWith(RES_ROOT) || filePath.startsWith(EXT_ROOT)) {
			if(filePath.startsWith(RES_ROOT)) {
				changeStr = RES_ROOT;
			} else if(filePath.startsWith(EXT_ROOT)) {
				changeStr = EXT_ROOT;
			}
			
			// web root 경로 설정
			String webRoot = jObjPathConfig.getString("myFileRoot").replaceAll("/", "");
			
			ServletContext servletContext = webContext.getServletContext();
			String realPath = servletContext.getRealPath(webRoot);
			if(realPath == null) {
				return "ERROR";
			}
			String appRoot = servletContext.getRealPath("/");
			if(appRoot != null && !isInsideBase(appRoot, realPath)) {
				return "ERROR";
			}
			// String.replace swaps every occurrence of the matched prefix, not only the leading
			// one.
			filePath = filePath.replace(changeStr, realPath);
			// The containment check runs on the substituted path, so ".." segments that would
			// climb out of the root are rejected after canonicalization.
			if(!isInsideBase(realPath, filePath)) {
				return "ERROR";
			}
		} else {
			return "ERROR";
		}
		return filePath;
	}
	
	/**
	 * Both paths are canonicalized, resolving "..", "." and symlinks, before comparing.
	 * Path.startsWith compares whole name elements, so /srv/app2 is not inside /srv/app. Any
	 * IOException counts as outside.
	 */
	private boolean isInsideBase(String baseDir, String path) {
		try {
			File base = new File(baseDir).getCanonicalFile();
			File target = new File(path).getCanonicalFile();
			return target.toPath().startsWith(base.toPath());
		} catch (IOException e) {
			return false;
		}
	}
	
	
	//파일을 서버에 업로드 하여 처리결과를 응답으로 받을 때 그 응답값을 디코딩 해주기 위한 메소드
	private BufferedInputStream decode(InputStream inStream, int length, String encType) throws Exception {

		byte[] btDes3 = readContent(inStream, length);
		byte[] btNomal = ProtocolEncryptorHelper.decrypt(btDes3, null, null, encType);
		ByteArrayInputStream btDes3Obj = new ByteArrayInputStream(btNomal);
		InputStream inputResult = new InflaterInputStream(btDes3Obj);
		return new BufferedInputStream(inputResult);
	}
	
	/**
	 * Reads the stream to its end into memory. bufferSize sets only the chunk size, and values of
	 * zero or less become 1024. Example: with size 4 and a 10-byte stream, two full chunks are
	 * written as they fill and the remaining 2 bytes are written after the loop.
	 */
	private byte[] readContent(InputStream in, int bufferSize) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		if (bufferSize <= 0) {
			bufferSize = 1024;
		}
		byte[] buf = new byte[bufferSize];
		int c = 0;
		int b = 0;
		while ((c < buf.length) && (b = in.read(buf, c, buf.length - c)) >= 0) {
			c += b;
			if (c == bufferSize) {
				bout.write(buf);
				buf = new byte[bufferSize];
				c = 0;
			}
		}
		if (c != 0) {
			bout.write(buf, 0, c);
		}
		return bout.toByteArray();
	}
	
	/**
	 * Builds the mink request envelope: a mink element with time, device and user attributes, one
	 * cmd with classid and target, and one unit with mode, holding the converted params. Values
	 * are appended as given. If conversion throws, the stack trace is printed and the partial XML
	 * built so far is returned.
	 */
	private String makeMiapsProtocol(String classid, String mode, String target, String params) {
		StringBuffer xml = new StringBuffer();
		
		try {
			xml.append("<?xml version='1.0' encoding='UTF-8'?>\n");
			xml.append("<mink version='1.1' time='").append(getCurrentTime14()).append("' deviceid='").append(DEV_WEBAPP_DEVICE_ID);
			String cData = findTestUserFromCookie();
			if(NODATA.equals(cData)) { //존재하지 않을 경우.
				xml.append("' userno='' groupid='' userid='' password='' packagenm='' lan='ko'>\n");
			} else {
				// The cookie record is split on form feeds in the order userid, userpw, userno,
				// groupid, packagenm, lan, which is why index 2 feeds userno and index 0 feeds
				// userid. findTestUserFromCookie guarantees at least six parts.
				String uInfo[] = cData.split("\f");
				xml.append("' userno='").append(uInfo[2]).append("' groupid='").append(uInfo[3])
					.append("' userid='").append(uInfo[0]).append("' password='").append(uInfo[1]);
				xml.append("' packagenm='").append(uInfo[4]).append("' lan='").append(uInfo[5]).append("'>\n");
			}
			xml.append("<cmd classid='").append(classid).append("' autocommit='false' target='").append(target).append("' refid='1'>\n");
			xml.append("<unit mode='").append(mode).append("' refid='1'>\n");
			if(params != null && !"".equals(params)) {
				String xmlParams = null;

				// The three query modes wrap params verbatim in CDATA. Every other mode converts
				// params through MiapsResultConverter: from JSON when they start with "{",
				// otherwise from form-serialized text.
				if("select".equalsIgnoreCase(mode) || "fetch".equalsIgnoreCase(mode) || "execute".equalsIgnoreCase(mode)) {
					xmlParams = remodeQueryToMiapsReq(mode, params);
				} else {
					if(params.startsWith("{")) {
						xmlParams = MiapsResultConverter.jsonToMiapsReq(params);
					} else {
						xmlParams = MiapsResultConverter.serializeToMiapsReq(params);
					}
				}
				xml.append(xmlParams);
			}
			xml.append("</unit></cmd></mink>\n");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xml.toString();
	}
	
	/**
	 * 14-digit local timestamp, such as 20240101093000 for 09:30:00 on the first day of a year.
	 */
	private String getCurrentTime14() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdf.format(c.getTime());
	}
	
	/**
	 * Nulls become a single space rather than an empty string. String.split drops trailing empty
	 * strings, so an empty last field would leave fewer than six parts and the cookie would later
	 * be read as NODATA.
	 */
	private String nullToSpace( String s ) {
		if(s == null) {
			return " ";
		}
		return s;
	}
	
	/**
	 * 로그인시 Cookie에 사용자 정보를 설정
	 * 
	 * @param userid
	 * @param userpw
	 * @param userno
	 * @param groupid
	 * @param contextPath
	 */
	private void setCookieSaveDeviceInfo(String userid, String userpw, String userno, String groupid, String contextPath) {
		// The cookie lifetime comes from admin.login.session.timeout in seconds, defaulting to
		// 3600, and the cookie is scoped to the webapp's context path.
		int sessionTimeout = MinkConfig.getConfig().getInt("admin.login.session.timeout", 3600);
		
		try {
			//디바이스 정보를 불러온다.
			Map<String,String> sidMap = getSaveDeviceInfoPropereis();
			String userInfo = new StringBuilder(nullToSpace(userid)).append("\f")
				.append(nullToSpace(userpw)).append("\f")
				.append(nullToSpace(userno)).append("\f")
				.append(nullToSpace(groupid)).append("\f")
				.append(nullToSpace(sidMap.get("packageNm"))).append("\f")
				.append(nullToSpace(sidMap.get("clientLocale"))).toString();
			// The six-field record is encrypted with the configured password encryptor, the same
			// object findTestUserFromCookie uses to decrypt it.
			String encodedUserInfo = MinkConfig.getConfig().getPasswordEncryptorObject().encrypt(userInfo);

			Cookie cookie = new Cookie(T_COOKIE_NM, encodedUserInfo);
			cookie.setMaxAge(sessionTimeout);
			cookie.setPath(contextPath);

			getHttpServletResponse().addCookie(cookie);
			if (log.isDebugEnabled()) {
				log.debug("Set hybrid test user cookie: encoded={}, timeout={}", new Object[] { encodedUserInfo, sessionTimeout });
			}

		} catch (Exception e) {
			log.error("Can not create hybrid test user cookie info.", e);
		}
	}
	
	/**
	 * 쿠키에서 테스트 사용자 정보를 확인함.
	 * 
	 * @return 복호화된 사용자 정보, 없으면 NODATA
	 */
	private String findTestUserFromCookie() {	
		// 쿠키 정보 읽기
		String cookieValue = null;
		// The first cookie with the expected name wins. A decrypted value with fewer than six
		// form-feed fields, or a decryption error, is treated as no user.
		Cookie[] cookies = getHttpServletRequest().getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				String cookieName = cookie.getName();
				if (T_COOKIE_NM.equals(cookieName)) {
					cookieValue = cookie.getValue();
					break;
				}
			}
		}
		
		String strUser = null;
		
		// 공백이 아닌 경우
		if (StringUtils.isNotBlank(cookieValue)) {
			// 복호화 하여 확인
			try {
				strUser = MinkConfig.getConfig().getPasswordEncryptorObject().decrypt(cookieValue);
				if (log.isDebugEnabled()) {
					log.debug("Get hybrid test user cookie: src={}", cookieValue);
				}
				
				//-- decoding 후에는 'userid\fuserpw\fuserno\fgroupid\fpackagenm\flan'의 값이 나와야 한다.
				String userInfo[] = strUser.split("\f");
				if(userInfo.length < 6) { // 형식이 정상치 않은 경우로 값 리셋
					strUser = NODATA;
					if (log.isDebugEnabled()) {
						log.debug("hybrid test user cookie is not found. user={}.", strUser);
					}
				}
				
			} catch (Exception e) {
				strUser = NODATA;
				log.error(new StringBuilder("Can not load cookie user info. cookie=").append(cookieValue).toString(), e);
			}
		
		} else {
			strUser = NODATA;
			if (log.isDebugEnabled()) {
				log.debug("hybrid test user cookie is not found.");
			}
		}
	
		return strUser;
	}
	
	/**
	 * Loads MINK_HOME/conf/miaps.savedeviceinfo.properties into a map with fixed output keys. A
	 * failure while opening or loading the file is printed, and an empty map is returned.
	 */
	private Map<String,String> getSaveDeviceInfoPropereis(){
		Map<String, String> sdiMap = new HashMap<String, String>();
		
		try {
			String minkHome = MinkContextParam.MINK_HOME;
			String propFile = new StringBuilder(minkHome).append("/conf/").append(SAVE_DEVICE_INFO_PROP).toString();
					
			Properties props = new Properties();
			try (FileInputStream fis = new FileInputStream(propFile)) {
				props.load(new BufferedInputStream(fis));
			}
			
			String useProtocol = null;
			String clientLocale = null;
			String modelNo = null;
			String phoneNo = null;
			String osTp = null;
			String packageNm = null;
			String serviceTp = null;
			String pushToken = null;
			String osNm = null;
			String osVersion = null;
			String wifiMacAddr = null;
			String bundleId = null;
			
			clientLocale = props.getProperty("clientLocale");
			useProtocol = props.getProperty("useProtocol");
			// When useProtocol is present and not "0", the advanced property names are read and
			// four extra keys are added: osNm, osVersion, wifiMacAddr and bundleId. Otherwise
			// legacy names (model, phone, type, appName, pushType, pushKey) feed the same output
			// keys. Keys missing from the file are stored as null.
			if(useProtocol != null && !"0".equals(useProtocol)) {
				//Use MI-APS mobile protocol. (advanced properties)
				modelNo = props.getProperty("modelNo");
				phoneNo = props.getProperty("phoneNo");
				osTp = props.getProperty("osTp");
				osNm = props.getProperty("osNm");
				osVersion = props.getProperty("osVersion");
				packageNm = props.getProperty("packageNm");
				wifiMacAddr = props.getProperty("wifiMacAddr");
				serviceTp = props.getProperty("serviceTp");
				pushToken = props.getProperty("pushToken");
				bundleId = props.getProperty("bundleId");
				sdiMap.put("osNm", osNm);
				sdiMap.put("osVersion", osVersion);
				sdiMap.put("wifiMacAddr", wifiMacAddr);
				sdiMap.put("bundleId", bundleId);
			}else {
				modelNo = props.getProperty("model");
				phoneNo = props.getProperty("phone");
				osTp = props.getProperty("type");
				packageNm = props.getProperty("appName");
				serviceTp = props.getProperty("pushType");
				pushToken = props.getProperty("pushKey");
			}
			
			sdiMap.put("modelNo", modelNo);
			sdiMap.put("phoneNo", phoneNo);
			sdiMap.put("osTp", osTp);
			sdiMap.put("packageNm", packageNm);
			sdiMap.put("serviceTp", serviceTp);
			sdiMap.put("pushToken", pushToken);
			sdiMap.put("clientLocale", clientLocale);
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return sdiMap;
	}
	
	/**
	 * Called from makeMiapsProtocol only for select, fetch and execute. select and fetch declare
	 * the CDATA parameter as type table, and execute declares it as type string.
	 */
	private String remodeQueryToMiapsReq(String mode, String query) throws Exception{
		StringBuffer result = new StringBuffer();
		if("select".equalsIgnoreCase(mode) || "fetch".equalsIgnoreCase(mode)) {
			result.append("<param mode='in' type='table'><![CDATA[");
		} else if("execute".equalsIgnoreCase(mode)) {
			result.append("<param mode='in' type='string'><![CDATA[");
		}
		result.append(query).append("]]></param>");
		return result.toString();
	}
}
