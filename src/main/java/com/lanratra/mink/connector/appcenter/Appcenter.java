/*
 * Builds the delimited text records that app-center clients receive: app and category listings,
 * app detail with sub-apps, versions and comments, icon data and icon links, the latest version of
 * a package, and the record of who downloaded an app. Each string-returning handler reads a string
 * parameter map, fetches Spring beans such as AppcenterMgr through ApplicationContextUtil, and
 * writes rows whose columns end in '\b' and whose rows end in '\f'. Most handlers pass their table
 * to writeResult, which adds errorMsg/count/totalCnt metadata and a {{{+Name+}}} marker. Icon and
 * download links are built per row by the static URL helpers. Exceptions are caught and reported
 * in the returned record.
 */
package com.lanratra.mink.connector.appcenter;

import com.lanratra.mink.asvc.controller.AppController;
import com.lanratra.mink.asvc.dao.AppDao;
import com.lanratra.mink.asvc.dto.App;
import com.lanratra.mink.asvc.dto.Category;
import com.lanratra.mink.asvc.dto.Evaluation;
import com.lanratra.mink.asvc.dto.Version;
import com.lanratra.mink.commons.MinkTotalConstants;
import com.lanratra.mink.commons.encryption.PasswordEncryptor;
import com.lanratra.mink.commons.util.ApplicationContextUtil;
import com.lanratra.mink.commons.util.DateUtil;
import com.lanratra.mink.commons.util.MiapsResultConverter;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.commons.util.MinkUtil;
import com.lanratra.mink.connector.appversion.AppVerChk;
import com.lanratra.mink.dao.AppcenterMgr;
import com.lanratra.mink.dao.DeviceInfoMgr;
import com.lanratra.mink.dao.UserInfoMgr;
import com.lanratra.mink.dao.dto.AppVersion;
import com.lanratra.mink.dao.dto.UserInfo;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every record here uses the same layout: a header row of column names, then value rows that must
 * list their columns in exactly the header's order, with '\b' after each column and '\f' closing
 * each row.
 */
public class Appcenter implements MinkTotalConstants {
	/**
	 * Static logger for the static URL helpers, which cannot use the instance logger below.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(Appcenter.class);

	/**
	 * Instance logger used by the request handlers.
	 */
	private Logger log = LoggerFactory.getLogger(Appcenter.class);

	/**
	 * Builds the envelope in three parts: a metadata header, a metadata row, and then the optional
	 * table. For example, writeResult("AppList", body, null, 2, 15) gives
	 * "errorMsg\bcount\btotalCnt\f" + "\b2\b15\f" + "{{{+AppList+}}}\f" + body. Error records pass
	 * -1 for both counts.
	 */
	private String writeResult(String tableNm, CharSequence result, String errorMsg, int count, int totalCnt) {
		StringBuilder sb = new StringBuilder();
		sb.append("errorMsg").append('\b');
		sb.append("count").append('\b');
		sb.append("totalCnt").append('\f');

		// A null message becomes empty, so on success the first metadata value is an empty string.
		sb.append(StringUtils.defaultString(errorMsg)).append('\b');
		sb.append(count).append('\b');
		sb.append(totalCnt).append('\f');

		// The marker and body are written only when both the name and the body are non-blank, so
		// an error record holds only the metadata.
		if (StringUtils.isNotBlank(tableNm) && StringUtils.isNotBlank(result)) {
			sb.append("{{{+").append(tableNm).append("+}}}").append('\f');
			sb.append(result);
		}

		return sb.toString();
	}

	/**
	 * Puts a parsed integer back under the key, or the default when parsing fails. For example,
	 * "007" becomes "7", while null, "abc" or " 5" become the default. The caller's map is changed
	 * in place.
	 */
	private void checkInteger(Map<String, String> params, String key, int defaultValue) {
		int i = 0;

		String str = params.get(key);

		try {
			i = Integer.parseInt(str);
		} catch (Exception e) {
			i = defaultValue;
		}

		// Writing the value back means later queries always see a plain decimal string under this
		// key.
		params.put(key, Integer.toString(i));
	}

	/**
	 * Paging defaults are startRow 1 and endRow 10 whenever the client sends a missing or
	 * non-numeric value.
	 */
	private void checkSearchRange(Map<String, String> params) {
		checkInteger(params, "startRow", 1);
		checkInteger(params, "endRow", 10);
	}

	// 애플리케이션 리스트 조회
	public String listApp(Map<String, String> params, Object connection) {
		if (log.isTraceEnabled()) {
			log.trace("Appcenter.listApp is called.");
		}

		try {
			// gubun=new 일 경우 최근 한 달 조회 조건을 반영
			if ("new".equals(params.get("gubun"))) {
				// For gubun=new the query window runs from the same day one month earlier through
				// today.
				Calendar cal = Calendar.getInstance();
				// The day is padded to the 14-character yyyyMMddHHmmss form that addComment uses
				// for timestamps. The "999999" suffix sorts after any real time on that day, and
				// "000000" sorts before any.
				String endDate = DateUtil.format(cal.getTime(), "yyyyMMdd") + "999999";
				params.put("endDt", endDate);
				// Calendar moves to the previous month. If that month has no such day, Calendar
				// clamps to the month's last day.
				cal.add(Calendar.MONTH, -1);
				String startDate = DateUtil.format(cal.getTime(), "yyyyMMdd") + "000000";
				params.put("startDt", startDate);
			}

			String userNo = params.get("userno");
			String deviceId = params.get("deviceid");

			// 다운로드 사용자 정보를 위해서 userNo를 설정함
			params.put("downUserNo", userNo);

			// Runs before both the count query and the list query, so both see the same numeric
			// bounds.
			checkSearchRange(params);

			// params에서 usrId(사용자 ID), grpId(그룹ID)가 있는 경우 사용자가 등록한(활성화) 애플리케이션만 조회한다.

			String usrId = params.get("usrId");
			String grpId = params.get("grpId");

			// Only when both usrId and grpId are present is the list limited to the user's enabled
			// apps.
			if (usrId != null && grpId != null) {
				// The bean is looked up by name and cast. If it is missing, the method returns an
				// error record with -1 counts instead of querying.
				UserService userSvc = (UserService) ApplicationContextUtil.getBean("mShop.LoginService");

				if (userSvc == null) {
					log.error("Can't found 'com.mink.connectors.mshop.UserService'");
					return writeResult(null, null, "Can't found 'com.mink.connectors.mshop.UserService'", -1, -1);
				}

				// Only the first element of the result is passed on, as one string under
				// "enabledApps". An empty list throws here, and the catch below turns that into an
				// error record.
				List<String> enabledApp = userSvc.getEnabledApp(grpId, usrId, true);

				params.put("enabledApps", enabledApp.get(0));
			}

			AppcenterMgr appcenterMgr = ApplicationContextUtil.getBean("server.appcenterMgr", AppcenterMgr.class);

			// total becomes totalCnt in the reply, while the size of the returned page becomes
			// count.
			int total = appcenterMgr.getAppCount(params);

			List<App> apps = appcenterMgr.selectAppList(params);

			// "userno" and "deviceid" are passed through so that every row's download and icon
			// links include the requesting user and device.
			return listAppResult(params, userNo, deviceId, total, apps, "AppList");
		} catch (Exception e) {
			log.error("Can't run listApp process.", e);

			// A null exception message becomes an empty errorMsg through writeResult, so only the
			// -1 counts mark the failure.
			return writeResult(null, null, e.getMessage(), -1, -1);
		}
	}

