/*
 * Admin-center user service. Reads go through the user DAO, and each user is then given a group
 * navigation string by the group service, with an optional filter to one group's subtree. Writes
 * encrypt the password and recovery fields, then keep group membership and the per-user admin
 * menu-role rows in step with the user row. Hard deletes clear every dependent table before the
 * user rows. External registration validates its input, creates or reuses a user, and may assign a
 * license, with result codes written into a string-keyed map. The license step is synchronized on
 * this object.
 */
package com.lanratra.mink.asvc.service.impl;

import com.lanratra.mink.asvc.dao.CommonDao;
import com.lanratra.mink.asvc.dao.EmailAccountDao;
import com.lanratra.mink.asvc.dao.MenuAdminDao;
import com.lanratra.mink.asvc.dao.MenuRoleAdminDao;
import com.lanratra.mink.asvc.dao.UserDao;
import com.lanratra.mink.asvc.dao.UserGroupMemberDao;
import com.lanratra.mink.asvc.dao.UserLicenseDao;
import com.lanratra.mink.asvc.dao.UserRoleDelegateDao;
import com.lanratra.mink.asvc.dto.EmailAccount;
import com.lanratra.mink.asvc.dto.MenuRole;
import com.lanratra.mink.asvc.dto.User;
import com.lanratra.mink.asvc.dto.UserGroup;
import com.lanratra.mink.asvc.dto.UserGroupMember;
import com.lanratra.mink.asvc.dto.UserLicense;
import com.lanratra.mink.asvc.service.UserGroupService;
import com.lanratra.mink.asvc.service.UserService;
import com.lanratra.mink.commons.MinkTotalConstantsProperties;
import com.lanratra.mink.commons.encryption.EncryptionException;
import com.lanratra.mink.commons.license.MinkLicense;
import com.lanratra.mink.commons.util.ApplicationContextUtil;
import com.lanratra.mink.commons.util.DateUtil;
import com.lanratra.mink.commons.util.MessageUtil;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.commons.util.MinkUtil;
import com.lanratra.mink.dao.UserInfoDao;

import egovframework.rte.fdl.cmmn.EgovAbstractServiceImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.RecoverableDataAccessException;
import org.springframework.stereotype.Service;

@Service("admincenter.userService")
public class UserServiceImpl extends EgovAbstractServiceImpl implements UserService {
	
	@Resource(name = "admincenter.userDao")
	private UserDao userDao;
	
	@Resource(name = "admincenter.userGroupMemberDao")
	private UserGroupMemberDao userGroupMemberDao;
	
	@Resource(name = "admincenter.userGroupService")
	private UserGroupService userGroupService;
    
    @Resource(name = "admincenter.commonDao")
    private CommonDao commonDao;
    
    @Resource(name = "admincenter.userLicenseDao")
    private UserLicenseDao userLicenseDao;
    
    @Resource(name = "admincenter.emailAccountDao")
    private EmailAccountDao emailAccountDao;
    
    @Resource(name = "admincenter.userRoleDelegateDao")
    private UserRoleDelegateDao userRoleDelegateDao;
    
    @Resource(name = "admincenter.menuAdminDao")
    private MenuAdminDao menuAdminDao;
    @Resource(name = "admincenter.menuRoleAdminDao")
    private MenuRoleAdminDao menuRoleAdminDao;
    
    /**
     * Keys of the map returned by insertMiapsUserInfoWithLicense and filled by assignedLicense.
     * ERR_CD always holds a string such as "0", "-1" or "-6".
     */
    private final String resUserNo = "USER_NO";
    private final String resErrCd = "ERR_CD";
    private final String resErrMsg = "ERR_MSG";
    
	public UserDao getUserDao() {
		return userDao;
	}

	
	public void setUserDao(UserDao userDao) {
		this.userDao = userDao;
	}

	
	public UserGroupMemberDao getUserGroupMemberDao() {
		return userGroupMemberDao;
	}

	
	public void setUserGroupMemberDao(UserGroupMemberDao userGroupMemberDao) {
		this.userGroupMemberDao = userGroupMemberDao;
	}

	
	public UserGroupService getUserGroupService() {
		return userGroupService;
	}

	
	public void setUserGroupService(UserGroupService userGroupService) {
		this.userGroupService = userGroupService;
	}


	
	public CommonDao getCommonDao() {
		return commonDao;
	}


	
	public void setCommonDao(CommonDao commonDao) {
		this.commonDao = commonDao;
	}


	
	public UserLicenseDao getUserLicenseDao() {
		return userLicenseDao;
	}


	
	public void setUserLicenseDao(UserLicenseDao userLicenseDao) {
		this.userLicenseDao = userLicenseDao;
	}

