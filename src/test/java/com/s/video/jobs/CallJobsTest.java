package com.s.video.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.s.video.bloomer.R;
import com.s.video.bloomer.RemoteInvitationActivity;
import com.s.video.bloomer.StartVideoCallActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.BackendStandIn;

/**
 * Calls (J23–J31): one user calls another, both in this process, through the Agora and backend
 * stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {
    private static final String STATUS = "api/user/search/video_chat";

    @After
    public void tearDown() {
        CallSides.reset();
    }

    /** The deep link the app's call buttons open (as VideoCallListActivity builds it). */
    static Intent videoCall(JsonObject callee, String callPath) {
        JsonObject info = callee.getAsJsonObject("userInfo");
        Uri uri = Uri.parse("bloomer://com.s.video.bloomer").buildUpon().appendPath("VideoCall").appendPath("params")
                .appendQueryParameter("userId", info.get("userId").getAsString())
                .appendQueryParameter("nickName", info.get("nickName").getAsString())
                .appendQueryParameter("callPath", callPath)
                .appendQueryParameter("userType", info.get("state").getAsString())
                .appendQueryParameter("vipState", "0")
                .appendQueryParameter("gender", info.get("gender").getAsString())
                .appendQueryParameter("age", info.get("age").getAsString()).build();
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    static String lastStatus(BackendStandIn backend) {
        BackendStandIn.Call call = backend.lastCall(STATUS);
        return call == null ? null : call.param("event");
    }

    @Test
    public void oneUserCallsAnotherWhoAnswersBothSeeTheCallConnectedAndEnded() {
        BackendStandIn backend = TestHost.prepare();
        CallSides.grantCallDevices();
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
        assertEquals(StartVideoCallActivity.class.getName(), CallSides.resolve(link));
        StartVideoCallActivity calling = TestHost.start(StartVideoCallActivity.class, link);
        Intent ringing = CallSides.nextDeepLink("RemoteInvitation", 5000);
        assertNotNull("the callee's app did not ring", ringing);
        assertTrue(TestHost.waitFor(() -> "1".equals(lastStatus(backend)), 3000));

        // Bob's app opens its answer screen with Ann's name and he answers.
        callee.activate();
        assertEquals(RemoteInvitationActivity.class.getName(), CallSides.resolve(ringing));
        RemoteInvitationActivity answering = TestHost.start(RemoteInvitationActivity.class, ringing);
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
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNotEquals(shown, timer.getText().toString());
        assertEquals("4", lastStatus(backend));
        caller.activate();
        calling.findViewById(R.id.activity_start_video_call_close_view).performClick();
        assertTrue(TestHost.waitFor(() -> calling.isFinishing() && answering.isFinishing(), 5000));
        assertTrue(TestHost.waitFor(() -> backend.coins(annId) == 540, 3000));
    }
}
