/*
 * Pairs a boxed Integer id, null until set, with a picture link string; both accessors pass values
 * through unchanged.
 */
package com.welleno.weicharity.bean;

/**
 * One charity star of the home banner.
 */
public class HomepageStar {
    private Integer id;
    private String picUrl;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
