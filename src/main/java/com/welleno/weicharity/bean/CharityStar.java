/*
 * Mutable data holder for one charity star with a getter and setter per field and no checks. Its
 * follow state lives in a primitive flag.
 */
package com.welleno.weicharity.bean;

/**
 * One charity star. isFans is flipped locally after a follow reply.
 */
public class CharityStar {
    private Integer id;
    /**
     * userId is a separate field from id. Both are boxed and null until set.
     */
    private Integer userId;
    private String userName;
    private String sign;
    private String userLevelName;
    private String userPicUrl;
    /**
     * isFans defaults to false until setFans is called.
     */
    private boolean isFans;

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

    public String getUserPicUrl() {
        return userPicUrl;
    }

    public void setUserPicUrl(String userPicUrl) {
        this.userPicUrl = userPicUrl;
    }

    public boolean isFans() {
        return isFans;
    }

    /**
     * setFans only changes this object; it sends nothing anywhere.
     */
    public void setFans(boolean fans) {
        isFans = fans;
    }
}
