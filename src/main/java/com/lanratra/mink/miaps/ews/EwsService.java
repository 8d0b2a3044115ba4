/*
 * Wraps an EWS client session for one mailbox and maps its results into the application's own
 * EwsFolder, EwsMessage, EwsAppointment and EwsResults objects. The static factories work out the
 * login, password and address from request parameters, then from the miaps_email_account table,
 * then from configuration. They then call open(), which builds the ExchangeService that every
 * instance method goes through. The instance methods list, search, mark, move, delete and send
 * mail, stream attachments into a servlet response, and read or write calendar folders and
 * appointments. open() must run before any other instance method, because until then
 * exchangeService is null. setApprovalLine changes how every later send on the same instance
 * behaves.
 */
package com.lanratra.mink.miaps.ews;

import com.lanratra.mink.commons.util.ConnectionUtil;
import com.lanratra.mink.commons.util.MinkConfig;

import java.io.OutputStream;
import java.net.URI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.internet.MimeUtility;
import javax.servlet.http.HttpServletResponse;

import microsoft.exchange.webservices.data.autodiscover.IAutodiscoverRedirectionUrl;
import microsoft.exchange.webservices.data.autodiscover.exception.AutodiscoverLocalException;
import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;
import microsoft.exchange.webservices.data.core.enumeration.misc.TraceFlags;
import microsoft.exchange.webservices.data.core.enumeration.property.BasePropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.BodyType;
import microsoft.exchange.webservices.data.core.enumeration.property.DefaultExtendedPropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.Importance;
import microsoft.exchange.webservices.data.core.enumeration.property.MapiPropertyType;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.enumeration.search.ComparisonMode;
import microsoft.exchange.webservices.data.core.enumeration.search.ContainmentMode;
import microsoft.exchange.webservices.data.core.enumeration.search.FolderTraversal;
import microsoft.exchange.webservices.data.core.enumeration.search.ItemTraversal;
import microsoft.exchange.webservices.data.core.enumeration.search.LogicalOperator;
import microsoft.exchange.webservices.data.core.enumeration.search.OffsetBasePoint;
import microsoft.exchange.webservices.data.core.enumeration.search.ResolveNameSearchLocation;
import microsoft.exchange.webservices.data.core.enumeration.search.SortDirection;
import microsoft.exchange.webservices.data.core.enumeration.service.ConflictResolutionMode;
import microsoft.exchange.webservices.data.core.enumeration.service.DeleteMode;
import microsoft.exchange.webservices.data.core.enumeration.service.SendInvitationsMode;
import microsoft.exchange.webservices.data.core.enumeration.service.ServiceResult;
import microsoft.exchange.webservices.data.core.response.ServiceResponse;
import microsoft.exchange.webservices.data.core.response.ServiceResponseCollection;
import microsoft.exchange.webservices.data.core.service.folder.CalendarFolder;
import microsoft.exchange.webservices.data.core.service.folder.ContactsFolder;
import microsoft.exchange.webservices.data.core.service.folder.Folder;
import microsoft.exchange.webservices.data.core.service.folder.SearchFolder;
import microsoft.exchange.webservices.data.core.service.folder.TasksFolder;
import microsoft.exchange.webservices.data.core.service.item.Appointment;
import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.core.service.item.MeetingRequest;
import microsoft.exchange.webservices.data.core.service.response.ResponseMessage;
import microsoft.exchange.webservices.data.core.service.schema.AppointmentSchema;
import microsoft.exchange.webservices.data.core.service.schema.EmailMessageSchema;
import microsoft.exchange.webservices.data.core.service.schema.FolderSchema;
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema;
import microsoft.exchange.webservices.data.core.service.schema.MeetingRequestSchema;
import microsoft.exchange.webservices.data.credential.ExchangeCredentials;
import microsoft.exchange.webservices.data.credential.WebCredentials;
import microsoft.exchange.webservices.data.misc.CalendarActionResults;
import microsoft.exchange.webservices.data.misc.ITraceListener;
import microsoft.exchange.webservices.data.misc.NameResolutionCollection;
import microsoft.exchange.webservices.data.misc.OutParam;
import microsoft.exchange.webservices.data.property.complex.Attachment;
import microsoft.exchange.webservices.data.property.complex.AttachmentCollection;
import microsoft.exchange.webservices.data.property.complex.Attendee;
import microsoft.exchange.webservices.data.property.complex.AttendeeCollection;
import microsoft.exchange.webservices.data.property.complex.EmailAddress;
import microsoft.exchange.webservices.data.property.complex.EmailAddressCollection;
import microsoft.exchange.webservices.data.property.complex.FileAttachment;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import microsoft.exchange.webservices.data.property.complex.ItemId;
import microsoft.exchange.webservices.data.property.complex.Mailbox;
import microsoft.exchange.webservices.data.property.complex.MessageBody;
import microsoft.exchange.webservices.data.property.definition.ExtendedPropertyDefinition;
import microsoft.exchange.webservices.data.property.definition.PropertyDefinition;
import microsoft.exchange.webservices.data.property.definition.PropertyDefinitionBase;
import microsoft.exchange.webservices.data.search.CalendarView;
import microsoft.exchange.webservices.data.search.FindFoldersResults;
import microsoft.exchange.webservices.data.search.FindItemsResults;
import microsoft.exchange.webservices.data.search.FolderView;
import microsoft.exchange.webservices.data.search.ItemView;
import microsoft.exchange.webservices.data.search.filter.SearchFilter;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance holds one mailbox's credentials and its open ExchangeService, so it should not be
 * shared between users.
 */
public class EwsService {

	private static Logger log = LoggerFactory.getLogger(EwsService.class);

	
	/**
	 * A separate named logger, so that the verbose EWS request and response trace can be routed
	 * apart from the normal class log.
	 */
	private static Logger ewsTraceLog = LoggerFactory.getLogger("ewsTraceLog");

	/**
	 * All configuration values below are read once, when the class loads, so changing them at
	 * runtime has no effect until the class is reloaded.
	 */
	private static final MinkConfig minkConfig = MinkConfig.getConfig();

	private static final String ewsDomain = minkConfig.get("miaps.ews.domain");
	private static final String ewsVersion = minkConfig.get("miaps.ews.version");
	/**
	 * Turned into an empty string when unset, so the address fallback in getEwsService can call
	 * startsWith on it without a null check.
	 */
	private static final String emailSuffix = StringUtils.defaultString(minkConfig.get("miaps.ews.emailsuffix"));
	private static final String ewsEndpoint = minkConfig.get("miaps.ews.endpoint");
	/**
	 * When true, every service built by getEwsService gets tracing, whatever the per-request
	 * "tracelog" parameter says.
	 */
	private static final boolean ewsTraceLogEnabled = minkConfig.getBoolean("miaps.ews.tracelogEnabled", false);
	
	/**
	 * Fallback admin credentials used by getAdminService when the request carries no adminuser,
	 * adminpw or adminaddr.
	 */
	private static final String defaultAdminUser = minkConfig.get("miaps.ews.admin.username");
	private static final String defaultAdminPw = minkConfig.get("miaps.ews.admin.secretkey");
	private static final String defaultAdminAddr = minkConfig.get("miaps.ews.admin.emailaddr");

	/**
	 * Every query below selects the same three columns in this order, and getEmailAccount reads
	 * them by position 1 to 3.
	 */
	private static final String sqlFieldSelector = "SELECT ms_login, ms_password, ms_address FROM miaps_email_account WHERE ";
	private static final String sqlByAccountId	= sqlFieldSelector + "account_id = ?"; // accountId
	/**
	 * Only the account flagged default_mail = 'Y' is looked up by user. If a user has several such
	 * rows, getEmailAccount uses whichever row comes back first.
	 */
	private static final String sqlByUserNo		= sqlFieldSelector + "default_mail = 'Y' AND user_no = ?"; // userNo
	private static final String sqlByUserId		= sqlFieldSelector + "default_mail = 'Y' AND user_no = (SELECT user_no FROM miaps_user WHERE user_id = ?)";
	private static final String sqlByUserGroup	= sqlFieldSelector + "default_mail = 'Y' AND user_no = (SELECT user_no FROM miaps_user WHERE user_id = ? AND group_id = ?)";
	
	/**
	 * Picks one lookup by priority: accountId, then userNo, then userId together with groupId,
	 * then userId alone. It returns the first row as a map with the keys ms_login, ms_password and
	 * ms_address, or null when no row matches or the query fails.
	 */
	@SuppressWarnings("resource")
	private static Map<String, String> getEmailAccount(String userNo, String userId, String groupId, String accountId)
	{

		// This priority chain must match the parameter binding chain below exactly, or the
		// placeholders get the wrong values.
		String sql = null;
		if (StringUtils.isNotBlank(accountId)) {
			sql = sqlByAccountId;
		}
		else {
			if (StringUtils.isNotBlank(userNo)) {
				sql = sqlByUserNo;
			}
			else {
				if (StringUtils.isNotBlank(groupId)) {
					sql = sqlByUserGroup;
				}
				else {
					sql = sqlByUserId;
				}
			}
		}
		
		Connection con = null;

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		Map<String, String> userInfo = null;

		try {

			con = ConnectionUtil.getConnection();
			pstmt = con.prepareStatement(sql);

			// accountId and userNo are parsed as longs. A non-numeric value throws
			// NumberFormatException, which the catch below logs, and the method then returns null.
			if (StringUtils.isNotBlank(accountId)) {
				pstmt.setLong(1, Long.parseLong(accountId));
			}
			else {
				if (StringUtils.isNotBlank(userNo)) {
					pstmt.setLong(1, Long.parseLong(userNo));
				}
				else {
					if (StringUtils.isNotBlank(groupId)) {
						pstmt.setString(1, userId);
						pstmt.setString(2, groupId);
					}
					else {
						pstmt.setString(1, userId);
					}
				}
			}
						
			rs = pstmt.executeQuery();

			// Only the first row is read.
			if (rs != null && rs.next()) {
				userInfo = new HashMap<String, String>();

				userInfo.put("ms_login", rs.getString(1));
				userInfo.put("ms_password", rs.getString(2));
				userInfo.put("ms_address", rs.getString(3));

			}

		}
		catch (Exception e) {

			// A database failure is logged and not thrown, so callers see the same null as for "no
			// account" and go on to their own fallbacks.
			log.error("Can not select miaps_email_account...", e);

		}
		finally {

			ConnectionUtil.close(con, pstmt, rs);
		}

		// Decryption runs after the connection is closed. If the decryptor throws, the exception
		// is swallowed and the stored value stays in the map unchanged.
		if (userInfo != null && StringUtils.isNotBlank(userInfo.get("ms_password"))) {
			try {
				userInfo.put("ms_password", MinkConfig.getConfig().getPasswordEncryptorObject().decrypt(userInfo.get("ms_password")));
			}
			catch (Exception e) {

			}
		}

		return userInfo;
	}
	
	/**
	 * Takes adminuser, adminpw and adminaddr out of the caller's map, so they are gone from it
	 * afterwards. It fills any blank one from configuration and passes them on as emailuser,
	 * emailpw and emailaddr. getEwsService uses explicit values before database ones, so these win
	 * over any account row.
	 */
	public static EwsService getAdminService(Map<String, String> params) throws Exception {

		// getAdminService API 로 들어온 경우, default 계정을 사용한다.
		String adminUser = params.remove("adminuser");
		String adminPw = params.remove("adminpw");
		String adminAddr = params.remove("adminaddr");

		if (StringUtils.isBlank(adminUser)) {
			adminUser = defaultAdminUser;
		}

		if (StringUtils.isBlank(adminPw)) {
			adminPw = defaultAdminPw;
		}

		if (StringUtils.isBlank(adminAddr)) {
			adminAddr = defaultAdminAddr;
		}

		// These three keys are the ones getEwsService treats as explicit and leaves alone. Any
		// other key name would let database values override the admin account.
		params.put("emailpw", adminPw);
		params.put("emailaddr", adminAddr);
		params.put("emailuser", adminUser);

		return getEwsService(params);
	}
	
