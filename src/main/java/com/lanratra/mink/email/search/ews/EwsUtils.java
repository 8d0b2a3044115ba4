/*
 * Builds the JSON parameter string that EwsEmailMan reads, holding only ewsId and ewsPwd, so the
 * endpoint, domain and version come from EwsEmailMan's ewsProperties. The admin user and password
 * from MailConfig take precedence over the account's own login and password, and each one falls
 * back separately when it is blank.
 */
package com.lanratra.mink.email.search.ews;

import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.asvc.dto.EmailAccount;
import com.lanratra.mink.email.util.MailConfig;
import com.lanratra.mink.email.util.MailServerFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class EwsUtils {

	
	/**
	 * json포멧의 exParams를 반환한다.
	 */
	public static String getJsonExParams(long userNo, long accountId, String emailPw) throws MinkException {
		EmailAccount account = MailServerFactory.findEmailAccount(userNo, accountId, emailPw);
		return getJsonExParams(account);
	}
	
	
	/**
	 * json포멧의 exParams를 반환한다.
	 * 
	 * @param account 메일 계정
	 */
	public static String getJsonExParams(EmailAccount account) {
		String ewsUser = MailConfig.getConfig().getAdminUser();
		if (StringUtils.isBlank(ewsUser)) {
			ewsUser = account.getMsLogin();
		}
		String ewsPass = MailConfig.getConfig().getAdminPassword();
		if (StringUtils.isBlank(ewsPass)) {
			ewsPass = account.getMsPassword();
		}
		
		String json = "{\"ewsPwd\":\"%1$s\",\"ewsId\":\"%2$s\"}";
		// escapeJson keeps a value that contains a quote or backslash from breaking the JSON; for
		// example, a"b becomes a\"b.
		return String.format(json, StringEscapeUtils.escapeJson(ewsPass), StringEscapeUtils.escapeJson(ewsUser));
	}

}
