package com.rm.sdk;

/**
 * 推送模块
 */
public interface Sdk_define_push {

    /**
     * Command ids are read together with MID_PUSH 0x64; other modules also use 0x0001.
     */
    int MID_PUSH = 0x0064;//Push模块

    int CID_PUSH_CHANGE = 0x0001;//通道切换
}
