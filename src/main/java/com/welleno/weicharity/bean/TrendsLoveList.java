/*
 * Holds one donor entry as a plain bean: identity, display name, level and picture, the amount as
 * text, a list of donation entries, two integer flags and a rank string. Accessors store and
 * return references exactly as given.
 */
package com.welleno.weicharity.bean;

import java.util.ArrayList;

/**
 * One donor of an activity. rank is a string, "1" first. userDons starts empty.
 */
public class TrendsLoveList {
    /**
     * userId, isStar and type are Integer wrappers, so they are null until set. Unboxing one into
     * an int, as in isStar == 1, throws NullPointerException on a fresh object.
     */
    private Integer userId;
    private String userName;
    private String userLevelName;
    private String userPicUrl;
    private String price;
    /**
     * Elements are untyped Object. setUserDons stores the caller's list itself, including null, so
     * later changes the caller makes to it show up here.
     */
    private ArrayList<Object> userDons = new ArrayList<>();
    private Integer isStar;
    private Integer type;
    /**
     * Because rank is text, comparing two ranks directly orders them lexically: "10" sorts before
     * "2". Parse them to numbers before sorting.
     */
    private String rank;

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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public ArrayList<Object> getUserDons() {
        return userDons;
    }

    public void setUserDons(ArrayList<Object> userDons) {
        this.userDons = userDons;
    }

    public Integer getIsStar() {
        return isStar;
    }

    public void setIsStar(Integer isStar) {
        this.isStar = isStar;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }
}
