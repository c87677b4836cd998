package com.obvetec.sdk.doodle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import cn.hzw.doodle.DoodleColor;
import cn.hzw.doodle.DoodlePath;
import cn.hzw.doodle.DoodlePen;
import cn.hzw.doodle.DoodleText;
import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleColor;
import cn.hzw.doodle.core.IDoodleItem;
import cn.hzw.doodle.core.IDoodleSelectableItem;

/**
 * Shows the picture fitted and centred, and keeps the items drawn on it in picture coordinates.
 * Outside edit mode a drag draws with the brush or mosaic pen; a drag that starts on the selected
 * item moves it. Taps and double taps are reported to the listener.
 */
@SuppressLint("ViewConstructor")
public class DoodleView extends View implements IDoodle {

    public interface OnEventListener {
        /** The view has its size; getUnitSize is valid from here on. */
        void onDoodleReady();

        /** A tap that hit no selectable item. */
        void onDoodleSpaceTap();

        void onDoodleItemTap(IDoodleSelectableItem item);

        void onDoodleTextDoubleTap(DoodleText item);

        /** The result of save(): the picture with every item drawn on it, at full size. */
        void onOutputDoodle(Bitmap bitmap);
    }

    private final Bitmap mBitmap;
    private final OnEventListener mListener;
    private final List<IDoodleItem> mItems = new ArrayList<>();
    private final GestureDetector mGestureDetector;
    private final Paint mSelectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mSelectionRect = new RectF();
    private final int mTouchSlop;

    private DoodlePen mPen = DoodlePen.BRUSH;
    private IDoodleColor mColor = new DoodleColor(Color.RED);
    private float mSize = -1;
    private boolean mEditMode;
    private IDoodleSelectableItem mSelectedItem;
    private boolean mReady;

    // Picture to view: view = picture * mScale + offset.
    private float mScale = 1;
    private float mOffsetX;
    private float mOffsetY;

    // State of the current touch gesture.
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;
    private boolean mDragging;
    private IDoodleSelectableItem mMovingItem;
    private DoodlePath mCurrentPath;

    public static DoodleView create(Context context, Bitmap bitmap, OnEventListener listener) {
        return new DoodleView(context, bitmap, listener);
    }

