/*
 * Shows a prize offer dialog that sells one Google Play product and reports the purchase to the
 * server. On start it reads an AwardInfo from the arguments, loads its icon, connects a
 * BillingClient and, once connected, queries the award's product details into skuMaps. Tapping
 * confirm creates a fresh orderId, logs an order event and launches the billing flow. Returned
 * purchases are acknowledged, consumed when the award type is 3, and sent with orderId to the
 * presenter's orderCheck. findDataCallBack then updates VIP or coin state by product id and closes
 * the dialog, or offers a retry.
 */
package com.s.video.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.s.video.bloomer.R;
import com.s.video.entity.AwardInfo;
import com.s.video.entity.OrderSubInfo;
import com.s.video.event.RefreshCoinsEvent;
import com.s.video.library.BuildConfig;
import com.s.video.library.application.App;
import com.s.video.library.dialog.BaseMvpFragment;
import com.s.video.library.entity.Result;
import com.s.video.library.entity.UserAttachInfo;
import com.s.video.library.listener.NoDoubleClickListener;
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
import com.s.video.presenter.MainPresenter;
import com.s.video.utils.Tools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Acts as its own IBaseView, so findDataCallBack below is where this dialog handles the order
 * check reply.
 */
public class AlertLotteryDialog1 extends BaseMvpFragment<IBaseView, MainPresenter> implements IBaseView {

