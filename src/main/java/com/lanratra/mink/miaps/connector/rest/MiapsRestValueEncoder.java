/*
 * URL-encodes values in the charset passed per call or, when that is blank, the one given at
 * construction; the executor uses it to fill URL placeholders.
 */
package com.lanratra.mink.miaps.connector.rest;

import com.lanratra.mink.miaps.connector.util.MiapsConnectorValueEncoder;

import java.net.URLEncoder;

import org.apache.commons.lang3.StringUtils;

/**
 * @ClassName MiapsRestValueEncoder
 * @Description REST 규격 연동을 위한 value encoding
 *
 *
 **/
public class MiapsRestValueEncoder implements MiapsConnectorValueEncoder{
	private String enc = "UTF-8";

	public MiapsRestValueEncoder(String enc) {
		this.enc = enc;
	}

	@Override
	public String encode(String str, String enc) {
		if (StringUtils.isBlank(enc))
			enc = this.enc;
		try {
			return URLEncoder.encode(str, enc);
		} catch (Exception e) {}
		return str;
	}
}
