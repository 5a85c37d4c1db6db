/*
 * Shows an anchor's weekly check-in rewards and task list, both loaded through MainPresenter.
 * initViews requests findAnchorTask, and findDataCallBack tells the replies apart by result tag.
 * For findAnchorTask it fills the week strip and the task list and reveals the scroll view; for
 * findAnchorTaskReceice it opens a reward dialog whose confirm marks today as claimed. The
 * confirmBt field links the two steps: initWeekContent sets its state, click handler and tag
 * (today's check mark), and the dialog callback later reads them. A header button opens the rules
 * dialog.
 */
package com.s.video.bloomer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.s.video.entity.AnchorTaskInfo;
import com.s.video.library.activity.BaseMvpActivity;
import com.s.video.library.entity.Result;
import com.s.video.library.event.ActivityEvent;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.manager.EventBusManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.Tools;
import com.s.video.library.utils.UIHelper;
import com.s.video.presenter.MainPresenter;
import com.s.video.view.AnchorTaskReceiveDialog;
import com.s.video.view.AnchorTaskRulesDialog;

import java.util.List;

public class AnchorTaskCenterActivity extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView {

    private LinearLayout weekContentLayout;
    private LinearLayout taskListLayout;
    private Button confirmBt;
    private View rightView;
    private ScrollView scrollView;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_anchor_task_center);
        return true;
    }

    @Override
    protected void initViews() {
        weekContentLayout = super.findViewById(R.id.activity_anchor_task_center_week_content_layout);
        taskListLayout = super.findViewById(R.id.activity_anchor_task_center_list_layout);
        confirmBt = super.findViewById(R.id.activity_anchor_task_center_week_confirm_bt);
        scrollView = super.findViewById(R.id.activity_anchor_task_center_scroll_view);
        rightView = super.findViewById(R.id.header_layout_right_tv);

        // The content stays hidden until this request succeeds, because the scroll view is only
        // made visible in findDataCallBack.
        mPresenter.findAnchorTask(true);
    }

    @Override
    protected void initListener() {
        rightView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View view) {
        switch (view.getId()){
            case R.id.header_layout_right_tv:
                AnchorTaskRulesDialog rulesDialog = new AnchorTaskRulesDialog();
                FragmentManager fragmentManager = super.getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // commitNowAllowingStateLoss adds the dialog fragment synchronously and does not
                // throw if the activity state has already been saved.
                transaction.add(rulesDialog, "rulesDialog");
                transaction.commitNowAllowingStateLoss();
                break;
        }
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object methodName) {
        if(result.isSuccess() && result.getCode() == 200){
            // There are two independent checks keyed by tag, so a successful result with any other
            // tag does nothing.
            if("findAnchorTask".equals(result.getTag())){
                AnchorTaskInfo info = new Gson().fromJson(result.getData(), AnchorTaskInfo.class);
                initWeekContent(info.getDayInfoList());
                initTaskList(info.getTaskInfoList());
                scrollView.setVisibility(View.VISIBLE);
            }

            if("findAnchorTaskReceice".equals(result.getTag())){
                AnchorTaskReceiveDialog receiveDialog = new AnchorTaskReceiveDialog();
                receiveDialog.setOnClickListener(new AnchorTaskReceiveDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        confirmBt.setEnabled(false);
                        confirmBt.setText(R.string.lab_claimed);
                        // The tag is set only in initWeekContent's claimable branch, to today's
                        // success image. The null check covers the case where it was never set.
                        ImageView successIv = (ImageView) confirmBt.getTag();
                        if (successIv!=null){
                            successIv.setVisibility(View.VISIBLE);
                        }
                    }
                });
                receiveDialog.setCancelable(false);
                Bundle bundle = new Bundle();
                // For this reply methodName must hold the coin amount as a decimal string: "50"
                // becomes 50 in the "coins" argument, and any non-numeric text throws
                // NumberFormatException.
                bundle.putInt("coins", Integer.parseInt(methodName.toString()));
                receiveDialog.setArguments(bundle);
                FragmentManager fragmentManager = super.getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(receiveDialog, "taskReceiveDialog");
                transaction.commitNowAllowingStateLoss();
            }
        }else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    /**
     * Each day becomes an inflated item that shows "+masonry" and the day label, is selected when
     * it is the current day, and shows a check when receiveState is 1.
     */
    private void initWeekContent(List<AnchorTaskInfo.DayInfo> dayInfoList){
        for (int i = 0; i < dayInfoList.size(); i ++){
            AnchorTaskInfo.DayInfo dayInfo = dayInfoList.get(i);
            // The item is inflated with no parent, so its root layout params are dropped; they are
            // replaced after addView below.
            View contentView = LayoutInflater.from(this).inflate(R.layout.anchor_week_task_item, null);
            ImageView successIv = contentView.findViewById(R.id.anchor_week_task_item_success_iv);
            TextView coinsTv = contentView.findViewById(R.id.anchor_week_task_item_coins_tv);
            TextView dayTv = contentView.findViewById(R.id.anchor_week_task_item_day_tv);

            coinsTv.setText("+" + dayInfo.getMasonry());
            contentView.setSelected(dayInfo.isCurrentFlag());
            // Day 3 gets lab_day formatted with 3, while day 7 or above gets lab_bonus.
            dayTv.setText(dayInfo.getDay()>=7?UIHelper.getString(R.string.lab_bonus):UIHelper.getString(R.string.lab_day, dayInfo.getDay()));
            successIv.setVisibility(dayInfo.getReceiveState()==1?View.VISIBLE:View.GONE);

            // Only an item flagged as current touches confirmBt, so if several items are flagged
            // the last one wins. receiveState 1 shows the claimed label, 2 shows the
            // unfinished-task label, and any other value enables claiming.
            if(dayInfo.isCurrentFlag()){
                if(dayInfo.getReceiveState() == 1){
                    confirmBt.setEnabled(false);
                    confirmBt.setText(R.string.lab_claimed);
                }else if(dayInfo.getReceiveState() == 2){
                    confirmBt.setEnabled(false);
                    confirmBt.setText(R.string.lab_unfinished_daily_task);
                }else {
                    confirmBt.setEnabled(true);
                    confirmBt.setTag(successIv);
                    confirmBt.setText(R.string.lab_claim_your_reward);
                    int coins;
                    // The amount sent is the next day's masonry, or the current item's own value
                    // when it is last. With masonry values [10, 20, 30], current index 0 sends 20
                    // and current index 2 sends 30. dayInfo is reassigned here, but everything
                    // this item displays has already been set.
                    if(i+1 < dayInfoList.size()){
                        dayInfo = dayInfoList.get(i+1);
                        coins = dayInfo.getMasonry();
                    }else{
                        coins = dayInfo.getMasonry();
                    }
                    // The listener captures coins. Its reply comes back tagged
                    // findAnchorTaskReceice, and the reward dialog then uses that amount.
                    confirmBt.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            mPresenter.findAnchorTaskReceice(coins, true);
                        }
                    });
                }
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);

            weekContentLayout.addView(contentView);
            contentView.setLayoutParams(layoutParams);
        }
    }

    private void initTaskList(List<AnchorTaskInfo.TaskInfo> taskInfoList){
        for (AnchorTaskInfo.TaskInfo taskInfo : taskInfoList){
            // The icon is looked up by name, so eventType 3 gives the mipmap named
            // anchor_task_img3.
            final int imgRes = Tools.getResourceMipmapIDByName("anchor_task_img" + taskInfo.getEventType());
            View contentView = LayoutInflater.from(this).inflate(R.layout.anchor_task_list_item, null);
            TextView titleTv = contentView.findViewById(R.id.anchor_task_list_item_content_tv);
            // This local confirmBt shadows the field, so the row buttons never affect the weekly
            // claim button.
            Button confirmBt = contentView.findViewById(R.id.anchor_task_list_item_operate_bt);
            ImageView iconIv = contentView.findViewById(R.id.anchor_task_list_item_icon_iv);

            iconIv.setImageResource(imgRes);
            titleTv.setText(taskInfo.getDescription());
            // A task counts as finished only when completeNum equals aimsNum exactly; any other
            // count, lower or higher, leaves the to-do button enabled.
            if(taskInfo.getAimsNum() == taskInfo.getCompleteNum()){
                confirmBt.setText(R.string.lab_finished);
                confirmBt.setEnabled(false);
            }else {
                confirmBt.setEnabled(true);
                confirmBt.setText(R.string.lab_party_task_todo);
                confirmBt.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        String mainTag = MainActivity.class.getSimpleName();
                        // The to-do button does not open a screen itself; it posts an
                        // ActivityEvent carrying MainActivity's simple name on the event bus.
                        EventBusManager.Instance().post(new ActivityEvent(true , mainTag));
                    }
                });
            }

            taskListLayout.addView(contentView);
        }
    }
}
