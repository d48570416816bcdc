/*
 * Holds a point and its address, read and written field by field by RMMarker's parcel code.
 * Latitude and longitude start at 0 and the address at null until set.
 */
package com.lanmenix.bdmap;

/**
 * 位置信息：经纬度和地址
 */
public class RMLocation {
    private double latitude;
    private double longitude;
    private String address;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
