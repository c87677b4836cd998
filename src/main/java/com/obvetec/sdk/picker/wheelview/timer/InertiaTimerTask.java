/*
 * Runs as a repeated timer task that scrolls a WheelView with a decaying velocity. Each run moves
 * totalScrollY by velocity/100, lowers the speed by 20 toward zero, and posts message 1000 to the
 * view's handler. Once the speed is at most 20, it cancels the view's future and posts message
 * 2000 instead. When the wheel does not loop, it bounces back at the first or last item.
 */
package com.obvetec.sdk.picker.wheelview.timer;

import com.obvetec.sdk.picker.wheelview.view.WheelView;

import java.util.TimerTask;

/**
 * 惯性滚动任务
 */
public final class InertiaTimerTask extends TimerTask {


    private final float mFirstVelocityY;

    private float mCurrentVelocityY;

    private final WheelView mWheelView;

    public InertiaTimerTask(WheelView wheelView, float velocityY) {

        super();
        this.mWheelView = wheelView;
        this.mFirstVelocityY = velocityY;
        // Integer.MAX_VALUE marks that the starting speed has not yet been taken from the given
        // velocity.
        this.mCurrentVelocityY = Integer.MAX_VALUE;
    }

    @Override
    public final void run() {

        if (mCurrentVelocityY == Integer.MAX_VALUE) {

            if (Math.abs(mFirstVelocityY) > 2000F) {

                mCurrentVelocityY = mFirstVelocityY > 0 ? 2000F : -2000F;

            } else {

                mCurrentVelocityY = mFirstVelocityY;
            }
        }

        // For example, a velocity of 2000 stays at 2000, moves 20 per run, and stops on the 100th
        // run.
        if (Math.abs(mCurrentVelocityY) >= 0F && Math.abs(mCurrentVelocityY) <= 20F) {

            mWheelView.cancelFuture();
            mWheelView.getHandler().sendEmptyMessage(2000);
            return;
        }

        int dy = (int) (mCurrentVelocityY / 100F);

        mWheelView.setTotalScrollY(mWheelView.getTotalScrollY() - dy);

        if (!mWheelView.isLoop()) {

            float itemHeight = mWheelView.getItemHeight();

            float top = -mWheelView.getInitPosition() * itemHeight;

            float bottom = (mWheelView.getItemsCount() - 1 - mWheelView.getInitPosition()) * itemHeight;

            if (((double) mWheelView.getTotalScrollY()) - itemHeight * 0.25 < top) {

                top = mWheelView.getTotalScrollY() + dy;

            } else if (((double) mWheelView.getTotalScrollY()) + itemHeight * 0.25 > bottom) {

                bottom = mWheelView.getTotalScrollY() + dy;
            }

            // Within a quarter item of an edge, top or bottom is set to the position before this
            // step, so a step past it is undone. The velocity of 40 drops to 20 below, which ends
            // the scroll on the next run.
            if (mWheelView.getTotalScrollY() <= top) {

                mCurrentVelocityY = 40F;

                mWheelView.setTotalScrollY((int) top);

            } else if (mWheelView.getTotalScrollY() >= bottom) {

                mWheelView.setTotalScrollY((int) bottom);

                mCurrentVelocityY = -40F;
            }
        }

        if (mCurrentVelocityY < 0F) {

            mCurrentVelocityY += 20F;

        } else {

            mCurrentVelocityY -= 20F;
        }

        mWheelView.getHandler().sendEmptyMessage(1000);
    }
}
