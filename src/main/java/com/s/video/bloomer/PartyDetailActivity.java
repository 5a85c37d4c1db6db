/*
 * Runs a live voice party room. It reads the party from the launching intent and reports the join
 * through the presenter. The server's reply sets admin, gift and vest state, recreates the audio
 * RTC engine and joins the RTC channel. JoinChannelEvent then creates and joins the RTM message
 * channel, and RtmChannelJoin starts the timers and member sync. State changes arrive on two
 * paths: presenter results in findDataCallBack, routed by a string tag, and EventBus events
 * handled on the main thread. The six seat views hold their occupant as the view tag, and every
 * seat check reads that tag. CountDownTimers drive the periodic reports, the founder's attendance
 * check and the vest loop; userLeaveChannel and onDestroy cancel them.
 */
package com.s.video.bloomer;

import com.alibaba.android.arouter.facade.annotation.Route;

import android.Manifest;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s.video.adapter.PartyMsgAdapter;
import com.s.video.agroa.BaseCallPermissionMvpActivity;
import com.s.video.agroa.RtmChannelResult;
import com.s.video.data.DataID;
import com.s.video.data.TypeID;
import com.s.video.entity.GiftGive;
import com.s.video.entity.GiftInfo;
import com.s.video.entity.GiftSendOut;
import com.s.video.entity.MessageData;
import com.s.video.entity.MessageType;
import com.s.video.entity.MicUser;
import com.s.video.entity.PartyMsgInfo;
import com.s.video.entity.PartyStatusInfo;
import com.s.video.entity.ProductOutInfo;
import com.s.video.event.CancelSalePayment;
import com.s.video.event.ChannelBaseUser;
import com.s.video.event.ChannelMemberEvent;
import com.s.video.event.ChannelMemberUser;
import com.s.video.event.ChannelMessage;
import com.s.video.event.ChannelMicUser;
import com.s.video.event.InviteUserEvent;
import com.s.video.event.MemberCountUpdate;
import com.s.video.event.PartyGift;
import com.s.video.event.PartyRoomHot;
import com.s.video.event.RefreshCoinsEvent;
import com.s.video.event.VestSendMsg;
import com.s.video.library.application.App;
import com.s.video.library.entity.BannerInfo;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.KeyValue;
import com.s.video.library.entity.MutableArray;
import com.s.video.library.entity.PartyInfo;
import com.s.video.library.entity.Result;
import com.s.video.library.entity.UserAttachInfo;
import com.s.video.library.entity.UserDetailInfo;
import com.s.video.library.entity.WebInfo;
import com.s.video.library.event.JoinChannelEvent;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.manager.AppDataManager;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.manager.EventBusManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;
import com.s.video.library.view.FlowLikeView;
import com.s.video.manager.AgoraEngineManager;
import com.s.video.manager.VestManager;
import com.s.video.presenter.MainPresenter;
import com.s.video.utils.AsyncGiftCache;
import com.s.video.utils.Tools;
import com.s.video.view.ActivityDialog;
import com.s.video.view.ExitPartyDialog;
import com.s.video.view.GiftsDialog;
import com.s.video.view.HomeOwnerExitPartyDialog;
import com.s.video.view.InputMethodDialog;
import com.s.video.view.PartyLockingDialog;
import com.s.video.view.PartyMembersDialog;
import com.s.video.view.PartyTaskDialog;
import com.s.video.view.RecommendGiftView;
import com.s.video.view.UserIntroDialog;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmMessage;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 派对详情
 */

@Route(path = "/app/PartyDetailActivity")
public class PartyDetailActivity extends BaseCallPermissionMvpActivity<IBaseView, MainPresenter> implements IBaseView, AsyncGiftCache.OnGiftCacheListener, RecommendGiftView.OnSendGiftListener, GiftsDialog.OnSendGiftListener {
    
    /**
     * The founder's images. After the founder's profile loads, homeWaverIv gets the tag
     * "mic_location_<cardId>" so the volume handler can find it. manAvatarIv holds the founder's
     * BaseUserInfo as its tag, which later serves as the gift recipient and as the "roomUser"
     * dialog argument.
     */
    private ImageView homeWaverIv, manAvatarIv;
    /**
     * userViewGroup holds up to three member avatars tagged "member_avatar_<userId>".
     * contentViewGroup is the root searched for "mic_location_" speaking indicators. msgViewGroup
     * hosts the sliding "user entered" notices.
     */
    private ViewGroup userViewGroup, contentViewGroup, msgViewGroup;
    /**
     * hotTv shows the party heat. It is rewritten from interactive results, gift results and
     * PartyRoomHot events, whichever arrives last.
     */
    private TextView hotTv, userCountTv, contentTv, manNameTv;
    private RecommendGiftView recommendView;
    private FlowLikeView flowLikeView;
    
    /**
     * Several of these views start hidden and are shown only when banner or product data
     * qualifies. luckyBagView and anchorpkView carry their ProductOutInfo or BannerInfo as the
     * view tag, and their click handling reads it back.
     */
    private View giftView, taskIb, anchorpkView, exitView, luckyBagView, kaizaijieView, taskView, taskTagView;
    
    private RecyclerView messageLv;
    /**
     * Maps the numeric party tag code to its theme entry. It is built once in onMyCreate from the
     * dictionary data, so initViews can look up partyInfo.getTag().
     */
    private SparseArray<MutableArray> sparseArray;
    private PartyInfo partyInfo;
    
    /**
     * The seat change currently in flight. It is set just before a type 3, 4 or 5 report and read
     * back when the server confirms that report. A second seat action started before the first
     * reply overwrites it, so the first confirmation then acts on the newer value.
     */
    private MicUser micUser;
    
    private PartyMsgAdapter partyMsgAdapter;
    
    /**
     * Null until the JoinChannelEvent handler creates it. rtmChannelSendMessage and the
     * VestSendMsg handler call it directly, so they rely on the RTM channel already existing;
     * findAllPartyMemberList and setUserMemberCount check for null and do nothing.
     */
    private RtmChannel mRtmChannel;
    
    /**
     * isMyAdmin is first set from the join report, then flipped by the 10001 and 10002 invite
     * events; it decides whether an empty seat is taken directly or through the paid prompt.
     * sendGiftFlag comes from the join report, becomes true once a gift reaches the founder, and
     * is passed to GiftsDialog.
     */
    private boolean isMyAdmin, sendGiftFlag;
    
    /**
     * Each recurring timer restarts by building a new instance and storing it in the same field.
     * Cancelling the field therefore stops the current cycle, and with it every later one.
     */
    private CountDownTimer judgeDownTimer, delayDownTimer, flowDownTimer, reportDownTimer, waitRoomTimer, upMicTimer, vestTimer;
    
    /**
     * readyVestUser is the vest list from the type 1 join reply; it stays null until that reply
     * arrives. vestUserInfos accumulates vest users announced in the channel, unique by user id.
     * They are added to the member count and sent first in member queries.
     */
    private List<BaseUserInfo> readyVestUser;
    private List<BaseUserInfo> vestUserInfos = new ArrayList<>();
    
