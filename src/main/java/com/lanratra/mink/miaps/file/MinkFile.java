/*
 * Wraps either a local java.io.File or a jcifs SmbFile behind one API. The backend is chosen from
 * the path prefix or the constructor argument, and each operation branches on the stored type tag.
 * Attribute queries log failures and return false, 0 or null. Copy, move, delete, rename and mkdir
 * calls turn failures into FileServerException. listFiles builds child wrappers through the
 * four-argument constructor, which joins the parent path and the child name. Copies within one
 * backend use library copy routines, while copies across backends stream bytes through a 4096-byte
 * buffer.
 */
package com.lanratra.mink.miaps.file;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinkFile {
	
	/**
	 * Tag that decides which cast every method applies to the file field; it must match the
	 * runtime class of that field.
	 */
	private static enum FileType {SIMPLE, SMB}
	
	private static final Logger log = LoggerFactory.getLogger(MinkFile.class);
	
	/**
	 * Holds a File when type is SIMPLE and an SmbFile when type is SMB. It stays null after the
	 * no-argument constructor or when setPath fails, and listFiles then returns null.
	 */
	private Object file = null;
	private String path = null;
	private FileType type = null;
	
	public MinkFile() {}
	
	public MinkFile(String path) {
		setPath(path);
	}
	
	public MinkFile(String root, String dir) {
		setPath(root+dir);
	}
	
	/**
	 * Prefers the canonical path and falls back to the absolute path only when canonicalisation
	 * throws.
	 */
	public MinkFile(File file) {
		try {
			path = file.getCanonicalPath();
		} catch (Exception e) {
			path = file.getAbsolutePath();
		}
		type = FileType.SIMPLE;
		this.file = file;
	}
	
	public MinkFile(SmbFile file) {
		path = file.getCanonicalPath();
		type = FileType.SMB;
		this.file = file;
	}
	
	/**
	 * Child constructor used by listFiles; FileType is private, so only this class can call it.
	 * Example: parent "/data" with a child directory named "logs" gives "/data/" then
	 * "/data/logs/". The trailing separator is re-added because the child name carries none.
	 */
	public MinkFile(String path, Object file, FileType type) {
		if ((!path.endsWith("/")) && (!path.endsWith("\\"))) {
			path += "/";
		}
		
		boolean isDirectory = false;
		if (type == FileType.SMB) { // 1. SMB인 경우
			path += ((SmbFile)file).getName();
			try {
				// A failed directory check over SMB is only logged, so the path is then built
				// without a trailing slash.
				isDirectory = ((SmbFile)file).isDirectory();
			} catch (Throwable t) {
				log.warn("Can not read isDirectory attribute.", t);
			}
		} else { // 2. Local File인 경우
			path += ((File)file).getName();
			isDirectory = ((File)file).isDirectory();
		}
		
		if (isDirectory) {
			if ((!path.endsWith("/")) && (!path.endsWith("\\"))){
				path += "/";
			}
		}
		this.path = path;
		this.file = file;
		this.type = type;
	}
	
	/**
	 * Builds a debug dump of jcifs.* system properties, masking any value whose key contains
	 * "password"; exists calls it before each SMB check.
	 */
	private void checkProperties() {
		StringBuilder sb = new StringBuilder();
		Properties props = System.getProperties();
		Enumeration<Object> enumer = props.keys();
		while (enumer.hasMoreElements()) {
			String key = (String) enumer.nextElement();
			String value = (String) props.get(key);
			// keep credentials out of the log
			if (key.toLowerCase().contains("password")) {
				value = "****";
			}
			if (key.startsWith("jcifs")) {
				sb.append("\t").append(key).append("=").append(value).append("\n");
			}
		}
		
		if (log.isDebugEnabled()) {
			log.debug("jcifs.properties=\n"+sb.toString());
		}
	}

	public void setPath(String path) {
		// A null path falls back to "/", so the later startsWith check cannot fail with a null
		// path.
		if (path == null) path = "/";
		
		this.path = path;
		try {
			// Only the lowercase "smb:" prefix selects SMB; everything else is a local file. If
			// construction throws, the error is logged and the file object is left null.
			file = null;
			if (this.path.startsWith("smb:")) { // 1. SMB 인 경우
				type = FileType.SMB;
				file = new SmbFile(this.path);
			} else { // 2. Local 파일인 경우
				type = FileType.SIMPLE;
				file = new File(this.path);
			}	
		} catch (Throwable t) {
			log.error("Can not create file object.", t);
		}			
	}
	
	public String getPath() { return path; }
	
	public List<MinkFile> listFiles() throws FileServerException {
		// Null here means no backing object, which differs from an empty list meaning no entries.
		if (file == null) return null;
		
		Object[] files = null;
		try {
			if (type == FileType.SMB) { // 1. SMB 인 경우
				files = ((SmbFile)file).listFiles();
			} else {
				files = ((File)file).listFiles();
			}
		} catch (Throwable t) {
			log.error("Can not list files from "+path, t);
			throw new FileServerException("Can not list files.", t);
		}
		
		List<MinkFile> minkFiles = new ArrayList<MinkFile>();
		// A null array, as File.listFiles returns for a non-directory, yields an empty list rather
		// than an error.
		for (int i = 0; (files != null) && (i < files.length); i++) {
			minkFiles.add(new MinkFile(path, files[i], type));
		}
		return minkFiles;
	}

	
	public boolean exists() {
		boolean b = false;
		try {
			if (type == FileType.SMB) { // 1. SMB 인 경우
				// Logs the jcifs settings before each SMB existence check, to help diagnose
				// connection problems.
				checkProperties();
				b = ((SmbFile)file).exists();
			} else {
				b = ((File)file).exists();
			}
		} catch (Throwable t) {
			log.error("Can not read exists attribute.", t);
		}
		return b;
	}

	public boolean isDirectory() {
		boolean b = false;
		try {
			if (type == FileType.SMB) { // 1. SMB 인 경우
				b = ((SmbFile)file).isDirectory();
			} else {
				b = ((File)file).isDirectory();
			}
		} catch (Throwable t) {
			log.error("Can not read isDirectory attribute.", t);
		}
		return b;
	}

	public boolean isFile() {
		boolean b = false;
		try {
			if (type == FileType.SMB) { // 1. SMB 인 경우
				b = ((SmbFile)file).isFile();
			} else {
				b = ((File)file).isFile();
			}
		} catch (Throwable t) {
			log.error("Can not read isFile attribute.", t);
		}
		return b;
	}

	public String getName() {
		String s = null;
		try {
			if (type == FileType.SMB) { // 1. SMB 인 경우
				s = ((SmbFile)file).getName();
			} else {
				s = ((File)file).getName();
			}
		} catch (Throwable t) {
			log.error("Can not read name.", t);
		}
		return s;
	}

	public long length() {
		// Returns 0 on failure, so an unreadable file looks the same as an empty one.
		long l = 0;
		try {
			if (type == FileType.SMB) { // 1. SMB 인 경우
				l = ((SmbFile)file).length();
			} else {
				l = ((File)file).length();
			}
		} catch (Throwable t) {
			log.error("Can not read length.", t);
		}
		return l;
	}

	public long lastModified() {
		// Returns 0 on failure, which reads as the epoch rather than an error.
		long l = 0;
		try {
			if (type == FileType.SMB) { // 1. SMB 인 경우
				l = ((SmbFile)file).lastModified();
			} else {
				l = ((File)file).lastModified();
			}
		} catch (Throwable t) {
			log.error("Can not read lastModified.", t);
		}
		return l;
	}

	public boolean isHidden() {
		boolean b = false;
		try {
			if (type == FileType.SMB) { // 1. SMB 인 경우
				b = ((SmbFile)file).isHidden();
			} else {
				b = ((File)file).isHidden();
			}
		} catch (Throwable t) {
			log.error("Can not read isHidden attribute.", t);
		}
		return b;
	}

	public boolean canRead() {
		boolean b = false;
		try {
			if (type == FileType.SMB) { // 1. SMB 인 경우
				b = ((SmbFile)file).canRead();
			} else {
				b = ((File)file).canRead();
			}
		} catch (Throwable t) {
			log.error("Can not read canRead attribute.", t);
		}
		return b;
	}

	public boolean canWrite() {
		boolean b = false;
		try {
			if (type == FileType.SMB) { // 1. SMB 인 경우
				b = ((SmbFile)file).canWrite();
			} else {
				b = ((File)file).canWrite();
			}
		} catch (Throwable t) {
			log.error("Can not read canWrite attribute.", t);
		}
		return b;
	}

	public void copyTo(MinkFile target) throws FileServerException {
		try {
			// Only the backend tags are compared; mixed backends go through the byte-stream copy.
			if (this.type == target.type) {
				copyToSameType(target);
			} else {
				copyToDifferentType(target);
			}
		} catch (FileServerException e) {
			throw e;
		} catch (Throwable t) {
			log.error("Can not copy file from "+getPath()+" to "+target.getPath(), t);
			throw new FileServerException(t);
		}
	}



	private void copyToSameType(MinkFile target) throws Throwable {
		if (type == FileType.SMB) { // 1. SMB 인 경우
			SmbFile src = ((SmbFile)file);
			SmbFile dest = ((SmbFile)target.file);
			if (dest.isDirectory()) { // 타겟이 디렉토리
				String parent = dest.getPath();
				if (!parent.endsWith("/")) {
					parent += "/";
				}
				dest = new SmbFile(parent+src.getName());
			}
			if (log.isDebugEnabled()) {
				log.debug("copy from "+src.getPath()+" to "+dest.getPath());
			}
			src.copyTo(dest);
		} else { // 2. Local 파일인 경우
			File src = ((File)file);
			File dest = ((File)target.file);
			if (log.isDebugEnabled()) {
				log.debug("copy from "+src.getPath()+" to "+dest.getPath());
			}
			// The true flag keeps file dates. A directory copied onto a directory lands in a
			// subdirectory named after the source.
			if (src.isDirectory() && dest.isDirectory()) { // 1. src : dir, dest : dir
				FileUtils.copyDirectory(src, new File(dest, src.getName()), true);
			} else if (src.isFile() && dest.isDirectory()) { // 2. src : file, dest : dir
				FileUtils.copyFileToDirectory(src, dest, true);
			} else if (src.isFile() && dest.isFile()) { // 3. src : file, dest : file
				FileUtils.copyFile(src, dest, true);
			} else if (src.isFile() && dest.exists() == false) {
				FileUtils.copyFile(src, dest, true);
			} else {
				String msg = "Can not copy file, Type mismatch.";
				log.error(msg);
				throw new FileServerException(msg);
			}
		}
	}

	/**
	 * Streams bytes from one backend to the other. The target is opened as a file path, with no
	 * directory resolution as done for same-type copies.
	 */
	private void copyToDifferentType(MinkFile target) throws Throwable {
        InputStream in = null;
        OutputStream out = null;
        byte  [] buffer = new byte[4096];
        int read = 0;
        
        try {
			if (this.type == FileType.SMB) { // src. SMB
				in = new BufferedInputStream(new SmbFileInputStream((SmbFile)this.file));
			} else { // src. Local File
				in = new BufferedInputStream(new FileInputStream((File)this.file));
			}
			if (target.type == FileType.SMB) { // dest. SMB
				out = new BufferedOutputStream(new SmbFileOutputStream((SmbFile)target.file));
			} else { // dest. Local File
				out = new BufferedOutputStream(new FileOutputStream((File)target.file));
			}
			// read returns -1 at end of stream, and only the count actually read is written.
			while ((read = in.read(buffer)) >= 0) {
				out.write(buffer, 0, read);
			}
			// Closing inside the try lets a flush or close failure reach the caller; nulling it
			// keeps the finally block from closing it twice.
			out.close();
			out = null;
		} finally {
			try {
				if (out != null) out.close();
			} catch (Exception e) {}
			try {
				if (in != null) in.close();
			} catch (Exception e) {}
		}
	}

	public void delete() throws FileServerException {
		try {
			if (type == FileType.SMB) { // 1. SMB 인 경우
				((SmbFile)file).delete();
			} else { // 2. Local 파일인 경우
				File f = ((File)file);
				// Local directories are removed recursively. A plain file that still exists
				// after a failed delete raises FileServerException.
				if (f.isDirectory()) {
					FileUtils.deleteDirectory(f);
				} else {
					// A false result from delete is accepted if the file is gone anyway.
					if (!f.delete() && f.exists()) throw new FileServerException("Can not delete file.");
				}
			}
		} catch (Throwable t) {
			// Every failure, including the FileServerException thrown just above, is logged and
			// wrapped in a new FileServerException.
			log.error("Can not delete file. - "+getPath(), t);
			throw new FileServerException(t);
		}
	}

	public void moveTo(MinkFile target) throws FileServerException {
		try {
			// SMB moves copy then delete. If the delete fails, the copy remains at the target and
			// an exception is still thrown.
			if (type == FileType.SMB) { // 1. SMB 인 경우
				SmbFile src = ((SmbFile)file);
				SmbFile dest = ((SmbFile)target.file);
				if (dest.isDirectory()) { // 타겟이 디렉토리
					String parent = dest.getPath();
					if (!parent.endsWith("/")) {
						parent += "/";
					}
					dest = new SmbFile(parent+src.getName());
				}
				src.copyTo(dest);
				src.delete();
			} else { // 2. Local 파일인 경우
				File src = ((File)file);
				File dest = ((File)target.file);
				// Local moves mirror the copy cases. A file may move onto an existing file or a
				// path that does not exist yet.
				if (src.isDirectory() && dest.isDirectory()) { // 1. src : dir, dest : dir
					FileUtils.moveToDirectory(src, dest, true);
				} else if (src.isFile() && dest.isDirectory()) { // 2. src : file, dest : dir
					FileUtils.moveFileToDirectory(src, dest, true);
				} else if (src.isFile() && dest.isFile()) { // 3. src : file, dest : file
					FileUtils.moveFile(src, dest);
				} else if (src.isFile() && dest.exists() == false) {
					FileUtils.moveFile(src, dest);
				} else {
					String msg = "Can not move file, Type mismatch.";
					log.error(msg);
					throw new FileServerException(msg);
				}
			}
		} catch (FileServerException e) {
			throw e;
		} catch (Throwable t) {
			log.error("Can not move file. - "+getPath(), t);
			throw new FileServerException(t);
		}
	}

	/**
	 * Thrown errors are reported, and a false result from a local renameTo is reported too.
	 */
	public void rename(MinkFile dest) throws FileServerException {
		try {
			if (type == FileType.SMB) { // 1. SMB 인 경우
				((SmbFile)file).renameTo((SmbFile)dest.file);
			} else { // 2. Local 파일인 경우
				// A false renameTo is turned into an exception, which the catch below wraps again.
				if (!((File)file).renameTo((File)dest.file)) throw new FileServerException("Can not rename file.");
			}			
		} catch (Throwable t) {
			log.error("Can not rename file. "
					+ "\n\tsource="+getPath()
					+ ", \n\ttarget="+dest.getPath(), t);
			throw new FileServerException(t);
		}
	}

	public void mkdir() throws FileServerException {
		// Failures are reported; parent directories must already exist here.
		try {
			if (type == FileType.SMB) { // 1. SMB 인 경우
				((SmbFile)file).mkdir();
			} else { // 2. Local 파일인 경우
				// Succeeds if the directory was created or already exists as a directory.
				if (!((File)file).mkdir() && !((File)file).isDirectory()) throw new FileServerException("Can not make a directory.");
			}			
		} catch (Throwable t) {
			log.error("Can not make a directory. "
					+ "\n\tdir="+getPath(), t);
			throw new FileServerException(t);
		}
	}

	public void mkdirs() throws FileServerException {
		try {
			if (type == FileType.SMB) { // 1. SMB 인 경우
				((SmbFile)file).mkdirs();
			} else { // 2. Local 파일인 경우
				// Like mkdir, but creates missing parents; an existing directory counts as
				// success.
				if (!((File)file).mkdirs() && !((File)file).isDirectory()) throw new FileServerException("Can not make directories.");
			}			
		} catch (Throwable t) {
			log.error("Can not make directories. "
					+ "\n\tdir="+getPath(), t);
			throw new FileServerException(t);
		}
	}

	@Override
	public String toString() {
		// Shows the type tag, the path and the wrapped file object.
		ToStringBuilder tsb = new ToStringBuilder(this);
		return tsb
				.append("type", this.type)
				.append("path", this.path)
				.append("file", this.file)
				.toString();
	}

}
