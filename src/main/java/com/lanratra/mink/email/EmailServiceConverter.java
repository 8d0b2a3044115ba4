/*
 * Turns email service results into one delimited text value on an RParam. toRParam picks a
 * converter by the runtime type of the result. Each converter writes a header row and then data
 * rows through makeRow, with '\b' between columns and '\f' after each row. An email detail also
 * appends named tables for receivers, attachments and calendars, each opened by a marker row. The
 * only mutable field is useMore, which only the folder listing reads, to decide whether a trailing
 * "--- More ---" row is written.
 */
package com.lanratra.mink.email;

import com.lanratra.mink.commons.MinkTotalConstants;
import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.commons.util.DateUtil;
import com.lanratra.mink.connector.DataConvertor;
import com.lanratra.mink.core.protocol.RParam;
import com.lanratra.mink.asvc.dto.EmailAccount;
import com.lanratra.mink.email.contents.EmailItem;
import com.lanratra.mink.email.contents.FolderInfo;
import com.lanratra.mink.email.util.CalendarParser;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailServiceConverter implements DataConvertor, MinkTotalConstants {
    private Logger log = LoggerFactory.getLogger(EmailServiceConverter.class);
    /**
     * Volatile, so a value set through setUseMore on one thread is seen by a conversion running on
     * another; while it stays false, no More row is ever written.
     */
    private volatile boolean useMore = false;

    public void setUseMore(boolean useMore) {
        this.useMore = useMore;
    }

    /**
     * The type is set before dispatch, so a null result or a type matched by no branch still
     * leaves the type as "string" and never calls setValue.
     */
    @Override
    public void toRParam(Object result, RParam rparam) throws MinkException {
        rparam.setType("string");

        if (result instanceof EmailAccount[])
            listEmailServerConverter((EmailAccount[]) result, rparam);
        else if (result instanceof FolderInfo[])
            listUserFolderConverter((FolderInfo[]) result, rparam);
        else if (result instanceof EmailItem[])
            listEmailInFolderConverter((EmailItem[]) result, rparam);
        else if (result instanceof EmailItem)
            detailEmailInFolderConverter((EmailItem) result, rparam);
        else if (result instanceof String[])
            listUidConverter((String[]) result, rparam);
        else if (result instanceof String)
            resultStringConverter((String) result, rparam);
    }

    // Columns are separated by '\b', rows are terminated by '\f'.
    private void makeRow(StringBuilder sb, String... row) {
        // The separator goes only between columns, so makeRow(sb, "a", "b") appends "a\bb\f" and a
        // single column appends just "a\f"; a null element is appended by StringBuilder as the
        // text "null".
        for (int i = 0; i < row.length; i++) {
            if (i > 0) sb.append('\b');
            sb.append(row[i]);
        }

        sb.append('\f');
    }

    private void listEmailServerConverter(EmailAccount[] servers, RParam rparam) throws MinkException {
        if (log.isTraceEnabled()) {
            log.trace("EmailServiceConverter.listEmailServerConverter() is called.");
        }
        StringBuilder sb = new StringBuilder();
        makeRow(sb, "account_id", "default_mail", "ms_address", "push", "server_type", "description", "protocol",
                "inbox_name", "inbox_active", "outbox_name", "outbox_active", "sent_name", "sent_active",
                "drafts_name", "drafts_active", "trash_name", "trash_active");

        // defaultString turns each null field into an empty column; the account id is a primitive
        // long, so it always has a value.
        for (EmailAccount s : servers)
            makeRow(sb, Long.toString(s.getAccountId()), StringUtils.defaultString(s.getDefaultMail()),
                    StringUtils.defaultString(s.getMsAddress()), StringUtils.defaultString(s.getPush()),
                    StringUtils.defaultString(s.getServerType()), StringUtils.defaultString(s.getDescription()),
                    StringUtils.defaultString(s.getProtocol()), StringUtils.defaultString(s.getInboxName()),
                    StringUtils.defaultString(s.getInboxActive()), StringUtils.defaultString(s.getOutboxName()),
                    StringUtils.defaultString(s.getOutboxActive()), StringUtils.defaultString(s.getSentName()),
                    StringUtils.defaultString(s.getSentActive()), StringUtils.defaultString(s.getDraftsName()),
                    StringUtils.defaultString(s.getDraftsActive()), StringUtils.defaultString(s.getTrashName()),
                    StringUtils.defaultString(s.getTrashActive()));

        rparam.setValue(sb.toString());
    }

    private void listUserFolderConverter(FolderInfo[] folders, RParam rparam) throws MinkException {
        if (log.isTraceEnabled()) {
            log.trace("EmailServiceConverter.listUserFolderConverter() is called.");
        }
        StringBuilder sb = new StringBuilder();
        makeRow(sb, "folder_name", "separator", "message_count#", "unread_count#", "new_count#", "deleted_count#",
                "important_count#", "attached_count#", "uid_validity#", "parent_folder_name");

        // Folder and parent folder names are appended without defaulting, unlike the string fields
        // in the other converters, while the separator char and the counts always produce text.
        for (FolderInfo f : folders)
            makeRow(sb, f.getFolderName(), Character.toString(f.getSeparator()), Integer.toString(f.getMessageCount()),
                    Integer.toString(f.getUnreadCount()), Integer.toString(f.getNewCount()),
                    Integer.toString(f.getDeletedCount()), Integer.toString(f.getImportantMsgs()),
                    Integer.toString(f.getAttachedMsgs()), Long.toString(f.getUidValidity()), f.getParentFolderName());

        rparam.setValue(sb.toString());
    }

    private void listEmailInFolderConverter(EmailItem[] emails, RParam rparam) throws MinkException {
        if (log.isTraceEnabled()) {
            log.trace("EmailServiceConverter.listEmailInFolderConverter() is called.");
        }

        // A leading page marker item carries the page number in its uid validity.
        int i = 0;
        int mpage = 0;
        // Only a first item whose subject equals the marker is treated as the page item. It is
        // skipped as a data row, and its uid validity, cast from long to int, fills the mpage#
        // column of every row. For example, a marker with uid validity 3 followed by two emails
        // gives two data rows, each ending in "3". Without a marker, mpage is 0 and every item is
        // written.
        if (emails.length > 0 && "[[[PAGE_ITEM]]]".equals(emails[0].getSubject())) {
            mpage = (int) emails[0].getUidValidity();
            i++;
        }
        boolean moreMessages = false;

        StringBuilder sb = new StringBuilder();
        makeRow(sb, "uid", "message_number#", "message_id", "reply_to", "from", "to", "cc", "bcc", "received_date",
                "sent_date", "subject", "seen", "flagged", "folder_path", "contain_attach", "size#",
                "uid_validity#", "more_messages", "total#", "mpage#");

        for (; i < emails.length; i++) {
            EmailItem email = emails[i];
            makeRow(sb, StringUtils.defaultString(email.getUid()), Integer.toString(email.getMessageNumber()),
                    StringUtils.defaultString(email.getMessageId()), StringUtils.defaultString(email.getReplyTo()),
                    StringUtils.defaultString(email.getFrom()), StringUtils.defaultString(email.getTo()),
                    StringUtils.defaultString(email.getCc()), StringUtils.defaultString(email.getBcc()),
                    DateUtil.formatUtc(email.getReceivedDate()), DateUtil.formatUtc(email.getSentDate()),
                    StringUtils.defaultString(email.getSubject()), Boolean.toString(email.isSeen()),
                    Boolean.toString(email.isFlagged()), StringUtils.defaultString(email.getFolderPath()),
                    Boolean.toString(email.isContainAttach()), Integer.toString(email.getSize()),
                    Long.toString(email.getUidValidity()), Boolean.toString(email.isMoreMessages()),
                    Integer.toString(email.getTotal()), Integer.toString(mpage));
            // Overwritten on each pass, so it ends up as the flag of the last written email only;
            // it stays false when there are no data rows.
            moreMessages = email.isMoreMessages();
        }

        // The More row is written only when the setter enabled it and the last email reports more
        // messages.
        if (useMore && moreMessages) {
            sb.append("--- More ---").append('\f');
        }
        rparam.setValue(sb.toString());
    }

    private void detailEmailInFolderConverter(EmailItem email, RParam rparam) throws MinkException {
        if (log.isTraceEnabled()) {
            log.trace("EmailServiceConverter.detailEmailInFolderConverter() is called.");
        }
        StringBuilder sb = new StringBuilder();
        makeRow(sb, "uid", "message_number#", "message_id", "reply_to", "from", "to", "cc", "bcc", "received_date",
                "sent_date", "subject", "seen", "flagged", "folder_path", "contain_attach", "size#",
                "uid_validity#", "body", "attachs");

        makeRow(sb, StringUtils.defaultString(email.getUid()), Integer.toString(email.getMessageNumber()),
                StringUtils.defaultString(email.getMessageId()), StringUtils.defaultString(email.getReplyTo()),
                StringUtils.defaultString(email.getFrom()), StringUtils.defaultString(email.getTo()),
                StringUtils.defaultString(email.getCc()), StringUtils.defaultString(email.getBcc()),
                DateUtil.formatUtc(email.getReceivedDate()), DateUtil.formatUtc(email.getSentDate()),
                StringUtils.defaultString(email.getSubject()), Boolean.toString(email.isSeen()),
                Boolean.toString(email.isFlagged()), StringUtils.defaultString(email.getFolderPath()),
                Boolean.toString(email.isContainAttach()), Integer.toString(email.getSize()),
                Long.toString(email.getUidValidity()), StringUtils.defaultString(email.getBody()),
                StringUtils.defaultString(email.getAttachs()));

        // The extra tables follow the single detail row in a fixed order: receivers, attachments,
        // then one table per calendar.
        makeReceiverTable(sb, email.getTo(), email.getCc(), email.getBcc());
        makeAttachsTable(sb, email.getAttachs());

        List<String> calendars = email.getCalendars();
        if (calendars != null && calendars.size() > 0) {
            int size = calendars.size();
            for (int i = 0; i < size; i++) {
                parseCalendar(sb, calendars.get(i), i);
            }
        }
        rparam.setValue(sb.toString());
    }

    private void makeReceiverTable(StringBuilder sb, String to, String cc, String bcc) {
        sb.append("{{{+receiver+}}}").append('\f');

        sb.append("type").append('\b')
                .append("mail").append('\f');
        // A null or empty "to" still yields one "to" row with an empty mail, because splitting ""
        // gives one empty element. "a@x,b@y" gives two rows, and no trimming is done, so a space
        // after a comma stays in the address.
        String[] arrTo = StringUtils.defaultString(to).split(",");
        for (String t : arrTo)
            sb.append("to").append('\b')
                    .append(t).append('\f');

        // Unlike "to", a null or empty cc adds no rows at all.
        if (cc != null && !"".equals(cc)) {
            String[] arrCc = cc.split(",");
            if (arrCc.length > 0) {
                for (String c : arrCc) {
                    sb.append("cc").append('\b')
                            .append(c).append('\f');
                }
            }
        }

        // Same handling as cc: a null or empty bcc adds no rows.
        if (bcc != null && !"".equals(bcc)) {
            String[] arrBcc = bcc.split(",");
            if (arrBcc.length > 0) {
                for (String b : arrBcc) {
                    sb.append("bcc").append('\b')
                            .append(b).append('\f');
                }
            }
        }
    }

    private void makeAttachsTable(StringBuilder sb, String attachs) {
        sb.append("{{{+attachs+}}}")
                .append('\f');
        sb.append("filename").append('\b')
                .append("size").append('\b')
                .append("url").append('\b')
                .append("idx").append('\f');
        // A blank value still leaves the marker and header rows, with no data rows.
        if (StringUtils.isBlank(attachs)) return;

        // Each JSON value is cast to String, so a number or other non-string value throws. The
        // catch only logs it, and rows already appended before the failure stay in the builder. A
        // missing key appends "null".
        try {
            JSONParser p = new JSONParser();
            JSONArray json = (JSONArray) p.parse(attachs);

            Iterator<?> iter = json.iterator();
            while (iter.hasNext()) {
                JSONObject j = (JSONObject) iter.next();
                String filename = (String) j.get("filename");
                String size = (String) j.get("size");
                String url = (String) j.get("url");
                String idx = (String) j.get("idx");
                sb.append(filename).append('\b')
                        .append(size).append('\b')
                        .append(url).append('\b')
                        .append(idx).append('\f');
            }
        } catch (Exception e) {
            log.error("Can not parse attachs json for email detail content.", e);
        }
    }

    // The first calendar table is "calendar", following ones are "calendar2", "calendar3", ...
    private void parseCalendar(StringBuilder sb, String calendar, int i) {
        try {
            // A zero-based index 0 gives "calendar", and index 1 gives "calendar2", because the
            // suffix is i + 1 and is added only when i > 0.
            String tableNm = new StringBuilder("calendar").append(i > 0 ? i + 1 : "").toString();
            // A parse or conversion failure is logged and only this calendar is skipped; the
            // caller's loop goes on to the next one.
            CalendarParser.CalendarData cal = CalendarParser.parseCalendar(calendar);
            sb.append(cal.toMsv(tableNm));
        } catch (Exception e) {
            log.error("Can not parse calendar attached email body.", e);
        }
    }

    private void listUidConverter(String[] uids, RParam rparam) throws MinkException {
        if (log.isTraceEnabled()) {
            log.trace("EmailServiceConverter.listUidConverter() is called.");
        }
        StringBuilder sb = new StringBuilder();
        makeRow(sb, "uid");

        // Uids are written as given with no defaulting, one column per row.
        for (String uid : uids)
            makeRow(sb, uid);

        rparam.setValue(sb.toString());
    }

    private void resultStringConverter(String result, RParam rparam) throws MinkException {
        if (log.isTraceEnabled()) {
            log.trace("EmailServiceConverter.resultStringConverter() is called.");
        }
        StringBuilder sb = new StringBuilder();
        makeRow(sb, "result");
        // The whole string becomes one data row under the "result" header, so a result holding
        // '\b' or '\f' would add columns or rows.
        makeRow(sb, result);

        rparam.setValue(sb.toString());
    }

}
