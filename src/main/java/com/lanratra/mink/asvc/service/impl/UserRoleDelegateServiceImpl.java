/*
 * Backs the user role delegation screens with three operations: finding a user's in-progress
 * delegation, registering a delegation and cancelling one. Each operation stamps a yyyyMMddHHmmss
 * string onto a UserRoleDelegate and hands it to UserRoleDelegateDao. Registration first draws the
 * record id from CommonDao, so both DAOs must be injected, by resource name or through the
 * setters, before any call.
 */
package com.lanratra.mink.asvc.service.impl;

import com.lanratra.mink.asvc.dao.CommonDao;
import com.lanratra.mink.asvc.dao.UserRoleDelegateDao;
import com.lanratra.mink.asvc.dto.User;
import com.lanratra.mink.asvc.dto.UserRoleDelegate;
import com.lanratra.mink.asvc.service.UserRoleDelegateService;
import com.lanratra.mink.commons.util.DateUtil;

import egovframework.rte.fdl.cmmn.EgovAbstractServiceImpl;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;

/**
 * 운영관리정보 > 인증관련정보 > 사용자 권한 대리 > service
 */
@Service("admincenter.userRoleDelegateService")
public class UserRoleDelegateServiceImpl extends EgovAbstractServiceImpl implements UserRoleDelegateService {
	@Resource(name = "admincenter.userRoleDelegateDao")
	private UserRoleDelegateDao userRoleDelegateDao;
	
    @Resource(name = "admincenter.commonDao")
    private CommonDao commonDao;

	public UserRoleDelegateDao getUserRoleDelegateDao() {
		return this.userRoleDelegateDao;
	}
	
	public void setUserRoleDelegateDao(UserRoleDelegateDao userRoleDelegateDao) {
		this.userRoleDelegateDao = userRoleDelegateDao;
	}
	
	public CommonDao getCommonDao() {
		return this.commonDao;
	}
	
	public void setCommonDao(CommonDao commonDao) {
		this.commonDao = commonDao;
	}
	
	/**
	 * 운영관리정보 > 인증관련정보 > 사용자 권한 대리 > 대리인 사용자 오늘 진행중인 일자 조회
	 * @Method Name  : getSelectAdmincenterUserRoleDelegateDelegUserInProgress
	 * @param : user
	 * @return UserRoleDelegate
	 */
	@Override
	public UserRoleDelegate getSelectAdmincenterUserRoleDelegateDelegUserInProgress(User user)
			throws DataAccessException {
		// The DAO gets a fresh DTO that carries only the user number and a yyyyMMddHHmmss stamp as
		// todayDt; a null user throws NullPointerException here.
		UserRoleDelegate userRoleDelegate = new UserRoleDelegate();
		userRoleDelegate.setUserNo(user.getUserNo());
		userRoleDelegate.setTodayDt(DateUtil.format("yyyyMMddHHmmss"));
		return this.userRoleDelegateDao.getSelectAdmincenterUserRoleDelegateDelegUserInProgress(userRoleDelegate);
	}
	
	/**
	 * 운영관리정보 > 인증관련정보 > 사용자 권한 대리 > 사용자 권한 대리 등록
	 * @Method Name  : insertAdmincenterUserRoleDelegate
	 * @param : userRoleDelegate
	 * @return Object
	 */
	@Override
	public Object insertAdmincenterUserRoleDelegate(UserRoleDelegate userRoleDelegate)
			throws DataAccessException {
		// The key is fetched by table name before the insert, so the DTO returned in the map
		// already carries it.
		userRoleDelegate.setDelegId(this.commonDao.getPrimaryKey("miaps_user_role_delegate"));	
		userRoleDelegate.setDelegDt(DateUtil.format("yyyyMMddHHmmss"));
		
		// The DAO result is cast to Integer and then translated: null becomes 1 and any non-null
		// value becomes -1.
		Integer result = (Integer) this.userRoleDelegateDao.insertAdmincenterUserRoleDelegate(userRoleDelegate);
		if (result == null) {
			result =  1;
		} else {
			result =  -1;
		}
		// The caller gets the same DTO, now holding delegId and delegDt, under "dto" and the
		// translated code under "result".
		Map<String, Object> resultMap = new HashMap<String, Object>(); 
		resultMap.put("dto", userRoleDelegate);
		resultMap.put("result", result);
        
		return resultMap;
	}
	
	/**
	 * 운영관리정보 > 인증관련정보 > 사용자 권한 대리 > 사용자 권한 대리 해지
	 * @Method Name  : updateAdmincenterUserRoleDelegate
	 * @param : userRoleDelegate
	 * @return int
	 */
	@Override
	public int updateAdmincenterUserRoleDelegate(UserRoleDelegate userRoleDelegate)
			throws DataAccessException {
		// cancelDt is stamped only when delegYn is "Y" in any letter case; any other value,
		// including null, leaves cancelDt as the caller set it.
		if("Y".equalsIgnoreCase(userRoleDelegate.getDelegYn())) 
			userRoleDelegate.setCancelDt(DateUtil.format("yyyyMMddHHmmss"));
		
		return this.userRoleDelegateDao.updateAdmincenterUserRoleDelegate(userRoleDelegate);
	}
}
