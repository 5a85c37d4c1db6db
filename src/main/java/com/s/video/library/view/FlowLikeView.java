/*
 * Adds an ImageView per like, pinned to the bottom centre, and drives it with its own
 * ValueAnimator whose 0 to 1 value sets translation, scale and alpha on every frame. Several
 * hearts can be in flight at once, each with its own drift. Each animation end removes its own
 * heart, so the child count tells when the last one has finished.
 */
package com.s.video.library.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.s.video.library.R;

import java.util.Random;

/**
 * Like animation: each addLikeView sends one heart up from the bottom centre, drifting sideways,
 * growing and fading out, and removes it at the end. A view given a content group with
 * setContentVg takes itself out of that group once its last heart is gone.
 */
public class FlowLikeView extends RelativeLayout {

    /**
     * Time in milliseconds for one heart to rise from bottom to top.
     */
    private static final long DURATION = 1500;

    private final Random random = new Random();
    private ViewGroup contentVg;

    public FlowLikeView(Context context) {
        super(context);
    }

    public FlowLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentVg(ViewGroup contentVg) {
        this.contentVg = contentVg;
    }

    public void addLikeView() {
        final ImageView likeView = new ImageView(getContext());
        likeView.setImageResource(R.mipmap.videochat_like_selected);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_HORIZONTAL);
        params.addRule(ALIGN_PARENT_BOTTOM);
        addView(likeView, params);

        // Sideways drift of up to a quarter of the width to either side.
        final float drift = (random.nextFloat() - 0.5f) / 2f;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        // The decelerate curve makes the heart fast at first and slow near the top; the animated
        // value is already eased, so all five properties follow that curve.
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                // Read every frame, so the path follows the layout if its size changes in flight;
                // before the heart is measured its height is 0 and it rises the full height.
                float rise = getHeight() - likeView.getHeight();
                likeView.setTranslationY(-rise * fraction);
                // With drift -0.2 and a 400px wide view, the heart ends 80px to the left of
                // centre.
                likeView.setTranslationX(drift * getWidth() * fraction);
                // Scale grows from 0.6 to 1.0 as alpha falls from 1 to 0, so at value 0.5 the
                // heart is at 0.8 size and half visible.
                likeView.setScaleX(0.6f + 0.4f * fraction);
                likeView.setScaleY(0.6f + 0.4f * fraction);
                likeView.setAlpha(1f - fraction);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(likeView);
                // Checked after the removal, so with two hearts in flight only the one that ends
                // last removes the view.
                if (contentVg != null && getChildCount() == 0) {
                    contentVg.removeView(FlowLikeView.this);
                }
            }
        });
        animator.start();
    }
}
