package com.s.video.jobs;

import static com.s.video.jobs.StartSteps.click;
import static com.s.video.jobs.StartSteps.follow;
import static com.s.video.jobs.StartSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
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
        MainActivity main = (MainActivity) StartSteps.launch();
        assertTrue(backend.calledPaths().contains("api/person/center/whole"));
        ShadowLooper.idleMainLooper();
        assertFalse(main.isFinishing());
        assertEquals(StartSteps.userId(user), RongIM.getInstance().getCurrentUserId());
    }

    /** J3: a guest taps the tourist button, is not known yet, picks a gender and lands on home as a new user. */
    @Test
    public void j3_guestSignsUpAndReachesHome() {
        BackendStandIn backend = TestHost.prepare();
        SplashActivity splash = (SplashActivity) StartSteps.launch();
        click(splash, R.id.activity_splash_tourists_login_bt);
        RegisterActivity register = follow(RegisterActivity.class, 10000);
        click(register.findViewById(R.id.fragment_register_param_rg).findViewWithTag("2"));
        click(register, R.id.activity_register_continue_view);
        DialogFragment confirm = (DialogFragment) StartSteps.<Fragment>fragment(register, R.id.activity_register_content_frame)
                .getChildFragmentManager().findFragmentByTag("confirmDialog");
        assertNotNull(confirm);
        click(confirm.getDialog().findViewById(R.id.dialog_gender_confirm_view));
        Intent home = TestHost.nextStarted(10000);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("firstFlag", false));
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
        Intent google = TestHost.nextStarted(2000);
        assertNotNull("Google sign-in not opened", google);
        shadowOf(splash).receiveResult(google, Activity.RESULT_CANCELED, null);
        assertEquals(splash.getString(R.string.google_oauth_error), StartSteps.toast(2000));

        StartSteps.forgetLastToast();
        click(splash, R.id.activity_splash_fb_login_bt);
        assertEquals(splash.getString(R.string.facebook_oauth_error), StartSteps.toast(2000));
        assertFalse(splash.isFinishing());
        assertFalse(backend.calledPaths().contains("api/auth/login"));
    }

    /** J4: a known e-mail address passes the captcha, gets a code and signs in with it. */
    @Test
    public void j4_emailCodeSignsInKnownUser() {
        BackendStandIn backend = TestHost.prepare();
        JsonObject user = backend.createUser("ann@mail.example", 4, "Ann", 1);
        SplashActivity splash = (SplashActivity) StartSteps.launch();
        click(splash, R.id.activity_splash_email_login_bt);
        RegisterActivity register = follow(RegisterActivity.class, 2000);
        type(register, R.id.fragment_register_email_et, "ann@mail.example");
        click(register, R.id.activity_register_continue_view);
        StartSteps.slide(StartSteps.captchaOf(StartSteps.fragment(register, R.id.activity_register_content_frame)), true);
        assertTrue(TestHost.waitFor(() -> register.findViewById(R.id.fragment_register_code_et) != null, 5000));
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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = (SplashActivity) StartSteps.launch();
        click(splash, R.id.activity_splash_email_login_bt);
        RegisterActivity register = follow(RegisterActivity.class, 2000);
        type(register, R.id.fragment_register_email_et, "bea@mail.example");
        click(register, R.id.activity_register_continue_view);
        StartSteps.slide(StartSteps.captchaOf(StartSteps.fragment(register, R.id.activity_register_content_frame)), true);
        assertTrue(TestHost.waitFor(() -> register.findViewById(R.id.fragment_register_code_et) != null, 5000));
        type(register, R.id.fragment_register_code_et, backend.lastCode("bea@mail.example"));
        click(register, R.id.activity_register_continue_view);
        assertTrue(TestHost.waitFor(() -> register.findViewById(R.id.fragment_register_param_rg) != null, 5000));

        click(register.findViewById(R.id.fragment_register_param_rg).findViewWithTag("1"));
        click(register, R.id.activity_register_continue_view);
        DialogFragment confirm = (DialogFragment) StartSteps.<Fragment>fragment(register, R.id.activity_register_content_frame)
                .getChildFragmentManager().findFragmentByTag("confirmDialog");
        click(confirm.getDialog().findViewById(R.id.dialog_gender_confirm_view));
        assertTrue(TestHost.waitFor(() -> register.findViewById(R.id.fragment_register_avatar_view) != null, 5000));

        click(register, R.id.fragment_register_avatar_view);
        Intent pick = TestHost.nextStarted(2000);
        File photo = new File(register.getCacheDir(), "me.png");
        Bitmap bitmap = Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(register).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = TestHost.nextStarted(2000);
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).create().get();
        shadowOf(register).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        ShadowLooper.idleMainLooper();
        click(register, R.id.activity_register_continue_view);

        assertTrue(TestHost.waitFor(() -> backend.lastCall("api/auth/register") != null, 5000));
        Intent home = TestHost.nextStarted(5000);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        JsonObject made = backend.user(AppUserManager.Instance().getUserId()).getAsJsonObject("userInfo");
        assertEquals(1, made.get("gender").getAsInt());
        assertTrue(made.get("avatar").getAsString().startsWith("http"));
        assertEquals("Google", backend.lastCall("api/auth/register").param("shopName"));
    }
}
