/*
 * Connects an email account to the POP3 protocol as a subclass of MinkMailServer. The constructor
 * passes the account up to the superclass. Message UIDs are read through the JavaMail POP3
 * provider's own folder type.
 */
package com.lanratra.mink.email.server;

import com.sun.mail.pop3.POP3Folder;
import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.asvc.dto.EmailAccount;

import java.util.List;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.search.SearchTerm;

/**
 * Declares no fields, so any per-account data this server uses must come through the superclass.
 */
public class MinkPop3Server extends MinkMailServer {

    /**
     * Hands the account straight to the superclass constructor and sets up nothing specific to
     * POP3 here.
     */
    public MinkPop3Server(EmailAccount account) {
        super(account);
    }

    @Override
    protected Message[] getMailMessages2(Folder folder, int pos, int partial, List<Object> outParams) throws MinkException {
        return null;
    }

    @Override
    protected Message[] getMailMessages(Folder folder, int pos, int partial, List<Object> outParams) throws MinkException {
        return null;
    }

    @Override
    protected Message[] getMailMessages(Folder folder, String startUid, String endUid, int rows) throws MinkException {
        return null;
    }

    @Override
    protected Message getMailMessage(Folder folder, String uid) throws MinkException {
        return null;
    }

    @Override
    protected Message[] getMailMessages(Folder folder, String[] uids) throws MinkException {
        return null;
    }

    /**
     * The cast needs a POP3Folder; any other Folder type throws ClassCastException rather than the
     * declared MessagingException.
     */
    @Override
    protected String getUid(Folder folder, Message message) throws MessagingException {
        return ((POP3Folder) folder).getUID(message);
    }

    @Override
    protected Message[] searchFolder(Folder folder, SearchTerm searchTerm) throws MinkException {
        return null;
    }

    @Override
    protected Message getMailMessageByMessageId(Folder folder, String messageId) throws Exception {
        return null;
    }
}
