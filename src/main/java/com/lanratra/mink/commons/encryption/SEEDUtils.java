/*
 * Encrypts and decrypts with SEED one 16-byte block at a time, each block on its own with no
 * chaining, and fills out the last short block with zero bytes. The string forms use UTF-8 and
 * Base64. Decrypting text drops all trailing zero bytes, which removes that padding along with any
 * zeros the plain text ended with.
 */
package com.lanratra.mink.commons.encryption;

import java.io.ByteArrayOutputStream;

import org.apache.commons.codec.binary.Base64;

// 반드시 UTF-8 인코딩으로 암호화-복호화

public class SEEDUtils {

	private static final String defaultCharEncoding = "UTF-8";
	
	/**
	 * Copies a range into an array at least as long as requested, clamping the range to the
	 * source. For a 20-byte array and range 16 to 32 it returns 16 bytes, 4 copied and 12 zero. A
	 * range wholly past the end gives 16 zeros, and a null array gives null.
	 */
	public static byte[] subarray16(byte[] array, int startIndexInclusive, int endIndexExclusive) {
		int expectedSize = endIndexExclusive-startIndexInclusive;
        if (array == null) {
            return null;
        }
        if (startIndexInclusive < 0) {
            startIndexInclusive = 0;
        }
        if (endIndexExclusive > array.length) {
            endIndexExclusive = array.length;
        }
        int newSize = endIndexExclusive - startIndexInclusive;
        if (newSize <= 0) {
            return new byte[16];
        }

        byte[] subarray = new byte[Math.max(newSize,expectedSize)];
        System.arraycopy(array, startIndexInclusive, subarray, 0, newSize);
        return subarray;
    }
	
	public static String encrypt(String plain, String key) throws Exception{
		byte[] data = plain.getBytes(defaultCharEncoding);
		byte[] encrypted = encrypt(data,key);
		return Base64.encodeBase64String(encrypted);
	}
	
	public static byte[] encrypt(byte[] data, String key) throws Exception {
		ByteArrayOutputStream out = null;
		try{
            byte[] pbUserKey = key.getBytes(defaultCharEncoding);   // 16
            int[] pdwRoundKey = new int[32];
            byte[] pbData = null;
            byte[] pbCipher = new byte[16];

            SEED_KISA.SeedRoundKey( pdwRoundKey,pbUserKey);
            // Rounds up: 20 bytes make two blocks and 32 output bytes, and empty input makes an
            // empty result.
            int loop = (data.length/16) + (data.length%16>0?1:0);
            out = new ByteArrayOutputStream();
            for(int i=0;i<loop;i++){
            	int idx = i*16;
            	pbData = subarray16(data,idx,idx+16);
            	SEED_KISA.SeedEncrypt( pbData, pdwRoundKey, pbCipher  );
            	// The same pbCipher array is reused for every block, which works because write
            	// copies its bytes into the stream.
            	out.write(pbCipher,0,pbCipher.length);
            }
            return out.toByteArray();
		}finally{
			if(out!=null) try{out.close();}catch(Exception e){}
		}
	}
	
	public static String decrypt(String encrypted, String key) throws Exception{
		byte[] data = Base64.decodeBase64(encrypted);
		byte[] decrypted = decrypt(data,key);
		
		// to eliminate null byte
		int notNullPos = 0;
		// Scans back from the end for the last nonzero byte. If every byte is zero, notNullPos
		// stays 0 and the result is empty.
		for(int i=0;i<decrypted.length;i++){
			if(decrypted[decrypted.length-i-1]!=0){
				notNullPos = decrypted.length-i;
				break;
			}
		}
		return new String(decrypted,0,notNullPos,defaultCharEncoding);
	}
	
	public static byte[] decrypt(byte[] data, String key) throws Exception {
		ByteArrayOutputStream out = null;
		try{
            byte[] pbUserKey = key.getBytes(defaultCharEncoding);   // 16
            int[] pdwRoundKey = new int[32];
            byte[] pbData = null;
            byte[] pbPlain = new byte[16];

            SEED_KISA.SeedRoundKey( pdwRoundKey,pbUserKey);
            int loop = (data.length/16) + (data.length%16>0?1:0);
            out = new ByteArrayOutputStream();
            for(int i=0;i<loop;i++){
            	int idx = i*16;
            	pbData = subarray16(data,idx,idx+16);
            	SEED_KISA.SeedDecrypt( pbData, pdwRoundKey, pbPlain  );
            	out.write(pbPlain,0,pbPlain.length);
            }
            return out.toByteArray();
		}finally{
			if(out!=null) try{out.close();}catch(Exception e){}
		}
	}
}
