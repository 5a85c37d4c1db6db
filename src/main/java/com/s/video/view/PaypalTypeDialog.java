/*
 * Shows a small dialog with a close button and a copy button that puts a fixed payment contact
 * text on the clipboard. Both buttons share one click listener that branches on the view id.
 */
package com.s.video.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.s.video.bloomer.R;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.utils.UIHelper;

public class PaypalTypeDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base dialog style is set in onCreate, before the dialog is created.
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_paypal_type, container, false);
        // A colour of 0 makes the dialog window background transparent, so only the layout's own
        // shape shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() returns the root inflated in onCreateView, so the button lookups run against
        // that layout.
        View rootView = super.getView();
        View closeView =rootView.findViewById(R.id.dialog_paypal_type_close_ib);
        View copyView =rootView.findViewById(R.id.dialog_paypal_type_copy_bt);

        closeView.setOnClickListener(new ClickListener());
        copyView.setOnClickListener(new ClickListener());
    }

    /**
     * One instance per button; it goes through NoDoubleClickListener and tells the buttons apart
     * by view id.
     */
    public class ClickListener extends NoDoubleClickListener {

        @Override
        public void onNoDoubleClick(View v) {
            if (v.getId() == R.id.dialog_paypal_type_close_ib) {
                // Allows state loss, so closing does not fail if the host state has already been
                // saved.
                dismissAllowingStateLoss();

            } else if (v.getId() == R.id.dialog_paypal_type_copy_bt) {
                ClipboardManager cm =(ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText("Label", "payments@mail.example");
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);

                // The same success toast shows after each copy.
                UIHelper.showToast(R.string.lab_success);
            }
        }
    }
}
