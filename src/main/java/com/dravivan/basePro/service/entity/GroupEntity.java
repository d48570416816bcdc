package com.dravivan.basePro.service.entity;

/**
 * A group chat: its id and name and the user who created it (the sponsor, who may close it).
 */
public class GroupEntity {

    private String groupId;
    private String groupName;
    private int sponsorId;
    private String sponsorName;
    /**
     * Set for a group this user has just created or been invited to.
     */
    private boolean tmp;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getSponsorId() {
        return sponsorId;
    }

    public void setSponsorId(int sponsorId) {
        this.sponsorId = sponsorId;
    }

    public String getSponsorName() {
        return sponsorName;
    }

    public void setSponsorName(String sponsorName) {
        this.sponsorName = sponsorName;
    }

    public boolean isTmp() {
        return tmp;
    }

    public void setTmp(boolean tmp) {
        this.tmp = tmp;
    }
}
