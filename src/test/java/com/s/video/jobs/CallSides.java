/*
 * Simulates several app users in one test process by keeping, per side, a user, an EventBus and an
 * AgoraEngineManager, and swapping them into the process-wide statics whenever a side is made
 * current. Those statics are the EventBus default instance, the AgoraEngineManager instance and
 * the signed-in user. Construction adds the side to a shared list and routes RTM dispatch through
 * it, while CallResult and RtcResult wrap every RTC and RTM callback in on(), which switches to
 * the owning side and back. Tests build sides with of() or signedOut(), call activate() before
 * acting for a side, and call reset() between tests so the statics and the list start empty.
 */
package com.s.video.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.s.video.agroa.RtcClientResult;
import com.s.video.agroa.RtmClientCallResult;
import com.s.video.bloomer.R;
import com.s.video.library.application.App;
import com.s.video.library.entity.UserDetailInfo;
import com.s.video.library.manager.AppUserManager;
import com.s.video.manager.AgoraEngineManager;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import backend.BackendStandIn;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.RtmClient;

/**
 * Two app users in one process. Each side is what one device holds: its signed-in user, its
 * AgoraEngineManager (RTC engine and RTM client) and its EventBus. A side is made current before
 * the test acts for it, and the Agora stand-ins' callbacks for a side's engine and client make that
 * side current while the app's own handlers run, as if they ran on that device; then the side the test
 * acts for is current again.
 */
final class CallSides {
    final JsonObject user;
    final String userId;
    /**
     * The user as AppUserManager parses it from the JSON; written back into AppUserManager each
     * time this side becomes current.
     */
    final UserDetailInfo detail;
    /**
     * Private to this side; it becomes EventBus's default instance while the side is current, so
     * subscribers registered then live on this bus only.
     */
    final EventBus bus = new EventBus();
    final AgoraEngineManager agora;
    /** The side the test acts for. */
    private static CallSides current;
    /**
     * Every side built since the last reset(), in creation order; the RTM dispatcher searches it
     * to find which side owns a client.
     */
    private static final List<CallSides> SIDES = new ArrayList<>();

    private CallSides(JsonObject user) {
        this.user = user;
        // Throws if the JSON lacks userInfo.userId, so a malformed user fails at construction.
        this.userId = user.getAsJsonObject("userInfo").get("userId").getAsString();
        this.detail = AppUserManager.Instance().getUserDetailInfo(user.toString());
        // Clears the shared instance so no earlier side's manager is the process singleton while
        // this side's manager is built.
        setStatic(AgoraEngineManager.class, "instance", null);
        // Bus and user go in before the manager is constructed, so whatever its constructor
        // registers or reads belongs to this side; current itself is set only by activate() at the
        // end.
        activateBusAndUser();
        agora = new AgoraEngineManager();
        // Call events of this side's RTM call manager go through CallResult, which runs the app's
        // handlers with this side current.
        agora.getmRtmCallManager().setEventListener(new CallResult());
        // The side's engine, set up for video calls as AgoraEngineManager sets up its own.
        RtcEngine engine = RtcEngine.create(App.mContext, "YOUR_AGORA_APP_ID", new RtcResult());
        engine.enableVideo();
        engine.enableFaceDetection(true);
        set(agora, "mRtcEngine", engine);
        // The side's RTM messages (peer and channel) reach the app's handlers on this side.
        SIDES.add(this);
        // The dispatcher is one static field, replaced on every construction; each replacement
        // reads the same SIDES list, so all sides built so far stay routed. A client is matched by
        // identity, and an event from a client no side owns runs directly, on whichever side is
        // current.
        RtmClient.dispatcher = (client, event) -> {
            for (CallSides side : SIDES) {
                if (side.agora.getmRtmClient() == client) {
                    side.on(event);
                    return;
                }
            }
            event.run();
        };
        // The newest side ends up current, so call activate() on another side before acting for
        // it.
        activate();
    }

    /** A side for a backend user: its own engine and client, signed in to RTM as the app does at start. */
    static CallSides of(BackendStandIn backend, JsonObject user) {
        CallSides side = new CallSides(user);
        // Baseline count of token requests, so the wait below sees only the request this sign-in
        // adds; with 1 earlier request it waits for 2.
        int asked = count(backend, "api/communication/real_time_message/token/get");
        side.agora.networkGetAgoraToken(side.userId, "Splash");
        // Up to 5 s for the token request to reach the backend; the result of the wait is not
        // checked.
        TestHost.waitFor(() -> count(backend, "api/communication/real_time_message/token/get") > asked, 5000);
        // The condition never holds, so this always waits the full 300 ms, leaving time for the
        // token answer and the RTM login.
        TestHost.waitFor(() -> false, 300);
        return side;
    }

    /** A side whose app has not signed in to RTM (yet). */
    static CallSides signedOut(JsonObject user) {
        // Same construction without networkGetAgoraToken, so the backend sees no token request
        // from this side.
        return new CallSides(user);
    }

    void activate() {
        current = this;
        // App code reading the static instance now gets this side's manager.
        setStatic(AgoraEngineManager.class, "instance", agora);
        activateBusAndUser();
    }

