/*
 * Receives the outcome of a login as a byte result code plus optional version info.
 */
package com.lanmenix.networkbase.protocol;

/**
 * 登录结果回调：resultCode为0时成功（versionInfo仅在强制升级时不为null），
 * 其他为错误码（6用户不存在，8密码错误，-114网络错误等）
 */
public interface LoginCallback {

    void callback(byte resultCode, VersionInfo versionInfo);
}
