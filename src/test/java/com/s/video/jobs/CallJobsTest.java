/*
 * Runs two or more app sides in one process through calls and checks their screens, deep links and
 * the calls recorded by BackendStandIn: connected and ended calls, declines, auto-answer,
 * unaffordable answers, coin gates, missed call-backs, pushes, trial invites, ratings, RTM
 * sign-in, random matches, face checks, messages and background notifications. The static helpers
 * (videoCall, user, call, ring, connected, nextActivity, lastStatus, pushed) are shared with
 * CallGiftJobsTest. A side must be made active with activate before the taps or screens that
 * belong to it, and connected calls always follow the order call, then ring, then connected.
 * Started activities and services are read from queues, so a helper that passes over an entry
 * drops it for later reads. tearDown resets CallSides after every test.
 */
package com.s.video.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.s.video.bloomer.CoinsPlayActivity;
import com.s.video.bloomer.CoinsSaleActivity;
import com.s.video.bloomer.FreeCallInviteActivity;
import com.s.video.bloomer.MainActivity;
import com.s.video.bloomer.PushVideoCallActivity;
import com.s.video.bloomer.R;
import com.s.video.bloomer.RandomInvitationActivity;
import com.s.video.entity.RandomUserInfo;
import com.s.video.event.RefreshProductEvent;
import com.s.video.library.manager.EventBusManager;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.bloomer.RemoteInvitationActivity;
import com.s.video.bloomer.StartVideoCallActivity;
import com.s.video.bloomer.VideoCallListActivity;

import androidx.fragment.app.DialogFragment;

import com.s.video.service.AgroaMonitorService;
import com.s.video.service.FakeCallReportService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendStandIn;