	/**
	 * Shared row writer for listApp and listCategoryMember. It writes a 32-column header and then
	 * one row per app, and each row ends with three sub-app columns built from a separate query
	 * per app. Throws only what writeResult or the URL helpers throw, because sub-app lookup
	 * failures are caught per row.
	 */
	private String listAppResult(Map<String, String> params, String userNo, String deviceId, int total, List<App> apps, String tableNm)
			throws Exception {
		StringBuilder sb = new StringBuilder();

		sb.append("appId").append('\b');
		sb.append("appNm").append('\b');
		sb.append("appDesc").append('\b');
		sb.append("packageNm").append('\b');
		sb.append("platformCd").append('\b');
		sb.append("publicYn").append('\b');
		sb.append("androidPackage").append('\b');
		sb.append("androidActivity").append('\b');
		sb.append("regSt").append('\b');

		sb.append("emailAddr").append('\b');
		sb.append("phoneNo").append('\b');
		sb.append("launcherYn").append('\b');
		sb.append("deleteYn").append('\b');
		sb.append("mainappYn").append('\b');
		sb.append("mainappId").append('\b');
		sb.append("supplierNm").append('\b');

		sb.append("regNo").append('\b');
		sb.append("regNm").append('\b');
		sb.append("regDt").append('\b');
		sb.append("updNo").append('\b');
		sb.append("updDt").append('\b');

		// 목록 조회 일 경우 versionNo, versionNm(최신버전), evalAvg(평균평점)을 추가한다.
		sb.append("versionNo").append('\b');
		sb.append("versionNm").append('\b');
		sb.append("evalAvg").append('\b');
		sb.append("appScheme").append('\b');
		sb.append("UpdateYn").append('\b');
		sb.append("downloadUrl").append('\b');
		sb.append("smallIconUrl").append('\b');
		sb.append("bigIconUrl").append('\b');
		sb.append("subUpdateYn").append('\b');
		sb.append("subAppPackage").append('\b');
		// The '\f' closes the header row. Every value row below must also produce 32 columns, with
		// its last value followed by '\f'.
		sb.append("subAppScheme").append('\f');

		// Fetched once and reused for each per-app sub-app query.
		AppcenterMgr appcenterMgr = ApplicationContextUtil.getBean("server.appcenterMgr", AppcenterMgr.class);

		// Reused across loop iterations. subUpdateYn is reset to "N" for each app that has
		// sub-apps.
		String sPackageNm, sScheme, subUpdateYn;

		for (App a : apps) {
			sb.append(StringUtils.defaultString(MinkUtil.nullToString(a.getAppId()))).append('\b');
			sb.append(StringUtils.defaultString(a.getAppNm())).append('\b');
			sb.append(StringUtils.defaultString(a.getAppDesc())).append('\b');
			sb.append(StringUtils.defaultString(a.getPackageNm())).append('\b');
			sb.append(StringUtils.defaultString(a.getPlatformCd())).append('\b');
			sb.append(StringUtils.defaultString(a.getPublicYn())).append('\b');
			sb.append(StringUtils.defaultString(a.getAndroidPackage())).append('\b');
			sb.append(StringUtils.defaultString(a.getAndroidActivity())).append('\b');
			sb.append(StringUtils.defaultString(a.getRegSt())).append('\b');

			sb.append(StringUtils.defaultString(a.getEmailAddr())).append('\b');
			sb.append(StringUtils.defaultString(a.getPhoneNo())).append('\b');
			sb.append(StringUtils.defaultString(a.getLauncherYn())).append('\b');
			sb.append(StringUtils.defaultString(a.getDeleteYn())).append('\b');
			sb.append(StringUtils.defaultString(a.getMainappYn())).append('\b');
			sb.append(StringUtils.defaultString(MinkUtil.nullToString(a.getMainappId()))).append('\b');
			sb.append(StringUtils.defaultString(a.getSupplierNm())).append('\b');

			sb.append(StringUtils.defaultString(MinkUtil.nullToString(a.getRegNo()))).append('\b');
			sb.append(StringUtils.defaultString(a.getRegNm())).append('\b');
			sb.append(StringUtils.defaultString(a.getRegDt())).append('\b');
			sb.append(StringUtils.defaultString(MinkUtil.nullToString(a.getUpdNo()))).append('\b');
			sb.append(StringUtils.defaultString(a.getUpdDt())).append('\b');

			// 목록 조회 일 경우 versionNo, versionNm(최신버전), evalAvg(평균평점)을 추가한다.
			sb.append(StringUtils.defaultString(MinkUtil.nullToString(a.getVersionNo()))).append('\b');
			sb.append(StringUtils.defaultString(a.getVersionNm())).append('\b');
			sb.append(StringUtils.defaultString(a.getEvalAvg())).append('\b');

			sb.append(StringUtils.defaultString(a.getAppScheme())).append('\b');
			sb.append(StringUtils.defaultString(a.getUpdateYn())).append('\b');
			// Each row gets its own download and icon links, so one row costs several URL builds,
			// and each icon link encrypts four values.
			sb.append(getDownloadUrl(a.getPlatformCd(), a.getAppId(), a.getVersionNo(), userNo, deviceId)).append('\b');
			sb.append(getSmallIcon(a.getAppId(), userNo, deviceId)).append('\b');
			sb.append(getBigIcon(a.getAppId(), userNo, deviceId)).append('\b');

			// Here userNo is passed to the sub-app query as the raw string, whereas detailApp
			// passes it as a Long.
			List<App> subapps = null;

			try {
				Map<String, Object> pSubMap = new HashMap<String, Object>();
				pSubMap.put("userNo", userNo);
				pSubMap.put("deviceId", deviceId);
				pSubMap.put("appId", a.getAppId());

				subapps = appcenterMgr.selectSubappList(pSubMap);
			} catch (Exception e) {
				// A failed sub-app query is only logged. The row still ends with the three empty
				// sub-app columns from the else branch.
				log.error("Can't select subapp by appId=" + a.getAppId(), e);
			}

			if (subapps != null && subapps.size() > 0) {
				StringBuilder sbPackage = new StringBuilder();
				StringBuilder sbScheme = new StringBuilder();

				// Starts at "N" and turns to "Y" if any sub-app reports updateYn "Y". For example,
				// sub-apps with N, Y and N give "Y".
				subUpdateYn = "N";

				for (int k = 0; k < subapps.size(); k++) {
					// "^" joins values: packages p1 and p2 become "p1^p2", and the schemes are
					// joined in the same order so their positions match.
					if (k > 0) {
						sbPackage.append("^");
						sbScheme.append("^");
					}

					App sa = subapps.get(k);

					sPackageNm = sa.getAndroidPackage();
					// StringBuilder.append writes a null package or scheme as the text "null",
					// because these values skip defaultString.
					sbPackage.append(sPackageNm);

					sScheme = sa.getAppScheme();
					sbScheme.append(sScheme);

					// 보조 애플리케이션 중 하나라도 업데이트 대상이면 subUpdateYn을 Y로 설정
					if ("Y".equals(sa.getUpdateYn())) {
						subUpdateYn = "Y";
					}
				}

				// subUpdateYn, the joined packages and the joined schemes fill the last three
				// header columns, and the row closes with '\f'.
				sb.append(subUpdateYn).append('\b');
				sb.append(sbPackage).append('\b');

				sb.append(sbScheme).append('\f');
			} else {
				// Three empty columns keep the row at 32 columns when an app has no sub-apps.
				sb.append("").append('\b');
				sb.append("").append('\b');

				sb.append("").append('\f');
			}
		}

		// count is the number of rows on this page and totalCnt is the total from the count query.
		return writeResult(tableNm, sb, null, apps.size(), total);
	}

