package com.lanratra.mink.asvc.dao;

import com.lanratra.mink.asvc.dto.App;
import com.lanratra.mink.asvc.dto.AppRole;

import java.util.List;

import org.springframework.dao.DataAccessException;

/**
 * <pre>
 * com.lanratra.mink.asvc.dao
 *    |_ AppRoleDao.java 
 * 
 * 기업관리자 : 앱, 사용자 그룹, 사용자 권한 Dao interface
 * </pre>
 * 
 */
public interface AppRoleDao {

	/**
	 * 기업관리자 > 앱관리 > 앱추가변경 팝업창 앱 추가하기위해서 그룹 권한에서 사용자 권한설정 가져오기
	 * @param app
	 * @return
	 */
	public List<AppRole> searchSelectListAdmincenterAppRoleRG(App app) throws DataAccessException;
	
	/**
	 * 기업관리자 > 앱관리 > 앱추가변경 팝업창 앱 추가하기위해서 사용자 그룹 가져오기(그룹 권한설정을 통한 조회 방법)
	 * @param app
	 * @return
	 */
	public List<AppRole> searchSelectListAdmincenterAppRoleUG(App app) throws DataAccessException;
	
	/**
	 * 기업관리자 > 앱관리 > 앱추가변경 팝업창 앱 추가하기위해서 사용자 권한 가져오기
	 * @param app
	 * @return
	 */
	public List<AppRole> searchSelectListAdmincenterAppRoleUN(App app) throws DataAccessException;
	
	/**
	 * 기업관리자 > 앱관리 > 앱추가변경 팝업창 앱 추가된 사용자 권한 가져오기
	 * @param app
	 * @return
	 */
	public List<AppRole> searchSelectListAdmincenterAppRoleUD(App app) throws DataAccessException;
	
	/**
	 * 기업관리자 > 앱관리 > 앱추가변경 팝업창 type별로 총 몇개의 레코드를 가지고 있는지 알기 위한 함수
	 * @param appRole
	 * @return
	 */
	public int getSelectAdmincenterAppRoleCount( AppRole appRole) throws DataAccessException;
	
	/**
	 * 기업관리자 > 앱관리 > 앱추가변경 팝업창 type별로 같은 종류권한을 판별하고 같지 않으면 해당 그룹아이디를 추출
	 * @param appRole
	 * @return
	 */
	public Object insertAdmincenterAppRole(AppRole appRole) throws DataAccessException;
	
	/**
	 * 기업관리자 > 앱관리 > 앱추가변경 팝업창 type별로 했을때 상위그룹이 모두 없어진 RG멤버들을 상위그룹으로 이동
	 * @param appRole
	 * @return
	 */
	public Object insertAdmincenterAppRoleToParentMemberFromChildMember(AppRole appRole) throws DataAccessException;

	/**
	 * 기업관리자 > 앱관리 > 앱추가변경 팝업창 하위 포함 여부 변경
	 * @param appRole
	 * @return
	 */
	public int updateAdmincenterAppRoleIncludeSubYn(AppRole appRole) throws DataAccessException;
	
	/**
	 * 기업관리자 > 앱관리 > 앱추가변경 팝업창 사용자 권한 삭제
	 * @param appRole
	 * @return
	 */
	public int deleteAdmincenterAppRole(AppRole appRole) throws DataAccessException;
	
	/**
	 * 기업관리자 > 앱관리 > 복수삭제 팝업창 앱키로 해당앱의 모든 그룹,사용자 권한 삭제
	 * @param app
	 * @return
	 */
	public int deleteAdmincenterAppRoleAll(App app) throws DataAccessException;

	/**
	 * packageNm으로 appRole List 가져오기.
	 * @param packageNm
	 * @return
	 * @throws DataAccessException
	 */
	public List<AppRole> selectAdmincenterAppRoleListByPackageNm(String packageNm) throws DataAccessException;
	
}//end of interface
