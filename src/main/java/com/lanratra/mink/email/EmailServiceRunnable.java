/*
 * Runs the e-mail commands of a request unit against a user's mail account and appends each
 * command's output to the response as a result parameter. run finds the calling user from the
 * request, resolving the user number through the user-info manager bean when the request lacks it,
 * and then dispatches on the unit's mode string. Every handler follows the same order: read its
 * named parameters, open a MinkMailServer through MailServerFactory, call one server operation,
 * append the result, and close the server in a finally block. sendEmail also gathers attachment
 * files from the request and from temp-directory paths, and deletes them afterwards. The list and
 * search handlers can switch the shared converter into its "more" mode when a position and a
 * partial size are given.
 */
package com.lanratra.mink.email;

import com.lanratra.mink.commons.MinkTotalConstants;
import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.commons.util.ApplicationContextUtil;
import com.lanratra.mink.commons.util.FileUtils;
import com.lanratra.mink.commons.util.NumberUtil;
import com.lanratra.mink.commons.web.MultipartFormData;
import com.lanratra.mink.connector.DataConvertor;
import com.lanratra.mink.connector.MinkRunnable;
import com.lanratra.mink.core.protocol.Attachment;
import com.lanratra.mink.core.protocol.Mink;
import com.lanratra.mink.core.protocol.Param;
import com.lanratra.mink.core.protocol.ParamMode;
import com.lanratra.mink.core.protocol.ParamType;
import com.lanratra.mink.core.protocol.Unit;
import com.lanratra.mink.dao.UserInfoMgr;
import com.lanratra.mink.asvc.dto.EmailAccount;
import com.lanratra.mink.dao.dto.UserInfo;
import com.lanratra.mink.email.contents.EmailItem;
import com.lanratra.mink.email.contents.FolderInfo;
import com.lanratra.mink.email.search.EmailSearch;
import com.lanratra.mink.email.search.ews.EwsUtils;
import com.lanratra.mink.email.server.MinkMailServer;
import com.lanratra.mink.email.util.MailConfig;
import com.lanratra.mink.email.util.MailServerFactory;
import com.lanratra.mink.email.util.MailUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Connector runnable for e-mail commands. It also implements MinkTotalConstants, which supplies
 * the MINK_EMAIL_GENERAL_ERROR code used when wrapping failures.
 */
public class EmailServiceRunnable extends MinkRunnable implements MinkTotalConstants {

  private Logger log = LoggerFactory.getLogger(EmailServiceRunnable.class);

  /**
   * Request parameter names shared by several handlers. Every handler matches names with
   * equalsIgnoreCase, so "AccountId" and "accountid" select the same value. When a name repeats,
   * the last occurrence wins because each loop simply overwrites its local variable.
   */
  private static final String ACCOUNT_ID = "accountid";
  private static final String EMAIL_PW = "emailpw";
  private static final String FOLDER = "folder";
  private static final String EMAIL_UID = "emailuid";
  private static final String START_UID = "startuid";
  private static final String END_UID = "enduid";
  private static final String ROWS = "rows";
  private static final String UID_VALIDITY = "uidvalidity";
  private static final String UIDS = "uids";
  private static final String TO_FOLDER = "tofolder";
  private static final String TAG_VALUE = "tagvalue";

  /**
   * The converter is kept by MinkRunnable as the convertor field. The list and search handlers
   * cast it to EmailServiceConverter, so this runnable expects to be built with that converter
   * type whenever pos and partial are sent.
   */
  public EmailServiceRunnable(DataConvertor convertor) {
    super(convertor);
  }

  /**
   * Resolves the user number, then runs the handler whose name matches the unit's mode, ignoring
   * case. A mode that matches no branch appends nothing and leaves the count at 0. The count from
   * the handler only goes to the trace log; this method returns 0 for every command.
   */
  @Override
  public int run(Unit unit, Object connection) throws MinkException {

    if (log.isTraceEnabled()){
      log.trace("EmailServiceRunnable.run is started...");
    }

    String cmd = unit.getMode();
    if (log.isInfoEnabled()){
      log.info(new StringBuilder("EmailServiceRunnable.")
        .append(cmd).append(" will be executed.").toString());
    }

    // The Mink request object sits two levels above the unit. It carries the user number, user id
    // and group id of the caller.
    Mink mink = unit.getParant().getParent();
    Long userNo = mink.getUserno();
    String userId = mink.getUserid();
    String grpId = mink.getGroupid();

    // Without a user number in the request, the user record is looked up by group id and user id
    // through the "server.userInfoMgr" bean. Any failure here, including a null record that makes
    // getUserNo throw, is logged and rethrown as a MinkException with the general e-mail error
    // code.
    if(userNo == null) {
      UserInfo userInfo = null;
      try {
        UserInfoMgr userInfoMgr = ApplicationContextUtil.getBean(
            "server.userInfoMgr", UserInfoMgr.class);
        userInfo = userInfoMgr.selectUserInfo(userNo, grpId, userId);

        userNo = userInfo.getUserNo();
      } catch (Exception e) {
        String msg = "Can't read user info.";
        log.error(msg, e);

        throw new MinkException(MINK_EMAIL_GENERAL_ERROR, msg, e);
      }
    }

    // Turns the boxed user number into a primitive long. If the looked-up record also held no user
    // number, unboxing throws, and that case is reported as "Invalid userNo." instead of a bare
    // NullPointerException.
    long lUserNo = -1L;
    try {
      lUserNo = userNo.longValue();
    } catch (Exception e) {
      String msg = "Invalid userNo.";
      log.error(msg, e);

      throw new MinkException(MINK_EMAIL_GENERAL_ERROR, msg, e);
    }

    // Handler results are counts of returned rows, but they are used only for logging below.
    int resultCnt = 0;
    if("listEmailServer".equalsIgnoreCase(cmd)) {
      resultCnt = listEmailServer(lUserNo);
    } else if("listUserFolder".equalsIgnoreCase(cmd)) {
      resultCnt = listUserFolder(lUserNo, unit.getParams());
    } else if("listEmailInFolder".equalsIgnoreCase(cmd)) {
      resultCnt = listEmailInFolder(lUserNo, unit.getParams());
    } else if("detailEmailInFolder".equalsIgnoreCase(cmd)) {
      resultCnt = detailEmailInFolder(lUserNo, unit.getParams());
    } else if("readEmailInFolder".equalsIgnoreCase(cmd)) {
      resultCnt = readEmailInFolder(lUserNo, unit.getParams());
    } else if("removeEmailFromFolder".equalsIgnoreCase(cmd)) {
      resultCnt = removeEmailFromFolder(lUserNo, unit.getParams());
    } else if("moveEmailToFolder".equalsIgnoreCase(cmd)) {
      resultCnt = moveEmailToFolder(lUserNo, unit.getParams());
    } else if("checkEmailStatusInFolder".equalsIgnoreCase(cmd)) {
      resultCnt = checkEmailStatusInFolder(lUserNo, unit.getParams());
    } else if("getMessageCountInFolder".equalsIgnoreCase(cmd)) {
      resultCnt = getMessageCountInFolder(lUserNo, unit.getParams());
    } else if("searchEmailInFolder".equalsIgnoreCase(cmd)) {
      resultCnt = searchEmailInFolder(lUserNo, unit.getParams());
    } else if("sendEmail".equalsIgnoreCase(cmd)) {
      resultCnt = sendEmail(lUserNo, unit.getParams());
    } else if("createFolder".equalsIgnoreCase(cmd)) {
      resultCnt = createFolder(lUserNo, unit.getParams());
    } else if("deleteFolder".equalsIgnoreCase(cmd)) {
      resultCnt = deleteFolder(lUserNo, unit.getParams());
    } else if("starEmailInFolder".equalsIgnoreCase(cmd)) {
      resultCnt = starEmailInFolder(lUserNo, unit.getParams());
    } else if("getEmailFlagsInFolder".equalsIgnoreCase(cmd)) {
      resultCnt = getEmailFlagsInFolder(lUserNo, unit.getParams());
    } else if("setEmailUserFlagInFolder".equalsIgnoreCase(cmd)) {
      resultCnt = setEmailUserFlagInFolder(lUserNo, unit.getParams());
    } else if("getEmailUserFlagInFolder".equalsIgnoreCase(cmd)) {
      resultCnt = getEmailUserFlagInFolder(lUserNo, unit.getParams());
    } else if("listImportantEmailInFolder".equalsIgnoreCase(cmd)) {
      resultCnt = listImportantEmailInFolder(lUserNo, unit.getParams());
    } else if("listAttachedEmailInFolder".equalsIgnoreCase(cmd)) {
      resultCnt = listAttachedEmailInFolder(lUserNo, unit.getParams());
    } else if("listUnreadEmailInFolder".equalsIgnoreCase(cmd)) {
      resultCnt = listUnreadEmailInFolder(lUserNo, unit.getParams());
    } else if("emptyTrash".equalsIgnoreCase(cmd)) {
      resultCnt = emptyTrash(lUserNo, unit.getParams());
    } else if("reportErrEmail".equalsIgnoreCase(cmd)) {
      resultCnt = reportEmailErr(lUserNo, unit.getParams());
    } else if("searchEmailByHeader".equalsIgnoreCase(cmd)) {
      resultCnt = searchEmailByHeader(lUserNo, unit.getParams());
    } else if("getQuota".equalsIgnoreCase(cmd)) {
      resultCnt = getQuota(lUserNo, unit.getParams());
    }

    if (log.isInfoEnabled()){
      log.info(new StringBuilder("EmailServiceRunnable.")
        .append(cmd).append(" is finished.").toString());
    }

    if (log.isTraceEnabled()){
      log.trace(new StringBuilder("EmailServiceRunnable.run is ended.")
        .append(" result = ").append(resultCnt).toString());
    }

    // The dispatch result is not returned. Callers get their data only through the result
    // parameters that each handler appended.
    return 0;
  }

