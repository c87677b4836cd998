// Stand-in for the AMap SDK's AMapUtils (the served jars carry native libraries that can't load
// on this host): distances between points.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class AMapUtils {

    /** Mean radius of the earth in metres. */
    static final double EARTH_RADIUS = 6371000.0D;

    private AMapUtils() {
    }

    /**
     * Great-circle (haversine) distance in metres, or -1 when a point is missing.
     */
    public static float calculateLineDistance(LatLng from, LatLng to) {
        if (from == null || to == null) {
            return -1f;
        }
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double c = 2 * Math.atan2(Math.sqrt(h), Math.sqrt(Math.max(0D, 1 - h)));
        return (float) (EARTH_RADIUS * c);
    }
}
