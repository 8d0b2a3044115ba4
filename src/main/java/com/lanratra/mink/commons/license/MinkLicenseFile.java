package com.lanratra.mink.commons.license;

import com.lanratra.mink.commons.encryption.EncryptionTool;

import java.io.File;
import java.security.MessageDigest;
import java.util.zip.ZipFile;

/**
 * 라이센스 검증시 License 관련 정보를 가지는 Java Object
 */
public class MinkLicenseFile {
	
	private String key = "";
	private String maxLimit = "";

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getMaxLimit() {
		return maxLimit;
	}

	public void setMaxLimit(String maxLimit) {
		this.maxLimit = maxLimit;
	}
	
	
	static int LIMIT = 10;
	
	int getLimit() { return LIMIT; }

	/**
	 * Check the given String value matches the key sub length from startIndex to endIndex. 
	 *  
	 * @param val
	 * @param startIndex
	 * @param endIndex
	 * @throws Exception
	 */
	private void checkValidate(String val, int startIndex, int endIndex) throws Exception {
		// Key layout: characters 0-32 are the decryption key, 32-64 are the MD5 of the timestamp,
		// and 64-96 are the MD5 of the limit. A key shorter than 96 characters makes substring
		// throw.
		String partKey = key.substring(startIndex, endIndex);
		if(!partKey.equals(getMD5String(val))) throw new Exception("Invalid key");
	}
	
	/**
	 * Check the validation of the license XML file. 
	 * 
	 * @param license		license XML file path
	 * @throws Exception
	 */
	void checkValidate(String license) throws Exception {
		String encryptionKey = key.substring(0, 32);
		String limitStr = EncryptionTool.decrypt(maxLimit, encryptionKey.getBytes());
		
		checkValidate(limitStr, 64, 96);
		File file = new File(license);
		// Milliseconds divided by 10000 gives 10-second units, e.g. 1234567890123 becomes
		// 123456789. A missing file has lastModified 0.
		long lm = file.lastModified()/10000L;
		checkValidate(String.valueOf(lm), 32, 64);

		// LIMIT is static, so this value is shared by all instances and by later getLimit calls.
		LIMIT = Integer.parseInt(limitStr);
	}
	
	/**
	 * Check the validation of the license entry in the given zip file. 
	 * 
	 * @param zipFile			license zip file
	 * @param fileName			license entry name in the zip file
	 * @throws Exception
	 */
	void checkValidate(ZipFile zipFile, String fileName) throws Exception {
		
		String encryptionKey = key.substring(0, 32);
		String limitStr = EncryptionTool.decrypt(maxLimit, encryptionKey.getBytes());
		
		checkValidate(limitStr, 64, 96);
				
		// getEntry returns null for a missing entry, which throws here.
		long time = zipFile.getEntry(fileName).getTime();	// license entry's last modified time.
		long lm = time/10000L;								// 10-second granularity
		checkValidate(String.valueOf(lm), 32, 64);
	
		LIMIT = Integer.parseInt(limitStr);
	}
	
	private static String getMD5String( String val ) {
		String md5String = null;
		
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Uses the platform default charset.
			byte[] vals = new String( val ).getBytes();
			byte[] md5Vals = md.digest( vals );
			md5String = toHex(md5Vals);
		} catch( Exception e ) {
			// An empty result never equals a 32-character key part, so the check fails.
			md5String = "";
		}
		
		return md5String;
	}
	
	  private static String toHex(byte[] hash) {
	      StringBuffer buf = new StringBuffer(hash.length * 2);
	      int i;

	      for (i = 0; i < hash.length; i++) {
	          int intVal = hash[i] & 0xff;
	          // Pads single hex digits so that 16 bytes always give 32 characters, e.g. 0x0A
	          // becomes "0a". The result is upper-cased to match the key.
	          if (intVal < 0x10)
	              buf.append("0");
	          buf.append(Integer.toHexString(intVal));
	      }
	      
	      return buf.toString().toUpperCase();
	}
}
