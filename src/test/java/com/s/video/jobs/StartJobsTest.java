/*
 * Runs each start and account job end to end under Robolectric, from the intent or tap that begins
 * it to the screen, server record or IM state it leaves. The tests use the same helpers as
 * SignInRulesTest: TestHost.prepare returns the BackendStandIn whose recorded calls, issued codes
 * and users are asserted on, TestHost.signedIn stores a session, and StartSteps drives taps,
 * typing, captcha slides and screen changes. Server-side results are read from the backend (user,
 * lastCall and param), app-side ones from AppUserManager.Instance() and RongIM.getInstance(). J2
 * first inspects the application object the test runner created, before prepare is called.
 */
package com.s.video.jobs;

import static com.s.video.jobs.StartSteps.click;
import static com.s.video.jobs.StartSteps.follow;
import static com.s.video.jobs.StartSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.s.video.bloomer.MainActivity;
import com.s.video.bloomer.R;
import com.s.video.bloomer.RegisterActivity;
import com.s.video.bloomer.SplashActivity;
import com.s.video.library.manager.AppUserManager;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;



import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.s.video.application.BloomerApp;
import com.s.video.bloomer.BuildConfig;
import com.s.video.bloomer.BusinessNetWebActivity;
import com.s.video.bloomer.DeleteAccountActivity;
import com.s.video.bloomer.LeadCommentActivity;
import com.s.video.bloomer.MeActivity;
import com.s.video.bloomer.SettingActivity;
import com.s.video.bloomer.UpdateLinkActivity;
import com.s.video.bloomer.VestLoginActivity;
import com.s.video.library.application.App;
import com.s.video.library.service.AppStateMonitorService;
import com.s.video.library.utils.Tools;
import com.s.video.library.rong.AppExtensionModule;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendStandIn;
import io.rong.imkit.RongIM;

