package com.dravivan.basePro.service.entity.Interface;

import java.io.Serializable;

/**
 * Extends MessageType and MessageStatus, so every implementer exposes their constants as its own.
 */
public interface IMessageInterface extends Serializable, MessageType, MessageStatus {

    /**
     * Read status values returned by getReadStatus: RED (1) means read, UNRED (0) means unread.
     */
    public static final int RED = 1;
    public static final int UNRED = 0;
    /**
     * Chat type codes. TYPE_NORMAL 1 and TYPE_S 2 match ChatBox.TYPE_NORMAL and ChatBox.TYPE_S,
     * while TYPE_INIT 0 has no ChatBox counterpart.
     */
    public static final int TYPE_INIT = 0;
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_S = 2;

    /**
     * 获取messageId
     *
     * @return
     */
    public String getMessageId();

    /**
     * 消息类型  参看 {@link MessageType} 定义
     * <p>
     * 0:文字 1:语音 2:图片 3:视频 4:文件
     * </p>
     *
     * @return
     */
    public int getMsgtype();

    /**
     * 设置 msgContent
     *
     * @param msgContent
     */
    public void setMsgContent(String msgContent);

    /**
     * 获取聊天类型
     *
     * @return
     */
    public int getChatType();

    
    /**
     * 设置聊天类型
     * @param chatType
     */
    public void setChatType(int chatType);
    
    /**
     * 聊天ID
     *
     * @return
     */
    public String getChatId();

    /**
     * Changing the chat id leaves messageId untouched, so ImMessage equality is unaffected.
     */
    public void setChatId(String chatId);

    /**
     * 消息内容
     *
     * @return
     */
    public String getMsgContent();

    /**
     * 消息时间戳
     *
     * @return
     */
    public long getTimestamp();

    /**
     * 发送人ID
     *
     * @return
     */
    public int getSenderId();

    /**
     * 获取上传/下载进度
     * <p>
     * 一般用于消息类型为语音/图片/视频/文件时使用
     * </p>
     *
     * @return
     */
    public int getProgress();

    /**
     * 获取语音消息的时长
     * <p>
     * 仅在消息类型为语音时使用
     * </p>
     *
     * @return
     */
    public int getDuration();

    /**
     * 设置上传/下载进度
     * <p>
     * 仅在消息类型为语音/图片/视频/文件时使用
     * </p>
     *
     * @param progress
     */
    public void setProgress(int progress);

    /**
     * @param status
     * MSG_ST_UNDELIV    消息发送中/未发送
     * MSG_ST_DELIV_TRANS    消息已发送
     * Msg_ST_SEND_FAILE 消息发送失败
     */
    public void setStatus(int status);

    /**
     * @return status
     * MSG_ST_UNDELIV    消息发送中/未发送
     * MSG_ST_DELIV_TRANS    消息已发送
     * Msg_ST_SEND_FAILE 消息发送失败
     */
    public int getStatus();


    /**
     * 获取图片/视频消息的宽高比
     * <p>
     * 仅类型为图片/视频才有效
     * </p>
     *
     * @return
     */
    public String getPhotoRadio();
    
    /**
     * 获取阅读状态 0，未读，1，已读
     * @return
     */
    public int getReadStatus();
    
    /**
     * 设置阅读状态
     * @param readStatus
     */
    public void setReadStatus(int readStatus);

}
