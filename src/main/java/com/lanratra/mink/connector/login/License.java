/*
 * Decides whether a request may go on under the server license and, when asked, queues an "OK"
 * result. checkLicense chooses a path by whether MinkContextParam.MIAPS_LICENSE is set: the older
 * path reads a maximum from MinkLicense, and the newer path first rejects on a non-blank checked
 * value, then reads the license count. On either path a limit of zero or less passes at once.
 * Otherwise checkClientKey finds a stored client key for the user, falling back to the device, and
 * validates it through KeyManager. checkLicenseConverter turns the returned value into a
 * one-column RETURN table.
 */
package com.lanratra.mink.connector.login;

import com.lanratra.mink.commons.MinkTotalConstants;
import com.lanratra.mink.commons.clientkey.KeyManager;
import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.commons.license.MinkLicense;
import com.lanratra.mink.commons.util.ApplicationContextUtil;
import com.lanratra.mink.commons.util.MinkContextParam;
import com.lanratra.mink.connector.MinkRunnable;
import com.lanratra.mink.core.protocol.Mink;
import com.lanratra.mink.core.protocol.Param;
import com.lanratra.mink.core.protocol.ParamMode;
import com.lanratra.mink.core.protocol.ParamType;
import com.lanratra.mink.core.protocol.RParam;
import com.lanratra.mink.dao.UserInfoMgr;
import com.lanratra.mink.dao.dto.UserInfo;
import com.lanratra.mink.license4.MiapsLicense;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * - 패키지명		: com.lanratra.mink.connector.login
 * - 파일명			: License.java
 * - 설명			: 라이센스를 체크한다.
 * </pre>
 */
public class License implements MinkTotalConstants {

  /**
   * MiAps Logger
   */
  private Logger log = LoggerFactory.getLogger(License.class);

