package com.lanratra.mink.asvc.dto;

import java.util.List;
import java.util.Map;

/**
 * Push Data DTO Class
 *
 */
public class PushDataTarget extends DefaultEntity {

    /**
     * This only takes effect through a Serializable supertype, since this class does not declare
     * the interface itself. Changing it breaks reading earlier serialized data. The class defines
     * no toString, so its printed form comes from DefaultEntity or Object.
     */
    private static final long serialVersionUID = 8311465224459662565L;

    /**
     * Fields from pushId to imgUrlYn repeat PushData's names and types. Keeping them aligned
     * matters wherever values are copied between the two by property name. badgeCnt is the
     * exception: it is an int here and an Integer in PushData.
     */
    private Long pushId;
    private Long taskId;
    private String pushMsg;
    private String reservedDt;
    private String resultCd;
    private String resultMsg;
    private String sendStartDt;
    private String sendEndDt;
    private String dataSt;
    private String taskNm;
    private String packageNm;
    private String regNm;
    /**
     * The array, list and map setters keep the caller's object rather than a copy, so the caller's
     * later edits are visible here.
     */
    private Long[] pushIds;
    private Long[] taskIds;
    private List<PushTask> pushTaskList;
    private Map<String, Object> pushTargetList;
    private Long lastUpdated;
    private String resendYn;
    private String prePushId;
    private String msgTp;
    private String imgUrl;
    private Long imgResId;
    private String imgUrlYn;
    /**
     * targetTp, targetId and includeSubYn hold one value each, while targetTps, targetIds and
     * includeSubYns hold several. Nothing here keeps the singular and plural forms, or the array
     * lengths, consistent with each other.
     */
    private String targetTp;
    private String targetId;
    private String userNm;
    private String userId;
    /**
     * userNo and deviceUserNo are separate Long values and may differ, or be null, independently.
     */
    private Long userNo;
    private String userGrpNm;
    private String grpNm;
    private Long deviceUserNo;
    private String deviceUserNm;
    private String deviceUserId;
    private String devicePhoneNo;
    private String deviceActiveSt;
    private String[] targetTps;
    private String[] targetIds;
    private String includeSubYn;
    /**
     * Starts as an empty array, unlike targetTps and targetIds, which start as null. Calling
     * setIncludeSubYns(null) removes that guarantee.
     */
    private String[] includeSubYns = new String[] {};
    private String pushType;

    /**
     * Starts as an empty string, so get_his is non-null unless set_his(null) was called.
     */
    private String _his = "";
    /**
     * This is a primitive int, so it defaults to 0, whereas PushData starts at -1. A new
     * PushDataTarget therefore reports 0 until setBadgeCnt is called.
     */
    private int badgeCnt;

    public Long getPushId() {
        return pushId;
    }

