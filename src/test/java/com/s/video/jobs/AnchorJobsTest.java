/*
 * Covers the anchor-only screens with one signed-in anchor set up before each test. Calls, online
 * time and earnings are recorded through Payments before a screen starts. Each test then starts
 * the screen and polls with TestHost.waitFor, up to 5000 ms, while the data loads. It checks both
 * the text on screen and the last API call the backend recorded.
 */
package com.s.video.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.s.video.bloomer.AnchorBackgroundDialog;
import com.s.video.bloomer.AnchorTaskCenterActivity;
import com.s.video.bloomer.EarningHistoryActivity;
import com.s.video.bloomer.MainActivity;
import com.s.video.bloomer.OverViewActivity;
import com.s.video.bloomer.R;
import com.s.video.library.manager.AppUserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendStandIn;
import backend.Payments;

/** Jobs 61–63 and 65: an anchor's task center, daily tasks, statistics and earnings, back-from-background unblock. */
@RunWith(RobolectricTestRunner.class)
public class AnchorJobsTest {
    private BackendStandIn backend;
    private String anchorId;

    @Before
    public void setUp() {
        backend = TestHost.prepare();
        // Cleared so toast text from an earlier test can't satisfy a check here.
        Screens.resetToasts();
        JsonObject anchor = TestHost.signedIn(backend, "Anchor", 2);
        anchorId = anchor.getAsJsonObject("userInfo").get("userId").getAsString();
        // The anchor state is changed on the backend's record. The next line loads that same
        // record into AppUserManager; without it the app would keep the state it had at sign-in.
        backend.user(anchorId).getAsJsonObject("userInfo").addProperty("state", 4);
        AppUserManager.Instance().setUserDetailInfo(AppUserManager.Instance().getUserDetailInfo(backend.user(anchorId).toString()));
    }

    /**
     * Records six ended calls: three with (false, true, 120), one with (false, false, 0) and two
     * with (true, true, 60). The overview test reads "2 times" and "75%" out of exactly this mix,
     * and the claim test needs it to finish the day's tasks, so changing a count or a flag breaks
     * both.
     */
    private void callsToday() {
        for (int i = 0; i < 3; i++) {
            Payments.callEnded(backend, anchorId, false, true, 120);
        }
        Payments.callEnded(backend, anchorId, false, false, 0);
        Payments.callEnded(backend, anchorId, true, true, 60);
        Payments.callEnded(backend, anchorId, true, true, 60);
    }

    /** J61: with today's tasks done, the day's diamonds are claimed and the day shows claimed. */
    @Test
    public void anchorTaskCenterClaim() {
        callsToday();
        AnchorTaskCenterActivity center = TestHost.start(AnchorTaskCenterActivity.class, new Intent());
        Button claim = center.findViewById(R.id.activity_anchor_task_center_week_confirm_bt);
        // The claim button turns on only after the task data arrives, so it is polled rather than
        // read at once.
        assertTrue(TestHost.waitFor(() -> claim.isEnabled(), 5000));
        assertEquals(center.getString(R.string.lab_claim_your_reward), claim.getText().toString());
        claim.performClick();
        // The receive dialog is added later and is found by its fragment tag.
        assertTrue(TestHost.waitFor(() -> Screens.dialog(center, "taskReceiveDialog") != null, 5000));
        DialogFragment dialog = Screens.dialog(center, "taskReceiveDialog");
        dialog.getView().findViewById(R.id.dialog_anchor_task_receive_confirm_bt).performClick();
        // The label switches to claimed only after the dialog's confirm, and the backend must have
        // seen the receive_masonry call.
        assertEquals(center.getString(R.string.lab_claimed), claim.getText().toString());
        assertTrue(backend.lastCall("api/anchor_task/receive_masonry") != null);
    }

    /** J61 gate: unfinished tasks keep the claim off and list each task as to do. */
    @Test
    public void anchorTaskCenterUnfinished() {
        AnchorTaskCenterActivity center = TestHost.start(AnchorTaskCenterActivity.class, new Intent());
        Button claim = center.findViewById(R.id.activity_anchor_task_center_week_confirm_bt);
        // With no calls recorded the button settles on the unfinished label. It is polled because
        // the text before loading may differ.
        assertTrue(TestHost.waitFor(() -> center.getString(R.string.lab_unfinished_daily_task).contentEquals(claim.getText()), 5000));
        assertFalse(claim.isEnabled());
        assertNotNull(Screens.withText(center.getWindow().getDecorView(), "Answer 3 video calls"));
    }

