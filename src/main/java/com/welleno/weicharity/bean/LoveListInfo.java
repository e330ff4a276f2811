/*
 * Holds one ranking row: display name, signature, level name, picture link, rank, donation total
 * and count, and a further count string. The accessors store and return values unchanged.
 */
package com.welleno.weicharity.bean;

/**
 * One row of the love ranking. rank is a string, "1" first.
 */
public class LoveListInfo {
    private String name;
    private String sign;
    private String userLevelName;
    private String picUrl;
    /**
     * Text, not a number, so comparing ranks as strings puts "10" before "2"; they must be parsed
     * before ordering.
     */
    private String rank;
    /**
     * Boxed Double and Integer, so both read null rather than 0 when absent, and unboxing a null
     * throws NullPointerException.
     */
    private Double donPrice;
    private Integer donCount;
    /**
     * A string kept apart from the Integer donCount, and nothing here ties the two together.
     */
    private String count;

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

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public Double getDonPrice() {
        return donPrice;
    }

    public void setDonPrice(Double donPrice) {
        this.donPrice = donPrice;
    }

    public Integer getDonCount() {
        return donCount;
    }

    public void setDonCount(Integer donCount) {
        this.donCount = donCount;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
