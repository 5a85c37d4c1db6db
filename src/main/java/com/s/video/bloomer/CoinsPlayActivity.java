/*
 * Runs a coin store screen. Startup asks the presenter for products, the user's balance,
 * lucky-spin eligibility and the oldest unclaimed award, and findDataCallBack handles each reply
 * by its Result tag. Every onResume opens a Play Billing connection whose setup fills skuMaps, and
 * those prices are then copied into the grid's products. A tap on a product plays a rewarded
 * video, claims a free item, opens the VIP screen or launches a billing flow. Purchase callbacks
 * acknowledge and consume, then send the order to coinsOrderCheck; the fields productOutInfo and
 * orderId carry the pending order across those asynchronous steps.
 */
package com.s.video.bloomer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitavio.sdk.utils.model.Scene;
import com.mitavio.sdk.video.RewardedVideoAd;
import com.mitavio.sdk.video.RewardedVideoListener;
import com.s.video.adapter.CoinsProductAdapter;
import com.s.video.adapter.UpgradeBannerAdapter2;
import com.s.video.entity.AwardInfo;
import com.s.video.entity.OrderSubInfo;
import com.s.video.entity.ProductOutInfo;
import com.s.video.entity.TurntableOwnerInfo;
import com.s.video.library.activity.BaseActivity;
import com.s.video.library.activity.BaseMvpActivity;
import com.s.video.library.application.App;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.Result;
import com.s.video.library.entity.UserAttachInfo;
import com.s.video.library.entity.UserDetailInfo;
import com.s.video.library.entity.WebInfo;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;
import com.s.video.listener.MyAcknowledgePurchaseResponseListener;
import com.s.video.listener.MyBillingClientStateListener;
import com.s.video.listener.MyConsumeResponseListener;
import com.s.video.listener.MyPurchaseHistoryResponseListener;
import com.s.video.listener.MyPurchasesUpdatedListener;
import com.s.video.listener.MySkuDetailsResponseListener;
import com.s.video.presenter.UserPresenter;
import com.s.video.utils.Tools;
import com.s.video.view.AlertLotteryDialog;
import com.s.video.view.AlertLotteryDialog1;
import com.s.video.view.PaypalTypeDialog;
import com.s.video.view.SinglePaymentDialog;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Implements OnBannerListener with Integer because each banner item is a drawable resource id from
 * findUBannerInfos, so clicks are told apart by comparing ids.
 */
public class CoinsPlayActivity  extends BaseMvpActivity<IBaseView,UserPresenter> implements IBaseView, BaseActivity.OnBackListener, OnBannerListener<Integer> {

    private GridView gridView;
    private TextView coinsTv;
    private String entrance;
    private Banner bannerView;
    private View turntableContentView;
    /**
     * Cooldown for the ad-reward product: 1000 * 60 * 3 = 180000 ms. getAdsReadyTime compares the
     * time since the last reward against it.
     */
    private long downTime = 1000 * 60 * 3;
    /**
     * Holds SKU details keyed by SKU id and is filled by searchAvailableCommodities once billing
     * setup succeeds. Until then it is empty, and onDelayItemClick shows "not pay info" instead of
     * starting a payment.
     */
    private HashMap<String, SkuDetails> skuMaps = new HashMap<>();
    /**
     * A fresh random UUID is assigned on every billing launch in onGooglePayment. The same value
     * goes into both analytics events and every coinsOrderCheck request, so it stays null until
     * the first launch.
     */
    private String orderId = null;

