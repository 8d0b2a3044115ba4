/*
 * Holds mail settings in one shared instance that getConfig returns: JavaMail properties, folder
 * include and exclude lists, and flags and values for attachments, caching, encryption, admin
 * login and charsets. Setters fill it and getters read it. The only logic is the property merge
 * and the two folder-matching checks. Callers of getConfig all share the same object, so a
 * setter's change is seen by every later reader.
 */
package com.lanratra.mink.email.util;

import java.util.Properties;

public class MailConfig {
	/**
	 * Built when the class loads, so getConfig never returns null.
	 */
	private static MailConfig config = new MailConfig();
	public static MailConfig getConfig() {
		return config;
	}
	private Properties mailProperties = null;
	/**
	 * The first call keeps the given Properties object itself, so changes the caller later makes
	 * to it show up here. Each later call copies its entries in with putAll, replacing any key
	 * already present. If the first call passes null, the field stays null and the next call
	 * stores its argument.
	 */
	public void setMailProperties(Properties prop) {
		if (mailProperties == null)
			this.mailProperties = prop;
		else 
			mailProperties.putAll(prop);
	}
	public Properties getMailProperties() {
		// Null until setMailProperties has been called.
		return mailProperties;
	}

	/**
	 * Both lists are read only by isIncludedFolder and isExcludedFolder, where null or an empty
	 * array means no restriction of that kind.
	 */
	private String[] includedFolder = null;
	private String[] excludedFolder = null;
	private boolean readMessageCount = false;
	private boolean openBeforeMessageCount = false;
	private boolean readAttachYn = false;
	private boolean checkAttachFromHeader = false;
	private boolean usingFullAttachUrl = false;
	private boolean encryptMessage = false;
	private boolean cacheMessage = false;
	private String messageCacheRoot = null;
	private int messageCacheCount = 0;
	private String gmailTypeName = null;
	private String bodyConverter = null;
	private boolean proxyAuth = false;
	private String adminUser = null;
	private String adminPassword = null;
	
	private String mailSearchBean = null;
	private String defaultMailServerCharset = null;
	
	private boolean useMimeMessageCharsetChecker = false;
	
