/*
 * Shows a low-balance prompt for one anchor and sells that anchor's recommended coin product in
 * place through Google Play Billing. Once the views are bound, it connects a BillingClient and
 * loads details for the single product id into skuMaps. The confirm button needs that entry before
 * it can launch the purchase flow. Each bought purchase is acknowledged if needed, then consumed
 * and sent to the presenter's coinsOrderCheck. The reply arrives in findDataCallBack, which either
 * completes the sale or offers a retry, all under the orderId made on the confirm click.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.s.video.bloomer.R;
import com.s.video.entity.OrderSubInfo;
import com.s.video.entity.RandomUserInfo;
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
 * 找主播推荐(用户金币不足提示)
 */
public class AnchorGuideCoinsDialog extends BaseMvpFragment<IBaseView, UserPresenter> implements IBaseView, View.OnClickListener {

    /**
     * Read from the "randomUserInfo" argument in onActivityCreated; the setup, the product query
     * and the purchase lookups all read it without a null check, so the dialog must be created
     * with that argument.
     */
    private RandomUserInfo randomUserInfo;
    /**
     * Created in startPayService and ended and cleared in onDestroyView; every launch,
     * acknowledge, consume and history call goes through it.
     */
    private BillingClient billingClient;                                 //Google支付
    /**
     * Product details keyed by sku id, filled asynchronously by searchAvailableCommodities after
     * billing setup succeeds; while it is empty the confirm button only shows a toast.
     */
    private HashMap<String, SkuDetails> skuMaps = new HashMap<>();
    /**
     * Null until the first confirm click, then a fresh random UUID on every click; the latest
     * value is what Generate_Orders, each coinsOrderCheck call and Recharge_Success receive.
     */
    private String orderId = null;                                       //订单唯一标识
    private OnClickListener onClickListener;

    /**
     * Told the outcome: false when the close button or the empty area dismisses the dialog, true
     * after the server accepts the coin order.
     */
    public interface OnClickListener {

