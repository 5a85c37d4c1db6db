/*
 * Shows a prompt with a close button and a sale button. Close only dismisses the dialog, while the
 * sale button opens TaskCenterActivity and then dismisses; the dialog reads no arguments and keeps
 * no state.
 */
package com.s.video.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.s.video.bloomer.R;
import com.s.video.bloomer.TaskCenterActivity;
import com.s.video.library.application.App;
import com.s.video.library.listener.NoDoubleClickListener;

public class FirstCoinsBuyDialog extends DialogFragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set in onCreate, before the dialog is built, or it is not applied.
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_first_coins_buy, container, false);
        // A transparent window background lets the layout's own shape define the visible dialog.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = super.getView();
        View saleConfirmView = view.findViewById(R.id.dialog_first_coins_buy_sale_confirm_view);
        View closeView = view.findViewById(R.id.dialog_first_coins_buy_close_view);

        closeView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        saleConfirmView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The intent is built with the application context but started through the
                // fragment, so the fragment must still be attached. The dialog is dismissed only
                // after the launch call.
                Intent intent = new Intent(App.mContext, TaskCenterActivity.class);
                startActivity(intent);
                dismissAllowingStateLoss();
            }
        });
    }
}
