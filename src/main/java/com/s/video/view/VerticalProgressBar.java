/*
 * A ProgressBar drawn vertically, filling from the bottom up. It reports swapped width and height
 * to the parent class and rotates the canvas before the parent draws, so the parent's horizontal
 * bar lands upright inside this view.
 */
package com.s.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class VerticalProgressBar extends ProgressBar {
    public VerticalProgressBar(Context context) {
        super(context);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Swapping the sizes makes the parent lay out its bar with a length equal to this view's
        // height and a thickness equal to its width.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onDraw(Canvas c) {
        // After rotate(-90) and translate(-h, 0), a point (x, y) is drawn at (y, h - x). So x = 0
        // maps to the bottom edge and x = h to the top, which makes progress grow upward.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }
}
