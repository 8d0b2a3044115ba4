/*
 * Common contract for turning passwords into stored text and back.
 */
package com.lanratra.mink.commons.encryption;

public interface PasswordEncryptor {
	String encrypt(String plainText) throws EncryptionException;
	String decrypt(String encryptedText) throws EncryptionException;
}
