package com.s.video.bloomer;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.bumptech.glide.request.RequestOptions;
import com.donkingliang.labels.LabelsView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s.video.agroa.BaseCallPermissionMvpActivity;
import com.s.video.data.DataID;
import com.s.video.data.TypeID;
import com.s.video.entity.LikeChooseInfo;
import com.s.video.entity.ProductOutInfo;
import com.s.video.entity.RecommendCardInfo;
import com.s.video.library.application.App;
import com.s.video.library.entity.AlbumInfo;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.DetailOrInterestInfo;
import com.s.video.library.entity.KeyValue;
import com.s.video.library.entity.MutableArray;
import com.s.video.library.entity.PartyInfo;
import com.s.video.library.entity.Result;
import com.s.video.library.entity.UserAttachInfo;
import com.s.video.library.entity.VideoInfo;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.manager.AppDataManager;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;
import com.s.video.manager.AgoraEngineManager;
import com.s.video.presenter.MainPresenter;
import com.s.video.utils.Tools;
import com.s.video.view.BlockDialog;
import com.s.video.view.CallCardUseDialog;
import com.s.video.view.OperateSelectDialog;
import com.s.video.view.ThanksgivingDialog2;
import com.s.video.view.ViewPhotoDialog;
import com.s.video.view.ViewVideoDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * 用户详细资料
 */
public class UserDetailActivity extends BaseCallPermissionMvpActivity<IBaseView, MainPresenter> implements IBaseView {

    private LabelsView interestLabelsView;
    private LabelsView languageLabelsView;
    /**
     * Rebuilt by initVideoImageView, which casts its children's layout params to
     * LinearLayout.LayoutParams, so this container must be a LinearLayout.
     */
    private ViewGroup videoContentView; // 私密视频容器
    /**
     * Rebuilt by initAlbumImageView under the same LinearLayout requirement as the video
     * container.
     */
    private ViewGroup albumContentView; // 用户相册容器
    private TextView onlineStatusTv;
    private TextView coinsMinutesTv; // 每分钟金币
    private View operateView;
    private TextView videoCountTv;
    private TextView albumCountTv;
    private TextView locationTv;
    private TextView aboutMeTv;
    private TextView nameAgeTv;
    /**
     * Its image reflects the profile user's state and status, and a click starts the call or party
     * flow in onDelayClick.
     */
    private ImageView stateView;
    /**
     * The tag on this view holds the current LikeChooseInfo; initUserData sets it first and the
     * likeChooseOperate callback replaces it.
     */
    private ImageView greatView;
    private ImageView msgView;
    private ImageView avatarIv;
    private ImageView hotIv;
    private View videoView;
    private View albumView;
    private View interestView;
    private View languageView;
    private View moreView;

    private ScrollView scrollView;

    /**
     * Null until a findUserDetail response with a non-empty userId arrives; after that it holds
     * the profile the whole screen is drawn from.
     */
    private RecommendCardInfo cardInfo;
    /**
     * Passed as callPath in the VideoCall deep link; set to "6" when the launch URI has no value
     * or an empty one.
     */
    private String callPath;
    /**
     * Sent as entrance in the Check_Profile_Page event; "other" is used when it is empty.
     */
    private String entrance;

    @Override
    protected boolean onMyCreate(Bundle bundle) {
        // Inflates the profile layout, so the view ids looked up in initViews must exist in
        // activity_user_detail.
        this.setContentView(R.layout.activity_user_detail);
        return true;
    }

    @Override
    protected void initViews() {
        Intent intent = super.getIntent();
        // The launching Intent must carry a data URI, because getQueryParameter is called on it
        // with no null check.
        Uri uri = intent.getData();
        String userId = uri.getQueryParameter("userId");
        callPath = uri.getQueryParameter("callPath");
        entrance = uri.getQueryParameter("entrance");
        callPath = StringUtils.isEmpty(callPath) ? "6" : callPath;
        interestLabelsView = this.findViewById(R.id.discover_item_interest_labels_view);
        languageLabelsView = this.findViewById(R.id.discover_item_language_labels_view);
        videoContentView = this.findViewById(R.id.discover_item_private_video_view);
        albumContentView = this.findViewById(R.id.discover_item_private_photo_view);

        onlineStatusTv = this.findViewById(R.id.discover_item_online_status_tv);
        coinsMinutesTv = this.findViewById(R.id.discover_item_coins_minutes_tv);
        operateView = this.findViewById(R.id.activity_user_detail_operate_view);
        scrollView = this.findViewById(R.id.activity_user_detail_scroll_view);
        videoCountTv = this.findViewById(R.id.discover_item_videos_count_tv);
        albumCountTv = this.findViewById(R.id.discover_item_photos_count_tv);
        interestView = this.findViewById(R.id.discover_item_interest_view);
        languageView = this.findViewById(R.id.discover_item_language_view);
        moreView = this.findViewById(R.id.activity_user_detail_more_ib);
        locationTv = this.findViewById(R.id.discover_item_location_tv);
        videoView = this.findViewById(R.id.discover_item_video_view);
        aboutMeTv = this.findViewById(R.id.discover_item_about_me_tv);
        nameAgeTv = this.findViewById(R.id.discover_item_name_age_tv);
        albumView = this.findViewById(R.id.discover_item_album_view);
        avatarIv = this.findViewById(R.id.discover_item_avatar_iv);
        greatView = this.findViewById(R.id.discover_item_great_view);
        stateView = this.findViewById(R.id.discover_item_state_view);
        msgView = this.findViewById(R.id.discover_item_msg_view);
        hotIv = this.findViewById(R.id.discover_item_animation_iv);

        // Called only after every view is bound, because the findUserDetail callback writes
        // straight into these fields.
        mPresenter.findUserDetail(userId, true);
    }

