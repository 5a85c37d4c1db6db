/*
 * Prompts the user about a privilege card of one of two kinds, given by the "type" argument, and
 * logs analytics events along the way. Without a card, the button opens a fixed web page to buy
 * one. With a card and lockStatusFlag set, it goes straight to PrivilegeUserActivity. With a card
 * but no lock flag, it asks the presenter to use the card, and findDataCallBack opens that
 * activity on success or shows a toast on failure.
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

import androidx.annotation.Nullable;

import com.s.video.bloomer.PrivilegeUserActivity;
import com.s.video.bloomer.R;
import com.s.video.library.application.App;
import com.s.video.library.dialog.BaseMvpFragment;
import com.s.video.library.entity.Result;
import com.s.video.library.entity.WebInfo;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.UIHelper;
import com.s.video.presenter.MainPresenter;
import com.s.video.utils.Tools;

import java.util.HashMap;
import java.util.Map;

public class UsePrivilegeCardDialog extends BaseMvpFragment<IBaseView, MainPresenter> implements IBaseView {

    /**
     * Only the value 1 is checked, so any other value gets the second kind's icon and event names.
     */
    private int type;//1、老司机，2、萌新
    /**
     * Both come from the arguments and default to false; together they choose among buying,
     * opening the activity directly, or using the card first.
     */
    private boolean lockStatusFlag, hasCardFlag;

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_privilege_dialog, container, false);
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = super.getView();
        Bundle bundle = super.getArguments();
        // Defaults to 1 when the argument is absent.
        type = bundle.getInt("type", 1);
        String event = type == 1 ? "hot_girl_icon" : "new_girl_icon";
        // The open event is logged each time onActivityCreated runs, including when the fragment
        // is recreated.
        listPopupEvent(event, "click_icon");
        lockStatusFlag = bundle.getBoolean("lockStatusFlag", false);
        hasCardFlag = bundle.getBoolean("hasCardFlag", false);
        Button button = view.findViewById(R.id.user_privilege_dialog_confirm_bt);
        ImageView iconIV = view.findViewById(R.id.user_privilege_dialog_icon_iv);
        View closeView = view.findViewById(R.id.user_privilege_dialog_close_ib);

        iconIV.setImageResource(type == 1 ? R.mipmap.icon_hot_girl : R.mipmap.icon_new_girl);
        // The label shows whether the tap will use the card or lead to buying one.
        button.setText(hasCardFlag ? R.string.lab_confirm : R.string.lab_go_to_buy);
        button.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (hasCardFlag) {
                    // With the lock flag set no presenter call is made; the activity opens and the
                    // dialog closes right away.
                    if (lockStatusFlag) {
                        goPrivilegeUserActivity();
                        dismissAllowingStateLoss();
                    } else {
                        // The dialog stays open until the presenter's answer reaches
                        // findDataCallBack.
                        mPresenter.usePrivilegeCard(type, true);
                    }
                } else {
                    // Without a card: open the fixed promotion page in a web view, log two events
                    // and dismiss.
                    WebInfo webInfo = new WebInfo(UIHelper.getString(R.string.lab_privilege_activity),
                            "http://www.promo-site.example/activity/mobile/privilege");
                    listPopupEvent(type == 1 ? "hot_girl_icon" : "new_girl_icon", "click_go_obtain");
                    priBuyerEvent(type == 1 ? "click_hot_girl_icon" : "click_new_girl_icon");
                    Tools.startTurntableWebView(webInfo);
                    dismissAllowingStateLoss();
                }
            }
        });
        closeView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }

    private void goPrivilegeUserActivity() {
        // Logs the confirm event before starting the activity, and passes the same type so the
        // activity shows the matching kind.
        String event = type == 1 ? "hot_girl_icon" : "new_girl_icon";
        listPopupEvent(event, "click_confirm");
        Intent intent = new Intent(App.mContext, PrivilegeUserActivity.class);
        // The intent is built against the application context and marked to start in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", type);
        super.startActivity(intent);
    }

    @Override
    public void findDataCallBack(Result result, Object params) {
        // All three checks must pass: a success result, code 200 and data equal to "true" ignoring
        // case; anything else shows a toast built from the result, with the network failure string
        // as fallback.
        if (result.isSuccess() && result.getCode() == 200 && Boolean.TRUE.toString().equalsIgnoreCase(result.getData())) {
            goPrivilegeUserActivity();
            super.dismissAllowingStateLoss();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    /**
     * 老司机、萌新弹窗事件
     *
     * @param entrance
     * @param action
     */
    private void listPopupEvent(String entrance, String action) {
        // The entrance string is used as the event name itself, and only the action goes into the
        // map.
        Map<String, Object> map = new HashMap<>();
        map.put("action", action);
        Tools.statisticsEvent(entrance, map);
    }

    /**
     * 老司机、萌新优先买家事件
     *
     * @param entrance
     */
    private void priBuyerEvent(String entrance) {
        Map<String, Object> map = new HashMap<>();
        map.put("entrance", entrance);
        // Unlike listPopupEvent, the event name is fixed and the entrance goes into the map.
        Tools.statisticsEvent("new_pri_event_buyer", map);
    }

}
