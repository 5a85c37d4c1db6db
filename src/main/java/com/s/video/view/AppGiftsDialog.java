/*
 * Shows a bottom dialog that lists gifts from either the shop or the user's package, sends the
 * selected gift through the presenter, and on success tells the recipient through an Agora RTM
 * peer message. Fragment arguments supply the channel, the recipient, the entry type and a message
 * flag. The radio group decides which list is shown and whether a send draws from the package.
 * Every presenter reply arrives in findDataCallBack and is dispatched by its result tag. The shop
 * list is cached in GiftsManager, so showing the shop tab again replays the cache instead of
 * requesting it.
 */
package com.s.video.view;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s.video.adapter.GiftsAdapter;
import com.s.video.bloomer.CoinsPlayDialogActivity;
import com.s.video.bloomer.CoinsSaleActivity;
import com.s.video.bloomer.R;
import com.s.video.entity.GiftGive;
import com.s.video.entity.GiftInfo;
import com.s.video.entity.GiftSendOut;
import com.s.video.entity.ProductOutInfo;
import com.s.video.entity.SendGiftInfo;
import com.s.video.event.RefreshCoinsEvent;
import com.s.video.library.application.App;
import com.s.video.library.dialog.BaseMvpFragment;
import com.s.video.library.entity.PageDates;
import com.s.video.library.entity.Result;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.manager.EventBusManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.UIHelper;
import com.s.video.library.view.AppRecyclerView;
import com.s.video.library.view.BadgeView;
import com.s.video.library.view.GeneralRefreshView;
import com.s.video.manager.AgoraEngineManager;
import com.s.video.manager.GiftsManager;
import com.s.video.presenter.MainPresenter;
import com.s.video.utils.Tools;

