package com.mitavio.sdk.interstitial;

import com.mitavio.sdk.utils.error.Error;
import com.mitavio.sdk.utils.model.Scene;

/**
 * Stand-in for the interstitial ad of the "mitavio" (OmAds) ad SDK, which is not served. No ad
 * service is here, so no ad is ready unless a test calls {@link #setTestAdReady(boolean)}.
 * Showing a ready ad calls the listener's showed and closed callbacks and uses the ad up; showing
 * without one calls show-failed. One listener at a time: setting a new one replaces the old.
 */
public class InterstitialAd {

    private static volatile InterstitialAdListener sListener;
    private static volatile boolean sReady;

    public static void setAdListener(InterstitialAdListener listener) {
        sListener = listener;
    }

    public static void removeAdListener(InterstitialAdListener listener) {
        if (sListener == listener) {
            sListener = null;
        }
    }

    public static boolean isReady() {
        return sReady;
    }

    /** No scene has a display cap here. */
    public static boolean isSceneCapped(String sceneName) {
        return false;
    }

    public static void showAd(String sceneName) {
        InterstitialAdListener listener = sListener;
        Scene scene = new Scene(sceneName);
        if (!sReady) {
            if (listener != null) {
                listener.onInterstitialAdShowFailed(scene, new Error("no interstitial ad ready"));
            }
            return;
        }
        setReady(false);
        if (listener != null) {
            listener.onInterstitialAdShowed(scene);
            listener.onInterstitialAdClosed(scene);
        }
    }

    /**
     * TEST HOOK, called only by tests: makes an interstitial ad ready (as if one had loaded) or
     * takes it away.
     */
    public static void setTestAdReady(boolean ready) {
        setReady(ready);
    }

    private static void setReady(boolean ready) {
        sReady = ready;
        InterstitialAdListener listener = sListener;
        if (listener != null) {
            listener.onInterstitialAdAvailabilityChanged(ready);
        }
    }
}
