/*
 * Shows a full-screen picker for VIP and SVIP subscriptions and sells the chosen plan through the
 * Play Billing client. Creating the client and opening its connection leads to a subscription
 * detail query. The results are stored in payInfoMaps, and the price cards built for the checked
 * tab are filled from them. Confirm starts the billing flow; each completed purchase is
 * acknowledged if needed and then checked with the server through the presenter. findDataCallBack
 * handles both the server check and the lucky-spin lookup. The lucky-spin result decides whether
 * leaving the page shows a dialog first. Analytics events are sent when the page opens, when an
 * order is started and when a recharge succeeds.
 */
package com.s.video.bloomer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.google.gson.Gson;
import com.s.video.adapter.UpgradeNewAdapter;
import com.s.video.entity.OrderSubInfo;
import com.s.video.entity.PayNewInfo;
import com.s.video.entity.TurntableOwnerInfo;
import com.s.video.entity.UpgradeNewInfo;
import com.s.video.library.activity.BaseActivity;
import com.s.video.library.activity.BaseMvpActivity;
import com.s.video.library.application.App;
import com.s.video.library.entity.Result;
import com.s.video.library.entity.UserAttachInfo;
import com.s.video.library.entity.UserDetailInfo;
import com.s.video.library.listener.NoDoubleClickListener;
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
import com.s.video.view.AlertLotteryDialog;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The presenter replies through findDataCallBack, telling calls apart by the result tag. The
 * RadioGroup callback rebuilds the banner and price cards whenever the VIP/SVIP tab changes.
 */
public class GooglePayNewActivity extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView, RadioGroup.OnCheckedChangeListener {

