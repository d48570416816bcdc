/*
 * Receives each server-pushed packet, already unpacked into a PushParam.
 */
package com.lanmenix.network;

/**
 * 服务器推送回调（状态码为-1的包）
 */
public interface PushCallback {

    void notify(PushParam pushParam);
}
