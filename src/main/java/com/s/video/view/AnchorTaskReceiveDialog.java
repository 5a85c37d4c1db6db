/*
 * Shows a notice that coins were received, with the amount taken from the "coins" argument, and
 * closes from its single button after notifying an optional listener.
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

import com.s.video.bloomer.R;
import com.s.video.library.dialog.NormalDialogFragment;
import com.s.video.library.utils.UIHelper;

/**
 * 当前领取成功
 */
public class AnchorTaskReceiveDialog extends NormalDialogFragment {

    /**
     * Optional; when it is unset, the button only dismisses the dialog.
     */
    private OnClickListener onClickListener;

    public interface OnClickListener {

        void onClick();
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_anchor_task_receive, container, false);
        // A transparent window background lets only the layout's own shapes show.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = super.getView();
        View button1 = view.findViewById(R.id.dialog_anchor_task_receive_confirm_bt);
        TextView textView = view.findViewById(R.id.dialog_anchor_task_receive_desc_tv);
        // getArguments must be non-null here. A missing "coins" key shows 0, while coins=30
        // formats 30 into the text.
        textView.setText(UIHelper.getString(R.string.lab_anchor_task_receive_desc, super.getArguments().getInt("coins", 0)));
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick();
                }
                // dismissAllowingStateLoss lets the dialog close even after the host has saved its
                // state.
                AnchorTaskReceiveDialog.this.dismissAllowingStateLoss();
            }
        });
    }

}
