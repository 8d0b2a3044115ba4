package com.lanratra.mink.asvc.service;

import com.lanratra.mink.asvc.dto.Mailserver;

import java.util.List;
import java.util.Map;

/**
 * Every method here declares the checked Exception, so callers must catch or rethrow it, unlike
 * the sibling services, whose DataAccessException is unchecked.
 */
public interface MailService {

	/**
	 * 메일서버 목록 갯수
	 * 
	 * @return int
	 * @exception Exception
	 */
	public int getSelectAdmincenterMailserverCount(Map<String, Object> commandMap) throws Exception ;
	
	/**
	 * 메일서버 검색
	 * 
	 * @return List
	 * @exception Exception
	 */
	public List<Mailserver> searchSelectListAdmincenterMailserver(Map<String, Object> commandMap) throws Exception ;

	/**
	 * 메일서버 Detail
	 * 
	 * @return Mailserver
	 * @exception Exception
	 */
	public Mailserver getSelectAdmincenterMailserver(Mailserver mailserver) throws Exception ;
	
	/**
	 * 메일서버 insert
	 * 
	 * @return Object
	 * @exception Exception
	 */
	public Object insertAdmincenterMailserver(Mailserver mailserver) throws Exception ;
	
	/**
	 * 메일서버 update
	 * 
	 * @return int
	 * @exception Exception
	 */
	public int updateAdmincenterMailserver(Mailserver mailserver) throws Exception ;
	
	/**
	 * 메일서버 delete
	 * 
	 * @return int
	 * @exception Exception
	 */
	public int deleteAdmincenterMailserver(String[] mailserverIdXssArr) throws Exception ;
	
	/**
	 * 메일서버 duplicate checking
	 * 
	 * @return int
	 * @exception Exception
	 */
	public int getSelectAdmincenterDuplicatedMailserverIdCnt(String mailserverId) throws Exception ;
	
	/**
	 * Takes no argument, so a caller cannot narrow it to one mail server; the int result is the
	 * only feedback.
	 */
	public int updateAdmincenterMailserverDefaultMailAllN() throws Exception ;

}
