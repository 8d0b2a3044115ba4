/*
 * Checked exception (it extends Throwable, not Exception) that file operations throw; FileServer
 * catches it per operation.
 */
package com.lanratra.mink.miaps.file;

public class FileServerException extends Throwable {

	private static final long serialVersionUID = -3184431329106904371L;

	public FileServerException(String msg) {
		super(msg);
	}

	public FileServerException(Throwable t) {
		super(t);
	}

	public FileServerException(String msg, Throwable t) {
		super(msg, t);
	}
}
