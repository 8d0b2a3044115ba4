/*
 * Serves login, password change, group listing and app menu listing, reaching users through the
 * server.userInfoMgr bean. The Map-based methods return protocol text tables: a header row of
 * column names, then data rows, with fields separated by \b and rows ended by \f. On failure they
 * return an "[Error] code message" string instead of throwing. The List<Param> login raises
 * MinkException instead and passes the UserInfo object on, and loginConverter renders a UserInfo
 * as a result table. Both logins share getUserInfo for the account and password checks.
 */
package com.lanratra.mink.connector.login;

import com.lanratra.mink.commons.MinkTotalConstants;
import com.lanratra.mink.commons.encryption.PasswordEncryptor;
import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.commons.util.ApplicationContextUtil;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.commons.util.MinkUtil;
import com.lanratra.mink.connector.MinkRunnable;
import com.lanratra.mink.core.protocol.Param;
import com.lanratra.mink.core.protocol.ParamMode;
import com.lanratra.mink.core.protocol.ParamType;
import com.lanratra.mink.core.protocol.RParam;
import com.lanratra.mink.dao.UserInfoMgr;
import com.lanratra.mink.dao.dto.AppMenuInfo;
import com.lanratra.mink.asvc.dto.UserGroup;
import com.lanratra.mink.dao.dto.UserInfo;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * - 패키지명		: com.lanratra.mink.connector.login
 * - 파일명			: User.java
 * - 설명			: 로그인 및 UserInfo 정보 조회
 * </pre>
 */
public class User implements MinkTotalConstants {

  /**
   * MiAps Logger
   */
  private Logger log = LoggerFactory.getLogger(User.class);

  public String changePassword(Map<String, String> params, Object connection) {
    if (log.isTraceEnabled()) {
      log.trace("User.changePassword is called.");
    }
    String userNo = params.get("userno");
    String grpId = params.get("groupid");
    String userId = params.get("userid");
    String newPassword = params.get("newPassword");
    try {
      UserInfoMgr userInfoMgr = ApplicationContextUtil.getBean("server.userInfoMgr", UserInfoMgr.class);
      // userno is optional: blank gives null so the lookup relies on group and user id;
      // non-numeric text throws NumberFormatException, which ends in the error string below.
      UserInfo user = userInfoMgr.selectUserInfo((StringUtils.isBlank(userNo) ? null : Long.parseLong(userNo)), grpId, userId);
      PasswordEncryptor pe = MinkConfig.getConfig().getLoginPasswordEncryptorObject();
      // The new password is stored in the form produced by the configured login encryptor, the
      // same one getUserInfo uses to compare at login.
      String encypted = pe.encrypt(newPassword);
      userInfoMgr.updatePassword(user.getUserNo(), encypted);
      // An empty string signals success.
      return "";
    } catch (Exception e) {
      log.error("Can't run changePassword process.", e);
      // Failures come back as text "[Error] -301 " followed by the exception's message.
      return new StringBuilder().append("[Error] -301 ").append(e.getMessage()).toString();
    }
  }

  public String login(Map<String, String> params, Object connection) {
    if (log.isTraceEnabled()) {
      log.trace("User.login is called.");
    }
    String grpId = params.get("grpId");
    String userId = params.get("userId");
    String passWd = params.get("passWd");
    try {
      // getUserInfo throws for a missing or deleted account or a wrong password, and that becomes
      // the -301 error text below.
      UserInfo user = getUserInfo(grpId, userId, passWd);
      StringBuilder sb = new StringBuilder();
      // Header row of four column names; the single data row follows, with each value defaulted to
      // empty text when null.
      sb.append("user_no").append('\b').append("user_id").append('\b').append("user_nm").append('\b').append("grp_id").append('\f');
      sb.append(MinkUtil.nullToString(user.getUserNo())).append('\b');
      sb.append(StringUtils.defaultString(user.getUserId())).append('\b');
      sb.append(StringUtils.defaultString(user.getUserNm())).append('\b');
      sb.append(StringUtils.defaultString(user.getGrpId())).append('\f');
      return sb.toString();
    } catch (Exception e) {
      log.error("Can't run login process.", e);
      return new StringBuilder().append("[Error] -301 ").append(e.getMessage()).toString();
    }
  }

