/*
 * Sells one coin pack through Google Play Billing inside a dialog and records purchase events.
 * When the activity is created it builds a BillingClient and connects; on a successful setup it
 * queries details for the single sku, caches them in skuMaps and puts the price on the confirm
 * button. A click makes a fresh orderId, records a Generate_Orders event and launches the billing
 * flow. Purchase updates acknowledge any unacknowledged purchased item before consuming it and
 * asking the presenter to check the order with its JSON and orderId, while acknowledged ones are
 * consumed and checked at once. A coinsOrderCheck result of true records Recharge_Success, posts
 * RefreshCoinsEvent and closes the dialog; any other result offers a retry of the same check.
 */
package com.s.video.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.s.video.bloomer.R;
import com.s.video.entity.OrderSubInfo;
import com.s.video.event.RefreshCoinsEvent;
import com.s.video.library.BuildConfig;
import com.s.video.library.application.App;
import com.s.video.library.dialog.BaseMvpFragment;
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
 * 充值弹框
 */
public class ThanksgivingDialog3 extends BaseMvpFragment<IBaseView, UserPresenter> implements IBaseView, View.OnClickListener {

    /**
     * Created in startPayService and used by every billing call here; onDestroy ends its
     * connection and sets it to null when it is not already closed.
     */
    private BillingClient billingClient;
    private TextView confirmTv;
    /**
     * The only product id offered: it is the sole entry in the details query and the key used to
     * read skuMaps on click and on a successful check.
     */
    private String sku = "bloomer_coins_5000";
    /**
     * Filled by the details query, keyed by product id; it stays empty until that query returns
     * OK, so a click before then shows the no-pay-info toast instead of starting a purchase.
     */
    private HashMap<String, SkuDetails> skuMaps = new HashMap<>();
    /**
     * Stays null until the first click; it is sent both in the analytics events and to the
     * presenter's order check.
     */
    private String orderId = null;

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(0, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_thanks_giving3, container, false);
        // A ColorDrawable of 0 is fully transparent, so only the layout's own background shows
        // around the content.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The confirm button also serves as the price label and gets the sku's price text once
        // details arrive.
        confirmTv = (TextView) super.getView().findViewById(R.id.dialog_thanks_giving_confirm_bt);
        confirmTv.setOnClickListener(this);

