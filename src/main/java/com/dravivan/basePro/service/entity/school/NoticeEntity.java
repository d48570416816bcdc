/*
 * Mutable carrier for one notice: its ids, title, content, link, a text timestamp, integer codes
 * for type, scope and receipt, a read flag, a play number, a file id and a list of file
 * attachments. Each field is read and written through its own accessor. There is no validation and
 * no defaults beyond Java's.
 */
package com.dravivan.basePro.service.entity.school;

import com.dravivan.basePro.module.file.FileParam;
import java.util.ArrayList;
import java.util.List;

/**
 * A school notice (scope 0) or class notice (scope 1).
 */
public class NoticeEntity {

    private String noticeId;
    private String schoolId;
    private String classId;
    private String noticeName;
    private String noticeContent;
    private String noticeLink;
    /**
     * The timestamp is stored as the string it was given and is never parsed here.
     */
    private String noticeTimestamp;
    private int type;
    private int scope;
    private int receipt;
    /**
     * Stays false until setRead is called.
     */
    private boolean read;
    private String playNo;
    private String fileId;
    /**
     * Starts as an empty list, so a new entity never returns null from getAttachs and callers can
     * add to it directly. getAttachs hands out this same list object, so changes made through it
     * change the entity.
     */
    private List<FileParam> attachs = new ArrayList<FileParam>();

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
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

    public String getNoticeName() {
        return noticeName;
    }

    public void setNoticeName(String noticeName) {
        this.noticeName = noticeName;
    }

    public String getNoticeContent() {
        return noticeContent;
    }

    public void setNoticeContent(String noticeContent) {
        this.noticeContent = noticeContent;
    }

    public String getNoticeLink() {
        return noticeLink;
    }

    public void setNoticeLink(String noticeLink) {
        this.noticeLink = noticeLink;
    }

    public String getNoticeTimestamp() {
        return noticeTimestamp;
    }

    public void setNoticeTimestamp(String noticeTimestamp) {
        this.noticeTimestamp = noticeTimestamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public int getReceipt() {
        return receipt;
    }

    public void setReceipt(int receipt) {
        this.receipt = receipt;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getPlayNo() {
        return playNo;
    }

    public void setPlayNo(String playNo) {
        this.playNo = playNo;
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
     * Replaces the list with the given reference. Passing null makes later getAttachs calls return
     * null.
     */
    public void setAttachs(List<FileParam> attachs) {
        this.attachs = attachs;
    }
}
