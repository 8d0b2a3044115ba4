/*
 * Holds a user group record as a mutable bean. It has grpId and grpCd with their up-prefixed
 * counterparts upGrpId and upGrpCd, grpNm, orderSeq, grpLevel and deleteYn. It also has the fields
 * subGrpId, rootGrpId, preGrpId, upDownOrder, hasChildren, grpNavigation and directParentYn, plus
 * lists of group ids and navigation entries. Accessors store and return references without checks
 * or copies, and toString prints the non-static fields, inherited ones included, via reflection.
 * Nothing in the class ties the id fields to the code fields or the list fields to their
 * single-valued counterparts.
 */
package com.lanratra.mink.asvc.dto;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class UserGroup extends DefaultEntity implements Serializable {
    private static final long serialVersionUID = -4942335327389772435L;
    
    /**
     * The group and its upper group each carry both an id and a code, and each is set separately,
     * so setting an id does not change the matching code.
     */
    private String grpId;
    private String grpCd;
    private String upGrpCd;
    private String grpNm;
    private String upGrpId;
    /**
     * Wrapper types leave order and level null until set, so sorting or arithmetic on them must
     * handle null first.
     */
    private Integer orderSeq;
    private Integer grpLevel;
    private String deleteYn;
    private String upDownOrder;
    private String preGrpId;
    /**
     * The same List object is stored and returned, so a caller that adds ids to the result alters
     * this group's list.
     */
    private List<String> grpIdList;
    private String subGrpId;
    private String hasChildren;
    private String rootGrpId;
    private String grpNavigation;
    private String directParentYn;
    /**
     * This list sits beside the single grpNavigation string, and the two are independent fields
     * that neither setter reconciles.
     */
    private List<String> grpNavigationList;
    
    
	public String getSubGrpId() {
        return subGrpId;
    }
    public void setSubGrpId(String subGrpId) {
        this.subGrpId = subGrpId;
    }
    @Override
	public String toString() {
		// Reflection includes both list fields and prints their elements through each element's
		// own toString.
		return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
	}
	public String getGrpId() {
		return grpId;
	}
	public void setGrpId(String grpId) {
		this.grpId = grpId;
	}
	
	public String getGrpCd() {
        return grpCd;
    }
    public void setGrpCd(String grpCd) {
        this.grpCd = grpCd;
    }
    public String getGrpNm() {
		return grpNm;
	}
	public void setGrpNm(String grpNm) {
		this.grpNm = grpNm;
	}
	public String getUpGrpId() {
		return upGrpId;
	}
	public void setUpGrpId(String upGrpId) {
		this.upGrpId = upGrpId;
	}
	public Integer getOrderSeq() {
		return orderSeq;
	}
	public void setOrderSeq(Integer orderSeq) {
		this.orderSeq = orderSeq;
	}
	public Integer getGrpLevel() {
		return grpLevel;
	}
	public void setGrpLevel(Integer grpLevel) {
		this.grpLevel = grpLevel;
	}
	public String getDeleteYn() {
		return deleteYn;
	}
	public void setDeleteYn(String deleteYn) {
		this.deleteYn = deleteYn;
	}
	
	public List<String> getGrpIdList() {
        return grpIdList;
    }
    public void setGrpIdList(List<String> grpIdList) {
        this.grpIdList = grpIdList;
    }
    public String getHasChildren() {
        return hasChildren;
    }
    public void setHasChildren(String hasChildren) {
        this.hasChildren = hasChildren;
    }
    public String getGrpNavigation() {
        return grpNavigation;
    }
    public void setGrpNavigation(String grpNavigation) {
        this.grpNavigation = grpNavigation;
    }
    public List<String> getGrpNavigationList() {
        return grpNavigationList;
    }
    public void setGrpNavigationList(List<String> grpNavigationList) {
        this.grpNavigationList = grpNavigationList;
    }
    public String getUpGrpCd() {
        return upGrpCd;
    }
    public void setUpGrpCd(String upGrpCd) {
        this.upGrpCd = upGrpCd;
    }
    public String getPreGrpId() {
        return preGrpId;
    }
    public void setPreGrpId(String preGrpId) {
        this.preGrpId = preGrpId;
    }
    public String getRootGrpId() {
		return rootGrpId;
	}
	public void setRootGrpId(String rootGrpId) {
		this.rootGrpId = rootGrpId;
	}
	public String getUpDownOrder() {
        return upDownOrder;
    }
    public void setUpDownOrder(String upDownOrder) {
        this.upDownOrder = upDownOrder;
    }
    public String getDirectParentYn() {
        return directParentYn;
    }
    public void setDirectParentYn(String directParentYn) {
        this.directParentYn = directParentYn;
    }
}
