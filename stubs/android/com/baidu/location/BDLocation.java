// Stand-in for the Baidu SDK (not served by any registry).
package com.baidu.location;

/**
 * One location fix, as LocationClient delivers it.
 */
public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final String addrStr;

    BDLocation(double latitude, double longitude, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    /** The stand-in device reports exact fixes. */
    public float getRadius() {
        return 0f;
    }
}