        //初始化支付
        startPayService();
    }

    /** 充值成功事件统计 */
    private void clickRechargeSuccessEvent(String productId, long priceAmountMicros, String currencyCode, String transactionId) {
        // Both event methods build the same map and differ only in event name; is_first_pay is the
        // inverse of the user's charge flag, and any id containing "coins" counts as consumable.
        UserAttachInfo userAttachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        Map<String, Object> map = new HashMap<>();
        map.put("iap_id", productId);
        map.put("iap_type", productId.contains("coins") ? "consumable" : "subscription");
        // The micros value keeps its size here: 4,990,000 micros becomes 4990000.0, since a whole
        // number has no fraction to round.
        map.put("payment_amount", decimalFormat(priceAmountMicros));
        map.put("entrance", "other");
        map.put("currency", currencyCode);
        map.put("payment_method", "google");
        map.put("order_id", transactionId);
        map.put("is_first_pay", !userAttachInfo.isChargeFlag());
        Tools.statisticsEvent("Recharge_Success", map);
    }

    /** 充值产生订单事件统计 */
    private void clickGenerateOrdersEvent(String productId, long priceAmountMicros, String currencyCode, String transactionId) {
        // Called before launchBillingFlow, so this event is recorded even when the user cancels or
        // the launch throws.
        UserAttachInfo userAttachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        Map<String, Object> map = new HashMap<>();
        map.put("iap_id", productId);
        map.put("iap_type", productId.contains("coins") ? "consumable" : "subscription");
        map.put("payment_amount", decimalFormat(priceAmountMicros));
        map.put("entrance", "other");
        map.put("currency", currencyCode);
        map.put("payment_method", "google");
        map.put("order_id", transactionId);
        map.put("is_first_pay", !userAttachInfo.isChargeFlag());
        Tools.statisticsEvent("Generate_Orders", map);
    }

    /**
     * Widens the value to double, then rounds half up to two decimals through BigDecimal.
     */
    private double decimalFormat(double source){
        return new BigDecimal(source).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    @Override
    public void onClick(View v) {
        // Details exist only after the asynchronous query succeeded, and the lookup always uses
        // the fixed sku field.
        SkuDetails skuDetails = skuMaps.get(sku);
        if (skuDetails != null){
            try{
                // A new id per click, so one attempt's events and check share it; a later click
                // replaces it even while an earlier purchase is still being checked.
                orderId = UUID.randomUUID().toString();
                //1，打点充值产生订单
                clickGenerateOrdersEvent(skuDetails.getSku(), skuDetails.getPriceAmountMicros(), skuDetails.getPriceCurrencyCode(), orderId);

                String obfuscatedId = AppUserManager.Instance().getUserId();
                BillingFlowParams params = BillingFlowParams.newBuilder()
                        .setObfuscatedAccountId(obfuscatedId)
                        .setSkuDetails(skuDetails)
                        .build();
                // launchBillingFlow returns at once; the purchase outcome arrives later in
                // onPurchasesUpdated.
                BillingResult result = billingClient.launchBillingFlow(mActivity, params);
                // Already owned means an earlier coin purchase was never consumed, so the history
                // pass acknowledges or consumes it and the pack can be bought again.
                if (result != null && result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
                    queryAndConsumePurchase();
                }
            }catch (Exception e){
                // Any exception while building params or launching is only logged; the
                // Generate_Orders event has already been sent.
                UIHelper.log("唤起google play失败.");
            }
        }else{
            UIHelper.showToast(R.string.lab_not_pay_info);
        }
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // Only results tagged coinsOrderCheck are handled; obj is used as the purchase JSON
        // string, parsed for revenue and resent on retry.
        if ("coinsOrderCheck".equals(result.getTag())){
            // Data must be the string true, case ignored; anything else, null included, leads to
            // the retry prompt.
            if ("true".equalsIgnoreCase(result.getData())) {
                // Looked up by the fixed sku rather than the purchase's product id, so the event
                // reports the offered pack's price and currency.
                SkuDetails skuDetails = skuMaps.get(sku);
                //2，打点充值成功
                clickRechargeSuccessEvent(skuDetails.getSku(), skuDetails.getPriceAmountMicros(), skuDetails.getPriceCurrencyCode(), orderId);
                EventBusManager.Instance().post(new RefreshCoinsEvent());
                goldAppsFlyerStatistics(obj.toString());
                UIHelper.showToast(R.string.lab_success);
                // Lets the dialog close even if this callback arrives after the host's state was
                // saved.
                super.dismissAllowingStateLoss();
            }else{
                // Not cancelable and with only a retry button, so the user leaves the prompt by
                // retrying, which repeats the check with the same JSON and the current orderId.
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage(R.string.network_request_failed);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.lab_retry, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.coinsOrderCheck(obj.toString(), orderId, true);
                    }
                });
                builder.show();
            }
        }
    }

    //金币充值完成，AppsFlyer统计收益
    private void goldAppsFlyerStatistics(String originJson){
        // Revenue is reported only when this build flag is set; Gson parses the JSON into
        // OrderSubInfo to get the product id.
        if (BuildConfig.ALLOW_APPSFLYER) {
            OrderSubInfo subscriptionInfo = new Gson().fromJson(originJson, OrderSubInfo.class);
            Tools.statisticsEvent(getHashMap(subscriptionInfo));
        }
    }

    private Map<String, Object> getHashMap(OrderSubInfo purchaseInfo) {
        SkuDetails skuDetails = skuMaps.get(purchaseInfo.getProductId());
        long priceAmount = skuDetails.getPriceAmountMicros();
        // Micros to currency units: 4,990,000 / 1,000,000f gives 4.99 as af_revenue, paired with
        // the sku's currency code.
        float priceAmountTime = priceAmount / 1000000f;
        Map<String, Object> map = new HashMap<>();
        map.put("af_revenue",  priceAmountTime);
        map.put("af_content_id", purchaseInfo.getProductId());
        map.put("af_content_type", "inapp");
        map.put("af_currency", skuDetails.getPriceCurrencyCode());
        return map;
    }

    /** 初始化Google Pay */
    private void startPayService() {
        // Results of every launched flow reach this listener; enablePendingPurchases must be
        // called before build for the client to be created.
        billingClient = BillingClient.newBuilder(App.mContext)
                .setListener(new MyPurchasesUpdatedListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList) {
                        // On OK each purchase is examined, but only the PURCHASED state is acted
                        // on, so pending purchases are left alone here.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                            for (Purchase purchase : purchaseList){
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                                    // Unacknowledged purchases go through acknowledgePurchase,
                                    // whose success callback consumes and checks; the else branch
                                    // does both directly.
                                    if (!purchase.isAcknowledged()) {
                                        acknowledgePurchase(purchase);
                                    }else{
                                        consumePurchase(purchase.getPurchaseToken());
                                        //验证订单并回调
                                        mPresenter.coinsOrderCheck(purchase.getOriginalJson(), orderId, true);
                                    }
                                }
                            }
                        }else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
                            // Clears the unconsumed earlier purchase but starts no new purchase
                            // and runs no order check here.
                            queryAndConsumePurchase();
                        }else{
                            // Every other code, a user cancel included, shows the cancel toast.
                            UIHelper.showToast(R.string.lab_play_cancel);
                        }
                    }
                }))
                .enablePendingPurchases()
                .build();

        // Setup is asynchronous; until it succeeds skuMaps stays empty and clicks only show the
        // no-pay-info toast.
        billingClient.startConnection(new MyBillingClientStateListener(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    //系统服务正常，检索商品信息
                    searchAvailableCommodities();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect shows the same toast as missing product details.
                UIHelper.showToast(R.string.lab_not_pay_info);
            }
        }));

    }

    /** 检索商品信息 */
    private void searchAvailableCommodities(){
        // The query holds the single sku and uses INAPP, the type for one-time and consumable
        // products.
        List<String> list = new ArrayList<>(Arrays.asList(sku));
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(list).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(builder.build(), new MySkuDetailsResponseListener(new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuList) {
                int responseCode = billingResult.getResponseCode();
                // On failure the map and button stay as they were, so clicks keep showing the
                // no-pay-info toast.
                if (responseCode == BillingClient.BillingResponseCode.OK){
                    for (SkuDetails skuDetails : skuList){
                        skuMaps.put(skuDetails.getSku(), skuDetails);
                    }
                    // The button text changes only when the wanted sku came back in the response.
                    SkuDetails firstSkuDetail = skuMaps.get(sku);
                    if (firstSkuDetail != null){
                        confirmTv.setText(firstSkuDetail.getPrice());
                    }
                }
            }
        }));
    }

    /** 查询罗列购买过的商品 */
    private void queryAndConsumePurchase(){
        // History records are rebuilt as Purchase objects so the same acknowledge and consume
        // steps apply; the order check runs on this path only through acknowledgePurchase.
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new MyPurchaseHistoryResponseListener(new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchasesList) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK){
                    for (PurchaseHistoryRecord purchases : purchasesList){
                        try{
                            // Building a Purchase parses the JSON and may throw; a bad record is
                            // logged and the loop goes on to the next.
                            Purchase purchase = new Purchase(purchases.getOriginalJson(), purchases.getSignature());
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                                if (!purchase.isAcknowledged()){
                                    acknowledgePurchase(purchase);
                                }else{
                                    consumePurchase(purchase.getPurchaseToken());
                                }
                            }
                        }catch (Exception e){
                            UIHelper.log(e.getMessage());
                        }
                    }
                }
            }
        }));
    }

    /**
     * Consuming removes ownership so the coin pack can be bought again; its result is only logged
     * or toasted and does not affect the order check, which is started separately.
     */
    private void consumePurchase(String purchaseToken){
        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        builder.setPurchaseToken(purchaseToken);
        billingClient.consumeAsync(builder.build(), new MyConsumeResponseListener(new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    //消耗成功
                    UIHelper.log("商品被成功消耗，购买流程走完。");
                }else{
                    UIHelper.showToast(R.string.failed_google_service);
                }
            }
        }));

    }

    /** 购买确认函数 */
    private void acknowledgePurchase(Purchase purchase) {
        // Acknowledgement is keyed by the purchase token alone.
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                // Other codes have no branch here, so after a failed acknowledgement nothing
                // further happens for that purchase.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //1，消耗商品
                    consumePurchase(purchase.getPurchaseToken());
                    //2，验证订单并回调
                    mPresenter.coinsOrderCheck(purchase.getOriginalJson(), orderId, true);
                }
            }
        };
        billingClient.acknowledgePurchase(params, new MyAcknowledgePurchaseResponseListener(listener));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy before startPayService ran; the client is ended and
        // released only when its connection is not already closed.
        if (billingClient != null && billingClient.getConnectionState() != BillingClient.ConnectionState.CLOSED){
            billingClient.endConnection();
            billingClient = null;
        }
    }

}
