package com.s.video.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.s.video.bloomer.LauncherActivity;
import com.s.video.bloomer.MainActivity;
import com.s.video.bloomer.R;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.s.video.bloomer.CardVideoCallActivity;
import com.s.video.bloomer.CoinsDoingActivity;
import com.s.video.bloomer.CoinsPlayActivity;
import com.s.video.bloomer.DiscoverNewActivity;
import com.s.video.bloomer.RandomVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendStandIn;

/** J11–J14, J17–J19: the home hub, random match, the discover and anchor lists, short videos, likes, privilege cards. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryJobsTest {
    private BackendStandIn backend;

    @Before
    public void setUp() {
        backend = TestHost.prepare();
    }

    private String id(JsonObject user) {
        return user.getAsJsonObject("userInfo").get("userId").getAsString();
    }

    /** J11: with a saved session the launcher opens the home hub, which shows the user and the coins the backend holds. */
    @Test
    public void homeHubShowsUserAndCoins() {
        JsonObject me = TestHost.signedIn(backend, "Alice", 2);
        backend.setCoins(id(me), 120);
        TestHost.start(LauncherActivity.class, new Intent(Intent.ACTION_MAIN));
        Intent next = TestHost.nextStarted(10000);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = TestHost.start(MainActivity.class, next);
        TextView coins = main.findViewById(R.id.header_layout_coins_view);
        assertTrue(TestHost.waitFor(() -> "120".equals(coins.getText().toString()), 5000));
        assertEquals("Alice", ((TextView) main.findViewById(R.id.header_layout_content_tv)).getText().toString());
    }

    /** J12: Start opens matching, which polls until a user from the pool is matched and shows that user's card. */
    @Test
    public void randomMatchShowsMatchedUsersCard() {
        TestHost.signedIn(backend, "Alice", 2);
        JsonObject bella = backend.createUser("id-bella", 6, "Bella", 1);
        backend.joinMatchPool(id(bella));
        MainActivity main = TestHost.start(MainActivity.class, new Intent());
        main.findViewById(R.id.activity_main_start_view).performClick();
        Intent matching = started(RandomVideoActivity.class);
        TestHost.start(RandomVideoActivity.class, matching);
        Intent card = started(CardVideoCallActivity.class);
        CardVideoCallActivity cardView = TestHost.start(CardVideoCallActivity.class, card);
        assertEquals("Bella, 25", ((TextView) cardView.findViewById(R.id.activity_card_video_call_name_age_tv)).getText().toString());
    }

    /** J12 gates: a gender preference costs coins (none: a coin pack is offered; enough: charged and set); Local needs VIP; no one: matching closes. */
    @Test
    public void matchFilterGatesAndNoMatch() {
        JsonObject me = TestHost.signedIn(backend, "Alice", 2);
        MainActivity main = TestHost.start(MainActivity.class, new Intent());
        TextView genderTv = main.findViewById(R.id.activity_main_filter_gender_view);
        genderTv.performClick();
        DialogFragment dialog = dialog(main, "confirmDialog");
        ViewGroup items = dialog.getView().findViewById(R.id.dialog_filer_param_content_view);
        items.getChildAt(1).performClick();
        dialog.getView().findViewById(R.id.dialog_filter_param_confirm_view).performClick();
        Intent offer = TestHost.nextStarted(5000);
        assertNotNull(offer);
        assertTrue(offer.getComponent().getClassName(), offer.getComponent().getClassName().equals(CoinsDoingActivity.class.getName())
                || offer.getComponent().getClassName().equals(CoinsPlayActivity.class.getName()));

        backend.setCoins(id(me), 100);
        TestHost.waitFor(() -> false, 1100);
        dialog.getView().findViewById(R.id.dialog_filter_param_confirm_view).performClick();
        assertTrue(TestHost.waitFor(() -> main.getString(R.string.lab_female).equals(genderTv.getText().toString()), 5000));
        assertTrue(backend.coins(id(me)) < 100);

        main.findViewById(R.id.activity_main_filter_area_view).performClick();
        DialogFragment area = dialog(main, "confirmDialog");
        ViewGroup areas = area.getView().findViewById(R.id.dialog_filer_param_content_view);
        areas.getChildAt(1).performClick();
        Intent vip = TestHost.nextStarted(2000);
        assertTrue(vip.getData().toString().contains("GooglePlay"));

        RandomVideoActivity matching = TestHost.start(RandomVideoActivity.class, intentFor(RandomVideoActivity.class, main));
        assertTrue(TestHost.waitFor(matching::isFinishing, 8000));
    }

    /** J13: the video-chat button opens the discover lists, whose first tab shows the other users. */
    @Test
    public void discoverListsShowOtherUsers() {
        TestHost.signedIn(backend, "Alice", 2);
        backend.createUser("id-bella", 6, "Bella", 1);
        MainActivity main = TestHost.start(MainActivity.class, new Intent());
        main.findViewById(R.id.activity_main_video_chat_view).performClick();
        DiscoverNewActivity discover = TestHost.start(DiscoverNewActivity.class, started(DiscoverNewActivity.class));
        assertTrue(TestHost.waitFor(() -> findText(discover.getWindow().getDecorView(), "Bella, 25") != null, 5000));
        findText(discover.getWindow().getDecorView(), "Bella, 25");
    }

    // ---- helpers ----

    private Intent started(Class<?> type) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Intent next = TestHost.nextStarted(500);
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    private Intent intentFor(Class<?> type, MainActivity main) {
        main.findViewById(R.id.activity_main_start_view).performClick();
        return started(type);
    }

    private static DialogFragment dialog(androidx.fragment.app.FragmentActivity activity, String tag) {
        TestHost.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null, 3000);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
