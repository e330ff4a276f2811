package com.welleno.weicharity.bean.trendsDetails;

/**
 * One donation of the flipper. price is null for the blank rows put in front.
 */
public class UserDons {
    private String price;
    private String evaluateContent;
    private String userPicUrl;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getEvaluateContent() {
        return evaluateContent;
    }

    public void setEvaluateContent(String evaluateContent) {
        this.evaluateContent = evaluateContent;
    }

    public String getUserPicUrl() {
        return userPicUrl;
    }

    public void setUserPicUrl(String userPicUrl) {
        this.userPicUrl = userPicUrl;
    }
}
