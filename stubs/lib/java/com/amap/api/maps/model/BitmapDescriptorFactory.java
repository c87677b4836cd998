// Stand-in for the AMap SDK's BitmapDescriptorFactory (the served jars carry native libraries
// that can't load on this host): builds marker images.
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public final class BitmapDescriptorFactory {

    private static final int DEFAULT_MARKER_SIZE = 40;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDescriptor(bitmap);
    }

    /**
     * The default marker: a red dot with a white ring.
     */
    public static BitmapDescriptor defaultMarker() {
        Bitmap bitmap = Bitmap.createBitmap(DEFAULT_MARKER_SIZE, DEFAULT_MARKER_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float r = DEFAULT_MARKER_SIZE / 2f;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(r, r, r, paint);
        paint.setColor(Color.rgb(0xF5, 0x4A, 0x45));
        canvas.drawCircle(r, r, r * 0.7f, paint);
        return new BitmapDescriptor(bitmap);
    }
}
