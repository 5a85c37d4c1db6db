/*
 * Promotes a privilege offer with a confirm button and a close button that share one
 * ClickListener. Confirm logs a statistics event and then opens the offer page in the web view;
 * both buttons close the dialog.
 */
package com.s.video.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.s.video.bloomer.R;
import com.s.video.library.entity.WebInfo;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.utils.UIHelper;
import com.s.video.utils.Tools;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述
 * ①点击×，退出
 * ②点击确认，记录统计事件并打开特权活动网页，同时退出
 **/

public class UserPrivilegeDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate so it applies to the dialog window built afterwards.
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_user_privilege, container, false);
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View rootView = super.getView();

        View confirmBtn = rootView.findViewById(R.id.dialog_user_privilege_confirm_bt);
        View closeIb = rootView.findViewById(R.id.dialog_user_privilege_close_ib);

        // Each button gets its own listener instance, and onNoDoubleClick tells them apart by view
        // id.
        confirmBtn.setOnClickListener(new ClickListener());
        closeIb.setOnClickListener(new ClickListener());
    }

    /**
     * Reports "new_pri_event_buyer" with a single "entrance" entry that names where the click came
     * from.
     */
    private void priBuyerEvent(String event) {
        Map<String, Object> map = new HashMap<>();
        map.put("entrance", event);
        Tools.statisticsEvent("new_pri_event_buyer", map);
    }

    public class ClickListener extends NoDoubleClickListener {
        @Override
        public void onNoDoubleClick(View view) {
            // Any id other than confirm, in practice the close button, skips straight to
            // dismissal.
            if (view.getId() == R.id.dialog_user_privilege_confirm_bt) {
                WebInfo webInfo = new WebInfo(UIHelper.getString(R.string.lab_privilege_activity),
                        "http://www.video.example/activity/mobile/privilege");
                // The event is logged before the page opens, so it is recorded even if opening the
                // page fails.
                priBuyerEvent("click_online_window");
                Tools.startTurntableWebView(webInfo);
            }
            UserPrivilegeDialog.this.dismissAllowingStateLoss();
        }
    }
}
