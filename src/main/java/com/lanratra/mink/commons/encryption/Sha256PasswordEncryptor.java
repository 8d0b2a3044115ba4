/*
 * Passes text to Sha256.encryptHex for both encrypt and encryptHex, so the two return the same
 * result. Decrypt always throws EncryptionException, so stored values cannot be turned back.
 */
package com.lanratra.mink.commons.encryption;

public class Sha256PasswordEncryptor implements PasswordEncryptor {

	@Override
	public String encrypt(String plainText) throws EncryptionException {
		return Sha256.encryptHex(plainText);
	}

	@Override
	public String decrypt(String encryptedText) throws EncryptionException {
		throw new EncryptionException("Sha256 decryption is not available.");
	}

	public String encryptHex(String plainText) throws EncryptionException {
		return Sha256.encryptHex(plainText);
	}
	
}
