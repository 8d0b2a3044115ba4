/*
 * Holds a resource file record: fileSeq, resId, fileNm and resDesc. Its content comes either from
 * an in-memory byte array or from a File on disk, and getInputStream opens whichever source is
 * set. There is no toString override here.
 */
package com.lanratra.mink.asvc.dto;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResFile extends DefaultEntity {
	private static final long serialVersionUID = -5274377223680585471L;
	
	private Long fileSeq;
	private Long resId;
	private String fileNm;
	private String resDesc;
	private byte[] resFile;
	private File file;
	
	public Long getFileSeq() {
		return fileSeq;
	}
	public void setFileSeq(Long fileSeq) {
		this.fileSeq = fileSeq;
	}
	public Long getResId() {
		return resId;
	}
	public void setResId(Long resId) {
		this.resId = resId;
	}
	public String getFileNm() {
		return fileNm;
	}
	public void setFileNm(String fileNm) {
		this.fileNm = fileNm;
	}
	public String getResDesc() {
		return resDesc;
	}
	public void setResDesc(String resDesc) {
		this.resDesc = resDesc;
	}
	public byte[] getResFile() {
		return resFile;
	}
	public void setResFile(byte[] resFile) {
		this.resFile = resFile;
	}
	public File getFile() {
		return file;
	}
	public void setFile(File file) {
		this.file = file;
	}
	/**
	 * The File takes precedence, so when both are set the byte array is ignored. When neither is
	 * set it throws IOException rather than returning null. Each call opens a new stream that the
	 * caller must close. A missing or unreadable file surfaces as FileNotFoundException from the
	 * FileInputStream constructor.
	 */
	public InputStream getInputStream() throws IOException {
		InputStream in = null;
		if(file != null) {
		    in = new FileInputStream(file);
		} else if(resFile != null) {
		    in = new ByteArrayInputStream(getResFile());
		} else {
		    throw new IOException("Resource(file or resFile) is not set.");
		}
		return in;
	}
}
