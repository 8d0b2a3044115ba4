/*
 * Holds a user-to-group membership: a grpId, userNo and adminYn, the preGrpId and preAdminYn
 * fields with a preGrpIdList, and list forms of user numbers and group ids for operations over
 * several members. getUserNoListString derives a string list from userNoList, while the other
 * accessors pass references through unchanged.
 */
package com.lanratra.mink.asvc.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class UserGroupMember extends DefaultEntity implements Serializable {
    private static final long serialVersionUID = -2812585214104421235L;
    
    private String grpId;
    private Long userNo;
    private String adminYn;
    private String preAdminYn;
    private String preGrpId;
    private List<String> preGrpIdList;
    /**
     * These are kept as Long values; getUserNoListString supplies the string form without altering
     * this list.
     */
    private List<Long> userNoList;
    private List<String> grpIdList;

    @Override
    public String toString() {
        // Reflection prints the three list fields element by element, along with the fields
        // inherited from DefaultEntity.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
    }
    public String getGrpId() {
        return grpId;
    }
    public void setGrpId(String grpId) {
        this.grpId = grpId;
    }
    public Long getUserNo() {
        return userNo;
    }
    public void setUserNo(Long userNo) {
        this.userNo = userNo;
    }
    public String getAdminYn() {
        return adminYn;
    }
    public void setAdminYn(String adminYn) {
        this.adminYn = adminYn;
    }
        
    public String getPreGrpId() {
        return preGrpId;
    }
    public void setPreGrpId(String preGrpId) {
        this.preGrpId = preGrpId;
    }
    public List<Long> getUserNoList() {
        return userNoList;
    }
    
    /**
     * Performs the same conversion as in User. A new list is built, a null list gives null, an
     * empty list gives an empty list, and each element goes through String.valueOf(Object), so [7,
     * null] yields ["7", "null"]. Because the result is a fresh list, adding to it leaves
     * userNoList as it was.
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
    public List<String> getGrpIdList() {
        return grpIdList;
    }
    public void setGrpIdList(List<String> grpIdList) {
        this.grpIdList = grpIdList;
    }
    public List<String> getPreGrpIdList() {
		return preGrpIdList;
	}
	public void setPreGrpIdList(List<String> preGrpIdList) {
		this.preGrpIdList = preGrpIdList;
	}
	public String getPreAdminYn() {
		return preAdminYn;
	}
	public void setPreAdminYn(String preAdminYn) {
		this.preAdminYn = preAdminYn;
	}
}
