/*
 * Serves mail and calendar commands over EWS by turning a flat String parameter map into calls on
 * an EwsService and encoding the answers as delimited text tables. Each public command builds its
 * own EwsService from the parameters, runs one or a few service calls, and closes the service in a
 * finally block, so no connection state is kept between commands. A successful output starts with
 * an errCode/errMsg table followed by named tables whose fields are separated by '\b' and whose
 * rows end with '\f'; a failure returns only that status table with code E. Attachment links built
 * for detailEmail carry an encrypted copy of the caller's user parameters, which
 * downloadEwsContents later decrypts to rebuild the same map and stream the file.
 */
package com.lanratra.mink.miaps.ews;

import com.lanratra.mink.commons.MinkTotalConstants;
import com.lanratra.mink.commons.encryption.PasswordEncryptor;
import com.lanratra.mink.commons.util.ApplicationContextUtil;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.commons.web.MultipartFormData;
import com.lanratra.mink.email.util.BodyConverter;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MiapsEwsConnector {
    
    private Logger log = LoggerFactory.getLogger(MiapsEwsConnector.class);
    private static final MinkConfig minkConfig = MinkConfig.getConfig();
    /**
     * Servlet path used in attachment URLs; the miaps.ews.contentServlet key overrides the default
     * servlet path from the config.
     */
    private static final String ewsContentServlet = minkConfig.get("miaps.ews.contentServlet", minkConfig.getServletPath());
    /**
     * getAttachmentUrl encrypts link payloads with this instance and downloadEwsContents decrypts
     * them with it, so the two paths must stay paired.
     */
    private static final PasswordEncryptor encryptor = minkConfig.getPasswordEncryptorObject();
    /**
     * Fixed base of every attachment URL, computed once at class load; it already carries a query
     * string, so getAttachmentUrl adds further parameters with '&'.
     */
    private static final String urlPrefix = minkConfig.getContentProviderServer() + minkConfig.getServletContextPath() + ewsContentServlet + "?command=ews";
    /**
     * Bean name of an optional BodyConverter looked up through ApplicationContextUtil; when blank,
     * executeBodyConverter leaves message bodies untouched.
     */
    private static final String ewsBodyConverter = minkConfig.get("miaps.ews.bodyConverter");
    
    /**
     * Name of the main data table written right after the status table by most commands.
     */
    private static final String RESULT_TABLE_NM = "results";
    /**
     * Folder display names handed to EwsService.listUserFolder to leave out of the tree; filled
     * once by the static block below.
     */
    private static String[] excludedFolderNames = null;
    static {
        // An unset key yields "", which split turns into a one-element array holding an empty
        // string, so the array is never empty.
        String exFolderNameConfig = minkConfig.get("miaps.ews.excludedFolderName", "");
        String[] exFolders = exFolderNameConfig.split(",");
        // Trims each comma-separated name, e.g. "Junk, Drafts " becomes {"Junk", "Drafts"}.
        for (int i = 0; exFolders != null && i < exFolders.length; i++)
            exFolders[i] = exFolders[i].trim();
        excludedFolderNames = exFolders;
    }
    
    /**
     * Returns null instead of throwing when the service cannot be created, logging the cause;
     * every caller guards its close() call against that null.
     */
    protected EwsService getEwsService(Map<String, String> params) {
        try {
            return EwsService.getEwsService(params);
        } catch (Exception e) {
            log.error("Can not load EWS Service...", e);
            return null;
        }
    }
    
    /**
     * Same null-on-failure contract as getEwsService, for the admin service that loadCalnendars
     * uses to read the public and other calendars.
     */
    protected EwsService getAdminService(Map<String, String> params) {
        try {
            return EwsService.getAdminService(params);
        } catch (Exception e) {
            log.error("Can not load EWS Service...", e);
            return null;
        }
    }
    
    /**
     * Produces the status table every response begins with: a header row, then one value row, e.g.
     * ("S", "") gives errCode\berrMsg\fS\b\f. A null message becomes empty, so the value row still
     * has two fields.
     */
    private String makeResultTable(String errCd, String errMsg) {
        return "errCode" + '\b' +
                "errMsg" + '\f' +
                errCd + '\b' +
                StringUtils.defaultString(errMsg) + '\f';
    }
    
    /**
     * Marks the start of a named table; the following makeRow calls supply its header and data
     * rows, e.g. "attachs" becomes {{{+attachs+}}} followed by the row terminator.
     */
    private void makeTableName(StringBuilder sb, String tableName) {
        sb.append("{{{+").append(tableName).append("+}}}").append('\f');
    }
    
    /**
     * Writes one row: fields joined by '\b', then a '\f' terminator. Null fields become empty
     * strings, so a row always has exactly row.length fields and stays aligned with its header.
     */
    private void makeRow(StringBuilder sb, String... row) {
        for (int i = 0; i < row.length; i++) {
            if (i > 0) sb.append('\b');
            sb.append(StringUtils.defaultString(row[i]));
        }
        sb.append('\f');
    }
    
    /**
     * Trailer written by listEmailResult in continuation mode when EwsResults reports more
     * messages than this chunk holds.
     */
    private void makeMore(StringBuilder sb) {
        sb.append("--- More ---").append('\f');
    }
    
    /**
     * Flag encoding used in every boolean column of the responses.
     */
    private String yn(boolean b) {
        return b ? "Y" : "N";
    }
    
    /**
     * Single-row overload; wraps the row in a list and delegates.
     */
    private StringBuilder makeSuccessResult(String[] colNames, String[] row, boolean bMore) {
        List<String[]> rows = new ArrayList<String[]>();
        rows.add(row);
        return makeSuccessResult(colNames, rows, bMore);
    }
    
    /**
     * With bMore false the output is a full response: status table S, the results table name, the
     * column row, then the data rows. With bMore true the status table and table name are left
     * out, and only the column row and data rows are written.
     */
    private StringBuilder makeSuccessResult(
            String[] colNames, List<String[]> rows, boolean bMore)
    {
        StringBuilder result = new StringBuilder();
        if (!bMore) {
            result
                .append(makeResultTable("S", ""));
            makeTableName(result, RESULT_TABLE_NM);
        }
        makeRow(result, colNames);
        // Rows are written as given; each should have as many fields as colNames for the columns
        // to line up.
        for (String[] row : rows)
            makeRow(result, row);
        
        return result;
    }
    
    /**
     * Streams one attachment for a link built by getAttachmentUrl. The payload is decrypted and
     * split into the user record and the attachment record, the user record is turned back into
     * the parameter map that getEwsService takes, and EwsService.downloadAttachment writes the
     * file to the response. Failures are only logged; nothing is returned to the caller.
     */
    public void downloadEwsContents(
            HttpServletRequest request,
            HttpServletResponse response,
            String content,
            boolean isInline)
    {
        if (log.isTraceEnabled()) log.trace("MiapsEwsConnector.downloadEwsContents() is called...");
        try {
            // If decryption throws, content keeps its incoming value and the split below decides
            // whether it is usable.
            content = encryptor.decrypt(content);
        } catch (Exception e) {
            if (log.isWarnEnabled()) log.warn("Can not decrypt EWS contents={}", content, e);
        }
        
        // At most two parts: the user record and the attachment record; the limit keeps any
        // further separator inside the attachment part.
        String[] contents = content == null ?
                new String[0] : content.split(new String(new byte[]{12}), 2);
        // A payload without the record separator cannot hold both records, so the request is
        // dropped after logging.
        if (contents.length < 2) {
            log.error("EWS Invalid parameter content(c): {}", content);
            return;
        }
        
        if (log.isDebugEnabled()) {
            log.debug("EWS contents[1]:itemInfo={}", contents[1]);
        }
        
        // The limits of 6 and 4 match the field counts getAttachmentUserInfo and getAttachmentUrl
        // write; with a limit, a separator inside the last field (the password or the file name)
        // stays part of that field.
        String[] userInfo = contents[0].split(new String(new byte[]{8}), 6);
        String[] items = contents[1].split(new String(new byte[]{8}), 4);
        
        // Missing trailing fields become empty strings, so the map always has all six keys.
        Map<String, String> params = new HashMap<>();
        params.put("tracelog", userInfo.length > 0 ? userInfo[0] : "");
        params.put("userno", userInfo.length > 1 ? userInfo[1] : "");
        params.put("userid", userInfo.length > 2 ? userInfo[2] : "");
        params.put("groupid", userInfo.length > 3 ? userInfo[3] : "");
        params.put("accountid", userInfo.length > 4 ? userInfo[4] : "");
        params.put("emailpw", userInfo.length > 5 ? userInfo[5] : "");
        
        if (log.isDebugEnabled()) {
            // the mail password is not written to the log
            Map<String, String> logParams = new HashMap<>(params);
            logParams.put("emailpw", "****");
            log.debug("EWS params={}", logParams);
        }
        
        // attachSeq is -1 when the field is absent; a non-numeric value throws
        // NumberFormatException here, before any service exists, so it reaches the caller.
        String emailId = items.length > 0 ? items[0] : null;
        int attachSeq = items.length > 1 ? Integer.parseInt(items[1]) : -1;
        String attachId = items.length > 2 ? items[2] : null;
        // fileNm is only logged; the download call receives emailId, attachSeq and attachId.
        String fileNm = items.length > 3 ? items[3] : null;
        
        if (log.isDebugEnabled()) log.debug("EWS emailId={}, attachSeq={}, attachId={}, fileNm={}"
                , emailId, attachSeq, attachId, fileNm);
        
        EwsService service = getEwsService(params);
        try {
            String fileName = service.downloadAttachment(emailId, attachSeq, attachId, isInline, response);
            if (log.isDebugEnabled()) log.debug("EWS attachment file is downloaded. fileName={}", fileName);
        } catch (Exception e) {
            log.error("Can not execute downloadEwsContents... emailId={}, attachSeq={}, attachId={}, fileNm={}"
                    , emailId, attachSeq, attachId, fileNm, e);
        } finally {
            // Closed even after a failed download; skipped when getEwsService returned null.
            if (service != null) service.close();
        }
    }
    
    /**
     * Returns the whole folder tree as one flat table, parents before their children, each folder
     * named by its full slash-joined path.
     */
    public String listUserFolder(Map<String, String> params, Object connection) {
        if (log.isTraceEnabled()) log.trace("MiapsEwsConnector.listUserFolder() is called... \nparams={}", params);

        EwsService service = getEwsService(params);
        try {
            // excludedFolderNames is passed so the service leaves those folders out of the tree.
            EwsFolder root = service.listUserFolder(excludedFolderNames);
            StringBuilder result = new StringBuilder()
                .append(makeResultTable("S", ""));
            makeTableName(result, RESULT_TABLE_NM);
            // Header for the six fields readSubFolders writes per folder; separator is always "/",
            // matching how folder paths are joined.
            makeRow(result, "folder_id", "folder_name", "separator",
                    "message_count#", "unread_count#",
                    "parent_folder_name");
            
            // The root's own display name seeds the path prefix; when it is blank, top-level
            // folders carry no prefix.
            readSubFolders(result, root, StringUtils.defaultString(root.displayName));
            
            return result.toString();
            
        } catch (Exception e) {
            log.error("Can not execute listUserFolder...", e);
            // e.getMessage() may be null; makeResultTable turns that into an empty message.
            return makeResultTable("E", e.getMessage());
        } finally {
            if (service != null) service.close();
        }
    }

    /**
     * Depth-first, pre-order walk: each folder's row is written before its subfolders. Example: a
     * root named "" with child Inbox containing Work gives rows Inbox (parent "") then Inbox/Work
     * (parent Inbox). Recursion depth equals the depth of the tree.
     */
    private void readSubFolders(StringBuilder result, EwsFolder parent, String parentFolderName) {
        // Null and empty child lists both end the branch.
        if (parent.children == null || parent.children.size() <= 0) {
            return;
        }
        
        for (EwsFolder f : parent.children) {
            // A blank parent path avoids a leading slash on top-level folders.
            String folderName = (StringUtils.isBlank(parentFolderName) ? "" : (parentFolderName + "/"))
                    + f.displayName;
            
            makeRow(result, f.uniqueId, folderName, "/",
                    Integer.toString(f.totalCount),
                    Integer.toString(f.unreadCount),
                    parentFolderName);
            
            readSubFolders(result, f, folderName);
        }
    }
    
    /**
     * Converts a page of messages into the results table. total is the same value on every row,
     * taken from results.totalCount. In continuation mode the "--- More ---" line is added only
     * when the service reports more messages; in full mode it is never added.
     */
    private StringBuilder listEmailResult(EwsResults results, boolean bMore) {
        String total = Integer.toString(results.totalCount);
        String[] colNames = {"email_id", "message_id", "from", "to", "cc", "received_date", "sent_date",
                "subject", "seen", "contain_attach",
                "size#", "total#"};
        List<String[]> rows = new ArrayList<String[]>();
        for (EwsMessage msg : results.results) {
            String size = Integer.toString(msg.size);
            // Twelve values in the same order as colNames; dates go through
            // EwsService.getDateString and booleans through yn.
            rows.add(new String[] {msg.id, msg.messageId, msg.from, msg.displayTo, msg.displayCc,
                    EwsService.getDateString(msg.receivedAt), EwsService.getDateString(msg.sentAt),
                    msg.subject, yn(msg.isRead), yn(msg.hasAttachments), size, total});
        }
        StringBuilder sb = makeSuccessResult(colNames, rows, bMore);
        if (bMore && results.isMoreAvailable) makeMore(sb);
        return sb;
    }
    
    /**
     * Lists one folder's messages. page, rows, pos and partial become -1, 25, 0 and 25 when
     * missing or not numeric (NumberUtils.toInt) and are passed to EwsService.listEmail unchanged.
     */
    public String listEmail(Map<String, String> params, Object connection) {
        if (log.isTraceEnabled()) log.trace("MiapsEwsConnector.listEmail() is called... \nparams={}", params);

        EwsService service = getEwsService(params);
        try {
            String folderId = params.get("folderid");
            String orderTp = params.get("ordertp");
            boolean orderAsc = EwsService.isTrue(params.get("orderasc"));
            int page = NumberUtils.toInt(params.get("page"), -1);
            int rows = NumberUtils.toInt(params.get("rows"), 25);
            int pos = NumberUtils.toInt(params.get("pos"), 0);
            int partial = NumberUtils.toInt(params.get("partial"), 25);
            
            EwsResults results = service.listEmail(folderId, orderTp, orderAsc, page, rows, pos, partial);
            // page <= 0, which includes the default -1, selects continuation output without the
            // status table; a positive page gives the full response. E.g. page=2 yields status,
            // table name and rows, while no page parameter yields only the column row, data rows
            // and an optional more marker.
            return listEmailResult(results, page <= 0).toString();
            
        } catch (Exception e) {
            log.error("Can not execute listEmail...", e);
            return makeResultTable("E", e.getMessage());
        } finally {
            if (service != null) service.close();
        }
    }
    
    /**
     * Returns one message as four tables in fixed order: results (a single row including the
     * body), receiver, attachs and meeting.
     */
    public String detailEmail(Map<String, String> params, Object connection) {
        if (log.isTraceEnabled()) log.trace("MiapsEwsConnector.detailEmail() is called... \nparams={}", params);
        
        EwsService service = getEwsService(params);
        try {
            String emailId = params.get("emailid");
            EwsMessage msg = service.detailEmail(emailId);
            // Inline images are rewritten first, so the body converter receives a body whose cid:
            // references already point at download URLs.
            String body = processInlineImage(params, msg.id, msg.attachments, msg.body);
            body = executeBodyConverter(body);
            String size = Integer.toString(msg.size);
            
            String[] colNames = {"email_id", "message_id", "reply_to", "from", "to", "cc", "received_date", "sent_date",
                        "subject", "seen", "contain_attach",
                        "size#", "body"};
            // Thirteen values in the same order as colNames; replyTo addresses are joined with ",
            // ".
            String[] row = new String[] {
                    msg.id, msg.messageId, listToString(msg.replyTo),
                    msg.from, msg.displayTo, msg.displayCc,
                    EwsService.getDateString(msg.receivedAt), EwsService.getDateString(msg.sentAt),
                    msg.subject, yn(msg.isRead), yn(msg.hasAttachments), size, body};
            
            // Full response (bMore false), so the status table and results name come before this
            // row.
            StringBuilder result = makeSuccessResult(colNames, row, false);
            // The order of these three calls fixes the order of the tables in the output.
            makeReceiverTable(result, msg.toRecipients, msg.ccRecipients, msg.bccRecipients);
            makeAttachsTable(params, result, msg.id, msg.attachments);
            makeMeetingRequest(params, result, msg.meeting);
            
            return result.toString();
            
        } catch (Exception e) {
            log.error("Can not execute detailEmail...", e);
            return makeResultTable("E", e.getMessage());
        } finally {
            if (service != null) service.close();
        }
    }
    
    /**
     * Joins with ", " and no trailing separator, e.g. [a, b] gives "a, b"; an empty list gives "".
     */
    private String listToString(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(s);
        }
        return sb.toString();
    }
    
    /**
     * One row per recipient with its type, to rows first, then cc, then bcc; the header is written
     * even when all three lists are empty.
     */
    private void makeReceiverTable(StringBuilder result,
            List<String> to, List<String> cc, List<String> bcc)
    {
        makeTableName(result, "receiver");
        makeRow(result, "type", "mail");
        for (String a : to)
            makeRow(result, "to", a);
        for (String a : cc)
            makeRow(result, "cc", a);
        for (String a : bcc)
            makeRow(result, "bcc", a);
    }
    
    /**
     * Builds the user record of an attachment link: six fields in the order downloadEwsContents
     * reads them back (tracelog, userno, userid, groupid, accountid, emailpw), each missing value
     * empty, ended by the record terminator. Changing this order without changing the split there
     * would map fields to the wrong keys.
     */
    private String getAttachmentUserInfo(Map<String, String> params) {
        StringBuilder sbUser = new StringBuilder();
        sbUser.append(StringUtils.defaultString(params.get("tracelog"))).append('\b');
        sbUser.append(StringUtils.defaultString(params.get("userno"))).append('\b');
        sbUser.append(StringUtils.defaultString(params.get("userid"))).append('\b');
        sbUser.append(StringUtils.defaultString(params.get("groupid"))).append('\b');
        sbUser.append(StringUtils.defaultString(params.get("accountid"))).append('\b');
        sbUser.append(StringUtils.defaultString(params.get("emailpw"))).append('\f');
        return sbUser.toString();
    }
    
    /**
     * Builds a download link: the user record plus the attachment record (emailId, seq, attachId,
     * fileName) is encrypted, URL-encoded and sent as parameter c. A bare &i flag is added for
     * inline images.
     */
    private String getAttachmentUrl(String emailId, int seq, String attachId,
            String fileName, String userInfo, boolean isInline)
    {
        StringBuilder sbCont = new StringBuilder();
        sbCont.append(emailId).append('\b');
        sbCont.append(Integer.toString(seq)).append('\b');
        sbCont.append(attachId).append('\b');
        sbCont.append(fileName).append('\f');
        
        // downloadEwsContents splits this combined text at the first record terminator, so the
        // user record must come first.
        String content = userInfo + sbCont.toString();
        try {
            content = encryptor.encrypt(content);
        } catch (Exception e) {
            if (log.isWarnEnabled()) log.warn("Can not encrypt EWS Attachment URL.", e);
        }
        
        try {
            // URL-encoding keeps characters of the encrypted text from being read as query syntax.
            content = URLEncoder.encode(content, "UTF-8");
        } catch (Exception e) {
            if (log.isWarnEnabled()) log.warn("Can not encrypt attachment url id, {}...", content, e);
        }
        
        return urlPrefix + "&c=" + content + (isInline ? "&i" : "");
    }
    
    /**
     * Lists downloadable attachments; inline ones are skipped because processInlineImage already
     * puts their links into the body. A blank fileName falls back to name, then to an empty
     * string.
     */
    private void makeAttachsTable(Map<String, String> params, StringBuilder result, String emailId, List<EwsMessage.Attachment> attachs) {
        String userInfo = getAttachmentUserInfo(params);
        
        makeTableName(result, "attachs");
        makeRow(result, "email_id", "attach_seq", "attach_id", "filename", "size", "url");
        for (EwsMessage.Attachment a : attachs) {
            if (a.isInline) continue;
            String fileName = a.fileName;
            if (StringUtils.isBlank(fileName)) fileName = StringUtils.defaultString(a.name);
            String url = getAttachmentUrl(emailId, a.seq, a.id, fileName, userInfo, false);
            
            makeRow(result, emailId, Integer.toString(a.seq), a.id, fileName, Integer.toString(a.size), url);
        }
    }
    
    /**
     * The meeting table and its header are always written, so the table is present even when the
     * message is not a meeting request; a null meeting leaves it without data rows.
     */
    private void makeMeetingRequest(Map<String, String> params, StringBuilder result, EwsMessage.Meeting meeting) {
        makeTableName(result, "meeting");
        makeRow(result, "start", "end", "location", "organizer", "required_attendees", "when", "timezone");
        if (meeting == null) return;
        // when falls back to the start date's toString() if the service gave none.
        makeRow(result, getMeetingDateTime(meeting.start), getMeetingDateTime(meeting.end),
                meeting.location, meeting.organizer,
                arrayToString(meeting.requiredAttendees),
                meeting.when == null ? meeting.start.toString() : meeting.when,
                meeting.timeZone);
    }
    
    /**
     * Formats with the zone name appended; if formatting throws, Date.toString() is used instead.
     */
    private String getMeetingDateTime(Date d) {
        try {
            return EwsService.getDateString(d, "yyyy-MM-dd HH:mm:ss zzz");
        } catch (Exception e) {
            return d.toString();
        }
    }
    
    /**
     * Same joining as listToString, for arrays.
     */
    private String arrayToString(String[] arr) {
        StringBuilder sb = new StringBuilder();
        for (String s : arr) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(s);
        }
        return sb.toString();
    }
    
    /**
     * Replaces every cid:<contentId> reference of an inline attachment with its download URL, with
     * the inline flag set. Attachments without a contentId, and ones whose cid is not in the body,
     * are logged and left alone; non-inline attachments are ignored here and listed by
     * makeAttachsTable instead.
     */
    private String processInlineImage(Map<String, String> params, String emailId, List<EwsMessage.Attachment> attachs, String body) {
        String userInfo = getAttachmentUserInfo(params);
        for (EwsMessage.Attachment a : attachs) {
            if (!a.isInline) continue;
            if (StringUtils.isBlank(a.contentId)) {
                if (log.isWarnEnabled()) log.warn("EWS: Attachment is inline content but contentId is not set. emailId={}, attachId={}", emailId, a.id);
                continue;
            }
            
            String fileName = a.fileName;
            if (StringUtils.isBlank(fileName)) fileName = StringUtils.defaultString(a.name);
            
            String url = getAttachmentUrl(emailId, a.seq, a.id, fileName, userInfo, true);
            String cid = "cid:" + a.contentId;
            
            // The indexOf check only decides whether to warn; replace below rewrites every
            // occurrence, not just the first.
            int pos = body.indexOf(cid);
            if (pos < 0) {
                if (log.isWarnEnabled()) log.warn("EWS: Attachment is inline content but CID is not found in body. emailId={}, attachId={}, cid={}",
                        emailId, a.id, cid);
                continue;
            }
            
            body = body.replace(cid, url);
        }
        
        return body;
    }

    /**
     * Runs the configured BodyConverter bean on non-blank bodies. If the bean is missing, of
     * another type, or convertBody throws, the original body is returned, so a bad setting does
     * not fail detailEmail.
     */
    private String executeBodyConverter(String body) {
        if (StringUtils.isNotBlank(ewsBodyConverter) && StringUtils.isNotBlank(body)) {
            try {
                BodyConverter converter = (BodyConverter) ApplicationContextUtil.getBean(ewsBodyConverter);
                return converter.convertBody(body);
            } catch (Exception e) {
                if (log.isWarnEnabled()) log.warn("[EWS] \"miaps.ews.bodyConverter\" is not set properly...", e);
                return body;
            }
        }
        return body;
    }
    
    public String readEmail(Map<String, String> params, Object connection) {
        if (log.isTraceEnabled()) log.trace("MiapsEwsConnector.readEmail() is called... \nparams={}", params);
        return setReadFlag(params, true);
    }
    
    public String unreadEmail(Map<String, String> params, Object connection) {
        if (log.isTraceEnabled()) log.trace("MiapsEwsConnector.unreadEmail() is called... \nparams={}", params);
        return setReadFlag(params, false);
    }
    
    /**
     * Shared by readEmail and unreadEmail. emailid is a comma-separated list, e.g. "a,b" gives
     * {"a", "b"}; the result table lists the ids returned by the service, one per row, rather than
     * the ids sent.
     */
    private String setReadFlag(Map<String, String> params, boolean read) {
        EwsService service = getEwsService(params);
        try {
            String emailId = params.get("emailid");
            String[] emailIds = emailId.split(",");
            
            String[] resultIds = read ?
                    service.readEmail(emailIds) :
                    service.unreadEmail(emailIds);

            List<String[]> rows = new ArrayList<String[]>();
            for (String id : resultIds)
                rows.add(new String[] {id});
            
            return makeSuccessResult(new String[] {"email_id"}, rows, false).toString();

        } catch (Exception e) {
            log.error("Can not execute setReadFlag(read/unread)...", e);
            return makeResultTable("E", e.getMessage());
        } finally {
            if (service != null) service.close();
        }
    }
    
    /**
     * Same id-list handling as setReadFlag; folderid is passed along with the ids.
     */
    public String removeEmail(Map<String, String> params, Object connection) {
        if (log.isTraceEnabled()) log.trace("MiapsEwsConnector.removeEmail() is called... \nparams={}", params);
        
        EwsService service = getEwsService(params);
        try {
            String folderId = params.get("folderid");
            String emailId = params.get("emailid");
            String[] emailIds = emailId.split(",");
            
            String[] resultIds = service.removeEmail(emailIds, folderId);
            List<String[]> rows = new ArrayList<String[]>();
            for (String id : resultIds)
                rows.add(new String[] {id});
            
            return makeSuccessResult(new String[] {"email_id"}, rows, false).toString();
        
        } catch (Exception e) {
            log.error("Can not execute removeEmail...", e);
            return makeResultTable("E", e.getMessage());
        } finally {
            if (service != null) service.close();
        }
    }
    
    /**
     * tofolderid names the destination folder; the response lists the ids returned by
     * EwsService.moveEmail.
     */
    public String moveEmail(Map<String, String> params, Object connection) {
        if (log.isTraceEnabled()) log.trace("MiapsEwsConnector.moveEmail() is called... \nparams={}", params);
        
        EwsService service = getEwsService(params);
        try {
            String emailId = params.get("emailid");
            String folderId = params.get("tofolderid");
            String[] emailIds = emailId.split(",");
            
            String[] resultIds = service.moveEmail(emailIds == null ? new String[0] : emailIds, folderId);
            List<String[]> rows = new ArrayList<String[]>();
            for (String id : resultIds)
                rows.add(new String[] {id});
            
            return makeSuccessResult(new String[] {"email_id"}, rows, false).toString();
        
        } catch (Exception e) {
            log.error("Can not execute moveEmail...", e);
            return makeResultTable("E", e.getMessage());
        } finally {
            if (service != null) service.close();
        }
    }
    
    /**
     * readattached and readimportance are read as flags with EwsService.isTrue and passed to the
     * service, which decides from them whether the attached and important counts are gathered; all
     * four counts are returned in one row.
     */
    public String getMessageCount(Map<String, String> params, Object connection) {
        if (log.isTraceEnabled()) log.trace("MiapsEwsConnector.getMessageCount() is called... \nparams={}", params);
        
        EwsService service = getEwsService(params);
        try {
            String folderId = params.get("folderid");
            String readAttachedCount = params.get("readattached");
            String readImportantCount = params.get("readimportance");
            
            EwsFolder ewsFolder = service.getMessageCount(folderId,
                    EwsService.isTrue(readAttachedCount),
                    EwsService.isTrue(readImportantCount));
            
            return makeSuccessResult(
                    new String[] {
                            "total_count", "unread_count",
                            "attached_count",
                            "important_count"},
                    new String[] {
                            Integer.toString(ewsFolder.totalCount), Integer.toString(ewsFolder.unreadCount),
                            Integer.toString(ewsFolder.attachedCount),
                            Integer.toString(ewsFolder.importanceCount)},
                    false).toString();
            
        } catch (Exception e) {
            log.error("Can not execute getMessageCount...", e);
            return makeResultTable("E", e.getMessage());
        } finally {
            if (service != null) service.close();
        }
    }
    
    /**
     * Single-row table with one unread_count column for folderid.
     */
    public String getUnreadCount(Map<String, String> params, Object connection) {
        if (log.isTraceEnabled()) log.trace("MiapsEwsConnector.getUnreadCount() is called... \nparams={}", params);
        
        EwsService service = getEwsService(params);
        try {
            String folderId = params.get("folderid");
            
            int unreadCount = service.getUnreadCount(folderId);
            
            return makeSuccessResult(
                    new String[] {"unread_count"},
                    new String[] {Integer.toString(unreadCount)},
                    false).toString();
            
        } catch (Exception e) {
            log.error("Can not execute getUnreadCount...", e);
            return makeResultTable("E", e.getMessage());
        } finally {
            if (service != null) service.close();
        }
    }
    
    /**
     * Same paging parameters and output modes as listEmail, plus search filters. size becomes 0
     * when missing or non-numeric; keyword, readyn, periodfrom and periodto are passed through as
     * strings, and andmode is read as a flag.
     */
    public String searchEmail(Map<String, String> params, Object connection) {
        if (log.isTraceEnabled()) log.trace("MiapsEwsConnector.searchEmail() is called... \nparams={}", params);
        
        EwsService service = getEwsService(params);
        try {
            String folderId = params.get("folderid");
            String orderTp = params.get("ordertp");
            boolean orderAsc = EwsService.isTrue(params.get("orderasc"));
            int page = NumberUtils.toInt(params.get("page"), -1);
            int rows = NumberUtils.toInt(params.get("rows"), 25);
            int pos = NumberUtils.toInt(params.get("pos"), 0);
            int partial = NumberUtils.toInt(params.get("partial"), 25);
            
            String keyword = params.get("keyword");
            int size = NumberUtils.toInt(params.get("size"));
            String readYn = params.get("readyn");
            String from = params.get("periodfrom");
            String to = params.get("periodto");
            String and = params.get("andmode");
            
            EwsResults results = service.searchEmail(folderId, orderTp, orderAsc, page, rows, pos, partial,
                    keyword, size, readYn, from, to, EwsService.isTrue(and));
            return listEmailResult(results, page <= 0).toString();
            
        } catch (Exception e) {
            log.error("Can not execute searchEmail...", e);
            return makeResultTable("E", e.getMessage());
        } finally {
            if (service != null) service.close();
        }
    }
    
    /**
     * Paging and output rules are identical to listEmail; only the service query differs.
     */
    public String listAttachedEmail(Map<String, String> params, Object connection) {
        if (log.isTraceEnabled()) log.trace("MiapsEwsConnector.listAttachedEmail() is called... \nparams={}", params);
        
        EwsService service = getEwsService(params);
        try {
            String folderId = params.get("folderid");
            String orderTp = params.get("ordertp");
            boolean orderAsc = EwsService.isTrue(params.get("orderasc"));
            int page = NumberUtils.toInt(params.get("page"), -1);
            int rows = NumberUtils.toInt(params.get("rows"), 25);
            int pos = NumberUtils.toInt(params.get("pos"), 0);
            int partial = NumberUtils.toInt(params.get("partial"), 25);
            
            EwsResults results = service.listAttachedEmail(folderId, orderTp, orderAsc, page, rows, pos, partial);
            return listEmailResult(results, page <= 0).toString();
            
        } catch (Exception e) {
            log.error("Can not execute listAttachedEmail...", e);
            return makeResultTable("E", e.getMessage());
        } finally {
            if (service != null) service.close();
        }
    }
    
    /**
     * Paging and output rules are identical to listEmail; only the service query differs.
     */
    public String listImportantEmail(Map<String, String> params, Object connection) {
        if (log.isTraceEnabled()) log.trace("MiapsEwsConnector.listImportantEmail() is called... \nparams={}", params);
        
        EwsService service = getEwsService(params);
        try {
            String folderId = params.get("folderid");
            String orderTp = params.get("ordertp");
            boolean orderAsc = EwsService.isTrue(params.get("orderasc"));
            int page = NumberUtils.toInt(params.get("page"), -1);
            int rows = NumberUtils.toInt(params.get("rows"), 25);
            int pos = NumberUtils.toInt(params.get("pos"), 0);
            int partial = NumberUtils.toInt(params.get("partial"), 25);
            
            EwsResults results = service.listImportantEmail(folderId, orderTp, orderAsc, page, rows, pos, partial);
            return listEmailResult(results, page <= 0).toString();
            
        } catch (Exception e) {
            log.error("Can not execute listImportantEmail...", e);
            return makeResultTable("E", e.getMessage());
        } finally {
            if (service != null) service.close();
        }
    }
    
    /**
     * Paging and output rules are identical to listEmail; only the service query differs.
     */
    public String listUnreadEmail(Map<String, String> params, Object connection) {
        if (log.isTraceEnabled()) log.trace("MiapsEwsConnector.listUnreadEmail() is called... \nparams={}", params);
        
        EwsService service = getEwsService(params);
        try {
            String folderId = params.get("folderid");
            String orderTp = params.get("ordertp");
            boolean orderAsc = EwsService.isTrue(params.get("orderasc"));
            int page = NumberUtils.toInt(params.get("page"), -1);
            int rows = NumberUtils.toInt(params.get("rows"), 25);
            int pos = NumberUtils.toInt(params.get("pos"), 0);
            int partial = NumberUtils.toInt(params.get("partial"), 25);
            
            EwsResults results = service.listUnreadEmail(folderId, orderTp, orderAsc, page, rows, pos, partial);
            return listEmailResult(results, page <= 0).toString();
            
        } catch (Exception e) {
            log.error("Can not execute listUnreadEmail...", e);
            return makeResultTable("E", e.getMessage());
        } finally {
            if (service != null) service.close();
        }
    }
    
    /**
     * Sends a new message, a forward or a reply. to, cc and bcc go through toAddressArray so
     * quoted names containing commas stay whole; attachs and unforwardattachs are plain comma
     * lists. importance is used only for new messages, unforwardattachs only for forwards.
     */
    public String sendEmail(Map<String, String> params, Object connection) {
        if (log.isTraceEnabled()) log.trace("MiapsEwsConnector.sendEmail() is called... \nparams={}", params);
        
        EwsService service = getEwsService(params);
        try {
            String subject = params.get("subject");
            String body = params.get("body");
            String from = params.get("from");
            String[] to = toAddressArray(params.get("to"));
            String[] cc = toAddressArray(params.get("cc"));
            String[] bcc = toAddressArray(params.get("bcc"));
            String importance = params.get("importance");
            String[] attachs = toStringArray(params.get("attachs"));
            String sendType = params.get("sendtype");
            String origId = params.get("emailid");
            String[] unforwardAttachs = toStringArray(params.get("unforwardattachs"));
            String sApprovalLine = params.get("sApprovalLine");
            // The approval-line flag lives on the service instance, so it is set before the send
            // call that should see it.
            if("Y".equalsIgnoreCase(sApprovalLine)){
            	service.setApprovalLine(true);
            }
            
            // sendtype matching ignores case; anything other than forward, reply or replyAll,
            // including a missing value, sends a new message.
            if ("forward".equalsIgnoreCase(sendType)) {
                service.sendForwardEmail(subject, body, from, to, cc, bcc, attachs,
                        origId, unforwardAttachs);
                
            } else if ("reply".equalsIgnoreCase(sendType) || "replyAll".equalsIgnoreCase(sendType)) {
                service.sendReplyEmail(subject, body, from, to, cc, bcc, attachs, origId,
                        "replyAll".equalsIgnoreCase(sendType));
                
            } else {
                service.sendNewEmail(subject, body, from, to, cc, bcc, importance, attachs);
            }
            
            // Clears the flag again on the same instance after the send.
            service.setApprovalLine(false);

            // Attachment values are treated as local file paths and deleted after a successful
            // send; if sending throws, this step is skipped and the files are not deleted here.
            if (attachs.length > 0) {
                File[] files = new File[attachs.length];
                for (int i = 0; i < attachs.length; i++)
                    files[i] = new File(attachs[i]);
                MultipartFormData.removeTempFiles(files);
            }
            
            return makeResultTable("S", "");
        
        } catch (Exception e) {
            log.error("Can not execute sendEmail...", e);
            return makeResultTable("E", e.getMessage());
        } finally {
            if (service != null) service.close();
        }
    }
    
    // Rejoins comma-split pieces until they form a complete address, since quoted names may contain commas.
    private String[] toAddressArray(String str) {
        // Blank input gives an empty array, so the send call gets no recipients for that field.
        if (StringUtils.isBlank(str)) return new String[0];
        
        List<String> results = new ArrayList<String>();
        String[] addrs = str.split(",");
        String addr = new String();
        // Quote and angle-bracket positions within the address being assembled; -1 means not found
        // yet. All are reset after each address is emitted.
        int dquote1 = -1;
        int dquote2 = -1;
        int ltpos = -1;
        int gtpos = -1;
        int atpos = -1;
        
        for (int i = 0; i < addrs.length; i++) {
            // Rejoins the next piece with the comma that split removed.
            addr = addr + (addr.length() > 0 ? "," : "") + addrs[i];

            // The opening quote is located once; the closing quote is searched again on each pass
            // because a later piece may bring it.
            if (dquote1 < 0) dquote1 = addr.indexOf("\"");
            if (dquote1 >= 0) dquote2 = addr.indexOf("\"", dquote1 + 1);
            
            // The first < and > are recorded once and not updated on later passes.
            if (ltpos < 0) ltpos = addr.indexOf("<");
            if (gtpos < 0) gtpos = addr.indexOf(">");
            
            atpos = addr.indexOf("@");
            if (atpos > 0 &&
                    (
                            (ltpos >= 0 && gtpos > ltpos)
                            || (dquote1 < 0 && dquote2 < 0)
                            || (dquote1 >= 0 && dquote2 > dquote1)
                    ))
            {
                results.add(addr.trim());
                addr = new String();
                atpos = -1;
                gtpos = -1;
                ltpos = -1;
                dquote2 = -1;
                dquote1 = -1;
            }
        }

        // A trailing piece that never meets the rule, such as one with no @, is dropped, e.g.
        // "abc" gives an empty array.
        return results.toArray(new String[0]);
    }
    
    /**
     * Plain comma split with no trimming; blank input gives an empty array. String.split keeps
     * empty pieces between commas but drops trailing empty ones.
     */
    private String[] toStringArray(String str) {
        if (StringUtils.isBlank(str)) return new String[0];
        return str.split(",");
    }
    
    /**
     * Creates foldername under parentfolderid; success returns only the status table, with no data
     * table.
     */
    public String createFolder(Map<String, String> params, Object connection) {
        if (log.isTraceEnabled()) log.trace("MiapsEwsConnector.createFolder() is called... \nparams={}", params);
        
        EwsService service = getEwsService(params);
        try {
            String parentId = params.get("parentfolderid");
            String name = params.get("foldername");
            
            service.createFolder(parentId, name);
            
            return makeResultTable("S", "");
        
        } catch (Exception e) {
            log.error("Can not execute createFolder...", e);
            return makeResultTable("E", e.getMessage());
        } finally {
            if (service != null) service.close();
        }
    }
    
    public String deleteFolder(Map<String, String> params, Object connection) {
        if (log.isTraceEnabled()) log.trace("MiapsEwsConnector.deleteFolder() is called... \nparams={}", params);
        
        EwsService service = getEwsService(params);
        try {
            String folderId = params.get("folderid");
            
            service.deleteFolder(folderId);
            
            return makeResultTable("S", "");
        
        } catch (Exception e) {
            log.error("Can not execute deleteFolder...", e);
            return makeResultTable("E", e.getMessage());
        } finally {
            if (service != null) service.close();
        }
    }
    
    /**
     * Renames folderid to newname; success returns only the status table.
     */
    public String renameFolder(Map<String, String> params, Object connection) {
        if (log.isTraceEnabled()) log.trace("MiapsEwsConnector.renameFolder() is called... \nparams={}", params);
        
        EwsService service = getEwsService(params);
        try {
            String folderId = params.get("folderid");
            String name = params.get("newname");

            service.renameFolder(folderId, name);
            
            return makeResultTable("S", "");
        
        } catch (Exception e) {
            log.error("Can not execute renameFolder...", e);
            return makeResultTable("E", e.getMessage());
        } finally {
            if (service != null) service.close();
        }
    }
    
    /**
     * Uses no parameter of its own beyond those that build the service.
     */
    public String emptyTrash(Map<String, String> params, Object connection) {
        if (log.isTraceEnabled()) log.trace("MiapsEwsConnector.emptyTrash() is called... \nparams={}", params);
        
        EwsService service = getEwsService(params);
        try {
            service.emptyTrash();
            return makeResultTable("S", "");
        
        } catch (Exception e) {
            log.error("Can not execute emptyTrash...", e);
            return makeResultTable("E", e.getMessage());
        } finally {
            if (service != null) service.close();
        }
    }
    
    public String emptyFolder(Map<String, String> params, Object connection) {
        if (log.isTraceEnabled()) log.trace("MiapsEwsConnector.emptyFolder() is called... \nparams={}", params);
    
        EwsService service = getEwsService(params);
        try {
            String folderId = params.get("folderid");
            service.emptyFolder(folderId);
            return makeResultTable("S", "");
        
        } catch (Exception e) {
            log.error("Can not execute emptyFolder...", e);
            return makeResultTable("E", e.getMessage());
        } finally {
            if (service != null) service.close();
        }
    }
    
    /**
     * Writes the message's raw MIME content and a small info file into MINK_HOME/ewsmails, named
     * userid-userno-timestamp with .msg and .txt extensions, and returns that base path in the
     * message field.
     */
    public String saveMimeMessage(Map<String, String> params, Object connection) {
        if (log.isTraceEnabled()) log.trace("MiapsEwsConnector.saveMimeMessage() is called... \nparams={}", params);
        
        EwsService service = getEwsService(params);
        try {
            String userNo = params.get("userno");
            String userId = params.get("userid");
            String emailId = params.get("emailid");
            
            // Timestamp to the millisecond with literal T and S separators, so saves differ unless
            // they fall in the same millisecond; if formatting fails the name ends with a bare
            // dash.
            String dt = getDateTime(Calendar.getInstance().getTime());
            String fileName = MinkTotalConstants.MINK_HOME + "/ewsmails/"
                    + userId
                    + "-" + userNo
                    + "-" + dt;
            
            File baseDir = new File(MinkTotalConstants.MINK_HOME + "/ewsmails");
            File infoFile = new File(fileName + ".txt");
            File msgFile = new File(fileName + ".msg");
            // userid and userno come straight from the parameters, so both files are checked to
            // resolve inside the ewsmails folder. Example: userid ../x makes the path resolve to
            // MINK_HOME/x-..., which fails the check and returns an E result before anything is
            // written.
            if (!isInsideFolder(baseDir, infoFile) || !isInsideFolder(baseDir, msgFile)) {
                throw new IllegalArgumentException("Invalid mail file name: " + fileName);
            }
            
            // getBytes() uses the platform default charset; lines end with CRLF.
            byte[] info = String.format("userNo=%s\r\nuserID=%s\r\nemailId=%s", userNo, userId, emailId).getBytes();
            FileUtils.writeByteArrayToFile(infoFile, info);
            
            // The info file is already written when the MIME fetch runs, so a failed fetch leaves
            // only the .txt file behind.
            byte[] mime = service.getMimeMessage(emailId);
            FileUtils.writeByteArrayToFile(msgFile, mime);
            
            return makeResultTable("S", fileName + "[.msg, .txt]");
        
        } catch (Exception e) {
            log.error("Can not execute saveMimeMessage...", e);
            return makeResultTable("E", e.getMessage());
        } finally {
            if (service != null) service.close();
        }
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first; the trailing
     * separator keeps a sibling such as ewsmails2 from matching the ewsmails prefix.
     */
    private boolean isInsideFolder(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    private String getDateTime(Date d) {
        try {
            return EwsService.getDateString(d, "yyyyMMdd'T'HHmmss'S'SSS");
        } catch (Exception e) {
            return "";
        }
    }
    
    /**
     * The sendresponse flag is passed to the service unchanged. A false return from the service is
     * reported as an E result with a fixed message rather than as an exception.
     */
    public String acceptMeetingRequest(Map<String, String> params, Object connection) {
        if (log.isTraceEnabled()) log.trace("MiapsEwsConnector.acceptMeetingRequest() is called... \nparams={}", params);
        
        EwsService service = getEwsService(params);
        try {
            String emailId = params.get("emailid");
            boolean sendResponse = EwsService.isTrue(params.get("sendresponse"));
            
            boolean response = service.acceptMeetingRequest(emailId, sendResponse);
            if (response) return makeResultTable("S", "");
            
            return makeResultTable("E", "No response when execute acceptMeetingRequest...");
        
        } catch (Exception e) {
            log.error("Can not execute acceptMeetingRequest...", e);
            return makeResultTable("E", e.getMessage());
        } finally {
            if (service != null) service.close();
        }
    }
    
    /**
     * Same flow as acceptMeetingRequest, with the tentative acceptance call.
     */
    public String acceptTentativelyMeetingRequest(Map<String, String> params, Object connection) {
        if (log.isTraceEnabled()) log.trace("MiapsEwsConnector.acceptTentativelyMeetingRequest() is called... \nparams={}", params);
        
        EwsService service = getEwsService(params);
        try {
            String emailId = params.get("emailid");
            boolean sendResponse = EwsService.isTrue(params.get("sendresponse"));
            
            boolean response = service.acceptTentativelyMeetingRequest(emailId, sendResponse);
            if (response) return makeResultTable("S", "");
            
            return makeResultTable("E", "No response when execute acceptTentativelyMeetingRequest...");
        
        } catch (Exception e) {
            log.error("Can not execute acceptTentativelyMeetingRequest...", e);
            return makeResultTable("E", e.getMessage());
        } finally {
            if (service != null) service.close();
        }
    }
    
    /**
     * Same flow as acceptMeetingRequest, with the decline call.
     */
    public String declineMeetingRequest(Map<String, String> params, Object connection) {
        if (log.isTraceEnabled()) log.trace("MiapsEwsConnector.declineMeetingRequest() is called... \nparams={}", params);
        
        EwsService service = getEwsService(params);
        try {
            String emailId = params.get("emailid");
            boolean sendResponse = EwsService.isTrue(params.get("sendresponse"));
            
            boolean response = service.declineMeetingRequest(emailId, sendResponse);
            if (response) return makeResultTable("S", "");
            
            return makeResultTable("E", "No response when execute declineMeetingRequest...");
        
        } catch (Exception e) {
            log.error("Can not execute declineMeetingRequest...", e);
            return makeResultTable("E", e.getMessage());
        } finally {
            if (service != null) service.close();
        }
    }
    
    /**
     * Unlike the paged list commands, always writes the full response, then appends a counts table
     * with the total and unread counts from the same EwsResults.
     */
    public String listInboxMain(Map<String, String> params, Object connection) {
        if (log.isTraceEnabled()) log.trace("MiapsEwsConnector.listInboxMain() is called... \nparams={}", params);

        EwsService service = getEwsService(params);
        try {
            String orderTp = params.get("ordertp");
            boolean orderAsc = EwsService.isTrue(params.get("orderasc"));
            int rows = NumberUtils.toInt(params.get("rows"), 25);
            
            EwsResults results = service.listInboxMain(orderTp, orderAsc, rows);
            StringBuilder sb = listEmailResult(results, false);
            // The counts table follows the results rows in the same response string.
            makeTableName(sb, "counts");
            makeRow(sb, "total#", "unread#");
            makeRow(sb, Integer.toString(results.totalCount), Integer.toString(results.unreadCount));
            
            return sb.toString();
            
        } catch (Exception e) {
            log.error("Can not execute listEmail...", e);
            return makeResultTable("E", e.getMessage());
        } finally {
            if (service != null) service.close();
        }
    }

    /**
     * Lists only the root's direct children as id/name rows; unlike listUserFolder there is no
     * recursion and no path joining.
     */
    public String listCalnendarFolder(Map<String, String> params, Object connection) {
        if (log.isTraceEnabled()) log.trace("MiapsEwsConnector.listCalnendarFolder() is called... \nparams={}", params);

        EwsService service = getEwsService(params);
        try {
            EwsFolder root = service.listCalendarFolder();
            StringBuilder result = new StringBuilder()
                    .append(makeResultTable("S", ""));
                makeTableName(result, RESULT_TABLE_NM);
                makeRow(result, "folder_id", "folder_name");

            List<EwsFolder> calendarFolders = root.children;
            for (EwsFolder f : calendarFolders) {
                makeRow(result, f.uniqueId, f.displayName);
            }
                
            return result.toString();
        } catch (Exception e) {
            log.error("Can not execute listCalnendarFolder...", e);
            return makeResultTable("E", e.getMessage());
        } finally {
            if (service != null) service.close();
        }
    }

    /**
     * Same output as listCalnendarFolder, for the shared calendar folders the service returns for
     * sharedemailid.
     */
    public String listSharedCalnendarFolder(Map<String, String> params, Object connection) {
        if (log.isTraceEnabled()) log.trace("MiapsEwsConnector.listSharedCalnendarFolder() is called... \nparams={}", params);

        EwsService service = getEwsService(params);
        
        try {
            EwsFolder root = service.listSharedCalendarFolders(params.get("sharedemailid"));
            StringBuilder result = new StringBuilder()
                    .append(makeResultTable("S", ""));
                makeTableName(result, RESULT_TABLE_NM);
                makeRow(result, "folder_id", "folder_name");

            List<EwsFolder> calendarFolders = root.children;
            for (EwsFolder f : calendarFolders) {
                makeRow(result, f.uniqueId, f.displayName);
            }
                
            return result.toString();
        } catch (Exception e) {
            log.error("Can not execute listCalnendarFolder...", e);
            return makeResultTable("E", e.getMessage());
        } finally {
            if (service != null) service.close();
        }
    }
    
    /**
     * Merges appointments from up to three sources into one results table: the user's own
     * calendar, the calendar of publicemail, and the calendars listed in otheremails. The personal
     * load runs first on the user's service; the other two share one admin service.
     */
    public String loadCalnendars(Map<String, String> params, Object connection) {
        if (log.isTraceEnabled()) log.trace("MiapsEwsConnector.loadCalnendars() is called... \nparams={}", params);
        
        try {
            StringBuilder result = new StringBuilder().append(makeResultTable("S", ""));
            makeTableName(result, RESULT_TABLE_NM);
            makeRow(result, "id", "subject", "start", "end", "when", "all_day_event", "recurring",
                    "location", "time_zone", "duration", "meeting",
                    "required_attendees", "optional_attendees", "has_attachments",
                    "body", "folder_name", "email_id");
            
            String fromDate = params.get("fromdate");
            String toDate = params.get("todate");
            // Both dates must be yyyyMMdd; a parse failure or a missing value ends in the outer
            // catch with an E result before any service is created.
            Date from = DateUtils.parseDate(fromDate, new String[]{"yyyyMMdd"});
            Date to = DateUtils.parseDate(toDate, new String[]{"yyyyMMdd"});
            String publicEmail = params.get("publicemail");
            // StringUtils.split drops empty tokens, e.g. "a@x,,b@y" gives two entries and ","
            // gives none.
            String[] otherEmails = params.get("otheremails") == null ?
                    new String[0] : StringUtils.split(params.get("otheremails"), ",");

            EwsService ewsService = null;
            // A failure here is not caught locally, so the whole command returns an E result; the
            // finally still closes the service.
            try {
                 ewsService = getEwsService(params);
                 List<EwsAppointment> personalAppointments = ewsService.loadPersonalCalendars(from, to);
                 makeAppointmentsRow(personalAppointments, result);
            } finally {
                if (ewsService != null) ewsService.close();
            }
            
            // Created lazily on first need, reused for the other-calendar load, then closed once.
            EwsService ewsServiceWithAdmin = null;
            try {
                if (StringUtils.isNotBlank(publicEmail)) {
                    ewsServiceWithAdmin = getAdminService(params);
                    // Errors from the public calendar are only logged, so the personal rows
                    // already written are still returned.
                    try {
                        List<EwsAppointment> publicAppointments = ewsServiceWithAdmin.loadOtherCalendars(from, to, publicEmail);
                        makeAppointmentsRow(publicAppointments, result);
                    } catch (Exception ex) {
                        if (log.isWarnEnabled()) log.warn("Can not load public calendars...\n{}", ex.getMessage());
                    }
                }
                
                // otherEmails is never null here; the length check avoids creating the admin
                // service when the list is empty.
                if (otherEmails != null && otherEmails.length > 0) {
                    if (ewsServiceWithAdmin == null) ewsServiceWithAdmin = getAdminService(params);
                    try {
                        List<EwsAppointment> otherAppointments = ewsServiceWithAdmin.loadOtherCalendars(from, to, otherEmails);
                        makeAppointmentsRow(otherAppointments, result);
                    } catch (Exception ex) {
                        if (log.isWarnEnabled()) log.warn("Can not load other calendars...\n{}", ex.getMessage());
                    }
                }
            } finally {
                if (ewsServiceWithAdmin != null) ewsServiceWithAdmin.close();
            }
            
            return result.toString();
            
        } catch (Exception e) {
            log.error("Can not execute loadCalnendars...", e);
            return makeResultTable("E", e.getMessage());
        }
    }

    /**
     * Writes one 17-field row per appointment in the column order declared in loadCalnendars. Null
     * strings become empty, null Boolean flags become N, and dates are formatted as yyyy/MM/dd
     * HH:mm:ss in the JVM default time zone.
     */
    private void makeAppointmentsRow(List<EwsAppointment> appointments, StringBuilder result) {
        for (EwsAppointment a : appointments) {
            String id = StringUtils.defaultString(a.id);
            String subject = StringUtils.defaultString(a.subject);
            String start = a.start == null ? "" :
                    DateFormatUtils.format(a.start, "yyyy/MM/dd HH:mm:ss");
            String end = a.end == null ? "" : 
                    DateFormatUtils.format(a.end, "yyyy/MM/dd HH:mm:ss");
            String when = StringUtils.defaultString(a.when);
            String allDayEventYn = a.isAllDayEvent != null && a.isAllDayEvent ? "Y" : "N";
            String recurringYn = a.isRecurring != null && a.isRecurring ? "Y" : "N";
            String location = StringUtils.defaultString(a.location);
            String timeZone = StringUtils.defaultString(a.timeZone);
            String duration = getDurationString(a.duration);
            String meetingYn = a.isMeeting != null && a.isMeeting ? "Y" : "N";
            String body = StringUtils.defaultString(a.body);
            String requiredAttendees = StringUtils.defaultString(a.requiredAttendees);
            String optionalAttendees = StringUtils.defaultString(a.optionalAttendees);
            String attachmentYn = a.hasAttachments != null && a.hasAttachments ? "Y" : "N";
            // folder_name and email_id come from personalInfo and tell the rows of the different
            // calendars apart in the merged table.
            String folderName = StringUtils.defaultString(a.personalInfo.name);
            String emailId = StringUtils.defaultString(a.personalInfo.email);
            makeRow(result, id, subject, start, end, when, allDayEventYn, recurringYn,
                    location, timeZone, duration, meetingYn,
                    requiredAttendees, optionalAttendees, attachmentYn, body, folderName, emailId);
        }
    }
    
    /**
     * Fields are printed without zero padding, e.g. 0 days, 1 hour, 5 minutes and 0 seconds give
     * "0d 1h:5m:0s".
     */
    private String getDurationString(EwsAppointment.Duration d) {
        return String.format("%dd %dh:%dm:%ds", d.days, d.hours, d.minutes, d.seconds);
    }
}
