/*
 * Robolectric tests of the task screens, each against a backend reset in setUp and a user signed
 * in there. A test changes the user's JSON on the backend and stores it again in AppUserManager so
 * the app sees the change, opens a screen with TestHost.start, clicks by view id or by tags built
 * from an event type, then polls with TestHost.waitFor until the backend's coins, its list of
 * called paths or a dialog show the outcome. RewardedVideoAd's test flag is global, which is why
 * tearDown turns it off after every test.
 */
package com.s.video.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mitavio.sdk.video.RewardedVideoAd;
import com.s.video.bloomer.EducationVideosActivity;
import com.s.video.bloomer.HighLevelTaskActivity;
import com.s.video.bloomer.R;
import com.s.video.bloomer.TaskCenterActivity;
import com.s.video.bloomer.VideoPlayActivity;
import com.s.video.library.manager.AppUserManager;
import com.s.video.view.MyJzvdStd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import backend.BackendStandIn;
import backend.Payments;

/** Jobs 58–60 and 64: daily check-in, the task center, the offerwall and the guideline videos. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {
    private BackendStandIn backend;
    private String userId;

    @Before
    public void setUp() {
        backend = TestHost.prepare();
        Screens.resetToasts();
        // The userId here is the one the backend's coin and user lookups are keyed by.
        userId = TestHost.signedIn(backend, "Tasker", 1).getAsJsonObject("userInfo").get("userId").getAsString();
    }

    @After
    public void tearDown() {
        // Without this, a ready ad from taskCenterAdTask would carry into later tests such as
        // taskCenterGates, which expects no ad ready.
        RewardedVideoAd.setTestAdReady(false);
    }

    private TaskCenterActivity openTaskCenter() {
        TaskCenterActivity center = TestHost.start(TaskCenterActivity.class, new Intent());
        // The wall fills in after the backend answers on another thread, so the test waits for the
        // check-in button instead of assuming it exists after setup.
        assertTrue("task wall shown", TestHost.waitFor(() -> center.findViewById(R.id.seven_sign_item_confirm_bt) != null, 5000));
        return center;
    }

    private static Button button(Activity activity, int eventType) {
        // Task rows are found by tag, e.g. event type 1 gives "confirm_eventType_1"; the result is
        // null until that row exists.
        return activity.getWindow().getDecorView().findViewWithTag("confirm_eventType_" + eventType);
    }

    /** J58: checking in on day 1 credits its coins and shows the success dialog; the button is then off. */
    @Test
    public void dailyCheckIn() {
        TaskCenterActivity center = openTaskCenter();
        Button sign = center.findViewById(R.id.seven_sign_item_confirm_bt);
        assertTrue(sign.isEnabled());
        // performClick is called directly, with no looper run; the waitFor below drives the app
        // until the dialog shows.
        sign.performClick();
        assertTrue(TestHost.waitFor(() -> Screens.dialog(center, "taskSuccessDialog") != null, 5000));
        assertEquals(10, backend.coins(userId));
        assertFalse(sign.isEnabled());
    }

    /** J59: a rewarded video watched in the task center is claimed for its coins; then the 3-minute cooldown runs. */
    @Test
    public void taskCenterAdTask() {
        TaskCenterActivity center = openTaskCenter();
        RewardedVideoAd.setTestAdReady(true);
        // The flag is set only after the wall is open, so loading the wall sees no ad ready and
        // only the clicks do.
        Button ad = button(center, 1);
        assertEquals("+5", ad.getText().toString());
        // The first click only marks the video as watched: the label changes but no coins arrive
        // until the second click claims them.
        ad.performClick();
        assertEquals(center.getString(R.string.lab_received), ad.getText().toString());
        assertEquals(0, backend.coins(userId));
        ad.performClick();
        assertTrue(TestHost.waitFor(() -> backend.coins(userId) == 5, 5000));
        assertTrue(TestHost.waitFor(() -> !ad.isEnabled(), 5000));
        // The title carries the count of watches done out of the daily limit, here one of five.
        String title = ((android.widget.TextView) center.getWindow().getDecorView().findViewWithTag("title_eventType_1")).getText().toString();
        assertEquals("Watch a video (1/5)", title);
    }

    /** J59 rules: no ad ready gives the toast and nothing; sharing pays once; a recharge task opens the coin store. */
    @Test
    public void taskCenterGates() {
        JsonObject user = backend.user(userId);
        user.getAsJsonObject("attachInfo").addProperty("shareCoins", 20);
        // Storing the changed user again is what lets the app see the new shareCoins value.
        AppUserManager.Instance().setUserDetailInfo(AppUserManager.Instance().getUserDetailInfo(user.toString()));
        TaskCenterActivity center = openTaskCenter();
        button(center, 1).performClick();
        // With no ad ready the button gives this toast and sends no request, which calledPaths
        // confirms.
        assertEquals(center.getString(R.string.lab_videoad_not_available), ShadowToast.getTextOfLatestToast());
        assertFalse(backend.calledPaths().contains("api/activity/task_wall/watch_ads"));

        button(center, 5).performClick();
        Intent chooser = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share goes out through a chooser started for a result; returning RESULT_OK with no
        // data is taken as a finished share.
        shadowOf(center).receiveResult(chooser, Activity.RESULT_OK, null);
        assertTrue(TestHost.waitFor(() -> backend.coins(userId) == 20, 5000));
        // Paying once is shown by the button turning off after the credit.
        assertTrue(TestHost.waitFor(() -> !button(center, 5).isEnabled(), 5000));

        button(center, 2).performClick();
        Intent store = TestHost.nextStarted(2000);
        // Event type 2 starts the coin store by class name, so the store is checked without
        // importing it.
        assertEquals("com.s.video.bloomer.CoinsPlayActivity", store.getComponent().getClassName());
    }

    /** J60: the offerwall lists the server's offers; an offer opens its tracking URL outside the app. */
    @Test
    public void offerwall() {
        HighLevelTaskActivity wall = TestHost.start(HighLevelTaskActivity.class, new Intent());
        // The offer title arrives from the backend, so the test waits for it; "+300" is the text
        // of that offer's button.
        assertTrue(TestHost.waitFor(() -> Screens.withText(wall.getWindow().getDecorView(), "Puzzle Quest") != null, 5000));
        Screens.withText(wall.getWindow().getDecorView(), "+300").performClick();
        Intent open = TestHost.nextStarted(2000);
        // The offer leaves the app as an ACTION_VIEW intent on the tracking URL rather than an
        // in-app page.
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://offerwall.invalid/track/1", open.getDataString());
    }

    /** J64: an anchor plays a guideline video to its end; the watch is reported once and counts for task 12. */
    @Test
    public void guidelineVideos() {
        JsonObject user = backend.user(userId);
        user.getAsJsonObject("userInfo").addProperty("state", 4);
        JsonObject video = new JsonObject();
        // Cover and video URLs sit under the backend's base URL, so the app fetches them from
        // loopback.
        video.addProperty("coverUrl", backend.baseUrl() + "files/guide1.jpg");
        video.addProperty("videoUrl", backend.baseUrl() + "files/guide1.mp4");
        JsonArray videos = new JsonArray();
        videos.add(video);
        user.getAsJsonObject("attachInfo").add("educationInfoList", videos);
        AppUserManager.Instance().setUserDetailInfo(AppUserManager.Instance().getUserDetailInfo(user.toString()));

        EducationVideosActivity list = TestHost.start(EducationVideosActivity.class, new Intent());
        GridView grid = list.findViewById(R.id.activity_education_videos_grid_view);
        // The first item is clicked with a view built straight from the adapter, position 0 and id
        // 0.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent play = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        VideoPlayActivity player = TestHost.start(VideoPlayActivity.class, play);
        MyJzvdStd jzvd = player.findViewById(R.id.activity_video_play_jzvd_view);
        // onStateAutoComplete is called directly, as the player does at the end of a video; no
        // media is played.
        jzvd.onStateAutoComplete();
        assertTrue(TestHost.waitFor(() -> backend.calledPaths().contains("api/activity/task_wall/watch_education_video"), 5000));

        TaskCenterActivity center = openTaskCenter();
        assertTrue(TestHost.waitFor(() -> button(center, 12) != null, 5000));
        // The received label on task 12 shows the watch was counted.
        assertEquals(center.getString(R.string.lab_received), button(center, 12).getText().toString());
        // played to its end again: not reported again
        jzvd.onStateAutoComplete();
        // A condition that is never true makes waitFor a 500 ms pause that keeps running the
        // looper, giving a second report time to arrive.
        TestHost.waitFor(() -> false, 500);
        assertEquals(1, Collections.frequency(backend.calledPaths(), "api/activity/task_wall/watch_education_video"));
    }

    /** J58 paid award: day 5's award is a pack bought on Play; it is credited only after the server checks that purchase. */
    @Test
    public void checkInPaidAward() {
        // Four earlier check-ins are recorded first, so today's check-in is day 5.
        Payments.checkedInBefore(backend, userId, 4);
        PlayStore store = PlayStore.install(backend);
        TaskCenterActivity center = openTaskCenter();
        center.findViewById(R.id.seven_sign_item_confirm_bt).performClick();
        assertTrue(TestHost.waitFor(() -> Screens.dialog(center, "giftTaskDialog") != null
                && Screens.dialog(center, "giftTaskDialog").getView() != null, 5000));
        assertEquals(0, backend.coins(userId));
        TestHost.waitFor(() -> false, 300);
        Screens.dialog(center, "giftTaskDialog").getView().findViewById(R.id.dialog_gift_task_confirm_bt).performClick();
        store.awaitProducts();
        // The token is marked paid on the backend before the store reports the purchase, so the
        // server's check of it succeeds.
        backend.markPaid("play-token-award");
        assertEquals("bloomer_coins_500", store.pay("play-token-award").get("productId").getAsString());
        // Coins arrive only after the server has checked the purchase, so the count is polled, not
        // read once.
        assertTrue(TestHost.waitFor(() -> backend.coins(userId) == 600, 5000));
        assertTrue(TestHost.waitFor(() -> Screens.dialog(center, "giftTaskDialog") == null, 5000));
    }
}
