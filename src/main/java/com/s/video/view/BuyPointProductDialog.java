/*
 * Sells one coin product through Google Play Billing inside a dialog fragment. When the activity
 * is created, the fragment connects a BillingClient, queries details for the single SKU, caches
 * them in skuMaps and writes the price onto the confirm button. A click picks a fresh random
 * orderId and launches the Play purchase flow. Completed purchases are acknowledged if needed,
 * then consumed, and their JSON is sent to the presenter for a server check. findDataCallBack
 * handles that check: on success it fires analytics, refreshes coins and dismisses; otherwise it
 * offers a retry. Every callback shares orderId and skuMaps, so a check sends whatever id the last
 * click set, or null if there was no click.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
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

/***
 * 购买产品弹框
 */
public class BuyPointProductDialog extends BaseMvpFragment<IBaseView, UserPresenter> implements IBaseView, View.OnClickListener {
    /**
     * Confirm button: a click starts the purchase, and once the SKU details load its text is
     * replaced with the Play-formatted price.
     */
    private TextView confirmTv;
    /**
     * Created in startPayService and released in onDestroy. Every query, launch, acknowledge and
     * consume call goes through this one connection.
     */
    private BillingClient billingClient;
    /**
     * The only product this dialog queries and sells. Because the id contains "coins", the
     * analytics events report it as consumable.
     */
    private String sku = "bloomer_coins_3000";
    //商品信息集合
    private HashMap<String, SkuDetails> skuMaps = new HashMap<>();
    //订单Id
    private String orderId = null;


    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_buy_point_product, container, false);
        // A transparent window background lets the layout's own background show instead of the
        // default dialog window frame.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The button is looked up before startPayService runs, because the SKU details callback
        // writes the price into confirmTv.
        confirmTv = super.getView().findViewById(R.id.dialog_buy_point_product_confirm_bt);
        confirmTv.setOnClickListener(this);
        //获取可用的应用付款支持
        startPayService();
    }

    /****
     * 充值成功事件
     * @param goodId 商品ID
     * @param priceAmountMicros  价格（微单位）
     * @param priceCurrencyCode 货币代码
     * @param orderId            订单号
     */
    private void clickRechargeSuccessEvent(String goodId, long priceAmountMicros, String priceCurrencyCode, String orderId) {
        UserAttachInfo userAttachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        Map<String, Object> map = new HashMap<>();
        map.put("iap_id", goodId); //内购名称（同id）
        // The type is derived from the SKU text: any id containing "coins", such as
        // bloomer_coins_3000, is reported as consumable, and anything else as subscription.
        map.put("iap_type", goodId.contains("coins") ? "consumable" : "subscription"); //内购类型
        // The raw micro value is only rounded to two decimals, so 4,990,000 micros is reported as
        // 4990000.0, whereas getHashMap divides by one million.
        map.put("payment_amount", decimalFormat(priceAmountMicros)); //充值金额
        map.put("entrance", "other"); //入口
        map.put("currency", priceCurrencyCode); //币种
        map.put("payment_method", "google"); //支付类型
        map.put("order_id", orderId); //支付id
        // The first-pay flag is the inverse of the user's charge flag, read at the moment the
        // event fires.
        map.put("is_first_pay", !userAttachInfo.isChargeFlag()); //首充标识
        Tools.statisticsEvent("Recharge_Success", map);
    }

    /****
     * 生成订单成功事件
     * @param goodId 商品ID
     * @param priceAmountMicros  价格（微单位）
     * @param priceCurrencyCode 货币代码
     * @param orderId            订单号
     */
    private void clickGenerateOrdersEvent(String goodId, long priceAmountMicros, String priceCurrencyCode, String orderId) {
        UserAttachInfo userAttachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        Map<String, Object> map = new HashMap<>();
        map.put("iap_id", goodId); //内购名称（同id）
        map.put("iap_type", goodId.contains("coins") ? "consumable" : "subscription"); //内购类型
        map.put("payment_amount", decimalFormat(priceAmountMicros)); //充值金额
        map.put("entrance", "other"); //入口
        map.put("currency", priceCurrencyCode); //币种
        map.put("payment_method", "google"); //支付类型
        map.put("order_id", orderId); //支付id
        map.put("is_first_pay", !userAttachInfo.isChargeFlag()); //首充标识
        // Carries the same fields as the recharge-success event but is sent under Generate_Orders,
        // from onClick, before the Play flow opens.
        Tools.statisticsEvent("Generate_Orders", map);
    }

    /*****
     * 保留小数点两位 四舍五入
     */
    private double decimalFormat(double price) {
        // Builds a BigDecimal from the double, rounds it half-up to scale 2 and converts it back.
        // Whole micro amounts such as 4990000 come back unchanged.
        return new BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /*** 点击通话内互动事件
     */
    private void clickCallInteractiveEvent() {
        Map<String, Object> map = new HashMap<>();
        map.put("action", "generate_orders"); //动作
        // Reads the fragment arguments directly, so the caller must supply a Bundle. Missing keys
        // fall back to null, -1 and false.
        String roomId = super.getArguments().getString("roomId");
        int callPath = super.getArguments().getInt("callPath", -1);
        boolean isCalling = super.getArguments().getBoolean("callStatus", false);
        map.put("status", isCalling); //通话状态
        // A callPath of -1 means no path was passed, so the entrance key is left out. Likewise,
        // room_id is added only for a non-empty room id.
        if (callPath != -1) {
            map.put("entrance", Tools.getEntrance(callPath)); //入口
        }
        if (!StringUtils.isEmpty(roomId)) {
            map.put("room_id", roomId); //房间Id
        }
        Tools.statisticsEvent("Calling_Interactive", map);
    }

    @Override
    public void onClick(View v) {
        // Nothing can be bought until searchAvailableCommodities has cached details for the SKU.
        // Before that, or if the query failed or never ran, the click only shows a toast.
        SkuDetails skuDetails = skuMaps.get(sku);
        if (null != skuDetails) {
            try {
                //点击充值确认事件
                clickCallInteractiveEvent();
                //点击生成充值订单事件
                orderId = UUID.randomUUID().toString();
                // The id is kept in the field so that the later server check and the success event
                // refer to this same purchase attempt.
                clickGenerateOrdersEvent(skuDetails.getSku(), skuDetails.getPriceAmountMicros(), skuDetails.getPriceCurrencyCode(), orderId);
                String userId = AppUserManager.Instance().getUserId();
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setObfuscatedAccountId(userId)
                        .setSkuDetails(skuDetails).build();
                // launchBillingFlow only opens the Play UI, and the outcome arrives later in
                // onPurchasesUpdated. An immediate ITEM_ALREADY_OWNED means an earlier purchase of
                // this SKU was never consumed, so queryAndConsumePurchase clears it.
                BillingResult billingResult = billingClient.launchBillingFlow(mActivity, flowParams);
                //如果用户已持有商品(ITEM_ALREADY_OWNED)，直接请求查询用户持有的商品，并消耗。
                if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    queryAndConsumePurchase();
                }
            } catch (Exception e) {
                // Any exception while building or launching the flow is only logged, and the user
                // sees no message.
                UIHelper.log("唤起google play失败.");
            }
        } else {
            UIHelper.showToast(R.string.lab_not_pay_info);
        }
    }

    @Override
    public void findDataCallBack(Result data, Object object) {
        // Only results tagged coinsOrderCheck are handled. The string form of object is used as
        // the order JSON: it is parsed for AppsFlyer and resent unchanged on retry.
        if ("coinsOrderCheck".equals(data.getTag())) {
            // Success requires the data to be exactly "true", ignoring case. Anything else,
            // including null, falls through to the retry dialog.
            boolean check = "true".equalsIgnoreCase(data.getData());
            if (check) {
                //充值成功事件
                SkuDetails skuDetails = skuMaps.get(sku);
                clickRechargeSuccessEvent(skuDetails.getSku(), skuDetails.getPriceAmountMicros(), skuDetails.getPriceCurrencyCode(), orderId);
                AppUserManager.Instance().refreshBuyPointProduct();
                EventBusManager.Instance().post(new RefreshCoinsEvent());
                //AppsFlyer 充值成功 统计
                goldAppsFlyerStatistics(object.toString());
                UIHelper.showToast(R.string.lab_success);
                // The state-loss variant lets the dialog close even when this asynchronous answer
                // arrives after the host has saved its state.
                super.dismissAllowingStateLoss();
                return;
            }
            // Back presses and outside taps cannot close this dialog. Its single Retry button
            // resends the same purchase JSON with the current orderId, and each failed answer
            // opens a new dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(R.string.network_request_failed);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.lab_retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mPresenter.coinsOrderCheck(object.toString(), orderId, true);
                }
            });
            builder.show();
        }
    }

    /*****
     * AppsFlyer 充值成功 统计
     * @param string 订单信息json
     */
    private void goldAppsFlyerStatistics(String string) {
        // Runs only when the ALLOW_APPSFLYER build flag is set. The productId in the JSON selects
        // which cached SkuDetails supply the price and currency.
        if (BuildConfig.ALLOW_APPSFLYER) {
            OrderSubInfo orderSubInfo = new Gson().fromJson(string, OrderSubInfo.class);
            Map<String, Object> eventValue = getHashMap(orderSubInfo);
            Tools.statisticsEvent(eventValue);
        }
    }

    /****
     * 封装AppsFlyer 数据
     * @param orderSubInfo  订单信息
     */
    private Map<String, Object> getHashMap(OrderSubInfo orderSubInfo) {
        // productId must be a key in skuMaps, which holds only the configured sku, or skuDetails
        // is null here.
        SkuDetails skuDetails = skuMaps.get(orderSubInfo.getProductId());
        // Revenue in whole currency units is the micros divided by one million as a float, so
        // 4990000 becomes 4.99.
        float priceAmountMicros = (float) skuDetails.getPriceAmountMicros() / 1000000;
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_revenue", priceAmountMicros);
        eventValue.put("af_content_id", orderSubInfo.getProductId());
        eventValue.put("af_content_type", "inapp");
        eventValue.put("af_currency", skuDetails.getPriceCurrencyCode());
        return eventValue;
    }

    /***
     * 获取可用的应用付款支持
     */
    private void startPayService() {
        // Uses the application context rather than the fragment. The library requires
        // enablePendingPurchases before build().
        billingClient = BillingClient.newBuilder(App.mContext)
                .setListener(new MyPurchasesUpdatedListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                        // Receives the outcome of every launchBillingFlow call on this client.
                        int responseCode = billingResult.getResponseCode();
                        if (responseCode == BillingResponseCode.OK) {
                            // Only PURCHASED entries are processed, so pending purchases are
                            // skipped until a later update. An unacknowledged purchase is consumed
                            // and checked only after its acknowledgement succeeds. An
                            // already-acknowledged one is consumed and checked at once.
                            for (Purchase purchase : list) {
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    //1.未被应用确认的 商品
                                    if (!purchase.isAcknowledged()) {
                                        //确认购买
                                        acknowledgePurchase(purchase);
                                    } else {
                                        //消耗商品
                                        consumePurchase(purchase.getPurchaseToken());
                                        //向服务器验证购买请求
                                        mPresenter.coinsOrderCheck(purchase.getOriginalJson(), orderId, true);
                                    }
                                }
                            }
                        } else if (responseCode == BillingResponseCode.ITEM_ALREADY_OWNED) {
                            //商品已持有，查询并消耗
                            queryAndConsumePurchase();
                        } else {
                            // Any other code, including a user cancel or an error, only shows the
                            // cancel toast.
                            UIHelper.showToast(R.string.lab_play_cancel);
                        }
                    }
                }))
                .enablePendingPurchases()
                .build();
        // Queries run only after setup reports OK. For any other setup code nothing is loaded, so
        // clicks keep showing the not-available toast.
        billingClient.startConnection(new MyBillingClientStateListener(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingResponseCode.OK) {
                    //连接成功，查询商品
                    searchAvailableCommodities();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection is not re-established here; only a toast is shown.
                UIHelper.showToast(R.string.lab_not_pay_info);
            }
        }));
    }

    /****
     * 查询google上的商品数据，并在按钮上展示价格
     */
    private void searchAvailableCommodities() {
        // A single-entry list holding sku. Each returned detail is cached under its own SKU id,
        // and a repeat query overwrites the older entry.
        String[] searchArrays = {
                sku,
        };
        List<String> skuIds = new ArrayList<>(Arrays.asList(searchArrays));
        //INAPP 商品是消耗品
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuIds).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(builder.build(), new MySkuDetailsResponseListener(new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingResponseCode.OK) {
                    for (SkuDetails skuDetails : list) {
                        skuMaps.put(skuDetails.getSku(), skuDetails);
                    }
                    // The button text changes only if the configured SKU came back. Otherwise the
                    // layout's text stays.
                    SkuDetails skuDetails = skuMaps.get(sku);
                    if (null != skuDetails) {
                        confirmTv.setText(skuDetails.getPrice());
                    }
                }
            }
        }));
    }

    /****
     * 查询购买过的商品和请求消费
     */
    private void queryAndConsumePurchase() {
        // Query for purchases.
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new MyPurchaseHistoryResponseListener(new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                // History records are rebuilt as Purchase objects from their JSON and signature,
                // so they take the same acknowledge-or-consume path as onPurchasesUpdated. On the
                // already-acknowledged path no server check is sent.
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingResponseCode.OK) {
                    for (PurchaseHistoryRecord purchaseHistoryRecord : list) {
                        try {
                            // A record whose JSON cannot be parsed throws here. The message is
                            // logged and the loop moves on to the next record.
                            Purchase purchase = new Purchase(purchaseHistoryRecord.getOriginalJson(), purchaseHistoryRecord.getSignature());
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                //1.未被应用确认的 商品
                                if (!purchase.isAcknowledged()) {
                                    //确认购买
                                    acknowledgePurchase(purchase);
                                } else {
                                    //消耗商品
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
     * 消耗商品，消耗后才能再次购买
     */
    private void consumePurchase(String purchaseToken) {
        // Consuming by purchase token ends the ownership, so the same SKU can be bought again. The
        // result only leads to a log line or a failure toast, and nothing is retried.
        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        builder.setPurchaseToken(purchaseToken);
        //消费这个商品
        billingClient.consumeAsync(builder.build(), new MyConsumeResponseListener(new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResponse, String tokenResponse) {
                if (billingResponse.getResponseCode() == BillingResponseCode.OK) {
                    //商品被成功消耗，购买流程走完。
                    UIHelper.log("商品被成功消耗，购买流程走完。");
                } else {
                    //未能消耗商品
                    UIHelper.showToast(R.string.failed_google_service);
                }
            }
        }));

    }

    /****
     * 确认购买，确认成功后消耗商品并向服务器验证
     *
     * @param purchase 购买信息
     */
    private void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            //商品被google 确认完闭环流程，返回onAcknowledgePurchaseResponse事件
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                // The consume call and the server check start only after Play confirms the
                // acknowledgement. They start together, so the check does not wait for the consume
                // result.
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    //消耗商品，否则无法再次购买
                    consumePurchase(purchase.getPurchaseToken());
                    //向服务器验证购买请求
                    mPresenter.coinsOrderCheck(purchase.getOriginalJson(), orderId, true);
                }
            }
        };
        billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                new MyAcknowledgePurchaseResponseListener(acknowledgePurchaseResponseListener));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // endConnection is called only when the state is not already CLOSED, and the field is
        // cleared only in that branch.
        if (null != billingClient) {
            if (billingClient.getConnectionState() != BillingClient.ConnectionState.CLOSED) {
                billingClient.endConnection();
                billingClient = null;
            }
        }
    }
}
