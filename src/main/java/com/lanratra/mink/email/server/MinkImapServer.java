/*
 * Reads mail from an IMAP folder for MinkMailServer, either as a page counted back from the newest
 * message, as a window between two UIDs, as single or listed UIDs, by search term, or by
 * Message-ID. The paging methods turn their arguments into a 1-based message-number range, fetch
 * it with Folder.getMessages, and then hand the array to the inherited prefetchMessages together
 * with the inherited config's attachment flag. The position-based methods also append the folder's
 * total message count to the caller's outParams list. The class keeps no state of its own beyond
 * its logger, so calls need no set order, but the folder must already be open.
 */
package com.lanratra.mink.email.server;

import com.sun.mail.imap.IMAPFolder;
import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.asvc.dto.EmailAccount;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.search.MessageIDTerm;
import javax.mail.search.SearchTerm;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * IMAP variant of MinkMailServer. Every method casts the given Folder to IMAPFolder, so callers
 * must pass a folder opened from an IMAP store. Read failures surface as MinkException code -407,
 * and a blank single UID surfaces as code -408.
 */
public class MinkImapServer extends MinkMailServer {

    private Logger log = LoggerFactory.getLogger(MinkImapServer.class);

    public MinkImapServer(EmailAccount account) {
        super(account);
    }

    /**
     * Pages backward from the newest message. Out-of-range arguments are clamped instead of
     * rejected, and the total count is reported through outParams whenever the count can be read.
     */
    @Override
    protected Message[] getMailMessages2(Folder f, int pos, int partial, List<Object> outParams) throws MinkException {

        if (log.isTraceEnabled()) {
            log.trace("MinkImapServer.getMailMessages2() is called.");
        }

        Message[] messages = null;
        IMAPFolder folder = (IMAPFolder) f;

        // A negative pos behaves as 0, so pos=-5 still returns the newest page.
        if (pos < 0) {
            pos = 0;
        }
        // A zero or negative page size falls back to a default of 20 messages.
        if (partial <= 0) {
            partial = 20;
        }

        try {
            if (log.isInfoEnabled()) {
                log.info("Before Folder.getMessageCount()...");
            }

            int msgCount = folder.getMessageCount();
            // Added before either empty check, so a caller still learns the total when the folder
            // is empty or pos lies past its end. If getMessageCount throws, nothing is added.
            outParams.add(msgCount);

            if (log.isInfoEnabled()) {
                log.info("After Folder.getMessageCount(): count={}", msgCount);
            }

            // An empty folder returns at once, so prefetchMessages is never called with an empty
            // array.
            if (msgCount <= 0) {
                return new Message[0];
            }

            // Message numbers are 1-based, and the highest number is the newest. With
            // msgCount=100, pos=0 and partial=20, the page is 81..100. With pos=90, startNumber=10
            // and endNumber is clamped from -9 up to 1.
            int startNumber = msgCount - pos;
            // A pos at or beyond the count yields no page. With msgCount=100 and pos=100,
            // startNumber is 0 and an empty array is returned.
            if (startNumber < 1) {
                return new Message[0];
            }
            int endNumber = Math.max(msgCount - pos - partial + 1, 1);

            if (log.isInfoEnabled()) {
                log.info("Getting email messages from IMAP folder {}, startNumber={}, endNumber={}"
                        , new Object[]{folder.getFullName(), startNumber, endNumber});
            }

            // Folder.getMessages takes the lower number first and includes both ends, so the array
            // runs from oldest to newest within the page.
            messages = folder.getMessages(endNumber, startNumber);

            if (log.isInfoEnabled()) {
                log.info("After Folder.getMessages(): messages={}"
                        , (messages == null ? -1 : messages.length));
            }

        } catch (MessagingException e) {
            String msg = new StringBuilder().append("Can not read messages from IMAP folder. - ")
                    .append(folder.getFullName())
                    .toString();
            log.error(msg
                    , e);
            // The folder's full name goes into the message so the log and the exception show which
            // folder failed.
            throw new MinkException(MINK_EMAIL_NOT_READ_FROM_FOLDER, msg, e);
        }

        // Reached with messages still null only if getMessages returned null; the early return
        // above skips prefetching for an empty folder.
        prefetchMessages(folder, messages, "imap", config.isReadAttachYn());

        if (log.isInfoEnabled()) {
            log.info("After prefetchMessages");
        }

        return messages;
    }