  /**
   * Lists the mail accounts registered for the user, read from the user-info manager bean. It does
   * not open a mail server connection.
   */
  private int listEmailServer(long userNo) throws MinkException {

    List<EmailAccount> servers = null;
    try {
      UserInfoMgr userInfoMgr = ApplicationContextUtil.getBean(
          "server.userInfoMgr", UserInfoMgr.class);
      servers = userInfoMgr.listEmailServer(userNo);

      // A null list from the manager is reported as an empty table and a count of 0, so callers
      // always receive a TABLE result.
      int size = servers == null ? 0 : servers.size();
      super.appendRParam(ParamMode.RESULT, ParamType.TABLE, servers == null ?
          new EmailAccount[0] : servers.toArray(new EmailAccount[size]));

      return size;
    } catch (MinkException me) {
      throw me;
    } catch (Exception e) {
      String msg = "Can't retrieve EmailServer info.";
      log.error(msg, e);

      throw new MinkException(MINK_EMAIL_GENERAL_ERROR, msg, e);
    }
  }

  /**
   * Lists the folders of the chosen mail account. The account id defaults to -1 when it is missing
   * or not a number, and the password is passed to the factory as given.
   */
  private int listUserFolder(long userNo, List<Param> params) throws MinkException{

    long accountId = -1L;
    String emailPw = null;
    boolean javamailDebug = false;

    // Only accountid, emailpw and javamaildebug are read here; other parameters are ignored.
    for(Param p : params) {
      String name = p.getName();
      String value = p.getValue();

      if(ACCOUNT_ID.equalsIgnoreCase(name)) {
        accountId = NumberUtil.parseLong(value, -1L);
      } else if(EMAIL_PW.equalsIgnoreCase(name)){
        emailPw = value;
      } else if("javamaildebug".equalsIgnoreCase(name)){
        // Debug output from the mail library is enabled only by the exact word "true", ignoring
        // case. Any other value, or no value, leaves it off.
        javamailDebug = "true".equalsIgnoreCase(value) ? true : false;
      }
    }

    MinkMailServer server = null;
    int size = 0;
    try {
      // The fourth factory argument is false here, as in most handlers. Only detailEmailInFolder
      // and reportEmailErr pass true.
      server = MailServerFactory.getMailServer(
          userNo, accountId, emailPw, false, javamailDebug);
      List<FolderInfo> folders = server.listUserFolder();

      size = folders == null ? 0 : folders.size();
      super.appendRParam(ParamMode.RESULT, ParamType.TABLE,
          folders == null ? new FolderInfo[0] : folders.toArray(new FolderInfo[size]));
    } finally {
      // Closing in finally releases the connection even when listing or appending the result
      // throws. The null check covers a factory call that failed before a server was assigned.
      if(server != null) server.close();
    }
    return size;
  }

  /**
   * Lists the e-mails in a folder in one of two modes. When both pos and partial are present it
   * lists by position. Otherwise it lists the UID range startuid to enduid, capped at rows.
   */
  private int listEmailInFolder(long userNo, List<Param> params) throws MinkException{

    long accountId = -1L;
    String emailPw = null;
    String folderName = null;
    String startUid = null;
    String endUid = null;
    // The rows value defaults to 20. NumberUtil.parseInt also falls back to 20 for a value that
    // cannot be parsed.
    int rows = 20;
    String pos = null;
    String partial = null;
    boolean javamailDebug = false;

    for(Param p : params) {
      String name = p.getName();
      String value = p.getValue();

      if(ACCOUNT_ID.equalsIgnoreCase(name)) {
        accountId = NumberUtil.parseLong(value, -1L);
      } else if(EMAIL_PW.equalsIgnoreCase(name)){
        emailPw = value;
      } else if(FOLDER.equalsIgnoreCase(name)) {
        folderName = value;
      } else if(START_UID.equalsIgnoreCase(name)) {
        startUid = value;
      } else if(END_UID.equalsIgnoreCase(name)) {
        endUid = value;
      } else if(ROWS.equalsIgnoreCase(name)) {
        rows = NumberUtil.parseInt(value, 20);
      } else if("pos".equalsIgnoreCase(name)) {
        pos = value;
      } else if("partial".equalsIgnoreCase(name)) {
        partial = value;
      } else if("javamaildebug".equalsIgnoreCase(name)){
        javamailDebug = "true".equalsIgnoreCase(value) ? true : false;
      }
    }

    // Position mode needs both pos and partial to be non-blank. In that mode the converter is told
    // to use its "more" output before any server call is made.
    boolean isMore = false;
    if(StringUtils.isNotBlank(pos) && StringUtils.isNotBlank(partial)) {
      isMore = true;
      ((EmailServiceConverter)convertor).setUseMore(isMore);
    }

    MinkMailServer server = null;
    int size = 0;
    try {
      server = MailServerFactory.getMailServer(
          userNo, accountId, emailPw, false, javamailDebug);

      List<EmailItem> emails = null;
      // In position mode, an unparsable pos becomes 0 and an unparsable partial becomes 20. For
      // example, pos=40 and partial=20 ask for 20 items starting at position 40.
      if(isMore) {
        emails = server.listEmailInFolder(folderName,
            NumberUtil.parseInt(pos, 0), NumberUtil.parseInt(partial, 20));
      } else {
        emails = server.listEmailInFolder(folderName, startUid, endUid, rows);
      }

      size = emails == null ? 0 : emails.size();
      super.appendRParam(ParamMode.RESULT, ParamType.TABLE,
          emails == null ? new EmailItem[0] : emails.toArray(new EmailItem[size]));
    } finally {
      if(server != null) server.close();
    }
    return size;
  }

