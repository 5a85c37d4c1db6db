/*
 * Drives the ad flows through real activities under Robolectric, with a fresh backend from
 * TestHost.prepare before each test. The start-up test launches the launcher and compares the ad
 * SDK's recorded app key with the string resource. The skip tests sign a user in and reach a
 * matched card through Main and the random-video screen. They then arm the interstitial, open the
 * same card intent again and again, and tap skip each time. Whether the card finishes, and whether
 * the ad is still ready, tell which skips showed the ad.
 */
package com.s.video.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.mitavio.sdk.OmAds;
import com.mitavio.sdk.interstitial.InterstitialAd;
import com.s.video.bloomer.CardVideoCallActivity;
import com.s.video.bloomer.LauncherActivity;
import com.s.video.bloomer.MainActivity;
import com.s.video.bloomer.R;
import com.s.video.bloomer.RandomVideoActivity;
import com.s.video.library.manager.AppUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendStandIn;

/** Jobs 79 and 80: the ad SDK's start-up and the match-skip interstitial (rewarded videos: PaymentJobsTest, TaskJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    private BackendStandIn backend;

    @Before
    public void setUp() {
        backend = TestHost.prepare();
    }

    @After
    public void tearDown() {
        // The readiness flag is static in the SDK, so leaving it true would carry an armed ad into
        // the next test.
        InterstitialAd.setTestAdReady(false);
    }

    /** J79: the launcher starts the ad SDK with the app key from the app's resources. */
    @Test
    public void adSdkStartsWithLauncher() {
        TestHost.start(LauncherActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.adtiming_ad_key), OmAds.getTestAppKey());
    }

    /** A matched user's card, reached from Main's start button as the app does. */
    private Intent matchedCard() {
        // Bella must be in the match pool before Main's start button is clicked; otherwise no card
        // intent follows.
        JsonObject bella = backend.createUser("id-bella", 6, "Bella", 2);
        backend.joinMatchPool(bella.getAsJsonObject("userInfo").get("userId").getAsString());
        MainActivity main = TestHost.start(MainActivity.class, new Intent());
        main.findViewById(R.id.activity_main_start_view).performClick();
        // Activities only record what they start, so the test has to start the random-video screen
        // itself from the recorded intent before that screen can start the card.
        TestHost.start(RandomVideoActivity.class, started(RandomVideoActivity.class));
        return started(CardVideoCallActivity.class);
    }

    /**
     * Drains started intents, waiting up to 5000 ms for each, until one names the given class;
     * intents with no component and intents for other classes are skipped for good. A null from
     * the wait ends the loop and fails the assert with the class name.
     */
    private static Intent started(Class<?> type) {
        Intent next;
        do {
            next = TestHost.nextStarted(5000);
        } while (next != null && (next.getComponent() == null || !type.getName().equals(next.getComponent().getClassName())));
        assertNotNull("not started: " + type.getSimpleName(), next);
        return next;
    }

    /** Opens the matched user's card and taps skip. */
    private static CardVideoCallActivity skip(Intent card) {
        CardVideoCallActivity activity = TestHost.start(CardVideoCallActivity.class, card);
        activity.findViewById(R.id.activity_card_video_call_skip_view).performClick();
        return activity;
    }

    /** J80: every third match skip of a non-VIP user shows the interstitial; its first close opens the VIP page. */
    @Test
    public void matchSkipInterstitial() {
        TestHost.signedIn(backend, "Alice", 1);
        Intent card = matchedCard();
        // Armed only after matching, so the ad is first offered on the card's skips.
        InterstitialAd.setTestAdReady(true);
        // The first two skips only finish the card.
        assertTrue(skip(card).isFinishing());
        assertTrue(skip(card).isFinishing());
        CardVideoCallActivity third = skip(card);
        // The third skip uses up the ad, so it is no longer ready, and the card stays open instead
        // of finishing.
        assertFalse("the ad was shown", InterstitialAd.isReady());
        assertFalse(third.isFinishing());
        // What the card starts next is the VIP page, whose link has GooglePlay as its first path
        // segment.
        Intent vip = shadowOf(third).getNextStartedActivityForResult().intent;
        assertEquals("GooglePlay", vip.getData().getPathSegments().get(0));
    }

    /** J80 gate: a VIP user's skips show no interstitial. */
    @Test
    public void vipSkipsWithoutAds() {
        JsonObject me = TestHost.signedIn(backend, "Alice", 1);
        // vipState is set on the signed-in JSON and loaded into AppUserManager before matching, so
        // the card sees a VIP user.
        me.getAsJsonObject("userInfo").addProperty("vipState", 1);
        AppUserManager.Instance().setUserDetailInfo(AppUserManager.Instance().getUserDetailInfo(me.toString()));
        Intent card = matchedCard();
        InterstitialAd.setTestAdReady(true);
        for (int i = 0; i < 3; i++) {
            assertTrue(skip(card).isFinishing());
        }
        // The ad is still ready after three skips, so none was shown.
        assertTrue(InterstitialAd.isReady());
    }
}
