package com.obvetec.school.module.work_study.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.obvetec.sdk.base.fragment.BaseTitleBarFragment;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.dialog.CustomerDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of the screens that show an AMap MapView. Set up by setUpMap with a LocationBuilder:
 * <ul>
 * <li>open location: asks for the location permission, locates the device once and reports it to
 * the LocationListeners; a tap on the map chooses that point;</li>
 * <li>open search: the address of every chosen point is looked up and reported through
 * LocationListener.reGeocoder, and setInputtips runs a place search for the
 * LocationSearchListeners.</li>
 * </ul>
 * The chosen point (mChooseLatLng) is drawn as a marker inside a circle of the attendance radius
 * (mDistance, metres); the device's own position is drawn by drawLocaitonMarket (mCurrentMarker).
 */
public abstract class AbstractMapFragment<P extends BasePresenter> extends BaseTitleBarFragment<P> {

    /** Zoom level used when the map moves to a chosen point. */
    private static final float CHOOSE_ZOOM = 16f;
    /** Radius (m) within which a chosen point takes the address of a known place. */
    private static final float REGEOCODE_RADIUS = 1000f;
    private static final int CIRCLE_FILL_COLOR = Color.argb(0x33, 0x3D, 0x7E, 0xFF);
    private static final int CIRCLE_STROKE_COLOR = Color.argb(0xAA, 0x3D, 0x7E, 0xFF);
    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /** The chosen point, or null before one is chosen. */
    protected LatLng mChooseLatLng;
    /** Radius of the attendance area around the chosen point, in metres. */
    protected int mDistance;
    /** Marker of the device's own position, or null before drawLocaitonMarket. */
    protected Marker mCurrentMarker;

    private MapView mMapView;
    private AMap mAMap;
    private LocationBuilder mLocationBuilder = LocationBuilder.builder();
    private Marker mChooseMarker;
    private Circle mChooseCircle;
    private AMapLocationClient mLocationClient;
    private GeocodeSearch mGeocodeSearch;

