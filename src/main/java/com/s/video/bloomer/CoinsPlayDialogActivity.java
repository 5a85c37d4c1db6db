/*
 * Full-screen dialog activity that sells coin packages through Play Billing and hands free
 * packages to the presenter. The presenter loads the product list, while a billing connection
 * opened at creation queries SKU details into skuMaps, and whichever result arrives second copies
 * store prices onto the list. Tapping a paid item launches the billing flow. The purchase is then
 * acknowledged, consumed and checked with the server through coinsOrderCheck. Presenter results
 * return to findDataCallBack by tag, which updates the locally stored coin balance and closes the
 * dialog. The fields skuMaps, productOutInfo and orderId link the click, the billing callbacks and
 * the server check.
 */
package com.s.video.bloomer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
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
import com.google.gson.reflect.TypeToken;
import com.s.video.adapter.CoinsPlayDialogAdapter;
import com.s.video.entity.OrderSubInfo;
import com.s.video.entity.ProductOutInfo;
import com.s.video.event.RefreshCallEvent;
import com.s.video.library.activity.BaseMvpActivity;
import com.s.video.library.adapter.GeneralAdapter;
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
import com.s.video.view.SinglePaymentDialog;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Presenter results for the product list, the free product and the order check all come back
 * through findDataCallBack.
 */
public class CoinsPlayDialogActivity extends BaseMvpActivity<IBaseView, UserPresenter> implements IBaseView {
    private GridView gridView;
    private LottieAnimationView loadingView;
    private View emptyView;

    private GeneralAdapter generalAdapter;

    private BillingClient billingClient;

    /**
     * Filled only after a successful billing connection and SKU query, so it is empty until then,
     * which is why paid items are refused while it has no entries.
     */
    private HashMap<String, SkuDetails> skuMaps = new HashMap<>(); // 存储商品id和SkuDetails键值对
    /**
     * Set on each paid click before the billing flow starts, and read later by the failure branch
     * of the purchase listener and by the coinsOrderCheck result; it stays null if no paid item
     * was clicked.
     */
    private ProductOutInfo productOutInfo; // 点击购买的ProductOutInfo信息

