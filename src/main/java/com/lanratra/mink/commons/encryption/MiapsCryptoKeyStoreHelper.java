/*
 * Fetches a key of a given type from the native key stores. It tries the custom store first and
 * uses the default store only when the custom one is disabled, fails or returns an empty key. The
 * string forms decode those bytes with the given encoding, or UTF-8 if it is blank.
 */
package com.lanratra.mink.commons.encryption;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MiapsCryptoKeyStoreHelper {
	private static Logger log = LoggerFactory.getLogger(MiapsCryptoKeyStoreHelper.class);
	
	public static byte[] getKeyBytes(String keyType){
		byte[] key = null;
		
		// get key by MiapsCryptoKeyStore (CUSTOM)
		MiapsCryptoKeyStore keystore = new MiapsCryptoKeyStore();
		if(keystore.isKeystoreEnabled()){
			if(log.isDebugEnabled()) log.debug("MiapsCryptoKeyStore is enabled.");
			try{
				key = keystore.getMiapsCryptoKey(keyType);
			}catch(Throwable t){
				log.error("MiapsCryptoKeyStore is not set properly.",t);
			}
		}
		
		// get key by MiapsCryptoKeyStoreDefault (DEFAULT)
		if(key==null || key.length<=0){
			MiapsCryptoKeyStoreDefault defaultKeystore = new MiapsCryptoKeyStoreDefault();
			if(defaultKeystore.isKeystoreEnabled()){
				if(log.isDebugEnabled()) log.debug("MiapsCryptoKeyStoreDefault is enabled.");
				try{
					key = defaultKeystore.getMiapsCryptoKey(keyType);
				}catch(Throwable t){
					log.error("MiapsCryptoKeyStoreDefault is not set properly.",t);
				}
			}
		}
		
		if(log.isDebugEnabled()) log.debug(keyType+(key==null?" is <NULL>":" length="+key.length));
		return key;
	}
	
	public static String getKey(String keyType){
		return getKey(keyType,null);
	}
	
	public static String getKey(String keyType, String enc){
		if(StringUtils.isBlank(enc)) enc = "UTF-8";
		
		byte[] key = getKeyBytes(keyType);
		String keyStr = null;
		try{
			// When neither store yields a key, key is null and this throws NullPointerException;
			// the method logs it and returns null.
			keyStr = new String(key,enc);
		}catch(Exception e){
			log.error("Can not encoding bytes to string.",e);
		}
		
		return keyStr;
	}
	
}
