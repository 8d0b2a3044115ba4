/*
 * Extends JavaMail's MimeMessage so that headers parsed from an input stream are built by
 * InternetHeadersEucKr instead of the stock InternetHeaders, and keeps its own message number. The
 * constructors only forward to the matching MimeMessage constructors; those that read a stream or
 * copy a source message parse it during construction, and that parsing reaches
 * createInternetHeaders.
 */
package com.lanratra.mink.email.javamailext;

import java.io.InputStream;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeMessage;

/**
 * Implementation class for MimeMessage
 * 한글 헤더 처리를 위한 MimeMessage 확장 클래스
 */
public class MimeMessageEucKr extends MimeMessage {

    public MimeMessageEucKr(Folder folder, InputStream is, int msgnum) throws MessagingException {
        super(folder, is, msgnum);
    }

    public MimeMessageEucKr(Folder folder, int msgnum) {
        super(folder, msgnum);
    }

    public MimeMessageEucKr(Folder folder, InternetHeaders headers, byte[] content, int msgnum) throws MessagingException {
        super(folder, headers, content, msgnum);
    }

    public MimeMessageEucKr(MimeMessage source) throws MessagingException {
        super(source);
    }

    public MimeMessageEucKr(Session session, InputStream is) throws MessagingException {
        super(session, is);
    }

    public MimeMessageEucKr(Session session) {
        super(session);
    }

    @Override
    protected InternetHeaders createInternetHeaders(InputStream is) throws MessagingException {
        return new InternetHeadersEucKr(is);
    }

    /**
     * Separate from the number given to the constructors: getMessageNumber returns this field, so
     * it reads -1 until setMessageNumber is called, even when msgnum was passed in.
     */
    int messageNumber = -1;
    
    /**
     * 메시지 번호를 반환 (setMessageNumber로 보관한 값)
     * 
     * @see javax.mail.Message#getMessageNumber()
     * @return 메시지의 순번
     */
    public int getMessageNumber() {
        return messageNumber;
    }
    /**
     * @param messageNumber 설정할 messageNumber.
     */
    public void setMessageNumber(int messageNumber) {
        this.messageNumber = messageNumber;
    }

}
