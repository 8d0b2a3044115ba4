/*
 * Implements PasswordEncryptor by passing both calls straight to the static methods of
 * EncryptionTool, with no key of its own.
 */
package com.lanratra.mink.commons.encryption;

public class DefaultPasswordEncryptor implements PasswordEncryptor {

	@Override
	public String encrypt(String plainText) throws EncryptionException {
		return EncryptionTool.encrypt(plainText);
	}

	@Override
	public String decrypt(String encryptedText) throws EncryptionException {
		return EncryptionTool.decrypt(encryptedText);
	}

}
