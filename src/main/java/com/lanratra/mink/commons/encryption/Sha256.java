/*
 * Both methods hash the same UTF-8 bytes and differ only in encoding: 64 lower-case hex
 * characters, or 44 Base64 characters with padding.
 */
package com.lanratra.mink.commons.encryption;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

/** SHA-256 of UTF-8 text, as hex or Base64. */
public class Sha256 {

	public static String encryptHex(String plainText) {
		return DigestUtils.sha256Hex(plainText.getBytes(StandardCharsets.UTF_8));
	}

	public static String encryptBase64(String plainText) {
		return Base64.encodeBase64String(DigestUtils.sha256(plainText.getBytes(StandardCharsets.UTF_8)));
	}
}
