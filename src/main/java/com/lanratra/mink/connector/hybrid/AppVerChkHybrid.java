/*
 * Looks up the stored version record for a platform and package and answers with a JSON string. A
 * found record is converted to a map, and the request's platform, package and device id are added.
 * The result is wrapped as {"code":"200","res":{...}}. No match yields code "-1" with a message,
 * and an exception yields code "-500" with the exception text. The servlet setters only store the
 * request and response on the instance.
 */
package com.lanratra.mink.connector.hybrid;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lanratra.mink.commons.MinkTotalConstants;
import com.lanratra.mink.commons.util.ApplicationContextUtil;
import com.lanratra.mink.dao.DeviceInfoMgr;
import com.lanratra.mink.dao.dto.AppVersion;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppVerChkHybrid implements MinkTotalConstants {
	
	/** logger */
	private Logger log = LoggerFactory.getLogger(getClass());

	/** HttpServletRequest */
	private HttpServletRequest req = null;

	/** HttpServletResponse */
	private HttpServletResponse res = null;
	
	public void setHttpServletRequest(HttpServletRequest request) {
		req = request;
	}
	
	public void setHttpServletResponse(HttpServletResponse response) {
		res = response;
	}
	
	/**
	 * @param param - 요청 파라미터
	 * @param connection - 연결 객체
	 * @return - 응답 문자열
	 * @throws Exception
	 */
	public String appVerChk(Map<String, String> param, Object connection) throws Exception {
		if (log.isTraceEnabled()) {
			log.trace("AppVerChkHybrid.appVerChk is called.");
		}
		
		// 컬럼명 유연하게 처리 
		String platformCd = param.get("platform_cd");
		// Accepts both platform_cd and platformCd, with the snake-case key winning when non-empty;
		// sw_name and packageNm below work the same way.
		if (StringUtils.isEmpty(platformCd))
			platformCd = param.get("platformCd");
		
		String packageNm = param.get("sw_name");
		if (StringUtils.isEmpty(packageNm))
			packageNm = param.get("packageNm");
		
		// deviceid plays no part in the lookup; it is only echoed back inside res.
		String deviceId = param.get("deviceid");
		
		if (log.isInfoEnabled()) {
			log.info("AppVerChkHybrid - platformCd=" + platformCd +  ", packageNm=" + packageNm);
		}
		
		try {
			// 컴포넌트를 참조 해 생성 
			DeviceInfoMgr deviceInfoMgr = ApplicationContextUtil.getBean("server.deviceInfoMgr", DeviceInfoMgr.class);
			// 정보 조회 
			AppVersion appVersion = deviceInfoMgr.selectAppVersion(platformCd, packageNm);
			Map<String, Object> resMap = null;
			if (appVersion != null) {
				// json 형식으로 만든다. 
				ObjectMapper oMapper = new ObjectMapper() ;
				// Jackson turns the bean's properties into map entries; the three put calls then
				// add, or overwrite, the echoed request keys.
				Map<String, Object> avMap = oMapper.convertValue(appVersion, Map.class);
				avMap.put("platformCd", platformCd);
				avMap.put("packageNm", packageNm);
				avMap.put("deviceId", deviceId);
				
				resMap = new HashMap<String, Object>();
				resMap.put("code", "200");
				resMap.put("res", avMap);
				
				GsonBuilder gb = new GsonBuilder();
				// serializeNulls keeps null-valued fields as explicit nulls, and
				// disableHtmlEscaping leaves characters such as < and & unchanged.
				gb.serializeNulls();
				// HTML 문자 이스케이프 안 함
				Gson gson = gb.disableHtmlEscaping().create() ;
				Type baseType = new TypeToken<Map<String, Object>>() {	}.getType();
				return gson.toJson(resMap, baseType);
			} else {
				// 오류 메시지를 만든다. 
				StringBuilder errorResult = new StringBuilder();
				errorResult
				.append("{\"code\":\"-1\", \"msg\":\"")
				.append("조건에 맞는 데이터가 없습니다.")
				.append("\"}");
				
				return errorResult.toString();
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			
			StringBuilder errorResult = new StringBuilder();
			// A null exception message becomes the text null inside the quotes.
			errorResult
			.append("{\"code\":\"")
			.append(-500)
			.append("\", \"msg\":\"")
			.append(e.getMessage())
			.append("\"}"); 
			return errorResult.toString();
		}
	}
}
