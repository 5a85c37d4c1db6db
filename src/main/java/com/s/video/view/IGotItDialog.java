/*
 * Shows a single-button acknowledgement dialog. Tapping the button calls the optional
 * OnClickListener and then dismisses the dialog. The listener is a plain field, so it must be set
 * before the dialog is shown, and it is null again if the fragment is recreated.
 */
package com.s.video.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.s.video.bloomer.R;
import com.s.video.library.dialog.NormalDialogFragment;

/**
 * 我知道了弹窗
 */
public class IGotItDialog extends NormalDialogFragment {

    private OnClickListener onClickListener;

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
        View inflate = inflater.inflate(R.layout.dialog_i_got_it, container, false);
        //去掉dialog的默认背景
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return inflate;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View rootView = super.getView();

        View view = rootView.findViewById(R.id.dialog_i_got_it_confirm_bt);

        // The host is notified first. The dialog is then dismissed even if the host has already
        // saved its state, because state loss is allowed.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onClickListener) {
                    onClickListener.onClick();
                }
                dismissAllowingStateLoss();
            }
        });
    }

    public interface OnClickListener {
        void onClick();
    }
}
