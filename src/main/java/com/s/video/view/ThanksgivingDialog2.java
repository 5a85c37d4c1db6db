/*
 * Shows a time-limited offer dialog for one in-app product and sells it through the Play Billing
 * client. When the dialog is created it reads the product from its arguments, starts a countdown
 * that closes the dialog when it ends, and connects billing. Once connected it loads that
 * product's SkuDetails into skuMaps and shows the price on the confirm button. A tap launches the
 * purchase flow. Each bought purchase is acknowledged if needed, then consumed and sent to the
 * presenter for a server check. findDataCallBack handles that check's answer: success fires events
 * and refreshes coins, failure offers a retry.
 */
package com.s.video.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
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
 * Acts as its own IBaseView, so the UserPresenter it creates reports server results back through
 * findDataCallBack.
 */
public class ThanksgivingDialog2 extends BaseMvpFragment<IBaseView, UserPresenter> implements IBaseView, View.OnClickListener {

    private TextView confirmTv;
    private CountDownTimer countDownTimer;
    /**
     * The product on offer, read from the fragment arguments; its id selects the SKU and its
     * minute count sets the countdown length.
     */
    private ProductOutInfo productOutInfo;
    /**
     * Created in startPayService and ended and set to null in onDestroy; the callbacks below
     * assume it is still set when they run.
     */
    private BillingClient billingClient;
    //商品列表
    private HashMap<String, SkuDetails> skuMaps = new HashMap<>();
    //订单ID
    private String orderId = null;

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        // Applies the dialog theme here because a DialogFragment's style must be set before its
        // dialog is created.
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_thanks_giving2, container, false);
        // A fully transparent window background lets the inflated layout's own shape show without
        // the default dialog frame.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = super.getView();

        // The product must be supplied under the key "productOutInfo" before the fragment is
        // shown; the timer and the billing setup below both read it, so it is loaded first.
        productOutInfo = super.getArguments().getParcelable("productOutInfo");

        TextView downTimeTv = view.findViewById(R.id.dialog_thanks_giving_down_time_tv);
        confirmTv = view.findViewById(R.id.dialog_thanks_giving_confirm_bt);
        confirmTv.setOnClickListener(this);

        downTimeMinuteSale(downTimeTv);//限时倒计时

        startPayService();
    }


    //充值成功
    private void clickRechargeSuccessEvent(String iapId, long costValue, String currency, String orderId) {
        UserAttachInfo attachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        Map<String, Object> map = new HashMap<>();
        map.put("iap_id", iapId);
        // Derives the type from the SKU name: an id containing "coins" counts as consumable, and
        // every other id counts as a subscription.
        map.put("iap_type", iapId.contains("coins") ? "consumable" : "subscription");
        map.put("payment_amount", decimalFormat(costValue));
        map.put("entrance", "other");
        map.put("currency", currency);
        map.put("payment_method", "google");
        map.put("order_id", orderId);
        // The user counts as a first-time payer when the account's charge flag is still false.
        map.put("is_first_pay", !attachInfo.isChargeFlag());
        Tools.statisticsEvent("Recharge_Success", map);
    }

    //生成订单
    private void clickGenerateOrdersEvent(String iapId, long costValue, String currency, String orderId) {
        UserAttachInfo attachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        Map<String, Object> map = new HashMap<>();
        map.put("iap_id", iapId);
        map.put("iap_type", iapId.contains("coins") ? "consumable" : "subscription");
        map.put("payment_amount", decimalFormat(costValue));
        map.put("entrance", "other");
        map.put("currency", currency);
        map.put("payment_method", "google");
        map.put("order_id", orderId);
        map.put("is_first_pay", !attachInfo.isChargeFlag());
        Tools.statisticsEvent("Generate_Orders", map);
    }

    //数据结果保留两位小数，四舍五入
    private double decimalFormat(double costValue) {
        BigDecimal bd = new BigDecimal(costValue);
        // Rounding mode 4 is ROUND_HALF_UP, so for example 12.3456 becomes 12.35.
        BigDecimal dd = bd.setScale(2, 4);//保留两位小数  四舍五入
        return dd.doubleValue();
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dialog_thanks_giving_confirm_bt)
        {
            // A null result means the details query has not finished or did not return this
            // product, so the purchase cannot start yet.
            SkuDetails skuDetails = skuMaps.get(productOutInfo.getProductId());
            if (skuDetails != null) {
                try {
                    // A fresh id per tap ties the order-created event to the later success event
                    // and the server check.
                    orderId = UUID.randomUUID().toString();
                    clickGenerateOrdersEvent(skuDetails.getSku(), skuDetails.getPriceAmountMicros(), skuDetails.getPriceCurrencyCode(), orderId);
                    String userId = AppUserManager.Instance().getUserId();
                    // The user id goes to Play as the account id so the purchase can be linked to
                    // this user.
                    BillingFlowParams mBillingFlowParams = BillingFlowParams.newBuilder().setObfuscatedAccountId(userId).setSkuDetails(skuDetails).build();
                    BillingResult responseCode = billingClient.launchBillingFlow(mActivity, mBillingFlowParams);
                    // If Play reports the item is already owned, an earlier unconsumed purchase is
                    // blocking this one, so history is queried to acknowledge and consume it.
                    if (responseCode != null && responseCode.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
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


    private void downTimeMinuteSale(final TextView downTimeTv) {
        // Converts minutes to milliseconds: a minute count of 5 gives 5 * 60 * 1000 = 300000 ms,
        // ticking once per second.
        long mills = productOutInfo.getMinuteCount() * 60 * 1000;
        countDownTimer = new CountDownTimer(mills, 1000) {
            @Override
            public void onTick(long millis) {
                // Passes the remaining whole seconds to the formatter; for example 125000 ms
                // becomes 125.
                long time = millis / 1000;
                downTimeTv.setText(com.s.video.library.utils.Tools.formatDateTime(time));
            }

            @Override
            public void onFinish() {
                // Uses the state-loss variant because the timer can fire after the host has saved
                // its state.
                dismissAllowingStateLoss();
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from touching the text view and stops a later onFinish from
        // dismissing a destroyed fragment.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Only an open connection is ended; it is then set to null so it is not ended twice.
        if (billingClient != null && billingClient.getConnectionState() != BillingClient.ConnectionState.CLOSED) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    @Override
    public void findDataCallBack(Result result, Object extra) {
        // Only the coins order check result is handled; other tags are ignored.
        if ("coinsOrderCheck".equals(result.getTag())) {
            if ("true".equalsIgnoreCase(result.getData())) {
                // Looks up the SKU loaded for the product on offer to fill in price and currency
                // for the success event.
                SkuDetails skuDetails = skuMaps.get(productOutInfo.getProductId());
                clickRechargeSuccessEvent(skuDetails.getSku(), skuDetails.getPriceAmountMicros(), skuDetails.getPriceCurrencyCode(), orderId);
                // Saves today's date as yyyyMMdd under the "showThanksgivingDate" cache key.
                com.s.video.library.utils.Tools.updateDataSp(com.s.video.library.utils.Tools.getCacheKey("showThanksgivingDate"), com.s.video.library.utils.Tools.getDateStr("yyyyMMdd"));
                EventBusManager.Instance().post(new RefreshCoinsEvent());
                goldAppsFlyerStatistics(extra.toString());
                super.dismissAllowingStateLoss();
                UIHelper.showToast(R.string.lab_success);
            } else {
                // The dialog cannot be cancelled, so the user must retry; the retry sends the same
                // extra text and orderId again.
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage(R.string.network_request_failed);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.lab_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mPresenter.coinsOrderCheck(extra.toString(), orderId, true);
                    }
                });
                builder.show();
            }
        }
    }

    //统计AppsFlyer金币数据
    private void goldAppsFlyerStatistics(String extra) {
        // Parses extra as OrderSubInfo JSON only when the build allows this tracking.
        if (BuildConfig.ALLOW_APPSFLYER) {
            OrderSubInfo orderSubInfo = new Gson().fromJson(extra, OrderSubInfo.class);
            com.s.video.library.utils.Tools.statisticsEvent(getHashMap(orderSubInfo));
        }
    }


    //统计Map
    private Map<String, Object> getHashMap(OrderSubInfo orderSubInfo) {
        SkuDetails skuDetails = skuMaps.get(orderSubInfo.getProductId());
        long costValue = skuDetails.getPriceAmountMicros();
        // Price micros are millionths of the currency unit, so 4990000 gives a revenue of 4.99.
        float af_revenue = costValue / 1000000f;

        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_revenue", af_revenue);
        eventValue.put("af_content_id", orderSubInfo.getProductId());
        eventValue.put("af_content_type", "inapp");
        eventValue.put("af_currency", skuDetails.getPriceCurrencyCode());
        return eventValue;
    }

    /*谷歌商品项目相关*/
    private void startPayService() {
        // Handles results of the launched flow. Only purchases in the PURCHASED state are handled,
        // so pending ones are skipped. An already-acknowledged purchase is consumed and checked
        // right away, and an unacknowledged one is checked only after acknowledgement succeeds.
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                        {
                            if (!purchase.isAcknowledged()) {
                                acknowledgePurchase(purchase);
                            } else {
                                consumePurchase(purchase.getPurchaseToken());
                                // The server check is started at the same time as the asynchronous
                                // consume and does not wait for it.
                                mPresenter.coinsOrderCheck(purchase.getOriginalJson(), orderId, true);
                            }
                        }
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    queryAndConsumePurchase();
                } else {
                    // Any other code, including a user cancel, only shows a toast.
                    UIHelper.showToast(R.string.lab_play_cancel);
                }
            }
        };
        // Uses the application context, so the client does not hold on to this fragment's
        // activity; pending purchases must be enabled for the builder to build.
        billingClient = BillingClient.newBuilder(App.mContext).setListener(new MyPurchasesUpdatedListener(purchasesUpdatedListener)).enablePendingPurchases().build();
        BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Product details can only be queried after setup succeeds; if setup fails,
                    // skuMaps stays empty and confirm taps show the not-available toast.
                    searchAvailableCommodities();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // No reconnect is attempted here; the user only sees a toast.
                UIHelper.showToast(R.string.lab_not_pay_info);
            }
        };
        billingClient.startConnection(new MyBillingClientStateListener(billingClientStateListener));
    }

    //获取支付商品
    private void searchAvailableCommodities() {
        // Asks for the single offered product id as a one-time in-app item.
        List<String> skuIds = new ArrayList<>(Arrays.asList(productOutInfo.getProductId()));
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuIds).setType(BillingClient.SkuType.INAPP);
        SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        skuMaps.put(skuDetails.getSku(), skuDetails);
                    }
                    SkuDetails skuDetails = skuMaps.get(productOutInfo.getProductId());
                    if (skuDetails != null) {
                        // Shows the store's formatted price string, in the user's currency, as the
                        // button text.
                        confirmTv.setText(skuDetails.getPrice());
                    }
                }
            }
        };

        billingClient.querySkuDetailsAsync(params.build(), new MySkuDetailsResponseListener(skuDetailsResponseListener));
    }

    //查询购买历史，确认并消耗已支付的商品
    private void queryAndConsumePurchase() {
        // Rebuilds each history record as a Purchase from its JSON and signature. Each record has
        // its own try block, so one record that cannot be parsed does not stop the rest. An
        // acknowledged record is only consumed; an unacknowledged one goes through
        // acknowledgePurchase, which also runs the server check.
        PurchaseHistoryResponseListener historyResponseListener = new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (PurchaseHistoryRecord record : purchases) {
                        try {
                            Purchase purchase = new Purchase(record.getOriginalJson(), record.getSignature());
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                            {
                                if (!purchase.isAcknowledged()) {
                                    acknowledgePurchase(purchase);
                                } else {
                                    consumePurchase(purchase.getPurchaseToken());
                                }
                            }
                        } catch (Exception e) {
                            UIHelper.log(e.getMessage());
                        }
                    }
                }
            }
        };
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new MyPurchaseHistoryResponseListener(historyResponseListener));
    }

    /**
     * Consuming the token lets the same one-time product be bought again; on failure the user sees
     * a toast.
     */
    private void consumePurchase(String purchaseToken) {
        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        builder.setPurchaseToken(purchaseToken);
        ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    UIHelper.log("商品被成功消耗，购买流程走完。");
                } else {
                    UIHelper.showToast(R.string.failed_google_service);
                }

            }
        };
        billingClient.consumeAsync(builder.build(), new MyConsumeResponseListener(consumeResponseListener));
    }

    /**
     * The server check and the consume happen only after Play confirms the acknowledgement; a
     * failed acknowledgement leaves the purchase as it was.
     */
    private void acknowledgePurchase(final Purchase purchase) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    consumePurchase(purchase.getPurchaseToken());
                    mPresenter.coinsOrderCheck(purchase.getOriginalJson(), orderId, true);
                }
            }
        };
        billingClient.acknowledgePurchase(params, new MyAcknowledgePurchaseResponseListener(acknowledgePurchaseResponseListener));
    }


}
