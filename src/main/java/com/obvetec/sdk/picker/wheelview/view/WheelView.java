/*
 * Draws a vertical wheel from a WheelAdapter and keeps the selection as initPosition plus
 * totalScrollY. That scroll value is changed by three things: finger drags in onTouchEvent, an
 * InertiaTimerTask run on a shared background executor after a fling, and settleStep, which runs
 * on the main thread. After a fling the task sends MSG_FLING_END, then settle eases the wheel to
 * the nearest item, and then MSG_ITEM_SELECTED calls the listener if the index changed. onDraw
 * turns the scroll value into rows and a fraction, and the look setters update the paints and
 * itemHeight before requesting a new layout or a redraw. cancelFuture must stop all motion before
 * the scroll is reset.
 */
package com.obvetec.sdk.picker.wheelview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.obvetec.sdk.picker.wheelview.adapter.WheelAdapter;
import com.obvetec.sdk.picker.wheelview.interfaces.IPickerViewData;
import com.obvetec.sdk.picker.wheelview.listener.OnItemSelectedListener;
import com.obvetec.sdk.picker.wheelview.timer.InertiaTimerTask;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A vertical wheel of items. The item between the two divider lines is the current one. Drag to
 * scroll, fling for inertia (InertiaTimerTask), tap a row to move it to the center; the wheel
 * always comes to rest on an item and then reports it to the OnItemSelectedListener when it
 * changed.
 * <p>
 * The scroll state is totalScrollY: pixels scrolled away from initPosition, the item set by
 * setCurrentItem. Positive values move toward later items.
 */
public class WheelView extends View {

    public enum DividerType {
        /** lines across the whole width */
        FILL,
        /** lines only as wide as the center text */
        WRAP
    }

    /** redraw; sent by InertiaTimerTask on every step */
    private static final int MSG_INVALIDATE = 1000;
    /** fling ended; sent by InertiaTimerTask, settles the wheel on the nearest item */
    private static final int MSG_FLING_END = 2000;
    /** the wheel came to rest on a new item */
    private static final int MSG_ITEM_SELECTED = 3000;

    /**
     * Fling steps run every 5 ms on the executor thread.
     */
    private static final long INERTIA_PERIOD_MS = 5;
    /**
     * Settle steps run every 10 ms on the main thread.
     */
    private static final long SETTLE_PERIOD_MS = 10;
    /**
     * Limits how many items onMeasure measures in a long list; wider items past this count do not
     * affect the width.
     */
    private static final int MAX_MEASURED_ITEMS = 200;

    /**
     * One executor is shared by every wheel; it is created on first use.
     */
    private static ScheduledExecutorService sExecutor;

    private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintDivider = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Multiplies every dp size used below into pixels.
     */
    private final float density;

    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private String label;
    private boolean centerLabel = true;
    private int gravity = Gravity.CENTER;
    private float textSize;
    private float lineSpacingMultiplier = 1.6f;
    private int textColorOut = 0xFFA8A8A8;
    private int textColorCenter = 0xFF2A2A2A;
    private int dividerColor = 0xFFD5D5D5;
    private DividerType dividerType = DividerType.FILL;
    private int textXOffset;
    private boolean loop;
    private int itemsVisibleCount = 7;
    private boolean alphaGradient;

    private float itemHeight;
    /**
     * Volatile because the fling task runs on the executor thread while touch handling and drawing
     * run on the main thread.
     */
    private volatile float totalScrollY;
    /**
     * The item shown at the center when totalScrollY is 0.
     */
    private int initPosition;
    /**
     * The index last reported to the listener or set directly; notifyIfChanged compares against
     * it.
     */
    private int lastSelected;

    private final Handler handler;
    private ScheduledFuture<?> future;
    /**
     * The scroll value that settleStep moves toward.
     */
    private float settleTarget;
    private final GestureDetector gestureDetector;
    private final int touchSlop;
    private float lastTouchY;
    private float downTouchY;
    /**
     * True once the finger has moved more than touchSlop since the down event; false on release
     * means a tap.
     */
    private boolean dragged;

