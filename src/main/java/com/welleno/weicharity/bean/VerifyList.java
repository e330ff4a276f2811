/*
 * Holds one verification entry as a plain bean: the verifier's user name, name and picture, their
 * text, a relation code with its label, a creation time string, an integer certification flag and
 * a list of picture URLs. Accessors store and return references as given.
 */
package com.welleno.weicharity.bean;

import java.util.ArrayList;

/**
 * One verification of an activity. isAuthen 1 means the verifier is certified. picUrls starts empty.
 */
public class VerifyList {
    private String userName;
    private String name;
    private String userPicUrl;
    private String content;
    /**
     * relation and relationshipStr are separate strings. Nothing here derives the label from the
     * code, so each must be set on its own.
     */
    private String relation;
    private String relationshipStr;
    /**
     * Here isAuthen is an Integer, while UserInfo holds it as a String. isAuthen == 1 throws
     * NullPointerException when it was never set; Integer.valueOf(1).equals(isAuthen) avoids that.
     */
    private Integer isAuthen;
    private String createTimeStr;
    /**
     * getPicUrls is non-null on a fresh object. setPicUrls stores whatever list it receives,
     * including null.
     */
    private ArrayList<String> picUrls = new ArrayList<>();

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getRelationshipStr() {
        return relationshipStr;
    }

    public void setRelationshipStr(String relationshipStr) {
        this.relationshipStr = relationshipStr;
    }

    public Integer getIsAuthen() {
        return isAuthen;
    }

    public void setIsAuthen(Integer isAuthen) {
        this.isAuthen = isAuthen;
    }

    public String getCreateTimeStr() {
        return createTimeStr;
    }

    public void setCreateTimeStr(String createTimeStr) {
        this.createTimeStr = createTimeStr;
    }

    public ArrayList<String> getPicUrls() {
        return picUrls;
    }

    public void setPicUrls(ArrayList<String> picUrls) {
        this.picUrls = picUrls;
    }
}
