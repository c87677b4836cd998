// Stand-in for the AMap search SDK's RegeocodeQuery (the served jars carry native libraries that
// can't load on this host): the point whose address is wanted.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    private final LatLonPoint mPoint;
    private final float mRadius;

    /**
     * @param radius      search radius in metres
     * @param latLonType  GeocodeSearch.AMAP (the only system the place list uses)
     */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        mPoint = point;
        mRadius = radius;
    }

    public LatLonPoint getPoint() {
        return mPoint;
    }

    public float getRadius() {
        return mRadius;
    }
}
