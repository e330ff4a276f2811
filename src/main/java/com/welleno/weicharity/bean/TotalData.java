/*
 * Carries a numeric total and the labels for a summary card as a plain bean with paired getters
 * and setters and no logic. Unlike ShareInfo and UserInfo, it does not implement Serializable.
 */
package com.welleno.weicharity.bean;

/**
 * One total of the home page, and one card built from them. sumCount is numeric, as received.
 */
public class TotalData {
    /**
     * A primitive double, so it reads 0.0 until set and can't be null. It is the only numeric
     * field here; the people and money totals are strings.
     */
    private double sumCount;
    private String name;
    /**
     * The underscore names carry into the accessors, such as getTotal_people and setBtn_text.
     * Bean-property lookup therefore sees total_people, not totalPeople.
     */
    private String total_people;
    private String total_money;
    private String tip1;
    private String tip2;
    private String btn_text;
    private String title;

    public double getSumCount() {
        return sumCount;
    }

    public void setSumCount(double sumCount) {
        this.sumCount = sumCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTotal_people() {
        return total_people;
    }

    public void setTotal_people(String total_people) {
        this.total_people = total_people;
    }

    public String getTotal_money() {
        return total_money;
    }

    public void setTotal_money(String total_money) {
        this.total_money = total_money;
    }

    public String getTip1() {
        return tip1;
    }

    public void setTip1(String tip1) {
        this.tip1 = tip1;
    }

    public String getTip2() {
        return tip2;
    }

    public void setTip2(String tip2) {
        this.tip2 = tip2;
    }

    public String getBtn_text() {
        return btn_text;
    }

    public void setBtn_text(String btn_text) {
        this.btn_text = btn_text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
