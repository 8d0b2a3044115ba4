/*
 * Parses a multipart/form-data servlet request into ordinary parameters and uploaded files,
 * keeping both in insertion-ordered maps that callers read through servlet-like getters. parse
 * drives everything: it first adds query-string pairs, then finds the boundary, skips to the first
 * delimiter, and calls readContents once per part until the closing delimiter or end of stream.
 * Text parts go into the parameter map, while file parts are streamed by saveFile into temp files
 * whose canonical paths are recorded in both maps. After the stream is closed, an optional rule
 * bean may relocate the files, and a "[db]" upload setting makes storeFileToDb replace each path
 * with a "res_id:" reference. The static helpers later rebuild, delete or clean up those files and
 * records.
 */
package com.lanratra.mink.commons.web;

import com.lanratra.mink.asvc.dto.ResFile;
import com.lanratra.mink.asvc.service.ResourceService;
import com.lanratra.mink.commons.util.ApplicationContextUtil;
import com.lanratra.mink.commons.util.DateUtil;
import com.lanratra.mink.commons.util.MinkConfig;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * multipart/form-data 형태로 전달된
 * form data를 분석하여 일반 Parameter와 File 파라미터를 지원한다.
 *
 */
public class MultipartFormData {

	/**
	 * Shared by the static helpers and all instances.
	 */
	private static Logger log = LoggerFactory.getLogger(MultipartFormData.class);
	
	/** enctype */
	private static final String ENC_TYPE = "multipart/form-data";
	
	private static final String CONTENT_DISPOSITION = "Content-Disposition";
	private static final String CONTENT_TYPE = "Content-Type";

	/**
	 * Read once when the class loads; used to decode query strings and header and value lines.
	 */
	private static final String DEFAULT_ENCODING = MinkConfig.getConfig().getDefaultEncoding();
	private static final int BUFFER_SIZE = 4096;
	
	/**
	 * Bean name looked up by moveFileWithRule; a missing bean just skips the move step.
	 */
	private static final String FILE_RULE_KEY = "uploadedFileSaveRule";
	/**
	 * Prefix written by storeFileToDb and stripped again by getDbTempFile and removeDbTempFiles,
	 * e.g. "res_id:42" means resource id 42.
	 */
	public static final String DB_FILE_ID_PREFIX = "res_id:";
	
	private ResourceService resourceService = null;
	/**
	 * Set by every constructor call, so the static DB helpers depend on at least one instance
	 * having been constructed.
	 */
	private static ResourceService resourceServiceStatic = null;

	/**
	 * A case-insensitive prefix test on either the request's content type or its raw Content-Type
	 * header, so "Multipart/Form-Data; boundary=x" returns true.
	 */
	public static boolean isMultipartFormData(HttpServletRequest request) {

		if (log.isTraceEnabled()) {
			log.trace("MultipartFormData.isMultipartFormData is called.");
		}
		String contentType = request.getContentType();
		String headerType = request.getHeader(CONTENT_TYPE);
		
		if ((contentType != null && contentType.toLowerCase().startsWith(ENC_TYPE))
				||
			(headerType != null && headerType.toLowerCase().startsWith(ENC_TYPE))
			) {
			return true;
		} else {
			return false;
		}
	}

	// 모든(파라미터명, value) pair를 갖는 map
	private HashMap<String, Object> params = new LinkedHashMap<String, Object>();
	// 업로드 파일명을 갖는 map
	private HashMap<String, Object> fileParams = new LinkedHashMap<String, Object>();

	/**
	 * Scratch space overwritten by every read in readLine and saveFile; checkEndOfFile inspects it
	 * directly, so it must hold the line just read.
	 */
	private byte[] buffer = new byte[BUFFER_SIZE];
	/**
	 * Filled from the first temp file's parent, so every file of one request lands in the same
	 * directory that removeTempDir later deletes.
	 */
	private String tempFileDir = null;

	/**
	 * Lookup failures are only logged, leaving the service fields null; the DB-related methods
	 * then cannot store or read files.
	 */
	public MultipartFormData() {
		try {
			this.resourceService = ApplicationContextUtil.getBean("admincenter.resourceService", ResourceService.class);
			resourceServiceStatic = ApplicationContextUtil.getBean("admincenter.resourceService", ResourceService.class);
		} catch (Exception e) {
			log.warn("resourceService or resourceServiceStatic setting error", e);
		}
	}

	/**
	 * 업로드 파일을 label로 조회한다.
	 * 
	 * @return
	 */
	public HashMap<String, Object> getFileParameters() {
		return fileParams;
	}
	
	/**
	 * The live map, not a copy; file parameters also appear here as their stored paths or
	 * "res_id:" values.
	 */
	public HashMap<String, Object> getParameters() {
		return this.params;
	}
	
