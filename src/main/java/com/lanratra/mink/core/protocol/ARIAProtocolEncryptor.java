package com.lanratra.mink.core.protocol;

import com.lanratra.mink.commons.encryption.ARIA;

import org.apache.commons.lang3.StringUtils;

/**
 * Encrypts with ARIA using the key given at construction. A blank key, or "[default]" in any
 * letter case, selects the built-in key of the size the content encoding names (defaria128,
 * defaria192, defaria256; 128 bits otherwise).
 */
public class ARIAProtocolEncryptor implements ProtocolEncryptor {

	private String key = null;
	private String contentEncoding = "defaria128";

	public ARIAProtocolEncryptor(String key) {
		this.key = key;
	}

	private String getKey() {
		if (StringUtils.isBlank(key) || "[default]".equalsIgnoreCase(key)) {
			if (StringUtils.endsWith(contentEncoding, "256")) return "MINK_PROTOCOL_ARIA256_DEFAULTKEY";
			if (StringUtils.endsWith(contentEncoding, "192")) return "MINK_PROTO_ARIA192_KEY24";
			return "MINK_PROTOARIA16";
		}
		return key;
	}

	@Override
	public byte[] encrypt(byte[] plainBytes) throws Exception {
		return ARIA.encrypt(plainBytes, getKey());
	}

	@Override
	public byte[] decrypt(byte[] encryptedBytes) throws Exception {
		return ARIA.decrypt(encryptedBytes, getKey());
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
