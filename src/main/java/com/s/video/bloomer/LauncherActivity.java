/*
 * Acts as the launch screen: it sends cached emails, starts the ad SDK, checks that location is on
 * and permitted, then picks the main screen or the splash screen. Control runs from initViews to
 * requestLocationData, which goes straight to runAppProcess, asks for permission, or shows a
 * dialog that opens location settings; a denial or cancel also falls through to runAppProcess.
 * runAppProcess asks the presenter for the user's full profile when a token is stored, and
 * findDataCallBack goes to MainActivity only when that profile is complete. Every route passes
 * through startAimsActivity, which keeps the screen up for at least three seconds after
 * startDateTime and forwards the launch intent's extras.
 */
package com.s.video.bloomer;

import com.alibaba.android.arouter.facade.annotation.Route;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.appsflyer.AppsFlyerLib;
import com.mitavio.sdk.InitCallback;
import com.mitavio.sdk.InitConfiguration;
import com.mitavio.sdk.OmAds;
import com.s.video.library.activity.BasePermissionMvpActivity;
import com.s.video.library.application.App;
import com.s.video.library.data.EmailHelper;
import com.s.video.library.entity.Result;
import com.s.video.library.entity.UserDetailInfo;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.SendEmailUtils;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.Tools;
import com.s.video.library.utils.UIHelper;
import com.s.video.manager.AgoraEngineManager;
import com.s.video.presenter.UserPresenter;

import java.util.List;

/**
 * 启动界面
 */
@Route(path = "/app/LauncherActivity")
public class LauncherActivity extends BasePermissionMvpActivity<IBaseView, UserPresenter> implements IBaseView {

    /**
     * Minimum time in milliseconds the launch screen stays visible; startDateTime is set in
     * onMyCreate and is the base it is measured from.
     */
    private long excessiveTime = 3000, startDateTime;