	/**
	 * Resolves the username, address and password in three steps. First come explicit params, then
	 * the database account for each value still blank, and last userId for the login and userId
	 * plus the configured suffix for the address. The password has no further fallback and may
	 * stay null.
	 */
	public static EwsService getEwsService(Map<String, String> params) throws Exception {

		String traceLogEnabled = params.get("tracelog");

		String userNo = params.get("userno");
		String userId = params.get("userid");
		String groupId = params.get("groupid");
		String accountId = params.get("accountid");
		
		String emailPw = params.get("emailpw");
		String emailAddr = params.get("emailaddr");
		String emailUsername = params.get("emailuser");

		// The database lookup always runs, even when all three explicit values are present. Its
		// results are used only to fill values that are still blank.
		Map<String, String> emailAccount = getEmailAccount(userNo, userId, groupId, accountId);

		if (log.isDebugEnabled()) {
			log.debug("EWS emailAccount login={}, address={}",
					emailAccount == null ? null : emailAccount.get("ms_login"),
					emailAccount == null ? null : emailAccount.get("ms_address"));
		}
		
		if (emailAccount != null) {

			if (StringUtils.isBlank(emailUsername)) {
				emailUsername = emailAccount.get("ms_login");
			}

			if (StringUtils.isBlank(emailAddr)) {
				emailAddr = emailAccount.get("ms_address");
			}

			if (StringUtils.isBlank(emailPw)) {
				emailPw = emailAccount.get("ms_password");
			}
		}
		
		// Fall back to the user id when no login is known.
		if (StringUtils.isBlank(emailUsername)) {
			emailUsername = userId;
		}

		if (StringUtils.isBlank(emailAddr)) {
			// An "@" is inserted only when the suffix lacks one. A suffix written as "@domain"
			// gives userId + "@domain", and a suffix written as "domain" gives the same result.
			emailAddr = userId + (emailSuffix.startsWith("@") ? "" : "@") + emailSuffix;
		}

		if (log.isInfoEnabled()) {
			log.info("EWS Create EwsService with emailUsername={}, ewsDomain={}, ewsVersion={}, emailAddr={}, ewsEndpoint={}"
					, emailUsername, ewsDomain, ewsVersion, emailAddr, ewsEndpoint);
		}
		
		// open() contacts the server (directly or through autodiscover), so a bad endpoint or bad
		// credentials surface here as an exception thrown to the caller.
		EwsService service = new EwsService(emailUsername, emailPw, ewsDomain, ewsVersion, emailAddr, ewsEndpoint).open();

		// Tracing is enabled when either the global configuration flag or the request's "tracelog"
		// value (true, yes or Y) asks for it.
		if (ewsTraceLogEnabled || isTrue(traceLogEnabled)) {
			
			service.setTrace(ewsTraceLog);
		}

		return service;
	}
	
	
	/**
	 * Case-insensitive: "TRUE", "Yes" and "y" all give true. Null and any other text give false.
	 */
	public static boolean isTrue(String value) {

		if ("true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value) || "Y".equalsIgnoreCase(value)) {

			return true;
		}

		return false;
	}

	/**
	 * Formats with "yyyy-MM-dd HH:mm:ss" in the JVM's default time zone.
	 */
	public static String getDateString(Date d) {

		return getDateString(d, null);
	}

	/**
	 * A null date gives an empty string rather than null. A blank format falls back to "yyyy-MM-dd
	 * HH:mm:ss". A new SimpleDateFormat is made on each call because that class is not
	 * thread-safe.
	 */
	public static String getDateString(Date d, String format) {

		if (d == null) {

			return "";
		}

		if (StringUtils.isBlank(format)) {

			format = "yyyy-MM-dd HH:mm:ss";
		}

		SimpleDateFormat sdf = new SimpleDateFormat(format);

		return sdf.format(d);
	}

	/**
	 * Returns null rather than throwing on any parse failure, null input included. With a blank
	 * format it expects "yyyyMMdd", so an eight-digit day string parses to midnight of that day.
	 */
	public static Date getDate(String date, String format) {

		try {

			SimpleDateFormat sdf = new SimpleDateFormat(StringUtils.isBlank(format) ? "yyyyMMdd" : format);

			return sdf.parse(date);

		}
		catch (Exception e) {

			return null;
		}
	}

	private String endpointUrl = null;

	private String userEmailAddress = null;

	private String userId = null;

	private String password = null;

	private String domain = null;

	private String exchangeVersion = null;

	/**
	 * Set only by open(). Every mail and calendar method dereferences it without a null check.
	 */
	private ExchangeService exchangeService = null;

	/**
	 * Leaves domain, version, address and endpoint null. open() then uses the default version,
	 * builds credentials without a domain and autodiscovers from a null address, unless the
	 * setters fill those values in first.
	 */
	public EwsService(String userId, String password) {
		this.userId = userId;
		this.password = password;
	}

	public EwsService(String userId, String password, String domain, String exchangeVersion, String userEmailAddress, String endpointUrl) {
		this.userId = userId;
		this.password = password;
		this.domain = domain;
		this.exchangeVersion = exchangeVersion;
		this.userEmailAddress = userEmailAddress;
		this.endpointUrl = endpointUrl;
	}

	/**
	 * Builds a new ExchangeService from the current fields and replaces any earlier one without
	 * closing it. It returns this so it can be chained after the constructor.
	 */
	public EwsService open() throws Exception {

		if (log.isTraceEnabled()) {
			log.trace("EwsService.open() is called...");
		}

		ExchangeService service = null;

		// The version string must be an exact ExchangeVersion constant name. Otherwise valueOf
		// throws IllegalArgumentException. A blank version falls back to Exchange2007_SP1.
		if (StringUtils.isNotBlank(exchangeVersion)) {
			service = new ExchangeService(ExchangeVersion.valueOf(exchangeVersion));
		}
		else {
			service = new ExchangeService(ExchangeVersion.Exchange2007_SP1);
		}

		// A domain starting with @ is used as a suffix of the user id instead of a windows domain.
		ExchangeCredentials credentials = null;

		// For example, domain "@corp" with userId "kim" gives the login "kim@corp" with no
		// separate domain. Any other domain, null included, is passed as the third credential
		// argument.
		if (StringUtils.isNotBlank(domain) && domain.startsWith("@")) {
			credentials = new WebCredentials(userId + domain, password);
		}
		else {
			credentials = new WebCredentials(userId, password, domain);
		}

		service.setCredentials(credentials);

		// A configured endpoint skips autodiscover completely. Autodiscover needs userEmailAddress
		// to be a resolvable address.
		if (StringUtils.isNotBlank(endpointUrl)) {

			service.setUrl(new URI(endpointUrl));
		}
		else {
			// The first attempt uses the library's default redirection handling. Only if it throws
			// is a second attempt made that accepts https redirects. If that second attempt also
			// fails, its exception propagates out of open().
			try {
				service.autodiscoverUrl(userEmailAddress);
			}
			catch (Exception e) {

				// Retry autodiscover, following https redirections only.
				service.autodiscoverUrl(userEmailAddress, new IAutodiscoverRedirectionUrl() {

					public boolean autodiscoverRedirectionUrlValidationCallback(String redirectionUrl) throws AutodiscoverLocalException {

						return redirectionUrl.toLowerCase().startsWith("https://");
					}
				});
			}
		}

		this.exchangeService = service;

		if (log.isInfoEnabled()) {
			log.info("ExchangeService is created successfully...");
		}

		return this;
	}
	
	/**
	 * The parameter shadows the static class logger. Tracing is switched on only if the given
	 * logger has TRACE enabled, so a configured but quieter logger costs nothing. It must be
	 * called after open(), since it uses exchangeService.
	 */
	public EwsService setTrace(final Logger log) {

		// All TraceFlags are enabled, so full request and response bodies are passed to the
		// listener.
		if (log.isTraceEnabled()) {

			exchangeService.setTraceEnabled(true);
			exchangeService.setTraceFlags(EnumSet.allOf(TraceFlags.class));

			exchangeService.setTraceListener(new ITraceListener() {

				public void trace(String traceType, String traceMessage) {

					log.trace("Exchange Trace Time: {}\nExchange Trace Type: {}\nExchange Trace Message: \n{}",
							new Object[] { new Date(), traceType, traceMessage });

				}
			});
		}

		return this;
	}
	
	/**
	 * Safe to call before open() or twice in a row. It does not null the field, so later calls on
	 * this instance still reach the closed service.
	 */
	public void close() {

		if (exchangeService != null) {

			exchangeService.close();

			if (log.isInfoEnabled()) {
				log.info("ExchangeService is closed successfully...");
			}
		}
	}
	
	protected FolderId getFolderId(WellKnownFolderName folderName) {

		return FolderId.getFolderIdFromWellKnownFolderName(folderName);
	}

	/**
	 * A blank id means the mailbox's top message folder (MsgFolderRoot). Any other value is taken
	 * as an EWS unique folder id.
	 */
	protected FolderId getFolderId(String folderId) throws Exception {

		if (StringUtils.isBlank(folderId)) {

			return getFolderId(WellKnownFolderName.MsgFolderRoot);
		}
		else {

			return FolderId.getFolderIdFromString(folderId);
		}
	}
	
	/**
	 * Binds with the library's default property set, which is one server round trip per call.
	 */
	protected Folder getFolder(String folderId) throws Exception {

		return Folder.bind(exchangeService, getFolderId(folderId));
	}
	
	/**
	 * Appends each address's string form to addressResults and also returns them joined by ", ".
	 * Two addresses a and b give "a, b", and an empty collection gives "".
	 */
	protected String parseEmailAddress(EmailAddressCollection emailAddressCollection, List<String> addressResults) {

		StringBuilder sb = new StringBuilder();

		for (EmailAddress addr : emailAddressCollection.getItems()) {


			if (sb.length() > 0) {

				sb.append(", ");
			}

			String strAddress = addr.toString();

			sb.append(strAddress);

			addressResults.add(strAddress);
		}

		return sb.toString();
	}
	
	/**
	 * Maps a null address, such as a missing From, to "" so callers can store it without a null
	 * check.
	 */
	protected String getAddressString(EmailAddress emailAddress) {
		if (emailAddress == null) {
			return "";
		}

		return emailAddress.toString();
	}
	
	/**
	 * Copies each attachment's metadata into attachmentResults and returns the ids joined by ", ".
	 * Only metadata is read here; content is downloaded later by downloadAttachment.
	 */
	protected String parseAttachemnts(AttachmentCollection attachmentCollection, List<EwsMessage.Attachment> attachmentResults) throws Exception {

		StringBuilder sb = new StringBuilder();

		int seq = 0 ;

		for (Attachment attach : attachmentCollection.getItems()) {


			if (sb.length() > 0) {

				sb.append(", ");
			}

			sb.append(attach.getId());

			EwsMessage.Attachment ewsAttach = new EwsMessage.Attachment();

			ewsAttach.id = attach.getId();
			ewsAttach.name = attach.getName();
			ewsAttach.contentId = attach.getContentId();
			ewsAttach.contentLocation = attach.getContentLocation();
			ewsAttach.contentType = attach.getContentType();
			ewsAttach.isInline = attach.getIsInline();
			ewsAttach.size = attach.getSize();
			// seq is the zero-based position in the server's attachment order. downloadAttachment
			// uses it as a first guess for the list index before checking the id.
			ewsAttach.seq = seq++;

			if (attach instanceof FileAttachment) {

				ewsAttach.fileName = ((FileAttachment)attach).getFileName();
			}

			attachmentResults.add(ewsAttach);
		}

		return sb.toString();
	}
	
