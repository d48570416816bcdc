/*
 * Signals that logout has finished; it carries no result data.
 */
package com.lanmenix.networkbase.protocol;

/**
 * 登出完成回调
 */
public interface LogoutCallback {

    void callback();
}
