/*
 * Holds one mail folder's metadata as plain serializable properties: its name, its parent folder's
 * name, the hierarchy separator, the UID validity value and several message counts. Each getter
 * returns the field as stored and each setter overwrites it with no checking, so the class keeps
 * no rule linking one field to another.
 */
package com.lanratra.mink.email.contents;

import java.io.Serializable;

public class FolderInfo implements Serializable {

	/**
	 * Fixed so that serialized copies stay readable while the field set stays compatible; changing
	 * fields carelessly breaks reading stored instances back.
	 */
	private static final long serialVersionUID = -7104612673092444379L;
	/**
	 * Every numeric field starts at -1 and the names at null, so a caller can tell a value that
	 * was never set (-1) from a real zero count.
	 */
	private long uidValidity = -1;
	private String folderName = null;
	/**
	 * Reads as char 0 until setSeparator is called.
	 */
	private char separator = 0;
	private int messageCount = -1;
	private int unreadCount = -1;
	private int newCount = -1;
	private int deletedCount = -1;
	private int attachedMsgs = -1;
	private int importantMsgs = -1;
	private String parentFolderName = null;
	
	public FolderInfo() {
	}

	public long getUidValidity() {
		return uidValidity;
	}

	public void setUidValidity(long uidValidity) {
		this.uidValidity = uidValidity;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public char getSeparator() {
		return separator;
	}

	public void setSeparator(char separator) {
		this.separator = separator;
	}

	public int getMessageCount() {
		return messageCount;
	}

	public void setMessageCount(int messageCount) {
		this.messageCount = messageCount;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public int getNewCount() {
		return newCount;
	}

	public void setNewCount(int newCount) {
		this.newCount = newCount;
	}

	public int getDeletedCount() {
		return deletedCount;
	}

	public void setDeletedCount(int deletedCount) {
		this.deletedCount = deletedCount;
	}

	public int getAttachedMsgs() {
		return attachedMsgs;
	}

	public void setAttachedMsgs(int attachedMsgs) {
		this.attachedMsgs = attachedMsgs;
	}

	public int getImportantMsgs() {
		return importantMsgs;
	}

	public void setImportantMsgs(int importantMsgs) {
		this.importantMsgs = importantMsgs;
	}

	public String getParentFolderName() {
		return parentFolderName;
	}

	public void setParentFolderName(String parentFolderName) {
		this.parentFolderName = parentFolderName;
	}
}
