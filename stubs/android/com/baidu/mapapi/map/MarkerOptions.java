// Stand-in for the Baidu SDK (not served by any registry).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    private int mZIndex;
    private boolean mDraggable;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        mZIndex = zIndex;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        mDraggable = draggable;
        return this;
    }

    @Override
    Marker build() {
        // Nothing is checked here, whereas the Baidu SDK throws when the position or icon is
        // unset.
        return new Marker(mPosition, mIcon, mZIndex, mDraggable);
    }
}
