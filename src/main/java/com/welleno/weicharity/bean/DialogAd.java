package com.welleno.weicharity.bean;

/**
 * The home dialog ad. adType picks what a tap opens and link holds its target.
 */
public class DialogAd {
    private String picUrl;
    private int adType;
    private String link;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