    /** Runs a callback of this side's engine or client on this side, then goes back to the side the test acts for. */
    private void on(Runnable callback) {
        // Remembered so nested callbacks restore the right side: if side A acts and B's callback
        // fires, A is current again afterwards, even when the callback throws.
        CallSides acting = current;
        activate();
        try {
            callback.run();
        } finally {
            // With no acting side (current null), this side stays current.
            if (acting != null) acting.activate();
        }
    }

    private void activateBusAndUser() {
        // Replaces EventBus's lazily created default, so EventBus.getDefault() returns this side's
        // bus.
        setStatic(EventBus.class, "defaultInstance", bus);
        AppUserManager.Instance().setUserDetailInfo(detail);
    }

    /** Camera, microphone and storage granted; the ring tones playable. */
    static void grantCallDevices() {
        // Granted on the one shared application, so they hold for every side.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String prefix = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/";
        for (int raw : new int[]{R.raw.call, R.raw.incoming_call}) {
            // MediaInfo(3000, 0): 3000 ms long, prepared with no delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(prefix + raw), new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
    }

    /** Forgets both sides: a fresh default EventBus and AgoraEngineManager for the next test. */
    static void reset() {
        current = null;
        SIDES.clear();
        // RTM events run directly again, with no side switching.
        RtmClient.dispatcher = (client, event) -> event.run();
        setStatic(AgoraEngineManager.class, "instance", null);
        // With the default null, EventBus.getDefault() builds a new bus on its next call instead
        // of returning the last side's.
        setStatic(EventBus.class, "defaultInstance", null);
    }

    /**
     * Counts exact path matches among every call the backend has recorded, so it only grows during
     * a test; compare against an earlier count to see new calls.
     */
    static int count(BackendStandIn backend, String path) {
        int n = 0;
        for (String called : backend.calledPaths()) {
            if (called.equals(path)) n++;
        }
        return n;
    }

    /** The next activity the app started whose deep link has this first path segment. */
    static Intent nextDeepLink(String segment, long millis) {
        // Each intent taken from TestHost.nextStarted is consumed; ones without data or with
        // another first segment are dropped, not put back. With segment "call", data whose path is
        // /call/42 matches and /chat/42 is skipped.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Math.max keeps the poll timeout at least 1 ms when the remaining time has just run
            // out.
            Intent intent = TestHost.nextStarted(Math.max(1, end - System.currentTimeMillis()));
            Uri data = intent == null ? null : intent.getData();
            if (data != null && data.getPathSegments().size() > 0 && segment.equals(data.getPathSegments().get(0))) {
                return intent;
            }
        }
        return null;
    }

    /** The activity class the manifest's intent filters open for a deep link. */
    static String resolve(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // Null when no activity in the manifest answers the intent.
        return info == null ? null : info.activityInfo.name;
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            // getDeclaredField sees only fields declared on the class itself; a missing field
            // fails here as IllegalStateException.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Object target, String name, Object value) {
        try {
            // Looks the field up on the runtime class of target, not on its superclasses.
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** This side's RTM call events, handled by the app's own listener on this side. */
    private final class CallResult extends RtmClientCallResult {
        @Override
        public void onLocalInvitationReceivedByPeer(LocalInvitation invitation) {
            on(() -> super.onLocalInvitationReceivedByPeer(invitation));
        }

        @Override
        public void onLocalInvitationAccepted(LocalInvitation invitation, String response) {
            on(() -> super.onLocalInvitationAccepted(invitation, response));
        }

        @Override
        public void onLocalInvitationRefused(LocalInvitation invitation, String response) {
            on(() -> super.onLocalInvitationRefused(invitation, response));
        }

        @Override
        public void onLocalInvitationCanceled(LocalInvitation invitation) {
            on(() -> super.onLocalInvitationCanceled(invitation));
        }

        @Override
        public void onLocalInvitationFailure(LocalInvitation invitation, int code) {
            on(() -> super.onLocalInvitationFailure(invitation, code));
        }

        @Override
        public void onRemoteInvitationReceived(RemoteInvitation invitation) {
            on(() -> super.onRemoteInvitationReceived(invitation));
        }

        @Override
        public void onRemoteInvitationAccepted(RemoteInvitation invitation) {
            on(() -> super.onRemoteInvitationAccepted(invitation));
        }

        @Override
        public void onRemoteInvitationRefused(RemoteInvitation invitation) {
            on(() -> super.onRemoteInvitationRefused(invitation));
        }

        @Override
        public void onRemoteInvitationCanceled(RemoteInvitation invitation) {
            on(() -> super.onRemoteInvitationCanceled(invitation));
        }

        @Override
        public void onRemoteInvitationFailure(RemoteInvitation invitation, int code) {
            on(() -> super.onRemoteInvitationFailure(invitation, code));
        }
    }

    /** This side's RTC engine events, handled by the app's own handler on this side. */
    private final class RtcResult extends RtcClientResult {
        @Override
        public void onConnectionStateChanged(int state, int reason) {
            on(() -> super.onConnectionStateChanged(state, reason));
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            on(() -> super.onJoinChannelSuccess(channel, uid, elapsed));
        }

        @Override
        public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
            on(() -> super.onLeaveChannel(stats));
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            on(() -> super.onUserOffline(uid, reason));
        }

        @Override
        public void onFacePositionChanged(int width, int height, IRtcEngineEventHandler.AgoraFacePositionInfo[] faces) {
            on(() -> super.onFacePositionChanged(width, height, faces));
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            on(() -> super.onUserJoined(uid, elapsed));
        }
    }
}
