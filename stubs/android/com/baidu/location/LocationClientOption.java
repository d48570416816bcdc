// Stand-in for the Baidu SDK (not served by any registry).
package com.baidu.location;

/**
 * Request options; the stand-in device only honours the scan span (milliseconds, 0 = one fix).
 */
public class LocationClientOption {
    int scanSpan;

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }
}