	public void setIncludedFolder(String[] includedFolder) {
		this.includedFolder = includedFolder;
	}
	public void setExcludedFolder(String[] excludedFolder) {
		this.excludedFolder = excludedFolder;
	}
	/**
	 * An empty name, or an unset or empty list, never counts as excluded. An entry matches a name
	 * equal to it, ignoring case.
	 */
	public boolean isExcludedFolder(String foldername) {
		if (foldername == null || foldername.length() <= 0)
			return false;

		if (excludedFolder == null)
			return false;
		if (excludedFolder.length <= 0)
			return false;

		for (int i = 0; i < excludedFolder.length; i++) {
			if (foldername.equalsIgnoreCase(excludedFolder[i]))
				return true;
			// An entry ending in '*' also matches any name that starts with the text before the
			// star, with case counted. With entry 'Archive*', 'Archive/Old' is excluded but
			// 'archive/Old' is not.
			if (excludedFolder[i].endsWith("*")) {
				String compTxt = excludedFolder[i].substring(0, excludedFolder[i].length() - 1);
				if (foldername.startsWith(compTxt))
					return true;
			}
		}
		return false;
	}
	/**
	 * The defaults run the other way from isExcludedFolder: an empty name, or an unset or empty
	 * list, counts as included. Every entry works as a prefix without any star. The prefix test
	 * counts case, while the equality test ignores it. With entry 'INBOX', both 'INBOX.Sent' and
	 * 'inbox' are included, but 'inbox.Sent' is not.
	 */
	public boolean isIncludedFolder(String foldername) {
		if (foldername == null || foldername.length() <= 0)
			return true;

		if (includedFolder == null)
			return true;
		if (includedFolder.length <= 0)
			return true;

		for (int i = 0; i < includedFolder.length; i++) {
			if (foldername.equalsIgnoreCase(includedFolder[i]))
				return true;
			if (foldername.startsWith(includedFolder[i]))
				return true;
		}
		return false;
	}
	public void setReadMessageCount(boolean readMessageCount) {
		this.readMessageCount = readMessageCount;
	}
	public boolean isReadMessageCount() {
		return readMessageCount;
	}
	public void setOpenBeforeMessageCount(boolean openBeforeMessageCount) {
		this.openBeforeMessageCount = openBeforeMessageCount;
	}
	public boolean isOpenBeforeMessageCount() {
		return openBeforeMessageCount;
	}
	public void setReadAttachYn(boolean readAttachYn) {
		this.readAttachYn = readAttachYn;
	}
	public boolean isReadAttachYn() {
		return readAttachYn;
	}
	public void setCheckAttachFromHeader(boolean checkAttachFromHeader) {
		this.checkAttachFromHeader = checkAttachFromHeader;
	}
	public boolean isCheckAttachFromHeader() {
		return checkAttachFromHeader;
	}
	public void setUsingFullAttachUrl(boolean usingFullAttachUrl) {
		this.usingFullAttachUrl = usingFullAttachUrl;
	}
	public boolean isUsingFullAttachUrl() {
		return usingFullAttachUrl;
	}
	public void setEncryptMessage(boolean encryptMessage) {
		this.encryptMessage = encryptMessage;
	}
	public boolean isEncryptMessage() {
		return encryptMessage;
	}
	public void setCacheMessage(boolean cacheMessage) {
		this.cacheMessage = cacheMessage;
	}
	public boolean isCacheMessage() {
		return cacheMessage;
	}
	public void setMessageCacheRoot(String messageCacheRoot) {
		this.messageCacheRoot = messageCacheRoot;
	}
	public String getMessageCacheRoot() {
		return messageCacheRoot;
	}
	public void setMessageCacheCount(int messageCacheCount) {
		this.messageCacheCount = messageCacheCount;
	}
	public int getMessageCacheCount() {
		return messageCacheCount;
	}
	public void setGmailTypeName(String gmailTypeName) {
		this.gmailTypeName = gmailTypeName;
	}
	public String getGmailTypeName() {
		return gmailTypeName;
	}
	public String getBodyConverter() {
		return bodyConverter;
	}
	public void setBodyConverter(String bodyConverter) {
		this.bodyConverter = bodyConverter;
	}
	public void setProxyAuth(boolean proxyAuth) {
		this.proxyAuth = proxyAuth;
	}
	public boolean isProxyAuth() {
		return proxyAuth;
	}
	public void setAdminUser(String adminUser) {
		this.adminUser = adminUser;
	}
	public String getAdminUser() {
		return adminUser;
	}
	public void setAdminPassword(String adminPassword) {
		this.adminPassword = adminPassword;
	}
	public String getAdminPassword() {
		return adminPassword;
	}
	
	private boolean sendEmailWithTraditionalWay = false;
	public boolean isSendEmailWithTraditionalWay() {
		return sendEmailWithTraditionalWay;
	}
	public void setSendEmailWithTraditionalWay(boolean sendEmailWithTraditionalWay) {
		this.sendEmailWithTraditionalWay = sendEmailWithTraditionalWay;
	}

	private boolean appendTexWithTraditionalWay = false;
	public boolean isAppendTexWithTraditionalWay() {
		return appendTexWithTraditionalWay;
	}
	public void setAppendTexWithTraditionalWay(boolean appendTexWithTraditionalWay) {
		this.appendTexWithTraditionalWay = appendTexWithTraditionalWay;
	}
	public String getMailSearchBean() {
		return mailSearchBean;
	}
	public void setMailSearchBean(String mailSearchBean) {
		this.mailSearchBean = mailSearchBean;
	}
	
	public void setDefaultMailServerCharset(String defaultMailServerCharset) {
		this.defaultMailServerCharset = defaultMailServerCharset;
	}
	public String getDefaultMailServerCharset() {
		return this.defaultMailServerCharset;
	}
	public void setUseMimeMessageCharsetChecker(boolean useMimeMessageCharsetChecker) {
		this.useMimeMessageCharsetChecker = useMimeMessageCharsetChecker;
	}
	public boolean getUseMimeMessageCharsetChecker() {
		return this.useMimeMessageCharsetChecker;
	}

}
