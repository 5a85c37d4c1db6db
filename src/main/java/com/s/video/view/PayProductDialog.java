/*
 * Runs a Google Play one-time purchase inside a see-through activity that only shows a loading
 * animation. The chain is asynchronous: initViews reads the intent extras, startPayService
 * connects the BillingClient, searchAvailableCommodities caches the product details, and startPay
 * opens the Play purchase sheet. A completed purchase is consumed and sent to the presenter for a
 * server check; the result comes back in findDataCallBack, which posts a coin refresh event and
 * reports statistics. The orderId created in startPay is shared by the purchase listener, the
 * server check and the retry dialog, and most failures end by calling finish().
 */
package com.s.video.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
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
import com.s.video.library.activity.BaseMvpActivity;
import com.s.video.library.application.App;
import com.s.video.library.entity.Result;
import com.s.video.library.entity.UserAttachInfo;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.manager.EventBusManager;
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

public class PayProductDialog extends BaseMvpActivity<IBaseView, UserPresenter> implements IBaseView {

    /**
     * 支付过程中的加载动画
     */
    private LottieAnimationView lottieView;

    /**
     * 进入支付界面的入口位置
     */
    private String entrance = "";

    /**
     * 需要购买的商品
     */
    private String sku = "";

    /**
     * 购买商品的类型（"inapp" 一次性购买的商品或者 "subs" 循环购买商品）
     */
    private String productType = BillingClient.SkuType.INAPP;

    /**
     * 谷歌支付客户端
     */
    private BillingClient billingClient;

    /**
     * 缓存商品缓存
     */
    private HashMap<String, SkuDetails> skuMaps = new HashMap<>();

    /**
     * 允许回退
     */
    private boolean  canFinish = false;

    /**
     * 本地生成UUID订单ID
     */
    private String  orderId = null;

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initViews() {
        // Every early exit here calls finish() without connecting to Play: no Play services, no
        // intent, or an empty sku or productType.
        if (Tools.isGooglePlayServiceAvailable()){
            if (getIntent() == null) {
                finish();
                return;
            }

            entrance = getIntent().getStringExtra("entrance");
            if (entrance == null) {
                entrance = "other";
            }

            sku = getIntent().getStringExtra("sku");
            productType = getIntent().getStringExtra("productType");
            if (TextUtils.isEmpty(sku) || TextUtils.isEmpty(productType)) {
                finish();
                return;
            }

            // Starts the async chain; nothing in this method waits for the connection or the
            // product query.
            startPayService();
        }else{
            finish();
            return;
        }
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.dialog_loading);
        lottieView = findViewById(R.id.dialog_loading_lottie_view);
        lottieView.playAnimation();

