/*
 * Reads board content through named iBatis statements on the SqlMapClient injected by
 * MiapsServerAbstractDAO. It offers a filtered list and a count that take the same kind of
 * criteria map, and a single entry looked up by its content number.
 */
package com.lanratra.mink.dao.ibatis;

import com.lanratra.mink.asvc.dto.BoardData;
import com.lanratra.mink.dao.BoardDao;

import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Repository;

/**
 * @Class Name : BoardDaoImpl.java
 * @Description : 게시판 데이터를 조회하는 DAO 클래스.
 */
@Repository("server.boardDao")
public class BoardDaoImpl extends MiapsServerAbstractDAO implements BoardDao {

	@Override
	public List<BoardData> selectBoardDataList(Map<String, Object> model) throws DataAccessException {
		return (List<BoardData>) list("selectBoardDataList", model);
	}
	
	@Override
	public int selectBoardDataCount(Map<String, Object> model) throws DataAccessException {
		return (Integer) select("selectBoardDataCount", model);
	}
	
	/**
	 * The query result is cast to BoardData.
	 */
	@Override
	public BoardData selectBoardData(Long contentNo) throws DataAccessException {
		return (BoardData)select("selectBoardData", contentNo);
	}
}