  /**
   * Looks up the account by group and user id and rejects it when absent or flagged deleted with
   * Y. It checks the password only when one is stored, then replaces grpId with all of the user's
   * group ids joined by commas.
   */
  private UserInfo getUserInfo(String grpId, String userId, String passWd) throws Exception {
    UserInfoMgr userInfoMgr = ApplicationContextUtil.getBean("server.userInfoMgr", UserInfoMgr.class);
    UserInfo user = userInfoMgr.selectUserInfo(null, grpId, userId);
    if (user == null || "Y".equals(user.getDeleteYn())) {
      throw new Exception(new StringBuilder().append("[").append(userId).append("] is not exists.").toString());
    }
    String dbPwd = user.getUserPw();
    // The password check runs only when a password is stored; a blank stored password lets the
    // account through with any input.
    if (StringUtils.isNotBlank(dbPwd)) {
      if (StringUtils.isBlank(passWd)) {
        throw new Exception(new StringBuilder().append("[").append(userId).append("] has invalid password").toString());
      }
      // The given password is encrypted with the configured encryptor and compared as text with
      // the stored value, so both must come from the same encryptor.
      String encPwd = MinkConfig.getConfig().getLoginPasswordEncryptorObject().encrypt(passWd);
      if (!dbPwd.equals(encPwd)) {
        throw new Exception(new StringBuilder().append("[").append(userId).append("] has invalid password").toString());
      }
    }
    List<String> grpIds = userInfoMgr.listUserGroupId(user.getUserNo());
    if (grpIds != null) {
      // The first id overwrites grpId, and each later one is appended after a comma; for example
      // ids [G1, G2] give G1 at i=0, then G1,G2 at i=1. A null list leaves grpId as read from the
      // table.
      for (int i = 0, size = grpIds.size(); i < size; i++) {
        String g = user.getGrpId();
        if (g == null || i == 0) {
          g = "";
        }
        user.setGrpId(new StringBuilder().append(g).append(i == 0 ? "" : ",").append(grpIds.get(i)).toString());
      }
      return user;
    }
    return user;
  }
  /**
   * 로그인 서비스를 처리한다.
   *
   * @param runnable 
   * @param connection 
   * @param params 
   *
   * @return int 
   * @throws MinkException 
   */
  public int login(MinkRunnable runnable, List<Param> params, Connection connection) throws MinkException {
    if (log.isTraceEnabled()) {
      log.trace("User.login is called.");
    }
    int result = 0;
    String grpId = null;
    String userId = null;
    String passWd = null;
    int paramSize = params.size();
    // Names match case-insensitively, a later param with the same name overrides an earlier one,
    // and any name not sent stays null.
    for (int i = 0; i < paramSize; i++) {
      Param param = params.get(i);
      String nm = param.getName();
      String v = param.getValue();
      if ("userId".equalsIgnoreCase(nm)) {
        userId = v;
        continue;
      }
      if ("passWd".equalsIgnoreCase(nm)) {
        passWd = v;
        continue;
      }
      if ("grpId".equalsIgnoreCase(nm)) {
        grpId = v;
      }
    }
    try {
      UserInfo user = getUserInfo(grpId, userId, passWd);
      // The UserInfo object itself, not text, is appended as a TABLE result.
      runnable.appendRParam(ParamMode.RESULT, ParamType.TABLE, user);
      return result;
    } catch (MinkException me) {
      throw new MinkException(-302, "Invalid User Account");
    } catch (Exception e) {
      throw new MinkException(-301, "Login Fail");
    }
  }
  /**
   * 로그인 서비스를 응답한다.
   *
   * @param result 
   * @param rparam 
   *
   * @throws MinkException 
   */
  public void loginConverter(Object result, RParam rparam) throws MinkException {
    if (log.isTraceEnabled()) {
      log.trace("User.loginConverter is called.");
    }
    // Only three columns are produced and grp_id is left out, unlike the text login; user id and
    // name go into the row as they are, null included.
    List<String> colnames = new ArrayList<>();
    colnames.add("user_no");
    colnames.add("user_id");
    colnames.add("user_nm");
    rparam.setColnames(colnames);
    List<String> row = new ArrayList<>();
    // result must be a UserInfo, or the cast fails.
    UserInfo info = (UserInfo) result;
    row.add(MinkUtil.nullToString(info.getUserNo()));
    row.add(info.getUserId());
    row.add(info.getUserNm());
    List<List<String>> rows = new ArrayList<>();
    rows.add(row);
    rparam.setRows(rows);
  }
  /**
   * 사용자 그룹 조회 서비스를 처리한다.
   *
   * @param params 
   * @param connection 
   *
   * @return String 사용자 그룹 조회 결과
   */
  public String listGroup(Map<String, String> params, Object connection) {
    if (log.isTraceEnabled()) {
      log.trace("User.listGroup is called.");
    }
    String grpId = params.get("grpId");
    try {
      UserInfoMgr userInfoMgr = ApplicationContextUtil.getBean("server.userInfoMgr", UserInfoMgr.class);
      List<UserGroup> groups = userInfoMgr.listUserGroup(grpId);
      // Header row of five columns, then one \f-terminated row per group; code and parent id
      // default to empty text, while a null id, name or order would appear as the text null.
      StringBuilder sb = new StringBuilder();
      sb.append("grp_id").append('\b');
      sb.append("grp_cd").append('\b');
      sb.append("grp_nm").append('\b');
      sb.append("up_grp_id").append('\b');
      sb.append("order_seq").append('\f');
      for (UserGroup g : groups) {
        sb.append(g.getGrpId()).append('\b');
        sb.append(StringUtils.defaultString(g.getGrpCd())).append('\b');
        sb.append(g.getGrpNm()).append('\b');
        sb.append(StringUtils.defaultString(g.getUpGrpId())).append('\b');
        sb.append(g.getOrderSeq()).append('\f');
      }
      return sb.toString();
    } catch (Exception e) {
      log.error("Can't run listGroup process.", e);
      // Errors here carry code -507.
      return new StringBuilder().append("[Error] -507 ").append(e.getMessage()).toString();
    }
  }

