// Stand-in for the doodle library's DoodleColor (not served by any registry): a plain colour, or
// a bitmap shader (used for the mosaic).
package cn.hzw.doodle;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import cn.hzw.doodle.core.IDoodleColor;
import cn.hzw.doodle.core.IDoodleItem;

public class DoodleColor implements IDoodleColor {

    private final int mColor;
    private final Bitmap mBitmap;
    private final Matrix mMatrix;
    private BitmapShader mShader;

    public DoodleColor(int color) {
        mColor = color;
        mBitmap = null;
        mMatrix = null;
    }

    /** The bitmap is drawn through the matrix, which maps it to picture coordinates. */
    public DoodleColor(Bitmap bitmap, Matrix matrix) {
        mColor = Color.BLACK;
        mBitmap = bitmap;
        mMatrix = matrix == null ? null : new Matrix(matrix);
    }

    @Override
    public void config(IDoodleItem item, Paint paint) {
        if (mBitmap == null) {
            paint.setShader(null);
            paint.setColor(mColor);
        } else {
            if (mShader == null) {
                mShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                if (mMatrix != null) {
                    mShader.setLocalMatrix(mMatrix);
                }
            }
            // Opaque paint so the shader shows unchanged; no filtering keeps the blocks sharp.
            paint.setColor(Color.BLACK);
            paint.setFilterBitmap(false);
            paint.setShader(mShader);
        }
    }

    @Override
    public DoodleColor copy() {
        return mBitmap == null ? new DoodleColor(mColor) : new DoodleColor(mBitmap, mMatrix);
    }
}
