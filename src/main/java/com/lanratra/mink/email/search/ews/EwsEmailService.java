/*
 * Wraps an Exchange Web Services client to list, search, open, move, delete and flag mail items,
 * turning each message into an EmailItem or a parsed MimeMessage. The constructors get one
 * ExchangeService from an EwsClientFactory, and every public method calls the server through that
 * shared instance. Folders are resolved in two ways: by matching the top path segment against
 * well-known folder display names, or by walking the slash-separated path one child folder at a
 * time. Item ids go out with a "[ews-id]" prefix from searchEmailInFolder and moveEmailItems, and
 * the update methods strip the first eight characters before rebuilding an ItemId. The two list
 * searches close the factory in a finally block after each call.
 */
package com.lanratra.mink.email.search.ews;

import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.email.contents.EmailItem;

import java.io.ByteArrayInputStream;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.BasePropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.Importance;
import microsoft.exchange.webservices.data.core.enumeration.property.MapiPropertyType;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.enumeration.search.FolderTraversal;
import microsoft.exchange.webservices.data.core.enumeration.search.LogicalOperator;
import microsoft.exchange.webservices.data.core.enumeration.search.OffsetBasePoint;
import microsoft.exchange.webservices.data.core.enumeration.search.SortDirection;
import microsoft.exchange.webservices.data.core.enumeration.service.ConflictResolutionMode;
import microsoft.exchange.webservices.data.core.enumeration.service.DeleteMode;
import microsoft.exchange.webservices.data.core.enumeration.service.ServiceResult;
import microsoft.exchange.webservices.data.core.response.ServiceResponse;
import microsoft.exchange.webservices.data.core.response.ServiceResponseCollection;
import microsoft.exchange.webservices.data.core.service.folder.Folder;
import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.core.service.schema.EmailMessageSchema;
import microsoft.exchange.webservices.data.core.service.schema.FolderSchema;
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema;
import microsoft.exchange.webservices.data.property.complex.EmailAddress;
import microsoft.exchange.webservices.data.property.complex.EmailAddressCollection;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import microsoft.exchange.webservices.data.property.complex.InternetMessageHeaderCollection;
import microsoft.exchange.webservices.data.property.complex.ItemId;
import microsoft.exchange.webservices.data.property.complex.MimeContent;
import microsoft.exchange.webservices.data.property.definition.ExtendedPropertyDefinition;
import microsoft.exchange.webservices.data.search.FindFoldersResults;
import microsoft.exchange.webservices.data.search.FindItemsResults;
import microsoft.exchange.webservices.data.search.FolderView;
import microsoft.exchange.webservices.data.search.ItemView;
import microsoft.exchange.webservices.data.search.filter.SearchFilter;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Email service over EWS(Exchange Web Service).
 */
public class EwsEmailService {

	private Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * Owns the connection settings and the client; the two list searches call close() on it when
	 * they finish.
	 */
	private EwsClientFactory esf = null;
	/**
	 * The one client shared by every method, taken from the factory once at construction.
	 */
	private ExchangeService service = null;

	/**
	 * Constructor.
	 *
	 * @param endPoint
	 * @param id
	 * @param pwd
	 * @throws URISyntaxException
	 */
	public EwsEmailService(String endPoint, String id, String pwd) throws URISyntaxException
	{
		// Passes null for both domain and version, so the factory decides how to handle their
		// absence.
		this(endPoint, id, pwd, null, null);
	}


