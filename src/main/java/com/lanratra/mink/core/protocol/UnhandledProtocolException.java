/*
 * Checked protocol-handling exception whose every constructor passes its arguments unchanged to
 * MinkException, so error-code, message and cause handling all follow the parent.
 */
package com.lanratra.mink.core.protocol;

import com.lanratra.mink.commons.exection.MinkException;

public class UnhandledProtocolException extends MinkException {

	/**
	 * Fixed so that serialized instances stay compatible while the class shape is unchanged.
	 */
	private static final long serialVersionUID = 6099694271636288728L;

	public UnhandledProtocolException() {
		super();
	}

	public UnhandledProtocolException(int errCd, String msg, Throwable cause) {
		super(errCd, msg, cause);
	}

	public UnhandledProtocolException(int errCd, String msg) {
		super(errCd, msg);
	}

	public UnhandledProtocolException(int errCd, Throwable cause) {
		super(errCd, cause);
	}

	public UnhandledProtocolException(int errCd) {
		super(errCd);
	}

	public UnhandledProtocolException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public UnhandledProtocolException(String msg) {
		super(msg);
	}
}
