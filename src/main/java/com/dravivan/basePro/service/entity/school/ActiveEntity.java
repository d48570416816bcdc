/*
 * Represents one class activity as plain fields with getters and setters, and computes nothing.
 * The needGetDetail flag is only set and read by callers; this class never changes it. Attachments
 * start in an empty list that addAttach appends to.
 */
package com.dravivan.basePro.service.entity.school;

import com.dravivan.basePro.module.file.FileParam;
import java.util.ArrayList;
import java.util.List;

/**
 * A class activity: its header from the list or push, and the detail (text, link, text file,
 * attachments, publisher) that a detail request fills in.
 */
public class ActiveEntity {

    private String activeId;
    private String schoolId;
    private String classId;
    private String activeName;
    private String wordContent;
    private String fileId;
    /**
     * startTime and endTime are stored as given; nothing here keeps them in order.
     */
    private long startTime;
    private long endTime;
    private String link;
    private long pubTime;
    /**
     * pubId and receiverId are separate user ids, so the two can differ. Both are plain ints that
     * stay 0 until set.
     */
    private int pubId;
    private int receiverId;
    private boolean needGetDetail;
    /**
     * Starts as an empty list, so a new object can take attachments through addAttach at once.
     */
    private List<FileParam> attachs = new ArrayList<FileParam>();

    public String getActiveId() {
        return activeId;
    }

    public void setActiveId(String activeId) {
        this.activeId = activeId;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getActiveName() {
        return activeName;
    }

    public void setActiveName(String activeName) {
        this.activeName = activeName;
    }

    public String getWordContent() {
        return wordContent;
    }

    public void setWordContent(String wordContent) {
        this.wordContent = wordContent;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public long getPubTime() {
        return pubTime;
    }

    public void setPubTime(long pubTime) {
        this.pubTime = pubTime;
    }

    public int getPubId() {
        return pubId;
    }

    public void setPubId(int pubId) {
        this.pubId = pubId;
    }

    public int getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(int receiverId) {
        this.receiverId = receiverId;
    }

    public boolean isNeedGetDetail() {
        return needGetDetail;
    }

    public void setNeedGetDetail(boolean needGetDetail) {
        this.needGetDetail = needGetDetail;
    }

    public List<FileParam> getAttachs() {
        return attachs;
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes by either side show in
     * both. Passing null makes a later addAttach throw NullPointerException.
     */
    public void setAttachs(List<FileParam> attachs) {
        this.attachs = attachs;
    }

    /**
     * Appends to whatever list is held at the time, in call order; duplicates are kept.
     */
    public void addAttach(FileParam attach) {
        attachs.add(attach);
    }
}
