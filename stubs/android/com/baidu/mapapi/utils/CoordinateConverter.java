// Stand-in for the Baidu SDK (not served by any registry).
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

/** Converts nothing: the stand-in map uses the coordinates it is given. */
public class CoordinateConverter {
    public enum CoordType {
        COMMON
    }

    private LatLng mCoord;

    public CoordinateConverter from(CoordType type) {
        return this;
    }

    public CoordinateConverter coord(LatLng coord) {
        mCoord = coord;
        return this;
    }

    public LatLng convert() {
        return mCoord;
    }
}
