/*
 * Adds no state of its own: each constructor passes straight to MessagingException, so callers can
 * tell it apart only by its type.
 */
package com.lanratra.mink.email.util;

import javax.mail.MessagingException;

public class MustLocalCopyException extends MessagingException {

	private static final long serialVersionUID = 5216433696638144332L;
	
	public MustLocalCopyException() {
		super();
	}
	public MustLocalCopyException(String s, Exception e) {
		super(s, e);
	}
	public MustLocalCopyException(String s) {
		super(s);
	}
	
}