	/**
	 * The next three methods pass the params map straight to the DAO, so its keys are whatever the
	 * DAO queries read.
	 */
	@Override
	public int getSelectAdmincenterUserCount(Map<String, Object> params) throws DataAccessException {
		return userDao.getSelectAdmincenterUserCount(params);
	}
	
	@Override
	public List<User> searchSelectListAdmincenterUser (Map<String, Object> params) throws DataAccessException {
		return userDao.searchSelectListAdmincenterUser(params);
	}	
	
	@Override
	public List<User> searchSelectListAdmincenterUserSearch (Map<String, Object> params) throws DataAccessException {
		return userDao.searchSelectListAdmincenterUserSearch(params);
	}

	/**
	 * Returns a new list, never null. It is empty when the user has no rows, or when the group
	 * service returns null.
	 */
	@Override
	public List<UserGroup> getUserGroupNaviList(String userId) {
		List<UserGroup> grpNaviList = new ArrayList<UserGroup>();

		User tmpUser = new User();
		tmpUser.setUserId(userId);
		
		List<User> tmpUserList = userDao.selectAdmincenterUserInfo(tmpUser);
		List<User> searchUserList = new ArrayList<User>();
		
		// Only rows whose deleteYn is exactly "N" are kept; rows with null or any other value are
		// left out of the navigation lookup.
		for(int i=0; i < tmpUserList.size(); i++){
			tmpUser = tmpUserList.get(i);
			if("N".equals(tmpUser.getDeleteYn())){
				searchUserList.add(tmpUser);
			}
		}
		
		List<UserGroup> tmpUserGrpList = userGroupService.getAdmincenterUserGroupNavigationForSeletor(searchUserList);
		
		if(tmpUserGrpList != null) {
			for (UserGroup ugrp : tmpUserGrpList) {
				grpNaviList.add(ugrp);
			}
			
			return grpNaviList;
		} else {
			return grpNaviList;
		}
	}

	/**
	 * Fetches the matching users and fills each one's navigation. If the caller passes a list,
	 * navigation groups are appended to it. If the filter user carries a group id, only users
	 * inside that group's subtree are returned. Example: filter G1, subtree [G1, G2]: users in G2
	 * are kept, users in G3 are dropped.
	 */
	@Override
	public List<User> selectAdmincenterUserInfo(User user, List<UserGroup> grpNaviList) throws DataAccessException {
		List<User> results = new ArrayList<User>();
		List<User> users = userDao.selectAdmincenterUserInfo(user);
		
		if ( null == users || users.size() < 1) {
			return results;
		}

		// This must run before the filter below. It guarantees every user has a non-null
		// UserGroup, which the dto.getUserGroup().getGrpId() call relies on.
		setGrpNavigation(users);
		
		// grpNaviList is an output parameter; null means the caller does not want navigation
		// groups, as getSelectAdmincenterUserByUserNos does.
		if ( null != grpNaviList ) {
			List<UserGroup> tmpUserGrpList = this.getUserGroupNaviList(user.getUserId());
			
			if(tmpUserGrpList != null) {
				for (UserGroup ugrp : tmpUserGrpList) {
					grpNaviList.add(ugrp);
				}
			}
		}
		
		// With no group on the filter user, the empty UserGroup has a blank id, so all users are
		// returned unfiltered.
		UserGroup userGroup = new UserGroup();
		
		if(user.getUserGroup() != null){
			userGroup = user.getUserGroup();
		}
		
		if(StringUtils.isBlank(userGroup.getGrpId())) {
			return users;
		} else {
			List<UserGroup> rootChildren = userGroupService.searchSelectListAdmincenterUserGroupContainParentFindChildren(userGroup);
			// An empty subtree yields an empty result, not the unfiltered users.
			if(rootChildren == null || rootChildren.size() < 1) return results;
			for (User dto : users) {
				boolean isContain = false;
				userGroup = dto.getUserGroup();
				// Unclassified users get a placeholder group with a null id from setGrpNavigation,
				// so they are never matched against the subtree.
				if(userGroup.getGrpId() == null) continue;
				for (UserGroup rootCdr : rootChildren) {
					if(userGroup.getGrpId().equals(rootCdr.getGrpId())) {
						isContain = true;
						break;
					}
				}
				
				if(isContain) {
					results.add(dto);
				}
			}
			
			return results;
		}
	}
	
