/*
 * Authenticates against an external user source. login fetches a user through getUser, encrypts
 * the submitted password with the configured encryptor and returns the fetched User only when the
 * result equals its stored password. getUser builds that User from the first map of getLegacy's
 * result. When getLegacy yields null, both methods return null.
 */
package com.lanratra.mink.commons.login;

import com.lanratra.mink.asvc.dto.User;
import com.lanratra.mink.commons.util.MinkConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public class LegacyLoginImpl implements LegacyLogin {

	public User login(User param) {
		User legacyLogin = null;
		User login = null;
		if (StringUtils.isNotBlank(param.getUserId()) && StringUtils.isNotBlank(param.getUserPw())) {
			
			login = getUser(param);
			
			try {
				
				if (login != null && StringUtils.isNotBlank(login.getUserId())){
					
					// Any exception from encryption is printed, and login then returns null.
					String encPwd = MinkConfig.getConfig().getLoginPasswordEncryptorObject().encrypt(param.getUserPw());
					String dbPwd = login.getUserPw();

					if( StringUtils.isNotBlank(dbPwd) && encPwd.equals(dbPwd)){
						legacyLogin = login;
					}
				}
				
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return legacyLogin;
	}
	
	public User getUser(User param) {
		
		User login = null;
		
		//ldap서버에 id 효력을 검사.
		List<HashMap<String, Object>> results = getLegacy();

		HashMap<String, Object> user = (results == null) ? null : (HashMap<String, Object>) results.get(0);
		Iterator<String> iter = (user == null) ? null : user.keySet().iterator(); 

		String key = "";
		String value = "";
			
		if(iter != null){
			
			login = new User();
			
			while (iter.hasNext()){	
				key = (String) iter.next();
				value = (String) user.get(key);
				
				// Key "sAMAccountType" becomes the user id and "pwdLastSet" the password; the loop
				// stops as soon as both are non-blank.
				if("sAMAccountType".equals(key)){
					login.setUserId(value);
				}
				if("pwdLastSet".equals(key)){
					login.setUserPw(value);
				}
				if(StringUtils.isNotBlank(login.getUserId()) && StringUtils.isNotBlank(login.getUserPw())){
					break;
				}
			}
		}

		return login;
	}
	
	/*
	 * 전자결재 시스템 , HR 시스템에서 데이터를 가져와서 아래 구현할 것.
	 */
	private List<HashMap<String, Object>> getLegacy(){
		return null;
	}

	public User login(HttpServletRequest request) {
		return null;
	}
}
