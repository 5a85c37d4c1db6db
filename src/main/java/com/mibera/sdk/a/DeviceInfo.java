/*
 * Supplies two facts for the bid request: a fresh random UUID, and the app's version name read
 * through the PackageManager of the given context.
 */
package com.mibera.sdk.a;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.UUID;

/**
 * Device and app facts for the bid request.
 */
class DeviceInfo {

    /** A new random UUID, e.g. "1b4e28ba-2fa1-11d2-883f-0016d3cca427". */
    static String getUuid() {
        // Each call makes a new value, so a caller needing one id per request must keep the first
        // result.
        return UUID.randomUUID().toString();
    }

    /** The app's version name; "" without a context or when it can't be read. */
    static String getAppVersion(Context context) {
        if (context == null) {
            return "";
        }
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
