package com.lanratra.mink.asvc.dto;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Push Data DTO Class
 */
public class PushData extends DefaultEntity {

    /**
     * This only takes effect through a Serializable supertype, since PushData does not declare the
     * interface itself. Changing it breaks reading earlier serialized PushData.
     */
    private static final long serialVersionUID = 7985776026975985461L;

    private Long pushId;
    private Long taskId;
    private String pushMsg;
    /**
     * Date values are kept as Strings with no format check here. Comparing them as text gives the
     * right order only if every writer uses the same fixed-width format.
     */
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
     * Setters store the caller's arrays, list and map by reference, not as copies, so later edits
     * by the caller show through the getters. All of them start as null.
     */
    private Long[] pushIds;
    private Long[] taskIds;
    private List<PushTask> pushTaskList;
    private Map<String, Object> pushTargetList;
    private Long lastUpdated;
    private String resendYn;
    /**
     * prePushId is a String while pushId is a Long, so matching one against the other needs a
     * conversion.
     */
    private String prePushId;
    private String msgTp;
    private String imgUrl;
    private Long imgResId;
    private String imgUrlYn;
    /**
     * Starts as an empty string, so get_his returns non-null until set_his(null) is called.
     */
    private String _his = "";
    /**
     * Starts at -1, and setBadgeCnt maps null to -1 as well. With no other assignment, getBadgeCnt
     * never returns null and can be unboxed directly.
     */
    private Integer badgeCnt = -1;
    private List<PushMsgDetail> addedDetailData;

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
    public Integer getBadgeCnt() {
        return badgeCnt;
    }

    /**
     * @param badgeCnt the badgeCnt to set
     */
    public void setBadgeCnt(Integer badgeCnt) {
        // Only null is replaced, and any other value, including other negatives, is kept as given.
        // For example, setBadgeCnt(null) makes getBadgeCnt() return -1, and setBadgeCnt(3) makes
        // it return 3.
        this.badgeCnt = (badgeCnt == null) ? -1 : badgeCnt;
    }

    @Override
    public String toString() {
        // DEFAULT_STYLE prints array elements and calls toString on the list and map, so a large
        // pushTargetList or pushTaskList makes this string long. The full pushMsg is included as
        // well.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
    }

    public void setAddedDetailData(List<PushMsgDetail> addedDetailData) {
        this.addedDetailData = addedDetailData;
    }

    public List<PushMsgDetail> getAddedDetailData() {
        return addedDetailData;
    }

}
