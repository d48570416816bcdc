/*
 * Handler for STATE_EXCEPTION. Its onConnect does nothing, so regaining the network starts no
 * login while in this state.
 */
package com.lanmenix.networkbase.protocol.impl;

import com.lanmenix.networkbase.protocol.LoginCallback;

/**
 * 异常状态（被挤下线、密码错误、强制升级等）：需要用户处理，网络恢复时不自动登陆
 */
public class ExceptionHandler extends StateHandler {

    @Override
    public void onConnect(String username, String password, int netType,
            LoginCallback callback, NetProtocol protocol) {
    }
}
