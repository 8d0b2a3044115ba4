package com.lanratra.mink.asvc.dao;

import com.lanratra.mink.asvc.dto.Mailserver;

import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;

/**
 * <pre>
 * com.lanratra.mink.asvc.dao
 *    |_ MailDao.java 
 * 
 * 기업관리자 : 메일서버  Dao interface
 * </pre>
 *
 */
public interface MailDao
{
    /**
     * 기업관리자 > 메일관리 메일서버 - 메일서버 개수를 반환한다
     * @param searchMap
     * @return
     * @throws DataAccessException
     */
    public int getSelectAdmincenterMailserverCount(Map<String, Object> searchMap) throws DataAccessException;
    
    /**
     * 기업관리자 > 메일관리 메일서버 - 메일서버 정보를 검색한다
     * @param searchMap
     * @return 
     * @throws DataAccessException
     */
    public List<Mailserver> searchSelectListAdmincenterMailserver(Map<String, Object> searchMap) throws DataAccessException;
    
    /**
     * 기업관리자 > 메일관리 메일서버 - 메일서버 정보를 조회한다
     * @param mailserver 
     * @return 
     * @throws DataAccessException
     */
    public Mailserver getSelectAdmincenterMailserver(Mailserver mailserver) throws DataAccessException;
    
    /**
     * 기업관리자 > 메일관리 메일서버 - 메일서버를 추가한다
     * @param mailserver 
     * @return 
     * @throws DataAccessException
     */
    public Object insertAdmincenterMailserver(Mailserver mailserver) throws DataAccessException;
    
    /**
     * 기업관리자 > 메일관리 메일서버 - 메일서버 수정
     * @param mailserver
     * @return 
     * @throws DataAccessException
     */
    public int updateAdmincenterMailserver(Mailserver mailserver) throws DataAccessException;
    
    /**
     * 기업관리자 > 메일관리 메일서버 - 메일서버 삭제
     * @param mailserverIdParams 
     * @return 
     * @throws DataAccessException
     */
    public int deleteAdmincenterMailserver(String[] mailserverIdParams) throws DataAccessException;
    
    /**
     * 기업관리자 > 메일관리 메일서버 - 메일서버 수정 및 추가 시 메일 서버 id 중복체크
     * @param mailserverId
     * @return 
     * @throws DataAccessException
     */
    public int getSelectAdmincenterDuplicatedMailserverIdCnt(String mailserverId) throws DataAccessException;
    
    /**
     * 기업관리자 > 메일관리 메일서버 - 메일서버 수정시 기본 메일서버 설정값 모두 N
     * @return
     */
    public int updateAdmincenterMailserverDefaultMailAllN() throws DataAccessException;
    
}//end of interface
