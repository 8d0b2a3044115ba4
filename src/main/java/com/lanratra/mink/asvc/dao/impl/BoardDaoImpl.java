/*
 * Reads and writes board definitions and board posts through named SQL map statements on the
 * inherited EgovAbstractDAO. Each method passes its argument straight to list, select, insert,
 * update or delete and casts the result. Board methods take a Board or a search map, post methods
 * take a BoardData or a map, and the list and count queries share the same map type so one search
 * map can drive both.
 */
package com.lanratra.mink.asvc.dao.impl;

import com.lanratra.mink.asvc.dao.BoardDao;
import com.lanratra.mink.asvc.dto.Board;
import com.lanratra.mink.asvc.dto.BoardData;

import egovframework.rte.psl.dataaccess.EgovAbstractDAO;

import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Repository;

/**
 * The repository name admincenter.boardDao is the bean name used when this DAO is injected by
 * name.
 */
@Repository("admincenter.boardDao")
public class BoardDaoImpl extends EgovAbstractDAO implements BoardDao {

    /**
     * Returns the mapped Board rows through an unchecked cast; the element class is decided by the
     * statement result mapping, not by this cast.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<Board> searchSelectListAdmincenterBoard(Map<String, Object> map) throws DataAccessException {
        return (List<Board>) list("searchSelectListAdmincenterBoard", map);
    }

    /**
     * The count is cast to Integer and auto-unboxed, so a statement yielding no value throws
     * NullPointerException here.
     */
    @Override
    public int getSelectAdmincenterBoardCount(Map<String, Object> map) throws DataAccessException {
        return (Integer) select("getSelectAdmincenterBoardCount", map);
    }

    @Override
    public Board getSelectAdmincenterBoard(Board board) throws DataAccessException {
        return (Board) select("getSelectAdmincenterBoard", board);
    }

    /**
     * Returns whatever the insert statement yields, such as a generated key if the mapping defines
     * one.
     */
    @Override
    public Object insertAdmincenterBoard(Board board) throws DataAccessException {
        return insert("insertAdmincenterBoard", board);
    }

    @Override
    public int updateAdmincenterBoard(Board board) throws DataAccessException {
        return update("updateAdmincenterBoard", board);
    }

    @Override
    public int deleteAdmincenterBoard(Board board) throws DataAccessException {
        return delete("deleteAdmincenterBoard", board);
    }

    /**
     * Runs a separate menu statement that also returns Board rows, filtered by the keys in the
     * map.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<Board> searchSelectListAdmincenterBoardMenu(Map<String, Object> map) throws DataAccessException {
        return (List<Board>) list("searchSelectListAdmincenterBoardMenu", map);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<BoardData> searchSelectListAdmincenterBoardData(Map<String, Object> map) throws DataAccessException {
        return (List<BoardData>) list("searchSelectListAdmincenterBoardData", map);
    }

    @Override
    public int getSelectAdmincenterBoardDataCount(Map<String, Object> map) throws DataAccessException {
        return (Integer) select("getSelectAdmincenterBoardDataCount", map);
    }

    @Override
    public BoardData getSelectAdmincenterBoardData(BoardData boardData) throws DataAccessException {
        return (BoardData) select("getSelectAdmincenterBoardData", boardData);
    }

    @Override
    public Object insertAdmincenterBoardData(BoardData boardData) throws DataAccessException {
        return insert("insertAdmincenterBoardData", boardData);
    }

    @Override
    public int updateAdmincenterBoardData(BoardData boardData) throws DataAccessException {
        return update("updateAdmincenterBoardData", boardData);
    }

    /**
     * Uses its own update statement for the read counter, so updating a post does not need to
     * touch the counter and the other way round.
     */
    @Override
    public int updateAdmincenterBoardDataReadCnt(BoardData boardData) throws DataAccessException {
        return update("updateAdmincenterBoardDataReadCnt", boardData);
    }

    @Override
    public int deleteAdmincenterBoardData(BoardData boardData) throws DataAccessException {
        return delete("deleteAdmincenterBoardData", boardData);
    }

    /**
     * Each list element is a single String column from the statement, built from the fields of the
     * given post; the unchecked cast does not check element types.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<String> selectPublicAppPushList(BoardData boardData) throws DataAccessException {
        return (List<String>) list("selectPublicAppPushList", boardData);
    }

}
