/*
 * Manages mail account records for the admin center and for user-device registration, passing each
 * request to EmailAccountDao after preparing the data. Every write follows the same preparation
 * sequence. It stamps the date and encrypts any non-blank mail-server and outgoing passwords with
 * the configured password encryptor. When defaultMail is "Y", it calls
 * updateAdmincenterEmailAccountDefaultMailAllN before the row itself is written. New accounts get
 * their id from CommonDao.getPrimaryKey for the miaps_email_account key. insertMiapsUserEmailInfo
 * adds required-field checks and reports its outcome as an ERR_CD/ERR_MSG map rather than
 * throwing.
 */
package com.lanratra.mink.asvc.service.impl;

import com.lanratra.mink.asvc.dao.CommonDao;
import com.lanratra.mink.asvc.dao.EmailAccountDao;
import com.lanratra.mink.asvc.dto.EmailAccount;
import com.lanratra.mink.asvc.service.EmailAccountService;
import com.lanratra.mink.asvc.util.DateUtil;
import com.lanratra.mink.commons.util.MessageUtil;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.commons.util.MinkUtil;

import egovframework.rte.fdl.cmmn.EgovAbstractServiceImpl;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service("admincenter.emailAccountService")
public class EmailAccountServiceImpl extends EgovAbstractServiceImpl implements EmailAccountService {

	/**
	 * Injected by bean name; the setters below can replace either DAO instance.
	 */
	@Resource(name="admincenter.emailAccountDao")
	private EmailAccountDao emailAccountDao;
	
	@Resource(name="admincenter.commonDao")
	private CommonDao commonDao;

	/**
	 * Keys of the result map built by insertMiapsUserEmailInfo: ERR_CD holds "0" on success or
	 * "-1" on a validation failure, and ERR_MSG holds the message text looked up through
	 * MessageUtil.
	 */
	private final String resErrCd = "ERR_CD";
	private final String resErrMsg = "ERR_MSG";

	
	/**
	 * @return emailAccountDao
	 */
	public EmailAccountDao getEmailAccountDao() {
		return emailAccountDao;
	}

	/**
	 * @param emailAccountDao 세팅할 emailAccountDao
	 */
	public void setEmailAccountDao(EmailAccountDao emailAccountDao) {
		this.emailAccountDao = emailAccountDao;
	}

	/**
	 * @return commonDao
	 */
	public CommonDao getCommonDao() {
		return commonDao;
	}

	/**
	 * @param commonDao 세팅할 commonDao
	 */
	public void setCommonDao(CommonDao commonDao) {
		this.commonDao = commonDao;
	}

	/**
	 * @see EmailAccountService#searchSelectListAdmincenterEmailAccount(Map)
	 */
	@Override
	public List<EmailAccount> searchSelectListAdmincenterEmailAccount(Map<String, Object> params) throws Exception {
		List<EmailAccount> emailAccountList =  emailAccountDao.searchSelectListAdmincenterEmailAccount(params);

		// A null list is returned as null and an empty list unchanged, so callers must handle
		// both. Otherwise each entry's lastWatchTime is rewritten in place to the string returned
		// by MinkUtil.getListToDateTimeString3.
		if(emailAccountList == null || emailAccountList.isEmpty()) { return emailAccountList; }

		for(EmailAccount e : emailAccountList) {
			e.setLastWatchTime(MinkUtil.getListToDateTimeString3(e.getLastWatchTime()));
		}
		return emailAccountList;
	}


	/**
	 * @see EmailAccountService#getSelectAdmincenterEmailAccount(EmailAccount)
	 */
	@Override
	public EmailAccount getSelectAdmincenterEmailAccount(EmailAccount emailAccount) throws Exception {
		return emailAccountDao.getSelectAdmincenterEmailAccount(emailAccount);
	}

	
	/**
	 * @see EmailAccountService#insertAdmincenterEmailAccount(EmailAccount)
	 */
	@Override
	public Object insertAdmincenterEmailAccount(EmailAccount emailAccount) throws Exception {
		// The id is assigned first, so the object handed to the DAO, and the one returned when the
		// DAO yields null, already carries it.
		emailAccount.setAccountId(commonDao.getPrimaryKey("miaps_email_account"));
		emailAccount.setRegDt(DateUtil.toDateString(new Date()));
		//계정 비밀번호 암호화
		if(StringUtils.isNotBlank(emailAccount.getMsPassword())){
			String encPwd = MinkConfig.getConfig().getPasswordEncryptorObject().encrypt(emailAccount.getMsPassword());
			emailAccount.setMsPassword(encPwd);
		}
		if(StringUtils.isNotBlank(emailAccount.getOutPassword())){
			String encPwd = MinkConfig.getConfig().getPasswordEncryptorObject().encrypt(emailAccount.getOutPassword());
			emailAccount.setOutPassword(encPwd);
		}
		// Only the exact value "Y" triggers this call; "y" or null do not, and the call always
		// completes before the insert below.
		if("Y".equals(emailAccount.getDefaultMail())){
			//기존 기본메일 설정 해제
			this.updateAdmincenterEmailAccountDefaultMailAllN(emailAccount);
		}
		
		// If the DAO returns null, the prepared account itself is returned instead, with its new
		// id, regDt and encrypted passwords.
		Object result = emailAccountDao.insertAdmincenterEmailAccount(emailAccount);
		if(result == null) {
			return emailAccount;
		}
		return result;
	}
	