	// 애플리케이션 상세 정보 조회
	public String detailApp(Map<String, String> params, Object connection) {
		if (log.isTraceEnabled()) {
			log.trace("Appcenter.detailApp is called.");
		}

		// Read outside the try, from the lowercase keys the client sends.
		String userNo = params.get("userno");
		String deviceId = params.get("deviceid");

		try {
			AppcenterMgr appcenterMgr = ApplicationContextUtil.getBean("server.appcenterMgr", AppcenterMgr.class);

			App a = new App();

			// A non-empty appId wins. Otherwise appScheme and platformCd together are resolved to
			// an id. If neither is given, the probe goes to getAppDetail with no id set.
			if (params.get("appId") != null && !"".equals(params.get("appId"))) {
				a.setAppId(MinkUtil.nullToLong(params.get("appId")));
			} else if ((params.get("appScheme") != null && params.get("platformCd") != null)) {
				a.setAppScheme(params.get("appScheme"));
				a.setPlatformCd(params.get("platformCd"));
				String appId = appcenterMgr.getAppId(a);

				// An unresolved scheme ends the request with a not-found error record (-1 counts)
				// before any detail query runs.
				if (appId == null || "".equals(appId)) {

					return writeResult(null, null, "존재하지 않는 App입니다.", -1, -1);

				} else {
					a.setAppId(MinkUtil.nullToLong(appId));
					// The resolved id is written back into params because selectCommentList below
					// reads the same map.
					params.put("appId", appId);
				}
			}

			// userNo and deviceId go on the probe so the detail query can work out per-user fields
			// such as updateYn.
			a.setUserNo(MinkUtil.nullToLong(userNo));
			a.setDeviceId(deviceId);

			// From here a is the row returned by the manager, not the probe, and every value
			// written below comes from it.
			a = appcenterMgr.getAppDetail(a);

			Map<String, Object> vMap = new HashMap<String, Object>();
			vMap.put("appId", a.getAppId());
			// Lists all versions of the app for the AppVersionList section.
			List<Version> vList = appcenterMgr.searchSelectListAdmincenterVersion(vMap);

			// Version probe holding the app's current versionNo, used to fetch that version's full
			// row.
			Version v = new Version();
			v.setAppId(a.getAppId());
			v.setVersionNo(a.getVersionNo());

			Version resV = appcenterMgr.getAppVersion(v);

			// If the version row is missing, the probe with only appId and versionNo set is
			// attached instead, so a.getVersion() is non-null below.
			if (resV == null) {
				a.setVersion(v);
			} else {
				a.setVersion(resV);
			}

			Evaluation e = null;

			// The evaluation probe asks for this user's own comment on the current version.
			// Whatever getAppComment returns, including null, becomes the MyComment row.
			if (v != null) {
				e = new Evaluation();
				e.setAppId(v.getAppId());
				e.setVersionNo(v.getVersionNo());
				e.setUserNo(MinkUtil.nullToLong(userNo));

				e = appcenterMgr.getAppComment(e);

				v.setEvaluation(e);
			}

			// Overwrites any paging the client sent, so the comment list is always requested as
			// rows 1 to 5. The caller's map is changed.
			params.put("startRow", "1");
			params.put("endRow", "5");

			List<Evaluation> comments = appcenterMgr.selectCommentList(params);

			// The download link uses the detail row's platform and current version plus the
			// requesting user and device.
			String downloadUrl = getDownloadUrl(a.getPlatformCd(), a.getAppId(), a.getVersionNo(), userNo, params.get("deviceid"));
			String smallIcon = getSmallIcon(a.getAppId(), userNo, deviceId);
			String bigIcon = getBigIcon(a.getAppId(), userNo, deviceId);

			StringBuilder sb = new StringBuilder();

			// A 29-column header. Unlike listAppResult, appScheme comes before evalAvg and the
			// column is spelled "updateYn", so clients must read each table by its own header.
			sb.append("appId").append('\b');
			sb.append("appNm").append('\b');
			sb.append("appDesc").append('\b');
			sb.append("packageNm").append('\b');
			sb.append("platformCd").append('\b');
			sb.append("publicYn").append('\b');
			sb.append("androidPackage").append('\b');
			sb.append("androidActivity").append('\b');
			sb.append("regSt").append('\b');

			sb.append("emailAddr").append('\b');
			sb.append("phoneNo").append('\b');
			sb.append("launcherYn").append('\b');
			sb.append("deleteYn").append('\b');
			sb.append("mainappYn").append('\b');
			sb.append("mainappId").append('\b');
			sb.append("supplierNm").append('\b');

			sb.append("regNo").append('\b');
			sb.append("regNm").append('\b');
			sb.append("regDt").append('\b');
			sb.append("updNo").append('\b');
			sb.append("updDt").append('\b');

			sb.append("versionNo").append('\b');
			sb.append("versionNm").append('\b');
			sb.append("appScheme").append('\b');
			sb.append("evalAvg").append('\b');

			sb.append("updateYn").append('\b');
			sb.append("downloadUrl").append('\b');
			sb.append("smallIconUrl").append('\b');
			sb.append("bigIconUrl").append('\f');

			sb.append(StringUtils.defaultString(MinkUtil.nullToString(a.getAppId()))).append('\b');
			sb.append(StringUtils.defaultString(a.getAppNm())).append('\b');
			sb.append(StringUtils.defaultString(a.getAppDesc())).append('\b');
			sb.append(StringUtils.defaultString(a.getPackageNm())).append('\b');
			sb.append(StringUtils.defaultString(a.getPlatformCd())).append('\b');
			sb.append(StringUtils.defaultString(a.getPublicYn())).append('\b');
			sb.append(StringUtils.defaultString(a.getAndroidPackage())).append('\b');
			sb.append(StringUtils.defaultString(a.getAndroidActivity())).append('\b');
			sb.append(StringUtils.defaultString(a.getRegSt())).append('\b');
			sb.append(StringUtils.defaultString(a.getEmailAddr())).append('\b');
			sb.append(StringUtils.defaultString(a.getPhoneNo())).append('\b');
			sb.append(StringUtils.defaultString(a.getLauncherYn())).append('\b');
			sb.append(StringUtils.defaultString(a.getDeleteYn())).append('\b');
			sb.append(StringUtils.defaultString(a.getMainappYn())).append('\b');
			sb.append(StringUtils.defaultString(MinkUtil.nullToString(a.getMainappId()))).append('\b');
			sb.append(StringUtils.defaultString(a.getSupplierNm())).append('\b');
			sb.append(StringUtils.defaultString(MinkUtil.nullToString(a.getRegNo()))).append('\b');
			sb.append(StringUtils.defaultString(a.getRegNm())).append('\b');
			sb.append(StringUtils.defaultString(a.getRegDt())).append('\b');
			sb.append(StringUtils.defaultString(MinkUtil.nullToString(a.getUpdNo()))).append('\b');
			sb.append(StringUtils.defaultString(a.getUpdDt())).append('\b');
			sb.append(StringUtils.defaultString(MinkUtil.nullToString(a.getVersionNo()))).append('\b');
			// versionNm comes from the attached Version object (the fetched row, or the probe when
			// none was found), not from the App row as in the list.
			sb.append(StringUtils.defaultString(a.getVersion().getVersionNm())).append('\b');
			sb.append(StringUtils.defaultString(a.getAppScheme())).append('\b');
			sb.append(StringUtils.defaultString(a.getEvalAvg())).append('\b');

			sb.append(StringUtils.defaultString(a.getUpdateYn())).append('\b');
			sb.append(StringUtils.defaultString(downloadUrl)).append('\b');
			// Icon URLs come from a StringBuilder and are never null, so they need no
			// defaultString.
			sb.append(smallIcon).append('\b');
			sb.append(bigIcon).append('\f');

			// A second sub-app query, this time with userNo converted to Long. A failure leaves
			// the SubApp section with its header and no rows.
			List<App> subapps = null;

			try {
				Map<String, Object> pSubMap = new HashMap<String, Object>();
				pSubMap.put("userNo", MinkUtil.nullToLong(userNo));
				pSubMap.put("deviceId", deviceId);
				pSubMap.put("appId", a.getAppId());

				subapps = appcenterMgr.selectSubappList(pSubMap);
			} catch (Exception e1) {
				log.error("Can't select subapp by appId=" + a.getAppId(), e1);
			}

			// SubApp
			sb.append("{{{+SubApp+}}}").append('\f');

			// The SubApp table has 10 columns. Its values come from each sub-app's own row, not
			// from the parent app.
			sb.append("appId").append('\b');
			sb.append("appNm").append('\b');
			sb.append("versionNo").append('\b');
			sb.append("versionNm").append('\b');
			sb.append("downloadUrl").append('\b');
			sb.append("androidPackage").append('\b');
			sb.append("appScheme").append('\b');
			sb.append("updateYn").append('\b');
			sb.append("smallIconUrl").append('\b');
			sb.append("bigIconUrl").append('\f');

			if (subapps != null && subapps.size() > 0) {
				for (App sa : subapps) {
					// Each sub-app gets links built from its own appId, platform and version.
					smallIcon = getSmallIcon(sa.getAppId(), userNo, deviceId);
					bigIcon = getBigIcon(sa.getAppId(), userNo, deviceId);
					downloadUrl = getDownloadUrl(sa.getPlatformCd(), sa.getAppId(), sa.getVersionNo(), params.get("userno"),
							params.get("deviceid"));

					sb.append(StringUtils.defaultString(MinkUtil.nullToString(sa.getAppId()))).append('\b');
					sb.append(StringUtils.defaultString(sa.getAppNm())).append('\b');
					sb.append(StringUtils.defaultString(MinkUtil.nullToString(sa.getVersionNo()))).append('\b');
					sb.append(StringUtils.defaultString(sa.getVersionNm())).append('\b');
					sb.append(StringUtils.defaultString(downloadUrl)).append('\b');
					sb.append(StringUtils.defaultString(sa.getAndroidPackage())).append('\b');
					sb.append(StringUtils.defaultString(sa.getAppScheme())).append('\b');
					sb.append(StringUtils.defaultString(sa.getUpdateYn())).append('\b');
					sb.append(smallIcon).append('\b');
					sb.append(bigIcon).append('\f');
				}
			}

			// 애플리케이션 버전 리스트
			sb.append("{{{+AppVersionList+}}}").append('\f');

			// Sections are appended inline after the main row: SubApp, AppVersionList, AppVersion,
			// MyComment, CommentList. Only the first table's marker comes from writeResult.
			sb.append("appId").append('\b');
			sb.append("versionNo").append('\b');
			sb.append("versionNm").append('\b');
			sb.append("versionDesc").append('\b');
			sb.append("regDt").append('\b');
			sb.append("updDt").append('\f');

			// A null version list leaves just the header row of this section.
			if (vList != null) {
				for (Version vs : vList) {
					sb.append(StringUtils.defaultString(MinkUtil.nullToString(vs.getAppId()))).append('\b');
					sb.append(StringUtils.defaultString(MinkUtil.nullToString(vs.getVersionNo()))).append('\b');
					sb.append(StringUtils.defaultString(vs.getVersionNm())).append('\b');
					sb.append(StringUtils.defaultString(vs.getVersionDesc())).append('\b');
					sb.append(StringUtils.defaultString(vs.getRegDt())).append('\b');
					sb.append(StringUtils.defaultString(vs.getUpdDt())).append('\f');
				}
			}

			// 애플리케이션 버전 정보
			// AppVersion
			sb.append("{{{+AppVersion+}}}").append('\f');

			// appId, versionNo, versionNm, versionDesc, appFileNm, manifestFileNm,
			// deleteYn, regNo, regNm, regDt, updNo, updDt
			sb.append("appId").append('\b');
			// A 12-column header describing the single version attached to the app.
			sb.append("versionNo").append('\b');
			sb.append("versionNm").append('\b');
			sb.append("versionDesc").append('\b');
			sb.append("appFileNm").append('\b');
			sb.append("manifestFileNm").append('\b');
			sb.append("deleteYn").append('\b');
			sb.append("regNo").append('\b');
			sb.append("regNm").append('\b');
			sb.append("regDt").append('\b');
			sb.append("updNo").append('\b');
			sb.append("updDt").append('\f');

			// v is reassigned to whichever version was attached above, the fetched row or the
			// probe.
			v = a.getVersion();
			if (v != null) {
				sb.append(StringUtils.defaultString(MinkUtil.nullToString(v.getAppId()))).append('\b');
				sb.append(StringUtils.defaultString(MinkUtil.nullToString(v.getVersionNo()))).append('\b');
				sb.append(StringUtils.defaultString(v.getVersionNm())).append('\b');
				sb.append(StringUtils.defaultString(v.getVersionDesc())).append('\b');
				sb.append(StringUtils.defaultString(v.getAppFileNm())).append('\b');
				sb.append(StringUtils.defaultString(v.getManifestFileNm())).append('\b');
				sb.append(StringUtils.defaultString(v.getDeleteYn())).append('\b');
				sb.append(StringUtils.defaultString(MinkUtil.nullToString(v.getRegNo()))).append('\b');
				sb.append(StringUtils.defaultString(v.getRegNm())).append('\b');
				sb.append(StringUtils.defaultString(v.getRegDt())).append('\b');
				sb.append(StringUtils.defaultString(MinkUtil.nullToString(v.getUpdNo()))).append('\b');
				sb.append(StringUtils.defaultString(v.getUpdDt())).append('\f');
			}

			// 나의 코멘트
			sb.append("{{{+MyComment+}}}").append('\f');

			// evalId, appId, versionNo, userNo, userNm, evalDt, evalPoint, evalDesc,
			// deleteYn
			sb.append("evalId").append('\b');
			// A 9-column header. The row follows only when a comment by this user was found.
			sb.append("appId").append('\b');
			sb.append("versionNo").append('\b');
			sb.append("userNo").append('\b');
			sb.append("userNm").append('\b');
			sb.append("evalDt").append('\b');
			sb.append("evalPoint").append('\b');
			sb.append("evalDesc").append('\b');
			sb.append("deleteYn").append('\f');
			// e is null when getAppComment found nothing, so MyComment then holds only its header.
			if (e != null) {
				sb.append(StringUtils.defaultString(MinkUtil.nullToString(e.getEvalId()))).append('\b');
				sb.append(StringUtils.defaultString(MinkUtil.nullToString(e.getAppId()))).append('\b');
				sb.append(StringUtils.defaultString(MinkUtil.nullToString(e.getVersionNo()))).append('\b');
				sb.append(StringUtils.defaultString(MinkUtil.nullToString(e.getUserNo()))).append('\b');
				sb.append(StringUtils.defaultString(e.getUserNm())).append('\b');
				sb.append(StringUtils.defaultString(e.getEvalDt())).append('\b');
				sb.append(StringUtils.defaultString(MinkUtil.nullToString(e.getEvalPoint()))).append('\b');
				sb.append(StringUtils.defaultString(e.getEvalDesc())).append('\b');
				sb.append(StringUtils.defaultString(e.getDeleteYn())).append('\f');
			}

			// CommentList
			sb.append("{{{+CommentList+}}}").append('\f');

			// evalId, appId, versionNo, userNo, userNm, evalDt, evalPoint, evalDesc,
			// deleteYn, versionNm
			sb.append("evalId").append('\b');
			// A 10-column header. CommentList adds versionNm, which the MyComment row does not
			// carry.
			sb.append("appId").append('\b');
			sb.append("versionNo").append('\b');
			sb.append("userNo").append('\b');
			sb.append("userNm").append('\b');
			sb.append("evalDt").append('\b');
			sb.append("evalPoint").append('\b');
			sb.append("evalDesc").append('\b');
			sb.append("deleteYn").append('\b');
			sb.append("versionNm").append('\f');

			// Writes whatever the manager returned for rows 1 to 5 of the comment query.
			for (Evaluation c : comments) {
				sb.append(StringUtils.defaultString(MinkUtil.nullToString(c.getEvalId()))).append('\b');
				sb.append(StringUtils.defaultString(MinkUtil.nullToString(c.getAppId()))).append('\b');
				sb.append(StringUtils.defaultString(MinkUtil.nullToString(c.getVersionNo()))).append('\b');
				sb.append(StringUtils.defaultString(MinkUtil.nullToString(c.getUserNo()))).append('\b');
				sb.append(StringUtils.defaultString(c.getUserNm())).append('\b');
				sb.append(StringUtils.defaultString(c.getEvalDt())).append('\b');
				sb.append(StringUtils.defaultString(MinkUtil.nullToString(c.getEvalPoint()))).append('\b');
				sb.append(StringUtils.defaultString(c.getEvalDesc())).append('\b');
				sb.append(StringUtils.defaultString(c.getDeleteYn())).append('\b');
				sb.append(StringUtils.defaultString(c.getVersionNm())).append('\f');
			}

			// The metadata is fixed at count 1 and totalCnt 1, because the main AppDetail table
			// always has exactly one row here.
			return writeResult("AppDetail", sb, null, 1, 1);
		} catch (Exception e) {
			log.error("Can't run detailApp process.", e);

			// Any failure, including a missing detail row, returns an error record with -1 counts
			// instead of partial sections.
			return writeResult(null, null, e.getMessage(), -1, -1);
		}
	}

