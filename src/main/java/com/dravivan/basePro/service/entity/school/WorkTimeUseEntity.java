/*
 * Carries a homework id, a user id and a used time, set and read without checks.
 */
package com.dravivan.basePro.service.entity.school;

/**
 * Minutes a user used on a homework.
 */
public class WorkTimeUseEntity {

    private String homeworkId;
    /**
     * Here the user id is an int while the homework id is a String. Both int fields are 0 until
     * set.
     */
    private int userId;
    private int useTime;

    public String getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUseTime() {
        return useTime;
    }

    public void setUseTime(int useTime) {
        this.useTime = useTime;
    }
}
