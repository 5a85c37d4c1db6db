package com.s.video.bloomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;

import com.s.video.application.BloomerApp;
import com.s.video.library.application.App;
import com.s.video.library.utils.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendStandIn;

/**
 * The start: BloomerApp runs, LauncherActivity is created and shown, and with no saved session it
 * opens SplashActivity after its minimum splash time. Also the README's start command: it writes a
 * screenshot of the screen reached to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /** Points the app at the backend stand-in and lets the location step pass, as a device would. */
    static BackendStandIn prepareHost() {
        BackendStandIn backend = BackendStandIn.start();
        backend.reset();
        Tools.updateDataSp("domainName", backend.baseUrl());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        return backend;
    }

    /** Waits (on the main looper) until the app starts another activity, and returns its intent. */
    static Intent nextStarted(long millis) {
        long end = System.currentTimeMillis() + millis;
        Intent intent;
        do {
            ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent == null && System.currentTimeMillis() < end);
        return intent;
    }

    static void screenshot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }

    @Test
    public void launcherStartsAndOpensSplashWithoutSession() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BloomerApp);
        assertNotNull(App.mContext);
        prepareHost();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        assertNotNull(launcher.findViewById(android.R.id.content));

        Intent next = nextStarted(10000);
        assertNotNull("the launcher opened nothing", next);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(splash.findViewById(R.id.activity_splash_tourists_login_bt).isShown());
        screenshot(splash);
    }
}
