// Stand-in for the AMap search SDK's GeocodeSearch (the served jars carry native libraries that
// can't load on this host): the address of a point is the address of the nearest place of the
// local place list (see LocalPlaces) that lies within the query radius, or "" when none does.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.LocalPlaces;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        /**
         * @param rCode AMapException.CODE_AMAP_SUCCESS (1000) when the result is valid
         */
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        /**
         * Answers an address-to-point query; this stand-in takes none, so it is never called.
         */
        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener mListener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        mListener = listener;
    }

    /**
     * Answers on the main thread.
     */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        new Handler(Looper.getMainLooper()).post(() -> {
            RegeocodeResult result = null;
            int rCode = AMapException.CODE_AMAP_SUCCESS;
            try {
                result = new RegeocodeResult(query, new RegeocodeAddress(nearestAddress(query)));
            } catch (AMapException e) {
                rCode = AMapException.CODE_AMAP_CLIENT_IO_EXCEPTION;
            }
            if (mListener != null) {
                mListener.onRegeocodeSearched(result, rCode);
            }
        });
    }

    private static String nearestAddress(RegeocodeQuery query) throws AMapException {
        LatLonPoint point = query.getPoint();
        String address = "";
        double best = query.getRadius();
        for (LocalPlaces.Place place : LocalPlaces.load()) {
            double d = LocalPlaces.distance(point.getLatitude(), point.getLongitude(), place.lat, place.lng);
            if (d <= best) {
                best = d;
                address = place.address;
            }
        }
        return address;
    }
}
