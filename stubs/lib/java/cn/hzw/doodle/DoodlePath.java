// Stand-in for the doodle library's DoodlePath (not served by any registry): a free-hand line
// drawn with the brush or mosaic pen.
package cn.hzw.doodle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleColor;

public class DoodlePath extends DoodleItemBase {

    private final Path mPath = new Path();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mLastX;
    private float mLastY;
    private float mEndX;
    private float mEndY;

    /** Starts a line at (x, y), in picture coordinates. */
    public DoodlePath(IDoodle doodle, DoodlePen pen, IDoodleColor color, float size, float x, float y) {
        // The path keeps its own coordinates, so the item sits at the origin.
        super(doodle, pen, color, size, 0, 0);
        mPath.moveTo(x, y);
        // A tiny first segment lets a single tap show as a dot (round caps).
        mPath.lineTo(x + 0.01f, y);
        mLastX = x;
        mLastY = y;
        mEndX = x;
        mEndY = y;
    }

    /** Extends the line to (x, y), smoothed through the midpoint of the last segment. */
    public void lineTo(float x, float y) {
        mEndX = (mLastX + x) / 2;
        mEndY = (mLastY + y) / 2;
        mPath.quadTo(mLastX, mLastY, mEndX, mEndY);
        mLastX = x;
        mLastY = y;
        refresh();
    }

    @Override
    protected void doDraw(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(getSize());
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        getColor().config(this, mPaint);
        canvas.drawPath(mPath, mPaint);
        // The path ends halfway along the last segment; this draws the rest up to the finger.
        canvas.drawLine(mEndX, mEndY, mLastX, mLastY, mPaint);
    }

    /**
     * The colour of the mosaic pen: the picture shrunk by level and stretched back, so each
     * level x level block shows one averaged colour.
     */
    public static DoodleColor getMosaicColor(IDoodle doodle, int level) {
        Bitmap bitmap = doodle.getBitmap();
        int step = Math.max(1, level);
        int width = Math.max(1, bitmap.getWidth() / step);
        int height = Math.max(1, bitmap.getHeight() / step);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
        Matrix matrix = new Matrix();
        matrix.setScale(bitmap.getWidth() / (float) width, bitmap.getHeight() / (float) height);
        return new DoodleColor(small, matrix);
    }
}
