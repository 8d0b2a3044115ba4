/*
 * Applies the RC4 keystream to bytes, with Base64 string forms built on top; the one-argument
 * forms take their key from configuration. Text becomes bytes through the configured default
 * encoding, or UTF-8 when there is no config or no setting.
 */
package com.lanratra.mink.commons.encryption;

import com.lanratra.mink.commons.util.MinkConfig;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;

public class RC4Encryptor {

	public static String encrypt(String plain) throws Exception{
		return encrypt(plain,getKey());
	}

	public static String decrypt(String encrypted) throws Exception{
		return decrypt(encrypted,getKey());
	}

	public static String encrypt(String plain, String key) throws Exception{
		byte[] encrypted = encrypt(plain.getBytes(getEncoding()),key);
		return Base64.encodeBase64String(encrypted);
	}

	// RC4 is symmetric, so decryption applies the same keystream
	public static String decrypt(String encrypted, String key) throws Exception{
		byte[] stripped = Base64.decodeBase64(encrypted);
		byte[] decrypted = encrypt(stripped,key);
		return new String(decrypted, getEncoding());
	}

	// the key of the one-argument forms: setting rc4.encryption.key, else the built-in one
	private static String getKey(){
		MinkConfig config = MinkConfig.getConfig();
		String key = (config==null?null:config.get("rc4.encryption.key"));
		return StringUtils.isBlank(key)?"CHANGE_ME_RC4KEY":key;
	}

	private static String getEncoding(){
		MinkConfig config = MinkConfig.getConfig();
		if(config==null) return "UTF-8";
		String enc = config.getDefaultEncoding();
		return (enc==null?"UTF-8":enc);
	}

	public static byte[] encrypt(byte[] bbuf, String key) throws Exception{
    	int i=0,j=0;

    	// The key is used as Java chars, not encoded bytes, and repeated to fill 256 slots: key
    	// "abc" gives a, b, c, a, b, c and so on. An empty key makes charAt throw.
    	int cbKey = key.length();
    	int[] key1 = new int[257];
    	int[] key2 = new int[257];
    	int c;

    	for(i=0;i<256;i++){
    		key1[i]=i;
    	}

    	for(i=0;i<256;i++){
	    	if(j==cbKey)j=0;
	    	key2[i]=key.charAt(j++);
    	}

    	i=0;j=0;

	    // Char values above 255 still work, because each sum is reduced modulo 256.
	    for(i=0;i<256;i++){
		    j=(j+key1[i]+key2[i])%256;
		    c = key1[i];// swap key1[i] and key1[j]
		    key1[i]=key1[j];
		    key1[j]=c;
	    }

    	j=0;i=0;
        for(int x = 0; x<bbuf.length; x++){
            i=(i+1)%256;
            j=(j+key1[i])%256;
            c = key1[i];// swap key1[i] and key1[j]
            key1[i]=key1[j];
            key1[j]=c;
            int t=(key1[i]+key1[j])%256;
            int k=key1[t];
            // The XOR is done in place, so the caller's array is changed and returned rather than
            // copied.
            bbuf[x]=(byte)(bbuf[x]^k);
        }
        return bbuf;
    }

}
