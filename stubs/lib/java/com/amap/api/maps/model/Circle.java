// Stand-in for the AMap SDK's Circle (the served jars carry native libraries that can't load on
// this host): a circle kept in the map's memory.
package com.amap.api.maps.model;

import java.util.List;

public final class Circle {

    private final List<Circle> mOwnerList;
    private final Runnable mOnChange;
    private LatLng mCenter;
    private double mRadius;
    private final int mFillColor;
    private final int mStrokeColor;
    private final float mStrokeWidth;

    /**
     * Made by the map, which passes the list that holds its circles and what to run when one
     * changes (a redraw).
     */
    public Circle(List<Circle> ownerList, CircleOptions options, Runnable onChange) {
        mOwnerList = ownerList;
        mOnChange = onChange;
        mCenter = options.getCenter();
        mRadius = options.getRadius();
        mFillColor = options.getFillColor();
        mStrokeColor = options.getStrokeColor();
        mStrokeWidth = options.getStrokeWidth();
    }

    public LatLng getCenter() {
        return mCenter;
    }

    public void setCenter(LatLng center) {
        mCenter = center;
        mOnChange.run();
    }

    /**
     * @return the radius in metres
     */
    public double getRadius() {
        return mRadius;
    }

    public void setRadius(double radius) {
        mRadius = radius;
        mOnChange.run();
    }

    public int getFillColor() {
        return mFillColor;
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    /**
     * Takes the circle off the map.
     */
    public void remove() {
        mOwnerList.remove(this);
        mOnChange.run();
    }
}
