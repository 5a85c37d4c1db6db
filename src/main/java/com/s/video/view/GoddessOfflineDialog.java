/*
 * Shows a prompt dialog whose top icon and confirm destination both depend on Tools.isAnchor().
 * Views are looked up in onActivityCreated, after onCreateView has inflated the layout, and one
 * ClickListener class serves both buttons. The host must call setOnClickListener before showing
 * the dialog; the listener is a plain field, so after the fragment is recreated it is null and the
 * callbacks are skipped.
 */
package com.s.video.view;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.s.video.bloomer.ActiveUserNewActivity;
import com.s.video.bloomer.DiscoverNewActivity;
import com.s.video.bloomer.R;
import com.s.video.library.application.App;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.utils.Tools;

/**
 * 女神不在线提示弹框
 */
public class GoddessOfflineDialog extends DialogFragment {

    /**
     * Receives true after the confirm button has started the next screen, and false for any other
     * tap; may stay null.
     */
    private OnClickListener onClickListener;

    private Button cancelView;
    private Button confirmView;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container. ColorDrawable(0) is fully
        // transparent, so only the layout's own background is drawn.
        View inflate = inflater.inflate(R.layout.dialog_goddess_offline, container, false);
        // 去掉dialog的默认背景
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return inflate;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View rootView = super.getView();

        confirmView = rootView.findViewById(R.id.dialog_goddess_offline_confirm_view);
        cancelView = rootView.findViewById(R.id.dialog_goddess_offline_cancel_view);

        TextView iconTv = rootView.findViewById(R.id.dialog_goddess_offline_icon_tv);

        // The image goes in the top slot (second argument); the other slots get 0, meaning no
        // drawable.
        iconTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0
                , Tools.isAnchor() ? R.mipmap.disguide_top_img : R.mipmap.nobody_alert_img
                , 0, 0);

        initListener();
    }

    private void initListener() {
        cancelView.setOnClickListener(new ClickListener());
        confirmView.setOnClickListener(new ClickListener());
    }

    public class ClickListener extends NoDoubleClickListener {

        @Override
        public void onNoDoubleClick(View view) {
            // cls is assigned only on the confirm path; the cancel path leaves it null and never
            // starts an activity.
            Class cls = null;
            if (view.getId() == R.id.dialog_goddess_offline_confirm_view) {
                cls = Tools.isAnchor() ? ActiveUserNewActivity.class : DiscoverNewActivity.class;
                Intent intent = new Intent(App.mContext, cls);
                startActivity(intent);
                if (onClickListener != null) {
                    onClickListener.onClick(true);
                }
            } else {
                if (onClickListener != null) {
                    onClickListener.onClick(false);
                }
            }
            // Both paths end here. Allowing state loss avoids an IllegalStateException when the
            // tap lands after the host has saved its state.
            dismissAllowingStateLoss();
        }
    }

    public interface OnClickListener {
        void onClick(boolean target);
    }
}