  /**
   * Fetches the full content of one e-mail, identified by folder, UID and UID validity. Optional
   * parameters can mark it seen, request the raw MIME message, or point at a MIME file instead of
   * the mailbox.
   */
  private int detailEmailInFolder(long userNo, List<Param> params)
      throws MinkException {

    long accountId = -1L;
    String emailPw = null;
    String folderName = null;
    String uid = null;
    String uidValidity = null;
    boolean seen = false;
    boolean needMimeMessage = false;
    String messageId = null;
    String mimeFile = null;
    String jsonExParams = null;
    boolean javamailDebug = false;

    for(Param p : params) {
      String name = p.getName();
      String value = p.getValue();

      if(ACCOUNT_ID.equalsIgnoreCase(name)) {
        accountId = NumberUtil.parseLong(value, -1L);
      } else if(EMAIL_PW.equalsIgnoreCase(name)){
        emailPw = value;
      } else if(FOLDER.equalsIgnoreCase(name)) {
        folderName = value;
      } else if(EMAIL_UID.equalsIgnoreCase(name)) {
        uid = value;
      } else if(UID_VALIDITY.equalsIgnoreCase(name)) {
        uidValidity = value;
      } else if("seen".equalsIgnoreCase(name)) {
        // seen and needMimeMessage become true only for the text "true"; any other value leaves
        // them false.
        if("true".equalsIgnoreCase(value)) seen = true;
      } else if("needMimeMessage".equalsIgnoreCase(name)) {
        if("true".equalsIgnoreCase(value)) needMimeMessage = true;
      } else if("messageId".equalsIgnoreCase(name)) {
        messageId = value;
      } else if("mimefile".equalsIgnoreCase(name)){
        mimeFile = value;
      } else if("jsonExParams".equalsIgnoreCase(name)){
        jsonExParams = value;
      } else if("javamaildebug".equalsIgnoreCase(name)){
        javamailDebug = "true".equalsIgnoreCase(value) ? true : false;
      }
    }

    MinkMailServer server = null;
    try {
      // This handler passes true as the fourth factory argument, unlike the list and flag
      // handlers.
      server = MailServerFactory.getMailServer(
          userNo, accountId, emailPw, true, javamailDebug);

      // A non-blank mimefile is handed to the server before the detail call so that
      // detailEmailInFolder can use it. Unlike sendEmail, this path is not checked against the
      // temp directory here.
      if(StringUtils.isNotBlank(mimeFile)) {
        server.setMimeFilePath(mimeFile);
      }

      EmailItem email = server.detailEmailInFolder(
          folderName, uid, uidValidity, seen, needMimeMessage, messageId, jsonExParams);

      // The single EmailItem is appended as the TABLE result, and the handler reports a count of 1
      // whatever the server returned.
      super.appendRParam(ParamMode.RESULT, ParamType.TABLE, email);
    } finally {
      if(server != null) server.close();
    }
    return 1;
  }

  /**
   * Changes the read status of one or more e-mails. The UIDs come as one comma-separated string in
   * the uids parameter.
   */
  private int readEmailInFolder(long userNo, List<Param> params)
      throws MinkException{

    long accountId = -1L;
    String emailPw = null;
    String folderName = null;
    String uid = null;
    String uidValidity = null;
    String tagValue = null;
    boolean javamailDebug = false;

    for(Param p : params) {
      String name = p.getName();
      String value = p.getValue();

      if(ACCOUNT_ID.equalsIgnoreCase(name)) {
        accountId = NumberUtil.parseLong(value, -1L);
      } else if(EMAIL_PW.equalsIgnoreCase(name)){
        emailPw = value;
      } else if(FOLDER.equalsIgnoreCase(name)) {
        folderName = value;
      } else if(UIDS.equalsIgnoreCase(name)) {
        uid = value;
      } else if(UID_VALIDITY.equalsIgnoreCase(name)) {
        uidValidity = value;
      } else if(TAG_VALUE.equalsIgnoreCase(name)) {
        tagValue = value;
      } else if("javamaildebug".equalsIgnoreCase(name)){
        javamailDebug = "true".equalsIgnoreCase(value) ? true : false;
      }
    }

    MinkMailServer server = null;
    String[] result = null;
    try {
      // For example, "12,15,20" becomes three UIDs. A missing uids parameter gives an empty array,
      // not null.
      String[] uids = uid == null ? new String[0] : uid.split(",");

      server = MailServerFactory.getMailServer(
          userNo, accountId, emailPw, false, javamailDebug);
      // A non-blank tagvalue selects the overload that takes an explicit read flag. Without one,
      // the server's three-argument overload decides the status.
      if(StringUtils.isNotBlank(tagValue)) {
        boolean b = false;
        try {
          // Boolean.parseBoolean gives true only for "true", ignoring case, so a tagvalue of "yes"
          // or "1" sets the flag to false.
          b = Boolean.parseBoolean(tagValue);

          result = server.readEmailInFolder(folderName, uids, uidValidity, b);
        } catch (Exception e) {
          if(log.isWarnEnabled()) log.warn(new StringBuilder("Can not set read status by tagValue=")
            .append(tagValue).toString(), e);

          result = server.readEmailInFolder(folderName, uids, uidValidity);
        }
      } else {
        result = server.readEmailInFolder(folderName, uids, uidValidity);
      }

      super.appendRParam(ParamMode.RESULT, ParamType.TABLE, result);
    } finally {
      if(server != null) server.close();
    }
    return result == null ? 0 : result.length;
  }

  /**
   * Sets or clears the star mark on the e-mails whose UIDs are listed in uids.
   */
  private int starEmailInFolder(long userNo, List<Param> params)
      throws MinkException {

    long accountId = -1L;
    String emailPw = null;
    String folderName = null;
    String uid = null;
    String uidValidity = null;
    // With no tagvalue, starring is the default.
    String tagValue = "true";
    boolean javamailDebug = false;

    for(Param p : params) {
      String name = p.getName();
      String value = p.getValue();

      if(ACCOUNT_ID.equalsIgnoreCase(name)) {
        accountId = NumberUtil.parseLong(value, -1L);
      } else if(EMAIL_PW.equalsIgnoreCase(name)){
        emailPw = value;
      } else if(FOLDER.equalsIgnoreCase(name)) {
        folderName = value;
      } else if(UIDS.equalsIgnoreCase(name)) {
        uid = value;
      } else if(UID_VALIDITY.equalsIgnoreCase(name)) {
        uidValidity = value;
      } else if(TAG_VALUE.equalsIgnoreCase(name)) {
        tagValue = value;
      } else if("javamaildebug".equalsIgnoreCase(name)){
        javamailDebug = "true".equalsIgnoreCase(value) ? true : false;
      }
    }

    MinkMailServer server = null;
    String[] result = null;
    try {
      String[] uids = uid == null ? new String[0] : uid.split(",");
      // Only the text "false" clears the star; any other value, such as "no" or "0", sets it.
      boolean b = !"false".equalsIgnoreCase(tagValue);

      server = MailServerFactory.getMailServer(userNo, accountId, emailPw, false, javamailDebug);
      result = server.starEmailInFolder(folderName, uids, uidValidity, b);

      super.appendRParam(ParamMode.RESULT, ParamType.TABLE, result);
    } finally {
      if(server != null) server.close();
    }
    return result == null ? 0 : result.length;
  }

  /**
   * Removes the listed e-mails from a folder. The optional trashFolderName goes to the server with
   * the request, and the server decides what to do with it.
   */
  private int removeEmailFromFolder(long userNo, List<Param> params)
      throws MinkException{

    long accountId = -1L;
    String emailPw = null;
    String folderName = null;
    String uid = null;
    String uidValidity = null;
    String trashFolderName = null;
    boolean javamailDebug = false;

    for(Param p : params) {
      String name = p.getName();
      String value = p.getValue();

      if(ACCOUNT_ID.equalsIgnoreCase(name)) {
        accountId = NumberUtil.parseLong(value, -1L);
      } else if(EMAIL_PW.equalsIgnoreCase(name)){
        emailPw = value;
      } else if(FOLDER.equalsIgnoreCase(name)) {
        folderName = value;
      } else if(UIDS.equalsIgnoreCase(name)) {
        uid = value;
      } else if(UID_VALIDITY.equalsIgnoreCase(name)) {
        uidValidity = value;
      } else if("trashFolderName".equalsIgnoreCase(name)) {
        trashFolderName = value;
      } else if("javamaildebug".equalsIgnoreCase(name)){
        javamailDebug = "true".equalsIgnoreCase(value) ? true : false;
      }
    }

    MinkMailServer server = null;
    String[] result = null;
    try {
      String[] uids = uid == null ? new String[0] : uid.split(",");

      server = MailServerFactory.getMailServer(userNo, accountId, emailPw, false, javamailDebug);

      // The server returns one string per affected e-mail. That array becomes the TABLE result,
      // and its length is the count.
      result = server.removeEmailFromFolder(
          folderName, uids, uidValidity, trashFolderName);
      super.appendRParam(ParamMode.RESULT, ParamType.TABLE, result);
    } finally {
      if(server != null) server.close();
    }
    return result == null ? 0 : result.length;
  }

