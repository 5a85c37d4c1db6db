/*
 * Runs the incoming video call screen: the caller profile and channel id come from the launching
 * Uri, a ringtone loops, and the invitation can be accepted, declined, cancelled or answered
 * automatically. Accepting checks permissions and requests an RTC token. findDataCallBack routes
 * every presenter result by its tag, and a valid token accepts the RTM invitation and joins the
 * RTC channel. EventBus events for the local and remote joins switch to the call views, start a
 * countdown that server replies keep extending, and open an RTM chat channel. Elapsed seconds live
 * in the tag of downTimeTv, where reports, analytics and end-of-call dialogs read them.
 */
package com.s.video.bloomer;

import android.Manifest;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s.video.adapter.VideoMsgAdapter;
import com.s.video.agroa.BaseCallPermissionMvpActivity;
import com.s.video.agroa.MediaDataVideoObserver;
import com.s.video.agroa.RtmChannelResult;
import com.s.video.data.DataID;
import com.s.video.data.TypeID;
import com.s.video.entity.CallReportStatus;
import com.s.video.entity.ChannelInfo;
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
import com.s.video.event.RefreshCallEvent;
import com.s.video.event.RefreshCoinsEvent;
import com.s.video.event.RefreshProductEvent;
import com.s.video.event.RemoteInvitationCanceledEvent;
import com.s.video.event.RemoteInvitationFailureEvent;
import com.s.video.event.UserJoinedEvent;
import com.s.video.event.UserOfflineEvent;
import com.s.video.library.application.App;
import com.s.video.library.entity.AnniversaryConfigInfo;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.NormalParam;
import com.s.video.library.entity.UserAttachInfo;
import com.s.video.library.entity.UserDetailInfo;
import com.s.video.library.event.JoinChannelEvent;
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
import com.s.video.view.ImpressionDialog;
import com.s.video.view.InputMethodDialog1;
import com.s.video.view.RecommendGiftView;

import io.agora.advancedvideo.rawdata.MediaDataObserverPlugin;
import io.agora.advancedvideo.rawdata.MediaPreProcessing;
import io.agora.advancedvideo.rawdata.MediaVideoData;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.RemoteInvitation;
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
import java.util.Random;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 远端呼叫邀请视频页面
 */
