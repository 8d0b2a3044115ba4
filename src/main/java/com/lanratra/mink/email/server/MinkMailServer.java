/*
 * Wraps one email account's JavaMail session and store. It turns server folders and messages into
 * FolderInfo, EmailItem and MailPart objects, and it sends, flags, moves, searches and deletes
 * mail. The constructor filters the configured properties, init() fills in host, port, SSL and
 * authentication settings and builds the Session, and connect() opens the Store; openFolder() runs
 * both when the store is still null. Concrete subclasses supply message lookup by UID, message id
 * or position, plus the server-side search. Detail reads try a local MIME file, then the on-disk
 * cache, then the server. Ids that start with the ews-id marker go to an EmailSearch bean taken
 * from the application context.
 */
package com.lanratra.mink.email.server;

import com.lanratra.mink.commons.MinkTotalConstants;
import com.lanratra.mink.commons.encryption.PasswordEncryptor;
import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.commons.util.ApplicationContextUtil;
import com.lanratra.mink.commons.util.DateUtil;
import com.lanratra.mink.commons.util.IOTools;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.commons.util.MinkContextParam;
import com.lanratra.mink.core.protocol.Attachment;
import com.lanratra.mink.core.protocol.ProtocolEncryptorHelper;
import com.lanratra.mink.asvc.dto.EmailAccount;
import com.lanratra.mink.email.contents.EmailAttach;
import com.lanratra.mink.email.contents.EmailItem;
import com.lanratra.mink.email.contents.FolderInfo;
import com.lanratra.mink.email.contents.MailPart;
import com.lanratra.mink.email.javamailext.MimeMessageEucKr;
import com.lanratra.mink.email.search.EmailSearch;
import com.lanratra.mink.email.search.ews.EwsUtils;
import com.lanratra.mink.email.util.BodyConverter;
import com.lanratra.mink.email.util.InlineImageController;
import com.lanratra.mink.email.util.MailConfig;
import com.lanratra.mink.email.util.MailDefine;
import com.lanratra.mink.email.util.MailUtils;
import com.lanratra.mink.email.util.MustLocalCopyException;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPMessage;
import com.sun.mail.util.MailSSLSocketFactory;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;
import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.FolderClosedException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.PasswordAuthentication;
import javax.mail.Quota;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.UIDFolder;
import javax.mail.internet.AddressException;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.search.AndTerm;
import javax.mail.search.BodyTerm;
import javax.mail.search.FlagTerm;
import javax.mail.search.FromStringTerm;
import javax.mail.search.FromTerm;
import javax.mail.search.HeaderTerm;
import javax.mail.search.OrTerm;
import javax.mail.search.ReceivedDateTerm;
import javax.mail.search.RecipientStringTerm;
import javax.mail.search.RecipientTerm;
import javax.mail.search.SearchTerm;
import javax.mail.search.SizeTerm;
import javax.mail.search.SubjectTerm;
import javax.mail.util.ByteArrayDataSource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.exec.LogOutputStream;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses provide the protocol-specific lookups declared abstract below; everything else,
 * including caching, parsing, sending and folder management, is implemented here against the
 * generic Folder and Message API, with IMAPFolder casts where UIDVALIDITY, MOVE or quota are
 * needed.
 */
public abstract class MinkMailServer implements MinkTotalConstants, MailDefine {

	// logger
	private Logger log = LoggerFactory.getLogger(MinkMailServer.class);
	/**
	 * Second logger, named javamailLog, that records each store, folder and transport open and
	 * close with a bracketed tag. Connection lifecycles can therefore be followed apart from the
	 * main log; init() also sends JavaMail debug lines to the same logger name.
	 */
	private Logger connLog = LoggerFactory.getLogger("javamailLog");

	/**
	 * MailConfig singleton captured in the constructor; later methods read settings such as
	 * caching, attachment reading and folder filters from it, and a few also call
	 * MailConfig.getConfig() again directly.
	 */
	protected MailConfig config = null;

	/**
	 * Per-account properties built by adjustServerTypeProperties and then completed in place by
	 * init(); the Session is created from this object, so it must be filled before init() calls
	 * Session.getInstance.
	 */
	private Properties props = null;

	/**
	 * Account record that supplies protocol, servers, ports, credentials, trash and sent folder
	 * names, user number and account id for nearly every operation.
	 */
	private EmailAccount account = null;

	/**
	 * Set by init(); connect(), transportAndSave and makeTransportableMessage all depend on it
	 * being non-null.
	 */
	private Session session = null;
	/**
	 * Stays null until connect() succeeds; openFolder() treats null as the signal to run init()
	 * and connect() lazily, while listUserFolder, getMessageCountInFolder, folder creation and
	 * deletion use it directly and need an earlier connect().
	 */
	private Store store = null;

	/**
	 * When set to a non-blank path, getEmailMessage parses that MIME file first and returns its
	 * result without touching the cache or the server, provided the file exists and parses.
	 */
	private String mimeFilePath = null;

	/**
	 * Read by init(); when true it sets mail.debug so the session's protocol trace is written line
	 * by line to the javamailLog logger.
	 */
	private boolean javamailDebug = false;

