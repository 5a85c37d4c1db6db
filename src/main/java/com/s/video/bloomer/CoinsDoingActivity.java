/*
 * Shows a full-window, dialog-styled offer for one in-app coin product and runs its Google Play
 * purchase from connection to server check. On creation the billing client connects and, once set
 * up, loads the product's details into skuMaps; the confirm button can only start a purchase after
 * that lookup has filled the map. A completed purchase is acknowledged if needed, then consumed
 * and reported to the presenter's coinsOrderCheck together with the orderId made on the click. The
 * presenter answers through findDataCallBack: on "true" the screen fires statistics and refresh
 * events and closes, otherwise it offers a retry dialog.
 */
package com.s.video.bloomer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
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
import com.s.video.event.CancelSalePayment;
import com.s.video.event.RefreshCoinsEvent;
import com.s.video.library.activity.BaseMvpActivity;
import com.s.video.library.entity.Result;
import com.s.video.library.entity.UserAttachInfo;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.manager.EventBusManager;
import com.s.video.library.mvp.view.IBaseView;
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

/**
 * Works as the view for UserPresenter, which delivers server results back through
 * findDataCallBack.
 */
public class CoinsDoingActivity extends BaseMvpActivity<IBaseView, UserPresenter> implements IBaseView {

    /**
     * Read from the launching intent in initViews and used by every later step, so the intent must
     * carry a "productOutInfo" extra.
     */
    private ProductOutInfo productOutInfo;
    private View closeView;
    private Button confirmView;
    private BillingClient billingClient;
    /**
     * Maps a product id (sku) to its Play details; it stays empty until the asynchronous details
     * query succeeds, and the confirm click and result handling all look the current product up
     * here.
     */
    private HashMap<String, SkuDetails> skuMaps = new HashMap<>();
    private View bgLayout;
    /**
     * When true, the popup background name gets a "new_" prefix and the two gift-pack cache flags
     * are written.
     */
    private boolean firstGiftPack;
    /**
     * A random id made on each confirm click and sent with every order check; it is null if a
     * purchase update arrives before any click on this screen.
     */
    private String orderId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarStyle(true);
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_coins_doing);
        // Sets the window size and touch behaviour before connecting to billing, so the dialog
        // look is in place from the start.
        activityDialogStyle();
        startPayService();
        return true;
    }

    private void activityDialogStyle() {
        super.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        super.getWindow().setGravity(Gravity.CENTER);
        // Together with the empty onBackPressed, this means only the close button can dismiss the
        // screen.
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void initViews() {
        bgLayout = super.findViewById(R.id.activity_coins_doing_bg_layout);
        closeView = super.findViewById(R.id.activity_coins_doing_cancel_ib);
        confirmView = super.findViewById(R.id.activity_coins_doing_confirm_bt);
        TextView promotionCoinsTv = super.findViewById(R.id.activity_coins_doing_promotion_tv);
        TextView downTimeTv = super.findViewById(R.id.activity_coins_doing_down_time_tv);
        // A missing extra leaves this null, and the very next branch would then throw.
        productOutInfo = super.getIntent().getParcelableExtra("productOutInfo");
        int backGround = 0;
        firstGiftPack = super.getIntent().getBooleanExtra("firstGiftPack", false);
        if (productOutInfo.isFirstChargeFlag()) {
            // Builds the resource name from the flags: with firstGiftPack true and dialog type 2
            // the name is "new_firstcharge_popup_content_2", and without the gift pack it is
            // "firstcharge_popup_content_2".
            backGround = Tools.getResourceMipmapIDByName((firstGiftPack ? "new_" : "") + "firstcharge_popup_content_" +
                    productOutInfo.getChargeDialogType());
            confirmView.setBackgroundResource(R.mipmap.fiestcharge_popup_btn1);
            confirmView.setTextColor(Color.parseColor("#EE4A4A"));
        } else if (productOutInfo.isLimitTimeFlag()) {
            confirmView.setBackgroundResource(R.drawable.android_fa7226_ripple_circle_style);
            downTimeMinuteSale(productOutInfo, downTimeTv);
            confirmView.setTextColor(Color.WHITE);
            downTimeTv.setVisibility(View.VISIBLE);
            backGround = R.mipmap.flashsale_popup_bg;
        } else {
            confirmView.setBackgroundResource(R.mipmap.fiestcharge_popup_btn1);
            confirmView.setTextColor(Color.parseColor("#EE4A4A"));
            // The bonus line stays hidden when the promotion is zero or negative.
            if (productOutInfo.getPromotionCoins() > 0) {
                promotionCoinsTv.setVisibility(View.VISIBLE);
                promotionCoinsTv.setText(UIHelper.getString(R.string.lab_ss_coins, String.valueOf(productOutInfo.getPromotionCoins())));
            }
            backGround = R.mipmap.secondcharge_popup_content;
        }

        // Records that the gift-pack popups have been shown; a successful first-charge check later
        // sets showLimitSaleGiftPack back to "false".
        if (firstGiftPack) {
            Tools.updateDataSp(Tools.getCacheKey("showFirstGiftPack"), "true");
            Tools.updateDataSp(Tools.getCacheKey("showLimitSaleGiftPack"), "true");
        }
        // The button label is the price text taken from the product info, not from the Play
        // details.
        confirmView.setText(productOutInfo.getOriginalPrice());
        bgLayout.setBackgroundResource(backGround);
    }

    private void downTimeMinuteSale(ProductOutInfo outInfo, TextView downTimeTv) {
        // Converts minutes to milliseconds: 5 minutes gives 5 * 1000 * 60 = 300000 ms, ticking
        // once per second.
        long dateLimit = outInfo.getMinuteCount() * 1000 * 60;
        CountDownTimer downTimer = new CountDownTimer(dateLimit, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Passes whole seconds remaining, so 299500 ms left is shown as 299 seconds
                // formatted by the library helper.
                downTimeTv.setText(com.s.video.library.utils.Tools.formatDateTime(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Only hides the countdown text; the offer and its button stay active after the
                // time runs out.
                downTimeTv.setVisibility(View.GONE);
            }
        };
        downTimer.start();
    }

    @Override
    protected void initListener() {
        confirmView.setOnClickListener(new ClickListener());
        closeView.setOnClickListener(new ClickListener());
    }

    /**
     * Reports a confirmed payment with the same fields as the order-generation event, so both
     * events can be matched by order_id.
     */
    private void clickRechargeSuccessEvent(String iapId, long payAmountMicros, String currency, String orderId) {
        UserAttachInfo attachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("iap_id", iapId);
        // Product ids that contain "coins" are tagged consumable and all others subscription.
        eventMap.put("iap_type", iapId.contains("coins") ? "consumable" : "subscription");
        eventMap.put("payment_amount", decimalFormat(payAmountMicros));
        eventMap.put("entrance", "other");
        eventMap.put("currency", currency);
        eventMap.put("payment_method", "google");
        eventMap.put("order_id", orderId);
        // A user whose attach info has no charge flag yet is reported as a first payment.
        eventMap.put("is_first_pay", !attachInfo.isChargeFlag());
        Tools.statisticsEvent("Recharge_Success", eventMap);
    }

    private void clickGenerateOrdersEvent(String iapId, long payAmountMicros, String currency, String orderId) {
        UserAttachInfo attachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("iap_id", iapId);
        eventMap.put("iap_type", iapId.contains("coins") ? "consumable" : "subscription");
        eventMap.put("payment_amount", decimalFormat(payAmountMicros));
        eventMap.put("entrance", "other");
        eventMap.put("currency", currency);
        eventMap.put("payment_method", "google");
        eventMap.put("order_id", orderId);
        eventMap.put("is_first_pay", !attachInfo.isChargeFlag());
        Tools.statisticsEvent("Generate_Orders", eventMap);
    }

    /**
     * Rounds half-up to two decimal places, e.g. 3.456 becomes 3.46.
     */
    private double decimalFormat(double payAmountMicros) {
        return new BigDecimal(payAmountMicros).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.activity_coins_doing_cancel_ib) {
            // Calls the parent's back handling directly, because this class's own onBackPressed
            // does nothing.
            super.onBackPressed();
        } else if (view.getId() == R.id.activity_coins_doing_confirm_bt) {
            // If the details query has not finished or failed, the user gets a "no payment info"
            // toast instead of a purchase.
            if (skuMaps.size() > 0) {
                SkuDetails skuDetails = skuMaps.get(productOutInfo.getProductId());
                if (skuDetails != null) {
                    try {
                        // A new id is made for every click, so a retried purchase is reported
                        // under a different order id.
                        orderId = UUID.randomUUID().toString();
                        clickGenerateOrdersEvent(skuDetails.getSku(), skuDetails.getPriceAmountMicros(), skuDetails.getPriceCurrencyCode(), orderId);
                        String accountId = AppUserManager.Instance().getUserId();
                        // Attaches the current user id as the account id so the Play purchase
                        // carries it.
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setObfuscatedAccountId(accountId).setSkuDetails(skuDetails).build();
                        BillingResult billingResult = billingClient.launchBillingFlow(this, flowParams);
                        // An already owned item means an earlier unconsumed purchase blocks a new
                        // one, so past purchases are acknowledged or consumed to free it.
                        if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            queryAndConsumePurchase();
                        }
                    } catch (Exception e) {
                        // Any exception while starting the flow is only logged and the screen
                        // stays open.
                        UIHelper.log("唤起google play失败.");
                    }
                } else {
                    UIHelper.showToast(R.string.lab_not_pay_info);
                }
            } else {
                UIHelper.showToast(R.string.lab_not_pay_info);
            }
        }
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object object) {
        // Only answers to the coinsOrderCheck request are handled; other tags are ignored.
        if ("coinsOrderCheck".equals(result.getTag())) {
            if ("true".equalsIgnoreCase(result.getData())) {
                // After a successful first-charge purchase the limited-sale gift-pack flag is set
                // to "false".
                if (productOutInfo.isFirstChargeFlag()) {
                    //切换标识key
                    Tools.updateDataSp(Tools.getCacheKey("showLimitSaleGiftPack"), "false");
                }
                // Looks up the details by the current product id; they were present in the map
                // when the purchase was launched from the confirm button.
                SkuDetails skuDetails = skuMaps.get(productOutInfo.getProductId());
                clickRechargeSuccessEvent(skuDetails.getSku(), skuDetails.getPriceAmountMicros(), skuDetails.getPriceCurrencyCode(), orderId);
                // Posts both events before finishing so that other screens drop the sale offer and
                // refresh the coin balance.
                EventBusManager.Instance().post(new CancelSalePayment());
                EventBusManager.Instance().post(new RefreshCoinsEvent());
                goldAppsFlyerStatistics(object.toString());
                UIHelper.showToast(R.string.lab_success);
                super.finish();
            } else {
                // The dialog cannot be cancelled, so the user can only retry the check; each retry
                // sends the same data and orderId again and comes back here.
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage(R.string.network_request_failed);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.lab_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.coinsOrderCheck(object.toString(), true, orderId, true);
                    }
                });
                builder.show();
            }
        }
    }

    private void goldAppsFlyerStatistics(String object) {
        //第三方服务事件
        if (com.s.video.library.BuildConfig.ALLOW_APPSFLYER) {
            Gson gson = new Gson();
            // The result object's string form is parsed as JSON into OrderSubInfo to get the
            // product id.
            OrderSubInfo subInfo = gson.fromJson(object, OrderSubInfo.class);
            Map<String,Object> itemInfoMap = getHashMap(subInfo);
            Tools.statisticsEvent(itemInfoMap);
        }
    }

    private Map<String,Object> getHashMap(OrderSubInfo itemInfo) {
        SkuDetails skuDetails = skuMaps.get(itemInfo.getProductId());
        // Converts micro-units to whole currency: 1990000 micros gives 1.99.
        float endPrice = skuDetails.getPriceAmountMicros() / 1000000f;
        Map<String,Object> eventMap = new HashMap<>();
        eventMap.put("af_revenue",endPrice);
        eventMap.put("af_content_id",itemInfo.getProductId());
        eventMap.put("af_content_type","inapp");
        eventMap.put("af_currency", skuDetails.getPriceCurrencyCode());
        return eventMap;
    }

    private void startPayService() {
        // The purchase listener handles every purchase update from this client, whether it came
        // from the confirm button or not.
        billingClient = BillingClient.newBuilder(this).setListener(new MyPurchasesUpdatedListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //用户完成了交易
                    for(Purchase purchase : purchases){
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            // An unacknowledged purchase is acknowledged first, and its callback
                            // then consumes it and runs the order check, so both paths end in the
                            // same two calls.
                            if (!purchase.isAcknowledged()) {
                                //查看回调的交易中是否有未绑定在开发者后台的交易
                                acknowledgePurchase(purchase);
                            } else {
                                //消耗型商品消耗掉以后才能再次购买
                                consumePurchase(purchase.getPurchaseToken());
                                // The purchase's original JSON is what the server checks, together
                                // with the order id from the click.
                                mPresenter.coinsOrderCheck(purchase.getOriginalJson(), true, orderId, true);
                            }
                        }
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    UIHelper.showToast(R.string.lab_play_cancel);
                }else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    queryAndConsumePurchase();
                }else {
                    UIHelper.showToast(R.string.lab_play_failed);
                }
            }
        })).enablePendingPurchases().build();

        billingClient.startConnection(new MyBillingClientStateListener(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The product query runs only after a successful setup; on any other result
                // skuMaps stays empty and the confirm button only shows a toast.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    //客户端的设置结束，可以开启查询商品
                    searchAvailableCommodities();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // No reconnect is attempted here; the user is only told that the Google service
                // failed.
                UIHelper.showToast(R.string.failed_google_service);
            }
        }));
    }

    private void searchAvailableCommodities() {
        // Queries exactly one product, the one this screen offers.
        String[] skuArray = new String[]{productOutInfo.getProductId()};
        List<String> skuList = new ArrayList<>(Arrays.asList(skuArray));
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // Queried as a one-time (INAPP) product, which matches the consume step after purchase.
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        //查询商品详情列表，用于唤起支付使用
        billingClient.querySkuDetailsAsync(params.build(), new MySkuDetailsResponseListener(new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Fills the map keyed by sku so the confirm click and result handling can find
                    // the product by id.
                    for (SkuDetails details : skuDetailsList) {
                        skuMaps.put(details.getSku(), details);
                    }
                }
            }
        }));
    }

    private void queryAndConsumePurchase() {
        // Reads the INAPP purchase history to find purchases that still block buying the same item
        // again.
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new MyPurchaseHistoryResponseListener(new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (PurchaseHistoryRecord record : list) {
                        try {
                            // Rebuilds a Purchase from each history record's JSON and signature so
                            // its state and acknowledgement can be read; a record that fails to
                            // parse is logged and skipped.
                            Purchase purchase = new Purchase(record.getOriginalJson(), record.getSignature());
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                if (!purchase.isAcknowledged()) {
                                    acknowledgePurchase(purchase);
                                } else {
                                    // Already acknowledged history records are only consumed here,
                                    // without an order check.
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

    private void consumePurchase(String purchaseToken) {
        ConsumeParams.Builder params = ConsumeParams.newBuilder();
        params.setPurchaseToken(purchaseToken);
        // Consuming frees the item so the same coin pack can be bought again.
        billingClient.consumeAsync(params.build(), new MyConsumeResponseListener(new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    UIHelper.log("商品被成功消耗，购买流程走完。");
                } else {
                    // A failed consume leaves the item owned, which makes the next purchase report
                    // ITEM_ALREADY_OWNED and leads back to queryAndConsumePurchase.
                    UIHelper.showToast(R.string.failed_google_service);
                }
            }
        }));
    }

    private void acknowledgePurchase(final Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build();
        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Consumes and checks the order only after acknowledgement succeeds; a failed
                    // acknowledgement does nothing further.
                    consumePurchase(purchase.getPurchaseToken());
                    mPresenter.coinsOrderCheck(purchase.getOriginalJson(), true, orderId, true);
                }
            }
        };
        billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                new MyAcknowledgePurchaseResponseListener(acknowledgePurchaseResponseListener));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the connection only if it is not already closed and then drops the reference, so
        // later calls in this activity cannot reuse the client.
        if (null != billingClient && billingClient.getConnectionState() != BillingClient.ConnectionState.CLOSED) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    @Override
    public void onBackPressed() {
        //禁止点击
    }

}
