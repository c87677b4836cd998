// Stand-in for the AMap SDK's AMap (the served jars carry native libraries that can't load on
// this host): the map's markers, circles and camera, kept in memory, with a Web Mercator
// projection between points and the pixels of its MapView.
package com.amap.api.maps;

import android.graphics.PointF;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 20f;
    /** Side of a map tile in dp. */
    private static final float TILE_SIZE = 256f;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final MapView mMapView;
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Circle> mCircles = new ArrayList<>();
    private final Runnable mRedraw;
    // Opens on the centre of Beijing at zoom level 10 until the camera is moved.
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(39.90923D, 116.397428D), 10f);
    private OnMapClickListener mOnMapClickListener;

    AMap(MapView mapView) {
        mMapView = mapView;
        mRedraw = mapView::invalidate;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(mMarkers, options, mRedraw);
        mMarkers.add(marker);
        mRedraw.run();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(mCircles, options, mRedraw);
        mCircles.add(circle);
        mRedraw.run();
        return circle;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.applyTo(mCameraPosition);
        mRedraw.run();
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    List<Marker> markers() {
        return mMarkers;
    }

    List<Circle> circles() {
        return mCircles;
    }

    void setCameraPosition(CameraPosition position) {
        mCameraPosition = position;
        mRedraw.run();
    }

    void clear() {
        mMarkers.clear();
        mCircles.clear();
        mRedraw.run();
    }

    void dispatchClick(float x, float y) {
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(fromScreenLocation(x, y));
        }
    }

    /** Width of the whole world in pixels at the current zoom level. */
    private double worldSize() {
        return TILE_SIZE * mMapView.getResources().getDisplayMetrics().density
                * Math.pow(2, mCameraPosition.zoom);
    }

    private static double worldX(double lng, double world) {
        return (lng + 180D) / 360D * world;
    }

    private static double worldY(double lat, double world) {
        double sin = Math.sin(Math.toRadians(Math.max(-85D, Math.min(85D, lat))));
        return (0.5D - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
    }

    /** Pixel of a point in the map view. */
    PointF toScreenLocation(LatLng latLng) {
        double world = worldSize();
        LatLng c = mCameraPosition.target;
        float x = (float) (worldX(latLng.longitude, world) - worldX(c.longitude, world) + mMapView.getWidth() / 2D);
        float y = (float) (worldY(latLng.latitude, world) - worldY(c.latitude, world) + mMapView.getHeight() / 2D);
        return new PointF(x, y);
    }

    /** Point under a pixel of the map view. */
    LatLng fromScreenLocation(float x, float y) {
        double world = worldSize();
        LatLng c = mCameraPosition.target;
        double wx = worldX(c.longitude, world) + x - mMapView.getWidth() / 2D;
        double wy = worldY(c.latitude, world) + y - mMapView.getHeight() / 2D;
        double lng = wx / world * 360D - 180D;
        double n = Math.PI - 2 * Math.PI * wy / world;
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(lat, lng);
    }

    /** Length in pixels of a distance in metres at a latitude. */
    float metresToPixels(double metres, double latitude) {
        double metresPerPixel = Math.cos(Math.toRadians(latitude)) * 2 * Math.PI * AMapUtils.EARTH_RADIUS / worldSize();
        return (float) (metres / metresPerPixel);
    }
}
