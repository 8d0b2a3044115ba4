/*
 * Encrypts and decrypts with AES in CBC mode with PKCS5 padding, in a byte form and a Base64
 * string form built on it. Text becomes bytes through the configured default encoding, or UTF-8
 * when none is set, so both ends need the same setting. Each call builds a new Cipher but takes
 * its key spec from a shared cache and its IV from one static array, which is what lets decrypt
 * reverse encrypt with the same key.
 */
package com.lanratra.mink.commons.encryption;

import com.lanratra.mink.commons.util.MinkConfig;

import java.io.UnsupportedEncodingException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class AESCipher {
	protected static byte[] ivBytes = new byte[16];
	protected static String defaultEncoding = MinkConfig.getConfig().getDefaultEncoding();
	
	/**
	 * Maps each key string to its spec. Access is guarded by synchronizing on the map itself, and
	 * entries are never removed, so it keeps one spec per distinct key seen.
	 */
	private static HashMap<String,SecretKeySpec> keyStore = new HashMap<String,SecretKeySpec>();
	
	/**
	 * The key string's bytes are used directly as the AES key, so they must be 16, 24 or 32 bytes
	 * long; other lengths fail later in cipher.init.
	 */
	protected static SecretKeySpec getKeySpec(String key) throws UnsupportedEncodingException{
		SecretKeySpec spec;
		synchronized(keyStore){
			SecretKeySpec newKey = keyStore.get(key);
			if(newKey==null){
				newKey = new SecretKeySpec(key.getBytes(defaultEncoding==null?"UTF-8":defaultEncoding),"AES");
				keyStore.put(key,newKey);
			}
			spec = newKey;
		}
		return spec;
	}
	
	public static String encrypt(String str,String key) throws EncryptionException{
		try{
			byte[] textBytes = str.getBytes(defaultEncoding==null?"UTF-8":defaultEncoding);
			byte[] result = encrypt(textBytes,key);
			return Base64.encodeBase64String(result);
		}catch(Exception e){
			throw new EncryptionException("Error encrypting",e);
		}
	}

	public static String decrypt(String str,String key) throws EncryptionException{
		try{
			byte[] textBytes = Base64.decodeBase64(str);
			byte[] result = decrypt(textBytes,key);
			return new String(result, defaultEncoding==null?"UTF-8":defaultEncoding);
		}catch(Exception e){
			throw new EncryptionException("Error decrypting",e);
		}
	}

	public static byte[] encrypt(byte[] textBytes,String key) throws EncryptionException{
		try{
			AlgorithmParameterSpec ivSpec = new IvParameterSpec(ivBytes);
			SecretKeySpec newKey = getKeySpec(key);
			Cipher cipher = null;
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, newKey, ivSpec);
		    return cipher.doFinal(textBytes);
		}catch(Exception e){
			throw new EncryptionException("Error encrypting",e);
		}
	}

	public static byte[] decrypt(byte[] textBytes,String key) throws EncryptionException{
		try{
			AlgorithmParameterSpec ivSpec = new IvParameterSpec(ivBytes);
			SecretKeySpec newKey = getKeySpec(key);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, newKey, ivSpec);
		    return cipher.doFinal(textBytes);
		}catch(Exception e){
			throw new EncryptionException("Error decrypting",e);
		}
	}

}
