package com.lanratra.mink.commons.clientkey.exception;

/**
 * 서버 키 정보가 위변조된것 같을 경우 throw 한다.
 *
 */
public class InvalidLicenseException extends Exception {

	private static final long serialVersionUID = -7965977275193788482L;

	public InvalidLicenseException(String msg) {
		super(msg);
	}

	/**
	 * The cause keeps the underlying failure's stack trace.
	 */
	public InvalidLicenseException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
