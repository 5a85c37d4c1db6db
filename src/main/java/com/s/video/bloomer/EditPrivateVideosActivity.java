/*
 * Lets the user keep a list of up to 3 private videos and save it. PrivateVideosAdapter holds
 * VideoInfo entries taken from the "videoInfos" extra. Tapping the add cell opens a single-video
 * picker, and tapping a video opens VideoPlayActivity, whose reply removes the matching entry.
 * Submit uploads each URL through AwsUploadUtils, saves the returned URLs with
 * UserPresenter.savePrivateVideos, and then caches them in AppUserManager. The "checkVideoFlag"
 * extra switches the screen into a stricter mode.
 */
package com.s.video.bloomer;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.s.video.adapter.PrivateVideosAdapter;
import com.s.video.entity.UserPreviewInfo;
import com.s.video.library.activity.BasePermissionMvpActivity;
import com.s.video.library.entity.Result;
import com.s.video.library.entity.UserDetailInfo;
import com.s.video.library.entity.VideoInfo;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.AwsUploadUtils;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;
import com.s.video.presenter.UserPresenter;

import io.rong.imkit.picture.PictureSelector;
import io.rong.imkit.picture.config.PictureMimeType;
import io.rong.imkit.picture.engine.GlideKitImageEngine;
import io.rong.imkit.picture.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class EditPrivateVideosActivity extends BasePermissionMvpActivity<IBaseView, UserPresenter> implements IBaseView {
    private GridView gridView;
    private View submitView, rightView;
    private PrivateVideosAdapter videosAdapter;
    private ImageView headerIv;

    /**
     * Read once in initViews. When true, it selects the rounded banner variant, shows the header's
     * right view, ignores back, requires at least 2 videos, and opens EducationVideosActivity
     * after a successful save.
     */
    private boolean checkVideoFlag;

    @Override
    protected boolean onMyCreate(Bundle bundle) {
        super.setContentView(R.layout.activity_edit_private_videos);
        return true;
    }

    @Override
    protected void initViews() {
        checkVideoFlag = getIntent().getBooleanExtra("checkVideoFlag", false);
        ArrayList<VideoInfo> videoInfos = getIntent().getParcelableArrayListExtra("videoInfos");
        submitView = findViewById(R.id.activity_edit_private_videos_submit_view);
        headerIv = findViewById(R.id.activity_edit_private_videos_banner_iv);
        headerIv.setImageResource(checkVideoFlag ? R.mipmap.privatevideo_banner_bg_all_corner20 : R.mipmap.privatevideo_banner_bg_all_corner);
        gridView = findViewById(R.id.activity_edit_private_videos_gv);
        rightView = findViewById(R.id.header_layout_right_view);
        // The adapter keeps VideoInfo objects rather than URL strings, so submit converts them
        // with getVideoUris.
        videosAdapter = new PrivateVideosAdapter(this, videoInfos);
        rightView.setVisibility(checkVideoFlag ? View.VISIBLE : View.GONE);
        gridView.setAdapter(videosAdapter);
        // This base-class flag is cleared in the stricter mode, in line with onBackPressed
        // ignoring back there.
        isShowBackBut = !checkVideoFlag;
    }

    /**
     * Returns one URL per VideoInfo in adapter order, or an empty list for null, so the submit
     * checks never see null.
     */
    private List<String> getVideoUris(ArrayList<VideoInfo> videoInfos) {
        List<String> videoUris = new ArrayList<>();
        if (videoInfos != null) {
            for (VideoInfo videoInfo : videoInfos) {
                videoUris.add(videoInfo.getUrl());
            }
        }
        return videoUris;
    }

    @Override
    protected void initListener() {
        rightView.setOnClickListener(new ClickListener());
        submitView.setOnClickListener(new ClickListener());
        gridView.setOnItemClickListener(new ClickItemListener());
    }

    @Override
    public void onDelayItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Below 3 videos the last cell is the add cell; at 3 it is an ordinary video, and other
        // cells are read back through the adapter as VideoInfo.
        if (videosAdapter.getObjectCount() < 3 && position == videosAdapter.getCount() - 1) {
            showResourceSelectDialog(null);
            return;
        }
        VideoInfo videoInfo = (VideoInfo) parent.getItemAtPosition(position);
        Intent intent = new Intent(this, VideoPlayActivity.class);
        intent.putExtra("videoUri", videoInfo.getUrl());
        // The player opens with isDelete set and request 20050, and a RESULT_OK reply carrying
        // "videoUri" removes that video in onActivityResult.
        intent.putExtra("isDelete", true);
        startActivityForResult(intent, 20050);
    }

    @Override
    public void showResourceSelectDialog(Object object) {
        super.showResourceSelectDialog(object);
        // Without write-storage permission, only permission 10020 is requested and the picker is
        // not opened.
        if (!UIHelper.isHasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            requestPermission(10020);
        } else {
            // Opens a video-only, single-selection picker with a duration limit of 120 passed to
            // it, and the choice returns with request 50020.
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofVideo())
                    .loadImageEngine(GlideKitImageEngine.getInstance())
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .maxSelectNum(1)
                    .imageSpanCount(3)
                    .isGif(false)
                    .videoDurationLimit(120)
                    .forResult(50020);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50020 && resultCode == RESULT_OK) {

            List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);

            if (result != null && result.size() > 0) {
                LocalMedia media = result.get(0);
                String path = Build.VERSION.SDK_INT >= 29 ? media.getAndroidQToPath() : media.getPath();
                // A picked local file is built with false as the first argument, while saved
                // server URLs are built with true in findDataCallBack.
                VideoInfo info = new VideoInfo(false, path);
                videosAdapter.onRefresh(info);
            }
        } else if (requestCode == 20050 && resultCode == RESULT_OK) {
            // Removes only the first entry whose URL equals the returned videoUri; if nothing
            // matches, the list is unchanged.
            ArrayList<VideoInfo> videoInfos = videosAdapter.getObjects();
            String videoUri = data.getStringExtra("videoUri");
            for (VideoInfo videoInfo : videoInfos) {
                if (videoInfo.getUrl().equals(videoUri)) {
                    videosAdapter.delete(videoInfo);
                    break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Prepares a MediaPlayer synchronously on the URI, reads the duration in milliseconds and then
     * releases the player; any exception returns 0.
     */
    private long getDuration(Uri uri) {
        try {
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(this, uri);
            player.prepare();
            long duration = player.getDuration();
            player.release();
            return duration;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.activity_edit_private_videos_submit_view) {
            List<String> videoUris = getVideoUris(videosAdapter.getObjects());
            // In the stricter mode, submitting with 0 or 1 video only shows a toast and returns
            // before any upload.
            if (checkVideoFlag && videoUris.size() < 2) {
                UIHelper.showToast(R.string.lab_upload_least_2_videos);
                return;
            }
            // An empty list skips uploading and saves an empty video list.
            if (videoUris != null && videoUris.size() > 0) {
                // Results are keyed by the reported position and read back in ascending key order,
                // and the save runs once the number of distinct positions equals the number of
                // URLs.
                final SparseArray<String> videoNetWorkUris = new SparseArray<>();
                showDialog(false);
                new AwsUploadUtils() {
                    @Override
                    public void uploadCallback(final String result, final int position) {
                        // The array is locked because each result is stored and counted before the
                        // final step is posted to the UI thread.
                        synchronized (videoNetWorkUris) {
                            videoNetWorkUris.put(position, result);
                            if (videoNetWorkUris.size() == videoUris.size()) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissDialog();
                                        // This list shadows the outer videoUris and keeps only the
                                        // non-empty uploaded URLs.
                                        ArrayList<String> videoUris = new ArrayList<>();
                                        for (int i = 0; i < videoNetWorkUris.size(); i++) {
                                            String url = videoNetWorkUris.valueAt(i);
                                            if (!StringUtils.isEmpty(url)) {
                                                videoUris.add(url);
                                            }
                                        }
                                        updateVideo(videoUris);
                                    }
                                });
                            }
                        }
                    }
                }.uploadImgPaths(videoUris);
            } else {
                updateVideo(new ArrayList<String>());
            }
        } else if (view.getId() == R.id.header_layout_right_view) {
            startActivity(new Intent(this, EducationVideosActivity.class));
            finish();
        }
    }

    private void updateVideo(ArrayList<String> videoUris) {
        UserPreviewInfo userPreviewInfo = new UserPreviewInfo(videoUris);
        // findDataCallBack handles the reply when its tag is "savePrivateVideos".
        mPresenter.savePrivateVideos(userPreviewInfo, true);
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object object) {
        if (result.isSuccess() && result.getCode() == 200) {
            if ("savePrivateVideos".equals(result.getTag())) {
                // Each saved URL becomes a VideoInfo built with true, and the new list replaces
                // the cached video list.
                ArrayList<String> privateVideoUris = (ArrayList<String>) object;
                ArrayList<VideoInfo> videoInfos = new ArrayList<>();
                for (String netWorkUri : privateVideoUris) {
                    videoInfos.add(new VideoInfo(true, netWorkUri));
                }
                UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
                userDetailInfo.setVideoInfos(videoInfos);
                AppUserManager.Instance().setUserDetailInfo(userDetailInfo);

                // RESULT_OK is set before finish; in the stricter mode the flag is passed to the
                // education list, which then plays its first video at once.
                setResult(RESULT_OK);
                UIHelper.showToast(R.string.lab_success);
                if (checkVideoFlag) {
                    Intent intent = new Intent(this, EducationVideosActivity.class);
                    intent.putExtra("checkVideoFlag", checkVideoFlag);
                    startActivity(intent);
                }
                finish();
                return;
            }
        }
        UIHelper.showToast(result, R.string.network_request_failed);
    }

    @Override
    public void onBackPressed() {
        // In the stricter mode back does nothing, so the screen is left only through submit or the
        // header's right view.
        if (checkVideoFlag) {
            return;
        }
        super.onBackPressed();
    }

}
