/*
 * Spring service that passes board reads straight to the injected BoardDao: a filtered list, its
 * count, and one entry by content number, each returned unchanged.
 */
package com.lanratra.mink.dao;

import com.lanratra.mink.asvc.dto.BoardData;

import egovframework.rte.fdl.cmmn.EgovAbstractServiceImpl;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;

@Service("server.boardMgr")
public class BoardMgr extends EgovAbstractServiceImpl {
	/**
	 * Filled by the container from the bean named server.boardDao, or by setBoardDao; every select
	 * method dereferences it, so it must be set before any call.
	 */
	@Resource(name = "server.boardDao")
	private BoardDao boardDao;

	public BoardDao getBoardDao() {
		return boardDao;
	}

	public void setBoardDao(BoardDao boardDao) {
		this.boardDao = boardDao;
	}
	
	public List<BoardData> selectBoardDataList(Map<String, Object> params) throws DataAccessException {
		return boardDao.selectBoardDataList(params);
	}
	
	public int selectBoardDataCount(Map<String, Object> params) throws DataAccessException {
		return boardDao.selectBoardDataCount(params);
	}
	
	public BoardData selectBoardData(Long contentNo) throws DataAccessException {
		return boardDao.selectBoardData(contentNo);
	}

}