        // A colour of 0 is fully transparent, so only the loading animation shows over the screen
        // below.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return true;
    }

    @Override
    protected void onDelayClick(View v) {

    }

    @Override
    public void onBackPressed() {
        // Example: the first press sets canFinish and returns; the second press reaches
        // super.onBackPressed() and closes the screen.
        if (!canFinish) {
            canFinish = true;
            return;
        }

        super.onBackPressed();
    }

    private void clickRechargeSuccessEvent(String billingId,
                                           long price_unit_micros,
                                           String currency, String order_id) {
        // Fills the same fields as clickGenerateOrdersEvent and sends them as "Recharge_Success"
        // once the server has confirmed the order.
        UserAttachInfo userAttachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();

        Map<String, Object> map = new HashMap<>();
        map.put("iap_id", billingId);
        map.put("iap_type", BillingClient.SkuType.INAPP.equals(productType) ? "consumable" : "subscription");
        double price_amount = decimalFormat((double) price_unit_micros);
        map.put("payment_amount", price_amount);
        map.put("entrance", entrance);
        map.put("currency", currency);
        map.put("payment_method", "google");
        map.put("order_id", order_id);
        // Counts as a first payment when the user's charge flag is not yet set.
        map.put("is_first_pay", !userAttachInfo.isChargeFlag());

        // Same field layout as clickRechargeSuccessEvent, sent as "Generate_Orders" just before
        // the Play sheet opens.
        Tools.statisticsEvent("Recharge_Success", map);
    }

    private void clickGenerateOrdersEvent(String billingId,
                                          long price_unit_micros,
                                          String currency, String order_id) {
        UserAttachInfo userAttachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();

        Map<String, Object> map = new HashMap<>();
        map.put("iap_id", billingId);
        map.put("iap_type", BillingClient.SkuType.INAPP.equals(productType) ? "consumable" : "subscription");
        double price_amount = decimalFormat((double) price_unit_micros);
        map.put("payment_amount", price_amount);
        map.put("entrance", entrance);
        map.put("currency", currency);
        map.put("payment_method", "google");
        map.put("order_id", order_id);
        map.put("is_first_pay", !userAttachInfo.isChargeFlag());

        Tools.statisticsEvent("Generate_Orders", map);
    }

    /**
     * 对浮点小数进行2位显示
     *
     * @param value
     * @return
     */
    private double decimalFormat(double value) {
        // Rounds half-up to two decimals through BigDecimal. Both callers pass the price in
        // micros, which is a whole number, so a value such as 990000 comes back as 990000.0.
        BigDecimal bd = new BigDecimal(value);
        BigDecimal bigDecimal = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.doubleValue();
    }

    private void startPay() {
        // Runs only after the product query has cached details for this.sku; a missing entry just
        // shows a toast.
        SkuDetails details = skuMaps.get(this.sku);
        if (details != null) {
            try {
                orderId = UUID.randomUUID().toString();
                clickGenerateOrdersEvent(details.getSku(), details.getPriceAmountMicros(),
                        details.getPriceCurrencyCode(), orderId);

                // The current user id goes into the billing flow as its account id.
                String obfuscatedAccountId = AppUserManager.Instance().getUserId();

                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setObfuscatedAccountId(obfuscatedAccountId)
                        .setSkuDetails(details)
                        .build();

                // 启动谷歌支付界面
                BillingResult result = billingClient.launchBillingFlow(mActivity, flowParams);
                // Play can answer at launch that the item is already owned; that purchase is
                // consumed from history and the sheet is not launched again here.
                if (result != null && result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    // 已拥有该商品，先消耗掉已购买的商品
                    this.queryAndConsumePurchase();
                }

            } catch (Exception e) {
                // Any exception while launching is only logged, so the loading screen stays open.
                UIHelper.log("唤起google play失败.");
            }

        } else {
            UIHelper.showToast(R.string.lab_not_pay_info);
        }
    }

    @Override
    public void findDataCallBack(final Result result, final Object object) {
        // Only the "coinsOrderCheck" result is handled here. Its data is the string "true" when
        // the server accepted the order; any other value opens the retry dialog.
        if ("coinsOrderCheck".equals(result.getTag())) {
            if ("true".equalsIgnoreCase(result.getData())) {

                // Reads the product details again from the cache filled by the product query to
                // build the success event.
                SkuDetails details = skuMaps.get(this.sku);
                clickRechargeSuccessEvent(details.getSku(), details.getPriceAmountMicros(), details.getPriceCurrencyCode(), orderId);

                EventBusManager.Instance().post(new RefreshCoinsEvent());
                //订单上报
                goldAppsFlyerStatistics(object.toString());
                UIHelper.showToast(R.string.lab_success);
                finish();

            } else {
                // 接口报错：
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage(R.string.network_request_failed);
                // The dialog can't be cancelled, so the only way on is to retry the check with the
                // same purchase data and orderId.
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.lab_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((UserPresenter) mPresenter).coinsOrderCheck(object.toString(), orderId, true);
                    }
                });
                builder.show();
            }
        }
    }

    private void goldAppsFlyerStatistics(String object) {
        // Runs only when the build flag allows it; otherwise the purchase is not sent to
        // AppsFlyer.
        if (BuildConfig.ALLOW_APPSFLYER){
            OrderSubInfo orderSubInfo = new Gson().fromJson(object, OrderSubInfo.class);

            Map<String, Object> map = getHashMap(orderSubInfo);
            Tools.statisticsEvent(map);
        }
    }

    private Map<String, Object> getHashMap(OrderSubInfo orderSubInfo) {
        // Looks up the cached details by the product id taken from the parsed order, not by
        // this.sku.
        SkuDetails details = skuMaps.get(orderSubInfo.getProductId());

        // Micros to main currency units, e.g. 990000 / 1000000 = 0.99.
        float af_revenue = (float) details.getPriceAmountMicros() / (1000 * 1000);
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_revenue", af_revenue);
        eventValue.put("af_content_id", orderSubInfo.getProductId());
        eventValue.put("af_content_type", "inapp");
        eventValue.put("af_currency", details.getPriceCurrencyCode());

        return eventValue;
    }

    /**
     * 连接 google 服务
     */
    private void startPayService() {
        // The client is built on the application context, so it does not keep a reference to this
        // activity; onDestroy closes it.
        billingClient = BillingClient.newBuilder(App.mContext)
                .setListener(new MyPurchasesUpdatedListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            //交易成功
                            for (Purchase purchase : list) {
                                // Only purchases in the PURCHASED state are handled. Each one is
                                // consumed so it can be bought again, and its original JSON goes
                                // to the server with the current orderId.
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    //针对 PURCHASE_TOKEN 做消耗处理
                                    consumePurchase(purchase.getPurchaseToken());

                                    //向服务端校验订单并发货
                                    mPresenter.coinsOrderCheck(purchase.getOriginalJson(), orderId,true);
                                }
                            }
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            // Already owned: consume what the purchase history holds rather than
                            // ending the screen.
                            queryAndConsumePurchase();
                        }else{
                            // Any other response code, including a user cancel, shows the cancel
                            // toast and closes the screen.
                            UIHelper.showToast(R.string.lab_play_cancel);
                            finish();
                        }
                    }
                })).enablePendingPurchases().build();

        billingClient.startConnection(new MyBillingClientStateListener(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The product query runs only after setup reports OK; any other result closes the
                // screen without a message.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //连接 play 服务成功，查询商品
                    searchAvailableCommodities();

                } else {
                    //google play 不可用
                    finish();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection is not retried: the user gets a toast and the screen closes.
                UIHelper.showToast(R.string.lab_not_pay_info);
                finish();
            }

        }));
    }

    /**
     * 查询关联的商品，有哪些用哪些
     */
    private void searchAvailableCommodities() {
        //获得需要购买的商品ID
        ArrayList<String> skuList = new ArrayList<>(Arrays.asList(sku));

        //构建请求条件对象
        SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
        // The query always asks for the INAPP type, whatever productType holds.
        skuDetailsParams.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        //发起异步请求，等待商品查询
        billingClient.querySkuDetailsAsync(skuDetailsParams.build(),
                new MySkuDetailsResponseListener(new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            //商品查询成功，回调
                            for (SkuDetails skuDetail : list) {
                                // This local sku only shadows the field inside the loop; the
                                // lookup after the loop uses the field this.sku.
                                String sku = skuDetail.getSku();
                                skuMaps.put(sku, skuDetail);
                            }

                            SkuDetails details = skuMaps.get(sku);
                            // Payment starts only if the requested product was in the response; a
                            // non-OK response does nothing, and the loading screen stays open.
                            if (details != null) {
                                startPay();

                            } else {
                                UIHelper.showToast(R.string.lab_not_pay_info);
                                finish();
                            }
                        }
                    }
                }));
    }

    /**
     * 查询购买记录，消耗其中已购买的商品
     */
    private void queryAndConsumePurchase() {
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,
                new MyPurchaseHistoryResponseListener(new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Each history record is rebuilt into a Purchase from its JSON and
                            // signature so that its state and token can be read.
                            for (PurchaseHistoryRecord record : list) {
                                try {
                                    Purchase purchase = new Purchase(record.getOriginalJson(), record.getSignature());

                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        //针对 PURCHASE_TOKEN 做消耗处理
                                        consumePurchase(purchase.getPurchaseToken());

                                    }
                                } catch (Exception e) {
                                    UIHelper.log(e.getMessage());
                                    // A record that can't be parsed is logged and closes the
                                    // screen; the loop still goes on through the records that
                                    // remain.
                                    finish();
                                }

                            }

                        }
                    }
                }));
    }

    /**
     * 异步向谷歌服务器消耗掉商品，失败时提示
     */
    private void consumePurchase(String purchaseToken) {
        // The result comes back asynchronously. Success is only logged, failure shows a toast, and
        // neither path closes the screen or starts the server check.
        ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
        consumeParams.setPurchaseToken(purchaseToken);
        billingClient.consumeAsync(consumeParams.build(), new MyConsumeResponseListener(new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //消耗成功
                    UIHelper.log("商品被成功消耗，购买流程走完。");

                } else {
                    UIHelper.showToast(R.string.failed_google_service);
                }
            }
        }));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        // Coming back after the activity has been stopped always closes it.
        super.onRestart();

        // 关闭当前界面
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the loading animation as the screen is torn down.
        lottieView.cancelAnimation();

        if (billingClient != null) {
            // endConnection is called only when the client is not already CLOSED, and the field is
            // cleared only in that case.
            if (billingClient.getConnectionState() != BillingClient.ConnectionState.CLOSED) {
                billingClient.endConnection();

                //置空
                billingClient = null;
            }
        }
    }
}
