// Stand-in for the AMap location SDK's AMapLocationListener (the served jars carry native
// libraries that can't load on this host).
package com.amap.api.location;

public interface AMapLocationListener {
    /**
     * Called on the main thread with every fix or failure; getErrorCode() is 0 for a fix.
     */
    void onLocationChanged(AMapLocation location);
}
