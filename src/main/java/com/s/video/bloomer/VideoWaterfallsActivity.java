/*
 * Shows a paged feed of recommended videos, plays the clip in the visible page, and starts video
 * calls to the people in it. The list comes from the presenter and returns through
 * findDataCallBack, which branches on the result tag: "findVideoCommend" fills the feed, and
 * "judgeCallerChat" decides between a call, a coins screen, a recommendation dialog or a busy
 * toast. The layout manager reports page selection and release here, which drives autoplay, video
 * checks and interstitial ads. An interstitial ad listener is registered for the activity's
 * lifetime and removed in onDestroy. Calls pass a permission check before a deep-link intent is
 * fired.
 */
package com.s.video.bloomer;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.Jzvd;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitavio.sdk.interstitial.InterstitialAd;
import com.mitavio.sdk.interstitial.InterstitialAdListener;
import com.mitavio.sdk.utils.model.Scene;
import com.s.video.adapter.VideoWaterfallsAdapter;
import com.s.video.agroa.BaseCallPermissionMvpActivity;
import com.s.video.entity.JudgeCallerInfo;
import com.s.video.entity.VideoCommendInfo;
import com.s.video.library.activity.BaseActivity;
import com.s.video.library.adapter.GeneralRecyclerAdapter;
import com.s.video.library.application.App;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.PageDates;
import com.s.video.library.entity.Result;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.UIHelper;
import com.s.video.listener.OnViewPagerListener;
import com.s.video.manager.AgoraEngineManager;
import com.s.video.presenter.MainPresenter;
import com.s.video.utils.Tools;
import com.s.video.view.JzvdStdTikTok;
import com.s.video.view.UserRecommendDialog;
import com.s.video.view.VideoRefreshView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class VideoWaterfallsActivity extends BaseCallPermissionMvpActivity<IBaseView, MainPresenter> implements IBaseView,
        VideoRefreshView.LoadingListener, OnViewPagerListener {
    private VideoRefreshView videoRefreshView;
    private GeneralRecyclerAdapter baseAdapter;
    private ImageButton rightView;
    /**
     * Starts at 0, the page onInitComplete autoplays, so a later selection of page 0 is ignored by
     * onPageSelected.
     */
    private int mCurrentPosition = 0;
    /**
     * Keyed by ad slot, position / 5; a non-null entry means an ad was already shown for that
     * slot. For example, positions 5 and 10 map to slots 1 and 2.
     */
    private SparseArray<VideoCommendInfo> videoAds = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStatusBarStyle(false);

    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_video_waterfalls);
        return true;
    }

    /**
     * 创建对应的presenter
     */
    @Override
    public MainPresenter createPresenter() {
        MainPresenter mainPresenter = new MainPresenter();
        return mainPresenter;
    }

    @Override
    protected void initViews() {
        videoRefreshView = super.findViewById(R.id.video_refresh_content_view);
        rightView = super.findViewById(R.id.header_layout_right_view);
        // The adapter and this activity as loading listener are handed to the refresh view before
        // it is initialized and asked to load.
        baseAdapter = new VideoWaterfallsAdapter(VideoWaterfallsActivity.this);
        videoRefreshView.setBaseAdapter(baseAdapter);
        videoRefreshView.setLoadingListener(this);
        videoRefreshView.initAppRecyclerView();
        videoRefreshView.loadData();
        initAdListener();
    }

    private void initAdListener() {
        // The listener is registered on the SDK's static InterstitialAd and must be removed in
        // onDestroy so the SDK stops holding it after the activity is gone.
        InterstitialAd.setAdListener(interstitialAdListener);
    }


    private void removeAdListener() {
        InterstitialAd.removeAdListener(interstitialAdListener);
    }

    private InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {

        @Override
        public void onInterstitialAdAvailabilityChanged(boolean available) {
            UIHelper.log("InterstitialAd-->检查广告可用:" + available);
        }

        @Override
        public void onInterstitialAdShowed(Scene scene) {
            UIHelper.log("InterstitialAd-->广告展示");
        }

        @Override
        public void onInterstitialAdShowFailed(Scene scene, com.mitavio.sdk.utils.error.Error error) {
            UIHelper.log("InterstitialAd-->广告展示失败");
        }

        @Override
        public void onInterstitialAdClosed(Scene scene) {
            UIHelper.log("InterstitialAd-->广告关闭");
            // A stored "showVideoWaterAd" flag limits the VIP screen to the first ad close. That
            // close stores "true" and opens startPlayVipActivity(3, empty map), and later closes
            // only log.
            if (!Tools.getBooleanData("showVideoWaterAd")) {
                Tools.updateDataSp("showVideoWaterAd", "true");
                Tools.startPlayVipActivity(3, new HashMap<>());
            }
        }

        @Override
        public void onInterstitialAdClicked(Scene scene) {
            UIHelper.log("InterstitialAd-->广告点击");
        }
    };


    @Override
    protected void onDestroy() {
        removeAdListener();
        super.onDestroy();
    }

    @Override
    protected void initListener() {
        // This activity receives page selection and release events from the refresh view's layout
        // manager.
        videoRefreshView.getLayoutManager().setOnViewPagerListener(this);
        rightView.setOnClickListener(new BaseActivity.ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.header_layout_right_view) {
            // The first attached child of the RecyclerView is treated as the current page. Its
            // content view's tag holds the BaseUserInfo to report, and nothing happens if any of
            // these is missing.
            RecyclerView recyclerView = videoRefreshView.getAppRecyclerView();
            if (recyclerView != null && recyclerView.getChildAt(0) != null) {
                ViewGroup waterfallsContentLayout = recyclerView.getChildAt(0).findViewById(R.id.video_waterfalls_content_view);
                if (waterfallsContentLayout != null) {
                    BaseUserInfo userInfo = (BaseUserInfo) waterfallsContentLayout.getTag();
                    if (userInfo != null) {
                        Intent intent = new Intent(App.mContext, ReportActivity.class);
                        intent.putExtra("baseUserInfo", userInfo);
                        super.startActivity(intent);
                    }
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // The answer arrives in findDataCallBack under the "findVideoCommend" tag.
        mPresenter.findVideoCommend(false);
    }

    @Override
    public void findDataCallBack(Result result, Object object) {
        if ("judgeCallerChat".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                Gson gson = new Gson();
                JudgeCallerInfo judgeCallerInfo = gson.fromJson(result.getData(), JudgeCallerInfo.class);
                // For this tag, object is cast to the BaseUserInfo the caller wanted to reach.
                BaseUserInfo baseUserInfo = (BaseUserInfo) object;
                if (judgeCallerInfo.isChatFlag()) {
                    requestCallPermission(baseUserInfo);
                } else {
                    // An unChatType of 1 sends the user to the coins screen, carrying the target
                    // user and entrance "other".
                    if (judgeCallerInfo.getUnChatType() == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("baseUserInfo", baseUserInfo);
                        bundle.putString("entrance", "other");
                        Tools.startPlayCoinsActivity(bundle);
                    } else {
                        if (judgeCallerInfo.getUserInfo() != null) {
                            UserRecommendDialog userRecommendDialog = new UserRecommendDialog();
                            userRecommendDialog.setOnCallNowListener(new UserRecommendDialog.OnCallNowListener() {
                                @Override
                                public void onCallNow() {
                                    // Accepting the dialog calls the recommended user from the
                                    // response, not the user originally chosen, whose nickname the
                                    // dialog only displays.
                                    requestCallPermission(judgeCallerInfo.getUserInfo());
                                }
                            });
                            Bundle bundle = new Bundle();
                            bundle.putString("nickName", baseUserInfo.getNickName());
                            bundle.putParcelable("userInfo", judgeCallerInfo.getUserInfo());
                            userRecommendDialog.setArguments(bundle);
                            FragmentTransaction fragmentTransaction = super.getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.add(userRecommendDialog, "userRecommendDialog");
                            // commitAllowingStateLoss lets the dialog be added even if the result
                            // arrives after the activity saved its state, at the cost that it may
                            // not survive a restore.
                            fragmentTransaction.commitAllowingStateLoss();
                        } else {
                            UIHelper.showToast(UIHelper.getString(R.string.lab_other_party_busy));
                        }
                    }
                }
            } else {
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        } else if ("findVideoCommend".equals(result.getTag())) {
            // Called before the success check so loading ends even when the request failed.
            videoRefreshView.refreshComplete(result);
            if (result.isSuccess() && result.getCode() == 200) {
                Type type = new TypeToken<ArrayList<VideoCommendInfo>>() {
                }.getType();
                Gson gson = new Gson();
                ArrayList<VideoCommendInfo> dataList = gson.fromJson(result.getData(), type);
                // One type-1 entry is appended after the server items, so 8 videos give 9 pages.
                // onPageRelease skips type-1 entries.
                dataList.add(new VideoCommendInfo(1));
                PageDates<VideoCommendInfo> pageDates = new PageDates<>(dataList);
                videoRefreshView.setRecyclerData(pageDates);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Jzvd.backPress returns true when the player handled back itself, for example by leaving
        // fullscreen, and then the activity stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // All players are released when the activity is paused, so nothing keeps playing while it
        // is hidden.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onInitComplete() {
        autoPlayVideo(0);
    }

    @Override
    public void onPageRelease(boolean isNext, int position) {
        // The player is released only when the page being released is the current one.
        if (mCurrentPosition == position) {
            Jzvd.releaseAllVideos();
        }

        VideoCommendInfo videoCommendInfo = (VideoCommendInfo) baseAdapter.getItemObj(position);
        // The appended type-1 entry has no video, so it gets neither a video check nor ad
        // handling.
        if (videoCommendInfo.getType() == 1) {
            return;
        }
        // A video check is sent for every released page that holds a video.
        mPresenter.videoCheck(videoCommendInfo.getVideoId());
        // every fifth page, show an interstitial ad once per slot to non-VIP users
        if (position > 0 && position % 5 == 0) {
            // Example: releasing position 15 gives slot 3. The ad shows only if slot 3 has no
            // entry, the user's vipState is 0, the "Call_Skip" scene is not capped and an ad is
            // ready. The slot is marked only after showAd, so if no ad was ready, a later release
            // of the same position tries again.
            int index = position / 5;
            VideoCommendInfo ads = videoAds.get(index);
            if (ads == null) {
                if (AppUserManager.Instance().getUserDetailInfo().getUserInfo().getVipState() == 0) {
                    if (!InterstitialAd.isSceneCapped("Call_Skip")) {
                        if (InterstitialAd.isReady()) {
                            InterstitialAd.showAd("Call_Skip");
                            videoAds.put(index, videoCommendInfo);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPageSelected(int position, boolean isBottom) {
        // Re-selecting the current page returns early so its video is not restarted.
        if (this.mCurrentPosition == position) {
            return;
        }
        autoPlayVideo(position);
        this.mCurrentPosition = position;
    }

    /**
     * Looks up the videoplayer view in the first attached child and starts it after preloading. It
     * does nothing if the list, the child or the player is missing.
     */
    private void autoPlayVideo(int position) {
        RecyclerView recyclerView = videoRefreshView.getAppRecyclerView();
        if (recyclerView != null && recyclerView.getChildAt(0) != null) {
            JzvdStdTikTok jzvdStdTikTok = recyclerView.getChildAt(0).findViewById(R.id.videoplayer);
            if (jzvdStdTikTok != null) {
                jzvdStdTikTok.startVideoAfterPreloading();
            }
        }
    }

    public void startVideoCall(final BaseUserInfo baseUserInfo) {
        // Asks the presenter whether this user can be called now. The outcome is handled by
        // findDataCallBack.
        mPresenter.judgeCallerChatV2(baseUserInfo, "4", true);
    }

    @Override
    public void requestCallPermission(final Object object) {
        super.requestCallPermission(object);
        BaseUserInfo baseUserInfo = (BaseUserInfo) object;
        // Camera, microphone and storage permission are all needed. If any is missing, a request
        // is made with PERMISSION_REQUEST_CALL_CODE and no call is started in this pass.
        String[] permission = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if (!UIHelper.isHasPermission(App.mContext, permission)) {
            super.requestPermission(PERMISSION_REQUEST_CALL_CODE);
        } else {
            if (baseUserInfo != null) {
                // No second call is started while one is already in progress.
                if (AgoraEngineManager.Instance().getGlobalUtils().isCalling()) {
                    return;
                }
                Uri uri = Uri.parse("bloomer://" + App.mContext.getApplicationInfo().processName).buildUpon()
                        .appendPath("VideoCall")
                        .appendPath("params".toLowerCase(Locale.US))
                        .appendQueryParameter("userId", baseUserInfo.getUserId())
                        .appendQueryParameter("avatarUrl", baseUserInfo.getAvatar())
                        .appendQueryParameter("nickName", baseUserInfo.getNickName())
                        .appendQueryParameter("callPath", "13")
                        .appendQueryParameter("userType", String.valueOf(baseUserInfo.getState()))
                        .appendQueryParameter("vipState", String.valueOf(baseUserInfo.getVipState()))
                        .appendQueryParameter("gender", String.valueOf(baseUserInfo.getGender()))
                        .appendQueryParameter("countryName", baseUserInfo.getCountryName())
                        .appendQueryParameter("age", String.valueOf(baseUserInfo.getAge()))
                        .build();
                super.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        }
    }
}
