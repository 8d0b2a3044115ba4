package com.lanratra.mink.email.server;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.util.MailSSLSocketFactory;
import com.lanratra.mink.commons.MinkTotalConstants;
import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.dao.dto.EmailAccount;
import com.lanratra.mink.email.contents.EmailItem;
import com.lanratra.mink.email.contents.FolderInfo;
import com.lanratra.mink.email.util.MailConfig;
import com.lanratra.mink.email.util.MailDefine;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import javax.mail.Authenticator;
import javax.mail.FetchProfile;
import javax.mail.Folder;
import javax.mail.FolderClosedException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.UIDFolder;
import javax.mail.search.SearchTerm;
import org.apache.commons.exec.LogOutputStream;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for protocol-specific servers of one email account. Call order: init() builds the Session,
 * connect() opens the Store, folder calls open and close a folder per call, close() closes the
 * Store. Subclasses supply message lookup by uid, range, page and search.
 */
public abstract class MinkMailServer implements MinkTotalConstants, MailDefine {

	// logger
	private Logger log = LoggerFactory.getLogger(MinkMailServer.class);
	/**
	 * Also used for the debug stream set up in init(), so store and folder lifecycle events and
	 * JavaMail's protocol trace land in one log.
	 */
	private Logger connLog = LoggerFactory.getLogger("javamailLog");

	protected MailConfig config = null;

	private Properties props = null;

	private EmailAccount account = null;

	private Session session = null;
	private Store store = null;

	private String mimeFilePath = null;

	private boolean javamailDebug = false;

	/**
	 * Reads the shared MailConfig once. The properties kept are a filtered copy for this account's
	 * server type.
	 */
	public MinkMailServer(EmailAccount account) {
		if (log.isTraceEnabled()) {
			log.trace("MinkMailServer.constructor is called.");
		}
		config = MailConfig.getConfig();

		this.account = account;

		props = adjustServerTypeProperties(config.getMailProperties(), account.getServerType());

		if (log.isDebugEnabled()) {
			log.debug(props.toString());
		}

	}

	public void setJavamailDebug(boolean javamailDebug) {
		this.javamailDebug = javamailDebug;
	}

	public boolean isJavamailDebug() {
		return javamailDebug;
	}

	protected abstract Message getMailMessage(Folder folder, String messageUid) throws MinkException;

	protected abstract Message getMailMessageByMessageId(Folder folder, String messageId) throws Exception;

	protected abstract Message[] getMailMessages(Folder folder, String startUid, String endUid, int rows) throws MinkException;

	@Deprecated
	protected abstract Message[] getMailMessages(Folder folder, int pos, int partial, List<Object> outParams) throws MinkException;

	protected abstract Message[] getMailMessages2(Folder folder, int pos, int partial, List<Object> outParams) throws MinkException;

	protected abstract Message[] getMailMessages(Folder folder, String[] uids) throws MinkException;

	protected abstract String getUid(Folder folder, Message message) throws MessagingException;

	protected abstract Message[] searchFolder(Folder folder, SearchTerm term) throws MinkException;


	/**
	 * Builds a fresh Properties from the shared config, so later edits in init() leave the config
	 * untouched. Keys starting with "mail." are copied as they are. Keys starting with the server
	 * type and a dot lose that prefix, e.g. type "exchange" turns "exchange.mail.imap.timeout"
	 * into "mail.imap.timeout". All other keys are dropped. When both forms of one key exist, the
	 * one iterated last wins, and Properties gives no iteration order.
	 */
	private Properties adjustServerTypeProperties(Properties props, String serverType) {
		if (log.isInfoEnabled()) {
			log.info("Adjusting email properties...");
		}

		Properties localProps = new Properties();
		String delim = serverType + ".";
		int pos = delim.length();

		@SuppressWarnings("rawtypes")
		Iterator keys = props.keySet().iterator();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			Object value = props.get(key);

			if (key.startsWith("mail.")) {
				localProps.put(key, value);
				continue;
			}

			if (key.startsWith(delim)) {
				String realKey = key.substring(pos);
				localProps.put(realKey, value);
			}
		}

