/*
 * Checked exception with a message and an optional wrapped cause, so callers must catch or declare
 * it.
 */
package com.lanratra.mink.commons.clientkey.exception;

public class KeyManagerException extends Exception {

	private static final long serialVersionUID = -2223216285950700809L;

	public KeyManagerException(String msg) {
		super(msg);
	}

	public KeyManagerException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
