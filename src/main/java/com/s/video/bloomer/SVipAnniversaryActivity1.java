/*
 * Shows a subscription offer for the single Play product "sub_1_mm" and runs its purchase through
 * the Google Play Billing client. The client is built in onMyCreate and connected in initViews. A
 * successful connection queries the product details, parses them into PayNewInfo objects keyed by
 * product id, and fills in the price texts. Confirm launches the billing flow from those stored
 * details. Each purchased item is acknowledged if needed and then sent to the presenter for an
 * order check. Its reply in findDataCallBack refreshes the VIP state and closes the page, or
 * offers a retry.
 */
package com.s.video.bloomer;

import com.alibaba.android.arouter.facade.annotation.Route;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

@Route(path = "/app/SVipAnniversaryActivity1")
public class SVipAnniversaryActivity1 extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView {

    /**
     * Built in initPlayService, connected in startPlayService, and closed and set to null in
     * onDestroy.
     */
    private BillingClient billingClient;
    private Banner<Integer, UpgradeBannerAdapter1> controViewBanner;
    private View confirmView, closeView, showMoreView;
    private TextView priceTv, priceTv2;

    /**
     * Stays null until the details query succeeds, so the confirm button does nothing before then.
     */
    private HashMap<String, PayNewInfo> payInfoMaps;
    private String orderId = null;
    /**
     * Taken from the intent and sent with every interaction event. It is also passed on to
     * SVipAnniversaryActivity2.
     */
    private String entrance;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_svip_anniversary1);
        // startPlayService, called from initViews, uses billingClient, so the client has to be
        // built before that.
        initPlayService();
        return true;
    }

    @Override
    protected void initViews() {
        controViewBanner = super.findViewById(R.id.activity_svip_anniversary_banner_view);
        showMoreView = super.findViewById(R.id.activity_svip_anniversary_show_more_bt);
        confirmView = super.findViewById(R.id.activity_svip_anniversary_confirm_bt);
        closeView = super.findViewById(R.id.activity_svip_anniversary_close_ib);
        priceTv = super.findViewById(R.id.activity_svip_anniversary_price_tv);
        priceTv2 = super.findViewById(R.id.activity_svip_anniversary_price_tv2);
        initUpgradeBanner(controViewBanner, findUBannerInfos());
        entrance = super.getIntent().getStringExtra("entrance");
        // Runs after entrance has been read on the line above, so the "pop_up" event carries it.
        clickSvipTrialPageInteractiveEvent("pop_up");
        startPlayService();
    }

    private List<Integer> findUBannerInfos() {
        List<Integer> list = new ArrayList<>();
        list.add(R.mipmap.upgrade_banner_3);
        list.add(R.mipmap.upgrade_banner_1);
        list.add(R.mipmap.upgrade_banner_2);
        return list;
    }

    private void initUpgradeBanner(Banner<Integer, UpgradeBannerAdapter1> bannerView, List<Integer> bannerValues) {
        UpgradeBannerAdapter1 bannerAdapter = new UpgradeBannerAdapter1(bannerValues);
        bannerView.setAdapter(bannerAdapter).setIndicator(new CircleIndicator(App.mContext));
    }

    private void initPlayService() {
        // An OK result sends each purchase to productOrderCheck. A user cancel and any other
        // failure each show their own toast.
        PurchasesUpdatedListener listener = (billingResult, purchaseList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (Purchase purchase : purchaseList) {
                    productOrderCheck(purchase);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                UIHelper.showToast(R.string.lab_play_cancel);
            } else {
                UIHelper.showToast(R.string.lab_play_failed);
            }
        };
        billingClient = BillingClient.newBuilder(SVipAnniversaryActivity1.this).setListener(new MyPurchasesUpdatedListener(listener)).enablePendingPurchases().build();
    }

    private void productOrderCheck(Purchase purchase) {
        // Only PURCHASED items go on, so pending purchases are ignored here. Acknowledged ones go
        // straight to the server check, and the rest are acknowledged first.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (purchase.isAcknowledged()) {
                serviceCheckOrder(purchase);
            } else {
                acknowledgePurchase(purchase);
            }
        }
    }

    private void startPlayService() {
        BillingClientStateListener listener = new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(final BillingResult billingResult) {
                // Only an OK setup triggers the product query. A failed setup or a later
                // disconnect just shows a toast, with no reconnect.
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

        };
        billingClient.startConnection(new MyBillingClientStateListener(listener));
    }

    private void acknowledgePurchase(final Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        AcknowledgePurchaseResponseListener listener = billingResult -> {
            // The server check starts only after the acknowledgement succeeds. A failed
            // acknowledgement ends with a toast.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                serviceCheckOrder(purchase);
            } else {
                UIHelper.showToast(R.string.lab_play_failed);
            }
        };
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new MyAcknowledgePurchaseResponseListener(listener));
    }

    private void serviceCheckOrder(Purchase purchase) {
        // Sends the purchase's original JSON. findDataCallBack parses its data argument as this
        // order JSON and resends it on retry.
        mPresenter.orderCheck(purchase.getOriginalJson(), true, true);
    }

    private void searchAvailableCommodities() {
        // The loading dialog is dismissed in initProductInfo on success, or in the failure branch
        // of the listener below.
        super.showDialog(false);
        final String[] productArrays = new String[]{"sub_1_mm"};
        List<String> products = new ArrayList<>(Arrays.asList(productArrays));
        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        // The query asks for subscription details of the one product id.
        skuDetailsParamsBuilder.setSkusList(products).setType(BillingClient.SkuType.SUBS);
        SkuDetailsResponseListener listener = (billingResult, skuDetailsList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                HashMap<String, PayNewInfo> maps = new HashMap<>();
                for (SkuDetails skuDetails : skuDetailsList) {
                    String originalJson = skuDetails.getOriginalJson();
                    PayNewInfo payNewInfo = new Gson().fromJson(originalJson, PayNewInfo.class);
                    // Entries are keyed by productId, so a repeated id keeps only the last detail
                    // parsed.
                    maps.put(payNewInfo.getProductId(), payNewInfo);
                }
                initProductInfo(maps);
            } else {
                dismissDialog();
                UIHelper.showToast(R.string.lab_not_pay_info);
            }
        };
        billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(), new MySkuDetailsResponseListener(listener));
    }

    private void initProductInfo(HashMap<String, PayNewInfo> payInfoMaps) {
        super.dismissDialog();
        this.payInfoMaps = payInfoMaps;
        PayNewInfo payNewInfo = payInfoMaps.get("sub_1_mm");
        // Both texts are formatted from the same price, one as the average price and one as the
        // automatic deduction.
        priceTv.setText(UIHelper.getString(R.string.lab_average_price, payNewInfo.getPrice()));
        priceTv2.setText(UIHelper.getString(R.string.lab_automatic_deduction, payNewInfo.getPrice()));
    }

    @Override
    protected void initListener() {
        closeView.setOnClickListener(new ClickListener());
        confirmView.setOnClickListener(new ClickListener());
        showMoreView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.activity_svip_anniversary_confirm_bt) {
            // Before the details have loaded, a click here does nothing and shows nothing.
            if (this.payInfoMaps != null) {
                PayNewInfo payNewInfo = payInfoMaps.get("sub_1_mm");
                if (payNewInfo != null) {
                    try {
                        orderId = UUID.randomUUID().toString();
                        String payInfoJson = new Gson().toJson(payNewInfo);
                        // Rebuilds SkuDetails from the Gson JSON of the stored PayNewInfo. The
                        // constructor throws on unparseable JSON, which the catch below turns into
                        // a toast.
                        SkuDetails skuDetails = new SkuDetails(payInfoJson);
                        String uid = AppUserManager.Instance().getUserId();
                        clickSvipTrialPageInteractiveEvent("click_buy");
                        final BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setObfuscatedAccountId(uid).setSkuDetails(skuDetails).build();
                        billingClient.launchBillingFlow(SVipAnniversaryActivity1.this, billingFlowParams);
                    } catch (Exception e) {
                        UIHelper.showToast(R.string.lab_not_pay_info);
                    }
                } else {
                    UIHelper.showToast(R.string.lab_not_pay_info);
                }
            }
        } else if (view.getId() == R.id.activity_svip_anniversary_show_more_bt) {
            // Replaces this page with the second offer page and forwards entrance to it.
            Intent intent = new Intent(this, SVipAnniversaryActivity2.class);
            intent.putExtra("entrance", entrance);
            super.startActivity(intent);
            super.finish();
        } else if (view.getId() == R.id.activity_svip_anniversary_close_ib) {
            super.finish();
        }
    }

    @Override
    public void findDataCallBack(Result result, final Object data) {
        if (result.isSuccess() && result.getCode() == 200) {
            // Only a data string equal to "true", in any case, counts as paid.
            boolean payState = "true".equalsIgnoreCase(result.getData());
            if (payState) {
                OrderSubInfo subOrderInfo = new Gson().fromJson(data.toString(), OrderSubInfo.class);
                String productId = subOrderInfo.getProductId();
                // The VIP state depends on the product id prefix. An id starting with "com"
                // refreshes with 1, while "sub_1_mm" refreshes with 2.
                boolean isPlayPay = productId.startsWith("com");
                AppUserManager.Instance().refreshUserVipState(isPlayPay ? 1 : 2);
                clickSvipTrialPageInteractiveEvent("recharge_success");
                UIHelper.showToast(R.string.lab_success);
            }
            // Closes on any successful response, even when the payment state is not true.
            super.finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(R.string.network_request_failed);
            // Not cancelable, so the only way out is retry, which resends the same order JSON.
            // Each further failure opens a new dialog.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.lab_retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mPresenter.orderCheck(data.toString(), true, true);
                }
            });
            builder.show();
        }
    }

    private void goldAppsFlyerStatistics(OrderSubInfo subOrderInfo) {
        if (com.s.video.library.BuildConfig.ALLOW_APPSFLYER) {
            Map<String, Object> eventValue = getHashMap(subOrderInfo);
            Tools.statisticsEvent(eventValue);
        }
    }

    private Map<String, Object> getHashMap(OrderSubInfo subOrderInfo) {
        PayNewInfo payNewInfo = payInfoMaps.get(subOrderInfo.getProductId());
        float totalPrice = payNewInfo.getPrice_amount_micros() / 1000000F;
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_revenue", totalPrice);
        eventValue.put("af_content_type", "subs");
        eventValue.put("af_content_id", subOrderInfo.getProductId());
        eventValue.put("af_currency", payNewInfo.getPrice_currency_code());
        return eventValue;
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    /**
     * Logs "Svip_Trial_Page_Interactive" with an action of "pop_up", "click_buy" or
     * "recharge_success" along with the entrance.
     */
    private void clickSvipTrialPageInteractiveEvent(String action) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("action", action);
        eventValue.put("entrance", entrance);
        Tools.statisticsEvent("Svip_Trial_Page_Interactive", eventValue);
    }

    /**
     * Does not call super, so the back key does nothing. The page closes only through the close or
     * show-more buttons, or after an order check succeeds.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onDestroy() {
        // Ends the connection only when it is not already closed. It then drops the client so it
        // is not used again.
        if (billingClient != null && billingClient.getConnectionState() !=
                BillingClient.ConnectionState.CLOSED) {
            billingClient.endConnection();
            billingClient = null;
        }
        super.onDestroy();
    }
}
