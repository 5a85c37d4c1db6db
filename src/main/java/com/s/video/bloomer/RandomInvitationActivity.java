/*
 * Runs one side of a random-match video call. It asks the server for an RTC token for the matched
 * user's channel, joins that channel, and then branches on whether this user is the caller. A
 * caller sends an RTM invitation when the peer's state is 1 and waits up to ten seconds for the
 * peer; a callee shows the in-call controls at once. When the remote user joins, their video is
 * attached and a call countdown starts, sized from the server's channel info. Presenter replies
 * arrive in findDataCallBack keyed by tag, EventBus events drive join, offline and cancel
 * handling, and both countdowns share the countDownTimer field.
 */
package com.s.video.bloomer;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.s.video.data.DataID;
import com.s.video.data.TypeID;
import com.s.video.entity.AgroaMsg;
import com.s.video.entity.GiftSendOut;
import com.s.video.entity.RandomChannelInfo;
import com.s.video.entity.RandomUserInfo;
import com.s.video.event.ConnectionDisconnected;
import com.s.video.event.RandomCancelEvent;
import com.s.video.event.UserJoinedEvent;
import com.s.video.event.UserOfflineEvent;
import com.s.video.library.activity.BaseMvpActivity;
import com.s.video.library.application.App;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.Result;
import com.s.video.library.entity.UserAttachInfo;
import com.s.video.library.entity.UserDetailInfo;
import com.s.video.library.event.JoinChannelEvent;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;
import com.s.video.manager.AgoraEngineManager;
import com.s.video.presenter.UserPresenter;
import com.s.video.utils.CountDownTimerUtil;
import com.s.video.utils.Tools;
import com.s.video.view.AppGiftsDialog;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RtmCallManager;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RandomInvitationActivity extends BaseMvpActivity<IBaseView, UserPresenter> implements IBaseView {

    private RandomUserInfo randomUserInfo;
    /**
     * Starts as a placeholder holding only the channel id, then is replaced by the server's token
     * response in findDataCallBack.
     */
    private RandomChannelInfo randomChannelInfo;

    private TextView coinsTv;

    private TextView tipsTv;

    private FrameLayout mRemoteContainer;

    private FrameLayout mLocalContainer;

    private View pushView;
    private View switchCameraView;

    private View turnOnView;

    private View turnDeclineView;

    private View sendGiftView;

    private View videoView;

    /**
     * Holds either the ten-second connecting countdown or the call countdown, never both;
     * releaseDownTimer nulls it, which the gift callback checks before adjusting time.
     */
    private CountDownTimerUtil countDownTimer;

    private TextView downTimeTv;

    private ImageView recommendIv;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_random_invitation);
        return true;
    }

    @Override
    protected void initViews() {
        // Marks the global calling state; leaveChannel and outDeclineClick clear it again through
        // reSet.
        AgoraEngineManager.Instance().getGlobalUtils().setCalling(true);
        TextView labAfterTv = super.findViewById(R.id.activity_random_invitation_a_tv);
        tipsTv = super.findViewById(R.id.activity_random_invitation_tips_tv);
        pushView = super.findViewById(R.id.activity_random_invitation_push_view);
        videoView = super.findViewById(R.id.activity_random_invitation_video_view);
        downTimeTv = super.findViewById(R.id.activity_random_invitation_down_time_tv);
        randomUserInfo = super.getIntent().getParcelableExtra("randomUserInfo");
        recommendIv = super.findViewById(R.id.activity_random_invitation_recommend_iv);
        sendGiftView = super.findViewById(R.id.activity_random_invitation_send_gifts_view);
        labAfterTv.setText(UIHelper.getString(R.string.lab_after_seconds, randomUserInfo.getFreeCoins()));
        // Gives callStatusReport and the gift dialog a channel id before the token reply replaces
        // this object.
        randomChannelInfo = new RandomChannelInfo(randomUserInfo.getChannelId());
        initSmallUserView(randomUserInfo.getUserInfo());
        // The reply comes back in findDataCallBack under the tag "findRtcToken", which joins the
        // channel or aborts the call.
        findRtcToken(randomUserInfo.getUserInfo());
    }


    private void findRtcToken(BaseUserInfo userInfo) {
        mPresenter.findRtcToken(randomChannelInfo.getChannelId(), userInfo.getUserId());
    }

    /**
     * For example, "Ann" with age 25 gives "Ann, 25", while an age of 0 or less gives just "Ann".
     */
    private String getNameAge(String name, int age) {
        StringBuffer buffer = new StringBuffer(name);
        if (age > 0)
            buffer.append(", " + age);
        return buffer.toString();
    }

    private void initSmallUserView(BaseUserInfo userInfo) {
        switchCameraView = super.findViewById(R.id.activity_random_invitation_switch_camera_view);
        mRemoteContainer = super.findViewById(R.id.activity_random_invitation_small_remote_view);
        mLocalContainer = super.findViewById(R.id.activity_random_invitation_small_local_view);
        TextView nameAgeTv = super.findViewById(R.id.activity_random_invitation_small_name_age_tv);
        TextView countryNameTv = super.findViewById(R.id.activity_random_invitation_small_country_tv);
        ImageView avatarIv = super.findViewById(R.id.activity_random_invitation_small_avatar_iv);
        turnDeclineView = super.findViewById(R.id.activity_random_invitation_close_view);
        turnOnView = super.findViewById(R.id.activity_random_invitation_turn_on_view);
        coinsTv = super.findViewById(R.id.activity_random_invitation_small_coins_tv);
        UserAttachInfo userAttachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        // Must run after mLocalContainer is assigned above, because setupLocalVideo adds its
        // surface to that container.
        setupLocalVideo();
        int currentCoins = userAttachInfo.getCoins();
        coinsTv.setText(String.valueOf(currentCoins));
        countryNameTv.setText(StringUtils.stringFormat(userInfo.getCountryName()));
        nameAgeTv.setText(getNameAge(userInfo.getNickName(), userInfo.getAge()));
        initUserAvatar(userInfo.getAvatar(), String.valueOf(userInfo.getGender()), avatarIv);
    }

    /**
     * 初始化用户的头像
     *
     * @param url  用户头像url
     * @param view 显示头像的view
     */
    private void initUserAvatar(String url, String gender, ImageView view) {
        int id_data = DataID.SDItemDictionaryTypeGENDER.getId();
        int id_type = TypeID.SDItemTYPE_DETAIL.getType();
        int[] ids = new int[]{id_data, id_type};
        // An empty gender string selects 2, any other value selects 1; together with the
        // dictionary ids this picks the placeholder drawable.
        int gen = StringUtils.isEmpty(gender) ? 2 : 1;
        int resID = Tools.getUserGenderAvatarSvgCircleImg(gen, ids);
        RequestOptions options = new RequestOptions()
                .placeholder(resID)
                .transform(new CenterCrop(), new CircleCrop());
        // The placeholder shows while the URL loads, and the image is center-cropped first and
        // then cut to a circle.
        Glide.with(App.mContext)
                .load(url)
                .apply(options)
                .into(view);
    }


    /**
     * 显示本地视频
     */
    private void setupLocalVideo() {
        // 创建一个 SurfaceView 渲染视图
        SurfaceView surface = RtcEngine.CreateRendererView(super.getBaseContext());
        surface.setZOrderMediaOverlay(true);
        mLocalContainer.addView(surface);
        // 设置本地视图。
        VideoCanvas local = new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, 0);
        RtcEngine rtcEngine = AgoraEngineManager.Instance().getmRtcEngine();
        rtcEngine.setupLocalVideo(local);
    }

    @Override
    protected void initListener() {
        switchCameraView.setOnClickListener(new ClickListener());
        turnDeclineView.setOnClickListener(new ClickListener());
        sendGiftView.setOnClickListener(new ClickListener());
        recommendIv.setOnClickListener(new ClickListener());
    }


    /**
     * The value passed in is the number of seconds elapsed since the call countdown started, not
     * the seconds remaining.
     */
    private void setRemainingTime(long time) {
        downTimeTv.setText(Tools.formatDateTime(time));
    }

    private void releaseDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Used when the token fetch fails, before any channel was joined, so it clears the global
     * state and timer without calling leaveChannel.
     */
    private void outDeclineClick() {
        AgoraEngineManager.Instance().getGlobalUtils().reSet();
        releaseDownTimer();
    }

    /**
     * Stops the countdown first so a pending onFinish cannot fire leaveGroup after the activity
     * has finished.
     */
    private void turnDeclineClick() {
        releaseDownTimer();
        leaveChannel(true);
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_random_invitation_close_view) {
            // A caller reports status 5 and a callee reports 6; the reply to leaveGroup then
            // messages the peer and closes the screen.
            int typeId = randomChannelInfo.isCaller() ? 5 : 6;
            callStatusReport(typeId);
            mPresenter.leaveGroup(true);
        } else if (v.getId() == R.id.activity_random_invitation_switch_camera_view) {
            // Only VIP states 1 and 2 may switch cameras; any other state opens the VIP purchase
            // screen instead.
            int state = AppUserManager.Instance().vipState();
            if (state != 1 && state != 2) {
                Tools.startPlayVipActivity(0, new HashMap<>());
            } else {
                RtcEngine rtcEngine = AgoraEngineManager.Instance().getmRtcEngine();
                // 切换前后摄像头
                if (rtcEngine != null) {
                    rtcEngine.switchCamera();
                }
            }
        } else if (v.getId() == R.id.activity_random_invitation_recommend_iv) {
            Intent intent = new Intent(this, CoinsSaleActivity.class);
            boolean flag = randomUserInfo.isNewUser();
            intent.putExtra("isNewUser", flag);
            intent.putExtra("productOutInfo", randomUserInfo.getProduct());
            ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(this);
            super.startActivity(intent, activityOptions.toBundle());
        } else if (v.getId() == R.id.activity_random_invitation_send_gifts_view) {
            AppGiftsDialog appGiftsDialog = new AppGiftsDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 2);
            bundle.putString("objUserId", randomUserInfo.getUserInfo().getUserId());
            bundle.putString("channelId", randomChannelInfo.getChannelId());
            appGiftsDialog.setArguments(bundle);
            appGiftsDialog.setOnSendGiftListener(new AppGiftsDialog.OnSendGiftListener() {
                @Override
                public void sendGift(GiftSendOut info) {
                    // Refreshes the coin balance; the reply updates coinsTv in findDataCallBack
                    // under the tag "findMeCoins".
                    mPresenter.findMeCoins();
                    // The gift's consumed seconds become milliseconds; for example, 30 seconds
                    // gives 30000 ms.
                    long _long = info.getConsumeSeconds() * 1000;
                    if (countDownTimer != null) {
                        // 扣除礼物消耗的通话时间
                        long time = countDownTimer.getMillisUntilFinished() - _long;
                        // The floor compares milliseconds, so anything below 5 ms is clamped to 5
                        // ms, and a large gift ends the call almost at once.
                        if (time < 5) {
                            time = 5;
                        }
                        countDownTimer.setMillisInFuture(time);
                        countDownTimer.start();
                    }
                }
            });
            FragmentTransaction fragmentTransaction = super.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(appGiftsDialog, "appGiftsDialog");
            // Allows the dialog to be added even if the activity state has already been saved.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * 通话中倒计时
     */
    private void startCallingDownTime() {
        // Guards against a null randomChannelInfo, which can happen if the token JSON parsed to
        // null.
        if (randomChannelInfo == null) {
            return;
        }
        // For example, maxMinutes 2 and freeSeconds 30 give max = 150 seconds and remainCount =
        // 150000 ms.
        long min = randomChannelInfo.getMaxMinutes();
        long max = min * 60 + randomChannelInfo.getFreeSeconds();
        long remainCount = max * 1000;
        countDownTimer = new CountDownTimerUtil(remainCount, 1000) {
            @Override
            public void onTick(long millisUntilFinished, long countDownInterval) {
                // Elapsed whole seconds; with remainCount 150000 and 135000 ms left, this gives
                // 15.
                long remainTime = (remainCount - millisUntilFinished) / 1000;
                setRemainingTime(remainTime);
                super.onTick(millisUntilFinished, countDownInterval);
                // When paid minutes exist beyond the free seconds, the coins sale screen opens
                // with 15 seconds left, for example at elapsed 135 of 150; otherwise it opens with
                // 5 left. The equality test opens it only on a tick landing on that exact second.
                if (max > randomChannelInfo.getFreeSeconds()) {
                    long result = max - remainTime;
                    if (result == 15) {
                        Intent intent = new Intent(mActivity, CoinsSaleActivity.class);
                        boolean flag = randomUserInfo.isNewUser();
                        intent.putExtra("isNewUser", flag);
                        intent.putExtra("productOutInfo", randomUserInfo.getProduct());
                        intent.putExtra("downTime", 15);
                        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(mActivity).toBundle());
                    }
                } else {
                    long result = max - remainTime;
                    if (result == 5) {
                        Intent intent = new Intent(mActivity, CoinsSaleActivity.class);
                        boolean flag = randomUserInfo.isNewUser();
                        intent.putExtra("isNewUser", flag);
                        intent.putExtra("productOutInfo", randomUserInfo.getProduct());
                        intent.putExtra("downTime", 5);
                        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(mActivity).toBundle());
                    }
                }
            }

            @Override
            public void onFinish() {
                // 时间结束
                callStatusReport(7);
                mPresenter.leaveGroup(false);
            }
        };
        countDownTimer.start();
    }


    /**
     * 离线事件处理
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUserOffline(UserOfflineEvent event) {
        // Reports status 10 when the remote user goes offline, then stops the timer, leaves the
        // channel and finishes.
        callStatusReport(10);
        turnDeclineClick();
    }

    /**
     * 离开频道
     */
    private void leaveChannel(boolean finfish) {
        RtcEngine rtcEngine = AgoraEngineManager.Instance().getmRtcEngine();
        // Clears the calling flag set in initViews whether or not an engine exists.
        AgoraEngineManager.Instance().getGlobalUtils().reSet();
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
        }
        // onDestroy passes false because the activity is already being destroyed.
        if (finfish)
            super.finish();
    }

    /**
     * Stops the timer and leaves the channel for exits that did not pass through leaveChannel.
     */
    @Override
    protected void onDestroy() {
        // This also runs after turnDeclineClick has already left the channel, so the reset and
        // leave calls happen twice on that path.
        releaseDownTimer();
        leaveChannel(false);
        super.onDestroy();
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        if ("findMeCoins".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                // The data must be a decimal integer string; anything else throws
                // NumberFormatException here.
                int currentCoins = Integer.parseInt(result.getData());
                AppUserManager.Instance().refreshCoins(currentCoins);
                coinsTv.setText(String.valueOf(currentCoins));
            }
        } else if ("findRtcToken".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                Gson gson = new Gson();
                // The parsed info supplies the token, uid, caller flag and time limits, but its
                // channel id is overwritten with the intent's id.
                randomChannelInfo = gson.fromJson(result.getData(), RandomChannelInfo.class);
                randomChannelInfo.setChannelId(randomUserInfo.getChannelId());
                joinVideoChanel(randomChannelInfo);
            } else {
                // On failure the peer is sent AgroaMsg type 2 and the screen closes without ever
                // joining the channel.
                UIHelper.showToast(result, R.string.network_request_failed);
                BaseUserInfo userInfo = randomUserInfo.getUserInfo();
                String userId = AppUserManager.Instance().getUserId();
                AgroaMsg agroaMsg = new AgroaMsg(userId, 2);
                sendPeerMessage(userInfo.getUserId(), agroaMsg);
                outDeclineClick();
                super.finish();
            }
        } else if ("leaveGroup".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                BaseUserInfo userInfo = randomUserInfo.getUserInfo();
                String userId = AppUserManager.Instance().getUserId();
                AgroaMsg agroaMsg = new AgroaMsg(userId, 2);
                // The peer gets the same type-2 message as on token failure, then the timer stops
                // and the activity leaves the channel and finishes.
                sendPeerMessage(userInfo.getUserId(), agroaMsg);
                turnDeclineClick();
            }
        }
    }

    private void showCoinsSale() {
        recommendIv.setVisibility(View.VISIBLE);
        boolean flag = randomUserInfo.isNewUser();
        // New users see the new-user coins market image; everyone else sees the old one.
        recommendIv.setImageResource(flag ? R.mipmap.new_videocall_coinsmarket : R.mipmap.old_videocall_coinsmarket);
    }

    private void sendPeerMessage(String objectID, AgroaMsg agroaMsg) {
        RtmClient rtmClient = AgoraEngineManager.Instance().getmRtmClient();
        String json = new Gson().toJson(agroaMsg);
        RtmMessage message = rtmClient.createMessage();
        message.setText(json);
        SendMessageOptions sendMessageOptions = new SendMessageOptions();
        // Offline messaging lets the peer receive the message later, and the null callback means
        // the send result is ignored.
        sendMessageOptions.enableOfflineMessaging = true;
        rtmClient.sendMessageToPeer(objectID, message, sendMessageOptions, null);
    }

    /**
     * 加入频道
     *
     * @param channelInfo
     */
    private void joinVideoChanel(RandomChannelInfo channelInfo) {
        RtcEngine rtcEngine = AgoraEngineManager.Instance().getmRtcEngine();
        //加入频道，返回 -5 时先离开再重新加入
        int joinResult = rtcEngine.joinChannel(channelInfo.getToken(), channelInfo.getChannelId(), null, channelInfo.getUid());
        // On -5 the engine leaves the channel and retries the same join only if leave returns 0;
        // any other join result, including success 0, is left as is.
        if (joinResult == -5) {
            int leave = rtcEngine.leaveChannel();
            if (leave == 0) {
                joinVideoChanel(channelInfo);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventJoinChannel(JoinChannelEvent event) {
        // A caller reports status 1 and a callee reports 4 once the local join event arrives.
        int typeId = randomChannelInfo.isCaller() ? 1 : 4;
        callStatusReport(typeId);
        if (randomChannelInfo.isCaller()) {
            // The invitation goes out only when the peer's state is 1, but the caller starts the
            // ten-second connecting countdown either way.
            if (randomUserInfo.getUserInfo().getState() == 1) {
                callInvitation(randomUserInfo.getChannelId(), randomUserInfo.getUserInfo().getUserId());
            }
            startConnectingDownTime();
        } else {
            // A callee shows the call controls and stops any timer now; its call countdown starts
            // only when onEventUserJoined fires.
            turnOnView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.VISIBLE);
            pushView.setVisibility(View.GONE);
            releaseDownTimer();
            showCoinsSale();
        }
    }

    private void callInvitation(String channelId, String userID) {
        RtmCallManager rtmCallManager = AgoraEngineManager.Instance().getmRtmCallManager();
        if (rtmCallManager != null) {
            LocalInvitation localInvitation = rtmCallManager.createLocalInvitation(userID);
            UserDetailInfo detailInfo = AppUserManager.Instance().getUserDetailInfo();
            // The invitation content is the JSON of this user's own profile, so the callee can
            // show who is calling.
            String userInfo = new Gson().toJson(detailInfo.getUserInfo());
            localInvitation.setChannelId(channelId);
            localInvitation.setContent(userInfo);
            rtmCallManager.sendLocalInvitation(localInvitation, null);
        }
    }

    /**
     * 通话连接中倒计时
     */
    private void startConnectingDownTime() {
        // Gives the peer 10000 ms to join, ticking each second; if onEventUserJoined doesn't
        // release it first, onFinish calls leaveGroup(false).
        countDownTimer = new CountDownTimerUtil(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished, long countDownInterval) {
                super.onTick(millisUntilFinished, countDownInterval);
            }

            @Override
            public void onFinish() {
                mPresenter.leaveGroup(false);
            }
        };
        countDownTimer.start();
    }

    /*
     * 对方加入事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUserJoined(UserJoinedEvent event) {
        // Swaps the waiting view for the call controls once the remote user is in the channel.
        turnOnView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.VISIBLE);
        pushView.setVisibility(View.GONE);
        // Must come before startCallingDownTime; both timers share the field, and a leftover
        // connecting timer would still call leaveGroup after ten seconds.
        releaseDownTimer();
        showCoinsSale();
        startCallingDownTime();

        SurfaceView surface = RtcEngine.CreateRendererView(super.getBaseContext());
        // Keeps the full-size remote surface below the local preview overlay.
        surface.setZOrderMediaOverlay(false);
        mRemoteContainer.addView(surface);

        // 设置远端视图。
        VideoCanvas remote = new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, event.getuId());
        RtcEngine rtcEngine = AgoraEngineManager.Instance().getmRtcEngine();
        rtcEngine.setupRemoteVideo(remote);
    }

    /**
     * Back presses are ignored, so the call ends only through the close button, the timers or the
     * events.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    private void callStatusReport(int statusId) {
        String channelId = randomChannelInfo.getChannelId();
        String caller;
        String callee;
        // The order of caller and callee ids follows randomChannelInfo's caller flag, and the
        // duration is always sent as 0.
        if (randomChannelInfo.isCaller()) {
            caller = AppUserManager.Instance().getUserId();
            callee = randomUserInfo.getUserInfo().getUserId();
        } else {
            caller = randomUserInfo.getUserInfo().getUserId();
            callee = AppUserManager.Instance().getUserId();
        }
        mPresenter.sendVideoCallStatus(caller, callee, channelId, 0L, statusId);
    }

    /**
     * 视频通话时收到取消消息的后处理操作
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRandomCancel(RandomCancelEvent event) {
        //判断当前等待连接的用户是否为取消随机的用户
        if (randomUserInfo.getUserInfo().getUserId().equals(event.getUserId())) {
            //关闭当前界面
            turnDeclineClick();
        }
    }

    /**
     * 连接服务器失败
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRemoveCallOperate(ConnectionDisconnected event) {
        // Only shows a toast; the call, timers and channel are left running.
        UIHelper.showToast("Network call problem, please switch next.");
    }
}
