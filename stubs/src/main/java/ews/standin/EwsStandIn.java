/*
 * Stand-in for a Microsoft Exchange server's EWS endpoint (no registry serves an Exchange server).
 * A small SOAP server on a loopback port (JDK HttpServer) that answers the EWS operations the
 * ews-java-api client sends for the mail and calendar jobs: GetFolder, FindFolder, CreateFolder,
 * UpdateFolder, DeleteFolder, EmptyFolder, FindItem (restrictions, sort, paging, calendar view),
 * GetItem (MIME content too), CreateItem (messages, calendar items, reply/forward and meeting
 * responses), UpdateItem, MoveItem, DeleteItem, SendItem, CreateAttachment, GetAttachment and
 * DeleteAttachment. Every answer is computed from an in-memory mailbox per user; a message sent
 * to a user of this stand-in is delivered to that user's Inbox. Requests must carry HTTP Basic
 * credentials of a user added with addUser; any other answer is 401.
 */
package ews.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import javax.activation.DataHandler;
import javax.mail.Message.RecipientType;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EwsStandIn {

	static final String M = "http://schemas.microsoft.com/exchange/services/2006/messages";
	static final String T = "http://schemas.microsoft.com/exchange/services/2006/types";

	/** An address with an optional display name. */
	static class Address {
		String name;
		String email;

		Address(String name, String email) {
			this.name = name;
			this.email = email;
		}

		public String toString() {
			return name == null || name.isEmpty() ? email : name + " <" + email + ">";
		}
	}

	static class Attach {
		String id;
		String name;
		String contentType;
		String contentId;
		boolean inline;
		byte[] content;
	}

	static class Folder {
		String id;
		String distinguished;
		String displayName;
		String folderClass;
		Folder parent;
		Box box;
	}

	static class Item {
		String id;
		int version;
		String kind = "Message"; // Message, CalendarItem, MeetingRequest
		String itemClass = "IPM.Note";
		Folder folder;
		String subject = "";
		String body = "";
		String bodyType = "Text";
		String importance = "Normal";
		boolean read;
		Address from;
		Address sender;
		List<Address> to = new ArrayList<Address>();
		List<Address> cc = new ArrayList<Address>();
		List<Address> bcc = new ArrayList<Address>();
		List<Address> replyTo = new ArrayList<Address>();
		String messageId;
		Date received = new Date();
		Date sent = new Date();
		List<Attach> attachs = new ArrayList<Attach>();
		// calendar
		Date start;
		Date end;
		String location = "";
		boolean allDay;
		List<Address> optional = new ArrayList<Address>();

		/**
		 * Size here is the subject and body character counts plus the attachment bytes, so a
		 * 5-character subject, a 10-character body and a 100-byte attachment give 115; Exchange
		 * reports the stored message size.
		 */
		int size() {
			int size = subject.length() + body.length();
			for (Attach a : attachs) size += a.content.length;
			return size;
		}
	}

	/** One user's mailbox. */
	class Box {
		String login;
		String password;
		Address owner;
		List<Folder> folders = new ArrayList<Folder>();

		Folder wellKnown(String name) {
			for (Folder f : folders) {
				if (name.equalsIgnoreCase(f.distinguished)) return f;
			}
			return null;
		}
	}

	private final HttpServer server;
	private final List<Box> boxes = new ArrayList<Box>();
	private final Map<String, Folder> folders = new LinkedHashMap<String, Folder>();
	private final Map<String, Item> items = new LinkedHashMap<String, Item>();
	private final AtomicLong seq = new AtomicLong(1000);

	private EwsStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/EWS/Exchange.asmx", this::handle);
	}

	/** Starts a stand-in on a free loopback port. */
	public static EwsStandIn start() throws IOException {
		EwsStandIn s = new EwsStandIn();
		s.server.start();
		return s;
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/EWS/Exchange.asmx";
	}

	public void stop() {
		server.stop(0);
	}

	/** Adds a user (login, password, SMTP address) with an empty mailbox. */
	public synchronized void addUser(String login, String password, String emailAddress) {
		Box box = new Box();
		box.login = login;
		box.password = password;
		box.owner = new Address(login, emailAddress);
		boxes.add(box);
		Folder root = folder(box, null, "root", "", null);
		Folder top = folder(box, root, "msgfolderroot", "Top of Information Store", null);
		folder(box, top, "inbox", "Inbox", "IPF.Note");
		folder(box, top, "drafts", "Drafts", "IPF.Note");
		folder(box, top, "sentitems", "Sent Items", "IPF.Note");
		folder(box, top, "deleteditems", "Deleted Items", "IPF.Note");
		folder(box, top, "outbox", "Outbox", "IPF.Note");
		folder(box, top, "junkemail", "Junk E-mail", "IPF.Note");
		folder(box, top, "calendar", "Calendar", "IPF.Appointment");
		folder(box, top, "contacts", "Contacts", "IPF.Contact");
		folder(box, top, "tasks", "Tasks", "IPF.Task");
	}

	private Folder folder(Box box, Folder parent, String distinguished, String name, String folderClass) {
		Folder f = new Folder();
		f.id = "F" + seq.incrementAndGet();
		f.distinguished = distinguished;
		f.displayName = name;
		f.folderClass = folderClass;
		f.parent = parent;
		f.box = box;
		box.folders.add(f);
		folders.put(f.id, f);
		return f;
	}

	// ---------------------------------------------------------------- HTTP and SOAP

	private void handle(HttpExchange ex) throws IOException {
		byte[] request;
		try (InputStream in = ex.getRequestBody()) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) bos.write(buf, 0, n);
			request = bos.toByteArray();
		}
		Box box = authenticate(ex.getRequestHeaders().getFirst("Authorization"));
		if (box == null) {
			ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"EWS\"");
			ex.sendResponseHeaders(401, -1);
			ex.close();
			return;
		}
		byte[] answer;
		int status = 200;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			Element envelope = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(request)).getDocumentElement();
			// Only the first Body child is read; SOAP headers such as ExchangeImpersonation and
			// TimeZoneContext are never looked at in this stub, unlike Exchange, which honours
			// them.
			Element op = first(child(envelope, "Body"));
			StringBuilder sb = new StringBuilder();
			synchronized (this) {
				operation(box, op, sb);
			}
			answer = envelope("<m:" + op.getLocalName() + "Response xmlns:m=\"" + M + "\" xmlns:t=\"" + T + "\"><m:ResponseMessages>"
					+ sb + "</m:ResponseMessages></m:" + op.getLocalName() + "Response>");
		} catch (Exception e) {
			status = 500;
			answer = envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>" + esc(String.valueOf(e)) + "</faultstring></s:Fault>");
		}
		ex.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(status, answer.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(answer);
		}
	}

	private byte[] envelope(String body) {
		// The reported version is always Exchange2010_SP2, whatever RequestServerVersion asked
		// for; Exchange reports its own build.
		return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Header>"
				+ "<h:ServerVersionInfo MajorVersion=\"14\" MinorVersion=\"3\" MajorBuildNumber=\"0\" MinorBuildNumber=\"0\" Version=\"Exchange2010_SP2\" xmlns:h=\"" + T + "\"/>"
				+ "</s:Header><s:Body>" + body + "</s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Only Basic credentials are checked in this stub, matching the login or SMTP address after
	 * any backslash-separated domain; Exchange also offers NTLM and Negotiate.
	 */
	private synchronized Box authenticate(String header) {
		if (header == null || !header.startsWith("Basic ")) return null;
		String[] userPw = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
		String user = userPw[0].substring(userPw[0].indexOf('\\') + 1);
		for (Box b : boxes) {
			if ((user.equalsIgnoreCase(b.login) || user.equalsIgnoreCase(b.owner.email)) && userPw.length == 2 && b.password.equals(userPw[1])) {
				return b;
			}
		}
		return null;
	}

	/** A failed response message of an operation. */
	static class EwsError extends Exception {
		final String code;

		EwsError(String code, String text) {
			super(text);
			this.code = code;
		}
	}

	private void operation(Box box, Element op, StringBuilder sb) throws Exception {
		String name = op.getLocalName();
		List<Element> targets = new ArrayList<Element>();
		if (child(op, "FolderIds") != null) targets.addAll(elements(child(op, "FolderIds")));
		else if (child(op, "ItemIds") != null) targets.addAll(elements(child(op, "ItemIds")));
		else if (child(op, "ItemChanges") != null) targets.addAll(elements(child(op, "ItemChanges")));
		else if (child(op, "FolderChanges") != null) targets.addAll(elements(child(op, "FolderChanges")));
		else if (child(op, "AttachmentIds") != null) targets.addAll(elements(child(op, "AttachmentIds")));
		else if (child(op, "Attachments") != null) targets.addAll(elements(child(op, "Attachments")));
		else if (child(op, "Folders") != null) targets.addAll(elements(child(op, "Folders")));
		else if (child(op, "Items") != null) targets.addAll(elements(child(op, "Items")));
		else targets.add(op);
		for (Element target : targets) {
			StringBuilder out = new StringBuilder();
			try {
				one(box, op, target, out);
				sb.append("<m:").append(name).append("ResponseMessage ResponseClass=\"Success\"><m:ResponseCode>NoError</m:ResponseCode>")
				.append(out).append("</m:").append(name).append("ResponseMessage>");
			} catch (EwsError e) {
				sb.append("<m:").append(name).append("ResponseMessage ResponseClass=\"Error\"><m:MessageText>").append(esc(e.getMessage()))
				.append("</m:MessageText><m:ResponseCode>").append(e.code).append("</m:ResponseCode><m:DescriptiveLinkKey>0</m:DescriptiveLinkKey></m:")
				.append(name).append("ResponseMessage>");
			}
		}
	}

	private void one(Box box, Element op, Element target, StringBuilder out) throws Exception {
		String name = op.getLocalName();
		if ("GetFolder".equals(name)) {
			out.append("<m:Folders>");
			writeFolder(resolveFolder(box, target), out);
			out.append("</m:Folders>");
		} else if ("FindFolder".equals(name)) {
			findFolder(box, op, out);
		} else if ("CreateFolder".equals(name)) {
			Folder parent = resolveFolder(box, first(child(op, "ParentFolderId")));
			String displayName = text(target, "DisplayName");
			for (Folder f : parent.box.folders) {
				if (f.parent == parent && f.displayName.equalsIgnoreCase(displayName)) throw new EwsError("ErrorFolderExists", "A folder with the specified name already exists.");
			}
			Folder f = folder(parent.box, parent, null, displayName, text(target, "FolderClass"));
			out.append("<m:Folders><t:Folder>").append(folderId(f)).append("</t:Folder></m:Folders>");
		} else if ("UpdateFolder".equals(name)) {
			Folder f = resolveFolder(box, first(target));
			// Only a DisplayName inside an update's Folder element is applied, whatever the update
			// kind; every other folder property change is dropped in this stub, unlike Exchange.
			for (Element set : elements(child(target, "Updates"))) {
				Element value = child(set, "Folder");
				if (value != null && text(value, "DisplayName") != null) f.displayName = text(value, "DisplayName");
			}
			out.append("<m:Folders><t:Folder>").append(folderId(f)).append("</t:Folder></m:Folders>");
		} else if ("DeleteFolder".equals(name)) {
			Folder f = resolveFolder(box, target);
			if (f.distinguished != null) throw new EwsError("ErrorDeleteDistinguishedFolder", "Distinguished folders cannot be deleted.");
			// The folder and its whole subtree are removed outright, whatever DeleteType asks;
			// Exchange can move a deleted folder to Deleted Items or keep it recoverable.
			for (Folder sub : subtree(f)) removeFolder(sub);
		} else if ("EmptyFolder".equals(name)) {
			Folder f = resolveFolder(box, target);
			boolean subFolders = "true".equalsIgnoreCase(op.getAttribute("DeleteSubFolders"));
			for (Folder sub : subtree(f)) {
				// Items are removed outright whatever DeleteType asks, unlike Exchange.
				if (sub == f) itemsOf(f).forEach(i -> items.remove(i.id));
				else if (subFolders) removeFolder(sub);
			}
		} else if ("FindItem".equals(name)) {
			findItem(box, op, out);
		} else if ("GetItem".equals(name)) {
			// MimeContent is written only when AdditionalProperties names item:MimeContent; the
			// ItemShape IncludeMimeContent flag, which Exchange honours, is ignored here.
			boolean mime = hasField(child(op, "ItemShape"), "item:MimeContent");
			out.append("<m:Items>");
			writeItem(resolveItem(target), out, mime);
			out.append("</m:Items>");
		} else if ("CreateItem".equals(name)) {
			createItem(box, op, target, out);
		} else if ("UpdateItem".equals(name)) {
			Item item = resolveItem(first(target));
			for (Element update : elements(child(target, "Updates"))) {
				Element value = child(update, item.kind);
				if (value == null) value = child(update, "Message");
				if (value == null) value = child(update, "Item");
				// Only SetItemField updates are applied, and AppendToItemField and DeleteItemField
				// do nothing. The request's change key and ConflictResolution are never compared,
				// so the answer always reports zero conflicts, unlike Exchange.
				if (value != null && "SetItemField".equals(update.getLocalName())) readItem(value, item);
			}
			item.version++;
			if ("SendAndSaveCopy".equals(op.getAttribute("MessageDisposition"))) {
				send(box, item, resolveFolder(box, first(child(op, "SavedItemFolderId")), "sentitems"));
			}
			out.append("<m:Items><t:").append(item.kind).append('>').append(itemId(item)).append("</t:").append(item.kind)
			.append("></m:Items><m:ConflictResults><t:Count>0</t:Count></m:ConflictResults>");
		} else if ("MoveItem".equals(name)) {
			Item item = resolveItem(target);
			// The moved item keeps its id and change key in this stub, and a folder of another
			// mailbox is accepted without a permission check; Exchange gives a moved item a new
			// id.
			item.folder = resolveFolder(box, first(child(op, "ToFolderId")));
			out.append("<m:Items><t:").append(item.kind).append('>').append(itemId(item)).append("</t:").append(item.kind).append("></m:Items>");
		} else if ("DeleteItem".equals(name)) {
			Item item = resolveItem(target);
			Folder trash = item.folder.box.wellKnown("deleteditems");
			// HardDelete and SoftDelete both drop the item at once and leave nothing recoverable,
			// unlike Exchange's soft delete.
			if ("MoveToDeletedItems".equals(op.getAttribute("DeleteType")) && item.folder != trash) item.folder = trash;
			else items.remove(item.id);
		} else if ("SendItem".equals(name)) {
			Item item = resolveItem(target);
			Folder saveTo = "false".equalsIgnoreCase(op.getAttribute("SaveItemToFolder")) ? null
					: resolveFolder(box, first(child(op, "SavedItemFolderId")), "sentitems");
			send(box, item, saveTo);
		} else if ("CreateAttachment".equals(name)) {
			Item item = resolveItem(child(op, "ParentItemId"));
			Attach a = new Attach();
			a.id = "A" + seq.incrementAndGet();
			// Each attachment element is kept as a file attachment, so an ItemAttachment is stored
			// as a file with no content in this stub; Exchange keeps the attached item.
			a.name = text(target, "Name");
			a.contentType = text(target, "ContentType");
			a.contentId = text(target, "ContentId");
			a.inline = "true".equalsIgnoreCase(text(target, "IsInline"));
			String content = text(target, "Content");
			a.content = content == null ? new byte[0] : Base64.getMimeDecoder().decode(content);
			item.attachs.add(a);
			item.version++;
			out.append("<m:Attachments><t:FileAttachment><t:AttachmentId Id=\"").append(a.id).append("\" RootItemId=\"").append(item.id)
			.append("\" RootItemChangeKey=\"").append(changeKey(item)).append("\"/></t:FileAttachment></m:Attachments>");
		} else if ("GetAttachment".equals(name)) {
			String id = target.getAttribute("Id");
			// Attachments are searched in every mailbox with no access check, here and in
			// DeleteAttachment below, and are always answered as FileAttachment; Exchange checks
			// the caller's rights.
			for (Item item : items.values()) {
				for (Attach a : item.attachs) {
					if (a.id.equals(id)) {
						out.append("<m:Attachments><t:FileAttachment>");
						writeAttach(a, out);
						out.append("<t:Content>").append(Base64.getEncoder().encodeToString(a.content)).append("</t:Content></t:FileAttachment></m:Attachments>");
						return;
					}
				}
			}
			throw new EwsError("ErrorItemNotFound", "The attachment was not found.");
		} else if ("DeleteAttachment".equals(name)) {
			String id = target.getAttribute("Id");
			for (Item item : items.values()) {
				for (Attach a : item.attachs) {
					if (a.id.equals(id)) {
						item.attachs.remove(a);
						item.version++;
						out.append("<m:RootItemId RootItemId=\"").append(item.id).append("\" RootItemChangeKey=\"").append(changeKey(item)).append("\"/>");
						return;
					}
				}
			}
			throw new EwsError("ErrorItemNotFound", "The attachment was not found.");
		} else {
			// Any other operation, such as ResolveNames or SyncFolderItems, answers
			// ErrorInvalidRequest here, though Exchange serves it.
			throw new EwsError("ErrorInvalidRequest", "The stand-in does not answer " + name + ".");
		}
	}

	// ---------------------------------------------------------------- folders

	private Folder resolveFolder(Box box, Element id) throws EwsError {
		return resolveFolder(box, id, null);
	}

	/** A FolderId or DistinguishedFolderId (with an optional Mailbox), else the well-known folder named by fallback. */
	private Folder resolveFolder(Box box, Element id, String fallback) throws EwsError {
		if (id == null) return fallback == null ? null : box.wellKnown(fallback);
		if ("FolderId".equals(id.getLocalName())) {
			Folder f = folders.get(id.getAttribute("Id"));
			if (f == null) throw new EwsError("ErrorFolderNotFound", "The specified folder could not be found in the store.");
			return f;
		}
		Box owner = box;
		Element mailbox = child(id, "Mailbox");
		if (mailbox != null) {
			owner = null;
			// A Mailbox element opens any added user's well-known folders without the delegate
			// permissions that Exchange would require.
			for (Box b : boxes) {
				if (b.owner.email.equalsIgnoreCase(text(mailbox, "EmailAddress"))) owner = b;
			}
			if (owner == null) throw new EwsError("ErrorNonExistentMailbox", "No mailbox with such guid.");
		}
		Folder f = owner.wellKnown(id.getAttribute("Id"));
		if (f == null) throw new EwsError("ErrorFolderNotFound", "The specified folder could not be found in the store.");
		return f;
	}

	private List<Folder> children(Folder parent) {
		List<Folder> list = new ArrayList<Folder>();
		for (Folder f : parent.box.folders) {
			if (f.parent == parent) list.add(f);
		}
		return list;
	}

	private List<Folder> subtree(Folder top) {
		List<Folder> list = new ArrayList<Folder>();
		list.add(top);
		for (int i = 0; i < list.size(); i++) list.addAll(children(list.get(i)));
		return list;
	}

	private void removeFolder(Folder f) {
		itemsOf(f).forEach(i -> items.remove(i.id));
		f.box.folders.remove(f);
		folders.remove(f.id);
	}

	private List<Item> itemsOf(Folder f) {
		List<Item> list = new ArrayList<Item>();
		for (Item i : items.values()) {
			if (i.folder == f) list.add(i);
		}
		return list;
	}

	private String folderId(Folder f) {
		// The folder change key is fixed by the id and never changes when the folder is updated,
		// unlike Exchange's.
		return "<t:FolderId Id=\"" + f.id + "\" ChangeKey=\"CK" + f.id + "\"/>";
	}

	private void writeFolder(Folder f, StringBuilder out) {
		String element = "IPF.Appointment".equals(f.folderClass) ? "CalendarFolder" : "IPF.Contact".equals(f.folderClass) ? "ContactsFolder"
				: "IPF.Task".equals(f.folderClass) ? "TasksFolder" : "Folder";
		int unread = 0;
		List<Item> list = itemsOf(f);
		for (Item i : list) {
			if (!i.read) unread++;
		}
		out.append("<t:").append(element).append('>').append(folderId(f));
		if (f.parent != null) out.append("<t:ParentFolderId Id=\"").append(f.parent.id).append("\" ChangeKey=\"CK").append(f.parent.id).append("\"/>");
		if (f.folderClass != null) out.append("<t:FolderClass>").append(f.folderClass).append("</t:FolderClass>");
		out.append("<t:DisplayName>").append(esc(f.displayName)).append("</t:DisplayName><t:TotalCount>").append(list.size())
		.append("</t:TotalCount><t:ChildFolderCount>").append(children(f).size()).append("</t:ChildFolderCount>");
		if ("Folder".equals(element)) out.append("<t:UnreadCount>").append(unread).append("</t:UnreadCount>");
		out.append("</t:").append(element).append('>');
	}

	private void findFolder(Box box, Element op, StringBuilder out) throws Exception {
		boolean deep = "Deep".equals(op.getAttribute("Traversal"));
		List<Folder> found = new ArrayList<Folder>();
		for (Element parentId : elements(child(op, "ParentFolderIds"))) {
			Folder parent = resolveFolder(box, parentId);
			List<Folder> candidates = deep ? subtree(parent) : children(parent);
			candidates.remove(parent);
			Element restriction = first(child(op, "Restriction"));
			for (Folder f : candidates) {
				if (restriction == null || matches(restriction, uri -> folderField(f, uri))) found.add(f);
			}
		}
		List<Folder> page = page(found, child(op, "IndexedPageFolderView"), out);
		out.append("<t:Folders>");
		for (Folder f : page) writeFolder(f, out);
		out.append("</t:Folders></m:RootFolder>");
	}

	private Object folderField(Folder f, String uri) {
		if ("folder:DisplayName".equals(uri)) return f.displayName;
		if ("folder:FolderClass".equals(uri)) return f.folderClass;
		return null;
	}

	/** Cuts one page of an indexed view and opens the RootFolder element that describes it. */
	private <E> List<E> page(List<E> all, Element view, StringBuilder out) {
		int max = Integer.MAX_VALUE;
		int offset = 0;
		if (view != null) {
			// BasePoint is ignored, so the offset is always counted from the start, even where
			// Exchange would count it from the end.
			if (!view.getAttribute("MaxEntriesReturned").isEmpty()) max = Integer.parseInt(view.getAttribute("MaxEntriesReturned"));
			if (!view.getAttribute("Offset").isEmpty()) offset = Integer.parseInt(view.getAttribute("Offset"));
		}
		int from = Math.min(offset, all.size());
		int to = (int) Math.min((long) from + max, all.size());
		out.append("<m:RootFolder IndexedPagingOffset=\"").append(to).append("\" TotalItemsInView=\"").append(all.size())
		.append("\" IncludesLastItemInRange=\"").append(to >= all.size()).append("\">");
		return new ArrayList<E>(all.subList(from, to));
	}

	// ---------------------------------------------------------------- items

	private Item resolveItem(Element id) throws EwsError {
		// An item of any mailbox is found by its id alone, with no check that it belongs to the
		// caller, unlike Exchange.
		Item item = id == null ? null : items.get(id.getAttribute("Id"));
		if (item == null) throw new EwsError("ErrorItemNotFound", "The specified object was not found in the store.");
		return item;
	}

	private String changeKey(Item item) {
		return "CK" + item.id + "-" + item.version;
	}

	private String itemId(Item item) {
		return "<t:ItemId Id=\"" + item.id + "\" ChangeKey=\"" + changeKey(item) + "\"/>";
	}

	private void findItem(Box box, Element op, StringBuilder out) throws Exception {
		List<Item> found = new ArrayList<Item>();
		// No folder-associated items are kept, so an Associated traversal always finds none, where
		// Exchange returns the folder's associated items.
		if (!"Associated".equals(op.getAttribute("Traversal"))) {
			Element restriction = first(child(op, "Restriction"));
			for (Element parentId : elements(child(op, "ParentFolderIds"))) {
				Folder folder = resolveFolder(box, parentId);
				for (Item i : itemsOf(folder)) {
					if (restriction == null || matches(restriction, uri -> itemField(i, uri))) found.add(i);
				}
			}
		}
		Element sort = child(op, "SortOrder");
		if (sort != null) {
			List<Element> orders = elements(sort);
			for (int k = orders.size() - 1; k >= 0; k--) {
				String uri = child(orders.get(k), "FieldURI").getAttribute("FieldURI");
				Comparator<Item> c = (a, b) -> compare(itemField(a, uri), itemField(b, uri));
				found.sort("Descending".equals(orders.get(k).getAttribute("Order")) ? c.reversed() : c);
			}
		}
		Element calendar = child(op, "CalendarView");
		List<Item> page;
		if (calendar != null) {
			long from = time(calendar.getAttribute("StartDate"));
			long to = time(calendar.getAttribute("EndDate"));
			page = new ArrayList<Item>();
			for (Item i : found) {
				// MaxEntriesReturned on the CalendarView is ignored, and recurring series are
				// never expanded because only single items are kept; Exchange honours both.
				if (i.start != null && i.start.getTime() < to && i.end.getTime() > from) page.add(i);
			}
			page.sort(Comparator.comparing(i -> i.start));
			out.append("<m:RootFolder TotalItemsInView=\"").append(page.size()).append("\" IncludesLastItemInRange=\"true\">");
		} else {
			page = page(found, child(op, "IndexedPageItemView"), out);
		}
		out.append("<t:Items>");
		for (Item i : page) writeItem(i, out, false);
		out.append("</t:Items></m:RootFolder>");
	}

	private Object itemField(Item i, String uri) {
		switch (uri) {
		case "item:Subject": return i.subject;
		case "item:Body": return i.body;
		case "item:Size": return i.size();
		case "item:DateTimeReceived": return i.received.getTime();
		case "item:HasAttachments": return !i.attachs.isEmpty();
		case "item:Importance": return i.importance;
		case "item:DisplayTo": return join(i.to);
		case "item:DisplayCc": return join(i.cc);
		case "message:IsRead": return i.read;
		case "message:From": return String.valueOf(i.from);
		case "message:Sender": return String.valueOf(i.sender);
		case "message:ToRecipients": return join(i.to);
		case "message:CcRecipients": return join(i.cc);
		case "message:BccRecipients": return join(i.bcc);
		// This is the only extended property known here; a restriction on any other one gets null
		// and never matches, unlike Exchange.
		case "0xc1a": return i.sender == null ? null : i.sender.name; // PR_SENDER_NAME
		default: return null;
		}
	}

	interface Fields {
		Object get(String uri);
	}

	/** Evaluates a restriction (And, Or, IsEqualTo, IsGreaterThanOrEqualTo, IsLessThan, Contains). */
	private boolean matches(Element r, Fields fields) {
		// Not, IsNotEqualTo, IsGreaterThan and IsLessThanOrEqualTo give false in this stub, where
		// Exchange evaluates them.
		String op = r.getLocalName();
		if ("And".equals(op) || "Or".equals(op)) {
			boolean and = "And".equals(op);
			for (Element e : elements(r)) {
				if (matches(e, fields) != and) return !and;
			}
			return and;
		}
		Element path = first(r);
		String tag = path.getAttribute("PropertyTag");
		String uri = !"ExtendedFieldURI".equals(path.getLocalName()) ? path.getAttribute("FieldURI")
				: tag.isEmpty() ? "" : "0x" + Integer.toHexString(Integer.decode(tag));
		Object value = fields.get(uri);
		if (value == null) return false;
		Element constant = "Contains".equals(op) ? child(r, "Constant") : child(child(r, "FieldURIOrConstant"), "Constant");
		String c = constant.getAttribute("Value");
		if ("Contains".equals(op)) {
			// ContainmentMode is ignored, so the constant always matches as a substring, where
			// Exchange also offers FullString and Prefixed matching.
			boolean ignoreCase = r.getAttribute("ContainmentComparison").startsWith("IgnoreCase");
			String v = String.valueOf(value);
			return ignoreCase ? v.toLowerCase().contains(c.toLowerCase()) : v.contains(c);
		}
		int cmp = compare(value, value instanceof Long && !c.matches("-?\\d+") ? (Object) time(c) : c);
		switch (op) {
		case "IsEqualTo": return cmp == 0;
		case "IsGreaterThanOrEqualTo": return cmp >= 0;
		case "IsLessThan": return cmp < 0;
		default: return false;
		}
	}

	private static int compare(Object a, Object b) {
		if (a == null || b == null) return a == b ? 0 : a == null ? -1 : 1;
		String sa = String.valueOf(a);
		String sb = String.valueOf(b);
		if (sa.matches("-?\\d+") && sb.matches("-?\\d+")) return Long.compare(Long.parseLong(sa), Long.parseLong(sb));
		return sa.compareToIgnoreCase(sb);
	}

	private static long time(String xsDateTime) {
		try {
			return OffsetDateTime.parse(xsDateTime).toInstant().toEpochMilli();
		} catch (Exception e) {
			return LocalDateTime.parse(xsDateTime).toInstant(ZoneOffset.UTC).toEpochMilli();
		}
	}

	private static String xsDate(Date d) {
		return Instant.ofEpochMilli(d.getTime() / 1000 * 1000).toString();
	}

	private static String join(List<Address> list) {
		StringBuilder sb = new StringBuilder();
		for (Address a : list) sb.append(sb.length() > 0 ? "; " : "").append(a.name == null || a.name.isEmpty() ? a.email : a.name);
		return sb.toString();
	}

	private void createItem(Box box, Element op, Element target, StringBuilder out) throws Exception {
		String kind = target.getLocalName();
		String disposition = op.getAttribute("MessageDisposition");
		Folder saveTo = resolveFolder(box, first(child(op, "SavedItemFolderId")), null);
		Item item = new Item();
		item.id = "I" + seq.incrementAndGet();
		item.from = box.owner;
		item.sender = box.owner;
		item.read = true;
		item.messageId = "<" + item.id + "@ews.standin>";
		if ("CalendarItem".equals(kind)) {
			item.kind = "CalendarItem";
			item.itemClass = "IPM.Appointment";
			readItem(target, item);
			item.folder = saveTo != null ? saveTo : box.wellKnown("calendar");
			items.put(item.id, item);
			String invitations = op.getAttribute("SendMeetingInvitations");
			// Invitations reach only attendees who have a mailbox here, as an Inbox copy; other
			// attendees are dropped, where Exchange would send the invitation on.
			if (!invitations.isEmpty() && !"SendToNone".equals(invitations)) {
				List<Address> attendees = new ArrayList<Address>(item.to);
				attendees.addAll(item.optional);
				for (Address a : attendees) {
					Box to = boxOf(a.email);
					if (to == null) continue;
					Item request = copy(item, to.wellKnown("inbox"));
					request.kind = "MeetingRequest";
					request.itemClass = "IPM.Schedule.Meeting.Request";
					request.read = false;
				}
			}
		} else if (kind.endsWith("AcceptItem") || "DeclineItem".equals(kind)) {
			Item request = resolveItem(child(target, "ReferenceItemId"));
			if (!"DeclineItem".equals(kind)) {
				Item appointment = copy(request, box.wellKnown("calendar"));
				appointment.kind = "CalendarItem";
				appointment.itemClass = "IPM.Appointment";
			}
			request.folder = box.wellKnown("deleteditems");
			item.subject = ("DeclineItem".equals(kind) ? "Declined: " : kind.startsWith("Tentatively") ? "Tentative: " : "Accepted: ") + request.subject;
			item.itemClass = "IPM.Schedule.Meeting.Resp";
			item.to.add(request.from);
			item.folder = box.wellKnown("drafts");
			items.put(item.id, item);
			if (!"SaveOnly".equals(disposition)) {
				send(box, item, resolveFolder(box, first(child(op, "SavedItemFolderId")), "sentitems"));
				out.append("<m:Items/>");
				return;
			}
		} else {
			Item orig = child(target, "ReferenceItemId") == null ? null : resolveItem(child(target, "ReferenceItemId"));
			if (orig != null) {
				boolean forward = "ForwardItem".equals(kind);
				item.subject = (forward ? "FW: " : "RE: ") + orig.subject;
				item.bodyType = orig.bodyType;
				if (forward) {
					for (Attach a : orig.attachs) item.attachs.add(copy(a));
				} else {
					item.to.add(orig.from);
					if ("ReplyAllToItem".equals(kind)) {
						for (Address a : orig.to) {
							if (!a.email.equalsIgnoreCase(box.owner.email)) item.to.add(a);
						}
						item.cc.addAll(orig.cc);
					}
				}
				Element body = child(target, "NewBodyContent");
				if (body != null) {
					item.body = body.getTextContent();
					item.bodyType = body.getAttribute("BodyType");
				}
			}
			readItem(target, item);
			item.folder = "SaveOnly".equals(disposition) && saveTo != null ? saveTo : box.wellKnown("drafts");
			items.put(item.id, item);
			if (!"SaveOnly".equals(disposition)) {
				send(box, item, "SendOnly".equals(disposition) ? null : saveTo != null ? saveTo : box.wellKnown("sentitems"));
				out.append("<m:Items/>");
				return;
			}
		}
		out.append("<m:Items><t:").append(item.kind).append('>').append(itemId(item)).append("</t:").append(item.kind).append("></m:Items>");
	}

	/** Sends a saved item: a copy goes to the Inbox of each recipient who has a mailbox here, the item to saveTo (or away). */
	private void send(Box box, Item item, Folder saveTo) {
		item.sent = new Date();
		item.received = item.sent;
		List<Address> all = new ArrayList<Address>(item.to);
		all.addAll(item.cc);
		all.addAll(item.bcc);
		// Recipients without a mailbox here get nothing, where Exchange would route the message
		// on.
		for (Address a : all) {
			Box to = boxOf(a.email);
			if (to != null) {
				Item delivered = copy(item, to.wellKnown("inbox"));
				delivered.read = false;
				delivered.bcc.clear();
			}
		}
		if (saveTo == null) items.remove(item.id);
		else item.folder = saveTo;
	}

	private Box boxOf(String email) {
		for (Box b : boxes) {
			if (b.owner.email.equalsIgnoreCase(email)) return b;
		}
		return null;
	}

	private Item copy(Item from, Folder to) {
		Item i = new Item();
		i.id = "I" + seq.incrementAndGet();
		i.kind = from.kind;
		i.itemClass = from.itemClass;
		i.folder = to;
		i.subject = from.subject;
		i.body = from.body;
		i.bodyType = from.bodyType;
		i.importance = from.importance;
		i.read = from.read;
		i.from = from.from;
		i.sender = from.sender;
		i.to.addAll(from.to);
		i.cc.addAll(from.cc);
		i.bcc.addAll(from.bcc);
		i.replyTo.addAll(from.replyTo);
		i.messageId = from.messageId;
		i.received = from.received;
		i.sent = from.sent;
		for (Attach a : from.attachs) i.attachs.add(copy(a));
		i.start = from.start;
		i.end = from.end;
		i.location = from.location;
		i.allDay = from.allDay;
		i.optional.addAll(from.optional);
		items.put(i.id, i);
		return i;
	}

	private Attach copy(Attach from) {
		Attach a = new Attach();
		a.id = "A" + seq.incrementAndGet();
		a.name = from.name;
		a.contentType = from.contentType;
		a.contentId = from.contentId;
		a.inline = from.inline;
		a.content = from.content;
		return a;
	}

	/** Reads the properties of an item element (create or update) into the item. */
	private void readItem(Element e, Item item) {
		for (Element p : elements(e)) {
			String v = p.getTextContent();
			switch (p.getLocalName()) {
			case "Subject": item.subject = v; break;
			case "Body": item.body = v; item.bodyType = p.getAttribute("BodyType"); break;
			case "Importance": item.importance = v; break;
			case "IsRead": item.read = Boolean.parseBoolean(v); break;
			case "From": item.from = addresses(p).get(0); break;
			case "ToRecipients": case "RequiredAttendees": item.to = addresses(p); break;
			case "CcRecipients": item.cc = addresses(p); break;
			case "BccRecipients": item.bcc = addresses(p); break;
			case "OptionalAttendees": item.optional = addresses(p); break;
			case "ReplyTo": item.replyTo = addresses(p); break;
			case "Start": item.start = new Date(time(v)); break;
			case "End": item.end = new Date(time(v)); break;
			case "Location": item.location = v; break;
			case "IsAllDayEvent": item.allDay = Boolean.parseBoolean(v); break;
			default: break;
			}
		}
	}

	private List<Address> addresses(Element e) {
		List<Address> list = new ArrayList<Address>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) continue;
			Element mailbox = "Mailbox".equals(n.getLocalName()) ? (Element) n : child((Element) n, "Mailbox");
			if (mailbox != null) list.add(new Address(text(mailbox, "Name"), text(mailbox, "EmailAddress")));
		}
		return list;
	}

	private void writeAddresses(String element, List<Address> list, boolean attendee, StringBuilder out) {
		out.append("<t:").append(element).append('>');
		for (Address a : list) {
			if (attendee) out.append("<t:Attendee>");
			writeMailbox(a, out);
			if (attendee) out.append("</t:Attendee>");
		}
		out.append("</t:").append(element).append('>');
	}

	private void writeMailbox(Address a, StringBuilder out) {
		out.append("<t:Mailbox>");
		if (a.name != null) out.append("<t:Name>").append(esc(a.name)).append("</t:Name>");
		out.append("<t:EmailAddress>").append(esc(a.email)).append("</t:EmailAddress><t:RoutingType>SMTP</t:RoutingType></t:Mailbox>");
	}

	private void writeAttach(Attach a, StringBuilder out) {
		out.append("<t:AttachmentId Id=\"").append(a.id).append("\"/><t:Name>").append(esc(a.name)).append("</t:Name>");
		if (a.contentType != null) out.append("<t:ContentType>").append(esc(a.contentType)).append("</t:ContentType>");
		if (a.contentId != null) out.append("<t:ContentId>").append(esc(a.contentId)).append("</t:ContentId>");
		out.append("<t:Size>").append(a.content.length).append("</t:Size><t:IsInline>").append(a.inline).append("</t:IsInline>");
	}

	private void el(StringBuilder out, String name, Object value) {
		out.append("<t:").append(name).append('>').append(esc(String.valueOf(value))).append("</t:").append(name).append('>');
	}

	/** Writes every property the stand-in keeps for the item (the shape asked for is a subset of them). */
	private void writeItem(Item i, StringBuilder out, boolean mime) throws Exception {
		out.append("<t:").append(i.kind).append('>');
		if (mime) {
			out.append("<t:MimeContent CharacterSet=\"UTF-8\">").append(Base64.getEncoder().encodeToString(mime(i))).append("</t:MimeContent>");
		}
		out.append(itemId(i)).append("<t:ParentFolderId Id=\"").append(i.folder.id).append("\" ChangeKey=\"CK").append(i.folder.id).append("\"/>");
		el(out, "ItemClass", i.itemClass);
		el(out, "Subject", i.subject);
		out.append("<t:Body BodyType=\"").append(i.bodyType).append("\">").append(esc(i.body)).append("</t:Body>");
		if (!i.attachs.isEmpty()) {
			out.append("<t:Attachments>");
			for (Attach a : i.attachs) {
				out.append("<t:FileAttachment>");
				writeAttach(a, out);
				out.append("</t:FileAttachment>");
			}
			out.append("</t:Attachments>");
		}
		el(out, "DateTimeReceived", xsDate(i.received));
		el(out, "Size", i.size());
		el(out, "Importance", i.importance);
		el(out, "DateTimeSent", xsDate(i.sent));
		el(out, "DateTimeCreated", xsDate(i.sent));
		el(out, "DisplayCc", join(i.cc));
		el(out, "DisplayTo", join(i.to));
		el(out, "HasAttachments", !i.attachs.isEmpty());
		if ("CalendarItem".equals(i.kind)) {
			writeCalendar(i, out);
			writeAddresses("OptionalAttendees", i.optional, true, out);
			el(out, "IsAllDayEvent", i.allDay);
			// Recurrence is not kept, so every calendar item is reported as a single occurrence,
			// unlike Exchange.
			el(out, "IsRecurring", false);
			el(out, "IsMeeting", !i.to.isEmpty());
			el(out, "CalendarItemType", "Single");
			long seconds = (i.end.getTime() - i.start.getTime()) / 1000;
			el(out, "Duration", "P" + seconds / 86400 + "DT" + seconds % 86400 / 3600 + "H" + seconds % 3600 / 60 + "M" + seconds % 60 + "S");
		} else {
			if (i.sender != null) {
				out.append("<t:Sender>");
				writeMailbox(i.sender, out);
				out.append("</t:Sender>");
			}
			writeAddresses("ToRecipients", i.to, false, out);
			writeAddresses("CcRecipients", i.cc, false, out);
			writeAddresses("BccRecipients", i.bcc, false, out);
			el(out, "IsReadReceiptRequested", false);
			if (i.from != null) {
				out.append("<t:From>");
				writeMailbox(i.from, out);
				out.append("</t:From>");
			}
			el(out, "InternetMessageId", i.messageId);
			el(out, "IsRead", i.read);
			writeAddresses("ReplyTo", i.replyTo, false, out);
			if ("MeetingRequest".equals(i.kind)) writeCalendar(i, out);
		}
		out.append("</t:").append(i.kind).append('>');
	}

	private void writeCalendar(Item i, StringBuilder out) {
		el(out, "Start", xsDate(i.start));
		el(out, "End", xsDate(i.end));
		el(out, "Location", i.location);
		el(out, "When", xsDate(i.start) + " - " + xsDate(i.end));
		// TimeZone is always UTC here, whatever zone the item was created in; Exchange reports the
		// item's own time zone.
		el(out, "TimeZone", "(UTC) Coordinated Universal Time");
		out.append("<t:Organizer>");
		writeMailbox(i.from, out);
		out.append("</t:Organizer>");
		writeAddresses("RequiredAttendees", i.to, true, out);
	}

	/** The item as an RFC 822 message. */
	private byte[] mime(Item i) throws Exception {
		MimeMessage m = new MimeMessage(Session.getInstance(new Properties()));
		m.setSubject(i.subject, "UTF-8");
		if (i.from != null) m.setFrom(new InternetAddress(i.from.email, i.from.name, "UTF-8"));
		for (Address a : i.to) m.addRecipient(RecipientType.TO, new InternetAddress(a.email, a.name, "UTF-8"));
		for (Address a : i.cc) m.addRecipient(RecipientType.CC, new InternetAddress(a.email, a.name, "UTF-8"));
		m.setSentDate(i.sent);
		String subtype = "HTML".equalsIgnoreCase(i.bodyType) ? "html" : "plain";
		if (i.attachs.isEmpty()) {
			m.setText(i.body, "UTF-8", subtype);
		} else {
			MimeMultipart mp = new MimeMultipart();
			MimeBodyPart text = new MimeBodyPart();
			text.setText(i.body, "UTF-8", subtype);
			mp.addBodyPart(text);
			for (Attach a : i.attachs) {
				MimeBodyPart part = new MimeBodyPart();
				part.setDataHandler(new DataHandler(new ByteArrayDataSource(a.content, a.contentType == null ? "application/octet-stream" : a.contentType)));
				part.setFileName(a.name);
				if (a.contentId != null) part.setContentID("<" + a.contentId + ">");
				mp.addBodyPart(part);
			}
			m.setContent(mp);
		}
		m.saveChanges();
		m.setHeader("Message-ID", i.messageId);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		m.writeTo(bos);
		return bos.toByteArray();
	}

	private boolean hasField(Element shape, String uri) {
		Element more = shape == null ? null : child(shape, "AdditionalProperties");
		if (more == null) return false;
		for (Element e : elements(more)) {
			if (uri.equals(e.getAttribute("FieldURI"))) return true;
		}
		return false;
	}

	// ---------------------------------------------------------------- DOM helpers

	private static List<Element> elements(Element parent) {
		List<Element> list = new ArrayList<Element>();
		if (parent == null) return list;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) list.add((Element) n);
		}
		return list;
	}

	private static Element first(Element parent) {
		List<Element> list = elements(parent);
		return list.isEmpty() ? null : list.get(0);
	}

	private static Element child(Element parent, String localName) {
		for (Element e : elements(parent)) {
			if (localName.equals(e.getLocalName())) return e;
		}
		return null;
	}

	private static String text(Element parent, String localName) {
		Element e = child(parent, localName);
		return e == null ? null : e.getTextContent();
	}

	private static String esc(String s) {
		if (s == null) return "";
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			default:
				// XML 1.0 has no other control characters
				sb.append(c < 0x20 && c != '\t' && c != '\n' && c != '\r' ? ' ' : c);
			}
		}
		return sb.toString();
	}
}
