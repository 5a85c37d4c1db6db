package com.s.video.bloomer;

import com.alibaba.android.arouter.facade.annotation.Route;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.LocaleList;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s.video.data.DataID;
import com.s.video.data.TypeID;
import com.s.video.entity.AppActiveInfo;
import com.s.video.entity.DaySignInfo;
import com.s.video.entity.DownLoadInfo;
import com.s.video.entity.FcmTokenInfo;
import com.s.video.entity.FilterParam;
import com.s.video.entity.GiftInfo;
import com.s.video.entity.MotivationalInfo;
import com.s.video.entity.ProductOutInfo;
import com.s.video.entity.RongUserInfo;
import com.s.video.entity.TurntableOwnerInfo;
import com.s.video.entity.UpdateVersionInfo;
import com.s.video.entity.UserPreviewInfo;
import com.s.video.event.RefreshCoinsEvent;
import com.s.video.event.ShowMessageEvent;
import com.s.video.event.UnReadMsgCount;
import com.s.video.library.activity.BasePermissionMvpActivity;
import com.s.video.library.application.App;
import com.s.video.library.entity.AlbumInfo;
import com.s.video.library.entity.AnniversaryConfigInfo;
import com.s.video.library.entity.BannerInfo;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.Result;
import com.s.video.library.entity.RongUserKey;
import com.s.video.library.entity.UserAttachInfo;
import com.s.video.library.entity.UserDetailInfo;
import com.s.video.library.entity.VideoInfo;
import com.s.video.library.entity.VipRenewInfo;
import com.s.video.library.entity.WebInfo;
import com.s.video.library.event.ActivityEvent;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.manager.AppLocationManager;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.manager.EventBusManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;
import com.s.video.library.view.BadgeView;
import com.s.video.manager.GiftsManager;
import com.s.video.presenter.MainPresenter;
import com.s.video.service.CacheDataService;
import com.s.video.utils.AsyncGiftCache;
import com.s.video.utils.Tools;
import com.s.video.utils.UIUtils;
import com.s.video.view.ActivityDialog;
import com.s.video.view.AlertLotteryDialog;
import com.s.video.view.ArGiveAwayDialog;
import com.s.video.view.DailyTaskDialog;
import com.s.video.view.FilterParamDialog;
import com.s.video.view.GiftTaskDialog;
import com.s.video.view.GiveCoinsDialog;
import com.s.video.view.ProfilePerfectDialog;
import com.s.video.view.RecommendAnchorDialog;
import com.s.video.view.ShowOverviewDialog;
import com.s.video.view.ThanksgivingDialog1;
import com.s.video.view.ThanksgivingDialog2;
import com.s.video.view.ThanksgivingDialog3;
import com.s.video.view.ThanksgivingDialog4;
import com.s.video.view.UpgradeVersionDialog;
import com.s.video.view.UserPrivilegeDialog;
import com.s.video.view.VipExpiredDialog;
import com.s.video.view.floatView.FloatPopupTool;

import io.rong.imkit.RongIM;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/app/MainActivity")
public class MainActivity extends BasePermissionMvpActivity<IBaseView, MainPresenter> implements IBaseView {


    private long exitTime = 0;

    private TextView coinsTv;
    private TextView nickTv;
    private ImageView vipFlagView;
    private ImageView avatarIv;
    private View startView;
    private TextView areaTv;
    private TextView genderTv;
    private View editUserView;
    private View videoChatView;
    private ImageView partyIv;
    private View msgView;
    private View msgLayout;
    private View turntableContentView;

    private View limitSaleView;
    private TextView limitSaleTv;
    private ImageView limitSaleIv;
    private ImageView vipView;
    private CountDownTimer countDownTimer;
    private int clickNumber;
    private ImageView bottomBannerIv;
    private View ordinarySaleView;

    private boolean isClickProfilePerfect;
    private boolean isClickPhotoPerfect;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isShowBackBut = false;
        super.onCreate(savedInstanceState);
        UIHelper.uploadAppStateMonitor(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        long time = System.currentTimeMillis();
        String callerId = intent.getStringExtra("callerId");
        String userJson = intent.getStringExtra("userJson");
        String channelId = intent.getStringExtra("channelId");
        long notifyTime = intent.getLongExtra("notifyTime", 0);
        if (time - notifyTime < 20 * 1000L) {
            //1.展示流程是否是20s内  -- 有效与无效
            Uri uri = Uri.parse("bloomer://" + App.mContext.getApplicationInfo().processName).buildUpon()
                    .appendPath("RemoteInvitation")
                    .appendPath("params".toLowerCase(Locale.US))
                    .appendQueryParameter("callerId", callerId)
                    .appendQueryParameter("userJson", userJson)
                    .appendQueryParameter("channelId", channelId).build();
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            super.startActivity(it);
        } else {
            if (notifyTime > 0) {
                BaseUserInfo userInfo = new Gson().fromJson(userJson, BaseUserInfo.class);
                Uri uri = Uri.parse("bloomer://" + App.mContext.getApplicationInfo().processName).buildUpon()
                        .appendPath("UserDetail")
                        .appendPath("params".toLowerCase(Locale.US))
                        .appendQueryParameter("entrance", "push")
                        .appendQueryParameter("userId", userInfo.getUserId())
                        .appendQueryParameter("nickName", userInfo.getNickName()).build();
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                super.startActivity(it);
            }
        }
        //2.删除无效缓存移除流程
        intent.removeExtra("notifyTime");
    }


