/*
 * Stand-in for the Xecure server SDK class of the same name (proprietary, served by no registry).
 * A session is named by the client's session id; the stand-in Cipher derives its key from that id.
 */
package xecure.servlet;

public class XecureSession {

	private final String sessionId;

	public XecureSession(XecureConfig config, String sessionId, String requestUri, String mode) {
		this.sessionId = sessionId;
	}

	public String getSessionId() {
		return sessionId;
	}
}