    /** J62: the daily-task floater on Main opens the tasks; a finished one is claimed and then shows received. */
    @Test
    public void anchorDailyTasks() {
        // Records online time enough for the first task and not the second, which the two buttons'
        // states below rely on.
        Payments.online(backend, anchorId, 3700);
        MainActivity main = TestHost.start(MainActivity.class, new Intent());
        assertTrue(TestHost.waitFor(() -> main.findViewById(R.id.activity_main_limit_sale_view).isShown(), 5000));
        main.findViewById(R.id.activity_main_limit_sale_view).performClick();
        // The fragment can be found before its view exists, so both are polled; otherwise getView
        // below could return null.
        assertTrue(TestHost.waitFor(() -> Screens.dialog(main, "dailyTaskDialog") != null
                && Screens.dialog(main, "dailyTaskDialog").getView() != null, 5000));
        android.view.View view = Screens.dialog(main, "dailyTaskDialog").getView();
        Button online1h = view.findViewById(R.id.dialog_daily_task_operate_bt1);
        Button online3h = view.findViewById(R.id.dialog_daily_task_operate_bt2);
        assertTrue(TestHost.waitFor(() -> main.getString(R.string.lab_receive_1).contentEquals(online1h.getText()), 5000));
        assertFalse(online3h.isEnabled());
        online1h.performClick();
        assertTrue(TestHost.waitFor(() -> main.getString(R.string.lab_received_1).contentEquals(online1h.getText()), 5000));
        assertTrue(backend.lastCall("api/anchor_task/motivational/done") != null);
    }

    /** J63: the overview shows today's calls; earnings and revenue show the diamonds and their history; the rank lists the anchor. */
    @Test
    public void anchorStatisticsAndEarnings() {
        // The overview, earnings, revenue and rank screens all read from this one setup: the
        // calls, 1800 of online time and one 80-diamond "Video call" earning.
        callsToday();
        Payments.online(backend, anchorId, 1800);
        Payments.earn(backend, anchorId, 80, 1, "Video call", false);
        OverViewActivity overview = TestHost.start(OverViewActivity.class, new Intent());
        assertTrue(TestHost.waitFor(() -> Screens.text(overview).contains("2 times"), 5000));
        assertTrue(Screens.text(overview).contains("75%"));

        EarningHistoryActivity earnings = TestHost.start(EarningHistoryActivity.class, new Intent());
        TextView available = earnings.findViewById(R.id.activity_me_earning_history_available_tv);
        assertTrue(TestHost.waitFor(() -> "80".contentEquals(available.getText()), 5000));
        assertTrue(TestHost.waitFor(() -> Screens.text(earnings).contains("Video call"), 5000));

        com.s.video.bloomer.RevenueActivity revenue = TestHost.start(com.s.video.bloomer.RevenueActivity.class, new Intent());
        assertTrue(TestHost.waitFor(() -> Screens.text(revenue).contains("Video call"), 5000));
        com.s.video.bloomer.AnchorDoingActivity rank = TestHost.start(com.s.video.bloomer.AnchorDoingActivity.class, new Intent());
        assertTrue(TestHost.waitFor(() -> Screens.text(rank).contains("Anchor"), 5000));
        // A loose check: any "5" anywhere in the rank screen's text passes.
        assertTrue(Screens.text(rank).contains("5"));
    }

    /** J65: an anchor's app coming to the foreground opens the unblock screen; back can't leave it; confirm closes it. */
    @Test
    public void anchorBackFromBackground() {
        // Any anchor screen coming to the front should lead to AnchorBackgroundDialog. The loop
        // waits 3000 ms for the first start, then 1000 ms for each later one, and drops the
        // others.
        TestHost.start(EarningHistoryActivity.class, new Intent());
        Intent next = TestHost.nextStarted(3000);
        while (next != null && !AnchorBackgroundDialog.class.getName().equals(next.getComponent().getClassName())) {
            next = TestHost.nextStarted(1000);
        }
        assertNotNull(next);
        AnchorBackgroundDialog dialog = TestHost.start(AnchorBackgroundDialog.class, next);
        // Back is swallowed, so the dialog stays open.
        dialog.onBackPressed();
        assertFalse(dialog.isFinishing());
        // Only the confirm button closes it, and the backend must then see the abnormal/remove
        // call.
        dialog.findViewById(R.id.dialog_anchor_background_confirm_bt).performClick();
        assertTrue(TestHost.waitFor(dialog::isFinishing, 5000));
        assertTrue(backend.lastCall("api/anchor/abnormal/remove") != null);
    }
}
