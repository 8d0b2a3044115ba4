/*
 * Spring service layer over AppcenterDao for the app center. Most methods delegate without
 * changes. The paged list and count methods first replace paging and id entries in the caller's
 * string map with the results of nullToInt or nullToLong, so these queries receive numeric
 * parameters. The DAO is injected by bean name, and a getter and setter allow manual wiring.
 */
package com.lanratra.mink.dao;

import com.lanratra.mink.asvc.dto.App;
import com.lanratra.mink.asvc.dto.Category;
import com.lanratra.mink.asvc.dto.Evaluation;
import com.lanratra.mink.asvc.dto.Version;
import com.lanratra.mink.commons.util.MinkUtil;

import egovframework.rte.fdl.cmmn.EgovAbstractServiceImpl;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("server.appcenterMgr")
public class AppcenterMgr extends EgovAbstractServiceImpl {
	/**
	 * Every method dereferences this field, so it must be set before any call.
	 */
	@Resource(name = "server.appcenterDao")
	private AppcenterDao appcenterDao;

	public AppcenterDao getAppcenterDao() {
		return appcenterDao;
	}

	public void setAppcenterDao(AppcenterDao appcenterDao) {
		this.appcenterDao = appcenterDao;
	}

	public int getAppCount(Map<String, String> _params) throws Exception {
		// The raw cast reuses the caller's map rather than copying it. After the call, the
		// caller's map holds the converted values under these keys.
		Map<String, Object> params = (Map<String, Object>) (Map) _params;

		// Each value goes through nullToString first, so a missing key reaches the int or long
		// converter as a string rather than as null.
		params.put("startRow", MinkUtil.nullToInt(MinkUtil.nullToString(params.get("startRow"))));
		params.put("endRow", MinkUtil.nullToInt(MinkUtil.nullToString(params.get("endRow"))));
		// User numbers are converted with nullToLong, while row bounds use nullToInt.
		params.put("userno", MinkUtil.nullToLong(MinkUtil.nullToString(params.get("userno"))));
		params.put("downUserNo", MinkUtil.nullToLong(MinkUtil.nullToString(params.get("downUserNo"))));

		return appcenterDao.getAppCount(params);
	}

	public List<App> selectAppList(Map<String, String> _params) throws Exception {
		Map<String, Object> params = (Map<String, Object>) (Map) _params;

		// Same normalization as getAppCount, so a page query and its count receive parameters of
		// the same types.
		params.put("startRow", MinkUtil.nullToInt(MinkUtil.nullToString(params.get("startRow"))));
		params.put("endRow", MinkUtil.nullToInt(MinkUtil.nullToString(params.get("endRow"))));
		params.put("userno", MinkUtil.nullToLong(MinkUtil.nullToString(params.get("userno"))));
		params.put("downUserNo", MinkUtil.nullToLong(MinkUtil.nullToString(params.get("downUserNo"))));

		return appcenterDao.selectAppList(params);
	}

	public App getAppDetail(App app) throws Exception {
		return appcenterDao.getAppDetail(app);
	}

	public Version getAppVersion(Version version) throws Exception {
		return appcenterDao.getAppVersion(version);
	}
	
	/**
	 * Passes the map through without conversion, so callers must supply values already in the form
	 * the query expects.
	 */
	public List<Version> searchSelectListAdmincenterVersion(Map<String, Object> params) throws Exception {
		return appcenterDao.searchSelectListAdmincenterVersion(params);
	}

	public Evaluation getAppComment(Evaluation evaluation) throws Exception {
		return appcenterDao.getAppComment(evaluation);
	}

	public App getAppIcon(String appId) throws Exception {
		// The string id is converted with nullToLong to fit the DAO's Long parameter.
		return appcenterDao.getAppIcon(MinkUtil.nullToLong(appId));
	}

	public App getAppIconByType(String appId, String type) throws Exception {
		// Only the exact lowercase "s" selects the small icon. Any other type, including null or
		// "S", returns the big icon.
		if ("s".equals(type)) {
			return appcenterDao.getAppIconSmall(MinkUtil.nullToLong(appId));
		} else {
			return appcenterDao.getAppIconBig(MinkUtil.nullToLong(appId));
		}
	}

