/*
 * Runs the phone-number step of registration. A country code picker is bound to the phone field,
 * and the field is prefilled from the shared DistBasicInfo's openId. Continue checks that the
 * number is non-empty and valid for the chosen country, logs a verification step and shows a
 * captcha dialog; passing the captcha requests a code for the full number. A successful send moves
 * the flow on through submitData, and getBasicInfo stores the full number in openId for the next
 * step.
 */
package com.s.video.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.hbb20.CountryCodePicker;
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

public class RegisterPhoneFragment extends BaseRegisterFragment<IBaseView, UserPresenter> implements IBaseView {

    private CountryCodePicker countryCodePicker;

    private View continueView, closeView;

    private EditText phoneEt;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_phone, container, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        countryCodePicker = view.findViewById(R.id.activity_register_country_view);
        continueView = view.findViewById(R.id.activity_register_continue_view);
        closeView = view.findViewById(R.id.fragment_register_close_ib);
        phoneEt = view.findViewById(R.id.fragment_register_phone_et);
        // Binding the field to the picker is what lets isValidFullNumber and getFullNumber combine
        // the chosen country with the typed digits, so it must happen before either is used.
        countryCodePicker.registerCarrierNumberEditText(phoneEt);
        DistBasicInfo distBasicInfo = (DistBasicInfo) this.basicInfo;
        // The field is prefilled with whatever openId currently holds.
        phoneEt.setText(distBasicInfo.getOpenId());
        initListener();
    }

    @Override
    protected void initListener() {
        continueView.setOnClickListener(new ClickListener());
        closeView.setOnClickListener(new ClickListener());
    }

    @Override
    public String getMessage() {
        String phone = phoneEt.getText().toString();

        // The empty check runs first, so blank input gets its own message instead of the format
        // error.
        if (StringUtils.isEmpty(phone)) {
            return UIHelper.getString(R.string.lab_register_phone_empty);
        } else if (!countryCodePicker.isValidFullNumber()) {
            return UIHelper.getString(R.string.lab_phone_format_error);
        }
        return null;
    }

    @Override
    public BasicInfo getBasicInfo() {
        DistBasicInfo distBasicInfo = (DistBasicInfo) this.basicInfo;
        // Calling this overwrites openId in the shared object with the picker's full number,
        // whether or not that number is valid.
        distBasicInfo.setOpenId(countryCodePicker.getFullNumber());
        return distBasicInfo;
    }

    @Override
    public boolean isNetworkCheck() {
        return true;
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_register_continue_view) {
            String message = getMessage();
            if (StringUtils.isEmpty(message)) {

                Map<String, Object> params = new HashMap<>();
                params.put("verification_step", "submit_phone_number");
                Tools.statisticsEvent("Login_Verify",params);

                // The number is captured at click time, so the captcha listener sends that value
                // even if the field is edited while the dialog is open.
                String phone = countryCodePicker.getFullNumber();
                CaptchaDialog captchaDialog = new CaptchaDialog();
                captchaDialog.setOperateListener(new CaptchaDialog.OperateListener() {
                    @Override
                    public void operateSuccess() {
                        // The reply reaches findDataCallBack; the dialog is dismissed right after
                        // the request is issued.
                        mPresenter.sendPhoneCode(phone, true);
                        captchaDialog.dismissAllowingStateLoss();
                    }
                });
                FragmentManager childFragmentManager = super.getChildFragmentManager();
                FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
                fragmentTransaction.add(captchaDialog, "captchaDialog");
                fragmentTransaction.commitAllowingStateLoss();
            } else {
                UIHelper.showToast(message);
            }
        } else if (v.getId() == R.id.fragment_register_close_ib) {
            // The close button only clears the typed number.
            phoneEt.setText(null);
        }
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // No tag is checked, so every result reaching this view is treated as the send-code reply;
        // it succeeds only with isSuccess, code 200 and data "true" in any case.
        if (result.isSuccess() && result.getCode() == 200 && "true".equalsIgnoreCase(result.getData())) {
            super.getRegisterActivity().submitData();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }
}
