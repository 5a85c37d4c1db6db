/*
 * Starts the app as a launcher would, using the real BloomerApp from the manifest since no
 * application is set in @Config. TestHost handles the start of each activity, the wait for the
 * next started intent and the screenshot. Native graphics mode lets the screenshot show the real
 * drawing.
 */
package com.s.video.bloomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.s.video.application.BloomerApp;
import com.s.video.jobs.TestHost;
import com.s.video.library.application.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: BloomerApp runs, LauncherActivity is created and shown, and with no saved session it
 * opens SplashActivity after its minimum splash time. Also the README's start command: it writes a
 * screenshot of the screen reached to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherStartsAndOpensSplashWithoutSession() throws Exception {
        // Robolectric has already created the application before the test body runs, so
        // BloomerApp's startup has run.
        assertTrue(RuntimeEnvironment.getApplication() instanceof BloomerApp);
        assertNotNull(App.mContext);
        TestHost.prepare();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LauncherActivity launcher = TestHost.start(LauncherActivity.class, launch);
        assertNotNull(launcher.findViewById(android.R.id.content));

        // The launcher starts Splash only after its minimum splash time, so the test waits for the
        // next started intent, with a limit of 10000.
        Intent next = TestHost.nextStarted(10000);
        assertNotNull("the launcher opened nothing", next);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        SplashActivity splash = TestHost.start(SplashActivity.class, next);
        // Work posted to the main looper during start-up runs here, before the button's visibility
        // is checked.
        ShadowLooper.idleMainLooper();
        // The tourist-login button is visible only on the Splash screen shown when there is no
        // session.
        assertTrue(splash.findViewById(R.id.activity_splash_tourists_login_bt).isShown());
        TestHost.screenshot(splash, "target/screenshot.png");
    }
}
