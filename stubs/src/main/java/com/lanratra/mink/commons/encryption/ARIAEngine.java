/*
 * Stand-in for KISA's reference ARIA engine (served by no registry), with the members the code
 * calls. The block cipher itself is Bouncy Castle's ARIAEngine.
 */
package com.lanratra.mink.commons.encryption;

import java.security.InvalidKeyException;

import org.bouncycastle.crypto.params.KeyParameter;

public class ARIAEngine {

	private final int keySize;
	private byte[] key;

	public ARIAEngine(int keySize) throws InvalidKeyException {
		if (keySize != 128 && keySize != 192 && keySize != 256) {
			throw new InvalidKeyException("keySize=" + keySize);
		}
		this.keySize = keySize;
	}

	public void setKey(byte[] key) throws InvalidKeyException {
		if (key == null || key.length * 8 < keySize) {
			throw new InvalidKeyException("key is shorter than " + keySize + " bits");
		}
		this.key = java.util.Arrays.copyOf(key, keySize / 8);
	}

	public byte[] encrypt(byte[] in, int offset) throws InvalidKeyException {
		return process(true, in, offset);
	}

	public byte[] decrypt(byte[] in, int offset) throws InvalidKeyException {
		return process(false, in, offset);
	}

	public void reset() {
		key = null;
	}

	private byte[] process(boolean encrypt, byte[] in, int offset) throws InvalidKeyException {
		if (key == null) {
			throw new InvalidKeyException("no key set");
		}
		org.bouncycastle.crypto.engines.ARIAEngine engine = new org.bouncycastle.crypto.engines.ARIAEngine();
		engine.init(encrypt, new KeyParameter(key));
		byte[] out = new byte[16];
		engine.processBlock(in, offset, out, 0);
		return out;
	}
}
