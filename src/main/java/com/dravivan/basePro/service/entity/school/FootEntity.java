/*
 * Describes one footprint: a place given by latitude, longitude and address, plus text, a file id
 * and a list of attachments. All of these are set by callers and never computed here.
 */
package com.dravivan.basePro.service.entity.school;

import com.dravivan.basePro.module.file.FileParam;
import java.util.ArrayList;
import java.util.List;

/**
 * A footprint: a place the user was at (latitude, longitude, address) with text and attachments.
 */
public class FootEntity {

    private String id;
    private String name;
    private int userId;
    private long disposeTime;
    /**
     * Latitude and longitude are kept as text exactly as given. They have to be parsed before any
     * use as numbers, and an unset value is null.
     */
    private String latitude;
    private String longtitude;
    private String address;
    private String content;
    private String fileId;
    /**
     * Starts empty, so attachments can be added at once through addAttach.
     */
    private List<FileParam> attachs = new ArrayList<FileParam>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getDisposeTime() {
        return disposeTime;
    }

    public void setDisposeTime(long disposeTime) {
        this.disposeTime = disposeTime;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(String longtitude) {
        this.longtitude = longtitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public List<FileParam> getAttachs() {
        return attachs;
    }

    /**
     * Stores the given list by reference. After setAttachs(null), a call to addAttach throws
     * NullPointerException.
     */
    public void setAttachs(List<FileParam> attachs) {
        this.attachs = attachs;
    }

    /**
     * Appends, in call order, to the list held now.
     */
    public void addAttach(FileParam attach) {
        attachs.add(attach);
    }
}
