/*
 * Spring service for a pool of license keys: it counts keys, generates and stores new ones with
 * KeyManager, assigns unassigned keys to users or devices, and cancels keys. Assignment first
 * loads the unassigned keys and checks that enough exist. If not, it throws KeyManagerException
 * with a localized message; otherwise it writes one update per assigned key. Insert reports
 * success as the number of keys stored, or -1 when any DAO insert returns non-null.
 */
package com.lanratra.mink.asvc.service.impl;

import com.lanratra.mink.asvc.dao.UserLicenseDao;
import com.lanratra.mink.asvc.dto.UserLicense;
import com.lanratra.mink.asvc.service.UserLicenseService;
import com.lanratra.mink.commons.clientkey.KeyManager;
import com.lanratra.mink.commons.clientkey.exception.InvalidLicenseException;
import com.lanratra.mink.commons.clientkey.exception.KeyManagerException;

import egovframework.rte.fdl.cmmn.EgovAbstractServiceImpl;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;

@Service("admincenter.userLicenseService")
public class UserLicenseServiceImpl extends EgovAbstractServiceImpl implements UserLicenseService {

    @Resource(name = "admincenter.userLicenseDao")
    private UserLicenseDao userLicenseDao;
    
    public UserLicenseDao getUserLicenseDao() {
        return userLicenseDao;
    }
    
    public void setUserLicenseDao(UserLicenseDao userLicenseDao) {
        this.userLicenseDao = userLicenseDao;
    }
    
    @Override
    public int getSelectAdmincenterUserLicenseTotalCount()  throws DataAccessException {
        
        return userLicenseDao.getSelectAdmincenterUserLicenseTotalCount();
    }
    
    @Override
    public int getSelectAdmincenterUserLicenseAssignedCount()  throws DataAccessException {
        
        return userLicenseDao.getSelectAdmincenterUserLicenseAssignedCount();
    }

    @Override
    public int getSelectAdmincenterUserLicenseUnassignedCount()  throws DataAccessException {
        
        return userLicenseDao.getSelectAdmincenterUserLicenseUnassignedCount();
    }
    
    @Override
    public List<UserLicense> searchSelectListAdmincenterUserLicenseUnassigned()  throws DataAccessException {

        return userLicenseDao.searchSelectListAdmincenterUserLicenseUnassigned();
    }

    @Override
    public List<String> searchSelectListAdmincenterUserLicenseUserDeviceLicenseId(Long userNo)  throws DataAccessException {

        return userLicenseDao.searchSelectListAdmincenterUserLicenseUserDeviceLicenseId(userNo);
    }
    
    @Override
    public Object insertAdmincenterUserLicense(Long userNo)  throws DataAccessException, InvalidLicenseException {
        
        Integer result = -1;
        
        try {

            int totalCount = getSelectAdmincenterUserLicenseTotalCount();

            // The generator is seeded with the current total key count; how many keys it makes is
            // whatever keys.length turns out to be.
            KeyManager keyManager = new KeyManager(totalCount);
            String[] keys = keyManager.generateKeys();

            String createDt = com.lanratra.mink.commons.util.DateUtil.format("yyyyMMddHHmmss");
            
            // insert returns null on success
            boolean isNull = true;
            for (String key : keys) {
                
                UserLicense dto = new UserLicense();
                dto.setLicenseId(key);
                dto.setCreateDt(createDt);
                dto.setCreateUserNo(userNo);

                // result is overwritten on each pass, so only isNull records whether any insert
                // returned non-null; rows already inserted stay in place either way.
                result =(Integer)userLicenseDao.insertAdmincenterUserLicense(dto);
                if(result != null) isNull = false;
            }

            // For example, 5 keys whose inserts all return null give 5, and a single non-null
            // return gives -1.
            if(isNull) result = keys.length;
            else       result = -1;
        } catch (InvalidLicenseException ex) {
            result = -1;
            throw ex;
        }
        return result;
    }
    
