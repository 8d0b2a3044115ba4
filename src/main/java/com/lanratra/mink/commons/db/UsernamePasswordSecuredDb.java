/*
 * ExternalSecuredDataSource can name this class as its secureClass and invoke these methods
 * through reflection, like PasswordOnlySecuredDb. Here both username and password are decrypted
 * with the configured password encryptor, so both settings must be stored encrypted.
 */
package com.lanratra.mink.commons.db;

import com.lanratra.mink.commons.util.MinkConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsernamePasswordSecuredDb {

	private Logger log = LoggerFactory.getLogger(getClass());

	/*
	 * 유저명 복호화 처리이다.
	 */
	public String getUsername(String encryptedUsername) {
		try {
			return MinkConfig.getConfig().getPasswordEncryptorObject().decrypt(encryptedUsername);
		} catch (Exception e) {
			log.error(
					"Can not decrypt username from database configuration. encryptedUsername={}",
					encryptedUsername, e);
			// On failure the raw value is returned, so the data source still receives a username.
			return encryptedUsername;
		}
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
			return encryptedPassword;
		}
	}
}
