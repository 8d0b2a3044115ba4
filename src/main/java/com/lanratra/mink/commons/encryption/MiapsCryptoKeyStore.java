/*
 * Wraps a native key source whose library name comes from the miaps.crypto.keystore.lib setting.
 */
package com.lanratra.mink.commons.encryption;

import com.lanratra.mink.commons.util.MinkConfig;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MiapsCryptoKeyStore {

	private static Logger log = LoggerFactory.getLogger(MiapsCryptoKeyStore.class);
	private static final String LIB_CONF = "miaps.crypto.keystore.lib";
	private static boolean keystoreEnabled = false;
	
	static{
		// Runs once when the class loads. A blank setting or a load failure leaves the store
		// disabled, and the failure is only logged.
		String libNm = MinkConfig.getConfig().get(LIB_CONF);
		if(StringUtils.isNotBlank(libNm)){
			try{
				System.loadLibrary(libNm);
				keystoreEnabled = true;
			}catch(Throwable t){
				log.error("MiapsCryptoKeyStore can not be loaded.",t);
			}
		}
	}
	
	public boolean isKeystoreEnabled(){
		return keystoreEnabled;
	}
	
	public native byte[] getMiapsCryptoKey(String keyType);

}
