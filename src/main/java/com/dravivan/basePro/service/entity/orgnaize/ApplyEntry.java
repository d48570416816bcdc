package com.dravivan.basePro.service.entity.orgnaize;

import java.io.Serializable;

/**
 * One organisation event for the user: an application (type 11), an invitation (20), a removal
 * (50), the answer to an invitation (60) or an application (70), a deleted organisation (80).
 * ack is the answer: 0 not answered yet, 2 agreed, 3 rejected, 50 the organisation no longer
 * exists.
 */
public class ApplyEntry implements Serializable {

    private static final long serialVersionUID = -3512890166012847411L;

    private String orgId;
    private String orgName;
    private String logoId;
    /**
     * The user the event is about (the applicant, the invited or removed user, the operator).
     */
    private int userId;
    private String nickName;
    private int type;
    private int ack;
    /**
     * Milliseconds, as text.
     */
    private String timeStamp;

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getLogoId() {
        return logoId;
    }

    public void setLogoId(String logoId) {
        this.logoId = logoId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAck() {
        return ack;
    }

    public void setAck(int ack) {
        this.ack = ack;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
