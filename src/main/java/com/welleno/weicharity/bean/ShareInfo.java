/*
 * Holds the data one share needs as a plain serializable bean: text for the title, content, name,
 * address, mark, pictures and store, plus two integer codes. Each field is reached only through
 * its getter and setter pair, which store and return the value as given, with no checks, copying
 * or conversion. Every field is a String or an int, so a whole instance goes through Java
 * serialization as is.
 */
package com.welleno.weicharity.bean;

import java.io.Serializable;

/**
 * What a share carries. type and referId go back with the share report.
 */
public class ShareInfo implements Serializable {
    private String address;
    private String mark;
    private String name;
    private String picUrl;
    /**
     * referId and type are primitive ints, so an instance whose setters were never called reports
     * 0 for both, never null. A share that needs 0 as a real value can't be told apart from one
     * left unset.
     */
    private int referId;
    private int type;
    private String title;
    private String content;
    private String adPicUrl;
    private String storeName;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getReferId() {
        return referId;
    }

    public void setReferId(int referId) {
        this.referId = referId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAdPicUrl() {
        return adPicUrl;
    }

    public void setAdPicUrl(String adPicUrl) {
        this.adPicUrl = adPicUrl;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }
}