/** One test a job of the start and account group (J1-J10, J66, J67), from where the app starts it to what it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /** J1: a second start with a stored session checks it with the backend and lands on the home screen. */
    @Test
    public void j1_launchWithStoredSessionReachesHome() {
        BackendStandIn backend = TestHost.prepare();
        JsonObject user = TestHost.signedIn(backend, "Ann", 2);
        // The launcher intent carries an "entrance" extra, and launch returns whatever activity
        // the start sequence ends on.
        MainActivity main = (MainActivity) StartSteps.launch(StartSteps.launcherIntent().putExtra("entrance", "icon"));
        // The stored session was checked against the server on the way home.
        assertTrue(backend.calledPaths().contains("api/person/center/whole"));
        // The launcher's extra is handed on to MainActivity's intent.
        assertEquals("icon", main.getIntent().getStringExtra("entrance"));
        // Idling runs the pending main-thread work, so a late finish would show before the next
        // check.
        ShadowLooper.idleMainLooper();
        assertFalse(main.isFinishing());
        // The IM kit is connected as the signed-in user.
        assertEquals(StartSteps.userId(user), RongIM.getInstance().getCurrentUserId());
    }

    /** J3: a guest taps the tourist button, is not known yet, picks a gender and lands on home as a new user. */
    @Test
    public void j3_guestSignsUpAndReachesHome() {
        BackendStandIn backend = TestHost.prepare();
        SplashActivity splash = (SplashActivity) StartSteps.launch();
        click(splash, R.id.activity_splash_tourists_login_bt);
        RegisterActivity register = follow(RegisterActivity.class, 10000);
        // The radio button tagged "2" picks gender 2, which is read back at the end.
        click(register.findViewById(R.id.fragment_register_param_rg).findViewWithTag("2"));
        click(register, R.id.activity_register_continue_view);
        DialogFragment confirm = (DialogFragment) StartSteps.<Fragment>fragment(register, R.id.activity_register_content_frame)
                .getChildFragmentManager().findFragmentByTag("confirmDialog");
        assertNotNull(confirm);
        click(confirm.getDialog().findViewById(R.id.dialog_gender_confirm_view));
        Intent home = TestHost.nextStarted(10000);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // firstFlag marks a first sign-in; J10 starts MainActivity with the same flag to get the
        // rating prompt.
        assertTrue(home.getBooleanExtra("firstFlag", false));
        // Register was called exactly once: recorded paths are counted, not just checked for
        // presence.
        assertEquals(1, backend.calledPaths().stream().filter("api/auth/register"::equals).count());
        assertEquals(2, AppUserManager.Instance().getUserGender());
    }

    /** J3: Google and Facebook sign-in go to their sign-in services; here nobody signs in, and the app says so. */
    @Test
    public void j3_googleAndFacebookSignInShowTheirErrors() {
        BackendStandIn backend = TestHost.prepare();
        SplashActivity splash = (SplashActivity) StartSteps.launch();
        StartSteps.forgetLastToast();
        click(splash, R.id.activity_splash_google_login_bt);
        // Tapping Google sign-in must start some activity within 2000 ms; its intent is kept for
        // the result below.
        Intent google = TestHost.nextStarted(2000);
        assertNotNull("Google sign-in not opened", google);
        // Handing back RESULT_CANCELED with no data is what the splash page gets when no account
        // is chosen.
        shadowOf(splash).receiveResult(google, Activity.RESULT_CANCELED, null);
        assertEquals(splash.getString(R.string.google_oauth_error), StartSteps.toast(2000));

        StartSteps.forgetLastToast();
        click(splash, R.id.activity_splash_fb_login_bt);
        // Facebook sign-in is judged only by its toast; no started intent is checked for it.
        assertEquals(splash.getString(R.string.facebook_oauth_error), StartSteps.toast(2000));
        assertFalse(splash.isFinishing());
        // Neither failed attempt reached the app's own login call.
        assertFalse(backend.calledPaths().contains("api/auth/login"));
    }

    /** J4: a known e-mail address passes the captcha, gets a code and signs in with it. */
    @Test
    public void j4_emailCodeSignsInKnownUser() {
        BackendStandIn backend = TestHost.prepare();
        // Identity type 4 is checked again after sign-in to show the e-mail account was the one
        // used.
        JsonObject user = backend.createUser("ann@mail.example", 4, "Ann", 1);
        SplashActivity splash = (SplashActivity) StartSteps.launch();
        click(splash, R.id.activity_splash_email_login_bt);
        RegisterActivity register = follow(RegisterActivity.class, 2000);
        type(register, R.id.fragment_register_email_et, "ann@mail.example");
        click(register, R.id.activity_register_continue_view);
        StartSteps.slide(StartSteps.captchaOf(StartSteps.fragment(register, R.id.activity_register_content_frame)), true);
        assertTrue(TestHost.waitFor(() -> register.findViewById(R.id.fragment_register_code_et) != null, 5000));
        // The code is read back from the server as issued for this address.
        String code = backend.lastCode("ann@mail.example");
        assertNotNull(code);
        type(register, R.id.fragment_register_code_et, code);
        click(register, R.id.activity_register_continue_view);
        assertEquals(MainActivity.class.getName(), StartSteps.nextStartedClass(5000));
        assertEquals(StartSteps.userId(user), AppUserManager.Instance().getUserId());
        assertEquals(4, AppUserManager.Instance().getUserDetailInfo().getUserInfo().getIdentityType());
    }

    /** J5: a new e-mail address goes on to gender and avatar; the cropped avatar is uploaded and the account made. */
    @Test
    public void j5_newEmailUserCompletesRegistrationWithAvatar() throws Exception {
        BackendStandIn backend = TestHost.prepare();
        // Write permission lets the avatar file be stored.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.2);
        here.setLongitude(16.37);
        here.setTime(System.currentTimeMillis());
        // A GPS fix is placed before launch so registration can send these coordinates; the last
        // assertions read them back.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        SplashActivity splash = (SplashActivity) StartSteps.launch();
        click(splash, R.id.activity_splash_email_login_bt);
        RegisterActivity register = follow(RegisterActivity.class, 2000);
        type(register, R.id.fragment_register_email_et, "bea@mail.example");
        click(register, R.id.activity_register_continue_view);
        StartSteps.slide(StartSteps.captchaOf(StartSteps.fragment(register, R.id.activity_register_content_frame)), true);
        assertTrue(TestHost.waitFor(() -> register.findViewById(R.id.fragment_register_code_et) != null, 5000));
        type(register, R.id.fragment_register_code_et, backend.lastCode("bea@mail.example"));
        click(register, R.id.activity_register_continue_view);
        // A new address has no account, so the correct code leads on to the gender page instead of
        // home.
        assertTrue(TestHost.waitFor(() -> register.findViewById(R.id.fragment_register_param_rg) != null, 5000));

        // The radio button tagged "1" picks gender 1.
        click(register.findViewById(R.id.fragment_register_param_rg).findViewWithTag("1"));
        click(register, R.id.activity_register_continue_view);
        DialogFragment confirm = (DialogFragment) StartSteps.<Fragment>fragment(register, R.id.activity_register_content_frame)
                .getChildFragmentManager().findFragmentByTag("confirmDialog");
        click(confirm.getDialog().findViewById(R.id.dialog_gender_confirm_view));
        assertTrue(TestHost.waitFor(() -> register.findViewById(R.id.fragment_register_avatar_view) != null, 5000));

        // The picked avatar is the one that gets uploaded on continue.
        StartSteps.pickAvatar(register);
        click(register, R.id.activity_register_continue_view);

        // Waiting for the register call first ensures the account exists before the home screen
        // and stored user are checked.
        assertTrue(TestHost.waitFor(() -> backend.lastCall("api/auth/register") != null, 5000));
        Intent home = TestHost.nextStarted(5000);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The created user is looked up on the server by the id the app stored.
        JsonObject made = backend.user(AppUserManager.Instance().getUserId()).getAsJsonObject("userInfo");
        assertEquals(1, made.get("gender").getAsInt());
        // An avatar value starting with http shows an uploaded image address was sent, not a local
        // file path.
        assertTrue(made.get("avatar").getAsString().startsWith("http"));
        assertEquals("Google", backend.lastCall("api/auth/register").param("shopName"));
        // Coordinates are compared within 1e-6, so only floating-point noise is allowed.
        assertEquals(48.2, made.get("latitude").getAsDouble(), 1e-6);
        assertEquals(16.37, made.get("longitude").getAsDouble(), 1e-6);
    }

    /** J2: the process start sets up the IM kit (with the app's own extension module and quick phrases) and the foreground report. */
    @Test
    public void j2_bootstrapSetsUpImAndForegroundReport() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BloomerApp);
        // The runner's application object is also the one stored in App.mContext.
        assertSame(app, App.mContext);
        List<String> common = Arrays.asList(app.getResources().getStringArray(R.array.array_common_phrases));
        // Every phrase in the app's array was added to the IM kit's quick phrases.
        assertTrue(RongExtensionManager.getInstance().getPhraseList().containsAll(common));
        List<Class<?>> modules = new ArrayList<>();
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            modules.add(module.getClass());
        }
        assertTrue(modules.contains(AppExtensionModule.class));
        // The app's own module replaces the kit's default one instead of sitting beside it.
        assertFalse(modules.contains(DefaultExtensionModule.class));

        BackendStandIn backend = TestHost.prepare();
        JsonObject user = TestHost.signedIn(backend, "Cai", 2);
        ((App) app).connectRong(user.getAsJsonObject("userInfo").get("ryToken").getAsString(), StartSteps.userId(user));
        assertEquals(StartSteps.userId(user), RongIM.getInstance().getCurrentUserId());
        // Starting an activity brings the app to the foreground, which is what sends the report.
        Robolectric.buildActivity(SettingActivity.class).setup();
        Intent report;
        do {
            // Started services are taken one by one; a null ends the test with "no foreground
            // report" instead of looping on.
            report = shadowOf(app).getNextStartedService();
            assertNotNull("no foreground report", report);
        } while (report.getComponent() == null || !AppStateMonitorService.class.getName().equals(report.getComponent().getClassName()));
        // The report says the app is in the foreground.
        assertTrue(report.getBooleanExtra("foregroundFlag", false));
    }

    /** J6: the hidden staff entry on the splash page signs in to an account by its user id. */
    @Test
    public void j6_staffLoginByUserId() {
        BackendStandIn backend = TestHost.prepare();
        JsonObject user = backend.createUser("dee@mail.example", 4, "Dee", 1);
        SplashActivity splash = (SplashActivity) StartSteps.launch();
        View hidden = splash.findViewById(R.id.activity_splash_vest_login_view);
        // The staff entry is GONE, so a user never sees it; the test clicks it directly.
        assertEquals(View.GONE, hidden.getVisibility());
        click(hidden);
        VestLoginActivity vest = follow(VestLoginActivity.class, 2000);
        // The staff page signs in with the user id alone, no code or password.
        type(vest, R.id.activity_vest_login_id_et, StartSteps.userId(user));
        click(vest, R.id.activity_vest_login_view);
        assertEquals(MainActivity.class.getName(), StartSteps.nextStartedClass(5000));
        assertEquals(StartSteps.userId(user), AppUserManager.Instance().getUserId());
        // The staff page closes once home opens.
        assertTrue(vest.isFinishing());
    }

    /** J7: a long press on the sign-in page opens the developer page, which points the app at another server that the next start uses. */
    @Test
    public void j7_switchServerIsUsedByTheNextStart() {
        BackendStandIn backend = TestHost.prepare();
        // The domain is first pointed at an address with no server, so only the saved address can
        // make the later start reach home.
        Tools.updateDataSp("domainName", "http://127.0.0.1:9/bloomer/");
        SplashActivity splash = (SplashActivity) StartSteps.launch();
        // The long press has to be handled, or performLongClick returns false.
        assertTrue(splash.findViewById(R.id.activity_splash_video_view).performLongClick());
        UpdateLinkActivity page = follow(UpdateLinkActivity.class, 2000);
        String root = backend.baseUrl().substring(0, backend.baseUrl().length() - "/bloomer/".length());
        type(page, R.id.activity_update_link_url_et, root);
        click(page, R.id.activity_update_link_save_bt);
        assertTrue(page.isFinishing());
        // The stored domain equals the full base URL, so the page is expected to add "/bloomer/"
        // back to the typed root.
        assertEquals(backend.baseUrl(), Tools.getDataParam("domainName"));
        TestHost.signedIn(backend, "Eve", 1);
        // A new session and launch now reach home, so the next start uses the saved server.
        assertEquals(MainActivity.class, StartSteps.launch().getClass());
    }

    /** J8: a session the server ends while the app is in use: the next request sends the app back to sign-in and signs out everywhere. */
    @Test
    public void j8_endedSessionForcesLogout() {
        BackendStandIn backend = TestHost.prepare();
        JsonObject user = TestHost.signedIn(backend, "Fay", 1);
        assertEquals(MainActivity.class, StartSteps.launch().getClass());
        assertEquals(StartSteps.userId(user), RongIM.getInstance().getCurrentUserId());
        SettingActivity settings = TestHost.start(SettingActivity.class, new Intent());
        // The server ends the session while SettingActivity is already open.
        backend.endSession(StartSteps.userId(user));
        // This tap makes a request carrying the ended session.
        click(settings, R.id.activity_setting_delete_account_view);
        assertEquals(SplashActivity.class.getName(), StartSteps.nextStartedClass(5000));
        assertNull(AppUserManager.Instance().getUserDetailInfo());
        // The IM kit is disconnected along with the stored user.
        assertNull(RongIM.getInstance().getCurrentUserId());
        // The user still exists on the server, so the tap caused a sign-out, not a deletion.
        assertNotNull(backend.user(StartSteps.userId(user)));
    }

    /** J9: a newer release on the server makes the home screen offer the update; its button opens the shop. */
    @Test
    public void j9_newerReleaseShowsUpdatePrompt() {
        BackendStandIn backend = TestHost.prepare();
        TestHost.signedIn(backend, "Gus", 2);
        // A version code one above the build's own makes the release newer; with false as the
        // second argument the prompt is expected to be closable and cancelable.
        backend.publishRelease(BuildConfig.VERSION_CODE + 1, false, "market://details?id=com.s.video.bloomer", "Faster calls");
        MainActivity main = (MainActivity) StartSteps.launch();
        assertTrue(TestHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("upgradeVersionDialog") != null, 5000));
        DialogFragment prompt = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("upgradeVersionDialog");
        // Idling lets the dialog fill its views before the text is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Faster calls", ((TextView) prompt.getDialog().findViewById(R.id.dialog_upgrade_version_content_tv)).getText().toString());
        assertEquals(View.VISIBLE, prompt.getDialog().findViewById(R.id.dialog_upgrade_version_close_view).getVisibility());
        assertTrue(prompt.isCancelable());
        click(prompt.getDialog().findViewById(R.id.dialog_upgrade_version_confirm_view));
        Intent shop = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        // The confirm button opens the release's URL, exactly as published.
        assertEquals("market://details?id=com.s.video.bloomer", shop.getDataString());
    }

    /** J10: a minute after the first sign-in the app asks for a store rating and opens the store page. */
    @Test
    public void j10_ratingPromptAfterFirstLoginOpensStore() {
        BackendStandIn backend = TestHost.prepare();
        TestHost.signedIn(backend, "Hal", 2);
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.s.video.bloomer"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store.example";
        store.activityInfo.name = "store.example.Details";
        // The market intent is made to resolve to an activity here, since no store app is
        // installed under the test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(market, store);
        // firstFlag set to true is the first-sign-in case the rating prompt waits for.
        Intent first = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("firstFlag", true);
        TestHost.start(MainActivity.class, first);
        // At 50 seconds the prompt must not have opened yet.
        ShadowLooper.idleMainLooper(50, TimeUnit.SECONDS);
        Intent early;
        // Every activity started so far is drained and none may be the rating prompt; draining
        // also clears the queue before the next wait.
        while ((early = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertNotEquals(LeadCommentActivity.class.getName(), early.getComponent().getClassName());
        }
        // Ten more seconds bring the clock to 60 seconds, past the one-minute mark.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        LeadCommentActivity prompt = follow(LeadCommentActivity.class, 1000);
        click(prompt, R.id.activity_lead_comment_go_bt1);
        Intent opened = shadowOf(prompt).getNextStartedActivity();
        // The button opens the same market address that was registered above.
        assertEquals(market.getData(), opened.getData());
        assertTrue(prompt.isFinishing());
    }

    /** J66: Me, then Settings: the version and the privacy page, opened as a web page with the session's token. */
    @Test
    public void j66_settingsShowVersionAndLegalPages() {
        BackendStandIn backend = TestHost.prepare();
        JsonObject user = TestHost.signedIn(backend, "Ida", 2);
        MeActivity me = TestHost.start(MeActivity.class, new Intent());
        click(me, R.id.activity_me_setting_view);
        SettingActivity settings = follow(SettingActivity.class, 2000);
        // The version row shows the expected release name, not the version code.
        assertEquals("4.7.2", ((TextView) settings.findViewById(R.id.activity_setting_version_tv)).getText().toString());
        click(settings, R.id.activity_setting_privacy_policy_view);
        Activity web = StartSteps.openView(TestHost.nextStarted(1000));
        assertEquals(BusinessNetWebActivity.class, web.getClass());
        String page = shadowOf((WebView) web.findViewById(R.id.activity_web_view)).getLastLoadedUrl();
        // The privacy page is loaded with a query added to its address.
        assertTrue(page, page.startsWith("http://site.example/privacy.html?"));
        // The token in that query is the signed-in session's token.
        assertEquals(user.get("token").getAsString(), Uri.parse(page).getQueryParameter("token"));
        assertEquals(((TextView) settings.findViewById(R.id.activity_setting_privacy_policy_view)).getText().toString(),
                ((TextView) web.findViewById(R.id.header_layout_content_tv)).getText().toString());
    }

    /** J67: logging out from Settings returns to sign-in; deleting the account with a reason removes it on the server. */
    @Test
    public void j67_logoutAndDeleteAccount() {
        BackendStandIn backend = TestHost.prepare();
        TestHost.signedIn(backend, "Jo", 1);
        SettingActivity settings = TestHost.start(SettingActivity.class, new Intent());
        click(settings, R.id.activity_setting_sign_out_view);
        // The positive button confirms the sign-out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(SplashActivity.class.getName(), StartSteps.nextStartedClass(2000));
        assertNull(AppUserManager.Instance().getUserDetailInfo());

        // A second user is signed in to test deletion after the sign-out.
        JsonObject user = TestHost.signedIn(backend, "Kim", 2);
        settings = TestHost.start(SettingActivity.class, new Intent());
        click(settings, R.id.activity_setting_delete_account_view);
        DeleteAccountActivity delete = follow(DeleteAccountActivity.class, 5000);
        ViewGroup reasons = delete.findViewById(R.id.activity_delete_account_content_view);
        // The delete page lists four reasons.
        assertEquals(4, reasons.getChildCount());
        // The second reason, child index 1, is chosen.
        click(reasons.getChildAt(1));
        click(delete, R.id.activity_delete_account_submit_view);
        // The dialog's negative button is expected to carry out the deletion, as the server check
        // below shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(SplashActivity.class.getName(), StartSteps.nextStartedClass(5000));
        // The account is gone from the server.
        assertNull(backend.user(StartSteps.userId(user)));
        // Reason index 1 is sent as 2, so the server gets reasons numbered from 1.
        assertEquals("[2]", backend.lastCall("api/setting/cancellation_account").param("contentList"));
        assertNull(AppUserManager.Instance().getUserDetailInfo());
    }
}
