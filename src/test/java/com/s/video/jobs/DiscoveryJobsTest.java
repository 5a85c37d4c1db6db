/*
 * Drives the app's discovery screens under Robolectric against a backend object that each test
 * seeds with users, coins, match-pool entries, videos or privilege cards before starting any
 * activity. A test clicks a view, takes the Intent the app launched (through TestHost or the
 * started helper) and starts that activity itself, so each screen runs from the Intent the
 * previous one built. Assertions read visible texts, dialog fragments found by tag, and the calls
 * the backend recorded. localTab, showPrivilegeDialog and video are local helpers built on the
 * JobViews and TestHost helpers.
 */
package com.s.video.jobs;

import static com.s.video.jobs.JobViews.dialog;
import static com.s.video.jobs.JobViews.id;
import static com.s.video.jobs.JobViews.near;
import static com.s.video.jobs.JobViews.pause;
import static com.s.video.jobs.JobViews.signedIn;
import static com.s.video.jobs.JobViews.started;
import static com.s.video.jobs.JobViews.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.s.video.bloomer.ActiveUserNewActivity;
import com.s.video.bloomer.CardVideoCallActivity;
import com.s.video.bloomer.CoinsDoingActivity;
import com.s.video.bloomer.CoinsPlayActivity;
import com.s.video.bloomer.DiscoverNewActivity;
import com.s.video.bloomer.LauncherActivity;
import com.s.video.bloomer.MainActivity;
import com.s.video.bloomer.PrivilegeUserActivity;
import com.s.video.bloomer.R;
import com.s.video.bloomer.RandomVideoActivity;
import com.s.video.bloomer.ReportActivity;
import com.s.video.bloomer.UserDetailActivity;
import com.s.video.bloomer.VideoWaterfallsActivity;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.view.UsePrivilegeCardDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendStandIn;

