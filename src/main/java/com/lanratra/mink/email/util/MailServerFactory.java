/*
 * Turns a user's stored email account into a mail server object for its protocol. getMailServer
 * looks the account up through the UserInfoMgr bean and falls back to the caller's password when
 * none is stored. It then picks an IMAP or POP3 server by protocol and, unless told to wait,
 * initializes and connects it before returning. findEmailAccount runs the same lookup and password
 * fallback but returns only the account. Failures surface as MinkException with an account or
 * protocol error code.
 */
package com.lanratra.mink.email.util;

import com.lanratra.mink.commons.MinkTotalConstants;
import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.commons.util.ApplicationContextUtil;
import com.lanratra.mink.dao.UserInfoMgr;
import com.lanratra.mink.asvc.dto.EmailAccount;
import com.lanratra.mink.email.server.MinkImapServer;
import com.lanratra.mink.email.server.MinkMailServer;
import com.lanratra.mink.email.server.MinkPop3Server;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implemented so its error-code constants can be used below without qualification.
 */
public class MailServerFactory implements MinkTotalConstants {
	private static Logger log = LoggerFactory.getLogger(MailServerFactory.class);
	/**
	 * Private, so the class is used only through its static methods.
	 */
	private MailServerFactory() {
	}

	/**
	 * Same as the five-argument form, with JavaMail debugging left off.
	 */
	public static MinkMailServer getMailServer(long userNo, long accountId, String emailPw, boolean lazyInit) throws MinkException {
		return getMailServer(userNo, accountId, emailPw, lazyInit, false);
	}

	public static MinkMailServer getMailServer(long userNo, long accountId, String emailPw, boolean lazyInit, boolean javamailDebug) throws MinkException {
		EmailAccount account = null;
		try {
			UserInfoMgr userInfoMgr = ApplicationContextUtil.<UserInfoMgr>getBean("server.userInfoMgr", UserInfoMgr.class);
			// A negative id asks for the user's default account. Otherwise the id alone picks the
			// account, and userNo only appears in error messages.
			if(accountId < 0) {
				account = userInfoMgr.getDefaultEmailAccount(userNo);
			}
			else {
				account = userInfoMgr.getEmailAccount(accountId);
			}
		}
		catch (Exception e) {
			// Any lookup failure, including failure to get the bean, becomes an invalid-account
			// error that keeps the cause.
			String msg = new StringBuilder().append("Can't find email account info for userNo=").append(userNo).append(", accountId=").append(accountId).toString();
			log.error(msg, e);
			throw new MinkException(MINK_EMAIL_INVALID_USER_ACCOUNT, msg, e);
		}
		
		
		if(account == null) {
			String msg = new StringBuilder().append("Can't find email account info for userNo=").append(userNo).append(", accountId=").append(accountId).toString();
			throw new MinkException(MINK_EMAIL_INVALID_USER_ACCOUNT, msg);
		}
		
		String msPassword = account.getMsPassword();
		// The looked-up account object is changed in place when its stored password is null, empty
		// or whitespace.
		if(StringUtils.isBlank(msPassword)) {
			account.setMsPassword(emailPw);
		}
		
		String protocol = account.getProtocol();
		MinkMailServer mailServer = null;
		// A null or unknown protocol falls through to the invalid-protocol error.
		if(MailDefine.PROTOCOL_IMAP.equalsIgnoreCase(protocol)) {
			mailServer = new MinkImapServer(account);
		}
		else if(MailDefine.PROTOCOL_POP3.equalsIgnoreCase(protocol)) {
			mailServer = new MinkPop3Server(account);
		}
		else {
			String msg = new StringBuilder().append("Invalid email protocol - ").append(protocol).toString();
			log.error(msg);
			throw new MinkException(MINK_EMAIL_INVALID_PROTOCOL, msg);
		}
		
		if(javamailDebug)
			mailServer.setJavamailDebug(javamailDebug);
		
		
		// init runs before connect. With lazyInit set, the caller gets an unconnected server and
		// must make both calls itself, in that order.
		if (!lazyInit) {
			mailServer.init();
			mailServer.connect();
		}

		return mailServer;
	}

	public static EmailAccount findEmailAccount(long userNo, long accountId, String emailPw) throws MinkException {
		EmailAccount account = null;
		try {
			UserInfoMgr userInfoMgr = ApplicationContextUtil.<UserInfoMgr>getBean("server.userInfoMgr", UserInfoMgr.class);
			if(accountId < 0) {
				account = userInfoMgr.getDefaultEmailAccount(userNo);
			}
			else {
				account = userInfoMgr.getEmailAccount(accountId);
			}
		}
		catch (Exception e) {
			String msg = new StringBuilder().append("Can't find email account info for userNo=").append(userNo).append(", accountId=").append(accountId).toString();
			log.error(msg, e);
			throw new MinkException(MINK_EMAIL_INVALID_USER_ACCOUNT, msg, e);
		}
		
		
		if(account == null) {
			String msg = new StringBuilder().append("Can't find email account info for userNo=").append(userNo).append(", accountId=").append(accountId).toString();
			throw new MinkException(MINK_EMAIL_INVALID_USER_ACCOUNT, msg);
		}
		String msPassword = account.getMsPassword();
		if(StringUtils.isBlank(msPassword)) {
			account.setMsPassword(emailPw);
		}
		
		return account;
	}
}
