/*
 * Holds a user account record as a mutable bean. It has identity and contact fields, userPw and
 * the passQuest and passAnsw fields with their passCnt and passAnsCnt counters, adminYn, deleteYn,
 * preAdminYn, preUserPw, licenseId, and nested group, role, menu, board and email account data
 * attached as objects and lists. The only derived value is getUserNoListString, which turns the
 * userNo list into strings. The other getters return the stored reference unchanged, and the
 * setters store what they are given. toString leaves out the two password fields and prints the
 * rest.
 */
package com.lanratra.mink.asvc.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class User extends DefaultEntity implements Serializable {
	private static final long serialVersionUID = 3560447547436403764L;
	
	private Long userNo;
	private String userId;
	private String userPw;
	private String passQuest;
	private String passAnsw;
	/**
	 * These are Integer wrappers, so the counters stay null until set, and code that increments
	 * them must handle null before unboxing.
	 */
	private Integer passCnt;
	private Integer passAnsCnt;
	private String userNm;
	private String emailAddr;
	private String phoneNo1;
	private String phoneNo2;
	private String adminYn;
	private String deleteYn;
	private String preAdminYn;
	private String preUserPw;
	private String licenseId;
	
    /**
     * Nested objects and lists are held by reference, so setting one here shares it with the
     * caller rather than copying it.
     */
    private UserGroupMember userGroupMember;
    private UserGroup userGroup;
    private UserRoleDelegate userRoleDelegate;
    /**
     * These are numeric user numbers; getUserNoListString gives the same values as strings.
     */
    private List<Long> userNoList;
    private List<String> adminYnList;
    private List<Menu> menuList;
    private List<Menu> menuAllList;
    private List<Board> boardMenuList;
    private List<EmailAccount> emailAccountList;
    
    /**
     * menuListString is stored independently, and nothing here keeps it in step with menuList.
     */
    private String menuListString;
    
    private List<UserGroup> userGroupList;
    
    private RoleGroup roleGroup;
    
    private List<String> roleGrpIdList;
    
	/**
	 * Reflection prints every non-static field but the passwords, including inherited ones. Nested
	 * objects and lists are printed through their own toString.
	 */
	@Override
	public String toString() {
		return new ReflectionToStringBuilder(this, ToStringStyle.DEFAULT_STYLE)
				.setExcludeFieldNames("userPw", "preUserPw").toString();
	}
	
	public Long getUserNo() {
		return userNo;
	}
	public void setUserNo(Long userNo) {
		this.userNo = userNo;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserPw() {
		return userPw;
	}
	public void setUserPw(String userPw) {
		this.userPw = userPw;
	}
	public String getPassQuest() {
		return passQuest;
	}
	public void setPassQuest(String passQuest) {
		this.passQuest = passQuest;
	}
	public String getPassAnsw() {
		return passAnsw;
	}
	public void setPassAnsw(String passAnsw) {
		this.passAnsw = passAnsw;
	}
	public Integer getPassCnt() {
		return passCnt;
	}
	public void setPassCnt(Integer passCnt) {
		this.passCnt = passCnt;
	}
	public Integer getPassAnsCnt() {
		return passAnsCnt;
	}
	public void setPassAnsCnt(Integer passAnsCnt) {
		this.passAnsCnt = passAnsCnt;
	}
	public String getUserNm() {
		return userNm;
	}
	public void setUserNm(String userNm) {
		this.userNm = userNm;
	}
	public String getEmailAddr() {
		return emailAddr;
	}
	public void setEmailAddr(String emailAddr) {
		this.emailAddr = emailAddr;
	}
	public String getPhoneNo1() {
		return phoneNo1;
	}
	public void setPhoneNo1(String phoneNo1) {
		this.phoneNo1 = phoneNo1;
	}
	public String getPhoneNo2() {
		return phoneNo2;
	}
	public void setPhoneNo2(String phoneNo2) {
		this.phoneNo2 = phoneNo2;
	}
	public String getAdminYn() {
        return adminYn;
    }
    public void setAdminYn(String adminYn) {
		this.adminYn = adminYn;
	}
	public String getDeleteYn() {
		return deleteYn;
	}
	public void setDeleteYn(String deleteYn) {
		this.deleteYn = deleteYn;
	}
	
	public UserGroupMember getUserGroupMember() {
		return userGroupMember;
	}
	public void setUserGroupMember(UserGroupMember userGroupMember) {
		this.userGroupMember = userGroupMember;
	}
	public UserGroup getUserGroup() {
        return userGroup;
    }
	public void setUserGroup(UserGroup userGroup) {
        this.userGroup = userGroup;
    }
	
    public List<Long> getUserNoList() {
        return userNoList;
    }
    
    /**
     * Builds a new list, so edits to the result never touch userNoList. A null list yields null
     * rather than an empty list, while an empty list yields an empty list. Each element goes
     * through String.valueOf(Object), so [3, null] becomes ["3", "null"] and no
     * NullPointerException is thrown for a null element. This value has no backing field, so the
     * reflective toString does not print it.
     */
    public List<String> getUserNoListString() {
        if (userNoList == null) {
            return null;
        }
        List<String> tmpList = new ArrayList<String>();
        for (Long value : userNoList) {
            tmpList.add(String.valueOf(value));
        }
        return tmpList;
    }
    
    public void setUserNoList(List<Long> userNoList) {
        this.userNoList = userNoList;
    }
    public UserRoleDelegate getUserRoleDelegate() {
		return userRoleDelegate;
	}

	public void setUserRoleDelegate(UserRoleDelegate userRoleDelegate) {
		this.userRoleDelegate = userRoleDelegate;
	}
	
	public String getLicenseId() {
		return licenseId;
	}

	public void setLicenseId(String licenseId) {
		this.licenseId = licenseId;
	}

	public String getPreUserPw() {
		return preUserPw;
	}

	public void setPreUserPw(String preUserPw) {
		this.preUserPw = preUserPw;
	}

	public String getPreAdminYn() {
		return preAdminYn;
	}

	public void setPreAdminYn(String preAdminYn) {
		this.preAdminYn = preAdminYn;
	}


	public List<String> getAdminYnList() {
		return adminYnList;
	}

	public void setAdminYnList(List<String> adminYnList) {
		this.adminYnList = adminYnList;
	}

	public String getMenuListString() {
        return menuListString;
    }
    public void setMenuListString(String menuListString) {
        this.menuListString = menuListString;
    }
    public List<Menu> getMenuList() {
        return menuList;
    }
    public void setMenuList(List<Menu> menuList) {
        this.menuList = menuList;
    }
    public List<Menu> getMenuAllList() {
		return menuAllList;
	}
	public void setMenuAllList(List<Menu> menuAllList) {
		this.menuAllList = menuAllList;
	}
	public List<Board> getBoardMenuList() {
		return boardMenuList;
	}
	public void setBoardMenuList(List<Board> boardMenuList) {
		this.boardMenuList = boardMenuList;
	}
	public List<EmailAccount> getEmailAccountList() {
		return emailAccountList;
	}
	public void setEmailAccountList(List<EmailAccount> emailAccountList) {
		this.emailAccountList = emailAccountList;
	}
	public List<UserGroup> getUserGroupList() {
        return userGroupList;
    }
    public void setUserGroupList(List<UserGroup> userGroupList) {
        this.userGroupList = userGroupList;
    }

	public RoleGroup getRoleGroup() {
		return roleGroup;
	}
	public void setRoleGroup(RoleGroup roleGroup) {
		this.roleGroup = roleGroup;
	}
	public List<String> getRoleGrpIdList() {
		return roleGrpIdList;
	}
	/**
	 * The parameter is named roleGrpId, but it replaces the whole roleGrpIdList with the list
	 * passed in.
	 */
	public void setRoleGrpIdList(List<String> roleGrpId) {
		this.roleGrpIdList = roleGrpId;
	}
}
