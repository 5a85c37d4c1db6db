/*
 * Drives three user flows end to end against the backend: blocking and unblocking a user,
 * reporting a user, and sending feedback from the screen that also shows the FAQ. Each test signs
 * in through JobViews and moves between screens by clicking controls. It builds each next screen
 * from the intent JobViews.started returns for that class. It then checks what the screen shows
 * and the calls the backend recorded. setUp gives every test a new backend and runs
 * JobViews.freshToasts, so no state carries over between tests.
 */
package com.s.video.jobs;

import static com.s.video.jobs.JobViews.dialog;
import static com.s.video.jobs.JobViews.id;
import static com.s.video.jobs.JobViews.open;
import static com.s.video.jobs.JobViews.pause;
import static com.s.video.jobs.JobViews.signedIn;
import static com.s.video.jobs.JobViews.started;
import static com.s.video.jobs.JobViews.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.s.video.bloomer.BlockedMembersActivity;
import com.s.video.bloomer.FeedBackActivity;
import com.s.video.bloomer.MeActivity;
import com.s.video.bloomer.R;
import com.s.video.bloomer.ReportActivity;
import com.s.video.bloomer.SettingActivity;
import com.s.video.bloomer.UserDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendStandIn;

/** J68–J70: block and unblock, report a user, feedback and the FAQ. */
@RunWith(RobolectricTestRunner.class)
public class SafetyJobsTest {
    /**
     * Replaced before each test by setUp, so the calls a test checks were made by that test alone.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() {
        backend = TestHost.prepare();
        JobViews.freshToasts();
    }

    /**
     * Opens a user's profile through its deep link, carrying only the userId, and waits until the
     * name text shows. It then taps the more button, whose menu the callers find as the
     * "operateSelectDialog" fragment.
     */
    private UserDetailActivity profileMenu(JsonObject other, String name) throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bloomer://com.s.video.bloomer/UserDetail/params?userId=" + id(other)));
        UserDetailActivity detail = open(link);
        // name is the text the profile shows, such as "Bella, 25", so the wait ends once the
        // profile has loaded.
        waitText(detail.getWindow().getDecorView(), name);
        detail.findViewById(R.id.activity_user_detail_more_ib).performClick();
        return detail;
    }

    /** J68: the profile menu blocks the user (the profile closes, the user leaves the lists); Settings → blocked users unblocks. */
    @Test
    public void blockAndUnblock() throws Exception {
        signedIn(backend, "Alice", 2, 0, 0);
        JsonObject bella = backend.createUser("id-bella", 6, "Bella", 1);
        UserDetailActivity detail = profileMenu(bella, "Bella, 25");
        // The block choice in the menu opens a confirmation fragment, looked up by its tag
        // "blockDialog".
        dialog(detail, "operateSelectDialog").getView().findViewById(R.id.dialog_operate_select_block_view).performClick();
        dialog(detail, "blockDialog").getView().findViewById(R.id.dialog_block_confirm_view).performClick();
        // A confirmed block closes the profile. The test waits up to 5000 ms for it to finish.
        assertTrue(TestHost.waitFor(detail::isFinishing, 5000));

        SettingActivity settings = TestHost.start(SettingActivity.class, new Intent());
        settings.findViewById(R.id.activity_setting_blocked_user_view).performClick();
        // The click only starts an intent. started returns it, and TestHost.start builds the list
        // screen from it.
        BlockedMembersActivity blocked = TestHost.start(BlockedMembersActivity.class, started(BlockedMembersActivity.class));
        View row = waitText(blocked.getWindow().getDecorView(), "Bella, 25");
        // near finds the unblock control that belongs to Bella's row, not another row's.
        JobViews.near(row, R.id.blocked_members_item_unblock_view).performClick();
        // Unblocking asks again through an AlertDialog; the positive button confirms.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestHost.waitFor(() -> JobViews.findText(blocked.getWindow().getDecorView(), "Bella, 25") == null, 5000));
        // Exactly two lock calls are expected, one for the block and one for the unblock.
        assertEquals(2, backend.calledPaths().stream().filter("api/setting/lock"::equals).count());

    }

    /** J69: the profile menu opens the report screen; a reason is required, then the report is sent and the screen closes. */
    @Test
    public void reportUserNeedsReason() throws Exception {
        signedIn(backend, "Alice", 2, 0, 0);
        JsonObject bella = backend.createUser("id-bella", 6, "Bella", 1);
        UserDetailActivity detail = profileMenu(bella, "Bella, 25");
        dialog(detail, "operateSelectDialog").getView().findViewById(R.id.dialog_operate_select_report_view).performClick();
        ReportActivity report = TestHost.start(ReportActivity.class, started(ReportActivity.class));
        // The first tap, with no reason chosen, must show the reason toast and send nothing to the
        // backend.
        report.findViewById(R.id.activity_report_confirm_view).performClick();
        assertEquals(report.getString(R.string.lab_please_select_reason), ShadowToast.getTextOfLatestToast());
        assertNull(backend.lastCall("api/setting/report"));

        report.findViewById(R.id.activity_report_content_tv).performClick();
        DialogFragment reasons = dialog(report, "reportDialog");
        ViewGroup options = reasons.getView().findViewById(R.id.dialog_report_content_view);
        // The loop stops at the first CheckBox among the options. A non-CheckBox child leaves
        // first null, and the search continues.
        CheckBox first = null;
        for (int i = 0; i < options.getChildCount() && first == null; i++) {
            first = options.getChildAt(i) instanceof CheckBox ? (CheckBox) options.getChildAt(i) : null;
        }
        // With no CheckBox among the options, first stays null and this line throws, which fails
        // the test.
        first.setChecked(true);
        reasons.getView().findViewById(R.id.dialog_report_confirm_view).performClick();
        // pause waits before the same confirm control is tapped a second time.
        pause();
        report.findViewById(R.id.activity_report_confirm_view).performClick();
        assertTrue(TestHost.waitFor(report::isFinishing, 5000));
        BackendStandIn.Call sent = backend.lastCall("api/setting/report");
        assertEquals(id(bella), sent.param("userId"));
        // The chosen option's own text is sent as the violation, so the assertion reads it from
        // the CheckBox, not from a fixed string.
        assertEquals(first.getText().toString(), sent.param("violation"));
    }

    /** J70: Me → feedback shows the FAQ (a question expands to its answer); empty feedback is refused, written feedback is sent. */
    @Test
    public void feedbackAndFaq() {
        signedIn(backend, "Alice", 2, 0, 0);
        MeActivity me = TestHost.start(MeActivity.class, new Intent());
        me.findViewById(R.id.activity_me_feedback_view).performClick();
        FeedBackActivity feedback = TestHost.start(FeedBackActivity.class, started(FeedBackActivity.class));
        // The question text comes from the backend's FAQ data. waitText returns its view once it
        // shows.
        View question = waitText(feedback.getWindow().getDecorView(), "1. How do I get coins?");
        View answer = JobViews.near(question, R.id.question_content_tv);
        // The answer starts hidden. The click below must reveal the answer text.
        assertEquals(View.GONE, answer.getVisibility());
        question.performClick();
        assertTrue(TestHost.waitFor(() -> JobViews.findText(feedback.getWindow().getDecorView(),
                "Open the coin store from your profile and pick a pack.") != null, 3000));
        // Empty feedback must show the not_submit_content toast and send no feedback call.
        feedback.findViewById(R.id.activity_feedback_confirm_view).performClick();
        assertEquals(feedback.getString(R.string.not_submit_content), ShadowToast.getTextOfLatestToast());
        assertNull(backend.lastCall("api/setting/set/feed_back"));
        ((EditText) feedback.findViewById(R.id.activity_feedback_content_et)).setText("Calls drop after a minute");
        // pause waits before the confirm control is tapped again, now with text entered.
        pause();
        feedback.findViewById(R.id.activity_feedback_confirm_view).performClick();
        assertTrue(TestHost.waitFor(feedback::isFinishing, 5000));
        assertEquals("Calls drop after a minute", backend.lastCall("api/setting/set/feed_back").param("content"));
    }
}