    /**
     * Loads every message in the folder and then picks the page by array index. Unlike
     * getMailMessages2, it does not clamp pos or partial, and it appends the total to outParams
     * only after the page has been selected.
     */
    @Override
    @Deprecated
    protected Message[] getMailMessages(Folder f, int pos, int partial, List<Object> outParams) throws MinkException {

        if (log.isTraceEnabled()) {
            log.trace("MinkImapServer.getMailMessages() is called.");
        }

        int total = 0;
        ArrayList<Message> results = new ArrayList<Message>();
        IMAPFolder folder = (IMAPFolder) f;

        try {
            if (log.isInfoEnabled()) {
                log.info("Before Folder.getMessages()...");
            }

            Message[] messages = folder.getMessages();

            if (log.isInfoEnabled()) {
                log.info("After Folder.getMessages(): messages={}"
                        , messages.length);
            }

            // The array length stands in for the message count here, so no separate
            // getMessageCount round trip is made.
            total = messages.length;

            // Index-based, unlike getMailMessages2: with total=100, pos=0 and partial=20, indexes
            // 99 down to 80 are taken, which are messages 100..81.
            int start = total - pos - 1;
            // A pos at or past the total makes start negative. With total=10 and pos=15, start is
            // -6 and end is 0, so the loop never runs and an empty array is returned.
            int end = Math.max(0, start - partial + 1);

            // Walks from the newest index downward, so results first holds the page newest-first.
            // The sort below then reverses that order.
            for (int i = start; i >= end; i--) {
                results.add(messages[i]);
            }

            // On a MessagingException nothing is appended, because this line is skipped before the
            // catch runs.
            outParams.add(total);

            if (log.isInfoEnabled()) {
                log.info("After selecting for response: messages={}"
                        , results.size());
            }

        } catch (MessagingException e) {
            String msg = new StringBuilder().append("Can't read messages from IMAP folder. - ")
                    .append(folder.getFullName())
                    .toString();
            log.error(msg
                    , e);
            throw new MinkException(MINK_EMAIL_NOT_READ_FROM_FOLDER, msg, e);
        }

        int size = results.size();

        // The sort puts the page in message-number order, which matches the ascending order that
        // getMailMessages2 gets straight from Folder.getMessages.
        if (size > 0) {
            // ascending sort
            Collections.sort(results, new Comparator<Message>() {
                @Override
                public int compare(Message o1, Message o2) {
                    int n1 = o1.getMessageNumber();
                    int n2 = o2.getMessageNumber();
                    if(n1 > n2) {
                        return 1;
                    } else if (n1 < n2) {
                        return -1;
                    }
                    return 0;
                }
            });

            if (log.isInfoEnabled()) {
                log.info("After results sorting");
            }

            Message[] resultMessages = results.toArray(new Message[size]);

            prefetchMessages(folder, resultMessages, "imap", config.isReadAttachYn());

            if (log.isInfoEnabled()) {
                log.info("After prefetchMessages");
            }

            return resultMessages;
        } else {
            return new Message[0];
        }
    }

