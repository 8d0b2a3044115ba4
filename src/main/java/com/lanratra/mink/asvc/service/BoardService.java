package com.lanratra.mink.asvc.service;

import com.lanratra.mink.asvc.dto.Board;
import com.lanratra.mink.asvc.dto.BoardData;

import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;

/**
 * Every method declares only DataAccessException. Search and count methods take a Map<String,
 * Object>, whose keys are set by the implementation. Insert methods return Object, which callers
 * must cast, while update and delete methods return an int result. getPackageNames returns one
 * comma-delimited String, not a list, so callers must split it themselves.
 */
public interface BoardService {
	/**
	 * admincenterBoard > 게시판 검색 조회
	 * @param paramMap
	 * @return List<Board>
	 * @throws DataAccessException
	 */
    public List<Board> searchSelectListAdmincenterBoard(Map<String, Object> paramMap) throws DataAccessException;
    
    /**
     * admincenterBoard > 게시판 총계 조회
     * @param paramMap
     * @return int
     * @throws DataAccessException
     */
    public int getSelectAdmincenterBoardCount(Map<String, Object> paramMap) throws DataAccessException;

    /**
     * admincenterBoard > 게시판 정보 조회
     * @param board
     * @return Board
     * @throws DataAccessException
     */
    public Board getSelectAdmincenterBoard(Board board) throws DataAccessException;
    
    /**
     * admincenterBoard > 게시판 등록
     * @param board
     * @return Object
     * @throws DataAccessException
     */
    public Object insertAdmincenterBoard(Board board) throws DataAccessException;
	
    /**
     * admincenterBoard > 게시판 수정
     * @param board
     * @return int
     * @throws DataAccessException
     */
    public int updateAdmincenterBoard(Board board) throws DataAccessException;
	
    /**
     * admincenterBoard > 게시판 삭제
     * @param board
     * @return int
     * @throws DataAccessException
     */
    public int deleteAdmincenterBoard(Board board) throws DataAccessException;

    /**
     * admincenterBoard > 메뉴/게시판 트리 목록 조회
     * @param paramMap
     * @return List<Board>
     * @throws DataAccessException
     */
    public List<Board> searchSelectListAdmincenterBoardMenu(Map<String, Object> paramMap) throws DataAccessException;
    
    /**
     * admincenterBoardData > 게시물 검색 조회
     * @param paramMap
     * @return List<BoardData>
     * @throws DataAccessException
     */
    public List<BoardData> searchSelectListAdmincenterBoardData(Map<String, Object> paramMap) throws DataAccessException;
    
    /**
     * admincenterBoardData > 게시물 총계 조회
     * @param paramMap
     * @return int
     * @throws DataAccessException
     */
    public int getSelectAdmincenterBoardDataCount(Map<String, Object> paramMap) throws DataAccessException;
    
    /**
     * admincenterBoardData > 게시물 정보 조회
     * @param boardData
     * @return BoardData
     * @throws DataAccessException
     */
    public BoardData getSelectAdmincenterBoardData(BoardData boardData) throws DataAccessException;
    
    /**
     * admincenterBoardData > 게시물 등록
     * @param boardData
     * @return Object
     * @throws DataAccessException
     */
    public Object insertAdmincenterBoardData(BoardData boardData) throws DataAccessException;
	
    /**
     * admincenterBoardData > 게시물 수정
     * @param boardData
     * @return int
     * @throws DataAccessException
     */
    public int updateAdmincenterBoardData(BoardData boardData) throws DataAccessException;

    /**
     * admincenterBoardData > 게시물 조회수 수정
     * @param boardData
     * @return int
     * @throws DataAccessException
     */
    public int updateAdmincenterBoardDataReadCnt(BoardData boardData) throws DataAccessException;
    
    /**
     * admincenterBoardData > 게시물 삭제
     * @param boardData
     * @return int
     * @throws DataAccessException
     */
    public int deleteAdmincenterBoardData(BoardData boardData) throws DataAccessException;

    /**
     * admincenterBoardData > 연동 App PackageNames list
     * @param packageNm
     * @return PackageNames Comma(,)로 딜리미트된 문자값
     * @throws DataAccessException
     */
    public String getPackageNames(String packageNm) throws DataAccessException;

    /**
     * boardReSendPushData > 즉시보내기 게시물 Push 발송
     * @param boardData
     * @return int
     * @throws DataAccessException
     */
    public int boardReSendPushData(BoardData boardData) throws DataAccessException;
}
