/*
 * Countdown timer that forwards each tick and the final completion to one OnTimeListener. It also
 * records whether a countdown is currently under way.
 */
package com.obvetec.school.base.other;

import android.os.CountDownTimer;

/**
 * @Description: 时间倒计时
 */
public class TimeCount extends CountDownTimer {

    OnTimeListener mListener;
    /**
     * Becomes true only after onTick has run and false again in onFinish, so it reads false
     * between construction and the first tick.
     */
    private boolean isCountDown = false;

    public TimeCount(OnTimeListener mListener, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mListener = mListener;
    }

    @Override
    public void onFinish() {
        isCountDown = false;
        // mListener is used without a null check, so the listener passed to the constructor must
        // be non-null.
        mListener.complete();
    }

    public boolean isCountDown() {
        return isCountDown;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        isCountDown = true;
        mListener.tick(millisUntilFinished);
    }

    public interface OnTimeListener {
        public void complete();

        public void tick(long millisUntilFinished);
    }
}
