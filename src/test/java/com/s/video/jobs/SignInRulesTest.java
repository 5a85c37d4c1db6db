/*
 * Checks the edge rules of app start and sign-in under Robolectric: the launcher's delay, relaunch
 * and location prompts, the session check, and the input checks on the e-mail, code, gender,
 * phone, staff-login and server pages. Every test begins with TestHost.prepare(), which returns
 * the BackendStandIn later asked for recorded calls, issued codes and created users. StartSteps
 * drives the screens (click, type, slide, follow) and reads back the next started activity or the
 * last toast. forgetLastToast is called before each action whose toast is checked, so an older
 * toast cannot pass the assertion.
 */
package com.s.video.jobs;

import static com.s.video.jobs.StartSteps.click;
import static com.s.video.jobs.StartSteps.follow;
import static com.s.video.jobs.StartSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.hbb20.CountryCodePicker;
import com.s.video.bloomer.BusinessNetWebActivity;
import com.s.video.bloomer.LauncherActivity;
import com.s.video.bloomer.MainActivity;
import com.s.video.bloomer.R;
import com.s.video.bloomer.RegisterActivity;
import com.s.video.bloomer.SplashActivity;
import com.s.video.bloomer.UpdateLinkActivity;
import com.s.video.bloomer.VestLoginActivity;
import com.s.video.library.entity.DistBasicInfo;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.utils.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.BackendStandIn;

/** The rules, gates and mistakes the start and sign-in jobs (J1, J3-J7) rest on. */
@RunWith(RobolectricTestRunner.class)
public class SignInRulesTest {

    /** Without a session the launcher stays three seconds, then opens sign-in. */
    @Test
    public void launcherStaysThreeSecondsThenOpensSignIn() {
        // No signedIn call here, so no session is stored and the launcher is expected to end on
        // SplashActivity.
        TestHost.prepare();
        TestHost.start(LauncherActivity.class, StartSteps.launcherIntent());
        // 2500 ms is short of the three-second stay, so nothing may have started yet.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The extra 1000 ms brings the idled time to 3500 ms, past the three seconds, so the
        // sign-in start must now be queued.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // With 0 passed, the start has to be there already from the idled 3500 ms.
        assertEquals(SplashActivity.class.getName(), StartSteps.nextStartedClass(0));
    }

    /** The launcher icon tapped while the app already runs does not start the app over: that launcher just closes. */
    @Test
    public void relaunchWhileRunningDoesNotStartOver() {
        BackendStandIn backend = TestHost.prepare();
        // A signed-in, running app is the case a relaunch has to leave alone.
        TestHost.signedIn(backend, "Wes", 1);
        ActivityController<LauncherActivity> again = Robolectric.buildActivity(LauncherActivity.class, StartSteps.launcherIntent());
        // Marking this launcher as not the task root, before setup runs onCreate, is what makes it
        // a relaunch on top of an existing task.
        shadowOf(again.get()).setIsTaskRoot(false);
        again.setup();
        // The launcher is finishing as soon as setup returns, before any delay could run.
        assertTrue(again.get().isFinishing());
        // Five seconds is well past the three-second stay, so a delayed start would have been
        // queued by now.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // No session check was made, which shows the start sequence did not run again.
        assertNull(backend.lastCall("api/person/center/whole"));
    }

