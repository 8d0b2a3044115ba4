/*
 * Declares the lookups and writes that UserInfoMgr calls; the map-taking methods read keys the
 * caller fills, such as userNo, grpId and packageNm, and insertUser must run before
 * insertUserGroupMember, which receives the same map plus grpId.
 */
package com.lanratra.mink.dao;

import com.lanratra.mink.dao.dto.AppMenuInfo;
import com.lanratra.mink.asvc.dto.EmailAccount;
import com.lanratra.mink.asvc.dto.UserGroup;
import com.lanratra.mink.dao.dto.UserInfo;

import java.util.List;
import java.util.Map;

/**
 * Data access for users, groups, menus, mail accounts and licenses. UserInfoMgr treats a null
 * result from listEmailAccount the same as an empty list.
 */
public interface UserInfoDao {

	public UserInfo selectUserInfo(String grpId, String userId) throws Exception;

	public UserInfo selectUserInfoByUserNo(Long userNo) throws Exception;

	public UserInfo selectUserInfoByUserId(String userId) throws Exception;

	/**
	 * UserInfoMgr treats a blank result as no license held, and only then takes a new unassigned
	 * one.
	 */
	public String selectLicenseByUser(Long userNo) throws Exception;

	public String selectLicenseByDevice(String deviceId) throws Exception;

	public List<String> listUserGroupId(Long userNo) throws Exception;

	public List<String> listAppMenuByRole(Map<String, Object> params) throws Exception;

	public List<AppMenuInfo> listAppMenuByLevel(String menuId) throws Exception;

	public List<UserGroup> listUserGroup(Map<String, Object> params) throws Exception;

	public List<EmailAccount> listEmailServer(Long userNo) throws Exception;

	/**
	 * params holds either userNo with defaultMail "Y" or accountId; UserInfoMgr keeps only the
	 * first row and decrypts its passwords in place.
	 */
	public List<EmailAccount> listEmailAccount(Map<String, Object> params) throws Exception;

	public void updatePassword(Map<String, Object> params) throws Exception;

	public void insertUser(Map<String, Object> params) throws Exception;

	public void insertUserGroupMember(Map<String, Object> params) throws Exception;
}
