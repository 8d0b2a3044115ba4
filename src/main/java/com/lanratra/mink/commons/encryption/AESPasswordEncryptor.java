/*
 * Adapts AESCipher to the PasswordEncryptor interface, with a key fixed at construction.
 */
package com.lanratra.mink.commons.encryption;

import com.lanratra.mink.commons.MinkTotalConstants;

import org.apache.commons.lang3.StringUtils;

public class AESPasswordEncryptor implements PasswordEncryptor, MinkTotalConstants{

	private String key = null;
	
	public AESPasswordEncryptor(String key){
		// A blank key and the word [default] in any case both select the built-in key; any other
		// key is kept as given.
		if(StringUtils.isBlank(key)) key = "[default]";
		if("[default]".equalsIgnoreCase(key)){
			this.key = "CHANGE_ME_16BYTE";
		}else{
			this.key = key;
		}
	}
	@Override
	public String encrypt(String plainText) throws EncryptionException {
		return AESCipher.encrypt(plainText,this.key);
	}

	@Override
	public String decrypt(String encryptedText) throws EncryptionException {
		return AESCipher.decrypt(encryptedText,this.key);
	}

}
