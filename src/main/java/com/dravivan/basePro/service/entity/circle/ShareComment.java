package com.dravivan.basePro.service.entity.circle;

import com.dravivan.basePro.service.entity.Interface.IIndexBean;

/**
 * A comment on a circle post. Comments of one post are numbered by a running index and shown in
 * ascending index order; a deleted comment keeps its index but is not shown.
 */
public class ShareComment implements IIndexBean {

    private String commentId;
    private String shareId;
    private int userId;
    private int toUser;
    /**
     * The comment's head text; addtion is the rest of a long comment, fetched separately when
     * haveMore is 1.
     */
    private String content;
    private String addtion;
    private int haveMore;
    private int index;
    private long timeStamp;
    private int flagDelete;

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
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

    public int getToUser() {
        return toUser;
    }

    public void setToUser(int toUser) {
        this.toUser = toUser;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddtion() {
        return addtion;
    }

    public void setAddtion(String addtion) {
        this.addtion = addtion;
    }

    public int getHaveMore() {
        return haveMore;
    }

    public void setHaveMore(int haveMore) {
        this.haveMore = haveMore;
    }

    public boolean isHaveMore() {
        return 1 == haveMore;
    }

    @Override
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getFlagDelete() {
        return flagDelete;
    }

    public void setFlagDelete(int flagDelete) {
        this.flagDelete = flagDelete;
    }

    @Override
    public boolean isDeleted() {
        return ShareCircleEntity.DeleteStatus.STATUS_DELETED == flagDelete;
    }

    /**
     * Ascending index: the oldest comment first.
     */
    @Override
    public int compareTo(Object another) {
        return index - ((ShareComment) another).index;
    }
}
