package com.dravivan.basePro.service.entity.circle;

import java.io.Serializable;

/**
 * One praise of a circle post: who praised which post. As a notification it also carries the kind
 * (3 praised, 4 praise cancelled) and the post's praise count after the change.
 */
public class Parise implements Serializable {

    private static final long serialVersionUID = 4906212245917466915L;

    private String shareId;
    private int userId;
    private int type;
    private int pariseCount;

    public Parise() {
    }

    public Parise(String shareId, int userId) {
        this.shareId = shareId;
        this.userId = userId;
    }

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPariseCount() {
        return pariseCount;
    }

    public void setPariseCount(int pariseCount) {
        this.pariseCount = pariseCount;
    }

    /**
     * Two praises are the same when they are by the same user on the same post.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Parise)) {
            return false;
        }
        Parise other = (Parise) obj;
        return userId == other.userId && (shareId == null ? other.shareId == null : shareId.equals(other.shareId));
    }

    @Override
    public int hashCode() {
        return 31 * (shareId == null ? 0 : shareId.hashCode()) + userId;
    }
}
