package com.lanratra.mink.asvc.dao;

import com.lanratra.mink.asvc.dto.Board;
import com.lanratra.mink.asvc.dto.BoardData;

import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;

/**
 * <pre>
 * com.lanratra.mink.asvc.dao
 *    |_ BoardDao.java 
 * 
 * 기업관리자 : 게시판 Dao interface
 * </pre>
 *
 */
public interface BoardDao
{
    /**
     * 기업관리자 > 게시판관리 > 게시판분류
     * @param searchMap
     * @return
     */
    public List<Board> searchSelectListAdmincenterBoard(Map<String, Object> searchMap) throws DataAccessException;
    
    /**
     * 기업관리자 > 게시판관리 > 게시판분류
     * @return
     */
    public int getSelectAdmincenterBoardCount(Map<String, Object> searchMap) throws DataAccessException;
    
    /**
     * 기업관리자 > 게시판관리 > 게시판 > 수정
     * @param board
     * @return
     */
    public Board getSelectAdmincenterBoard(Board board) throws DataAccessException;
    
    /**
     * 기업관리자 > 게시판관리 > 게시판 > 추가
     * @param board
     * @return
     */
    public Object insertAdmincenterBoard(Board board) throws DataAccessException;
    
    /**
     * 기업관리자 > 게시판관리 > 게시판 > 수정
     * @param board
     * @return
     */
    public int updateAdmincenterBoard(Board board) throws DataAccessException;
    
    /**
     * 기업관리자 > 게시판관리 > 게시판 > 삭제
     * @param board
     * @return
     */
    public int deleteAdmincenterBoard(Board board) throws DataAccessException;
    
    /**
     * 기업관리자 > 게시판관리 > 게시판 메뉴 리스트
     * @param searchMap
     * @return
     */
    public List<Board> searchSelectListAdmincenterBoardMenu(Map<String, Object> searchMap) throws DataAccessException;
    
    /**
     * 기업관리자 > 게시판관리 > 게시판 게시물 리스트
     * @return
     */
    public List<BoardData> searchSelectListAdmincenterBoardData(Map<String, Object> searchMap) throws DataAccessException;
    
    /**
     * 기업관리자 > 게시판관리 > 게시판 > 페이징 count
     * @return
     */
    public int getSelectAdmincenterBoardDataCount(Map<String, Object> searchMap) throws DataAccessException;
    
    /**
     * 기업관리자 > 게시판관리 > 게시판 > 게시물 > 수정할 데이타 가져오기
     * @param boardData
     * @return
     */
    public BoardData getSelectAdmincenterBoardData(BoardData boardData) throws DataAccessException;
    
    /**
     * 기업관리자 > 게시판관리 > 게시판 > 게시물 추가 
     * @param boardData
     * @return
     */
    public Object insertAdmincenterBoardData(BoardData boardData) throws DataAccessException;
    
    /**
     * 기업관리자 > 게시판관리 > 게시판 > 게시물 수정
     * @param boardData
     * @return
     */
    public int updateAdmincenterBoardData(BoardData boardData) throws DataAccessException;
    
    /**
     * 기업관리자 > 게시판관리 > 게시판 > 게시물 > 게시물 보기시 열람카운트읽기
     * @param boardData
     * @return
     */
    public int updateAdmincenterBoardDataReadCnt(BoardData boardData) throws DataAccessException;
    
    /**
     * 기업관리자 > 게시판관리 > 게시판 > 게시물 삭제
     * @param boardData
     * @return
     */
    public int deleteAdmincenterBoardData(BoardData boardData) throws DataAccessException;
    
    /**
     * 기업관리자 > 게시판관리 > 게시판 > 게시물 푸시전송시 조건에 맞는 사용자 리스트 추출
     * @param boardData
     * @return
     */
    public List<String> selectPublicAppPushList(BoardData boardData) throws DataAccessException;
}//end of interface
