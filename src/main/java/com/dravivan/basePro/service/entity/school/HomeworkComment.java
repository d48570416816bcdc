/*
 * Represents one comment on a homework: who wrote it, when, its text, and a single attachment that
 * stays null when none is set.
 */
package com.dravivan.basePro.service.entity.school;

import com.dravivan.basePro.module.file.FileParam;

/**
 * A comment on a homework, with at most one attachment.
 */
public class HomeworkComment {

    /**
     * homeworkId links the comment to its homework, while commentId names the comment itself.
     */
    private String homeworkId;
    private String commentId;
    private int pubUserId;
    /**
     * Time stamp kept as text, as given; it must be parsed before times can be compared.
     */
    private String timestamp;
    private String commentContent;
    /**
     * A single FileParam, not a list, so a second setAttach replaces the first attachment.
     */
    private FileParam attach;

    public String getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public int getPubUserId() {
        return pubUserId;
    }

    public void setPubUserId(int pubUserId) {
        this.pubUserId = pubUserId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public FileParam getAttach() {
        return attach;
    }

    public void setAttach(FileParam attach) {
        this.attach = attach;
    }
}
