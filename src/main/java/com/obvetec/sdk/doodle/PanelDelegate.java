/*
 * Binds a set of panel views found under a root view and forwards the color picker's events and
 * the brush, mosaic and text button clicks to one OnEventListener. It also controls which tool
 * controls the panel shows. The selected action is not stored as a number: it is read back from
 * whichever action button holds the selected state. setActionSelect switches the picker between
 * color swatches, size dots or neither to match that action. showActionPanel and hideActionPanel
 * post fade runnables on the container after 200 ms, and each cancels the other's pending post so
 * the latest request wins.
 */
package com.obvetec.sdk.doodle;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.obvetec.sdk.base.widget.OnIntervalClickListener;

class PanelDelegate {
    /**
     * getActionSelect returns these values and setActionSelect accepts them; setActionSelect
     * treats any value other than ACTION_BRUSH or ACTION_MOSAIC like ACTION_NONE.
     */
    public static final int ACTION_NONE = -1;
    public static final int ACTION_BRUSH = 0;
    public static final int ACTION_MOSAIC = 1;

    /**
     * Extends the picker's listener so that one object receives the picker's color, undo and size
     * events as well as the three action button clicks.
     */
    public interface OnEventListener extends PickerColorPlaneView.OnEventListener {
        void onBrushButtonClick();

        void onMosaicButtonClick();

        void onTextButtonClick();
    }


    /**
     * Every show and every hide reuses one of these two 150 ms fades. clearAnimation runs before
     * each start, so a new fade replaces one that is still running.
     */
    private final AlphaAnimation mViewShowAnimation;
    private final AlphaAnimation mViewHideAnimation;

    ViewGroup panelContainer;
    final PickerColorPlaneView pickColorPanel;
    final ViewGroup actionPanelView;
    final View mosaicButtonView;
    final View brushButtonView;
    final View textButtonView;
    final View colorSizePanel;
    final View changedSelectColorButtonView;
    final View sizeChangedButton;
    final ImageView selectColorView;

    private boolean isAllowEdit = false;
    /**
     * The action button that currently holds the selected state, or null. getActionSelect derives
     * the action by comparing this reference with the brush and mosaic buttons.
     */
    private View selectActionView;
    private final Runnable hideRunnable;
    private final Runnable showRunnable;

