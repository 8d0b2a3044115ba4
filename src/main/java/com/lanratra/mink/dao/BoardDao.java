/*
 * Board-post queries: a filtered page of posts, the total count for paging, and one post by
 * content number, with failures reported as Spring's unchecked DataAccessException.
 */
package com.lanratra.mink.dao;

import com.lanratra.mink.asvc.dto.BoardData;

import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;

public interface BoardDao {
	List<BoardData> selectBoardDataList(Map<String, Object> params) throws DataAccessException;
	int selectBoardDataCount(Map<String, Object> params) throws DataAccessException;
	
	BoardData selectBoardData(Long contentNo) throws DataAccessException;
}
