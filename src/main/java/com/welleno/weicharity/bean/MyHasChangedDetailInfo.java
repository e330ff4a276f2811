/*
 * Holds one exchange order in detail: order and product ids, order number, product and store names
 * and pictures, price, quantity and total price, city and address count, validity start and end
 * times, creation time, a state with its display text, a comment state, and a list of nested
 * Items, one per exchange code. Every value is a string held as given, with no parsing or
 * cross-checks, so totalPrice is not recomputed from price and quantity here. The outer class and
 * Items share nothing beyond the list reference.
 */
package com.welleno.weicharity.bean;

import java.util.ArrayList;

/**
 * One exchange order in detail. ids are strings, as the order screens read them. state is "0" to "3",
 * commentState "0" none, "1" to evaluate, "2" evaluated. items starts empty.
 */
public class MyHasChangedDetailInfo {
    private String id;
    private String productId;
    private String orderNumber;
    private String productName;
    private String storeName;
    private String storePicUrl;
    private String picUrl;
    private String price;
    private String quantity;
    /**
     * Stored independently: setting price "5" and quantity "2" does not make this "10", and
     * whatever was set is returned.
     */
    private String totalPrice;
    private String cityStr;
    private String addressCount;
    /**
     * Both times are preformatted strings, and nothing here checks that the start comes before the
     * end.
     */
    private String beginTimeStr;
    private String endTimeStr;
    private String createTimeStr;
    /**
     * state and stateStr are separate fields; changing one never updates the other, so they agree
     * only if both are set together.
     */
    private String state;
    private String stateStr;
    /**
     * Also a string, and no check limits it to any set of values.
     */
    private String commentState;
    /**
     * Starts as an empty ArrayList, so getItems is non-null by default; setItems stores the given
     * list itself, not a copy, and can store null.
     */
    private ArrayList<Items> items = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getCityStr() {
        return cityStr;
    }

    public void setCityStr(String cityStr) {
        this.cityStr = cityStr;
    }

    public String getAddressCount() {
        return addressCount;
    }

    public void setAddressCount(String addressCount) {
        this.addressCount = addressCount;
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

    public String getCreateTimeStr() {
        return createTimeStr;
    }

    public void setCreateTimeStr(String createTimeStr) {
        this.createTimeStr = createTimeStr;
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

    public String getCommentState() {
        return commentState;
    }

    public void setCommentState(String commentState) {
        this.commentState = commentState;
    }

    public ArrayList<Items> getItems() {
        return items;
    }

    public void setItems(ArrayList<Items> items) {
        this.items = items;
    }

    /**
     * One exchange code of the order. state is "0" unused, "1" used, "2" expired.
     */
    public static class Items {
        /**
         * Items is static, so an instance holds no reference to an outer order; these four strings
         * are its whole state, each null until set.
         */
        private String storeName;
        private String exchangeNumber;
        private String exchangeTimeStr;
        /**
         * Kept as a string, separate from the order's own state field, and no method here compares
         * the two or derives one from the other.
         */
        private String state;

        public String getStoreName() {
            return storeName;
        }

        public void setStoreName(String storeName) {
            this.storeName = storeName;
        }

        public String getExchangeNumber() {
            return exchangeNumber;
        }

        public void setExchangeNumber(String exchangeNumber) {
            this.exchangeNumber = exchangeNumber;
        }

        public String getExchangeTimeStr() {
            return exchangeTimeStr;
        }

        public void setExchangeTimeStr(String exchangeTimeStr) {
            this.exchangeTimeStr = exchangeTimeStr;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }
    }
}