    private DoodleView(Context context, Bitmap bitmap, OnEventListener listener) {
        super(context);
        // A hardware bitmap cannot be drawn into the software canvas of save().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && bitmap.getConfig() == Bitmap.Config.HARDWARE) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        mBitmap = bitmap;
        mListener = listener;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mSelectionPaint.setStyle(Paint.Style.STROKE);
        mSelectionPaint.setColor(Color.WHITE);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Outside edit mode a tap off the items leaves a dot.
                float x = toX(e.getX());
                float y = toY(e.getY());
                if (isDrawingPen() && findItemAt(x, y) == null) {
                    addItem(new DoodlePath(DoodleView.this, mPen, mColor.copy(), mSize, x, y));
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                IDoodleSelectableItem item = findItemAt(toX(e.getX()), toY(e.getY()));
                if (mListener != null) {
                    if (item != null) {
                        mListener.onDoodleItemTap(item);
                    } else {
                        mListener.onDoodleSpaceTap();
                    }
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                IDoodleSelectableItem item = findItemAt(toX(e.getX()), toY(e.getY()));
                if (item instanceof DoodleText && mListener != null) {
                    mListener.onDoodleTextDoubleTap((DoodleText) item);
                }
                return true;
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        float ratio = mBitmap.getHeight() / (float) mBitmap.getWidth();

        // Full width unless told otherwise, and as tall as the picture needs at that width.
        int width = widthMode == MeasureSpec.UNSPECIFIED ? mBitmap.getWidth() : widthSize;
        int height = Math.round(width * ratio);
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST && height > heightSize) {
            height = heightSize;
            if (widthMode != MeasureSpec.EXACTLY) {
                width = Math.round(height / ratio);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        mScale = Math.min(w / (float) mBitmap.getWidth(), h / (float) mBitmap.getHeight());
        mOffsetX = (w - mBitmap.getWidth() * mScale) / 2;
        mOffsetY = (h - mBitmap.getHeight() * mScale) / 2;
        if (mSize < 0) {
            mSize = getUnitSize() * 4;
        }
        if (!mReady) {
            mReady = true;
            // Posted so the listener does not run inside the layout pass.
            post(() -> {
                if (mListener != null) {
                    mListener.onDoodleReady();
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(mOffsetX, mOffsetY);
        canvas.scale(mScale, mScale);

        canvas.save();
        canvas.clipRect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        drawPicture(canvas);
        canvas.restore();

        // The selection frame shows on screen only, never in the saved picture.
        if (mSelectedItem != null) {
            float unit = getUnitSize();
            PointF location = mSelectedItem.getLocation();
            mSelectionRect.set(mSelectedItem.getBounds());
            mSelectionRect.offset(location.x, location.y);
            mSelectionRect.inset(-4 * unit, -4 * unit);
            mSelectionPaint.setStrokeWidth(unit * 1.5f);
            canvas.drawRect(mSelectionRect, mSelectionPaint);
        }
        canvas.restore();
    }

    private void drawPicture(Canvas canvas) {
        canvas.drawBitmap(mBitmap, 0, 0, null);
        for (IDoodleItem item : mItems) {
            item.draw(canvas);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        float x = toX(event.getX());
        float y = toY(event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mLastX = x;
                mLastY = y;
                mDragging = false;
                mMovingItem = mSelectedItem != null && mSelectedItem.contains(x, y) ? mSelectedItem : null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    // Small jitter is still a tap.
                    if (Math.hypot(event.getX() - mDownX, event.getY() - mDownY) < mTouchSlop) {
                        break;
                    }
                    mDragging = true;
                    if (mMovingItem == null && isDrawingPen()) {
                        mCurrentPath = new DoodlePath(this, mPen, mColor.copy(), mSize, mLastX, mLastY);
                        addItem(mCurrentPath);
                    }
                }
                if (mMovingItem != null) {
                    PointF location = mMovingItem.getLocation();
                    mMovingItem.setLocation(location.x + x - mLastX, location.y + y - mLastY);
                } else if (mCurrentPath != null) {
                    mCurrentPath.lineTo(x, y);
                }
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mCurrentPath = null;
                mMovingItem = null;
                mDragging = false;
                break;
            default:
                break;
        }
        return true;
    }

    private boolean isDrawingPen() {
        return !mEditMode && (mPen == DoodlePen.BRUSH || mPen == DoodlePen.MOSAIC);
    }

    /** The topmost selectable item at the point, in picture coordinates. */
    private IDoodleSelectableItem findItemAt(float x, float y) {
        for (int i = mItems.size() - 1; i >= 0; i--) {
            IDoodleItem item = mItems.get(i);
            if (item instanceof IDoodleSelectableItem && ((IDoodleSelectableItem) item).contains(x, y)) {
                return (IDoodleSelectableItem) item;
            }
        }
        return null;
    }

    /** View x to picture x. */
    public float toX(float touchX) {
        return (touchX - mOffsetX) / mScale;
    }

    /** View y to picture y. */
    public float toY(float touchY) {
        return (touchY - mOffsetY) / mScale;
    }

    @Override
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /** Picture pixels per dp on screen, so sizes look the same whatever the picture size. */
    @Override
    public float getUnitSize() {
        return getResources().getDisplayMetrics().density / mScale;
    }

    @Override
    public void refresh() {
        invalidate();
    }

    public void setPen(DoodlePen pen) {
        mPen = pen;
    }

    public DoodlePen getPen() {
        return mPen;
    }

    /** Colour of the lines drawn from now on. */
    public void setColor(IDoodleColor color) {
        mColor = color;
    }

    /** Line width, in picture pixels, of the lines drawn from now on. */
    public void setSize(float size) {
        mSize = size;
    }

    /** In edit mode drags do not draw; items are selected and moved instead. */
    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
        invalidate();
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    public IDoodleSelectableItem getSelectedItem() {
        return mSelectedItem;
    }

    /** Selects the item (null clears the selection). */
    public void setSelectedItem(IDoodleSelectableItem item) {
        if (mSelectedItem != null && mSelectedItem != item) {
            mSelectedItem.setSelected(false);
        }
        mSelectedItem = item;
        if (item != null) {
            item.setSelected(true);
        }
        invalidate();
    }

    public void addItem(IDoodleItem item) {
        mItems.add(item);
        invalidate();
    }

    public void removeItem(IDoodleItem item) {
        mItems.remove(item);
        if (item == mSelectedItem) {
            setSelectedItem(null);
        }
        invalidate();
    }

    /** A copy of the items, oldest first. */
    public List<IDoodleItem> getAllItem() {
        return new ArrayList<>(mItems);
    }

    /** Removes the newest item. False when there is none. */
    public boolean undo() {
        if (mItems.isEmpty()) {
            return false;
        }
        IDoodleItem item = mItems.remove(mItems.size() - 1);
        if (item == mCurrentPath) {
            mCurrentPath = null;
        }
        if (item == mMovingItem) {
            mMovingItem = null;
        }
        if (item == mSelectedItem) {
            setSelectedItem(null);
        }
        invalidate();
        return true;
    }

    /** Draws the picture with all items at full size and hands it to onOutputDoodle. */
    public void save() {
        Bitmap output = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        drawPicture(new Canvas(output));
        if (mListener != null) {
            mListener.onOutputDoodle(output);
        }
    }
}
