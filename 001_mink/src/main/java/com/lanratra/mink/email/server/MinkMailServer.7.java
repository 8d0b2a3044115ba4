package com.lanratra.mink.email.server;

import com.sun.mail.imap.IMAPFolder;
import com.lanratra.mink.commons.MinkTotalConstants;
import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.commons.util.DateUtil;
import com.lanratra.mink.commons.util.MinkContextParam;
import com.lanratra.mink.dao.dto.EmailAccount;
import com.lanratra.mink.email.contents.EmailItem;
import com.lanratra.mink.email.contents.MailPart;
import com.lanratra.mink.email.javamailext.MimeMessageEucKr;
import com.lanratra.mink.email.util.MailConfig;
import com.lanratra.mink.email.util.MailDefine;
import com.lanratra.mink.email.util.MailUtils;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Quota;
import javax.mail.Store;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.search.AndTerm;
import javax.mail.search.FlagTerm;
import javax.mail.search.HeaderTerm;
import javax.mail.search.OrTerm;
import javax.mail.search.SearchTerm;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MinkMailServer implements MinkTotalConstants, MailDefine {
    private Logger log = LoggerFactory.getLogger(MinkMailServer.class);

    private EmailAccount account = null;
    private Store store = null;
   
    private String mimeFilePath = null;

    /**
     * Walks the MIME tree depth-first and numbers every leaf part from index, bodies and inline
     * parts included. An attachment whose number is not in attachsToForward is recorded as a
     * {parent multipart, part} pair. Returns the next unused index.
     */
    private int findAttachToRemove(int index, Multipart mpart, Part part, int[] attachsToForward, ArrayList<Object[]> parentMultipartAndPartToRemove)
        throws MessagingException, IOException
    {
	final String contentType = part.getContentType().toLowerCase();
	String fileName = null;
	String disposition = null;

	try {
		fileName = part.getFileName();
	  disposition = part.getDisposition();
	}
	catch (Exception e) {
		// On failure both fileName and disposition may stay null, so the part falls to the text
		// branch or the default branch.
		log.error( "Can't get filename and disposition from mime message.", e );
	}

        if (part.isMimeType("multipart/*")) {
		Multipart mp = (Multipart) part.getContent();
		int level = 0;
		int count = mp.getCount();
		// For a two-part multipart/alternative only one alternative is walked. If part 0's
		// lowercased content type equals exactly "text/html", only part 0 is visited; otherwise
		// only part 1 is.
		if (count==2 && part.isMimeType("multipart/alternative")) {
			String testType = null;
	    testType = mp.getBodyPart(0).getContentType().toLowerCase();
			if ("text/html".equals(testType))
	    	level = 0;
	      else
	    	level = 1;

	    // This makes the loop run once. For example, level 1 gives count 2, so only i = 1 is
	    // visited.
	    count = level + 1;
		}
		for (int i = level; i < count; i++) {
			index = findAttachToRemove(index, mp, mp.getBodyPart(i), attachsToForward, parentMultipartAndPartToRemove);
		}

		return index;
	}
	else if (fileName == null && part.isMimeType("text/*")) {	// message body, never removed
		return index + 1;
	}
	else if (part.isMimeType("message/rfc822")) {
		try {
			// The nested message is walked with a null parent, so its parts take numbers but are
			// never queued for removal.
			index = findAttachToRemove(index, null, (Part)part.getContent(), attachsToForward, parentMultipartAndPartToRemove);
		} catch(UnsupportedEncodingException uee) {
			// If the nested content cannot be decoded, the whole message/rfc822 part counts as one
			// index.
			return index + 1;
		}
		return index;
	}
	else if ("attachment".equalsIgnoreCase(disposition) || "inline".equalsIgnoreCase(disposition)) {
		if ("attachment".equalsIgnoreCase(disposition)) {
			boolean remainThisAttach = false;
	  	for (int attach : attachsToForward) {
	  		if (attach == index) {
	  			remainThisAttach = true;
	  			break;
	  		}
			}

			if (!remainThisAttach && mpart!=null) {
	  		Object[] o = new Object[2];
	  		o[0] = mpart;
	  		o[1] = (BodyPart)part;
	  		parentMultipartAndPartToRemove.add(o);
	  	}
		}

		return index + 1;
	}
	else if (contentType.indexOf("text/calendar") != -1) {
		return index + 1;
	}

	return index + 1;
    }

    /**
     * Appends one HTML body part holding body, a quoted header and the original text. Returns the
     * original message's parts.
     */
    private List<MailPart> addOriginalMessageText(Multipart mp, Message origMsg, String body) throws MinkException {
    	try {
	        String origSubject = origMsg.getSubject();
	        Date receivedDate = MailUtils.getReceivedDate(origMsg);
	        String from = getFrom(origMsg);
	        String to = getAddress(origMsg, Message.RecipientType.TO);
	        String cc = getAddress(origMsg, Message.RecipientType.CC);
	
	        String origBodyHtml = null;
	        String plainText = null;
	
	        List<MailPart> origMailPartList = getMailParts(origMsg);
	        // The first HTML part wins. Without one, the last text part seen is used.
	        for (MailPart mailPart : origMailPartList) {	
	        	if (mailPart.isHtmlBody()) {
	        		origBodyHtml = (String)mailPart.getPartValue();
	        		break;
	        	} else if (mailPart.isTextBody()) {
	        		plainText = (String)mailPart.getPartValue();
	        	}
	        }
	        
	        String delimiter = printOriginalMessageHeader(origSubject, receivedDate, from, to, cc);
	        if (StringUtils.isNotBlank(origBodyHtml)) {
	        	origBodyHtml = this.changeCharsetUtf8(origBodyHtml);
	        	body = toHtmlText(body) + delimiter + origBodyHtml;
	        } else if (StringUtils.isNotBlank(plainText)) {
	        	body = toHtmlText(body) + delimiter + toHtmlText(plainText);
	        }
			// If neither original body is non-blank, body is added unchanged, without escaping.
			MimeBodyPart bodyPart = toHtmlBodyPart(body, true);
			mp.addBodyPart(bodyPart);
			
			return origMailPartList;
        } catch (Exception e) {
			String errMsg = "Can't parse original message body to forward/reply.";
			log.error(errMsg, e);
			throw new MinkException(-499, errMsg, e);
		}
    }

    private String toHtmlText(String body) {
    	StringBuilder sb = new StringBuilder();
    	// The HTML is escaped first, then "\n" becomes "<br/>\n", and any "\r" is dropped
    	// afterwards. For example "a<b\r\nc" gives "<P>a&lt;b<br/>\nc</P>". A lone "\r" produces
    	// no break.
    	sb.append("<P>").append(StringEscapeUtils.escapeHtml4(body).replaceAll("\n", "<br/>\n").replaceAll("\r", "")).append("</P>");
    	return sb.toString();
    }
    
    private MimeBodyPart toHtmlBodyPart(String body, boolean isAlreadyHtml) throws MinkException {
		try {
			MimeBodyPart bodyPart = new MimeBodyPart();
    	bodyPart.setContent(isAlreadyHtml ? body : toHtmlText(body), "text/html; charset=UTF-8");
    	bodyPart.setHeader("Content-Transfer-Encoding", "base64");
			return bodyPart;
		} catch (Exception e) {
			throw new MinkException("", e);
		}
    }

    private String printOriginalMessageHeader(String subject, Date receivedDate, String from, String to, String cc) {
    	StringBuilder sb = new StringBuilder();
    	sb.append("\n<br/><p>\n========== Original Message ==========<br/>\n");
    	// Null fields print as empty. Each value is HTML-escaped because it goes into markup.
    	sb.append("<b>Subject:</b> ").append(StringEscapeUtils.escapeHtml4(StringUtils.defaultString(subject))).append("<br/>\n");
    	sb.append("<b>Date:</b> ").append(receivedDate==null ? "" : DateUtil.format(receivedDate, "yyyy-MM-dd HH:mm:ss")).append("<br/>\n");
    	sb.append("<b>From:</b> ").append(StringEscapeUtils.escapeHtml4(StringUtils.defaultString(from))).append("<br/>\n");
    	sb.append("<b>To:</b> ").append(StringEscapeUtils.escapeHtml4(StringUtils.defaultString(to))).append("<br/>\n");
    	sb.append("<b>Cc:</b> ").append(StringEscapeUtils.escapeHtml4(StringUtils.defaultString(cc))).append("<br/>\n");
    	sb.append("</p>\n");
    	return sb.toString();
    }

    /**
     * create a folder
     */
    public boolean createFolder(String folderPath) throws MinkException {
	    Folder folder = null;
	    char delimiter = ' ';
        
        try {
			 // The default folder is used only to read the separator and is closed in finally
			 // before the path is created.
			 folder = store.getDefaultFolder();
		     delimiter = folder.getSeparator(); 
        } catch (MessagingException e) {
        	String errMsg = "Can't get folder separator.";
        	log.error(errMsg, e);
        	throw new MinkException(-499, errMsg, e);
        }
        finally {
          closeFolder(folder, false);
        }

        folder = createFolder(folderPath, delimiter);
        return folder != null ? true : false;
    }

    private Folder createFolder(String folderFullName, char delimiter) throws MinkException {
	    // String.split takes a regex, so a backslash separator must be escaped. For example
	    // "A/B/C" with '/' gives ["A","B","C"].
	    String[] folderList = folderFullName.split(delimiter=='\\' ? "\\\\" : new String(new char[] {delimiter}));
	    return this.createSubFolder(folderList, null, 0);
    }
    
    /**
     * Creates folderList[level], then descends into each following name under it. An existing
     * folder counts as created. A failed create at an intermediate level does not stop the
     * descent. The result comes from the last level: that folder, or null if it could not be
     * created.
     */
    private Folder createSubFolder(String[] folderList, Folder parentFolder, int level) throws MinkException {
	    Folder folder = null;	    
	    String currentFolder = folderList[level];
	    if (log.isDebugEnabled()) {
	    	log.debug(new StringBuilder("Folder to be created: ").append(currentFolder).toString());
	    }
	    
	    boolean created = true;
	    try {
	         folder = parentFolder == null ? store.getFolder(currentFolder) : parentFolder.getFolder(currentFolder);
	         if (folder.exists()) {
	        	 if (log.isDebugEnabled()) {
	        		 log.debug(new StringBuilder("Folder is already exists. ").append(currentFolder).toString());	 
	        	 }
	        	 created = true;
	         } else {
	        	 if (log.isInfoEnabled()) {
	            		log.info(new StringBuilder("Create a folder.").append(currentFolder).toString());	 
	            }
	        	 created = folder.create(Folder.HOLDS_MESSAGES | Folder.HOLDS_FOLDERS);
	        	 if (created) {
	        		 log.info(new StringBuilder("Folder is created. ").append(currentFolder).toString());
	        	 } else {
	        		 log.info(new StringBuilder("Can't create folder. ").append(currentFolder).toString());
	        	 }
	         }
	         level++;
	         if (level<folderList.length) {
	        	 return createSubFolder(folderList, folder, level);
	         }
	    } catch(Exception e) {
	    	String errMsg = new StringBuilder("Can't create folder ").append(currentFolder).toString();
	    	log.error(errMsg, e);
	    	throw new MinkException(-499, errMsg, e);
	    }
	    finally {
	      // This finally runs after the recursive call returns, so every level's folder gets
	      // closed.
	      closeFolder(folder, false);
	    }

	    return created ? folder : null;
    }    
	    
	/**
	 * delete a folder.
	 */
	public boolean deleteFolder(String folderPath, boolean recursive) throws MinkException {
		Folder folder = null;

		try {
			folder = store.getFolder(folderPath);
			// A missing folder returns false instead of throwing.
			if (!folder.exists()) {
				if (log.isWarnEnabled()) {
					log.warn(new StringBuilder("Folder is not exists. ").append(folderPath).toString());
				}
				return false;
			}

			if (log.isInfoEnabled()) {
				log.info(new StringBuilder("Delete a folder.").append(folderPath).append(" with recursive ").append(recursive).toString());
			}
			boolean deleted = folder.delete(recursive);
			
			if (deleted) {
				log.info(new StringBuilder("Folder is deleted. ").append(folderPath).toString());
			} else {
				log.info(new StringBuilder("Can't delete folder. ").append(folderPath).toString());
			}

			return deleted;
		} catch (Exception e) {
			String errMsg = new StringBuilder("Can't delete folder ").append(folderPath).toString();
			log.error(errMsg, e);
			throw new MinkException(-499, errMsg, e);
		}

		finally {
			closeFolder(folder, false);
		}
	}
    
    /**
     * listImportantEmailInFolder
     * 
     * @param folderName
     * 
     * Name of folder where they want to search
     * @param page
     *            A page number
     * @param rows
     *            A number of rows
     * @return List of EmailItem
     * @throws MinkException
     */
    public List<EmailItem> listImportantEmailInFolder(String folderName, int page, int rows) throws MinkException {
		if (log.isTraceEnabled()) {
			log.trace("MinkMailServer.listImportantEmailInFolder() is called.");
		}
		
		List<EmailItem> searchResult = new ArrayList<EmailItem>();
		try {
			SearchTerm st = getImportantMsgsTerm();
			// MinkException passes through unchanged. Any other exception is wrapped with code
			// -499.
			searchResult = this.searchFolder(folderName, st, page, rows, false, "listImportantEmailInFolder");
		} catch (MinkException me) {
			throw me;
		} catch (Exception me) {
			final String errMsg = new StringBuilder("Can't search email from folder ").append(folderName).toString();
			log.error(errMsg, me);
			throw new MinkException(-499, errMsg, me);
		}
		return searchResult;
    }
    
    /**
     * listAttachedEmailInFolder
     * 
     * @param folderName
     *            Name of folder where they want to search
     * @param page
     *            A page number
     * @param rows
     *            A number of rows
     * @return List of EmailItem
     * @throws MinkException
     */
    public List<EmailItem> listAttachedEmailInFolder(String folderName, int page, int rows) throws MinkException {
		if (log.isTraceEnabled()) {
			log.trace("MinkMailServer.listAttachedEmailInFolder() is called.");
		}
		List<EmailItem> searchResult = new ArrayList<EmailItem>();
		try {
			SearchTerm st = getAttachedMsgsTerm();
			searchResult = this.searchFolder(folderName, st, page, rows, true);
		} catch (MinkException me) {
			throw me;
		} catch (Exception me) {
			final String errMsg = new StringBuilder("Can't search email from folder ").append(folderName).toString();
			log.error(errMsg, me);
			throw new MinkException(-499, errMsg, me);
		}
		return searchResult;
    }
    
    /**
     * listUnreadEmailInFolder
     * 
     * @param folderName
     * 
     * Name of folder where they want to search
     * @param page
     *            A page number
     * @param rows
     *            A number of rows
     * @return List of EmailItem
     * @throws MinkException
     */
    public List<EmailItem> listUnreadEmailInFolder(String folderName, int page, int rows) throws MinkException {
		if (log.isTraceEnabled()) {
			log.trace("MinkMailServer.listUnreadEmailInFolder() is called.");
		}
		List<EmailItem> searchResult = new ArrayList<EmailItem>();
		try {
			Flags flags = new Flags();
			flags.add(Flags.Flag.SEEN);
			SearchTerm st = new FlagTerm(flags, false);
			searchResult = this.searchFolder(folderName, st, page, rows, false);
		} catch (MinkException me) {
			throw me;
		} catch (Exception me) {
			final String errMsg = new StringBuilder("Can't search email from folder ").append(folderName).toString();
			log.error(errMsg, me);
			throw new MinkException(-499, errMsg, me);
		}
		return searchResult;
    }
    
    private SearchTerm getImportantMsgsTerm() {
    	Flags flags = new Flags();
    	flags.add(Flags.Flag.FLAGGED);
    	SearchTerm termFlag = new FlagTerm(flags, true);
    
    	// HeaderTerm matches a case-insensitive substring, so values such as "1 (Highest)" are
    	// also found.
    	SearchTerm stX_Priority = new OrTerm(new HeaderTerm("X-Priority", "1"),
    			new HeaderTerm("X-Priority", "2"));
    
    	SearchTerm stImportance = new HeaderTerm("Importance", "high");
    
    	SearchTerm term = new OrTerm(stX_Priority, stImportance);
    	// A message matches on any one of X-Priority 1 or 2, Importance high, or the FLAGGED flag.
    	term = new OrTerm(term, termFlag);
    
    	return term;
    }
    
    private SearchTerm getAttachedMsgsTerm() {
        // Only messages carrying this header are found. Messages with attachments but no such
        // header are not listed.
        SearchTerm stXMSHasAttach = new HeaderTerm("X-MS-Has-Attach", "yes");
        return stXMSHasAttach;
    }

    /** Whether the message has a high 'Importance' or an 'X-Priority' of 1 or 2 */
    private boolean hasHeaderImportance(Message msg) {
    	final String importance = MailUtils.getHeader(msg, "Importance");
    	final String x_priority = MailUtils.getHeader(msg, "X-Priority");
    
    	// Unlike the search term, this is an exact comparison, so "1 (Highest)" does not count
    	// here.
    	if ("high".equalsIgnoreCase(importance)) {
    		return true;
    	} else if ("1".equalsIgnoreCase(x_priority)
    			|| "2".equalsIgnoreCase(x_priority)) {
    		return true;
    	}
    	return false;
    }

    /**
     * Remove all of mails in Trash Folder
     * 
     * @param trashFolderName
     * @param uidValidity
     * @return Success count of removing
     * @throws MinkException
     */
    public int emptyTrash(String trashFolderName, String uidValidity) throws MinkException {
    	if (log.isTraceEnabled()) {
    		log.trace("MinkMailServer.emptyTrash() is called.");
    	}
    
    	// A blank name falls back to the account's trash folder.
    	trashFolderName = StringUtils.isNotBlank(trashFolderName) ? trashFolderName
    			: this.account.getTrashName();
    
    	String protocol = this.account.getProtocol();
    	if (protocol == null) {
    		log.error("Invalid protocol configuration.");
    		// A missing protocol returns 0 without throwing.
    		return 0;
    	}
    
    	int successCount = 0;
    	Folder folder = null;
    	try {
    		folder = openFolder(trashFolderName, false);
    		// This runs before any flag is set, so a failed check leaves the trash untouched.
    		checkUidValidity(uidValidity, protocol, folder);
    
    		Message[] messages = folder.getMessages();
    		for (Message message : messages) {
    			if (message == null) {
    				continue;
    			}
    			// Messages are only flagged here. The count is the number of flags set, not
    			// confirmed removals.
    			message.setFlag(Flags.Flag.DELETED, true);
    			successCount++;
    		}
    		return successCount;
    	} catch (MinkException editedEx) {
    		throw editedEx;
    	} catch (Exception e) {
    		String errMsg = "Can not execute emptyTrash.";
    		log.error(errMsg, e);
    		throw new MinkException(-499, errMsg, e);
    	} finally {
    		// This is the only closeFolder call in this class that passes true.
    		closeFolder(folder, true);
    	}
    }
    
    public String reportEmailErr(String folderName, String uid, String uidValidity) throws MinkException {
        return reportEmailErr(folderName, uid, uidValidity, null);
    }
    
    /**
     * Writes the raw message to MINK_HOME/EmailErrReport and returns the file's absolute path. Any
     * failure is logged and returns null instead of throwing.
     */
    public String reportEmailErr(String folderName, String uid, String uidValidity, String msgId) throws MinkException {
		if (log.isTraceEnabled()) {
			log.trace("MinkMailServer.reportErrEmail() is called.");
		}
		BufferedOutputStream output = null;
		Message msg = null;
		
		try {
    		msg = (Message)getEmailMessage(folderName, uid, uidValidity, null, false, false, msgId);
    		
    		// uid and msgId are concatenated, and a blank one contributes nothing.
    		String id = (StringUtils.isNotBlank(uid) ? uid : "") + (StringUtils.isNotBlank(msgId) ? msgId : "");
    		String path = MinkContextParam.MINK_HOME + File.separator + "EmailErrReport";
    		
    		String fileName = this.account.getUserNo() + "-" + this.account.getAccountId() + "-" + folderName + "-" + id + ".msg";
    		// Separators are replaced so the folder name cannot create subdirectories. For example
    		// user 7, account 3, folder "INBOX/Work" and uid "42" give "7-3-INBOX_Work-42.msg".
    		fileName = fileName.replaceAll("/", "_");
    		fileName = fileName.replaceAll("\\\\", "_");
    		File dir = new File(path);
    		if (!dir.exists()) dir.mkdirs();
    		File file = new File(dir, fileName);

    		output = new BufferedOutputStream(new FileOutputStream(file));
    		msg.writeTo(output);
    		
    		return file.getAbsolutePath();
    	} catch (Exception e) {
    		log.error("Can't write email for reporting error.", e);
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (Exception e) {}
			}
			// The message's folder is closed only after the stream, and only if a message was
			// fetched.
			if (msg != null) { 
				Folder folder = msg.getFolder();
				if (folder != null) {
					closeFolder(folder, false);
				}
			}
		}
		return null;
    }
    
    /**
     * Sets the path of the MIME file.
     * 
     * @param mimeFilePath
     */
    public void setMimeFilePath(String mimeFilePath) {
    	this.mimeFilePath = mimeFilePath;
    }
    
    public String getMimeFilePath() {
    	return this.mimeFilePath;
    }

    /**
     * If the message is a single text part whose charset is missing or not utf-8,
     * returns it wrapped in a MimeMessageEucKr; otherwise returns it unchanged.
     * 
     * @param systemMessage
     * @return Message
     */
    private Message checkSinglePartNonUtf8(Message systemMessage) {
    	if (systemMessage instanceof MimeMessageEucKr) {
    		return systemMessage;
    	}
    	if (!MailConfig.getConfig().getUseMimeMessageCharsetChecker()) {
    		return systemMessage;
    	}
    	
    	Message message = systemMessage;
    	try {
	        ContentType contentType = new ContentType(message.getContentType());
			String charset = contentType.getParameter("charset");	            			
		    // Only a top-level text part is checked; multipart messages are returned unchanged.
		    if ("text".equalsIgnoreCase(contentType.getPrimaryType()) && 
		    		(StringUtils.isBlank(charset) || !"utf-8".equalsIgnoreCase(charset))) {
		    	
        		// The wrapper is a new object, so the message number is copied onto it.
        		int msgNumber = message.getMessageNumber(); 
		    	message = new MimeMessageEucKr((MimeMessage)message);
		    	((MimeMessageEucKr)message).setMessageNumber(msgNumber);
		    }
    	}
	    catch (Exception messageEx) {
    		// If the content type cannot be parsed, the original message is returned.
    		if (log.isInfoEnabled()) {
    			log.info("Can not verify Korean-Encoded-Message.", messageEx);
			}
	    }
    	return message;
    }

    /**
	 * searchEmailByHeader 
	 * 
	 * @param folderName Name of folder where they want to search. If it's blank, INBOX is searched.
	 * @param headerNameValuePairs Header Name and Value pairs to search
	 * @param page A page number
	 * @param rows A number of rows
	 * @return List of EmailItem
	 * @throws MinkException
	 */
	public List<EmailItem> searchEmailByHeader(String folderName, List<String[]> headerNameValuePairs, int page, int rows) throws MinkException {
		if (log.isTraceEnabled()) {
			log.trace("MinkMailServer.searchEmailByHeader() is called.");
		}
		
		List<EmailItem> searchResult = new ArrayList<EmailItem>();
		try {
			SearchTerm searchTerm = null;
			// With null or empty pairs nothing is searched and an empty list is returned.
			int termCnt = headerNameValuePairs == null ? 0 : headerNameValuePairs.size();

			if (termCnt > 0) {
				List<SearchTerm> tempTerm = new ArrayList<SearchTerm>();
				for (String[] headerNameValuePair : headerNameValuePairs) {
					// Each pair is {header name, value}. All pairs must match.
					tempTerm.add(new HeaderTerm(headerNameValuePair[0], headerNameValuePair[1]));
				}
				if (tempTerm.size() == 1) {
					searchTerm = tempTerm.get(0);
				} else {
					searchTerm = new AndTerm(tempTerm.toArray(new HeaderTerm[tempTerm.size()]));
				}
				
				// The INBOX default applies only when there are pairs to search.
				folderName = StringUtils.isBlank(folderName) ? "INBOX" : folderName;
				searchResult = this.searchFolder(folderName, searchTerm, page, rows, false);
			}
		} catch (MinkException me) {
			throw me;
		} catch (Exception me) {
			final String errMsg = new StringBuilder("Can not search email from folder ").append(folderName).toString();
			log.error(errMsg, me);
			throw new MinkException(-499, errMsg, me);
		}
		return searchResult;
	}
	
	private String getErrorMsgWithQuota(Message message, Folder folder, String failAttachedFile) {
		// The size stays -1 if it cannot be read.
		int msgsize = -1;
		try {
			msgsize = message.getSize();
		}
		catch (Exception ignore) {}
		
		StringBuilder sb = new StringBuilder();
		try {
		    // A folder that is not an IMAPFolder throws here. The error text is appended instead
		    // of the quota.
		    Quota[] quota = ((IMAPFolder)folder).getQuota();
		    if (quota != null) {	
			    for (Quota q : quota) {
                    sb.append("\nQuotaRoot: ").append(q.quotaRoot);
                    if (q.resources != null) {
                        for (Quota.Resource r : q.resources) {
                            sb.append("\n\tName: ").append(r.name).append(", Limit: ").append(r.limit).append(", Usage: ").append(r.usage);
                        }
                    }
                    else {
                        sb.append(" - no Quota.Resource\n");
                    }
                }
		    }
		}
		catch (Exception quotaEx) {
			sb.append("\nCan not get Quota-").append(quotaEx.getMessage());
		}
		// A null file name prints as "null". Example: "a.pdf, Size: 1024" followed by the quota
		// lines.
		return new StringBuilder(String.valueOf(failAttachedFile)).append(", Size: ").append(msgsize).append(sb.toString()).toString();
	}
	
	/** Returns a header row and one row per quota resource. Rows end with '\f';
	    fields quota_root, err_msg, name, limit and usage are separated by '\b'. */
	public String getQuota(String folder) {
		String mailprotocol = account.getProtocol();
		// For other protocols this returns a plain message, not the table.
		if (!"imap".equalsIgnoreCase(mailprotocol)) {
			final String errMsg = "Quota can be available only in IMAP protocol.";
			log.error(errMsg);
			return "Quota is not available.";
		}

		IMAPFolder imapfolder = null;
		String quotaRoot = null;
		StringBuilder quota_log = new StringBuilder("quota_root\berr_msg\bname\blimit\busage\f");
		try {
			imapfolder = (IMAPFolder) openFolder(folder, true);
			Quota[] quota = imapfolder.getQuota();
			
			if (quota != null) {
				for (Quota q : quota) {
					quotaRoot = q.quotaRoot;
					if (q.resources != null) {
						for (Quota.Resource r : q.resources) {
							// The err_msg field is empty on normal rows. Example:
							// "root\b\bSTORAGE\b1024\b512\f".
							quota_log.append(quotaRoot).append("\b").append("\b").append(r.name).append("\b").append(r.limit).append("\b").append(r.usage).append("\f");
						}
					}
					else {
						quota_log.append(quotaRoot).append("\b").append("No Quota.Resource").append("\b").append("\b").append("\b").append("\f");
					}
				}
			}
		}
		catch (Exception ex) {
			// quotaRoot is still null if the failure came before the first quota, and then appends
			// as "null".
			quota_log.append(quotaRoot).append("\b").append("Can not get Quota - ").append(ex.getMessage()).append("\b").append("\b").append("\b").append("\f");
			// A MinkException is not logged here; other exceptions are.
			if (!(ex instanceof MinkException)) {
				log.error(new StringBuilder("Can not get Quota. folderName=").append(folder).toString(), ex);
			}
		}
		finally {
			if (imapfolder != null) {
				closeFolder(imapfolder, false);
			}
		}

		return quota_log.toString();
	}    
}
