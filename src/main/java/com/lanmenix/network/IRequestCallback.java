/*
 * Receives the ResponseParam for one request, whether a reply arrived or the request ended by
 * timeout or disconnection.
 */
package com.lanmenix.network;

/**
 * 请求回调：收到与请求对应的回复、请求超时(-113)或连接断开(-114)时调用
 */
public interface IRequestCallback {

    void callback(ResponseParam responseParam);
}
