/*
 * Holds one message (author, text, time and amount) as a plain bean together with its list of
 * MessageChilds replies. Accessors store and return values directly; the reply list is the one
 * field with a starting value.
 */
package com.welleno.weicharity.bean.trendsDetails;

import java.util.ArrayList;

/**
 * One message (comment) with its replies. childs starts empty.
 */
public class Message {
    private Integer id;
    private Integer userId;
    private String userName;
    private String userLevelName;
    private String userPicUrl;
    private String content;
    private String createTimeStr;
    /**
     * The amount is text. Parse it before adding or comparing.
     */
    private String donPrice;
    /**
     * The replies are MessageChilds elements, a separate type, not Message. A caller walking this
     * list reads MessageChilds objects only.
     */
    private ArrayList<MessageChilds> childs = new ArrayList<>();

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

    public String getDonPrice() {
        return donPrice;
    }

    public void setDonPrice(String donPrice) {
        this.donPrice = donPrice;
    }

    public ArrayList<MessageChilds> getChilds() {
        return childs;
    }

    /**
     * Stores the caller's list itself, including null. Later changes the caller makes to that list
     * show up in this message.
     */
    public void setChilds(ArrayList<MessageChilds> childs) {
        this.childs = childs;
    }
}