	/**
	 * Constructor.
	 *
	 * @param endPoint
	 * @param ewsId
	 * @param ewsPwd
	 * @param ewsDomain
	 * @param ewsVersion
	 * @throws URISyntaxException
	 */
	public EwsEmailService(String endPoint, String ewsId, String ewsPwd, String ewsDomain, String ewsVersion) throws URISyntaxException
	{
		// The password is left out of this debug dump; only endpoint, id, domain and version are
		// logged.
		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder()
					.append("[endPoint : ").append(endPoint).append("] \n")
					.append("[ewsId : ").append(ewsId).append("]").append("\n")
					.append("[ewsDomain : ").append(ewsDomain).append("]").append("\n")
					.append("[ewsVersion : ").append(ewsVersion).append("]").append("\n")
					.toString());
		}

		// The factory is built before the service is asked for, so service is set from the same
		// factory that close() is later called on.
		esf = new EwsClientFactory(endPoint, ewsId, ewsPwd, ewsDomain, ewsVersion);
		service = esf.getExchangeService();

	}


	/**
	 * Constructor.
	 *
	 * @param params
	 * @throws URISyntaxException
	 */
	public EwsEmailService(String[] params) throws URISyntaxException
	{
		// The array must hold at least five elements in the order endpoint, id, password, domain,
		// version, or an ArrayIndexOutOfBoundsException is thrown before any connection is made.
		this(params[0], params[1], params[2], params[3], params[4]);

	}

	/************************************* Search ******************************************/
	public List<EmailItem> searchEmailListBySubject(String folderName, String subject, int rows, int page) throws Exception
	{
		// Lists mail from the folder chosen by getWellKnownFolderName, optionally filtered by
		// subject substring, then pages the result in memory rather than on the server.
		if (log.isDebugEnabled()) {
			log.debug("EwsEmailService.searchEmailListBySubject('{}', '{}', {}, {}) is called.", 
					new Object[]{folderName, subject, rows, page});
		}

		// 최종 결과 리스트
		List<EmailItem> resultList = new ArrayList<EmailItem>();

		// 검색 결과 목록
		List<EmailItem> emailList = new ArrayList<EmailItem>();
		EmailItem emailItem = null;

		// The finally block closes the factory on both return and throw, so the shared service is
		// touched by close() after every call to this method.
		try 
		{
			FindItemsResults<Item> items = null;
			// At most the 100 newest items are fetched, so total and paging below cover only that
			// window, not the whole folder.
			ItemView iv = new ItemView(100);
			iv.getOrderBy().add(ItemSchema.DateTimeReceived, SortDirection.Descending);

			List<SearchFilter> sfList = new ArrayList<SearchFilter>();

			// 제목 검색조건 추가
			if (StringUtils.isNotBlank(subject))
			{
				// With a blank subject no filter is added, and the unfiltered findItems call below
				// is used instead.
				sfList.add(new SearchFilter.ContainsSubstring(EmailMessageSchema.Subject, subject));
			}

			// 메일함 조건 조회
			Folder forder = getWellKnownFolderName(folderName);

			// 편지함의 메일 기본 정보 가져오기
			if(sfList.size() > 0) {
				// A collection with one filter under Or matches exactly what that single filter
				// matches.
				items = service.findItems(forder.getId(), 
										  new SearchFilter.SearchFilterCollection(LogicalOperator.Or, sfList), 
										  iv);
			}
			else {
				items = service.findItems(forder.getId(), iv);
			}			

			EmailMessage message = null;
			for (Item item : items) 
			{
				// Each item is bound again on its own, which costs one server round trip per
				// message but loads the full property set that the setters below read.
				message = EmailMessage.bind(service, item.getId());
				
				emailItem = new EmailItem();
				emailItem.setSeen(message.getIsRead());

				// Compares by enum order, so the flag is set when the importance sorts at or after
				// High.
				boolean isHigh = message.getImportance().compareTo(Importance.High) >= 0;
				emailItem.setFlagged(isHigh);

				emailItem.setFolderPath(folderName);
				emailItem.setFrom(message.getFrom() == null ? "" : message.getFrom().toString());
				emailItem.setReplyTo(parseAddressCollection(message.getReplyTo()));
				emailItem.setTo(parseAddressCollection(message.getToRecipients()));
				emailItem.setCc(parseAddressCollection(message.getCcRecipients()));
				emailItem.setBcc(parseAddressCollection(message.getBccRecipients()));
				// EWS items have no IMAP-style message number, so -1 marks it as absent.
				emailItem.setMessageNumber(-1);
				emailItem.setReceivedDate(message.getDateTimeReceived());
				emailItem.setSentDate(message.getDateTimeSent());
				emailItem.setSubject(message.getSubject());
				emailItem.setSize(message.getSize());
				emailItem.setMessageId(message.getInternetMessageId());
				emailItem.setContainAttach(message.getHasAttachments());

				// 메일 헤더 조회
				InternetMessageHeaderCollection headers = message.getInternetMessageHeaders();
				// Items whose header collection is null are dropped and never counted in the
				// total.
				if(headers != null ) {
					emailList.add(emailItem);
				}

			}// end of for

			boolean moreMessages = true;
			int listSize = emailList.size();

			// 시작과 끝의 인덱스 설정
			int start = (page - 1) * rows;
			// Example with 25 matches and rows 10: page 2 gives start 10 and end 19, and
			// moreMessages stays true; page 3 gives start 20 and end 29, which is clamped below.
			int end = start + (rows-1);

			// end 인덱스가 배열의 길이보다 큰 경우 처리
			if (end >= listSize) 
			{
				// Continuing the example, end becomes 24, so page 3 returns items 20 to 24 with
				// moreMessages false; a page whose start is past the last index returns an empty
				// list because the loop never runs.
				end = listSize - 1;
				moreMessages = false;
			}

			// 페이징 처리
			for (int i = start; i < end+1; i++) 
			{
				// Every item on the page carries the same total and moreMessages values, which
				// describe the whole filtered list, not just this page.
				emailItem  = emailList.get(i);
				emailItem.setMoreMessages(moreMessages);
				emailItem.setTotal(listSize);
				resultList.add(emailItem);
			}

			return resultList;
		}
		catch (Exception e)
		{
			// The exception is rethrown unchanged after logging, unlike the other public methods,
			// which wrap failures in MinkException.
			log.error(e.getMessage(), e);
			throw e;
		}
		finally 
		{
			// 접속 종료
			if (esf != null)
				esf.close();
		}
	}

	/**
	 * 로컬메일함 또는 원격메일함의 대표명으로 폴더 조회.
	 * 
	 * @param folderName
	 * @return
	 * @throws Exception
	 */
	private Folder getWellKnownFolderName(String folderName) throws Exception
	{
		// Matches only the first path segment, case-insensitively, against folder display names,
		// checking Outbox, Sent Items, Drafts, Deleted Items and Inbox in that order. Each check
		// binds a folder, so a name that matches late costs up to five server calls. For
		// "Drafts/old" the segment is "Drafts".
		Folder folder = null;
				
		// 메일함 경로의 최상위 폴더 추출
		String parentName = folderName.split("/")[0];

		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder()
					.append("Search Folder Name : ").append(parentName)
					.toString());

		}

		// The display name is read from the server, so a mailbox whose folders are shown in
		// another language matches only the localized name.
		folder = Folder.bind(service, WellKnownFolderName.Outbox);
		if(parentName.equalsIgnoreCase(folder.getDisplayName()))
		{
			return folder;
		}

		folder = Folder.bind(service, WellKnownFolderName.SentItems);
		if(parentName.equalsIgnoreCase(folder.getDisplayName()))
		{
			return folder;
		}

		folder = Folder.bind(service, WellKnownFolderName.Drafts);
		if(parentName.equalsIgnoreCase(folder.getDisplayName()))
		{
			return folder;
		}

		folder = Folder.bind(service, WellKnownFolderName.DeletedItems);
		if(parentName.equalsIgnoreCase(folder.getDisplayName()))
		{
			return folder;
		}

		folder = Folder.bind(service, WellKnownFolderName.Inbox);
		// The literal "INBOX" is accepted besides the localized Inbox display name, so IMAP-style
		// paths resolve here.
		if (("INBOX").equalsIgnoreCase(parentName) || 
				parentName.equalsIgnoreCase(folder.getDisplayName())) 
		{
			return folder;
		}
		// When nothing matched, the Inbox folder bound just above is returned.
		return folder;
	}

	/**
	 * 발신자로 메일 리스트 조회.
	 *
	 * @param folderName	대상 폴더명
	 * @param sender		발신자
	 * @param rows			페이지 사이즈
	 * @param page			페이지 번호
	 * @return
	 * @throws Exception
	 */
	public List<EmailItem> searchEmailListBySender(String folderName, String sender, int rows, int page) throws Exception
	{
		// Lists up to the 100 newest items of the resolved folder, keeps only those whose From
		// text contains the sender as a case-sensitive substring, and pages them in memory exactly
		// as the subject search does.
		if (log.isDebugEnabled()) {
			log.debug("EwsEmailService.searchEmailListBySender('{}', '{}', {}, {}) is called.", 
					new Object[]{folderName, sender, rows, page});
		}

		// 최종 결과 리스트
		List<EmailItem> resultList = new ArrayList<EmailItem>();

		// 검색 결과 목록
		List<EmailItem> emailList = new ArrayList<EmailItem>();
		EmailItem emailItem = null;

		try
		{
			FindItemsResults<Item> items = null;
			ItemView iv = new ItemView(100);
			iv.getOrderBy().add(ItemSchema.DateTimeReceived, SortDirection.Descending);

			// Nothing is ever added to this list, so the unfiltered findItems branch below is the
			// one that runs and the sender filtering happens on the client.
			List<SearchFilter> sfList = new ArrayList<SearchFilter>();

			// 메일함 조건 조회
			Folder forder = getWellKnownFolderName(folderName);

			// 메일함의 메일 기본 정보를 가져와 발신자로 필터링
			if(sfList.size() > 0) {
				items = service.findItems(forder.getId(), 
										 new SearchFilter.SearchFilterCollection(LogicalOperator.Or, sfList), 
										 iv);
			}
			else {
				// The folder is resolved as in the subject search; unknown names fall back to the
				// Inbox.
				items = service.findItems(forder.getId(), iv);
			}
			
			EmailMessage message = null;
			for (Item item : items) 
			{
				message = EmailMessage.bind(service, item.getId());

				emailItem = new EmailItem();
				emailItem.setSeen(message.getIsRead());

				boolean isHigh = message.getImportance().compareTo(Importance.High) >= 0;
				emailItem.setFlagged(isHigh);

				emailItem.setFolderPath(folderName);
				emailItem.setFrom(message.getFrom() == null ? "" : message.getFrom().toString());
				emailItem.setReplyTo(parseAddressCollection(message.getReplyTo()));
				emailItem.setTo(parseAddressCollection(message.getToRecipients()));
				emailItem.setCc(parseAddressCollection(message.getCcRecipients()));
				emailItem.setBcc(parseAddressCollection(message.getBccRecipients()));
				emailItem.setMessageNumber(-1);
				emailItem.setReceivedDate(message.getDateTimeReceived());
				emailItem.setSentDate(message.getDateTimeSent());
				emailItem.setSubject(message.getSubject());
				emailItem.setSize(message.getSize());
				emailItem.setMessageId(message.getInternetMessageId());
				emailItem.setContainAttach(message.getHasAttachments());

				// An item is kept only when its headers are non-null and the formatted From string
				// contains the sender; a message without a sender has From set to "", which
				// matches only an empty sender.
				InternetMessageHeaderCollection headers = message.getInternetMessageHeaders();

				// 발신자가 포함된 메일만 추가
				if(headers != null && emailItem.getFrom().contains(sender)) {
					emailList.add(emailItem);
				}

			}// end of for

			// Same paging as the subject search: rows 10 and page 1 with 4 matches gives start 0
			// and end 9, which is clamped to 3, with moreMessages false and total 4.
			boolean moreMessages = true;
			int listSize = emailList.size();

			// 시작과 끝의 인덱스 설정
			int start = (page - 1) * rows;
			int end = start + (rows-1);

			// end 인덱스가 배열의 길이보다 큰 경우 처리
			if (end >= listSize)
			{
				end = listSize - 1;
				moreMessages = false;
			}

			// 페이징 처리
			for (int i = start; i < end+1; i++) 
			{
				emailItem  = emailList.get(i);
				emailItem.setMoreMessages(moreMessages);
				emailItem.setTotal(listSize);
				resultList.add(emailItem);
			}

			return resultList;
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
			throw e;
		}
		finally
		{
			// 접속 종료
			if (esf != null)
				esf.close();
		}
	}

	/**
	 * Formats an address collection as one comma-and-space separated string using each address's
	 * toString; null or empty gives "", and two addresses give "a, b".
	 */
	private String parseAddressCollection(EmailAddressCollection addressCollection)
	{
		if (addressCollection == null)
			return "";

		StringBuilder sb = new StringBuilder();
		List<EmailAddress> listAddress = addressCollection.getItems();

		// The separator is written before every element except the first, so there is no trailing
		// comma.
		for (int i = 0; i < listAddress.size(); i++)
		{
			if (i > 0)
				sb.append(", ");
			EmailAddress ea = listAddress.get(i);
			sb.append(ea.toString());
		}
		return sb.toString();
	}

	/******************************** Search 조건 ************************************************/

	/**
	 * 
	 * @param folderName
	 * @param sender
	 * @param receiver
	 * @param subject
	 * @param body
	 * @param size
	 * @param read
	 * @param periodFrom
	 * @param periodTo
	 * @param keyword
	 * @param page
	 * @param rows
	 * @return
	 */
	public List<EmailItem> searchEmailInFolder(String folderName, String sender,
			String receiver, String subject, String body, String size,
			String read, String periodFrom, String periodTo, String keyword,
			int page, int rows) throws MinkException {

		// Unlike the list searches, this paging is done by the server: only one page of items is
		// requested, and total and more-available come from the server's count of all matches.
		if (log.isTraceEnabled()) {
			log.trace("EwsEmailService.searchEmailInFolder() is called.");
		}
		ArrayList<EmailItem> emailList = new ArrayList<EmailItem>();

		FindItemsResults<Item> items = null;
		try {
			// Get Folder
			FolderId parentFolderId = findFolder(folderName);

			// create view
			ItemView itemView = new ItemView(rows);
			// Page is 1-based: rows 20 and page 3 give offset 40, so items 41 to 60 of the sorted
			// result are returned.
			itemView.setOffset(rows * (page - 1));
			itemView.setOffsetBasePoint(OffsetBasePoint.Beginning);
			itemView.getOrderBy().add(ItemSchema.DateTimeReceived, SortDirection.Descending);

			// create search condition
			SearchFilter searchFilter = constructSearchFilter(sender, receiver, subject, body,
					size, read, periodFrom, periodTo, keyword);

			// At least one of sender, receiver, subject or body must be non-blank; size, read flag
			// and dates alone never start a search and lead to error -409 here.
			if (searchFilter == null) {
				// can't search without SearchTerms
				String msg = "No SearchTerm is prepared.";
				log.error(msg);
				throw new MinkException(-409, msg);
			}

			// Search with filter
			items = service.findItems(parentFolderId, searchFilter, itemView);
			if (log.isDebugEnabled()) {
				log.debug("[EWS] Items found: folder={}, count={}, isMore={}.", new Object[] { folderName,
						(items == null) ? "<null>" : Integer.toString(items.getTotalCount()),
						(items == null) ? "<null>" : (Boolean.toString(items.isMoreAvailable())) });
			}
			if (items == null) {
				return emailList;
			}

			// Read once from the result and copied onto every item, since both describe the whole
			// match set and not this page.
			int totalCount = items.getTotalCount();
			boolean isMore = items.isMoreAvailable();

			EmailMessage message = null;
			for (Item item : items) {

				// 메일마다 EWS 서버에서 속성을 다시 읽어옴
				message = EmailMessage.bind(service, item.getId());

				EmailItem emailItem = new EmailItem();
				emailItem.setSeen(message.getIsRead());

				// Here only exactly High sets the flag, an equality check rather than the ordered
				// comparison used in the list searches.
				emailItem.setFlagged(message.getImportance() == Importance.High);

				emailItem.setFolderPath(folderName);
				emailItem.setFrom(message.getFrom() == null ? "" : message.getFrom().toString());
				emailItem.setReplyTo(parseAddressCollection(message.getReplyTo()));
				emailItem.setTo(parseAddressCollection(message.getToRecipients()));
				emailItem.setCc(parseAddressCollection(message.getCcRecipients()));
				emailItem.setBcc(parseAddressCollection(message.getBccRecipients()));
				emailItem.setMessageNumber(-1);
				emailItem.setReceivedDate(message.getDateTimeReceived());
				emailItem.setSentDate(message.getDateTimeSent());
				emailItem.setSubject(message.getSubject());
				emailItem.setSize(message.getSize());
				// The message id is the EWS unique id with the "[ews-id]" prefix, which the move,
				// importance and read-flag methods strip by cutting eight characters, so ids from
				// this method can be passed back to them.
				emailItem.setMessageId(new StringBuilder("[ews-id]").append(item.getId().getUniqueId()).toString());
				emailItem.setContainAttach(message.getHasAttachments());

				emailItem.setMoreMessages(isMore); // isMoreAvailable는 전체 리스트로 되어있음
				emailItem.setTotal(totalCount); // getTotalCount는 전체 리스트로 되어있음

				emailList.add(emailItem);
			}// End of For
			return emailList;
		}
		catch (MinkException e) {
			// MinkException, such as the -409 for missing terms or -499 from findFolder, passes
			// through unchanged; any other failure, including a NumberFormatException from the
			// size term, is wrapped as -499.
			throw e;
		}
		catch (Exception e) {
			String msg = new StringBuilder("Can't search email from folder ").append(folderName).toString();
			log.error(msg, e);
			throw new MinkException(-499, msg, e);
		}
	}

	/** 경로로 지정된 폴더의 FolderId를 리턴. 경로가 비어 있으면 null, 폴더가 없으면 예외. */
	private FolderId findFolder(String folderPath) throws Exception
	{
		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder().append("Find EWS Folder from path: ").append(folderPath).toString());
		}

		// A blank path yields null rather than an error, and the caller uses that null as the
		// parent folder id.
		if (StringUtils.isBlank(folderPath)) {
			if (log.isWarnEnabled()) {
				log.warn("Folder path is not valid(blank).");
			}
			return null;
		}

		// Example "Inbox/Projects/Q": the first segment maps straight to the well-known Inbox,
		// then "Projects" is looked up under Inbox and "Q" under Projects, each step starting from
		// the id found before it.
		String[] folderNames = folderPath.split("/");
		FolderId folderId = null;
		for (int i = 0; i < folderNames.length; i++) {
			// Empty segments from a leading, trailing or doubled slash are skipped, so
			// "/Inbox//Projects" walks the same folders as "Inbox/Projects"; a path of only
			// slashes returns null.
			if (StringUtils.isEmpty(folderNames[i])) {
				if (log.isInfoEnabled()) {
					log.info(new StringBuilder()
							.append("SubFolder is empty. Index=").append(i)
							.toString()
					);
				}
				continue;
			}
			// The first call has a null parent, which selects Inbox or the message root; each
			// later call searches only under the folder found before it.
			folderId = findFolder(folderId, folderNames[i]);
			if (folderId == null) {
				String msg = new StringBuilder()
						.append("Can not find folder '").append(folderNames[i])
						.append("' from '").append(folderPath)
						.append("'.")
						.toString();
				log.error(msg);
				throw new MinkException(-499, msg);
			}
		}
		return folderId;
	}
	
	/**
	 * Finds one direct child of the parent whose display name equals the given name and returns
	 * its id, or null when there is none.
	 */
	private FolderId findFolder(FolderId parent, String displayName) throws Exception
	{
		// first check INBOX for inbox is really 'Inbox'! not 'INBOX'.
		if (parent == null) {
			// Only at the top level is "inbox" in any case mapped to the well-known Inbox id
			// without a server call; a top segment of "Inbox" would not be found as a child of the
			// root by display name.
			if ("inbox".equalsIgnoreCase(displayName)) {
				if (log.isDebugEnabled()) {
					log.debug("Parent is null but find INBOX.");
				}
				return FolderId.getFolderIdFromWellKnownFolderName(WellKnownFolderName.Inbox);
			}
			else {
				if (log.isDebugEnabled()) {
					log.debug("Parent is null but find RootFolder.");
				}
				// Other top-level names are looked up directly under the message folder root, so a
				// top-level folder outside that root cannot be reached.
				parent = FolderId.getFolderIdFromWellKnownFolderName(WellKnownFolderName.MsgFolderRoot);
			}
		}

		// Matched by exact equality with the server's display name comparison, not by substring.
		SearchFilter searchFilter = new SearchFilter.IsEqualTo(FolderSchema.DisplayName, displayName);
		// Only the first matching folder is requested, which is enough because sibling display
		// names are looked up for a single id; shallow traversal keeps the search to direct
		// children.
		FolderView view = new FolderView(1);
		view.setTraversal(FolderTraversal.Shallow);
		view.setPropertySet(new PropertySet(BasePropertySet.IdOnly));
		view.getPropertySet().add(FolderSchema.DisplayName);

		FindFoldersResults findFolderResults = service.findFolders(parent, searchFilter, view);
		// TotalCount reflects all matches on the server, while only one is returned in the page,
		// which is why get(0) is used.
		if (findFolderResults.getTotalCount() > 0) {
			return findFolderResults.getFolders().get(0).getId();
		}
		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder()
					.append("Folder '").append(displayName)
					.append("' is *NOT* found.").toString());
		}
		return null;
	}
	
	/**
	 * Builds one top-level AND filter. The basic terms (sender, receiver, subject, body) form one
	 * group, combined with AND, or with OR when condEither is non-blank. Size, read flag and date
	 * bounds are then ANDed beside that group. Example: sender "sales", subject "report",
	 * condEither "y" and read "N" give And(Or(sender-or, subject), IsRead = false).
	 */
	private SearchFilter constructSearchFilter(String sender, String receiver, String condSubject, String condBody,
				String size, String read, String periodFrom, String periodTo, String condEither)
	{
		if (log.isInfoEnabled()) {
			log.info("Creating search condition...");
		}

		// The operator is set explicitly so that the single basic term and the optional bounds are
		// always joined by AND.
		SearchFilter.SearchFilterCollection filterCol = new SearchFilter.SearchFilterCollection();
		filterCol.setLogicalOperator(LogicalOperator.And);

		// prepare basic terms
		ArrayList<SearchFilter> sfList = new ArrayList<SearchFilter>();

		// prepare senders
		if (StringUtils.isNotBlank(sender)) {
			if (log.isInfoEnabled()) {
				log.info(new StringBuilder().append("Add SearchFilter for SENDER '").append(sender).append("'").toString());
			}

			// MAPI PR_SENDER_NAME 속성
			ExtendedPropertyDefinition PR_SENDER_NAME = new ExtendedPropertyDefinition(3098, MapiPropertyType.String);

			// A sender matches when either the extended sender-name property or the Sender field
			// contains the text, so display-name and address forms are both tried.
			SearchFilter[] searchFilters = {
					new SearchFilter.ContainsSubstring(PR_SENDER_NAME, sender),
					new SearchFilter.ContainsSubstring(EmailMessageSchema.Sender, sender)
	 		};
			SearchFilter.SearchFilterCollection fcol = new SearchFilter.SearchFilterCollection(LogicalOperator.Or, searchFilters);
			sfList.add(fcol);
		}

		// prepare receivers
		if (StringUtils.isNotBlank(receiver)) {
			if (log.isInfoEnabled()) {
				log.info(new StringBuilder().append("Add SearchFilter for RECEIVER '").append(receiver).append("'").toString());
			}
			// Prepare Receivers
			SearchFilter[] searchFilters = { 
					new SearchFilter.ContainsSubstring(EmailMessageSchema.ToRecipients, receiver), //To
					new SearchFilter.ContainsSubstring(EmailMessageSchema.DisplayTo, receiver),
					new SearchFilter.ContainsSubstring(EmailMessageSchema.DisplayCc, receiver),
					new SearchFilter.ContainsSubstring(EmailMessageSchema.BccRecipients, receiver),  //BCC
					new SearchFilter.ContainsSubstring(EmailMessageSchema.CcRecipients, receiver) //CC
	 		};

			// Receiver text may appear in To, Cc or Bcc recipients or in the DisplayTo and
			// DisplayCc strings, so any one of the five matching is enough.
			SearchFilter.SearchFilterCollection fcol = new SearchFilter.SearchFilterCollection(LogicalOperator.Or, searchFilters);

			sfList.add(fcol);
		}

		// prepare Subject
		if (StringUtils.isNotBlank(condSubject)) {
			if (log.isInfoEnabled()) {
				log.info(new StringBuilder().append("Add SearchFilter for SUBJECT '").append(condSubject).append("'").toString());
			}
			// Subject and body are plain substring matches, so they add a single filter each
			// rather than a group.
			sfList.add(new SearchFilter.ContainsSubstring(ItemSchema.Subject, condSubject));
		}

		// prepare Body
		if (StringUtils.isNotBlank(condBody)) {
			if (log.isInfoEnabled()) {
				log.info(new StringBuilder().append("Add SearchFilter for BODY '").append(condBody).append("'").toString());
			}
			sfList.add(new SearchFilter.ContainsSubstring(ItemSchema.Body, condBody));
		}
		
		// add for collection of basic SearchFilters
		int basicTermSize = sfList.size();
		// Returning null here is the signal searchEmailInFolder turns into error -409.
		if (basicTermSize <= 0) {
			if (log.isWarnEnabled()) {
				log.warn("No basic SearchFilter is set. Can not execute to search.");
			}
			return null;
		}
		else if (basicTermSize == 1) {
			// without LogicalOperator.And/Or for non composite searchTerm
			filterCol.add(sfList.get(0));
		}
		else {
			// Logical Operator 지정
			if (StringUtils.isBlank(condEither)) {
				if (log.isInfoEnabled()) {
					log.info("Prepare Basic SearchFilter for AND ...");
				}
				// The inner collection groups the basic terms so that the size, read and date
				// bounds added later apply to the whole group, not to just one term.
				filterCol.add(new SearchFilter.SearchFilterCollection(LogicalOperator.And, sfList));
			}
			else {
				if (log.isInfoEnabled()) {
					log.info("Prepare Basic SearchFilter for OR ...");
				}
				filterCol.add(new SearchFilter.SearchFilterCollection(LogicalOperator.Or, sfList));
			}
		}

		// prepare Size
		if (StringUtils.isNotBlank(size)) {
			if (log.isInfoEnabled()) {
				log.info(new StringBuilder().append("Add SearchFilter for SIZE '").append(size).append("'").toString());
			}
			// Minimum size in bytes, inclusive. A non-numeric value throws NumberFormatException
			// out of this method, which the search reports as -499.
			filterCol.add(new SearchFilter.IsGreaterThanOrEqualTo(ItemSchema.Size, Integer.parseInt(size)));
		}

		// prepare Read Flag
		if (StringUtils.isNotBlank(read)) {
			if (log.isInfoEnabled()) {
				log.info(new StringBuilder().append("Add SearchFilter for READ '").append(read).append("'").toString());
			}
			// Only "Y" in any case selects read mail; any other non-blank value, such as "N" or
			// "x", selects unread mail.
			if ("Y".equalsIgnoreCase(read)) {
				filterCol.add(new SearchFilter.IsEqualTo(EmailMessageSchema.IsRead, true));
			}
			else {
				filterCol.add(new SearchFilter.IsEqualTo(EmailMessageSchema.IsRead, false));
			}
		}
		// prepare Date from
		if (StringUtils.isNotBlank(periodFrom)) {
			if (log.isInfoEnabled()) {
				log.info(new StringBuilder().append("Add SearchFilter for PERIOD-FROM '").append(periodFrom).append("'").toString());
			}
			Date date = getDate(periodFrom);
			if (date != null) {
				filterCol.add(new SearchFilter.IsGreaterThanOrEqualTo(ItemSchema.DateTimeReceived, date));
			}
		}
		// prepare Date to
		if (StringUtils.isNotBlank(periodTo)) {
			if (log.isInfoEnabled()) {
				log.info(new StringBuilder().append("Add SearchFilter for PERIOD-TO '").append(periodTo).append("'").toString());
			}
			// A periodTo that fails to parse is silently dropped, so the search runs with no upper
			// bound.
			Date date = getDate(periodTo);
			if (date != null) {
				// Both days are inclusive, and the bounds are added with AND to the basic terms.
				filterCol.add(new SearchFilter.IsLessThan(ItemSchema.DateTimeReceived, DateUtils.addDays(date, 1)));
			}
		}
		return filterCol;
	}

	/**
	 * Parses an eight-digit year-month-day string to a Date, returning null on any parse failure
	 * so that the caller omits that bound.
	 */
	private Date getDate(String date)
	{
		try {
			// A new formatter is made per call because SimpleDateFormat is not thread-safe. An
			// 8-digit year-month-day parses to midnight in the default time zone. Leniency is on
			// by default, so an out-of-range month or day rolls over rather than failing.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			// parse reads from the start of the string and ignores trailing text, so extra
			// characters after the eight digits do not cause a failure.
			return sdf.parse(date);
		}
		catch (Exception e) {
			// 형식이 맞지 않으면 조건에서 제외
			return null;
		}
	}

	/************************** GetMessage ************************************/
	/**
	 * uniqueId로 Email 반환
	 *
	 * @param folderName	folder name
	 * @param uniqueId		uniqueId of message
	 * @param seen			mark as read
	 * @return
	 * @throws MinkException
	 */
	public Message getMimeMessage(String folderName, String uniqueId, boolean seen)
	throws MinkException
	{
		if (log.isTraceEnabled()) {
			log.trace("EwsEmailService.getMimeMessage() is called.");
		}

		try 
		{
			// The id string is used exactly as given, with no "[ews-id]" prefix stripping, unlike
			// the update methods below.
			ItemId itemId = ItemId.getItemIdFromString(uniqueId);
			if(seen)
			{
				// 읽음 처리
				EmailMessage email = EmailMessage.bind(service, itemId, new PropertySet(BasePropertySet.IdOnly));
				// The read flag is written before the MIME content is fetched, so the message is
				// marked read even if the later MIME bind or parse fails.
				email.setIsRead(true);
				email.update(ConflictResolutionMode.AlwaysOverwrite);
			}

			// 메일 객체 바인딩
			EmailMessage emailMessage = EmailMessage.bind(service, itemId, new PropertySet(
					BasePropertySet.IdOnly, EmailMessageSchema.MimeContent));

			// MIME 형태로 메일을 읽어오기위한 객체 생성
			MimeContent mimeContent = emailMessage.getMimeContent();

			// 읽어온 메일을 byte[] 형식으로 변환
			byte[] mime = mimeContent.getContent();

			// byte[] 객체를 MimeMessage 객체로 변환
			MimeMessage mimeMessage = new MimeMessage(null, new ByteArrayInputStream(mime));

			// The MimeMessage is built with a null session and parsed fully from the raw MIME
			// bytes of the item.
			return mimeMessage;
		}
		catch (Exception e) 
		{
			String msg = new StringBuilder().append("Can not find email from folder ").append(folderName).toString();
			log.error(msg, e);
			throw new MinkException(-499, msg, e);
		}
	}

	/************************** Delete ************************************/
	/**
	 * uniqueIds로 Email 삭제(Deleted Items 폴더로 이동)
	 *
	 * @param folderName	folder name
	 * @param uniqueIds		uniqiueIds of messages
	 * @return
	 * @throws MinkException
	 */
	public String[] deleteEmailItems(String folderName, String[] uniqueIds) 
		throws MinkException
	{
		if (log.isTraceEnabled()) {
			log.trace("EwsEmailService.deleteEmailItems() is called.");
		}

		try
		{
			// getItemIds strips the "[ews-id]" prefix only when present, so both prefixed and bare
			// ids are accepted here.
			List<ItemId> itemIds = getItemIds(uniqueIds);

			// Delete Items from the group
			ServiceResponseCollection<ServiceResponse> responses = service.deleteItems(itemIds, 
					DeleteMode.MoveToDeletedItems,
					null, null);

			// 정상 삭제의 확인
			ServiceResult result = responses.getOverallResult();
			// Any overall result other than Success, including a partial failure, yields null
			// rather than an exception, and the caller can't tell which ids failed.
			if (result.compareTo(ServiceResult.Success) != 0) 
			{
				return null;
			}
			// The input ids are returned unchanged, prefixes included.
			return uniqueIds;
		}
		catch (Exception e) 
		{
			String msg = new StringBuilder().append("Can not delete emails from folder ").append(folderName).toString();
			log.error(msg, e);
			throw new MinkException(-499, msg, e);
		}
	}

	/************************** Move ************************************/
	/**
	 * uniqueIds로 Email 이동
	 *
	 * @param folderName	from folder name
	 * @param toFolderName  to folder path
	 * @param uniqueIds		Email uids
	 * @return
	 * @throws MinkException
	 */
	public String[] moveEmailItems(String folderName, String toFolderName, String[] uniqueIds) 
		throws MinkException
	{
		if (log.isTraceEnabled()) {
			log.trace("EwsEmailService.moveEmailItems() is called.");
		}

		try
		{
			// A blank destination path gives a null folder id, and a missing path segment throws
			// -499 from findFolder before any item moves.
			FolderId destinationFolderId = findFolder(toFolderName);
			ArrayList<String> results = new ArrayList<String>();
			for (String id : uniqueIds) 
			{
				// "[ews-id]" 접두어 제거
				ItemId itemId = ItemId.getItemIdFromString(id.substring(8));
				// Items are moved one call at a time, so if one move fails, the earlier ones stay
				// moved and the exception reports the whole batch as failed.
				Item movedItem = service.moveItem(itemId, destinationFolderId);
				// A moved item gets a new id in the destination, so the returned array holds the
				// new prefixed ids in input order, not the ids passed in.
				results.add(new StringBuilder().append("[ews-id]").append(movedItem.getId().getUniqueId()).toString());
			}
			
			return results.toArray(new String[results.size()]);
		}
		catch (Exception e) 
		{
			String msg = new StringBuilder()
						.append("Can not move emails from ").append(folderName)
						.append(" to ").append(toFolderName).toString();
			
			log.error(msg, e);
			throw new MinkException(-499, msg, e);
		}
	}

	/************************** Ews 공통 ************************************/
	/** get EWS ItemId List from client given uids. */
	private List<ItemId> getItemIds(String[] uniqueIds) throws Exception
	{
		ArrayList<ItemId> itemIds = new ArrayList<ItemId>();

		for (String id : uniqueIds) 
		{
			// The prefix is eight characters long, which is why the substring starts at index 8.
			if (id.startsWith("[ews-id]"))
				id = id.substring(8);
			ItemId itemId = ItemId.getItemIdFromString(id);
			itemIds.add(itemId);
		}

		return itemIds;
	}

	/**
	 * uniqueId로 Email 중요도 변경
	 *
	 * @param folderName	folder name
	 * @param uids			uniqueIds of messages
	 * @param importance	flag
	 * @return
	 * @throws MinkException
	 */
	public String[] changeEmailImportance(String folderName, String[] uids, boolean importance) 
		throws MinkException
	{
		if (log.isTraceEnabled()) {
			log.trace("EwsEmailService.changeEmailImportance() is called.");
		}

		try 
		{
			for (String id : uids) 
			{
				// "[ews-id]" 접두어 제거
				ItemId itemId = ItemId.getItemIdFromString(id.substring(8));
				// Binding with IdOnly skips loading the message's other properties, since only
				// importance is written.
				EmailMessage email = EmailMessage.bind(service, itemId, new PropertySet(BasePropertySet.IdOnly));
				// true sets High and false sets Normal, so Low importance is never written by this
				// method.
				if(importance)
					email.setImportance(Importance.High);
				else
					email.setImportance(Importance.Normal);
				email.update(ConflictResolutionMode.AlwaysOverwrite);
			}
			// Returns the input ids unchanged; a failure partway leaves the earlier items updated
			// and reports -499.
			return uids;
		}
		catch (Exception e) 
		{
			String msg = new StringBuilder().append("Can not change importance from folder ").append(folderName).toString();
			log.error(msg, e);
			throw new MinkException(-499, msg, e);
		}
	}

	/**
	 * uniqueId로 Email 읽기옵션(Read/Unread) 변경
	 *
	 * @param folderName	folder name
	 * @param uids			uniqueIds of messages
	 * @param value			read flag
	 * @return
	 * @throws MinkException
	 */
	public String[] setIsRead(String folderName, String[] uids, boolean value) 
		throws MinkException
	{
		if (log.isTraceEnabled()) {
			log.trace("EwsEmailService.setIsRead() is called.");
		}

		try 
		{
			for (String id : uids) 
			{
				// "[ews-id]" 접두어 제거
				ItemId itemId = ItemId.getItemIdFromString(id.substring(8));
				
				// Binding with IdOnly skips loading the message's other properties, since only the
				// read flag is written back.
				EmailMessage email = EmailMessage.bind(service, itemId, new PropertySet(BasePropertySet.IdOnly));
				email.setIsRead(value);
				email.update(ConflictResolutionMode.AlwaysOverwrite);
			}
			// Returns the input ids unchanged; if one update fails, earlier ones stay applied and
			// the whole call reports -499.
			return uids;
		}
		catch (Exception e)
		{
			String msg = new StringBuilder().append("Can not set read option from folder ").append(folderName).toString();
			log.error(msg, e);
			throw new MinkException(-499, msg, e);
		}
	}

	public String[] getWellKnownFolderNames()
	throws MinkException
	{
		try {
			// Index 0 holds the Sent Items display name and index 1 the Deleted Items display
			// name, each read from the server.
			String[] folderNames = new String[2];
			folderNames[0] = getWellKnownFolderName(WellKnownFolderName.SentItems);
			folderNames[1] = getWellKnownFolderName(WellKnownFolderName.DeletedItems);
			return folderNames;
		}
		catch (Exception e) {
			String msg = "Can not read WellKnownFolderNames.";
			log.error(msg, e);
			throw new MinkException(-499, msg, e);
		}
	}

	public String getWellKnownFolderName(WellKnownFolderName wellKnownFolderName)
	throws MinkException
	{
		try {
			// Returns the mailbox's display name for the well-known folder, which may differ from
			// its English name, and failures are wrapped as -499.
			Folder folder = Folder.bind(service, wellKnownFolderName);
			return folder.getDisplayName();
		}
		catch (Exception e) {
			String msg = new StringBuilder().append("Can not read WellKnownFolderName - ").append(wellKnownFolderName).toString();
			log.error(msg, e);
			throw new MinkException(-499, msg, e);
		}
	}

	public String getSentItemsFolderName()
	throws MinkException
	{
		// Convenience wrapper returning the display name of the Sent Items folder, as read from
		// the server.
		return getWellKnownFolderName(WellKnownFolderName.SentItems);
	}

	public String getDeletedItemsFolderName()
	throws MinkException
	{
		return getWellKnownFolderName(WellKnownFolderName.DeletedItems);
	}

}