    /**
     * Holds the pending delayed navigation so onDestroy can cancel it.
     */
    private Handler mDelayHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Queued emails are handed to the sender before the base onCreate runs.
        cacheEmailCache();
        super.onCreate(savedInstanceState);
        setStatusBarStyle(true);
        initAdtimingAd();
    }

    @Override
    protected void onDestroy() {
        if (mDelayHandler != null) {
            // Drops any navigation still waiting in startAimsActivity, so it cannot open a screen
            // or finish this activity after it is destroyed.
            mDelayHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * 初始化AdtimingAd;
     */
    private void initAdtimingAd() {
        // Ads are started with the app key from resources and preload interstitial and rewarded
        // video; both callbacks only log, so a failed init does not stop the launch flow.
        String appKey = UIHelper.getString(R.string.adtiming_ad_key);
        //初始化AdtimingAd
        OmAds.init(this, new InitConfiguration.Builder()
                //您的应用的 AppKey
                .appKey(appKey)
                //设置初始化过程中需要加载的广告类型 （插屏广告、 激励视频广告）
                .preloadAdTypes(OmAds.AD_TYPE.INTERSTITIAL, OmAds.AD_TYPE.REWARDED_VIDEO)
                //设置log输出开关（上线的过程中，设置为false）
                .logEnable(false)
                .build(), new InitCallback() {
            @Override
            public void onSuccess() {
                //广告SDK初始化成功事件监听，此时可以请求广告
                UIHelper.log("广告SDK初始化成功.");
            }

            @Override
            public void onError(com.mitavio.sdk.utils.error.Error error) {
                //广告SDK初始化失败事件监听，此时广告将无法加载或展示。
                UIHelper.log("广告SDK初始化失败." + error.getErrorMessage());
            }
        });
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        startDateTime = System.currentTimeMillis();
        // When the app already has a task and the home screen icon starts this activity again, the
        // click is passed to UIHelper.notifyClick and this extra instance closes; it returns false
        // instead of setting the layout.
        if (!super.isTaskRoot()) {
            Intent intent = super.getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    UIHelper.notifyClick(intent, this);
                    super.finish();
                    return false;
                }
            }
        }
        super.setContentView(R.layout.activity_launcher);
        return true;
    }


    /**
     * 发送缓存的邮件
     */
    private void cacheEmailCache() {
        EmailHelper helper = new EmailHelper();
        SendEmailUtils.sendEmails(helper.queryAllEmailCache());
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initViews() {
        // Resets the stored SmashEggDialog entry to an empty JSON object on every launch.
        Tools.updateDataSp("SmashEggDialog", "{}");
        requestLocationData();
    }

    @Override
    public void requestLocationData() {
        // Location must be switched on first; only then are fine and coarse permissions checked.
        // 10030 is the request code for both the permission request and the settings screen.
        if (UIHelper.isLocationEnabled(App.mContext)) {
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            if (UIHelper.isHasPermission(App.mContext, permissions)) {
                runAppProcess();
            } else {
                requestPermission(10030);
            }
        } else {
            goToStartLocation();
        }
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        super.onRationaleDenied(requestCode);
        // A denied permission does not block the app: the flow continues without location.
        runAppProcess();
    }


    private void runAppProcess() {
        // With no stored token the user goes to the splash screen; otherwise the presenter's reply
        // arrives in findDataCallBack.
        String token = AppUserManager.Instance().getToken();
        if (!StringUtils.isEmpty(token)) {
            mPresenter.findUserWholeInfo(token);
        } else {
            startAimsActivity("/app/SplashActivity");
        }
    }

    @Override
    protected void onDelayClick(View v) {

    }

    private void goToStartLocation() {//跳转至定位界面
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.location_open_gps_tips);
        builder.setPositiveButton(R.string.lab_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PackageManager pm = App.mContext.getPackageManager();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                // The settings screen opens only if some activity can handle the location settings
                // intent.
                if (list != null && list.size() > 0) {
                    startActivityForResult(intent, 10030);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling is treated like a denied permission, so the launch continues.
                onRationaleDenied(10030);
            }
        });
        builder.show();
    }

    @Override
    public void findDataCallBack(Result result, Object object) {
        // Every check must pass to reach MainActivity: success with code 200, non-empty data, a
        // parsed profile and a non-empty user id. Any failure falls through to SplashActivity.
        if (result.isSuccess() && result.getCode() == 200) {
            if (!StringUtils.isEmpty(result.getData())) {
                UserDetailInfo detailInfo = AppUserManager.Instance().getUserDetailInfo(result.getData());
                if (detailInfo != null) {
                    String userId = detailInfo.getUserInfo().getUserId();
                    if (!StringUtils.isEmpty(userId)) {
                        //添加自定义id
                        AppsFlyerLib.getInstance().setCustomerUserId(userId);
                        // The profile is stored with the callback's object value, then the user id
                        // is used to connect Rong and request an Agora token before navigating.
                        AppUserManager.Instance().setAppUserInfo(detailInfo, object.toString());
                        ((App) App.mContext).connectRong(detailInfo.getUserInfo().getRyToken(), userId);
                        //请求声网声声令牌
                        AgoraEngineManager.Instance().networkGetAgoraToken(userId, "Launcher");
                        startAimsActivity("/app/MainActivity");
                        return;
                    }
                }
            }
        }
        startAimsActivity("/app/SplashActivity");
    }

    private void startAimsActivity(final String routePath) {
        // Elapsed time since onMyCreate decides whether to go now or wait. After 1200 ms the
        // handler posts the navigation 3000 − 1200 = 1800 ms later; after 3500 ms it navigates at
        // once.
        long nowTime = System.currentTimeMillis() - startDateTime;
        if (nowTime >= excessiveTime) {
            getStartNewIntent(routePath);
        } else {
            mDelayHandler = new Handler();
            mDelayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getStartNewIntent(routePath);
                }
            }, excessiveTime - nowTime);
        }
    }

    private void getStartNewIntent(String routePath) {
        // Any extras the launch intent carried are copied onto the route, so the target screen
        // receives them.
        Postcard postcard = ARouter.getInstance().build(routePath);
        Intent intent = super.getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                postcard.with(bundle);
            }
        }
        postcard.navigation();
        // Closes the launch screen so back does not return to it.
        super.finish();
    }
}
