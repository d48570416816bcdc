/*
 * Pairs one user's time on one homework with class-wide maximum, minimum and average times. All
 * values are ints set independently. Nothing here computes them or checks that the minimum is at
 * most the user's time and that the time is at most the maximum.
 */
package com.dravivan.basePro.service.entity.school;

/**
 * Time a user spent on a homework, with the class's maximum, minimum and average.
 */
public class WorkAccounting {

    private String workId;
    private String userId;
    /**
     * Spelled comsumTime, and its getter and setter follow that spelling.
     */
    private int comsumTime;
    private int maxConsumTime;
    private int minConsumTime;
    /**
     * Being an int, any fractional average has to be made whole before it is set.
     */
    private int averageConsumeTime;

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getComsumTime() {
        return comsumTime;
    }

    public void setComsumTime(int comsumTime) {
        this.comsumTime = comsumTime;
    }

    public int getMaxConsumTime() {
        return maxConsumTime;
    }

    public void setMaxConsumTime(int maxConsumTime) {
        this.maxConsumTime = maxConsumTime;
    }

    public int getMinConsumTime() {
        return minConsumTime;
    }

    public void setMinConsumTime(int minConsumTime) {
        this.minConsumTime = minConsumTime;
    }

    public int getAverageConsumeTime() {
        return averageConsumeTime;
    }

    public void setAverageConsumeTime(int averageConsumeTime) {
        this.averageConsumeTime = averageConsumeTime;
    }
}
