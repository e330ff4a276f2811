/*
 * Holds one exchanged order's list row: a string id, product and store names, store and product
 * pictures, quantity, price, validity start and end times, city, and a state with its display
 * text. All twelve fields are strings passed through unchanged and null until set, with no checks
 * or conversions.
 */
package com.welleno.weicharity.bean;

/**
 * One exchanged order of the list. id is a string, as the order screen reads it. state is "0" to "3".
 */
public class MyHasChangedInfo {
    private String id;
    private String productName;
    private String storeName;
    private String storePicUrl;
    private String picUrl;
    /**
     * Quantity and price are strings, so a caller wanting a total must parse both, and a
     * non-numeric value fails there, not here.
     */
    private String quantity;
    private String price;
    /**
     * The times are preformatted text, and no order between start and end is enforced.
     */
    private String beginTimeStr;
    private String endTimeStr;
    private String cityStr;
    /**
     * state and stateStr are stored apart, so setting one leaves the other as it was.
     */
    private String state;
    private String stateStr;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStorePicUrl() {
        return storePicUrl;
    }

    public void setStorePicUrl(String storePicUrl) {
        this.storePicUrl = storePicUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getBeginTimeStr() {
        return beginTimeStr;
    }

    public void setBeginTimeStr(String beginTimeStr) {
        this.beginTimeStr = beginTimeStr;
    }

    public String getEndTimeStr() {
        return endTimeStr;
    }

    public void setEndTimeStr(String endTimeStr) {
        this.endTimeStr = endTimeStr;
    }

    public String getCityStr() {
        return cityStr;
    }

    public void setCityStr(String cityStr) {
        this.cityStr = cityStr;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStateStr() {
        return stateStr;
    }

    public void setStateStr(String stateStr) {
        this.stateStr = stateStr;
    }
}