    @Override
    protected void initListener() {
        // Each of the four action views gets its own ClickListener; onDelayClick below tells them
        // apart by view id.
        greatView.setOnClickListener(new ClickListener());
        stateView.setOnClickListener(new ClickListener());
        moreView.setOnClickListener(new ClickListener());
        msgView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        // The more button does nothing until cardInfo is loaded. Once it is, it shows a selection
        // dialog whose block and report choices go to showBlockDialog and showReportDialog.
        if (v.getId() == R.id.activity_user_detail_more_ib) {
            if (cardInfo != null) {
                BaseUserInfo baseUserInfo = cardInfo.getUserInfo();
                OperateSelectDialog operateSelectDialog = new OperateSelectDialog();
                operateSelectDialog.setOperateListener(new OperateSelectDialog.OperateListener() {
                    @Override
                    public void onBlock() {
                        showBlockDialog(baseUserInfo);
                    }

                    @Override
                    public void onReport() {
                        showReportDialog(baseUserInfo);
                    }
                });

                FragmentManager fragmentManager = super.getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(operateSelectDialog, "operateSelectDialog");
                // commitAllowingStateLoss lets the dialog be added even after the activity state
                // has been saved, but then the dialog is not restored if the activity is
                // recreated.
                ft.commitAllowingStateLoss();
            }
        } else if (v.getId() == R.id.discover_item_great_view) { // 点赞
            // The like event is logged before the tag is read, so it is sent even when no
            // LikeChooseInfo is attached.
            clickProfileInteractiveEvent(cardInfo.getUserInfo(), "like");
            LikeChooseInfo likeChooseInfo = (LikeChooseInfo) v.getTag();
            if (likeChooseInfo != null) {
                // The flag is flipped on the tagged object itself before the request, so the
                // presenter receives the state the user now wants.
                likeChooseInfo.setLikeFlag(!likeChooseInfo.isLikeFlag());
                mPresenter.likeChooseOperate(likeChooseInfo, true);
            }
        } else if (v.getId() == R.id.discover_item_state_view) { // 电话状态
            clickProfileInteractiveEvent(cardInfo.getUserInfo(), "call");
            if (cardInfo != null) {
                BaseUserInfo baseUserInfo = cardInfo.getUserInfo();
                // For a user in state 5 the only action is joining a party when the status is 3;
                // any other status does nothing here.
                if (baseUserInfo.getState() == 5) {
                    if (cardInfo.getStatus() == 3) { // 派对
                        PartyInfo partyInfo = cardInfo.getPartyInfo();
                        if (partyInfo != null) {
                            joinParty(partyInfo);
                        }
                    }
                } else {
                    if (cardInfo.getStatus() == 3) { // 派对
                        PartyInfo partyInfo = cardInfo.getPartyInfo();
                        if (partyInfo != null) {
                            joinParty(partyInfo);
                        }
                    } else if (cardInfo.getStatus() == 0) { // 在线状态
                        if (Tools.isAnchor()) {
                            this.requestCallPermission(baseUserInfo);
                        } else { // 用户拨打主播电话
                            mPresenter.findCallCard(baseUserInfo, true);
                        }
                    } else if (cardInfo.getStatus() == 2) { // 通话中
                        UIHelper.showToast(R.string.lab_other_party_is_busy);
                    }
                }
            }
        } else if (v.getId() == R.id.discover_item_msg_view) { // 信息
            clickProfileInteractiveEvent(cardInfo.getUserInfo(), "message");
            BaseUserInfo baseUserInfo = cardInfo.getUserInfo();
            String toUserId = baseUserInfo.getUserId();
            String nickName = baseUserInfo.getNickName();
            HashMap<String, String> dataJson = new HashMap<>();
            // Opens the chat with an 80-size cropped avatar URL and tags the entrance as
            // "profile_page" for the chat screen.
            String chatUrl = baseUserInfo.getCropUrl(80);
            dataJson.put("entrance", "profile_page");
            Tools.startChatActivity(toUserId, chatUrl, nickName, dataJson);
        }
    }

    private void joinParty(PartyInfo partyInfo) {
        Intent intent = new Intent(UserDetailActivity.this, PartyDetailActivity.class);
        intent.putExtra("partyInfo", partyInfo);
        super.startActivity(intent);
    }

