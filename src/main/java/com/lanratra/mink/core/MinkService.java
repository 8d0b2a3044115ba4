/*
 * Dispatches each HTTP request by its shape. Multipart bodies go first, then a bare `version`
 * query, then a non-blank `cmd` form (turned into protocol XML), then a blank `command` (a POST
 * body decoded per its Content-Encoding header), and finally named utility commands. The protocol
 * path runs getContent to decode the body, MinkEngine to produce the answer and setResponseContent
 * to encode it again with the same Content-Encoding the client sent. The IDE-style forms feed
 * generated XML into that same executeModule path. The first requests also fill MinkConfig with
 * the content provider server, servlet path and context path, and most failures reach the client
 * as a 400 through systemError.
 */
package com.lanratra.mink.core;

import com.lanratra.mink.asvc.dto.ResFile;
import com.lanratra.mink.asvc.dto.User;
import com.lanratra.mink.asvc.service.ResourceService;
import com.lanratra.mink.commons.MinkTotalConstants;
import com.lanratra.mink.commons.encryption.AESCipher;
import com.lanratra.mink.commons.encryption.PasswordEncryptor;
import com.lanratra.mink.commons.encryption.Sha256;
import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.commons.logging.LogContext;
import com.lanratra.mink.commons.util.ApplicationContextUtil;
import com.lanratra.mink.commons.util.FileDownloadUtil;
import com.lanratra.mink.commons.util.IOTools;
import com.lanratra.mink.commons.util.MiapsResultConverter;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.commons.util.MinkContextParam;
import com.lanratra.mink.commons.util.MinkUtil;
import com.lanratra.mink.commons.web.MultipartFormData;
import com.lanratra.mink.connector.appcenter.Appcenter;
import com.lanratra.mink.core.protocol.Attachment;
import com.lanratra.mink.core.protocol.ProtocolEncryptorHelper;
import com.lanratra.mink.core.protocol.ProtocolHandler;
import com.lanratra.mink.core.protocol.UnhandledProtocolException;
import com.lanratra.mink.email.server.MinkMailServer;
import com.lanratra.mink.email.util.MailServerFactory;
import com.lanratra.mink.license4.MiapsLicense;
import com.lanratra.mink.miaps.ews.MiapsEwsConnector;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The only fields are loggers, so every value that belongs to one request is kept in local
 * variables and passed between the private methods as arguments.
 */
public class MinkService extends HttpServlet implements MinkTotalConstants{
	private static final long serialVersionUID = 771673157903059726L;
	private Logger log = LoggerFactory.getLogger(MinkService.class);
	/**
	 * Separate named logger that receives one combined request/response record per executeModule
	 * call, written by logProtocol only when this logger's info level is on.
	 */
	private Logger protocolLog = LoggerFactory.getLogger("protocolLog");

	@Override
	public void init(ServletConfig config) throws ServletException{
		if(log.isTraceEnabled()) log.trace("MinkService.init is called.");
		// FileDownloadUtil receives the servlet config before the container's own init, so the
		// download commands below find it prepared.
		FileDownloadUtil.init(config);
		super.init(config);
	}

	@Override
	protected void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		if(log.isTraceEnabled()) log.trace("MinkService.service is called.");
		// Dumps every request header in one info entry; the headers are never read when info
		// logging is off.
		if(log.isInfoEnabled()) showHeaders(request);

		MinkConfig config = MinkConfig.getConfig();
		if(config.getContentProviderServer() == null){
			// first request
			String contentProviderServer =MinkConfig.getConfig().get("mink.server.contentProviderServer");
			if(StringUtils.isBlank(contentProviderServer)){
				String scheme = request.getScheme();
				String serverName = request.getServerName();
				int serverPort = request.getServerPort();

				contentProviderServer = new StringBuilder(String.valueOf(scheme)).append("://").append(serverName).append(":").append(serverPort).toString();
			}
			config.setContentProviderServer(contentProviderServer);
		}
		
		// The servlet and context paths are likewise copied from the first request that finds them
		// unset.
		if(config.getServletPath() == null){
			// first request
			String servletPath = request.getServletPath();
			config.setServletPath(servletPath);
		}
		if(config.getServletContextPath() == null){
			// first request
			String contextPath = request.getContextPath();
			// The context path is written as a raw config entry under servlet.context.path.default
			// instead of through a setter.
			config.put("servlet.context.path.default", contextPath);
		}
		
