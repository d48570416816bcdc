/*
 * Handler for the unconnected state: as soon as the network is usable, it starts a login with the
 * given credentials and callback.
 */
package com.lanmenix.networkbase.protocol.impl;

import com.lanmenix.networkbase.protocol.LoginCallback;

/**
 * 未连接状态：网络可用后直接登陆
 */
public class UnconnectHandler extends StateHandler {

    @Override
    public void onConnect(String username, String password, int netType,
            LoginCallback callback, NetProtocol protocol) {
        // netType is not consulted, so mobile and Wi-Fi start the same login.
        protocol.asyncLogin(username, password, callback);
    }
}
