/*
 * Holds one record's type, remark, balance and formatted creation time, all strings returned
 * exactly as set.
 */
package com.welleno.weicharity.bean;

/**
 * One coin record. type "0" is a donation gift, any other an exchange.
 */
public class MyVVMoneyInfo {
    /**
     * A string, so a test against "0" must use equals rather than ==, and a null type matches no
     * value.
     */
    private String type;
    private String remark;
    /**
     * The balance stays text, and nothing here parses or checks it.
     */
    private String balance;
    private String createTimeStr;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getCreateTimeStr() {
        return createTimeStr;
    }

    public void setCreateTimeStr(String createTimeStr) {
        this.createTimeStr = createTimeStr;
    }
}
