package com.lanratra.mink.connector.appcenter;

import com.lanratra.mink.dao.ibatis.MiapsServerAbstractDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * The app center's user service (bean mShop.LoginService) over the server's user and app permission
 * tables: the apps a user of a group may use, for Appcenter.listApp and listCategoryMember.
 */
@Service("mShop.LoginService")
public class LoginService extends MiapsServerAbstractDAO implements UserService {

	public String login(Map<String, String> param, Object connection) throws Exception {
		throw new UnsupportedOperationException("login");
	}

	public String logout(Map<String, String> param, Object connection) throws Exception {
		throw new UnsupportedOperationException("logout");
	}

	public String getGroupInfo(Map<String, String> param, Object connection) throws Exception {
		throw new UnsupportedOperationException("getGroupInfo");
	}

	public String getEnabledApp(Map<String, String> param, Object connection) throws Exception {
		throw new UnsupportedOperationException("getEnabledApp");
	}

	/**
	 * The package names of the apps granted to the user (by user id, user no or group), joined by
	 * commas into the list's one element.
	 */
	@SuppressWarnings("unchecked")
	public List<String> getEnabledApp(String grouId, String userId, boolean browseOnly) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("grpId", grouId);
		params.put("userId", userId);
		List<String> packages = (List<String>) list("listEnabledAppByUser", params);
		List<String> result = new ArrayList<String>(1);
		result.add(StringUtils.join(packages, ','));
		return result;
	}
}