    /**
     * Linear scan by user id keeps vestUserInfos free of duplicates: a repeated id is ignored, and
     * a new one is stored and handed to initUserViewGroup. That method then applies its own
     * founder, duplicate-tag and three-avatar rules, so a stored vest user may still get no
     * avatar.
     */
    private void addVestUserInfo(BaseUserInfo baseUserInfo) {
        boolean isFlag = false;
        Iterator<BaseUserInfo> iterator = vestUserInfos.iterator();
        while (iterator.hasNext()) {
            BaseUserInfo next = iterator.next();
            if (next.getUserId().equals(baseUserInfo.getUserId())) {
                isFlag = true;
                break;
            }
        }
        if (!isFlag) {
            vestUserInfos.add(baseUserInfo);
            initUserViewGroup(baseUserInfo);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarStyle(false);//设置透明,黑色字体
        // Keeps the screen on for the whole stay so the room is not interrupted by the display
        // timing out.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_party_detail);
        // The dictionary is built here so that sparseArray exists before initViews looks up the
        // party's tag in it.
        sparseArray = getSparseArray();//初始化一个派对主题 数据字典
        return true;
    }
    
    
    @Override
    public MainPresenter createPresenter() {
        // A fresh presenter. Every request made through it reports back in findDataCallBack,
        // distinguished by the result tag.
        return new MainPresenter();
    }
    
    
    @Override
    protected void initViews() {
        
        //初始化商品VIP
        mPresenter.findProductInfos(false);
        
        // partyInfo must be read before any other setup step, because the adapter, the founder
        // query, the seat wiring and every report use it.
        Intent intent = super.getIntent();
        //派对信息
        partyInfo = intent.getParcelableExtra("partyInfo");
        //获取主播信息
        mPresenter.findPartyUser("findUserDetail", partyInfo.getFounder(), partyInfo.getPartyId(), false);
        
        // The adapter starts with the two seed messages, so getItemCount is at least 2.
        // msgScrollBottom and the vest loop rely on that.
        partyMsgAdapter = new PartyMsgAdapter(this, initPartyMsg(), partyInfo);
        
        contentViewGroup = super.findViewById(R.id.activity_party_detail_content_layout);
        userViewGroup = super.findViewById(R.id.activity_party_detail_user_group_layout);
        recommendView = super.findViewById(R.id.activity_party_detail_recommend_gift_view);
        
        homeWaverIv = super.findViewById(R.id.activity_party_detail_homeowner_waver_iv);//房主头像
        flowLikeView = super.findViewById(R.id.activity_party_detail_flow_anima_view);//动画效果
        
        kaizaijieView = super.findViewById(R.id.activity_party_detail_kaizaijie_ib);//开仔节
        luckyBagView = super.findViewById(R.id.activity_party_detail_lucky_bag_ib);//vip幸运大抽奖看入口
        anchorpkView = super.findViewById(R.id.activity_party_detail_anchorpk_ib);//主播PK
        
        manAvatarIv = super.findViewById(R.id.activity_party_detail_main_avatar_iv);
        contentTv = super.findViewById(R.id.activity_party_detail_send_content_tv);
        userCountTv = super.findViewById(R.id.activity_party_detail_user_count_tv);
        msgViewGroup = super.findViewById(R.id.activity_party_detail_msg_view);
        
        manNameTv = super.findViewById(R.id.activity_party_detail_main_name_tv);//房主名称
        giftView = super.findViewById(R.id.activity_party_detail_send_gift_ib);
        TextView tagTv = super.findViewById(R.id.activity_party_detail_tags_tv);
        TextView titleTv = super.findViewById(R.id.activity_party_detail_title_tv);
        TextView idTv = super.findViewById(R.id.activity_party_detail_id_tv);
        
        messageLv = super.findViewById(R.id.activity_party_detail_msg_lv);
        
        exitView = super.findViewById(R.id.activity_party_detail_exit_ib);
        
        taskTagView = super.findViewById(R.id.activity_party_detail_task_tv);
        taskView = super.findViewById(R.id.activity_party_detail_task_view);
        
        taskIb = super.findViewById(R.id.activity_party_detail_task_ib);
        
        //活动主题
        MutableArray mutableArray = sparseArray.get(partyInfo.getTag());
        
        hotTv = super.findViewById(R.id.activity_party_detail_hot_tv);
        // Shows the heat value the party was opened with; later server values replace it.
        hotTv.setText(String.valueOf(partyInfo.getHotValue()));//派对热度
        
        idTv.setText("ID:" + partyInfo.getRoomId());
        
        // Type 1 is the join report. Its reply in findDataCallBack sets admin and gift flags and
        // the vest list, then joins the RTC channel, which starts the RTM join chain. Nothing
        // channel-related happens before that reply.
        this.reportPartyInfo(partyInfo, 1);//加入活动
        titleTv.setText(partyInfo.getName());
        // A tag with no dictionary entry leaves the label text null rather than failing.
        tagTv.setText(mutableArray != null ? mutableArray.getKey() : null);//活动主题
        
        // Requests camera, microphone and storage permission only if any of them is missing.
        this.requestCallPermission(null);
        
        this.initMsgRecyclerView();
        
        this.startFlowAnimation();//动画效果
        
        this.initKaizaijieView();
        
        this.initAnchorTask();
        
        this.initPartyMsg();//消息提示
        
        // Wires click handling for the six seats. All seat changes later go through the seat view
        // tags set up here.
        this.initKickVgs();//上麦座位
        
    }
    
    //初始化任务按钮
    private void initAnchorTask() {
        
        // Its "hasReceiveTask" result sets the badge on taskTagView and always reveals taskView.
        mPresenter.hasReceiveTask(false);
        
        
    }
    
    /**
     * Only the first banner of type 3 is used: its view is shown and its click opens that banner's
     * address in the web screen. The method returns after the first match, so later type 3 banners
     * are ignored, and with no such banner the view keeps its layout visibility.
     */
    private void initKaizaijieView() {
        List<BannerInfo> bannerInfos = getBannerInfos();
        if (bannerInfos != null && bannerInfos.size() > 0) {
            for (final BannerInfo bannerInfo : bannerInfos) {
                if (bannerInfo.getType() == 3) {
                    kaizaijieView.setVisibility(View.VISIBLE);
                    kaizaijieView.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            Uri.Builder builder = Uri.parse(bannerInfo.getForwardAddress()).buildUpon();
                            WebInfo webInfo = new WebInfo(bannerInfo.getTitle(), builder.build().toString());
                            startWebActivity(webInfo);
                        }
                    });
                    return;
                }
            }
        }
    }
    
    //初始化恢复消息列表
    private void initMsgRecyclerView() {
        
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(App.mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Stacking from the end keeps a short message list pinned to the bottom, like a chat.
        linearLayoutManager.setStackFromEnd(true);//从底部开始排列
        
        messageLv.setLayoutManager(linearLayoutManager);//设置新的布局管理器给recyclerview
        messageLv.setAdapter(partyMsgAdapter);
        
    }
    
    //点赞动画效果
    private void startFlowAnimation() {
        // A 60 s timer that ticks every 200 ms adds one like animation per tick, about 60000 / 200
        // = 300 per cycle. onFinish builds a new timer, so the effect runs until flowDownTimer is
        // cancelled.
        final int interval = 200;//间隔
        flowDownTimer = new CountDownTimer(60000, interval) {
            @Override
            public void onTick(long l) {
                flowLikeView.addLikeView();//添加一次点赞动画
            }
            
            @Override
            public void onFinish() {
                //结束后继续执行
                startFlowAnimation();
            }
        };
        flowDownTimer.start();
        
    }
    
    //上报用户活跃信息
    private void reportUserActiveNum() {
        // Founder-only 30-second cycle, started after the RTM join. Each expiry sends an
        // interactive report and starts the next cycle. In the tick log, at l = 21000 the value is
        // (30000 − 21000) / 1000 = 9 seconds elapsed, so 30 − 9 = 21 seconds remain.
        final int upTime = 30;//30秒
        
        reportDownTimer = new CountDownTimer(upTime * 1000, 1000) {
            @Override
            public void onTick(long l) {//间隔1秒
                UIHelper.log("距离下次上报活跃信息时间还剩下:" + (upTime - (int) ((upTime * 1000 - l) / 1000)) + "秒");
            }
            
            @Override
            public void onFinish() {
                interactiveParty();//派对的互动
                //循环执行倒计时
                reportUserActiveNum();
            }
        };
        reportDownTimer.start();
        
    }
    
    //活动中派对的互动
    private void interactiveParty() {
        // Uses the adapter's item count, including the two seed lines, as the interaction count.
        // The "interactive" result updates hotTv and broadcasts UpdateRoom so other members see
        // the same heat.
        final int count = partyMsgAdapter.getItemCount();//聊天数量
        mPresenter.interactive(count, partyInfo.getPartyId(), false);
    }
    
    //活动中派对关闭判定 出勤任务打卡
    private void partyJudgeClose() {
        
        // Founder-only attendance check. Every 15 minutes a prompt appears, and showing it starts
        // the 60 s delayCloseParty countdown. Pressing continue cancels that countdown and starts
        // another 15-minute cycle; without an answer the room is closed. The tick log at l =
        // 600000 gives (900000 − 600000) / 60000 = 5 minutes elapsed, so 10 remain.
        final int judgeTime = 15;//15分钟判定一次
        
        judgeDownTimer = new CountDownTimer(judgeTime * 60000, 60000) {
            @Override
            public void onTick(long l) {//间隔1分
                UIHelper.log("距离下次出勤打卡时间还剩下:" + (judgeTime - ((judgeTime * 60000 - l) / 60000)) + "分");
            }
            
            @Override
            public void onFinish() {
                
                final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                
                builder.setMessage(R.string.lab_have_great_time_here);
                
                builder.setPositiveButton(R.string.lab_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (null != delayDownTimer) {
                            delayDownTimer.cancel();//间隔秒倒计时停掉
                        }
                        partyJudgeClose();//继续判定
                    }
                });
                
                // The prompt cannot be dismissed by back or an outside tap, so only the button can
                // stop the close countdown.
                builder.setCancelable(false);
                
                // The close countdown is started before the prompt is shown, so the 60 seconds run
                // from the moment the prompt appears.
                delayCloseParty();//用户多长时间没回应,则关闭房间
                
                builder.show();
                
            }
        };
        
        judgeDownTimer.start();
        
    }
    
    //用户多长时间没回应,则关闭房间
    private void delayCloseParty() {
        
        // In the tick log, at l = 45000 the value is (60000 − 45000) / 1000 = 15 seconds elapsed,
        // so 45 remain.
        final int delayTime = 60;//60秒不做出回应就关闭派对
        
        delayDownTimer = new CountDownTimer(delayTime * 1000, 1000) {
            @Override
            public void onTick(long l) {//间隔1秒
                UIHelper.log("距离系统关闭房间还剩下:" + (delayTime - (((delayTime * 1000) - l) / 1000)) + "秒");
            }
            
            @Override
            public void onFinish() {
                // Reports leave type 6 and then performs the same full teardown as a manual exit.
                userLeaveChannel(6);//用户长时间未回应打卡,自动关闭房间
            }
        };
        delayDownTimer.start();
        
    }
    
    //用户是否有权限虚拟打卡出行(马甲机器人)
    private void vestParticipate() {
        
        //派对虚拟进行(马甲机器人)
        
        final UserAttachInfo userAttachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        
        // The whole vest loop runs only when the current user's attach info allows it. It is
        // started only for the founder, after the RTM join.
        if (userAttachInfo.isPartyVestFlag()) {//是否有权限虚拟打卡出行
            final int vestDelay = userAttachInfo.getVestDelay();//虚拟打卡延时，单位：秒
            // Random.nextInt needs a positive bound, so vestDelay must be above zero. The result
            // falls between vestDelay and 2 × vestDelay − 1; for example, a vestDelay of 10 gives
            // 10 to 19 seconds.
            final int vestDelayFinal = new Random().nextInt(vestDelay) + vestDelay;//在延时到两倍延时之间随机
            
            vestTimer = new CountDownTimer(vestDelayFinal * 1000, 1000) {//间隔延迟,然后检查一次
                @Override
                public void onTick(long l) {//间隔1秒
                    // Elapsed whole seconds. For vestDelayFinal = 12 and l = 7000, (12000 − 7000)
                    // / 1000 = 5, so the log shows 7 seconds left.
                    int vestValue = (int) ((vestDelayFinal * 1000) - l) / 1000;
                    UIHelper.log("距离马甲检查时间还剩下:" + (vestDelayFinal - vestValue) + "秒");
                    
                }
                
                @Override
                public void onFinish() {
                    
                    // The loop reschedules only inside this check. If readyVestUser is null when
                    // the timer expires, nothing further is scheduled and the cycle ends.
                    if (null != readyVestUser) {
                        // The newest message decides the reaction. The two seed messages guarantee
                        // the index is at least 1.
                        final int finalCount = partyMsgAdapter.getItemCount() - 1;
                        PartyMsgInfo partyMsgInfo = partyMsgAdapter.getItemObj(finalCount);
                        
                        // isVestObject returns false for a null sender, so a message with no
                        // sender counts as a real one. If the newest message came from a vest
                        // user, nothing is sent this round.
                        final boolean vestObject = isVestObject(partyMsgInfo.getSendUser());
                        if (partyMsgInfo.getSendUser() != null) {
                            UIHelper.log("马甲机器人 = " + vestObject + " name = " + partyMsgInfo.getSendUser().getNickName());
                        } else {
                            UIHelper.log("马甲机器人 = 不是一条真人消息");
                        }
                        
                        //因为派对里面谁都可以发言,所以有可能会插入多条信息 如果是其他用户的发言,那么读取虚拟配置
                        if (!vestObject) {//如果不是虚拟的
                            
                            if (partyMsgInfo.getGiftInfo() == null) {
                                //直接通知机器人发送一条普通消息
                                VestManager.Instance().partyActivityReportMsg(R.array.array_party_commons1);
                            } else {//礼物收到时间距离现在差了多久
                                // A gift message gets a reaction only once at least 5 s have
                                // passed since it was stored. A gift stored 3 s earlier is skipped
                                // this round, and is checked again next round if it is still the
                                // newest message.
                                long diff = System.currentTimeMillis() - partyMsgInfo.getGiftReceiveTime();
                                
                                if (diff >= 5000) {
                                    
                                    if (isVestObject(partyMsgInfo.getReceiveUser())) {
                                        //礼物收到时间距离现在超过五秒才触发
                                        VestManager.Instance().obtainGiftCheck(partyMsgInfo.getReceiveUser());
                                    } else {
                                        //收到礼物的是与虚拟无关的人
                                        VestManager.Instance().partyActivityReportMsg(R.array.array_party_gift_report);
                                    }
                                }
                                
                            }
                            
                        }
                        
                        //循环再次执行倒计时
                        vestParticipate();
                    }
                    
                }
            };
            
            vestTimer.start();
        }
        
        
    }
    
    /**
     * True only when both the user and readyVestUser are present and an id matches. Users known
     * only through vestUserInfos are not counted here.
     */
    private boolean isVestObject(BaseUserInfo vestUserInfo) {
        if (vestUserInfo != null && readyVestUser != null) {
            for (BaseUserInfo vestInfo : readyVestUser) {
                if (vestInfo.getUserId().equals(vestUserInfo.getUserId())) {
                    return true;
                }
            }
        }
        return false;
    }
    
    //进入派对房未上麦
    private void waitPartyRoom() {
        // A single 15-minute countdown started for every member after the RTM join. When it
        // expires it reports waitReceive(8, 2); the 30-second ticks do nothing. It is cancelled by
        // userLeaveChannel and onDestroy.
        final int delayedTime = 15;//15分钟
        waitRoomTimer = new CountDownTimer(delayedTime * 60000, 30000) {//30秒间隔,共15分钟
            @Override
            public void onTick(long l) {
            }
            
            @Override
            public void onFinish() {
                //超时未上麦
                mPresenter.waitReceive(8, 2, false);
            }
        };
        
        waitRoomTimer.start();
        
    }
    
    //派对上麦上报
    private void upPartyMic() {
        // Started when the current user's own type 3 seat report is confirmed, and cancelled when
        // a type 4 report is confirmed. Ten full minutes on a seat report waitReceive(2, 2). In
        // the tick log, at l = 240000 the value is (600000 − 240000) / 60000 = 6 minutes elapsed,
        // so 4 remain.
        final int roomMicTime = 10;//10分钟
        upMicTimer = new CountDownTimer(roomMicTime * 60000, 60000) {
            @Override
            public void onTick(long l) {//间隔1分钟
                UIHelper.log("距离上报上麦时长还剩下:" + (roomMicTime - ((roomMicTime * 60000 - l) / 60000)) + "分");
            }
            
            @Override
            public void onFinish() {
                //上麦满10分钟后上报
                mPresenter.waitReceive(2, 2, false);
            }
        };
        
        upMicTimer.start();
        
    }
    
    //初始化消息内容
    private List<PartyMsgInfo> initPartyMsg() {
        // Two type 1 entries: the welcome text and the party description. partyInfo must already
        // be set.
        List<PartyMsgInfo> list = new ArrayList<>();
        list.add(new PartyMsgInfo(1, UIHelper.getString(R.string.lab_welcome_to_bloomer_party)));
        list.add(new PartyMsgInfo(1, partyInfo.getDescription()));
        return list;
    }
    
    //是否创始人
    private boolean isMyParty() {
        // Compares the current user's id with the party founder's id. The seat, timer and vest
        // rules all branch on this.
        return AppUserManager.Instance().getUserId().equals(partyInfo.getFounder());
    }
    
    /**
     * Seat numbers run from 1 to 6, and each seat's tag is null when empty or holds the occupant's
     * BaseUserInfo. Clicking your own seat offers to leave it (type 4). Clicking another occupant
     * loads their profile. Clicking an empty seat does nothing for the founder or for a user
     * already seated; otherwise an admin reports type 3 at once and anyone else confirms a paid
     * prompt first.
     */
    private void initKickVgs() {
        
        final boolean isMyParty = isMyParty();//是否创始人
        
        for (int i = 1; i <= 6; i++) {//初始化六个座位
            final int kickResId = getKickResId(i);
            final View resView = super.findViewById(kickResId);
            final View outIv = resView.findViewById(R.id.party_kick_item_out_iv);//下麦按钮
            final TextView nameTv = resView.findViewById(R.id.party_kick_item_name_iv);
            // An empty seat shows its number and has no remove button; initUserMicLocation changes
            // both when the seat is filled.
            outIv.setVisibility(View.GONE);
            nameTv.setText(String.valueOf(i));
            
            final int micIndex = i;//为了方便匿名内部类使用
            
            resView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    
                    // v is the seat view itself, so its tag is the current occupant or null.
                    BaseUserInfo userInfo = (BaseUserInfo) v.getTag();
                    if (userInfo != null) {
                        
                        if (AppUserManager.Instance().getUserId().equals(userInfo.getUserId())) {//如果你自己
                            final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setMessage(R.string.lab_leave_mic);
                            builder.setNeutralButton(R.string.lab_cancel, null);
                            builder.setNegativeButton(R.string.lab_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
                                    // Records which seat is being left so the type 4 confirmation
                                    // can clear it and name it in the DownMic message.
                                    micUser = new MicUser(micIndex, userDetailInfo.getUserInfo());
                                    reportPartyInfo(partyInfo, 4, true);
                                }
                            });
                            builder.show();
                            
                        } else {
                            
                            // Uses the "findUserBasic" tag so the result opens showUserDialog for
                            // that occupant.
                            mPresenter.findPartyUser("findUserBasic", userInfo.getUserId(), partyInfo.getPartyId(), true);
                        }
                    } else {
                        if (!isMyParty) {//不是自己
                            // Stops a user who already holds a seat from taking a second one.
                            if (!checkOneUserLoca(AppUserManager.Instance().getUserId())) {//自己不在麦上
                                if (isMyAdmin) {//如果是管理员,则直接上麦
                                    UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
                                    micUser = new MicUser(micIndex, userDetailInfo.getUserInfo());
                                    reportPartyInfo(partyInfo, 3, true);//主播上麦上报
                                } else {//走付费麦
                                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                    builder.setMessage(R.string.lab_pay_take_the_mic);
                                    builder.setNeutralButton(R.string.lab_cancel, null);
                                    builder.setNegativeButton(R.string.lab_join, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
                                            micUser = new MicUser(micIndex, userDetailInfo.getUserInfo());
                                            reportPartyInfo(partyInfo, 3, true);//主播上麦上报
                                        }
                                    });
                                    builder.show();
                                }
                                
                            }
                        }
                    }
                }
            });
            
            // The remove button is shown only to the founder by initUserMicLocation, and the
            // isMyParty check enforces the same rule here.
            outIv.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {//移除的用户
                    if (isMyParty) {//只有创始人能执行
                        final BaseUserInfo userInfo = (BaseUserInfo) resView.getTag();
                        if (userInfo != null) {
                            
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setMessage(R.string.lab_sure_turn_off_mic);
                            builder.setNeutralButton(R.string.lab_cancel, null);
                            builder.setNegativeButton(R.string.lab_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    micUser = new MicUser(micIndex, userInfo);
                                    // Passes the removed user's id, not the current user's, so the
                                    // type 5 report names the target.
                                    reportPartyInfo(partyInfo, 5, userInfo.getUserId(), true);//主播下麦上报
                                }
                            });
                            builder.show();
                        }
                    }
                }
            });
        }
    }
    
    //判断用户是否在麦上
    private boolean checkOneUserLoca(String userId) {
        // Scans the six seat tags and stops at the first seat whose occupant id matches.
        boolean fal = false;
        for (int i = 1; i <= 6; i++) {
            final int kickResId = getKickResId(i);//麦所在的容器
            final View resView = super.findViewById(kickResId);
            final BaseUserInfo userInfo = (BaseUserInfo) resView.getTag();
            if (userInfo != null && userInfo.getUserId().equals(userId)) {
                fal = true;
                break;
            }
        }
        return fal;
    }
    
    private void findPartyUserList(List<String> userIds, String tag, BaseUserInfo baseUserInfo, boolean isShowDialog) {
        // The tag passes through the presenter unchanged and chooses the findDataCallBack branch
        // that handles the reply.
        mPresenter.findPartyUserList(userIds, tag, partyInfo.getPartyId(), baseUserInfo, isShowDialog);
    }
    
    //获取频道成员,再向服务器查询该派对所有的参与用户
    private void findAllPartyMemberList(String tag, BaseUserInfo baseUserInfo, boolean isShowDialog) {
        // Does nothing before the RTM channel exists. Channel members go out as a
        // ChannelMemberEvent. Its handler adds the vest ids and queries the server, and the reply
        // comes back under the same tag. "findAllPartyMember" opens the gift dialog with
        // baseUserInfo as the chosen recipient; "findAllPartyMemberList" opens the member list.
        // Posting through EventBus hands the result to a MAIN-mode subscriber, so UI work runs on
        // the main thread.
        if (mRtmChannel != null) {
            mRtmChannel.getMembers(new ResultCallback<List<RtmChannelMember>>() {
                @Override
                public void onSuccess(List<RtmChannelMember> responseInfo) {
                    
                    ChannelMemberEvent channelMemberEvent = new ChannelMemberEvent(tag, baseUserInfo, responseInfo, isShowDialog);
                    EventBusManager.Instance().post(channelMemberEvent);
                    
                }
                
                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    UIHelper.log("获取频道成员集合失败.");
                }
            });
        }
    }
    
    //上报活动信息
    private void reportPartyInfo(final PartyInfo partyInfo, int type) {
        // The chain fills defaults: this form shows no dialog, the next one uses the current
        // user's id, and the last builds the request. The PartyStatusInfo comes back as the
        // callback tag, so its type selects the reply handling.
        reportPartyInfo(partyInfo, type, false);
    }
    
    //上报活动信息
    private void reportPartyInfo(final PartyInfo partyInfo, int type, boolean isShowDialog) {
        reportPartyInfo(partyInfo, type, AppUserManager.Instance().getUserId(), isShowDialog);
    }
    
    //上报活动信息
    private void reportPartyInfo(final PartyInfo partyInfo, int type, String userId, boolean isShowDialog) {
        PartyStatusInfo partyStatusInfo = new PartyStatusInfo(partyInfo.getPartyId(), type, userId);
        mPresenter.reportPartyInfo(partyStatusInfo, isShowDialog);
    }
    
    @Override
    public void requestCallPermission(Object tag) {
        // The base request runs first; the explicit request is made only when any of the three
        // permissions is missing.
        super.requestCallPermission(null);
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!UIHelper.isHasPermission(App.mContext, permissions)) {
            super.requestPermission(PERMISSION_REQUEST_CALL_CODE);
        }
    }
    
    //初始化一个派对主题 数据字典
    private SparseArray<MutableArray> getSparseArray() {
        //设置一个派对主题
        SparseArray<MutableArray> sparseArray = new SparseArray<>();
        // The dictionary entry's value is a JSON array of string arrays in the form [key, code,
        // optional image]. For example, ["A", "12"] is stored under 12 as MutableArray("12", "A",
        // null). Each code must parse as an integer and each entry needs at least two strings.
        int code = TypeID.SDItemTYPE_INTEREST.getType();
        int id = DataID.SDItemDictionaryTypePARTYTAGS.getId();
        
        Type type = new TypeToken<List<List<String>>>() {
        }.getType();
        KeyValue keyValue = AppDataManager.Instance().findDataById(id, code);
        List<List<String>> list = new Gson().fromJson(keyValue.getValue(), type);
        
        for (int i = 0; i < list.size(); i++) {
            List<String> strings = list.get(i);
            String listCode = strings.get(1);
            String listKey = strings.get(0);
            
            String listDurl = null;
            if (strings.size() > 2) {//有图片的看背景
                listDurl = strings.get(2);
            }
            MutableArray mutableArray = new MutableArray(listCode, listKey, listDurl);//拓展实体类
            sparseArray.put(Integer.parseInt(listCode), mutableArray);//添加
        }
        return sparseArray;
    }
    
    
    @Override
    protected void initListener() {
        anchorpkView.setOnClickListener(new ClickListener());
        luckyBagView.setOnClickListener(new ClickListener());
        userCountTv.setOnClickListener(new ClickListener());
        manAvatarIv.setOnClickListener(new ClickListener());
        contentTv.setOnClickListener(new ClickListener());
        giftView.setOnClickListener(new ClickListener());
        exitView.setOnClickListener(new ClickListener());
        taskIb.setOnClickListener(new ClickListener());
        
        // The recommended-gift view sends to the founder through the single-argument onSendGift.
        recommendView.setOnSendGiftListener(this);
    }
    
    //消息卷轴到底部
    private void msgScrollBottom() {
        // The last index is count − 1. The seed messages keep it at 1 or more.
        int count = partyMsgAdapter.getItemCount();
        messageLv.smoothScrollToPosition(count - 1);
    }
    
    @Override
    protected void onDelayClick(View v) {
        
        if (v.getId() == R.id.activity_party_detail_send_content_tv) {
            
            // Your own message is sent over RTM and appended to the local list directly, without
            // waiting for a channel message.
            InputMethodDialog inputMethodDialog = new InputMethodDialog();
            inputMethodDialog.setOnSendListener(new InputMethodDialog.OnSendListener() {
                @Override
                public void onSend(String msgContent) {
                    //自己的信息
                    BaseUserInfo userInfo = AppUserManager.Instance().getUserDetailInfo().getUserInfo();
                    PartyMsgInfo partyMsgInfo = new PartyMsgInfo(2, msgContent, userInfo);
                    rtmChannelSendMessage(MessageType.Message, msgContent);
                    partyMsgAdapter.onRefresh(partyMsgInfo);
                    msgScrollBottom();//让列表回到底端
                }
            });
            FragmentManager fm = super.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(inputMethodDialog, "inputMethodDialog");
            // commitAllowingStateLoss lets the dialog be added even after the activity state is
            // saved, at the risk that the dialog is not restored.
            fragmentTransaction.commitAllowingStateLoss();
            
        } else if (v.getId() == R.id.activity_party_detail_send_gift_ib) {//向所有人赠送礼物
            // A null recipient means the gift dialog opens with no preselected user.
            findAllPartyMemberList("findAllPartyMember", null, true);
        } else if (v.getId() == R.id.activity_party_detail_main_avatar_iv) {
            
            // The founder's avatar has no tag until the "findUserDetail" reply, so earlier clicks
            // do nothing.
            BaseUserInfo tagUserInfo = (BaseUserInfo) v.getTag();
            if (tagUserInfo != null) {
                mPresenter.findPartyUser("findUserBasic", tagUserInfo.getUserId(), partyInfo.getPartyId(), true);
            }
            
        } else if (v.getId() == R.id.activity_party_detail_exit_ib) {
            
            ExitPartyDialog exitPartyDialog = new ExitPartyDialog();
            exitPartyDialog.setOnConfirmListener(new ExitPartyDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    //用户确认离开
                    userLeaveChannel(2);
                }
            });
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(exitPartyDialog, "exitPartyDialog");
            fragmentTransaction.commitAllowingStateLoss();
            
        } else if (v.getId() == R.id.activity_party_detail_user_count_tv) {//群内人数
            
            //向服务器查询该派对所有的参与用户
            findAllPartyMemberList("findAllPartyMemberList", null, true);
            
        } else if (v.getId() == R.id.activity_party_detail_lucky_bag_ib) {
            
            // The tag is set only when a first-charge product was found, so the click does nothing
            // otherwise.
            ProductOutInfo productOutInfo = (ProductOutInfo) v.getTag();
            if (productOutInfo != null) {
                
                Intent intent = new Intent(this, CoinsDoingActivity.class);
                intent.putExtra("productOutInfo", productOutInfo);//支付赠送的商品
                super.startActivity(intent);
                
            }
            
        } else if (v.getId() == R.id.activity_party_detail_anchorpk_ib) {//主播PK
            BannerInfo bannerInfo = (BannerInfo) v.getTag();
            
            if (bannerInfo != null) {
                Uri.Builder builder = Uri.parse(bannerInfo.getForwardAddress()).buildUpon();
                WebInfo webInfo = new WebInfo(bannerInfo.getTitle(), builder.build().toString());
                startWebActivity(webInfo);
            }
            
        } else if (v.getId() == R.id.activity_party_detail_task_ib) {//打开用户任务
            PartyTaskDialog partyTaskDialog = new PartyTaskDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("sourceType", 1);
            partyTaskDialog.setArguments(bundle);
            FragmentManager fm = super.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(partyTaskDialog, "partyTaskDialog");
            fragmentTransaction.commitAllowingStateLoss();
        }
        
    }
    
    private void startWebActivity(WebInfo webInfo) {
        Intent intent;
        // Builds a deep link on the app's own scheme: the process name as host, the path
        // TurntableWeb/params, and the WebInfo serialised by Gson in the webInfoJson query.
        // FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the application context,
        // not an activity.
        Uri build = Uri.parse("bloomer://" + App.mContext.getApplicationInfo().processName).buildUpon().appendPath("TurntableWeb")
                .appendPath("params".toLowerCase(Locale.US))
                .appendQueryParameter("webInfoJson", new Gson().toJson(webInfo)).build();
        intent = new Intent(Intent.ACTION_VIEW, build);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.mContext.startActivity(intent);
    }
    
    
    //离开房间
    private void userLeaveChannel(int type) {
        // Reports the leave before teardown. The request uses no dialog, so the activity may
        // finish before the reply arrives.
        reportPartyInfo(partyInfo, type);
        
        if (null != vestTimer) {
            vestTimer.cancel();
        }
        
        if (null != upMicTimer) {
            upMicTimer.cancel();
        }
        
        if (null != flowDownTimer) {
            flowDownTimer.cancel();
        }
        
        // Leaves the RTC channel before the engine is destroyed and recreated for video calls, so
        // audio stops before the engine is replaced.
        AgoraEngineManager.Instance().getmRtcEngine().leaveChannel();
        
        if (waitRoomTimer != null) {
            waitRoomTimer.cancel();
        }
        
        if (judgeDownTimer != null) {
            judgeDownTimer.cancel();
        }
        
        if (delayDownTimer != null) {
            delayDownTimer.cancel();
        }
        
        if (reportDownTimer != null) {
            reportDownTimer.cancel();
        }
        
        AgoraEngineManager.Instance().destroyRtcReCreateVideoCallRtcEngine();
        
        if (mRtmChannel != null) {//离开房间
            // The Leave message is sent while still a member, before leaving the channel, so the
            // other members are told. Vest state is cleared only when the RTM channel existed.
            rtmChannelSendMessage(MessageType.Leave, null);
            mRtmChannel.leave(null);
            VestManager.Instance().clearVestUser();//清空马甲用户信息
        }
        
        super.finish();
        
    }
    
    private void rtmChannelSendMessage(final MessageType messageType, String content) {
        // Convenience form with no seat list and no send callback.
        rtmChannelSendMessage(messageType, content, null, null);
    }
    
    /**
     * Every message is MessageData serialised by Gson, carrying the channel id, the current user
     * as sender, the type, the text and the optional seat list. It needs mRtmChannel to exist.
     */
    private void rtmChannelSendMessage(final MessageType messageType, String content, List<MicUser> micUsers, ResultCallback<Void> resultCallback) {
        RtmMessage message = AgoraEngineManager.Instance().getmRtmClient().createMessage();
        final BaseUserInfo userInfo = AppUserManager.Instance().getUserDetailInfo().getUserInfo();
        MessageData messageData = new MessageData(mRtmChannel.getId(), userInfo, messageType);
        messageData.setContent(content);
        messageData.setMicUsers(micUsers);
        String jsonMsg = new Gson().toJson(messageData);
        message.setText(jsonMsg);
        mRtmChannel.sendMessage(message, resultCallback);
    }
    
    /**
     * Same envelope as the text form, carrying a GiftInfo instead of text and sent without a
     * callback.
     */
    private void rtmChannelSendMessage(final MessageType messageType, final GiftInfo giftInfo, List<MicUser> micUsers) {
        RtmMessage message = AgoraEngineManager.Instance().getmRtmClient().createMessage();
        final BaseUserInfo userInfo = AppUserManager.Instance().getUserDetailInfo().getUserInfo();
        MessageData messageData = new MessageData(mRtmChannel.getId(), userInfo, messageType);
        messageData.setGift(giftInfo);
        messageData.setMicUsers(micUsers);
        String jsonMsg = new Gson().toJson(messageData);
        message.setText(jsonMsg);
        mRtmChannel.sendMessage(message, null);
    }
    
    @Override
    public void findDataCallBack(Result result, Object tag) {
        
        if ("hasReceiveTask".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                // The data is the literal text "true", compared ignoring case. Any other value or
                // a failed request hides the badge.
                boolean exitTask = "true".equalsIgnoreCase(result.getData());//是否有可领取的任务
                taskTagView.setVisibility(exitTask ? View.VISIBLE : View.GONE);
            } else {
                taskTagView.setVisibility(View.GONE);
            }
            // The task entry is revealed whatever the result, so the badge alone tells whether a
            // task is waiting.
            taskView.setVisibility(View.VISIBLE);
            
        } else if ("interactive".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                hotTv.setText(result.getData());//获取群热度互动量
                // Broadcasts the new heat value so other members' counters match.
                rtmChannelSendMessage(MessageType.UpdateRoom, result.getData());//刷新热度
            }
        } else if ("giftGive".equals(result.getTag())) {
            //赠送礼物
            if (result.isSuccess() && result.getCode() == 200) {
                
                // The tag is the GiftInfo passed by the single-argument onSendGift. The only
                // recipient is the founder taken from manAvatarIv. That form sends the request
                // only when this tag exists, so the recipient is present here.
                final GiftInfo giftInfo = (GiftInfo) tag;
                List<BaseUserInfo> userInfos = new ArrayList<>();
                
                // Tells coin displays to reload after a successful gift purchase.
                EventBusManager.Instance().post(new RefreshCoinsEvent());
                
                BaseUserInfo vestUserInfo = (BaseUserInfo) manAvatarIv.getTag();
                GiftSendOut out = new Gson().fromJson(result.getData(), GiftSendOut.class);
                userInfos.add(vestUserInfo);
                onSendGift(userInfos, giftInfo, out);
                
            } else if (result.getCode() == 20001) {
                //金币不足,去充值
                startCoinsPlayDialogActivity();
            }
            
        } else {
            if (result.isSuccess() && result.getCode() == 200) {
                
                if ("findProductInfos".equals(result.getTag())) {
                    
                    Type type = new TypeToken<List<ProductOutInfo>>() {
                    }.getType();
                    final List<ProductOutInfo> resultList = new Gson().fromJson(result.getData(), type);
                    
                    // The first product with the first-charge flag is shown shaking and kept as
                    // the view tag, for the lucky-bag click and the gift dialog.
                    for (ProductOutInfo productOutInfo : resultList) {
                        if (productOutInfo.isFirstChargeFlag()) {
                            //首冲权益
                            luckyBagView.startAnimation(super.shakeAnimation(2));
                            luckyBagView.setVisibility(View.VISIBLE);
                            luckyBagView.setTag(productOutInfo);
                            break;
                        }
                    }
                    
                } else if ("findUserDetail".equals(result.getTag())) {//派对房主信息
                    final BaseUserInfo userInfo = new Gson().fromJson(result.getData(), BaseUserInfo.class);
                    this.initAvatar(userInfo.getCropUrl(150), manAvatarIv);//房主头像
                    
                    // The founder's card id doubles as the RTC uid, so volume reports can find the
                    // founder's indicator through this tag.
                    homeWaverIv.setTag("mic_location_" + userInfo.getCardId());
                    manNameTv.setText(userInfo.getNickName());//房主名称
                    manAvatarIv.setTag(userInfo);
                    
                } else if ("findUserBasic".equals(result.getTag())) {//查询用户信息
                    
                    BaseUserInfo userInfo = new Gson().fromJson(result.getData(), BaseUserInfo.class);
                    // The dialog opens with the like state the server reported for that user.
                    showUserDialog(userInfo, userInfo.isLikeFlag());
                    
                } else if ("reportPartyInfo".equals(result.getTag())) {//上报活动信息
                    // The tag is the PartyStatusInfo that was sent, and its type selects which
                    // seat or join step to complete.
                    PartyStatusInfo partyStatusInfo = (PartyStatusInfo) tag;
                    PartyChannelInfo partyChannelInfo = new Gson().fromJson(result.getData(), PartyChannelInfo.class);
                    if (partyStatusInfo.getType() == 1) {//加入活动(服务器数据,初始化数据代码)
                        sendGiftFlag = partyChannelInfo.isSendGiftFlag();//赠送礼物
                        //查询我是否管理员
                        isMyAdmin = partyChannelInfo.getUserInfo().isAdminFlag();
                        
                        // The audio engine is recreated and the role set before joining, so the
                        // join uses the founder or audience role from initUserRole.
                        AgoraEngineManager.Instance().destroyRtcReCreateAudioLiveRtcEngine();
                        this.initUserRole(partyInfo);
                        
                        UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
                        RtcEngine rtcEngine = AgoraEngineManager.Instance().getmRtcEngine();
                        // The local RTC uid is the card id narrowed to int. The same value builds
                        // the "mic_location_" tags that volume reports are matched against.
                        int recipLocalUid = (int) userDetailInfo.getUserInfo().getCardId();
                        UIHelper.log("agora-->(Live)加入直播频道 = " + rtcEngine.joinChannel(partyChannelInfo.getRtcToken(), partyChannelInfo.getChannelId(), null, recipLocalUid));
                        
                        // Until this assignment, isVestObject returns false for everyone and the
                        // vest loop has nothing to compare.
                        readyVestUser = partyChannelInfo.getVestInfoList();//马甲用户信息
                        
                    } else if (partyStatusInfo.getType() == 2) {//上报活动中
                        // A confirmed type 2 report also refreshes interaction and heat.
                        this.interactiveParty();//派对的互动
                    } else if (partyStatusInfo.getType() == 3) {//主播上麦
                        final List<MicUser> userIds = new ArrayList<>();
                        // Confirms taking a seat. It starts the 10-minute seat timer, places the
                        // user through anchorKickUp, which picks another free seat if the chosen
                        // one is taken, switches to broadcaster and announces UpperMic to the
                        // room.
                        this.upPartyMic();//派对上麦上报
                        userIds.add(micUser);
                        anchorKickUp(micUser);
                        //设置广播角色
                        AgoraEngineManager.Instance().getmRtcEngine().setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
                        rtmChannelSendMessage(MessageType.UpperMic, null, userIds, null);
                    } else if (partyStatusInfo.getType() == 4) {//主播下麦上报
                        final List<MicUser> userIds = new ArrayList<>();
                        userIds.add(micUser);
                        if (null != upMicTimer) {
                            upMicTimer.cancel();
                        }
                        // Clears your own seat and returns to the audience role so your audio
                        // stops publishing.
                        anchorKickDown(micUser.getUserInfo().getUserId());
                        
                        AgoraEngineManager.Instance().getmRtcEngine().setClientRole(Constants.CLIENT_ROLE_AUDIENCE);
                        rtmChannelSendMessage(MessageType.DownMic, null, userIds, null);
                    } else if (partyStatusInfo.getType() == 5) {//强制下麦
                        final List<MicUser> userIds = new ArrayList<>();
                        userIds.add(micUser);
                        // Forced removal clears the target's seat locally. The target switches its
                        // own role when it handles the code 7000 ChannelMicUser event for its own
                        // id.
                        anchorKickDown(micUser.getUserInfo().getUserId());
                        
                        rtmChannelSendMessage(MessageType.DownMic, null, userIds, null);//不需要设置不广播角色
                    }
                } else if ("findPartyPagingUser".equals(result.getTag())) {//分页查询 进入派对的用户
                    Type type = new TypeToken<List<BaseUserInfo>>() {
                    }.getType();
                    List<BaseUserInfo> resultList = new Gson().fromJson(result.getData(), type);
                    // Each user is offered to initUserViewGroup, which keeps at most three avatars
                    // and skips the founder and duplicates.
                    for (BaseUserInfo userInfo : resultList) {
                        initUserViewGroup(userInfo);
                    }
                    
                } else if ("findAllPartyMemberList".equals(result.getTag())) {//查询派对完整信息
                    // The member list opens only after the founder profile is loaded, because the
                    // dialog needs it as "roomUser".
                    BaseUserInfo manAvatarTag = (BaseUserInfo) manAvatarIv.getTag();
                    
                    if (manAvatarTag != null) {
                        Type type = new TypeToken<ArrayList<BaseUserInfo>>() {
                        }.getType();
                        String channelUserStr = result.getData();
                        ArrayList<BaseUserInfo> channelUsers = new Gson().fromJson(channelUserStr, type);
                        
                        PartyMembersDialog partyMembersDialog = new PartyMembersDialog();
                        partyMembersDialog.setOnItemUserListener(new PartyMembersDialog.OnItemUserListener() {
                            @Override
                            public void onItemUser(BaseUserInfo userInfo) {
                                showUserDialog(userInfo, userInfo.isLikeFlag());//显示用户信息
                            }
                        });
                        
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("roomUser", manAvatarTag);
                        bundle.putParcelable("partyInfo", partyInfo);
                        bundle.putParcelableArrayList("channelUsers", channelUsers);
                        partyMembersDialog.setArguments(bundle);
                        FragmentManager fragmentManager = super.getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.add(partyMembersDialog, "partyMembersDialog");
                        fragmentTransaction.commitAllowingStateLoss();
                        
                    }
                    
                } else if ("findAllPartyMember".equals(result.getTag())) {
                    //查询派对完整信息
                    Type type = new TypeToken<ArrayList<BaseUserInfo>>() {
                    }.getType();
                    String channelUserStr = result.getData();
                    ArrayList<BaseUserInfo> channelUsers = new Gson().fromJson(channelUserStr, type);
                    
                    // The gift dialog opens only when the server returned at least one user. The
                    // tag is the preselected recipient, or null when opened from the gift button.
                    if (channelUsers != null && channelUsers.size() > 0) {//参与了派对
                        GiftsDialog giftsDialog = new GiftsDialog();
                        giftsDialog.setOnSendGiftListener(this);
                        BaseUserInfo currentUser = (BaseUserInfo) tag;
                        BaseUserInfo manAvatarTag = (BaseUserInfo) manAvatarIv.getTag();
                        ProductOutInfo luckyBagTag = (ProductOutInfo) luckyBagView.getTag();
                        Bundle bundle = new Bundle();
                        if (luckyBagTag != null) {
                            bundle.putParcelable("productOutInfo", luckyBagTag);
                        }
                        bundle.putBoolean("sendGiftFlag", sendGiftFlag);//赠送礼物
                        bundle.putParcelable("specifyUser", currentUser);
                        bundle.putParcelable("partyInfo", partyInfo);
                        bundle.putParcelable("roomUser", manAvatarTag);
                        bundle.putParcelableArrayList("channelUsers", channelUsers);
                        giftsDialog.setArguments(bundle);
                        FragmentManager fragmentManager = super.getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.add(giftsDialog, "giftsDialog");
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                    
                }
                
            } else {
                
                // Failure codes: 22001 shows the founder-exit dialog, 22002 the lock dialog, and
                // 20001 opens recharge. Both dialogs cannot be dismissed, and their only action
                // leaves with type 2. Any other code shows a toast.
                if (result.getCode() == 22001) {
                    HomeOwnerExitPartyDialog homeOwnerExitPartyDialog = new HomeOwnerExitPartyDialog();
                    homeOwnerExitPartyDialog.setOnConfirmListener(new HomeOwnerExitPartyDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            userLeaveChannel(2);
                        }
                    });
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("partyInfo", partyInfo);
                    homeOwnerExitPartyDialog.setArguments(bundle);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(homeOwnerExitPartyDialog, "exitPartyDialog");
                    homeOwnerExitPartyDialog.setCancelable(false);
                    fragmentTransaction.commitAllowingStateLoss();
                } else if (result.getCode() == 22002) {//该活动已被锁定
                    PartyLockingDialog partyLockingDialog = new PartyLockingDialog();
                    partyLockingDialog.setOnClickListener(new PartyLockingDialog.OnClickListener() {
                        @Override
                        public void onButtonClick() {
                            userLeaveChannel(2);
                        }
                    });
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("partyInfo", partyInfo);
                    partyLockingDialog.setArguments(bundle);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(partyLockingDialog, "partyLockingDialog");
                    partyLockingDialog.setCancelable(false);
                    fragmentTransaction.commitAllowingStateLoss();
                } else if (result.getCode() == 20001) {
                    startCoinsPlayDialogActivity();
                } else {
                    UIHelper.showToast(result, R.string.network_request_failed);
                }
            }
            
        }
        
    }
    
    //显示用户信息弹窗
    private void showUserDialog(BaseUserInfo userInfo, boolean likeFlag) {
        // Builds the profile dialog, and its callbacks feed back into this activity. Sending a
        // gift preselects the user. TMai forces them off their seat. inviteMic and adminOperate
        // send channel messages about that user.
        UserIntroDialog userIntroDialog = new UserIntroDialog();
        
        userIntroDialog.setOnOperateListener(new UserIntroDialog.OnOperateListener() {
            @Override
            public void sendGift(BaseUserInfo userInfo) {
                //向派对所有人赠送礼物
                findAllPartyMemberList("findAllPartyMember", userInfo, true);
            }
            
            @Override
            public void TMai(BaseUserInfo userInfo) {
                //如果你是主播就T麦
                micUser = new MicUser(0, userInfo);
                //T掉麦
                reportPartyInfo(partyInfo, 5, userInfo.getUserId(), true);//主播下麦上报
                
            }
            
            @Override
            public void inviteMic(final BaseUserInfo userInfo) {
                
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(UIHelper.getString(R.string.lab_invite_mic_title, userInfo.getNickName()));
                builder.setMessage(UIHelper.getString(R.string.lab_invite_mic_content, userInfo.getNickName()));
                builder.setNeutralButton(R.string.lab_cancel, null);
                builder.setNegativeButton(R.string.lab_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        List<MicUser> list = new ArrayList<>();
                        // The invite carries the invited user in the seat list, and the receiver
                        // checks whether that id is their own.
                        list.add(new MicUser(0, userInfo));
                        rtmChannelSendMessage(MessageType.InviteUsers, null, list, null);
                    }
                });
                builder.setCancelable(false);
                builder.show();
            }
            
            @Override
            public void adminOperate(final BaseUserInfo userInfo, boolean isAdmin) {
                //赠送管理员权限
                if (isAdmin) {
                    List<MicUser> list = new ArrayList<>();
                    list.add(new MicUser(0, userInfo));
                    // Sends the grant to the room, then posts and shows a local chat line
                    // announcing the new admin.
                    rtmChannelSendMessage(MessageType.AdminUsers, null, list, null);
                    //通知 xx为该群管理员
                    final String nikName = UIHelper.getString(R.string.lab_set_admin_msg_content, userInfo.getNickName());
                    final BaseUserInfo myUserInfo = AppUserManager.Instance().getUserDetailInfo().getUserInfo();
                    PartyMsgInfo partyMsgInfo = new PartyMsgInfo(2, nikName, myUserInfo);
                    rtmChannelSendMessage(MessageType.Message, nikName);
                    partyMsgAdapter.onRefresh(partyMsgInfo);
                    msgScrollBottom();//让列表回到底端
                } else {
                    List<MicUser> list = new ArrayList<>();
                    list.add(new MicUser(0, userInfo));
                    rtmChannelSendMessage(MessageType.CancelAdminUsers, null, list, null);//取消通知
                }
            }
        });
        
        Bundle bundle = new Bundle();
        bundle.putBoolean("likeFlag", likeFlag);
        bundle.putParcelable("userInfo", userInfo);//查询哪个用户
        bundle.putParcelable("partyInfo", partyInfo);
        bundle.putBoolean("isMyAdmin", isMyAdmin);
        // Seat status is computed from the seat tags when the dialog opens and is not updated
        // while it stays open.
        bundle.putBoolean("isMic", checkOneUserLoca(userInfo.getUserId()));//用户是否在麦上
        userIntroDialog.setArguments(bundle);
        FragmentManager fm = super.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.add(userIntroDialog, "userIntroDialog");
        fragmentTransaction.commitAllowingStateLoss();
    }
    
    //跳入到充值页面
    private void startCoinsPlayDialogActivity() {
        // Opens recharge with a scene-transition animation from this activity.
        super.startActivity(new Intent(mActivity, CoinsPlayDialogActivity.class), ActivityOptions.makeSceneTransitionAnimation(mActivity).toBundle());
    }
    
    //获取Svga文件
    private File getCacheFile(String url, String cacheName) {
        // The cached file is named by the URL's MD5 plus the URL's text from its last dot, under
        // cache/<cacheName>. For example, ".../a.svga" becomes "<md5>.svga" in cache/svga. The URL
        // must contain a dot, or substring(-1) throws.
        String svgaMD5 = Tools.md5(url);
        int svgaIndex = url.lastIndexOf(".");
        String svgaSuffix = url.substring(svgaIndex);
        String filePath = App.mContext.getCacheDir().getAbsolutePath();// 通过getCacheDir() 方法可以获取到 /data/data/包名/cache ，而并不是sdcard上
        
        File floderFile = new File(filePath, "/" + cacheName + "/");
        if (!floderFile.exists()) {//创建目录
            floderFile.mkdirs();
        }
        return new File(floderFile, svgaMD5 + svgaSuffix);
    }
    
    
    /**
     * Clears the first seat whose occupant id matches and stops. An unknown id leaves every seat
     * unchanged.
     */
    private void anchorKickDown(String userId) {
        
        for (int i = 1; i <= 6; i++) {
            final int kickResId = getKickResId(i);
            final View resView = super.findViewById(kickResId);
            if (resView != null) {
                BaseUserInfo userInfo = (BaseUserInfo) resView.getTag();
                if (userInfo != null && userInfo.getUserId().equals(userId)) {
                    clearUserMicLocation(resView, i);
                    return;
                }
            }
        }
    }
    
    /**
     * Restores the empty-seat look. Clearing the waver tag stops volume reports from animating
     * this seat, and clearing the seat tag makes every seat check treat it as free.
     */
    private void clearUserMicLocation(View parentView, int position) {
        
        ImageView avatarIv = parentView.findViewById(R.id.party_kick_item_avatar_iv);
        ImageView waverIv = parentView.findViewById(R.id.party_kick_item_waver_iv);
        View outIv = parentView.findViewById(R.id.party_kick_item_out_iv);
        TextView textView = parentView.findViewById(R.id.party_kick_item_name_iv);
        
        avatarIv.setImageResource(R.mipmap.party_mic_none);
        textView.setText(String.valueOf(position));
        outIv.setVisibility(View.GONE);
        waverIv.setTag(null);
        parentView.setTag(null);
        
    }
    
    
    /**
     * Indexes above 6 are ignored. getKickResId sends any index other than 1 to 5 to seat 6, so a
     * MicUser with index 0 aims at seat 6. If that seat holds someone else, the first empty seat
     * is used, and if none is empty the user is not placed. If the same user is already there,
     * nothing changes.
     */
    private void anchorKickUp(final MicUser micUser) {
        if (micUser.getMicIndex() <= 6) {
            final int kickResId = getKickResId(micUser.getMicIndex());
            final View resView = super.findViewById(kickResId);
            if (resView != null) {
                BaseUserInfo userInfo = (BaseUserInfo) resView.getTag();
                
                if (userInfo == null) {
                    initUserMicLocation(resView, micUser.getUserInfo());
                } else {
                    
                    if (!userInfo.getUserId().equals(micUser.getUserInfo().getUserId())) {
                        //位置被占用了,需要重新找一个
                        for (int i = 1; i <= 6; i++) {
                            final int retryKickResId = getKickResId(i);
                            final View retryResView = super.findViewById(retryKickResId);
                            if (retryResView != null) {
                                BaseUserInfo retryUserInfo = (BaseUserInfo) retryResView.getTag();
                                if (retryUserInfo == null) {
                                    initUserMicLocation(retryResView, micUser.getUserInfo());
                                    break;
                                }
                            }
                        }
                    }
                    
                }
                
            }
        }
    }
    
    /**
     * The remove button appears only when the current user is the founder. The waver tag links
     * this seat to the occupant's RTC volume reports, and the seat tag records the occupant.
     */
    private void initUserMicLocation(View parentView, BaseUserInfo userInfo) {
        
        String userId = AppUserManager.Instance().getUserId();
        ImageView waverIv = parentView.findViewById(R.id.party_kick_item_waver_iv);
        
        ImageView avatarIv = parentView.findViewById(R.id.party_kick_item_avatar_iv);
        View outIv = parentView.findViewById(R.id.party_kick_item_out_iv);
        TextView textView = parentView.findViewById(R.id.party_kick_item_name_iv);
        
        outIv.setVisibility(userId.equals(partyInfo.getFounder()) ? View.VISIBLE : View.GONE);
        
        this.initAvatar(userInfo.getCropUrl(80), avatarIv);
        waverIv.setTag("mic_location_" + userInfo.getCardId());
        textView.setText(userInfo.getNickName());
        
        parentView.setTag(userInfo);
        
    }
    
    //初始化派对用户信息
    private void initUserViewGroup(final BaseUserInfo userInfo) {
        
        final int maxCount = 3;//展示3个用户
        final int count = userViewGroup.getChildCount();
        
        if (count < maxCount) {
            
            if (partyInfo.getFounder().equals(userInfo.getUserId())) {//房主不显示在这
                return;
            }
            
            if (userViewGroup.findViewWithTag("member_avatar_" + userInfo.getUserId()) != null) {
                UIHelper.log("agora-->该用户已经在列表中，无需重复添加。");
                return;
            }
            
            final int itemSize = UIHelper.getDimensionPixelOffset(R.dimen.item_27);
            final int circleSize = UIHelper.getDimensionPixelOffset(R.dimen.item_1);
            
            final ImageView imageView = new ImageView(App.mContext);
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemSize, itemSize);
            imageView.setBackgroundResource(R.drawable.android_4e3d52_ripple_hollow_circle_style);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(circleSize, circleSize, circleSize, circleSize);
            imageView.setLayoutParams(layoutParams);
            layoutParams.setMargins(0, 0, 10, 0);
            userViewGroup.addView(imageView);
            
            this.initAvatar(userInfo.getCropUrl(80), imageView);
            imageView.setTag("member_avatar_" + userInfo.getUserId());
            imageView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    
                    mPresenter.findPartyUser("findUserBasic", userInfo.getUserId(), partyInfo.getPartyId(), true);
                    
                }
            });
        }
    }
    
    
    public void findUserDetail(BaseUserInfo baseUserInfo) {
        
        // Opens the same profile dialog as tapping an avatar, through the "findUserBasic" reply.
        mPresenter.findPartyUser("findUserBasic", baseUserInfo.getUserId(), partyInfo.getPartyId(), true);
        
    }
    
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final JoinChannelEvent joinChannelEvent) {
        UIHelper.log("agora-->(Live)加入频道成功.");
        //通过频道加入RTM异步
        mRtmChannel = AgoraEngineManager.Instance().getmRtmClient().createChannel(joinChannelEvent.getChannelId(), new RtmChannelResult());
        //加入到rtm房间
        mRtmChannel.join(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                rtmChannelSendMessage(MessageType.UpdateRoom, String.valueOf(partyInfo.getHotValue()));
                EventBusManager.Instance().post(new RtmChannelJoin(1000));
                UIHelper.log("agora-->RTM加入房间成功.");
            }
            
            @Override
            public void onFailure(ErrorInfo errorInfo) {
                UIHelper.log("agora-->RTM加入房间失败.");
            }
        });
    }
    
    //马甲机器人通知线上
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VestSendMsg vestSendMsg) {
        // Sends under the vest user's identity instead of the current user's. Only plain Message
        // types are also added to the local chat list.
        RtmMessage message = AgoraEngineManager.Instance().getmRtmClient().createMessage();
        MessageData messageData = new MessageData(mRtmChannel.getId(), vestSendMsg.getVestUserInfo(), vestSendMsg.getMessageType());
        messageData.setContent(vestSendMsg.getContent());
        String jsonMsg = new Gson().toJson(messageData);
        message.setText(jsonMsg);
        mRtmChannel.sendMessage(message, null);
        
        if (vestSendMsg.getMessageType() == MessageType.Message) {
            PartyMsgInfo partyMsgInfo = new PartyMsgInfo(2, vestSendMsg.getContent(), vestSendMsg.getVestUserInfo());
            partyMsgAdapter.onRefresh(partyMsgInfo);
            msgScrollBottom();//让列表回到底端
        }
    }
    
    //收到频道内的礼物
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final PartyGift partyGift) {
        final GiftInfo giftInfo = partyGift.getGiftInfo();
        // Plays the cached animation at once; otherwise it is downloaded first and onPostExecute
        // plays it. The chat lines are added either way.
        final File cacheFile = this.getCacheFile(giftInfo.getSvgUrl(), "svga");
        
        if (cacheFile.exists()) {//已缓存则直接播放,否则先下载
            String svgaName = cacheFile.getName();
            int dotIndex = svgaName.lastIndexOf(".");//文件名不要后缀
            svgaName = svgaName.substring(0, dotIndex);
            Intent intent = new Intent(PartyDetailActivity.this.mActivity, GiftPlayNewActivity.class);
            intent.putExtra("svgaName", svgaName);
            startActivity(intent);
        } else {
            new AsyncGiftCache(PartyDetailActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, giftInfo.getSvgUrl());
        }
        
        this.onRefreshPartyMsg(partyGift.getUserInfo(), partyGift.getMicUsers(), giftInfo);
    }
    
    private void onRefreshPartyMsg(BaseUserInfo sendUser, List<MicUser> micUsers, GiftInfo giftInfo) {
        // One chat line per recipient, stamped with the current time. The vest loop later uses
        // that time for its 5-second gift check.
        for (MicUser micUser : micUsers) {//消息反馈给观众
            final BaseUserInfo receiveUser = micUser.getUserInfo();
            long giftReceiveTime = System.currentTimeMillis();
            String content = UIHelper.getString(R.string.lab_send_user_gift, receiveUser.getNickName());
            PartyMsgInfo partyMsgInfo = new PartyMsgInfo(2, content, giftInfo, sendUser, receiveUser, giftReceiveTime);
            partyMsgAdapter.onRefresh(partyMsgInfo);
            msgScrollBottom();//让列表回到底端
        }
    }
    
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChannelMessage channelMessage) {
        String contentJson = channelMessage.getContentJson();
        
        // Every channel message received here is shown as a chat line from its sender, whatever
        // its type.
        MessageData messageData = new Gson().fromJson(contentJson, MessageData.class);
        String content = messageData.getContent();
        BaseUserInfo sendUser = messageData.getUserInfo();
        PartyMsgInfo partyMsgInfo = new PartyMsgInfo(2, content, sendUser);
        partyMsgAdapter.onRefresh(partyMsgInfo);
        msgScrollBottom();//让列表回到底端
    }
    
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PartyRoomHot partyRoomHot) {
        // Only code 9000 updates the heat; other codes are ignored.
        if (partyRoomHot.getCode() == 9000) {
            int hotValue = partyRoomHot.getHotNum();
            hotTv.setText(String.valueOf(hotValue));
        }
    }
    
    //活动弹窗广告
    private void showActivityDialog() {
        List<BannerInfo> bannerInfos = this.getBannerInfos();
        if (bannerInfos != null && bannerInfos.size() > 0) {
            for (BannerInfo bannerInfo : bannerInfos) {
                String dialogPosition = bannerInfo.getDialogPosition();
                // Uses the first banner whose dialogPosition contains "3". This is a substring
                // test, so "1,3" and "13" both match.
                if (!StringUtils.isEmpty(dialogPosition) && dialogPosition.contains("3")) {
                    ActivityDialog activityDialog1 = new ActivityDialog();
                    
                    Bundle bundle = new Bundle();
                    bundle.putInt("positionIndex", 3);
                    bundle.putSerializable("bannerInfo", bannerInfo);
                    activityDialog1.setArguments(bundle);
                    FragmentManager fm = super.getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    fragmentTransaction.add(activityDialog1, "activityDialog");
                    fragmentTransaction.commitAllowingStateLoss();
                    break;
                }
            }
        }
        
    }
    
    //主播PK
    private void showAnchorPKActivity() {
        // Only users whose state is 4 see the PK entry, and only for the first banner of type 2;
        // its BannerInfo becomes the click tag.
        if (AppUserManager.Instance().getUserDetailInfo().getUserInfo().getState() == 4) {//主播
            List<BannerInfo> bannerInfos = this.getBannerInfos();
            if (bannerInfos != null && bannerInfos.size() > 0) {
                for (BannerInfo bannerInfo : bannerInfos) {
                    if (bannerInfo.getType() == 2) {
                        //type=2 主播PK
                        anchorpkView.setVisibility(View.VISIBLE);
                        anchorpkView.setTag(bannerInfo);
                        return;
                    }
                }
            }
            
        }
    }
    
    public List<BannerInfo> getBannerInfos() {
        UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
        // Banners come from the cached user detail, so the same list serves the kaizaijie, PK and
        // activity dialog checks.
        return userDetailInfo.getAttachInfo().getBannerList();
    }
    
    //RTM加入派对房间时间
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RtmChannelJoin channelJoin) {
        // Runs once the RTM join succeeds. The founder starts the activity reports, the attendance
        // check and the vest loop; everyone shows PK and activity banners and starts the 15-minute
        // wait timer. A non-founder announces Join and shows their own avatar, while the founder
        // hands the vest list to VestManager.
        if (channelJoin.getCode() == 1000) {
            
            if (this.isMyParty()) {
                this.reportUserActiveNum();
            }
            
            if (this.isMyParty()) {
                //出勤打卡
                this.partyJudgeClose();
            }
            
            if (this.isMyParty()) {//马甲
                this.vestParticipate();
            }
            
            this.showAnchorPKActivity();
            
            //活动浮层广告
            this.showActivityDialog();
            
            //开启15分钟未上麦计时
            this.waitPartyRoom();
            
            if (!AppUserManager.Instance().getUserId().equals(partyInfo.getFounder())) {
                
                UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
                rtmChannelSendMessage(MessageType.Join, null);
                initUserViewGroup(userDetailInfo.getUserInfo());
                
            } else {//只有房主才执行 初始化马甲用户
                
                if (readyVestUser != null) {
                    VestManager.Instance().initReadyVestUsers(readyVestUser);
                }
                
            }
            
            // Loads current members under "findPartyPagingUser". The ChannelMemberEvent handler
            // first checks that the founder is present before querying the server for avatars.
            mRtmChannel.getMembers(new ResultCallback<List<RtmChannelMember>>() {
                @Override
                public void onSuccess(List<RtmChannelMember> rtmChannelMembers) {
                    
                    ChannelMemberEvent channelMemberEvent = new ChannelMemberEvent("findPartyPagingUser", null, rtmChannelMembers, false);
                    EventBusManager.Instance().post(channelMemberEvent);
                    
                }
                
                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    UIHelper.log("获取频道成员集合失败.");
                }
            });
            
        }
    }
    
    //频道成员列表回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChannelMemberEvent channelMemberEvent) {
        // Scans all members for the founder's id. If the founder is absent, it reports their
        // leave, leaves RTC and shows a founder-exit dialog that cannot be dismissed. Otherwise
        // vest ids go first and RTM ids after, and the server query is tagged with the event's
        // tag. An empty member list sends no query.
        List<RtmChannelMember> rtmChannelMembers = channelMemberEvent.getRtmChannelMembers();
        boolean isExitFounder = false;
        for (RtmChannelMember rtmChannelMember : rtmChannelMembers) {
            if (rtmChannelMember.getUserId().equals(partyInfo.getFounder())) {
                isExitFounder = true;
            }
        }
        if (!isExitFounder) {//房主不在了
            //上报房主离开
            this.reportPartyInfo(partyInfo, 2, partyInfo.getFounder(), false);
            
            //房主已离开频道
            HomeOwnerExitPartyDialog exitPartyDialog = new HomeOwnerExitPartyDialog();
            
            // RTC is left immediately so audio stops while the dialog waits. The full teardown
            // happens only when the user confirms.
            AgoraEngineManager.Instance().getmRtcEngine().leaveChannel();
            
            exitPartyDialog.setOnConfirmListener(new HomeOwnerExitPartyDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    userLeaveChannel(2);//用户确认离开
                }
            });
            
            Bundle bundle = new Bundle();
            bundle.putParcelable("partyInfo", partyInfo);
            exitPartyDialog.setArguments(bundle);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(exitPartyDialog, "exitPartyDialog");
            exitPartyDialog.setCancelable(false);
            fragmentTransaction.commitAllowingStateLoss();
            
        } else {
            List<String> userIds = new ArrayList<>();
            if (rtmChannelMembers.size() > 0) {
                //添加虚拟用户的身份到用户集合中
                for (BaseUserInfo baseUserInfo : vestUserInfos) {
                    userIds.add(baseUserInfo.getUserId());
                }
                for (RtmChannelMember rtmChannelMember : rtmChannelMembers) {
                    userIds.add(rtmChannelMember.getUserId());
                }
                this.findPartyUserList(userIds, channelMemberEvent.getTag(), channelMemberEvent.getBaseUserInfo(), channelMemberEvent.isShowDialog());
            }
            
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChannelBaseUser channelBaseUser) {
        // Codes 3000 and 3001 both add the joiner's avatar, and 3001 also records a vest user. A
        // non-vest joiner triggers a delayed random vest message. The founder then re-sends all
        // seat occupants (MicUsers) and all vest users (RobotAllUsers) so the newcomer's view
        // matches.
        int code = channelBaseUser.getCode();
        BaseUserInfo userInfo = channelBaseUser.getUserInfo();
        String nickName = userInfo.getNickName();
        if (code == 3000 || code == 3001) {//有新用户加入或者是马甲机器人进入
            initUserViewGroup(userInfo);
            UIHelper.log("agora-->有新用户加入房间");
            
            if (code == 3001) {
                //马甲用户进入，立刻将马甲用户放到用户列表。
                this.addVestUserInfo(userInfo);
            }
            
            String founderId = AppUserManager.Instance().getUserId();
            // Vest status is judged against readyVestUser, not vestUserInfos.
            if (!this.isVestObject(userInfo)) {//如果不是机器人进入,则通知发言
                VestManager.Instance().partyActivityDelayedReportMsg(R.array.array_party_commons1);//机器人随机发言
                UIHelper.log("马甲机器人 = 有人进房间，机器人随机发一条文案");
            }
            this.setUserMemberCount();
            
            if (founderId.equals(partyInfo.getFounder())) {//房主通知
                final List<MicUser> micUsers = new ArrayList<>();
                for (int i = 1; i <= 6; i++) {
                    final View resView = super.findViewById(getKickResId(i));//麦位置
                    if (resView != null) {
                        final BaseUserInfo micUserInfo = (BaseUserInfo) resView.getTag();
                        if (micUserInfo != null) {
                            micUsers.add(new MicUser(i, micUserInfo));
                        }
                    }
                }
                if (micUsers.size() > 0) {
                    rtmChannelSendMessage(MessageType.MicUsers, null, micUsers, null);//上麦推送
                }
                
                micUsers.clear();
                // Vest users are sent with seat index 0 because they never hold a seat.
                for (BaseUserInfo baseUserInfo : vestUserInfos) {//虚拟用户都是观众身份
                    micUsers.add(new MicUser(0, baseUserInfo));
                }
                if (micUsers.size() > 0) {
                    rtmChannelSendMessage(MessageType.RobotAllUsers, null, micUsers, null);//上线推送
                }
                
            }
            
            //新用户进入提示滚动
            TextView tv = (TextView) LayoutInflater.from(App.mContext).inflate(R.layout.new_user_join_party_item, null);
            tv.setText(UIHelper.getString(R.string.lab_user_entered_the_room, nickName));
            msgViewGroup.addView(tv);
            // addView gives the notice default RelativeLayout params, which is why the params can
            // only be cast and given a margin after adding it.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv.getLayoutParams();
            layoutParams.setMargins(0, UIHelper.getDimensionPixelOffset(R.dimen.item_10), 0, 0);
            tv.setLayoutParams(layoutParams);
            // The notice slides from the screen's right edge to the item_15 offset in 1 s and is
            // removed 2 s after the animation ends.
            TranslateAnimation translateAnimation = this.getTranslateAnimation(super.getResources().getDisplayMetrics().widthPixels, UIHelper.getDimensionPixelOffset(R.dimen.item_15), 1000);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            msgViewGroup.removeView(tv);
                        }
                    }, 2000);
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            tv.startAnimation(translateAnimation);
            
        }
    }
    
    private void setUserMemberCount() {
        if (mRtmChannel != null) {
            
            mRtmChannel.getMembers(new ResultCallback<List<RtmChannelMember>>() {
                @Override
                public void onSuccess(List<RtmChannelMember> rtmChannelMembers) {
                    // Posts the raw RTM count as MemberCountUpdate(2000); its handler adds the
                    // vest users before showing the total.
                    final int count = rtmChannelMembers.size();
                    EventBusManager.Instance().post(new MemberCountUpdate(2000, count));
                }
                
                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    UIHelper.log("获取频道成员集合失败.");
                }
            });
        }
    }
    
    private TranslateAnimation getTranslateAnimation(int start, int end, int animationTime) {
        // Horizontal move in absolute pixels with no vertical change. fillAfter keeps the view at
        // its end position until it is removed.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, start, Animation.ABSOLUTE, end, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
        translateAnimation.setDuration(animationTime);
        translateAnimation.setInterpolator(new OvershootInterpolator());
        translateAnimation.setRepeatCount(0);
        translateAnimation.setRepeatMode(Animation.RESTART);
        translateAnimation.setFillAfter(true);
        return translateAnimation;
    }
    
    //房间人数
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MemberCountUpdate memberCountUpdate) {
        int code = memberCountUpdate.getCode();
        int count = memberCountUpdate.getCount();
        if (code == 2000) {
            // Vest users are not RTM members, so they are added: 3 vest users and 5 channel
            // members show 8.
            int total = vestUserInfos.size() + count;//加上虚拟用户
            userCountTv.setText(String.valueOf(total));
            UIHelper.log("agora-->频道成员人数:" + count);
        }
    }
    
    //主播上麦或者下麦通知
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChannelMicUser channelMicUser) {
        // Code 6000 places new seat holders and triggers a delayed vest message. 7000 clears the
        // named seats, and a removed current user gets a toast and the audience role. 8000 applies
        // the founder's full seat sync. 3001 records vest users and refreshes the count.
        int code = channelMicUser.getCode();
        List<MicUser> micUsers = channelMicUser.getMicUsers();
        if (code == 6000) {
            UIHelper.log("agora-->有新主播上麦");
            for (MicUser micUser : micUsers) {
                anchorKickUp(micUser);
            }
            
            UIHelper.log("马甲机器人动作 = 有人上麦,机器人随机发送一条消息");
            VestManager.Instance().partyActivityDelayedReportMsg(R.array.array_party_gift_report);//随机发一条文案
            
        } else if (code == 7000) {
            UIHelper.log("agora-->有主播下麦");
            BaseUserInfo currentUserInfo = channelMicUser.getUserInfo();
            for (MicUser micUser : micUsers) {
                final String userId = micUser.getUserInfo().getUserId();
                if (AppUserManager.Instance().getUserId().equals(userId)) {//移除的用户
                    UIHelper.showToast(UIHelper.getString(R.string.lab_you_have_been_removed, currentUserInfo.getNickName()));
                    AgoraEngineManager.Instance().getmRtcEngine().setClientRole(Constants.CLIENT_ROLE_AUDIENCE);//观众角色
                }
                this.anchorKickDown(micUser.getUserInfo().getUserId());
            }
            
        } else if (code == 8000) {
            UIHelper.log("agora-->收到房主同步的所有在麦主播");
            for (MicUser micUser : micUsers) {
                anchorKickUp(micUser);
            }
        } else if (code == 3001) {//马甲机器人
            for (MicUser micUser : micUsers) {
                this.addVestUserInfo(micUser.getUserInfo());
            }
            this.setUserMemberCount();
        }
    }
    
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(InviteUserEvent inviteUserEvent) {
        
        final BaseUserInfo currentUserInfo = inviteUserEvent.getUserInfo();
        final List<MicUser> micUsers = inviteUserEvent.getMicUsers();
        
        // Only an invite naming the current user opens a prompt, and the loop stops at the first
        // match.
        if (inviteUserEvent.getCode() == 10000) {//有新的邀请通知
            
            UIHelper.log("agora-->收到邀请用户上麦");
            
            for (MicUser micUser : micUsers) {
                final String userId = micUser.getUserInfo().getUserId();
                if (AppUserManager.Instance().getUserId().equals(userId)) {//邀请的是你
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setMessage(UIHelper.getString(R.string.lab_invite_mic_receive, currentUserInfo.getNickName()));
                    builder.setNeutralButton(R.string.lab_cancel, null);
                    builder.setNegativeButton(R.string.lab_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //找到第一个空麦位执行上麦
                            for (int j = 1; j <= 6; j++) {
                                final View resView = PartyDetailActivity.this.findViewById(getKickResId(j));
                                if (resView.getTag() == null) {
                                    // Clicking the first empty seat reuses the seat's own click
                                    // path, so admin and paid rules still apply. If all six seats
                                    // are full, accepting does nothing.
                                    resView.performClick();
                                    break;
                                }
                            }
                            
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                    break;
                }
            }
            
        } else if (inviteUserEvent.getCode() == 10001) {//有新的设置管理员通知
            UIHelper.log("agora-->收到设置管理员通知");
            for (MicUser micUser : micUsers) {
                final String userId = micUser.getUserInfo().getUserId();
                if (AppUserManager.Instance().getUserId().equals(userId)) {//新增的管理员 并且是你
                    
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setMessage(UIHelper.getString(R.string.lab_you_are_administrator, currentUserInfo.getNickName()));
                    builder.setNegativeButton(R.string.lab_got_it, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Admin rights apply only after the notice is acknowledged, whereas
                            // removal in 10002 applies at once.
                            isMyAdmin = true;//设置你为管理员
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                    break;
                }
            }
            
        } else if (inviteUserEvent.getCode() == 10002) {
            //取消管理员通知
            UIHelper.log("agora-->收到取消管理员通知");
            for (MicUser micUser : micUsers) {
                final String userId = micUser.getUserInfo().getUserId();
                if (AppUserManager.Instance().getUserId().equals(userId)) {//取消的管理员 并且是你
                    isMyAdmin = false;//取消你为管理员
                    break;
                }
            }
            
        }
    }
    
    //用户和房主离开频道
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChannelMemberUser channelMemberUser) {
        int code = channelMemberUser.getCode();
        String userId = channelMemberUser.getUserId();
        // Code 5000 also reports the member's leave (type 2) and, when the founder leaves, shows
        // the exit dialog. Code 4000 only updates the seats and avatars.
        if (code == 5000) {//频道成员离开频道
            this.channelMemberLeave(code, userId);
            UIHelper.log("agora-->频道成员离开频道回调");
            //上报用户离开
            this.reportPartyInfo(partyInfo, 2, userId, false);
        } else if (code == 4000) {
            UIHelper.log("agora-->有用户离开房间");
            this.channelMemberLeave(code, userId);
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CancelSalePayment cancelSalePayment) {
        luckyBagView.getAnimation().cancel();
        // Stops the shake and hides the entry, so the first-charge offer can no longer be opened.
        luckyBagView.setVisibility(View.GONE);
    }
    
    //谁说话,谁音量
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IRtcEngineEventHandler.AudioVolumeInfo[] audioVolumeInfos) {
        // In RTC volume reports uid 0 stands for the local user, so it is replaced by the card id
        // used in the "mic_location_" tags. A matching indicator starts its frame animation and
        // stops it after 2.5 s; reports arriving while it runs do not restart it. The indicator's
        // drawable must be an AnimationDrawable.
        if (audioVolumeInfos != null) {
            final BaseUserInfo userInfo = AppUserManager.Instance().getUserDetailInfo().getUserInfo();
            for (IRtcEngineEventHandler.AudioVolumeInfo audioVolumeInfo : audioVolumeInfos) {
                long uid = audioVolumeInfo.uid;
                
                if (uid == 0) {//自己
                    uid = userInfo.getCardId();
                }
                
                final ImageView imageView = contentViewGroup.findViewWithTag("mic_location_" + uid);//麦位置
                if (imageView != null) {
                    final AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
                    if (!animationDrawable.isRunning()) {
                        animationDrawable.start();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animationDrawable.stop();
                            }
                        }, 2500);
                    }
                    
                }
                
            }
            
        }
    }
    
    private void channelMemberLeave(int code, String userId) {
        // Any leaving user first loses their seat. Both codes then remove the avatar, and only
        // 5000 checks whether the founder left.
        anchorKickDown(userId);//下麦
        if (code == 4000) {//有用户离开房间
            View userView = userViewGroup.findViewWithTag("member_avatar_" + userId);
            if (userView != null) {
                userViewGroup.removeView(userView);//找到用户移除
            }
        } else if (code == 5000) {//频道成员离开
            View userView = userViewGroup.findViewWithTag("member_avatar_" + userId);
            if (userView != null) {
                userViewGroup.removeView(userView);//找到用户移除
            }
            if (userId.equals(partyInfo.getFounder())) {//离开的是房主
                HomeOwnerExitPartyDialog exitPartyDialog = new HomeOwnerExitPartyDialog();
                exitPartyDialog.setOnConfirmListener(new HomeOwnerExitPartyDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        userLeaveChannel(2);//用户确认离开
                    }
                });
                BaseUserInfo manAvatarTag = (BaseUserInfo) manAvatarIv.getTag();
                Bundle bundle = new Bundle();
                bundle.putParcelable("partyInfo", partyInfo);
                bundle.putParcelable("userInfo", manAvatarTag);
                exitPartyDialog.setArguments(bundle);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(exitPartyDialog, "exitPartyDialog");
                exitPartyDialog.setCancelable(false);
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }
    
    
    //修改用户角色
    private void initUserRole(PartyInfo partyInfo) {
        //获取Rtc对象
        RtcEngine rtcEngine = AgoraEngineManager.Instance().getmRtcEngine();
        // The founder joins as broadcaster and everyone else as audience; a seat confirmation
        // later switches audience users to broadcaster.
        int role = Constants.CLIENT_ROLE_BROADCASTER;
        if (!AppUserManager.Instance().getUserId().equals(partyInfo.getFounder())) {
            role = Constants.CLIENT_ROLE_AUDIENCE;
        }
        UIHelper.log("agora-->(Live)设置用户角色：" + rtcEngine.setClientRole(role) + "-" + role);
        
    }
    
    //显示头像
    private void initAvatar(String originImgUrl, ImageView targetImageView) {
        // Placeholder first, then center crop and circle crop. Loading through the application
        // context ties the request to the app's lifecycle rather than this activity's.
        RequestOptions requestOptions = new RequestOptions().placeholder(R.mipmap.man_circle_default).transform(new CenterCrop(), new CircleCrop());
        Glide.with(App.mContext).load(originImgUrl).apply(requestOptions).into(targetImageView);
    }
    
    //礼物动画文件缓存完成后播放
    @Override
    public void onPostExecute(File svgaFile) {
        // A null or missing file plays nothing. The name without its extension is what
        // GiftPlayNewActivity receives.
        if (svgaFile != null && svgaFile.exists()) {
            String svgaName = svgaFile.getName();
            int dotIndex = svgaName.lastIndexOf(".");//文件名不要后缀
            svgaName = svgaName.substring(0, dotIndex);
            Intent intent = new Intent(PartyDetailActivity.this.mActivity, GiftPlayNewActivity.class);
            intent.putExtra("svgaName", svgaName);
            startActivity(intent);
        }
    }
    
    @Override
    public void onBackPressed() {
    }
    
    @Override
    protected void onDestroy() {
        // Stops every timer so none calls into the finished activity. RTC and RTM teardown is done
        // by userLeaveChannel, not here.
        CountDownTimer[] timers = {vestTimer, upMicTimer, flowDownTimer, waitRoomTimer, judgeDownTimer, delayDownTimer, reportDownTimer};
        for (CountDownTimer timer : timers) {
            if (timer != null) {
                timer.cancel();
            }
        }
        super.onDestroy();
    }
    
    @Override
    public void onSendGift(GiftInfo giftInfo) {
        // Recommended gifts always go to the founder and need the founder profile to be loaded.
        // The GiftInfo travels as the request tag to the "giftGive" reply, and the recommendation
        // view is cleared once the request is sent.
        BaseUserInfo imBaseUserInfo = (BaseUserInfo) manAvatarIv.getTag();
        if (imBaseUserInfo != null) {
            GiftGive giftGive = new GiftGive(imBaseUserInfo.getUserId(), partyInfo.getPartyId(), giftInfo.getCode(), true);
            mPresenter.giftGive(new Gson().toJson(giftGive), giftInfo, true);
            recommendView.removeAllViews();
        }
    }
    
    @Override
    public void onSendGift(List<BaseUserInfo> userInfos, GiftInfo giftInfo, GiftSendOut giftSendOut) {
        
        // Sending to the founder sets sendGiftFlag, which is passed to later gift dialogs.
        for (BaseUserInfo userInfo : userInfos) {
            if (userInfo.getUserId().equals(partyInfo.getFounder())) {
                sendGiftFlag = true;
                break;
            }
        }
        
        final String svgaUrl = giftInfo.getSvgUrl();
        final List<MicUser> microUsers = getMicUser(userInfos);
        final File svgaFile = this.getCacheFile(svgaUrl, "svga");
        
        // Shows the server's new heat, then broadcasts the gift and the heat, adds the local chat
        // lines, and plays or downloads the animation.
        hotTv.setText(String.valueOf(giftSendOut.getPartyHotVal()));
        this.rtmChannelSendMessage(MessageType.SendGift, giftInfo, microUsers);
        BaseUserInfo userInfo = AppUserManager.Instance().getUserDetailInfo().getUserInfo();
        this.rtmChannelSendMessage(MessageType.UpdateRoom, String.valueOf(giftSendOut.getPartyHotVal()));
        this.onRefreshPartyMsg(userInfo, microUsers, giftInfo);
        if (svgaFile.exists()) {//已缓存则直接播放,否则先下载
            String svgaName = svgaFile.getName();
            int dotIndex = svgaName.lastIndexOf(".");//文件名不要后缀
            svgaName = svgaName.substring(0, dotIndex);
            Intent intent;
            intent = new Intent(PartyDetailActivity.this.mActivity, GiftPlayNewActivity.class);
            intent.putExtra("svgaName", svgaName);
            startActivity(intent);
        } else {
            new AsyncGiftCache(PartyDetailActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, giftInfo.getSvgUrl());
        }
    }
    
    private List<MicUser> getMicUser(List<BaseUserInfo> userInfos) {
        List<MicUser> microUsers = new ArrayList<>();
        for (BaseUserInfo baseUserInfo : userInfos) {
            // Gift recipients carry seat index 0; the index is not used to place anyone.
            microUsers.add(new MicUser(0, baseUserInfo));
        }
        return microUsers;
    }
    
    //  1、2、3、4、5、6的麦
    private int getKickResId(int index) {
        // Seats 1 to 5 map to their layouts and any other index maps to seat 6, so 0 or 7 both
        // give seat 6.
        return index == 1 ? R.id.activity_party_detail_kick_1_layout : index == 2 ? R.id.activity_party_detail_kick_2_layout :
                index == 3 ? R.id.activity_party_detail_kick_3_layout : index == 4 ? R.id.activity_party_detail_kick_4_layout :
                        index == 5 ? R.id.activity_party_detail_kick_5_layout : R.id.activity_party_detail_kick_6_layout;
    }
    
    /**
     * Posted after a successful RTM join; its handler acts only on code 1000.
     */
    static class RtmChannelJoin {
        
        private int code;
        
        public RtmChannelJoin(int code) {
            this.code = code;
        }
        
        public int getCode() {
            return code;
        }
        
    }
    
    /**
     * Filled by Gson from the type 1 join reply, with no setters. It supplies the RTC token and
     * channel id for joining, the vest list, the gift flag, and the current user's admin flag.
     */
    static class PartyChannelInfo {
        
        private List<BaseUserInfo> vestInfoList;
        
        private String rtcToken;
        private String channelId;
        private BaseUserInfo userInfo;
        
        private boolean sendGiftFlag;
        
        public BaseUserInfo getUserInfo() {
            return userInfo;
        }
        
        public String getRtcToken() {
            return rtcToken;
        }
        
        public String getChannelId() {
            return channelId;
        }
        
        public List<BaseUserInfo> getVestInfoList() {
            return vestInfoList;
        }
        
        public boolean isSendGiftFlag() {
            return sendGiftFlag;
        }
    }
    
}
