/*
 * Admin-center operations on mail server records, each delegating to MailDao. Insert and update
 * stamp regDt or updDt with the current date. When defaultMail is exactly "Y", they first call
 * updateAdmincenterMailserverDefaultMailAllN, which takes no argument and so runs without
 * reference to the record being saved. Insert returns the DAO's result, or the prepared Mailserver
 * when that result is null.
 */
package com.lanratra.mink.asvc.service.impl;

import com.lanratra.mink.asvc.dao.MailDao;
import com.lanratra.mink.asvc.dto.Mailserver;
import com.lanratra.mink.asvc.service.MailService;
import com.lanratra.mink.asvc.util.DateUtil;

import egovframework.rte.fdl.cmmn.EgovAbstractServiceImpl;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("admincenter.mailService")
public class MailServiceImpl extends EgovAbstractServiceImpl implements MailService {

	/**
	 * Injected by the admincenter.mailDao bean name; setMailDao can replace it.
	 */
	@Resource(name="admincenter.mailDao")
	private MailDao mailDao;

	
	/**
	 * @return mailDao
	 */
	public MailDao getMailDao() {
		return mailDao;
	}
	
	/**
	 * @param mailDao 세팅할 mailDao
	 */
	public void setMailDao(MailDao mailDao) {
		this.mailDao = mailDao;
	}
	
	/**
	 * @see MailService#getSelectAdmincenterMailserverCount(Map)
	 */
	@Override
	public int getSelectAdmincenterMailserverCount(Map<String, Object> params) throws Exception {
		return mailDao.getSelectAdmincenterMailserverCount(params);
	}


	/**
	 * @see MailService#searchSelectListAdmincenterMailserver(Map)
	 */
	@Override
	public List<Mailserver> searchSelectListAdmincenterMailserver(Map<String, Object> params) throws Exception {
		return mailDao.searchSelectListAdmincenterMailserver(params);
	}


	/**
	 * @see MailService#getSelectAdmincenterMailserver(Mailserver)
	 */
	@Override
	public Mailserver getSelectAdmincenterMailserver(Mailserver mailserver) throws Exception {
		return mailDao.getSelectAdmincenterMailserver(mailserver);
	}

	
	/**
	 * @see MailService#insertAdmincenterMailserver(Mailserver)
	 */
	@Override
	public Object insertAdmincenterMailserver(Mailserver mailserver) throws Exception {
		mailserver.setRegDt(DateUtil.toDateString(new Date()));
		// The AllN call completes before the insert runs; a defaultMail of "y" or null does not
		// trigger it.
		if("Y".equals(mailserver.getDefaultMail())){
			this.updateAdmincenterMailserverDefaultMailAllN();
		}
		
		Object result = mailDao.insertAdmincenterMailserver(mailserver);
		// A null DAO result falls back to the Mailserver passed in, which now carries the regDt
		// set above.
		if(result == null) {
			return mailserver;
		}
		return result;
	}

	/**
	 * @see MailService#updateAdmincenterMailserver(Mailserver)
	 */
	@Override
	public int updateAdmincenterMailserver(Mailserver mailserver) throws Exception {
		// Only updDt is stamped; regDt is left as the caller supplied it.
		mailserver.setUpdDt(DateUtil.toDateString(new Date()));
		if("Y".equals(mailserver.getDefaultMail())){
			this.updateAdmincenterMailserverDefaultMailAllN();
		}
		return mailDao.updateAdmincenterMailserver(mailserver);
	}
	

	/**
	 * @see MailService#deleteAdmincenterMailserver(String[])
	 */
	@Override
	public int deleteAdmincenterMailserver(String[] mailserverIds) throws Exception {
		// The whole id array goes to the DAO in a single call, and the returned count comes
		// straight from it.
		return mailDao.deleteAdmincenterMailserver(mailserverIds);
	}
	
	
	/**
	 * @see MailService#getSelectAdmincenterDuplicatedMailserverIdCnt(String)
	 */
	@Override
	public int getSelectAdmincenterDuplicatedMailserverIdCnt(String mailserverId) throws Exception {
		// The DAO's count is returned unchanged; this service does not interpret it.
		return mailDao.getSelectAdmincenterDuplicatedMailserverIdCnt(mailserverId);
	}

	
	/**
	 * @see MailService#updateAdmincenterMailserverDefaultMailAllN()
	 */
	@Override
	public int updateAdmincenterMailserverDefaultMailAllN() throws Exception {
		return mailDao.updateAdmincenterMailserverDefaultMailAllN();
	}


}
