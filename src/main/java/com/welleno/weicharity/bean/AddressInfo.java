/*
 * Mutable data holder with a getter and setter for each field. Nothing is checked or converted, so
 * every field is null until set.
 */
package com.welleno.weicharity.bean;

/**
 * One exchange address of a product. Coordinates are kept as strings, as received.
 */
public class AddressInfo {
    private String province;
    private String city;
    private String area;
    private String address;
    /**
     * name and phone are free text; the class enforces no format.
     */
    private String name;
    private String phone;
    /**
     * Latitude and longitude are plain strings. Any numeric use has to parse them and cope with
     * null or non-numeric text.
     */
    private String lat;
    private String lng;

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
