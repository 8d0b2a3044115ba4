/*
 * Encrypts and decrypts protocol payloads with SEED through SEEDUtils, using one key fixed at
 * construction.
 */
package com.lanratra.mink.core.protocol;

import com.lanratra.mink.commons.MinkTotalConstants;
import com.lanratra.mink.commons.encryption.SEEDUtils;

import org.apache.commons.lang3.StringUtils;

public class SEEDProtocolEncryptor implements ProtocolEncryptor,
		MinkTotalConstants {

	private String key = null;

	public SEEDProtocolEncryptor(String key) {
		// A blank key, or the text "[default]" in any letter case, selects the built-in key
		// instead of the supplied one.
		if(StringUtils.isBlank(key) || "[default]".equalsIgnoreCase(key)) {
			this.key = "PLACEHOLDER_KEY!";
		} else {
			this.key = key;
		}
	}

	@Override
	public byte[] encrypt(byte[] plainBytes) throws Exception {
		return SEEDUtils.encrypt(plainBytes, this.key);
	}

	@Override
	public byte[] decrypt(byte[] encryptedBytes) throws Exception {
		return SEEDUtils.decrypt(encryptedBytes, this.key);
	}

	@Override
	public byte[] decrypt(byte[] encryptedBytes, String encodingSessionId) throws Exception {
		// The session id is ignored, so this behaves exactly like the one-argument decrypt.
		return SEEDUtils.decrypt(encryptedBytes, this.key);
	}

}