    @Override
    public void requestCallPermission(Object userInfo) {
        // The base class is called first. After that, the dangerous permissions are checked here,
        // and a missing one defers the call to the permission request using
        // PERMISSION_REQUEST_CALL_CODE.
        super.requestCallPermission(userInfo);
        BaseUserInfo baseUserInfo = (BaseUserInfo) userInfo;
        // All three permissions must be granted. If any one is missing, no call is placed on this
        // pass.
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        boolean hasPermissions = UIHelper.isHasPermission(App.mContext, permissions);
        if (!hasPermissions) {
            super.requestPermission(PERMISSION_REQUEST_CALL_CODE);
        } else {
            if (baseUserInfo != null) {
                int state = cardInfo.getUserInfo().getState();
                // Returns without any message while the Agora engine reports a call in progress,
                // so two calls are never started.
                if (AgoraEngineManager.Instance().getGlobalUtils().isCalling()) {
                    return;
                }
                Uri uri = Uri.parse("bloomer://" + App.mContext.getApplicationInfo().processName).buildUpon()
                        .appendPath("VideoCall")
                        .appendPath("params".toLowerCase(Locale.US))
                        .appendQueryParameter("userId", baseUserInfo.getUserId())
                        .appendQueryParameter("avatarUrl", baseUserInfo.getAvatar())
                        .appendQueryParameter("nickName", baseUserInfo.getNickName())
                        .appendQueryParameter("callPath", callPath)
                        .appendQueryParameter("userType", String.valueOf(baseUserInfo.getState()))
                        .appendQueryParameter("isUseCallCard", String.valueOf(baseUserInfo.isUseCallCard()))
                        .appendQueryParameter("vipState", String.valueOf(baseUserInfo.getVipState()))
                        .appendQueryParameter("gender", String.valueOf(baseUserInfo.getGender()))
                        .appendQueryParameter("countryName", baseUserInfo.getCountryName())
                        .appendQueryParameter("age", String.valueOf(baseUserInfo.getAge()))
                        .build();
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }
    }

    private void showBlockDialog(BaseUserInfo baseUserInfo) {
        // The dialog receives the target's nickName and userId as arguments.
        BlockDialog blockDialog = new BlockDialog();
        Bundle bundle = new Bundle();
        bundle.putString("nickName", baseUserInfo.getNickName());
        bundle.putString("userId", baseUserInfo.getUserId());
        blockDialog.setArguments(bundle);
        blockDialog.setOperateListener(new BlockDialog.OperateListener() {
            @Override
            public void operateSuccess() {
                // Closes the profile once the block succeeds, so the blocked user's page is no
                // longer shown.
                UserDetailActivity.this.finish();
            }
        });
        FragmentManager fragmentManager = super.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(blockDialog, "blockDialog");
        ft.commitAllowingStateLoss();
    }

    private void showReportDialog(BaseUserInfo baseUserInfo) {
        Intent intent = new Intent(App.mContext, ReportActivity.class);
        // ReportActivity receives the whole BaseUserInfo under the key "baseUserInfo".
        intent.putExtra("baseUserInfo", baseUserInfo);
        super.startActivity(intent);
    }

    @Override
    public void findDataCallBack(Result result, Object saveData) {
        // The thanksgivingLimited response is handled apart from the others. When it fails, no
        // toast is shown, unlike the failure branch for the other tags.
        if ("thanksgivingLimited".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                // Only a non-null parsed product opens ThanksgivingDialog2; a JSON null payload
                // returns quietly.
                ProductOutInfo productOutInfo = (new Gson()).fromJson(result.getData(), ProductOutInfo.class);
                if (productOutInfo == null) {
                    return;
                }
                ThanksgivingDialog2 thanksgivingDialog = new ThanksgivingDialog2();
                Bundle bundle = new Bundle();
                bundle.putParcelable("productOutInfo", productOutInfo);
                thanksgivingDialog.setArguments(bundle);
                FragmentManager fragmentManager = super.getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(thanksgivingDialog, "thanksgivingDialog");
                // commitNowAllowingStateLoss runs the transaction at once instead of queuing it,
                // so the dialog is attached before this callback returns.
                ft.commitNowAllowingStateLoss();
            }
        } else {
            // The remaining tags share one check: success with code 200. Anything else shows the
            // result's message, with network_request_failed as the fallback.
            if (result.isSuccess() && result.getCode() == 200) {
                if ("findUserDetail".equals(result.getTag())) {
                    cardInfo = new Gson().fromJson(result.getData(), RecommendCardInfo.class);
                    // A response without a userId leaves cardInfo set but the operate bar and
                    // scroll view untouched. The views are revealed only after a valid profile.
                    if (cardInfo != null && !StringUtils.isEmpty(cardInfo.getUserInfo().getUserId())) {
                        operateView.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.VISIBLE);
                        initUserData(cardInfo);
                    }
                } else if ("likeChooseOperate".equals(result.getTag())) {
                    LikeChooseInfo likeChooseInfo = (LikeChooseInfo) saveData;
                    // Uses the 00d98b ripple style when liked and the 686868 style otherwise,
                    // matching the style initUserData chose on first load.
                    greatView.setBackgroundResource(likeChooseInfo.isLikeFlag() ? R.drawable.android_00d98b_ripple_circle_style : R.drawable.android_686868_ripple_circle_style);
                    greatView.setTag(likeChooseInfo);
                } else if ("findCallCard".equals(result.getTag())) {
                    String data = result.getData();
                    // The payload must be a plain integer count of call cards; any other text
                    // makes parseInt throw NumberFormatException.
                    int callCount = Integer.parseInt(data);
                    BaseUserInfo baseUserInfo = (BaseUserInfo) saveData;
                    // With at least one card, the user chooses in showCallCard whether to spend
                    // it. With zero cards, the coin balance decides.
                    if (callCount > 0) { // 需要使用通话卡，是否使用
                        showCallCard(baseUserInfo);
                    } else { // 直接拨打电话
                        int coins = AppUserManager.Instance().getCoins();
                        // For example, 80 coins leads to a recharge offer, while 150 coins goes
                        // straight to requestCallPermission.
                        if (coins < 100) { // 金币不足100，拨打电话，直接推送限时特价
                            boolean firstSale = Tools.getBooleanData(Tools.getCacheKey("showFirstGiftPack"), false);
                            boolean showLimitSale = Tools.getBooleanData(Tools.getCacheKey("showLimitSaleGiftPack"), false);
                            // showDownTimeThanksgiving returns false only while the thanksgiving
                            // offer is available and has not been requested yet, so that offer
                            // takes priority.
                            if (!showDownTimeThanksgiving()) { // 去除感恩限时弹框
                                startThanksgivingLimited();
                            } else if (!firstSale || !showLimitSale) { // 如果没有展示过首充
                                mPresenter.findProductInfos(true);
                            } else { // 感恩 和 首充都已经展示过
                                startPlayCoinsActivity();
                            }
                        } else { // 打电话
                            requestCallPermission(baseUserInfo);
                        }
                    }
                } else if ("findProductInfos".equals(result.getTag())) { // 首充金币获取成功
                    Type type = new TypeToken<List<ProductOutInfo>>() {
                    }.getType();
                    // The data is parsed as a JSON array of ProductOutInfo, and it must not be
                    // null, because size() is called on the result.
                    List<ProductOutInfo> productOutInfos = (new Gson()).fromJson(result.getData(), type);
                    ProductOutInfo productInfo = null;
                    // Stops at the first product that is a first charge, a limited-time offer or
                    // has id bloomer_coins_1000. With no match, productInfo ends as the last
                    // element. For example, [A, B(limitTime), C] gives B, and [A, C] with no flags
                    // gives C.
                    for (int i = 0; i < productOutInfos.size(); i++) {
                        productInfo = productOutInfos.get(i);
                        if (productInfo.isFirstChargeFlag() || productInfo.isLimitTimeFlag() || "bloomer_coins_1000".equals(productInfo.getProductId())) {
                            break;
                        }
                    }
                    // productInfo stays null only for an empty list. In that case the general
                    // coins page opens instead.
                    if (productInfo != null) {
                        Intent intent = new Intent(UserDetailActivity.this, CoinsDoingActivity.class);
                        intent.putExtra("productOutInfo", productInfo);
                        // Marks the screen as opened from the first gift pack path, even when the
                        // chosen product was picked by the limited-time flag or the
                        // bloomer_coins_1000 id.
                        intent.putExtra("firstGiftPack", true);
                        UserDetailActivity.super.startActivity(intent);
                        return;
                    }
                    startPlayCoinsActivity();
                }
            } else {
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        }
    }

