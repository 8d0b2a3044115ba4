package com.lanratra.mink.email.server;

import com.sun.mail.imap.IMAPFolder;
import com.lanratra.mink.commons.MinkTotalConstants;
import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.core.protocol.Attachment;
import com.lanratra.mink.dao.dto.EmailAccount;
import com.lanratra.mink.email.contents.EmailItem;
import com.lanratra.mink.email.contents.FolderInfo;
import com.lanratra.mink.email.util.MailConfig;
import com.lanratra.mink.email.util.MailDefine;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Store;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.search.AndTerm;
import javax.mail.search.BodyTerm;
import javax.mail.search.FlagTerm;
import javax.mail.search.FromStringTerm;
import javax.mail.search.FromTerm;
import javax.mail.search.OrTerm;
import javax.mail.search.ReceivedDateTerm;
import javax.mail.search.RecipientStringTerm;
import javax.mail.search.RecipientTerm;
import javax.mail.search.SearchTerm;
import javax.mail.search.SizeTerm;
import javax.mail.search.SubjectTerm;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance works on the single account and store held in its fields. The store must be
 * connected before any folder method is called, because getFolder and openFolder are reached
 * through it.
 */
public abstract class MinkMailServer implements MinkTotalConstants, MailDefine {

	private Logger log = LoggerFactory.getLogger(MinkMailServer.class);

	private Logger connLog = LoggerFactory.getLogger("javamailLog");

	protected MailConfig config = null;

	private EmailAccount account = null;

	private Store store = null;

	/** 해당 폴더에 설정된 flag 수정 */
	public String[] setEmailUserFlagInFolder(String folderName, String[] uids,
			String uidValidity, String flag, boolean set)
					throws MinkException {
		if (log.isTraceEnabled()) {
			log.trace("MinkMailServer.setEmailUserFlagInFolder() is called.");
		}
		// 프로토콜 확인
		String protocol = account.getProtocol();
		// A missing protocol returns an empty array rather than throwing. The other folder methods
		// below behave the same way.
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
			Flags userFlag = new Flags(flag);
			// UIDs that resolved to no message are skipped. The result lists only the UIDs whose
			// flag was changed.
			for (Message message : messages) {
				if (message == null) {
					continue;
				}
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
			throw new MinkException(-499, msg, e);
		} finally {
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
			folder = openFolder(folderName, true);
			checkUidValidity(uidValidity, protocol, folder);
			Message[] messages = getMailMessages(folder, uids);

			ArrayList<String> results = new ArrayList<String>();
			Flags userFlag = new Flags(flag);
			for (Message message : messages) {
				if (message == null) {
					continue;
				}
				// Only messages carrying the given user flag are returned, identified by UID.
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
			throw new MinkException(-499, msg, e);
		} finally {
			closeFolder(folder, true);
		}
	}

	/** 해당 폴더에 있는 메일 flag 정보 */
	public String[] getEmailFlagsInFolder(String folderName, String[] uids,
			String uidValidity) throws MinkException {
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
			// This is read once per folder, because it tells whether the folder can store user
			// flags permanently at all.
			boolean hasFolderUserFlag = folder.getPermanentFlags()
					.contains(Flags.Flag.USER);
			for (Message m : messages) {
				if (m == null) {
					continue;
				}
				// Each message yields one line of the form "ANSWERED:false, DELETED:false, ...,
				// hasFolderUserFlag:true, UserFlags:a;b". The UserFlags part is present only when
				// the message has user flags.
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
				results.add(sb.toString());
			}
			return results.toArray(new String[0]);
		} catch (MinkException me) {
			throw me;
		} catch (Exception e) {
			String msg = "Can not read email flags. ";
			log.error(msg, e);
			throw new MinkException(-499, msg, e);
		} finally {
			closeFolder(folder, true);
		}
	}