    public void setPushId(Long pushId) {
        this.pushId = pushId;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getPushMsg() {
        return pushMsg;
    }

    public void setPushMsg(String pushMsg) {
        this.pushMsg = pushMsg;
    }

    public String getReservedDt() {
        return reservedDt;
    }

    public void setReservedDt(String reservedDt) {
        this.reservedDt = reservedDt;
    }

    /**
     * @return the resultCd
     */
    public String getResultCd() {
        return resultCd;
    }

    /**
     * @param resultCd the resultCd to set
     */
    public void setResultCd(String resultCd) {
        this.resultCd = resultCd;
    }

    /**
     * @return the resultMsg
     */
    public String getResultMsg() {
        return resultMsg;
    }

    /**
     * @param resultMsg the resultMsg to set
     */
    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    /**
     * @return the sendStartDt
     */
    public String getSendStartDt() {
        return sendStartDt;
    }

    /**
     * @param sendStartDt the sendStartDt to set
     */
    public void setSendStartDt(String sendStartDt) {
        this.sendStartDt = sendStartDt;
    }

    /**
     * @return the sendEndDt
     */
    public String getSendEndDt() {
        return sendEndDt;
    }

    /**
     * @param sendEndDt the sendEndDt to set
     */
    public void setSendEndDt(String sendEndDt) {
        this.sendEndDt = sendEndDt;
    }

    /**
     * @return the dataSt
     */
    public String getDataSt() {
        return dataSt;
    }

    /**
     * @param dataSt the dataSt to set
     */
    public void setDataSt(String dataSt) {
        this.dataSt = dataSt;
    }

    /**
     * @return the taskNm
     */
    public String getTaskNm() {
        return taskNm;
    }

    /**
     * @param taskNm the taskNm to set
     */
    public void setTaskNm(String taskNm) {
        this.taskNm = taskNm;
    }

    /**
     * @return the packageNm
     */
    public String getPackageNm() {
        return packageNm;
    }

    /**
     * @param packageNm the packageNm to set
     */
    public void setPackageNm(String packageNm) {
        this.packageNm = packageNm;
    }

    /**
     * @return the regNm
     */
    public String getRegNm() {
        return regNm;
    }

    /**
     * @param regNm the regNm to set
     */
    public void setRegNm(String regNm) {
        this.regNm = regNm;
    }

    /**
     * @return the pushIds
     */
    public Long[] getPushIds() {
        return pushIds;
    }

    /**
     * @param pushIds the pushIds to set
     */
    public void setPushIds(Long[] pushIds) {
        this.pushIds = pushIds;
    }

    /**
     * @return the taskIds
     */
    public Long[] getTaskIds() {
        return taskIds;
    }

    /**
     * @param taskIds the taskIds to set
     */
    public void setTaskIds(Long[] taskIds) {
        this.taskIds = taskIds;
    }

    /**
     * @return the pushTaskList
     */
    public List<PushTask> getPushTaskList() {
        return pushTaskList;
    }

    /**
     * @param pushTaskList the pushTaskList to set
     */
    public void setPushTaskList(List<PushTask> pushTaskList) {
        this.pushTaskList = pushTaskList;
    }

    /**
     * @return the pushTargetList
     */
    public Map<String, Object> getPushTargetList() {
        return pushTargetList;
    }

    /**
     * @param pushTargetList the pushTargetList to set
     */
    public void setPushTargetList(Map<String, Object> pushTargetList) {
        this.pushTargetList = pushTargetList;
    }

    /**
     * @return the lastUpdated
     */
    public Long getLastUpdated() {
        return lastUpdated;
    }

    /**
     * @param lastUpdated the lastUpdated to set
     */
    public void setLastUpdated(Long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    /**
     * @return the resendYn
     */
    public String getResendYn() {
        return resendYn;
    }

    /**
     * @param resendYn the resendYn to set
     */
    public void setResendYn(String resendYn) {
        this.resendYn = resendYn;
    }

    /**
     * @return the prePushId
     */
    public String getPrePushId() {
        return prePushId;
    }

    /**
     * @param prePushId the prePushId to set
     */
    public void setPrePushId(String prePushId) {
        this.prePushId = prePushId;
    }

    public String getMsgTp() {
        return msgTp;
    }

    public void setMsgTp(String msgTp) {
        this.msgTp = msgTp;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public Long getImgResId() {
        return imgResId;
    }

    public void setImgResId(Long imgResId) {
        this.imgResId = imgResId;
    }

    public String getImgUrlYn() {
        return imgUrlYn;
    }

    public void setImgUrlYn(String imgUrlYn) {
        this.imgUrlYn = imgUrlYn;
    }

    /**
     * @return the targetTp
     */
    public String getTargetTp() {
        return targetTp;
    }

    /**
     * @param targetTp the targetTp to set
     */
    public void setTargetTp(String targetTp) {
        this.targetTp = targetTp;
    }

    /**
     * @return the targetId
     */
    public String getTargetId() {
        return targetId;
    }

    /**
     * @param targetId the targetId to set
     */
    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    /**
     * @return the userNm
     */
    public String getUserNm() {
        return userNm;
    }

    /**
     * @param userNm the userNm to set
     */
    public void setUserNm(String userNm) {
        this.userNm = userNm;
    }

    /**
     * @return the userId
     */
    public String getUserId() {
        return userId;
    }

    /**
     * @param userId the userId to set
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * @return the userNo
     */
    public Long getUserNo() {
        return userNo;
    }

    /**
     * @param userNo the userNo to set
     */
    public void setUserNo(Long userNo) {
        this.userNo = userNo;
    }

    /**
     *
     * @return the userGrpNm
     */
    public String getUserGrpNm() {
        return userGrpNm;
    }

    /**
     *
     * @param userGrpNm the userGrpNm to set
     */
    public void setUserGrpNm(String userGrpNm) {
        this.userGrpNm = userGrpNm;
    }

    /**
     *
     * @return the grpNm
     */
    public String getGrpNm() {
        return grpNm;
    }

    /**
     *
     * @param grpNm
     */
    public void setGrpNm(String grpNm) {
        this.grpNm = grpNm;
    }

    /**
     * @return the deviceUserNo
     */
    public Long getDeviceUserNo() {
        return deviceUserNo;
    }

    /**
     * @param deviceUserNo the deviceUserNo to set
     */
    public void setDeviceUserNo(Long deviceUserNo) {
        this.deviceUserNo = deviceUserNo;
    }

    /**
     * @return the deviceUserNm
     */
    public String getDeviceUserNm() {
        return deviceUserNm;
    }

    /**
     * @param deviceUserNm the deviceUserNm to set
     */
    public void setDeviceUserNm(String deviceUserNm) {
        this.deviceUserNm = deviceUserNm;
    }

    /**
     * @return the deviceUserId
     */
    public String getDeviceUserId() {
        return deviceUserId;
    }

    /**
     * @param deviceUserId the deviceUserId to set
     */
    public void setDeviceUserId(String deviceUserId) {
        this.deviceUserId = deviceUserId;
    }

    /**
     * @return the devicePhoneNo
     */
    public String getDevicePhoneNo() {
        return devicePhoneNo;
    }

    /**
     * @param devicePhoneNo
     */
    public void setDevicePhoneNo(String devicePhoneNo) {
        this.devicePhoneNo = devicePhoneNo;
    }

    /**
     * @return the deviceActiveSt
     */
    public String getDeviceActiveSt() {
        return deviceActiveSt;
    }

    /**
     * @param deviceActiveSt the deviceActiveSt to set
     */
    public void setDeviceActiveSt(String deviceActiveSt) {
        this.deviceActiveSt = deviceActiveSt;
    }

    /**
     * @return the targetTps
     */
    public String[] getTargetTps() {
        return targetTps;
    }

    /**
     * @param targetTps the targetTps to set
     */
    public void setTargetTps(String[] targetTps) {
        this.targetTps = targetTps;
    }

    /**
     * @return the targetIds
     */
    public String[] getTargetIds() {
        return targetIds;
    }

    /**
     * @param targetIds the targetIds to set
     */
    public void setTargetIds(String[] targetIds) {
        this.targetIds = targetIds;
    }

    /**
     * @return the includeSubYn
     */
    public String getIncludeSubYn() {
        return includeSubYn;
    }

    /**
     * @param includeSubYn the includeSubYn to set
     */
    public void setIncludeSubYn(String includeSubYn) {
        this.includeSubYn = includeSubYn;
    }

    /**
     *
     * @return the includeSubYns
     */
    public String[] getIncludeSubYns() {
        return includeSubYns;
    }

    /**
     *
     * @param includeSubYns
     */
    public void setIncludeSubYns(String[] includeSubYns) {
        // Accepts null, which replaces the empty default, so code that iterates the result must
        // then check for null.
        this.includeSubYns = includeSubYns;
    }

    /**
     * @return the pushType
     */
    public String getPushType() {
        return pushType;
    }

    /**
     * @param pushType the pushType to set
     */
    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    /**
     * @return the _his
     */
    public String get_his() {
        return _his;
    }

    /**
     * @param _his the _his to set
     */
    public void set_his(String _his) {
        this._his = _his;
    }

    /**
     * @return the badgeCnt
     */
    public int getBadgeCnt() {
        return badgeCnt;
    }

    /**
     * @param badgeCnt the badgeCnt to set
     */
    public void setBadgeCnt(int badgeCnt) {
        // Takes an int, so passing a null Integer throws NullPointerException during unboxing.
        // PushData.getBadgeCnt never returns null, so its value can be passed without a null
        // check, and a -1 there stays -1 here.
        this.badgeCnt = badgeCnt;
    }

}