    PanelDelegate(View rootView, OnEventListener onEventListener) {
        panelContainer = rootView.findViewById(R.id.panelContainer);
        pickColorPanel = rootView.findViewById(R.id.pickColorPanel);
        actionPanelView = rootView.findViewById(R.id.actionPanelView);
        mosaicButtonView = rootView.findViewById(R.id.mosaicButtonView);
        brushButtonView = rootView.findViewById(R.id.brushButtonView);
        textButtonView = rootView.findViewById(R.id.textButtonView);
        colorSizePanel = rootView.findViewById(R.id.colorSizePanel);
        changedSelectColorButtonView = rootView.findViewById(R.id.changedSelectColorButtonView);
        sizeChangedButton = rootView.findViewById(R.id.sizeChangedButton);
        selectColorView = rootView.findViewById(R.id.selectColorView);

        //初始化动画
        mViewShowAnimation = new AlphaAnimation(0.0F, 1.0F);
        mViewShowAnimation.setDuration(150);
        mViewHideAnimation = new AlphaAnimation(1.0F, 0.0F);
        mViewHideAnimation.setDuration(150);

        // Returns early when the container is already not visible, so a repeated hide request does
        // not replay the fade.
        hideRunnable = () -> {
            if (panelContainer.getVisibility() != View.VISIBLE) {
                return;
            }
            panelContainer.clearAnimation();
            panelContainer.startAnimation(mViewHideAnimation);
            panelContainer.setVisibility(View.GONE);
        };

        // Returns early when the container is already visible, so a repeated show request does not
        // replay the fade.
        showRunnable = () -> {
            if (panelContainer.getVisibility() == View.VISIBLE) {
                return;
            }
            panelContainer.clearAnimation();
            panelContainer.startAnimation(mViewShowAnimation);
            panelContainer.setVisibility(View.VISIBLE);
        };

        //初始化事件
        pickColorPanel.setOnEventListener(new PickerColorPlaneView.OnEventListener() {
            // Updates the selected-color swatch before forwarding, so the swatch follows the
            // picker even when no listener was given.
            @Override
            public void onColorChanged(int color) {
                setSelectButtonColor(color);
                if (onEventListener != null) {
                    onEventListener.onColorChanged(color);
                }
            }

            @Override
            public void onUndoClick() {
                if (onEventListener != null) {
                    onEventListener.onUndoClick();
                }
            }

            @Override
            public void onSizeTypeChanged(int sizeType) {
                if (onEventListener != null) {
                    onEventListener.onSizeTypeChanged(sizeType);
                }
            }
        });

        brushButtonView.setOnClickListener(v -> {
            if (onEventListener != null) {
                onEventListener.onBrushButtonClick();
            }
        });

        mosaicButtonView.setOnClickListener(v -> {
            if (onEventListener != null) {
                onEventListener.onMosaicButtonClick();
            }
        });

        // Text clicks go through OnIntervalClickListener's doClick, whereas the brush and mosaic
        // buttons use a plain click lambda.
        textButtonView.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                if (onEventListener != null) {
                    onEventListener.onTextButtonClick();
                }
            }
        });

        // The color toggle and the size toggle keep opposite selected states, and each one
        // switches the picker to its own group.
        changedSelectColorButtonView.setOnClickListener(v -> {
            changedSelectColorButtonView.setSelected(true);
            sizeChangedButton.setSelected(false);
            pickColorPanel.showColor();
        });

        sizeChangedButton.setOnClickListener(v -> {
            changedSelectColorButtonView.setSelected(false);
            sizeChangedButton.setSelected(true);
            pickColorPanel.showSizeType();
        });
    }

    /**
     * Builds a new oval GradientDrawable filled with the given color on each call. It runs on
     * every picker color change and whenever brush is selected.
     */
    private void setSelectButtonColor(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setShape(GradientDrawable.OVAL);
        selectColorView.setImageDrawable(drawable);
    }

    /**
     * Edit mode only toggles the action button row. The panel container is shown and hidden
     * separately by showActionPanel and hideActionPanel.
     */
    public void setAllowEdit(boolean allowEdit) {
        this.isAllowEdit = allowEdit;
        this.actionPanelView.setVisibility(allowEdit ? View.VISIBLE : View.GONE);
    }

    public boolean isAllowEdit() {
        return this.isAllowEdit;
    }

    /**
     * Removes both pending runnables before posting. For example, calling show and then hide
     * within 200 ms leaves only the hide to run.
     */
    public void showActionPanel() {
        panelContainer.removeCallbacks(hideRunnable);
        panelContainer.removeCallbacks(showRunnable);
        //支持延迟功能
        panelContainer.postDelayed(showRunnable, 200);
    }

    public void hideActionPanel() {
        panelContainer.removeCallbacks(hideRunnable);
        panelContainer.removeCallbacks(showRunnable);
        panelContainer.postDelayed(hideRunnable, 200);
    }

    /**
     * Moves the selected state from the previous action view to the new one; passing null clears
     * the selection.
     */
    private void setSelectActionView(View actionView) {
        if (selectActionView != null) {
            selectActionView.setSelected(false);
        }
        selectActionView = actionView;
        if (selectActionView != null) {
            selectActionView.setSelected(true);
        }
    }

    public int getActionSelect() {
        if (brushButtonView == selectActionView) {
            return PanelDelegate.ACTION_BRUSH;
        } else if (mosaicButtonView == selectActionView) {
            return PanelDelegate.ACTION_MOSAIC;
        }
        return PanelDelegate.ACTION_NONE;
    }

    /**
     * Returns early when the action already matches, which also keeps the color and size toggles
     * as they are. Brush shows the swatches and the color/size row, selects the color toggle and
     * refreshes the swatch. Mosaic shows only the size dots and hides that row. Any other value
     * clears the selection and hides every picker item, while the picker view itself stays
     * visible.
     */
    public void setActionSelect(int action) {
        if (action == getActionSelect()) {
            return;
        }
        this.pickColorPanel.setVisibility(View.VISIBLE);
        if (action == PanelDelegate.ACTION_BRUSH) {
            setSelectActionView(this.brushButtonView);
            this.pickColorPanel.showColor();
            this.colorSizePanel.setVisibility(View.VISIBLE);
            this.changedSelectColorButtonView.setSelected(true);
            this.sizeChangedButton.setSelected(false);
            setSelectButtonColor(this.pickColorPanel.getSelectColor());
        } else if (action == PanelDelegate.ACTION_MOSAIC) {
            setSelectActionView(this.mosaicButtonView);
            this.pickColorPanel.showSizeType();
            this.colorSizePanel.setVisibility(View.GONE);
        } else {
            setSelectActionView(null);
            this.colorSizePanel.setVisibility(View.GONE);
            this.pickColorPanel.hideAll();
        }
    }
}