/**
 * Calls (J23–J31): one user calls another, both in this process, through the Agora and backend
 * stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {
    /**
     * The status-report path; lastStatus reads its event param, and its channelId is matched
     * against other calls.
     */
    private static final String STATUS = "api/user/search/video_chat";

    @After
    public void tearDown() {
        // Runs after every test so that no side or pending link from one test is seen by the next.
        CallSides.reset();
    }

    /** The deep link the app's call buttons open (as VideoCallListActivity builds it). */
    static Intent videoCall(JsonObject callee, String callPath) {
        JsonObject info = callee.getAsJsonObject("userInfo");
        // The query parameters are read from the callee's userInfo; vipState is always "0" here,
        // and userType carries the callee's state.
        Uri uri = Uri.parse("bloomer://com.s.video.bloomer").buildUpon().appendPath("VideoCall").appendPath("params")
                .appendQueryParameter("userId", info.get("userId").getAsString())
                .appendQueryParameter("nickName", info.get("nickName").getAsString())
                .appendQueryParameter("callPath", callPath)
                .appendQueryParameter("userType", info.get("state").getAsString())
                .appendQueryParameter("vipState", "0")
                .appendQueryParameter("gender", info.get("gender").getAsString())
                .appendQueryParameter("age", info.get("age").getAsString()).build();
        // An ACTION_VIEW intent with the app's scheme, which CallSides.resolve maps to
        // StartVideoCallActivity in the first test.
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    static JsonObject user(BackendStandIn backend, String name, int state, int coins) {
        // The record is read back by id after the state and coin changes, so the returned object
        // reflects both.
        String id = idOf(backend.createUser("id-" + name, 6, name, 1));
        // In these tests state 4 marks an anchor and 0 an ordinary user.
        backend.user(id).getAsJsonObject("userInfo").addProperty("state", state);
        backend.setCoins(id, coins);
        return backend.user(id);
    }

    static String idOf(JsonObject user) {
        return user.getAsJsonObject("userInfo").get("userId").getAsString();
    }

    /** The side taps call on another user: its call screen opens by the VideoCall deep link. */
    static StartVideoCallActivity call(CallSides from, JsonObject to) {
        // The caller's side must be active when its screen starts.
        from.activate();
        // Every call made through this helper uses callPath "5"; call-backs and pushes build their
        // own links.
        return TestHost.start(StartVideoCallActivity.class, videoCall(to, "5"));
    }

    /** The callee's app rings: its answer screen opens by the RemoteInvitation deep link. */
    static RemoteInvitationActivity ring(CallSides to) {
        // Waits up to 5000 for the invitation deep link sent to the callee.
        Intent ringing = CallSides.nextDeepLink("RemoteInvitation", 5000);
        assertNotNull("the callee's app did not ring", ringing);
        // The condition never holds, so this only lets 200 pass before the sides are switched.
        TestHost.waitFor(() -> false, 200);
        // The answer screen belongs to the callee, so that side is made active first.
        to.activate();
        return TestHost.start(RemoteInvitationActivity.class, ringing);
    }

    static boolean connected(StartVideoCallActivity calling, RemoteInvitationActivity answering) {
        ViewGroup callerRemote = calling.findViewById(R.id.activity_start_video_call_remote_view);
        ViewGroup calleeRemote = answering.findViewById(R.id.activity_remote_invitation_small_remote_view);
        // Each remote view holds exactly one child once the other side's video is attached, and
        // both must hold within 8000.
        return TestHost.waitFor(() -> callerRemote.getChildCount() == 1 && calleeRemote.getChildCount() == 1, 8000);
    }

    /** The next activity the app started of this class (others started before it are passed over). */
    static Intent nextActivity(Class<?> type, long millis) {
        // The deadline is fixed up front so the total wait stays within millis across several
        // reads.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Math.max keeps each wait at least 1 as the deadline nears, so no zero or negative
            // timeout is passed.
            Intent intent = TestHost.nextStarted(Math.max(1, end - System.currentTimeMillis()));
            // Intents with no component or of another class are dropped, not put back, so later
            // reads will not see them.
            if (intent != null && intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        // null when no matching start arrived before the deadline.
        return null;
    }

    static String lastStatus(BackendStandIn backend) {
        BackendStandIn.Call call = backend.lastCall(STATUS);
        // null when no status has been reported yet, so checks such as "1".equals(...) simply
        // fail.
        return call == null ? null : call.param("event");
    }

    @Test
    public void oneUserCallsAnotherWhoAnswersBothSeeTheCallConnectedAndEnded() {
        BackendStandIn backend = TestHost.prepare();
        CallSides.grantCallDevices();
        // Created directly rather than through user, so the coins are set and the record re-read
        // by hand below.
        JsonObject ann = backend.createUser("id-ann", 6, "Ann", 1);
        JsonObject bob = backend.createUser("id-bob", 6, "Bob", 2);
        String annId = ann.getAsJsonObject("userInfo").get("userId").getAsString();
        backend.setCoins(annId, 600);
        ann = backend.user(annId);
        CallSides caller = CallSides.of(backend, ann);
        CallSides callee = CallSides.of(backend, bob);

        // Ann taps call: her call screen rings while the invitation reaches Bob's app.
        caller.activate();
        Intent link = videoCall(bob, "5");
        // resolve shows the link reaches the call screen before the test starts it.
        assertEquals(StartVideoCallActivity.class.getName(), CallSides.resolve(link));
        StartVideoCallActivity calling = TestHost.start(StartVideoCallActivity.class, link);
        Intent ringing = CallSides.nextDeepLink("RemoteInvitation", 5000);
        assertNotNull("the callee's app did not ring", ringing);
        // The ringing is reported with event "1" before Bob's side acts.
        assertTrue(TestHost.waitFor(() -> "1".equals(lastStatus(backend)), 3000));

        // Bob's app opens its answer screen with Ann's name and he answers.
        callee.activate();
        assertEquals(RemoteInvitationActivity.class.getName(), CallSides.resolve(ringing));
        RemoteInvitationActivity answering = TestHost.start(RemoteInvitationActivity.class, ringing);
        // The answer screen shows the caller's name and age as "Ann, 25".
        assertEquals("Ann, 25", ((TextView) answering.findViewById(R.id.activity_remote_invitation_name_age_tv)).getText().toString());
        answering.findViewById(R.id.activity_remote_invitation_call_view).performClick();

        ViewGroup annRemote = calling.findViewById(R.id.activity_start_video_call_remote_view);
        ViewGroup bobRemote = answering.findViewById(R.id.activity_remote_invitation_small_remote_view);
        assertTrue("not connected on both sides",
                TestHost.waitFor(() -> annRemote.getChildCount() == 1 && bobRemote.getChildCount() == 1, 5000));
        assertEquals(View.VISIBLE, answering.findViewById(R.id.activity_remote_invitation_video_view).getVisibility());
        assertEquals(View.VISIBLE, calling.findViewById(R.id.activity_start_video_call_turn_on_view).getVisibility());

        // The call runs (its timer counts up); Ann hangs up and both screens close.
        TextView timer = calling.findViewById(R.id.activity_start_video_call_down_time_tv);
        String shown = timer.getText().toString();
        // Three seconds on the clock must change the timer text, which shows that it runs.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNotEquals(shown, timer.getText().toString());
        // By now the last status report is "4", the one sent while connected.
        assertEquals("4", lastStatus(backend));
        caller.activate();
        calling.findViewById(R.id.activity_start_video_call_close_view).performClick();
        assertTrue(TestHost.waitFor(() -> calling.isFinishing() && answering.isFinishing(), 5000));
        // 600 falls to 540: one minute at 60 coins, charged although the call lasted only seconds.
        assertTrue(TestHost.waitFor(() -> backend.coins(annId) == 540, 3000));
    }

    @Test
    public void incomingCallDeclinedAnsweredByAnAnchorByItselfOrRefusedWhenUnaffordable() {
        BackendStandIn backend = TestHost.prepare();
        CallSides.grantCallDevices();
        JsonObject ann = user(backend, "Ann", 0, 600);
        JsonObject bob = user(backend, "Bob", 0, 600);
        JsonObject cara = user(backend, "Cara", 4, 0);
        // Dan has 30 coins, less than the 60 one minute costs in the first test.
        JsonObject dan = user(backend, "Dan", 0, 30);
        CallSides a = CallSides.of(backend, ann);
        CallSides b = CallSides.of(backend, bob);
        CallSides c = CallSides.of(backend, cara);
        CallSides d = CallSides.of(backend, dan);

        // Bob declines the anchor's calls: both screens close, the refusal is reported; the third
        // refusal in a row of an anchor's call limits the anchor's calls.
        for (int refusal = 1; refusal <= 3; refusal++) {
            // In each round Cara, the anchor, calls Bob afresh and Bob declines.
            StartVideoCallActivity calling = call(c, bob);
            RemoteInvitationActivity answering = ring(b);
            answering.findViewById(R.id.activity_remote_invitation_decline_view).performClick();
            assertTrue(TestHost.waitFor(() -> answering.isFinishing() && calling.isFinishing(), 5000));
            // "3" is the status each decline reports.
            assertTrue(TestHost.waitFor(() -> "3".equals(lastStatus(backend)), 3000));
            // The limit call must come only with the third refusal: rounds 1 and 2 wait a short
            // 300 and expect none, round 3 waits 3000 and expects it, so refusal == 3 sets both
            // the expected result and the wait.
            assertEquals(refusal == 3, TestHost.waitFor(() -> backend.lastCall("api/anchor_block/call_limit") != null, refusal == 3 ? 3000 : 300));
        }

        // An anchor's app answers by itself after 2 s.
        StartVideoCallActivity callingAnchor = call(a, cara);
        // No tap on the answer screen: connected can only hold because the anchor's side answers
        // on its own.
        RemoteInvitationActivity anchorAnswers = ring(c);
        assertTrue(connected(callingAnchor, anchorAnswers));
        a.activate();
        // Ann hangs up from her own side.
        callingAnchor.findViewById(R.id.activity_start_video_call_close_view).performClick();
        assertTrue(TestHost.waitFor(() -> callingAnchor.isFinishing() && anchorAnswers.isFinishing(), 5000));

        // The anchor calls Dan, who pays but has too few coins: his phone rings, his answer is
        // refused and opens his coin store; the anchor is not sent there.
        StartVideoCallActivity anchorCalls = call(c, dan);
        RemoteInvitationActivity danRings = ring(d);
        // Dan taps answer although he cannot pay for a minute.
        danRings.findViewById(R.id.activity_remote_invitation_call_view).performClick();
        assertTrue(TestHost.waitFor(() -> danRings.isFinishing() && anchorCalls.isFinishing(), 5000));
        // "15" is the status reported for the refused answer.
        assertTrue(TestHost.waitFor(() -> "15".equals(lastStatus(backend)), 3000));
        List<String> entrances = new ArrayList<>();
        // Drains every CoinsPlayActivity start, each read waiting up to 1000, and keeps their
        // entrance extras; the loop ends at the first read that finds none.
        for (Intent store; (store = nextActivity(CoinsPlayActivity.class, 1000)) != null; ) {
            entrances.add(store.getStringExtra("entrance"));
        }
        // Dan's store was opened from answering, and none was opened for the calling side, the
        // anchor.
        assertTrue(entrances.contains("answer_call"));
        assertFalse(entrances.contains("initiative_call"));
    }

    @Test
    public void outgoingCallNeedsCoinsAndEndsWhenTheMinutesRunOut() {
        BackendStandIn backend = TestHost.prepare();
        CallSides.grantCallDevices();
        // Eve has no coins, while Ann has 60, exactly one minute.
        JsonObject eve = user(backend, "Eve", 0, 0);
        JsonObject ann = user(backend, "Ann", 0, 60);
        JsonObject bob = user(backend, "Bob", 0, 0);
        CallSides e = CallSides.of(backend, eve);
        CallSides a = CallSides.of(backend, ann);
        CallSides b = CallSides.of(backend, bob);

        // No coins and no free time: reported and sent to the coin store before anything rings.
        StartVideoCallActivity broke = call(e, bob);
        // The store opens and the call screen finishes without ring ever being called.
        assertNotNull(nextActivity(CoinsPlayActivity.class, 5000));
        assertTrue(broke.isFinishing());
        // "14" is the status reported for this refusal.
        assertTrue(TestHost.waitFor(() -> "14".equals(lastStatus(backend)), 3000));

        // One minute paid: the camera switch wants VIP, a top-up is offered 35 s before the end,
        // and at the end the call is hung up and the coin store opens.
        StartVideoCallActivity calling = call(a, bob);
        RemoteInvitationActivity answering = ring(b);
        answering.findViewById(R.id.activity_remote_invitation_call_view).performClick();
        assertTrue(connected(calling, answering));
        a.activate();
        // The camera switch is gated: without VIP it opens the GooglePlay deep link.
        calling.findViewById(R.id.activity_start_video_call_switch_camera_view).performClick();
        assertNotNull(CallSides.nextDeepLink("GooglePlay", 2000));
        // Waits up to 30000 for the top-up offer, which comes 35 s before the paid minute ends.
        assertNotNull(nextActivity(CoinsSaleActivity.class, 30000));
        // Up to 60000 more for the minute to run out and the screen to finish.
        assertTrue(TestHost.waitFor(calling::isFinishing, 60000));
        assertNotNull(nextActivity(CoinsPlayActivity.class, 5000));
        // The status path was hit, and all of Ann's 60 coins are spent.
        assertTrue(backend.calledPaths().contains(STATUS) && TestHost.waitFor(() -> backend.coins(idOf(ann)) == 0, 3000));
        // The callee's screen closes as well once the caller has hung up.
        assertTrue(TestHost.waitFor(answering::isFinishing, 5000));
    }

    /** A top-up that lands while the call still rings leaves the ringing countdown as it was. */
    @Test
    public void topUpWhileRingingKeepsTheRingingCountdown() {
        BackendStandIn backend = TestHost.prepare();
        CallSides.grantCallDevices();
        // Ann has 60 coins, one minute, so a top-up matters to her.
        CallSides a = CallSides.of(backend, user(backend, "Ann", 0, 60));
        JsonObject bob = user(backend, "Bob", 0, 0);
        CallSides b = CallSides.of(backend, bob);
        StartVideoCallActivity calling = call(a, bob);
        // The answer screen is never tapped, so the call stays ringing.
        ring(b);
        a.activate();
        // Posting RefreshProductEvent on the app's event bus makes the app call the refresh/chat
        // path, which the next line waits for.
        EventBusManager.Instance().post(new RefreshProductEvent());
        assertTrue(TestHost.waitFor(() -> backend.calledPaths().contains("api/communication/refresh/chat"), 3000));
        // A fixed pause of 1000, as the condition never holds, so the refresh answer can be
        // handled.
        TestHost.waitFor(() -> false, 1000);
        assertFalse(calling.isFinishing());
        // The progress text is the ringing countdown, a whole number.
        int ringingLeft = Integer.parseInt(((TextView) calling.findViewById(R.id.activity_start_video_call_progress_tv)).getText().toString());
        // Still between 0 and 30 exclusive: the call did not end and the countdown was not set
        // back to a full count.
        assertTrue(ringingLeft > 0 && ringingLeft < 30);
    }

    @Test
    public void missedCallIsListedAndCalledBackWithACallCard() {
        BackendStandIn backend = TestHost.prepare();
        CallSides.grantCallDevices();
        JsonObject ann = user(backend, "Ann", 0, 600);
        JsonObject bob = user(backend, "Bob", 0, 0);
        CallSides a = CallSides.of(backend, ann);
        CallSides b = CallSides.of(backend, bob);

        // Ann gives up before Bob answers: a missed call of Bob's.
        StartVideoCallActivity calling = call(a, bob);
        RemoteInvitationActivity answering = ring(b);
        a.activate();
        // The decline button on the caller's own screen gives up the call before any answer.
        calling.findViewById(R.id.activity_start_video_call_decline_view).performClick();
        // "2" is the status this early hang-up reports, and Bob's answer screen closes with it.
        assertTrue(TestHost.waitFor(() -> answering.isFinishing() && "2".equals(lastStatus(backend)), 5000));

        // Bob's missed calls list Ann; he has no coins but a call card, and calls back with it.
        b.activate();
        // Bob has no coins, so the call card is what lets the call-back through.
        backend.grantCallCards(idOf(bob), 1);
        // Opened with type 2, the list shows Bob's missed call from Ann.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideoCallListActivity.class).putExtra("type", 2);
        VideoCallListActivity list = TestHost.start(VideoCallListActivity.class, open);
        // The item's operate view exists only once the list has loaded.
        assertTrue(TestHost.waitFor(() -> list.findViewById(R.id.video_call_list_item_operate_view) != null, 5000));
        assertEquals("Ann", ((TextView) list.findViewById(R.id.video_call_list_item_name_tv)).getText().toString());
        list.findViewById(R.id.video_call_list_item_operate_view).performClick();
        // The card offer is a dialog fragment tagged callCardUseDialog.
        assertTrue(TestHost.waitFor(() -> list.getSupportFragmentManager().findFragmentByTag("callCardUseDialog") != null, 5000));
        DialogFragment card = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("callCardUseDialog");
        card.getDialog().findViewById(R.id.dialog_call_card_use_yes_bt).performClick();
        // Confirming produces a VideoCall deep link back to Ann with callPath "3", checked below.
        Intent back = CallSides.nextDeepLink("VideoCall", 3000);
        assertNotNull(back);
        assertEquals(idOf(ann), back.getData().getQueryParameter("userId"));
        assertEquals("3", back.getData().getQueryParameter("callPath"));
        StartVideoCallActivity callingBack = TestHost.start(StartVideoCallActivity.class, back);
        // Ann's side rings, so the call-back reached her.
        RemoteInvitationActivity annRings = ring(a);
        // The RTC token request carries callCardFlag "true", marking the call as one made with the
        // card.
        assertTrue(TestHost.waitFor(() -> "true".equals(backend.lastCall("api/communication/real_time_video/token/get").param("callCardFlag")), 3000));
        // Both screens are still open.
        assertFalse(callingBack.isFinishing() || annRings.isFinishing());
    }

    /** The deep link a call push (or a trial-call invite) opens, as the push's push_url carries it. */
    static Intent pushed(String segment, JsonObject from, String callPath) {
        // Age and gender are fixed in the link whatever the sender's record holds.
        JsonObject info = from.getAsJsonObject("userInfo");
        Uri uri = Uri.parse("bloomer://com.s.video.bloomer").buildUpon().appendPath(segment).appendPath("params")
                .appendQueryParameter("userId", info.get("userId").getAsString())
                .appendQueryParameter("nickName", info.get("nickName").getAsString())
                .appendQueryParameter("age", "25").appendQueryParameter("gender", "2")
                .appendQueryParameter("callPath", callPath).build();
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    static PushVideoCallActivity push(JsonObject from) {
        // Pushed calls use the PushCall segment and callPath "7".
        Intent link = pushed("PushCall", from, "7");
        // Checks that the link resolves to PushVideoCallActivity before starting it.
        assertEquals(PushVideoCallActivity.class.getName(), CallSides.resolve(link));
        return TestHost.start(PushVideoCallActivity.class, link);
    }

    @Test
    public void pushedCallDeclinedIsReportedAndAcceptedGoesThroughTheCallGate() {
        BackendStandIn backend = TestHost.prepare();
        CallSides.grantCallDevices();
        JsonObject ann = user(backend, "Ann", 0, 0);
        JsonObject cara = user(backend, "Cara", 4, 0);
        // Ann starts with no coins; Dora has coins and Eli is a second anchor.
        JsonObject dora = user(backend, "Dora", 0, 600);
        JsonObject eli = user(backend, "Eli", 4, 0);
        CallSides a = CallSides.of(backend, ann);
        CallSides c = CallSides.of(backend, cara);
        CallSides d = CallSides.of(backend, dora);
        // Ann's side receives every push in this test.
        a.activate();

        // Declined: the fake call is reported against the anchor.
        push(cara).findViewById(R.id.activity_push_video_call_decline_view).performClick();
        Intent report;
        // Drains started services until the FakeCallReportService start is found or the queue is
        // empty; other services met on the way are dropped.
        do {
            report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (report != null && (report.getComponent() == null
                || !FakeCallReportService.class.getName().equals(report.getComponent().getClassName())));
        assertNotNull(report);
        // Robolectric only records started services, so the test builds this one and runs its
        // start command itself.
        Robolectric.buildService(FakeCallReportService.class, report).create().startCommand(0, 1);
        assertTrue(TestHost.waitFor(() -> backend.lastCall("api/auto_call/reject/report") != null, 5000));
        // The report names the anchor Cara in its param.
        assertEquals(idOf(cara), backend.lastCall("api/auto_call/reject/report").param("param"));

        // No coins: the coin store.
        push(cara).findViewById(R.id.activity_push_video_call_call_view).performClick();
        assertNotNull(nextActivity(CoinsPlayActivity.class, 5000));

        // The anchor is busy in another call: another anchor is suggested and called instead.
        backend.setCoins(idOf(ann), 600);
        // Dora's call rings Cara's side, which makes Cara busy.
        call(d, cara);
        ring(c);
        // Back to Ann's side for the push.
        a.activate();
        PushVideoCallActivity busy = push(cara);
        busy.findViewById(R.id.activity_push_video_call_call_view).performClick();
        // The busy answer shows a dialog tagged userRecommendDialog.
        assertTrue(TestHost.waitFor(() -> busy.getSupportFragmentManager().findFragmentByTag("userRecommendDialog") != null, 5000));
        DialogFragment suggested = (DialogFragment) busy.getSupportFragmentManager().findFragmentByTag("userRecommendDialog");
        a.activate();
        suggested.getDialog().findViewById(R.id.dialog_user_recommend_confirm_view).performClick();
        // Confirming calls Eli, the only other anchor created in this test.
        Intent callEli = CallSides.nextDeepLink("VideoCall", 3000);
        assertEquals(idOf(eli), callEli.getData().getQueryParameter("userId"));

        // A free anchor with coins enough: camera, microphone and storage are asked for, and once
        // granted the call starts on the push's call path.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        PushVideoCallActivity free = push(eli);
        free.findViewById(R.id.activity_push_video_call_call_view).performClick();
        assertTrue(TestHost.waitFor(() -> shadowOf(free).getLastRequestedPermission() != null, 5000));
        // While the request is open, no call link goes out.
        assertNull(CallSides.nextDeepLink("VideoCall", 500));
        // Grants the devices so that the permission state agrees with the answer given next.
        CallSides.grantCallDevices();
        String[] asked = shadowOf(free).getLastRequestedPermission().requestedPermissions;
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so every permission asked for
        // is answered as granted.
        free.onRequestPermissionsResult(shadowOf(free).getLastRequestedPermission().requestCode, asked, new int[asked.length]);
        Intent callFree = CallSides.nextDeepLink("VideoCall", 3000);
        assertEquals(idOf(eli), callFree.getData().getQueryParameter("userId"));
        // The call keeps the push's callPath "7".
        assertEquals("7", callFree.getData().getQueryParameter("callPath"));
    }

    @Test
    public void trialCallInviteOpensTheCallOrCloses() {
        BackendStandIn backend = TestHost.prepare();
        CallSides.grantCallDevices();
        JsonObject ann = user(backend, "Ann", 0, 0);
        JsonObject cara = user(backend, "Cara", 4, 0);
        CallSides a = CallSides.of(backend, ann);
        CallSides c = CallSides.of(backend, cara);
        a.activate();
        // A trial invite uses the FreeFakeCall segment and callPath "108".
        Intent link = pushed("FreeFakeCall", cara, "108");
        assertEquals(FreeCallInviteActivity.class.getName(), CallSides.resolve(link));
        FreeCallInviteActivity closed = TestHost.start(FreeCallInviteActivity.class, link);
        // Closing finishes the invite without any call.
        closed.findViewById(R.id.activity_free_call_invite_close_ib).performClick();
        assertTrue(closed.isFinishing());
        // A fresh invite from the same link, this time accepted.
        FreeCallInviteActivity invite = TestHost.start(FreeCallInviteActivity.class, link);
        assertEquals("Cara", ((TextView) invite.findViewById(R.id.activity_free_call_invite_name_tv)).getText().toString());
        invite.findViewById(R.id.activity_free_call_invite_confirm_ib).performClick();
        Intent call = CallSides.nextDeepLink("VideoCall", 3000);
        assertEquals(idOf(cara), call.getData().getQueryParameter("userId"));
        // Accepting also closes the invite screen.
        assertTrue(invite.isFinishing());

        // Accepted with no coins: the trial call connects and lasts its free minute.
        StartVideoCallActivity calling = TestHost.start(StartVideoCallActivity.class, call);
        RemoteInvitationActivity answering = ring(c);
        assertTrue(connected(calling, answering));
        a.activate();
        // 50 seconds into the free minute both screens stay open.
        CallGiftJobsTest.runFor(50);
        assertFalse(calling.isFinishing() || answering.isFinishing());
        // 15 more seconds, 65 in all, passes the minute and the call ends.
        CallGiftJobsTest.runFor(15);
        assertTrue(calling.isFinishing());
        // Ann still has 0 coins: the trial cost nothing.
        assertEquals(0, backend.coins(idOf(ann)));
    }

    @Test
    public void callOfAMinuteWithAnAnchorIsRatedOncePerAnchor() {
        BackendStandIn backend = TestHost.prepare();
        CallSides.grantCallDevices();
        JsonObject ann = user(backend, "Ann", 0, 600);
        JsonObject cara = user(backend, "Cara", 4, 0);
        CallSides a = CallSides.of(backend, ann);
        CallSides c = CallSides.of(backend, cara);

        // Two rounds with the same anchor; only the first shows the rating.
        for (int round = 0; round < 2; round++) {
            StartVideoCallActivity calling = call(a, cara);
            RemoteInvitationActivity answering = ring(c);
            assertTrue(connected(calling, answering));
            // 62 seconds puts the call past one minute.
            ShadowLooper.idleMainLooper(62, TimeUnit.SECONDS);
            // A fixed pause of 200, as the condition never holds.
            TestHost.waitFor(() -> false, 200);
            a.activate();
            calling.findViewById(R.id.activity_start_video_call_close_view).performClick();
            // Runs the work the close posted, so the impression dialog, if any, is added before
            // the lookup.
            ShadowLooper.idleMainLooper();
            DialogFragment impression = (DialogFragment) calling.getSupportFragmentManager().findFragmentByTag("impressionDialog");
            if (round == 1) {
                // The same anchor is not rated twice on a day.
                assertNull(impression);
                assertTrue(calling.isFinishing());
                // The second round ends the test.
                break;
            }
            assertNotNull(impression);
            // The screen waits for the rating before it finishes.
            assertFalse(calling.isFinishing());
            View dialog = impression.getDialog().getWindow().getDecorView();
            ((RadioGroup) dialog.findViewById(R.id.dialog_impression_reason_rg)).getChildAt(0).performClick();
            // The first reason is picked and confirmed.
            dialog.findViewById(R.id.dialog_impression_confirm_bt).performClick();
            assertTrue(TestHost.waitFor(calling::isFinishing, 5000));
            BackendStandIn.Call rated = backend.lastCall("api/anchor_block/high_quality");
            assertEquals(idOf(cara), rated.param("anchorUserId"));
            // The first reason reaches the backend as score "5".
            assertEquals("5", rated.param("score"));
            assertTrue(TestHost.waitFor(answering::isFinishing, 5000));
        }
    }

    @Test
    public void callerNotSignedInToRtmSignsInWhenItsInvitationFails() {
        BackendStandIn backend = TestHost.prepare();
        CallSides.grantCallDevices();
        JsonObject ann = user(backend, "Ann", 0, 600);
        JsonObject bob = user(backend, "Bob", 0, 0);
        // Ann's side is built signed out of RTM.
        CallSides a = CallSides.signedOut(ann);
        CallSides b = CallSides.of(backend, bob);
        // Baseline count of RTM token requests, so a later rise shows a new sign-in.
        int tokens = CallSides.count(backend, "api/communication/real_time_message/token/get");

        StartVideoCallActivity failed = call(a, bob);
        // The invitation fails, so the caller's screen closes by itself.
        assertTrue(TestHost.waitFor(failed::isFinishing, 5000));
        // Nothing reaches Bob.
        assertNull(CallSides.nextDeepLink("RemoteInvitation", 500));
        assertTrue(TestHost.waitFor(() -> CallSides.count(backend, "api/communication/real_time_message/token/get") > tokens, 5000));
        // The new token was asked for Ann.
        assertEquals(idOf(ann), backend.lastCall("api/communication/real_time_message/token/get").param("userId"));

        // Signed in again: the next call rings.
        TestHost.waitFor(() -> false, 300);
        // After a pause of 300 the same call now rings Bob; ring asserts that the invitation
        // arrived.
        call(a, bob);
        ring(b);
    }

    /** A group random match pairs two users on a channel: each app opens its call screen by component. */
    static RandomInvitationActivity matched(CallSides side, JsonObject other, String channelId) {
        side.activate();
        JsonObject info = other.getAsJsonObject("userInfo");
        RandomUserInfo match = new RandomUserInfo(false);
        // Both sides are given the same channel id, which is how they meet.
        match.setChannelId(channelId);
        match.setUserInfo(new BaseUserInfo(info.get("state").getAsInt(), info.get("userId").getAsString(),
                info.get("nickName").getAsString(), null));
        // Opened by component with the match in the randomUserInfo extra, not by deep link.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RandomInvitationActivity.class).putExtra("randomUserInfo", match);
        return TestHost.start(RandomInvitationActivity.class, open);
    }

    @Test
    public void groupRandomMatchConnectsBothAndEndsWhenOneLeaves() {
        BackendStandIn backend = TestHost.prepare();
        CallSides.grantCallDevices();
        JsonObject ann = user(backend, "Ann", 0, 600);
        JsonObject cara = user(backend, "Cara", 4, 0);
        CallSides a = CallSides.of(backend, ann);
        CallSides c = CallSides.of(backend, cara);

        RandomInvitationActivity annSide = matched(a, cara, "group1");
        // Ann's side alone reports status "1" before Cara joins.
        assertTrue(TestHost.waitFor(() -> "1".equals(lastStatus(backend)), 5000));
        RandomInvitationActivity caraSide = matched(c, ann, "group1");
        ViewGroup annRemote = annSide.findViewById(R.id.activity_random_invitation_small_remote_view);
        ViewGroup caraRemote = caraSide.findViewById(R.id.activity_random_invitation_small_remote_view);
        // Each side's small remote view gets one child once the other has joined the channel.
        assertTrue(TestHost.waitFor(() -> annRemote.getChildCount() == 1 && caraRemote.getChildCount() == 1, 5000));
        assertEquals(View.VISIBLE, annSide.findViewById(R.id.activity_random_invitation_video_view).getVisibility());

        a.activate();
        // Ann leaving closes both screens and reports the group leave.
        annSide.findViewById(R.id.activity_random_invitation_close_view).performClick();
        assertTrue(TestHost.waitFor(() -> annSide.isFinishing() && caraSide.isFinishing(), 5000));
        assertNotNull(backend.lastCall("api/user/search/group/leave"));
    }

    @Test
    public void anchorsCameraIsCheckedForAFaceAndTheCaptureUploaded() {
        BackendStandIn backend = TestHost.prepare();
        CallSides.grantCallDevices();
        JsonObject ann = user(backend, "Ann", 0, 600);
        JsonObject cara = user(backend, "Cara", 4, 0);
        CallSides a = CallSides.of(backend, ann);
        CallSides c = CallSides.of(backend, cara);
        StartVideoCallActivity calling = call(a, cara);
        RemoteInvitationActivity answering = ring(c);
        assertTrue(connected(calling, answering));

        // The blank camera shows no face: the anchor's app captures a frame for the check.
        Intent[] capture = new Intent[1];
        // Polls started services for up to 15000 and keeps the AgroaMonitorService start; other
        // services met along the way are dropped.
        assertTrue(TestHost.waitFor(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started != null && started.getComponent() != null
                    && AgroaMonitorService.class.getName().equals(started.getComponent().getClassName())) {
                capture[0] = started;
            }
            return capture[0] != null;
        }, 15000));
        // Robolectric does not run it, so the test builds the service and runs its start command
        // itself.
        Robolectric.buildService(AgroaMonitorService.class, capture[0]).create().startCommand(0, 1);
        assertTrue(TestHost.waitFor(() -> backend.lastCall("api/user/chat/upset/nonface") != null, 10000));
        BackendStandIn.Call check = backend.lastCall("api/user/chat/upset/nonface");
        // The check reports no face for the blank camera.
        assertEquals("false", check.param("hasFace"));
        // Sent on the call's channel, the one the status report used.
        assertEquals(backend.lastCall(STATUS).param("channelId"), check.param("channelId"));
        assertTrue(check.param("url").endsWith(".png") || !check.param("url").isEmpty());
    }

    /** The texts a call screen's message list shows. */
    static String messages(ListView list) {
        // Each item is turned into JSON with Gson and put on its own line, so a substring check
        // finds the text whatever the item's type.
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.append(new Gson().toJson(list.getAdapter().getItem(i))).append('\n');
        }
        return texts.toString();
    }

    @Test
    public void textTypedInACallIsFilteredAndShownOnBothSides() {
        BackendStandIn backend = TestHost.prepare();
        CallSides.grantCallDevices();
        JsonObject ann = user(backend, "Ann", 0, 600);
        JsonObject bob = user(backend, "Bob", 0, 0);
        CallSides a = CallSides.of(backend, ann);
        CallSides b = CallSides.of(backend, bob);
        StartVideoCallActivity calling = call(a, bob);
        RemoteInvitationActivity answering = ring(b);
        answering.findViewById(R.id.activity_remote_invitation_call_view).performClick();
        assertTrue(connected(calling, answering));

        a.activate();
        ((TextView) calling.findViewById(R.id.activity_start_video_call_msg_content_tv)).setText("hello Bob");
        // Sending should also empty the input, as the test's last check shows.
        calling.findViewById(R.id.activity_start_video_call_send_msg_ib).performClick();
        // The text goes out when the filter answers; the RTM channel delivers it to Bob's app, which
        // is the side acting while it arrives.
        b.activate();
        // Both sides' lists are read, since the text must show on each.
        ListView annList = calling.findViewById(R.id.activity_start_video_call_msg_list);
        ListView bobList = answering.findViewById(R.id.activity_remote_invitation_msg_list);
        assertTrue(TestHost.waitFor(() -> messages(annList).contains("hello Bob") && messages(bobList).contains("hello Bob"), 5000));
        // The text went through the filter path exactly as typed.
        assertEquals("hello Bob", backend.lastCall("api/rongyun/message/channel/filter").param("message"));
        // The input is emptied after sending.
        assertEquals("", ((TextView) calling.findViewById(R.id.activity_start_video_call_msg_content_tv)).getText().toString());
    }

    @Test
    public void callToAnAppInTheBackgroundRingsANotificationThatOpensTheAnswerScreenFor20Seconds() {
        BackendStandIn backend = TestHost.prepare();
        CallSides.grantCallDevices();
        JsonObject ann = user(backend, "Ann", 0, 600);
        JsonObject bob = user(backend, "Bob", 0, 0);
        CallSides a = CallSides.of(backend, ann);
        CallSides b = CallSides.of(backend, bob);
        b.activate();
        // Bob's app has its MainActivity created and set up.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        // A single process entry for the app's package with importance CACHED makes the app look
        // as if it is in the background.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), 1, null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager activities = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // setProcesses replaces the running-process list the app reads.
        shadowOf(activities).setProcesses(Collections.singletonList(background));

        call(a, bob);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The ringing notification is posted under id 10013.
        assertTrue(TestHost.waitFor(() -> shadowOf(notifications).getNotification(10013) != null, 5000));
        // The tap's saved intent opens MainActivity, which routes by its extras.
        Intent tapped = shadowOf(shadowOf(notifications).getNotification(10013).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());

        // Tapped in time: the answer screen; tapped more than 20 s after it rang: the caller's profile.
        b.activate();
        // A copy with notifyTime moved back 21000, one second past the 20 s window.
        Intent late = new Intent(tapped).putExtra("notifyTime", tapped.getLongExtra("notifyTime", 0) - 21000);
        // Delivered to the running MainActivity as a new intent.
        main.newIntent(tapped);
        Intent answer = CallSides.nextDeepLink("RemoteInvitation", 3000);
        assertEquals(RemoteInvitationActivity.class.getName(), CallSides.resolve(answer));
        // The answer link carries the caller's id as callerId.
        assertEquals(idOf(ann), answer.getData().getQueryParameter("callerId"));
        main.newIntent(late);
        // The late tap opens the caller's profile instead of the answer screen.
        Intent profile = CallSides.nextDeepLink("UserDetail", 3000);
        assertEquals(idOf(ann), profile.getData().getQueryParameter("userId"));
    }
}