	/**
	 * Collects the groups of the returned user rows whose id differs from the given group. A row
	 * without a group adds the unclassified placeholder, because its null id never equals the
	 * given one.
	 */
	@Override
	public List<UserGroup> selectAdmincenterUserGroupMulti(User user) throws DataAccessException {
	    
	    List<UserGroup> userGroupList = new ArrayList<UserGroup>();
	    
	    UserGroup userGroup = user.getUserGroup();
	    
	    if(userGroup == null || StringUtils.isBlank(userGroup.getGrpId())) {
	        return userGroupList;
	    } else {
	        List<User> users = userDao.selectAdmincenterUserInfo(user);
	        
	        // setGrpNavigation accepts null, so it can run before the null check below.
	        setGrpNavigation(users);
	        
	        if(users == null || users.isEmpty()) {
	            return userGroupList;
	        } else {
	            
	            UserGroup ug = null;
	            for(User u : users) {
	                ug = u.getUserGroup();
	                if(ug != null) {
	                    if(!userGroup.getGrpId().equals(ug.getGrpId())) {
	                        userGroupList.add(ug);
	                    }
                    }
	            }
	            
	            return userGroupList;
	        }
	    }
	    
	}

	/**
	 * A null DAO result is returned as is, because setGrpNavigation ignores null.
	 */
	@Override
	public User getSelectAdmincenterUser(User user) throws DataAccessException {
		User result = userDao.getSelectAdmincenterUser(user);
		setGrpNavigation(result);
		return result;
	}
	
	@Override
	public User getSelectAdmincenterUserByUserNo(User user) throws DataAccessException {
		User result = userDao.getSelectAdmincenterUserByUserNo(user);
		setGrpNavigation(result);
		return result;
	}

	/**
	 * Merges several rows of one user into the first row's object. It attaches one navigation
	 * string and one admin flag per row, in row order. With no rows, the argument is returned
	 * unchanged.
	 */
	@Override
	public User getSelectAdmincenterUserByUserNos(User user)
			throws DataAccessException {
        List<User> userList = selectAdmincenterUserInfo(user, null);
		
    	if(userList!=null && userList.size()>0){
			
			user = (User)userList.get(0);
			if(user.getUserGroup() == null) {
				user.setUserGroup(new UserGroup());
			}
			
			List<String> grpNavigationList = new ArrayList<String>();
			List<String> adminYnList = new ArrayList<String>();
			for( User dto : userList ) {
				
				String grpNavigation = MinkTotalConstantsProperties.UNCLASSIFIED_GROUP_NAME;
				if(dto.getUserGroup() != null) {
					grpNavigation = dto.getUserGroup().getGrpNavigation();
				}
				grpNavigationList.add(grpNavigation);
				
				// The flag is "Y" for a system admin, "N" for a group-member admin, and ""
				// otherwise. Example: rows (Y,-), (N,member Y), (N,member N) give ["Y","N",""].
				String adminYn = "";
				
				if("Y".equals(dto.getAdminYn())) {
					adminYn = "Y";
				} else if(dto.getUserGroupMember() != null) {
					if("Y".equals(dto.getUserGroupMember().getAdminYn())) {
						adminYn = "N";
					}
				}
				
				adminYnList.add(adminYn);
			}
			user.getUserGroup().setGrpNavigationList(grpNavigationList);
			user.setAdminYnList(adminYnList);
			
			return user;
		}
		
		return user;
	}

