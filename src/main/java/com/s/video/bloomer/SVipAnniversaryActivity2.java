/*
 * Shows a subscription offer page that sells one subscription product through Google Play Billing
 * and confirms the purchase with the app server. The billing client is built in onMyCreate and
 * connected from initViews. Once connected, it queries the product details, caches them in
 * payInfoMaps and fills the two price labels. Tapping confirm starts the billing flow from that
 * cached detail. The purchase listener acknowledges completed purchases if needed and sends the
 * purchase JSON to the presenter, whose answer arrives in findDataCallBack, while analytics events
 * tagged with the launch entrance are logged along the way.
 */
package com.s.video.bloomer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.s.video.entity.OrderSubInfo;
import com.s.video.entity.PayNewInfo;
import com.s.video.library.activity.BaseMvpActivity;
import com.s.video.library.entity.Result;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.UIHelper;
import com.s.video.listener.MyAcknowledgePurchaseResponseListener;
import com.s.video.listener.MyBillingClientStateListener;
import com.s.video.listener.MyPurchasesUpdatedListener;
import com.s.video.listener.MySkuDetailsResponseListener;
import com.s.video.presenter.MainPresenter;
import com.s.video.utils.Tools;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SVipAnniversaryActivity2 extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView {
    private View cancelView;
    private View confirmView;
    private View closeView;
    private TextView priceTv;
    private TextView priceTv2;
    /**
     * Product details keyed by product id. It stays null until the details query succeeds, and
     * confirm taps are ignored while it is null.
     */
    private HashMap<String, PayNewInfo> payInfoMaps;
    private BillingClient billingClient;
    /**
     * Replaced with a fresh random UUID on every purchase attempt.
     */
    private String orderId = null;
    /**
     * Value of the launching intent's "entrance" extra, or null if the intent has none. It is
     * attached to every page analytics event.
     */
    private String entrance;
    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_svip_anniversary2);
        // The client must exist before initViews calls startPlayService, which uses it without a
        // null check.
        initPlayService();
        return true;
    }

    @Override
    protected void initViews() {
        confirmView = super.findViewById(R.id.activity_svip_anniversary_confirm_bt);
        cancelView = super.findViewById(R.id.activity_svip_anniversary_cancel_bt);
        closeView = super.findViewById(R.id.activity_svip_anniversary_close_ib);
        priceTv = super.findViewById(R.id.activity_svip_anniversary_price_tv);
        priceTv2 = super.findViewById(R.id.activity_svip_anniversary_price_tv2);
        // Read before the first analytics event below so that the event carries it.
        entrance = super.getIntent().getStringExtra("entrance");
        clickSvipTrialPageInteractiveEvent("detailed_privileges");
        startPlayService();
    }

    private void initPlayService() {
        // Purchase results from the billing flow arrive in this listener, not in onDelayClick.
        // enablePendingPurchases lets the library report pending purchases, which
        // productOrderCheck then skips.
        billingClient = BillingClient.newBuilder(this).setListener(new MyPurchasesUpdatedListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult result, List<Purchase> list) {
                // Code 0 is OK, and every purchase returned in the list is checked. User
                // cancellation and other failures only show different toasts.
                if (result.getResponseCode() == 0) {
                    for (Purchase purchase : list) {
                        productOrderCheck(purchase);
                    }
                } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    UIHelper.showToast(R.string.lab_play_cancel);
                } else {
                    UIHelper.showToast(R.string.lab_play_failed);
                }
            }
        })).enablePendingPurchases().build();
    }

    private void productOrderCheck(Purchase purchase) {
        int purchaseState = purchase.getPurchaseState();
        // State 1 is PURCHASED, so pending or unspecified purchases are dropped and never reach
        // the server. An acknowledged purchase goes straight to the server check. Otherwise it is
        // acknowledged first, and the server check runs only if the acknowledgment succeeds.
        if (purchaseState == 1) {
            if (purchase.isAcknowledged()) {
                serviceCheckOrder(purchase);
            } else {
                acknowledgePurchase(purchase);
            }
        }
    }

    private void startPlayService() {
        billingClient.startConnection(new MyBillingClientStateListener(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only a successful setup queries the product. On failure or disconnect a toast is
                // shown, payInfoMaps stays null and the confirm button does nothing.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    searchAvailableCommodities();
                } else {
                    UIHelper.showToast(R.string.lab_not_pay_info);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                UIHelper.showToast(R.string.lab_not_pay_info);
            }
        }));
    }

    private void acknowledgePurchase(Purchase purchase) {
        // The acknowledgment is keyed by the purchase token alone.
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new MyAcknowledgePurchaseResponseListener(new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    serviceCheckOrder(purchase);
                } else {
                    UIHelper.showToast(R.string.lab_play_failed);
                }
            }
        }));
    }

    private void serviceCheckOrder(Purchase purchase) {
        // Sends the raw purchase JSON. The reply comes back through findDataCallBack, which
        // resends the same text when the user taps retry.
        mPresenter.orderCheck(purchase.getOriginalJson(), true, true);
    }

    private void searchAvailableCommodities() {
        // Loading dialog that is dismissed either in initProductInfo or in the error branch of the
        // query callback.
        super.showDialog(false);
        String productKey = "sub_1_mm";
        // Splitting on commas turns the key string into a list of product ids. This fixed key has
        // no comma, so the list holds one id.
        String[] keyArray = productKey.split(",");
        List<String> skuList = new ArrayList<>(Arrays.asList(keyArray));
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(params.build(), new MySkuDetailsResponseListener(new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // Each detail's raw JSON is parsed into PayNewInfo and stored under its own
                // product id. A repeated id would overwrite the earlier entry.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    HashMap<String, PayNewInfo> skuDetailsMaps = new HashMap<>();
                    for (SkuDetails skuDetails : skuDetailsList) {
                        String payInfo = skuDetails.getOriginalJson();
                        PayNewInfo payNewInfo = new Gson().fromJson(payInfo, PayNewInfo.class);
                        skuDetailsMaps.put(payNewInfo.getProductId(), payNewInfo);
                    }
                    initProductInfo(skuDetailsMaps);
                } else {
                    dismissDialog();
                    UIHelper.showToast(R.string.lab_not_pay_info);
                }
            }
        }));
    }

    /**
     * Runs on a successful query. It closes the loading dialog, publishes the map for the confirm
     * button and puts the same formatted price text into both label templates. For example, a
     * price of "$4.99" appears in the average-price line and in the auto-deduction line.
     */
    private void initProductInfo(HashMap<String, PayNewInfo> skuDetailsMaps) {
        super.dismissDialog();
        payInfoMaps = skuDetailsMaps;
        PayNewInfo payNewInfo = skuDetailsMaps.get("sub_1_mm");
        String priceFormat = payNewInfo.getPrice();
        priceTv.setText(UIHelper.getString(R.string.lab_average_price, priceFormat));
        priceTv2.setText(UIHelper.getString(R.string.lab_automatic_deduction, priceFormat));
    }

    @Override
    protected void initListener() {
        confirmView.setOnClickListener(new ClickListener());
        cancelView.setOnClickListener(new ClickListener());
        closeView.setOnClickListener(new ClickListener());
    }

    /**
     * Rounds half-up to two decimals, working on the exact binary value of the double. For
     * example, 3.14159 gives 3.14 and 0.125 gives 0.13.
     */
    private double decimalFormat(double a) {
        BigDecimal b = new BigDecimal(a);
        return b.setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_svip_anniversary_confirm_bt) {
            if (payInfoMaps == null) {
                return;
            }
            String productId = "sub_1_mm";
            PayNewInfo s = payInfoMaps.get(productId);
            if (s == null) {
                UIHelper.showToast(R.string.lab_not_pay_info);
                return;
            }
            try {
                orderId = UUID.randomUUID().toString();
                // Rebuilds a SkuDetails from the cached PayNewInfo by serializing it back to JSON,
                // so PayNewInfo's field names must match the keys SkuDetails parses. A parse
                // failure lands in the catch below and shows a toast.
                String skuDetailsStrings = new Gson().toJson(s);
                SkuDetails skuDetails = new SkuDetails(skuDetailsStrings);
                String accountId = AppUserManager.Instance().getUserId();
                clickSvipTrialPageInteractiveEvent("click_buy");
                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setObfuscatedAccountId(accountId).setSkuDetails(skuDetails).build();
                billingClient.launchBillingFlow(this, flowParams);
            } catch (Exception e) {
                UIHelper.showToast(R.string.lab_not_pay_info);
            }
        } else if (v.getId() == R.id.activity_svip_anniversary_cancel_bt || v.getId() == R.id.activity_svip_anniversary_close_ib) {
            super.finish();
        }
    }

    @Override
    public void findDataCallBack(Result result, Object params) {
        // A failed request or a non-200 code shows a dialog that cannot be dismissed. Its retry
        // resends params as the order payload, so the page stays open until a check finally gets
        // an answer.
        if (!result.isSuccess() || result.getCode() != 200) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(R.string.network_request_failed);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.lab_retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mPresenter.orderCheck(params.toString(), true, true);
                }
            });
            builder.show();
            return;
        }
        // Only a data value of "true" counts as a confirmed subscription. Any other successful
        // answer closes the page without changing the VIP state.
        if ("true".equalsIgnoreCase(result.getData())) {
            // params is parsed as the order JSON to read the product id.
            OrderSubInfo orderSubInfo = new Gson().fromJson(params.toString(), OrderSubInfo.class);
            String productId = orderSubInfo.getProductId();
            // Passes 1 when the product id starts with "com", and 2 otherwise.
            AppUserManager.Instance().refreshUserVipState(productId.startsWith("com") ? 1 : 2);
            clickSvipTrialPageInteractiveEvent("recharge_success");
            UIHelper.showToast(R.string.lab_success);
        }
        super.finish();
    }

    private void goldAppsFlyerStatistics(OrderSubInfo orderSubInfo) {
        // The revenue event is built and sent only when the library build flag ALLOW_APPSFLYER is
        // true.
        if (com.s.video.library.BuildConfig.ALLOW_APPSFLYER) {
            Map<String, Object> map = getHashMap(orderSubInfo);
            Tools.statisticsEvent(map);
        }
    }

    private Map<String, Object> getHashMap(OrderSubInfo orderSubInfo) {
        // Revenue comes from the cached product detail for the order's product id. Price micros
        // are divided by one million, so 4990000 becomes 4.99.
        PayNewInfo payNewInfo = payInfoMaps.get(orderSubInfo.getProductId());
        float revenue = payNewInfo.getPrice_amount_micros() / 1000000f;
        Map<String, Object> map = new HashMap<>();
        map.put("af_revenue", revenue);
        map.put("af_content_type", "subs");
        map.put("af_content_id", orderSubInfo.getProductId());
        map.put("af_currency", payNewInfo.getPrice_currency_code());
        return map;
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this page
    }

    private void clickSvipTrialPageInteractiveEvent(String action) {
        // The entrance value may be null if the intent had no such extra.
        Map<String, Object> map = new HashMap<>();
        map.put("action", action);
        map.put("entrance", entrance);
        Tools.statisticsEvent("Svip_Trial_Page_Interactive", map);
    }

    @Override
    public void onDestroy() {
        // The connection is ended only if it is not already closed, and only then is the field
        // cleared.
        if (billingClient != null && billingClient.getConnectionState() != BillingClient.ConnectionState.CLOSED) {
            billingClient.endConnection();
            billingClient = null;
        }
        super.onDestroy();
    }
}
