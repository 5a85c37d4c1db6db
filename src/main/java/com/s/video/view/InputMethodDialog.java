/*
 * Lets the user pick or type a message and hands it to OnSendListener. A ListView backed by
 * PartyComAdapter offers ready-made phrases; tapping one copies it into contentTv, where it can
 * still be edited. Send replaces empty input with the lab_hi string, calls the listener and
 * dismisses. Tapping the empty area hides the keyboard if it is showing, and dismisses the dialog
 * only when it is not.
 */
package com.s.video.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.s.video.adapter.PartyComAdapter;
import com.s.video.bloomer.R;
import com.s.video.library.application.App;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;

/**
 * 输入并发送文字的对话框
 */
public class InputMethodDialog extends androidx.fragment.app.DialogFragment implements AdapterView.OnItemClickListener {


    private OnSendListener onSendListener;

    private View emptyView;
    private ListView listView;
    private TextView contentTv;

    public void setOnSendListener(OnSendListener onSendListener) {
        this.onSendListener = onSendListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Top_Bottom_Select);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.input_method_dialog, container, false);
        //去掉dialog的默认背景
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // ADJUST_PAN makes the window shift rather than resize when the keyboard opens, so the
        // input row stays in view.
        super.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return inflate;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View rootView = super.getView();

        View sendIb = rootView.findViewById(R.id.input_method_dialog_send_ib);
        contentTv = rootView.findViewById(R.id.input_method_dialog_content_tv);

        emptyView = rootView.findViewById(R.id.input_method_dialog_empty_view);
        listView = rootView.findViewById(R.id.input_method_dialog_list_view);
        // The adapter's items must be Strings, because onItemClick casts getItemAtPosition to
        // String.
        listView.setAdapter(new PartyComAdapter(App.mContext));
        listView.setOnItemClickListener(this);


        emptyView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // This gives a two-step close. With the keyboard up, the first tap only hides it;
                // the next tap, with the keyboard down, dismisses the dialog.
                if (isSHowKeyboard(App.mContext, view)) {
                    UIHelper.hideKeyBoard(view);
                } else {
                    dismissAllowingStateLoss();
                }
            }
        });

        sendIb.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {

                String content = contentTv.getText().toString();
                if (StringUtils.isEmpty(content)) {
                    // Sending with an empty field still delivers the lab_hi text rather than an
                    // empty message.
                    content = UIHelper.getString(R.string.lab_hi);
                }

                if (onSendListener != null) {
                    onSendListener.onSend(content);
                }
                dismissAllowingStateLoss();
            }
        });
    }

    //判断是否弹出键盘
    public boolean isSHowKeyboard(Context context, View v) {
        // hideSoftInputFromWindow returns true only when a keyboard was actually hidden, so it
        // doubles as a test. Re-showing the keyboard leaves things as they were, and the emptyView
        // handler then hides it itself.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        //先隐藏键盘，隐藏成功说明键盘原本已弹出，此时再重新显示
        boolean isHide = imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        if (isHide) {
            imm.showSoftInput(v, 0);
        }
        return isHide;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The chosen phrase replaces any text already typed; it is not appended.
        String content = (String) parent.getItemAtPosition(position);
        contentTv.setText(content);
    }

    public interface OnSendListener {
        void onSend(String content);
    }
}
