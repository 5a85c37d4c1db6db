/*
 * Runs the caller's side of a one-to-one video call. It reads the call parameters from the launch
 * URI and asks the presenter for an RTC token and channel data. It then joins the Agora RTC
 * channel, sends an RTM call invitation and plays a looping ring while a ringing countdown runs.
 * EventBus events then move the screen forward: channel joined, invitation accepted, remote user
 * joined or gone offline, call removed. Once the call is live, a second countdown meters the paid
 * and free talk time and is topped up from server balance data. Every presenter reply comes back
 * through findDataCallBack and is routed by its result tag. Chat travels over an RTM channel and
 * may be translated first, while gifts, likes, reports and recharge prompts start from click
 * handlers.
 */
package com.s.video.bloomer;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s.video.adapter.VideoMsgAdapter;
import com.s.video.agroa.MediaDataVideoObserver;
import com.s.video.agroa.RtmChannelResult;
import com.s.video.data.DataID;
import com.s.video.data.TypeID;
import com.s.video.entity.CallReportStatus;
import com.s.video.entity.ChannelInfo;
import com.s.video.entity.FilterParam;
import com.s.video.entity.GiftGive;
import com.s.video.entity.GiftInfo;
import com.s.video.entity.GiftSendOut;
import com.s.video.entity.LikeChooseInfo;
import com.s.video.entity.MessageData;
import com.s.video.entity.MessageType;
import com.s.video.entity.ProductOutInfo;
import com.s.video.entity.RandomUserInfo;
import com.s.video.entity.SendGiftInfo;
import com.s.video.entity.TranslationInfo;
import com.s.video.entity.VideoMsgInfo;
import com.s.video.event.CallFaceCheckEvent;
import com.s.video.event.ChannelMessage;
import com.s.video.event.ConnectionDisconnected;
import com.s.video.event.LocalInvitationAcceptedEvent;
import com.s.video.event.RefreshCallEvent;
import com.s.video.event.RefreshCoinsEvent;
import com.s.video.event.RefreshProductEvent;
import com.s.video.event.UserJoinedEvent;
import com.s.video.event.UserOfflineEvent;
import com.s.video.library.activity.BaseActivity;
import com.s.video.library.activity.BaseMvpActivity;
import com.s.video.library.application.App;
import com.s.video.library.entity.AnniversaryConfigInfo;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.NormalParam;
import com.s.video.library.entity.PartyInfo;
import com.s.video.library.entity.UserAttachInfo;
import com.s.video.library.entity.UserDetailInfo;
import com.s.video.library.event.JoinChannelEvent;
import com.s.video.library.event.RemoveCallEvent;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.manager.EventBusManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.network.OkHttpManager;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;
import com.s.video.manager.AgoraEngineManager;
import com.s.video.presenter.UserPresenter;
import com.s.video.service.AgroaMonitorService;
import com.s.video.service.MsgGenerationService;
import com.s.video.utils.CountDownTimerUtil;
import com.s.video.utils.Tools;
import com.s.video.view.AppGiftsDialog;
import com.s.video.view.BuyPointProductDialog;
import com.s.video.view.ChristmasDialog;
import com.s.video.view.CircleProgressBar;
import com.s.video.view.ImpressionDialog;
import com.s.video.view.InputMethodDialog1;
import com.s.video.view.RecommendGiftView;
import com.s.video.view.UserJoinPartyDialog;

import io.agora.advancedvideo.rawdata.MediaDataObserverPlugin;
import io.agora.advancedvideo.rawdata.MediaPreProcessing;
import io.agora.advancedvideo.rawdata.MediaVideoData;
import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmCallManager;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements IBaseView so that presenter replies reach findDataCallBack. It implements
 * RecommendGiftView.OnSendGiftListener so that a send from the recommended-gift strip goes to
 * onSendGift.
 */
public class StartVideoCallActivity extends BaseMvpActivity<IBaseView, UserPresenter> implements IBaseView, RecommendGiftView.OnSendGiftListener {
    private FrameLayout mLocalContainer;
    private FrameLayout mRemoteContainer;
    private VideoCanvas mLocalVideo;
    private VideoCanvas mRemoteVideo;

    private ImageButton sendMsgIb;
    private VideoMsgAdapter videoMsgAdapter;

    /**
     * Id of the person being called, taken from the URI. Inside initViews a local variable with
     * the same name holds the caller's own id, so the field is reached there through this.userId.
     */
    private String userId;
    private String nickName;
    private String avatarUrl;
    /**
     * Call entry path as a numeric string from the URI. Values "11" and "107" get special
     * handling. callInvitation and clickCallEvent parse it with Integer.parseInt, so any non-empty
     * value must be numeric.
     */
    private String callPath;
    /**
     * True when the callee's userType is "4" or "5". It gates the abnormal-listen report in the
     * ringing countdown and hides the Christmas tree when both sides are anchors.
     */
    private boolean objAnchorFlag;
    /***呼叫倒计时*/
    private CountDownTimerUtil countDownTimer;

    /**
     * Stays null until the "findRtcToken" reply succeeds. Some handlers check for null first,
     * while others such as gift sending and chat assume the call data has already arrived.
     */
    private ChannelInfo channelInfo;
    /**
     * Built in showCoinsSale from the URI JSON or from a default 1000-coin product. Its product
     * may later be swapped by the "findProductInfos" reply and is what the recharge prompts
     * display.
     */
    private RandomUserInfo randomUserInfo;
    /**
     * Chat channel for the live call. It is created and joined in initMsgList once the remote user
     * appears, and released in releaseRtmChannel before any re-creation and in onDestroy.
     */
    private RtmChannel mRtmChannel;

    /***圣诞树气泡提示块*/
    private View proContentView, christmasTreeView;
    /***免费视频时间成功告诉视图，切换摄像头*/
    private View videoSuccessView, switchCameraView;
    /***赠送礼物按钮*/
    private View sendGiftView;
    /***圣诞进度视图*/
    private View proView;
    /***圣诞礼物倒计时进度*/
    private ProgressBar chProBar;
    /***请求圣诞礼物提示文本*/
    private View askForView;
    /***进度条倒计时*/
    private TextView proTv;
    /***推荐图标*/
    private ImageView recommendIv;
    private RecommendGiftView recommendView;
    /***挂断，关闭视频按钮*/
    private View declineView, closeVideoView;
    /***呼叫连接进度条*/
    private CircleProgressBar progressBar;
    /***呼叫剩余秒数文本*/
    private TextView progressTv;
    /***通话时长倒计时*/
    private TextView downTimeTv,
    /***需要充值的文案*/
    paidDescTv, coinsTv;
    private View turnOnView, reportView;
    /***通话中点赞按钮*/
    private ImageView likeOperateView;
    private CheckBox translationCb;

