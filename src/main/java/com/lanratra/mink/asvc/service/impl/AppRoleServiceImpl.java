/*
 * Implements the app role service as a thin layer over AppRoleDao. Most methods pass their
 * argument straight to the matching DAO call and return its result. Two add logic: one runs the
 * four list queries and bundles them into a map under fixed keys, and the insert writes one row
 * per role id in the given list, reusing a single AppRole object, and reports the outcome in a
 * result map.
 */
package com.lanratra.mink.asvc.service.impl;

import com.lanratra.mink.asvc.dao.AppRoleDao;
import com.lanratra.mink.asvc.dto.App;
import com.lanratra.mink.asvc.dto.AppRole;
import com.lanratra.mink.asvc.service.AppRoleService;
import com.lanratra.mink.commons.util.DateUtil;

import egovframework.rte.fdl.cmmn.EgovAbstractServiceImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;

/**
 * AppRoleServiceImpl class (앱권한) 서비스 클래스
 *
 */
@Service("admincenter.appRoleService")
public class AppRoleServiceImpl extends EgovAbstractServiceImpl implements AppRoleService {

	/**
	 * Injected by bean name; every service method here depends on it, and the setter lets it be
	 * replaced directly.
	 */
	@Resource(name="admincenter.appRoleDao")
	private AppRoleDao appRoleDao;

	/**
	 * @return the appRoleDao
	 */
	public AppRoleDao getAppRoleDao() {
		return appRoleDao;
	}

	/**
	 * @param appRoleDao the appRoleDao to set
	 */
	public void setAppRoleDao(AppRoleDao appRoleDao) {
		this.appRoleDao = appRoleDao;
	}

	/* (non-Javadoc)
	 * @see com.lanratra.mink.asvc.service.AppRoleService#getMapListAdmincenterAppRole(com.lanratra.mink.asvc.dto.App)
	 */
	@Override
	public Map<String, List<AppRole>> getMapListAdmincenterAppRole(App app) throws DataAccessException {
		// The four queries run one after another on the same App, and each list is stored in the
		// map whether empty or null.
		List<AppRole> appRoleListRG = searchSelectListAdmincenterAppRoleRG(app);
		List<AppRole> appRoleListUG = searchSelectListAdmincenterAppRoleUG(app);
		List<AppRole> appRoleListUN = searchSelectListAdmincenterAppRoleUN(app);
		List<AppRole> appRoleListUD = searchSelectListAdmincenterAppRoleUD(app);
		
		Map<String, List<AppRole> > result = new HashMap<String, List<AppRole> >();
		
		result.put("appRoleListRG", appRoleListRG);
		result.put("appRoleListUG", appRoleListUG);
		result.put("appRoleListUN", appRoleListUN);
		result.put("appRoleListUD", appRoleListUD);
		
		return result;
	}
	
	
	/* (non-Javadoc)
	 * @see com.lanratra.mink.asvc.service.AppRoleService#searchSelectListAdmincenterAppRoleRG(com.lanratra.mink.asvc.dto.App)
	 */
	@Override
	public List<AppRole> searchSelectListAdmincenterAppRoleRG(App app) throws DataAccessException {
		// Like the other single-line methods here, returns the DAO result unchanged, with no
		// filtering or default for an empty result.
		return appRoleDao.searchSelectListAdmincenterAppRoleRG(app);
	}
	
	
	
	/* (non-Javadoc)
	 * @see com.lanratra.mink.asvc.service.AppRoleService#searchSelectListAdmincenterAppRoleUG(com.lanratra.mink.asvc.dto.App)
	 */
	@Override
	public List<AppRole> searchSelectListAdmincenterAppRoleUG(App app) throws DataAccessException {
		return appRoleDao.searchSelectListAdmincenterAppRoleUG(app);
	}
	
	
	
