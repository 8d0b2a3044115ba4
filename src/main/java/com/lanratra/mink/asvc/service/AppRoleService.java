package com.lanratra.mink.asvc.service;

import com.lanratra.mink.asvc.dto.App;
import com.lanratra.mink.asvc.dto.AppRole;

import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;

/**
 * Every method declares only DataAccessException. The four list methods each take an App and
 * return one kind of role list, and getMapListAdmincenterAppRole returns those lists grouped in a
 * map.
 */
public interface AppRoleService {
	/**
	 * admincenterAppRole > 부여된 권한에 따라 리스트 반환. 부서권한, 그룹권한, 유저권한, 유저부서권한
	 * @param app
	 * @return
	 * @throws DataAccessException
	 */
	public Map<String, List<AppRole>> getMapListAdmincenterAppRole(App app) throws DataAccessException;

	/**
	 * admincenterAppRole > 부서권한 리스트 반환
	 * @param app
	 * @return
	 * @throws DataAccessException
	 */
	public List<AppRole> searchSelectListAdmincenterAppRoleRG(App app) throws DataAccessException;
	
	/**
	 * admincenterAppRole > 그룹권한 리스트 반환
	 * @param app
	 * @return
	 * @throws DataAccessException
	 */
	public List<AppRole> searchSelectListAdmincenterAppRoleUG(App app) throws DataAccessException;
	
	/**
	 * admincenterAppRole > 유저권한 리스트 반환
	 * @param app
	 * @return
	 * @throws DataAccessException
	 */
	public List<AppRole> searchSelectListAdmincenterAppRoleUN(App app) throws DataAccessException;
	
	/**
	 * admincenterAppRole > 유저부서권한 리스트 반환
	 * @param app
	 * @return
	 * @throws DataAccessException
	 */
	public List<AppRole> searchSelectListAdmincenterAppRoleUD(App app) throws DataAccessException;

	public int getSelectAdmincenterAppRoleCount(AppRole appRole) throws DataAccessException;

	/**
	 * Returns Object, not a typed key, so callers must know the concrete result and cast it.
	 */
	public Object insertAdmincenterAppRole(AppRole appRole) throws DataAccessException;

	public int updateAdmincenterAppRoleIncludeSubYn(AppRole appRole) throws DataAccessException;

	public int deleteAdmincenterAppRole(AppRole appRole) throws DataAccessException;

	/**
	 * Takes an App rather than an AppRole and returns an int result, unlike
	 * deleteAdmincenterAppRole, which takes a single AppRole.
	 */
	public int deleteAdmincenterAppRoleAll(App app) throws DataAccessException;

	/**
	 * Looks up roles by a package name String instead of an App. It is the only method here not
	 * keyed by an App or AppRole.
	 */
	public List<AppRole> selectAdmincenterAppRoleListByPackageNm(String packageNm) throws DataAccessException;
}