        void onClick(boolean isSuccessState);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate because a DialogFragment style only takes effect if set
        // before the dialog is created.
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Top_Bottom_Select);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_anchor_guide_coins, container, false);
        // A transparent window background lets only the layout's own shapes show.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = super.getView();
        Bundle bundle = super.getArguments();
        // Without arguments randomUserInfo stays null, and the reads of it just below would throw.
        if (bundle != null) {
            randomUserInfo = bundle.getParcelable("randomUserInfo");
        }

        TextView textView1 = view.findViewById(R.id.dialog_anchor_guide_coins_desc_tv);
        View iButton = view.findViewById(R.id.dialog_anchor_guide_coins_close_ib);
        View view1 = view.findViewById(R.id.dialog_anchor_guide_coins_empty_view);
        ImageView imageView1 = view.findViewById(R.id.dialog_anchor_guide_coins_icon_iv);
        TextView textView2 = view.findViewById(R.id.dialog_anchor_guide_coins_promotion_tv);
        ImageView imageView2 = view.findViewById(R.id.dialog_anchor_guide_coins_avatar_iv);
        Button button1 = view.findViewById(R.id.dialog_anchor_guide_coins_confirm_bt);

        textView1.setText(UIHelper.getString(R.string.lab_balance_not_enough_desc, randomUserInfo.getUserInfo().getNickName()));
        // The first-charge pack icon is shown when the product's isFirstChargeFlag is set;
        // otherwise the regular pack icon is shown.
        imageView1.setImageResource(randomUserInfo.getProduct().isFirstChargeFlag() ? R.mipmap.balancealert_pack : R.mipmap.balancealert_nofirst_pack);
        // The promotion label keeps its layout visibility unless the promotion coins are above
        // zero; for example, 500 shows it with "500" formatted into the text.
        if (randomUserInfo.getProduct().getPromotionCoins() > 0) {
            textView2.setVisibility(View.VISIBLE);
            textView2.setText(UIHelper.getString(R.string.lab_ss_coins, String.valueOf(randomUserInfo.getProduct().getPromotionCoins())));
        }

        RequestOptions options = new RequestOptions().placeholder(R.drawable.svg_man_avatar_nor);
        // Center-crop then circle-crop gives a round avatar, and the placeholder shows while the
        // image loads.
        options = options.transform(new CenterCrop(), new CircleCrop());
        Glide.with(App.mContext).load(randomUserInfo.getUserInfo().getCropUrl(80)).apply(options).into(imageView2);
        // The button label is the price string from randomUserInfo, not the Play price held in
        // skuMaps.
        button1.setText(randomUserInfo.getProduct().getOriginalPrice());
        button1.setOnClickListener(AnchorGuideCoinsDialog.this);
        view1.setOnClickListener(AnchorGuideCoinsDialog.this);
        iButton.setOnClickListener(AnchorGuideCoinsDialog.this);

        // Billing is connected only after the views and click handlers are in place; the confirm
        // button can buy only after this connection has loaded the product into skuMaps.
        startPayService();
    }

    /**
     * 支付结果成功埋点
     */
    private void clickRechargeSuccessEvent(String skuId, long amountMicros, String currency, String orderId) {
        // Same fields as the order event. is_first_pay is true when the stored user's charge flag
        // is false at the moment the event is sent.
        UserAttachInfo userAttachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        Map<String, Object> params = new HashMap<>();
        params.put("iap_id", skuId);
        // Any sku id containing "coins" is reported as consumable and anything else as
        // subscription; an id such as "pack_coins_100" gives consumable.
        params.put("iap_type", skuId.contains("coins") ? "consumable" : "subscription");   //iap_type:consumable(消耗成长)|subscription（订阅）
        params.put("payment_amount", decimalFormat(amountMicros));
        params.put("entrance", "other");
        params.put("currency", currency);
        params.put("payment_method", "google");
        params.put("order_id", orderId);
        params.put("is_first_pay", !userAttachInfo.isChargeFlag());
        Tools.statisticsEvent("Recharge_Success", params);
    }

    /**
     * 生成订单埋点
     */
    private void clickGenerateOrdersEvent(String skuId, long amountMicros, String currency, String orderId) {
        // Sent on every confirm click before the billing flow is launched, so an order event is
        // logged even if the user then cancels.
        UserAttachInfo userAttachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        Map<String, Object> params = new HashMap<>();
        params.put("iap_id", skuId);
        params.put("iap_type", skuId.contains("coins") ? "consumable" : "subscription");   //iap_type:consumable(消耗成长)|subscription（订阅）
        params.put("payment_amount", decimalFormat(amountMicros));
        params.put("entrance", "other");
        params.put("currency", currency);
        params.put("payment_method", "google");
        params.put("order_id", orderId);
        params.put("is_first_pay", !userAttachInfo.isChargeFlag());
        Tools.statisticsEvent("Generate_Orders", params);
    }

    /**
     * 保留两位小数
     */
    private double decimalFormat(double amountMicros) {
        BigDecimal bigDecimal = new BigDecimal(amountMicros);
        // Mode 4 is BigDecimal.ROUND_HALF_UP, so 0.125 becomes 0.13 and 0.124 becomes 0.12.
        // Rounding acts on the exact binary value that new BigDecimal(double) keeps.
        bigDecimal = bigDecimal.setScale(2, 4);
        return bigDecimal.doubleValue();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_anchor_guide_coins_confirm_bt) {
            // Product details arrive asynchronously; if the click comes before they do, or the
            // query failed, only a toast is shown.
            if (skuMaps.size() > 0) {
                final SkuDetails skuDetails = skuMaps.get(randomUserInfo.getProduct().getProductId());
                if (skuDetails != null) {
                    try {
                        // A new id is made on every click, so a second attempt replaces the one
                        // used by the first.
                        orderId = UUID.randomUUID().toString();      //订单号
                        clickGenerateOrdersEvent(skuDetails.getSku(), skuDetails.getPriceAmountMicros(), skuDetails.getPriceCurrencyCode(), orderId);

                        // The account id attached to the Play purchase is the app user's id.
                        String obfuscatedAccountId = AppUserManager.Instance().getUserId();
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setObfuscatedAccountId(obfuscatedAccountId).setSkuDetails(skuDetails).build();
                        BillingResult responseCode = billingClient.launchBillingFlow(mActivity, flowParams);
                        // If Play reports the product as still owned from an earlier purchase, the
                        // purchase history is replayed to acknowledge and consume it so that it
                        // can be bought again.
                        if (responseCode != null && responseCode.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            queryAndConsumePurchase();
                        }
                    } catch (Exception e) {
                        UIHelper.log("唤起google play失败.");
                    }
                } else {
                    UIHelper.showToast(R.string.lab_not_pay_info);
                }
            } else {
                UIHelper.showToast(R.string.lab_not_pay_info);
            }
        } else {
            if (onClickListener != null) {
                onClickListener.onClick(false);
            }
            super.dismissAllowingStateLoss();
        }
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // Only the coinsOrderCheck reply is handled; any other presenter result is ignored.
        if ("coinsOrderCheck".equals(result.getTag())) {
            // The order counts as accepted when the result data is the text "true" in any letter
            // case.
            if ("true".equalsIgnoreCase(result.getData())) {
                // The product is read from skuMaps again; it was loaded before any purchase could
                // start.
                SkuDetails skuDetails = skuMaps.get(randomUserInfo.getProduct().getProductId());
                clickRechargeSuccessEvent(skuDetails.getSku(), skuDetails.getPriceAmountMicros(), skuDetails.getPriceCurrencyCode(), orderId);
                if (onClickListener != null) {
                    onClickListener.onClick(true);
                }
                EventBusManager.Instance().post(new RefreshCoinsEvent());
                // The string form of obj is parsed as OrderSubInfo JSON for the AppsFlyer event.
                goldAppsFlyerStatistics(obj.toString());
                UIHelper.showToast(R.string.lab_success);
                super.dismissAllowingStateLoss();
            } else {
                // Any other reply shows a non-cancelable dialog. Its retry sends the same check
                // again with the current orderId, and a failed retry shows another such dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage(R.string.network_request_failed);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.lab_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.coinsOrderCheck(obj.toString(), true, orderId, true);
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Google Play充值成功对接AppsFlyer报表
     */
    private void goldAppsFlyerStatistics(String json) {
        // This is skipped entirely unless the build allows AppsFlyer.
        if (BuildConfig.ALLOW_APPSFLYER) {
            Gson gson = new Gson();
            OrderSubInfo orderSubInfo = gson.fromJson(json, OrderSubInfo.class);
            Tools.statisticsEvent(getHashMap(orderSubInfo));   //统计日志
        }
    }

    /**
     * 构建AppsFlyer充值事件参数
     */
    private Map<String, Object> getHashMap(OrderSubInfo orderSubInfo) {
        // The product is looked up by the product id in the order JSON, which must match a key
        // that was loaded into skuMaps.
        SkuDetails skuDetails = skuMaps.get(orderSubInfo.getProductId());
        // Play prices are in micros, so 4990000 / 1000000f gives 4.99.
        float price = skuDetails.getPriceAmountMicros() / 1000000f;
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_revenue", price);
        eventValue.put("af_content_id", orderSubInfo.getProductId());
        eventValue.put("af_content_type", "inapp");
        eventValue.put("af_currency", skuDetails.getPriceCurrencyCode());
        return eventValue;
    }

    /**
     * 启动支付服务
     */
    private void startPayService() {
        PurchasesUpdatedListener listener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : purchases) {
                        // Only purchases in the PURCHASED state are processed; pending ones are
                        // left alone here.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            // An unacknowledged purchase is acknowledged first, and
                            // acknowledgePurchase then consumes it and runs the order check. An
                            // acknowledged one goes straight to both steps.
                            if (!purchase.isAcknowledged()) {
                                acknowledgePurchase(purchase);
                            } else {
                                consumePurchase(purchase.getPurchaseToken());
                                mPresenter.coinsOrderCheck(purchase.getOriginalJson(), true, orderId, true);
                            }
                        }
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    UIHelper.showToast(R.string.lab_play_cancel);
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    queryAndConsumePurchase();
                } else {
                    UIHelper.showToast(R.string.lab_play_failed);
                }
            }
        };
        // The update callback is wrapped in MyPurchasesUpdatedListener before it is registered
        // with the client.
        PurchasesUpdatedListener backListener = new MyPurchasesUpdatedListener(listener);
        // enablePendingPurchases must be called for Play Billing to build the client; pending
        // purchases then reach the listener above and are skipped by its state check.
        billingClient = BillingClient.newBuilder(mActivity).setListener(backListener).enablePendingPurchases().build();
        BillingClientStateListener clientStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only a successful setup loads product details; any other result leaves skuMaps
                // empty, so the confirm button shows a toast.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    searchAvailableCommodities();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // No reconnect is attempted; the user only sees a toast.
                UIHelper.showToast(R.string.failed_google_service);
            }
        };
        clientStateListener = new MyBillingClientStateListener(clientStateListener);
        billingClient.startConnection(clientStateListener);        //连接Google服务
    }

    /**
     * 搜索可用商品
     */
    private void searchAvailableCommodities() {
        // Only the one product recommended for this anchor is queried, and it is queried as an
        // in-app product.
        String skuIds[] = {randomUserInfo.getProduct().getProductId()};
        List<String> skuList = new ArrayList<>(Arrays.asList(skuIds));
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        SkuDetailsResponseListener listener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> list) {
                // On failure skuMaps stays as it was.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (SkuDetails skuDetails : list) {
                        skuMaps.put(skuDetails.getSku(), skuDetails);
                    }
                }
            }
        };
        BillingClient client = billingClient;
        SkuDetailsParams skuDetailsParams = builder.build();
        listener = new MySkuDetailsResponseListener(listener);
        client.querySkuDetailsAsync(skuDetailsParams, listener);
    }

    /**
     * 查询并确认订单
     */
    private void queryAndConsumePurchase() {
        BillingClient client = this.billingClient;
        PurchaseHistoryResponseListener listener = new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Past in-app purchases are replayed: each record is rebuilt as a Purchase
                    // from its JSON and signature, then acknowledged or consumed as needed.
                    for (PurchaseHistoryRecord purchaseHistoryRecord : list) {
                        try {
                            Purchase purchase = new Purchase(purchaseHistoryRecord.getOriginalJson(), purchaseHistoryRecord.getSignature());
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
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
        listener = new MyPurchaseHistoryResponseListener(listener);
        client.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, listener);
    }

    /**
     * 销耗商品
     */
    private void consumePurchase(String purchaseToken) {
        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        builder.setPurchaseToken(purchaseToken);
        BillingClient client = this.billingClient;
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String outToken) {
                // Success is only logged; any other result shows the Google service toast.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    UIHelper.log("商品被成功消耗，购买流程走完。");
                } else {
                    UIHelper.showToast(R.string.failed_google_service);
                }
            }
        };
        ConsumeParams consumeParams = builder.build();
        client.consumeAsync(consumeParams, new MyConsumeResponseListener(listener));
    }

    /**
     * 添加商品购买确认
     */
    private void acknowledgePurchase(final Purchase purchase) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                // The token is consumed and the order checked only after Play confirms the
                // acknowledgement; on any other result nothing further happens.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    consumePurchase(purchase.getPurchaseToken());
                    mPresenter.coinsOrderCheck(purchase.getOriginalJson(), true, orderId, true);
                }
            }
        };
        AcknowledgePurchaseResponseListener listener1 = new MyAcknowledgePurchaseResponseListener(listener);
        billingClient.acknowledgePurchase(params, new MyAcknowledgePurchaseResponseListener(listener1));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The connection is ended only if it is not already closed, and the reference is dropped
        // afterwards.
        if (billingClient != null && billingClient.getConnectionState() != BillingClient.ConnectionState.CLOSED) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

}
