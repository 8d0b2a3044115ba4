/*
 * Holds one attachment as five independent properties with plain getters and setters: the part
 * name, the file name, the content type, the disposition and the File holding the content. Nothing
 * is validated, so any property may be null.
 */
package com.lanratra.mink.core.protocol;

import java.io.File;

/** A file sent after the request XML, saved to a temporary file. */
public class Attachment {

	private String name;
	private String fileName;
	private String contentType;
	private String disposition;
	private File file;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public String getContentType() { return contentType; }
	public void setContentType(String contentType) { this.contentType = contentType; }
	public String getDisposition() { return disposition; }
	public void setDisposition(String disposition) { this.disposition = disposition; }
	public File getFile() { return file; }
	public void setFile(File file) { this.file = file; }
}
