/*
 * Turns a unit's execution result into the result RParam. A "runclass" result is passed through as
 * a plain string, and an "execute" or "select" result is a JDBC ResultSet rendered as an MSV text
 * table. The caller sets command, and optionally rsEncoding, before toRParam: command picks the
 * branch and rsEncoding decides how text columns are decoded. Every branch fills mode "result",
 * type "string", length and value, or throws a MinkException whose code names the failure.
 */
package com.lanratra.mink.miaps;

import com.lanratra.mink.commons.MinkTotalConstants;
import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.connector.DataConvertor;
import com.lanratra.mink.core.protocol.RParam;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MiapsServiceConverter implements DataConvertor,
		MinkTotalConstants {

	private Logger log = LoggerFactory.getLogger(MiapsServiceConverter.class);

	/**
	 * Unit mode compared case-insensitively in toRParam; null or any other value falls to the -502
	 * branch.
	 */
	private String command = null;

	public void setCommand(String command) {
		this.command = command;
	}

	public String getCommand() {
		return command;
	}

	/**
	 * Charset name for decoding text columns from raw bytes; when blank, the driver's getString is
	 * used instead.
	 */
	private String rsEncoding = null;

	public void setRsEncoding(String rsEncoding) {
		this.rsEncoding = rsEncoding;
	}

	public String getRsEncoding() {
		return rsEncoding;
	}

	@Override
	public void toRParam(Object result, RParam rparam) throws MinkException {

		if (log.isTraceEnabled())
			log.trace("MiapsServiceConverter.toRParam is called.");

		if ("runclass".equalsIgnoreCase(command)) {
			// A null or non-String runclass result is rejected with -501 rather than stored.
			if (!(result instanceof String)) {
				String msg = new StringBuilder().append(
						"Invalid result type - ")
						.append(result == null ? "null" : result.getClass().getName()).toString();
				log.error(msg);
				throw new MinkException(-501, msg);
			}
			if (log.isInfoEnabled())
				log.info("MiapsServiceConverter result is string type.");
			String str = (String) result;
			rparam.setMode("result");
			rparam.setType("string");
			// Length is the string's char count, not its byte count.
			rparam.setLength(str.length());
			rparam.setValue(str);
		} else if ("execute".equalsIgnoreCase(command)
				|| "select".equalsIgnoreCase(command)) {
			if (log.isInfoEnabled())
				log.info("MiapsServiceConverter result is resultset type.");
			try {
				// The cast sits inside the try, so a result that is not a ResultSet is reported as
				// -508, the same as any SQL or decoding error.
				getMiapsResultFrom((ResultSet) result, rparam);
			} catch (Exception e) {
				String msg = "Can't convert resultSet to outRParam.";
				log.error(msg, e);
				throw new MinkException(-508, msg, e);
			}
		} else {
			String msg = new StringBuilder().append("Invalid unit mode - ")
					.append(command).toString();
			log.error(msg);
			throw new MinkException(-502, msg);
		}
	}

	/*
	 * Builds an MSV string: columns are separated by '\b', rows by '\f'.
	 * The header row holds the lower-cased column labels, numeric ones
	 * suffixed with '#'.
	 */
	private void getMiapsResultFrom(ResultSet rs, RParam out) throws Exception {
		if (log.isTraceEnabled())
			log.trace("MiapsServiceConverter.getMiapsResultFrom is called.");

		if (log.isInfoEnabled())
			log.info(new StringBuilder().append(
					"ResultSet string field encoding to ").append(rsEncoding)
					.toString());

		StringBuilder result = new StringBuilder();
		ResultSetMetaData rsmd = rs.getMetaData();
		int colCount = rsmd.getColumnCount();
		// Column types are cached here so the row loop does not query the metadata again for every
		// row.
		int[] colTypes = new int[colCount];
		String name = null;
		int type = 0;

		for (int i = 1; i <= colCount; i++) {
			name = rsmd.getColumnLabel(i);
			type = rsmd.getColumnType(i);
			colTypes[i - 1] = type;
			// A separator goes before every column but the first, so rows have no trailing '\b'.
			// For example, ID INTEGER and Name VARCHAR with one row (1, Kim) yield
			// "id#\bname\f1\bKim\f".
			if (i > 1) {
				result.append('\b');
			}
			result.append(name.toLowerCase());
			switch (type) {
			case Types.BIGINT:
			case Types.INTEGER:
			case Types.TINYINT:
			case Types.DOUBLE:
			case Types.DECIMAL:
			case Types.FLOAT:
			case Types.NUMERIC:
			case Types.SMALLINT:
			case Types.REAL:
				result.append("#");
				break;
			default:
				break;
			}
		}
		// Header terminator; an empty result set produces only this header line.
		result.append('\f');

		String value = null;
		while (rs.next()) {
			for (int i = 1; i <= colCount; i++) {
				switch (colTypes[i - 1]) {
				case Types.BIGINT:
				case Types.INTEGER:
				case Types.TINYINT:
				case Types.DOUBLE:
				case Types.DECIMAL:
				case Types.FLOAT:
				case Types.NUMERIC:
				case Types.SMALLINT:
				case Types.REAL:
					value = rs.getString(i);
					break;
				case Types.BLOB:
				case Types.LONGVARBINARY:
					// Binary columns always give an empty field, which keeps the later columns in
					// their positions.
					value = null;
					if (log.isWarnEnabled())
						log.warn("BLOB or LONG object is not supported.");
					break;
				default:
					if (StringUtils.isBlank(rsEncoding)) {
						value = rs.getString(i);
					} else {
						value = getStringByBytes(rs, i);
					}
				}

				if (i > 1) {
					result.append('\b');
				}

				// SQL NULL and unsupported binary values both become empty fields.
				result.append(value == null ? "" : value);
			}
			result.append('\f');
		}

		out.setMode("result");
		out.setType("string");
		// Length is the char count of the whole MSV text, header included.
		out.setLength(result.length());
		out.setValue(result.toString());
	}

	/**
	 * Read once when the class loads; false, the default, selects getBytes and true selects
	 * reading a binary stream.
	 */
	private static boolean USE_BINARYSTREAM = MinkConfig.getConfig()
			.getBoolean("miaps.rquery.string.use_binarystream", false);

	/**
	 * Decodes column i with rsEncoding and returns null for SQL NULL on both paths.
	 */
	private String getStringByBytes(ResultSet rs, int i) throws Exception {
		if (USE_BINARYSTREAM) {
			InputStream in = rs.getBinaryStream(i);
			if (in == null) {
				return null;
			}
			BufferedReader reader = null;
			int c;
			StringBuffer sb = new StringBuffer();

			try {
				// An unknown charset name throws here and propagates, so toRParam reports it as
				// -508.
				reader = new BufferedReader(
						new InputStreamReader(in, rsEncoding));
				while ((c = reader.read()) != -1) {
					sb.append((char) c);
				}
			} finally {
				try {
					// Closing the reader also closes the underlying stream; a close error is only
					// logged, so the decoded text is still returned.
					if (reader != null)
						reader.close();
				} catch (IOException e) {
					log.error("Can not close reader.", e);
				}
			}

			return sb.toString();
		} else {
			// Reads the whole column value into memory at once before decoding.
			byte[] bytes = rs.getBytes(i);
			if (bytes == null) {
				return null;
			}
			return new String(bytes, rsEncoding);
		}
	}

}
