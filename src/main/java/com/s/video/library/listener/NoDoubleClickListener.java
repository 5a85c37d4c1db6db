/*
 * Base listener that passes a click on to onNoDoubleClick only when more than the delay has passed
 * since the last click it let through. The time lives in each instance, so one listener shared by
 * several views also throttles them together.
 */
package com.s.video.library.listener;

import android.view.View;

/**
 * Drops a click that comes within the delay of the last one it let through, so a double tap runs
 * the action once. Each listener keeps its own time, so two views with their own listeners do not
 * block each other.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    private int milliSeconds = 1000;
    /**
     * Starts at 0, so the first click always passes because the current time is far past the
     * delay.
     */
    private long lastClickTime = 0;

    public NoDoubleClickListener() {
    }

    public NoDoubleClickListener(int milliSeconds) {
        this.milliSeconds = milliSeconds;
    }

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // Strictly greater, and a dropped click does not move the time: with the default 1000 ms,
        // clicks at t, t+800 and t+1001 run, drop and run.
        if (currentTime - lastClickTime > milliSeconds) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
