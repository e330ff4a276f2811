/*
 * Holds one review: the reviewer's picture, name and level, the review text, a formatted creation
 * time, a star value and a list of picture links. All accessors store and return values as given,
 * and only the picture list has a non-null start value.
 */
package com.welleno.weicharity.bean;

import java.util.ArrayList;

/**
 * One review of a product. star is the rating as a string, "0" to "5". picUrl starts empty.
 */
public class GoodsCommentInfo {
    private String userPicUrl;
    private String userName;
    private String content;
    private String createTimeStr;
    private String userLevelName;
    /**
     * Kept as text, so a reader must parse it before numeric use, and a null or non-digit value is
     * not caught here.
     */
    private String star;
    /**
     * Starts as an empty list so callers can iterate without a null check; setPicUrl keeps the
     * caller's list itself, not a copy, and can store null.
     */
    private ArrayList<String> picUrl = new ArrayList<>();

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTimeStr() {
        return createTimeStr;
    }

    public void setCreateTimeStr(String createTimeStr) {
        this.createTimeStr = createTimeStr;
    }

    public String getUserLevelName() {
        return userLevelName;
    }

    public void setUserLevelName(String userLevelName) {
        this.userLevelName = userLevelName;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public ArrayList<String> getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(ArrayList<String> picUrl) {
        this.picUrl = picUrl;
    }
}