	@Override
	public Object insertAdmincenterUser(User user) throws DataAccessException, EncryptionException {
	    
	    // The login password uses the login encryptor, while encryptPassQuestion uses the separate
	    // password encryptor. A blank password is stored as given.
	    if(StringUtils.isNotBlank(user.getUserPw())) {
	        String encPwd = MinkConfig.getConfig().getLoginPasswordEncryptorObject().encrypt(user.getUserPw());
	        user.setUserPw(encPwd);
	    }
	    encryptPassQuestion(user);
		
		// This is worked out before a blank adminYn is defaulted to "N". So "" or null yields
		// member flag "N", and only an explicit "N" yields "Y".
		String memberAdminYn = "N";
		if("N".equals(user.getAdminYn())){
			memberAdminYn = "Y";
		}
		
		// The new key comes from commonDao for "miaps_user". The retry count starts at 0, and
		// regDt is a 14-digit yyyyMMddHHmmss timestamp.
		user.setUserNo(commonDao.getPrimaryKey("miaps_user"));
		user.setPassCnt(0);
		user.setDeleteYn("N");
		user.setRegDt(DateUtil.format("yyyyMMddHHmmss"));
		
		if("".equals(user.getAdminYn())){			
			user.setAdminYn("N");
		}
		
		Integer result = (Integer)userDao.insertAdmincenterUser(user);
		// With insertOnly true, a non-admin gets no role rows and nothing is deleted. An admin
		// gets one row per admin menu, dated with regDt and regNo.
		updateAdminMenuRole(user, true);
		Integer result2 = null;
		// Membership is written only for a non-blank group that is not the unclassified one;
		// otherwise result2 stays null.
		if(user.getUserGroupMember() != null &&
		    StringUtils.isNotBlank(user.getUserGroupMember().getGrpId()) && 
		    !MinkUtil.isUnclassifiedGroup(user.getUserGroupMember().getGrpId())) {
			UserGroupMember userGroupMember = user.getUserGroupMember();
			userGroupMember.setUserNo(user.getUserNo());
			userGroupMember.setRegNo(user.getRegNo());
			userGroupMember.setRegDt(user.getRegDt());
			userGroupMember.setAdminYn(memberAdminYn);
			result2 = (Integer)userGroupMemberDao.insertAdmincenterUserGroupMember(userGroupMember);
		}
		
		// A null return from a DAO insert is treated as success. result becomes 1 only when both
		// inserts returned null (or the membership one was skipped); any non-null return makes it
		// -1.
		if(result == null && result2 == null){
			result = 1;
		} else {
			result = -1;
		}
		
		// The caller gets back the same user object, now holding its new userNo and encrypted
		// fields, under "dto".
		Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("dto", user);
		resultMap.put("result", result);
		
		return resultMap;
	}

	@Override
	public int updateAdmincenterUser(User user) throws DataAccessException {

		String memberAdminYn = "N";
		if("N".equals(user.getAdminYn())) {
			memberAdminYn = "Y";
		}
		
		// result2 starts at 1 so that an update with no membership change still counts as success.
		Integer result = -1;
		Integer result2 = 1;
		
		user.setUpdDt(DateUtil.format("yyyyMMddHHmmss"));
		
		if("".equals(user.getAdminYn())) {		
			user.setAdminYn("N");
		}
		
		// The count defaults to 0 so the update never writes a null retry count.
		if(user.getPassCnt() == null) {
			user.setPassCnt(0);
		}
		
		result = userDao.updateAdmincenterUser(user);
		updateAdminMenuRole(user, false);
		
		UserGroupMember userGroupMember = null;
		if(user.getUserGroupMember() != null) {
			userGroupMember = user.getUserGroupMember();
			userGroupMember.setUserNo(user.getUserNo());
			// A membership row written during an update takes the updater and update time as its
			// registration values.
			userGroupMember.setRegNo(user.getUpdNo());
			userGroupMember.setRegDt(user.getUpdDt());
			userGroupMember.setAdminYn(memberAdminYn);
		}
		
		// Membership transitions: new real group and no previous group means insert; a previous
		// group means update. A blank or unclassified new group deletes the previous membership,
		// if there was one.
		if (userGroupMember != null) {
			if( StringUtils.isNotBlank(userGroupMember.getGrpId()) && 
			    !MinkUtil.isUnclassifiedGroup(user.getUserGroupMember().getGrpId())) {
				
				if(StringUtils.isBlank(userGroupMember.getPreGrpId())) {
					result2 = (Integer)userGroupMemberDao.insertAdmincenterUserGroupMember(userGroupMember);
					
					if(result2 == null) {
						result2 = 1;
					} else {
						result2 = -1;
					}
				} else {
					result2 = userGroupMemberDao.updateAdmincenterUserGroupMember(userGroupMember);
				}
			} else {
				if(StringUtils.isNotBlank(userGroupMember.getPreGrpId())) {
					result2 = userGroupMemberDao.deleteAdmincenterUserGroupMember(userGroupMember);
				}
			}
		}
		
		// Both the user update and the membership step must report a positive count. Example: user
		// update 1 and membership update 0 give -1.
		if(result > 0 && result2 > 0) {
			result = 1;	
		} else {
			result = -1;
		}
		
		// This runs only when the user has just become a system admin, meaning adminYn is "Y" and
		// differs from preAdminYn. It passes the user's number to the group-member admin-flag
		// update.
		if(result > 0 && "Y".equals(user.getAdminYn()) && !user.getAdminYn().equals(user.getPreAdminYn())){
			userGroupMemberDao.updateAdmincenterUserGroupMemberAdminYnN(user.getUserNo());
		}
		
		return result;
	}
	