	/**
	 * Converts the numeric ids to strings, delegates to AppVerChk, and turns a null link into an
	 * empty string so the row never holds the text "null".
	 */
	public static String getDownloadUrl(String platformCd, Long appId, Integer versionNo, String userNo, String deviceId) {
		String downloadUrl = AppVerChk.getDownloadUrl(platformCd, MinkUtil.nullToString(appId), MinkUtil.nullToString(versionNo), userNo,
				deviceId);

		return StringUtils.defaultString(downloadUrl);
	}

	/**
	 * 
	 * 애플리케이션 Small Icon을 조회하기 위한 url을 반환한다.
	 * 
	 * @param appId
	 *            애플리케이션 ID
	 * @param userNo
	 *            사용자번호
	 * @param deviceId
	 *            장치ID
	 * @return icon url
	 */
	public static String getSmallIcon(Long appId, String userNo, String deviceId) {
		// "s" selects the small icon. The base URL is taken from configuration through the
		// four-argument getIconUrl.
		return getIconUrl(MinkUtil.nullToString(appId), "s", userNo, deviceId);
	}

	/**
	 * 
	 * 애플리케이션 Big Icon을 조회하기 위한 url을 반환한다.
	 * 
	 * @param appId
	 *            애플리케이션 ID
	 * @param userNo
	 *            사용자번호
	 * @param deviceId
	 *            장치ID
	 * @return icon url
	 */
	public static String getBigIcon(Long appId, String userNo, String deviceId) {
		// "b" selects the big icon. downloadAppIcon treats any type other than "s" this way.
		return getIconUrl(MinkUtil.nullToString(appId), "b", userNo, deviceId);
	}

