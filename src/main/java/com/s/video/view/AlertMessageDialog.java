/*
 * Shows a message dialog whose text and confirm label come from the "content" and "confirmTxt"
 * arguments. Cancel closes it. Confirm closes it and then calls the OnButtonClickListener given to
 * setOnButtonClickListener, if one was set.
 */
package com.s.video.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.s.video.bloomer.R;
import com.s.video.library.listener.NoDoubleClickListener;

public class AlertMessageDialog extends DialogFragment {

    private Button cancelView;
    private Button confirmView;
    private String content;
    private OnButtonClickListener onButtonClickListener;

    /**
     * The listener is held only in this field, not in the arguments. A dialog that the system
     * recreates therefore has none, and confirm just closes it.
     */
    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_alert_message, container, false);
        // Clears the window background so only the layout's own shapes show.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = super.getArguments();
        View view = super.getView();
        // Stays null when there are no arguments, which leaves the confirm button's text empty.
        String confirmTxt = null;
        if (bundle != null) {
            confirmTxt = bundle.getString("confirmTxt");
            content = bundle.getString("content");
        }
        TextView contentTv = view.findViewById(R.id.dialog_alert_message_content_tv);
        confirmView = view.findViewById(R.id.dialog_alert_message_confirm_bt);
        cancelView = view.findViewById(R.id.dialog_alert_message_cancel_bt);
        confirmView.setText(confirmTxt);
        contentTv.setText(content);
        initListener();
    }

    private void initListener() {
        cancelView.setOnClickListener(new AlertMessageDialog.ClickListener());
        confirmView.setOnClickListener(new AlertMessageDialog.ClickListener());
    }

    public class ClickListener extends NoDoubleClickListener {

        @Override
        public void onNoDoubleClick(View v) {
            // Cancel only dismisses; no callback is made.
            if (v.getId() == R.id.dialog_alert_message_cancel_bt) {
                AlertMessageDialog.this.dismissAllowingStateLoss();
            } else if (v.getId() == R.id.dialog_alert_message_confirm_bt) {
                // Dismisses before calling back, so the listener runs while the dialog is already
                // closing.
                AlertMessageDialog.this.dismissAllowingStateLoss();
                if (AlertMessageDialog.this.onButtonClickListener != null) {
                    AlertMessageDialog.this.onButtonClickListener.onConfirmClick();
                }
            }
        }
    }

    /**
     * The callback covers the confirm button only.
     */
    public interface OnButtonClickListener {
        void onConfirmClick();
    }

}
