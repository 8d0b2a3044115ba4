package com.lanratra.mink.asvc.dao.impl;

import com.lanratra.mink.asvc.dao.ResourceDao;
import com.lanratra.mink.asvc.dto.ResFile;

import egovframework.rte.psl.dataaccess.EgovAbstractDAO;

import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Repository;

/**
 * @Class Name : ResourceDaoImpl.java
 * @Description :자원 관리 Dao Impl
 */

@Repository("admincenter.resourceDao")
public class ResourceDaoImpl extends EgovAbstractDAO implements ResourceDao {

	/**
	 * 자원 파일 메타 정보 등록
	 * 
	 * @param resFile - 등록하려는 메타 리소스 파일
	 * @return 등록된 메타 리소스 파일 ID
	 * @exception DataAccessException
	 */
	@Override
	public Object insertResourceFileInfo(ResFile resFile)
			throws DataAccessException {
		// Meta information and binary data are stored by separate statements. This returns the
		// selectKey value, or null when the statement has none.
		return insert("insertResourceFileInfo", resFile);
	}

	/**
	 * 자원 파일 바이너리 정보 등록
	 * 
	 * @param resFile - 등록하려는 바이너리 리소스 파일
	 * @return 등록된 메타 리소스 파일 ID
	 * @exception DataAccessException
	 */
	@Override
	public Object insertResourceFileData(ResFile resFile)
			throws DataAccessException {
		return insert("insertResourceFileData", resFile);
	}

	/**
	 * 자원 파일 바이너리 정보 조회
	 * 
	 * @param resId - 리소스 ID
	 * @return 리소스 파일 리스트
	 * @exception DataAccessException
	 */
	@Override
	public List<ResFile> selectResourceFileData(Long resId) throws DataAccessException {
		// Can return several rows for one resource id, and an empty list when none exist.
		return list("selectResourceFileData", resId);
	}

	 /**
     * 자원 파일 메타 정보 삭제
     * 
     * @param resId - 리소스 ID
     * @return 삭제 건수
     * @exception DataAccessException
     */
	@Override
	public int deleteResourceFileInfo(Long resId) throws DataAccessException {
		// Deletes only meta rows, while binary rows for the same id go through
		// deleteResourceFileData. Zero means nothing matched.
		return delete("deleteResourceFileInfo", resId);
	}

	/**
     * 자원 파일 바이너리 정보 삭제
     * 
     * @param resId - 리소스 ID
     * @return 삭제 건수
     * @exception DataAccessException
     */
	@Override
	public int deleteResourceFileData(Long resId) throws DataAccessException {
		return delete("deleteResourceFileData", resId);
	}
}
