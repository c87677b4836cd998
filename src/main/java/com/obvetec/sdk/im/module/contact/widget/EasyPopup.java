package com.obvetec.sdk.im.module.contact.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.LayoutRes;
import androidx.annotation.StyleRes;

/**
 * A PopupWindow built in a chain: create().setContext().setContentView(layout)...apply(). apply()
 * inflates the layout, builds the window and hands the content view to the OnViewListener. The
 * show methods apply first when the chain did not.
 */
public class EasyPopup {

    /**
     * Vertical placement for showAtAnchorView.
     */
    private static final int VERTICAL_CENTER = 0;
    private static final int VERTICAL_ABOVE = 1;
    private static final int VERTICAL_BELOW = 2;
    private static final int VERTICAL_ALIGN_TOP = 3;
    private static final int VERTICAL_ALIGN_BOTTOM = 4;

    /**
     * Horizontal placement for showAtAnchorView.
     */
    private static final int HORIZONTAL_CENTER = 0;
    private static final int HORIZONTAL_LEFT = 1;
    private static final int HORIZONTAL_RIGHT = 2;
    private static final int HORIZONTAL_ALIGN_LEFT = 3;
    private static final int HORIZONTAL_ALIGN_RIGHT = 4;

    private Context context;
    @LayoutRes
    private int layoutId;
    @StyleRes
    private int animationStyle;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean focusAndOutsideEnable = true;
    private PopupWindow.OnDismissListener onDismissListener;
    private OnViewListener onViewListener;

    private PopupWindow popupWindow;
    private View contentView;

    public interface OnViewListener {
        void initViews(View view, EasyPopup popup);
    }

    public static EasyPopup create() {
        return new EasyPopup();
    }

    public EasyPopup setContext(Context context) {
        this.context = context;
        return this;
    }

    public EasyPopup setContentView(@LayoutRes int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public EasyPopup setAnimationStyle(@StyleRes int animationStyle) {
        this.animationStyle = animationStyle;
        if (popupWindow != null) {
            popupWindow.setAnimationStyle(animationStyle);
        }
        return this;
    }

    public EasyPopup setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        if (popupWindow != null) {
            popupWindow.setOnDismissListener(onDismissListener);
        }
        return this;
    }

    public EasyPopup setOnViewListener(OnViewListener onViewListener) {
        this.onViewListener = onViewListener;
        return this;
    }

    /**
     * When true the popup takes focus and a touch outside it dismisses it.
     */
    public EasyPopup setFocusAndOutsideEnable(boolean enable) {
        this.focusAndOutsideEnable = enable;
        if (popupWindow != null) {
            applyFocus();
        }
        return this;
    }

    public EasyPopup setWidth(int width) {
        this.width = width;
        if (popupWindow != null) {
            popupWindow.setWidth(width);
        }
        return this;
    }

    /**
     * Inflates the content, builds the window and runs the OnViewListener. Calling it again does
     * nothing.
     */
    public EasyPopup apply() {
        if (popupWindow != null) {
            return this;
        }
        if (context == null) {
            throw new IllegalStateException("EasyPopup needs a context");
        }
        contentView = LayoutInflater.from(context).inflate(layoutId, null, false);
        popupWindow = new PopupWindow(contentView, width, height);
        // A background is needed for outside touches to reach the window.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (animationStyle != 0) {
            popupWindow.setAnimationStyle(animationStyle);
        }
        applyFocus();
        if (onDismissListener != null) {
            popupWindow.setOnDismissListener(onDismissListener);
        }
        if (onViewListener != null) {
            onViewListener.initViews(contentView, this);
        }
        return this;
    }

    private void applyFocus() {
        popupWindow.setFocusable(focusAndOutsideEnable);
        popupWindow.setOutsideTouchable(focusAndOutsideEnable);
    }

    /**
     * Shows the popup under the anchor, left edges aligned.
     */
    public void showAsDropDown(View anchor) {
        apply();
        popupWindow.showAsDropDown(anchor);
    }

    /**
     * Shows the popup next to the anchor. vertical is one of the VERTICAL_ constants (2 = below),
     * horizontal one of the HORIZONTAL_ constants (2 = right of the anchor). The system keeps the
     * window on screen.
     */
    public void showAtAnchorView(View anchor, int vertical, int horizontal) {
        apply();
        contentView.measure(measureSpec(width), measureSpec(height));
        int popupWidth = width > 0 ? width : contentView.getMeasuredWidth();
        int popupHeight = height > 0 ? height : contentView.getMeasuredHeight();
        int anchorWidth = anchor.getWidth();
        int anchorHeight = anchor.getHeight();

        int x;
        switch (horizontal) {
            case HORIZONTAL_LEFT:
                x = -popupWidth;
                break;
            case HORIZONTAL_RIGHT:
                x = anchorWidth;
                break;
            case HORIZONTAL_ALIGN_LEFT:
                x = 0;
                break;
            case HORIZONTAL_ALIGN_RIGHT:
                x = anchorWidth - popupWidth;
                break;
            case HORIZONTAL_CENTER:
            default:
                x = (anchorWidth - popupWidth) / 2;
                break;
        }
        // showAsDropDown measures y from the anchor's bottom edge.
        int y;
        switch (vertical) {
            case VERTICAL_ABOVE:
                y = -(anchorHeight + popupHeight);
                break;
            case VERTICAL_BELOW:
                y = 0;
                break;
            case VERTICAL_ALIGN_TOP:
                y = -anchorHeight;
                break;
            case VERTICAL_ALIGN_BOTTOM:
                y = -popupHeight;
                break;
            case VERTICAL_CENTER:
            default:
                y = -(anchorHeight + popupHeight) / 2;
                break;
        }
        popupWindow.showAsDropDown(anchor, x, y, Gravity.NO_GRAVITY);
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private static int measureSpec(int size) {
        if (size > 0) {
            return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        }
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }
}