  /**
   * 허용된 단말의 사용자인지 조회한다.
   *
   * @param runnable 
   * @param connection 
   * @param finish 
   * @param params 
   *
   * @throws MinkException 
   */
  private int checkClientKey(MinkRunnable runnable, List<Param> params, Connection connection, boolean finish) throws MinkException {
    // The caller's identity comes from the Mink three levels above the first parameter, so params
    // must be non-empty and every parent link present.
    Mink mink = params.get(0).getParent().getParant().getParent();
    Long userNo = mink.getUserno();
    String grpId = mink.getGroupid();
    String userId = mink.getUserid();
    String deviceId = mink.getDeviceid();
    String clientKey = null;
    UserInfoMgr userInfoMgr = ApplicationContextUtil.getBean("server.userInfoMgr", UserInfoMgr.class);
    try {
      // With no user number on the request it is resolved from group and user id; if no user
      // matches, userNo stays null and the next lookup runs with null.
      if (userNo == null) {
        UserInfo user = userInfoMgr.selectUserInfo(null, grpId, userId);
        if (user != null) {
          userNo = user.getUserNo();
        }
      }
      if (log.isInfoEnabled()) {
        log.info(new StringBuilder().append("License user is userId=").append(userId).append(", grpId=").append(grpId).append(", deviceId=").append(deviceId).append(", userNo=").append(userNo).toString());
      }
      // The user key is tried first and the device key only when it is blank, so a user key wins
      // over a device key.
      clientKey = userInfoMgr.selectLicense(userNo, null);
      if (log.isDebugEnabled()) {
        log.debug(new StringBuilder().append("License client key by user is ").append(clientKey).toString());
      }
      if (StringUtils.isBlank(clientKey)) {
        clientKey = userInfoMgr.selectLicense(null, deviceId);
        if (log.isDebugEnabled()) {
          log.debug(new StringBuilder().append("License client key by device is ").append(clientKey).toString());
        }
      }
    } catch (Exception e) {
      // Any lookup failure is logged and then raised with the same code and message as a missing
      // or invalid key.
      log.error(new StringBuilder().append("Can't read mink_license. userNo=").append(userNo).toString(), e);
      throw new MinkException(-306, "Invalid client key for license.");
    }
    // A key must be non-blank and accepted by KeyManager.validateKey; either failure raises the
    // same exception.
    if (StringUtils.isBlank(clientKey) || !KeyManager.validateKey(clientKey)) {
      throw new MinkException(-306, "Invalid client key for license.");
    }
    // With finish false a passing check only returns 0 and adds nothing to the response.
    if (finish) {
      runnable.appendRParam(ParamMode.RESULT, ParamType.TABLE, "OK");
    }
    return 0;
  }
  private int checkLicenseOld(MinkRunnable runnable, List<Param> params, Connection connection, boolean finish) throws MinkException {
    // A maximum of zero or less means no limit, so no client key is looked up.
    int licenseLimit = MinkLicense.getMaxLimit();
    if (licenseLimit <= 0) {
      if (finish) {
        runnable.appendRParam(ParamMode.RESULT, ParamType.TABLE, "OK");
      }
      return 0;
    }
    return checkClientKey(runnable, params, connection, finish);
  }
  private int checkLicenseV2(MinkRunnable runnable, List<Param> params, Connection connection, boolean finish) throws MinkException {
    // A non-blank checked value fails before the count is read, and its text goes into the error
    // message.
    String checked = ((MiapsLicense) MinkContextParam.MIAPS_LICENSE).getChecked();
    if (StringUtils.isNotBlank(checked)) {
      throw new MinkException(-306, new StringBuilder().append("Invalid license for ").append(checked).append(".").toString());
    }
    int licenseLimit = ((MiapsLicense) MinkContextParam.MIAPS_LICENSE).getLicenseCount();
    // As in the older path, a count of zero or less skips the key check entirely.
    if (licenseLimit <= 0) {
      if (log.isInfoEnabled()) {
        log.info("Unlimited license is enabled...");
      }
      if (finish) {
        runnable.appendRParam(ParamMode.RESULT, ParamType.TABLE, "OK");
      }
      return 0;
    }
    return checkClientKey(runnable, params, connection, finish);
  }
  /**
   * 라이센스를 체크한다.
   *
   * @param runnable 
   * @param connection 
   * @param finish 
   * @param params 
   *
   * @return int 
   * @throws MinkException 
   */
  public int checkLicense(MinkRunnable runnable, List<Param> params, Connection connection, boolean finish) throws MinkException {
    if (log.isTraceEnabled()) {
      log.trace("License.checkLicense is called.");
    }
    // Only this null test picks the path; once the license object is set, MinkLicense is no longer
    // consulted.
    if (MinkContextParam.MIAPS_LICENSE == null) {
      return checkLicenseOld(runnable, params, connection, finish);
    }
    return checkLicenseV2(runnable, params, connection, finish);
  }
  /**
   * 라이센스를 체크한다.
   *
   * @param runnable 
   * @param connection 
   * @param params 
   *
   * @return int 
   * @throws MinkException 
   */
  public int checkLicense(MinkRunnable runnable, List<Param> params, Connection connection) throws MinkException {
    // This overload always passes finish as true, so a successful check appends the OK result.
    return checkLicense(runnable, params, connection, true);
  }
  /**
   * 라이센스 체크 결과를 응답한다.
   *
   * @param result 
   * @param rparam 
   *
   * @throws MinkException 
   */
  public void checkLicenseConverter(Object result, RParam rparam) throws MinkException {
    if (log.isTraceEnabled()) {
      log.trace("License.checkLicenseConverter is called.");
    }
    // Builds one column and one row from result, which must be a String or the cast fails; for
    // "OK" the table is colnames [RETURN], rows [[OK]].
    List<String> colnames = new ArrayList<>();
    colnames.add("RETURN");
    rparam.setColnames(colnames);
    List<String> row = new ArrayList<>();
    row.add((String) result);
    List<List<String>> rows = new ArrayList<>();
    rows.add(row);
    rparam.setRows(rows);
  }
}