	/**
	 * 
	 * 애플리케이션 Small Icon을 조회하기 위한 url을 반환한다.
	 * 
	 * @param appId
	 *            애플리케이션 ID
	 * @param userNo
	 *            사용자번호
	 * @param deviceId
	 *            장치ID
	 * @param minkSvcUrl
	 *            Mink Server Url
	 * @return icon url
	 */
	public static String getSmallIcon(Long appId, String userNo, String deviceId, String minkSvcUrl) {
		// Same as the three-argument form, but the caller supplies the service base URL instead of
		// the configured one.
		return getIconUrl(MinkUtil.nullToString(appId), "s", userNo, deviceId, minkSvcUrl);
	}

	/**
	 * 
	 * 애플리케이션 Big Icon을 조회하기 위한 url을 반환한다.
	 * 
	 * @param appId
	 *            애플리케이션 ID
	 * @param userNo
	 *            사용자번호
	 * @param deviceId
	 *            장치ID
	 * @param minkSvcUrl
	 *            Mink Server Url
	 * @return icon url
	 */
	public static String getBigIcon(Long appId, String userNo, String deviceId, String minkSvcUrl) {
		// The caller supplies the base URL. The icon type is fixed to "b".
		return getIconUrl(MinkUtil.nullToString(appId), "b", userNo, deviceId, minkSvcUrl);
	}

	/**
	 * 
	 * 애플리케이션 icon을 조회하기 위한 url을 반환한다. 서버 url은 설정된 content provider 서버와 servlet 경로로 구성한다.
	 * 
	 * @param appId
	 * @param type
	 *            "s" small icon, "b" big icon
	 * @param userNo
	 *            사용자번호
	 * @param deviceId
	 *            장치ID
	 * @return icon Url
	 */
	public static String getIconUrl(String appId, String type, String userNo, String deviceId) {
		// The base URL is the content provider server, then the servlet context path, then the
		// servlet path, joined with no separators. For example, the values A, /B and /C give
		// "A/B/C", so each configured part must carry its own slashes.
		StringBuilder sb = new StringBuilder();

		sb.append(MinkConfig.getConfig().getContentProviderServer());
		MinkConfig config = MinkConfig.getConfig();
		sb.append(config.getServletContextPath() + config.getServletPath());

		return getIconUrl(appId, type, userNo, deviceId, sb.toString());
	}

	/**
	 * 
	 * 애플리케이션 icon을 조회하기 위한 url(command=appicon)을 반환한다. 파라미터는 암호화 후 URL 인코딩되며,
	 * 암호화에 실패한 값은 평문 그대로 사용한다.
	 * 
	 * @param appId
	 * @param type
	 *            "s" small icon, "b" big icon
	 * @param userNo
	 *            사용자번호
	 * @param deviceId
	 *            장치ID
	 * @param minkSvcUrl
	 *            Mink Server Url
	 * @return icon Url
	 */
	public static String getIconUrl(String appId, String type, String userNo, String deviceId, String minkSvcUrl) {
		// Each of the four values is encrypted and URL-encoded in its own try block. If one fails,
		// only that value stays plain, and it is also left un-encoded because encodeUrl never runs
		// for it.
		PasswordEncryptor encryptor = MinkConfig.getConfig().getPasswordEncryptorObject();

		try {
			// encodeUrl returns "" for a blank string, so a blank encryption result gives an empty
			// i= value.
			appId = encodeUrl(encryptor.encrypt(appId));
		} catch (Exception e) {
			LOG.error("Can't encrypt appId for creating icon url to use plain text.", e);
		}

		try {
			type = encodeUrl(encryptor.encrypt(type));
		} catch (Exception e) {
			LOG.error("Can't encrypt type for creating icon url to use plain text.", e);
		}

		try {
			userNo = encodeUrl(encryptor.encrypt(userNo));
		} catch (Exception e) {
			LOG.error("Can't encrypt userNo for creating icon url to use plain text.", e);
		}

		try {
			deviceId = encodeUrl(encryptor.encrypt(deviceId));
		} catch (Exception e) {
			LOG.error("Can't encrypt deviceId for creating icon url to use plain text.", e);
		}

		StringBuilder sb = new StringBuilder();

		// Query order is t, i, u, d. For encoded values T, I, U and D the result is base +
		// "?command=appicon&t=T&i=I&u=U&d=D".
		sb.append(minkSvcUrl).append("?command=appicon&t=")
				.append(type).append("&i=").append(appId).append("&u=").append(userNo).append("&d=").append(deviceId);

		if (LOG.isDebugEnabled()) {
			LOG.debug("++++ icon url = " + sb.toString());
		}

		return sb.toString();
	}

