// Stand-in for the AMap search SDK's AMapException (the served jars carry native libraries that
// can't load on this host): the result codes the searches report.
package com.amap.api.services.core;

public class AMapException extends Exception {

    public static final int CODE_AMAP_SUCCESS = 1000;
    /** The place data could not be read. */
    public static final int CODE_AMAP_CLIENT_IO_EXCEPTION = 1902;

    public AMapException(String message) {
        super(message);
    }
}