	/**
	 * Keeps the "UN" menu-role rows keyed by the user number in step with adminYn. For an admin,
	 * the existing rows are replaced with one per admin menu id. If there are no admin menu ids,
	 * the existing rows are left alone. userNo must be non-null because of toString.
	 */
	private void updateAdminMenuRole(User user, boolean insertOnly) {
	    Long userNo = user.getUserNo();
	    String adminYn = user.getAdminYn();

	    // Unlike the other checks here, this comparison ignores case, so "y" also grants the admin
	    // menus.
	    if ("Y".equalsIgnoreCase(adminYn)) {
	        List<String> listMenuId = menuAdminDao.selectListAdmincenterAdminMenuId();
	        if (listMenuId != null && listMenuId.size() > 0) {
	            deleteAdminMenuRoleByUser(userNo);
	            MenuRole menuRole = new MenuRole();
	            menuRole.setRoleId(userNo.toString());
	            menuRole.setRoleTp("UN");
	            menuRole.setRegDt(insertOnly ? user.getRegDt() : user.getUpdDt());
	            menuRole.setRegNo(insertOnly ? user.getRegNo() : user.getUpdNo());
	            // One MenuRole object is reused and only menuId changes; each insert call receives
	            // the same instance.
	            for (String menuId : listMenuId) {
	                menuRole.setMenuId(menuId);
	                menuRoleAdminDao.insertAdmincenterMenuRoleAdmin(menuRole);
	            }
	        }
	    } else if (!insertOnly) {
	        // On update, a non-admin loses all of its "UN" role rows. On insert there is nothing
	        // to remove, so this is skipped.
	        deleteAdminMenuRoleByUser(userNo);
	    }
	}
	
	private void deleteAdminMenuRoleByUser(Long userNo) {
	    Map<String, Object> menuRole = new HashMap<String, Object>();
	    menuRole.put("roleTp", "UN");
	    menuRole.put("roleId", userNo.toString());
	    menuRoleAdminDao.deleteAdmincenterMenuRoleAdmin(menuRole);
	}

	/**
	 * Soft delete: the row is kept and deleteYn is set to "Y". A non-null userNoList, even an
	 * empty one, takes the batch path instead of the single-user update.
	 */
	@Override
	public int updateAdmincenterUserDeleteYn(User user) throws DataAccessException {
		user.setDeleteYn("Y");
		user.setUpdDt(DateUtil.format("yyyyMMddHHmmss"));
				
		if(user.getUserNoList() == null){
			return userDao.updateAdmincenterUserDeleteYn(user);
		} else {
			return updateAdmincenterUserDeleteYnAll(user);
		}		
	}
	
	@Override
	public int updateAdmincenterUserDeleteYnAll(User user) throws DataAccessException {
		return userDao.updateAdmincenterUserDeleteYnAll(user);
	}

	@Override
	public int updateAdmincenterUserPw(User user) throws DataAccessException, EncryptionException {
	    
	    // The same encryption rules as insertAdmincenterUser apply. Setting a password also resets
	    // the retry count to 0.
	    if(StringUtils.isNotBlank(user.getUserPw())) {
            String encPwd = MinkConfig.getConfig().getLoginPasswordEncryptorObject().encrypt(user.getUserPw());
            user.setUserPw(encPwd);
        }
	    
	    encryptPassQuestion(user);
	    
		user.setPassCnt(0);
		user.setUpdDt(DateUtil.format("yyyyMMddHHmmss"));
		return userDao.updateAdmincenterUserPw(user);
	}

	
	/** The recovery question and answer are stored encrypted with the password encryptor; blank ones stay as they are. */
	private void encryptPassQuestion(User user) throws EncryptionException {
	    if(StringUtils.isNotBlank(user.getPassAnsw())) {
            user.setPassAnsw(MinkConfig.getConfig().getPasswordEncryptorObject().encrypt(user.getPassAnsw()));
        }
	    if(StringUtils.isNotBlank(user.getPassQuest())) {
            user.setPassQuest(MinkConfig.getConfig().getPasswordEncryptorObject().encrypt(user.getPassQuest()));
        }
	}

	@Override
	public int updateAdmincenterUserPwCntPlus1(User user)	throws DataAccessException {
		// Only the update time is set here; the counting itself happens in the DAO statement.
		user.setUpdDt(DateUtil.format("yyyyMMddHHmmss"));	
		return userDao.updateAdmincenterUserPwCntPlus1(user);
	}
	
