/*
 * Holds one banner entry (id, link, picture, remark, colour text and type name) as a plain bean
 * whose accessors store and return values with no checks.
 */
package com.welleno.weicharity.bean;

/**
 * One video of the home banner. color is "#RRGGBB".
 */
public class VideoBanner {
    private Integer id;
    private String linkAddressUrl;
    private String picUrl;
    private String remark;
    /**
     * Kept as raw text. Turning it into a colour value is up to the caller, and nothing here
     * rejects a malformed or null string.
     */
    private String color;
    private String typeName;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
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
}
