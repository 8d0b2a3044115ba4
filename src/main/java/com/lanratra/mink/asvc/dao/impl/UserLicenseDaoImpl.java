/*
 * Tracks license seats through named SQL map statements run via EgovAbstractDAO. It offers three
 * parameterless counts (total, assigned and unassigned), a list of unassigned licenses, and the
 * license IDs tied to one user's devices. Its writes add a license, assign one to a user, or
 * release all of a user's licenses. Each method runs one statement and keeps no state.
 */
package com.lanratra.mink.asvc.dao.impl;

import com.lanratra.mink.asvc.dao.UserLicenseDao;
import com.lanratra.mink.asvc.dto.UserLicense;

import egovframework.rte.psl.dataaccess.EgovAbstractDAO;

import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Repository;

/**
 * 사용자 라이선스에 대한 DAO
 */
@Repository("admincenter.userLicenseDao")
public class UserLicenseDaoImpl extends EgovAbstractDAO implements UserLicenseDao {

	/** 라이선스 총 수 확인 */
	@Override
	public int getSelectAdmincenterUserLicenseTotalCount() throws DataAccessException {
		// Unboxing the Object result means the statement must return an Integer; a null result
		// throws NullPointerException.
		return (int) select("getSelectAdmincenterUserLicenseTotalCount");
	}
	/** 할당된 라이선스 수 확인 */
	@Override
	public int getSelectAdmincenterUserLicenseAssignedCount() throws DataAccessException {
		// The assigned and unassigned counts come from separate queries, so reading both does not
		// give a single snapshot.
		return (int) select("getSelectAdmincenterUserLicenseAssignedCount");
	}
	/** 미할당된 라이선스 수 확인 */
	@Override
	public int getSelectAdmincenterUserLicenseUnassignedCount() throws DataAccessException {
		return (int) select("getSelectAdmincenterUserLicenseUnassignedCount");
	}
	/** 미할당된 라이선스 목록 검색 */
	@SuppressWarnings("unchecked")
	@Override
	public List<UserLicense> searchSelectListAdmincenterUserLicenseUnassigned() throws DataAccessException {
		return (List<UserLicense>) list("searchSelectListAdmincenterUserLicenseUnassigned");
	}
	/** 사용자 단말 라이선스 ID 목록 검색 */
	@SuppressWarnings("unchecked")
	@Override
	public List<String> searchSelectListAdmincenterUserLicenseUserDeviceLicenseId(Long userNo) throws DataAccessException {
		// Returns the license ID strings for the given userNo, or an empty list when the user has
		// none.
		return (List<String>) list("searchSelectListAdmincenterUserLicenseUserDeviceLicenseId", userNo);
	}
	/** 사용자 라이선스 입력 */
	@Override
	public Object insertAdmincenterUserLicense(UserLicense userLicense) throws DataAccessException {
		return insert("insertAdmincenterUserLicense", userLicense);
	}
	/** 사용자에게 라이선스 1개 할당 */
	@Override
	public int updateAdmincenterUserLicense(UserLicense userLicense) throws DataAccessException {
		return (int) update("updateAdmincenterUserLicense", userLicense);
	}
	/** 사용자에게서 라이선스 전체 해제 */
	@Override
	public int deleteAdmincenterUserLicenseAll(UserLicense userLicense) throws DataAccessException {
		// The release goes through update(), not delete(), and returns the number of license rows
		// changed.
		return (int) update("deleteAdmincenterUserLicenseAll", userLicense);
	}
}
