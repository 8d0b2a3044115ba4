package com.lanratra.mink.email.server;
import com.lanratra.mink.commons.MinkTotalConstants;
import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.core.protocol.Attachment;
import com.lanratra.mink.dao.dto.EmailAccount;
import com.lanratra.mink.email.contents.MailPart;
import com.lanratra.mink.email.util.MailConfig;
import com.lanratra.mink.email.util.MailDefine;
import com.lanratra.mink.email.util.MailUtils;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MinkMailServer implements MinkTotalConstants, MailDefine {
	private Logger log = LoggerFactory.getLogger(MinkMailServer.class);
	private Logger connLog = LoggerFactory.getLogger("javamailLog");
	private EmailAccount account = null;
	private Session session = null;
	private Store store = null;

	/**
	 * Sends a new mail, reply, replyall or forward, chosen by 'type'; any other type is sent as
	 * new mail. Returns the Message-ID of the sent message. Invalid input fails with -409, and
	 * send failures fail with -499.
	 */
	public String sendEmail(String from, String to, String cc, String bcc,
			String subject, String body, String type, String folderName,
			String uid, String uidValidity, Attachment[] attachments,
			String fattachs, String compCd, String importance,
			String sentFolderName) throws MinkException {
		if (log.isTraceEnabled()) {
			log.trace("MinkMailServer.sendEmail() is called.");
		}
		if (StringUtils.isBlank(from)) {
			from = account.getMsAddress();
		}
		// 'from' falls back to the account address first. 'to' may be blank only for reply and
		// replyall; forward and new mail need an explicit 'to'.
		if (StringUtils.isBlank(from)
				|| !("reply".equalsIgnoreCase(type)
						|| "replyall".equalsIgnoreCase(type) || !StringUtils
						.isBlank(to))) {
			String msg = "Invalid parameter. 'from' or 'to' can not be empty to send email.";
			log.error(msg);
			throw new MinkException(-409, msg);
		}
		if (("forward".equalsIgnoreCase(type)
				|| "reply".equalsIgnoreCase(type) || "replyall"
				.equalsIgnoreCase(type))
				&& (StringUtils.isBlank(folderName)
						|| StringUtils.isBlank(uid) || StringUtils
						.isBlank(uidValidity))) {
			String msg = "Invalid parameter. 'folder' and 'uid' and 'uidvalidity' are can not be empty when to reply or forward email .";
			log.error(msg);
			throw new MinkException(-409, msg);
		}
		InternetAddress fromAddr = null;
		InternetAddress[] toAddr = null;
		InternetAddress[] ccAddr = null;
		InternetAddress[] bccAddr = null;
		String resultMessageId = null;
		Message orig = null;
		int attachedCount = 0;
		try {
			fromAddr = MailUtils.fixAddressPersonal(new InternetAddress(from,
					false));
			if (StringUtils.isNotBlank(to)) {
				toAddr = MailUtils.fixAddressPersonal(InternetAddress.parse(to,
						false));
			}
			if (StringUtils.isNotBlank(cc)) {
				ccAddr = MailUtils.fixAddressPersonal(InternetAddress.parse(cc,
						false));
			}
			if (StringUtils.isNotBlank(bcc)) {
				bccAddr = MailUtils.fixAddressPersonal(InternetAddress.parse(
						bcc, false));
			}
			MimeMultipart multipart = new MimeMultipart();

			Message reply = null;
			boolean traditionalSending = MailConfig.getConfig()
					.isSendEmailWithTraditionalWay();
			// making files to forward
			int[] forwardAttachs = parseForwardAttachs(fattachs);

			// In this mode the original is embedded whole as a message/rfc822 part, placed after
			// the new HTML body.
			if (!traditionalSending && ("forward".equalsIgnoreCase(type)
					|| "reply".equalsIgnoreCase(type) || "replyall"
						.equalsIgnoreCase(type))) {
				orig = getOriginalMessage(folderName, uid, uidValidity);
				if ("reply".equalsIgnoreCase(type)
						|| "replyall".equalsIgnoreCase(type)) {
					try {
						if (removeAttachments(orig)) {
							orig.saveChanges();
						}
					} catch (Exception e) {
						log.error(
								"Can't remove attachments from original message to reply.",
								e);
					}
					// The reply is built after attachments are stripped. makeTransportableMessage
					// then uses it as the base message, so its headers are kept.
					reply = orig.reply("replyall".equalsIgnoreCase(type));
				}
				if ("forward".equalsIgnoreCase(type)) {
					// A list of exactly [0] means "forward no attachments", so every attachment is
					// stripped from the embedded copy. Any other list goes to the overload below,
					// and the copy is saved only if a part was actually removed.
					if (forwardAttachs != null && forwardAttachs.length == 1
							&& forwardAttachs[0] == 0) {
						try {
							if (removeAttachments(orig)) {
								orig.saveChanges();
							}
						} catch (Exception e) {
							log.error(
									"Can't remove attachments from original message to reply.",
									e);
						}
					} else if (forwardAttachs != null && forwardAttachs.length > 0
							&& forwardAttachsFromOriginal(orig, forwardAttachs)) {
						orig.saveChanges();
					}
				}
				if (log.isInfoEnabled()) {
					log.info("Creating ref822 format message to forward or reply...");
				}
				MimeBodyPart origPart = new MimeBodyPart();
				origPart.setContent(orig, "message/rfc822");

				multipart.addBodyPart(toHtmlBodyPart(body, false));
				multipart.addBodyPart(origPart);
			}

			if (traditionalSending && ("forward".equalsIgnoreCase(type)
					|| "reply".equalsIgnoreCase(type) || "replyall"
						.equalsIgnoreCase(type))) {
				boolean appendTexWithTraditionalWay = MailConfig.getConfig()
						.isAppendTexWithTraditionalWay();
				// The original is fetched here only when its text is appended or when forwarding;
				// a plain traditional reply never loads it.
				if ((appendTexWithTraditionalWay || "forward"
						.equalsIgnoreCase(type))
						&& orig == null) {
					orig = getOriginalMessage(folderName, uid, uidValidity);
				}
				List<MailPart> parts = null;
				if (appendTexWithTraditionalWay) {
					parts = this.addOriginalMessageText(multipart, orig, body);
				} else {
					MimeBodyPart htmlPart = toHtmlBodyPart(body, false);
					multipart.addBodyPart(htmlPart);
				}
				// forward attachments
				if ("forward".equalsIgnoreCase(type)) {
					attachedCount += forwardAttachsFromOriginal(multipart,
							parts, orig, forwardAttachs);
					// Inline parts are re-added with their original Content-ID, so the appended
					// original text can still reference them.
					if (parts != null) {
						for (MailPart p : parts) {
							if ("inline".equalsIgnoreCase(p.getDisposition())) {
								multipart.addBodyPart(this.getInlineBodyPart(p));
							}
						}
					}
				}
			}

			if (!"forward".equalsIgnoreCase(type)
					&& !"reply".equalsIgnoreCase(type)
					&& !"replyall".equalsIgnoreCase(type)) {
				MimeBodyPart htmlPart = toHtmlBodyPart(body, false);
				multipart.addBodyPart(htmlPart);
			}
			attachedCount += attachFiles(multipart, attachments);
			Message message = this.makeTransportableMessage(reply, fromAddr,
					toAddr, ccAddr, bccAddr, subject, multipart);
			if ("true".equalsIgnoreCase(importance)) {
				message.setHeader("Importance", "high");
				message.setHeader("X-Priority", "1");
			}
			// Attachments inside an embedded rfc822 original are not counted here, so they do not
			// set this header.
			if (attachedCount > 0) {
				message.setHeader("X-MS-Has-Attach", "yes");
			}
			resultMessageId = this.transportAndSave(message, type, compCd,
					sentFolderName);
		} catch (MinkException e) {
			throw e;
		} catch (AddressException e) {
			String msg = "Email address is not set properly. to=" + to
					+ ", cc=" + cc + ", bcc=" + bcc;
			log.error(msg, e);
			throw new MinkException(-409, msg, e);
		} catch (MessagingException e) {
			String msg = "Sending failed with exception:";
			log.error(msg, e);
			throw new MinkException(-499, msg, e);
		}
		return resultMessageId;
	}

	private boolean removeAttachments(Part part)
			throws javax.mail.MessagingException, IOException {
		if (!part.isMimeType("multipart/*")) {
			return false;
		}
		boolean hasRemoved = false;
		Part child = null;
		Multipart mp = (Multipart) part.getContent();
		int count = mp.getCount();
		// Iterates from the last index so removing part i never shifts a part still to be visited.
		// Non-attachment children are searched recursively for nested multiparts.
		for (int i = (count - 1); i >= 0; --i) {
			child = mp.getBodyPart(i);
			if ("attachment".equalsIgnoreCase(child.getDisposition())) {
				mp.removeBodyPart(i);
				hasRemoved = true;
			} else {
				boolean b = removeAttachments(child);
				// Once any level has removed a part, the result stays true.
				if (!hasRemoved) {
					hasRemoved = b;
				}
			}
		}
		return hasRemoved;
	}

	private int attachFiles(Multipart bodyPart, Attachment[] attachments)
			throws MinkException {
		// Null or empty input attaches nothing. Null entries and entries without a file are
		// skipped and not counted.
		if (attachments == null || attachments.length <= 0) {
			return 0;
		}
		MimeBodyPart attachPart = null;
		String fileName = null;
		File file = null;
		int count = 0;
		try {
			for (Attachment attachment : attachments) {
				if (attachment == null)
					continue;
				file = attachment.getFile();
				if (file == null) {
					continue;
				}
				fileName = attachment.getFileName();
				fileName = MailUtils.encodeWordB(fileName);
				attachPart = new MimeBodyPart();
				attachPart.attachFile(file);
				// Set after attachFile so the caller's content type overrides the one attachFile
				// assigns.
				attachPart.setHeader("Content-Type",
						attachment.getContentType());
				attachPart.setHeader("Content-Disposition",
						new StringBuilder("attachment; filename=\"")
								.append(fileName).append("\"").toString());
				bodyPart.addBodyPart(attachPart);
				++count;
			}
		} catch (Exception e) {
			String msg = "Can't attach file to email body.";
			log.error(msg, e);
			throw new MinkException(-409, msg, e);
		}
		return count;
	}

	/**
	 * Loads the original message by uid or by Message-ID. Fails with -410 when it is not found or
	 * cannot be copied.
	 */
	private Message getOriginalMessage(String folderName, String uid,
			String uidValidity) throws MinkException {
		Folder folder = null;
		try {
			String messageId = null;
			// A uid that does not parse as a long is treated as a Message-ID. The uid is then
			// cleared so the lookup goes by Message-ID instead.
			try {
				if (StringUtils.isNotBlank(uid)) {
					Long.parseLong(uid);
				}
			} catch (Exception e) {
				messageId = uid;
				uid = null;
			}
			Object result = getEmailMessage(folderName, uid, uidValidity,
					null, false, false, messageId);
			if (result == null) {
				String msg = "Can't find origial message from " + folderName
						+ ", uid=" + uid + ", uidValidity=" + uidValidity;
				log.error(msg);
				throw new MinkException(-410,
						msg);
			}
			Message m = (Message) result;
			folder = m.getFolder();
			// The message is copied into a standalone MimeMessage because the folder is closed in
			// the finally block. The copy can then be edited and sent after that.
			if (m.getSession() != null) {
				try {
					m = new MimeMessage((MimeMessage) result);
				} catch (MessagingException e) {
					String msg = "Can't create local MimeMessage to forward/reply.";
					log.error(msg);
					throw new MinkException(
							-410, msg);
				}
			}
			return m;
		} finally {
			if (folder != null) {
				// The folder is closed without expunging.
				this.closeFolder(folder, false);
			}
		}
	}

	/**
	 * Builds the outgoing message, using the reply as its base if one is given, and stamps the
	 * send date.
	 */
	private Message makeTransportableMessage(Message msg,
			InternetAddress fromAddr, InternetAddress[] toAddr,
			InternetAddress[] ccAddr, InternetAddress[] bccAddr,
			String subject, Multipart body) throws MessagingException {
		if (log.isInfoEnabled()) {
			log.info("Creating email message to send...");
		}
		// When a reply message is given, its existing From and recipients are kept, and the
		// explicit addresses are added to them.
		Message message = (msg == null ? new MimeMessage(session) : msg);
		if (message.getFrom() == null) {
			message.setFrom(MailUtils.fixAddressPersonal(fromAddr));
		}
		if (toAddr != null && toAddr.length > 0) {
			if (message.getRecipients(Message.RecipientType.TO) == null) {
				message.setRecipients(Message.RecipientType.TO, toAddr);
			} else {
				message.addRecipients(Message.RecipientType.TO, toAddr);
			}
		}
		if (ccAddr != null && ccAddr.length > 0) {
			if (message.getRecipients(Message.RecipientType.CC) == null) {
				message.setRecipients(Message.RecipientType.CC, ccAddr);
			} else {
				message.addRecipients(Message.RecipientType.CC, ccAddr);
			}
		}
		if (bccAddr != null && bccAddr.length > 0) {
			if (message.getRecipients(Message.RecipientType.BCC) == null) {
				message.setRecipients(Message.RecipientType.BCC, bccAddr);
			} else {
				message.addRecipients(Message.RecipientType.BCC, bccAddr);
			}
		}

		// CR and LF become spaces so the subject stays a single header line.
		message.setSubject(subject.replaceAll("[\r\n]", " "));
		message.setSentDate(new Date());
		message.setContent(body);
		return message;
	}

	/**
	 * Connects the transport, sends, and saves a sent copy. On failure it logs invalid, unsent and
	 * sent addresses before throwing -499.
	 */
	private String transportAndSave(Message message, String type,
			String compCd, String sentFolderName) throws MinkException {
		Transport trans = null;
		try {
			String result = null;
			// Login and password each fall back separately to the mailbox credentials when the
			// outgoing ones are blank.
			String user = account.getOutLogin();
			if (StringUtils.isBlank(user)) {
				user = account.getMsLogin();
			}
			String password = account.getOutPassword();
			if (StringUtils.isBlank(password)) {
				password = account.getMsPassword();
			}
			user = getUserId(user);
			password = getPassword(password);
			trans = session.getTransport();
			trans.connect(user, password);
			if (connLog.isInfoEnabled()) {
				connLog.info("[TRANS] connected - {}", trans);
			}
			result = sendAndSaveMessage(trans, message, sentFolderName);
			return result;
		} catch (MessagingException mex) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
			}
			Exception ex = mex;
			List<Address> invalid = new ArrayList<Address>();
			List<Address> validUnsent = new ArrayList<Address>();
			List<Address> validSent = new ArrayList<Address>();
			Address[] a = null;
			// Walks the whole getNextException chain so addresses from every SendFailedException
			// are reported, not only the first one.
			do {
				if (ex instanceof SendFailedException) {
					SendFailedException sfex = (SendFailedException) ex;
					a = sfex.getInvalidAddresses();
					if (a != null) {
						Collections.addAll(invalid, a);
					}
					a = sfex.getValidUnsentAddresses();
					if (a != null) {
						Collections.addAll(validUnsent, a);
					}
					a = sfex.getValidSentAddresses();
					if (a != null) {
						Collections.addAll(validSent, a);
					}
				}
				if (ex instanceof MessagingException) {
					ex = ((MessagingException) ex).getNextException();
				} else {
					ex = null;
				}
			} while (ex != null);
			String msg = "Sending failed with exception:";
			StringBuilder logMsg = new StringBuilder(msg).append("\n");
			if (invalid.size() > 0) {
				logMsg.append("\t** Invalid Addresses\n");
				for (Address adr : invalid) {
					logMsg.append("\t\t").append(adr).append("\n");
				}
			}
			if (validUnsent.size() > 0) {
				logMsg.append("\t** ValidUnsent Addresses\n");
				for (Address adr : validUnsent) {
					logMsg.append("\t\t").append(adr).append("\n");
				}
			}
			if (validSent.size() > 0) {
				logMsg.append("\t** ValidSent Addresses\n");
				for (Address adr : validSent) {
					logMsg.append("\t\t").append(adr).append("\n");
				}
			}

			log.error(logMsg.toString(), mex);
			throw new MinkException(-499, msg,
					mex);
		} finally {
			// Close failures are only logged so they cannot replace the returned id or the
			// original exception.
			try {
				if (trans != null) {
					trans.close();
					if (connLog.isInfoEnabled()) {
						connLog.info("[TRANS] closed - {}", trans);
					}
				}
			} catch (Throwable e) {
				log.error("Can't close Transport object to send email.", e);
				if (connLog.isInfoEnabled()) {
					connLog.info("[TRANS] closing error");
				}
			}
		}
	}

	private String sendAndSaveMessage(Transport trans, Message message,
			String sentFolderName) throws MessagingException, MinkException {
		if (log.isInfoEnabled()) {
			log.info("Sending message to recipients...");
		}
		// saveChanges runs before sending so the Message-ID header exists when it is read after
		// the send.
		message.saveChanges();
		trans.sendMessage(message, message.getAllRecipients());
		String result = ((MimeMessage) message).getMessageID();
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
		}
		// A sent copy is saved only when the account has sentActive "Y" and a folder name
		// resolves. Otherwise the id is returned and the send still counts as done.
		if (!"Y".equalsIgnoreCase(account.getSentActive())) {
			return result;
		}
		String folderName = getEwsFolderName("sent", sentFolderName,
				account.getSentName());
		if (StringUtils.isBlank(folderName)) {
			return result;
		}
		this.saveSentMessage(message, folderName);
		return result;
	}

	private void saveSentMessage(Message message, String sentFolderName)
			throws MinkException {
		if (log.isTraceEnabled()) {
			log.trace("MinkMailServer.saveSentMessage() is called.");
		}
		String protocol = account.getProtocol();
		// Saving needs IMAP. Other protocols only log a warning, and the already-sent message is
		// not reported as failed.
		if (!"imap".equalsIgnoreCase(protocol)) {
			if (log.isWarnEnabled()) {
				log.warn("Can't save sent item to " + sentFolderName
						+ ". Protocol IMAP is needed.");
			}
			return;
		}
		Folder folder = null;
		try {
			folder = store.getFolder(sentFolderName);
			if (!folder.exists()) {
				// Create a folder
				if (log.isInfoEnabled()) {
					log.info("Create a folder to save sent message. "
							+ sentFolderName);
				}
				folder = createFolder(sentFolderName, folder.getSeparator());
			}
			if (log.isInfoEnabled()) {
				log.info("A sent item will be saved to " + sentFolderName);
			}
			// Marked SEEN so the stored sent copy does not show as unread.
			message.setFlag(Flags.Flag.SEEN, true);
			folder.appendMessages(new Message[] { message });
		} catch (MinkException e) {
			throw e;
		} catch (Exception e) {
			String subject = null;
			try {
				subject = message.getSubject();
			} catch (Exception e1) {
				subject = "";
			}
			String msg = "Can't save message to " + sentFolderName
					+ ", Subject: " + subject;
			// The error text is passed through getErrorMsgWithQuota before logging.
			msg = getErrorMsgWithQuota(message, folder, msg);
			log.error(msg, e);
			throw new MinkException(-499, msg, e);
		} finally {
			closeFolder(folder, false);
		}
	}

	/**
	 * Parses a comma list of part indexes; a blank string gives null. split does not trim, so
	 * "1,x, 3" gives [1, -1, -1]. Those -1 entries are skipped later.
	 */
	private int[] parseForwardAttachs(String fattachs) {
		if (StringUtils.isBlank(fattachs)) {
			return null;
		}
		String[] attachs = fattachs.split(",");
		if (attachs != null && attachs.length > 0) {
			int[] attachIdx = new int[attachs.length];
			for (int i = 0; i < attachIdx.length; ++i) {
				try {
					attachIdx[i] = Integer.parseInt(attachs[i]);
				} catch (Exception e) {
					attachIdx[i] = -1;
				}
			}
			return attachIdx;
		}
		return null;
	}

	private int forwardAttachsFromOriginal(Multipart bodyPart,
			List<MailPart> parts, Message orig, int[] forwardAttachs)
			throws MinkException {
		// [0] alone means "no attachments" and nothing is added.
		if (forwardAttachs != null && forwardAttachs.length == 1
				&& forwardAttachs[0] == 0) {
			return 0;
		}
		int count = 0;
		try {
			if (parts == null || parts.size() <= 0) {
				parts = getMailParts(orig);
			}
			MailPart p = null;
			if (forwardAttachs != null && forwardAttachs.length > 0) {
				for (int f : forwardAttachs) {
					if (f < 0) {
						continue;
					}
					// Because 0 alone is reserved for "none", part 0 is requested as 10000 and
					// mapped back to index 0 here.
					if (f == 10000) {
						f = 0;
					}
					p = findPart(parts, f);
					bodyPart.addBodyPart(this.getAttachBodyPart(p));
					++count;
				}
			} else {
				for (MailPart part : parts) {
					String disposition = part.getDisposition();
					String contentType = part.getContentType();
					boolean isInline = "inline".equalsIgnoreCase(disposition);
					boolean isAttach = "attachment"
							.equalsIgnoreCase(disposition);
					boolean isRFC822 = !isInline && !isAttach
							&& contentType.startsWith("message/rfc822");
					if (!isAttach && !isRFC822) {
						continue;
					}
					bodyPart.addBodyPart(this.getAttachBodyPart(part));
					++count;
				}
			}
		} catch (Exception e) {
			String msg = "Can't attach files from original message to forward.";
			log.error(msg, e);
			throw new MinkException(-499, msg, e);
		}
		return count;
	}

	/**
	 * The content is read into a ByteArrayDataSource so the new part does not depend on the
	 * original message's stream.
	 */
	private BodyPart getAttachBodyPart(MailPart p) throws Exception {
		InputStream in = p.getDataHandler().getInputStream();
		DataHandler dh = new DataHandler(new ByteArrayDataSource(in,
				p.getContentType()));
		BodyPart attachPart = new MimeBodyPart();
		attachPart.setHeader("Content-Type", p.getContentType());
		attachPart.setHeader("Content-Disposition",
				new StringBuilder("attachment; filename=\"")
						.append(p.getFileName()).append("\"").toString());
		attachPart.setDataHandler(dh);
		return attachPart;
	}

	/**
	 * Copies Content-Type, Disposition, Content-ID and Transfer-Encoding unchanged so cid
	 * references to this part keep matching.
	 */
	private BodyPart getInlineBodyPart(MailPart p) throws MinkException {
		try {
			String contentType = p.getContentType();
			String contentDisposition = p.getDisposition();
			String contentId = p.getContentId();
			String contentTransferEncoding = p.getTransfertEnc();
			InputStream in = p.getDataHandler().getInputStream();
			DataHandler dh = new DataHandler(new ByteArrayDataSource(in,
					p.getContentType()));
			BodyPart attachPart = new MimeBodyPart();
			attachPart.setHeader("Content-Type", contentType);

			attachPart.setHeader("Content-Disposition", contentDisposition);

			attachPart.setHeader("Content-ID", contentId);

			attachPart.setHeader("Content-Transfer-Encoding",
					contentTransferEncoding);
			attachPart.setDataHandler(dh);
			return attachPart;
		} catch (Exception e) {
			String msg = "Can't attach in-line items from original message to forward.";
			log.error(msg, e);
			throw new MinkException(-499, msg, e);
		}
	}

	/**
	 * Removes from the original message the parts collected by findAttachToRemove. Each entry is
	 * [parent Multipart, BodyPart]. Returns true if anything was removed so the caller knows to
	 * save changes.
	 */
	private boolean forwardAttachsFromOriginal(Message orig, int[] forwardAttachs)
			throws MinkException {
		boolean removed = false;
		try {
			ArrayList<Object[]> removedParts = new ArrayList<Object[]>();
			findAttachToRemove(0, null, orig, forwardAttachs, removedParts);
			if (removedParts != null && removedParts.size() > 0) {
				Multipart parent = null;
				BodyPart part = null;
				Object[] removedPart = null;
				int size = removedParts.size();
				for (int i = size - 1; i >= 0; --i) {
					removedPart = removedParts.get(i);
					parent = (Multipart) removedPart[0];
					part = (BodyPart) removedPart[1];
					parent.removeBodyPart(part);
					removed = true;
				}
			}
		} catch (Exception e) {
			String msg = "Can't attach files from original message to forward.";
			log.error(msg, e);
			throw new MinkException(-499, msg, e);
		}
		return removed;
	}
}
