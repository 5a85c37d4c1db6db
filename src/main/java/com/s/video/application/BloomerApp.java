/*
 * Application subclass that, on creation, starts the user, Agora and floating-window managers,
 * registers a started-activity counter and loads chat quick phrases into RongIM. While a login
 * token is held, the counter reports the app coming to the foreground or going to the background.
 * connectRong links the user id to analytics tools and, in the main process only, connects to
 * RongIM. An empty or rejected Rong token leads to registerRongYunUserInfo, which fetches a new
 * token from the server on a background thread and calls connectRong again. exitAppStartSplash
 * opens the splash screen, then logs out of RongIM, Facebook and Firebase, releases Agora and
 * clears stored user info.
 */
package com.s.video.application;

import android.app.Activity;
import android.os.AsyncTask;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.facebook.login.LoginManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s.video.bloomer.LauncherActivity;
import com.s.video.bloomer.R;
import com.s.video.bloomer.SplashActivity;
import com.s.video.library.application.App;
import com.s.video.library.entity.Result;
import com.s.video.library.entity.UserDetailInfo;
import com.s.video.library.event.ActivityEvent;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.manager.EventBusManager;
import com.s.video.library.manager.ThinkingStatisticsManager;
import com.s.video.library.network.OkHttpManager;
import com.s.video.library.rong.CustomizeMessageItemProvider;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.Tools;
import com.s.video.library.utils.UIHelper;
import com.s.video.listener.OnActivityLifecycleCallbacks;
import com.s.video.listener.OnReceiveMessageWrapperListener;
import com.s.video.manager.AgoraEngineManager;
import com.s.video.manager.BloomerUserManager;
import com.s.video.view.floatView.FloatPopupTool;

import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bloomer misc config
 */
public class BloomerApp extends App {
    @Override
    public void onCreate() {
        // The base App setup runs first, because the managers created below may rely on it.
        super.onCreate();
        // The new instance is not kept here; it is constructed only for whatever its constructor
        // sets up.
        new BloomerUserManager();
        // Called only so the Agora singleton exists from application start.
        AgoraEngineManager.Instance();
        super.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        initRongPhraseList();
        FloatPopupTool.getInstance().init(this);
    }

    /**
     * Puts the built-in phrases ahead of the user's saved ones while keeping their order: common
     * [A, B] and saved [X] become [B, X], then [A, B, X].
     */
    private void initRongPhraseList() {
        List<String> phraseList = getPhrasesList();
        String[] commonPhrases = UIHelper.getStringArray(R.array.array_common_phrases);
        for (int i = commonPhrases.length -1 ;i >= 0; i--) {
            phraseList.add(0,commonPhrases[i]);
        }
        RongExtensionManager.getInstance().addPhraseList(phraseList);
    }

    private List<String> getPhrasesList() {
        String myPhrasesList = Tools.getCacheKey("myPhrasesList");
        // With no cached value the JSON text defaults to "[]", so the list is empty rather than
        // null.
        String dataParam = Tools.getDataParam(myPhrasesList, "[]");
        Type type = new TypeToken<List<String>>() {}.getType();
        // Gson builds an ArrayList for a List type, which lets the caller insert at index 0.
        List<String> phrasesList = new Gson().fromJson(dataParam, type);
        return phrasesList;
    }

