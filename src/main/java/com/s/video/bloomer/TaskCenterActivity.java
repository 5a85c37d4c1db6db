/*
 * Builds a task-center screen that asks the presenter for the task wall and, when the reply
 * arrives, appends a seven-day sign-in section and a free-task list to one content container.
 * Every server reply comes back through findDataCallBack, which dispatches on the result tag and
 * finds the affected row again by a string tag built from the task's event type. Rewarded-video
 * tasks share state between the task list, the ad listener and a countdown timer. adsTaskInfo
 * records which task was last acted on, and persisted keys hold the last ad show time and whether
 * a watched ad is waiting to be claimed. The ad listener is registered in initListener and removed
 * in onDestroy.
 */
package com.s.video.bloomer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitavio.sdk.utils.model.Scene;
import com.mitavio.sdk.video.RewardedVideoAd;
import com.mitavio.sdk.video.RewardedVideoListener;
import com.s.video.entity.ActivitySignInfo;
import com.s.video.entity.AppActiveInfo;
import com.s.video.entity.DaySignInfo;
import com.s.video.entity.ReceivedTask;
import com.s.video.entity.SignAwardsInfo;
import com.s.video.entity.SignResultInfo;
import com.s.video.entity.TaskWallInfo;
import com.s.video.library.activity.BaseMvpActivity;
import com.s.video.library.application.App;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.EducationalInfo;
import com.s.video.library.entity.Result;
import com.s.video.library.entity.UserDetailInfo;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;
import com.s.video.presenter.MainPresenter;
import com.s.video.utils.Tools;
import com.s.video.view.GiftTaskDialog;
import com.s.video.view.TaskSuccessDialog;
import com.zyyoona7.popup.EasyPopup;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own presenter view: MainPresenter requests end up in findDataCallBack, with obj
 * carrying what the request was made for.
 */
public class TaskCenterActivity extends BaseMvpActivity<IBaseView, com.s.video.presenter.MainPresenter> implements IBaseView {
    /**
     * Container that both sections are appended to; later callbacks search it by id or tag to
     * update rows in place.
     */
    private ViewGroup contentVg;
    /**
     * Entry row that opens HighLevelTaskActivity; initAnchorVies hides it for anchors.
     */
    private View highTaskView;
    /**
     * Last parsed task wall; when a countdown finishes, the code scans its task list to pick the
     * ad task again.
     */
    private AppActiveInfo appActiveInfo;
    /**
     * Set when a share, ad or ad-claim button is pressed; the doneAdTask and shareApp replies read
     * its event type to find their row, so it must be set before those replies arrive.
     */
    private TaskWallInfo adsTaskInfo; //点击播广告任务项
    /**
     * Holds only the most recently started countdown; onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * 1000 * 60 * 3 = 180000 ms; getAdsReadyTime and downTimeVideoAd both measure the ad cooldown
     * against this value.
     */
    private long downTime = 1000l * 60 * 3;   //广告播放默认3分钟cd

