/*
 * ViewPager2 page transformer that sets each page's scale, sideways shift and alpha from its
 * offset to the centre. Pages more than one page away are hidden; the others are scaled by one
 * minus the offset, never below MIN_SCALE, and faded in step with that scale.
 */
package com.s.video.library.transformer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Pages shrink and fade as they move away from the centre: the one in view is full size, a page
 * one width away is at 85% size and half faded.
 */
public class ZoomOutTransformer implements ViewPager2.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(@NonNull View page, float position) {
        int pageWidth = page.getWidth();
        int pageHeight = page.getHeight();
        // Out of range, only alpha is set; scale and translation keep their last values until the
        // page comes back into range.
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
        } else {
            // An offset of 0.1 gives a scale of 0.9, and any offset of 0.15 or more gives 0.85.
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            // For a 1000x2000 page at scale 0.9, horzMargin is 50 and vertMargin is 100, so the
            // shift is 50 - 100/2 = 0 on either side.
            if (position < 0) {
                page.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                page.setTranslationX(-horzMargin + vertMargin / 2);
            }
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
            // Alpha rises linearly with scale, from 0.5 at 0.85 to 1 at 1.0; at 0.9 it is 0.5 +
            // 0.05/0.15 × 0.5 ≈ 0.67.
            page.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        }
    }
}