  /**
   * Fills a missing user no or id from the user record, and takes the first of the user's groups
   * when none is given. It then expands the menu ids allowed for that user, group and package
   * through searchMenuInfo into a menu table.
   */
  public String listAppMenu(Map<String, String> params, Object connection) {
    Long userNo = MinkUtil.nullToLong(params.get("userno"));
    String grpId = params.get("groupid");
    String userId = params.get("userid");
    String packageNm = params.get("packageNm");
    try {
      UserInfoMgr userInfoMgr = ApplicationContextUtil.getBean("server.userInfoMgr", UserInfoMgr.class);
      // The lookup runs when either user no or user id is missing; a user not found leaves both as
      // given.
      if (userNo == null || StringUtils.isBlank(userId)) {
        UserInfo user = userInfoMgr.selectUserInfo(userNo, grpId, userId);
        if (user != null) {
          userNo = user.getUserNo();
          userId = user.getUserId();
        }
      }
      // With no group given, the first id from listUserGroupId is used; an empty or null list
      // leaves grpId as it was.
      if (StringUtils.isBlank(grpId)) {
        List<String> grpIds = userInfoMgr.listUserGroupId(userNo);
        if (grpIds != null && grpIds.size() > 0) {
          grpId = grpIds.get(0);
        }
      }
      // Empty text becomes null so the menu query gets no group rather than an empty one.
      if (grpId != null && grpId.length() <= 0) {
        grpId = null;
      }
      List<String> menuIds = userInfoMgr.listAppMenuByRole(userNo, userId, grpId, packageNm);
      List<AppMenuInfo> appMenuList = searchMenuInfo(userInfoMgr, menuIds);
      StringBuilder sb = new StringBuilder();
      sb.append("menu_id").append('\b');
      sb.append("up_menu_id").append('\b');
      sb.append("menu_nm").append('\b');
      sb.append("menu_url").append('\b');
      sb.append("order_seq").append('\f');
      if (appMenuList == null) {
        return sb.toString();
      }
      for (AppMenuInfo m : appMenuList) {
        sb.append(m.getMenuId()).append('\b');
        sb.append(StringUtils.defaultString(m.getUpMenuId())).append('\b');
        sb.append(m.getMenuNm()).append('\b');
        sb.append(StringUtils.defaultString(m.getMenuUrl())).append('\b');
        sb.append(m.getOrderSeq()).append('\f');
      }
      return sb.toString();
    } catch (Exception e) {
      // The same error text is logged and returned.
      String msg = new StringBuilder().append("[Error] -507 ").append(e.getMessage()).toString();
      log.error(msg, e);
      return msg;
    }
  }

  // 각 메뉴 ID의 메뉴 목록을 조회하여 중복 없이 모은다.
  private List<AppMenuInfo> searchMenuInfo(UserInfoMgr userInfoMgr, List<String> menuIds) throws Exception {
    // The maps serve as sets. The first skips repeated input ids so each is queried once. The
    // second keeps only the first entry for each menu id across all queries, in the order found;
    // for example inputs [A, A, B], where both A and B return menu C, query twice and yield C
    // once.
    HashMap<String, String> srcMenuIdChecker = new HashMap<>();
    HashMap<String, String> resultMenuIdChecker = new HashMap<>();
    List<AppMenuInfo> results = new ArrayList<>();
    for (String menuId : menuIds) {
      if (srcMenuIdChecker.containsKey(menuId)) {
        continue;
      }
      srcMenuIdChecker.put(menuId, menuId);
      List<AppMenuInfo> appMenuList = userInfoMgr.listAppMenuByLevel(menuId);
      for (AppMenuInfo a : appMenuList) {
        String m = a.getMenuId();
        if (resultMenuIdChecker.containsKey(m)) {
          continue;
        }
        resultMenuIdChecker.put(m, m);
        results.add(a);
      }
    }
    return results;
  }
}
