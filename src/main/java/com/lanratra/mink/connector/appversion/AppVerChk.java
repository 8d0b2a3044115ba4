/*
 * Answers a client's request for the latest app version and builds the download link for it.
 * appverchk reads the platform and package from the request parameters, resolves the user number,
 * loads the AppVersion through the server.deviceInfoMgr bean and queues it as a TABLE result.
 * appverchkConverter later turns that object into one row under fixed column names, with the url
 * column coming from getDownloadUrl. The link uses the platform's configured external template
 * when one exists, else the configured server URL, and iOS links are wrapped in an itms-services
 * manifest request. selectApkCertInfo separately returns APK certificate rows joined into one
 * string.
 */
package com.lanratra.mink.connector.appversion;

import com.lanratra.mink.commons.MinkTotalConstants;
import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.commons.util.ApplicationContextUtil;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.commons.util.MinkUtil;
import com.lanratra.mink.connector.MinkRunnable;
import com.lanratra.mink.core.protocol.Mink;
import com.lanratra.mink.core.protocol.Param;
import com.lanratra.mink.core.protocol.ParamMode;
import com.lanratra.mink.core.protocol.ParamType;
import com.lanratra.mink.core.protocol.RParam;
import com.lanratra.mink.dao.DeviceInfoMgr;
import com.lanratra.mink.dao.dto.AppVersion;