	/**
	 * Starts from ids only and adds the summary fields a mail list shows. With isBody true it also
	 * requests body, sender, recipients and attachments, which detailEmail needs but a list does
	 * not.
	 */
	protected PropertySet getPropertySet(boolean isBody) throws Exception {

		PropertySet propertySet = new PropertySet(BasePropertySet.IdOnly);

		propertySet.add(ItemSchema.Subject);
		propertySet.add(ItemSchema.DisplayTo);
		propertySet.add(ItemSchema.DisplayCc);
		propertySet.add(ItemSchema.DateTimeReceived);
		propertySet.add(ItemSchema.DateTimeSent);
		propertySet.add(ItemSchema.HasAttachments);
		propertySet.add(ItemSchema.Importance);
		propertySet.add(ItemSchema.Size);

		propertySet.add(EmailMessageSchema.From);
		propertySet.add(EmailMessageSchema.IsRead);
		propertySet.add(EmailMessageSchema.InternetMessageId);

		// Body and attachment data are the costly parts, so they are requested only for
		// single-message binds.
		if (isBody) {
			propertySet.add(EmailMessageSchema.IsReadReceiptRequested);
			propertySet.add(EmailMessageSchema.Sender);
			propertySet.add(EmailMessageSchema.Body);
			propertySet.add(EmailMessageSchema.Attachments);

			propertySet.add(EmailMessageSchema.ToRecipients);
			propertySet.add(EmailMessageSchema.CcRecipients);
			propertySet.add(EmailMessageSchema.BccRecipients);
		}

		return propertySet;
	}
	
	/**
	 * Trims each id before parsing. The array and its elements must not be null.
	 */
	protected List<ItemId> getItemIds(String[] ids) throws Exception {

		List<ItemId> itemIds = new ArrayList<ItemId>();

		for (String id : ids) {

			id = id.trim();

			ItemId itemId = ItemId.getItemIdFromString(id);

			itemIds.add(itemId);
		}

		return itemIds;
	}

	/**
	 * Builds a tree of mail folders under the message root, leaving out names listed in
	 * excludedFolderNames. The returned root node is a placeholder without name or id; the
	 * top-level mail folders are its children.
	 */
	public EwsFolder listUserFolder(String[] excludedFolderNames) throws Exception {

		EwsFolder ewsFolderRoot = new EwsFolder();

		Folder root = Folder.bind(exchangeService, WellKnownFolderName.MsgFolderRoot);

		listSubFolders(root, ewsFolderRoot, excludedFolderNames);

		return ewsFolderRoot;
	}

	/**
	 * Goes depth first, one findFolders call per folder that has children. A folder that is
	 * skipped or excluded is never opened, so its subfolders do not appear at all, even if they
	 * are mail folders.
	 */
	private void listSubFolders(Folder parent, EwsFolder ewsFolderParent, String[] excludedFolderNames) throws Exception {

			if (parent.getChildFolderCount() <= 0) {

					// do nothing
					return;
			}

			// At most 32767 direct children are read per folder; any further children are not
			// listed.
			FolderView folderView = new FolderView(32767);

			FindFoldersResults result = parent.findFolders(folderView);

			List<Folder> folders = result.getFolders();

			StringBuilder sbFolder = new StringBuilder();

			if (log.isDebugEnabled()) {

					sbFolder.append("=====\nFolder list [\n");
			}

			// The debug text lists every child, skipped ones included, which helps when a folder
			// unexpectedly does not appear.
			for (Folder folder : folders) {


					if (log.isDebugEnabled()) {
							sbFolder.append(folder.getDisplayName());

							if (folder instanceof CalendarFolder) {

									sbFolder.append(" / CalendarFolder / ");
							}
							else if (folder instanceof ContactsFolder) {

									sbFolder.append(" / ContactsFolder / ");
							}
							else if (folder instanceof SearchFolder) {

									sbFolder.append(" / SearchFolder / ");
							}
							else if (folder instanceof TasksFolder) {

									sbFolder.append(" / TasksFolder / ");
							}
							else {

									sbFolder.append(" / Folder / ");
							}

							sbFolder.append(folder.getFolderClass()).append("\n");
					}

					// exclude
					if (folder instanceof CalendarFolder) {

							continue;
					}
					else if (folder instanceof ContactsFolder) {

							continue;
					}
					else if (folder instanceof SearchFolder) {

							continue;
					}
					else if (folder instanceof TasksFolder) {

							continue;
					}
					else {

							// exclude folder classes other than mail
							String folderClass = folder.getFolderClass();

							// A folder with no class is kept along with IPF.Note ones. Every other
							// class, such as a journal or note folder, is skipped.
							if (folderClass == null || "IPF.Note".equalsIgnoreCase(folderClass)) {

					// The name test is case-insensitive, so excluding "junk" also hides "Junk".
					if (isExcludedFolderName(folder.getDisplayName(), excludedFolderNames) == false) {
						EwsFolder ewsFolder = new EwsFolder();

						ewsFolder.displayName = folder.getDisplayName();
						ewsFolder.uniqueId = folder.getId().getUniqueId();
						ewsFolder.totalCount = folder.getTotalCount();
						ewsFolder.unreadCount = folder.getUnreadCount();

						ewsFolderParent.children.add(ewsFolder);

						listSubFolders(folder, ewsFolder, excludedFolderNames);
					}
							}
					}

			}

			if (log.isDebugEnabled()) {

					sbFolder.append("]");

					log.debug(sbFolder.toString());
			}
	}

	/**
	 * Compares each entry case-insensitively with the display name. A null or empty exclusion
	 * array excludes nothing.
	 */
	private boolean isExcludedFolderName(String displayName, String[] excludedFolderNames) {
			if (excludedFolderNames == null || excludedFolderNames.length <= 0) return false;

			for (String ex : excludedFolderNames) {
					if (ex.equalsIgnoreCase(displayName)) return true;
			}

			return false;
	}
	
	/**
	 * Lists a folder's mail with no filter. The paging rules are in the FolderId overload.
	 */
	public EwsResults listEmail(String folderId, String orderTp, boolean orderAsc, int page, int rows, int pos, int partial) throws Exception {
		return listEmail(folderId, null, orderTp, orderAsc, page, rows, pos, partial);
	}
	
	protected EwsResults listEmail(String folderId, SearchFilter searchFilter, String orderTp, boolean orderAsc, int page, int rows, int pos, int partial) throws Exception {
		return listEmail(getFolderId(folderId), searchFilter, orderTp, orderAsc, page, rows, pos, partial);
	}
	
	/**
	 * Paging has two modes. With page > 0, offset = (page - 1) * rows and size = rows, so page 3
	 * with rows 20 reads items 40 to 59. With page <= 0, pos is taken as the offset and partial as
	 * the size.
	 */
	protected EwsResults listEmail(FolderId folderId, SearchFilter searchFilter, String orderTp, boolean orderAsc, int page, int rows, int pos, int partial) throws Exception {

		int offset = pos;
		int pageSize = partial;

		if (page > 0) {

			// partial is calculated by page and rows.
			offset = (page - 1) * rows;
			pageSize = rows;
		}

		EwsResults ewsResult = new EwsResults();

		// The effective size and offset are echoed back so the caller can ask for the next slice.
		ewsResult.pageSize = pageSize;
		ewsResult.currentOffset = offset;

		// An unknown or null orderTp sorts by received time. Matching is case-insensitive, and
		// "To" sorts by the DisplayTo string, not by a recipient address.
		PropertyDefinition orderBy = null;

		if ("Subject".equalsIgnoreCase(orderTp)) {
			orderBy = ItemSchema.Subject;
		}
		else if ("From".equalsIgnoreCase(orderTp)) {
			orderBy = EmailMessageSchema.From;
		}
		else if ("To".equalsIgnoreCase(orderTp)) {
			orderBy = EmailMessageSchema.DisplayTo;
		}
		else {
			// default is receive date.
			orderBy = ItemSchema.DateTimeReceived;
		}

		// The server caps the page at pageSize items starting at offset. An offset past the end
		// gives an empty page, not an error.
		ItemView view = new ItemView(pageSize, offset);

		view.getOrderBy().add(orderBy, orderAsc ? SortDirection.Ascending : SortDirection.Descending);

		// exclude body
		view.setPropertySet(getPropertySet(false));

		FindItemsResults<Item> results = null;

		if (searchFilter == null) {

			results = exchangeService.findItems(folderId, view);

		}
		else {

			results = exchangeService.findItems(folderId, searchFilter, view);
		}

		ewsResult.totalCount = results.getTotalCount();

		// One extra batched call loads first-class properties for the whole page. It is skipped
		// when the folder or filter matched nothing.
		if (ewsResult.totalCount > 0) {

			exchangeService.loadPropertiesForItems(results, PropertySet.FirstClassProperties);
		}

		ewsResult.isMoreAvailable = results.isMoreAvailable();

		// A NullPointerException while reading the next page offset is ignored, and nextOffset
		// keeps whatever value it had.
		try {

			ewsResult.nextOffset = results.getNextPageOffset();
		}
		catch(NullPointerException e) {

		}

		// Items that are not EmailMessage are dropped. totalCount still counts them, so a page can
		// hold fewer results than pageSize even when more items exist.
		for (Item item : results.getItems()) {

			if (item instanceof EmailMessage == false) {

				continue;
			}

			EmailMessage emailMsg = (EmailMessage)item;

			EwsMessage ewsMsg = new EwsMessage();

			ewsMsg.id = emailMsg.getId().getUniqueId();
			ewsMsg.subject = emailMsg.getSubject();
			ewsMsg.displayTo = emailMsg.getDisplayTo();
			ewsMsg.displayCc = emailMsg.getDisplayCc();

			ewsMsg.receivedAt = emailMsg.getDateTimeReceived();
			ewsMsg.sentAt = emailMsg.getDateTimeSent();
			ewsMsg.hasAttachments = emailMsg.getHasAttachments();
			ewsMsg.importance = emailMsg.getImportance().toString();
			ewsMsg.size = emailMsg.getSize();

			ewsMsg.from = getAddressString(emailMsg.getFrom());

			ewsMsg.messageId = emailMsg.getInternetMessageId();

			ewsMsg.isRead = emailMsg.getIsRead();

			ewsResult.results.add(ewsMsg);
		}

		return ewsResult;
	}

	/**
	 * Binds the message with the full property set and adds attachment metadata. One bind serves
	 * both steps.
	 */
	public EwsMessage detailEmail(String emailId) throws Exception {

		EwsMessage ewsMsg = new EwsMessage();

		EmailMessage emailMsg = getBaseEmailMessage(emailId, ewsMsg);

		parseAttachemnts(emailMsg.getAttachments(), ewsMsg.attachments);

		return ewsMsg;
	}

