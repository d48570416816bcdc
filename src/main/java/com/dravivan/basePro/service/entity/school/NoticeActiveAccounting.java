/*
 * Plain holder for one notice id, two counts and a percentage kept as text. Nothing here computes
 * percentAge or checks it against count1 or count2.
 */
package com.dravivan.basePro.service.entity.school;

/**
 * Receipt or participation counts of a notice or an activity.
 */
public class NoticeActiveAccounting {

    private String noticeId;
    /**
     * Both counts stay 0 until their setters are called. No relation between them is enforced.
     */
    private int count1;
    private int count2;
    private String percentAge;

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public int getCount1() {
        return count1;
    }

    public void setCount1(int count1) {
        this.count1 = count1;
    }

    public int getCount2() {
        return count2;
    }

    public void setCount2(int count2) {
        this.count2 = count2;
    }

    public String getPercentAge() {
        return percentAge;
    }

    public void setPercentAge(String percentAge) {
        this.percentAge = percentAge;
    }
}
