/*
 * Holds one push target as a mutable bean with no validation. It has a single targetTp and
 * targetId, the regNm, user and group name fields, the device user's number, name, id, phone and
 * active state, and array forms of the target types, ids and include-sub flags. Getters and
 * setters store and return references directly, so arrays passed in are shared with the caller.
 * toString renders the non-static fields through reflection.
 */
package com.lanratra.mink.asvc.dto;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class PushTarget extends DefaultEntity {

    /**
     * A fixed serial version keeps serialized instances compatible as long as the field layout
     * stays the same.
     */
    private static final long serialVersionUID = -6430643063590627530L;

    
    private Long pushId;
    private String targetTp;
    private String targetId;
    private String regNm;
    
    private String userNm;
    private String userId;
    private Long userNo;
    private String userGrpNm;
    private String grpNm;
    
    private Long deviceUserNo;
    private String deviceUserNm;
    private String deviceUserId;
    private String devicePhoneNo;
    private String deviceActiveSt;
    
    /**
     * These array forms of targetTp and targetId start null, unlike includeSubYns, so code that
     * reads them must handle a null array.
     */
    private String[] targetTps;
    private String[] targetIds;
    
    private String includeSubYn;
    /**
     * Starts as an empty array rather than null, so a caller can read its length or iterate it
     * before any setter runs. setIncludeSubYns can still set it back to null.
     */
    private String[] includeSubYns = new String[]{};

    /**
     * Starts as an empty string rather than null. set_his replaces it with whatever is passed,
     * including null.
     */
    private String _his = "";
    
  
    public Long getPushId() {
        return pushId;
    }
    public void setPushId(Long pushId) {
        this.pushId = pushId;
    }
    public String getTargetTp() {
        return targetTp;
    }
    public void setTargetTp(String targetTp) {
        this.targetTp = targetTp;
    }
    public String getTargetId() {
        return targetId;
    }
    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }
    public String getRegNm() {
        return regNm;
    }
    public void setRegNm(String regNm) {
        this.regNm = regNm;
    }
    public String getUserNm() {
        return userNm;
    }
    public void setUserNm(String userNm) {
        this.userNm = userNm;
    }
    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
    public Long getUserNo() {
        return userNo;
    }
    public void setUserNo(Long userNo) {
        this.userNo = userNo;
    }
    public String getUserGrpNm() {
        return userGrpNm;
    }
    public void setUserGrpNm(String userGrpNm) {
        this.userGrpNm = userGrpNm;
    }
    public String getGrpNm() {
        return grpNm;
    }
    public void setGrpNm(String grpNm) {
        this.grpNm = grpNm;
    }  
   
    public Long getDeviceUserNo() {
           return deviceUserNo;
    }
    public void setDeviceUserNo(Long deviceUserNo) {
           this.deviceUserNo = deviceUserNo;
    }
    public String getDeviceUserNm() {
           return deviceUserNm;
    }
    public void setDeviceUserNm(String deviceUserNm) {
           this.deviceUserNm = deviceUserNm;
    }
    public String getDeviceUserId() {
           return deviceUserId;
    }
    public void setDeviceUserId(String deviceUserId) {
           this.deviceUserId = deviceUserId;
    }
    public String getDevicePhoneNo() {
           return devicePhoneNo;
    }
    public void setDevicePhoneNo(String devicePhoneNo) {
           this.devicePhoneNo = devicePhoneNo;
    }
    public String getDeviceActiveSt() {
        return deviceActiveSt;
    }
    /**
     * Returns the stored array itself, so element changes made through the result are seen by this
     * object.
     */
    public String[] getTargetTps() {
        return targetTps;
    }
    public void setTargetTps(String[] targetTps) {
        this.targetTps = targetTps;
    }
    public String[] getTargetIds() {
        return targetIds;
    }
    public void setTargetIds(String[] targetIds) {
        this.targetIds = targetIds;
    }
    /**
     * This is the setter for deviceActiveSt, whose getter sits above the array accessors.
     */
    public void setDeviceActiveSt(String deviceActiveSt) {
           this.deviceActiveSt = deviceActiveSt;
    }
    
    public String getIncludeSubYn() {
		return includeSubYn;
	}
	public void setIncludeSubYn(String includeSubYn) {
		this.includeSubYn = includeSubYn;
	}
    public String[] getIncludeSubYns() {
		return includeSubYns;
	}
	public void setIncludeSubYns(String[] includeSubYns) {
		this.includeSubYns = includeSubYns;
	}
	public String get_his() {
          return _his;
   }
   public void set_his(String _his) {
          this._his = _his;
   }
	
	@Override
	public String toString() {
		// Reflection walks this class and its superclasses, so the output lists inherited
		// DefaultEntity fields as well as these. Array fields are printed element by element, and
		// a null field is printed as the style's null marker.
		return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
	}
}
