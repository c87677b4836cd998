// Stand-in for the AMap SDK's MapView (the served jars carry native libraries that can't load on
// this host): a plain view over an in-memory AMap. It draws no map tiles, only a plain ground with
// the circles and markers; a tap reports the point under the finger and a drag moves the centre.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public class MapView extends FrameLayout {

    private static final String KEY_LAT = "amap.mapview.lat";
    private static final String KEY_LNG = "amap.mapview.lng";
    private static final String KEY_ZOOM = "amap.mapview.zoom";

    private final AMap mMap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTouchSlop;
    private float mDownX, mDownY, mLastX, mLastY;
    private boolean mDragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        mMap = new AMap(this);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public AMap getMap() {
        return mMap;
    }

    /**
     * Restores the camera saved by onSaveInstanceState.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_LAT)) {
            mMap.setCameraPosition(new CameraPosition(
                    new LatLng(savedInstanceState.getDouble(KEY_LAT), savedInstanceState.getDouble(KEY_LNG)),
                    savedInstanceState.getFloat(KEY_ZOOM)));
        }
    }

    public void onResume() {
        // Nothing renders in the background here, so there is nothing to restart.
        invalidate();
    }

    public void onPause() {
        // Nothing renders in the background here, so there is nothing to stop.
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition position = mMap.getCameraPosition();
        outState.putDouble(KEY_LAT, position.target.latitude);
        outState.putDouble(KEY_LNG, position.target.longitude);
        outState.putFloat(KEY_ZOOM, position.zoom);
    }

    /**
     * Drops every marker and circle.
     */
    public void onDestroy() {
        mMap.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
        for (Circle circle : mMap.circles()) {
            if (circle.getCenter() == null) {
                continue;
            }
            PointF c = mMap.toScreenLocation(circle.getCenter());
            float r = mMap.metresToPixels(circle.getRadius(), circle.getCenter().latitude);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(circle.getFillColor());
            canvas.drawCircle(c.x, c.y, r, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(circle.getStrokeWidth());
            mPaint.setColor(circle.getStrokeColor());
            canvas.drawCircle(c.x, c.y, r, mPaint);
        }
        for (Marker marker : mMap.markers()) {
            Bitmap icon = marker.getIcon().getBitmap();
            if (marker.getPosition() == null || icon == null) {
                continue;
            }
            // Anchored at the middle of the icon's bottom edge, turned about that point.
            PointF p = mMap.toScreenLocation(marker.getPosition());
            canvas.save();
            canvas.rotate(marker.getRotateAngle(), p.x, p.y);
            canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    // The point that was under the finger stays under it.
                    LatLng target = mMap.fromScreenLocation(getWidth() / 2f - (event.getX() - mLastX),
                            getHeight() / 2f - (event.getY() - mLastY));
                    mMap.setCameraPosition(new CameraPosition(target, mMap.getCameraPosition().zoom));
                    mLastX = event.getX();
                    mLastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    mMap.dispatchClick(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }
}