    private void showCallCard(BaseUserInfo baseUserInfo) {
        CallCardUseDialog callCardUseDialog = new CallCardUseDialog();
        callCardUseDialog.setCallCardListener(new CallCardUseDialog.CallCardListener() {
            @Override
            public void callCardType(boolean useCallCard) {
                // The choice is stored on the same BaseUserInfo that requestCallPermission later
                // writes into the isUseCallCard query parameter.
                baseUserInfo.setUseCallCard(useCallCard);
                // Spending a card skips the coin check entirely. Declining one applies the same
                // under-100 rule as the zero-card path.
                if (!useCallCard) { // 不使用通话卡，检查金币
                    int coins = AppUserManager.Instance().getCoins();
                    boolean firstSale = Tools.getBooleanData(Tools.getCacheKey("showFirstGiftPack"), false);
                    if (coins < 100) { // 金币不足100，拨打电话，直接推送限时特价
                        if (!showDownTimeThanksgiving()) { // 去除感恩限时弹框
                            startThanksgivingLimited();
                        } else if (!firstSale) { // 如果没有展示过首充
                            mPresenter.findProductInfos(true);
                        } else { // 感恩 和 首充都已经展示过
                            startPlayCoinsActivity();
                        }
                        // Returns so that no call is placed while the user is sent to a recharge
                        // path.
                        return;
                    }
                }
                requestCallPermission(baseUserInfo);
            }
        });
        FragmentManager fragmentManager = super.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(callCardUseDialog, "callCardUseDialog");
        ft.commitAllowingStateLoss();
    }

    // 获取感恩 特价礼包
    private void startThanksgivingLimited() {
        // The cache key is marked as soon as the request is sent, without waiting for the
        // response, so showDownTimeThanksgiving sees it set on later calls.
        String key = Tools.getCacheKey("firstThanksgivingCoinsSale");
        mPresenter.thanksgivingLimited(true);
        Tools.updateDataSp(key, "true");
    }

    // 判断是否去除感恩限时弹框
    private boolean showDownTimeThanksgiving() {
        // Trace: if getThanksgivingCoins is unset, the method returns true and the offer is
        // skipped. If it is set and firstThanksgivingCoinsSale is unset, it returns false and the
        // offer is requested. Once both are set, it returns true.
        boolean thanksgivingCoins = Tools.getBooleanData(Tools.getCacheKey("getThanksgivingCoins"), false);
        if (thanksgivingCoins) {
            return Tools.getBooleanData(Tools.getCacheKey("firstThanksgivingCoinsSale"), false);
        }
        return true;
    }

    /**
     * 资料页互动行为 点击
     */
    private void clickProfileInteractiveEvent(BaseUserInfo baseUserInfo, String action) {
        // The action is added only when it is non-empty; every caller in this class passes a
        // literal.
        Map<String, Object> map = new HashMap<>();
        if (!StringUtils.isEmpty(action)) {
            map.put("action", action);
        }
        String objectIdentify = "normal_user";
        int state = baseUserInfo.getState();
        // States 4 and 5 are reported as "anchor", state 1 as "sockpuppet" and all others as
        // "normal_user"; startPlayCoinsActivity applies the same 4/5 rule.
        if (state == 4 || state == 5) {
            objectIdentify = "anchor";
        } else if (state == 1) {
            objectIdentify = "sockpuppet";
        }
        map.put("object_identity", objectIdentify);
        map.put("object_name", baseUserInfo.getNickName());
        map.put("object_id", baseUserInfo.getUserId());
        Tools.statisticsEvent("Profile_Page_Interactive", map);
    }

