/*
 * Shows a full-window offer for one coin promotion and sells it through the Play Billing library.
 * onMyCreate connects the BillingClient. Once setup succeeds, the SKUs listed in coins_play_inapp
 * are loaded into skuMaps. Confirming looks up the promotion's product there, logs a
 * Generate_Orders event with a new orderId and launches the billing flow. Bought items are
 * acknowledged, then consumed and sent to the server with coinsOrderCheck. The result tagged
 * coinsOrderCheck then updates the local coins and VIP state, logs the purchase and closes the
 * screen, or offers a retry. The orderId field links the order event, the server check and the
 * success event.
 */
package com.s.video.bloomer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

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
import com.s.video.library.activity.BaseActivity;
import com.s.video.library.activity.BaseMvpActivity;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.PromotionInfo;
import com.s.video.library.entity.Result;
import com.s.video.library.entity.UserAttachInfo;
import com.s.video.library.entity.UserDetailInfo;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.UIHelper;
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
 * Extends BaseMvpActivity directly with UserPresenter, so results reach it only through
 * findDataCallBack.
 */
public class OldCoinsSaleActivity extends BaseMvpActivity<IBaseView, UserPresenter> implements IBaseView {

    private PromotionInfo promotionInfo;
    private View closeView;
    private View confirmView;
    /**
     * Filled asynchronously by searchAvailableCommodities and keyed by SKU id. Until that query
     * returns it stays empty, and confirm only shows lab_not_pay_info.
     */
    private HashMap<String, SkuDetails> skuMaps = new HashMap<>();
    private BillingClient billingClient;
    /**
     * Stays null until the first confirm. Each confirm replaces it, so later checks and events use
     * the latest order.
     */
    private String orderId = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setStatusBarStyle(true);
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_old_coins_sale);
        // The dialog-style window is set up before billing starts. The billing connection opens at
        // creation, before initViews.
        activityDialogStyle();
        startPayService();
        return true;
    }

    private void activityDialogStyle(){
        // The window fills the screen and content is centered. setFinishOnTouchOutside(false)
        // keeps outside touches from closing it.
        super.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void initViews() {
        TextView freeNumberTv = super.findViewById(R.id.activity_old_coins_sale_number_free_tv);
        // initViews requires the "promotionInfo" extra. Every view below reads from it without a
        // null check.
        this.promotionInfo = super.getIntent().getParcelableExtra("promotionInfo");
        View numberView = super.findViewById(R.id.activity_old_coins_sale_number_view);
        TextView numberTv = super.findViewById(R.id.activity_old_coins_sale_number_tv);
        this.closeView = super.findViewById(R.id.activity_old_coins_sale_close_view);
        // The free flag picks which of two views shows the giveaway count. Both are given the same
        // number, so switching the flag needs no other change.
        numberView.setVisibility(promotionInfo.isFreeFlag() ? View.GONE : View.VISIBLE);
        freeNumberTv.setVisibility(promotionInfo.isFreeFlag() ? View.VISIBLE : View.GONE);
        freeNumberTv.setText(String.valueOf(promotionInfo.getGiveAwayCoins()));
        numberTv.setText(String.valueOf(promotionInfo.getGiveAwayCoins()));
        TextView givePriceTv = super.findViewById(R.id.activity_old_coins_sale_give_price_tv);
        givePriceTv.getPaint().setAntiAlias(true);//抗锯齿
        // setFlags replaces all paint flags, so anti-aliasing must be listed again next to
        // strike-through.
        givePriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//中划线
        givePriceTv.setText(this.promotionInfo.getGiveAwayPrice());
        TextView coinsTv = super.findViewById(R.id.activity_old_coins_sale_coins_tv);
        TextView priceTv = super.findViewById(R.id.activity_old_coins_sale_price_tv);
        coinsTv.setText(String.valueOf(promotionInfo.getCoins()));
        priceTv.setText(this.promotionInfo.getPrice());
        TextView timeTv = super.findViewById(R.id.activity_old_coins_sale_time_tv);
        timeTv.setText(promotionInfo.getTimeRangeStr());
        this.confirmView = super.findViewById(R.id.activity_old_coins_sale_confirm_view);
    }

    @Override
    protected void initListener() {
        this.confirmView.setOnClickListener(new BaseActivity.ClickListener());
        this.closeView.setOnClickListener(new BaseActivity.ClickListener());
    }

    /**
     * 充值成功
     * @param iapId
     * @param paymentAmount
     */
    private void clickRechargeSuccessEvent(String iapId, long paymentAmount, String currency, String orderId){
        UserAttachInfo userAttachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        Map<String, Object> eventValue = new HashMap();
        eventValue.put("iap_id", iapId);
        eventValue.put("iap_type", iapId.contains("coins") ? "consumable" : "subscription");
        eventValue.put("payment_amount", decimalFormat(paymentAmount));
        eventValue.put("entrance", "other");
        eventValue.put("currency", currency);
        eventValue.put("payment_method", "google");
        eventValue.put("order_id", orderId);
        eventValue.put("is_first_pay", !userAttachInfo.isChargeFlag());
        Tools.statisticsEvent("Recharge_Success", eventValue);
    }

    /**
     * 生成充值订单
     * @param iapId
     * @param paymentAmount
     */
    private void clickGenerateOrdersEvent(String iapId, long paymentAmount, String currency, String orderId){
        UserAttachInfo userAttachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        Map<String, Object> eventValue = new HashMap();
        eventValue.put("iap_id", iapId);
        eventValue.put("iap_type", iapId.contains("coins") ? "consumable" : "subscription");
        eventValue.put("payment_amount", decimalFormat(paymentAmount));
        eventValue.put("entrance", "other");
        eventValue.put("currency", currency);
        eventValue.put("payment_method", "google");
        eventValue.put("order_id", orderId);
        eventValue.put("is_first_pay", !userAttachInfo.isChargeFlag());
        Tools.statisticsEvent("Generate_Orders", eventValue);
    }

    /**
     * new BigDecimal(double) keeps the exact binary value before HALF_UP rounding to two places.
     * For example, 1.005 is stored just below 1.005 and so becomes 1.0, not 1.01.
     */
    private double decimalFormat(double v){
        BigDecimal decimal = new BigDecimal(v);
        return decimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    @Override
    protected void onDelayClick(View view) {
        // Uses the superclass back handling because this class overrides onBackPressed to do
        // nothing.
        if(view.getId() == R.id.activity_old_coins_sale_close_view){
            super.onBackPressed();
        }else if(view.getId() == R.id.activity_old_coins_sale_confirm_view){
            if(this.promotionInfo != null) {
                // Shows the same toast whether no SKUs have loaded yet or the promotion's product
                // is not among them.
                if(this.skuMaps.size() > 0){
                    SkuDetails skuDetails = this.skuMaps.get(this.promotionInfo.getProductId());
                    if(skuDetails != null){
                        try {
                            // A fresh UUID is made on every confirm, before the order event is
                            // sent and before the flow is launched.
                            orderId = UUID.randomUUID().toString();
                            this.clickGenerateOrdersEvent(skuDetails.getSku(), skuDetails.getPriceAmountMicros(), skuDetails.getPriceCurrencyCode(), orderId);
                            String userId = AppUserManager.Instance().getUserId();
                            // Attaches the app's user id to the purchase as its account id.
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setObfuscatedAccountId(userId)
                                    .setSkuDetails(skuDetails)
                                    .build();
                            // The outcome of the purchase itself arrives in onPurchasesUpdated.
                            // Only an ITEM_ALREADY_OWNED answer from the launch is handled here,
                            // by clearing old purchases through the history query.
                            BillingResult billingResult = this.billingClient.launchBillingFlow(this, flowParams);
                            if(billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
                                this.queryAndConsumePurchase();
                            }
                        }catch (Exception e){
                            UIHelper.log("唤起google play失败.");
                        }
                    }else{
                        UIHelper.showToast(R.string.lab_not_pay_info);
                    }
                }else{
                    UIHelper.showToast(R.string.lab_not_pay_info);
                }
            }
        }
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object requestObj) {
        // Only coinsOrderCheck results are handled. Data equal to "true", in any letter case,
        // counts as a confirmed order.
        if("coinsOrderCheck".equals(result.getTag())){
            if("true".equalsIgnoreCase(result.getData())){
                SkuDetails skuDetails = this.skuMaps.get(this.promotionInfo.getProductId());
                this.clickRechargeSuccessEvent(skuDetails.getSku(), skuDetails.getPriceAmountMicros(), skuDetails.getPriceCurrencyCode(), orderId);
                UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
                UserAttachInfo userAttachInfo = userDetailInfo.getAttachInfo();
                BaseUserInfo baseUserInfo = userDetailInfo.getUserInfo();
                // Adds the promotion's coins to the cached balance. A product id containing
                // "_vip_" also sets vipState to 2, and the updated details are then stored back
                // through setUserDetailInfo.
                userAttachInfo.setCoins(userAttachInfo.getCoins() + promotionInfo.getCoins());
                if(this.promotionInfo.getProductId().contains("_vip_")){
                    baseUserInfo.setVipState(2);
                }
                AppUserManager.Instance().setUserDetailInfo(userDetailInfo);
                // requestObj's string form is parsed as OrderSubInfo JSON for the purchase
                // statistics.
                this.goldAppsFlyerStatistics(requestObj.toString());
                UIHelper.showToast(R.string.lab_success);
                super.finish();
            }else{
                // The dialog cannot be dismissed. Retry sends the check again with the same
                // requestObj and orderId, and each further failure shows a new dialog.
                AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
                        .setMessage(R.string.network_request_failed)
                        .setCancelable(false)
                        .setPositiveButton(R.string.lab_retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mPresenter.coinsOrderCheck(requestObj.toString(), true, orderId, true);
                            }
                        }).create();
                alertDialog.show();
            }
        }
    }

    private void goldAppsFlyerStatistics(String notification){
        // Does nothing unless the library build flag ALLOW_APPSFLYER is set.
        if(com.s.video.library.BuildConfig.ALLOW_APPSFLYER) {
            OrderSubInfo orderSubInfo = new Gson().fromJson(notification, OrderSubInfo.class);
            Map<String, Object> eventValue = this.getHashMap(orderSubInfo);
            Tools.statisticsEvent(eventValue);
        }
    }

    private Map<String, Object> getHashMap(OrderSubInfo orderSubInfo) {
        SkuDetails skuDetails = this.skuMaps.get(orderSubInfo.getProductId());
        // Converts micros to units. For example, 4990000 micros gives 4.99.
        float realValue = skuDetails.getPriceAmountMicros() / 1000000f;
        Map<String, Object> eventValue = new HashMap();
        eventValue.put("af_revenue", realValue);
        eventValue.put("af_content_id", orderSubInfo.getProductId());
        eventValue.put("af_content_type", "inapp");
        eventValue.put("af_currency", skuDetails.getPriceCurrencyCode());

        return eventValue;
    }

    /**
     * Each billing callback is passed in wrapped by one of the My*Listener classes. The purchases
     * listener handles every purchase result for this client.
     */
    private void startPayService(){
        this.billingClient = BillingClient.newBuilder(this)
                .setListener(new MyPurchasesUpdatedListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        // Only PURCHASED items are processed, so pending ones are skipped. An
                        // unacknowledged item goes through acknowledgePurchase, which then
                        // consumes it and sends the check. An item already acknowledged is
                        // consumed and checked here directly.
                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                            for (Purchase purchase : purchases) {
                                if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                                    if(!purchase.isAcknowledged()){
                                        acknowledgePurchase(purchase);
                                    }else{
                                        consumePurchase(purchase.getPurchaseToken());
                                        mPresenter.coinsOrderCheck(purchase.getOriginalJson(), true, orderId, true);
                                    }
                                }
                            }
                        }else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                            // Handle an error caused by a user cancelling the purchase flow.
                            UIHelper.showToast(R.string.lab_play_cancel);
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            //存在未消耗的商品，进行消耗行为
                            queryAndConsumePurchase();
                        } else {
                            // Handle any other error codes.
                            UIHelper.showToast(R.string.lab_play_failed);
                        }
                    }
                }))
                .enablePendingPurchases()
                .build();
        // The connection is opened asynchronously. SKU details are queried only after a successful
        // setup, and a disconnect only shows a toast without reconnecting.
        this.billingClient.startConnection(new MyBillingClientStateListener(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    searchAvailableCommodities();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                UIHelper.showToast(R.string.failed_google_service);
            }
        }));
    }

    private void searchAvailableCommodities(){
        // SKU ids come from a comma-separated string resource and are not trimmed, so "a, b"
        // yields " b". The list must contain the promotion's productId for confirm to work.
        String[] skuArr = UIHelper.getString(R.string.coins_play_inapp).split(",");
        List<String> skuList = new ArrayList<String>(Arrays.asList(skuArr));
        SkuDetailsParams.Builder queryParamBuilder = SkuDetailsParams.newBuilder();
        queryParamBuilder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        this.billingClient.querySkuDetailsAsync(queryParamBuilder.build(), new MySkuDetailsResponseListener(new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    for (SkuDetails skuDetails : list) {
                        // A SKU id returned twice keeps the later details.
                        skuMaps.put(skuDetails.getSku(), skuDetails);
                    }
                }
            }
        }));
    }

    /**
     * Rebuilds a Purchase from each history record's JSON and signature, then acknowledges or
     * consumes it. In the already-acknowledged branch no coinsOrderCheck is sent, unlike in
     * onPurchasesUpdated.
     */
    private void queryAndConsumePurchase(){
        this.billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new MyPurchaseHistoryResponseListener(new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    for (PurchaseHistoryRecord purchaseHistoryRecord : list) {
                        try {
                            Purchase purchase = new Purchase(purchaseHistoryRecord.getOriginalJson(), purchaseHistoryRecord.getSignature());
                            if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                                if(!purchase.isAcknowledged()){
                                    acknowledgePurchase(purchase);
                                }else{
                                    consumePurchase(purchase.getPurchaseToken());
                                }
                            }
                        }catch (Exception e){
                            // A record that cannot be parsed is logged and skipped, and the loop
                            // goes on with the next one.
                            UIHelper.log(e.getMessage());
                        }
                    }
                }
            }
        }));
    }

    /**
     * Consuming an in-app item lets the same SKU be bought again. A failed consume is reported
     * only through a toast.
     */
    private void consumePurchase(String purchaseToken){
        ConsumeParams.Builder consumeParamsBuilder = ConsumeParams.newBuilder();
        consumeParamsBuilder.setPurchaseToken(purchaseToken);
        this.billingClient.consumeAsync(consumeParamsBuilder.build(), new MyConsumeResponseListener(new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    UIHelper.log("商品被成功消耗，购买流程走完。");
                }else{
                    //商品没被成功消耗
                    UIHelper.showToast(R.string.failed_google_service);
                }
            }
        }));
    }

    /**
     * Consume and the server check follow only a successful acknowledgement. Any other response
     * code ends the flow silently.
     */
    private void acknowledgePurchase(final Purchase purchase){
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    consumePurchase(purchase.getPurchaseToken());
                    mPresenter.coinsOrderCheck(purchase.getOriginalJson(), true, orderId, true);
                }
            }
        };
        this.billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the connection only when it is not already closed. billingClient is cleared only in
        // that case.
        if(this.billingClient != null && this.billingClient.getConnectionState() != BillingClient.ConnectionState.CLOSED) {
            this.billingClient.endConnection();
            this.billingClient = null;
        }
    }

    @Override
    public void onBackPressed() {}
}
