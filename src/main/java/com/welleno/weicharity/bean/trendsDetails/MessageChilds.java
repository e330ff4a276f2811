/*
 * Plain bean for one reply: each field has a getter and setter and no logic, so a value comes back
 * exactly as it was set. Every field is a boxed Integer or a String that starts as null, so
 * readers must allow for a null id, userId or text. createTimeStr is ready-made text; nothing here
 * parses or formats it.
 */
package com.welleno.weicharity.bean.trendsDetails;

/**
 * One reply under a message.
 */
public class MessageChilds {
    private Integer id;
    private Integer userId;
    private String userName;
    private String referUserName;
    private String content;
    private String createTimeStr;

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

    public String getReferUserName() {
        return referUserName;
    }

    public void setReferUserName(String referUserName) {
        this.referUserName = referUserName;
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
}
