/*
 * Full-screen, dialog-styled player for a sent-gift animation. The launching intent carries a
 * SendGiftInfo whose code picks a bundled SVGA asset; the parser decodes it through a completion
 * callback, and the image view plays it. Closing is driven by the animation and parser callbacks
 * rather than by the user.
 */
package com.s.video.bloomer;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.s.video.entity.SendGiftInfo;
import com.s.video.library.activity.BaseActivity;

public class GiftPlayActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarStyle(true);
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_gift_play);

        activityDialogStyle();
        return true;
    }

    //Activity显示在屏幕中间并占满屏幕
    private void activityDialogStyle() {
        //设置对话框大小
        super.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //设置显示的位置
        super.getWindow().setGravity(Gravity.CENTER);
        // Outside touches and back presses are ignored, so the screen closes only through the
        // animation's onFinished, or when the animation cannot be decoded.
        setFinishOnTouchOutside(false);
    }

    /**
     * Back presses do nothing while the gift plays.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void initViews() {
        Intent intent = super.getIntent();
        // The extra "sendGiftInfo" must be present, because its code is read below without a null
        // check.
        SendGiftInfo giftInfo = (SendGiftInfo) intent.getSerializableExtra("sendGiftInfo");
        SVGAImageView svgaImageView = super.findViewById(R.id.activity_gift_play_svg_iv);
        // Of the four playback callbacks, only onFinished acts.
        svgaImageView.setCallback(new SVGACallback() {
            @Override
            public void onPause() {

            }

            @Override
            public void onFinished() {
                // Calls the inherited back handling directly, skipping this class's empty
                // onBackPressed, so the finished animation closes the screen.
                GiftPlayActivity.super.onBackPressed();
            }

            @Override
            public void onRepeat() {

            }

            @Override
            public void onStep(int frame, double percentage) {

            }
        });
        // Code 1 plays rose.svga and code 2 plays Sweet Kiss.svga; any other code loads nothing.
        if (giftInfo.getCode() == 1) {
            SVGAParser parser = new SVGAParser(this);
            parser.decodeFromSVGAFileCacheKey("rose.svga", new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    // The decoded entity is wrapped in a drawable and played at once.
                    SVGADrawable drawable = new SVGADrawable(videoItem);
                    svgaImageView.setImageDrawable(drawable);
                    svgaImageView.startAnimation();
                }

                // No animation starts, so onFinished is not reached: the screen closes here.
                @Override
                public void onError() {
                    GiftPlayActivity.this.finish();
                }
            }, null, null);
        }else if (giftInfo.getCode() == 2){
            // Same flow as code 1, with a different asset.
            SVGAParser parser = new SVGAParser(this);
            parser.decodeFromSVGAFileCacheKey("Sweet Kiss.svga", new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    SVGADrawable drawable = new SVGADrawable(videoItem);
                    svgaImageView.setImageDrawable(drawable);
                    svgaImageView.startAnimation();
                }

                @Override
                public void onError() {
                    GiftPlayActivity.this.finish();
                }
            }, null, null);
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onDelayClick(View view) {

    }
}
