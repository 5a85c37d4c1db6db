/*
 * Checks what push messages, the app's lifecycle, location, the IM token, the queued error reports
 * and the follow-up services do when Android delivers their events. Pushes go straight into a
 * freshly built FirebaseMessagingService, and the main looper is idled so posted work runs.
 * Results are read from Robolectric's shadows: started activities and services, and the
 * notification manager. Front or behind is set by shadowing ActivityManager's processes and tasks.
 * Started services don't run by themselves here, so runStarted drains and runs them. setUp resets
 * the calling flag in GlobalUtils so a call from one test can't hold back call pushes in the next.
 */
package com.s.video.jobs;

import static com.s.video.jobs.MessagingJobsTest.startAppAs;
import static com.s.video.jobs.MessagingJobsTest.userId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.s.video.agroa.GlobalUtils;
import com.s.video.bloomer.LauncherActivity;
import com.s.video.bloomer.MainActivity;
import com.s.video.bloomer.PhrasesListActivity;
import com.s.video.entity.LikeChooseInfo;
import com.s.video.library.application.App;
import com.s.video.library.data.EmailHelper;
import com.s.video.library.manager.AppLocationManager;
import com.s.video.library.service.AppStateMonitorService;
import com.s.video.library.service.SendEmailService;
import com.s.video.library.utils.SendEmailUtils;
import com.s.video.library.utils.Tools;
import com.s.video.manager.AgoraEngineManager;
import com.s.video.manager.UserMsgManager;
import com.s.video.service.MatchService;
import com.s.video.service.MsgGenerationService;
import com.s.video.fcm.FirebaseMessagingService;
import com.s.video.library.manager.AppUserManager;

import org.junit.Before;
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
import io.rong.imlib.LocalIMServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

