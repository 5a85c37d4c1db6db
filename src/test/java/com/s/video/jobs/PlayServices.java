/*
 * Answers the Play services availability check in Robolectric tests by looking up the services
 * package in the app's package manager. The answer is SUCCESS once install has registered that
 * package, and SERVICE_MISSING otherwise.
 */
package com.s.video.jobs;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test host: whether the device has Google Play services. Robolectric's device has no Google-signed
 * services package, so the check answers SUCCESS only when a test installed the package
 * com.google.android.gms ({@link #install}); otherwise SERVICE_MISSING, as on a device without it.
 */
@Implements(GoogleApiAvailability.class)
public class PlayServices {
    static final String PACKAGE = "com.google.android.gms";

    /**
     * Adding a bare PackageInfo is enough, because the lookup in isGooglePlayServicesAvailable
     * only needs the package to be found.
     */
    public static void install() {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = PACKAGE;
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        try {
            // Throws NameNotFoundException while nothing has been installed under PACKAGE, which
            // selects SERVICE_MISSING.
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }
}
