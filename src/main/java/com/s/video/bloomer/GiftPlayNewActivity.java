/*
 * Plays a one-off SVGA gift animation full screen and closes itself when the animation ends. The
 * animation is looked up in the SVGA parser's file cache by the "svgaName" intent extra. If
 * decoding fails, catchOperate finds the gift whose cached file name contains that key, deletes
 * the cached file and starts a new download of its URL, and then the activity finishes. The
 * activity's own onBackPressed is empty, so the user's back key is ignored while the animation
 * plays.
 */
package com.s.video.bloomer;

import com.alibaba.android.arouter.facade.annotation.Route;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.s.video.entity.GiftInfo;
import com.s.video.library.activity.BaseActivity;
import com.s.video.library.application.App;
import com.s.video.library.utils.UIHelper;
import com.s.video.manager.GiftsManager;
import com.s.video.utils.AsyncGiftCache;
import com.s.video.utils.Tools;

import java.io.File;
import java.util.List;

/**
 * Routed by the path "/app/GiftPlayActivity", not by the class name, so callers navigating to that
 * path open this activity.
 */
@Route(path = "/app/GiftPlayActivity")
public class GiftPlayNewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarStyle(true);
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_gift_play_new);
        activityDialogStyle();
        return true;
    }

    private void activityDialogStyle() {
        // Stretches the window to fill the screen and centres it, and a touch outside the window
        // does not finish the activity, so the animation cannot be dismissed early that way.
        super.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        super.getWindow().setGravity(Gravity.CENTER);
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void initViews() {
        SVGAImageView svgaImageView = (SVGAImageView)
                super.findViewById(R.id.activity_gift_play_svg_iv);
        // The name is used as the cache key for the decode below and as the substring matched
        // against cached file names in catchOperate.
        String svgaName = super.getIntent().getStringExtra("svgaName");

        SVGAParser parser = new SVGAParser(this);
        parser.decodeFromSVGAFileCacheKey(svgaName, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                SVGADrawable drawable = new SVGADrawable(videoItem);
                svgaImageView.setImageDrawable(drawable);
                svgaImageView.startAnimation();
            }

            @Override
            public void onError() {
                // A failed decode is handled by replacing the cached file, so a later play can
                // decode the new file, and this activity closes without showing anything.
                catchOperate(svgaName);
                GiftPlayNewActivity.this.finish();
            }
        }, null, null);

        svgaImageView.setCallback(new SVGACallback() {
            @Override
            public void onPause() {

            }

            @Override
            public void onRepeat() {

            }

            @Override
            public void onFinished() {
                // Calls the superclass back handling directly, because this class overrides
                // onBackPressed with an empty body; this call is how the activity closes once
                // playback ends.
                GiftPlayNewActivity.super.onBackPressed();
            }

            @Override
            public void onStep(int i, double v) {

            }
        });
    }

    /**
     * Walks the gift list in order and stops at the first gift whose computed cache file name
     * contains svgaName; that file is deleted if present and its URL is re-fetched on the shared
     * thread pool, which only logs a message when it is done.
     */
    private void catchOperate(String svgaName) {
        List<GiftInfo> giftInfoList = GiftsManager.Instance().getGiftInfos();
        for (GiftInfo giftInfo : giftInfoList) {
            String svgUrl = giftInfo.getSvgUrl();
            File file = getGiftFile(svgUrl);
            String name = file.getName();
            if (name.contains(svgaName)) {
                if (file.exists()) file.delete();
                new AsyncGiftCache(new AsyncGiftCache.OnGiftCacheListener() {
                    @Override
                    public void onPostExecute(File svgaFile) {
                        UIHelper.log("缓存礼物文件完成!");
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, svgUrl);
                break;
            }
        }
    }

    /**
     * Builds cacheDir/svga/<md5 of url><extension>, taking the extension from the last '.' onward,
     * so "…/rose.svga" maps to "<md5>.svga"; svgUrl must contain a '.'.
     */
    private File getGiftFile(String svgUrl) {
        String md5Name = Tools.md5(svgUrl);
        int index = svgUrl.lastIndexOf(".");
        String extraName = svgUrl.substring(index);
        String cacheDirPath = App.mContext.getCacheDir().getAbsolutePath();
        // Because the child path is resolved against cacheDir, "/svga/" here names the svga
        // subfolder and not a root path.
        File cacheDir = new File(cacheDirPath, "/svga/");
        File svgaFile = new File(cacheDir, md5Name + extraName);
        return svgaFile;
    }

    @Override
    protected void initListener() {

    }

    /**
     * Empty on purpose: it blocks the back key, so the activity closes only through onFinished or
     * onError.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDelayClick(View view) {

    }
}
