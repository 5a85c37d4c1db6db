/*
 * Seek bar whose touch handling can be switched off with setTouch, which leaves progress changes
 * made in code working.
 */
package com.s.video.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * Seek bar of MyJzvdStd that can be made to ignore touches, so the position cannot be changed by
 * dragging.
 */
public class MyProgressBar extends SeekBar {

    /**
     * Defaults to true, so the bar behaves as a normal seek bar until setTouch(false).
     */
    private boolean touch = true;

    public MyProgressBar(Context context) {
        super(context);
    }

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouch(boolean touch) {
        this.touch = touch;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When touch is false the event never reaches SeekBar and false is returned, so nothing is
        // dragged and the touch is not consumed.
        return touch && super.onTouchEvent(event);
    }
}