    /**
     * 查看资料页 展示
     */
    private void clickProfilePageEvent(BaseUserInfo baseUserInfo) {
        Map<String, Object> map = new HashMap<>();
        // Uses the entrance from the launch URI, or "other" when none was given.
        String pageEntrance = !StringUtils.isEmpty(entrance) ? entrance : "other";
        String objectIdentify = "normal_user";
        int state = baseUserInfo.getState();
        if (state == 4 || state == 5) {
            objectIdentify = "anchor";
        } else if (state == 1) {
            objectIdentify = "sockpuppet";
        }
        map.put("object_identity", objectIdentify);
        map.put("object_name", baseUserInfo.getNickName());
        map.put("object_id", baseUserInfo.getUserId());
        map.put("entrance", pageEntrance);
        Tools.statisticsEvent("Check_Profile_Page", map);
    }

    private void initUserData(RecommendCardInfo cardInfo) {
        BaseUserInfo userInfo = cardInfo.getUserInfo();
        // Logs a profile view each time a valid profile is drawn.
        clickProfilePageEvent(userInfo);

        int state = userInfo.getState();
        // For state 5 the image shows only party activity: the animation when the status is 3,
        // otherwise the party-offline image even when the user is available.
        if (state == 5) {
            if (cardInfo.getStatus() == 3) { // 在派对中
                // The drawable must be an animation-list for this cast to succeed, and start() is
                // needed because an AnimationDrawable does not play by itself.
                AnimationDrawable animationDrawable = (AnimationDrawable) ContextCompat.getDrawable(UserDetailActivity.this, R.drawable.user_detail_party_animation);
                stateView.setImageDrawable(animationDrawable);
                animationDrawable.start();
            } else { // 主播离线状态
                stateView.setImageResource(R.mipmap.andri_profile_party_offline_img);
            }
        } else {
            // For other states, status 1 shows the offline video image, status 3 shows the party
            // animation and everything else shows the online image.
            if (cardInfo.getStatus() == 1) {  // 离线
                stateView.setImageResource(R.mipmap.andri_profile_video_offline_img);
            } else if (cardInfo.getStatus() == 3) { // 派对中
                AnimationDrawable animationDrawable = (AnimationDrawable) ContextCompat.getDrawable(UserDetailActivity.this, R.drawable.user_detail_party_animation);
                stateView.setImageDrawable(animationDrawable);
                animationDrawable.start();
            } else {
                stateView.setImageResource(R.mipmap.andri_profile_video_online_img);
            }
        }

        // 在线状态
        int onlineStatusStrId = cardInfo.getStatus() == 1 ? R.string.lab_offline : cardInfo.getStatus() == 2 ? R.string.lab_in_call : cardInfo.getStatus() == 3 ? R.string.lab_party : R.string.lab_available;
        // Status 1 maps to offline, 2 to in call, 3 to party, and any other value, such as 0, to
        // available.
        onlineStatusTv.setText(UIHelper.getString(onlineStatusStrId));
        // Only statuses 1 and 2 get their own icons; status 3 shares the available icon.
        int resourId = cardInfo.getStatus() == 1 ? R.mipmap.anchor_list_state_recently : (cardInfo.getStatus() == 2 ? R.mipmap.anchor_list_state_incall : R.mipmap.anchor_list_state_available);
        hotIv.setImageResource(resourId);

        // For example, 60 coins shows as "60/min". The rate is hidden when the viewer is an
        // anchor.
        coinsMinutesTv.setText(userInfo.getCoinsMinutes() + "/min");
        coinsMinutesTv.setVisibility(Tools.isAnchor() ? View.GONE : View.VISIBLE);
        // 显示头像

        RoundedCorners roundedCorners = new RoundedCorners(20);
        // The cover image is preferred, and the avatar is the fallback when the cover URL is
        // empty.
        String url = StringUtils.isEmpty(userInfo.getCoverUrl()) ? userInfo.getAvatar() : userInfo.getCoverUrl();
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.head_default_nobg)
                .transform(new CenterCrop(), roundedCorners);
        // The application context ties the load to the app's lifecycle rather than this
        // activity's.
        Glide.with(App.mContext)
                .load(url)
                .apply(options)
                .into(avatarIv);
        locationTv.setText(userInfo.getCountryName());
        // Gender 1 gets the female icon; any other value gets the male icon.
        int genderDrawable = userInfo.getGender() == 1 ? R.mipmap.gender_female_all : R.mipmap.gender_male_all;
        locationTv.setCompoundDrawablesRelativeWithIntrinsicBounds(genderDrawable, 0, 0,0);

        nameAgeTv.setText(getNameAge(userInfo.getNickName(), userInfo.getAge()));
        // The online dot goes on the start side and the VIP badge on the end side. vipState 1
        // shows the VIP icon, 2 the SVIP icon, and anything else shows no icon.
        int statusIcon = cardInfo.isOnlineStatus() ? R.mipmap.card_online : 0;
        int vipIcon = 0;
        if (userInfo.getVipState() == 1) {
            vipIcon = R.mipmap.icon_home_vip2;
        } else if (userInfo.getVipState() == 2) {
            vipIcon = R.mipmap.icon_home_svip;
        }
        nameAgeTv.setCompoundDrawablesRelativeWithIntrinsicBounds(statusIcon, 0, vipIcon, 0);

        aboutMeTv.setText(userInfo.getAboutMe());
        // Visibility follows the text actually shown, so a null or empty aboutMe hides the view.
        String aboutStr = aboutMeTv.getText().toString();
        aboutMeTv.setVisibility(StringUtils.isEmpty(aboutStr) ? View.GONE : View.VISIBLE);
        // 点赞状态
        greatView.setBackgroundResource(cardInfo.isLikeFlag() ? R.drawable.android_00d98b_ripple_circle_style : R.drawable.android_686868_ripple_circle_style);
        // Seeds the tag that the like click toggles, using the like state from the profile
        // response.
        LikeChooseInfo likeChooseInfo = new LikeChooseInfo(userInfo.getUserId(), cardInfo.isLikeFlag());
        greatView.setTag(likeChooseInfo);

