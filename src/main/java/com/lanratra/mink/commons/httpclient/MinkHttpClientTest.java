/*
 * Runs one HTTP test request described by a parameter map and returns the outcome as text in two
 * records. It removes a fixed set of keys and pulls the control keys (URL, method, charsets,
 * new-instance flag, credentials) out of the map, so only the remaining entries are sent as
 * request parameters through MinkPoolableHttpClient. It then calls execute and getResponseBody,
 * and any exception is logged and returned as an "ERROR: " string instead of being thrown.
 */
package com.lanratra.mink.commons.httpclient;

import com.lanratra.mink.commons.MinkTotalConstants;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinkHttpClientTest {

    private static Logger log = LoggerFactory
        .getLogger(MinkHttpClientTest.class);

    public String test( Map<String, String> params, Object connection ) {

        //remove for tail
        params.remove("uid");
        params.remove("cmd");
        params.remove("param");
        params.remove("mod");
        params.remove("cid");
        params.remove("pos");
        params.remove("deviceid");
        params.remove("target");
        params.remove("userid");
        params.remove("version");
        params.remove("userno");
        params.remove("groupid");

        String url = params.remove("testurl");
        String method = params.remove("testmethod");
        String resCharSet = params.remove("rescharset");
        String reqCharSet = params.remove("reqcharset");
        String newInstance = params.remove("newinstance");
        
        String authUserId = params.remove("authUserId");
        String authPassword = params.remove("authPassword");
        String workstation = params.remove("authWorkstation");
        String domain = params.remove("authDomain");

        // The password is logged as "****" when present, never as its value.
        if ( log.isDebugEnabled() )
        	log.debug("Test url={}, method={}, resCharSet={}, reqCharSet={}, authUserId={}, authPassword={}, authWorkstation={}, authDoamin={}.",
        			new Object[]{url, method, resCharSet, reqCharSet, authUserId, authPassword == null ? null : "****", workstation, domain});

        // Blank control values fall back to GET, UTF-8 for both charsets, and no new instance.
        if ( StringUtils.isBlank(method) )
        	method = "GET";
        
        if ( StringUtils.isBlank(resCharSet) )
        	resCharSet = "UTF-8";

        if ( StringUtils.isBlank(reqCharSet) )
        	reqCharSet = "UTF-8";

        if ( StringUtils.isBlank(newInstance) )
        	newInstance = "false";

        try {
            // The new-instance flag is true only for the text "true" in any case; every other
            // value gives false.
            MinkPoolableHttpClient hc = new MinkPoolableHttpClient(
                    url, method, params, reqCharSet, "true".equalsIgnoreCase(newInstance) );
            
            // Credentials are set only when a user id is given: a non-blank workstation selects
            // NTLM, and otherwise basic authentication is used.
            if ( StringUtils.isNotBlank(authUserId) ){
            	if ( StringUtils.isNotBlank(workstation) ) {
	            	hc.setNTLMCredential(authUserId, authPassword, workstation, domain);
            	} else {
	            	hc.setBasicCredential(authUserId, authPassword);
            	}
            }
            	
            int code = hc.execute();

            byte[] res = hc.getResponseBody();
            // The body is decoded with the requested rescharset, not the charset from the
            // response's Content-Type.
            String result = ( res == null ) ? "<NULL>" : 
				new String(res, resCharSet);

            char fs = MinkTotalConstants.MIAPS_FIELD_SEPARATOR;
            char rs = MinkTotalConstants.MIAPS_RECORD_SEPARATOR;

            StringBuilder sb;
            sb = new StringBuilder();
            // The first record holds the column names and the second the values, with fields
            // separated by fs and each record ended by rs.
            sb.append("url").append(fs).append("method").append(fs).append(
                    "rescharset").append(fs).append("reqcharset").append(fs)
                    .append("rescode").append(fs).append("result").append(rs);
            sb.append(url).append(fs).append(method).append(fs).append(
                    resCharSet).append(fs).append(reqCharSet).append(fs)
                    .append(code).append(fs).append(result).append(rs);
            
			return sb.toString();
        }catch (Exception e) {
        	log.error("Can not execute test url.", e);
			return "ERROR: "+e.getMessage();
        }
    }
}
