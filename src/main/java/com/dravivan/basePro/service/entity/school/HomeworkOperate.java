/*
 * Describes one homework operation: the homework, the publisher's user id and an int operation
 * type.
 */
package com.dravivan.basePro.service.entity.school;

/**
 * An operation pushed for a homework (type 2 is a comment).
 */
public class HomeworkOperate {

    private String homeworkId;
    private int publisherId;
    /**
     * A plain int stored as given. Only the code reading it gives each value its meaning, and it
     * is 0 until set.
     */
    private int oprateType;

    public String getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public int getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(int publisherId) {
        this.publisherId = publisherId;
    }

    public int getOprateType() {
        return oprateType;
    }

    public void setOprateType(int oprateType) {
        this.oprateType = oprateType;
    }
}
