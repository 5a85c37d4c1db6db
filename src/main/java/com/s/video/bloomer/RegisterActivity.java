/*
 * Runs a multi-step registration: the identity type in the incoming BasicInfo sets an ordered list
 * of BaseRegisterFragment pages, shown one at a time in the content frame. The public
 * continueRegister and submitData methods move forward: the current page either starts its own
 * network check or gets checked through getMessage, and its updated BasicInfo is carried to the
 * next page. The last page adds the last known location and calls the presenter's register. A
 * successful reply saves the user, starts the Agora token request and the Rong connection, opens
 * MainActivity and finishes; back moves one page earlier, and only the first page lets the
 * activity close.
 */
package com.s.video.bloomer;

import android.location.Location;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.launcher.ARouter;
import com.appsflyer.AppsFlyerLib;
import com.s.video.fragment.BaseRegisterFragment;
import com.s.video.fragment.RegisterAvatarFragment;
import com.s.video.fragment.RegisterCodeFragment;
import com.s.video.fragment.RegisterEmailFragment;
import com.s.video.fragment.RegisterGenderFragment;
import com.s.video.fragment.RegisterPhoneCodeFragment;
import com.s.video.fragment.RegisterPhoneFragment;
import com.s.video.library.activity.BaseActivity;
import com.s.video.library.activity.BaseMvpActivity;
import com.s.video.library.application.App;
import com.s.video.library.entity.BasicInfo;
import com.s.video.library.entity.Result;
import com.s.video.library.entity.UserDetailInfo;
import com.s.video.library.event.ActivityEvent;
import com.s.video.library.manager.AppLocationManager;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.manager.EventBusManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.Tools;
import com.s.video.library.utils.UIHelper;
import com.s.video.manager.AgoraEngineManager;
import com.s.video.presenter.UserPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterActivity extends BaseMvpActivity<IBaseView, UserPresenter> implements IBaseView,
        BaseActivity.OnBackListener {
    /**
     * Ordered pages; a page's position is its step, found again by indexOf.
     */
    private List<BaseRegisterFragment> progressFragments = new ArrayList<>();
    /**
     * The page on screen; null until the first onRegisterProgress call.
     */
    private BaseRegisterFragment currPageFragment;
    /**
     * Comes from the intent and is replaced by each page's getBasicInfo after a valid step; every
     * page gets the latest copy as its argument.
     */
    private BasicInfo basicInfo;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        super.setStatusBarStyle(false);
    }

    @Override
    protected boolean onMyCreate(Bundle bundle) {
        super.setContentView(R.layout.activity_register);
        return true;
    }

    // Steps depend on the identity type: email (4) and sms (5) add verification pages, tourists (6) skip the avatar
    private List<BaseRegisterFragment> getRegisterFragment() {
        // For example, type 4 gives email, code, gender and avatar (4 pages), types 1 to 3 give
        // gender and avatar, and type 6 gives gender only.
        List<BaseRegisterFragment> registerFragments = new ArrayList<>();
        if (basicInfo.getIdentityType() == 4) {
            registerFragments.add(new RegisterEmailFragment());
            registerFragments.add(new RegisterCodeFragment());
        } else if (basicInfo.getIdentityType() == 5) {
            registerFragments.add(new RegisterPhoneFragment());
            registerFragments.add(new RegisterPhoneCodeFragment());
        }
        registerFragments.add(new RegisterGenderFragment());
        if (basicInfo.getIdentityType() != 6) {
            registerFragments.add(new RegisterAvatarFragment());
        }
        return registerFragments;
    }

    @Override
    protected void initViews() {
        // Without the extra the activity finishes before any page is built.
        basicInfo = super.getIntent().getParcelableExtra("basicInfo");
        if (basicInfo == null) {
            finish();
            return;
        }
        progressFragments = getRegisterFragment();
        if (progressFragments.size() > 0) {
            onRegisterProgress(false, false);
        }
    }

    /**
     * The first call shows page 0; later calls move one page forward or back. At either end the
     * index does not change and the same page is replaced again; for example, with 4 pages,
     * forward from index 3 compares 3 < 3 and stays.
     */
    private void onRegisterProgress(boolean isAnim, boolean enterReverse) {
        FragmentManager fragmentManager = super.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (currPageFragment == null) {
            currPageFragment = progressFragments.get(0);
        } else {
            int size = progressFragments.size();
            int index = progressFragments.indexOf(currPageFragment);
            // The pre-decrement turns size into the last index before the comparison.
            if (!enterReverse && index < --size) {
                currPageFragment = progressFragments.get(++index);
            } else if (enterReverse && index > 0) {
                currPageFragment = progressFragments.get(--index);
            }
        }

        // Only the first page is shown without animation; forward slides use push_left, back
        // slides push_right.
        if (isAnim) {
            if (!enterReverse) {
                fragmentTransaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
            } else {
                fragmentTransaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
            }
        }
        // Each page shown receives the current basicInfo, including values set on earlier pages.
        Bundle bundle = new Bundle();
        bundle.putParcelable("basicInfo", basicInfo);
        currPageFragment.setArguments(bundle);
        // replace removes the previous page from the frame, so only one step is shown at a time.
        fragmentTransaction.replace(R.id.activity_register_content_frame, currPageFragment).commitAllowingStateLoss();
    }

    @Override
    protected void initListener() {
        // Set here so that backOperate handles both the header's left view and the listener
        // callbacks.
        onBackListener = this;
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.header_layout_left_operate_view) {
            backOperate();
        }
    }

    @Override
    public void backOperate() {
        if (checkBack()) {
            super.finish();
        }
    }

    /**
     * Returns true when the activity may close: no page yet, or the first page on screen.
     * Otherwise it goes back one page with the reverse animation and returns false.
     */
    private boolean checkBack() {
        if (currPageFragment != null) {
            if (progressFragments.indexOf(currPageFragment) == 0) {
                return true;
            }
            onRegisterProgress(true, true);
            return false;
        }
        return true;
    }

    public void continueRegister() {
        // Pages that need a network check start it themselves; the rest go straight to submitData.
        if (currPageFragment.isNetworkCheck()) {
            currPageFragment.startNetworkCheck();
        } else {
            submitData();
        }
    }

    public void submitData() {
        String message = currPageFragment.getMessage();
        // A non-empty message is a validation error: it is shown as a toast and the page stays.
        if (StringUtils.isEmpty(message)) {
            basicInfo = currPageFragment.getBasicInfo();
            // Any page but the last logs its step and moves forward; the last logs its step and
            // sends the registration.
            if (progressFragments.indexOf(currPageFragment) < progressFragments.size() - 1) {
                registerProgressStatistics();
                onRegisterProgress(true, false);
            } else {
                registerProgressStatistics();
                Location location = AppLocationManager.Instance().getLastKnownLocation();
                // Latitude and longitude are set only when a last known location exists.
                if (location != null) {
                    basicInfo.setLatitude(location.getLatitude());
                    basicInfo.setLongitude(location.getLongitude());
                }
                basicInfo.setShopName("Google");
                // The reply comes to findDataCallBack, which reads target as the integer identity
                // type.
                mPresenter.register(basicInfo, true);
            }
        } else {
            UIHelper.showToast(message);
        }
    }

    private void registerProgressStatistics() {
        // Types 1 to 5 map to facebook, apple, google, email and sms; any other value maps to
        // fast_login.
        String regType = basicInfo.getIdentityType() == 1 ? "facebook" :
                (basicInfo.getIdentityType() == 2 ? "apple" :
                        (basicInfo.getIdentityType() == 3 ? "google" :
                                (basicInfo.getIdentityType() == 4 ? "email" :
                                        (basicInfo.getIdentityType() == 5 ? "sms" : "fast_login"))));
        String fragmentName = currPageFragment.getFragmentName();
        String step = null;
        // Only the gender and avatar pages log Complete_Material, matched by class name; for
        // email, phone and code pages step stays null and nothing is sent.
        if (fragmentName.contains("RegisterGenderFragment")) {
            step = "confirmed_gender";
        } else if (fragmentName.contains("RegisterAvatarFragment")) {
            step = "uploaded_photo";
        }
        if (!StringUtils.isEmpty(step)) {
            Map<String, Object> eventMap = new HashMap<>();
            eventMap.put("reg_type", regType);
            eventMap.put("step", step);
            Tools.statisticsEvent("Complete_Material", eventMap);
        }
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object target) {
        // Success needs code 200, non-empty data, parsed user details and a non-empty userId;
        // every other case falls through to the toast at the end.
        if (result.isSuccess() && result.getCode() == 200 && !StringUtils.isEmpty(result.getData())) {
            UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo(result.getData());
            if (userDetailInfo != null) {
                String userId = userDetailInfo.getUserInfo().getUserId();
                if (!StringUtils.isEmpty(userId)) {
                    AppsFlyerLib.getInstance().setCustomerUserId(userId);
                    int identityType = Integer.parseInt(target.toString());
                    // The identity type is set on the user info before it is stored, so the saved
                    // user keeps how it registered.
                    userDetailInfo.getUserInfo().setIdentityType(identityType);
                    AppUserManager.Instance().setUserDetailInfo(userDetailInfo);
                    AgoraEngineManager.Instance().networkGetAgoraToken(userId, "Register");
                    ((App) App.mContext).connectRong(userDetailInfo.getUserInfo().getRyToken(), userId);
                    String restartId = SplashActivity.class.getSimpleName();
                    // Posts an ActivityEvent carrying SplashActivity's simple name before
                    // MainActivity opens with firstFlag true.
                    EventBusManager.Instance().post(new ActivityEvent(restartId));
                    ARouter.getInstance().build("/app/MainActivity").withBoolean("firstFlag", true).navigation();
                    clickRegSuccessEvent(identityType);
                    super.finish();
                    return;
                }
            }
        }
        // Shows the message from the result, with network_request_failed as the fallback.
        UIHelper.showToast(result, R.string.network_request_failed);
    }

    private void clickRegSuccessEvent(int regType) {
        // For example, regType 5 logs Register_Success with reg_type "sms" and then
        // Sms_Register_Success; any value outside 1 to 5, such as 6, logs "fast_login" and
        // Sms_Tourists_Success.
        String regName = regType == 1 ? "facebook" :
                (regType == 2 ? "apple" :
                        (regType == 3 ? "google" :
                                (regType == 4 ? "email" :
                                        (regType == 5 ? "sms" : "fast_login"))));
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("reg_type", regName);
        Tools.statisticsEvent("Register_Success", eventMap);
        String eventName = regType == 1 ? "Facebook_Register_Success" :
                (regType == 2 ? "Apple_Register_Success" :
                        (regType == 3 ? "Google_Register_Success" :
                                (regType == 4 ? "Email_Register_Success" :
                                        (regType == 5 ? "Sms_Register_Success" : "Sms_Tourists_Success"))));

        Tools.statisticsEvent(eventName);
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same rule as the header button: step back a page, or
        // close only from the first page.
        if (checkBack()) {
            super.onBackPressed();
        }
    }
}
