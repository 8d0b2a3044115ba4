package com.lanratra.mink.asvc.util.crypt;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.digest.DigestUtils;

/** Digests for the admin console. */
public class CryptUtils {

	/** SHA-256 of the UTF-8 text, as lower-case hex. */
	public static String encryptSHA256(String plainText) {
		return DigestUtils.sha256Hex(plainText.getBytes(StandardCharsets.UTF_8));
	}
}
