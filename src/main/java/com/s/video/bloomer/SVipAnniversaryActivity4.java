/*
 * Sells a monthly subscription through the Play Billing client and confirms each purchase with the
 * app's server. The billing client is built at creation and connected once the views exist; on
 * connection it queries subscription details, keeps them in payInfoMaps keyed by product id, and
 * shows the "sub_1_m" price. The confirm button starts the purchase flow from that stored entry.
 * Finished purchases are acknowledged if needed and then sent to the presenter, whose
 * findDataCallBack either refreshes VIP state, records an analytics event and closes, or offers a
 * retry.
 */
package com.s.video.bloomer;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.s.video.entity.OrderSubInfo;
import com.s.video.entity.PayNewInfo;
import com.s.video.library.activity.BaseMvpActivity;
import com.s.video.library.entity.Result;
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

public class SVipAnniversaryActivity4 extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView {
    private View confirmView,cancelView,closeView;
    /**
     * Product id to parsed subscription details; null until the details query succeeds, so price
     * views and the confirm button treat null as "not loaded".
     */
    private HashMap<String, PayNewInfo> payInfoMaps;
    private BillingClient billingClient;
    private TextView priceTv;
    private String orderId = null;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_svip_anniversary4);
        initPlayService();
        return true;
    }

    @Override
    protected void initViews() {
        TextView forTv = findViewById(R.id.activity_svip_anniversary_every_month_tv);
        forTv.setText(Html.fromHtml(UIHelper.getString(R.string.lab_for_every_month)));

        confirmView = findViewById(R.id.activity_svip_anniversary_confirm_bt);
        cancelView = findViewById(R.id.activity_svip_anniversary_cancel_bt);
        closeView = findViewById(R.id.activity_svip_anniversary_close_ib);
        priceTv = findViewById(R.id.activity_svip_anniversary_price_tv);

        startPlayService();
    }

    private void initPlayService() {
        // Purchase results arrive here for flows launched by onDelayClick; on OK each returned
        // purchase goes through productOrderCheck, so a batch of two purchases starts two server
        // checks.
        MyPurchasesUpdatedListener listener = new MyPurchasesUpdatedListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
                int resultCode = result.getResponseCode();
                if (resultCode == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : purchases) {
                        productOrderCheck(purchase);
                    }
                } else if (resultCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // Handle an error caused by a user cancelling the purchase flow.
                    UIHelper.showToast(R.string.lab_play_cancel);
                } else {
                    // Handle any other error codes.
                    UIHelper.showToast(R.string.lab_play_failed);
                }
            }
        });

        // enablePendingPurchases lets pending purchases come back through the listener;
        // productOrderCheck skips them until their state is PURCHASED.
        billingClient = BillingClient.newBuilder(this)
                .setListener(listener)
                .enablePendingPurchases()
                .build();
    }

    /**
     * Only PURCHASED entries go on; already acknowledged ones go straight to the server, others
     * are acknowledged first, so the server check always runs after acknowledgement.
     */
    private void productOrderCheck(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (purchase.isAcknowledged()) {
                serviceCheckOrder(purchase);
            } else {
                acknowledgePurchase(purchase);
            }
        }
    }

    private void startPlayService() {
        // On successful setup the product query starts; a failed setup or a later disconnect only
        // shows a toast, with no reconnect attempt here.
        MyBillingClientStateListener stateListener = new MyBillingClientStateListener(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    searchAvailableCommodities();
                } else {
                    UIHelper.showToast(R.string.lab_not_pay_info);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                UIHelper.showToast(R.string.lab_not_pay_info);
            }
        });

        billingClient.startConnection(stateListener);
    }

    private void acknowledgePurchase(final Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        // The server check runs only after Play confirms the acknowledgement; any other response
        // shows a failure toast and skips the check.
        AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    serviceCheckOrder(purchase);
                } else {
                    UIHelper.showToast(R.string.lab_play_failed);
                }
            }
        };
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new MyAcknowledgePurchaseResponseListener(listener));
    }

    /**
     * 服务器验证订单
     * @param purchase 查询到待验证的订单
     */
    private void serviceCheckOrder(Purchase purchase) {
        // The purchase's raw JSON is sent as the order payload; the reply comes back through
        // findDataCallBack.
        mPresenter.orderCheck(purchase.getOriginalJson(), true, true);
    }

    /**
     * 查找可用的货品
     */
    private void searchAvailableCommodities() {
        // The dialog opened here is closed on both outcomes, by initProductInfo on success or by
        // the else branch on failure.
        showDialog(false);
        MySkuDetailsResponseListener mySkuDetailsResponseListener = new MySkuDetailsResponseListener(new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    HashMap<String, PayNewInfo> hashMap = new HashMap<>();

                    // Each SKU's raw JSON is parsed into PayNewInfo and keyed by its product id; a
                    // repeated id keeps the last entry.
                    for (SkuDetails skuDetail : skuDetailsList) {
                        String originalJson = skuDetail.getOriginalJson();
                        PayNewInfo newInfo = new Gson().fromJson(originalJson, PayNewInfo.class);
                        hashMap.put(newInfo.getProductId(), newInfo);
                    }

                    initProductInfo(hashMap);
                } else {
                    dismissDialog();
                    UIHelper.showToast(R.string.lab_not_pay_info);
                }
            }
        });

        // The SKU ids come from a comma-separated string resource, so "a,b" queries two
        // subscriptions; spaces around commas are kept as part of the ids.
        String upgradeKey = UIHelper.getString(R.string.lab_upgrade_vip_key);
        String[] upgradeVipKeys = upgradeKey.split(",");
        List<String> upgradeVipKeys_list = new ArrayList<String>(Arrays.asList(upgradeVipKeys));

        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(upgradeVipKeys_list).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(builder.build(), mySkuDetailsResponseListener);
    }

    /**
     * Stores the map used later by the confirm button and the analytics event, then fills the
     * single price label from the "sub_1_m" entry.
     */
    private void initProductInfo(HashMap<String, PayNewInfo> hashMap) {
        dismissDialog();
        this.payInfoMaps = hashMap;

        PayNewInfo newInfo = hashMap.get("sub_1_m");
        priceTv.setText(UIHelper.getString(R.string.lab_1_month_money, newInfo.getPrice()));
    }

    @Override
    protected void initListener() {
        confirmView.setOnClickListener(new ClickListener());
        cancelView.setOnClickListener(new ClickListener());
        closeView.setOnClickListener(new ClickListener());
    }

    /**
     * Fills one price card whose view tag holds the product id; count divides the total price to
     * get a per-month figure and also chooses the month label (1, 3, anything else as 12).
     */
    private void initProductView(int itemId, int count) {
        View productView = findViewById(itemId);
        if (productView != null) {
            TextView averagePriceTv = productView.findViewById(R.id.google_play_svip_item_mean_price_tv);
            TextView priceTv = productView.findViewById(R.id.google_play_svip_item_price_tv);
            TextView moTv = productView.findViewById(R.id.google_play_svip_item_mo_tv);
            String tag = (String) productView.getTag();

            moTv.setText(count == 1 ? R.string.lab_1_month : count == 3 ? R.string.lab_3_months : R.string.lab_12_months);
            if (payInfoMaps != null) {
                PayNewInfo newInfo = payInfoMaps.get(tag);
                if (newInfo != null) {
                    priceTv.setText(newInfo.getPrice());
                    // Micros to currency units, divided by the month count and rounded to two
                    // places: 29,990,000 micros over 3 months gives 9.9967, rounded to 10.0.
                    float quarterly = (float) decimalFormat(newInfo.getPrice_amount_micros() / 1E6f / count);
                    // A zero average yields null, which clears the average label; otherwise the
                    // currency code is prefixed with no space, giving "USD10.0".
                    String priceAmountAverage = quarterly == 0 ? null : newInfo.getPrice_currency_code() + quarterly;
                    averagePriceTv.setText(!StringUtils.isEmpty(priceAmountAverage) ? UIHelper.getString(R.string.lab_average_price, priceAmountAverage) : null);
                } else {
                    priceTv.setText("??.??");
                    averagePriceTv.setText("??.??/mo");
                }
            } else {
                priceTv.setText("??.??");
                averagePriceTv.setText("??.??/mo");
            }
        }
    }

    /**
     * 高精度运算
     * @param value
     * @return 精度后的普通浮点数
     */
    private double decimalFormat(double value) {
        // The BigDecimal takes the exact binary value of the double, so half-up rounding to two
        // places works on that value; 3.336 becomes 3.34.
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(2,BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }

    @Override
    protected void onDelayClick(View v) {
        // Purchase starts only when the details query has filled payInfoMaps; before that, a
        // confirm tap does nothing.
        if (v.getId() == R.id.activity_svip_anniversary_confirm_bt) {
            if (payInfoMaps != null) {
                PayNewInfo newInfo = payInfoMaps.get("sub_1_m");
                if (newInfo != null) {
                    try {
                        // A fresh random id is stored in orderId on each confirm tap.
                        orderId = UUID.randomUUID().toString();
                        // SkuDetails is rebuilt from PayNewInfo serialized back to JSON; if that
                        // JSON cannot be parsed the catch shows the same toast as missing details.
                        String json = new Gson().toJson(newInfo);
                        SkuDetails skuDetails = new SkuDetails(json);
                        String userId = AppUserManager.Instance().getUserId();
                        BillingFlowParams build = BillingFlowParams.newBuilder().setObfuscatedAccountId(userId).setSkuDetails(skuDetails).build();
                        billingClient.launchBillingFlow(this, build);
                    } catch (Exception e) {
                        UIHelper.showToast(R.string.lab_not_pay_info);
                    }
                } else {
                    UIHelper.showToast(R.string.lab_not_pay_info);
                }
            }
        } else if (v.getId() == R.id.activity_svip_anniversary_cancel_bt ||
                v.getId() == R.id.activity_svip_anniversary_close_ib) {
            finish();
        }
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object object) {
        // Success needs all three: a successful result, code 200 and data equal to "true" in any
        // letter case; anything else opens the retry dialog.
        if (result.isSuccess() && result.getCode() == 200 && "true".equalsIgnoreCase(result.getData())) {
            OrderSubInfo orderInfo = new Gson().fromJson(object.toString(), OrderSubInfo.class);
            String productId = orderInfo.getProductId();
            UIHelper.showToast(R.string.lab_success);
            // The VIP state value depends only on the product id prefix: ids starting with "com"
            // give 1, all others give 2.
            AppUserManager.Instance().refreshUserVipState(productId.startsWith("com") ? 1 : 2);
            // 流量统计
            goldAppsFlyerStatistics(orderInfo);
            finish();
        } else {
            // The dialog cannot be cancelled and has only a retry button, which re-sends the
            // callback object's text to the same order check.
            AlertDialog.Builder builder = new AlertDialog.Builder( mActivity );
            builder.setMessage(R.string.network_request_failed);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.lab_retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mPresenter.orderCheck(object.toString(), true, true);
                }
            });
            builder.show();
        }
    }

    private void goldAppsFlyerStatistics(OrderSubInfo infoData) {
        // The analytics event is sent only when the library build flag allows it.
        if (com.s.video.library.BuildConfig.ALLOW_APPSFLYER) {
            Tools.statisticsEvent(getHashMap(infoData));
        }
    }

    /**
     * Builds the revenue event from the locally stored SKU details for the confirmed product id,
     * so it relies on payInfoMaps still holding that id.
     */
    private Map<String, Object> getHashMap(OrderSubInfo infoData) {
        PayNewInfo payDetails = payInfoMaps.get(infoData.getProductId());
        // Revenue is the price in micros divided by one million, so 9,990,000 micros is reported
        // as 9.99 in the SKU's own currency.
        float priceUsd = payDetails.getPrice_amount_micros() / 1E6f;

        // 流量统计
        // af_revenue 收入
        // af_content_type 产品类型
        // af_content_id 产品ID
        // af_currency 货币类型
        HashMap<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_revenue", priceUsd);
        eventValue.put("af_content_type", "subs");
        eventValue.put("af_content_id", infoData.getProductId());
        eventValue.put("af_currency", payDetails.getPrice_currency_code());
        return eventValue;
    }

    @Override
    public void onBackPressed() {
        // 禁止Back键操作
    }

    @Override
    public void onDestroy() {
        // The connection is ended only if it is not already closed; the field is cleared so later
        // billing calls on this activity find no client.
        if (billingClient != null && billingClient.getConnectionState() != BillingClient.ConnectionState.CLOSED) {
            billingClient.endConnection();
            billingClient = null;
        }
        super.onDestroy();
    }
}