    /**
     * Product of the current payment attempt, set by onGooglePayment. The coinsOrderCheck success
     * branch reads it to credit coins, and the fallback SinglePaymentDialog receives it. Several
     * methods declare a local with the same name that hides this field.
     */
    private ProductOutInfo productOutInfo;
    /**
     * Created by startPayService and set back to null by endConnection. Because onResume calls
     * startPayService, closing the connection before leaving the screen still gives a working
     * client on return.
     */
    private BillingClient billingClient;
    private BaseUserInfo baseUserInfo;
    /**
     * Read from the "CallBack" intent extra. When true, callBackResultOperate fires a delayed deep
     * link as the screen is left.
     */
    private boolean CallBack;
    @Override
    protected boolean onMyCreate(@Nullable Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_coins_play);
        onBackListener = this;
        return true;
    }

    @Override
    protected void initViews() {
        // The turntable block is shrunk to 80% on both axes here. It only becomes visible once
        // findTurntableOwnerInfo returns data.
        turntableContentView = super.findViewById(R.id.activity_coins_play_turntable_content_layout);
        this.CallBack = super.getIntent().getBooleanExtra("CallBack",false);
        bannerView = super.findViewById(R.id.activity_coins_play_svip_banner_view);
        this.baseUserInfo = super.getIntent().getParcelableExtra("baseUserInfo");
        gridView = super.findViewById(R.id.activity_coins_sale_pay_product_gv);
        coinsTv = super.findViewById(R.id.activity_coins_sale_pay_number_tv);
        this.entrance = super.getIntent().getStringExtra("entrance");
        // The banner adapter is built before showBannerView runs, so the visibility rules apply to
        // an already filled banner.
        initUpgradeBanner(bannerView,findUBannerInfos());
        turntableContentView.setScaleX(0.8f);
        turntableContentView.setScaleY(0.8f);
        clickHomeCoinsEvent();
        initTurntableView();
        showBannerView();
        // Runs last so that gridView and coinsTv exist when the presenter replies reach
        // findDataCallBack.
        initData();
    }

    private void initTurntableView() {
        UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
        // Spin and award queries run only for users whose state is 0 and who have the turntable
        // enabled in their attach info.
        if (userDetailInfo.getUserInfo().getState() == 0 && userDetailInfo.getAttachInfo().getTurntableEnable()) {
            // 查询是否有抽奖资格
            mPresenter.findTurntableOwnerInfo(false);
            // Caps the award prompt per day. The cache holds a map from a yyyyMMdd date to the
            // number of prompts shown that day. If today's count is already 3, the oldest-award
            // query is skipped. With a count of 2 the query still runs, and cachePrizeAlertCount
            // raises it to 3 when the prompt appears.
            String currentDate = Tools.getDateStr("yyyyMMdd");
            String countStr = Tools.getDataParam(Tools.getCacheKey("CoinsPrizeAlert"), "[]");
            Type type = new TypeToken<HashMap<String, Integer>>() { }.getType();
            Integer count = new Gson().<HashMap<String, Integer>>fromJson(countStr, type).get(currentDate);
            if (count != null && count >= 3) {
                return;
            }

            // 查询最早的奖品信息
            mPresenter.findOldestAwardInfo(true);
        }
    }

    /**
     * Each drawable id in the list becomes one banner page, with a circle indicator for paging.
     */
    private void initUpgradeBanner(Banner<Integer, UpgradeBannerAdapter2> bannerView, List<Integer> ubannerInfos) {
        bannerView.setAdapter(new UpgradeBannerAdapter2(ubannerInfos))
                .setIndicator(new CircleIndicator(App.mContext));
    }

    /**
     * Visibility rule: the banner is shown unless vipState is 2, but any non-null activity
     * recharge tag shows it even for vipState 2. Example: vipState 2 with tag 1 leaves the banner
     * visible.
     */
    private void showBannerView() {
        int vipState = AppUserManager.Instance().vipState();
        bannerView.setVisibility(vipState != 2 ? View.VISIBLE : View.GONE);
        if (AppUserManager.Instance().getUserDetailInfo().getAttachInfo().getActivityRechargeTag() != null) {
            bannerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Order matters for the banner. A recharge tag of 1 adds privilege_5 and a tag of 2 adds
     * privilege_4; other values add nothing. The two SVIP images are appended only when vipState
     * is not 2, so a VIP user without a tag gets an empty list.
     */
    private List<Integer> findUBannerInfos() {
        List<Integer> ubannerInfos = new ArrayList<>();
        UserAttachInfo userAttachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        if (userAttachInfo.getActivityRechargeTag() != null) {
            if (userAttachInfo.getActivityRechargeTag() == 1) {
                ubannerInfos.add(R.mipmap.coins_banner_privilege_5);
            }else if (userAttachInfo.getActivityRechargeTag() == 2) {
                ubannerInfos.add(R.mipmap.coins_banner_privilege_4);
            }
        }
        if (AppUserManager.Instance().vipState() != 2) {
            ubannerInfos.add(R.mipmap.bg_coins_svip_1);
            ubannerInfos.add(R.mipmap.bg_coins_svip_3);
        }
        return ubannerInfos;
    }

    /**
     * Also called after an ad reward is granted, which reloads the product list (refreshing the ad
     * counter) and the coin balance.
     */
    private void initData() {
        mPresenter.findProductInfos(true);
        String token = AppUserManager.Instance().getToken();
        mPresenter.findUserWholeInfo(token, false);
    }

    @Override
    protected void initListener() {
        turntableContentView.setOnClickListener(new BaseActivity.ClickListener());
        gridView.setOnItemClickListener(new BaseActivity.ClickItemListener());
        bannerView.setOnBannerListener(this);
        // The rewarded-video listener is set through a static call on RewardedVideoAd, not bound
        // to this view, so any ad closing while it is registered triggers a reward request.
        initAdListener();
    }

    private void clickLuckySpinPageEvent(String entrance) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("entrance", entrance);
        Tools.statisticsEvent("LuckySpin_Page", paramMap);
    }

    @Override
    protected void onDelayClick(View v) {
        // The tag holds the TurntableOwnerInfo stored by the findTurntableOwnerInfo reply. When it
        // reports awards, the spin page opens with pageType=2. The billing connection is closed
        // because the screen is being left; onResume reopens it on return.
        if (v.getId() == R.id.activity_coins_play_turntable_content_layout) {
            clickLuckySpinPageEvent("home_coins");
            TurntableOwnerInfo ownerInfo = (TurntableOwnerInfo) v.getTag();
            if (ownerInfo != null && ownerInfo.isHasAwards() == true) {
                Tools.startTurntableWebView(new WebInfo(UIHelper.getString(R.string.lab_lucky_spin), "https://www.app-host.example/activity/bloomer_mobile/trun?pageType=2"));
            }else {
                Tools.startTurntableWebView(new WebInfo(UIHelper.getString(R.string.lab_lucky_spin), "https://www.app-host.example/activity/bloomer_mobile/trun"));
            }
            endConnection();
        }
    }

    private void initAdListener() {
        RewardedVideoAd.setAdListener(new RewardedVideoListener() {

            // Time of the last reward request in ms; 0 lets the first close through. It belongs to
            // this listener instance, so each call to initAdListener starts a new throttle.
            private volatile long lastUploadTime = 0;

            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                UIHelper.log("onRewardedVideoAvailabilityChanged=广告是否可用:" + available);
            }

            @Override
            public void onRewardedVideoAdShowed(Scene scene) {
                UIHelper.log("onRewardedVideoAdShowed!");
            }

            @Override
            public void onRewardedVideoAdShowFailed(Scene scene, com.mitavio.sdk.utils.error.Error error) {
                UIHelper.log("onRewardedVideoAdShowFailed!");
            }

            @Override
            public void onRewardedVideoAdClicked(Scene scene) {
                UIHelper.log("onRewardedVideoAdClicked!");
            }

            @Override
            public void onRewardedVideoAdClosed(Scene scene) {
                // Throttles reward requests to one per 120000 ms. Example: closes at 0 s and at 90
                // s send one request, at 0 s; a later close at 130 s sends another. The lock is
                // the anonymous listener itself, which keeps the check and the update together.
                synchronized (this) {
                    long nowTime = System.currentTimeMillis();
                    if (nowTime - lastUploadTime >= 120 * 1000) {
                        lastUploadTime = nowTime;
                        mPresenter.adReceiveProduct(true);
                        UIHelper.log("onRewardedVideoAdClosed=广告关闭");
                    }
                }
            }

            @Override
            public void onRewardedVideoAdStarted(Scene scene) {
                UIHelper.log("onRewardedVideoAdStarted=广告开始!");
            }

            @Override
            public void onRewardedVideoAdEnded(Scene scene) {
                UIHelper.log("onRewardedVideoAdEnded=广告结束");
            }

            @Override
            public void onRewardedVideoAdRewarded(Scene scene) {
                UIHelper.log("onRewardedVideoAdRewarded=广告播放完成");
            }
        });
    }

    /**
     * Returns 0 when the ad product may be offered again: when the elapsed time since the stored
     * reward timestamp is 0 or less, or has reached downTime. Otherwise it returns the elapsed
     * time, not the remaining time. Example: a reward 60 s ago gives 60000, which is nonzero, so
     * showAd refuses.
     */
    private long getAdsReadyTime() {
        long lastAdsProductShowTime = Tools.getLongData(Tools.getCacheKey("lastAdsProductShowTime"));
        long readyTime = System.currentTimeMillis() - lastAdsProductShowTime;
        if (readyTime <= 0 || readyTime >= downTime) {
            return 0;
        }
        return readyTime;
    }

    /**
     * Three conditions must all pass: the cooldown is over, the "getcoins" placement is not
     * capped, and an ad is loaded. Any failure falls through to the toast.
     */
    private void showAd() {
        if (getAdsReadyTime() == 0) {
            if (!RewardedVideoAd.isSceneCapped("getcoins") && RewardedVideoAd.isReady()) {
                RewardedVideoAd.showAd("getcoins");
                return;
            }
        }
        UIHelper.showToast("VideoAd is not Available");
    }

    @Override
    public void onDelayItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Branches are tried in order. The ad product comes first. Then any free-flagged product,
        // then the "sub_1_m" subscription, which opens the VIP screen. A paid product goes to
        // billing only when some SKU details are loaded; otherwise a toast is shown.
        ProductOutInfo productOutInfo = (ProductOutInfo) parent.getItemAtPosition(position);
        if ("bloomer_coins_ads_10".equals(productOutInfo.getProductId())) {
            //每日完成次数没有上线，执行可点击判断
            View itemMaskView = v.findViewById(R.id.coins_sale_item_original_price_layout);
            // The ad item acts only while today's completions are below the total allowed and its
            // mask view is still enabled.
            if (productOutInfo.getCompleteCount() < productOutInfo.getTotalAdsCount() && itemMaskView.isEnabled()) {
                // On API 24 and above the first entry of the user's LocaleList is used; older
                // devices use the default Locale. Countries containing ID, IN or TR are sent to
                // HighLevelTaskActivity instead of a video.
                Locale locale = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? LocaleList.getDefault().get(0) : Locale.getDefault();
                String country = locale.getCountry();
                if (!StringUtils.isEmpty(country) && (country.contains("ID") || country.contains("IN") || country.contains("TR")) ) {
                    super.startActivity(new Intent(CoinsPlayActivity.this,HighLevelTaskActivity.class));
                } else {
                    showAd();
                }
            }
        } else if (productOutInfo.isFreeFlag()) {
            mPresenter.findFreeProduct(productOutInfo, true);
        } else if ("sub_1_m".equals(productOutInfo.getProductId())) {
            Tools.startPlayVipActivity(CoinsPlayActivity.this);
            endConnection();
        } else if (skuMaps.size() > 0) {
            onGooglePayment(productOutInfo);
        } else {
            UIHelper.showToast(R.string.lab_not_pay_info);
        }
    }

    /**
     * True when the user's charge level equals the argument. The billing failure path calls it
     * with 3 to choose the single payment dialog.
     */
    private boolean isShowThreePayment(int i) {
        return AppUserManager.Instance().getUserDetailInfo().getAttachInfo().getChargeLevel() == i;
    }

    /**
     * Reports the Home_Coins event. The profile fields are added only when a baseUserInfo extra
     * was passed: states 4 and 5 map to anchor, 1 to sockpuppet, and anything else to normal_user.
     * The entrance key is always put, even when null.
     */
    private void clickHomeCoinsEvent() {
        Map<String, Object> paramMap = new HashMap<>();

        if (this.baseUserInfo != null) {
            String object_identity;
            if (this.baseUserInfo.getState() == 4 || this.baseUserInfo.getState() == 5) {
                object_identity = "anchor";
            } else if (this.baseUserInfo.getState() == 1) {
                object_identity = "sockpuppet";
            }else {
                object_identity = "normal_user";
            }
            paramMap.put("object_identity", object_identity);
            paramMap.put("object_name", this.baseUserInfo.getNickName());
            paramMap.put("object_id", this.baseUserInfo.getUserId());
        }


        paramMap.put("entrance", entrance);
        Tools.statisticsEvent("Home_Coins", paramMap);
    }

    /**
     * Reported after the server confirms an order. The iap_type is consumable when the SKU id
     * contains "coins" and subscription otherwise. is_first_pay is read from chargeFlag before
     * this screen updates local user data.
     */
    private void clickRechargeSuccessEvent(String iap_id, long payment_amount, String currency,String orderId) {
        UserAttachInfo attachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("iap_id", iap_id);
        paramMap.put("iap_type", iap_id.contains("coins") ? "consumable" : "subscription");
        paramMap.put("payment_amount", decimalFormat(payment_amount));
        paramMap.put("entrance", entrance);
        paramMap.put("currency", currency);
        paramMap.put("payment_method", "google");
        paramMap.put("order_id",orderId);
        paramMap.put("is_first_pay", !attachInfo.isChargeFlag());
        Tools.statisticsEvent("Recharge_Success", paramMap);
    }

    /**
     * Same fields as Recharge_Success plus primary_source. It is sent just before the billing flow
     * launches, with the newly created orderId.
     */
    private void clickGenerateOrdersEvent(String iap_id, long payment_amount, String currency, String orderId) {
        UserAttachInfo attachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("iap_id", iap_id);
        paramMap.put("iap_type", iap_id.contains("coins") ? "consumable" : "subscription");
        paramMap.put("payment_amount", decimalFormat(payment_amount));
        paramMap.put("entrance", entrance);
        paramMap.put("currency", currency);
        paramMap.put("payment_method", "google");
        paramMap.put("order_id", orderId);
        paramMap.put("primary_source", "home_coins");
        paramMap.put("is_first_pay", !attachInfo.isChargeFlag());
        Tools.statisticsEvent("Generate_Orders", paramMap);
    }

    /**
     * Rounds half-up to two decimals through BigDecimal. Example: 2.346 becomes 2.35, and a whole
     * value such as 990000 comes back as 990000.0.
     */
    private double decimalFormat(double payment_amount) {
        return new BigDecimal(payment_amount).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private void onGooglePayment(ProductOutInfo productOutInfo) {
        this.productOutInfo = productOutInfo;
        SkuDetails skuDetails = skuMaps.get(productOutInfo.getProductId());
        if (skuDetails != null) {
            try {
                this.orderId = UUID.randomUUID().toString();
                clickGenerateOrdersEvent(skuDetails.getSku(), skuDetails.getPriceAmountMicros(),skuDetails.getPriceCurrencyCode(),orderId);
                String userId = AppUserManager.Instance().getUserId();
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setObfuscatedAccountId(userId)
                        .setSkuDetails(skuDetails)
                        .build();
                BillingResult billingResult = billingClient.launchBillingFlow(CoinsPlayActivity.this, billingFlowParams);
                // When the product is already owned, the flow cannot start; owned in-app items are
                // consumed so the same product can be bought again.
                if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    queryAndConsumePurchase();
                }
            } catch (Exception e) {
                UIHelper.log("唤起google play失败.");
            }
        } else {
            UIHelper.showToast(R.string.lab_not_pay_info);
        }
    }

    /**
     * Adds one to today's prompt count and writes the whole map back, keeping earlier dates.
     * Example: no entry today gives 1; an entry of 2 becomes 3, which blocks further prompts today
     * in initTurntableView.
     */
    private void cachePrizeAlertCount() {
        String currentDate = Tools.getDateStr("yyyyMMdd");
        String cacheKey = Tools.getCacheKey("CoinsPrizeAlert");
        String countStr = Tools.getDataParam(cacheKey, "[]");
        Type type = new TypeToken<HashMap<String, Integer>>() { }.getType();
        HashMap<String, Integer> countMap = new Gson().fromJson(countStr, type);
        Integer count = countMap.get(currentDate);
        count = count != null ? count + 1 : 1;
        countMap.put(currentDate, count);
        Tools.updateDataSp(cacheKey, new Gson().toJson(countMap));
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // Counts the prompt before showing it, so the daily cap applies even if the dialog is
        // later dismissed. The dialog cannot be cancelled, and it is committed allowing state loss
        // because the reply may arrive after the activity state was saved.
        if ("findOldestAwardInfo".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200 && !StringUtils.isEmpty(result.getData())) {
                cachePrizeAlertCount();
                AwardInfo awardInfo = new Gson().fromJson(result.getData(), AwardInfo.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("awardInfo", awardInfo);
                AlertLotteryDialog1 lotteryDialog = new AlertLotteryDialog1();
                lotteryDialog.setArguments(bundle);
                lotteryDialog.setCancelable(false);
                FragmentManager fragmentManager = super.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(lotteryDialog, "lotteryDialog");
                fragmentTransaction.commitAllowingStateLoss();
                endConnection();
            }
            return;
        }
        // Title rules: no awards and zero spins hides the title. Any spins show title1, which
        // takes precedence over having awards. Awards alone show title2. The info is kept as the
        // view's tag for onDelayClick, backOperate and showLotteryDialog2.
        if ("findTurntableOwnerInfo".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200 && !StringUtils.isEmpty(result.getData())) {
                TurntableOwnerInfo ownerInfo = new Gson().fromJson(result.getData(), TurntableOwnerInfo.class);
                TextView titleTv = super.findViewById(R.id.activity_coins_play_turntable_title_tv);
                if (! ownerInfo.isHasAwards() && ownerInfo.getLotteryNum() == 0) {
                    titleTv.setVisibility(View.GONE);
                }else if (ownerInfo.getLotteryNum() > 0) {
                    titleTv.setText(R.string.lab_lottery_title1);
                }else if (ownerInfo.isHasAwards()) {
                    titleTv.setText(R.string.lab_lottery_title2);
                }
                turntableContentView.setTag(ownerInfo);
                turntableContentView.setVisibility(View.VISIBLE);
                View imageView = super.findViewById(R.id.activity_coins_play_turntable_rotate_iv);
                imageView.startAnimation(AnimationUtils.loadAnimation(this,R.anim.anim_turntable));
            }
            return;
        }
        // Finds the ad product in the current grid only to show its coin amount in the toast. It
        // then stores the reward time, which starts the 180000 ms cooldown read by
        // getAdsReadyTime, and reloads products and balance.
        if ("adReceiveProduct".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                CoinsProductAdapter adapter = (CoinsProductAdapter) gridView.getAdapter();
                List<ProductOutInfo> productOutInfos = adapter.getObjects();
                ProductOutInfo adsOutInfo = null;
                for (ProductOutInfo productOutInfo : productOutInfos) {
                    if ("bloomer_coins_ads_10".equals(productOutInfo.getProductId())) {
                        adsOutInfo = productOutInfo;
                        break;
                    }
                }
                if (adsOutInfo != null) {
                    UIHelper.showToast("+" + adsOutInfo.getCoins() + "coins");
                }
                Tools.updateDataSp(Tools.getCacheKey("lastAdsProductShowTime"), String.valueOf(System.currentTimeMillis()));
                initData();
            }else {
                UIHelper.showToast(result, R.string.network_request_failed);
            }
            return;
        }

        if ("findUserWholeInfo".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200 && !StringUtils.isEmpty(result.getData())) {
                UserDetailInfo userDetailInfo = new Gson().fromJson(result.getData(), UserDetailInfo.class);
                // A reply without a user id is ignored, so the cached user is never replaced by an
                // empty one. The info is stored together with obj's string form.
                if (userDetailInfo != null && !StringUtils.isEmpty(userDetailInfo.getUserInfo().getUserId())) {
                    coinsTv.setText(String.valueOf(userDetailInfo.getAttachInfo().getCoins()));
                    AppUserManager.Instance().setAppUserInfo(userDetailInfo, obj.toString());
                }
            }
            return;
        }

        // Prices come from skuMaps, which may still be empty here; searchAvailableCommodities
        // fills them in later on the same objects. The first "sub_1_m" entry is removed. The break
        // is required, because removing from a list during a for-each and then continuing would
        // throw ConcurrentModificationException.
        if ("findProductInfos".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                Type type = new TypeToken<List<ProductOutInfo>>() { }.getType();
                List<ProductOutInfo> productOutInfos = new Gson().fromJson(result.getData(), type);
                productOutInfos = getFillingPriceProductOutInfos(productOutInfos);
                for (ProductOutInfo productOutInfo : productOutInfos) {
                    if ("sub_1_m".equals(productOutInfo.getProductId())) {
                        productOutInfos.remove(productOutInfo);
                        break;
                    }
                }
                gridView.setAdapter(new CoinsProductAdapter(this, productOutInfos));
            }
            return;
        }

        // obj is the product passed to findFreeProduct. The "bloomer_coins_3000" product also
        // refreshes the buy-point product in AppUserManager. Coins are added to the locally cached
        // balance and the screen closes.
        if ("findFreeProduct".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                ProductOutInfo productOutInfo = (ProductOutInfo) obj;
                if ("bloomer_coins_3000".equals(productOutInfo.getProductId())) {
                    AppUserManager.Instance().refreshBuyPointProduct();
                }

                UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
                UserAttachInfo userAttachInfo = userDetailInfo.getAttachInfo();
                userAttachInfo.setCoins(userAttachInfo.getCoins() + productOutInfo.getCoins());
                AppUserManager.Instance().setUserDetailInfo(userDetailInfo);
                UIHelper.showToast(R.string.lab_success);
                super.finish();
            }else {
                UIHelper.showToast(result, R.string.network_request_failed);
            }
            return;
        }

        // A "true" reply means the server accepted the purchase. It logs Recharge_Success, clears
        // the limited-sale gift flag for first-charge products and adds the coins locally.
        // Products whose id contains "_vip_" set vipState to 2. A reply other than "true" just
        // closes the screen.
        if ("coinsOrderCheck".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
               if ("true".equalsIgnoreCase(result.getData())) {
                   // Depends on the productOutInfo field and its SKU entry set by onGooglePayment
                   // for this same order.
                   SkuDetails skuDetails = (SkuDetails) skuMaps.get(productOutInfo.getProductId());
                   clickRechargeSuccessEvent(skuDetails.getSku(), skuDetails.getPriceAmountMicros(),skuDetails.getPriceCurrencyCode(),orderId);
                   if (productOutInfo.isFirstChargeFlag()) {
                       Tools.updateDataSp(Tools.getCacheKey("showLimitSaleGiftPack"), "false");
                   }
                   UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
                   UserAttachInfo userAttachInfo = userDetailInfo.getAttachInfo();
                   BaseUserInfo baseUserInfo = userDetailInfo.getUserInfo();
                   userAttachInfo.setCoins(userAttachInfo.getCoins() + productOutInfo.getCoins());
                   if (productOutInfo.getProductId().contains("_vip_")) {
                       baseUserInfo.setVipState(2);
                   }
                   AppUserManager.Instance().setUserDetailInfo(userDetailInfo);
                   goldAppsFlyerStatistics(obj.toString());
                   UIHelper.showToast(R.string.lab_success);
                   showLotteryDialog1();
               }else {
                   super.finish();
               }
            }else {
                // On a network or server failure the dialog cannot be dismissed, so the only way
                // out is retrying the check. The retry sends the same purchase JSON with whatever
                // orderId is current at click time.
                AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
                dialog.setMessage(R.string.network_request_failed);
                dialog.setCancelable(false);
                dialog.setPositiveButton(R.string.lab_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.coinsOrderCheck(obj.toString(), orderId,true);
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Shown after a successful recharge. Its confirm button finishes the activity, and the billing
     * connection is closed immediately.
     */
    private void showLotteryDialog1() {
        TurntableOwnerInfo ownerInfo = new TurntableOwnerInfo(10);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ownerInfo", ownerInfo);
        bundle.putString("eventName", "Recharge_Success_Luckyspin_Guide_Interactiv");
        AlertLotteryDialog lotteryDialog = new AlertLotteryDialog();
        lotteryDialog.setOnButtonClickListener(new AlertLotteryDialog.OnButtonClickListener() {
            @Override
            public void onConfirmClick() {
                finish();
            }
        });
        lotteryDialog.setArguments(bundle);
        lotteryDialog.setCancelable(false);
        FragmentManager fragmentManager = super.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(lotteryDialog, "lotteryDialog");
        fragmentTransaction.commitAllowingStateLoss();
        endConnection();
    }

    /**
     * Runs only when the library's ALLOW_APPSFLYER build flag is set. The purchase JSON is parsed
     * just to get its product id.
     */
    private void goldAppsFlyerStatistics(String skuJsonObject) {
        if (com.s.video.library.BuildConfig.ALLOW_APPSFLYER) {
            OrderSubInfo orderSubInfo = new Gson().fromJson(skuJsonObject, OrderSubInfo.class);
            Tools.statisticsEvent(getHashMap(orderSubInfo));
        }
    }

    /**
     * Revenue converts price micros to currency units: 4990000 micros becomes 4.99f. The method
     * needs the product's SKU to be present in skuMaps.
     */
    private Map<String, Object> getHashMap(OrderSubInfo orderSubInfo) {
        SkuDetails skuDetails = (SkuDetails) skuMaps.get(orderSubInfo.getProductId());

        float buyMoney = skuDetails.getPriceAmountMicros() * 1.0f / 1000000;
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("af_revenue", buyMoney);
        parameters.put("af_content_id", orderSubInfo.getProductId());
        parameters.put("af_content_type", "inapp");
        parameters.put("af_currency", skuDetails.getPriceCurrencyCode());
        return parameters;
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    /**
     * Builds a new client only when none exists or the current one is neither connected nor
     * connecting, so repeated onResume calls do not open parallel connections.
     */
    private void startPayService() {
        if (billingClient == null || (billingClient.getConnectionState() != BillingClient.ConnectionState.CONNECTED && billingClient.getConnectionState() != BillingClient.ConnectionState.CONNECTING)) {
            billingClient = BillingClient.newBuilder(CoinsPlayActivity.this)
                    .setListener(new MyPurchasesUpdatedListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                            // On OK, only purchases in the PURCHASED state are handled, so pending
                            // ones are left alone. An unacknowledged purchase is acknowledged
                            // first, and that callback then consumes it and checks the order. An
                            // already acknowledged one is consumed and checked directly.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                                for (Purchase purchase : purchases) {
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        if (!purchase.isAcknowledged()) {
                                            acknowledgePurchase(purchase);
                                        }else {
                                            consumePurchase(purchase.getPurchaseToken());
                                            mPresenter.coinsOrderCheck(purchase.getOriginalJson(),orderId,true);
                                        }
                                    }
                                }

                            }else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                                UIHelper.showToast(R.string.lab_play_cancel);
                                showLotteryDialog2();
                            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                queryAndConsumePurchase();
                            }else {
                                // Fallback order: a country check on the locale first offers
                                // PaypalTypeDialog. Otherwise a charge level of 3 offers
                                // SinglePaymentDialog with the pending product. Otherwise a
                                // failure toast and the prize dialog appear. Both dialog paths
                                // close the billing connection.
                                Locale locale = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? LocaleList.getDefault().get(0) : Locale.getDefault();
                                String country = locale.getCountry();
                                if ("rEG".contains(country) || "rES".contains(country)) {
                                    PaypalTypeDialog paypalTypeDialog = new PaypalTypeDialog();
                                    FragmentManager fragmentManager = getSupportFragmentManager();
                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                    fragmentTransaction.add(paypalTypeDialog, "paypalTypeDialog");
                                    fragmentTransaction.commitAllowingStateLoss();
                                    CoinsPlayActivity.this.endConnection();
                                }else if (isShowThreePayment(3)) {
                                    SinglePaymentDialog singlePaymentDialog = new SinglePaymentDialog();
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("productOutInfo", CoinsPlayActivity.this.productOutInfo);
                                    singlePaymentDialog.setArguments(bundle);
                                    FragmentManager fragmentManager = getSupportFragmentManager();
                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                    fragmentTransaction.add(singlePaymentDialog, "singlePaymentDialog");
                                    fragmentTransaction.commitAllowingStateLoss();
                                    CoinsPlayActivity.this.endConnection();
                                }else {
                                    UIHelper.showToast(R.string.lab_play_failed);
                                    showLotteryDialog2();
                                }
                            }
                        }
                    }))
                    .enablePendingPurchases().build();
            // SKU details are requested only after setup reports OK. A disconnect shows a toast
            // and does not retry here; the next onResume tries again.
            billingClient.startConnection(new MyBillingClientStateListener(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        searchAvailableCommodities();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    UIHelper.showToast(R.string.failed_google_service);
                }
            }));
        }
    }

    /**
     * SKU ids come from a comma-separated string resource and are queried as in-app products.
     */
    private void searchAvailableCommodities() {
        String[] split = UIHelper.getString(R.string.coins_play_inapp).split(",");
        List<String> skuList = new ArrayList<>(Arrays.asList(split));

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), new MySkuDetailsResponseListener(new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        skuMaps.put(skuDetails.getSku(), skuDetails);
                    }

                    // Reply handling: when the grid already has products, their prices are updated
                    // in place and the adapter is refreshed. When the grid is empty, the later
                    // findProductInfos reply fills in the prices itself.
                    CoinsProductAdapter adapter = (CoinsProductAdapter) gridView.getAdapter();
                    if (adapter != null) {
                        getFillingPriceProductOutInfos(adapter.getObjects());
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }));
    }

    /**
     * Changes the given objects in place and returns the same list. Products with no matching SKU
     * keep their existing price.
     */
    private List<ProductOutInfo> getFillingPriceProductOutInfos(List<ProductOutInfo> productOutInfos) {
        for (ProductOutInfo productOutInfo : productOutInfos) {
            SkuDetails skuDetails = (SkuDetails) skuMaps.get(productOutInfo.getProductId());
            if (skuDetails != null) {
                productOutInfo.setOriginalPrice(skuDetails.getPrice());
            }
        }
        return productOutInfos;
    }

    /**
     * Clears owned in-app purchases by rebuilding each history record as a Purchase from its JSON
     * and signature, then acknowledging or consuming it. Only the acknowledge path goes on to
     * coinsOrderCheck. Each record has its own try, so one that fails to parse does not stop the
     * rest.
     */
    private void queryAndConsumePurchase() {
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new MyPurchaseHistoryResponseListener(new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult httpRsp, List<PurchaseHistoryRecord> purchases) {
                if (httpRsp.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (PurchaseHistoryRecord purchaseHistoryRecord : purchases) {
                        try {
                            Purchase purchase = new Purchase(purchaseHistoryRecord.getOriginalJson(), purchaseHistoryRecord.getSignature());
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                if (!purchase.isAcknowledged()) {
                                    acknowledgePurchase(purchase);
                                }else {
                                    consumePurchase(purchase.getPurchaseToken());
                                }
                            }
                        } catch (Exception e) {
                            UIHelper.log(e.getMessage());
                        }
                    }
                }
            }
        }));
    }

    /**
     * Success is only logged. Any other response shows the service failure toast, and the purchase
     * is left unconsumed.
     */
    private void consumePurchase(String purchaseToken) {
        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        builder.setPurchaseToken(purchaseToken);
        billingClient.consumeAsync(builder.build(), new MyConsumeResponseListener(new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    UIHelper.log("商品被成功消耗，购买流程走完。");
                } else {
                    UIHelper.showToast(R.string.failed_google_service);
                }
            }
        }));
    }

    /**
     * Only after the acknowledge returns OK is the purchase consumed and the order sent to the
     * server with the current orderId. On other responses nothing further happens.
     */
    private void acknowledgePurchase(final Purchase purchase) {

        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    consumePurchase(purchase.getPurchaseToken());
                    mPresenter.coinsOrderCheck(purchase.getOriginalJson(),orderId,true);
                }
            }
        };

        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new MyAcknowledgePurchaseResponseListener(acknowledgePurchaseResponseListener));
    }

    @Override
    protected void onDestroy() {
        endConnection();
        super.onDestroy();
    }

    /**
     * Skips a client that is already closed. Setting the field to null is what makes
     * startPayService build a new client on the next onResume.
     */
    private void endConnection() {
        if (billingClient != null && billingClient.getConnectionState() != BillingClient.ConnectionState.CLOSED) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    @Override
    protected void onResume() {
        // Re-establishes billing every time the screen returns, since many exits from this screen
        // call endConnection.
        startPayService();
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        backOperate();
    }

    @Override
    public void backOperate() {
        // When spin info exists, the back action shows a prize reminder instead of leaving, and
        // only its confirm button runs the callback and finishes. Without spin info the screen
        // closes at once with RESULT_OK.
        TurntableOwnerInfo ownerInfo = (TurntableOwnerInfo) turntableContentView.getTag();
        if (ownerInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("ownerInfo", ownerInfo);
            bundle.putString("eventName", "Home_Coins_Return_Guide_Interactiv");
            AlertLotteryDialog lotteryDialog = new AlertLotteryDialog();
            lotteryDialog.setOnButtonClickListener(new AlertLotteryDialog.OnButtonClickListener() {
                @Override
                public void onConfirmClick() {
                    CoinsPlayActivity.this.callBackResultOperate();
                    finish();
                }
            });
            lotteryDialog.setArguments(bundle);
            lotteryDialog.setCancelable(false);
            FragmentManager fragmentManager = super.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(lotteryDialog, "lotteryDialog");
            fragmentTransaction.commitAllowingStateLoss();
            endConnection();
        }else {
            this.callBackResultOperate();
            super.setResult(Activity.RESULT_OK);
            super.finish();
        }
    }

    /**
     * When CallBack is set, waits 2000 ms and then opens a deep link with the "bloomer" scheme,
     * the process name as host and path PushCall/params. The query carries baseUserInfo's id,
     * avatar, nickname, age, gender and country, so baseUserInfo must have been passed in whenever
     * CallBack is true.
     */
    private void callBackResultOperate() {
        if (CallBack) {
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Uri.Builder builder = Uri.parse("bloomer://" + App.mContext.getApplicationInfo().processName).buildUpon();
                    Uri uri = builder.appendPath("PushCall").appendPath("params".toLowerCase(Locale.US))
                            .appendQueryParameter("userId", baseUserInfo.getUserId())
                            .appendQueryParameter("avatarUrl", baseUserInfo.getAvatar())
                            .appendQueryParameter("nickName", baseUserInfo.getNickName())
                            .appendQueryParameter("age", String.valueOf(baseUserInfo.getAge()))
                            .appendQueryParameter("gender", String.valueOf(baseUserInfo.getGender()))
                            .appendQueryParameter("countryName", baseUserInfo.getCountryName())
                            .build();
                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                    CoinsPlayActivity.this.startActivity(intent);
                }
            }, 2000);

        }
    }

    /**
     * Shown after a cancelled or failed payment, only when the spin info reports awards; otherwise
     * nothing happens.
     */
    private void showLotteryDialog2() {
        TurntableOwnerInfo ownerInfo = (TurntableOwnerInfo) turntableContentView.getTag();
        if (ownerInfo != null && ownerInfo.isHasAwards()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("hasAwardsFlag", true);
            bundle.putSerializable("ownerInfo", ownerInfo);
            bundle.putString("eventName", "Payment_Fail_Prize_Guide_Interactiv");
            AlertLotteryDialog lotteryDialog = new AlertLotteryDialog();
            lotteryDialog.setArguments(bundle);
            lotteryDialog.setCancelable(false);
            FragmentManager fragmentManager = super.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(lotteryDialog, "lotteryDialog");
            fragmentTransaction.commitAllowingStateLoss();
            endConnection();
        }
    }

    /**
     * The two privilege banners open the privilege web page and log a click event. Every other
     * banner opens the VIP screen. Either way the screen is being left, so billing is closed.
     */
    @Override
    public void OnBannerClick(Integer bannerResId, int position) {
        if (bannerResId != R.mipmap.coins_banner_privilege_5 && bannerResId != R.mipmap.coins_banner_privilege_4) {
            Tools.startPlayVipActivity(CoinsPlayActivity.this);
        }else {
            WebInfo webInfo = new WebInfo(UIHelper.getString(R.string.lab_privilege_activity), "https://www.app-host.example/activity/bloomer_mobile/privilege");
            priBuyerEvent("click_recharge_banner");
            Tools.startTurntableWebView(webInfo);
        }
        this.endConnection();
    }

    /**
     * Logs new_pri_event_buyer with the given entrance string.
     */
    private void priBuyerEvent(String entrance) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("entrance", entrance);
        Tools.statisticsEvent("new_pri_event_buyer", paramMap);
    }
}
