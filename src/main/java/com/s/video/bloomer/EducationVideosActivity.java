/*
 * Shows the education videos from the cached user detail in a grid and plays them in
 * VideoPlayActivity. The list comes from the user's attach info and feeds EducationVideosAdapter.
 * Tapping a cell with a non-empty video URL, or starting in "checkVideoFlag" mode for the first
 * entry, passes the URL through App.getProxy and opens the player with isUpload set and request
 * 10021.
 */
package com.s.video.bloomer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.s.video.adapter.EducationVideosAdapter;
import com.s.video.library.activity.BaseActivity;
import com.s.video.library.application.App;
import com.s.video.library.entity.EducationalInfo;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.utils.StringUtils;

import java.util.List;

/**
 * 教育视频列表页面
 */
public class EducationVideosActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private GridView gridView;
    private EducationVideosAdapter videosAdapter;

    private boolean checkVideoFlag;

    @Override
    protected boolean onMyCreate(Bundle bundle) {
        super.setContentView(R.layout.activity_education_videos);
        return true;
    }

    @Override
    protected void initViews() {
        // Requires a user detail, attach info and education list that are not null; an empty list
        // shows an empty grid and skips the automatic play.
        List<EducationalInfo> educationVideoInfos = findVideoDates();
        checkVideoFlag = getIntent().getBooleanExtra("checkVideoFlag", false);
        videosAdapter = new EducationVideosAdapter(this, educationVideoInfos);
        gridView = findViewById(R.id.activity_education_videos_grid_view);
        gridView.setAdapter(videosAdapter);

        // Only the stricter mode that EditPrivateVideosActivity starts with the flag plays a video
        // on entry, and then only when at least one entry exists.
        if (checkVideoFlag && educationVideoInfos.size() > 0) {
            // play the first video
            EducationalInfo educationalInfo = educationVideoInfos.get(0);
            // The player receives the proxy URL from App.getProxy rather than the raw video URL.
            String videoUri = App.getProxy(this).getProxyUrl(educationalInfo.getVideoUrl());
            Intent intent = new Intent(this, VideoPlayActivity.class);
            intent.putExtra("videoUri", videoUri);
            intent.putExtra("isUpload", true);
            startActivityForResult(intent, 10021);
        }
    }

    private List<EducationalInfo> findVideoDates() {
        return AppUserManager.Instance().getUserDetailInfo().getAttachInfo().getEducationInfoList();
    }

    @Override
    protected void initListener() {
        gridView.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EducationalInfo educationalInfo = (EducationalInfo) parent.getItemAtPosition(position);
        // go to play video
        if (!StringUtils.isEmpty(educationalInfo.getVideoUrl())) {
            String videoUri = App.getProxy(this).getProxyUrl(educationalInfo.getVideoUrl());
            Intent intent = new Intent(this, VideoPlayActivity.class);
            intent.putExtra("videoUri", videoUri);
            intent.putExtra("isUpload", true);
            startActivityForResult(intent, 10021);
        }
    }

    @Override
    protected void onDelayClick(View view) {
    }
}