import java.net.URLEncoder;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppVerChk implements MinkTotalConstants {
	
	private static Logger log = LoggerFactory.getLogger(AppVerChk.class);
	
	public AppVerChk() {}
	
	/**
	 * 클라이언트에서 최신 어플리케이션 버전 정보를 요청할 경우.
	 */
	public int appverchk(MinkRunnable runnable, List<Param> listParam, Connection connection) throws MinkException {
		if (log.isTraceEnabled()) log.trace("AppVerChk.appverchk is called.");
		
		String platform = null;
		String swName = null;
		
		// user_no
		Mink mink = listParam.get(0).getParent().getParant().getParent();
		String userId   = mink.getUserid();
		String deviceId = mink.getDeviceid();
		String groupId  = mink.getGroupid();
		Long   userNo   = mink.getUserno();
		
		// When the header carries no user number it is looked up by group, user and device; a
		// failed lookup leaves it null.
		if (userNo == null) {
			userNo = getUserNo(groupId, userId, deviceId);
		}
		
		Param reqParam = null;
		String reqParamName = null;
		String reqParamValue = null;
		
		int listParamSize = listParam.size();
		for (int i = 0; i < listParamSize; i++) {
			reqParam = listParam.get(i);
			reqParamName  = reqParam.getName();
			reqParamValue = reqParam.getValue();
			
			// platform_cd/sw_name 과 platformCd/packageNm 두 가지 파라미터 이름을 모두 받는다
			if ("platform_cd".equals(reqParamName)) {
				platform = reqParamValue;
			}
			else if ("sw_name".equals(reqParamName)) {
				swName = reqParamValue;
			}
			else if ("platformCd".equals(reqParamName)) {
				platform = reqParamValue;
			}
			else if ("packageNm".equals(reqParamName)) {
				swName = reqParamValue;
			}
		}
		
		if (log.isInfoEnabled()) log.info(""
			+ platform
			+ ", packageNm="
			+ swName
		);
		
		try {
			DeviceInfoMgr deviceInfoMgr = ApplicationContextUtil.getBean("server.deviceInfoMgr", DeviceInfoMgr.class);
			AppVersion appVersion = deviceInfoMgr.selectAppVersion(platform, swName);
			// The platform, package, user number and device id are copied onto the result because
			// appverchkConverter needs them to build the download URL.
			if (appVersion != null) {
				appVersion.setPlatformCd(platform);
				appVersion.setPackageNm(swName);
				appVersion.setUserNo(userNo);
				appVersion.setDeviceId(deviceId);
			}
			
			// A null AppVersion is still appended; the converter then sets only the column names
			// and no rows.
			runnable.appendRParam(ParamMode.RESULT, ParamType.TABLE, appVersion);
			
		}
		catch (MinkException me) {
			throw me;
		}
		catch (Exception e) {
			String msg = "Can't select app version info.";
			log.error(msg, e);
			throw new MinkException(-217, msg, e);
		}
		
		// Returns 0 whenever no exception is thrown.
		return 0;
	}
	
	private Long getUserNo(String groupId, String userId, String deviceId) {
		DeviceInfoMgr deviceInfoMgr = ApplicationContextUtil.getBean("server.deviceInfoMgr", DeviceInfoMgr.class);
		try {
			return deviceInfoMgr.getUserNo(groupId, userId, deviceId);
		}
		catch(Exception e) {
			// Errors are logged and turned into null rather than thrown, so a failed lookup does
			// not fail the version check.
			log.error("Can't get user_no.", e);
		}
		return null;
	}
	
	/**
	 * mink converter<br>
	 * - 최신 어플리케이션 버전 정보를 Player에게 전송하기 위해 데이터 전송 규약에 따라 변환 처리한다.
	 * @param results
	 * @param r_param
	 * @throws MinkException
	 */
	public void appverchkConverter(Object results, RParam r_param) throws MinkException {
		if (log.isTraceEnabled()) log.trace("AppVerChk.appverchkConverter is called.");
		
		try {
			AppVersion newAppVerData = (AppVersion)results;
			List<String> fieldName = new ArrayList<String>(3);
			fieldName.add("app_id");
			fieldName.add("version_no");
			fieldName.add("version_nm");
			fieldName.add("url");
			fieldName.add("app_version");
			fieldName.add("manifest");
			fieldName.add("file_path");
			fieldName.add("force_update_yn");
			fieldName.add("version_desc");
			fieldName.add("store_version_nm");
			// The ten column names must stay in the same order as the values added below, since
			// each row is matched to them by position.
			r_param.setColnames(fieldName);
			
			if (newAppVerData != null) {
				List<String> fieldValue = new ArrayList<String>(3);
				fieldValue.add(MinkUtil.nullToString(newAppVerData.getAppId()));
				fieldValue.add(MinkUtil.nullToString(newAppVerData.getVersionNo()));
				fieldValue.add(newAppVerData.getVersionNm());
				
				// The url column is built from the platform, user number and device id that
				// appverchk copied onto the object.
				fieldValue.add(getDownloadUrl(
					newAppVerData.getPlatformCd(), 
					MinkUtil.nullToString(newAppVerData.getAppId()),
					MinkUtil.nullToString(newAppVerData.getVersionNo()),
					MinkUtil.nullToString(newAppVerData.getUserNo()),
					newAppVerData.getDeviceId()
				));
				// The app_version column repeats versionNm.
				fieldValue.add(newAppVerData.getVersionNm());
				fieldValue.add(newAppVerData.getManifestFileNm());
				fieldValue.add(newAppVerData.getAppFileNm());
				fieldValue.add(newAppVerData.getForceUpdateYn());
				fieldValue.add(newAppVerData.getVersionDesc());
				fieldValue.add(newAppVerData.getStoreVersionNm());
				
				List<List<String>> recordlist= new ArrayList<List<String>>();
				recordlist.add(fieldValue);
				r_param.setRows(recordlist);
			}
		}
		catch (Exception e) {
			// A results object that is not an AppVersion fails the cast and is reported as code
			// -219.
			String msg = "Can't convert app version results.";
			log.error(msg, e);
			throw new MinkException(-219, msg, e);
		}
	}

	/**
	 * Both base URLs are read from configuration once, when the class is initialised.
	 */
	private static final String iosUrl = MinkConfig.getConfig().get("mink.server.url.ios");
	private static final String andUrl = MinkConfig.getConfig().get("mink.server.url.android");
	
	/**
	 * 앱 다운로드 경로 반환.
	 * @param platformCd
	 * @param appId
	 * @param versionNo
	 * @param userNo
	 * @return
	 */
	public static String getDownloadUrl(final String platformCd, final String appId, final String versionNo, String userNo, final String deviceId) {
		String url = null;
		
		// A null user number becomes an empty string, so the query string never holds the text
		// null for it.
		if (userNo == null) {
			userNo = "";
		}
		
		// 외부 다운로드 URL 조회
		String extUrl = getExternalDownloadUrl(platformCd, userNo, deviceId, appId, versionNo);
		// A non-blank external template wins over the built-in App Center path; for iOS it is
		// still wrapped below.
		if (StringUtils.isNotBlank(extUrl)) {
			url = extUrl;
		}
		else {
			if (PLATFORM_IOS.equals(platformCd) || PLATFORM_IOS_TBL.equals(platformCd)) {
				url = iosUrl;
			}
			else if (PLATFORM_ANDROID.equals(platformCd) || PLATFORM_ANDROID_TBL.equals(platformCd)) {
				url = andUrl;
			}
			
			// App Center의 app 저장 기본경로
			if (url.charAt(url.length()-1) != '/') {
				url += "/";
			}
			
			// A base already ending in /app/ is not given a second app segment.
			if (!url.endsWith("/app/")) {
				url += "app/";
			}
			
			if (PLATFORM_IOS.equals(platformCd) || PLATFORM_IOS_TBL.equals(platformCd)) {
				url += "appFileDown.miaps?filegubun=manifestFile&";
			}
			else if (PLATFORM_ANDROID.equals(platformCd) || PLATFORM_ANDROID_TBL.equals(platformCd)) {
				url += "appFileDown.miaps?filegubun=appFile&";
				
			}
			url += "userNo=" + userNo
				+ "&appId=" + appId
				+ "&versionNo=" + versionNo
				+ "&downUserNo=" + userNo
				+ "&deviceId=" + deviceId
			;
		}
		
		// For iOS the full link is URL-encoded with the configured default encoding and embedded
		// in an itms-services manifest request; if encoding fails the unwrapped URL is returned.
		if (PLATFORM_IOS.equals(platformCd) || PLATFORM_IOS_TBL.equals(platformCd)) {
			try {
				url = "itms-services://?action=download-manifest&url="
					+ URLEncoder.encode(url, MinkConfig.getConfig().getDefaultEncoding());
			}
			catch(Exception e) {
				log.error("Can't convert iOS download url.", e);
			}
		}
		
		return url;
	}
	
	/**
	 * Both external templates are read from configuration once, when the class is initialised.
	 */
	private static final String iosExternalAppDownUrl = MinkConfig.getConfig().get("mink.server.url.appdown.ios");
	private static final String androidExternalAppDownUrl = MinkConfig.getConfig().get("mink.server.url.appdown.android");

	/**
	 * 외부 다운로드 URL
	 * @param platformCd
	 * @param userNo
	 * @param deviceId
	 * @param appId
	 * @param versionNo
	 * @return
	 */
	public static String getExternalDownloadUrl(String platformCd, String userNo, String deviceId, String appId, String versionNo) {
		String url = null;
		
		if (PLATFORM_IOS.equals(platformCd) || PLATFORM_IOS_TBL.equals(platformCd)) {
			url = iosExternalAppDownUrl;
		}
		else if (PLATFORM_ANDROID.equals(platformCd) || PLATFORM_ANDROID_TBL.equals(platformCd)) {
			url = androidExternalAppDownUrl;
		}
		
		// A platform other than iOS or Android, or a blank template, returns null so the caller
		// falls back to the built-in path.
		if (StringUtils.isBlank(url)) {
			return null;
		}
		
		// Placeholders are written as %{name}; for example a template containing
		// u=%{userNo}&d=%{deviceId}, with userNo 12 and deviceId D1, yields u=12&d=D1.
		url = url.replaceAll("[%]\\{userNo\\}", userNo);
		url = url.replaceAll("[%]\\{deviceId\\}", deviceId);
		url = url.replaceAll("[%]\\{appId\\}", appId);
		url = url.replaceAll("[%]\\{versionNo\\}", versionNo);
		
		if (log.isDebugEnabled()) log.debug("External download url = " + url);
		
		return url;
	}

	/**
	 * Android Apk 인증서 정보 조회
	 *
	 * @param param
	 * @param connection
	 * @return
	 */
	public String selectApkCertInfo(Map<String, String> param, Object connection) {
		if (log.isTraceEnabled()) log.trace("AppVerChk.getApkCertInfo() is called.");

		// Copies the string parameters into an Object-valued map for the DAO query.
		Map<String, Object> data = new HashMap<String, Object>();
		data.putAll(param);
		List<Map<String, Object>> list = null;
		try {
			DeviceInfoMgr deviceInfoMgr = ApplicationContextUtil.getBean("server.deviceInfoMgr", DeviceInfoMgr.class);
			list = deviceInfoMgr.selectApkCertInfo(data);
		}
		catch(Exception e) {
			// A failed query is logged and yields a result with no rows instead of an exception.
			log.error("Can not read apk_cert_info.", e);
		}

		// 컬럼 id = appId, versionNo, versionNm, apkCertInfo
		StringBuilder result = new StringBuilder();
		result.append("");
		if (list != null && list.size() > 0) {
			// Each row appends appId, versionNo, versionNm and apkCertInfo, ending with a form
			// feed; a null certificate is written as an empty string.
			for(Map<String, Object> m : list) {
				result.append(m.get("appId")).append("");
				result.append(m.get("versionNo")).append("");
				result.append(m.get("versionNm")).append("");
				result.append(StringUtils.defaultString((String)m.get("apkCertInfo"))).append("\f");
			}
		}
		return result.toString();
	}
	
}
