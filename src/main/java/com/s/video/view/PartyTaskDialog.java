/*
 * A party-task dialog that asks the presenter for the task list as soon as it is created and
 * builds one row per task when the reply arrives. findDataCallBack routes replies by tag.
 * "findPartyTask" fills tasksVg. "waitReceive" is the reply to claiming a reward; it may open
 * TaskSuccessDialog and then closes this dialog. Any failed reply shows a toast. Each row's button
 * depends on the task type: type 1 just closes the dialog, type 2 claims the reward, and type 3 is
 * shown as done and disabled. The header offers a close button and a link to TaskCenterActivity.
 */
package com.s.video.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s.video.bloomer.R;
import com.s.video.bloomer.TaskCenterActivity;
import com.s.video.entity.PartyTaskInfo;
import com.s.video.entity.ReceivedTask;
import com.s.video.library.application.App;
import com.s.video.library.dialog.BaseMvpFragment;
import com.s.video.library.entity.Result;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.UIHelper;
import com.s.video.presenter.MainPresenter;

import java.lang.reflect.Type;
import java.util.List;

public class PartyTaskDialog extends BaseMvpFragment<IBaseView, MainPresenter> implements IBaseView {

    /**
     * tasksVg is the container that task rows are appended to.
     */
    private ViewGroup tasksVg;
    private View closeView, moreCoinsView;

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_party_task, container, false);
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = super.getView();
        Bundle arguments = super.getArguments();
        tasksVg = view.findViewById(R.id.dialog_party_task_layout);
        closeView = view.findViewById(R.id.dialog_party_task_close_iv);
        moreCoinsView = view.findViewById(R.id.dialog_party_task_more_coins_layout);
        if (arguments != null) {
            arguments.getInt("sourceType", 1);
        }
        // Rows appear only once the "findPartyTask" result reaches findDataCallBack.
        mPresenter.findPartyTask(true);
        initListener();
    }

    /**
     * Inflates one row per task and appends it in list order. Rows are never removed, so each
     * successful task-list result adds a full set again.
     */
    private void addTaskViews(ViewGroup viewGroup, List<PartyTaskInfo> partyTaskInfos) {
        for (PartyTaskInfo partyTaskInfo : partyTaskInfos) {
            View view = LayoutInflater.from(App.mContext).inflate(R.layout.task_child_item, null);
            TextView contentTv = view.findViewById(R.id.task_child_item_content_tv);
            Button confirmBt = view.findViewById(R.id.task_child_item_confirm_bt);
            TextView titleTv = view.findViewById(R.id.task_child_item_title_tv);
            ImageView iconIv = view.findViewById(R.id.task_child_item_icon_iv);

            // The icon is picked by groups of event types; for example, event type 12 gets the
            // list4 icon. Types outside these groups keep whatever icon the row layout defines.
            if (partyTaskInfo.getEventType() == 1 || partyTaskInfo.getEventType() == 2 || partyTaskInfo.getEventType() == 9 || partyTaskInfo.getEventType() == 10) {
                iconIv.setImageResource(R.mipmap.alert_party_task_center_list0);
            } else if (partyTaskInfo.getEventType() == 3 || partyTaskInfo.getEventType() == 4 || partyTaskInfo.getEventType() == 5 || partyTaskInfo.getEventType() == 13) {
                iconIv.setImageResource(R.mipmap.alert_party_task_center_list3);
            } else if (partyTaskInfo.getEventType() == 6) {
                iconIv.setImageResource(R.mipmap.alert_party_task_center_list1);
            } else if (partyTaskInfo.getEventType() == 7 || partyTaskInfo.getEventType() == 12) {
                iconIv.setImageResource(R.mipmap.alert_party_task_center_list4);
            } else if (partyTaskInfo.getEventType() == 8) {
                iconIv.setImageResource(R.mipmap.alert_party_task_center_list5);
            } else if (partyTaskInfo.getEventType() == 11) {
                iconIv.setImageResource(R.mipmap.alert_party_task_center_list6);
            }
            contentTv.setTextColor(Color.parseColor("#F7B500"));
            // The reward icon defaults to the gift image. rewardsType 1 switches it to the coin
            // icon and 3 to the party-task icon; any other value keeps the gift.
            int imgId = R.mipmap.alert_party_task_center_list_gifticon;
            if (partyTaskInfo.getRewardsType() == 1) {
                imgId = R.mipmap.alert_party_task_center_list_coinicon;
            } else if (partyTaskInfo.getRewardsType() == 3) {
                imgId = R.mipmap.voice_partytask_icon;
            }
            contentTv.setCompoundDrawablesRelativeWithIntrinsicBounds(imgId, 0, 0, 0);
            // The "to do" label is the default and is overwritten below for types 2 and 3. Any
            // type other than 1 to 3 keeps this label with no click action.
            confirmBt.setText(R.string.lab_party_task_todo);
            titleTv.setText(partyTaskInfo.getTitle());
            contentTv.setText(partyTaskInfo.getContent());
            viewGroup.addView(view);
            if (partyTaskInfo.getType() == 1) {
                confirmBt.setText(R.string.lab_party_task_todo);
                confirmBt.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        dismissAllowingStateLoss();
                    }
                });
            } else if (partyTaskInfo.getType() == 2) {
                confirmBt.setText(R.string.lab_party_task_receive);
                confirmBt.setBackgroundResource(R.drawable.android_theme_sign_ripple_circle_style);
                confirmBt.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        // Claims the reward for this task's event type; the reply comes back
                        // tagged "waitReceive".
                        mPresenter.waitReceive(partyTaskInfo.getEventType(), 3, true);
                    }
                });
            } else if (partyTaskInfo.getType() == 3) {
                // Completed tasks cannot be pressed again.
                confirmBt.setEnabled(false);
                confirmBt.setText(R.string.lab_party_task_done);
            }
        }
    }

    /**
     * Passes the claimed task as a Serializable under "receivedTask". The dialog is added to the
     * activity's fragment manager, so it stays up after this dialog dismisses itself.
     * commitAllowingStateLoss lets the commit go through even after the activity state has been
     * saved.
     */
    private void showSuccessDialog(ReceivedTask receivedTask) {
        TaskSuccessDialog successDialog = new TaskSuccessDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("receivedTask", receivedTask);
        successDialog.setArguments(bundle);
        FragmentTransaction beginTransaction = mActivity.getSupportFragmentManager().beginTransaction();
        beginTransaction.add(successDialog, "taskSuccessDialog");
        beginTransaction.commitAllowingStateLoss();
    }

    private void initListener() {
        closeView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        moreCoinsView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Opens the task center through this fragment's startActivity and then closes the
                // dialog.
                startActivity(new Intent(App.mContext, TaskCenterActivity.class));
                dismissAllowingStateLoss();
            }
        });

    }

    @Override
    public void findDataCallBack(Result result, Object args) {
        // The code and success checks apply to every tag, so a failed claim or list request both
        // end up at the toast below.
        if (result.isSuccess() && result.getCode() == 200) {
            if ("waitReceive".equals(result.getTag())) {
                ReceivedTask receivedTask = new Gson().fromJson(result.getData(), ReceivedTask.class);
                // The success dialog opens only when the done flag is set, but this dialog closes
                // after any successful claim reply.
                if (receivedTask.isDoneFlag()) {
                    showSuccessDialog(receivedTask);
                }
                super.dismissAllowingStateLoss();
            } else if ("findPartyTask".equals(result.getTag())) {
                Type type = new TypeToken<List<PartyTaskInfo>>() {
                }.getType();
                List<PartyTaskInfo> partyTaskInfos = new Gson().fromJson(result.getData(), type);
                addTaskViews(tasksVg, partyTaskInfos);
            }
        } else {
            // Shows a toast for the failed result, with network_request_failed passed as the
            // fallback message.
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }
}
