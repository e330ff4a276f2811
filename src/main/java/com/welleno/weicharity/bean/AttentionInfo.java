/*
 * Mutable data holder for one row of the attention list, exposing a getter and setter for each
 * field and doing no checks.
 */
package com.welleno.weicharity.bean;

/**
 * One followed user in the attention list.
 */
public class AttentionInfo {
    /**
     * id is a boxed Integer, so it is null when not set, and unboxing it would throw.
     */
    private Integer id;
    private String name;
    private String sign;
    private String userLevelName;
    private String picUrl;
    /**
     * isFans is a primitive that defaults to false until set.
     */
    private boolean isFans;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getUserLevelName() {
        return userLevelName;
    }

    public void setUserLevelName(String userLevelName) {
        this.userLevelName = userLevelName;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    /**
     * The accessors for isFans are named isFans and setFans.
     */
    public boolean isFans() {
        return isFans;
    }

    public void setFans(boolean fans) {
        isFans = fans;
    }
}
