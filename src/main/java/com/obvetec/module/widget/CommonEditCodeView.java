/*
 * Builds its two children in code: a single-line edit text that takes all the width left over, and
 * a wrap-content button. readSeconds and the listener share the timeCount field. readSeconds
 * cancels any running TimeCount, disables the button and starts a new one. Each tick rewrites the
 * button label with the seconds left, and complete clears the field and restores both the label
 * and tapping. releaseTimeCount cancels the current countdown and drops it.
 */
package com.obvetec.module.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetec.sdk.base.utils.TimeCount;

/**
 * A verification-code input: an edit text (id et_code) and a "send code" button (id
 * tv_send_code). readSeconds() starts a 60 s countdown on the button, during which it shows
 * the seconds left and cannot be tapped.
 */
public class CommonEditCodeView extends LinearLayout {

    private static final long COUNTDOWN_MILLIS = 60 * 1000;
    private static final long COUNTDOWN_INTERVAL = 1000;

    private final EditText etCode;
    private final TextView tvCodeSend;
    private TimeCount timeCount;

    private final TimeCount.OnTimeListener countdownListener = new TimeCount.OnTimeListener() {
        @Override
        public void tick(long time) {
            tvCodeSend.setEnabled(false);
            // Rounds up to whole seconds: 59001 gives (59001 + 999) / 1000 = 60 and 500 gives 1,
            // so any part of a second still left counts as one.
            int seconds = (int) ((time + COUNTDOWN_INTERVAL - 1) / COUNTDOWN_INTERVAL);
            tvCodeSend.setText(getResources().getString(R.string.common_edit_code_countdown, seconds));
        }

        @Override
        public void complete() {
            // Dropped first, so a later releaseTimeCount finds nothing to cancel.
            timeCount = null;
            tvCodeSend.setText(R.string.send_code);
            tvCodeSend.setEnabled(true);
        }
    };

    public CommonEditCodeView(Context context) {
        this(context, null);
    }

    public CommonEditCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonEditCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;

        etCode = new EditText(context);
        etCode.setId(R.id.et_code);
        etCode.setHint(R.string.common_edit_code_hint);
        etCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        etCode.setSingleLine(true);
        etCode.setBackgroundColor(Color.TRANSPARENT);
        // Width 0 with weight 1 gives the edit text all the row width the button does not use.
        addView(etCode, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        tvCodeSend = new TextView(context);
        tvCodeSend.setId(R.id.tv_send_code);
        tvCodeSend.setText(R.string.send_code);
        tvCodeSend.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvCodeSend.setTextColor(Color.WHITE);
        tvCodeSend.setGravity(Gravity.CENTER);
        tvCodeSend.setBackgroundResource(R.drawable.selector_login_bnt);
        // Converts dp to pixels and truncates, e.g. density 2.75 gives 33 px horizontal and 16 px
        // vertical.
        int horizontal = (int) (12 * density);
        int vertical = (int) (6 * density);
        tvCodeSend.setPadding(horizontal, vertical, horizontal, vertical);
        addView(tvCodeSend, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEtCode() {
        return etCode;
    }

    public TextView getTvCodeSend() {
        return tvCodeSend;
    }

    /**
     * Starts (or restarts) the countdown after a code was sent.
     */
    public void readSeconds() {
        // Cancels a countdown that is still running, so two timers never write to the same button.
        releaseTimeCount();
        // Disabled at once instead of waiting for the first tick.
        tvCodeSend.setEnabled(false);
        timeCount = new TimeCount(countdownListener, COUNTDOWN_MILLIS, COUNTDOWN_INTERVAL);
        timeCount.start();
    }

    /**
     * Stops the countdown, e.g. when the screen goes away.
     */
    public void releaseTimeCount() {
        if (timeCount != null) {
            timeCount.cancel();
            timeCount = null;
        }
    }
}
