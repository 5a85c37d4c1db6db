/*
 * Runs a real screen and taps one of its buttons twice in immediate succession. ShadowActivity
 * records every started intent in a queue, so a second intent would appear if the second tap had
 * got through.
 */
package com.s.video.bloomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * A screen's buttons go through BaseActivity.ClickListener (NoDoubleClickListener): a second tap
 * inside the delay is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class NoDoubleClickTest {

    @Test
    public void doubleTapOnAScreensButtonRunsItsActionOnce() {
        AccountLockActivity activity = Robolectric.buildActivity(AccountLockActivity.class).setup().get();
        View contactButton = activity.findViewById(R.id.activity_account_lock_contact_bt);

        // Both clicks run one after the other with no time passing between them, so the second
        // always falls inside the delay.
        contactButton.performClick();
        contactButton.performClick();

        ShadowActivity shadowActivity = shadowOf(activity);
        // getNextStartedActivity removes the intent it returns, so the next call sees only what
        // was started after it.
        Intent started = shadowActivity.getNextStartedActivity();
        assertNotNull("the first tap opens the feedback screen", started);
        assertEquals(FeedBackActivity.class.getName(), started.getComponent().getClassName());
        assertNull("the second tap inside the delay opens nothing", shadowActivity.getNextStartedActivity());
    }
}
