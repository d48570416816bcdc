package com.dravivan.basePro.service.entity.Interface;

/**
 * 消息状态: the values of IMessageInterface.getStatus, as ImService sets them.
 */
public interface MessageStatus {

    /**
     * 已发送
     */
    int STATUS_SENT = 1;
    /**
     * 发送失败, shown with a resend button
     */
    int STATUS_FAILED = 2;
    /**
     * 文件在服务器上不存在
     */
    int STATUS_FILE_NOT_EXIST = 3;
    /**
     * 发送中: the request is queued
     */
    int STATUS_SENDING = 4;
    /**
     * 待发送: stored before the request goes out
     */
    int STATUS_INIT = 10;
    /**
     * 正在获取文件id
     */
    int STATUS_WAIT_FILE_ID = 12;
    /**
     * 已获取文件id
     */
    int STATUS_FILE_ID = 13;
    /**
     * 收到的消息
     */
    int STATUS_RECEIVED = 100;
    /**
     * 文件下载失败
     */
    int STATUS_DOWNLOAD_FAILED = 102;
}
