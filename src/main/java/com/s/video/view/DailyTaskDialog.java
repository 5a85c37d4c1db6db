/*
 * Shows a dialog listing the daily reward tasks and lets the user claim the finished ones. After
 * the views are bound, the presenter is asked for the task data. Its answer comes back through
 * findDataCallBack, which fills in up to three fixed task rows. Pressing a claimable row's button
 * calls doneMotivationals, and a successful claim makes the dialog fetch the data again. The
 * header shows the current time converted to UTC wall-clock time.
 */
package com.s.video.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s.video.bloomer.R;
import com.s.video.entity.MotivationalInfo;
import com.s.video.entity.MotivationalTaskInfo;
import com.s.video.library.dialog.BaseMvpFragment;
import com.s.video.library.entity.Result;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.Tools;
import com.s.video.library.utils.UIHelper;
import com.s.video.presenter.MainPresenter;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DailyTaskDialog extends BaseMvpFragment<IBaseView, MainPresenter> implements IBaseView {
    private TextView textView,timeTv,titleVideoTv;
    private TextView diamondCompleteTv,diamondVideoTv;
    private TextView todayDiamondTv1,todaySubTitleTv1,todayTitleTv1;
    private TextView todayDiamondTv2,todaySubTitleTv2,todayTitleTv2;
    /**
     * The three operate buttons are reused on every refresh, so their text, enabled state, tag and
     * listener are all rewritten each time the data is bound.
     */
    private Button operateBt1,operateBt2,operateVideoBt;
    private View closeView;
    private View taskContentView1,taskContentView2,taskContentView3;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog is built, so that it applies to the
        // dialog window.
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_daily_task, container, false);
        // ColorDrawable(0) is fully transparent, so only the inflated layout's own background
        // shows around the content.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = super.getView();
        closeView = view.findViewById(R.id.dialog_daily_task_close_ib);
        textView = view.findViewById(R.id.dialog_daily_task_time_tv);
        timeTv = view.findViewById(R.id.dialog_daily_task_today_time_tv);
        operateBt1 = view.findViewById(R.id.dialog_daily_task_operate_bt1);
        operateBt2 = view.findViewById(R.id.dialog_daily_task_operate_bt2);
        todayTitleTv1 = view.findViewById(R.id.dialog_daily_task_today_title_tv1);
        todayTitleTv2 = view.findViewById(R.id.dialog_daily_task_today_title_tv2);
        operateVideoBt = view.findViewById(R.id.dialog_daily_task_operate_video_bt);
        taskContentView1 = view.findViewById(R.id.dialog_daily_task_content_group1);
        taskContentView2 = view.findViewById(R.id.dialog_daily_task_content_group2);
        taskContentView3 = view.findViewById(R.id.dialog_daily_task_content_group3);
        titleVideoTv = view.findViewById(R.id.dialog_daily_task_today_title_video_tv);
        todayDiamondTv1 = view.findViewById(R.id.dialog_daily_task_today_diamond_tv1);
        todayDiamondTv2 = view.findViewById(R.id.dialog_daily_task_today_diamond_tv2);
        todaySubTitleTv1 = view.findViewById(R.id.dialog_daily_task_today_sub_title_tv1);
        todaySubTitleTv2 = view.findViewById(R.id.dialog_daily_task_today_sub_title_tv2);
        diamondVideoTv = view.findViewById(R.id.dialog_daily_task_today_diamond_video_tv);
        diamondCompleteTv = view.findViewById(R.id.dialog_daily_task_today_diamond_complete_tv);

        // The fetch starts only after every view field is bound, because the callback writes
        // straight into those fields.
        mPresenter.findMotivationals(true);
        initListener();
    }

    /**
     * Binds each enabled task to the fixed row for its type (1, 2 or 3), so if the list has two
     * tasks of one type, the later one wins. Tasks that are disabled or of any other type are
     * skipped. Rows are only ever made visible here, never hidden.
     */
    private void initDailyTaskViews(MotivationalInfo data) {
        textView.setText(UIHelper.getString(R.string.lab_update_current_utc, localToUTC()));
        timeTv.setText(Tools.formatDateTime(data.getOnlineSeconds()));
        List<MotivationalTaskInfo> taskInfoList = data.getTaskList();
        for (MotivationalTaskInfo taskInfo : taskInfoList) {
            if (taskInfo.getType() == 1 && taskInfo.isEnable()) {
                taskContentView1.setVisibility(View.VISIBLE);
                // Receive state 2 disables the button. State 1 picks the received label, state 3
                // the receive label, and any other value the unfinished label.
                operateBt1.setEnabled(taskInfo.getReceiveState() != 2);
                operateBt1.setText(taskInfo.getReceiveState() == 1 ? R.string.lab_received_1 : taskInfo.getReceiveState() == 3 ? R.string.lab_receive_1 : R.string.lab_unfinished_1);
                todayDiamondTv1.setText("+" + taskInfo.getMasonry());
                todaySubTitleTv1.setText(taskInfo.getSubTitle());
                todayTitleTv1.setText(taskInfo.getTitle());
                // Only state 3 gets a click listener. The tag is set first because ClickListener
                // reads the task back from the view's tag.
                if (taskInfo.getReceiveState() == 3) {
                    operateBt1.setTag(taskInfo);
                    operateBt1.setOnClickListener(new DailyTaskDialog.ClickListener());
                } else {
                    // Clearing the listener stops a button from reusing a listener and tag left
                    // over from an earlier binding whose state was 3.
                    operateBt1.setOnClickListener(null);
                }
            } else if (taskInfo.getType() == 2 && taskInfo.isEnable()) {
                taskContentView2.setVisibility(View.VISIBLE);
                operateBt2.setEnabled(taskInfo.getReceiveState() != 2);
                operateBt2.setText(taskInfo.getReceiveState() == 1 ? R.string.lab_received_1 : taskInfo.getReceiveState() == 3 ? R.string.lab_receive_1 : R.string.lab_unfinished_1);
                todayDiamondTv2.setText("+" + taskInfo.getMasonry());
                todaySubTitleTv2.setText(taskInfo.getSubTitle());
                todayTitleTv2.setText(taskInfo.getTitle());
                if (taskInfo.getReceiveState() == 3) {
                    operateBt2.setTag(taskInfo);
                    operateBt2.setOnClickListener(new DailyTaskDialog.ClickListener());
                } else {
                    operateBt2.setOnClickListener(null);
                }
            } else if (taskInfo.getType() == 3 && taskInfo.isEnable()) {
                taskContentView3.setVisibility(View.VISIBLE);
                operateVideoBt.setEnabled(taskInfo.getReceiveState() != 2);
                operateVideoBt.setText(taskInfo.getReceiveState() == 1 ? R.string.lab_received_1 : taskInfo.getReceiveState() == 3 ? R.string.lab_receive_1 : R.string.lab_unfinished_1);
                diamondVideoTv.setText("+" + taskInfo.getMasonry());
                // The incomplete count is shown twice: as "x3" next to the reward and appended to
                // the title, as in "Title (3)".
                diamondCompleteTv.setText("x" + taskInfo.getIncompleteNum());
                titleVideoTv.setText(taskInfo.getTitle() + " (" + taskInfo.getIncompleteNum() + ")");
                if (taskInfo.getReceiveState() == 3) {
                    operateVideoBt.setTag(taskInfo);
                    operateVideoBt.setOnClickListener(new DailyTaskDialog.ClickListener());
                } else {
                    operateVideoBt.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        closeView.setOnClickListener(new DailyTaskDialog.ClickListener());
    }

    @Override
    public void findDataCallBack(Result result, Object object) {
        // Both a claim and a fetch need success plus code 200, and the tag tells the two requests
        // apart. Any other result shows a toast, with the network-failure string as the fallback.
        if (result.isSuccess() && result.getCode() == 200) {
            if ("doneMotivationals".equals(result.getTag())) {
                // A successful claim does not change the views directly; it fetches the task list
                // again so the buttons show the new states.
                mPresenter.findMotivationals(true);
            } else if ("findMotivationals".equals(result.getTag())) {
                // The TypeToken gives Gson the target type for parsing the response data into a
                // MotivationalInfo.
                Type type = new TypeToken<MotivationalInfo>() {
                }.getType();
                initDailyTaskViews(new Gson().fromJson(result.getData(), type));
            }
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    /**
     * 点击事件
     */
    public class ClickListener extends NoDoubleClickListener {

        @Override
        public void onNoDoubleClick(View view) {
            if (view.getId() == R.id.dialog_daily_task_close_ib) {
                dismissAllowingStateLoss();
            } else {
                // Only the operate buttons reach this branch, and each of them had its tag set to
                // its task before the listener was attached.
                MotivationalTaskInfo taskInfo = (MotivationalTaskInfo) view.getTag();
                mPresenter.doneMotivationals(taskInfo.getType(), view,true);
            }
        }
    }

    public String localToUTC() {
        long time = new Date().getTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Subtracting the zone and daylight offsets moves the instant back to UTC wall-clock time.
        // For example, at 20:00 on a UTC+8 device, 8 hours are subtracted and the formatter shows
        // 12:00:00.
        calendar.add(Calendar.MILLISECOND, -(calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)));
        Date date = new Date(calendar.getTimeInMillis());
        // The formatter uses the default time zone, which is what makes the shifted instant print
        // as the UTC hour rather than the local one.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        return simpleDateFormat.format(date);
    }

}
