/*
 * Bottom input dialog whose window is made transparent and set to pan above the soft keyboard in
 * onCreateView. The controls are wired in onActivityCreated, when the view exists and the
 * arguments can be read. The send and outside-area taps both hide the keyboard before closing, so
 * it does not stay up over the screen below. The listener is a plain field, not saved with the
 * fragment's state, so a recreated dialog has none until setOnSendListener is called again.
 */
package com.s.video.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.s.video.bloomer.R;
import com.s.video.library.dialog.NormalDialogFragment;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.utils.UIHelper;

/**
 * Text input of the call screens, with the translate check box. Arguments: "enableFlag" whether
 * translating is possible, "checkFlag" whether it starts checked. Send hands the text and the
 * check box state to the OnSendListener and closes.
 */
public class InputMethodDialog1 extends NormalDialogFragment {

    private OnSendListener onSendListener;

    public void setOnSendListener(OnSendListener onSendListener) {
        this.onSendListener = onSendListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog is built, so it applies to the dialog's
        // window.
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Top_Bottom_Select);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.input_method_dialog1, container, false);
        // A colour of 0 is fully transparent, so only the inflated layout's own backgrounds are
        // drawn.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // The window pans rather than resizes when the keyboard opens, so the text field stays in
        // sight.
        super.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View rootView = super.getView();
        Bundle arguments = super.getArguments();
        final TextView contentTv = rootView.findViewById(R.id.input_method_dialog1_content_et);
        final CheckBox translationCb = rootView.findViewById(R.id.input_method_dialog1_translation_cb);
        View sendView = rootView.findViewById(R.id.input_method_dialog1_send_ib);
        View emptyView = rootView.findViewById(R.id.input_method_dialog1_empty_view);

        // Missing arguments count as false, so with no Bundle the box is disabled and unchecked.
        translationCb.setEnabled(arguments != null && arguments.getBoolean("enableFlag"));
        translationCb.setChecked(arguments != null && arguments.getBoolean("checkFlag"));
        // The keyboard opens at once, so the user can type without tapping the field first.
        UIHelper.showKeyBoard(contentTv);

        emptyView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // The keyboard is hidden before dismissing, otherwise it can stay open after the
                // dialog is gone.
                UIHelper.hideKeyBoard(contentTv);
                dismissAllowingStateLoss();
            }
        });
        sendView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                UIHelper.hideKeyBoard(contentTv);
                // With no listener set, the typed text is dropped but the dialog still closes.
                if (onSendListener != null) {
                    onSendListener.onSend(contentTv.getText().toString(), translationCb.isChecked());
                }
                // Dismissing with state loss allowed avoids an exception if the host's state was
                // already saved.
                dismissAllowingStateLoss();
            }
        });
    }

    public interface OnSendListener {
        void onSend(String content, boolean checkFlag);
    }
}
