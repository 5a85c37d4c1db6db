/*
 * Robolectric tests that drive the app's session gates through its real activities and dialogs
 * against a backend object seeded per test. Each test starts from TestHost.prepare(), seeds a user
 * or a release on that backend, launches, and then advances the main looper so posted work runs
 * before the asserts. The asserts check activity finishing state, fragments by tag, recorded start
 * intents and the calls the backend logged. StartSteps.userId ties the backend's user record to
 * the id AppUserManager holds for the session.
 */
package com.s.video.jobs;

import static com.s.video.jobs.StartSteps.click;
import static com.s.video.jobs.StartSteps.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.s.video.bloomer.AccountLockActivity;
import com.s.video.bloomer.BuildConfig;
import com.s.video.bloomer.DeleteAccountActivity;
import com.s.video.bloomer.FeedBackActivity;
import com.s.video.bloomer.LeadCommentActivity;
import com.s.video.bloomer.MainActivity;
import com.s.video.bloomer.R;
import com.s.video.bloomer.SettingActivity;
import com.s.video.library.manager.AppUserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.BackendStandIn;

/** The gates and rules of the session jobs: expiry, account lock, update and rating prompts, logout and deletion (J8-J10, J67). */
@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {

    /** A locked account reaches only the lock screen, which Back cannot leave; its one action opens feedback. */
    @Test
    public void lockedAccountIsHeldOnTheLockScreen() {
        BackendStandIn backend = TestHost.prepare();
        JsonObject user = TestHost.signedIn(backend, "Pia", 1);
        // The lock flag goes on the stored user before launch, so the start sequence already meets
        // a locked account.
        backend.user(StartSteps.userId(user)).getAsJsonObject("attachInfo").addProperty("lockFlag", true);
        assertEquals(MainActivity.class, StartSteps.launch().getClass());
        AccountLockActivity lock = follow(AccountLockActivity.class, 2000);
        // Back is invoked directly; the activity not finishing afterwards shows the press was
        // swallowed.
        lock.onBackPressed();
        assertFalse(lock.isFinishing());
        click(lock, R.id.activity_account_lock_contact_bt);
        assertEquals(FeedBackActivity.class.getName(), StartSteps.nextStartedClass(1000));
    }

    /** A required update hides the close control and cannot be cancelled. */
    @Test
    public void requiredUpdateCannotBeClosed() {
        BackendStandIn backend = TestHost.prepare();
        TestHost.signedIn(backend, "Ray", 2);
        // The release's version code is one above the running build and marked required. For
        // example, a build at 10 publishes 11, which is newer, so the prompt must appear.
        backend.publishRelease(BuildConfig.VERSION_CODE + 1, true, "market://details?id=com.s.video.bloomer", "Required");
        MainActivity main = (MainActivity) StartSteps.launch();
        assertTrue(TestHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("upgradeVersionDialog") != null, 5000));
        DialogFragment prompt = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("upgradeVersionDialog");
        // Idling lets the shown dialog finish building its view, so the cancelable flag and the
        // close view are read from the displayed state.
        ShadowLooper.idleMainLooper();
        assertFalse(prompt.isCancelable());
        assertEquals(View.INVISIBLE, prompt.getDialog().findViewById(R.id.dialog_upgrade_version_close_view).getVisibility());
    }

    /** The running version, when it is the newest, gets no update prompt. */
    @Test
    public void newestVersionGetsNoPrompt() {
        BackendStandIn backend = TestHost.prepare();
        TestHost.signedIn(backend, "Sol", 2);
        // The published code equals the running build's code, and an equal version does not count
        // as newer.
        backend.publishRelease(BuildConfig.VERSION_CODE, true, "market://details?id=com.s.video.bloomer", "Same");
        MainActivity main = (MainActivity) StartSteps.launch();
        // Waiting for the update-check call proves the decision has been made, and the extra
        // second lets any posted dialog commit. Only then does a null fragment mean no prompt.
        assertTrue(TestHost.waitFor(() -> backend.lastCall("api/setting/app/check/update") != null, 5000));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("upgradeVersionDialog"));
    }

    /** The rating prompt comes only after a first sign-in, not on a later start. */
    @Test
    public void noRatingPromptOnLaterStarts() {
        BackendStandIn backend = TestHost.prepare();
        TestHost.signedIn(backend, "Tom", 2);
        StartSteps.launch();
        // Seventy seconds of looper time let any delayed start fire before the recorded intents
        // are drained.
        ShadowLooper.idleMainLooper(70, TimeUnit.SECONDS);
        Intent started;
        // Every recorded start is drained and checked, not just the last, so a rating prompt
        // anywhere in the sequence fails the test.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertNotEquals(LeadCommentActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    /** Without a store app the rating prompt's button does nothing and the prompt stays; cancel closes it. */
    @Test
    public void ratingPromptWithoutStoreStaysUntilCancelled() {
        TestHost.prepare();
        // The prompt is opened straight by its route, so no sign-in or launch is needed.
        ARouter.getInstance().build("/app/LeadCommentActivity").navigation();
        LeadCommentActivity prompt = follow(LeadCommentActivity.class, 1000);
        click(prompt, R.id.activity_lead_comment_go_bt2);
        assertFalse(prompt.isFinishing());
        // The prompt started no activity, which shows the go button did nothing here.
        assertNull(shadowOf(prompt).getNextStartedActivity());
        click(prompt, R.id.activity_lead_comment_cancel_bt);
        assertTrue(prompt.isFinishing());
    }

    /** Declining the logout or the deletion keeps the session and the account. */
    @Test
    public void declinedLogoutAndDeletionKeepTheAccount() {
        BackendStandIn backend = TestHost.prepare();
        JsonObject user = TestHost.signedIn(backend, "Uma", 1);
        SettingActivity settings = TestHost.start(SettingActivity.class, new Intent());
        click(settings, R.id.activity_setting_sign_out_view);
        // The negative button of the logout confirmation declines it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // An unchanged user id means the session survived.
        assertEquals(StartSteps.userId(user), AppUserManager.Instance().getUserId());

        click(settings, R.id.activity_setting_delete_account_view);
        DeleteAccountActivity delete = follow(DeleteAccountActivity.class, 5000);
        click(delete, R.id.activity_delete_account_submit_view);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After a second of looper time, three things are checked: no cancellation request reached
        // the backend, the user record still exists, and the session id is unchanged.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(backend.lastCall("api/setting/cancellation_account"));
        assertNotNull(backend.user(StartSteps.userId(user)));
        assertEquals(StartSteps.userId(user), AppUserManager.Instance().getUserId());
    }
}