	/**
	 * Binds one message with the body-inclusive property set and copies its fields into ewsMsg. It
	 * returns the bound message so that detailEmail can also read its attachments.
	 */
	private EmailMessage getBaseEmailMessage(String emailId, EwsMessage ewsMsg) throws Exception {

		PropertySet propertySet = getPropertySet(true);

		// Bind to the item that returned in the FindItems call.
		EmailMessage emailMsg = EmailMessage.bind(exchangeService, new ItemId(emailId), propertySet);

		ewsMsg.id = emailMsg.getId().getUniqueId();
		ewsMsg.subject = emailMsg.getSubject();
		ewsMsg.displayTo = emailMsg.getDisplayTo();
		ewsMsg.displayCc = emailMsg.getDisplayCc();

		ewsMsg.receivedAt = emailMsg.getDateTimeReceived();
		ewsMsg.sentAt = emailMsg.getDateTimeSent();
		ewsMsg.hasAttachments = emailMsg.getHasAttachments();
		ewsMsg.importance = emailMsg.getImportance().toString();
		ewsMsg.size = emailMsg.getSize();

		ewsMsg.from = getAddressString(emailMsg.getFrom());

		ewsMsg.messageId = emailMsg.getInternetMessageId();

		ewsMsg.isRead = emailMsg.getIsRead();

		// parse
		parseEmailAddress(emailMsg.getToRecipients(), ewsMsg.toRecipients);
		parseEmailAddress(emailMsg.getCcRecipients(), ewsMsg.ccRecipients);

		parseEmailAddress(emailMsg.getBccRecipients(), ewsMsg.bccRecipients);
		parseEmailAddress(emailMsg.getReplyTo(), ewsMsg.replyTo);
		ewsMsg.sender = getAddressString(emailMsg.getSender());
		ewsMsg.isReadReceiptRequested = emailMsg.getIsReadReceiptRequested();

		ewsMsg.body = getEmailBodyString(emailMsg.getBody());

		// A meeting request needs one more load for its start, end, location, organizer and
		// attendees, because the base property set does not include them.
		if (emailMsg instanceof MeetingRequest) {

			MeetingRequest mr = (MeetingRequest)emailMsg;

			PropertySet ps = new PropertySet();

			ps.add(MeetingRequestSchema.TimeZone);
			ps.add(MeetingRequestSchema.Start);
			ps.add(MeetingRequestSchema.End);
			ps.add(MeetingRequestSchema.Location);
			ps.add(MeetingRequestSchema.Organizer);
			ps.add(MeetingRequestSchema.RequiredAttendees);
			ps.add(MeetingRequestSchema.When);

			mr.load(ps);

			ewsMsg.meeting = new EwsMessage.Meeting();

			ewsMsg.meeting.timeZone = mr.getTimeZone();

			ewsMsg.meeting.start = mr.getStart();
			ewsMsg.meeting.end = mr.getEnd();
			ewsMsg.meeting.location = mr.getLocation();

			ewsMsg.meeting.organizer = getAddressString(mr.getOrganizer());

			ewsMsg.meeting.requiredAttendees = listMeetingAttendees(mr.getRequiredAttendees().getItems());

			ewsMsg.meeting.when = mr.getWhen();
		}

		return emailMsg;
	}
	
	/**
	 * Text bodies are escaped and line breaks turned into <br/>, so callers always receive HTML.
	 * HTML bodies are returned unchanged.
	 */
	private String getEmailBodyString(MessageBody body) {

		String str = body.toString();

		if (body.getBodyType().equals(BodyType.Text)) {

			str = getHtmlFromText(str);
		}

		return str;
	}

	/**
	 * Turns null into "".
	 */
	private String getHtmlFromText(String text) {
		// Escape the text first, then turn every line break into <br/>.
		String str = (text == null ? "" : StringEscapeUtils.escapeHtml4(text));

		// The two-character pairs are replaced before single CR or LF, so that "a\r\nb" becomes
		// one break, "a<br/>b", and not two.
		str = str.replaceAll("\\r\\n", "<br/>").replaceAll("\\n\\r", "<br/>")
		.replaceAll("\\n", "<br/>").replaceAll("\\r", "<br/>");

		// Puts a real newline after each break, so "a<br/>b" becomes "a<br/>\nb". That keeps the
		// HTML source readable without adding a visible line.
		str = str.replaceAll("<br/>", "<br/>\n");

		return str;
	}

	/**
	 * Returns an empty array, never null, for a null or empty list. Otherwise it holds each
	 * attendee's string form in list order.
	 */
	private String[] listMeetingAttendees(List<Attendee> attendees) {

		if (attendees == null) {

			return new String[0];
		}

		int size = attendees.size();

		if (size <= 0) {

			return new String[0];
		}

		String[] atts = new String[size];

		for (int i = 0; i < size; ++i) {

			atts[i] = attendees.get(i).toString();
		}

		return atts;
	}
	
	/**
	 * Binds each message to check its state and updates only those still unread. It returns just
	 * the ids it actually changed, trimmed, so ids already read are missing from the result.
	 */
	public String[] readEmail(String[] emailIds) throws Exception {

		List<String> results = new ArrayList<String>();

		// loop all
		for (String id : emailIds) {

			id = id.trim();

			EmailMessage emailMsg = EmailMessage.bind(exchangeService, new ItemId(id));

			// Each id costs one bind and, when changed, one update. Messages are not batched.
			if (emailMsg.getIsRead()) {

				// Already read..
				continue;
			}

			emailMsg.setIsRead(true);

			emailMsg.update(ConflictResolutionMode.AutoResolve);

			results.add(id);
		}

		return results.toArray(new String[0]);
	}

	/**
	 * The reverse of readEmail: only messages that are currently read are updated, and only their
	 * trimmed ids are returned.
	 */
	public String[] unreadEmail(String[] emailIds) throws Exception {

		List<String> results = new ArrayList<String>();

		// loop all
		for (String id : emailIds) {

			id = id.trim();

			EmailMessage emailMsg = EmailMessage.bind(exchangeService, new ItemId(id));

			if (emailMsg.getIsRead() == false) {

				// Already unread..
				continue;
			}

			emailMsg.setIsRead(false);

			emailMsg.update(ConflictResolutionMode.AutoResolve);

			results.add(id);
		}

		return results.toArray(new String[0]);
	}

	/**
	 * Moves the messages to Deleted Items, or removes them permanently when folderId names Deleted
	 * Items itself. It returns the input array on overall success and null otherwise, so a partial
	 * failure gives null even if some items were deleted.
	 */
	public String[] removeEmail(String[] emailIds, String folderId) throws Exception {

		DeleteMode deleteMode = DeleteMode.MoveToDeletedItems;

		if (StringUtils.isNotBlank(folderId)) {

			// Items already in DeletedItems are deleted permanently.
			Folder deletedFolder = Folder.bind(exchangeService, WellKnownFolderName.DeletedItems);

			String deletedFolderId = deletedFolder == null ? "" : deletedFolder.getId().getUniqueId();

			// The ids are compared as unique-id strings, case-insensitively. A blank folderId
			// skips the lookup and keeps MoveToDeletedItems.
			if (deletedFolderId.equalsIgnoreCase(folderId)) {

				deleteMode = DeleteMode.HardDelete;
			}
		}

		List<ItemId> itemIds = getItemIds(emailIds);

		// All ids go in one batched request. Ids are trimmed first by getItemIds.
		ServiceResponseCollection<ServiceResponse> responses	= exchangeService.deleteItems(itemIds, deleteMode, null, null);

		ServiceResult result = responses.getOverallResult();

		// getOverallResult is Success only when every single response succeeded.
		if (result.compareTo(ServiceResult.Success) == 0) {

			return emailIds;
		}

		return null;
	}

	/**
	 * Moves each message one at a time. For each it returns the new item id, or, when the server
	 * gives back no item, the target folder's display name. A blank toFolderId moves to
	 * MsgFolderRoot.
	 */
	public String[] moveEmail(String[] emailIds, String toFolderId) throws Exception {

		List<String> results = new ArrayList<String>();

		for (String id : emailIds) {

			EmailMessage emailMsg = EmailMessage.bind(exchangeService, new ItemId(id.trim()));

			FolderId folderId = getFolderId(toFolderId);

			// The destination id is rebuilt for every message, and an exception on any message
			// stops the loop with the earlier moves already done.
			Item item = emailMsg.move(folderId);

			if (item != null) {

				results.add(item.getId().getUniqueId());
			}
			else {
				// move to folder
				results.add(Folder.bind(exchangeService, folderId).getDisplayName());
			}
		}

		return results.toArray(new String[0]);
	}

	/**
	 * Total and unread counts come from the folder itself. The attachment and high-importance
	 * counts each cost an extra search, so they are fetched only when asked for.
	 */
	public EwsFolder getMessageCount(String folderId, boolean readAttachedCount, boolean readImportantCount) throws Exception {

		EwsFolder ewsFolder = new EwsFolder();

		Folder folder = getFolder(folderId);

		ewsFolder.unreadCount = folder.getUnreadCount();
		ewsFolder.totalCount = folder.getTotalCount();

		if (readAttachedCount) {

			ewsFolder.attachedCount = getAttachedCount(folder);
		}

		if (readImportantCount) {

			ewsFolder.importanceCount = getImportanceCount(folder);
		}

		return ewsFolder;
	}

	/**
	 * Uses the search's total count, not the number of returned items, so the 32767 view size does
	 * not cap the result. Only ids are requested, which keeps the response small.
	 */
	protected int getImportanceCount(Folder folder) throws Exception {

		ItemView view = new ItemView(32767);

		view.setPropertySet( new PropertySet( BasePropertySet.IdOnly ));

		SearchFilter search = new SearchFilter.IsEqualTo(EmailMessageSchema.Importance, Importance.High);

		FindItemsResults<Item> findResults = folder.findItems(search, view);

		return findResults.getTotalCount();
	}

	/**
	 * Counted the same way as getImportanceCount, from the search's total count with an ids-only
	 * view.
	 */
	protected int getAttachedCount(Folder folder) throws Exception {

		ItemView view = new ItemView(32767);

		view.setPropertySet(new PropertySet(BasePropertySet.IdOnly));

		SearchFilter search = new SearchFilter.IsEqualTo(EmailMessageSchema.HasAttachments, true);

		FindItemsResults<Item> findResults = folder.findItems(search, view);

		return findResults.getTotalCount();
	}

	public int getUnreadCount(String folderId) throws Exception {

		Folder folder = getFolder(folderId);

		return folder.getUnreadCount();
	}

	/**
	 * The one keyword is matched against sender, recipients, subject and body together.
	 * isBasicFilterAnd false means any one of them may match; true means all four must match.
	 */
	public EwsResults searchEmail(String folderId, String orderTp, boolean orderAsc, int page, int rows, int pos, int partial
			, String keyword, int size, String readYn, String periodFrom, String periodTo, boolean isBasicFilterAnd)
			throws Exception {

		// The same keyword fills all four text slots, so with isBasicFilterAnd false there are
		// always four terms combined with Or.
		SearchFilter searchFilter = constructSearchFilter(keyword, keyword, keyword, keyword, size, readYn, periodFrom, periodTo, isBasicFilterAnd);

		return listEmail(folderId, searchFilter, orderTp, orderAsc, page, rows, pos, partial);
	}

