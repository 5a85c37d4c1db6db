/*
 * Drives two app sides through one-to-one calls and checks the gift flows against BackendStandIn:
 * a paid rose, the Christmas event's gift box and its claimed award, and the SVIP and coin gates.
 * Each test prepares the backend, creates users with coins, builds one CallSides per user and
 * joins them with connect, which reuses CallJobsTest's call, ring and connected in that order. A
 * side is made the acting one with activate before any tap that belongs to its screen. Time moves
 * through Robolectric's main looper, and runFor mixes one-second clock steps with short real
 * sleeps so that answers arriving off the main thread get handled. tearDown resets CallSides after
 * every test.
 */
package com.s.video.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.s.video.bloomer.CoinsPlayDialogActivity;
import com.s.video.bloomer.GiftPlayNewActivity;
import com.s.video.bloomer.R;
import com.s.video.bloomer.RemoteInvitationActivity;
import com.s.video.bloomer.StartVideoCallActivity;
import com.s.video.utils.Tools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.BackendStandIn;

/**
 * Gifts in a one-to-one call (J42) and the Christmas gift event (J45): two users in one call through
 * CallSides, the Agora and backend stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class CallGiftJobsTest {
    /**
     * The backend path of a gift being given; tests read the params of its last call or count how
     * often it was called.
     */
    private static final String GIVE = "api/gift/v2/give";

    @After
    public void tearDown() {
        // Runs after every test so that no side or pending link from one test is seen by the next.
        CallSides.reset();
    }

    /** Two sides in a connected call: [0] the caller's screen, [1] the callee's. */
    private static Activity[] connect(CallSides from, JsonObject to, CallSides callee, boolean answer) {
        // The caller's screen opens first; ring then waits for the invitation to reach the callee
        // and opens the answer screen.
        StartVideoCallActivity calling = CallJobsTest.call(from, to);
        RemoteInvitationActivity answering = CallJobsTest.ring(callee);
        // Pass false when the callee is an anchor, whose app answers by itself, so no tap is
        // needed.
        if (answer) {
            answering.findViewById(R.id.activity_remote_invitation_call_view).performClick();
        }
        // Both screens must show one remote video view before any gift step starts.
        assertTrue(CallJobsTest.connected(calling, answering));
        return new Activity[]{calling, answering};
    }

    /** Opens a call screen's gift dialog: its grid of gifts. */
    private static View gifts(CallSides side, Activity screen, int button) {
        // The dialog belongs to this side's screen, so the side must be active before the tap.
        side.activate();
        Devices.tapAgain(screen.findViewById(button));
        // Waits until the dialog tagged appGiftsDialog has a view and its grid shows Rose, that is
        // until the gift list has loaded, not just until the dialog exists.
        assertTrue(TestHost.waitFor(() -> {
            DialogFragment dialog = Devices.dialog(screen, "appGiftsDialog");
            return dialog != null && dialog.getView() != null
                    && Devices.viewWithText(dialog.getView().findViewById(R.id.dialog_gifts_grid_view), "Rose") != null;
        }, 3000));
        // The dialog is looked up again because the lambda's local variable is out of scope here.
        return Devices.dialog(screen, "appGiftsDialog").getView().findViewById(R.id.dialog_gifts_grid_view);
    }

    /** Lets a call run for some seconds, second by second, with the answers it asks for. */
    static void runFor(int seconds) {
        // One pass per second of call time; runFor(100), for example, steps the clock 100 times
        // and sleeps about 4 s of real time in all.
        for (int second = 0; second < seconds; second++) {
            // Moves the main looper's clock one second so the call's per-second timers fire.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // The real sleep lets work on other threads, such as backend answers, post back to the
            // main looper.
            pause();
            // Runs what those answers posted, without moving the clock any further.
            ShadowLooper.idleMainLooper();
        }
    }

    private static void pause() {
        try {
            Thread.sleep(40);
        } catch (InterruptedException e) {
            // Restores the interrupt flag rather than dropping it, so callers can still see it.
            Thread.currentThread().interrupt();
        }
    }

    /** The animation screen the app opened for the gift: its name is the cached animation's. */
    private static boolean played(BackendStandIn backend, String svga) {
        // Waits up to 5000 for the app to start GiftPlayNewActivity; null means nothing was
        // played.
        Intent play = Devices.started(GiftPlayNewActivity.class, 5000);
        // The svgaName extra must equal the md5 of the animation's full URL on the backend, which
        // proves the right file was picked, not just any file.
        return play != null && Tools.md5(backend.baseUrl() + "files/gift/" + svga).equals(play.getStringExtra("svgaName"));
    }

    /**
     * J42: in a call Ann has paid a minute of and has coins for one more, she gives Bob a rose: it
     * costs 10 coins, Bob's app plays it, and the call runs on to the end of its second minute.
     */
    @Test
    public void giftGivenInACallIsPaidPlayedOnTheOtherSideAndTheCallRunsOn() {
        BackendStandIn backend = TestHost.prepare();
        CallSides.grantCallDevices();
        JsonObject ann = CallJobsTest.user(backend, "Ann", 0, 130);
        JsonObject bob = CallJobsTest.user(backend, "Bob", 0, 0);
        CallSides a = CallSides.of(backend, ann);
        CallSides b = CallSides.of(backend, bob);
        Activity[] call = connect(a, bob, b, true);
        StartVideoCallActivity calling = (StartVideoCallActivity) call[0];
        // Ann starts with 130 coins and has 70 once connected: the first minute cost 60, which
        // leaves enough for one more.
        assertTrue(TestHost.waitFor(() -> backend.coins(CallJobsTest.idOf(ann)) == 70, 3000));

        // Ann is the caller, so her side opens the gift dialog from the call screen's gift button.
        Devices.viewWithText(gifts(a, calling, R.id.activity_start_video_call_send_gifts_view), "Rose").performClick();
        // 70 minus the rose's 10 leaves 60, one more minute at the rate seen at connect.
        assertTrue(TestHost.waitFor(() -> backend.coins(CallJobsTest.idOf(ann)) == 60, 3000));
        BackendStandIn.Call given = backend.lastCall(GIVE);
        // The gift goes to Bob, on the channel the call's status report used.
        assertEquals(CallJobsTest.idOf(bob), given.param("userId"));
        assertEquals(backend.lastCall("api/user/search/video_chat").param("channelId"), given.param("channelId"));
        assertTrue(played(backend, "rose.svga"));

        // The call's timer goes on with the talk time the gift's answer gives: 2 minutes in all.
        TextView timer = calling.findViewById(R.id.activity_start_video_call_down_time_tv);
        // After 100 one-second steps the timer reads at least "01:40"; comparing the strings works
        // because both are zero-padded mm:ss of the same length.
        runFor(100);
        assertTrue(timer.getText().toString().compareTo("01:40") >= 0);
        // Neither side has ended, because the second paid minute is not over yet.
        assertFalse(calling.isFinishing() || call[1].isFinishing());
    }

    /** The Christmas dialog a call screen shows, once its event info has come. */
    private static View christmas(Activity screen) {
        // A non-empty item count means the event info has filled the dialog; while it is empty the
        // dialog is still loading.
        assertTrue(TestHost.waitFor(() -> {
            DialogFragment dialog = Devices.dialog(screen, "christmasDialog");
            return dialog != null && dialog.getView() != null
                    && !((TextView) dialog.getView().findViewById(R.id.christmas_item_num_tv)).getText().toString().isEmpty();
        }, 3000));
        return Devices.dialog(screen, "christmasDialog").getView();
    }

    /** The i-th award of the event in the dialog (tree, snowman, gift box). */
    private static View award(View dialog, int i) {
        // The content layout's children in order; index 2 is the gift box these tests use.
        return ((android.view.ViewGroup) dialog.findViewById(R.id.christmas_dialog_content_layout)).getChildAt(i);
    }

    /**
     * J45: 30 s into a call the anchor asks for a Christmas gift; the caller's app opens the event,
     * she gives the gift box, the anchor's app plays it and the anchor claims the award.
     */
    @Test
    public void anchorAsksForAChristmasGiftIsGivenOneAndClaimsTheAward() {
        BackendStandIn backend = TestHost.prepare();
        CallSides.grantCallDevices();
        // Ann gets 600 coins; Cara has state 4, which makes her the anchor.
        JsonObject ann = CallJobsTest.user(backend, "Ann", 0, 600);
        JsonObject cara = CallJobsTest.user(backend, "Cara", 4, 0);
        CallSides a = CallSides.of(backend, ann);
        CallSides c = CallSides.of(backend, cara);
        // false: the anchor's app answers by itself.
        Activity[] call = connect(a, cara, c, false);
        RemoteInvitationActivity anchor = (RemoteInvitationActivity) call[1];

        // The ask button is on the anchor's screen and shows only after time in the call has
        // passed.
        View ask = anchor.findViewById(R.id.christmas_popup_item_ask_gift_tv);
        // 31 seconds is just past the 30 s after which the ask appears.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, ask.getVisibility());
        // The ask is the anchor's tap, so Cara's side is active for it; Ann's side must then be
        // active for her own dialog.
        c.activate();
        ask.performClick();
        a.activate();
        View event = christmas(call[0]);
        // The gift box has not been given yet in this event.
        assertEquals("0/1", ((TextView) award(event, 2).findViewById(R.id.christmas_item_num_tv)).getText().toString());
        award(event, 2).findViewById(R.id.christmas_item_send_tv).performClick();
        // Ann's 600 falls to 480, so 120 coins have been taken in all by this point.
        assertTrue(TestHost.waitFor(() -> backend.coins(CallJobsTest.idOf(ann)) == 480, 3000));
        assertTrue(played(backend, "box.svga"));
        // Giving the gift hides the anchor's ask button.
        assertEquals(View.GONE, ask.getVisibility());

        c.activate();
        anchor.findViewById(R.id.activity_remote_invitation_christmas_view).performClick();
        // The anchor's own view of the same event now counts the gift.
        View mine = christmas(anchor);
        assertEquals("1/1", ((TextView) award(mine, 2).findViewById(R.id.christmas_item_num_tv)).getText().toString());
        // The anchor cannot send this award, only claim it.
        assertEquals(View.GONE, award(mine, 2).findViewById(R.id.christmas_item_send_tv).getVisibility());
        // Tapping the award image claims it, and the dialog then closes.
        award(mine, 2).findViewById(R.id.christmas_item_gift_iv).performClick();
        assertTrue(TestHost.waitFor(() -> Devices.dialog(anchor, "christmasDialog") == null, 3000));
        // The claim reaches the backend with the gift box's code as shown.
        assertEquals("6", backend.lastCall("api/activity/christmas/masonry/receive").param("giftCode"));
        // claimed once only
        Devices.tapAgain(anchor.findViewById(R.id.activity_remote_invitation_christmas_view));
        assertFalse(award(christmas(anchor), 2).findViewById(R.id.christmas_item_gift_iv).isEnabled());
        // Claiming the award does not end the call on either side.
        assertFalse(call[0].isFinishing() || anchor.isFinishing());
    }

    /**
     * The gates of gifts in a call: an SVIP gift without SVIP opens the VIP page, a gift or a
     * Christmas gift without coins enough opens the coin dialog, and nothing is given; with SVIP
     * the SVIP gift is given.
     */
    @Test
    public void giftsInACallNeedSvipForSvipGiftsAndCoinsEnough() {
        BackendStandIn backend = TestHost.prepare();
        CallSides.grantCallDevices();
        JsonObject ann = CallJobsTest.user(backend, "Ann", 0, 540);
        // vipState 2 is set on Ann only, so Bob meets the SVIP gate while Ann passes it.
        backend.user(CallJobsTest.idOf(ann)).getAsJsonObject("userInfo").addProperty("vipState", 2);
        JsonObject bob = CallJobsTest.user(backend, "Bob", 0, 0);
        // Built from the re-read record so that Ann's side carries the vipState just set.
        CallSides a = CallSides.of(backend, backend.user(CallJobsTest.idOf(ann)));
        CallSides b = CallSides.of(backend, bob);
        Activity[] call = connect(a, bob, b, true);
        RemoteInvitationActivity answering = (RemoteInvitationActivity) call[1];

        // Bob, with no coins and no SVIP, opens the gift dialog from the answer screen's own gift
        // button.
        View grid = gifts(b, answering, R.id.activity_remote_invitation_send_gifts_view);
        Devices.viewWithText(grid, "Crown").performClick();
        // The SVIP gift opens the GooglePlay deep link instead of giving anything.
        assertNotNull(CallSides.nextDeepLink("GooglePlay", 2000));
        Devices.tapAgain(Devices.viewWithText(grid, "Rose"));
        // nextActivity passes over any other started activity and returns only a
        // CoinsPlayDialogActivity start.
        assertNotNull(CallJobsTest.nextActivity(CoinsPlayDialogActivity.class, 3000));
        answering.findViewById(R.id.activity_remote_invitation_christmas_view).performClick();
        // Award 0 is the Christmas gift Bob tries; with no coins it also opens the coin dialog.
        award(christmas(answering), 0).findViewById(R.id.christmas_item_send_tv).performClick();
        assertNotNull(CallJobsTest.nextActivity(CoinsPlayDialogActivity.class, 3000));
        assertEquals(2, CallSides.count(backend, GIVE));
        // Bob's balance is still 0 after all three attempts.
        assertEquals(0, backend.coins(CallJobsTest.idOf(bob)));

        // Ann, who has SVIP, sends the Crown from the caller's screen.
        Devices.viewWithText(gifts(a, call[0], R.id.activity_start_video_call_send_gifts_view), "Crown").performClick();
        // the gift's answer and the call data asked for after it come within the same second
        for (int i = 0; i < 100; i++) {
            pause();
            ShadowLooper.idleMainLooper();
        }
        // Ann ends at 180; at 60 coins a minute, as the rose test shows, that is the three minutes
        // the call then runs on.
        assertEquals(180, backend.coins(CallJobsTest.idOf(ann)));
        assertTrue(played(backend, "crown.svga"));
        // 3 minutes left: the call runs on
        runFor(30);
        assertFalse(call[0].isFinishing() || answering.isFinishing());
    }
}
