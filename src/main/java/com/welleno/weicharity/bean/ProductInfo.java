/*
 * Holds one product's fields in a single flat class: id, name, price and exchange price, a list of
 * picture links, content and rule text, phone, exchanged quantity, address count, store name,
 * quantity, city, validity times, collect and share counts, and a user's name, level and picture
 * with a creation time. Every field except the list is a string held as given, and the accessors
 * neither parse nor validate. Any field a given use leaves unset stays null, so readers must check
 * for null.
 */
package com.welleno.weicharity.bean;

import java.util.ArrayList;

/**
 * One product: its details, or one exchange record of it. id is a string, as the goods screens
 * read it. Prices, counts and quantities are strings, as received. picUrls starts empty.
 */
public class ProductInfo {
    private String id;
    private String name;
    private String price;
    private String exchangePrice;
    /**
     * The only field with a start value, an empty ArrayList, so getPicUrls is non-null until
     * setPicUrls stores null; the setter keeps the caller's list, not a copy.
     */
    private ArrayList<String> picUrls = new ArrayList<>();
    private String content;
    private String productRule;
    /**
     * A string, so formatting such as spaces or a leading plus sign is kept, and no format check
     * is made.
     */
    private String phone;
    /**
     * Separate from quantity; the class keeps both strings and never relates one to the other.
     */
    private String exchangeQuantity;
    private String addressCount;
    private String storeName;
    private String quantity;
    private String cityStr;
    /**
     * Preformatted time text, with no check that begin comes before end.
     */
    private String beginTimeStr;
    private String endTimeStr;
    /**
     * The counts are strings, so incrementing one means parsing, adding and writing back a new
     * string, and the class has no helper for that.
     */
    private String collectCount;
    private String shareCount;
    /**
     * These user fields and createTimeStr sit beside the product fields in the same object, and
     * nothing here ties them to the product's own id.
     */
    private String userName;
    private String userLevelName;
    private String userPicUrl;
    private String createTimeStr;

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

    public ArrayList<String> getPicUrls() {
        return picUrls;
    }

    public void setPicUrls(ArrayList<String> picUrls) {
        this.picUrls = picUrls;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getProductRule() {
        return productRule;
    }

    public void setProductRule(String productRule) {
        this.productRule = productRule;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getExchangeQuantity() {
        return exchangeQuantity;
    }

    public void setExchangeQuantity(String exchangeQuantity) {
        this.exchangeQuantity = exchangeQuantity;
    }

    public String getAddressCount() {
        return addressCount;
    }

    public void setAddressCount(String addressCount) {
        this.addressCount = addressCount;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getCityStr() {
        return cityStr;
    }

    public void setCityStr(String cityStr) {
        this.cityStr = cityStr;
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

    public String getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(String collectCount) {
        this.collectCount = collectCount;
    }

    public String getShareCount() {
        return shareCount;
    }

    public void setShareCount(String shareCount) {
        this.shareCount = shareCount;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserLevelName() {
        return userLevelName;
    }

    public void setUserLevelName(String userLevelName) {
        this.userLevelName = userLevelName;
    }

    public String getUserPicUrl() {
        return userPicUrl;
    }

    public void setUserPicUrl(String userPicUrl) {
        this.userPicUrl = userPicUrl;
    }

    public String getCreateTimeStr() {
        return createTimeStr;
    }

    public void setCreateTimeStr(String createTimeStr) {
        this.createTimeStr = createTimeStr;
    }
}
