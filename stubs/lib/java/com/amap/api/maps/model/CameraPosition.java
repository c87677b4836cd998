// Stand-in for the AMap SDK's CameraPosition (the served jars carry native libraries that can't
// load on this host): the centre and zoom level the map shows.
package com.amap.api.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
