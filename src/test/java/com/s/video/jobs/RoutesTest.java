/*
 * Checks that router paths and deep links, built the way the app builds them, reach the expected
 * activity and that each activity then starts from them. The one test signs a user in and creates
 * a second user, Leo, whose id and profile fill the extras and links. It then drives route,
 * destination and link. Both route and link pass the started intent to open, which builds the
 * activity with Robolectric. Each check adds a message to the shared failures list instead of
 * throwing, so a single assertion at the end reports every broken route at once.
 */
package com.s.video.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.s.video.bloomer.AccountLockActivity;
import com.s.video.bloomer.AnchorBackgroundDialog;
import com.s.video.bloomer.BusinessNetWebActivity;
import com.s.video.bloomer.FreeCallInviteActivity;
import com.s.video.bloomer.GiftPlayNewActivity;
import com.s.video.bloomer.GooglePayNewActivity;
import com.s.video.bloomer.LauncherActivity;
import com.s.video.bloomer.LeadCommentActivity;
import com.s.video.bloomer.LikedMeActivity;
import com.s.video.bloomer.MainActivity;
import com.s.video.bloomer.PartyDetailActivity;
import com.s.video.bloomer.PartyHomeActivity;
import com.s.video.bloomer.PushVideoCallActivity;
import com.s.video.bloomer.RechargePushActivity;
import com.s.video.bloomer.RemoteInvitationActivity;
import com.s.video.bloomer.SVipAnniversaryActivity1;
import com.s.video.bloomer.SplashActivity;
import com.s.video.bloomer.StartVideoCallActivity;
import com.s.video.bloomer.UserDetailActivity;
import com.s.video.library.activity.NativeResourceCheckActivity;
import com.s.video.library.application.App;
import com.s.video.library.entity.PartyInfo;
import com.s.video.library.entity.WebInfo;
import com.s.video.library.manager.AppUserManager;
import com.s.video.rong.ConversationActivity;
import com.s.video.utils.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import backend.BackendStandIn;
import io.rong.imlib.model.Conversation;

