// Stand-in for the AMap location SDK's AMapLocationClientOption (the served jars carry native
// libraries that can't load on this host).
package com.amap.api.location;

public class AMapLocationClientOption {

    private boolean mOnceLocation;
    private boolean mNeedAddress = true;

    /**
     * true: report one fix and stop; false: report a fix every two seconds until stopped.
     */
    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        mOnceLocation = onceLocation;
        return this;
    }

    public boolean isOnceLocation() {
        return mOnceLocation;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        mNeedAddress = needAddress;
        return this;
    }

    public boolean isNeedAddress() {
        return mNeedAddress;
    }
}
