/*
 * Handler for the mobile-connected state. If the network is still mobile it does nothing;
 * otherwise it releases the protocol, dropping the current connection.
 */
package com.lanmenix.networkbase.protocol.impl;

import com.lanmenix.networkbase.protocol.LoginCallback;

/**
 * 移动网络已连接状态：网络类型未变时保持当前连接；网络不再是移动网络时原连接已不可用，
 * 释放连接，PA连接关闭后协议按登陆状态自动重新登陆
 */
public class MobileConnectHandler extends StateHandler {

    @Override
    public void onConnect(String username, String password, int netType,
            LoginCallback callback, NetProtocol protocol) {
        // NET_MOBILE is 1, so the Wi-Fi value 2, or any other value, takes the release path.
        if (netType != NET_MOBILE) {
            protocol.releaseProtocol();
        }
    }
}
