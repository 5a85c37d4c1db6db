/*
 * Shows a daily check-in reward dialog and, when the reward is a paid product, runs a Google Play
 * Billing purchase for it before asking the server to grant it. The arguments set the mode:
 * signFlag decides whether the confirm button first calls findSign, and directCloseFlag switches
 * between the daily-bonus layout and the congratulations layout. findSign results come back in
 * findDataCallBack, which either shows a coin success dialog or calls getTheProcess. getTheProcess
 * either calls signUnpacking directly or queries SKU details, launches the billing flow and, on a
 * purchased result, passes the purchase JSON to signUnpacking. The billing client connects in
 * onActivityCreated and closes in onDestroy, and the skuDetails and orderId saved during checkout
 * are read again for analytics when the grant result arrives.
 */
package com.s.video.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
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
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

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
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.s.video.bloomer.R;
import com.s.video.bloomer.TaskCenterActivity;
import com.s.video.entity.DaySignInfo;
import com.s.video.entity.GiftInfo;
import com.s.video.entity.OrderSubInfo;
import com.s.video.entity.ReceivedTask;
import com.s.video.entity.SignAwardsInfo;
import com.s.video.entity.SignResultInfo;
import com.s.video.entity.SignUnPackingInfo;
import com.s.video.event.RefreshCoinsEvent;
import com.s.video.library.BuildConfig;
import com.s.video.library.application.App;
import com.s.video.library.dialog.BaseMvpFragment;
import com.s.video.library.entity.Result;
import com.s.video.library.entity.UserAttachInfo;
import com.s.video.library.listener.NoDoubleClickListener;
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
import com.s.video.presenter.MainPresenter;
import com.s.video.utils.Tools;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GiftTaskDialog extends BaseMvpFragment<IBaseView, MainPresenter> implements IBaseView {
    /**
     * When true, the confirm button must first call findSign on the server. For a gift reward,
     * findDataCallBack sets it to false after a successful sign, so a second tap goes straight to
     * getTheProcess instead of signing again.
     */
    private boolean signFlag;//0没签到，1签到
    private DaySignInfo daySignInfo;
    private OnClickListener onClickListener;
    private Button confirmBt;
    private BillingClient billingClient;
    /**
     * Set to true only when billing setup reports OK. getTheProcess reads it to refuse a product
     * query, with a toast, until the connection is ready.
     */
    private boolean googleConnectionFlag;
    /**
     * Holds the product from the last SKU query. getTheProcess reuses it without a new query when
     * its SKU matches the reward's productId, and the grant callback and getHashMap read its price
     * and currency for analytics.
     */
    private SkuDetails skuDetails;
    /**
     * A random UUID made on each billing launch. It is sent with signUnpacking and with both the
     * Generate_Orders and Recharge_Success events, so the two events share one id.
     */
    private String orderId;
    /**
     * Defaults to true when the argument is missing. When true, a successful grant sets the sign
     * flag to 1, dismisses this dialog and notifies onClickListener. When false, the dialog stays
     * open with its confirm button disabled.
     */
    private boolean directCloseFlag;//0一直显示，1直接关闭

    /**
     * Called only after a successful grant in directCloseFlag mode. It receives the DaySignInfo
     * with its sign flag already set to 1.
     */
    public interface OnClickListener {
        void onClick(DaySignInfo daySignInfo);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog is built, so it takes effect on the
        // dialog window.
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_gift_task, container, false);
        // A transparent window background lets the layout's own background shape show instead of
        // the default dialog frame.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onDestroy() {
        // Ends the connection opened by startConnection in initPlayService. The state check skips
        // a client that is already closed.
        if (billingClient != null && billingClient.getConnectionState() != BillingClient.ConnectionState.CLOSED) {
            billingClient.endConnection();
            billingClient = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = super.getView();
        Bundle bundle = super.getArguments();
        // The caller must set the arguments bundle. daySignInfo is read without a null check by
        // the confirm handler and, in bonus mode, by the day label, so it must be supplied.
        signFlag = bundle.getBoolean("signFlag", false);
        daySignInfo = (DaySignInfo) bundle.getSerializable("daySignInfo");
        directCloseFlag = bundle.getBoolean("directCloseFlag", true);
        TextView dayTv = view.findViewById(R.id.dialog_gift_task_day_tv);
        TextView topTv = view.findViewById(R.id.dialog_gift_task_top_tv);
        View closeIb = view.findViewById(R.id.dialog_gift_task_close_ib);
        ImageView iconIv = view.findViewById(R.id.dialog_gift_task_icon_iv);
        TextView titleTv = view.findViewById(R.id.dialog_gift_task_title_tv);
        TextView coinsTv = view.findViewById(R.id.dialog_gift_task_coins_tv);
        confirmBt = view.findViewById(R.id.dialog_gift_task_confirm_bt);
        TextView cancelTv = view.findViewById(R.id.dialog_gift_task_cancel_tv);
        // In bonus mode (directCloseFlag false), the cancel text becomes an orange link whose
        // handler opens TaskCenterActivity. Otherwise it is a grey "not needed yet" text that only
        // closes the dialog.
        cancelTv.setText(directCloseFlag ? R.string.lab_not_needed_yet : R.string.lab_get_more_rewards);
        if (!directCloseFlag) {
            titleTv.setText(R.string.lab_gift_task_title);
        }
        topTv.setText(!directCloseFlag ? R.string.lab_daily_bouns : R.string.lab_congratulations);
        if (!directCloseFlag) {
            dayTv.setText(UIHelper.getString(R.string.lab_day, daySignInfo.getDay()));
        }
        cancelTv.setTextColor(Color.parseColor(directCloseFlag ? "#756666" : "#F16F00"));
        // setFlags replaces every paint flag with the underline flag alone, which is why
        // anti-aliasing has to be switched back on right after.
        cancelTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        cancelTv.getPaint().setAntiAlias(true);//抗锯齿
        if (daySignInfo != null) {
            SignAwardsInfo signAwardsInfo = daySignInfo.getAwardsInfo();
            // In bonus mode, day 7 always shows the large icon whatever the reward type, and the
            // coins text is left unset.
            if (daySignInfo.getDay() == 7 && !directCloseFlag) {
                iconIv.setImageResource(R.mipmap.icon_task_super_big);
            } else {
                // Rewards type 1 shows the local coin icon and, for example, "+ 50" for 50 coins.
                // Any other type loads the award icon through Glide, showing the placeholder while
                // it loads.
                if (daySignInfo.getRewardsType() == 1) {
                    iconIv.setImageResource(R.mipmap.icon_task_dialog_coins);
                    coinsTv.setText("+ " + daySignInfo.getCoins() + "");
                } else {
                    RequestOptions glideOptions = new RequestOptions()
                            .placeholder(R.mipmap.task_daily_default)
                            .centerInside();
                    Glide.with(App.mContext)
                            .load(signAwardsInfo.getIcon())
                            .apply(glideOptions)
                            .into(iconIv);
                }
            }
            // A non-empty productId means the reward must be bought, so the button reads "order
            // now". This matches getTheProcess, which skips billing only when productId is empty.
            boolean productFlag = signAwardsInfo != null && !StringUtils.isEmpty(signAwardsInfo.getProductId());
            confirmBt.setText(productFlag ? R.string.lab_order_now : R.string.lab_get_it_now);
        }
        closeIb.setOnClickListener(new ClickListener());
        confirmBt.setOnClickListener(new ClickListener());
        cancelTv.setOnClickListener(new ClickListener());
        // Billing connects asynchronously. If the user taps before setup finishes,
        // googleConnectionFlag is still false and getTheProcess shows the no-payment-info toast.
        initPlayService();
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // obj is the DaySignInfo that the confirm handler passed to mPresenter.findSign. Its sign
        // flag is overwritten with the server's value before the reward type is checked.
        if ("findSign".equals(result.getTag())) {//礼物任务签到
            if (result.isSuccess() && result.getCode() == 200) {
                if (!StringUtils.isEmpty(result.getData())) {
                    SignResultInfo signResultInfo = new Gson().fromJson(result.getData(), SignResultInfo.class);
                    DaySignInfo daySignInfo = (DaySignInfo) obj;
                    daySignInfo.setSignFlag(signResultInfo.getSignFlag());
                    clickCheckinPageEvent("click_checkin", daySignInfo.getDay());
                    if (daySignInfo.getRewardsType() == 1) {//金币礼物
                        // The confirm button is disabled so the coin reward cannot be claimed
                        // twice. commitAllowingStateLoss adds the success dialog even if this
                        // fragment's state has already been saved.
                        confirmBt.setEnabled(false);
                        ReceivedTask receivedTask = new ReceivedTask(daySignInfo.getCoins(), 1);
                        TaskSuccessDialog dialogFragment = new TaskSuccessDialog();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("receivedTask", receivedTask);
                        dialogFragment.setArguments(bundle);
                        FragmentTransaction ft = super.getChildFragmentManager().beginTransaction();
                        ft.add(dialogFragment, "taskSuccessDialog");
                        ft.commitAllowingStateLoss();
                    } else if (daySignInfo.getRewardsType() == 2) {//新增礼物或会员天数按钮点击
                        if (daySignInfo.getSignFlag() == 4) {//目前只有待领取状态才能获取
                            // The server's signDailyId is copied into the awards info so that the
                            // later signUnpacking request carries it. Any other server flag leaves
                            // the reward untouched.
                            daySignInfo.getAwardsInfo().setSignDailyId(signResultInfo.getSignDailyId());
                            getTheProcess(daySignInfo);
                            signFlag = false;
                        }
                    }
                }
            } else {
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        } else if ("signUnpacking".equals(result.getTag())) {//完成签到商品购买
            // obj is the SignUnPackingInfo built for this grant request. The grant counts as done
            // only when success, code 200 and the data string "true" all hold.
            SignUnPackingInfo signUnPackingInfo = (SignUnPackingInfo) obj;
            if (result.isSuccess() && result.getCode() == 200) {
                if ("true".equalsIgnoreCase(result.getData())) {
                    confirmBt.setEnabled(false);
                    DaySignInfo daySignInfo = signUnPackingInfo.getDaySignInfo();
                    SignAwardsInfo signAwardsInfo = daySignInfo.getAwardsInfo();
                    clickCheckinPageEvent("claim_checkin_reward", daySignInfo.getDay());
                    // VIP or SVIP days take precedence: a success toast is shown and user state 1
                    // and/or 2 is refreshed. Coins, or else a gift icon, are checked only when
                    // both day counts are zero.
                    if (signAwardsInfo.getSvipDays() > 0 || signAwardsInfo.getVipDays() > 0) {
                        UIHelper.showToast(R.string.lab_success);
                        if (signAwardsInfo.getVipDays() > 0) {
                            AppUserManager.Instance().refreshUserVipState(1);
                        }
                        if (signAwardsInfo.getSvipDays() > 0) {
                            AppUserManager.Instance().refreshUserVipState(2);
                        }
                    } else {
                        if (signAwardsInfo.getCoins() > 0) {
                            // RefreshCoinsEvent is posted before the success dialog so that other
                            // listeners can reload the coin balance. The float coin count is cast
                            // down to int for ReceivedTask.
                            EventBusManager.Instance().post(new RefreshCoinsEvent());
                            ReceivedTask receivedTask = new ReceivedTask((int) signAwardsInfo.getCoins(), 1);
                            TaskSuccessDialog dialogFragment = new TaskSuccessDialog();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("receivedTask", receivedTask);
                            dialogFragment.setArguments(bundle);
                            FragmentTransaction ft = super.getChildFragmentManager().beginTransaction();
                            ft.add(dialogFragment, "taskSuccessDialog");
                            ft.commitAllowingStateLoss();
                        } else if (!StringUtils.isEmpty(signAwardsInfo.getIcon())) {
                            GiftInfo giftInfo = new GiftInfo(signAwardsInfo.getIcon());
                            ReceivedTask receivedTask = new ReceivedTask(giftInfo, 2);
                            TaskSuccessDialog dialogFragment = new TaskSuccessDialog();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("receivedTask", receivedTask);
                            dialogFragment.setArguments(bundle);
                            FragmentTransaction ft = super.getChildFragmentManager().beginTransaction();
                            ft.add(dialogFragment, "taskSuccessDialog");
                            ft.commitAllowingStateLoss();
                        }
                    }
                    if (directCloseFlag) {
                        daySignInfo.setSignFlag(1);
                        super.dismissAllowingStateLoss();
                        if (onClickListener != null) {
                            onClickListener.onClick(daySignInfo);
                        }
                    }
                    // A purchase token is present only on the billing path, because getTheProcess
                    // passes null for free rewards. So only paid grants send Recharge_Success and
                    // AppsFlyer events, priced from the cached skuDetails.
                    if (!StringUtils.isEmpty(signUnPackingInfo.getPurchaseToken())) {
                        OrderSubInfo orderSubInfo = new Gson().fromJson(signUnPackingInfo.getPurchaseToken(), OrderSubInfo.class);
                        clickRechargeSuccessEvent(skuDetails.getSku(), skuDetails.getPriceAmountMicros(), skuDetails.getPriceCurrencyCode(), orderId);
                        // Reward type 3 is reported as an in-app product and type 4 as a
                        // subscription, the same mapping getTheProcess uses for the SKU query.
                        if (signAwardsInfo.getType() == 3) {
                            goldAppsFlyerStatistics(orderSubInfo, "inapp");
                        } else if (signAwardsInfo.getType() == 4) {
                            goldAppsFlyerStatistics(orderSubInfo, "subs");
                        }
                    }
                }
            } else {
                // With a purchase token, the Play purchase already exists, so a non-cancelable
                // prompt lets the user only retry the grant. The retry uses the same purchase JSON
                // and the orderId field as it stands at tap time.
                if (!StringUtils.isEmpty(signUnPackingInfo.getPurchaseToken())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(super.getContext());
                    builder.setMessage(R.string.network_request_failed);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.lab_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mPresenter.signUnpacking(orderId, signUnPackingInfo.getPurchaseToken(), signUnPackingInfo.getDaySignInfo());
                        }
                    });
                    builder.show();
                } else {
                    UIHelper.showToast(result, R.string.network_request_failed);
                }
            }
        }
    }

    /**
     * Checks run in order: an empty productId grants directly, a cached matching SKU launches
     * billing without a query, a missing connection shows a toast, and otherwise the product is
     * queried. Reward types other than 3 or 4 leave type empty, so nothing further happens.
     */
    private void getTheProcess(DaySignInfo daySignInfo) {
        clickCheckinPageEvent("click_checkin_reward", daySignInfo.getDay());
        SignAwardsInfo signAwardsInfo = daySignInfo.getAwardsInfo();
        //不需要推送谷歌支付
        if (StringUtils.isEmpty(signAwardsInfo.getProductId())) {
            mPresenter.signUnpacking(null, null, daySignInfo);
        } else if (skuDetails != null && skuDetails.getSku().equals(signAwardsInfo.getProductId())) {
            startPrizeExchange(skuDetails);
        } else if (!googleConnectionFlag) {
            UIHelper.showToast(R.string.lab_not_pay_info);
        } else {
            clickCheckinPageEvent("buy_checkin_reward", daySignInfo.getDay());
            String type = "";
            if (signAwardsInfo.getType() == 3) {
                type = "inapp";
            } else if (signAwardsInfo.getType() == 4) {
                type = "subs";
            }
            if (!StringUtils.isEmpty(type)) {
                // The loading dialog opened here is closed by startPrizeExchange once the
                // asynchronous SKU query returns a product.
                super.showDialog(false);
                searchAvailableCommodities(Arrays.asList(signAwardsInfo.getProductId()), type);
            }
        }
    }

    /**
     * The iap_type is "consumable" when the product id contains "coins", otherwise "subscription".
     * payment_amount is the raw micros value, so 990000 micros is sent as 990000.0, and
     * is_first_pay is the inverse of the user's chargeFlag.
     */
    private void clickRechargeSuccessEvent(String iapProductId, long priceAmountMicros, String priceCurrencyCode, String orderId) {
        UserAttachInfo userAttachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("iap_id", iapProductId);
        String iapType = "";
        if (iapProductId.contains("coins")) {
            iapType = "consumable";
        } else {
            iapType = "subscription";
        }
        eventMap.put("iap_type", iapType);
        eventMap.put("payment_amount", decimalFormat((double) priceAmountMicros));
        eventMap.put("currency", priceCurrencyCode);
        eventMap.put("payment_method", "google");
        eventMap.put("order_id", orderId);
        eventMap.put("primary_source", "luckyspin");
        eventMap.put("is_first_pay", !userAttachInfo.isChargeFlag());
        Tools.statisticsEvent("Recharge_Success", eventMap);
    }

    /**
     * Sends the same fields as clickRechargeSuccessEvent under the name Generate_Orders.
     * startPrizeExchange emits it with the new orderId just before launching billing.
     */
    private void clickGenerateOrdersEvent(String iapProductId, long priceAmountMicros, String priceCurrencyCode, String orderId) {
        UserAttachInfo userAttachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("iap_id", iapProductId);
        String iapType = "";
        if (iapProductId.contains("coins")) {
            iapType = "consumable";
        } else {
            iapType = "subscription";
        }
        eventMap.put("iap_type", iapType);
        eventMap.put("payment_amount", decimalFormat((double) priceAmountMicros));
        eventMap.put("currency", priceCurrencyCode);
        eventMap.put("payment_method", "google");
        eventMap.put("order_id", orderId);
        eventMap.put("primary_source", "luckyspin");
        eventMap.put("is_first_pay", !userAttachInfo.isChargeFlag());
        Tools.statisticsEvent("Generate_Orders", eventMap);
    }

    /**
     * BigDecimal rounds to two places with HALF_UP, so 3.14159 becomes 3.14. A whole micros value
     * such as 990000.0 comes back unchanged.
     */
    private double decimalFormat(double data) {
        BigDecimal bigDecimal = new BigDecimal(data);
        BigDecimal value = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        return value.doubleValue();
    }

    /**
     * 向渠道推送订单
     *
     * @param details
     */
    private void startPrizeExchange(SkuDetails details) {
        // Closes the loading dialog that getTheProcess opened before the SKU query. On the
        // cached-SKU path no dialog was opened.
        super.dismissDialog();
        if (details != null) {
            try {
                orderId = UUID.randomUUID().toString();
                clickGenerateOrdersEvent(details.getSku(), details.getPriceAmountMicros(), details.getPriceCurrencyCode(), orderId);
                //通知渠道方生成订单
                String userId = AppUserManager.Instance().getUserId();
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setObfuscatedAccountId(userId)
                        .setSkuDetails(details)
                        .build();
                BillingResult result = billingClient.launchBillingFlow(mActivity, billingFlowParams);
                // If the product is already owned, the flow cannot start, so
                // queryAndConsumePurchase goes through the in-app history to acknowledge or
                // consume the old purchase and grant the reward.
                if (result != null && result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    queryAndConsumePurchase();
                }
            } catch (Exception e) {
                UIHelper.log("唤起google play失败.");
            }
        } else {
            UIHelper.showToast(R.string.lab_not_pay_info);
        }
    }

    private void initPlayService() {
        // Purchase results arrive here and not from launchBillingFlow. OK sends each purchase to
        // productOrderCheck, a user cancel shows a toast, an already-owned item starts history
        // recovery, and any other code shows a failure toast.
        billingClient = BillingClient.newBuilder(App.mContext)
                .setListener(new MyPurchasesUpdatedListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> list) {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (Purchase purchase : list) {
                                productOrderCheck(purchase);
                            }
                        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                            UIHelper.showToast(R.string.lab_play_cancel);
                        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            queryAndConsumePurchase();
                        } else {
                            // Handle any other error codes.
                            UIHelper.showToast(R.string.lab_play_failed);
                        }
                    }
                }))
                .enablePendingPurchases()
                .build();

        // Only an OK setup sets googleConnectionFlag. A disconnection just shows a toast and
        // leaves the flag as it was.
        BillingClientStateListener billingClientStateListener = new MyBillingClientStateListener(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    googleConnectionFlag = true;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                UIHelper.showToast(R.string.failed_google_service);
            }
        });
        billingClient.startConnection(billingClientStateListener);
    }

    private void productOrderCheck(Purchase purchase) {
        //校验订单信息
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            String gemType = purchase.getSkus().get(0);
            if (gemType.contains("coins")) {//金币为消耗类型，可反复购买
                consumePurchase(purchase.getPurchaseToken());
            }
            // The purchase's original JSON travels as the purchaseToken of SignUnPackingInfo. The
            // grant callback parses it into OrderSubInfo for the AppsFlyer event.
            mPresenter.signUnpacking(orderId, purchase.getOriginalJson(), daySignInfo);
        }
    }

    /**
     * 查算当前可购买的商品
     *
     * @param skuList  商品id集合
     * @param skuType: subs 订阅 , inapp 消耗产品.
     */
    private void searchAvailableCommodities(List<String> skuList, String skuType) {
        SkuDetailsResponseListener skuDetailsResponseListener = new MySkuDetailsResponseListener(new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult result, @Nullable List<SkuDetails> skuDetailsList) {
                // Any non-OK result leaves skuDetails unchanged and launches nothing.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The loop keeps the last product in the list. getTheProcess always queries a
                    // single id, so with one result that is the requested product.
                    for (SkuDetails details : skuDetailsList) {
                        skuDetails = details;
                    }
                    if (skuDetails != null) {
                        startPrizeExchange(skuDetails);
                    }
                }
            }
        });

        SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
        skuDetailsParams.setSkusList(skuList).setType(skuType);
        SkuDetailsParams skuDetailsParamsObj = skuDetailsParams.build();
        billingClient.querySkuDetailsAsync(skuDetailsParamsObj, skuDetailsResponseListener);
    }

    private void queryAndConsumePurchase() {
        // Acknowledge or consume the purchased in-app items from the purchase history.
        PurchaseHistoryResponseListener listener = new MyPurchaseHistoryResponseListener(new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(@NonNull BillingResult result, @Nullable List<PurchaseHistoryRecord> list) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (PurchaseHistoryRecord purchase : list) {
                        try {
                            // Rebuilding a Purchase from the history JSON can throw, so each
                            // record is wrapped in its own try block and one bad record does not
                            // stop the rest.
                            Purchase purchaseObj = new Purchase(purchase.getOriginalJson(), purchase.getSignature());
                            if (purchaseObj.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                if (!purchaseObj.isAcknowledged()) {
                                    acknowledgePurchase(purchaseObj);
                                } else {
                                    consumePurchase(purchaseObj.getPurchaseToken());
                                }
                            }
                        } catch (Exception e) {
                            UIHelper.log(e.getMessage());
                        }
                    }
                }
            }
        });
        // Only the "inapp" history is queried, so owned subscriptions are not recovered here.
        billingClient.queryPurchaseHistoryAsync("inapp", listener);
    }

    /**
     * Once acknowledgement succeeds, the same steps as productOrderCheck run: coin products are
     * consumed and signUnpacking is sent with the current orderId and daySignInfo.
     */
    private void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        AcknowledgePurchaseResponseListener listener = new MyAcknowledgePurchaseResponseListener(new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    String gemType = purchase.getSkus().get(0);
                    if (gemType.contains("coins")) {//金币为消耗类型，可反复购买
                        consumePurchase(purchase.getPurchaseToken());
                    }
                    mPresenter.signUnpacking(orderId, purchase.getOriginalJson(), daySignInfo);
                }
            }
        });
        billingClient.acknowledgePurchase(params, listener);
    }

    /**
     * Consuming lets a coin product be bought again. Success is only logged and failure shows a
     * toast, and neither outcome changes any state in this dialog.
     */
    private void consumePurchase(String purchaseToken) {
        ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
        consumeParams.setPurchaseToken(purchaseToken);
        ConsumeResponseListener listener = new MyConsumeResponseListener(new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult result, @NonNull String purchaseToken) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    UIHelper.log("商品被成功消耗，购买流程走完。");
                } else {
                    UIHelper.showToast(R.string.failed_google_service);
                }
            }
        });
        billingClient.consumeAsync(consumeParams.build(), listener);
    }

    /**
     * The AppsFlyer revenue event is sent only when the build flag allows it.
     */
    private void goldAppsFlyerStatistics(OrderSubInfo orderSubInfo, String skuType) {
        if (BuildConfig.ALLOW_APPSFLYER) {
            Tools.statisticsEvent(getHashMap(orderSubInfo, skuType));
        }
    }

    private Map<String, Object> getHashMap(OrderSubInfo orderSubInfo, String skuType) {
        // Converts micros to currency units as a float, so 4990000 micros becomes 4.99. It relies
        // on skuDetails still holding the product that was just bought.
        float revenue = ((float) skuDetails.getPriceAmountMicros()) / 1000000;
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_revenue", revenue);
        eventValue.put("af_content_type", skuType);
        // The content id comes from the server's parsed purchase JSON, not from skuDetails.
        eventValue.put("af_content_id", orderSubInfo.getProductId());
        eventValue.put("af_currency", skuDetails.getPriceCurrencyCode());
        return eventValue;
    }

    /**
     * Every check-in step logs a checkin_page event with its action name and day. The map key is
     * spelled exactly as the analytics side expects.
     */
    private void clickCheckinPageEvent(String action, int chechinDay) {
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("action", action);
        eventMap.put("chechin_day", chechinDay);
        Tools.statisticsEvent("checkin_page", eventMap);
    }

    public class ClickListener extends NoDoubleClickListener {

        @Override
        public void onNoDoubleClick(View v) {
            // The close button only dismisses. Dismissing does not call onClickListener, which
            // fires only after a successful grant in directCloseFlag mode.
            if (v.getId() == R.id.dialog_gift_task_close_ib) {
                dismissAllowingStateLoss();
            } else if (v.getId() == R.id.dialog_gift_task_cancel_tv) {
                if (!directCloseFlag) {
                    Intent intent = new Intent(App.mContext, TaskCenterActivity.class);
                    // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                    // context that is not an Activity, and App.mContext is used here rather than
                    // the host activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.mContext.startActivity(intent);
                }
                dismissAllowingStateLoss();
            } else if (v.getId() == R.id.dialog_gift_task_confirm_bt) {
                // Coin rewards either sign first or, when already signed, just close. Gift rewards
                // either sign first or go straight to the purchase or grant flow. Any other
                // rewards type ignores the tap.
                if (daySignInfo.getRewardsType() == 1) {
                    if (signFlag) {
                        mPresenter.findSign(daySignInfo);
                    } else {
                        dismissAllowingStateLoss();
                    }
                } else if (daySignInfo.getRewardsType() == 2) {
                    if (signFlag) {
                        mPresenter.findSign(daySignInfo);
                    } else {
                        getTheProcess(daySignInfo);
                    }
                }
            }
        }
    }
}