	/** 해당 폴더에 있는 메일 상태 체크 (삭제, 읽음, 플래그) */
	public String[] checkEmailStatusInFolder(String folderName, String[] uids,
			String uidValidity) throws MinkException {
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
			String result = null;
			// This relies on messages being index-aligned with uids and no longer than it. A UID
			// with no message is reported as deleted, unread and unflagged, for example
			// "123,Y,N,N".
			for (int i = 0; i < messages.length; i++) {
				if (messages[i] == null) {
					result = new StringBuilder().append(uids[i].trim())
							.append(",Y,N,N").toString();
				} else {
					// Each entry has the form "uid,deleted,seen,flagged", for example "123,N,Y,N".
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
			throw new MinkException(-499, msg, e);
		} finally {
			closeFolder(folder, false);
		}
	}

	/** 해당 폴더의 정보 읽음 (전체수, 안읽음수) */
	public FolderInfo getMessageCountInFolder(String folderName)
			throws MinkException {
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

		if (log.isTraceEnabled()) {
			log.trace("MinkMailServer.getMessageCountInFolder() is called.");
		}
		FolderInfo folderInfo = new FolderInfo();
		folderInfo.setFolderName(folderName);
		Folder folder = null;
		try {
			folder = store.getFolder(folderName);
			if (!folder.exists()) {
				String msg = new StringBuilder().append(folderName).append(" is not exists.").toString();
				log.error(msg);
				throw new MinkException(-499, msg);
			}
		} catch (MessagingException me) {
			String msg = new StringBuilder().append("Can't connect to folder - ").append(folderName).toString();
			log.error(msg, me);
			throw new MinkException(-499, msg, me);
		}

		// 개수 읽기전 폴더 오픈 결정
		if (config.isOpenBeforeMessageCount() || StringUtils.isNotBlank(extra)) {
			try {
				folder.open(Folder.READ_ONLY);
				if (connLog.isInfoEnabled()) {
					connLog.info("[FOLDER] opened - {}", folder);
				}
			} catch (MessagingException me) {
				String msg = new StringBuilder().append("Can't open folder - ").append(folderName).toString();
				log.error(msg, me);
				throw new MinkException(-499, msg, me);
			}
		}
		try {
			int messageCount = folder.getMessageCount();
			int unreadCount = folder.getUnreadMessageCount();

			folderInfo.setMessageCount(messageCount);
			folderInfo.setUnreadCount(unreadCount);
			folderInfo.setSeparator(folder.getSeparator());
			// UID validity is only available from IMAP folders. For other folders it stays unset.
			if (folder instanceof IMAPFolder) {
				folderInfo.setUidValidity(((IMAPFolder)folder).getUIDValidity());
			}

			if (StringUtils.isNotBlank(extra)) {
				SearchTerm attachedTerm = getAttachedMsgsTerm();
				Message[] attachedMsgs = searchFolder(folder, attachedTerm);
				folderInfo.setAttachedMsgs(attachedMsgs == null ? 0 : attachedMsgs.length);

				SearchTerm importantTerm = getImportantMsgsTerm();
				Message[] importantMsgs = searchFolder(folder, importantTerm);
				folderInfo.setImportantMsgs(importantMsgs == null ? 0 : importantMsgs.length);
			}

			return folderInfo;
		} catch (MessagingException me) {
			String msg = new StringBuilder().append("Can't get message count from folder ").append(folderName).toString();
			log.error(msg, me);
			throw new MinkException(-499,	msg, me);
		} finally {
			// 오픈한 경우 폴더 닫기
			if (config.isOpenBeforeMessageCount() || StringUtils.isNotBlank(extra)) {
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
		if (log.isTraceEnabled()) {
			log.trace("MinkMailServer.searchEmailInFolder() is called.");
		}

		List<EmailItem> searchResults = new ArrayList<EmailItem>();		
		try {
			// 검색조건 생성
			SearchTerm searchTerm = constructSearchTerm(sender,
					receiver, subject, keywordInclude, size, read, periodFrom,
					periodTo, keyword);
			if (searchTerm == null) {
				String msg = "No SearchTerm is prepared.";
				log.error(msg);
				throw new MinkException(-409, msg);
			}

			// 폴더 지정 없는 경우 - INBOX 대상 설정
			if (StringUtils.isBlank(folderName)) {
				// A blank folder name searches INBOX.
				folderName = "INBOX";
			}

			searchResults = searchFolder(folderName, searchTerm, page, rows, false);
		} catch (MinkException me) {
			throw me;
		} catch (Exception e) {
			String msg = new StringBuilder().append("Can't search email from folder ").append(folderName).toString();
			log.error(msg, e);
			throw new MinkException(-499,	msg, e);
		}
		return searchResults;
	}

	/** 검색조건 생성 */
	private SearchTerm constructSearchTerm(String sender, String receiver,
			String subject, String keywordInclude, String size, String read,
			String periodFrom, String periodTo, String keyword) {
		if (log.isInfoEnabled()) {
			log.info("Creating search condition...");
		}
		// 기본검색 조건
		List<SearchTerm> basicTermArray = new ArrayList<SearchTerm>();
		if (StringUtils.isNotBlank(sender)) {
			FromStringTerm term = new FromStringTerm(sender);
			try {
				// InternetAddress throws for text that is not a parsable address. In that case
				// only the substring match is used, so partial names still search.
				FromTerm term1 = new FromTerm(new InternetAddress(sender));
				basicTermArray.add(new OrTerm(new SearchTerm[] { term1, term }));
			} catch (AddressException e) {
				basicTermArray.add(term); // filter by sender as string
				if (log.isInfoEnabled()) {
					log.info(new StringBuilder().append(sender).append(
							"is not an InternetAddress type. Use AddressStringTerm only.").toString());
				}
			}
		}
		if (StringUtils.isNotBlank(receiver)) {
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
				// Each recipient type matches either the exact address or the substring, and the
				// three types are ORed. A hit in To, Cc or Bcc is enough.
				recipientTerm = new OrTerm(new SearchTerm[] {
						new OrTerm(new SearchTerm[] { term3, term }),
						new OrTerm(new SearchTerm[] { term4, term1 }),
						new OrTerm(new SearchTerm[] { term5, term2 }) });
			} catch (AddressException e) {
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
		// With no sender, receiver, subject or body condition, null is returned even when size,
		// read or period are given. The caller then fails with -409.
		if (basicTermSize <= 0) {
			return null;
		}

		SearchTerm basicTerm = null;
		// A non-blank keyword changes how the basic conditions combine, from requiring all of them
		// to requiring any of them. The extra conditions are still ANDed on top.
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
			try {
				// A size that is not an integer is logged and dropped, so the search runs without
				// a size limit. A valid value matches messages at least that many bytes.
				int nSize = Integer.parseInt(size);
				SizeTerm sizeTerm = new SizeTerm(javax.mail.search.SizeTerm.GE, nSize);
				exTermArray.add(sizeTerm);
			} catch (Exception e) {
				log.error(new StringBuilder().append("Invalid size to check email message size ").append(size).toString(), e);
			}
		}

		// 읽음
		if (StringUtils.isNotBlank(read)) {
			Flags flags = new Flags(Flags.Flag.SEEN);
			// Only "true" or "y", ignoring case, selects read mail. Any other non-blank value
			// filters for unread mail.
			boolean seen = "true".equalsIgnoreCase(read)
					|| "y".equalsIgnoreCase(read);
			FlagTerm flagTerm = new FlagTerm(flags, seen);
			exTermArray.add(flagTerm);
		}

		// 기간
		AndTerm receivedPeriodTerm = null;
		ReceivedDateTerm receivedFrom = null;
		ReceivedDateTerm receivedTo = null;

		if (StringUtils.isNotBlank(periodFrom)) {
			try {
				// A new formatter is built on each call because SimpleDateFormat is not
				// thread-safe. It parses in the default time zone and is lenient by default. An
				// unparsable date is logged and that bound is simply omitted.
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
		// Both bounds are inclusive. If only one date parses, the search is open-ended on the
		// other side.
		if (receivedFrom != null && receivedTo != null) {
			receivedPeriodTerm = new AndTerm(receivedFrom, receivedTo);
		}
		if (receivedPeriodTerm != null) {
			exTermArray.add(receivedPeriodTerm);
		} else if (receivedFrom != null) {
			exTermArray.add(receivedFrom);
		} else if (receivedTo != null) {
			exTermArray.add(receivedTo);
		}
		
		// 추가검색조건 생성
		int exTermSize = exTermArray.size();
		if (exTermSize <= 0) {
			return basicTerm;
		}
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
		Folder folder = null;
		try {
			// 프로토콜 확인
			String protocol = account.getProtocol();
			// A missing protocol yields null instead of an exception.
			if (protocol == null) {
				log.error("Invalid protocol configuration.");
				return null;
			} else {
				protocol = protocol.toLowerCase();
			}

			// 기본값
			long uidValidity = -1L;
			folder = openFolder(folderName, true);
			if ("imap".equals(protocol)) {
				uidValidity = ((IMAPFolder)folder).getUIDValidity();
			}

			// 메세지 검색
			Message[] messages = searchFolder(folder, searchTerm);
			// No matches returns null, not an empty list. searchEmailInFolder passes that null on
			// to its caller.
			if (messages == null || messages.length <= 0) {
				return null;
			}

			// 페이징 처리
			List<EmailItem> results = listPagedSearchResult(messages, page, rows,
					folder, protocol, folderName, uidValidity, onlyAttached, searchType);

			// 첨부/중요 메일 검색: 결과가 10건 미만이면 다음 페이지 추가
			if (results != null && (onlyAttached || "listImportantEmailInFolder".equals(searchType))) {
				// Attachment and important filtering can leave a page short, so later pages are
				// appended until 10 items exist or the pages run out. This only happens when rows
				// exceeds 10. The loop ends because page keeps growing until listPagedSearchResult
				// returns null.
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
					EmailItem pageItem = new EmailItem();
					// The uidValidity field of this marker item carries the last page read, not a
					// UID validity. Callers recognise the item by its subject, and it is always
					// inserted at index 0.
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
		int total = messages == null ? 0 : messages.length;
		// 검색결과 페이징
		// 페이징 1단계 (시작점 알아내기)
		int start = total - (page - 1) * rows;
		// 페이징 2단계 (종료점 알아내기: 종료점이 1보다 크면 다음페이지 존재)
		int end = start - rows + 1;
		boolean more = end > 1;
		end = Math.max(end, 1) - 1;
		boolean readAttach = config.isReadAttachYn();

		// A page past the oldest message leaves start at or below end. Null is returned here
		// rather than an empty list, and the caller's extra-page loop stops on that null.
		if (start <= end) {
			return null;
		}

		// 해당 페이지 구간 값만들기 - 프리패치
		ArrayList<Message> resultList = new ArrayList<Message>();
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
		for (Message m : resultMessages) {
			try {
				uid = getUid(folder, m);
				item = convertMessageToEmailItem(m, folderName, uid, uidValidity, readAttach, more, total);
			} catch (Exception e) {
				log.error("Can not convert Message to EmailItem.", e);
				continue;
			}
			// Both filters apply at once. onlyAttached keeps only messages with attachments, and
			// the important search type keeps only flagged ones.
			if ((!onlyAttached || item.isContainAttach())
					&& (!"listImportantEmailInFolder".equals(searchType) || item.isFlagged())) {
				results.add(item);
			}
		}

		// The cache count is only managed when caching is on and this page produced items.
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
		return sendEmail(from, to, cc, bcc, subject, body, type, folderName
				, uid, uidValidity, attachments, fattachs, compCd, null);
	}

	/** 이메일 전송 */
	public String sendEmail(String from, String to, String cc, String bcc,
			String subject, String body, String type, String folderName,
			String uid, String uidValidity, Attachment[] attachments,
			String fattachs, String compCd, String importance)
					throws MinkException {
		return sendEmail(from, to, cc, bcc,	subject, body, type, folderName,
				uid, uidValidity, attachments, fattachs, compCd, null, null);
	}
}