    private final Runnable settleStep = new Runnable() {
        @Override
        public void run() {
            // Each step covers a quarter of the remaining distance and at least 1 px; for example,
            // a distance of 40 gives a step of 10, while a distance of 3 gives 0.75, which is
            // raised to 1.
            float diff = settleTarget - totalScrollY;
            if (Math.abs(diff) <= 1f) {
                totalScrollY = settleTarget;
                invalidate();
                // The selection is reported only after the scroll has snapped exactly onto the
                // target.
                handler.sendEmptyMessage(MSG_ITEM_SELECTED);
                return;
            }
            float step = diff * 0.25f;
            if (Math.abs(step) < 1f) {
                step = Math.signum(diff);
            }
            totalScrollY += step;
            invalidate();
            // Posts itself again; cancelFuture removes these pending runs.
            handler.postDelayed(this, SETTLE_PERIOD_MS);
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        // The default size is 18 dp.
        textSize = 18 * density;
        paintDivider.setStyle(Paint.Style.STROKE);
        // Keeps the divider at least 1 px thick on low-density screens.
        paintDivider.setStrokeWidth(Math.max(1f, density));
        // Also works out itemHeight, which is needed before the first measure.
        applyPaints();

        // Bound to the main looper, so messages sent from the executor thread redraw and call the
        // listener on the UI thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_INVALIDATE:
                        invalidate();
                        break;
                    case MSG_FLING_END:
                        settle(nearestItemScroll(totalScrollY));
                        break;
                    case MSG_ITEM_SELECTED:
                        notifyIfChanged();
                        break;
                    default:
                        break;
                }
            }
        };
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector go on receiving the gesture, so it can
                // report a fling.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startInertia(velocityY);
                return true;
            }
        });
    }

    // ---------------------------------------------------------------- data

    public void setAdapter(WheelAdapter adapter) {
        // Stops any motion first, so a scroll meant for the old items is not applied to the new
        // ones.
        cancelFuture();
        this.adapter = adapter;
        // Keeps the previous index, moved into the new range; for example, index 30 with 28 items
        // becomes 27.
        initPosition = clampIndex(initPosition);
        totalScrollY = 0;
        // The reference point is reset, so the next settle is compared against the index shown
        // with the new items.
        lastSelected = getCurrentItem();
        // A new layout is needed because the measured width depends on the item texts.
        requestLayout();
        invalidate();
    }

    public int getItemsCount() {
        return adapter != null ? adapter.getItemsCount() : 0;
    }

    /**
     * Moves the wheel to the item at once, without calling the listener. An index out of range
     * is moved into it.
     */
    public void setCurrentItem(int currentItem) {
        cancelFuture();
        initPosition = clampIndex(currentItem);
        // With the scroll at 0, initPosition alone is the selection.
        totalScrollY = 0;
        lastSelected = initPosition;
        invalidate();
    }

    /**
     * @return the index of the item at the center (0 when there are no items)
     */
    public int getCurrentItem() {
        int count = getItemsCount();
        if (count == 0) {
            return 0;
        }
        // Example: initPosition 3, totalScrollY 130 and itemHeight 50 give 130 / 50 = 2.6, which
        // rounds to 3, so the index is 6.
        int index = initPosition + (itemHeight > 0 ? Math.round(totalScrollY / itemHeight) : 0);
        if (loop) {
            // Example with 5 items: 6 becomes 1, and -2 becomes -2 + 5 = 3, because Java's % keeps
            // the sign.
            index %= count;
            if (index < 0) {
                index += count;
            }
            return index;
        }
        return Math.max(0, Math.min(count - 1, index));
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    // ---------------------------------------------------------------- look

    /**
     * @param label text drawn after the items, e.g. a unit
     */
    public void setLabel(String label) {
        this.label = label;
        requestLayout();
        invalidate();
    }

    /**
     * @param isCenterLabel true draws the label once, beside the center item; false appends it to
     *                      every item
     */
    public void isCenterLabel(boolean isCenterLabel) {
        this.centerLabel = isCenterLabel;
        invalidate();
    }

    /**
     * @param gravity horizontal placement of the text: Gravity.LEFT/START, RIGHT/END or CENTER
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    /**
     * @param size text size in dp
     */
    public void setTextSize(float size) {
        // A size of zero or below is ignored.
        if (size > 0) {
            textSize = size * density;
            applyPaints();
            requestLayout();
            invalidate();
        }
    }

    /**
     * @param lineSpacingMultiplier item height as a multiple of the text height, kept within 1 to 4
     */
    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        // Example: 0.5 becomes 1 and 6 becomes 4.
        this.lineSpacingMultiplier = Math.max(1f, Math.min(4f, lineSpacingMultiplier));
        applyPaints();
        requestLayout();
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        applyPaints();
        invalidate();
    }

    public void setDividerType(DividerType dividerType) {
        this.dividerType = dividerType;
        invalidate();
    }

    public void setTextColorCenter(int textColorCenter) {
        this.textColorCenter = textColorCenter;
        applyPaints();
        invalidate();
    }

    public void setTextColorOut(int textColorOut) {
        this.textColorOut = textColorOut;
        applyPaints();
        invalidate();
    }

    /**
     * @param textXOffset horizontal shift of the text in pixels
     */
    public void setTextXOffset(int textXOffset) {
        this.textXOffset = textXOffset;
        invalidate();
    }

    /**
     * @param cyclic whether the last item is followed by the first again
     */
    public void setCyclic(boolean cyclic) {
        this.loop = cyclic;
        invalidate();
    }

    /**
     * @param visibleCount rows shown; an even count is raised to the next odd one
     */
    public void setItemsVisibleCount(int visibleCount) {
        if (visibleCount > 0) {
            // An odd count puts the center row midway, with equal rows above and below; for
            // example, 4 becomes 5, and zero or below is ignored.
            itemsVisibleCount = visibleCount % 2 == 0 ? visibleCount + 1 : visibleCount;
            requestLayout();
            invalidate();
        }
    }

    /**
     * @param alphaGradient whether items fade with their distance from the center
     */
    public void setAlphaGradient(boolean alphaGradient) {
        this.alphaGradient = alphaGradient;
        invalidate();
    }

    // ---------------------------------------------------------------- scroll state (InertiaTimerTask)

    public boolean isLoop() {
        return loop;
    }

    public float getItemHeight() {
        return itemHeight;
    }

    public int getInitPosition() {
        return initPosition;
    }

    public float getTotalScrollY() {
        return totalScrollY;
    }

    public void setTotalScrollY(float totalScrollY) {
        // Writes the value without redrawing; the redraw comes from MSG_INVALIDATE.
        this.totalScrollY = totalScrollY;
    }

    /**
     * The handler that takes the redraw (1000) and fling-end (2000) messages.
     */
    @Override
    public Handler getHandler() {
        // Returns this view's own main-looper handler even when the view is not attached, where
        // View's own version would depend on the window.
        return handler;
    }

    /**
     * Stops a running fling or settle animation.
     */
    public void cancelFuture() {
        // Locked because startInertia assigns future under the same lock.
        synchronized (this) {
            if (future != null && !future.isCancelled()) {
                // cancel(false) does not interrupt a step that is already running, but it stops
                // later runs.
                future.cancel(false);
            }
            future = null;
        }
        // Also drops a queued fling-end and any pending settle steps, so neither moves the wheel
        // after this call.
        handler.removeMessages(MSG_FLING_END);
        handler.removeCallbacks(settleStep);
    }

    private void startInertia(float velocityY) {
        // Stops the earlier fling or settle, so the two do not run at the same time.
        cancelFuture();
        synchronized (this) {
            // Starts at once and repeats every 5 ms until cancelFuture cancels it.
            future = executor().scheduleAtFixedRate(new InertiaTimerTask(this, velocityY),
                    0, INERTIA_PERIOD_MS, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Synchronized so that calls made at the same time create only one executor; the daemon thread
     * does not keep the process alive.
     */
    private static synchronized ScheduledExecutorService executor() {
        if (sExecutor == null) {
            sExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "wheel-inertia");
                t.setDaemon(true);
                return t;
            });
        }
        return sExecutor;
    }

    private void settle(float target) {
        cancelFuture();
        settleTarget = target;
        // Posted rather than run directly, so each step, including the first, runs from the main
        // handler.
        handler.post(settleStep);
    }

    /**
     * Scroll value of the item closest to the given one, inside the ends unless looping.
     */
    private float nearestItemScroll(float scroll) {
        if (itemHeight <= 0) {
            return 0;
        }
        // Example: scroll 130 with itemHeight 50 rounds 2.6 up to 3, giving 150; with initPosition
        // 1 and 3 items, the bounds are -50 and 50, so the result is 50.
        float target = Math.round(scroll / itemHeight) * itemHeight;
        if (!loop) {
            float top = -initPosition * itemHeight;
            float bottom = (getItemsCount() - 1 - initPosition) * itemHeight;
            // The inner Math.max keeps the bounds in order when there are no items, because bottom
            // would otherwise be below top.
            target = Math.max(top, Math.min(Math.max(top, bottom), target));
        }
        return target;
    }

    private void notifyIfChanged() {
        int current = getCurrentItem();
        // Reports only a real change, so setCurrentItem stays silent and settling back onto the
        // same item does not call the listener.
        if (current != lastSelected) {
            lastSelected = current;
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(current);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the fling task and the settle steps once the view leaves the window.
        cancelFuture();
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel falls back to the default View handling.
        if (!isEnabled() || getItemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        // Every event goes to the detector first; on UP, flung is true when onFling ran, and then
        // the fling, not a settle, decides where the wheel stops.
        boolean flung = gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelFuture();
                // Raw screen coordinates, so the drag distance does not change if the view itself
                // moves.
                downTouchY = event.getRawY();
                lastTouchY = downTouchY;
                dragged = false;
                ViewParent parent = getParent();
                if (parent != null) {
                    // Keeps a parent that scrolls from taking over the drag.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getRawY();
                if (Math.abs(y - downTouchY) > touchSlop) {
                    dragged = true;
                }
                // Moving the finger up lowers y, which raises the scroll toward later items.
                totalScrollY += lastTouchY - y;
                lastTouchY = y;
                if (!loop) {
                    // Allows a quarter item of overscroll at each end; for example, with
                    // itemHeight 40 and initPosition 2, top is -80 - 10 = -90.
                    float top = -initPosition * itemHeight - itemHeight * 0.25f;
                    float bottom = (getItemsCount() - 1 - initPosition) * itemHeight + itemHeight * 0.25f;
                    totalScrollY = Math.max(top, Math.min(bottom, totalScrollY));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!flung) {
                    float target = nearestItemScroll(totalScrollY);
                    if (!dragged && event.getActionMasked() == MotionEvent.ACTION_UP && itemHeight > 0) {
                        // a tap moves the tapped row to the center
                        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                        // Example: centerY 175, a tap at y 260 and itemHeight 50 give 85 / 50 =
                        // 1.7, which rounds to 2 rows down, so the target moves 100 px and is then
                        // clamped to the ends.
                        int rows = Math.round((event.getY() - centerY) / itemHeight);
                        target = nearestItemScroll(target + rows * itemHeight);
                    }
                    settle(target);
                }
                break;
            default:
                break;
        }
        return true;
    }

    // ---------------------------------------------------------------- measure and draw

    private void applyPaints() {
        paintOuter.setTextSize(textSize);
        paintOuter.setColor(textColorOut);
        paintCenter.setTextSize(textSize);
        paintCenter.setColor(textColorCenter);
        paintDivider.setColor(dividerColor);
        Paint.FontMetrics fm = paintCenter.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        if (textHeight <= 0) {
            // no font metrics (e.g. a headless renderer): take the text size
            textHeight = textSize;
        }
        // Example: a text height of 20 px with multiplier 1.6 gives an item height of 32 px.
        itemHeight = textHeight * lineSpacingMultiplier;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxWidth = 0;
        int count = Math.min(getItemsCount(), MAX_MEASURED_ITEMS);
        for (int i = 0; i < count; i++) {
            // When the label is not centered, it is appended to each item, so its width is counted
            // here.
            maxWidth = Math.max(maxWidth, paintCenter.measureText(itemText(i, !centerLabel)));
        }
        if (centerLabel && label != null && !label.isEmpty()) {
            // A centered label is drawn once after the widest text, with a 4 dp gap.
            maxWidth += paintCenter.measureText(label) + 4 * density;
        }
        // Adds 16 dp of horizontal space to the widest text.
        int desiredWidth = (int) Math.ceil(maxWidth + 16 * density) + getPaddingLeft() + getPaddingRight();
        // Example: itemHeight 32 with 7 visible rows asks for 224 px plus padding.
        int desiredHeight = (int) Math.ceil(itemHeight * itemsVisibleCount) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        float centerY = getPaddingTop() + (height - getPaddingTop() - getPaddingBottom()) / 2f;
        float bandTop = centerY - itemHeight / 2f;
        float bandBottom = centerY + itemHeight / 2f;
        int count = getItemsCount();

        float left = 0;
        float right = width;
        // WRAP lines span the current text plus 8 dp on each side, kept within the view.
        if (dividerType == DividerType.WRAP && count > 0) {
            float w = paintCenter.measureText(itemText(getCurrentItem(), !centerLabel)) + 16 * density;
            float x = textX(w - 16 * density, width) - 8 * density;
            left = Math.max(0, x);
            right = Math.min(width, x + w);
        }
        canvas.drawLine(left, bandTop, right, bandTop, paintDivider);
        canvas.drawLine(left, bandBottom, right, bandBottom, paintDivider);

        // The divider lines are drawn even when there are no items.
        if (count == 0 || itemHeight <= 0) {
            return;
        }
        float scrolledItems = totalScrollY / itemHeight;
        // Example: scroll -30 with itemHeight 50 gives -0.6, so base is -1 and fraction is 0.4;
        // floor rounds down for negative values as well.
        int base = (int) Math.floor(scrolledItems);
        float fraction = scrolledItems - base;
        // One more row than half of the visible count on each side, so rows only partly on screen
        // at the edges are drawn while scrolling; 7 visible rows give 4.
        int half = itemsVisibleCount / 2 + 1;
        Paint.FontMetrics fm = paintCenter.getFontMetrics();
        // Moves the baseline so that the text's vertical middle sits on rowCenter.
        float baselineShift = -(fm.ascent + fm.descent) / 2f;

        for (int i = -half; i <= half; i++) {
            int index = initPosition + base + i;
            if (loop) {
                index %= count;
                if (index < 0) {
                    index += count;
                }
            } else if (index < 0 || index >= count) {
                continue;
            }
            // Example: with fraction 0.4, row i = 0 is drawn 0.4 of an item above the center.
            float rowCenter = centerY + (i - fraction) * itemHeight;
            String text = itemText(index, !centerLabel);
            float x = textX(paintCenter.measureText(text), width);
            float baseline = rowCenter + baselineShift;

            if (alphaGradient) {
                float distance = Math.abs(rowCenter - centerY) / itemHeight;
                // Fades in a straight line with distance, down to a minimum of 0.1; for example,
                // with half 4, a distance of 2 gives 0.5.
                float alpha = Math.max(0.1f, 1f - distance / half);
                paintOuter.setAlpha((int) (Color.alpha(textColorOut) * alpha));
            } else {
                paintOuter.setAlpha(Color.alpha(textColorOut));
            }

            // the part of a row inside the band takes the center color, the rest the outer one
            canvas.save();
            canvas.clipRect(0, bandTop, width, bandBottom);
            canvas.drawText(text, x, baseline, paintCenter);
            canvas.restore();

            canvas.save();
            canvas.clipRect(0, 0, width, bandTop);
            canvas.drawText(text, x, baseline, paintOuter);
            canvas.restore();

            canvas.save();
            canvas.clipRect(0, bandBottom, width, height);
            canvas.drawText(text, x, baseline, paintOuter);
            canvas.restore();
        }

        if (centerLabel && label != null && !label.isEmpty()) {
            String current = itemText(getCurrentItem(), false);
            // The label starts 4 dp after the current item's text; textX has already reserved room
            // for it.
            float x = textX(paintCenter.measureText(current), width) + paintCenter.measureText(current) + 4 * density;
            canvas.drawText(label, x, centerY + baselineShift, paintCenter);
        }
    }

    /**
     * Left edge of a text of the given width, by gravity and x offset. A centered label is kept
     * to the right of the centered text.
     */
    private float textX(float textWidth, int width) {
        float labelWidth = centerLabel && label != null && !label.isEmpty()
                ? paintCenter.measureText(label) + 4 * density : 0;
        // Resolves START and END to LEFT and RIGHT according to the layout direction.
        int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        float x;
        if (horizontal == Gravity.LEFT) {
            x = getPaddingLeft();
        } else if (horizontal == Gravity.RIGHT) {
            x = width - getPaddingRight() - textWidth - labelWidth;
        } else {
            // With centered gravity, the text and the label are centered together as one block.
            x = (width - textWidth - labelWidth) / 2f;
        }
        return x + textXOffset;
    }

    private String itemText(int index, boolean withLabel) {
        // An index out of range, or an empty wheel, gives an empty text.
        Object item = index >= 0 && index < getItemsCount() ? adapter.getItem(index) : null;
        String text;
        if (item == null) {
            text = "";
        } else if (item instanceof IPickerViewData) {
            text = ((IPickerViewData) item).getPickerViewText();
        } else if (item instanceof Integer) {
            // two digits at least, e.g. 09 for hours and minutes
            text = String.format(Locale.getDefault(), "%02d", (Integer) item);
        } else {
            text = item.toString();
        }
        if (text == null) {
            text = "";
        }
        // The label is appended only when asked for, which is when it is not drawn once at the
        // center.
        return withLabel && label != null ? text + label : text;
    }

    private int clampIndex(int index) {
        int count = getItemsCount();
        if (count == 0) {
            // With no items, only a negative index is raised to 0, so an index set before the
            // adapter is kept and clamped later in setAdapter.
            return Math.max(0, index);
        }
        return Math.max(0, Math.min(count - 1, index));
    }
}
