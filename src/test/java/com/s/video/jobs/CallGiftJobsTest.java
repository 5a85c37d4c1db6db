package com.s.video.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import backend.BackendStandIn;

/**
 * Gifts in a one-to-one call (J42) and the Christmas gift event (J45): two users in one call through
 * CallSides, the Agora and backend stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class CallGiftJobsTest {
    private static final String GIVE = "api/gift/v2/give";

    @After
    public void tearDown() {
        CallSides.reset();
    }

    /** Two sides in a connected call: [0] the caller's screen, [1] the callee's. */
    private static Activity[] connect(CallSides from, JsonObject to, CallSides callee, boolean answer) {
        StartVideoCallActivity calling = CallJobsTest.call(from, to);
        RemoteInvitationActivity answering = CallJobsTest.ring(callee);
        if (answer) {
            answering.findViewById(R.id.activity_remote_invitation_call_view).performClick();
        }
        assertTrue(CallJobsTest.connected(calling, answering));
        return new Activity[]{calling, answering};
    }

    /** Opens a call screen's gift dialog and taps the gift with that name. */
    private static void giveInCall(CallSides side, Activity screen, int button, String gift) {
        side.activate();
        Devices.tapAgain(screen.findViewById(button));
        assertTrue(TestHost.waitFor(() -> {
            DialogFragment dialog = Devices.dialog(screen, "appGiftsDialog");
            return dialog != null && dialog.getView() != null
                    && Devices.viewWithText(dialog.getView().findViewById(R.id.dialog_gifts_grid_view), gift) != null;
        }, 3000));
        View grid = Devices.dialog(screen, "appGiftsDialog").getView().findViewById(R.id.dialog_gifts_grid_view);
        Devices.viewWithText(grid, gift).performClick();
    }

    /** The animation screen the app opened for the gift: its name is the cached animation's. */
    private static boolean played(BackendStandIn backend, String svga) {
        Intent play = Devices.started(GiftPlayNewActivity.class, 5000);
        return play != null && Tools.md5(backend.baseUrl() + "files/gift/" + svga).equals(play.getStringExtra("svgaName"));
    }

    /** J42: in a call, Ann gives Bob a rose: it costs 10 coins, Bob's app plays it, the call runs on. */
    @Test
    public void giftGivenInACallIsPaidPlayedOnTheOtherSideAndTheCallRunsOn() {
        BackendStandIn backend = TestHost.prepare();
        CallSides.grantCallDevices();
        JsonObject ann = CallJobsTest.user(backend, "Ann", 0, 600);
        JsonObject bob = CallJobsTest.user(backend, "Bob", 0, 0);
        CallSides a = CallSides.of(backend, ann);
        CallSides b = CallSides.of(backend, bob);
        Activity[] call = connect(a, bob, b, true);
        StartVideoCallActivity calling = (StartVideoCallActivity) call[0];
        assertTrue(TestHost.waitFor(() -> backend.coins(CallJobsTest.idOf(ann)) == 540, 3000));

        giveInCall(a, calling, R.id.activity_start_video_call_send_gifts_view, "Rose");
        assertTrue(TestHost.waitFor(() -> backend.coins(CallJobsTest.idOf(ann)) == 530, 3000));
        BackendStandIn.Call given = backend.lastCall(GIVE);
        assertEquals(CallJobsTest.idOf(bob), given.param("userId"));
        assertEquals(backend.lastCall("api/user/search/video_chat").param("channelId"), given.param("channelId"));
        assertTrue(played(backend, "rose.svga"));

        // The call's timer goes on with the talk time the gift's answer gives.
        TextView timer = calling.findViewById(R.id.activity_start_video_call_down_time_tv);
        String shown = timer.getText().toString();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNotEquals(shown, timer.getText().toString());
        assertFalse(calling.isFinishing() || call[1].isFinishing());
    }
}
