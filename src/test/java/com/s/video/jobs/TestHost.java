/*
 * Sets up the app's surroundings for each job test and gives the helpers tests use to step the
 * app. prepare must run first: it resets the backend and the IM server, points the app's
 * domainName at the backend, sets the process name and turns location on and allowed. nextStarted
 * and waitFor both run the main looper in short slices against a wall-clock deadline, because
 * replies arrive on other threads; start builds an activity through its whole setup lifecycle.
 */
package com.s.video.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;

import com.google.gson.JsonObject;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.utils.Tools;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import backend.BackendStandIn;
import io.rong.imlib.LocalIMServer;

/**
 * What the host gives the app in every job test: the backend stand-in on loopback behind the
 * app's own domainName setting, location on and allowed, and a clean in-process IM server.
 */
public final class TestHost {
    private TestHost() {
    }

    public static BackendStandIn prepare() {
        BackendStandIn backend = BackendStandIn.start();
        // reset makes each test begin from the backend's starting data, whatever earlier tests
        // stored.
        backend.reset();
        LocalIMServer.reset();
        // domainName is the app's base-URL setting, so the app's requests go to the backend's
        // loopback address.
        Tools.updateDataSp("domainName", backend.baseUrl());
        // Android names the process after the package when the manifest names none; the app's deep links carry it.
        RuntimeEnvironment.getApplication().getApplicationInfo().processName = RuntimeEnvironment.getApplication().getPackageName();
        // Both the permissions and the location mode are set, so the app's location checks pass
        // without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        return backend;
    }

    /** A user made on the backend stand-in and stored as the app's signed-in user, as after sign-in. */
    public static JsonObject signedIn(BackendStandIn backend, String nickName, int gender) {
        // The id is built from the nickname, e.g. "Tasker" gives "id-Tasker"; the 6 is passed
        // through as it is.
        JsonObject user = backend.createUser("id-" + nickName, 6, nickName, gender);
        AppUserManager.Instance().setUserDetailInfo(AppUserManager.Instance().getUserDetailInfo(user.toString()));
        return user;
    }

    /** Runs the main looper (and its delayed tasks) until the app starts another activity. */
    public static Intent nextStarted(long millis) {
        // With millis 2000 this makes about ten passes of 200 ms of looper time and returns null
        // if nothing was started.
        long end = System.currentTimeMillis() + millis;
        Intent intent;
        do {
            // Each pass advances the looper clock by 200 ms, so delayed posts fall due even though
            // little real time goes by.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent == null && System.currentTimeMillis() < end);
        return intent;
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static boolean waitFor(java.util.function.BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // Callers that ignore this false use waitFor as a timed pause that still runs the
                // looper.
                return false;
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                // The short sleep gives network threads time to post their results to the main
                // looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return true;
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start, postCreate, resume and makes the activity visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void screenshot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // An unlaid root has zero size and Bitmap.createBitmap rejects zero, hence the minimum of
        // 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File(file).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
