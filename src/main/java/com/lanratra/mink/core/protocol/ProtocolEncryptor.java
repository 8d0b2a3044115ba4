package com.lanratra.mink.core.protocol;

/** Encrypts and decrypts the protocol body. */
public interface ProtocolEncryptor {

	byte[] encrypt(byte[] plainBytes) throws Exception;

	byte[] decrypt(byte[] encryptedBytes) throws Exception;

	byte[] decrypt(byte[] encryptedBytes, String encodingSessionId) throws Exception;
}
