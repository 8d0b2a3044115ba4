/*
 * Adapts ARIA to the PasswordEncryptor interface, with a key fixed at construction.
 */
package com.lanratra.mink.commons.encryption;

import com.lanratra.mink.commons.MinkTotalConstants;

import org.apache.commons.lang3.StringUtils;

public class ARIAPasswordEncryptor implements PasswordEncryptor, MinkTotalConstants{

	private String key = null;
	
	public ARIAPasswordEncryptor(String key){
		// A blank key or [default] in any case selects the built-in key, whose length sets the
		// ARIA key size; any other key is used as given.
		if(StringUtils.isBlank(key)) key = "[default]";
		if("[default]".equalsIgnoreCase(key)){
			key = "CHANGE_ME_32BYTE_KEY_PLACEHOLDER";
		}
		this.key = key;
	}
	@Override
	public String encrypt(String plainText) throws EncryptionException {
		return ARIA.encrypt(plainText,this.key);
	}

	@Override
	public String decrypt(String encryptedText) throws EncryptionException {
		return ARIA.decrypt(encryptedText,this.key);
	}

}
