/*
 * Builds the whole view tree in code in the constructor: a full-screen root, a white panel pinned
 * to its bottom, and a 44dp bar inside the panel. A subclass adds its wheels with setWheels and
 * handles confirm in onSubmit. The private showing flag is the only show state. It makes repeated
 * show or dismiss calls no-ops, and the Back handling checks it before acting.
 */
package com.obvetec.sdk.picker.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obvetec.sdk.base.R;
import com.obvetec.sdk.picker.pickerview.configure.PickerOptions;

/**
 * A picker panel at the bottom of the screen over a dimmed background: a top bar with cancel,
 * title and confirm, then the wheels. show() adds it to the decor view, dismiss() removes it; a
 * tap on the dimmed part or Back dismisses it too.
 */
public abstract class BasePickerView {

    protected final PickerOptions options;
    protected final Context context;
    private final FrameLayout rootView;
    private final LinearLayout contentContainer;
    private final TextView tvTitle;
    /**
     * Set only after the root is attached and cleared after removal, so isShowing reflects whether
     * rootView was added by show.
     */
    private boolean showing;

    protected BasePickerView(PickerOptions options) {
        this.options = options;
        this.context = options.context;
        // Converts dp to pixels. At density 2.0 the 16dp button padding is 32px and the 44dp bar
        // is 88px.
        float density = context.getResources().getDisplayMetrics().density;

        rootView = new FrameLayout(context);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Black with alpha 0x60 (96 of 255), so content underneath stays visible through the dim
        // layer.
        rootView.setBackgroundColor(0x60000000);
        // Clickable so a tap on the dim area is consumed here and does not fall through to views
        // below the picker.
        rootView.setClickable(true);
        rootView.setOnClickListener(v -> dismiss());
        // Lets requestFocus in show take focus even in touch mode, which the key listener needs in
        // order to receive Back.
        rootView.setFocusableInTouchMode(true);
        rootView.setOnKeyListener((v, keyCode, event) -> {
            // Other keys, or any key while hidden, are left to other handlers.
            if (keyCode != KeyEvent.KEYCODE_BACK || !showing) {
                return false;
            }
            // Both the down and up events of Back are consumed so neither reaches the activity.
            // Dismissal happens once, on up.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                dismiss();
            }
            return true;
        });

        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setBackgroundColor(Color.WHITE);
        // taps on the panel itself must not reach the dimmed background
        contentContainer.setClickable(true);
        // WRAP_CONTENT height with bottom gravity: the panel grows with the wheels and the dim
        // area fills the rest.
        rootView.addView(contentContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        LinearLayout topBar = new LinearLayout(context);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setBackgroundColor(ContextCompat.getColor(context, R.color.common_bg));
        int padding = (int) (16 * density);

        TextView btnCancel = new TextView(context);
        btnCancel.setText(R.string.pickerview_cancel);
        btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        btnCancel.setTextColor(ContextCompat.getColor(context, R.color.common_font_black_66));
        btnCancel.setGravity(Gravity.CENTER);
        btnCancel.setPadding(padding, 0, padding, 0);
        btnCancel.setOnClickListener(v -> dismiss());

        tvTitle = new TextView(context);
        // The title is taken once from the options. setTitleText changes it later.
        tvTitle.setText(options.titleText);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.titleSize);
        tvTitle.setTextColor(ContextCompat.getColor(context, R.color.common_font_black));
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setMaxLines(1);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);

        TextView btnSubmit = new TextView(context);
        btnSubmit.setText(R.string.pickerview_submit);
        btnSubmit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        btnSubmit.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        btnSubmit.setGravity(Gravity.CENTER);
        btnSubmit.setPadding(padding, 0, padding, 0);
        // The base class does not dismiss on confirm; closing is left to the subclass's onSubmit.
        btnSubmit.setOnClickListener(this::onSubmit);

        topBar.addView(btnCancel, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Weight 1 with zero width gives the title all the space between the two buttons. A long
        // title is cut with an ellipsis.
        topBar.addView(tvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        topBar.addView(btnSubmit, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentContainer.addView(topBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * density)));
    }

    /**
     * Puts the wheels below the top bar.
     */
    protected void setWheels(View wheels) {
        // Each call appends a further child below the earlier ones.
        contentContainer.addView(wheels, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setTitleText(String text) {
        tvTitle.setText(text);
    }

    /**
     * Adds the picker to the decor view (the builder's, else the activity's content view).
     */
    public void show() {
        // Guards against a second addView, which Android rejects for a view that already has a
        // parent.
        if (showing) {
            return;
        }
        ViewGroup decorView = findDecorView();
        if (decorView == null) {
            // Reached when no decor view was set and the context does not lead to an Activity, for
            // example with an application context.
            throw new IllegalStateException("no decor view to show the picker in");
        }
        decorView.addView(rootView);
        showing = true;
        // Focus is needed so the Back key listener on rootView receives events.
        rootView.requestFocus();
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        // Removes the root from whichever group it was actually added to, without looking the
        // decor view up again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        showing = false;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Confirm was tapped.
     */
    protected abstract void onSubmit(View v);

    private ViewGroup findDecorView() {
        if (options.decorView != null) {
            return options.decorView;
        }
        Context c = context;
        // Walks down the wrapper chain. A ContextThemeWrapper around an Activity is unwrapped to
        // that Activity, while an application context reaches a base that is not a wrapper and
        // yields null.
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return ((Activity) c).findViewById(android.R.id.content);
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }
}
