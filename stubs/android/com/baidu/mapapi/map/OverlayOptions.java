// Stand-in for the Baidu SDK (not served by any registry).
package com.baidu.mapapi.map;

/** Describes an overlay that BaiduMap.addOverlay builds. */
public abstract class OverlayOptions {
    abstract Marker build();
}