    /**
     * Source label sent with every analytics event; it becomes "other" when the launch URI has
     * none.
     */
    private String entrance;
    /**
     * Banner page to open first; it is never 0 once initViews has run.
     */
    private int position;
    /**
     * When true, the SVIP tab is preselected and the page event reports tab "svip".
     */
    private boolean showSvipFlag;
    private Banner<UpgradeNewInfo, UpgradeNewAdapter> controViewBanner;
    private ViewGroup contentVg;
    private View closeView;
    private Button confirmBt;
    /**
     * Set only when the lucky-spin lookup succeeds; a non-null value makes back and close show the
     * lottery dialog instead of leaving at once.
     */
    private TurntableOwnerInfo ownerInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStatusBarStyle(true);
    }

    /**
     * Sends the VIP_Page event; the three object fields are added only when non-empty, while
     * entrance and tab are always sent.
     */
    private void clickVIPPageEvent(String entrance,String objectIdentity,String objectName,String objectId,String tab) {
        Map<String, Object> params = new HashMap<>();
        if (!StringUtils.isEmpty(objectIdentity)) params.put("object_identity", objectIdentity);

        if (!StringUtils.isEmpty(objectName)) params.put("object_name", objectName);

        if (!StringUtils.isEmpty(objectId)) params.put("object_id", objectId);

        params.put("entrance", entrance);

        params.put("tab", tab);

        Tools.statisticsEvent("VIP_Page", params);
    }


    /**
     * Sets the layout and the window style, then builds the billing client so startPlayService can
     * use it later from initViews.
     */
    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_google_play_new);
        activityDialogStyle();
        initPlayService();
        return true;
    }

    /**
     * Stretches the window to fill the screen and keeps it open on outside touches.
     */
    private void activityDialogStyle() {
        super.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.getWindow().setGravity(Gravity.CENTER);
        super.setFinishOnTouchOutside(false);
    }

    private RadioButton vipRb;
    private RadioGroup radioGroup;
    private RadioButton svipRb;
    /**
     * Reads all settings from the launch URI's query string, records the page event, prepares the
     * views, asks for lucky-spin data and opens the billing connection.
     */
    @Override
    protected void initViews() {
        Uri uri = super.getIntent().getData();
        entrance = uri.getQueryParameter("entrance");
        String objectId = uri.getQueryParameter("object_id");
        String positionStr = uri.getQueryParameter("position");
        String objectName = uri.getQueryParameter("object_name");
        String objectIdentity = uri.getQueryParameter("object_identity");

        vipRb = super.findViewById(R.id.activity_google_play_vip_cb);
        radioGroup = super.findViewById(R.id.activity_google_play_rg);
        svipRb = super.findViewById(R.id.activity_google_play_svip_cb);
        // The default is applied before the event call below, so the event and later order events
        // never send an empty entrance.
        entrance = StringUtils.isEmpty(entrance) ? "other" : entrance;
        showSvipFlag = uri.getBooleanQueryParameter("showSvipFlag", false);
        clickVIPPageEvent(entrance,objectIdentity,objectName,objectId,showSvipFlag ? "svip" : "vip");

        // Integer.parseInt throws if the position parameter is present but not numeric. A missing
        // value gives 1, and the later check also maps 0 to 1.
        position = StringUtils.isEmpty(positionStr) ? 1 : Integer.parseInt(positionStr);
        controViewBanner = super.findViewById(R.id.activity_google_play_banner_view);
        contentVg = super.findViewById(R.id.activity_google_play_content_layout);
        closeView = super.findViewById(R.id.activity_google_play_close_view);
        confirmBt = super.findViewById(R.id.activity_google_play_confirm_bt);
        setRadioButtonIcon(svipRb, R.mipmap.vipalert_title_icon_svip);
        setRadioButtonIcon(vipRb, R.mipmap.vipalert_title_icon_vip);
        position = position == 0 ? 1 : position;
        initTurntableView();
        startPlayService();
    }

    /**
     * The lookup only runs for users whose state is 0 and whose attach info enables the turntable;
     * otherwise ownerInfo stays null.
     */
    private void initTurntableView() {
        UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
        if (userDetailInfo.getUserInfo().getState() == 0 && userDetailInfo.getAttachInfo().getTurntableEnable()) {
            mPresenter.findTurntableOwnerInfo(false);
        }
    }

    /**
     * Replaces the banner's adapter with the given entries and jumps to the page stored in
     * position.
     */
    private void initUpgradeBanner(Banner<UpgradeNewInfo, UpgradeNewAdapter> banner, List<UpgradeNewInfo> infos) {
        banner.setAdapter(new UpgradeNewAdapter(infos))
                .setCurrentItem(position)
                .setIndicator(new CircleIndicator(App.mContext));
    }

    /**
     * Built in initPlayService and released in onDestroy.
     */
    private BillingClient billingClient;

    /**
     * The purchase listener set here receives the outcome of every billing flow started from
     * onDelayClick. Pending purchases are enabled on the builder.
     */
    private void initPlayService() {
        billingClient = BillingClient.newBuilder(this)
                .setListener(new MyPurchasesUpdatedListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // An OK result runs each returned purchase through the acknowledge and
                            // server-check steps.
                            for (Purchase purchase : purchases) {
                                productOrderCheck(purchase);
                            }
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                            // Handle an error caused by a user cancelling the purchase flow.
                            UIHelper.showToast(R.string.lab_play_cancel);
                        } else {
                            // Handle any other error codes.
                            UIHelper.showToast(R.string.lab_play_failed);
                        }
                    }
                }))
                .enablePendingPurchases()
                .build();
    }

    /**
     * Only PURCHASED purchases go on, so pending ones are ignored here. A purchase that is already
     * acknowledged skips straight to the server check.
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

    /**
     * 连接 Google PLay 服务
     */
    private void startPlayService() {
        // When setup succeeds, the subscription detail query runs. A failed setup or a later
        // disconnect only shows the no-payment-info toast and does not reconnect.
        billingClient.startConnection(new MyBillingClientStateListener(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready.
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

    /**
     * 确认购买
     */
    private void acknowledgePurchase(Purchase purchase) {
        // The server check runs only after Play accepts the acknowledgement; any other response
        // shows the failure toast and nothing is sent to the server.
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new MyAcknowledgePurchaseResponseListener(new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    serviceCheckOrder(purchase);
                } else {
                    UIHelper.showToast(R.string.lab_play_failed);
                }
            }
        }));
    }

    /**
     * New random UUID made on each confirm click. It is reused for the server check, its retry and
     * the recharge-success event.
     */
    private String orderId = null;
    /**
     * 向服务端验证
     */
    private void serviceCheckOrder(Purchase purchase) {
        // Sends the purchase's original JSON and the current orderId. The reply arrives in
        // findDataCallBack, and passing true again on retry keeps the two calls alike.
        mPresenter.orderCheck(purchase.getOriginalJson(), orderId ,true);
    }

    /**
     * Product id to Play subscription details. It stays null until the detail query succeeds, and
     * until then the cards show placeholders and confirm does nothing.
     */
    private HashMap<String, PayNewInfo> payInfoMaps;

    /**
     * 调用gpc接口 获取产品信息
     */
    private void searchAvailableCommodities() {
        // The progress dialog is dismissed either in initProductInfo or in the error branch below.
        super.showDialog(false);
        String upgradeIds = UIHelper.getString(R.string.lab_upgrade_vip_key);
        // The string resource holds the product ids separated by commas; all of them go into one
        // SUBS query.
        String[] commodityIds = upgradeIds.split(",");
        List<String> commodityList = new ArrayList<>(Arrays.asList(commodityIds));
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(commodityList).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(params.build(), new MySkuDetailsResponseListener(new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                             @Nullable List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    HashMap<String, PayNewInfo> maps = new HashMap<>();
                    // Each SkuDetails JSON is parsed into PayNewInfo and keyed by productId.
                    // Onconfirm turns the same object back into JSON to rebuild a SkuDetails.
                    for (SkuDetails skuDetails : skuDetailsList) {
                        String json = skuDetails.getOriginalJson();
                        PayNewInfo payInfo = new Gson().fromJson(json, PayNewInfo.class);
                        maps.put(payInfo.getProductId(), payInfo);
                    }
                    initProductInfo(maps);
                }else {
                    dismissDialog();
                    UIHelper.showToast(R.string.lab_not_pay_info);
                }
            }
        }));
    }

    /**
     * The card views may already exist if a tab was checked before the query returned, so they are
     * filled again here.
     */
    private void initProductInfo(HashMap<String, PayNewInfo> maps) {
        super.dismissDialog();
        this.payInfoMaps = maps;
        initProductViews();
    }

    @Override
    protected void initListener() {
        // The listener is registered before setChecked below so that the first check builds the
        // banner and cards. If the order were swapped, the page would open empty.
        radioGroup.setOnCheckedChangeListener(this);
        int vipState = AppUserManager.Instance().vipState();
        // The SVIP tab is preselected for users whose vipState is 1 or when the URI asked for it;
        // otherwise the VIP tab is.
        RadioButton vipRadioButton = (vipState == 1 || showSvipFlag) ? svipRb : vipRb;
        confirmBt.setOnClickListener(new BaseActivity.ClickListener());
        closeView.setOnClickListener(new BaseActivity.ClickListener());
        vipRadioButton.setChecked(true);
    }

    /**
     * Builds the Generate_Orders event. iap_type is "consumable" only for product ids containing
     * "coins", and is_first_pay is the opposite of the user's charge flag.
     */
    private void clickGenerateOrdersEvent(String productId , long price , String code, String orderNum) {
        UserAttachInfo attachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        Map<String, Object> params = new HashMap<>();
        params.put("iap_id", productId);
        params.put("iap_type", productId.contains("coins") ? "consumable" : "subscription");
        params.put("payment_amount", decimalFormat(price));
        params.put("entrance", entrance);
        params.put("currency", code);
        params.put("payment_method", "google");
        params.put("order_id", orderNum);
        params.put("is_first_pay", !attachInfo.isChargeFlag());
        Tools.statisticsEvent("Generate_Orders", params);
    }

    /**
     * Same fields as Generate_Orders, sent under the Recharge_Success event name after the server
     * confirms the order.
     */
    private void clickRechargeSuccessEvent( String productId , long price , String code, String orderNum) {
        UserAttachInfo attachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        Map<String, Object> params = new HashMap<>();
        params.put("iap_id", productId);
        params.put("iap_type", productId.contains("coins") ? "consumable" : "subscription");
        params.put("payment_amount", decimalFormat(price));
        params.put("entrance", entrance);
        params.put("currency", code);
        params.put("payment_method", "google");
        params.put("order_id", orderNum);
        params.put("is_first_pay", !attachInfo.isChargeFlag());
        Tools.statisticsEvent("Recharge_Success", params);
    }

    /**
     * Confirm looks for the selected card in the commodity row and uses its tag as the key into
     * payInfoMaps. Close goes through onBackPressed, so the lottery dialog rule applies there too.
     */
    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.activity_google_play_confirm_bt) {
            ViewGroup vg = super.findViewById(R.id.activity_google_play_commodity_layout);
            if (vg != null && payInfoMaps != null) {
                String tag;
                PayNewInfo payNewInfo = null;
                // Spacer views in the row carry no tag and are never selected, so the loop only
                // matches product cards.
                for (int i = 0, len = vg.getChildCount(); i < len; i++) {
                    View childView = vg.getChildAt(i);
                    if (childView.isSelected()) {
                        tag = (String) childView.getTag();
                        payNewInfo = payInfoMaps.get(tag);
                        break;
                    }
                }

                // No selected card, or a tag with no details, shows the no-payment-info toast
                // instead of starting a flow.
                if (payNewInfo != null) {
                    try {
                        // A fresh id is made before the event so the event, the server check and
                        // the success event all share it.
                        orderId = UUID.randomUUID().toString();
                        clickGenerateOrdersEvent(payNewInfo.getProductId(), payNewInfo.getPrice_amount_micros() , payNewInfo.getPrice_currency_code(), orderId);
                        String json = new Gson().toJson(payNewInfo);
                        // The SkuDetails constructor parses the JSON and can throw. The catch
                        // turns that, and any failure while launching, into the same toast.
                        SkuDetails skuDetails = new SkuDetails(json);
                        String accountId = AppUserManager.Instance().getUserId();
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setObfuscatedAccountId(accountId)
                                .setSkuDetails(skuDetails)
                                .build();
                        // The result arrives in the purchase listener set in initPlayService.
                        billingClient.launchBillingFlow(this, billingFlowParams);
                    } catch (Exception e) {
                        UIHelper.showToast(R.string.lab_not_pay_info);
                    }
                } else {
                    UIHelper.showToast(R.string.lab_not_pay_info);
                }
            }
        } else if (view.getId() == R.id.activity_google_play_close_view) {
            onBackPressed();
        }
    }

    /**
     * @Description:网络请求返回
     */
    @Override
    public void findDataCallBack(Result result, Object object) {
        // Lucky-spin replies only store ownerInfo on success, code 200 and non-empty data. They
        // return early, so they never reach the order-check handling below.
        if ("findTurntableOwnerInfo".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200 && !StringUtils.isEmpty(result.getData())) {
                ownerInfo = new Gson().fromJson(result.getData(), TurntableOwnerInfo.class);
            }
            return;
        }
        // An order check counts as passed only when the request succeeds, the code is 200 and the
        // data is "true" in any letter case. Other data closes the page without a message.
        if (result.isSuccess() && result.getCode() == 200) {
            String data = result.getData();
            if ("true".equalsIgnoreCase(data)) {
                OrderSubInfo subInfo = new Gson().fromJson(object.toString(), OrderSubInfo.class);
                // The VIP role is chosen by prefix: ids starting with "com" give role 1, and
                // others give role 2. For example, "com_3_m" gives 1 and "sub_3_m" gives 2.
                int role = subInfo.getProductId().startsWith("com") ? 1 : 2;
                AppUserManager.Instance().refreshUserVipState(role);
                // Looks up the same product in the details map to get its price and currency for
                // the success and revenue events.
                PayNewInfo payNewInfo = payInfoMaps.get(subInfo.getProductId());
                clickRechargeSuccessEvent(payNewInfo.getProductId(), payNewInfo.getPrice_amount_micros() , payNewInfo.getPrice_currency_code(), orderId);
                goldAppsFlyerStatistics(subInfo);
                UIHelper.showToast(R.string.lab_success);
                // On success the page stays open behind the lottery dialog, and confirming that
                // dialog finishes it.
                showLotteryDialog();
            } else {
                super.finish();
            }
        } else {
            // On a failed request a non-cancellable dialog offers only a retry. The retry sends
            // the same object text and orderId back to orderCheck, and its result comes back here.
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(R.string.network_request_failed);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.lab_retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    mPresenter.orderCheck(object.toString(), orderId,true);
                }
            });
            builder.show();
        }
    }

    /**
     * Used after a successful purchase; this builds its own TurntableOwnerInfo rather than using
     * the one loaded on page start.
     */
    private void showLotteryDialog() {
        TurntableOwnerInfo ownerInfo = new TurntableOwnerInfo(10);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ownerInfo", ownerInfo);
        bundle.putString("eventName", "Recharge_Success_Luckyspin_Guide_Interactiv");
        AlertLotteryDialog dialog = new AlertLotteryDialog();
        dialog.setOnButtonClickListener(new AlertLotteryDialog.OnButtonClickListener() {
            @Override
            public void onConfirmClick() {
                finish();
            }
        });
        dialog.setArguments(bundle);
        dialog.setCancelable(false);
        FragmentManager manager = super.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(dialog, "lotteryDialog");
        // Committing while allowing state loss avoids an IllegalStateException if the purchase
        // result comes after the activity's state was saved. In that case the dialog may not come
        // back after recreation.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Revenue is sent only when the ALLOW_APPSFLYER build flag is on.
     */
    private void goldAppsFlyerStatistics(OrderSubInfo order) {
        if (com.s.video.library.BuildConfig.ALLOW_APPSFLYER) {
            Map<String, Object> orderMap = getHashMap(order);
            Tools.statisticsEvent(orderMap);
        }
    }

    private Map<String, Object> getHashMap(OrderSubInfo order) {
        PayNewInfo payNewInfo = payInfoMaps.get(order.getProductId());
        long price = payNewInfo.getPrice_amount_micros();
        // Micros are turned into currency units, so 9,990,000 micros gives an af_revenue of 9.99.
        float moneyTotal = price / 1000000f;
        Map<String, Object> map = new HashMap<>();
        map.put("af_revenue", moneyTotal);
        map.put("af_content_type", "subs");
        map.put("af_content_id", order.getProductId());
        map.put("af_currency", payNewInfo.getPrice_currency_code());
        return map;
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    /**
     * For VIP the button is enabled only when vipState is 0. For SVIP it is disabled only when
     * vipState is 2, and a VIP user (state 1) sees the upgrade label. Each branch rebuilds the
     * banner and the three cards with its own product ids.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        if (i == R.id.activity_google_play_vip_cb) {
            int vipState = AppUserManager.Instance().vipState();
            int continueResId = R.string.lab_continue;
            boolean clickable = vipState == 0;
            initUpgradeBanner(controViewBanner, findVipUpgradeNewInfos(3));
            addUpgradeTxt(false, new String[]{"com_1_m", "com_3_m", "com_12_m"}, continueResId, clickable);
        } else if (i == R.id.activity_google_play_svip_cb) {
            int vipState = AppUserManager.Instance().vipState();
            int continueResId = R.string.lab_continue;
            if (vipState == 1) {
                continueResId = R.string.lab_upgrade_to_svip;
            }
            boolean clickable = vipState != 2;
            initUpgradeBanner(controViewBanner, findSVipUpgradeNewInfos(3));
            addUpgradeTxt(true, new String[]{"sub_1_m", "sub_3_m", "sub_12_m"}, continueResId, clickable);
        }
    }

    /**
     * Returns nine banner entries. The first shows 100 × multiple × 3, so 900 when called with 3,
     * which is the centre-card value set by the card click handler for VIP. Card clicks rewrite
     * this first entry.
     */
    private List<UpgradeNewInfo> findVipUpgradeNewInfos(int multiple) {
        List<UpgradeNewInfo> infos = new ArrayList<>();
        String tag1 = UIHelper.getString(R.string.lab_upgrade_tag_1, 100 * multiple * 3);
        String content1 = UIHelper.getString(R.string.lab_upgrade_content_1, 100 * multiple * 3);
        UpgradeNewInfo info1 = new UpgradeNewInfo(R.mipmap.icon_upgrade_1, tag1, content1);
        infos.add(info1);

        String tag3 = UIHelper.getString(R.string.lab_upgrade_tag_3);
        String contentVip3 = UIHelper.getString(R.string.lab_upgrade_content_3_1);
        UpgradeNewInfo vipInfo3 = new UpgradeNewInfo(R.mipmap.icon_upgrade_3, tag3, contentVip3);
        infos.add(vipInfo3);

        String tag2 = UIHelper.getString(R.string.lab_upgrade_tag_2);
        String content2 = UIHelper.getString(R.string.lab_upgrade_content_2);
        UpgradeNewInfo info2 = new UpgradeNewInfo(R.mipmap.svipalert_rights_noad, tag2, content2);
        infos.add(info2);

        String tag4 = UIHelper.getString(R.string.lab_upgrade_tag_4);
        String content4 = UIHelper.getString(R.string.lab_upgrade_content_4);
        UpgradeNewInfo info4 = new UpgradeNewInfo(R.mipmap.icon_upgrade_4, tag4, content4);
        infos.add(info4);

        String tag6 = UIHelper.getString(R.string.lab_upgrade_tag_6);
        String content6 = UIHelper.getString(R.string.lab_upgrade_content_6);
        UpgradeNewInfo info6 = new UpgradeNewInfo(R.mipmap.icon_upgrade_5, tag6, content6);
        infos.add(info6);

        String tag8 = UIHelper.getString(R.string.lab_upgrade_tag_8);
        String content8 = UIHelper.getString(R.string.lab_upgrade_content_8);
        UpgradeNewInfo info8 = new UpgradeNewInfo(R.mipmap.icon_upgrade_6, tag8, content8);
        infos.add(info8);

        String tag9 = UIHelper.getString(R.string.lab_upgrade_tag_9);
        String content9 = UIHelper.getString(R.string.lab_upgrade_content_9);
        UpgradeNewInfo info9 = new UpgradeNewInfo(R.mipmap.icon_upgrade_7, tag9, content9);
        infos.add(info9);

        String tag10 = UIHelper.getString(R.string.lab_upgrade_tag_10);
        String content10 = UIHelper.getString(R.string.lab_upgrade_content_10);
        UpgradeNewInfo info10 = new UpgradeNewInfo(R.mipmap.icon_upgrade_8, tag10, content10);
        infos.add(info10);

        String tag11 = UIHelper.getString(R.string.lab_upgrade_tag_11);
        String content11 = UIHelper.getString(R.string.lab_upgrade_content_11);
        UpgradeNewInfo info11 = new UpgradeNewInfo(R.mipmap.icon_upgrade_9, tag11, content11);
        infos.add(info11);
        return infos;
    }

    private List<UpgradeNewInfo> findSVipUpgradeNewInfos(int multiple) {
        List<UpgradeNewInfo> infos = new ArrayList<>();
        // With multiple 3 the first entry shows 200 × 3 × 3 = 1800, the centre-card value for
        // SVIP. This list has twelve entries.
        String tag1 = UIHelper.getString(R.string.lab_upgrade_tag_1, 200 * multiple * 3);
        String content1 = UIHelper.getString(R.string.lab_upgrade_content_1, 200 * multiple * 3);
        UpgradeNewInfo info1 = new UpgradeNewInfo(R.mipmap.icon_upgrade_1, tag1, content1);
        infos.add(info1);

        String tag3 = UIHelper.getString(R.string.lab_upgrade_tag_3);
        String contentSvip3 = UIHelper.getString(R.string.lab_upgrade_content_3_2);
        UpgradeNewInfo svipInfo3 = new UpgradeNewInfo(R.mipmap.icon_upgrade_3_1, tag3, contentSvip3);
        infos.add(svipInfo3);

        String tag2 = UIHelper.getString(R.string.lab_upgrade_tag_2);
        String content2 = UIHelper.getString(R.string.lab_upgrade_content_2);
        UpgradeNewInfo info2 = new UpgradeNewInfo(R.mipmap.svipalert_rights_noad, tag2, content2);
        infos.add(info2);

        String tag4 = UIHelper.getString(R.string.lab_upgrade_tag_4);
        String content4 = UIHelper.getString(R.string.lab_upgrade_content_4);
        UpgradeNewInfo info4 = new UpgradeNewInfo(R.mipmap.icon_upgrade_4, tag4, content4);
        infos.add(info4);

        String tag5 = UIHelper.getString(R.string.lab_upgrade_tag_5);
        String content5 = UIHelper.getString(R.string.lab_upgrade_content_5);
        UpgradeNewInfo info5 = new UpgradeNewInfo(R.mipmap.icon_upgrade_10, tag5, content5);
        infos.add(info5);

        String tag7 = UIHelper.getString(R.string.lab_upgrade_tag_7);
        String content7 = UIHelper.getString(R.string.lab_upgrade_content_7);
        UpgradeNewInfo info7 = new UpgradeNewInfo(R.mipmap.icon_upgrade_11, tag7, content7);
        infos.add(info7);

        String tag12 = UIHelper.getString(R.string.lab_upgrade_tag_12);
        String content12 = UIHelper.getString(R.string.lab_upgrade_content_12);
        UpgradeNewInfo info12 = new UpgradeNewInfo(R.mipmap.icon_upgrade_12, tag12, content12);
        infos.add(info12);

        String tag6 = UIHelper.getString(R.string.lab_upgrade_tag_6);
        String content6 = UIHelper.getString(R.string.lab_upgrade_content_6);
        UpgradeNewInfo info6 = new UpgradeNewInfo(R.mipmap.icon_upgrade_5, tag6, content6);
        infos.add(info6);

        String tag8 = UIHelper.getString(R.string.lab_upgrade_tag_8);
        String content8 = UIHelper.getString(R.string.lab_upgrade_content_8);
        UpgradeNewInfo info8 = new UpgradeNewInfo(R.mipmap.icon_upgrade_6, tag8, content8);
        infos.add(info8);

        String tag9 = UIHelper.getString(R.string.lab_upgrade_tag_9);
        String content9 = UIHelper.getString(R.string.lab_upgrade_content_9);
        UpgradeNewInfo info9 = new UpgradeNewInfo(R.mipmap.icon_upgrade_13, tag9, content9);
        infos.add(info9);

        String tag10 = UIHelper.getString(R.string.lab_upgrade_tag_10);
        String content10 = UIHelper.getString(R.string.lab_upgrade_content_10);
        UpgradeNewInfo info10 = new UpgradeNewInfo(R.mipmap.icon_upgrade_8, tag10, content10);
        infos.add(info10);

        String tag11 = UIHelper.getString(R.string.lab_upgrade_tag_11);
        String content11 = UIHelper.getString(R.string.lab_upgrade_content_11);
        UpgradeNewInfo info11 = new UpgradeNewInfo(R.mipmap.icon_upgrade_9, tag11, content11);
        infos.add(info11);
        return infos;
    }

    /**
     * Adds the icon in front of the existing label using an HTML img tag whose src is the resource
     * id written as decimal text.
     */
    private void setRadioButtonIcon(RadioButton rb, @DrawableRes int resId) {
        rb.setText(Html.fromHtml("<img src='" + resId + "'>  " + rb.getText().toString(), new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String s) {
                // Turns the src text back into the resource id placed in the tag above.
                int resId = Integer.parseInt(s);
                Drawable drawable = getResources().getDrawable(resId);
                // Html drawables need explicit bounds; with none set, their bounds are empty and
                // the icon is not drawn.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                return drawable;
            }
        }, null));
    }

    /**
     * Rebuilds the confirm button and the card row for one tab. The ids become the card tags that
     * link each card to payInfoMaps.
     */
    private void addUpgradeTxt(boolean isSvip, String[] ids, int btContinueResId, boolean clickable) {
        // Clearing first leaves only one view with the commodity-layout id, so later findViewById
        // calls find the new row.
        contentVg.removeAllViews();
        confirmBt.setText(btContinueResId);
        confirmBt.setEnabled(clickable);
        // Picks one of two text colours depending on whether the button is enabled.
        confirmBt.setTextColor(Color.parseColor(clickable ? "#F5F5F5" : "#7C757E"));
        confirmBt.setBackgroundResource(isSvip ? R.drawable.confirm_svip_bg_style : R.drawable.confirm_vip_bg_style);
        final LinearLayout linearLayout = new LinearLayout(App.mContext);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentVg.addView(linearLayout);
        // The cast depends on contentVg creating LinearLayout params when the row is added without
        // any.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        lp.setMargins(UIHelper.getDimensionPixelOffset(R.dimen.item_10), UIHelper.getDimensionPixelOffset(R.dimen.item_30), UIHelper.getDimensionPixelOffset(R.dimen.item_10), UIHelper.getDimensionPixelOffset(R.dimen.item_30));
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        linearLayout.setLayoutParams(lp);
        linearLayout.setId(R.id.activity_google_play_commodity_layout);
        // Final child order is card 0, spacer, card 1, spacer, card 2. For i == 1, the left spacer
        // is inserted just before the card that was just added.
        for (int i = 0; i < ids.length; i++) {
            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            View child = LayoutInflater.from(this).inflate(R.layout.google_play_new_item, null);
            View layout = child.findViewById(R.id.google_play_new_item_content_layout);
            layout.setBackgroundResource(isSvip ? R.drawable.upgrade_svip_bg_style : R.drawable.upgrade_vip_bg_style);
            linearLayout.addView(child);
            child.setLayoutParams(lp);
            // The middle card (index 1) starts selected, so confirm buys the middle plan unless
            // the user picks another card.
            child.setSelected(i == 1);
            if (i == 1) {
                View leftView = new View(this);
                leftView.setLayoutParams(new LinearLayout.LayoutParams(UIHelper.getDimensionPixelOffset(R.dimen.item_15), 10));
                linearLayout.addView(leftView, linearLayout.getChildCount() - 1);

                View rightView = new View(this);
                rightView.setLayoutParams(new LinearLayout.LayoutParams(UIHelper.getDimensionPixelOffset(R.dimen.item_15), 10));
                linearLayout.addView(rightView);
            }
            // These fixed ids let initProductViews and the click handler find the cards. They only
            // work for ids arrays of length three.
            if (i == 0) {
                child.setId(R.id.activity_google_play_left_month_view);
            } else if (i == 1) {
                child.setId(R.id.activity_google_play_center_month_view);
            } else if (i == 2) {
                child.setId(R.id.activity_google_play_right_month_view);
            }
            child.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // Selects the clicked card and clears all other children, spacers included, by
                    // comparing view ids.
                    for (int i = 0, len = linearLayout.getChildCount(); i < len; i++) {
                        View childG = linearLayout.getChildAt(i);
                        if (v.getId() == childG.getId()) {
                            // The banner's first entry is set to basePrice times the card's
                            // months. For example, SVIP with the right card gives 12 × 600 = 7200,
                            // and VIP with the centre card gives 3 × 300 = 900.
                            int basePrice = isSvip ? 600 : 300;
                            int priceResult = basePrice;
                            if (v.getId() == R.id.activity_google_play_left_month_view) {
                                priceResult = basePrice;
                            } else if (v.getId() == R.id.activity_google_play_center_month_view) {
                                priceResult = 3 * basePrice;
                            } else {
                                priceResult = 12 * basePrice;
                            }
                            UpgradeNewInfo info = (UpgradeNewInfo) controViewBanner.getAdapter().getData(0);
                            info.setTag1(UIHelper.getString(R.string.lab_upgrade_tag_1, priceResult));
                            info.setTag2(UIHelper.getString(R.string.lab_upgrade_content_1, priceResult));
                            controViewBanner.getAdapter().notifyDataSetChanged();
                            // After the first entry is updated, the banner jumps to item 1.
                            controViewBanner.setCurrentItem(1);
                            childG.setSelected(true);
                        } else {
                            childG.setSelected(false);
                        }
                    }
                }
            });
            // The tag is set in the loop, before initProductViews reads it below.
            child.setTag(ids[i]);
        }
        // Fills the new cards with prices if the details have arrived; otherwise they show
        // placeholders.
        initProductViews();
    }

    private void initProductViews() {
        // The tab is read back from the RadioGroup, so this also works when called from
        // initProductInfo.
        boolean vip = radioGroup.getCheckedRadioButtonId() == R.id.activity_google_play_vip_cb;
        initProductView(R.id.activity_google_play_left_month_view, 1, vip);
        initProductView(R.id.activity_google_play_center_month_view, 3, vip);
        initProductView(R.id.activity_google_play_right_month_view, 12, vip);
    }

    /**
     * 保留两位小数
     */
    private double decimalFormat(double price) {
        // BigDecimal rounds half up to two decimals, so 8.33 stays 8.33 and 2.005 becomes 2.01
        // only if its exact binary value is at least 2.005.
        return new BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Card views are looked up by id; if one is missing, nothing changes for that card.
     */
    private void initProductView(int viewId, int month, boolean isVip) {
        View view = super.findViewById(viewId);
        if (view != null) {
            TextView mean_price_tv = view.findViewById(R.id.google_play_new_item_mean_price_tv);
            TextView offer_tv = view.findViewById(R.id.google_play_new_item_offer_tv);
            TextView price_tv = view.findViewById(R.id.google_play_new_item_price_tv);
            TextView mo_tv = view.findViewById(R.id.google_play_new_item_mo_tv);
            String tag = (String) view.getTag();
            // Months map to the label: 1 gives the one-month text, 3 the three-month text, and any
            // other value the twelve-month text.
            mo_tv.setText(month == 1 ? R.string.lab_1_month : month == 3 ? R.string.lab_3_months : R.string.lab_12_months);
            // The one-month card gets no savings background because it is the baseline for the
            // discount.
            offer_tv.setBackgroundResource(month == 1 ? 0 : (isVip ? R.mipmap.vip_recharge_price_save_bg : R.mipmap.svip_recharge_price_save_bg));
            if (payInfoMaps != null) {
                PayNewInfo payNewInfo = payInfoMaps.get(tag);
                if (payNewInfo != null) {
                    price_tv.setText(payNewInfo.getPrice());
                    long totalMicros = payNewInfo.getPrice_amount_micros();
                    // For example, 24,990,000 micros for 3 months gives a total of 24.99 and an
                    // average of 8.33, shown as the currency code followed by 8.33.
                    float total = totalMicros / 1000000f;
                    float averagePrice = (float) decimalFormat(total / month);
                    String averagePriceStr = averagePrice == 0f ? null : payNewInfo.getPrice_currency_code() + averagePrice;
                    mean_price_tv.setText(StringUtils.isEmpty(averagePriceStr) ? null : UIHelper.getString(R.string.lab_average_price, averagePriceStr));
                    // The left card's product is the one-month price used as the baseline for
                    // every card's discount.
                    String id = (String) super.findViewById(R.id.activity_google_play_left_month_view).getTag();
                    PayNewInfo info = payInfoMaps.get(id);
                    long idMicros = (info.getPrice_amount_micros() * month);
                    // Discount is 100 minus the plan total as a percent of the one-month price
                    // times the months, rounded up. For example, 9.99 per month against 24.99 for
                    // 3 months gives 100 − 83.38, so 17%. The one-month card gives 0, so it shows
                    // no offer text.
                    int index = (int) Math.ceil(100f - ((totalMicros / (idMicros * 1f)) * 100f));
                    String offerStr = index > 0 ? UIHelper.getString(R.string.lab_offer, (index + "")) + "%" : null;
                    offer_tv.setText(offerStr);
                    return;
                }
            }
            // Placeholders are shown until the detail query fills payInfoMaps. Multi-month cards
            // also get a placeholder discount.
            price_tv.setText("??.??");
            mean_price_tv.setText("??.??/mo");
            if (month != 1) {
                offer_tv.setText(UIHelper.getString(R.string.lab_offer, "??.?") + "%");
            }
        }
    }

    /**
     * When lucky-spin data exists, back shows the lottery dialog and only its confirm button
     * finishes the page. Otherwise the normal back behaviour runs.
     */
    @Override
    public void onBackPressed() {
        if (ownerInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("ownerInfo", ownerInfo);
            bundle.putString("eventName", "VIP_Page_Luckyspin_Guide_Interactiv");
            AlertLotteryDialog dialog = new AlertLotteryDialog();
            dialog.setOnButtonClickListener(new AlertLotteryDialog.OnButtonClickListener() {
                @Override
                public void onConfirmClick() {
                    finish();
                }
            });
            dialog.setArguments(bundle);
            dialog.setCancelable(false);
            FragmentManager manager = super.getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(dialog, "lotteryDialog");
            transaction.commitAllowingStateLoss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Ends the billing connection unless it is already closed, before the base class tears down.
     */
    @Override
    public void onDestroy() {
        if (billingClient != null) {
            if (billingClient.getConnectionState() != BillingClient.ConnectionState.CLOSED) {
                // 关闭BillingClient的连接
                billingClient.endConnection();
                billingClient = null;
            }
        }
        super.onDestroy();
    }
}
