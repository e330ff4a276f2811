/*
 * Holds one donation row: the donor's name, level name and picture link, a formatted creation time
 * and an amount, all strings returned as set.
 */
package com.welleno.weicharity.bean;

/**
 * One donation of the fundraising list.
 */
public class RaiseManage {
    private String userName;
    private String userLevelName;
    private String userPicUrl;
    private String createTimeStr;
    /**
     * The amount stays text, so summing donations requires parsing each one, and a null or
     * non-numeric value fails at that point, not here.
     */
    private String price;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserLevelName() {
        return userLevelName;
    }

    public void setUserLevelName(String userLevelName) {
        this.userLevelName = userLevelName;
    }

    public String getUserPicUrl() {
        return userPicUrl;
    }

    public void setUserPicUrl(String userPicUrl) {
        this.userPicUrl = userPicUrl;
    }

    public String getCreateTimeStr() {
        return createTimeStr;
    }

    public void setCreateTimeStr(String createTimeStr) {
        this.createTimeStr = createTimeStr;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
