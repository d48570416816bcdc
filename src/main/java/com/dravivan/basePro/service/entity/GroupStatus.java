package com.dravivan.basePro.service.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A pushed change of a group's membership. status: 1 a member joined, 2 a member left, 3 members
 * invited others (users), 4 a member was kicked out, 5 the group was closed. userId is the member
 * concerned.
 */
public class GroupStatus {

    private String groupId;
    private int status;
    private int userId;
    private List<Integer> users = new ArrayList<Integer>();

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * The ids of the users who joined (status 3); the parser adds to this list.
     */
    public List<Integer> users() {
        return users;
    }
}
