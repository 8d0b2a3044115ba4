/*
 * Both directions build a new Cipher on every call through cipher, which hashes the key bytes with
 * SHA-256 and splits the 32-byte digest into a 16-byte AES key and a 16-byte IV. encrypt and the
 * one-argument decrypt read the shared static key, so init must run before them for a configured
 * key to apply. Any exception raised inside, such as a padding failure on decryption, reaches the
 * caller wrapped in EncryptionException.
 */
package com.lanratra.mink.commons.encryption;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;

/**
 * Encrypts and decrypts text (Base64 of AES-128/CBC, keyed by the SHA-256 of the key). init sets
 * the key once at start-up from password.encryption.key; the default marker, or a blank key,
 * keeps the built-in key.
 */
public class EncryptionTool {

	private static final String BUILT_IN_KEY = "mink.password.encryption";
	/**
	 * Starts as the built-in key's bytes, so calls made before init use it.
	 */
	private static byte[] key = BUILT_IN_KEY.getBytes(StandardCharsets.UTF_8);

	public static void init(String configuredKey, String defaultMarker) {
		if (StringUtils.isBlank(configuredKey) || configuredKey.equals(defaultMarker)) {
			key = BUILT_IN_KEY.getBytes(StandardCharsets.UTF_8);
		} else {
			key = configuredKey.getBytes(StandardCharsets.UTF_8);
		}
	}

	public static String encrypt(String plainText) throws EncryptionException {
		// A null plainText fails here, and its NullPointerException is wrapped like any other
		// failure.
		try {
			return Base64.encodeBase64String(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plainText.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new EncryptionException("Error encrypting", e);
		}
	}

	public static String decrypt(String encryptedText) throws EncryptionException {
		return decrypt(encryptedText, key);
	}

	/**
	 * Lets a caller decrypt with key bytes other than the shared key; the same SHA-256 derivation
	 * is applied to them.
	 */
	public static String decrypt(String encryptedText, byte[] keyBytes) throws EncryptionException {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE, keyBytes).doFinal(Base64.decodeBase64(encryptedText)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new EncryptionException("Error decrypting", e);
		}
	}

	private static Cipher cipher(int mode, byte[] keyBytes) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(keyBytes);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// Bytes 0 to 15 of the digest become the key and bytes 16 to 31 the IV, so the same key
		// bytes always give the same key and IV.
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"), new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32)));
		return cipher;
	}
}