  /**
   * Moves the listed e-mails from folder to the folder named by tofolder. It uses the same
   * comma-separated UID handling as the other batch handlers.
   */
  private int moveEmailToFolder(long userNo, List<Param> params)
      throws MinkException{

    long accountId = -1L;
    String emailPw = null;
    String folderName = null;
    String uid = null;
    String uidValidity = null;
    String toFolder = null;
    boolean javamailDebug = false;

    for(Param p : params) {
      String name = p.getName();
      String value = p.getValue();

      if(ACCOUNT_ID.equalsIgnoreCase(name)) {
        accountId = NumberUtil.parseLong(value, -1L);
      } else if(EMAIL_PW.equalsIgnoreCase(name)){
        emailPw = value;
      } else if(FOLDER.equalsIgnoreCase(name)) {
        folderName = value;
      } else if(UIDS.equalsIgnoreCase(name)) {
        uid = value;
      } else if(UID_VALIDITY.equalsIgnoreCase(name)) {
        uidValidity = value;
      } else if(TO_FOLDER.equalsIgnoreCase(name)) {
        toFolder = value;
      } else if("javamaildebug".equalsIgnoreCase(name)){
        javamailDebug = "true".equalsIgnoreCase(value) ? true : false;
      }
    }

    MinkMailServer server = null;
    String[] result = null;
    try {
      String[] uids = uid == null ? new String[0] : uid.split(",");

      server = MailServerFactory.getMailServer(userNo, accountId, emailPw, false, javamailDebug);
      result = server.moveEmailToFolder(folderName, uids, uidValidity, toFolder);

      super.appendRParam(ParamMode.RESULT, ParamType.TABLE, result);
    } finally {
      if(server != null) server.close();
    }
    return result == null ? 0 : result.length;
  }

  /**
   * Asks the server for the status of each listed UID and returns its string array as the result.
   */
  private int checkEmailStatusInFolder(long userNo, List<Param> params)
      throws MinkException{

    long accountId = -1L;
    String emailPw = null;
    String folderName = null;
    String uid = null;
    String uidValidity = null;
    boolean javamailDebug = false;

    for(Param p : params) {
      String name = p.getName();
      String value = p.getValue();

      if(ACCOUNT_ID.equalsIgnoreCase(name)) {
        accountId = NumberUtil.parseLong(value, -1L);
      } else if(EMAIL_PW.equalsIgnoreCase(name)){
        emailPw = value;
      } else if(FOLDER.equalsIgnoreCase(name)) {
        folderName = value;
      } else if(UIDS.equalsIgnoreCase(name)) {
        uid = value;
      } else if(UID_VALIDITY.equalsIgnoreCase(name)) {
        uidValidity = value;
      } else if("javamaildebug".equalsIgnoreCase(name)){
        javamailDebug = "true".equalsIgnoreCase(value) ? true : false;
      }
    }

    MinkMailServer server = null;
    String[] result = null;
    try {
      String[] uids = uid == null ? new String[0] : uid.split(",");

      server = MailServerFactory.getMailServer(userNo, accountId, emailPw, false, javamailDebug);
      result = server.checkEmailStatusInFolder(folderName, uids, uidValidity);

      super.appendRParam(ParamMode.RESULT, ParamType.TABLE, result);
    } finally {
      if(server != null) server.close();
    }
    return result == null ? 0 : result.length;
  }

  /**
   * Returns message counts for a folder as a single FolderInfo row.
   */
  private int getMessageCountInFolder(long userNo, List<Param> params)
      throws MinkException {

    long accountId = -1L;
    String emailPw = null;
    String folderName = null;
    String extra = null;
    boolean javamailDebug = false;

    for(Param p : params) {
      String name = p.getName();
      String value = p.getValue();

      if(ACCOUNT_ID.equalsIgnoreCase(name)) {
        accountId = NumberUtil.parseLong(value, -1L);
      } else if(EMAIL_PW.equalsIgnoreCase(name)){
        emailPw = value;
      } else if(FOLDER.equalsIgnoreCase(name)) {
        folderName = value;
      } else if("extra".equalsIgnoreCase(name)) {
        extra = value;
      } else if("javamaildebug".equalsIgnoreCase(name)){
        javamailDebug = "true".equalsIgnoreCase(value) ? true : false;
      }
    }

    MinkMailServer server = null;
    FolderInfo result = null;
    try {
      server = MailServerFactory.getMailServer(
          userNo, accountId, emailPw, false, javamailDebug);

      // A blank extra parameter selects the one-argument overload. Otherwise the extra value is
      // passed through to the server as it is.
      if(StringUtils.isBlank(extra)) {
        result = server.getMessageCountInFolder(folderName);
      } else {
        result = server.getMessageCountInFolder(folderName, extra);
      }

      // A null FolderInfo becomes an empty table and a count of 0; otherwise the result is a
      // one-row table and the count is 1.
      super.appendRParam(ParamMode.RESULT, ParamType.TABLE, result == null ?
          new FolderInfo[0] : new FolderInfo[] {result});
    } finally {
      if(server != null) server.close();
    }
    return result == null ? 0 : 1;
  }

  /**
   * Searches a folder by sender, receiver, subject, body, size, read state and date range. It uses
   * a configured search bean when one is named and the mail server otherwise.
   */
  private int searchEmailInFolder(long userNo, List<Param> params)
      throws MinkException {

    long accountId = -1L;
    String emailPw = null;
    String folderName = null;
    String sender = null;
    String receiver = null;
    String subject = null;
    String body = null;
    String size = null;
    String read = null;
    String periodFrom = null;
    String periodTo = null;
    int page = 1;
    int rows = 20;
    String pos = null;
    String partial = null;
    String keyword = null;
    String jsonExParams = null;
    boolean javamailDebug = false;

    for(Param p : params) {
      String name = p.getName();
      String value = p.getValue();

      if(ACCOUNT_ID.equalsIgnoreCase(name)) {
        accountId = NumberUtil.parseLong(value, -1L);
      } else if(EMAIL_PW.equalsIgnoreCase(name)){
        emailPw = value;
      } else if(FOLDER.equalsIgnoreCase(name)) {
        folderName = value;
      } else if("sender".equalsIgnoreCase(name)) {
        sender = value;
      } else if("receiver".equalsIgnoreCase(name)) {
        receiver = value;
      } else if("subject".equalsIgnoreCase(name)) {
        subject = value;
      } else if("body".equalsIgnoreCase(name)) {
        body = value;
      } else if("size".equalsIgnoreCase(name)) {
        size = value;
      } else if("read".equalsIgnoreCase(name)) {
        read = value;
      } else if("periodfrom".equalsIgnoreCase(name)) {
        periodFrom = value;
      } else if("periodto".equalsIgnoreCase(name)) {
        periodTo = value;
      } else if("page".equalsIgnoreCase(name)) {
        // page and rows use Integer.parseInt with fallbacks of 1 and 20. A null or non-numeric
        // value lands in the catch and takes the default.
        try {
          page = Integer.parseInt(value);
        } catch (Exception e) {
          page = 1;
        }
      } else if("rows".equalsIgnoreCase(name)) {
        try {
          rows = Integer.parseInt(value);
        } catch (Exception e) {
          rows = 20;
        }
      } else if("keyword".equalsIgnoreCase(name)){
        keyword = value;
      } else if("pos".equalsIgnoreCase(name)) {
        pos = value;
      } else if("partial".equalsIgnoreCase(name)) {
        partial = value;
      } else if("jsonExParams".equalsIgnoreCase(name)){
        jsonExParams = value;
      } else if("javamaildebug".equalsIgnoreCase(name)){
        javamailDebug = "true".equalsIgnoreCase(value) ? true : false;
      }
    }

    // A non-blank keyword fills every field among sender, receiver, subject and body that is still
    // blank. Fields the caller set explicitly keep their own values.
    if(StringUtils.isNotBlank(keyword)){
      if(StringUtils.isBlank(sender)) sender = keyword;
      if(StringUtils.isBlank(receiver)) receiver = keyword;
      if(StringUtils.isBlank(subject)) subject = keyword;
      if(StringUtils.isBlank(body)) body = keyword;
    }

    // In position mode, the partial size replaces rows and the page is worked out from the
    // position. Here Integer.parseInt is used without a fallback, so a non-numeric pos or partial
    // throws a NumberFormatException out of this method.
    if(StringUtils.isNotBlank(pos) && StringUtils.isNotBlank(partial)) {
      ((EmailServiceConverter)convertor).setUseMore(true);

      // The page is 1-based. For example, pos=0 with partial=20 gives (0+20)/20 = 1, pos=40 gives
      // 60/20 = 3, and pos=45 gives 65/20 = 3 through integer division.
      rows = Integer.parseInt(partial);
      page = (Integer.parseInt(pos) + rows) / rows;
    }

    MinkMailServer server = null;
    List<EmailItem> emails = null;
    int resultSize = 0;

    try {
      // If the mail configuration names a search bean, that bean runs the search and no
      // MinkMailServer is opened, so the finally block has nothing to close.
      String beanName = MailConfig.getConfig().getMailSearchBean();
      if(StringUtils.isNotBlank(beanName)) {
        EmailSearch emailSearchService = (EmailSearch)ApplicationContextUtil.getBean(beanName);
        // When the caller sends no jsonExParams, the bean-based search builds them from the user,
        // account and password through EwsUtils.
        if(StringUtils.isBlank(jsonExParams))
          jsonExParams = EwsUtils.getJsonExParams(userNo, accountId, emailPw);

        emails = emailSearchService.searchEmailList(folderName, sender, receiver,
          subject, body, size, read, periodFrom, periodTo, keyword, page, rows,
          jsonExParams);
      } else {
        // Without a search bean, the search runs on the mail server. Here the keyword is passed as
        // well as the already-filled fields.
        server = MailServerFactory.getMailServer(
            userNo, accountId, emailPw, false, javamailDebug);
        emails = server.searchEmailInFolder(folderName, sender, receiver,
            subject, body, size, read, periodFrom, periodTo, keyword, page, rows);
      }

      // A null or empty list is appended as an empty EmailItem array.
      resultSize = emails == null ? 0 : emails.size();
      super.appendRParam(ParamMode.RESULT, ParamType.TABLE,
          resultSize == 0 ? new EmailItem[0] : emails.toArray(new EmailItem[resultSize]));
    } finally {
      if(server != null) server.close();
    }
    return resultSize;
  }

