/*
 * Holds one chat message: its sender, chat, content type, content, timestamp, read and send state,
 * transfer progress and media details. Each new instance gets a random UUID as its message id, and
 * equality and hash code depend only on that id, so two objects with the same id count as one
 * message whatever their other fields hold. The five-argument constructor chains to the
 * no-argument one, so the id is generated before the given fields are set. The static
 * getMessageTip turns any IMessageInterface into a short preview text.
 */
package com.dravivan.basePro.service.entity;

import android.content.Context;

import com.dravivan.basePro.R;
import com.dravivan.basePro.service.entity.Interface.IMessageInterface;
import com.dravivan.basePro.service.entity.Interface.MessageType;

import java.util.UUID;

public class ImMessage implements IMessageInterface {

    private static final long serialVersionUID = -2403319640487678661L;

    private int senderId;
    private String messageId = "";
    private String chatId;
    private String senderName = "";
    /**
     * A message built with the no-argument constructor counts as audio until setMsgType changes
     * it.
     */
    private int mtype = MessageType.TYPE_AUDIO;
    private String msgContent = "";
    private long timestamp;
    private String fName = "";
    private int read_Status = IMessageInterface.UNRED;
    /**
     * Stays -1 until setProgress is called.
     */
    private int progress = -1;
    private int status = 10;
    private String photoRadio;
    private int duration;
    /**
     * Defaults to TYPE_NORMAL (1), not TYPE_INIT (0).
     */
    private int chatType = IMessageInterface.TYPE_NORMAL;
    private boolean sendFlag;
    private String groupName;



    public ImMessage() {
        // setMessageId can later replace this random id, for example with an id received from
        // elsewhere, which changes how equals and hashCode match this object.
        messageId = UUID.randomUUID().toString();
    }


    public ImMessage(int senderId, String chatId, int msgType, String content, long timestamp) {
        // Must stay the first statement, because Java requires a this() call to come first, and it
        // is what gives the message its generated id.
        this();
        this.senderId = senderId;
        this.chatId = chatId;
        this.mtype = msgType;
        this.msgContent = content;
        this.timestamp = timestamp;
        // Messages built this way start as read (RED), while the no-argument constructor leaves
        // them UNRED.
        this.read_Status = IMessageInterface.RED;
    }

    @Override
    public String getMessageId() {
        return messageId;
    }

    @Override
    public int getMsgtype() {
        return mtype;
    }

    @Override
    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    @Override
    public int getChatType() {
        return chatType;
    }

    @Override
    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    @Override
    public String getChatId() {
        return chatId;
    }

    @Override
    public String getMsgContent() {
        return msgContent;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int getSenderId() {
        return senderId;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public String getPhotoRadio() {
        return photoRadio;
    }

    @Override
    public int getReadStatus() {
        return read_Status;
    }

    @Override
    public void setReadStatus(int readStatus) {
        this.read_Status = readStatus;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setMsgType(int msgtype) {
        this.mtype = msgtype;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    public void setPhotoRadio(String photoRadio) {
        this.photoRadio = photoRadio;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }


    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }


    @Override
    public String toString() {
        return new StringBuffer()
                .append("messageId= ")
                .append(messageId)
                .append(" chatType=")
                .append(chatType)
                .append(" mtype=")
                .append(mtype)
                .append(" msgContent=")
                .append(msgContent)
                .toString();
    }

    @Override
    public boolean equals(Object o) {
        // Also returns false for null, since instanceof is false for null; any IMessageInterface
        // may match, not only ImMessage.
        if (!(o instanceof IMessageInterface)) {
            return false;
        }

        IMessageInterface msg = (IMessageInterface) o;

        if (msg == this) {
            return true;
        }

        // Compares ids only: a copy with the same id but a different content or status still
        // counts as equal.
        if (messageId.equals(msg.getMessageId())) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0; equal ids always give equal hashes, which keeps hash-based
        // collections consistent with equals.
        return messageId != null ? messageId.hashCode() : 0;
    }

	/**
	 * Text messages preview as their own content; each listed media type maps to a localized
	 * resource string; any other type, such as TYPE_SYSTEM or TYPE_CLIENT_AT, falls to default and
	 * returns null, so callers must handle null.
	 */
	public static String getMessageTip(Context ctx, IMessageInterface msg) {
        String tip = null;
        switch (msg.getMsgtype()) {
        case MessageType.TYPE_WORD:
            tip = msg.getMsgContent();
            break;
        case MessageType.TYPE_AUDIO:
            tip = ctx.getString(R.string.msg_type_audio);
            break;
        case MessageType.TYPE_PICTURE:
            tip = ctx.getString(R.string.msg_type_pic);
            break;
        case MessageType.TYPE_ATTACH:
            tip = ctx.getString(R.string.msg_type_file);
            break;
        case MessageType.TYPE_VIDEO:
            tip = ctx.getString(R.string.msg_type_video);
            break;
        case MessageType.TYPE_LOCATION:
            tip = ctx.getString(R.string.location_msg);
            break;
        case MessageType.TYPE_CLIENT_GIF:
            tip = ctx.getString(R.string.gif_msg);
            break;
        default:
            break;
        }
        return tip;
    }
}
