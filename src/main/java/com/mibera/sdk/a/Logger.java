/*
 * Writes debug lines under one tag; the two-argument form prefixes the message, e.g. "Bid : sent".
 */
package com.mibera.sdk.a;

import android.util.Log;

/**
 * Debug log of the SDK.
 */
class Logger {

    private static final String TAG = "AdSdk";

    static void log(String message) {
        Log.d(TAG, message);
    }

    static void log(String tag, String message) {
        Log.d(TAG, tag + " : " + message);
    }
}
