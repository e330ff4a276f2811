/*
 * Mutable data holder for an order's evaluation: the picture list, the product picture, the text
 * and the star rating.
 */
package com.welleno.weicharity.bean;

import java.util.ArrayList;

/**
 * The evaluation of an order. star is the rating as a string, "1" to "5". picUrl starts empty.
 */
public class CheckEvaluateInfo {
    /**
     * Starts as an empty list, but setPicUrl can replace it with null.
     */
    private ArrayList<String> picUrl = new ArrayList<>();
    private String productPicUrl;
    private String content;
    /**
     * star is text, so numeric use needs parsing and must handle null.
     */
    private String star;

    public ArrayList<String> getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(ArrayList<String> picUrl) {
        this.picUrl = picUrl;
    }

    public String getProductPicUrl() {
        return productPicUrl;
    }

    public void setProductPicUrl(String productPicUrl) {
        this.productPicUrl = productPicUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }
}
