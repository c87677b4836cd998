/*
 * Hosts an image annotation screen: an image loaded from a Uri becomes a DoodleView placed behind
 * the panels, and the callbacks from the panel, the view and the text dialog switch between brush,
 * mosaic and text tools. Tool state is split between the DoodleView (pen, size, color, edit mode,
 * selection) and PanelDelegate's action selection, and selectBrush and selectMosaic keep the two
 * in step. currentDoodleText carries the item being edited from showEditText to onEditTextResult.
 * Both Cancel and Complete just finish the activity.
 */
package com.obvetec.sdk.doodle;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.hzw.doodle.DoodleColor;
import cn.hzw.doodle.DoodlePath;
import cn.hzw.doodle.DoodlePen;
import cn.hzw.doodle.DoodleText;
import cn.hzw.doodle.core.IDoodleSelectableItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.obvetec.sdk.base.widget.OnIntervalClickListener;

public class DoodleActivity extends AppCompatActivity
        implements
        DoodleView.OnEventListener,
        PanelDelegate.OnEventListener,
        DoodleTextDialog.OnDoodleEditTextCallback {

    /**
     * Null until the image has loaded and initDoodleView runs; save, isAllowOperate, isNotOp and
     * selectBrush check for this.
     */
    DoodleView doodleView;
    ViewGroup rootView;

    PanelDelegate panelDelegate;
    /**
     * Created in onDoodleReady; onEditTextResult skips text handling while it is still null.
     */
    private DoodleSizeProvider doodleSizeProvider;

    /**
     * The item handed to the text dialog, or null when the dialog creates new text; cleared once a
     * result is applied.
     */
    private DoodleText currentDoodleText;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initWindow();
        setContentView(R.layout.angelia_doodle_activity_main);
        rootView = findViewById(R.id.rootView);
        // android.R.id.content is the content root, so the panel delegate can reach every view in
        // the layout; this activity receives its events.
        panelDelegate = new PanelDelegate(findViewById(android.R.id.content),this);

        findViewById(R.id.cancelButton).setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                onCancelClick();
            }
        });
        findViewById(R.id.completeButton).setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                onCompleteClick();
            }
        });


    }

    private void initWindow() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // FLAG_FULLSCREEN is added to the existing flags, not written over them.
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        Window window = getWindow();
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        // setNavigationBarColor exists only from API 21 onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.BLACK);
        }
    }


    /**
     * A null uri does nothing, so the doodle view is never created and doodleView stays null.
     */
    protected final void initDoodle(@Nullable Uri uri) {
        if (uri != null) {
            Glide.with(this).asBitmap().load(uri).into(new CustomTarget<Bitmap>() {


                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }

                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                    Point screenPoint =new Point();
                    // The window size is written into screenPoint and caps the decoded size.
                    Windows.getWindowWidthAndHeight(DoodleActivity.this,screenPoint);

                    // The image is loaded a second time at a bounded size: a 4000 by 3000 image on
                    // a 1080 by 2340 window is requested at override(1080, 2340). Only this result
                    // creates the view.
                    Glide.with(DoodleActivity.this)
                            .asBitmap()
                            .load(uri)
                            .apply(new RequestOptions().override(Math.min(resource.getWidth(), screenPoint.x), Math.min(resource.getHeight(), screenPoint.y)))
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    initView(resource);
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });
                }
            });
        }
    }

    private void initView(Bitmap resource) {
        initDoodleView(resource);
    }

    void initDoodleView(Bitmap bitmap) {
        doodleView = DoodleView.create(this, bitmap, this);
        // 0 is ConstraintLayout's parent id, so width 0 with start and end constraints stretches
        // the view across the parent, and the vertical constraints centre its wrapped height.
        ConstraintLayout.LayoutParams param = new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.topToTop = 0;
        param.startToStart = 0;
        param.endToEnd = 0;
        param.bottomToBottom = 0;
        // Index 0 places the view first among the children, so views that come after it in the
        // layout draw on top.
        rootView.addView(doodleView, 0, param);

        panelDelegate.setAllowEdit(true);
        panelDelegate.showActionPanel();
        // Panels hide while a finger is down and come back on up or cancel; returning false leaves
        // the event to the view's own handling.
        doodleView.setOnTouchListener((v, event) -> {
            // Masking strips the pointer index, so multi-touch events still match these base
            // actions.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    panelDelegate.hideActionPanel();
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    panelDelegate.showActionPanel();
                    break;
            }
            return false;
        });

    }




    @Override
    public void onDoodleReady() {


        // The size provider exists only from here on, and every tool switch that reads a line or
        // text size needs it.
        doodleSizeProvider = new DoodleSizeProvider(doodleView);
        doodleView.setPen(DoodlePen.BRUSH);
        doodleView.setSize(doodleSizeProvider.getLineSize());
        doodleView.setColor(new DoodleColor(panelDelegate.pickColorPanel.getSelectColor())); // 初始画笔颜色
        doodleView.setEditMode(true);

        panelDelegate.setAllowEdit(true);
        panelDelegate.showActionPanel();
    }

    @Override
    public void onDoodleSpaceTap() {
        // A tap on empty canvas drops any selection.
        if (doodleView.getSelectedItem() != null) {
            doodleView.setSelectedItem(null);
        }
    }

    @Override
    public void onDoodleItemTap(IDoodleSelectableItem item) {
        // Tapping an item that is already selected changes nothing.
        if (!item.isSelected()) {
            doodleView.setSelectedItem(item);
            doodleView.setEditMode(true);
        }
    }

    @Override
    public void onDoodleTextDoubleTap(DoodleText item) {
        if (!item.isSelected()) {
            doodleView.setSelectedItem(item);
        }
        // Edit mode is set even if the item was already selected, and the editor always opens.
        doodleView.setEditMode(true);
        showEditText(item);
    }

    public void onCancelClick() {
        finish();
    }

    public void onCompleteClick() {
        finish();
    }

    private void showEditText(DoodleText item) {
        currentDoodleText = item;

        DoodleTextDialog dialog = new DoodleTextDialog();
        Bundle arguments = new Bundle();
        // isEdit tells the dialog whether it edits existing text; new text starts from an empty
        // string.
        arguments.putBoolean("isEdit", item != null);
        arguments.putString("text", item == null ? "" : item.getText());
        // Shown under its class name, so a text dialog already open under that tag is dismissed
        // first.
        DialogFragmentUtils.showDialog(
                getSupportFragmentManager(),
                dialog,
                arguments,
                DoodleTextDialog.class.getCanonicalName());
    }







    protected void save() {
        // Skipped until the view exists.
        if (doodleView != null) {
            doodleView.save();
        }
    }
    protected boolean isAllowOperate() {
        return doodleView != null;
    }
    protected boolean isNotOp() {
        // True when there is no view yet or the view holds no items.
        return doodleView == null || doodleView.getAllItem().isEmpty();
    }
    @Override
    public void onShow(DialogInterface dialog) {
        // Hides the action panel when the dialog reports it is shown.
        if (panelDelegate != null) {
            panelDelegate.hideActionPanel();
        }
    }

    @Override
    public void onEditTextResult(boolean cancelEdit, boolean delete, boolean isEdit, String text, int color) {
        // The panel container is made visible for every result, including a cancel.
        panelDelegate.panelContainer.setVisibility(View.VISIBLE);
        DoodleText doodleText = null;
        // A cancelled edit takes the else branch: the pending item is cleared and the brush is
        // restored.
        if (!cancelEdit && doodleSizeProvider != null) {
            // Delete removes the edited item, if there is one, and always returns to the brush.
            if (delete) {
                if (currentDoodleText != null) {
                    doodleView.removeItem(currentDoodleText);
                    doodleView.setEditMode(false);
                    doodleView.setSelectedItem(null);
                }
                selectBrush();

            } else {
                if (isEdit) {
                    if (currentDoodleText != null) {
                        doodleText = currentDoodleText;
                        // Editing text down to blank removes the item instead of keeping an empty
                        // label.
                        if (!Strings.isNullOrBlank(text)) {
                            doodleText.setText(text);
                            doodleText.setColor(new DoodleColor(color));
                        } else {
                            doodleView.removeItem(doodleText);
                            doodleText = null;
                        }
                    }
                } else {
                    // New text goes at the root view's centre, converted to doodle coordinates by
                    // toX and toY; blank new text adds nothing.
                    if (!Strings.isNullOrBlank(text)) {
                        doodleText = new DefaultDoodleText(
                                doodleView,
                                text, doodleSizeProvider.getTextSize(),
                                new DoodleColor(color),
                                doodleView.toX(rootView.getMeasuredWidth() / 2f),
                                doodleView.toY(rootView.getMeasuredHeight() / 2f));
                        doodleView.addItem(doodleText);
                    }
                }
                // A text item that remains becomes selected with the text pen, the text size and a
                // copy of its color; otherwise the selection is cleared and the brush is restored.
                if (doodleText != null) {
                    doodleView.setPen(DoodlePen.TEXT);
                    doodleView.setSize(doodleSizeProvider.getTextSize());
                    doodleView.setColor(doodleText.getColor().copy());
                    doodleView.setSelectedItem(doodleText);
                    doodleView.setEditMode(true);
                } else {
                    doodleView.setSelectedItem(null);
                    selectBrush();
                }

                // Cleared on every non-cancelled path, so the next dialog starts with no pending
                // item.
                currentDoodleText = null;
            }

        } else {
            currentDoodleText = null;
            selectBrush();
        }
    }

    @Override
    public void onTextButtonClick() {
        showEditText(null);
    }


    @Override
    public void onBrushButtonClick() {
        // Tapping the active tool again clears the selection and turns edit mode on.
        if (panelDelegate.getActionSelect() != PanelDelegate.ACTION_BRUSH) {
            selectBrush();
        } else {
            panelDelegate.setActionSelect(PanelDelegate.ACTION_NONE);
            doodleView.setEditMode(true);
        }
    }

    private void selectBrush() {
        if (doodleView == null) {
            return;
        }
        // The selection is dropped before the pen changes.
        if (doodleView.getSelectedItem() != null) {
            doodleView.setSelectedItem(null);
        }
        panelDelegate.setActionSelect(PanelDelegate.ACTION_BRUSH);
        // The color comes back from the colour panel, so a text or mosaic color does not carry
        // over.
        doodleView.setColor(new DoodleColor(panelDelegate.pickColorPanel.getSelectColor()));
        doodleView.setPen(DoodlePen.BRUSH);
        doodleView.setSize(doodleSizeProvider.getLineSize());
        // Drawing tools turn edit mode off; the text pen and tool deselection turn it on.
        doodleView.setEditMode(false);
    }

    private void selectMosaic() {
        if (doodleView == null) {
            return;
        }
        if (doodleView.getSelectedItem() != null) {
            doodleView.setSelectedItem(null);
        }
        panelDelegate.setActionSelect(PanelDelegate.ACTION_MOSAIC);
        doodleView.setPen(DoodlePen.MOSAIC);
        // The mosaic color is built from the view by DoodlePath.getMosaicColor with 20 as its
        // argument, and the colour panel is not used.
        doodleView.setColor(DoodlePath.getMosaicColor(doodleView, 20));
        doodleView.setSize(doodleSizeProvider.getLineSize());
        doodleView.setEditMode(false);
    }

    @Override
    public void onMosaicButtonClick() {
        // Mosaic toggles the same way as the brush: tapping it while it is active clears the
        // action and turns edit mode on.
        if (panelDelegate.getActionSelect() != PanelDelegate.ACTION_MOSAIC) {
            selectMosaic();
        } else {
            panelDelegate.setActionSelect(PanelDelegate.ACTION_NONE);
            doodleView.setEditMode(true);
        }
    }

    @Override
    public void onColorChanged(int color) {
        // Applies to whatever pen is active and leaves the action selection as it is.
        doodleView.setColor(new DoodleColor(color));
    }

    @Override
    public void onUndoClick() {
        // If undo leaves the view in edit mode with the text pen, the pen goes back to the drawing
        // tool the panel still shows; with no tool selected, nothing changes.
        doodleView.undo();
        if (doodleView.isEditMode() && doodleView.getPen() == DoodlePen.TEXT) {
            int actionSelect = panelDelegate.getActionSelect();
            if (actionSelect == PanelDelegate.ACTION_BRUSH) {
                selectBrush();
            } else if (actionSelect == PanelDelegate.ACTION_MOSAIC) {
                selectMosaic();
            }
        }
    }


    @Override
    public void onSizeTypeChanged(int typeOfSize) {
        // The new type is stored first, so the line size read next reflects it.
        doodleSizeProvider.updateLineSizeType(typeOfSize);
        doodleView.setSize(doodleSizeProvider.getLineSize());
    }

    @Override
    public void onOutputDoodle(Bitmap bitmap) {

    }


}