  private int sendEmail(long userNo, List<Param> params) throws MinkException {

    long accountId = -1L;
    String emailPw = null;
    String from = null;
    String to = null;
    String cc = null;
    String bcc = null;
    String subject = null;
    String body = null;
    String folderName = null;
    String uid = null;
    String uidValidity = null;
    String type = null;
    String attachments = null;
    String forwardAttachs = null;
    String importance = null;
    String sentFolderName = null;
    boolean javamailDebug = false;

    for(Param p : params) {
      String name = p.getName();
      String value = p.getValue();

      if(ACCOUNT_ID.equalsIgnoreCase(name)) {
        accountId = NumberUtil.parseLong(value, -1L);
      } else if(EMAIL_PW.equalsIgnoreCase(name)){
        emailPw = value;
      } else if("from".equalsIgnoreCase(name)) {
        from = value;
      } else if("to".equalsIgnoreCase(name)) {
        to = value;
      } else if("cc".equalsIgnoreCase(name)) {
        cc = value;
      } else if("bcc".equalsIgnoreCase(name)) {
        bcc = value;
      } else if("subject".equalsIgnoreCase(name)) {
        subject = value;
      } else if("body".equalsIgnoreCase(name)) {
        body = value;
      } else if("type".equalsIgnoreCase(name)) {
        type = value;
      } else if(FOLDER.equalsIgnoreCase(name)) {
        folderName = value;
      } else if(EMAIL_UID.equalsIgnoreCase(name)) {
        uid = value;
      } else if(UID_VALIDITY.equalsIgnoreCase(name)) {
        uidValidity = value;
      } else if("attachments".equalsIgnoreCase(name)) {
        attachments = value;
      } else if("forwardattachs".equalsIgnoreCase(name)) {
        forwardAttachs = value;
      } else if("importance".equalsIgnoreCase(name)) {
        importance = value;
      } else if("sentFolderName".equalsIgnoreCase(name)) {
        sentFolderName = value;
      } else if("javamaildebug".equalsIgnoreCase(name)){
        javamailDebug = "true".equalsIgnoreCase(value) ? true : false;
      }
    }

    // The Mink object is reached through the first parameter's parent chain, so this handler needs
    // at least one parameter in the list; an empty list makes get(0) throw.
    Mink mink = params.get(0).getParent().getParant().getParent();

    MinkMailServer server = null;
    String result = null;
    String compCd = mink.getComp();

    // Attachments are gathered before the server is opened: first the request's uploaded files,
    // then any readable temp-directory paths listed in the attachments parameter.
    Attachment[] attachInfos = getAttachments(mink, attachments);
    try {
      server = MailServerFactory.getMailServer(
          userNo, accountId, emailPw, false, javamailDebug);
      if(StringUtils.isNotBlank(uid) && uid.startsWith("file://")) {
        try {
          // isInsideDir compares canonical paths, so ".." segments or links that lead outside the
          // base directory fail the check.
          if(!isInsideDir(new File(FileUtils.getTempDir()).getParent(), new File(uid.substring(7))))
            throw new IOException("Mime file is outside of the temp directory.");
        } catch (IOException e) {
          String msg = "Invalid mime file path.";
          log.error(msg, e);
          throw new MinkException(MINK_EMAIL_GENERAL_ERROR, msg, e);
        }
        server.setMimeFilePath(uid.substring(7));
      }

      result = server.sendEmail(
          from, to, cc, bcc, subject, body, type, folderName,
          uid, uidValidity, attachInfos, forwardAttachs, compCd, importance,
        sentFolderName);
      // The server's single result string is wrapped in a one-element array to form the TABLE
      // result.
      super.appendRParam(ParamMode.RESULT, ParamType.TABLE, new String[]{result});

      // On success, the temp files of all attachments are removed, covering both the request's
      // uploads and those added from listed paths.
      removeAttachTempFiles(attachInfos);
    } finally {
      // A null result means the send threw or returned nothing. In that case only the request's
      // own uploaded attachments are removed here.
      if(result == null) removeAttachTempFiles(mink.getAttachments());
      if(server != null) server.close();
    }
    return 1;
  }

  /**
   * Collects the File of each attachment and hands them to MultipartFormData.removeTempFiles. Null
   * entries, such as rejected paths from getAttachments, leave null slots in the array.
   */
  private void removeAttachTempFiles(Attachment[] attachments) {
    if(attachments == null || attachments.length <= 0) return;

    File[] files = new File[attachments.length];
    for(int i = 0; i < attachments.length; i++) {
      if(attachments[i] != null) files[i] = attachments[i].getFile();
    }

    MultipartFormData.removeTempFiles(files);
  }

  /**
   * Returns the request's uploaded attachments plus one entry per line of strAttachs. Lines naming
   * a missing file, a non-file or a path outside the temp root leave a null slot instead of an
   * attachment.
   */
  private Attachment[] getAttachments(Mink mink, String strAttachs) {

    Attachment[] attachments = null;
    attachments = mink.getAttachments();

    // With no listed paths, the request's attachments are returned as they are, which may be null.
    if(StringUtils.isBlank(strAttachs)) return attachments;

    String fileName = null;
    String filePath = null;
    File tempFile = null;
    // Lines are split on newline characters; "res_id:" entries are first replaced with paths to
    // temp copies.
    String[] attachs = verifyDbUploadedFile(strAttachs.split("\n"));
    // uploads and res_id copies each lie in their own folder under the temp root
    String baseDir = new File(FileUtils.getTempDir()).getParent();

    // additional has one slot per listed line, in the same order, so a rejected line leaves its
    // slot null.
    Attachment[] additional = new Attachment[attachs.length];

    for(int i = 0; i < attachs.length; i++) {
      filePath = attachs[i].trim();

      try {
        tempFile = new File(filePath);
        // A path is accepted only if it exists, is a regular file and lies under baseDir after
        // canonical resolution.
        if(tempFile.exists() && tempFile.isFile() && isInsideDir(baseDir, tempFile)) {
          fileName = getFileName(tempFile);

          additional[i] = new Attachment();
          additional[i].setFile(tempFile);
          // The file name is encoded with MailUtils.encodeWordB and placed in the name parameter
          // of a generic octet-stream content type.
          additional[i].setContentType( new StringBuilder()
            .append("application/octet-stream; name=\"")
            .append(MailUtils.encodeWordB(fileName))
            .append("\"").toString() );
          additional[i].setFileName(fileName);
        }
      } catch (Exception e) {
        // A failure on one path is logged and that slot stays null; the remaining paths are still
        // processed.
        log.error(new StringBuilder("Can't test alternative path - ").append(filePath).toString());
      }
    }

    // ArrayUtils.addAll puts the request's attachments first and then the listed ones. When the
    // request had none, the result holds only the listed entries.
    return ArrayUtils.addAll(attachments, additional);
  }

