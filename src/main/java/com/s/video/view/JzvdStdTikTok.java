/*
 * Player view whose gesture detector is swapped for one built in initGesture, which both
 * constructors call after the player has set itself up. Double taps go to an optional listener,
 * and single taps run the player's controls toggle.
 */
package com.s.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import cn.jzvd.JzvdStd;

/**
 * JzvdStd player of the short-video feed. A double tap on the picture goes to the
 * OnDoubleClickListener (a like) instead of pausing; a single tap still shows or hides the
 * controls.
 */
public class JzvdStdTikTok extends JzvdStd {

    private OnDoubleClickListener onDoubleClickListener;

    public JzvdStdTikTok(Context context) {
        super(context);
        initGesture(context);
    }

    public JzvdStdTikTok(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGesture(context);
    }

    public void setOnDoubleClickListener(OnDoubleClickListener onDoubleClickListener) {
        this.onDoubleClickListener = onDoubleClickListener;
    }

    private void initGesture(Context context) {
        // This replaces the gestureDetector field of JzvdStd, so the player's own touch handling
        // feeds these callbacks.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (onDoubleClickListener != null) {
                    onDoubleClickListener.onDoubleClick(e);
                }
                // True is returned even with no listener, so a double tap is always consumed and
                // never pauses the video.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // While a drag is changing position or volume, a tap does not toggle the controls.
                if (!mChangePosition && !mChangeVolume) {
                    onClickUiToggle();
                }
                return true;
            }
        });
    }

    public interface OnDoubleClickListener {
        void onDoubleClick(MotionEvent event);
    }
}
