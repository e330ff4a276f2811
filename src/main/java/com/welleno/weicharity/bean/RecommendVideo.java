/*
 * Holds one video: id and view count as boxed Integers, remark, colour text, type name, link and
 * picture strings, and a playing flag. The accessors store values unchanged.
 */
package com.welleno.weicharity.bean;

/**
 * One recommended video. isPlaying marks the row being played and starts false.
 */
public class RecommendVideo {
    private Integer id;
    /**
     * Boxed, so it is null when absent, and unboxing it to int to show or add to the count then
     * throws NullPointerException.
     */
    private Integer views;
    private String remark;
    private String color;
    private String typeName;
    private String linkAddressUrl;
    private String picUrl;
    /**
     * A plain per-instance field: nothing here clears it on other instances, so any one-at-a-time
     * rule must be kept by callers. The isPlaying and setPlaying pair exposes it as a bean
     * property named playing.
     */
    private boolean isPlaying;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getViews() {
        return views;
    }

    public void setViews(Integer views) {
        this.views = views;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getLinkAddressUrl() {
        return linkAddressUrl;
    }

    public void setLinkAddressUrl(String linkAddressUrl) {
        this.linkAddressUrl = linkAddressUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }
}
