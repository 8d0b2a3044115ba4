/*
 * Converts request bodies into bytes and back again. An IDE request (non-blank "cmd" parameter) is
 * rebuilt as a mink XML document from its parameters; any other body is read raw, then decrypted
 * with AES or ARIA chosen by the Content-Encoding header, then inflated. parseXml unmarshals that
 * XML into a flat map from the first cmd and first unit. Responses go the opposite way: deflated
 * then encrypted when the request carried Content-Encoding. saveDeviceLog needs a map produced by
 * parseXml, because it reads the start time that parseXml stores.
 */
package com.lanratra.mink.core;

import com.lanratra.mink.commons.util.IOTools;
import com.lanratra.mink.commons.util.MiapsResultConverter;
import com.lanratra.mink.commons.util.MinkUtil;
import com.lanratra.mink.core.protocol.AESProtocolEncryptor;
import com.lanratra.mink.core.protocol.ARIAProtocolEncryptor;
import com.lanratra.mink.core.protocol.Cmd;
import com.lanratra.mink.core.protocol.Mink;
import com.lanratra.mink.core.protocol.Param;
import com.lanratra.mink.core.protocol.ProtocolEncryptor;
import com.lanratra.mink.core.protocol.ProtocolHandler;
import com.lanratra.mink.core.protocol.Unit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class MiapsServiceBean {

	/**
	 * Used as the inflate and deflate chunk size, and as the length passed on when the request
	 * reports none.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 4096;
	private static final String HEADER_CONTENT_ENCODING = "Content-Encoding";


	/**
	 * MiAPS-IDE로 부터 전달받은 요청인지 아닌지를 체크한다.
	 * request parameter중에서 'cmd'값이 존재한다면 IDE 요청으로 본다.
	 */
	public boolean checkIfMiapsIDE(HttpServletRequest request) {
		// mink-data를 생성하기 위한 cmd 파라미터 존재여부
		String cmd = request.getParameter("cmd");
		// A cmd of only whitespace counts as absent.
		if (cmd != null && cmd.trim().length() > 0) {
			return true;
		}
		return false;
	}


	/**
	 * 요청 파라미터를 Map으로 구성한다.
	 * @param request
	 * @return
	 * @throws Exception
	 */
	protected Map<String, Object> getPostParams(HttpServletRequest request) throws Exception {

		// Local Variables :
		HashMap<String, Object> params = new HashMap<String, Object>();
		String key = null;
		String[] value = null;
		Enumeration<String> enumer = request.getParameterNames();
		while (enumer.hasMoreElements()) {
			key = enumer.nextElement();
			value = request.getParameterValues(key);
			// Parameters with no values are left out of the map.
			if (value == null || value.length == 0) {
				// Do nothing
			} else if (value.length == 1) {
				// A single value is stored as a plain String, which getFrom and removeFrom cast
				// back.
				params.put(key, value[0]);
			} else {
				StringBuilder sb = new StringBuilder();
				// TODO : Array로 만들것인가 아니면 String으로 merge할 것인가를 결정한다.
				params.put(key, sb.toString());
			}
		}
		return params;
	}

	/**
	 * Keys read with getFrom stay in the map, while keys taken with removeFrom do not. So uid, cmd
	 * and password are also written again as extra params at the end of makeXmlFromIDE.
	 */
	private String getFrom(Map<String, Object> params, String key) {
		return (String)params.get(key);
	}

	private String removeFrom(Map<String, Object> params, String key) {
		return (String)params.remove(key);
	}

	private String getCurrentDateTime() {
		// Fourteen digits, year through seconds, in local time.
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		return f.format(new Date());
	}

	/**
	 * args[0] is XML-escaped for the name attribute and args[1] goes through cdataText.
	 * String.valueOf turns a null argument into the text "null".
	 */
	private void appendParameter(StringBuilder minkXml, Object... args) {
		minkXml.append(String.format("\t\t\t<param name=\"%1$s\" mode=\"in\" type=\"string\"><![CDATA[%2$s]]></param>\n",
				StringEscapeUtils.escapeXml10(String.valueOf(args[0])), MiapsResultConverter.cdataText(String.valueOf(args[1]))));
	}

	@SuppressWarnings("unused")
	private String makeXmlFromIDE(Map<String, Object> params) throws Exception {

		// Local Variables :
		String uid = getFrom(params, "uid");
		String cmd = getFrom(params, "cmd");
		String sql = getFrom(params, "sql");
		// --------------------------------------------------------
		// Custom Parameter
		// --------------------------------------------------------
		String session = "session";
		String version = "1.1";
		String deviceid = removeFrom(params, "deviceid");
		String time = removeFrom(params, "time");
		String password = getFrom(params, "password");

		// The same refid is written on both the cmd and the unit element.
		String refId = "1";
		String autocommit = removeFrom(params, "autocommit");
		String target = removeFrom(params, "target");
		String classid = removeFrom(params, "classid");

		String unitMode = removeFrom(params, "unitmode");
		String classname = removeFrom(params, "classname");
		String methodname = removeFrom(params, "methodname");
		String agenturl = removeFrom(params, "agenturl");
		// --------------------------------------------------------

		// 전달받은 uid가 없다면, 가볍게 'miaps'로 처리한다.
		if (uid == null || uid.length() <= 0) uid = "miaps";
		if (deviceid == null || deviceid.length() <= 0) deviceid = "MiAPS-IDE-Emulator";
		if (time == null || time.length() <= 0) time = getCurrentDateTime();
		if (password == null) password = "";
		if (autocommit == null || autocommit.length() <= 0) autocommit = "false";
		if (target == null || target.length() <= 0) target = "MiAPS-IDE-TestJob";

		// 전달파라미터중 'classid'가 없다면, 'miapsService'로 한다.
		if (StringUtils.isBlank(classid)) {
			classid = "miapsService";
			if (classname != null && classname.length() > 0) {
				if (methodname == null || methodname.length() <= 0) methodname = "run";
				unitMode = "runclass";
			} else {
				if (agenturl != null && agenturl.length() > 0) unitMode = "runclass";
				else if ("select".equalsIgnoreCase(cmd)) unitMode = "select";
				else unitMode = "execute";
			}
		}

		// XML 생성
		StringBuilder minkXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		minkXml.append(String.format("<mink session=\"%1$s\" version=\"%2$s\" deviceid=\"%3$s\" time=\"%4$s\" userid=\"%5$s\" password=\"%6$s\">\n", session, version, deviceid, time, uid, password));
		minkXml.append(String.format("\t<cmd classid=\"%1$s\" refid=\"%2$s\" autocommit=\"%3$s\" target=\"%4$s\">\n", classid, refId, autocommit, target));
		minkXml.append(String.format("\t\t<unit mode=\"%1$s\" refid=\"%2$s\">\n", unitMode, refId));

		// In runclass mode each of classname, methodname and agenturl is added only when non-blank
		// after trimming.
		if ("runclass".equals(unitMode)) {
			if (classname != null && classname.trim().length() > 0) appendParameter(minkXml, "classname", classname);
			if (methodname != null && methodname.trim().length() > 0) appendParameter(minkXml, "methodname", methodname);
			if (agenturl != null && agenturl.trim().length() > 0) appendParameter(minkXml, "agenturl", agenturl);
		} else if ("select".equals(unitMode)) {
			// The SQL is placed raw inside CDATA; select marks the param as type table, execute as
			// type string.
			minkXml.append("\t\t\t<param mode=\"in\" type=\"table\"><![CDATA[").append(sql).append("]]></param>\n");
		} else if ("execute".equals(unitMode)) {
			minkXml.append("\t\t\t<param mode=\"in\" type=\"string\"><![CDATA[").append(sql).append("]]></param>\n");
		}

		// 추가 파라미터 부분..
		String k, v;
		Iterator<String> iter = params.keySet().iterator();
		while(iter.hasNext()){
			k = iter.next();
			// sql was already written as the unit's main param above, so it is not repeated here.
			if("sql".equals(k) && ("select".equals(unitMode) || "execute".equals(unitMode))) {
				continue;
			}
			v = (String)params.get(k);
			appendParameter(minkXml, k, v);
		}

		minkXml.append("\t\t</unit>\n");
		minkXml.append("\t</cmd>\n");
		minkXml.append("</mink>\n");

		return minkXml.toString();
	}


	/**
	 * MiAPS-IDE로부터 데이터를 연동 받았을때 미니앱에서 사용하기 위해 XML 형태로 데이터를 변환한다.
	 * @param request
	 * @return
	 * @throws Exception
	 */
	public byte[] getContentsFromIDE(HttpServletRequest request) throws Exception {
		// Local Variables :
		Map<String, Object> params = this.getPostParams(request);

		String xml = makeXmlFromIDE(params);

		// Encoded as UTF-8 to match the encoding named in the XML declaration.
		return xml.getBytes("UTF-8");
	}


	/**
	 * POST방식으로 넘어온 데이터를 읽는다.
	 * 1.miaps-ide로 부터 요청이 들어 온 경우에는 요청 파라미터를 xml로 변환하고
	 * 2.기존 미니앱네이티브로의 요청일 경우엔 기존로직과 같이 해당 Inputstream 값을 리턴한다
	 */
	public byte[] getContents(HttpServletRequest request) throws Exception {
		return this.getContents(request, null, true);
	}

	public byte[] getContents(HttpServletRequest request, String key) throws Exception {
		return this.getContents(request, key, true);
	}

	public byte[] getContents(HttpServletRequest request, String key, boolean plainAllowed) throws Exception {

		// The IDE branch builds the XML from parameters and ignores key and plainAllowed.
		if(this.checkIfMiapsIDE(request)) {
			return this.getContentsFromIDE(request);
		} else {

			InputStream in = null;
			try {
				String contentEncoding = request.getHeader(HEADER_CONTENT_ENCODING);
				int contentLength = request.getContentLength();
				// A non-positive length, for example -1 when the length is unknown, is replaced by
				// 4096.
				if (contentLength <= 0) contentLength = DEFAULT_BUFFER_SIZE;
				in = request.getInputStream();

				return this.getContents(in, contentLength, contentEncoding, key, plainAllowed);

			} finally {
				// The stream is closed even when decoding throws; exceptions from close are
				// swallowed.
				if(in != null) try {in.close();} catch(Exception ee) {}
			}
		}
	}

	
	/**
	 * 수신 데이타의 암호화를 해제하는 부분
	 */
	public byte[] getContents(InputStream in, int contentLength, String contentEncoding, String key, boolean plainAllowed) throws Exception {

		// Plain 데이터 허용 못함..
		if (StringUtils.isBlank(contentEncoding) && plainAllowed == false) return null;
		// Encrypt 되지 않은 데이터를 허용함.. InputStream으로 부터 데이터를 읽어서 Return
		byte[] rawData = IOTools.readContent(in, contentLength);
		// A blank encoding reaches this line only when plain data is allowed, so the body is
		// returned unchanged; an encoded body is decrypted, then inflated.
		if (StringUtils.isBlank(contentEncoding) && plainAllowed) return rawData;

		// Decrypting then inflating mirrors encryptResponseData, which deflates before encrypting.
		byte[] btDecrypted = this.getProtocolEncryptor(contentEncoding, key).decrypt(rawData);
		return inflateData(btDecrypted);

	}

	/**
	 * 앱의 응답을 Parsing하여 (필요시) 복호화 한 후 Inflating하여 byte[] 로 구성하는 부분
	 */
	public byte[] getContents(byte[] rawData, int contentLength, String contentEncoding, String key, boolean plainAllowed) throws Exception {

		// Plain 데이터는 허용 여부에 따라 처리
		if (StringUtils.isBlank(contentEncoding)) return plainAllowed ? rawData : null;

		// The byte[] variant of the same decode, for data already in memory.
		byte[] btDecrypted = this.getProtocolEncryptor(contentEncoding, key).decrypt(rawData);
		return inflateData(btDecrypted);
	}

	private ProtocolEncryptor getProtocolEncryptor(String contentEncoding, String key) throws Exception {

		ProtocolEncryptor encryptor = null;
		// A leading "def" is stripped before matching: "defaes…" and "aes…" select AES, "aria…"
		// selects ARIA, and any other value, such as "gzip", throws.
		String type = contentEncoding.startsWith("def") ? contentEncoding.substring(3) : contentEncoding;
		if (type.startsWith("aes"))
		{
			encryptor = new AESProtocolEncryptor(key);
		}
		else if (type.startsWith("aria"))
		{
			encryptor = new ARIAProtocolEncryptor(key);
		} else {
			throw new Exception("UnSupported encoding type: " + type);
		}

		// The encryptor receives the full header value, including any "def" prefix.
		if (encryptor instanceof AESProtocolEncryptor)
		{
			((AESProtocolEncryptor)encryptor).setContentEncoding(contentEncoding);
		}
		if (encryptor instanceof ARIAProtocolEncryptor)
		{
			((ARIAProtocolEncryptor)encryptor).setContentEncoding(contentEncoding);
		}

		return encryptor;
	}

	/**
	 * 해제된 데이터(암호화 알고리즘 적용되지 않은 데이터)를 압축 해제하는 부분.
	 */
	private byte[] inflateData(byte[] data) throws Exception {

		// The loop ends when the stream is finished or inflate returns 0, which happens when more
		// input or a dictionary is needed. So truncated input yields partial output rather than an
		// error.
		Inflater iflr = new Inflater();
		iflr.setInput(data);
		byte[] tmp = new byte[DEFAULT_BUFFER_SIZE];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			while(!iflr.finished()) {
				int size = iflr.inflate(tmp);
				if (size == 0) break;
				baos.write(tmp, 0, size);
			}
			return baos.toByteArray();
		} finally {
			// end() frees the Inflater's native memory even when inflating throws.
			iflr.end();
			if(baos != null) try {baos.close();} catch(Exception ee) {}
		}
	}

	public Map<String, Object> parseXml(String xml) throws Exception {
		// The string is encoded as UTF-8 before parsing.
		return this.parseXml(xml.getBytes("UTF-8"));
	}

	public Map<String, Object> parseXml(byte[] xml) throws Exception {
		Map<String, Object> reqParams = new HashMap<String, Object>();
		// Keeps the raw request text and the parse start time, which saveDeviceLog stores as
		// requests and uses to compute elapsed time.
		reqParams.put("_mink-data_", new String(xml));
		reqParams.put("_start-dt_", System.currentTimeMillis());

		Mink mink = ProtocolHandler.unmarshal(xml);
		// packageinfo
		reqParams.put("deviceid", mink.getDeviceid());
		reqParams.put("userid", mink.getUserid());
		reqParams.put("version", mink.getVersion());
		reqParams.put("userno", MinkUtil.nullToString(mink.getUserno()));
		reqParams.put("groupid", mink.getGroupid());
		reqParams.put("lan", mink.getLan());
		reqParams.put("packagenm", mink.getPackagenm());
		reqParams.put("platformcd", mink.getPlatformcd());
		reqParams.put("versionnm", mink.getVersionnm());

		// cmd 설정
		List<Cmd> cmds = mink.getCmds();
		// Only the first cmd and its first unit are read; any later ones are ignored.
		if (cmds != null && cmds.size() > 0) {
			Cmd cmd = cmds.get(0);
			reqParams.put("target", cmd.getTarget());
			reqParams.put("classid", cmd.getClassid());
			reqParams.put("autocommit", cmd.isAutocommit());

			List<Unit> units = cmd.getUnits();
			if (units != null && units.size() > 0) {
				Unit unit = units.get(0);
				reqParams.put("mode", unit.getMode());

				// Param 설정을 위해..
				List<Param> params = unit.getParams();
				if (params != null) {
					// Param names share the map with the header keys, so a param named "deviceid"
					// overwrites the value stored above.
					for(Param p : params) {
						// TODO : Store List when parameter type is array
						reqParams.put(p.getName(), p.getValue());
					}
				}
			}
		}

		return reqParams;
	}

	public void writeResponseContents(HttpServletRequest request, HttpServletResponse response, String responseContent, String key) throws Exception {
		this.writeResponseContents(request, response, responseContent.getBytes(), key);
	}

	@SuppressWarnings("resource")
	public void writeResponseContents(HttpServletRequest request, HttpServletResponse response, byte[] responseContent, String key) throws Exception {

		// Null content is rejected before the output stream is opened.
		if(responseContent == null) {
			throw new IOException("Response content is null.");
		}

		String contentEncoding = request.getHeader(HEADER_CONTENT_ENCODING);
		OutputStream out = null;
		try {
			out = response.getOutputStream();

			int uncompressedContentLength = responseContent.length;
			// Non-encoded response
			if(StringUtils.isBlank(contentEncoding)){
				response.setContentLength(uncompressedContentLength);
				out.write(responseContent);
				out.flush();
				return;
			}

			// responseContent 인코딩 처리 및 전송.. (가공된 데이터의 사이즈를 헤더에 전송해야하므로.. 복잡해짐..)
			response.setHeader("Accept-Encoding", contentEncoding);
			response.setHeader(HEADER_CONTENT_ENCODING, contentEncoding);
			response.setHeader("Uncompressed-Content-Length", String.valueOf(uncompressedContentLength));
			responseContent = this.encryptResponseData(responseContent, contentEncoding, key);
			int compressedLength = responseContent.length;
			response.setContentLength(compressedLength);
			out.write(responseContent);
			out.flush();
		} finally {
			// The output stream is closed here, so nothing more can be written to the response
			// afterwards.
			if(out != null) out.close();
		}
	}

	public byte[] encryptResponseData(String responseContent, String contentEncoding, String key) throws Exception {
		return this.encryptResponseData(responseContent.getBytes(), contentEncoding, key);
	}

	public byte[] encryptResponseData(byte[] responseContent, HttpServletRequest request, String key) throws Exception {
		String contentEncoding = request.getHeader(HEADER_CONTENT_ENCODING);
		return this.encryptResponseData(responseContent, contentEncoding, key);
	}

	/**
	 * 응답이 필요한 경우, 그 응답데이터를 압축하고 암호화 하여 적용하는 부분.
	 */
	public byte[] encryptResponseData(byte[] responseContent, String contentEncoding, String key) throws Exception {

		// 헤더의 허용값이 비어있으면, (평문 그대로 리턴해준다)
		if(StringUtils.isBlank(contentEncoding)){
			// A blank encoding returns the same array, neither compressed nor encrypted.
			return responseContent;
		}

		int uncompressedContentLength = responseContent.length;
		// Deflate first, then encrypt, the reverse of the decrypt-then-inflate path in
		// getContents.
		responseContent = this.deflateData(responseContent, uncompressedContentLength);
		responseContent = this.encryptData(responseContent, contentEncoding, key);
		return responseContent;
	}

	private byte[] deflateData(byte[] data, int uncompressedContentLength) throws Exception {

		Deflater compressor = new Deflater();
		compressor.setLevel(Deflater.DEFAULT_COMPRESSION);
		compressor.setInput(data);
		// finish() makes the loop below drain all input, so finished() becomes true once the last
		// block is written.
		compressor.finish();

		int count = 0;
		byte buf[] = new byte[DEFAULT_BUFFER_SIZE];
		// The initial capacity is the uncompressed size, which the output should not normally
		// exceed.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(uncompressedContentLength);
		while(!compressor.finished()){
			count = compressor.deflate(buf);
			bos.write(buf, 0, count);
		}
		compressor.end();
		data = bos.toByteArray();

		if(bos != null) try {bos.close();} catch(Exception ee) {}
		return data;
	}

	private byte[] encryptData(byte[] responseContent, String contentEncoding, String key) throws Exception {
		ProtocolEncryptor encryptor = this.getProtocolEncryptor(contentEncoding, key);
		return encryptor.encrypt(responseContent);
	}

	/**
	 * Miaps전송로그를 테이블[miaps_device_log]에 저장한다.
	 * @param reqParams
	 * @param responses
	 * @param resultCd
	 * @param errorDtl
	 * @param conn
	 * @throws Exception
	 */
	public void saveDeviceLog(Map<String, Object> reqParams, String responses, String resultCd, String errorDtl, Connection conn) throws Exception {

		// log_tp is fixed to 'Module'; the 17 placeholders match set calls 1 to 17 in column
		// order.
		String sql = new StringBuilder()
			.append("INSERT INTO miaps_device_log ")
			.append(" (log_tm, log_tp, device_id, target_url, start_tm, end_tm, intervals, result_cd, package_nm, ")
			.append(" user_no, error_dtl, requests, responses, log_year, log_month, log_date, version_nm, platform_cd) ")
			.append(" VALUES (?, 'Module', ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")
			.toString();

		// Local Variables :
		PreparedStatement pstmt = null;

		try {
			Calendar cal = Calendar.getInstance();
			long now = cal.getTimeInMillis();
			// Requires the map from parseXml; a missing _start-dt_ makes this unboxing throw
			// NullPointerException.
			long startDt = (Long)reqParams.get("_start-dt_");
			String userNo = (String)reqParams.get("userno");

			pstmt = conn.prepareStatement(sql);
			pstmt.setLong(1, now);
			pstmt.setString(2, (String)reqParams.get("deviceid"));
			pstmt.setString(3, (String)reqParams.get("target"));
			pstmt.setString(4, formatDt(startDt, "yyyyMMddHHmmss.SSS"));
			pstmt.setString(5, formatDt(now, "yyyyMMddHHmmss.SSS"));
			// Elapsed milliseconds between parseXml and this call.
			pstmt.setLong(6, now - startDt);
			pstmt.setString(7, resultCd);
			pstmt.setString(8, (String)reqParams.get("packagenm"));
			// A blank userno is stored as 0; a non-numeric one throws NumberFormatException.
			pstmt.setLong(9, StringUtils.isBlank(userNo) ? 0 : Long.parseLong(userNo));
			pstmt.setString(10, errorDtl);
			pstmt.setString(11, (String)reqParams.get("_mink-data_"));
			// Form feeds become newlines and octal \10, the backspace character, becomes a tab;
			// responses must not be null.
			pstmt.setString(12, responses.replaceAll("\f","\n").replaceAll("\10","\t"));
			pstmt.setInt(13,  cal.get(Calendar.YEAR));
			// Calendar.MONTH counts from 0, so 1 is added to store months 1 to 12.
			pstmt.setInt(14,  cal.get(Calendar.MONTH) + 1);
			pstmt.setInt(15,  cal.get(Calendar.DAY_OF_MONTH));
			pstmt.setString(16, (String)reqParams.get("versionnm"));
			pstmt.setString(17, (String)reqParams.get("platformcd"));
			pstmt.executeUpdate();

		} finally {
			// Only the statement is closed; the connection and any commit stay with the caller.
			if (pstmt != null) try { pstmt.close(); } catch(Exception ee) {}
		}
	}

	private String formatDt(long date, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date(date));
	}

}