import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppGiftsDialog extends BaseMvpFragment<IBaseView, MainPresenter> implements IBaseView, GeneralRefreshView.LoadingListener {

    private GeneralRefreshView refreshView;
    private View emptyView;
    private GiftsAdapter baseAdapter;
    private View buyCoinsView;
    private View sendGiftView;
    private RadioGroup radioGroup;
    /**
     * Called after a successful send with the server's GiftSendOut, once its gift info is filled
     * in; it may be null, in which case nothing is notified.
     */
    private OnSendGiftListener onSendGiftListener;
    private String channelId;
    private String objUserId;
    /**
     * The value 2 marks the call-screen entry: it changes the coin-purchase path and makes
     * statistics report "from_calling". Any other value takes the message path.
     */
    private int type;
    /**
     * Copied unchanged into each outgoing SendGiftInfo; it stays false when the argument is
     * absent.
     */
    private boolean msgSendGiftFlag;

    public void setOnSendGiftListener(OnSendGiftListener onSendGiftListener) {
        this.onSendGiftListener = onSendGiftListener;
    }

    /**
     * Invoked from sendPeerMessage after the RTM message is handed off and before the dialog
     * dismisses itself.
     */
    public interface OnSendGiftListener {
        /**
         * SendGift Click Listener
         */
        void sendGift(GiftSendOut giftSendOut);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*设置 fragment 弹出框样式*/
        super.setStyle(0, R.style.Dialog_Top_Bottom_Select);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_app_gifts, container, false);
        // The window background is transparent so only the inflated layout's own drawing is
        // visible around the sheet.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = super.getView();
        Bundle arguments = super.getArguments();
        // Without arguments the fields keep their Java defaults, so type is 0 rather than 1,
        // because the getInt default only applies when a bundle exists.
        if (arguments != null) {
            channelId = arguments.getString("channelId");
            objUserId = arguments.getString("objUserId");
            type = arguments.getInt("type", 1);
            msgSendGiftFlag = arguments.getBoolean("msgSendGiftFlag");
        }
        // 获取未读的背包礼物的数量
        mPresenter.findUserGiftPackage("findGiftRead", false);
        TextView coinsNumberTv = view.findViewById(R.id.dialog_gifts_coins_number_tv);
        emptyView = view.findViewById(R.id.dialog_user_intro_empty_view);
        refreshView = view.findViewById(R.id.dialog_gifts_grid_view);
        buyCoinsView = view.findViewById(R.id.dialog_gifts_topup_tv);//购买金币
        sendGiftView = view.findViewById(R.id.dialog_gifts_send_bt);//送礼Btn
        radioGroup = view.findViewById(R.id.dialog_gifts_radio_vg);
        AppRecyclerView appRecyclerView = refreshView.getAppRecyclerView();
        baseAdapter = new GiftsAdapter(super.getContext(), appRecyclerView, this);
        // The balance is read once, from the cached user detail, when the dialog is created.
        coinsNumberTv.setText(String.valueOf(getMyCoins()));
        refreshView.setBaseAdapter(baseAdapter);
        refreshView.setLoadingListener(this);
        // The adapter and loading listener are attached before the recycler is initialised and
        // data is loaded, so the refresh callbacks reach this fragment.
        refreshView.initAppRecyclerView();
        initUnReadView(radioGroup);
        initListener();
        loadData();
    }


    /**
     * 设置背包未读的徽标
     */
    private void initUnReadView(RadioGroup radioGroup) {
        // The badge attaches itself to the radio group via setTargetView. The fixed id is what
        // lets findDataCallBack find it later inside this fragment's view.
        BadgeView badgeView = new BadgeView(App.mContext);
        //设置 徽标 到 Tab控件 中
        badgeView.setBadgeMargin(0, 0, 0, 0);
        badgeView.setBadgeGravity(Gravity.END | Gravity.RIGHT);
        badgeView.setTargetView(radioGroup);
        badgeView.setShowNum(false);
        badgeView.setId(R.id.activity_gift_package_unread_view);
    }

    @Override
    public void onButtonClick() {
        // Routes the button event through the send button's own listener, so it gets the same
        // debounce and the same selection and VIP checks.
        sendGiftView.performClick();
    }

    protected void loadData() {
        // A non-empty cached shop list is replayed as a synthetic successful "findGifts" Result,
        // so it fills the list through the same parsing path as a network reply. A null or empty
        // cache falls back to the refresh view's own load.
        List<GiftInfo> giftInfos = GiftsManager.Instance().getGiftInfos();
        if (giftInfos != null && giftInfos.size() > 0) {
            String toJson = new Gson().toJson(giftInfos);
            // The list is serialized because that branch parses result.getData() as JSON. A null
            // dateTime is harmless since the "findGifts" branch never reads it.
            this.findDataCallBack(new Result("findGifts", true, 200, toJson), null);
        } else {
            refreshView.loadData();
        }
    }

    private int getMyCoins() {
        return AppUserManager.Instance().getUserDetailInfo().getAttachInfo().getCoins();
    }

    private void initListener() {
        sendGiftView.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View view) {
                // With no selected item the click does nothing.
                GiftInfo selectItemObj = baseAdapter.getSelectItemObj();
                if (selectItemObj != null) {
                    //会员状态
                    int vipState = AppUserManager.Instance().vipState();
                    if (selectItemObj.isSvipExclusive()) {// 尊享礼物
                        //开通会员
                        if (vipState != 2) {
                            Tools.startPlayVipActivity(0, new HashMap<>());
                            return;
                        }
                    }
                    // The package tab being checked makes this send draw from the package. The
                    // same check is repeated in the callback to set packageFlag on the result.
                    boolean useGiftPackage = radioGroup.getCheckedRadioButtonId() == R.id.dialog_gifts_radio_bt2;
                    GiftGive giftGive = new GiftGive(type, objUserId, channelId,
                            selectItemObj.getCode(),useGiftPackage);
                    String json = new Gson().toJson(giftGive);
                    // The selected GiftInfo is passed along so it returns as the dateTime argument
                    // of the "giftGive" callback, which reads its name, code and SVGA URL.
                    mPresenter.giftGive(json, selectItemObj, true);
                }

            }
        });
        emptyView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // Tapping the empty area outside the sheet closes the dialog.
                dismissAllowingStateLoss();
            }
        });
        buyCoinsView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                /*购买金币*/
                if (type == 2) {//音视频通话页的购买金币逻辑
                    // The product list is fetched first; its "findProductInfos" reply chooses
                    // between the first-charge sale screen and the coin dialog.
                    mPresenter.findProductInfos(true);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("entrance", "message_gift");
                    Tools.startPlayCoinsActivity(bundle);
                }
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Items are cleared before reloading so the previous tab's gifts never mix with
                // the new list.
                baseAdapter.clear();
                if (checkedId == R.id.dialog_gifts_radio_bt2) {
                    refreshView.loadData();
                } else {
                    loadData();
                }
            }
        });
    }

    /**
     * Sends the gift notice as RTM text holding SendGiftInfo's JSON, then notifies the listener,
     * plays the animation if it is cached, and dismisses. A null result callback means delivery is
     * not observed here.
     */
    private void sendPeerMessage(String userId, SendGiftInfo sendGiftInfo, GiftSendOut giftSendOut, GiftInfo giftInfo) {
        RtmClient mRtmClient = AgoraEngineManager.Instance().getmRtmClient();
        String toJson = new Gson().toJson(sendGiftInfo);
        RtmMessage message = mRtmClient.createMessage();
        message.setText(toJson);
        SendMessageOptions sendMessageOptions = new SendMessageOptions();
        // Offline messaging lets the notice be held for a peer who is not currently connected.
        sendMessageOptions.enableOfflineMessaging = true;
        mRtmClient.sendMessageToPeer(userId, message, sendMessageOptions, null);
        if (onSendGiftListener != null) {
            giftSendOut.setGiftInfo(giftInfo);//设置礼物的信息
            onSendGiftListener.sendGift(giftSendOut);
        }
        // The animation plays only if the SVGA file was already cached under its derived name. For
        // "abc.svga" the activity receives "abc".
        File svgaFile = getCacheFile(sendGiftInfo.getSvgUrl(), "svga");
        if (svgaFile.exists()) {
            String name = svgaFile.getName();//xxx.svga
            String svgName = name.substring(0, name.lastIndexOf("."));//xxx
            ARouter.getInstance().build("/app/GiftPlayActivity").withString("svgaName", svgName).navigation();
        }
        super.dismissAllowingStateLoss();
    }

    /**
     * 获取缓存文件
     * 根据URL与扩展名
     */
    private File getCacheFile(String url, String ext) {
        // The cache name is the URL's MD5 plus everything from the URL's last dot, so
        // ".../rose.svga" maps to cacheDir/svga/<md5>.svga. A URL without a dot makes substring
        // throw.
        String urlMd5 = Tools.md5(url);
        String suffix = url.substring(url.lastIndexOf("."));
        String cachePath = App.mContext.getCacheDir().getAbsolutePath();
        File parentDir = new File(cachePath, "/" + ext + "/");
        // The directory is created on demand; the mkdirs result is not checked.
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        File file = new File(parentDir, urlMd5 + suffix);
        return file;
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void onRefresh(int currentPage, int pageSize) {
        // 如果选择的是背包
        boolean giftPackage = radioGroup.getCheckedRadioButtonId() == R.id.dialog_gifts_radio_bt2;
        // Both refresh and load-more issue the same request for the checked tab, whatever the page
        // values are.
        if (giftPackage) {
            mPresenter.findUserGiftPackage("findUserGiftPackage", false);
        } else {
            mPresenter.findGifts();
        }
    }

    @Override
    public void onLoadMore(int currentPage, int pageSize) {
        // 如果选择的是背包
        boolean giftPackage = radioGroup.getCheckedRadioButtonId() == R.id.dialog_gifts_radio_bt2;
        if (giftPackage) {
            mPresenter.findUserGiftPackage("findUserGiftPackage", false);
        } else {
            mPresenter.findGifts();
        }
    }

    @Override
    public void findDataCallBack(Result result, Object dateTime) {
        if ("findGifts".equals(result.getTag())) {
            // refreshComplete runs before the success check so the loading state ends on failure
            // too.
            refreshView.refreshComplete(result);
            if (result.isSuccess() && result.getCode() == 200) {
                Type listType = new TypeToken<ArrayList<GiftInfo>>() {
                }.getType();
                ArrayList<GiftInfo> GiftInfos = new Gson().fromJson(result.getData(), listType);
                PageDates<GiftInfo> giftInfoPageDates = new PageDates<GiftInfo>(GiftInfos);
                // Only a successful shop list is cached; loadData then reuses it.
                GiftsManager.Instance().setGiftInfos(GiftInfos);
                refreshView.setRecyclerData(giftInfoPageDates);
            }
        } else if ("giftGive".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                GiftInfo giftInfo = (GiftInfo) dateTime;
                //礼物点击次数统计
                clickGiftSendEvent(giftInfo.getName());
                String sendUserId = AppUserManager.Instance().getUserId();
                // The event lets subscribers elsewhere reload the coin balance after the server
                // has charged it.
                EventBusManager.Instance().post(new RefreshCoinsEvent());
                SendGiftInfo sendGiftInfo = new SendGiftInfo(sendUserId, 1);
                sendGiftInfo.setMsgSendGiftFlag(msgSendGiftFlag);
                sendGiftInfo.setChannelId(channelId);
                sendGiftInfo.setCode(giftInfo.getCode());
                sendGiftInfo.setSvgUrl(giftInfo.getSvgUrl());
                // The server reply is parsed into GiftSendOut, and packageFlag is set from the tab
                // checked when the reply arrives.
                GiftSendOut giftSendOut = new Gson().fromJson(result.getData(), GiftSendOut.class);
                boolean checkBtn = radioGroup.getCheckedRadioButtonId() == R.id.dialog_gifts_radio_bt2;
                giftSendOut.setPackageFlag(checkBtn);
                if (checkBtn)//如果是背包礼物
                {
                    //送礼物次数统计,(背包里面)
                    clickGiftPackageEvent(giftInfo.getName());
                }
                sendPeerMessage(objUserId, sendGiftInfo, giftSendOut, giftInfo);
            } else if (result.getCode() == 20001) {
                if (type == 2)//音视频通话页的购买金币逻辑
                {
                    startCoinsPlayDialogActivity();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("entrance", "message_gift");
                    Tools.startPlayCoinsActivity(bundle);
                }
                dismissAllowingStateLoss();
            } else {
                // Any other failure shows the result's message, with the generic network string as
                // fallback.
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        } else if ("findUserGiftPackage".equals(result.getTag())) {
            // Unlike the shop list, package results are never cached, so every package tab load
            // goes to the presenter.
            refreshView.refreshComplete(result);
            if (result.isSuccess() && result.getCode() == 200) {
                Type listType = new TypeToken<List<GiftInfo>>() {
                }.getType();
                ArrayList<GiftInfo> giftInfoList = new Gson().fromJson(result.getData(), listType);
                PageDates<GiftInfo> giftInfoPageDates = new PageDates<GiftInfo>(giftInfoList);
                refreshView.setRecyclerData(giftInfoPageDates);
            }
        } else if ("findGiftRead".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                Type listType = new TypeToken<List<GiftInfo>>() {
                }.getType();
                ArrayList<GiftInfo> giftInfoList = new Gson().fromJson(result.getData(), listType);
                BadgeView badgeView = super.getView().findViewById(R.id.activity_gift_package_unread_view);
                // A null parsed list shows "0" rather than leaving the badge blank.
                badgeView.setTextValue(giftInfoList != null ? String.valueOf(giftInfoList.size()) : "0");
            }
        } else if ("findProductInfos".equals(result.getTag())) {
            // The success flag is not checked here. A null parse is treated as an empty list, and
            // the first product with the first-charge flag wins.
            ProductOutInfo productOutInfo = null;
            Type listType = new TypeToken<List<ProductOutInfo>>() {
            }.getType();
            List<ProductOutInfo> listProductOutInfo = new Gson().fromJson(result.getData(), listType);
            for (ProductOutInfo info : listProductOutInfo != null ? listProductOutInfo : new ArrayList<ProductOutInfo>()) {
                if (info.isFirstChargeFlag()) {//如果是首充的
                    productOutInfo = info;
                    break;
                }
            }
            if (type == 2)//音视频通话页的购买金币逻辑
            {
                // With a first-charge product, the call entry opens the sale screen carrying that
                // product. Otherwise it falls back to the coin dialog. Every path then dismisses.
                if (productOutInfo != null) {
                    Intent intent = new Intent(mActivity, CoinsSaleActivity.class);
                    intent.putExtra("productOutInfo", productOutInfo);
                    super.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(mActivity).toBundle());
                } else {
                    startCoinsPlayDialogActivity();
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("entrance", "message_gift");
                Tools.startPlayCoinsActivity(bundle);
            }
            dismissAllowingStateLoss();
        }
    }

    private void startCoinsPlayDialogActivity() {
        Intent intent = new Intent(mActivity, CoinsPlayDialogActivity.class);
        // The scene-transition options bundle animates the switch from the host activity.
        ActivityOptions transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation(mActivity);
        Bundle bundle = transitionActivityOptions.toBundle();
        super.startActivity(intent, bundle);
    }

    /**
     * 礼物点击发送礼物统计
     */
    private void clickGiftSendEvent(String giftName) {
        Map<String, Object> params = new HashMap<>();
        params.put("gift_name", giftName);
        // Type 2 reports "from_calling"; every other type reports "from_message".
        params.put("entrance", type == 2 ? "from_calling" : "from_message");
        Tools.statisticsEvent("Gift_send", params);
    }

    /**
     * 背包里面的点击发送礼物统计
     */
    private void clickGiftPackageEvent(String giftName) {
        // Only fired when the send came from the package tab, in addition to the general send
        // event.
        Map<String, Object> params = new HashMap<>();
        params.put("package_gift_name", giftName);
        params.put("action", "send_gift_from_package");
        Tools.statisticsEvent("Gift_package", params);
    }
}
