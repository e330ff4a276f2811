package com.welleno.weicharity.bean;

import java.io.Serializable;

/**
 * A page-top ad. adType picks what a tap opens and link holds its target.
 */
public class PageTopAd implements Serializable {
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
