/*
 * Hosts a web page, adding login and locale parameters to its URL, and lets the page's script buy
 * products through Google Play Billing. The page calls the JavascriptInterface methods;
 * prizeExchange either reuses the cached SkuDetails or queries them, and startPrizeExchange
 * launches the billing flow. Purchase results arrive in the listener built in initPlayService and
 * pass through productOrderCheck, acknowledgePurchase and consumePurchase before
 * mPresenter.orderCheck reports them to the server. The server's answer comes back in
 * findDataCallBack, which updates VIP or coin state, logs statistics and notifies the page.
 * orderId, prizeId and skuDetails are shared fields that are written when a purchase starts and
 * read by these later asynchronous callbacks.
 */
package com.s.video.bloomer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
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
import com.s.video.event.RefreshCoinsEvent;
import com.s.video.library.activity.BaseMvpActivity;
import com.s.video.library.application.App;
import com.s.video.library.entity.Result;
import com.s.video.library.entity.UserAttachInfo;
import com.s.video.library.entity.WebInfo;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.manager.EventBusManager;
import com.s.video.library.manager.ThinkingStatisticsManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;
import com.s.video.library.utils.WebChromeClientImpl;
import com.s.video.library.utils.WebViewClientImpl;
import com.s.video.listener.MyAcknowledgePurchaseResponseListener;
import com.s.video.listener.MyBillingClientStateListener;
import com.s.video.listener.MyConsumeResponseListener;
import com.s.video.listener.MyPurchaseHistoryResponseListener;
import com.s.video.listener.MyPurchasesUpdatedListener;
import com.s.video.listener.MySkuDetailsResponseListener;
import com.s.video.presenter.MainPresenter;
import com.s.video.utils.Tools;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class BusinessNetWebActivity extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView {
    /**
     * Parsed from the intent's webInfoJson query parameter; its URL is replaced with the
     * parameter-appended one before the page loads.
     */
    private WebInfo mWebInfo;
    private WebView mWebView;
    private ProgressBar progressBar;
    /**
     * Built and connected in initPlayService during initViews, and ended and cleared in onDestroy.
     */
    private BillingClient billingClient;
    /**
     * Latest product details from searchAvailableCommodities. prizeExchange reuses them when the
     * page asks for the same product id, and findDataCallBack and getHashMap read their sku, price
     * and currency.
     */
    private SkuDetails skuDetails;
    /**
     * A new random UUID is generated on every billing launch; it goes into the statistics events
     * and into every orderCheck made afterwards.
     */
    private String orderId;
    /**
     * bagId from the most recent prizeExchange call, sent with every orderCheck.
     */
    private String prizeId;
    /**
     * Set to true only when billing setup reports OK and never reset in this class; prizeExchange
     * checks it before querying products.
     */
    private boolean googleConnectionFlag;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_web);
        return true;
    }

    @Override
    public void initListener() {

    }

    /**
     * 初始化webView
     */
    private void initWebView() {
        // Reads mWebView, progressBar and mWebInfo, so it must run after initViews has assigned
        // all three.
        WebSettings webSettings = mWebView.getSettings();
        // 是否支持js
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);
        // App cache is off and the cache mode is LOAD_NO_CACHE, so every load goes to the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true); // 设置可以访问文件
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);

        webSettings.setDatabaseEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setUseWideViewPort(true); // 将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        // The statistics bridge is configured on the WebView before loadUrl, so it is in place for
        // the first page.
        ThinkingStatisticsManager.Instance().setJsBridge(mWebView);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        mWebView.setWebChromeClient(new WebChromeClientImpl(progressBar));
        mWebView.setWebViewClient(new WebViewClientImpl(this));
        // Exposes this activity to page script as the global object javaCode; only methods
        // annotated with JavascriptInterface can be called through it.
        mWebView.addJavascriptInterface(this, "javaCode");
        // The URL is loaded last, after both clients and the interface are attached, so the first
        // page load already sees them.
        mWebView.loadUrl(mWebInfo.getWebUrl());
    }

    @Override
    public void initViews() {
        // The intent needs a data Uri whose webInfoJson query parameter holds a WebInfo JSON
        // object; everything below depends on mWebInfo.
        String webInfoJson = super.getIntent().getData().getQueryParameter("webInfoJson");
        mWebInfo = new Gson().fromJson(webInfoJson, WebInfo.class);
        mWebInfo.setWebUrl(getAppendUrl(mWebInfo.getWebUrl()));

        TextView headerLayoutContentTv = super.findViewById(R.id.header_layout_content_tv);
        progressBar = super.findViewById(R.id.activity_web_view_pb);
        mWebView = super.findViewById(R.id.activity_web_view);

        headerLayoutContentTv.setText(mWebInfo.getName());
        // The billing client is created before the page loads. Its connection completes
        // asynchronously, and googleConnectionFlag reflects whether it has succeeded.
        initPlayService();
        initWebView();
    }

    /**
     * 返回的url 拼接上token、语言、国家等参数
     */
    private String getAppendUrl(String str) {
        String token = AppUserManager.Instance().getToken();
        int state = AppUserManager.Instance().getUserType();
        Locale aDefault;
        // From API 24 the first entry of the default LocaleList is used; older devices fall back
        // to Locale.getDefault().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            aDefault = LocaleList.getDefault().get(0);
        } else {
            aDefault = Locale.getDefault();
        }
        // Existing query parameters are kept and the new values are encoded, so "?a=1" becomes
        // "?a=1&deviceId=Android&token=…&locale=en&country=US&state=…&versionCode=202212161".
        Uri.Builder builder = Uri.parse(str).buildUpon()
                .appendQueryParameter("deviceId", "Android")
                .appendQueryParameter("token", token)
                .appendQueryParameter("locale", aDefault.getLanguage())
                .appendQueryParameter("country", aDefault.getCountry())
                .appendQueryParameter("state", String.valueOf(state))
                .appendQueryParameter("versionCode", String.valueOf(BuildConfig.VERSION_CODE));
        // equipmentId is added only when App.gaId is non-empty.
        if (!StringUtils.isEmpty(App.gaId)) {
            builder.appendQueryParameter("equipmentId", App.gaId);
        }
        return builder.build().toString();
    }

    /**
     * 付款成功
     */
    private void clickRechargeSuccessEvent(String productId, long priceAmountMicros, String priceCurrencyCode, String orderId) {
        // Product ids containing "coins" are reported as consumable and all others as
        // subscription. is_first_pay is the inverse of the user's charge flag, so user detail info
        // must already be loaded.
        UserAttachInfo attachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        Map<String, Object> map = new HashMap<>();
        map.put("iap_id", productId);
        map.put("iap_type", productId.contains("coins") ? "consumable" : "subscription");
        map.put("payment_amount", decimalFormat(priceAmountMicros));
        map.put("currency", priceCurrencyCode);
        map.put("payment_method", "google");
        map.put("order_id", orderId);
        map.put("primary_source", "luckyspin");
        map.put("is_first_pay", !attachInfo.isChargeFlag());
        Tools.statisticsEvent("Recharge_Success", map);
    }

    /**
     * Sends the same fields as clickRechargeSuccessEvent under Generate_Orders, at the moment the
     * billing flow is launched.
     */
    private void clickGenerateOrdersEvent(String productId, long priceAmountMicros, String priceCurrencyCode, String orderId) {
        UserAttachInfo attachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        Map<String, Object> map = new HashMap<>();
        map.put("iap_id", productId);
        map.put("iap_type", productId.contains("coins") ? "consumable" : "subscription");
        map.put("payment_amount", decimalFormat(priceAmountMicros));
        map.put("currency", priceCurrencyCode);
        map.put("payment_method", "google");
        map.put("order_id", orderId);
        map.put("primary_source", "luckyspin");
        map.put("is_first_pay", !attachInfo.isChargeFlag());
        Tools.statisticsEvent("Generate_Orders", map);
    }

    /**
     * Rounds half-up to two decimals through BigDecimal; for example, 3.14159 gives 3.14.
     */
    private double decimalFormat(double amount) {
        BigDecimal bigDecimal = new BigDecimal(amount);
        return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 关闭web页
     */
    @JavascriptInterface
    public void closePage() {
        // Called from page script, and the only path that closes this screen, because
        // onBackPressed does not finish it.
        super.finish();
    }

    /**
     * 导航到金币中心
     */
    @JavascriptInterface
    public void goHomeCoins() {
        Bundle bundle = new Bundle();
        // The coin screen receives "LuckySpin_Page" as its entrance value.
        bundle.putString("entrance", "LuckySpin_Page");
        Tools.startPlayCoinsActivity(bundle);
    }

    /**
     * 更新金币数量
     */
    @JavascriptInterface
    public void updateCoin() {
        // Asks other event-bus subscribers to reload the coin balance.
        EventBusManager.Instance().post(new RefreshCoinsEvent());
    }

    /**
     * google商品兑换接口
     */
    @JavascriptInterface
    public void prizeExchange(String json) {
        // The page's JSON must carry productId, type (3 for a one-time product, 4 for a
        // subscription) and bagId; Gson matches these fields by name.
        ActivityJsonInfo plugJsonInfo = new Gson().fromJson(json, ActivityJsonInfo.class);
        prizeId = plugJsonInfo.bagId;
        // When the cached details are for the same product, the query step is skipped and the
        // purchase starts at once.
        if (skuDetails != null && skuDetails.getSku().equals(plugJsonInfo.productId)) {
            startPrizeExchange(skuDetails);
        } else {
            if (googleConnectionFlag) {
                String productType = null;
                // Any type other than 3 or 4 leaves productType null, so nothing happens and no
                // message is shown.
                if (plugJsonInfo.type == 3) {
                    productType = BillingClient.SkuType.INAPP;
                } else if (plugJsonInfo.type == 4) {
                    productType = BillingClient.SkuType.SUBS;
                }
                if (!StringUtils.isEmpty(productType)) {
                    // The loading dialog opened here is closed at the start of startPrizeExchange.
                    super.showDialog(false);
                    searchAvailableCommodities(Arrays.asList(plugJsonInfo.productId), productType);
                }
            } else {
                // Reached while billing setup has not reported OK.
                UIHelper.showToast(R.string.lab_not_pay_info);
            }
        }
    }

    private void startPrizeExchange(SkuDetails skuDetails) {
        // Closes the dialog shown by prizeExchange before any outcome.
        super.dismissDialog();
        if (skuDetails != null) {
            try {
                // Overwrites any earlier orderId; callbacks that fire later use whatever value is
                // current at that time.
                orderId = String.valueOf(UUID.randomUUID());
                clickGenerateOrdersEvent(skuDetails.getSku(), skuDetails.getPriceAmountMicros(), skuDetails.getPriceCurrencyCode(), orderId);
                String userId = AppUserManager.Instance().getUserId();
                // Attaches the app user id to the purchase as its account identifier.
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setObfuscatedAccountId(userId).setSkuDetails(skuDetails).build();
                BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);
                // ITEM_ALREADY_OWNED means an earlier one-time purchase was never consumed.
                // queryAndConsumePurchase clears it so that Play allows the product to be bought
                // again.
                if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    queryAndConsumePurchase();
                }
            } catch (Exception e) {
                // Any exception is only logged; the user sees no message.
                UIHelper.log("唤起google play失败.");
            }
        } else {
            UIHelper.showToast(R.string.lab_not_pay_info);
        }
    }

    /**
     * 初始化谷歌服务
     */
    private void initPlayService() {
        // This listener receives the result of every billing flow launched on this client.
        billingClient = BillingClient.newBuilder(this).setListener(new MyPurchasesUpdatedListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // On success, each returned purchase goes through productOrderCheck.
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
        })).enablePendingPurchases().build();
        // The connection is asynchronous; until onBillingSetupFinished reports OK, prizeExchange
        // refuses to query products.
        billingClient.startConnection(new MyBillingClientStateListener(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    googleConnectionFlag = true;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // On disconnect a toast is shown; no reconnect is attempted here.
                UIHelper.showToast(R.string.failed_google_service);
            }
        }));
    }

    /**
     * 验证订单有效性
     */
    private void productOrderCheck(Purchase purchase) {
        // Only PURCHASED purchases are handled; a pending purchase is skipped until a later update
        // reports it purchased.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // An already acknowledged purchase is consumed if it is a coin product and then sent
            // to the server. Otherwise acknowledgePurchase does both after Play confirms the
            // acknowledgement.
            if (purchase.isAcknowledged()) {
                // Only the first sku decides the product kind, by whether it contains "coins".
                if (purchase.getSkus().get(0).contains("coins")) {
                    consumePurchase(purchase.getPurchaseToken());
                }
                mPresenter.orderCheck(purchase.getOriginalJson(), orderId, prizeId, true);
            } else {
                acknowledgePurchase(purchase);
            }
        }
    }

    /**
     * 搜索商品数据
     */
    private void searchAvailableCommodities(List<String> productIds, String productType) {
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        // Called with a single product id, so at most one SkuDetails is expected back.
        builder.setSkusList(productIds).setType(productType);
        billingClient.querySkuDetailsAsync(builder.build(), new MySkuDetailsResponseListener(new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The loop leaves the field holding the last entry; an empty list keeps its
                    // earlier value.
                    for (SkuDetails tmpSkuDetails : list) {
                        skuDetails = tmpSkuDetails;
                    }
                    // A non-OK response does nothing, and the query ends there.
                    startPrizeExchange(skuDetails);
                }
            }
        }));
    }

    /**
     * 查询并消耗重复订单
     */
    private void queryAndConsumePurchase() {
        // Only one-time product history is queried; subscriptions are not included.
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new MyPurchaseHistoryResponseListener(new
                PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (PurchaseHistoryRecord purchaseHistoryRecord : list) {
                                try {
                                    // Each history record is rebuilt as a Purchase from its JSON
                                    // and signature. A record that fails is logged and the loop
                                    // continues with the rest.
                                    Purchase purchase = new Purchase(purchaseHistoryRecord.getOriginalJson(), purchaseHistoryRecord.getSignature());
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        // An unacknowledged purchase goes through
                                        // acknowledgePurchase, which also consumes coin products
                                        // and calls orderCheck. An acknowledged one is consumed
                                        // directly, whatever its product kind, with no orderCheck.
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
     * 确认商品订单
     */
    private void acknowledgePurchase(Purchase purchase) {
        // The acknowledgement is identified by the purchase token alone.
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Coin products are consumed after a successful acknowledgement so they can be
                    // bought again.
                    if (purchase.getSkus().get(0).contains("coins")) {
                        consumePurchase(purchase.getPurchaseToken());
                    }
                    // orderCheck runs for every product kind once acknowledged, using the current
                    // orderId and prizeId; if acknowledgement fails, nothing is sent.
                    mPresenter.orderCheck(purchase.getOriginalJson(), orderId, prizeId, true);
                }
            }
        };
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new MyAcknowledgePurchaseResponseListener(acknowledgePurchaseResponseListener));
    }

    /**
     * 消耗订单
     */
    private void consumePurchase(String purchaseToken) {
        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        builder.setPurchaseToken(purchaseToken);
        // Consuming removes ownership of the product in Play; a failure shows the service error
        // toast.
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
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // Handles the server's answer to orderCheck. obj's string form is parsed as OrderSubInfo
        // here and is sent back unchanged as the purchase JSON on retry.
        if (result.isSuccess() && result.getCode() == 200) {
            // Only the data "true" counts as a confirmed order; any other successful reply changes
            // nothing.
            if ("true".equalsIgnoreCase(result.getData())) {
                OrderSubInfo orderSubInfo = new Gson().fromJson(obj.toString(), OrderSubInfo.class);
                clickRechargeSuccessEvent(skuDetails.getSku(), skuDetails.getPriceAmountMicros(), skuDetails.getPriceCurrencyCode(), orderId);
                // "svip" is tested before "vip" because every sku containing "svip" also contains
                // "vip". Reversing the order would give such a product VIP state 1 instead of 2.
                if (skuDetails.getSku().contains("svip")) {
                    AppUserManager.Instance().refreshUserVipState(2);
                    goldAppsFlyerStatistics(orderSubInfo, BillingClient.SkuType.SUBS);
                } else if (skuDetails.getSku().contains("vip")) {
                    AppUserManager.Instance().refreshUserVipState(1);
                    goldAppsFlyerStatistics(orderSubInfo, BillingClient.SkuType.SUBS);
                } else if (skuDetails.getSku().contains("coins")) {
                    EventBusManager.Instance().post(new RefreshCoinsEvent());
                    goldAppsFlyerStatistics(orderSubInfo, BillingClient.SkuType.INAPP);
                }
                // Tells the page through its jsBridge object that the exchange succeeded.
                mWebView.loadUrl("javascript:jsBridge.exchangeSuccess()");
                UIHelper.showToast(R.string.lab_success);
            }
        } else {
            // Any failure or non-200 code opens a dialog that cannot be dismissed. Its retry
            // resends orderCheck with the orderId and prizeId current at the moment of the click.
            AlertDialog.Builder messageCenterBuilder = new AlertDialog.Builder(this);
            messageCenterBuilder.setMessage(R.string.network_request_failed);
            messageCenterBuilder.setCancelable(false);
            messageCenterBuilder.setPositiveButton(R.string.lab_retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mPresenter.orderCheck(obj.toString(), orderId, prizeId, true);
                }
            });
            messageCenterBuilder.show();
        }
    }

    private void goldAppsFlyerStatistics(OrderSubInfo orderSubInfo, String contentType) {
        // The event is sent only when the library build flag allows it.
        if (com.s.video.library.BuildConfig.ALLOW_APPSFLYER) {
            Map<String, Object> busMap = getHashMap(orderSubInfo, contentType);
            Tools.statisticsEvent(busMap);
        }
    }

    private Map<String, Object> getHashMap(OrderSubInfo orderSubInfo, String contentType) {
        // Converts micros to currency units; for example, 4990000 micros gives 4.99.
        float revenue = skuDetails.getPriceAmountMicros() / 1000000f;
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_revenue", revenue);
        eventValue.put("af_content_type", contentType);
        // The content id comes from the server's OrderSubInfo, not from skuDetails.
        eventValue.put("af_content_id", orderSubInfo.getProductId());
        eventValue.put("af_currency", skuDetails.getPriceCurrencyCode());
        return eventValue;
    }

    @Override
    public void onBackPressed() {
        // Back is passed to the page and super is not called, so the screen closes only when the
        // page calls closePage.
        mWebView.loadUrl("javascript:jsBridge.onBackPressed()");
    }

    @Override
    public void onDestroy() {
        // endConnection is called only if the client exists and is not already closed; the field
        // is then cleared before the base class tears down.
        if (billingClient != null && billingClient.getConnectionState() != BillingClient.ConnectionState.CLOSED) {
            billingClient.endConnection();
            billingClient = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onDelayClick(View v) {

    }

    /**
     * Gson target for the JSON given to prizeExchange; the field names must match the page's keys.
     */
    public static class ActivityJsonInfo {
        String productId;
        int type;
        String bagId;
    }
}