/**
 * Background services and push (J71–J78): what FCM, the RongCloud push receiver, the app's
 * lifecycle and its services do, as the host delivers them.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * The call link used by the call tests. It must resolve to PushVideoCallActivity, and it must
     * come back unchanged as a notification's data.
     */
    private static final String CALL_URL = "bloomer://com.s.video.bloomer/PushCall/params?userId=42&callPath=3";

    private BackendStandIn backend;
    private Application app;

    @Before
    public void setUp() {
        backend = TestHost.prepare();
        app = RuntimeEnvironment.getApplication();
        AgoraEngineManager.Instance().getGlobalUtils().reSet();
    }

    /** J71: a call push opens its link at once while the app is in front, and becomes a notification behind. */
    @Test
    public void callPushOpensInForegroundAndNotifiesInBackground() {
        push("calling", CALL_URL);
        // Before inBackground is called, the push opens its link directly and posts no
        // notification 10013.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(CALL_URL, opened.getDataString());
        assertEquals("com.s.video.bloomer.PushVideoCallActivity",
                app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        assertNull(notification(10013));

        // From here the app's process counts as cached, so the same push starts nothing and posts
        // notification 10013. That notification carries the helper's title and the link in its
        // content intent.
        inBackground();
        push("calling", CALL_URL);
        assertNull(shadowOf(app).getNextStartedActivity());
        Notification shown = notification(10013);
        assertEquals("Ann is calling", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(CALL_URL, shadowOf(shown.contentIntent).getSavedIntent().getDataString());

        // a data-only call push (no notification part) notifies too
        notifications().cancelAll();
        // Built here instead of through push because push always adds a notification part.
        Robolectric.buildService(FirebaseMessagingService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("app").addData("push_key", "calling").addData("push_url", CALL_URL).build());
        ShadowLooper.idleMainLooper();
        assertEquals(CALL_URL, shadowOf(notification(10013).contentIntent).getSavedIntent().getDataString());
    }

    /** J71 rules: like/recommend pushes always notify, web links open in front, custom and unknown keys only count, call pushes wait out a call. */
    @Test
    public void pushRoutingRules() {
        push("likedMe", "bloomer://com.s.video.bloomer/LikedMe/params");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("bloomer://com.s.video.bloomer/LikedMe/params",
                shadowOf(notification(10013).contentIntent).getSavedIntent().getDataString());
        notifications().cancelAll();

        // An http link opens in front at once.
        push("web", "http://127.0.0.1/promo");
        assertEquals("http://127.0.0.1/promo", shadowOf(app).getNextStartedActivity().getDataString());
        // The custom key, an unknown key and a call push with no link must start nothing. The
        // single null check after them covers all three, since any start would be returned there.
        push("custom", "http://127.0.0.1/promo");
        push("noSuchKey", "http://127.0.0.1/promo");
        push("calling", null);
        assertNull(shadowOf(app).getNextStartedActivity());

        GlobalUtils call = AgoraEngineManager.Instance().getGlobalUtils();
        // With a call in progress, a call push neither opens nor notifies. The flag is reset
        // before the checks so later pushes aren't held back.
        call.setCalling(true);
        push("calling", CALL_URL);
        call.reSet();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    /** J71 + J73: a chat push goes on to RongCloud, which posts it; its tap reopens MainActivity when it roots a task, else starts from the launcher. */
    @Test
    public void chatPushNotifiesAndItsTapReopensTheApp() {
        JsonObject bob = TestHost.signedIn(backend, "Bob", 1);
        ((App) app).connectRong(bob.getAsJsonObject("userInfo").get("ryToken").getAsString(), userId(bob));
        // Has no push_key, only message and title, so it goes the chat way and not the
        // push-routing way.
        RemoteMessage chat = new RemoteMessage.Builder("app").addData("message", "Ann: are you there?")
                .addData("title", "Ann").build();
        Robolectric.buildService(FirebaseMessagingService.class).create().get().onMessageReceived(chat);
        ShadowLooper.idleMainLooper();
        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        // Exactly one notification, with its title and text taken from the data fields.
        assertEquals(1, posted.size());
        assertEquals("Ann", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ann: are you there?", posted.get(0).extras.getString(Notification.EXTRA_TEXT));

        // No running task is set yet, so the tap falls back to starting LauncherActivity.
        tap(posted.get(0));
        assertEquals(LauncherActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A fake task with MainActivity as its base; now the same tap must reopen MainActivity.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        tap(posted.get(0));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** J73: an FCM notification tapped while the app was closed starts the launcher with the push's fields; signed in, MainActivity opens its link. */
    @Test
    public void tappedPushStartsAppAndOpensItsLink() {
        JsonObject user = TestHost.signedIn(backend, "Bob", 1);
        // The extras are the push fields the launcher gets when a tapped notification starts the
        // closed app.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .putExtra("push_key", "likedMe").putExtra("push_url", "bloomer://com.s.video.bloomer/LikedMe/params");
        TestHost.start(LauncherActivity.class, launch);
        // The launcher forwards to MainActivity, with a wait of up to 10000 ms. The test starts
        // Main with that intent so it can act on the push fields.
        Intent main = TestHost.nextStarted(10000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        TestHost.start(MainActivity.class, main);
        Intent opened = TestHost.nextStarted(1000);
        // Skips started intents that carry no data until the one with the push's link turns up.
        while (opened != null && opened.getData() == null) {
            opened = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(opened);
        assertEquals("com.s.video.bloomer.LikedMeActivity", app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        assertNotNull(user);
    }

    /** J72: a new FCM token reaches the server from the main screen and is kept as the user's push token. */
    @Test
    public void newPushTokenIsUploadedAndKept() {
        JsonObject bob = backend.createUser("id-bob", 6, "Bob", 1);
        startAppAs(bob);
        // The token arrives while Main is running. It must end up both in AppUserManager and in
        // the backend's fcmToken field.
        Robolectric.buildService(FirebaseMessagingService.class).create().get().onNewToken("fcm-token-1");
        assertTrue(TestHost.waitFor(() -> "fcm-token-1".equals(AppUserManager.Instance().getPushToken()), 5000));
        assertEquals("fcm-token-1", backend.user(userId(bob)).getAsJsonObject("userInfo").get("fcmToken").getAsString());
    }

    /** J74: the first activity's start reports the app in front, the last one's stop reports it behind. */
    @Test
    public void foregroundAndBackgroundAreReported() {
        JsonObject user = TestHost.signedIn(backend, "Bob", 1);
        // setup runs create, start and resume. The first start must start AppStateMonitorService,
        // and running that service must mark the user in front.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(runStarted(AppStateMonitorService.class).isEmpty());
        // foreground returns null until a report arrives, so the null check comes first; unboxing
        // null would throw.
        assertTrue(TestHost.waitFor(() -> foreground(user) != null && foreground(user), 5000));

        // Stopping the only activity must produce exactly one report. The default of true in
        // getBooleanExtra makes a missing extra fail the check.
        main.pause().stop();
        List<Intent> reports = runStarted(AppStateMonitorService.class);
        assertEquals(1, reports.size());
        assertFalse(reports.get(0).getBooleanExtra("foregroundFlag", true));
        assertTrue(TestHost.waitFor(() -> !foreground(user), 5000));
    }

    /** J74 gate: no report without a session, nor when the launcher comes to the front. */
    @Test
    public void noStateReportWithoutSessionOrFromLauncher() {
        // A full cycle with no session, then a launcher start once signed in. A single empty check
        // proves neither one reported.
        Robolectric.buildActivity(PhrasesListActivity.class).setup().pause().stop();
        TestHost.signedIn(backend, "Bob", 1);
        Robolectric.buildActivity(LauncherActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        assertTrue(runStarted(AppStateMonitorService.class).isEmpty());
    }

    /** J75: the main screen asks for one fix; the fix is kept and sent for the signed-in user. */
    @Test
    public void locationFixIsSentForSignedInUser() {
        JsonObject bob = backend.createUser("id-bob", 6, "Bob", 1);
        startAppAs(bob);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-23.55);
        fix.setLongitude(-46.63);
        fix.setTime(System.currentTimeMillis());
        // The fix is fed through the shadowed LocationManager; idling the looper delivers it to
        // the app's listener.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        assertEquals(-23.55, AppLocationManager.Instance().getLastKnownLocation().getLatitude(), 1e-9);
        JsonObject info = backend.user(userId(bob)).getAsJsonObject("userInfo");
        assertTrue(TestHost.waitFor(() -> info.has("longitude"), 5000));
        assertEquals(-46.63, info.get("longitude").getAsDouble(), 1e-9);
    }

    /** J76: a token RongCloud rejects, or none, is replaced through the backend's registration, and the app connects with the new one. */
    @Test
    public void rejectedImTokenIsReRegistered() {
        JsonObject bob = backend.createUser("id-bob", 6, "Bob", 1);
        // The token is set on the JSON and loaded into AppUserManager. Connecting with it must go
        // through api/rongyun/register, sending the user id as "param", and still end connected as
        // Bob.
        bob.getAsJsonObject("userInfo").addProperty("ryToken", "rc-expired");
        AppUserManager.Instance().setUserDetailInfo(AppUserManager.Instance().getUserDetailInfo(bob.toString()));
        ((App) app).connectRong("rc-expired", userId(bob));
        assertTrue(TestHost.waitFor(() -> userId(bob).equals(RongIMClient.getInstance().getCurrentUserId()), 5000));
        assertEquals(userId(bob), backend.lastCall("api/rongyun/register").param("param"));

        // Logs out so the next connect starts fresh. With no token it must register again, making
        // two register calls in all.
        RongIMClient.getInstance().logout();
        ((App) app).connectRong(null, userId(bob));
        assertTrue(TestHost.waitFor(() -> userId(bob).equals(RongIMClient.getInstance().getCurrentUserId()), 5000));
        assertEquals(2, Collections.frequency(backend.calledPaths(), "api/rongyun/register"));
    }

    /** J77: a report that can't be sent is queued once; queued reports are sent at a start that reaches the server, and leave the queue. */
    @Test
    public void queuedErrorReportsAreSentAtStart() {
        // Keeps the real domain for later and points the app at an unreachable address, so both
        // reports fail to send.
        String online = Tools.getDataParam("domainName", null);
        Tools.updateDataSp("domainName", "http://127.0.0.1:1/bloomer/");
        SendEmailUtils.sendEmail("crash", "java.lang.IllegalStateException at Main");
        SendEmailUtils.sendEmail("anr", "main thread blocked");
        // Each sendEmail starts one SendEmailService. Both fail, so the cache ends up holding two
        // reports.
        assertEquals(2, runStarted(SendEmailService.class).size());
        assertTrue(TestHost.waitFor(() -> new EmailHelper().queryAllEmailCache().size() == 2, 5000));
        // A start that still can't reach the server runs both queued reports again. The cache
        // stays at two, so failures are not queued a second time.
        TestHost.start(LauncherActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(2, runStarted(SendEmailService.class).size());
        assertEquals(2, new EmailHelper().queryAllEmailCache().size());

        // With the domain restored, the next start sends both and empties the cache. The backend
        // sees exactly two send calls, each subject starting with "bloomer-".
        Tools.updateDataSp("domainName", online);
        TestHost.start(LauncherActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        List<Intent> sent = runStarted(SendEmailService.class);
        assertEquals(2, sent.size());
        assertTrue(TestHost.waitFor(() -> new EmailHelper().queryAllEmailCache().isEmpty(), 5000));
        assertEquals(2, Collections.frequency(backend.calledPaths(), "api/setting/email/send"));
        assertTrue(backend.lastCall("api/setting/email/send").param("subject").startsWith("bloomer-"));
    }

    /** J78: after a call of 5 min or more with an anchor the call screen starts the report; the anchor's follow-up arrives and the day is stamped, for anchors only. */
    @Test
    public void callFollowUpReportBringsTheAnchorsMessage() {
        JsonObject anchor = backend.createUser("id-lia", 6, "Lia", 2);
        // State 4 makes Lia an anchor; Kim, without it, shows the non-anchor path.
        anchor.getAsJsonObject("userInfo").addProperty("state", 4);
        JsonObject plain = backend.createUser("id-kim", 6, "Kim", 2);
        JsonObject bob = backend.createUser("id-bob", 6, "Bob", 1);
        startAppAs(bob);
        String stampKey = Tools.getCacheKey("callObjAnchorMsgHandle");

        // For a non-anchor the report is still sent, but the day stamp stays unset and no message
        // arrives.
        app.startService(new Intent(app, MsgGenerationService.class).putExtra("anchorUserId", userId(plain)));
        runStarted(MsgGenerationService.class);
        assertNotNull(backend.lastCall("api/auto_call/message/report/chat"));
        assertNull(Tools.getDataParam(stampKey, null));
        assertEquals(0, RongIMClient.getInstance().getTotalUnreadCount());

        // For the anchor the stamp becomes today's yyyyMMdd, and one unread message arrives in a
        // conversation with her.
        app.startService(new Intent(app, MsgGenerationService.class).putExtra("anchorUserId", userId(anchor)));
        runStarted(MsgGenerationService.class);
        assertTrue(TestHost.waitFor(() -> Tools.getDateStr("yyyyMMdd").equals(Tools.getDataParam(stampKey, null)), 5000));
        assertEquals(1, RongIMClient.getInstance().getTotalUnreadCount());
        assertEquals(userId(anchor), RongIMClient.getInstance().getConversationList().get(0).getTargetId());
    }

    /** J78 reporters with no in-code entry: an unanswered chat is reported after 60 s unless a reply comes; the match service sends its like. */
    @Test
    public void unansweredChatIsReportedAndMatchChoiceIsSent() {
        JsonObject lia = backend.createUser("id-lia", 6, "Lia", 2);
        JsonObject bob = TestHost.signedIn(backend, "Bob", 1);
        ((App) app).connectRong(bob.getAsJsonObject("userInfo").get("ryToken").getAsString(), userId(bob));
        // The countdown key is the anchor's id, an underscore, then the user's id.
        String pair = userId(lia) + "_" + userId(bob);
        UserMsgManager.Instance().addCountDown(pair);
        // Lia's message comes inside the 60 s window, so after 61 s of looper time no un_reply
        // report is made.
        LocalIMServer.send(userId(lia), Conversation.ConversationType.PRIVATE, userId(bob), TextMessage.obtain("Hi"));
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertFalse(backend.calledPaths().contains("api/auto_call/message/report/un_reply"));

        // A new countdown with no message in between; after 61 s the un_reply report must be sent.
        UserMsgManager.Instance().addCountDown(pair);
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(TestHost.waitFor(() -> backend.calledPaths().contains("api/auto_call/message/report/un_reply"), 5000));

        // MatchService must send do_like with Lia's id and a likeFlag of "true" taken from the
        // LikeChooseInfo.
        app.startService(new Intent(app, MatchService.class).putExtra("likeChooseInfo", new LikeChooseInfo(userId(lia), true)));
        runStarted(MatchService.class);
        assertTrue(TestHost.waitFor(() -> backend.lastCall("api/contacts/do_like") != null, 5000));
        assertEquals(userId(lia), backend.lastCall("api/contacts/do_like").param("userId"));
        assertEquals("true", backend.lastCall("api/contacts/do_like").param("likeFlag"));
    }

    // ---- helpers ----

    private Boolean foreground(JsonObject user) {
        // Returns the backend's foregroundFlag, or null when no state report has arrived yet;
        // callers must check for null before unboxing.
        JsonObject info = backend.user(userId(user)).getAsJsonObject("userInfo");
        return info.has("foregroundFlag") ? info.get("foregroundFlag").getAsBoolean() : null;
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Fires the content intent as a tap would, turning a canceled intent into a test failure. It
     * then idles the looper so whatever the tap starts gets recorded.
     */
    private static void tap(Notification notification) {
        try {
            notification.contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }

    private static void push(String key, String url) {
        // Every push built here has a notification part titled "Ann is calling", which the call
        // tests expect as the title. A null url leaves push_url out altogether.
        RemoteMessage.Builder message = new RemoteMessage.Builder("app").addData("push_key", key)
                .setNotification("Ann is calling", "Tap to answer", "Ann");
        if (url != null) {
            message.addData("push_url", url);
        }
        Robolectric.buildService(FirebaseMessagingService.class).create().get().onMessageReceived(message.build());
        ShadowLooper.idleMainLooper();
    }

    private Notification notification(int id) {
        return shadowOf(notifications()).getNotification(id);
    }

    /** The host moves the app's process behind other apps. */
    private void inBackground() {
        // Makes a cached process the only one listed for the app, so it counts as behind. Nothing
        // in this class undoes this within a test.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /** Runs the services the app started, of the given class, one after another as the host would (each works on its own thread). */
    static <T extends Service> List<Intent> runStarted(Class<T> type) {
        // Drains the whole started-service queue. Intents for other classes are thrown away, not
        // kept, so a later call can't see them. Each matching service gets its place in the run as
        // its start id, and it must stop itself within 5000 ms or the test fails. Returns the
        // intents it ran, in order.
        List<Intent> run = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                T service = Robolectric.buildService(type, intent).create().startCommand(0, run.size() + 1).get();
                assertTrue(TestHost.waitFor(() -> shadowOf(service).isStoppedBySelf(), 5000));
                run.add(intent);
            }
        }
        return run;
    }
}
