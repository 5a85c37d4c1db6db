/*
 * Shows a one-button dialog. When its confirm button is tapped, it records through
 * Tools.updateDataSp that the thanksgiving coins were taken, and then it dismisses. Confirm is the
 * only view wired here, so the flag is written only on that tap.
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
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.utils.Tools;

public class ThanksgivingDialog1 extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_thanks_giving1, container, false);
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View content = super.getView();
        content.findViewById(R.id.dialog_thanks_giving_confirm_bt).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Stores the string "true", not a boolean, under a key that Tools.getCacheKey
                // derives from "getThanksgivingCoins", so any reader must compare against that
                // string.
                Tools.updateDataSp(Tools.getCacheKey("getThanksgivingCoins"), "true");
                // Dismisses only after the flag is written, so a confirmed dialog never closes
                // without recording it.
                ThanksgivingDialog1.this.dismissAllowingStateLoss();
            }
        });
    }
}
