package com.lanratra.mink.commons.db;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;
import com.ibatis.sqlmap.client.extensions.TypeHandlerCallback;
import com.lanratra.mink.commons.util.MinkConfig;

import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DB에 String을 지원하지 않을 경우 이 핸들러를 사용하면 된다. DB_TYPE EUC_KR SYS_TYPE KSC5601_WIN MS949 -> KSC5601_WIN SUN OS,
 * LINUX 인 경우 -> ( WINDOW 의 경우 KSC5601_WIN) JAVA CHARSET 참조, SUPPORED CHARACTER
 * SET(IANA CHARSET)
 *
 *
 */
public class StringTypeHandler implements TypeHandlerCallback {

	private Logger log = LoggerFactory.getLogger(StringTypeHandler.class);

	/**
	 * Encoding names are read from MinkConfig on first use and kept for the whole JVM. A missing
	 * value stays null and is read again on each call.
	 */
	private static String DB_TYPE = null;

	private static String SYS_TYPE = null;

	public Object getResult(ResultGetter getter) throws SQLException {
		String dbType = getDbType();
		String sysType = getSysType();

		// DB_TYPE 설정이 없으면 변환하지 않는다.
		if (StringUtils.isBlank(dbType))
			return getter.getObject();

		String str = null;
		try {
			// Raw column bytes are decoded with sysType; dbType only decides whether conversion
			// happens at all.
			byte[] b = getter.getBytes();
			if (b != null) {
				str = new String(b, sysType);
			}
		} catch (Exception e) {
			// An unknown charset name or a read error falls back to the driver's own getString.
			if (log.isWarnEnabled())
				log.warn(new StringBuilder("Can't convert encoding from ").append(dbType).append(" to ").append(
						sysType).toString(), e);
			str = getter.getString();
		}
		return str;
	}

	public void setParameter(ParameterSetter setter, Object parameter) throws SQLException {

		String dbType = getDbType();
		String sysType = getSysType();

		// DB_TYPE 설정이 없으면 변환하지 않는다.
		if (StringUtils.isBlank(dbType)) {
			setter.setObject(parameter);
			return;
		}

		String str = null;
		try {
			if (parameter != null) {
				// The string's bytes in sysType are reinterpreted as dbType characters. When both
				// names are the same, encodable text is unchanged.
				str = new String(((String) parameter).getBytes(sysType), dbType);
			}
		} catch (Exception e) {
			if (log.isWarnEnabled())
				log.warn(new StringBuilder("Can't convert encoding from ").append(sysType).append(" to ").append(
						dbType).toString(), e);
			str = (String) parameter;
		}
		setter.setString(str);
	}

	public Object valueOf(String s) {
		return s;
	}

	/**
	 * string encoding
	 *
	 * @return
	 */
	private String getDbType() {
		if (DB_TYPE == null) {
			DB_TYPE = MinkConfig.getConfig().get("mink.db.StringTypeHandler.dbtype");
		}
		return DB_TYPE;
	}

	/**
	 * string encoding
	 *
	 * @return
	 */
	private String getSysType() {
		if (SYS_TYPE == null) {
			SYS_TYPE = MinkConfig.getConfig().get("mink.db.StringTypeHandler.systype");
		}
		return SYS_TYPE;
	}
}
