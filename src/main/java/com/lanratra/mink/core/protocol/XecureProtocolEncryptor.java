/*
 * Encrypts and decrypts through the Xecure library, building a new XecureConfig, Cipher and
 * XecureSession on every call from the current HTTP request. The session id is the first 46
 * characters of request parameter "q", and the session also takes the request URI and mode "M".
 * Decryption reads its ciphertext from request parameter "p". A request must be set with
 * setRequest before either operation is called.
 */
package com.lanratra.mink.core.protocol;

import com.lanratra.mink.commons.MinkTotalConstants;
import com.lanratra.mink.commons.encryption.EncryptionException;
import com.lanratra.mink.commons.util.MinkUtil;

import java.nio.charset.Charset;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xecure.crypto.Cipher;
import xecure.servlet.XecureConfig;
import xecure.servlet.XecureSession;

public class XecureProtocolEncryptor implements ProtocolEncryptor,
											MinkTotalConstants {
	//attribute variable for data content encoding
	private String contentEncoding = "defxecure";
	/**
	 * Set per request through setRequest. When it is null, the debug log line throws a
	 * NullPointerException, which the catch block wraps in EncryptionException.
	 */
	private HttpServletRequest request;

	//LOGGER declare
	private Logger log = LoggerFactory.getLogger(XecureProtocolEncryptor.class);

	@Override
	public byte[] encrypt(byte[] plainBytes) throws Exception {
		XecureConfig xecureConfig = null;
		Cipher cipher = null;
		XecureSession xecuresession = null;

		try {
			xecureConfig = new XecureConfig();
			cipher = new Cipher(xecureConfig);

	        log.debug("encrypt, xecure-q: "+ this.request.getParameter("q"));
	        // If "q" is shorter than 46 characters after trimming, the next substring call throws,
	        // and the failure surfaces as EncryptionException.
	        String q_data = MinkUtil.nullToString(request.getParameter("q")).trim();
	        // the Xecure session id is the first 46 characters of "q"
	        String sid = q_data.substring(0, 46);

	        xecuresession = new XecureSession(xecureConfig, sid , request.getRequestURI() , "M");

	        // plainBytes are decoded as UTF-8, and the result is encoded as UTF-8.
	        String strCipher = cipher.BlockEncrypt(xecuresession, new String(plainBytes, Charset.forName("UTF-8")));

			return strCipher.getBytes(Charset.forName("UTF-8"));
		} catch (Exception e) {
			// Every failure here, including a missing request or a short "q", reaches callers as
			// the single EncryptionException type.
			throw new EncryptionException("Error encrypting", e);
		}
	}

	@Override
	public byte[] decrypt(byte[] encryptedBytes) throws Exception {
		XecureConfig xecureConfig = null;
		Cipher cipher = null;
		XecureSession xecuresession = null;

		try {

			xecureConfig = new XecureConfig();
			cipher = new Cipher(xecureConfig);

	        log.debug("decrypt, xecure-q: "+ this.request.getParameter("q"));
	        log.debug("decrypt, xecure-p: "+ this.request.getParameter("p"));
	        String q_data = MinkUtil.nullToString(request.getParameter("q")).trim();
	        String p_data = MinkUtil.nullToString(request.getParameter("p")).trim();
	        String sid = q_data.substring(0, 46);

	        xecuresession = new XecureSession(xecureConfig, sid , request.getRequestURI() , "M");

	        // The ciphertext comes from parameter "p". The encryptedBytes argument is not read
	        // anywhere in this method.
	        String decryptMsg = cipher.BlockDecrypt(xecuresession, p_data);

			return decryptMsg.getBytes(Charset.forName("UTF-8"));
		} catch (Exception e) {
			throw new EncryptionException("Error decrypting", e);
		}
	}

	@Override
	public byte[] decrypt(byte[] encryptedBytes, String encodingSessionId) throws Exception {
		//Xecure doesn't need the additional encodingSessionId.
		return decrypt(encryptedBytes);
	}

	/**
	 * contentEncoding is only stored and returned; neither encrypt nor decrypt reads it.
	 */
	public void setContentEncoding(String contentEncoding) {
		this.contentEncoding = contentEncoding;
	}

	public String getContentEncoding() {
		return this.contentEncoding;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

}
