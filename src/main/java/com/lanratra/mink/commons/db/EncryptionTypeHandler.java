package com.lanratra.mink.commons.db;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;
import com.ibatis.sqlmap.client.extensions.TypeHandlerCallback;
import com.lanratra.mink.commons.encryption.PasswordEncryptor;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.commons.util.MinkUtil;

import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 계정정보 등과 같이 암호화가 되어있어야 하는 경우에 사용하는 핸들러
 *
 *
 */
public class EncryptionTypeHandler implements TypeHandlerCallback {

	private Logger log = LoggerFactory.getLogger(EncryptionTypeHandler.class);

	private static String BASE64_PATTERN = "^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$";


	/**
	 * Decrypts the column only when it looks like Base64. Other text, nulls and any decryption
	 * failure come back exactly as stored.
	 */
	public Object getResult(ResultGetter getter) throws SQLException {
		String resStr = getter.getString();
		try {
			if (resStr == null)
				return resStr;
			else {
				// base64 pattern match
				// TODO: 패턴을 항상 컴파일 하는것보다는 static 변수로 미리 컴파일하여 보관하는것이 좋을것으로 판단됨.
				Pattern pattern = Pattern.compile(BASE64_PATTERN);
				Matcher matcher = pattern.matcher(resStr);
				// Text that fails the pattern is treated as plaintext, e.g. "abc" (length not a
				// multiple of 4). An empty string also fails, because the last group is required.
				if (!matcher.matches()) {
					return resStr;
				}

				PasswordEncryptor encryptor = MinkConfig.getConfig().getPasswordEncryptorObject();
				return encryptor.decrypt(resStr);
			}
		} catch (Exception e) {
			if (log.isWarnEnabled())
				log.warn("Can't decrypt parameter", e);
			return resStr;
		}
	}

	/**
	 * A non-null parameter is encrypted from its string form, and null is written as null. If
	 * encryption throws, an SQLException is thrown and nothing is written.
	 */
	public void setParameter(ParameterSetter setter, Object parameter) throws SQLException {
			String str = null;
			try {
				if (parameter != null) {
					PasswordEncryptor encryptor = MinkConfig.getConfig().getPasswordEncryptorObject();
					str = encryptor.encrypt(MinkUtil.nullToString(parameter));
				}
			} catch (Exception e) {
				if (log.isWarnEnabled())
					log.warn("Can't encrypt parameter", e);
				SQLException se = new SQLException("Can't encrypt parameter");
				se.initCause(e);
				throw se;
			}
			setter.setString(str);
	}

	public Object valueOf(String s) {
		return s;
	}

}