	/**
	 * Returns "" for null, empty or whitespace-only input. Otherwise it form-encodes with the
	 * configured default encoding, for example "a b/c=" becomes "a+b%2Fc%3D".
	 */
	public static String encodeUrl(String v) {
		if (StringUtils.isBlank(v)) {
			return "";
		}

		try {
			return URLEncoder.encode(v, MinkConfig.getConfig().getDefaultEncoding());
		} catch (Exception e) {
			if (LOG.isWarnEnabled()) {
				LOG.warn("Can not encode url value=" + v, e);
			}
		}

		// If encoding throws, for example on an unsupported charset name, the value is returned
		// unchanged after a warning.
		return v;
	}

	/**
	 * 
	 * appId에 해당하는 Icon Binary를 다운로드 한다.
	 * 
	 * @param appId
	 * @param type
	 *            s : small icon, b : big icon
	 * @param userNo
	 * @param deviceId
	 * @param fileName
	 *            [OUT]
	 * @return icon binary content
	 */
	public byte[] downloadAppIcon(String appId, String type, String userNo, String deviceId, StringBuilder fileName) {
		if (log.isTraceEnabled()) {
			log.trace("Appcenter.downloadAppIcon is called.");
		}

		try {
			AppcenterMgr appcenterMgr = ApplicationContextUtil.getBean("server.appcenterMgr", AppcenterMgr.class);

			// Loads only the icon for the requested type, by the appId string from the icon URL.
			App a = appcenterMgr.getAppIconByType(appId, type);

			// A missing app returns null and leaves fileName untouched. Exceptions return null the
			// same way, so the caller cannot tell the two apart.
			if (a == null) {
				return null;
			}

			// Only "s" selects the small icon. Every other type, null included, gets the big icon.
			if ("s".equals(type)) {
				// The name is appended, so anything already in the caller's builder stays in front
				// of it.
				fileName.append(a.getSmallIconNm());
				return a.getSmallIcon();
			} else {
				fileName.append(a.getBigIconNm());
				return a.getBigIcon();
			}
		} catch (Exception e) {
			log.error("Can't run downloadAppIcon process.", e);

			return null;
		}
	}

	public String getAppIcon(Map<String, String> params, Object connection) {
		if (log.isTraceEnabled()) {
			log.trace("Appcenter.getAppIcon is called.");
		}

		try {
			AppcenterMgr appcenterMgr = ApplicationContextUtil.getBean("server.appcenterMgr", AppcenterMgr.class);

			// A null result makes the getAppId call below throw, and the catch returns an error
			// record.
			App a = appcenterMgr.getAppIcon(params.get("appId"));

			StringBuilder sb = new StringBuilder();

			sb.append("appId").append('\b');
			sb.append("smallIcon").append('\b');
			sb.append("bigIcon").append('\f');

			sb.append(StringUtils.defaultString(MinkUtil.nullToString(a.getAppId()))).append('\b');
			// Both icon byte arrays are sent inline as Base64 text in a single three-column row.
			sb.append(StringUtils.defaultString(Base64.encodeBase64String(a.getSmallIcon()))).append('\b');
			sb.append(StringUtils.defaultString(Base64.encodeBase64String(a.getBigIcon()))).append('\f');

			return writeResult("AppIcon", sb, null, 1, 1);
		} catch (Exception e) {
			log.error("Can't run getAppIcon process.", e);

			return writeResult(null, null, e.getMessage(), -1, -1);
		}
	}

	public String addComment(Map<String, String> params, Object connection) {
		if (log.isTraceEnabled()) {
			log.trace("Appcenter.addComment is called.");
		}

		try {
			AppcenterMgr appcenterMgr = ApplicationContextUtil.getBean("server.appcenterMgr", AppcenterMgr.class);

			Evaluation e = new Evaluation();
			// The new id is fetched from the manager before the insert, so the insert depends on
			// the id-allocation call succeeding first.
			e.setEvalId(MinkUtil.nullToLong(getNewCommentId(appcenterMgr)));
			e.setAppId(MinkUtil.nullToLong(params.get("appId")));
			e.setVersionNo(MinkUtil.nullToInt(params.get("versionNo")));
			e.setUserNo(MinkUtil.nullToLong(params.get("userno")));
			// A 14-digit timestamp of the current local time, in the same form that listApp's date
			// window compares against.
			e.setEvalDt(DateUtil.format(new Date(), "yyyyMMddHHmmss"));
			// The point and the text are stored as sent. nullToInt converts the point, and nothing
			// here checks its range.
			e.setEvalPoint(MinkUtil.nullToInt(params.get("evalPoint")));
			e.setEvalDesc(params.get("evalDesc"));

			appcenterMgr.addComment(e);

			// Success returns metadata only, with -1 counts:
			// "errorMsg\bcount\btotalCnt\f\b-1\b-1\f". Only the empty errorMsg separates it from a
			// failure.
			return writeResult(null, null, null, -1, -1);
		} catch (Exception e) {
			log.error("Can't run getAppIcon process.", e);

			return writeResult(null, null, e.getMessage(), -1, -1);
		}
	}

	/**
	 * Passes the configured database type and version to the manager, which returns the next
	 * comment id. The id is turned into a string so nullToLong can parse it back.
	 */
	private String getNewCommentId(AppcenterMgr appcenterMgr) throws Exception {
		String dbType = MinkConfig.getConfig().getDbType();
		String dbVersion = MinkConfig.getConfig().getDbVersion();

		long evalId = appcenterMgr.getNewCommentId(dbType, dbVersion);

		return Long.toString(evalId);
	}

	public String listCategory(Map<String, String> params, Object connection) {
		if (log.isTraceEnabled()) {
			log.trace("Appcenter.listCategory is called.");
		}

		try {
			// Paging is normalized before both queries, the same as in listApp.
			checkSearchRange(params);

			AppcenterMgr appcenterMgr = ApplicationContextUtil.getBean("server.appcenterMgr", AppcenterMgr.class);

			// total becomes totalCnt, while the number of categories on this page becomes count.
			int total = appcenterMgr.getCategoryCount(params);
			List<Category> categs = appcenterMgr.selectCategoryList(params);

			StringBuilder sb = new StringBuilder();

			// A 9-column header. memberCnt is the last column, so it closes the row with '\f'.
			sb.append("categId").append('\b');
			sb.append("categNm").append('\b');
			sb.append("categDesc").append('\b');

			sb.append("regNo").append('\b');
			sb.append("regDt").append('\b');
			sb.append("updNo").append('\b');
			sb.append("updDt").append('\b');
			sb.append("deleteYn").append('\b');
			sb.append("memberCnt").append('\f');

			for (Category c : categs) {
				sb.append(StringUtils.defaultString(MinkUtil.nullToString(c.getCategId()))).append('\b');
				sb.append(StringUtils.defaultString(c.getCategNm())).append('\b');
				sb.append(StringUtils.defaultString(c.getCategDesc())).append('\b');
				sb.append(StringUtils.defaultString(MinkUtil.nullToString(c.getRegNo()))).append('\b');
				sb.append(StringUtils.defaultString(c.getRegDt())).append('\b');
				sb.append(StringUtils.defaultString(MinkUtil.nullToString(c.getUpdNo()))).append('\b');
				sb.append(StringUtils.defaultString(c.getUpdDt())).append('\b');
				sb.append(StringUtils.defaultString(c.getDeleteYn())).append('\b');
				sb.append(StringUtils.defaultString(MinkUtil.nullToString(c.getMemberCnt()))).append('\f');
			}

			return writeResult("CategoryList", sb, null, categs.size(), total);
		} catch (Exception e) {
			log.error("Can't run listCategory process.", e);

			return writeResult(null, null, e.getMessage(), -1, -1);
		}
	}