	/**
	 * Builds an And of the text block plus optional size, read-state and date limits. It returns
	 * null when all four text arguments are blank, and then the other limits are not applied
	 * either.
	 */
	protected SearchFilter constructSearchFilter(String sender,
			String receiver,
			String subject,
			String body,
			int size, String readYn, String periodFrom, String periodTo, boolean isBasicFilterAnd) {

		ArrayList<SearchFilter> sfList = new ArrayList<SearchFilter>();

		// Sender
		if (StringUtils.isNotBlank(sender)) {

			// The senderNameProperty extended property and Sender are both tried with Or, so
			// either one matching is enough.
			ExtendedPropertyDefinition senderNameProperty = new ExtendedPropertyDefinition(0x0C1A, MapiPropertyType.String);

			sfList.add(new SearchFilter.SearchFilterCollection(LogicalOperator.Or, new SearchFilter[]{
					new SearchFilter.ContainsSubstring(senderNameProperty
							, sender, ContainmentMode.Substring, ComparisonMode.IgnoreCase),
					new SearchFilter.ContainsSubstring(EmailMessageSchema.Sender
							, sender, ContainmentMode.Substring, ComparisonMode.IgnoreCase)
			}));
		}

		if (StringUtils.isNotBlank(receiver)) {

			sfList.add(new SearchFilter.SearchFilterCollection(LogicalOperator.Or, new SearchFilter[]{

					new SearchFilter.ContainsSubstring(EmailMessageSchema.ToRecipients
							, receiver, ContainmentMode.Substring, ComparisonMode.IgnoreCase),

					new SearchFilter.ContainsSubstring(EmailMessageSchema.DisplayTo
							, receiver, ContainmentMode.Substring, ComparisonMode.IgnoreCase),

					new SearchFilter.ContainsSubstring(EmailMessageSchema.DisplayCc
							, receiver, ContainmentMode.Substring, ComparisonMode.IgnoreCase),

					new SearchFilter.ContainsSubstring(EmailMessageSchema.BccRecipients
							, receiver, ContainmentMode.Substring, ComparisonMode.IgnoreCase),

					new SearchFilter.ContainsSubstring(EmailMessageSchema.CcRecipients
							, receiver, ContainmentMode.Substring, ComparisonMode.IgnoreCase)

			}));
		}

		if (StringUtils.isNotBlank(subject)) {
			sfList.add(new SearchFilter.ContainsSubstring(ItemSchema.Subject
					, subject, ContainmentMode.Substring, ComparisonMode.IgnoreCase));
		}

		if (StringUtils.isNotBlank(body)) {
			sfList.add(new SearchFilter.ContainsSubstring(EmailMessageSchema.Body
					, body, ContainmentMode.Substring, ComparisonMode.IgnoreCase));
		}

		// Only the text terms are counted here. The size, read and date limits are added
		// afterwards to the outer And.
		int basicTermSize = sfList.size();

		if (basicTermSize <= 0) {
			return null;
		}

		SearchFilter.SearchFilterCollection filterCol = new SearchFilter.SearchFilterCollection();

		filterCol.setLogicalOperator(LogicalOperator.And);

		// A single text term is added directly, without a one-element wrapper collection.
		if (basicTermSize == 1) {

			filterCol.add(sfList.get(0));
		}
		else if (isBasicFilterAnd) {

			// For example, a subject and a body term with isBasicFilterAnd true need both to
			// match. With false, either one is enough.
			filterCol.add(new SearchFilter.SearchFilterCollection(LogicalOperator.And, sfList));
		}
		else {
			filterCol.add(new SearchFilter.SearchFilterCollection(LogicalOperator.Or, sfList));
		}

		if (size > 0) {

			// size at least the given value
			filterCol.add(new SearchFilter.IsGreaterThanOrEqualTo(ItemSchema.Size, size));
		}

		if (StringUtils.isNotBlank(readYn)) {

			if (isTrue(readYn)) {

				filterCol.add(new SearchFilter.IsEqualTo(EmailMessageSchema.IsRead, true));
			}
			else {
				filterCol.add(new SearchFilter.IsEqualTo(EmailMessageSchema.IsRead, false));
			}
		}

		// An unparseable period string (not yyyyMMdd) is dropped silently, because getDate returns
		// null.
		if (StringUtils.isNotBlank(periodFrom)) {

			// Range
			Date d = getDate(periodFrom, null);

			if (d != null) {

				filterCol.add(new SearchFilter.IsGreaterThanOrEqualTo(ItemSchema.DateTimeReceived, d));
			}
		}

		if (StringUtils.isNotBlank(periodTo)) {

			// Range
			Date d = getDate(periodTo, null);

			if (d != null) {

				// The end day is inclusive. It is parsed to midnight and one day is added, and the
				// filter uses strictly-less-than, so every item received on that day matches.
				filterCol.add(new SearchFilter.IsLessThan(ItemSchema.DateTimeReceived, DateUtils.addDays(d, 1)));
			}
		}

		return filterCol;
	}

	// attached, important mail
	public EwsResults listAttachedEmail(String folderId, String orderTp, boolean orderAsc, int page, int rows, int pos, int partial) throws Exception {

		// Lists only messages that have attachments, with the same paging rules as listEmail.
		SearchFilter searchFilter = new SearchFilter.IsEqualTo(ItemSchema.HasAttachments, true);

		return listEmail(folderId, searchFilter, orderTp, orderAsc, page, rows, pos, partial);
	}

	/**
	 * Lists only high-importance messages, with the same paging rules as listEmail.
	 */
	public EwsResults listImportantEmail(String folderId, String orderTp, boolean orderAsc, int page, int rows, int pos, int partial) throws Exception {

		SearchFilter searchFilter = new SearchFilter.IsEqualTo(ItemSchema.Importance, Importance.High);

		return listEmail(folderId, searchFilter, orderTp, orderAsc, page, rows, pos, partial);
	}

	/**
	 * Lists only unread messages, with the same paging rules as listEmail.
	 */
	public EwsResults listUnreadEmail(String folderId, String orderTp, boolean orderAsc, int page, int rows, int pos, int partial) throws Exception {

		SearchFilter searchFilter = new SearchFilter.IsEqualTo(EmailMessageSchema.IsRead, false);

		return listEmail(folderId, searchFilter, orderTp, orderAsc, page, rows, pos, partial);
	}

	// get instance of the responseBody
	protected ResponseMessage getResponseMessageBodyFrom(EmailMessage orig, ResponseMessage message, String body) throws Exception {

		// Set the body of the message.
		// If html, use this.

		String subject = orig.getSubject();

		// sender
		String from = orig.getFrom().toString();

		// recipient
		String to = orig.getToRecipients().getItems().toString();

		// cc
		String cc = orig.getCcRecipients().getItems().toString();

		// sent time
		String sent = orig.getDateTimeSent().toString();

		// The response body copies the body type of the message being answered, so an HTML thread
		// stays HTML and a text thread stays text.
		MessageBody newBody = new MessageBody();

		MessageBody origBody = orig.getBody();

		// The subject, from, to, cc and sent values above are read without null checks, so that
		// message must carry them. The to and cc values are the recipient lists' toString form.
		if (BodyType.HTML.equals(origBody.getBodyType())) {

			newBody.setBodyType(BodyType.HTML);

			newBody.setText(makeBodyString(body, subject, from, to, cc, sent, origBody.toString(), true));
		}
		else {

			newBody.setBodyType(BodyType.Text);

			newBody.setText(makeBodyString(body, subject, from, to, cc, sent, origBody.toString(), false));
		}

		// Replaces the whole response body. The new text followed by the quoted header block and
		// the quoted body becomes the message content.
		message.setBody(newBody);

		return message;
	}

	/**
	 * Lays out the user's text, a blank line, a separator banner, the Subject, Date, From, To and
	 * Cc lines, a blank line and the quoted body, each ended with lineEnd.
	 */
	private String makeBodyString
	(String body, String subject, String from, String to, String cc, String sent, String origBody, boolean isHtml) {

		String lineEnd = isHtml ? "<br/>\n" : "\n";

		// In HTML mode the user text and header fields are escaped. The date string and the quoted
		// body are inserted as they are, since the quoted body is already HTML.
		if (isHtml) {

			// encoded...
			body = getHtmlFromText(body);

			subject = StringEscapeUtils.escapeHtml4(subject);
			from = StringEscapeUtils.escapeHtml4(from);
			to = StringEscapeUtils.escapeHtml4(to);
			cc = StringEscapeUtils.escapeHtml4(cc);
		}

		StringBuilder sb = new StringBuilder(body);

		sb.append(lineEnd).append(lineEnd).append("========== Original Message ==========").append(lineEnd)
		.append("Subject: ").append(subject).append(lineEnd)
		.append("Date: ").append(sent).append(lineEnd)
		.append("From: ").append(from).append(lineEnd)
		.append("To: ").append(to).append(lineEnd)
		.append("Cc: ").append(cc).append(lineEnd)
		.append(lineEnd).append(origBody).append(lineEnd);

		return sb.toString();
	}


	/**
	 * to, cc, bcc, attachs and unforwardAttachs must be non-null arrays, though they may be empty.
	 * Exactly one of four paths sends: dropping attachments, adding files, tagging with the
	 * approval header, or a plain send.
	 */
	public void sendForwardEmail(String subject, String body, String from, String[] to, String[] cc, String[] bcc
			, String[] attachs, String origId, String[] unforwardAttachs) throws Exception {

		// Bound with the default property set, which must include the attachments read in the
		// unforward path and the fields read by getResponseMessageBodyFrom.
		EmailMessage orgMsg = EmailMessage.bind(exchangeService, new ItemId(origId));

		ResponseMessage message = orgMsg.createForward();

		message = getResponseMessageBodyFrom(orgMsg, message, body);

		// A blank subject keeps the one the library builds for the forward.
		if (StringUtils.isNotBlank(subject)) {

			message.setSubject(subject);
		}

		// Set the recipients of the message.
		// Add recipients to the To, CC or BCC lists depending on the type of recipient.
		for (String address : to) {

			message.getToRecipients().add(parseEmailAddress(address.trim()));
		}

		for (String address : cc) {

			message.getCcRecipients().add(parseEmailAddress(address.trim()));
		}

		for (String address : bcc) {

			message.getBccRecipients().add(parseEmailAddress(address.trim()));
		}

		// Attachments can only be removed from a saved draft, so this path saves first. It also
		// does the file additions and approval tagging itself, then returns so that the later
		// paths do not send a second time.
		if (unforwardAttachs.length > 0) {

			EmailMessage forwardMsg = message.save();

			// The saved draft holds copies of the original's attachments under new ids, so it is
			// loaded and its copies are told apart by the names of the original's attachments.
			forwardMsg.load();
			// Collects the names of the requested attachments. Any copy with the same name is then
			// removed, so a different attachment that happens to share a requested name is dropped
			// too.
			List<String> unforwardNames = new ArrayList<String>();
			for (Attachment orgAttach : orgMsg.getAttachments()) {
				if (ArrayUtils.contains(unforwardAttachs, orgAttach.getId())) unforwardNames.add(orgAttach.getName());
			}

			AttachmentCollection attachmentCollection = forwardMsg.getAttachments();

			List<Attachment> attachments = attachmentCollection.getItems();

			// Walks backwards so that removeAt(i) only moves items that have already been checked.
			for (int i = attachments.size() - 1; i >= 0; i--) {

				String attachId = attachments.get(i).getId();

				if (ArrayUtils.contains(unforwardAttachs, attachId) || unforwardNames.contains(attachments.get(i).getName())) {

					attachmentCollection.removeAt(i);
				}
			}

			// add new attachments
			for (String filePath : attachs) {
				forwardMsg.getAttachments().addFileAttachment(filePath.trim());
			}

			// The extended property is set on the saved draft, because it is the saved item that
			// gets sent.
			if (this.approvalLineProperty != null) {

				forwardMsg.setExtendedProperty(approvalLineProperty, "Y");
			}

			forwardMsg.sendAndSaveCopy();

			return;
		}

		// Add the attachments to the attachments collection of the message.
		if (attachs.length > 0) {

			// Files can only be added to a saved item, so the response is saved first and the
			// returned EmailMessage is the one that gets sent.
			EmailMessage forwardMsg = message.save();

			//Note: If you're adding attachments to an email message, then you'll need to save before you send to properly update the attachments collection.
			for (String filePath : attachs) {
				forwardMsg.getAttachments().addFileAttachment(filePath.trim());
			}

			if (this.approvalLineProperty != null) {

				forwardMsg.setExtendedProperty(approvalLineProperty, "Y");
			}

			forwardMsg.sendAndSaveCopy();

			return;

		}

		// With no attachment changes, a save is still needed when the approval header must be set;
		// otherwise the response is sent directly.
		if (this.approvalLineProperty != null) {

			EmailMessage forwardMsg = message.save();

			forwardMsg.setExtendedProperty(approvalLineProperty, "Y");

			forwardMsg.sendAndSaveCopy();
		}
		else {

			// Send the email and save a copy.
			message.sendAndSaveCopy();
		}
	}

