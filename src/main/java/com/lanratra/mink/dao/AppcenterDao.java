/*
 * Data-access contract for the app center. It covers app and category listings with their counts,
 * app detail and versions, icons in three sizes, comments and new comment ids, and lookups of app
 * ids and version numbers by package or version name. AppcenterMgr converts paging and id entries
 * to numbers before calling most of the list and count queries.
 */
package com.lanratra.mink.dao;

import com.lanratra.mink.asvc.dto.App;
import com.lanratra.mink.asvc.dto.Category;
import com.lanratra.mink.asvc.dto.Evaluation;
import com.lanratra.mink.asvc.dto.Version;

import java.util.List;
import java.util.Map;

public interface AppcenterDao {
	int getAppCount(Map<String, Object> params) throws Exception;

	List<App> selectAppList(Map<String, Object> params) throws Exception;
	
	App getAppDetail(App app) throws Exception;

	Version getAppVersion(Version version) throws Exception;
	
	List<Version> searchSelectListAdmincenterVersion(Map<String, Object> params) throws Exception;
	
	Evaluation getAppComment(Evaluation evaluation) throws Exception;

	/**
	 * Three icon lookups keyed by a Long app id. AppcenterMgr.getAppIconByType chooses between the
	 * small and big forms.
	 */
	App getAppIcon(Long appId) throws Exception;

	App getAppIconSmall(Long appId) throws Exception;

	App getAppIconBig(Long appId) throws Exception;

	List<Evaluation> selectCommentList(Map<String, Object> params) throws Exception;

	void addComment(Evaluation comment)  throws Exception;

	long getNewCommentId(String dbType, String dbVersion) throws Exception;

	int getCategoryCount(Map<String, Object> params) throws Exception;

	List<Category> selectCategoryList(Map<String, Object> params) throws Exception;

	List<Category> selectCategoryMemberList(Map<String, Object> params) throws Exception;

	int getAppCountByCategory(Map<String, Object> params) throws Exception;

	List<App> listAppByCategory(Map<String, Object> params) throws Exception;

	List<App> selectSubappList(Map<String, Object> params) throws Exception;

	String getAppId(App app) throws Exception;
	
	/**
	 * Unlike the other map-based queries, this one takes a map with String values.
	 */
	Version getLatestVersionInfo(Map<String, String> version) throws Exception;

	String getAppIdByPackageNm(Map<String, Object> version) throws Exception;
	
	String getVersionNoByVersionNm(Map<String, Object> version) throws Exception;
}
