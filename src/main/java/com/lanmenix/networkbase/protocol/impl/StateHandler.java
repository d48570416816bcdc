package com.lanmenix.networkbase.protocol.impl;

import com.lanmenix.networkbase.protocol.LoginCallback;

/**
 * 协议状态处理器：网络恢复时(setNetStatus(true))，按当前协议状态决定如何重新连接
 */
public abstract class StateHandler {

    public enum PROTOCOL_STATE {
        STATE_UNCONNECTED,//未连接
        STATE_MOBILE_CONNECTING,//移动网络连接中
        STATE_WIFI_CONNECTING,//WIFI连接中
        STATE_MOBILE_CONNECTED,//移动网络已连接
        STATE_WIFI_CONNECTED,//WIFI已连接
        STATE_EXCEPTION,//异常，需要用户处理（被挤下线、密码错误、强制升级等）
    }

    public enum EXCEPTION_REASON {
        EXCEPTION_UNKNOWN,//未知或无异常
        EXCEPTION_KICKED,//被挤下线
        EXCEPTION_USER_NOT_EXIST,//用户不存在
        EXCEPTION_PASSWORD_ERROR,//密码错误
        EXCEPTION_FORCE_UPDATE,//强制升级
    }

    /** 网络类型：移动网络，见DeviceHelper.getNetworkType */
    protected static final int NET_MOBILE = 1;

    /**
     * 网络连接可用时调用
     * @param username 用户名
     * @param password 密码
     * @param netType 当前网络类型：1移动网络，2 WIFI
     * @param callback 登陆结果回调
     * @param protocol 协议对象
     */
    public abstract void onConnect(String username, String password, int netType,
            LoginCallback callback, NetProtocol protocol);
}
