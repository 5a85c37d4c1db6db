/*
 * Runs the email-entry step of registration. The field is prefilled from DistBasicInfo's openId.
 * Continue checks the address, logs an analytics event, shows a CaptchaDialog, and on captcha
 * success requests a verification code. A successful "true" reply calls submitData on the
 * registration activity, and getBasicInfo then writes the edited address back into openId for the
 * next step.
 */
package com.s.video.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.s.video.bloomer.R;
import com.s.video.library.entity.BasicInfo;
import com.s.video.library.entity.DistBasicInfo;
import com.s.video.library.entity.Result;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.Tools;
import com.s.video.library.utils.UIHelper;
import com.s.video.presenter.UserPresenter;
import com.s.video.view.CaptchaDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterEmailFragment extends BaseRegisterFragment<IBaseView, UserPresenter> implements IBaseView {
    private EditText emailEt;
    private View continueView, closeView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_email, container, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        continueView = view.findViewById(R.id.activity_register_continue_view);
        closeView = view.findViewById(R.id.fragment_register_close_ib);
        emailEt = view.findViewById(R.id.fragment_register_email_et);
        // basicInfo must be a DistBasicInfo, and its openId holds any address entered earlier.
        DistBasicInfo distBasicInfo = (DistBasicInfo) basicInfo;
        String email = distBasicInfo.getOpenId();
        emailEt.setText(email);
        initListener();
    }

    @Override
    protected void initListener() {
        continueView.setOnClickListener(new ClickListener());
        closeView.setOnClickListener(new ClickListener());
    }

    private boolean verifyEmailFormat(String email) {
        Pattern p = Pattern.compile("^[a-z0-9A-Z](?:[-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
        Matcher m = p.matcher(email);
        return m.matches();
    }

    @Override
    public boolean isNetworkCheck() {
        return true;
    }

    @Override
    public String getMessage() {
        String email = emailEt.getText().toString();
        // An empty field and a badly formed one get different messages; a null return means the
        // address is valid.
        if (StringUtils.isEmpty(email)) {
            return UIHelper.getString(R.string.lab_register_email_empty);
        } else {
            if (!verifyEmailFormat(email)) {
                return UIHelper.getString(R.string.lab_email_format_error);
            }
        }
        return null;
    }

    @Override
    public BasicInfo getBasicInfo() {
        DistBasicInfo distBasicInfo = (DistBasicInfo) basicInfo;
        // Copies the edited address into openId, which the code step reads as the target email.
        distBasicInfo.setOpenId(emailEt.getText().toString());
        return basicInfo;
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.activity_register_continue_view) {
            String message = getMessage();
            if (StringUtils.isEmpty(message)) {
                Map<String, Object> params = new HashMap<>();
                // The address is captured when continue is clicked, so the code goes to the
                // address typed then, even if the field changes while the captcha is open.
                String email = emailEt.getText().toString();
                params.put("verification_step", "submit_email_address");
                Tools.statisticsEvent("Login_Verify", params);
                CaptchaDialog captchaDialog = new CaptchaDialog();
                captchaDialog.setOperateListener(new CaptchaDialog.OperateListener() {
                    @Override
                    public void operateSuccess() {
                        mPresenter.sendEmailCode(email, true);
                        captchaDialog.dismissAllowingStateLoss();
                    }
                });
                FragmentManager fragmentManager = super.getChildFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(captchaDialog, "captchaDialog");
                fragmentTransaction.commitAllowingStateLoss();
            } else {
                UIHelper.showToast(message);
            }
        } else if (view.getId() == R.id.fragment_register_close_ib) {
            // Clears the field only; openId keeps its old value until getBasicInfo runs.
            emailEt.setText(null);
        }
    }

    @Override
    public void findDataCallBack(Result result, Object object) {
        if (result.isSuccess()) {
            // A success with code 200 returns without a toast, even when the data is not "true";
            // only "true" moves the flow on through submitData.
            if (result.getCode() == 200) {
                if ("true".equalsIgnoreCase(result.getData())) {
                    super.getRegisterActivity().submitData();
                }
                return;
            }
        }
        UIHelper.showToast(result, R.string.network_request_failed);
    }

}
