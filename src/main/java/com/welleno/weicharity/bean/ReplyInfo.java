/*
 * Holds one reply: the user's id, name, level name and picture, content, a formatted creation
 * time, a type and a referenced id. The accessors store and return values as given.
 */
package com.welleno.weicharity.bean;

/**
 * One reply or praise. type 0 refers to an activity and 1 to a user.
 */
public class ReplyInfo {
    /**
     * A boxed Integer, null until set, and the name and picture fields are not derived from it.
     */
    private Integer userId;
    private String userName;
    private String userLevelName;
    private String userPicUrl;
    private String content;
    private String createTimeStr;
    /**
     * type and referId are read as a pair, with referId naming something of the kind that type
     * selects; both are boxed and null until set, and nothing here checks that they match.
     */
    private Integer type;
    private Integer referId;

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

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getReferId() {
        return referId;
    }

    public void setReferId(Integer referId) {
        this.referId = referId;
    }
}
