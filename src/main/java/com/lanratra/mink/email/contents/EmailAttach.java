/*
 * Describes one attachment of a mail message together with the folder, uid and uidValidity needed
 * to fetch it again. Every field is set directly except the attachment number, which
 * setAttachIndex builds from a parent number and a part index.
 */
package com.lanratra.mink.email.contents;

import java.io.Serializable;

/**
 * An attachment of a mail message, and where to download it.
 */
public class EmailAttach implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fileName;
	/**
	 * An int, so it reads 0 when never set.
	 */
	private int size;
	private String contentType;
	private String disposition;
	private String folderPath;
	private String uid;
	/**
	 * A String here, while EmailItem keeps its own uidValidity as a long.
	 */
	private String uidValidity;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getDisposition() {
		return disposition;
	}

	public void setDisposition(String disposition) {
		this.disposition = disposition;
	}

	public String getFolderPath() {
		return folderPath;
	}

	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUidValidity() {
		return uidValidity;
	}

	public void setUidValidity(String uidValidity) {
		this.uidValidity = uidValidity;
	}

	/** The attachment's number: the part index, after the parent's number and "-" for a nested message. */
	private String attachIndex;

	public String getAttachIndex() {
		return attachIndex;
	}

	/**
	 * There is no plain setter: the index always arrives as a parent string and an int.
	 */
	public void setAttachIndex(String parentAttachIndex, int attachIndex) {
		// A null or empty parent gives the index alone, so index 3 gives "3". Otherwise the two
		// are joined: parent "2" with index 1 gives "2-1", and parent "2-1" with index 0 gives
		// "2-1-0".
		this.attachIndex = (parentAttachIndex == null || parentAttachIndex.isEmpty()) ? String.valueOf(attachIndex)
				: parentAttachIndex + "-" + attachIndex;
	}
}