    private View cancelView;
    private View confirmView;
    private AwardInfo awardInfo;
    /**
     * Created in initPlayService and ended in onDestroy; every details query, purchase,
     * acknowledge and consume call goes through it.
     */
    private BillingClient billingClient;
    /**
     * Keyed by SKU id and filled only by a successful details query, so until that query returns,
     * prizeBuy shows the no-pay-info toast. findDataCallBack and getHashMap read it again for
     * price and currency.
     */
    private HashMap<String, SkuDetails> skuMaps = new HashMap<>();
    //订单号生成
    private String orderId;

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the shared base dialog style here because setStyle only takes effect before the
        // dialog is created.
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_alert_lottery1, container, false);
        // Clears the window background so only the layout's own shapes show over the activity.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // An exposure event is logged each time the view is inflated, before any click.
        homeCoinsPrizeBuyInteractivityEvent("page_exposure");
        return view;
    }

    /**
     * Sends one analytics event under a fixed name carrying only the action string, e.g.
     * "page_exposure" on show or "click_buy" on confirm.
     */
    private void homeCoinsPrizeBuyInteractivityEvent(String action) {
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("action", action);
        Tools.statisticsEvent("Home_Coins_Prize_Buy_Interactiv", hashMap);
    }

    /**
     * Runs once the view exists, so child views can be looked up. awardInfo must be read before
     * initPlayService, because the billing setup callback reads its type and product id.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = super.getArguments();
        View view = super.getView();

        if (bundle != null) {
            awardInfo = (AwardInfo) bundle.getSerializable("awardInfo");
        }

        ImageView iconIv = view.findViewById(R.id.dialog_alert_lottery_icon_iv);
        confirmView = view.findViewById(R.id.dialog_alert_lottery_confirm_ib);
        cancelView = view.findViewById(R.id.dialog_alert_lottery_close_ib);
        // awardInfo is used without a null check, so the "awardInfo" argument is required.
        initIconView(iconIv, awardInfo.getIcon());
        initPlayService();
        initListener();
    }

    private void initIconView(ImageView iconIv, String imageUrl) {
        // The placeholder shows until Glide finishes loading; centerCrop fills the view.
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.icon_defualt_prize).centerCrop();
        // Uses the application context, so the load is tied to the application lifecycle, not to
        // this fragment.
        Glide.with(App.mContext).load(imageUrl).apply(options).into(iconIv);
    }

    /**
     * Both buttons share one listener type that dispatches on view id.
     */
    private void initListener() {
        cancelView.setOnClickListener(new AlertLotteryDialog1.ClickListener());
        confirmView.setOnClickListener(new AlertLotteryDialog1.ClickListener());
    }

    @Override
    public void findDataCallBack(Result result, Object object) {
        // Only a successful result with code 200 and data string "true" counts as confirmed. A
        // success with other data falls through with no action, while any other result shows the
        // retry dialog.
        if (result.isSuccess() && result.getCode() == 200) {
            String isSuccess = (String) result.getData();
            if ("true".equalsIgnoreCase(isSuccess)) {
                // object holds the purchase JSON and is parsed here only for its product id, which
                // keys skuMaps.
                OrderSubInfo subInfo = new Gson().fromJson(object.toString(), OrderSubInfo.class);
                // 确定是否成功后关闭对话框
                SkuDetails skuDetails = skuMaps.get(subInfo.getProductId());
                //Recharge_Success
                clickRechargeSuccessEvent(skuDetails.getSku(), skuDetails.getPriceAmountMicros(), skuDetails.getPriceCurrencyCode(), orderId);
                // "svip" is tested before "vip" because any id containing "svip" also contains
                // "vip". For example, "svip_month" gives VIP state 2, "vip_month" state 1, and
                // "coins_100" posts a coin refresh.
                if (skuDetails.getSku().contains("svip")) {
                    AppUserManager.Instance().refreshUserVipState(2);
                    goldAppsFlyerStatistics(subInfo, "subs");
                } else if (skuDetails.getSku().contains("vip")) {
                    AppUserManager.Instance().refreshUserVipState(1);
                    goldAppsFlyerStatistics(subInfo, "subs");
                } else if (skuDetails.getSku().contains("coins")) {
                    EventBusManager.Instance().post(new RefreshCoinsEvent());
                    goldAppsFlyerStatistics(subInfo, "inapp");
                }
                // Closes even if the fragment state was already saved, since this callback can
                // arrive while the activity is in the background.
                super.dismissAllowingStateLoss();
                UIHelper.showToast(R.string.lab_success);
            }
        } else {
            // The retry dialog can't be dismissed except by tapping retry. Retry resends the same
            // purchase JSON, orderId and award id to orderCheck.
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(R.string.network_request_failed);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.lab_retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String awardId = String.valueOf(awardInfo.getId());
                    mPresenter.orderCheck(object.toString(), orderId, awardId, true);
                }
            });
            builder.show();
        }
    }

    /**
     * Revenue data is sent only when the build flag allows AppsFlyer; contentType is "subs" for
     * VIP products and "inapp" for coins.
     */
    private void goldAppsFlyerStatistics(OrderSubInfo subInfo, String contentType) {
        if (BuildConfig.ALLOW_APPSFLYER) {
            Tools.statisticsEvent(getHashMap(subInfo, contentType));
        }
    }

    private Map<String, Object> getHashMap(OrderSubInfo subInfo, String contentType) {
        SkuDetails skuDetails = skuMaps.get(subInfo.getProductId());
        //计算货币
        float revenue = skuDetails.getPriceAmountMicros() / 1000000.0f;
        Map<String, Object> eventValues = new HashMap<>();
        // The af_ keys are AppsFlyer's standard event parameter names for revenue, content and
        // currency.
        eventValues.put("af_revenue", revenue);
        eventValues.put("af_content_type", contentType);
        eventValues.put("af_content_id", subInfo.getProductId());
        eventValues.put("af_currency", skuDetails.getPriceCurrencyCode());
        return eventValues;
    }

    /**
     * 充值成功统计事件.
     */
    private void clickRechargeSuccessEvent(String productId, long priceAmountMicros, String priceCurrencyCode, String orderId) {
        // Requires the user detail info and its attach info to be loaded already.
        UserAttachInfo userAttachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        Map<String, Object> hashMap = new HashMap<>();

        hashMap.put("iap_id", productId);
        // Ids containing "coins" are reported as consumable and all others as subscriptions, the
        // same split findDataCallBack uses for inapp and subs.
        hashMap.put("iap_type", productId.contains("coins") ? "consumable" : "subscription");
        // The micro amount is passed as-is and only rounded to two decimals.
        hashMap.put("payment_amount", decimalFormat(priceAmountMicros));
        hashMap.put("currency", priceCurrencyCode);
        hashMap.put("payment_method", "google");
        hashMap.put("order_id", orderId);
        //单独的渠道来源.
        hashMap.put("primary_source", "home_coins_prize");
        // A user whose charge flag is not yet set is reported as paying for the first time.
        hashMap.put("is_first_pay", !userAttachInfo.isChargeFlag());

        // Uses the orderId created in prizeBuy, so the order event and the success event for one
        // purchase share an id.
        Tools.statisticsEvent("Recharge_Success", hashMap);
    }

    /**
     * 生成订单统计事件.
     */
    private void clickGenerateOrdersEvent(String productId, long priceAmountMicros, String priceCurrencyCode, String orderId) {
        // Builds the same fields as clickRechargeSuccessEvent but is sent from prizeBuy, before
        // the billing flow opens, under the Generate_Orders name.
        UserAttachInfo userAttachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        Map<String, Object> hashMap = new HashMap<>();

        hashMap.put("iap_id", productId);
        hashMap.put("iap_type", productId.contains("coins") ? "consumable" : "subscription");
        hashMap.put("payment_amount", decimalFormat(priceAmountMicros));
        hashMap.put("currency", priceCurrencyCode);
        hashMap.put("payment_method", "google");
        hashMap.put("order_id", orderId);
        //单独的渠道来源.
        hashMap.put("primary_source", "home_coins_prize");
        hashMap.put("is_first_pay", !userAttachInfo.isChargeFlag());

        Tools.statisticsEvent("Generate_Orders", hashMap);
    }

    /**
     * Rounds half-up to two places through BigDecimal, so 1.125 becomes 1.13; a value with no
     * fractional part comes back unchanged.
     */
    private double decimalFormat(double v) {
        BigDecimal bd = new BigDecimal(v);
        return bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 执行购买操作.
     */
    private void prizeBuy() {
        // The click is logged even when the product details are not loaded yet.
        homeCoinsPrizeBuyInteractivityEvent("click_buy");
        SkuDetails skuDetails = skuMaps.get(awardInfo.getProductId());
        if (skuDetails != null) {
            try {
                //生成订单号
                orderId = UUID.randomUUID().toString();
                // orderId is replaced on every tap before launching, so later callbacks and
                // retries use the id from the latest tap.
                clickGenerateOrdersEvent(skuDetails.getSku(), skuDetails.getPriceAmountMicros(), skuDetails.getPriceCurrencyCode(), orderId);
                // The current user id is attached to the purchase as its account id.
                String obfuscatedAccountId = AppUserManager.Instance().getUserId();
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setObfuscatedAccountId(obfuscatedAccountId)
                        .setSkuDetails(skuDetails)
                        .build();
                // launchBillingFlow only opens the Play purchase sheet; the purchase itself
                // arrives later in onPurchasesUpdated.
                BillingResult billingResult = billingClient.launchBillingFlow(mActivity, billingFlowParams);
                // If Play reports the product as already owned, past in-app purchases are
                // acknowledged or consumed so the product can be bought again.
                if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    queryAndConsumePurchase();
                }
            } catch (Exception e) {
                // Any exception while building params or launching is only logged, and the user
                // sees no message.
                UIHelper.log("唤起google play失败.");
            }
        } else {
            UIHelper.showToast(R.string.lab_not_pay_info);
        }
    }

    /**
     * Builds the client with a purchase listener and then connects; the product query waits for
     * the connection's OK callback.
     */
    private void initPlayService() {
        billingClient = BillingClient.newBuilder(App.mContext)
                .setListener(new MyPurchasesUpdatedListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        // On OK, each delivered purchase goes through productOrderCheck, which
                        // acknowledges, consumes and reports it as needed.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // 购买交易成功后,只校验商品,顺带进行消耗商品.
                            for (Purchase purchase : purchases) {
                                productOrderCheck(purchase);
                            }
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                            UIHelper.showToast(R.string.lab_play_cancel);
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            queryAndConsumePurchase();
                        } else {
                            UIHelper.showToast(R.string.lab_play_failed);
                        }
                    }
                }))
                .enablePendingPurchases()
                .build();

        //用于启动与Google Play的设置的异步回调.
        billingClient.startConnection(new MyBillingClientStateListener(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Award type 3 is queried as "inapp" and any other type as "subs".
                    String skuType = awardInfo.getType() == 3 ? "inapp" : "subs";
                    searchAvailableCommodities(awardInfo.getProductId(), skuType);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // On disconnect only a toast is shown; no reconnect is attempted.
                UIHelper.showToast(R.string.failed_google_service);
            }
        }));

    }


    // 校验商品,未确认的交易先确认,当前是发送校验的同时进行商品消耗.
    private void productOrderCheck(Purchase mPurchase) {
        if (mPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // An unacknowledged purchase is handed to acknowledgePurchase, whose callback then
            // consumes and reports it. Both steps therefore run only after acknowledgment
            // succeeds.
            if (!mPurchase.isAcknowledged()) {
                //确认交易
                acknowledgePurchase(mPurchase);
            } else {
                String awardId = String.valueOf(awardInfo.getId());
                // Only type 3 purchases are consumed, so subscriptions stay owned.
                if (awardInfo.getType() == 3) {
                    consumePurchase(mPurchase.getPurchaseToken());
                }
                // Reports the purchase JSON with the orderId from the latest prizeBuy tap.
                mPresenter.orderCheck(mPurchase.getOriginalJson(), this.orderId, awardId, true);
            }
        }
    }

    //查询商品详情
    private void searchAvailableCommodities(String productId, String skuType) {
        final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        //设置此skuDetailsParams将为其返回SkuDetails对象的商品项列表，为给定的skuType设置集合。此集合与此skuDetailsParams一起传递给querySkuDetailsAsync时，将仅返回对应的SkuDetails对象。
        List<String> skuList = new ArrayList<>();
        // Queries a single product id, so one successful response adds at most the award's product
        // to skuMaps.
        skuList.add(productId);
        params.setSkusList(skuList).setType(skuType);
        billingClient.querySkuDetailsAsync(params.build(), new MySkuDetailsResponseListener(new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // A failed query leaves skuMaps untouched, and the buy button keeps showing the
                // no-pay-info toast.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        skuMaps.put(skuDetails.getSku(), skuDetails);
                    }
                }

            }
        }));
    }

    /**
     * Walks the in-app purchase history, acknowledging unacknowledged items and consuming
     * acknowledged ones. Subscriptions are not queried here.
     */
    private void queryAndConsumePurchase() {
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new MyPurchaseHistoryResponseListener(new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> historyRecordList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (PurchaseHistoryRecord purchase : historyRecordList) {
                        try {
                            // Rebuilds a Purchase from the history record's JSON and signature to
                            // read its state; a parse failure is logged and the loop goes on.
                            Purchase mPurchase = new Purchase(purchase.getOriginalJson(), purchase.getSignature());
                            if (mPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                if (!mPurchase.isAcknowledged()) {
                                    acknowledgePurchase(mPurchase);
                                } else {
                                    consumePurchase(mPurchase.getPurchaseToken());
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
     * 确认购买
     */
    private void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                // On success this runs the same steps as the acknowledged branch of
                // productOrderCheck: it consumes type 3 products, then sends orderCheck. A failure
                // does nothing further.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    String awardId = String.valueOf(awardInfo.getId());
                    if (awardInfo.getType() == 3) {
                        consumePurchase(purchase.getPurchaseToken());
                    }
                    mPresenter.orderCheck(purchase.getOriginalJson(), orderId, awardId, true);
                }
            }
        };
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new MyAcknowledgePurchaseResponseListener(listener));
    }

    /**
     * 消耗购买
     */
    private void consumePurchase(String purchaseToken) {
        // Consuming lets the same in-app product be bought again. Success is only logged, and a
        // failure shows the service error toast.
        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        builder.setPurchaseToken(purchaseToken);
        billingClient.consumeAsync(builder.build(), new MyConsumeResponseListener(new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    UIHelper.log("商品被成功消耗，购买流程走完。");
                } else {
                    UIHelper.showToast(R.string.failed_google_service);
                }
            }
        }));
    }

    @Override
    public void onDestroy() {
        // Ends the connection only while it is not already closed, then drops the reference.
        if (billingClient != null && billingClient.getConnectionState() != BillingClient.ConnectionState.CLOSED) {
            billingClient.endConnection();
            billingClient = null;
        }
        super.onDestroy();
    }

    /**
     * Clicks arrive through onNoDoubleClick. Close just dismisses, and confirm starts prizeBuy.
     */
    public class ClickListener extends NoDoubleClickListener {

        @Override
        public void onNoDoubleClick(View v) {
            if (v.getId() == R.id.dialog_alert_lottery_confirm_ib) {
                prizeBuy();
            } else if (v.getId() == R.id.dialog_alert_lottery_close_ib) {
                AlertLotteryDialog1.this.dismissAllowingStateLoss();
            }
        }
    }

}