		return localProps;
	}

	public EmailAccount getEmailAccount() {
		return account;
	}

	/**
	 * Initializes the mail server.
	 * 
	 * @throws MinkException
	 */
	public void init() throws MinkException {
		if (log.isTraceEnabled()) {
			log.trace("MinkMailServer.init() is called.");
		}
		try {
			String protocol = account.getProtocol();

			String proxyUser = account.getMsLogin();

			boolean isSslIn = false;
			boolean isSslOut = false;

			if ("imap".equalsIgnoreCase(protocol)) {
				isSslIn = "Y".equalsIgnoreCase(account.getSslin());

				// Configured values always win. Account fields only fill keys that are blank or
				// hold a non-String value, since getProperty returns null for those.
				if (StringUtils.isBlank(props.getProperty("mail.store.protocol"))) {
					props.setProperty("mail.store.protocol", "imap");
				}
				if (StringUtils.isBlank(props.getProperty("mail.imap.host"))) {
					props.setProperty("mail.imap.host", account.getInServer());
				}
				if (StringUtils.isBlank(props.getProperty("mail.imap.port"))) {
					props.put("mail.imap.port", account.getInPort());
				}
				if (StringUtils.isBlank(props.getProperty("mail.imap.ssl.enable"))) {
					props.put("mail.imap.ssl.enable", isSslIn);
				}
				if (isSslIn) {
					if (StringUtils.isBlank(props.getProperty("mail.imap.socketFactory.class"))) {
						props.setProperty("mail.imap.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
					}

					MailSSLSocketFactory sf = new MailSSLSocketFactory();
					if (StringUtils.isBlank(props.getProperty("mail.imap.trust.all.hosts"))) {
						sf.setTrustAllHosts(false);
					} else {
						// Boolean.valueOf yields true only for "true" in any case; any other text
						// disables trusting all hosts.
						sf.setTrustAllHosts(Boolean.valueOf(props.getProperty("mail.imap.trust.all.hosts")));
					}

					props.put("mail.imap.socketFactory", sf);
				} else {
					// Unlike the other keys, this is set unconditionally, so a configured factory
					// class never applies to a plain connection.
					props.setProperty("mail.imap.socketFactory.class", "");
				}

			} else if ("pop3".equalsIgnoreCase(protocol)) {
				isSslIn = "Y".equalsIgnoreCase(account.getSslin());

				if (StringUtils.isBlank(props.getProperty("mail.store.protocol"))) {
					props.setProperty("mail.store.protocol", "pop3");
				}
				if (StringUtils.isBlank(props.getProperty("mail.pop3.host"))) {
					props.setProperty("mail.pop3.host", account.getInServer());
				}
				if (StringUtils.isBlank(props.getProperty("mail.pop3.port"))) {
					props.put("mail.pop3.port", account.getInPort());
				}
				if (StringUtils.isBlank(props.getProperty("mail.pop3.ssl.enable"))) {
					props.put("mail.pop3.ssl.enable", isSslIn);
				}
				if (isSslIn) {
					if (StringUtils.isBlank(props.getProperty("mail.pop3.socketFactory.class"))) {
						props.setProperty("mail.pop3.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
					}
				} else {
					props.setProperty("mail.pop3.socketFactory.class", "");
				}
			}

			if (StringUtils.isBlank(props.getProperty("mail.smtp.host"))) {
				props.setProperty("mail.smtp.host", account.getOutServer());
			}
			if (StringUtils.isBlank(props.getProperty("mail.smtp.port"))) {
				props.put("mail.smtp.port", account.getOutPort());
			}

			if (config.isProxyAuth()) {
				// The proxy user is always the account's own login, even when connect() logs in
				// with the admin override from getUserId.
				props.setProperty("mail.imap.proxyauth.user", proxyUser);
			}

			// Only the String "true" enables this; the SASL flag comes from config and is not set
			// here.
			if ("true".equalsIgnoreCase(props.getProperty("mail.imap.sasl.enable"))) {
				props.setProperty("mail.imap.sasl.authorizationid", proxyUser);
			}
			if ("true".equalsIgnoreCase(props.getProperty("mail.smtp.sasl.enable"))) {
				props.setProperty("mail.smtp.sasl.authorizationid", proxyUser);
			}

			isSslOut = "Y".equalsIgnoreCase(account.getSslout());
			if (StringUtils.isBlank(props.getProperty("mail.smtp.ssl.enable"))) {
				props.put("mail.smtp.ssl.enable", isSslOut);
			}
			if (isSslOut) {
				if (StringUtils.isBlank(props.getProperty("mail.smtp.socketFactory.class"))) {
					props.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
				}
			} else {
				props.setProperty("mail.smtp.socketFactory.class", "");
			}

			if (isJavamailDebug()) {
				// javamail session debug options
				props.setProperty("mail.debug", "true");
			}

			// for session
			Authenticator auth = null;
			// SMTP credentials are fixed when init() runs, with the admin override applied. The
			// authenticator is attached only when the account asks for outgoing auth.
			String userOut = getUserId(account.getOutLogin());
			String passwordOut = getPassword(account.getOutPassword());
			if ("Y".equalsIgnoreCase(account.getOutAuth())) {
				props.setProperty("mail.smtp.auth", "true");
				auth = new Authenticator() {
					protected PasswordAuthentication getPasswordAuthentication() {
						return new PasswordAuthentication(userOut, passwordOut);
					}
				};
			}

			if (log.isInfoEnabled()) {
				log.info("Create Session instance from mail server. \nProperties => " + props.toString());
			}
			session = Session.getInstance(props, auth);

			// Checks the property rather than the flag, so mail.debug set in config also routes
			// JavaMail's debug output, line by line, into the javamailLog logger.
			if ("true".equalsIgnoreCase(props.getProperty("mail.debug"))) {

				LogOutputStream logStdOut = new LogOutputStream() {
					@Override
					protected void processLine(String line, int level) {
						LoggerFactory.getLogger("javamailLog").info(line);
					}
				};
				PrintStream ps = new PrintStream(logStdOut);
				session.setDebugOut(ps);

				if (log.isInfoEnabled()) {
					log.info("mail.debug is enabled. " + session.getDebug());
				}
			}

		} catch (Exception e) {
			String msg = "Can't initialize mail server connection.";
			log.error(msg, e);
			// -404 marks init failures; connect uses -405.
			throw new MinkException(-404, msg, e);
		}
	}

	/**
	 * Connects the mail server.
	 * 
	 * @throws MinkException
	 */
	public void connect() throws MinkException {
		if (log.isTraceEnabled()) {
			log.trace("MinkMailServer.connect() is called.");
		}
		try {
			String user = getUserId(account.getMsLogin());
			String password = getPassword(account.getMsPassword());

			if (log.isInfoEnabled()) {
				log.info("Connect email server using user=" + user + ", password=****, protocol=" + account.getProtocol());
			}

			if (log.isInfoEnabled()) {
				log.info("Getting store from session...");
			}
			store = session.getStore();

			if (log.isInfoEnabled()) {
				log.info("Connecting to the store... user: " + user);
			}
			store.connect(user, password);

			if (connLog.isInfoEnabled()) {
				connLog.info("[STORE] connected - {}", store);
			}

		} catch (Exception e) {
			String msg = "Can't connect to mail server.";
			log.error(msg, e);
			throw new MinkException(-405, msg, e);
		}
	}

	/**
	 * A non-blank admin user in config replaces every account's login. User and password are
	 * overridden independently, so an admin password with a blank admin user pairs the account
	 * login with the admin password.
	 */
	private String getUserId(String defaultUser) {
		String adminUser = config.getAdminUser();
		return (StringUtils.isBlank(adminUser)) ? defaultUser : adminUser;
	}

	private String getPassword(String defaultPassword) {
		String adminPassword = config.getAdminPassword();
		return (StringUtils.isBlank(adminPassword)) ? defaultPassword : adminPassword;
	}

	/**
	 * Closes the mail server to release resources.
	 * 
	 */
	public void close() {
		if (log.isTraceEnabled()) {
			log.trace("MinkMailServer.close() is called.");
		}

		// Any Throwable is logged and swallowed, so callers can close from finally blocks.
		try {
			if (store != null) {

				if (log.isInfoEnabled()) {
					log.info("Closing the store... connected=" + store.isConnected());
				}
				store.close();

				if (connLog.isInfoEnabled()) {
					connLog.info("[STORE] closed - {}", store);
				}

			} else {
				if (connLog.isInfoEnabled()) {
					connLog.info("[STORE] closed to <NULL>");
				}
			}

		} catch (Throwable e) {
			log.error("Can not close mail server connection.", e);
			if (connLog.isInfoEnabled()) {
				connLog.info("[STORE] closing error", e);
			}
		}
	}

	/**
	 * Accepts null and never throws; close errors go only to connLog.
	 */
	private void closeFolder(Folder folder, boolean expunge) {
		try {

			if (folder != null) {
				if (log.isInfoEnabled()) {
					log.info("Closing a folder " + folder.getFullName() + " with expunge " + expunge + ". opend=" + folder.isOpen());
				}
				folder.close(expunge);
				if (connLog.isInfoEnabled()) {
					connLog.info("[FOLDER] closed - {}", folder);
				}
			}
		} catch (Throwable e) {
			if (connLog.isInfoEnabled()) {
				connLog.info("[FOLDER] closing error - {}, {}", e.getMessage(), folder);
			}
		}
	}

	public List<FolderInfo> listUserFolder() throws MinkException {
		if (log.isTraceEnabled()) {
			log.trace("MinkMailServer.listUserFolder() is called.");
		}

		List<FolderInfo> folders = new ArrayList<FolderInfo>();
		try {
			boolean readMessageCount = config.isReadMessageCount();
			boolean openFolder = config.isOpenBeforeMessageCount();

			Folder defaultFolder = store.getDefaultFolder();

			if (log.isInfoEnabled()) {
				log.info("Listing email folders...");
			}

			listSubFolders(folders, defaultFolder, readMessageCount, openFolder);

		} catch (MinkException e) {
			throw e;

		} catch (Exception e) {
			String msg = "Can't read Folder list from mail server.";
			log.error(msg, e);
			throw new MinkException(-499, msg, e);
		}

		return folders;
	}

	private void listSubFolders(List<FolderInfo> folders, Folder folder, boolean readMessageCount, boolean openFolder) throws Exception {
		listSubFolders(folders, folder, readMessageCount, openFolder, "");
	}

	/**
	 * Walks depth-first, listing a folder before its children. Exclusion is checked before
	 * inclusion, and a rejected folder's subfolders are never visited. A folder that only holds
	 * folders is not listed but is still searched.
	 */
	private void listSubFolders(List<FolderInfo> folders, Folder folder, boolean readMessageCount, boolean openFolder, String parentFolderName) throws Exception {

		try {
			if (!folder.exists()) {
				return;
			}

			String folderName = folder.getFullName();

			if (MailConfig.getConfig().isExcludedFolder(folderName)) {
				if (log.isDebugEnabled()) {
					log.debug(folderName + " : excluded.");
				}
				return;
			}
			if (!MailConfig.getConfig().isIncludedFolder(folderName)) {
				if (log.isDebugEnabled()) {
					log.debug(folderName + " : not included.");
				}
				return;
			}

			// folder type flags: HOLDS_MESSAGES, HOLDS_FOLDERS
			int tp = folder.getType();

			if ((tp & Folder.HOLDS_MESSAGES) != 0) {
				if (log.isDebugEnabled()) {
					log.debug(folderName + " : enabled.");
				}

				FolderInfo info = new FolderInfo();
				info.setFolderName(folderName);
				info.setSeparator(folder.getSeparator());
				info.setParentFolderName(parentFolderName);

				if (readMessageCount) {
					getFolderMessageCount(folder, info, openFolder);
				}

				// UID Validity
				if (folder instanceof UIDFolder) {
					info.setUidValidity(((UIDFolder) folder).getUIDValidity());
				}

				folders.add(info);
			}

			if ((tp & Folder.HOLDS_FOLDERS) == 0) {
				return;
			}

			Folder[] subFolders = folder.list();
			if (subFolders != null && subFolders.length > 0) {

				if (log.isInfoEnabled()) {
					log.info("Go into the sub folder. parent=" + folderName);
				}

				for (Folder f : subFolders) {
					listSubFolders(folders, f, readMessageCount, openFolder, folderName);
				}
			}
		} finally {
			// Runs on every exit, including early returns, so a folder left open by the count step
			// is closed. Errors here only reach connLog.
			try {
				if (folder.isOpen()) {
					folder.close(false);
					if (connLog.isInfoEnabled()) {
						connLog.info("[FOLDER] closed *without* open - {}", folder);
					}
				}
			} catch (Exception e) {
				if (connLog.isInfoEnabled()) {
					connLog.info("[FOLDER] closing error *without* open - {}, {}", e.getMessage(), folder);
				}

			}
		}

	}

	/**
	 * Failures are only logged, and the count fields are then left as FolderInfo had them. Without
	 * openFolder the counts are asked of a closed folder, which Folder permits; it may return -1
	 * when a count is not available.
	 */
	private void getFolderMessageCount(Folder folder, FolderInfo info, boolean openFolder) {
		if (log.isInfoEnabled()) {
			log.info("Getting message count from folder " + folder.getFullName() + " with opening " + openFolder);
		}

		try {
			if (openFolder) {
				folder.open(Folder.READ_ONLY);

				if (connLog.isInfoEnabled()) {
					connLog.info("[FOLDER] opened - {}", folder);
				}
			}
			info.setMessageCount(folder.getMessageCount());
			info.setUnreadCount(folder.getUnreadMessageCount());

		} catch (Exception e) {
			log.error("Can't read message count from folder - " + info.getFolderName(), e);

		} finally {
			if (openFolder) {
				try {
					folder.close(false);
					if (connLog.isInfoEnabled()) {
						connLog.info("[FOLDER] closed - {}", folder);
					}

				} catch (Exception e) {
					log.error("Can't close folder - " + info.getFolderName(), e);
					if (connLog.isInfoEnabled()) {
						connLog.info("[FOLDER] closing error - {}, {}", e.getMessage(), folder);
					}
				}
			}
		}
	}

	private Folder openFolder(String folderName, boolean readOnly) throws MinkException {
		if (log.isTraceEnabled()) {
			log.trace("MinkMailServer.openFolder() is called.");
		}

		if (StringUtils.isBlank(folderName)) {
			String msg = "Invalid folder name to be opened.";
			log.error(msg);
			throw new MinkException(-499, msg);
		}

		// Connects lazily on first use. close() leaves store set, so after close this path does
		// not reconnect.
		if (store == null) {
			if (log.isInfoEnabled()) {
				log.info("Initializing email server connection...");
			}
			init();
			connect();
		}

		try {
			if (log.isInfoEnabled()) {
				log.info("Openning folder " + folderName + " with read only " + readOnly);
			}
			Folder f = store.getFolder(folderName);
			if (!f.exists()) {
				throw new MessagingException(folderName + " is not exists.");
			}

			f.open((readOnly) ? Folder.READ_ONLY : Folder.READ_WRITE);

			if (connLog.isInfoEnabled()) {
				connLog.info("[FOLDER] opened - {}", f);
			}

			if (log.isInfoEnabled()) {
				log.info("Folder is opened - {}", f);
			}

			return f;

		} catch (MessagingException e) {
			String msg = "Can't open folder " + folderName;
			log.error(msg, e);
			// Server reports of duplicate folders get their own code, -401. Every other open
			// failure, including a missing folder, is -499.
			if (e.getMessage().contains("BAD Duplicate folders")) {
				throw new MinkException(-401, msg, e);
			} else {
				throw new MinkException(-499, msg, e);
			}
		}
	}

	/**
	 * Null start and end uids select the pos/partial mode; -1 marks rows unused.
	 */
	public List<EmailItem> listEmailInFolder(String folderName, int pos, int partial) throws MinkException {
		return listEmailInFolder(folderName, null, null, -1, pos, partial);
	}

	/**
	 * pos and partial are -1 here because the uid mode does not use them.
	 */
	public List<EmailItem> listEmailInFolder(String folderName, String startUid, String endUid, int rows) throws MinkException {
		return listEmailInFolder(folderName, startUid, endUid, rows, -1, -1);
	}

	public List<EmailItem> listEmailInFolder(String folderName, String startUid, String endUid, int rows, int pos, int partial) throws MinkException {
		if (log.isTraceEnabled()) {
			log.trace("MinkMailServer.listEmailInFolder() is called.");
		}

		if (log.isDebugEnabled()) {
			log.debug("Email list by folderName={}, startUid={}, endUid={}, rows={}, pos={}, partial={}", folderName, startUid, endUid, rows, pos, partial);
		}

		Folder folder = null;

		try {

			long uidValidity = -1;

			String protocol = account.getProtocol();
			if (protocol == null) {
				log.error("Invalid protocol configuration.");
				// A missing protocol returns null, not an empty list, and no folder is opened.
				return null;
			}

			protocol = protocol.toLowerCase();

			folder = openFolder(folderName, true);

			if ("imap".equals(protocol)) {
				// UID validity stays -1 for POP3 and other protocols. The cast relies on the imap
				// store returning IMAPFolder.
				uidValidity = ((IMAPFolder) folder).getUIDValidity();
			}

			Message[] messages = null;
			int total = -1;
			boolean moreMessages = false; // has more messages to get from pos to partial

			if (startUid == null && endUid == null) {
				List<Object> outParams = new ArrayList<Object>();
				messages = getMailMessages2(folder, pos, partial, outParams);
				// getMailMessages2 must put the folder's total message count as an Integer at
				// index 0 of outParams. Any other value fails this cast and surfaces as -407.
				total = (Integer) outParams.get(0);

				// More pages exist when the total passes the end of this window. With total 120,
				// pos 0 and partial 50, 120 > 50 gives true; with pos 100, 120 > 150 gives false.
				moreMessages = total > (pos + partial);

			} else {
				messages = getMailMessages(folder, startUid, endUid, rows);
				total = messages.length;

				// In uid mode a full page counts as "more may follow". With rows 50 and 50
				// returned, the flag is set even if nothing remains.
				moreMessages = rows == messages.length;
			}

			List<EmailItem> results = new ArrayList<EmailItem>();

			EmailItem item = null;
			String uid = null;

			if (log.isInfoEnabled()) {
				log.info("Start to getUID and convertMessageToEmailItem...");
			}
			// Walks backwards, so results come in the reverse of the array order returned above.
			for (int i = messages.length - 1; i >= 0; i--) {

				try {
					uid = getUid(folder, messages[i]);

				} catch (FolderClosedException e) {
					String msg = "Can not get UID from folder: " + folderName + ", Subject: " + messages[i].getSubject();
					log.error(msg + ", Cause: " + e.getMessage());
					// A closed folder only costs this message its uid; the item is still built and
					// added with a null uid.
					uid = null;
				}

				item = convertMessageToEmailItem(messages[i], folderName, uid, uidValidity, config.isReadAttachYn(), moreMessages, total);

				results.add(item);
			}

			if (log.isInfoEnabled()) {
				log.info("End to getUID and convertMessageToEmailItem...");
			}

			// The cache count is managed only when this call produced items.
			if (config.isCacheMessage() && results.size() > 0) {
				manageCacheCount();
			}

			return results;

		} catch (MinkException e) {
			throw e;

		} catch (Throwable e) {
			String msg = "Can't read emails from folder " + folderName;
			log.error(msg, e);
			throw new MinkException(-407, msg, e);

		} finally {
			// The folder was opened read-only and is always closed without expunge, also when
			// openFolder failed and folder is null.
			closeFolder(folder, false);
		}

	}

	/**
	 * Prefetches the messages using the fetch profile for the given protocol.
	 * 
	 * @param folder
	 * @param messages
	 * @param protocol
	 * @param readBody
	 */
	protected void prefetchMessages(Folder folder, Message[] messages, String protocol, boolean readBody) {

		FetchProfile fp = getFetchProfile(protocol, readBody);

		prefetchMessages(folder, messages, fp);

	}

}