  /**
   * Tests whether f lies under dir after both are made canonical. Path.startsWith compares whole
   * name elements, so "/tmp/abc" is not inside "/tmp/ab".
   */
  private boolean isInsideDir(String dir, File f) throws IOException {
    // A null dir becomes the empty path, whose canonical form is the current working directory.
    File base = new File(dir == null ? "" : dir).getCanonicalFile();
    File target = f.getCanonicalFile();
    // Throws IOException if either canonical path cannot be resolved; callers treat that as a
    // rejected path.
    return target.toPath().startsWith(base.toPath());
  }

  /**
   * Rewrites each "res_id:" line of the array in place with the path of a temp copy from
   * MultipartFormData.getDbTempFile. All other lines are left as they are.
   */
  private String[] verifyDbUploadedFile(String[] attachs) {

    if(attachs == null || attachs.length <= 0) return attachs;

    String tmpDir = null;
    ArrayList<String> resIds = new ArrayList<String>();
    String filePath = null;

    for(int i = 0; i < attachs.length; i++) {
      filePath = attachs[i].trim();

      // The temp directory is looked up once, on the first "res_id:" entry, and reused for the
      // rest.
      if(filePath.startsWith("res_id:")) {
        if(StringUtils.isBlank(tmpDir)) {
          tmpDir = FileUtils.getTempDir();
        }

        resIds.add(filePath);

        filePath = MultipartFormData.getDbTempFile(tmpDir, filePath);
        // When no temp file is produced, a placeholder path is stored. getAttachments then rejects
        // it through its existence and directory checks.
        if(filePath == null) filePath = "/nodbfile.tmp";

        attachs[i] = filePath;
      }
    }

    // After the loop, the collected res_id entries are passed to
    // MultipartFormData.removeDbTempFiles; the array may be empty.
    MultipartFormData.removeDbTempFiles(resIds.toArray(new String[0]));
    return attachs;
  }

  /**
   * Returns the text after the last platform separator of the absolute path. For example,
   * "/tmp/up/a.pdf" gives "a.pdf".
   */
  private String getFileName(File f) {
    String path = f.getAbsolutePath();
    int pos = path.lastIndexOf(File.separator);
    if(pos >= 0) {
      return path.substring(pos+1);
    }

    return path;
  }

  /**
   * Creates the folder named by folder and appends "true" or "false" from the server as the result
   * text.
   */
  private int createFolder(long userNo, List<Param> params) throws MinkException{

    long accountId = -1L;
    String emailPw = null;
    String folderPath = null;
    boolean javamailDebug = false;

    for(Param p : params) {
      String name = p.getName();
      String value = p.getValue();

      if(ACCOUNT_ID.equalsIgnoreCase(name)) {
        accountId = NumberUtil.parseLong(value, -1L);
      } else if(EMAIL_PW.equalsIgnoreCase(name)){
        emailPw = value;
      } else if(FOLDER.equalsIgnoreCase(name)){
        folderPath = value;
      } else if("javamaildebug".equalsIgnoreCase(name)){
        javamailDebug = "true".equalsIgnoreCase(value) ? true : false;
      }
    }

    MinkMailServer server = null;
    int size = 0;
    try {
      server = MailServerFactory.getMailServer(
          userNo, accountId, emailPw, false, javamailDebug);

      boolean result = server.createFolder(folderPath);

      // The boolean is sent as a string, so callers get "true" or "false" rather than a table of
      // rows.
      super.appendRParam(ParamMode.RESULT, ParamType.TABLE, Boolean.toString(result));
    } finally {
      if(server != null) server.close();
    }
    // size is never changed in this method, so the returned count is 0.
    return size;
  }

  /**
   * Deletes the folder named by folder. Subfolders are included only when recursive is "true",
   * ignoring case.
   */
  private int deleteFolder(long userNo, List<Param> params) throws MinkException{

    long accountId = -1L;
    String emailPw = null;
    String folderPath = null;
    String recursive = "false";
    boolean javamailDebug = false;

    for(Param p : params) {
      String name = p.getName();
      String value = p.getValue();

      if(ACCOUNT_ID.equalsIgnoreCase(name)) {
        accountId = NumberUtil.parseLong(value, -1L);
      } else if(EMAIL_PW.equalsIgnoreCase(name)){
        emailPw = value;
      } else if(FOLDER.equalsIgnoreCase(name)){
        folderPath = value;
      } else if("recursive".equalsIgnoreCase(name)){
        recursive = value;
      } else if("javamaildebug".equalsIgnoreCase(name)){
        javamailDebug = "true".equalsIgnoreCase(value) ? true : false;
      }
    }

    MinkMailServer server = null;
    int size = 0;
    try {
      server = MailServerFactory.getMailServer(
          userNo, accountId, emailPw, false, javamailDebug);

      // Any recursive value other than "true", including a missing one, gives a non-recursive
      // delete.
      boolean result = server.deleteFolder(folderPath, "true".equalsIgnoreCase(recursive));

      super.appendRParam(ParamMode.RESULT, ParamType.TABLE, Boolean.toString(result));
    } finally {
      if(server != null) server.close();
    }
    return size;
  }

  /**
   * Returns the server's flag strings for each listed UID as the TABLE result.
   */
  private int getEmailFlagsInFolder(long userNo, List<Param> params) throws MinkException{

    long accountId = -1L;
    String emailPw = null;
    String folderName = null;
    String uid = null;
    String uidValidity = null;
    boolean javamailDebug = false;

    for(Param p : params) {
      String name = p.getName();
      String value = p.getValue();

      if(ACCOUNT_ID.equalsIgnoreCase(name)) {
        accountId = NumberUtil.parseLong(value, -1L);
      } else if(EMAIL_PW.equalsIgnoreCase(name)){
        emailPw = value;
      } else if(FOLDER.equalsIgnoreCase(name)) {
        folderName = value;
      } else if(UIDS.equalsIgnoreCase(name)) {
        uid = value;
      } else if(UID_VALIDITY.equalsIgnoreCase(name)) {
        uidValidity = value;
      } else if("javamaildebug".equalsIgnoreCase(name)){
        javamailDebug = "true".equalsIgnoreCase(value) ? true : false;
      }
    }

    MinkMailServer server = null;
    String[] result = null;
    try {
      String[] uids = uid == null ? new String[0] : uid.split(",");

      server = MailServerFactory.getMailServer(
          userNo, accountId, emailPw, false, javamailDebug);
      result = server.getEmailFlagsInFolder(folderName, uids, uidValidity);

      super.appendRParam(ParamMode.RESULT, ParamType.TABLE, result);
    } finally {
      if(server != null) server.close();
    }
    return result == null ? 0 : result.length;
  }

  /**
   * Sets or clears a named user flag, given by flagname, on the listed e-mails.
   */
  private int setEmailUserFlagInFolder(long userNo, List<Param> params) throws MinkException{

    long accountId = -1L;
    String emailPw = null;
    String folderName = null;
    String uid = null;
    String uidValidity = null;
    String flagNm = null;
    // With no tagvalue the flag is cleared, unlike starEmailInFolder, whose default is to set.
    String tagValue = "false";
    boolean javamailDebug = false;

    for(Param p : params) {
      String name = p.getName();
      String value = p.getValue();

      if(ACCOUNT_ID.equalsIgnoreCase(name)) {
        accountId = NumberUtil.parseLong(value, -1L);
      } else if(EMAIL_PW.equalsIgnoreCase(name)){
        emailPw = value;
      } else if(FOLDER.equalsIgnoreCase(name)) {
        folderName = value;
      } else if(UIDS.equalsIgnoreCase(name)) {
        uid = value;
      } else if(UID_VALIDITY.equalsIgnoreCase(name)) {
        uidValidity = value;
      } else if(TAG_VALUE.equalsIgnoreCase(name)) {
        tagValue = value;
      } else if("flagname".equalsIgnoreCase(name)) {
        flagNm = value;
      } else if("javamaildebug".equalsIgnoreCase(name)){
        javamailDebug = "true".equalsIgnoreCase(value) ? true : false;
      }
    }

    MinkMailServer server = null;
    String[] result = null;
    try {
      String[] uids = uid == null ? new String[0] : uid.split(",");
      // Only the text "false" clears the flag; any other given value sets it.
      boolean b = !"false".equalsIgnoreCase(tagValue);

      server = MailServerFactory.getMailServer(
          userNo, accountId, emailPw, false, javamailDebug);
      result = server.setEmailUserFlagInFolder(
          folderName, uids, uidValidity, flagNm, b);

      super.appendRParam(ParamMode.RESULT, ParamType.TABLE, result);
    } finally {
      if(server != null) server.close();
    }
    return result == null ? 0 : result.length;
  }

