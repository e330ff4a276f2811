/*
 * Holds a person's or organisation's details as a serializable bean. It carries id, name, card
 * number, phone, area and address; two integer flags; house and car groups, each with a count, a
 * price and a state code; and two picture lists. Accessors store and return values as given, and
 * wrapper fields are null until set.
 */
package com.welleno.weicharity.bean.trendsDetails;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The patient or organisation details of an activity. Counts and prices are strings, as received.
 * The picture lists start empty.
 */
public class Info implements Serializable {
    private Integer id;
    private String name;
    private String cardNumber;
    private String phone;
    private String area;
    private String address;
    /**
     * isSafe and isBuy are Integer flags. Unboxing one that was never set throws
     * NullPointerException.
     */
    private Integer isSafe;
    private Integer isBuy;
    /**
     * Each asset group pairs a text count and text price with an Integer state. All three are set
     * separately, so parse the text before doing any arithmetic.
     */
    private String houseCount;
    private String housePrice;
    private Integer houseState;
    private String cartCount;
    private String cartPrice;
    private Integer cartState;
    /**
     * Here picUrl is a list, whereas Activity and UserInfo hold picUrl as a single string. Both
     * lists here begin empty, but their setters accept null.
     */
    private ArrayList<String> picUrl = new ArrayList<>();
    private ArrayList<String> pics = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Integer getIsSafe() {
        return isSafe;
    }

    public void setIsSafe(Integer isSafe) {
        this.isSafe = isSafe;
    }

    public Integer getIsBuy() {
        return isBuy;
    }

    public void setIsBuy(Integer isBuy) {
        this.isBuy = isBuy;
    }

    public String getHouseCount() {
        return houseCount;
    }

    public void setHouseCount(String houseCount) {
        this.houseCount = houseCount;
    }

    public String getHousePrice() {
        return housePrice;
    }

    public void setHousePrice(String housePrice) {
        this.housePrice = housePrice;
    }

    public Integer getHouseState() {
        return houseState;
    }

    public void setHouseState(Integer houseState) {
        this.houseState = houseState;
    }

    public String getCartCount() {
        return cartCount;
    }

    public void setCartCount(String cartCount) {
        this.cartCount = cartCount;
    }

    public String getCartPrice() {
        return cartPrice;
    }

    public void setCartPrice(String cartPrice) {
        this.cartPrice = cartPrice;
    }

    public Integer getCartState() {
        return cartState;
    }

    public void setCartState(Integer cartState) {
        this.cartState = cartState;
    }

    public ArrayList<String> getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(ArrayList<String> picUrl) {
        this.picUrl = picUrl;
    }

    public ArrayList<String> getPics() {
        return pics;
    }

    public void setPics(ArrayList<String> pics) {
        this.pics = pics;
    }
}
