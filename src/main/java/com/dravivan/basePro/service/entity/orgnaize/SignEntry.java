/*
 * Stores one sign-in record as five plain fields with getters and setters. Nothing is computed or
 * checked, and unset fields stay null or 0.
 */
package com.dravivan.basePro.service.entity.orgnaize;

/**
 * One sign-in at an organisation: who signed, where and when.
 */
public class SignEntry {

    private int userId;
    private String userName;
    /**
     * location and address are kept as separate strings, exactly as given; neither is parsed or
     * matched against the other.
     */
    private String location;
    private String address;
    /**
     * Stored as a number, as given; no unit is fixed here.
     */
    private long timeStamp;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
