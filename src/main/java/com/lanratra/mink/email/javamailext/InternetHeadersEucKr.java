package com.lanratra.mink.email.javamailext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;

/**
 * 한글 헤더 처리를 위한 InternetHeaders 확장 클래스.
 * Reads the header lines as EUC-KR (MS949) instead of ISO-8859-1, so Korean text that a mailer
 * sent unencoded in a header is kept.
 */
public class InternetHeadersEucKr extends InternetHeaders {

	private static final String HEADER_CHARSET = "MS949";

	public InternetHeadersEucKr(InputStream is) throws MessagingException {
		super(is);
	}

	/** Reads lines up to the blank line that ends the headers, leaving the stream at the body. */
	@Override
	public void load(InputStream is) throws MessagingException {
		try {
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			int b = 0;
			while (b != -1) {
				line.reset();
				while ((b = is.read()) != -1 && b != '\n') {
					line.write(b);
				}
				byte[] bytes = line.toByteArray();
				int length = bytes.length;
				if (length > 0 && bytes[length - 1] == '\r') length--;
				if (length == 0) break;
				addHeaderLine(new String(bytes, 0, length, HEADER_CHARSET));
			}
		} catch (IOException e) {
			throw new MessagingException("Error in input stream", e);
		}
	}
}
