/*
 * Declares data access for distributed files and their stored parts; selects and deletes look up
 * by file path, while writes take a map of values.
 */
package com.lanratra.mink.dao;

import java.util.List;
import java.util.Map;

/**
 * 파일배포 정보 DAO 인터페이스
 */
public interface DistributionDao {

	public List<Map<String, Object>> selectDistributionFiles(String filePath)  throws Exception;

	public void insertDistributionFiles(Map<String, Object> params) 	throws Exception;

	public int updateDistributionFiles(Map<String, Object> params) 	throws Exception;

	public int deleteDistributionFiles(String filePath) 	throws Exception;

	public int deleteDistributionFilePart(String filePath) 	throws Exception;

	/**
	 * DistributionMgr fills this map with file_path, file_seq and file_contents, with the bytes
	 * trimmed to the valid length first.
	 */
	public void insertDistributionFilePart(Map<String, Object> params) 	throws Exception;

	public List<Map<String, Object>> selectDistributionFilePart(String filePath)  throws Exception;
}
