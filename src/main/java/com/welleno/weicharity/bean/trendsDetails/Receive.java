/*
 * Plain Serializable bean for one payee, so a whole instance can travel in an Intent extra or
 * Bundle. type is a boxed Integer that may be null; comparing it with an int literal unboxes it
 * and throws NullPointerException in that case, so test for null or use equals. Card, phone and
 * bank numbers are Strings, which keeps leading zeros and digit runs too long for a long.
 */
package com.welleno.weicharity.bean.trendsDetails;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The payee of an activity. type is 0 person or 1 organisation, or the relation code.
 * The picture lists start empty.
 */
public class Receive implements Serializable {
    private Integer id;
    private Integer type;
    private String name;
    private String cardNumber;
    private String phone;
    private String bankName;
    private String bankNumber;
    private String branch;
    private String remark;
    /**
     * Both lists start empty and their getters return them live; nothing here keeps picUrl and
     * pics in step, so one may hold pictures while the other is empty.
     */
    private ArrayList<String> picUrl = new ArrayList<>();
    private ArrayList<String> pics = new ArrayList<>();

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

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankNumber() {
        return bankNumber;
    }

    public void setBankNumber(String bankNumber) {
        this.bankNumber = bankNumber;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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
