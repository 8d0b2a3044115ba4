/*
 * Routes the app, version, download, evaluation, category, menu and role queries to named SQL map
 * statements. Each method passes its argument unchanged to one inherited EgovAbstractDAO call
 * (list, select, insert, update or delete) under a fixed statement id and casts what comes back,
 * so the SQL and the column-to-field mapping live in the mapping files rather than here. Two
 * methods choose between two statement ids based on an argument, and the two getSubAppIdMaxNo
 * overloads reach different ids. The class declares no fields, so its methods need no particular
 * call order.
 */
package com.lanratra.mink.asvc.dao.impl;

import com.lanratra.mink.asvc.dao.AppDao;
import com.lanratra.mink.asvc.dto.App;
import com.lanratra.mink.asvc.dto.Category;
import com.lanratra.mink.asvc.dto.Download;
import com.lanratra.mink.asvc.dto.Evaluation;
import com.lanratra.mink.asvc.dto.Menu;
import com.lanratra.mink.asvc.dto.Version;

import egovframework.rte.psl.dataaccess.EgovAbstractDAO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Repository;

/**
 * The repository name admincenter.appDao is the bean name other components must use when they
 * inject this DAO by name, so renaming it breaks those lookups.
 */
@Repository("admincenter.appDao")
public class AppDaoImpl extends EgovAbstractDAO implements AppDao {

    /**
     * List methods return whatever rows the statement maps, typed by an unchecked cast; the cast
     * does not convert the elements, so their real class comes from the result mapping of the
     * statement id.
     */
    @SuppressWarnings({ "unchecked" })
    @Override
    public List<App> searchSelectListAdmincenterApp(Map<String, Object> map) throws DataAccessException {
        return (List<App>) list("searchSelectListAdmincenterApp", map);
    }

