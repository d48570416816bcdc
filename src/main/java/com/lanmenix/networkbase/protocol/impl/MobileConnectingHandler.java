/*
 * Handler for the mobile-connecting state. Its onConnect does nothing, leaving the login already
 * in progress to finish or fail on its own.
 */
package com.lanmenix.networkbase.protocol.impl;

import com.lanmenix.networkbase.protocol.LoginCallback;

/**
 * 移动网络连接中状态：登陆正在进行，失败时由协议的重连机制处理，这里无需操作
 */
public class MobileConnectingHandler extends StateHandler {

    @Override
    public void onConnect(String username, String password, int netType,
            LoginCallback callback, NetProtocol protocol) {
    }
}
