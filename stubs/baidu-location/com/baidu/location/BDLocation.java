/*
 * Stand-in for Baidu location's BDLocation (package com.baidu.location), which no registry here
 * serves: a fix from Android's last known location with the address parts Android's Geocoder
 * found for it (empty when it found none), or a failed fix that has only its type.
 */
package com.baidu.location;

import android.location.Address;

public class BDLocation {
    /** Location types: a GPS fix, a network fix, no fix. */
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final Address address;

    BDLocation(int locType, double latitude, double longitude, Address address) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return address == null ? "" : text(address.getAdminArea());
    }

    public String getCity() {
        return address == null ? "" : text(address.getLocality());
    }

    public String getDistrict() {
        return address == null ? "" : text(address.getSubLocality());
    }

    public String getAddrStr() {
        return address == null ? "" : text(address.getAddressLine(0));
    }

    private static String text(String part) {
        return part == null ? "" : part;
    }
}