	/**
	 * to, cc, bcc and attachs must be non-null arrays. replyAll makes the library fill in the
	 * other recipients before the explicit ones given here are added.
	 */
	public void sendReplyEmail(String subject, String body, String from, String[] to, String[] cc, String[] bcc
			, String[] attachs, String origId, boolean replyAll) throws Exception {

		EmailMessage orgMsg = EmailMessage.bind(exchangeService, new ItemId(origId));

		// createReply(replyAll) fills the recipients from the message being answered. The loops
		// below add to those recipients rather than replace them.
		ResponseMessage message = orgMsg.createReply(replyAll);

		message = getResponseMessageBodyFrom(orgMsg, message, body);

		if (StringUtils.isNotBlank(subject)) {

			message.setSubject(subject);
		}

		// Set the recipients of the message.
		// Add recipients to the To, CC or BCC lists depending on the type of recipient.
		for (String address : to) {

			message.getToRecipients().add(parseEmailAddress(address.trim()));
		}

		for (String address : cc) {

			message.getCcRecipients().add(parseEmailAddress(address.trim()));
		}

		for (String address : bcc) {

			message.getBccRecipients().add(parseEmailAddress(address.trim()));
		}

		// Add the attachments to the attachments collection of the message.
		if (attachs.length > 0) {

			// As in the forward path, the draft is saved before files are added and before the
			// approval property is set, and it is the saved draft that is sent.
			EmailMessage replyMsg = message.save();

			//Note: If you're adding attachments to an email message, then you'll need to save before you send to properly update the attachments collection.
			for (String filePath : attachs) {

				replyMsg.getAttachments().addFileAttachment(filePath.trim());
			}

			if (this.approvalLineProperty != null) {

				replyMsg.setExtendedProperty(approvalLineProperty, "Y");
			}

			replyMsg.sendAndSaveCopy();

			return;
		}

		// Send the email and save a copy.

		if (this.approvalLineProperty != null) {

			EmailMessage replyMsg = message.save();

			replyMsg.setExtendedProperty(approvalLineProperty, "Y");

			replyMsg.sendAndSaveCopy();

		}
		else {

			message.sendAndSaveCopy();
		}
	}

	/**
	 * to, cc, bcc and attachs must be non-null arrays. The body is always sent as plain text, and
	 * the attachment paths are read from the local file system.
	 */
	public void sendNewEmail(String subject, String body, String from, String[] to, String[] cc, String[] bcc, String importance, String[] attachs)
			throws Exception {

		EmailMessage message = new EmailMessage(exchangeService);

		// Set properties on the email message.
		message.setSubject(subject);

		// A blank from uses this session's mailbox address. The text goes through
		// parseEmailAddress, so a "Name <addr>" form is accepted.
		message.setFrom(parseEmailAddress(StringUtils.isBlank(from) ? this.userEmailAddress : from));

		// Set the recipients of the message.
		// Add recipients to the To, CC or BCC lists depending on the type of recipient.
		for (String address : to) {

			message.getToRecipients().add(parseEmailAddress(address.trim()));
		}

		for (String address : cc) {

			message.getCcRecipients().add(parseEmailAddress(address.trim()));
		}

		for (String address : bcc) {

			message.getBccRecipients().add(parseEmailAddress(address.trim()));
		}

		if (StringUtils.isNotBlank(importance)) {

			try {

				// importance must be an exact Importance constant name, such as High. Any other
				// value is ignored and the server default applies.
				message.setImportance(Importance.valueOf(importance));
			}
			catch (Exception e) {
			}
		}

		// Set the body of the message.
		MessageBody msgBody = MessageBody.getMessageBodyFromText(body);

		// Forced to Text even if body holds markup, so markup shows up literally in the received
		// mail.
		msgBody.setBodyType(BodyType.Text);

		message.setBody(msgBody);

		// Add the attachments to the attachments collection of the message.
		for (String filePath : attachs) {

			message.getAttachments().addFileAttachment(filePath.trim());
		}

		if (this.approvalLineProperty != null) {

			message.setExtendedProperty(approvalLineProperty, "Y");
		}

		// Send the email and save a copy.
		message.sendAndSaveCopy();
	}

	/**
	 * Null by default. When set, every send method on this instance stamps the outgoing message
	 * with this internet header and the value "Y".
	 */
	private ExtendedPropertyDefinition approvalLineProperty = null;

	/**
	 * Sets or clears the header definition. It lasts for the life of the instance, so it must be
	 * reset if the same instance sends a later message without the header.
	 */
	public void setApprovalLine(boolean value) throws Exception {

		if (value) {

			approvalLineProperty = new ExtendedPropertyDefinition(
					DefaultExtendedPropertySet.InternetHeaders, "COVI-APPROVALLINE",
					MapiPropertyType.String);
		}
		else {

			approvalLineProperty = null;
		}
	}

	/**
	 * Splits "Name <addr>" into a display name and an address, trimming both. Anything else,
	 * including a bare "<addr>" where the "<" is at index 0, is passed whole as the address.
	 */
	private EmailAddress parseEmailAddress(String addr) {

		// "username" <email address>

		int start = addr.indexOf("<");
		int end = addr.lastIndexOf(">");

		// The "<" must come after at least one character and before the last ">". Otherwise the
		// input is not split.
		if (start > 0 && end > start){
			String name = addr.substring(0, start).trim();
			String email = addr.substring(start+1, end).trim();

			return new EmailAddress(name, email);
		}

		return new EmailAddress(addr);
	}

	/**
	 * A blank parentId creates the folder under MsgFolderRoot. The folder class makes it a mail
	 * folder, so listUserFolder will show it.
	 */
	public void createFolder(String parentId, String name) throws Exception {


		Folder folder = new Folder(exchangeService);
		folder.setDisplayName(name);
		folder.setFolderClass("IPF.Note");

		// IPF.Note : email

		FolderId parentFolderId = getFolderId(parentId);

		// Add the folder to the parent folder.
		exchangeService.createFolder(folder, parentFolderId);
	}

	/**
	 * Removes a folder permanently, not to Deleted Items. When the id is the well-known Deleted
	 * Items folder, it is emptied, subfolders included, rather than deleted.
	 */
	public void deleteFolder(String folderId) throws Exception {

		FolderId targetFolderId = getFolderId(folderId);

		// Compared by the well-known name only, so an id made from a unique-id string does not
		// take this branch.
		if (targetFolderId.getFolderName() == WellKnownFolderName.DeletedItems) {

			exchangeService.emptyFolder(targetFolderId, DeleteMode.HardDelete, true);
		}
		else {

			exchangeService.deleteFolder(targetFolderId, DeleteMode.HardDelete);
		}
	}

	public void renameFolder(String folderId, String newName) throws Exception {

		FolderId targetFolderId = getFolderId(folderId);

		Folder folder = Folder.bind(exchangeService, targetFolderId);

		folder.setDisplayName(newName);

		folder.update();
	}

	/**
	 * Hard-deletes every item and, through the true argument, every subfolder. A blank folderId
	 * empties MsgFolderRoot.
	 */
	public void emptyFolder(String folderId) throws Exception {

		exchangeService.emptyFolder(getFolderId(folderId), DeleteMode.HardDelete, true);
	}

	/**
	 * Empties Deleted Items permanently, subfolders included.
	 */
	public void emptyTrash() throws Exception {

		exchangeService.emptyFolder(getFolderId(WellKnownFolderName.DeletedItems), DeleteMode.HardDelete, true);
	}

	/**
	 * Loads only the MIME content and returns the raw bytes.
	 */
	public byte[] getMimeMessage(String emailId) throws Exception {

		PropertySet propertySet = new PropertySet(EmailMessageSchema.MimeContent); // contains full header to body...

		EmailMessage emailMsg = EmailMessage.bind(exchangeService, new ItemId(emailId), propertySet);

		return emailMsg.getMimeContent().getContent();
	}

	/**
	 * Streams one file attachment into the servlet response and returns the file name used, or
	 * null for an attachment that is not a file, in which case nothing is written. The attachSeq
	 * value must be a valid index, or get() throws.
	 */
	public String downloadAttachment(String emailId, int attachSeq, String attachId, boolean isInline, HttpServletResponse response) throws Exception
	{

		ItemId itemId = ItemId.getItemIdFromString(emailId);

		PropertySet properties = new PropertySet(ItemSchema.Attachments);
		Item item = EmailMessage.bind(exchangeService, itemId, properties);

		// attachSeq is tried first. The id check below corrects it when the attachment order has
		// changed since listing; if no id matches, the attachment at that index is sent anyway.
		Attachment attachment = item.getAttachments().getItems().get(attachSeq);

		if ( attachId.equalsIgnoreCase(attachment.getId()) == false ) {
			// Search attach
			for (Attachment a : item.getAttachments().getItems()) {
				if (attachId.equalsIgnoreCase(a.getId())) {
					attachment = a;
					break;
				}
			}
		}

		// Item attachments, such as attached messages, are not FileAttachment, so they give null.
		if (attachment instanceof FileAttachment) {

			String contentType = attachment.getContentType();

			String fileName = ((FileAttachment)attachment).getFileName();

			if (StringUtils.isBlank(fileName)) {

				fileName = attachment.getName();
			}

			if (StringUtils.isBlank(fileName)) {

				fileName = "Attachment.out";
			}

			if (StringUtils.isBlank(contentType)) {

				if (isInline) {

					// Takes the text from the last dot. A name with no dot gives the whole name,
					// which matches no extension and falls to image/jpeg.
					String extension = fileName.substring(Math.max(0, fileName.lastIndexOf(".")));

					if (".jpg".equalsIgnoreCase(extension) || ".jpeg".equalsIgnoreCase(extension)) {
						contentType = "image/jpeg";
					}
					else if (".png".equalsIgnoreCase(extension)) {
						contentType = "image/png";
					}
					else if (".gif".equalsIgnoreCase(extension)) {
						contentType = "image/gif";
					}
					else {
						contentType = "image/jpeg";
					}
				}
				else {
					// Used only for attachments that are not inline and have no type.
					contentType = "application/x-octetstream";
				}
			}

			response.setContentType(contentType);
			// The file name is MIME-encoded as UTF-8 base64, so non-ASCII names survive in the
			// header.
			response.setHeader("Content-Disposition", new StringBuilder()
			.append(" filename=\"").append(MimeUtility.encodeText(fileName, "UTF-8", "B")).append("\"")
			.toString());

			// The content is written straight into the response stream, which is flushed and not
			// closed. Headers must be set before this point.
			OutputStream out = response.getOutputStream();
			((FileAttachment)attachment).load(out);

			out.flush();

			return fileName;
		}

		return null;
	}

	/**
	 * Returns true when the library gives back any result object. Server failures are thrown
	 * instead of returning false. sendResponse decides whether the organizer is notified.
	 */
	public boolean acceptMeetingRequest(String emailId, boolean sendResponse) throws Exception {

		MeetingRequest mr = MeetingRequest.bind(exchangeService, new ItemId(emailId));

		CalendarActionResults r = mr.accept(sendResponse);

		if (r != null) {

			return true;
		}

		return false;
	}

	/**
	 * Same contract as acceptMeetingRequest, but answers tentatively.
	 */
	public boolean acceptTentativelyMeetingRequest(String emailId, boolean sendResponse) throws Exception {

		MeetingRequest mr = MeetingRequest.bind(exchangeService, new ItemId(emailId));

		CalendarActionResults r = mr.acceptTentatively(sendResponse);

		if (r != null) {

			return true;
		}

		return false;
	}

	/**
	 * Same contract as acceptMeetingRequest, but declines.
	 */
	public boolean declineMeetingRequest(String emailId, boolean sendResponse) throws Exception {

		MeetingRequest mr = MeetingRequest.bind(exchangeService, new ItemId(emailId));

		CalendarActionResults r = mr.decline(sendResponse);

		if (r != null) {

			return true;
		}

		return false;
	}

	/**
	 * Returns the first rows inbox messages, then replaces the counts with the folder's own
	 * totals.
	 */
	public EwsResults listInboxMain(String orderTp, boolean orderAsc, int rows) throws Exception {

		FolderId folderId = getFolderId(WellKnownFolderName.Inbox);

		// Since page is 1, the offset is 0 and the size is rows. The -1 pos and partial values are
		// ignored.
		EwsResults results = listEmail(folderId, null, orderTp, orderAsc, 1, rows, -1, -1);

		Folder folder = Folder.bind(exchangeService, folderId);

		// These overwrite the search's totalCount with the folder's own counts and add the unread
		// count.
		results.unreadCount = folder.getUnreadCount();
		results.totalCount = folder.getTotalCount();

		return results;
	}

	
	
