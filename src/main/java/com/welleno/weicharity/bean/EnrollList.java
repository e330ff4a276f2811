/*
 * Holds six strings for one enrolment: the enrolling user's picture link and name, a creation time
 * already formatted as text, and the entered name, phone and content. The accessors do no parsing
 * or checks, so every field is null until it is set.
 */
package com.welleno.weicharity.bean;

/**
 * One enrolment of an activity.
 */
public class EnrollList {
    private String userPicUrl;
    private String userName;
    /**
     * Kept as display text; nothing here parses it into a date, so any ordering by time needs
     * parsing elsewhere.
     */
    private String createTimeStr;
    private String name;
    /**
     * Stored as a string, so leading zeros and a plus sign survive, and no format check is made.
     */
    private String phone;
    private String content;

    public String getUserPicUrl() {
        return userPicUrl;
    }

    public void setUserPicUrl(String userPicUrl) {
        this.userPicUrl = userPicUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCreateTimeStr() {
        return createTimeStr;
    }

    public void setCreateTimeStr(String createTimeStr) {
        this.createTimeStr = createTimeStr;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
