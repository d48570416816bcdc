// Stand-in for the Baidu SDK (not served by any registry).
package com.baidu.mapapi.map;

/** An icon, kept as the drawable resource id it was made from. */
public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
