/*
 * Shows a bottom dialog with a countdown and a row of gift slots for a seasonal event, filled from
 * the presenter's findChristmasGift response and bound onto the child views already in the layout.
 * Each slot lets an anchor claim a reward (masonryReceive) or lets a viewer send the gift
 * (giftGive). Every presenter result comes back through findDataCallBack, which routes it by
 * result tag. A successful send is relayed to the peer over the RTM client, reported to
 * onSendGiftListener, and plays a cached animation when one is already on disk. The type argument
 * chooses the analytics labels, the send flag and where a low-balance result leads.
 */
package com.s.video.view;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.s.video.bloomer.CoinsPlayDialogActivity;
import com.s.video.bloomer.R;
import com.s.video.entity.GiftGive;
import com.s.video.entity.GiftInfo;
import com.s.video.entity.GiftSendOut;
import com.s.video.entity.SendGiftInfo;
import com.s.video.event.RefreshCoinsEvent;
import com.s.video.library.application.App;
import com.s.video.library.dialog.BaseMvpFragment;
import com.s.video.library.entity.Result;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.manager.EventBusManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.UIHelper;
import com.s.video.library.view.BadgeView;
import com.s.video.manager.AgoraEngineManager;
import com.s.video.presenter.MainPresenter;
import com.s.video.utils.Tools;

import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 圣诞节活动
 */
public class ChristmasDialog extends BaseMvpFragment<IBaseView, MainPresenter> implements IBaseView {
    /**
     * Peer who receives sent gifts and the RTM message; read from the "userId" argument, so it
     * stays null when the dialog is shown without arguments.
     */
    private String userId;
    private String channelId;
    /**
     * Entry point, 1 when absent from the arguments; it picks the analytics entrance, the message
     * flag on sends and the recharge route on code 20001.
     */
    private int type;
    /**
     * Its existing children are the gift slots, so its child count caps how many gifts are shown.
     */
    private LinearLayout contentLayout;
    private TextView timeTv;
    /**
     * Kept so a new countdown or the destruction of the view can cancel the running one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Optional; told about each successful send, with the gift info attached.
     */
    private AppGiftsDialog.OnSendGiftListener onSendGiftListener;

