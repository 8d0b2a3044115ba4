package com.lanratra.mink.email.server;

import com.sun.mail.imap.IMAPFolder;
import com.lanratra.mink.commons.MinkTotalConstants;
import com.lanratra.mink.commons.encryption.PasswordEncryptor;
import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.commons.util.ApplicationContextUtil;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.core.protocol.ProtocolEncryptorHelper;
import com.lanratra.mink.dao.dto.EmailAccount;
import com.lanratra.mink.email.contents.EmailAttach;
import com.lanratra.mink.email.contents.MailPart;
import com.lanratra.mink.email.search.EmailSearch;
import com.lanratra.mink.email.search.ews.EwsUtils;
import com.lanratra.mink.email.util.InlineImageController;
import com.lanratra.mink.email.util.MailConfig;
import com.lanratra.mink.email.util.MailDefine;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Store;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a base class for other email protocols such as POP3, IMAP4, etc.
 * 
 */
public abstract class MinkMailServer implements MinkTotalConstants, MailDefine {
	private Logger log = LoggerFactory.getLogger(MinkMailServer.class);

	protected MailConfig config = null;

	private EmailAccount account = null;
	private Store store = null;

	private static boolean moveCommandAllowed = true;

	/**
	 * meta tag의 charset을 UTF-8로 바꾼다.
	 * 
	 * @param html
	 * @return
	 */
	private String changeCharsetUtf8(String html) {
		int startPos = 0;
		int charsetPos = 0;
		int metaPos = 0;
		while (true) {
			metaPos = html.indexOf("<meta", startPos);
			if (metaPos < 0) {
				return html; // 찾지 않아 바로 리턴.
			}
			int metaEnd = html.indexOf(">", metaPos + 1);
			if (metaEnd < 0) {
				return html; // meta tag is not closed.
			}
			if (metaEnd <= metaPos + 5) {
				startPos = metaEnd+1;
				continue; // 없어 다음 meta 부터 찾도록 한다.
			}
			charsetPos = html.indexOf("charset=", metaPos + 1);
			if (charsetPos <= metaPos || charsetPos >= metaEnd) {
				startPos = metaEnd+1;
				continue; // 없어 다음 meta 부터 찾도록 한다.
			}
			int charsetEnd = html.indexOf("\"", charsetPos);
			if (charsetEnd < 0) {
				charsetEnd = html.indexOf("'", charsetPos);
				if (charsetEnd < 0)
					charsetEnd = metaEnd;
			}
			if (charsetEnd > charsetPos) {
				// 발견하였다.!!
				return html.substring(0, charsetPos + 8) + "UTF-8" + html.substring(charsetEnd);
			}
			startPos = metaEnd+1;
		}
	}

	/**
	 * Encrypt byte array and return base64 encoded string
	 * 
	 * @param contents
	 * @return
	 */
	private String encryptBody(byte[] contents) {
		try {
			byte[] b = ProtocolEncryptorHelper.encrypt(contents);
			return new String(Base64.encodeBase64(b));
		} catch (Exception e) {
			log.error("Email body can't be encrypted with ProtocolEncryptor.");
			return "";
		}
	}