    /** With location off the launcher asks to turn it on; declining does not block the start. */
    @Test
    public void locationOffIsAskedForAndDecliningGoesOn() {
        TestHost.prepare();
        // Location is switched off before the launcher starts, so the check at start sees it off.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        TestHost.start(LauncherActivity.class, StartSteps.launcherIntent());
        AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(gps);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.location_open_gps_tips),
                shadowOf(gps).getMessage().toString());
        // The negative button declines; the next assertion waits up to 5000 ms for the sign-in
        // page, showing the start goes on.
        gps.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(SplashActivity.class.getName(), StartSteps.nextStartedClass(5000));
    }

    /** A stored session that cannot be checked (server unreachable) leads to sign-in, not home. */
    @Test
    public void uncheckableSessionOpensSignIn() {
        BackendStandIn backend = TestHost.prepare();
        TestHost.signedIn(backend, "Lee", 1);
        // The session stays stored, but the domain now points at an address where the check cannot
        // reach a server, so launch must return the sign-in page.
        Tools.updateDataSp("domainName", "http://127.0.0.1:9/bloomer/");
        assertEquals(SplashActivity.class, StartSteps.launch().getClass());
    }

    /** A guest already known on this device goes straight home, without registering again. */
    @Test
    public void knownGuestGoesStraightHome() {
        BackendStandIn backend = TestHost.prepare();
        SplashActivity splash = (SplashActivity) StartSteps.launch();
        // On the first tap no guest exists for this device, so registration opens.
        click(splash, R.id.activity_splash_tourists_login_bt);
        // Backing out of registration returns to the splash page, leaving the guest login call
        // recorded.
        follow(RegisterActivity.class, 5000).onBackPressed();
        // The device identity the app sent with its login is the key the guest must be created
        // under.
        String deviceId = backend.lastCall("api/auth/login").param("identity");
        assertNotNull(deviceId);
        // Identity type 6 is the guest type that the assertion further down reads back.
        JsonObject guest = backend.createUser(deviceId, 6, "Guest", 2);
        // The second tap now finds the guest on the server.
        click(splash, R.id.activity_splash_tourists_login_bt);
        assertEquals(MainActivity.class.getName(), StartSteps.nextStartedClass(5000));
        assertEquals(StartSteps.userId(guest), AppUserManager.Instance().getUserId());
        assertEquals(6, AppUserManager.Instance().getUserDetailInfo().getUserInfo().getIdentityType());
        // Neither tap caused a registration call.
        assertFalse(backend.calledPaths().contains("api/auth/register"));
    }

    /** The e-mail page checks the address before the captcha: empty, then malformed. */
    @Test
    public void emailPageRejectsEmptyAndMalformedAddress() {
        TestHost.prepare();
        RegisterActivity register = emailPage();
        StartSteps.forgetLastToast();
        // Continue with the address field still empty.
        click(register, R.id.activity_register_continue_view);
        assertEquals(register.getString(R.string.lab_register_email_empty), StartSteps.toast(1000));
        // An address with no dot after the @ is the malformed case.
        type(register, R.id.fragment_register_email_et, "ann@mail");
        StartSteps.forgetLastToast();
        click(register, R.id.activity_register_continue_view);
        assertEquals(register.getString(R.string.lab_email_format_error), StartSteps.toast(1000));
        Fragment page = StartSteps.fragment(register, R.id.activity_register_content_frame);
        // The captcha is a child of the e-mail page; its absence shows that neither bad address
        // got past the check.
        assertNull(page.getChildFragmentManager().findFragmentByTag("captchaDialog"));
    }

    /** No code is sent until the captcha is passed: a slide that misses the gap keeps the dialog up. */
    @Test
    public void codeIsSentOnlyAfterThePassedCaptcha() {
        BackendStandIn backend = TestHost.prepare();
        RegisterActivity register = emailPage();
        type(register, R.id.fragment_register_email_et, "max@mail.example");
        click(register, R.id.activity_register_continue_view);
        DialogFragment captcha = StartSteps.captchaOf(StartSteps.fragment(register, R.id.activity_register_content_frame));
        // A slide that misses the gap.
        StartSteps.slide(captcha, false);
        // Idling runs whatever the miss triggers before the dialog's state is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(captcha.getDialog().isShowing());
        // No code request was sent after the failed slide.
        assertNull(backend.lastCall("api/auth/code-send-validate"));
        // A slide that hits the gap; only then may the code page appear.
        StartSteps.slide(captcha, true);
        assertTrue(TestHost.waitFor(() -> register.findViewById(R.id.fragment_register_code_et) != null, 5000));
        // The code was requested for the typed address.
        assertEquals("max@mail.example", backend.lastCall("api/auth/code-send-validate").param("subject"));
    }

    /** The code page checks the code's length, and a code the server did not send keeps the user there. */
    @Test
    public void codePageRejectsShortAndWrongCode() {
        BackendStandIn backend = TestHost.prepare();
        // The address exists with identity type 4, so a correct code would sign in; this test only
        // sends wrong ones.
        backend.createUser("ned@mail.example", 4, "Ned", 2);
        RegisterActivity register = emailPage();
        type(register, R.id.fragment_register_email_et, "ned@mail.example");
        click(register, R.id.activity_register_continue_view);
        StartSteps.slide(StartSteps.captchaOf(StartSteps.fragment(register, R.id.activity_register_content_frame)), true);
        assertTrue(TestHost.waitFor(() -> register.findViewById(R.id.fragment_register_code_et) != null, 5000));
        // Three digits fail the app's length check before any request is made.
        type(register, R.id.fragment_register_code_et, "123");
        StartSteps.forgetLastToast();
        click(register, R.id.activity_register_continue_view);
        assertEquals(register.getString(R.string.lab_code_format_error), StartSteps.toast(1000));
        assertNull(backend.lastCall("api/auth/login"));

        // The code the server issued is read back so the test can be sure to type a different one.
        String right = backend.lastCode("ned@mail.example");
        // Of the two fixed six-digit choices, the one unequal to the issued code is typed, so it
        // is always wrong.
        type(register, R.id.fragment_register_code_et, right.equals("000000") ? "111111" : "000000");
        StartSteps.forgetLastToast();
        click(register, R.id.activity_register_continue_view);
        // The server's refusal text is shown as a toast; up to 5000 ms are allowed for the round
        // trip.
        assertEquals("The verification code is wrong", StartSteps.toast(5000));
        assertNotNull(register.findViewById(R.id.fragment_register_code_et));
        // No user detail stored means the wrong code did not sign anyone in.
        assertNull(AppUserManager.Instance().getUserDetailInfo());
    }

    /** The gender page does not go on, nor ask for confirmation, without a chosen gender. */
    @Test
    public void genderPageNeedsAGender() {
        TestHost.prepare();
        SplashActivity splash = (SplashActivity) StartSteps.launch();
        click(splash, R.id.activity_splash_tourists_login_bt);
        RegisterActivity register = follow(RegisterActivity.class, 5000);
        StartSteps.forgetLastToast();
        // Continue with no gender chosen.
        click(register, R.id.activity_register_continue_view);
        assertEquals(register.getString(R.string.please_choose_gender), StartSteps.toast(1000));
        Fragment page = StartSteps.fragment(register, R.id.activity_register_content_frame);
        // Without a gender the confirmation dialog is never added.
        assertNull(page.getChildFragmentManager().findFragmentByTag("confirmDialog"));
    }

    /** SMS: a known phone number passes the captcha, gets a code by SMS and signs in; a wrong number is refused first. */
    @Test
    @Config(qualifiers = "en-rUS")
    public void smsCodeSignsInKnownNumber() throws Exception {
        BackendStandIn backend = TestHost.prepare();
        // The stored number is the US country code 1 followed by the ten digits typed below, so
        // the code is issued and read under that combined number.
        JsonObject user = backend.createUser("12025550143", 5, "Ora", 1);
        SplashActivity splash = (SplashActivity) StartSteps.launch();
        // With the en-rUS qualifier the device country is US, and the phone button is shown.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.activity_splash_phone_login_bt).getVisibility());
        click(splash, R.id.activity_splash_phone_login_bt);
        RegisterActivity register = follow(RegisterActivity.class, 2000);
        ((CountryCodePicker) register.findViewById(R.id.activity_register_country_view)).setCountryForNameCode("US");
        // Six digits are too short for a US number and fail the format check.
        type(register, R.id.fragment_register_phone_et, "202555");
        StartSteps.forgetLastToast();
        click(register, R.id.activity_register_continue_view);
        assertEquals(register.getString(R.string.lab_phone_format_error), StartSteps.toast(1000));

        type(register, R.id.fragment_register_phone_et, "2025550143");
        click(register, R.id.activity_register_continue_view);
        // The full ten-digit number gets past the format check and opens the captcha, which is
        // passed.
        StartSteps.slide(StartSteps.captchaOf(StartSteps.fragment(register, R.id.activity_register_content_frame)), true);
        assertTrue(TestHost.waitFor(() -> register.findViewById(R.id.fragment_register_code_et) != null, 5000));
        type(register, R.id.fragment_register_code_et, backend.lastCode("12025550143"));
        click(register, R.id.activity_register_continue_view);
        // The code issued for 12025550143 signs in the known user and opens home.
        assertEquals(MainActivity.class.getName(), StartSteps.nextStartedClass(5000));
        assertEquals(StartSteps.userId(user), AppUserManager.Instance().getUserId());
    }

    /** The phone button shows only for the listed device countries. */
    @Test
    @Config(qualifiers = "en-rIN")
    public void phoneSignInHiddenOutsideTheListedCountries() {
        TestHost.prepare();
        SplashActivity splash = (SplashActivity) StartSteps.launch();
        // With en-rIN the device country is India, and the phone button is removed from the
        // layout.
        assertEquals(View.GONE, splash.findViewById(R.id.activity_splash_phone_login_bt).getVisibility());
    }

    /** Staff login with an id the server does not know shows the server's message and stays. */
    @Test
    public void staffLoginWithUnknownIdStays() {
        TestHost.prepare();
        // The staff page is started directly with an empty intent instead of through the splash
        // page.
        VestLoginActivity vest = TestHost.start(VestLoginActivity.class, new Intent());
        // No user with id 999 was created on this backend.
        type(vest, R.id.activity_vest_login_id_et, "999");
        StartSteps.forgetLastToast();
        click(vest, R.id.activity_vest_login_view);
        // The toast carries the server's own message text.
        assertEquals("no such user", StartSteps.toast(5000));
        assertFalse(vest.isFinishing());
        assertNull(AppUserManager.Instance().getUserDetailInfo());
    }

    /** The server page refuses an empty address and keeps the current server. */
    @Test
    public void serverPageRefusesEmptyAddress() {
        BackendStandIn backend = TestHost.prepare();
        UpdateLinkActivity page = TestHost.start(UpdateLinkActivity.class, new Intent());
        StartSteps.forgetLastToast();
        // Save is pressed with the address field left empty.
        click(page, R.id.activity_update_link_save_bt);
        // Only that some toast appears is checked, not its text.
        assertNotNull(StartSteps.toast(1000));
        assertFalse(page.isFinishing());
        // The stored domain is still the backend's base URL that prepare left in place.
        assertEquals(backend.baseUrl(), Tools.getDataParam("domainName"));
    }

    /**
     * Launches to the splash page and taps e-mail sign-in, returning the registration page if it
     * opens within 2000 ms; prepare must already have run.
     */
    private static RegisterActivity emailPage() {
        SplashActivity splash = (SplashActivity) StartSteps.launch();
        click(splash, R.id.activity_splash_email_login_bt);
        return follow(RegisterActivity.class, 2000);
    }

    /** The splash page's agreement text links its two terms to the terms and privacy pages. */
    @Test
    public void agreementLinksOpenTermsAndPrivacy() {
        TestHost.prepare();
        SplashActivity splash = (SplashActivity) StartSteps.launch();
        TextView agreement = splash.findViewById(R.id.activity_splash_user_agreement_tv);
        Spanned text = (Spanned) agreement.getText();
        // The two clickable spans are expected in text order, terms first, matching the arrays
        // below.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] pages = {"http://app-site.example/terms.html", "http://app-site.example/privacy.html"};
        String[] titles = {"Terms of Service", "Privacy Policy"};
        for (int i = 0; i < 2; i++) {
            // Each span covers exactly its title, and that title is also expected in the web
            // page's header.
            assertEquals(titles[i], text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString());
            links[i].onClick(agreement);
            // openView turns the started intent into a running activity so its WebView and header
            // can be read.
            Activity web = StartSteps.openView(TestHost.nextStarted(1000));
            assertEquals(BusinessNetWebActivity.class, web.getClass());
            String url = shadowOf((WebView) web.findViewById(R.id.activity_web_view)).getLastLoadedUrl();
            // The loaded URL is the page address followed by a query, so the app always adds
            // parameters to it.
            assertTrue(url, url.startsWith(pages[i] + "?"));
            assertEquals(titles[i], ((TextView) web.findViewById(R.id.header_layout_content_tv)).getText().toString());
        }
    }

    /** A new Google account on the avatar page: an avatar that cannot be uploaded keeps the page, and nothing is registered. */
    @Test
    public void avatarThatCannotBeUploadedStops() throws Exception {
        BackendStandIn backend = TestHost.prepare();
        // Write permission is granted so picking an avatar can store its file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)
                .putExtra("basicInfo", new DistBasicInfo(3, "google-uid", "Val"));
        RegisterActivity register = TestHost.start(RegisterActivity.class, start);
        // The radio button tagged "2" picks that gender.
        click(register.findViewById(R.id.fragment_register_param_rg).findViewWithTag("2"));
        click(register, R.id.activity_register_continue_view);
        DialogFragment confirm = (DialogFragment) StartSteps.<Fragment>fragment(register, R.id.activity_register_content_frame)
                .getChildFragmentManager().findFragmentByTag("confirmDialog");
        // Confirming the gender opens the avatar page.
        click(confirm.getDialog().findViewById(R.id.dialog_gender_confirm_view));
        assertTrue(TestHost.waitFor(() -> register.findViewById(R.id.fragment_register_avatar_view) != null, 5000));
        // pickAvatar returns the avatar file; deleting it leaves nothing to upload, and asserting
        // the delete shows the file was there.
        assertTrue(StartSteps.pickAvatar(register).delete());
        StartSteps.forgetLastToast();
        click(register, R.id.activity_register_continue_view);
        // The failed upload shows its toast within 2000 ms.
        assertEquals(register.getString(R.string.image_upload_failed), StartSteps.toast(2000));
        assertNotNull(register.findViewById(R.id.fragment_register_avatar_view));
        // Registration was never called, so the failed upload stopped the flow.
        assertNull(backend.lastCall("api/auth/register"));
    }
}