    public void setOnSendGiftListener(final AppGiftsDialog.OnSendGiftListener onSendGiftListener) {
        this.onSendGiftListener = onSendGiftListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied here because a DialogFragment style only takes effect when it is
        // set before the dialog is created.
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Top_Bottom_Select);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.christmas_dialog, container, false);
        // Clears the window background so only the inflated layout's own drawables show.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = super.getView();
        // Arguments are read before the request below so that userId is set when findChristmasGift
        // and later sends use it.
        Bundle bundle = super.getArguments();
        if (null != bundle) {
            userId = bundle.getString("userId");
            channelId = bundle.getString("channelId");

            type = bundle.getInt("type", 1);
            clickChristmasEventPage(type);
        }

        // The views are looked up before data is requested, because the callback binds into
        // contentLayout and timeTv.
        contentLayout = view.findViewById(R.id.christmas_dialog_content_layout);
        timeTv = view.findViewById(R.id.christmas_dialog_time_tv);

        mPresenter.findChristmasGift(userId);
    }

    /**
     * 点击圣诞礼包事件
     */
    private void clickChristmasEventPage(int type) {
        Map<String, Object> params = new HashMap<>();
        // Only type 1 is logged as the message entrance; any other value, including 2, is logged
        // as in-call.
        params.put("entrence", type == 1 ? "click_message_Christmas_event" : "click_incall_Christmas_event");
        Tools.statisticsEvent("Christmas_event_page", params);
    }

    /**
     * 点击圣诞礼包事件点击些什么
     *
     * @param action 点击些什么
     */
    private void clickChristmasEventPageInteractive(String action) {
        Map<String, Object> params = new HashMap<>();
        params.put("action", action);
        Tools.statisticsEvent("Christmas_event_page_Interactive", params);
    }


    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object params) {
        // Send results are handled first: success relays the gift and code 20001 opens a coin
        // screen; any other send result falls through to the toast at the end.
        if ("giftGive".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                // The cast relies on params being the GiftInfo that the send click handler passed
                // to mPresenter.giftGive.
                GiftInfo giftInfo = (GiftInfo) params;
                String senderId = AppUserManager.Instance().getUserId();
                // Asks other screens to refresh coin balances, since the send has spent coins.
                EventBusManager.Instance().post(new RefreshCoinsEvent());
                SendGiftInfo info = new SendGiftInfo(senderId, 1);
                info.setMsgSendGiftFlag(type == 1);
                info.setChannelId(channelId);
                info.setCode(giftInfo.getCode());
                info.setSvgUrl(giftInfo.getSvgUrl());

                // Parsed from the raw response data; sendPeerMessage later attaches the GiftInfo
                // to it before it reaches the listener.
                GiftSendOut giftSendOut = new Gson().fromJson(result.getData(), GiftSendOut.class);
                this.sendPeerMessage(userId, info, giftSendOut, giftInfo);
                return;
            }
            // Code 20001 sends the user to buy coins: type 1 opens the recharge page, type 2 opens
            // CoinsPlayDialogActivity with a scene transition on Lollipop and later, and other
            // types do nothing.
            if (result.getCode() == 20001) {
                if (type == 1) {
                    // 跳转My Coins - Recharge页面
                    Tools.startPlayCoinsActivity(new Bundle());
                } else if (type == 2) {
                    Intent intent = new Intent(mActivity, CoinsPlayDialogActivity.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions optionsCompat = ActivityOptions.makeSceneTransitionAnimation(mActivity);
                        ChristmasDialog.super.startActivity(intent, optionsCompat.toBundle());
                    } else {
                        ChristmasDialog.super.startActivity(intent);
                    }
                }
                return;
            }
        }

        // Non-send results: findChristmasGift builds the view and masonryReceive toasts and
        // closes; any failed result shows the server message or a generic network error.
        if (result.isSuccess() && result.getCode() == 200) {
            if ("findChristmasGift".equals(result.getTag())) {
                String data = result.getData();
                ChristmasGift bean = new Gson().fromJson(data, ChristmasGift.class);
                initChristmasGiftView(bean);
            } else if ("masonryReceive".equals(result.getTag())) {
                UIHelper.showToast(R.string.lab_success);
                super.dismissAllowingStateLoss();
            }
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }


    /**
     * 发送点对点消息
     *
     * @param peerId       对方用户ID
     * @param sendGiftInfo 发送送礼包信息
     * @param giftSendOut  送礼包返回实体
     */
    private void sendPeerMessage(final String peerId, SendGiftInfo sendGiftInfo, GiftSendOut giftSendOut, GiftInfo giftInfo) {
        // Uses the shared RTM client from AgoraEngineManager, which has to exist before a message
        // can be created.
        RtmClient client = AgoraEngineManager.Instance().getmRtmClient();

        /**
         * 创建点对点消息; 创建消息对象仍需发送才能到达对方。
         * 消息内容为消息所携带的具体信息，可设置为文本、原始数据、图片或文件。SDK 支持携带单个消息内容。
         */
        final String string = new Gson().toJson(sendGiftInfo);
        RtmMessage message = client.createMessage();
        message.setText(string);

        SendMessageOptions sendMessageOptions = new SendMessageOptions();
        // Offline messaging lets the RTM service hold the message for a peer who is not online.
        sendMessageOptions.enableOfflineMessaging = true;
        // No result callback is passed, so the steps below run at once without waiting for
        // delivery.
        client.sendMessageToPeer(peerId, message, sendMessageOptions, null);
        if (onSendGiftListener != null) {
            giftSendOut.setGiftInfo(giftInfo);
            onSendGiftListener.sendGift(giftSendOut);
        }
        // 判断本地是否存在网络文件下载到本地
        File f = getCacheFile(sendGiftInfo.getSvgUrl(), "svga");
        if (f.exists()) {
            String fileName = f.getName();
            // Strips the extension, e.g. "<md5>.svga" becomes "<md5>", which is the name
            // GiftPlayActivity receives.
            String svgaName = fileName.substring(0, fileName.lastIndexOf("."));
            ARouter.getInstance()
                    .build("/app/GiftPlayActivity")
                    .withString("svgaName", svgaName)
                    .navigation();
        }

        // Closes the dialog after every relayed send, whether or not an animation played.
        super.dismissAllowingStateLoss();
    }

    /**
     * Maps a URL to a cache file named by its MD5 plus the URL text from the last dot onward,
     * creating the subfolder on first use; a URL ending in gift.svga with subdir "svga" gives
     * cache/svga/<md5>.svga. It only builds the path and never writes the file.
     */
    private File getCacheFile(String httpUrl, String cacheSubDir) {
        String fileName = Tools.md5(httpUrl);
        String ext = httpUrl.substring(httpUrl.lastIndexOf("."));

        String cacheDir = App.mContext.getCacheDir().getAbsolutePath();
        File cacheDirFile = new File(cacheDir, "/" + cacheSubDir + "/");
        if (!cacheDirFile.exists()) {
            cacheDirFile.mkdirs();
        }
        File f = new File(cacheDirFile, fileName + ext);
        return f;
    }

    /**
     * 初始化圣诞节礼包view
     *
     * @param christmasGift 圣诞节实体
     */
    private void initChristmasGiftView(final ChristmasGift christmasGift) {
        // Slot count comes from the layout, not the data: with 3 children and 5 gifts only the
        // first 3 are bound, and with 2 gifts none are bound, though the countdown still starts.
        int childCount = contentLayout.getChildCount();
        int size = christmasGift.getGiftInfoList().size();

        // 初始化倒计时
        initCountdownTime(christmasGift.getCountdownTime());
        if (size >= childCount) {
            for (int i = 0; i < childCount; i++) {
                final View view = contentLayout.getChildAt(i);
                final ChristmasGift.GiftDto giftDto = christmasGift.getGiftInfoList().get(i);
                ImageView giftIv = view.findViewById(R.id.christmas_item_gift_iv);
                TextView giftNumTv = view.findViewById(R.id.christmas_item_num_tv);
                final View giftSendIv = view.findViewById(R.id.christmas_item_send_tv);

                // Anchors get no send button; everyone else does.
                giftSendIv.setVisibility(Tools.isAnchor() ? View.GONE : View.VISIBLE);
                // Progress label, e.g. num 2 and aimNum 5 show "2/5".
                giftNumTv.setText(giftDto.getNum() + "/" + giftDto.getAimNum());
                RequestOptions options = new RequestOptions().placeholder(R.mipmap.task_daily_default);
                Glide.with(App.mContext).load(giftDto.getGiftDto().getUrl()).apply(options).into(giftIv);
                // The gift image is highlighted and clickable only for an anchor whose receiveFlg
                // is true; otherwise it stays disabled and the claim listener below never fires.
                giftIv.setSelected(Tools.isAnchor() && giftDto.isReceiveFlg());
                giftIv.setEnabled(Tools.isAnchor() && giftDto.isReceiveFlg());

                // A new badge showing cornerNum is attached to the slot view each time the slot is
                // bound.
                BadgeView badgeView = new BadgeView(App.mContext);
                badgeView.setBadgeGravity(Gravity.RIGHT);
                badgeView.setTargetView(view);
                badgeView.setId(R.id.christmas_item_gift_iv);
                badgeView.setTextValue(String.valueOf(giftDto.getCornerNum()));

                // 领取礼物
                giftIv.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View view) {
                        GiftInfo giftInfo = giftDto.getGiftDto();

                        clickChristmasEventPageInteractive("Click_reward_received");

                        mPresenter.masonryReceive(giftInfo.getCode(), true);
                    }
                });

                // 赠送礼物
                giftSendIv.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        GiftInfo giftInfo = giftDto.getGiftDto();
                        // The request carries the entry type, gift code, receiver and channel as
                        // JSON; the GiftInfo goes along so the callback can build the peer
                        // message.
                        GiftGive giftGive = new GiftGive(type, giftInfo.getCode(), userId, channelId);
                        String string = new Gson().toJson(giftGive);

                        mPresenter.giftGive(string, giftInfo, true);

                        clickChristmasEventPageInteractive("Click_gift_sent");
                    }
                });
            }
        }
    }

    /**
     * 倒计时刷新
     *
     * @param second 秒
     */
    private void initCountdownTime(long second) {
        // Seconds become milliseconds, e.g. 3600 s gives 3,600,000 ms, ticking once a second.
        final long millisInFeature = second * 1000;
        // Cancels any earlier timer so two timers never write into timeTv.
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(millisInFeature, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors, so 89,600 ms remaining shows as 89 seconds.
                long time = millisUntilFinished / 1000;
                timeTv.setText(Tools.formatDateTime(time));
            }

            @Override
            public void onFinish() {
                UIHelper.log("圣诞礼包倒计时已结束!");
            }
        };

        countDownTimer.start();
    }

    @Override
    public void onDestroyView() {
        // Stops the ticks so they no longer update a view that has been destroyed.
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
        super.onDestroyView();
    }

    /**
     * 圣诞节礼包实体
     */
    static class ChristmasGift {
        private long countdownTime;
        private List<GiftDto> giftInfoList;

        public long getCountdownTime() {
            return countdownTime;
        }

        public void setCountdownTime(long countdownTime) {
            this.countdownTime = countdownTime;
        }

        public List<GiftDto> getGiftInfoList() {
            return giftInfoList;
        }

        public void setGiftInfoList(List<GiftDto> giftInfoList) {
            this.giftInfoList = giftInfoList;
        }

        /**
         * One slot: current and target counts for the "num/aimNum" label, the gift to show and
         * send, the badge number, and the flag that enables the claim tap for anchors.
         */
        class GiftDto {
            private int aimNum;                       // 目标数量
            private GiftInfo giftDto;                 // 礼物实体
            private int cornerNum;                    // 角标数
            private int num;                          // 当前数量
            private boolean receiveFlg;               // 是否领取

            public int getAimNum() {
                return aimNum;
            }

            public void setAimNum(int aimNum) {
                this.aimNum = aimNum;
            }

            public GiftInfo getGiftDto() {
                return giftDto;
            }

            public void setGiftDto(GiftInfo giftDto) {
                this.giftDto = giftDto;
            }

            public int getCornerNum() {
                return cornerNum;
            }

            public void setCornerNum(int cornerNum) {
                this.cornerNum = cornerNum;
            }

            public int getNum() {
                return num;
            }

            public void setNum(int num) {
                this.num = num;
            }

            public boolean isReceiveFlg() {
                return receiveFlg;
            }

            public void setReceiveFlg(boolean receiveFlg) {
                this.receiveFlg = receiveFlg;
            }
        }
    }
}