    /**
     * Count methods cast the select result to Integer and then auto-unbox it to int, so a
     * statement that yields no value makes this line throw NullPointerException instead of
     * returning 0.
     */
    @Override
    public int selectAppDownloadStatisticsCount(Map<String, Object> map) throws DataAccessException {
        return (Integer) select("selectAppDownloadStatisticsCount", map);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<App> selectAppDownloadStatistics(Map<String, Object> map) throws DataAccessException {
        return (List<App>) list("selectAppDownloadStatistics", map);
    }

    @Override
    public int selectAppDownloadDetailCount(Map<String, Object> map) throws DataAccessException {
        return (Integer) select("selectAppDownloadDetailCount", map);
    }

    /**
     * Rows are typed as CaseInsensitiveMap so that callers can read a column such as appNm or
     * APPNM with either spelling, but only if the mapping builds that map class; the unchecked
     * cast itself does not wrap plain maps.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<CaseInsensitiveMap<String, Object>> selectAppDownloadDetailList(Map<String, Object> map) throws DataAccessException {
        return (List<CaseInsensitiveMap<String, Object>>) list("selectAppDownloadDetailList", map);
    }

    @Override
    public int getSelectAdmincenterAppCount(Map<String, Object> map) throws DataAccessException {
        return (Integer) select("getSelectAdmincenterAppCount", map);
    }

    /**
     * Each row is typed as a HashMap of String to String; because the cast is unchecked, a
     * non-String column value only fails with ClassCastException when a caller reads it as a
     * String.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<HashMap<String, String>> getSelectMainAppList(App app) throws DataAccessException {
        return (List<HashMap<String, String>>) list("getSelectMainAppList", app);
    }

    /**
     * Single-object lookups use the key fields already set on the given App and return the mapped
     * App cast from the select result.
     */
    @Override
    public App getSelectAdmincenterApp(App app) throws DataAccessException {
        return (App) select("getSelectAdmincenterApp", app);
    }

    /**
     * Insert methods return the raw Object produced by the insert statement, for example a
     * generated key if the mapping defines one, so callers must know the mapping to cast it.
     */
    @Override
    public Object insertAdmincenterApp(App app) throws DataAccessException {
        return insert("insertAdmincenterApp", app);
    }

    /**
     * Update and delete methods return the affected row count reported by the inherited call,
     * which lets callers tell zero matched rows from success.
     */
    @Override
    public int updateAdmincenterApp(App app) throws DataAccessException {
        return update("updateAdmincenterApp", app);
    }

    @Override
    public int deleteAdmincenterApp(App app) throws DataAccessException {
        return delete("deleteAdmincenterApp", app);
    }

    @SuppressWarnings({ "unchecked" })
    @Override
    public List<Version> searchSelectListAdmincenterVersion(Map<String, Object> map) throws DataAccessException {
        return (List<Version>) list("searchSelectListAdmincenterVersion", map);
    }

    @Override
    public int getSelectAdmincenterVersionCount(Map<String, Object> map) throws DataAccessException {
        return (Integer) select("getSelectAdmincenterVersionCount", map);
    }

    @Override
    public Version getSelectAdmincenterVersion(Version version) throws DataAccessException {
        return (Version) select("getSelectAdmincenterVersion", version);
    }

    @Override
    public Object insertAdmincenterVersion(Version version) throws DataAccessException {
        return insert("insertAdmincenterVersion", version);
    }

    @Override
    public int updateAdmincenterVersion(Version version) throws DataAccessException {
        return update("updateAdmincenterVersion", version);
    }

    @Override
    public int deleteAdmincenterVersion(Version version) throws DataAccessException {
        return delete("deleteAdmincenterVersion", version);
    }

    /**
     * Returns the highest version number as an int; the same unboxing rule applies, so an empty
     * result throws NullPointerException rather than yielding 0.
     */
    @Override
    public int getSelectAdmincenterVersionMaxNum(Version version) throws DataAccessException {
        return (Integer) select("getSelectAdmincenterVersionMaxNum", version);
    }

    /**
     * Records one download row from the fields set on the Download object.
     */
    @Override
    public Object insertAdmincenterAppDownload(Download download) throws DataAccessException {
        return insert("insertAdmincenterAppDownload", download);
    }

    @SuppressWarnings({ "unchecked" })
    @Override
    public List<Evaluation> searchSelectListAdmincenterEvaluation(Map<String, Object> map) throws DataAccessException {
        return (List<Evaluation>) list("searchSelectListAdmincenterEvaluation", map);
    }

    @Override
    public int getSelectAdmincenterEvaluationCount(Map<String, Object> map) throws DataAccessException {
        return (Integer) select("getSelectAdmincenterEvaluationCount", map);
    }

    @Override
    public Object insertAdmincenterEvaluation(Evaluation evaluation) throws DataAccessException {
        return insert("insertAdmincenterEvaluation", evaluation);
    }

    @Override
    public Evaluation getSelectAdmincenterEvaluation(Evaluation evaluation) throws DataAccessException {
        return (Evaluation) select("getSelectAdmincenterEvaluation", evaluation);
    }

    /**
     * Picks a lighter statement when versionNm equals the marker string WITHOUT_FILE_CONTENTS: for
     * example a Version with versionNm WITHOUT_FILE_CONTENTS runs
     * getSelectAdmincenterVersionFileWithoutFileContents, while any other name, including null,
     * runs getSelectAdmincenterVersionFile; the equals call is made on the literal, so a null
     * versionNm is allowed, but a null version throws.
     */
    @Override
    public Version getSelectAdmincenterVersionFile(Version version) throws DataAccessException {
        if("WITHOUT_FILE_CONTENTS".equals(version.getVersionNm())) {
            return (Version) select("getSelectAdmincenterVersionFileWithoutFileContents", version);
        } else {
            return (Version) select("getSelectAdmincenterVersionFile", version);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Category> searchSelectListAdmincenterCategory(Map<String, Object> object) throws DataAccessException {
        return (List<Category>) list("searchSelectListAdmincenterCategory", object);
    }

    @Override
    public int getSelectAdmincenterCategoryCount(Map<String, Object> object) throws DataAccessException {
        return (Integer) select("getSelectAdmincenterCategoryCount", object);
    }

    @Override
    public Category getSelectAdmincenterCategory(Category category) throws DataAccessException {
        return (Category) select("getSelectAdmincenterCategory", category);
    }

    @Override
    public Object insertAdmincenterCategory(Category category) throws DataAccessException {
        return insert("insertAdmincenterCategory", category);
    }

    @Override
    public int updateAdmincenterCategory(Category category) throws DataAccessException {
        return update("updateAdmincenterCategory", category);
    }

    @Override
    public int deleteAdmincenterCategory(Category category) throws DataAccessException {
        return delete("deleteAdmincenterCategory", category);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Category> searchSelectListAdmincenterCategoryMember(Map<String, Object> object) throws DataAccessException {
        return (List<Category>) list("searchSelectListAdmincenterCategoryMember", object);
    }

    @Override
    public int getSelectAdmincenterCategoryMemberCount(Map<String, Object> object) throws DataAccessException {
        return (Integer) select("getSelectAdmincenterCategoryMemberCount", object);
    }

    @Override
    public Object insertAdmincenterCategoryMember(Category category) throws DataAccessException {
        return insert("insertAdmincenterCategoryMember", category);
    }

    @Override
    public int updateAdmincenterCategoryMember(Category category) throws DataAccessException {
        return update("updateAdmincenterCategoryMember", category);
    }

    @Override
    public int deleteAdmincenterCategoryMember(Category category) throws DataAccessException {
        return delete("deleteAdmincenterCategoryMember", category);
    }

    /**
     * Takes a Menu rather than an App because the statement updates the app package name stored on
     * menu rows.
     */
    @Override
    public int updateAdmincenterMenuAppPackageNm(Menu menu) throws DataAccessException {
        return update("updateAdmincenterMenuAppPackageNm", menu);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<CaseInsensitiveMap<String, String>> selectMainAppList(App app) throws DataAccessException {
        return (List<CaseInsensitiveMap<String, String>>) list("selectMainAppList", app);
    }

    @Override
    public Object insertAdmincenterVersionFile(Version version) throws DataAccessException {
        return insert("insertAdmincenterVersionFile", version);
    }

    @Override
    public Object deleteAdmincenterVersionFile(Version version) throws DataAccessException {
        return delete("deleteAdmincenterVersionFile", version);
    }

    /**
     * Returns every matching Version row as a list, unlike getSelectAdmincenterVersionFile, which
     * returns a single object.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<Version> getSelectAdmincenterVersionFileSplit(Version version) throws DataAccessException {
        return (List<Version>) list("getSelectAdmincenterVersionFileSplit", version);
    }

    /**
     * Looks up by the bare appId through getSubAppIdMaxNo, while the Map overload below runs
     * getSubAppIdMaxNoUsesPermission, so the caller chooses the permission-aware query by choosing
     * the argument type.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<App> getSubAppIdMaxNo(Long appId) throws Exception {
        return (List<App>) list("getSubAppIdMaxNo", appId);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<App> getSubAppIdMaxNo(Map<String, Object> map) throws Exception {
        return (List<App>) list("getSubAppIdMaxNoUsesPermission", map);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<HashMap<String, String>> getDeviceOfAppUpdatePush(Long appId) throws Exception {
        return (List<HashMap<String, String>>) list("getDeviceOfAppUpdatePush", appId);
    }

    /**
     * Returns a single row as a HashMap through select, not a list, so the statement must yield at
     * most one row for this cast to hold.
     */
    @SuppressWarnings("unchecked")
    @Override
    public HashMap<String, Object> getPushTaskOfAppUpdatePush(Map<String, Object> map) throws Exception {
        return (HashMap<String, Object>) select("getPushTaskOfAppUpdatePush", map);
    }

    @Override
    public App getAppPlistInfo(Map<String, Object> map) throws Exception {
        return (App) select("getAppPlistInfo", map);
    }

    /**
     * Despite the word Count in its name, this returns a list of case-insensitive rows, not a
     * number; callers read the count out of the row fields.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<CaseInsensitiveMap<String, Object>> getSameAppPackageNameCount(App app) throws DataAccessException {
        return (List<CaseInsensitiveMap<String, Object>>) list("getSameAppPackageNameCount", app);
    }

    @Override
    public int updateAppPublicYnByPackageNm(App app) throws DataAccessException {
        return update("updateAppPublicYnByPackageNm", app);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<HashMap<String, Object>> searchSelectAdminCenterAppUpdateUserNo(String userId) throws DataAccessException {
        return (List<HashMap<String, Object>>)list("searchSelectAdminCenterAppUpdateUserNo", userId);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<HashMap<String, Object>> searchSelectAdminCenterAppUpdateUserNoByGroup(Map<String, Object> map) throws DataAccessException {
        return (List<HashMap<String, Object>>)list("searchSelectAdminCenterAppUpdateUserNoByGroup", map);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<App> searchSelectListAppcenterApp(Map<String, Object> map) throws DataAccessException {
        return (List<App>) list("searchSelectListAppcenterApp", map);
    }

    @Override
    public int getSelectAppcenterAppCount(Map<String, Object> map) throws DataAccessException {
        return (Integer) select("getSelectAppcenterAppCount", map);
    }

    @Override
    public int searchSelectListAppcenterCategoryMemberCount(Map<String, Object> map) throws DataAccessException {
        return (Integer) select("searchSelectListAppcenterCategoryMemberCount", map);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Category> searchSelectListAppcenterCategoryMember(Map<String, Object> map) throws DataAccessException {
        return (List<Category>) list("searchSelectListAppcenterCategoryMember", map);
    }

    @Override
    public int getSelectAppcenterCategoryMemberCount(Map<String, Object> map) throws DataAccessException {
        return (Integer) select("getSelectAppcenterCategoryMemberCount", map);
    }

    /**
     * Takes the package name directly as the statement parameter, so the mapping sees a bare
     * String rather than a named field.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<HashMap<String, Object>> getPackageNameList(String packageNm) {
        return (List<HashMap<String, Object>>) list("getPackageNameList", packageNm);
    }

    /**
     * Runs its statement with no parameter object, so the statement cannot filter on caller input.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<CaseInsensitiveMap<String, Object>> getPackageNameAppNmList() {
        return (List<CaseInsensitiveMap<String, Object>>) list("getPackageNameAppNmList");
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<App> selectAppDownloadCountStatistics() {
        return (List<App>) list("selectAppDownloadCountStatistics");
    }

    /**
     * Sets the download user number from the keys in parameters, whose names must match what the
     * mapped statement reads.
     */
    @Override
    public int updateAppDownloadForDownUserNo(Map<String, Object> parameters) {
        return update("updateAppDownloadForDownUserNo", parameters);
    }
    
    /**
     * When bAppRole is true the permission-aware statement selectSubAppListUsesPermission runs,
     * otherwise selectSubAppList; both receive the same map, so it must carry whatever keys either
     * statement reads.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<App> selectSubAppList(Map<String, Object> map, boolean bAppRole) {
        if(bAppRole) {
            return (List<App>) list("selectSubAppListUsesPermission", map);
        } else {
            return (List<App>) list("selectSubAppList", map);
        }
    }

    @Override
    public int updateAdmincenterAppMainappYn(Map<String, Object> parameters) {
        return update("updateAdmincenterAppMainappYn", parameters);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<App> selectAdminCenterAppDependencyList(App app) {
        return (List<App>) list("selectAdminCenterAppDependencyList", app);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<HashMap<String, Object>> getDevicePackageNameList(App app) {
        return (List<HashMap<String, Object>>) list("getDevicePackageNameList", app);
    }

    /**
     * Returns one App holding the package name and platform code looked up from the fields set on
     * app.
     */
    @Override
    public App getAppPackageNmPlatformCd(App app) {
        return (App) select("getAppPackageNmPlatformCd", app);
    }
}
