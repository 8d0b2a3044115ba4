/*
 * Carries a flat record of numeric ids, yes/no flags, timestamps held as strings and descriptive
 * text as a mutable bean. Each getter and setter returns or stores the value unchanged, with no
 * validation or defaults, so every field starts null. toString prints the instance fields,
 * including inherited DefaultEntity ones, by reflection.
 */
package com.lanratra.mink.asvc.dto;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Push Log DTO Class
 */
public class PushLog extends DefaultEntity {

    /**
     * Changing this value makes previously serialized instances fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -7676516926994134448L;

    /**
     * pushId and userNo are Long while taskId below is a String, so ids of these kinds cannot be
     * compared or assigned to each other without conversion.
     */
    private Long pushId;
    private String deviceId;
    private Long userNo;
    /**
     * Boxed, so an unset count stays null and unboxing it throws NullPointerException; nothing
     * here bounds it, so negative values are accepted.
     */
    private Integer retries;
    /**
     * Times are kept as Strings here and in deviceRcvDt and appRcvDt; nothing parses or checks
     * their format, so any comparison between them is textual unless the caller parses them.
     */
    private String lastSendDt;
    private String lastResult;
    private String resultMsg;
    /**
     * Each Yn flag and its matching Dt field are set independently; nothing keeps them consistent,
     * so a flag may be set while its date stays null.
     */
    private String deviceRcvYn;
    private String deviceRcvDt;
    private String appRcvYn;
    private String appRcvDt;
    private String userNm;
    private String userId;
    private String userGrpNm;
    private String pushMsg;
    private String taskId;
    private String taskNm;
    private String pushTaskNm;
    private String msgTp;
    private String imgUrl;
    /**
     * A single free-form String; this class imposes no structure on it.
     */
    private String targetParam;

    public Long getPushId() {
        return pushId;
    }

    public void setPushId(Long pushId) {
        this.pushId = pushId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Long getUserNo() {
        return userNo;
    }

    public void setUserNo(Long userNo) {
        this.userNo = userNo;
    }

    public Integer getRetries() {
        return retries;
    }

    /**
     * Stores the argument as given, null included, like every setter in this class.
     */
    public void setRetries(Integer retries) {
        this.retries = retries;
    }

    public String getLastSendDt() {
        return lastSendDt;
    }

    public void setLastSendDt(String lastSendDt) {
        this.lastSendDt = lastSendDt;
    }

    public String getLastResult() {
        return lastResult;
    }

    public void setLastResult(String lastResult) {
        this.lastResult = lastResult;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public String getDeviceRcvYn() {
        return deviceRcvYn;
    }

    public void setDeviceRcvYn(String deviceRcvYn) {
        this.deviceRcvYn = deviceRcvYn;
    }

    public String getDeviceRcvDt() {
        return deviceRcvDt;
    }

    public void setDeviceRcvDt(String deviceRcvDt) {
        this.deviceRcvDt = deviceRcvDt;
    }

    public String getAppRcvYn() {
        return appRcvYn;
    }

    public void setAppRcvYn(String appRcvYn) {
        this.appRcvYn = appRcvYn;
    }

    public String getAppRcvDt() {
        return appRcvDt;
    }

    public void setAppRcvDt(String appRcvDt) {
        this.appRcvDt = appRcvDt;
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

    public String getUserGrpNm() {
        return userGrpNm;
    }

    public void setUserGrpNm(String userGrpNm) {
        this.userGrpNm = userGrpNm;
    }

    public String getPushMsg() {
        return pushMsg;
    }

    public void setPushMsg(String pushMsg) {
        this.pushMsg = pushMsg;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskNm() {
        return taskNm;
    }

    public void setTaskNm(String taskNm) {
        this.taskNm = taskNm;
    }

    public String getPushTaskNm() {
        return pushTaskNm;
    }

    public void setPushTaskNm(String pushTaskNm) {
        this.pushTaskNm = pushTaskNm;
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

    public String getTargetParam() {
        return targetParam;
    }

    public void setTargetParam(String targetParam) {
        this.targetParam = targetParam;
    }

    @Override
    public String toString() {
        // reflectionToString skips static fields such as serialVersionUID and lists the rest, so
        // added fields appear without edits here.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
    }

}
