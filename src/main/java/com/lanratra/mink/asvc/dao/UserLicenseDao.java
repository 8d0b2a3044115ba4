package com.lanratra.mink.asvc.dao;

import com.lanratra.mink.asvc.dto.UserLicense;

import java.util.List;

import org.springframework.dao.DataAccessException;

/**
 * License counts come from three separate queries. If rows change between the calls, assigned plus
 * unassigned can differ from the total. Only a delete-all exists; a single license is changed
 * through updateAdmincenterUserLicense.
 */
public interface UserLicenseDao {
    /**************************************************
    * 05. 사용자 라이센스 관련
    **************************************************/
    // 전체 개수 조회
    public int getSelectAdmincenterUserLicenseTotalCount() throws DataAccessException;
    // 할당 개수 조회
    public int getSelectAdmincenterUserLicenseAssignedCount() throws DataAccessException;
    // 미할당 개수 조회
    public int getSelectAdmincenterUserLicenseUnassignedCount() throws DataAccessException;

    //미할당 라이센스 리스트 조회
    public List<UserLicense> searchSelectListAdmincenterUserLicenseUnassigned() throws DataAccessException;

    // 현재 할당된 Device_License_Id 리스트 조회
    public List<String> searchSelectListAdmincenterUserLicenseUserDeviceLicenseId(Long xuserNo) throws DataAccessException;

    // 생성
    public Object insertAdmincenterUserLicense(UserLicense xuserLicense) throws DataAccessException;
    // 수정
    public int updateAdmincenterUserLicense(UserLicense xuserLicense) throws DataAccessException;
    // 사용자 라이센스 삭제(물리삭제) - 전체
    public int deleteAdmincenterUserLicenseAll(UserLicense xuserLicense) throws DataAccessException;
}