	/**
	 * @see EmailAccountService#updateAdmincenterEmailAccount(EmailAccount)
	 */
	@Override
	public int updateAdmincenterEmailAccount(EmailAccount emailAccount) throws Exception {
		// Only updDt is stamped here; accountId and regDt are passed to the DAO exactly as the
		// caller set them.
		emailAccount.setUpdDt(DateUtil.toDateString(new Date()));
		//계정 비밀번호 암호화
		if(StringUtils.isNotBlank(emailAccount.getMsPassword())){
			String encPwd = MinkConfig.getConfig().getPasswordEncryptorObject().encrypt(emailAccount.getMsPassword());
			emailAccount.setMsPassword(encPwd);
		}
		if(StringUtils.isNotBlank(emailAccount.getOutPassword())){
			String encPwd = MinkConfig.getConfig().getPasswordEncryptorObject().encrypt(emailAccount.getOutPassword());
			emailAccount.setOutPassword(encPwd);
		}
		if("Y".equals(emailAccount.getDefaultMail())){
			//기존 기본메일 설정 해제
			this.updateAdmincenterEmailAccountDefaultMailAllN(emailAccount);
		}
		return emailAccountDao.updateAdmincenterEmailAccount(emailAccount);
	}
	

	/**
	 * @see EmailAccountService#updateAdmincenterEmailAccountDefaultMailAllN(EmailAccount)
	 */
	@Override
	public int updateAdmincenterEmailAccountDefaultMailAllN(EmailAccount emailAccount) throws Exception {
		return emailAccountDao.updateAdmincenterEmailAccountDefaultMailAllN(emailAccount);
	}

	/**
	 * @see EmailAccountService#deleteAdmincenterEmailAccount(EmailAccount)
	 */
	@Override
	public int deleteAdmincenterEmailAccount(EmailAccount emailAccount) throws Exception {
		return emailAccountDao.deleteAdmincenterEmailAccount(emailAccount);
	}

	/**
	 * <pre>
	 * 사용자단말정보와 연관된 메일계정등록
	 * </pre>
	 *
	 * @param ea {@link EmailAccount} 메일계정 등록 파라미터 Dto
	 * @return 수행결과메시지정보
	 * @throws Exception
	 */
	@Override
	public Map<String, Object> insertMiapsUserEmailInfo(EmailAccount ea) throws Exception{
		Map<String, Object> resMap = new HashMap<String, Object>();

		// Fields are checked in this fixed order, and only the first missing one is reported, with
		// ERR_CD "-1". For example, an account with userNo set but msAddress null gets the email
		// message back, and no key is taken and nothing is written. The checks test for null only,
		// so an empty msPassword passes and, being blank, reaches the DAO unencrypted.
		if(ea.getUserNo() == null) {
			resMap.put(resErrCd, "-1");
			resMap.put(resErrMsg, MessageUtil.getMessage("mink.message.miaps.mail.reg.fail.userNo.is.null"));
			return resMap;
		}else if(ea.getMsAddress() == null) {
			resMap.put(resErrCd, "-1");
			resMap.put(resErrMsg, MessageUtil.getMessage("mink.message.miaps.mail.reg.fail.email.is.null"));
			return resMap;
		}else if(ea.getMailserverId() == null) {
			resMap.put(resErrCd, "-1");
			resMap.put(resErrMsg, MessageUtil.getMessage("mink.message.miaps.mail.reg.fail.mailserverid.is.null"));
			return resMap;
		}else if(ea.getDefaultMail() == null) {
			resMap.put(resErrCd, "-1");
			resMap.put(resErrMsg, MessageUtil.getMessage("mink.message.miaps.mail.reg.fail.default.yn.is.null"));
			return resMap;
		}else if(ea.getPush() == null) {
			resMap.put(resErrCd, "-1");
			resMap.put(resErrMsg, MessageUtil.getMessage("mink.message.miaps.mail.reg.fail.push.yn.is.null"));
			return resMap;
		}else if(ea.getMsLogin() == null || ea.getMsPassword() == null) {
			resMap.put(resErrCd, "-1");
			resMap.put(resErrMsg, MessageUtil.getMessage("mink.message.miaps.mail.reg.fail.login.info.is.null"));
			return resMap;
		}

		// The requesting user is also recorded as the registrant through regNo.
		ea.setAccountId(commonDao.getPrimaryKey("miaps_email_account"));
		ea.setRegNo(ea.getUserNo());
		ea.setRegDt(DateUtil.toDateString(new Date()));
		if(StringUtils.isNotBlank(ea.getMsPassword())){
			String encPwd = MinkConfig.getConfig().getPasswordEncryptorObject().encrypt(ea.getMsPassword());
			ea.setMsPassword(encPwd);
		}
		if(StringUtils.isNotBlank(ea.getOutPassword())){
			String encPwd = MinkConfig.getConfig().getPasswordEncryptorObject().encrypt(ea.getOutPassword());
			ea.setOutPassword(encPwd);
		}
		if("Y".equals(ea.getDefaultMail())){
			//기존 기본메일 설정 해제
			updateAdmincenterEmailAccountDefaultMailAllN(ea);
		}

		// The DAO's return value is ignored; success is reported as ERR_CD "0" whenever this call
		// returns without throwing.
		emailAccountDao.insertMiapsEmailAccount(ea);
		resMap.put(resErrCd, "0");
		resMap.put(resErrMsg, MessageUtil.getMessage("mink.message.miaps.mail.reg.success"));

		return resMap;
	}


}
