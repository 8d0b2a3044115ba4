package com.lanratra.mink.core.protocol;

import com.lanratra.mink.commons.MinkTotalConstants;
import com.lanratra.mink.commons.encryption.MiapsCryptoKeyStoreHelper;
import com.lanratra.mink.commons.util.MinkConfig;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * Chooses the protocol encryptor by Content-Encoding: defaes* uses AES, defaria* ARIA, defseed
 * SEED and defxecure Xecure (bound to the request). Any other encoding (defdes, plain/encrypted,
 * def/encrypted, none) uses the protocolEncryptor configured in MinkConfig. The AES, ARIA and SEED
 * keys come from the crypto key store, by the encoding's name; without one, each encryptor uses
 * its built-in key.
 */
public class ProtocolEncryptorHelper implements MinkTotalConstants {

	public static byte[] encrypt(byte[] data) throws Exception {
		return MinkConfig.getConfig().getProtocolEncryptorObject().encrypt(data);
	}

	public static byte[] encrypt(byte[] data, HttpServletRequest request, String contentEncoding) throws Exception {
		return getProtocolEncryptor(request, contentEncoding).encrypt(data);
	}

	public static byte[] decrypt(byte[] data, String encodingSessionId, HttpServletRequest request) throws Exception {
		return MinkConfig.getConfig().getProtocolEncryptorObject().decrypt(data, encodingSessionId);
	}

	public static byte[] decrypt(byte[] data, String encodingSessionId, HttpServletRequest request, String contentEncoding) throws Exception {
		return getProtocolEncryptor(request, contentEncoding).decrypt(data, encodingSessionId);
	}

	/** The key the crypto key store holds for the encoding, or null (the built-in key) without one. */
	private static String getKey(String encoding) {
		byte[] key = MiapsCryptoKeyStoreHelper.getKeyBytes(encoding);
		return key == null ? null : new String(key, StandardCharsets.UTF_8);
	}

	private static ProtocolEncryptor getProtocolEncryptor(HttpServletRequest request, String contentEncoding) {
		String encoding = StringUtils.defaultString(contentEncoding);
		if (encoding.startsWith(COMPRESSION_TYPE_DEFLATE_AES)) {
			AESProtocolEncryptor encryptor = new AESProtocolEncryptor(getKey(encoding));
			encryptor.setContentEncoding(encoding);
			return encryptor;
		}
		if (encoding.startsWith("defaria")) {
			ARIAProtocolEncryptor encryptor = new ARIAProtocolEncryptor(getKey(encoding));
			encryptor.setContentEncoding(encoding);
			return encryptor;
		}
		if (COMPRESSION_TYPE_DEFLATE_SEED.equals(encoding)) {
			return new SEEDProtocolEncryptor(getKey(encoding));
		}
		if ("defxecure".equals(encoding)) {
			XecureProtocolEncryptor encryptor = new XecureProtocolEncryptor();
			encryptor.setRequest(request);
			return encryptor;
		}
		return MinkConfig.getConfig().getProtocolEncryptorObject();
	}
}
