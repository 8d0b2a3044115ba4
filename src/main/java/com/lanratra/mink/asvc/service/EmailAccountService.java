package com.lanratra.mink.asvc.service;

import com.lanratra.mink.asvc.dto.EmailAccount;

import java.util.List;
import java.util.Map;

/**
 * Every method declares Exception, so callers must handle all checked exceptions.
 * insertAdmincenterEmailAccount returns Object, and insertMiapsUserEmailInfo returns a Map<String,
 * Object>; in both cases the contents are set by the implementation.
 */
public interface EmailAccountService {

	/**
	 * admincenterEmailAccount > 이메일 계정 검색 조회
	 * @param Map<String, Object> paramMap
	 * @return List<EmailAccount>
	 * @throws Exception
	 */
	public List<EmailAccount> searchSelectListAdmincenterEmailAccount(Map<String, Object> paramMap) throws Exception;
	
	/**
	 * admincenterEmailAccount > 이메일 계정 정보 조회
	 * @param EmailAccount
	 * @return EmailAccount
	 * @throws Exception
	 */
	public EmailAccount getSelectAdmincenterEmailAccount(EmailAccount emailAccount) throws Exception;
	
	/**
	 * admincenterEmailAccount > 이메일 계정 등록
	 * @param EmailAccount
	 * @return Object
	 * @throws Exception
	 */
	public Object insertAdmincenterEmailAccount(EmailAccount emailAccount)  throws Exception;
	
	/**
	 * admincenterEmailAccount > 이메일 계정 수정
	 * @param EmailAccount
	 * @return int
	 * @throws Exception
	 */
	public int updateAdmincenterEmailAccount(EmailAccount emailAccount) throws Exception;
	
	/**
	 * admincenterEmailAccount > 이메일 계정 수정
	 * @param EmailAccount
	 * @return int
	 * @throws Exception
	 */
	public int updateAdmincenterEmailAccountDefaultMailAllN(EmailAccount emailAccount) throws Exception;
	
	/**
     * admincenterEmailAccount > 이메일 계정 삭제
     * @param EmailAccount
     * @return int
     * @throws Exception
     */
	public int deleteAdmincenterEmailAccount(EmailAccount emailAccount) throws Exception;
	
	/**
	 * MIAPS 에서 사용자 메일 정보 가져와서 업데이트
	 * @param emailAccount
	 * @return Map<String, Object>
	 * @throws Exception
	 */
	public Map<String, Object> insertMiapsUserEmailInfo(EmailAccount emailAccount) throws Exception;
}