    @Override
    public int updateAdmincenterUserLicense(UserLicense userLicense)  throws DataAccessException, KeyManagerException {
        
        int result = -1;

        // When both lists are given, the user list wins and the device list is ignored.
        List<Long> userNoList = userLicense.getUserNoList();
        List<String> deviceIdList = userLicense.getDeviceIdList();

        List<UserLicense> userLicenseList = new ArrayList<UserLicense>();
        int count = 0;

        List<UserLicense> userLicenseAssignNullTotal = searchSelectListAdmincenterUserLicenseUnassigned();
        int totalCount = userLicenseAssignNullTotal == null ? 0 : userLicenseAssignNullTotal.size();

        if (userNoList != null) {

            count = userNoList.size();
            // The first count unassigned keys are taken in DAO order; when count is larger,
            // nothing is taken and the check below throws.
            if (totalCount > 0 && count <= totalCount) {
                for (int i = 0; i < count; i++) {
                    userLicenseList.add(userLicenseAssignNullTotal.get(i));
                }
            }
            
        } else if (deviceIdList != null) {
            
            count = deviceIdList.size();
            if (totalCount > 0 && count <= totalCount) {
                for (int i = 0; i < count; i++) {
                    userLicenseList.add(userLicenseAssignNullTotal.get(i));
                }
            }
        }

        boolean isException = false;
        String alertText = "";
        // For example, 3 free keys and 5 requested ids throw the exceeded message with 3 and 5; no
        // free keys throw the no-key message even when nothing is requested.
        if (totalCount < 1) {
            isException = true;
            alertText = com.lanratra.mink.commons.util.MessageUtil.getMessage("mink.alert.available.nolicensekey");
            alertText += "\n" + com.lanratra.mink.commons.util.MessageUtil.getMessage("mink.alert.renew.license");
            
        } else if (totalCount < count) {
            isException = true;
            alertText = com.lanratra.mink.commons.util.MessageUtil.getMessage("mink.alert.exceeded.licensekey");
            alertText += "\n" + com.lanratra.mink.commons.util.MessageUtil.getMessage("mink.text.count.available.licensekey") + " : " + totalCount;
            alertText += "\n" + com.lanratra.mink.commons.util.MessageUtil.getMessage("mink.text.count.allocation.licensekey") + " : " + count;
        }

        if (isException) {
            throw new KeyManagerException(alertText);
        }

        // The i-th id is paired with the i-th picked key; the timestamp is formatted again for
        // each entry.
        if (userNoList != null) {
            for (int i = 0; i < userNoList.size(); i++) {
                userLicenseList.get(i).setUserNo(userNoList.get(i));
                userLicenseList.get(i).setAssignDt(com.lanratra.mink.commons.util.DateUtil.format("yyyyMMddHHmmss"));
                userLicenseList.get(i).setAssignUserNo(userLicense.getAssignUserNo());
            }
        } else if (deviceIdList != null) {
            for (int i = 0; i < deviceIdList.size(); i++) {
                userLicenseList.get(i).setDeviceId(deviceIdList.get(i));
                userLicenseList.get(i).setAssignDt(com.lanratra.mink.commons.util.DateUtil.format("yyyyMMddHHmmss"));
                userLicenseList.get(i).setAssignUserNo(userLicense.getAssignUserNo());
            }
        }
        
        for (UserLicense dto : userLicenseList) {
            userLicenseDao.updateAdmincenterUserLicense(dto);
        }

        // The count of requested ids is returned, not the DAO update counts; with neither list
        // given it is 0 and nothing is updated.
        result = count;

        return result;
    }
    
    @Override
    public int deleteAdmincenterUserLicenseAll(UserLicense userLicense)  throws DataAccessException {

        // The cancel time is set on the caller's object before either branch runs.
        userLicense.setCancelDt(com.lanratra.mink.commons.util.DateUtil.format("yyyyMMddHHmmss"));
        int result = -1;
        if (userLicense.getLicenseIdList() == null) {
            result = userLicenseDao.deleteAdmincenterUserLicenseAll(userLicense);
        } else {
            // With a license id list present, the user and device lists on the caller's object are
            // cleared, so only the license ids are left among the three lists the DAO receives.
            userLicense.setUserNoList(null);
            userLicense.setDeviceIdList(null);
            result = userLicenseDao.deleteAdmincenterUserLicenseAll(userLicense);
        }
        
        return result;
    }

}