    /**
     * A fresh random UUID for each payment attempt, sent with the analytics events and with
     * coinsOrderCheck; null before the first attempt.
     */
    private String orderId = null; // 游戏订单号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content view exists, so this comes ahead
        // of super.onCreate and the later setContentView.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().setEnterTransition(new android.transition.Slide());
        getWindow().setExitTransition(new android.transition.Slide());
        super.onCreate(savedInstanceState);
        setStatusBarStyle(true);
    }

    private void activityDialogStyle() {
        // The window fills the screen and cannot be dismissed by an outside touch, so it closes
        // only through the empty view or after a success.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.CENTER);
        setFinishOnTouchOutside(false);
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_coins_play_dialog);
        activityDialogStyle();
        // The billing connection starts as soon as the activity is created, independently of the
        // product list request.
        startPayService();

        return true;
    }

    @Override
    protected void initViews() {
        loadingView = findViewById(R.id.activity_coins_play_dialog_lottie_view);
        emptyView = findViewById(R.id.activity_coins_play_dialog_empty_view);
        gridView = findViewById(R.id.activity_coins_play_dialog_product_gv);

        generalAdapter = new CoinsPlayDialogAdapter(this);
        // The result arrives asynchronously in findDataCallBack under the tag "findProductInfos".
        mPresenter.findProductInfos(false);

        gridView.setAdapter(generalAdapter);
    }

    @Override
    protected void initListener() {
        gridView.setOnItemClickListener(new ClickItemListener());
        emptyView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        // The empty view is the only view handled here; tapping it closes the dialog.
        if (v.getId() == R.id.activity_coins_play_dialog_empty_view) {
            finish();
        }
    }

    @Override
    public void onDelayItemClick(AdapterView<?> parent, View view, int position, long id) {
        ProductOutInfo _productOutInfo = (ProductOutInfo) generalAdapter.getItem(position);

        // Free items skip billing entirely; the presenter answers under the tag "findFreeProduct".
        // Paid items need SKU details loaded first.
        if (_productOutInfo.isFreeFlag()) {
            mPresenter.findFreeProduct(_productOutInfo, true);
        } else {
            if (skuMaps.size() > 0) {
                onGooglePayment(_productOutInfo);
            } else {
                UIHelper.showToast(R.string.lab_not_pay_info);
            }
        }
    }

    /**
     * 哪种渠道支付
     *
     * @param paymentType 支付通道
     * @return true/false
     */
    private boolean isShowThreePayment(int paymentType) {
        // True when the user's charge level equals paymentType; the purchase listener calls it
        // with 3 to decide whether to offer SinglePaymentDialog after a billing error.
        UserDetailInfo detailInfo = AppUserManager.Instance().getUserDetailInfo();
        return detailInfo.getAttachInfo().getChargeLevel() == paymentType;
    }

    /**
     * 点击某条商品购买成功信息.
     *
     * @param sku            商品ID
     * @param priceAmount    支付金额
     * @param priceCurrencyCode 货币单位
     * @param orderId 游戏订单号
     */
    private void clickRechargeSuccessEvent(String sku, long priceAmount, String priceCurrencyCode, String orderId) {
        UserAttachInfo attachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();

        // Same parameters as the Generate_Orders event; only the event name differs. For example,
        // sku "bloomer_coins_3000" gives iap_type "consumable", and is_first_pay is true while the
        // user's charge flag is false.
        Map<String, Object> values = new HashMap<>();
        values.put("iap_id", sku);
        values.put("iap_type", sku.contains("coins") ? "consumable" : "subscription");
        // priceAmount is in micros and decimalFormat only rounds it, so 4990000 is sent as
        // 4990000.0.
        values.put("payment_amount", decimalFormat(priceAmount));
        values.put("entrance", "other");
        values.put("currency", priceCurrencyCode);
        values.put("payment_method", "google");
        values.put("order_id", orderId);
        values.put("is_first_pay", !attachInfo.isChargeFlag());
        Tools.statisticsEvent("Recharge_Success", values);
    }

    /**
     * 生成订单事件
     *
     * @param sku            商品ID
     * @param priceAmount    支付金额
     * @param priceCurrencyCode 货币单位
     * @param orderId 游戏订单号
     */
    private void clickGenerateOrdersEvent(String sku, long priceAmount, String priceCurrencyCode, String orderId) {
        UserAttachInfo attachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();

        Map<String, Object> values = new HashMap<>();
        values.put("iap_id", sku);
        values.put("iap_type", sku.contains("coins") ? "consumable" : "subscription");
        values.put("payment_amount", decimalFormat(priceAmount));
        values.put("entrance", "other");
        values.put("currency", priceCurrencyCode);
        values.put("payment_method", "google");
        values.put("order_id", orderId);
        values.put("is_first_pay", !attachInfo.isChargeFlag());
        Tools.statisticsEvent("Generate_Orders", values);
    }

    /**
     * 保留有效小数点
     *
     * @param priceAmountMicros 金额
     * @return 结果
     */
    private double decimalFormat(double priceAmountMicros) {
        // new BigDecimal is built from the double and rounded half up to two places, so 4.999
        // becomes 5.0, while 4990000 micros stays 4990000.0.
        return new BigDecimal(priceAmountMicros).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * 打电话后充值事件
     */
    private void clickCallInteractiveEvent() {
        Map<String, Object> values = new HashMap<>();
        values.put("action", "generate_orders");

        // When callPath is missing, the default -1 leaves out the entrance key, and a missing
        // callStatus is reported as false.
        int callPath = getIntent().getIntExtra("callPath", -1);
        boolean callStatus = getIntent().getBooleanExtra("callStatus", false);
        values.put("status", callStatus);
        if (callPath != -1) {
            values.put("entrance", Tools.getEntrance(callPath));
        }

        String roomId = getIntent().getStringExtra("roomId");
        if (!StringUtils.isEmpty(roomId)) {
            values.put("room_id", roomId);
        }

        Tools.statisticsEvent("Calling_Interactive", values);
    }

    /**
     * 谷歌支付.
     *
     * @param _productOutInfo 商品信息
     */
    private void onGooglePayment(ProductOutInfo _productOutInfo) {
        // Stored before the SKU lookup so that later billing callbacks and the failure dialog can
        // find the clicked product.
        productOutInfo = _productOutInfo;
        SkuDetails skuDetails = skuMaps.get(_productOutInfo.getProductId());
        if (skuDetails != null) {
            try {
                // Order matters: the interaction event fires first, then a new orderId is created
                // so the Generate_Orders event and the later coinsOrderCheck share the same id.
                clickCallInteractiveEvent();

                orderId = UUID.randomUUID().toString();
                clickGenerateOrdersEvent(skuDetails.getSku(), skuDetails.getPriceAmountMicros(), skuDetails.getPriceCurrencyCode(), orderId);
                String obfuscatedAccountId = AppUserManager.Instance().getUserId();
                // The user id is passed as the account id of the billing flow.
                BillingFlowParams params = BillingFlowParams.newBuilder().setObfuscatedAccountId(obfuscatedAccountId)
                        .setSkuDetails(skuDetails).build();
                BillingResult result = billingClient.launchBillingFlow(this, params);
                // ITEM_ALREADY_OWNED means an earlier in-app purchase was never consumed;
                // queryAndConsumePurchase clears it so a later attempt can go through.
                if (result != null && result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    // 有未消耗的订单
                    queryAndConsumePurchase();
                }
            } catch (Exception e) {
                // Any exception while launching the flow is only logged; the user sees no message.
                UIHelper.log("唤起google play失败.");
            }
        } else {
            UIHelper.showToast(R.string.lab_not_pay_info);
        }
    }

    private boolean isrINrID() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }

        String country = locale.getCountry();
        return "rIN".contains(country) || "rID".contains(country);
    }

    /**
     * 过滤掉不在此处展示的金币包.
     *
     * @param productOutInfos 金币包数据
     */
    private List<ProductOutInfo> getFilterProductOutInfos(List<ProductOutInfo> productOutInfos) {
        // Builds a new list and leaves the input untouched. It drops the three listed product ids
        // and every package flagged as first charge or limited time.
        List<ProductOutInfo> _productOutInfos = new ArrayList<>();
        for (ProductOutInfo outInfo : productOutInfos) {
            if (!"bloomer_coins_ads_10".equals(outInfo.getProductId())
                    && !"bloomer_coins_500".equals(outInfo.getProductId())
                    && !"sub_1_m".equals(outInfo.getProductId())
                    && !outInfo.isFirstChargeFlag() && !outInfo.isLimitTimeFlag()) {
                _productOutInfos.add(outInfo);
            }
        }

        return _productOutInfos;
    }

    @Override
    public void findDataCallBack(Result result, Object object) {
        // Results are told apart by tag; the three handled tags are "findProductInfos",
        // "findFreeProduct" and "coinsOrderCheck".
        if ("findProductInfos".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                Type listType = new TypeToken<List<ProductOutInfo>>() {
                }.getType();
                List<ProductOutInfo> productOutInfos = new Gson().fromJson(result.getData(), listType);
                // Prices are filled before filtering. If skuMaps is still empty, the server prices
                // stay until searchAvailableCommodities fills them later.
                productOutInfos = getFilterProductOutInfos(getFillingPriceProductOutInfos(productOutInfos));

                generalAdapter.onRefresh(productOutInfos, true);

                // The loading animation is hidden only on success; on failure it keeps running
                // behind the toast.
                loadingView.setVisibility(View.GONE);
                loadingView.cancelAnimation();
            } else {
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        } else if ("findFreeProduct".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                // The product comes back as the callback object, and its coins are added to the
                // locally cached balance before the dialog closes.
                ProductOutInfo productOutInfo = (ProductOutInfo) object;

                UserDetailInfo detailInfo = AppUserManager.Instance().getUserDetailInfo();
                UserAttachInfo attachInfo = detailInfo.getAttachInfo();
                attachInfo.setCoins(attachInfo.getCoins() + productOutInfo.getCoins());

                AppUserManager.Instance().setUserDetailInfo(detailInfo);

                UIHelper.showToast(R.string.lab_success);
                finish();
            } else {
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        } else if ("coinsOrderCheck".equals(result.getTag())) {
            // The server confirms the order by returning the text "true", compared
            // case-insensitively; anything else goes to the retry dialog.
            if ("true".equalsIgnoreCase(result.getData())) {
                EventBusManager.Instance().post(new RefreshCallEvent());

                // 单独刷新积分信息
                if ("bloomer_coins_3000".equals(productOutInfo.getProductId())) {
                    AppUserManager.Instance().refreshBuyPointProduct();
                }

                // The SKU details come from skuMaps using the product saved at click time, so the
                // reported price matches what was launched.
                SkuDetails skuDetails = skuMaps.get(productOutInfo.getProductId());
                clickRechargeSuccessEvent(skuDetails.getSku(), skuDetails.getPriceAmountMicros(), skuDetails.getPriceCurrencyCode(), orderId);
                UserDetailInfo detailInfo = AppUserManager.Instance().getUserDetailInfo();
                UserAttachInfo attachInfo = detailInfo.getAttachInfo();

                BaseUserInfo userInfo = detailInfo.getUserInfo();

                attachInfo.setCoins(attachInfo.getCoins() + productOutInfo.getCoins());

                // 购买VIP, 仍然需要把VIP状态改变
                if (productOutInfo.getProductId().contains("_vip_")) {
                    userInfo.setVipState(2);
                }
                AppUserManager.Instance().setUserDetailInfo(detailInfo);

                // object is parsed as the order JSON for the revenue event.
                goldAppsFlyerStatistics(object.toString());
                UIHelper.showToast(R.string.lab_success);
                finish();
            } else {
                // The dialog cannot be cancelled and its only button resends the same order data
                // and orderId; each new failure shows the dialog again.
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
    }

    /**
     * 金币分析.
     *
     * @param object 订单支付信息
     */
    private void goldAppsFlyerStatistics(String object) {
        // Revenue is reported only when the build flag ALLOW_APPSFLYER is enabled.
        if (com.s.video.library.BuildConfig.ALLOW_APPSFLYER) {
            Gson gson = new Gson();
            OrderSubInfo orderSubInfo = gson.fromJson(object, OrderSubInfo.class);
            Tools.statisticsEvent(getHashMap(orderSubInfo));
        }
    }

    /**
     * 获取金币数据体.
     *
     * @param orderSubInfo 订单信息
     * @return 客户端统计数据
     */
    private Map<String, Object> getHashMap(OrderSubInfo orderSubInfo) {
        SkuDetails skuDetails = skuMaps.get(orderSubInfo.getProductId());
        // Converts micros to currency units, for example 4990000 becomes 4.99f.
        float revenue = (float) skuDetails.getPriceAmountMicros() / 1000000;

        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_revenue", revenue);
        eventValue.put("af_content_id", orderSubInfo.getProductId());
        eventValue.put("af_content_type", "inapp");
        eventValue.put("af_currency", skuDetails.getPriceCurrencyCode());
        return eventValue;
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    /**
     * 启动支付服务
     */
    private void startPayService() {
        billingClient = BillingClient.newBuilder(this).setListener(new MyPurchasesUpdatedListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // For each purchase in the PURCHASED state: one not yet acknowledged goes through
                // acknowledgePurchase, which consumes and checks it on success, while an
                // acknowledged one is consumed and checked here directly. Pending purchases fall
                // through both branches and are ignored.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            if (!purchase.isAcknowledged()) {
                                acknowledgePurchase(purchase);
                            } else {
                                consumePurchase(purchase.getPurchaseToken());
                                mPresenter.coinsOrderCheck(purchase.getOriginalJson(), orderId, true);
                            }
                        }
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    UIHelper.showToast(R.string.lab_play_cancel);
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    queryAndConsumePurchase();
                } else {
                    // For any other error code, users whose charge level is 3 are offered
                    // SinglePaymentDialog with the clicked product. commitAllowingStateLoss avoids
                    // an exception if the activity state was already saved.
                    if (isShowThreePayment(3)) {
                        SinglePaymentDialog fragment = new SinglePaymentDialog();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("productOutInfo", productOutInfo);
                        fragment.setArguments(bundle);

                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.add(fragment, "singlePaymentDialog");
                        ft.commitAllowingStateLoss();
                    } else {
                        UIHelper.showToast(R.string.lab_play_failed);
                    }
                }
            }
        })).enablePendingPurchases().build();

        // The connection is asynchronous; only an OK setup triggers the SKU query. A disconnect
        // only shows a toast.
        billingClient.startConnection(new MyBillingClientStateListener(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    searchAvailableCommodities();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                UIHelper.showToast(R.string.failed_google_service);
            }
        }));
    }

    /**
     * 查询可用道具
     */
    private void searchAvailableCommodities() {
        // SKU ids come from a comma-separated string resource and are queried as one-time in-app
        // products.
        String[] coinsInapp = UIHelper.getString(R.string.coins_play_inapp).split(",");
        List<String> skuList = new ArrayList<>(Arrays.asList(coinsInapp));

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), new MySkuDetailsResponseListener(new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (SkuDetails skuDetails : list) {
                        // 保存商品ID和SkuDetails对应关系
                        skuMaps.put(skuDetails.getSku(), skuDetails);
                    }

                    // This covers the product list arriving before the SKU details: prices are
                    // copied onto the adapter's own items in place, then the grid is redrawn.
                    List<ProductOutInfo> productOutInfos = generalAdapter.getObjects();
                    if (productOutInfos != null && productOutInfos.size() > 0) {
                        getFillingPriceProductOutInfos(productOutInfos);
                        generalAdapter.notifyDataSetChanged();
                    }
                }
            }
        }));
    }

    /**
     * Changes the given items in place and returns the same list. Products with no matching SKU
     * keep their server price.
     */
    private List<ProductOutInfo> getFillingPriceProductOutInfos(List<ProductOutInfo> productOutInfos) {
        for (ProductOutInfo productOutInfo : productOutInfos) {
            SkuDetails skuDetails = skuMaps.get(productOutInfo.getProductId());
            if (skuDetails != null) {
                productOutInfo.setOriginalPrice(skuDetails.getPrice());
            }
        }

        return productOutInfos;
    }

    /**
     * 查询历史购买，并消费它。
     */
    private void queryAndConsumePurchase() {
        // Recovers unconsumed purchases from the history. Records are rebuilt into Purchase
        // objects from their JSON and signature, and a record that fails to parse is logged and
        // skipped. Unlike the purchase listener, the acknowledged branch here only consumes and
        // does not call coinsOrderCheck.
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new MyPurchaseHistoryResponseListener(new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (PurchaseHistoryRecord record : list) {
                        try {
                            Purchase purchase = new Purchase(record.getOriginalJson(), record.getSignature());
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
        }));
    }

    /**
     * 消耗购买。
     *
     * @param purchaseToken purchaseToken
     */
    private void consumePurchase(String purchaseToken) {
        // Consuming the token lets the same in-app product be bought again; the result is only
        // logged or shown as a toast.
        ConsumeParams.Builder params = ConsumeParams.newBuilder();
        params.setPurchaseToken(purchaseToken);

        ConsumeParams consumeParams = params.build();
        ConsumeResponseListener listener = new MyConsumeResponseListener(new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    UIHelper.log("商品被成功消耗，购买流程走完。");
                } else {
                    UIHelper.showToast(R.string.failed_google_service);
                }
            }
        });

        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * 确认购买.
     *
     * @param purchase purchase info
     */
    private void acknowledgePurchase(final Purchase purchase) {
        // On OK it consumes the purchase and calls coinsOrderCheck with the orderId current at
        // callback time. Any other result does nothing.
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // 确认成功后消耗该笔交易
                    consumePurchase(purchase.getPurchaseToken());

                    // 充值完成接口
                    mPresenter.coinsOrderCheck(purchase.getOriginalJson(), orderId, true);
                }
            }
        };
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new MyAcknowledgePurchaseResponseListener(listener));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the connection unless it is already closed, and drops the reference.
        if (billingClient != null && billingClient.getConnectionState() != BillingClient.ConnectionState.CLOSED) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

}
