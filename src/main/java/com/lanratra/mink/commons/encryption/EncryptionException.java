/*
 * A checked exception that EncryptionTool raises when encryption or decryption fails, keeping the
 * underlying cause.
 */
package com.lanratra.mink.commons.encryption;

public class EncryptionException extends Exception {

	private static final long serialVersionUID = 1L;

	public EncryptionException(String message) {
		super(message);
	}

	public EncryptionException(String message, Throwable cause) {
		super(message, cause);
	}
}
