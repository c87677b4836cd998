/*
 * Forwards CountDownTimer ticks and the final finish to an OnTimeListener, which must be non-null,
 * and records whether a countdown is running. isCountDown turns true at a tick and false at
 * onFinish; cancel() does not call onFinish, so after a cancel the flag stays true.
 */
package com.obvetec.sdk.base.utils;

import android.os.CountDownTimer;

/**
 * 倒计时控件
 */

public class TimeCount extends CountDownTimer {

    private boolean isCountDown = false;
    OnTimeListener mListener;

    public TimeCount(OnTimeListener listener, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mListener = listener;
    }

    @Override     //计时过程显示
    public void onTick(long millisUntilFinished) {
        isCountDown = true;
        mListener.tick(millisUntilFinished);
    }

    @Override     //计时完毕时触发
    public void onFinish() {
        isCountDown = false;
        mListener.complete();
    }

    public boolean isCountDown() {
        return isCountDown;
    }

    public interface OnTimeListener {
        void tick(long time);

        void complete();
    }

}
