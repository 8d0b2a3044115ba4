/*
 * Data access for admin center mail server records. Each method forwards to the SQL map statement
 * of the same id through inherited eGovFrame helpers. Count and id-check selects unbox an Integer,
 * so those statements must yield a number. The class holds no state.
 */
package com.lanratra.mink.asvc.dao.impl;

import com.lanratra.mink.asvc.dao.MailDao;
import com.lanratra.mink.asvc.dto.Mailserver;

import egovframework.rte.psl.dataaccess.EgovAbstractDAO;

import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Repository;

@Repository("admincenter.mailDao")
public class MailDaoImpl extends EgovAbstractDAO implements MailDao {   
    @Override
    public int getSelectAdmincenterMailserverCount(Map<String, Object> paramMap ) throws DataAccessException {
        // A null result would throw NullPointerException on unboxing.
        return (Integer) select("getSelectAdmincenterMailserverCount", paramMap);
    }

    @Override
    public List<Mailserver> searchSelectListAdmincenterMailserver(Map<String, Object> paramMap) throws DataAccessException {
        return (List<Mailserver>) list("searchSelectListAdmincenterMailserver", paramMap);
    }

    @Override
    public Mailserver getSelectAdmincenterMailserver(Mailserver param) throws DataAccessException {
        // Returns null when no row matches.
        return (Mailserver) select("getSelectAdmincenterMailserver", param);
    }

    @Override
    public Object insertAdmincenterMailserver(Mailserver param) throws DataAccessException {
        // The result is whatever the insert statement yields, or null if it declares no key.
        return insert("insertAdmincenterMailserver", param);
    }

    @Override
    public int updateAdmincenterMailserver(Mailserver param) throws DataAccessException {
        return update("updateAdmincenterMailserver", param);
    }

    @Override
    public int deleteAdmincenterMailserver(String[] deleteIds) throws DataAccessException {
        // The whole id array goes in as one parameter, so one call can remove any number of
        // servers. It returns the total rows deleted.
        return delete("deleteAdmincenterMailserver", deleteIds);
    }

    @Override
    public int getSelectAdmincenterDuplicatedMailserverIdCnt(String mailserverId) throws DataAccessException {
        // The id string is the sole parameter; a count above zero means that id is already
        // present.
        return (Integer) select("getSelectAdmincenterDuplicatedMailserverIdCnt", mailserverId);
    }

    @Override
    public int updateAdmincenterMailserverDefaultMailAllN() throws DataAccessException {
        // Runs with no parameter, so it affects every row the statement targets and returns that
        // row count.
        return update("updateAdmincenterMailserverDefaultMailAllN");
    }    
}