	/**
	 * For multi-valued keys only the first value is returned, e.g. a key sent twice as "a" and "b"
	 * yields "a".
	 */
	public String getParameter(String key) {
		Object value = params.get(key);
		if ( value == null ) {
			return null;
		} else if ( value instanceof String ) {
			return (String)value;
		} else if ( value instanceof String[] ) {
			return ((String[])value)[0];
		} else {
			return value.toString();
		}
	}
	
	/**
	 * A single String is wrapped in a one-element array, so callers can treat every parameter as
	 * multi-valued.
	 */
	public String[] getParameterValues(String key) {
		Object value = params.get(key);
		if ( value == null ) {
			return null;
		} else if ( value instanceof String ) {
			return new String[] { (String)value };
		} else if ( value instanceof String[] ) {
			return (String[])value;
		} else {
			return new String[] { value.toString() };
		}
	}
	
	public Iterator<String> getParameterNames() {
		return params.keySet().iterator();
	}

	/**
	 * request입력 stream에 format error 발생시 IOException을 throw한다.
	 * 
	 * @param request
	 * @throws IOException
	 *             request입력 stream에 format error 발생시
	 */
	public void parse(HttpServletRequest request) throws IOException {

		// Order matters: query-string values are added before form fields, so for a key present in
		// both, the query value comes first in the array.
		if (log.isTraceEnabled()) {
			log.trace("MultipartFormData.parse is called.");
		}
		parseQueryString(request);

		String boundary = getBoundary(request);
		String line = null;

		if (boundary == null) {
			throw new IOException("Can't get boundary.");
		}

		// Lines before the first delimiter line are discarded; if no delimiter is ever found, no
		// parts are read but the move and DB steps still run.
		ServletInputStream in = request.getInputStream();
		try {
			// 첫 boundary까지 skip
			while ((line = readLine(in)) != null && !line.startsWith(boundary)) {
			}

			if (line != null) {
				if (log.isDebugEnabled()) {
					log.debug("Boundary is started.");
				}

				while (readContents(in, boundary)) {
				}
			}
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					if (log.isWarnEnabled()) {
						log.warn("Can't close input stream.", e);
					}
				}
			}
		}

		if (log.isInfoEnabled()) {
			log.info("Moving file with rule.");
		}
		// Runs only after the stream is closed, because the rule and the DB step work on the
		// finished temp files.
		moveFileWithRule(request);
		
		String uploadConfig = MinkConfig.getConfig().get("file.upload.temp.dir");
		if (uploadConfig != null && uploadConfig.startsWith("[db]")) {
			storeFileToDb(request);
		}
	}

	/**
	 * QueryString 분석
	 */
	private void parseQueryString(HttpServletRequest request) {
		
		// Pairs are split on '&' and at the first '=', e.g. "a=1&b&c=x%20y" adds a="1", b="" and
		// c="x y"; pairs whose key is blank are skipped.
		String q = request.getQueryString();
		
		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder("query-string: ").append(q).toString());
		}
		if ( q == null || q.trim().length() <= 0 ) return;
		
		String key = null;
		String value = null;
		String keyValue = null;
		int pos = 0;
		
		StringTokenizer token = new StringTokenizer(q, "&");
		while ( token.hasMoreTokens() ) {
			keyValue = token.nextToken();
			pos = keyValue.indexOf("=");
			if ( pos < 0 ) {
				key = keyValue.substring(0, keyValue.length());
				value = "";
			} else {
				key = keyValue.substring(0, pos);
				value = keyValue.substring(pos + 1);
			}
			if ( key == null || key.trim().length() <= 0 ) continue;
			try {
				value = URLDecoder.decode(value, DEFAULT_ENCODING);
				key = URLDecoder.decode(key, DEFAULT_ENCODING);
			} catch ( UnsupportedEncodingException e ) {}
			addParam(key, value);
		}
		
	}
	
	/**
	 * Boundary 분석 request의 Content-Type 헤더로 부터 mime type "boundary"를 분석한다.
	 * 
	 * @param request
	 * @return
	 */
	private String getBoundary(HttpServletRequest request) {
		String prefix = "boundary=";
		String boundary = null;
		// The last "boundary=" occurrence is used, and the raw header is consulted only when the
		// content type gives nothing usable.
		boundary = findLastString(request.getContentType(), prefix);

		if (boundary == null || boundary.trim().length() <= 0) {
			boundary = findLastString(request.getHeader(CONTENT_TYPE), prefix);
		}

		if (boundary != null) {
			// A quoted value keeps what lies between the first quote and the last quote, so
			// boundary="a;b" gives a;b; an unquoted one stops at ';'.
			if (boundary.charAt(0) == '"') {
				int idx = boundary.lastIndexOf('\"');
				if (idx > 1) {
					boundary = boundary.substring(1, idx);
				}
			} else if (boundary.indexOf(';') >= 0) {
				// An unquoted boundary ends where the next parameter begins.
				boundary = boundary.substring(0, boundary.indexOf(';')).trim();
			}
			// Delimiter lines in the body are "--" plus the boundary, so the returned value can be
			// compared directly with body lines, e.g. boundary=abc gives "--abc".
			boundary = new StringBuilder("--").append(boundary).toString();
		}

		if (log.isInfoEnabled()) {
			log.info(new StringBuilder("boundary=").append(boundary).toString());
		}
		return boundary;
	}

	/**
	 * Returns everything after the last occurrence of finder, or null when either argument is null
	 * or finder does not occur.
	 */
	private String findLastString(String src, String finder) {
		if (src == null || finder == null) {
			return null;
		}

		int idx = src.lastIndexOf(finder);
		if (idx < 0) {
			return null;
		} else {
			return src.substring(idx + finder.length());
		}
	}
	
	/**
	 * 개행문자('\n', "\r\n")를 제거
	 */
	private String readLine(ServletInputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int readCount = 0;
		do {
			// ServletInputStream.readLine stops at a newline or when the buffer is full, so a
			// completely filled buffer means the line continues and is read again.
			readCount = in.readLine(buffer, 0, BUFFER_SIZE);
			if (readCount >= 0) {
				bytes.write(buffer, 0, readCount);
			}
		} while (readCount == BUFFER_SIZE);
		StringBuilder sb = new StringBuilder(bytes.toString(DEFAULT_ENCODING));
		// An empty result only happens at end of stream, because a blank line still carries its
		// newline bytes; readContents relies on this null to detect the end.
		int length = sb.length();
		if (length <= 0) {
			return null;
		}
		// \r, \n 제거
		if ( length > 1 && sb.charAt(length-2) == '\r' ) {
			// A trailing "\r\n" is cut as two characters and a lone "\n" as one, so the blank line
			// between part headers and body becomes "", which ends the header loop.
			sb.setLength(length-2);
		} else if ( length > 0 && sb.charAt(length-1) == '\n' ) {
			sb.setLength(length-1);
		}
		return sb.toString();		
	}

	/**
	 * [form data start]
	 * Content-Disposition : form-data;[ name="Param_Name"]
	 * [; filename="~~.jpg"]
	 * [Content-Type : ~~~]
	 * [Param_value | file contents ]
	 * [form data end]
	 */
	private boolean readContents(ServletInputStream in, String boundary) throws IOException {
		
		// Called right after a delimiter line, so this is the first header line of the next part;
		// a null or empty line means there is no further part.
		String line = readLine(in);
		if ( line == null || line.length() <= 0 ) return false;
		
		String nextLine = null;
		
		String paramName = null;
		String fileName = null;
		String filePath = null;
		String contentType = null;
		
		String[] values = null;
		
		while ( line != null && line.length() > 0 ) {

			// 헤더가 여러 라인으로 전달될 경우 다음 라인은 space, 또는 tab으로 시작한다.
			// 따라서 line의 시작이 space 또는 tab이 아닐때까지 조사하여 붙인다.
			while ( true ) {
				// Each pass reads one line ahead; that look-ahead either continues the current
				// header or becomes the next header, and a blank line or end of stream ends the
				// header block.
				nextLine = readLine(in);
				if ( nextLine == null || 
					 !(nextLine.startsWith(" ") || nextLine.startsWith("\t")) ) {
					break;
				}
				line = new StringBuilder(line).append(nextLine).toString();
			}

			// Header names are matched case-insensitively by prefix; headers other than these two
			// are ignored.
			if ( line.regionMatches(true, 0, CONTENT_DISPOSITION, 0, CONTENT_DISPOSITION.length()) ) {
				values = parseContentDisposition(line);
				paramName = values[1];
				fileName = values[2];
				filePath = values[3];
			} else if ( line.regionMatches(true, 0, CONTENT_TYPE, 0, CONTENT_TYPE.length()) ) {
				contentType = parseContentType(line);
			}
			
			line = nextLine;
		}

		// A part counts as a file only when a non-blank filename was parsed, so a text field
		// without filename is collected as text even if it has a Content-Type.
		if ( fileName == null || fileName.trim().length() <= 0 ) {
			StringBuilder paramValue = new StringBuilder();
			boolean firstLine = true;
			// Body lines up to the next delimiter are joined with "\n", so a "\r\n" inside a text
			// value comes back as "\n" and the newline before the delimiter is dropped.
			while ( (line = readLine(in)) != null && !line.startsWith(boundary) ) {
				if ( !firstLine ) {
					paramValue.append("\n");
				}
				firstLine = false;
				paramValue.append(line);
			}
			addParam(paramName, paramValue.toString());
		} else {	// for File parameter
			line = saveFile(in, boundary, paramName, fileName, filePath, contentType);
			if (log.isTraceEnabled()) {
				log.trace(new StringBuilder("End of saveFile - ").append(line).toString());
			}
		}

		// check eof
		if ( line == null || line.endsWith("--") ) {
			if (log.isTraceEnabled()) {
				log.trace("End of readContents()");
			}
			return false;
		} else {
			if (log.isTraceEnabled()) {
				log.trace("Continue to readContents()");
			}
			return true;
		}
		
	}	
	
	/** Content-Disposition: form-data; name="Param_Name"; filename="~.jpg" **/
	private String[] parseContentDisposition(String line) throws IOException {

		// Slots hold the disposition type, field name, bare file name and file name as sent; the
		// last two stay null when there is no filename attribute.
		String[] values = new String[4];
		int start = 0;
		int end = 0;

		// content-disposition ~ ';'
		end = line.indexOf(";");
		// Skips "Content-Disposition" and the two characters ": ", so the text before the first
		// ';' must be form-data or an IOException is thrown.
		String contentDisposition = line.substring(start+CONTENT_DISPOSITION.length()+2, end).trim();
		if (!"form-data".equalsIgnoreCase(contentDisposition)) {
			throw new IOException(new StringBuilder("Invalid content disposition - ").append(contentDisposition).toString());
		}
		values[0] = contentDisposition;

		// name="~" ~ ';'
		start = line.indexOf("name=", end);
		// The name ends at the next ';' or at line end and has one pair of surrounding quotes
		// removed.
		end = line.indexOf(";", start + 5);
		if ( end < 0 ) {
			end = line.length();
		}
		String paramName = line.substring(start + 5, end);
		if ( paramName.startsWith("\"") && paramName.endsWith("\"") ) {
			paramName = paramName.substring(1, paramName.length() - 1);
		}
		values[1] = paramName;

		// filename="~"
		start = line.indexOf("filename=\"", end);
		// When a filename attribute follows the name, end becomes its closing quote, e.g. for
		// name="f"; filename="C:\tmp\a.jpg" the slots become form-data, f, a.jpg and C:\tmp\a.jpg.
		if ( start > end ) {
			end = line.indexOf("\"", start + 10);
		}
		if ( start >= 0 && end >= 0 ) {
			String fileName = line.substring(start+10, end);
			String filePath = fileName;
			// parse file name. leave only file name without directory name.
			end = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
			// Both '/' and '\' count as separators, so client-side directories from either path
			// style are removed from the stored file name.
			if (end >= 0) {
				fileName = fileName.substring(end + 1);
			}
			values[2] = fileName;
			values[3] = filePath;
		}

		if (log.isInfoEnabled()) {
			StringBuilder sb = new StringBuilder();
			sb.append(new StringBuilder("Content-Disposition: ").append(values[0]).toString());
			sb.append(new StringBuilder(", parameter name: ").append(values[1]).toString());
			sb.append(new StringBuilder(", file name: ").append(values[2]).toString());
			sb.append(new StringBuilder(", file path: ").append(values[3]).toString());
			log.info(sb.toString());
		}
		return values;
	}
	
	/** Content-Type: image/jpeg; ~~~ **/
	private String parseContentType(String line) {
		int idx = line.indexOf(";");
		if ( idx < 0 ) idx = line.length();
		// Skips "Content-Type" and one further character, then trims and drops parameters, e.g.
		// "Content-Type: image/jpeg; x=y" gives "image/jpeg".
		String contentType = line.substring(CONTENT_TYPE.length()+1, idx);
		if ( contentType != null ) {
			contentType = contentType.trim();
		}
		if (log.isInfoEnabled()) {
			log.info(new StringBuilder("content-type: ").append(contentType).toString());
		}
		return contentType;
	}

	/**
	 * 파일 contents를 file에 write한다.
	 * 
	 * @param in
	 * @param boundary
	 * @param paramName
	 * @param fileName
	 * @param filePath
	 * @param contentType
	 * @return
	 * @throws IOException
	 */
	private String saveFile(ServletInputStream in, String boundary, String paramName, String fileName, String filePath, String contentType)
			throws IOException {

		if (log.isTraceEnabled()) {
			log.trace("saveFile() is called.");
		}
		
		File f = null;
		BufferedOutputStream out = null;
		String line = null;
		byte[] lineBuffer = null;
		byte[] bBoundary = null;
		
		try {
			// The temp file is named after the client file name inside the shared temp directory;
			// a null file becomes an IOException.
			f = getTempFile(fileName);
			if (f == null) {
				throw new IOException(new StringBuilder("Can't create temp file - ").append(fileName).toString());
			}
			out = new BufferedOutputStream(new FileOutputStream(f));

			// boundary와 일치하는 마지막 라인 조사
			// " value or form-data data end\r\nboundary" 형태로 전달되므로
			// 개행문자("\r\n") 등 boundary 이전 문자 제거한다.
			// 한 라인씩 늦게 write하여 마지막 라인의 개행문자를 제거할 수 있도록 한다.

			int remove = -1;
			// Writing lags one line behind reading: lineBuffer holds the previous line and is
			// written only after the next line proves not to be a delimiter, so the newline before
			// the delimiter can still be cut.
			int readCount = 0;
			int lineReadCount = 0;

			// first line
			lineBuffer = new byte[buffer.length];
			// Lines longer than BUFFER_SIZE arrive in several reads; they are copied in order, so
			// the content stays intact, and only a complete read can match the delimiter.
			lineReadCount = in.readLine(lineBuffer, 0, BUFFER_SIZE);
			if (log.isDebugEnabled()) {
				log.debug(new StringBuilder("1st line read count: ").append(lineReadCount).toString());
			}

			// boundary
			bBoundary = boundary.getBytes();
			
			// remove is the number of newline bytes at the end of the delimiter line, and stays
			// negative while the line just read is content.
			while ((remove = checkEndOfFile(bBoundary, (readCount = in.readLine(buffer, 0, BUFFER_SIZE)))) < 0) {
				if (readCount < 0) {
					throw new IOException("Unexpected end of stream before boundary.");
				}
				out.write(lineBuffer, 0, lineReadCount);
				System.arraycopy(buffer, 0, lineBuffer, 0, readCount);
				lineReadCount = readCount;
			}
			
			if (log.isDebugEnabled()) {
				log.debug(new StringBuilder("write file(eof); length=").append(lineReadCount).toString());
			}
			// Drops the newline that precedes the delimiter. For example, a last content line
			// "data\r\n" has lineReadCount 6 and ends with 2 newline bytes, so 4 bytes are written.
			int lineRemove = 0;
			if (lineReadCount >= 1 && lineBuffer[lineReadCount-1] == '\n') {
				lineRemove = (lineReadCount >= 2 && lineBuffer[lineReadCount-2] == '\r') ? 2 : 1;
			}
			out.write(lineBuffer, 0, lineReadCount-lineRemove);
			// The returned delimiter line without its newline lets readContents tell a closing
			// delimiter from a separating one.
			line = new String(buffer, 0, readCount-remove);
			if (log.isDebugEnabled()) {
				log.debug(new StringBuilder("line(eof): ").append(line).toString());
			}
			
			// Recorded in both maps under the field name, so repeated file fields with one name
			// become a String[] of paths.
			addFileParam(paramName, f.getCanonicalPath());

			return line;

		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					if (log.isWarnEnabled()) {
						log.warn(new StringBuilder("Can't close file - ").append(fileName).toString(), e);
					}
				}
			}
		}

	}
	
	/**
	 * The first successful call fixes tempFileDir for the rest of this instance's files.
	 */
	private File getTempFile(String fileName) {
		
		File file = getTempFile(tempFileDir, fileName);
		if ( file != null && tempFileDir == null ) {
			tempFileDir = file.getParent();
		}
		
		return file;
	}

	/**
	 * 파라미터(일반 Param | 업로드파일명) 추가
	 * 
	 * @param params
	 * @param key
	 * @param value
	 */
	private void addParam(HashMap<String, Object> params, String key, String value) {
		
		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder("parameter name=").append(key)
				.append(", value=").append(value).toString());
		}
		Object oldValue = null;
		if ( params.containsKey(key) ) {
			// Check multi-valued parameter
			oldValue = params.get(key);
			// A second value turns the entry into a String[2], and each further value copies the
			// array one element longer, e.g. values a, b, c give {"a","b","c"}.
			if ( oldValue instanceof String ) {
				String[] newValue = new String[2];
				newValue[0] = (String)oldValue;
				newValue[1] = value;
				params.put(key, newValue);
			} else if ( oldValue instanceof String[] ) {
				String[] aOldValue = (String[])oldValue;
				String[] newValue = new String[ aOldValue.length + 1 ];
				System.arraycopy(aOldValue, 0, newValue, 0, aOldValue.length);
				newValue[aOldValue.length] = value;
				params.put(key, newValue);
			}
		} else {
			params.put(key, value);
		}
	}
	
	private void addParam(String key, String value) {
		addParam(params, key, value);
	}
	
	/**
	 * Adding to both maps keeps getParameter and getFileParameters consistent for file fields.
	 */
	private void addFileParam(String key, String value) {
		addParam(fileParams, key, value);
		addParam(params, key, value);
	}

	/**
	 * 파라미터 재설정 진행
	 *  - 업로드 된 파일의 이동 필요시, request input stream에서 직접 이동이 안되므로
	 *    이동 후 새 파일이름을 설정
	 *    
	 * @param key 파라미터명
	 * @param value 새 파라미터 값
	 * @throws Exception 해당 파라미터 존재하지 않음, 파라미터 설정 실패
	 */
	public void setFileParam(String key, String value) throws Exception {
		setFileParam(key, value, 0);
	}
	
	/**
	 * Only keys already present as file parameters can be reset; the same change is applied to
	 * both maps.
	 */
	public void setFileParam(String key, String value, int index) throws Exception {
		if ( !fileParams.containsKey(key) ) {
			throw new Exception(new StringBuilder("No parameter exists with key=").append(key).toString()); 
		}
		setFileParam(fileParams, key, value, index);
		setFileParam(params, key, value, index);
	}
	
	/**
	 * For a single String value the index is not checked and the whole value is replaced; for an
	 * array the element is replaced in place and must be within the array's bounds.
	 */
	private void setFileParam(HashMap<String, Object> params, String key, String value, int index) throws Exception {
		Object oldValue = null;
		oldValue = params.get(key);
		if ( oldValue == null ) {
			throw new Exception(new StringBuilder("No value exists(null) with key=").append(key).toString()); 
		}
		if ( oldValue instanceof String ) {
			params.put(key, value);
		} else if ( oldValue instanceof String[] ) {
			String[] values = (String[])oldValue;
			if ( index < 0 || index >= values.length ) {
				throw new Exception(new StringBuilder("Index out of bound, index=").append(index).toString()); 
			}
			values[index] = value;
			params.put(key,	values);
		}
	}

	/**
	 * boundary가 buffer에 있는지 조사
	 * 
	 * @param pattern
	 *            boundary 바이트 배열
	 * @param readCount
	 * @return 제거할 개행문자 길이, boundary가 아니면 -1
	 */
	private int checkEndOfFile(byte[] pattern, int readCount) {
		// Counts the newline bytes at the end of the line in buffer, 2 for "\r\n" and 1 for "\n",
		// returning that count when the line is the delimiter and -1 otherwise.
		int remove = 0;
		// "\r\n" 있는 경우 remove 문자열 길이를 2로 설정
		if (readCount >= 2 && buffer[readCount-2] == '\r'){
			remove = 2;
		} else if (readCount >= 1 && buffer[readCount-1] == '\n'){
			remove = 1;
		}
		
		// The length test allows either the plain delimiter or the delimiter plus "--", e.g. with
		// "--abc", "--abc\r\n" (7 bytes, 7-2=5) and "--abc--\r\n" (9 bytes, 9-2-2=5) both match; a
		// read of -1 never matches.
		if (pattern.length != readCount - remove &&
				pattern.length != readCount - remove - 2){
			return -1;
		}
		for (int i = 0; i < pattern.length; i++) {
			if (pattern[i] != buffer[i]) {
				return -1;
			}
		}
		return remove;
	}

	/**
	 * A true result from the rule deletes the entire temp directory; any exception from the rule
	 * becomes an IOException that aborts parse.
	 */
	private void moveFileWithRule(HttpServletRequest request) throws IOException {
		if (log.isTraceEnabled()) {
			log.trace("MultipartFormData.moveFileWithRune is called.");
		}
		
		UploadedFileSaveRule fileSaveRule = null;
		try {
			fileSaveRule = ApplicationContextUtil.getBean(FILE_RULE_KEY, UploadedFileSaveRule.class);
		} catch (Exception e) {
			if (log.isWarnEnabled()) {
				log.warn("No uploadFileSaveRule is configured.");
			}
		}
		
		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder("fileSaveRule = ").append(fileSaveRule).toString());
		}
		
		if (fileSaveRule == null) {
			return;
		}

		try {
			if (log.isTraceEnabled()) {
				log.trace("Enter the fileSaveRule.saveFileByRule(this)");
			}
			if ( fileSaveRule.saveFileByRule(this) ) {
				// remove temp file
				removeTempDir();
			}
			if (log.isTraceEnabled()) {
				log.trace("End of saveFileByRule");
			}
		} catch (Exception e) {
			String msg = "Can't save files by rule.";
			if (log.isWarnEnabled()) {
				log.warn(msg, e);
			}
			throw new IOException(new StringBuilder(msg).append(" cause: ").append(e.getMessage()).toString());
		}
	}
	
	/**
	 * Deletes the directory recorded in tempFileDir together with its contents, ignoring failures.
	 */
	private void removeTempDir() {
		if (log.isTraceEnabled()) {
			log.trace("MultipartFormData.removeTempDir is called.");
		}
		String dir = tempFileDir;
		if ( dir == null || dir.trim().length() <= 0 ) return;
		File f = new File(dir);
		if ( f.exists() ) FileUtils.deleteQuietly(f);
	}
	
	/**
	 * 업로드된 임시 파일을 DB에 저장하고, 파라미터 값을 DB 파일 정보("res_id:~")로 변경한 후
	 * 임시 파일을 삭제한다.
	 *  - 값이 1개인 경우 String type, 여러개인 경우 String[] type으로 설정
	 */
	private void storeFileToDb(HttpServletRequest request) {
		
		// Putting a new value for a key that already exists does not structurally change a
		// LinkedHashMap, so the iteration is not broken by the updates below.
		Iterator<String> iter = fileParams.keySet().iterator();
		String key = null;
		Object value = null;
		Object newValue = null;
		
		while ( iter.hasNext() ) {
			key = iter.next();
			value = fileParams.get(key);
			if ( value instanceof String[] ) {
				String[] files = (String[])value;
				// object to store dbFileInfo unless null
				String dbFileInfo = null;
				// Array entries are stored with sequence numbers 1, 2, …, while a single file is
				// stored with 0; failed entries are dropped from the new array.
				ArrayList<String> storedFiles = new ArrayList<String>();
				
				for (int i=0; i<files.length; i++) {
					dbFileInfo = storeFileToDb(key, files[i], i+1);
					if ( dbFileInfo != null ) {
						storedFiles.add(dbFileInfo);
					}
				}
				newValue = (storedFiles.size()>0)?storedFiles.toArray(new String[storedFiles.size()]):null;				
				
			} else {
				newValue = storeFileToDb(key, (String)value, 0);
			}
			
			if ( newValue != null ) {
				// 새 file name으로 param 설정
				fileParams.put(key, newValue);
				// Only when at least one file was stored are the paths replaced by "res_id:"
				// values and the original temp files deleted; otherwise the paths stay in place.
				params.put(key, newValue);

				// deleting temp files
				deleteTempFile(value);
			}
		}
		
	}
	
	/**
	 * Accepts a File, File[], path String or String[] of paths; any other type is ignored.
	 */
	private void deleteTempFile(Object files) {
		
		File[] deletingFiles = null;
		
		if ( files instanceof File ) {
			deletingFiles = new File[1];
			deletingFiles[0] = (File)files;
		} else if ( files instanceof File[] ) {
			deletingFiles = (File[])files;
		} else if ( files instanceof String ) {
			deletingFiles = new File[1];
			deletingFiles[0] = new File((String)files);
		} else if ( files instanceof String[] ) {
			String[] fileNames = (String[])files;
			deletingFiles = new File[fileNames.length];
			for (int i=0; i<fileNames.length; i++) {
				deletingFiles[i] = new File(fileNames[i]);
			}
			
		}

		if ( deletingFiles != null ) {
			removeTempFiles(deletingFiles);
		}
	}

	/**
	 * Returns null when the path is not an existing regular file or when storing fails, so callers
	 * keep the old value in that case.
	 */
	private String storeFileToDb(String paramNm, String filePath, int seq) {
		
		File file = new File(filePath);
		if ( !file.exists() || !file.isFile() ) {
			return null;
		}
		String dbFileInfo = null;
		try {
			String fileNm = filePath;
			// Backslashes are normalized first so the name after the last separator is found for
			// both path styles.
			int pos = fileNm.replaceAll("\\\\", "/").lastIndexOf("/");
			if ( pos >= 0 ) {
				fileNm = fileNm.substring(pos+1);
			}
			
			ResFile rf = new ResFile();
			rf.setFileNm(fileNm);
			rf.setResDesc(new StringBuilder(String.valueOf(paramNm)).append("=").append(filePath).toString());
			rf.setFile(file);
			rf.setRegDt(DateUtil.format());
			// The id returned by the resource service becomes the reference, e.g. id 42 gives
			// "res_id:42".
			Long uploadId = (Long)resourceService.insertResourceFileInfo(rf);
			dbFileInfo = new StringBuilder(DB_FILE_ID_PREFIX).append(uploadId.toString()).toString();
			
		} catch (Exception e) {
			log.error("Can not store file to db.", e);
		}
		
		return dbFileInfo;
	}
	
	/**
	 * Accepts "res_id:42" or plain "42"; any other text makes Long.parseLong throw a
	 * NumberFormatException here.
	 */
	public static String getDbTempFile(String dir, String dbFile) {
		
		long resId;
		if (dbFile.startsWith(DB_FILE_ID_PREFIX)) {
			resId = Long.parseLong(dbFile.substring(DB_FILE_ID_PREFIX.length()));
		} else {
			resId = Long.parseLong(dbFile);
		}
		return getDbTempFile(dir, resId);
	}
	
	public static String getDbTempFile(String dir, long resId) {
		
		try {
			// Any failure, including a missing service, is logged and turned into a null return.
			List<ResFile> resFiles = resourceServiceStatic.selectResourceFileData(resId);
			if (resFiles == null || resFiles.size() <= 0) {
				log.error("Can not read file from DB. res_id="+resId);
				return null;
			}
			// Rows are concatenated in file sequence order, so a file stored as several rows is
			// rebuilt in its original order.
			Collections.sort(resFiles, new Comparator<ResFile>() {
				@Override
				public int compare(ResFile first, ResFile second) {
					return first.getFileSeq().compareTo(second.getFileSeq());
				}
				
			});
			
			String fileName = resFiles.get(0).getFileNm();
			if ( StringUtils.isBlank(fileName) ) {
				// A blank stored name falls back to a time-based name so the temp file can still
				// be created.
				fileName = new StringBuilder("Temp-").append(System.currentTimeMillis()).append(".tmp").toString();
			}
			File savedFile = getTempFile(dir, fileName);
			BufferedOutputStream out = null;
			
			try {
				out = new BufferedOutputStream(new FileOutputStream(savedFile));
				for (ResFile rf : resFiles) {
					out.write(rf.getResFile());
				}
			} finally {
				if ( out != null ) out.close();
			}
			
			return savedFile.getAbsolutePath();
		} catch ( Exception e ) {
			log.error("Can not read file from DB. res_id="+resId, e);
			return null;
		}
	}
	
	/**
	 * Uses the same prefix handling as getDbTempFile, so ids with or without "res_id:" may be
	 * mixed.
	 */
	public static int removeDbTempFiles(String[] dbFiles) {
		
		long[] resIds = new long[dbFiles.length];
		
		for (int i=0; i<dbFiles.length; i++) {
			if (dbFiles[i].startsWith(DB_FILE_ID_PREFIX)) {
				resIds[i] = Long.parseLong(dbFiles[i].substring(DB_FILE_ID_PREFIX.length()));
			} else {
				resIds[i] = Long.parseLong(dbFiles[i]);
			}
		}
		
		return removeDbTempFiles(resIds);
	}
	
	public static int removeDbTempFiles(long[] resIds) {
		
		for (long resId : resIds) {
			// Data rows are deleted before the info row; the return value is the number of ids
			// processed, not a count of confirmed deletions.
			resourceServiceStatic.deleteResourceFileData(resId);
			resourceServiceStatic.deleteResourceFileInfo(resId);
		}
		return resIds.length;
	}

	/**
	 * Returns null instead of throwing when the file cannot be prepared, which the instance
	 * getTempFile and saveFile check for.
	 */
	public static File getTempFile(String dir, String fileName) {
		
		try {
			// 디렉토리가 null 인 경우 임시 디렉토리 사용
			if ( dir == null ) {
				// A null directory falls back to the shared temp directory given by the project's
				// FileUtils.
				dir = com.lanratra.mink.commons.util.FileUtils.getTempDir();
				if (log.isInfoEnabled()) {
					log.info(new StringBuilder("Temp dir for uploaded file = ").append(dir).toString());
				}
			}
			
			// 디렉토리를 사용하여 임시 파일을 생성
			File f = com.lanratra.mink.commons.util.FileUtils.getFileWithCreateFolder(dir, fileName);
			if (log.isDebugEnabled()) {
				log.debug(new StringBuilder("Uploaded file path: ").append(f.getAbsolutePath()).toString());
			}
			return f;

		} catch (Exception e) {
			if (log.isWarnEnabled()) {
				log.warn("Can't create temp file for uploaded file.", e);
			}
			return null;
		}
	}
	
	/**
	 * Null entries are skipped, and only files whose delete call succeeds are counted.
	 */
	public static int removeTempFiles(File[] files) {
		
		int removedCount = 0;
		
		if ( files == null || files.length <= 0 ) return removedCount;
		
		ArrayList<String> dirs = new ArrayList<String>();
		
		for ( File f : files ) {
			if ( f == null ) continue;
			
			dirs.add(f.getParent());
			try {
				if ( f.exists() ) {
					if ( f.delete() ) {
						if (log.isInfoEnabled()) {
							log.info(new StringBuilder("File ").append(f.getName()).append(" is deleted.").toString());
						}
						removedCount++;
					} else {
						if (log.isWarnEnabled()) {
							log.warn(new StringBuilder("File ").append(f.getName()).append(" is not deleted.").toString());
						}
					}
				} else {
					if (log.isWarnEnabled()) {
						log.warn(new StringBuilder(f.getAbsolutePath()).append(" does not exist.").toString());
					}
				}
			} catch ( Exception e ) {
				if (log.isWarnEnabled()) {
					log.warn( new StringBuilder("Can't delete file - ").append(f.getAbsolutePath()).toString(), e);
				}
			}
			
		}
		
		// Parent directories are deleted afterwards only if they are now empty; a directory equal
		// to the one just handled is skipped, comparing paths without case.
		String curDir = null;
		String prevDir = null;
		Iterator<String> iter = dirs.iterator();
		File d = null;
		while ( iter.hasNext() ) {
			curDir = iter.next();
			// Only adjacent repeats are skipped, so a directory listed again later is checked
			// again and just logs that it is not empty or is gone.
			if ( curDir.equalsIgnoreCase(prevDir) ) continue;
			try {
				d = new File(curDir);
				if ( d.exists() && d.isDirectory() && d.listFiles().length <= 0) {
					if ( d.delete() ) {
						if (log.isInfoEnabled()) {
							log.info(new StringBuilder("Directory ").append(d.getName()).append(" is deleted.").toString());
						}
					} else {
						if (log.isWarnEnabled()) {
							log.warn(new StringBuilder("Directory ").append(d.getName()).append(" is not deleted.").toString());
						}
					}
				} else {
					if (log.isWarnEnabled()) {
						log.warn(new StringBuilder(d.getAbsolutePath()).append(" is not a directory, or does not exist or not empty.").toString());
					}
				}
			} catch ( Exception e ) {
				if (log.isWarnEnabled()) {
					log.warn( new StringBuilder("Can't delete Directory - ").append(d.getAbsolutePath()).toString(), e);
				}
			}
			
			prevDir = curDir;
		}
		
		return removedCount;
	}
	
}
