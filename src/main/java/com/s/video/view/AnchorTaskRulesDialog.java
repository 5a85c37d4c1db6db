/*
 * Shows the anchor task rules from its layout, with one button that closes the dialog; nothing is
 * passed in or reported back.
 */
package com.s.video.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.s.video.bloomer.R;

/**
 * 主播任务规则
 */
public class AnchorTaskRulesDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate because a DialogFragment style must be set before its
        // dialog is created.
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_anchor_task_rules, container, false);
        // A transparent window background lets only the layout's own shapes show.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = super.getView();
        View button1 = view.findViewById(R.id.dialog_anchor_task_rules_confirm_bt);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is allowed even if the host has already saved its state.
                AnchorTaskRulesDialog.this.dismissAllowingStateLoss();
            }
        });
    }

}
