package com.mitavio.sdk.video;

import com.mitavio.sdk.utils.error.Error;
import com.mitavio.sdk.utils.model.Scene;

/**
 * Stand-in for the rewarded video ad of the "mitavio" (OmAds) ad SDK, which is not served. No ad
 * service is here, so no ad is ready unless a test calls {@link #setTestAdReady(boolean)}.
 * Showing a ready ad calls the listener's showed, started, ended, rewarded and closed callbacks
 * in that order and uses the ad up; showing without one calls show-failed. One listener at a
 * time: setting a new one replaces the old.
 */
public class RewardedVideoAd {

    private static volatile RewardedVideoListener sListener;
    private static volatile boolean sReady;

    public static void setAdListener(RewardedVideoListener listener) {
        sListener = listener;
    }

    public static void removeAdListener(RewardedVideoListener listener) {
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
        RewardedVideoListener listener = sListener;
        Scene scene = new Scene(sceneName);
        if (!sReady) {
            if (listener != null) {
                listener.onRewardedVideoAdShowFailed(scene, new Error("no rewarded video ready"));
            }
            return;
        }
        setReady(false);
        if (listener != null) {
            listener.onRewardedVideoAdShowed(scene);
            listener.onRewardedVideoAdStarted(scene);
            listener.onRewardedVideoAdEnded(scene);
            listener.onRewardedVideoAdRewarded(scene);
            listener.onRewardedVideoAdClosed(scene);
        }
    }

    /**
     * TEST HOOK, called only by tests: makes a rewarded video ready (as if one had loaded) or
     * takes it away.
     */
    public static void setTestAdReady(boolean ready) {
        setReady(ready);
    }

    private static void setReady(boolean ready) {
        sReady = ready;
        RewardedVideoListener listener = sListener;
        if (listener != null) {
            listener.onRewardedVideoAvailabilityChanged(ready);
        }
    }
}