    /**
     * Pages backward between two UIDs, with both boundary messages excluded. At most rows messages
     * are returned. Unlike the position-based methods, nothing is reported through outParams.
     */
    @Override
    protected Message[] getMailMessages(Folder f, String startUid, String endUid, int rows) throws MinkException {

        if (log.isTraceEnabled()) {
            log.trace("MinkImapServer.getMailMessages() is called.");
        }

        Message[] messages = null;
        IMAPFolder folder = (IMAPFolder) f;

        try {
            if (log.isInfoEnabled()) {
                log.info("Before Folder.getMessageCount()...");
            }

            int msgCount = folder.getMessageCount();

            if (log.isInfoEnabled()) {
                log.info("After Folder.getMessageCount(): count={}", msgCount);
            }

            if (msgCount <= 0) {
                return new Message[0];
            }

            if (log.isInfoEnabled()) {
                log.info("Start to get messages from folder...");
            }

            // Zero marks a UID that is absent or unparseable, and both checks below use <= 0 to
            // pick the default boundary.
            long lStartUid = 0;
            long lEndUid = 0;

            // An unparseable UID is logged and treated like a missing one, which means paging from
            // the newest message.
            if (StringUtils.isNotBlank(startUid)) {
                try {
                    lStartUid = Long.parseLong(startUid);
                } catch(Exception e) {
                    if (log.isWarnEnabled()) {
                        log.warn(new StringBuilder().append("Invalid long type: ").append(startUid).toString());
                    }
                }
            }

            if (StringUtils.isNotBlank(endUid)) {
                try {
                    lEndUid = Long.parseLong(endUid);
                } catch (Exception e) {
                    if (log.isWarnEnabled()) {
                        log.warn(new StringBuilder().append("Invalid long type: ").append(endUid).toString());
                    }
                }
            }

            int startNumber = 0;
            int endNumber = 0;

            // With no start UID, the window ends at the newest message.
            if (lStartUid <= 0) {
                startNumber = msgCount;
            } else {
                // Subtracting 1 excludes the startUid message. If it is message 50, paging starts
                // at 49.
                startNumber = getImapMessageNumber(folder, startUid) - 1;
            }

            // With no end UID, the window reaches back rows messages and stops at message 1. With
            // startNumber=49 and rows=20 this gives 30..49. With startNumber=5 it gives 1..5.
            if (lEndUid <= 0) {
                endNumber = Math.max(startNumber - rows + 1, 1);
            } else {
                // A UID that no longer exists makes getImapMessageNumber throw MessagingException,
                // which the catch below turns into the read-failure MinkException.
                endNumber = getImapMessageNumber(folder, endUid);
                // The endUid message is excluded as well. With startNumber=49 and rows=20, an
                // endUid at 40 gives 41..49, while an endUid at 10 is capped to 30..49.
                endNumber = Math.max(endNumber + 1, startNumber - rows + 1);
            }

            if (log.isDebugEnabled()) {
                log.debug(new StringBuilder().
                        append("startNumber: ").append(startNumber).
                        append(", endNumber: ").append(endNumber).toString());
            }
            if (log.isInfoEnabled()) {
                log.info(new StringBuilder().
                        append("Getting email messages from IMAP folder ").append(folder.getFullName()).toString());
            }

            messages = folder.getMessages(endNumber, startNumber);

            if (log.isInfoEnabled()) {
                log.info("After Folder.getMessages(): messages={}"
                        , (messages == null ? -1 : messages.length));
            }

        } catch (MessagingException e) {
            String msg = new StringBuilder().append("Can't read messages from IMAP folder. - ")
                    .append(folder.getFullName())
                    .toString();
            log.error(msg
                    , e);
            throw new MinkException(MINK_EMAIL_NOT_READ_FROM_FOLDER, msg, e);
        }

        // Same prefetch step as getMailMessages2, run on the fetched window with the configured
        // attachment flag.
        prefetchMessages(folder, messages, "imap", config.isReadAttachYn());

        if (log.isInfoEnabled()) {
            log.info("After prefetchMessages");
        }

        return messages;
    }


    /**
     * Maps a UID string to its current message number. A blank uid yields 0, but both callers only
     * reach here after the UID parsed to a positive value.
     */
    private int getImapMessageNumber(IMAPFolder folder, String uid) throws MessagingException {

        if (log.isTraceEnabled()) {
            log.trace("MinkImapServer.getImapMessageNumber() is called.");
        }

        if(StringUtils.isBlank(uid)) {
            return 0;
        }

        // IMAPFolder.getMessageByUID returns null when no message has that UID.
        Message message = folder.getMessageByUID(Long.parseLong(uid));
        // Turning null into MessagingException lets both callers report a vanished UID through
        // their existing catch blocks instead of failing on a null message.
        if (message == null) {
            throw new MessagingException("No message found for UID " + uid);
        }
        return message.getMessageNumber();
    }


    /**
     * Fetches one message by UID. The message is prefetched with attachments always requested, and
     * blank and unreadable UIDs are reported as two different errors.
     */
    @Override
    protected Message getMailMessage(Folder f, String uid) throws MinkException {

        if (log.isTraceEnabled()) {
            log.trace("EmailFolderUtil.getImapMailMessage() is called.");
        }

        IMAPFolder folder = (IMAPFolder) f;
        Message message = null;

        // A non-numeric uid fails in Long.parseLong inside the try, so it is reported as -407
        // rather than -408.
        if (StringUtils.isNotBlank(uid)) {
            try {
                if (log.isInfoEnabled()) {
                    log.info(new StringBuilder().
                            append("Getting message from IMAP folder ").append(f.getFullName()).toString());
                }
                message = folder.getMessageByUID(Long.parseLong(uid));
            } catch (Exception e) {
                String msg = new StringBuilder().append("Can't get message by UID from IMAP folder. - ")
                        .append(folder.getFullName())
                        .toString();
                log.error(msg
                        , e);
                throw new MinkException(MINK_EMAIL_NOT_READ_FROM_FOLDER, msg, e);
            }

            // Passes true where the list methods pass config.isReadAttachYn().
            prefetchMessage(folder, message, "imap", true);

            return message;
        } else {
            // A blank UID never reaches the server; it fails with the invalid-UID code instead of
            // the read-failure code.
            String msg = "Can't get message from IMAPFolder because UID is null or empty value.";
            log.error(msg);
            throw new MinkException(MINK_EMAIL_INVALID_UID, msg);
        }
    }