public class RemoteInvitationActivity extends BaseCallPermissionMvpActivity<IBaseView, UserPresenter>
        implements IBaseView, RecommendGiftView.OnSendGiftListener {

    /**
     * Caller profile parsed by Gson from the userJson query parameter in initViews, and read by
     * nearly every handler, report and dialog below.
     */
    private BaseUserInfo objUserInfo;
    /**
     * Starts as a shell holding only the channel id from the launching Uri, so callStatusReport
     * can run before the call is accepted. The findRtcToken success branch replaces it with the
     * server's copy, which carries the token, uid, time allowance, locale and income data.
     */
    private ChannelInfo channelInfo;
    private FrameLayout mRemoteContainer;
    private FrameLayout mLocalContainer;
    private TextView downTimeTv;
    private View acceptView;
    private View outDeclineView;
    private View turnDeclineView;
    private View turnOnView;
    private View pushView;
    private View videoView;
    /**
     * Looping ringtone created in playCallAudio; each path that stops the ringing goes through
     * releaseMediaPlayer.
     */
    private MediaPlayer mediaPlayer;
    private TextView coinsTv;
    /**
     * Balance countdown built in startCallingDownTime once the remote user joins. It is null
     * before that, so sendGiftSuccess and the getNewCallData result only extend it during a call.
     */
    private CountDownTimerUtil countDownTimer;
    private ImageView recommendIv;
    private RecommendGiftView recommendView;
    /**
     * Holds the recharge product offered by the recommend icon and by the 35-second popup. It
     * starts as the 1000-coin default from showCoinsSale and is replaced by the findProductInfos
     * result.
     */
    private RandomUserInfo randomUserInfo;
    private View sendGiftView;
    private View reportView;
    private ImageView likeOperateView;
    private View switchCameraView;
    private CheckBox translationCb;
    private ImageButton sendMsgIb;
    private VideoMsgAdapter videoMsgAdapter;
    private MediaDataObserverPlugin mediaDataObserverPlugin;
    /**
     * Video frame observer whose latest frame onEventCallFaceCheck hands to the monitor service;
     * registerVideoFrameObserver attaches it for anchors only.
     */
    private MediaDataVideoObserver videoObserver = new MediaDataVideoObserver();
    /**
     * Auto-answer task. It clicks the accept view, so an automatic answer takes the same path as a
     * manual one, including the permission check and analytics. Decline, cancel and failure remove
     * it before it fires.
     */
    private Runnable delayAccept = new Runnable() {
        @Override
        public void run() {
            acceptView.performClick();
        }
    };
    /**
     * Number of frames sent by onEventCallFaceCheck; at 2 the observer is detached and no more are
     * sent.
     */
    private int screenshotNum = 0;
    /**
     * Set when the activity is constructed, so the first capture cannot happen until at least 5
     * seconds after that.
     */
    private long lastCheckTime = System.currentTimeMillis();
    /**
     * Auto hang-up task posted 50 seconds after the cached-video answer path starts. It clicks the
     * close view, so the call ends with the same reporting as a manual hang-up.
     */
    private Runnable delayTurnDecline = new Runnable() {
        @Override
        public void run() {
            turnDeclineView.performClick();
        }
    };
    //圣诞节活动-礼物索要Tv
    private View askForView;
    private ProgressBar chProBar;
    private View proView;
    private TextView proTv;
    private View christmasTreeView;
    private View proContentView;

    /**
     * RTM消息交互Handler
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // RTM send callbacks post here so that view changes run on the handler's thread, which
            // is the main thread because the activity builds it. What 100 carries a sent
            // VideoMsgInfo: the input text is cleared and the message is appended to the list.
            // What 101 only shows a failure toast.
            if (msg.what == 100) {
                TextView msgContentTv = findViewById(R.id.activity_remote_invitation_msg_content_tv);
                if (msgContentTv != null) {
                    msgContentTv.setText(null);
                }
                videoMsgAdapter.onRefresh((VideoMsgInfo) msg.obj);
            } else if (msg.what == 101) {
                UIHelper.showToast(R.string.network_request_failed);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Back press is swallowed. The screen closes only through decline, hang-up, cancellation,
     * failure or the call flow finishing it.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // FLAG_SECURE keeps the window's content out of screenshots and non-secure displays.
        // FLAG_KEEP_SCREEN_ON keeps the screen awake while the phone rings and during the call.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_remote_invitation);
        return true;
    }

    /**
     * 播放通话音频提示
     */
    private void playCallAudio() {
        // Plays on the music stream and loops until accept, decline, cancel, failure or the local
        // join stops it.
        mediaPlayer = MediaPlayer.create(this, R.raw.incoming_call);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    /**
     * Leaves and releases the chat channel and clears the reference. initMsgList can then create a
     * new channel, and onDestroy can call this when no channel exists.
     */
    private void releaseRtmChannel() {
        if (mRtmChannel != null) {
            mRtmChannel.leave(null);
            mRtmChannel.release();
            mRtmChannel = null;
        }
    }

    /**
     * 释放音乐播放对象
     */
    private void releaseMediaPlayer() {
        // Stops, releases and clears the player when one exists and is playing; otherwise it does
        // nothing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void initViews() {
        // The launching Uri must carry both query parameters. userJson becomes the caller profile,
        // and every later step in this method reads that profile.
        Uri data = getIntent().getData();
        String userJson = data.getQueryParameter("userJson");
        String channelId = data.getQueryParameter("channelId");
        AgoraEngineManager.Instance().getGlobalUtils()
                .setCalling(true);
        objUserInfo = new Gson().fromJson(userJson, BaseUserInfo.class);
        clickCallIncomingEvent("page_exposure", objUserInfo.getCallPath());
        //圣诞节活动相关视图
        askForView = findViewById(R.id.christmas_popup_item_ask_gift_tv);
        chProBar = findViewById(R.id.christmas_popup_item_pro_bar);
        proView = findViewById(R.id.christmas_popup_item_pro_view);
        proTv = findViewById(R.id.christmas_popup_item_pro_tv);
        christmasTreeView = findViewById(R.id.activity_remote_invitation_christmas_view);
        proContentView = findViewById(R.id.activity_remote_invitation_pro_content_view);
        likeOperateView = findViewById(R.id.activity_remote_invitation_like_ib);
        acceptView = findViewById(R.id.activity_remote_invitation_call_view);
        pushView = findViewById(R.id.activity_remote_invitation_push_view);
        videoView = findViewById(R.id.activity_remote_invitation_video_view);
        downTimeTv = findViewById(R.id.activity_remote_invitation_down_time_tv);
        ImageView avatarIv = findViewById(R.id.activity_remote_invitation_avatar_iv);
        outDeclineView = findViewById(R.id.activity_remote_invitation_decline_view);
        TextView nameAgeTv = findViewById(R.id.activity_remote_invitation_name_age_tv);
        recommendIv = findViewById(R.id.activity_remote_invitation_recommend_iv);
        sendGiftView = findViewById(R.id.activity_remote_invitation_send_gifts_view);
        recommendView = findViewById(R.id.activity_remote_invitation_recommend_gift_view);
        nameAgeTv.setText(getNameAge(objUserInfo.getNickName(), objUserInfo.getAge()));
        clickIncomingCallEvent(objUserInfo.getCallPath());
        initUserAvatar(objUserInfo.getAvatar(), avatarIv);
        // At startup only non-anchors get the recharge icon set up; onEventRefreshProduct runs the
        // same setup again after a purchase.
        if (!Tools.isAnchor()) {
            initFloatingWindowView();
        }
        // channelInfo must exist before initSmallUserView, because that method sends the first
        // status report, which reads the channel id.
        channelInfo = new ChannelInfo(channelId);
        initSmallUserView(objUserInfo);
        playCallAudio();
        showCoinsSale();
    }

    /**
     * 初始化圣诞树和进度条的显隐控制
     */
    private void initChristmasView() {
        // The tree is hidden only when Tools.isAnchor() and isObjectAnchor() both hold. The bar is
        // shown only to anchors, with a maximum of 30 that onTick fills one second at a time.
        christmasTreeView.setVisibility(Tools.isAnchor() && isObjectAnchor() ? View.GONE : View.VISIBLE);
        proView.setVisibility(Tools.isAnchor() ? View.VISIBLE : View.GONE);
        chProBar.setMax(30);
        chProBar.setProgress(0);
    }

    /**
     * Incoming_Call
     */
    private void clickIncomingCallEvent(int callPath) {
        // Logs an Incoming_Call analytics event tagged with the entrance that Tools derives from
        // the caller's call path.
        Map<String, Object> params = new HashMap<>();
        String entrance = Tools.getEntrance(callPath);
        params.put("entrance", entrance);
        params.put("status", false);
        Tools.statisticsEvent("Incoming_Call", params);
    }

    /**
     * Incoming_Call_Page_Interactive
     */
    private void clickCallIncomingEvent(String action, int callPath) {
        Map<String, Object> params = new HashMap<>();
        String entrance = Tools.getEntrance(callPath);
        params.put("status", false);
        params.put("action", action);//execute the operation
        params.put("entrance", entrance);
        Tools.statisticsEvent("Incoming_Call_Page_Interactive", params);
    }

    /**
     * Calling_Interactive
     *
     * @param duration 秒
     */
    private void clickCallInteractiveEvent(String action, long duration, String endReason) {
        // Duration is in seconds and is added only when positive, and the lasting_time bucket is
        // the highest threshold reached. For example, 250 gives call_duration 250 and
        // "lasting_time>3min", 10 gives call_duration only, and 0 adds neither.
        Map<String, Object> params = new HashMap<>();
        params.put("action", action);
        params.put("status", false);
        params.put("entrance", Tools.getEntrance(objUserInfo.getCallPath()));
        if (channelInfo != null && !StringUtils.isEmpty(channelInfo.getChannelId())) {
            params.put("room_id", channelInfo.getChannelId());
        }
        if (duration > 0) {
            params.put("call_duration", duration);//second
            if (duration >= 600) {
                params.put("lasting_time", "lasting_time>10min");
            } else if (duration >= 300) {
                params.put("lasting_time", "lasting_time>5min");
            } else if (duration >= 180) {
                params.put("lasting_time", "lasting_time>3min");
            } else if (duration >= 120) {
                params.put("lasting_time", "lasting_time>2min");
            } else if (duration >= 60) {
                params.put("lasting_time", "lasting_time>1min");
            } else if (duration >= 15) {
                params.put("lasting_time", "lasting_time>15s");
            }
        }
        if (!StringUtils.isEmpty(endReason)) {
            params.put("end_reason", endReason);//end call reason
        }
        Tools.statisticsEvent("Calling_Interactive", params);
    }

    /**
     * True when the caller's state is 4 or 5; several handlers below repeat the same test inline.
     */
    private boolean isObjectAnchor() {
        int state = objUserInfo.getState();
        return state == 4
                || state == 5;
    }

    /**
     * 默认推荐的充值商品
     */
    private void showCoinsSale() {
        // Fallback offer used until findProductInfos succeeds: a 1000-coin product with a preset
        // original price, kept in randomUserInfo.
        randomUserInfo = new RandomUserInfo(false);
        ProductOutInfo product = new ProductOutInfo(1000, "bloomer_coins_1000");
        product.setOriginalPrice("$9.99");
        randomUserInfo.setProduct(product);
    }

    /**
     * Builds the caller label: a nickname "nick" with age 24 gives "nick, 24", and an age of 0 or
     * less leaves the nickname alone.
     */
    private String getNameAge(String nickname, int age) {
        StringBuffer buffer = new StringBuffer(nickname);
        if (age > 0) {
            buffer.append(", " + age);
        }
        return buffer.toString();
    }

    /**
     * Large caller picture, center-cropped, with a default head image until Glide finishes
     * loading.
     */
    private void initUserAvatar(String avatarUrl, ImageView avatarIv) {
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.head_default_nobg)
                .transform(new CenterCrop());
        Glide.with(App.mContext).load(avatarUrl).apply(options).into(avatarIv);
    }

    /**
     * Binds the in-call views that overlay the video and fills them from the caller profile and
     * the current user's coin balance. While the invitation is still ringing, it also sends the
     * START_CALL_DIALOG status and starts the local camera preview.
     */
    private void initSmallUserView(BaseUserInfo objUserInfo) {
        switchCameraView = findViewById(R.id.activity_remote_invitation_switch_camera_view);
        mRemoteContainer = findViewById(R.id.activity_remote_invitation_small_remote_view); // 远端视频
        mLocalContainer = findViewById(R.id.activity_remote_invitation_small_local_view); // 本地视频
        TextView nameAgeTv = findViewById(R.id.activity_remote_invitation_small_name_age_tv);
        TextView countryTv = findViewById(R.id.activity_remote_invitation_small_country_tv);
        ImageView avatarIv = findViewById(R.id.activity_remote_invitation_small_avatar_iv);
        ImageView vipIv = findViewById(R.id.activity_remote_invitation_vip_falg_iv);
        turnDeclineView = findViewById(R.id.activity_remote_invitation_close_view);
        reportView = findViewById(R.id.activity_remote_invitation_report_view);
        turnOnView = findViewById(R.id.activity_remote_invitation_turn_on_view);
        coinsTv = findViewById(R.id.activity_remote_invitation_small_coins_tv);
        UserDetailInfo mUserDetailInfo = AppUserManager.Instance().getUserDetailInfo();
        callStatusReport(CallReportStatus.START_CALL_DIALOG.getStatus());
        UserAttachInfo attachInfo = mUserDetailInfo.getAttachInfo();
        int vipState = objUserInfo.getVipState();
        setupLocalVideo();
        int coins = attachInfo.getCoins();
        coinsTv.setText(String.valueOf(coins));
        countryTv.setText(StringUtils.stringFormat(objUserInfo.getCountryName()));
        nameAgeTv.setText(getNameAge(objUserInfo.getNickName(), objUserInfo.getAge()));
        initUserAvatar(objUserInfo.getAvatar(), String.valueOf(objUserInfo.getGender()), avatarIv);
        // vipState 1 and 2 each get a badge; any other value sets resource 0, which leaves the
        // badge empty.
        vipIv.setImageResource(vipState == 1 ? R.mipmap.icon_home_vip2 :
                vipState == 2 ? R.mipmap.icon_home_svip : 0);
    }

    private void initUserAvatar(String avatarUrl, String gender, ImageView avatarIv) {
        // Small circular avatar. Tools picks the placeholder by code 2 for an empty gender string
        // and 1 otherwise. Both transforms are applied so the image is cropped to fill and then
        // rounded.
        int[] types = new int[]{DataID.SDItemDictionaryTypeGENDER.getId(),
                TypeID.SDItemTYPE_DETAIL.getType()};
        int defaultImgResId = Tools.getUserGenderAvatarSvgCircleImg(
                StringUtils.isEmpty(gender) ? 2 : 1, types);
        RequestOptions options = new RequestOptions()
                .placeholder(defaultImgResId)
                .transform(new CenterCrop(),
                        new CircleCrop());
        Glide.with(App.mContext).load(avatarUrl).apply(options).into(avatarIv);
    }

    private void setupLocalVideo() {
        // Create a SurfaceView object and add it as a child to the FrameLayout.
        SurfaceView surface = RtcEngine.CreateRendererView(getBaseContext());
        // The local preview draws as a media overlay so it stays above the remote surface, which
        // is added with the flag off. Uid 0 in the canvas stands for the local user in the RTC
        // engine.
        surface.setZOrderMediaOverlay(true);
        mLocalContainer.addView(surface);
        // Setup local video to render your local camera preview.
        VideoCanvas canvas = new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, 0);
        AgoraEngineManager.Instance().getmRtcEngine().setupLocalVideo(canvas);
    }

    @Override
    protected void initListener() {
        christmasTreeView.setOnClickListener(new ClickListener());
        switchCameraView.setOnClickListener(new ClickListener());
        turnDeclineView.setOnClickListener(new ClickListener());
        recommendIv.setOnClickListener(new ClickListener());
        likeOperateView.setOnClickListener(new ClickListener());
        outDeclineView.setOnClickListener(new ClickListener());
        sendGiftView.setOnClickListener(new ClickListener());
        askForView.setOnClickListener(new ClickListener());
        acceptView.setOnClickListener(new ClickListener());
        reportView.setOnClickListener(new ClickListener());
        coinsTv.setOnClickListener(new ClickListener());
        recommendView.setOnSendGiftListener(this);
        // Auto-answer is armed only after the accept view has its listener, because its delayed
        // tasks work by clicking views.
        vestAnswersAutomatically();
    }

    /**
     * Returns the current user's own chat URL only when their state is 1. Otherwise it returns
     * null, which turns off the cached-video answer path.
     */
    private String getVestChatUrl() {
        BaseUserInfo baseUserInfo = AppUserManager.Instance()
                .getUserDetailInfo().getUserInfo();
        return baseUserInfo.getState() == 1 ?
                baseUserInfo.getChatUrl() : null;
    }

    /**
     * True only when a chat URL exists and its video is already in the cache under the name
     * getCacheFile builds.
     */
    private boolean isCacheVestChatUrl() {
        boolean flag = false;
        String url = getVestChatUrl();
        if (!StringUtils.isEmpty(url)) {
            flag = getCacheFile(url).exists();
        }
        return flag;
    }

    /**
     * 自动接听
     */
    private void vestAnswersAutomatically() {
        // There are two auto-answer modes. With a cached chat video, the call is answered after a
        // random 2 to 6 seconds (nextInt(5) gives 0 to 4, plus 2) and hung up 50 seconds after
        // this point. Otherwise, a user whose own state is 4 answers after 2 seconds, unless the
        // anchorTurnOn preference (default true) has been turned off.
        if (isCacheVestChatUrl()) {
            attachPlayerToRtc();
            //在2-6秒之间接听电话
            int second = new Random().nextInt(5) + 2;
            acceptView.postDelayed(delayAccept, second * 1000);
            //50秒后自动挂断
            videoView.postDelayed(delayTurnDecline, 50000);
        } else {
            if (AppUserManager.Instance().getUserDetailInfo().getUserInfo().getState() == 4) {
                boolean autoAnswerFlag = Tools.getBooleanData(Tools.getCacheKey("anchorTurnOn"), true);
                if (autoAnswerFlag) {
                    acceptView.postDelayed(delayAccept, 2000);
                }
            }
        }
    }

    /**
     * Maps a URL to a file in the cache's video folder. The file name is the MD5 of the URL plus
     * everything from its last dot, so ".../clip.mp4" becomes "<md5>.mp4". The URL must contain a
     * dot, and the folder is created on first use.
     */
    private File getCacheFile(String url) {
        String name = Tools.md5(url);
        String suffix = url.substring(url.lastIndexOf("."));
        String base = App.mContext.getCacheDir().getAbsolutePath();
        File dir = new File(base, "/video/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name + suffix);
    }

    private void releaseDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Refuses the invitation held in the shared call state, with no result callback.
     */
    private void refuseRemoteInvitation() {
        AgoraEngineManager.Instance().getmRtmCallManager().refuseRemoteInvitation(
                AgoraEngineManager.Instance().getGlobalUtils().getmRemoteInvitation(), null);
    }

    /**
     * Resets the shared call state, stops the ringtone and cancels the countdown. It does not
     * leave the RTC channel, so each caller here pairs it with leaveChannel or finish.
     */
    private void outDeclineClick() {
        AgoraEngineManager.Instance().getGlobalUtils().reSet();
        releaseMediaPlayer();
        releaseDownTimer();
    }

    private void turnDeclineClick() {
        turnDeclineClick(true);
    }

    /**
     * Ends an active call: it drops the pending auto hang-up, stops sound and the countdown, and
     * leaves the RTC channel. Passing false keeps the activity open so a dialog can still appear
     * before it closes.
     */
    private void turnDeclineClick(boolean finishFlag) {
        turnDeclineView.removeCallbacks(delayTurnDecline);
        releaseAgoraMediaPlay();
        releaseMediaPlayer();
        releaseDownTimer();
        leaveChannel(finishFlag);
    }

    /**
     * Counts, in a preference, declines of callers in state 4 or 5. If the stored count is 2, the
     * increment makes it 3, which clears the count and asks the presenter to apply the call limit.
     * Lower counts are simply stored.
     */
    private void addHarassNumber() {
        if (isObjectAnchor()) {
            String key = Tools.getCacheKey("HarassmentControl");
            int number = Tools.getIntData(key);
            number++;
            if (number >= 3) {
                clearHarassNumber();
                mPresenter.anchorCallLimit();
            } else {
                Tools.updateDataSp(key, String.valueOf(number));
            }
        }
    }

    /**
     * Writing null to the preference resets the decline count once the user answers.
     */
    private void clearHarassNumber() {
        if (isObjectAnchor()) {
            String key = Tools.getCacheKey("HarassmentControl");
            Tools.updateDataSp(key, null);
        }
    }

    /**
     * 刷新当前Call的数据，例如：获取最新的时间和金额
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventJoinChannel(RefreshCallEvent event) {
        // Asks the server for the latest time allowance and balance. The reply arrives under the
        // getNewCallData tag and restarts the countdown.
        if (channelInfo != null) {
            mPresenter.getNewCallData(channelInfo.getChannelId(), false);
        }
    }

    /**
     * 支付完成后，接收当前支付信息，刷新数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRefreshProduct(RefreshProductEvent event) {
        //购买成功
        clickCallInteractiveEvent("recharge_success", 0, null);
        // Re-reading call data lets the new balance extend the countdown. The recharge icon is set
        // up again, since the purchase may change which offer applies.
        onEventJoinChannel(new RefreshCallEvent());
        initFloatingWindowView();
    }

    /**
     * 充值悬浮框初始化处理
     */
    private void initFloatingWindowView() {
        // When an anniversary promotion is active and vipState is not 0, the flash-sale icon is
        // shown with the config as its tag, which the recommend click checks. Otherwise the
        // product list is requested and handled under findProductInfos.
        UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
        AnniversaryConfigInfo anniversaryInfo = userDetailInfo.getAttachInfo().getAnniversaryInfo();
        //这里处理周年庆大促销活动的悬浮框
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
        // Anchors only: sends video frames to the monitor service, at most two and at least 5
        // seconds apart, each with the face flag and channel id. After the second frame the
        // observer is removed. For example, events at 3 s, 6 s and 12 s after creation send frames
        // at 6 s and 12 s only.
        if (Tools.isAnchor()) {
            if (screenshotNum < 2) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastCheckTime >= 5000) {
                    //5秒进行一次截屏操作
                    MediaVideoData videoData = videoObserver.getMediaVideoData();
                    Intent intent = new Intent(this, AgroaMonitorService.class);
                    intent.putExtra("hasFace", event.isHaveFaceFlag());
                    intent.putExtra("channelId", channelInfo.getChannelId());
                    intent.putExtra("mediaVideoData", videoData);
                    lastCheckTime = System.currentTimeMillis();
                    startService(intent);
                    screenshotNum++;
                    if (screenshotNum >= 2) {
                        mediaDataObserverPlugin.removeVideoObserver(videoObserver);
                    }
                }
            }
        }
    }

    private void attachPlayerToRtc() {

    }

    private void robotPushAutoStream() {
    }

    private void releaseAgoraMediaPlay() {

    }


    /**
     * Anchors only: connects the plugin to video pre-processing, gives it the capture buffer and
     * adds the observer that onEventCallFaceCheck reads. For non-anchors mediaDataObserverPlugin
     * stays null, which onDestroy checks.
     */
    private void registerVideoFrameObserver() {
        if (Tools.isAnchor()) {
            mediaDataObserverPlugin = MediaDataObserverPlugin.the();
            MediaPreProcessing.setCallback(mediaDataObserverPlugin);
            MediaPreProcessing.setVideoCaptureByteBuffer(mediaDataObserverPlugin.byteBufferCapture);
            mediaDataObserverPlugin.addVideoObserver(videoObserver);
        }
    }

    @Override
    protected void onDelayClick(View v) {
        // Single routing point for the click listeners, dispatched by view id.
        if (v.getId() == R.id.activity_remote_invitation_report_view) {
            if (objUserInfo != null) {
                Intent reportIntent = new Intent(this, ReportActivity.class);
                reportIntent.putExtra("baseUserInfo", objUserInfo);
                startActivity(reportIntent);
            }
        } else if (v.getId() == R.id.activity_remote_invitation_like_ib) {
            // The like state lives in the view's tag, which joinVideoChanel sets. The flag is
            // flipped on that same object before the request, but the icon changes only when
            // likeChooseOperate succeeds.
            LikeChooseInfo chooseInfo = (LikeChooseInfo) v.getTag();
            if (chooseInfo != null) {
                boolean currentFlag = chooseInfo.isLikeFlag();
                chooseInfo.setLikeFlag(!currentFlag);
                mPresenter.likeChooseOperate(chooseInfo, true);
            }
        } else if (v.getId() == R.id.activity_remote_invitation_small_coins_tv) {
            // Coin detail screen; roomId is added only when a channel id is present and non-empty.
            Intent coinsIntent = new Intent(mActivity, CoinsPlayDialogActivity.class);
            ChannelInfo channelInfo = this.channelInfo;
            if (channelInfo != null) {
                String channelId = channelInfo.getChannelId();
                coinsIntent.putExtra("callStatus", false);
                if (!StringUtils.isEmpty(channelId)) {
                    coinsIntent.putExtra("roomId", channelId);
                }
            }
            clickCallInteractiveEvent("home_coins", 0, null);
            startActivity(coinsIntent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
        } else if (v.getId() == R.id.activity_remote_invitation_decline_view) {
            // Decline order: cancel auto-answer, log and report the rejection, refuse the
            // invitation, release sound and timer, count the decline, then leave and finish.
            acceptView.removeCallbacks(delayAccept);
            clickCallIncomingEvent("Reject", objUserInfo.getCallPath());
            callStatusReport(CallReportStatus.No_call_answer_HangUp.getStatus());
            refuseRemoteInvitation();
            outDeclineClick();
            //记录一次拒接
            addHarassNumber();
            leaveChannel(true);
        } else if (v.getId() == R.id.activity_remote_invitation_call_view) {
            // Accepting does not join yet: it checks permissions and requests a token, and joining
            // continues in the findRtcToken result. Ringing stops and the decline count is cleared
            // right away.
            clickCallIncomingEvent("pick_up", objUserInfo.getCallPath());
            acceptView.removeCallbacks(delayAccept);
            requestCallPermission(null);
            releaseMediaPlayer();
            //接听后清除拒接记录
            clearHarassNumber();
            releaseDownTimer();
        } else if (v.getId() == R.id.activity_remote_invitation_close_view) {
            // Elapsed seconds come from the tag onTick stores on the timer text, or 0 if the call
            // never ticked.
            Object time = downTimeTv.getTag();
            long duration = time == null ? 0 : Long.parseLong(time.toString());
            boolean anchorType = objUserInfo.getState() == 4
                    || objUserInfo.getState() == 5;
            String endReason;
            if (Tools.isAnchor()) {
                endReason = "anchor_quit";
            } else {
                endReason = "user_quit";
            }
            clickCallInteractiveEvent("call_end", duration, endReason);
            //判断是否匹配到主播，并且如果通话超过一分钟，记录本次通话认为高质量
            if (duration > 60 && anchorType) {
                String name = "high_quality" + Tools.getDateStr("yyyyMMdd");
                String key = Tools.getCacheKey(name);
                String defValue = "[]";
                String stringData = Tools.getDataParam(key, defValue);
                Type type = new TypeToken<List<String>>() {
                }.getType();
                List<String> userIds = new Gson().fromJson(stringData, type);
                //已经有3次，则不在弹出
                if (userIds.size() < 3 && !userIds.contains(objUserInfo.getUserId())) {
                    callStatusReport(CallReportStatus.Calling_answer_HangUp.getStatus());
                    // Leaves the channel but keeps the activity open. The dialog's click listener
                    // finishes the activity, and back presses or outside touches cannot dismiss
                    // the dialog.
                    turnDeclineClick(false);
                    userIds.add(objUserInfo.getUserId());
                    stringData = new Gson().toJson(userIds);
                    Tools.updateDataSp(key, stringData);
                    ImpressionDialog impressionDialog = new ImpressionDialog();
                    impressionDialog.setOnClickListener(new ImpressionDialog.OnClickListener() {
                        @Override
                        public void onClick() {
                            finish();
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
                    impressionDialog.setCancelable(false);
                    transaction.commitAllowingStateLoss();
                    // Returning skips the ordinary hang-up below, which would finish the activity
                    // underneath the dialog.
                    return;
                }
            }
            callStatusReport(CallReportStatus.Calling_answer_HangUp.getStatus());
            turnDeclineClick();
        } else if (v.getId() == R.id.activity_remote_invitation_switch_camera_view) {
            // Only vipState 1 or 2 can switch cameras; other users are sent to the VIP page.
            int vipState = AppUserManager.Instance().vipState();
            if (vipState == 1 || vipState == 2) {
                RtcEngine engine = AgoraEngineManager.Instance().getmRtcEngine();
                if (engine != null) {
                    engine.switchCamera();
                }
            } else {
                Tools.startPlayVipActivity(0, new HashMap<>());
            }
        } else if (v.getId() == R.id.activity_remote_invitation_recommend_iv) {
            Object object = v.getTag();
            // Without an active anniversary config in the tag, the recharge screen opens with
            // randomUserInfo's product. With one, the point-product dialog is added and committed
            // immediately.
            if (object == null || !(object instanceof AnniversaryConfigInfo) ||
                    !((AnniversaryConfigInfo) object).isAnniversaryFlag()) {
                Intent intent = new Intent(this, CoinsSaleActivity.class);
                intent.putExtra("callStatus", false);
                intent.putExtra("productOutInfo", randomUserInfo.getProduct());
                if (channelInfo != null) {
                    intent.putExtra("callPath", channelInfo.getCallPath());
                }
                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
            } else {
                BuyPointProductDialog dialog = new BuyPointProductDialog();
                Bundle bundle = new Bundle();
                if (channelInfo != null) {
                    String channelId = channelInfo.getChannelId();
                    int callPath = channelInfo.getCallPath();
                    bundle.putBoolean("callStatus", false);
                    bundle.putInt("callPath", callPath);
                    if (!StringUtils.isEmpty(channelId)) {
                        bundle.putString("roomId", channelId);
                    }
                }
                dialog.setArguments(bundle);
                clickCallInteractiveEvent("recharge_package", 0, null);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(dialog, "buyPointProductDialog");
                fragmentTransaction.commitNowAllowingStateLoss();
            }
        } else if (v.getId() == R.id.activity_remote_invitation_send_gifts_view) {
            // Gift picker for this caller and channel. A successful send is logged and passed to
            // sendGiftSuccess to extend the countdown.
            AppGiftsDialog giftsDialog = new AppGiftsDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 2);
            bundle.putString("objUserId", objUserInfo.getUserId());
            bundle.putString("channelId", channelInfo.getChannelId());
            giftsDialog.setArguments(bundle);
            giftsDialog.setOnSendGiftListener(new AppGiftsDialog.OnSendGiftListener() {
                @Override
                public void sendGift(GiftSendOut giftSendOut) {
                    if (giftSendOut.isPackageFlag()) {
                        clickCallInteractiveEvent("send_gift", 0, null);
                    }
                    clickCallInteractiveEvent("send_gift", 0, null);
                    sendGiftSuccess(giftSendOut);
                }
            });
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(giftsDialog, "appGiftsDialog");
            ft.commitAllowingStateLoss();
        } else if (v.getId() == R.id.activity_remote_invitation_christmas_view) {
            //圣诞树
            ChristmasDialog dialog = new ChristmasDialog();
            // The Christmas dialog is given the caller's id only when this user is not an anchor.
            dialog.setOnSendGiftListener(new AppGiftsDialog.OnSendGiftListener() {
                @Override
                public void sendGift(GiftSendOut giftSendOut) {
                    if (giftSendOut.isPackageFlag()) {
                        clickCallInteractiveEvent("send_gift", 0, null);
                    }
                    clickCallInteractiveEvent("send_gift", 0, null);
                    sendGiftSuccess(giftSendOut);
                }
            });
            Bundle bundle = new Bundle();
            bundle.putInt("type", 2);
            bundle.putString("channelId", channelInfo.getChannelId());
            if (!Tools.isAnchor()) {
                bundle.putString("userId", objUserInfo.getUserId());
            }
            dialog.setArguments(bundle);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(dialog, "christmasDialog");
            ft.commitAllowingStateLoss();
        } else if (v.getId() == R.id.christmas_popup_item_ask_gift_tv) {
            //只有主播端可以索要礼物
            if (Tools.isAnchor()) {
                // Sends a ChristmasAskFor message on the chat channel, and the receiver's
                // onEventMainThread opens its Christmas tree dialog. The button is hidden only on
                // success, through runOnUiThread, since the RTM callback's thread is not assumed
                // to be the main one. mRtmChannel exists only after initMsgList.
                clickChristmasEventPageInteractive("Click_gift_request");
                BaseUserInfo baseUserInfo = AppUserManager.Instance().getUserDetailInfo().getUserInfo();
                MessageType messageType = MessageType.ChristmasAskFor;
                MessageData messageData = new MessageData(channelInfo.getChannelId(), baseUserInfo, messageType);
                RtmClient rtmClient = AgoraEngineManager.Instance().getmRtmClient();
                RtmMessage rtmMessage = rtmClient.createMessage();
                rtmMessage.setText(new Gson().toJson(messageData));
                mRtmChannel.sendMessage(rtmMessage, new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void responseInfo) {
                        runOnUiThread(new Runnable() {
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
     * Christmas_event_page_Interactive
     */
    private void clickChristmasEventPageInteractive(String action) {
        Map<String, Object> params = new HashMap<>();
        params.put("action", action);
        Tools.statisticsEvent("Christmas_event_page_Interactive", params);
    }

    /**
     * Works only while the countdown exists. It re-reads call data from the server and also
     * restarts the countdown at once with the gift's granted seconds, so the shown time does not
     * wait for the reply.
     */
    private void sendGiftSuccess(GiftSendOut giftSendOut) {
        if (channelInfo != null) {
            if (countDownTimer != null) {
                onEventJoinChannel(new RefreshCallEvent());
                long skipSeconds = giftSendOut.getCanChatSeconds();
                countDownTimer.refreshStart(skipSeconds * 1000);
            }
        }
    }

    /**
     * Fills the anchor income labels: pro2 shows the three-minute amount and pro3 the two-minute
     * amount. With a free amount, inter1 shows the one-minute amount and pro4 the free amount;
     * otherwise inter1 is hidden and pro4 shows the one-minute amount. For free 5 and oneMin 10,
     * inter1 reads "+10" and pro4 reads "+5".
     */
    private void initAnchorProgress() {
        if (channelInfo != null && Tools.isAnchor()) {
            ChannelInfo.MasonryIncomeOutDto incomeDto = channelInfo.getIncome();
            if (incomeDto != null) {
                TextView pro2Tv = findViewById(R.id.activity_remote_invitation_progress_2_tv);
                TextView pro3Tv = findViewById(R.id.activity_remote_invitation_progress_3_tv);
                TextView pro4Tv = findViewById(R.id.activity_remote_invitation_progress_4_tv);
                TextView inter1Tv = findViewById(R.id.activity_remote_invitation_interlude_1_tv);
                boolean freeFlag = incomeDto.getFree() > 0;
                inter1Tv.setVisibility(freeFlag ? View.VISIBLE : View.GONE);
                pro2Tv.setText("+" + incomeDto.getThreeMin());
                pro3Tv.setText("+" + incomeDto.getTwoMin());
                if (incomeDto.getFree() > 0) {
                    inter1Tv.setText("+" + incomeDto.getOneMin());
                    pro4Tv.setText("+" + incomeDto.getFree());
                } else {
                    inter1Tv.setText("+" + incomeDto.getFree());
                    pro4Tv.setText("+" + incomeDto.getOneMin());
                }
            }
        }
        // The anchor progress strip is shown only for anchors whose channel carries income data.
        proContentView.setVisibility(channelInfo != null && Tools.isAnchor()
                && channelInfo.getIncome() != null ? View.VISIBLE : View.GONE);
    }

    private void anchorDownTimeProgress(long second) {
        // Nothing runs while proContentView is GONE. initAnchorProgress shows it only for anchors
        // with income data.
        if (proContentView.getVisibility() == View.VISIBLE) {
            // Call path 108 shifts the scale back by 60 seconds, so an elapsed 70 counts as 10 and
            // an elapsed 30 as -20.
            if (channelInfo != null && channelInfo.getCallPath() == 108) {
                second -= 60;
            }
            ImageView animIv = findViewById(R.id.activity_remote_invitation_masonry_anim_iv);
            ProgressBar progressBar = findViewById(R.id.activity_remote_invitation_anchor_pro_view);
            TextView inter1Tv = findViewById(R.id.activity_remote_invitation_interlude_1_tv);
            TextView pro2Tv = findViewById(R.id.activity_remote_invitation_progress_2_tv);
            TextView pro3Tv = findViewById(R.id.activity_remote_invitation_progress_3_tv);
            TextView pro4Tv = findViewById(R.id.activity_remote_invitation_progress_4_tv);
            // Each label is disabled once its threshold is passed: pro4 above 0, inter1 at 10,
            // pro3 at 60, pro2 at 120, and the frame animation starts at 180. With a shifted value
            // of 65, pro4, inter1 and pro3 are disabled while pro2 stays enabled.
            if (inter1Tv != null && second >= 10) {
                inter1Tv.setEnabled(false);
            }
            if (progressBar != null) {
                progressBar.setProgress((int) second);
            }
            if (pro2Tv != null && second >= 120) {
                pro2Tv.setEnabled(false);
            }
            if (pro3Tv != null && second >= 60) {
                pro3Tv.setEnabled(false);
            }
            if (pro4Tv != null && second > 0) {
                pro4Tv.setEnabled(false);
            }
            if (animIv != null && second >= 180) {
                //达到180秒后开始播放帧动画
                AnimationDrawable animationDrawable
                        = (AnimationDrawable) animIv.getDrawable();
                // Starts the animation once; later ticks find it running and leave it alone.
                if (!animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
            }
        }
    }

    /**
     * 开始通话计时
     */
    private void startCallingDownTime() {
        // Runs from onEventUserJoined. The countdown length is answerMaxMinutes from the server's
        // channelInfo times 60, given in milliseconds with a 1-second interval.
        initChristmasView();
        initAnchorProgress();
        if (channelInfo != null) {
            long seconds = channelInfo.getAnswerMaxMinutes() * 60;
            countDownTimer = new CountDownTimerUtil(seconds * 1000, 1000) {
                private long oldConsumeTime = -1;

                @Override
                public void onTick(long mExcuteTime, long mExpectTimer) {
                    super.onTick(mExcuteTime, mExpectTimer);
                    // second is used as the elapsed seconds. Ticks that fall in the same second
                    // are skipped by comparing against oldConsumeTime.
                    long second = (mExpectTimer - mExcuteTime) / 1000;
                    if (oldConsumeTime == second) {
                        return;
                    }
                    if (oldConsumeTime != second) {
                        oldConsumeTime = second;
                    }
                    String downTimeText = Tools.formatDateTime(second);
                    // Anchors see the first 30 seconds on the bar and as text such as "12/30s".
                    if (Tools.isAnchor()) {
                        chProBar.setProgress((int) second);
                        if (second <= 30) {
                            proTv.setText(second + "/30s");
                            if (second == 30) {
                                //30秒时展示礼物索要按钮
                                askForView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    downTimeTv.setText(downTimeText);
                    // The tag is where the reports, analytics, impression dialogs and
                    // callObjAnchorMsgHandle read elapsed time.
                    downTimeTv.setTag(second);
                    anchorDownTimeProgress(second);
                    // limitTime is the remaining seconds. With mExpectTimer at 300000 and second
                    // at 265, it is 35, and a non-anchor with a product is sent to the recharge
                    // screen with downTime 35.
                    long limitTime = (mExpectTimer / 1000) - second;
                    if (limitTime == 35) {
                        //剩余35秒时弹出充值页面
                        if (randomUserInfo.getProduct() != null && !Tools.isAnchor()) {
                            Intent intent = new Intent(mActivity, CoinsSaleActivity.class);
                            if (channelInfo != null) {
                                String channelId = channelInfo.getChannelId();
                                intent.putExtra("callStatus", false);
                                if (!StringUtils.isEmpty(channelId)) {
                                    intent.putExtra("roomId", channelId);
                                }
                            }
                            intent.putExtra("downTime", 35);
                            intent.putExtra("productOutInfo", randomUserInfo.getProduct());
                            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(mActivity).toBundle());
                            clickCallInteractiveEvent("Insufficient_balance_popup", 0, null);
                        }
                    }

                    // Server data is re-read at second 1 and at each multiple of 55, such as 55,
                    // 110 and 165, and also on a tick that yields 0. The reply restarts the
                    // countdown with the current allowance.
                    if (second == 1 || (second % 55 == 0L)) {
                        //每55秒刷新一次通话数据
                        mPresenter.getNewCallData(channelInfo.getChannelId(), false);
                    }
                }

                @Override
                public void onFinish() {
                    // The time ran out: the activity leaves the channel without finishing, logs
                    // and reports insufficient balance, and sends non-anchors to the coin page,
                    // then resets state and closes.
                    turnDeclineView.removeCallbacks(delayTurnDecline);
                    leaveChannel(false);
                    releaseAgoraMediaPlay();
                    //余额不足，结束视频通话
                    Object time = downTimeTv.getTag();
                    long duration = time == null ? 0 : Long.parseLong(time.toString());
                    clickCallInteractiveEvent("call_end", duration, "Insufficient_balance");
                    callStatusReport(CallReportStatus.Calling_Answer_Insufficient_Balance.getStatus());
                    if (!Tools.isAnchor()) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("baseUserInfo", objUserInfo);
                        bundle.putString("entrance", "pay_call_Insufficient_balance");
                        Tools.startPlayCoinsActivity(bundle);
                    }
                    outDeclineClick();
                    finish();
                }
            };
            countDownTimer.start();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventJoinChannel(RemoteInvitationCanceledEvent event) {
        // The caller cancelled: toast, reset the shared state, cancel auto-answer, leave and
        // finish, then release the ringtone and timer.
        String contentMsg = UIHelper.getString(R.string.lab_video_call_ended, objUserInfo.getNickName());
        UIHelper.showToast(contentMsg);
        AgoraEngineManager.Instance().getGlobalUtils().reSet();
        acceptView.removeCallbacks(delayAccept);
        leaveChannel(true);
        releaseMediaPlayer();
        releaseDownTimer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventJoinChannel(RemoteInvitationFailureEvent event) {
        // Same teardown as cancellation, without the toast.
        AgoraEngineManager.Instance().getGlobalUtils().reSet();
        acceptView.removeCallbacks(delayAccept);
        leaveChannel(true);
        releaseMediaPlayer();
        releaseDownTimer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUserOffline(UserOfflineEvent event) {
        // The remote side went offline. The activity reports, shows a toast, leaves without
        // finishing, and applies the close button's impression-dialog rule; when no dialog is due,
        // it finishes directly.
        callStatusReport(CallReportStatus.Calling_Client_OFFLINE_HangUp.getStatus());
        String contentMsg = UIHelper.getString(R.string.lab_video_call_ended, objUserInfo.getNickName());
        UIHelper.showToast(contentMsg);
        turnDeclineClick(false);
        Object time = downTimeTv.getTag();
        long duration = time == null ? 0 : Long.parseLong(time.toString());
        boolean anchorType = objUserInfo.getState() == 4
                || objUserInfo.getState() == 5;
        if (duration > 60 && anchorType) {
            String name = "high_quality" + Tools.getDateStr("yyyyMMdd");
            String key = Tools.getCacheKey(name);
            String defValue = "[]";
            String stringData = Tools.getDataParam(key, defValue);
            Type type = new TypeToken<List<String>>() {
            }.getType();
            List<String> userIds = new Gson().fromJson(stringData, type);
            //已经有3次，则不在弹出
            if (userIds.size() < 3 && !userIds.contains(objUserInfo.getUserId())) {
                userIds.add(objUserInfo.getUserId());
                stringData = new Gson().toJson(userIds);
                Tools.updateDataSp(key, stringData);
                ImpressionDialog impressionDialog = new ImpressionDialog();
                impressionDialog.setOnClickListener(new ImpressionDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        finish();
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
                impressionDialog.setCancelable(false);
                transaction.commitAllowingStateLoss();
                return;
            }
        }
        super.finish();
    }

    /**
     * 当前用户离开该房间
     */
    private void leaveChannel(boolean finishFlag) {
        // Resets the shared call state and leaves the RTC channel if the engine exists; it closes
        // through super.finish() only when asked.
        RtcEngine engine = AgoraEngineManager.Instance().getmRtcEngine();
        AgoraEngineManager.Instance().getGlobalUtils().reSet();
        if (engine != null) {
            engine.leaveChannel();
        }
        if (finishFlag) {
            super.finish();
        }
    }

    /**
     * 与主播通话时长大于等于300秒且当天未处理过时，启动消息生成服务
     */
    private void callObjAnchorMsgHandle() {
        // After a call of at least 300 seconds with a caller in state 4 or 5, starts
        // MsgGenerationService with the caller's id, unless the date stored under
        // callObjAnchorMsgHandle equals today's yyyyMMdd. It runs from onDestroy, where the timer
        // tag still holds the last elapsed value.
        int state = objUserInfo.getState();
        if (state == 4 || state == 5) {
            Object time = downTimeTv.getTag();
            long duration = time == null ? 0L : Long.parseLong(time.toString());
            if (duration >= 300) {
                String sysFormatDate = Tools.getDateStr("yyyyMMdd");
                String spFormatDate = Tools.getDataParam(Tools.getCacheKey("callObjAnchorMsgHandle"));
                if (!sysFormatDate.equals(spFormatDate)) {
                    Intent intent = new Intent(this, MsgGenerationService.class);
                    intent.putExtra("anchorUserId", objUserInfo.getUserId());
                    startService(intent);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The frame observer is detached, and the chat channel and shared call state are released,
        // before the base class destroy runs.
        if (mediaDataObserverPlugin != null) {
            mediaDataObserverPlugin.removeVideoObserver(videoObserver);
        }
        releaseRtmChannel();
        AgoraEngineManager.Instance().getGlobalUtils().reSet();
        callObjAnchorMsgHandle();
        super.onDestroy();
    }

    @Override
    public void requestCallPermission(Object o) {
        super.requestCallPermission(null);
        // All three permissions must be granted to go on; otherwise the base class permission
        // request runs and no token is requested here. With them, the presenter fetches a token
        // for caller, self and channel, and the reply arrives under findRtcToken.
        String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        boolean hadPermission = UIHelper.isHasPermission(App.mContext, permissions);
        if (!hadPermission) {
            super.requestPermission(PERMISSION_REQUEST_CALL_CODE);
        } else {
            String userId = AppUserManager.Instance().getUserId();
            mPresenter.findRtcToken(objUserInfo.getUserId(), userId, channelInfo.getChannelId(), true);
        }
    }

    private void acceptCallInvitation() {
        // Accepts the stored RTM invitation and sends the device's primary language code as the
        // response: the first entry of the locale list on API 24 and above, else the default
        // locale. Any exception, such as a null invitation, is logged and swallowed.
        try {
            String language;
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList localeList = LocaleList.getDefault();
                locale = localeList.get(0);
            } else {
                locale = Locale.getDefault();
            }
            language = locale.getLanguage();
            RtmCallManager callManager = AgoraEngineManager.Instance().getmRtmCallManager();
            RemoteInvitation invitation = AgoraEngineManager.Instance().getGlobalUtils().getmRemoteInvitation();
            invitation.setResponse(language);
            callManager.acceptRemoteInvitation(invitation, null);
        } catch (Exception e) {
            UIHelper.log("接受呼叫邀请失败。");
        }
    }

    /**
     * Coin purchase screen opened for the giftGive result code 20001.
     */
    private void startCoinsPlayDialogActivity() {
        Intent intent = new Intent(mActivity, CoinsPlayDialogActivity.class);
        if (channelInfo != null) {
            intent.putExtra("callStatus", false);
            intent.putExtra("callPath", channelInfo.getCallPath());
        }
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(mActivity).toBundle());
    }


    /**
     * Sends the gift info to the caller as a peer message with offline delivery enabled and no
     * result callback; the local steps run either way. If the gift's SVGA file is cached, the gift
     * player route opens with the file name minus its extension, so "<md5>.svga" becomes "<md5>".
     */
    private void sendPeerMessage(String userId, SendGiftInfo sendGiftInfo, GiftSendOut giftSendOut) {
        RtmClient rtmClient = AgoraEngineManager.Instance().getmRtmClient();
        String peerMessage = new Gson().toJson(sendGiftInfo);
        RtmMessage message = rtmClient.createMessage();
        message.setText(peerMessage);
        SendMessageOptions sendMessageOptions = new SendMessageOptions();
        sendMessageOptions.enableOfflineMessaging = true;
        rtmClient.sendMessageToPeer(userId, message, sendMessageOptions, null);
        sendGiftSuccess(giftSendOut);
        File file = getCacheFile(sendGiftInfo.getSvgUrl(), "svga");
        if (file.exists()) {
            String name = file.getName();
            name = name.substring(0, name.lastIndexOf("."));
            ARouter.getInstance().build("/app/GiftPlayActivity")
                    .withString("svgaName", name)
                    .navigation();
        }
    }

    /**
     * Uses the same naming as the one-argument getCacheFile, but in a cache subfolder named by the
     * second argument.
     */
    private File getCacheFile(String url, String name) {
        String fileName = Tools.md5(url);
        String suffix = url.substring(url.lastIndexOf("."));
        String base = App.mContext.getCacheDir().getAbsolutePath();
        File dir = new File(base, "/" + name + "/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, fileName + suffix);
    }

    /**
     * Receives presenter results and routes them by tag. callObject is the object passed with the
     * request, such as the GiftInfo or the LikeChooseInfo.
     */
    @Override
    public void findDataCallBack(com.s.video.library.entity.Result result, Object callObject) {
        // A privilege gift shows the recommend view; a failure or null data hides it.
        if ("findPrivilegeGift".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                Gson gson = new Gson();
                GiftInfo giftInfo = gson.fromJson(result.getData(), GiftInfo.class);
                if (giftInfo != null) {
                    recommendView.setVisibility(View.VISIBLE);
                    recommendView.initGiftView(giftInfo);
                    return;
                }
            }
            recommendView.setVisibility(View.GONE);
        } else if ("commentFilter".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                // The data returned for the commentFilter request, not the typed text, is what
                // gets translated and sent.
                googleTranslationApi(result.getData());
            }
        } else if ("giftGive".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                // A paid gift posts RefreshCoinsEvent, notifies the caller, extends the countdown
                // and reloads the privilege gift. Code 20001 opens the coin screen, and any other
                // failure shows a toast.
                GiftInfo giftInfo = (GiftInfo) callObject;
                String userId = AppUserManager.Instance().getUserId();
                EventBusManager.Instance().post(new RefreshCoinsEvent());
                SendGiftInfo sendGiftInfo = new SendGiftInfo(userId, 1);
                sendGiftInfo.setChannelId(channelInfo.getChannelId());
                sendGiftInfo.setCode(giftInfo.getCode());
                sendGiftInfo.setSvgUrl(giftInfo.getSvgUrl());
                Gson gson = new Gson();
                GiftSendOut giftSendOut = gson.fromJson(result.getData(), GiftSendOut.class);
                sendPeerMessage(objUserInfo.getUserId(), sendGiftInfo, giftSendOut);
                mPresenter.findPrivilegeGift();
            } else if (result.getCode() == 20001) {
                startCoinsPlayDialogActivity();
            } else {
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        } else if ("findMeCoins".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                int coins = Integer.parseInt(result.getData());
                AppUserManager.Instance().refreshCoins(coins);
                coinsTv.setText(String.valueOf(coins));
            }
        } else if ("findRtcToken".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                Gson gson = new Gson();
                // The server's channel data replaces the shell. An allowance of 0 minutes or less
                // refuses the call and sends the user to the coin page, with CallBack set for
                // callers in state 4 or 5. Otherwise the invitation is accepted, the frame
                // observer registered, CONNECT reported and the RTC channel joined.
                channelInfo = gson.fromJson(result.getData(), ChannelInfo.class);
                long answerMaxMinutes = channelInfo.getAnswerMaxMinutes();
                if (answerMaxMinutes <= 0) {
                    refuseRemoteInvitation();//拒绝邀请
                    boolean anchorFlag = objUserInfo.getState() == 4
                            || objUserInfo.getState() == 5;
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("baseUserInfo", objUserInfo);
                    bundle.putString("entrance", "answer_call");
                    if (anchorFlag) {
                        bundle.putBoolean("CallBack", true);
                    }
                    Tools.startPlayCoinsActivity(bundle);
                    callStatusReport(CallReportStatus.No_call_Answer_Insufficient_Balance.getStatus());
                    outDeclineClick();
                    leaveChannel(true);
                } else {
                    acceptCallInvitation();
                    registerVideoFrameObserver();
                    callStatusReport(CallReportStatus.CONNECT.getStatus());
                    joinVideoChanel(channelInfo);
                }
            } else {
                // A non-200 code also opens the caller's detail page through an in-app deep link.
                // Every failure refuses the invitation and closes the screen.
                if (result.getCode() != 200) {
                    Uri uri = Uri.parse("bloomer://" + App.mContext.getApplicationInfo().processName)
                            .buildUpon()
                            .appendPath("UserDetail")
                            .appendPath("params".toLowerCase(Locale.US))
                            .appendQueryParameter("entrance", "other")
                            .appendQueryParameter("userId", objUserInfo.getUserId())
                            .appendQueryParameter("nickName", objUserInfo.getNickName())
                            .build();
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
                UIHelper.showToast(result, R.string.network_request_failed);
                refuseRemoteInvitation();//拒绝邀请
                outDeclineClick();
                leaveChannel(true);
            }
        } else if ("blockOperate".equals(result.getTag())) {
            leaveChannel(true);
        } else if ("findProductInfos".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                Gson gson = new Gson();
                Type type = new TypeToken<List<ProductOutInfo>>() {
                }.getType();
                List<ProductOutInfo> productOutInfos = gson.fromJson(result.getData(), type);
                // Picks the first product that is a first-charge offer or has the 1000-coin id; if
                // none matches, the loop leaves the last product selected. For [A, B (first
                // charge), C] it picks B, for [A, C] it picks C, and an empty list leaves null and
                // changes nothing.
                ProductOutInfo firstChargeProduct = null;
                for (int i = 0; i < productOutInfos.size(); i++) {
                    firstChargeProduct = productOutInfos.get(i);
                    //首充商品或1000金币商品
                    if (firstChargeProduct.isFirstChargeFlag()
                            || "bloomer_coins_1000".equals(firstChargeProduct.getProductId())) {
                        break;
                    }
                }
                if (firstChargeProduct != null) {
                    recommendIv.setVisibility(View.VISIBLE);
                    randomUserInfo.setProduct(firstChargeProduct);
                    boolean firstFlag = firstChargeProduct.isFirstChargeFlag();
                    // The icon shakes, and it shows the new-user art only when the chosen product
                    // is a first-charge offer.
                    recommendIv.startAnimation(shakeAnimation(2));
                    recommendIv.setImageResource(firstFlag ? R.mipmap
                            .new_videocall_coinsmarket1 : R.mipmap
                            .old_videocall_coinsmarket);
                }
            }
        } else if ("getNewCallData".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                Gson gson = new Gson();
                // Restarts the countdown with the server's remaining seconds and shows the latest
                // balance.
                RefreshCallEvent refreshCallEvent = gson.fromJson(result.getData(), RefreshCallEvent.class);
                if (refreshCallEvent != null) {
                    long skipSeconds = refreshCallEvent.getCanChatSeconds();
                    if (countDownTimer != null) {
                        countDownTimer.refreshStart(skipSeconds * 1000);
                    }
                    coinsTv.setText(String.valueOf(refreshCallEvent.getBalance()));
                    AppUserManager.Instance().refreshCoins(refreshCallEvent.getBalance());
                }
            }
        } else if ("likeChooseOperate".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                // Only a confirmed change updates the icon and stores the info back in the tag.
                LikeChooseInfo chooseInfo = (LikeChooseInfo) callObject;
                boolean likeFlag = chooseInfo.isLikeFlag();
                likeOperateView.setImageResource(likeFlag ?
                        R.mipmap.videochat_like_selected :
                        R.mipmap.videochat_like_nomal);
                likeOperateView.setTag(chooseInfo);
            }
        }
    }

    /**
     * Shows the like button with the server's initial state, then joins the RTC channel with the
     * answer token and uid from channelInfo. A join result of -5 leads to leaving and joining
     * again, repeated as long as each leave returns 0 and each join returns -5.
     */
    private void joinVideoChanel(ChannelInfo channelInfo) {
        likeOperateView.setVisibility(View.VISIBLE);
        RtcEngine engine = AgoraEngineManager.Instance().getmRtcEngine();
        LikeChooseInfo chooseInfo = new LikeChooseInfo(objUserInfo.getUserId(), channelInfo.isLikeFlag());
        likeOperateView.setImageResource(channelInfo.isLikeFlag() ?
                R.mipmap.videochat_like_selected :
                R.mipmap.videochat_like_nomal);
        int result = engine.joinChannel(channelInfo.getAnswerToken(), channelInfo.getChannelId(), null,
                channelInfo.getAnswerUid());
        likeOperateView.setTag(chooseInfo);
        //加入被拒绝时，先离开频道再重新加入
        if (result == -5) {
            if (engine.leaveChannel() == 0) {
                joinVideoChanel(channelInfo);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventJoinChannel(JoinChannelEvent event) {
        // Fired when this side has joined the RTC channel. It switches from the ringing view to
        // the call view, loads the privilege gift and stops ringing.
        clickCallIncomingEvent("pick_up_success", objUserInfo.getCallPath());
        turnOnView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.VISIBLE);
        pushView.setVisibility(View.GONE);
        mPresenter.findPrivilegeGift();
        releaseMediaPlayer();
        releaseDownTimer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUserJoined(UserJoinedEvent event) {
        // Fired when the remote user joins. It opens the chat channel, starts the balance
        // countdown and attaches the remote video. The chat channel is created first because the
        // ask-gift button, which sends on it, appears during the countdown.
        turnOnView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.VISIBLE);
        pushView.setVisibility(View.GONE);
        releaseMediaPlayer();
        releaseDownTimer();

        initMsgList();
        startCallingDownTime();
        if (isCacheVestChatUrl()) {
            robotPushAutoStream();
        }
        // Display remote video stream
        SurfaceView surface;
        surface = RtcEngine.CreateRendererView(getBaseContext());
        surface.setZOrderMediaOverlay(false);
        mRemoteContainer.addView(surface);

        // The canvas uses the joined user's uid from the event, so the engine renders that stream
        // into the remote container.
        VideoCanvas canvas = new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, event.getuId());
        AgoraEngineManager.Instance().getmRtcEngine().setupRemoteVideo(canvas);
    }

    /**
     * Chat channel for this call, created in initMsgList and released in releaseRtmChannel.
     */
    private RtmChannel mRtmChannel;

    private void initMsgList() {
        // Releasing first stops a repeated join event from leaving an older channel joined.
        releaseRtmChannel();
        mRtmChannel = AgoraEngineManager.Instance().getmRtmClient().createChannel(channelInfo.getChannelId(), new
                RtmChannelResult());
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
        String destinationLanguage;
        Locale locale;
        //自己的目标语言判定
        translationCb = findViewById(R.id.activity_remote_invitation_translation_cb);
        TextView msgContextTv = findViewById(R.id.activity_remote_invitation_msg_content_tv);
        sendMsgIb = findViewById(R.id.activity_remote_invitation_send_msg_ib);
        videoMsgAdapter = new VideoMsgAdapter(this, getSystemMsgs());
        ListView listView = findViewById(R.id.activity_remote_invitation_msg_list);
        String sourceLanguage;
        // The target language is the caller's locale, falling back to the channel's, and the
        // source is the device's primary language. Translation is offered only when a target
        // exists and differs from the source: "es" against "en" enables the checkbox, while "en"
        // against "en" disables it.
        destinationLanguage = objUserInfo.getLocale();
        if (StringUtils.isEmpty(destinationLanguage)) {
            destinationLanguage = channelInfo.getLocale();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = LocaleList.getDefault();
            locale = localeList.get(0);
        } else {
            locale = Locale.getDefault();
        }
        sourceLanguage = locale.getLanguage();
        boolean enabledFlag = StringUtils.isEmpty(destinationLanguage) ||
                destinationLanguage.equals(sourceLanguage);
        translationCb.setEnabled(!enabledFlag);
        listView.setAdapter(videoMsgAdapter);
        msgContextTv
                .setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        // The input dialog is told whether translation is offered and what is
                        // currently chosen. On send it writes the text back, copies the choice to
                        // the checkbox and clicks the send button, so both input paths share one
                        // send route.
                        InputMethodDialog1 dialog1 = new InputMethodDialog1();
                        //判定是否有必要展示翻译复选框
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("enableFlag", !enabledFlag);
                        bundle.putBoolean("checkFlag", translationCb.isChecked());
                        dialog1.setArguments(bundle);
                        dialog1.setOnSendListener(new InputMethodDialog1.OnSendListener() {
                            @Override
                            public void onSend(String content, boolean autoCall) {
                                msgContextTv.setText(content);
                                translationCb.setChecked(autoCall);
                                sendMsgIb.performClick();
                            }
                        });
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.add(dialog1, "inputMethodDialog");
                        ft.commitAllowingStateLoss();
                    }
                });
        sendMsgIb.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Empty input is ignored. Otherwise the text goes to the server filter first, and
                // sending continues in the commentFilter result.
                String message = msgContextTv.getText().toString();
                if (!StringUtils.isEmpty(message)) {
                    mPresenter.commentFilter(channelInfo.getChannelId(), message, objUserInfo.getUserId(), true);
                }
            }
        });
    }

    private void googleTranslationApi(String content) {
        String destinationLanguage;
        String sourceLanguage;
        final AsyncTask<String, Void, String[]> task;
        destinationLanguage = objUserInfo.getLocale();
        if (StringUtils.isEmpty(destinationLanguage)) {
            destinationLanguage = channelInfo.getLocale();
        }
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = LocaleList.getDefault();
            locale = localeList.get(0);
        } else {
            locale = Locale.getDefault();
        }
        sourceLanguage = locale.getLanguage();
        // Translation runs only when the checkbox is both enabled and checked; otherwise the text
        // is sent as typed. Arguments are passed in the order content, target, source, matching
        // strings[0], [1] and [2] in doInBackground.
        if (translationCb.isEnabled() && translationCb.isChecked()) {
            task = new AsyncTask<String, Void, String[]>() {
                @Override
                protected void onPreExecute() {
                    UIHelper.showToast(R.string.lab_translating_wait);
                    // The send button stays disabled until onPostExecute, so a second message
                    // cannot start another translation in the meantime.
                    sendMsgIb.setEnabled(false);
                    super.onPreExecute();
                }

                @Override
                protected String[] doInBackground(String... strings) {
                    String src = strings[0];
                    String target = strings[1];
                    String source = strings[2];
                    String url = "https://translation.googleapis.com/language/translate/v2";
                    List<NormalParam> params = new ArrayList<>();
                    params.add(new NormalParam("source", source));
                    params.add(new NormalParam("target", target));
                    params.add(new NormalParam("format", "text"));
                    params.add(new NormalParam("key", UIHelper.getString(R.string.google_general_key)));
                    params.add(new NormalParam("model", "base"));
                    params.add(new NormalParam("q", src));
                    OkHttpManager manager = new OkHttpManager();
                    try {
                        // Posts the form parameters synchronously on the pool thread and takes the
                        // first translation. Any exception, unsuccessful response, empty body or
                        // empty list returns the untranslated text with a null translation.
                        Call call = manager.postSync(url, params);
                        if (call != null) {
                            Response response = call.execute();
                            if (response.isSuccessful()) {
                                ResponseBody responseBody = response.body();
                                String json = responseBody.string();
                                if (!StringUtils.isEmpty(json)) {
                                    Gson gson = new Gson();
                                    TranslationInfo info = gson.fromJson(json, TranslationInfo.class);
                                    if (info != null) {
                                        TranslationInfo.TranslationResult data = info.getData();
                                        if (data != null) {
                                            List<TranslationInfo.TranslationData> list = data.getTranslations();
                                            if (list != null && list.size() > 0) {
                                                return new String[]{src, list.get(0).getTranslatedText()};
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        return new String[]{src, null};
                    }
                    return new String[]{src, null};
                }

                @Override
                protected void onPostExecute(String[] strings) {
                    super.onPostExecute(strings);
                    sendMsgIb.setEnabled(true);
                    // Runs on the main thread and sends the message whether or not translation
                    // succeeded.
                    sendVideoMsg(strings[0], strings[1]);
                }
            };
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, content, destinationLanguage, sourceLanguage);
        } else {
            sendVideoMsg(content, null);
        }
    }

    private void sendVideoMsg(String src, String target) {
        // Wraps the text and its translation in a VideoMsgInfo of type Message and sends it on the
        // chat channel. Its own list entry appears only after a successful send, through mHandler.
        BaseUserInfo userInfo = AppUserManager.Instance().getUserDetailInfo().getUserInfo();
        MessageType messageType = MessageType.Message;
        final VideoMsgInfo videoMsgInfo = new VideoMsgInfo(channelInfo.getChannelId(), userInfo,
                messageType, src, target);
        rtmChannelSendMessage(videoMsgInfo, new
                ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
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
    public void onEventMainThread(ChannelMessage event) {
        // Incoming chat payloads are parsed as VideoMsgInfo and ignored unless their channel id
        // matches this call. Plain messages are appended, and a ChristmasAskFor request clicks the
        // tree view, which opens the Christmas dialog on this side.
        String json = event.getContentJson();
        Gson gson = new Gson();
        VideoMsgInfo info = gson.fromJson(json, VideoMsgInfo.class);
        ChannelInfo channelInfo = this.channelInfo;
        if (channelInfo.getChannelId().equals(info.getChannelId())) {
            if (info.getMessageType() == MessageType.Message.getId()) {
                videoMsgAdapter.onRefresh(info);
            } else if (info.getMessageType() == MessageType.ChristmasAskFor.getId()) {
                //圣诞节礼物索要类型触发
                christmasTreeView.performClick();
            }
        }
    }

    /**
     * Needs mRtmChannel, which exists only after initMsgList.
     */
    private void rtmChannelSendMessage(VideoMsgInfo videoMsgInfo, ResultCallback<Void> resultCallback) {
        RtmMessage message = AgoraEngineManager.Instance().getmRtmClient().createMessage();
        Gson gson = new Gson();
        message.setText(gson.toJson(videoMsgInfo));
        mRtmChannel.sendMessage(message, resultCallback);
    }


    /**
     * Opening notices for the chat list: an anchor on call path 108 first gets the anchor notice,
     * and every list ends with the forbidden-content notice.
     */
    private List<VideoMsgInfo> getSystemMsgs() {
        List<VideoMsgInfo> infos = new ArrayList<>();
        if (Tools.isAnchor()) {
            ChannelInfo channelInfo = this.channelInfo;
            if (channelInfo != null && channelInfo.getCallPath() == 108) {
                infos.add(new VideoMsgInfo(true,
                        UIHelper.getString(R.string.lab_anchor_system_msg)));
            }
        }
        infos.add(new VideoMsgInfo(true,
                UIHelper.getString(R.string.lab_it_is_forbidden)));
        return infos;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRemoveCallOperate(ConnectionDisconnected disconnected) {
        // Only shows a toast; the call is not ended here.
        UIHelper.showToast("Network call problem, please switch next.");
    }


    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    /**
     * Reports a status with elapsed seconds from the timer tag, or 0 before the first tick.
     * channelInfo must not be null, and initViews sets it before the first report.
     */
    private void callStatusReport(int status) {
        Object time = downTimeTv.getTag();
        String channelId = channelInfo.getChannelId();
        String userId = AppUserManager.Instance().getUserId();
        long duration = time == null ? 0 : Long.parseLong(time.toString());
        mPresenter.sendVideoCallStatus(objUserInfo.getUserId(), userId, channelId, duration, status);
    }

    @Override
    protected void onPause() {
        // Leaving the foreground cancels the automatic 50-second hang-up.
        videoView.removeCallbacks(delayTurnDecline);
        super.onPause();
    }

    @Override
    public void onSendGift(GiftInfo giftInfo) {
        // Called by the recommend gift view. The request carries type 2, the caller, the channel
        // and the gift code. The GiftInfo goes along as the callback object and is cast back in
        // the giftGive result.
        GiftGive giftGive = new GiftGive(
                2,
                objUserInfo.getUserId(),
                channelInfo.getChannelId(),
                giftInfo.getCode()
        );
        String giveJson = new Gson().toJson(giftGive);
        mPresenter.giftGive(giveJson, giftInfo, true);
    }

}
