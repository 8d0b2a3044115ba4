/*
 * Login contract: authenticate from a credentials User or directly from the HTTP request.
 */
package com.lanratra.mink.commons.login;

import com.lanratra.mink.asvc.dto.User;

import javax.servlet.http.HttpServletRequest;

public interface LegacyLogin {
	
	public abstract User login(User param);
	
	public abstract User login(HttpServletRequest request);

}