/** J11–J14, J17, J19: the home hub, random match, the discover and anchor lists, short videos, privilege cards. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryJobsTest {
    /**
     * Backend handle that the tests seed and then inspect; setUp reassigns it before every test.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() {
        backend = TestHost.prepare();
    }

    /** J11: with a saved session the launcher opens the home hub, which shows the user and the coins the backend holds. */
    @Test
    public void homeHubShowsUserAndCoins() {
        // signedIn returns the user's JSON, and id(me) is the key the backend uses for that user's
        // coins.
        JsonObject me = TestHost.signedIn(backend, "Alice", 2);
        backend.setCoins(id(me), 120);
        // The launcher runs first, and started(MainActivity.class) then supplies the Intent it
        // issued, so the hub starts the way the launcher asked.
        TestHost.start(LauncherActivity.class, new Intent(Intent.ACTION_MAIN));
        MainActivity main = TestHost.start(MainActivity.class, started(MainActivity.class));
        TextView coins = main.findViewById(R.id.header_layout_coins_view);
        // Coins arrive asynchronously, so the text is polled for up to 5000 ms until it reads
        // exactly the 120 set above.
        assertTrue(TestHost.waitFor(() -> "120".equals(coins.getText().toString()), 5000));
        assertEquals("Alice", ((TextView) main.findViewById(R.id.header_layout_content_tv)).getText().toString());
    }

    /** J11 startup dialogs: issued coins, VIP renewal coins, the thanksgiving gift, the banner activity, VIP expiry and the recharge privilege page are offered; issued coins once ever; an SVIP user is recommended an online anchor. */
    @Test
    public void homeStartupDialogs() {
        JsonObject me = JobViews.user(backend, "Sam", 2, 0, 2);
        // Every property added below, on attachInfo or on the user itself, is an input for one of
        // the startup dialogs that the loop further down checks.
        JsonObject attach = me.getAsJsonObject("attachInfo");
        attach.addProperty("issuesCoins", 100);
        attach.addProperty("activityRechargeTag", 1);
        JsonObject renew = new JsonObject();
        renew.addProperty("coins", 300);
        attach.add("vipRenewInfo", renew);
        JsonObject banner = new JsonObject();
        banner.addProperty("title", "Spring sale");
        banner.addProperty("dialogPosition", "1");
        banner.addProperty("dialogUrl", "http://127.0.0.1:9/banner.png");
        banner.addProperty("forwardAddress", "http://127.0.0.1:9/sale");
        com.google.gson.JsonArray banners = new com.google.gson.JsonArray();
        banners.add(banner);
        attach.add("bannerList", banners);
        me.addProperty("thanksgivingCoins", 50);
        me.getAsJsonObject("userInfo").addProperty("vipExpire", 1);
        // store runs after all the edits, so the saved user the app reads includes every property
        // added above.
        JobViews.store(me);
        // Bella is the second user; the recommendation dialog later shows her as "Bella, 25".
        JobViews.user(backend, "Bella", 1, 4, 0);
        MainActivity main = TestHost.start(MainActivity.class, new Intent());
        // The tag is passed as the assertion message, so a failure names the dialog that did not
        // appear.
        for (String tag : new String[] {"giveCoinsDialog", "goldCoinGiftDialog", "thanksgivingDialog", "activityDialog", "vipExpiredDialog", "privilegeDialog"}) {
            assertNotNull(tag, dialog(main, tag));
        }
        DialogFragment recommended = dialog(main, "anchorDialog");
        assertEquals("Bella, 25", ((TextView) recommended.getView().findViewById(R.id.dialog_recommend_anchor_name_age_tv)).getText().toString());

        // A second MainActivity checks the once-only rule: the condition never becomes true, so
        // waitFor simply lets 500 ms of pending work run before the lookup.
        MainActivity again = TestHost.start(MainActivity.class, new Intent());
        TestHost.waitFor(() -> false, 500);
        assertEquals(null, again.getSupportFragmentManager().findFragmentByTag("giveCoinsDialog"));
    }

    /** J12: Start opens matching, which polls until a user from the pool is matched and shows that user's card. */
    @Test
    public void randomMatchShowsMatchedUsersCard() {
        TestHost.signedIn(backend, "Alice", 2);
        JsonObject bella = backend.createUser("id-bella", 6, "Bella", 1);
        // Only a user in the match pool can be found by matching; Alice is not added, so Bella is
        // the only candidate.
        backend.joinMatchPool(id(bella));
        MainActivity main = TestHost.start(MainActivity.class, new Intent());
        main.findViewById(R.id.activity_main_start_view).performClick();
        // Start leads to RandomVideoActivity, which then starts CardVideoCallActivity; each
        // activity is started by hand from the Intent its predecessor launched.
        TestHost.start(RandomVideoActivity.class, started(RandomVideoActivity.class));
        CardVideoCallActivity card = TestHost.start(CardVideoCallActivity.class, started(CardVideoCallActivity.class));
        assertEquals("Bella, 25", ((TextView) card.findViewById(R.id.activity_card_video_call_name_age_tv)).getText().toString());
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
        // Child 1 of the filter dialog is chosen; the assertion at the end of the coin step proves
        // it is the female option.
        items.getChildAt(1).performClick();
        dialog.getView().findViewById(R.id.dialog_filter_param_confirm_view).performClick();
        // With no coins set, the confirmation must start a coin page, and either of the two coin
        // activities is accepted.
        Intent offer = TestHost.nextStarted(5000);
        assertNotNull(offer);
        String offered = offer.getComponent().getClassName();
        assertTrue(offered, offered.equals(CoinsDoingActivity.class.getName()) || offered.equals(CoinsPlayActivity.class.getName()));

        backend.setCoins(id(me), 100);
        // Once coins are set to 100, pause lets pending work settle before confirming again, so
        // the second tap sees the new balance.
        pause();
        dialog.getView().findViewById(R.id.dialog_filter_param_confirm_view).performClick();
        assertTrue(TestHost.waitFor(() -> main.getString(R.string.lab_female).equals(genderTv.getText().toString()), 5000));
        // The test asserts only that the balance fell below 100, so any price for the gender
        // filter passes.
        assertTrue(backend.coins(id(me)) < 100);

        main.findViewById(R.id.activity_main_filter_area_view).performClick();
        DialogFragment area = dialog(main, "confirmDialog");
        ViewGroup areas = area.getView().findViewById(R.id.dialog_filer_param_content_view);
        // Child 1 of the area dialog is Local; for this non-VIP user the tap must start an Intent
        // whose data mentions GooglePlay.
        areas.getChildAt(1).performClick();
        assertTrue(TestHost.nextStarted(2000).getData().toString().contains("GooglePlay"));

        main.findViewById(R.id.activity_main_start_view).performClick();
        RandomVideoActivity matching = TestHost.start(RandomVideoActivity.class, started(RandomVideoActivity.class));
        // No one is in the pool now, so matching must close itself within 8000 ms.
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
        waitText(discover.getWindow().getDecorView(), "Bella, 25");
    }

    /** J13 gate: the Local tab of a non-VIP user is locked (every tap opens the VIP page); a VIP's tap opens the profile. */
    @Test
    public void localTabNeedsVip() {
        signedIn(backend, "Alice", 2, 0, 0);
        backend.createUser("id-bella", 6, "Bella", 1);
        // Alice is created as a non-VIP user; the unlock overlay is visible only when the Local
        // tab is locked.
        View local = localTab(TestHost.start(DiscoverNewActivity.class, new Intent()));
        assertEquals(View.VISIBLE, local.findViewById(R.id.fragment_discover_new_unlock_view).getVisibility());
        JobViews.tap(waitText(local, "Bella, 25"));
        // The VIP page's Intent data carries "discover_local", which shows the locked tab was the
        // source.
        assertTrue(TestHost.nextStarted(2000).getData().toString().contains("discover_local"));

        // Signing in again as Vera, a VIP, replaces Alice's session before a new
        // DiscoverNewActivity starts.
        signedIn(backend, "Vera", 1, 0, 1);
        View vipLocal = localTab(TestHost.start(DiscoverNewActivity.class, new Intent()));
        assertEquals(View.GONE, vipLocal.findViewById(R.id.fragment_discover_new_unlock_view).getVisibility());
        JobViews.tap(waitText(vipLocal, "Bella, 25"));
        assertEquals(UserDetailActivity.class.getName(), JobViews.target(started(UserDetailActivity.class)));
    }

    /**
     * Selects tab position 2 and returns the view of the fragment whose "type" argument is 3. The
     * position and the argument value differ and are both fixed here.
     */
    private static View localTab(DiscoverNewActivity discover) {
        ((com.google.android.material.tabs.TabLayout) discover.findViewById(R.id.activity_active_user_new_tab_view)).getTabAt(2).select();
        for (Fragment fragment : discover.getSupportFragmentManager().getFragments()) {
            // getInt returns 0 for a missing key, so fragments without a type are skipped; the
            // null check avoids calling getInt on absent arguments.
            if (fragment.getArguments() != null && fragment.getArguments().getInt("type") == 3) {
                return fragment.getView();
            }
        }
        // Failing with this message shows the tab had no fragment of type 3, rather than failing
        // later on a null view.
        throw new AssertionError("no Local tab");
    }

    /** J14: an anchor's video-chat button opens the active users; "hi" sends a greeting, after which the same button opens the chat. */
    @Test
    public void anchorSaysHiToActiveUser() {
        signedIn(backend, "Anna", 1, 4, 0);
        JsonObject bob = backend.createUser("id-bob", 6, "Bob", 2);
        MainActivity main = TestHost.start(MainActivity.class, new Intent());
        main.findViewById(R.id.activity_main_video_chat_view).performClick();
        ActiveUserNewActivity active = TestHost.start(ActiveUserNewActivity.class, started(ActiveUserNewActivity.class));
        View name = waitText(active.getWindow().getDecorView(), "Bob, 25");
        // near finds the message icon in the same list row as Bob's name label.
        near(name, R.id.activity_user_item_msg_iv).performClick();
        assertTrue(TestHost.waitFor(() -> backend.lastCall("api/rongyun/message/send") != null, 5000));
        // The greeting goes to Bob: the receiverUserId of the recorded send call is his id.
        assertEquals(id(bob), backend.lastCall("api/rongyun/message/send").param("receiverUserId"));

        pause();
        near(waitText(active.getWindow().getDecorView(), "Bob, 25"), R.id.activity_user_item_msg_iv).performClick();
        Intent chat = TestHost.nextStarted(2000);
        assertTrue(String.valueOf(chat.getData()), chat.getData().toString().startsWith("rong://"));
        assertEquals(1, backend.calledPaths().stream().filter("api/rongyun/message/send"::equals).count());
    }

    /** J17: in a non-English locale the side icon opens the short-video feed of anchors; a like there is saved; report opens for the anchor shown. */
    @Test
    public void shortVideoFeedOfAnchors() {
        // Both the Java default locale and the Android locale list are saved, so the finally block
        // can restore them for later tests.
        java.util.Locale locale = java.util.Locale.getDefault();
        android.os.LocaleList locales = android.os.LocaleList.getDefault();
        // France is the non-English locale under which the side icon leads to the video feed.
        android.os.LocaleList.setDefault(new android.os.LocaleList(java.util.Locale.FRANCE));
        try {
            TestHost.signedIn(backend, "Alice", 2);
            JsonObject bella = JobViews.user(backend, "Bella", 1, 4, 0);
            // Bella gets two video items, so her feed entry is built from a non-empty videoInfos
            // array.
            video(bella, "v1");
            video(bella, "v2");
            MainActivity main = TestHost.start(MainActivity.class, new Intent());
            main.findViewById(R.id.activity_main_party_view).performClick();
            VideoWaterfallsActivity feed = TestHost.start(VideoWaterfallsActivity.class, started(VideoWaterfallsActivity.class));
            View name = waitText(feed.getWindow().getDecorView(), "Bella, 25");
            near(name, R.id.video_waterfalls_like_ib).performClick();
            assertTrue(TestHost.waitFor(() -> backend.lastCall("api/contacts/do_like") != null, 5000));
            // The like is recorded with likeFlag "true"; a second tap would not be covered by this
            // test.
            assertEquals("true", backend.lastCall("api/contacts/do_like").param("likeFlag"));
            feed.findViewById(R.id.header_layout_right_view).performClick();
            Intent report = started(ReportActivity.class);
            // The report screen gets the BaseUserInfo of the anchor shown in the feed, checked by
            // comparing user ids with Bella's.
            assertEquals(id(bella), ((BaseUserInfo) report.getParcelableExtra("baseUserInfo")).getUserId());
        } finally {
            android.os.LocaleList.setDefault(locales);
            java.util.Locale.setDefault(locale);
        }
    }

    /** J19 (no in-code entry; shown as the host page would): a privilege card opens the summon list of anchors; without a card nothing opens. */
    @Test
    public void privilegeCardOpensAnchorList() {
        JsonObject me = TestHost.signedIn(backend, "Alice", 2);
        // Status 2 on Bella's userInfo is the state the final assertion maps to the in-call icon
        // in the anchor list.
        JobViews.user(backend, "Bella", 1, 4, 0).getAsJsonObject("userInfo").addProperty("status", 2);
        MainActivity main = TestHost.start(MainActivity.class, new Intent());
        // Before any card is granted, the dialog must not lead to the anchor list.
        assertEquals(null, showPrivilegeDialog(main));

        backend.grantPrivilegeCard(id(me), 1);
        Intent list = showPrivilegeDialog(main);
        assertNotNull(list);
        PrivilegeUserActivity anchors = TestHost.start(PrivilegeUserActivity.class, list);
        View bella = waitText(anchors.getWindow().getDecorView(), "Bella, 25");
        ImageView state = (ImageView) near(bella, R.id.discover_new_item_animation_iv);
        // getCreatedFromResId identifies the drawable's source resource, so the test checks the
        // icon without comparing bitmaps.
        assertEquals(R.mipmap.anchor_list_state_incall, shadowOf(state.getDrawable()).getCreatedFromResId());
    }

    /**
     * Shows the privilege dialog with type 1 and hasCardFlag true, clicks confirm, and returns the
     * next Intent only when it opens PrivilegeUserActivity, otherwise null. hasCardFlag is true
     * even without a card, so the backend's answer to the card/use call decides the outcome.
     */
    private Intent showPrivilegeDialog(MainActivity main) {
        UsePrivilegeCardDialog dialog = new UsePrivilegeCardDialog();
        Bundle args = new Bundle();
        args.putInt("type", 1);
        args.putBoolean("hasCardFlag", true);
        dialog.setArguments(args);
        // commitNow attaches the dialog at once, so its view exists before the click below.
        main.getSupportFragmentManager().beginTransaction().add(dialog, "privilege").commitNow();
        dialog.getView().findViewById(R.id.user_privilege_dialog_confirm_bt).performClick();
        // The result of waitFor is ignored; if no card/use call is made, this only costs up to
        // 5000 ms.
        TestHost.waitFor(() -> backend.lastCall("api/activity/privilege/card/use") != null, 5000);
        Intent next = TestHost.nextStarted(1000);
        // A missing Intent or one for another screen both count as "nothing opened", giving null.
        return next != null && PrivilegeUserActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
    }

    /**
     * Appends a video with the given id and a URL built from it to the user's videoInfos array. It
     * relies on the user JSON already holding that array; getAsJsonArray returns null for a
     * missing member, and add would then throw.
     */
    private static void video(JsonObject user, String itemId) {
        JsonObject item = new JsonObject();
        item.addProperty("id", itemId);
        item.addProperty("url", "http://127.0.0.1:9/" + itemId + ".mp4");
        user.getAsJsonArray("videoInfos").add(item);
    }
}
