/*
 * Logs caught exceptions with their stack trace at warning level, under the same tag as Logger.
 */
package com.mibera.sdk.a;

import android.util.Log;

/**
 * Reports exceptions the SDK caught; they go to the log.
 */
class Reporter {

    private static final Reporter INSTANCE = new Reporter();

    static Reporter getInstance() {
        return INSTANCE;
    }

    void report(Exception e) {
        Log.w("AdSdk", "caught exception", e);
    }
}
