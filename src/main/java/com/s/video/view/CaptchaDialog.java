/*
 * Shows a Captcha view in a dialog and tells an optional OperateListener when the check is passed.
 * The Captcha calls back on success, on each failure and when its failure limit is reached. Each
 * callback returns the text the view shows, and only the success callback notifies the listener.
 * Nothing in this class dismisses the dialog.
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

import com.s.video.bloomer.R;
import com.s.video.captcha.Captcha;
import com.s.video.library.dialog.NormalDialogFragment;
import com.s.video.library.utils.UIHelper;

/****
 * 验证码
 */
public class CaptchaDialog extends NormalDialogFragment {
    private OperateListener operateListener;

    public void setOperateListener(OperateListener operateListener) {
        this.operateListener = operateListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_captcha, container, false);
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The Captcha is found in the inflated layout once the view exists, and its listener is
        // attached here.
        Captcha captcha = super.getView().findViewById(R.id.dialog_captcha_view);
        captcha.setCaptchaListener(new Captcha.CaptchaListener() {
            @Override
            public String onAccess(long time) {
                if (null != operateListener) {
                    operateListener.operateSuccess();
                }
                return UIHelper.getString(R.string.vertify_access);
            }

            @Override
            public String onFailed(int failCount) {
                return UIHelper.getString(R.string.vertify_failed);
            }

            // Reaching the failure limit returns the same failed text as a single failure and does
            // not notify the listener.
            @Override
            public String onMaxFailed() {
                return UIHelper.getString(R.string.vertify_failed);
            }
        });
    }

    /***
     * 成功后回调
     */
    public interface OperateListener {
        public void operateSuccess();
    }
}
