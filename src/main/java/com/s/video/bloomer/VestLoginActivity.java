/*
 * Logs in with a typed user id through MainPresenter.vestLogin, and on success sets up the session
 * the same way SplashActivity does. That means caching the user with its identity type, requesting
 * an Agora token, connecting Rong and routing to MainActivity. It is opened from SplashActivity's
 * vest login view.
 */
package com.s.video.bloomer;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.appsflyer.AppsFlyerLib;
import com.s.video.library.activity.BaseMvpActivity;
import com.s.video.library.application.App;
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
import com.s.video.presenter.MainPresenter;

import java.util.HashMap;
import java.util.Map;

public class VestLoginActivity extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView {

    @Override
    protected boolean onMyCreate(Bundle inState) {
        super.setContentView(R.layout.activity_vest_login);
        return true;
    }

    private EditText idEt;
    private View loginView;

    @Override
    protected void initViews() {
        TextView titleTv = super.findViewById(R.id.header_layout_content_tv);
        loginView = super.findViewById(R.id.activity_vest_login_view);
        idEt = super.findViewById(R.id.activity_vest_login_id_et);
        // The keyboard opens immediately so the id can be typed without tapping the field.
        UIHelper.showKeyBoard(idEt);
        titleTv.setText("马甲登录");
    }

    @Override
    protected void initListener() {
        loginView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_vest_login_view) {
            String userId = idEt.getText().toString();
            // The typed text goes to the presenter unchecked, even when empty; the reply arrives
            // in findDataCallBack.
            mPresenter.vestLogin(userId, true);
        }
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object data) {

        // No tag is checked, so every presenter reply is treated as the vest login result.
        if (result.isSuccess() && result.getCode() == 200 && !StringUtils.isEmpty(result.getData())) {
            // A null user detail or an empty user id falls to the same network failure toast as a
            // failed reply.
            UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo(result.getData());
            if (userDetailInfo != null) {
                String userId = userDetailInfo.getUserInfo().getUserId();
                if (!StringUtils.isEmpty(userId)) {
                    AppsFlyerLib.getInstance().setCustomerUserId(userId);
                    // data must be the text of an integer, the identity type; anything else makes
                    // parseInt throw NumberFormatException.
                    int identityType = Integer.parseInt(data.toString());
                    userDetailInfo.getUserInfo().setIdentityType(identityType);
                    AppUserManager.Instance().setUserDetailInfo(userDetailInfo);
                    AgoraEngineManager.Instance().networkGetAgoraToken(userId,"VestLogin");
                    //连接融云
                    ((App) App.mContext).connectRong(userDetailInfo.getUserInfo().getRyToken(), userId);
                    String targetObjectName = SplashActivity.class.getSimpleName();
                    // Posts an ActivityEvent addressed by SplashActivity's simple name before
                    // navigating; unlike SplashActivity, no launch extras are forwarded to
                    // MainActivity.
                    EventBusManager.Instance().post(new ActivityEvent(targetObjectName));
                    ARouter.getInstance().build("/app/MainActivity").navigation();
                    clickLoginSuccessEvent(identityType);
                    super.finish();

                } else {
                    UIHelper.showToast(result, R.string.network_request_failed);
                }
            } else {
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    /**
     * Same label mapping as SplashActivity.clickLoginSuccessEvent: types 1 to 5 get their provider
     * label, and any other value, such as 6, stays "fast_login".
     */
    private void clickLoginSuccessEvent(int identity){
        String type = "fast_login";
        if(identity == 1) type = "facebook";
        else if(identity == 2) type = "apple";
        else if(identity == 3) type = "google";
        else if(identity == 4) type = "email";
        else if(identity == 5) type = "sms";
        Map<String,Object> properties = new HashMap<>();
        properties.put("login_type",type);
        Tools.statisticsEvent("Login_Success",properties);
    }
}
