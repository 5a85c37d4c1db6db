/*
 * Measures as a square whose side follows the width the parent allows.
 */
package com.s.video.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view as high as it is wide, for the cells of the photo grid.
 */
public class ConstrainImageView extends ImageView {

    public ConstrainImageView(Context context) {
        super(context);
    }

    public ConstrainImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both, so under an exact width the height gets the same
        // exact size.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
