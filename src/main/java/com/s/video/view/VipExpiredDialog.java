/*
 * Tells the user their membership has expired and offers to renew it. The title and body depend on
 * AppUserManager.vipExpire(): 1 picks the VIP strings, and any other value picks the SVIP strings.
 * Confirm calls Tools.startPlayVipActivity with 0 and an empty map, and both buttons then dismiss
 * the dialog.
 */
package com.s.video.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.s.video.bloomer.R;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.manager.AppUserManager;
import com.s.video.utils.Tools;

import java.util.HashMap;

public class VipExpiredDialog extends DialogFragment {

    private View cancelView;
    private View confirmView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate because a DialogFragment style only applies if set before the dialog is
        // built.
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_vip_expired, container, false);
        //设置圆角
        android.view.Window window = getDialog().getWindow();
        // Clearing the window background leaves only the layout's own shape visible instead of the
        // default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = super.getView();
        // Read once when the view is ready, so the text stays fixed while the dialog is shown; for
        // example, 2 selects the SVIP title and content.
        int isVip = AppUserManager.Instance().vipExpire();
        cancelView = view.findViewById(R.id.dialog_vip_expired_close_bt);
        TextView title = view.findViewById(R.id.dialog_vip_expired_title_tv);
        confirmView = view.findViewById(R.id.dialog_vip_expired_confirm_bt);
        TextView content = view.findViewById(R.id.dialog_vip_expired_content_tv);
        title.setText(isVip == 1 ? R.string.lab_vip_expired : R.string.lab_svip_expired);
        content.setText(isVip == 1 ? R.string.lab_vip_content_expired : R.string.lab_svip_content_expired);
        initListener();
    }

    private void initListener() {
        confirmView.setOnClickListener(new ClickListener());
        cancelView.setOnClickListener(new ClickListener());
    }

    public class ClickListener extends NoDoubleClickListener {

        @Override
        public void onNoDoubleClick(View v) {
            // Both buttons reach the dismiss below; only confirm calls startPlayVipActivity first.
            if(v.getId() == R.id.dialog_vip_expired_confirm_bt) {
                //判断是否点击的确定按钮
                Tools.startPlayVipActivity(0, new HashMap<>());
            }
            dismissAllowingStateLoss();
        }

    }

}