	public String getEndpointUrl() {
		return endpointUrl;
	}

	public void setEndpointUrl(String endpointUrl) {
		this.endpointUrl = endpointUrl;
	}

	public String getUserEmailAddress() {
		return userEmailAddress;
	}

	public void setUserEmailAddress(String userEmailAddress) {
		this.userEmailAddress = userEmailAddress;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getExchangeVersion() {
		return exchangeVersion;
	}

	public void setExchangeVersion(String exchangeVersion) {
		this.exchangeVersion = exchangeVersion;
	}

	public ExchangeService getExchangeService() {
		return exchangeService;
	}



	/**
	 * Closes a raw ExchangeService and ignores null.
	 */
	public static void close(ExchangeService service) {

		if (service != null) {

			service.close();
		}
	}
	
	/**
	 * Searches the whole mailbox tree deeply, from Root, for folders of class IPF.Appointment,
	 * loading only ids and display names.
	 */
	protected List<Folder> findCalendarFolder() throws Exception {

		// Create a view without a page size limit.
		FolderView folders = new FolderView(Integer.MAX_VALUE);

		folders.setPropertySet(new PropertySet(BasePropertySet.IdOnly));
		folders.getPropertySet().add(FolderSchema.DisplayName);

		folders.setTraversal(FolderTraversal.Deep);

		SearchFilter searchFilter = new SearchFilter.IsEqualTo(FolderSchema.FolderClass, "IPF.Appointment");

		FindFoldersResults findFolderResults = exchangeService.findFolders(
				WellKnownFolderName.Root, searchFilter,
				folders);

		return findFolderResults.getFolders();
	}

	/**
	 * Like getFolderId, but a blank id means the default Calendar instead of the message root.
	 */
	protected FolderId getCalendarFolderId(String folderId) throws Exception {

		if (StringUtils.isBlank(folderId)) {

			return FolderId.getFolderIdFromWellKnownFolderName(
					WellKnownFolderName.Calendar);
		}
		else {

			return FolderId.getFolderIdFromString(folderId);
		}
	}
	
	protected CalendarFolder getCalendarFolder(String folderId) throws Exception {

		return CalendarFolder.bind(exchangeService, getCalendarFolderId(folderId));
	}

	/**
	 * Lists every calendar folder in the mailbox with the default calendar first. The default is
	 * placed once, and a calendar that findCalendarFolder did not return is not added at all.
	 */
	public EwsFolder listCalendarFolder() throws Exception {

		CalendarFolder defaultFolder = CalendarFolder.bind(exchangeService, WellKnownFolderName.Calendar);

		List<CalendarFolder> folders = new ArrayList<CalendarFolder>();

		List<Folder> list = findCalendarFolder();

		int size = list.size();

		// This stays 0 both when the default is first and when it was not found, so neither case
		// triggers the insert below.
		int defaultCalendarIdx = 0;

		for (int i = 0; i < size; ++i) {

			CalendarFolder cf = ((CalendarFolder)list.get(i));

			// Example: the found list is [A, D, B] with D the default at index 1. The loop keeps
			// [A, B] and sets the index to 1, and the insert below gives [D, A, B].
			if (defaultFolder.getId().equals(cf.getId())) {

				defaultCalendarIdx = i;

				// the default calendar is already first
				if (i == 0) {

					folders.add(cf);
				}
			}
			else {

				folders.add(cf);
			}
		}

		if (defaultCalendarIdx != 0) {

			folders.add(0, defaultFolder);
		}

		EwsFolder calendarRoot = new EwsFolder();

		for (CalendarFolder cf : folders) {

			EwsFolder f = new EwsFolder();

			f.displayName = cf.getDisplayName();
			f.uniqueId = cf.getId().getUniqueId();

			calendarRoot.children.add(f);
		}

		return calendarRoot;
	}

	/**
	 * Builds the tree of calendar folders below the public folders root.
	 */
	public EwsFolder listPublicCalendarFolder() throws Exception {

		EwsFolder ewsFolderRoot = new EwsFolder();

		Folder publicFoldersRoot = Folder.bind(exchangeService, WellKnownFolderName.PublicFoldersRoot);

		listCalendarSubFolders(publicFoldersRoot, ewsFolderRoot);

		return ewsFolderRoot;
	}

	/**
	 * Only folders that are CalendarFolder with class IPF.Appointment are kept and opened.
	 * Calendars nested inside a non-calendar public folder are never reached.
	 */
	private void listCalendarSubFolders(Folder parent, EwsFolder ewsFolderParent) throws Exception {

		if (parent.getChildFolderCount() <= 0) {

			// do nothing
			return;
		}


		FolderView folderView = new FolderView(32767);

		FindFoldersResults result = parent.findFolders(folderView);

		List<Folder> folders = result.getFolders();

		StringBuilder sbFolder = new StringBuilder();

		if (log.isDebugEnabled()) {

			sbFolder.append("=====\nFolder list [\n");
		}

		for (Folder folder : folders) {


			if (log.isDebugEnabled()) {
				sbFolder.append(folder.getDisplayName());

				if (folder instanceof CalendarFolder) {

					sbFolder.append(" / CalendarFolder / ");
				}
				else if (folder instanceof ContactsFolder) {

					sbFolder.append(" / ContactsFolder / ");
				}
				else if (folder instanceof SearchFolder) {

					sbFolder.append(" / SearchFolder / ");
				}
				else if (folder instanceof TasksFolder) {

					sbFolder.append(" / TasksFolder / ");
				}
				else {

					sbFolder.append(" / Folder / ");
				}

				sbFolder.append(folder.getFolderClass()).append("\n");
			}

			// only calendar folders
			if (folder instanceof CalendarFolder) {

				String folderClass = folder.getFolderClass();

				// The folder must both be a CalendarFolder and carry this class. A null class is
				// rejected here, unlike in listSubFolders.
				if (folderClass != null && "IPF.Appointment".equalsIgnoreCase(folderClass)) {

					EwsFolder ewsFolder = new EwsFolder();

					ewsFolder.displayName = folder.getDisplayName();
					ewsFolder.uniqueId = folder.getId().getUniqueId();
					ewsFolder.totalCount = folder.getTotalCount();
					ewsFolder.unreadCount = folder.getUnreadCount();

					ewsFolderParent.children.add(ewsFolder);

					listCalendarSubFolders(folder, ewsFolder);
				}
			}

		}

		if (log.isDebugEnabled()) {

			sbFolder.append("]");

			log.debug(sbFolder.toString());
		}
	}

	/**
	 * Reads appointments in [from, to) from the user's own calendar. Each entry gets a null name
	 * and the label "peraonal" in its email field.
	 */
	public List<EwsAppointment> loadPersonalCalendars(Date from, Date to) throws Exception {

		if (log.isTraceEnabled()) {
			log.trace("EwsService.loadPersonalCaledars(Date, Date) is called...");
		}

		List<EwsAppointment> results = new ArrayList<EwsAppointment>();

		listCalendars(results, new FolderId(WellKnownFolderName.Calendar), from, to, null, "peraonal");

		return results;
	}

	/**
	 * Reads each listed mailbox's default calendar in turn. An entry's email field holds the
	 * trimmed address it came from.
	 */
	public List<EwsAppointment> loadOtherCalendars(Date from, Date to, String... emails) throws Exception {

		if (log.isTraceEnabled()) {
			log.trace("EwsService.loadOtherCalendars(Date, Date, String...) is called...");
		}

		List<EwsAppointment> results = new ArrayList<EwsAppointment>();

		for (String email : emails) {

			email = email.trim();

			// A failure on one mailbox, such as missing permission, is logged and skipped, so the
			// remaining mailboxes are still read.
			try {

				if (log.isDebugEnabled()) {
					log.debug("EwsService.loadOtherCalendars > Load other({}) calendars...", email);
				}

				FolderId folderIdFromCalendar = new FolderId(WellKnownFolderName.Calendar, new Mailbox(email));

				listCalendars(results, folderIdFromCalendar, from, to, null, email);
			}
			catch(Exception e) {

				if (log.isWarnEnabled()) {
					log.warn("EwsService.loadOtherCalendars > Can not load other({}) calendars...", email, e);
				}
			}
		}

		return results;
	}

	/**
	 * Walks a fixed public folder path one segment at a time and loads that calendar's
	 * appointments. It returns an empty list when a segment is missing or the final folder is not
	 * a calendar.
	 */
	public List<EwsAppointment> loadPublicCalendars(Date from, Date to) throws Exception {

		if (log.isTraceEnabled()) {
			log.trace("EwsService.loadPublicCalendars(Date, Date) is called...");
		}

		List<EwsAppointment> results = new ArrayList<EwsAppointment>();

		Folder myPublicFoldersRoot = Folder.bind(exchangeService, WellKnownFolderName.PublicFoldersRoot);

		// The segments are separated by single backslashes, and the split below turns them into
		// the names looked up level by level.
		String myPublicFolderPath = "OK soft GmbH (DE)\\Gruppenpostf\u00e4cher\\_Template - Gruppenpostfach\\_Template - Kalender";

		String[] folderPath = myPublicFolderPath.split("\\\\"); // Split on escaped backslash

		FolderId fId = myPublicFoldersRoot.getId();

		for (String subFolderName : folderPath) {

			// Each segment is looked up among the direct children of the folder found by the
			// previous step.
			fId = findPublicFolder(fId, subFolderName);

			if (fId == null) {

				log.error("ERROR: Can't find public folder {}", myPublicFolderPath);
				return results;
			}
		}

		Folder folderFound = Folder.bind(exchangeService, fId);

		// Compared case-insensitively. A folder with no class throws NullPointerException here.
		if (folderFound.getFolderClass().equalsIgnoreCase("IPF.Appointment") == false) {

			log.error("ERROR: Public folder {} is not a Calendar", myPublicFolderPath);
			return results;
		}

		CalendarFolder myPublicFolder = CalendarFolder.bind(exchangeService, fId, PropertySet.FirstClassProperties);

		listCalendars(results, myPublicFolder.getId(), from, to, null, "public");

		return results;
	}

	/**
	 * Pages through a folder's direct children ten at a time and returns the id of the first whose
	 * display name matches case-insensitively, or null after the last page.
	 */
	private FolderId findPublicFolder(FolderId baseFolderId, String folderName) throws Exception {
		// Define the number of items to return with each findFolders request.
		FolderView folderView = new FolderView(10, 0);
		folderView.setOffsetBasePoint(OffsetBasePoint.Beginning);
		folderView.setPropertySet(new PropertySet(FolderSchema.DisplayName, FolderSchema.Id));

		// The offset is moved to the server's next-page offset before the next request.
		while (true) {

			FindFoldersResults folderResults = exchangeService.findFolders(baseFolderId, folderView);
			for (Folder folder : folderResults) {
				if (folder.getDisplayName().equalsIgnoreCase(folderName)) {
					return folder.getId();
				}
			}

			if (folderResults.getNextPageOffset() != null) {
				folderView.setOffset(folderResults.getNextPageOffset());
			}

			// While there are more items to return, do another iteration.
			if (!folderResults.isMoreAvailable()) {
				return null;
			}
		}
	}

	// for SharedCalendar..
	public EwsFolder listSharedCalendarFolders(String email) throws Exception {

		// Collects shared calendars listed in a mailbox's Common Views folder under the group
		// "Other Calendars". Each link's stored entry id is resolved in the directory to a
		// mailbox, whose default Calendar is bound.
		List<Folder> listSharedFolder = new ArrayList<Folder>();

		FolderId rootId = new FolderId(WellKnownFolderName.Root, new Mailbox(email));

		SearchFilter commonViewFilter = new SearchFilter.IsEqualTo(
				FolderSchema.DisplayName, "Common Views");

		FindFoldersResults folders = exchangeService.findFolders(rootId,
				commonViewFilter, new FolderView(Integer.MAX_VALUE));

		// Continues only when exactly one folder matches. Zero or several matches give an empty
		// result.
		if (folders.getTotalCount() == 1) {

			ExtendedPropertyDefinition pidTagWlinkAddressBookEID = new ExtendedPropertyDefinition(
					0x6854, MapiPropertyType.Binary);

			ExtendedPropertyDefinition pidTagWlinkGroupName = new ExtendedPropertyDefinition(
					0x6851, MapiPropertyType.String);

			PropertySet pSet = new PropertySet(
					BasePropertySet.FirstClassProperties);

			pSet.add(pidTagWlinkAddressBookEID);

			// Set the size, view, and property set of the search folder view.
			ItemView iv = new ItemView(Integer.MAX_VALUE);
			iv.setPropertySet(pSet);
			// The calendar links are associated (hidden) items of the folder, so a normal
			// traversal would not find them.
			iv.setTraversal(ItemTraversal.Associated);

			SearchFilter otherCalendarFilter = new SearchFilter.IsEqualTo(
					pidTagWlinkGroupName, "Other Calendars");

			FindItemsResults<Item> results = folders.getFolders().get(0)
					.findItems(otherCalendarFilter, iv);

			for (Item item : results) {
				try {
					OutParam<Object> wlinkAddressBookEID = new OutParam<Object>();

					// Items without the address-book entry property are skipped silently.
					if (item.tryGetProperty(pidTagWlinkAddressBookEID,
							wlinkAddressBookEID)) {

						byte[] ssStoreID = (byte[]) wlinkAddressBookEID
								.getParam();

						int leLegDnStart = 0;
						String lnLegDN = "";

						// the legacy DN is the last zero-terminated string in the entry id
						for (int ssArraynum = ssStoreID.length - 2; ssArraynum != 0; ssArraynum--) {
							// The scan starts at the second-to-last byte and stops at the first
							// zero it meets going backwards. The text taken runs from after that
							// zero up to, but not including, the last byte.
							if (ssStoreID[ssArraynum] == 0) {
								leLegDnStart = ssArraynum;
								lnLegDN = new String(ssStoreID,
										leLegDnStart + 1, ssStoreID.length
										- (leLegDnStart + 2));
								// Setting the counter to 1 lets the loop's decrement bring it to
								// 0, which ends the scan after this first match.
								ssArraynum = 1;
							}
						}

						NameResolutionCollection ncCol = exchangeService
								.resolveName(lnLegDN,
										ResolveNameSearchLocation.DirectoryOnly,
										false);

						// Only the first directory match is used.
						if (ncCol.getCount() > 0) {

							Mailbox mailbox = new Mailbox(ncCol
									.nameResolutionCollection(0).getMailbox()
									.getAddress());

							FolderId sharedCalendarId = new FolderId(
									WellKnownFolderName.Calendar, mailbox);

							Folder sharedCalendaFolder = Folder.bind(
									exchangeService, sharedCalendarId);

							listSharedFolder.add(sharedCalendaFolder);

						}

					}
				}
				catch (Exception e) {

					// Failures are per item, so one broken link does not stop the others from
					// being listed.
					if (log.isWarnEnabled()) {
						log.warn("Can not find shared calendar folder for item={}.", item, e);
					}
				}
			}

		}

		// The result is flat: each shared calendar is a direct child and points back to the root
		// through parent.
		EwsFolder ewsFolderRoot = new EwsFolder();

		for (Folder f : listSharedFolder) {

			EwsFolder ewsFolder = new EwsFolder();

			ewsFolder.displayName = f.getDisplayName();
			ewsFolder.uniqueId =  f.getId().getUniqueId();
			ewsFolder.parent = ewsFolderRoot;

			ewsFolderRoot.children.add(ewsFolder);
		}

		return ewsFolderRoot;
	}

	/**
	 * Loads the appointments and tags each with name and id in personalInfo. Because results is
	 * shared, several calendars can be merged into one list.
	 */
	protected void listCalendars(List<EwsAppointment> results, FolderId folderId, Date from, Date to, String name, String id) throws Exception {

		List<EwsAppointment> appointments = loadCalendars(folderId, from, to);

		if (appointments == null) {
			return;
		}
		
		for(EwsAppointment a : appointments) {
			a.personalInfo.name = name;
			a.personalInfo.email = id;
			results.add(a);
		}
	}

	/**
	 * Treats the string as a unique folder id, with no well-known-name fallback.
	 */
	public List<EwsAppointment> loadCalendars(String folderId, Date from, Date to) throws Exception {

		return loadCalendars(new FolderId(folderId), from, to);
	}

	/**
	 * Finds the occurrences in the window with ids only, then loads the full property set one
	 * appointment at a time, so the cost grows with the number of appointments found.
	 */
	public List<EwsAppointment> loadCalendars(FolderId folderId, Date from, Date to) throws Exception {

		PropertySet pset = new PropertySet (new PropertyDefinitionBase[] {
				AppointmentSchema.Subject,
				AppointmentSchema.Start,
				AppointmentSchema.End,
				AppointmentSchema.When,
				AppointmentSchema.IsAllDayEvent,
				AppointmentSchema.IsRecurring,
				AppointmentSchema.IsMeeting,
				AppointmentSchema.Duration,
				AppointmentSchema.Location,
				AppointmentSchema.TimeZone,
				AppointmentSchema.HasAttachments,
				AppointmentSchema.Body,
				AppointmentSchema.RequiredAttendees,
				AppointmentSchema.OptionalAttendees,
				AppointmentSchema.Id
		});

		// A calendar view expands recurring series into single occurrences, and the server may
		// reject a window that holds more items than it allows.
		CalendarView view = new CalendarView(from, to, Integer.MAX_VALUE);

		view.setPropertySet(PropertySet.IdOnly);

		FindItemsResults<Appointment> results = exchangeService.findAppointments(folderId, view);

		List<Appointment> appointments = results.getItems();

		int total = results.getTotalCount();

		List<EwsAppointment> ewsAppointments = new ArrayList<EwsAppointment>(total);

		// Each occurrence is loaded separately, which keeps the initial find small; the cost is
		// one request per appointment.
		for (Appointment a : appointments) {

			// load occurence
			a.load(pset);

			EwsAppointment appointment = new EwsAppointment();

			appointment.subject = a.getSubject();

			appointment.start = a.getStart();
			appointment.end = a.getEnd();
			appointment.when = a.getWhen();

			appointment.isAllDayEvent = a.getIsAllDayEvent();
			appointment.isRecurring = a.getIsRecurring();

			appointment.location = a.getLocation();
			appointment.timeZone = a.getTimeZone();

			appointment.duration.days = a.getDuration().getDays();
			appointment.duration.hours = a.getDuration().getHours();
			appointment.duration.minutes = a.getDuration().getMinutes();
			appointment.duration.seconds = a.getDuration().getSeconds();
			appointment.duration.milliseconds = a.getDuration().getMilliseconds();
			// Fractional totals are truncated toward zero. For example, 1.5 total hours is stored
			// as 1.
			appointment.duration.totalDays = (long)a.getDuration().getTotalDays();
			appointment.duration.totalHours = (long)a.getDuration().getTotalHours();
			appointment.duration.totalMinutes = (long)a.getDuration().getTotalMinutes();
			appointment.duration.totalSeconds = (long)a.getDuration().getTotalSeconds();
			appointment.duration.totalMilliseconds = a.getDuration().getTotalMilliseconds();

			appointment.isMeeting = a.getIsMeeting();

			appointment.requiredAttendees = parseAttendees(a.getRequiredAttendees().getItems());
			appointment.optionalAttendees = parseAttendees(a.getOptionalAttendees().getItems());

			appointment.body = MessageBody.getStringFromMessageBody(a.getBody());

			appointment.hasAttachments = a.getHasAttachments();

			appointment.id = a.getId().getUniqueId();

			ewsAppointments.add(appointment);
		}

		return ewsAppointments;
	}

	/**
	 * Formats attendees as "name" <addr> or just <addr> when the name is blank, joined by ", ".
	 * For example, a named and an unnamed attendee give "\"Team\" <a>, <b>". A null or empty list
	 * gives "".
	 */
	private String parseAttendees(List<Attendee> attendees) {

		StringBuilder sb = new StringBuilder();

		int size = attendees == null ? 0 : attendees.size();

		if (size <= 0) {

			return "";
		}

		for(int i = 0 ; i < size ; ++i) {

			Attendee a = attendees.get(i);

			String addr = a.getAddress();
			String name = a.getName();

			if (i > 0) {

				sb.append(", ");
			}

			if (StringUtils.isBlank(name)) {

				sb.append("<").append(addr).append(">");
			}
			else {

				sb.append("\"").append(name).append("\" <").append(addr).append(">");
			}
		}

		return sb.toString();
	}

	/**
	 * Saving with SendToAllAndSaveCopy sends invitations to every attendee as soon as the
	 * appointment is created.
	 */
	public void createAppointment(String subject, Date start, Date end, String body, String location, String requiredAttendees, String optionalAttendees, boolean isAllDayEvet, boolean isRecurring) throws Exception {

		Appointment appointment = new Appointment(exchangeService);

		makeAppointment(appointment, subject, start, end, body, location, requiredAttendees, optionalAttendees, isAllDayEvet, isRecurring);

		appointment.save(SendInvitationsMode.SendToAllAndSaveCopy);
	}

	/**
	 * Binds the appointment, overwrites its fields and saves with AutoResolve.
	 */
	public void updateAppointment(String id, String subject, Date start, Date end, String body, String location, String requiredAttendees, String optionalAttendees, boolean isAllDayEvet, boolean isRecurring) throws Exception {

		Appointment appointment = Appointment.bind(exchangeService, new ItemId(id));

		makeAppointment(appointment, subject, start, end, body, location, requiredAttendees, optionalAttendees, isAllDayEvet, isRecurring);

		appointment.update(ConflictResolutionMode.AutoResolve);
	}

	/**
	 * Sets the subject, times, text body, location and attendees. The attendee strings are added
	 * to the appointment's existing lists, so on update the attendees already there are kept.
	 */
	protected void makeAppointment(Appointment appointment,
			String subject, Date start, Date end, String body,
			String location, String requiredAttendees,
			String optionalAttendees,
			boolean isAllDayEvet, boolean isRecurring) throws Exception {

		appointment.setSubject(subject);
		appointment.setStart(start);
		appointment.setEnd(end);
		appointment.setBody(MessageBody.getMessageBodyFromText(body));
		appointment.setLocation(location);

		// Both attendee strings must be non-null, because setAttendees splits them without a
		// check.
		setAttendees(appointment.getRequiredAttendees(), requiredAttendees);
		setAttendees(appointment.getOptionalAttendees(), optionalAttendees);

		appointment.setIsAllDayEvent(isAllDayEvet);

		// TBD
		// check isRecurring for RecurrenceMaster or Occurence..
	}

	/**
	 * Adds each comma-separated "name <address>" entry. An entry missing either a non-blank name
	 * or an address in angle brackets is skipped silently, so a bare "<addr>" adds nothing.
	 */
	private void setAttendees(AttendeeCollection attendeeCollection, String attendees) {

		String name = null;
		String address = null;

		String[] attendeeList = attendees.split(","); // ==> have format name<address>,

		for (String item : attendeeList) {

			// For "Team <box>", the name becomes "Team" and the address becomes "box".
			name = StringUtils.trimToNull(StringUtils.substringBefore(item, "<"));
			address = StringUtils.trimToNull(StringUtils.substringBetween(item, "<", ">"));

			if (name == null || address == null) {


			}
			else {

				attendeeCollection.add(name, address);

				// reset
				name = null;
				address = null;
			}

		}

	}

}