	public String listCategoryMember(Map<String, String> params, Object connection) {
		if (log.isTraceEnabled()) {
			log.trace("Appcenter.listCategoryMember is called.");
		}

		try {
			// Read before paging normalization and passed to listAppResult for the per-row links.
			String userNo = params.get("userno");
			String deviceId = params.get("deviceid");

			checkSearchRange(params);

			// params에서 usrId(사용자 ID), grpId(그룹ID)가 있는 경우 사용자가 등록한(활성화) 애플리케이션만
			// 조회한다.
			String usrId = params.get("usrId");
			String grpId = params.get("grpId");

			// Same enabled-app filter as listApp, and an empty result list throws the same way.
			// Unlike listApp, there is no gubun date window and no downUserNo.
			if (usrId != null && grpId != null) {
				UserService userSvc = (UserService) ApplicationContextUtil.getBean("mShop.LoginService");

				if (userSvc == null) {
					log.error("Can't found 'com.mink.connectors.mshop.UserService'");
					return writeResult(null, null, "Can't found 'com.mink.connectors.mshop.UserService'", -1, -1);
				}

				List<String> enabledApp = userSvc.getEnabledApp(grpId, usrId, true);

				params.put("enabledApps", enabledApp.get(0));
			}

			AppcenterMgr appcenterMgr = ApplicationContextUtil.getBean("server.appcenterMgr", AppcenterMgr.class);

			// Counts and lists apps by category from the same normalized params.
			int total = appcenterMgr.getAppCountByCategory(params);

			List<App> apps = appcenterMgr.listAppByCategory(params);

			// The rows use listAppResult's 32-column layout under the table name
			// "CategoryListMember".
			return listAppResult(params, userNo, deviceId, total, apps, "CategoryListMember");
		} catch (Exception e) {
			log.error("Can't run listCategoryMember process.", e);

			return writeResult(null, null, e.getMessage(), -1, -1);
		}
	}

	/**
	 * 애플리케이션 최신 버전 정보
	 *
	 * @param params
	 * @param connection
	 * @return
	 */
	public String getLatestVersionInfo(Map<String, String> params, Object connection) {
		if (log.isTraceEnabled()) {
			log.trace("Appcenter.getLatestVersionInfo is called.");
		}

		// platformCd, packageNm이 없으면 소문자 키(platformcd, packagenm)도 지원
		String platformCd = params.get("platformCd");
		String packageNm = params.get("packageNm");
		// The camelCase keys are read first. A blank value falls back to the all-lowercase key.
		if (StringUtils.isBlank(platformCd)) platformCd = params.get("platformcd");
		if (StringUtils.isBlank(packageNm)) packageNm = params.get("packagenm");
		
		// The 7-column header is written before the try, so a lookup failure or a missing version
		// still returns a header-only record. There is no writeResult envelope here.
		StringBuilder sb = new StringBuilder();

		// appId, versionNo, versionNm, appFileNm, manifestFileNm, forceUpdateYn, installUrlEx
		sb.append("appId").append('\b');
		sb.append("versionNo").append('\b');
		sb.append("versionNm").append('\b');
		sb.append("appFileNm").append('\b');
		sb.append("manifestFileNm").append('\b');
		sb.append("forceUpdateYn").append('\b');
		sb.append("installUrlEx").append('\f');

		try {
			DeviceInfoMgr deviceInfoMgr = ApplicationContextUtil.getBean("server.deviceInfoMgr", DeviceInfoMgr.class);

			// Looks up the version record for the platform and package pair.
			AppVersion appVersion = deviceInfoMgr.selectAppVersion(platformCd, packageNm);

			if (appVersion != null) {
				// The extra install URL for this app and platform. It may be blank, and then
				// nothing is appended to it.
				String installUrlEx = AppController.getInstallUrlEx(appVersion.getAppId(), platformCd);

				// 설치 URL이 있으면 userNo, deviceId 파라미터 추가
				if (StringUtils.isNotBlank(installUrlEx)) {
					String addUrl = "";

					String userNo = params.get("userno");
					String deviceId = params.get("deviceid");

					// Each value is added only when non-blank. In this branch the values
					// themselves are not URL-encoded.
					if (StringUtils.isNotBlank(userNo)) addUrl += "&userNo=" + userNo;
					if (StringUtils.isNotBlank(deviceId)) addUrl += "&deviceId=" + deviceId;

					// For itms-services links the whole suffix is encoded. For example,
					// "&userNo=7&deviceId=D" becomes "%26userNo%3D7%26deviceId%3DD", so the device
					// reads it as part of the link rather than as extra query parameters.
					if (installUrlEx.contains("itms-services")) {
						try {
							// itms-services URL에는 추가 파라미터 전체를 URL 인코딩하여 붙인다.
							installUrlEx += URLEncoder.encode(addUrl, "UTF-8");
						} catch (Exception ex) {
							// Ignored...
						}
					} else {
						// For other links the raw "&userNo=...&deviceId=..." is appended, which
						// assumes installUrlEx already ends in a query string.
						installUrlEx += addUrl;
					}

					if (log.isDebugEnabled()) {
						log.debug("installUrlEx(addUrl=userNo,deviceId)=" + installUrlEx);
					}
				}

				// installUrlEx is the last column. It is appended without defaultString, unlike
				// the columns before it.
				sb.append(MinkUtil.nullToString(appVersion.getAppId())).append('\b');
				sb.append(MinkUtil.nullToString(appVersion.getVersionNo())).append('\b');
				sb.append(StringUtils.defaultString(appVersion.getVersionNm())).append('\b');
				sb.append(StringUtils.defaultString(appVersion.getAppFileNm())).append('\b');
				sb.append(StringUtils.defaultString(appVersion.getManifestFileNm())).append('\b');
				sb.append(StringUtils.defaultString(appVersion.getForceUpdateYn())).append('\b');
				sb.append(installUrlEx).append('\f');
			} else {
				// A missing version is only traced, and the caller gets the header with no rows.
				if (log.isTraceEnabled()) {
					log.trace("Can't read getLatestVersionInfo process(AppVersion=null). platformCd : {}, packageNm : {}", platformCd, packageNm);
				}
			}
		} catch (Exception e) {
			// Errors are only logged. The header built before the try is still returned.
			log.error("Can't run getLatestVersionInfo process. platformCd : {}, packageNm : {}\nmgs : {}", platformCd, packageNm, e);
		}

		String result = sb.toString();

		// clientType "hybrid" turns the delimited record into JSON. If conversion fails, the
		// delimited text is returned after a warning.
		if("hybrid".equalsIgnoreCase(params.get("clientType"))){
			try {
				result = MiapsResultConverter.convertJsonFromMiapsString(result);
			} catch (Exception e) {
				if (this.log.isWarnEnabled())
					this.log.warn("Can not convert miaps string to json...", e);
			}
		}

		return result;
	}

