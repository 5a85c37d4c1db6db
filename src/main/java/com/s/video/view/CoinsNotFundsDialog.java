/*
 * Shows a low-coin prompt with confirm and cancel buttons; each tap closes the dialog and, if a
 * listener is set, tells it which one was chosen. Cancel dismisses before notifying, while confirm
 * notifies before dismissing.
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
import com.s.video.library.listener.NoDoubleClickListener;

/**
 * 金币余额不足提醒
 */
public class CoinsNotFundsDialog extends DialogFragment {
    /**
     * Optional; without it the buttons only close the dialog.
     */
    private CoinsNotFundsDialog.OnOperateListener onOperateListener;

    public void setOnOperateListener(CoinsNotFundsDialog.OnOperateListener onOperateListener) {
        this.onOperateListener = onOperateListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_coins_not_funds, container, false);
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = super.getView();
        View confirmView = view.findViewById(R.id.dialog_coins_not_funds_confirm_view);
        View cancelView = view.findViewById(R.id.dialog_coins_not_funds_cancel_view);

        // One handler class serves both buttons and tells them apart by view id.
        cancelView.setOnClickListener(new ClickListener());
        confirmView.setOnClickListener(new ClickListener());
    }

    /**
     * Taps pass through NoDoubleClickListener's filter before reaching onNoDoubleClick.
     */
    public class ClickListener extends NoDoubleClickListener {
        @Override
        public void onNoDoubleClick(View view) {
            if (view.getId() == R.id.dialog_coins_not_funds_cancel_view) {
                CoinsNotFundsDialog.this.dismissAllowingStateLoss();
                if (null != onOperateListener) {
                    onOperateListener.cancel();
                }
            } else if (view.getId() == R.id.dialog_coins_not_funds_confirm_view) {
                if (null != onOperateListener) {
                    onOperateListener.confirm();
                }
                CoinsNotFundsDialog.this.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Callback for the two choices; the dialog dismisses itself, so implementations need not close
     * it.
     */
    public interface OnOperateListener {
        void cancel();

        void confirm();
    }
}