	@Override
	public int updateAdmincenterUserPassAndCntPlus1(User user) throws DataAccessException {
		// As above, the DAO statement does the work; this only stamps updDt.
		user.setUpdDt(DateUtil.format("yyyyMMddHHmmss"));	

		return userDao.updateAdmincenterUserPassAndCntPlus1(user);
	}
	
	/**
	 * Hard delete of every listed user. Dependent rows go first: email accounts, group
	 * memberships, role delegates, admin role history, "UN" menu roles, devices and licenses. The
	 * user rows go last, and their deleted count is returned.
	 */
	@Override
	public int deleteAdmincenterUser(User user)  throws DataAccessException {
		List<Long> userNoList = user.getUserNoList();		
		
		if(userNoList != null && userNoList.size() > 0) {
			Map<String, Object> userNoListMap = new HashMap<String, Object>();
			userNoListMap.put("userNoList", userNoList);
			
			EmailAccount emailAccount = new EmailAccount();
			emailAccount.setUserNoList(userNoList);
			emailAccountDao.deleteAdmincenterEmailAccount(emailAccount);
			
			UserGroupMember userGroupMember = new UserGroupMember();
			userGroupMember.setUserNoList(userNoList);
			userGroupMemberDao.deleteAdmincenterUserGroupMemberAll(userGroupMember);
			
			userRoleDelegateDao.deleteAdmincenterUserRoleDelegateAll(userNoListMap);
			menuAdminDao.deleteAdmincenterMenuAdminRoleHistory(userNoListMap);
			
			Map<String, Object> menuRole = new HashMap<String, Object>();
			// The one map is reused; both keys are overwritten on each pass, so each call deletes
			// one user's role rows.
			for(Long userNo : userNoList) {
			    menuRole.put("roleTp", "UN");
			    menuRole.put("roleId", userNo.toString());
			    menuRoleAdminDao.deleteAdmincenterMenuRoleAdmin(menuRole);
			}
			
			userDao.deleteAdmincenterUserDeviceAll(userNoListMap);
			
			UserLicense userLicense = new UserLicense();
			userLicense.setUserNoList(userNoList);
			userLicenseDao.deleteAdmincenterUserLicenseAll(userLicense);

			return userDao.deleteAdmincenterUserAll(userNoListMap);
		} else {
			// A null or empty list deletes nothing and fails with a recoverable data-access
			// exception.
			throw new RecoverableDataAccessException("Can not delete user; userNoList is null or empty...");
		}
	}
	
	public void setGrpNavigation(List<User> users) {
		if ( null == users || users.size() <= 0 ) {
			return;
		}
		
		for ( User user : users ) {
			setGrpNavigation(user);
		}
	}
	
	/**
	 * Afterwards the user always has a non-null UserGroup. A blank group id replaces any existing
	 * group object with a placeholder whose name and navigation are the unclassified constant and
	 * whose id is null.
	 */
	public void setGrpNavigation(User user) {
		if ( null == user ) {
			return;
		}
		
		if(user.getUserGroup() != null && StringUtils.isNotBlank(user.getUserGroup().getGrpId())) {
			String grpNavigation = userGroupService.getAdmincenterUserGroupNavigation(user.getUserGroup().getGrpId());
			user.getUserGroup().setGrpNavigation(grpNavigation);
		} else {
			 user.setUserGroup(new UserGroup());
			 user.getUserGroup().setGrpNm(MinkTotalConstantsProperties.UNCLASSIFIED_GROUP_NAME);
			 user.getUserGroup().setGrpNavigation(MinkTotalConstantsProperties.UNCLASSIFIED_GROUP_NAME);
		}
	}

	@Override
	public List<Map<String, Object>> selectGroupUserNo(User user) throws DataAccessException {
		return userDao.selectGroupUserNo(user);
	}

	@Override
	public int updateUserDeviceActiveSt(Map<String, Object> params)	throws DataAccessException {
		return userDao.updateUserDeviceActiveSt(params);
	}
	@Override
	public Map<String, Object> insertMiapsUserInfo(String groupId,String userId,String userName,String emailAddr) throws Exception{
		return insertMiapsUserInfoWithLicense(groupId, userId, userName, emailAddr, true);
	}
	
