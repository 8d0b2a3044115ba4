/*
 * Declares user license operations: three counts, two list queries, and insert, update and bulk
 * delete. Insert also declares InvalidLicenseException and update declares KeyManagerException, so
 * those license and key failures are signalled apart from DataAccessException.
 */
package com.lanratra.mink.asvc.service;

import com.lanratra.mink.asvc.dto.UserLicense;
import com.lanratra.mink.commons.clientkey.exception.InvalidLicenseException;
import com.lanratra.mink.commons.clientkey.exception.KeyManagerException;

import java.util.List;

import org.springframework.dao.DataAccessException;

/**
 * UserLicenseService class (사용자 인증키) 서비스 컨트롤 클래스
 *
 */
public interface UserLicenseService {

	public int getSelectAdmincenterUserLicenseTotalCount() throws DataAccessException;
	public int getSelectAdmincenterUserLicenseAssignedCount() throws DataAccessException;
	public int getSelectAdmincenterUserLicenseUnassignedCount() throws DataAccessException;
	
	public List<UserLicense> searchSelectListAdmincenterUserLicenseUnassigned() throws DataAccessException;
	/**
	 * Takes a boxed Long user number and yields string ids, not UserLicense records.
	 */
	public List<String> searchSelectListAdmincenterUserLicenseUserDeviceLicenseId(Long userNo) throws DataAccessException;

	public Object insertAdmincenterUserLicense(Long newLicenseNo) throws DataAccessException, InvalidLicenseException; 
	public int updateAdmincenterUserLicense(UserLicense userLicense) throws DataAccessException, KeyManagerException;
	
	
	public int deleteAdmincenterUserLicenseAll(UserLicense userLicense) throws DataAccessException;
}
