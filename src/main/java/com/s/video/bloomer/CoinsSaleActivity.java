/*
 * Sells one coin product from a full-size dialog-style screen through Google Play Billing.
 * onMyCreate builds and connects the billing client, and once setup succeeds the product details
 * are loaded into skuMaps. initViews fills the views from the "productOutInfo" extra and may start
 * a countdown that closes the screen. The buy button launches the billing flow. Each purchase
 * update is acknowledged, consumed and checked with the server through the presenter's
 * coinsOrderCheck. That result returns in findDataCallBack, which adds the coins to the local user
 * and closes the screen; orderId is shared between the click and that check.
 */
package com.s.video.bloomer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.s.video.entity.OrderSubInfo;
import com.s.video.entity.ProductOutInfo;
import com.s.video.event.RefreshProductEvent;
import com.s.video.library.activity.BaseMvpActivity;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.Result;
import com.s.video.library.entity.UserAttachInfo;
import com.s.video.library.entity.UserDetailInfo;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.manager.EventBusManager;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CoinsSaleActivity extends BaseMvpActivity<IBaseView, UserPresenter> implements IBaseView {

    /**
     * Product details keyed by SKU id. They are filled asynchronously after billing setup, so the
     * map stays empty until the query returns OK, and a buy click before then closes the screen
     * with a toast.
     */
    private HashMap<String, SkuDetails> skuMaps = new HashMap<>();

    private BillingClient billingClient;

    private ProductOutInfo productOutInfo;

    private CountDownTimer countDownTimer;

    /**
     * A new random id is set on each buy click and reused for analytics and every server check. A
     * purchase update that arrives without a click in this screen is checked with a null id.
     */
    private String orderId = null;

    private View emptyView;

    @Override
    protected void onCreate(Bundle states) {
        // The content-transition feature and the slide transitions are set before super.onCreate,
        // because a window feature must be requested before any content is added to the window.
        super.getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        super.getWindow().setEnterTransition(new Slide());
        super.getWindow().setExitTransition(new Slide());
        super.onCreate(states);
        setStatusBarStyle(true);
    }

    private void activityDialogStyle() {
        // The window fills the screen and does not close on outside touches, so only the empty
        // view, the countdown or the billing result can close it.
        super.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        super.getWindow().setGravity(Gravity.CENTER);
        setFinishOnTouchOutside(false);
    }

    @Override
    protected boolean onMyCreate(Bundle states) {
        super.setContentView(R.layout.activity_coins_sale);
        activityDialogStyle();
        // Billing starts while the screen is being built, so the product details can load before
        // the user reaches the buy button.
        startPayService();
        return true;
    }

    @Override
    protected void initViews() {

        // When this extra is absent, no price or coin text is filled and the buy button gets no
        // listener; only the empty view and the countdown stay active.
        productOutInfo = super.getIntent().getParcelableExtra("productOutInfo");

        final TextView downTimeTv = super.findViewById(R.id.activity_coins_sale_down_time_tv);

        // The countdown length is in seconds, and 0 (the default) means no countdown is shown or
        // run.
        int downTime = getIntent().getIntExtra("downTime", 0);

        View contentLayout = super.findViewById(R.id.activity_coins_sale_content_layout);
        View moneyLayout = super.findViewById(R.id.activity_coins_sale_money_layout);
        emptyView = super.findViewById(R.id.activity_coins_sale_empty_view);

        downTimeTv.setVisibility(downTime > 0 ? View.VISIBLE : View.INVISIBLE);

        ImageView topIv = super.findViewById(R.id.activity_coins_sale_top_iv);
        View titleTv = findViewById(R.id.activity_coins_sale_title_tv);

        topIv.setVisibility(downTime > 0 ? View.GONE : View.VISIBLE);

        downTimeTv.setText(String.valueOf(downTime));

        //首充状态
        if (productOutInfo != null) {

            if (productOutInfo.isFirstChargeFlag()) {
                // For a first charge the background is looked up by a name built from the dialog
                // type. For example, type 2 with no countdown gives "new_videocall_bg2", and with
                // a countdown it gives "new_videocall_countdown_bg2".
                contentLayout.setBackgroundResource(downTime == 0 ? Tools.getResourceMipmapIDByName("new_videocall_bg" + productOutInfo.getChargeDialogType()) : Tools.getResourceMipmapIDByName("new_videocall_countdown_bg" + productOutInfo.getChargeDialogType()));
            } else {
                contentLayout.setBackgroundResource(R.mipmap.videocall_coinsmarket_bg1);
            }

            // The top image shows only for a repeat buyer with no countdown. In every other case
            // it is set INVISIBLE, which overrides the GONE set above when a countdown runs.
            if (!productOutInfo.isFirstChargeFlag() && downTime == 0) {
                topIv.setImageResource(R.mipmap.old_videocall_coinsmarket_topimg);
            } else {
                topIv.setVisibility(View.INVISIBLE);
            }

            // 首充直接过滤掉折扣标记
            moneyLayout.setVisibility(productOutInfo.isFirstChargeFlag() ? View.INVISIBLE : View.VISIBLE);
            titleTv.setVisibility(productOutInfo.isFirstChargeFlag() ? View.INVISIBLE : View.VISIBLE);


            Button getCoinsBt = super.findViewById(R.id.activity_coins_sale_get_coins_bt);
            getCoinsBt.setText(productOutInfo.getOriginalPrice());

            TextView partPriceTv = super.findViewById(R.id.activity_coins_sale_original_tv);
            TextView completePriceTv = super.findViewById(R.id.activity_coins_sale_discount_tv);
            TextView coinsTv = super.findViewById(R.id.activity_coins_sale_coins_tv);

            partPriceTv.getPaint().setAntiAlias(true);//抗锯齿
            partPriceTv.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线并加清晰
            // The struck-through original price is styled but always hidden, so only the discount
            // price text shows the amount.
            partPriceTv.setVisibility(View.INVISIBLE);
            completePriceTv.setText(productOutInfo.getOriginalPrice());
            coinsTv.setText(String.valueOf(productOutInfo.getCoins()));
            getCoinsBt.setOnClickListener(new ClickListener());
        }

        if (downTime > 0) {

            final int instantTimeUnit = 1000;

            // The total time is in milliseconds with one tick per second; for example, downTime 10
            // gives 10000 ms with ticks every 1000 ms.
            countDownTimer = new CountDownTimer(downTime * instantTimeUnit, instantTimeUnit) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Rounding up keeps the label from showing 0 while time remains. For example,
                    // 8999 ms left shows 9, not 8.
                    int time = (int) Math.ceil((float) millisUntilFinished / instantTimeUnit);
                    downTimeTv.setText(String.valueOf(time));
                }

                @Override
                public void onFinish() {
                    // Runs only if the timer was not cancelled; a buy click or onDestroy cancels
                    // it first through releaseDownTimer.
                    finish();
                }
            }.start();
        }
    }

    @Override
    protected void initListener() {
        emptyView.setOnClickListener(new ClickListener());
    }

    /**
     * 充值成功埋点
     */
    private void clickRechargeSuccessEvent(String productId, long value, String priceCurrencyCode, String orderId) {
        // is_first_pay is the inverse of the stored charge flag, read from the cached user at the
        // moment the event is sent.
        UserAttachInfo user = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        Map<String, Object> rechargeResultMap = new HashMap<>();
        rechargeResultMap.put("iap_id", productId);
        // Products whose id contains "coins" are reported as consumable, and every other id as a
        // subscription.
        rechargeResultMap.put("iap_type", (productId.contains("coins") ? "consumable" : "subscription"));
        // The amount passed in is the price in micros, widened to double and rounded to two
        // places. For example, 990000 is reported as 990000.0.
        rechargeResultMap.put("payment_amount", decimalFormat(value));
        rechargeResultMap.put("entrance", "other");
        rechargeResultMap.put("currency", priceCurrencyCode);
        rechargeResultMap.put("payment_method", "google");
        rechargeResultMap.put("order_id", orderId);
        rechargeResultMap.put("is_first_pay", !user.isChargeFlag());
        //参数是否首充
        Tools.statisticsEvent("Recharge_Success", rechargeResultMap);
    }

    /**
     * 生成订单埋点
     */
    private void clickGenerateOrdersEvent(String productId, long value, String priceCurrencyCode, String orderId) {
        // Same fields as the success event, but sent when the billing flow is about to launch.
        UserAttachInfo user = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        Map<String, Object> generateOrdersMap = new HashMap<>();
        generateOrdersMap.put("iap_id", productId);
        generateOrdersMap.put("iap_type", (productId.contains("coins") ? "consumable" : "subscription"));
        generateOrdersMap.put("payment_amount", decimalFormat(value));
        generateOrdersMap.put("entrance", "other");
        generateOrdersMap.put("currency", priceCurrencyCode);
        generateOrdersMap.put("payment_method", "google");
        generateOrdersMap.put("order_id", orderId);
        generateOrdersMap.put("is_first_pay", !user.isChargeFlag());
        //参数是否首充
        Tools.statisticsEvent("Generate_Orders", generateOrdersMap);
    }

    private double decimalFormat(double number) {
        // The BigDecimal takes the exact binary value of the double before HALF_UP rounding to two
        // places. For example, 1.005 is stored as 1.00499… and so rounds to 1.0.
        BigDecimal bd = new BigDecimal(number);
        //保留2位
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }

    /**
     * 通话互动-生成订单
     */
    private void clickCallInteractiveEvent() {
        Map<String, Object> callIndicatorMap = new HashMap<>();
        callIndicatorMap.put("action", "generate_orders");
        // The call context comes from optional extras. "entrance" is added only when callPath was
        // supplied, and room_id only when it is non-empty.
        boolean status = super.getIntent().getBooleanExtra("callStatus", false);
        callIndicatorMap.put("status", status);
        int path = super.getIntent().getIntExtra("callPath", -1);
        if (path != -1) {
            String entrance = Tools.getEntrance(path);
            callIndicatorMap.put("entrance", entrance);
        }
        String roomId = super.getIntent().getStringExtra("roomId");
        if (!StringUtils.isEmpty(roomId)) {
            callIndicatorMap.put("room_id", roomId);
        }

        Tools.statisticsEvent("Calling_Interactive", callIndicatorMap);
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.activity_coins_sale_empty_view) {
            super.finish();
        } else if (view.getId() == R.id.activity_coins_sale_get_coins_bt) {
            // The countdown is cancelled before the Play flow opens, so the timer cannot close the
            // screen while the user is paying.
            releaseDownTimer();
            if (productOutInfo != null) {
                // An empty map means the product query has not returned OK, and a missing key
                // means the shown product was not among the queried ids. Both cases close the
                // screen with the same toast.
                if (skuMaps.size() > 0) {
                    SkuDetails details = skuMaps.get(productOutInfo.getProductId());
                    if (details != null) {
                        try {
                            clickCallInteractiveEvent();
                            orderId = UUID.randomUUID().toString();
                            clickGenerateOrdersEvent(details.getSku(), details.getPriceAmountMicros(), details.getPriceCurrencyCode(), orderId);
                            String accountId = AppUserManager.Instance().getUserId();
                            BillingFlowParams build = BillingFlowParams.newBuilder()
                                    .setObfuscatedAccountId(accountId)
                                    .setSkuDetails(details).build();
                            // Only ITEM_ALREADY_OWNED is handled from the returned result. Other
                            // outcomes reach onPurchasesUpdated, including ITEM_ALREADY_OWNED, so
                            // that case can be handled twice.
                            BillingResult result = billingClient.launchBillingFlow(this, build);
                            if (result != null) {
                                if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                    queryAndConsumePurchase();
                                }
                            }
                        } catch (Exception e) {
                            // A failure here is only logged, and the screen stays open with the
                            // timer already cancelled.
                            UIHelper.log("唤起google play失败.");
                        }
                    } else {
                        UIHelper.showToast(R.string.lab_not_pay_info);
                        super.finish();
                    }
                } else {
                    UIHelper.showToast(R.string.lab_not_pay_info);
                    super.finish();
                }
            }
        }
    }

    private void releaseDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void findDataCallBack(Result result, final Object data) {
        // Only the order-check result is handled; other presenter tags are ignored.
        if ("coinsOrderCheck".equals(result.getTag())) {
            // The server answers with the string "true" when the order is accepted. Any other
            // value opens a retry dialog.
            if ("true".equalsIgnoreCase(result.getData())) {
                // The details are looked up by the shown product's id, which assumes this id was
                // loaded before the purchase.
                SkuDetails details = skuMaps.get(productOutInfo.getProductId());
                clickRechargeSuccessEvent(details.getSku(), details.getPriceAmountMicros(), details.getPriceCurrencyCode(), orderId);
                EventBusManager.Instance().post(new RefreshProductEvent());

                //处理金币与会员信息并保存到本地用户信息
                UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
                UserAttachInfo user = userDetailInfo.getAttachInfo();
                BaseUserInfo userInfo = userDetailInfo.getUserInfo();
                // Coins are added to the cached user before it is saved again. For example, 100
                // held plus a 500-coin product gives 600.
                user.setCoins(user.getCoins() + productOutInfo.getCoins());
                // A product id containing "_vip_" also sets VIP state 2 on the cached user.
                if (productOutInfo.getProductId().contains("_vip_")) {
                    userInfo.setVipState(2);
                }
                AppUserManager.Instance().setUserDetailInfo(userDetailInfo);
                // The data is the purchase JSON that was sent for checking, and it is parsed for
                // AppsFlyer reporting.
                goldAppsFlyerStatistics(data.toString());
                UIHelper.showToast(R.string.lab_success);
                super.finish();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage(R.string.network_request_failed);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.lab_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The dialog cannot be cancelled, so retrying is the only way out. It
                        // resends the same purchase JSON and orderId.
                        mPresenter.coinsOrderCheck(data.toString(), orderId, true);
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * 上报 AppsFlyer 充值事件
     */
    private void goldAppsFlyerStatistics(String data) {
        if (com.s.video.library.BuildConfig.ALLOW_APPSFLYER) {
            // Runs only when the library build flag allows AppsFlyer.
            OrderSubInfo orderSubInfo = new Gson().fromJson(data, OrderSubInfo.class);
            Tools.statisticsEvent(getHashMap(orderSubInfo));
        }
    }

    private Map<String, Object> getHashMap(OrderSubInfo info) {

        SkuDetails details = skuMaps.get(info.getProductId());
        //计算所需参数
        float af_revenue_greater_than_gold = details.getPriceAmountMicros() / 1000000f;
        String af_Currency_greater_than_gold = details.getPriceCurrencyCode();
        String af_content_id = info.getProductId();

        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_revenue", af_revenue_greater_than_gold);
        eventValue.put("af_content_id", af_content_id);
        eventValue.put("af_content_type", "inapp");
        eventValue.put("af_currency", af_Currency_greater_than_gold);
        return eventValue;
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    private void startPayService() {
        billingClient = BillingClient.newBuilder(this)
                .setListener(new MyPurchasesUpdatedListener(new PurchasesUpdatedListener() {
                    //支付结果通知
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList) {

                        // Only PURCHASED items are processed, so PENDING ones wait for a later
                        // update. An unacknowledged purchase goes through acknowledgePurchase,
                        // which then consumes and checks it. An already acknowledged one is
                        // consumed and checked here directly.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // 对已经进行买卖但是还没有进行承认的列表进行承认操作
                            for (Purchase purchase : purchaseList) {
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    if (!purchase.isAcknowledged()) {
                                        acknowledgePurchase(purchase);
                                    } else {
                                        consumePurchase(purchase.getPurchaseToken());
                                        mPresenter.coinsOrderCheck(purchase.getOriginalJson(), orderId, true);
                                    }
                                }
                            }
                            // 用户取消支付
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                            // Cancelling the payment closes the screen with a toast.
                            UIHelper.showToast(R.string.lab_play_cancel);
                            finish();
                            // 商品已经拥有，需要查询历史购买记录并进行确认和消耗
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            // The product is still owned from an earlier unconsumed purchase. The
                            // history is queried so it can be consumed and bought again.
                            queryAndConsumePurchase();
                        } else {
                            // Every other response code closes the screen with a generic failure
                            // toast.
                            UIHelper.showToast(R.string.lab_play_failed);
                            finish();
                        }
                    }
                }))
                .enablePendingPurchases()
                .build();

        // A disconnect only shows a toast and no reconnect is attempted, so later billing calls
        // use the same client.
        billingClient.startConnection(new MyBillingClientStateListener(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The product query runs only after a successful setup. Otherwise skuMaps stays
                // empty and the buy button closes the screen.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //搜索可售卖的商品列表
                    searchAvailableCommodities();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                UIHelper.showToast(R.string.failed_google_service);
            }
        }));
    }


    private void searchAvailableCommodities() {

        // The product ids come from a comma-separated string resource; for example, "a,b" queries
        // the two ids a and b.
        String[] array = UIHelper.getString(R.string.coins_play_inapp).split(",");
        List<String> inAppList = new ArrayList<>(Arrays.asList(array));

        String productType = BillingClient.SkuType.INAPP;
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(inAppList).setType(productType);
        SkuDetailsParams params = builder.build();
        billingClient.querySkuDetailsAsync(params, new MySkuDetailsResponseListener(new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetails) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (SkuDetails details : skuDetails) {
                        // The entry is keyed by SKU id, so a repeated id keeps the last details
                        // returned.
                        CoinsSaleActivity.this.skuMaps.put(details.getSku(), details);
                    }
                }
            }
        }));
    }

    private void queryAndConsumePurchase() {
        String skuType = BillingClient.SkuType.INAPP;
        billingClient.queryPurchaseHistoryAsync(skuType, new MyPurchaseHistoryResponseListener(new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> records) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (PurchaseHistoryRecord record : records) {
                        try {
                            // Each record is parsed inside its own try, so one unreadable record
                            // is logged and the loop goes on to the rest.
                            Purchase purchase = new Purchase(record.getOriginalJson(), record.getSignature());
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                if (!purchase.isAcknowledged()) {
                                    acknowledgePurchase(purchase);
                                } else {
                                    CoinsSaleActivity.this.consumePurchase(purchase.getPurchaseToken());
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
     * Consuming the token lets the same product be bought again. A failure shows only a toast and
     * does not undo the server check that may already have been sent.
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

    private void acknowledgePurchase(final Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                // Consumption and the server check happen only after a successful acknowledgement.
                // Any other response code is dropped silently.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //确认成功后进行消耗
                    consumePurchase(purchase.getPurchaseToken());
                    mPresenter.coinsOrderCheck(purchase.getOriginalJson(), orderId, true);
                }
            }
        };
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new MyAcknowledgePurchaseResponseListener(acknowledgePurchaseResponseListener));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (billingClient != null) {
            // The connection is ended only when it is not already closed, and only then is the
            // client reference cleared.
            if (billingClient.getConnectionState() != BillingClient.ConnectionState.CLOSED) {
                billingClient.endConnection();
                billingClient = null;
            }
        }
        // The timer is cancelled here too, so its onFinish cannot call finish on a destroyed
        // screen.
        releaseDownTimer();
    }

}