    /**
     * Registers a user from an external call. Input failures return ERR_CD "-1" with no user
     * number. Otherwise the user is looked up by id, plus group and name when given, and then
     * created, rejected as a duplicate, or reused. With assignLicense false and a new user, the
     * map holds only USER_NO.
     */
    @Override
    public Map<String, Object> insertMiapsUserInfoWithLicense(String groupId, String userId, String userName, String emailAddr, boolean assignLicense) throws Exception {
        
        Map<String, Object> resMap = new HashMap<String, Object>();

        if  ( StringUtils.isBlank(userId) ) {
            resMap.put(this.resUserNo, "");
            resMap.put(this.resErrCd, "-1");
            resMap.put(this.resErrMsg , MessageUtil.getMessage("mink.message.miaps.user.reg.check.userid"));
            return resMap;
        }
        
        if(StringUtils.isNotBlank(groupId)) {
            UserGroup ug = userGroupService.getSelectAdmincenterUserGroup(groupId);
            if(ug == null) {
                resMap.put(this.resUserNo, "");
                resMap.put(this.resErrCd, "-1");
                resMap.put(this.resErrMsg , MessageUtil.getMessage("mink.message.miaps.user.reg.not.exist.group"));
                return resMap;
            }
        }
        
        if(StringUtils.isNotBlank(emailAddr)) {
            String regex = "^[_a-zA-Z0-9-]+(.[_a-zA-Z0-9-]+)*@(?:\\w+\\.)+\\w+$";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(emailAddr);
            if(!m.matches()) {
                resMap.put(this.resUserNo, "");
                resMap.put(this.resErrCd, "-1");
                resMap.put(this.resErrMsg, MessageUtil.getMessage("mink.message.miaps.user.reg.not.email.type"));
                return resMap;
            }
        }
        
        User user = new User();
        user.setUserId(userId);
        
        if(StringUtils.isNotBlank(groupId)) {
            UserGroup userGroup = new UserGroup();
            userGroup.setGrpId(groupId);
            user.setUserGroup(userGroup);
        }
        
        if(userName != null && !"".equals(userName)){
            user.setUserNm(userName);
        }
        
        // The lookup uses the same user object that will be inserted, so its id, group and name
        // act as both the search key and the new row's values.
        List<Map<String,Object>> userInfo = userDao.selectGroupUserNo(user);
        
        if(userInfo == null || userInfo.size() == 0) {
			user.setUserNo(commonDao.getPrimaryKey("miaps_user"));
            user.setPassCnt(0);
            user.setDeleteYn("N");
    		// A self-registered user is recorded as its own registrant.
    		user.setRegNo(user.getUserNo());
            user.setRegDt(com.lanratra.mink.asvc.util.DateUtil.toDateString(new Date()));
            user.setAdminYn("N");
            if(emailAddr != null && !"".equals(emailAddr)){
            	user.setEmailAddr(emailAddr);
            }
            userDao.insertAdmincenterUser(user);

            // USER_NO is set before license assignment, so it is present even when the license
            // step fails.
            resMap.put(this.resUserNo, user.getUserNo());
            
            if(StringUtils.isNotBlank(groupId)) {
                UserGroupMember ugm = new UserGroupMember();
                ugm.setGrpId(groupId);
                ugm.setUserNo(user.getUserNo());
                ugm.setAdminYn("N");
                ugm.setRegNo(user.getUserNo());
                ugm.setRegDt(user.getRegDt());
                userGroupMemberDao.insertAdmincenterUserGroupMember(ugm);
            }

            if (assignLicense) {
                int resLicense = assignedLicense(resMap, user.getUserNo());
                // Only 0 or -1 overwrite ERR_CD with "0" and a success message. Example: -1 first
                // gets "-3" from assignedLicense and is then reset to "0". -4 keeps the shifted
                // "-6".
                if (-2 < resLicense) {
                    resMap.put(this.resErrCd , "0");
                    if (resLicense == 0) {
                        resMap.put(this.resErrMsg , MessageUtil.getMessage("mink.message.miaps.user.reg.success.default"));
                    } else if (-1 == resLicense) {
                        resMap.put(this.resErrMsg , MessageUtil.getMessage("mink.message.miaps.user.reg.success.unlimit"));
                    }
                }
            }
        }
        else {
            // With more than one match, no user number is returned and ERR_CD is "-2".
            if(userInfo.size() > 1) {
                resMap.put(this.resErrCd , "-2");
                resMap.put(this.resErrMsg, MessageUtil.getMessage("mink.message.miaps.user.reg.duplicate.id"));
            } else {

				Map<String, Object> tmpMap = userInfo.get(0);
				
				Long userNo = Long.parseLong(MinkUtil.nullToString(tmpMap.get("userNo")));
                
                resMap.put(this.resUserNo, userNo);
                
                if (assignLicense) {
                    int resLicense = assignedLicense(resMap, userNo);
                    // Here 0, -1 and -2 (the user already holds a key) all report "0" with the
                    // already-registered message. -3, -4 and -5 keep their shifted codes "-5",
                    // "-6" and "-7".
                    if (-3 < resLicense) {
                        resMap.put(this.resErrCd , "0");
                        resMap.put(this.resErrMsg, MessageUtil.getMessage("mink.message.miaps.user.reg.already.registered"));
                    }
                }
            }
        }

        return resMap;
    }
    
