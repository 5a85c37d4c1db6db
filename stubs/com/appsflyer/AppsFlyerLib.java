package com.appsflyer;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib: attribution and event analytics that send
 * nothing. Settings are kept locally (customer user id in AppsFlyerProperties, additional data
 * here); start and logEvent contact no server, and no conversion data ever arrives.
 */
public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private final Map<String, Object> additionalData = new HashMap<>();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void init(String devKey, AppsFlyerConversionListener listener, Context context) {
    }

    /**
     * The flag is ignored here, whereas the real SDK turns on its debug logging with it.
     */
    public void setDebugLog(boolean enabled) {
    }

    public void start(Context context) {
    }

    public synchronized void setAdditionalData(Map<String, Object> data) {
        additionalData.putAll(data);
    }

    public void setCustomerUserId(String id) {
        AppsFlyerProperties.getInstance().set(AppsFlyerProperties.APP_USER_ID, id);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }
}
