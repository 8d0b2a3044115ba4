/*
 * Checks ProtocolEncryptorHelper's encrypt and decrypt for each Content-Encoding name, the
 * session-bound defxecure mode, and failure on a wrong key or cut input. roundTrip encrypts BODY
 * and requires the result to differ from it. It then decrypts and strips NUL characters before the
 * text is compared.
 */
package com.lanratra.mink.core.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/** Job: request and response bodies are encrypted and decrypted by the Content-Encoding that MinkService gets. */
public class ProtocolEncryptorHelperTest {

	/**
	 * Holds Korean text so that multi-byte UTF-8 characters pass through each cipher.
	 */
	private static final byte[] BODY = "<mink deviceid=\"d\">한글 body</mink>".getBytes(StandardCharsets.UTF_8);

	private static String roundTrip(String encoding, MockHttpServletRequest request) throws Exception {
		byte[] encrypted = ProtocolEncryptorHelper.encrypt(BODY, request, encoding);
		assertFalse(encoding, Arrays.equals(BODY, encrypted));
		byte[] decrypted = ProtocolEncryptorHelper.decrypt(encrypted, "sid", request, encoding);
		return new String(decrypted, StandardCharsets.UTF_8).replace("\0", "");
	}

	@Test
	public void eachEncodingDecryptsWhatItEncrypted() throws Exception {
		String expected = new String(BODY, StandardCharsets.UTF_8);
		assertEquals(expected, roundTrip("defaes128", null));
		assertEquals(expected, roundTrip("defaes256", null));
		assertEquals(expected, roundTrip("defseed", null));
		assertEquals(expected, roundTrip("defaria256", null));
	}

	@Test
	public void xecureEncryptsForTheSessionOfParameterQAndDecryptsParameterP() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/minkSvc");
		// The session id is 46 characters long. The trailer appended to q, together with the
		// failing 46-character id below, shows that the leading part is what names the session.
		String session = "S123456789012345678901234567890123456789012345";
		request.addParameter("q", session + "trailer");
		byte[] encrypted = ProtocolEncryptorHelper.encrypt(BODY, request, "defxecure");
		request.addParameter("p", new String(encrypted, StandardCharsets.UTF_8));
		// For defxecure the encrypted text travels in parameter p, so the body and session
		// arguments to decrypt are null.
		assertArrayEquals(BODY, ProtocolEncryptorHelper.decrypt(null, null, request, "defxecure"));

		MockHttpServletRequest other = new MockHttpServletRequest("POST", "/minkSvc");
		other.addParameter("q", "T123456789012345678901234567890123456789012345");
		other.addParameter("p", new String(encrypted, StandardCharsets.UTF_8));
		byte[] decrypted = null;
		try {
			decrypted = ProtocolEncryptorHelper.decrypt(null, null, other, "defxecure");
		} catch (Exception expectedFailure) {
		}
		// A session id differing only in its first character must either throw or yield other
		// bytes, and both count as a pass.
		assertFalse("another session must not decrypt it", Arrays.equals(BODY, decrypted));
	}

	@Test
	public void wrongKeyOrCorruptInputFails() throws Exception {
		AESProtocolEncryptor right = new AESProtocolEncryptor("0123456789abcdef");
		byte[] encrypted = right.encrypt(BODY);
		try {
			new AESProtocolEncryptor("fedcba9876543210").decrypt(encrypted);
			fail("a wrong key must fail");
		} catch (Exception expected) {
		}
		try {
			// Dropping the last three bytes must make defaes128 decryption throw.
			ProtocolEncryptorHelper.decrypt(Arrays.copyOf(encrypted, encrypted.length - 3), null, null, "defaes128");
			fail("a truncated body must fail");
		} catch (Exception expected) {
		}
	}
}
