// Stand-in for the AMap search SDK's LatLonPoint (the served jars carry native libraries that
// can't load on this host): a point in degrees.
package com.amap.api.services.core;

public class LatLonPoint {

    private double mLatitude;
    private double mLongitude;

    public LatLonPoint(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}
