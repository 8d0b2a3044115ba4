package com.lanratra.mink.asvc.dao;

import com.lanratra.mink.asvc.dto.EmailAccount;

import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;

/**
 * <pre>
 * com.lanratra.mink.asvc.dao
 *    |_ EmailAccountDao.java 
 * 
 * 기업관리자 : 메일계정  Dao interface
 * </pre>
 *
 */
public interface EmailAccountDao
{
    /**
     * 기업관리자 > 메일관리 메일계정 - 메일계정 정보를 검색한다
     * @param searchMap
     * @return
     * @throws DataAccessException
     */
    public List<EmailAccount> searchSelectListAdmincenterEmailAccount(Map<String, Object> searchMap) throws DataAccessException;
    
    /**
     * 기업관리자 > 메일관리 메일계정 - 메일계정 정보를 조회한다.
     * @param emailAccount
     * @return 
     * @throws DataAccessException 
     */
    public EmailAccount getSelectAdmincenterEmailAccount(EmailAccount emailAccount) throws DataAccessException;
    
    /**
     * 기업관리자 > 메일관리 메일계정 - 메일계정을 추가한다
     * @param emailAccount
     * @return 
     * @throws DataAccessException 
     */
    public Object insertAdmincenterEmailAccount(EmailAccount emailAccount)  throws DataAccessException;
    
    /**
     * 기업관리자 > 메일관리 메일계정 - 메일계정 수정
     * @param emailAccount
     * @return 
     * @throws DataAccessException 
     */
    public int updateAdmincenterEmailAccount(EmailAccount emailAccount) throws DataAccessException;
    
    /**
     * 기업관리자 > 메일관리 메일계정 - 메일계정 수정 기본 메일 설정값 모두 N
     * @param emailAccount
     * @return 
     * @throws DataAccessException 
     */
    public int updateAdmincenterEmailAccountDefaultMailAllN(EmailAccount emailAccount) throws DataAccessException;
    
    /**
     * 기업관리자 > 메일관리 메일계정 - 메일계정 삭제
     * @param emailAccountParam
     * @return
     * @throws DataAccessException
     */
    public int deleteAdmincenterEmailAccount(EmailAccount emailAccountParam) throws DataAccessException;
    
    /**
     * 기업관리자 > 메일관리 메일계정 - 메일계정을 추가한다.
     * @param emailAccount 
     * @return
     * @throws DataAccessException
     */
    public Object insertMiapsEmailAccount(EmailAccount emailAccount) throws DataAccessException;
    
}//end of interface
