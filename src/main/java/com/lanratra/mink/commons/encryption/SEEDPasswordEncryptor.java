/*
 * Adapts SEEDUtils to the PasswordEncryptor interface, with a key fixed at construction, and wraps
 * any failure in EncryptionException.
 */
package com.lanratra.mink.commons.encryption;

import com.lanratra.mink.commons.MinkTotalConstants;

import org.apache.commons.lang3.StringUtils;

public class SEEDPasswordEncryptor implements PasswordEncryptor, MinkTotalConstants{

	private String key = null;
	
	public SEEDPasswordEncryptor(String key){
		// A blank key and [default] in any case select the built-in key. SEEDUtils always encodes
		// keys as UTF-8, whatever the configured encoding.
		if(StringUtils.isBlank(key)) key = "[default]";
		if("[default]".equalsIgnoreCase(key)){
			this.key = "CHANGE_ME_16BYTE";
		}else{
			this.key = key;
		}
	}
	@Override
	public String encrypt(String plainText) throws EncryptionException {
		try {
			return SEEDUtils.encrypt(plainText,this.key);
		} catch (Exception e) {
			throw new EncryptionException("Can not encrypt via SEED.",e);
		}
	}

	@Override
	public String decrypt(String encryptedText) throws EncryptionException {
		try {
			return SEEDUtils.decrypt(encryptedText,this.key);
		} catch (Exception e) {
			throw new EncryptionException("Can not decrypt via SEED.",e);
		}
	}

}
