/*
 * Holds one collected product: a string product id, a separate Integer collect id, a name, two
 * price strings, city text, a single picture link and a selection flag.
 */
package com.welleno.weicharity.bean;

/**
 * One collected product. id is a string, as the goods screens read it. isChecked starts false.
 */
public class MoviesInfo {
    private String id;
    /**
     * Distinct from id: id is a string, while this is a boxed Integer that reads null until set.
     */
    private Integer collectId;
    private String name;
    private String price;
    private String exchangePrice;
    private String cityStr;
    private String picUrl;
    /**
     * Not derived from the other fields; the isChecked and setChecked pair follows JavaBean
     * boolean naming, so a bean-property reader sees it as "checked".
     */
    private boolean isChecked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getCollectId() {
        return collectId;
    }

    public void setCollectId(Integer collectId) {
        this.collectId = collectId;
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

    public String getCityStr() {
        return cityStr;
    }

    public void setCityStr(String cityStr) {
        this.cityStr = cityStr;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