	/* (non-Javadoc)
	 * @see com.lanratra.mink.asvc.service.AppRoleService#searchSelectListAdmincenterAppRoleUN(com.lanratra.mink.asvc.dto.App)
	 */
	@Override
	public List<AppRole> searchSelectListAdmincenterAppRoleUN(App app) throws DataAccessException {
		return appRoleDao.searchSelectListAdmincenterAppRoleUN(app);
	}
	
	
	/* (non-Javadoc)
	 * @see com.lanratra.mink.asvc.service.AppRoleService#searchSelectListAdmincenterAppRoleUD(com.lanratra.mink.asvc.dto.App)
	 */
	@Override
	public List<AppRole> searchSelectListAdmincenterAppRoleUD(App app) throws DataAccessException {
		return appRoleDao.searchSelectListAdmincenterAppRoleUD(app);
	}


	/* (non-Javadoc)
	 * @see com.lanratra.mink.asvc.service.AppRoleService#getSelectAdmincenterAppRoleCount(com.lanratra.mink.asvc.dto.AppRole)
	 */
	@Override
	public int getSelectAdmincenterAppRoleCount(AppRole appRole) throws DataAccessException {
		return appRoleDao.getSelectAdmincenterAppRoleCount(appRole);
	}

	/* (non-Javadoc)
	 * @see com.lanratra.mink.asvc.service.AppRoleService#insertAdmincenterAppRole(com.lanratra.mink.asvc.dto.AppRole)
	 */
	@Override
	public Object insertAdmincenterAppRole(AppRole appRole) throws DataAccessException {
		// Set once before the loop, so every row inserted in this call carries the same regDt
		// string.
		appRole.setRegDt(DateUtil.format("yyyyMMddHHmmss"));
		
		Integer result = -1;
		boolean isError = false;
		// roleIdList must be non-null; an empty list inserts nothing and yields result 0.
		List<String> roleIdList = appRole.getRoleIdList();
		Iterator<String> iterator = roleIdList.iterator();
		while (iterator.hasNext()) {
			String roleId = iterator.next();
			// The same AppRole instance is mutated per role id, so after the loop the returned dto
			// holds the last role id.
			appRole.setRoleId(roleId);
			
			// Any non-null DAO return marks the batch as failed, but the loop still inserts the
			// remaining ids. Example: three ids with all returns null give result 3; a non-null
			// return on the second gives -1 after all three inserts run.
			result = (Integer) appRoleDao.insertAdmincenterAppRole(appRole);
			if (result != null) {
				isError = true;	//에러가 발생한 경우
			}
		}
		
		if (isError) {	//에러가 발생한 경우
			result = -1;
		} else {
			// Success is reported as the count of ids attempted, not a count returned by the DAO.
			result = roleIdList.size();
		}
		
		// The Object return is this map with keys dto and result, so callers cast it to a Map to
		// read them.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("dto", appRole);
		resultMap.put("result", result);
		
		return resultMap;
	}

	/* (non-Javadoc)
	 * @see com.lanratra.mink.asvc.service.AppRoleService#updateAdmincenterAppRoleIncludeSubYn(com.lanratra.mink.asvc.dto.AppRole)
	 */
	@Override
	public int updateAdmincenterAppRoleIncludeSubYn(AppRole appRole) throws DataAccessException {
		return appRoleDao.updateAdmincenterAppRoleIncludeSubYn(appRole);
	}
	
	/* (non-Javadoc)
	 * @see com.lanratra.mink.asvc.service.AppRoleService#deleteAdmincenterAppRole(com.lanratra.mink.asvc.dto.AppRole)
	 */
	@Override
	public int deleteAdmincenterAppRole(AppRole appRole) throws DataAccessException {
		return appRoleDao.deleteAdmincenterAppRole(appRole);
	}
	

	/* (non-Javadoc)
	 * @see com.lanratra.mink.asvc.service.AppRoleService#deleteAdmincenterAppRoleAll(com.lanratra.mink.asvc.dto.App)
	 */
	@Override
	public int deleteAdmincenterAppRoleAll(App app) throws DataAccessException {
		return appRoleDao.deleteAdmincenterAppRoleAll(app);
	}

	
	@Override
	public List<AppRole> selectAdmincenterAppRoleListByPackageNm(String packageNm) throws DataAccessException {
		// Looks roles up by a package name string rather than by App.
		return appRoleDao.selectAdmincenterAppRoleListByPackageNm(packageNm);
	}
}
