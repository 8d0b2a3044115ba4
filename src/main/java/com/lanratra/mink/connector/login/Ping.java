/*
 * Answers a ping and, when the client sends an apkcertinfo value, requires it to match one stored
 * on the server. Without that value a success string is returned at once. Otherwise the request
 * parameters go to DeviceInfoMgr.selectApkCertInfo, each returned row's apkCertInfo is compared
 * exactly with the uploaded value, and anything short of a match raises MinkException carrying the
 * reason from the last row looked at.
 */
package com.lanratra.mink.connector.login;

import com.lanratra.mink.commons.MinkTotalConstants;
import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.commons.util.ApplicationContextUtil;
import com.lanratra.mink.commons.util.MiapsResultStrUtil;
import com.lanratra.mink.dao.DeviceInfoMgr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * - 패키지명		: com.lanratra.mink.connector.login
 * - 파일명			: Ping.java
 * - 설명			: 핑(Ping) 클래스
 * </pre>
 */
public class Ping implements MinkTotalConstants {

  /**
   * MiAps Logger
   */
  private Logger log = LoggerFactory.getLogger(Ping.class);
  /**
   * ping 서비스를 처리한다.
   *
   * @param params 
   * @param connection 
   *
   * @return String 
   * @throws Exception 
   */
  public String ping(Map<String, String> params, Object connection) throws Exception {
    StringBuilder resultSb = new StringBuilder();
    String certInfo = params.get("apkcertinfo");
    if (StringUtils.isBlank(certInfo)) {
      MiapsResultStrUtil.makeCmResultSb(resultSb, "S", "OK");
      if (log.isDebugEnabled()) {
        log.debug("No apkcertinfo arrived. Return ping result...");
      }
      return resultSb.toString();
    }
    // The whole request map becomes the query parameters, so the query can use any incoming field.
    Map<String, Object> sqlParams = new HashMap<>();
    sqlParams.putAll(params);
    List<Map<String, Object>> results = null;
    try {
      DeviceInfoMgr deviceInfoMgr = ApplicationContextUtil.getBean("server.deviceInfoMgr", DeviceInfoMgr.class);
      results = deviceInfoMgr.selectApkCertInfo(sqlParams);
      if (log.isDebugEnabled()) {
        log.debug(new StringBuilder().append("Selected apk_cert_info: ").append(results).toString());
      }
    } catch (Exception e) {
      // A failed query is only logged; results stays null and the request then fails as though no
      // row existed.
      log.error(new StringBuilder().append("Can not read apk_cert_info.").toString(), e);
    }
    boolean certified = false;
    String errMsg = "No apk_cert_info exists.";
    // errMsg holds the reason from the last row checked: with upload "Y", rows [blank, "X"] end in
    // "Different apk_cert_info value.", while rows ["X", blank] end in "No apk_cert_info exists.".
    if (results != null && results.size() > 0) {
      for (Map<String, Object> m : results) {
        String c = null;
        c = (String) m.get("apkCertInfo");
        if (log.isDebugEnabled()) {
          log.debug(new StringBuilder().append("Uploaded cert_info: ").append(certInfo).append(", Database cert_info: ").append(c).toString());
        }
        if (StringUtils.isBlank(c)) {
          errMsg = "No apk_cert_info exists.";
          continue;
        }
        // The comparison is exact and case-sensitive, and the first match stops the loop.
        if (certInfo.equals(c)) {
          certified = true;
          errMsg = "OK";
          break;
        }
        errMsg = "Different apk_cert_info value.";
      }
    }
    if (!certified) {
      throw new MinkException(-306, errMsg);
    }
    // Only reached when certified, so errCd is always "S" and errMsg "OK" here.
    String errCd = certified ? "S" : "E";
    MiapsResultStrUtil.makeCmResultSb(resultSb, errCd, errMsg);
    return resultSb.toString();
  }
}
