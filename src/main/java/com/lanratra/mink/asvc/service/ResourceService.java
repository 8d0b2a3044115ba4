/*
 * Declares storage for resource files: file info and file data are inserted separately, data is
 * read back by a Long resourceId, and both are deleted by a Long resBizId.
 */
package com.lanratra.mink.asvc.service;

import com.lanratra.mink.asvc.dto.ResFile;

import java.io.IOException;
import java.util.List;

import org.springframework.dao.DataAccessException;

public interface ResourceService {

	/**
	 * Alone here it also declares the checked IOException, which callers must catch or rethrow.
	 */
	public Object insertResourceFileInfo(ResFile resFile) throws DataAccessException, IOException ;
	
	public Object insertResourceFileData(ResFile resFiles) throws DataAccessException ;
	
	public List<ResFile> selectResourceFileData(Long resourceId) throws DataAccessException ;
	
	public int deleteResourceFileInfo(Long resBizId) throws DataAccessException ;
	
	public int deleteResourceFileData(Long resBizId) throws DataAccessException ;
}
