/*
 * Runs the code step of phone login and registration; basicInfo must be a DistBasicInfo whose
 * openId holds the phone number. The view shows that number and starts a 60-second resend
 * countdown. Continue sends the typed code through phoneLogin, and resend first passes a captcha
 * dialog before sendPhoneCode. findDataCallBack routes replies by result tag. A successful send
 * restarts the countdown. A 10201 login reply passes control to the register activity's
 * submitData. A login with a usable token stores the user, starts the user's connections and opens
 * the main screen. Every other reply ends in a failure toast.
 */
package com.s.video.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.launcher.ARouter;
import com.appsflyer.AppsFlyerLib;
import com.s.video.bloomer.R;
import com.s.video.bloomer.SplashActivity;
import com.s.video.library.application.App;
import com.s.video.library.entity.BasicInfo;
import com.s.video.library.entity.DistBasicInfo;
import com.s.video.library.entity.Result;
import com.s.video.library.entity.UserDetailInfo;
import com.s.video.library.event.ActivityEvent;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.manager.EventBusManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.Tools;
import com.s.video.library.utils.UIHelper;
import com.s.video.manager.AgoraEngineManager;
import com.s.video.presenter.UserPresenter;
import com.s.video.view.CaptchaDialog;

import java.util.HashMap;
import java.util.Map;

public class RegisterPhoneCodeFragment extends BaseRegisterFragment<IBaseView, UserPresenter> implements IBaseView {

    private TextView resendCodeTv;

    private View continueView;

    private EditText codeEt;

