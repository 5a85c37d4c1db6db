/*
 * Forwards analytics events to the AppsFlyer SDK through a singleton made on first use. The events
 * go to AppsFlyer's shared instance with App.mContext.
 */
package com.s.video.library.manager;

import com.appsflyer.AppsFlyerLib;
import com.s.video.library.BuildConfig;
import com.s.video.library.application.App;

import java.util.Map;

/**
 * Hands events to AppsFlyer, which App starts only when ALLOW_APPSFLYER is on; otherwise events
 * are not sent.
 */
public class AppsFlyerStatisticsManager {

    private static AppsFlyerStatisticsManager instance;

    public static synchronized AppsFlyerStatisticsManager Instance() {
        if (instance == null) {
            instance = new AppsFlyerStatisticsManager();
        }
        return instance;
    }

    private AppsFlyerStatisticsManager() {
    }

    public void statisticsEvent(String eventName, Map<String, Object> eventValue) {
        // The flag is checked on every call; with it off, the event and its values are dropped
        // without error.
        if (BuildConfig.ALLOW_APPSFLYER) {
            AppsFlyerLib.getInstance().logEvent(App.mContext, eventName, eventValue);
        }
    }
}