	public MinkMailServer(EmailAccount account) {
		if (log.isTraceEnabled()) {
			log.trace("MinkMailServer.constructor is called.");
		}
		// Configuration is fixed for the life of this object; a later change to the global
		// MailConfig is only seen where methods call MailConfig.getConfig() again.
		config = MailConfig.getConfig();

		this.account = account;

		// Only plain mail.* keys and keys prefixed with this account's server type survive, the
		// latter with the prefix stripped, so several server types can share one configuration
		// file.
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
	 * Builds a new Properties from the configured ones. Keys starting with mail. are copied
	 * unchanged, keys starting with the server type and a dot are copied with that prefix cut off,
	 * and all others are dropped. For example with server type X, X.mail.imap.port becomes
	 * mail.imap.port and Y.mail.imap.port is skipped. When a plain key and a prefixed key map to
	 * the same name, whichever the key set iterates later overwrites the other.
	 */
	private Properties adjustServerTypeProperties(Properties props, String serverType) {
		if (log.isInfoEnabled()) {
			log.info("Adjusting email properties...");
		}

		Properties localProps = new Properties();
		// pos is the number of characters to cut from a prefixed key; for server type X the prefix
		// "X." gives pos 2, so "X.mail.smtp.host".substring(2) is "mail.smtp.host".
		String delim = serverType + ".";
		int pos = delim.length();

		@SuppressWarnings("rawtypes")
		Iterator keys = props.keySet().iterator();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			Object value = props.get(key);

			// Plain mail.* keys are taken first and the loop continues, so a key that starts with
			// mail. is never also tested against the server-type prefix.
			if (key.startsWith("mail.")) {
				localProps.put(key, value);
				continue;
			}

			// A key such as "X.foo" keeps only "foo"; nothing checks that the stripped key itself
			// starts with mail., so any suffix is copied.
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
			// Only imap and pop3 get incoming-store settings below; for any other protocol value
			// mail.store.protocol is left as configured, and session.getStore() in connect()
			// depends on it.
			String protocol = account.getProtocol();

			String proxyUser = account.getMsLogin();

			boolean isSslIn = false;
			boolean isSslOut = false;

			// Protocol matching ignores case, so "IMAP" and "imap" take the same branch; sslin
			// equal to Y in any case turns on SSL for the incoming connection.
			if ("imap".equalsIgnoreCase(protocol)) {
				isSslIn = "Y".equalsIgnoreCase(account.getSslin());

				// Each incoming setting is taken from the account only when the configuration left
				// it blank, so values from the properties file always win over the account record.
				if (StringUtils.isBlank(props.getProperty("mail.store.protocol"))) {
					props.setProperty("mail.store.protocol", "imap");
				}
				if (StringUtils.isBlank(props.getProperty("mail.imap.host"))) {
					props.setProperty("mail.imap.host", account.getInServer());
				}
				if (StringUtils.isBlank(props.getProperty("mail.imap.port"))) {
					// Stored with put, so the port keeps the type the account returns;
					// Properties.getProperty returns null for a value that is not a String, which
					// makes the isBlank check treat such an entry as unset.
					props.put("mail.imap.port", account.getInPort());
				}
				if (StringUtils.isBlank(props.getProperty("mail.imap.ssl.enable"))) {
					props.put("mail.imap.ssl.enable", isSslIn);
				}
				// For SSL, a socket factory class is set only when none is configured, and a
				// MailSSLSocketFactory instance is always placed under mail.imap.socketFactory.
				if (isSslIn) {
					if (StringUtils.isBlank(props.getProperty("mail.imap.socketFactory.class"))) {
						props.setProperty("mail.imap.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
					}

					// Trusting all hosts is off by default; a configured mail.imap.trust.all.hosts
					// value is read with Boolean.valueOf, so only "true" in any case switches it
					// on and any other text leaves it off.
					MailSSLSocketFactory sf = new MailSSLSocketFactory();
					if (StringUtils.isBlank(props.getProperty("mail.imap.trust.all.hosts"))) {
						sf.setTrustAllHosts(false);
					} else {
						sf.setTrustAllHosts(Boolean.valueOf(props.getProperty("mail.imap.trust.all.hosts")));
					}

					props.put("mail.imap.socketFactory", sf);
				} else {
					// Without SSL the factory class is forced to an empty string, replacing any
					// configured value so a plain connection is made.
					props.setProperty("mail.imap.socketFactory.class", "");
				}

			} else if ("pop3".equalsIgnoreCase(protocol)) {
				// The POP3 branch mirrors the IMAP one but builds no MailSSLSocketFactory object;
				// only the factory class name is set.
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

			// SMTP host and port are filled for every protocol from the account's outgoing server
			// when the configuration leaves them blank.
			if (StringUtils.isBlank(props.getProperty("mail.smtp.host"))) {
				props.setProperty("mail.smtp.host", account.getOutServer());
			}
			if (StringUtils.isBlank(props.getProperty("mail.smtp.port"))) {
				props.put("mail.smtp.port", account.getOutPort());
			}

			// With proxy authentication the IMAP proxy user is the account's own login, which
			// differs from the login used in connect() whenever getUserId substitutes a configured
			// admin user.
			if (config.isProxyAuth()) {
				props.setProperty("mail.imap.proxyauth.user", proxyUser);
			}

			// When SASL is enabled for IMAP or SMTP, the authorization id is likewise the account
			// login, so an admin identity can authenticate on behalf of that account.
			if ("true".equalsIgnoreCase(props.getProperty("mail.imap.sasl.enable"))) {
				props.setProperty("mail.imap.sasl.authorizationid", proxyUser);
			}
			if ("true".equalsIgnoreCase(props.getProperty("mail.smtp.sasl.enable"))) {
				props.setProperty("mail.smtp.sasl.authorizationid", proxyUser);
			}

			// Outgoing SSL follows the sslout flag in the same way as incoming SSL: the enable
			// flag is filled only when blank, and the factory class is set or cleared.
			isSslOut = "Y".equalsIgnoreCase(account.getSslout());
			if (StringUtils.isBlank(props.getProperty("mail.smtp.ssl.enable"))) {
				props.put("mail.smtp.ssl.enable", isSslOut);
			}
			if (isSslOut) {
				if (StringUtils.isBlank(props.getProperty("mail.smtp.socketFactory.class"))) {
					props.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
				}
			} else {
				// A plain SMTP connection clears any configured SSL factory class by setting it to
				// an empty string.
				props.setProperty("mail.smtp.socketFactory.class", "");
			}

			// Setting mail.debug here makes the later check on mail.debug true, so the log stream
			// below is attached.
			if (isJavamailDebug()) {
				// javamail session debug options
				props.setProperty("mail.debug", "true");
			}

			// for session
			Authenticator auth = null;
			// SMTP credentials are resolved once here: getUserId and getPassword return the
			// configured admin credentials when those are non-blank, otherwise the account's
			// outgoing login and password.
			String userOut = getUserId(account.getOutLogin());
			String passwordOut = getPassword(account.getOutPassword());
			// The authenticator is attached only when outAuth is Y; otherwise the session has no
			// authenticator and mail.smtp.auth stays as configured.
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
			// Session.getInstance creates a new session for these properties rather than a shared
			// default one, so each account object has its own session and authenticator.
			session = Session.getInstance(props, auth);

			// The check reads the property rather than the javamailDebug field, so mail.debug set
			// in the configuration file also routes debug output to the logger.
			if ("true".equalsIgnoreCase(props.getProperty("mail.debug"))) {

				// LogOutputStream splits what JavaMail prints into lines and hands each one to
				// processLine, which logs it at info level under the javamailLog name.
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
			// Any failure while building properties or the session, including a null account
			// field, is logged and rethrown as MINK_EMAIL_NO_SERVER_INIT.
			String msg = "Can't initialize mail server connection.";
			log.error(msg, e);
			throw new MinkException(MINK_EMAIL_NO_SERVER_INIT, msg, e);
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
			// Incoming credentials are the admin ones from MailConfig when configured, else the
			// account's msLogin and msPassword; only the user name is logged and the password is
			// masked.
			String user = getUserId(account.getMsLogin());
			String password = getPassword(account.getMsPassword());

			if (log.isInfoEnabled()) {
				log.info("Connect email server using user=" + user + ", password=****, protocol=" + account.getProtocol());
			}

			if (log.isInfoEnabled()) {
				log.info("Getting store from session...");
			}
			// getStore() chooses the provider from mail.store.protocol; when init() has not run,
			// session is null and the resulting exception is reported as MINK_EMAIL_CONNECT_FAIL.
			store = session.getStore();

			if (log.isInfoEnabled()) {
				log.info("Connecting to the store... user: " + user);
			}
			// store is assigned before connecting, so after a failed connect it is already
			// non-null and openFolder() will not retry init() and connect().
			store.connect(user, password);

			if (connLog.isInfoEnabled()) {
				connLog.info("[STORE] connected - {}", store);
			}

		} catch (Exception e) {
			String msg = "Can't connect to mail server.";
			log.error(msg, e);
			throw new MinkException(MINK_EMAIL_CONNECT_FAIL, msg, e);
		}
	}

	/**
	 * A non-blank admin user in MailConfig replaces every per-account login, for both the store
	 * and the SMTP transport.
	 */
	private String getUserId(String defaultUser) {
		String adminUser = config.getAdminUser();
		return (StringUtils.isBlank(adminUser)) ? defaultUser : adminUser;
	}

	/**
	 * Same rule as getUserId for the password: the admin password wins when set, otherwise the
	 * given default is used.
	 */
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

		// Errors while closing are only logged. store is not reset to null, so a later
		// openFolder() on this instance does not reconnect on its own.
		try {
			if (store != null) {

				if (log.isInfoEnabled()) {
					log.info("Closing the store... connected=" + store.isConnected());
				}
				// Store.close() also closes folders still open on that store, such as one left
				// open for a returned Message.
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
	 * Quietly closes a folder, expunging messages flagged DELETED when expunge is true. A null
	 * folder is skipped and any Throwable goes only to the connection log, so callers can use it
	 * in finally blocks without masking their own exception.
	 */
	private void closeFolder(Folder folder, boolean expunge) {
		try {

			if (folder != null) {
				if (log.isInfoEnabled()) {
					log.info("Closing a folder " + folder.getFullName() + " with expunge " + expunge + ". opend=" + folder.isOpen());
				}
				// close() on a folder that was never opened fails in JavaMail; that failure is
				// caught below and only noted in the connection log.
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

			// The walk starts at the store's root folder; store must already be connected, because
			// this method does not use openFolder's lazy init.
			Folder defaultFolder = store.getDefaultFolder();

			if (log.isInfoEnabled()) {
				log.info("Listing email folders...");
			}

			// FolderInfo entries are appended depth-first, so each parent appears before its
			// children and siblings keep the server's listing order.
			listSubFolders(folders, defaultFolder, readMessageCount, openFolder);

		} catch (MinkException e) {
			throw e;

		} catch (Exception e) {
			String msg = "Can't read Folder list from mail server.";
			log.error(msg, e);
			throw new MinkException(MINK_EMAIL_GENERAL_ERROR, msg, e);
		}

		return folders;
	}

	/**
	 * Entry point for the recursion with an empty parent name, used for the root folder.
	 */
	private void listSubFolders(List<FolderInfo> folders, Folder folder, boolean readMessageCount, boolean openFolder) throws Exception {
		listSubFolders(folders, folder, readMessageCount, openFolder, "");
	}

	/**
	 * Depth-first walk over the folder tree. Every existing folder that passes the include and
	 * exclude filters and can hold messages yields a FolderInfo. Children are listed only when the
	 * folder can hold folders. An excluded or not-included folder returns before its children are
	 * listed, so its whole subtree is left out.
	 */
	private void listSubFolders(List<FolderInfo> folders, Folder folder, boolean readMessageCount, boolean openFolder, String parentFolderName) throws Exception {

		try {
			// A folder that no longer exists returns early; the finally block still runs its close
			// attempt.
			if (!folder.exists()) {
				return;
			}

			String folderName = folder.getFullName();

			// Exclusion is tested before inclusion, so a name that is both excluded and included
			// is dropped.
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

				// Counting messages can mean opening each folder, so it is controlled by
				// configuration; when it is off, the count fields keep their FolderInfo defaults.
				if (readMessageCount) {
					getFolderMessageCount(folder, info, openFolder);
				}

				// UID Validity
				if (folder instanceof UIDFolder) {
					// UIDVALIDITY is recorded only for folders implementing UIDFolder; other
					// folders keep the FolderInfo default.
					info.setUidValidity(((UIDFolder) folder).getUIDValidity());
				}

				folders.add(info);
			}

			// Folders that cannot contain subfolders end the recursion here.
			if ((tp & Folder.HOLDS_FOLDERS) == 0) {
				return;
			}

			// Each child is passed this folder's full name as its parent name, so FolderInfo can
			// rebuild the hierarchy.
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
			// The finally block closes the folder if anything left it open, such as a count that
			// opened it and failed to close; errors are only logged.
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
	 * Fills the message and unread counts of one folder. When openFolder is true the folder is
	 * opened read-only for the count and closed without expunge afterwards. A failure only logs,
	 * leaving the counts at their defaults, so one unreadable folder does not break the whole
	 * listing.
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
			// getUnreadMessageCount is read right after the total, so both come from the same open
			// state of the folder.
			info.setMessageCount(folder.getMessageCount());
			info.setUnreadCount(folder.getUnreadMessageCount());

		} catch (Exception e) {
			log.error("Can't read message count from folder - " + info.getFolderName(), e);

		} finally {
			// The close runs only when this method opened the folder, so a folder the caller
			// opened is not closed here.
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

	/**
	 * Returns an open folder that the caller must later close, normally with closeFolder. It runs
	 * init() and connect() first when no store exists yet. A blank name or a missing folder
	 * becomes a MinkException.
	 */
	private Folder openFolder(String folderName, boolean readOnly) throws MinkException {
		if (log.isTraceEnabled()) {
			log.trace("MinkMailServer.openFolder() is called.");
		}

		if (StringUtils.isBlank(folderName)) {
			String msg = "Invalid folder name to be opened.";
			log.error(msg);
			throw new MinkException(MINK_EMAIL_GENERAL_ERROR, msg);
		}

		// Lazy connection: only a null store triggers it, so after close() or a failed connect
		// this object keeps using the old store.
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
			// getFolder does not check the server, so existence is tested before opening to report
			// a clear error for an unknown name.
			Folder f = store.getFolder(folderName);
			if (!f.exists()) {
				throw new MessagingException(folderName + " is not exists.");
			}

			// Read-write is requested only when callers intend to change flags or move messages;
			// reads pass readOnly true.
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
			// A server error text containing "BAD Duplicate folders" is reported with its own
			// code, MINK_EMAIL_DUPLICATE_FOLDER; every other messaging failure becomes
			// MINK_EMAIL_GENERAL_ERROR.
			if (e.getMessage().contains("BAD Duplicate folders")) {
				throw new MinkException(MINK_EMAIL_DUPLICATE_FOLDER, msg, e);
			} else {
				throw new MinkException(MINK_EMAIL_GENERAL_ERROR, msg, e);
			}
		}
	}

	/**
	 * Position-based listing: both UIDs are null so the main method pages by pos and partial
	 * through getMailMessages2; rows is unused and passed as -1.
	 */
	public List<EmailItem> listEmailInFolder(String folderName, int pos, int partial) throws MinkException {
		return listEmailInFolder(folderName, null, null, -1, pos, partial);
	}

	/**
	 * UID-range listing: pos and partial are -1 because only the range and the rows limit are
	 * used.
	 */
	public List<EmailItem> listEmailInFolder(String folderName, String startUid, String endUid, int rows) throws MinkException {
		return listEmailInFolder(folderName, startUid, endUid, rows, -1, -1);
	}

	/**
	 * Opens the folder read-only, obtains messages either by position or by UID range through the
	 * subclass, and converts each into an EmailItem carrying the UID, UIDVALIDITY, a more-messages
	 * flag and a total. The folder is always closed without expunge at the end.
	 */
	public List<EmailItem> listEmailInFolder(String folderName, String startUid, String endUid, int rows, int pos, int partial) throws MinkException {
		if (log.isTraceEnabled()) {
			log.trace("MinkMailServer.listEmailInFolder() is called.");
		}

		if (log.isDebugEnabled()) {
			log.debug("Email list by folderName={}, startUid={}, endUid={}, rows={}, pos={}, partial={}", folderName, startUid, endUid, rows, pos, partial);
		}

		Folder folder = null;

		try {

			// Non-IMAP protocols keep the default UIDVALIDITY constant, since only IMAPFolder
			// exposes a real value.
			long uidValidity = UID_VALIDITY_DEFAULT;

			// A missing protocol returns null rather than an empty list or an exception; callers
			// must handle null.
			String protocol = account.getProtocol();
			if (protocol == null) {
				log.error("Invalid protocol configuration.");
				return null;
			}

			protocol = protocol.toLowerCase();

			folder = openFolder(folderName, true);

			// The cast is made only for imap, so for other protocols the folder class does not
			// matter here.
			if ("imap".equals(protocol)) {
				uidValidity = ((IMAPFolder) folder).getUIDValidity();
			}

			Message[] messages = null;
			int total = -1;
			boolean moreMessages = false; // has more messages to get from pos to partial

			// Position paging applies when both UIDs are null. getMailMessages2 must put the
			// folder's total as an Integer at index 0 of outParams. Example: total 120, pos 0 and
			// partial 50 give 120 > 50, so more is true; pos 100 gives 120 > 150, so more is
			// false.
			if (startUid == null && endUid == null) {
				List<Object> outParams = new ArrayList<Object>();
				messages = getMailMessages2(folder, pos, partial, outParams);
				total = (Integer) outParams.get(0);

				moreMessages = total > (pos + partial);

			} else {
				// UID-range paging assumes more messages whenever exactly rows came back. For
				// example rows 20 with 20 returned sets more, and 19 returned does not; total here
				// is only the returned count, not the folder size.
				messages = getMailMessages(folder, startUid, endUid, rows);
				total = messages.length;

				moreMessages = rows == messages.length;
			}

			List<EmailItem> results = new ArrayList<EmailItem>();

			EmailItem item = null;
			String uid = null;

			if (log.isInfoEnabled()) {
				log.info("Start to getUID and convertMessageToEmailItem...");
			}
			// The array is walked from its last element to its first, so results come out in
			// reverse of the order the subclass returned.
			for (int i = messages.length - 1; i >= 0; i--) {

				try {
					// A FolderClosedException while reading the UID keeps the message in the list
					// with a null UID; any other exception aborts the whole listing through the
					// outer handler.
					uid = getUid(folder, messages[i]);

				} catch (FolderClosedException e) {
					String msg = "Can not get UID from folder: " + folderName + ", Subject: " + messages[i].getSubject();
					log.error(msg + ", Cause: " + e.getMessage());
					uid = null;
				}

				// Attachment detection during listing follows the readAttachYn setting, and every
				// item receives the same moreMessages and total values.
				item = convertMessageToEmailItem(messages[i], folderName, uid, uidValidity, config.isReadAttachYn(), moreMessages, total);

				results.add(item);
			}

			if (log.isInfoEnabled()) {
				log.info("End to getUID and convertMessageToEmailItem...");
			}

			// convertMessageToEmailItem may have written cache files, so the cache is trimmed once
			// after the loop instead of once per message.
			if (config.isCacheMessage() && results.size() > 0) {
				manageCacheCount();
			}

			return results;

		} catch (MinkException e) {
			throw e;

		} catch (Throwable e) {
			String msg = "Can't read emails from folder " + folderName;
			log.error(msg, e);
			throw new MinkException(MINK_EMAIL_NOT_READ_FROM_FOLDER, msg, e);

		} finally {
			// Runs on every exit, including the null return; closeFolder ignores the null folder
			// left when the protocol check returns before opening.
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

		// The profile depends on the protocol and on whether body structure will be read; see
		// getFetchProfile.
		FetchProfile fp = getFetchProfile(protocol, readBody);

		prefetchMessages(folder, messages, fp);

	}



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
				// A failed fetch is only logged; the messages remain usable, and their data is
				// read from the server when each field is first accessed.
				folder.fetch(messages, fp);
			} catch (MessagingException e) {
				log.error("Can't prefetch messages from folder "
						+ folder.getFullName(), e);
			}
		}
	}

	/**
	 * Single-message convenience that wraps the message in a one-element array; a null message is
	 * ignored.
	 */
	protected void prefetchMessage(Folder folder, Message message,
			FetchProfile fp) {
		if (message != null) {
			prefetchMessages(folder, new Message[] { message }, fp);
		}
	}

	/**
	 * Same as the profile variant, but the profile is built from the protocol and the readBody
	 * flag.
	 */
	protected void prefetchMessage(Folder folder, Message message,
			String protocol, boolean readBody) {
		if (message != null) {
			prefetchMessages(folder, new Message[] { message }, protocol,
					readBody);
		}
	}

	/**
	 * Every profile asks for UID, flags and envelope. IMAP also asks for all headers and the size,
	 * and CONTENT_INFO, which includes content type and disposition, is added only when attachment
	 * detection will walk the body structure.
	 */
	private FetchProfile getFetchProfile(String protocol, boolean readBody) {
		FetchProfile fp = new FetchProfile();

		fp.add(UIDFolder.FetchProfileItem.UID);
		fp.add(FetchProfile.Item.FLAGS);
		fp.add(FetchProfile.Item.ENVELOPE);

		if ("imap".equals(protocol)) {
			fp.add(IMAPFolder.FetchProfileItem.HEADERS);
			fp.add(FetchProfile.Item.SIZE);
		}

		if (readBody) {
			fp.add(FetchProfile.Item.CONTENT_INFO);
		}

		return fp;
	}

	/**
	 * A Reply-To that cannot be parsed gives null with a warning; parseAddress then turns null
	 * into an empty string, so the item still converts.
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

	/**
	 * Copies envelope, flags, size and ids from a message into a new EmailItem and optionally
	 * decides whether it has attachments. The message is first swapped for the single-part charset
	 * wrapper when that applies. When caching and attachment reading are both on, the raw message
	 * is also written to the disk cache.
	 */
	private EmailItem convertMessageToEmailItem(Message message,
			String folderPath, String uid, long uidValidity,
			boolean readAttachYn, boolean moreMessages, int total)
			throws MessagingException, MinkException {
		if (log.isInfoEnabled())
			log.info("Converting message to EmailItem object...");

		// Must come before any field is read, because the wrapper replaces how single-part
		// non-UTF-8 text is decoded.
		message = checkSinglePartNonUtf8(message);

		EmailItem item = new EmailItem();
		item.setUid(uid);
		item.setUidValidity(uidValidity);
		item.setSeen(message.isSet(Flags.Flag.SEEN));
		// An item counts as flagged when the FLAGGED flag is set or when hasHeaderImportance finds
		// a high Importance or an X-Priority of 1 or 2.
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
		// The cast requires a MimeMessage; subclasses and the file and cache readers all produce
		// MimeMessage instances.
		item.setMessageId(((MimeMessage) message).getMessageID());

		// Two ways to detect attachments: when the header check is configured, only
		// X-MS-Has-Attach is read and body structure is never walked; otherwise the body is walked
		// when readAttachYn is true. With neither, containAttach keeps its default.
		boolean checkAttachFromHeader = MailConfig.getConfig()
				.isCheckAttachFromHeader();

		if (checkAttachFromHeader) {
			String[] headerHasAttach = message.getHeader("X-MS-Has-Attach");

			// Only the first header value is checked; "Yes" or "YES" also counts, and any other
			// value leaves containAttach unset rather than false.
			if (headerHasAttach != null && "yes".equalsIgnoreCase(headerHasAttach[0])) {
				item.setContainAttach(true);
			}
		} else if (readAttachYn) {
			boolean attached = false;

			try {
				// hasAttach walks the MIME tree; on IMAP this reads BODYSTRUCTURE, which is where
				// parse failures on malformed messages appear.
				attached = hasAttach(message);
			} catch (Exception e) {
				Exception logException = null;

				if (e instanceof MessagingException) {
					String msg = e.getMessage();

					// For BODYSTRUCTURE or missing-boundary errors, the message is copied into a
					// local MimeMessage so JavaMail parses the raw content itself. Any other
					// error, or a failure of that retry, is logged and leaves attached false.
					if (msg != null
							&& (msg.indexOf("BODYSTRUCTURE") >= 0 || msg
									.indexOf("Missing start boundary") >= 0)) {
						try {
							if (log.isWarnEnabled())
								log.warn("Copy to local message for checking attachments because of 'BODYSTRUCTURE, Missing start boundary' exception.");

							// The copy constructor reads the whole message from the server into
							// memory, so this fallback costs a full download per affected message.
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

		// Both the cache switch and the attachment-reading switch must be on; listings then cache
		// each message as a side effect.
		if (config.isCacheMessage() && config.isReadAttachYn())
			cacheFolderMessage(message, item.getUid(), item.getFolderPath());

		return item;
	}

	/**
	 * Package-visible switch for subject decoding: true uses MailUtils.decodeSubject, false uses
	 * the local decodeTextFrom on the raw header.
	 */
	boolean newMethod = true;

	/**
	 * Subject를 읽는다.
	 */
	private String parseSubjectFrom(Message msg) {
		// The choice is made per call, so the field can be flipped at runtime.
		if (newMethod) {
			return MailUtils.decodeSubject(msg);
		} else {
			return decodeTextFrom(MailUtils.getHeader(msg, "Subject"));
		}
	}

	/**
	 * A null type reads From; otherwise it reads the given recipient type. When JavaMail cannot
	 * parse the addresses, the raw header values are joined with ", " after their commas are
	 * removed. For example To headers "a@x" and "B, C <c@y>" give "a@x, B C <c@y>".
	 */
	private String getAddress(Message message, Message.RecipientType type) {
		try {
			Address[] addresses = type == null ? message.getFrom() : message
					.getRecipients(type);

			return parseAddress(addresses);
		} catch (MessagingException e) {
			StringBuilder sb = new StringBuilder();

			// The fallback maps the recipient type to its header name; a null type keeps "From".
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
		// Same parse and fallback as getAddress with a null type. On a parse failure the raw From
		// header values, without their commas, are joined with ", ".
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

	/**
	 * Joins RFC 2047 encoded words before decoding, so bytes of one character split across two
	 * words decode as a unit. The "=?charset?X?" prefix of the first word is kept, the encoded
	 * text of every word is appended, and "?=" closes the result. For example "=?UTF-8?B?AAA?=
	 * =?UTF-8?B?BBB?=" becomes "=?UTF-8?B?AAABBB?=". Text between words and the prefixes of later
	 * words are dropped without comparison.
	 */
	private String decodeTextFrom(String str) {
		if (StringUtils.isBlank(str)) {
			return "";
		}

		String raw = str;
		String prefix = null;
		ArrayList<String> ary = new ArrayList<String>();
		int start, end;

		try {
			// Each pass consumes one encoded word from raw; the loop ends when no "=?" remains or
			// only blank text is left.
			while (!StringUtils.isBlank(raw)) {
				start = raw.indexOf("=?");

				if (start < 0) {
					break;
				}

				// The closing marker is searched from start + 1, so the "=?" opener itself cannot
				// be taken as a closer.
				end = raw.indexOf("?=", start + 1);

				if (end < 0) {
					if (log.isWarnEnabled())
						log.warn("Incorrect encoding text. Not found '?=' - "
								+ str);

					// An opener with no closer decodes the rest of the text from the current word
					// on as is.
					return MimeUtility.decodeText(raw);
				}

				// p1 ends the charset and p2 ends the encoding letter; both must exist before the
				// closing marker.
				int p1 = raw.indexOf("?", start + 2);

				if (p1 < 0) {
					if (log.isWarnEnabled())
						log.warn("Incorrect charset or encoding text. Not found first '?' - "
								+ str);

					return MimeUtility.decodeText(str);
				}

				int p2 = raw.indexOf("?", p1 + 1);

				// p2 >= end catches Q text that starts with '=', such as "=?UTF-8?Q?=41?=", where
				// the first "?=" found is the one right after the encoding letter; the whole input
				// is then given to MimeUtility.decodeText.
				if (p2 < 0 || p2 >= end) {
					if (log.isWarnEnabled())
						log.warn("Incorrect charset or encoding text. Not found second '?' - "
								+ str);

					return MimeUtility.decodeText(str);
				}

				// Only the first word's prefix is kept, so every joined word is decoded with the
				// first word's charset and encoding.
				if (prefix == null) {
					prefix = raw.substring(start, p2 + 1);
				}

				String part = raw.substring(p2 + 1, end);
				ary.add(part);
				// raw moves past the closing marker, so the next pass looks for the next word.
				raw = raw.substring(end + 2);
			}

			if (ary.size() > 0) {
				// Encoded text ending in '=' is complete padded base64, and joining it would put
				// padding in the middle of the data, so the original string is decoded word by
				// word instead.
				if (ary.get(0).endsWith("=")) {
					return MimeUtility.decodeText(str);
				}

				// The joined word is the first prefix followed by every collected payload in
				// order.
				StringBuilder builder = new StringBuilder(prefix);

				for (String s : ary) {
					builder.append(s);
				}

				str = builder.toString();
				String decodeStr = str;

				// The collected payloads never include the closing marker, so "?=" is appended to
				// form a valid encoded word.
				if (!decodeStr.endsWith("?=")) {
					decodeStr += "?=";
				}

				return MimeUtility.decodeText(decodeStr);
			}

			return MimeUtility.decodeText(str);
		} catch (Exception e) {
			if (log.isWarnEnabled())
				log.warn("Can't decode text - " + str, e);
			// On any decoding error the input is returned undecoded, so a subject or name is never
			// lost.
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
		// Builds a comma-separated display string. Each address is decoded with MimeUtility, and
		// MailUtils.parseAddress handles any that still start with "=?". Commas inside a single
		// address are removed so ", " stays the only separator. For example a personal name "Doe,
		// J" turns "\"Doe, J\" <j@x>" into "\"Doe J\" <j@x>".
		if (address == null) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		String addr = null;

		for (int i = 0; i < address.length; i++) {
			addr = address[i].toString();

			try {
				// An unsupported charset is logged and the undecoded text is kept.
				addr = MimeUtility.decodeText(addr);
			} catch (UnsupportedEncodingException e) {
				log.error("Can't read address string.", e);
			}

			// A result still starting with "=?" means MimeUtility left the word encoded, so the
			// raw form goes to MailUtils.parseAddress.
			if (addr.startsWith("=?")) {
				addr = MailUtils.parseAddress(address[i].toString());
			}
			
			if (i > 0) {
				sb.append(", ");
			}

			// The comma removal is applied to each address after decoding, so commas that only
			// appear once decoded are removed as well.
			sb.append(removeCommaFromAddress(addr));
		}

		return sb.toString();
	}
	
	/**
	 * Removes every comma; "A, B" becomes "A B", so names with commas cannot be split apart when
	 * the joined list is later split on commas.
	 */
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
		// Recursive attachment test. True when this part's disposition is attachment, or when any
		// child of a multipart, or the nested message of a message/rfc822 part, contains one.
		// Inline parts and parts without a disposition do not count.
		if (part == null)
			return false;

		// Disposition is compared ignoring case; a part with a file name but no disposition is not
		// counted.
		if (Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())) {
			if (log.isTraceEnabled())
				log.trace("Part has attachment.");

			if (log.isDebugEnabled())
				log.debug("FileName = " + part.getFileName());

			return true;
		}

		// Children are checked in order and the scan stops at the first hit, so later parts are
		// not read once an attachment is found.
		if (part.isMimeType("multipart/*")) {
			Multipart multipart = (Multipart) part.getContent();
			int n = multipart.getCount();

			for (int i = 0; i < n; i++) {
				if (hasAttach(multipart.getBodyPart(i))) {
					return true;
				}
			}
		} else if (part.isMimeType("message/rfc822")) {
			// A nested message is walked like a top-level one, so an attachment inside a forwarded
			// message counts.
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
		
		// The cache file name depends on the account, folder and UID; a null UID becomes the text
		// "null" in the name.
		String fileName = getCacheFileName(account.getAccountId(), uid, folderPath);

		try {
			File fileFolder = getCacheFileFolderPath();
			File file = new File(fileFolder, fileName);

			// An existing file is never rewritten, so the first cached copy of a message is kept.
			// Write and close failures are logged and never reach the caller.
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

	/**
	 * Builds the cache file name as accountId-folderPath-uid.msg, with '/' and '\' replaced by
	 * '_'. For example account 7, folder "INBOX/Work" and UID 42 give "7-INBOX_Work-42.msg".
	 * UIDVALIDITY is not part of the name.
	 */
	private String getCacheFileName(long accountId, String uid,
									String folderPath) {
		String fileName = accountId + "-" + folderPath + "-" + uid + ".msg";

		// replaceAll takes a regex, so the backslash is written as four characters in source to
		// match a single backslash.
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

		// A limit of zero or below turns trimming off, so the cache then grows without bound.
		if (config.getMessageCacheCount() <= 0)
			return;

		File dir = getCacheFileFolderPath();
		File[] files = dir.listFiles();

		// Files are sorted by last-modified time, oldest first, so the oldest are deleted. For
		// example a limit of 100 with 130 files deletes the 30 files at indexes 0 to 29.
		if (files != null && files.length > config.getMessageCacheCount()) {
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File f1, File f2) {
					return Long.compare(f1.lastModified(), f2.lastModified());
				}
			});

			// The count is computed once from the listing, so files written during the trim are
			// not considered.
			int deletedCount = files.length - config.getMessageCacheCount();

			if (log.isInfoEnabled())
				log.info("Deleting old cached email file...");

			for (int i = 0; i < deletedCount; i++) {
				// The delete result is not checked; a file that cannot be deleted stays and the
				// count is over the limit until the next trim.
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
		// The directory is the cache root plus the user number, so all accounts of one user share
		// it and file names are told apart by their accountId prefix.
		String fileFolderName = config.getMessageCacheRoot()
				+ File.separator + account.getUserNo();
		File dir = new File(fileFolderName);

		// mkdirs creates any missing parents; its result is not checked, so later file writes fail
		// and are logged if the directory cannot be made.
		if (!dir.exists() || !dir.isDirectory())
			dir.mkdirs();

		if (log.isInfoEnabled())
			log.info("Cache file folder: " + dir);

		return dir;
	}

	/**
	 * Shortcut that does not mark the message as seen, so the folder is opened read-only when the
	 * server is used.
	 */
	public EmailItem detailEmailInFolder(String folderPath, String uid,
			String uidValidity, boolean needMimeMessage, String messageId)
			throws MinkException {
		return detailEmailInFolder(folderPath, uid, uidValidity, false, needMimeMessage, messageId);
	}

	/**
	 * Shortcut without extra parameters for the ews-id lookup; getEmailMessage derives them from
	 * the account when needed.
	 */
	public EmailItem detailEmailInFolder(String folderPath, String uid,
										 String uidValidity, boolean seen, boolean needMimeMessage,
										 String messageId)
            throws MinkException {
		return detailEmailInFolder(folderPath, uid, uidValidity, seen, needMimeMessage, messageId, null);
	}

	/**
	 * Asks getEmailMessage for an EmailItem by passing an empty EmailItem as the result-type
	 * marker. Null means nothing could be read; server failures arrive as MinkException.
	 */
	public EmailItem detailEmailInFolder(String folderPath, String uid,
			String uidValidity, boolean seen, boolean needMimeMessage,
			String messageId, String jsonExParams)
			throws MinkException {
		if (log.isTraceEnabled())
			log.trace("MinkMailServer.detailEmailInFolder() is called.");

		// The EmailItem instance only selects the result shape; parseMessage builds a new item and
		// never fills this one.
		Object emailItem = getEmailMessage(folderPath, uid, uidValidity,
				new EmailItem(), seen, needMimeMessage, messageId, jsonExParams);

		if (emailItem == null)
			return null;

		return (EmailItem) emailItem;
	}

	/**
	 * Variant without extra parameters, used by getOriginalMessage and reportEmailErr.
	 */
	private Object getEmailMessage(String folderPath, String uid,
			String uidValidity, Object resultClass, boolean seen,
			boolean needMimeMessage, String messageId) throws MinkException {
		return getEmailMessage(folderPath, uid, uidValidity, resultClass, seen, needMimeMessage, messageId, null);
	}

	/**
	 * Tries three sources in order and returns the first non-null result: the configured local
	 * MIME file, the disk cache when caching is on, then the server. The shape of the result
	 * follows resultClass: null gives the raw Message, a List gives the parsed parts, and anything
	 * else gives an EmailItem.
	 */
	private Object getEmailMessage(String folderPath, String uid,
			String uidValidity, Object resultClass, boolean seen,
			boolean needMimeMessage, String messageId, String jsonExParams) throws MinkException {
		// from local file
		if (StringUtils.isNotBlank(mimeFilePath)) {
			// A file that is missing or fails to parse yields null, and the lookup continues with
			// the next source.
			Object fileMessage = readFileEmail(mimeFilePath, resultClass,
					needMimeMessage);

			if (fileMessage != null)
				return fileMessage;
		}

		// from cache
		if (config.isCacheMessage()) {
			// The cache is keyed by account, folder and UID only, so a cached copy is returned
			// even when uidValidity has changed on the server.
			Object cacheMessage = readCachedEmail(folderPath, uid, uidValidity,
					resultClass, needMimeMessage);

			if (cacheMessage != null)
				return cacheMessage;
		}

		// from mailserver
		try {
			// The folder argument is null, so readMessageFromFolder opens and, unless it returns a
			// raw Message, closes its own folder.
			Object mailMessage = readMessageFromFolder(folderPath, null, uid, uidValidity,
					resultClass, seen, needMimeMessage, messageId, jsonExParams);

			return mailMessage;
		} catch (MinkException e) {
			throw e;
		} catch (Exception e) {
			String msg = "Can't read email from folder " + folderPath;

			log.error(msg, e);

			throw new MinkException(MINK_EMAIL_GENERAL_ERROR,
					msg, e);
		}
	}

	/**
	 * Looks up the cached file for this account, folder and UID and parses it; a missing file
	 * returns null at once so the server is used.
	 */
	private Object readCachedEmail(String folderPath, String uid,
			String uidValidity, Object resultClass, boolean needMimeMessage) {
		if (log.isTraceEnabled())
			log.trace("MinkMailServer.readCachedEmail() is called.");

		// The name must be built exactly as cacheFolderMessage builds it, or cached files are
		// never found.
		File f = new File(getCacheFileFolderPath(), getCacheFileName(
				account.getAccountId(), uid, folderPath));

		if (!f.exists())
			return null;

		// The requested uidValidity is passed to parseMessage, which parses it as a number when an
		// EmailItem is built.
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
		// Reads an arbitrary MIME file; null when the path is not an existing regular file.
		File f = new File(mimeFilePath);

		if (!(f.exists() && f.isFile()))
			return null;

		// A file read has no folder context, so the folder is empty and UID and UIDVALIDITY are
		// "-1", which still parses as a number in parseMessage.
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
			// A null session is allowed for parsing a stored message; such a message has no
			// folder, and getOriginalMessage returns it without copying.
			message = new MimeMessage(null, in);

			return parseMessage(folderPath, uid, uidValidity, message,
					resultClass, needMimeMessage);
		} catch (Exception e) {
			// Parse errors are logged and null is returned, so the caller falls through to the
			// next source instead of failing.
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

	/**
	 * Shortcut used by downloadEmailContent with the folder already open; no extra parameters are
	 * passed for the ews-id lookup.
	 */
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
		// f is set only when this method opened the folder itself; only that folder is ever closed
		// here.
		Folder f = null;
		Object result = null;

		try {
			String protocol = account.getProtocol();

			if (folder == null) {
				// The folder is opened read-write only when the message will be marked seen,
				// because setting a flag needs write access.
				f = openFolder(folderPath, !seen);
				folder = f;
			}

			// The protocol check comes after opening, so a null protocol returns null once the
			// finally block has closed the folder.
			if (protocol == null) {
				log.error("Invalid protocol configuration.");

				return null;
			}

			Message message = null;

			// Without a usable UID (blank, or uidValidity "-1") the message is looked up by
			// Message-ID. messageId must be non-null here, or startsWith throws and the error
			// surfaces as MINK_EMAIL_GENERAL_ERROR.
			if (StringUtils.isBlank(uid) || "-1".equals(uidValidity)) {

				// Ids with the ews-id marker come from the EmailSearch service; its bean name
				// comes from MailConfig and the lookup needs the folder path and the unique id.
				if (messageId.startsWith("[ews-id]")) {
					String beanName = MailConfig.getConfig().getMailSearchBean();
					EmailSearch emailSearchService = (EmailSearch)ApplicationContextUtil.getBean(beanName);

					if (StringUtils.isBlank(jsonExParams)) {
						jsonExParams = EwsUtils.getJsonExParams(account);
					}

					// substring(8) removes exactly the eight characters of the "[ews-id]" marker
					// and keeps the service's own id.
					String ewsUniqueId = messageId.substring(8);
					message = emailSearchService.getMimeMessage(folderPath, ewsUniqueId, seen, jsonExParams);
				} else {
				message = getMailMessageByMessageId(folder, messageId);
				}

				try {
					// Tries to recover a real UIDVALIDITY and UID for the found message. The
					// IMAPFolder cast fails for other folder types and is only logged. Messages
					// without a session, such as those built by the search service, skip getUid.
					uidValidity = Long.toString(((IMAPFolder)folder).getUIDValidity());

					if (message.getSession() != null) {
						uid = getUid(folder, message);
					}
				} catch (Exception e) {
					if (log.isWarnEnabled())
						log.warn("Can not get uid and uidValidity from ews message.", e);
				}

				// When no UID could be found, the Message-ID stands in for it, so cache names and
				// the EmailItem still have an identifier.
				if (StringUtils.isBlank(uid)) {
					uid = messageId;
				}
			} else {
				// The UID path checks UIDVALIDITY first, so a UID from an older folder generation
				// is rejected before any lookup.
				checkUidValidity(uidValidity, protocol, folder);

				message = getMailMessage(folder, uid);
			}

			if (message == null) {
				log.error("Can't read email from folder " + folderPath);

				return null;
			}

			// Needs the read-write open chosen above; on a read-only folder setFlag fails and the
			// error is rethrown as MINK_EMAIL_GENERAL_ERROR.
			if (seen)
				message.setFlag(Flags.Flag.SEEN, true);

			// Every server read is cached, then the cache is trimmed, so repeated detail views are
			// served from disk.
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

			throw new MinkException(MINK_EMAIL_GENERAL_ERROR,
					msg, e);
		} finally {
			// A raw Message result keeps its folder open, because the caller may still read
			// content from it; getOriginalMessage and reportEmailErr close it through
			// message.getFolder(). Folders passed in by the caller are never closed here.
			if (f != null
					&& (result == null || !(result instanceof Message))) {
				closeFolder(f, false);
			}
		}
	}



	/**
	 * Compares the caller's UIDVALIDITY with the folder's and throws
	 * MINK_EMAIL_INVALID_UIDVALIDITY when they differ.
	 */
	private void checkUidValidity(String uidValidity, String protocol, Folder folder) throws MinkException,
			MessagingException {

		// Both sides start at -1. For a non-IMAP folder the folder side stays -1, so only a blank,
		// "-1" or unparsable argument passes.
		long uidValidityParam = -1L;
		long uidValidityFolder = -1L;

		// An unparsable value is logged and kept as -1 rather than thrown, so it then fails the
		// comparison against any real IMAP value.
		try {
			if (StringUtils.isNotBlank(uidValidity)) {
				uidValidityParam = Long.parseLong(uidValidity);
			}
		} catch (Exception e) {
			log.error(new StringBuilder("Invalid uidValidity. ").append(uidValidity).toString());
		}

		// For IMAP the number must equal the folder's current value: "1234" passes against 1234
		// and throws against 1300.
		if ("imap".equals(protocol.toLowerCase())) {
			uidValidityFolder = ((IMAPFolder) folder).getUIDValidity();
		}

		if (uidValidityParam != uidValidityFolder) {
			String msg = new StringBuilder("Invalid uidValidity ").append(uidValidityParam).append(". Required is ")
					.append(uidValidityFolder).toString();
			log.error(msg);
			throw new MinkException(MINK_EMAIL_INVALID_UIDVALIDITY, msg);
		}

	}

	/**
	 * Turns a message into the requested shape: the raw Message, the list of parsed MailParts, or
	 * an EmailItem with body, attachment JSON and calendar parts. The body is optionally converted
	 * by a configured bean and then encrypted.
	 */
	private Object parseMessage(String folderName, String uid, String uidValidity, Message message,
			Object resultType, boolean needMimeMessage) throws MinkException, MessagingException, IOException {
		// Change message if mail is single part and non utf-8 encoding.
		message = checkSinglePartNonUtf8(message);

		// A null result type or a Message instance asks for the raw, possibly rewrapped message;
		// nothing else is parsed.
		if (resultType == null || resultType instanceof Message) {
			return message;
		}

		// Parts are skipped when the full MIME text is wanted, so a List request with
		// needMimeMessage true returns null.
		List<MailPart> parts = needMimeMessage ? null : getMailParts(message);

		if (resultType instanceof List) {
			return parts;
		}

		// convertMessageToEmailItem is called with readAttach true and total 1; uidValidity must
		// be numeric or Long.parseLong throws NumberFormatException, which callers see as a
		// general error.
		EmailItem item = convertMessageToEmailItem(message, folderName, uid, Long.parseLong(uidValidity), true, false,
				1);

		// With needMimeMessage the body is the whole raw RFC 822 text, and attachments and
		// calendars are not filled.
		if (needMimeMessage) {
			item.setBody(getAllMimeMessage(message));
		} else {
			List<EmailAttach> attachs = new ArrayList<EmailAttach>();
			List<String> calendars = new ArrayList<String>();
			// An empty parent index marks top-level attachments when their indexes are built in
			// EmailAttach.
			String body = getBodyAndAttachs(parts, attachs, folderName, uid, uidValidity, StringUtils.EMPTY, calendars);

			// Convert body
			if (StringUtils.isNotBlank(body)) {
				// The converter is a bean looked up by the configured name; conversion runs only
				// for a non-blank body.
				String bodyConverter = MailConfig.getConfig().getBodyConverter();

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
	 * Parses a message into MailParts and falls back to a local copy of the message in three
	 * cases: the content type cannot be read, a multipart reports a missing start boundary, or
	 * createParts throws MustLocalCopyException.
	 */
	private List<MailPart> getMailParts(Message message) throws MessagingException, IOException {
		boolean isMultipart = false;

		// When the type check throws, isMultipart stays false, so the copied message is not
		// checked for a missing boundary.
		try {
			isMultipart = message.isMimeType("multipart/*");
		} catch (MessagingException e) {
			if (log.isWarnEnabled()) {
				log.warn("Copy to local message for checking attachments because of 'BODYSTRUCTURE' exception.");
			}
			message = new MimeMessage((MimeMessage) message);
		}

		// getCount forces the multipart to be parsed now, so a missing boundary appears here
		// instead of midway through createParts.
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

		// Parts start at index 0 and forward level 0, for the top-level message.
		try {
			createParts(parts, 0, message, 0);
		} catch (MustLocalCopyException e) {
			// Any parts from the failed first pass are cleared, so the second pass numbers from 0
			// again without duplicates.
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

		// Sorts each part into a MailPart and returns the next free index. Multiparts and nested
		// messages only pass the index on; text bodies, attachments, inline parts and placeholders
		// take one index each. For example multipart/mixed holding text/plain, a PDF attachment
		// and a nested message with text/html yields indexes 0, 1 and 2, the HTML at forward level
		// 1.
		String contentType = msg.getContentType();
		String charset = null;
		// A content type that cannot be parsed is logged and leaves charset null, which later
		// counts as no charset.
		try {
			charset = new ContentType(contentType).getParameter("charset");
		} catch (Exception e) {
			log.error(new StringBuilder("Bad content type - ").append(contentType).toString(), e);
		}
		// Lower-cased only after the charset is read; the stored MailPart content type is the
		// lower-cased value.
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
			// Child parts are visited in order, and each call receives and returns the running
			// index.
			Multipart mp = (Multipart) msg.getContent();
			int count = mp.getCount();

			// Loop through multipart's parts
			for (int loopIndex = 0; loopIndex < count; loopIndex++) {
				// forwardLevel is passed unchanged; only nested messages increase it.
				partIndex = createParts(parts, partIndex, mp.getBodyPart(loopIndex), forwardLevel);
			}

			// A multipart never takes an index itself.
			return partIndex;
		}

		// Filename is null AND contentType start with 'text/'
		if (fileName == null && msg.isMimeType("text/*")) {
			// Text without a file name is treated as a body part; the content can come back as a
			// String, a stream, or another object that is converted with toString.
			MailPart mailPart = null;

			try {
				Object o = null;
				try {
					o = msg.getContent();
				} catch (IOException ioe) {
					// An unreadable content becomes an empty string, which then either triggers
					// the local copy or produces no part.
					o = "";
					if (log.isWarnEnabled()) {
						log.warn("Can not read message's content.", ioe);
					}
				}
				String content = null;

				// getContent() on text parts normally gives a String; streams are read in full
				// with IOTools.
				if (o instanceof String) {
					content = (String) o;
				} else if (o instanceof InputStream) {
					content = IOTools.readFileString((InputStream) o);
				} else {
					content = o.toString();
				}

				// Only a top-level IMAPMessage with a blank body throws, which makes getMailParts
				// retry on a local copy; a blank text body part simply adds nothing.
				if (StringUtils.isBlank(content) && msg instanceof IMAPMessage) {
					throw new MustLocalCopyException("헤더와 텍스트 본문만 있는 경우에 발생하는 현상");
				}

				// No charset in the content type: decode the content with the default charset.
				if (StringUtils.isBlank(charset)) {
					// With no charset parameter the text is reinterpreted through
					// encodeToDefaultCharset, using a meta-tag charset, then the mail server
					// default, then the global default.
					content = encodeToDefaultCharset(content, null);
				}

				// Blank text after conversion creates no MailPart and does not advance the index.
				if (StringUtils.isNotBlank(content)) {
					mailPart = createMailPart(partIndex, msg, content, contentType, fileName, disposition, forwardLevel);
				}
			} catch (UnsupportedEncodingException e) {
				// An unsupported charset falls back to reading the raw bytes; see the
				// four-argument createMailPart.
				mailPart = createMailPart(partIndex, msg, null, null);
			}

			// Add MailPart to the list
			if (mailPart != null) {
				parts.add(mailPart);
				partIndex++;
			}

		} else if (msg.isMimeType("message/rfc822")) {
			// A nested message raises forwardLevel by one, so its text bodies later receive an
			// original-message header in getTextBody.
			try {
				try {
					// Loop through nested parts
					partIndex = createParts(parts, partIndex, (Part) msg.getContent(), forwardLevel + 1);
				} catch (MessagingException me) {
					// A missing boundary inside the nested message becomes MustLocalCopyException,
					// so getMailParts rebuilds the whole message as a local copy.
					if (me.getMessage().contains("Missing start boundary")) {
						throw new MustLocalCopyException("Missing start boundary.", me);
					}
					throw me;
				}
			} catch (UnsupportedEncodingException e) {
				// A nested message with an unsupported encoding becomes one placeholder text part,
				// which takes the next index.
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
				// A part without a usable name gets a generated one from its index; index 3 gives
				// "Attach_3.out".
				fName = new StringBuilder("Attach_").append(partIndex).append(".out").toString();
			}

			// No charset given and the file name is not encoded yet
			if (charset == null && MailUtils.isNotEncodedData(fName)) {
				// When the part has no charset and the name is still raw text, it is reinterpreted
				// with the default encoding and then B-encoded, so later decoding yields the
				// intended characters.
				fName = encodeToDefaultCharset(fName, MinkConfig.getConfig().getDefaultEncoding());
				fName = MailUtils.encodeWordB(fName);
				mailPart.setFileName(fName);
			}

			// Add MailPart to the list
			parts.add(mailPart);
			partIndex++;

		} else {
			if (contentType.indexOf("text/calendar") != -1) {
				parts.add(createMailPart(partIndex, null, "Unsupported content type. - text/calendar",
						"text/plain; charset=UTF-8"));
				partIndex++;
			} else {
				// The placeholder has no source part, so it has no DataHandler and cannot be
				// downloaded as a file.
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
		// Builds a MailPart with no DataHandler. The two body flags are set only when the part's
		// raw bytes are read as text/plain or text/html, or when the placeholder text is used.
		boolean textBody = false;
		boolean htmlBody = false;

		// Given content is used as is, with the given content type and both body flags false.
		if (content == null) {
			if (msg != null) {
				InputStream in = null;
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] block = new byte[1024];
				int read = 0;

				try {
					in = msg.getInputStream();
					// The raw stream is copied in 1024-byte blocks; out.toString() then decodes
					// the bytes with the platform default charset.
					while ((read = in.read(block)) > -1) {
						out.write(block, 0, read);
					}
					out.flush();
					// When the source part is neither text/plain nor text/html, the passed content
					// type, possibly null, is kept and the part is not marked as a body.
					content = out.toString();

					// The content type is rewritten to UTF-8 because the value is now a Java
					// string rather than the original bytes.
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
		// Size is the number of characters in the content, not its byte length.
		mailPart.setSize(content.length());
		mailPart.setTextBody(textBody);
		mailPart.setHtmlBody(htmlBody);
		mailPart.setContentType(contentType);
		// The transfer encoding is always "8bit" here, since the stored value is already decoded
		// text.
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

		// Records index, forward level, content, data handler, file name and size. The body flags
		// are then derived with checkBody, and Content-ID, Content-Location, transfer encoding and
		// disposition are copied from the part.
		MailPart mailPart = new MailPart();
		mailPart.setForwardLevel(forwardLevel);
		mailPart.setIndex(partIndex);
		mailPart.setPartValue(content);
		// The DataHandler is kept so downloads and forwarded attachments can stream the original
		// part later.
		mailPart.setDataHandler(msg.getDataHandler());
		mailPart.setFileName(fileName);
		// The size comes from the MIME part and may be -1 when the part cannot report it.
		mailPart.setSize(msg.getSize());

		try {
			// Content-ID and Content-Location are kept so inline images referenced from the HTML
			// body can be matched to this part.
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

		// Each body type is tested on its own; a part can be at most a body of the types its
		// content type contains.
		boolean textBody = checkBody(msg, partIndex, mailPart, "text/plain");
		boolean htmlBody = checkBody(msg, partIndex, mailPart, "text/html");
		boolean calendarBody = checkBody(msg, partIndex, mailPart, "text/calendar");

		// Parts reached through the attachment branch arrive with null content; when they are
		// bodies after all, their decoded content is loaded here.
		if (content == null && (textBody || htmlBody || calendarBody)) {
			mailPart.setPartValue(msg.getContent());
		}

		mailPart.setTextBody(textBody);
		mailPart.setHtmlBody(htmlBody);
		mailPart.setCalendarBody(calendarBody);

		// For text and HTML bodies, the loop climbs from the part through parent multiparts to the
		// nearest enclosing Message. For a part inside a forwarded message that is the inner
		// message, whose sender, recipients, date and subject feed the original-message header.
		if (textBody || htmlBody) {
			Message m = null;
			Object p = msg;

			try {
				// The loop stops at the first Message, or at a parent that is neither a BodyPart
				// nor a Multipart.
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

			// p is a Message only when the loop broke on one, in which case m holds the same
			// object.
			if (p != null && p instanceof Message) {
				mailPart.setFrom(getFrom(m));
				mailPart.setTo(getAddress(m, Message.RecipientType.TO));
				mailPart.setCc(getAddress(m, Message.RecipientType.CC));
				mailPart.setDate(m.getSentDate());
				mailPart.setSubject(m.getSubject());
			}
		}

		mailPart.setContentType(contentType);

		// The part's own Content-Transfer-Encoding header wins; "8bit" is used when it has none.
		String transferEnc = MailUtils.getHeader(msg, "Content-Transfer-Encoding");
		if (StringUtils.isNotBlank(transferEnc)) {
			mailPart.setTransfertEnc(transferEnc);
		} else {
			mailPart.setTransfertEnc("8bit");
		}

		// MailPart is an attachment and has a 'filename'
		// but disposition is null
		if (fileName != null && disposition == null) {
			// A file name without a disposition is treated as an attachment, so such parts are
			// listed and forwarded as attachments.
			mailPart.setDisposition("attachment");
		} else {
			mailPart.setDisposition(disposition);
		}

		// MailPart is inline and is an attachment or a inline image
		if (fileName == null && "inline".equalsIgnoreCase(disposition) && !mailPart.isTextBody()
				&& !mailPart.isHtmlBody()) {

			// An inline text part that is not a body gets a generated file name from its index,
			// such as "Part_4.txt" or "Part_4.html"; other inline types keep a null name.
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
		// A part counts as a body of the given type when its content type contains that type, it
		// has no file name, and either it has no disposition, or it is inline and is either the
		// first part or sits in a multipart/alternative.
		boolean typeBody = false;

		try {
			String contentType = part.getContentType().toLowerCase();

			// Substring matching means "text/plain" also matches parameters after it, such as
			// "text/plain; charset=..." after lower-casing.
			if ((contentType.indexOf(type) != -1) && (part.getFileName() == null)) {
				String disposition = part.getDisposition();
				if (disposition == null) {
					typeBody = true;
				} else if (disposition.equalsIgnoreCase("inline")) {
					// Index 0 is the first part produced for the message, so an inline first text
					// part is taken as the body.
					if (partIndex == 0) {
						typeBody = true;
					} else if (part instanceof BodyPart) {
						// For later inline parts, only a multipart/alternative parent makes them
						// bodies. For example inline text/html at index 2 inside multipart/related
						// is not a body, while the same part inside multipart/alternative is.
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
		// Any failure, such as an unknown charset name, returns the content unchanged.
		try {
			// The charset is searched only when none is given; createParts passes null for body
			// text and the default encoding for file names.
			if (StringUtils.isBlank(charset)) {
				charset = findCharset(content);

				if (StringUtils.isBlank(charset)) {
					charset = config.getDefaultMailServerCharset();

					if (StringUtils.isBlank(charset)) {
						charset = MinkConfig.getConfig().getDefaultEncoding();
					}
				}
			}
			// Each char is turned back into one ISO-8859-1 byte and the bytes are decoded with the
			// chosen charset; chars above U+00FF become '?' in that step and are lost.
			return new String(content.getBytes("iso-8859-1"), charset);
		} catch (Exception e) {
			log.error("Can't encode email message to default charset.", e);
			return content;
		}
	}

	/**
	 * Reads the charset from the first <meta tag only. It returns null unless that tag contains
	 * content-type and charset= and a quote follows the value. For example '<meta
	 * http-equiv="Content-Type" content="text/html; charset=iso-8859-2">' gives "iso-8859-2".
	 */
	private String findCharset(String str) {

		// The whole string is lower-cased first, so matching ignores case and the returned charset
		// name is lower case.
		str = str.toLowerCase();

		// Only the first meta tag is examined; a charset declared in a later meta tag is not
		// found.
		int meta1 = str.indexOf("<meta");
		if (meta1 < 0) {
			return null;
		}

		int meta2 = str.indexOf(">", meta1 + 5);
		if (meta2 < 0) {
			return null;
		}

		// The tag body excludes "<meta" (five characters) and the closing '>'.
		String metaTag = str.substring(meta1 + 5, meta2);
		if (metaTag.indexOf("content-type") < 0) {
			return null;
		}

		// pos moves past the eight characters of "charset=" to the start of the value.
		int pos = metaTag.indexOf("charset=");
		if (pos < 0) {
			return null;
		}

		pos += 8;
		// The value must end at a double quote, or else at a single quote; an unquoted value such
		// as charset=utf-8> gives null.
		int end = metaTag.indexOf("\"", pos);
		if (end < 0) {
			end = metaTag.indexOf("'", pos);
		}

		if (end < 0) {
			return null;
		}

		return metaTag.substring(pos, end);
	}

	/**
	 * Returns the raw RFC 822 text of the message, headers included, or null when writing fails.
	 */
	private String getAllMimeMessage(Message message) {

		ByteArrayOutputStream os = new ByteArrayOutputStream();

		try {
			if (log.isInfoEnabled()) {
				log.info("Getting all mime message...");
			}
			// writeTo streams the whole message into memory; toString then decodes the bytes with
			// the platform default charset.
			message.writeTo(os);
		} catch (Exception e) {
			return null;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException ez) {
				}
			}
		}

		// The stream is closed before this line, which is harmless for a ByteArrayOutputStream.
		return os.toString();

	}

	/**
	 * Concatenates all text bodies and all HTML bodies separately, collects calendar parts, and
	 * turns attachment or untagged message/rfc822 parts into EmailAttach entries. Inline parts
	 * that are not bodies produce nothing here. The HTML is returned when any non-blank HTML
	 * exists, else the text, which may be null.
	 */
	private String getBodyAndAttachs(List<MailPart> parts, List<EmailAttach> attachs, String folderPath, String uid,
			String uidValidity, String parentAttachIndex, List<String> calendars) {

		String htmlBody = null;
		String textBody = null;
		String temp = null;
		boolean isHtmlBodyContained = false;
		EmailAttach attach = null;

		// Parts are visited in index order, so several bodies are concatenated in document order.
		for (MailPart part : parts) {

			boolean isHtmlBody = part.isHtmlBody();
			boolean isTextBody = part.isTextBody();
			boolean isCalendarBody = part.isCalendarBody();

			// Text bodies are HTML-escaped with line breaks kept, so a text-only result can be
			// shown as HTML.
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
				// HTML bodies are kept as HTML; the charset declared in their meta tag is then
				// replaced by UTF-8 in changeCharsetUtf8.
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
				// Calendar parts are stored as their string value; the cast assumes the content
				// was loaded as text.
				calendars.add((String) part.getPartValue());
			} else {

				int attachIndex = part.getIndex();
				String fileName = part.getFileName();
				int size = part.getSize();
				String contentType = part.getContentType();
				String disposition = part.getDisposition();

				boolean isInline = "inline".equalsIgnoreCase(disposition);
				boolean isAttach = "attachment".equalsIgnoreCase(disposition);
				// A message/rfc822 part with no disposition counts as an attachment, while inline
				// ones are skipped.
				boolean isRFC822 = !isInline && !isAttach && contentType.startsWith("message/rfc822");

				// The attachment index combines the parent index with the part index inside
				// EmailAttach.
				if (isAttach || isRFC822) {
					attach = new EmailAttach();
					attach.setAttachIndex(parentAttachIndex, attachIndex);
					try {
						// The file name is decoded for display, and '&' is replaced by the literal
						// text "&amp;amp;".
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

		// Blank HTML, even when present, falls back to the text body.
		isHtmlBodyContained = StringUtils.isNotBlank(htmlBody);
		if (log.isInfoEnabled()) {
			log.info(new StringBuilder("HTML body is contained - ").append(isHtmlBodyContained).toString());
		}

		if (isHtmlBodyContained) {
			// Inline-image references are looked up in the HTML bytes, using the platform default
			// charset.
			byte[] contents = htmlBody.getBytes();

			InlineImageController imageController = new InlineImageController();
			List<?> urls = imageController.getImageUrlInfos(contents);

			if (log.isInfoEnabled()) {
				log.info(new StringBuilder("Inline-image : ").append(urls == null ? "null" : urls.size()).toString());
			}

			if (urls != null && urls.size() > 0) {

				String imageUrlPrefix = null;
				try {
					// The image URL prefix is the content provider server followed by the servlet
					// URL for this message, built with an empty INDEX value; if building it fails,
					// the prefix stays null and the conversion still runs.
					imageUrlPrefix = getOriginalBodyUrl(StringUtils.EMPTY, false, folderPath, uid, uidValidity, false);
					imageUrlPrefix = new StringBuilder(String.valueOf(MinkConfig.getConfig().getContentProviderServer()))
							.append(imageUrlPrefix).toString();
				} catch (Exception e) {
					log.error("Can't build imageUrlPrefix.", e);
				}

				// The rewritten bytes become the HTML body again through the platform default
				// charset.
				contents = imageController.convertInlineImageUrl(imageUrlPrefix, contents, parts, urls);

				htmlBody = new String(contents);
			}
		}

		// HTML wins over text only when it is non-blank; with neither present the result is null.
		return isHtmlBodyContained ? htmlBody : textBody;
	}

	/**
	 * Parts from forwarded messages (forwardLevel above 0) get the original message header put in
	 * front. Plain text is HTML-escaped and its line breaks are kept, for example "a<b\nc" becomes
	 * "a&lt;b<br/>\nc".
	 */
	private String getTextBody(MailPart part, boolean isTextBody) {
		// Only forwarded content, with forward level above 0, gets the original-message header.
		int forwardLevel = part.getForwardLevel();
		String hdr = null;
		if (forwardLevel > 0) {
			hdr = printOriginalMessageHeader(part.getSubject(), part.getDate(), part.getFrom(), part.getTo(),
					part.getCc());
		}

		// The part value must be a String here; body parts always hold decoded text.
		String body = (String) part.getPartValue();
		if (isTextBody) {
			body = StringEscapeUtils.escapeHtml4(body).replace("\n", "<br/>\n");
		}

		return hdr == null ? body : new StringBuilder(hdr).append(body).toString();
	}




	/**
	 * Static, so it is shared by every instance in the JVM. Once one MOVE fails it stays false,
	 * and every later move uses copy and delete.
	 */
	private static boolean moveCommandAllowed = true;

	/**
	 * meta tag의 charset을 UTF-8로 바꾼다.
	 * 
	 * @param html
	 * @return
	 */
	private String changeCharsetUtf8(String html) {
		// Rewrites the value after the first "charset=" found inside a meta tag to UTF-8 and
		// returns the rest unchanged. For example 'content="text/html; charset=iso-8859-2"'
		// becomes 'content="text/html; charset=UTF-8"'. Tags without a charset are skipped, and
		// only the first match is changed.
		int startPos = 0;
		int charsetPos = 0;
		int metaPos = 0;
		while (true) {
			// The search is case-sensitive, so "<META" tags are not found.
			metaPos = html.indexOf("<meta", startPos);
			if (metaPos < 0) {
				return html; // 찾지 않아 바로 리턴.
			}
			int metaEnd = html.indexOf(">", metaPos + 1);
			if (metaEnd < 0) {
				return html; // meta tag is not closed.
			}
			// A tag with nothing between "<meta" and '>', such as "<meta>", is skipped.
			if (metaEnd <= metaPos + 5) {
				startPos = metaEnd+1;
				continue; // 없어 다음 meta 부터 찾도록 한다.
			}
			// The "charset=" found must lie inside the current tag; a match after the tag's '>'
			// moves on to the next tag.
			charsetPos = html.indexOf("charset=", metaPos + 1);
			if (charsetPos <= metaPos || charsetPos >= metaEnd) {
				startPos = metaEnd+1;
				continue; // 없어 다음 meta 부터 찾도록 한다.
			}
			// The value ends at the next double quote, else the next single quote, else the tag
			// end.
			int charsetEnd = html.indexOf("\"", charsetPos);
			if (charsetEnd < 0) {
				charsetEnd = html.indexOf("'", charsetPos);
				if (charsetEnd < 0)
					charsetEnd = metaEnd;
			}
			// The text before the value, including "charset=", is kept, then "UTF-8", then
			// everything from the value's end onward.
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
		// The encrypted bytes are base64-encoded so the body can travel as text.
		try {
			byte[] b = ProtocolEncryptorHelper.encrypt(contents);
			return new String(Base64.encodeBase64(b));
		} catch (Exception e) {
			log.error("Email body can't be encrypted with ProtocolEncryptor.");
			// On failure the body becomes an empty string rather than the unencrypted text.
			return "";
		}
	}

	/**
	 * Builds the servlet URL for the message or one of its parts: command=email, then AUTH
	 * (encrypted UID), USER, P (encrypted password, only when set), F (encrypted folder), V
	 * (UIDVALIDITY) and INDEX. With isAttach the values are written raw; otherwise each is
	 * URL-encoded with the default encoding.
	 */
	private String getOriginalBodyUrl(String attachIndex, boolean isInnerXml, String folderPath, String uid,
			String uidValidity, boolean isAttach) throws MinkException {

		StringBuffer sb = new StringBuffer();

		PasswordEncryptor encryptor = MinkConfig.getConfig().getPasswordEncryptorObject();
		String encoding = MinkConfig.getConfig().getDefaultEncoding();

		long userNo = account.getUserNo();
		String emailPw = account.getMsPassword();
		long accountId = account.getAccountId();

		// USER is the user number and account id joined by a hyphen; user 5 with account 9 gives
		// "5-9".
		String userAccount = userNo + "-" + accountId;

		try {
			MinkConfig config = MinkConfig.getConfig();
			// The URL starts with the servlet context path and the servlet path, without a host;
			// callers prepend the content provider server when they need an absolute URL.
			sb.append(config.getServletContextPath() + config.getServletPath());
			sb.append("?command=email");
			sb.append("&");
			// With isInnerXml the text "amp;amp;" follows each '&', giving "&amp;amp;" in the
			// output.
			if (isInnerXml)
				sb.append("amp;amp;");
			sb.append("AUTH=");
			// Attachment URLs carry the encrypted value as is, while body URLs URL-encode it.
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
			// The password parameter is left out entirely when the account has no password.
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
			// V holds the UIDVALIDITY as given, unencrypted.
			sb.append("V=");
			if (isAttach){
				sb.append(uidValidity);
			}else{
				sb.append(URLEncoder.encode(uidValidity, encoding));
			}
			sb.append("&");
			if (isInnerXml)
				sb.append("amp;amp;");
			// INDEX is last, so a prefix ending in "INDEX=" can be completed with any part index.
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
		// A null list gives an empty string, not "[]"; an empty list gives "[\n\n]".
		if (attachs == null)
			return "";

		// The JSON is built by hand: only filename is escaped, while size, url and idx are written
		// inside quotes unchanged.
		StringBuilder sb = new StringBuilder("[\n");

		EmailAttach a = null;
		String fileName = null;
		int fileSize = -1;
		String attachIndex = null;
		String folderPath = null;
		String uid = null;
		String uidValidity = null;
		String url = null;
		// Attachment URLs are always built in plain form with isAttach true, so the values are not
		// URL-encoded.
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
			// With the full-URL setting, the content provider server is prepended so the URL is
			// absolute.
			url = (config.isUsingFullAttachUrl() ? MinkConfig.getConfig().getContentProviderServer() : "")
					+ getOriginalBodyUrl(attachIndex, isInnerXml, folderPath, uid, uidValidity, true);
			// Index "0" is published as "10000" because a forward list of just 0 means forward no
			// attachments; forwardAttachsFromOriginal maps 10000 back to 0.
			if ("0".equals(attachIndex))
				attachIndex = "10000";

			if (i != 0)
				sb.append(",\n");

			sb.append("\t{\n");
			// escapeJson handles quotes, backslashes and control characters in the decoded file
			// name.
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

		// An empty list as result type makes parseMessage return the parsed parts.
		List<MailPart> resultType = new ArrayList<MailPart>();
		List<MailPart> parts = null;
		if (config.isCacheMessage()) {
			// A cache hit provides the parts directly, with no server connection.
			Object emailItem = readCachedEmail(folderPath, uid, uidValidity, resultType, false);
			if (emailItem != null)
				parts = (List<MailPart>) emailItem;
		}
		
		InputStream in = null;
		OutputStream out = null;
		Folder folder = null;
		try {
			// On a cache miss the message is read from the server into parts.
			if (parts == null) { //not found in cache..
				String messageId = null;
				// A UID that does not parse as a number is taken to be a Message-ID; uid becomes
				// null so readMessageFromFolder searches by that id.
				try {
					if (StringUtils.isNotBlank(uid))
						Long.parseLong(uid);
				} catch (Exception e) { // message-id가 왔을 경우를 대비...
					// uid가 아닌 string임!!
					messageId = uid;
					uid = null;
				}
				// The folder is opened here and passed in, so readMessageFromFolder leaves it
				// open, and this method closes it in its finally block.
				folder = openFolder(folderPath, true);
				// seen is false, so a download does not mark the message as read.
				Object emailItem = readMessageFromFolder(folderPath, folder, uid, uidValidity, resultType, false, false, messageId);
				if (emailItem == null) {
					String msg = "Can't read email message from mail server.";
					log.error(msg);
					throw new MinkException(MINK_EMAIL_GENERAL_ERROR, msg);
				}
				parts = (List<MailPart>) emailItem;
			}
			
			// attachIdx is the MailPart index from createParts, the same number published as idx
			// in the attachment JSON.
			MailPart part = findPart(parts, attachIdx);

			if (part == null) {
				String msg = "The email doesn't have attachments with index " + attachIdx;
				log.error(msg);
				throw new MinkException(MINK_EMAIL_GENERAL_ERROR, msg);
			}

			in = part.getDataHandler().getInputStream();
			out = response.getOutputStream();
			// A part with no file name is a message body and is sent inline with a generated name.
			String fileName = part.getFileName();
			// Body parts are buffered fully so inline images can be rewritten and the content
			// length set.
			if (fileName == null) { // body(or html)일 경우..
				// The bytes come from the part's DataHandler, which yields the decoded content.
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
						// For HTML the inline-image URLs are rewritten to point back to this
						// servlet with the same query parameters.
						fileName = "EmailMessage.html";
					}
					response.setContentType(contentType);
				}
				// The disposition has no type token, only the file name.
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
				// The name is decoded and then B-encoded as UTF-8, so any incoming encoding ends
				// up as one RFC 2047 word.
				fileName = javax.mail.internet.MimeUtility.encodeText(fileName, "UTF-8", "B");
				if (log.isDebugEnabled())
					log.debug("EncodedFilename:"+ fileName);	

				// Attachments are always sent with the generic octet-stream type and an attachment
				// disposition.
				response.setHeader("Content-Disposition", "attachment;filename=\"" + fileName
						+ "\"");

				// Attachments are streamed without a content length.
				IOUtils.copy(in, out);
			}
			out.flush();
		} catch (MinkException e) {
			throw e;
		} catch (Exception e) {
			String msg = "Can't read email from folder " + folderPath;
			log.error(msg, e);
			throw new MinkException(MINK_EMAIL_GENERAL_ERROR, msg, e);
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
		// Linear search returning the first part with a matching index, or null when none matches.
		for (MailPart part : parts) {
			if (part.getIndex() == attachmentIndex)
				return part;
		}
		return null;
	}
	
	//inline image 에 대한 처리를 한다.
	private byte[] checkInlineImage(HttpServletRequest request, byte[] contents, List<MailPart> parts) {
		// The request must carry a query string; its text up to and including the last '=' is
		// reused. For example "...&INDEX=3" becomes "...&INDEX=".
		String queryString = request.getQueryString();
		queryString= queryString.substring(0, queryString.lastIndexOf("=") + 1);
		MinkConfig config = MinkConfig.getConfig();
		// The prefix is the content provider server, the servlet path and the trimmed query
		// string, so every image URL shares the request's parameters up to INDEX.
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
		// Marks the messages as read by setting SEEN to true.
		return readEmailInFolder(folderName, uids, uidValidity, true);
	}

	/**
	 * Only the first UID decides whether the EWS service or the mail server is used, so uids must
	 * be non-empty and should not mix the two kinds.
	 */
	public String[] readEmailInFolder(String folderName, String[] uids, String uidValidity, boolean value) throws MinkException{
		if (log.isTraceEnabled())
			log.trace("MinkMailServer.readEmailInFolder() is called.");
		//EWS 확인...
		if (uids[0].startsWith("[ews-id]")) {
			// The EWS service resolves its own connection from the extra parameters built for this
			// account.
			String beanName = MailConfig.getConfig().getMailSearchBean();
			EmailSearch emailSearchService = (EmailSearch) ApplicationContextUtil.getBean(beanName);
			String jsonExParams = EwsUtils.getJsonExParams(account);
			return emailSearchService.setIsRead(folderName, uids, value, jsonExParams);
		}else{
			// Server path: the SEEN flag is set or cleared for the given UIDs.
			return setEmailFlagInFolder(folderName, uids, uidValidity, Flags.Flag.SEEN, value);
		}
	}

	/**
	 * Same dispatch as readEmailInFolder, but for importance: EWS changes the item importance, and
	 * the server path sets or clears FLAGGED.
	 */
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
			// Server path: the FLAGGED flag is set or cleared for the given UIDs.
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
		// Uses the trash folder from the EWS service or the account, since no explicit name is
		// given.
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
			// EWS ids are deleted by the search service directly, with no trash handling here.
			String beanName = MailConfig.getConfig().getMailSearchBean();
			EmailSearch emailSearchService = (EmailSearch) ApplicationContextUtil.getBean(beanName);
			String jsonExParams = EwsUtils.getJsonExParams(account);
			return emailSearchService.deleteEmailItems(folderName, uids, jsonExParams);
		}
		// Trash name order: the explicit argument, then the search service's deleted-items folder
		// when a bean is configured, then the account's trash name.
		String trashName = getEwsFolderName("trash", trashFolderName, account.getTrashName());
		String trashActive = account.getTrashActive();
		// With trash active, messages outside the trash are moved there, and messages already in
		// the trash, compared ignoring case, are flagged DELETED.
		if ("Y".equalsIgnoreCase(trashActive)) {
			if (StringUtils.isBlank(trashName)) {
				String msg = "TRASH folder is not set.";
				log.error(msg);
				throw new MinkException(MINK_EMAIL_GENERAL_ERROR, msg);
			}else{
				// Flagging DELETED removes the messages for good, because setEmailFlagInFolder
				// closes the folder with expunge.
				if (trashName.equalsIgnoreCase(folderName)) {
					return setEmailFlagInFolder(folderName, uids, uidValidity,
							Flags.Flag.DELETED, true);
				} else {
					return moveEmailToFolder(folderName, uids, uidValidity,
							trashName);
				}
			}
		} else {
			// Without an active trash, messages are flagged DELETED and expunged at once.
			return setEmailFlagInFolder(folderName, uids, uidValidity,
					Flags.Flag.DELETED, true);
		}
	}

	/**
	 * Resolves a special folder name. A non-blank default1 wins. Otherwise the EmailSearch bean
	 * supplies its deleted-items or sent-items folder for type "trash" or "sent". When no bean
	 * name is configured or the bean is null, default2 is used. Any other type returns null from
	 * the bean branch.
	 */
	private String getEwsFolderName(String type, String default1, String default2) throws MinkException {
		String ewsFolderName = null;
		// A caller-supplied name skips the bean lookup entirely.
		if (StringUtils.isNotBlank(default1)) {
			ewsFolderName = default1;
		} else {
			String beanName = MailConfig.getConfig().getMailSearchBean();
			// A blank bean name means no search service, so the account's configured name is used.
			if (StringUtils.isBlank(beanName)) {
				ewsFolderName = default2;
			} else {
				EmailSearch emailSearchService = (EmailSearch) ApplicationContextUtil.getBean(beanName);
				if (emailSearchService == null) {
					ewsFolderName = default2;
				} else {
					// The bean is asked with this account's extra parameters, so each account gets
					// its own folder names.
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
		// The result may be null or blank; callers check for that before using it.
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
		// Moves messages by UID from one folder to another, creating the target when it is
		// missing. It tries IMAP MOVE first and falls back to copy plus DELETED flag per message.
		// Returns the UIDs reported as moved.
		if (log.isTraceEnabled())
			log.trace("MinkMailServer.moveEmailToFolder() is called.");
		//EWS 확인...
		if (uids[0].startsWith("[ews-id]")) {
			// EWS ids are moved by the search service.
			String beanName = MailConfig.getConfig().getMailSearchBean();
			EmailSearch emailSearchService = (EmailSearch) ApplicationContextUtil.getBean(beanName);
			String jsonExParams = EwsUtils.getJsonExParams(account);
			return emailSearchService.moveEmailItems(folderName, toFolderName, uids, jsonExParams);
		}else{
			// A null protocol returns an empty array rather than throwing.
			String protocol = account.getProtocol();
			if (protocol == null) {
				log.error("Invalid protocol configuration.");
				return new String[0];
			}
			Folder folder = null;
			Folder toFolder = null;
			try {
				// The source is opened read-write because the fallback sets DELETED on the
				// originals.
				folder = openFolder(folderName, false);
				// Moves are refused when UIDVALIDITY no longer matches, so stale UIDs cannot hit
				// other messages.
				checkUidValidity(uidValidity, protocol, folder);
				// UIDs not found on the server give no message; an empty result returns an empty
				// array without touching the target.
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
					// The target is not opened; MOVE, COPY and the existence check all work on a
					// closed folder.
					toFolder = store.getFolder(toFolderName);
					if (!toFolder.exists()) {
						if (log.isInfoEnabled())
							log.info("Create a folder to save moved messages. " + folderName);
						// A missing target, such as a custom trash, is created level by level with
						// the target's own separator.
						toFolder = createFolder(toFolderName, toFolder.getSeparator()); // custom trash 일 경우...
					}
					// When MOVE succeeds, results holds the moved UIDs and the fallback is
					// skipped.
					executed = moveMessages(messages, folder, toFolder, results);
					// When MOVE fails or was disabled earlier, each message is copied and flagged
					// on its own, and only successful UIDs are collected.
					if (!executed) {
						if (log.isInfoEnabled())
							log.info("Try to copyMessages from {} to {} and setFlag(DELETE).", folderName, toFolderName);
						String deletedUid = null;
						// Failures of single messages are logged inside copyAndDeleteMessage, so
						// one failure does not stop the others.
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
					throw new MinkException(MINK_EMAIL_GENERAL_ERROR, msg, e);
				}finally{
					closeFolder(toFolder, false);
				}
				return results.toArray(new String[0]);
			} catch (MinkException e) {
				throw e;
			} catch (Exception e) {
				String msg = "Can't move email from " + folderName + " to " + toFolderName;
				log.error(msg, e);
				throw new MinkException(MINK_EMAIL_GENERAL_ERROR, msg, e);
			} finally {
				// The source is closed with expunge, so originals flagged DELETED by the fallback
				// are removed.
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
		// Once a MOVE has failed anywhere in the JVM, this returns false without trying.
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
			// Returning false tells the caller to use copy and delete for this batch.
			return false;
		}
		// UIDs are read from the source folder after the move; an error here is logged and the
		// move still counts as done.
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
		// Copies one message, flags the original DELETED unless the server has already expunged
		// it, and returns its UID. Any failure returns null and logs the message size and quota
		// usage of the target.
		String resultUid = null;
		try {
			// The copy is made first, so a failed copy leaves the original untouched.
			fromFolder.copyMessages(new Message[] { message }, toFolder);
			// An expunged message cannot take flags, so the step is skipped with a warning.
			if (! message.isExpunged()) {
				message.setFlag(Flags.Flag.DELETED, true);
			}else{
				if (log.isWarnEnabled())
					log.warn("Message is expunged already in copy process. Folder={}, Subject={}", fromFolder.getFullName(), message.getSubject());
			}
			// The UID is still read after the copy; an error here also returns null, even though
			// the copy succeeded.
			resultUid = getUid(fromFolder, message);
		} catch (Exception e) {
			String subject = null;
			try {
				subject = message.getSubject();
			} catch (Exception e1) {
				subject = "";
			}
			String msg = "Can not move message. From: "+fromFolder.getFullName() + ", To: "+toFolder.getFullName() + ", Subject: "+subject;
			// Appends the message size and the target's quota lines to help explain failures
			// caused by a full mailbox.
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
		// Sets or clears one system flag on each found message and returns the UIDs changed. It
		// uses the same open, validity check and UID lookup as the other flag methods.
		String protocol = account.getProtocol();
		if (protocol == null) {
			log.error("Invalid protocol configuration.");
			return new String[0];
		}
		Folder folder = null;
		try {
			// Opened read-write because flags are changed.
			folder = openFolder(folderName, false);
			checkUidValidity(uidValidity, protocol, folder);
			Message[] messages = getMailMessages(folder, uids);
			//나중에 에러 확인을 위해 ...별도로 관리...
			ArrayList<String> results = new ArrayList<String>();
			// Null entries, for UIDs that no longer exist, are skipped, so the result lists only
			// the messages that were changed.
			for (Message message : messages) {
				if (message != null) {
					message.setFlag(flag, value);
					results.add(getUid(folder, message));
				}
			}
			// The array is built before the finally block closes the folder with expunge, so
			// setting DELETED removes the messages during that close.
			return results.toArray(new String[0]);
		} catch (MinkException e) {
			throw e;
		} catch (Exception e) {
			String msg = "Can't set email flag. " + flag.toString() + "=" + value;
			log.error(msg, e);
			throw new MinkException(MINK_EMAIL_GENERAL_ERROR, msg, e);
		} finally {
			// Expunge at close is what makes DELETED permanent for removeEmailFromFolder and the
			// trash paths.
			closeFolder(folder, true);
		}
	}






	/** 해당 폴더에 설정된 flag 수정 */
	public String[] setEmailUserFlagInFolder(String folderName, String[] uids,
			String uidValidity, String flag, boolean set)
					throws MinkException {
		// Sets or clears a user keyword flag, named by the flag string, on each found message and
		// returns the UIDs changed.
		if (log.isTraceEnabled()) {
			log.trace("MinkMailServer.setEmailUserFlagInFolder() is called.");
		}
		// 프로토콜 확인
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

			ArrayList<String> results = new ArrayList<String>();
			// new Flags(String) builds a user-flag set holding just that keyword.
			Flags userFlag = new Flags(flag);
			for (Message message : messages) {
				if (message == null) {
					continue;
				}
				// setFlags with the keyword set adds or removes only that keyword; the other flags
				// stay unchanged.
				message.setFlags(userFlag, set);
				results.add(getUid(folder, message));
			}
			return results.toArray(new String[0]);
		} catch (MinkException me) {
			throw me;
		} catch (Exception e) {
			String msg = new StringBuilder().append("Can't set email flag. ")
					.append(flag).append("=").append(set).toString();
			log.error(msg, e);
			throw new MinkException(MINK_EMAIL_GENERAL_ERROR, msg, e);
		} finally {
			// Closed with expunge, so messages flagged DELETED by other means are also removed at
			// this point.
			closeFolder(folder, true);
		}
	}

	/** 해당 폴더에 설정된 flag 유무 확인 */
	public String[] getEmailUserFlagInFolder(String folderName, String[] uids,
			String uidValidity, String flag) throws MinkException {
		if (log.isTraceEnabled()) {
			log.trace("MinkMailServer.getEmailUserFlagInFolder() is called.");
		}
		// 프로토콜 확인
		String protocol = account.getProtocol();
		if (protocol == null) {
			log.error("Invalid protocol configuration.");
			return new String[0];
		}
		Folder folder = null;
		try {
			// Read-only open, since flags are only inspected.
			folder = openFolder(folderName, true);
			checkUidValidity(uidValidity, protocol, folder);
			Message[] messages = getMailMessages(folder, uids);

			ArrayList<String> results = new ArrayList<String>();
			// Returns the UIDs of the found messages that carry the keyword; messages without it
			// and missing UIDs are left out.
			Flags userFlag = new Flags(flag);
			for (Message message : messages) {
				if (message == null) {
					continue;
				}
				// contains checks that every flag in userFlag is present, which here is the single
				// keyword.
				if (message.getFlags().contains(userFlag)) {
					results.add(getUid(folder, message));
				}
			}
			return results.toArray(new String[0]);
		} catch (MinkException me) {
			throw me;
		} catch (Exception e) {
			String msg = new StringBuilder()
					.append("Can't get email flag. ").append(flag).toString();
			log.error(msg, e);
			throw new MinkException(MINK_EMAIL_GENERAL_ERROR, msg, e);
		} finally {
			// Closed with expunge although the folder was opened read-only.
			closeFolder(folder, true);
		}
	}

	/** 해당 폴더에 있는 메일 flag 정보 */
	public String[] getEmailFlagsInFolder(String folderName, String[] uids,
			String uidValidity) throws MinkException {
		// Returns one readable flag summary per found message, such as "ANSWERED:false,
		// DELETED:false, DRAFT:false, FLAGGED:true, RECENT:false, SEEN:true, USER:false,
		// hasFolderUserFlag:true, UserFlags:a;b".
		if (log.isTraceEnabled()) {
			log.trace("MinkMailServer.getEmailFlagsInFolder() is called.");
		}
		// 프로토콜 확인
		String protocol = account.getProtocol();
		if (protocol == null) {
			log.error("Invalid protocol configuration.");
			return new String[0];
		}
		Folder folder = null;
		try {
			folder = openFolder(folderName, true);
			checkUidValidity(uidValidity, protocol, folder);
			Message[] messages = getMailMessages(folder, uids);
			ArrayList<String> results = new ArrayList<String>();
			// hasFolderUserFlag reports whether the folder allows arbitrary keywords, read once
			// for all messages.
			boolean hasFolderUserFlag = folder.getPermanentFlags()
					.contains(Flags.Flag.USER);
			for (Message m : messages) {
				if (m == null) {
					continue;
				}
				// Entries carry no UID and null messages are skipped, so positions in the result
				// can differ from positions in uids.
				StringBuilder sb = new StringBuilder();
				sb.append("ANSWERED:")
				.append(m.isSet(Flags.Flag.ANSWERED));
				sb.append(", DELETED:")
				.append(m.isSet(Flags.Flag.DELETED));
				sb.append(", DRAFT:").append(m.isSet(Flags.Flag.DRAFT));
				sb.append(", FLAGGED:").append(m.isSet(Flags.Flag.FLAGGED));
				sb.append(", RECENT:").append(m.isSet(Flags.Flag.RECENT));
				sb.append(", SEEN:").append(m.isSet(Flags.Flag.SEEN));
				sb.append(", USER:").append(m.isSet(Flags.Flag.USER));
				sb.append(", hasFolderUserFlag:").append(hasFolderUserFlag);
				// User keywords are joined with ';' and the section is left out when a message has
				// none.
				String[] userFlags = m.getFlags().getUserFlags();
				if (userFlags != null && userFlags.length > 0) {
					sb.append(", UserFlags:");
					int flagIndex = 0;
					for (String flagName : userFlags) {
						if (flagIndex > 0) {
							sb.append(";");
						}
						sb.append(flagName);
						flagIndex++;
					}
				}
				// One summary string per message that was found.
				results.add(sb.toString());
			}
			return results.toArray(new String[0]);
		} catch (MinkException me) {
			throw me;
		} catch (Exception e) {
			String msg = "Can not read email flags. ";
			log.error(msg, e);
			throw new MinkException(MINK_EMAIL_GENERAL_ERROR, msg, e);
		} finally {
			closeFolder(folder, true);
		}
	}

	/** 해당 폴더에 있는 메일 상태 체크 (삭제, 읽음, 플래그) */
	public String[] checkEmailStatusInFolder(String folderName, String[] uids,
			String uidValidity) throws MinkException {
		// 프로토콜 확인
		String protocol = account.getProtocol();
		// Returns "uid,deleted,seen,flagged" with Y or N for each requested UID.
		if (protocol == null) {
			log.error("Invalid protocol configuration.");
			return new String[0];
		}
		Folder folder = null;
		try {
			// Opened read-write, and closed without expunge in the finally block.
			folder = openFolder(folderName, false);
			checkUidValidity(uidValidity, protocol, folder);
			Message[] messages = getMailMessages(folder, uids);
			ArrayList<String> results = new ArrayList<String>();
			String result = null;
			// uids[i] is read at the message's position, so getMailMessages must return one slot
			// per UID in the same order, with null for missing ones.
			for (int i = 0; i < messages.length; i++) {
				// A missing message is reported as deleted, unseen and unflagged: "uid,Y,N,N".
				if (messages[i] == null) {
					result = new StringBuilder().append(uids[i].trim())
							.append(",Y,N,N").toString();
				} else {
					// For example a seen, flagged, undeleted message with UID 42 gives "42,N,Y,Y".
					result = new StringBuilder().append(uids[i].trim())
							.append(",")
							.append(messages[i].isSet(Flags.Flag.DELETED) ? "Y"
									: "N")
									.append(",")
									.append(messages[i].isSet(Flags.Flag.SEEN) ? "Y"
											: "N")
											.append(",")
											.append(messages[i]
													.isSet(Flags.Flag.FLAGGED) ? "Y"
															: "N")
															.toString();
				}
				results.add(result);
			}
			return results.toArray(new String[0]);
		} catch (MinkException me) {
			throw me;
		} catch (Exception e) {
			String msg = "Can't read email status. ";
			log.error(msg, e);
			throw new MinkException(MINK_EMAIL_GENERAL_ERROR, msg, e);
		} finally {
			closeFolder(folder, false);
		}
	}

	/** 해당 폴더의 정보 읽음 (전체수, 안읽음수) */
	public FolderInfo getMessageCountInFolder(String folderName)
			throws MinkException {
		// Counts only; no attachment or importance counts.
		return getMessageCountInFolder(folderName, null);
	}

	/**
	 * 해당 폴더의 정보 읽음 (전체수, 안읽음수)
	 * 
	 * @param folderName
	 *            폴더명
	 * @param extra
	 *            추가 필요항목 요청
	 */
	public FolderInfo getMessageCountInFolder(String folderName, String extra)
			throws MinkException {

		// Reads total and unread counts, the separator and, for IMAP, UIDVALIDITY. A non-blank
		// extra also counts messages with attachments and important messages by server search.
		if (log.isTraceEnabled()) {
			log.trace("MinkMailServer.getMessageCountInFolder() is called.");
		}
		FolderInfo folderInfo = new FolderInfo();
		folderInfo.setFolderName(folderName);
		Folder folder = null;
		try {
			// store is used directly, so connect() must already have run; there is no lazy init
			// here.
			folder = store.getFolder(folderName);
			if (!folder.exists()) {
				String msg = new StringBuilder().append(folderName).append(" is not exists.").toString();
				log.error(msg);
				throw new MinkException(MINK_EMAIL_GENERAL_ERROR, msg);
			}
		} catch (MessagingException me) {
			String msg = new StringBuilder().append("Can't connect to folder - ").append(folderName).toString();
			log.error(msg, me);
			throw new MinkException(MINK_EMAIL_GENERAL_ERROR, msg, me);
		}

		// 개수 읽기전 폴더 오픈 결정
		if (config.isOpenBeforeMessageCount() || StringUtils.isNotBlank(extra)) {
			// The folder is opened read-only only when configured or when extra searches are
			// needed, since searching requires an open folder.
			try {
				folder.open(Folder.READ_ONLY);
				if (connLog.isInfoEnabled()) {
					connLog.info("[FOLDER] opened - {}", folder);
				}
			} catch (MessagingException me) {
				String msg = new StringBuilder().append("Can't open folder - ").append(folderName).toString();
				log.error(msg, me);
				throw new MinkException(MINK_EMAIL_GENERAL_ERROR, msg, me);
			}
		}
		try {
			// getMessageCount and getUnreadMessageCount also work on a closed folder in JavaMail,
			// which the non-opening path relies on.
			int messageCount = folder.getMessageCount();
			int unreadCount = folder.getUnreadMessageCount();

			folderInfo.setMessageCount(messageCount);
			folderInfo.setUnreadCount(unreadCount);
			folderInfo.setSeparator(folder.getSeparator());
			if (folder instanceof IMAPFolder) {
				folderInfo.setUidValidity(((IMAPFolder)folder).getUIDValidity());
			}

			// Both extra counts come from the subclass's server search; a null result counts as
			// zero.
			if (StringUtils.isNotBlank(extra)) {
				// Counting attachments depends on the X-MS-Has-Attach header, so messages without
				// that header are not counted.
				SearchTerm attachedTerm = getAttachedMsgsTerm();
				Message[] attachedMsgs = searchFolder(folder, attachedTerm);
				folderInfo.setAttachedMsgs(attachedMsgs == null ? 0 : attachedMsgs.length);

				// Important means flagged, or a high Importance header, or X-Priority 1 or 2.
				SearchTerm importantTerm = getImportantMsgsTerm();
				Message[] importantMsgs = searchFolder(folder, importantTerm);
				folderInfo.setImportantMsgs(importantMsgs == null ? 0 : importantMsgs.length);
			}

			return folderInfo;
		} catch (MessagingException me) {
			String msg = new StringBuilder().append("Can't get message count from folder ").append(folderName).toString();
			log.error(msg, me);
			throw new MinkException(MINK_EMAIL_GENERAL_ERROR,	msg, me);
		} finally {
			// 오픈한 경우 폴더 닫기
			if (config.isOpenBeforeMessageCount() || StringUtils.isNotBlank(extra)) {
				// The close mirrors the open condition, so a folder that was not opened here is
				// not closed.
				try {
					folder.close(false);
					if (connLog.isInfoEnabled()) {
						connLog.info("[FOLDER] closed - {}", folder);
					}
				} catch (Exception e) {
					log.error(new StringBuilder().append("Can't close folder - ").append(folderName).toString(), e);
					if (connLog.isInfoEnabled()) {
						connLog.info("[FOLDER] closing error - {}, {}", e.getMessage(), folder);
					}
				}
			}
		}
	}

	/** 해당 폴더의 메일 제목, 필자 또는 내용 검색 <br>
	 * @param folderName - 검색대상 폴더
	 * @param sender - 보낸사람
	 * @param receiver - 받는사람 (수신,참조,비밀 모두)
	 * @param subject - 제목
	 * @param keywordInclude - 내용에 들어가는 단어
	 * @param size - 메일 크기
	 * @param read - 메일 읽음 여부
	 * @param periodFrom - 기간 시작
	 * @param periodTo - 기간 끝
	 */
	public List<EmailItem> searchEmailInFolder(String folderName,
			String sender, String receiver, String subject, String keywordInclude,
			String size, String read, String periodFrom, String periodTo,
			int page, int rows)
					throws MinkException {
		// Shortcut without the keyword switch, so the basic criteria are combined with AND.
		return searchEmailInFolder(folderName, sender, receiver, subject, keywordInclude,
				size, read, periodFrom, periodTo, null, page, rows);
	}

	/** 해당 폴더의 메일 제목, 필자 또는 내용 검색 <br>
	 * @param folderName - 검색대상 폴더
	 * @param sender - 보낸사람
	 * @param receiver - 받는사람 (수신,참조,비밀 모두)
	 * @param subject - 제목
	 * @param keywordInclude - 내용에 들어가는 단어
	 * @param size - 메일 크기
	 * @param read - 메일 읽음 여부
	 * @param periodFrom - 기간 시작
	 * @param periodTo - 기간 끝
	 * @param keyword - 검색 요소별 키워드 (OR 연산의 경우 변수가 들어가야 Query가 만들어짐)
	 */
	public List<EmailItem> searchEmailInFolder(String folderName,
			String sender, String receiver, String subject, String keywordInclude,
			String size, String read, String periodFrom, String periodTo, String keyword,
			int page, int rows)
					throws MinkException {
		// Builds a search term from the criteria, defaults the folder to INBOX, and returns one
		// page of matches through searchFolder.
		if (log.isTraceEnabled()) {
			log.trace("MinkMailServer.searchEmailInFolder() is called.");
		}

		List<EmailItem> searchResults = new ArrayList<EmailItem>();		
		try {
			// 검색조건 생성
			SearchTerm searchTerm = constructSearchTerm(sender,
					receiver, subject, keywordInclude, size, read, periodFrom,
					periodTo, keyword);
			// At least one of sender, receiver, subject or body keyword is required; size, read
			// and date filters alone do not make a term.
			if (searchTerm == null) {
				String msg = "No SearchTerm is prepared.";
				log.error(msg);
				throw new MinkException(MINK_EMAIL_INVALID_PARAMETER, msg);
			}

			// 폴더 지정 없는 경우 - INBOX 대상 설정
			if (StringUtils.isBlank(folderName)) {
				// Blank folder names search INBOX.
				folderName = "INBOX";
			}

			// onlyAttached is false, so no attachment filtering and no top-up loop apply.
			searchResults = searchFolder(folderName, searchTerm, page, rows, false);
		} catch (MinkException me) {
			throw me;
		} catch (Exception e) {
			String msg = new StringBuilder().append("Can't search email from folder ").append(folderName).toString();
			log.error(msg, e);
			throw new MinkException(MINK_EMAIL_GENERAL_ERROR,	msg, e);
		}
		return searchResults;
	}

	/** 검색조건 생성 */
	private SearchTerm constructSearchTerm(String sender, String receiver,
			String subject, String keywordInclude, String size, String read,
			String periodFrom, String periodTo, String keyword) {
		// Builds a JavaMail SearchTerm. Sender, receiver, subject and body keyword form the basic
		// term, joined by AND, or by OR when keyword is non-blank. Size, read state and received
		// dates form an extra term that is always ANDed with the basic one. Null is returned when
		// no basic criterion is given.
		if (log.isInfoEnabled()) {
			log.info("Creating search condition...");
		}
		// 기본검색 조건
		List<SearchTerm> basicTermArray = new ArrayList<SearchTerm>();
		// A sender that parses as an address matches either the parsed address or the raw text.
		if (StringUtils.isNotBlank(sender)) {
			FromStringTerm term = new FromStringTerm(sender);
			try {
				// new InternetAddress parses strictly and throws for plain text such as a name,
				// which drops to the text-only match.
				FromTerm term1 = new FromTerm(new InternetAddress(sender));
				basicTermArray.add(new OrTerm(new SearchTerm[] { term1, term }));
			} catch (AddressException e) {
				// Text-only match on the From header.
				basicTermArray.add(term); // filter by sender as string
				if (log.isInfoEnabled()) {
					log.info(new StringBuilder().append(sender).append(
							"is not an InternetAddress type. Use AddressStringTerm only.").toString());
				}
			}
		}
		if (StringUtils.isNotBlank(receiver)) {
			// The receiver may appear in To, Cc or Bcc; each type is tried as an address and as
			// text.
			OrTerm recipientTerm = null;
			RecipientStringTerm term = new RecipientStringTerm(
					javax.mail.Message.RecipientType.TO, receiver);
			RecipientStringTerm term1 = new RecipientStringTerm(
					javax.mail.Message.RecipientType.CC, receiver);
			RecipientStringTerm term2 = new RecipientStringTerm(
					javax.mail.Message.RecipientType.BCC, receiver);
			try {
				RecipientTerm term3 = new RecipientTerm(
						javax.mail.Message.RecipientType.TO,
						new InternetAddress(receiver));
				RecipientTerm term4 = new RecipientTerm(
						javax.mail.Message.RecipientType.CC,
						new InternetAddress(receiver));
				RecipientTerm term5 = new RecipientTerm(
						javax.mail.Message.RecipientType.BCC,
						new InternetAddress(receiver));
				// Structure: (To as address OR To as text) OR (Cc …) OR (Bcc …).
				recipientTerm = new OrTerm(new SearchTerm[] {
						new OrTerm(new SearchTerm[] { term3, term }),
						new OrTerm(new SearchTerm[] { term4, term1 }),
						new OrTerm(new SearchTerm[] { term5, term2 }) });
			} catch (AddressException e) {
				// When the receiver is not a valid address, only the three text matches are used.
				recipientTerm = new OrTerm(new SearchTerm[] { term, term1,
						term2 });
				if (log.isInfoEnabled()) {
					log.info(new StringBuilder().append(receiver).append(
							"is not an InternetAddress type. Use AddressStringTerm only.").toString());
				}
			}
			basicTermArray.add(recipientTerm);
		}

		if (StringUtils.isNotBlank(subject)) {
			SubjectTerm subjectTerm = new SubjectTerm(subject);
			basicTermArray.add(subjectTerm);
		}
		if (StringUtils.isNotBlank(keywordInclude)) {
			BodyTerm bodyTerm = new BodyTerm(keywordInclude);
			basicTermArray.add(bodyTerm);
		}
		// basicTermArray에 포장생성
		int basicTermSize = basicTermArray.size();
		// Null signals that no basic criterion was given; the caller reports an invalid parameter.
		if (basicTermSize <= 0) {
			return null;
		}

		SearchTerm basicTerm = null;
		// keyword is used only as this switch; its text is not searched for.
		if (StringUtils.isBlank(keyword)) {
			// 조건요소 > AND 연산자 (&&)
			basicTerm = new AndTerm(basicTermArray.toArray(new SearchTerm[basicTermSize]));
		} else {
			// 조건요소 > OR 연산자 (||)
			basicTerm = new OrTerm(basicTermArray.toArray(new SearchTerm[basicTermSize]));			
		}

		// 추가 선택 검색 조건 (기본검색 조건과 AND)
		List<SearchTerm> exTermArray = new ArrayList<SearchTerm>();

		// 크기
		if (StringUtils.isNotBlank(size)) {
			// Size means at least n bytes; a non-numeric value is logged and ignored.
			try {
				int nSize = Integer.parseInt(size);
				// SizeTerm.GE matches messages whose size is greater than or equal to the given
				// number.
				SizeTerm sizeTerm = new SizeTerm(javax.mail.search.SizeTerm.GE, nSize);
				exTermArray.add(sizeTerm);
			} catch (Exception e) {
				log.error(new StringBuilder().append("Invalid size to check email message size ").append(size).toString(), e);
			}
		}

		// 읽음
		if (StringUtils.isNotBlank(read)) {
			// Read state filters on SEEN only.
			Flags flags = new Flags(Flags.Flag.SEEN);
			// "true" or "y" in any case asks for read messages; any other non-blank value asks for
			// unread ones.
			boolean seen = "true".equalsIgnoreCase(read)
					|| "y".equalsIgnoreCase(read);
			FlagTerm flagTerm = new FlagTerm(flags, seen);
			exTermArray.add(flagTerm);
		}

		// 기간
		AndTerm receivedPeriodTerm = null;
		ReceivedDateTerm receivedFrom = null;
		ReceivedDateTerm receivedTo = null;

		// Dates use the eight-digit year-month-day form and are parsed in the default time zone at
		// midnight; an invalid date is logged and that bound is dropped.
		if (StringUtils.isNotBlank(periodFrom)) {
			try {
				// A new SimpleDateFormat is made for each bound, since the class is not
				// thread-safe.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				Date d = sdf.parse(periodFrom);
				receivedFrom = new ReceivedDateTerm(ReceivedDateTerm.GE, d);
			} catch (Exception e) {
				log.error(new StringBuilder().append("Invalid date type ").append(periodFrom).toString(), e);
			}
		}
		if (StringUtils.isNotBlank(periodTo)) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				Date d = sdf.parse(periodTo);
				receivedTo = new ReceivedDateTerm(ReceivedDateTerm.LE, d);
			} catch (Exception e) {
				log.error(new StringBuilder().append("Invalid date type ").append(periodTo).toString(), e);
			}
		}
		// When both bounds are valid they form one AND term; otherwise whichever single bound
		// exists is used.
		if (receivedFrom != null && receivedTo != null) {
			receivedPeriodTerm = new AndTerm(receivedFrom, receivedTo);
		}
		// At most one date term is added.
		if (receivedPeriodTerm != null) {
			exTermArray.add(receivedPeriodTerm);
		} else if (receivedFrom != null) {
			exTermArray.add(receivedFrom);
		} else if (receivedTo != null) {
			exTermArray.add(receivedTo);
		}
		
		// 추가검색조건 생성
		int exTermSize = exTermArray.size();
		// Without extra filters the basic term is returned alone.
		if (exTermSize <= 0) {
			return basicTerm;
		}
		// The extra filters are always combined with AND among themselves.
		AndTerm exTerm = new AndTerm(exTermArray.toArray(new SearchTerm[exTermSize]));

		// 조건 포장
		return new AndTerm(new SearchTerm[] { exTerm, basicTerm });
	}

	/**
	 * 해당 폴더의 메일 검색 <br>
	 * (10건이 안될경우 검색페이지 추가요청)
	 * @param onlyAttached 첨부파일 있는 경우만 추출
	 */
	private List<EmailItem> searchFolder(String folderName,
			SearchTerm searchTerm, int page, int rows, boolean onlyAttached)
					throws Exception {
		// Shortcut without a search type, so important-mail filtering does not apply.
		return searchFolder(folderName, searchTerm, page, rows, onlyAttached, null);
	}

	/**
	 * 해당 폴더의 메일 검색 <br>
	 * (10건이 안될경우 검색페이지 추가요청)
	 * 
	 * @param onlyAttached 첨부파일 있는 경우만 추출
	 * @param searchType 실행 타입 (listImportantEmailInFolder)
	 */
	private List<EmailItem> searchFolder(String folderName, SearchTerm searchTerm, int page, int rows,
			boolean onlyAttached, String searchType)
					throws Exception {
		// Opens the folder read-only, runs the server search, and converts one page of results.
		// For attachment and important-mail searches it keeps reading later pages until there are
		// enough items, then puts a page marker first. Null means nothing was found or the
		// protocol is missing.
		Folder folder = null;
		try {
			// 프로토콜 확인
			String protocol = account.getProtocol();
			if (protocol == null) {
				log.error("Invalid protocol configuration.");
				return null;
			} else {
				protocol = protocol.toLowerCase();
			}

			// 기본값
			long uidValidity = UID_VALIDITY_DEFAULT;
			// UIDVALIDITY is read only for IMAP; other protocols keep the default constant.
			folder = openFolder(folderName, true);
			if ("imap".equals(protocol)) {
				uidValidity = ((IMAPFolder)folder).getUIDValidity();
			}

			// 메세지 검색
			Message[] messages = searchFolder(folder, searchTerm);
			// No matches gives null, not an empty list.
			if (messages == null || messages.length <= 0) {
				return null;
			}

			// 페이징 처리
			List<EmailItem> results = listPagedSearchResult(messages, page, rows,
					folder, protocol, folderName, uidValidity, onlyAttached, searchType);

			// 첨부/중요 메일 검색: 결과가 10건 미만이면 다음 페이지 추가
			if (results != null && (onlyAttached || "listImportantEmailInFolder".equals(searchType))) {
				// Top-up only happens when rows > 10. While fewer than 10 items are collected, the
				// next page is read, until a page returns null. For example with rows 20, if page
				// 1 keeps 4 flagged items and page 2 keeps 7, the loop stops at 11 items on page
				// 2.
				while (rows > 10 && results.size() < 10) {
					page++;
					List<EmailItem> moreResults = listPagedSearchResult(messages, page, rows,
							folder, protocol, folderName, uidValidity, onlyAttached, searchType);
					if (moreResults == null) {
						break;
					}
					results.addAll(moreResults);
				}
				if (results.size() > 0) {
					// A marker item with subject "[[[PAGE_ITEM]]]" goes first; its UIDVALIDITY
					// field holds the last page read so the caller can continue from there.
					EmailItem pageItem = new EmailItem();
					// The page number is stored in the UIDVALIDITY field only to carry it back to
					// the caller.
					pageItem.setUidValidity(page); // 마지막으로 읽은 페이지 전달용
					pageItem.setSubject("[[[PAGE_ITEM]]]");
					results.add(0, pageItem);
				}
				return results;
			}
			return results;
		} catch (Exception e) {
			log.error(new StringBuilder().append("Can't search emails from folder ").append(folderName).toString(), e);
			throw e;
		} finally {
			closeFolder(folder, false);
		}
	}

	/** 결과값 페이징 */
	private List<EmailItem> listPagedSearchResult(Message[] messages, int page, int rows,
			Folder folder, String protocol, String folderName, long uidValidity, 
			boolean onlyAttached, String searchType) {
		// Pages from the end of the search result, so page 1 covers the last rows messages, listed
		// last first. For 45 messages and rows 20: page 1 gives start 45 and end 26, indexes 44 to
		// 25, with more true. Page 3 gives start 5 and end -14, clamped to index 0, so indexes 4
		// to 0 with more false. Page 4 gives start -15 ≤ 0 and returns null.
		int total = messages == null ? 0 : messages.length;
		// 검색결과 페이징
		// 페이징 1단계 (시작점 알아내기)
		int start = total - (page - 1) * rows;
		// 페이징 2단계 (종료점 알아내기: 종료점이 1보다 크면 다음페이지 존재)
		int end = start - rows + 1;
		// more is decided before clamping: a first position above 1 means earlier messages remain.
		boolean more = end > 1;
		// The 1-based position becomes a 0-based index, and never goes below 0.
		end = Math.max(end, 1) - 1;
		boolean readAttach = config.isReadAttachYn();

		// A page past the start of the results returns null, which ends the top-up loop.
		if (start <= end) {
			return null;
		}

		// 해당 페이지 구간 값만들기 - 프리패치
		ArrayList<Message> resultList = new ArrayList<Message>();
		// Messages are taken from the highest index down, matching the order of listEmailInFolder.
		for (int i = start - 1; i >= end; i--) {
			resultList.add(messages[i]);
		}
		Message[] resultMessages = resultList.toArray(new Message[resultList
		                                                          .size()]);

		// 해당 페이지 구간 값 프리패치
		prefetchMessages(folder, resultMessages, protocol, readAttach);

		// 해당 페이지 구간 값변환
		List<EmailItem> results = new ArrayList<EmailItem>();
		EmailItem item = null;
		String uid = null;
		// The page is prefetched first, so converting each message does not cost a round trip per
		// field.
		for (Message m : resultMessages) {
			try {
				uid = getUid(folder, m);
				item = convertMessageToEmailItem(m, folderName, uid, uidValidity, readAttach, more, total);
			} catch (Exception e) {
				log.error("Can not convert Message to EmailItem.", e);
				continue;
			}
			// Converted items are kept only when they pass the attachment and importance filters,
			// so a page can hold fewer than rows items.
			if ((!onlyAttached || item.isContainAttach())
					&& (!"listImportantEmailInFolder".equals(searchType) || item.isFlagged())) {
				results.add(item);
			}
		}

		// Items may have been cached during conversion, so the cache is trimmed once per page.
		if (config.isCacheMessage() && results.size() > 0) {
			manageCacheCount();
		}
		return results;
	}

	/** 이메일 전송 */
	public String sendEmail(String from, String to, String cc, String bcc,
			String subject, String body, String type, String folderName,
			String uid, String uidValidity, Attachment[] attachments,
			String fattachs, String compCd) throws MinkException {
		// Shortcut without importance or sent folder.
		return sendEmail(from, to, cc, bcc, subject, body, type, folderName
				, uid, uidValidity, attachments, fattachs, compCd, null);
	}

	/** 이메일 전송 */
	public String sendEmail(String from, String to, String cc, String bcc,
			String subject, String body, String type, String folderName,
			String uid, String uidValidity, Attachment[] attachments,
			String fattachs, String compCd, String importance)
					throws MinkException {
		// Shortcut without an explicit sent folder; the sent folder is then resolved from EWS or
		// the account.
		return sendEmail(from, to, cc, bcc,	subject, body, type, folderName,
				uid, uidValidity, attachments, fattachs, compCd, importance, null);
	}


	/**
	 * Builds and sends a new mail, reply, reply-all or forward, and returns the Message-ID.
	 * Replies and forwards load the original message either to attach it as message/rfc822, or, in
	 * the traditional way, to quote its text and re-attach its files. Uploaded attachments,
	 * importance headers and the attachment header are added before transportAndSave sends the
	 * mail and saves a copy.
	 */
	public String sendEmail(String from, String to, String cc, String bcc,
			String subject, String body, String type, String folderName,
			String uid, String uidValidity, Attachment[] attachments,
			String fattachs, String compCd, String importance,
			String sentFolderName) throws MinkException {
		if (log.isTraceEnabled()) {
			log.trace("MinkMailServer.sendEmail() is called.");
		}
		// A blank sender falls back to the account's address.
		if (StringUtils.isBlank(from)) {
			from = account.getMsAddress();
		}
		// A sender is always required. Recipients may be blank only for reply and reply-all,
		// because the reply message created from the original already has recipients.
		if (StringUtils.isBlank(from)
				|| !("reply".equalsIgnoreCase(type)
						|| "replyall".equalsIgnoreCase(type) || !StringUtils
						.isBlank(to))) {
			String msg = "Invalid parameter. 'from' or 'to' can not be empty to send email.";
			log.error(msg);
			throw new MinkException(MINK_EMAIL_INVALID_PARAMETER, msg);
		}
		// Replies and forwards need the folder, UID and UIDVALIDITY of the original.
		if (("forward".equalsIgnoreCase(type)
				|| "reply".equalsIgnoreCase(type) || "replyall"
				.equalsIgnoreCase(type))
				&& (StringUtils.isBlank(folderName)
						|| StringUtils.isBlank(uid) || StringUtils
						.isBlank(uidValidity))) {
			String msg = "Invalid parameter. 'folder' and 'uid' and 'uidvalidity' are can not be empty when to reply or forward email .";
			log.error(msg);
			throw new MinkException(MINK_EMAIL_INVALID_PARAMETER, msg);
		}
		InternetAddress fromAddr = null;
		InternetAddress[] toAddr = null;
		InternetAddress[] ccAddr = null;
		InternetAddress[] bccAddr = null;
		String resultMessageId = null;
		Message orig = null;
		int attachedCount = 0;
		try {
			// Addresses are parsed non-strictly (false), and MailUtils.fixAddressPersonal adjusts
			// their personal names.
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
			// One multipart holds the new body, any original message or its attachments, and the
			// uploaded files.
			MimeMultipart multipart = new MimeMultipart();

			Message reply = null;
			// Chooses between attaching the original as message/rfc822 and quoting its text into
			// the body.
			boolean traditionalSending = MailConfig.getConfig()
					.isSendEmailWithTraditionalWay();
			// making files to forward
			int[] forwardAttachs = parseForwardAttachs(fattachs);

			// Default way: the original is attached whole after the new body.
			if (!traditionalSending && ("forward".equalsIgnoreCase(type)
					|| "reply".equalsIgnoreCase(type) || "replyall"
						.equalsIgnoreCase(type))) {
				// getOriginalMessage returns a local copy, so removing attachments and saveChanges
				// below do not change the message on the server.
				orig = getOriginalMessage(folderName, uid, uidValidity);
				if ("reply".equalsIgnoreCase(type)
						|| "replyall".equalsIgnoreCase(type)) {
					try {
						// Replies drop the original's attachments; saveChanges refreshes the
						// copy's headers after the edit. A failure is logged and the reply keeps
						// the attachments.
						if (removeAttachments(orig)) {
							orig.saveChanges();
						}
					} catch (Exception e) {
						log.error(
								"Can't remove attachments from original message to reply.",
								e);
					}
					// reply(true) builds a reply-all with the original's recipients; the returned
					// message keeps the reply headers and gets the multipart later.
					reply = orig.reply("replyall".equalsIgnoreCase(type));
				}
				if ("forward".equalsIgnoreCase(type)) {
					// A forward list of only 0 means forward without attachments.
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
						// A specific list removes the original's attachments that are not listed,
						// and saveChanges runs only when something was removed.
						orig.saveChanges();
					}
				}
				if (log.isInfoEnabled()) {
					log.info("Creating ref822 format message to forward or reply...");
				}
				// The edited original goes in as a message/rfc822 part after the new HTML body.
				MimeBodyPart origPart = new MimeBodyPart();
				origPart.setContent(orig, "message/rfc822");

				// In this way no reply message is used for a forward, so its recipients come only
				// from to, cc and bcc.
				multipart.addBodyPart(toHtmlBodyPart(body, false));
				multipart.addBodyPart(origPart);
			}

			// Traditional way: the original's text is quoted into the body and, for forwards, its
			// attachments are copied as separate parts.
			if (traditionalSending && ("forward".equalsIgnoreCase(type)
					|| "reply".equalsIgnoreCase(type) || "replyall"
						.equalsIgnoreCase(type))) {
				// Quoting needs the original message; so does forwarding attachments even when
				// quoting is off.
				boolean appendTexWithTraditionalWay = MailConfig.getConfig()
						.isAppendTexWithTraditionalWay();
				// orig is loaded only once, and only when quoting or forwarding needs it.
				if ((appendTexWithTraditionalWay || "forward"
						.equalsIgnoreCase(type))
						&& orig == null) {
					orig = getOriginalMessage(folderName, uid, uidValidity);
				}
				List<MailPart> parts = null;
				// addOriginalMessageText returns the original's parts so they can be reused for
				// forwarding without parsing again.
				if (appendTexWithTraditionalWay) {
					parts = this.addOriginalMessageText(multipart, orig, body);
				} else {
					MimeBodyPart htmlPart = toHtmlBodyPart(body, false);
					multipart.addBodyPart(htmlPart);
				}
				// forward attachments
				if ("forward".equalsIgnoreCase(type)) {
					// Forwarded attachments follow forwardAttachs: a list of only 0 forwards none,
					// and null forwards all attachments.
					attachedCount += forwardAttachsFromOriginal(multipart,
							parts, orig, forwardAttachs);
					if (parts != null) {
						for (MailPart p : parts) {
							// Inline parts of the original, such as embedded images, are copied as
							// well so the quoted HTML can still show them.
							if ("inline".equalsIgnoreCase(p.getDisposition())) {
								multipart.addBodyPart(this.getInlineBodyPart(p));
							}
						}
					}
				}
			}

			// A new message, not a reply or forward, gets only the user's body.
			if (!"forward".equalsIgnoreCase(type)
					&& !"reply".equalsIgnoreCase(type)
					&& !"replyall".equalsIgnoreCase(type)) {
				MimeBodyPart htmlPart = toHtmlBodyPart(body, false);
				multipart.addBodyPart(htmlPart);
			}
			// Uploaded files come after the body and any original content; their count adds to
			// attachedCount.
			attachedCount += attachFiles(multipart, attachments);
			// In the default way, replies reuse the reply message with its recipients and headers,
			// and any other send builds a new MimeMessage.
			Message message = this.makeTransportableMessage(reply, fromAddr,
					toAddr, ccAddr, bccAddr, subject, multipart);
			// Only the string "true", in any case, marks the mail as important, using both the
			// Importance and the X-Priority headers.
			if ("true".equalsIgnoreCase(importance)) {
				message.setHeader("Importance", "high");
				message.setHeader("X-Priority", "1");
			}
			// X-MS-Has-Attach marks mails that carry files, which is the header
			// getAttachedMsgsTerm and the header-based check look for. The default way counts only
			// uploaded files here.
			if (attachedCount > 0) {
				message.setHeader("X-MS-Has-Attach", "yes");
			}
			// Returns the Message-ID assigned when the message was saved before sending.
			resultMessageId = this.transportAndSave(message, type, compCd,
					sentFolderName);
		} catch (MinkException e) {
			throw e;
		} catch (AddressException e) {
			// Bad addresses are reported as an invalid parameter, with the raw to, cc and bcc
			// values in the message.
			String msg = "Email address is not set properly. to=" + to
					+ ", cc=" + cc + ", bcc=" + bcc;
			log.error(msg, e);
			throw new MinkException(MINK_EMAIL_INVALID_PARAMETER, msg, e);
		} catch (MessagingException e) {
			String msg = "Sending failed with exception:";
			log.error(msg, e);
			throw new MinkException(MINK_EMAIL_GENERAL_ERROR, msg, e);
		}
		return resultMessageId;
	}

	/**
	 * Removes every part with disposition attachment, at any multipart depth, and reports whether
	 * anything was removed. Nested message/rfc822 parts are not entered.
	 */
	private boolean removeAttachments(Part part)
			throws javax.mail.MessagingException, IOException {
		// A single-part message has no attachments to remove.
		if (!part.isMimeType("multipart/*")) {
			return false;
		}
		boolean hasRemoved = false;
		Part child = null;
		Multipart mp = (Multipart) part.getContent();
		int count = mp.getCount();
		// Children are visited from last to first, so removing one does not shift the positions
		// still to be visited.
		for (int i = (count - 1); i >= 0; --i) {
			child = mp.getBodyPart(i);
			if ("attachment".equalsIgnoreCase(child.getDisposition())) {
				mp.removeBodyPart(i);
				hasRemoved = true;
			} else {
				// hasRemoved stays true once any level removed something.
				boolean b = removeAttachments(child);
				if (!hasRemoved) {
					hasRemoved = b;
				}
			}
		}
		return hasRemoved;
	}

	/**
	 * Adds one attachment part per non-null attachment that has a file and returns how many were
	 * added. Any failure stops the loop and throws with code -409.
	 */
	private int attachFiles(Multipart bodyPart, Attachment[] attachments)
			throws MinkException {
		// A null or empty array adds nothing.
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
				// Entries without a file are skipped silently.
				file = attachment.getFile();
				if (file == null) {
					continue;
				}
				fileName = attachment.getFileName();
				// The display name is B-encoded for the Content-Disposition header.
				fileName = MailUtils.encodeWordB(fileName);
				attachPart = new MimeBodyPart();
				// attachFile reads from the file when the message is written; the Content-Type and
				// Content-Disposition headers set next replace the defaults it sets.
				attachPart.attachFile(file);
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
			// Attachment failures use their own error code, -409, rather than a named constant.
			throw new MinkException(-409, msg, e);
		}
		return count;
	}

	/**
	 * Loads the message to reply to or forward. A Message read from the server is copied into a
	 * detached MimeMessage so it can be edited freely, and the folder it held open is closed
	 * afterwards.
	 */
	private Message getOriginalMessage(String folderName, String uid,
			String uidValidity) throws MinkException {
		Folder folder = null;
		try {
			String messageId = null;
			// A UID that does not parse as a number is treated as a Message-ID, and uid is cleared
			// so the lookup goes by id.
			try {
				if (StringUtils.isNotBlank(uid)) {
					Long.parseLong(uid);
				}
			} catch (Exception e) {
				messageId = uid;
				uid = null;
			}
			// A null result class asks for the raw Message; it may come from the local file, the
			// cache or the server.
			Object result = getEmailMessage(folderName, uid, uidValidity,
					null, false, false, messageId);
			if (result == null) {
				String msg = "Can't find origial message from " + folderName
						+ ", uid=" + uid + ", uidValidity=" + uidValidity;
				log.error(msg);
				throw new MinkException(MINK_EMAIL_NO_ORIGINAL_MESSAGE,
						msg);
			}
			Message m = (Message) result;
			// The folder is remembered before copying, so the finally block can close the folder
			// that readMessageFromFolder left open.
			folder = m.getFolder();
			// Only messages with a session are copied; file and cache messages are already
			// detached and are returned as they are.
			if (m.getSession() != null) {
				try {
					m = new MimeMessage((MimeMessage) result);
				} catch (MessagingException e) {
					String msg = "Can't create local MimeMessage to forward/reply.";
					log.error(msg);
					throw new MinkException(
							MINK_EMAIL_NO_ORIGINAL_MESSAGE, msg);
				}
			}
			return m;
		} finally {
			// Messages from files or the cache have no folder, so nothing is closed for them.
			if (folder != null) {
				this.closeFolder(folder, false);
			}
		}
	}

	/**
	 * Fills in sender, recipients, subject, date and body on a reply message or on a new
	 * MimeMessage. Recipients are added to any the reply already has rather than replacing them.
	 */
	private Message makeTransportableMessage(Message msg,
			InternetAddress fromAddr, InternetAddress[] toAddr,
			InternetAddress[] ccAddr, InternetAddress[] bccAddr,
			String subject, Multipart body) throws MessagingException {
		if (log.isInfoEnabled()) {
			log.info("Creating email message to send...");
		}
		// A new message is bound to this account's session, so sending uses its SMTP settings.
		Message message = (msg == null ? new MimeMessage(session) : msg);
		// A reply built by JavaMail has no From yet, so the sender is always set for both new
		// messages and replies.
		if (message.getFrom() == null) {
			message.setFrom(MailUtils.fixAddressPersonal(fromAddr));
		}
		if (toAddr != null && toAddr.length > 0) {
			// A reply's existing To list is kept and the caller's addresses are appended.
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

		// Line breaks in the subject become spaces, so "a\r\nb" becomes "a  b" and cannot start a
		// new header.
		message.setSubject(subject.replaceAll("[\r\n]", " "));
		message.setSentDate(new Date());
		// The new multipart replaces any content the reply message had.
		message.setContent(body);
		return message;
	}

	/**
	 * Opens a new SMTP transport for one send, sends the message and saves a copy to the sent
	 * folder. The transport is closed in the finally block. On failure the exception chain is
	 * walked and every invalid, unsent and sent address is logged.
	 */
	private String transportAndSave(Message message, String type,
			String compCd, String sentFolderName) throws MinkException {
		Transport trans = null;
		try {
			String result = null;
			// Outgoing credentials fall back to the incoming ones when blank, and the admin
			// override in getUserId and getPassword is then applied.
			String user = account.getOutLogin();
			if (StringUtils.isBlank(user)) {
				user = account.getMsLogin();
			}
			String password = account.getOutPassword();
			if (StringUtils.isBlank(password)) {
				password = account.getMsPassword();
			}
			// These credentials are used whether or not outAuth is set.
			user = getUserId(user);
			password = getPassword(password);
			// getTransport() uses the session's default transport protocol.
			trans = session.getTransport();
			trans.connect(user, password);
			if (connLog.isInfoEnabled()) {
				connLog.info("[TRANS] connected - {}", trans);
			}
			// Returns the Message-ID even when saving the sent copy fails.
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
			// Follows getNextException through nested exceptions, since SendFailedException can be
			// wrapped, and merges the address lists from each level.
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
				// Only MessagingException has a next exception; any other type ends the loop.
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

			// All failures are reported as MINK_EMAIL_GENERAL_ERROR with the original exception
			// attached.
			log.error(logMsg.toString(), mex);
			throw new MinkException(MINK_EMAIL_GENERAL_ERROR, msg,
					mex);
		} finally {
			// The transport is closed even after a failure; close errors are only logged.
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

	/**
	 * Sends to all recipients, including Bcc, and then saves a copy when the sent folder is active
	 * and has a name. A failure while saving is logged and does not undo the send.
	 */
	private String sendAndSaveMessage(Transport trans, Message message,
			String sentFolderName) throws MessagingException, MinkException {
		if (log.isInfoEnabled()) {
			log.info("Sending message to recipients...");
		}
		// saveChanges updates the headers, including the Message-ID that is returned after
		// sending.
		message.saveChanges();
		trans.sendMessage(message, message.getAllRecipients());
		// The Message-ID is read after sending, so it is the value the recipients received.
		String result = ((MimeMessage) message).getMessageID();
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
		}
		// A sent-active flag other than Y skips saving.
		if (!"Y".equalsIgnoreCase(account.getSentActive())) {
			return result;
		}
		try {
			// The sent folder is the explicit name, then the search service's sent-items folder,
			// then the account's sent name.
			String folderName = getEwsFolderName("sent", sentFolderName,
					account.getSentName());
			if (StringUtils.isBlank(folderName)) {
				return result;
			}
			// The same message object that was sent is appended to the sent folder.
			this.saveSentMessage(message, folderName);
		} catch (MinkException e) {
			log.error("The message was sent, but its copy could not be saved to the sent folder.", e);
		}
		return result;
	}

	/**
	 * Appends the sent message to the given IMAP folder, creating it when missing. Other protocols
	 * only log a warning and return.
	 */
	private void saveSentMessage(Message message, String sentFolderName)
			throws MinkException {
		if (log.isTraceEnabled()) {
			log.trace("MinkMailServer.saveSentMessage() is called.");
		}
		String protocol = account.getProtocol();
		// POP3 has no server-side folders to save into.
		if (!"imap".equalsIgnoreCase(protocol)) {
			if (log.isWarnEnabled()) {
				log.warn("Can't save sent item to " + sentFolderName
						+ ". Protocol IMAP is needed.");
			}
			return;
		}
		Folder folder = null;
		try {
			// The folder is not opened; JavaMail can append to a closed folder.
			folder = store.getFolder(sentFolderName);
			if (!folder.exists()) {
				// Create a folder
				if (log.isInfoEnabled()) {
					log.info("Create a folder to save sent message. "
							+ sentFolderName);
				}
				// A missing sent folder is created level by level with the folder's separator.
				folder = createFolder(sentFolderName, folder.getSeparator());
			}
			if (log.isInfoEnabled()) {
				log.info("A sent item will be saved to " + sentFolderName);
			}
			// The copy is marked SEEN before it is appended, so it appears as read in the sent
			// folder.
			message.setFlag(Flags.Flag.SEEN, true);
			// Append failures include the message size and quota details in the error.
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
			// A full mailbox is a common cause of append failures, so size and quota usage are
			// added to the message.
			msg = getErrorMsgWithQuota(message, folder, msg);
			log.error(msg, e);
			throw new MinkException(MINK_EMAIL_GENERAL_ERROR, msg, e);
		} finally {
			closeFolder(folder, false);
		}
	}

	/**
	 * Parses a comma list of part indexes. Blank input gives null and entries that are not numbers
	 * become -1, so "1,3,x" gives [1, 3, -1].
	 */
	private int[] parseForwardAttachs(String fattachs) {
		if (StringUtils.isBlank(fattachs)) {
			return null;
		}
		// A string of only commas splits into an empty array, which gives null below.
		String[] attachs = fattachs.split(",");
		if (attachs != null && attachs.length > 0) {
			int[] attachIdx = new int[attachs.length];
			for (int i = 0; i < attachIdx.length; ++i) {
				try {
					// -1 marks entries that are skipped later.
					attachIdx[i] = Integer.parseInt(attachs[i]);
				} catch (Exception e) {
					attachIdx[i] = -1;
				}
			}
			return attachIdx;
		}
		return null;
	}

	/**
	 * Copies the chosen parts of the original into the new multipart and returns how many were
	 * added. A list of only 0 adds none; a list adds each listed index, skipping negatives; null
	 * adds every attachment and every untagged message/rfc822 part.
	 */
	private int forwardAttachsFromOriginal(Multipart bodyPart,
			List<MailPart> parts, Message orig, int[] forwardAttachs)
			throws MinkException {
		// [0] means forward no attachments, so the count is 0.
		if (forwardAttachs != null && forwardAttachs.length == 1
				&& forwardAttachs[0] == 0) {
			return 0;
		}
		int count = 0;
		try {
			// The original is parsed here when the caller has no parts, which happens when quoting
			// is off.
			if (parts == null || parts.size() <= 0) {
				parts = getMailParts(orig);
			}
			MailPart p = null;
			if (forwardAttachs != null && forwardAttachs.length > 0) {
				for (int f : forwardAttachs) {
					// Negative entries, which were not numbers, are skipped.
					if (f < 0) {
						continue;
					}
					// 10000 stands for part index 0, matching the value published in the
					// attachment JSON.
					if (f == 10000) {
						f = 0;
					}
					// An index with no matching part gives null, and the failure is then reported
					// as a MinkException for the whole forward.
					p = findPart(parts, f);
					bodyPart.addBodyPart(this.getAttachBodyPart(p));
					++count;
				}
			} else {
				// Without a list, inline parts and bodies are not forwarded, only attachments and
				// nested messages.
				for (MailPart part : parts) {
					String disposition = part.getDisposition();
					String contentType = part.getContentType();
					boolean isInline = "inline".equalsIgnoreCase(disposition);
					boolean isAttach = "attachment"
							.equalsIgnoreCase(disposition);
					// Same rule as getBodyAndAttachs: a message/rfc822 part without a disposition
					// counts as an attachment.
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
			throw new MinkException(MINK_EMAIL_GENERAL_ERROR, msg, e);
		}
		return count;
	}

	/**
	 * Rebuilds a part as an attachment. ByteArrayDataSource reads the whole stream into memory, so
	 * the new part does not depend on the original message staying open.
	 */
	private BodyPart getAttachBodyPart(MailPart p) throws Exception {
		InputStream in = p.getDataHandler().getInputStream();
		// The content type is used both for the data source and as the Content-Type header.
		DataHandler dh = new DataHandler(new ByteArrayDataSource(in,
				p.getContentType()));
		BodyPart attachPart = new MimeBodyPart();
		attachPart.setHeader("Content-Type", p.getContentType());
		// The stored file name goes into the header as is, without encoding it again.
		attachPart.setHeader("Content-Disposition",
				new StringBuilder("attachment; filename=\"")
						.append(p.getFileName()).append("\"").toString());
		attachPart.setDataHandler(dh);
		return attachPart;
	}

	/**
	 * Copies an inline part with its original Content-Type, Content-Disposition, Content-ID and
	 * transfer-encoding headers, so cid: references in the quoted HTML still point to it.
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

			// The Content-ID is what ties the HTML reference to this part.
			attachPart.setHeader("Content-ID", contentId);

			attachPart.setHeader("Content-Transfer-Encoding",
					contentTransferEncoding);
			attachPart.setDataHandler(dh);
			return attachPart;
		} catch (Exception e) {
			String msg = "Can't attach in-line items from original message to forward.";
			log.error(msg, e);
			throw new MinkException(MINK_EMAIL_GENERAL_ERROR, msg, e);
		}
	}

	/**
	 * Removes from the original every attachment whose index is not in the forward list and
	 * reports whether any was removed.
	 */
	private boolean forwardAttachsFromOriginal(Message orig, int[] forwardAttachs)
			throws MinkException {
		boolean removed = false;
		try {
			ArrayList<Object[]> removedParts = new ArrayList<Object[]>();
			// Collects (parent multipart, part) pairs first and removes afterwards, so the walk is
			// never disturbed by removals.
			findAttachToRemove(0, null, orig, forwardAttachs, removedParts);
			if (removedParts != null && removedParts.size() > 0) {
				Multipart parent = null;
				BodyPart part = null;
				Object[] removedPart = null;
				int size = removedParts.size();
				// Pairs are removed in reverse order of discovery; removal is by part object, so
				// the positions of other parts do not matter.
				for (int i = size - 1; i >= 0; --i) {
					removedPart = removedParts.get(i);
					parent = (Multipart) removedPart[0];
					part = (BodyPart) removedPart[1];
					// removeBodyPart(BodyPart) drops the part from its parent multipart in the
					// local copy.
					parent.removeBodyPart(part);
					removed = true;
				}
			}
		} catch (Exception e) {
			String msg = "Can't attach files from original message to forward.";
			log.error(msg, e);
			throw new MinkException(MINK_EMAIL_GENERAL_ERROR, msg, e);
		}
		return removed;
	}


   

    /**
     * Walks the original with the same numbering scheme as createParts. Each attachment whose
     * index is not in attachsToForward is recorded for removal together with its parent multipart.
     * Returns the next index.
     */
    private int findAttachToRemove(int index, Multipart mpart, Part part, int[] attachsToForward, ArrayList<Object[]> parentMultipartAndPartToRemove)
        throws MessagingException, IOException
    {
	// The lower-cased content type is used only for the calendar check.
	final String contentType = part.getContentType().toLowerCase();
	String fileName = null;
	String disposition = null;

	try {
		fileName = part.getFileName();
	  disposition = part.getDisposition();
	}
	catch (Exception e) {
		log.error( "Can't get filename and disposition from mime message.", e );
	}

        // Multiparts take no index; their children are walked with the running index.
        if (part.isMimeType("multipart/*")) {
		Multipart mp = (Multipart) part.getContent();
		int count = mp.getCount();
		// Every part is walked, alternatives included, so the numbering matches createParts.
		for (int i = 0; i < count; i++) {
			index = findAttachToRemove(index, mp, mp.getBodyPart(i), attachsToForward, parentMultipartAndPartToRemove);
		}

		return index;
	}
	else if (fileName == null && part.isMimeType("text/*")) {	// message body, never removed
		// Text bodies without a file name take an index but are never removed.
		return index + 1;
	}
	else if (part.isMimeType("message/rfc822")) {
		// Nested messages are entered with no parent multipart, so a nested message that is itself
		// a single attachment is never recorded.
		try {
			index = findAttachToRemove(index, null, (Part)part.getContent(), attachsToForward, parentMultipartAndPartToRemove);
		} catch(UnsupportedEncodingException uee) {
			return index + 1;
		}
		return index;
	}
	else if ("attachment".equalsIgnoreCase(disposition) || "inline".equalsIgnoreCase(disposition)) {
		// Only attachments can be removed; inline parts still take an index and are always kept.
		if ("attachment".equalsIgnoreCase(disposition)) {
			boolean remainThisAttach = false;
	  	// Linear check of the forward list; for example with list [1, 3] the attachment at index 2
	  	// is recorded and those at 1 and 3 are kept.
	  	for (int attach : attachsToForward) {
	  		if (attach == index) {
	  			remainThisAttach = true;
	  			break;
	  		}
			}

			// A part without a parent multipart, such as the root of a single-part message, cannot
			// be removed and is skipped.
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
		// Calendar parts and all remaining types take one index, as placeholders do in
		// createParts.
		return index + 1;
	}

	return index + 1;
    }

    /**
     * Builds the quoted body for the traditional way: the user's text as HTML, an original-message
     * header, then the original's HTML body, or its text body escaped to HTML. Adds the result as
     * an HTML part and returns the original's parts for reuse.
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
	
	        // The original is parsed into parts once, and the same list is returned for forwarding
	        // attachments.
	        List<MailPart> origMailPartList = getMailParts(origMsg);
	        for (MailPart mailPart : origMailPartList) {	
	        	// The first HTML body ends the search; otherwise the last text body seen is kept.
	        	if (mailPart.isHtmlBody()) {
	        		origBodyHtml = (String)mailPart.getPartValue();
	        		break;
	        	} else if (mailPart.isTextBody()) {
	        		plainText = (String)mailPart.getPartValue();
	        	}
	        }
	        
	        // The header uses the received date of the original, not its sent date.
	        String delimiter = printOriginalMessageHeader(origSubject, receivedDate, from, to, cc);
	        // The original HTML's meta charset is rewritten to UTF-8, since the new part is
	        // declared as UTF-8.
	        if (StringUtils.isNotBlank(origBodyHtml)) {
	        	origBodyHtml = this.changeCharsetUtf8(origBodyHtml);
	        	body = toHtmlText(body) + delimiter + origBodyHtml;
	        } else if (StringUtils.isNotBlank(plainText)) {
	        	body = toHtmlText(body) + delimiter + toHtmlText(plainText);
	        }
			// The assembled text is passed as already HTML, so it is not escaped a second time.
			MimeBodyPart bodyPart = toHtmlBodyPart(body, true);
			mp.addBodyPart(bodyPart);
			
			return origMailPartList;
        } catch (Exception e) {
			String errMsg = "Can't parse original message body to forward/reply.";
			log.error(errMsg, e);
			throw new MinkException(MINK_EMAIL_GENERAL_ERROR, errMsg, e);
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
    
    /**
     * Wraps text as a UTF-8 HTML part. Plain input is converted with toHtmlText first, and input
     * marked as HTML is used as is.
     */
    private MimeBodyPart toHtmlBodyPart(String body, boolean isAlreadyHtml) throws MinkException {
		try {
			MimeBodyPart bodyPart = new MimeBodyPart();
    	bodyPart.setContent(isAlreadyHtml ? body : toHtmlText(body), "text/html; charset=UTF-8");
    	// The transfer encoding is fixed to base64 so non-ASCII HTML travels unchanged.
    	bodyPart.setHeader("Content-Transfer-Encoding", "base64");
			return bodyPart;
		} catch (Exception e) {
			throw new MinkException("", e);
		}
    }

    /**
     * Returns the HTML block placed before quoted or forwarded content. Subject, sender and
     * recipients are HTML-escaped with null shown as empty, and the date uses the yyyy-MM-dd
     * HH:mm:ss pattern or is empty when null.
     */
    private String printOriginalMessageHeader(String subject, Date receivedDate, String from, String to, String cc) {
    	StringBuilder sb = new StringBuilder();
    	sb.append("\n<br/><p>\n========== Original Message ==========<br/>\n");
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
	    // Creates a folder path using the separator of the store's root folder. Returns true when
	    // the deepest level exists or was created.
	    Folder folder = null;
	    char delimiter = ' ';
        
        try {
			 // The root folder is only queried for its separator; the closeFolder call in finally
			 // is a no-op when it fails.
			 folder = store.getDefaultFolder();
		     delimiter = folder.getSeparator(); 
        } catch (MessagingException e) {
        	String errMsg = "Can't get folder separator.";
        	log.error(errMsg, e);
        	throw new MinkException(MINK_EMAIL_GENERAL_ERROR, errMsg, e);
        }
        finally {
          closeFolder(folder, false);
        }

        // The full path is split on that separator and each level is created when missing.
        folder = createFolder(folderPath, delimiter);
        // A null result means the last level could not be created.
        return folder != null ? true : false;
    }

    /**
     * Splits a full folder name on the separator and creates each missing level; the returned
     * folder is the deepest one, or null.
     */
    private Folder createFolder(String folderFullName, char delimiter) throws MinkException {
	    // String.split takes a regex, so the separator is quoted. For example "A/B/C" with '/'
	    // gives ["A","B","C"], and "A.B" with '.' gives ["A","B"].
	    String[] folderList = folderFullName.split(Pattern.quote(String.valueOf(delimiter)));
	    return this.createSubFolder(folderList, null, 0);
    }
    
    /**
     * Handles one path level, then recurses for the next. Level 0 is looked up from the store root
     * and deeper levels from the previous folder. Each missing level is created able to hold both
     * messages and folders. For ["A","B"], A is created if missing and then its child B.
     */
    private Folder createSubFolder(String[] folderList, Folder parentFolder, int level) throws MinkException {
	    Folder folder = null;	    
	    String currentFolder = folderList[level];
	    if (log.isDebugEnabled()) {
	    	log.debug(new StringBuilder("Folder to be created: ").append(currentFolder).toString());
	    }
	    
	    boolean created = true;
	    try {
	         // Lookups are relative to the parent, so names are not joined with the separator by
	         // hand.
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
	        	 // create() returns false rather than throwing when the server refuses; the walk
	        	 // still goes on to deeper levels.
	        	 created = folder.create(Folder.HOLDS_MESSAGES | Folder.HOLDS_FOLDERS);
	        	 if (created) {
	        		 log.info(new StringBuilder("Folder is created. ").append(currentFolder).toString());
	        	 } else {
	        		 log.info(new StringBuilder("Can't create folder. ").append(currentFolder).toString());
	        	 }
	         }
	         // level is advanced here and the next level is handled by recursion; only the deepest
	         // call's created value decides the result.
	         level++;
	         if (level<folderList.length) {
	        	 return createSubFolder(folderList, folder, level);
	         }
	    } catch(Exception e) {
	    	String errMsg = new StringBuilder("Can't create folder ").append(currentFolder).toString();
	    	log.error(errMsg, e);
	    	throw new MinkException(MINK_EMAIL_GENERAL_ERROR, errMsg, e);
	    }
	    finally {
	      // Each level's folder object is passed to closeFolder, which logs and ignores the
	      // failure for a folder that was never opened.
	      closeFolder(folder, false);
	    }

	    // Only the deepest level's created flag chooses between that folder and null.
	    return created ? folder : null;
    }    
	    
	/**
	 * delete a folder.
	 */
	public boolean deleteFolder(String folderPath, boolean recursive) throws MinkException {
		// Deletes a folder, and with recursive true its subfolders too. A missing folder returns
		// false without error.
		Folder folder = null;

		try {
			// store is used directly, so connect() must already have run.
			folder = store.getFolder(folderPath);
			if (!folder.exists()) {
				if (log.isWarnEnabled()) {
					log.warn(new StringBuilder("Folder is not exists. ").append(folderPath).toString());
				}
				return false;
			}

			if (log.isInfoEnabled()) {
				log.info(new StringBuilder("Delete a folder.").append(folderPath).append(" with recursive ").append(recursive).toString());
			}
			// Folder.delete requires the folder to be closed; the result reports whether the
			// server deleted it.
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
			throw new MinkException(MINK_EMAIL_GENERAL_ERROR, errMsg, e);
		}

		finally {
			// Runs on every exit, including the early false return.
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
		// Searches for flagged or high-priority mail, keeps only items that are flagged after
		// conversion, and tops up pages through the importance search type.
		if (log.isTraceEnabled()) {
			log.trace("MinkMailServer.listImportantEmailInFolder() is called.");
		}
		
		List<EmailItem> searchResult = new ArrayList<EmailItem>();
		try {
			// The server term matches FLAGGED, Importance high or X-Priority 1 or 2.
			SearchTerm st = getImportantMsgsTerm();
			// The "listImportantEmailInFolder" search type turns on both the isFlagged filter and
			// the top-up loop in searchFolder.
			searchResult = this.searchFolder(folderName, st, page, rows, false, "listImportantEmailInFolder");
		} catch (MinkException me) {
			throw me;
		} catch (Exception me) {
			final String errMsg = new StringBuilder("Can't search email from folder ").append(folderName).toString();
			log.error(errMsg, me);
			throw new MinkException(MINK_EMAIL_GENERAL_ERROR, errMsg, me);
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
			// The server search finds messages with the X-MS-Has-Attach header.
			SearchTerm st = getAttachedMsgsTerm();
			// onlyAttached true keeps only items whose containAttach is set after conversion and
			// turns on the top-up loop.
			searchResult = this.searchFolder(folderName, st, page, rows, true);
		} catch (MinkException me) {
			throw me;
		} catch (Exception me) {
			final String errMsg = new StringBuilder("Can't search email from folder ").append(folderName).toString();
			log.error(errMsg, me);
			throw new MinkException(MINK_EMAIL_GENERAL_ERROR, errMsg, me);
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
			// Unread means the SEEN flag is not set.
			Flags flags = new Flags();
			flags.add(Flags.Flag.SEEN);
			// FlagTerm with false matches messages that do not have the flags in the set.
			SearchTerm st = new FlagTerm(flags, false);
			searchResult = this.searchFolder(folderName, st, page, rows, false);
		} catch (MinkException me) {
			throw me;
		} catch (Exception me) {
			final String errMsg = new StringBuilder("Can't search email from folder ").append(folderName).toString();
			log.error(errMsg, me);
			throw new MinkException(MINK_EMAIL_GENERAL_ERROR, errMsg, me);
		}
		return searchResult;
    }
    
    /**
     * Important means X-Priority 1 or 2, or Importance high, or the FLAGGED flag, all joined with
     * OR.
     */
    private SearchTerm getImportantMsgsTerm() {
    	Flags flags = new Flags();
    	flags.add(Flags.Flag.FLAGGED);
    	SearchTerm termFlag = new FlagTerm(flags, true);
    
    	// Each priority value is its own header term, so both are tried.
    	SearchTerm stX_Priority = new OrTerm(new HeaderTerm("X-Priority", "1"),
    			new HeaderTerm("X-Priority", "2"));
    
    	SearchTerm stImportance = new HeaderTerm("Importance", "high");
    
    	SearchTerm term = new OrTerm(stX_Priority, stImportance);
    	// The flag term is ORed in last; messages that only have the flag also match.
    	term = new OrTerm(term, termFlag);
    
    	return term;
    }
    
    private SearchTerm getAttachedMsgsTerm() {
        return new HeaderTerm("X-MS-Has-Attach", "yes");
    }

    /** Whether the message has a high 'Importance' or an 'X-Priority' of 1 or 2 */
    private boolean hasHeaderImportance(Message msg) {
    	// Header values come from MailUtils.getHeader, and each is compared whole, ignoring case.
    	final String importance = MailUtils.getHeader(msg, "Importance");
    	final String x_priority = MailUtils.getHeader(msg, "X-Priority");
    
    	// A high Importance wins first; otherwise an X-Priority of exactly "1" or "2" counts, so a
    	// value such as "1 (Highest)" does not.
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
    	// Flags every message in the trash folder DELETED and expunges them on close. Returns the
    	// number of messages flagged.
    	if (log.isTraceEnabled()) {
    		log.trace("MinkMailServer.emptyTrash() is called.");
    	}
    
    	// A blank trash name falls back to the account's trash name.
    	trashFolderName = StringUtils.isNotBlank(trashFolderName) ? trashFolderName
    			: this.account.getTrashName();
    
    	String protocol = this.account.getProtocol();
    	if (protocol == null) {
    		log.error("Invalid protocol configuration.");
    		return 0;
    	}
    
    	int successCount = 0;
    	Folder folder = null;
    	try {
    		// Read-write open, because DELETED flags are set.
    		folder = openFolder(trashFolderName, false);
    		checkUidValidity(uidValidity, protocol, folder);
    
    		// getMessages returns every message in the folder, so the whole trash is emptied, not
    		// a page.
    		Message[] messages = folder.getMessages();
    		for (Message message : messages) {
    			if (message == null) {
    				continue;
    			}
    			// The count includes every message flagged; expunge happens in closeFolder, after
    			// the count has been returned.
    			message.setFlag(Flags.Flag.DELETED, true);
    			successCount++;
    		}
    		return successCount;
    	} catch (MinkException editedEx) {
    		throw editedEx;
    	} catch (Exception e) {
    		String errMsg = "Can not execute emptyTrash.";
    		log.error(errMsg, e);
    		throw new MinkException(MINK_EMAIL_GENERAL_ERROR, errMsg, e);
    	} finally {
    		// Closing with expunge is what removes the flagged messages; a failure here is only
    		// logged.
    		closeFolder(folder, true);
    	}
    }
    
    /**
     * Shortcut without a Message-ID, for UID-based reports.
     */
    public String reportEmailErr(String folderName, String uid, String uidValidity) throws MinkException {
        return reportEmailErr(folderName, uid, uidValidity, null);
    }
    
    /**
     * Writes the raw message to MINK_HOME/EmailErrReport as userNo-accountId-folder-id.msg and
     * returns the file's absolute path, or null on any failure.
     */
    public String reportEmailErr(String folderName, String uid, String uidValidity, String msgId) throws MinkException {
		if (log.isTraceEnabled()) {
			log.trace("MinkMailServer.reportErrEmail() is called.");
		}
		BufferedOutputStream output = null;
		Message msg = null;
		
		try {
    		// A null result class returns the raw Message from the file, the cache or the server;
    		// a server message keeps its folder open until the finally block.
    		msg = (Message)getEmailMessage(folderName, uid, uidValidity, null, false, false, msgId);
    		
    		// The id is the UID followed by the Message-ID, using whichever parts are non-blank.
    		String id = (StringUtils.isNotBlank(uid) ? uid : "") + (StringUtils.isNotBlank(msgId) ? msgId : "");
    		// The report directory is fixed under MINK_HOME and created when missing.
    		String path = MinkContextParam.MINK_HOME + File.separator + "EmailErrReport";
    		
    		// Slashes and backslashes in the folder or id are replaced by underscores, as in cache
    		// names.
    		String fileName = this.account.getUserNo() + "-" + this.account.getAccountId() + "-" + folderName + "-" + id + ".msg";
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
			// Closes the folder that readMessageFromFolder left open for the returned Message;
			// messages from files or the cache have none.
			if (msg != null) { 
				Folder folder = msg.getFolder();
				if (folder != null) {
					closeFolder(folder, false);
				}
			}
		}
		// Reached only after the catch block, so any failure during the report returns null.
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
    	// An already wrapped message is returned as is, so repeated calls do not wrap twice.
    	if (systemMessage instanceof MimeMessageEucKr) {
    		return systemMessage;
    	}
    	// The configuration switch turns the wrapper off entirely.
    	if (!MailConfig.getConfig().getUseMimeMessageCharsetChecker()) {
    		return systemMessage;
    	}
    	
    	Message message = systemMessage;
    	try {
	        // Only single-part text messages qualify, those with primary type text; multiparts are
	        // never wrapped.
	        ContentType contentType = new ContentType(message.getContentType());
			String charset = contentType.getParameter("charset");	            			
		    // A missing charset or any charset other than utf-8, compared ignoring case, triggers
		    // the wrapper.
		    if ("text".equalsIgnoreCase(contentType.getPrimaryType()) && 
		    		(StringUtils.isBlank(charset) || !"utf-8".equalsIgnoreCase(charset))) {
		    	
        		// The message number is copied onto the wrapper because the new object does not
        		// carry it, and EmailItem stores it.
        		int msgNumber = message.getMessageNumber(); 
		    	message = new MimeMessageEucKr((MimeMessage)message);
		    	((MimeMessageEucKr)message).setMessageNumber(msgNumber);
		    }
    	}
	    catch (Exception messageEx) {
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
		// Searches a folder for messages whose headers contain all the given name and value pairs,
		// combined with AND. A null or empty list returns an empty list without searching.
		if (log.isTraceEnabled()) {
			log.trace("MinkMailServer.searchEmailByHeader() is called.");
		}
		
		List<EmailItem> searchResult = new ArrayList<EmailItem>();
		try {
			SearchTerm searchTerm = null;
			// Each pair must have at least two elements: the header name, then the value.
			int termCnt = headerNameValuePairs == null ? 0 : headerNameValuePairs.size();

			if (termCnt > 0) {
				List<SearchTerm> tempTerm = new ArrayList<SearchTerm>();
				for (String[] headerNameValuePair : headerNameValuePairs) {
					tempTerm.add(new HeaderTerm(headerNameValuePair[0], headerNameValuePair[1]));
				}
				// One pair is used directly; several are combined with AndTerm.
				if (tempTerm.size() == 1) {
					searchTerm = tempTerm.get(0);
				} else {
					searchTerm = new AndTerm(tempTerm.toArray(new HeaderTerm[tempTerm.size()]));
				}
				
				// A blank folder name searches INBOX.
				folderName = StringUtils.isBlank(folderName) ? "INBOX" : folderName;
				searchResult = this.searchFolder(folderName, searchTerm, page, rows, false);
			}
		} catch (MinkException me) {
			throw me;
		} catch (Exception me) {
			final String errMsg = new StringBuilder("Can not search email from folder ").append(folderName).toString();
			log.error(errMsg, me);
			throw new MinkException(MINK_EMAIL_GENERAL_ERROR, errMsg, me);
		}
		return searchResult;
	}
	
	/**
	 * Appends ", Size: n" and the folder's quota lines to an error message. The size is -1 when it
	 * cannot be read, and a folder that is not an IMAPFolder adds a "Can not get Quota" line
	 * instead.
	 */
	private String getErrorMsgWithQuota(Message message, Folder folder, String msg) {
		int msgsize = -1;
		try {
			msgsize = message.getSize();
		}
		catch (Exception ignore) {}
		
		StringBuilder sb = new StringBuilder();
		try {
		    // Each quota root lists each resource with its name, limit and usage; a root without
		    // resources says so.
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
			// Quota errors become text in the message rather than exceptions, so the original
			// error is still logged.
			sb.append("\nCan not get Quota-").append(quotaEx.getMessage());
		}
		// A null message prints as "null". The message is followed by ", Size: <n>" and the
		// quota lines.
		return new StringBuilder(String.valueOf(msg)).append(", Size: ").append(msgsize).append(sb.toString()).toString();
	}
	
	/** Returns a header row and one row per quota resource. Rows end with '\f';
	    fields quota_root, err_msg, name, limit and usage are separated by '\b'. */
	public String getQuota(String folder) {
		// Only IMAP supports quotas here; other protocols get a plain text answer without the
		// header row.
		String mailprotocol = account.getProtocol();
		if (!"imap".equalsIgnoreCase(mailprotocol)) {
			final String errMsg = "Quota can be available only in IMAP protocol.";
			log.error(errMsg);
			return "Quota is not available.";
		}

		IMAPFolder imapfolder = null;
		String quotaRoot = null;
		// The header row names the five fields; data rows follow in the same order, with "\b"
		// between fields and "\f" after each row.
		StringBuilder quota_log = new StringBuilder("quota_root\berr_msg\bname\blimit\busage\f");
		try {
			// The folder is opened read-only only to ask for its quota, and it is closed in the
			// finally block.
			imapfolder = (IMAPFolder) openFolder(folder, true);
			Quota[] quota = imapfolder.getQuota();
			
			if (quota != null) {
				for (Quota q : quota) {
					quotaRoot = q.quotaRoot;
					if (q.resources != null) {
						for (Quota.Resource r : q.resources) {
							// Resource rows leave err_msg empty. For example root R with resource
							// STORAGE, limit 1024 and usage 10 gives "R\b\bSTORAGE\b1024\b10\f".
							quota_log.append(quotaRoot).append("\b").append("\b").append(r.name).append("\b").append(r.limit).append("\b").append(r.usage).append("\f");
						}
					}
					else {
						// A root without resources puts "No Quota.Resource" in err_msg and leaves
						// the other fields empty.
						quota_log.append(quotaRoot).append("\b").append("No Quota.Resource").append("\b").append("\b").append("\b").append("\f");
					}
				}
			}
		}
		catch (Exception ex) {
			// An error row carries the last quota root reached, or "null" when none was, with the
			// error text in err_msg.
			quota_log.append(quotaRoot).append("\b").append("Can not get Quota - ").append(ex.getMessage()).append("\b").append("\b").append("\b").append("\f");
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