	/**
	 * 애플리케이션 다운로드시 다운로드 사용자 정보를 갱신 (downUserNo)
	 *
	 * @param params
	 * @param connection
	 * @return 처리결과 코드(errCode)와 메시지(errMsg)를 포함한 레코드 문자열
	 */
	public String updateAppDownloadForDownUserNo(Map<String, String> params, Object connection) {
		// The camelCase keys come first. Seven of them fall back to lowercase keys below, and
		// appId and versionNo have no fallback.
		String deviceId = params.get("deviceId");
		String userNo = params.get("userNo");
		String userId = params.get("userId");
		String grpId = params.get("grpId");
		String packageNm = params.get("packageNm");
		String platformCd = params.get("platformCd");
		String versionNm = params.get("versionNm");
		String appId = params.get("appId");
		String versionNo = params.get("versionNo");
		
		// 값이 없으면 소문자 키로 전달된 파라미터를 사용
		if (StringUtils.isBlank(deviceId)) deviceId = params.get("deviceid");
		// grpId falls back to "groupid", not "grpid".
		if (StringUtils.isBlank(userNo)) userNo = params.get("userno");
		if (StringUtils.isBlank(userId)) userId = params.get("userid");
		if (StringUtils.isBlank(grpId)) grpId = params.get("groupid");
		if (StringUtils.isBlank(packageNm)) packageNm = params.get("packagenm");
		if (StringUtils.isBlank(platformCd)) platformCd = params.get("platformcd");
		if (StringUtils.isBlank(versionNm)) versionNm = params.get("versionnm");

		if (log.isDebugEnabled()) {
			log.debug("Appcenter.updateAppDownloadForDownUserNo is called. *deviceId : {}, *userNo : {}, *appId : {}, *versionNo : {}, userId : {}, grpId : {}, packageNm : {}, platformCd : {}, versionNm : {}", 
					new Object[] {deviceId, userNo, appId, versionNo, userId, grpId, packageNm, platformCd, versionNm});
		}

		// The result starts as "S". It is overwritten by the first failing check, by the update
		// outcome, or by the catch.
		String errCode = "S";
		String errMsg = "";

		try {
			// userNo가 없으면 userId, grpId 정보로 userNo 정보를 조회함
			if (StringUtils.isBlank(userNo)) {
				// With no userNo, the user is looked up by grpId and userId. The blank userNo is
				// still passed, converted by nullToLong.
				UserInfoMgr userInfoMgr = ApplicationContextUtil.getBean("server.userInfoMgr", UserInfoMgr.class);

				UserInfo u = userInfoMgr.selectUserInfo(MinkUtil.nullToLong(userNo), grpId, userId);

				// The looked-up user's number replaces the blank userNo for the checks and the
				// update.
				userNo = MinkUtil.nullToString(u.getUserNo());
			}

			// appId가 기입되지 않은 경우 packageNm, platformCd 정보를 기반으로 조회함
			if (StringUtils.isBlank(appId)) {
				AppcenterMgr appcenterMgr = ApplicationContextUtil.getBean("server.appcenterMgr", AppcenterMgr.class);

				Map<String, Object> p = new HashMap<String, Object>();
				p.put("packageNm", packageNm);
				p.put("platformCd", platformCd);

				// Resolves appId from the package name and platform. A result nullToString turns
				// into a blank string fails the appId check below.
				appId = MinkUtil.nullToString(appcenterMgr.getAppIdByPackageNm(p));
			}

			// versionNo가 기입되지 않은 경우 appId, versionNm 정보를 기반으로 조회함
			if (StringUtils.isBlank(versionNo)) {
				AppcenterMgr appcenterMgr = ApplicationContextUtil.getBean("server.appcenterMgr", AppcenterMgr.class);

				Map<String, Object> p = new HashMap<String, Object>();
				p.put("appId", appId);
				p.put("versionNm", versionNm);

				// The version is looked up only when an appId is known, so an unresolved app
				// leaves versionNo blank as well.
				if (StringUtils.isNotBlank(appId)) {
					versionNo = MinkUtil.nullToString(appcenterMgr.getVersionNoByVersionNm(p));
				}
			}

			if (log.isDebugEnabled()) {
				log.debug("Appcenter.updateAppDownloadForDownUserNo reset params. *deviceId : {}, *userNo : {}, *appId : {}, *versionNo : {}, userId : {}, grpId : {}, packageNm : {}, platformCd : {}, versionNm : {}", 
						new Object[] {deviceId, userNo, appId, versionNo, userId, grpId, packageNm, platformCd, versionNm});
			}

			// 원하는 결과를 반환하지 못하는 경우도 오류로 처리하여 Exception을 발생시키지 않고 [errCode/errMsg] 레코드를 반환함
			boolean updated = true;

			// The four required values are checked in order: deviceId, userNo, appId, versionNo.
			// Each check requires updated to still be true, so the reply reports only the first
			// missing value. For example, if both deviceId and appId are blank, the message names
			// deviceId.
			if (StringUtils.isBlank(deviceId) && updated) {
				updated = false;

				errCode = "W";
				errMsg = "앱 다운로드 사용자(downUserNo) 기록을 갱신할 수 없습니다. 장치(deviceId) 정보가 없습니다. (params = *deviceId : " + deviceId + ", *userNo : " + userNo + ", *appId : " + appId + ", *versionNo : " + versionNo + ")";
			}

			if (StringUtils.isBlank(userNo) && updated) {
				updated = false;

				errCode = "W";
				errMsg = "앱 다운로드 사용자(downUserNo) 기록을 갱신할 수 없습니다. 사용자(userNo) 정보가 없습니다. (params = *deviceId : " + deviceId + ", *userNo : " + userNo + ", *appId : " + appId + ", *versionNo : " + versionNo + ")";
			}

			if (StringUtils.isBlank(appId) && updated) {
				updated = false;

				errCode = "W";
				errMsg = "앱 다운로드 사용자(downUserNo) 기록을 갱신할 수 없습니다. 앱(appId) 정보가 없습니다. (params = *deviceId : " + deviceId + ", *userNo : " + userNo + ", *appId : " + appId + ", *versionNo : " + versionNo + ")";
			}

			if (StringUtils.isBlank(versionNo) && updated) {
				updated = false;

				errCode = "W";
				errMsg = "앱 다운로드 사용자(downUserNo) 기록을 갱신할 수 없습니다. 앱버전(versionNo) 정보가 없습니다. (params = *deviceId : " + deviceId + ", *userNo : " + userNo + ", *appId : " + appId + ", *versionNo : " + versionNo + ")";
			}

			// Stays at -1 when a check failed and no update ran.
			int updateCount = -1;

			if (updated) {
				Map<String, Object> p = new HashMap<String, Object>();
				// The strings are converted to the numeric types the DAO receives: Long for
				// downUserNo and appId, Integer for versionNo.
				p.put("downUserNo", MinkUtil.nullToLong(userNo));
				p.put("deviceId", deviceId);
				p.put("appId", MinkUtil.nullToLong(appId));
				p.put("versionNo", MinkUtil.nullToInt(versionNo));

				AppDao dao = ApplicationContextUtil.getBean("admincenter.appDao", AppDao.class);
				updateCount = dao.updateAppDownloadForDownUserNo(p);

				// Zero rows updated is reported as "W" with the count in the message, not as an
				// error.
				if (updateCount > 0) {
					errCode = "S";
					errMsg = "앱 다운로드 사용자(downUserNo) 기록을 갱신하였습니다. (params = *deviceId : " + deviceId + ", *userNo : " + userNo + ", *appId : " + appId + ", *versionNo : " + versionNo + ")";
				} else {
					errCode = "W";
					errMsg = "앱 다운로드 사용자(downUserNo) 기록을 갱신하지 않았습니다. updateCount = " + updateCount + " (params = *deviceId : " + deviceId + ", *userNo : " + userNo + ", *appId : " + appId + ", *versionNo : " + versionNo + ")";
				}
			}
		} catch (Exception e) {
			// Any exception, from the lookups or the update, yields "E". The message holds
			// whatever values had been resolved when it failed.
			errCode = "E";
			errMsg = "앱 다운로드 사용자(downUserNo) 갱신에 실패하였습니다. (params = *deviceId : " + deviceId + ", *userNo : " + userNo + ", *appId : " + appId + ", *versionNo : " + versionNo + ")";

			log.error("Can't run updateAppDownloadForDownUserNo process. *deviceId : {}, *userNo : {}, *appId : {}, *versionNo : {}, userId : {}, grpId : {}, packageNm : {}, platformCd : {}, versionNm : {}\nmgs : {}", 
					new Object[] {deviceId, userNo, appId, versionNo, userId, grpId, packageNm, platformCd, versionNm, e});
		}

		// A bare two-column record with no writeResult envelope. For example, success gives
		// "errCode\berrMsg\fS\b<message>\f".
		StringBuilder sb = new StringBuilder();

		sb.append("errCode").append('\b');
		sb.append("errMsg").append('\f');

		sb.append(errCode).append('\b');
		sb.append(errMsg).append('\f');

		return sb.toString();
	}

}
