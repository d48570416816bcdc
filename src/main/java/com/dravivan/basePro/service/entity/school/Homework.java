/*
 * Represents one homework published to a class, with its class, publisher, subject, text, expected
 * time, receiver, unread comment count and attachments, all set by callers. unReadCommentCount is
 * only stored, so whatever counts comments must keep it current.
 */
package com.dravivan.basePro.service.entity.school;

import com.dravivan.basePro.module.file.FileParam;
import java.util.ArrayList;
import java.util.List;

/**
 * A homework published to a class. The receiver is the user (or child) it is filed under.
 */
public class Homework {

    private String homeworkId;
    private String classId;
    private String className;
    private int publisherId;
    /**
     * publisherName is held beside publisherId as given; nothing here keeps the two in step.
     */
    private String publisherName;
    /**
     * Kept as text, so ordering homework by time needs parsing first. String order matches numeric
     * order only for equal-length digits: "9" sorts after "10" as text.
     */
    private String publishTimestamp;
    private String subject;
    private String wordContent;
    /**
     * An int stored as given; its unit is not fixed here.
     */
    private int expectTime;
    private int receiverId;
    /**
     * Held here rather than derived from comment objects, and it stays 0 until set.
     */
    private int unReadCommentCount;
    /**
     * Starts empty. There is no addAttach here, so attachments go in through getAttachs, or a
     * whole list through setAttachs.
     */
    private List<FileParam> attachs = new ArrayList<FileParam>();

    public String getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(int publisherId) {
        this.publisherId = publisherId;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public String getPublishTimestamp() {
        return publishTimestamp;
    }

    public void setPublishTimestamp(String publishTimestamp) {
        this.publishTimestamp = publishTimestamp;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getWordContent() {
        return wordContent;
    }

    public void setWordContent(String wordContent) {
        this.wordContent = wordContent;
    }

    public int getExpectTime() {
        return expectTime;
    }

    public void setExpectTime(int expectTime) {
        this.expectTime = expectTime;
    }

    public int getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(int receiverId) {
        this.receiverId = receiverId;
    }

    public int getUnReadCommentCount() {
        return unReadCommentCount;
    }

    public void setUnReadCommentCount(int unReadCommentCount) {
        this.unReadCommentCount = unReadCommentCount;
    }

    public List<FileParam> getAttachs() {
        return attachs;
    }

    /**
     * Keeps the given list itself, not a copy, so later changes through either reference show in
     * both.
     */
    public void setAttachs(List<FileParam> attachs) {
        this.attachs = attachs;
    }
}