		try{

			String requestMethod = request.getMethod();
			if(log.isInfoEnabled()) log.info("request.getMethod(): " + requestMethod);
			boolean isPost = "post".equalsIgnoreCase(requestMethod);

			// Checked before any getParameter call, because parameters of a multipart/form-data
			// body are not visible through the request's parameter methods and must be parsed by
			// MultipartFormData.
			if(MultipartFormData.isMultipartFormData(request)){
				executeMultipartFormData(request, response);
				return;
			}

			// Any `version` parameter, even an empty one, answers with the version text and skips
			// every other route.
			if(request.getParameter("version") != null){
				printServerVersion(response);
				return;
			}

			// A non-blank `cmd` parameter takes priority over `command`, so a request carrying
			// both is treated as an IDE-style form.
			if(checkIfMyBuilderIDE(request)){
				executeMyBuilderIDEModule(request, response);
				return;
			}

			String command = request.getParameter("command");
			// With no command, a POST is a protocol packet whose client type comes from the
			// Mink-Client-Type header; any other method just gets the configured load message, or
			// an empty line when none is set.
			if(StringUtils.isBlank(command)){
				if(isPost){
					String clientType = request.getHeader("Mink-Client-Type");				
					executeModule(request, response, clientType, null);
				}else{
					printText(response, MinkConfig.getConfig().get("miaps.minkSvc.loadmessage", ""));
				}
				return;
			}else{
				// if command is set
				if(command.equalsIgnoreCase("documentview")){
					// The `what` parameter is relayed to the document server; a blank value only
					// logs an error and leaves the response empty.
					excuteDocumentViewerServer(request, response, request.getParameter("what"));
					return;
				}

				if(command.equalsIgnoreCase("download")){
					String url = request.getParameter("url");
					if(log.isDebugEnabled()) log.debug("donwFileUrl="+url);
					if(StringUtils.isNotBlank(url)){
						FileDownloadUtil.executeFileDownload(request, response, url);
					}else{
						systemError(response, "url is not set when execute command('download')", null);
					}
					return;
				}

				// Unlike the other commands this one is matched case-sensitively, so
				// "FileDownload" falls through to the unsupported-command error; the allow check
				// runs before the blank-path check, and a blank path that passes it writes
				// nothing.
				if(command.equals("filedownload")){
					String downFilePath = request.getParameter("DOWN_FILE_PATH");
					if(log.isDebugEnabled()) log.debug("DOWN_FILE_PATH="+downFilePath);
					boolean isAllowed = FileDownloadUtil.isDownloadAllowed(downFilePath);
					if(!isAllowed){
						systemError(response, "Download is not allowed for file - " + downFilePath, null);
						return;
					}
					String viewMode = request.getParameter("VIEW_MODE");
					if(StringUtils.isNotBlank(downFilePath)){
						FileDownloadUtil.downloadDirect(request, response, downFilePath, viewMode);
					}
					return;
				}

				if(command.equalsIgnoreCase("email")){
					executeEmailContents(request, response);
					return;
				}

				if(command.equalsIgnoreCase("ews")){
					executeEwsContents(request, response);
					return;
				}
				
				if(command.equalsIgnoreCase("appicon")){
					executeAppIcon(request, response);
					return;
				}
				
				if(command.equalsIgnoreCase("resfile")){
					executeResFiles(request, response);
					return;
				}

				// encrypt : k(Key) + v(Value)
				if(command.equalsIgnoreCase("encrypt")){
					// Reads the key from `k` and the value from `v` and echoes both the result and
					// the key.
					processAes("encrypt", request, response);
					return;
				}

				if(command.equalsIgnoreCase("dddecrypt")){
					// The same helper in decrypt mode; any type other than "encrypt" decrypts.
					processAes("decrypt", request, response);
					return;
				}

				if(command.equalsIgnoreCase("encryptpw")){
					processSha256(request, response);
					return;
				}

				if(command.equalsIgnoreCase("encpwd")){
					processPasswordEncryptor(request, response);
					return;
				}

				if(command.equalsIgnoreCase("invalidEncryptedData")){
					processInvalidEncryptedData(request, response);
					return;
				}

				// Every unmatched command ends as a 400 whose message names the command received.
				String msg = "MiAPS Enterprise Server 5.0.0 - Unsupported command: " + command;
				systemError(response, msg, null);
			}

		}catch(Exception e){
			// Exceptions from any branch become a 400 here; systemError replaces the text with a
			// generic one when the cause is an UnhandledProtocolException.
			systemError(response, "MinkService servlet execution error.", e);
		}

	}

	/**
	 * Diagnostic reverse of the "def..." request encoding: base64 text from `data` is decoded,
	 * decrypted with the cipher named by `type`, inflated and printed as text in the platform
	 * charset. Each stage that yields nothing prints its own message, but a base64 decoding
	 * exception only logs and returns with an empty response.
	 */
	private void processInvalidEncryptedData(HttpServletRequest request, HttpServletResponse response){
		String base64Data = request.getParameter("data");
		String type = request.getParameter("type");

		if(StringUtils.isBlank(base64Data)){
			printText(response, "No 'data' parameter exists...");
			return;
		}

		byte[] data = null;
		try{
			data = Base64.decodeBase64(base64Data);
		}catch(Exception e){
			log.error("Can not decode base64 data...", e);
			return;
		}

		if(data == null || data.length == 0){
			printText(response, "No base64 decoded data exists...");
			return;
		}

		byte[] decrypted = null;
		try{
			// No session id is passed, so the `type` argument alone tells the helper which cipher
			// to apply.
			decrypted = ProtocolEncryptorHelper.decrypt(data, null, request, type);
		}catch(Exception e){
			log.error("Can not decrypt data...", e);
			printText(response, "Can not decrypt data...");
			return;
		}

		if(decrypted == null || decrypted.length == 0){
			printText(response, "No cipher decrypted data exists...");
			return;
		}

		byte[] inflated = null;
		try{
			// inflateData throws an UnhandledProtocolException on corrupt input, which is caught
			// so the caller still gets a readable text answer.
			inflated = inflateData(decrypted, request);
		}catch(Exception e){
			printText(response, "Can not inflate data...");
			return;
		}

		if(inflated == null || inflated.length == 0){
			printText(response, "No compression inflated data exists...");
			return;
		}

		printText(response, new String(inflated));
	}

	/**
	 * Any exception from AESCipher propagates to service and becomes a 400.
	 */
	private void processAes(String type, HttpServletRequest request, HttpServletResponse response) throws Exception{
		String key = request.getParameter("k");
		String value = request.getParameter("v");
		String result = null;
		if(type.equals("encrypt")){
			result = AESCipher.encrypt(value, key);
		}else{
			result = AESCipher.decrypt(value, key);
		}
		printText(response, "Result: " +result+"\n\rwith Key: "+key);
	}

	private void processSha256(HttpServletRequest request, HttpServletResponse response) throws Exception{
		// Hashes `v` with SHA-256 and prints the base64 form of the digest.
		printText(response, "Result: " + Sha256.encryptBase64(request.getParameter("v")));
	}

	private void processPasswordEncryptor(HttpServletRequest request, HttpServletResponse response) throws Exception{
		// the server's key encrypts only for an administrator logged in to the console
		HttpSession session = request.getSession(false);
		// getSession(false) never creates a session, so an anonymous caller sees null here and is
		// refused with 401.
		Object loginUser = (session == null ? null : session.getAttribute("loginUser"));
		// The session attribute must be a User whose admin flag is exactly "Y"; any other type or
		// value is rejected.
		if(!(loginUser instanceof User) || !"Y".equals(((User)loginUser).getAdminYn())){
			printText(response, "Log in to the console as an administrator first.", HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}
		String plain = request.getParameter("t");
		if(StringUtils.isBlank(plain)){
			// `t` is read first and `text` only when `t` is blank.
			plain = request.getParameter("text");
		}
		// Encrypts with the same PasswordEncryptor that executeEmailContents and executeAppIcon
		// use to decrypt their parameters, so its output can be pasted into those URLs.
		String encrypted = MinkConfig.getConfig().getPasswordEncryptorObject().encrypt(plain);
		printText(response, "Plain text: " + plain + "\r\nEncrypted: " + encrypted);
	}

	private void printText(HttpServletResponse response, String text){
		printText(response, text, 200);
	}

	/**
	 * Content type and status are set before the writer is taken; a failure to write is only
	 * logged, so the caller cannot tell whether the text reached the client.
	 */
	private void printText(HttpServletResponse response, String text, int status){
		if(log.isTraceEnabled()) log.trace("MinkService.printText is called.");

		response.setContentType("text/plain");
		response.setStatus(status);

		try{
			PrintWriter writer = response.getWriter();
			writer.println(text);
		}catch(Exception e){
			log.error("Can't print messages to response. " + text, e);
		}
	}

	private void printServerVersion(HttpServletResponse response){
		if(log.isTraceEnabled()) log.trace("MinkService.printServerVersion is called.");

		Calendar cal = Calendar.getInstance();
		String versionInfo = "MiAPS Enterprise Server\nversion: 5.0.0\n"
		+getSerialNumber()
		+"Copyright 2008-"+cal.get(Calendar.YEAR)+" Example Corp.";
		printText(response, versionInfo);
	}

	/**
	 * 미리 로드된 라이센스 정보를 얻고 serial-number를 리턴한다.
	 */
	private String getSerialNumber(){
		// Starts empty so that a missing license, or any Throwable while reading it (a wrong
		// object type included), leaves the serial line out of the version text.
		String serialNumber  = "";
		
		try{
			Object licenseObj = MinkContextParam.MIAPS_LICENSE;
			if(licenseObj != null){
				serialNumber = "serial: " +((MiapsLicense)licenseObj).getSerialNumber()+"\n";
			}
		}catch(Throwable t){			
		}
		
		return serialNumber;
	}

	private void showHeaders(HttpServletRequest request){
		if(log.isTraceEnabled()) log.trace("MinkService.showHeaders is called.");
		Enumeration<?> enumHeaders = request.getHeaderNames();
		// Collects all headers into one buffer, one "> name: value" line each, so they appear as a
		// single log entry.
		StringBuffer sb = new StringBuffer("Http header: [\n");
		String headerName = null;
		String headerValue = null;
		while(enumHeaders.hasMoreElements()){
			headerName = (String)enumHeaders.nextElement();
			headerValue = request.getHeader(headerName);
			sb.append("\t> ").append(headerName);
			sb.append(": ").append(headerValue).append("\n");
		}
		sb.append("]");
		log.info(sb.toString());
	}

	/**
	 * 미봉 프로토콜과 구분하기 위한 구분자역활. 이 파라미터 명이 지정되면 프로토콜에 관련되기 전에 먼저 수행한다.
	 */
	private boolean checkIfMyBuilderIDE(HttpServletRequest request){
		String cmd = request.getParameter("cmd");
		// A parameter made only of whitespace does not count as set.
		if(cmd != null && cmd.trim().length() > 0) return true;
		return false;
	}

	/**
	 * multipart/form-data 형식으로 보내어진 경우, request 객체의 parameter value를 가져오지 못함. 그래서 맵 객체 형식으로 인자로 받는다.
	 * 미봉 프로토콜과 구분하기 위한 구분자역활. 이 파라미터 명이 지정되면 프로토콜에 관련되기 전에 먼저 수행한다.
	 */
	private boolean checkIfMyBuilderIDE(HashMap<String, Object> params){
		Object cmd = params.get("cmd");
		// Values that are not Strings, such as parsed file parts, never select the IDE route.
		if(cmd == null) return false;
		if(! (cmd instanceof String)) return false;

		if(((String)cmd).trim().length() > 0) return true;
		return false;
	}

	/**
	 * MyBuider-IDE에서 패킷을 보내는 경우 처리.
	 * 이 경우는 파리미터로 미봉 프로토콜의 정보를 보내기 때문에 이를 통해서 보내진다.
	 */
	private void executeMyBuilderIDEModule(HttpServletRequest request, HttpServletResponse response) throws Exception{
		if(log.isTraceEnabled()) log.trace("MinkService.executeMyBuilderIDEModule is called.");

		HashMap<String, Object> params = new HashMap<String, Object>();

		String key = null;
		String[] value = null;
		boolean isQueryKey = false;

		// Names are taken from the raw query string so that only query parameters, and not
		// form-body ones, get re-decoded below.
		List<String> queryParamNames = getQueryStringParamNames(request);

		String defaultEncoding = MinkConfig.getConfig().getDefaultEncoding();
		String queryEncoding = MinkConfig.getConfig().get("miaps.querystring.encoding", "UTF-8");
		boolean changeEncoding = false;
		// Re-decoding is needed only when the query-string encoding differs from the default
		// encoding; otherwise isQueryKey stays false for every key.
		if(!queryEncoding.equalsIgnoreCase(defaultEncoding)) changeEncoding = true;
		
		Enumeration<String> enumer = request.getParameterNames();
		while(enumer.hasMoreElements()){
			key = enumer.nextElement();

			value = request.getParameterValues(key);
			if(value == null || value.length == 0){
				if(log.isDebugEnabled()) log.debug(key + " is [null] or empty.");
				// null or empty string인 경우 KEY는 저장하지 않음.
				continue;
			}

			if(changeEncoding){
				isQueryKey = isFromQueryString(queryParamNames, key);
			}

			if(value.length == 1){
				// string
				if(log.isDebugEnabled()) log.debug(key +" = " + value[0]);
				if(isQueryKey){
					// Undoes a decode done with the wrong charset: with miaps.querystring.encoding
					// ISO-8859-1 and a UTF-8 default, the two characters "Ã©" turn back into bytes
					// C3 A9 and are re-read as "é".
					value[0] = new String(value[0].getBytes(queryEncoding), defaultEncoding);					
				}
				params.put(key, value[0]);
			}else{
				// String[]
				StringBuilder sb = new StringBuilder();
				for(String v: value){
					if(isQueryKey){
						v = new String(v.getBytes(queryEncoding), defaultEncoding);
					}
					sb.append(v).append(",");
				}
				if(log.isDebugEnabled()) log.debug(key +" = " + sb.toString());
				params.put(key, sb.toString());
			}
		}

		processMyBuilderIDEModule(params, request, response);
	}

	/**
	 * Splits on "&" and keeps the text before the first "=", or the whole token when there is
	 * none; "a=1&b&=3" yields [a, b]. Names stay percent-encoded and duplicates are kept.
	 */
	private List<String> getQueryStringParamNames(HttpServletRequest request){
		String q = request.getQueryString();
		if(log.isDebugEnabled()) log.debug("query-string: "+q);
		List<String> paramNames = new ArrayList<String>();
		if(q != null && q.trim().length() > 0){
			int pos = 0;
			String keyValue = null;
			StringTokenizer token = new StringTokenizer(q, "&");
			String key = null;
			while(token.hasMoreTokens()){
				keyValue = token.nextToken();
				pos = keyValue.indexOf("=");
				if(pos < 0){
					key = keyValue.substring(0, keyValue.length());
				}else{
					key = keyValue.substring(0, pos);
				}
				if(key != null && key.trim().length() > 0){
					paramNames.add(key);
				}
			}
			return paramNames;
		}else{
			return paramNames;
		}
	}

	/**
	 * Exact, case-sensitive linear search; an empty or null list matches nothing.
	 */
	private boolean isFromQueryString(List<String> queryParamNames, String paramName){
		if(queryParamNames != null && queryParamNames.size() > 0){
			for(String s: queryParamNames){
				if(paramName.equals(s)) return true;
			}
		}
		return false;
	}

	/**
	 * 클라이언트로부터 전송된 바이너리 데이터를 문서뷰어서버에 보내고 응답 데이터를 씀.
	 * 잘못된 요청이 들어오거나 여타 예외 시에도 Socket은 반드시 종료처리 해야 함.
	 */
	private void excuteDocumentViewerServer(HttpServletRequest request, HttpServletResponse response, String what) {
		if(log.isTraceEnabled()) log.trace("MinkService.executeDocumentViewerServer is called.");

		if(StringUtils.isBlank(what)){
			log.error("Can't execute document viewer server. 'what' is not set.");
			return;
		}

		if(log.isInfoEnabled()) log.info("Ducument Server is requested for what={}", what);

		// Converted with the platform charset, so the length in the header counts bytes, not
		// characters.
		byte[] btRequestData = what.getBytes();
		// first byte: packet type, then the decimal body length (up to 10 characters)
		byte[] btHeader = new byte[11];

		InetAddress ia = null;
		Socket soc = null;
		OutputStream sockout = null;
		OutputStream out = null;
		InputStream sockin = null;
		try{
			int nLen = btRequestData.length;

			ia = InetAddress.getByName(MinkConfig.getConfig().getDocumentServerDomain());
			soc = new Socket(ia, MinkConfig.getConfig().getDocumentServerPort());
			// The configured timeout is in seconds; the socket expects milliseconds, so 30 becomes
			// 30000.
			soc.setSoTimeout(MinkConfig.getConfig().getDocumentServerTimeout() * 1000);

			sockout = soc.getOutputStream();
			// 요청 패킷 보냄
			String sHeader = String.format("%c%d", 'R', nLen);
			byte[] btTemp = sHeader.getBytes();
			System.arraycopy(btTemp, 0, btHeader, 0, btTemp.length);

			sockout.write(btHeader, 0, btHeader.length);
			sockout.write(btRequestData, 0, btRequestData.length);
			sockout.flush();

			sockin = soc.getInputStream();

			// 응답 패킷 읽어서 client에 보냄.
			out = response.getOutputStream();
			int nRead = 0;
			
			while(true){
				// Reuses the same 11-byte array, overwriting the request header with the start of
				// the next response header.
				nRead = sockin.read(btHeader);
				if(nRead < 0){
					// stream ends
					break;
				}

				// no data available yet; wait and retry
				if(nRead == 0){
					Thread.sleep(100);
					continue;
				}

				// IOUtils.read keeps reading until the array is full or the stream ends, so a
				// header split across TCP segments is still assembled; fewer than 11 bytes means
				// the stream closed mid-header.
				int nHeadRead = nRead + IOUtils.read(sockin, btHeader, nRead, btHeader.length - nRead);
				if(nHeadRead < btHeader.length){
					// stream ends inside header
					break;
				}

				// 수신헤더전송
				out.write(btHeader);
				
				String headerText = new String(btHeader, 1, 10);
				// trim also strips the zero padding, because it removes every character up to
				// U+0020; a non-numeric length makes parseInt throw, and the outer catch ends the
				// relay.
				headerText = headerText.trim();
				int nBodySize = Integer.parseInt(headerText);

				if(btHeader[0] != 'C'){
					// data transfer
					int nTemp = 0;
					// Reads are capped at the remaining body length so the next packet's header is
					// never consumed as body.
					int nRcvSize = 1024;
					if(nBodySize < nRcvSize){
						nRcvSize = nBodySize;
					}

					byte[] chunk = new byte[nRcvSize];
					while(nTemp < nBodySize){
						nRead = sockin.read(chunk);
						if(nRead < 0){
							// stream closed
							break;
						}

						// no data available yet; wait and retry
						if(nRead == 0){
							Thread.sleep(100);
							continue;
						}

						out.write(chunk, 0, nRead);
						out.flush();

						nTemp += nRead;
						// Example for a 2500-byte body: reads of 1024 and 1024 leave 452, so the
						// array shrinks to 452 and the last read ends exactly at 2500; a 0-byte
						// body skips the loop.
						if((nTemp + nRcvSize) > nBodySize){
							nRcvSize = nBodySize - nTemp;
							if(nRcvSize > 0) chunk = new byte[nRcvSize];
						}
					}

					// An 'E' packet's body has already been relayed to the client before the loop
					// stops.
					if(btHeader[0] == 'E'){
						if(log.isInfoEnabled()) log.info("Error packet from document server.");
						break;
					}
				}else{
					// body 데이터 처리
					// receive data
					int nRcvSize = 1024;
					byte[] chunk = new byte[nRcvSize];
					nRead = sockin.read(chunk);
					if(nRead < 0){
						break;
					}
					// no data available yet; wait and retry
					if(nRead == 0){
						Thread.sleep(100);
						continue;
					}

					out.write(chunk, 0, nRead);
					out.flush();

					// respond
					sHeader = String.format("%c%d", 'C', 0);
					btTemp = sHeader.getBytes();
					// Clears the old header first so the reply is 'C', '0' and nine zero bytes.
					Arrays.fill(btHeader, (byte)0);
					System.arraycopy(btTemp, 0, btHeader, 0, btTemp.length);
					sockout.write(btHeader, 0, btHeader.length);
					if(log.isInfoEnabled()) log.info("Close packet from document server.");
					break;
				}
			}

		}catch(Exception ex){
			log.error("Can't execute document viewer server.", ex);
		}finally{
			try{
				// Both directions are shut down before close on every path, error included; the
				// response stream is left for the container to finish.
				if(soc != null){
					soc.shutdownInput();
					soc.shutdownOutput();
					soc.close();
				}
			}catch(Exception ex2){
				log.error("Can't shutdown input/output stream.", ex2);
			}
		}
	}

	/**
	 * 프로토콜 패킷을 처리한다.
	 * mink-ide로부터 보내진 패킷은 req객체를 세팅해서 파라미터로 보낸다.
	 */
	private void executeModule(HttpServletRequest request,
			HttpServletResponse response,
			String clientType,
			byte[] reqData) throws Exception {

		byte[] requestContents = null;
		byte[] responseContents = null;
		long startTm = System.currentTimeMillis();
		long endTm = startTm;
		try{
			if(log.isTraceEnabled()) log.trace("MinkService.executeModule is called.");

			List<Attachment> attachments = new ArrayList<Attachment>();

			String contentEncoding = request.getHeader("Content-Encoding");
			if(log.isDebugEnabled()) log.debug("clientType="+clientType+", contentEncoding=" + contentEncoding);

			if(reqData == null){
				if(log.isInfoEnabled()) log.info("Request is from mobile device.");
				reqData = getContent(request, contentEncoding, attachments);
				if(reqData == null || reqData.length == 0){
					// An empty decoded body is answered with a 400 and the engine is never
					// created.
					systemError(response, "Received empty content. Returning a BAD REQUEST code to the client.", null);
					return;
				}
			}else{
				if(log.isInfoEnabled()) log.info("Request is from MiAPS IDE.");
			}

			// Assigned before the engine runs so the finally block can log the request even if
			// execution throws; when getContent itself throws, the log shows <NULL>.
			requestContents = reqData;

			if(log.isInfoEnabled()) log.info("Request=\n" + new String(reqData, MinkConfig.getConfig().getDefaultEncoding()));

			response.setContentType("text/plain");

			if(log.isInfoEnabled()) log.info("Create new engine...");
			MinkEngine engine = new MinkEngine();

			if(log.isInfoEnabled()) log.info("MinkEngine will be executed.");
			// When initialize returns false, execute is skipped but whatever getResponse returns
			// is still written back.
			if(engine.initialize(reqData, clientType, attachments)){
				String pathInfo = request.getPathInfo();
				// A path info of only "/" is treated as absent.
				if(StringUtils.isNotBlank(pathInfo) && !"/".equals(pathInfo)){
					engine.setPathInfo(pathInfo);
				}
				engine.setHttpServletRequest(request);
				engine.setHttpServletResponse(response);
				engine.execute();
			}

			if(log.isInfoEnabled()) log.info("Writting response contents...");
			responseContents = engine.getResponse();
			// The response is encoded with the same Content-Encoding value the request arrived
			// with.
			setResponseContent(request, response, responseContents, contentEncoding, clientType);

			response.setStatus(200);

			if(log.isInfoEnabled()) log.info("End of a service process.");
		}finally{
			// Runs whether the call succeeded or threw: it writes the protocol log and resets all
			// five LogContext values to null.
			endTm = System.currentTimeMillis();
			if(protocolLog.isInfoEnabled()){
				logProtocol(startTm, endTm, requestContents, responseContents);
			}
			LogContext.setDeviceId(null);
			LogContext.setUserNo(null);
			LogContext.setGrpId(null);
			LogContext.setUserId(null);
			LogContext.setTargetUrl(null);
		}
	}

	/**
	 * request와 response 컨텐츠에 대해서 logging.
	 * @param startTm 시작시간
	 * @param endTm 종료시간
	 * @param req 요청패킷
	 * @param res 응답패킷
	 */
	private void logProtocol(long startTm, long endTm, byte[] req, byte[] res){
		// A new SimpleDateFormat is made per call, and a charset failure puts the exception
		// message in place of the body text.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String enc = MinkConfig.getConfig().getDefaultEncoding();
		String reqData = null;
		try{
			reqData = (req == null) ? "<NULL>" : new String(req, enc);
		}catch(Exception e){
			reqData = e.getMessage();
			if(log.isWarnEnabled()) log.warn("Can't convert byte[] to String of reqData. Cause={}", reqData);
		}
		String resData = null;
		try{
			resData = (res == null) ? "<NULL>" : new String(res, enc);
		}catch(Exception e){
			resData = e.getMessage();
			if(log.isWarnEnabled()) log.warn("Can't convert byte[] to String of resData. Cause={}", resData);
		}

		StringBuilder sb = new StringBuilder();
		sb.append("[SDT] ").append(startTm > 0 ? sdf.format(new Date(startTm)) : "N/A").append("\r\n");
		sb.append("[EDT] ").append(endTm > 0 ? sdf.format(new Date(endTm)) : "N/A").append("\r\n");
		sb.append("[REQ] ").append(reqData).append("\r\n");
		sb.append("[RES] ").append(resData).append("\r\n");
		protocolLog.info(sb.toString());
	}

	/**
	 * 서버요청 컨텐츠를 불러들인다.
	 * @return 요청 데이터
	 * @throws Exception
	 */
	private byte[] getContent(HttpServletRequest httpRequest, 
			String contentEncoding, 
			List<Attachment> attachments) throws Exception{
		if(log.isTraceEnabled()) log.trace("MinkService.getContent is called.");
		
		byte[] requestData = null;
		InputStream in = null;
		try{
			in = processAttachment(httpRequest, attachments);

			int contentLength = httpRequest.getContentLength();
			// An unknown or zero Content-Length falls back to 4096 as the length handed to
			// IOTools.readContent.
			if(contentLength <= 0) contentLength = 4096;

			if(StringUtils.isNotBlank(contentEncoding)){
				if(contentEncoding.equals("gzip")){
					in = new GZIPInputStream(in);
				} else if(contentEncoding.equals("deflate")){
					in = new InflaterInputStream(in);
				} else if(contentEncoding.equals("defdes")
						|| "plain/encrypted".equals(contentEncoding)
						|| "def/encrypted".equals(contentEncoding)
						|| "defaes".equals(contentEncoding)
						|| "defaes128".equals(contentEncoding)
						|| "defaes256".equals(contentEncoding)
						|| "defseed".equals(contentEncoding)
						){
					InputStream inTemp = in;
					byte[] btDes3 = null;
					try{
						String encodingSessionId = httpRequest.getHeader("Encoding-Session-Id");
						// The encrypted kinds are read whole here, before decryption.
						btDes3 = IOTools.readContent(inTemp, contentLength);
						if("plain/encrypted".equals(contentEncoding)){
							// Without an inflate step the decrypted bytes are returned directly.
							return ProtocolEncryptorHelper.decrypt(btDes3, encodingSessionId, httpRequest);
						}else if("def/encrypted".equals(contentEncoding)){
							byte[] btInflated =  inflateData(btDes3, httpRequest);
							return ProtocolEncryptorHelper.decrypt(btInflated, encodingSessionId, httpRequest);
						}else if("defdes".equals(contentEncoding)){
							byte[] btDecrypted = ProtocolEncryptorHelper.decrypt(btDes3, encodingSessionId, httpRequest);
							return inflateData(btDecrypted, httpRequest);
						}else{
							// Only the defaes, defaes128, defaes256 and defseed kinds reach this
							// branch; passing the encoding name lets the helper pick the cipher.
							byte[] btDecrypted = ProtocolEncryptorHelper.decrypt(btDes3, encodingSessionId, httpRequest, contentEncoding);
							return inflateData(btDecrypted, httpRequest);
						}
					}catch(Exception e){
						// Protocol parsing failures are logged only when
						// miaps.protocol.parsing_exception.print_log is true, other failures
						// always are, and in both cases the exception is rethrown.
						if((!(e instanceof UnhandledProtocolException))
								|| MinkConfig.getConfig().getBoolean("miaps.protocol.parsing_exception.print_log", false)){
							log.error("Can not decrypt request data. Cause Exception={} \nbtDes3Base64={}"
									, e.getMessage(), btDes3 == null ? "<NULL>" : Base64.encodeBase64String(btDes3));
						}
						throw e;
					}finally{
						// Closes the stream before the early return takes effect.
						if(inTemp != null) inTemp.close();
					}

				} else if("defxecure".equals(contentEncoding)){
					// Given no body bytes, the helper reads the request itself and returns the
					// decrypted data.
					return ProtocolEncryptorHelper.decrypt(null, null, httpRequest, contentEncoding);
				} else{
					String msg = "Invalid encoding type - " + contentEncoding;
					log.error(msg);
					throw new IOException(msg);
				}

				// re-set content length
				String uncompressedContentLength = httpRequest.getHeader("Uncompressed-Content-Length");
				if(StringUtils.isNotBlank(uncompressedContentLength)){
					contentLength = Integer.parseInt(uncompressedContentLength);
				}else{
					contentLength = 4096;
				}
			}else{
				boolean nonEncryptedAllowd = MinkConfig.getConfig().getBoolean("nonencrypted.clientdata.allowed", false);
				if(!nonEncryptedAllowd){
					String msg = "Non-encrypted client data is not allowed.";
					log.error(msg);
					throw new IOException(msg);
				}
			}

			// Reads the raw stream when no encoding header is present, or the gzip or inflate
			// wrapper stream otherwise.
			requestData = IOTools.readContent(in, contentLength);
		}finally{
			if(in != null) in.close();
		}

		return requestData;
	}

	/**
	 * Attachment 흐름을 갖는 inputSream을 리턴.
	 * @param attachments 첨부파일 정보를 취득하기 위한 참조 객체
	 * @throws IOException
	 */
	private InputStream processAttachment(HttpServletRequest request, 
			List<Attachment> attachments) throws IOException {
		String boundary = request.getHeader("Mink-Attachment-Boundary");
		if(StringUtils.isBlank(boundary)){
			if(log.isInfoEnabled()) log.info("Attachment boundary is not set.");
			return request.getInputStream();
		}

		if(log.isInfoEnabled()) log.info("Attachment boundary = "+boundary);
		// The delimiter written between parts is the header value with "--" in front, so "abc"
		// becomes "--abc".
		boundary = "--"+boundary;
		return ProtocolHandler.getInputStreamAndAttachments(request, boundary, attachments);
	}

	/**
	 * Encodes the engine's answer to mirror the request encoding. A null answer writes nothing. A
	 * blank encoding writes raw bytes with their exact length; otherwise the encoding is echoed in
	 * Accept-Encoding and Content-Encoding, and the length before encoding is sent as
	 * Uncompressed-Content-Length.
	 */
	private void setResponseContent(HttpServletRequest request,
			HttpServletResponse response,
			byte[] responseContent,
			String contentEncoding,
			String clientType) throws IOException{
		if(log.isTraceEnabled()) log.trace("MinkService.setResponseContent is called.");

		if(responseContent == null){
			String msg = "Response content is null.";
			log.info(msg);
			return;
		}

		OutputStream out = null;
		try{
			out = response.getOutputStream();
			int uncompressedContentLength = responseContent.length;

			if(log.isInfoEnabled()){
				log.info("Response header >> Accept-Encoding: " + contentEncoding);
				log.info("Response header >> Content-Encoding: " + contentEncoding);
				log.info("Response header >> Uncompressed-Content-Length: " + uncompressedContentLength);
			}
			if(StringUtils.isBlank(contentEncoding)){
				response.setContentLength(uncompressedContentLength);
				out.write(responseContent);
				out.flush();
			}else{
				response.setHeader("Accept-Encoding", contentEncoding);
				response.setHeader("Content-Encoding", contentEncoding);
				response.setHeader("Uncompressed-Content-Length", String.valueOf(uncompressedContentLength));

				// Cipher kinds: defdes, defaes, defaes128, defaes256 and defseed compress before
				// encrypting; plain/encrypted and defxecure only encrypt; def/encrypted encrypts
				// and then compresses, the inverse of the inflate-then-decrypt order getContent
				// applies.
				if("defdes".equals(contentEncoding)
						|| "plain/encrypted".equals(contentEncoding)
						|| "def/encrypted".equals(contentEncoding)
						|| "defaes".equals(contentEncoding)
						|| "defaes128".equals(contentEncoding)
						|| "defaes256".equals(contentEncoding)
						|| "defseed".equals(contentEncoding)
						|| "defxecure".equals(contentEncoding)){
					if("defdes".equals(contentEncoding)
							|| "defaes".equals(contentEncoding)
							|| "defaes128".equals(contentEncoding)
							|| "defaes256".equals(contentEncoding)
							|| "defseed".equals(contentEncoding)){
						// cipher encrytped data는 압축할 수 없다.
						responseContent = deflateData(responseContent, uncompressedContentLength); 
					}
					responseContent = encryptData(responseContent, request, contentEncoding);
					if("def/encrypted".equals(contentEncoding)){
						// def/encrypted: 암호화 후 압축
						response.setHeader("Uncompressed-Content-Length", String.valueOf(responseContent.length));
						responseContent = deflateData(responseContent, responseContent.length); 
					}
				}else if("deflate".equals(contentEncoding)){ 
					responseContent = deflateData(responseContent, uncompressedContentLength); 
				}else if("gzip".equals(contentEncoding)){ // not implemented yet
					responseContent = gzipData(responseContent);
				}else{
					String msg = "Un-supported encoding type - "+contentEncoding;
					log.error(msg);
					throw new IOException(msg);
				}

				// Content-Length carries the final encoded size, not the original one.
				int compressedLength = responseContent.length;
				response.setContentLength(compressedLength);
				if(log.isDebugEnabled()) log.debug("Writing response content. length="+compressedLength);
				out.write(responseContent);
				out.flush();
			}
		}finally{
			// The response stream is closed on every path, including after an encoding error.
			if(out != null) out.close();
		}
	}

	private byte[] gzipData(byte[] data){
		if(log.isTraceEnabled()) log.trace("MinkService.gzipData is called.");
		if(log.isInfoEnabled()) log.info("Compress data with gzip.");
		log.error("Not implemented yet!!!");
		return data;
	}

	/**
	 * Uses the Deflater default zlib wrapper, matching the Inflater in inflateData and the
	 * InflaterInputStream in getContent. finish() before the loop makes deflate run until all
	 * input is flushed, and end() frees the native state. The uncompressed length only sizes the
	 * buffer's initial capacity.
	 */
	private byte[] deflateData(byte[] data, int uncompressedContentLength){
		if(log.isTraceEnabled()) log.trace("MinkService.deflateData is called.");

		Deflater compressor = new Deflater();
		compressor.setLevel(Deflater.DEFAULT_COMPRESSION);
		compressor.setInput(data);
		compressor.finish();
		int count = 0;
		byte[] buf = new byte[4096];
		ByteArrayOutputStream bos = new ByteArrayOutputStream(uncompressedContentLength);
		while(!compressor.finished()) {
			count = compressor.deflate(buf);
			bos.write(buf,0,count);
		}
		compressor.end();
		data = bos.toByteArray();

		if(bos != null) try{bos.close();}catch(Exception ee){}
		return data;
	}

	/**
	 * Inflates with the zlib wrapper; a corrupt stream is rethrown as an
	 * UnhandledProtocolException, which systemError then reports with a generic message.
	 */
	private byte[] inflateData(byte[] data, HttpServletRequest request) throws Exception{
		if(log.isTraceEnabled()) log.trace("MinkService.inflateData is called.");

		byte[] decompressedData = null;

		Inflater inflater = new Inflater();
		inflater.setInput(data);

		byte[] buffer = new byte[4096];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		int size = 0;
		try{
			while(!inflater.finished()){
				size = inflater.inflate(buffer);
				// inflate returns 0 when it needs more input or a dictionary, so truncated data
				// yields the part already inflated instead of looping forever.
				if(size == 0) break;
				baos.write(buffer, 0, size);
			}
			decompressedData = baos.toByteArray();
		}catch(Exception e){
			String msg = "REQUEST_DATA_INFLATE_ERROR Inflater="+inflater;
			if(MinkConfig.getConfig().getBoolean("miaps.protocol.parsing_exception.print_log", false)){
				// The full header and byte dump is added only when
				// miaps.protocol.parsing_exception.print_log is true.
				msg = getRequestLogMessage(msg, e, data, request);
				log.error(msg);
			}
			throw new UnhandledProtocolException(msg, e);
		}finally{
			inflater.end();
			if(baos != null) try{baos.close();}catch(Exception ee){}
		}

		return decompressedData;
	}

	/**
	 * 압축해제 또는 암호화 해제 시 에러 발생 시 로그를 남기기 위해서 데이터를 문자열로 표시함
	 * @param msg 로그 메시지
	 */
	public static String getRequestLogMessage(String msg, Exception e, byte[] data, HttpServletRequest request){
		StringBuilder sb = new StringBuilder(
				(msg == null ? "<NULL>" : msg)+"\nCause="
				+(e == null ? "<NULL>" : e.getMessage())+"\n");

		sb.append("Headers=\n");
		Enumeration<String> henum = request.getHeaderNames();
		while(henum.hasMoreElements()){
			String nm = henum.nextElement();
			String val = request.getHeader(nm);
			sb.append("\t").append(nm).append("=").append(val).append("\n");
		}

		sb.append("Data=[");
		if(data != null){
			for(int i = 0; i < data.length; i++){
				if(i > 0) sb.append(",");
				// A newline starts before every 50th byte, so bytes {-1, 0, 5} print as "\n-1,0,5"
				// and a new line starts before index 50, 100 and so on.
				if(i % 50 == 0) sb.append("\n");
				sb.append(data[i]);
			}
		}else{
			sb.append("NULL");
		}
		sb.append("\n]");

		return sb.toString();
	}

	/**
	 * Any cipher failure becomes an unchecked IllegalStateException, so encoding stops and service
	 * turns it into a 400.
	 */
	private byte[] encryptData(byte[] data, HttpServletRequest request, String contentEncoding){
		if(log.isTraceEnabled()) log.trace("MinkService.encryptData is called.");
		try{
			data = ProtocolEncryptorHelper.encrypt(data, request, contentEncoding);
		}catch(Exception e){
			String msg = "Can't encrypt response data.";
			log.error(msg, e);
			throw new IllegalStateException(msg, e);
		}
		return data;
	}

	/**
	 * A null message becomes "Unknown error."; an UnhandledProtocolException gets a generic
	 * message and is logged only when the print_log flag is set; the client always gets a 400 with
	 * the message as its text.
	 */
	private void systemError(HttpServletResponse response, String msg, Throwable t){
		if(log.isTraceEnabled()) log.trace("MinkService.systemError is called.");
		if(msg == null) msg = "Unknown error.";
		if(t instanceof UnhandledProtocolException) msg = "Can not decode/decrypt reqeust data.";
		if((!(t instanceof UnhandledProtocolException))
				|| MinkConfig.getConfig().getBoolean("miaps.protocol.parsing_exception.print_log", false)){
			if(t == null){
				log.error(msg);
			}else{
				log.error(msg, t);
			}
		}

		try{
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, msg); // error code 400
		}catch(IOException e){
			log.error("Error sending a BAD REQUEST code to the client.", e);
		}
	}

	/**
	 * The whole body is parsed first; a non-blank String `cmd` field sends the form fields to the
	 * IDE route, and any other upload only echoes the received file parameters.
	 */
	private void executeMultipartFormData(HttpServletRequest request, HttpServletResponse response) 
	throws Exception{
		if(log.isTraceEnabled()) log.trace("MinkService.executeMultipartFormData is called.");

		if(log.isTraceEnabled()) log.trace("Create MultipartFormData");
		MultipartFormData mfd = new MultipartFormData(); 

		if(log.isTraceEnabled()) log.trace("Parse MultipartFormData");
		mfd.parse(request);
		if(log.isTraceEnabled()) log.trace("Parse end MultipartFormData");

		HashMap<String, Object> params = mfd.getParameters();
		if(checkIfMyBuilderIDE(params)){
			processMyBuilderIDEModule(params, request, response);
		}else{
			processFileUpload(mfd.getFileParameters(), response);
		}
	}

	/**
	 * file upload일 처리.
	 * 받은 파일 파라미터들을 key=value 형식의 줄 단위로 text/html로 전송한다.
	 * @throws IOException
	 */
	private void processFileUpload(HashMap<String, Object> fileParams, HttpServletResponse response) throws IOException {
		if(log.isTraceEnabled()) log.trace("MinkService.processFileUpload is called.");

		try{
			Iterator<String> iter = fileParams.keySet().iterator();
			String key = null;
			Object value = null;
			if(log.isTraceEnabled()) log.trace("Create Result string");
			StringBuilder sbOut = new StringBuilder();
			while(iter.hasNext()){
				key = iter.next();
				value = fileParams.get(key);
				if(value instanceof String){
					sbOut.append(key).append("=").append(value).append("\n");
					continue;
				}
				if(value instanceof String[]){
					String[] values = (String[])value;
					for(String v: values){
						sbOut.append(key).append("=").append(v).append("\n");
					}
					continue;
				}

				sbOut.append(key).append("=").append(value.toString()).append("\n");
			}

			if(log.isDebugEnabled()) log.debug("FileUpload response: " + sbOut.toString());

			String enc = MinkConfig.getConfig().getDefaultEncoding();

			// The charset is set both in the header and on the response so the writer encodes with
			// the configured default encoding.
			response.setHeader("Content-Type", "text/html; charset="+enc); 

			response.setCharacterEncoding(enc);
			response.getWriter().print(sbOut.toString());
		}catch(Exception e){
			log.error("Can't process uploading files.", e);
			response.getWriter().print("ERROR: "+e.getMessage()+"\n");
		}
	}

	/**
	 * 파라미터로부터 프로토콜 xml text를 생성하여 실행한다.
	 * 프로토콜 mode정보(runclass, select, execute)는 classid가 지정되어 있으면 unitmode 파라미터를 사용하고, 그렇지 않으면 classname, agenturl, cmd 값으로 결정한다.<br/>
	 * @param params 입력된 파라미터 정보
	 * @throws Exception
	 */
	private void processMyBuilderIDEModule(HashMap<String, Object> params, HttpServletRequest request, HttpServletResponse response) 
	throws Exception{
		if(log.isTraceEnabled()) log.trace("MinkService.processMyBuilderIDEModule is called.");

		// `command` is removed so it never becomes a protocol parameter.
		String command = (String)params.remove("command");
		if(log.isTraceEnabled()) log.trace("command="+command);

		// uid, cmd, sql and password are read without removal, so they stay in the map and are
		// also emitted as named parameters below, except sql in select or execute mode.
		String uid = getFrom(params, "uid");
		String cmd = getFrom(params, "cmd");		// select, execute(default)
		String sql = getFrom(params, "sql");		// SQL 문장...

		// The session and refId values are fixed strings.
		String session = "session";			// nomeaning
		String version = "1.1";
		// These fields are removed because they become attributes of the mink, cmd or unit
		// elements instead of parameters.
		String deviceid = removeFrom(params, "deviceid");
		String time = removeFrom(params, "time");
		String password = getFrom(params, "password");
		String refId = "1";					// nomeaning

		String autocommit = removeFrom(params, "autocommit");
		String target = removeFrom(params, "target");
		String classid = removeFrom(params, "classid");
		String unitMode = removeFrom(params, "unitmode");
		String classname = removeFrom(params, "classname");
		String methodname = removeFrom(params, "methodname");
		String agenturl = removeFrom(params, "agenturl");

		// 설정값으로 대체...
		if(uid == null || uid.length() <= 0) uid = MinkConfig.getConfig().get("miaps.test.user.id");
		if(deviceid == null || deviceid.length() <= 0) deviceid = MinkConfig.getConfig().get("miaps.test.device.id");
		// 시간이 지정되지 않으면 현재 일시(yyyyMMddHHmmss)
		if(time == null || time.length() <= 0) time = getCurrentDateTime();
		if(password == null || password.length() <= 0) password = MinkConfig.getConfig().get("miaps.test.password");

		if(autocommit == null || autocommit.length() <= 0) autocommit = MinkConfig.getConfig().get("miaps.default.auto.commit");
		if(target == null || target.length() <= 0) target = MinkConfig.getConfig().get("miaps.default.target");

		if(StringUtils.isBlank(classid)){
			classid = "miapsService"; // default

			// With a classname, an empty methodname takes miaps.default.methodname.
			if(classname != null && classname.length() > 0){
				// classname이 지정되면 무조건 runclass임.
				if(methodname == null || methodname.length() <= 0){
					// set default methodname
					methodname = MinkConfig.getConfig().get("miaps.default.methodname");
				}
				unitMode = "runclass";
			}else if(agenturl != null && agenturl.length() > 0){
				// agenturl이 지정되면 무조건 runclass임.
				unitMode = "runclass";
			}else if("select".equalsIgnoreCase(cmd)){
				unitMode = "select";
			}else{
				unitMode = "execute";		// default
			}
		}

		StringBuilder minkXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		// Attribute values from the request are XML-escaped; session and version are fixed
		// strings.
		minkXml.append(String.format("<mink session=\"%1$s\" version=\"%2$s\" deviceid=\"%3$s\" time=\"%4$s\" userid=\"%5$s\" password=\"%6$s\">\n"
				, session, version, StringEscapeUtils.escapeXml10(deviceid), StringEscapeUtils.escapeXml10(time), StringEscapeUtils.escapeXml10(uid), StringEscapeUtils.escapeXml10(password)));
		minkXml.append(String.format("\t<cmd classid=\"%1$s\" refid=\"%2$s\" autocommit=\"%3$s\" target=\"%4$s\">\n"
				, StringEscapeUtils.escapeXml10(classid), refId, StringEscapeUtils.escapeXml10(autocommit), StringEscapeUtils.escapeXml10(target)));
		minkXml.append(String.format("\t\t<unit mode=\"%1$s\" refid=\"%2$s\">\n", StringEscapeUtils.escapeXml10(unitMode), refId));


		// runclass emits classname, methodname and agenturl as named parameters when they are not
		// blank.
		if("runclass".equals(unitMode)){
			if(classname != null && classname.trim().length() > 0){
				appendParameter(minkXml, "classname", classname);
			}
			if(methodname != null && methodname.trim().length() > 0){
				appendParameter(minkXml, "methodname", methodname);
			}
			if(agenturl != null && agenturl.trim().length() > 0){
				appendParameter(minkXml, "agenturl", agenturl);
			}
		}else if("select".equals(unitMode)){
			// unit-param에 SQL을 기록함
			minkXml.append("\t\t\t<param mode=\"in\" type=\"table\"><![CDATA[").append(sql).append("]]></param>\n");
		}else if("execute".equals(unitMode)){
			// unit-param에 SQL을 기록함
			minkXml.append("\t\t\t<param mode=\"in\" type=\"string\"><![CDATA[").append(sql).append("]]></param>\n");
		}

		Iterator<String> iter = params.keySet().iterator();
		String k = null;
		String v = null;
		while(iter.hasNext()){
			k = iter.next();
			// The SQL was already written as the unit's unnamed parameter, so it is not repeated.
			if("sql".equals(k) && ("select".equals(unitMode) || "execute".equals(unitMode))) continue;

			v = (String)params.get(k);

			appendParameter(minkXml, k, v);
		}

		minkXml.append("\t\t</unit>\n");
		minkXml.append("\t</cmd>\n");
		minkXml.append("</mink>\n");

		if(log.isDebugEnabled()) log.debug("Request xml:\n"+minkXml);

		// Encoded with the configured default encoding and passed as reqData, which makes
		// executeModule skip body decoding and use the client type "miaps-ide".
		byte[] btRcv = minkXml.toString().getBytes(MinkConfig.getConfig().getDefaultEncoding());

		executeModule(request, response, "miaps-ide", btRcv);
	}

	private String getFrom(HashMap<String, Object> params, String key){
		// Reads without removing, so the key still reaches the generic parameter loop.
		return (String)params.get(key);
	}

	private String removeFrom(HashMap<String, Object> params, String key){
		// Removing the key keeps it out of the generic parameter loop.
		return (String)params.remove(key);
	}

	/**
	 * yyyyMMddHHmmss 패턴의 현재 일시를 취득
	 * @return 예: 20120702191122
	 */
	private String getCurrentDateTime(){
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		return f.format(new Date());
	}

	/**
	 * string 타입의 in 파라미터를 추가한다. args: name, value
	 */
	private void appendParameter(StringBuilder minkXml, Object... args){
		// args[0] is the name and is escaped for the attribute; args[1] goes through cdataText
		// inside CDATA, and String.valueOf turns a null into the text "null".
		minkXml.append(String.format("\t\t\t<param name=\"%1$s\" mode=\"in\" type=\"string\"><![CDATA[%2$s]]></param>\n",
				StringEscapeUtils.escapeXml10(String.valueOf(args[0])), MiapsResultConverter.cdataText(String.valueOf(args[1]))));
	}

	@Override
	public void destroy() {
		super.destroy();		
	}

	private void executeEwsContents(HttpServletRequest request, HttpServletResponse response) {
		if(log.isTraceEnabled()) log.trace("Extract EWS content.");

		// Inline mode depends only on whether `i` is present, so i= with an empty value is inline
		// too.
		String inline = request.getParameter("i");
		String content = request.getParameter("c");
		boolean isInline = inline != null;
		if(StringUtils.isBlank(content)){
			systemError(response, "EWS Empty content(c) parameter...", null);
			return;
		}

		MiapsEwsConnector ewsConnector = new MiapsEwsConnector();
		ewsConnector.downloadEwsContents(request, response, content, isInline);
	}

	/**
	 * Serves an email attachment. AUTH, USER, INDEX and F are required; V and P are optional.
	 * AUTH, F and P arrive encrypted and are decrypted with the configured PasswordEncryptor. USER
	 * has the form userNo-accountId, so "17-3" gives user 17 and account 3. Validation failures
	 * produce an HTML error page rather than a 400.
	 */
	private void executeEmailContents(HttpServletRequest request, HttpServletResponse response){
		if(log.isTraceEnabled()) log.trace("Extract email content.");

		String uid = request.getParameter("AUTH");
		String userAccount = request.getParameter("USER");
		String attachIdx = request.getParameter("INDEX");
		String uidValidity = request.getParameter("V");
		String folderPath = request.getParameter("F");
		String emailPw = request.getParameter("P");
		String userNo = null;
		long accountId = -1;
		int attachmentIndex = 0;

		if(log.isDebugEnabled()){
			String msg = new StringBuilder("user-account: ").append(userAccount).append(", folder: ").append(folderPath)
			.append(", uid: ").append(uid).append(", uidValidity: ").append(uidValidity)
			.append(", attachid: ").append(attachIdx)
			.append(", pw: ").append(emailPw == null ? null : "****").toString();
			log.debug(msg);
		}

		try{
			if(StringUtils.isBlank(uid) || StringUtils.isBlank(userAccount) 
					|| StringUtils.isBlank(attachIdx) || (StringUtils.isBlank(folderPath))){
				String msg = "Request parameters are not valid. needed: uid, userid, part index, folder name.";
				log.error(msg);
				printErrorPage(request, response, msg, null);
				return ;
			}

			try{attachmentIndex = Integer.parseInt(attachIdx);}
			catch(NumberFormatException e){
				String msg = "Request parameter INDEX is not a valid number. " + attachIdx;
				log.error(msg, e);
				printErrorPage(request, response, msg, e);
				return;
			}

			PasswordEncryptor encryptor = MinkConfig.getConfig().getPasswordEncryptorObject();
			// Form decoding turns "+" in the encrypted text into spaces, so spaces are restored to
			// "+" before decryption.
			uid = encryptor.decrypt(spaceToPlus(uid));
			folderPath = encryptor.decrypt(spaceToPlus(folderPath));
			if(StringUtils.isNotBlank(emailPw)){
				emailPw = encryptor.decrypt(spaceToPlus(emailPw));
			}
			// A value without "-" throws ArrayIndexOutOfBoundsException and a non-numeric account
			// throws NumberFormatException; both end in the error page below.
			String[] user = userAccount.split("-");
			userNo = user[0];
			accountId = Long.parseLong(user[1]);

		}catch(Exception e){
			String msg = "Can't execute to retrieve email attachment.";
			log.error(msg, e);
			try{
				printErrorPage(request, response, msg, e);
			}catch(Exception e1){}
			return;
		}

		if(log.isDebugEnabled()){
			StringBuilder sb = new StringBuilder("Decrypted parameters: ");
			sb.append("\n\tuserNo: ").append(userNo);
			sb.append("\n\taccountId: ").append(accountId);
			sb.append("\n\tfolder: ").append(folderPath);
			sb.append("\n\tuid: ").append(uid);
			sb.append("\n\tuidValidity: ").append(uidValidity);
			sb.append("\n\tattachIndex: ").append(attachIdx);
			sb.append("\n\temailPassword: ").append(emailPw == null ? null : "****");
			log.debug(sb.toString());
		}

		MinkMailServer server = null;
		try{
			long userNo1;
			// userNo is parsed outside the first try, and only MinkException is caught here, so a
			// non-numeric userNo propagates to service and becomes a 400.
			userNo1 = Long.parseLong(userNo);
			server = MailServerFactory.getMailServer(userNo1, accountId, emailPw, true);
			server.downloadEmailContent(request, response, folderPath, uid, uidValidity, attachmentIndex);
		} catch(MinkException e){
			try{
				printErrorPage(request, response, e.getMessage(), e);
			}catch(Exception e1){}
		} finally{
			// The mail server connection is closed even when the download fails.
			if(server != null) server.close();
		}
	}

	/**
	 * Blank input, null included, is returned unchanged.
	 */
	private String spaceToPlus(String s){
		if(StringUtils.isBlank(s)) return s;
		return s.replaceAll(" ", "+");
	}

	/**
	 * Logs the error, then writes a small HTML page with the escaped message and, when an
	 * exception is given, its stack trace; the writer is closed, so nothing can be appended
	 * afterwards.
	 */
	private void printErrorPage(HttpServletRequest request, HttpServletResponse response, String errorMessage, Exception e) 
	throws IOException{
		if(e == null){
			log.error(errorMessage);
		}else{
			log.error(errorMessage, e);
		}
		response.setContentType("text/html; charset=UTF-8");
		StringBuffer sb = new StringBuffer();
		sb.append("<html><head><title>Retrieving email contents</title></head><body>\n")
		.append("<h1>Error retrieving attachment from email contents</h1>\n")
		.append("<p><b>").append(StringEscapeUtils.escapeHtml4(errorMessage)).append("</b></p>\n");
		if(e != null){
			sb.append("<p>").append(getStackTraceMsg(e)).append("</p>\n");
		}
		sb.append("</body></html>");

		String result = sb.toString();
		response.setContentLength(result.getBytes().length);

		PrintWriter out = response.getWriter();
		out.write(result);
		out.flush();
		out.close();
	}

	private String getStackTraceMsg(Exception e){
		// The exception text is HTML-escaped and the frames follow one per line inside a pre
		// block.
		StringBuffer sb = new StringBuffer(StringEscapeUtils.escapeHtml4(e.toString())+"<br/><pre>");
		StackTraceElement[] elements = e.getStackTrace();
		for(StackTraceElement element: elements){
			sb.append(element.toString()).append("\n");
		}
		return sb.append("</pre>").toString();
	}
	
	/**
	 * AppCenter에 등록된 앱 아이콘을 다운로드.
	 * @throws IOException
	 */
	private void executeAppIcon(HttpServletRequest request, HttpServletResponse response) throws IOException {
		if(log.isTraceEnabled()) log.trace("Download AppCenter app icon.");
		try{
			String appId = request.getParameter("i");
			String type = request.getParameter("t");
			String userNo = request.getParameter("u");
			String deviceId = request.getParameter("d");

			if(StringUtils.isBlank(appId)){
				log.error("No appId exists to download icon.");
				// Without an app id nothing is written and the response stays empty.
				return;
			}
			if(StringUtils.isBlank(type)) type = "s";

			PasswordEncryptor encryptor = MinkConfig.getConfig().getPasswordEncryptorObject();
			// decodeUrl returns its argument unchanged, so the raw parameter goes straight to
			// decrypt.
			try{appId = encryptor.decrypt(decodeUrl(appId));}
			catch(Exception e){log.error("Can't dectype appId to download icon. use plain text.", e);}

			try{type = encryptor.decrypt(decodeUrl(type));}
			catch(Exception e){log.error("Can't decrypt type to download icon. use plain text.", e);}

			try{
				if(userNo != null && !"".equals(userNo)) userNo = encryptor.decrypt(decodeUrl(userNo));
			}
			catch(Exception e){log.error("Can't decrypt userNo to download icon. use plain text.", e);}

			try{
				if(deviceId != null && !"".equals(deviceId)) deviceId = encryptor.decrypt(decodeUrl(deviceId));
			}
			catch(Exception e){log.error("Can't decrypt deviceId to download icon. use plain text.", e);}

			StringBuilder fileNameBuf = new StringBuilder();
			Appcenter appcenter = new Appcenter();
			// downloadAppIcon writes the icon's file name into fileNameBuf, which drives the
			// content type and file name below.
			byte[] icon = appcenter.downloadAppIcon(appId, type, userNo, deviceId, fileNameBuf);

			String nm = fileNameBuf.toString();

			// 확장자 분리. '.'제외
			int dotIndex = nm.lastIndexOf(".");
			String ext = null;
			// The dot must follow at least one character, so ".png" counts as having no extension
			// and is served as image/png.
			if(dotIndex > 0){
				ext = fileNameBuf.substring(dotIndex + 1);
				ext = ext.toLowerCase();
			}

			if(StringUtils.isBlank(ext)){
				response.setContentType("image/png");
			}else{
				// jpg maps to image/jpeg and any other extension to image/ plus the lower-cased
				// extension, so "icon.GIF" becomes image/gif.
				if(ext.equals("jpg")){
					response.setContentType("image/jpeg");
				}else{
					response.setContentType("image/"+ext);
				}
			}
			
			// The name is URL-encoded with the default encoding for the header, or replaced by
			// noname.png when blank.
			nm = StringUtils.isBlank(nm) ? "noname.png" : URLEncoder.encode(nm, MinkConfig.getConfig().getDefaultEncoding());
			response.setHeader("Content-Disposition", "inline; filename=" + nm);
			if(icon != null) response.getOutputStream().write(icon);

		}catch (Exception e){
			response.setContentType("text/html; charset=" + MinkConfig.getConfig().getDefaultEncoding());
			response.getWriter().println(e.getMessage());
		}finally{
			response.flushBuffer();
		}
	}
	
	private String decodeUrl(String s){
		return s;
	}

	/**
	 * Streams a stored resource that ResourceService holds as ordered chunks. `i` is the resource
	 * id, `f` an optional file name and d=Y forces a download type. Chunks are sorted,
	 * concatenated in memory and written in one call, and an error prints its message as
	 * text/html.
	 */
	private void executeResFiles(HttpServletRequest request, HttpServletResponse response) throws IOException {
		if(log.isTraceEnabled()) log.trace("Download Resource data file.");
		ByteArrayOutputStream bos = null;
		try{
			String resId = request.getParameter("i");
			String fileNm = request.getParameter("f");
			String downYN = request.getParameter("d");

			if(StringUtils.isBlank(resId)){
				log.error("No resId exists to resource data file.");
				return;
			}

			ResourceService resService = (ResourceService) ApplicationContextUtil.getBean("admincenter.resourceService");
			List<ResFile> resFileList = resService.selectResourceFileData(MinkUtil.nullToLong(resId));

			if(fileNm == null || "".equals(fileNm)) {
				if(resFileList != null){
					// Without `f`, the first stored chunk's name is used; an empty list throws
					// here, and the catch prints the exception message.
					fileNm = resFileList.get(0).getFileNm();
					if(fileNm == null || "".equals(fileNm)) {
						fileNm = "noname.jpg";
					}
				}else{
					fileNm = "noname.jpg";
				}
			}
			// The name is decoded as UTF-8 and later re-encoded with the default encoding, so
			// "a%20b.png" becomes "a b.png" and is sent as "a+b.png".
			fileNm = URLDecoder.decode(fileNm, "UTF-8");

			// 확장자 분리. '.'제외
			int dotIndex = fileNm.lastIndexOf(".");
			String ext = null;
			if(dotIndex > 0){
				ext = fileNm.substring(dotIndex + 1);
				ext = ext.toLowerCase();
			}

			if(StringUtils.isBlank(ext)){
				response.setContentType("image/png");
			}else{
				if(ext.equals("jpg")){
					response.setContentType("image/jpeg");
				}else{
					response.setContentType("image/"+ext);
				}
			}
			fileNm = StringUtils.isBlank(fileNm) ? "noname.png" : URLEncoder.encode(fileNm, MinkConfig.getConfig().getDefaultEncoding());
			response.setHeader("Content-Disposition", "attachment; filename="+fileNm);
			// Set after the image type, so d=Y replaces it with application/octet-stream.
			if(downYN != null && "Y".equalsIgnoreCase(downYN)){
				response.setContentType("application/octet-stream");
			}
			if(resFileList != null){
				// sort by sequence
				Collections.sort(resFileList , new SeqAscCompare());
				bos = new ByteArrayOutputStream();
				for(ResFile rfInfo : resFileList){
					bos.write(rfInfo.getResFile());
				}
			}
			// With a null list, bos stays null and the response has headers but no body.
			if(bos != null) response.getOutputStream().write(bos.toByteArray());

		}catch (Exception e){
			response.setContentType("text/html; charset=" + MinkConfig.getConfig().getDefaultEncoding());
			response.getWriter().println(e.getMessage());
		}finally{
			if(bos != null){
				bos.close();
			}
			response.flushBuffer();
		}
	}

}
