/*
 * Encrypts and decrypts with ARIA through ARIAEngine, in a byte form and a Base64 string form
 * built on it, with the key size taken from the key's byte length in the configured encoding or
 * UTF-8. Each 16-byte block is handled on its own with no chaining, and input is padded with zero
 * bytes to a block boundary. Decrypting text strips trailing NUL characters, which undoes that
 * padding but also drops any NULs the plain text itself ended with.
 */
package com.lanratra.mink.commons.encryption;

import com.lanratra.mink.commons.util.MinkConfig;

import java.io.ByteArrayOutputStream;

import org.apache.commons.codec.binary.Base64;

public class ARIA{
	protected static String defaultEncoding = MinkConfig.getConfig().getDefaultEncoding();

	public static String encrypt(String plainText, String key) throws EncryptionException{
		try{
			byte[] textBytes = plainText.getBytes(defaultEncoding==null?"UTF-8":defaultEncoding);
			byte[] result = encrypt(textBytes,key);
			return Base64.encodeBase64String(result);
		}catch(EncryptionException e){
			throw e;
		}catch(Exception e){
			throw new EncryptionException("Can not encrypt via ARIA.",e);
		}
	}

	public static byte[] encrypt(byte []plainText, String key) throws EncryptionException{
		try{
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	        byte[] keyBytes = key.getBytes(defaultEncoding==null?"UTF-8":defaultEncoding);
	        // Key size is in bits: a 16-character ASCII key gives 128.
	        int keySize = keyBytes.length*8;
	        ARIAEngine aria = new ARIAEngine(keySize);
	        aria.setKey(keyBytes);
	        
	        buffer.write(plainText);
        	// Padding adds 16 minus the remainder: 20 bytes get 12 zeros and become 32, and an
        	// exact 16 bytes get a full 16 more.
        	int nPlainBytes = plainText.length;

        	///////////////////////////////////////////////
        	// padding bytes
        	///////////////////////////////////////////////
        	for (int i = 0; i < (16 - (nPlainBytes % 16)); i++)
        	{
        		buffer.write(0);
        	}
        	plainText = buffer.toByteArray();
        	// reset
        	buffer.reset();
	        
	        // Blocks are counted from the unpadded length, so 16 bytes give one block and the
	        // extra padding block is never encrypted; 20 bytes give two.
	        int nBlockNum = (nPlainBytes % 16 == 0) ? nPlainBytes / 16 : nPlainBytes / 16 + 1 ;
	        for ( int i=0; i<nBlockNum; i++ ) {
	            byte[] result = aria.encrypt(plainText, i*16);
	            buffer.write(result);
	        }
	        aria.reset();
	        
			return buffer.toByteArray();
		}catch(Exception e){
			throw new EncryptionException("Can not encrypt via ARIA.",e);
		}
	}

	public static String decrypt(String encryptedText,String key) throws EncryptionException{
		try{
			byte[] textBytes = Base64.decodeBase64(encryptedText);
			byte[] result = decrypt(textBytes,key);
			String text = new String(result, defaultEncoding==null?"UTF-8":defaultEncoding);
			int end = text.length();
			while (end > 0 && text.charAt(end - 1) == '\0') end--;
			return text.substring(0, end);
		}catch(EncryptionException e){
			throw e;
		}catch(Exception e){
			throw new EncryptionException("Can not decrypt from ARIA.",e);
		}
	}

	public static byte[] decrypt(byte []encryptedText,String key) throws EncryptionException{
		try{
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	        byte[] keyBytes = key.getBytes(defaultEncoding==null?"UTF-8":defaultEncoding);
	        int keySize = keyBytes.length*8;
	        ARIAEngine aria = new ARIAEngine(keySize);
	        aria.setKey(keyBytes);
	        buffer.write(encryptedText);
        	// This is the same padding as in encrypt. Ciphertext from encrypt is already a
        	// multiple of 16, so the block loop never reads this tail of zeros.
        	int nPlainBytes = encryptedText.length;
        	///////////////////////////////////////////////
        	// padding bytes
        	///////////////////////////////////////////////
        	for (int i = 0; i < (16 - (nPlainBytes % 16)); i++)
        	{
        		buffer.write(0);
        	}
        	encryptedText = buffer.toByteArray();

        	// reset
        	buffer.reset();
	        
	        int nBlockNum = (nPlainBytes % 16 == 0) ? nPlainBytes / 16 : nPlainBytes / 16 + 1;
	        for (int i= 0 ; i < nBlockNum; i++ )
	        {
	            byte[] result = aria.decrypt(encryptedText,i*16);
	            buffer.write(result);
	        }
	        aria.reset();
	        
			return buffer.toByteArray();
		}catch(Exception e){
			throw new EncryptionException("Can not decrypt from ARIA.",e);
		}
	}

	
}
