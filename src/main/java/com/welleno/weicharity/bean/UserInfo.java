/*
 * Represents a user record as a serializable bean with 51 fields. They cover identity and login
 * token, contact and location, profile text and pictures, certification details, money and count
 * totals, two switches, and the names and pictures of linked third-party accounts. Every field is
 * reached only through a getter and setter pair that stores and returns the value as given, with
 * no validation, conversion or copying. Apart from a single boolean, numeric-looking values are
 * Integer wrappers or plain text. Wrappers are null until set, and text must be parsed before any
 * arithmetic or comparison.
 */
package com.welleno.weicharity.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A user, the logged-in one or one whose profile is shown. type 0 person, 1 company, 2 organisation,
 * 3 government. Counts and money are strings, as received, and so are isAuthen ("0" not certified),
 * isOn and isPush ("0"/"1"). The two certificate picture lists start empty.
 */
public class UserInfo implements Serializable {
    private Integer id;
    /**
     * type holds the integer code and typeStr a text form. The two are set separately, and nothing
     * here keeps them in step, so updating one alone leaves the other stale.
     */
    private Integer type;
    private String typeStr;
    /**
     * The token is an ordinary, non-transient field. It is therefore included whenever the whole
     * object is serialized or copied field by field.
     */
    private String token;
    private String phone;
    private String bindPhone;
    private String name;
    private String sign;
    private String picUrl;
    private String backgroundPicUrl;
    private String userCode;
    private String userLevelName;
    /**
     * isStar and isPublic are Integer, so they stay null until set. Check for null before
     * comparing them to an int, or the unboxing throws.
     */
    private Integer isStar;
    private Integer isPublic;
    /**
     * isFans is a primitive boolean and reads false until set. The wrapper flags around it start
     * as null instead, so "never set" looks the same as false here.
     */
    private boolean isFans;
    private String fansCount;
    private String content;
    private String contentPic;
    private String contentPicUrl;
    private String evaluateCount;
    private String praiseCount;
    private String exchangeCount;
    private String servicePhone;
    private String province;
    private String city;
    private String area;
    /**
     * isAuthen is compared as text, as in "0".equals(isAuthen), not as a number. A null value
     * means the field was never set, which is a different state from "0".
     */
    private String isAuthen;
    /**
     * auditState is an Integer set independently of isAuthen. Nothing here derives one from the
     * other.
     */
    private Integer auditState;
    private String authenName;
    private String authenCode;
    private String authenAddress;
    private String authenPic;
    /**
     * Both certificate lists begin empty, so their getters return a non-null list on a fresh
     * instance. A setter can still replace either list with null or with a list the caller keeps
     * changing.
     */
    private ArrayList<String> authenPicUrl = new ArrayList<>();
    private ArrayList<String> authenPics = new ArrayList<>();
    private String linkMan;
    private String linkPhone;
    private String cardNumber;
    /**
     * Money and counts are strings. Joining two with + concatenates, so "12.50" + "3" gives
     * "12.503". Parsing each with Double.parseDouble before adding gives 15.5.
     */
    private String donPrice;
    private String donCount;
    private String projectCount;
    private String raisePrice;
    private String raiseCount;
    private String supportCount;
    private String balance;
    private String collectCount;
    /**
     * Because isOn and isPush hold "0" or "1", Boolean.parseBoolean("1") returns false. Compare
     * with "1".equals(isOn) instead.
     */
    private String isOn;
    private String isPush;
    private String qqName;
    private String qqPicUrl;
    private String wxName;
    private String wxPicUrl;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getTypeStr() {
        return typeStr;
    }