  /**
   * Reads the named user flag for each listed UID and returns the server's strings.
   */
  private int getEmailUserFlagInFolder(long userNo, List<Param> params) throws MinkException{

    long accountId = -1L;
    String emailPw = null;
    String folderName = null;
    String uid = null;
    String uidValidity = null;
    String flagNm = null;
    boolean javamailDebug = false;

    for(Param p : params) {
      String name = p.getName();
      String value = p.getValue();

      if(ACCOUNT_ID.equalsIgnoreCase(name)) {
        accountId = NumberUtil.parseLong(value, -1L);
      } else if(EMAIL_PW.equalsIgnoreCase(name)){
        emailPw = value;
      } else if(FOLDER.equalsIgnoreCase(name)) {
        folderName = value;
      } else if(UIDS.equalsIgnoreCase(name)) {
        uid = value;
      } else if(UID_VALIDITY.equalsIgnoreCase(name)) {
        uidValidity = value;
      } else if("flagname".equalsIgnoreCase(name)) {
        flagNm = value;
      } else if("javamaildebug".equalsIgnoreCase(name)){
        javamailDebug = "true".equalsIgnoreCase(value) ? true : false;
      }
    }

    MinkMailServer server = null;
    String[] result = null;
    try {
      String[] uids = uid == null ? new String[0] : uid.split(",");

      server = MailServerFactory.getMailServer(
          userNo, accountId, emailPw, false, javamailDebug);
      result = server.getEmailUserFlagInFolder(folderName, uids, uidValidity, flagNm);

      super.appendRParam(ParamMode.RESULT, ParamType.TABLE, result);
    } finally {
      if(server != null) server.close();
    }
    return result == null ? 0 : result.length;
  }

  /**
   * Lists important e-mails one page at a time. The page comes from mpage or from pos and partial,
   * and it is never below 1.
   */
  private int listImportantEmailInFolder(long userNo, List<Param> params)
      throws MinkException{

    long accountId = -1L;
    String emailPw = null;
    String folderName = null;
    int page = 0;
    int rows = 20;
    String pos = null;
    String partial = null;
    boolean javamailDebug = false;

    for(Param p : params) {
      String name = p.getName();
      String value = p.getValue();

      if(ACCOUNT_ID.equalsIgnoreCase(name)) {
        accountId = NumberUtil.parseLong(value, -1L);
      } else if(EMAIL_PW.equalsIgnoreCase(name)){
        emailPw = value;
      } else if(FOLDER.equalsIgnoreCase(name)) {
        folderName = value;
      } else if("pos".equalsIgnoreCase(name)) {
        pos = value;
      } else if("partial".equalsIgnoreCase(name)) {
        partial = value;
      } else if("mpage".equalsIgnoreCase(name)) {
        page = NumberUtil.parseInt(value, 0);
      } else if("javamaildebug".equalsIgnoreCase(name)){
        javamailDebug = "true".equalsIgnoreCase(value) ? true : false;
      }
    }

    // In position mode, partial always sets rows. The page is taken from pos only when mpage did
    // not give a positive page.
    if(StringUtils.isNotBlank(pos) && StringUtils.isNotBlank(partial)) {
      ((EmailServiceConverter)convertor).setUseMore(true);

      rows = Integer.parseInt(partial);
      // For example, mpage=2 with pos=40 and partial=20 keeps page 2, while mpage absent gives
      // (40+20)/20 = 3.
      if(page <= 0) {
        page = (Integer.parseInt(pos) + rows) / rows;
      }
    }
    // Without mpage or a position, page starts at 0 and is raised to 1 here.
    if(page <= 0) page = 1;

    MinkMailServer server = null;
    List<EmailItem> emails = null;
    int resultSize = 0;

    try {
      server = MailServerFactory.getMailServer(userNo, accountId, emailPw, false, javamailDebug);
      emails = server.listImportantEmailInFolder(folderName, page, rows);

      resultSize = emails == null ? 0 : emails.size();
      super.appendRParam(ParamMode.RESULT, ParamType.TABLE,
          resultSize == 0 ? new EmailItem[0] : emails.toArray(new EmailItem[resultSize]));
    } finally {
      if(server != null) server.close();
    }
    return resultSize;
  }

  /**
   * Lists e-mails that have attachments, using the same mpage, pos and partial rules as
   * listImportantEmailInFolder.
   */
  private int listAttachedEmailInFolder(long userNo, List<Param> params)
      throws MinkException{

    long accountId = -1L;
    String emailPw = null;
    String folderName = null;
    int page = 0;
    int rows = 20;
    String pos = null;
    String partial = null;
    boolean javamailDebug = false;

    for(Param p : params) {
      String name = p.getName();
      String value = p.getValue();

      if(ACCOUNT_ID.equalsIgnoreCase(name)) {
        accountId = NumberUtil.parseLong(value, -1L);
      } else if(EMAIL_PW.equalsIgnoreCase(name)){
        emailPw = value;
      } else if(FOLDER.equalsIgnoreCase(name)) {
        folderName = value;
      } else if("pos".equalsIgnoreCase(name)) {
        pos = value;
      } else if("partial".equalsIgnoreCase(name)) {
        partial = value;
      } else if("mpage".equalsIgnoreCase(name)) {
        page = NumberUtil.parseInt(value, 0);
      } else if("javamaildebug".equalsIgnoreCase(name)){
        javamailDebug = "true".equalsIgnoreCase(value) ? true : false;
      }
    }

    if(StringUtils.isNotBlank(pos) && StringUtils.isNotBlank(partial)) {
      ((EmailServiceConverter)convertor).setUseMore(true);

      rows = Integer.parseInt(partial);
      if(page <= 0) {
        page = (Integer.parseInt(pos) + rows) / rows;
      }
    }
    // Raises a zero or negative page to 1, so the server always receives a page of at least 1.
    if(page <= 0) page = 1;

    MinkMailServer server = null;
    List<EmailItem> emails = null;
    int resultSize = 0;

    try {
      server = MailServerFactory.getMailServer(userNo, accountId, emailPw, false, javamailDebug);
      emails = server.listAttachedEmailInFolder(folderName, page, rows);

      resultSize = emails == null ? 0 : emails.size();
      super.appendRParam(ParamMode.RESULT, ParamType.TABLE,
          resultSize == 0 ? new EmailItem[0] : emails.toArray(new EmailItem[resultSize]));
    } finally {
      if(server != null) server.close();
    }
    return resultSize;
  }

  /**
   * Lists unread e-mails. Unlike the important and attached lists, there is no mpage; page starts
   * at 1 and only pos and partial can change it.
   */
  private int listUnreadEmailInFolder(long userNo, List<Param> params)
      throws MinkException{

    long accountId = -1L;
    String emailPw = null;
    String folderName = null;
    int page = 1;
    int rows = 20;
    String pos = null;
    String partial = null;
    boolean javamailDebug = false;

    for(Param p : params) {
      String name = p.getName();
      String value = p.getValue();

      if(ACCOUNT_ID.equalsIgnoreCase(name)) {
        accountId = NumberUtil.parseLong(value, -1L);
      } else if(EMAIL_PW.equalsIgnoreCase(name)){
        emailPw = value;
      } else if(FOLDER.equalsIgnoreCase(name)) {
        folderName = value;
      } else if("pos".equalsIgnoreCase(name)) {
        pos = value;
      } else if("partial".equalsIgnoreCase(name)) {
        partial = value;
      } else if("javamaildebug".equalsIgnoreCase(name)){
        javamailDebug = "true".equalsIgnoreCase(value) ? true : false;
      }
    }

    // For example, pos=20 and partial=10 give rows 10 and page (20+10)/10 = 3.
    if(StringUtils.isNotBlank(pos) && StringUtils.isNotBlank(partial)) {
      ((EmailServiceConverter)convertor).setUseMore(true);

      rows = Integer.parseInt(partial);
      page = (Integer.parseInt(pos) + rows) / rows;
    }

    MinkMailServer server = null;
    List<EmailItem> emails = null;
    int resultSize = 0;

    try {
      server = MailServerFactory.getMailServer(userNo, accountId, emailPw, false, javamailDebug);
      emails = server.listUnreadEmailInFolder(folderName, page, rows);

      resultSize = emails == null ? 0 : emails.size();
      super.appendRParam(ParamMode.RESULT, ParamType.TABLE,
          resultSize == 0 ? new EmailItem[0] : emails.toArray(new EmailItem[resultSize]));
    } finally {
      if(server != null) server.close();
    }
    return resultSize;
  }