    private final ActivityResultLauncher<String[]> mPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionResult);

    /**
     * Binds the map view and starts what the builder opens. Call once, from afterViewCreated.
     */
    protected void setUpMap(LocationBuilder builder, MapView mapView, Bundle savedInstanceState) {
        mLocationBuilder = builder;
        mMapView = mapView;
        mMapView.onCreate(savedInstanceState);
        mAMap = mMapView.getMap();
        if (builder.isOpenLocation()) {
            mAMap.setOnMapClickListener(this::chooseNewLocation);
            if (checkPermission()) {
                startLocation();
            } else {
                mPermissionLauncher.launch(LOCATION_PERMISSIONS);
            }
        }
        if (builder.isOpenSearch()) {
            mGeocodeSearch = new GeocodeSearch(requireContext());
            mGeocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                    if (rCode != AMapException.CODE_AMAP_SUCCESS || result == null || result.getRegeocodeAddress() == null) {
                        return;
                    }
                    String address = result.getRegeocodeAddress().getFormatAddress();
                    LatLonPoint point = result.getRegeocodeQuery().getPoint();
                    for (LocationListener listener : mLocationBuilder.getLocationListeners()) {
                        listener.reGeocoder(address, point);
                    }
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
                }
            });
        }
    }

    /**
     * @return true when the app may use the device location
     */
    protected boolean checkPermission() {
        for (String permission : LOCATION_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    private void onPermissionResult(Map<String, Boolean> result) {
        if (checkPermission()) {
            startLocation();
        } else {
            showMissingPermissionDialog();
        }
    }

    /**
     * Explains that the location permission is missing and offers the app's settings page.
     */
    protected void showMissingPermissionDialog() {
        CustomerDialog dialog = new CustomerDialog(requireContext());
        dialog.setTitle("提示");
        dialog.setMessage("当前应用缺少定位权限，请点击\"设置\"-\"权限\"打开定位权限后再试");
        dialog.setNegativeButton("取消", new OnIntervalClickListener() {
            @Override
            public void doClick(android.view.View v) {
            }
        });
        dialog.setPositiveButton("设置", new OnIntervalClickListener() {
            @Override
            public void doClick(android.view.View v) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + requireContext().getPackageName()));
                startActivity(intent);
            }
        });
        dialog.show();
    }

    private void startLocation() {
        if (!mLocationBuilder.isOpenLocation()) {
            return;
        }
        if (mLocationClient == null) {
            try {
                mLocationClient = new AMapLocationClient(requireContext());
            } catch (Exception e) {
                notifyLocationFailure(-1, e.getMessage());
                return;
            }
            mLocationClient.setLocationOption(new AMapLocationClientOption().setOnceLocation(true).setNeedAddress(true));
            mLocationClient.setLocationListener(this::onLocationChanged);
        }
        mLocationClient.startLocation();
    }

    private void onLocationChanged(AMapLocation location) {
        if (location == null) {
            notifyLocationFailure(-1, "定位失败");
            return;
        }
        if (location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
            notifyLocationFailure(location.getErrorCode(), location.getErrorInfo());
            return;
        }
        for (LocationListener listener : mLocationBuilder.getLocationListeners()) {
            listener.onLocationSuccess(location);
        }
    }

    private void notifyLocationFailure(int errorCode, String errorInfo) {
        for (LocationListener listener : mLocationBuilder.getLocationListeners()) {
            listener.onLocationFailure(errorCode, errorInfo);
        }
    }

    /**
     * Sets the attendance radius; the circle around the chosen point follows.
     */
    protected void setDistance(int distance) {
        mDistance = distance;
        if (mChooseCircle != null) {
            mChooseCircle.setRadius(distance);
        }
    }

    /**
     * Makes the point the chosen one, draws it, and (with search open) looks up its address. A null
     * point is ignored.
     */
    protected void chooseNewLocation(LatLng latLng) {
        if (latLng == null) {
            return;
        }
        mChooseLatLng = latLng;
        chooseNewLocation();
        if (mGeocodeSearch != null) {
            mGeocodeSearch.getFromLocationAsyn(new RegeocodeQuery(
                    new LatLonPoint(latLng.latitude, latLng.longitude), REGEOCODE_RADIUS, GeocodeSearch.AMAP));
        }
    }

    /**
     * Draws the chosen point with its circle of mDistance metres and centres the map on it.
     * Nothing is drawn while no point is chosen.
     */
    protected void chooseNewLocation() {
        if (mAMap == null || mChooseLatLng == null) {
            return;
        }
        if (mChooseMarker == null) {
            mChooseMarker = mAMap.addMarker(new MarkerOptions().position(mChooseLatLng)
                    .icon(BitmapDescriptorFactory.defaultMarker()));
        } else {
            mChooseMarker.setPosition(mChooseLatLng);
        }
        if (mChooseCircle == null) {
            mChooseCircle = mAMap.addCircle(new CircleOptions().center(mChooseLatLng).radius(mDistance)
                    .fillColor(CIRCLE_FILL_COLOR).strokeColor(CIRCLE_STROKE_COLOR)
                    .strokeWidth(Dimens.dpToPx(requireContext(), 1)));
        } else {
            mChooseCircle.setCenter(mChooseLatLng);
            mChooseCircle.setRadius(mDistance);
        }
        mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mChooseLatLng, CHOOSE_ZOOM));
    }

    /**
     * Draws (or moves) the marker of the device's own position; its icon becomes the round avatar
     * at iconUrl once that is loaded.
     */
    protected void drawLocaitonMarket(LatLng latLng, String iconUrl) {
        if (mAMap == null || latLng == null) {
            return;
        }
        if (mCurrentMarker == null) {
            mCurrentMarker = mAMap.addMarker(new MarkerOptions().position(latLng)
                    .icon(BitmapDescriptorFactory.defaultMarker()));
        } else {
            mCurrentMarker.setPosition(latLng);
        }
        if (TextUtils.isEmpty(iconUrl)) {
            return;
        }
        int size = Dimens.dpToPx(requireContext(), 36);
        final Marker marker = mCurrentMarker;
        Glide.with(this).asBitmap().load(iconUrl).apply(RequestOptions.circleCropTransform())
                .into(new CustomTarget<Bitmap>(size, size) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(resource));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    /**
     * Searches places for the keyword; the LocationSearchListeners get beginSearch, then
     * searchResult (places with a position only), searchEmpty or searchError. Needs search open.
     */
    protected void setInputtips(String keyword) {
        if (!mLocationBuilder.isOpenSearch() || TextUtils.isEmpty(keyword)) {
            return;
        }
        for (LocationSearchListener listener : mLocationBuilder.getLocationSearchListeners()) {
            listener.beginSearch();
        }
        Inputtips inputtips = new Inputtips(requireContext(), new InputtipsQuery(keyword, ""));
        inputtips.setInputtipsListener((tipList, rCode) -> {
            if (!isAdded()) {
                return;
            }
            if (rCode != AMapException.CODE_AMAP_SUCCESS) {
                for (LocationSearchListener listener : mLocationBuilder.getLocationSearchListeners()) {
                    listener.searchError(rCode);
                }
                return;
            }
            List<Tip> located = new ArrayList<>();
            if (tipList != null) {
                for (Tip tip : tipList) {
                    if (tip.getPoint() != null) {
                        located.add(tip);
                    }
                }
            }
            for (LocationSearchListener listener : mLocationBuilder.getLocationSearchListeners()) {
                if (located.isEmpty()) {
                    listener.searchEmpty();
                } else {
                    listener.searchResult(located);
                }
            }
        });
        inputtips.requestInputtipsAsyn();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    /**
     * What setUpMap opens and who is told about it.
     */
    public static class LocationBuilder {
        private boolean mOpenLocation;
        private boolean mOpenSearch;
        private final List<LocationListener> mLocationListeners = new ArrayList<>();
        private final List<LocationSearchListener> mLocationSearchListeners = new ArrayList<>();

        public static LocationBuilder builder() {
            return new LocationBuilder();
        }

        /** Locate the device and let a map tap choose a point. */
        public LocationBuilder setOpenLocation(boolean openLocation) {
            mOpenLocation = openLocation;
            return this;
        }

        /** Look up the address of chosen points and allow place searches. */
        public LocationBuilder setOpenSearch(boolean openSearch) {
            mOpenSearch = openSearch;
            return this;
        }

        public LocationBuilder addLocationListener(LocationListener listener) {
            if (listener != null) {
                mLocationListeners.add(listener);
            }
            return this;
        }

        public LocationBuilder addLocationSearchListener(LocationSearchListener listener) {
            if (listener != null) {
                mLocationSearchListeners.add(listener);
            }
            return this;
        }

        boolean isOpenLocation() {
            return mOpenLocation;
        }

        boolean isOpenSearch() {
            return mOpenSearch;
        }

        List<LocationListener> getLocationListeners() {
            return mLocationListeners;
        }

        List<LocationSearchListener> getLocationSearchListeners() {
            return mLocationSearchListeners;
        }
    }

    public interface LocationListener {
        void onLocationSuccess(AMapLocation aMapLocation);

        void onLocationFailure(int errorCode, String errorInfo);

        /**
         * The address found for a chosen point ("" when no known place is near it).
         */
        default void reGeocoder(String formatAddress, LatLonPoint latLonPoint) {
        }
    }

    public interface LocationSearchListener {
        void beginSearch();

        void searchEmpty();

        void searchError(int errorCode);

        void searchResult(List<Tip> tipList);
    }
}