/**
 * Issue 14: each ARouter path the code builds opens its activity with the extras it carries, and
 * each deep link the code builds resolves through the manifest to the activity that reads it,
 * which then starts with it.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutesTest {
    /**
     * Messages from every check, kept for the whole run so the final assertion can list all of
     * them together instead of stopping at the first.
     */
    private final List<String> failures = new ArrayList<>();
    /**
     * The signed-in user's JSON, set at the start of the test and read again by open to put the
     * stored user back before each screen is built.
     */
    private JsonObject me;

    @Test
    public void routesAndDeepLinksOpenTheActivitiesThatReadThem() throws Exception {
        BackendStandIn backend = TestHost.prepare();
        me = TestHost.signedIn(backend, "Mia", 1);
        // Only the "userInfo" part is kept: its userId goes into most extras and links, and the
        // whole object becomes the RemoteInvitation link's userJson.
        JsonObject leo = backend.createUser("id-Leo", 6, "Leo", 2).getAsJsonObject("userInfo");
        String leoId = leo.get("userId").getAsString();
        // Pausing the choreographer stops frames from advancing the clock by themselves, so a
        // screen that keeps animating cannot keep the looper busy without end.
        ShadowChoreographer.setPaused(true);
        // Every media source reports a 30000 ms duration with no preparation delay, so players
        // created by the screens can prepare without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        // The file name matches the svgaName extra ("0a1b2c") that the gift route below passes,
        // and it sits under the cache's svga folder.
        File svga = new File(RuntimeEnvironment.getApplication().getCacheDir(), "svga/0a1b2c.svga");
        // FileOutputStream fails when the parent folder is missing, so the folder is created
        // first.
        svga.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(svga)) {
            out.write(new byte[]{1, 2, 3});
        }

        // ---- ARouter paths, with the extras their callers put ----
        route(ARouter.getInstance().build("/app/MainActivity").withBoolean("firstFlag", true), MainActivity.class,
                i -> i.getBooleanExtra("firstFlag", false));
        // The Bundle is merged through with(), which checks that extras arriving as a whole bundle
        // survive, not only those put one by one.
        Bundle forwarded = new Bundle();
        forwarded.putString("pushType", "chat");
        route(ARouter.getInstance().build("/app/MainActivity").with(forwarded), MainActivity.class,
                i -> "chat".equals(i.getStringExtra("pushType")));
        // The predicate accepts anything: only the target activity and a clean start are checked
        // for this path.
        route(ARouter.getInstance().build("/app/SplashActivity"), SplashActivity.class, i -> true);
        // Gson's default lenient reader accepts the unquoted keys and single quotes. The founder
        // is Leo's id.
        PartyInfo party = new Gson().fromJson("{partyId:'p1',roomId:1,name:'Party',founder:'" + leoId + "',tag:1}", PartyInfo.class);
        // The parcelable goes through the intent and back, and the predicate reads partyId "p1"
        // from the copy the activity received.
        route(ARouter.getInstance().build("/app/PartyDetailActivity").withParcelable("partyInfo", party), PartyDetailActivity.class,
                i -> "p1".equals(i.<PartyInfo>getParcelableExtra("partyInfo").getPartyId()));
        // The path name and the expected class differ, so this passes only when
        // "/app/GiftPlayActivity" is registered on GiftPlayNewActivity.
        route(ARouter.getInstance().build("/app/GiftPlayActivity").withString("svgaName", "0a1b2c"), GiftPlayNewActivity.class,
                i -> "0a1b2c".equals(i.getStringExtra("svgaName")));
        route(ARouter.getInstance().build("/app/AccountLockActivity"), AccountLockActivity.class, i -> true);
        route(ARouter.getInstance().build("/app/AnchorBackgroundDialog"), AnchorBackgroundDialog.class, i -> true);
        route(ARouter.getInstance().build("/app/LeadCommentActivity"), LeadCommentActivity.class, i -> true);
        route(ARouter.getInstance().build("/app/SVipAnniversaryActivity1").withString("entrance", "home"), SVipAnniversaryActivity1.class,
                i -> "home".equals(i.getStringExtra("entrance")));
        // The list is wrapped in an ArrayList because putStringArrayList takes that type. The
        // predicate expects exactly the one URI.
        Bundle photos = new Bundle();
        photos.putStringArrayList("resourceUris", new ArrayList<>(Collections.singletonList("http://media.test/a.jpg")));
        // A "/lib" path, expected to open NativeResourceCheckActivity even though the path names a
        // different class.
        route(ARouter.getInstance().build("/lib/NetWorkResourceCheckActivity").with(photos), NativeResourceCheckActivity.class,
                i -> i.getStringArrayListExtra("resourceUris").size() == 1);
        // paths the code resolves without navigating (RtmClientCallResult) or only names; the free
        // call screen reads a deep link's data, which a route does not carry (its link is below)
        destination("/app/MainActivity", MainActivity.class);
        destination("/app/LauncherActivity", LauncherActivity.class);
        destination("/app/FreeCallInviteActivity", FreeCallInviteActivity.class);

        // ---- deep links, by the app's own builders where they can be called ----
        Activity call = link(view(uri("VideoCall").appendQueryParameter("userId", leoId).appendQueryParameter("avatarUrl", "http://media.test/leo.jpg")
                .appendQueryParameter("nickName", "Leo").appendQueryParameter("callPath", "12").appendQueryParameter("userType", "0")
                .appendQueryParameter("isUseCallCard", "false").appendQueryParameter("vipState", "0").appendQueryParameter("gender", "2")
                .appendQueryParameter("countryName", "Spain").appendQueryParameter("age", "25")), StartVideoCallActivity.class);
        // A contains check, so a line such as "Leo, 25" also passes.
        shows(call, "activity_start_video_call_name_age_tv", "Leo");
        // The whole profile travels as the userJson query parameter, next to the caller id and
        // channel.
        Activity invite = link(view(uri("RemoteInvitation").appendQueryParameter("callerId", leoId)
                .appendQueryParameter("userJson", leo.toString()).appendQueryParameter("channelId", "channel-1")), RemoteInvitationActivity.class);
        shows(invite, "activity_remote_invitation_name_age_tv", "Leo");
        link(view(uri("UserDetail").appendQueryParameter("userId", leoId).appendQueryParameter("callPath", "12")
                .appendQueryParameter("entrance", "discover").appendQueryParameter("nickName", "Leo")), UserDetailActivity.class);
        // Here the app's own builder starts the link. link expects it to start an ACTION_VIEW
        // intent, which must then resolve to the web activity.
        link(() -> Tools.startTurntableWebView(new WebInfo("Lucky spin", backend.baseUrl() + "spin")), BusinessNetWebActivity.class);
        // Fully qualified because the imported Tools is com.s.video.utils.Tools, not the library's
        // Tools.
        link(() -> com.s.video.library.utils.Tools.startPlayVipActivity(0, Collections.singletonMap("entrance", "discover_local")),
                GooglePayNewActivity.class);
        Activity push = link(view(uri("PushCall").appendQueryParameter("userId", leoId).appendQueryParameter("avatarUrl", "http://media.test/leo.jpg")
                .appendQueryParameter("nickName", "Leo").appendQueryParameter("age", "25").appendQueryParameter("gender", "2")
                .appendQueryParameter("countryName", "Spain")), PushVideoCallActivity.class);
        shows(push, "activity_push_video_call_name_age_tv", "Leo");
        Activity free = link(view(uri("FreeFakeCall").appendQueryParameter("age", "22").appendQueryParameter("userId", leoId)
                .appendQueryParameter("callPath", "108").appendQueryParameter("avatarUrl", "http://media.test/leo.jpg")
                .appendQueryParameter("nickName", "Leo")), FreeCallInviteActivity.class);
        shows(free, "activity_free_call_invite_name_tv", "Leo");
        // A link with no query parameters: the screen must start from the path alone.
        link(view(uri("LikedMe")), LikedMeActivity.class);
        // no builder in the code: the form its reader parses
        link(view(uri("RechargePush").appendQueryParameter("userId", leoId).appendQueryParameter("gender", "2")
                .appendQueryParameter("nickName", "Leo").appendQueryParameter("avatarUrl", "http://media.test/leo.jpg")), RechargePushActivity.class);
        // This link's host is "party", not the process name, so it is built here instead of
        // through uri.
        link(view(Uri.parse("bloomer://party").buildUpon().appendPath("list").appendPath("params".toLowerCase(Locale.US))), PartyHomeActivity.class);
        // The chat link comes from the app's builder with a null last argument. The header then
        // must show the title "Leo".
        Activity chat = link(() -> Tools.startChatActivity(Conversation.ConversationType.PRIVATE, "Leo", leoId, null), ConversationActivity.class);
        shows(chat, "header_layout_content_tv", "Leo");

        // The message starts with the count, then lists one failure per line. It fails only when
        // some check recorded a problem.
        assertTrue(failures.size() + " failures:\n" + String.join("\n", failures), failures.isEmpty());
    }

    /**
     * Navigates one postcard, takes the next started intent, then checks the target class and the
     * extras before building the activity with that same intent.
     */
    private void route(Postcard postcard, Class<? extends Activity> target, Predicate<Intent> extras) {
        // The path is read before navigation so every failure message can name it.
        String path = postcard.getPath();
        postcard.navigation();
        // The started intent may be null when nothing started; both cases are handled below.
        Intent started = TestHost.nextStarted(2000);
        // On a missing or wrong target, the check records what opened and returns, since the
        // extras of another screen prove nothing.
        if (started == null || !target.getName().equals(started.getComponent().getClassName())) {
            failures.add(path + " opened " + (started == null ? "nothing" : started.getComponent().getClassName()));
            return;
        }
        // Lost extras are recorded, but the screen is still opened so that a crash on start is
        // reported as well.
        if (!extras.test(started)) {
            failures.add(path + " lost its extras: " + started.getExtras());
        }
        open(path, target, started);
    }

    /**
     * Checks only which class a path resolves to, without navigating, for paths the app resolves
     * or names but never opens.
     */
    private void destination(String path, Class<?> target) {
        Postcard postcard = ARouter.getInstance().build(path);
        // completion fills in the postcard's destination from the route table.
        LogisticsCenter.completion(postcard);
        // An identity comparison of Class objects: a path on a subclass or another class fails.
        if (postcard.getDestination() != target) {
            failures.add(path + " resolves to " + postcard.getDestination());
        }
    }

    /**
     * Runs the opener, takes the first ACTION_VIEW intent it started, resolves it through the
     * manifest's intent filters and builds the activity it resolves to. It returns null on any
     * failure.
     */
    private Activity link(Runnable opener, Class<? extends Activity> target) {
        opener.run();
        // the previous screen's late answers may open others (e.g. the coin store): take the link
        Intent started;
        // Non-VIEW intents are dropped. The loop ends on the first VIEW intent or when no intent
        // is returned.
        do {
            started = TestHost.nextStarted(2000);
        } while (started != null && !Intent.ACTION_VIEW.equals(started.getAction()));
        // Returning null makes a later shows call skip this screen, since the failure is already
        // recorded.
        if (started == null) {
            failures.add(target.getSimpleName() + ": the link opened nothing");
            return null;
        }
        // The intent is resolved with flags 0 against the manifest. A null result means no intent
        // filter accepts the URI.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(started, 0);
        if (info == null || !target.getName().equals(info.activityInfo.name)) {
            failures.add(target.getSimpleName() + ": " + started.getData() + " resolves to " + (info == null ? "nothing" : info.activityInfo.name));
            return null;
        }
        // The copy is made explicit with the resolved class, so Robolectric builds that activity
        // with the link's data and action. The URI text labels any failure.
        return open(started.getData().toString(), target, new Intent(started).setClassName(info.activityInfo.packageName, info.activityInfo.name));
    }

    /**
     * Builds the activity through setup and returns it. A screen that finishes at once is reported
     * but still returned; a crash is reported and gives null.
     */
    private Activity open(String what, Class<? extends Activity> target, Intent intent) {
        // a screen opened before may have signed out (the splash screen clears the stored user)
        AppUserManager.Instance().setUserDetailInfo(AppUserManager.Instance().getUserDetailInfo(me.toString()));
        // setup runs the activity through create, start, postCreate, resume and visible, so code
        // that looks up or fills views runs here.
        try {
            Activity activity = Robolectric.buildActivity(target, intent).setup().get();
            if (activity.isFinishing()) {
                failures.add(what + ": " + target.getSimpleName() + " finished at once");
            }
            // Drops the intents this screen started during setup from the application's queue of
            // started activities.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            return activity;
        } catch (Throwable e) {
            failures.add(what + ": " + target.getSimpleName() + " crashed: " + e);
            return null;
        }
    }

    /**
     * Checks that a TextView found by resource name contains the text. It does nothing for a null
     * activity, whose failure is already recorded.
     */
    private void shows(Activity activity, String id, String text) {
        if (activity == null) {
            return;
        }
        // The id is looked up by name at run time in the activity's own package.
        TextView view = activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
        if (view == null || !view.getText().toString().contains(text)) {
            failures.add(activity.getClass().getSimpleName() + " does not show " + text + " in " + id);
        }
    }

    private static Uri.Builder uri(String path) {
        return Uri.parse("bloomer://" + App.mContext.getApplicationInfo().processName).buildUpon()
                .appendPath(path).appendPath("params".toLowerCase(Locale.US));
    }

    /**
     * The URI is built and the intent started only when the Runnable runs, so link can treat
     * builder links and app-started links alike.
     */
    private static Runnable view(Uri.Builder uri) {
        return () -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
            // NEW_TASK is required because the intent is started from the application context, not
            // from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.mContext.startActivity(intent);
        };
    }
}