    public void setTypeStr(String typeStr) {
        this.typeStr = typeStr;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(String bindPhone) {
        this.bindPhone = bindPhone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getBackgroundPicUrl() {
        return backgroundPicUrl;
    }

    public void setBackgroundPicUrl(String backgroundPicUrl) {
        this.backgroundPicUrl = backgroundPicUrl;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getUserLevelName() {
        return userLevelName;
    }

    public void setUserLevelName(String userLevelName) {
        this.userLevelName = userLevelName;
    }

    public Integer getIsStar() {
        return isStar;
    }

    public void setIsStar(Integer isStar) {
        this.isStar = isStar;
    }

    public Integer getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(Integer isPublic) {
        this.isPublic = isPublic;
    }

    public boolean getIsFans() {
        return isFans;
    }

    public void setIsFans(boolean isFans) {
        this.isFans = isFans;
    }

    public String getFansCount() {
        return fansCount;
    }

    public void setFansCount(String fansCount) {
        this.fansCount = fansCount;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentPic() {
        return contentPic;
    }

    public void setContentPic(String contentPic) {
        this.contentPic = contentPic;
    }

    public String getContentPicUrl() {
        return contentPicUrl;
    }

    public void setContentPicUrl(String contentPicUrl) {
        this.contentPicUrl = contentPicUrl;
    }

    public String getEvaluateCount() {
        return evaluateCount;
    }

    public void setEvaluateCount(String evaluateCount) {
        this.evaluateCount = evaluateCount;
    }

    public String getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(String praiseCount) {
        this.praiseCount = praiseCount;
    }

    public String getExchangeCount() {
        return exchangeCount;
    }

    public void setExchangeCount(String exchangeCount) {
        this.exchangeCount = exchangeCount;
    }

    public String getServicePhone() {
        return servicePhone;
    }

    public void setServicePhone(String servicePhone) {
        this.servicePhone = servicePhone;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getIsAuthen() {
        return isAuthen;
    }

    public void setIsAuthen(String isAuthen) {
        this.isAuthen = isAuthen;
    }

    public Integer getAuditState() {
        return auditState;
    }

    public void setAuditState(Integer auditState) {
        this.auditState = auditState;
    }

    public String getAuthenName() {
        return authenName;
    }

    public void setAuthenName(String authenName) {
        this.authenName = authenName;
    }

    public String getAuthenCode() {
        return authenCode;
    }

    public void setAuthenCode(String authenCode) {
        this.authenCode = authenCode;
    }

    public String getAuthenAddress() {
        return authenAddress;
    }

    public void setAuthenAddress(String authenAddress) {
        this.authenAddress = authenAddress;
    }

    public String getAuthenPic() {
        return authenPic;
    }

    public void setAuthenPic(String authenPic) {
        this.authenPic = authenPic;
    }

    /**
     * Returns the live list, not a copy. Adding to or clearing the result changes this user's data
     * directly.
     */
    public ArrayList<String> getAuthenPicUrl() {
        return authenPicUrl;
    }

    public void setAuthenPicUrl(ArrayList<String> authenPicUrl) {
        this.authenPicUrl = authenPicUrl;
    }

    public ArrayList<String> getAuthenPics() {
        return authenPics;
    }

    public void setAuthenPics(ArrayList<String> authenPics) {
        this.authenPics = authenPics;
    }

    public String getLinkMan() {
        return linkMan;
    }

    public void setLinkMan(String linkMan) {
        this.linkMan = linkMan;
    }

    public String getLinkPhone() {
        return linkPhone;
    }

    public void setLinkPhone(String linkPhone) {
        this.linkPhone = linkPhone;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getDonPrice() {
        return donPrice;
    }

    public void setDonPrice(String donPrice) {
        this.donPrice = donPrice;
    }

    public String getDonCount() {
        return donCount;
    }

    public void setDonCount(String donCount) {
        this.donCount = donCount;
    }

    public String getProjectCount() {
        return projectCount;
    }

    public void setProjectCount(String projectCount) {
        this.projectCount = projectCount;
    }

    public String getRaisePrice() {
        return raisePrice;
    }

    public void setRaisePrice(String raisePrice) {
        this.raisePrice = raisePrice;
    }

    public String getRaiseCount() {
        return raiseCount;
    }

    public void setRaiseCount(String raiseCount) {
        this.raiseCount = raiseCount;
    }

    public String getSupportCount() {
        return supportCount;
    }

    public void setSupportCount(String supportCount) {
        this.supportCount = supportCount;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(String collectCount) {
        this.collectCount = collectCount;
    }

    public String getIsOn() {
        return isOn;
    }

    public void setIsOn(String isOn) {
        this.isOn = isOn;
    }

    public String getIsPush() {
        return isPush;
    }

    public void setIsPush(String isPush) {
        this.isPush = isPush;
    }

    public String getQqName() {
        return qqName;
    }

    public void setQqName(String qqName) {
        this.qqName = qqName;
    }

    public String getQqPicUrl() {
        return qqPicUrl;
    }

    public void setQqPicUrl(String qqPicUrl) {
        this.qqPicUrl = qqPicUrl;
    }

    public String getWxName() {
        return wxName;
    }

    public void setWxName(String wxName) {
        this.wxName = wxName;
    }

    public String getWxPicUrl() {
        return wxPicUrl;
    }

    public void setWxPicUrl(String wxPicUrl) {
        this.wxPicUrl = wxPicUrl;
    }
}
