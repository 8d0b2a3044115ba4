/*
 * ExternalSecuredDataSource can name this class as its secureClass and invoke these methods
 * through reflection. The username passes through unchanged, while the password is decrypted with
 * the configured password encryptor.
 */
package com.lanratra.mink.commons.db;

import com.lanratra.mink.commons.util.MinkConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PasswordOnlySecuredDb {

	private Logger log = LoggerFactory.getLogger(getClass());

	/*
	 * 유저명 복호화 처리이다. (복호화하지 않고 그대로 돌려준다)
	 */
	public String getUsername(String encryptedUsername) {
		return encryptedUsername;
	}

	/*
	 * 비밀번호 복호화 처리이다.
	 */
	public String getPassword(String encryptedPassword) {
		try {
			return MinkConfig.getConfig().getPasswordEncryptorObject().decrypt(encryptedPassword);
		} catch (Exception e) {
			log.error(
					"Can not decrypt password from database configuration.",
					e);
			// Returning the input on failure means the data source gets the stored value as is.
			return encryptedPassword;
		}
	}
}
