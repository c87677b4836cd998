/*
 * Round floating button that handles touches itself. On down it records the finger's raw screen
 * position and its own x and y. On move it becomes a drag once past the touch slop and follows the
 * finger, clamped inside its parent. On up it either clicks or slides to the nearer side edge. Raw
 * coordinates are used because the view moves under the finger, which would skew view-relative
 * ones. The default layout params assume a FrameLayout parent.
 */
package com.obvetec.school.module.work_study.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.obvetec.school.R;
import com.obvetec.sdk.base.utils.Dimens;

/**
 * Round "post" button that floats over a screen: made in code and added to the screen's root, it
 * starts at the bottom right, can be dragged anywhere inside its parent and, once let go, slides
 * to the nearer side edge. A touch that does not drag is a click.
 */
public class DragFloatActionButton extends AppCompatImageView {

    private static final int SIZE_DP = 52;
    private static final int MARGIN_DP = 16;
    private static final int BOTTOM_MARGIN_DP = 80;

    /**
     * Distance in px the finger must travel before a touch counts as a drag, so small jitter still
     * clicks.
     */
    private final int mTouchSlop;
    private float mDownRawX, mDownRawY;
    /**
     * Each move is measured from these down-time values rather than from the previous event, so
     * rounding does not build up.
     */
    private float mStartX, mStartY;
    private boolean mDragging;

    public DragFloatActionButton(Context context) {
        this(context, null);
    }

    public DragFloatActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragFloatActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        setBackground(background);
        setImageResource(R.mipmap.ic_add);
        setScaleType(ScaleType.CENTER_INSIDE);
        int padding = Dimens.dpToPx(context, 14);
        setPadding(padding, padding, padding, padding);
        setElevation(Dimens.dpToPx(context, 4));
        setClickable(true);
        // Used when the caller adds the button without layout params.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Dimens.dpToPx(context, SIZE_DP),
                Dimens.dpToPx(context, SIZE_DP), Gravity.BOTTOM | Gravity.END);
        params.rightMargin = Dimens.dpToPx(context, MARGIN_DP);
        params.bottomMargin = Dimens.dpToPx(context, BOTTOM_MARGIN_DP);
        setLayoutParams(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The parent is null while the view is detached; each branch that needs the parent's size
        // checks for that.
        View parent = (View) getParent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mStartX = getX();
                mStartY = getY();
                mDragging = false;
                // The pressed look shows at once and is cleared once the touch turns into a drag.
                setPressed(true);
                // Consuming the down event is needed to receive the rest of the gesture.
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - mDownRawX;
                float dy = event.getRawY() - mDownRawY;
                // Example: with a 24px slop, a finger moved 15 right and 20 down is 25px away, so
                // the drag starts.
                if (!mDragging && Math.hypot(dx, dy) > mTouchSlop) {
                    mDragging = true;
                    setPressed(false);
                    if (parent != null && parent.getParent() != null) {
                        // Asks the views above the parent not to take over the gesture while
                        // dragging.
                        parent.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mDragging && parent != null) {
                    // Example: in a 1080px wide parent, a 156px button gets x between 0 and 924,
                    // so it stays whole inside.
                    setX(Math.max(0, Math.min(parent.getWidth() - getWidth(), mStartX + dx)));
                    setY(Math.max(0, Math.min(parent.getHeight() - getHeight(), mStartY + dy)));
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                setPressed(false);
                if (!mDragging) {
                    // Reached only when the touch never passed the slop; performClick fires the
                    // click listener.
                    performClick();
                } else if (parent != null) {
                    // Slide to the nearer side edge, keeping the margin.
                    int margin = Dimens.dpToPx(getContext(), MARGIN_DP);
                    // Compares the button's centre with the parent's centre; a centre exactly in
                    // the middle goes right.
                    boolean toLeft = getX() + getWidth() / 2f < parent.getWidth() / 2f;
                    float targetX = toLeft ? margin : parent.getWidth() - getWidth() - margin;
                    // Only x is animated; y stays where the finger left it.
                    animate().x(targetX).setDuration(200).start();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                // A cancelled touch never clicks, and the button stays where the drag left it.
                return true;
            default:
                // Any other action falls back to the default handling.
                return super.onTouchEvent(event);
        }
    }
}
