package com.lanratra.mink.asvc.dao;

import com.lanratra.mink.asvc.dto.User;

import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;

/**
 * Users have both a logical delete (DeleteYn flag) and a physical delete. Whether lists and
 * lookups skip flagged rows depends on the queries, not on Java. The failure count rises by one
 * per call, so three failed attempts need three calls. updateAdmincenterUserPassAndCntPlus1
 * already includes that increment, so calling updateAdmincenterUserPwCntPlus1 as well would count
 * one failure twice.
 */
public interface UserDao {
    /**************************************************
     * 07. 사용자 관련
     **************************************************/
    // 개수 조회
    public int getSelectAdmincenterUserCount(Map<String, Object> map) throws DataAccessException;
    
    // 사용자 리스트 조회
    public List<User> searchSelectListAdmincenterUser(Map<String, Object> map) throws DataAccessException;

    // 사용자 리스트 조회 / 사용자 조회 팝업에서 사용됨
    public List<User> searchSelectListAdmincenterUserSearch(Map<String, Object> map) throws DataAccessException;

    // 사용자 정보 조회
    public User getSelectAdmincenterUser(User xuser) throws DataAccessException;

    // 사용자 정보 조회
    public User getSelectAdmincenterUserByUserNo(User xuser) throws DataAccessException;

    // 사용자 기본 정보 조회(history 용 - 전체 그룹 포함)
    public List<User> selectAdmincenterUserInfo(User xuser) throws DataAccessException;

    // 사용자 생성
    public Object insertAdmincenterUser(User xuser) throws DataAccessException;

    // 사용자 단순 내용만 수정
    public int updateAdmincenterUser(User xuser) throws DataAccessException;

    // 사용자 삭제Y(논리삭제)
    public int updateAdmincenterUserDeleteYn(User xuser) throws DataAccessException;

    // 사용자 비밀번호만 수정
    public int updateAdmincenterUserPw(User xuser) throws DataAccessException;

    // 사용자 비밀번호 입력실패 횟수 + 1
    public int updateAdmincenterUserPwCntPlus1(User xuser) throws DataAccessException;

    // 비밀번호 입력실패 횟수 +1 및 비밀번호변경 필요여부 수정
    public int updateAdmincenterUserPassAndCntPlus1(User xuser) throws DataAccessException;

    // 사용자 삭제(물리삭제)
    public int deleteAdmincenterUser(User xuser) throws DataAccessException;

    // 사용자 삭제Y(논리삭제) - ALL
    public int updateAdmincenterUserDeleteYnAll(User xuser) throws DataAccessException;

    // 사용자의 그룹아이디List 조회
    public List<Map<String, Object>> selectGroupUserNo(User xuser) throws DataAccessException;

    // 사용자 Device 사용여부 수정
    public int updateUserDeviceActiveSt(Map<String, Object> map) throws DataAccessException;

    // 사용자 Device ALL 삭제 - 장비폐기시 전체 삭제
    public int deleteAdmincenterUserDeviceAll(Map<String, Object> map) throws DataAccessException;

    // 사용자 ALL 삭제 - 장비폐기시 전체 삭제
    public int deleteAdmincenterUserAll(Map<String, Object> map) throws DataAccessException;
    
    // 사용자 비밀번호 입력실패 횟수 초기화
    public int updateAdmincenterUserPwCntInit(User xuser) throws DataAccessException;
}
