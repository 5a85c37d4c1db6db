/*
 * Runs a fling on a WheelView as repeated timer ticks. Each tick moves the scroll offset by a
 * hundredth of the current velocity, slows it by 20 and asks the wheel's handler to redraw. Once
 * the speed is 20 or below, it cancels the scheduled task and asks for a snap to the nearest item.
 */
package com.s.video.library.controls.date;

import java.util.TimerTask;

public final class InertiaTimerTask extends TimerTask{

    private final WheelView mWheelView;
    private float mCurrentVelocityY;
    private final float mFirstVelocityY;

    public InertiaTimerTask(WheelView mWheelView, float velocityY) {
        super();
        this.mWheelView = mWheelView;
        this.mFirstVelocityY = velocityY;
        // Integer.MAX_VALUE marks that the first tick has not run yet.
        this.mCurrentVelocityY = Integer.MAX_VALUE;
    }

    @Override
    public final void run() {
        if (mCurrentVelocityY == Integer.MAX_VALUE) {
            // The starting speed is capped at 2000 either way; 3000 becomes 2000, a step of 20
            // pixels, and losing 20 per tick it takes 99 ticks to reach the stop branch.
            if (Math.abs(mFirstVelocityY) > 2000F) {
                mCurrentVelocityY = mFirstVelocityY > 0 ? 2000 : -2000;
            } else {
                mCurrentVelocityY = mFirstVelocityY;
            }
        }
        if (!(Math.abs(mCurrentVelocityY) >= 0.0f && Math.abs(mCurrentVelocityY) <= 20f)) {
            int step = (int) (mCurrentVelocityY / 100f);
            mWheelView.setTotalScrollY(mWheelView.getTotalScrollY() - step);
            if (!mWheelView.isLoop()) {
                float itemHeight = mWheelView.getItemHeight();
                float top = (float) (-mWheelView.getInitPosition()) * itemHeight;
                float bottom = (float) (mWheelView.getItemsCount() - 1 - mWheelView.getInitPosition()) * itemHeight;
                // On a non-looping wheel the bounds are the first and last items relative to the
                // start position. Within a quarter item of an end, that bound becomes the offset
                // before this step.
                if ((double) mWheelView.getTotalScrollY() - itemHeight * 0.25 < top) {
                    top = mWheelView.getTotalScrollY() + step;
                } else if ((double) mWheelView.getTotalScrollY() + itemHeight * 0.25 > bottom) {
                    bottom = mWheelView.getTotalScrollY() + step;
                }

                // Hitting a bound pins the offset and sets speed 40 (or -40), which makes
                // zero-pixel steps and decays to 20, so the next tick stops the fling.
                if (mWheelView.getTotalScrollY() <= top) {
                    mCurrentVelocityY = 40f;
                    mWheelView.setTotalScrollY((int) top);
                } else if (mWheelView.getTotalScrollY() >= bottom) {
                    mWheelView.setTotalScrollY((int) bottom);
                    mCurrentVelocityY = -40f;
                }
            }
            if (mCurrentVelocityY < 0.0f) {
                mCurrentVelocityY += 20f;
            } else {
                mCurrentVelocityY -= 20f;
            }
            // redraw the wheel
            mWheelView.getHandler().sendEmptyMessage(1000);
        } else {
            mWheelView.cancelFuture();
            // velocity exhausted, snap to the nearest item
            mWheelView.getHandler().sendEmptyMessage(2000);
        }
    }

}
