/*
 * Asks whether to use a call card and hands the answer to the caller. It inflates a layout on a
 * transparent window and wires three views: the close view only dismisses, while the no and yes
 * buttons first pass false or true to the optional CallCardListener and then dismiss. The listener
 * is a plain field, so it must be set through setCallCardListener before a click.
 */
package com.s.video.view;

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
import com.s.video.library.listener.NoDoubleClickListener;

/***
 * 使用通话卡
 */
public class CallCardUseDialog extends DialogFragment {
    /**
     * Optional receiver of the yes/no choice. It is not kept if the fragment is recreated.
     */
    private CallCardListener callCardListener;

    public void setCallCardListener(CallCardListener callCardListener) {
        this.callCardListener = callCardListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_call_card_use, container, false);
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = super.getView();
        View closeView = view.findViewById(R.id.dialog_call_card_use_close_view);
        View noBt = view.findViewById(R.id.dialog_call_card_use_no_bt);
        View yesBt = view.findViewById(R.id.dialog_call_card_use_yes_bt);
        // Each view uses NoDoubleClickListener, and each handler closes with
        // dismissAllowingStateLoss, so it can close even after the host has saved its state.
        closeView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                CallCardUseDialog.this.dismissAllowingStateLoss();
            }
        });
        noBt.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // With no listener set, the choice is dropped and the dialog only closes.
                if (null != callCardListener) {
                    callCardListener.callCardType(false);
                }
                CallCardUseDialog.this.dismissAllowingStateLoss();
            }
        });
        yesBt.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (null != callCardListener) {
                    callCardListener.callCardType(true);
                }
                CallCardUseDialog.this.dismissAllowingStateLoss();
            }
        });
    }

    /**
     * status is true for the yes button and false for the no button. Closing through the close
     * view calls nothing.
     */
    public interface CallCardListener {
        void callCardType(boolean status);
    }
}
