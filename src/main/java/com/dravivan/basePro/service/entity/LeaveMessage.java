package com.dravivan.basePro.service.entity;

/**
 * A message left for this user's department, and the reply given to it.
 */
public class LeaveMessage {

    /**
     * status of a message not replied to yet; STATUS_REPLIED once answered.
     */
    public static final int STATUS_UNHANDLED = 0;
    public static final int STATUS_REPLIED = 1;

    private String messageId;
    private String senderName;
    /**
     * As the server sends it.
     */
    private String timestamp;
    private String messageContent;
    private String replyContent;
    private int status = STATUS_UNHANDLED;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
