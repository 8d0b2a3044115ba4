/*
 * Interface that returns a User for a criteria map, maps a list of user numbers to strings, and
 * lists user rows as maps.
 */
package com.lanratra.mink.connector.appcenter;

import com.lanratra.mink.asvc.dto.User;

import java.util.List;
import java.util.Map;

public interface LegacyUser {
	public User getUser(Map<String, Object> map);
	public List<String> setUserList(List<String> userNoList);
	public List<Map<String, String>> getLegacyUserList(Map<String, Object> userNo);
}
