/*
 * Holds one product's id, name, city text, two prices as strings and a list of picture links. It
 * implements Serializable, and its fields are Strings and an ArrayList of Strings, so the whole
 * object can go through Java serialization.
 */
package com.welleno.weicharity.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One product of the store lists. id is a string, as the goods screens read it. picUrl starts empty.
 */
public class HotInfo implements Serializable {
    private String id;
    private String name;
    private String cityStr;
    /**
     * Both prices stay strings; nothing here converts them, so decimal text passes through without
     * rounding.
     */
    private String price;
    private String exchangePrice;
    /**
     * Starts as an empty list rather than null; setPicUrl replaces the list reference and can
     * store null.
     */
    private ArrayList<String> picUrl = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCityStr() {
        return cityStr;
    }

    public void setCityStr(String cityStr) {
        this.cityStr = cityStr;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getExchangePrice() {
        return exchangePrice;
    }

    public void setExchangePrice(String exchangePrice) {
        this.exchangePrice = exchangePrice;
    }

    public ArrayList<String> getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(ArrayList<String> picUrl) {
        this.picUrl = picUrl;
    }
}
