package com.lanratra.mink.asvc.util.crypt;

import com.lanratra.mink.commons.encryption.Sha256;

/** Digests for the admin console. */
public class CryptUtils {

	/** SHA-256 of the UTF-8 text, as lower-case hex. */
	public static String encryptSHA256(String plainText) {
		return Sha256.encryptHex(plainText);
	}
}