    /**
     * Fetches a batch of messages by UID. Entries that do not parse are skipped silently. Unlike
     * the other read methods, it does no prefetching.
     */
    @Override
    protected Message[] getMailMessages(Folder f, String[] uids) throws MinkException {

        if (log.isTraceEnabled()) {
            log.trace("EmailFolderUtil.getMailMessages() is called.");
        }

        IMAPFolder folder = (IMAPFolder) f;
        long[] lUids = new long[uids.length];

        int uidIndex = 0;
        for (String uid : uids) {
            try {
                // trim lets entries such as " 42" parse. A null entry throws here, inside the try,
                // and is skipped like any other bad entry.
                lUids[uidIndex] = Long.parseLong(uid.trim());
                // Advances only on success, so the parsed values stay packed at the front of lUids
                // with no gaps.
                uidIndex++;
            } catch(Exception e) {
                continue;
            }
        }

        if(uidIndex < uids.length) {
            // Drops the unused trailing slots left by skipped entries. For uids {"5", "x", "7"},
            // this gives {5, 7}.
            lUids = ArrayUtils.subarray(lUids, 0, uidIndex);
        }

        // When no entry parses, the result is null rather than an exception or an empty array, so
        // callers must check for null.
        if(lUids.length <= 0) {
            log.error("Can't get messages from IMAPFolder because UIDs is null or empty.");
            return null;
        }

        Message[] messages = null;

        try {
            // In JavaMail, the returned array lines up with lUids, and an element is null where no
            // message has that UID.
            messages = folder.getMessagesByUID(lUids);
        } catch (Exception e) {
            String msg = new StringBuilder().append("Can't get messages by UIDs from IMAP folder. - ")
                      .append(folder.getFullName())
                      .toString();
            log.error(msg
                    , e);
            throw new MinkException(MINK_EMAIL_NOT_READ_FROM_FOLDER, msg, e);
        }

        return messages;
    }

    @Override
    protected String getUid(Folder folder, Message message) throws MessagingException {
        // Renders the numeric IMAP UID as a decimal string, the same form that the UID-based
        // methods parse back with Long.parseLong.
        return new StringBuilder().append(((IMAPFolder) folder).getUID(message)).toString();
    }

    /**
     * Runs the search on the server through the folder and returns the matches as given, without
     * prefetching. Any MessagingException becomes the read-failure MinkException.
     */
    @Override
    protected Message[] searchFolder(Folder f, SearchTerm searchTerm) throws MinkException {

        if (log.isTraceEnabled()) {
            log.trace("MinkImapServer.searchFolder() is called.");
        }

        Message[] messages = null;
        IMAPFolder folder = (IMAPFolder) f;

        try {
            if (log.isInfoEnabled()) {
                log.info("Searching emails from IMAP folder...");
            }

            messages = folder.search(searchTerm);

            return messages;

        } catch (MessagingException e) {
            String msg = new StringBuilder().append("Can't search messages from IMAP folder. - ")
                    .append(folder.getFullName())
                    .toString();
            log.error(msg
                    , e);
            throw new MinkException(MINK_EMAIL_NOT_READ_FROM_FOLDER, msg, e);
        }
    }

    /**
     * Looks a message up by its Message-ID header, not by UID, and returns the first match.
     */
    @Override
    protected Message getMailMessageByMessageId(Folder folder, String messageId) throws Exception {
        if (log.isTraceEnabled()) {
            log.trace("MinkImapServer.getMailMessageByMessageId() is called.");
        }

        SearchTerm term = new MessageIDTerm(messageId);
        Message[] messages = null;
        try {
            if (log.isInfoEnabled()) {
                log.info(new StringBuilder().
                        append("Getting message from IMAP folder ").append(folder.getFullName()).
                        append(", messageId : ").append(messageId).toString());
            }
            // A search that fails with MessagingException is logged with the folder's short name
            // and rethrown as it is, not wrapped like in the other methods.
            messages = folder.search(term);
            // An empty result is turned into an exception, so the messages[0] access below is only
            // reached with at least one match.
            if(messages == null || messages.length <= 0) {
                // Built with only a message, without the error-code constants that the other
                // failures carry.
                throw new MinkException(new StringBuilder().append("Can't read email from folder ").append(folder.getFullName()).toString());
            }
        } catch (MessagingException e) {
            log.error(new StringBuilder()
                    .append("Can't read email from folder ").append(folder.getName()).append("\n")
                    .append(e.getMessage())
                    .toString(), e);
            throw e;
        }
        // When several messages share one Message-ID, only the first entry of the search result is
        // returned.
        return messages[0];
    }
}