    // Assigns a license and maps a failure code to ERR_CD (shifted by -2) and ERR_MSG
    private int assignedLicense(Map<String, Object> resMap, Long userNo) throws Exception
    {
        int resLicense = insAssignedLicense(userNo);
        int addErrCd = -2;
        // A non-negative result leaves the map untouched. Example: -3 becomes ERR_CD "-5" with the
        // database-update message.
        if (resLicense < 0) {
            resMap.put(this.resErrCd, String.valueOf(resLicense + addErrCd));
            if (resLicense == -1) {
                resMap.put(this.resErrMsg , MessageUtil.getMessage("mink.message.miaps.user.reg.fail.license.unlimit"));
            } else if (resLicense == -2) {
                resMap.put(this.resErrMsg , MessageUtil.getMessage("mink.message.miaps.user.reg.fail.license.allocated"));
            } else if (resLicense == -3) {
                resMap.put(this.resErrMsg , MessageUtil.getMessage("mink.message.miaps.user.reg.fail.license.db.update"));
            } else if (resLicense == -4) {
                resMap.put(this.resErrMsg, MessageUtil.getMessage("mink.message.miaps.user.reg.fail.license.no.key.available"));
            } else if (resLicense == -5) {
                resMap.put(this.resErrMsg, MessageUtil.getMessage("mink.message.miaps.user.reg.fail.license.not.created"));
            }
        }
        return resLicense;
    }
    
	/**
	 * Return codes: -1 when the license file limit is 0 or less, -5 when no license rows exist, -2
	 * when the user already has a client key, -4 when none are unassigned, -3 when the update
	 * reports a negative count, and 0 on success. Synchronizing keeps concurrent calls on this
	 * object from picking the same first unassigned row.
	 */
	private synchronized int insAssignedLicense(Long userNo)  throws Exception
	{
	    int totalCount = userLicenseDao.getSelectAdmincenterUserLicenseTotalCount();
	    int totalCountFile = MinkLicense.getMaxLimit();

	    if (totalCountFile <= 0) {
	        return -1;
	    }

	    if (totalCount <= 0) {
	        return -5;
	    }


	    try {
	        // A failure in this lookup is printed and ignored, and assignment continues as if the
	        // user had no key.
	        UserInfoDao uidao = ApplicationContextUtil.getBean("server.userInfoDao", UserInfoDao.class);
	        String clientKey = uidao.selectLicenseByUser(userNo);
	        
	        if (clientKey != null && !"".equals(clientKey)) {
	            return -2;
	        }
	    }
	    catch (Exception e) {
	        e.printStackTrace();
	    }

	    List<UserLicense> userLicenseAssignNullTotal = userLicenseDao.searchSelectListAdmincenterUserLicenseUnassigned();
	    int effectiveCount = (userLicenseAssignNullTotal == null ? 0 : userLicenseAssignNullTotal.size());

	    if(effectiveCount > 0)
	    {
	        UserLicense ul = new UserLicense();
	        ul.setUserNo(userNo);
	        // The first unassigned row is taken, and the assigner number is fixed at 0.
	        ul.setLicenseId(userLicenseAssignNullTotal.get(0).getLicenseId());
	        ul.setAssignDt(DateUtil.format("yyyyMMddHHmmss"));
	        ul.setAssignUserNo(0L);
	        int n = userLicenseDao.updateAdmincenterUserLicense(ul);

	        // Only a negative count counts as failure, so an update touching zero rows still
	        // returns 0.
	        if(n < 0)
	        {
	            return -3;
	        } else {
	            return 0;
	        }
	    } else {
	        return -4;
	    }
	}
	@Override
	public int updateAdmincenterUserPwCntInit(User user) throws DataAccessException {
		// Stamps the update time; resetting the count is left to the DAO statement.
		user.setUpdDt(DateUtil.format("yyyyMMddHHmmss"));	
		return userDao.updateAdmincenterUserPwCntInit(user);
	}
}