        // 语言
        if (StringUtils.isEmpty(userInfo.getLanguage())) {
            languageView.setVisibility(View.GONE);
        } else {
            languageView.setVisibility(View.VISIBLE);
            // The dictionary is looked up with the language dictionary id and the detail type id.
            int[] languageId = new int[]{DataID.SDItemDictionaryTypeLANGUAGE.getId(), TypeID.SDItemTYPE_DETAIL.getType()};
            List<MutableArray> mutableArrays = findMutableArray(userInfo.getLanguage(), languageId);
            languageLabelsView.setLabels(mutableArrays, new LabelsView.LabelTextProvider<MutableArray>() {
                @Override
                public CharSequence getLabelText(TextView label, int position, MutableArray mutableArray) {
                    return mutableArray.getKey();
                }
            });
        }

        // 兴趣获取
        ArrayList<DetailOrInterestInfo> interestInfos = cardInfo.getDetailInfoList();
        if (interestInfos == null || interestInfos.size() == 0) {
            interestView.setVisibility(View.GONE);
        } else {
            interestView.setVisibility(View.VISIBLE);
            // Entries are indexed by code; if two entries share a code, the later one wins.
            SparseArray<DetailOrInterestInfo> sparseArray = getDetailInterestSparseArray(interestInfos);
            DetailOrInterestInfo interest = sparseArray.get(DataID.SDItemDictionaryTypeINTERESTS.getId());
            int[] ids = new int[]{DataID.SDItemDictionaryTypeINTERESTS.getId(), TypeID.SDItemTYPE_INTEREST.getType()};
            // A missing interests entry passes null, which makes findMutableArray return an empty
            // label list.
            List<MutableArray> mutableArrays = findMutableArray(interest == null ? null : interest.getValue(), ids);
            interestLabelsView.setLabels(mutableArrays, new LabelsView.LabelTextProvider<MutableArray>() {
                @Override
                public CharSequence getLabelText(TextView label, int position, MutableArray mutableArray) {
                    return mutableArray.getKey();
                }
            });
        }

