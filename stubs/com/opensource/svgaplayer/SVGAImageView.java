package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for SVGAImageView of SVGAPlayer (JitPack only). The SVGA renderer is not rebuilt:
 * startAnimation plays the SVGADrawable's entity once for its length, frame by frame on the main
 * thread, reporting each frame to the callback's onStep and the end to onFinished. Nothing is
 * drawn. Playback stops when the view leaves its window.
 */
public class SVGAImageView extends ImageView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SVGACallback callback;
    private Runnable nextFrame;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public void startAnimation() {
        stopFrames();
        Drawable drawable = getDrawable();
        if (!(drawable instanceof SVGADrawable)) {
            return;
        }
        SVGAVideoEntity videoItem = ((SVGADrawable) drawable).getVideoItem();
        final int frames = videoItem.getFrames();
        final long frameMillis = 1000L / videoItem.getFps();
        nextFrame = new Runnable() {
            private int frame;

            @Override
            public void run() {
                if (frame < frames) {
                    if (callback != null) {
                        callback.onStep(frame, (frame + 1) / (double) frames);
                    }
                    frame++;
                    handler.postDelayed(this, frameMillis);
                } else {
                    nextFrame = null;
                    if (callback != null) {
                        callback.onFinished();
                    }
                }
            }
        };
        handler.post(nextFrame);
    }

    private void stopFrames() {
        if (nextFrame != null) {
            handler.removeCallbacks(nextFrame);
            nextFrame = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopFrames();
        super.onDetachedFromWindow();
    }
}
