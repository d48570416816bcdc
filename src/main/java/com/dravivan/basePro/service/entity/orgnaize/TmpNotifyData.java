package com.dravivan.basePro.service.entity.orgnaize;

/**
 * What an answer to an application or invitation needs once the server has replied: the
 * organisation, the answer sent (2 agree, 3 reject) and the notification it answers.
 */
public class TmpNotifyData {

    private final String orgId;
    private final int agree;
    private final int notificationId;

    public TmpNotifyData(String orgId, int agree, int notificationId) {
        this.orgId = orgId;
        this.agree = agree;
        this.notificationId = notificationId;
    }

    public String getOrgId() {
        return orgId;
    }

    public int getAgree() {
        return agree;
    }

    public int getNotificationId() {
        return notificationId;
    }
}
