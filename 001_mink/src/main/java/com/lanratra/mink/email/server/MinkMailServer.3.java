package com.lanratra.mink.email.server;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPMessage;
import com.lanratra.mink.commons.MinkTotalConstants;
import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.commons.util.ApplicationContextUtil;
import com.lanratra.mink.commons.util.IOTools;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.email.contents.EmailAttach;
import com.lanratra.mink.email.contents.EmailItem;
import com.lanratra.mink.email.contents.MailPart;
import com.lanratra.mink.email.util.BodyConverter;
import com.lanratra.mink.email.util.InlineImageController;
import com.lanratra.mink.email.util.MailConfig;
import com.lanratra.mink.email.util.MailDefine;
import com.lanratra.mink.email.util.MailUtils;
import com.lanratra.mink.email.util.MustLocalCopyException;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import javax.mail.BodyPart;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MinkMailServer implements MinkTotalConstants, MailDefine {
	private Logger log = LoggerFactory.getLogger(MinkMailServer.class);

	protected MailConfig config = null;

	/**
	 * Rejects any mismatch between the caller's UIDVALIDITY and the folder's with code -406. Only
	 * IMAP folders report a value, so for other protocols only a blank or unparseable uidValidity
	 * (both left at -1) passes. The protocol must not be null.
	 */
	private void checkUidValidity(String uidValidity, String protocol, Folder folder) throws MinkException,
			MessagingException {

		long uidValidityParam = -1L;
		long uidValidityFolder = -1L;

		try {
			if (StringUtils.isNotBlank(uidValidity)) {
				uidValidityParam = Long.parseLong(uidValidity);
			}
		} catch (Exception e) {
			log.error(new StringBuilder("Invalid uidValidity. ").append(uidValidity).toString());
		}

		if ("imap".equals(protocol.toLowerCase())) {
			uidValidityFolder = ((IMAPFolder) folder).getUIDValidity();
		}

		if (uidValidityParam != uidValidityFolder) {
			String msg = new StringBuilder("Invalid uidValidity ").append(uidValidityParam).append(". Required is ")
					.append(uidValidityFolder).toString();
			log.error(msg);
			throw new MinkException(-406, msg);
		}

	}

	private Object parseMessage(String folderName, String uid, String uidValidity, Message message,
			Object resultType, boolean needMimeMessage) throws MinkException, MessagingException, IOException {
		// Change message if mail is single part and non utf-8 encoding.
		message = checkSinglePartNonUtf8(message);

		// resultType only selects the shape of the result: null or a Message returns the message,
		// a List returns the parts, and anything else builds an EmailItem.
		if (resultType == null || resultType instanceof Message) {
			return message;
		}

		// With needMimeMessage set, parts are never built, so a List selector returns null.
		List<MailPart> parts = needMimeMessage ? null : getMailParts(message);

		if (resultType instanceof List) {
			return parts;
		}

		// uidValidity must be a decimal long here; a blank value throws NumberFormatException.
		EmailItem item = convertMessageToEmailItem(message, folderName, uid, Long.parseLong(uidValidity), true, false,
				1);

		if (needMimeMessage) {
			item.setBody(getAllMimeMessage(message));
		} else {
			List<EmailAttach> attachs = new ArrayList<EmailAttach>();
			List<String> calendars = new ArrayList<String>();
			String body = getBodyAndAttachs(parts, attachs, folderName, uid, uidValidity, StringUtils.EMPTY, calendars);

			// Convert body
			if (StringUtils.isNotBlank(body)) {
				String bodyConverter = MailConfig.getConfig().getBodyConverter();

				// The converter runs on the plain body before encryption, so it never sees
				// encrypted text.
				if (StringUtils.isNotBlank(bodyConverter)) {
					BodyConverter converter = (BodyConverter) ApplicationContextUtil.getBean(bodyConverter);
					body = converter.convertBody(body);
				}
			}
			// Encrypt body
			if (MailConfig.getConfig().isEncryptMessage() && StringUtils.isNotBlank(body)) {
				body = encryptBody(body.getBytes());
			}

			item.setBody(body);
			item.setAttachs(getAttachsJson(attachs));
			item.setCalendars(calendars);
		}

		return item;
	}

	/**
	 * When the server cannot describe the message (BODYSTRUCTURE error or a multipart without its
	 * start boundary), the message is replaced by a local MimeMessage copy and parsed from that.
	 * The cast assumes a MimeMessage.
	 */
	private List<MailPart> getMailParts(Message message) throws MessagingException, IOException {
		boolean isMultipart = false;

		try {
			isMultipart = message.isMimeType("multipart/*");
		} catch (MessagingException e) {
			if (log.isWarnEnabled()) {
				log.warn("Copy to local message for checking attachments because of 'BODYSTRUCTURE' exception.");
			}
			message = new MimeMessage((MimeMessage) message);
		}

		// If the BODYSTRUCTURE copy was already taken, isMultipart stays false and this boundary
		// check is skipped.
		if (isMultipart) {
			try {
				((Multipart) message.getContent()).getCount();
			} catch (MessagingException e) {
				String emsg = e.getMessage();
				if (emsg != null && emsg.indexOf("Missing start boundary") >= 0) {
					if (log.isWarnEnabled()) {
						log.warn("Copy to local message for checking attachments because of 'Missing start boundary' exception.");
					}
					message = new MimeMessage((MimeMessage) message);
				}
			}
		}

		List<MailPart> parts = new ArrayList<MailPart>();

		if (log.isInfoEnabled()) {
			log.info("Creating parts from email message...");
		}

		try {
			createParts(parts, 0, message, 0);
		} catch (MustLocalCopyException e) {
			// The retry starts again at index 0, so parts from the failed pass are dropped and no
			// index appears twice.
			if (!parts.isEmpty()) {
				parts.clear();
			}
			message = new MimeMessage((MimeMessage) message);
			createParts(parts, 0, message, 0);
		}

		return parts;
	}

	/**
	 * Create 'MailPart' list from message's body.<br>
	 * 
	 * @param parts
	 *            all parts contained in the message body.
	 * @param partIndex
	 *            message part index
	 * @param msg
	 *            the part of message to elaborate
	 */
	private int createParts(List<MailPart> parts, int partIndex, Part msg, int forwardLevel)
			throws MessagingException, IOException {

		String contentType = msg.getContentType();
		String charset = null;
		try {
			charset = new ContentType(contentType).getParameter("charset");
		} catch (Exception e) {
			log.error(new StringBuilder("Bad content type - ").append(contentType).toString(), e);
		}
		contentType = contentType.toLowerCase();

		String fileName = null;
		String disposition = null;
		try {
			fileName = msg.getFileName();
			disposition = msg.getDisposition();
		} catch (Exception e) {
			log.error("Can't get filename and disposition from mime message.", e);
		}

		// Multi part message
		if (msg.isMimeType("multipart/*")) {
			Multipart mp = (Multipart) msg.getContent();
			int count = mp.getCount();

			// Loop through multipart's parts
			for (int loopIndex = 0; loopIndex < count; loopIndex++) {
				partIndex = createParts(parts, partIndex, mp.getBodyPart(loopIndex), forwardLevel);
			}

			return partIndex;
		}

		// Filename is null AND contentType start with 'text/'
		if (fileName == null && msg.isMimeType("text/*")) {
			MailPart mailPart = null;

			try {
				Object o = null;
				try {
					o = msg.getContent();
				} catch (IOException ioe) {
					o = "";
					if (log.isWarnEnabled()) {
						log.warn("Can not read message's content.", ioe);
					}
				}
				String content = null;

				if (o instanceof String) {
					content = (String) o;
				} else if (o instanceof InputStream) {
					content = IOTools.readFileString((InputStream) o);
				} else {
					content = o.toString();
				}

				// Only a Message, not a BodyPart, can be an IMAPMessage, so this retry is reached
				// only when the whole message is a single text part.
				if (StringUtils.isBlank(content) && msg instanceof IMAPMessage) {
					throw new MustLocalCopyException("헤더와 텍스트 본문만 있는 경우에 발생하는 현상");
				}

				// No charset in the content type: decode the content with the default charset.
				if (StringUtils.isBlank(charset)) {
					// Only text without a declared charset is re-decoded; parts with a charset are
					// kept as JavaMail decoded them.
					content = encodeToDefaultCharset(content, null);
				}

				if (StringUtils.isNotBlank(content)) {
					mailPart = createMailPart(partIndex, msg, content, contentType, fileName, disposition, forwardLevel);
				}
			} catch (UnsupportedEncodingException e) {
				// The raw bytes of the part are read instead, with no content type passed in.
				mailPart = createMailPart(partIndex, msg, null, null);
			}

			// Add MailPart to the list
			if (mailPart != null) {
				parts.add(mailPart);
				partIndex++;
			}

		} else if (msg.isMimeType("message/rfc822")) {
			try {
				try {
					// Loop through nested parts
					partIndex = createParts(parts, partIndex, (Part) msg.getContent(), forwardLevel + 1);
				} catch (MessagingException me) {
					// A broken nested message is sent up as MustLocalCopyException so getMailParts
					// retries the whole message from a local copy.
					if (me.getMessage().contains("Missing start boundary")) {
						throw new MustLocalCopyException("Missing start boundary.", me);
					}
					throw me;
				}
			} catch (UnsupportedEncodingException e) {
				MailPart mailPart = createMailPart(
						partIndex,
						null,
						"Unsupported encoding for message body."
								+ "The system can not download the content of this email.",
						"text/plain; charset=UTF-8");
				if (mailPart != null) {
					parts.add(mailPart);
					partIndex++;
				}
			}
		} else if ("attachment".equalsIgnoreCase(disposition) || "inline".equalsIgnoreCase(disposition)
				|| msg.isMimeType("image/*")) {

			MailPart mailPart = createMailPart(partIndex, msg, null, contentType, fileName, disposition, forwardLevel);

			String fName = mailPart.getFileName();
			// 가끔 fName이 null일때는 파일이름을 강제로 생성한다.
			if (StringUtils.isBlank(fName)) {
				fName = new StringBuilder("Attach_").append(partIndex).append(".out").toString();
			}

			// No charset given and the file name is not encoded yet
			if (charset == null && MailUtils.isNotEncodedData(fName)) {
				fName = encodeToDefaultCharset(fName, MinkConfig.getConfig().getDefaultEncoding());
				fName = MailUtils.encodeWordB(fName);
				mailPart.setFileName(fName);
			}

			// Add MailPart to the list
			parts.add(mailPart);
			partIndex++;

		} else {
			// Parts that no branch handles, calendar included, still take an index and carry a
			// plain-text notice, so the indexes stay in step with the message structure.
			if (contentType.indexOf("text/calendar") != -1) {
				parts.add(createMailPart(partIndex, null, "Unsupported content type. - text/calendar",
						"text/plain; charset=UTF-8"));
				partIndex++;
			} else {
				parts.add(createMailPart(
						partIndex,
						null,
						"Unsupported encoding for message body."
								+ "The system can not download the content of this email.",
						"text/plain; charset=UTF-8"));
				partIndex++;
			}
		}

		return partIndex;
	}

	/**
	 * Create a MailPart object holding the given content, the part's raw content
	 * or an alert message when nothing can be read.
	 */
	private MailPart createMailPart(int partIndex, Part msg, String content, String contentType) {
		boolean textBody = false;
		boolean htmlBody = false;

		if (content == null) {
			if (msg != null) {
				InputStream in = null;
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] block = new byte[1024];
				int read = 0;

				try {
					in = msg.getInputStream();
					while ((read = in.read(block)) > -1) {
						out.write(block, 0, read);
					}
					out.flush();
					// Converts the bytes with the platform default charset.
					content = out.toString();

					if (msg.isMimeType("text/plain")) {
						contentType = "text/plain; charset=UTF-8";
						textBody = true;
					} else if (msg.isMimeType("text/html")) {
						contentType = "text/html; charset=UTF-8";
						htmlBody = true;
					}
				} catch (Exception me) {
					content = "Unsupported encoding for message body."
							+ "The system can not download the content of this email.";

					contentType = "text/plain; charset=UTF-8";
					textBody = true;
				} finally {
					try {
						if (in != null) {
							in.close();
						}
					} catch (IOException e) {
						if (log.isWarnEnabled()) {
							log.warn(e.getMessage(), e);
						}
					}
				}
			} else {
				content = "Unsupported encoding for message body."
						+ "The system can not download the content of this email.";

				contentType = "text/plain; charset=UTF-8";
				textBody = true;
			}
		}

		if (log.isInfoEnabled()) {
			log.info(new StringBuilder("Making MailPart object with alert message and index ").append(partIndex)
					.toString());
		}

		MailPart mailPart = new MailPart();
		mailPart.setIndex(partIndex);
		mailPart.setPartValue(content);
		mailPart.setSize(content.length());
		mailPart.setTextBody(textBody);
		mailPart.setHtmlBody(htmlBody);
		mailPart.setContentType(contentType);
		mailPart.setTransfertEnc("8bit");

		return mailPart;
	}

	/**
	 * Create a MailPart object
	 *
	 * @param partIndex
	 *            the number of the Part
	 * @param msg
	 *            the part of message to create a MailPart object from
	 * @param content
	 *            the part of message content
	 * @param contentType
	 *            the part of MimePart to elaborate method
	 * @param fileName
	 *            the filename of MailPart to elaborate method.
	 * @param disposition
	 *            the disposition of MailPart to elaborate method.
	 * @return newly created MailPart object
	 */
	private MailPart createMailPart(int partIndex, Part msg, Object content, String contentType, String fileName,
			String disposition, int forwardLevel) throws MessagingException, IOException {
		if (log.isInfoEnabled()) {
			log.info(new StringBuilder("Making MailPart object with index ").append(partIndex).toString());
		}

		MailPart mailPart = new MailPart();
		mailPart.setForwardLevel(forwardLevel);
		mailPart.setIndex(partIndex);
		mailPart.setPartValue(content);
		mailPart.setDataHandler(msg.getDataHandler());
		mailPart.setFileName(fileName);
		mailPart.setSize(msg.getSize());

		try {
			String[] contentId = msg.getHeader("Content-ID");
			if (contentId != null && contentId.length > 0) {
				mailPart.setContentId(contentId[0]);
			}
		} catch (Exception e) {
			log.error("Can't get Content-ID.", e);
		}
		try {
			String[] contentLocation = msg.getHeader("Content-Location");
			if (contentLocation != null && contentLocation.length > 0) {
				mailPart.setContentLocation(contentLocation[0]);
			}
		} catch (Exception e) {
			log.error("Can't get Content-Location.", e);
		}

		boolean textBody = checkBody(msg, partIndex, mailPart, "text/plain");
		boolean htmlBody = checkBody(msg, partIndex, mailPart, "text/html");
		boolean calendarBody = checkBody(msg, partIndex, mailPart, "text/calendar");

		if (content == null && (textBody || htmlBody || calendarBody)) {
			mailPart.setPartValue(msg.getContent());
		}

		mailPart.setTextBody(textBody);
		mailPart.setHtmlBody(htmlBody);
		mailPart.setCalendarBody(calendarBody);

		// Walks up BodyPart and Multipart parents to the nearest Message. For a part of a
		// forwarded message this is the nested message, so the header fields show the forwarded
		// sender, not the outer one.
		if (textBody || htmlBody) {
			Message m = null;
			Object p = msg;

			try {
				while (p != null) {
					if (p instanceof Message) {
						m = (Message) p;
						break;
					}

					if (p instanceof BodyPart) {
						p = ((BodyPart) p).getParent();
						continue;
					}

					if (p instanceof Multipart) {
						p = ((Multipart) p).getParent();
						continue;
					}

					break;
				}
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}

			if (p != null && p instanceof Message) {
				mailPart.setFrom(getFrom(m));
				mailPart.setTo(getAddress(m, Message.RecipientType.TO));
				mailPart.setCc(getAddress(m, Message.RecipientType.CC));
				mailPart.setDate(m.getSentDate());
				mailPart.setSubject(m.getSubject());
			}
		}

		mailPart.setContentType(contentType);

		String transferEnc = MailUtils.getHeader(msg, "Content-Transfer-Encoding");
		if (StringUtils.isNotBlank(transferEnc)) {
			mailPart.setTransfertEnc(transferEnc);
		} else {
			mailPart.setTransfertEnc("8bit");
		}

		// MailPart is an attachment and has a 'filename'
		// but disposition is null
		if (fileName != null && disposition == null) {
			mailPart.setDisposition("attachment");
		} else {
			mailPart.setDisposition(disposition);
		}

		// MailPart is inline and is an attachment or a inline image
		if (fileName == null && "inline".equalsIgnoreCase(disposition) && !mailPart.isTextBody()
				&& !mailPart.isHtmlBody()) {

			// A body-less inline text part gets a name from its index, for example "Part_3.txt"
			// for index 3.
			if (contentType.indexOf("text/plain") != -1) {
				mailPart.setFileName(new StringBuilder("Part_").append(partIndex).append(".txt").toString());
			} else if (contentType.indexOf("text/html") != -1) {
				mailPart.setFileName(new StringBuilder("Part_").append(partIndex).append(".html").toString());
			}
		}

		return mailPart;
	}

	/**
	 * Verify if the current Part is a Body Part of the given type
	 *
	 * @param part
	 *            the part of MimePart to elaborate
	 * @param type
	 *            the content type to look for
	 */
	private boolean checkBody(Part part, int partIndex, MailPart mailPart, String type) {
		boolean typeBody = false;

		try {
			String contentType = part.getContentType().toLowerCase();

			if ((contentType.indexOf(type) != -1) && (part.getFileName() == null)) {
				String disposition = part.getDisposition();
				if (disposition == null) {
					typeBody = true;
				} else if (disposition.equalsIgnoreCase("inline")) {
					if (partIndex == 0) {
						typeBody = true;
					} else if (part instanceof BodyPart) {
						Multipart m = ((BodyPart) part).getParent();
						String cType = m.getContentType();

						if (cType != null && cType.indexOf("multipart/alternative") > -1) {
							typeBody = true;
						}
					}
				}
			}
		} catch (MessagingException e) {
			log.error(new StringBuilder("Error verifying if the Part is a ").append(type).append(" Body part")
					.toString(), e);
		}

		return typeBody;
	}

	/**
	 * Encode string to default charset.<br>
	 * 1. Use the given charset.<br>
	 * 2. If the given charset is blank, search charset from content.<br>
	 * (extract string from '<meta http-equiv="Content-Type" XXX>".)<br>
	 * 3. If the charset is blank yet, use default charset from your mail
	 * server.<br>
	 * 4. If default charset in your mail server is blank,<br>
	 * use default charset from default configuration.<br>
	 *
	 * @param content
	 * @param charset
	 */
	private String encodeToDefaultCharset(String content, String charset) {
		try {
			if (StringUtils.isBlank(charset)) {
				charset = findCharset(content);

				if (StringUtils.isBlank(charset)) {
					charset = config.getDefaultMailServerCharset();

					if (StringUtils.isBlank(charset)) {
						charset = MinkConfig.getConfig().getDefaultEncoding();
					}
				}
			}
			return new String(content.getBytes("iso-8859-1"), charset);
		} catch (Exception e) {
			log.error("Can't encode email message to default charset.", e);
			return content;
		}
	}

	/**
	 * Looks only at the first <meta tag and returns the charset in lower case. For example, <meta
	 * http-equiv="Content-Type" content="text/html; charset=UTF-8"> yields "utf-8". It returns
	 * null when that tag is not a content-type tag or no quote follows the value.
	 */
	private String findCharset(String str) {

		str = str.toLowerCase();

		int meta1 = str.indexOf("<meta");
		if (meta1 < 0) {
			return null;
		}

		int meta2 = str.indexOf(">", meta1 + 5);
		if (meta2 < 0) {
			return null;
		}

		String metaTag = str.substring(meta1 + 5, meta2);
		if (metaTag.indexOf("content-type") < 0) {
			return null;
		}

		int pos = metaTag.indexOf("charset=");
		if (pos < 0) {
			return null;
		}

		// Skips the 8 characters of "charset=".
		pos += 8;
		int end = metaTag.indexOf("\"", pos);
		if (end < 0) {
			end = metaTag.indexOf("'", pos);
		}

		if (end < 0) {
			return null;
		}

		return metaTag.substring(pos, end);
	}

	private String getAllMimeMessage(Message message) {

		ByteArrayOutputStream os = new ByteArrayOutputStream();

		try {
			if (log.isInfoEnabled()) {
				log.info("Getting all mime message...");
			}
			message.writeTo(os);
		} catch (Exception e) {
			// Any write failure yields null instead of an exception.
			return null;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException ez) {
				}
			}
		}

		// Converts the bytes with the platform default charset.
		return os.toString();

	}

	/**
	 * Bodies of the same kind are joined in part order. Plain text is returned only when the HTML
	 * body is blank. Only parts marked attachment, or non-inline message/rfc822 parts, are listed
	 * as attachments. Inline parts stay in parts so inline image URLs can be rewritten against
	 * them.
	 */
	private String getBodyAndAttachs(List<MailPart> parts, List<EmailAttach> attachs, String folderPath, String uid,
			String uidValidity, String parentAttachIndex, List<String> calendars) {

		String htmlBody = null;
		String textBody = null;
		String temp = null;
		boolean isHtmlBodyContained = false;
		EmailAttach attach = null;

		for (MailPart part : parts) {

			boolean isHtmlBody = part.isHtmlBody();
			boolean isTextBody = part.isTextBody();
			boolean isCalendarBody = part.isCalendarBody();

			if (isTextBody) {
				temp = getTextBody(part, true);
				if (temp != null) {
					if (textBody != null) {
						textBody = new StringBuilder(textBody).append(temp).toString();
					} else {
						textBody = temp;
					}
				}
			} else if (isHtmlBody) {
				temp = getTextBody(part, false);
				temp = changeCharsetUtf8(temp);
				if (temp != null) {
					if (htmlBody != null) {
						htmlBody = new StringBuilder(htmlBody).append(temp).toString();
					} else {
						htmlBody = temp;
					}
				}
			} else if (isCalendarBody) {
				// A calendar part must hold a String value.
				calendars.add((String) part.getPartValue());
			} else {

				int attachIndex = part.getIndex();
				String fileName = part.getFileName();
				int size = part.getSize();
				String contentType = part.getContentType();
				String disposition = part.getDisposition();

				boolean isInline = "inline".equalsIgnoreCase(disposition);
				boolean isAttach = "attachment".equalsIgnoreCase(disposition);
				boolean isRFC822 = !isInline && !isAttach && contentType.startsWith("message/rfc822");

				if (isAttach || isRFC822) {
					attach = new EmailAttach();
					attach.setAttachIndex(parentAttachIndex, attachIndex);
					try {
						// Decodes RFC 2047 encoded words in the file name. If decoding fails, the
						// raw name is kept.
						fileName = MimeUtility.decodeText(fileName);

						if (fileName.contains("&")) {
							fileName = fileName.replaceAll("&", "&amp;amp;");
						}

					} catch (UnsupportedEncodingException e) {
						log.error(new StringBuilder("Can't decode fileName - ").append(fileName).toString(), e);
					}

					attach.setFileName(fileName);
					attach.setSize(size);
					attach.setContentType(contentType);
					attach.setDisposition(disposition);
					attach.setFolderPath(folderPath);
					attach.setUid(uid);
					attach.setUidValidity(uidValidity);
					attachs.add(attach);
				}
			}
		}

		isHtmlBodyContained = StringUtils.isNotBlank(htmlBody);
		if (log.isInfoEnabled()) {
			log.info(new StringBuilder("HTML body is contained - ").append(isHtmlBodyContained).toString());
		}

		if (isHtmlBodyContained) {
			byte[] contents = htmlBody.getBytes();

			InlineImageController imageController = new InlineImageController();
			List<?> urls = imageController.getImageUrlInfos(contents);

			if (log.isInfoEnabled()) {
				log.info(new StringBuilder("Inline-image : ").append(urls == null ? "null" : urls.size()).toString());
			}

			if (urls != null && urls.size() > 0) {

				String imageUrlPrefix = null;
				try {
					// The prefix is the content provider server followed by the original-body URL
					// for this message.
					imageUrlPrefix = getOriginalBodyUrl(StringUtils.EMPTY, false, folderPath, uid, uidValidity, false);
					imageUrlPrefix = new StringBuilder(String.valueOf(MinkConfig.getConfig().getContentProviderServer()))
							.append(imageUrlPrefix).toString();
				} catch (Exception e) {
					log.error("Can't build imageUrlPrefix.", e);
				}

				contents = imageController.convertInlineImageUrl(imageUrlPrefix, contents, parts, urls);

				htmlBody = new String(contents);
			}
		}

		return isHtmlBodyContained ? htmlBody : textBody;
	}

	/**
	 * Parts from forwarded messages (forwardLevel above 0) get the original message header put in
	 * front. Plain text is HTML-escaped and its line breaks are kept, for example "a<b\nc" becomes
	 * "a&lt;b<br/>\nc".
	 */
	private String getTextBody(MailPart part, boolean isTextBody) {
		int forwardLevel = part.getForwardLevel();
		String hdr = null;
		if (forwardLevel > 0) {
			hdr = printOriginalMessageHeader(part.getSubject(), part.getDate(), part.getFrom(), part.getTo(),
					part.getCc());
		}

		String body = (String) part.getPartValue();
		if (isTextBody) {
			body = StringEscapeUtils.escapeHtml4(body).replace("\n", "<br/>\n");
		}

		return hdr == null ? body : new StringBuilder(hdr).append(body).toString();
	}

}