	public List<Evaluation> selectCommentList(Map<String, String> _params) throws Exception {
		Map<String, Object> params = (Map<String, Object>) (Map) _params;

		params.put("startRow", MinkUtil.nullToInt(MinkUtil.nullToString(params.get("startRow"))));
		params.put("endRow", MinkUtil.nullToInt(MinkUtil.nullToString(params.get("endRow"))));
		// The comment list is filtered by appId, which is converted to a long alongside the row
		// bounds.
		params.put("appId", MinkUtil.nullToLong(MinkUtil.nullToString(params.get("appId"))));

		return appcenterDao.selectCommentList(params);
	}

	public void addComment(Evaluation comment) throws Exception {
		appcenterDao.addComment(comment);
	}

	public long getNewCommentId(String dbType, String dbVersion) throws Exception {
		return appcenterDao.getNewCommentId(dbType, dbVersion);
	}

	public int getCategoryCount(Map<String, String> _params) throws Exception {
		Map<String, Object> params = (Map<String, Object>) (Map) _params;

		// No conversion happens here, unlike selectCategoryList, so any paging entries stay
		// strings.
		return appcenterDao.getCategoryCount(params);
	}

	public List<Category> selectCategoryList(Map<String, String> _params) throws Exception {
		Map<String, Object> params = (Map<String, Object>) (Map) _params;

		params.put("startRow", MinkUtil.nullToInt(MinkUtil.nullToString(params.get("startRow"))));
		params.put("endRow", MinkUtil.nullToInt(MinkUtil.nullToString(params.get("endRow"))));

		return appcenterDao.selectCategoryList(params);
	}

	public List<Category> selectCategoryMemberList(Map<String, String> _params) throws Exception {
		Map<String, Object> params = (Map<String, Object>) (Map) _params;

		params.put("startRow", MinkUtil.nullToInt(MinkUtil.nullToString(params.get("startRow"))));
		params.put("endRow", MinkUtil.nullToInt(MinkUtil.nullToString(params.get("endRow"))));
		params.put("categId", MinkUtil.nullToLong(MinkUtil.nullToString(params.get("categId"))));

		return appcenterDao.selectCategoryMemberList(params);
	}

	public int getAppCountByCategory(Map<String, String> _params) throws Exception {
		Map<String, Object> params = (Map<String, Object>) (Map) _params;

		// Only categId is converted. Row-bound entries, if present, are left as strings.
		params.put("categId", MinkUtil.nullToLong(MinkUtil.nullToString(params.get("categId"))));

		return appcenterDao.getAppCountByCategory(params);
	}

	public List<App> listAppByCategory(Map<String, String> _params) throws Exception {
		Map<String, Object> params = (Map<String, Object>) (Map) _params;

		params.put("startRow", MinkUtil.nullToInt(MinkUtil.nullToString(params.get("startRow"))));
		params.put("endRow", MinkUtil.nullToInt(MinkUtil.nullToString(params.get("endRow"))));
		params.put("categId", MinkUtil.nullToLong(MinkUtil.nullToString(params.get("categId"))));

		return appcenterDao.listAppByCategory(params);
	}
	
	/**
	 * This method, getAppIdByPackageNm and getVersionNoByVersionNm pass their map through
	 * untouched.
	 */
	public List<App> selectSubappList(Map<String, Object> params) throws Exception {
		return appcenterDao.selectSubappList(params);
	}

	public String getAppId(App app) throws Exception {
		return appcenterDao.getAppId(app);
	}
	
	/**
	 * The string map goes to the DAO unchanged, matching its Map<String, String> signature.
	 */
	public Version getLatestVersionInfo(Map<String, String> version) throws Exception {
		return appcenterDao.getLatestVersionInfo(version);
	}
	
	public String getAppIdByPackageNm(Map<String, Object> version) throws Exception {
		return appcenterDao.getAppIdByPackageNm(version);
	}

	public String getVersionNoByVersionNm(Map<String, Object> version) throws Exception {
		return appcenterDao.getVersionNoByVersionNm(version);
	}
}
