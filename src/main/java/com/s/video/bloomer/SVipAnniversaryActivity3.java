/*
 * Shows a subscription upgrade page with an image banner and a monthly price, sells one
 * subscription product through Google Play Billing and confirms each purchase with the app server.
 * onMyCreate builds the billing client, and initViews sets up the banner and then connects it.
 * After connecting, the product ids listed in a string resource are queried, cached in payInfoMaps
 * and used to fill the price label. Confirm launches the billing flow for the monthly product.
 * Completed purchases are acknowledged when needed and sent to the presenter, whose answer in
 * findDataCallBack updates the VIP state, logs revenue and closes the page. The show-more button
 * replaces this page with SVipAnniversaryActivity4.
 */
package com.s.video.bloomer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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
import com.s.video.adapter.UpgradeBannerAdapter1;
import com.s.video.entity.OrderSubInfo;
import com.s.video.entity.PayNewInfo;
import com.s.video.library.activity.BaseMvpActivity;
import com.s.video.library.application.App;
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
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SVipAnniversaryActivity3 extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView {
    private View confirmView;
    private TextView priceTv;
    /**
     * Product details keyed by product id. It stays null until the query succeeds, and the confirm
     * button does nothing until then.
     */
    private HashMap<String, PayNewInfo> payInfoMaps;
    /**
     * Banner whose items are drawable resource ids.
     */
    private Banner<Integer, UpgradeBannerAdapter1> controViewBanner;
    private BillingClient billingClient;
    private View showMoreView;
    private View closeView;
    /**
     * Replaced with a random UUID on each purchase attempt.
     */
    private String orderId = null;
    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_svip_anniversary3);
        // Built here because startPlayService at the end of initViews uses the client directly.
        initPlayService();
        return true;
    }

    @Override
    protected void initViews() {
        TextView answersTv = super.findViewById(R.id.activity_svip_anniversary_every_month_tv);
        String textStr = UIHelper.getString(R.string.lab_for_every_month);
        // The string resource holds HTML markup, which is rendered here as styled text rather than
        // shown literally.
        answersTv.setText(Html.fromHtml(textStr));

        // An unchecked cast from the view to the typed banner. The layout view must really be a
        // Banner.
        controViewBanner = (Banner<Integer, UpgradeBannerAdapter1>) super.findViewById(R.id.activity_svip_anniversary_banner_view);
        showMoreView = super.findViewById(R.id.activity_svip_anniversary_show_more_bt);
        confirmView = super.findViewById(R.id.activity_svip_anniversary_confirm_bt);
        closeView = super.findViewById(R.id.activity_svip_anniversary_close_ib);

        priceTv = super.findViewById(R.id.activity_svip_anniversary_price_tv);
        initUpgradeBanner(controViewBanner, findUBannerInfos());
        startPlayService();
    }

    /**
     * Images appear in the order listed: banner 3 first, then 1, then 2.
     */
    private List<Integer> findUBannerInfos() {
        List<Integer> list = new ArrayList<>();
        list.add(R.mipmap.upgrade_banner_3);
        list.add(R.mipmap.upgrade_banner_1);
        list.add(R.mipmap.upgrade_banner_2);
        return list;
    }

    private void initUpgradeBanner(Banner<Integer, UpgradeBannerAdapter1> controViewBanner, List<Integer> list) {
        UpgradeBannerAdapter1 adapter = new UpgradeBannerAdapter1(list);
        // The indicator uses the application context from App, not this activity.
        controViewBanner.setAdapter(adapter).setIndicator(new CircleIndicator(App.mContext));
    }

    private void initPlayService() {
        // Purchase outcomes from the billing flow arrive in this listener. Pending purchases are
        // reported but filtered out later.
        billingClient = BillingClient.newBuilder(this)
                .setListener(new MyPurchasesUpdatedListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult result, List<Purchase> list) {
                        // Code 0 means OK, and each returned purchase is checked. Cancellation and
                        // other failures only show different toasts.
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
        // Only state 1 (PURCHASED) is handled. Acknowledged purchases go straight to the server.
        // Unacknowledged ones reach the server only after a successful acknowledgment.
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
                // Product details are queried only after a successful setup. Otherwise a toast is
                // shown and payInfoMaps stays null.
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
        // The purchase is acknowledged by its token.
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
        // Sends the purchase's raw JSON, and the server's answer arrives in findDataCallBack.
        mPresenter.orderCheck(purchase.getOriginalJson(), true, true);
    }

    private void searchAvailableCommodities() {
        // Loading dialog that either query outcome dismisses.
        super.showDialog(false);
        // The product ids come from a comma-separated string resource, so one query can load
        // several products. Only "sub_1_m" is read afterwards.
        String productKey = UIHelper.getString(R.string.lab_upgrade_vip_key);
        String[] keyArray = productKey.split(",");
        List<String> skuList = new ArrayList<>(Arrays.asList(keyArray));
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(params.build(), new MySkuDetailsResponseListener(new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // Each detail's JSON is parsed and stored under its product id, and a repeated id
                // replaces the earlier entry.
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
     * Closes the loading dialog, publishes the map and formats the one-month label with the
     * product's price text, for example "$4.99".
     */
    private void initProductInfo(HashMap<String, PayNewInfo> skuDetailsMaps) {
        super.dismissDialog();
        payInfoMaps = skuDetailsMaps;
        PayNewInfo payNewInfo = skuDetailsMaps.get("sub_1_m");
        String priceFormat = payNewInfo.getPrice();
        priceTv.setText(UIHelper.getString(R.string.lab_1_month_money, priceFormat));
    }

    @Override
    protected void initListener() {
        // The three buttons share one click path through onDelayClick.
        closeView.setOnClickListener(new ClickListener());
        confirmView.setOnClickListener(new ClickListener());
        showMoreView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        // Confirm buys the monthly product, show-more swaps to another offer page, and close
        // finishes the page.
        if (v.getId() == R.id.activity_svip_anniversary_confirm_bt) {
            // Taps before the product query succeeds are ignored.
            if (payInfoMaps == null) {
                return;
            }
            String productId = "sub_1_m";
            PayNewInfo s = payInfoMaps.get(productId);
            if (s == null) {
                UIHelper.showToast(R.string.lab_not_pay_info);
                return;
            }
            try {
                orderId = UUID.randomUUID().toString();
                String skuDetailsStrings = new Gson().toJson(s);
                // Turns the cached PayNewInfo back into JSON for SkuDetails. If that JSON cannot
                // be parsed, the catch below shows a toast instead.
                SkuDetails skuDetails = new SkuDetails(skuDetailsStrings);
                String accountId = AppUserManager.Instance().getUserId();
                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setObfuscatedAccountId(accountId).setSkuDetails(skuDetails).build();
                billingClient.launchBillingFlow(this, flowParams);
            } catch (Exception e) {
                UIHelper.showToast(R.string.lab_not_pay_info);
            }
        } else if (v.getId() == R.id.activity_svip_anniversary_show_more_bt) {
            super.startActivity(new Intent(this, SVipAnniversaryActivity4.class));
            // Finishing after the start keeps only the new page on the back stack.
            super.finish();
        } else if (v.getId() == R.id.activity_svip_anniversary_close_ib) {
            super.finish();
        }
    }

    @Override
    public void findDataCallBack(Result result, Object params) {
        // A failed request, a non-200 code or any data other than "true" all count as failure. The
        // retry dialog cannot be cancelled and resends params unchanged, so the page stays until
        // the server confirms.
        if (!result.isSuccess() || result.getCode() != 200 || !"true".equalsIgnoreCase(result.getData())) {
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
        // params is read as order JSON to get the product id.
        OrderSubInfo orderSubInfo = new Gson().fromJson(params.toString(), OrderSubInfo.class);
        String productId = orderSubInfo.getProductId();
        UIHelper.showToast(R.string.lab_success);
        // Passes 1 for product ids starting with "com", and 2 otherwise.
        AppUserManager.Instance().refreshUserVipState(productId.startsWith("com") ? 1 : 2);
        // The revenue event looks up this product id in payInfoMaps, so it relies on the details
        // loaded earlier in this page.
        goldAppsFlyerStatistics(orderSubInfo);
        super.finish();
    }

    private void goldAppsFlyerStatistics(OrderSubInfo orderSubInfo) {
        // Revenue is logged only when the library build flag ALLOW_APPSFLYER is true.
        if (com.s.video.library.BuildConfig.ALLOW_APPSFLYER) {
            Map<String, Object> map = getHashMap(orderSubInfo);
            Tools.statisticsEvent(map);
        }
    }

    private Map<String, Object> getHashMap(OrderSubInfo orderSubInfo) {
        PayNewInfo payNewInfo = payInfoMaps.get(orderSubInfo.getProductId());
        // Converts micros to currency units by dividing by one million, so 990000 becomes 0.99.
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

    @Override
    public void onDestroy() {
        // Ends the connection only if it is not already closed, and clears the field in that case
        // only.
        if (billingClient != null && billingClient.getConnectionState() != BillingClient.ConnectionState.CLOSED) {
            billingClient.endConnection();
            billingClient = null;
        }
        super.onDestroy();
    }
}