    private OnActivityLifecycleCallbacks lifecycleCallbacks = new OnActivityLifecycleCallbacks() {
        // Counts started but not yet stopped activities; it changes from 0 to 1 and back only as
        // the app enters or leaves the foreground.
        private int activityNumber = 0;
        @Override
        public void onActivityStarted(Activity activity) {
            // Post-increment means the block runs only for the first start while the count is 0,
            // that is, when the app returns to the foreground.
            if (activityNumber++ == 0) {
                String token = AppUserManager.Instance().getToken();
                // Splash and launcher screens are excluded by simple class name, and nothing is
                // reported without a login token.
                if (!SplashActivity.class.getSimpleName().equals(activity.getClass().getSimpleName())) {
                    if(!LauncherActivity.class.getSimpleName().equals(activity.getClass().getSimpleName()) && !StringUtils.isEmpty(token)) {
                        UIHelper.uploadAppStateMonitor(true);
                        // For an anchor user the AnchorBackgroundDialog route is opened each time
                        // the app comes back to the foreground.
                        if (Tools.isAnchor()) {
                            Postcard postcard = ARouter.getInstance().build("/app/AnchorBackgroundDialog");
                            postcard.navigation();
                        }
                    }
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Pre-decrement reaches 0 only when the last started activity stops, marking the move
            // to the background.
            if (--activityNumber == 0) {
                String token = AppUserManager.Instance().getToken();
                if (!StringUtils.isEmpty(token)) {
                    UIHelper.uploadAppStateMonitor(false);
                }
            }
        }
    };

    @Override
    public void connectRong(String ryToken, String userId) {
        // With no Rong token, a new one is requested from the server, and that request calls
        // connectRong again when it succeeds.
        if (StringUtils.isEmpty(ryToken)) {
            registerRongYunUserInfo();
            return;
        }
        if (!StringUtils.isEmpty(userId)) {
            String appUserId = AppsFlyerProperties.getInstance().getString("AppUserId");
            //设置渠道用户 独有标识，Firebase 会用这个标识对用户的行为进行数据分析
            if (StringUtils.isEmpty(appUserId)) {
                FirebaseAnalytics.getInstance(this).setUserId(userId);
            }
            ThinkingStatisticsManager.Instance().setLoginUserId(userId);
            // The ThinkingStatistics distinct id and the user id are both passed to AppsFlyer so
            // the two analytics records can be matched.
            String distinctId = ThinkingStatisticsManager.Instance().getDistinctId();
            HashMap<String,Object> additionalDataMap = new HashMap<>();
            additionalDataMap.put("ta_distinct_id",distinctId);
            additionalDataMap.put("ta_account_id",userId);
            AppsFlyerLib.getInstance().setAdditionalData(additionalDataMap);
        }
        /**
         * 仅在主进程中连接融云
         */
        if (super.getApplicationInfo().packageName.equals(Tools.getCurProcessName())) {
            /**
             * IMKit SDK调用第一步 建立与服务器的连接
             */
            RongIM.connect(ryToken, new RongIMClient.ConnectCallback() {
                // The RongIM connection is made only when the package name equals the current
                // process name, so other processes of the app never connect.
                @Override
                public void onSuccess(String userId) {
                    /**
                     * 设置 push 内容是否展示详细信息
                     */
                    setPushContentShowStatus();
                    /**
                     * 设置是否显示未读消息提示图标
                     */
                    RongIM.getInstance().enableUnreadMessageIcon(true);
                    /**
                     * 设置是否显示新消息提示图标
                     */
                    RongIM.getInstance().enableNewComingMessageIcon(true);
                    // Incoming Rong messages are handled by OnReceiveMessageWrapperListener only
                    // after a successful connection.
                    RongIM.setOnReceiveMessageListener(new OnReceiveMessageWrapperListener());
                    UIHelper.log("连接融云成功：userId 当前 token 对应的用户 id = " + userId);
                }

                @Override
                public void onError(RongIMClient.ConnectionErrorCode errorCode) {
                    if (errorCode.equals(RongIMClient.ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT)) {
                        // Token 错误。可以从下面两点检查：1.Token 是否过期，如果过期您需要向 App Server 重新请求一个新的 Token
                        // 2.token 对应的 appKey 和工程里设置的 appKey 是否一致
                        String existLastToken = AppUserManager.Instance().getRyToken();
                        // A server token is requested again only if the rejected token is still
                        // the stored one, so a token already replaced in the meantime does not
                        // start another registration.
                        if (ryToken.equals(existLastToken)) {
                            registerRongYunUserInfo();
                        }
                    } else {
                        // 连接融云失败。
                        UIHelper.log("连接融云失败：errorCode 错误码，可到官网 查看错误码对应的注释。" + errorCode.getValue());
                    }
                }

                @Override
                public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus status) {
                    // Statuses other than success and error are ignored.
                    if (status == RongIMClient.DatabaseOpenStatus.DATABASE_OPEN_SUCCESS) {
                        //数据库打开成功
                        UIHelper.log("消息数据库打开成功.");
                    } else if (status == RongIMClient.DatabaseOpenStatus.DATABASE_OPEN_ERROR) {
                        //数据库打开失败
                        UIHelper.log("消息数据库打开失败.");
                    }
                }

                private void setPushContentShowStatus() {
                    RongIMClient.getInstance().setPushContentShowStatus(true, new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            UIHelper.log("setPushContentShowStatus-->onSuccess");
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode e) {
                            UIHelper.log("setPushContentShowStatus-->onError：" + e);
                        }
                    });
                }
            });
        }
    }

    private void registerRongYunUserInfo() {
        UIHelper.log("重新向服务端注册融云信息.");
        // The executor lets this task run in parallel with other AsyncTasks instead of waiting in
        // the default serial queue.
        new AsyncTask<Void,Integer,String>() {
            @Override
            protected String doInBackground(Void... voids) {
                UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
                String url = Tools.getCompleteUrl("api/rongyun/register");
                Map<String,String> map = new HashMap<>();
                // This needs getUserDetailInfo() to return stored user info, so it can only run
                // while a user is logged in.
                map.put("param",userDetailInfo.getUserInfo().getUserId());
                Result result = new OkHttpManager().postSync(url, new Gson().toJson(map), true);
                // A token is returned only when the request succeeds with code 200; any other
                // outcome gives null.
                if (result.isSuccess() && result.getCode() == 200) {
                    return result.getData();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                String userId = AppUserManager.Instance().getUserId();
                // An empty or null token ends the chain here, so a failed server request does not
                // lead to a repeated reconnect attempt.
                if (!StringUtils.isEmpty(result)) {
                    connectRong(result,userId);
                }
                super.onPostExecute(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void startSplashActivity() {
        Postcard postcard = ARouter.getInstance().build("/app/SplashActivity");
        postcard.navigation();
    }

    @Override
    public void exitAppStartSplash() {
        //跳转到闪屏页
        startSplashActivity();
        //断开融云连接
        RongIM.getInstance().logout();
        //退出第三方登陆
        LoginManager.getInstance().logOut();
        FirebaseAuth.getInstance().signOut();
        //Agora 释放
        AgoraEngineManager.Instance().release();
        //清除本地的用户信息
        AppUserManager.Instance().clearUserDetailInfo();
        // After teardown, an ActivityEvent with true and the splash screen's simple class name is
        // posted to event-bus subscribers.
        String activityName = SplashActivity.class.getSimpleName();
        ActivityEvent activityEvent = new ActivityEvent(true,activityName);
        EventBusManager.Instance().post(activityEvent);
    }

    @Override
    public CustomizeMessageItemProvider getCustomizeMessageItemProvider() {
        // The full name picks the app's own provider, since the imported
        // CustomizeMessageItemProvider is the library type used as the return type; each call
        // returns a new instance.
        return new com.s.video.rong.CustomizeMessageItemProvider();
    }
}
