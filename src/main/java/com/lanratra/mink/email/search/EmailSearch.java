/*
 * Declares the mail operations a backend must supply: searching a folder with filters and paging,
 * fetching one message as a JavaMail Message, deleting, moving, and flagging the importance or
 * read state of messages picked by unique id, and naming the sent, deleted and well-known folders.
 * Every method takes a JSON string of backend-specific extra parameters, from which the EWS
 * implementation reads its account and connection settings, and reports failure as MinkException.
 */
package com.lanratra.mink.email.search;

import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.email.contents.EmailItem;

import java.util.List;

import javax.mail.Message;

public interface EmailSearch {
	/*
     * 메일 검색 서비스 인터페이스
     */
    public List<EmailItem> searchEmailList(String folderName, String sender, String receiver, 
            String subject, String body, String size, String read, String periodFrom, 
            String periodTo, String keyword, int page, int rows, String jsonExParams) throws MinkException;

    /*
     * Mime Message를 얻어오는 정보 제공
     */
    public Message getMimeMessage(String folderName, String uniqueId, boolean seen, String jsonExParams) throws MinkException;

    /*
     * Mail을 삭제하는 기능을 수행 함
     */
    public String[] deleteEmailItems(String folderName, String[] uniqueIds, String jsonExParams) throws MinkException;

    /*
     * Mail을 이동하는 기능 수행함.
     * folderName -> toFolderName
     */
    public String[] moveEmailItems(String folderName, String toFolderName, String[] uniqueIds, 
            String jsonExParams) throws MinkException;

    /*
     * 메일 중요도를 변경함.
     */
    public String[] changeEmailImportance(String folderName, String[] uniqueIds, boolean importance, String jsonExParams) throws MinkException;

    /*
     * 메일의 읽음 표시를 변경함.
     */
    public String[] setIsRead(String folderName, String[] uniqueIds, boolean value, String jsonExParams) throws MinkException;
    
    /**
     * These folder-name lookups need nothing but the JSON parameters to pick the account.
     */
    public String getSentItemsFolderName(String jsonExParams) throws MinkException;
    
    public String getDeletedItemsFolderName(String jsonExParams) throws MinkException;
    
    public String[] getWellKnownFolderNames(String jsonExParams) throws MinkException;

}
