/*
 * Holds one menu record as a mutable bean: each private field is read and written only through a
 * plain getter and setter pair, with no validation, defaults or derived values. Every field starts
 * null because no constructor or initializer sets one. toString prints the instance fields by
 * reflection, walking up into DefaultEntity as well.
 */
package com.lanratra.mink.asvc.dto;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 *
 * Menu Data Model Class
 *
 */
public class Menu extends DefaultEntity implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 3889109965583312721L;

    private String menuId;
    private String menuNm;
    /**
     * Holds only an id string, not a Menu reference, as subMenuId does too; nothing in this class
     * checks that either id names an existing menu.
     */
    private String upMenuId;
    /**
     * Boxed like grpLevel, so an unset value stays null rather than 0, and unboxing it in
     * arithmetic or a comparison would throw NullPointerException.
     */
    private Integer orderSeq;
    private Integer grpLevel;
    private String menuUrl;
    private String menuDesc;
    /**
     * Kept as a String, not a boolean, like hasChildren and directParentYn, so any text or null is
     * accepted; the class compares and normalizes nothing.
     */
    private String deleteYn;
    private String packageNm;
    private String mode;
    private String upDownOrder;
    private String subMenuId;
    private String hasChildren;
    private String grpNavigation;
    private String directParentYn; // Direct Parent 로 등록할지 여부
    /**
     * Separate from packageNm: setting one never changes the other.
     */
    private String prePackageNm;

    @Override
    public String toString() {
        // reflectionToString reads every non-static, non-transient field, so new fields show up
        // without edits here, while serialVersionUID is left out.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
    }

    public String getMenuId() {
        return menuId;
    }

    /**
     * Stores the argument as given, null included; every setter here works the same way, with no
     * trimming or checks.
     */
    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getMenuNm() {
        return menuNm;
    }

    public void setMenuNm(String menuNm) {
        this.menuNm = menuNm;
    }

    public String getUpMenuId() {
        return upMenuId;
    }

    public void setUpMenuId(String upMenuId) {
        this.upMenuId = upMenuId;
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

    public String getMenuUrl() {
        return menuUrl;
    }

    public void setMenuUrl(String menuUrl) {
        this.menuUrl = menuUrl;
    }

    public String getMenuDesc() {
        return menuDesc;
    }

    public void setMenuDesc(String menuDesc) {
        this.menuDesc = menuDesc;
    }

    public String getDeleteYn() {
        return deleteYn;
    }

    public void setDeleteYn(String deleteYn) {
        this.deleteYn = deleteYn;
    }

    public String getSubMenuId() {
        return subMenuId;
    }

    public void setSubMenuId(String subMenuId) {
        this.subMenuId = subMenuId;
    }

    public String getHasChildren() {
        return hasChildren;
    }

    public void setHasChildren(String hasChildren) {
        this.hasChildren = hasChildren;
    }

    public String getPackageNm() {
        return packageNm;
    }

    public void setPackageNm(String packageNm) {
        this.packageNm = packageNm;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getPrePackageNm() {
        return prePackageNm;
    }

    public void setPrePackageNm(String prePackageNm) {
        this.prePackageNm = prePackageNm;
    }

    public String getUpDownOrder() {
        return upDownOrder;
    }

    public void setUpDownOrder(String upDownOrder) {
        this.upDownOrder = upDownOrder;
    }

    public String getGrpNavigation() {
        return grpNavigation;
    }

    public void setGrpNavigation(String grpNavigation) {
        this.grpNavigation = grpNavigation;
    }

    public String getDirectParentYn() {
        return directParentYn;
    }

    public void setDirectParentYn(String directParentYn) {
        this.directParentYn = directParentYn;
    }

}
