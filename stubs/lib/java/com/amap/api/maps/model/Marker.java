// Stand-in for the AMap SDK's Marker (the served jars carry native libraries that can't load on
// this host): a marker kept in the map's memory.
package com.amap.api.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> mOwnerList;
    private final Runnable mOnChange;
    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    private float mRotateAngle;

    /**
     * Made by the map, which passes the list that holds its markers and what to run when one
     * changes (a redraw).
     */
    public Marker(List<Marker> ownerList, MarkerOptions options, Runnable onChange) {
        mOwnerList = ownerList;
        mOnChange = onChange;
        mPosition = options.getPosition();
        mIcon = options.getIcon() != null ? options.getIcon() : BitmapDescriptorFactory.defaultMarker();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
        mOnChange.run();
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void setIcon(BitmapDescriptor icon) {
        if (icon != null) {
            mIcon = icon;
            mOnChange.run();
        }
    }

    /**
     * Rotation of the icon in degrees, kept within [0, 360).
     */
    public void setRotateAngle(float angle) {
        float a = angle % 360f;
        mRotateAngle = a < 0 ? a + 360f : a;
        mOnChange.run();
    }

    public float getRotateAngle() {
        return mRotateAngle;
    }

    /**
     * Takes the marker off the map.
     */
    public void remove() {
        mOwnerList.remove(this);
        mOnChange.run();
    }
}
