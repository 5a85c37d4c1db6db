/*
 * Sells the single "sub_1_m" subscription through Google Play Billing inside a full-screen
 * activity styled like a dialog. On creation it connects a BillingClient; after a successful setup
 * it queries the SKU details and stores them in payInfoMaps. A buy click creates a UUID orderId,
 * logs a Generate_Orders event and launches the billing flow. Purchased items are acknowledged if
 * needed and then sent with orderId to the presenter's orderCheck. The reply arrives in
 * findDataCallBack, which either logs success, refreshes VIP state and finishes, or offers a
 * retry. The orderId field links these asynchronous steps.
 */
package com.s.video.bloomer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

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
import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.s.video.entity.OrderSubInfo;
import com.s.video.entity.PayInfo;
import com.s.video.entity.UpgradeInfo;
import com.s.video.fragment.GooglePayFragment1;
import com.s.video.fragment.GooglePayFragment2;
import com.s.video.library.activity.BaseMvpActivity;
import com.s.video.library.application.App;
import com.s.video.library.entity.Result;
import com.s.video.library.entity.UserAttachInfo;
import com.s.video.library.fragment.NormalBaseFragment;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;
import com.s.video.listener.MyAcknowledgePurchaseResponseListener;
import com.s.video.listener.MyBillingClientStateListener;
import com.s.video.listener.MyPurchasesUpdatedListener;
import com.s.video.listener.MySkuDetailsResponseListener;
import com.s.video.presenter.MainPresenter;
import com.s.video.utils.Tools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GooglePayActivity extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView {
    private View closeView, buyView;
    /**
     * Keyed by SKU id and filled only by the SKU-details callback; it stays empty until the
     * billing connection succeeds and the query returns OK.
     */
    private HashMap<String, PayInfo> payInfoMaps = new HashMap<>();
    private NormalBaseFragment currPageFragment;
    /**
     * Set on each buy click and read later by the purchase, acknowledge and server-check
     * callbacks; a newer click overwrites it.
     */
    private String orderId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarStyle(true);
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_google_play);
        activityDialogStyle();
        startPayService();
        return true;
    }

    private void activityDialogStyle() {
        super.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        super.getWindow().setGravity(Gravity.CENTER);
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void initViews() {
        // Shows the first page (GooglePayFragment1) with no animation as soon as the views are set
        // up.
        onGooglePayProgress(false, false, null, 0);
        closeView = super.findViewById(R.id.activity_google_play_close_view);
        buyView = super.findViewById(R.id.activity_google_play_buy_view);
    }

    @Override
    protected void initListener() {
        closeView.setOnClickListener(new ClickListener());
        buyView.setOnClickListener(new ClickListener());
    }

    /**
     * Reports order creation to the statistics helper; iap_type is "consumable" when the SKU id
     * contains "coins" and "subscription" otherwise, and is_first_pay is true only when the user's
     * charge flag is false. The user's attach info must be non-null.
     */
    private void clickGenerateOrdersEvent(String iapId, long paymentAmount,
                                          String currency, String orderId) {
        UserAttachInfo attachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        Map<String, Object> maps = new HashMap<>();
        maps.put("iap_id", iapId);
        maps.put("iap_type", iapId.contains("coins") ? "consumable" : "subscription");
        maps.put("payment_amount", decimalFormat(paymentAmount));
        maps.put("entrance", "other");
        maps.put("currency", currency);
        maps.put("payment_method", "google");
        maps.put("order_id", orderId);
        maps.put("is_first_pay", attachInfo.isChargeFlag() ? false : true);
        Tools.statisticsEvent("Generate_Orders", maps);
    }

    /**
     * Builds the same fields as clickGenerateOrdersEvent but reports them under the
     * "Recharge_Success" event name.
     */
    private void clickRechargeSuccessEvent(String iapId, long paymentAmount,
                                           String currency, String orderId){
        UserAttachInfo attachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        Map<String, Object> maps = new HashMap<>();
        maps.put("iap_id", iapId);
        maps.put("iap_type", iapId.contains("coins") ? "consumable" : "subscription");
        maps.put("payment_amount", decimalFormat(paymentAmount));
        maps.put("entrance", "other");
        maps.put("currency", currency);
        maps.put("payment_method", "google");
        maps.put("order_id", orderId);
        maps.put("is_first_pay", attachInfo.isChargeFlag() ? false : true);
        Tools.statisticsEvent("Recharge_Success", maps);
    }

    /**
     * Rounds half-up to two decimal places through a BigDecimal built from the exact double; for
     * example 0.125 becomes 0.13.
     */
    private double decimalFormat(double paymentAmount) {
        BigDecimal bigDecimal = new BigDecimal(paymentAmount);
        return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.activity_google_play_close_view){
            super.finish();
        } else if (view.getId() == R.id.activity_google_play_buy_view){
            // An empty map means the SKU query has not returned yet, or setup failed, so the user
            // only gets a "no pay info" toast.
            if (payInfoMaps.size() > 0) {
                PayInfo payInfo = payInfoMaps.get("sub_1_m");

                // Any exception in this block is caught and only logged. That includes a missing
                // "sub_1_m" entry when the map holds other SKUs, because payInfo is then null.
                try {
                    orderId = UUID.randomUUID().toString();
                    clickGenerateOrdersEvent(payInfo.getSkuDetails().getSku(),
                            payInfo.getSkuDetails().getPriceAmountMicros(),
                            payInfo.getSkuDetails().getPriceCurrencyCode(), orderId);

                    String userId = AppUserManager.Instance().getUserId();
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setObfuscatedAccountId(userId)
                            .setSkuDetails(payInfo.getSkuDetails())
                            .build();
                    billingClient.launchBillingFlow(this, billingFlowParams);
                } catch (Exception e){
                    UIHelper.log("唤起google play失败.");
                }
            } else {
                UIHelper.showToast(R.string.lab_not_pay_info);
            }
        }
    }

    public void onGooglePayProgress(boolean animFlag, boolean mirrorFlag,
                                    ArrayList<UpgradeInfo> upgradeInfos, int currItem){
        FragmentManager fragmentManager = super.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The slide animations are applied only when animFlag is set; mirrorFlag chooses the
        // right-push pair over the left-push pair, for forward and backward page changes.
        if (animFlag) {
            if (!mirrorFlag) {
                transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
            } else {
                transaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
            }
        }
        // A non-null upgrade list selects the second page and passes it the list plus the current
        // position; null always selects the first page.
        if (upgradeInfos != null) {
            currPageFragment = new GooglePayFragment2();
            Bundle bundle = new Bundle();
            bundle.putInt("position", currItem);
            bundle.putSerializable("upgradeInfos", upgradeInfos);
            currPageFragment.setArguments(bundle);
        } else {
            currPageFragment = new GooglePayFragment1();
        }
        // Commits allowing state loss, so a page switch requested after state is saved does not
        // throw.
        transaction.replace(R.id.activity_google_play_content_frame,
                currPageFragment).commitAllowingStateLoss();
    }

    /**
     * Created in startPayService and ended in onDestroy; every billing call in this class goes
     * through it.
     */
    private BillingClient billingClient;

    private void startPayService() {
        billingClient = BillingClient.newBuilder(this)
                .setListener(new MyPurchasesUpdatedListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        // Only PURCHASED entries of an OK result are handled, so pending purchases
                        // are skipped here. Already acknowledged ones go straight to the server
                        // check; others must be acknowledged first.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                            for (Purchase purchase : purchases) {
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    if (!purchase.isAcknowledged()) {
                                        acknowledgePurchase(purchase);
                                    } else {
                                        String purchaseJson = purchase.getOriginalJson();
                                        mPresenter.orderCheck(purchaseJson, orderId,true);
                                    }
                                }
                            }
                        } else if (billingResult.getResponseCode() ==
                                BillingClient.BillingResponseCode.USER_CANCELED) {
                            // A user cancellation gets its own toast; every other non-OK code
                            // shows the generic failure toast.
                            UIHelper.showToast(R.string.lab_play_cancel);
                        } else {
                            UIHelper.showToast(R.string.lab_play_failed);
                        }
                    }

                    // The server check runs only after Play reports the acknowledgement OK and the
                    // purchase JSON is non-empty; a failed acknowledgement leads to no check at
                    // all.
                    private void acknowledgePurchase(Purchase purchase){
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                new MyAcknowledgePurchaseResponseListener(
                                        new AcknowledgePurchaseResponseListener() {
                                            @Override
                                            public void onAcknowledgePurchaseResponse(
                                                    BillingResult billingResult) {
                                                if (billingResult.getResponseCode() ==
                                                        BillingClient.BillingResponseCode.OK){
                                                    String purchaseJson = purchase.getOriginalJson();
                                                    if (!StringUtils.isEmpty(purchaseJson)) {
                                                        mPresenter.orderCheck(purchaseJson,
                                                                orderId,true);
                                                    }
                                                }
                                            }
                                        }));
                    }
                })).enablePendingPurchases().build();
        billingClient.startConnection(new MyBillingClientStateListener(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The SKU query is made only on a successful setup, so payInfoMaps stays empty
                // after a failed setup.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    searchAvailableCommodities();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection only shows a toast; no reconnect is attempted here.
                UIHelper.showToast(R.string.failed_google_service);
            }
        }));
    }

    private void searchAvailableCommodities(){
        // Only the one subscription SKU is queried, matching the "sub_1_m" key that onDelayClick
        // and findDataCallBack read.
        String[] skuArray = { "sub_1_m" };

        List<String> skuList = new ArrayList<>(Arrays.asList(skuArray));

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);

        billingClient.querySkuDetailsAsync(params.build(),
                new MySkuDetailsResponseListener(new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                            for (SkuDetails skuDetails : skuDetailsList){
                                // Each returned SKU is wrapped in a PayInfo under its own id; a
                                // later result for the same id replaces the earlier entry.
                                payInfoMaps.put(skuDetails.getSku(),
                                        new PayInfo(skuDetails));
                            }
                        }
                    }
                }));
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // Success needs all three checks: the result flag, code 200, and data equal to "true"
        // ignoring case. Anything else goes to the retry dialog.
        if (result.isSuccess() && result.getCode() == 200 &&
                "true".equalsIgnoreCase(result.getData())){
            PayInfo payInfo = payInfoMaps.get("sub_1_m");
            // Reads the price from the stored "sub_1_m" details and not from the server reply, so
            // the entry must still be in payInfoMaps.
            clickRechargeSuccessEvent(payInfo.getSkuDetails().getSku(),
                    payInfo.getSkuDetails().getPriceAmountMicros(),
                    payInfo.getSkuDetails().getPriceCurrencyCode(), orderId);

            // The string form of obj is parsed as the order info; its product id later selects the
            // price for the attribution event.
            OrderSubInfo orderSubInfo = new Gson().fromJson(obj.toString(), OrderSubInfo.class);
            UIHelper.showToast(R.string.play_success_title);
            AppUserManager.Instance().refreshUserVipState(0);
            goldAppsFlyerStatistics(orderSubInfo);
            super.finish();
        } else {
            // The dialog cannot be cancelled, so the retry button is its only action. Retrying
            // sends the string form of obj back to orderCheck with the same orderId, and each
            // failed reply shows a new dialog.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
            alertDialogBuilder.setMessage(R.string.network_request_failed);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(R.string.lab_retry,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mPresenter.orderCheck(obj.toString(), orderId,true);
                        }
                    });
            alertDialogBuilder.show();
        }
    }

    private void goldAppsFlyerStatistics(OrderSubInfo orderSubInfo) {
        // The attribution event is sent only when the library build flag allows it.
        if (com.s.video.library.BuildConfig.ALLOW_APPSFLYER) {
            Map<String, Object> map = getHashMap(orderSubInfo);
            AppsFlyerLib.getInstance().logEvent(App.mContext, "af_purchase", map);
        }
    }

    @NonNull
    private Map<String, Object> getHashMap(OrderSubInfo orderSubInfo) {
        // The product id from the server must match a SKU stored in payInfoMaps. Revenue is micros
        // divided by one million, so 4990000 becomes 4.99.
        PayInfo payInfo = payInfoMaps.get(orderSubInfo.getProductId());
        float degree = payInfo.getSkuDetails().getPriceAmountMicros() / 1E06F;
        Map<String, Object> map = new HashMap<>();
        map.put("af_revenue", degree);
        map.put("af_content_type", BillingClient.SkuType.SUBS);
        map.put("af_content_id", orderSubInfo.getProductId());
        map.put("af_currency", payInfo.getSkuDetails().getPriceCurrencyCode());
        return map;
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void onDestroy() {
        if (null != billingClient) {
            // The connection is ended, and the field cleared, only when the client is not already
            // CLOSED; otherwise the field keeps its reference.
            if (billingClient.getConnectionState() != BillingClient.ConnectionState.CLOSED) {
                billingClient.endConnection();
                billingClient = null;
            }
        }
        super.onDestroy();
    }
}
