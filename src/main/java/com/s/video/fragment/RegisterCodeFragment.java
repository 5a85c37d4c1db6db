/*
 * Runs the email verification-code step. Opening the view shows the address from DistBasicInfo's
 * openId and starts a 60-second resend countdown. Continue checks for a 6-character code and calls
 * emailLogin. Resend first passes a CaptchaDialog and then calls sendEmailCode. findDataCallBack
 * routes results by tag. A resend success restarts the countdown. Login code 10201 hands the flow
 * to the registration activity. A 200 login with user data stores the user, connects the call and
 * chat services, opens the main screen and finishes this activity.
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

import androidx.annotation.NonNull;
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

public class RegisterCodeFragment extends BaseRegisterFragment<IBaseView, UserPresenter> implements IBaseView {
    private EditText codeEt;
    private TextView resendCodeTv;
    private View continueView;
    /**
     * Holds the running countdown so startDownTime can cancel it before starting another.
     */
    private CountDownTimer countDownTimer;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_code, container, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        resendCodeTv = view.findViewById(R.id.fragment_register_code_down_time_tv);
        continueView = view.findViewById(R.id.activity_register_continue_view);
        TextView descTv = view.findViewById(R.id.fragment_register_desc_tv);
        codeEt = view.findViewById(R.id.fragment_register_code_et);
        // basicInfo must be a DistBasicInfo whose openId holds the email entered in the earlier
        // step.
        DistBasicInfo basicInfo = (DistBasicInfo) this.basicInfo;
        String email = basicInfo.getOpenId();
        descTv.setText(UIHelper.getString(R.string.lab_my_email_append, email));
        startDownTime();
        initListener();
    }

    @Override
    protected void initListener() {
        continueView.setOnClickListener(new ClickListener());
        resendCodeTv.setOnClickListener(new ClickListener());
    }

    @Override
    public boolean isNetworkCheck() {
        return true;
    }

    @Override
    public String getMessage() {
        String code = codeEt.getText().toString();
        // Checks only the length: "12345" gives the format error, "123456" returns null, and
        // non-digit characters are not rejected.
        return StringUtils.isEmpty(code) ? UIHelper.getString(R.string.lab_register_code_empty) :
                code.length() != 6 ? UIHelper.getString(R.string.lab_code_format_error) : null;
    }

    private void startDownTime() {
        // Resend stays disabled until onFinish, so a new code cannot be requested during the
        // countdown.
        resendCodeTv.setEnabled(false);
        // Cancelling the old timer first keeps two timers from writing to the same label when a
        // resend succeeds mid-count.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        int time = 60;
        resendCodeTv.setTextColor(Color.parseColor("#878088"));
        resendCodeTv.setText(UIHelper.getString(R.string.lab_down_time_tv, time));
        resendCodeTv.setTextColor(ContextCompat.getColor(App.mContext, R.color.colorHintTxt));
        countDownTimer = new CountDownTimer(time * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the remaining time, e.g. 59,400 ms shows 59.
                int time = (int) (millisUntilFinished / 1000);
                resendCodeTv.setText(UIHelper.getString(R.string.lab_down_time_tv, time));
            }

            @Override
            public void onFinish() {
                resendCodeTv.setTextColor(Color.parseColor("#FA7226"));
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                resendCodeTv.setText(R.string.lab_restart_down_time_tv);
                // Re-enabling the label lets onDelayClick's resend branch run again.
                resendCodeTv.setEnabled(true);
            }
        };
        countDownTimer.start();
    }

    @Override
    public BasicInfo getBasicInfo() {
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
                params.put("verification_step", "submit_email_verification_code");
                Tools.statisticsEvent("Login_Verify", params);
                String code = codeEt.getText().toString();
                DistBasicInfo basicInfo = (DistBasicInfo) this.basicInfo;
                // The code is sent with the same openId the user entered; the reply arrives in
                // findDataCallBack under the "emailLogin" tag.
                mPresenter.emailLogin(basicInfo.getOpenId(), code, true);
            } else {
                UIHelper.showToast(message);
            }
        } else if (view.getId() == R.id.fragment_register_code_down_time_tv) {
            DistBasicInfo distBasicInfo = (DistBasicInfo) basicInfo;
            // The code is sent only after the captcha reports success, and the dialog is dismissed
            // right after the request goes out.
            CaptchaDialog captchaDialog = new CaptchaDialog();
            captchaDialog.setOperateListener(new CaptchaDialog.OperateListener() {
                @Override
                public void operateSuccess() {
                    mPresenter.sendEmailCode(distBasicInfo.getOpenId(), true);
                    captchaDialog.dismissAllowingStateLoss();
                }
            });
            FragmentManager fragmentManager = super.getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(captchaDialog, "captchaDialog");
            // commitAllowingStateLoss does not throw if the fragment's state was already saved.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void findDataCallBack(Result result, Object object) {
        if ("sendEmailCode".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                // Only a success with data "true" restarts the timer; any other reply falls
                // through to the toast at the end.
                if ("true".equalsIgnoreCase(result.getData())) {
                    startDownTime();
                    return;
                }
            }
        } else if ("emailLogin".equals(result.getTag())) {
            // this code means the account is not registered yet
            int needRegisterCode = 10201;
            if (result.getCode() == needRegisterCode) {
                // submitData hands the collected info on to the registration activity, and the
                // register analytics event is logged.
                super.getRegisterActivity().submitData();
                clickRegEvent(basicInfo.getIdentityType());
                return;
            } else if (result.isSuccess() && result.getCode() == 200) {
                // Each failed check below, such as empty data, an unparsed user or an empty
                // userId, falls through to the failure toast.
                if (!StringUtils.isEmpty(result.getData())) {
                    UserDetailInfo detailInfo = AppUserManager.Instance().getUserDetailInfo(result.getData());
                    if (detailInfo != null) {
                        String userId = detailInfo.getUserInfo().getUserId();
                        if (!StringUtils.isEmpty(userId)) {
                            // Sets the stored user's identity type to 4, which the analytics
                            // helpers below label "email".
                            detailInfo.getUserInfo().setIdentityType(4);
                            AppsFlyerLib.getInstance().setCustomerUserId(userId);
                            // The user detail is stored before the token request and the chat
                            // connection, which both use this userId.
                            AppUserManager.Instance().setUserDetailInfo(detailInfo);
                            AgoraEngineManager.Instance().networkGetAgoraToken(userId, "Register");
                            ((App) App.mContext).connectRong(detailInfo.getUserInfo().getRyToken(), userId);
                            // module 跳转
                            String activityName = SplashActivity.class.getSimpleName();
                            // An ActivityEvent carrying SplashActivity's simple name is posted
                            // before the route to the main screen opens and this activity
                            // finishes.
                            EventBusManager.Instance().post(new ActivityEvent(activityName));
                            ARouter.getInstance().build("/app/MainActivity").navigation();
                            clickLoginSuccessEvent(basicInfo.getIdentityType());
                            super.requireActivity().finish();
                            return;
                        }
                    }
                }
            }
        }
        // Shared fallback for every path above that did not return; the toast uses the result,
        // with network_request_failed as the fallback text.
        UIHelper.showToast(result, R.string.network_request_failed);
    }

    /**
     * Maps identity types 1 to 5 to labels; any other value is logged as "fast_login".
     */
    private void clickLoginSuccessEvent(int identityType) {
        String loginType;
        if (identityType == 1) {
            loginType = "facebook";
        } else if (identityType == 2) {
            loginType = "apple";
        } else if (identityType == 3) {
            loginType = "google";
        } else if (identityType == 4) {
            loginType = "email";
        } else if (identityType == 5) {
            loginType = "sms";
        } else {
            loginType = "fast_login";
        }
        Map<String, Object> params = new HashMap<>();
        params.put("login_type", loginType);
        Tools.statisticsEvent("Login_Success", params);
    }

    /**
     * Unlike the login mapping, any type other than 1 to 4 is logged as "sms". Two events are
     * emitted: Start_Register with reg_type, then a per-type event name.
     */
    private void clickRegEvent(int identityType) {
        String loginType;
        if (identityType == 1) {
            loginType = "facebook";
        } else if (identityType == 2) {
            loginType = "apple";
        } else if (identityType == 3) {
            loginType = "google";
        } else if (identityType == 4) {
            loginType = "email";
        } else {
            loginType = "sms";
        }
        Map<String, Object> params = new HashMap<>();
        params.put("reg_type", loginType);
        Tools.statisticsEvent("Start_Register", params);
        String eventName;
        if (identityType == 1) {
            eventName = "Start_Facebook_Register";
        } else if (identityType == 2) {
            eventName = "Start_Apple_Register";
        } else if (identityType == 3) {
            eventName = "Start_Google_Register";
        } else if (identityType == 4) {
            eventName = "Start_Email_Register";
        } else {
            eventName = "Start_Sms_Register";
        }
        Tools.statisticsEvent(eventName);
    }

}
