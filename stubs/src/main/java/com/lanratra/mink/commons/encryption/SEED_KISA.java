/*
 * Stand-in for KISA's reference SEED implementation (served by no registry), with the members the
 * code calls. SeedRoundKey keeps the 128-bit user key in the first four words of the round-key
 * array; the block cipher itself is Bouncy Castle's SEEDEngine.
 */
package com.lanratra.mink.commons.encryption;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.params.KeyParameter;

public class SEED_KISA {

	public static void SeedRoundKey(int[] pdwRoundKey, byte[] pbUserKey) {
		for (int i = 0; i < 4; i++) {
			pdwRoundKey[i] = ((pbUserKey[i * 4] & 0xff) << 24) | ((pbUserKey[i * 4 + 1] & 0xff) << 16)
					| ((pbUserKey[i * 4 + 2] & 0xff) << 8) | (pbUserKey[i * 4 + 3] & 0xff);
		}
	}

	public static void SeedEncrypt(byte[] pbData, int[] pdwRoundKey, byte[] outData) {
		engine(true, pdwRoundKey).processBlock(pbData, 0, outData, 0);
	}

	public static void SeedDecrypt(byte[] pbData, int[] pdwRoundKey, byte[] outData) {
		engine(false, pdwRoundKey).processBlock(pbData, 0, outData, 0);
	}

	private static SEEDEngine engine(boolean encrypt, int[] pdwRoundKey) {
		byte[] key = new byte[16];
		for (int i = 0; i < 16; i++) {
			key[i] = (byte) (pdwRoundKey[i / 4] >>> (24 - 8 * (i % 4)));
		}
		SEEDEngine engine = new SEEDEngine();
		engine.init(encrypt, new KeyParameter(key));
		return engine;
	}
}
