/*
 * Represents an activity as a serializable bean. It holds ids of the owner and of linked info,
 * reason and receive records; several integer codes, some paired with a text label; descriptive
 * text; pictures; money and participation totals; progress; time strings; and counters. Every
 * accessor stores and returns the value as given, with no checks or copying. Codes and ids are
 * Integer wrappers that stay null until set, while money, most counts and times are text that must
 * be parsed before use. Nothing here derives any field from another, so callers must keep related
 * fields consistent.
 */
package com.welleno.weicharity.bean.trendsDetails;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An activity (project). type 0 illness help, 1 sign-up, 2 fundraising. Money, counts and times are
 * strings, as received. The three picture and name lists start empty.
 */
public class Activity implements Serializable {
    private Integer id;
    private Integer userId;
    /**
     * type and activityType are two separate codes, and only activityType has a label field,
     * activityTypeStr. Setting one leaves the other unchanged.
     */
    private Integer type;
    private Integer activityType;
    private String activityTypeStr;
    /**
     * state, auditState and priceState each pair with a String label set by its own setter.
     * Updating a code without its label leaves the old label in place.
     */
    private Integer state;
    private String stateStr;
    private Integer auditState;
    private String auditStateStr;
    private Integer priceState;
    private String priceStateStr;
    private String name;
    private String content;
    private String userName;
    private String userPicUrl;
    /**
     * picUrl is a single string, while picUrls and pics below are lists that start empty. The
     * setters can replace those lists with null or with a list the caller still holds.
     */
    private String picUrl;
    private ArrayList<String> picUrls = new ArrayList<>();
    private ArrayList<String> pics = new ArrayList<>();
    /**
     * Starts empty, so a fresh activity lists no names rather than returning null.
     */
    private ArrayList<String> executeNameList = new ArrayList<>();
    /**
     * price and raisePrice are text. A raised share must be parsed first: raisePrice "250" against
     * price "1000" gives 250 / 1000 = 25 percent.
     */
    private String price;
    private String raisePrice;
    private String supportCount;
    private String joinedCount;
    private String joinCountStr;
    /**
     * progress is stored, not computed. It holds whatever was set, even when it disagrees with the
     * ratio of raisePrice to price.
     */
    private Integer progress;
    private String surplusDay;
    /**
     * isTime and isJoin are Integer flags, null until set. Unboxing them without a null check
     * throws.
     */
    private Integer isTime;
    private Integer isJoin;
    /**
     * The time fields are preformatted strings. Their string order matches time order only when
     * every value uses the same fixed-width format, so parse them to compare or calculate.
     */
    private String beginTimeStr;
    private String endTimeStr;
    private String stopTimeStr;
    private String createTimeStr;
    private String address;
    private String activityRule;
    /**
     * The two counters differ in type. collectCount is a String that must be parsed, while
     * shareCount is an Integer that can be incremented once it is known not to be null.
     */
    private String collectCount;
    private Integer shareCount;
    /**
     * The ids of linked info, reason and receive records. Each is Integer and null until set.
     */
    private Integer activityInfoId;
    private Integer activityReasonId;
    private Integer activityReceiveId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getActivityType() {
        return activityType;
    }

    public void setActivityType(Integer activityType) {
        this.activityType = activityType;
    }

    public String getActivityTypeStr() {
        return activityTypeStr;
    }

    public void setActivityTypeStr(String activityTypeStr) {
        this.activityTypeStr = activityTypeStr;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getStateStr() {
        return stateStr;
    }

    public void setStateStr(String stateStr) {
        this.stateStr = stateStr;
    }

    public Integer getAuditState() {
        return auditState;
    }

    public void setAuditState(Integer auditState) {
        this.auditState = auditState;
    }

    public String getAuditStateStr() {
        return auditStateStr;
    }

    public void setAuditStateStr(String auditStateStr) {
        this.auditStateStr = auditStateStr;
    }

    public Integer getPriceState() {
        return priceState;
    }

    public void setPriceState(Integer priceState) {
        this.priceState = priceState;
    }

    public String getPriceStateStr() {
        return priceStateStr;
    }

    public void setPriceStateStr(String priceStateStr) {
        this.priceStateStr = priceStateStr;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPicUrl() {
        return userPicUrl;
    }

    public void setUserPicUrl(String userPicUrl) {
        this.userPicUrl = userPicUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    /**
     * Returns the live list. Changes to the result change this activity.
     */
    public ArrayList<String> getPicUrls() {
        return picUrls;
    }

    public void setPicUrls(ArrayList<String> picUrls) {
        this.picUrls = picUrls;
    }

    public ArrayList<String> getPics() {
        return pics;
    }

    public void setPics(ArrayList<String> pics) {
        this.pics = pics;
    }

    public ArrayList<String> getExecuteNameList() {
        return executeNameList;
    }

    public void setExecuteNameList(ArrayList<String> executeNameList) {
        this.executeNameList = executeNameList;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getRaisePrice() {
        return raisePrice;
    }

    public void setRaisePrice(String raisePrice) {
        this.raisePrice = raisePrice;
    }

    public String getSupportCount() {
        return supportCount;
    }

    public void setSupportCount(String supportCount) {
        this.supportCount = supportCount;
    }

    public String getJoinedCount() {
        return joinedCount;
    }

    public void setJoinedCount(String joinedCount) {
        this.joinedCount = joinedCount;
    }

    public String getJoinCountStr() {
        return joinCountStr;
    }

    public void setJoinCountStr(String joinCountStr) {
        this.joinCountStr = joinCountStr;
    }

    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public String getSurplusDay() {
        return surplusDay;
    }

    public void setSurplusDay(String surplusDay) {
        this.surplusDay = surplusDay;
    }

    public Integer getIsTime() {
        return isTime;
    }

    public void setIsTime(Integer isTime) {
        this.isTime = isTime;
    }

    public Integer getIsJoin() {
        return isJoin;
    }

    public void setIsJoin(Integer isJoin) {
        this.isJoin = isJoin;
    }

    public String getBeginTimeStr() {
        return beginTimeStr;
    }

    public void setBeginTimeStr(String beginTimeStr) {
        this.beginTimeStr = beginTimeStr;
    }

    public String getEndTimeStr() {
        return endTimeStr;
    }

    public void setEndTimeStr(String endTimeStr) {
        this.endTimeStr = endTimeStr;
    }

    public String getStopTimeStr() {
        return stopTimeStr;
    }

    public void setStopTimeStr(String stopTimeStr) {
        this.stopTimeStr = stopTimeStr;
    }

    public String getCreateTimeStr() {
        return createTimeStr;
    }

    public void setCreateTimeStr(String createTimeStr) {
        this.createTimeStr = createTimeStr;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getActivityRule() {
        return activityRule;
    }

    public void setActivityRule(String activityRule) {
        this.activityRule = activityRule;
    }

    public String getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(String collectCount) {
        this.collectCount = collectCount;
    }

    public Integer getShareCount() {
        return shareCount;
    }

    public void setShareCount(Integer shareCount) {
        this.shareCount = shareCount;
    }

    public Integer getActivityInfoId() {
        return activityInfoId;
    }

    public void setActivityInfoId(Integer activityInfoId) {
        this.activityInfoId = activityInfoId;
    }

    public Integer getActivityReasonId() {
        return activityReasonId;
    }

    public void setActivityReasonId(Integer activityReasonId) {
        this.activityReasonId = activityReasonId;
    }

    public Integer getActivityReceiveId() {
        return activityReceiveId;
    }

    public void setActivityReceiveId(Integer activityReceiveId) {
        this.activityReceiveId = activityReceiveId;
    }
}