    /**
     * Sets the layout whose ids initViews and the section builders look up.
     */
    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_task_center);
        return true;
    }

    @Override
    protected void initViews() {
        // The coin label shows the cached user detail as it is now; this screen does not refresh
        // it after a claim.
        UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
        contentVg = super.findViewById(R.id.activity_tas_center_content_layout);
        highTaskView = super.findViewById(R.id.activity_task_center_high_view);
        TextView titleTv = super.findViewById(R.id.header_layout_content_tv);
        TextView coinsCountTv = super.findViewById(R.id.header_layout_right_tv);
        coinsCountTv.setText(String.valueOf(userDetailInfo.getAttachInfo().getCoins()));
        // The reply arrives in findDataCallBack under the "findTaskWall" tag and builds both
        // sections, which is why contentVg is assigned above first.
        mPresenter.findTaskWall(true);
        //主播端任务处理
        initAnchorVies(titleTv);
    }

    /**
     * For anchors this hides the viewing-task entry and retitles the header; user type 4 gets one
     * title string and every other anchor type gets the other.
     */
    private void initAnchorVies(TextView titleTv) {
        //主播端不需要观影
        if (Tools.isAnchor()) {
            highTaskView.setVisibility(View.GONE);
            titleTv.setText(AppUserManager.Instance().getUserType() == 4 ? R.string.lab_extra_diamond_task : R.string.lab_party_diamonds_task);
        }
    }


    @Override
    protected void initListener() {
        // onDelayClick handles the ids of both views that receive this listener type: this row and
        // the description icons in initFreeTask.
        highTaskView.setOnClickListener(new ClickListener());
        // The listener is handed to a static setter, so onDestroy removes it again; its close
        // callback is what moves an ad task into the claimable state.
        RewardedVideoAd.setAdListener(rewardedVideoListener);
    }

    /**
     * Dispatches on view id: the high-level row opens its activity with an entrance marker, and a
     * description icon shows a focusable popup holding the text that initFreeTask stored in the
     * icon's tag.
     */
    @Override
    protected void onDelayClick(View v) {
        int i = v.getId();
        if (i == R.id.activity_task_center_high_view) {
            Intent intent = new Intent(this, HighLevelTaskActivity.class);
            intent.putExtra("entrance", "task_center");
            super.startActivity(intent);
        } else if (i == R.id.task_child_item_desc_iv) {
            EasyPopup easyPopup = EasyPopup.create()
                    .setContentView(this, R.layout.task_desc_item)
                    .setFocusAndOutsideEnable(true)
                    .apply();
            TextView titleTv = easyPopup.findViewById(R.id.task_desc_item_tv);
            titleTv.setText((String) v.getTag());
            easyPopup.showAtAnchorView(v, 1, 0, 0, 0);
        }
    }

    /**
     * Formats the reward amount with the diamonds string when the user state is 4 or 5, and with
     * the coins string otherwise.
     */
    private String getToastMsg(String obj){
        //判断当前状态相应奖励是金币还是钻石
        BaseUserInfo baseUserInfo = AppUserManager.Instance().getUserDetailInfo().getUserInfo();
        boolean isRole = baseUserInfo.getState() == 4 || baseUserInfo.getState() == 5;
        return UIHelper.getString(isRole ? R.string.lab_ss_diamonds : R.string.lab_ss_coins, obj);
    }

    /**
     * A reply counts as successful only when isSuccess is true and the code is 200; anything else
     * shows the generic network-failure toast. The remaining work is chosen by the request tag.
     */
    @Override
    public void findDataCallBack(Result result, Object obj) {
        if (result.isSuccess() && result.getCode() == 200) {
            if ("findTaskWall".equals(result.getTag())) {
                Gson gson = new Gson();
                // Sections are appended in this order, so the sign-in section sits above the free
                // tasks.
                appActiveInfo = gson.fromJson(result.getData(), AppActiveInfo.class);
                initSevenSign(appActiveInfo.getSignInfo());
                initFreeTask(appActiveInfo.getTaskWallInfo());
            } else if ("findSign".equals(result.getTag())) {
                // An empty payload is treated as a failure even though the code was 200.
                if (!StringUtils.isEmpty(result.getData())) {
                    SignResultInfo signResultInfo = new Gson().fromJson(result.getData(), SignResultInfo.class);
                    // Only one day can be signed per visit, so after a successful sign the shared
                    // confirm button is disabled.
                    Button confirmBt = contentVg.findViewById(R.id.seven_sign_item_confirm_bt);
                    DaySignInfo daySignInfo = (DaySignInfo) obj;
                    // The server's new flag is copied into the day object, and initDaySign
                    // re-renders that day's cell. It reuses the existing pending marker found by
                    // tag instead of adding another.
                    daySignInfo.setSignFlag(signResultInfo.getSignFlag());
                    initDaySign(daySignInfo);
                    confirmBt.setEnabled(false);
                    // Reward type 1 logs the check-in event and shows the success dialog with the
                    // coin amount. Reward type 2 with flag 4 first copies the returned signDailyId
                    // into the awards info, then opens the gift dialog. Flag 4 is the same value
                    // that initDaySign uses to show the pending marker and enable the gift icon.
                    if (daySignInfo.getRewardsType() == 1) {
                        clickCheckinPageEvent("click_checkin", daySignInfo.getDay());
                        ReceivedTask receivedTask = new ReceivedTask(daySignInfo.getCoins(), 1);
                        TaskSuccessDialog taskSuccessDialog = new TaskSuccessDialog();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("receivedTask", receivedTask);
                        taskSuccessDialog.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = super.getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.add(taskSuccessDialog, "taskSuccessDialog");
                        // commitAllowingStateLoss lets the dialog be added even after the activity
                        // state was saved, where a plain commit would throw; the dialog may then
                        // be lost on restore.
                        fragmentTransaction.commitAllowingStateLoss();
                    } else if (daySignInfo.getRewardsType() == 2 && daySignInfo.getSignFlag() == 4) {
                        daySignInfo.getAwardsInfo().setSignDailyId(signResultInfo.getSignDailyId());
                        showGiftTaskDialog(daySignInfo);
                    }
                } else {
                    UIHelper.showToast(result, R.string.network_request_failed);
                }
            } else if ("getTaskCoins".equals(result.getTag())) {
                // obj is the event type passed to getTaskCoins; a non-numeric value would throw
                // NumberFormatException here.
                int eventType = Integer.parseInt(obj.toString());
                //领取金币
                UIHelper.showToast(getToastMsg(result.getData()));
                // The row is found by the tag set in initFreeTask, e.g. event type 3 gives
                // "confirm_eventType_3"; it is then marked done with a check.
                Button confirmBt = contentVg.findViewWithTag("confirm_eventType_" + eventType);
                confirmBt.setBackgroundResource(R.drawable.android_theme_sign_ripple_circle_style1);
                confirmBt.setEnabled(false);
                confirmBt.setText("√");
            } else if ("doneAdTask".equals(result.getTag())) {
                // The payload is the new completion count. For example, with completeNum 2 and
                // aimsNum 5 the title becomes "title (2/5)" and, because 2 < 5, the button enters
                // a fresh cooldown.
                int completeNum = Integer.parseInt(result.getData());
                UIHelper.showToast(getToastMsg(String.valueOf(adsTaskInfo.getCoins())));
                // Recording now as the last show time and clearing receivedAds restarts the
                // 3-minute cooldown, and it stops the next initFreeTask from offering another
                // claim.
                Tools.updateDataSp(Tools.getCacheKey("lastAdsShowTime"), String.valueOf(System.currentTimeMillis()));
                Tools.updateDataSp(Tools.getCacheKey("receivedAds"), "false");
                TextView titleTv = contentVg.findViewWithTag("title_eventType_" + adsTaskInfo.getEventType());
                Button confirmBt = contentVg.findViewWithTag("confirm_eventType_" + adsTaskInfo.getEventType());
                titleTv.setText(adsTaskInfo.getTitle() + " (" + completeNum + "/" + adsTaskInfo.getAimsNum() + ")");
                if (completeNum >= adsTaskInfo.getAimsNum()) {
                    confirmBt.setEnabled(false);
                    confirmBt.setText("√");
                } else {
                    // Right after the write above, readTime is a few milliseconds, so the
                    // countdown runs for almost the full 180000 ms.
                    long readTime = getAdsReadyTime();
                    if (readTime != 0) {
                        confirmBt.setEnabled(false);
                        downTimeVideoAd(readTime, confirmBt, adsTaskInfo.getCoins());
                    }
                }
            } else if ("shareApp".equals(result.getTag())){
                // Zeroing shareCoins and saving the user detail keeps onActivityResult from
                // requesting the share reward again.
                UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
                userDetailInfo.getAttachInfo().setShareCoins(0);
                UIHelper.showToast(R.string.lab_success);
                AppUserManager.Instance().setUserDetailInfo(userDetailInfo);
                // The row is located through adsTaskInfo, which the share button set before
                // opening the chooser; a share task is shown as a fixed 1/1.
                TextView titleTv = contentVg.findViewWithTag("title_eventType_" + adsTaskInfo.getEventType());
                Button confirmBt = contentVg.findViewWithTag("confirm_eventType_" + adsTaskInfo.getEventType());
                titleTv.setText(adsTaskInfo.getTitle() + " (1/1)");
                confirmBt.setEnabled(false);
                confirmBt.setText("√");
            }
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    /**
     * Inflates one free-task section and adds one row per task. The button state is chosen in
     * priority order: already done, share (type 5), progress reached and waiting for a claim, ad
     * tasks (types 1 and 10), upload (type 12), then any other type.
     */
    private void initFreeTask(List<TaskWallInfo> taskWallInfo) {
        if (taskWallInfo == null || taskWallInfo.size() == 0) {
            return;
        }
        // Inflated with a null root; the parent supplies layout params when the view is added.
        View freeTaskView = LayoutInflater.from(App.mContext).inflate(R.layout.free_task_item, null);
        ViewGroup contentLayout = freeTaskView.findViewById(R.id.free_task_item_content_layout);
        //是否主播标识;
        boolean isAnchorFlag = AppUserManager.Instance().getUserDetailInfo().getUserInfo().getState() == 4;
        contentVg.addView(freeTaskView);
        for (TaskWallInfo wallInfo : taskWallInfo) {
            View taskChildItemView = LayoutInflater.from(App.mContext).inflate(R.layout.task_child_item, null);
            TextView contentTv = taskChildItemView.findViewById(R.id.task_child_item_content_tv);
            Button confirmBt = taskChildItemView.findViewById(R.id.task_child_item_confirm_bt);
            TextView titleTv = taskChildItemView.findViewById(R.id.task_child_item_title_tv);
            ImageView iconIv = taskChildItemView.findViewById(R.id.task_child_item_icon_iv);
            ImageView taskItemDreScIv = taskChildItemView.findViewById(R.id.task_child_item_desc_iv);
            // The icon is hidden when there is no description, and its tag carries the text that
            // the onDelayClick popup shows.
            taskItemDreScIv.setVisibility(StringUtils.isEmpty(wallInfo.getDescription()) ? View.GONE : View.VISIBLE);
            taskItemDreScIv.setOnClickListener(new ClickListener());
            taskItemDreScIv.setTag(wallInfo.getDescription());
            if (isAnchorFlag) {
                contentTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.anchor_task_diamond, 0, 0, 0);
                contentTv.setTextColor(Color.parseColor("#F7B500"));
            }
            // The icon resource is looked up by a name built from the event type, e.g. type 5
            // gives "task_freetask_5".
            int eventIconId = Tools.getResourceMipmapIDByName("task_freetask_" + wallInfo.getEventType());
            // These tags are how later callbacks find a row. If two tasks share an event type,
            // findViewWithTag returns the first matching view.
            confirmBt.setTag("confirm_eventType_" + wallInfo.getEventType());
            titleTv.setTag("title_eventType_" + wallInfo.getEventType());
            if (wallInfo.isNumShowFLag()) {
                titleTv.setText(wallInfo.getTitle() + " (" + wallInfo.getCompleteNum() + "/" + wallInfo.getAimsNum() + ")");
            } else {
                titleTv.setText(wallInfo.getTitle());
            }
            if (wallInfo.isStatus()) {
                confirmBt.setEnabled(false);
                confirmBt.setText("√");
            } else if (wallInfo.getEventType() == 5) { //分享
                confirmBt.setText(R.string.lab_share);
                confirmBt.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View paramView) {
                        // Remembered so the shareApp reply can find this row.
                        adsTaskInfo = wallInfo;
                        Intent textIntent = new Intent();
                        textIntent.setAction(Intent.ACTION_SEND);
                        textIntent.setType("text/plain");
                        textIntent.putExtra("android.intent.extra.TEXT","Bloomer is your video partner，Try it.--> https://share.example/invite");
                        Intent chooser = Intent.createChooser(textIntent, UIHelper.getString(R.string.lab_share_coins));
                        // Request code 20010 is matched in onActivityResult to send the share
                        // reward request.
                        startActivityForResult(chooser, 20010);
                    }
                });
            } else if (wallInfo.getCompleteNum() >= wallInfo.getAimsNum()) {
                confirmBt.setBackgroundResource(R.drawable.android_theme_sign_ripple_circle_style);
                confirmBt.setText(R.string.lab_received);
                confirmBt.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View paramView) {
                        //领取奖励
                        mPresenter.getTaskCoins(wallInfo.getEventType(), true);
                    }
                });
            } else if (wallInfo.getEventType() == 1 || wallInfo.getEventType() == 10) {   //播放广告
                // A readTime of 0 means no cooldown is running. In that case receivedAds decides
                // between claiming an ad already watched and offering a new one.
                long readTime = getAdsReadyTime();
                if (readTime == 0) {
                    if (Tools.getBooleanData(Tools.getCacheKey("receivedAds"))){
                        confirmBt.setBackgroundResource(R.drawable.android_theme_sign_ripple_circle_style);
                        confirmBt.setText(R.string.lab_received);
                        confirmBt.setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            public void onNoDoubleClick(View paramView) {
                                adsTaskInfo = wallInfo;
                                // doneAdTask's reply reads adsTaskInfo, so the task is set before
                                // the request is sent.
                                mPresenter.doneAdTask(true);
                            }
                        });
                    } else {
                        if (isAnchorFlag){
                            confirmBt.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                            confirmBt.setText(R.string.lab_party_task_todo);
                        } else {
                            confirmBt.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.coinsprice_icon, 0, 0, 0);
                            confirmBt.setText("+" + wallInfo.getCoins());
                        }
                        confirmBt.setEnabled(true);
                        confirmBt.setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            public void onNoDoubleClick(View paramView) {
                                //播放广告
                                adsTaskInfo = wallInfo;
                                // showAd checks the cooldown and ad readiness again at click time,
                                // because the button can stay enabled while that state changes.
                                showAd();
                            }
                        });
                    }
                } else {
                    // A cooldown is still running: the button stays disabled and shows the
                    // remaining time until onFinish re-enables it.
                    confirmBt.setEnabled(false);
                    downTimeVideoAd(readTime, confirmBt, wallInfo.getCoins());
                }

            } else if (wallInfo.getEventType() == 12){
                // Only anchors get a handler for type 12; for other users the button keeps its
                // layout defaults and has no click listener.
                if (isAnchorFlag){
                    confirmBt.setText(R.string.lab_party_task_todo);
                    confirmBt.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    confirmBt.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View paramView) {
                            //前往上传
                            List<EducationalInfo> educationInfoList = AppUserManager.Instance().getUserDetailInfo().getAttachInfo().getEducationInfoList();
                            if (educationInfoList != null){
                                Type type = new TypeToken<List<String>>() {
                                }.getType();
                                // The "[]" default makes the parse give an empty list when nothing
                                // has been cached.
                                String allPathJson = Tools.getDataParam(Tools.getCacheKey("cacheVideoPlayKey"), "[]");
                                List<String> allPathList = new Gson().fromJson(allPathJson, type);
                                for (EducationalInfo educationInfo : educationInfoList){
                                    //获取代理url
                                    String proxyUrl = App.getProxy(App.mContext).getProxyUrl(educationInfo.getVideoUrl());
                                    //跳过已播放过的视频
                                    if (!allPathList.contains(Tools.md5(proxyUrl))){
                                        Intent  intent = new Intent(App.mContext, VideoPlayActivity.class);
                                        intent.putExtra("isUpload", true);
                                        intent.putExtra("videoUri", proxyUrl);
                                        startActivity(intent);
                                        finish();
                                        break;
                                    }
                                }
                            }
                        }
                    });
                }
            } else {
                if (isAnchorFlag){
                    confirmBt.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    confirmBt.setText(R.string.lab_party_task_todo);
                } else {
                    confirmBt.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.coinsprice_icon, 0, 0, 0);
                    confirmBt.setText("+" + wallInfo.getCoins());
                }
                confirmBt.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View paramView) {
                        // Type 2 opens the play-coins screen. Every other type opens
                        // ActiveUserNewActivity for user type 4 or DiscoverNewActivity otherwise.
                        // FLAG_ACTIVITY_NEW_TASK is required because that start goes through the
                        // application context.
                        if (wallInfo.getEventType() == 2) {
                            Bundle bundle = new Bundle();
                            bundle.putString("entrance", "other");
                            Tools.startPlayCoinsActivity(bundle);
                            finish();
                        } else {
                            Class<?> nextClass = AppUserManager.Instance().getUserType() == 4 ? ActiveUserNewActivity.class : DiscoverNewActivity.class;
                            Intent intent = new Intent(App.mContext, nextClass);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            App.mContext.startActivity(intent);
                            finish();
                        }
                    }
                });
            }
            // Content text and icon are applied after the branch, so every task type gets them.
            contentTv.setText(wallInfo.getContent());
            contentLayout.addView(taskChildItemView);
            iconIv.setImageResource(eventIconId);
        }
    }


    /**
     * Any return from the share chooser triggers shareApp while share coins are still pending;
     * once that reply zeroes shareCoins, later returns do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 20010 && AppUserManager.Instance().getUserDetailInfo().getAttachInfo().getShareCoins() > 0){
            //发送分享消息
            mPresenter.shareApp(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * An ad is shown only when the cooldown is over, the "getcoins" scene is not capped and an ad
     * is ready; otherwise the user gets the not-available toast.
     */
    private void showAd() {
        if (getAdsReadyTime() == 0 && !RewardedVideoAd.isSceneCapped("getcoins") && RewardedVideoAd.isReady()) {
            RewardedVideoAd.showAd("getcoins");
        } else {
            //广告未准备好
            UIHelper.showToast(R.string.lab_videoad_not_available);
        }
    }


    /**
     * Most callbacks only log; the close callback marks an ad as watched and turns the task row
     * into a claim button.
     */
    private RewardedVideoListener rewardedVideoListener = new RewardedVideoListener() {
        // Time of the last accepted close, used to drop repeated close callbacks.
        private volatile long  lastCloseTime = 0l;

        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
            UIHelper.log("onRewardedVideoAvailabilityChanged=广告是否可用:" + available);
        }

        @Override
        public void onRewardedVideoAdShowed(Scene scene) {
            UIHelper.log("onRewardedVideoAdShowed!");
        }

        @Override
        public void onRewardedVideoAdShowFailed(Scene scene, com.mitavio.sdk.utils.error.Error error) {
            UIHelper.log("onRewardedVideoAdShowFailed!");
        }

        @Override
        public void onRewardedVideoAdClicked(Scene scene) {
            UIHelper.log("onRewardedVideoAdClicked!");
        }

        @Override
        public void onRewardedVideoAdClosed(Scene scene) {
           // Locks on this listener so that concurrent close callbacks cannot both pass the 120000
           // ms check. For example, closes at t and t + 30 s leave only the first one handled.
           synchronized (this){
               //2分钟内重复的关闭回调忽略
               long currentTime = System.currentTimeMillis();
               if (currentTime - lastCloseTime < 120000){
                   return;
               }
               lastCloseTime = currentTime;
               UIHelper.log("onRewardedVideoAdClosed=广告关闭");
               // Persisted before the view checks, so even without a live row the next
               // initFreeTask shows the claim button for the watched ad.
               Tools.updateDataSp(Tools.getCacheKey("receivedAds"), "true");
               if (contentVg == null || adsTaskInfo == null) {
                   return;
               }
               // Turns the row of the current adsTaskInfo into a claim button; its doneAdTask
               // reply reads adsTaskInfo again to update the same row.
               Button confirmBt = contentVg.findViewWithTag("confirm_eventType_" + adsTaskInfo.getEventType());
               confirmBt.setBackgroundResource(R.drawable.android_theme_sign_ripple_circle_style);
               confirmBt.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
               confirmBt.setText(R.string.lab_received);
               confirmBt.setOnClickListener(new NoDoubleClickListener() {
                   @Override
                   public void onNoDoubleClick(View paramView) {
                       mPresenter.doneAdTask(true);
                   }
               });
           }
        }

        @Override
        public void onRewardedVideoAdStarted(Scene scene) {
            UIHelper.log("onRewardedVideoAdStarted=广告开始!");
        }

        @Override
        public void onRewardedVideoAdEnded(Scene scene) {
            UIHelper.log("onRewardedVideoAdEnded=广告结束");
        }

        @Override
        public void onRewardedVideoAdRewarded(Scene scene) {
            UIHelper.log("onRewardedVideoAdRewarded=广告播放完成");
        }
    };


    /**
     * Counts down the rest of the cooldown, e.g. readTime 60000 gives 180000 - 60000 = 120000 ms,
     * ticking once a second; on finish the button offers the ad again.
     */
    private void downTimeVideoAd(long readTime, Button confirmBt, int coins){
        long downTimes = downTime -readTime;
        countDownTimer = new CountDownTimer(downTimes, 1000){

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 119999 ms shows as 119 seconds.
                long timeSecond = millisUntilFinished / 1000;
                confirmBt.setText(Tools.formatDateTime(timeSecond));
            }

            @Override
            public void onFinish() {
                //解锁观看视频
                confirmBt.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.coinsprice_icon, 0, 0, 0);
                confirmBt.setBackgroundResource(R.drawable.android_theme_sign_ripple_circle_style1);
                confirmBt.setText("+" + coins);
                confirmBt.setEnabled(true);
                confirmBt.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View paramView) {
                        //播放广告
                        for (TaskWallInfo info : appActiveInfo.getTaskWallInfo()) {
                            if (("confirm_eventType_" + info.getEventType()).equals(confirmBt.getTag())) {
                                adsTaskInfo = info;
                            }
                        }
                        showAd();
                    }
                });
            }
        };
       countDownTimer.start();
    }

    @Override
    public void onDestroy() {
        // Cancelling stops the latest timer from updating the views of a destroyed activity.
        super.onDestroy();
        if (countDownTimer != null){
            countDownTimer.cancel();
        }
        // Paired with the static registration in initListener.
        RewardedVideoAd.removeAdListener(rewardedVideoListener);
    }

    /**
     * Renders one day cell in the sign-in section. The cell id comes from a name, e.g. day 3 gives
     * "seven_sign_item_day3_layout", and is looked up in contentVg, so the section must already be
     * added. Calling it again for the same day updates the cell in place.
     */
    private void initDaySign(final DaySignInfo daySignInfo) {
        int dayTodoId = Tools.getResourceIdIDByName("seven_sign_item_day" + daySignInfo.getDay() + "_layout");
        ViewGroup signInDateAllVg = contentVg.findViewById(R.id.seven_sign_item_all_day_layout);
        View dayView = contentVg.findViewById(dayTodoId);
        dayView.setTag("user_sign_in_" + daySignInfo.getDay());
        View okLayout = dayView.findViewById(R.id.every_day_task_item_ok_layout);
        TextView descTv = dayView.findViewById(R.id.every_day_task_item_desc_tv);
        ImageView iconIv = dayView.findViewById(R.id.every_day_task_item_icon_iv);
        TextView dayTv = dayView.findViewById(R.id.every_day_task_item_title_tv);
        // The check overlay shows only when the sign flag is 1.
        okLayout.setVisibility(daySignInfo.getSignFlag() == 1 ? View.VISIBLE : View.GONE);
        dayTv.setText(UIHelper.getString(R.string.lab_day, daySignInfo.getDay()));
        // Day 7 always shows the super-gift label and icon, whatever its reward type.
        if (daySignInfo.getDay() == 7) {
            descTv.setText(R.string.lab_super_gifts);
            iconIv.setImageResource(R.mipmap.icon_task_super);
        } else {
            //如果是金币任务
            if (daySignInfo.getRewardsType() == 1) {
                descTv.setText("+" + daySignInfo.getCoins());
                if (iconIv != null) iconIv.setImageResource(R.mipmap.profiledetail_coins);
            } else if (daySignInfo.getRewardsType() == 2) { //奖励类型
                SignAwardsInfo awardsInfo = daySignInfo.getAwardsInfo();
                if (awardsInfo != null) {
                    // A product id shows only the gift icon and leaves the description as it was.
                    // Without one, VIP days are checked before SVIP days, and the first positive
                    // count sets the text.
                    if (!StringUtils.isEmpty(awardsInfo.getProductId())) {
                        if (iconIv != null) iconIv.setImageResource(R.mipmap.icon_task_gift);
                    } else {
                        if (awardsInfo.getVipDays() > 0) { //会员天数
                            descTv.setText(UIHelper.getString(R.string.lab_sign_days_vip, awardsInfo.getVipDays()));
                            if (iconIv != null) iconIv.setImageResource(R.mipmap.icon_task_vip);
                        } else if (awardsInfo.getSvipDays() > 0) { //高会员天数
                            descTv.setText(UIHelper.getString(R.string.lab_sign_days_svip, awardsInfo.getSvipDays()));
                            if (iconIv != null) iconIv.setImageResource(R.mipmap.icon_task_svip);
                        }
                    }
                }
            }
        }
        //找到当天的全局渲染区域;
        View todoView = signInDateAllVg.findViewWithTag("pending_sign_in_" + daySignInfo.getDay());
        if (todoView == null) {
            todoView = LayoutInflater.from(App.mContext).inflate(R.layout.sign_pending_item, null);
            todoView.setTag("pending_sign_in_" + daySignInfo.getDay());
            signInDateAllVg.addView(todoView);
            // The cast relies on addView having produced ConstraintLayout params, so the all-day
            // container must be a ConstraintLayout.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) todoView.getLayoutParams();
            layoutParams.circleConstraint = dayTodoId;
            layoutParams.circleAngle = 0f;
            layoutParams.circleRadius = UIHelper.getDimensionPixelOffset(R.dimen.item_50);
            todoView.setLayoutParams(layoutParams);
        }
        todoView.setVisibility(daySignInfo.getSignFlag() == 4 ? View.VISIBLE : View.GONE);
        // The gift icon is clickable only for reward type 2 with flag 4; a disabled view does not
        // deliver the click set below.
        iconIv.setEnabled(daySignInfo.getRewardsType() == 2 && daySignInfo.getSignFlag() == 4);
        iconIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGiftTaskDialog(daySignInfo);
            }
        });
    }

    /**
     * Opens a non-cancelable gift dialog for the day, with signing turned off and direct close
     * allowed. The dialog calls back with a day object that initDaySign re-renders.
     */
    private void showGiftTaskDialog(DaySignInfo daySignInfo) {
        GiftTaskDialog giftTaskDialog = new GiftTaskDialog();
        giftTaskDialog.setOnClickListener(new GiftTaskDialog.OnClickListener() {
            @Override
            public void onClick(DaySignInfo daySignInfo) {
                initDaySign(daySignInfo);
            }
        });
        Bundle bundle = new Bundle();
        bundle.putBoolean("signFlag", false); //默认不签到;
        bundle.putBoolean("directCloseFlag", true);
        bundle.putSerializable("daySignInfo", daySignInfo);
        giftTaskDialog.setArguments(bundle);
        giftTaskDialog.setCancelable(false);
        FragmentTransaction fragmentTransaction = super.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(giftTaskDialog, "giftTaskDialog");
        fragmentTransaction.commitAllowingStateLoss();
    }


    /**
     * Adds the sign-in section, renders each day, and binds the confirm button to the first day
     * whose flag is 2. For example, flags 1, 1, 2, 2 target day 3. With no such day the button is
     * disabled.
     */
    private void initSevenSign(ActivitySignInfo signInfo) {
        if (signInfo == null) {
            return;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(App.mContext);
        View signView = layoutInflater.inflate(R.layout.seven_sign_item, null);
        // Added before the loop because initDaySign looks up each day cell inside contentVg.
        contentVg.addView(signView);
        DaySignInfo signInDayInfo = null;
        // Only a null signInfo is guarded; a null day list would throw in the loop below.
        List<DaySignInfo> daySignInfos = signInfo.getDaySignInfoList();
        for (DaySignInfo daySignInfo : daySignInfos) {
            initDaySign(daySignInfo);
            if (signInDayInfo == null && daySignInfo.getSignFlag() == 2) { //找到第一个待签到的日期;
                signInDayInfo = daySignInfo;
            }
        }
        Button confirmBt = signView.findViewById(R.id.seven_sign_item_confirm_bt);
        confirmBt.setEnabled(signInDayInfo != null);
        final DaySignInfo finalSignInDayInfo = signInDayInfo;
        confirmBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The day object is passed through the request and comes back as obj in the
                // "findSign" branch.
                mPresenter.findSign(finalSignInDayInfo);
            }
        });
    }

    @Override
    public com.s.video.presenter.MainPresenter createPresenter() {
        return new MainPresenter();
    }


    /**
     * Returns the milliseconds since the last ad only while that time is in the open range (0,
     * 180000); otherwise it returns 0. For example, 45000 ms ago gives 45000, 200000 ms ago gives
     * 0, and a last time in the future (negative difference) also gives 0.
     */
    private long getAdsReadyTime(){
        long lastAdsShowTime = Tools.getLongData(Tools.getCacheKey("lastAdsShowTime"));
        long adTime = System.currentTimeMillis() - lastAdsShowTime;
        if (adTime > 0 && adTime < downTime) {  //默认3分钟后才能播放广告
            return adTime;
        } else {
            return 0l;
        }
    }


    /**
     * 签到页打点
     */
    private void clickCheckinPageEvent(String action, int day){
        // Sends the action and the sign-in day under the "checkin_page" event; the keys are passed
        // through exactly as spelled.
        Map<String, Object> map = new HashMap<>();
        map.put("action", action);
        map.put("chechin_day", day);
        Tools.statisticsEvent("checkin_page", map);
    }
}
