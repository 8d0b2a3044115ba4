/*
 * Data access for deploy configuration records and bundle identifiers, registered as a Spring
 * repository bean under a fixed name. Each method passes its argument to an inherited eGovFrame
 * helper. That helper runs the SQL map statement with the matching id, and the method then casts
 * or returns the result.
 */
package com.lanratra.mink.asvc.dao.impl;

import com.lanratra.mink.asvc.dao.DeployDao;

import egovframework.rte.psl.dataaccess.EgovAbstractDAO;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Repository;

@Repository("admincenter.deployDao")
public class DeployDaoImpl extends EgovAbstractDAO implements DeployDao {

    @Override
    public List<CaseInsensitiveMap<String,Object>> getDeployList(Map<String, Object> param) throws DataAccessException {
        // The cast is unchecked, so row types are only checked when a caller reads an element as a
        // case-insensitive map. Column keys can then be read in any letter case.
        return (List<CaseInsensitiveMap<String,Object>>) list("getDeployList", param);
    }

    @Override
    public int insDeployConfig(Map<String, Object> param) throws DataAccessException {
        // Insertion goes through update rather than insert, so the result is an affected-row
        // count, not a generated key.
        return update("insDeployConfig", param);
    }

    @Override
    public int updDeployConfig(Map<String, Object> param) throws DataAccessException {
        return update("updDeployConfig", param);
    }

    @Override
    public int delDeployConfig(Map<String, Object> param) throws DataAccessException {
        return delete("delDeployConfig", param);
    }

    @Override
    public List<CaseInsensitiveMap<String, Object>> getBundleIdAllList() throws DataAccessException {
        // Takes no parameter, so the statement runs with no filter input.
        return (List<CaseInsensitiveMap<String,Object>>) list("selectBundleIdAll");
    }
    
}
