/*
 * Application base class that sets up app-wide services in onCreate and exposes the application
 * Context through the static mContext, which other classes such as RegionAdapter read. Startup
 * runs in a fixed order: analytics, optional attribution tracking, local database, location,
 * router, then the chat SDK with its push, message and extension setup, a background
 * advertising-id lookup and cloud storage. getProxy shares one lazily built video cache proxy.
 * Subclasses supply the chat connection, the splash restart and the custom message view provider.
 */
package com.s.video.library.application;

import android.app.Application;
import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.amplifyframework.AmplifyException;
import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin;
import com.amplifyframework.core.Amplify;
import com.amplifyframework.storage.s3.AWSS3StoragePlugin;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.danikula.videocache.HttpProxyCacheServer;
import com.mitavio.sdk.OmAds;
import com.s.video.library.BuildConfig;
import com.s.video.library.R;
import com.s.video.library.entity.RongUserKey;
import com.s.video.library.manager.AppDataManager;
import com.s.video.library.manager.AppLocationManager;
import com.s.video.library.manager.EventBusManager;
import com.s.video.library.manager.ThinkingStatisticsManager;
import com.s.video.library.rong.AppExtensionModule;
import com.s.video.library.rong.CustomizeMessage;
import com.s.video.library.rong.CustomizeMessageItemProvider;
import com.s.video.library.rong.ImageMessageItemProvider;
import com.s.video.library.rong.SightExtensionModule;
import com.s.video.library.utils.AdvertisingIdClient;
import com.s.video.library.utils.UIHelper;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;
import io.rong.push.RongPushClient;
import io.rong.push.pushconfig.PushConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class App extends Application {

    /**
     * Filled in by the background lookup in findGaId. It stays null until that finishes, or for
     * good if no info is returned, so readers must handle null.
     */
    public static String gaId;
    /**
     * Set at the very start of onCreate, before any other setup step, and it holds the application
     * context rather than an activity's.
     */
    public static Context mContext;

    /**
     * Built on the first getProxy call and reused after that.
     */
    private HttpProxyCacheServer proxy;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = super.getApplicationContext();
        ThinkingStatisticsManager.Instance();
        if (BuildConfig.ALLOW_APPSFLYER) {
            initAppsFlyer();
        }
        AppDataManager.Instance().getReadableDatabase();
        AppLocationManager.Instance();
        initARouter();
        initRongIM();
        findGaId();
        initAwsS3();
    }

    /**
     * Any Context works because its application context is cast to App. The first call builds the
     * proxy and later calls return the same instance.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        App app = (App) context.getApplicationContext();
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer.Builder(this)
                .maxCacheSize(1024 * 1024 * 1024)       // 1 Gb for cache
                .build();
    }


    //aws
    private void initAwsS3() {
        // Both plugins are added before configure. A failure is only logged and is not rethrown,
        // so the rest of startup is unaffected.
        try {
            // Add these lines to add the AWSCognitoAuthPlugin and AWSS3StoragePlugin plugins
            Amplify.addPlugin(new AWSCognitoAuthPlugin());
            Amplify.addPlugin(new AWSS3StoragePlugin());
            Amplify.configure(super.getApplicationContext());
            UIHelper.log("Initialized Amplify");
        } catch (AmplifyException error) {
            UIHelper.log("Could not initialize Amplify:" + error);
        }
    }

    private void findGaId() {
        // The lookup runs on its own thread and reports back only by writing gaId. Code reading
        // gaId right after startup may still see null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.AdInfo aInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                if (aInfo != null) {
                    gaId = aInfo.getId();
                }
            }
        }).start();
    }

    /**
     * init rong im
     */
    private void initRongIM() {
        // Push settings are applied before RongIM.init. The custom message type is registered
        // right after init, before the user info provider and message templates are set.
        PushConfig config = new PushConfig.Builder()
                .enableFCM(true)
                .build();
        RongPushClient.setPushConfig(config);
        RongIM.init(this, "YOUR_RONG_APP_KEY");
        RongIM.registerMessageType(CustomizeMessage.class);
        //设置用户信息提供者。
        RongIM.setUserInfoProvider(new UserInfoProvider(), true);
        //加入消息模板
        RongIM.getInstance().registerMessageTemplate(new ImageMessageItemProvider());
        RongIM.getInstance().registerMessageTemplate(getCustomizeMessageItemProvider());
        RongExtensionManager.getInstance().registerExtensionModule(new SightExtensionModule());
        registerExtensionPlugin();
    }

    private void registerExtensionPlugin() {
        // Swaps the built-in default extension module for AppExtensionModule. If the list is null
        // or holds no default module, nothing is added, so AppExtensionModule is registered only
        // as a replacement.
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        IExtensionModule defaultModule = null;
        if (moduleList != null) {
            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    break;
                }
            }
            if (defaultModule != null) {
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
                RongExtensionManager.getInstance().registerExtensionModule(new AppExtensionModule());
            }
        }
    }

    /**
     * Never returns user data: it posts the requested id as a RongUserKey event and returns null,
     * so the chat SDK gets no info from this call.
     */
    private class UserInfoProvider implements RongIM.UserInfoProvider {

        @Override
        public UserInfo getUserInfo(String userId) {
            EventBusManager.Instance().post(new RongUserKey(userId));
            return null;
        }

    }

    /**
     * Appsflyer init
     */
    private void initAppsFlyer() {
        // Attribution results and failures are only logged, except successful conversion data,
        // which is also forwarded through OmAds.sendAFConversionData.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {

                for (String attrName : conversionData.keySet()) {
                    UIHelper.log("attribute: " + attrName + " = " + conversionData.get(attrName));
                }
                OmAds.sendAFConversionData(conversionData);
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                UIHelper.log("error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName : attributionData.keySet()) {
                    UIHelper.log("attribute: " + attrName + " = " + attributionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                UIHelper.log("error onAttributionFailure : " + errorMessage);
            }
        };
        // The key is read from string resources. Init registers the listener, start begins
        // tracking, and the extra data then attaches the analytics distinct id under the key
        // ta_distinct_id.
        String appsFlyerKey = super.getString(R.string.appsflyer_key);
        AppsFlyerLib.getInstance().init(appsFlyerKey, conversionListener, getApplicationContext());
        AppsFlyerLib.getInstance().setDebugLog(false);
        AppsFlyerLib.getInstance().start(this);
        String TAdistinctId = ThinkingStatisticsManager.Instance().getDistinctId();
        Map<String, Object> extraData = new HashMap<String, Object>();
        extraData.put("ta_distinct_id", TAdistinctId);
        AppsFlyerLib.getInstance().setAdditionalData(extraData);
    }

    private void initARouter() {
        ARouter.init(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ARouter.getInstance().destroy();
    }


    /**
     * Subclasses must connect to chat with a token and user id, restart the app at the splash
     * screen, and return the provider that initRongIM registers as a message template.
     */
    public abstract void connectRong(String rongToken, String userId);

    public abstract void exitAppStartSplash();

    public abstract CustomizeMessageItemProvider getCustomizeMessageItemProvider();

}