  /**
   * Empties the given folder through the server. The number it reports is both appended as text
   * and returned as the count.
   */
  private int emptyTrash(long userNo, List<Param> params) throws MinkException {

    long accountId = -1L;
    String emailPw = null;
    String folderName = null;
    String uidValidity = null;
    boolean javamailDebug = false;

    for(Param p : params) {
      String name = p.getName();
      String value = p.getValue();

      if(ACCOUNT_ID.equalsIgnoreCase(name)) {
        accountId = NumberUtil.parseLong(value, -1L);
      } else if(EMAIL_PW.equalsIgnoreCase(name)){
        emailPw = value;
      } else if(FOLDER.equalsIgnoreCase(name)) {
        folderName = value;
      } else if(UID_VALIDITY.equalsIgnoreCase(name)) {
        uidValidity = value;
      } else if("javamaildebug".equalsIgnoreCase(name)){
        javamailDebug = "true".equalsIgnoreCase(value) ? true : false;
      }
    }

    MinkMailServer server = null;
    int result = 0;
    try {
      server = MailServerFactory.getMailServer(userNo, accountId, emailPw, false, javamailDebug);
      result = server.emptyTrash(folderName, uidValidity);

      // The integer is converted to its decimal text before being appended.
      super.appendRParam(ParamMode.RESULT, ParamType.TABLE, new StringBuilder().append(result).toString());
    } finally {
      if(server != null) server.close();
    }
    return result;
  }

  /**
   * Reports an e-mail, identified by folder, UID and UID validity, through the server's
   * reportEmailErr. Like detailEmailInFolder, it passes true as the fourth factory argument.
   */
  private int reportEmailErr(long userNo, List<Param> params)
      throws MinkException{

    long accountId = -1L;
    String emailPw = null;
    String folderName = null;
    String uid = null;
    String uidValidity = null;
    String messageId = null;
    boolean javamailDebug = false;

    for(Param p : params) {
      String name = p.getName();
      String value = p.getValue();

      if(ACCOUNT_ID.equalsIgnoreCase(name)) {
        accountId = NumberUtil.parseLong(value, -1L);
      } else if(EMAIL_PW.equalsIgnoreCase(name)){
        emailPw = value;
      } else if(FOLDER.equalsIgnoreCase(name)) {
        folderName = value;
      } else if(EMAIL_UID.equalsIgnoreCase(name)) {
        uid = value;
      } else if(UID_VALIDITY.equalsIgnoreCase(name)) {
        uidValidity = value;
      } else if("messageid".equalsIgnoreCase(name)) {
        messageId = value;
      } else if("javamaildebug".equalsIgnoreCase(name)){
        javamailDebug = "true".equalsIgnoreCase(value) ? true : false;
      }
    }

    MinkMailServer server = null;
    try {
      server = MailServerFactory.getMailServer(userNo, accountId, emailPw, true, javamailDebug);

      // A non-blank messageid selects the four-argument overload; otherwise the three-argument one
      // is used.
      String result = StringUtils.isNotBlank(messageId) ?
              server.reportEmailErr(folderName, uid, uidValidity, messageId) :
              server.reportEmailErr(folderName, uid, uidValidity) ;

      super.appendRParam(ParamMode.RESULT, ParamType.TABLE, result);
    } finally {
      if(server != null) server.close();
    }
    return 1;
  }

  /**
   * Searches a folder by header name and value pairs, with optional position-based paging.
   */
  private int searchEmailByHeader(long userNo, List<Param> params)
      throws MinkException {

    long accountId = -1L;
    String emailPw = null;
    String folderName = null;
    String searchHeaderInfo = null;
    int page = 1;
    int rows = 20;
    String pos = null;
    String partial = null;
    boolean javamailDebug = false;

    for(Param p : params) {
      String name = p.getName();
      String value = p.getValue();

      if(ACCOUNT_ID.equalsIgnoreCase(name)) {
        accountId = NumberUtil.parseLong(value, -1L);
      } else if(EMAIL_PW.equalsIgnoreCase(name)){
        emailPw = value;
      } else if(FOLDER.equalsIgnoreCase(name)) {
        folderName = value;
      } else if("searchHeaderInfo".equalsIgnoreCase(name)) {
        searchHeaderInfo = value;
      } else if("pos".equalsIgnoreCase(name)) {
        pos = value;
      } else if("partial".equalsIgnoreCase(name)) {
        partial = value;
      } else if("javamaildebug".equalsIgnoreCase(name)){
        javamailDebug = "true".equalsIgnoreCase(value) ? true : false;
      }
    }

    // The page is derived from pos and partial as in the other search handlers. Without them, page
    // 1 and 20 rows are used.
    if(StringUtils.isNotBlank(pos) && StringUtils.isNotBlank(partial)) {
      ((EmailServiceConverter)convertor).setUseMore(true);

      rows = Integer.parseInt(partial);
      page = (Integer.parseInt(pos) + rows) / rows;
    }

    MinkMailServer server = null;

    try {
      // searchHeaderInfo - split:\n, split:=, unit => 0:header name, 1:header value
      // ex) X-Priority=3\nReturn-Receipt-To=<user@mail.example>
      List<String[]> searchTerm = new ArrayList<String[]>();
      if (StringUtils.isNotBlank(searchHeaderInfo)) {
        // Each line becomes one search term; lines are trimmed before splitting.
        for (String item : searchHeaderInfo.split("\n")) {
          // The split limit of 2 keeps any later "=" inside the value, so "a=b=c" gives ["a",
          // "b=c"]. A line with no "=" yields a one-element array holding only the name.
          String[] pair = item.trim().split("=", 2);
          searchTerm.add(pair);
        }
      }

      server = MailServerFactory.getMailServer(
          userNo, accountId, emailPw, false, javamailDebug);

      List<EmailItem> emails = server.searchEmailByHeader(folderName, searchTerm, page,
              rows);

      super.appendRParam(ParamMode.RESULT, ParamType.TABLE,
          emails == null ? new EmailItem[0] : emails.toArray(new EmailItem[emails.size()]));
    } catch (MinkException me) {
      log.error("Can not execute emailSearchByHeader", me);
      throw me;
    } catch (Exception e) {
      String msg = "Can not execute emailSearchByHeader";
      log.error(msg, e);
      throw new MinkException(MINK_EMAIL_GENERAL_ERROR, msg, e);
    } finally {
      if(server != null) server.close();
    }
    // The count is 1 whatever number of e-mails was found.
    return 1;
  }

  /**
   * Returns the server's quota text for a folder.
   */
  private int getQuota(long userNo, List<Param> params)
      throws MinkException {

    long accountId = -1L;
    String emailPw = null;
    String folderName = null;
    boolean javamailDebug = false;

    for(Param p : params) {
      String name = p.getName();
      String value = p.getValue();

      if(ACCOUNT_ID.equalsIgnoreCase(name)) {
        accountId = NumberUtil.parseLong(value, -1L);
      } else if(EMAIL_PW.equalsIgnoreCase(name)){
        emailPw = value;
      } else if(FOLDER.equalsIgnoreCase(name)) {
        folderName = value;
      } else if("javamaildebug".equalsIgnoreCase(name)){
        javamailDebug = "true".equalsIgnoreCase(value) ? true : false;
      }
    }

    // When no folder is given, the quota is read for "INBOX".
    if (StringUtils.isBlank(folderName)) folderName = "INBOX";

    MinkMailServer server = null;
    String result = null;

    try {
      server = MailServerFactory.getMailServer(
          userNo, accountId, emailPw, false, javamailDebug);

      result = server.getQuota(folderName);

      // Unlike the other handlers, the result is appended with type STRING, not TABLE.
      super.appendRParam(ParamMode.RESULT, ParamType.STRING, result);
    } catch (MinkException me) {
      log.error("Can not execute getQuota", me);
      throw me;
    } catch (Exception e) {
      String msg = "Can not execute getQuota";
      log.error(msg, e);
      throw new MinkException(MINK_EMAIL_GENERAL_ERROR, msg, e);
    } finally {
      if(server != null) server.close();
    }
    return 1;
  }

}