    /**
     * Only one timer is kept: startDownTime cancels the previous one before creating another, so
     * two timers never write to the same TextView.
     */
    private CountDownTimer countDownTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_code, container, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        resendCodeTv = view.findViewById(R.id.fragment_register_code_down_time_tv);
        continueView = view.findViewById(R.id.activity_register_continue_view);
        TextView descTv = view.findViewById(R.id.fragment_register_desc_tv);
        codeEt = view.findViewById(R.id.fragment_register_code_et);
        // The cast throws ClassCastException if the shared basicInfo is not a DistBasicInfo.
        DistBasicInfo distBasicInfo = (DistBasicInfo) this.basicInfo;
        String openId = distBasicInfo.getOpenId();
        descTv.setText(UIHelper.getString(R.string.lab_my_phone_number, openId));
        // Because the countdown starts as soon as the views exist, resend stays disabled for the
        // first 60 seconds of the step.
        startDownTime();
        initListener();
    }

    @Override
    protected void initListener() {
        continueView.setOnClickListener(new ClickListener());
        resendCodeTv.setOnClickListener(new ClickListener());
    }

    @Override
    public String getMessage() {
        // Validation checks only emptiness and an exact length of 6: "12345" gets the format error
        // and "123456" passes, with no check that the characters are digits.
        String trim = codeEt.getText().toString();
        if (StringUtils.isEmpty(trim)) {
            return UIHelper.getString(R.string.lab_register_code_empty);
        } else if (trim.length() != 6) {
            return UIHelper.getString(R.string.lab_code_format_error);
        }
        return null;
    }

    private void startDownTime() {
        // Stays disabled until onFinish re-enables it, so resend cannot be tapped mid-countdown.
        resendCodeTv.setEnabled(false);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        resendCodeTv.setTextColor(Color.parseColor("#878088"));
        resendCodeTv.setText(UIHelper.getString(R.string.lab_down_time_tv, 60));
        resendCodeTv.setTextColor(ContextCompat.getColor(App.mContext, R.color.colorHintTxt));
        // Runs 60000 ms with 1000 ms ticks; onTick divides the remaining milliseconds by 1000 with
        // integer division, so 59400 shows as 59.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int seconds = (int) (millisUntilFinished / 1000);
                resendCodeTv.setText(UIHelper.getString(R.string.lab_down_time_tv, seconds));
            }

            @Override
            public void onFinish() {
                resendCodeTv.setTextColor(Color.parseColor("#FA7226"));
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                resendCodeTv.setText(R.string.lab_restart_down_time_tv);
                // Re-enabling happens only here, when the full minute has run out.
                resendCodeTv.setEnabled(true);
            }
        };
        countDownTimer.start();
    }

    @Override
    public BasicInfo getBasicInfo() {
        // This step edits no field, so the shared object is returned as is.
        return basicInfo;
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // A branch that does not return falls through to the failure toast at the end of the
        // method.
        if ("sendPhoneCode".equals(result.getTag())) {
            // A send counts as successful only with isSuccess, code 200 and data equal to "true"
            // in any case; the countdown then restarts for the new code.
            if (result.isSuccess() && result.getCode() == 200 && "true".equalsIgnoreCase(result.getData())) {
                startDownTime();
                return;
            }
        } else if ("phoneLogin".equals(result.getTag())) {
            // 10201: the phone number is not registered yet
            if (result.getCode() == 10201) {
                // submitData lets the register activity continue to registration, and
                // clickRegEvent logs which identity type started it.
                super.getRegisterActivity().submitData();
                clickRegEvent(basicInfo.getIdentityType());
                return;
            }
            // On success the data string is the token used to look up the user details; a null
            // result or an empty user id falls through to the failure toast.
            if (result.isSuccess() && result.getCode() == 200 && !StringUtils.isEmpty(result.getData())) {
                String token = result.getData();
                UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo(token);
                if (userDetailInfo != null) {
                    String userId = userDetailInfo.getUserInfo().getUserId();
                    if (!StringUtils.isEmpty(userId)) {
                        // The identity type is set to 5 on the user info before it is stored.
                        userDetailInfo.getUserInfo().setIdentityType(5);
                        AppsFlyerLib.getInstance().setCustomerUserId(userId);
                        AppUserManager.Instance().setUserDetailInfo(userDetailInfo);
                        // Both calls need the user id, so they run only after the user details are
                        // stored above.
                        AgoraEngineManager.Instance().networkGetAgoraToken(userId, "Register");
                        ((App) App.mContext).connectRong(userDetailInfo.getUserInfo().getRyToken(), userId);
                        String simpleName = SplashActivity.class.getSimpleName();
                        ActivityEvent activityEvent = new ActivityEvent(simpleName);
                        // Posts an ActivityEvent named after SplashActivity's simple name on the
                        // event bus.
                        EventBusManager.Instance().post(activityEvent);
                        //登录成功进主页
                        ARouter.getInstance().build("/app/MainActivity").navigation();
                        //分发的login类型
                        clickLoginSuccessEvent(basicInfo.getIdentityType());
                        // Finishing the host activity removes the login screens, so back does not
                        // return to them.
                        super.requireActivity().finish();
                        return;
                    }
                }
            }
        }
        // Reached by every failed send, every other login code and every login success without
        // usable user data.
        UIHelper.showToast(result, R.string.network_request_failed);
    }

    /**
     * Maps identityType 1 to facebook, 2 to apple, 3 to google and 4 to email, and any other
     * value, such as 0 or 5, to sms; the result is logged as login_type on Login_Success.
     */
    private void clickLoginSuccessEvent(int identityType) {
        String finalBtnType;
        if (identityType == 1) {
            finalBtnType = "facebook";
        } else if (identityType == 2) {
            finalBtnType = "apple";
        } else if (identityType == 3) {
            finalBtnType = "google";
        } else if (identityType == 4) {
            finalBtnType = "email";
        } else {
            finalBtnType = "sms";
        }
        Map<String, Object> params = new HashMap<>();
        params.put("login_type", finalBtnType);
        Tools.statisticsEvent("Login_Success", params);
    }

    /**
     * Uses the same mapping and logs two events: Start_Register with reg_type, plus one event per
     * type, so identityType 3 gives reg_type google and Start_Google_Register.
     */
    private void clickRegEvent(int identityType) {
        String finalBtnType;
        String event = "";
        if (identityType == 1) {
            finalBtnType = "facebook";
            event = "Start_Facebook_Register";
        } else if (identityType == 2) {
            finalBtnType = "apple";
            event = "Start_Apple_Register";
        } else if (identityType == 3) {
            finalBtnType = "google";
            event = "Start_Google_Register";
        } else if (identityType == 4) {
            finalBtnType = "email";
            event = "Start_Email_Register";
        } else {
            finalBtnType = "sms";
            event = "Start_Sms_Register";
        }
        Map<String, Object> params = new HashMap<>();
        params.put("reg_type", finalBtnType);
        Tools.statisticsEvent("Start_Register", params);
        Tools.statisticsEvent(event);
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
                // Recorded only after the code passes getMessage, before the login request.
                params.put("verification_step", "submit_phone_verification_code");
                Tools.statisticsEvent("Login_Verify",params);
                String code = codeEt.getText().toString();
                DistBasicInfo distBasicInfo = (DistBasicInfo) this.basicInfo;
                // The raw code text and the stored number go to phoneLogin; the reply arrives in
                // findDataCallBack under the tag "phoneLogin".
                mPresenter.phoneLogin(distBasicInfo.getOpenId(), code, true);
            } else {
                UIHelper.showToast(message);
            }
        } else if (v.getId() == R.id.fragment_register_code_down_time_tv) {
            DistBasicInfo distBasicInfo = (DistBasicInfo) this.basicInfo;
            // Nothing is sent until the captcha dialog reports success; the countdown restarts
            // only once the sendPhoneCode reply confirms the send.
            CaptchaDialog captchaDialog = new CaptchaDialog();
            captchaDialog.setOperateListener(new CaptchaDialog.OperateListener() {
                @Override
                public void operateSuccess() {
                    mPresenter.sendPhoneCode(distBasicInfo.getOpenId(), true);
                    captchaDialog.dismissAllowingStateLoss();
                }
            });
            FragmentManager childFragmentManager = super.getChildFragmentManager();
            FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
            fragmentTransaction.add(captchaDialog, "captchaDialog");
            // Allows the dialog to be added even after state is saved, at the risk that it is not
            // restored.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }
}
