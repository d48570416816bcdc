/*
 * Serializable carrier for the user id and upgrade details: upgrade level, main and sub version,
 * download URL and description. upgradeIndicator holds one of the three UPGRADE_ constants and
 * defaults to UPGRADE_NONE. chooseUpdate turns it into a yes or no answer on whether the user may
 * keep the current version. ValidateRspEntity extends this class and copies these fields out
 * through versionInfo().
 */
package com.lanmenix.networkbase.protocol;

import java.io.Serializable;

/**
 * 版本信息：CA验证(101/1)返回以及版本推送(96/7)中携带的升级信息和用户ID
 */
public class VersionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 无升级 */
    public static final int UPGRADE_NONE = 0;
    /** 可选升级 */
    public static final int UPGRADE_CHOOSE = 1;
    /** 强制升级 */
    public static final int UPGRADE_FORCE = 2;

    private int userId;
    /**
     * Defaults to no upgrade, so an instance whose indicator was never set passes chooseUpdate.
     */
    private int upgradeIndicator = UPGRADE_NONE;
    private String mainVer;
    private String subVer;
    private String upgradeUrl;
    private String upgradeDesc;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUpgradeIndicator() {
        return upgradeIndicator;
    }

    public void setUpgradeIndicator(int upgradeIndicator) {
        this.upgradeIndicator = upgradeIndicator;
    }

    public String getMainVer() {
        return mainVer;
    }

    public void setMainVer(String mainVer) {
        this.mainVer = mainVer;
    }

    public String getSubVer() {
        return subVer;
    }

    public void setSubVer(String subVer) {
        this.subVer = subVer;
    }

    public String getUpgradeUrl() {
        return upgradeUrl;
    }

    public void setUpgradeUrl(String upgradeUrl) {
        this.upgradeUrl = upgradeUrl;
    }

    public String getUpgradeDesc() {
        return upgradeDesc;
    }

    public void setUpgradeDesc(String upgradeDesc) {
        this.upgradeDesc = upgradeDesc;
    }

    /**
     * 升级不是强制的（无升级或可选升级），用户可以继续使用当前版本
     */
    public boolean chooseUpdate() {
        // Any value other than 2 counts as not forced, including values outside the three
        // constants.
        return upgradeIndicator != UPGRADE_FORCE;
    }

    @Override
    public String toString() {
        // upgradeDesc is left out of the printed form.
        return "VersionInfo [userId=" + userId + ", upgradeIndicator=" + upgradeIndicator
                + ", mainVer=" + mainVer + ", subVer=" + subVer + ", upgradeUrl=" + upgradeUrl + "]";
    }
}
