package com.dravivan.basePro.service.entity;

import com.dravivan.basePro.service.entity.Interface.INotifyEntry;

/**
 * A friend invite received from another user, shown in the invite and notice lists.
 */
public class FriendInvite implements INotifyEntry {

    /**
     * status of an invite not answered yet; STATUS_ACCEPTED once the two are friends.
     */
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_ACCEPTED = 1;

    private int userId;
    private String userName;
    private int status = STATUS_PENDING;
    /**
     * 1 once the invite has been shown to the user.
     */
    private int readStatus;
    private long timestamp;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public long getNotifyTime() {
        return timestamp;
    }

    /**
     * Newest first, against any other notice.
     */
    @Override
    public int compareTo(Object another) {
        if (!(another instanceof INotifyEntry)) {
            return 1;
        }
        return Long.compare(((INotifyEntry) another).getNotifyTime(), getNotifyTime());
    }
}
