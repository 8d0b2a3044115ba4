/*
 * Reads and writes distribution file records and their file parts through named iBatis statements
 * on the SqlMapClient set up in MiapsServerAbstractDAO. Rows come back as column maps rather than
 * typed objects. Files are keyed by an id and parts by a file id, and each has its own delete
 * statement, so removing a file's parts is a separate call here.
 */
package com.lanratra.mink.dao.ibatis;

import com.lanratra.mink.dao.DistributionDao;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository("server.distributionDao")
public class DistributionDaoImpl extends MiapsServerAbstractDAO implements DistributionDao {

	@Override
	public List<Map<String, Object>> selectDistributionFiles(String id) throws Exception {
		return (List<Map<String, Object>>) list("selectDistributionFiles", id);
	}

	@Override
	public void insertDistributionFiles(Map<String, Object> model) throws Exception {
		insert("insertDistributionFiles", model);
	}

	@Override
	public int updateDistributionFiles(Map<String, Object> model) throws Exception {
		// Returns the row count that the update statement reports.
		return update("updateDistributionFiles", model);
	}

	@Override
	public int deleteDistributionFiles(String id) throws Exception {
		return delete("deleteDistributionFiles", id);
	}
	
	@Override
	public int deleteDistributionFilePart(String fileId) throws Exception {
		return delete("deleteDistributionFilePart", fileId);
	}

	@Override
	public void insertDistributionFilePart(Map<String, Object> model) throws Exception {
		insert("insertDistributionFilePart", model);
	}
	
	@Override
	public List<Map<String, Object>> selectDistributionFilePart(String fileId) throws Exception {
		return (List<Map<String, Object>>) list("selectDistributionFilePart", fileId);
	}
}
