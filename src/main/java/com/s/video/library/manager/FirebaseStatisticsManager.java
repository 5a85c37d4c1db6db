/*
 * Copies an event's map into a Bundle, keeping only the value types it handles, and logs the event
 * with Firebase Analytics for App.mContext.
 */
package com.s.video.library.manager;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.s.video.library.application.App;

import java.util.Map;

/**
 * Hands events to Firebase Analytics. Whole numbers are sent as long, other numbers as
 * double, and any other value as its text (the types Analytics takes).
 */
public class FirebaseStatisticsManager {

    private static FirebaseStatisticsManager instance;

    public static synchronized FirebaseStatisticsManager Instance() {
        if (instance == null) {
            instance = new FirebaseStatisticsManager();
        }
        return instance;
    }

    private FirebaseStatisticsManager() {
    }

    public void statisticsEvent(String eventName, Map<String, Object> eventValue) {
        Bundle bundle = new Bundle();
        // A null map still logs the event, with an empty Bundle.
        if (eventValue != null) {
            for (Map.Entry<String, Object> entry : eventValue.entrySet()) {
                Object value = entry.getValue();
                // Integer and Long values become long. Every other Number, such as Float, Double
                // or Short, becomes double, so a Short 3 arrives as 3.0.
                if (value instanceof Integer || value instanceof Long) {
                    bundle.putLong(entry.getKey(), ((Number) value).longValue());
                } else if (value instanceof Number) {
                    bundle.putDouble(entry.getKey(), ((Number) value).doubleValue());
                } else if (value != null) {
                    // Booleans and all other objects become text; true, for example, becomes
                    // "true".
                    bundle.putString(entry.getKey(), value.toString());
                }
            }
        }
        FirebaseAnalytics.getInstance(App.mContext).logEvent(eventName, bundle);
    }
}
