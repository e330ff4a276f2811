/*
 * Stand-in for Baidu location's BDLocation (package com.baidu.location), which no registry here
 * serves: a fix from Android's last known location (no geocoding here, so the address parts are
 * empty), or a failed fix that has only its type.
 */
package com.baidu.location;

public class BDLocation {
    /** Location types: a GPS fix, a network fix, no fix. */
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final int locType;
    private final double latitude;
    private final double longitude;

    BDLocation(int locType, double latitude, double longitude) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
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
        return "";
    }

    public String getCity() {
        return "";
    }

    public String getDistrict() {
        return "";
    }

    public String getAddrStr() {
        return "";
    }
}
