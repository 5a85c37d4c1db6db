/*
 * Sells one in-app coin product through the Play Billing library and credits it through the
 * presenter. When the activity is created it reads a ProductOutInfo argument, fills the coin
 * labels and connects a BillingClient; once connected it queries that single product, caches the
 * details in skuMaps and shows the price on the confirm button. Tapping confirm makes a random
 * order id, logs an analytics event and launches the billing flow. Each purchased item is
 * acknowledged if needed, then consumed and reported to coinsOrderCheck. The presenter answers in
 * findDataCallBack, which either finishes and dismisses or offers a retry dialog.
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
import com.s.video.bloomer.R;
import com.s.video.entity.OrderSubInfo;
import com.s.video.entity.ProductOutInfo;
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
 * The fields are shared across the asynchronous billing callbacks: skuMaps is filled by the
 * details query and read on click and in the result callback, while orderId is set on click and
 * reused by the later coinsOrderCheck calls in this class.
 */
public class ThanksgivingDialog4 extends BaseMvpFragment<IBaseView, UserPresenter> implements IBaseView, View.OnClickListener {

    /**
     * Created in startPayService and released in onDestroy; all billing calls in this class go
     * through it.
     */
    private BillingClient billingClient;
    private ProductOutInfo productOutInfo;
    private TextView confirmTv, promotionCoinsTv, originCoinsTv;
    /**
     * Keyed by SKU string and filled only when the details query returns OK, so an empty map means
     * the query has not finished or has failed.
     */
    private HashMap<String, SkuDetails> skuMaps = new HashMap<>();
    /**
     * Stays null until confirm is first tapped, and each tap replaces it, so a retry reports the
     * id from the latest tap.
     */
    private String orderId = null;

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_thanks_giving4, container, false);
        // The window background is made transparent so only the inflated layout's own background
        // is drawn.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = super.getView();
        promotionCoinsTv = view.findViewById(R.id.dialog_thanks_giving_promotion_coins_tv);
        originCoinsTv = view.findViewById(R.id.dialog_thanks_giving_origin_coins_tv);
        // The argument must be present, because its coin counts are read right below and its
        // product id is used by every billing query.
        productOutInfo = super.getArguments().getParcelable("productOutInfo");
        confirmTv = view.findViewById(R.id.dialog_thanks_giving_confirm_bt);

        promotionCoinsTv.setText(String.valueOf(productOutInfo.getPromotionCoins()));
        originCoinsTv.setText(String.valueOf(productOutInfo.getOriginCoins()));
        confirmTv.setOnClickListener(this);

        // Billing starts only after the views are bound, because the details callback writes the
        // price into confirmTv.
        startPayService();
    }

    /**
     * Builds the same map as clickGenerateOrdersEvent and sends it under the name
     * Recharge_Success; is_first_pay is the inverse of the user's charge flag as read at call
     * time.
     */
    private void clickRechargeSuccessEvent(String iapId, long paymentAmount, String currencyCode, String orderId) {
        UserAttachInfo attachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        Map<String, Object> map = new HashMap<>();
        map.put("iap_id", iapId);
        // The type is derived from the SKU text, for example an id containing "coins" gives
        // consumable and any other id gives subscription.
        map.put("iap_type", iapId.contains("coins") ? "consumable" : "subscription");
        map.put("payment_amount", decimalFormat(paymentAmount));
        map.put("entrance", "other");
        map.put("currency", currencyCode);
        map.put("payment_method", "google");
        map.put("order_id", orderId);
        map.put("primary_source", "limited_time_package");
        map.put("is_first_pay", !attachInfo.isChargeFlag());
        Tools.statisticsEvent("Recharge_Success", map);
    }

    /**
     * Sent when the billing flow is about to launch, before any payment is known, with the freshly
     * generated order id.
     */
    private void clickGenerateOrdersEvent(String iapId, long paymentAmount, String currencyCode, String orderId) {
        UserAttachInfo attachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        Map<String, Object> map = new HashMap<>();
        map.put("iap_id", iapId);
        map.put("iap_type", iapId.contains("coins") ? "consumable" : "subscription");
        map.put("payment_amount", decimalFormat(paymentAmount));
        map.put("entrance", "other");
        map.put("currency", currencyCode);
        map.put("payment_method", "google");
        map.put("order_id", orderId);
        map.put("primary_source", "limited_time_package");
        map.put("is_first_pay", !attachInfo.isChargeFlag());
        Tools.statisticsEvent("Generate_Orders", map);
    }

    /**
     * The value goes through new BigDecimal(double), which keeps the exact binary value, so
     * half-up rounding can round down: 1.005 is stored as 1.00499999..., so the result is 1.0, not
     * 1.01.
     */
    private double decimalFormat(double value) {
        BigDecimal bigDecimal = new BigDecimal(value);
        return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is handled, so clicks from any other view are ignored.
        if (v.getId() == R.id.dialog_thanks_giving_confirm_bt) {
            SkuDetails skuDetails = skuMaps.get(productOutInfo.getProductId());
            // The details are missing when the query has not returned yet or has failed; the user
            // then gets the no-pay-info toast instead of a billing flow.
            if (skuDetails != null) {
                try {
                    orderId = UUID.randomUUID().toString();
                    clickGenerateOrdersEvent(skuDetails.getSku(), skuDetails.getPriceAmountMicros(),
                            skuDetails.getPriceCurrencyCode(), orderId);
                    String userId = AppUserManager.Instance().getUserId();
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setObfuscatedAccountId(userId)
                            .setSkuDetails(skuDetails).build();
                    BillingResult billingResult = billingClient.launchBillingFlow(mActivity, billingFlowParams);
                    // ITEM_ALREADY_OWNED means an earlier purchase of a one-time product has not
                    // been consumed; queryAndConsumePurchase clears it so the product can be
                    // bought again.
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
    }

    @Override
    public void onDestroy() {
        // The billing connection is ended when the dialog is destroyed.
        super.onDestroy();
        if (billingClient != null && billingClient.getConnectionState() != 3) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    @Override
    public void findDataCallBack(Result result, Object params) {
        // Only the coinsOrderCheck tag is handled, and success means the data string equals "true"
        // ignoring case.
        if ("coinsOrderCheck".equals(result.getTag())) {
            if (Boolean.TRUE.toString().equalsIgnoreCase(result.getData())) {
                SkuDetails skuDetails = skuMaps.get(productOutInfo.getProductId());
                clickRechargeSuccessEvent(skuDetails.getSku(), skuDetails.getPriceAmountMicros(),
                        skuDetails.getPriceCurrencyCode(), orderId);

                // Stores today's date, formatted yyyyMMdd, under the cache key
                // showThanksgivingDate.
                com.s.video.library.utils.Tools.updateDataSp(com.s.video.library.utils.Tools.getCacheKey("showThanksgivingDate"),
                        com.s.video.library.utils.Tools.getDateStr("yyyyMMdd"));
                EventBusManager.Instance().post(new RefreshCoinsEvent());
                // params is treated as the purchase JSON: it is parsed here for revenue reporting
                // and sent again as the first argument on retry.
                goldAppsFlyerStatistics(params.toString());

                super.dismissAllowingStateLoss();
                UIHelper.showToast(R.string.lab_success);
            } else {
                // The retry dialog cannot be cancelled; each retry calls coinsOrderCheck again and
                // its answer comes back to this method, so repeated failures show the dialog
                // again.
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage(R.string.network_request_failed);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.lab_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mPresenter.coinsOrderCheck(params.toString(), orderId, true);
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * 金币充值
     *
     * @param params
     */
    private void goldAppsFlyerStatistics(String params) {
        // Runs only when the build flag is on; the JSON is parsed into OrderSubInfo so its product
        // id can be looked up.
        if (BuildConfig.ALLOW_APPSFLYER) {
            Gson gson = new Gson();
            OrderSubInfo subInfo = gson.fromJson(params, OrderSubInfo.class);
            com.s.video.library.utils.Tools.statisticsEvent(getHashMap(subInfo));
        }
    }

    /**
     * 金币充值Map
     *
     * @param info
     */
    private Map<String, Object> getHashMap(OrderSubInfo info) {
        // The product id from the purchase JSON is looked up in skuMaps, so that product must be
        // the one the details query returned.
        SkuDetails details = skuMaps.get(info.getProductId());
        // Micros are divided by one million, for example 4990000 becomes 4.99.
        float revenue = details.getPriceAmountMicros() / 1000000f;//金额
        Map<String, Object> afEventValues = new HashMap<String, Object>();
        afEventValues.put("af_revenue", revenue);//交易金额
        afEventValues.put("af_content_id", info.getProductId());//商品ID
        afEventValues.put("af_content_type", "inapp");//商品类型
        afEventValues.put("af_currency", details.getPriceCurrencyCode());//币种
        return afEventValues;
    }

    private void startPayService() {
        MyPurchasesUpdatedListener purchasesUpdatedListener = new MyPurchasesUpdatedListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Purchases in any state other than PURCHASED, such as pending ones, are
                    // skipped.
                    for (Purchase item : purchases) {
                        //只处理已购买状态的订单
                        if (item.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            //是否已确认
                            if (!item.isAcknowledged()) {
                                // Unacknowledged purchases are acknowledged first, and the
                                // acknowledge callback then consumes them and reports the order;
                                // already acknowledged ones do both right away, so both branches
                                // end the same way.
                                acknowledgePurchase(item);
                            } else {
                                consumePurchase(item.getPurchaseToken());
                                mPresenter.coinsOrderCheck(item.getOriginalJson(), orderId, true);
                            }
                        }
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    // The owned item is looked up in purchase history and cleared.
                    queryAndConsumePurchase();
                } else {
                    // Every other response code, including a user cancel, shows the cancel toast.
                    UIHelper.showToast(R.string.lab_play_cancel);
                }
            }
        });
        // The library needs pending purchases enabled before build; the listener here receives
        // every purchase update for this client.
        billingClient = BillingClient.newBuilder(App.mContext)
                .setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        MyBillingClientStateListener billingClientStateListener = new MyBillingClientStateListener(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The product is queried only after a successful setup; otherwise skuMaps stays
                // empty and a tap shows the no-pay-info toast.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    searchAvailableCommodities();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect only shows a toast, and no reconnection is attempted.
                UIHelper.showToast(R.string.lab_not_pay_info);
            }

        });

        billingClient.startConnection(billingClientStateListener);
    }

    //查询商品信息
    private void searchAvailableCommodities() {
        String[] productIds = new String[]{productOutInfo.getProductId()};
        ArrayList<String> skuList = new ArrayList<>(Arrays.asList(productIds));
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // INAPP type covers one-time products, which matches the consume step used after purchase.
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        //增加监听Google返回的商品数据
        MySkuDetailsResponseListener responseListener =
                new MySkuDetailsResponseListener(new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                skuMaps.put(skuDetails.getSku(), skuDetails);
                            }
                            SkuDetails skuDetails = skuMaps.get(productOutInfo.getProductId());
                            if (skuDetails != null) {
                                // The button text becomes the store's formatted price string,
                                // replacing the layout's text.
                                confirmTv.setText(skuDetails.getPrice());
                            }
                        }
                    }
                });

        //开始查询商品详细信息
        billingClient.querySkuDetailsAsync(params.build(), responseListener);
    }

    /**
     * Purchase history is used to find owned one-time items, and each record is rebuilt as a
     * Purchase from its JSON and signature.
     */
    private void queryAndConsumePurchase() {
        MyPurchaseHistoryResponseListener responseListener = new MyPurchaseHistoryResponseListener(
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (PurchaseHistoryRecord item : purchaseHistoryRecordList) {
                                // Each record is wrapped in its own try block, so a record that
                                // fails to parse is logged and the loop goes on.
                                try {
                                    Purchase purchase = new Purchase(item.getOriginalJson(), item.getSignature());
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        if (!purchase.isAcknowledged()) {
                                            acknowledgePurchase(purchase);
                                        } else {
                                            // Unlike onPurchasesUpdated, this branch only consumes
                                            // and does not call coinsOrderCheck; only the
                                            // acknowledge path reports the order.
                                            consumePurchase(purchase.getPurchaseToken());
                                        }
                                    }
                                } catch (Exception e) {
                                    UIHelper.log(e.getMessage());
                                }
                            }
                        }
                    }
                });

        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, responseListener);

    }

    //消耗已购买的商品
    private void consumePurchase(String token) {
        ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
        consumeParams.setPurchaseToken(token);
        MyConsumeResponseListener myConsumeResponseListener = new MyConsumeResponseListener(new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                // The outcome is only logged or toasted, and nothing else waits for it.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {//消耗成功
                    UIHelper.log("商品被成功消耗，购买流程走完。");
                } else {
                    UIHelper.showToast(R.string.failed_google_service);
                }
            }
        });
        billingClient.consumeAsync(consumeParams.build(), myConsumeResponseListener);
    }

    /**
     * 确认购买流程完成
     *
     * @param purchase
     */
    private void acknowledgePurchase(final Purchase purchase) {
        // On OK the purchase is consumed and the order reported; any other code is dropped without
        // a message.
        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {//确认成功，消耗商品
                    consumePurchase(purchase.getPurchaseToken());
                    mPresenter.coinsOrderCheck(purchase.getOriginalJson(), orderId, true);
                }
            }
        };
        //构建确认对象
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        MyAcknowledgePurchaseResponseListener myAcknowledgePurchaseResponseListener = new MyAcknowledgePurchaseResponseListener(acknowledgePurchaseResponseListener);
        //开始确认
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, myAcknowledgePurchaseResponseListener);
    }

}