    /**
     * Snapshot of the callee. The state is parsed from userType, and states 4 and 5 are treated as
     * an anchor callee by the hang-up impression logic and by callObjAnchorMsgHandle.
     */
    private BaseUserInfo objUserInfo;
    private MediaPlayer mediaPlayer;
    private MediaDataObserverPlugin mediaDataObserverPlugin;
    /**
     * Raw-frame observer whose latest frame goes to the monitor service. It is registered only for
     * anchors in registerVideoFrameObserver and removed after the second capture or in onDestroy.
     */
    private MediaDataVideoObserver videoObserver = new MediaDataVideoObserver();
    /**
     * Number of face-check captures sent so far. onEventCallFaceCheck stops at 2.
     */
    private int screenshotNum = 0;
    /**
     * Starts at construction time, so the first face-check capture waits at least 5 seconds after
     * the activity is created.
     */
    private long lastCheckTime = System.currentTimeMillis();
    /**
     * Language code that the callee returned in its invitation response. When it is empty,
     * channelInfo.getLocale() is used instead.
     */
    private String objLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /***通话界面常亮并禁止截屏**/
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_start_video_call);
        return true;
    }

    /**
     * Converts the userType query value to a numeric state, falling back to 0. For example "4"
     * gives 4, while null or "abc" throws inside parseInt, is caught, and gives 0.
     */
    private int getUserState(String userType) {
        int state;
        try {
            state = Integer.parseInt(userType);
        } catch (Exception e) {
            state = 0;
        }
        return state;
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        // The activity must be started with a data URI. Any missing query key reads as null, and
        // the boolean key falls back to false.
        Uri data = intent.getData();
        String age = data.getQueryParameter("age");
        userId = data.getQueryParameter("userId");
        callPath = data.getQueryParameter("callPath");
        String gender = data.getQueryParameter("gender");
        nickName = data.getQueryParameter("nickName");
        avatarUrl = data.getQueryParameter("avatarUrl");
        String vipState = data.getQueryParameter("vipState");
        String userType = data.getQueryParameter("userType");
        String countryName = data.getQueryParameter("countryName");
        String randomUserJson = data.getQueryParameter("randomUserJson");
        String filterParamJson = data.getQueryParameter("filterParamJson");
        String randomMatchLogId = data.getQueryParameter("randomMatchLogId");
        boolean isUseCallCard = data.getBooleanQueryParameter("isUseCallCard", false);
        // The callee's state is kept numerically here, while the raw userType string is compared
        // again below for the channel profile and the anchor flag.
        objUserInfo = new BaseUserInfo(getUserState(userType), userId, nickName, avatarUrl);
        // FilterParam is only parsed when JSON was supplied, otherwise null is passed on to
        // findRtcToken.
        FilterParam filterParam = !StringUtils.isEmpty(filterParamJson) ? new Gson().fromJson(filterParamJson, FilterParam.class) : null;
        // Raises the global calling flag for the duration of the call. leaveChannel and onDestroy
        // both call reSet on the same global utils.
        AgoraEngineManager.Instance().getGlobalUtils().setCalling(true);

        askForView = findViewById(R.id.christmas_popup_item_ask_gift_tv);
        chProBar = findViewById(R.id.christmas_popup_item_pro_bar);
        proView = findViewById(R.id.christmas_popup_item_pro_view);
        proTv = findViewById(R.id.christmas_popup_item_pro_tv);
        christmasTreeView = findViewById(R.id.activity_start_video_call_christmas_view);
        videoSuccessView = findViewById(R.id.activity_start_video_call_video_success_view);
        switchCameraView = findViewById(R.id.activity_start_video_call_switch_camera_view);

        recommendView = findViewById(R.id.activity_start_video_call_recommend_gift_view);
        proContentView = findViewById(R.id.activity_start_video_call_pro_content_view);
        sendGiftView = findViewById(R.id.activity_start_video_call_send_gifts_view);
        mRemoteContainer = findViewById(R.id.activity_start_video_call_remote_view);
        mLocalContainer = findViewById(R.id.activity_start_video_call_local_view);
        recommendIv = findViewById(R.id.activity_start_video_call_recommend_iv);
        closeVideoView = findViewById(R.id.activity_start_video_call_close_view);

        TextView nameAgeTv = findViewById(R.id.activity_start_video_call_name_age_tv);
        declineView = findViewById(R.id.activity_start_video_call_decline_view);

        progressBar = findViewById(R.id.activity_start_video_call_progress_bar);
        TextView countryTv = findViewById(R.id.activity_start_video_call_country_tv);
        paidDescTv = findViewById(R.id.activity_start_video_call_paid_desc_tv);
        downTimeTv = findViewById(R.id.activity_start_video_call_down_time_tv);
        turnOnView = findViewById(R.id.activity_start_video_call_turn_on_view);
        ImageView avatarIv = findViewById(R.id.activity_start_video_call_avatar_iv);
        likeOperateView = findViewById(R.id.activity_start_video_call_like_ib);
        reportView = findViewById(R.id.activity_start_video_call_report_view);

        ImageView vipFlagIv = findViewById(R.id.activity_start_video_call_vip_flag_iv);
        // vipState "1" shows the vip icon and "2" the svip icon. Any other value passes resource
        // 0, which leaves the ImageView without a drawable.
        vipFlagIv.setImageResource("1".equals(vipState) ? R.mipmap.icon_home_vip2 : "2".equals(vipState) ? R.mipmap.icon_home_svip : 0);
        progressTv = findViewById(R.id.activity_start_video_call_progress_tv);
        coinsTv = findViewById(R.id.activity_start_video_call_coins_tv);

        UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
        UserAttachInfo attachInfo = userDetailInfo.getAttachInfo();
        // The break-period time is the ringing timeout in seconds. Using it as the progress
        // maximum lets startDownTime's ticks set the progress to elapsed seconds, so the ring
        // fills completely at timeout.
        int callTime = attachInfo.getBreakPeriodTime();
        progressTv.setText(String.valueOf(callTime));
        progressBar.setMax(callTime);

        /**设置显示CoinsDialog弹框内容*/
        showCoinsSale(randomUserJson);
        /**保存安卓渠道点击拨打统计*/
        clickCallEvent(callPath);
        int coins = attachInfo.getCoins();
        // The local preview is attached before the token request, so the caller sees their own
        // camera while ringing.
        setupLocalVideo();

        coinsTv.setText(String.valueOf(coins));
        nameAgeTv.setText(getNameAge(nickName, age));
        initUserAvatar(avatarUrl, gender, avatarIv);
        // Shadows the field: this is the caller's own id. findRtcToken receives the caller first
        // and the callee (this.userId) second.
        String userId = AppUserManager.Instance().getUserId();
        countryTv.setText(StringUtils.stringFormat(countryName));
        RtcEngine engine = AgoraEngineManager.Instance().getmRtcEngine();
        // A callee type of "1" puts the engine in live-broadcasting profile with this side as
        // broadcaster. Every other type uses the plain communication profile.
        if ("1".equals(userType)) {
            engine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
            engine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
        } else {
            engine.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION);
        }
        // The reply arrives in findDataCallBack under the tag "findRtcToken". That branch either
        // joins the channel, stops for low balance, or offers a party.
        mPresenter.findRtcToken(userId, this.userId, null, callPath, isUseCallCard, randomMatchLogId, filterParam, true);
        objAnchorFlag = "4".equals(userType) || "5".equals(userType);
        // Only non-anchors get the recharge/flash-sale icon. onEventRefreshProduct re-runs this
        // after a purchase.
        if (!Tools.isAnchor()) {
            initFloatingWindowView();
        }
    }

    /**
     * 初始化圣诞节视图
     */
    private void initChristmasView() {
        // The tree is hidden only when the local user is an anchor and the callee is also
        // anchor-type. In every other combination it is shown.
        christmasTreeView.setVisibility(Tools.isAnchor() && objAnchorFlag ? View.GONE : View.VISIBLE);
        proView.setVisibility(Tools.isAnchor() ? View.VISIBLE : View.GONE);
        // A 30-step bar matches the 30-second gift-request window that callDownTime fills one step
        // per second for anchors.
        chProBar.setMax(30);
        chProBar.setProgress(0);
    }

    /**
     * 显示CoinsDialog弹框内容
     *
     * @param randomUserJson
     */
    private void showCoinsSale(String randomUserJson) {
        // With JSON present the callee's packaged info is used as-is. Otherwise a non-random
        // placeholder carrying a 1000-coin product is built, so getProduct() is never null on this
        // path.
        if (!StringUtils.isEmpty(randomUserJson)) {
            randomUserInfo = new Gson().fromJson(randomUserJson, RandomUserInfo.class);
        } else {
            randomUserInfo = new RandomUserInfo(false);
            ProductOutInfo product = new ProductOutInfo(1000, "bloomer_coins_1000");//$9.99-->1000
            product.setOriginalPrice("$9.99");
            randomUserInfo.setProduct(product);
        }
    }

    private String getNameAge(String nickName, String age) {
        // Appends the age only when it is present and not "0". For example "Ann" with "25" gives
        // "Ann, 25", while "Ann" with "0" or empty gives "Ann".
        StringBuffer nameAgeSb = new StringBuffer(nickName);
        if (!StringUtils.isEmpty(age) && !"0".equals(age)) nameAgeSb.append(", " + age);
        return nameAgeSb.toString();
    }

    /**
     * 加载通话用户头像
     *
     * @param avatarUrl
     * @param gender
     * @param avatarIv
     */
    private void initUserAvatar(String avatarUrl, String gender, ImageView avatarIv) {
        // The dictionary and detail type ids select which gender-avatar drawable family Tools
        // returns for the placeholder.
        int[] typeParam = new int[]{DataID.SDItemDictionaryTypeGENDER.getId(), TypeID.SDItemTYPE_DETAIL.getType()};
        // An empty gender passes 2 and any non-empty gender passes 1. The exact gender value is
        // not inspected.
        int userGenderAvatarSvgCircleImg = Tools.getUserGenderAvatarSvgCircleImg(StringUtils.isEmpty(gender) ? 2 : 1, typeParam);
        // The placeholder shows while Glide loads the remote avatar. Center-crop runs before
        // circle-crop, so the circle is cut from a filled square.
        RequestOptions options = new RequestOptions().placeholder(userGenderAvatarSvgCircleImg).transform(new CenterCrop(), new CircleCrop());
        // The application context is used, so the load is not tied to this activity's lifecycle.
        Glide.with(App.mContext).load(avatarUrl).apply(options).into(avatarIv);
    }

    /**
     * 播放呼叫音频
     */
    private void playCallAudio() {
        // The ring loops until releaseMediaPlayer stops it. That happens when the call is
        // answered, declined, times out or is removed.
        mediaPlayer = MediaPlayer.create(this, R.raw.call);//初始化与音频关联的MediaPlayer
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);//设置音频流在哪个设备上播放
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    /**
     * 释放播放器资源
     */
    private void releaseMediaPlayer() {
        // Nulling the field after release turns later calls from the many teardown paths into
        // no-ops.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();//停止播放
            mediaPlayer.release();//释放关联资源
            mediaPlayer = null;
        }
    }

    /**
     * 呼叫倒计时
     */
    private void startDownTime() {
        playCallAudio();//播放呼叫音频
        UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
        // Re-reads the timeout at start time rather than reusing the value from initViews, and
        // reads the separate anchor limit used for the abnormal-listen report.
        int callTime = userDetailInfo.getAttachInfo().getBreakPeriodTime();
        int anchorLimitSeconds = userDetailInfo.getAttachInfo().getAnchorLimitSeconds();
        // Counts down callTime seconds in one-second ticks, so a 30-second break period gives
        // 30000 ms total.
        countDownTimer = new CountDownTimerUtil(callTime * 1000, 1000L) {
            @Override
            public void onTick(long remainTime, long totalTime) {
                super.onTick(remainTime, totalTime);
                // consumeTime is whole elapsed seconds. With a total of 30000 and a remaining time
                // of 12400, consumeTime is 17, ceil is 13, the label shows 13 and the progress
                // shows 17.
                long consumeTime = (totalTime - remainTime) / 1000L;
                /***向上取整*/
                int ceil = (int) Math.ceil(((float) remainTime / 1000));

                progressTv.setText(String.valueOf(ceil));
                progressBar.setProgress(callTime - ceil);

                /***异常听录生成*/
                if (objAnchorFlag && callTime - consumeTime == anchorLimitSeconds) {
                    mPresenter.abnormalListen(StartVideoCallActivity.this.userId, channelInfo.getChannelId(), false);
                }
            }

            @Override
            public void onFinish() {
                UIHelper.log("agora-->呼叫倒计时结束.");
                progressTv.setText("0");
                // On timeout the server is told the wait auto-broke, and the pending RTM
                // invitation is cancelled before the channel is left and the screen closes.
                cancelLocalInvitation(CallReportStatus.Waiting_Time_Auto_Break.getStatus());
                releaseMediaPlayer();
                cancelDownTimer();
                leaveChannel();
                StartVideoCallActivity.this.finish();
            }
        }.start();
    }

    private long getRemainCount() {
        // Total talk time in ms is the paid minutes plus the free seconds. For example, 2 paid
        // minutes and 10 free seconds give (120 + 10) × 1000 = 130000. A result of 0 or less means
        // the caller cannot afford any time.
        return (channelInfo.getCallerMaxMinutes() * 60L + channelInfo.getFreeSeconds()) * 1000L;
    }

    /**
     * 初始化主播收益进度条
     */
    private void initAnchorProgress() {
        // Only anchors who received income tiers see the earnings strip. Otherwise proContentView
        // stays hidden and anchorDownTimeProgress does nothing.
        if (channelInfo != null && Tools.isAnchor()) {
            ChannelInfo.MasonryIncomeOutDto income = channelInfo.getIncome();
            if (income != null) {
                TextView progress2Tv = findViewById(R.id.activity_start_video_call_progress_2_tv);
                TextView progress3Tv = findViewById(R.id.activity_start_video_call_progress_3_tv);
                TextView progress4Tv = findViewById(R.id.activity_start_video_call_progress_4_tv);
                TextView interlude1Tv = findViewById(R.id.activity_start_video_call_interlude_1_tv);
                // When a free tier exists, the interlude label shows the one-minute reward and the
                // last label shows the free reward. Without one, the interlude is hidden and the
                // last label shows the one-minute reward instead.
                interlude1Tv.setVisibility(income.getFree() > 0L ? View.VISIBLE : View.GONE);
                proContentView.setVisibility(View.VISIBLE);
                progress2Tv.setText("+" + income.getThreeMin());
                progress3Tv.setText("+" + income.getTwoMin());
                if (income.getFree() > 0L) {
                    interlude1Tv.setText("+" + income.getOneMin());
                    progress4Tv.setText("+" + income.getFree());
                } else {
                    interlude1Tv.setText("+" + income.getFree());
                    progress4Tv.setText("+" + income.getOneMin());
                }
            }
        }
    }

    /**
     * 主播收集磨坊动画时光
     *
     * @param downTime
     */
    private void anchorDownTimeProgress(long downTime) {
        // Runs each second from the call countdown, but only after initAnchorProgress has made the
        // strip visible. The views are looked up again on every tick.
        if (proContentView.getVisibility() == View.VISIBLE) {
            ImageView masonryAnimIv = findViewById(R.id.activity_start_video_call_masonry_anim_iv);
            ProgressBar anchorProView = findViewById(R.id.activity_start_video_call_anchor_pro_view);
            TextView interlude1Tv = findViewById(R.id.activity_start_video_call_interlude_1_tv);
            TextView progress2Tv = findViewById(R.id.activity_start_video_call_progress_2_tv);
            TextView progress3Tv = findViewById(R.id.activity_start_video_call_progress_3_tv);
            TextView progress4Tv = findViewById(R.id.activity_start_video_call_progress_4_tv);
            //过10秒 第一个
            if (interlude1Tv != null && downTime >= 10) {
                interlude1Tv.setEnabled(false);
            }
            if (anchorProView != null) {
                anchorProView.setProgress((int) downTime);
            }
            //过120 秒 第2个
            if (progress2Tv != null && downTime >= 120) {
                progress2Tv.setEnabled(false);
            }
            //过60秒 第三个
            if (progress3Tv != null && downTime >= 60) {
                progress3Tv.setEnabled(false);
            }
            //过1秒 第四个
            if (progress4Tv != null && downTime > 0) {
                progress4Tv.setEnabled(false);
            }
            //过180s 开启动画
            if (masonryAnimIv != null && downTime >= 180) {
                // The ImageView's drawable must be an AnimationDrawable for this cast to succeed.
                AnimationDrawable anim = (AnimationDrawable) masonryAnimIv.getDrawable();
                if (!anim.isRunning()) {
                    anim.start();
                }
            }
        }
    }

    /**
     * Called on every UserJoinedEvent. It replaces the ringing countdown with a talk-time
     * countdown sized by getRemainCount, and it replaces any earlier call countdown too.
     */
    private void callDownTime() {
        initChristmasView();
        initAnchorProgress();
        if (channelInfo != null) {
            // Remaining talk time in whole seconds. onFinish also captures it to tell an all-free
            // call from a paid one.
            long remainTime = getRemainCount() / 1000L;
            cancelDownTimer();
            countDownTimer = new CountDownTimerUtil(remainTime * 1000L, 1000) {
                // Last second processed. The timer can report the same whole second more than
                // once, and this guard makes each second's side effects run only once.
                private long oldConsumeTime = -1L;

                @Override
                public void onTick(long remainTime, long totalTime) {
                    super.onTick(remainTime, totalTime);
                    long consumeTime = (totalTime - remainTime) / 1000L;
                    if (oldConsumeTime == consumeTime) return;
                    if (oldConsumeTime != consumeTime) oldConsumeTime = consumeTime;
                    String formatTime = Tools.formatDateTime(consumeTime);
                    downTimeTv.setText(formatTime);
                    // The tag keeps the elapsed seconds as a Long. Hang-up, status reporting,
                    // onFinish and callObjAnchorMsgHandle all read the call duration from it, and
                    // treat a missing tag as 0.
                    downTimeTv.setTag(consumeTime);
                    if (Tools.isAnchor()) {
                        chProBar.setProgress((int) consumeTime);
                        // For anchors the gift-request bar fills up to 30 s and the label counts
                        // "n/30s". At exactly 30 s the ask-for-gift prompt appears.
                        if (consumeTime <= 30L) {
                            proTv.setText(consumeTime + "/30s");
                            if (consumeTime == 30) {
                                askForView.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    anchorDownTimeProgress(consumeTime);

                    /**通话剩余35秒显示Coins消费购买窗*/
                    if (totalTime / 1000L - consumeTime == 35L && randomUserInfo.getProduct() != null) {
                        Intent intent = new Intent(mActivity, CoinsSaleActivity.class);
                        if (channelInfo != null) {
                            String roomId = channelInfo.getChannelId();
                            intent.putExtra("callStatus", true);//红点判断
                            if (!StringUtils.isEmpty(roomId)) intent.putExtra("roomId", roomId);
                        }
                        intent.putExtra("downTime", 35);
                        intent.putExtra("productOutInfo", randomUserInfo.getProduct());
                        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(mActivity).toBundle());

                        clickCallInteractiveEvent("Insufficient_balance_popup", 0L, null);
                    }

                    // Polls the server balance at 1 s and every 55 s after (55, 110, …). The
                    // modulo test is also true at 0 s if a tick reports 0. The reply's
                    // canChatSeconds re-sizes this timer.
                    if (consumeTime == 1L || consumeTime % 55 == 0) {
                        mPresenter.getNewCallData(channelInfo.getChannelId(), false);
                    }
                }

                @Override
                public void onFinish() {
                    Object consumeTimeTag = downTimeTv.getTag();
                    // Reads the elapsed seconds stored by onTick for the end-of-call analytics, or
                    // 0 if no tick ran.
                    long consumeTime = consumeTimeTag == null ? 0 : Long.parseLong(consumeTimeTag.toString());
                    clickCallInteractiveEvent("call_end", consumeTime, "Insufficient_balance");
                    if (channelInfo != null)
                        sendVideoCallStatus(channelInfo.getChannelId(), CallReportStatus.Calling_Caller_Insufficient_Balance.getStatus());
                    /**仅有免费时长*/
                    if (remainTime == channelInfo.getFreeSeconds()) {
                        EventBusManager.Instance().post(randomUserInfo);
                    }
                    /**充值*/
                    if (!Tools.isAnchor() && remainTime != channelInfo.getFreeSeconds()) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("baseUserInfo", randomUserInfo.getUserInfo());
                        bundle.putString("entrance", "pay_call_Insufficient_balance");
                        Tools.startPlayCoinsActivity(bundle);
                    }
                    countDownTimer.cancel();
                    leaveChannel();
                    StartVideoCallActivity.this.finish();
                }
            }.start();
        }
    }

    @Override
    protected void initListener() {
        // Each of these views has a matching id branch in onDelayClick. The gift strip instead
        // calls onSendGift directly through the listener set last.
        christmasTreeView.setOnClickListener(new BaseActivity.ClickListener());
        switchCameraView.setOnClickListener(new BaseActivity.ClickListener());
        closeVideoView.setOnClickListener(new BaseActivity.ClickListener());
        likeOperateView.setOnClickListener(new BaseActivity.ClickListener());
        recommendIv.setOnClickListener(new BaseActivity.ClickListener());
        declineView.setOnClickListener(new BaseActivity.ClickListener());
        sendGiftView.setOnClickListener(new BaseActivity.ClickListener());
        reportView.setOnClickListener(new BaseActivity.ClickListener());
        askForView.setOnClickListener(new BaseActivity.ClickListener());
        coinsTv.setOnClickListener(new BaseActivity.ClickListener());
        recommendView.setOnSendGiftListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventJoinChannel(RefreshCallEvent event) {
        // Also reached from onEventRefreshProduct and sendGiftSuccess. It asks for fresh balance
        // and talk-time data, and does nothing before the channel info exists.
        if (channelInfo != null) mPresenter.getNewCallData(channelInfo.getChannelId(), false);
    }

    /**
     * 第三方购买点数后刷新产品数据
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRefreshProduct(RefreshProductEvent event) {
        clickCallInteractiveEvent("recharge_success", 0, null);
        // Path "107" additionally records the trial-call purchase event.
        if ("107".equals(callPath)) clickTrialCallInteractiveEvent();
        onEventJoinChannel(new RefreshCallEvent());//刷新金币
        initFloatingWindowView();//重新检测推荐图标
    }

    /**
     * During the anniversary promotion a VIP caller gets the flash-sale icon, tagged with the
     * config so the recommend click opens the point-package dialog. Everyone else triggers an
     * asynchronous product lookup handled under "findProductInfos".
     */
    private void initFloatingWindowView() {
        UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
        AnniversaryConfigInfo anniversaryInfo = userDetailInfo.getAttachInfo().getAnniversaryInfo();
        if (anniversaryInfo != null) {
            boolean anniversaryFlag = anniversaryInfo.isAnniversaryFlag();
            int vipState = userDetailInfo.getUserInfo().getVipState();
            if (anniversaryFlag && vipState != 0) {
                recommendIv.setImageResource(R.mipmap.flashsale_home_float);
                recommendIv.setVisibility(View.VISIBLE);
                recommendIv.setTag(anniversaryInfo);
                return;
            }
        }
        mPresenter.findProductInfos(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCallFaceCheck(CallFaceCheckEvent event) {
        // Only anchors capture frames for face checks, at most 2 per call and at least 5 seconds
        // apart. Events that arrive too early or after the limit are dropped.
        if (!Tools.isAnchor()) return;
        if (screenshotNum < 2 && System.currentTimeMillis() - lastCheckTime >= 5 * 1000L) {
            MediaVideoData mediaVideoData = videoObserver.getMediaVideoData();
            Intent intent = new Intent(this, AgroaMonitorService.class);
            intent.putExtra("hasFace", event.isHaveFaceFlag());
            intent.putExtra("channelId", channelInfo.getChannelId());
            intent.putExtra("mediaVideoData", mediaVideoData);
            lastCheckTime = System.currentTimeMillis();
            startService(intent);
            screenshotNum++;
            // After the second capture the raw-frame observer is detached, so no further frames
            // are collected for this call.
            if (screenshotNum == 2) {/*清除回调*/
                mediaDataObserverPlugin.removeVideoObserver(videoObserver);
            }
        }
    }

    /**
     * RawData注册
     */
    private void registerVideoFrameObserver() {
        // Hooks Agora's pre-processing callback to the plugin so captured frames land in its byte
        // buffer and reach videoObserver. For non-anchors nothing is registered and
        // mediaDataObserverPlugin stays null.
        if (Tools.isAnchor()) {
            mediaDataObserverPlugin = MediaDataObserverPlugin.the();
            MediaPreProcessing.setCallback(mediaDataObserverPlugin);
            MediaPreProcessing.setVideoCaptureByteBuffer(mediaDataObserverPlugin.byteBufferCapture);//捕获VideoCaptureByteBuffer视频原始数据
            mediaDataObserverPlugin.addVideoObserver(videoObserver);
        }
    }

    @Override
    protected void onDelayClick(View v) {
        // Opens the report screen for the callee, carrying only its id and nickname.
        if (v.getId() == R.id.activity_start_video_call_report_view) {
            BaseUserInfo baseUserInfo = new BaseUserInfo();
            baseUserInfo.setNickName(nickName);
            baseUserInfo.setUserId(userId);
            Intent intent = new Intent(this, ReportActivity.class);
            intent.putExtra("baseUserInfo", baseUserInfo);
            startActivity(intent);

        } else if (v.getId() == R.id.activity_start_video_call_like_ib) {
            // The tag is a LikeChooseInfo set in joinChannel, so clicks before joining are
            // ignored. The flag is flipped before the request, and the icon is only redrawn when
            // "likeChooseOperate" succeeds.
            LikeChooseInfo likeInfo = (LikeChooseInfo) v.getTag();
            if (likeInfo != null) {
                likeInfo.setLikeFlag(!likeInfo.isLikeFlag());
                mPresenter.likeChooseOperate(likeInfo, true);
            }
        } else if (v.getId() == R.id.activity_start_video_call_coins_tv) {
            // The room id is only added once a channel exists. The "callStatus" extra marks that
            // the purchase screen was opened from inside a call.
            Intent intent = new Intent(mActivity, CoinsPlayDialogActivity.class);
            if (channelInfo != null) {
                String roomId = channelInfo.getChannelId();
                intent.putExtra("callStatus", true);//红点判断
                if (!StringUtils.isEmpty(roomId)) intent.putExtra("roomId", roomId);
            }
            clickCallInteractiveEvent("home_coins", 0, null);
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());

        } else if (v.getId() == R.id.activity_start_video_call_decline_view) {
            // Declining while ringing reports a caller hang-up, cancels the pending invitation,
            // stops the ring and the ringing timer, and leaves the channel.
            cancelLocalInvitation(CallReportStatus.No_call_caller_HangUp.getStatus());
            releaseMediaPlayer();
            cancelDownTimer();
            leaveChannel();
            finish();

        } else if (v.getId() == R.id.activity_start_video_call_close_view) {
            // Elapsed seconds from the call timer's tag, or 0 if the call never started ticking.
            Object consumeTimeTag = downTimeTv.getTag();
            long consumeTime = consumeTimeTag == null ? 0 : Long.parseLong(consumeTimeTag.toString());
            // True when the callee is anchor-type (state 4 or 5). Only such calls lasting over a
            // minute can show the impression dialog.
            boolean callerFlag = objUserInfo.getState() == 4 || objUserInfo.getState() == 5;
            clickCallInteractiveEvent("call_end", consumeTime, Tools.isAnchor() ? "anchor_quit" : "user_quit");
            //1,通话时长大于1分钟;2,对方为主播时显示印象
            if (consumeTime > 60 && callerFlag) {
                // The cache key includes today's date, so the list of anchors already rated resets
                // each day. An empty cache parses as an empty list.
                String key = "high_quality" + Tools.getDateStr("yyyyMMdd");
                String dateCacheKey = Tools.getCacheKey(key);
                String dataParam = Tools.getDataParam(dateCacheKey, "[]");
                Type type = new TypeToken<List<String>>() {
                }.getType();
                Gson gson = new Gson();
                List<String> mList = gson.fromJson(dataParam, type);
                /***小于3次主播*/
                if (mList.size() < 3 && !mList.contains(objUserInfo.getUserId())) {
                    // Ends the call right away but postpones finish() until the dialog's button,
                    // so the dialog can stay on screen after the channel is left.
                    if (channelInfo != null)
                        sendVideoCallStatus(channelInfo.getChannelId(), CallReportStatus.Calling_caller_HangUp.getStatus());
                    releaseMediaPlayer();
                    cancelDownTimer();
                    leaveChannel();
                    mList.add(objUserInfo.getUserId());
                    Tools.updateDataSp(dateCacheKey, new Gson().toJson(mList));

                    ImpressionDialog impressionDialog = new ImpressionDialog();
                    impressionDialog.setOnClickListener(new ImpressionDialog.OnClickListener() {
                        @Override
                        public void onClick() {
                            StartVideoCallActivity.this.finish();
                        }
                    });
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", objUserInfo.getUserId());
                    bundle.putString("avatarUrl", objUserInfo.getAvatar());
                    bundle.putString("channelId", channelInfo.getChannelId());
                    bundle.putString("userName", objUserInfo.getNickName());
                    impressionDialog.setArguments(bundle);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(impressionDialog, "impressionDialog");
                    // Non-cancelable, so the only way out is its click listener, which finishes
                    // the activity.
                    impressionDialog.setCancelable(false);
                    transaction.commitAllowingStateLoss();
                    // Returns because the teardown below has already been done in this branch.
                    return;
                }
            }
            // The generic hang-up for a short call, a non-anchor callee, or an impression already
            // given today.
            if (channelInfo != null)
                sendVideoCallStatus(channelInfo.getChannelId(), CallReportStatus.Calling_caller_HangUp.getStatus());
            releaseMediaPlayer();
            cancelDownTimer();
            leaveChannel();
            finish();

        } else if (v.getId() == R.id.activity_start_video_call_switch_camera_view) {
            // Switching cameras needs VIP state 1 or 2. Anyone else is sent to the VIP purchase
            // screen.
            int vipState = AppUserManager.Instance().vipState();
            if (vipState == 1 || vipState == 2) {
                RtcEngine rtcEngine = AgoraEngineManager.Instance().getmRtcEngine();
                if (rtcEngine != null) rtcEngine.switchCamera();
            } else {
                Tools.startPlayVipActivity(0, new HashMap<>());
            }

        } else if (v.getId() == R.id.activity_start_video_call_recommend_iv) {
            /**周年庆活动*/
            Object tag = v.getTag();
            // A tag holding an active anniversary config (set in initFloatingWindowView) opens the
            // point-package dialog instead of the regular coin sale screen.
            if (tag != null && tag instanceof AnniversaryConfigInfo && ((AnniversaryConfigInfo) tag).isAnniversaryFlag()) {
                BuyPointProductDialog buyPointProductDialog = new BuyPointProductDialog();
                Bundle args = new Bundle();
                if (channelInfo != null) {
                    args.putBoolean("callStatus", true);//红点判断
                    String roomId = channelInfo.getChannelId();
                    args.putInt("callPath", channelInfo.getCallPath());
                    if (!StringUtils.isEmpty(roomId)) args.putString("roomId", roomId);
                }
                buyPointProductDialog.setArguments(args);
                clickCallInteractiveEvent("recharge_package", 0L, null);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(buyPointProductDialog, "buyPointProductDialog");
                // commitNow runs the transaction immediately, before the return below.
                transaction.commitNowAllowingStateLoss();
                return;
            }

            /**普通充值推荐*/
            Intent intent = new Intent(this, CoinsSaleActivity.class);
            intent.putExtra("callStatus", true);//红点判断
            intent.putExtra("productOutInfo", randomUserInfo.getProduct());
            if (channelInfo != null) intent.putExtra("callPath", channelInfo.getCallPath());
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());

        } else if (v.getId() == R.id.activity_start_video_call_send_gifts_view) {
            // Gift dialog of type 2 aimed at the callee in this channel. A send extends the call
            // through sendGiftSuccess.
            AppGiftsDialog appGiftsDialog = new AppGiftsDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 2);
            bundle.putString("objUserId", userId);
            bundle.putString("channelId", channelInfo.getChannelId());
            appGiftsDialog.setArguments(bundle);
            appGiftsDialog.setOnSendGiftListener(new AppGiftsDialog.OnSendGiftListener() {
                @Override
                public void sendGift(GiftSendOut giftSendOut) {
                    if (giftSendOut.isPackageFlag()) {
                        clickCallInteractiveEvent("send_gift", 0L, null);
                    }
                    clickCallInteractiveEvent("send_gift", 0L, null);
                    sendGiftSuccess(giftSendOut);
                }
            });
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(appGiftsDialog, "appGiftsDialog");
            transaction.commitAllowingStateLoss();

        } else if (v.getId() == R.id.activity_start_video_call_christmas_view) {
            // The Christmas dialog gets the channel id, and also the callee's id when the local
            // user is not an anchor.
            ChristmasDialog christmasDialog = new ChristmasDialog();
            christmasDialog.setOnSendGiftListener(new AppGiftsDialog.OnSendGiftListener() {
                @Override
                public void sendGift(GiftSendOut giftSendOut) {
                    if (giftSendOut.isPackageFlag()) {
                        clickCallInteractiveEvent("send_gift", 0L, null);
                    }
                    clickCallInteractiveEvent("send_gift", 0L, null);
                    sendGiftSuccess(giftSendOut);
                }
            });
            Bundle bundle = new Bundle();
            bundle.putInt("type", 2);
            bundle.putString("channelId", channelInfo.getChannelId());
            if (!Tools.isAnchor()) {
                bundle.putString("userId", objUserInfo.getUserId());
            }
            christmasDialog.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(christmasDialog, "christmasDialog");
            transaction.commitAllowingStateLoss();
        } else if (v.getId() == R.id.christmas_popup_item_ask_gift_tv) {
            // Anchors send a ChristmasAskFor message over the chat channel. The receiving side's
            // onEventMainThread reacts by clicking its tree view, which opens this same dialog
            // there.
            if (Tools.isAnchor()) {
                clickChristmasEventPageInteractive("Click_gift_request");
                BaseUserInfo userInfo = AppUserManager.Instance().getUserDetailInfo().getUserInfo();
                final MessageData messageData = new MessageData(channelInfo.getChannelId(), userInfo, MessageType.ChristmasAskFor);
                RtmMessage message = AgoraEngineManager.Instance().getmRtmClient().createMessage();
                message.setText(new Gson().toJson(messageData));
                mRtmChannel.sendMessage(message, new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        // RTM callbacks do not arrive on the UI thread, so hiding the prompt is
                        // posted back with runOnUiThread.
                        StartVideoCallActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                askForView.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        UIHelper.log("圣诞节礼物索要触发失败!");
                    }
                });
            }
        }
    }

    /**
     * Reports a Christmas page action under a single fixed event name.
     */
    private void clickChristmasEventPageInteractive(String action) {
        Map<String, Object> param = new HashMap<>();
        param.put("action", action);
        Tools.statisticsEvent("Christmas_event_page_Interactive", param);
    }

    /**
     * After a gift, it refreshes the balance from the server and restarts the running timer with
     * the talk time the server granted. It does nothing before the call timer or channel exist.
     */
    private void sendGiftSuccess(GiftSendOut giftSendOut) {
        if (channelInfo != null && countDownTimer != null) {
            onEventJoinChannel(new RefreshCallEvent());//立马更新金币数据
            long canChatSeconds = giftSendOut.getCanChatSeconds();
            // canChatSeconds is in seconds and the timer works in ms. For example, 90 becomes
            // 90000.
            countDownTimer.refreshStart(canChatSeconds * 1000L);
        }
    }

    private void setupLocalVideo() {
        // The base context creates the renderer view. Uid 0 in the canvas below means the local
        // camera.
        SurfaceView view = RtcEngine.CreateRendererView(getBaseContext());
        // Putting the local surface in the media-overlay layer draws the small preview over the
        // full-screen remote surface.
        view.setZOrderMediaOverlay(true);
        mLocalContainer.addView(view);
        mLocalVideo = new VideoCanvas(view, Constants.RENDER_MODE_HIDDEN, 0);
        AgoraEngineManager.Instance().getmRtcEngine().setupLocalVideo(mLocalVideo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLocalInvitationAccepted(LocalInvitationAcceptedEvent event) {
        // A successful call on path "11" resets both skip counters stored in preferences.
        if ("11".equals(callPath)) {
            /**重置跳过计数*/
            Tools.updateDataSp(Tools.getCacheKey("call_skip_count"), "0");
            Tools.updateDataSp(Tools.getCacheKey("anchor_call_skip_count"), "0");
        }
        // The invitation response carries the callee's language. Translation is offered only when
        // it is non-empty and differs from the device's first locale. For example, "es" against
        // "en" enables the checkbox, while "en" or empty disables it.
        objLocale = event.getLocalInvitation().getResponse();
        Locale locale = null;
        // From Android N (API 24) the first entry of the user's locale list is used, and before
        // that the single default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = LocaleList.getDefault();
            locale = localeList.get(0);
        } else {
            locale = Locale.getDefault();
        }
        boolean enableFlag = StringUtils.isEmpty(objLocale) || objLocale.equals(locale.getLanguage());
        CheckBox translationCb = findViewById(R.id.activity_start_video_call_translation_cb);
        translationCb.setEnabled(!enableFlag);
        startCalling();
    }

    /**
     * 开始通话
     */
    private void startCalling() {
        videoSuccessView.setVisibility(View.GONE);
        turnOnView.setVisibility(View.VISIBLE);
        releaseMediaPlayer();
        // Only the ringing timer is cancelled here. If remote video is already attached, the
        // running timer is the call timer and must keep counting.
        if (mRemoteContainer.getChildCount() == 0) cancelDownTimer();//若过去的已有视频进来不需要取消倒计时
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUserJoined(UserJoinedEvent event) {
        // startCalling runs before the remote view is added, so on the first join the child count
        // is still 0 and the ringing timer is cancelled.
        startCalling();
        // initMsgList and findPrivilegeGift both need channelInfo, which exists by now because the
        // join only happens after "findRtcToken".
        initMsgList();
        mPresenter.findPrivilegeGift();
        SurfaceView view = RtcEngine.CreateRendererView(getBaseContext());
        view.setZOrderMediaOverlay(false);
        mRemoteContainer.addView(view);
        // The remote canvas is bound to the uid that joined, in hidden mode, so the video is
        // cropped to fill the container.
        mRemoteVideo = new VideoCanvas(view, Constants.RENDER_MODE_HIDDEN, event.getuId());
        AgoraEngineManager.Instance().getmRtcEngine().setupRemoteVideo(mRemoteVideo);
        // Starts the talk-time countdown last, after the views it updates are ready.
        callDownTime();
    }

    private void initMsgList() {
        /***初始化消息list*/
        RtmClient mRtmClient = AgoraEngineManager.Instance().getmRtmClient();
        // Drops any earlier chat channel first, so that a second UserJoinedEvent does not leak a
        // joined channel.
        releaseRtmChannel();
        mRtmChannel = mRtmClient.createChannel(channelInfo.getChannelId(), new RtmChannelResult());
        mRtmChannel.join(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                UIHelper.log("agora-->RTM加入房间成功.");
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                UIHelper.log("agora-->RTM加入房间失败.");
            }
        });
        // Same rule as in onEventLocalInvitationAccepted, except that channelInfo's locale is used
        // when the invitation response was empty.
        String languageCode = StringUtils.isEmpty(objLocale) ? channelInfo.getLocale() : objLocale;

        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = LocaleList.getDefault();
            locale = localeList.get(0);
        } else {
            locale = Locale.getDefault();
        }
        boolean enableFlag = StringUtils.isEmpty(languageCode) || languageCode.equals(locale.getLanguage());

        translationCb = findViewById(R.id.activity_start_video_call_translation_cb);
        TextView msgContentTv = findViewById(R.id.activity_start_video_call_msg_content_tv);
        sendMsgIb = findViewById(R.id.activity_start_video_call_send_msg_ib);
        // The list starts with the local system notices from getSystemMsgs, and incoming or sent
        // messages are appended through onRefresh.
        videoMsgAdapter = new VideoMsgAdapter(this, getSystemMsgs());
        ListView msgListView = findViewById(R.id.activity_start_video_call_msg_list);
        translationCb.setEnabled(!enableFlag);
        msgListView.setAdapter(videoMsgAdapter);

        msgContentTv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                InputMethodDialog1 inputMethodDialog = new InputMethodDialog1();
                Bundle bundle = new Bundle();
                // The input dialog mirrors the checkbox's enable and check state. On send it
                // writes the text back and clicks the send button, so dialog input goes through
                // the same filtered path.
                bundle.putBoolean("enableFlag", !enableFlag);
                bundle.putBoolean("checkFlag", translationCb.isChecked());
                inputMethodDialog.setArguments(bundle);
                inputMethodDialog.setOnSendListener(new InputMethodDialog1.OnSendListener() {
                    @Override
                    public void onSend(String content, boolean checkFlag) {
                        msgContentTv.setText(content);
                        translationCb.setChecked(checkFlag);
                        sendMsgIb.performClick();
                    }
                });
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(inputMethodDialog, "inputMethodDialog");
                transaction.commitAllowingStateLoss();
            }
        });
        sendMsgIb.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                String msgContent = msgContentTv.getText().toString();
                // Empty text is not sent. Otherwise the server filters the message first and the
                // "commentFilter" reply passes the filtered text into googleTranslationApi.
                if (!StringUtils.isEmpty(msgContent)) {
                    mPresenter.commentFilter(channelInfo.getChannelId(), msgContent, StartVideoCallActivity.this.userId, true);
                }
            }
        });
    }

    private void googleTranslationApi(String msgContent) {
        // The target is the callee's language and the source is the device's first locale
        // language. These are passed to the task as the second and third arguments.
        String distLanguage = StringUtils.isEmpty(objLocale) ? channelInfo.getLocale() : objLocale;
        Locale locale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = LocaleList.getDefault();
            locale = localeList.get(0);
        } else {
            locale = Locale.getDefault();
        }
        // With the checkbox disabled or unchecked, the message is sent untranslated, with a null
        // translation.
        if (!translationCb.isEnabled() || !translationCb.isChecked()) {
            sendVideoMsg(msgContent, null);
            return;
        }
        // Translation runs on the thread pool so the request never blocks the UI thread. The
        // arguments are content, target language and source language, in that order.
        new AsyncTask<String, Void, String[]>() {
            @Override
            protected void onPreExecute() {
                /***翻译期间禁用发送按钮*/
                UIHelper.showToast(R.string.lab_translating_wait);
                // Disabling send while translating prevents a second message from starting before
                // this one finishes. onPostExecute re-enables it.
                sendMsgIb.setEnabled(false);
                super.onPreExecute();
            }

            @Override
            protected String[] doInBackground(String... objects) {
                String content = objects[0];
                String distLanguage = objects[1];
                String sourceLanguage = objects[2];
                List<NormalParam> paramList = new ArrayList<>();

                // Parameters for the Google Cloud Translation v2 REST call. The key comes from a
                // string resource, and "q" holds the text.
                paramList.add(new NormalParam("source", sourceLanguage));
                paramList.add(new NormalParam("target", distLanguage));
                paramList.add(new NormalParam("format", "text"));
                paramList.add(new NormalParam("key", UIHelper.getString(R.string.google_general_key)));
                paramList.add(new NormalParam("model", "base"));
                paramList.add(new NormalParam("q", content));

                OkHttpManager okHttpManager = new OkHttpManager();
                Call call = null;
                try {
                    call = okHttpManager.postSync("https://translation.googleapis.com/language/translate/v2", paramList);
                    // Every failure path returns the original text with a null translation, so the
                    // message is still sent without a translation.
                    if (call == null) {
                        return new String[]{content, null};
                    }
                    Response response = call.execute();
                    if (response.isSuccessful()) {
                        String data = response.body().string();
                        if (!StringUtils.isEmpty(data)) {
                            TranslationInfo translationInfo = new Gson().fromJson(data, TranslationInfo.class);
                            if (translationInfo != null) {
                                TranslationInfo.TranslationResult translationResult = translationInfo.getData();
                                if (translationResult != null) {
                                    List<TranslationInfo.TranslationData> translationList = translationResult.getTranslations();
                                    // Only the first translation in the response is used.
                                    if (translationList != null && translationList.size() > 0) {
                                        return new String[]{content, translationList.get(0).getTranslatedText()};
                                    }

                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    return new String[]{content, null};
                }
                return new String[]{content, null};
            }

            @Override
            protected void onPostExecute(String[] strings) {
                super.onPostExecute(strings);
                sendMsgIb.setEnabled(true);
                // Always sends, either with the translation or with null when translation failed.
                sendVideoMsg(strings[0], strings[1]);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, msgContent, distLanguage, locale.getLanguage());
    }

    private void sendVideoMsg(String msgContent, String translation) {
        BaseUserInfo userInfo = AppUserManager.Instance().getUserDetailInfo().getUserInfo();
        // Wraps the text and the optional translation with the channel id, so that receivers can
        // ignore messages from other channels.
        VideoMsgInfo videoMsgInfo = new VideoMsgInfo(channelInfo.getChannelId(), userInfo, MessageType.Message, msgContent, translation);
        rtmChannelSendMessage(videoMsgInfo, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // The RTM callback runs off the UI thread, so the result is handed to mHandler:
                // what 100 carries the message to display, and 101 signals failure.
                Message message = mHandler.obtainMessage();
                message.what = 100;
                message.obj = videoMsgInfo;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                mHandler.sendEmptyMessage(101);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChannelMessage message) {
        // Messages are JSON-encoded VideoMsgInfo. Those for another channel are ignored.
        String contentJson = message.getContentJson();
        VideoMsgInfo videoMsgInfo = new Gson().fromJson(contentJson, VideoMsgInfo.class);
        if (channelInfo.getChannelId().equals(videoMsgInfo.getChannelId())) {
            if (videoMsgInfo.getMessageType() == MessageType.Message.getId()) {
                videoMsgAdapter.onRefresh(videoMsgInfo);
            } else if (videoMsgInfo.getMessageType() == MessageType.ChristmasAskFor.getId()) {
                // A gift request from the other side opens the Christmas gift dialog by simulating
                // a click on the tree view.
                christmasTreeView.performClick();
            }
        }
    }

    /**
     * Serialises the message to JSON text on the joined chat channel. mRtmChannel must already
     * exist, which is only true after initMsgList.
     */
    private void rtmChannelSendMessage(VideoMsgInfo videoMsgInfo, ResultCallback<Void> callCack) {
        RtmMessage message = AgoraEngineManager.Instance().getmRtmClient().createMessage();
        message.setText(new Gson().toJson(videoMsgInfo));
        mRtmChannel.sendMessage(message, callCack);
    }

    /**
     * A Handler created without a Looper binds to the thread that builds the activity, which is
     * the main thread. On 100 it clears the input and appends the sent message, and on 101 it
     * shows a network error.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                TextView msgContentTv = findViewById(R.id.activity_start_video_call_msg_content_tv);
                if (msgContentTv != null) msgContentTv.setText(null);
                videoMsgAdapter.onRefresh((VideoMsgInfo) msg.obj);
            } else if (msg.what == 101) {
                UIHelper.showToast(R.string.network_request_failed);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Local notices shown at the top of the chat: a non-anchor on path "11" gets a coin-rate
     * notice, and every caller gets the rules notice.
     */
    private List<VideoMsgInfo> getSystemMsgs() {
        List<VideoMsgInfo> msgInfoList = new ArrayList<>();
        if (!Tools.isAnchor()) {
            if ("11".equals(callPath)) {
                msgInfoList.add(new VideoMsgInfo(true, UIHelper.getString(R.string.lab_it_is_after_10_seconds, channelInfo.getCallerCoinsMinutes())));
            }
        }
        msgInfoList.add(new VideoMsgInfo(true, UIHelper.getString(R.string.lab_it_is_forbidden)));
        return msgInfoList;
    }

    /**
     * 加入频道
     */
    private void joinChannel(ChannelInfo channelInfo) {
        // Joins the RTC channel with the token and uid issued by the server, then seeds the like
        // button with the server's like state. The tag is read back by the like click.
        likeOperateView.setVisibility(View.VISIBLE);
        RtcEngine mRtcEngine = AgoraEngineManager.Instance().getmRtcEngine();
        LikeChooseInfo likeInfo = new LikeChooseInfo(userId, channelInfo.isLikeFlag());
        mRtcEngine.joinChannel(channelInfo.getCallerToken(), channelInfo.getChannelId(), null, channelInfo.getCallerUid());
        likeOperateView.setImageResource(channelInfo.isLikeFlag() ? R.mipmap.videochat_like_selected : R.mipmap.videochat_like_nomal);
        likeOperateView.setTag(likeInfo);
    }

    /**
     * Posted once the RTC join completes. It starts the ringing timer, sends the RTM invitation
     * and reports START_CONNECT to the server.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventJoinChannel(JoinChannelEvent event) {
        startDownTime();/*开启呼叫倒计时*/
        callInvitation(event.getChannelId());/*呼叫回调*/
        sendVideoCallStatus(event.getChannelId(), CallReportStatus.START_CONNECT.getStatus());
    }

    /**
     * 回调呼叫
     *
     * @param channelId
     */
    private void callInvitation(String channelId) {
        RtmCallManager mRtmCallManager = AgoraEngineManager.Instance().getmRtmCallManager();
        if (mRtmCallManager != null) {
            // An empty call path becomes -1. A non-empty path must be numeric.
            int callPathInt = StringUtils.isEmpty(callPath) ? -1 : Integer.parseInt(callPath);
            Locale locale = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList localeList = LocaleList.getDefault();
                locale = localeList.get(0);
            } else {
                locale = Locale.getDefault();
            }
            // Invites the callee. The content is the caller's own user info as JSON, stamped with
            // the call path and the device language. The callee's language comes back in the
            // response read by onEventLocalInvitationAccepted.
            LocalInvitation localInvitation = mRtmCallManager.createLocalInvitation(userId);
            BaseUserInfo userInfo = AppUserManager.Instance().getUserDetailInfo().getUserInfo();
            userInfo.setCallPath(callPathInt);
            userInfo.setLocale(locale.getLanguage());
            String content = new Gson().toJson(userInfo);
            localInvitation.setChannelId(channelId);
            localInvitation.setContent(content);
            // No result callback is attached, so send failures are not handled here.
            mRtmCallManager.sendLocalInvitation(localInvitation, null);
        }
    }

    /**
     * Opens coin purchase after a gift fails with code 20001, marked as coming from a call.
     */
    private void startCoinsPlayDialogActivity() {
        Intent intent = new Intent(mActivity, CoinsPlayDialogActivity.class);
        if (channelInfo != null) {
            intent.putExtra("callStatus", true);//红点判断
            intent.putExtra("callPath", channelInfo.getCallPath());
        }
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(mActivity).toBundle());
    }

    /**
     * 发送给CallActivity通话界面对方
     *
     * @param userId
     * @param sendGiftInfo
     * @param giftSendOut
     */
    private void sendPeerMessage(String userId, SendGiftInfo sendGiftInfo, GiftSendOut giftSendOut) {
        // Sends the gift notice straight to the peer. Offline messaging is enabled so that it is
        // still delivered if the peer is briefly offline. The call timer is then extended.
        RtmClient mRtmClient = AgoraEngineManager.Instance().getmRtmClient();
        String jsonGift = new Gson().toJson(sendGiftInfo);
        RtmMessage rtmMessage = mRtmClient.createMessage();
        rtmMessage.setText(jsonGift);
        SendMessageOptions sendMessageOptions = new SendMessageOptions();
        sendMessageOptions.enableOfflineMessaging = true;
        mRtmClient.sendMessageToPeer(userId, rtmMessage, sendMessageOptions, null);
        sendGiftSuccess(giftSendOut);

        String cacheKey = "svga";
        // Plays the gift's SVGA animation only if its file is already in the local cache. The name
        // is passed without its extension.
        File cacheFile = getCacheFile(sendGiftInfo.getSvgUrl(), cacheKey);
        if (cacheFile.exists()) {
            String cacheName = cacheFile.getName();
            String svgaName = cacheName.substring(0, cacheName.lastIndexOf("."));
            ARouter.getInstance().build("/app/GiftPlayActivity").withString("svgaName", svgaName).navigation();
        }
    }

    /**
     * 获取缓存下载文件
     *
     * @param url
     * @param key
     * @return
     */
    private File getCacheFile(String url, String key) {
        // The cache name is the MD5 of the URL plus the URL's extension, under cacheDir/key. For
        // example, ".../rose.svga" maps to "<md5>.svga" in cache/svga. The folder is created on
        // first use.
        String fileName = Tools.md5(url);
        String shortUrl = url.substring(url.lastIndexOf("."));
        String cachePath = App.mContext.getCacheDir().getAbsolutePath();
        File dirFile = new File(cachePath, "/" + key + "/");
        if (!dirFile.exists()) dirFile.mkdirs();
        return new File(dirFile, fileName + shortUrl);
    }

    @Override
    public void findDataCallBack(com.s.video.library.entity.Result result, Object tag) {
        if ("findPrivilegeGift".equals(result.getTag())) {
            // A privilege gift on success fills and shows the recommendation strip. Any failure or
            // empty data hides it.
            if (result.isSuccess() && result.getCode() == 200) {
                GiftInfo giftInfo = new Gson().fromJson(result.getData(), GiftInfo.class);
                if (giftInfo != null) {
                    recommendView.setVisibility(View.VISIBLE);
                    recommendView.initGiftView(giftInfo);
                    return;
                }
            }
            recommendView.setVisibility(View.GONE);

        } else if ("abnormalListen".equals(result.getTag())) {
            //无需处理
        } else if ("commentFilter".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                googleTranslationApi(result.getData());
            }
        } else if ("likeChooseOperate".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                LikeChooseInfo likeInfo = (LikeChooseInfo) tag;
                // The icon only changes once the server confirms, using the flag already flipped
                // in the click handler.
                likeOperateView.setImageResource(likeInfo.isLikeFlag() ? R.mipmap.videochat_like_selected : R.mipmap.videochat_like_nomal);
                likeOperateView.setTag(likeInfo);
            }
        } else if ("getNewCallData".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                RefreshCallEvent refreshCallEvent = new Gson().fromJson(result.getData(), RefreshCallEvent.class);
                if (refreshCallEvent != null) {
                    long canChatSeconds = refreshCallEvent.getCanChatSeconds();
                    // The timer is re-sized only after remote video is attached. Before that it is
                    // still the ringing timer, and talk time must not overwrite it.
                    if (countDownTimer != null && mRemoteContainer.getChildCount() > 0)
                        countDownTimer.refreshStart(canChatSeconds * 1000L);
                    coinsTv.setText(String.valueOf(refreshCallEvent.getBalance()));
                    /**刷新全局用户金币*/
                    AppUserManager.Instance().refreshCoins(refreshCallEvent.getBalance());
                }
            }
        } else if ("findMeCoins".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                // The reply's data is a bare integer coin count, which updates both the global
                // user and the label.
                int coins = Integer.parseInt(result.getData());
                AppUserManager.Instance().refreshCoins(coins);
                coinsTv.setText(String.valueOf(coins));
            }

        } else if ("giftGive".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                GiftInfo giftInfo = (GiftInfo) tag;
                // The caller's own id marks the sender. The gift notice goes to the callee
                // (this.userId) through sendPeerMessage.
                String userId = AppUserManager.Instance().getUserId();
                EventBusManager.Instance().post(new RefreshCoinsEvent());

                SendGiftInfo sendGiftInfo = new SendGiftInfo(userId, 1);
                sendGiftInfo.setChannelId(channelInfo.getChannelId());
                sendGiftInfo.setCode(giftInfo.getCode());
                sendGiftInfo.setSvgUrl(giftInfo.getSvgUrl());
                GiftSendOut giftSendOut = new Gson().fromJson(result.getData(), GiftSendOut.class);
                /***发送给主播或用户*/
                sendPeerMessage(this.userId, sendGiftInfo, giftSendOut);
                /***刷新特权礼物*/
                mPresenter.findPrivilegeGift();
            } else {
                // Code 20001 sends the caller to coin purchase. Other failures show the server
                // message or a network error.
                if (result.getCode() == 20001) {
                    startCoinsPlayDialogActivity();
                } else {
                    UIHelper.showToast(result, R.string.network_request_failed);
                }
            }
        } else if ("findProductInfos".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                Type type = new TypeToken<List<ProductOutInfo>>() {
                }.getType();
                List<ProductOutInfo> productList = new Gson().fromJson(result.getData(), type);

                ProductOutInfo requireProduct = null;
                // Picks the first product that is a first-charge offer or the 1000-coin product.
                // If none matches, the loop leaves the last product selected. For example, [a,
                // b(first charge), c] picks b, and [a, c] picks c. An empty list leaves the icon
                // unchanged.
                for (int i = 0; i < productList.size(); i++) {
                    requireProduct = productList.get(i);
                    if (requireProduct.isFirstChargeFlag() || "bloomer_coins_1000".equals(requireProduct.getProductId())) {
                        break;
                    }
                }
                if (requireProduct != null) {
                    recommendIv.setVisibility(View.VISIBLE);
                    randomUserInfo.setProduct(requireProduct);
                    boolean firstChargeFlag = requireProduct.isFirstChargeFlag();
                    recommendIv.startAnimation(shakeAnimation(2));
                    // A first-charge product gets the new-user artwork, and anything else the
                    // standard artwork.
                    recommendIv.setImageResource(firstChargeFlag ? R.mipmap.new_videocall_coinsmarket1 : R.mipmap.old_videocall_coinsmarket);
                }
            }
        } else if ("findRtcToken".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                channelInfo = new Gson().fromJson(result.getData(), ChannelInfo.class);
                PartyInfo partyInfo = channelInfo.getPartyInfo();
                // No party attached means a normal call. If a party exists, a dialog offers to
                // join it and the call is abandoned either way.
                if (partyInfo == null) {
                    if (!Tools.isAnchor() && !"11".equals(callPath)) {
                        paidDescTv.setText(UIHelper.getString(R.string.lab_video_call_charged_coins, channelInfo.getCallerCoinsMinutes()));
                    }
                    // With no affordable time, the call is reported as insufficient balance, the
                    // recharge screen opens, and the activity closes before ever joining the
                    // channel.
                    if (getRemainCount() <= 0L) {
                        sendVideoCallStatus(channelInfo.getChannelId(), CallReportStatus.No_call_Caller_Insufficient_Balance.getStatus());
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("baseUserInfo", randomUserInfo.getUserInfo());
                        bundle.putString("entrance", "initiative_call");
                        Tools.startPlayCoinsActivity(bundle);
                        super.finish();
                        return;
                    }
                    // Frame capture is registered before joining, so anchor frames flow as soon as
                    // the camera publishes.
                    registerVideoFrameObserver();
                    joinChannel(channelInfo);
                } else {
                    FragmentManager manager = getSupportFragmentManager();
                    UserJoinPartyDialog userJoinPartyDialog = new UserJoinPartyDialog();
                    userJoinPartyDialog.setOnUserJoinListener(new UserJoinPartyDialog.OnUserJoinListener() {
                        @Override
                        public void onConfirm(boolean joinFlag) {
                            if (joinFlag) {
                                Intent intent = new Intent(App.mContext, PartyDetailActivity.class);
                                intent.putExtra("partyInfo", partyInfo);
                                startActivity(intent);
                            }
                            // Finishes whether or not the party was joined.
                            StartVideoCallActivity.this.finish();
                        }
                    });
                    FragmentTransaction transaction = manager.beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putString("avatarUrl", avatarUrl);
                    userJoinPartyDialog.setArguments(bundle);
                    userJoinPartyDialog.setCancelable(false);
                    transaction.add(userJoinPartyDialog, "userJoinPartyDialog");
                    transaction.commitAllowingStateLoss();
                }
            } else {
                UIHelper.showToast(result, R.string.network_request_failed);
                // A failed token request falls through to the decline path, which cancels the
                // invitation and closes the screen.
                declineView.performClick();
            }
        }
    }

    /**
     * Back is ignored, so the call can only be left through the hang-up controls or the server and
     * peer events.
     */
    @Override
    public void onBackPressed() {
        //通话中屏蔽返回键
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRemoveCallOperate(RemoveCallEvent event) {
        UIHelper.showToast(UIHelper.getString(R.string.lab_video_call_ended, nickName));
        releaseMediaPlayer();
        cancelDownTimer();
        leaveChannel();
        super.finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRemoveCallOperate(ConnectionDisconnected connectionDisconnected) {
        UIHelper.showToast("Network call problem, please switch next.");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUserOffline(UserOfflineEvent event) {
        if (channelInfo != null)
            sendVideoCallStatus(channelInfo.getChannelId(), CallReportStatus.Calling_Client_OFFLINE_HangUp.getStatus());
        UIHelper.showToast(UIHelper.getString(R.string.lab_video_call_ended, nickName));
        releaseMediaPlayer();
        cancelDownTimer();
        leaveChannel();
        super.finish();
    }

    /**
     * 取消通话计时器
     */
    private void cancelDownTimer() {
        // Null until the first countdown starts, so early teardown paths are harmless.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    /**
     * Leaves and releases the chat channel, then clears the field so that initMsgList can create a
     * fresh one.
     */
    private void releaseRtmChannel() {
        if (mRtmChannel != null) {
            mRtmChannel.leave(null);
            mRtmChannel.release();
            mRtmChannel = null;
        }
    }

    /**
     * 离开频道
     */
    private void leaveChannel() {
        // Resets the global call state before leaving. The null check covers an engine that was
        // never created.
        RtcEngine mRtcEngine = AgoraEngineManager.Instance().getmRtcEngine();
        AgoraEngineManager.Instance().getGlobalUtils().reSet();
        if (mRtcEngine != null) mRtcEngine.leaveChannel();
    }

    /**
     * 取消呼叫
     */
    private void cancelLocalInvitation(int status) {
        /**发送视频呼叫状态接口*/
        if (channelInfo != null) sendVideoCallStatus(channelInfo.getChannelId(), status);

        AgoraEngineManager.Instance().getmRtmCallManager().cancelLocalInvitation(AgoraEngineManager.Instance().getGlobalUtils().getmLocalInvitation(), null);
    }

    /**
     * 发送视频呼叫状态接口
     */
    private void sendVideoCallStatus(String channelId, int status) {
        // Does nothing for a blank channel id. The duration comes from the call timer's tag and is
        // 0 before the call started ticking.
        if (!StringUtils.isEmpty(channelId)) {
            Object consumeTimeTag = downTimeTv.getTag();
            String userId = AppUserManager.Instance().getUserId();
            long consumeTime = consumeTimeTag == null ? 0 : Long.parseLong(consumeTimeTag.toString());
            mPresenter.sendVideoCallStatus(userId, this.userId, channelId, consumeTime, status);
        }
    }

    /***与主播通话达到5分钟，当天未处理过则启动消息生成服务*/
    private void callObjAnchorMsgHandle() {
        // After 5 minutes or more with an anchor-type callee, the message-generation service
        // starts for that anchor unless the cached value already equals today's date string.
        int objState = objUserInfo.getState();
        if (objState == 4 || objState == 5) {
            Object consumeTimeTag = downTimeTv.getTag();
            long consumeTime = consumeTimeTag == null ? 0 : Long.parseLong(consumeTimeTag.toString());
            if (consumeTime >= 300L) {
                String key = "callObjAnchorMsgHandle";
                String cacheKey = Tools.getCacheKey(key);
                String dataParam = Tools.getDataParam(cacheKey);
                if (!Tools.getDateStr("yyyyMMdd").equals(dataParam)) {
                    Intent intent = new Intent(this, MsgGenerationService.class);
                    intent.putExtra("anchorUserId", objUserInfo.getUserId());
                    startService(intent);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The observer is removed before the engine state is reset. callObjAnchorMsgHandle runs
        // while downTimeTv still holds the final duration.
        if (mediaDataObserverPlugin != null) {
            mediaDataObserverPlugin.removeVideoObserver(videoObserver);
        }
        AgoraEngineManager.Instance().getGlobalUtils().reSet();/*清除标示*/
        callObjAnchorMsgHandle();
        releaseMediaPlayer();
        releaseRtmChannel();
        super.onDestroy();
    }

    /**
     * 赠送礼物
     *
     * @param giftInfo
     */
    @Override
    public void onSendGift(GiftInfo giftInfo) {
        // Type 2 gift for the callee in this channel. The reply comes back as "giftGive" with
        // giftInfo as its tag, for the peer notice.
        GiftGive giftGive = new GiftGive(2, userId, channelInfo.getChannelId(), giftInfo.getCode());
        String giftGiveJson = new Gson().toJson(giftGive);
        mPresenter.giftGive(giftGiveJson, giftInfo, true);
    }

    /**
     * Calling_Interactive埋点事件
     *
     * @param event
     */
    private void clickCallInteractiveEvent(String event, long consumeTime, String endReason) {
        // Common payload for call analytics: entrance and room id are added only once channel info
        // exists.
        Map<String, Object> param = new HashMap<>();
        param.put("action", event);
        param.put("status", true);
        if (channelInfo != null) {
            param.put("entrance", Tools.getEntrance(channelInfo.getCallPath()));
        }
        if (channelInfo != null && !StringUtils.isEmpty(channelInfo.getChannelId())) {
            param.put("room_id", channelInfo.getChannelId());
        }
        // A positive duration adds the raw seconds plus the largest bucket reached. For example,
        // 200 s gives ">3min" (at least 180 but under 300), while 10 s adds no bucket.
        if (consumeTime > 0L) {
            param.put("call_duration", consumeTime);
            if (consumeTime >= 60L * 10) {//10min
                param.put("lasting_time", "lasting_time>10min");
            } else if (consumeTime >= 60L * 5) {//5min
                param.put("lasting_time", "lasting_time>5min");
            } else if (consumeTime >= 60L * 3) {//3min
                param.put("lasting_time", "lasting_time>3min");
            } else if (consumeTime >= 60L * 2) {//2min
                param.put("lasting_time", "lasting_time>2min");
            } else if (consumeTime >= 60L) {//1min
                param.put("lasting_time", "lasting_time>1min");
            } else if (consumeTime >= 15L) {//15s
                param.put("lasting_time", "lasting_time>15s");
            }
        }
        // The end reason is included only when one is given, such as "user_quit" or
        // "Insufficient_balance".
        if (!StringUtils.isEmpty(endReason)) param.put("end_reason", endReason);
        Tools.statisticsEvent("Calling_Interactive", param);
    }

    /**
     * Trial_Call_Interactive记录体验客户的购点状态
     */
    private void clickTrialCallInteractiveEvent() {
        Map<String, Object> param = new HashMap<>();
        param.put("action", "recharge_success");
        Tools.statisticsEvent("Trial_Call_Interactive", param);
    }

    /**
     * Records which entrance started the call. An empty path skips the event, and a non-numeric
     * one would make parseInt throw.
     */
    private void clickCallEvent(String callPath) {
        if (!StringUtils.isEmpty(callPath)) {
            Map<String, Object> param = new HashMap<>();
            param.put("status", true);
            param.put("entrance", Tools.getEntrance(Integer.parseInt(callPath)));
            Tools.statisticsEvent("click_call", param);
        }
    }
}