        ArrayList<AlbumInfo> albumInfos = cardInfo.getAlbumInfos();
        if (albumInfos == null || albumInfos.size() == 0) {
            albumView.setVisibility(View.GONE);
        } else {
            initAlbumImageView(albumContentView, albumInfos);
            // The album count string is formatted with the number of albums, for example the
            // lab_album_count text for 3.
            String albumCount = UIHelper.getString(R.string.lab_album_count, albumInfos.size());
            albumView.setVisibility(View.VISIBLE);
            albumCountTv.setText(albumCount);
        }
        ArrayList<VideoInfo> videoInfos = cardInfo.getVideoInfos();
        if (videoInfos == null || videoInfos.size() == 0) {
            videoView.setVisibility(View.GONE);
        } else {
            initVideoImageView(videoContentView, videoInfos);
            String videoCount = UIHelper.getString(R.string.lab_videos_count, videoInfos.size());
            videoView.setVisibility(View.VISIBLE);
            videoCountTv.setText(videoCount);
        }
    }

    private void initVideoImageView(ViewGroup videoContentView, ArrayList<VideoInfo> videoInfos) {
        // The unlock price comes from the signed-in user's attach info, not from the profile being
        // viewed.
        int videoCoins = AppUserManager.Instance().getUserDetailInfo().getAttachInfo().getUnlockVideoCoins();
        // Existing children are cleared, so calling this again replaces the list instead of
        // appending to it.
        videoContentView.removeAllViews();
        for (VideoInfo videoInfo : videoInfos) {
            View spaceView1 = new View(App.mContext);
            videoContentView.addView(spaceView1);
            // The spacer's layout params exist only after addView assigns the parent's defaults,
            // so this lookup must follow addView.
            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) spaceView1.getLayoutParams();
            layoutParams1.height = (int) UIHelper.getDimensionPixelOffset(R.dimen.item_15);
            spaceView1.setLayoutParams(layoutParams1);

            // Inflated with no parent, so addView gives the item default layout params.
            View itemView = LayoutInflater.from(App.mContext).inflate(R.layout.user_detail_private_video_item, null);
            TextView coinsTv = itemView.findViewById(R.id.private_video_item_coins_tv);
            ImageView iconIv = itemView.findViewById(R.id.private_video_item_iv);
            // A price of 0 is shown as 30, for example.
            coinsTv.setText(String.valueOf(videoCoins == 0 ? 30 : videoCoins));
            videoContentView.addView(itemView);
            initUserVideo(videoInfo.getUrl(), iconIv, videoInfo.isLockFlag(), coinsTv);
            itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // The lock flag is read when the click happens, so a video unlocked earlier
                    // opens the player directly.
                    if (videoInfo.isLockFlag()) { // 解锁视频 或跳转到视频播放界面
                        ViewVideoDialog viewVideoDialog = new ViewVideoDialog();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("videoInfo", videoInfo);
                        viewVideoDialog.setArguments(bundle);
                        viewVideoDialog.setOnButtonClickListener(new ViewVideoDialog.OnButtonClickListener() {

                            @Override
                            public void unLockSuccess() { // 视频解锁成功回调
                                videoInfo.setLockFlag(false);
                                // Reloads the thumbnail through initUserAlbum, which loads it
                                // without the blur and hides coinsTv, passed in as its lock view.
                                initUserAlbum(videoInfo.getUrl(), iconIv, videoInfo.isLockFlag(), coinsTv);
                            }
                        });
                        FragmentManager fragmentManager = UserDetailActivity.this.getSupportFragmentManager();
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        ft.add(viewVideoDialog, "viewVideoDialog");
                        ft.commitAllowingStateLoss();
                    } else { // 视频播放界面
                        Intent intent = new Intent(App.mContext, VideoPlayActivity.class);
                        // VideoPlayActivity receives the video URL under the key "videoUri".
                        intent.putExtra("videoUri", videoInfo.getUrl());
                        UserDetailActivity.this.startActivity(intent);
                    }
                }
            });
        }
    }

    private void initUserVideo(String videoUrl, ImageView iconIv, boolean lockFlag, View coinsTv) {
        // Asks Glide for the frame at 2 microseconds. OPTION_CLOSEST picks the frame nearest that
        // time rather than the nearest sync frame, so the thumbnail comes from the very start of
        // the video.
        RequestOptions options = RequestOptions.frameOf(2);
        List<Transformation> transformations = new ArrayList<>();
        transformations.add(new CenterCrop());
        transformations.add(new RoundedCorners(20));
        // Transformations apply in list order: crop, round the corners, then blur with radius 25
        // and sampling 2, but only for locked media.
        if (lockFlag) {
            transformations.add(new BlurTransformation(25, 2));
        }
        Transformation[] transformationArray = transformations.toArray(new Transformation[0]);
        options.set(VideoBitmapDecoder.FRAME_OPTION, MediaMetadataRetriever.OPTION_CLOSEST);
        options.placeholder(R.mipmap.privatephoto_default_corner)
                .transform(transformationArray);

        Glide.with(App.mContext)
                .load(videoUrl)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .apply(options)
                .into(iconIv);

        // The price label shows only while the video is locked.
        coinsTv.setVisibility(lockFlag ? View.VISIBLE : View.GONE);
    }

    private void initAlbumImageView(ViewGroup contentView, ArrayList<AlbumInfo> albumInfos) {
        contentView.removeAllViews();
        UserAttachInfo userAttachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        // A price of 0 is shown as 10, for example.
        int coins = userAttachInfo.getUnLockAlbumCoins();
        for (AlbumInfo albumInfo : albumInfos) {
            View spaceView1 = new View(App.mContext);
            contentView.addView(spaceView1);
            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) spaceView1.getLayoutParams();
            layoutParams1.height = (int) UIHelper.getDimensionPixelOffset(R.dimen.item_15);
            spaceView1.setLayoutParams(layoutParams1);

            View imageItemView = LayoutInflater.from(App.mContext).inflate(R.layout.private_photo_item, null);
            TextView coinsTv = imageItemView.findViewById(R.id.private_photo_item_coins_tv);
            View lockView = imageItemView.findViewById(R.id.private_photo_item_lock_view);
            ImageView imageView = imageItemView.findViewById(R.id.private_photo_item_iv);
            coinsTv.setText(String.valueOf(coins == 0 ? 10 : coins));
            contentView.addView(imageItemView);
            initUserAlbum(albumInfo.getUrl(), imageView, albumInfo.isLockFlag(), lockView);
            imageItemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // Locked photos open the unlock dialog. When the unlock succeeds, the flag is
                    // cleared and the image is reloaded without the blur.
                    if (albumInfo.isLockFlag()) { // 解锁图片
                        ViewPhotoDialog viewPhotoDialog = new ViewPhotoDialog();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("albumInfo", albumInfo);
                        viewPhotoDialog.setArguments(bundle);
                        viewPhotoDialog.setOnButtonClickListener(new ViewPhotoDialog.OnButtonClickListener() {

                            @Override
                            public void unLockSuccess() { // 图片解锁成功
                                albumInfo.setLockFlag(false);
                                initUserAlbum(albumInfo.getUrl(), imageView, albumInfo.isLockFlag(), lockView);
                            }
                        });
                        FragmentManager fragmentManager = UserDetailActivity.this.getSupportFragmentManager();
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        ft.add(viewPhotoDialog, "viewPhotoDialog");
                        ft.commitAllowingStateLoss();
                    } else { // 查看图片
                        // An unlocked photo opens in the routed viewer as a one-item list holding
                        // only its own URL.
                        ArrayList<String> resourceUris = new ArrayList<>();
                        resourceUris.add(albumInfo.getUrl());
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("resourceUris", resourceUris);
                        ARouter.getInstance().build("/lib/NetWorkResourceCheckActivity").with(bundle).navigation();
                    }
                }
            });
        }
    }

    private void initUserAlbum(String albumUrl, ImageView imageView, boolean lockFlag, View lockView) {
        List<Transformation> transformations = new ArrayList<>();
        transformations.add(new CenterCrop());
        transformations.add(new RoundedCorners(20));
        if (lockFlag) {
            transformations.add(new BlurTransformation(25, 2));
        }
        Transformation[] transformationArray = transformations.toArray(new Transformation[0]);
        // Unlike initUserVideo, this loader sets no frame option, so it treats the URL as a still
        // image.
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.head_default_nobg)
                .transform(transformationArray);
        Glide.with(App.mContext)
                .load(albumUrl)
                .apply(options)
                .into(imageView);

        // The lock overlay shows only while the item is locked.
        lockView.setVisibility(lockFlag ? View.VISIBLE : View.GONE);
    }

    private String getNameAge(String userName, int age) {
        // userName must not be null, because the StringBuffer constructor dereferences it.
        StringBuffer nameAge = new StringBuffer(userName);
        // An age of 0 or less is left out, so ("name", 0) gives "name" and ("name", 25) gives
        // "name, 25".
        if (age > 0) {
            nameAge.append(", " + age);
        }
        return nameAge.toString();
    }

    public SparseArray<DetailOrInterestInfo> getDetailInterestSparseArray(List<DetailOrInterestInfo> interestInfos) {
        SparseArray<DetailOrInterestInfo> sparseArray = new SparseArray<>();
        // A null list gives an empty array rather than an error.
        if (interestInfos != null) {
            for (DetailOrInterestInfo info : interestInfos) {
                sparseArray.put(info.getCode(), info);
            }
        }
        return sparseArray;
    }

    private List<MutableArray> findMutableArray(String value, int[] dictIds) {
        // The dictionary entry must exist, and its value must be JSON of the form [[a, b,
        // optionalIcon], …]; each row needs at least two elements.
        KeyValue keyValue = AppDataManager.Instance().findDataById(dictIds);
        Type type1 = new TypeToken<List<List<String>>>() {
        }.getType();
        List<List<String>> lists = (new Gson()).fromJson(keyValue.getValue(), type1);
        List<MutableArray> mutableArrays = new ArrayList<>();
        for (int i = 0; i < lists.size(); i++) {
            List<String> list = lists.get(i);
            // Element 1 is the value matched against the user's comma list, element 0 is the other
            // field, and element 2, when present, is the icon URL.
            String label = list.get(1);
            String key = list.get(0);
            String iconUrl = null;
            if (list.size() > 2) {
                iconUrl = list.get(2);
            }
            MutableArray mutableArray = new MutableArray(label, key, iconUrl);
            // Rows are kept in dictionary order, not in the order of value. For example, with rows
            // [["A","1"],["B","2"],["C","3"]] and value "3,1", the result is A then C. The split
            // does not trim spaces, so "1, 3" matches only row 1.
            if (!StringUtils.isEmpty(value)) {
                String[] keys = value.split(",");
                for (String k : keys) {
                    // A value listed twice adds the same row twice.
                    if (label.equals(k)) {
                        mutableArrays.add(mutableArray);
                    }
                }
            }
        }
        return mutableArrays;
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    private void startPlayCoinsActivity() {
        BaseUserInfo userInfo = cardInfo.getUserInfo();
        int state = userInfo.getState();
        // Anchors are states 4 and 5, the same rule the analytics events use.
        boolean isAnchor = state == 4 || state == 5;
        UserAttachInfo userAttachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        // Only an anchor profile opened by a viewer who has never charged starts the recharge for
        // result 10021, which lets onActivityResult schedule the follow-up call.
        if (isAnchor && !userAttachInfo.isChargeFlag()) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("baseUserInfo", userInfo);
            // Both launches carry the profile user and the entrance "profile_call".
            bundle.putString("entrance", "profile_call");
            Tools.startPlayCoinsActivity(this, bundle, 10021);
        } else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("baseUserInfo", userInfo);
            bundle.putString("entrance", "profile_call");
            Tools.startPlayCoinsActivity(bundle);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for request 10021 whatever the result code, so the follow-up is scheduled even if
        // the recharge was cancelled.
        if (requestCode == 10021) { // 充值回调方法
            // 主播自动拨打引导
            String date = Tools.getDateStr("yyyy-MM-dd");
            String key = Tools.getCacheKey("autoAnchorCallCache");
            // On first use the cache is "{}", which gives number 0 and a null date.
            String json = Tools.getDataParam(key, "{}");
            AutoAnchorCall autoAnchorCall = (new Gson()).fromJson(json, AutoAnchorCall.class);
            // A third return on the same day stops here. Returning also skips the
            // super.onActivityResult call at the end of the method.
            if (date.equals(autoAnchorCall.date) && autoAnchorCall.number >= 2) { // 一天之内 展示了次数大于等于2次
                return;
            }
            // On a new day the counter restarts. For example, a stored date from an earlier day
            // with number 2 becomes number 1 for today.
            if (!date.equals(autoAnchorCall.date)) {
                autoAnchorCall.number = 0;
            }
            autoAnchorCall.date = date;
            // The net effect is an increment by one, and the new count is saved before the push is
            // scheduled.
            autoAnchorCall.number = ++autoAnchorCall.number;
            Tools.updateDataSp(key, new Gson().toJson(autoAnchorCall));

            // The push runs 5 seconds later on the thread that created this Handler, and it reads
            // cardInfo when it runs, not when it is scheduled.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BaseUserInfo baseUserInfo = cardInfo.getUserInfo();
                    Uri uri = Uri.parse("bloomer://" + App.mContext.getApplicationInfo().processName).buildUpon()
                            .appendPath("PushCall")
                            .appendPath("params".toLowerCase(Locale.US))
                            .appendQueryParameter("userId", baseUserInfo.getUserId())
                            .appendQueryParameter("avatarUrl", baseUserInfo.getAvatar())
                            .appendQueryParameter("nickName", baseUserInfo.getNickName())
                            .appendQueryParameter("age", String.valueOf(baseUserInfo.getAge()))
                            .appendQueryParameter("gender", String.valueOf(baseUserInfo.getGender()))
                            .appendQueryParameter("countryName", baseUserInfo.getCountryName())
                            .build();
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    UserDetailActivity.this.startActivity(intent);
                }
            }, 5 * 1000);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Gson fills this from the autoAnchorCallCache JSON: number counts how many pushes were
     * scheduled on date, a yyyy-MM-dd string.
     */
    static class AutoAnchorCall {
        private int number;
        private String date;

        public AutoAnchorCall(int number, String date) {
            this.number = number;
            this.date = date;
        }
    }
}
