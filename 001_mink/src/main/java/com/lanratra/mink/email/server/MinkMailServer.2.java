package com.lanratra.mink.email.server;

import com.sun.mail.imap.IMAPFolder;
import com.lanratra.mink.commons.MinkTotalConstants;
import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.commons.util.ApplicationContextUtil;
import com.lanratra.mink.dao.dto.EmailAccount;
import com.lanratra.mink.email.contents.EmailItem;
import com.lanratra.mink.email.search.EmailSearch;
import com.lanratra.mink.email.search.ews.EwsUtils;
import com.lanratra.mink.email.util.MailConfig;
import com.lanratra.mink.email.util.MailDefine;
import com.lanratra.mink.email.util.MailUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import javax.mail.Address;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.UIDFolder;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MinkMailServer implements MinkTotalConstants, MailDefine {
	private Logger log = LoggerFactory.getLogger(MinkMailServer.class);
	/** Mail Configuration */
	protected MailConfig config = null;

	/** User Imformation */
	private EmailAccount account = null;
	private String mimeFilePath = null;

	/**
	 * Imap prefetch messages.
	 *
	 * @param messages
	 *            message array
	 */
	protected void prefetchMessages(Folder folder, Message[] messages,
			FetchProfile fp) {

		// Fetching data
		if (messages != null && messages.length > 0) {
			try {
				folder.fetch(messages, fp);
			} catch (MessagingException e) {
				log.error("Can't prefetch messages from folder "
						+ folder.getFullName(), e);
			}
		}
	}

	protected void prefetchMessage(Folder folder, Message message,
			FetchProfile fp) {
		if (message != null) {
			prefetchMessages(folder, new Message[] { message }, fp);
		}
	}

	protected void prefetchMessage(Folder folder, Message message,
			String protocol, boolean readBody) {
		if (message != null) {
			prefetchMessages(folder, new Message[] { message }, protocol,
					readBody);
		}
	}

	private FetchProfile getFetchProfile(String protocol, boolean readBody) {
		FetchProfile fp = new FetchProfile();

		fp.add(UIDFolder.FetchProfileItem.UID);
		fp.add(FetchProfile.Item.FLAGS);
		fp.add(FetchProfile.Item.ENVELOPE);

		// HEADERS and SIZE are added only for IMAP.
		if ("imap".equals(protocol)) {
			fp.add(IMAPFolder.FetchProfileItem.HEADERS);
			fp.add(FetchProfile.Item.SIZE);
		}

		// CONTENT_INFO prefetches the structure used by the attachment check.
		if (readBody) {
			fp.add(FetchProfile.Item.CONTENT_INFO);
		}

		return fp;
	}

	/**
	 * On any failure this returns null, which parseAddress turns into "".
	 */
	private Address[] getReplyToAddress(Message message) {
		try {
			return message.getReplyTo();
		} catch (Exception e) {
			if (log.isWarnEnabled())
				log.warn("Can not read ReplyTo Addresses.", e);

			return null;
		}
	}

	private EmailItem convertMessageToEmailItem(Message message,
			String folderPath, String uid, long uidValidity,
			boolean readAttachYn, boolean moreMessages, int total)
			throws MessagingException, MinkException {
		if (log.isInfoEnabled())
			log.info("Converting message to EmailItem object...");

		message = checkSinglePartNonUtf8(message);

		EmailItem item = new EmailItem();
		item.setUid(uid);
		item.setUidValidity(uidValidity);
		item.setSeen(message.isSet(Flags.Flag.SEEN));
		item.setFlagged(message.isSet(Flags.Flag.FLAGGED) || hasHeaderImportance(message));
		item.setFolderPath(folderPath);
		item.setFrom(getFrom(message));
		item.setReplyTo(parseAddress(getReplyToAddress(message)));
		item.setTo(getAddress(message, Message.RecipientType.TO));
		item.setCc(getAddress(message, Message.RecipientType.CC));
		item.setBcc(getAddress(message, Message.RecipientType.BCC));
		item.setMessageNumber(message.getMessageNumber());
		item.setReceivedDate(MailUtils.getReceivedDate(message));
		item.setSentDate(message.getSentDate());
		item.setSubject(parseSubjectFrom(message));
		item.setSize(message.getSize());
		item.setMessageId(((MimeMessage) message).getMessageID());

		boolean checkAttachFromHeader = MailConfig.getConfig()
				.isCheckAttachFromHeader();

		// When header checking is on, readAttachYn is ignored. containAttach is set true only if
		// the first X-MS-Has-Attach value is "yes".
		if (checkAttachFromHeader) {
			String[] headerHasAttach = message.getHeader("X-MS-Has-Attach");

			if (headerHasAttach != null && "yes".equalsIgnoreCase(headerHasAttach[0])) {
				item.setContainAttach(true);
			}
		} else if (readAttachYn) {
			boolean attached = false;

			try {
				attached = hasAttach(message);
			} catch (Exception e) {
				Exception logException = null;

				if (e instanceof MessagingException) {
					String msg = e.getMessage();

					// Some servers fail to build a BODYSTRUCTURE for this message. The copy
					// constructor reads the full message into a local MimeMessage, so its parts
					// are parsed on the client instead. Any other failure leaves attached false
					// and is logged.
					if (msg != null
							&& (msg.indexOf("BODYSTRUCTURE") >= 0 || msg
									.indexOf("Missing start boundary") >= 0)) {
						try {
							if (log.isWarnEnabled())
								log.warn("Copy to local message for checking attachments because of 'BODYSTRUCTURE, Missing start boundary' exception.");

							MimeMessage cmsg = new MimeMessage(
									(MimeMessage) message);
							attached = hasAttach(cmsg);
						} catch (Exception e1) {
							logException = e1;
						}
					} else {
						logException = e;
					}
				} else {
					logException = e;
				}

				if (logException != null) {
					String msg = new StringBuilder()
							.append("Can not read attachment infomation. uid=")
							.append(item.getUid())
							.append(", uidValidity=")
							.append(item.getUidValidity())
							.append(", folder=")
							.append(item.getFolderPath())
							.append(", subject=")
							.append(item.getSubject())
							.toString();

					log.error(msg, logException);
				}
			}

			item.setContainAttach(attached);
		}

		item.setMoreMessages(moreMessages);
		item.setTotal(total);

		if (log.isTraceEnabled())
			log.trace(item.toString());

		// The message is cached here only when both caching and attachment reading are enabled.
		if (config.isCacheMessage() && config.isReadAttachYn())
			cacheFolderMessage(message, item.getUid(), item.getFolderPath());

		return item;
	}

	boolean newMethod = true;

	/**
	 * Subject를 읽는다.
	 */
	private String parseSubjectFrom(Message msg) {
		// decodeTextFrom is used only while newMethod is false.
		if (newMethod) {
			return MailUtils.decodeSubject(msg);
		} else {
			return decodeTextFrom(MailUtils.getHeader(msg, "Subject"));
		}
	}

	private String getAddress(Message message, Message.RecipientType type) {
		try {
			// A null type means the From addresses.
			Address[] addresses = type == null ? message.getFrom() : message
					.getRecipients(type);

			return parseAddress(addresses);
		} catch (MessagingException e) {
			// If the addresses cannot be parsed, the raw header values are joined instead. A
			// missing header gives "".
			StringBuilder sb = new StringBuilder();

			try {
				String header = "From";

				if (Message.RecipientType.TO.equals(type)) {
					header = "To";
				}else if (Message.RecipientType.CC.equals(type)) {
					header = "Cc";
				}
				else if (Message.RecipientType.BCC.equals(type)) {
					header = "Bcc";
				}

				String[] addressHeader = message.getHeader(header);

				if (addressHeader != null) {
					for (String headerValue : addressHeader) {
						if (sb.length() > 0)
							sb.append(", ");

						sb.append(removeCommaFromAddress(headerValue));
					}
				}
			} catch (Exception e1) {
				if (log.isWarnEnabled())
					log.warn("Can not read From address.", e1);
			}

			return sb.toString();
		}
	}

	/**
	 * 받은사람(혹은 보낸사람 등) 정보를 문자열로 만들어 리턴한다. 받은사람 list나 그 이상의 경우 ','로 구분해서 전달한다.
	 * 
	 * @param message
	 *            message
	 * @return String
	 */
	private String getFrom(Message message) {
		try {
			Address[] addresses = message.getFrom();

			return parseAddress(addresses);
		} catch (MessagingException e) {
			StringBuilder sb = new StringBuilder();

			try {
				String[] addressHeader = message.getHeader("From");

				if (addressHeader != null) {
					for (String headerValue : addressHeader) {
						if (sb.length() > 0)
							sb.append(", ");

						sb.append(removeCommaFromAddress(headerValue));
					}
				}
			} catch (Exception e1) {
				if (log.isWarnEnabled())
					log.warn("Can not read From address.", e1);
			}

			return sb.toString();
		}
	}

	private String decodeTextFrom(String str) {
		if (StringUtils.isBlank(str)) {
			return "";
		}

		String raw = str;
		String prefix = null;
		ArrayList<String> ary = new ArrayList<String>();
		int start, end;

		try {
			// This joins consecutive encoded words into one, so a multibyte character split across
			// words decodes correctly. For example, "=?UTF-8?B?AAA?= =?UTF-8?B?BBB?=" becomes
			// "=?UTF-8?B?AAABBB?=".
			while (!StringUtils.isBlank(raw)) {
				start = raw.indexOf("=?");

				if (start < 0) {
					break;
				}

				end = raw.indexOf("?=", start + 1);

				if (end < 0) {
					if (log.isWarnEnabled())
						log.warn("Incorrect encoding text. Not found '?=' - "
								+ str);

					return MimeUtility.decodeText(raw);
				}

				int p1 = raw.indexOf("?", start + 2);

				if (p1 < 0) {
					if (log.isWarnEnabled())
						log.warn("Incorrect charset or encoding text. Not found first '?' - "
								+ str);

					return MimeUtility.decodeText(str);
				}

				int p2 = raw.indexOf("?", p1 + 1);

				// If the second '?' is missing or falls after the closing "?=", the word is
				// malformed.
				if (p2 < 0 || p2 >= end) {
					if (log.isWarnEnabled())
						log.warn("Incorrect charset or encoding text. Not found second '?' - "
								+ str);

					return MimeUtility.decodeText(str);
				}

				// Every encoded word is assumed to share the charset and encoding of the first
				// one. Text between the words is dropped when they are joined.
				if (prefix == null) {
					prefix = raw.substring(start, p2 + 1);
				}

				String part = raw.substring(p2 + 1, end);
				ary.add(part);
				raw = raw.substring(end + 2);
			}

			if (ary.size() > 0) {
				// A first chunk that ends in "=" carries Base64 padding, and joining it to the
				// next chunk would corrupt the data. In that case the whole original string is
				// decoded as it stands.
				if (ary.get(0).endsWith("=")) {
					return MimeUtility.decodeText(str);
				}

				StringBuilder builder = new StringBuilder(prefix);

				for (String s : ary) {
					builder.append(s);
				}

				str = builder.toString();
				String decodeStr = str;

				if (!decodeStr.endsWith("?=")) {
					decodeStr += "?=";
				}

				return MimeUtility.decodeText(decodeStr);
			}

			return MimeUtility.decodeText(str);
		} catch (Exception e) {
			if (log.isWarnEnabled())
				log.warn("Can't decode text - " + str, e);
			// On any decoding error, the input is returned undecoded.
			return str;
		}
	}

	/**
	 * 받은사람 및 보낸사람 등 정보를 문자열로 만들어 리턴한다.
	 * 
	 * @param address
	 *            address array
	 * @return String
	 */
	private String parseAddress(Address[] address) {
		// A null array, such as the null returned on a reply-to read failure, gives "".
		if (address == null) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		String addr = null;

		for (int i = 0; i < address.length; i++) {
			addr = address[i].toString();

			try {
				addr = MimeUtility.decodeText(addr);
			} catch (UnsupportedEncodingException e) {
				log.error("Can't read address string.", e);
			}

			// A value that still starts with "=?" after decoding is passed to
			// MailUtils.parseAddress.
			if (addr.startsWith("=?")) {
				addr = MailUtils.parseAddress(address[i].toString());
			}
			
			if (i > 0) {
				sb.append(", ");
			}

			sb.append(removeCommaFromAddress(addr));
		}

		return sb.toString();
	}
	
	private String removeCommaFromAddress(String addr) {
		return addr.replaceAll(",", "");
	}

	/**
	 * 첨부 여부를 확인한다.
	 * 
	 * @param part
	 *            part
	 * @return boolean
	 * @throws MessagingException
	 * @throws IOException
	 */
	private boolean hasAttach(Part part) throws MessagingException, IOException {
		if (part == null)
			return false;

		// Only parts with an "attachment" disposition count as attachments. Inline parts do not.
		// The check descends into multipart children and embedded rfc822 messages.
		if (Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())) {
			if (log.isTraceEnabled())
				log.trace("Part has attachment.");

			if (log.isDebugEnabled())
				log.debug("FileName = " + part.getFileName());

			return true;
		}

		if (part.isMimeType("multipart/*")) {
			Multipart multipart = (Multipart) part.getContent();
			int n = multipart.getCount();

			for (int i = 0; i < n; i++) {
				if (hasAttach(multipart.getBodyPart(i))) {
					return true;
				}
			}
		} else if (part.isMimeType("message/rfc822")) {
			Part msg = (Part) part.getContent();

			return hasAttach(msg);
		}

		if (log.isDebugEnabled())
			log.debug("Part has not attachment.");

		return false;
	}

	/**
	 * 메시지를 저장한다.
	 * 
	 * @param message
	 *            message
	 * @param uid
	 *            message uid
	 */
	private void cacheFolderMessage(Message message, String uid,
			String folderPath) {
		if (log.isTraceEnabled())
			log.trace("MinkMailServer.cacheFolderMessage() is called.");

		BufferedOutputStream out = null;
		
		String fileName = getCacheFileName(account.getAccountId(), uid, folderPath);

		try {
			File fileFolder = getCacheFileFolderPath();
			File file = new File(fileFolder, fileName);

			// An existing cache file is never overwritten.
			if (!file.exists()) {
				out = new BufferedOutputStream(new FileOutputStream(file));

				if (log.isInfoEnabled())
					log.info("Writing email contents to a cache file...");

				message.writeTo(out);
			}
		} catch (Exception e) {
			log.error("Can't write local message cache file.", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					log.error("Can't close cache input message.", e);
				}
			}
		}
	}

	private String getCacheFileName(long accountId, String uid,
									String folderPath) {
		String fileName = accountId + "-" + folderPath + "-" + uid + ".msg";

		// Path separators in the folder are replaced so the name cannot create subdirectories. For
		// example, account 7, folder "INBOX/Work" and uid "42" give "7-INBOX_Work-42.msg".
		fileName = fileName.replaceAll("/", "_");
		fileName = fileName.replaceAll("\\\\", "_");

		if (log.isDebugEnabled())
			log.debug("Cache file name: " + fileName);

		return fileName;
	}

	/**
	 * cache count 관리(오래된것 삭제)
	 */
	private void manageCacheCount() {
		if (log.isTraceEnabled())
			log.trace("EmailFolderUtil.manageCacheCount() is called.");

		// A limit of zero or less turns trimming off.
		if (config.getMessageCacheCount() <= 0)
			return;

		File dir = getCacheFileFolderPath();
		File[] files = dir.listFiles();

		if (files != null && files.length > config.getMessageCacheCount()) {
			// Files are sorted oldest first by modification time, so the oldest are deleted. For
			// example, a limit of 100 with 103 files deletes 3. The result of delete is not
			// checked.
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File f1, File f2) {
					return Long.compare(f1.lastModified(), f2.lastModified());
				}
			});

			int deletedCount = files.length - config.getMessageCacheCount();

			if (log.isInfoEnabled())
				log.info("Deleting old cached email file...");

			for (int i = 0; i < deletedCount; i++) {
				files[i].delete();
			}
		}
	}

	/**
	 * 메시지 저장 fold 패스를 리턴한다.
	 * 
	 * @return File
	 */
	private File getCacheFileFolderPath() {
		// Each user gets a directory under the cache root, created on first use.
		String fileFolderName = config.getMessageCacheRoot()
				+ File.separator + account.getUserNo();
		File dir = new File(fileFolderName);

		if (!dir.exists() || !dir.isDirectory())
			dir.mkdirs();

		if (log.isInfoEnabled())
			log.info("Cache file folder: " + dir);

		return dir;
	}

	public EmailItem detailEmailInFolder(String folderPath, String uid,
			String uidValidity, boolean needMimeMessage, String messageId)
			throws MinkException {
		return detailEmailInFolder(folderPath, uid, uidValidity, false, needMimeMessage, messageId);
	}

	public EmailItem detailEmailInFolder(String folderPath, String uid,
										 String uidValidity, boolean seen, boolean needMimeMessage,
										 String messageId)
            throws MinkException {
		return detailEmailInFolder(folderPath, uid, uidValidity, seen, needMimeMessage, messageId, null);
	}

	public EmailItem detailEmailInFolder(String folderPath, String uid,
			String uidValidity, boolean seen, boolean needMimeMessage,
			String messageId, String jsonExParams)
			throws MinkException {
		if (log.isTraceEnabled())
			log.trace("MinkMailServer.detailEmailInFolder() is called.");

		Object emailItem = getEmailMessage(folderPath, uid, uidValidity,
				new EmailItem(), seen, needMimeMessage, messageId, jsonExParams);

		if (emailItem == null)
			return null;

		return (EmailItem) emailItem;
	}

	private Object getEmailMessage(String folderPath, String uid,
			String uidValidity, Object resultClass, boolean seen,
			boolean needMimeMessage, String messageId) throws MinkException {
		return getEmailMessage(folderPath, uid, uidValidity, resultClass, seen, needMimeMessage, messageId, null);
	}

	/**
	 * Sources are tried in order: an explicit MIME file, then the local cache, then the mail
	 * server. A read failure in the first two gives null, so the lookup falls through to the next
	 * source.
	 */
	private Object getEmailMessage(String folderPath, String uid,
			String uidValidity, Object resultClass, boolean seen,
			boolean needMimeMessage, String messageId, String jsonExParams) throws MinkException {
		// from local file
		if (StringUtils.isNotBlank(mimeFilePath)) {
			Object fileMessage = readFileEmail(mimeFilePath, resultClass,
					needMimeMessage);

			if (fileMessage != null)
				return fileMessage;
		}

		// from cache
		if (config.isCacheMessage()) {
			Object cacheMessage = readCachedEmail(folderPath, uid, uidValidity,
					resultClass, needMimeMessage);

			if (cacheMessage != null)
				return cacheMessage;
		}

		// from mailserver
		try {
			Object mailMessage = readMessageFromFolder(folderPath, null, uid, uidValidity,
					resultClass, seen, needMimeMessage, messageId, jsonExParams);

			return mailMessage;
		} catch (MinkException e) {
			throw e;
		} catch (Exception e) {
			String msg = "Can't read email from folder " + folderPath;

			log.error(msg, e);

			throw new MinkException(-499,
					msg, e);
		}
	}

	private Object readCachedEmail(String folderPath, String uid,
			String uidValidity, Object resultClass, boolean needMimeMessage) {
		if (log.isTraceEnabled())
			log.trace("MinkMailServer.readCachedEmail() is called.");

		File f = new File(getCacheFileFolderPath(), getCacheFileName(
				account.getAccountId(), uid, folderPath));

		if (!f.exists())
			return null;

		return readFileEmail(f, folderPath, uid, uidValidity, resultClass,
				needMimeMessage);
	}

	/**
	 * 캐시된 Email Message를 읽는다.
	 * 
	 * @param mimeFilePath
	 *            file
	 * @return Message
	 */
	private Object readFileEmail(String mimeFilePath, Object resultClass,
			boolean needMimeMessage) {
		File f = new File(mimeFilePath);

		if (!(f.exists() && f.isFile()))
			return null;

		return readFileEmail(f, "", "-1", "-1", resultClass, needMimeMessage);
	}

	/**
	 * 캐시된 Email Message를 읽는다.
	 * 
	 * @param mimeFile
	 *            file
	 * @return Message
	 */
	private Object readFileEmail(File mimeFile, String folderPath, String uid,
			String uidValidity, Object resultClass, boolean needMimeMessage) {
		Message message = null;
		BufferedInputStream in = null;

		try {
			if (log.isInfoEnabled())
				log.info("Reading message from cached file.");

			in = new BufferedInputStream(new FileInputStream(mimeFile));
			// A null session is passed, so the resulting message has no folder or session.
			message = new MimeMessage(null, in);

			return parseMessage(folderPath, uid, uidValidity, message,
					resultClass, needMimeMessage);
		} catch (Exception e) {
			log.error(
					"Can't read cached file. " + mimeFile.getAbsolutePath(), e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					if (log.isWarnEnabled())
						log.warn("Can't close cached file input stream.", e);
				}
			}
		}

		return null;
	}

	private Object readMessageFromFolder(String folderPath, Folder folder,
			String uid, String uidValidity, Object resultClass, boolean seen,
			boolean needMimeMessage, String messageId) throws MinkException {
		return readMessageFromFolder(folderPath, folder, uid, uidValidity, resultClass, seen, needMimeMessage, messageId, null);
	}

	/**
	 * Message를 읽는다.
	 * 
	 * @param folderPath Message가 있는 folder의 full path
	 * @param folder Folder
	 * @param uid Message uid
	 * @param uidValidity Message uidValidity
	 * @param seen boolean
	 * @return Message
	 * @throws MinkException
	 */
	private Object readMessageFromFolder(String folderPath, Folder folder,
			String uid, String uidValidity, Object resultClass, boolean seen,
			boolean needMimeMessage, String messageId, String jsonExParams)
			throws MinkException {
		Folder f = null;
		Object result = null;

		try {
			String protocol = account.getProtocol();

			if (folder == null) {
				f = openFolder(folderPath, !seen);
				folder = f;
			}

			if (protocol == null) {
				log.error("Invalid protocol configuration.");

				return null;
			}

			Message message = null;

			// Lookup by Message-ID is used when there is no uid, or when uidValidity is "-1".
			// readFileEmail passes "-1" for messages read from a file.
			if (StringUtils.isBlank(uid) || "-1".equals(uidValidity)) {

				if (messageId.startsWith("[ews-id]")) {
					String beanName = MailConfig.getConfig().getMailSearchBean();
					EmailSearch emailSearchService = (EmailSearch)ApplicationContextUtil.getBean(beanName);

					if (StringUtils.isBlank(jsonExParams)) {
						jsonExParams = EwsUtils.getJsonExParams(account);
					}

					// substring(8) strips the 8-character "[ews-id]" prefix. For example,
					// "[ews-id]AbC" becomes "AbC".
					String ewsUniqueId = messageId.substring(8);
					message = emailSearchService.getMimeMessage(folderPath, ewsUniqueId, seen, jsonExParams);
				} else {
				message = getMailMessageByMessageId(folder, messageId);
				}

				// Any failure here, including a folder that is not an IMAPFolder, is only logged.
				// In that case uid falls back to the Message-ID below.
				try {
					uidValidity = Long.toString(((IMAPFolder)folder).getUIDValidity());

					// Messages parsed from a stream with a null session have no folder, so their
					// uid is not looked up.
					if (message.getSession() != null) {
						uid = getUid(folder, message);
					}
				} catch (Exception e) {
					if (log.isWarnEnabled())
						log.warn("Can not get uid and uidValidity from ews message.", e);
				}

				if (StringUtils.isBlank(uid)) {
					uid = messageId;
				}
			} else {
				checkUidValidity(uidValidity, protocol, folder);

				message = getMailMessage(folder, uid);
			}

			if (message == null) {
				log.error("Can't read email from folder " + folderPath);

				return null;
			}

			// SEEN is set before caching and parsing, so the server flag changes even if a later
			// step fails.
			if (seen)
				message.setFlag(Flags.Flag.SEEN, true);

			// The new cache file is written before trimming, so it counts toward the limit.
			if (config.isCacheMessage()) {
				cacheFolderMessage(message, uid, folderPath);
				manageCacheCount();
			}

			result = parseMessage(folderPath, uid, uidValidity, message,
					resultClass, needMimeMessage);

			return result;
		} catch (MinkException e) {
			throw e;
		} catch (Exception e) {
			String msg = "Can't read email from folder " + folderPath;

			log.error(msg, e);

			throw new MinkException(-499,
					msg, e);
		} finally {
			// A folder opened here stays open when the result is a Message, because that message
			// may still load content from it. Otherwise it is closed. A folder passed in by the
			// caller is never closed here.
			if (f != null
					&& (result == null || !(result instanceof Message))) {
				closeFolder(f, false);
			}
		}
	}
}