	private String getOriginalBodyUrl(String attachIndex, boolean isInnerXml, String folderPath, String uid,
			String uidValidity, boolean isAttach) throws MinkException {

		StringBuffer sb = new StringBuffer();

		PasswordEncryptor encryptor = MinkConfig.getConfig().getPasswordEncryptorObject();
		String encoding = MinkConfig.getConfig().getDefaultEncoding();

		long userNo = account.getUserNo();
		String emailPw = account.getMsPassword();
		long accountId = account.getAccountId();

		String userAccount = userNo + "-" + accountId;

		try {
			MinkConfig config = MinkConfig.getConfig();
			sb.append(config.getServletContextPath() + config.getServletPath());
			sb.append("?command=email");
			sb.append("&");
			if (isInnerXml)
				sb.append("amp;amp;");
			sb.append("AUTH=");
			if (isAttach){
				sb.append(encryptor.encrypt(uid));
			}else{
				sb.append(URLEncoder.encode(encryptor.encrypt(uid), encoding));
			}
			sb.append("&");
			if (isInnerXml)
				sb.append("amp;amp;");
			sb.append("USER=");
			if (isAttach){
				sb.append(userAccount);
			}else{
				sb.append(URLEncoder.encode(userAccount, encoding));
			}
			if (StringUtils.isNotBlank(emailPw)) {
				sb.append("&");
				if (isInnerXml)
					sb.append("amp;amp;");
				sb.append("P=");
				if (isAttach){
					sb.append(encryptor.encrypt(emailPw));
				}else{
					sb.append(URLEncoder.encode(encryptor.encrypt(emailPw), encoding));
				}
			}
			sb.append("&");
			if (isInnerXml)
				sb.append("amp;amp;");
			sb.append("F=");
			if (isAttach){
				sb.append(encryptor.encrypt(folderPath));
			}else{
				sb.append(URLEncoder.encode(encryptor.encrypt(folderPath), encoding));
			}
			sb.append("&");
			if (isInnerXml)
				sb.append("amp;amp;");
			sb.append("V=");
			if (isAttach){
				sb.append(uidValidity);
			}else{
				sb.append(URLEncoder.encode(uidValidity, encoding));
			}
			sb.append("&");
			if (isInnerXml)
				sb.append("amp;amp;");
			sb.append("INDEX=");
			if (isAttach){
				sb.append(attachIndex);
			}else{
				sb.append(URLEncoder.encode(attachIndex, encoding));
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new MinkException(-1, e.getMessage(), e);
		}
		// the password parameter is masked in the log
		if (log.isInfoEnabled())
			log.info("Original body url: " + sb.toString().replaceAll("P=[^&]*", "P=****"));
		return sb.toString();
	}

	/**
	 * Get the email attachs json.
	 * 
	 * @param attachs
	 * @return
	 * @throws MinkException
	 */
	private String getAttachsJson(List<EmailAttach> attachs) throws MinkException {
		if (attachs == null)
			return "";

		StringBuilder sb = new StringBuilder("[\n");

		EmailAttach a = null;
		String fileName = null;
		int fileSize = -1;
		String attachIndex = null;
		String folderPath = null;
		String uid = null;
		String uidValidity = null;
		String url = null;
		boolean isInnerXml = false;

		int size = attachs.size();
		for (int i = 0; i < size; i++) {
			a = attachs.get(i);
			fileName = a.getFileName();
			fileSize = a.getSize();
			attachIndex = a.getAttachIndex();
			folderPath = a.getFolderPath();
			uid = a.getUid();
			uidValidity = a.getUidValidity();
			url = (config.isUsingFullAttachUrl() ? MinkConfig.getConfig().getContentProviderServer() : "")
					+ getOriginalBodyUrl(attachIndex, isInnerXml, folderPath, uid, uidValidity, true);
			if ("0".equals(attachIndex))
				attachIndex = "10000";

			if (i != 0)
				sb.append(",\n");

			sb.append("\t{\n");
			sb.append("\t\t\"filename\": \"").append(StringEscapeUtils.escapeJson(fileName)).append("\",\n");
			sb.append("\t\t\"size\": \"").append(fileSize).append("\",\n");
			sb.append("\t\t\"url\": \"").append(url).append("\",\n");
			sb.append("\t\t\"idx\": \"").append(attachIndex).append("\"\n");
			sb.append("\t}");
		}
		sb.append("\n]");
		if (log.isDebugEnabled())
			log.debug("Email attachs = \n" + sb.toString());
		return sb.toString();
	}

	/**
	 * Download an email message or attachment to a http servlet response
	 * outputstream.
	 * 
	 * @param request
	 * @param response
	 * @param folderPath
	 * @param uid
	 * @param uidValidity
	 * @param attachIdx
	 * @throws MinkException
	 */
	public void downloadEmailContent(HttpServletRequest request, HttpServletResponse response, String folderPath,
			String uid, String uidValidity, int attachIdx) throws MinkException {
		if (log.isTraceEnabled())
			log.trace("MinkMailServer.downloadAttachment() is called.");

		List<MailPart> resultType = new ArrayList<MailPart>();
		List<MailPart> parts = null;
		if (config.isCacheMessage()) {
			Object emailItem = readCachedEmail(folderPath, uid, uidValidity, resultType, false);
			if (emailItem != null)
				parts = (List<MailPart>) emailItem;
		}
		
		InputStream in = null;
		OutputStream out = null;
		Folder folder = null;
		try {
			if (parts == null) { //not found in cache..
				String messageId = null;
				try {
					if (StringUtils.isNotBlank(uid))
						Long.parseLong(uid);
				} catch (Exception e) { // message-id가 왔을 경우를 대비...
					// uid가 아닌 string임!!
					messageId = uid;
					uid = null;
				}
				folder = openFolder(folderPath, true);
				Object emailItem = readMessageFromFolder(folderPath, folder, uid, uidValidity, resultType, false, false, messageId);
				if (emailItem == null) {
					String msg = "Can't read email message from mail server.";
					log.error(msg);
					throw new MinkException(-499, msg);
				}
				parts = (List<MailPart>) emailItem;
			}
			
			MailPart part = findPart(parts, attachIdx);

			if (part == null) {
				String msg = "The email doesn't have attachments with index " + attachIdx;
				log.error(msg);
				throw new MinkException(-499, msg);
			}

			in = part.getDataHandler().getInputStream();
			out = response.getOutputStream();
			String fileName = part.getFileName();
			if (fileName == null) { // body(or html)일 경우..
				byte[] contents = IOUtils.toByteArray(in);

				String contentType = part.getContentType();
				if (contentType == null) {
					response.setContentType("text/plain; charset=UTF-8");
					fileName = "EmailMessage.txt";
				}else{
					String lowerContentType = contentType.toLowerCase();
					if (lowerContentType.indexOf("text/plain") >= 0) {
						response.setContentType("text/plain;charset=UTF-8");
						fileName = "EmailMessage.txt";
					} else if (lowerContentType.indexOf("text/html") >= 0) { 
						//내부에 첨부 이미지를 위한 작업...
						contents = checkInlineImage(request, contents, parts);
						fileName = "EmailMessage.html";
					}
					response.setContentType(contentType);
				}
				response.setHeader("Content-Disposition", " filename=\"" + fileName + "\"");
				response.setContentLength(contents.length);
				if (log.isDebugEnabled())
					log.debug("filename: "+ fileName);
				IOUtils.write(contents, out);
			} else {
				// attachment
				response.setContentType("application/x-octetstream");
				// UTF-8은 아래와 같이 디코딩 후 다시 인코딩 해야한다.
				fileName = javax.mail.internet.MimeUtility.decodeText(fileName);
				if (log.isDebugEnabled())
					log.debug("filename: "+ fileName);
				fileName = javax.mail.internet.MimeUtility.encodeText(fileName, "UTF-8", "B");
				if (log.isDebugEnabled())
					log.debug("EncodedFilename:"+ fileName);	

				response.setHeader("Content-Disposition", "attachment;filename=\"" + fileName
						+ "\"");

				IOUtils.copy(in, out);
			}
			out.flush();
		} catch (MinkException e) {
			throw e;
		} catch (Exception e) {
			String msg = "Can't read email from folder " + folderPath;
			log.error(msg, e);
			throw new MinkException(-499, msg, e);
		} finally {
			if (folder != null)
				closeFolder(folder, false);
			try {
				out.close();
			} catch (Exception e) {
				if (log.isWarnEnabled())
					log.warn(e.getMessage(), e);
			}
			try {
				in.close();
			} catch (Exception e) {
				if (log.isWarnEnabled())
					log.warn(e.getMessage(), e);
			}
		}
	}

	/**
	 * Find the MailPart with the given index.
	 * 
	 * @param parts
	 * @param attachmentIndex
	 * @return the found part, or null if none matches.
	 */
	private MailPart findPart(List<MailPart> parts, int attachmentIndex) {
		for (MailPart part : parts) {
			if (part.getIndex() == attachmentIndex)
				return part;
		}
		return null;
	}
	
	//inline image 에 대한 처리를 한다.
	private byte[] checkInlineImage(HttpServletRequest request, byte[] contents, List<MailPart> parts) {
		String queryString = request.getQueryString();
		queryString= queryString.substring(0, queryString.lastIndexOf("=") + 1);
		MinkConfig config = MinkConfig.getConfig();
		String imageUrlPrefix = config.getContentProviderServer() + config.getServletContextPath() + config.getServletPath() + "?" + queryString;
		InlineImageController imageController = new InlineImageController();
		List<?> urls = imageController.getImageUrlInfos(contents);
		if (urls != null && urls.size() > 0) {
			contents = imageController.convertInlineImageUrl(imageUrlPrefix, contents, parts, urls);
		}
		return contents;
	}
					

	/**
	 * Mark emails as read.
	 * 
	 * @param folderName
	 * @param uids
	 * @param uidValidity
	 * @return
	 * @throws MinkException 
	 */
	public String[] readEmailInFolder(String folderName, String[] uids, String uidValidity) throws MinkException {
		return readEmailInFolder(folderName, uids, uidValidity, true);
	}

	public String[] readEmailInFolder(String folderName, String[] uids, String uidValidity, boolean value) throws MinkException{
		if (log.isTraceEnabled())
			log.trace("MinkMailServer.readEmailInFolder() is called.");
		//EWS 확인...
		if (uids[0].startsWith("[ews-id]")) {
			String beanName = MailConfig.getConfig().getMailSearchBean();
			EmailSearch emailSearchService = (EmailSearch) ApplicationContextUtil.getBean(beanName);
			String jsonExParams = EwsUtils.getJsonExParams(account);
			return emailSearchService.setIsRead(folderName, uids, value, jsonExParams);
		}else{
			return setEmailFlagInFolder(folderName, uids, uidValidity, Flags.Flag.SEEN, value);
		}
	}

	public String[] starEmailInFolder(String folderName, String[] uids, String uidValidity, boolean value) throws MinkException{
		if (log.isTraceEnabled())
			log.trace("MinkMailServer.starEmailInFolder() is called.");
		//EWS 확인...
		if (uids[0].startsWith("[ews-id]")) {
			String beanName = MailConfig.getConfig().getMailSearchBean();
			EmailSearch emailSearchService = (EmailSearch) ApplicationContextUtil.getBean(beanName);
			String jsonExParams = EwsUtils.getJsonExParams(account);
			return emailSearchService.changeEmailImportance(folderName, uids, value, jsonExParams);
		}else{
			return setEmailFlagInFolder(folderName, uids, uidValidity, Flags.Flag.FLAGGED, value);
		}
	}

	/**
	 * Remove emails. If the account is configured for using a trash folder,
	 * move them to the trash folder, otherwise delete directly.
	 * 
	 * @param folderName
	 * @param uids
	 * @param uidValidity
	 * @return
	 * @throws MinkException
	 */
	public String[] removeEmailFromFolder(String folderName, String[] uids, String uidValidity) throws MinkException{
		return removeEmailFromFolder(folderName, uids, uidValidity, null);
	}
	/**
	 * Remove emails.
	 * @param folderName
	 * @param uids
	 * @param uidValidity
	 * @param trashFolderName
	 * @return
	 * @throws MinkException
	 */
	public String[] removeEmailFromFolder(String folderName, String[] uids, String uidValidity, String trashFolderName) throws MinkException{
		if (log.isTraceEnabled())
			log.trace("MinkMailServer.removeEmailFromFolder() is called.");
		//EWS 확인...
		if (uids[0].startsWith("[ews-id]")) {
			String beanName = MailConfig.getConfig().getMailSearchBean();
			EmailSearch emailSearchService = (EmailSearch) ApplicationContextUtil.getBean(beanName);
			String jsonExParams = EwsUtils.getJsonExParams(account);
			return emailSearchService.deleteEmailItems(folderName, uids, jsonExParams);
		}
		String trashName = getEwsFolderName("trash", trashFolderName, account.getTrashName());
		String trashActive = account.getTrashActive();
		if ("Y".equalsIgnoreCase(trashActive)) {
			if (StringUtils.isBlank(trashName)) {
				String msg = "TRASH folder is not set.";
				log.error(msg);
				throw new MinkException(-499, msg);
			}else{
				if (trashName.equalsIgnoreCase(folderName)) {
					return setEmailFlagInFolder(folderName, uids, uidValidity,
							Flags.Flag.DELETED, true);
				} else {
					return moveEmailToFolder(folderName, uids, uidValidity,
							trashName);
				}
			}
		} else {
			return setEmailFlagInFolder(folderName, uids, uidValidity,
					Flags.Flag.DELETED, true);
		}
	}

	private String getEwsFolderName(String type, String default1, String default2) throws MinkException {
		String ewsFolderName = null;
		if (StringUtils.isNotBlank(default1)) {
			ewsFolderName = default1;
		} else {
			String beanName = MailConfig.getConfig().getMailSearchBean();
			if (StringUtils.isBlank(beanName)) {
				ewsFolderName = default2;
			} else {
				EmailSearch emailSearchService = (EmailSearch) ApplicationContextUtil.getBean(beanName);
				if (emailSearchService == null) {
					ewsFolderName = default2;
				} else {
					String jsonExParams = EwsUtils.getJsonExParams(account);
					if ("trash".equalsIgnoreCase(type))
						ewsFolderName = emailSearchService.getDeletedItemsFolderName(jsonExParams);
					else if ("sent".equalsIgnoreCase(type))
						ewsFolderName = emailSearchService.getSentItemsFolderName(jsonExParams);
					if (log.isDebugEnabled())
						log.debug("EWS FolderName for " + type + " = " + ewsFolderName);
				}
			}
		}
		return ewsFolderName;
	}

	/**
	 * Move emails to the given folder.
	 * 
	 * @param folderName
	 * @param uids
	 * @param uidValidity
	 * @param toFolderName
	 * @return
	 * @throws MinkException
	 */
	public String[] moveEmailToFolder(String folderName, String[] uids, String uidValidity, String toFolderName) throws MinkException {
		if (log.isTraceEnabled())
			log.trace("MinkMailServer.moveEmailToFolder() is called.");
		//EWS 확인...
		if (uids[0].startsWith("[ews-id]")) {
			String beanName = MailConfig.getConfig().getMailSearchBean();
			EmailSearch emailSearchService = (EmailSearch) ApplicationContextUtil.getBean(beanName);
			String jsonExParams = EwsUtils.getJsonExParams(account);
			return emailSearchService.moveEmailItems(folderName, toFolderName, uids, jsonExParams);
		}else{
			String protocol = account.getProtocol();
			if (protocol == null) {
				log.error("Invalid protocol configuration.");
				return new String[0];
			}
			Folder folder = null;
			Folder toFolder = null;
			try {
				folder = openFolder(folderName, false);
				checkUidValidity(uidValidity, protocol, folder);
				Message[] messages = getMailMessages(folder, uids);
				if (messages == null || messages.length <= 0) {
					log.error("No emails found to be moved.");
					return new String[0];
				}
	
				if (log.isInfoEnabled())
					log.info("Move messages from " + folderName + " to " + toFolderName);
				ArrayList<String> results = new ArrayList<String>();
				// 대상 폴더가 있는 지 확인하고 없다면... 만들어 준다.
				boolean executed = false;
				try {
					toFolder = store.getFolder(toFolderName);
					if (!toFolder.exists()) {
						if (log.isInfoEnabled())
							log.info("Create a folder to save moved messages. " + folderName);
						toFolder = createFolder(toFolderName, toFolder.getSeparator()); // custom trash 일 경우...
					}
					executed = moveMessages(messages, folder, toFolder, results);
					if (!executed) {
						if (log.isInfoEnabled())
							log.info("Try to copyMessages from {} to {} and setFlag(DELETE).", folderName, toFolderName);
						String deletedUid = null;
						for (Message message : messages) {
							deletedUid = copyAndDeleteMessage(message, folder, toFolder);
							if (StringUtils.isNotBlank(deletedUid)) {
								results.add(deletedUid);
							}
						}
					}
				} catch (MinkException e) {
					throw e;
				} catch (Exception e) {
					String msg = "Can't copy message from " + folderName + " to " + toFolderName;
					log.error(msg, e);
					throw new MinkException(-499, msg, e);
				}finally{
					closeFolder(toFolder, false);
				}
				return results.toArray(new String[0]);
			} catch (MinkException e) {
				throw e;
			} catch (Exception e) {
				String msg = "Can't move email from " + folderName + " to " + toFolderName;
				log.error(msg, e);
				throw new MinkException(-499, msg, e);
			} finally {
				closeFolder(folder, true);
			}
		}
	}
	
	/**
	 * Move messages to the target folder.
	 * 
	 * @param messages
	 * @param fromFolder
	 * @param toFolder
	 * @param results
	 * @return true if the execution is done.. or else false returned.
	 */
	private boolean moveMessages(Message[] messages, Folder fromFolder, Folder toFolder, ArrayList<String> results) {
		if (! moveCommandAllowed) {
			return false;
		}
		//가능 하다면...
		try {
			if (log.isInfoEnabled())
				log.info("Try to moveMessages from {} to {}.",fromFolder.getFullName(), toFolder.getFullName());
			((IMAPFolder) fromFolder).moveMessages(messages, toFolder);
		} catch (Exception e) {
			// MOVE 명령이 실패라면...
			if (log.isWarnEnabled())
				log.warn("Can not execute MOVE command for this email server. Use copy and delete....", e);
			// ->다시는 MOVE 명령을 주지 않는다.
			moveCommandAllowed = false;
			return false;
		}
		try {
			for (Message message : messages) {
				results.add(getUid(fromFolder, message));
			}
		} catch (Exception e) {
			log.error("Can not add results for moveMessages.", e);
		}
		return true;
	}

	/**
	 * Copy a message to to-folder and set the DELETE flag to the message.
	 * 
	 * @param message
	 * @param fromFolder
	 * @param toFolder
	 */
	private String copyAndDeleteMessage(Message message, Folder fromFolder, Folder toFolder) {
		String resultUid = null;
		try {
			fromFolder.copyMessages(new Message[] { message }, toFolder);
			if (! message.isExpunged()) {
				message.setFlag(Flags.Flag.DELETED, true);
			}else{
				if (log.isWarnEnabled())
					log.warn("Message is expunged already in copy process. Folder={}, Subject={}", fromFolder.getFullName(), message.getSubject());
			}
			resultUid = getUid(fromFolder, message);
		} catch (Exception e) {
			String subject = null;
			try {
				subject = message.getSubject();
			} catch (Exception e1) {
				subject = "";
			}
			String msg = "Can not move message. From: "+fromFolder.getFullName() + ", To: "+toFolder.getFullName() + ", Subject: "+subject;
			msg = getErrorMsgWithQuota(message, toFolder, msg);
			log.error(msg, e);
		}
		return resultUid;
	}

	/**
	 * Set an email flag to true or false.
	 * 
	 * @param folderName
	 * @param uids
	 * @param uidValidity
	 * @param flag
	 * @param value
	 * @throws MinkException
	 */
	private String[] setEmailFlagInFolder(String folderName, String[] uids, String uidValidity, Flags.Flag flag, boolean value)
			throws MinkException {
		String protocol = account.getProtocol();
		if (protocol == null) {
			log.error("Invalid protocol configuration.");
			return new String[0];
		}
		Folder folder = null;
		try {
			folder = openFolder(folderName, false);
			checkUidValidity(uidValidity, protocol, folder);
			Message[] messages = getMailMessages(folder, uids);
			//나중에 에러 확인을 위해 ...별도로 관리...
			ArrayList<String> results = new ArrayList<String>();
			for (Message message : messages) {
				if (message != null) {
					message.setFlag(flag, value);
					results.add(getUid(folder, message));
				}
			}
			return results.toArray(new String[0]);
		} catch (MinkException e) {
			throw e;
		} catch (Exception e) {
			String msg = "Can't set email flag. " + flag.toString() + "=" + value;
			log.error(msg, e);
			throw new MinkException(-499, msg, e);
		} finally {
			closeFolder(folder, true);
		}
	}

}
