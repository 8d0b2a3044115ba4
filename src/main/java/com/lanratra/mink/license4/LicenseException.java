/*
 * Unchecked exception that the license reading and validation code throws, or wraps other failures
 * in, so callers need no throws clause for it.
 */
package com.lanratra.mink.license4;

/**
 * Miaps License related exception.
 * 
 */
public final class LicenseException extends RuntimeException {
	private static final long serialVersionUID = 6988345611747170703L;

	public LicenseException() {
	}

	public LicenseException(String message, Throwable cause) {
		super(message, cause);
	}

	public LicenseException(String message) {
		super(message);
	}

	public LicenseException(Throwable cause) {
		super(cause);
	}

}
