/*
 * Plain bean whose Serializable marker lets a whole instance travel in an Intent extra or Bundle;
 * both lists are ArrayList, itself Serializable, so they go along. The getters return the live
 * lists, so callers adding pictures change this object, and the two lists are independent: nothing
 * keeps picUrl and pics in step. Setting either to null removes its non-null start.
 */
package com.welleno.weicharity.bean.trendsDetails;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The illness proof (or the aided party) of an activity. The picture lists start empty.
 */
public class Reason implements Serializable {
    private Integer id;
    private String name;
    private String address;
    private String disease;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDisease() {
        return disease;
    }

    public void setDisease(String disease) {
        this.disease = disease;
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
