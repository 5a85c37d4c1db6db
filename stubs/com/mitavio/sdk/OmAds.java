package com.mitavio.sdk;

import android.app.Activity;

import java.util.Map;

/**
 * Stand-in for the entry class of the "mitavio" (OmAds) ad mediation SDK, which is not served.
 * There is no ad service here: init answers success at once and loads no ads, so no ad is ready
 * (see InterstitialAd / RewardedVideoAd for the test hooks that make one ready).
 */
public class OmAds {

    public enum AD_TYPE {
        INTERSTITIAL,
        REWARDED_VIDEO
    }

    private static volatile InitConfiguration sConfiguration;

    public static void init(Activity activity, InitConfiguration configuration, InitCallback callback) {
        sConfiguration = configuration;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** Attribution data for the ad service; there is none here, so it is dropped. */
    public static void sendAFConversionData(Map<String, Object> conversionData) {
    }

    /** TEST HOOK, called only by tests: the app key the app initialised the SDK with, or null before init. */
    public static String getTestAppKey() {
        InitConfiguration configuration = sConfiguration;
        return configuration == null ? null : configuration.appKey;
    }
}
