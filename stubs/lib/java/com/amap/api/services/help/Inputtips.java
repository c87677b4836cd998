// Stand-in for the AMap search SDK's Inputtips (the served jars carry native libraries that can't
// load on this host): completes a keyword against the local place list (see LocalPlaces), matching
// the name or the address without regard to case.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.LocalPlaces;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Inputtips {

    public interface InputtipsListener {
        /**
         * @param rCode AMapException.CODE_AMAP_SUCCESS (1000) when the list is valid
         */
        void onGetInputtips(List<Tip> tipList, int rCode);
    }

    private final InputtipsQuery mQuery;
    private InputtipsListener mListener;

    public Inputtips(Context context, InputtipsQuery query) {
        mQuery = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        mListener = listener;
    }

    /**
     * Answers on the main thread.
     */
    public void requestInputtipsAsyn() {
        new Handler(Looper.getMainLooper()).post(() -> {
            List<Tip> tips = new ArrayList<>();
            int rCode = AMapException.CODE_AMAP_SUCCESS;
            try {
                tips = search();
            } catch (AMapException e) {
                rCode = AMapException.CODE_AMAP_CLIENT_IO_EXCEPTION;
            }
            if (mListener != null) {
                mListener.onGetInputtips(tips, rCode);
            }
        });
    }

    private List<Tip> search() throws AMapException {
        List<Tip> tips = new ArrayList<>();
        String keyword = mQuery.getKeyword() == null ? "" : mQuery.getKeyword().trim().toLowerCase(Locale.ROOT);
        if (keyword.isEmpty()) {
            return tips;
        }
        String city = mQuery.getCity();
        for (LocalPlaces.Place place : LocalPlaces.load()) {
            boolean match = place.name.toLowerCase(Locale.ROOT).contains(keyword)
                    || place.address.toLowerCase(Locale.ROOT).contains(keyword);
            if (match && (TextUtils.isEmpty(city) || place.address.contains(city))) {
                tips.add(new Tip(place.name, place.address, new LatLonPoint(place.lat, place.lng)));
            }
        }
        return tips;
    }
}
