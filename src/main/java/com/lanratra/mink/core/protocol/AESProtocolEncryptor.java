package com.lanratra.mink.core.protocol;

import com.lanratra.mink.commons.encryption.AESCipher;

import org.apache.commons.lang3.StringUtils;

/**
 * Encrypts with AES (AESCipher) using the key given at construction. A blank key, or "[default]"
 * in any letter case, selects the built-in key of the size the content encoding names: 256 bits
 * for defaes256, 128 bits otherwise.
 */
public class AESProtocolEncryptor implements ProtocolEncryptor {

	private String key = null;
	private String contentEncoding = "defaes128";

	public AESProtocolEncryptor(String key) {
		this.key = key;
	}

	private String getKey() {
		if (StringUtils.isBlank(key) || "[default]".equalsIgnoreCase(key)) {
			return StringUtils.endsWith(contentEncoding, "256") ? "MINK_PROTOCOL_AES256_DEFAULT_KEY" : "MINK_PROTO_AES16";
		}
		return key;
	}

	@Override
	public byte[] encrypt(byte[] plainBytes) throws Exception {
		return AESCipher.encrypt(plainBytes, getKey());
	}

	@Override
	public byte[] decrypt(byte[] encryptedBytes) throws Exception {
		return AESCipher.decrypt(encryptedBytes, getKey());
	}

	@Override
	public byte[] decrypt(byte[] encryptedBytes, String encodingSessionId) throws Exception {
		return decrypt(encryptedBytes);
	}

	public void setContentEncoding(String contentEncoding) {
		this.contentEncoding = contentEncoding;
	}

	public String getContentEncoding() {
		return contentEncoding;
	}
}
