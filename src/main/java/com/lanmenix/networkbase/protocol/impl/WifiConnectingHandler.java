/*
 * Leaves a connect request during an ongoing WiFi login with no effect, since onConnect ignores
 * every argument.
 */
package com.lanmenix.networkbase.protocol.impl;

import com.lanmenix.networkbase.protocol.LoginCallback;

/**
 * WIFI连接中状态：登陆正在进行，失败时由协议的重连机制处理，这里无需操作
 */
public class WifiConnectingHandler extends StateHandler {

    @Override
    public void onConnect(String username, String password, int netType,
            LoginCallback callback, NetProtocol protocol) {
    }
}
