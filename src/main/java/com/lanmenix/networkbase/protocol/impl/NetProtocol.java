/*
 * Contract between the app and the network layer: set up the server endpoint, log in and out
 * asynchronously, send requests over the established connection or the CA channel, receive pushes,
 * and react to the network going on or off. Callers can query the login state, uid, version info
 * and protocol state. The StateHandler subclasses call asyncLogin and releaseProtocol on it when
 * the network returns.
 */
package com.lanmenix.networkbase.protocol.impl;

import com.lanmenix.network.IRequestCallback;
import com.lanmenix.network.PushCallback;
import com.lanmenix.network.RequestParam;
import com.lanmenix.networkbase.protocol.EventListener;
import com.lanmenix.networkbase.protocol.LoginCallback;
import com.lanmenix.networkbase.protocol.LogoutCallback;
import com.lanmenix.networkbase.protocol.VersionInfo;

/**
 * 网络协议接口：CA验证、PA认证、长连接上的请求与推送、心跳和自动重连
 */
public interface NetProtocol {

    /**
     * The server address and port are passed as strings.
     */
    void initProtocol(String productId, String mainVersion, String subVersion,
            String clientType, String serverIp, String serverPort);

    void storeFriendTimestamp(String friendTimestamp);

    void releaseProtocol();

    VersionInfo getCurrentVersionInfo();

    void asyncLogin(String username, String password, LoginCallback callback);

    int getUid();

    void asyncLogout(LogoutCallback callback);

    /**
     * @return 请求与回调映射的key，PA连接不存在时返回-1
     */
    int asyncRequest(RequestParam param, IRequestCallback callback);

    /**
     * Unlike asyncRequest, this returns no key.
     */
    void asyncCARequest(RequestParam param, IRequestCallback callback);

    void registPushCallback(PushCallback callback);

    /**
     * Reports network changes; the StateHandler comment ties true to the onConnect of the handler
     * for the current state.
     */
    void setNetStatus(boolean isNetOn);

    void setEventListener(EventListener listener);

    /**
     * @param isImmediate true时立即（1秒后）重新登陆，否则延迟按重试次数指数增长
     */
    void doReAutoLogin(boolean isImmediate);

    StateHandler.PROTOCOL_STATE getProtocolStatus();

    boolean getLoginStatus();

    void setPassword(String password);
}
