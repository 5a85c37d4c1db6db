/*
 * Plays one video in a full-window activity with dialog-like window settings, optionally showing a
 * delete button that hands the video's address back to the caller. For uploaded videos, reaching
 * the end reports a watch task once. onComplete checks a cached JSON list of md5 hashes and asks
 * the presenter only for a hash not yet listed. On success, findDataCallBack adds that hash to the
 * list, so later completions skip the report.
 */
package com.s.video.bloomer;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import cn.jzvd.Jzvd;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s.video.library.activity.BaseMvpActivity;
import com.s.video.library.entity.Result;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.UIHelper;
import com.s.video.presenter.MainPresenter;
import com.s.video.utils.Tools;
import com.s.video.view.MyJzvdStd;
import com.s.video.view.MyProgressBar;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 视频播放图页面
 */
public class VideoPlayActivity extends
        BaseMvpActivity<IBaseView, MainPresenter> implements MyJzvdStd.OnCompleteListener, IBaseView {
    private View deleteView, closeView;
    private MyJzvdStd jzvdStd;
    private String videoUri;
    /**
     * Set from the intent; for uploads it turns off progress-bar touch and enables the completion
     * report.
     */
    private boolean isUpload;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_video_play);
        activityDialogStyle();
        return true;
    }

    private void activityDialogStyle() {
        // Stretches the window to the full screen and stops touches outside it from closing the
        // activity.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.CENTER);
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void initViews() {
        boolean isDelete = getIntent().getBooleanExtra("isDelete", false);
        isUpload = getIntent().getBooleanExtra("isUpload", false);
        deleteView = findViewById(R.id.activity_video_play_delete_view);
        closeView = findViewById(R.id.activity_video_play_close_view);
        jzvdStd = findViewById(R.id.activity_video_play_jzvd_view);
        MyProgressBar progressBar = (MyProgressBar) jzvdStd.progressBar;
        videoUri = getIntent().getStringExtra("videoUri");
        deleteView.setVisibility(isDelete ? View.VISIBLE : View.GONE);
        if (isUpload) {
            progressBar.setTouch(false);
        }
        jzvdStd.setUp(videoUri, null);
        // Marks the player's Wi-Fi tip as already shown so it does not interrupt the autoplay that
        // follows.
        Jzvd.WIFI_TIP_DIALOG_SHOWED = true;
        jzvdStd.startVideo();
    }

    @Override
    protected void initListener() {
        deleteView.setOnClickListener(new ClickListener());
        closeView.setOnClickListener(new ClickListener());
        jzvdStd.setOnCompleteListener(this);
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_video_play_close_view) {
            this.finish();
        } else if (v.getId() == R.id.activity_video_play_delete_view) {
            // Nothing is deleted here; the address is only returned with RESULT_OK before the
            // activity closes.
            Intent intent = new Intent();
            intent.putExtra("videoUri", videoUri);
            setResult(RESULT_OK, intent);
            this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The player handles back first; the activity closes only when the player does not consume
        // the press.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops and frees playback whenever the screen leaves the foreground.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onComplete() {
        // Reports the watch task only for uploaded videos whose md5 is not yet in the
        // cacheVideoPlayKey list.
        if (isUpload) {
            // 缓存上传成功视频播放
            String key = Tools.getCacheKey("cacheVideoPlayKey");
            Type type = new TypeToken<List<String>>() {
            }.getType();
            List<String> videoUris = new Gson().fromJson(Tools.getDataParam(key, "[]"), type);
            boolean isCache = videoUris.contains(Tools.md5(videoUri));
            if (!isCache) {
                mPresenter.watchEducationTask(true);
            }
        }
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object tag) {
        // watchEducationTask is the only request this screen makes, so any success records the
        // hash. A failure leaves the list unchanged, and the next completion reports again.
        if (result.isSuccess() && result.getCode() == 200) {
            String uniqueId = Tools.md5(videoUri);
            Type type = new TypeToken<List<String>>() {
            }.getType();
            String key = Tools.getCacheKey("cacheVideoPlayKey");
            String list = Tools.getDataParam(key, "[]");
            List<String> videoUris = new Gson().fromJson(list, type);
            // The duplicate check keeps each hash in the list only once.
            if (!videoUris.contains(uniqueId)) {
                videoUris.add(uniqueId);
            }
            Tools.updateDataSp(key, new Gson().toJson(videoUris));
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }
}
