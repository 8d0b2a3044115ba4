/*
 * Stand-in for the Xecure server SDK class of the same name (proprietary, served by no registry).
 * It really encrypts: AES-128/CBC keyed by the SHA-256 of the session id, with a random IV in front,
 * Base64 text in and out.
 */
package xecure.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import xecure.servlet.XecureConfig;
import xecure.servlet.XecureSession;

public class Cipher {

	public Cipher(XecureConfig config) {
	}

	public String BlockEncrypt(XecureSession session, String plain) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		byte[] enc = cipher(javax.crypto.Cipher.ENCRYPT_MODE, session, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
		byte[] out = Arrays.copyOf(iv, iv.length + enc.length);
		System.arraycopy(enc, 0, out, iv.length, enc.length);
		return Base64.getEncoder().encodeToString(out);
	}

	public String BlockDecrypt(XecureSession session, String encrypted) throws Exception {
		byte[] in = Base64.getDecoder().decode(encrypted);
		byte[] plain = cipher(javax.crypto.Cipher.DECRYPT_MODE, session, Arrays.copyOf(in, 16)).doFinal(in, 16, in.length - 16);
		return new String(plain, StandardCharsets.UTF_8);
	}

	private static javax.crypto.Cipher cipher(int mode, XecureSession session, byte[] iv) throws Exception {
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(session.getSessionId().getBytes(StandardCharsets.UTF_8)), 16);
		javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return c;
	}
}
