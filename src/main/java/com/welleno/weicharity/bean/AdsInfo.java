package com.welleno.weicharity.bean;

/**
 * One banner ad of the store page. adType picks what a tap opens and link holds its target.
 */
public class AdsInfo {
    private Integer adType;
    private String link;
    private String picUrl;

    public Integer getAdType() {
        return adType;
    }

    public void setAdType(Integer adType) {
        this.adType = adType;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