    private void addUnReadMsgCount() {
        Conversation.ConversationType[] types = new Conversation.ConversationType[]{
                Conversation.ConversationType.PRIVATE,
                Conversation.ConversationType.SYSTEM,
                Conversation.ConversationType.PUBLIC_SERVICE,
                Conversation.ConversationType.APP_PUBLIC_SERVICE
        };
        RongIM.getInstance().addUnReadMessageCountChangedObserver(new IUnReadMessageObserver() {
            @Override
            public void onCountChanged(int count) {
                EventBusManager.Instance().post(new UnReadMsgCount(count));
            }
        }, types);
    }


    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_main);
        if (isUserLock()) {
            ARouter.getInstance().build("/app/AccountLockActivity").navigation();
            return false;
        }
        checkAnchorVideo();
        notifyMsg();
        return true;
    }

    private void checkAnchorVideo() {
        if (AppUserManager.Instance().getUserType() == 4) {
            UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
            ArrayList<VideoInfo> videoInfos = userDetailInfo.getVideoInfos();
            if (videoInfos == null || videoInfos.size() < 2) {
                Intent intent = new Intent(this, EditPrivateVideosActivity.class);
                intent.putExtra("checkVideoFlag", true);
                intent.putExtra("videoInfos", videoInfos);
                super.startActivity(intent);
            }
        }
    }

    private void notifyMsg() {
        //判断来自何处的通知
        Intent intent = super.getIntent();
        UIHelper.notifyClick(intent, this);
    }

    private File getCacheFile(String url, String fileDir) {
        String urlKey = Tools.md5(url);
        String ext = url.substring(url.lastIndexOf("."));
        String mPath = App.mContext.getCacheDir().getAbsolutePath();
        File dir = new File(mPath, "/" + fileDir + "/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, urlKey + ext);
    }


    @Override
    protected void initViews() {
        Intent intent = super.getIntent();
        boolean firstFlag = intent.getBooleanExtra("firstFlag", false);
        turntableContentView = super.findViewById(R.id.activity_main_turntable_content_layout);
        ordinarySaleView = super.findViewById(R.id.activity_main_ordinary_sale_iv);
        bottomBannerIv = super.findViewById(R.id.activity_main_bottom_banner_iv);
        limitSaleView = super.findViewById(R.id.activity_main_limit_sale_view);
        videoChatView = super.findViewById(R.id.activity_main_video_chat_view);
        limitSaleTv = super.findViewById(R.id.activity_main_limit_sale_tv);
        limitSaleIv = super.findViewById(R.id.activity_main_limit_sale_iv);
        editUserView = super.findViewById(R.id.activity_main_edit_user_view);

        genderTv = super.findViewById(R.id.activity_main_filter_gender_view);
        areaTv = super.findViewById(R.id.activity_main_filter_area_view);
        vipFlagView = super.findViewById(R.id.activity_main_vip_flag_iv);
        msgLayout = super.findViewById(R.id.header_layout_msg_layout);
        msgView = super.findViewById(R.id.header_layout_msg_view);
        partyIv = super.findViewById(R.id.activity_main_party_view);
        startView = super.findViewById(R.id.activity_main_start_view);
        coinsTv = super.findViewById(R.id.header_layout_coins_view);
        avatarIv = super.findViewById(R.id.activity_main_avatar_iv);
        nickTv = super.findViewById(R.id.header_layout_content_tv);
        vipView = super.findViewById(R.id.header_layout_vip_view);
        Animation animation1 = super.shakeAnimation(2);
        videoChatView.startAnimation(animation1);
        //检查版本
        mPresenter.checkVersion();
        //查询礼物
        mPresenter.findGifts();
        //获取用户地理位置
        requestLocationData();
        //添加未读消息观察者
        addUnReadMsgCount();
        //显示活动弹框
        showActivityDialog();
        //发现样式
        initDiscoverView();
        //svip优质用户
        initSvipQualityUser();
        //检查Vip到期
        checkVipExpire();
        initBasicView();
        leadComment(firstFlag);
        everydayCheckOverview();

        checkAnniversaryDialog();
        //注册发放金币弹框
        registeredGiveCoinsDialog(firstFlag);
        //注册感恩活动弹框
        registeredThanksgivingCoinsDialog();

        if (Tools.isAnchor()) {
            ARouter.getInstance().build("/app/AnchorBackgroundDialog").navigation();
        }
    }


    private boolean isUserLock() {
        UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
        UserAttachInfo attachInfo = userDetailInfo.getAttachInfo();
        return attachInfo.isLockFlag();
    }

    private void initBasicView() {
        //消息
        initUnReadView(msgView);
        Animation animation2 = super.shakeAnimation(2);
        msgView.startAnimation(animation2);

        //金币
        if (Tools.isAnchor()) {
            coinsTv.setVisibility(View.GONE);
        } else {
            coinsTv.setVisibility(View.VISIBLE);
            String date = Tools.getDateStr("yyyyMMdd");
            String key = Tools.getCacheKey("EveryDaySignKey");
            String data = Tools.getDataParam(key);
            if (!date.equals(data)) {
                mPresenter.findTaskWall(false);
            }
            UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
            UserAttachInfo attachInfo = userDetailInfo.getAttachInfo();
            //充值活动标记为1时，特权弹框只提示一次
            Integer controlFlag = attachInfo.getActivityRechargeTag();

            if (controlFlag != null && controlFlag == 1) {
                String key1 = Tools.getCacheKey("UserPrivilegeDialog");
                boolean flag = Tools.getBooleanData(key1, false);
                if (!flag) {
                    Tools.updateDataSp(key1, "true");
                    UserPrivilegeDialog userPrivilegeDialog = new UserPrivilegeDialog();
                    FragmentTransaction transaction = super.getSupportFragmentManager().beginTransaction();
                    transaction.add(userPrivilegeDialog, "privilegeDialog");
                    transaction.commitAllowingStateLoss();
                }
            }
            //注册时间距今是否已满一天
            String nowDate = Tools.getDateZoneStr("MM-dd-yyyy hh:mm:ss");
            String createdAt = userDetailInfo.getUserInfo().getCreatedAt();
            Date createdDate = Tools.getDate(createdAt, "MM-dd-yyyy hh:mm:ss");
            Date nowDate2 = Tools.getDate(nowDate, "MM-dd-yyyy hh:mm:ss");
            if (createdAt != null && nowDate2 != null) {
                long diff = nowDate2.getTime() - createdDate.getTime();
                if (diff >= 24 * 60 * 60 * 1000) {
                    //第二天登录
                    clickSecondDayLoginEvent();
                }
            }
        }
    }

    private void leadComment(boolean firstFlag) {
        if (firstFlag) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ARouter.getInstance().build("/app/LeadCommentActivity").navigation();
                }
            }, 60 * 1000);
        }
    }

    private void checkAnniversaryDialog() {
        UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
        VipRenewInfo vipRenewInfo = userDetailInfo.getAttachInfo().getVipRenewInfo();
        UserAttachInfo attachInfo = userDetailInfo.getAttachInfo();
        if (vipRenewInfo != null) {
            GoldCoinGiftDialog dialog = new GoldCoinGiftDialog();
            Bundle bundle = new Bundle();
            bundle.putSerializable("vipRenewInfo", vipRenewInfo);
            dialog.setArguments(bundle);
            FragmentTransaction transaction = super.getSupportFragmentManager().beginTransaction();
            transaction.add(dialog, "goldCoinGiftDialog");
            transaction.commitAllowingStateLoss();
        }
        if (userDetailInfo.getUserInfo().getVipState() != 2) {
            if (attachInfo.isSvipFreeDialogEnable()) {
                String todayDate = Tools.getDateStr("yyyyMMdd");
                String userId = userDetailInfo.getUserInfo().getUserId();
                String key = Tools.getCacheKey("AnniversarySVipActivity");
                String data = Tools.getDataParam(key, "[]");
                java.lang.reflect.Type type = new TypeToken<HashMap<String, String>>() {
                }.getType();
                HashMap<String, String> hashMap = new Gson().fromJson(data, type);
                //当前日期
                if (!todayDate.equals(hashMap.get(userId))) {
                    hashMap.put(userId, todayDate);
                    String json = new Gson().toJson(hashMap);
                    Tools.updateDataSp(key, json);
                    ARouter.getInstance().build("/app/SVipAnniversaryActivity1").withString("entrance", "start_up").navigation();
                }
            }
        }
    }

    private String getNowDate() {
        Calendar c = Calendar.getInstance();
        StringBuffer sb = new StringBuffer();
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        sb.append(c.get(Calendar.YEAR)).append(month > 10 ? month : "0" + month)
                .append(day > 10 ? day : "0" + day);
        return sb.toString();
    }

    private void everydayCheckOverview() {
        if (Tools.isAnchor()) {
            String key = Tools.getCacheKey("ReadOverview");
            String dateStr = Tools.getDataParam(key);
            String nowDate = getNowDate();
            if (!nowDate.equals(dateStr)) {
                ShowOverviewDialog showOverviewDialog = new ShowOverviewDialog();
                FragmentTransaction transaction = super.getSupportFragmentManager().beginTransaction();
                transaction.add(showOverviewDialog, "showOverviewDialog");
                transaction.commitAllowingStateLoss();
            }
        }
    }

    private void registeredGiveCoinsDialog(boolean firstFlag) {
        UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
        UserAttachInfo attachInfo = userDetailInfo.getAttachInfo();
        String giftSvgUrl = attachInfo.getIssuesGiftSvgUrl();
        if (attachInfo.getIssuesCoins() > 0) {
            String key = "giveCoinsFlag";
            boolean flag = Tools.getBooleanData(key);
            if (!flag) {
                Tools.updateDataSp(key, "true");
                GiveCoinsDialog giveCoinsDialog = new GiveCoinsDialog();
                FragmentTransaction transaction = super.getSupportFragmentManager().beginTransaction();
                transaction.add(giveCoinsDialog, "giveCoinsDialog");
                transaction.commitAllowingStateLoss();
            }
        } else if (!StringUtils.isEmpty(giftSvgUrl) && firstFlag) {
            File localFile = getCacheFile(giftSvgUrl, "svga");
            if (localFile.exists()) {
                String fileName = localFile.getName();
                String svgaName = fileName.substring(0, fileName.lastIndexOf("."));
                FragmentTransaction transaction = super.getSupportFragmentManager().beginTransaction();
                ArGiveAwayDialog arGiveAwayDialog = new ArGiveAwayDialog();
                Bundle bundle = new Bundle();
                bundle.putString("svgaName", svgaName);
                arGiveAwayDialog.setArguments(bundle);
                transaction.add(arGiveAwayDialog, "arGiveAwayDialog");
                transaction.commitAllowingStateLoss();
                arGiveAwayDialog.setCancelable(false);
            } else {
                AsyncGiftCache asyncGiftCache = new AsyncGiftCache(new AsyncGiftCache.OnGiftCacheListener() {
                    @Override
                    public void onPostExecute(File localFile) {
                        if (localFile != null && localFile.exists()) {
                            String fileName = localFile.getName();
                            String svgaName = fileName.substring(0, fileName.lastIndexOf("."));
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            ArGiveAwayDialog arGiveAwayDialog = new ArGiveAwayDialog();
                            Bundle bundle = new Bundle();
                            bundle.putString("svgaName", svgaName);
                            arGiveAwayDialog.setArguments(bundle);
                            transaction.add(arGiveAwayDialog, "arGiveAwayDialog");
                            transaction.commitAllowingStateLoss();
                            arGiveAwayDialog.setCancelable(false);
                        }
                    }
                });
                asyncGiftCache.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, giftSvgUrl);
            }
        }
    }

    private void registeredThanksgivingCoinsDialog() {
        UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
        int coins = userDetailInfo.getThanksgivingCoins();
        if (coins > 0) {
            ThanksgivingDialog1 thanksgivingDialog = new ThanksgivingDialog1();
            thanksgivingDialog.setCancelable(false);
            FragmentTransaction transaction = super.getSupportFragmentManager().beginTransaction();
            transaction.add(thanksgivingDialog, "thanksgivingDialog");
            transaction.commitNowAllowingStateLoss();
        }
    }

    private boolean isCheckVipExpire() {
        String key = "CheckVipExpire";
        return Tools.getBooleanData(key, false);
    }

    private void checkVipExpire() {
        int vipExpire = AppUserManager.Instance().vipExpire();
        boolean checkSvip = isCheckVipExpire();
        if ((vipExpire == 1 || vipExpire == 2) && !checkSvip) {
            String key = "CheckVipExpire";
            Tools.updateDataSp(key, "true");
            VipExpiredDialog vipExpiredDialog = new VipExpiredDialog();
            FragmentTransaction transaction = super.getSupportFragmentManager().beginTransaction();
            transaction.add(vipExpiredDialog, "vipExpiredDialog");
            transaction.commitAllowingStateLoss();
        }
    }

    private void initSvipQualityUser() {
        int vipState = AppUserManager.Instance().vipState();
        if (vipState == 2) {
            boolean showError = false;
            mPresenter.svipQualityUser(showError);
        }
    }


    private void showRecommendAnchorDialog(BaseUserInfo userInfo) {
        RecommendAnchorDialog recommendAnchorDialog = new RecommendAnchorDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("userInfo", userInfo);
        recommendAnchorDialog.setArguments(bundle);
        FragmentTransaction transaction = super.getSupportFragmentManager().beginTransaction();
        transaction.add(recommendAnchorDialog, "anchorDialog");
        transaction.commitAllowingStateLoss();
    }

    private void initDiscoverView() {
        Locale currentLocale;
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            currentLocale = LocaleList.getDefault().get(0);
        } else {
            currentLocale = Locale.getDefault();
        }
        UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
        BaseUserInfo userInfo = userDetailInfo.getUserInfo();
        if (userInfo.getState() == 5) {
            videoChatView.setVisibility(View.GONE);
            partyIv.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    startPartyList();
                }
            });
        } else if (userInfo.getState() == 4) {
            partyIv.setImageResource(R.mipmap.anchor_home_taskcenter_img);
            partyIv.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    startTaskList();
                }
            });
            initUnReadView(videoChatView);
        } else {
            //显示活动跳转
            if (userDetailInfo.getAttachInfo().isAdsDialogEnable()) {
                partyIv.setImageResource(R.mipmap.taskcenter_icon3);
                partyIv.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View view) {
                        Intent intent = new Intent(App.mContext, HighLevelTaskActivity.class);
                        intent.putExtra("entrance", "home_page");
                        startActivity(intent);
                    }
                });
            } else if (!currentLocale.getLanguage().equals("en")) {
                partyIv.setImageResource(R.mipmap.home_shortvideo);
                partyIv.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View view) {
                        Intent intent = new Intent(App.mContext, VideoWaterfallsActivity.class);
                        startActivity(intent);
                    }
                });
            } else {
                int defaultImg = R.mipmap.home_taskcenter_icon_1;
                if (isDayUserTaskClick()) {
                    defaultImg = R.mipmap.home_taskcenter_icon_2;
                }
                partyIv.setImageResource(defaultImg);
                partyIv.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View view) {
                        partyIv.setImageResource(R.mipmap.home_taskcenter_icon_2);
                        Tools.updateDataSp("isDayUserTaskClick", "true");
                        startTaskList();
                    }
                });
            }
            initUnReadView(videoChatView);
        }
    }

    private boolean isDayUserTaskClick() {
        return Tools.getBooleanData("isDayUserTaskClick");
    }

    private void startPartyList() {
        Uri uri = Uri.parse("bloomer://party").buildUpon()
                .appendPath("list")
                .appendPath("params".toLowerCase(Locale.US)).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        super.startActivity(intent);
    }

    private void startTaskList() {
        Intent intent = new Intent(this, Tools.isAnchor() ? AnchorTaskCenterActivity.class : TaskCenterActivity.class);
        super.startActivity(intent);
    }


    private void showActivityDialog() {
        List<BannerInfo> bannerList = this.getBannerInfos();
        if (bannerList != null && bannerList.size() > 0) {
            for (BannerInfo bannerInfo : bannerList) {
                String dialogPosition = bannerInfo.getDialogPosition();
                //首页
                if (StringUtils.isEmpty(dialogPosition)) {
                    continue;
                }
                if (dialogPosition.contains("1")) {
                    String topPageUrl = bannerInfo.getTopPageUrl();
                    if (!StringUtils.isEmpty(topPageUrl)) {
                        RequestOptions options = new RequestOptions()
                                .placeholder(android.R.color.transparent).centerCrop();
                        Glide.with(App.mContext).load(topPageUrl).apply(options).into(bottomBannerIv);
                        bottomBannerIv.setTag(bannerInfo);
                    }
                    //是否在活动时间范围内，是否是首次打开
                    if (bannerInfo.getStartDateTime() > 0 && bannerInfo.getEndDateTime() > 0) {
                        String key = Tools.getCacheKey("H5ActivityDialog");
                        String dateTime = Tools.getDataParam(key);
                        long zoneTime = Tools.getDateZoneStr();
                        if (!StringUtils.isEmpty(dateTime)) {
                            long sTime = Long.parseLong(dateTime);
                            if (sTime > bannerInfo.getStartDateTime() && sTime < bannerInfo.getEndDateTime()) {
                                return;
                            }
                        }
                        Tools.updateDataSp(key, String.valueOf(zoneTime));
                    }
                    ActivityDialog activityDialog = new ActivityDialog();
                    Bundle bundle = new Bundle();
                    bundle.putInt("positionIndex", 1);
                    bundle.putSerializable("bannerInfo", bannerInfo);
                    activityDialog.setArguments(bundle);
                    FragmentTransaction transaction = super.getSupportFragmentManager().beginTransaction();
                    transaction.add(activityDialog, "activityDialog");
                    transaction.commitAllowingStateLoss();
                    break;
                }
            }
        }

    }

    public List<BannerInfo> getBannerInfos() {
        //首页banner数据
        UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
        UserAttachInfo attachInfo = userDetailInfo.getAttachInfo();
        return attachInfo.getBannerList();
    }


    private void initUnReadView(View targetView) {
        BadgeView badgeView = new BadgeView(App.mContext);
        badgeView.setBadgeGravity(Gravity.RIGHT);
        badgeView.setTargetView(targetView);
        badgeView.setId(R.id.activity_main_unread_view);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUnReadMsgCount(UnReadMsgCount unReadMsgCount) {
        BadgeView badgeView = super.findViewById(R.id.activity_main_unread_view);
        if (badgeView != null) {
            int unReadCount = unReadMsgCount.getUnReadCount();
            //添加本地缓存
            Tools.updateDataSp("unreadMsgCount", String.valueOf(unReadCount));
            if (unReadCount > 99) {
                badgeView.setTextValue("99+");
            } else {
                badgeView.setTextValue(String.valueOf(unReadCount));
            }
        }
    }

    private void initUnreadMsgCount() {
        int count = Tools.getIntData("unreadMsgCount");
        onEventUnReadMsgCount(new UnReadMsgCount(count));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isUserLock()) {
            setUserCoins();
            setUserBasicInfo();
            checkFireBaseToken();
            initUnreadMsgCount();
            onEventMainThread(new RefreshCoinsEvent());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshCoinsEvent event) {
        mPresenter.findMeCoins();
        limitSaleView.setVisibility(View.GONE);
        initFloatingWindowView();
    }

    private void initFloatingWindowView() {
        int userType = AppUserManager.Instance().getUserType();

        if (userType == 0) {
            UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
            UserAttachInfo attachInfo = userDetailInfo.getAttachInfo();
            if (userDetailInfo.getUserInfo().getVipState() != 2) {
                if (attachInfo.isSvipFreeDialogEnable()) {
                    limitSaleView.setVisibility(View.VISIBLE);
                    limitSaleView.setTag(new AnniversaryConfigInfo());
                    limitSaleIv.setImageResource(R.mipmap.st_sale_gift_icon1);
                    return;
                }
            }
        } else if (userType == 4 || userType == 5) {
            mPresenter.findMotivationals(false);
        }
    }

    private void setUserBasicInfo() {
        int[] idArr = new int[]{DataID.SDItemDictionaryTypeGENDER.getId(), TypeID.SDItemTYPE_DETAIL.getType()};
        UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
        int vipState = userDetailInfo.getUserInfo().getVipState();
        int gender = userDetailInfo.getUserInfo().getGender();
        nickTv.setText(userDetailInfo.getUserInfo().getNickName());
        vipView.setVisibility(vipState == 2 ? View.GONE : View.VISIBLE);
        int defaultPhotoId = Tools.getUserGenderAvatarSvgCircleImg(gender, idArr);
        RequestOptions options = new RequestOptions()
                .placeholder(defaultPhotoId).transform(new CircleCrop(), new CenterCrop());
        Glide.with(App.mContext).load(userDetailInfo.getUserInfo().getCropUrl(80)).apply(options).into(avatarIv);

        int defId = 0;
        if (vipState == 1) {
            defId = R.mipmap.icon_home_vip2;
        } else if (vipState == 2) {
            defId = R.mipmap.icon_home_svip;
        }
        vipFlagView.setImageResource(defId);
    }

    private void setUserCoins() {
        UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
        coinsTv.setText(String.valueOf(userDetailInfo.getAttachInfo().getCoins()));
    }

    private void checkFireBaseToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful()) {
                    String token = task.getResult();
                    if (StringUtils.isEmpty(token)) {
                        return;
                    }
                    String pushToken = AppUserManager.Instance().getPushToken();
                    if (!token.equals(pushToken)) {
                        //1. token有变化时重新上报
                        onEventFcmTokenUpload(new FcmTokenInfo(token));
                    }
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFcmTokenUpload(FcmTokenInfo fcmTokenInfo) {
        String token = fcmTokenInfo.getToken();
        if (!StringUtils.isEmpty(token)) {
            //2.向服务端刷新token
            mPresenter.uploadFcmToken(token);
        }
    }


    @Override
    public void requestLocationData() {
        String[] perms = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        if (!UIHelper.isLocationEnabled(App.mContext)) {
            //引导用户开始打开定位
            goToStartLocation();
        } else {
            boolean isHasPermission = UIHelper.isHasPermission(App.mContext, perms);
            if (!isHasPermission) {
                requestPermission(10030);
            } else {
                //已开启可以获取
                AppLocationManager instance = AppLocationManager.Instance();
                if (instance.getLastKnownLocation() == null) {
                    instance.startLocation();
                }
            }
        }
    }


    private void goToStartLocation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.location_open_gps_tips);
        builder.setPositiveButton(R.string.lab_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                PackageManager manager = App.mContext.getPackageManager();
                String action = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
                Intent intent = new Intent(action);
                List<ResolveInfo> list = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (list != null && list.size() > 0) {
                    startActivityForResult(intent, 10030);
                }
            }
        });
        builder.setNegativeButton(R.string.lab_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                onRationaleDenied(10030);
            }
        });
        builder.show();
    }

    @Override
    protected void initListener() {
        turntableContentView.setOnClickListener(new ClickListener());
        ordinarySaleView.setOnClickListener(new ClickListener());
        bottomBannerIv.setOnClickListener(new ClickListener());
        limitSaleView.setOnClickListener(new ClickListener());
        videoChatView.setOnClickListener(new ClickListener());
        editUserView.setOnClickListener(new ClickListener());
        startView.setOnClickListener(new ClickListener());
        coinsTv.setOnClickListener(new ClickListener());
        vipView.setOnClickListener(new ClickListener());
        genderTv.setOnClickListener(new ClickListener());
        msgView.setOnClickListener(new ClickListener());
        areaTv.setOnClickListener(new ClickListener());
    }

    private void profilePerfect() {
        //1.完善个人资料
        ProfilePerfectDialog profilePerfectDialog = new ProfilePerfectDialog();
        Bundle bundle = new Bundle();
        bundle.putString("rightTxt", UIHelper.getString(R.string.lab_complete_now));
        bundle.putString("title", UIHelper.getString(R.string.lab_complete_profiles));
        bundle.putInt("topResId", R.mipmap.alert_profile_bg);
        bundle.putString("content", UIHelper.getString(R.string.lab_complete_profiles_desc));
        profilePerfectDialog.setArguments(bundle);
        FragmentTransaction transaction = super.getSupportFragmentManager().beginTransaction();
        transaction.add(profilePerfectDialog, "profilePerfectDialog");
        transaction.commitAllowingStateLoss();
    }

    private void photoPerfect() {
        UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
        ProfilePerfectDialog profilePerfectDialog = new ProfilePerfectDialog();
        int type = userDetailInfo.getUserInfo().getState();
        Bundle bundle = new Bundle();
        bundle.putString("rightTxt", UIHelper.getString(R.string.lab_upload_photos));
        bundle.putInt("topResId", type == 4 ? R.mipmap.alert_photo_bg2 : R.mipmap.alert_photo_bg1);
        bundle.putString("title", UIHelper.getString(type == 4 ? R.string.lab_upload_photo_earn_diamonds : R.string.lab_upload_photo_earn_coins));
        bundle.putString("content", UIHelper.getString(type == 4 ? R.string.lab_after_40_each_photo : R.string.lab_after_60_each_photo));
        profilePerfectDialog.setArguments(bundle);
        FragmentTransaction transaction = super.getSupportFragmentManager().beginTransaction();
        transaction.add(profilePerfectDialog, "profilePerfectDialog");
        transaction.commitAllowingStateLoss();
    }

    private void simulationFreeCall() {
        Uri uri = Uri.parse("bloomer://" + App.mContext.getApplicationInfo().processName).buildUpon()
                .appendPath("FreeFakeCall")
                .appendPath("params".toLowerCase(Locale.US))
                .appendQueryParameter("age", "22")
                .appendQueryParameter("userId", "user-00000000-0000-0000-0000-000000000001")
                .appendQueryParameter("callPath", "108")
                .appendQueryParameter("avatarUrl", "http://media-cdn.example/public/android/20220103/636615c56f1b3531c8b3560d4cf270ae.jpg")
                .appendQueryParameter("nickName", "Sample Caller")
                .appendQueryParameter("age", "22")
                .build();
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        super.startActivity(it);
    }

    private void clickMoreDiamondsEvent() {
        HashMap<String, Object> hashMap = new HashMap<>();
        Tools.statisticsEvent("Click_More_Diamonds", hashMap);
    }

    private void clickLimitedTimePackageEvent() {
        HashMap<String, Object> hashMap = new HashMap<>();
        Tools.statisticsEvent("Limited_Time_Package", hashMap);
    }

    private void clickLuckySpinPageEvent(String entrance) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("entrance", entrance);
        Tools.statisticsEvent("LuckySpin_Page", hashMap);
    }

    private void clickBloomerH5PageEvent(String activityType) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("entrance", "click_firstpage_StatusBar");
        hashMap.put("activity_name",activityType);
        com.s.video.library.utils.Tools.statisticsEvent("Bloomer_h5_page", hashMap);
    }

    private void startWebActivity(WebInfo webInfo){
        Uri uri = Uri.parse("bloomer://" + App.mContext.getApplicationInfo().processName).buildUpon()
                .appendPath("TurntableWeb")
                .appendPath("params".toLowerCase(Locale.US))
                .appendQueryParameter("webInfoJson", new Gson().toJson(webInfo)).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.mContext.startActivity(intent);
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_main_bottom_banner_iv) {
            BannerInfo bannerInfo = (BannerInfo) v.getTag();
            if (bannerInfo != null) {
                Uri.Builder builder = Uri.parse(bannerInfo.getForwardAddress()).buildUpon();
                WebInfo webInfo = new WebInfo(bannerInfo.getTitle(), builder.build().toString());
                clickBloomerH5PageEvent(bannerInfo.getName());
                startWebActivity(webInfo);
            }
        } else if (v.getId() == R.id.activity_main_turntable_content_layout) {
            clickLuckySpinPageEvent("home_page");
            TurntableOwnerInfo turntableOwnerInfo = (TurntableOwnerInfo) v.getTag();
            if(turntableOwnerInfo != null && turntableOwnerInfo.isHasAwards()){
                Tools.startTurntableWebView(new WebInfo(UIHelper.getString(R.string.lab_lucky_spin), "http://www.spin-host.example/activity/bloomer_mobile/trun?pageType=2"));
            }else{
                Tools.startTurntableWebView(new WebInfo(UIHelper.getString(R.string.lab_lucky_spin), "http://www.spin-host.example/activity/bloomer_mobile/trun"));
            }

        } else if (v.getId() == R.id.activity_main_ordinary_sale_iv) {
            ProductOutInfo productOutInfo = (ProductOutInfo) v.getTag();
            if (productOutInfo != null) {
                clickLimitedTimePackageEvent();
                ThanksgivingDialog4 dialog = new ThanksgivingDialog4();
                Bundle bundle = new Bundle();
                bundle.putParcelable("productOutInfo", productOutInfo);
                dialog.setArguments(bundle);
                FragmentTransaction transaction = super.getSupportFragmentManager().beginTransaction();
                transaction.add(dialog, "thanksgivingDialog");
                transaction.commitNowAllowingStateLoss();
            }
        } else if (v.getId() == R.id.header_layout_msg_view) {
            Intent intent = new Intent(this, MessageActivity.class);
            intent.putExtra("entrance", "message_button");
            super.startActivity(intent);
        } else if (v.getId() == R.id.activity_main_limit_sale_view) {
            Object limitSaleObj = limitSaleView.getTag();
            if (limitSaleObj != null && limitSaleObj instanceof AnniversaryConfigInfo) {
                if (AppUserManager.Instance().vipState() != 2) {
                    ARouter.getInstance().build("/app/SVipAnniversaryActivity1").withString("entrance", "home").navigation();
                }
            } else if (limitSaleObj != null && limitSaleObj instanceof MotivationalInfo) {
                DailyTaskDialog dailyTaskDialog = new DailyTaskDialog();
                MotivationalInfo motivationalInfo = (MotivationalInfo) limitSaleObj;
                Bundle bundle = new Bundle();
                bundle.putSerializable("motivationalInfo", motivationalInfo);
                dailyTaskDialog.setArguments(bundle);
                FragmentTransaction transaction = super.getSupportFragmentManager().beginTransaction();
                transaction.add(dailyTaskDialog, "dailyTaskDialog");
                transaction.commitAllowingStateLoss();
            } else {
                ProductOutInfo productOutInfo = (ProductOutInfo) limitSaleView.getTag();
                if (productOutInfo != null && productOutInfo.getMinuteCount() > 0) {
                    ThanksgivingDialog2 dialog = new ThanksgivingDialog2();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("productOutInfo", productOutInfo);
                    dialog.setArguments(bundle);
                    FragmentTransaction transaction = super.getSupportFragmentManager().beginTransaction();
                    transaction.add(dialog, "thanksgivingDialog");
                    transaction.commitNowAllowingStateLoss();
                } else if (productOutInfo == null) {
                    ThanksgivingDialog3 dialog = new ThanksgivingDialog3();
                    FragmentTransaction transaction = super.getSupportFragmentManager().beginTransaction();
                    transaction.add(dialog, "thanksgivingDialog");
                    transaction.commitNowAllowingStateLoss();
                }
            }
        } else if (v.getId() == R.id.header_layout_coins_view) {
            Bundle bundle = new Bundle();
            bundle.putString("entrance", "home_page");
            Tools.startPlayCoinsActivity(bundle);
            clickMoreDiamondsEvent();
        } else if (v.getId() == R.id.header_layout_vip_view) {
            int vipState = AppUserManager.Instance().vipState();
            if (vipState != 2) {
                Map<String, String> map = new HashMap<>();
                map.put("entrance", "home_page");
                Tools.startPlayVipActivity(0, map);
            }
        } else if (v.getId() == R.id.activity_main_filter_gender_view) {
            int type = 1;
            setFilterParam(type, genderTv.getText().toString());
        } else if (v.getId() == R.id.activity_main_filter_area_view) {
            int type = 2;
            setFilterParam(type, areaTv.getText().toString());
        } else if (v.getId() == R.id.activity_main_video_chat_view) {
            UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
            BaseUserInfo baseUserInfo = userDetailInfo.getUserInfo();
            clickNumber++;
            if (clickNumber >= 2) {
                if (!isClickProfilePerfect && !isProfilePerfection()) {
                    isClickProfilePerfect = true;
                    profilePerfect();
                } else if (!isClickPhotoPerfect && !isPhotoPerfection() && baseUserInfo.getGender() == 1) {
                    isClickPhotoPerfect = true;
                    photoPerfect();
                } else {
                    if (baseUserInfo.getState() == 4) {
                        Intent intent = new Intent(this, ActiveUserNewActivity.class);
                        intent.putExtra("entrance", "home");
                        super.startActivity(intent);
                    } else {
                        Intent intent = new Intent(this, DiscoverNewActivity.class);
                        intent.putExtra("entrance", "home");
                        super.startActivity(intent);
                    }
                }
            } else {
                if (baseUserInfo.getState() == 4) {
                    Intent intent = new Intent(this, ActiveUserNewActivity.class);
                    intent.putExtra("entrance", "home");
                    super.startActivity(intent);
                } else {
                    Intent intent = new Intent(this, DiscoverNewActivity.class);
                    intent.putExtra("entrance", "home");
                    super.startActivity(intent);
                }
            }
        } else if (v.getId() == R.id.activity_main_edit_user_view) {
            Intent intent = new Intent(this, MeActivity.class);
            super.startActivity(intent);
        } else if (v.getId() == R.id.activity_main_start_view) {
            UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
            BaseUserInfo baseUserInfo = userDetailInfo.getUserInfo();
            clickNumber++;
            if (clickNumber >= 2) {
                if (!isClickProfilePerfect && !isProfilePerfection()) {
                    isClickProfilePerfect = true;
                    profilePerfect();
                } else if (!isClickPhotoPerfect && !isPhotoPerfection() && baseUserInfo.getGender() == 1) {
                    isClickPhotoPerfect = true;
                    photoPerfect();
                } else {
                    startRandomMatchUser();
                }
            } else {
                startRandomMatchUser();
            }
            clickStartMatchEvent();
        }
    }

    private void clickStartMatchEvent() {
        HashMap<String, Object> hashMap = new HashMap<>();
        Tools.statisticsEvent("Click_Start_Match", hashMap);
    }

    private void startRandomMatchUser() {
        String areaStr = areaTv.getText().toString();
        FilterParam filterParam = getFilterParam(genderTv.getText().toString(), areaStr);
        String[] imgUrls = UIHelper.getStringArray(R.array.preview_avatar_urls);
        Intent intent = new Intent(App.mContext, RandomVideoActivity.class);
        UserPreviewInfo userPreviewInfo = new UserPreviewInfo(imgUrls);
        intent.putExtra("bodyJson", new Gson().toJson(filterParam));
        intent.putExtra("userPreviewInfo", userPreviewInfo);
        super.startActivity(intent);
    }

    private FilterParam getFilterParam(String gender, String area) {
        FilterParam filterParam = new FilterParam();
        if (UIHelper.getString(R.string.lab_male).equals(gender)) {
            filterParam.setGender(2);
        } else if (UIHelper.getString(R.string.lab_female).equals(gender)) {
            filterParam.setGender(1);
        } else if (UIHelper.getString(R.string.lab_goddess).equals(gender)) {
            filterParam.setGender(3);
        }

        if (UIHelper.getString(R.string.lab_local).equals(area)) {
            filterParam.setLocationFlag(true);
        }
        return filterParam;
    }

    private boolean isProfilePerfection() {
        UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
        BaseUserInfo baseUserInfo = userDetailInfo.getUserInfo();
        if (StringUtils.isEmpty(baseUserInfo.getNickName())) {
            return false;
        } else if (baseUserInfo.getAge() <= 0) {
            return false;
        } else if (StringUtils.isEmpty(baseUserInfo.getAboutMe())) {
            return false;
        } else if (StringUtils.isEmpty(baseUserInfo.getLanguage())) {
            return false;
        }
        return true;
    }

    private boolean isPhotoPerfection() {
        UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
        ArrayList<AlbumInfo> albumList = userDetailInfo.getAlbumInfos();
        if (albumList != null && albumList.size() > 0) {
            return true;
        }
        return false;
    }


    private void setFilterParam(int type, String originValue) {
        FragmentManager fm = super.getSupportFragmentManager();
        FilterParamDialog filterParamDialog = new FilterParamDialog();
        filterParamDialog.setFilterParamListener(new FilterParamDialog.FilterParamListener() {
            @Override
            public void filterParam(String value) {
                if (type == 1) {
                    if (UIHelper.getString(R.string.lab_male).equals(value)) {
                        genderTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.home_preference_gender_mamale, 0, R.mipmap.home_preference_option, 0);
                    } else if (UIHelper.getString(R.string.lab_female).equals(value)) {
                        genderTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.home_preference_gender_fefmale, 0, R.mipmap.home_preference_option, 0);
                    } else if (UIHelper.getString(R.string.lab_both).equals(value)) {
                        genderTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.home_preference_gender, 0, R.mipmap.home_preference_option, 0);
                    } else if (UIHelper.getString(R.string.lab_goddess).equals(value)) {
                        genderTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.home_preference_gender_goddess, 0, R.mipmap.home_preference_option, 0);
                    }
                    genderTv.setText(value);
                } else if (type == 2) {
                    if (UIHelper.getString(R.string.lab_global).equals(value)) {
                        areaTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.home_preference_regional, 0, R.mipmap.home_preference_option, 0);
                    } else if (UIHelper.getString(R.string.lab_local).equals(value)) {
                        areaTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.home_preference_regional_local_title, 0, R.mipmap.home_preference_option, 0);
                    }
                    areaTv.setText(value);
                }
            }
        });
        FragmentTransaction ft = fm.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("value", originValue);
        filterParamDialog.setArguments(bundle);
        ft.add(filterParamDialog, "confirmDialog");
        ft.commitAllowingStateLoss();
    }


    private void showUpgradeVersionDialog(UpdateVersionInfo updateVersionInfo) {
        UpgradeVersionDialog upgradeVersionDialog = new UpgradeVersionDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("updateVersionInfo", updateVersionInfo);
        upgradeVersionDialog.setArguments(bundle);
        FragmentTransaction transaction = super.getSupportFragmentManager().beginTransaction();
        transaction.add(upgradeVersionDialog, "upgradeVersionDialog");
        upgradeVersionDialog.setCancelable(!updateVersionInfo.isNeedUpdate());
        transaction.commitAllowingStateLoss();
    }

    private void startLimitSaleDownTime(final ProductOutInfo productOutInfo) {
        long millisInFuture = productOutInfo.getMinuteCount() * 60 * 1000;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long l) {
                long millisUntilFinished = l / 1000;
                limitSaleTv.setText(Tools.formatDateTime(millisUntilFinished));
                int minuteCount = (int) Math.ceil(millisUntilFinished / 60);
                productOutInfo.setMinuteCount(minuteCount);
            }

            @Override
            public void onFinish() {
                limitSaleView.setVisibility(View.GONE);
            }
        }.start();
    }

    @Override
    public void findDataCallBack(Result result, Object action) {
        if ("findTaskWall".equals(result.getTag())) {
            DaySignInfo daySignInfo = null;
            if (result.isSuccess() && result.getCode() == 200) {
                AppActiveInfo appActiveInfo = new Gson().fromJson(result.getData(), AppActiveInfo.class);
                if (appActiveInfo != null) {
                    List<DaySignInfo> taskList = appActiveInfo.getSignInfo().getDaySignInfoList();
                    for (DaySignInfo signInfo : taskList) {
                        if (signInfo.getSignFlag() == 2) {
                            daySignInfo = signInfo;
                            break;
                        }
                    }
                    if (daySignInfo != null) {
                        String date = Tools.getDateStr("yyyyMMdd");
                        String key = Tools.getCacheKey("EveryDaySignKey");
                        Tools.updateDataSp(key, date);

                        GiftTaskDialog dialog = new GiftTaskDialog();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("signFlag", true);
                        bundle.putBoolean("directCloseFlag", false);
                        bundle.putSerializable("daySignInfo", daySignInfo);
                        dialog.setArguments(bundle);
                        dialog.setCancelable(false);
                        FragmentTransaction transaction = super.getSupportFragmentManager().beginTransaction();
                        transaction.add(dialog, "giftTaskDialog");
                        transaction.commitAllowingStateLoss();
                    }
                }
            }
        } else if ("findTurntableOwnerInfo".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200 && !StringUtils.isEmpty(result.getData())) {
                TurntableOwnerInfo ownerInfo = new Gson().fromJson(result.getData(), TurntableOwnerInfo.class);
                TextView titleTv = super.findViewById(R.id.activity_main_turntable_title_tv);
                if (!ownerInfo.isHasAwards() && ownerInfo.getLotteryNum() == 0) {
                    titleTv.setVisibility(View.GONE);
                } else {
                    if (ownerInfo.getLotteryNum() > 0) {
                        titleTv.setText(R.string.lab_lottery_title1);
                        String key = Tools.getCacheKey("lotteryFirst");
                        String date = Tools.getDateStr("yyyyMMdd");
                        if (!date.equals(Tools.getDataParam(key))) {
                            Bundle bundle = new Bundle();
                            Tools.updateDataSp(key, date);
                            bundle.putSerializable("ownerInfo", ownerInfo);
                            bundle.putString("eventName", "Daily_First_Guide_Interactiv");
                            AlertLotteryDialog lotteryDialog = new AlertLotteryDialog();
                            lotteryDialog.setArguments(bundle);
                            lotteryDialog.setCancelable(false);
                            FragmentTransaction transaction = super.getSupportFragmentManager().beginTransaction();
                            transaction.add(lotteryDialog, "lotteryDialog");
                            transaction.commitAllowingStateLoss();
                        }
                    } else if (ownerInfo.isHasAwards()) {
                        titleTv.setText(R.string.lab_lottery_title2);
                        String key = Tools.getCacheKey("lotteryFirst");
                        String date = Tools.getDateStr("yyyyMMdd");
                        if (!date.equals(Tools.getDataParam(key))) {
                            Bundle bundle = new Bundle();
                            Tools.updateDataSp(key, date);
                            bundle.putSerializable("ownerInfo", ownerInfo);
                            bundle.putString("eventName", "Daily_First_Guide_Interactiv");
                            AlertLotteryDialog lotteryDialog = new AlertLotteryDialog();
                            lotteryDialog.setArguments(bundle);
                            lotteryDialog.setCancelable(false);
                            FragmentTransaction transaction = super.getSupportFragmentManager().beginTransaction();
                            transaction.add(lotteryDialog, "lotteryDialog");
                            transaction.commitAllowingStateLoss();
                        }
                    }
                }
                turntableContentView.setTag(ownerInfo);
                turntableContentView.setVisibility(View.VISIBLE);
                View rotateView = super.findViewById(R.id.activity_main_turntable_rotate_iv);
                rotateView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_turntable));
            }
        } else if ("findMotivationals".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200 && !StringUtils.isEmpty(result.getData())) {
                java.lang.reflect.Type type = new TypeToken<MotivationalInfo>() {
                }.getType();
                MotivationalInfo motivationalInfo = new Gson().fromJson(result.getData(), type);
                limitSaleView.setTag(motivationalInfo);
                limitSaleView.setVisibility(View.VISIBLE);
                limitSaleIv.setImageResource(R.mipmap.icon_anchor_daily_task);
            }
        } else if ("checkVersion".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                UpdateVersionInfo updateVersionInfo = new Gson().fromJson(result.getData(), UpdateVersionInfo.class);
                if (updateVersionInfo != null && !StringUtils.isEmpty(updateVersionInfo.getShopUrl())) {
                    showUpgradeVersionDialog(updateVersionInfo);
                }
            }
        } else if ("svipQualityUser".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                UserDetailInfo userDetailInfo = new Gson().fromJson(result.getData(), UserDetailInfo.class);
                BaseUserInfo userInfo = userDetailInfo.getUserInfo();
                showRecommendAnchorDialog(userInfo);
            }
        } else if ("findProductInfos".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                java.lang.reflect.Type type = new TypeToken<List<ProductOutInfo>>() {
                }.getType();
                List<ProductOutInfo> productOutInfoList = new Gson().fromJson(result.getData(), type);
                ProductOutInfo productOutInfo = null;
                for (int i = 0; i < productOutInfoList.size(); i++) {
                    productOutInfo = productOutInfoList.get(i);
                    //感恩节活动|| 限时优惠 || 3000钻石
                    if (productOutInfo.isLimitTimeFlag() || productOutInfo.isThanksgivingTag() || productOutInfo.getProductId().equals("bloomer_coins_3000")) {
                        //限量3000钻石
                        if (productOutInfo.getProductId().equals("bloomer_coins_3000") && productOutInfo.getPromotionCoins() <= 0) {
                            return;
                        }
                        break;
                    } else {
                        productOutInfo = null;
                    }
                }
                if (productOutInfo != null) {
                    if (productOutInfo.isLimitTimeFlag() && limitSaleView.getVisibility() == View.GONE) {
                        limitSaleView.setTag(productOutInfo);
                        startLimitSaleDownTime(productOutInfo);
                        limitSaleTv.setVisibility(View.VISIBLE);
                        limitSaleView.setVisibility(View.VISIBLE);
                    } else if (productOutInfo.isThanksgivingTag()) {
                        String key = Tools.getCacheKey("showThanksgivingDate");
                        String date = Tools.getDateStr("yyyyMMdd");
                        if (!date.equals(Tools.getDataParam(key))) {
                            Tools.updateDataSp(key, date);
                            ThanksgivingDialog3 thanksgivingDialog = new ThanksgivingDialog3();
                            FragmentTransaction transaction = super.getSupportFragmentManager().beginTransaction();
                            transaction.add(thanksgivingDialog, "thanksgivingDialog");
                            transaction.commitNowAllowingStateLoss();
                        }
                        limitSaleView.setVisibility(View.VISIBLE);
                        limitSaleTv.setVisibility(View.GONE);
                        limitSaleView.setTag(null);
                    } else if (productOutInfo.getProductId().equals("bloomer_coins_3000")) {
                        ordinarySaleView.setTag(productOutInfo);
                        ordinarySaleView.setVisibility(View.VISIBLE);
                    } else if (limitSaleView.getVisibility() != View.VISIBLE) {
                        limitSaleView.setVisibility(View.GONE);
                        limitSaleView.setTag(null);
                    }
                    return;
                }
            }
            limitSaleView.setVisibility(View.GONE);
            limitSaleView.setTag(null);
        } else if (!result.isSuccess() || result.getCode() != 200) {
            UIHelper.showToast(result, R.string.network_request_failed);
        } else if ("joinMatchingPool".equals(result.getTag())) {
        } else if ("findRongUser".equals(result.getTag())) {
            RongUserInfo rongUserInfo = new Gson().fromJson(result.getData(), RongUserInfo.class);
            UIHelper.log("MainActivity: ====findRongUser====rongUserInfo = " + new Gson().toJson(rongUserInfo));
            if (rongUserInfo != null && !StringUtils.isEmpty(rongUserInfo.getUserId())) {
                Uri cropUri = null;
                String cropUrl = rongUserInfo.getCropUrl(80);
                if (!StringUtils.isEmpty(cropUrl)) {
                    cropUri = Uri.parse(cropUrl);
                }
                //刷新缓存
                RongIM.getInstance().refreshUserInfoCache(new UserInfo(rongUserInfo.getUserId(), rongUserInfo.getNickName(), cropUri));
                UIUtils.INSTANCE.post(() -> {
                    FloatPopupTool.getInstance().reShowMessageFloat(rongUserInfo.getUserId());
                });
            }
        } else if ("findMeCoins".equals(result.getTag())) {
            if (!StringUtils.isEmpty(result.getData())) {
                int coins = Integer.parseInt(result.getData());
                AppUserManager.Instance().refreshCoins(coins);
                coinsTv.setText(String.valueOf(coins));
            }
        } else if ("uploadFcmToken".equals(result.getTag())) {
            if (action != null && !StringUtils.isEmpty(action.toString())) {
                AppUserManager.Instance().refreshFcmToken(action.toString());
            }
        } else if ("findGifts".equals(result.getTag())) {
            java.lang.reflect.Type type = new TypeToken<List<GiftInfo>>() {
            }.getType();
            List<GiftInfo> giftInfos = new Gson().fromJson(result.getData(), type);
            GiftsManager.Instance().setGiftInfos(giftInfos);
            checkGiftCache(giftInfos);
        }
    }

    private void checkGiftCache(List<GiftInfo> giftInfos) {
        Intent intent = new Intent(App.mContext, CacheDataService.class);
        for (GiftInfo giftInfo : giftInfos) {
            String giftUrl = giftInfo.getSvgUrl();
            if (StringUtils.isEmpty(giftUrl)) {
                return;
            }
            File localFile = getCacheFile(giftUrl, "svga");
            if (!localFile.exists()) {
                String fileName = Tools.md5(giftUrl);
                String fileDir = "svga";
                String name = giftInfo.getName();
                DownLoadInfo downLoadInfo = new DownLoadInfo(name, giftUrl, fileDir, fileName);
                intent.putExtra("downLoadInfo", downLoadInfo);
                App.mContext.startService(intent);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void findRongUser(RongUserKey rongUserKey) {
        mPresenter.findRongUser(rongUserKey.getUserId());
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                exitTime = System.currentTimeMillis();
                UIHelper.showToast(R.string.lab_press_again_to_exit);
            } else {
                ActivityEvent activityEvent = new ActivityEvent(true);
                EventBusManager.Instance().post(activityEvent);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void clickSecondDayLoginEvent() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= 24) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("country", locale.getCountry());
        Tools.statisticsEvent("Second_day_login", hashMap);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShowMessageEvent event) {
        UIHelper.log("=========================mainActivity====onEventMainThread====" + new Gson().toJson(event.getMessage()));
        FloatPopupTool.getInstance().showMessageFloatPopup(event);
    }

}
