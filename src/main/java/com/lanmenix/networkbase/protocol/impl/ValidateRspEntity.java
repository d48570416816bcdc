/*
 * Adds the PA server address, port and key to the inherited version fields. versionInfo() copies
 * only the inherited fields into a plain VersionInfo, so the connection details and key are not
 * carried into the copy that callers receive.
 */
package com.lanmenix.networkbase.protocol.impl;

import com.lanmenix.networkbase.protocol.VersionInfo;

/**
 * CA验证(101/1)的返回：PA服务器地址、端口、认证用的key，以及版本信息和用户ID
 */
public class ValidateRspEntity extends VersionInfo {

    private static final long serialVersionUID = 1L;

    private String paIp;
    private String paPort;
    private String key;

    public String getPaIp() {
        return paIp;
    }

    public void setPaIp(String paIp) {
        this.paIp = paIp;
    }

    public String getPaPort() {
        return paPort;
    }

    public void setPaPort(String paPort) {
        this.paPort = paPort;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * 只含版本信息的副本（不带PA地址与key），交给外部使用
     */
    public VersionInfo versionInfo() {
        // A new plain VersionInfo is built rather than returning this object, which would still
        // expose paIp, paPort and key through a downcast.
        VersionInfo info = new VersionInfo();
        info.setUserId(getUserId());
        info.setUpgradeIndicator(getUpgradeIndicator());
        info.setMainVer(getMainVer());
        info.setSubVer(getSubVer());
        info.setUpgradeUrl(getUpgradeUrl());
        info.setUpgradeDesc(getUpgradeDesc());
        return info;
    }
}
